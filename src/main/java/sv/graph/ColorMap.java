/*
 * Draws a grid of Data1DIndex rows as a colour image. Each row's x values run across, its index2
 * value sets its height, and its fx values are turned into colours by interpolating along a sorted
 * table of (point, colour) pairs. The constructors build the rows and then the legend axis and
 * colour table, and get that order right. globalMinMax and autoscale move the fx range into the Z
 * fields and swap the vertical range for the index2 span of stepV. createImage then draws the
 * current step into a cached BufferedImage, and drawPlot stretches it over the plot area. The
 * doCreateImage flag holds back rebuilds while several colour points are changed in one go.
 */
package sv.graph;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.PrintStream;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import ucar.nc2.NetcdfFileWriteable;

public class ColorMap extends Fxi implements Animated3D {
    
    //  ------------------------------------------------    VARIABLE DECLARATIONS
    
    private static final long serialVersionUID = 1895470985309342493L;
    
    // Z-axis variables
    protected float globalZMin, globalZMax;	// entire data range
    /**
     * Copy of positiveMinimumFX taken before that field is overwritten; axesMinMax passes it to
     * indexAxis.computeTicks for the Z ticks.
     */
    protected float positiveMinimumZ;
    /**
     * Vertical axis drawn beside the legend colour bar; its scale style is the Z scale style that
     * dataToColor and panelToDataZ check.
     */
    protected GYAxis indexAxis;
    /**
     * Tick-rounded Z range set by axesMinMax; panelToDataZ maps legend pixel rows into this range.
     */
    protected float zoomZMin, zoomZMax;
    /**
     * Raw fx range, copied from dataYMin/dataYMax before those are replaced by the index2 span;
     * dataToColor returns white for values outside it.
     */
    protected float dataZMin, dataZMax;
    
    //   Colormap stuff
    private transient BufferedImage    map; //  Do not try to serialize this!
    /**
     * While false, createImage returns at once, so a batch of setColorPoint calls builds the image
     * only once.
     */
    private        boolean         doCreateImage = true;
    /**
     * indexElement of the cached image; starts at -1 so the first createImage call always draws.
     */
    private        int              lastImageCreated = -1;
    /**
     * Parallel lists kept in the same order: mapColors.get(i) is the colour at Z value
     * mapColorPoints.get(i), and setColorPoint keeps the points ascending with no duplicates.
     */
    private        List<Color>      mapColors;
    private        List<Float>   mapColorPoints;
    /**
     * NaN in either value means no explore readout; drawDataExplore draws nothing then.
     */
    private		   float			dataExploreX = Float.NaN, dataExploreY = Float.NaN;
    private		   GLabel			dataExploreLabel;			//  'data explore' mode
    /**
     * Set only by the 3-D constructors; the 2-D constructor leaves it null.
     */
    private        Animated3D.State state = null;              // Storage of original 3D data
    
    @Override
    public ColorMap clone() {
    	// super.clone copies fields shallowly, so the colour lists are replaced with copies below
    	// and the image is rebuilt; createImage always assigns a new BufferedImage, so the clone
    	// gets its own image object.
    	ColorMap cm = (ColorMap)super.clone();
        cm.createImage(true);
        cm.mapColors = Cloner.cloneColorList(mapColors);
        cm.mapColorPoints = Cloner.cloneFloatList(mapColorPoints);
        return cm;
    }
    
    //  ------------------------------------------------------------    CONSTRUCTORS
    
    protected ColorMap (String title) {
        // Builds the axis, label and empty colour lists but adds no data, colour points or image.
        super(title);
        createColorMapObjects();
    }
    
    
    //  Constructor from 2-D array
    
    public ColorMap (String title, float [][] d, float [] x, float [] ci) {
        super(title);
        
        // createColorMapObjects later subtracts 0.04, so the legend ends at width 0.08.
        legend.width = 0.12f;   //  Resize legend to accommodate Z-axis label
        
        // Rows must exist before setIndexPercent selects a step, and createColorMapObjects must
        // allocate the lists before createInitialColorArray adds to them.
        createColorMapData(d,x,ci);
        setIndexPercent(0f);
        createColorMapObjects();
        createInitialColorArray();
    }
    
    
    /**
     * Constructor for Animated3D
     * @param title
     * @param d
     * @param x
     * @param ci
     * @param colors The colors of the color map
     * @param points The Z values corresponding to the colors, as percentages of the total range. Values can range 0-1.
     */
    
    public ColorMap (String title, float [][][] d, float [] x, float [] y, float [] ci, Color[] colors, float[] points) {
        super(title);
        legend.width = 0.12f;   //  Resize legend to accommodate Z-axis label
        	
        createColorMapData(d,x,y,ci);
        setIndexPercent(0f);
        createColorMapObjects();
        // Set the color map, if initial parameters were supplied
        if (colors == null || colors.length == 0 || points.length == 0) {
        	createInitialColorArray();
        }
        else {
        	// Fills dataZMin/dataZMax, which the fractions below are scaled against.
        	globalMinMax();
        	float[] actualPoints = new float[points.length];
        	float range = dataZMax - dataZMin;
        	for (int i = 0; i < actualPoints.length; i++) {
        		// Turns fractions of the range into Z values; with dataZMin -10 and dataZMax 30, a
        		// point of 0.25 gives -10 + 0.25*40 = 0.
        		actualPoints[i] = dataZMin + (points[i] * range);
        	}
	        setColorPoints(actualPoints,colors);
	        doCreateImage = true;
        }
        
        // Save the state of the data
        state = new Animated3D.State(title, d, x, y, ci);
    }
    
    public ColorMap(Animated3D.State state) {
    	// Null colours select the default colour table; the state built by the delegated
    	// constructor is then replaced with the one passed in.
    	this(state.name(), state.data(), state.x(), state.y(), state.index(), null, null);
    	this.state = state;
    }
    
	@Override
	public Animated3D newGraphFrom(Animated3D g) {
		// Only the data and labels of g carry over; the new graph starts with the default colour
		// table.
		return new ColorMap(g.get3DState());
	}
    
    //  -----------------------------    Constructor subroutines
    
    /**
     * Add a Data1D for each plane in the "3-D" volume
     * 
     */
    private void createColorMapData(float[][] d, float []x, float []ci){
        // Each row shares the x array and gets its own index2 from ci; globalMinMax takes the
        // first and last index2 as the vertical range, so ci is expected in ascending order.
        for (int i=0;i<d.length;i++) {
            Data1DIndex pdi = new Data1DIndex("",0,x,d[i],0f);
            pdi.index2 = ci[i];
            addDataset(pdi);
        }
    }
    
	/**
     * Add a Data1D representing a slice of the "4-D" volume
     * 
     */
    private void createColorMapData(float [][][] d, float [] x, float [] y, float [] ci){
    	// Reserves one slot per outer plane of d.
    	stepV.ensureCapacity(d.length);
        for (int i=0;i<d.length;i++) {
            for (int j=0;j<d[i].length;j++) {
                // ci[i] serves as both the row's name and its index value, and y[j] becomes
                // index2, the row's vertical position.
                Data1DIndex pdi = new Data1DIndex(Float.toString(ci[i]),0,x,d[i][j],ci[i],y[j]);
                addDataset(pdi);
            }
        }
    }
    
    private void createColorMapObjects() {
        indexAxis = new GYAxis();
        indexAxis.setMajorTickLength(0.3f);
        indexAxis.setMinorTickLength(0.15f);
        indexAxis.labelLeftBottom = false;
        indexAxis.labelRightTop = true;
        indexAxis.label.originX = 0.96f;
        indexAxis.label.originY = 0.2f;
        // Rotates the Z label by 3π/2 so it reads vertically beside the colour bar.
        indexAxis.label.rotation = 3f*(float)Math.PI/2f;
        // The colour bar spans the full plot height.
        legend.height = plotHeight;
        legend.width -= 0.04f;
        mapColors = new ArrayList<Color>();
        mapColorPoints = new ArrayList<Float>();
        dataExploreLabel = new GLabel("",0f, 0f, "Arial", "Plain", 0.03f, Color.black, 0f);
    }
    
    private void createInitialColorArray() {
        // Needs the fx range in dataZMin/dataZMax before placing points.
        globalMinMax();
        // Six points split the range into five steps; with fx from 0 to 10, step is 2 and points
        // 0, 2, 4, 6, 8, 10 get magenta, blue, green, yellow, orange, red.
        float step = (dataZMax-dataZMin)/5f;
        // Magenta and red are added first to set the two ends, and the middle points are then
        // inserted between them. Keeping doCreateImage false until the last call means the image
        // is drawn once. If the range is zero, every point is equal, each call replaces the colour
        // of the single point, and no image is drawn.
        doCreateImage = false;
        setColorPoint(dataZMin+0f*step, Color.magenta);
        setColorPoint(dataZMin+5f*step, Color.red);
        setColorPoint(dataZMin+1f*step, Color.blue);
        setColorPoint(dataZMin+2f*step, Color.green);
        setColorPoint(dataZMin+3f*step, Color.yellow);
        doCreateImage = true;
        setColorPoint(dataZMin+4f*step, Color.orange);
    }
    
    //  ----------------------------------------------------------------    DATASET HANDLING ROUTINES
    
    @Override
	public void addDataset(Data1DIndex ds) {
        super.addDataset(ds);
        // Keeps dataset pointing at the newest step, so it is non-null once any row is added; the
        // raw Vector cast changes the element type.
        dataset = (Vector<Data1D>)(Vector)stepV.lastElement();
    }
    
    
    //  -----------------------------------------------------------------------    MAPPING ROUTINES
    
    @Override
	public void autoscale (boolean useX, boolean useY) {
        
        super.autoscale(useX,useY);
        if (useY) {
            // The parent put the fx range in the FX/Y fields; it is saved as the Z range before
            // those fields are reused for index2.
            zoomZMin = zoomFXMin;
            zoomZMax = zoomFXMax;
            dataZMin = dataYMin;
            dataZMax = dataYMax;
            globalZMin = globalFXMin;
            globalZMax = globalFXMax;
            positiveMinimumZ = positiveMinimumFX;
            float val;
            // Each step whose first row has a positive index2 overwrites positiveMinimumFX, so the
            // last such step decides the value.
            for (Vector v : stepV)
                if ((val=((Data1DIndex)v.firstElement()).index2) > 0.0f)
                    positiveMinimumFX = val;
            // The first row of the first step and the last row of the last step bound the vertical
            // axis.
            globalFXMin = stepV.firstElement().firstElement().index2;
            globalFXMax = stepV.lastElement().lastElement().index2;
            dataYMin = globalFXMin;
            dataYMax = globalFXMax;
            zoomFXMin = dataYMin;
            zoomFXMax = dataYMax;
        }
        // Ranges changed, so the cached image is rebuilt even if the step is the same.
        createImage(true);
    }
    
    //  ----------------------------------------------------------------------    DRAWING ROUTINES
    
    private void createImage(boolean forceCreate) {
        if (!doCreateImage)
            return;
        // Reuses the image while the shown step is unchanged, unless forced.
        if (lastImageCreated==indexElement&&!forceCreate)
            return;
        
        lastImageCreated = indexElement;
        // dx and dy become the smallest positive spacing between columns and between rows.
        float dx = Float.MAX_VALUE;
        float dy = Float.MAX_VALUE;
        float rightDY = 0;
        boolean irregularIndices = false;
        Vector<Data1D> v = dataset;
        int dpoints = v.firstElement().nPoints;
        int datasets = v.size();
        
        
        // Only the first row's x values are scanned, so all rows are taken to share one x grid.
        for (int i=1;i<dpoints;i++)
            if ((v.get(0).x[i]-v.get(0).x[i-1]<dx) && v.get(0).x[i]-v.get(0).x[i-1]>0f)
                dx = v.get(0).x[i]-v.get(0).x[i-1];
        // rightDY is the last non-zero difference among the first two steps. Any later non-zero
        // difference more than 10% away from it marks the rows as irregular. For index2 values 0,
        // 1, 2, 4 the differences are 1, 1, 2: rightDY is 1 and 2 > 1.1, so the rows are irregular
        // and dy is 1.
        for (int i=1;i<datasets;i++) {
            float diff = ((Data1DIndex)v.get(i)).index2-((Data1DIndex)v.get(i-1)).index2;
            if (diff != 0f && i<3)
                rightDY = diff;
            if (diff < dy && diff > 0f )
                dy = diff;
            if (diff != 0f && (diff < (rightDY-0.1*rightDY) || diff > (rightDY+0.1*rightDY)))
                irregularIndices = true;
        }
        
        // One image column per smallest step; an x span of 0..10 with dx 0.5 gives 20.
        int xPixels = Math.round((dataXMax-dataXMin)/dx);
        int yPixels = Math.round((dataYMax-dataYMin)/dy);
        
        if (irregularIndices==true)
            yPixels--;
        
        Color nextColor;
        Color black = new Color(0,0,0);
        int magn = 4;
        
        // BufferedImage rejects zero sizes, so each dimension is raised to at least one pixel.
        if (yPixels < 1)
            yPixels = 1;
        if (xPixels < 1)
            xPixels = 1;
        // Each data pixel becomes a magn×magn block (4×4) so that corner colours can blend inside
        // it.
        map = new BufferedImage(xPixels*magn, yPixels*magn, BufferedImage.TYPE_INT_RGB);
        // Walks the cells between rows j and j+1 and columns k and k+1 of the current step.
        for (int j=0;j<datasets-1;j++) {
            for (int k=0;k<dpoints-1;k++) {
                if (datasets!=v.size())
                    System.out.println("Size change");
                Color c1;
                Color c2;
                Color c3;
                Color c4;
                
                //  Determine logarithmic axis corrections
                double x0 = v.get(0).x[k];
                double y0 = ((Data1DIndex)v.get(j)).index2;
                double x1 = v.get(0).x[k+1];
                double y1 = ((Data1DIndex)v.get(j+1)).index2;
                double DataXMin = dataXMin;
                double DataXMax = dataXMax;
                double DataYMin = dataYMin;
                double DataYMax = dataYMax;
                
                
                // On log axes, both the cell corners and the bounds are taken to log10 so that
                // cells land where the log axis places them.
                if (getXScaleStyle() == LOG) {            //  x is log scale
                    x0 = Math.log10(x0);
                    x1 = Math.log10(x1);
                    DataXMin = Math.log10(DataXMin);
                    DataXMax = Math.log10(DataXMax);
                }
                if (getYScaleStyle() == LOG) {            //  y is log scale
                    y0 = Math.log10(y0);
                    y1 = Math.log10(y1);
                    DataYMin = Math.log10(DataYMin);
                    DataYMax = Math.log10(DataYMax);
                }
                
                // Cell bounds in data pixels; x0 2 and x1 2.5 on 0..10 with 20 pixels give xLow 4
                // and xHigh 5.
                int xLow = (int)Math.round((x0-DataXMin)/(DataXMax-DataXMin)*xPixels);
                int yLow = (int)Math.round((y0-DataYMin)/(DataYMax-DataYMin)*yPixels);
                int xHigh = (int)Math.round((x1-DataXMin)/(DataXMax-DataXMin)*xPixels);
                int yHigh = (int)Math.round((y1-DataYMin)/(DataYMax-DataYMin)*yPixels);
                // Corner values: z0 is row j col k, z1 is row j col k+1, z2 is row j+1 col k, z3
                // is row j+1 col k+1.
                float z0 = ((Data1DIndex)v.get(j)).fx[k];
                float z1 = ((Data1DIndex)v.get(j)).fx[k+1];
                float z2 = ((Data1DIndex)v.get(j+1)).fx[k];
                float z3 = ((Data1DIndex)v.get(j+1)).fx[k+1];
                
                c1 = dataToColor(z0);
                c2 = dataToColor(z1);
                c3 = dataToColor(z2);
                c4 = dataToColor(z3);
                // The weights depend only on pix and y, so every magn×magn block inside a cell
                // repeats the same blend from c1 toward c4.
                for (int i=yLow;i<yHigh;i++) {
                    for (int l=xLow;l<xHigh;l++) {
                        //  Bilinear interpolation between the four corner colors
                        for (int pix=0;pix<magn;pix++) {
                            for (int y=0;y<magn;y++) {
                                // g1+t1 and g2+t2 both equal 1, so the four weights sum to 1. At
                                // pix=y=0 the colour is pure c1; at pix=y=3, c4 gets 0.75*0.75 =
                                // 0.5625.
                                float g1 = ((float)(magn-pix)/magn);
                                float g2 = ((float)(magn-y)/magn);
                                float t1 = (float)pix/magn;
                                float t2 = (float)y/magn;
                                float red = (g1*g2*c1.getRed()+g2*t1*c2.getRed()+t2*g1*c3.getRed()+t1*t2*c4.getRed())/255f;
                                float green = (g1*g2*c1.getGreen()+g2*t1*c2.getGreen()+t2*g1*c3.getGreen()+t1*t2*c4.getGreen())/255f;
                                float blue = (g1*g2*c1.getBlue()+g2*t1*c2.getBlue()+t2*g1*c3.getBlue()+t1*t2*c4.getBlue())/255f;
                                // The float Color constructor rejects components above 1, so
                                // rounding excess is clamped per channel.
                                if (red > 1f || green > 1f || blue > 1f) {
                                    if (red > 1f && green < 1f && blue < 1f)
                                        nextColor = new Color(1f,green,blue);
                                    else if (green > 1f && red < 1f && blue < 1f)
                                        nextColor = new Color(red,1f,blue);
                                    else if (blue > 1f && red < 1f && green < 1f)
                                        nextColor = new Color(red,green,1f);
                                    else if (red > 1f && green > 1f && blue < 1f)
                                        nextColor = new Color(1f,1f,blue);
                                    else if (red > 1f && green < 1f && blue > 1f)
                                        nextColor = new Color(1f,green,1f);
                                    else if (red < 1f && green > 1f && blue > 1f)
                                        nextColor = new Color(red,1f,1f);
                                    else 
                                        nextColor = new Color(1,1,1);
                                }
                                else
                                    nextColor = new Color(red,green,blue);
                                
                                // For a one-pixel cell, px is xLow*magn+pix, running from c1 on
                                // the left to c2 on the right.
                                int px = (xLow+xHigh-l-1)*magn+pix;
                                // Image rows grow downward, so data rows are flipped. With yPixels
                                // 10 and yLow 0, py runs 39..36 as y goes 0..3, putting row j at
                                // the bottom of its block.
                                int py = (yPixels-(yLow+yHigh-i))*magn+(magn-y-1);
                                // Pixels outside the image are reported on standard output and
                                // skipped rather than thrown.
                                if (px < map.getWidth() && py < map.getHeight() && px >= 0 && py >= 0)
                                    map.setRGB(px, py, nextColor.getRGB());
                                else
                                    System.out.println("  OUT OF BOUNDS:  xLoc, yLoc = " + px + " "+ py);
                                
                            }
                        }
                    }
                }
            }
        }
    }
    
    
    
    //  ---------------------------------------------------------------------    DATA ROUTINES
    
    protected Color dataToColor(float val) {
        // Starting at j=-1, k=0, each pass advances both, so the first test compares points 0 and
        // 1. The loop ends only on a bracketing pair. If none exists, or there are fewer than two
        // points, get throws and the catch returns white.
        int j = -1;
        int k = 0;
        float max=0, min=0;
        if (dataZMin<=val&&val<=dataZMax) {
            try {
                for (int i=0;;i++) {
                    if ((mapColorPoints.get(++j)<=val&&val<=mapColorPoints.get(++k)))
                        break;
                }
                min = mapColorPoints.get(j);
                max = mapColorPoints.get(k);
                //   ---------------    Color When using LogScale
                if (getZScaleStyle() == LOG) {
                    val = (float)Math.log10(val);
                    min = (float)Math.log10(min);
                    max = (float)Math.log10(max);
                }
                //   ------------
                Color c1 = mapColors.get(j);
                Color c2 = mapColors.get(k);
                // Blue (0,0,255) at 0 and red (255,0,0) at 10 with val 2.5 give ratio 0.25, so red
                // is 63.75/255 and blue is 191.25/255.
                float ratio = (val-min)/(max-min);
                float red = ((c2.getRed()-c1.getRed())*ratio+c1.getRed());
                red *= (float)1/255;
                float green = ((c2.getGreen()-c1.getGreen())*ratio+c1.getGreen());
                green *= (float)1/255;
                float blue = ((c2.getBlue()-c1.getBlue())*ratio+c1.getBlue());
                blue *= (float)1/255;
                Color c = new Color(red,green,blue);
                return c;
            }
            catch (Exception e) {
                return Color.white;
            }
        }
        else
            return Color.white;
    }
    
    
    
    
    //  --------------------------------------------------------------------    CONVERSION ROUTINES
    
    
    protected float panelToDataZ(int y) {
        
        // Fraction of the panel height measured from the bottom.
        float percent = 1f-(float)y/ this.getGraphPanel().getHeight();
        // Fraction of the panel height that lies below the legend's bottom edge.
        float maxPercent = 1f-(float)((legendArea.getY()+legendArea.getHeight())/ this.getGraphPanel().getHeight());
        float value = valueFromUnitOffset(percent,maxPercent,plotHeight,zoomZMin,zoomZMax,indexAxis.getScaleStyle());
        // In log mode the result is treated as a base-10 exponent.
        if (indexAxis.getScaleStyle()==LOG)
            value = (float)Math.pow(10,value);
        return value;
    }
    
    
    //  -----------------------------------------   Methods for ColorMap
    
    public void setColorPoint(float point, Color c) {
        // A point beyond the current last one, or the first point of all, is appended. Otherwise
        // the sorted position is searched.
        if (mapColorPoints.size()!=0 && !(point > mapColorPoints.get(mapColorPoints.size()-1))) {
            for (int i=0;i<mapColorPoints.size();i++) {
                // Inserted before the first larger point; with points [0,10], setColorPoint(5,
                // green) lands at index 1.
                if (point < mapColorPoints.get(i)) {
                    mapColorPoints.add(i, point);
                    mapColors.add(i, c);
                    break;
                }
                else if (point == mapColorPoints.get(i)){
                    // An equal point with a colour replaces that colour. An equal point with null
                    // removes the entry, except for the first and last, which bound the table.
                    if (c != null) {
                        mapColorPoints.set(i, point); mapColors.set(i, c);
                        break;
                    } else {
                        if (i==0 || i==mapColors.size()-1) {
                            System.err.println("ColorMap::setColorPoint - cannot remove two bounding points");
                            break;
                        }
                        mapColorPoints.remove(i);
                        mapColors.remove(i); 
                        break;
                    }
                }
            }
        }
        else {
            mapColors.add(c);
            mapColorPoints.add(point);
            
        }
        
        // Interpolation needs at least two points, so no image is drawn before that.
        if (mapColors.size()>=2)
            createImage(true);
    }
    
    public void setColorPoints(float[] mapPoints, Color[] colors) {
        // Null arrays, mismatched lengths or fewer than two points are reported on stderr and then
        // thrown.
        if (colors==null||mapPoints==null) {
            System.err.println("Null Parameters - ColorMap::setColorPoints");
            throw new InvalidParameterException("Null Parameters - ColorMap::setColorPoints");
        }
        else if (colors.length!=mapPoints.length||mapPoints.length < 2) {
            System.err.println("Invalid Parameters - ColorMap::setColorPoints");
            throw new InvalidParameterException("Parameters Out of Bounds - ColorMap::setColorPoints");
        }
        else {
            // Replaces the whole table. Input order need not be sorted, since setColorPoint sorts,
            // and a repeated point keeps the later colour.
            mapColors.clear();
            mapColorPoints.clear();
            doCreateImage = false;
            for (int i=0;i<mapPoints.length;i++) {
                // Re-enables image creation only for the final point, so the image is drawn once.
                if (i==mapPoints.length-1)
                    doCreateImage = true;
                setColorPoint(mapPoints[i],colors[i]);
            }
        }
    }
    
    public Color[] getColorArray() {
        return  mapColors.toArray(new Color[mapColors.size()]);
    }
    
    public float[] getPointArray() {
        // Copies the points in ascending order, matching the order of getColorArray.
        float[] floatArray = new float[mapColorPoints.size()];
        int i = 0;
        for (Float f : mapColorPoints) {
            floatArray[i++] = f;
        }
        return  floatArray;
    }
    public void setDataExploreLabel(String name) {
        dataExploreLabel.setName(name);
    }
    
    //  -------------------------------------------------------------    GRAPH VALUE HANDLING
    
    @Override
	public void globalMinMax () {
        
        if (stepV==null)
            return;
        super.globalMinMax();
        // Same swap as in autoscale, but the search stops at the first step with a positive
        // index2.
        dataZMin = dataYMin;
        dataZMax = dataYMax;
        globalZMin = globalFXMin;
        globalZMax = globalFXMax;
        positiveMinimumZ = positiveMinimumFX;
        for (Vector v: stepV) {
            float val = ((Data1DIndex)v.firstElement()).index2;
            if (val > 0f) {
                positiveMinimumFX = val;
                break;
            }
        }
        globalFXMin = stepV.firstElement().firstElement().index2;
        globalFXMax = stepV.lastElement().lastElement().index2;
        dataYMin = globalFXMin;
        dataYMax = globalFXMax;
        // the axes again, now that y is the index2 span
        axesMinMax(plotArea != null ? (float) plotArea.getWidth() : 512f, plotArea != null ? (float) plotArea.getHeight() : 384f);
    }
    
    protected void axesMinMax (float newXMin, float newXMax) {
        // globalMinMax passes the plot width and height here; only the second value reaches
        // computeTicks, together with the Z range and positiveMinimumZ.
        super.axesMinMax(newXMin, newXMax);
        float [] ticks;
        ticks = indexAxis.computeTicks(globalZMin,globalZMax,newXMax,2,positiveMinimumZ);
        // The rounded tick range becomes both the zoom and the global Z range, so later calls
        // start from the rounded values.
        zoomZMin = ticks[0];
        zoomZMax = ticks[1];
        globalZMin = zoomZMin;
        globalZMax = zoomZMax;
    }
    
    public void setIndex(int ind) {
        super.setIndex(ind);
        // After the parent picks indexElement, the drawn step and its index value follow it. The
        // explore readout is cleared because the value under the cursor may have changed.
        dataset = (Vector<Data1D>)(Vector)stepV.get(indexElement);
        currentIndex = ((Data1DIndex)dataset.get(0)).index;
        indexLabel.setIndexValue(currentIndex);
        dataExploreX = Float.NaN;
        dataExploreY = Float.NaN;
    }
    
    public void setIndexPercent(float pct) {
        super.setIndexPercent(pct);
        // Same follow-up as setIndex, for selection by fraction.
        dataset = (Vector<Data1D>)(Vector)stepV.get(indexElement);
        currentIndex = ((Data1DIndex)dataset.get(0)).index;
        indexLabel.setIndexValue(currentIndex);
        dataExploreX = Float.NaN;
        dataExploreY = Float.NaN;
    }
    
    
    
    protected void setGraphValues(GraphEditor ge) {
        
        // Holds back rebuilds while editor values are applied. setColorPoints turns doCreateImage
        // back on for its last point, so an image is drawn there as well as at the end.
        doCreateImage = false;
        super.setGraphValues(ge);
        
        
        if (ge.labelID == 3)
            indexAxis.label.setLabel(ge.currentL);
        // The editor's colour table replaces the current one in full.
        setColorPoints(ge.colorScalePoints,ge.colorScaleColors);
        if (ge.scaleStyleChange)
            setZScaleStyle((ge.zLog)?LOG:LINEAR);
        
        doCreateImage = true;
        createImage(true);
    }
    
    
    //  -------------------------------------------------------------  MOUSE and KEYBOARD interaction
    
    
    
    protected void setDataExplore(int mx, int my) {
        Point2D.Float dataExplorePoint = panelToData(mx, my);
        // A null from panelToData, or a point outside the data bounds below, clears the readout.
        if (dataExplorePoint == null) {
            dataExploreX = Float.NaN;
            dataExploreY = Float.NaN;
            return;
        }
        dataExploreX=(float)dataExplorePoint.getX();
        dataExploreY=(float)dataExplorePoint.getY();
        
        int dpoints = dataset.firstElement().nPoints;
        int datasets = dataset.size();
        
        if ( dataExplorePoint.getX() < dataXMin
                || dataExplorePoint.getX() > dataXMax
                || dataExplorePoint.getY() < dataYMin
                || dataExplorePoint.getY() > dataYMax) {
            dataExploreX = Float.NaN;
            dataExploreY = Float.NaN;
            return;
        }
        
        int xIndex = -1;
        int yIndex = -1;
        
        float diff, min = Float.MAX_VALUE;
        
        // Snaps to the nearest column of the first row and then the nearest row by index2. With x
        // 0, 0.5, 1 and a cursor at 0.6, column 1 is chosen and 0.5 is shown.
        for (int i=0;i<dpoints;i++) {
            diff = Math.abs(dataset.firstElement().x[i]-dataExploreX);
            if (diff < min) {
                min = diff;
                xIndex = i;
            }
        }
        dataExploreX = dataset.firstElement().x[xIndex];
        
        min = Float.MAX_VALUE;
        for (int i=0;i<datasets;i++) {
            diff = Math.abs(((Data1DIndex)dataset.get(i)).index2-dataExploreY);
            if (diff < min) {
                min = diff;
                yIndex = i;
            }
        }
        dataExploreY = ((Data1DIndex)dataset.get(yIndex)).index2;
        
        
        float val = ((Data1DIndex)dataset.get(yIndex)).fx[xIndex];
        // Places the label 15 pixels right of the cursor, as fractions of the panel, with y
        // measured from the bottom.
        dataExploreLabel.setLocation((float)(mx+15)/this.getGraphPanel().getWidth(),1f-(float)my/this.getGraphPanel().getHeight());
        dataExploreLabel.setName("["+dataExploreX+","+dataExploreY+"] = "+val);
        
    }
    
    protected void translate ( double xSpan, double ySpan ) {
        // Panning moves the data under the cursor, so the readout is cleared.
        super.translate(xSpan,ySpan);
        dataExploreX = Float.NaN;
        dataExploreY = Float.NaN;
    }
    
    /**
     * Empty override: no crosshair is drawn over the colour map.
     */
    protected void drawCrosshair (Graphics pipG, Graphics2D g2, Dimension graphSize) {}
    
    
    //  ----------------------------------------------------------------  RENDERING
    
    @Override
	protected void draw (Graphics pipG, Graphics2D g2) {
        
        super.draw(pipG, g2);
        
        // Drawn after the parent's drawing so the readout stays on top.
        drawDataExplore(pipG, g2, this.getGraphPanel().getSize());
        
    }
    
    protected void drawPlot (Graphics pipG, Graphics2D g2,
            Dimension graphSize, float xMin, float xMax, float yMin, float yMax,
            float xScale, float yScale) {
        // Rebuilds only if the shown step changed since the last image.
        createImage(false);
        
        Rectangle clip;
        clip = g2.getClipBounds();
        g2.clipRect((int)plotArea.getX(),(int)plotArea.getY(),(int)plotArea.getWidth(),(int)plotArea.getHeight());
        
        
        // The image is stretched between the panel positions of the data corners; panel y grows
        // downward, so the height is corner1.y minus corner2.y.
        Point2D.Float corner1 = dataToPanel(dataXMin,dataYMin,false);
        Point2D.Float corner2 = dataToPanel(dataXMax,dataYMax,false);
        
        g2.drawImage(map,(int)corner1.getX(),(int)corner2.getY(),(int)corner2.getX()-(int)corner1.getX(),(int)corner1.getY()-(int)corner2.getY(),null);
        
        
        g2.setColor(Color.red);
        g2.setClip(clip);
        
        // The index label is only useful when there is more than one step.
        if (stepV.size() > 1)
            indexLabel.draw(pipG, g2, graphSize);
    }
    
    protected void drawZoom (Graphics pipG, Graphics2D g2) {
        Rectangle clip = g2.getClipBounds();
        g2.clipRect((int)plotArea.getX(),(int)plotArea.getY(),(int)plotArea.getWidth(),(int)plotArea.getHeight());
        
        // The zoom rectangle is drawn only while mouseUse is 5.
        if (mouseUse == 5) {
            setZoomArea();
            if (zoomAreaBounds != null) {
                g2.setColor(new Color (255,0,0,75));
                g2.fill(zoomAreaBounds);
                g2.setColor(Color.red);
                g2.draw(zoomAreaBounds);
            }
            g2.setColor(new Color(255,255,255,150));
            g2.fill(zoomArea);
            g2.setColor(Color.black);
            g2.draw(zoomArea);
        }
        g2.setClip(clip);
    }
    
    protected void drawLegend (Graphics pipG, Graphics2D g2, Dimension graphSize) {
        Rectangle clip;
        clip = g2.getClipBounds();
        g2.clipRect((int)legendArea.getX(),(int)legendArea.getY(),(int)legendArea.getWidth(),(int)legendArea.getHeight());
        
        Paint tempPaint = g2.getPaint();
        // Paints one 1-pixel strip per legend row, coloured through panelToDataZ and dataToColor,
        // so the bar follows the same table and Z scale as the image.
        for (int i=(int)legendArea.getY();i<(int)legendArea.getY()+(int)legendArea.getHeight();i++) {
            Color c = dataToColor(panelToDataZ(i));
            g2.setColor(c);
            Rectangle2D.Float rectangle = new Rectangle2D.Float((int)legendArea.getX(),i,(int)legendArea.getWidth(),1);
            g2.fill(rectangle);
        }
        g2.setPaint(tempPaint);
        
        
        g2.setClip(clip);
        
        
        // Puts the Z label just right of the legend and slightly above its bottom edge.
        indexAxis.label.setLocation((float)legendArea.getMaxX()/this.getGraphPanel().getWidth()+0.08f,1f-(float)legendArea.getMaxY()/this.getGraphPanel().getHeight()+0.04f);
        indexAxis.draw(pipG, g2, graphSize, (Rectangle2D.Float)legendArea, zoomZMin, zoomZMax);
        g2.draw(legendArea);
    }
    
    protected void drawDataExplore (Graphics pipG, Graphics2D g2, Dimension graphSize) {
        if (!Float.isNaN(dataExploreX) && !Float.isNaN(dataExploreY)){
            // Moves the label left when it would run past the panel's right edge, leaving a 0.01
            // margin.
            if (dataExploreLabel.getWidth(pipG, graphSize.getSize())+dataExploreLabel.originX*graphSize.getSize().width >
            graphSize.getSize().width) {
                dataExploreLabel.originX = (float)(
                        graphSize.getSize().width -
                        dataExploreLabel.getWidth(pipG, graphSize.getSize())
                        )/graphSize.getSize().width - 0.01f;
            }
            // Drawing in white and then in black offset by one pixel gives a shadowed label that
            // stays readable on any colour.
            dataExploreLabel.color = Color.white;
            dataExploreLabel.draw(pipG, g2, graphSize);
            dataExploreLabel.color = Color.black;
            g2.translate(1, 1);
            dataExploreLabel.draw(pipG, g2, graphSize);
            g2.translate(-1, -1);
        }
    }
    
    //  -------------------------------------------------------------------   netCDF METHODS
    protected void writeNetCDFValues(NetcdfFileWriteable ncfile, int graph, int firstDataset, boolean writeData, String graphType, int nDatasets, boolean writeText, PrintStream out){
        
        // Always writes "colormap" and totalDatasets in place of the graphType and nDatasets
        // passed in.
        super.writeNetCDFValues(ncfile, graph, firstDataset,writeData, "colormap", this.totalDatasets, writeText, out);
        
        
        String graphName = "graph"+graph;
        if (!writeData) {
            ncfile.addVariableAttribute(graphName, "datasets", new Integer(this.totalDatasets));
            ncfile.addVariableAttribute(graphName, "Z_Label", NetCDFProc.ASCIIEncode(indexAxis.label.text));
            ncfile.addVariableAttribute(graphName, "mapColorPoints", new Integer(mapColors.size()));
            // Slot 0 holds the first point, slot 1 the last, and slots 2..n-1 the inner points
            // shifted by one; with points p0..p3, mapColor2 is p1 and mapColor3 is p2.
            ncfile.addVariableAttribute(graphName, "mapColor0", NetCDFProc.colorEncode(mapColors.get(0)));
            ncfile.addVariableAttribute(graphName, "mapColorPoint0", new Double(mapColorPoints.get(0)));
            ncfile.addVariableAttribute(graphName, "mapColor1", NetCDFProc.colorEncode(mapColors.get(mapColors.size()-1)));
            ncfile.addVariableAttribute(graphName, "mapColorPoint1", new Double(mapColorPoints.get(mapColors.size()-1)));
            for (int i=2;i<=mapColors.size()-1;i++) {
                ncfile.addVariableAttribute(graphName, "mapColor"+i, NetCDFProc.colorEncode(mapColors.get(i-1)));
                ncfile.addVariableAttribute(graphName, "mapColorPoint"+i, new Double(mapColorPoints.get(i-1)));
            }
        }
        
    }
    
    private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException{
        in.defaultReadObject();
        // map is transient, so the image is rebuilt from the restored data and colours.
        createImage(true);
    }
    
    //  ----------------------------------------------------------------------    GET METHODS
    
    public void setZLabel(GLabel l) {
        indexAxis.label.setLabelAttributes(l);
    }
    
    public GLabel getZLabel() {
        return indexAxis.label;
    }
    
    public int getZScaleStyle() {
        return indexAxis.getScaleStyle();
    }
    
    /**
     * A change of axis scale moves cell positions, so the image is redrawn.
     */
    public void setXScaleStyle(int style) {
        super.setXScaleStyle(style);
        createImage(true);
    }
    
    public void setYScaleStyle(int style) {
        super.setYScaleStyle(style);
        createImage(true);
    }
    
    /**
     * The Z scale style lives on indexAxis and changes the colour of each value, so the image is
     * redrawn.
     */
    public void setZScaleStyle(int style) {
        indexAxis.setScaleStyle(style);
        createImage(true);
    }
    
    public void setZLabel(String text) {
        indexAxis.label.setName(text);
    }
    
    public Animated3D.State get3DState() {
    	// Copies the current axis label text into the saved state before returning it.
    	state.xLabel = getXLabel().text;
    	state.yLabel = getYLabel().text;
    	return state;
    }
    
    public int getGraphType() {return 12; }

	


}
