package sv.graph;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Vector;

import ucar.nc2.Dimension;
import ucar.nc2.NetcdfFileWriteable;

//
// Surface extends Fx and implements Comparator
// Surface provides the class with what it needs to create a surface graph on the GraphPanel.
// The class keeps track of surface polygons, labels, axis/scales, bounding boxes, rotation, zoom and much much more.
// It is also capable of profiling the 3D functions of the program.
//
public class Surface extends Fx implements Comparator<SurfacePolygon> {
    private static final long serialVersionUID = -4030674882945772271L;
    //initialize the enumerated constants
    static final float degreesToRadians = (float) Math.PI / (float) 180.0;
    static final int LINES = 0;
    static final int POLYGONS = 1;
    static final int LINES_AND_POLYGONS = 2;
    static final int FUNCTIONS_AND_POLYGONS = 3;
    boolean createdGraphics = false;
    boolean surroundingPolygonsState = GraphEditor.surroundingPolygonsState;
    boolean sideSkirtState = GraphEditor.sideSkirtState;
    GraphFrame graphFrame;
    String fxiName;
    Fxi fxi;
    Fxi orig_fxi;
    int nPoints = 0;
    double[][][] bbPoints;
    double[][][] bbTransformedPoints;
    double[][][] points;
    double[][][] transformedPoints;
    int nPolygons;
    Vector<SurfaceTick> xTickLow;
    Vector<SurfaceTick> xTickHigh;
    Vector<SurfaceTick> yTickLow;
    Vector<SurfaceTick> yTickHigh;
    Vector<SurfaceTick> yTickMid1;
    Vector<SurfaceTick> yTickMid2;
    Vector<SurfaceTick> zTickLow;
    Vector<SurfaceTick> zTickHigh;
    Projector projector;
    double rotationAngle = 327;
    double elevationAngle = 10;
    float zoom = .6F;
    int drawingType = POLYGONS;
    Color black = new Color(0f, 0f, 0f);
    G3Label xLowLabel;
    G3Label xHighLabel;
    G3Label yLowLabel;
    G3Label yHighLabel;
    G3Label yMid1Label;
    G3Label yMid2Label;
    G3Label indexLowLabel;
    G3Label indexHighLabel;
    // polygons - all the SurfacePolygons in the big surface
    // polygonsSort - the same polygons, sorted by depth

    private SurfacePolygon[] polygons;
    private SurfacePolygon[] polygonsSort;
    private SurfacePolygon[] bbPolygons;
    private SurfacePolygon[] bbPolygonsSort;
    private SurfacePolygon[] sub_polygons = polygons;
    private SurfacePolygon[] sub_polygonsSort = polygonsSort;

    private boolean verboseProfile = false;
    // IMPORTANT!  Set the above boolean to false to get rid of the millisecond timings printed to System.out
    private boolean profile = false;

    public static final double DEFAULT_LARGE_DATASKIP = 0.10;
    public static final double DEFAULT_SMALL_DATASKIP = 0.50;
    private static final int LARGE_DATASKIP_THRESHOLD = 50000; // number of polygons
    private double dataSkip = DEFAULT_SMALL_DATASKIP;
    private double skipInc = 1.0;
    private double implicitSkip = 1.0;  // due to low memory
    private boolean forceWire = GraphEditor.lineQuadDrawingState;
    private boolean forceCull = false;
    private boolean noMemory = false;
    private double xAxisMIN;
    private double xAxisMAX;
    private double yAxisMIN;
    private double yAxisMAX;
    private double zAxisMIN;
    private double zAxisMAX;
    private int limit = -1;
    private static final long MIN_MEMORY = 500000L; // reserve some amount of memory
    private static final long INITIAL_SURFACE = 4800L; // bytes
    private static final long TICK_VECTORS = 76000L;
    private static final long G3LABELS = 1920L;
    private static final long BB_POLYGONS = 3680L;

    private class XComparator implements Comparator<Object> {

        @Override
        public int compare(Object o1, Object o2) {
            float[] f1 = (float[])o1;
            float[] f2 = (float[])o2;
            int c = (Float.valueOf(f1[0])).compareTo(Float.valueOf(f2[0]));
            if (c == 0) {
                c = (Float.valueOf(f1[1])).compareTo(Float.valueOf(f2[1]));
            }
            return(c);
        }
    }

    //determine the amount of memory that is needed for a particular Fxi
    public static long memoryFor(Fxi fxi) {
        // Only the first dataset of the first step is sampled for the point count, so every step
        // is assumed to have that many points.
        long nPoints = fxi.stepV.firstElement().firstElement().nPoints;
        long nZPoints = fxi.stepV.size();
        long points = 64L * nPoints * nZPoints;
        long polygons = 2L * (nPoints-1) * (nZPoints-1) * 460L;
        System.out.println(1.15 * (INITIAL_SURFACE+TICK_VECTORS+G3LABELS+BB_POLYGONS+points+polygons+475000L));
        return((long)(1.15 * (INITIAL_SURFACE+TICK_VECTORS+G3LABELS+BB_POLYGONS+points+polygons+475000L)));
    }

    // Compute how much of an Fxi dataset can be accomodated in available memory.
    //
    // Both points[][][] and polygons[] will take up memory.
    // However, the amount available is constrained by the size of polygons[]
    //
    public static double implicitSkipFor(Fxi fxi, long memory, long min) {
        long nPoints = fxi.stepV.firstElement().firstElement().nPoints;
        long nZPoints = fxi.stepV.size();
        long pointsMem = 64L * nPoints * nZPoints;
        double polygons = (nPoints-1) * (nZPoints-1);
        // Fits the polygon budget into memory after the reserve. Both sides are divided by 1.15,
        // and each polygon costs 2 * 460 bytes because every quad is counted as two polygons.
        double dpolygons = (((memory - min)/1.15)-(INITIAL_SURFACE+TICK_VECTORS+G3LABELS+BB_POLYGONS+pointsMem+475000L))/(2 * 460.0);
    // might only be enough 'polygons' memory to accomodate a small portion
    // of the dataset, so check pointsMem also
        if ( dpolygons < 0.0 ) {
          // A negative budget means the points array alone is larger than the memory after the
          // reserve. Both arrays then share one per-polygon cost of 64 + 920 bytes. The constant
          // 561400 is the sum of the fixed costs 4800 + 76000 + 1920 + 3680 + 475000.
          dpolygons = 0.9333333333333333 *
            ( ( (((double) memory - (double) min)/1.15)-561400.0 ) / (64.0 + (2.0 * 460.0)) );
        }
    // dpolygons is the computed value, which might exceed current Java memory
    // converge down until estimated requirements fit into what is available
        while ( dpolygons > 0.0 && (memory - min) <
       (long) (1.15 * (INITIAL_SURFACE+TICK_VECTORS+G3LABELS+BB_POLYGONS+(dpolygons*64.0)+(dpolygons*(2.0*460.0))+475000.0) ) ) {
          dpolygons = dpolygons * 0.9333333333333333;
        }
        // The result is the ratio of the full quad count to the quad count that fits. A value of 1
        // or more means the surface can be built, and larger values thin it more. If dpolygons
        // converges to 0 the result is infinite.
        return(polygons/dpolygons);
    }

    //
    // create a clone of a surface, including copies of its point and polygon arrays
    //
    public Surface clone() {
        Surface s = (Surface)super.clone();
        s.bbPoints = Cloner.clone(bbPoints);
        s.bbTransformedPoints = Cloner.clone(bbTransformedPoints);
        s.points = Cloner.clone(points);
        s.transformedPoints = Cloner.clone(transformedPoints);
        System.out.println(Cloner.clone(polygons).getClass().getCanonicalName());
        s.polygons = Cloner.clone(polygons);
        s.polygonsSort = Cloner.clone(polygonsSort);
        s.bbPolygons = Cloner.clone(bbPolygons);
        s.bbPolygonsSort = Cloner.clone(bbPolygonsSort);
        s.sub_polygons = Cloner.clone(sub_polygons);
        s.sub_polygonsSort = Cloner.clone(sub_polygonsSort);
        return s;
    }
    //
    // The constructor accepts one parameter, a String.  The String contains the name of the surface.
    //
    public Surface(String name) {
        super(name);
    }

    //
    // The second constructor accepts two parameters, a string, which holds the name of the surface
    // and an fxi that holds the information needed to make the surface.
    //
    public Surface(String name, Fxi orig_fxi) {
        init(name, orig_fxi, false);
    }

    //
    // the Surface may be built from the definition of the fxi
    //
    public Surface(String name, Fxi orig_fxi, boolean definition) {
        init(name, orig_fxi, definition);
    }

    //
    // The init method takes that information from the passed in parameters and sets them to data fields
    // in the Surface class.  It also instantiates other variables needed to create the surface.
    //
    protected void init(String name, Fxi orig_fxi, boolean definition) {

        //
        // While free memory is short, run the garbage collector and compute a skip factor
        // that thins the surface; give up after 10 attempts.
        //
        int iteration;
        // The loop keeps going while the free heap minus the estimated need is below the
        // 500000-byte reserve. It stops early once a skip factor of at least 1 is found. Because
        // of the break, the exception below is thrown only after ten attempts without such a
        // factor.
        for(iteration = 0; iteration < 10 && Runtime.getRuntime().freeMemory() - memoryFor(orig_fxi) < MIN_MEMORY; iteration++) {
System.gc();
System.gc();
System.gc();
System.gc();
System.gc();
            implicitSkip = implicitSkipFor(orig_fxi, Runtime.getRuntime().freeMemory(), MIN_MEMORY);
            if(implicitSkip >= 1) {
                break;
            }
        }
        // Reaching 10 means ten garbage-collection rounds never produced a usable skip factor.
        if(iteration == 10) {
            throw new ElVisMemoryException("Not enough memory");
        }

        long benchmark = Runtime.getRuntime().freeMemory();
        super.init(name);
        this.name = name;
        row = 0;
        column = 0;
        plotOriginX = (float) 0.0;
        plotOriginY = (float) 0.0;
        plotWidth = (float) 1.0;
        plotHeight = (float) 1.0;
        showLegend(false);
        showLegendOutline(false);
        // The global minimum and maximum must be computed before the surface fxi is derived,
        // because the log checks in setGraphValues read orig_fxi's globals.
        orig_fxi.globalMinMax();
        this.orig_fxi = orig_fxi;
        // With the skirt on, or when building from a definition, fxi is a derived object and
        // orig_fxi is kept untouched so that init can rebuild from it later.
        if(!definition) {
            if(!sideSkirtState) {
                // just use the original fxi
                fxi = orig_fxi;
            } else {
                fxi = orig_fxi.toSurface();
            }
        } else {
            fxi = orig_fxi.definitionFxi();
            orig_fxi.definitionDatasets(fxi);
        }
        fxiName = new String(fxi.name);
        createLabels();
        createdGraphics = false;
        System.out.println("Used: " + (benchmark - Runtime.getRuntime().freeMemory()));
    }

    //extend the fxi variable to include new stuff
    protected void extend(Fxi fxi) {
        this.fxi = fxi.toSurface();
        createdGraphics = false;
    }

    //
    // This version just sets the graph frame
    //
    public void setGraphFrame(GraphFrame graphFrame) {
        this.graphFrame = graphFrame;
    }

    //
    // This version accepts a GraphEditor and sets values for certain fields in the GraphEditor.
    // This enables the graph to push its own values onto the GraphEditor when necessary.
    //
    protected void setGraphValues(GraphEditor ge) {
        //
        // Set values of title and labels here
        // Values of other fields are set elsewhere
        //
        titleLabel.setLabelAttributes(fxi.titleLabel);
        xLowLabel.setLabelAttributes(fxi.xAxis.label);
        xHighLabel.setLabelAttributes(fxi.xAxis.label);
        yLowLabel.setLabelAttributes(fxi.yAxis.label);
        yHighLabel.setLabelAttributes(fxi.yAxis.label);
        yMid1Label.setLabelAttributes(fxi.yAxis.label);
        yMid2Label.setLabelAttributes(fxi.yAxis.label);
        indexLowLabel.setLabelAttributes(fxi.indexLabel);
        indexHighLabel.setLabelAttributes(fxi.indexLabel);
        if(ge.scaleStyleChange) {
            // There is a problem with the graph if there are zero or negative values and it is log scale.
            if((ge.xLog == true) && (orig_fxi.globalXMin <= 0.0F)) { // displays an error message
                getGraphPanel().surfaceLogError("X");
                ge.undoXLog();
            } else if((ge.yLog == true) && (orig_fxi.globalFXMin <= 0.0F)) {
                getGraphPanel().surfaceLogError("Y");
                ge.undoYLog();
            } else if((ge.zLog == true) && (orig_fxi.globalIndexMin <= 0.0F)) {
                getGraphPanel().surfaceLogError("Index");
                ge.undoZLog();
            } else {
                // the axis has both linear (3) and log (4) scale styles, so set the style of each axis
                orig_fxi.xAxis.setScaleStyle((ge.xLog) ? LOG : LINEAR);
                orig_fxi.yAxis.setScaleStyle((ge.yLog) ? LOG : LINEAR);
                //re-init from orig_fxi, since its axes have been modified
                init(name, orig_fxi, false);
                // The z axis style is set on the derived fxi, not on orig_fxi, unlike the x and y
                // axes above.
                fxi.zAxis.setScaleStyle((ge.zLog) ? LOG : LINEAR);
                createdGraphics = false;
            }
            //push new values from the surface to the GraphEditor (ge) scopePanel
            ge.setFields(this, 4, getGraphPanel().scopePanel);
        }
        //repaint the graphPanel
        getGraphPanel().repaint();

    }

    //
    // This method writes surface information to a NetCDF file
    //
    protected int writeNetCDF(NetcdfFileWriteable ncfile, int nextData, int nF, boolean writeData, Dimension pointDim, boolean restrict, PrintStream out) {
        // write the data sets
        int nF2 = 0;
        Enumeration ste = fxi.stepV.elements();

        while(ste.hasMoreElements()) {
            Vector<Data1DIndex> vec = (Vector<Data1DIndex>) ste.nextElement();
            Enumeration ve = vec.elements();
            while(ve.hasMoreElements()) {
                Data1DIndex d = (Data1DIndex) ve.nextElement();
                d.writeNetCDF(ncfile, nF+nF2, writeData, pointDim, restrict, out);
                nF2++;
            }
        }
        // write the surface attributes
        writeNetCDFValues(ncfile, nextData, nF, writeData, "surface", fxi.totalDatasets, restrict, out);
        //return the # of datasets
        return(fxi.totalDatasets);
    }

    //
    //  This method writes the data for a surface in binary to a data output stream
    //
    protected void writeSequential(DataOutputStream ps) {
        try {
            // A record starts with the type code 4, which is also passed to ge.setFields for
            // surfaces. The field order here must match read() exactly.
            ps.writeInt(4);
            // Only the length and the low byte of each character are written, through writeBytes.
            // A name containing non-Latin-1 characters will not round-trip.
            ps.writeInt(name.length());
            ps.writeBytes(name);
            ps.writeInt(row);
            ps.writeInt(column);
            xAxis.label.writeSequential(ps);
            yAxis.label.writeSequential(ps);
            titleLabel.writeSequential(ps);
            ps.writeInt(glabelsV.size());
            for(int i = 0; i < glabelsV.size(); i++) {
                glabelsV.elementAt(i).writeSequential(ps);
            }
            ps.writeFloat(plotOriginX);
            ps.writeFloat(plotOriginY);
            ps.writeFloat(plotWidth);
            ps.writeFloat(plotHeight);
            if(showLegendB) {
                ps.writeInt(1);
            } else {
                ps.writeInt(0);
            }
            ps.writeInt(dataset.size());
            ps.writeInt(fxiName.length());
            ps.writeBytes(fxiName);
            for(int i = 0; i < dataset.size(); i++) {
                dataset.elementAt(i).writeSequential(ps);
            }
        } catch(Exception ex) {
            throw new IllegalStateException("Could not write surface to stream.", ex);
        }
    }

    //
    // This method reads in the surface's fields from a binary input file
    //
    protected Exception read(DataInputStream ps) {
        try {
            int len = ps.readInt();
            byte bytes[] = new byte[len];
            // A single read may return fewer than len bytes. The return value is not checked, so a
            // short read leaves trailing zeros in the name.
            ps.read(bytes, 0, len);
            name = new String(bytes);
            bytesRead += (4 + len);
            row = ps.readInt();
            column = ps.readInt();
            bytesRead += (8);
            GLabel label = new GLabel();
            bytesRead += label.read(ps);
            setXLabel(label);
            label = new GLabel();
            bytesRead += label.read(ps);
            setYLabel(label);
            // The title label is read into the existing object in place, while the x and y labels
            // are new objects.
            bytesRead += titleLabel.read(ps);
            setTitleLabel(titleLabel);
            int nLabels = ps.readInt();
            bytesRead += 4;
            for(int i = 0; i < nLabels; i++) {
                GLabel l = new GLabel();
                bytesRead += l.read(ps);
                addLabel(l);
            }
            plotOriginX = ps.readFloat();
            plotOriginY = ps.readFloat();
            plotWidth = ps.readFloat();
            plotHeight = ps.readFloat();
            int hasLegend = ps.readInt();
            if(hasLegend == 1) {
                showLegendB = true;
            } else {
                showLegendB = false;
            }
            int nD = ps.readInt();
            // The 24 bytes cover four floats, the legend int and the dataset count int.
            bytesRead += (24);
            len = ps.readInt();
            bytes = new byte[len];
            ps.read(bytes, 0, len);
            fxiName = new String(bytes);
            bytesRead += (4 + len);
            for(int i = 0; i < nD; i++) {
                Data1D d = new Data1D();
                d.read(ps);
                bytesRead += d.bytesRead;
                addDataset(d);
            }
            // The global range is recomputed from the datasets that were just read, so callers
            // need not do it.
            globalMinMax();
            return (null);
        } catch(Exception ex) {
            System.out.println("Fx::read - exception = " + ex);
            return (ex);
        }
    }

    //
    // This method sets the surface's fxi file.
    //
    protected void setFxi(Vector v) {
        for(int i = 0; i < v.size(); i++) {
            String s = v.elementAt(i).getClass().getName();
            // Matching is done by the exact class name, so other subclasses of Fxi are skipped
            // even when their name matches.
            if(s.equals("sv.graph.Fxt") || s.equals("sv.graph.Fxi") || s.equals("sv.graph.FxiMonitor")) {
                Fxi f = (Fxi) v.elementAt(i);
                if(f.name.equals(fxiName)) {
                    // The surface form of the matched fxi is stored, so the skirt state is not
                    // consulted here.
                    fxi = f.toSurface();
                    return;
                }
            }
        }
    }

    //
    // This method returns the surface definition: the plot layout, labels, fxi name,
    // drawing type, zoom and view angles of this surface.
    //
    protected Surface definitionSurface() {
        // The name passes through the one-argument constructor, which does no memory probing and
        // builds no fxi.
        Surface s = new Surface("");
        s.name = name;
        s.row = row;
        s.column = column;
        s.plotOriginX = plotOriginX;
        s.plotOriginY = plotOriginY;
        s.plotWidth = plotWidth;
        s.plotHeight = plotHeight;
        // The title label and the added GLabels are shared with this surface, not copied.
        s.titleLabel = titleLabel;
        s.showLegendB = showLegendB;
        Enumeration e = glabelsV.elements();
        while(e.hasMoreElements()) {
            s.addLabel((GLabel) e.nextElement());
        }
        s.fxiName = new String(fxiName);
        s.drawingType = drawingType;
        s.zoom = zoom;
        // The angles come from the projector, so it must be set before this call or a
        // NullPointerException follows.
        s.rotationAngle = projector.getRotationAngle();
        s.elevationAngle = projector.getElevationAngle();
        return (s);
    }

    //
    // This method creates the graphics for a surface and returns true.
    // If there is not enough memory, the method returns false.
    //
    protected boolean createGraphics() {
        // If the style of the index axis is log, we take the log10 values of the values stored in globalIndexMin
        // and globalIndexMax, and store these new values into globalIndexMin and globalIndexMax.
        //
        if(fxi.zAxis.getScaleStyle() == LOG) {
            fxi.globalIndexMin = (float) Math.floor(Math.log(fxi.globalIndexMin) / Math.log(10));
            fxi.globalIndexMax = (float) Math.ceil(Math.log(fxi.globalIndexMax) / Math.log(10));
        }
        fxi.zAxis.setDmin(fxi.globalIndexMin);
        fxi.zAxis.setDmax(fxi.globalIndexMax);
        // Any axis limit set by the user disables the side skirt control.
        if(fxi.xAxisMinSet) {
            GraphEditor.sideSkirt.setEnabled(false);
            xAxisMIN = fxi.xAxisMIN;
        } else {
            xAxisMIN = fxi.xAxis.getDmin();
        }
        if(fxi.xAxisMaxSet) {
            GraphEditor.sideSkirt.setEnabled(false);
            xAxisMAX = fxi.xAxisMAX;
        } else {
            xAxisMAX = fxi.xAxis.getDmax();
        }
        if(fxi.yAxisMinSet) {
            GraphEditor.sideSkirt.setEnabled(false);
            yAxisMIN = fxi.yAxisMIN;
        } else {
            yAxisMIN = fxi.yAxis.getDmin();
        }
        if(fxi.yAxisMaxSet) {
            GraphEditor.sideSkirt.setEnabled(false);
            yAxisMAX = fxi.yAxisMAX;
        } else {
            yAxisMAX = fxi.yAxis.getDmax();
        }
        if(fxi.zAxisMinSet) {
            GraphEditor.sideSkirt.setEnabled(false);
            zAxisMIN = fxi.zAxisMIN;
        } else {
            zAxisMIN = fxi.zAxis.getDmin();
        }
        if(fxi.zAxisMaxSet) {
            GraphEditor.sideSkirt.setEnabled(false);
            zAxisMAX = fxi.zAxisMAX;
        } else {
            zAxisMAX = fxi.zAxis.getDmax();
        }
        try {
            // create the bounding box, ticks, labels and polygons
            createBoundingBox();
            createTicks();
            createLabels();
            createPolygons();
        } catch(ElVisMemoryException ex) {
            // The polygon arrays may be half built. noMemory makes draw and setSkipping do nothing
            // from then on.
            for(int i = 0; i < 10; i++) {
                System.gc();
            }
            noMemory = true;
            getGraphPanel().noMemory();
            return (false);
        }
        createdGraphics = true;
        return (true);
    }

    //
    // This method initializes labels for the 3D Surface.
    // The titleLabel is centered at top of surface; the index labels do not draw the index.
    //
    private void createLabels() {
        titleLabel.setLocation(0.5F, 0.04F);
        xLowLabel = new G3Label(0, -0.53, -0.7, fxi.xAxis.label);
        xHighLabel = new G3Label(0, -0.49, 0.75, fxi.xAxis.label);
        yLowLabel = new G3Label(-0.7, -0.3, -0.6, fxi.yAxis.label);
        yHighLabel = new G3Label(0.8, -0.3, 0.6, fxi.yAxis.label);
        yMid1Label = new G3Label(-0.65, -0.3, 0.6, fxi.yAxis.label);
        yMid2Label = new G3Label(0.7, -0.3, -0.6, fxi.yAxis.label);
        //create the low and high scale for the z-axis
        indexLowLabel = new G3Label(-0.7, -0.5, 0, fxi.indexLabel);
        indexLowLabel.drawIndex = false;
        indexHighLabel = new G3Label(.65, -0.55, 0.1, fxi.indexLabel);
        indexHighLabel.drawIndex = false;
    }

    //
    // This method creates the surface polygons.
    //
    // The points array (filled by clipAxis) has elements double[dataset][point][4],
    // with coordinates scaled into the range -0.5 to 0.5.
    //
    // There is one polygon for each quad between adjacent points of adjacent datasets,
    // thinned by implicitSkip when memory is short.
    //
    protected void createPolygons() {
        this.nPoints = 0;
        // Test to make sure that we have at least 2 datasets
        int nParallel = fxi.stepV.size();
        // This early return leaves points null, so viewChange would fail if it ran afterwards.
        if(nParallel < 2) {
            System.err.println("Surface must contain at least 2 datasets.");
            return;
        }
        // Test to make sure that every dataset contains the same number of values.  The dataset from element 0 contains the number of points per dataset.
        int firstPoints = (fxi.stepV.firstElement()).firstElement().nPoints;
        // A mismatched point count is only reported. Building goes on, and indexing later assumes
        // the count of dataset 0.
        for(int i = 1; i < fxi.stepV.size(); i++) {
            if((fxi.stepV.elementAt(i)).firstElement().nPoints != firstPoints) {
                System.err.println("Dataset " + i + " point count differs.");
            }
        }
        if(clipAxis() == false) {
            return;
        }
        // The number of polygons needed for each dataset is one less than the number of points in the dataset.
        // Each 3D Surface needs (nParallel - 1) * (nPoints - 1) polygons.
        nPolygons = (int) (((points.length - 1) * (nPoints - 1)) / implicitSkip);

        // Surfaces with at least 50000 polygons show 10% of them while skipping, smaller ones show
        // 50%.
        if(nPolygons >= LARGE_DATASKIP_THRESHOLD) {
            dataSkip = DEFAULT_LARGE_DATASKIP;
        }
        System.out.println(implicitSkip);
        System.out.println("Preferable # of polygons: " + ((points.length - 1) * (nPoints - 1)));
        System.out.println("\tActual #: " + nPolygons);
        // Now we instantiate nPolygon number of polygon objects to hold the data.
        polygons = new SurfacePolygon[nPolygons];
        polygonsSort = new SurfacePolygon[nPolygons];
        for(int i = 0; i < nPolygons; i++) {
            // Free memory is checked before each allocation so that running short becomes
            // ElVisMemoryException rather than an OutOfMemoryError.
            if(Runtime.getRuntime().freeMemory() < MIN_MEMORY) {
                throw new ElVisMemoryException("Out of memory");
            }
            polygons[i] = new SurfacePolygon();
            polygons[i].id = i;
        }
        double[] lightVector = new double[3];
        lightVector[0] = 1.0;
        lightVector[1] = 3.0;
        lightVector[2] = 1.0;
        double[] light = SurfacePolygon.normalize(lightVector);
        double[] shadeVector = new double[3];
        shadeVector[0] = -3.0;
        shadeVector[1] = -1.0;
        shadeVector[2] = -1.0;
        double[] shade = SurfacePolygon.normalize(shadeVector);
        // Now we build as many polygons as is necessary.
        for(int p = 0; p < polygons.length; p++) {
            // Polygons are spread evenly over the full quad grid. For example, with a skip of 2.5,
            // p = 3 maps to quad 7. A quad index is then split into a line (dataset row) and a
            // pair (point column).
            int index = subIndexToIndex(p, implicitSkip);
            int line = (index) / (nPoints - 1);
            int pair = (index) - line * (nPoints - 1);
            double r1Centroid = points[line][pair][0];
            double g1Centroid = points[line][pair][1];
            double b1Centroid = points[line][pair][2];
            double r2Centroid = points[line + 1][pair + 1][0];
            double g2Centroid = points[line + 1][pair + 1][1];
            double b2Centroid = points[line + 1][pair + 1][2];
            double r1dist = r2Centroid - r1Centroid;
            double g1dist = g2Centroid - g1Centroid;
            double b1dist = b2Centroid - b1Centroid;
            double r1Centroid2 = r1Centroid + (r1dist / 2);
            double g1Centroid2 = g1Centroid + (g1dist / 2);
            double b1Centroid2 = b1Centroid + (b1dist / 2);
            //midpoint of the other diagonal
            double r2Centroid1 = points[line][pair + 1][0];
            double g2Centroid1 = points[line][pair + 1][1];
            double b2Centroid1 = points[line][pair + 1][2];
            double r3Centroid2 = points[line + 1][pair][0];
            double g3Centroid2 = points[line + 1][pair][1];
            double b3Centroid2 = points[line + 1][pair][2];
            double r2dist = r3Centroid2 - r2Centroid1;
            double g2dist = g3Centroid2 - g2Centroid1;
            double b2dist = b3Centroid2 - b2Centroid1;
            double r2Centroid2 = r2Centroid1 + (r2dist / 2);
            double g2Centroid2 = g2Centroid1 + (g2dist / 2);
            double b2Centroid2 = b2Centroid1 + (b2dist / 2);
            // The centroid is built from the larger component of the two diagonal midpoints on
            // each axis, not from their average. This is the value that later orders the polygons
            // by depth.
            double rCentroid = (r1Centroid2 > r2Centroid2) ? r1Centroid2 : r2Centroid2;
            double gCentroid = ((g1Centroid2 > g2Centroid2) ? g1Centroid2 : g2Centroid2);
            double bCentroid = ((b1Centroid2 > b2Centroid2) ? b1Centroid2 : b2Centroid2);
            polygons[p].reset();
            //add the centroid
            polygons[p].centroid.set(rCentroid, gCentroid, bCentroid, 1.0);
            //
            //set the normal vector, which is also used for the cull calculation
            polygons[p].normal = SurfacePolygon.calculateQuadNormal(line, pair, points);
            polygons[p].cull.set(polygons[p].normal[0], polygons[p].normal[1], polygons[p].normal[2], 1.0);
            polygons[p].shade(light,shade);
        }
        setSkipping(false);
    }

    // The createTicks method computes the axis ticks and builds the tick vectors for each side.
    private void createTicks() {
        // The tick widths come from the screen lengths of the bounding box edges, so a view must
        // already have been projected.
        int widthz = bbPolygons[0].get2DLength(1, 2);
        int widthy = bbPolygons[0].get2DLength(0, 1);
        int widthx = bbPolygons[2].get2DLength(1, 2);
        fxi.xAxis.computeTicks(fxi.globalXMin, fxi.globalXMax, widthz, 1, fxi.positiveMinimumX);
        fxi.yAxis.computeTicks(fxi.globalFXMin, fxi.globalFXMax, widthy, 1, fxi.positiveMinimumFX);
        // scale style 3 is linear, anything else is log
        if(fxi.zAxis.getScaleStyle() == LINEAR) {
            // decides the likely major divisions between axis items
            fxi.zAxis.computeTicks(fxi.globalIndexMin, fxi.globalIndexMax, widthx, 0, fxi.positiveMinimumIndex);
        } else {
            // The z range is stored as decades when the style is log, so it is raised back to real
            // values for computeTicks.
            fxi.zAxis.computeTicks((float) Math.pow(10.0, fxi.globalIndexMin), (float) Math.pow(10.0, fxi.globalIndexMax), widthx, 1, fxi.positiveMinimumIndex);
        }
        if(fxi.xAxis.getScaleStyle() == LINEAR) {
            xTickLow = createLinearTickV(fxi.xAxis, -1.0, -0.5, 0.5, true);
            xTickHigh = createLinearTickV(fxi.xAxis, -1.0, -0.5, -0.5, false);
        } else {
            xTickLow = createLogTickV(fxi.xAxis, -1.0, -0.5, 0.5, true);
            xTickHigh = createLogTickV(fxi.xAxis, -1.0, -0.5, -0.5, false);
        }
        if(fxi.yAxis.getScaleStyle() == LINEAR) {
            yTickLow = createLinearTickV(fxi.yAxis, 0.5, -1.0, 0.5, true);
            yTickHigh = createLinearTickV(fxi.yAxis, -0.5, -1.0, -0.5, false);
            yTickMid1 = createLinearTickV(fxi.yAxis, 0.5, -1.0, -0.5, true);
            yTickMid2 = createLinearTickV(fxi.yAxis, -0.5, -1.0, 0.5, false);
        } else {
            yTickLow = createLogTickV(fxi.yAxis, 0.5, -1.0, 0.5, true);
            yTickHigh = createLogTickV(fxi.yAxis, -0.5, -1.0, -0.5, false);
            yTickMid1 = createLogTickV(fxi.yAxis, 0.5, -1.0, -0.5, true);
            yTickMid2 = createLogTickV(fxi.yAxis, -0.5, -1.0, 0.5, false);
        }
        if(fxi.zAxis.getScaleStyle() == LINEAR) {
            zTickLow = createLinearTickV(fxi.zAxis, -0.5, -0.5, -1.0, false);
            zTickHigh = createLinearTickV(fxi.zAxis, 0.5, -0.5, -1.0, true);
        } else {
            zTickLow = createLogTickV(fxi.zAxis, -0.5, -0.5, -1.0, false);
            zTickHigh = createLogTickV(fxi.zAxis, 0.5, -0.5, -1.0, true);
        }
    }

    //
    // This method creates the Ticks for sides of the surface
    //
    private Vector<SurfaceTick> createLinearTickV(GAxis axis, double xIndex, double yIndex, double zIndex, boolean invert) {
        Vector<SurfaceTick> tickV = new Vector<>();
        int which = -1;
        // directions 1, 2 and 3 are x, y and z; the sign of which follows invert
        if(axis.direction == 1) {
            which = invert ? SurfaceTick.X_Zpositive : SurfaceTick.X_Znegative;
        }
        if(axis.direction == 2) {
            which = invert ? SurfaceTick.Y_Xpositive : SurfaceTick.Y_Xnegative;
        }
        if(axis.direction == 3) {
            which = invert ? SurfaceTick.Z_Xpositive : SurfaceTick.Z_Xnegative;
        }
        double dDiff = axis.getDmax() - axis.getDmin();
        if(axis instanceof GZAxis) {
            // For the index axis the span comes from the fxi globals, which are decade values
            // under a log style, instead of the axis limits.
            dDiff = fxi.globalIndexMax - fxi.globalIndexMin;
        }
        int scienceFactor = axis.calcScale();
        for(int k = axis.firstTick; k <= axis.lastTick; k++) {
            double realVal = k * axis.granularity;
            // The tick value is mapped into the -0.5 to 0.5 cube. The z axis is negated to match
            // the flip in clipAxis. For example, with limits 0 to 10, the value 2.5 maps to -0.25.
            double dVal = ((realVal - axis.getDmin()) / dDiff) - 0.5;
            if(axis.getDirection() == 3) {
                dVal = -dVal;
            }
            SurfaceTick tick = new SurfaceTick((axis.getDirection() == 1 ? dVal : xIndex), (axis.getDirection() == 2 ? dVal : yIndex), (axis.getDirection() == 3 ? dVal : zIndex));
            // Every minorMod-th tick is major and labelled; the rest are minor.
            if(k % axis.minorMod == 0) {
                // major tick (shape 3) with a label
                tick.setShape(SurfaceTick.Major, which);
                BigDecimal b;
                // Do we need to show the actual number or an exponent
                if(axis.numberStyle == 2) {
                    // The 8 * 3 argument is passed to SciNot as is.
                    SciNot s = new SciNot(realVal, 8 * 3);
                    b = new BigDecimal(s.mantissa);
                    b = b.setScale(scienceFactor, BigDecimal.ROUND_HALF_EVEN);
                    // shift the mantissa to the label's common exponent
                    if(s.exponent != 0 && s.exponent < axis.label.exponent) {
                        int shift = axis.label.exponent - s.exponent;
                        for(int i = 0; i < shift; i++) {
                            b = b.movePointLeft(1);
                            b = b.setScale(scienceFactor, BigDecimal.ROUND_HALF_EVEN);
                        }
                    }
                } else {
                    b = new BigDecimal(realVal);
                    b = b.setScale(1, BigDecimal.ROUND_HALF_EVEN);
                }
                String label = axis.fixString(b.toString());
                tick.label.setName(label);
            } else {
                // minor tick
                tick.setShape(SurfaceTick.Minor, which);
            }
            tickV.add(tick);
        }
        return (tickV);
    }

    // create Ticks for Log sides
    private Vector<SurfaceTick> createLogTickV(GAxis axis, double xIndex, double yIndex, double zIndex, boolean invert) {
        Vector<SurfaceTick> tickV = new Vector<>();
        int which = -1;
        // directions 1, 2 and 3 are x, y and z; the sign of which follows invert
        if(axis.direction == 1) {
            which = invert ? SurfaceTick.X_Zpositive : SurfaceTick.X_Znegative;
        }
        if(axis.direction == 2) {
            which = invert ? SurfaceTick.Y_Xpositive : SurfaceTick.Y_Xnegative;
        }
        if(axis.direction == 3) {
            which = invert ? SurfaceTick.Z_Xpositive : SurfaceTick.Z_Xnegative;
        }
        double dDiff = axis.getDmax() - axis.getDmin();
        // log10 of 1..9 for the minor ticks within a decade
        double[] logTable = new double[10];
        for(int j = 1; j < 10; j++) {
            logTable[j] = Math.log(j) / Math.log(10.0);
        }
        for(int k = axis.firstTick; k <= axis.lastTick; k++) {
            double realVal = 0;
            double dVal = 0;
            boolean exponent = false;
            // With minorMod 3 each decade has ticks at 1, 2 and 5. Tick k sits in decade
            // floor(k/3) above the axis minimum. Because k/3 is integer division it truncates
            // toward zero, so a negative k lands one decade off.
            if(axis.minorMod == 3) {
                realVal = axis.getDmin() + (Math.floor(k / 3));
                if((k % 3) == 0) {
                    exponent = true;
                    dVal = realVal;
                }
                if((k % 3) == 1) {
                    exponent = false;
                    dVal = realVal + logTable[2];
                }
                if((k % 3) == 2) {
                    exponent = false;
                    dVal = realVal + logTable[5];
                }
            } else if(axis.minorMod == 9) {
                realVal = axis.getDmin() + (Math.floor(k / 9));
                if((k % 9) == 0) {
                    exponent = true;
                    dVal = realVal;
                } else {
                    exponent = false;
                    dVal = realVal + logTable[k % 9];
                }
            } else {
                // Any other minorMod places one labelled tick per decade at the value k itself,
                // not offset from the minimum.
                exponent = true;
                realVal = k;
                dVal = realVal;
            }
            dVal = ((dVal - axis.getDmin()) / dDiff) - 0.5;
            if(axis.getDirection() == 3) {
                dVal = -dVal;
            }
            SurfaceTick tick = new SurfaceTick((axis.getDirection() == 1 ? dVal : xIndex), (axis.getDirection() == 2 ? dVal : yIndex), (axis.getDirection() == 3 ? dVal : zIndex));
            if(exponent) {
                tick.label.setName("10");
                tick.labelexponent.setName(axis.getLogExponent(k));
                tick.drawExponent = true;
                tick.setShape(SurfaceTick.Major, which);
            } else {
                tick.setShape(SurfaceTick.Minor, which);
            }
            tickV.add(tick);
        }
        return (tickV);
    }

    //the method that creates the bounding box for the surface
    //bbPoints has dimensions (2, 4, 4): front and rear side, four corners, homogeneous coordinates.
    //bbPolygons holds the four sides of the bounding box
    protected void createBoundingBox() {
        bbPoints = new double[2][4][4];
        bbTransformedPoints = new double[2][4][4];
        // front
        bbPoints[0][1][0] = bbPoints[0][0][0] = bbPoints[0][0][1] = bbPoints[0][3][1] = -0.5;
        bbPoints[0][3][0] = bbPoints[0][2][0] = bbPoints[0][1][1] = bbPoints[0][2][1] = 0.5;
        bbPoints[0][0][2] = bbPoints[0][1][2] = bbPoints[0][2][2] = bbPoints[0][3][2] = 0.5;
        // rear
        bbPoints[1][1][0] = bbPoints[1][0][0] = bbPoints[1][0][1] = bbPoints[1][3][1] = -0.5;
        bbPoints[1][3][0] = bbPoints[1][2][0] = bbPoints[1][1][1] = bbPoints[1][2][1] = 0.5;
        bbPoints[1][0][2] = bbPoints[1][1][2] = bbPoints[1][2][2] = bbPoints[1][3][2] = -0.5;
        for(int i = 0; i < 2; i++) {
            for(int j = 0; j < 4; j++) {
                bbPoints[i][j][3] = 1.0;
            }
        }
        bbPolygons = new SurfacePolygon[4];
        bbPolygonsSort = new SurfacePolygon[4];
        for(int p = 0; p < 4; p++) {
            bbPolygons[p] = new SurfacePolygon();
        }
        // front and rear sides, set the centroid for each
        for(int p = 0; p < 2; p++) {
            double r1Centroid = bbPoints[p][0][0];
            double g1Centroid = bbPoints[p][0][1];
            double b1Centroid = bbPoints[p][0][2];
            double r2Centroid = bbPoints[p][2][0];
            double g2Centroid = bbPoints[p][2][1];
            double b2Centroid = bbPoints[p][2][2];
            // The front and rear centroids are the midpoints of corner 0 and corner 2, that is,
            // the centre of each face.
            bbPolygons[p].centroid.set(r1Centroid + ((r2Centroid - r1Centroid) / 2), g1Centroid + ((g2Centroid - g1Centroid) / 2), b1Centroid + ((b2Centroid - b1Centroid) / 2), 1.0);
        }
        // left, right side, set the centroid for each
        double r1Centroid = bbPoints[0][0][0];
        double g1Centroid = bbPoints[0][0][1];
        double b1Centroid = bbPoints[0][0][2];
        double r2Centroid = bbPoints[1][1][0];
        double g2Centroid = bbPoints[1][1][1];
        double b2Centroid = bbPoints[1][1][2];
        bbPolygons[2].centroid.set(r1Centroid + ((r2Centroid - r1Centroid) / 2), g1Centroid + ((g2Centroid - g1Centroid) / 2), b1Centroid + ((b2Centroid - b1Centroid) / 2), 1.0);
        r1Centroid = bbPoints[0][3][0];
        g1Centroid = bbPoints[0][3][1];
        b1Centroid = bbPoints[0][3][2];
        r2Centroid = bbPoints[1][2][0];
        g2Centroid = bbPoints[1][2][1];
        b2Centroid = bbPoints[1][2][2];
        bbPolygons[3].centroid.set(r1Centroid + ((r2Centroid - r1Centroid) / 2), g1Centroid + ((g2Centroid - g1Centroid) / 2), b1Centroid + ((b2Centroid - b1Centroid) / 2), 1.0);
        //set up ids for the sides; drawAxes uses the sum of the ids of the two sides sorted first
        bbPolygons[0].id = 0;
        bbPolygons[1].id = 2;
        bbPolygons[2].id = 1;
        bbPolygons[3].id = 4;
    }

    //
    // The viewChange method projects the surface, ticks, labels and bounding box for the current view.
    // This is needed whenever the user rotates or zooms the drawing.
    //
    protected void viewChange(Projector proj) {
        long start = System.currentTimeMillis();
        this.projector = proj;
        double rotationAngle = proj.getRotationAngle();
        double elevationAngle = proj.getElevationAngle();

        rotationAngle *= degreesToRadians;
        elevationAngle *= degreesToRadians;
        setPlotArea();
        Rectangle2D rect = this.plotArea;
        double width = rect.getWidth();
        double height = rect.getHeight();
        // The cube is scaled by the shorter side of the plot times the zoom. Non-square areas are
        // corrected by uScale and vScale. For example, at 800 by 400 with a zoom of 0.6, vMax is
        // 240 and uScale is 2.
        double vMax = Math.min(width, height) * zoom;
        double uScale = width / Math.min(width, height);
        double vScale = height / Math.min(width, height);
        View v = new View(rotationAngle, elevationAngle, vMax, uScale, vScale);
        v.setTranslation(width / 2, height / 2, 0);
        long pointsTransformStart = System.currentTimeMillis();
        //transform all the points of the surface
        for(int line = 0; line < points.length; line++) {
            Data1DIndex dsi = fxi.stepV.elementAt(line).firstElement();
            for(int p = 0; p < points[0].length; p++) {
                Point4.inplaceTransform(v,transformedPoints[line][p],points[line][p]);
            }
        }
        long pointsTransformEnd = System.currentTimeMillis();
        if(verboseProfile) {
            System.out.println("Initial point transform: " + (pointsTransformEnd - pointsTransformStart));
        }
        long createTicksStart = System.currentTimeMillis();
        createTicks();
        long createTicksEnd = System.currentTimeMillis();
        if(verboseProfile) {
            System.out.println("Create ticks: " + (createTicksEnd - createTicksStart));
        }
        long transformStart = System.currentTimeMillis();
        java.awt.Dimension d = getGraphPanel().getSize();
        transformTicks(v, d);
        long transformEnd = System.currentTimeMillis();
        if(verboseProfile) {
            System.out.println("transform ticks: " + (transformEnd - transformStart));
        }
        long g3labelStart = System.currentTimeMillis();
        xLowLabel.transform(v, d);
        xHighLabel.transform(v, d);
        yLowLabel.transform(v, d);
        yHighLabel.transform(v, d);
        yMid1Label.transform(v, d);
        yMid2Label.transform(v, d);
        indexLowLabel.transform(v, d);
        indexHighLabel.transform(v, d);
        long g3labelEnd = System.currentTimeMillis();
        if(verboseProfile) {
            System.out.println("g3label transform: " + (g3labelEnd - g3labelStart));
        }
        long centroidStart = System.currentTimeMillis();
        if(sub_polygons != null) {
            double[] q = new double[3];
            // Screen y grows downward, so y is flipped against the plot height minus 1.
            int inverseHeight = (int) height;
            inverseHeight--;
            for(int p = 0; p < sub_polygons.length; p++) {
                int index = 0;
                // The two index maps are applied in turn: skipInc maps a subset index to a polygon
                // index, then implicitSkip maps the polygon index to a grid quad. This must match
                // the order used in createPolygons and updateSubPolygons.
                index = subIndexToIndex(subIndexToIndex(p, skipInc), implicitSkip);
                int line = index / (nPoints - 1);
                int pair = index - line * (nPoints - 1);
                sub_polygons[p].cull.transform(v);
                //
                // normalize the vector to take view and projection into account
                double[] lightVector = SurfacePolygon.normalize(sub_polygons[p].cull.prime);
                // The normalized transformed normal replaces the cull vector, and draw reads its z
                // sign for culling.
                for(int i=0;i<3;i++){
                    sub_polygons[p].cull.prime[i] = lightVector[i];
                }
                //
                //reset the polygon before adding its screen points
                sub_polygons[p].reset();
                // Corners 1 and 3 are transformed again here because a polygon can reach corners
                // that the full loop above already covered. The result is the same.
                Point4.inplaceTransform(v,transformedPoints[line][pair+1],points[line][pair+1]);
                Point4.inplaceTransform(v,transformedPoints[line+1][pair],points[line+1][pair]);
                //
                // add the four corners of the quad in screen coordinates, with y flipped
                //
                int XO = (int) transformedPoints[line][pair + 1][0];
                int Y = (int) transformedPoints[line][pair + 1][1];
                sub_polygons[p].addPoint(XO, (inverseHeight - Y));
                XO = (int) transformedPoints[line + 1][pair + 1][0];
                Y = (int) transformedPoints[line + 1][pair + 1][1];
                sub_polygons[p].addPoint(XO, (inverseHeight - Y));
                XO = (int) transformedPoints[line + 1][pair][0];
                Y = (int) transformedPoints[line + 1][pair][1];
                sub_polygons[p].addPoint(XO, (inverseHeight - Y));
                XO = (int) transformedPoints[line][pair][0];
                Y = (int) transformedPoints[line][pair][1];
                sub_polygons[p].addPoint(XO, (inverseHeight - Y));
                sub_polygons[p].centroid.transform(v);
                // The (z) centroid is used to sort the polygons back to front
                sub_polygonsSort[p] = sub_polygons[p];
                // The depth is cached before sorting so that compare reads a field instead of the
                // transform result.
                sub_polygonsSort[p].prime2cache = sub_polygonsSort[p].centroid.prime[2];
            }
            long centroidEnd = System.currentTimeMillis();
            if(verboseProfile) {
                System.out.println("Centroid work: " + (centroidEnd - centroidStart));
            }
            long sortingStart = System.currentTimeMillis();
            // The sort is ascending by cached z, and draw paints in this order.
            Arrays.sort(sub_polygonsSort, this);
            long sortingEnd = System.currentTimeMillis();
            if(verboseProfile) {
                System.out.println("Sorting: " + (sortingEnd - sortingStart));
            }
        }
        long end = System.currentTimeMillis();
        if(verboseProfile) {
            System.out.println("viewChange: " + (end - start));
            System.out.println();
        }
        // Transform the bounding box and sort its sides by centroid z value
        bbViewChange(v);
    }

    //
    // The bbViewChange method projects the bounding box for the 3D Surface
    //
    protected void bbViewChange(View v) {
        for(int side = 0; side < 2; side++) {
            for(int p = 0; p < 4; p++) {
                //transform each corner and store the result
                Point4 point4 = new Point4(bbPoints, side, p);
                point4.transform(v);
                for(int i = 0; i < 4; i++) {
                    bbTransformedPoints[side][p][i] = point4.prime[i];
                }
            }
        }
        //reset each polygon
        for(int p = 0; p < 4; p++) {
            bbPolygons[p].reset();
        }
        // The bounding box uses the same y flip as the polygons, against the plot height minus 1.
        int inverseHeight = (int) (plotArea.getHeight());
        inverseHeight--;
        //add the transformed corners to the front and rear polygons
        for(int side = 0; side < 2; side++) {
            int XO = (int) bbTransformedPoints[side][0][0];
            int Y = (int) bbTransformedPoints[side][0][1];
            bbPolygons[side].addPoint(XO, (inverseHeight - Y));
            XO = (int) bbTransformedPoints[side][1][0];
            Y = (int) bbTransformedPoints[side][1][1];
            bbPolygons[side].addPoint(XO, (inverseHeight - Y));
            XO = (int) bbTransformedPoints[side][2][0];
            Y = (int) bbTransformedPoints[side][2][1];
            bbPolygons[side].addPoint(XO, (inverseHeight - Y));
            XO = (int) bbTransformedPoints[side][3][0];
            Y = (int) bbTransformedPoints[side][3][1];
            bbPolygons[side].addPoint(XO, (inverseHeight - Y));
        }
        //the left and right sides
        int XO = (int) bbTransformedPoints[0][0][0];
        int Y = (int) bbTransformedPoints[0][0][1];
        bbPolygons[2].addPoint(XO, (inverseHeight - Y));
        XO = (int) bbTransformedPoints[0][1][0];
        Y = (int) bbTransformedPoints[0][1][1];
        bbPolygons[2].addPoint(XO, (inverseHeight - Y));
        XO = (int) bbTransformedPoints[1][1][0];
        Y = (int) bbTransformedPoints[1][1][1];
        bbPolygons[2].addPoint(XO, (inverseHeight - Y));
        XO = (int) bbTransformedPoints[1][0][0];
        Y = (int) bbTransformedPoints[1][0][1];
        bbPolygons[2].addPoint(XO, (inverseHeight - Y));
        XO = (int) bbTransformedPoints[0][3][0];
        Y = (int) bbTransformedPoints[0][3][1];
        bbPolygons[3].addPoint(XO, (inverseHeight - Y));
        XO = (int) bbTransformedPoints[0][2][0];
        Y = (int) bbTransformedPoints[0][2][1];
        bbPolygons[3].addPoint(XO, (inverseHeight - Y));
        XO = (int) bbTransformedPoints[1][2][0];
        Y = (int) bbTransformedPoints[1][2][1];
        bbPolygons[3].addPoint(XO, (inverseHeight - Y));
        XO = (int) bbTransformedPoints[1][3][0];
        Y = (int) bbTransformedPoints[1][3][1];
        bbPolygons[3].addPoint(XO, (inverseHeight - Y));
        for(int p = 0; p < 4; p++) {
            bbPolygons[p].centroid.transform(v);
        }
        // The sorted order is kept in bbPolygonsSort, bbPolygons keeps the original order
        for(int p = 0; p < 4; p++) {
            bbPolygonsSort[p] = bbPolygons[p];
            // Only bbPolygonsSort is sorted. bbPolygons keeps the fixed indices that createTicks
            // relies on.
            bbPolygonsSort[p].prime2cache = bbPolygonsSort[p].centroid.prime[2];
        }
        Arrays.sort(bbPolygonsSort, this);
    }

    // The transformTicks method transforms all the Surface ticks,
    // given a view and the size of the display.
    //
    protected void transformTicks(View view, java.awt.Dimension dimension) {
        Enumeration e = xTickLow.elements();
        while(e.hasMoreElements()) {
            ((SurfaceTick) e.nextElement()).transform(view, dimension);
        }
        e = xTickHigh.elements();
        while(e.hasMoreElements()) {
            ((SurfaceTick) e.nextElement()).transform(view, dimension);
        }
        e = yTickLow.elements();
        while(e.hasMoreElements()) {
            ((SurfaceTick) e.nextElement()).transform(view, dimension);
        }
        e = yTickHigh.elements();
        while(e.hasMoreElements()) {
            ((SurfaceTick) e.nextElement()).transform(view, dimension);
        }
        e = yTickMid1.elements();
        while(e.hasMoreElements()) {
            ((SurfaceTick) e.nextElement()).transform(view, dimension);
        }
        e = yTickMid2.elements();
        while(e.hasMoreElements()) {
            ((SurfaceTick) e.nextElement()).transform(view, dimension);
        }
        e = zTickLow.elements();
        while(e.hasMoreElements()) {
            ((SurfaceTick) e.nextElement()).transform(view, dimension);
        }
        e = zTickHigh.elements();
        while(e.hasMoreElements()) {
            ((SurfaceTick) e.nextElement()).transform(view, dimension);
        }
    }

    //
    // This method does a centroid comparison on two SurfacePolygon objects
    //
    public int compare(SurfacePolygon first, SurfacePolygon second) {
        // Ordering is ascending by cached depth. A NaN depth compares as greater than everything,
        // breaking the consistency that Arrays.sort expects.
        int value = 0;
        if(first.prime2cache < second.prime2cache) {
            value = -1;
        } else if(first.prime2cache == second.prime2cache) {
            value = 0;
        } else {
            value = 1;
        }
        return (value);
    }

    //
    // This method sets the zoom.
    //
    protected void setZoom(float zoom) {
        this.zoom = zoom;
        sendSurfaceView();
        createTicks();
    }

    //
    // This method sets the surface drawing type.
    //
    protected void setDrawing(int drawing) {
        this.drawingType = drawing;
        sendSurfaceView();
    }

    //
    //  This method sets the surface's point of view (its projector)
    //
    protected void setProjector(Projector p) {
        this.projector = p;
    }

    //
    // This method sets the surface drawing type, the zoom, the rotation angle, and the elevation angle.
    //
    protected void setView(int drawing, float zoom, float rotationAngle, float elevationAngle) {
        // Creates the default 327 and 10 degree projector that matches the field defaults.
        if(projector == null) {
            projector = new Projector(327F, 10F);
        }
        if(!createdGraphics) {
            createGraphics();
        }
        this.drawingType = drawing;
        this.zoom = zoom;
        projector.setRotationAngle(rotationAngle);
        projector.setElevationAngle(elevationAngle);
        viewChange(projector);
    }

    // This method sends the view information to the graph frame.
    protected void sendSurfaceView() {
        if((graphFrame == null) || (projector == null)) {
            return;
        }
        graphFrame.sendSurfaceView(drawingType, zoom, projector.getRotationAngle(), projector.getElevationAngle());
    }

    // This method draws a surface using the Graphics and Graphics2D objects:
    // the axes, the bounding box, the polygons and/or their outlines, and the title.
    protected void draw(Graphics g, Graphics2D g2) {
        // Once memory ran out, drawing stops for good, because only this class clears
        // createdGraphics, and not noMemory.
        if(noMemory) {
            return;
        }
        long benchmark = 0;
        java.awt.Dimension d = getGraphPanel().getSize();
        benchmark = System.currentTimeMillis();
        long createGraphicsStart = System.currentTimeMillis();
        if(!createdGraphics) {
            if(projector == null) {
                projector = new Projector(327F, 10F);
            }
            if(!createGraphics()) {
                return;
            }
        }
        long createGraphicsEnd = System.currentTimeMillis();
        if(profile) {
            System.out.println("createGraphics:" + (createGraphicsEnd - createGraphicsStart));
        }
        // Project the surface, ticks, labels and bounding box for the current view.
        long viewChangeStart = System.currentTimeMillis();
        viewChange(projector);
        long viewChangeEnd = System.currentTimeMillis();
        if(profile) {
            System.out.println("viewChange+bbViewChange: " + (viewChangeEnd - viewChangeStart));
        }
        int inverseHeight = (int) (plotArea.getHeight());
        g2.setColor(black);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // Draw the axes, ticks and labels before the polygons.
        long drawAxesStart = System.currentTimeMillis();
        drawAxes(g, g2, d, inverseHeight);
        long drawAxesEnd = System.currentTimeMillis();
        if(profile) {
            System.out.println("drawAxes: " + (drawAxesEnd - drawAxesStart));
        }
        g2.setColor(black);
        long drawBBStart = System.currentTimeMillis();
        // Draw the polygons which create the illusion of a bounding box, if appropriate.
        if(surroundingPolygonsState == true) {
            // The sides sorted first in ascending z are drawn as the visible frame.
            g2.draw(bbPolygonsSort[0]);
            g2.draw(bbPolygonsSort[1]);
        }
        long drawBBEnd = System.currentTimeMillis();
        if(profile) {
            System.out.println("draw bbPolygonsSort: " + (drawBBEnd - drawBBStart));
        }
        // Now we want to antiAlias only lines, not surface
        if(drawingType == POLYGONS) {
            // If we are supposed to draw polygons, we do not antialias them
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        }
        long drawSubStart = System.currentTimeMillis();
        if((drawingType == POLYGONS) || (drawingType == LINES_AND_POLYGONS) || (drawingType == FUNCTIONS_AND_POLYGONS)) {
            int limitedComplexity = 0;
            if(sub_polygonsSort != null) {
                // A limit of -1 means no limit. Otherwise only the first limit polygons are drawn,
                // which incLimit raises one at a time.
                for(int p = 0; (p < sub_polygonsSort.length) && ( (limit == -1) || (p < limit) ); p++) {
                    if(forceCull || sub_polygonsSort[p].cull.prime[2] > 0) {
                        g2.setColor(sub_polygonsSort[p].color);
                        // Polygons are filled only when the full set is shown and wireframe is
                        // off. A thinned subset is drawn as outlines.
                        if((forceWire == false) && (sub_polygonsSort.length == polygonsSort.length)) {
                            g2.fill(sub_polygonsSort[p]);
                        } else {
                            g2.draw(sub_polygonsSort[p]);
                        }
                    }
                    if(drawingType == FUNCTIONS_AND_POLYGONS) {
                        g2.setColor(black);
                        // The line from the first to the second vertex traces the dataset line the
                        // quad starts from.
                        g2.drawLine(sub_polygonsSort[p].xpoints[0], sub_polygonsSort[p].ypoints[0], sub_polygonsSort[p].xpoints[1], sub_polygonsSort[p].ypoints[1]);
                    }
                }
            }
        }
        long drawSubEnd = System.currentTimeMillis();
        if(profile) {
            System.out.println("draw sub_polygonsSort [POLYGONS]: " + (drawSubEnd - drawSubStart));
        }
        long drawLinesStart = System.currentTimeMillis();
        if((drawingType == LINES) || (drawingType == LINES_AND_POLYGONS)) {
            g2.setColor(black);
            if(sub_polygonsSort != null) {
                for(int p = 0; p < sub_polygonsSort.length; p++) {
                    if(forceCull || sub_polygonsSort[p].cull.prime[2] > 0) {
                        g2.draw(sub_polygonsSort[p]);
                        // Each polygon's centroid is marked with a 3-pixel box, also flipped in y.
                        g2.draw(new Rectangle((int) sub_polygonsSort[p].centroid.prime[0], (inverseHeight - 1) - (int) sub_polygonsSort[p].centroid.prime[1], 3, 3));
                    }
                }
            }
        }
        long drawLinesEnd = System.currentTimeMillis();
        if(profile) {
            System.out.println("draw sub_polygonsSort [LINES]: " + (drawLinesEnd - drawLinesStart));
        }
        titleLabel.drawCentered(g, g2, d);
        long benchmarkend = System.currentTimeMillis();
        if(profile) {
            System.out.println("Overall: " + (benchmarkend - benchmark));
            System.out.println();
        }
    }

    protected void drawAxes(Graphics g, Graphics2D g2, java.awt.Dimension d, int inverseHeight) {
        int func_id = 0;
        // the sum of the ids of the two sides sorted first decides which ticks and labels are drawn
        func_id = bbPolygonsSort[0].id + bbPolygonsSort[1].id;
        if((func_id == 1) || (func_id == 6)) {
            Enumeration<SurfaceTick> e = yTickLow.elements();
            while(e.hasMoreElements()) {
                (e.nextElement()).draw(g, g2, d, inverseHeight);
            }
            e = yTickHigh.elements();
            while(e.hasMoreElements()) {
                (e.nextElement()).draw(g, g2, d, inverseHeight);
            }
            yLowLabel.draw(g, g2, d);
            yHighLabel.draw(g, g2, d);
        } else {
            Enumeration<SurfaceTick> e = yTickMid1.elements();
            while(e.hasMoreElements()) {
                (e.nextElement()).draw(g, g2, d, inverseHeight);
            }
            e = yTickMid2.elements();
            while(e.hasMoreElements()) {
                (e.nextElement()).draw(g, g2, d, inverseHeight);
            }
            yMid1Label.draw(g, g2, d);
            yMid2Label.draw(g, g2, d);
        }
        if((func_id == 1) || (func_id == 4)) {
            Enumeration<SurfaceTick> e = xTickHigh.elements();
            while(e.hasMoreElements()) {
                (e.nextElement()).draw(g, g2, d, inverseHeight);
            }
            if(func_id == 4) {
                xLowLabel.drawCenteredRightJustify(g, g2, d);
            } else {
                xLowLabel.draw(g, g2, d);
            }
        } else {
            Enumeration<SurfaceTick> e = xTickLow.elements();
            while(e.hasMoreElements()) {
                (e.nextElement()).draw(g, g2, d, inverseHeight);
            }
            if(func_id == 3) {
                xHighLabel.drawCenteredRightJustify(g, g2, d);
            } else {
                xHighLabel.draw(g, g2, d);
            }
        }
        // draw the index scale on the low or the high side
        if((func_id == 6) || (func_id == 4)) {
            Enumeration<SurfaceTick> e = zTickLow.elements();
            while(e.hasMoreElements()) {
                (e.nextElement()).draw(g, g2, d, inverseHeight);
            }
            if(func_id == 4) {
                indexLowLabel.draw(g, g2, d);
            } else {
                indexLowLabel.drawCenteredRightJustify(g, g2, d);
            }
        } else {
            Enumeration<SurfaceTick> e = zTickHigh.elements();
            while(e.hasMoreElements()) {
                (e.nextElement()).draw(g, g2, d, inverseHeight);
            }
            if(func_id == 3) {
                indexHighLabel.draw(g, g2, d);
            } else {
                indexHighLabel.drawCenteredRightJustify(g, g2, d);
            }
        }
    }

    //
    // Update the polygon subset based on skip factor
    //
    private void updateSubPolygons(double actualDataSkip) {
        // A NaN check with == never matches. A skip of 0 or polygons not yet built leaves the
        // subset unchanged.
        if(actualDataSkip == Double.NaN || actualDataSkip == 0 || polygons == null) {
            return;
        }
        if(actualDataSkip == 1) {
            sub_polygons = polygons;
            sub_polygonsSort = polygonsSort;
            skipInc = 1.0;
        } else {
            // The subset size rounds up and its stride is full/sub. For example, 891 polygons at
            // 0.1 gives 90 polygons with a stride of 9.9, so subset item 5 is polygon 49.
            int subLength = (int) Math.ceil(polygons.length * actualDataSkip);
            skipInc = (double) polygons.length / (double) subLength;
            sub_polygons = new SurfacePolygon[subLength];
            // The sort array is filled only in viewChange, so viewChange must run before draw uses
            // a new subset.
            sub_polygonsSort = new SurfacePolygon[subLength];
            for(int p = 0; p < subLength; p++) {
                int index = subIndexToIndex(p, skipInc);
                sub_polygons[p] = polygons[index];
            }
        }
    }

    //
    // Return the index into the full set of polygons that corresponds
    // to the 'subIndex' into the subset of polygons.
    //
    private int subIndexToIndex(int subIndex, double skipInc) {
        return((int) Math.floor(subIndex * skipInc));
    }

    //
    // Set skipping mode. Note that the actual reduction in the number of
    // polygons is variable and depends on the unskipped count
    //
    public void setSkipping(boolean skippingB) {
        if(noMemory) {
            return;
        }
        if(skippingB) {
            updateSubPolygons(dataSkip);
        } else {
            // Restoring the full set re-projects at once. The thinned set waits for the next
            // viewChange.
            updateSubPolygons(1.0);
            viewChange(projector);
        }
    }

    public double getDataSkip() {
        return(dataSkip);
    }

    //
    // Method to set data skip value
    //
    public void setDataSkip(double dataSkip) {
        this.dataSkip = dataSkip;
    }

    public void wireframe() {
        forceWire = !forceWire;
    }

    public void forceCull() {
        forceCull = !forceCull;
    }

    public void limitOff() {
        limit = -1;
    }

    public void resetLimit() {
        limit = 0;
    }

    public void incLimit() {
        limit++;
    }

    public boolean inLimitedMemoryMode() {
        // Any value above 1 means createPolygons thinned the grid to fit memory.
        return(implicitSkip > 1);
    }

    public boolean hasNoMemory() {
        return(noMemory);
    }

    public void setSurroundingPolygons() {
        surroundingPolygonsState = !surroundingPolygonsState;
    }

    public void setSideSkirt() {
        sideSkirtState = !sideSkirtState;
        // Toggling the skirt rebuilds fxi through init, which runs the memory check and may throw.
        init(name, orig_fxi, false);
    }

    public void setMinMaxClip(double xAxisMIN, double xAxisMAX, double yAxisMIN, double yAxisMAX, double zAxisMIN, double zAxisMAX) {
        this.xAxisMIN = xAxisMIN;
        this.xAxisMAX = xAxisMAX;
        this.yAxisMIN = yAxisMIN;
        this.yAxisMAX = yAxisMAX;
        this.zAxisMIN = zAxisMIN;
        this.zAxisMAX = zAxisMAX;
    }

    private boolean clipAxis() {
        // The editor's limit fields are updated to show the clip box currently applied.
        GraphEditor.xAxisMin.setText("" + xAxisMIN);
        GraphEditor.xAxisMax.setText("" + xAxisMAX);
        GraphEditor.yAxisMin.setText("" + yAxisMIN);
        GraphEditor.yAxisMax.setText("" + yAxisMAX);
        GraphEditor.zAxisMin.setText("" + zAxisMIN);
        GraphEditor.zAxisMax.setText("" + zAxisMAX);
        int nParallel = 0;
        // A dataset is kept only if its index is within the z limits and at least one point falls
        // within the x and y box. Both passes below must use the same test so that row i lines up.
        for(int tempIndex = 0; tempIndex < fxi.stepV.size(); tempIndex++) {
            Data1DIndex d1d1 = fxi.stepV.elementAt(tempIndex).firstElement();
            if(d1d1.index <= zAxisMAX && d1d1.index >= zAxisMIN) {
                if(checkXYRange(d1d1)) {
                    nParallel++;
                }
            }
        }
        if(nParallel < 2) {
            System.err.println("Surface after clipping must contain at least 2 datasets.");
            return (false);
        }
        nPoints = (fxi.stepV.firstElement()).firstElement().nPoints;
        // Every row gets dataset 0's point count. Clipped rows are interpolated back up to that
        // count in createXYZPoints.
        points = new double[nParallel][nPoints][4];
        transformedPoints = new double[nParallel][nPoints][4];
        // The check runs after allocation, so it only catches a heap that is already low.
        if(Runtime.getRuntime().freeMemory() < MIN_MEMORY) {
            throw new ElVisMemoryException("Out of memory");
        }
        double dDifftxy[] = new double[3];
        dDifftxy[0] = fxi.xAxis.getDmax() - fxi.xAxis.getDmin();
        dDifftxy[1] = fxi.yAxis.getDmax() - fxi.yAxis.getDmin();
        dDifftxy[2] = fxi.zAxis.getDmax() - fxi.zAxis.getDmin();
        int i = 0;
        for(int tempIndex = 0; tempIndex < fxi.stepV.size(); tempIndex++) {
            Data1DIndex d1d = fxi.stepV.elementAt(tempIndex).firstElement();
            if(d1d.index <= zAxisMAX && d1d.index >= zAxisMIN) {
                if(checkXYRange(d1d)) {
                    createXYZPoints(d1d, i);
                    i++;
                }
            }
        }
        // scale the points into the range -0.5 to 0.5; scale style 3 is linear, anything else is log
        i = 0;
        for(int tempIndex = 0; tempIndex < fxi.stepV.size(); tempIndex++) {
            Data1DIndex d1d = fxi.stepV.elementAt(tempIndex).firstElement();
            if(d1d.index <= zAxisMAX && d1d.index >= zAxisMIN) {
                if(checkXYRange(d1d)) {
                    for(int q = 0; q < d1d.nPoints; q++) {
                        if(fxi.xAxis.getScaleStyle() == LINEAR) {
                            points[i][q][0] = ((points[i][q][0] - fxi.xAxis.getDmin()) / dDifftxy[0]) - 0.5;
                        } else {
                            // Log axes take log10 of the raw value. Zero or negative values give
                            // -Infinity or NaN coordinates.
                            points[i][q][0] = ((Math.log(points[i][q][0]) / Math.log(10) - fxi.xAxis.getDmin()) / dDifftxy[0]) - 0.5;
                        }
                        if(fxi.yAxis.getScaleStyle() == LINEAR) {
                            points[i][q][1] = ((points[i][q][1] - fxi.yAxis.getDmin()) / dDifftxy[1]) - 0.5;
                        } else {
                            points[i][q][1] = ((Math.log(points[i][q][1]) / Math.log(10) - fxi.yAxis.getDmin()) / dDifftxy[1]) - 0.5;
                        }
                        if(fxi.zAxis.getScaleStyle() == LINEAR) {
                            // z is negated so that a higher index comes toward the front face at
                            // +0.5.
                            points[i][q][2] = (((points[i][q][2] - fxi.zAxis.getDmin()) / dDifftxy[2]) - 0.5) * -1.0;
                        } else {
                            points[i][q][2] = (((Math.log(points[i][q][2]) / Math.log(10) - fxi.zAxis.getDmin()) / dDifftxy[2]) - 0.5) * -1.0;
                        }
                        points[i][q][3] = 1.0;
                    }
                    i++;
                }
            }
        }
        return true;
    }

    private boolean checkXYRange(Data1DIndex d1d) {
        for(int q = 0; q < d1d.x.length; q++) {
            if(d1d.x[q] <= xAxisMAX && d1d.x[q] >= xAxisMIN) {
                if(d1d.fx[q] <= yAxisMAX && d1d.fx[q] >= yAxisMIN) {
                    return true;
                }
            }
        }
        return false;
    }

    private void createXYZPoints(Data1DIndex d1d, int i) {
        int startPoint = 0;
        // Find how many points in the range
        for(int q = 0; q < d1d.nPoints; q++) {
            if(d1d.x[q] <= xAxisMAX && d1d.x[q] >= xAxisMIN) {
                if(d1d.fx[q] <= yAxisMAX && d1d.fx[q] >= yAxisMIN) {
                    startPoint++;
                }
            }
        }
        float xs[] = new float[startPoint];
        float ys[] = new float[startPoint];
        startPoint = 0;
        for(int q = 0; q < d1d.nPoints; q++) {
            if(d1d.x[q] <= xAxisMAX && d1d.x[q] >= xAxisMIN) {
                if(d1d.fx[q] <= yAxisMAX && d1d.fx[q] >= yAxisMIN) {
                    xs[startPoint] = d1d.x[q];
                    ys[startPoint] = d1d.fx[q];
                    startPoint++;
                }
            }
        }
        float interpolated[][] = interpolate(xs, ys, d1d.nPoints);
        for(int q = 0; q < d1d.nPoints; q++) {
            points[i][q][0] = interpolated[q][0];
            points[i][q][1] = interpolated[q][1];
            // The index is stored raw here and scaled by clipAxis afterwards.
            points[i][q][2] = d1d.index;
            points[i][q][3] = 1.0;
        }
    }

    private float[][] interpolate(float[] xs, float[] ys, int requiredPoints) {
        float[][] data;
        data = new float[xs.length][2];
        for(int q = 0; q < xs.length; q++) {
            data[q][0] = xs[q];
            data[q][1] = ys[q];
        }
        // Points are sorted by x, then y, so that inserted midpoints fall between neighbours.
        Arrays.sort(data, new XComparator());
        // Each pass at most doubles the count minus one. For example, going from 3 to 7 points
        // takes 3 → 5 → 7. A list that already has the required length is returned unchanged.
        // A single point is doubled first so that it can grow.
        if(data.length == 1 && requiredPoints > 1) {
            data = new float[][] {data[0], data[0].clone()};
        }
        if(requiredPoints != data.length) {
            data = addMorePoints(data, requiredPoints);
            while(data.length < requiredPoints) {
                data = addMorePoints(data, requiredPoints);
            }
        }
        return data;
    }

    private float[][] addMorePoints(float init[][], int requiredPoints) {
        float newData[][];
        int newCounter;
        // The new array is capped at the required size, so the last pass stops partway through.
        if(requiredPoints < 2 * init.length - 1) {
            newData = new float[requiredPoints][2];
        } else {
            newData = new float[2 * init.length - 1][2];
        }
        for(newCounter = 0; newCounter < init.length; newCounter++) {
            newData[newCounter][0] = init[newCounter][0];
            newData[newCounter][1] = init[newCounter][1];
        }
        // Midpoints are written after the originals, and the sort then interleaves them.
        // oldCounter can reach init.length - 1 only before newData fills up.
        for(int oldCounter = 0; oldCounter < requiredPoints - 1; oldCounter++, newCounter++) {
            if(newCounter >= newData.length) {
                break;
            }
            newData[newCounter][0] = (init[oldCounter][0] + init[oldCounter + 1][0]) / 2;
            newData[newCounter][1] = (init[oldCounter][1] + init[oldCounter + 1][1]) / 2;
        }
        Arrays.sort(newData, new XComparator());
        return newData;
    }

}
