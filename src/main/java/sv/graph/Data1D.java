/*
 * Holds one plotted series of float (x, fx) pairs, with optional per-point x and y error arrays,
 * and keeps derived state in step with it: data bounds from minMax, base-10 log copies from
 * computeLog, and the plot scales that draw uses to map values into a drawing area centred on the
 * origin. The constructors lead into create or initialize. The mutators rewrite the arrays and
 * then call minMax and computeLog, so later draws, crosshair readouts and nearest-point queries
 * see current values. The Xcount and Fxcount fill counters gate minMax, order and draw, which all
 * return early while either is zero. The same arrays are written to NetCDF variables, as metadata
 * in one pass and as data or text in another, and are written to or read from a simple binary
 * stream.
 */
package sv.graph;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Vector;

import ucar.ma2.ArrayDouble;
import ucar.ma2.Index;
import ucar.nc2.Dimension;
import ucar.nc2.NetcdfFileWriteable;

/**
 * Only read is synchronized; every other method touches the public arrays and counters without
 * locking. The Graphics and stroke fields are transient, so they are not serialized, and draw
 * assigns the strokes again on each call.
 */
public class Data1D implements GenericCloneable<Data1D>, Serializable {
    private static final long serialVersionUID = 1978617030088233248L;
    /**
     * Parallel with fx: index i of x and fx forms one point. After create, the first element is
     * the smaller of the two end x values, and setCrosshair uses x[0] and x[nPoints - 1] as the
     * lower and upper ends of the range.
     */
    public float[] x;
    public float[] fx;
    /**
     * Null unless a constructor receives dx or dy. draw uses yError for vertical bars of total
     * height yError[i], half above and half below the point, and listPoints appends it as a third
     * column.
     */
    public float[] xError;
    public float[] yError;
    private int thickness;
    private int style;
    private int arrow;
    /**
     * Point index range that restricts draw to the span from the smaller to the larger of the two
     * indices, the larger excluded. Both at -1, the default, means every point is drawn, and the
     * crosshair is drawn only while highlightStart is -1.
     */
    public int highlightStart;
    public int highlightEnd;
    private boolean showHighlight;
    /**
     * Offsets added to every mapped line-path coordinate in draw, in drawing units; they are also
     * written as whiteboard attributes.
     */
    public double transWidth;
    public double transHeight;
    public boolean selected;
    public boolean hovered;
    public String name;
    public String xName;
    /**
     * Number of points the arrays are treated as holding. Most loops run to nPoints, while minMax,
     * the swap count in order, and draw use Xcount and Fxcount instead.
     */
    public int nPoints;
    /**
     * Index of the next slot for addX or addFx. create, addPoints and readPoints leave both
     * counters equal to the points stored, while initialize resets them to zero.
     */
    private int Xcount;
    private int Fxcount;
    protected Color color;
    /**
     * One color per point, appended by create, addX and both addPoints overloads using the series
     * color at that moment; drawMarker reads entry i for marker i.
     */
    private Vector<Color> pointColor;
    public boolean showMarker;
    public boolean showLine;
    public boolean showCrosshair;
    public boolean skipMarker;
    /**
     * Step between drawn markers: 1 draws every point, and 3 draws points 0, 3, 6 and so on. It
     * must be at least 1, since the marker loop advances by it. read can also set it from the
     * stream.
     */
    public int markerSkipCount;
    private GLabel yCrosshairValue;
    protected boolean plotScaleSet;
    /**
     * Horizontal and vertical zoom factors, copied in element by element by setZoom and
     * setCrosshair. The plot scales are reset to the data span only while both are exactly 1.
     */
    protected double[] zoom;
    /**
     * Value span that maps onto the full area width or height. minMax and the point mutators set
     * it to the data span at zoom 1, and draw overwrites it with maxX - minX and maxY - minY on
     * every call.
     */
    protected double plotXScale;
    protected double plotYScale;
    /**
     * Bounds from the last minMax call. They stay at zero until minMax runs, because neither
     * create nor read calls it.
     */
    protected float xMinData;
    protected float xMaxData;
    protected float fxMinData;
    protected float fxMaxData;
    private double xCrosshair;
    private double yCrosshair;
    transient Graphics g;
    /**
     * Running byte count across read calls, never reset here, so several series read from one
     * stream add up. Example: name "ab", flags present and 3 points give 4 + 2 + 4 + 4 + 4 + 24 =
     * 42.
     */
    public int bytesRead;
    public boolean ind;
    /**
     * The stroke found on the Graphics2D when draw starts, kept so it can be put back after the
     * styled and dashed strokes.
     */
    transient Stroke solidStroke;
    transient BasicStroke bStroke;
    /**
     * Base-10 logs of x and fx, rebuilt by computeLog; draw and drawMarker read them instead of
     * the raw arrays whenever the axis style is not Fx.LINEAR.
     */
    private float[] logx;
    private float[] logfx;
    /**
     * Smallest strictly positive x and fx found by minMax, or Float.MAX_VALUE when no value is
     * positive.
     */
    private float positiveMinimumX;
    private float positiveMinimumFX;

    /**
     * Copies every field through super.clone, then replaces the six float arrays with copies, so
     * data edits on one instance do not show in the other. The zoom array, pointColor vector and
     * crosshair label stay shared, so setZoom, or the label recoloring done by setColor, affects
     * both instances. If super.clone throws, the stack trace is printed and null is returned.
     */
    @Override // sv.graph.GenericCloneable
    public Data1D clone() {
        Data1D c = null;
        try {
            c = (Data1D) super.clone();
            c.x = cloneIfNotNull(this.x);
            c.fx = cloneIfNotNull(this.fx);
            c.xError = cloneIfNotNull(this.xError);
            c.yError = cloneIfNotNull(this.yError);
            c.logx = cloneIfNotNull(this.logx);
            c.logfx = cloneIfNotNull(this.logfx);
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return c;
    }

    /**
     * Null stays null, so absent error or log arrays remain absent in the copy.
     */
    private float[] cloneIfNotNull(float[] array) {
        if (array == null) {
            return null;
        }
        return array.clone();
    }

    /**
     * Leaves x and fx null and nPoints at zero, so addPoints must supply the data before use. The
     * label starts black, while the other constructors give it the series color, which is null
     * until setColor.
     */
    public Data1D() {
        this.thickness = 1;
        this.style = 80;
        this.arrow = 110;
        this.highlightStart = -1;
        this.highlightEnd = -1;
        this.showHighlight = false;
        this.transWidth = 0.0d;
        this.transHeight = 0.0d;
        this.selected = false;
        this.hovered = false;
        this.color = null;
        this.pointColor = new Vector<>();
        this.showMarker = false;
        this.showLine = true;
        this.showCrosshair = false;
        this.skipMarker = false;
        this.markerSkipCount = 1;
        this.plotScaleSet = false;
        this.zoom = new double[]{1.0d, 1.0d};
        this.bytesRead = 0;
        this.ind = false;
        this.yCrosshairValue = new GLabel("yCrosshair", 0.5f, 0.05f, "Serif", "Bold", 0.03f, Color.BLACK, 0.0f);
    }

    /**
     * Allocates nPoints empty slots for addX and addFx to fill. Both counters start at zero, so
     * minMax and draw do nothing until at least one slot of each array is filled.
     */
    public Data1D(String name, int nPoints) {
        this.thickness = 1;
        this.style = 80;
        this.arrow = 110;
        this.highlightStart = -1;
        this.highlightEnd = -1;
        this.showHighlight = false;
        this.transWidth = 0.0d;
        this.transHeight = 0.0d;
        this.selected = false;
        this.hovered = false;
        this.color = null;
        this.pointColor = new Vector<>();
        this.showMarker = false;
        this.showLine = true;
        this.showCrosshair = false;
        this.skipMarker = false;
        this.markerSkipCount = 1;
        this.plotScaleSet = false;
        this.zoom = new double[]{1.0d, 1.0d};
        this.bytesRead = 0;
        this.ind = false;
        initialize(name, nPoints);
        this.nPoints = nPoints;
        this.showLine = true;
        this.showMarker = false;
    }

    /**
     * Each row of xfx is one point, with x in column 0 and fx in column 1; an empty array gives
     * zero points.
     */
    public Data1D(String name, double[][] xfx) {
        this.thickness = 1;
        this.style = 80;
        this.arrow = 110;
        this.highlightStart = -1;
        this.highlightEnd = -1;
        this.showHighlight = false;
        this.transWidth = 0.0d;
        this.transHeight = 0.0d;
        this.selected = false;
        this.hovered = false;
        this.color = null;
        this.pointColor = new Vector<>();
        this.showMarker = false;
        this.showLine = true;
        this.showCrosshair = false;
        this.skipMarker = false;
        this.markerSkipCount = 1;
        this.plotScaleSet = false;
        this.zoom = new double[]{1.0d, 1.0d};
        this.bytesRead = 0;
        this.ind = false;
        create(name, xfx.length, null, null, xfx, null, null);
    }

    /**
     * interpolate resamples x to fx.length entries, so the two arrays may differ in length. With
     * only two x values, they become the ends of an evenly spaced axis.
     */
    public Data1D(String name, float[] x, float[] fx) {
        this.thickness = 1;
        this.style = 80;
        this.arrow = 110;
        this.highlightStart = -1;
        this.highlightEnd = -1;
        this.showHighlight = false;
        this.transWidth = 0.0d;
        this.transHeight = 0.0d;
        this.selected = false;
        this.hovered = false;
        this.color = null;
        this.pointColor = new Vector<>();
        this.showMarker = false;
        this.showLine = true;
        this.showCrosshair = false;
        this.skipMarker = false;
        this.markerSkipCount = 1;
        this.plotScaleSet = false;
        this.zoom = new double[]{1.0d, 1.0d};
        this.bytesRead = 0;
        this.ind = false;
        create(name, fx.length, interpolate(x, fx.length), fx, null, null, null);
    }

    /**
     * A zero nPoints takes the shorter of the two lengths, so x of 5 entries and fx of 4 give 4
     * points. Any other nPoints must not exceed either length.
     */
    public Data1D(String name, int nPoints, float[] x, float[] fx) {
        this.thickness = 1;
        this.style = 80;
        this.arrow = 110;
        this.highlightStart = -1;
        this.highlightEnd = -1;
        this.showHighlight = false;
        this.transWidth = 0.0d;
        this.transHeight = 0.0d;
        this.selected = false;
        this.hovered = false;
        this.color = null;
        this.pointColor = new Vector<>();
        this.showMarker = false;
        this.showLine = true;
        this.showCrosshair = false;
        this.skipMarker = false;
        this.markerSkipCount = 1;
        this.plotScaleSet = false;
        this.zoom = new double[]{1.0d, 1.0d};
        this.bytesRead = 0;
        this.ind = false;
        if (nPoints == 0) {
            nPoints = Math.min(x.length, fx.length);
        }
        create(name, nPoints, x, fx, null, null, null);
    }

    /**
     * The error arrays are copied in the same order as the points, so each non-null one must hold
     * at least nPoints values.
     */
    public Data1D(String name, int nPoints, float[] x, float[] fx, float[] dx, float[] dy) {
        this.thickness = 1;
        this.style = 80;
        this.arrow = 110;
        this.highlightStart = -1;
        this.highlightEnd = -1;
        this.showHighlight = false;
        this.transWidth = 0.0d;
        this.transHeight = 0.0d;
        this.selected = false;
        this.hovered = false;
        this.color = null;
        this.pointColor = new Vector<>();
        this.showMarker = false;
        this.showLine = true;
        this.showCrosshair = false;
        this.skipMarker = false;
        this.markerSkipCount = 1;
        this.plotScaleSet = false;
        this.zoom = new double[]{1.0d, 1.0d};
        this.bytesRead = 0;
        this.ind = false;
        create(name, nPoints, x, fx, null, dx, dy);
    }

    /**
     * Replaces the data through create and then, unlike the constructors, calls minMax so the
     * bounds and plot scales match the new points. pointColor keeps its old entries and gains one
     * per new point.
     */
    public void setPoints(float[] x, float[] fx) {
        create(this.name, fx.length, interpolate(x, fx.length), fx, null, null, null);
        minMax();
    }

    /**
     * Copies the inputs into fresh arrays, reading them backwards when the first x is greater than
     * the last: x = {3, 2, 1} is stored as {1, 2, 3}, with fx and the errors reversed alongside.
     * Only the two end values are compared; interior order is kept as given. When x is null, the
     * rows of xfx supply both coordinates. It rebuilds the logs and sets both counters to nPoints,
     * but leaves the bounds to minMax.
     */
    private void create(String name, int nPoints, float[] x, float[] fx, double[][] xfx, float[] dx, float[] dy) {
        this.nPoints = nPoints;
        this.name = name;
        this.x = new float[this.nPoints];
        this.fx = new float[this.nPoints];
        if (dx != null) {
            this.xError = new float[this.nPoints];
        }
        if (dy != null) {
            this.yError = new float[this.nPoints];
        }
        int i0 = 0;
        int incr = 1;
        // With fewer than two points there is nothing to reverse, and the guard also keeps index
        // nPoints - 1 from being read for an empty input.
        if (this.nPoints > 1) {
            if (x != null) {
                if (x[0] > x[this.nPoints - 1]) {
                    i0 = this.nPoints - 1;
                    incr = -1;
                }
            } else if (xfx[0][0] > xfx[this.nPoints - 1][0]) {
                i0 = this.nPoints - 1;
                incr = -1;
            }
        }
        for (int i = 0; i < this.nPoints; i++) {
            if (x != null) {
                this.x[i] = x[i0];
                this.fx[i] = fx[i0];
            } else {
                this.x[i] = (float) xfx[i0][0];
                this.fx[i] = (float) xfx[i0][1];
            }
            if (dx != null) {
                this.xError[i] = dx[i0];
            }
            if (dy != null) {
                this.yError[i] = dy[i0];
            }
            // Appended rather than reset, so pointColor keeps entries from earlier data.
            this.pointColor.addElement(this.color);
            i0 += incr;
        }
        // Logs are rebuilt here because draw reads them by point index on logarithmic axes.
        computeLog();
        this.Xcount = this.nPoints;
        this.Fxcount = this.nPoints;
        this.showLine = true;
        this.showMarker = false;
        this.yCrosshairValue = new GLabel("yCrosshair", 0.5f, 0.05f, "Serif", "Bold", 0.03f, this.color, 0.0f);
    }

    /**
     * Returns nPoints x values. When the lengths match, it returns the input array itself. When
     * more values are needed, it builds an even grid between the first and last input values. When
     * fewer are needed, it picks every (length / nPoints)-th input.
     */
    public static float[] interpolate(float[] x, int nPoints) {
        float[] f = new float[nPoints];
        if (nPoints == x.length) {
            f = x;
        } else if (nPoints > x.length) {
            for (int i = 0; i < f.length; i++) {
                f[i] = x[0] + i * ((x[x.length - 1] - x[0]) / (f.length - 1));
            }
        } else if (nPoints < x.length) {
            // Example: 10 inputs and nPoints 4 pick indices floor(2.5 * i), which are 0, 2, 5 and
            // 7.
            for (int i2 = 0; i2 < nPoints; i2++) {
                double d = nPoints;
                double r = x.length;
                f[i2] = x[(int) ((r / d) * i2)];
            }
        }
        return f;
    }

    public double getTransWidth() {
        return this.transWidth;
    }

    public double getTransHeight() {
        return this.transHeight;
    }

    public void setTransWidth(double transWidth) {
        this.transWidth = transWidth;
    }

    public void setTransHeight(double transHeight) {
        this.transHeight = transHeight;
    }

    /**
     * Multiplies every x by xScale and every fx by fxScale, then refreshes the bounds and logs.
     * The loop runs over x.length, so fx must be at least as long. A negative factor flips signs
     * without reordering the arrays.
     */
    public void scale(float xScale, float fxScale) {
        for (int i = 0; i < this.x.length; i++) {
            this.x[i] = this.x[i] * xScale;
            this.fx[i] = this.fx[i] * fxScale;
        }
        minMax();
        computeLog();
    }

    /**
     * Adds constant offsets and refreshes the same derived state. A shift can move values across
     * zero, which changes the positive minima and the clamped logs.
     */
    public void shiftData(float xShift, float fxShift) {
        for (int i = 0; i < this.x.length; i++) {
            this.x[i] = this.x[i] + xShift;
            this.fx[i] = this.fx[i] + fxShift;
        }
        minMax();
        computeLog();
    }

    /**
     * Allocates new log arrays of nPoints entries on each call, so both x and fx must hold at
     * least nPoints values.
     */
    protected void computeLog() {
        this.logx = new float[this.nPoints];
        this.logfx = new float[this.nPoints];
        double logTen = Math.log(10.0d);
        for (int ih = 0; ih < this.nPoints; ih++) {
            // Values at or below zero are clamped to Float.MIN_VALUE, the smallest positive float,
            // so they map to about -44.85 rather than NaN or negative infinity.
            float xtmp = Math.max(this.x[ih], Float.MIN_VALUE);
            this.logx[ih] = (float) (Math.log(xtmp) / logTen);
            float fxtmp = Math.max(this.fx[ih], Float.MIN_VALUE);
            this.logfx[ih] = (float) (Math.log(fxtmp) / logTen);
        }
    }

    /**
     * Allocates new x and fx arrays of nPoints slots and zeroes the fill counters. It leaves
     * nPoints itself and pointColor unchanged, so callers set nPoints as needed.
     */
    protected void initialize(String name, int nPoints) {
        this.name = name;
        this.x = new float[nPoints];
        this.fx = new float[nPoints];
        this.Xcount = 0;
        this.Fxcount = 0;
        this.yCrosshairValue = new GLabel("yCrosshair", 0.5f, 0.05f, "Serif", "Bold", 0.03f, this.color, 0.0f);
    }

    /**
     * The header shows Xcount, the filled count, while the rows run to nPoints.
     */
    protected void print() {
        System.out.println("Data1D: " + this.Xcount + " points");
        for (int i = 0; i < this.nPoints; i++) {
            System.out.println(this.x[i] + " " + this.fx[i]);
        }
    }

    /**
     * Stores the value in the next free x slot and records the current series color for it. It
     * throws ArrayIndexOutOfBoundsException once every allocated slot is used. addFx has no color
     * step, so pointColor grows with x only.
     */
    public void addX(float anX) {
        this.x[this.Xcount] = anX;
        this.Xcount++;
        this.pointColor.addElement(this.color);
    }

    public void addFx(float aFX) {
        this.fx[this.Fxcount] = aFX;
        this.Fxcount++;
    }

    /**
     * Discards the current data and takes the first nPts rows of pts, with column 0 as x and
     * column 1 as fx, then refreshes the bounds and logs. The error arrays are left as they were.
     */
    public void addPoints(double[][] pts, int nPts) {
        this.x = new float[nPts];
        this.fx = new float[nPts];
        this.Xcount = 0;
        this.Fxcount = 0;
        for (int i = 0; i < nPts; i++) {
            this.x[this.Xcount++] = (float) pts[i][0];
            this.fx[this.Fxcount++] = (float) pts[i][1];
            this.pointColor.addElement(this.color);
        }
        this.nPoints = nPts;
        this.Xcount = this.nPoints;
        this.Fxcount = this.nPoints;
        minMax();
        computeLog();
        if (this.zoom[0] == 1.0d && this.zoom[1] == 1.0d) {
            this.plotXScale = this.xMaxData - this.xMinData;
            this.plotYScale = this.fxMaxData - this.fxMinData;
        }
    }

    /**
     * Builds one text row per point: x and fx, plus the error when yError exists, separated by
     * single spaces and ending with the platform line separator. Values use Float.toString, so
     * 1.5, 2.0 and 0.1 give "1.5 2.0 0.1".
     */
    public Vector<String> listPoints() {
        Vector<String> lines = new Vector<>();
        String nlString = System.getProperty("line.separator");
        for (int i = 0; i < this.nPoints; i++) {
            Float dv1 = new Float(this.x[i]);
            Float dv2 = new Float(this.fx[i]);
            String line = new String(dv1.toString() + " " + dv2.toString());
            if (this.yError != null) {
                Float dv3 = new Float(this.yError[i]);
                line = line.concat(" " + dv3.toString());
            }
            lines.add(line + nlString);
        }
        return lines;
    }

    public void drawMarker(boolean doDraw) {
        this.showMarker = doDraw;
    }

    /**
     * Only the exact lowercase string "true" turns markers on. "TRUE", "yes" or any other text
     * turns them off, and null throws NullPointerException.
     */
    public void drawMarker(String cond) {
        if (cond.equals("true")) {
            this.showMarker = true;
        } else {
            this.showMarker = false;
        }
    }

    /**
     * Sets the marker step used by drawMarker and turns on skipMarker and ind. The count must be
     * at least 1, because the marker loop adds it to its index.
     */
    public void skipPoints(int numPointsToSkip) {
        this.markerSkipCount = numPointsToSkip;
        this.skipMarker = true;
        this.ind = true;
    }

    public void drawLine(boolean doDraw) {
        this.showLine = doDraw;
    }

    /**
     * Same parsing rule as drawMarker(String): only "true" enables the line.
     */
    public void drawLine(String cond) {
        if (cond.equals("true")) {
            this.showLine = true;
        } else {
            this.showLine = false;
        }
    }

    protected void setXName(String name) {
        this.xName = name;
    }

    /**
     * Copies the two factors into the existing zoom array rather than keeping the caller's array,
     * so later edits to the argument do not reach this series. At zoom 1, 1 the plot scales go
     * back to the data span.
     */
    protected void setZoom(double[] zoom) {
        this.zoom[0] = zoom[0];
        this.zoom[1] = zoom[1];
        if (this.zoom[0] == 1.0d && this.zoom[1] == 1.0d) {
            this.plotXScale = this.xMaxData - this.xMinData;
            this.plotYScale = this.fxMaxData - this.fxMinData;
        }
    }

    /**
     * Appends the first d.nPoints points of d after the current ones, so {1, 2} followed by {5}
     * gives x = {1, 2, 5}. No sorting or duplicate check is done. The bounds and logs are then
     * recomputed over the combined data.
     */
    public void addPoints(Data1D d) {
        int newLength = d.nPoints + this.nPoints;
        float[] tmpx = new float[newLength];
        float[] tmpfx = new float[newLength];
        for (int i = 0; i < this.nPoints; i++) {
            tmpx[i] = this.x[i];
            tmpfx[i] = this.fx[i];
        }
        this.x = new float[newLength];
        this.fx = new float[newLength];
        for (int i2 = 0; i2 < this.nPoints; i2++) {
            this.x[i2] = tmpx[i2];
            this.fx[i2] = tmpfx[i2];
        }
        // id walks the arrays of d from index 0, while i3 fills the tail of this series.
        int id = 0;
        for (int i3 = this.nPoints; i3 < newLength; i3++) {
            this.x[i3] = d.x[id];
            this.fx[i3] = d.fx[id];
            id++;
            this.pointColor.addElement(this.color);
        }
        this.nPoints = newLength;
        this.Fxcount = newLength;
        this.Xcount = newLength;
        minMax();
        computeLog();
        if (this.zoom[0] == 1.0d && this.zoom[1] == 1.0d) {
            this.plotXScale = this.xMaxData - this.xMinData;
            this.plotYScale = this.fxMaxData - this.fxMinData;
        }
    }

    /**
     * Overwrites one point in place, then rescans every point for the bounds and recomputes every
     * log, so each call takes time linear in the series length.
     */
    public void setPoint(int index, float x, float y) {
        this.x[index] = x;
        this.fx[index] = y;
        minMax();
        computeLog();
    }

    /**
     * Scans the filled part of both arrays, counted by Xcount and Fxcount, for the minimum,
     * maximum and smallest positive value. At zoom 1, 1 it also sets the plot scales to the spans.
     * Example: x = {-2, 0, 3, 1} gives xMin -2, xMax 3 and positiveMinimumX 1.
     */
    public void minMax() {
        if (this.Xcount == 0 || this.Fxcount == 0) {
            return;
        }
        this.xMinData = this.x[0];
        this.xMaxData = this.x[0];
        this.fxMinData = this.fx[0];
        this.fxMaxData = this.fx[0];
        // The positive minimum is seeded with the first value only if that value is positive.
        // Otherwise Float.MAX_VALUE stands until a positive value appears, and remains if none
        // does.
        if (this.xMinData > 0.0d) {
            this.positiveMinimumX = this.xMinData;
        } else {
            this.positiveMinimumX = Float.MAX_VALUE;
        }
        if (this.fxMinData > 0.0d) {
            this.positiveMinimumFX = this.fxMinData;
        } else {
            this.positiveMinimumFX = Float.MAX_VALUE;
        }
        // With a single filled x slot no scan runs, and the fx scan sits inside the same branch.
        if (this.Xcount > 1) {
            for (int i = 1; i < this.Xcount; i++) {
                if (this.x[i] < this.xMinData) {
                    this.xMinData = this.x[i];
                }
                if (this.x[i] > 0.0d && this.x[i] < this.positiveMinimumX) {
                    this.positiveMinimumX = this.x[i];
                }
                if (this.x[i] > this.xMaxData) {
                    this.xMaxData = this.x[i];
                }
            }
            for (int i2 = 1; i2 < this.Fxcount; i2++) {
                if (this.fx[i2] < this.fxMinData) {
                    this.fxMinData = this.fx[i2];
                }
                if (this.fx[i2] > 0.0d && this.fx[i2] < this.positiveMinimumFX) {
                    this.positiveMinimumFX = this.fx[i2];
                }
                if (this.fx[i2] > this.fxMaxData) {
                    this.fxMaxData = this.fx[i2];
                }
            }
        }
        // Zoomed views keep whatever plot scale was last set, so a rescan does not disturb them.
        if (this.zoom[0] == 1.0d && this.zoom[1] == 1.0d) {
            this.plotXScale = this.xMaxData - this.xMinData;
            this.plotYScale = this.fxMaxData - this.fxMinData;
        }
    }

    public float getPositiveMinimumX() {
        return this.positiveMinimumX;
    }

    public float getPositiveMinimumFX() {
        return this.positiveMinimumFX;
    }

    /**
     * Reverses x and fx together when the first x exceeds the last, so x = {5, 3, 1} becomes {1,
     * 3, 5}. As in create, only the end values decide.
     */
    public void order() {
        if (this.Xcount == 0 || this.Fxcount == 0) {
            return;
        }
        if (this.x[0] > this.x[this.nPoints - 1]) {
            for (int i = 0; i < this.Xcount / 2; i++) {
                float tmp = this.x[i];
                // Mirror index: with 5 points, i = 0 swaps with 4 and i = 1 with 3, while the
                // middle element stays put.
                int index = (this.nPoints - i) - 1;
                this.x[i] = this.x[index];
                this.x[index] = tmp;
                float ftmp = this.fx[i];
                this.fx[i] = this.fx[index];
                this.fx[index] = ftmp;
            }
        }
    }

    protected float getXMin() {
        return this.xMinData;
    }

    protected float getXMax() {
        return this.xMaxData;
    }

    protected float getFxMin() {
        return this.fxMinData;
    }

    protected float getFxMax() {
        return this.fxMaxData;
    }

    public Color getColor() {
        return this.color;
    }

    public int getThickness() {
        return this.thickness;
    }

    public int getArrow() {
        return this.arrow;
    }

    public int getStyle() {
        return this.style;
    }

    /**
     * Also recolors the crosshair label so its readout matches the series. Points already added
     * keep the color recorded for them in pointColor.
     */
    public void setColor(Color aColor) {
        this.color = aColor;
        this.yCrosshairValue.color = this.color;
    }

    public void setThickness(int itemNo) {
        this.thickness = itemNo;
    }

    public void setStyle(int itemNo) {
        this.style = itemNo;
    }

    public void setArrow(int itemNo) {
        this.arrow = itemNo;
    }

    protected void showCrosshair(boolean show) {
        this.showCrosshair = show;
    }

    protected void setGraphics(Graphics g) {
        this.g = g;
    }

    /**
     * Stores the crosshair x and the zoom for draw, and returns the series value at that x.
     * Outside the x range the value is the first or last fx. Inside, it is a straight-line
     * interpolation within the first segment whose ends bracket the crosshair. The result also
     * becomes the label text, formatted by NumberString.fix with the given digits. Example: x =
     * {0, 10}, fx = {2, 6} and xCrosshair 2.5 give 2 + 0.25 * 4 = 3.
     */
    protected double setCrosshair(double xCrosshair, double[] zoom, double digits) {
        this.xCrosshair = xCrosshair;
        this.zoom[0] = zoom[0];
        this.zoom[1] = zoom[1];
        // With no points the method returns early, leaving yCrosshair and the label text
        // unchanged.
        if (this.nPoints == 0) {
            return 0.0d;
        }
        if (this.nPoints == 1) {
            return this.x[0];
        }
        if (xCrosshair < this.x[0]) {
            this.yCrosshair = this.fx[0];
        } else if (xCrosshair > this.x[this.nPoints - 1]) {
            this.yCrosshair = this.fx[this.nPoints - 1];
        } else {
            for (int i = 0; i < this.nPoints - 1; i++) {
                if (xCrosshair >= this.x[i] && xCrosshair <= this.x[i + 1]) {
                    // The fraction of the way across the segment, times the segment's rise, is
                    // added to the left value; the arithmetic runs in float.
                    this.yCrosshair = (((((float) xCrosshair) - this.x[i]) / (this.x[i + 1] - this.x[i])) * (this.fx[i + 1] - this.fx[i])) + this.fx[i];
                    break;
                }
            }
        }
        Float d = new Float(this.yCrosshair);
        String cString = NumberString.fix(new String(d.toString()), digits);
        this.yCrosshairValue.setName(cString);
        return this.yCrosshair;
    }

    /**
     * Returns {min, max} of one coordinate over the points whose other coordinate lies in [min,
     * max]. Axis 1 filters on x and measures fx; any other axis filters on fx and measures x.
     * Points just outside the window add the value interpolated at the window edge: on the low
     * side only to the minimum, on the high side only to the maximum. Example: x = {0, 10, 20}, fx
     * = {0, 5, 10} and window 5 to 15 give {2.5, 7.5}.
     */
    public float[] localMinMax(int axis, float min, float max) {
        float[] mm = new float[2];
        mm[0] = Float.MAX_VALUE;
        mm[1] = -Float.MAX_VALUE;
        // With nothing inside or next to the window, the result stays {Float.MAX_VALUE,
        // -Float.MAX_VALUE}.
        if (axis == 1) {
            for (int i = 0; i < this.nPoints; i++) {
                if (this.x[i] >= min && this.x[i] <= max) {
                    if (this.fx[i] < mm[0]) {
                        mm[0] = this.fx[i];
                    }
                    if (this.fx[i] > mm[1]) {
                        mm[1] = this.fx[i];
                    }
                } else if (this.x[i] < min && i < this.nPoints - 2) {
                    if (this.x[i + 1] > min) {
                        float tmp = lerp(this.x[i], this.x[i + 1], min, this.fx[i], this.fx[i + 1]);
                        if (tmp < mm[0]) {
                            mm[0] = tmp;
                        }
                    }
                } else if (this.x[i] > max && i > 0) {
                    if (this.x[i - 1] < max) {
                        float tmp2 = lerp(this.x[i - 1], this.x[i], max, this.fx[i - 1], this.fx[i]);
                        if (tmp2 > mm[1]) {
                            mm[1] = tmp2;
                        }
                    }
                }
            }
        } else {
            for (int i2 = 0; i2 < this.nPoints; i2++) {
                if (this.fx[i2] >= min && this.fx[i2] <= max) {
                    if (this.x[i2] < mm[0]) {
                        mm[0] = this.x[i2];
                    }
                    if (this.x[i2] > mm[1]) {
                        mm[1] = this.x[i2];
                    }
                } else if (this.fx[i2] < min && i2 < this.nPoints - 2) {
                    if (this.fx[i2 + 1] > min) {
                        float tmp3 = lerp(this.fx[i2], this.fx[i2 + 1], min, this.x[i2], this.x[i2 + 1]);
                        if (tmp3 < mm[0]) {
                            mm[0] = tmp3;
                        }
                    }
                } else if (this.fx[i2] > max && i2 > 0) {
                    if (this.fx[i2 - 1] < max) {
                        float tmp4 = lerp(this.fx[i2 - 1], this.fx[i2], max, this.x[i2 - 1], this.x[i2]);
                        if (tmp4 > mm[1]) {
                            mm[1] = tmp4;
                        }
                    }
                }
            }
        }
        return mm;
    }

    /**
     * Maps u from the range a..b linearly onto v..w, so a = 0, b = 10, u = 5, v = 0, w = 5 gives
     * 2.5. Equal a and b divide by zero and yield an infinite or NaN float.
     */
    private float lerp(float a, float b, float u, float v, float w) {
        float t = (u - a) / (b - a);
        return ((w - v) * t) + v;
    }

    /**
     * Returns a Euclidean distance in data units from loc to a data point. It uses the left end of
     * each segment whose x range holds loc[0]; every point but the last when loc[0] is left of the
     * series; or the last point when loc[0] is at or past the last x. Example: x = {0, 1, 2} with
     * loc[0] = 1.5 checks only point 1. The result stays Double.MAX_VALUE when no case applies,
     * for example one point with loc[0] left of it.
     */
    public double shortestYDistance(double[] loc) {
        double dist = Double.MAX_VALUE;
        for (int i = 0; i < this.nPoints - 1; i++) {
            if ((loc[0] >= this.x[i] && loc[0] <= this.x[i + 1]) || loc[0] < this.x[0]) {
                double tmp = Point2D.distance(loc[0], loc[1], this.x[i], this.fx[i]);
                if (tmp < dist) {
                    dist = tmp;
                }
            }
        }
        // This case assigns the last-point distance outright, replacing whatever the loop found.
        if (loc[0] >= this.x[this.nPoints - 1]) {
            double tmp2 = Point2D.distance(loc[0], loc[1], this.x[this.nPoints - 1], this.fx[this.nPoints - 1]);
            dist = tmp2;
        }
        return dist;
    }

    /**
     * Returns {x, fx} of the point nearest to loc by Euclidean distance in raw data units, so an
     * axis with a much larger span dominates the distance. On ties the lower index wins.
     */
    public double[] closestPoint(double[] loc) {
        double dist = Double.MAX_VALUE;
        int index = 0;
        for (int i = 0; i < this.nPoints; i++) {
            double tmp = Point2D.distance(loc[0], loc[1], this.x[i], this.fx[i]);
            if (tmp < dist) {
                dist = tmp;
                index = i;
            }
        }
        double[] result = new double[2];
        result[0] = this.x[index];
        result[1] = this.fx[index];
        return result;
    }

    /**
     * Returns the index of the point nearest in x alone, the lower index on ties, or 0 for an
     * empty series.
     */
    public int closestXPoint(double[] loc) {
        double dist = Double.MAX_VALUE;
        int index = 0;
        for (int i = 0; i < this.nPoints; i++) {
            double tmp = Math.abs(loc[0] - this.x[i]);
            if (tmp < dist) {
                dist = tmp;
                index = i;
            }
        }
        return index;
    }

    /**
     * Serves two passes that must use the same datasetNumber so the variable name matches. With
     * writeData false, it declares a dimension named after the variable plus "D", sized nPoints,
     * and a double variable of that dimension by pairDimension, carrying style attributes. With
     * writeData true, it fills that variable, or with writeText it prints the values to out
     * instead. Example: datasetNumber 3 gives variable dataset3 and dimension dataset3D.
     */
    public String writeNetCDF(NetcdfFileWriteable ncFile, int datasetNumber, boolean writeData, Dimension pairDimension, boolean writeText,
            PrintStream out) {
        Integer number = new Integer(datasetNumber);
        String varName = "dataset" + number.toString();
        if (!writeData) {
            Dimension pointDimension = ncFile.addDimension(varName + "D", this.nPoints);
            Dimension[] dims = new Dimension[2];
            dims[0] = pointDimension;
            dims[1] = pairDimension;
            ncFile.addVariable(varName, double.class, dims);
            ncFile.addVariableAttribute(varName, "category", "dataset");
            ncFile.addVariableAttribute(varName, "name", NetCDFProc.ASCIIEncode(this.name));
            ncFile.addVariableAttribute(varName, "datasetType", "1D");
            ncFile.addVariableAttribute(varName, "thickness", new Integer(this.thickness));
            ncFile.addVariableAttribute(varName, "style", new Integer(this.style));
            ncFile.addVariableAttribute(varName, "color", NetCDFProc.colorEncode(this.color));
            ncFile.addVariableAttribute(varName, "showLine", new Boolean(this.showLine).toString());
            ncFile.addVariableAttribute(varName, "showMarker", new Boolean(this.showMarker).toString());
        } else if (!writeText) {
            // The values form an nPoints by 2 array, x in column 0 and fx in column 1, so
            // pairDimension in the declaring pass needs length 2 for the write to match the
            // declared shape.
            int[] shape = new int[2];
            shape[0] = this.nPoints;
            shape[1] = 2;
            ArrayDouble values = new ArrayDouble(shape);
            Index index = values.getIndex();
            for (int i = 0; i < this.nPoints; i++) {
                values.setDouble(index.set(i, 0), this.x[i]);
                values.setDouble(index.set(i, 1), this.fx[i]);
            }
            try {
                ncFile.write(varName, values);
            } catch (Exception e) {
                // Any failure from the library write is rethrown unchecked with the cause
                // attached.
                throw new IllegalStateException("Could not write to NetCDFFile.", e);
            }
        } else {
            int[] shape = new int[2];
            shape[0] = this.nPoints;
            shape[1] = 2;
            ArrayDouble values = new ArrayDouble(shape);
            Index index = values.getIndex();
            for (int i = 0; i < this.nPoints; i++) {
                values.setDouble(index.set(i, 0), this.x[i]);
                values.setDouble(index.set(i, 1), this.fx[i]);
            }
            System.out.println(values.copyToNDJavaArray().getClass() + " is ArrayDouble from class Data1D line 956");
            // Text form: the variable name and "=" on their own line, then one row per point with
            // values separated by ", ", and "; " after the very last value.
            out.print("\n" + varName + "=\n");
            double[][] rows = (double[][]) values.copyToNDJavaArray();
            for (int i = 0; i < rows.length; i++) {
                for (int j = 0; j < rows[i].length; j++) {
                    if (i == rows.length - 1 && j == rows[i].length - 1) {
                        // BigDecimal of a double prints its exact binary value with no exponent,
                        // so the float 0.1f prints as 0.100000001490116119384765625 and 1.5 prints
                        // as 1.5.
                        out.print(new BigDecimal(rows[i][j]).toPlainString() + "; ");
                    } else {
                        out.print(new BigDecimal(rows[i][j]).toPlainString() + ", ");
                    }
                }
                out.println();
            }
        }
        return varName;
    }

    /**
     * Same two-pass pattern as writeNetCDF, under "whiteboard" followed directly by boardIndex and
     * itemIndex, so board 2, item 5 gives whiteboard25. The attributes include the arrow, the
     * highlight range and the offsets. The declaring pass reads the color's components, so color
     * must be set by then.
     */
    public String writeWhiteboardNetCDF(NetcdfFileWriteable ncFile, int boardIndex, int itemIndex, boolean writeData, Dimension pairDimension,
            String datasetType, float indexValue, boolean writeText, OutputStream out) {
        String varName = "whiteboard" + boardIndex + "" + itemIndex;
        if (!writeData) {
            Dimension[] dims = new Dimension[2];
            dims[0] = ncFile.addDimension(varName + "D", this.nPoints);
            dims[1] = pairDimension;
            ncFile.addVariable(varName, double.class, dims);
            ncFile.addVariableAttribute(varName, "category", "whiteboard");
            ncFile.addVariableAttribute(varName, "name", this.name);
            ncFile.addVariableAttribute(varName, "color", this.color.getRed() + " " + this.color.getGreen() + " " + this.color.getBlue());
            ncFile.addVariableAttribute(varName, "thickness", new Integer(this.thickness));
            ncFile.addVariableAttribute(varName, "style", new Integer(this.style));
            ncFile.addVariableAttribute(varName, "arrow", new Integer(this.arrow));
            ncFile.addVariableAttribute(varName, "highlightStart", new Integer(this.highlightStart));
            ncFile.addVariableAttribute(varName, "highlightEnd", new Integer(this.highlightEnd));
            ncFile.addVariableAttribute(varName, "transWidth", new Double(this.transWidth));
            ncFile.addVariableAttribute(varName, "transHeight", new Double(this.transHeight));
            ncFile.addVariableAttribute(varName, "datasetType", datasetType);
            // The index attribute is added only for the exact, case-sensitive type "1DIndex".
            if (datasetType.equals("1DIndex")) {
                ncFile.addVariableAttribute(varName, "index", new Double(indexValue));
            }
        } else if (!writeText) {
            int[] shape = new int[2];
            shape[0] = this.nPoints;
            shape[1] = 2;
            ArrayDouble values = new ArrayDouble(shape);
            Index index = values.getIndex();
            for (int i = 0; i < this.nPoints; i++) {
                values.setDouble(index.set(i, 0), this.x[i]);
                values.setDouble(index.set(i, 1), this.fx[i]);
            }
            try {
                ncFile.write(varName, values);
            } catch (Exception e) {
                throw new IllegalStateException("Could not write to NetCDFFile.", e);
            }
        } else {
            int[] shape = new int[2];
            shape[0] = this.nPoints;
            shape[1] = 2;
            ArrayDouble values = new ArrayDouble(shape);
            Index index = values.getIndex();
            for (int i = 0; i < this.nPoints; i++) {
                values.setDouble(index.set(i, 0), this.x[i]);
                values.setDouble(index.set(i, 1), this.fx[i]);
            }
            System.out.println(values.copyToNDJavaArray().getClass() + " is ArrayDouble from class Data1D line 1030");
        }
        return varName;
    }

    /**
     * Writes the name length as an int, then the name as one byte per char with the high byte
     * dropped. Then come an int of -1 or -2 for showLine, another for showMarker, the point count,
     * all x values, and finally all fx values, each as a big-endian float. Errors are printed and
     * returned rather than thrown; null means success.
     */
    protected Exception writeSequential(DataOutputStream out) {
        try {
            out.writeInt(this.name.length());
            out.writeBytes(this.name);
            if (this.showLine) {
                out.writeInt(-1);
            } else {
                out.writeInt(-2);
            }
            if (this.showMarker) {
                out.writeInt(-1);
            } else {
                out.writeInt(-2);
            }
            out.writeInt(this.nPoints);
            for (int index = 0; index < this.nPoints; index++) {
                out.writeFloat(this.x[index]);
            }
            for (int index2 = 0; index2 < this.nPoints; index2++) {
                out.writeFloat(this.fx[index2]);
            }
            return null;
        } catch (Exception e) {
            System.out.println("Data1D::writeSequential exception " + e);
            return e;
        }
    }

    /**
     * Reads a name, optional line and marker ints and the points into this instance, replacing the
     * previous values, and adds the bytes consumed to bytesRead. Failures are printed and returned
     * rather than thrown, and fields already read keep their new values. Being synchronized, two
     * reads into the same object cannot interleave.
     */
    public synchronized Exception read(DataInputStream in) {
        try {
            int nameLength = in.readInt();
            if (nameLength < 0) {
                throw new IOException("Invalid name length " + nameLength);
            }
            // new String(bytes) decodes with the platform default charset.
            this.name = new String(readBytes(in, nameLength));
            this.bytesRead += 4 + nameLength;
            int val = in.readInt();
            this.bytesRead += 4;
            // -1 or -2 is a line flag followed by a marker value; any other value is the point count
            if (val != -1 && val != -2) {
                this.nPoints = val;
            } else {
                int type = val;
                val = in.readInt();
                this.bytesRead += 4;
                if (type == -1) {
                    this.showLine = true;
                } else {
                    this.showLine = false;
                }
                // A non-negative marker int turns markers on and becomes their step; any negative
                // value turns them off and resets the step to 1.
                if (val >= 0) {
                    this.showMarker = true;
                    this.markerSkipCount = val;
                } else {
                    this.showMarker = false;
                    this.markerSkipCount = 1;
                }
                this.nPoints = in.readInt();
                this.bytesRead += 4;
            }
            // A negative count is rejected before any point storage is allocated.
            if (this.nPoints < 0) {
                throw new IOException("Invalid point count " + this.nPoints);
            }
            // readPoints may shrink nPoints if the stream ends early. Its exception, if any,
            // becomes the return value of read once the logs are rebuilt.
            Exception pointsError = readPoints(in);
            computeLog();
            return pointsError;
        } catch (Exception ex) {
            System.out.println("Data1D::read exception " + ex);
            return ex;
        }
    }

    /**
     * Reads exactly length bytes in chunks of at most 8192, so memory grows with the bytes
     * actually received rather than with a large declared length. A short stream ends in
     * EOFException from readFully, and a zero length returns an empty array.
     */
    private static byte[] readBytes(DataInputStream in, int length) throws IOException {
        byte[] chunk = new byte[Math.min(length, 8192)];
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(chunk.length);
        int remaining = length;
        while (remaining > 0) {
            int count = Math.min(remaining, chunk.length);
            in.readFully(chunk, 0, count);
            buffer.write(chunk, 0, count);
            remaining -= count;
        }
        return buffer.toByteArray();
    }

    /**
     * Returns the array unchanged while used is below its length. Otherwise it returns a copy
     * twice as long (starting from 1 when empty), capped at limit. Doubling in long keeps a huge
     * length from wrapping negative. Example: length 8192, used 8192 and limit 20000 give 16384.
     */
    private static float[] ensureCapacity(float[] values, int used, int limit) {
        if (used < values.length) {
            return values;
        }
        return Arrays.copyOf(values, (int) Math.min(limit, 2L * Math.max(values.length, 1)));
    }

    private Exception readPoints(DataInputStream in) {
        // Starts with at most 8192 slots and grows on demand, so 20000 points grow from 8192 to
        // 16384 and then to 20000.
        int capacity = Math.min(this.nPoints, 8192);
        float[] xs = new float[capacity];
        float[] fxs = new float[capacity];
        int nx = 0;
        int nfx = 0;
        Exception result = null;
        try {
            while (nx < this.nPoints) {
                xs = ensureCapacity(xs, nx, this.nPoints);
                xs[nx] = in.readFloat();
                nx++;
            }
            while (nfx < this.nPoints) {
                fxs = ensureCapacity(fxs, nfx, this.nPoints);
                fxs[nfx] = in.readFloat();
                nfx++;
            }
            // Point bytes are counted only after both arrays are read in full; a partial read adds
            // nothing for points.
            this.bytesRead += 8 * this.nPoints;
        } catch (Exception ex) {
            System.out.println("Data1D::readPoints Reading points receiving error. " + ex);
            result = ex;
            // On failure the count shrinks to the number of x values read. fx may hold fewer
            // values, and its remaining slots stay zero.
            this.nPoints = nx;
        }
        // Rebuilds the arrays through initialize and the add methods, so the counters end at nx
        // and nfx and pointColor gains nx entries.
        initialize(this.name, this.nPoints);
        for (int i1 = 0; i1 < nx; i1++) {
            addX(xs[i1]);
        }
        for (int i12 = 0; i12 < nfx; i12++) {
            addFx(fxs[i12]);
        }
        return result;
    }

    /**
     * Draws the series into a Graphics2D whose origin is the centre of area. A value v maps to
     * width * (v - minX) / (maxX - minX) - width / 2 plus transWidth, so with width 200 and range
     * 0 to 10 the value 5 lands at 0 and 10 lands at 100; y follows the same rule with height. On
     * logarithmic axes the log10 arrays go through the same formula, so the bounds passed in must
     * be log10 values.
     */
    public void draw(Graphics2D g2, Rectangle2D.Float area, float minX, float maxX, float minY, float maxY, int iXstyle, int iYstyle) {
        java.awt.Dimension dRect = new java.awt.Dimension((int) area.getWidth(), (int) area.getHeight());
        if (this.Xcount == 0 || this.Fxcount == 0) {
            return;
        }
        g2.setColor(this.color);
        // Selected or hovered series keep their RGB but use alpha 140 of 255, which makes them
        // partly transparent.
        if (this.selected || this.hovered) {
            g2.setColor(new Color(this.color.getRed(), this.color.getGreen(), this.color.getBlue(), 140));
        }
        this.solidStroke = g2.getStroke();
        // The cast requires the caller's current stroke to be a BasicStroke; its width is the base
        // that thickness multiplies.
        this.bStroke = (BasicStroke) this.solidStroke;
        // Style 1 or 80 gives a solid line. Style 90 gives butt-capped dashes whose on and off
        // lengths both equal thickness, or 2 at thickness 1. Style 100 gives dashes of 15. Each of
        // these is thickness times the base width; any other style keeps the caller's stroke.
        if (this.style == 1 || this.style == 80) {
            g2.setStroke(new BasicStroke(this.thickness * this.bStroke.getLineWidth()));
        } else if (this.style == 90) {
            int intarrayLen = this.thickness == 1 ? 2 : this.thickness;
            float[] ff = {intarrayLen};
            g2.setStroke(new BasicStroke(this.thickness * this.bStroke.getLineWidth(), 0, 0, 10.0f, ff, 0.0f));
        } else if (this.style == 100) {
            float[] ff2 = {15.0f};
            g2.setStroke(new BasicStroke(this.thickness * this.bStroke.getLineWidth(), 0, 0, 10.0f, ff2, 0.0f));
        }
        GeneralPath path = new GeneralPath();
        double width = area.getWidth();
        double height = area.getHeight();
        // The visible range replaces the data span as the plot scale, both for this draw and for
        // the drawMarker call made from it.
        this.plotXScale = maxX - minX;
        this.plotYScale = maxY - minY;
        this.plotScaleSet = true;
        int start = 0;
        int stop = this.Xcount;
        // Example: highlightStart 7 and highlightEnd 3 draw indices 3 through 6, with the larger
        // index excluded.
        if (this.highlightStart > -1 && this.highlightEnd > -1) {
            start = Math.min(this.highlightStart, this.highlightEnd);
            stop = Math.max(this.highlightStart, this.highlightEnd);
        }
        // Logs are built on first need, for an instance whose log arrays were never filled.
        if (this.logx == null || this.logfx == null || this.logx.length == 0 || this.logfx.length == 0) {
            computeLog();
        }
        float xpx = iXstyle == Fx.LINEAR ? this.x[start] : this.logx[start];
        float pxfx = iYstyle == Fx.LINEAR ? this.fx[start] : this.logfx[start];
        double xp = ((width * (xpx - minX)) / this.plotXScale) - (width / 2.0d) + this.transWidth;
        double yp = ((height * (pxfx - minY)) / this.plotYScale) - (height / 2.0d) + this.transHeight;
        double savexp = xp;
        double saveyp = yp;
        path.moveTo((float) xp, (float) yp);
        // A single filled point is drawn as a filled dot 4 units wide at its mapped position, and
        // markers and crosshair are then skipped.
        if (this.Xcount == 1) {
            g2.fillOval((int) (xp - 2.0d), (int) (yp - 2.0d), 4, 4);
            return;
        }
        // Thin out very large data sets according to the visible width
        int point_skip = 1;
        if (this.nPoints > 10000) {
            // Above 10000 points, only every point_skip-th point is drawn. 50000 points in width
            // 500 give 100 at zoom 1 and 25 at zoom 4, and the result is kept at least 1.
            point_skip = (int) (this.nPoints / (Math.max(this.zoom[0], this.zoom[1]) * width));
            if (point_skip < 1) {
                point_skip = 1;
            }
        }
        if (this.showLine) {
            Line2D vline = new Line2D.Double();
            // The first lineTo repeats the start point already set by moveTo, which adds a
            // zero-length segment.
            for (int ihPt = start; ihPt < stop; ihPt += point_skip) {
                float xpx2 = iXstyle == Fx.LINEAR ? this.x[ihPt] : this.logx[ihPt];
                float pxfx2 = iYstyle == Fx.LINEAR ? this.fx[ihPt] : this.logfx[ihPt];
                xp = ((width * (xpx2 - minX)) / this.plotXScale) - (width / 2.0d) + this.transWidth;
                yp = ((height * (pxfx2 - minY)) / this.plotYScale) - (height / 2.0d) + this.transHeight;
                path.lineTo((float) xp, (float) yp);
                if (this.yError != null) {
                    // The bar runs from fx + yError/2 to fx - yError/2 at the point's x, so yError
                    // is the bar's total height in fx units.
                    double err1 = ((height * ((pxfx2 + (this.yError[ihPt] / 2.0d)) - minY)) / this.plotYScale) - (height / 2.0d) + this.transHeight;
                    double err2 = ((height * ((pxfx2 - (this.yError[ihPt] / 2.0d)) - minY)) / this.plotYScale) - (height / 2.0d) + this.transHeight;
                    vline.setLine(xp, (float) err1, xp, (float) err2);
                    g2.draw(vline);
                }
            }
            // A series named "circle" draws, in place of the path, a circle centred at its first
            // point with a radius equal to the distance to the last drawn point, truncated to an
            // int.
            if (this.name.compareTo("circle") == 0) {
                double ccx = savexp - xp;
                double ccy = saveyp - yp;
                int rr = (int) Math.sqrt(Math.pow(ccx, 2.0d) + Math.pow(ccy, 2.0d));
                int dd = 2 * rr;
                g2.drawOval((int) (savexp - rr), (int) (saveyp - rr), dd, dd);
            } else if (this.name.compareTo("line") == 0 && this.arrow != 110) {
                if (this.arrow == 120) {
                    drawArrow(g2, xp, yp, savexp, saveyp, false);
                } else if (this.arrow == 130) {
                    drawArrow(g2, savexp, saveyp, xp, yp, false);
                } else if (this.arrow == 140) {
                    drawArrow(g2, xp, yp, savexp, saveyp, false);
                    drawArrow(g2, savexp, saveyp, xp, yp, true);
                }
            } else {
                // The halo is the path at five times the stroke width, drawn before the normal
                // path so it lies underneath. It is yellow, or green when the series hue is within
                // 0.1 of yellow's hue, so the halo differs from the series color.
                if (this.showHighlight) {
                    BasicStroke oldStroke = (BasicStroke) g2.getStroke();
                    Color saveColor = g2.getColor();
                    BasicStroke stroke = new BasicStroke(oldStroke.getLineWidth() * 5.0f);
                    float[] fValues = {0.0f, 0.0f, 0.0f};
                    Color.RGBtoHSB(this.color.getRed(), this.color.getGreen(), this.color.getBlue(), fValues);
                    float[] fValues2 = {0.0f, 0.0f, 0.0f};
                    Color.RGBtoHSB(Color.yellow.getRed(), Color.yellow.getGreen(), Color.yellow.getBlue(), fValues2);
                    if (Math.abs(fValues[0] - fValues2[0]) < 0.1f) {
                        g2.setColor(Color.green);
                    } else {
                        g2.setColor(Color.yellow);
                    }
                    g2.setStroke(stroke);
                    g2.draw(path);
                    g2.setStroke(oldStroke);
                    g2.setColor(saveColor);
                }
                g2.draw(path);
            }
        }
        // Markers use the full Xcount range, not the highlight range.
        if (this.showMarker) {
            drawMarker(g2, area, minX, maxX, minY, maxY, iXstyle, iYstyle);
        }
        g2.setStroke(this.solidStroke);
        // setCrosshair supplies the position and value drawn here; nothing is drawn while a
        // highlight range is set.
        if (this.showCrosshair && this.highlightStart == -1) {
            double savedXCrosshair = this.xCrosshair;
            double savedYCrosshair = this.yCrosshair;
            // On log axes the stored crosshair values become log10 for this draw and are restored
            // at the end, so setCrosshair keeps working in data units.
            if (iXstyle == Fx.LOG) {
                this.xCrosshair = Math.log(this.xCrosshair) / Math.log(10.0d);
            }
            if (iYstyle == Fx.LOG) {
                this.yCrosshair = Math.log(this.yCrosshair) / Math.log(10.0d);
            }
            this.solidStroke = g2.getStroke();
            float[] ff3 = new float[2];
            // The dash lengths of 6 and 4 and the line width are divided by the zoom, so zoom 2
            // gives 3 on and 2 off in drawing units.
            ff3[0] = 6.0f / ((float) this.zoom[0]);
            ff3[1] = 4.0f / ((float) this.zoom[0]);
            float lineWidth = (float) Math.min(1.0d, 1.0d / this.zoom[1]);
            g2.setStroke(new BasicStroke(lineWidth, 0, 0, 1.0f, ff3, 0.0f));
            double xx1 = (-width) / 2.0d;
            // Because plotXScale equals maxX - minX here, this is width / 2, so the horizontal
            // line spans the area from -width/2 to width/2.
            double xx2 = ((width * (maxX - minX)) / this.plotXScale) - (width / 2.0d);
            double yy = ((height * (this.yCrosshair - minY)) / this.plotYScale) - (height / 2.0d);
            Line2D cline = new Line2D.Double();
            cline.setLine(xx1, yy, xx2, yy);
            g2.draw(cline);
            double x1;
            double x0 = xx1;
            double x12 = xx2;
            // When the crosshair lies within a tenth of the visible span from the right edge, the
            // label anchor moves a tenth of the span left. With range 0 to 100 at zoom 1 and the
            // crosshair at 95, the anchor goes to 85.
            if (maxX - this.xCrosshair < 0.1d * this.plotXScale / this.zoom[0]) {
                x1 = this.xCrosshair - (0.1d * this.plotXScale / this.zoom[0]);
            } else {
                x1 = this.xCrosshair;
            }
            double xx = ((width * (x1 - minX)) / this.plotXScale) - (width / 2.0d) + (0.01d * width / this.zoom[0]);
            double yy2 = yy + (0.01d * height / this.zoom[1]);
            this.yCrosshairValue.setLocation((float) xx, (float) yy2);
            AffineTransform saveTrans = g2.getTransform();
            // The y axis is mirrored only while the label is drawn, and the saved transform is
            // then put back.
            g2.scale(1.0d, -1.0d);
            java.awt.Dimension dLabel = (java.awt.Dimension) dRect.clone();
            dLabel.height = (int) (dLabel.height * 1.25d);
            this.yCrosshairValue.drawAsData(this.g, g2, dLabel, this.zoom);
            g2.setTransform(saveTrans);
            g2.setColor(Color.BLACK);
            ff3[0] = 6.0f / ((float) this.zoom[1]);
            ff3[1] = 4.0f / ((float) this.zoom[1]);
            float lineWidth2 = (float) Math.min(1.0d, 1.0d / this.zoom[0]);
            g2.setStroke(new BasicStroke(lineWidth2, 0, 0, 1.0f, ff3, 0.0f));
            double xx4 = ((area.getWidth() * (this.xCrosshair - minX)) / this.plotXScale) - (area.getWidth() / 2.0d);
            // The vertical line is drawn only when the crosshair x maps inside the horizontal
            // line's extent.
            if (xx4 >= x0 && xx4 <= x12) {
                double yy1 = (-height) / 2.0d;
                double yy2b = ((height * (maxY - minY)) / this.plotYScale) - (height / 2.0d);
                Line2D cline2 = new Line2D.Double();
                cline2.setLine(xx4, yy1, xx4, yy2b);
                g2.draw(cline2);
            }
            g2.setStroke(this.solidStroke);
            this.xCrosshair = savedXCrosshair;
            this.yCrosshair = savedYCrosshair;
        }
    }

    /**
     * Draws a head with its tip at (xf, yf), pointing away from (xo, yo), plus the shaft unless
     * eDownOnly is set. vecP is the direction from origin to tip, and vecW is vecP turned 90
     * degrees. Both are divided by the segment length, so the head size does not depend on line
     * length. The head's base lies 10 / tan(0.423), about 22 units, back from the tip.
     */
    private void drawArrow(Graphics2D g2, double xo, double yo, double xf, double yf, boolean eDownOnly) {
        float offset2;
        float radiansFromNormal = 0.423f;
        int[] xpoints = new int[3];
        int[] ypoints = new int[3];
        float[] vecP = new float[2];
        float[] vecW = new float[2];
        // Head width is 15 for thickness 3, 20 for thickness 5 and 10 otherwise, so the barb ends
        // sit 7.5, 10 or 5 units from the line.
        if (this.thickness == 3) {
            offset2 = 15.0f;
        } else if (this.thickness == 5) {
            offset2 = 20.0f;
        } else {
            offset2 = 10.0f;
        }
        // The tip is truncated to int first, so the direction is measured from the truncated tip.
        xpoints[0] = (int) xf;
        ypoints[0] = (int) yf;
        vecP[0] = xpoints[0] - ((float) xo);
        vecP[1] = ypoints[0] - ((float) yo);
        vecW[0] = -vecP[1];
        vecW[1] = vecP[0];
        float offset1 = (float) Math.sqrt((vecP[0] * vecP[0]) + (vecP[1] * vecP[1]));
        // Half width of the arrow head, across the line
        float offset1a = offset2 / (2.0f * offset1);
        // Length of the arrow head, along the line
        float offset2a = 10.0f / ((2.0f * (((float) Math.tan(radiansFromNormal)) / 2.0f)) * offset1);
        float uXo = xpoints[0] - (offset2a * vecP[0]);
        float uYo = ypoints[0] - (offset2a * vecP[1]);
        // The two barb ends lie on either side of the base point along vecW, one in each
        // direction.
        xpoints[1] = (int) (uXo + (offset1a * vecW[0]));
        ypoints[1] = (int) (uYo + (offset1a * vecW[1]));
        xpoints[2] = (int) (uXo - (offset1a * vecW[0]));
        ypoints[2] = (int) (uYo - (offset1a * vecW[1]));
        if (!eDownOnly) {
            g2.drawLine((int) xo, (int) yo, xpoints[0], ypoints[0]);
        }
        g2.drawLine(xpoints[0], ypoints[0], xpoints[1], ypoints[1]);
        g2.drawLine(xpoints[0], ypoints[0], xpoints[2], ypoints[2]);
    }

    /**
     * Draws a filled dot at every markerSkipCount-th filled point, colored by that point's entry
     * in pointColor, which must therefore hold at least Xcount entries. The plot scales must
     * already be set, as draw does just before calling this.
     */
    protected void drawMarker(Graphics2D g2, Rectangle2D.Float area, float minX, float maxX, float minY, float maxY, int iXstyle, int iYstyle) {
        double width = area.getWidth();
        double height = area.getHeight();
        double zoomx = 1.0d / this.zoom[0];
        double zoomy = 1.0d / this.zoom[1];
        for (int i = 0; i < this.Xcount; i += this.markerSkipCount) {
            float xpx = iXstyle == Fx.LINEAR ? this.x[i] : this.logx[i];
            float pxfx = iYstyle == Fx.LINEAR ? this.fx[i] : this.logfx[i];
            g2.setColor(this.pointColor.elementAt(i));
            double xp = ((width * (xpx - minX)) / this.plotXScale) - (width / 2.0d);
            double yp = ((height * (pxfx - minY)) / this.plotYScale) - (height / 2.0d);
            AffineTransform saveTrans = g2.getTransform();
            // Translating first and then scaling by the inverse zoom keeps the dot centred on the
            // point while its drawn size is divided by the zoom, so it is 3 units wide at zoom 2.
            g2.translate(xp, yp);
            g2.scale(zoomx, zoomy);
            g2.fillOval(-3, -3, 6, 6);
            g2.setTransform(saveTrans);
        }
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isHighlighted() {
        return this.showHighlight;
    }

    /**
     * draw reads this flag, and adds the halo only for series that take the ordinary path branch.
     */
    public void setHighlighted(boolean showHighlight) {
        this.showHighlight = showHighlight;
    }

    /**
     * Returns the same name as getName.
     */
    public String getProfileName() {
        return this.name;
    }
}
