package sv.graph;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Enumeration;
import java.util.Vector;

import javax.imageio.ImageIO;

/**
   GTC 2D grid.
 */

public class GTCgrid extends Fx {
   /** phi data to be assigned a color */
   public        float[]   phi               = null;
   /** minimum phi in file */
   public        float     phiMin;
   /** maximum phi in file */
   public        float     phiMax;
   /** name associated with phi data, ex. charge density, etc. */
   public        String    paramName;

   /** if true, draw mesh */
   public        boolean   drawMesh          = true;
   /** if true, fill cells */
   public        boolean   fillMesh          = false;

   int       mbin_u;
   int       mbin_psi;
   int       mpsi;
   int       mtheta;
   
   private static final long serialVersionUID = -6061798404161590056L;
  
   int[] node;
   float[][] xy;                 // r,z grid points 
   private boolean    minmax = false;
   private Color[] color = null;
   private int nTriangle;

   // set true to create a thumnail image file in /tmp
   private boolean drawImage = false;

   // Vectors used to construct a color table and the Color table itself.
   private Vector colorV = new Vector();
   private Vector legendV = new Vector();
   // Relative heights of colors in colorV.
   private float[] relativeHeight;


   public GTCgrid(String name)
   {
      super(name);
      Color EColor = new Color(0f,0f,0f);
      Color DColor = new Color(1f,0f,1f);
      Color CColor = new Color(.0f,0f,1f);
      Color BColor = new Color(0f,1f,1f);
      Color ZColor = new Color(0.6f,0.6f,0.6f);          // middle grey
      Color FColor = new Color(.0f,.6f,.0f);
      Color GColor = new Color(1f,1f,.0f);
      Color HColor = new Color(1f,0f,0f);
      Color SColor = new Color(0.9f,0.9f,0.9f);          // light top
      // The insertion order is the color map order. The first entry is used at the phiMin end and
      // the last at the phiMax end.
      colorV.add(SColor);
      colorV.add(HColor);
      colorV.add(GColor);
      colorV.add(BColor);
      colorV.add(ZColor);
      colorV.add(FColor);
      colorV.add(CColor);
      colorV.add(DColor);
      colorV.add(EColor);
      // There is one height per gap between adjacent colors, giving 8 entries of 1/9 each. These
      // are passed to the legend together with colorV.
      relativeHeight = new float[colorV.size()-1];
      for(int i=0; i<colorV.size()-1; i++) relativeHeight[i] = 1/(float)(colorV.size());
   }


   public int readFile(String input_file)
   {
     String data;
     int count = 0;
     try
     { BufferedReader dis = new BufferedReader (new FileReader (input_file));
        
       // The header is positional. Lines 3 to 6 hold mbin_u, mbin_psi, mpsi and mtheta. Lines 1, 2
       // and 7 are ignored, and reading stops once line 8 has been read.
       while ((data = dis.readLine()) != null) 
       {
         data=data.trim();
         if (++count == 1) ;
         else if (count == 2) ;
         // read mbin_u
         else if (count == 3) {
           Integer dum = new Integer( data );
           mbin_u = dum.intValue();
         }
         else if (count == 4) {
           Integer dum = new Integer( data );
           mbin_psi = dum.intValue();
         }
         // read mpsi
         else if (count == 5) {
           Integer dum = new Integer( data );
           mpsi = dum.intValue();
         }
         // read mtheta
         else if (count == 6) {
           Integer dum = new Integer( data );
           mtheta = dum.intValue();
         }
         else if (count == 7) ;
         else if (count == 8) break;
       }
       // skip the lines preceding the grid data
       int row_data = 6 * mbin_psi + 3;
       int n_data = 3 + row_data * mbin_u;
       n_data += 3 * 3 * mpsi;
       for (int i = 0; i < n_data; i++) {
          data = dis.readLine();
       }
       count += n_data;
       
       // Each of the three blocks holds mpsi*(mtheta+1) values, one per line. There is one extra
       // theta row so the cell loops can read row i+1 for the last i.
       n_data = mpsi * (mtheta+1);
       
       // read x,y,phi
       xy = new float [n_data][2];  
       phi = new float [n_data];
       int idx = 0;
       // The x values, the y values and the phi values come as three consecutive blocks, each in
       // node order. Node (r, theta) is stored at index theta*mpsi + r.
       for (int i = 0; i < n_data; i++) {
          data = dis.readLine();
          count++;
          Float dum = new Float( data );
          xy[idx][0] = dum.floatValue();
          idx++;
       }
       
       idx = 0;
       for (int i = 0; i < n_data; i++) {
          data = dis.readLine();
          count++;
          Float dum = new Float( data );
          xy[idx][1] = dum.floatValue();
          idx++;
       }
       
       idx = 0;
       for (int i = 0; i < n_data; i++) {
          data = dis.readLine();
          count++;
          Float dum = new Float( data );
          phi[idx] = dum.floatValue();
          idx++;
       }
       dis.close();          
       // A return value of 1 means all three blocks were read.
       return 1;
     }
     catch (Exception ex) { System.out.println(count+" "+ex);}
     return 0;
   } 
 // ----------------------------------------------------------------------

    /**
       Calculate phiMin and phiMax.
       If needAdjusting is true, adjust phi range for symmetry about zero.
    */
    public void calculatePhiMinMax(boolean needAdjusting) {
        // The element at index 0 seeds both extremes, so phi must be non-empty.
        phiMin = phi[0];
        phiMax = phi[0];
        for (int i = 1; i < phi.length; i++) {
            if(phi[i]< phiMin) phiMin = phi[i];
            if(phi[i]> phiMax) phiMax = phi[i];
        }
	System.out.println(" calculatePhiMinMax "+phiMin+" "+phiMax+"  "+phi.length);
        // Adjusting happens after both extremes are known, because it compares their magnitudes.
        if(needAdjusting) adjustPhi();
    }


    /**
       Set phiMin and phiMax.
    */
    public void setPhiMinMax(float min, float max) {
        phiMin = min;
        phiMax = max;
        System.out.println("   setPhiMinMax "+phiMin+" "+phiMax);
    }


    /**
       Adjust phiMin and phiMax to be symmetric about zero.
       Called after calculatePhiMinMax(). 
     */
    private void adjustPhi() {
        // The larger magnitude wins. For example, phiMin=-2 and phiMax=5 become -5 and 5, so zero
        // sits at the middle of the color map.
        if(Math.abs(phiMax) > Math.abs(phiMin)) {
            phiMin = -Math.abs(phiMax);
        } else {
            phiMax = Math.abs(phiMin);
        }
	System.out.println("   adjusted phiMinMax "+phiMin+" "+phiMax);
    }

    /**
       Map phi[] values to the range (0,1).
       Generate a color for each value that is used to color each grid cell.
     */
    public void setColors() {  
        float[] rgb = new float[3];
        // Find range of input values to map to range (0,1).
        float range = Math.abs(phiMax - phiMin);
          	System.out.println("   setColors phiMin Max "+phiMin+" "+phiMax);
      	  System.out.println(" range "+range);
        float iColor;
        color = new Color[ phi.length ];

        for(int i = 0; i<phi.length; i++) {
            // This maps phiMin to 0 and phiMax to 1. It is the input range that mapColor expects.
            iColor = (phi[i] - phiMin)/range;
            rgb = mapColor(iColor);
            color[i] = new Color(rgb[0], rgb[1], rgb[2]);
        }

	// Legend labels: maximum, zero and minimum.
	Float temp = new Float(phiMax);
	legendV.add(temp.toString());
	legendV.add(new String("0.0"));
	temp = new Float(phiMin);
	legendV.add(temp.toString());
    } 

    /**
       Map input value to a color.
       "colorV", an instance variable, is used to store the color map.
       Check how many colors are in colorV to find the spacing
       of color boundaries: gap = 1 / (number of colors -1)
       The color boundaries are at:
       color0 = 0, color1 = gap, color2 = 2*gap, ... colori = i*gap.

       Note: colorV contains one more color than there are left color boundaries.
       Each value between two color boundaries is interpolated between the two
       colors
     */
    private float[] mapColor(float number) {
        float[] rgb = new float[3];
        // With the 9 colors from the constructor, gap = 1/8. Index 0 matches mapped value 0, which
        // is phiMin, and index 8 matches mapped value 1, which is phiMax.
        float gap = 1 / (float) (colorV.size() - 1);
        // Index to the greatest color boundary before or equal to "number".
        int colorIndex = Math.min(colorV.size() - 2, (int) (number / gap));
        // chunk ranges from 0 to 1, the fraction between two adjacent color boundaries.
        float chunk = (number - (colorIndex) * gap)/gap;
        rgb = interpolate(chunk,(Color)colorV.elementAt(colorIndex),(Color)colorV.elementAt(colorIndex+1));
        // Ensure rgb numbers are no larger than 1.
        rgb[0] = Math.min(rgb[0], 1.0f);
        rgb[1] = Math.min(rgb[1], 1.0f);
        rgb[2] = Math.min(rgb[2], 1.0f);
        return rgb; };

    /**
       Obtain float values that describe the color components of a
       linear interpolation between two colors.
       Inputs: fraction between two colors: (x - x1)/(x2 -x1), (x1 - x2)/(y1 -y2), ... etc.
       Output: an rgb values that interpolates between two colors.
     */
    private float[] interpolate(float fraction, Color color1, Color color2) {
        float [] rgb1 = new float[3];
        float [] rgb2 = new float[3];
        // Obtain rgb colors values for each end of the range.
        rgb1 = color1.getRGBColorComponents(rgb1);
        rgb2 = color2.getRGBColorComponents(rgb2);

        float [] buff = new float[3];
        for(int i = 0; i < 3; i++) {
            // Find the length of the range in direction i.
            float dist = rgb2[i] - rgb1[i];
            // A fraction of 0 gives color1 and a fraction of 1 gives color2. Values in between are
            // linear per component.
            buff[i] = rgb1[i] + fraction * dist; }

        return buff;};


// ----------------------------------------------------------------------
   private void gridMinMax()
    { int i;

      // Seeding from node 0 lets the else-if below be used. A value cannot be both a new minimum
      // and a new maximum after the first one.
      globalXMin = globalXMax = xy[0][0];
      globalFXMin = globalFXMax = xy[0][1];
      for (i = 0; i < xy.length; i++)
      {
         if      (xy[i][0] < globalXMin) globalXMin = xy[i][0];
         else if (xy[i][0] > globalXMax) globalXMax = xy[i][0];
         if      (xy[i][1] < globalFXMin) globalFXMin = xy[i][1];
         else if (xy[i][1] > globalFXMax) globalFXMax = xy[i][1];
      }
      
      xAxis.computeNumberStyle(globalXMin, globalXMax);
      yAxis.computeNumberStyle(globalFXMin, globalFXMax);
      // The axis range depends on the pixel size of the plot area. If no plot area exists yet, 512
      // x 384 is assumed.
      if      (plotArea != null) axesMinMax((float) plotArea.getWidth(),(float) plotArea.getHeight());
      else                       axesMinMax(512.0f, 384.0f);
      
      // The extents are computed once and then cached. They are not recomputed if xy changes
      // later.
      minmax = true;
   }


 // ----------------------------------------------------------------------
    /**
       Draw graph into a jpg file.
     */
    public void drawFile(String fileName, int image_width, int image_height) {
        BufferedImage image = new BufferedImage(image_width, image_height, BufferedImage.TYPE_INT_RGB);
        Graphics graphics = image.getGraphics();
        Graphics2D g2d = image.createGraphics();
        g2d.setBackground(new Color(255,255,255));
        g2d.clearRect(0, 0, image_width, image_height);
        // size has the dimensions of the graphpanel, 512 x 384.
        // Always the same size, regardless of the image dimensions.
        Dimension size = new Dimension(512,384);
        if (!minmax) gridMinMax();
        GraphPanel panel = new GraphPanel(image_width, image_height);
        panel.setSize(size);
        panel.setGraph(this);
        
        // Have to setPlotArea() because it is only set in draw().
        setPlotArea();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        xAxis.draw(graphics, g2d, size, (Rectangle2D.Float) plotArea, zoomXMin, zoomXMax);
        yAxis.draw(graphics, g2d, size, (Rectangle2D.Float) plotArea, zoomFXMin, zoomFXMax);
        drawPlotArea(g2d);
        titleLabel.drawCentered(graphics, g2d, size);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        // Save original transformation
        AffineTransform saveTransform = g2d.getTransform();
        // Define a new transformation origin.
        g2d.translate(plotArea.getBounds2D().getX() + plotArea.getBounds2D().getWidth()/2.0,
                      plotArea.getBounds2D().getY() +
                      plotArea.getBounds2D().getHeight() -
                      plotArea.getBounds2D().getHeight()/2.0);
        // Map the positive direction of the y axis downward to upward.
        g2d.scale(1,-1);
        
        float width     = (float) plotArea.getWidth();
        float height    = (float) plotArea.getHeight();
        // Pixels per data unit, chosen so the full grid extent fills the plot area. A grid with
        // zero width or height would divide by zero here.
        float dX        = (globalXMax - globalXMin);
        float dY        = (globalFXMax - globalFXMin);
        float w_half = width/2.0f;
        float h_half = height/2.0f;
        // Scale units => pixels (s means scaled)
        float sx = width/dX;
        float sy = height/dY;

        // Create drawing triangles.
        GeneralPath path = new GeneralPath();
        float x, y, sx1, sy1, x1, y1, sx2, sy2, x2, y2, sx3, sy3, x3, y3, sx4, sy4;
        // Each theta row i pairs with row i+1. The r loop stops at mpsi-2 because every cell also
        // reads node r+1.
        for (int i = 0; i < mtheta; i++) { // theta loop
           int p = i * mpsi;
           int q = (i+1) * mpsi;
           for (int j = 0; j < mpsi-1; j++) { // r loop
              int pp = p+1; 
              int qq = q+1; 
              // node(r,theta)
              x = xy[p][0];
              y = xy[p][1];
              // This maps globalXMin to -w_half and globalXMax to +w_half. For example, with width
              // 400 and x range 0..2, x=1 goes to 0.
              sx1 = sx * (x - globalXMin) - w_half;
              sy1 = sy * (y - globalFXMin) - h_half;
              // node(r+1,theta)
              x1 = xy[pp][0];
              y1 = xy[pp][1];
              sx2 = sx * (x1 - globalXMin) - w_half;
              sy2 = sy * (y1 - globalFXMin) - h_half;
              // node(r,theta+1)
              x2 = xy[q][0];
              y2 = xy[q][1];
              sx3 = sx * (x2 - globalXMin) - w_half;
              sy3 = sy * (y2 - globalFXMin) - h_half;
              // node(r+1,theta+1)
              x3 = xy[qq][0];
              y3 = xy[qq][1];
              sx4 = sx * (x3 - globalXMin) - w_half;
              sy4 = sy * (y3 - globalFXMin) - h_half;
              // triangle nodes
              path.reset();
              // node(r,theta)
              path.moveTo(sx1,sy1);
              // node(r+1,theta)
              path.lineTo(sx2,sy2);
              // node(r+1,theta+1)
              path.lineTo(sx4,sy4);
              // node(r,theta)
              path.lineTo(sx1,sy1);
              // Each quad is split along the (r,theta)-(r+1,theta+1) diagonal into two triangles.
              // Each triangle is filled with the mean color of its own three nodes.
              g2d.setColor(averageColor(color[p],color[pp],color[qq]));
              g2d.fill(path);
              // triangle nodes
              path.reset();
              // node(r,theta)
              path.moveTo(sx1,sy1);
              // node(r,theta+1)
              path.lineTo(sx3,sy3);
              // node(r+1,theta+1)
              path.lineTo(sx4,sy4);
              // node(r,theta)
              path.lineTo(sx1,sy1);
              g2d.setColor(averageColor(color[p],color[q],color[qq]));
              g2d.fill(path);
              // Moving p and q together advances both rows one node in r.
              p++; q++;
           }
        }

    // Restore original transformation.
    g2d.setTransform(saveTransform);
    // Show legend of data values and their color.
    if(showLegendB) {
      // The legend is drawn after the transform is restored, so it uses panel pixel coordinates
      // rather than the flipped grid frame.
      legend.draw(graphics, g2d, size, colorV, legendV, relativeHeight);
    }

    // Write image to file.
    try {
      ImageIO.write(image, "jpg", new File(fileName));
    }
    catch(Exception e) {
      System.out.println(e);
    }
   }

 // ----------------------------------------------------------------------

   @Override
   protected void draw(Graphics graphics, Graphics2D g2d)
    { int i;

      System.out.println("GTCgrid::draw "+xy.length);
      System.out.println("  "+xy[0][0]+" "+xy[0][1]);

      Dimension size = getGraphPanel().getSize();  
      setPlotArea();
      setLegendArea();
      if (!minmax) gridMinMax();
      
      g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
      xAxis.draw(graphics, g2d, size, (Rectangle2D.Float) plotArea, zoomXMin, zoomXMax);
      yAxis.draw(graphics, g2d, size, (Rectangle2D.Float) plotArea, zoomFXMin, zoomFXMax);
      drawPlotArea(g2d);
      titleLabel.drawCentered(graphics, g2d, size);
      Enumeration En = glabelsV.elements();
      while (En.hasMoreElements()) ((GLabel) En.nextElement()).draw(graphics, g2d, size);
      
      Rectangle saveClip = g2d.getClipBounds();
      // The clip keeps zoomed or panned cells from painting outside the plot area.
      g2d.clipRect((int) plotArea.getX(), (int) plotArea.getY(), (int) plotArea.getWidth(), (int) plotArea.getHeight());
      // mouse in zoom mode: show the zoom rectangle
      if(mouseUse == 5) {
         setZoomArea();
         g2d.setColor(colors[0]);
         g2d.draw(zoomArea);
      }
      AffineTransform saveTransform = g2d.getTransform();
      // scale style 3 is linear, otherwise logarithmic
      float Rx = xAxis.getScaleStyle() == LINEAR ? (zoomXMax -zoomXMin) :
         (float) (Math.log(zoomXMax)/Math.log(10) - Math.log(zoomXMin)/Math.log(10));
      float Ry = yAxis.getScaleStyle() == LINEAR ? (zoomFXMax -zoomFXMin) :
      (float) (Math.log(zoomFXMax)/Math.log(10) - Math.log(zoomFXMin)/Math.log(10));
      // The pan is converted from data units to pixels. The y sign is negated because screen y
      // grows downward.
      int dx = (int) (dataPan[0]*plotArea.getWidth()/Rx);
      int dy = (int) (-dataPan[1]*plotArea.getHeight()/Ry);
      
      g2d.translate(plotArea.getX() + plotArea.getWidth()/2.0, plotArea.getY() + plotArea.getHeight() - plotArea.getHeight()/2.0);
      g2d.translate(-dx, -dy);
      
      // The negative y scale flips the axis so data y points up. Zoom is applied around the plot
      // centre.
      g2d.scale(zoom[0], -zoom[1]);
      // Dividing by zoom keeps the stroke at about one device pixel after scaling. The floor of
      // 0.01 stops the stroke from vanishing at very high zoom.
      float wX = Math.max(0.01f, 1.0f/(float) zoom[0]);
      g2d.setStroke(new BasicStroke(wX));
      
      float width  = (float) plotArea.getWidth();
      float height   = (float) plotArea.getHeight();
      float dX = (globalXMax - globalXMin);
      float dY = (globalFXMax - globalFXMin);
      float w_half = width/2.0f;
      float h_half = height/2.0f;
      float sx = width/dX;
      float sy = height/dY;
      float x, y, sx1, sy1, x1, y1, sx2, sy2, x2, y2, sx3, sy3, x3, y3, sx4, sy4;
      
      GeneralPath path = new GeneralPath();
      BufferedImage image = null;
      Graphics2D g2da = null;
      AffineTransform saveTransform_image = null;
      if (drawImage) {
         image = new BufferedImage(500, 500, BufferedImage.TYPE_INT_RGB );
         g2da = (Graphics2D) image.getGraphics();
         g2da.setBackground(new Color(255,255,255));
         g2da.clearRect(0, 0, 500, 500);
         xAxis.draw(graphics, g2da, size, (Rectangle2D.Float) plotArea, zoomXMin, zoomXMax);
         yAxis.draw(graphics, g2da, size, (Rectangle2D.Float) plotArea, zoomFXMin, zoomFXMax);
         drawPlotArea(g2da);
         titleLabel.drawCentered(graphics, g2da, size);
         saveTransform_image = g2da.getTransform();
         g2da.translate(plotArea.getX() + plotArea.getWidth()/2.0, plotArea.getY() + plotArea.getHeight() - plotArea.getHeight()/2.0);
         g2da.translate(-dx, -dy);
         g2da.scale(zoom[0], -zoom[1]);

      }

      for (i = 0; i < mtheta; i++) { // theta-loop
         int p = i * mpsi;
         int q = (i+1) * mpsi;
         for (int j = 0; j < mpsi-1; j++) { // r-loop
            int pp = p+1; int qq = q+1; 
            // node(r,theta)
            x = xy[p][0];
            y = xy[p][1];
            sx1 = sx * (x - globalXMin) - w_half;
            sy1 = sy * (y - globalFXMin) - h_half;
            // node(r+1,theta)
            x1 = xy[pp][0];
            y1 = xy[pp][1];
            sx2 = sx * (x1 - globalXMin) - w_half;
            sy2 = sy * (y1 - globalFXMin) - h_half;
            // node(r,theta+1)
            x2 = xy[q][0];
            y2 = xy[q][1];
            sx3 = sx * (x2 - globalXMin) - w_half;
            sy3 = sy * (y2 - globalFXMin) - h_half;
            // node(r+1,theta+1)
            x3 = xy[qq][0];
            y3 = xy[qq][1];
            sx4 = sx * (x3 - globalXMin) - w_half;
            sy4 = sy * (y3 - globalFXMin) - h_half;
            // cell nodes  (r,theta) -> (r+1,theta) -> (r+1,theta+1) -> (r,theta+1) -> (r,theta)
            path.reset();
            path.moveTo(sx1,sy1);
            path.lineTo(sx2,sy2);
            path.lineTo(sx4,sy4);
            path.lineTo(sx3,sy3);            
            path.lineTo(sx1,sy1);
            // Here a whole quad is filled with the mean of its four corner colors, unlike the two
            // triangles used in drawFile.
            Color stmp = averageColor(color[p],color[pp],color[q], color[qq] );
            g2d.setColor(stmp );
            g2d.fill(path);
            if (drawImage) {
               g2da.setColor(stmp);
               g2da.fill(path);
            }
            p++; q++;
         }        
      }
      if (drawImage) {  
         g2da.setTransform(saveTransform_image);
         try {
            ImageIO.write(image, "png", new File("/tmp/gtc.png"));
         }
         catch(Exception e) {
            System.out.println(e);
         }
         // The thumbnail is written only once. Later redraws skip it until drawImage is set again.
         drawImage = false;
      }

      whiteboard.draw(g2d, size, (Rectangle2D.Float) plotArea,
                   globalXMin, globalXMax, globalFXMin, globalFXMax);
      // The transform, stroke and clip are restored in turn, so the legend and any later painting
      // are unaffected by the zoomed frame.
      g2d.setTransform(saveTransform);
      g2d.setStroke(new BasicStroke(1.0f));
      g2d.setClip(saveClip);
      
      if (showLegendB) legend.draw(graphics, g2d, size, dataset, null, null);
   }

   /**
      Obtain a color that is the average of three colors.
    */
    private Color averageColor(Color color1, Color color2, Color color3) {
        // Note: RGB components are floats between 0 and 1.
        float[] rgb1 = new float[3];
        float[] rgb2 = new float[3];
        float[] rgb3 = new float[3];
        float[] rgbC = new float[3];
        rgb1 = color1.getRGBColorComponents(rgb1);
        rgb2 = color2.getRGBColorComponents(rgb2);
        rgb3 = color3.getRGBColorComponents(rgb3);

        // Each component is in 0..1, so the mean also stays in 0..1 as the float Color constructor
        // requires.
        for(int i = 0; i<3; i++) {
            rgbC[i] = rgb1[i] + rgb2[i] + rgb3[i];
            rgbC[i] = rgbC[i]/3.0f;}

        return new Color(rgbC[0], rgbC[1], rgbC[2]);

    }

    private Color averageColor(Color color1, Color color2, Color color3,
                               Color color4) {
        // Note: RGB components are floats between 0 and 1.
        float[] rgb1 = new float[3];
        float[] rgb2 = new float[3];
        float[] rgb3 = new float[3];
        float[] rgb4 = new float[3];
        float[] rgbC = new float[3];
        rgb1 = color1.getRGBColorComponents(rgb1);
        rgb2 = color2.getRGBColorComponents(rgb2);
        rgb3 = color3.getRGBColorComponents(rgb3);
        rgb4 = color4.getRGBColorComponents(rgb4);

        // Each of the four inputs has the same weight, and the mean of components in 0..1 stays in
        // 0..1.
        for(int i = 0; i<3; i++) {
            rgbC[i] = rgb1[i] + rgb2[i] + rgb3[i] + rgb4[i];
            rgbC[i] = rgbC[i]/4.0f;}

        return new Color(rgbC[0], rgbC[1], rgbC[2]);

    }

}
