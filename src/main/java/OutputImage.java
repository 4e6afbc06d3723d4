/*
 * Loads a netCDF result file, from a local path or a URL, and turns its variables into grayscale
 * images and float grids for display. The constructor walks every variable once and dispatches on
 * its name: t_x and t_y fix the axis bounds and pixel densities, single-value variables set the
 * Min, Max and scaler values, and the byte grids pIn, pOut and t_all are rendered through
 * getPImage or inline. Because dispatch follows file order, t_all needs t_x, t_y, Min and scaler
 * to be read first, and pOut needs pIn first for its size. paraxialGamma later re-maps the pIn and
 * pOut pixels in place.
 */
import java.awt.image.BufferedImage;
import java.net.URL;

import ucar.ma2.Array;
import ucar.ma2.ArrayDouble;
import ucar.ma2.Index;
import ucar.nc2.Dimension;
import ucar.nc2.NetcdfFile;
import ucar.nc2.Variable;

public class OutputImage {

    /**
     * Filled only from t_all: fwImage takes the evenly spaced columns before the spacing change
     * and paraxialImage takes the rest, each with data row 0 drawn at the bottom.
     */
    BufferedImage fwImage;
    BufferedImage paraxialImage;
    BufferedImage pInImage;
    BufferedImage pOutImage;

    int p_nx;
    int p_ny;
    
    /**
     * The default of 2 stays if t_x or t_y is absent from the file.
     */
    int t_nx=2;
    int t_ny=2;

    double p_xMin;
    double p_xMax;
    double yMin;
    double yMax;
    double s_xMin;
    double s_xMax;
    double tMin;
    double tMax;
    double tScaler;

    double pInMin;
    double pInMax;
    double pInScaler;

    double pOutMin;
    double pOutMax;
    double pOutScaler;

    double pixelsPerR, pixelsPerZ;
    double pixelsPerRParaxial, pixelsPerZParaxial;
    boolean readImage = false;

    Array outputrr;
    Array outputzz;

    float[][] t;

    float[][] pInElVis;
    float[][] pOutElVis;

    /**
     * Column where the t_x spacing first changes by more than 5%; with xMirror it becomes the
     * count of columns from that point to the end of the axis.
     */
    int paraxialStart;

    float paraxialXScale = 1;
    
    /**
     * Set when the first t_x value is negative; spacing is then measured on absolute values, and
     * columns are reversed when drawn.
     */
    boolean xMirror = false;

    public OutputImage(String outputFileName, boolean fromURL) {
	
	int[] shape = new int[1];
	shape[0] = 1;
	new ArrayDouble(shape);
	new ArrayDouble(shape);
	
	try {
	    NetcdfFile ncfile;
	    if (fromURL) {
		URL url = new URL(outputFileName);
		ncfile = new NetcdfFile(url);
	    } else {
		ncfile = new NetcdfFile(outputFileName);
	    }
	    System.out.println(ncfile.toString());

	    int i;
	    for ( Variable v : ncfile.getVariables()) {
		double firstR;
		System.out.println("variable " + v.getName());
		Array vArray = v.read();
		Index ima = vArray.getIndex();
		if (v.getName().equals("t_x") ) {
		    System.out.println(v.getName());
		    Dimension firstDim = v.getDimension(0);
		    t_nx = firstDim.getLength();
		    System.out.println("t_nx = " + t_nx);
		    outputrr = vArray;
		    // get first interval
		    firstR = outputrr.getDouble(ima.set(0));
		    if (firstR < 0) {
			xMirror = true;
			firstR = -firstR;
			System.out.println("xMirror ---");
		    }
		    // Reference spacing, taken from the first two absolute coordinates.
		    double dr1 = Math.abs( Math.abs(outputrr.getDouble(ima.set(1)))
					   - firstR );
		    for (i = 1; i < t_nx - 1; i++){
			double thisR = Math.abs(outputrr.getDouble(ima.set(i)));
			double thisDr = Math.abs(Math.abs(outputrr.getDouble(ima.set(i+1))) - thisR);
			// if an interval is 5% different from previous
			// then it must be the start of the paraxial image
			if ( thisDr > dr1*1.05 || dr1 > thisDr*1.05 ) {
			    if (xMirror) {
				// Flipping makes paraxialStart the number of columns from i to the end, and the
				// mirrored code below uses it as the paraxial width.
				paraxialStart = t_nx - i;
			    } else {
				paraxialStart = i;
			    }
			    System.out.println("paraxialStart = " + paraxialStart);
			    break;
			}
		    }
		    if (xMirror) {
			// Coordinates are negated so the mirrored bounds come out positive, with the fw
			// section at the start of the data and the paraxial section starting at index t_nx -
			// paraxialStart.
			s_xMax = -(outputrr.getDouble(ima.set(0)))/100.;
			s_xMin = -(outputrr.getDouble(ima.set(t_nx - paraxialStart - 1)))/100.;
			p_xMax = -(outputrr.getDouble(ima.set(t_nx - paraxialStart)))/100.;
			p_xMin = -(outputrr.getDouble(ima.set(t_nx - 1)))/100.;
			pixelsPerR = (t_nx - 1 - paraxialStart)/(s_xMax - s_xMin);
			pixelsPerRParaxial = paraxialStart / (p_xMax -p_xMin);
		    } else {
			// Continuing the example, after dividing by 100: s_x spans 0 to 0.02 and p_x spans
			// 0.03 to 0.04, so pixelsPerR = 3/0.02 = 150, pixelsPerRParaxial = 3/0.01 = 300, and
			// paraxialXScale = 0.5.
			s_xMin = (outputrr.getDouble(ima.set(0)))/100.;
			s_xMax = (outputrr.getDouble(ima.set(paraxialStart - 1)))/100.;
			p_xMin = (outputrr.getDouble(ima.set(paraxialStart)))/100.;
			p_xMax = (outputrr.getDouble(ima.set(t_nx - 1)))/100.;
			pixelsPerR = paraxialStart/(s_xMax - s_xMin);
			pixelsPerRParaxial = (t_nx-paraxialStart) / (p_xMax -p_xMin);
		    }
		    paraxialXScale = (float) (pixelsPerR / pixelsPerRParaxial);
		    System.out.println("fw r: " + s_xMin + " " + s_xMax);
		    System.out.println("paraxial r: " + p_xMin + " " + p_xMax);
		    System.out.println("pixelsPerR = " + pixelsPerR);
		    System.out.println("pixelsPerRParaxial = " + pixelsPerRParaxial);
		    System.out.println("paraxialXScale = " + paraxialXScale);
		} else if (v.getName().equals("t_y") ) {
		    System.out.println(v.getName());
		    Dimension firstDim2 = v.getDimension(0);
		    t_ny = firstDim2.getLength();
		    System.out.println("t_ny = " + t_ny);
		    outputzz = vArray;
		    yMin = (outputzz.getDouble(ima.set(0)))/100.;
		    yMax = (outputzz.getDouble(ima.set(t_ny - 1)))/100.;
		    System.out.println("y: " + yMin +" " + yMax);
		    // Example: 101 rows over y from 0 to 1 give 101 pixels per unit.
		    pixelsPerZ = t_ny / (yMax - yMin);
		} else if (v.getName().equals("Min") ) {
		    tMin = (vArray.getDouble(ima.set(0)));
		} else if (v.getName().equals("Max") ) {
		    tMax= (vArray.getDouble(ima.set(0)));
		} else if (v.getName().equals("scaler")) {
		    tScaler = (vArray.getDouble(ima.set(0)));
		} else if (v.getName().equals("pInMin") ) {
		    pInMin = (vArray.getDouble(ima.set(0)));
		} else if (v.getName().equals("pInMax")) {
		    pInMax = (vArray.getDouble(ima.set(0)));
		} else if (v.getName().equals("pInScaler") ) {
		    pInScaler = (vArray.getDouble(ima.set(0)));
		} else if (v.getName().equals("pOutMin")) {
		    pOutMin = (vArray.getDouble(ima.set(0)));
		} else if (v.getName().equals("pOutMax")) {
		    pOutMax = (vArray.getDouble(ima.set(0)));
		} else if (v.getName().equals("pOutScaler") ) {
		    pOutScaler = (vArray.getDouble(ima.set(0)));
		} else if (v.getName().equals("pIn")) {
		    // Only pIn sets p_nx and p_ny, so getPImage for pOut reuses pIn's size.
		    p_nx = v.getDimension(1).getLength();
		    p_ny = v.getDimension(0).getLength();
		    System.out.println("  p_nx, p_ny " + p_nx + " " + p_ny);
		    pInImage = getPImage(vArray, ima, true);
		} else if (v.getName().equals("pOut")) {
		    pOutImage = getPImage(vArray, ima, false);
		} else if (v.getName().equals("t_all")) {
		    System.out.println("  tMin:  " + tMin + " " + tMax + " " + tScaler);
		    t = new float[t_ny][t_nx];
		    if (xMirror) {
			fwImage = new BufferedImage(t_nx - paraxialStart, t_ny, BufferedImage.TYPE_INT_RGB);
			paraxialImage = new BufferedImage(paraxialStart, t_ny, BufferedImage.TYPE_INT_RGB);
			System.out.println("fwImage " + fwImage.getWidth() + " " + fwImage.getHeight());
			System.out.println("paraxialImage " + paraxialImage.getWidth() + " " + paraxialImage.getHeight());
			for (i = 0; i < t_ny; i++) {
			    int i2 = 0;
			    int i3 = 0;
			    for (int j = 0; j < t_nx; j++) {
				// Stored bytes are signed, so adding 128 maps -128..127 to 0..255. Reading column
				// t_nx-j-1 walks the grid from its right end, so the first paraxialStart columns
				// visited fill paraxialImage and both images come out mirrored, while t keeps the
				// file's column order.
				float mag = vArray.getByte(ima.set(i,t_nx-j-1)) + 128;
				t[i][t_nx-1-j] = DrawingPanel.rescale(mag, tScaler, tMin);
				int originalGamma = (int)mag;
				// Packs the same value into red, green and blue to give a gray pixel; TYPE_INT_RGB
				// ignores the alpha byte.
				int newGamma = 255 << 24 | originalGamma << 16
				    | originalGamma << 8 | originalGamma;
				if (j >= paraxialStart) {
				    fwImage.setRGB(i2, t_ny-1-i, newGamma);
				    i2++;
				} else {
				    paraxialImage.setRGB(i3, t_ny-1-i, newGamma);
				    i3++;
				}	       	
			    }
			}
		    } else {
			fwImage = new BufferedImage(paraxialStart, t_ny, BufferedImage.TYPE_INT_RGB);
			paraxialImage = new BufferedImage(t_nx - paraxialStart, t_ny, BufferedImage.TYPE_INT_RGB);
			System.out.println("fwImage " + fwImage.getWidth() + " " + fwImage.getHeight());
			System.out.println("paraxialImage " + paraxialImage.getWidth() + " " + paraxialImage.getHeight());
			for (i = 0; i < t_ny; i++) {
			    for (int j = 0; j < t_nx; j++) {
				float mag = vArray.getByte(ima.set(i,j)) + 128;
				t[i][j] = DrawingPanel.rescale(mag, tScaler, tMin);
				int originalGamma = (int)mag;
				int newGamma = 255 << 24 | originalGamma << 16
				    | originalGamma << 8 | originalGamma;		
				if (j < paraxialStart) {
				    fwImage.setRGB(j, t_ny-1-i, newGamma);
				} else {
				    paraxialImage.setRGB(j - paraxialStart, t_ny-1-i, newGamma);
				}         
			    }
			}
		    }
		}
	    }
	} catch (Exception e) {
	    if (outputFileName.length() > 0) {
		System.out.println(e);
		System.out.println(outputFileName + " - could not get output image.");
		// Returning here skips the final assignment and leaves readImage false.
		return;
	    }
	}
	
	readImage = true;
    }

    /**
     * Renders one p grid as a grayscale image, flipped vertically and also horizontally under
     * xMirror, and stores the rescaled values in pInElVis or pOutElVis according to isIn; p_nx and
     * p_ny must already be set.
     */
    BufferedImage getPImage(Array vArray, Index ima, boolean isIn) {
	if (isIn) {
	    pInElVis = new float[p_ny][p_nx];
	} else {
	    pOutElVis = new float[p_ny][p_nx];
	}
	BufferedImage pImage = new BufferedImage(p_nx, p_ny, BufferedImage.TYPE_INT_RGB);
	System.out.println("pImage " + pImage.getWidth() + " " + pImage.getHeight());
	int i,j;
	if (xMirror) {
	    for (i = 0; i < p_ny; i++) {
		for (j = 0; j < p_nx; j++) {
		    float mag = vArray.getByte(ima.set(i,j)) + 128;
		    if (isIn) {
			pInElVis[i][p_nx - 1 - j] = DrawingPanel.rescale(mag, pInScaler, pInMin);
		    } else {
			pOutElVis[i][p_nx - 1 - j] = DrawingPanel.rescale(mag, pOutScaler, pOutMin);
		    }
		    // Square-root brightening: mag 64 gives 255*sqrt(64/255) = 127.7, which truncates to
		    // 127.
		    float gamma = (float) (255.*Math.pow((mag/255.), .5));
		    int originalGamma = (int)gamma;
		    int newGamma = 255 << 24 | originalGamma << 16
			| originalGamma << 8 | originalGamma;
		    pImage.setRGB(p_nx - 1 - j, p_ny - 1 - i, newGamma);
		}
	    }
	} else {
	    for (i = 0; i < p_ny; i++) {
		for (j = 0; j < p_nx; j++) {
		    float mag = vArray.getByte(ima.set(i,j)) + 128;
		    if (isIn) {
			pInElVis[i][j] = DrawingPanel.rescale(mag, pInScaler, pInMin);
		    } else {
			pOutElVis[i][j] = DrawingPanel.rescale(mag, pOutScaler, pOutMin);
		    }
		    float gamma = (float) (255.*Math.pow((mag/255.), .5));
		    int originalGamma = (int)gamma;
		    int newGamma = 255 << 24 | originalGamma << 16
			| originalGamma << 8 | originalGamma;
		    pImage.setRGB(j, p_ny - 1 - i, newGamma);
		}
	    }
	}

	return pImage;
    }

    /**
     * Exponent that undoes the current pixel encoding; the starting value of 2 matches the square
     * root applied in getPImage.
     */
    private double gamma = 2.;

    /**
     * Re-encodes every pIn and pOut pixel: the blue byte is raised to gamma to recover a linear
     * value, then raised to 1/newGamma. Example with gamma 2 and newGamma 1: 127 becomes
     * 255*(127/255)^2 = 63. Both images must already exist.
     */
    public void paraxialGamma(double newGamma) {
	int i, j, originalGamma, newGammaInt;
	double gammaScale = 1./newGamma;
	for (i = 0; i < p_ny; i++) {
	    for (j = 0; j < p_nx; j++) {
		originalGamma = (255 & pInImage.getRGB(j, i));
		newGammaInt = (int) (255. *
				     Math.pow( 
					      Math.pow( (originalGamma/255.), gamma)
					      , gammaScale ));
		newGammaInt = 255 << 24 | newGammaInt << 16
		    | newGammaInt << 8 | newGammaInt;
		pInImage.setRGB(j, i, newGammaInt);	
		originalGamma = (255 & pOutImage.getRGB(j, i));
		newGammaInt = (int) (255. *
				     Math.pow( 
					      Math.pow( (originalGamma/255.), gamma)
					      , gammaScale ));
		newGammaInt = 255 << 24 | newGammaInt << 16
		    | newGammaInt << 8 | newGammaInt;
		pOutImage.setRGB(j, i, newGammaInt);	
	    }
	}
	// Recorded so the next call undoes this encoding rather than the first one.
	gamma = newGamma;
    }

}
