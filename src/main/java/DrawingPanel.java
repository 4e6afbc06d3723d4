import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.border.BevelBorder;

import ucar.ma2.Array;
import ucar.ma2.Index;
import ucar.nc2.NetcdfFile;
import ucar.nc2.Variable;

/**
 * Swing panel that draws one plasma quantity as a colour image over a square plot, overlays the
 * paraxial and fullwave output layers, then the antennas, regions, ticks and legend. Data arrays
 * are indexed [z][r]; image rows are flipped so larger z is drawn higher.
 */
public class DrawingPanel extends JPanel implements MouseMotionListener, MouseListener{
    int width, height,rD, zD;
    Array current;
    Array rr, zz;
    float[][] ne, te, b, ti, q, O, LX, RX;
    float neCurrentScale = 1, teCurrentScale = 1, bCurrentScale = 1;
    BufferedImage neImage, teImage, bImage, tiImage, qImage, OImage, LXImage, RXImage;
    OutputImage outputImage;
    boolean gotImage = false,  gotOutputImage = false;
    Legend neLegend, teLegend, bLegend, tiLegend, qLegend, OLegend, LXLegend, RXLegend, lastLegend;
    ColorBand[] colorBand;
    double zoom = 1;
    PlotArea plotArea;
    DrawRectangle zoomRectangle;
    GLabel xLabel, yLabel;
    double xScale, yScale; // image scalings from data pixels to plot pixels
    double xSize, ySize;      // size of plot area in pixels
    double xIncr, yIncr;  // change in size of plot area in pixels due to aspect ratio change
    double[] zoomCenter = new double[2];    // the scaled coordinates that are the center of zoom
    double[] rrMinMax = new double[2];
    double[] zzMinMax = new double[2];

    String polarizationMode = "not";  //  "O", "LX", or "RX" or "X"
    boolean drawOutput = true;
    boolean blendOutput = false;
    boolean plotCutoff = false;
    boolean plotLx = false;
    int displayVariable;

    PlasmaFrame parent;  // this frame is needed for menu controls and key focus
    String paraxialDisplay = new String("ParaxialInOut");  // initialize to normal display
    private double rScale, zScale, rParaxialScale; // output image scalings: full wave, and paraxial
    private double neScaler, neMin, neMax;
    private double teMin, teMax, teScaler, bbMin, bbMax, bbScaler;
    private double tiMin, tiMax, tiScaler;
    private double qMin, qMax, qScaler;
    private double OMin, OMax, OScaler, LXMin, LXMax, LXScaler;
    private double RXMin, RXMax, RXScaler;
    private double[] z0_omode, z0_xlmode, z0_xrmode;    // cutoffs for O, LX and RX modes
    private double pixelsPerR, pixelsPerZ;      // data pixels per unit length, for output image scaling
	private Cursor cursorCrosshair, cursorDefault;
    private int mouseUse;
    private int zoomX, zoomY;  // origin for rectangle for mouse drag zooms
    private static Antenna antenna;
    private static ComputeRegion vacuum;
    private static ComputeRegion fullImage;
    private static Fwr fwr;
	 
	// static variables
	static final double PLOT_WIDTH = 0.88;
	static final double PLOT_HEIGHT = 0.88;
	static final Color black = new Color(0f, 0f, 0f);
	static final Color white = new Color(1f, 1f, 1f);
	static final int NONE = 0;
    static final int DRAW_ZOOM = 5;

	public DrawingPanel(int width, int height, ColorBand[] colorBand, Antenna antenna, 
						Vector fwReceiverV, ComputeRegion fwimage, ComputeRegion vacuum) {
        this.colorBand = new ColorBand[colorBand.length];
        this.colorBand = colorBand.clone();

		// set component properties
		setOpaque(false);
        Color highlight = new Color(0.7f, 0.7f, 0.7f);
        Color shadow = new Color(0.5f, 0.5f, 0.5f);
		setBorder(new BevelBorder(BevelBorder.RAISED, highlight, shadow));
		
        this.width = width;
        this.height = height;
        
        // create and size the plot area
        //    Use the scaled PLOT_HEIGHT because we assume that the output images will be scaled
        //    The plotArea will be scaled to fit within the DrawingPanel's size when it is constructed
        xSize = PLOT_HEIGHT * this.height;
        ySize = PLOT_HEIGHT * this.height;
        xLabel = new GLabel("R (m)", 0.5f, 0.035f, "Serif", "Bold", .03f, black, 0f);
        xLabel.setDrawingSize(this.width, this.height);
        yLabel = new GLabel("Z (m)", 0.06f, 0.465f, "Serif", "Bold", .03f, black, -1.5708f);
        yLabel.setDrawingSize(this.width, this.height);
        plotArea = new PlotArea(0.11, 0.09, PLOT_WIDTH, PLOT_HEIGHT);
        plotArea.setDrawingSize(this.height, this.height);  // x and y are the same size
		
        /* this is the antenna with its original size */
   		antenna.setDrawing(0.11f, 0.09f, (float)PLOT_WIDTH, (float)PLOT_HEIGHT);
        antenna.setDrawingSize(this.height, this.height);  // x and y are the same size, because the image is scaled
        DrawingPanel.antenna = antenna;
        
        // set the receiver sizes at the same scale as the source
        for (int i = 0; i < fwReceiverV.size(); i++) {
            Antenna a = (Antenna)fwReceiverV.elementAt(i);
            a.setDrawing(0.11f, 0.09f, (float)PLOT_WIDTH, (float)PLOT_HEIGHT);
            a.setDrawingSize(this.height, this.height);  // x and y are the same size
        }
 
        // create and set the other display Objects
        fwimage.setDrawing(0.11f, 0.09f, (float)PLOT_WIDTH, (float)PLOT_HEIGHT);
        fwimage.setDrawingSize(this.height, this.height);
        
        fullImage = new ComputeRegion("Full Image",1.95,-1.05, 4.05, 1.05, 10, 10);
   		fullImage.setDrawing(0.11f, 0.09f, (float)PLOT_WIDTH, (float)PLOT_HEIGHT);
   		fullImage.setDrawingSize(this.height, this.height);
   		fullImage.setThickness(3);
        
        vacuum.setDrawing(0.11f, 0.09f, (float)PLOT_WIDTH, (float)PLOT_HEIGHT);
        vacuum.setDrawingSize(this.height, this.height);
        DrawingPanel.vacuum = vacuum;
        neLegend = new Legend(1.03f, 0.09f, 0.075f, (float)PLOT_HEIGHT, false);
        neLegend.setDrawingSize(this.height, this.height);
        bLegend = new Legend(1.03f, 0.09f, 0.075f, (float)PLOT_HEIGHT, false);
        bLegend.setDrawingSize(this.height, this.height);
        teLegend = new Legend(1.03f, 0.09f, 0.075f, (float)PLOT_HEIGHT, false);
        teLegend.setDrawingSize(this.height, this.height);
        tiLegend = new Legend(1.03f, 0.09f, 0.075f, (float)PLOT_HEIGHT, false);
        tiLegend.setDrawingSize(this.height, this.height);
        qLegend = new Legend(1.03f, 0.09f, 0.075f, (float)PLOT_HEIGHT, false);
        qLegend.setDrawingSize(this.height, this.height);
        OLegend = new Legend(1.03f, 0.09f, 0.075f, (float)PLOT_HEIGHT, true);
        OLegend.setDrawingSize(this.height, this.height);
        LXLegend = new Legend(1.03f, 0.09f, 0.075f, (float)PLOT_HEIGHT, true);
        LXLegend.setDrawingSize(this.height, this.height);
        RXLegend = new Legend(1.03f, 0.09f, 0.075f, (float)PLOT_HEIGHT, true);
        RXLegend.setDrawingSize(this.height, this.height);

        mouseUse = NONE;
		addMouseMotionListener(this);
		addMouseListener(this);

		// set the initial state
		setVisible(true);
        validate();
        
        cursorDefault = new Cursor(Cursor.DEFAULT_CURSOR);
        cursorCrosshair = new Cursor(Cursor.CROSSHAIR_CURSOR);

        neImage = new BufferedImage(width,height, BufferedImage.TYPE_INT_RGB);
        teImage = new BufferedImage(width,height, BufferedImage.TYPE_INT_RGB);
        bImage = new BufferedImage(width,height, BufferedImage.TYPE_INT_RGB);
        tiImage = new BufferedImage(width,height, BufferedImage.TYPE_INT_RGB);
        qImage = new BufferedImage(width,height, BufferedImage.TYPE_INT_RGB);
        
        resetZoom();      //  this also sets the zoom center for the ticks
	}

    private double[] getImageURL(String location, int choice) {
    try {
        URL url = new URL(location);
        return getImage(new NetcdfFile(url), choice);
        } catch (Exception e) {
            System.out.println(location + " " + e);
            return null;
        }
    }
    
    public double[] getImage(String location, int choice) {
        if (location.indexOf("://") !=-1) {
            return getImageURL(location, choice);
        } else try {
            NetcdfFile covis = new NetcdfFile(location);
            System.out.println(covis.toString());
            return getImage(covis, choice);
        } catch (Exception e) {
            System.out.println(e + "Could not read "  + location);
        return null;
        }    
    }
    
    
	private double[] getImage(NetcdfFile covis, int choice) {
    // read the Netcdf file, analyze the data, and create the images and legends
        System.out.println("getImage -----------------");
        displayVariable = choice;
        try {
        Iterator vIt = covis.getVariables().iterator();
        rD = 1; zD = 1;  // default values  in case not read from file

        while (vIt.hasNext()) {
            Variable v = (Variable)vIt.next();
            String dataName = v.getName();
            System.out.println(v.getName());
            current = v.read();
            Index index = current.getIndex();

            if (dataName.equals("rr")) {
            rr = current;
            int dataSize = v.getDimension(0).getLength();
            rrMinMax = findMinMax(rr, dataSize);
            } else if (dataName.equals("zz")) {
            zz = current;
            int dataSize = v.getDimension(0).getLength();
            zzMinMax = findMinMax(zz, dataSize);
            } else if (dataName.equals("neMin")) {
            neMin = current.getDouble(index.set(0));
            } else if (dataName.equals("neMax")) {
            neMax = current.getDouble(index.set(0));
            } else if (dataName.equals("neScaler")) {
            neScaler = current.getDouble(index.set(0));
            } else if (dataName.equals("neS")) {
            // The neS dimensions set rD and zD for every later image, and the cutoff and
            // pixels-per arrays are sized here. This only works if rr, zz, neMin, neMax and
            // neScaler come before neS in the file's variable order, and neS before the other
            // images.
            zD = v.getDimension(0).getLength();
            rD = v.getDimension(1).getLength();
            System.out.println("rd, zd = " + rD + " " + zD);
            z0_omode = new double[rD];
            z0_xlmode = new double[rD];
            z0_xrmode = new double[rD];
            // Uses rrMinMax and zzMinMax as already read from rr and zz; if neS came first these
            // would still be their initial zeros.
            pixelsPerR = pixelsPer(rrMinMax[0], rrMinMax[1], rD);
            pixelsPerZ = pixelsPer(zzMinMax[0], zzMinMax[1], zD);

            // the images will be scaled based on the plot;
            // no need to scale the pixels here
            neImage = new BufferedImage(rD, zD, BufferedImage.TYPE_INT_RGB);
            ne = new float[zD][rD];
            neCurrentScale = 1;
            for (int i = 0; i < zD; i++) {
                // Image row 0 is the top of the picture, while data row 0 is the lowest z, so row
                // i is written to zD-1-i. With zD = 100, row 0 lands on image row 99.
                int yImg = zD - 1 - i; // reverse direction of axis for the picture
                for (int j = 0; j < rD; j++) {
                float data = current.getByte(index.set(i, j));
                // getByte returns -128..127; adding 128 gives 0..255, and dividing by 255 below
                // gives the 0..1 range colorPixel expects. A stored byte of -128 becomes colour
                // position 0 and 127 becomes 1.
                data += 128;  // shift the signed byte to the range 0..255
                ne[i][j] = rescale(data, neScaler, neMin); // convert image back to real data with units, etc.
                int pixel = colorPixel(data / 255); // convert image to rgb
                neImage.setRGB(j, yImg, pixel);
                }
            }
            neLegend.createLegend(neMin, neMax, this);
            } else if (dataName.equals("teMin")) {
            teMin = current.getDouble(index.set(0));
            } else if (dataName.equals("teMax")) {
            teMax = current.getDouble(index.set(0));
            } else if (dataName.equals("teScaler")) {
            teScaler = current.getDouble(index.set(0));
            } else if (dataName.equals("teS")) {
            teImage = new BufferedImage(rD,zD, BufferedImage.TYPE_INT_RGB);
            te = new float[zD][rD];
            teCurrentScale = 1;
            for (int i = 0; i < zD; i++) {
                for (int j = 0; j < rD; j++) {
                float data = current.getByte(index.set(i, j));
                data += 128;
                te[i][j] = rescale(data, teScaler, teMin); // convert image back to real data with units, etc.
                int pixel = colorPixel(data / 255); // convert a black and white pixel to rgb
                teImage.setRGB(j, zD-1-i, pixel);
                }
            }
            teLegend.createLegend(teMin, teMax, this);
            } else if (dataName.equals("bbMin")) {
            bbMin = current.getDouble(index.set(0));
            } else if (dataName.equals("bbMax")) {
            bbMax = current.getDouble(index.set(0));
            } else if (dataName.equals("bbScaler")) {
            bbScaler = current.getDouble(index.set(0));
            } else if (dataName.equals("bbS")) {
            bImage = new BufferedImage(rD,zD, BufferedImage.TYPE_INT_RGB);
            b = new float[zD][rD];
            bCurrentScale = 1;
            for (int i = 0; i < zD; i++) {
                for (int j = 0; j < rD; j++) {
                float data = current.getByte(index.set(i, j));
                data += 128;
                b[i][j] = rescale(data, bbScaler, bbMin); // convert image back to real data with units, etc.
                int pixel = colorPixel(data / 255); // convert a black and white pixel to rgb
                bImage.setRGB(j, zD-1-i, pixel);
                }
            }
            bLegend.createLegend(bbMin, bbMax, this);
            } else if (dataName.equals("tiMin")) {
            tiMin = current.getDouble(index.set(0));
            } else if (dataName.equals("tiMax")) {
            tiMax = current.getDouble(index.set(0));
            } else if (dataName.equals("tiScaler")) {
            tiScaler = current.getDouble(index.set(0));
            } else if (dataName.equals("tiS")) {
            System.out.println("  " + tiMin + " " + tiMax + " " + tiScaler);
            tiImage = new BufferedImage(rD,zD, BufferedImage.TYPE_INT_RGB);
            ti = new float[zD][rD];
            for (int i = 0; i < zD; i++) {
                for (int j = 0; j < rD; j++) {
                float data = current.getByte(index.set(i, j));
                data += 128;
                ti[i][j] = rescale(data, tiScaler, tiMin); // convert image back to real data with units, etc.
                int pixel = colorPixel(data / 255); // convert a black and white pixel to rgb
                tiImage.setRGB(j, zD-1-i, pixel);
                }
            }
            tiLegend.createLegend(tiMin, tiMax, this);
            parent.tiB.setEnabled(true);
            } else if (dataName.equals("qrzMin")) {
            qMin = current.getDouble(index.set(0));
            } else if (dataName.equals("qrzMax")) {
            qMax = current.getDouble(index.set(0));
            } else if (dataName.equals("qrzScaler")) {
            qScaler = current.getDouble(index.set(0));
            } else if (dataName.equals("qrzS")) {
            System.out.println("  " + qMin + " " + qMax + " " + qScaler);
            qImage = new BufferedImage(rD,zD,BufferedImage.TYPE_INT_RGB);
            q = new float[zD][rD];
            for (int i = 0; i < zD; i++) {
                for (int j = 0; j < rD; j++) {
                    float data = current.getByte(index.set(i, j));
                data += 128;
                q[i][j] = rescale(data, qScaler, qMin); // convert image back to real data with units, etc.
                int pixel = colorPixel(data / 255); // convert a black and white pixel to rgb
                qImage.setRGB(j, zD-1-i, pixel);
                }
            }
            qLegend.createLegend(qMin, qMax, this);
            parent.qB.setEnabled(true);
            } else if (dataName.equals("OMin")) {
            OMin = current.getDouble(index.set(0));
            } else if (dataName.equals("OMax")) {
            OMax = current.getDouble(index.set(0));
            } else if (dataName.equals("OScaler")) {
            OScaler = current.getDouble(index.set(0));
            } else if (dataName.equals("O")) {
            OImage = new BufferedImage(rD,zD, BufferedImage.TYPE_INT_RGB);
            O = new float[zD][rD];
            for (int i = 0; i < zD; i++) {
                for (int j = 0; j < rD; j++) {
                float data = current.getByte(index.set(i, j));
                data += 128;
                O[i][j] = rescale(data, OScaler, OMin); // convert image back to real data with units, etc.
                int pixel = colorPixel(data / 255); // convert a black and white pixel to rgb
                OImage.setRGB(j, zD-1-i, pixel);
                }
            }
            int z0 = z0Row();  // the cutoffs along z = 0, for frequencyToR
            for (int j = 0; j < rD; j++) z0_omode[j] = O[z0][j];
            OLegend.createLegend(OMin, OMax, this);
            } else if (dataName.equals("LxMin")) {
            LXMin = current.getDouble(index.set(0));
            } else if (dataName.equals("LxMax")) {
            LXMax = current.getDouble(index.set(0));
            } else if (dataName.equals("LxScaler")) {
            LXScaler = current.getDouble(index.set(0));
            } else if (dataName.equals("LX")) {
            LXImage = new BufferedImage(rD,zD, BufferedImage.TYPE_INT_RGB);
            LX = new float[zD][rD];
            for (int i = 0; i < zD; i++) {
                for (int j = 0; j < rD; j++) {
                float data = current.getByte(index.set(i, j));
                data += 128;
                LX[i][j] = rescale(data, LXScaler, LXMin); // convert image back to real data with units, etc.
                int pixel = colorPixel(data / 255); // convert a black and white pixel to rgb
                LXImage.setRGB(j, zD-1-i, pixel);
                }
            }
            int z0 = z0Row();  // the cutoffs along z = 0, for frequencyToR
            for (int j = 0; j < rD; j++) z0_xlmode[j] = LX[z0][j];
            LXLegend.createLegend(LXMin, LXMax, this);
            } else if (dataName.equals("RxMin")) {
            RXMin = current.getDouble(index.set(0));
            } else if (dataName.equals("RxMax")) {
            RXMax = current.getDouble(index.set(0));
            } else if (dataName.equals("RxScaler")) {
            RXScaler = current.getDouble(index.set(0));
            } else if (dataName.equals("RX")) {
            RXImage = new BufferedImage(rD,zD, BufferedImage.TYPE_INT_RGB);
            RX = new float[zD][rD];
            for (int i = 0; i < zD; i++) {
                for (int j = 0; j < rD; j++) {
                float data = current.getByte(index.set(i, j));
                data += 128;
                RX[i][j] = rescale(data, RXScaler, RXMin); // convert image back to real data with units, etc.
                int pixel = colorPixel(data / 255); // convert a black and white pixel to rgb
                RXImage.setRGB(j, zD-1-i, pixel);
                }
            }
            int z0 = z0Row();  // the cutoffs along z = 0, for frequencyToR
            for (int j = 0; j < rD; j++) z0_xrmode[j] = RX[z0][j];
            RXLegend.createLegend(RXMin, RXMax, this);
            }
        }
        double rLength = rrMinMax[1] - rrMinMax[0];
        double zLength = zzMinMax[1]- zzMinMax[0];
        yScale = 1.0;
        xScale = 1.0;
        // The plot is square, so the shorter axis is padded on both sides to match the longer one.
        // For r 2..4 (length 2) and z -0.5..0.5 (length 1), the z ticks become -1..1 and yScale is
        // 0.5.
        if (rLength > zLength ) {    // irregular shaped region
            System.out.println("rLength > zLength");
            plotArea.xTicks.setRange(rrMinMax[0], rrMinMax[1]);
            double plasmaHeight = (rLength - zLength)/2;  // excess image beyond z range
            plotArea.yTicks.setRange(zzMinMax[0] - plasmaHeight, zzMinMax[1] + plasmaHeight);
            yScale = zLength / rLength;
            xIncr = 0;
            // Pixel height of one padding strip: with ySize 440, a pad of 0.5 and rLength 2 this
            // gives 110.
            yIncr = ySize * plasmaHeight / rLength; 
        } else {
            System.out.println("zLength > rLength");
            plotArea.yTicks.setRange(zzMinMax[0], zzMinMax[1]);
            double plasmaWidth = (zLength - rLength)/2;  // excess image beyond r range
            plotArea.xTicks.setRange(rrMinMax[0] - plasmaWidth, rrMinMax[1] + plasmaWidth);
            xScale = rLength / zLength;
            xIncr = xSize * plasmaWidth / zLength;
            yIncr = 0;
        }
        // Scale these images from the image size to the plot size
        // Scale the plot to fit within the drawing size
        xScale = xScale  * this.PLOT_HEIGHT * this.height / rD;
        yScale = yScale  * this.PLOT_HEIGHT * this.height / zD;

        // set the zoom center in the tick class.
        // the actual zoom is zoomed on a square area. This handles irregular
        //    shaped plots by assuming the zoom is centered in the short direction
        //    (x or y) and zooms the limits by the same amount.
        plotArea.xTicks.setZoomCenter(zoom, zoomCenter[0]);
        plotArea.yTicks.setZoomCenter(zoom, zoomCenter[1]);

        gotImage = true;
        } catch (Exception e) { System.out.println(e);System.out.println("could not read image.");}
        
        // Returned even when reading fails, so the caller may get the previous or initial {0,0}
        // range.
        return rrMinMax;
    }
   
    private int z0Row() {
    // the image row nearest z = 0
        Index index = zz.getIndex();
        int row = 0;
        for (int i = 1; i < zD; i++)
            if (Math.abs(zz.getDouble(index.set(i))) < Math.abs(zz.getDouble(index.set(row)))) row = i;
        return row;
    }

    public static float rescale(float scaledImage, double scaler, double bottom) {
    // convert to float; unscale to earlier rescaling, and reverse any bytescaling
    //(nominal bytescaling is from -128 to 127)
        float data = scaledImage / (float)scaler + (float)bottom;
        return data;
    }
    
    private double pixelsPer(double min, double max, int length) {
    // number of pixels per unit length over the range
        double pixelEdge = length * (1/(max - min));
        System.out.println("pixelsPer:  " + min + " " + max + " " + pixelEdge);
        return pixelEdge;
    }
    
    public boolean getOutputImage(String filename, boolean aps) {
        outputImage = new OutputImage(filename, aps);
        if (!outputImage.readImage) return false;
        // Ratios of the plasma image's pixel density to the output image's, so the output layers
        // are scaled to the same plot pixels as the plasma image. Call only after getImage has set
        // xScale and pixelsPerR.
        rScale = xScale * pixelsPerR / outputImage.pixelsPerR;
        zScale = yScale * pixelsPerZ / outputImage.pixelsPerZ;
          rParaxialScale = xScale * pixelsPerR / outputImage.pixelsPerRParaxial;
        gotOutputImage = true;
        return true;
    }
    
	public double[] getZZMinMax() {
		return zzMinMax;
	}
    
    /**
     * Maps 0..1 onto the colour bands and returns a packed 0xRRGGBB int. With 4 bands, 0.6 gives
     * 2.4: band 2 at position 0.4.
     */
    public int colorPixel(float rawData) {
  // Given a value between 0 and 1, interpolate between nearest two color bands
  //    Values outside 0..1 are clipped to the nearest end.
    double interpolatedPosition;
    float data;
    int primaryColor = 0;

    if (rawData < 0.0) {
        data = 0.0f;
        } else if (rawData > 1.0) {
        data = 1.0f;
        } else 
        data = rawData;
    
    // scale the data by the number of color bands;
    //   Truncate rawColorValue to get the primaryColor being interpolated
    //   Calculate the interpolation within the primaryColor
    double rawColorValue = (double)data * colorBand.length;

    // An input of exactly 1 would index one past the last band; clamping keeps it on the last band
    // with position 1.
    primaryColor = (int)Math.min(rawColorValue, colorBand.length - 1.0);
    interpolatedPosition = rawColorValue - primaryColor;
    int[] rgb = colorBand[primaryColor].interpolate(interpolatedPosition);
    
    return rgb[0]<<16 | rgb[1]<<8 | rgb[2];

    }
    
    /**
     * Rescales ne, te and b by the ratio of the new factor to the one applied last time, then
     * rebuilds the O, LX and RX images and all six legends. Requires that getImage filled ne, te,
     * b, O, LX and RX; any that are missing throw here.
     */
    public void rescalePlasma(float neScale, float teScale, float bScale){
        // change the plasma images from the current scale to the new scale and recompute the cutoffs
        double epscoon = 1.240 * Math.pow(10,16);
        // Maxima start at negative infinity so the first pixel always replaces them.
        double fMax = new Double(Double.NEGATIVE_INFINITY).floatValue();
        RXMax = fMax;
        LXMax = fMax;
        OMax = fMax;
        neMin = neMin / neCurrentScale * neScale;
        neMax = neMax / neCurrentScale * neScale;
        teMin = teMin / teCurrentScale * teScale;
        teMax = teMax / teCurrentScale * teScale;
        bbMin = bbMin / bCurrentScale * bScale;
        bbMax = bbMax / bCurrentScale * bScale;
		for (int i = 0; i < zD; i++) {
            int yImg = zD - 1 - i; // reverse direction of axis for the picture
            for (int j = 0; j < rD; j++) {
                ne[i][j] = ne[i][j] / neCurrentScale * neScale;
                // Colours are now relative to the maximum rather than the min..max byte scale used
                // at load time, so the colours can shift even when the scale factor stays at 1.
                int pixel = colorPixel(ne[i][j] / (float) neMax);
                neImage.setRGB(j, yImg, pixel);
                te[i][j] = te[i][j] / teCurrentScale * teScale;
                pixel = colorPixel(te[i][j] / (float) teMax);
                teImage.setRGB(j, yImg, pixel);
                b[i][j] = b[i][j] / bCurrentScale * bScale;
                pixel = colorPixel(b[i][j] / (float) bbMax);
                bImage.setRGB(j, yImg, pixel);  
                // O, LX and RX are recomputed from the new ne and b. LX and RX are sqrt((14b)^2 +
                // O^2) minus or plus 14b; 28*28/4 equals 14*14.
                O[i][j] = (float) Math.sqrt(ne[i][j] / epscoon); 
                if (O[i][j] > OMax) OMax = O[i][j];
                LX[i][j] = ((float) Math.sqrt(28.0 * b[i][j] * 28.0 * b[i][j] / 4.0 + O[i][j] * O[i][j]) 
                    - (float) (14.0 * b[i][j]));
                if (LX[i][j] > LXMax) LXMax = LX[i][j];
                RX[i][j] = ((float) Math.sqrt(28.0 * b[i][j] * 28.0 * b[i][j] / 4.0 + O[i][j] * O[i][j]) 
                    + (float) (14.0 * b[i][j]));
                if (RX[i][j] > RXMax) RXMax = RX[i][j];
            }
		}
        // A second pass is needed because the new OMax, LXMax and RXMax are only known once the
        // first pass is complete.
        for (int i = 0; i < zD; i++) {
            int yImg = zD - 1 - i; // reverse direction of axis for the picture
            for (int j = 0; j < rD; j++) {
                int pixel = colorPixel((float) (O[i][j] / OMax)); 
                OImage.setRGB(j, yImg, pixel);
                pixel = colorPixel((float) (LX[i][j] / LXMax)); 
                LXImage.setRGB(j, yImg, pixel);
                pixel = colorPixel((float) (RX[i][j] / RXMax)); 
                RXImage.setRGB(j, yImg, pixel);
            }
        }
       neLegend.createLegend(neMin, neMax, this);
       teLegend.createLegend(teMin, teMax, this);
       bLegend.createLegend(bbMin, bbMax, this);
       OLegend.createLegend(OMin, OMax, this);
       LXLegend.createLegend(LXMin, LXMax, this);
       RXLegend.createLegend(RXMin, RXMax, this);
       repaint();
        
        // Stored last, so the next call divides out exactly this factor. Calling with the same
        // values again changes nothing.
        neCurrentScale = neScale;
        teCurrentScale = teScale;
        bCurrentScale = bScale;
    }
        

    /**
     * Finds the r closest to a given frequency on the cutoff curves, searching only the outer
     * half, from index rD/2 up. For X modes, the nearer of the LX and RX curves counts. Returns
     * rr[0] if no delta is below Float.MAX_VALUE.
     */
    public double frequencyToR(String mode, double frequency) {
    //Locate the point closest to the R used in the drawing axis
    int minIndex = 0;
    double minX = Float.MAX_VALUE;
    if (mode.equals("O")) {
        for (int i = rD/2;i< rD; i++) {
            double delta = Math.abs(z0_omode[i]-frequency);
            if (delta < minX) {
                    minX = delta;
                    minIndex = i;
            }
        }
    } else {
        for (int i = rD/2;i< rD; i++) {
            double delta = Math.min(Math.abs(z0_xlmode[i]-frequency),Math.abs(z0_xrmode[i]-frequency));
            if (delta < minX) {
                    minX = delta;
                    minIndex = i;
            }
        }
        
    }
    Index index = rr.getIndex();
    double preDefinedR = rr.getDouble(index.set(minIndex));
    return preDefinedR;
    }

	/**
	 * Returns {+inf, -inf} when dataSize is 0.
	 */
	public double[] findMinMax(Array array, int dataSize) {
		double[] minMax = new double[2];
		minMax[0] = new Double(Double.POSITIVE_INFINITY).doubleValue();
		minMax[1] = new Double(Double.NEGATIVE_INFINITY).doubleValue();

		Index index = array.getIndex();
		for (int i= 0; i< dataSize; i++) {
			double data = array.getDouble(index.set(i));
			if (data < minMax[0]) {
				minMax[0] = data;
			}
			if (data > minMax[1]) {
				minMax[1] = data;
            }
		}
        System.out.println("minMax: " + minMax[0] + " " + minMax[1]);
		return minMax;
	}
    public double[] findMinMax(Array array, int m, int n) {
		double[] minMax = new double[2];
		minMax[0] = new Double(Double.POSITIVE_INFINITY).doubleValue();
		minMax[1] = new Double(Double.NEGATIVE_INFINITY).doubleValue();

		Index index = array.getIndex();
		for (int i= 0; i< m; i++) {
            for (int j = 0; j < n; j++) {
                double data = array.getDouble(index.set(i,j));
                if (data < minMax[0]) {
                    minMax[0] = data;
                }
                if (data > minMax[1]) {
                    minMax[1] = data;
                }
            }
		}
		return minMax;
	}


 	public Dimension getMinimumSize() {
		return new Dimension(width, height);
	}

	public Dimension getPreferredSize() {
		return getMinimumSize();
	}
	
	public void setHeight(int height) {
		this.height = height;
	}
	
	public void setWidth(int width) {
		this.width = width;
	}

	public void setBlend(boolean blend) {
		blendOutput = blend;
	}
	
    public void setFwr(Fwr fwreg) {
        fwr = fwreg;
        // Exactly 20 paraxial and fullwave regions are expected; fewer entries throw.
        for (int i=0; i<Fwr.nFrequencies; i++) {
    		fwr.paraxial[i].setDrawing(0.11f, 0.09f, (float)PLOT_WIDTH, (float)PLOT_HEIGHT);
            fwr.fullwave[i].setDrawing(0.11f, 0.09f, (float)PLOT_WIDTH, (float)PLOT_HEIGHT);
            fwr.paraxial[i].setDrawingSize(height, height);
            fwr.fullwave[i].setDrawingSize(height, height);
        }
    }
    
    public void resetZoom(){
        // Zoom 1 centred at the middle (0.5, 0.5) of the scaled coordinates.
        setZoom(1.0, 0.5, 0.5);
    }

    public void setZoom(double thisZoom, double rCenter, double zCenter) {
        zoom = thisZoom;
        zoomCenter[0] = rCenter;
        zoomCenter[1] = zCenter;
        plotArea.xTicks.setZoomCenter(zoom, zoomCenter[0]);
        plotArea.yTicks.setZoomCenter(zoom, zoomCenter[1]);
    }

    public void zoomOut(double thisZoom) {
        double r = zoomCenter[0];
        double z = zoomCenter[1];
        // Multiplies the current zoom by thisZoom: a factor of 0.5 halves the magnification about
        // the same centre.
        setZoom(zoom * thisZoom, r, z);
    }

    public void translate(double deltaR, double deltaZ) {
        double r = zoomCenter[0] + deltaR;
        double z = zoomCenter[1] + deltaZ;
        setZoom(zoom, r, z);
    }
    
    public void clearImage() {
        gotImage = false;
    }
    
	 public void paintComponent(Graphics g) {  // repaint call to here
         
      super.paintComponent(g);
      Graphics2D g2 = (Graphics2D)g;  //cast Graphics to Graphics 2D as required for setPaint and RGB
	  	
	  g2.setPaint(g2.getPaint());
	  g2.setBackground(white);
	  Dimension thisSize = getSize();
	  g2.clearRect(0, 0, thisSize.width, thisSize.height);
      Legend drawLegend = null;
      
      // Tick limits are the visible r/z range after zoom. The intersection of that range with the
      // data range decides which part of each image is cut out and how far to offset it.
      double xmin = plotArea.xTicks.tickMinimum;
      double xmax = plotArea.xTicks.tickMaximum;
      double ymin = plotArea.yTicks.tickMinimum;
      double ymax = plotArea.yTicks.tickMaximum;
      double pixelsPerR = xSize /(xmax - xmin);
      double pixelsPerZ = ySize /(ymax - ymin);
      // Data-image pixels per metre, as opposed to the plot pixels per metre just above.
      double pixelsPerr = rD /(rrMinMax[1] - rrMinMax[0]);
      double pixelsPerz = zD /(zzMinMax[1] - zzMinMax[0]);
      double rMin = rrMinMax[0];
      double rMax = rrMinMax[1];
      double zMin = zzMinMax[0];
      double zMax = zzMinMax[1];

      // clip the dataset to the plot size and offsets
      //    plot size changes as zoom range of the ticks changes
      int imageX0, imageY0, imageWidth, imageHeight;
       
      // When the pixel data plot area only partially covers the image, set the
      //   pixel offsets of the data image, and reset rMin, etc. to correspond to this offset
      if (rMin < xmin) {
        // The left part of the data lies off the plot. Skip that many image columns and start the
        // drawing at the plot edge.
        imageX0 = (int) ((xmin - rMin)  * pixelsPerr);      //  pixel offset in image
        rMin = xmin;        // real world coordinates for offset to begin the plot
      } else {
        imageX0 = 0;
      }
      
      double pixelXoffset = (rMin - xmin) * pixelsPerR;       // terminal offset for graphics paint  

      if (rMax > xmax) {
        imageWidth = imageX0 + (int)((xmax - rMin) * pixelsPerr); // last image column in pixels
      } else {
        imageWidth = rD - 1;
      }

      if (zMax > ymax) {
        // The top of the image holds the largest z, so clipping at ymax skips rows from the top.
        imageY0 = (int)((zMax -  ymax) * pixelsPerz);      //  pixel offset in image
        zMax = ymax;   // real world coordinate of image data for plot offset
      } else {
        imageY0 = 0;
      }
      
      // Zero unless the data's top edge lies below ymax; then the value is negative, and the image
      // is shifted down when drawn.
      double pixelYoffset = (zMax - ymax) * pixelsPerZ;       // terminal offset for graphics paint

      if (zMin < ymin) {
        imageHeight = imageY0 + (int)((zMax - ymin) * pixelsPerz);
      } else {
        imageHeight = zD - 1;
      }
          
      // the clipped image data size
      int clipWidth = imageWidth - imageX0 + 1;
      int clipHeight = imageHeight - imageY0 + 1;
       
    if (gotImage) {
        // prepare the subimage of the data, which corresponds to the data graph area
        BufferedImage imageData = new BufferedImage(1,1,BufferedImage.TYPE_INT_RGB);
        int white = 255<<16 | 255<<8 | 255;
        // OImage bounds stand in for all images, which have the same size. When the clip falls
        // outside the data, a single white pixel and the previous legend are used.
        if ((imageX0 < OImage.getWidth()) && (imageY0 < OImage.getHeight()) &&
            (clipWidth > 0 ) && (clipHeight > 0)) {
          if (displayVariable == 1) {
            imageData = teImage.getSubimage(imageX0, imageY0, clipWidth, clipHeight);
            drawLegend = teLegend;
           }// drawing electron temperature
            else if (displayVariable == 3) {
            imageData = tiImage.getSubimage(imageX0, imageY0, clipWidth, clipHeight);
            drawLegend = tiLegend;
           }// drawing ion temperature
            else if (displayVariable == 4) {
            imageData = qImage.getSubimage(imageX0, imageY0, clipWidth, clipHeight);
            drawLegend = qLegend;
           }// drawing q
            else if (displayVariable == 2) {
            imageData = bImage.getSubimage(imageX0, imageY0, clipWidth, clipHeight);
            drawLegend = bLegend;
           }// drawing b-field
           else if (displayVariable == 0) {
            if (polarizationMode.equals("O"))  {
            imageData = OImage.getSubimage(imageX0, imageY0, clipWidth, clipHeight);
            drawLegend = OLegend;
           } else if (polarizationMode.equals("LX") || polarizationMode.equals("X"))  {
            imageData = LXImage.getSubimage(imageX0, imageY0, clipWidth, clipHeight);
            drawLegend = LXLegend;
            } else if (polarizationMode.equals("RX"))  {
             imageData = RXImage.getSubimage(imageX0, imageY0, clipWidth, clipHeight);
            drawLegend = RXLegend;
           } else {
            imageData = neImage.getSubimage(imageX0, imageY0, clipWidth, clipHeight);
            drawLegend = neLegend;
           }
          }
        } else {
            imageData.setRGB(0,0, white);  // make sure that there is a fill for image
            // lastLegend may still be null here, before any valid frame has been drawn, and
            // drawLegend.draw below would then throw.
            drawLegend = lastLegend;  // since the plot is empty, just use the last legend
        }
        lastLegend = drawLegend;
        g2.setClip(plotArea.plotArea);
        
        /* Pre-draw the data image and the output layers on one image, which is then
           drawn on the Graphics2D in a single call */
        BufferedImage drawImage = new BufferedImage((int)xSize, (int)ySize, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < drawImage.getHeight(); i++) {
             for (int j = 0; j < drawImage.getWidth(); j++) {
                drawImage.setRGB(j, i, white);
            }
        }
        Graphics2D  graphics = drawImage.createGraphics();
        graphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC, (float)1));
        AffineTransform mainImageAT = graphics.getTransform();
        // Zoom and data-to-plot scaling are applied together. The transform is restored afterwards
        // so the output layers start from identity.
        graphics.scale(zoom * (float)xScale, zoom * (float)yScale);
        graphics.drawImage(imageData, 0, 0, this);
        graphics.setTransform(mainImageAT);
         
        // draw the compute output, if it exists
        if (gotOutputImage && drawOutput) {
            
            /* optionally blend the output over the plasma image */
            if (blendOutput) {
                // SRC_ATOP at 0.6 lets 40% of the plasma show through beneath the output layers.
                graphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_ATOP, (float)0.60));
            } else {
                graphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC, (float)1));
            }
            
            BufferedImage paraxial;
            if (paraxialDisplay.equals("ParaxialInOut")) {
            paraxial = outputImage.paraxialImage;
            } else if (paraxialDisplay.equals("ParaxialIncoming")) {
            paraxial = outputImage.pInImage;
            } else {
            paraxial = outputImage.pOutImage;
            }
            double s_xmin = outputImage.s_xMin;
            double p_xmin = outputImage.p_xMin;
            double s_xmax = outputImage.s_xMax;
            double p_xmax = outputImage.p_xMax;
            double ys_min = outputImage.yMin;
            double ys_max = outputImage.yMax;

            // pixel limits of the paraxial layer that fall inside the plot range
            int pLayerX0, pLayerX1;
            if (p_xmin < xmin) {
                pLayerX0 = (int)((xmin - p_xmin) * outputImage.pixelsPerRParaxial);
                p_xmin = xmin;  // do not expand beyond the edges of the plot
            } else {
                pLayerX0 = 0;
            }
            if (p_xmax > xmax) {
                pLayerX1 = pLayerX0 + (int)((xmax - p_xmin) * outputImage.pixelsPerRParaxial);
            } else {
                pLayerX1 = outputImage.p_nx - 1;
            }
            double pLayerXOffset = (p_xmin - xmin) * pixelsPerR;
            int pLayerWidth = pLayerX1 - pLayerX0;

            // pixel limits of the fullwave layer that fall inside the plot range
            int sLayerX0, sLayerX1;
            if (s_xmin < xmin) {
                sLayerX0 = (int)((xmin - s_xmin) * outputImage.pixelsPerR);
                s_xmin = xmin;     // do not expand beyond the edges of the plot
            } else {
                sLayerX0 = 0;
            }
            if (s_xmax > xmax) {
                sLayerX1 = sLayerX0 + (int)((xmax - s_xmin) * outputImage.pixelsPerR);
            } else {
                sLayerX1 = outputImage.fwImage.getWidth() - 1;
            }
            double sLayerXOffset = (s_xmin - xmin) * pixelsPerR;
            int sLayerWidth = sLayerX1 - sLayerX0 + 1;

            // vertical pixel limits shared by both layers
            int layerY0, layerY1;
            if (ys_max > ymax) {
                // The paraxial and fullwave layers share the same z grid, so one vertical clip
                // serves both.
                layerY0 = (int)((ys_max - ymax) * outputImage.pixelsPerZ);
                ys_max = ymax;
            } else {
                layerY0 = 0;
            }
            if (ys_min < ymin) {
                layerY1 = layerY0 + (int)((ys_max - ymin) * outputImage.pixelsPerZ);
            } else {
                layerY1 = outputImage.p_ny - 1;
            }
            int layerHeight = layerY1 - layerY0 + 1;

            // A 1x1 placeholder is used when the layer lies wholly outside the plot. The max(1, …)
            // calls below keep getSubimage from receiving a zero or negative size.
            BufferedImage layerImage = paraxial.getSubimage(0,0,1,1);  // draw a blank image if the layer is outside the plot
            if ((pLayerX0 < paraxial.getWidth()-1) &&
                (layerY0 < paraxial.getHeight()-1) &&
                 pLayerX0 + pLayerWidth < paraxial.getWidth())  {
                layerImage = paraxial.getSubimage(Math.max(0,pLayerX0), Math.max(0,layerY0), Math.max(1,pLayerWidth), Math.max(1,layerHeight));
            }
            double layerYOffset = (ys_max - ymax) * pixelsPerZ;
            AffineTransform rcvrImageAT = graphics.getTransform();
            // Layer offsets are relative to the clipped plasma image's origin, which itself sits
            // pixelXoffset into the plot. The extra -1 shifts the paraxial layer one pixel left.
            graphics.translate(pLayerXOffset - pixelXoffset - 1., -layerYOffset + pixelYoffset);   // set origin = upper left
            graphics.scale(zoom * (float)rParaxialScale, zoom * (float)zScale);     // scale image
            graphics.drawImage(layerImage, 0, 0, this); // draw a paraxial layer image to the Graphics2D
            graphics.setTransform(rcvrImageAT); // revert to the previous transform
            
            // fullwave (source) layer; keeps the previous layer image if outside the plot
            if ((sLayerX0 < outputImage.fwImage.getWidth()-1) &&
                (layerY0 < outputImage.fwImage.getHeight()-1)) {
                layerImage = outputImage.fwImage.getSubimage(Math.max(0,sLayerX0), Math.max(0,layerY0), Math.max(1,sLayerWidth), Math.max(1,layerHeight));
            }
            AffineTransform fwImageAT = graphics.getTransform();
            graphics.translate(sLayerXOffset - pixelXoffset, -layerYOffset + pixelYoffset);   // set origin = upper left
            graphics.scale(zoom * (float)rScale, zoom * (float)zScale);     // scale image
            graphics.drawImage(layerImage, 0, 0, this); // draw a fullwave layer image to the Graphics2D
            graphics.setTransform(fwImageAT); // revert to the previous transform
        }
        // draw the combined image on the Graphics2D at the plot corner
        AffineTransform allDataTransform = g2.getTransform();       // store the transform state
        // Moves to the plot corner, then by the clip offset, so that clipped data lines up with
        // the ticks.
        g2.translate( plotArea.xDraw, plotArea.yDraw);                               // translate to the plot corner
        g2.translate(pixelXoffset, -pixelYoffset);                                  // shift to offset b/c data clipped
        g2.drawImage(drawImage, 0, 0, this); // draw the data image
        g2.setTransform(allDataTransform);                                           // revert to the original transform state

        
        // Draw the antenna and plot components
        // the antenna dimensions, etc. are fixed in their original dimensions
        //     and must be scaled to the current graph range here.
        antenna.setGraphRange(plotArea.xTicks.tickMinimum, plotArea.xTicks.tickMaximum,
                plotArea.yTicks.tickMinimum, plotArea.yTicks.tickMaximum);
        antenna.draw(g, g2);
        for (int antennaI = 0; antennaI < fwr.receiverV.size(); antennaI++) {
            Antenna a = (Antenna)fwr.receiverV.elementAt(antennaI);
                a.setGraphRange(plotArea.xTicks.tickMinimum, plotArea.xTicks.tickMaximum,
                plotArea.yTicks.tickMinimum, plotArea.yTicks.tickMaximum);
            a.draw(g, g2);
        }   
        vacuum.setGraphRange(plotArea.xTicks.tickMinimum, plotArea.xTicks.tickMaximum,
                plotArea.yTicks.tickMinimum, plotArea.yTicks.tickMaximum);    
        vacuum.draw(g, g2);    
            
        fullImage.setGraphRange(plotArea.xTicks.tickMinimum, plotArea.xTicks.tickMaximum,
            plotArea.yTicks.tickMinimum, plotArea.yTicks.tickMaximum);    
        fullImage.draw(g, g2);    
            
        // draw the regions
        for (int i=0; i<Fwr.nFrequencies; i++) {
            if (fwr.paraxial[i].isSelected()) {
                fwr.paraxial[i].setGraphRange(plotArea.xTicks.tickMinimum, plotArea.xTicks.tickMaximum,
                plotArea.yTicks.tickMinimum, plotArea.yTicks.tickMaximum);
                fwr.paraxial[i].draw(g, g2);
            }
            if (fwr.fullwave[i].isSelected()) {
               fwr.fullwave[i].setGraphRange(plotArea.xTicks.tickMinimum, plotArea.xTicks.tickMaximum,
                plotArea.yTicks.tickMinimum, plotArea.yTicks.tickMaximum);
                fwr.fullwave[i].draw(g, g2);
            }
        }

        // The clip is reset so the frame, legend and labels can be drawn outside the plot area.
        g2.setClip(0, 0, thisSize.width, thisSize.height);
      
        // need the plot frame after the image has been drawn
        // Note that the order of these g2.draw* commands is important
        plotArea.draw(g, g2);
        drawLegend.draw(g, g2, this, true);
     }
	 
     xLabel.drawCentered(g, g2);
     yLabel.drawCentered(g, g2);
        if (mouseUse == DRAW_ZOOM)  // assume there is data to draw a rectangle
            g2.draw(zoomRectangle);
	}
	
	public void printComponent(Graphics g) {
	 paintComponent(g);
	}
    public void print(String jobname) {
    new Print2DtoStream(jobname, this);
    }


	// Mouse listeners
	public void mouseDragged(MouseEvent e) {
		int dx, dy, mouseX, mouseY;
		if (mouseUse == DRAW_ZOOM) {
			mouseX = e.getX();
			mouseY = e.getY();
			int size;       // constrain to a square size box
			// Forces a square box by using the larger of the two drags. When the signs differ, the
			// sides are given opposite signs so the box follows the mouse.
			if (Math.abs(mouseX - zoomX) > Math.abs(mouseY - zoomY))
				size = mouseX - zoomX;
			else
				size = mouseY - zoomY;
			if ((mouseX - zoomX > 0) && (mouseY -zoomY < 0)){
				dx = Math.abs(size);
				dy = -dx;
			} else if ((mouseX - zoomX < 0) && (mouseY - zoomY > 0)){
				dy = Math.abs(size);
				dx = -dy;
			} else {
				dx = size;
				dy = size;
			}
			zoomRectangle.setSize(dx, dy);
			
			repaint();
		}
	}
	
	public void mouseMoved(MouseEvent e) {
	}

	
	public void mouseClicked(MouseEvent e) {
	}
	
	public void mouseEntered(MouseEvent e) {
	      parent.requestFocus(true); // key events are processed by the parent frame
	}
	
	public void mouseExited(MouseEvent e) {
	}

    
	public void mousePressed(MouseEvent e) {
        // 1024 is the button-1 down bit in getModifiersEx, so a press counts either by button
        // number or by that bit.
        int mask = MouseEvent.BUTTON1_DOWN_MASK;
        int mod = e.getModifiersEx() & mask;
        if ((e.getButton()==MouseEvent.BUTTON1 || mod==mask) && gotImage) { 
            zoomX = e.getX();
            zoomY = e.getY();
            if (plotArea.plotArea.contains(zoomX, zoomY)) {
                mouseUse = DRAW_ZOOM;
                setCursor(cursorCrosshair);
                zoomRectangle = new DrawRectangle(zoomX, zoomY, 0, 0);
                zoomRectangle.setLimit(plotArea.plotArea);
            }
		}
    }
	   
	
	public void mouseReleased(MouseEvent e) {
        if (getCursor().getType() != Cursor.DEFAULT_CURSOR)
            setCursor(cursorDefault);
		if (mouseUse == DRAW_ZOOM && gotImage) {
			mouseUse = NONE;
			//check that the user did not click instead of drag
			//   allow a drag of 3 pixels
			if (zoomRectangle.getWidth() > 3) {        // calculate new limits and redraw
                
                double deltaX = zoomRectangle.getWidth();
                // The square box is scaled up to fill the plot. A 110-pixel box on a 440-pixel
                // plot multiplies zoom by 4.
                double zoomFactor = xSize / deltaX;
                // the new center is the center of the zoom rectangle, relative to the current zoom
                double newZoomCenterR = (zoomRectangle.getRelativeX() + deltaX/2 - xSize/2) / (xSize * zoom);
                double newZoomCenterZ = (zoomRectangle.getRelativeY() + deltaX/2 - xSize/2) / (xSize * zoom);
                
                setZoom(zoom * zoomFactor, zoomCenter[0] + newZoomCenterR, zoomCenter[1] - newZoomCenterZ);
            }
			repaint();
		}
	}
}
