package sv.graph;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.PrintStream;
import java.util.Vector;

import ucar.ma2.Array;
import ucar.nc2.NetcdfFileWriteable;

/**
 * A contour plot of a 2-D field: the lines along which the values post[i][j], given on the grid
 * x[i] by y[j], equal each of the levels contourValue. y is the index of an indexed data set.
 */
public class Contour extends Fx implements Animated3D {

	private static final long serialVersionUID = -3183924811427310962L;

	/** the default number of levels of a contour made from data */
	static final int LEVELS = 10;

	/** the grid values along x */
	public double[] x = new double[0];
	/** the grid values along y (the index) */
	public double[] y = new double[0];
	/** the field, post[x.length][y.length] */
	public double[][] post = new double[0][0];
	/** the levels at which lines are drawn */
	public double[] contourValue = new double[0];

	/** the 3-D data this contour shows a slice of, when made from an Animated3D */
	private Animated3D.State state;
	/** the index step of state shown */
	int indexElement;

	/**
	 * An empty contour, to be filled by the set methods or by read.
	 */
	public Contour(String label) {
		super(label);
	}

	/**
	 * The contour of the first index of 3-D data, data[index][y][x].
	 */
	public Contour(Animated3D.State state) {
		this(state, 0);
	}

	/**
	 * The contour of the index step indexElement of 3-D data, data[index][y][x].
	 */
	Contour(Animated3D.State state, int indexElement) {
		super(state.name());
		this.state = state;
		this.indexElement = indexElement;
		// data() is indexed [index][y][x]; an indexElement outside it throws
		// ArrayIndexOutOfBoundsException.
		float[][] slice = state.data()[indexElement];
		setXPoints(toDouble(state.x()));
		setIndexPoints(toDouble(state.y()));
		// This transposes the slice: post is [x][y] while the data are [y][x]. The slice needs
		// y.length rows of at least x.length values.
		post = new double[x.length][y.length];
		for (int i = 0; i < x.length; i++)
			for (int j = 0; j < y.length; j++)
				post[i][j] = slice[j][i];
		// A constant field gives no levels, so nothing is drawn until levels are set.
		setContourValues(defaultLevels(post));
		setXLabel(state.xLabel);
		setYLabel(state.yLabel);
		globalMinMax();
	}

	/**
	 * The contour of indexed data: x from the first data set of the first index step, y the index
	 * values and post[i][j] the value at x[i] of the first data set of step j.
	 */
	Contour(Fxi fxi) {
		super(fxi.name);
		// nx is the shortest first data set over all steps, so every step fills the same columns.
		// With no steps the minimum stays MAX_VALUE, hence the reset to 0.
		int nx = Integer.MAX_VALUE;
		for (int j = 0; j < fxi.stepV.size(); j++)
			nx = Math.min(nx, fxi.stepV.get(j).firstElement().nPoints);
		if (fxi.stepV.size() == 0)
			nx = 0;
		x = new double[nx];
		y = new double[fxi.stepV.size()];
		post = new double[nx][y.length];
		for (int j = 0; j < y.length; j++) {
			Data1DIndex d = fxi.stepV.get(j).firstElement();
			y[j] = d.index;
			for (int i = 0; i < nx; i++) {
				// x comes from step 0 only; the x values of later steps are not read.
				if (j == 0)
					x[i] = d.x[i];
				post[i][j] = d.fx[i];
			}
		}
		setContourValues(defaultLevels(post));
		titleLabel.setLabel(fxi.titleLabel);
		titleLabel.setGraph(this);
		setXLabel(fxi.getXLabelText());
		setYLabel(fxi.indexLabel.text);
		globalMinMax();
	}

	private static double[] toDouble(float[] f) {
		double[] d = new double[f.length];
		for (int i = 0; i < f.length; i++)
			d[i] = f[i];
		return d;
	}

	/**
	 * LEVELS levels evenly spaced strictly between the smallest and the largest value.
	 */
	static double[] defaultLevels(double[][] field) {
		double min = Double.POSITIVE_INFINITY, max = Double.NEGATIVE_INFINITY;
		for (int i = 0; i < field.length; i++)
			for (int j = 0; j < field[i].length; j++) {
				min = Math.min(min, field[i][j]);
				max = Math.max(max, field[i][j]);
			}
		// An empty field, a constant one, or any NaN (which makes min NaN) fails this test and
		// gives no levels.
		if (!(max > min))
			return new double[0];
		double[] levels = new double[LEVELS];
		for (int k = 0; k < LEVELS; k++)
			levels[k] = min + (k + 1) * (max - min) / (LEVELS + 1);
		return levels;
	}

	//  ----------------------------------------------------------  EML setters

	public void setXPoints(double[] x) {
		this.x = x;
	}

	public void setIndexPoints(double[] y) {
		this.y = y;
	}

	/**
	 * Sets the field from a flat list written x-major, post[0][0..], post[1][0..], ...; x and y
	 * must be set first. Missing values are left 0.
	 */
	public void setPostPoints(double[] p) {
		// For example, with x.length 2 and y.length 3, p[4] goes to post[1][1]. Values past
		// x.length * y.length are ignored. With y.length 0 the bound is 0, so the loop never
		// divides by it.
		post = new double[x.length][y.length];
		for (int n = 0; n < p.length && n < x.length * y.length; n++)
			post[n / y.length][n % y.length] = p[n];
		globalMinMax();
	}

	public void setContourValues(double[] levels) {
		contourValue = levels;
	}

	//  ----------------------------------------------------------  Animated3D

	public Animated3D.State get3DState() {
		// A contour made from 3-D data hands back that data itself, with the current axis labels,
		// so every index step is kept.
		if (state != null) {
			state.xLabel = getXLabelText();
			state.yLabel = getYLabelText();
			return state;
		}
		// Otherwise a single index step is built from post, transposed back to [index][y][x], at
		// index value 0.
		float[][][] data = new float[1][y.length][x.length];
		for (int i = 0; i < x.length; i++)
			for (int j = 0; j < y.length; j++)
				data[0][j][i] = (float) post[i][j];
		float[] fx = new float[x.length], fy = new float[y.length];
		for (int i = 0; i < x.length; i++)
			fx[i] = (float) x[i];
		for (int j = 0; j < y.length; j++)
			fy[j] = (float) y[j];
		return new Animated3D.State(name, data, fx, fy, new float[] {0f}, getXLabelText(), getYLabelText(), "");
	}

	public Animated3D newGraphFrom(Animated3D g) {
		// The new contour shows the first index step of g's data.
		return new Contour(g.get3DState());
	}

	public int getGraphType() {
		// This is the same type code that writeSequential writes, GraphWindow.FXY.
		return 5;
	}

	//  ----------------------------------------------------------  range

	/**
	 * The range of the grid: x along the x axis, y along the y axis.
	 */
	public void globalMinMax() {
		// The FX range holds the y grid, since y is drawn on the vertical axis. The positive
		// minima skip values of 0 or less and stay at +infinity when none is positive.
		globalXMin = globalFXMin = positiveMinimumX = positiveMinimumFX = Float.POSITIVE_INFINITY;
		globalXMax = globalFXMax = Float.NEGATIVE_INFINITY;
		for (int i = 0; i < x.length; i++) {
			globalXMin = Math.min(globalXMin, (float) x[i]);
			globalXMax = Math.max(globalXMax, (float) x[i]);
			if (x[i] > 0)
				positiveMinimumX = Math.min(positiveMinimumX, (float) x[i]);
		}
		for (int j = 0; j < y.length; j++) {
			globalFXMin = Math.min(globalFXMin, (float) y[j]);
			globalFXMax = Math.max(globalFXMax, (float) y[j]);
			if (y[j] > 0)
				positiveMinimumFX = Math.min(positiveMinimumFX, (float) y[j]);
		}
		axesFromData();
	}

	//  ----------------------------------------------------------  drawing

	/**
	 * The colour of level k.
	 */
	Color levelColor(int k) {
		return getColorByNumber(k);
	}

	/**
	 * The segments of the line post = level, each {x1, y1, x2, y2} in data units, found cell by
	 * cell (marching squares; a saddle cell is split by the value at its centre).
	 */
	Vector<double[]> segments(double level) {
		Vector<double[]> v = new Vector<double[]>();
		for (int i = 0; i + 1 < x.length; i++) {
			for (int j = 0; j + 1 < y.length; j++) {
				// corners counter-clockwise from (i,j): a, b=(i+1,j), c=(i+1,j+1), d=(i,j+1)
				double a = post[i][j], b = post[i + 1][j], c = post[i + 1][j + 1], d = post[i][j + 1];
				// Bit k is set when that corner is strictly above the level; a value equal to the
				// level counts as below. Codes 0 and 15 mean the whole cell lies on one side.
				int code = (a > level ? 1 : 0) | (b > level ? 2 : 0) | (c > level ? 4 : 0) | (d > level ? 8 : 0);
				if (code == 0 || code == 15)
					continue;
				// crossings on the edges: bottom ab, right bc, top cd (d to c), left ad
				double[] ab = {x[i] + (x[i + 1] - x[i]) * frac(a, b, level), y[j]};
				// Edges the level does not cross can give NaN or infinite crossings, since equal
				// ends make frac divide by zero. The switch uses only crossed edges.
				double[] bc = {x[i + 1], y[j] + (y[j + 1] - y[j]) * frac(b, c, level)};
				double[] dc = {x[i] + (x[i + 1] - x[i]) * frac(d, c, level), y[j + 1]};
				double[] ad = {x[i], y[j] + (y[j + 1] - y[j]) * frac(a, d, level)};
				// The centre value is the mean of the four corners; it decides how the saddle
				// codes 5 and 10 pair their four crossings.
				boolean centreAbove = (a + b + c + d) / 4 > level;
				switch (code) {
				// Codes k and 15 - k draw the same segment, because only which side is above is
				// swapped.
				case 1: case 14: add(v, ad, ab); break;
				case 2: case 13: add(v, ab, bc); break;
				case 3: case 12: add(v, ad, bc); break;
				case 4: case 11: add(v, bc, dc); break;
				case 6: case 9: add(v, ab, dc); break;
				case 7: case 8: add(v, ad, dc); break;
				case 5:
					// a and c above
					if (centreAbove) { add(v, ad, dc); add(v, ab, bc); }
					else { add(v, ad, ab); add(v, bc, dc); }
					break;
				case 10:
					// b and d above
					if (centreAbove) { add(v, ad, ab); add(v, bc, dc); }
					else { add(v, ad, dc); add(v, ab, bc); }
					break;
				}
			}
		}
		return v;
	}

	private static double frac(double from, double to, double level) {
		// Linear interpolation along an edge: from 1 to 3 at level 2 gives 0.5, the midpoint.
		return (level - from) / (to - from);
	}

	private static void add(Vector<double[]> v, double[] p, double[] q) {
		v.add(new double[] {p[0], p[1], q[0], q[1]});
	}

	/**
	 * Draws the lines of every level in the plot area, with the zoom and pan of Fxi.drawPlot;
	 * xMin..yMax are the axis ranges (log10 values on a log axis).
	 */
	protected void drawPlot(Graphics g, Graphics2D g2, Dimension size,
			float xMin, float xMax, float yMin, float yMax, float xRange, float yRange) {
		Rectangle clip = g2.getClipBounds();
		// The plot area is intersected with the current clip; the clip found at entry is restored
		// at the end.
		g2.clipRect((int) plotArea.getX(), (int) plotArea.getY(), (int) plotArea.getWidth(), (int) plotArea.getHeight());
		AffineTransform prevAt = g2.getTransform();
		double width = plotArea.getWidth(), height = plotArea.getHeight();
		// Pan is held in data units and turned into pixels here. y is negated because screen y
		// grows downward.
		int panX = (int) (dataPan[0] * width / xRange);
		int panY = (int) (-dataPan[1] * height / yRange);
		g2.translate(plotArea.getX() + width / 2.0, plotArea.getY() + height / 2.0);
		g2.translate(-panX, -panY);
		// The negative y scale flips the axis, so larger data y is drawn higher.
		g2.scale(zoom[0], -zoom[1]);
		// Dividing by zoom keeps lines about one pixel wide on screen. The 0.01 floor stops the
		// stroke from vanishing at large zoom. Only the x zoom is used.
		g2.setStroke(new BasicStroke(Math.max(0.01f, 1.0f / (float) zoom[0])));
		// On a log axis, toPlot takes log10 of the value, so values of 0 or less give -infinity or
		// NaN.
		boolean xLog = xAxis.getScaleStyle() == LOG, yLog = yAxis.getScaleStyle() == LOG;
		Line2D.Double line = new Line2D.Double();
		for (int k = 0; k < contourValue.length; k++) {
			g2.setColor(levelColor(k));
			// The segments are found again for each level on every repaint.
			for (double[] s : segments(contourValue[k])) {
				line.setLine(toPlot(s[0], xLog, xMin, xMax, width), toPlot(s[1], yLog, yMin, yMax, height),
						toPlot(s[2], xLog, xMin, xMax, width), toPlot(s[3], yLog, yMin, yMax, height));
				g2.draw(line);
			}
		}
		g2.setTransform(prevAt);
		g2.setClip(clip);
		// The stroke is reset to width 1, not to the stroke found at entry.
		g2.setStroke(new BasicStroke(1.0f));
	}

	/**
	 * A data value as an offset from the centre of the plot area, as Data1D.draw places points.
	 */
	private static double toPlot(double v, boolean log, float min, float max, double span) {
		if (log)
			v = Math.log10(v);
		// v equal to min gives -span/2, max gives +span/2, and the midpoint gives 0. max equal to
		// min divides by zero.
		return span * (v - min) / (max - min) - span / 2.0;
	}

	/**
	 * The legend lists the levels in the colours of their lines.
	 */
	protected void drawLegend(Graphics g, Graphics2D g2, Dimension size) {
		Vector<Data1D> entries = new Vector<Data1D>();
		for (int k = 0; k < contourValue.length; k++) {
			Data1D entry = new Data1D();
			// %.3g keeps three significant digits: 0.0012345 shows as 0.00123.
			entry.name = String.format("%.3g", contourValue[k]);
			entry.setColor(levelColor(k));
			entries.add(entry);
		}
		legend.draw(g, g2, plotHeight, size, entries);
	}

	//  ----------------------------------------------------------  copy and stream

	public Contour clone() {
		// Each array, and each row of post, is copied, so the clone's field can change without
		// touching this one.
		Contour c = (Contour) super.clone();
		c.x = x.clone();
		c.y = y.clone();
		c.contourValue = contourValue.clone();
		c.post = new double[post.length][];
		for (int i = 0; i < post.length; i++)
			c.post[i] = post[i].clone();
		return c;
	}

	/**
	 * Writes the field as one data set per y, post[.][j] over x, and the graph variable of type
	 * "contour" with the attributes "indexValues" (y) and "levels".
	 */
	protected int writeNetCDF(NetcdfFileWriteable netcdf, int graph, int firstDataset, boolean writeData,
			ucar.nc2.Dimension pairDim, boolean writeText, PrintStream out) {
		float[] fx = new float[x.length], row = new float[x.length];
		for (int i = 0; i < x.length; i++)
			fx[i] = (float) x[i];
		for (int j = 0; j < y.length; j++) {
			for (int i = 0; i < x.length; i++)
				row[i] = (float) post[i][j];
			Data1D d = new Data1D(name, x.length, fx, row);
			d.setColor(getColorByNumber(j));
			d.writeNetCDF(netcdf, firstDataset + j, writeData, pairDim, writeText, out);
		}
		whiteboard.writeNetCDF(netcdf, writeData, pairDim, graph, writeText, out);
		if (!writeData) {
			for (int i = 0; i < glabelsV.size(); i++)
				glabelsV.get(i).writeNetCDF(netcdf, graph, i, pairDim);
		}
		// This declares y.length data sets from firstDataset onward, the same count that is
		// returned.
		writeNetCDFValues(netcdf, graph, firstDataset, writeData, "contour", y.length, writeText, out);
		if (!writeData) {
			// Attributes are added only in the define pass (writeData false); the data pass writes
			// values only.
			netcdf.addVariableAttribute("graph" + graph, "indexValues", Array.factory(y.clone()));
			netcdf.addVariableAttribute("graph" + graph, "levels", Array.factory(contourValue.clone()));
		}
		return y.length;
	}

	/**
	 * Writes the record of type 5 (GraphWindow.FXY): the graph elements, no data sets, then x, y,
	 * the levels and the field, and the graph range.
	 */
	protected void writeSequential(DataOutputStream dos) {
		try {
			dos.writeInt(GraphWindow.FXY);
			writeGraphElements(dos);
			// The record holds zero data sets; the field follows as arrays instead.
			dos.writeInt(0);
			writeArray(dos, x);
			writeArray(dos, y);
			writeArray(dos, contourValue);
			// post goes out x-major with y fastest, and read takes it in the same order.
			for (int i = 0; i < x.length; i++)
				for (int j = 0; j < y.length; j++)
					dos.writeDouble(post[i][j]);
			writeGraphRange(dos);
		} catch (Exception e) {
			// This is wrapped as an unchecked exception because the method declares no checked
			// exceptions.
			throw new IllegalStateException("Could not write Contour to stream.", e);
		}
	}

	private static void writeArray(DataOutputStream dos, double[] a) throws java.io.IOException {
		dos.writeInt(a.length);
		for (int i = 0; i < a.length; i++)
			dos.writeDouble(a[i]);
	}

	private double[] readArray(DataInputStream dis) throws java.io.IOException {
		// A negative length from a damaged stream throws NegativeArraySizeException, which read
		// catches.
		double[] a = new double[dis.readInt()];
		for (int i = 0; i < a.length; i++)
			a[i] = dis.readDouble();
		// 4 bytes for the length plus 8 per double.
		bytesRead += 4 + 8 * a.length;
		return a;
	}

	/**
	 * Reads what writeSequential wrote after the type code.
	 */
	protected Exception read(DataInputStream dis) {
		try {
			readGraphElements(dis);
			x = readArray(dis);
			y = readArray(dis);
			contourValue = readArray(dis);
			// post is sized from the x and y just read, so the reads must follow the writer's
			// order.
			post = new double[x.length][y.length];
			for (int i = 0; i < x.length; i++)
				for (int j = 0; j < y.length; j++)
					post[i][j] = dis.readDouble();
			// The field is read directly rather than through readArray, so its bytes are counted
			// here.
			bytesRead += 8 * x.length * y.length;
			readGraphRange(dis);
			globalMinMax();
			return null;
		} catch (Exception e) {
			// Errors are returned, not thrown; fields read before the failure keep their new
			// values.
			System.out.println("Contour::read exception " + e);
			return e;
		}
	}
}
