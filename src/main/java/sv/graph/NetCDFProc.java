package sv.graph;

import java.awt.Color;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import ucar.ma2.Array;
import ucar.ma2.Index;
import ucar.nc2.Attribute;
import ucar.nc2.NetcdfFile;
import ucar.nc2.Variable;

/**
 * The encoders of the values the netCDF and CDL writers put into attributes, and their decoders;
 * and the reader of a file written by GraphWindow.writeNetCDF, which gives back its windows of
 * graphs.
 */
public class NetCDFProc {

	/** the value of the global attribute "conventions" of the files GraphWindow writes */
	public static final String CONVENTIONS = "w3.viz-lab.example/elvis/format";

	private Vector<GraphWindow> graphWindows = new Vector<GraphWindow>();

	/**
	 * Reads the windows of graphs of a file written by GraphWindow.writeNetCDF.
	 *
	 * @param location a file name or a URL
	 * @throws IOException when the file cannot be read or is not such a file
	 */
	public NetCDFProc(String location) throws IOException {
		// The file is closed in the finally block, even when it fails the conventions check.
		NetcdfFile nc = NetcdfFile.open(location);
		try {
			if (!isElVisFile(nc))
				throw new IOException(location + " has not the conventions " + CONVENTIONS);
			// Only variables whose "category" is "graphWindow" become windows, kept in file order.
			for (Variable v : nc.getVariables())
				if ("graphWindow".equals(string(v, "category", null)))
					graphWindows.add(readGraphWindow(nc, v));
		} finally {
			nc.close();
		}
	}

	/**
	 * The windows read, in the order of the file.
	 */
	public Vector<GraphWindow> getGraphWindows() {
		return graphWindows;
	}

	/**
	 * Whether the file has the conventions of the files GraphWindow writes.
	 */
	public static boolean isElVisFile(NetcdfFile nc) {
		Attribute a = nc.findGlobalAttribute("conventions");
		return a != null && a.isString() && CONVENTIONS.equals(a.getStringValue());
	}

	//  ----------------------------------------------------------  reading

	/**
	 * The variable of that name; unlike findVariable, a name with a dot (the labels) is not
	 * taken for a member of a structure.
	 */
	private static Variable variable(NetcdfFile nc, String name) {
		for (Variable v : nc.getVariables())
			if (v.getName().equals(name))
				return v;
		return null;
	}

	private static String string(Variable v, String name, String otherwise) {
		Attribute a = v.findAttribute(name);
		// A missing or numeric attribute gives otherwise.
		return a == null || !a.isString() ? otherwise : a.getStringValue();
	}

	private static String text(Variable v, String name) {
		return ASCIIDecode(string(v, name, ""));
	}

	private static double number(Variable v, String name, double otherwise) {
		Attribute a = v.findAttribute(name);
		// A missing or string attribute gives otherwise.
		return a == null || a.isString() ? otherwise : a.getNumericValue().doubleValue();
	}

	/**
	 * A window: its layout and name, and the graphs its values number.
	 */
	private GraphWindow readGraphWindow(NetcdfFile nc, Variable v) throws IOException {
		GraphWindow gw = new GraphWindow(string(v, "name", ""));
		// Without "rows" and "columns" the layout is 1 by 1; a graphType other than fxi or fxm
		// leaves the window's own type.
		gw.setLayout((int) number(v, "rows", 1), (int) number(v, "columns", 1));
		String type = string(v, "graphType", "");
		if (type.equals("fxi"))
			gw.setType(GraphWindow.FXI);
		else if (type.equals("fxm"))
			gw.setType(GraphWindow.FXM);
		// The window's values are graph numbers; value n names the variable "graphn", and a number
		// with no such variable is skipped.
		Array graphs = v.read();
		for (int i = 0; i < graphs.getSize(); i++) {
			Variable g = nc.findVariable("graph" + graphs.getInt(i));
			if (g != null) {
				Fx fx = readGraph(nc, g, graphs.getInt(i));
				gw.addGraph(fx, fx.row, fx.column);
			}
		}
		return gw;
	}

	/**
	 * A graph of the type its variable names, with its datasets, labels and settings.
	 */
	private Fx readGraph(NetcdfFile nc, Variable g, int number) throws IOException {
		String type = string(g, "type", "fx");
		String name = text(g, "name");
		// Datasets are numbered from firstDataset: first 3 and 2 datasets read dataset3 and
		// dataset4. A missing one is skipped, so later positions close up.
		int first = (int) number(g, "firstDataset", 0), n = (int) number(g, "datasets", 0);
		// Every type but fx and contour is read as Data1DIndex, because the Fxi below casts each
		// dataset to it.
		boolean indexed = !type.equals("fx") && !type.equals("contour");
		Vector<Data1D> datasets = new Vector<Data1D>();
		for (int k = first; k < first + n; k++) {
			Variable d = nc.findVariable("dataset" + k);
			if (d != null)
				datasets.add(readDataset(d, indexed, k - first));
		}
		Fx fx;
		if (type.equals("contour")) {
			fx = contour(name, g, datasets);
		} else if (type.equals("fx")) {
			fx = new Fx(name);
			for (Data1D d : datasets)
				fx.addDataset(d);
		} else {
			Fxi fxi = null;
			if (type.equals("colormap"))
				fxi = colorMap(name, g, datasets);
			// colorMap gives null when the datasets have no index2, and the graph is then read as
			// a plain Fxi.
			if (fxi == null) {
				fxi = new Fxi(name);
				for (Data1D d : datasets)
					fxi.addDataset((Data1DIndex) d);
				// The index label's name has a dot, so it is looked up with variable rather than
				// findVariable.
				Variable l = variable(nc, "label" + number + ".index");
				if (l != null)
					fxi.setIndexLabel(text(l, "text"));
				if (fxi.stepV.size() > 0)
					fxi.setIndexPercent(0f);
			}
			if (type.equals("surface"))
				fx = new Surface(name, fxi);
			else if (g.findAttribute("presentation") != null) {
				Fx2D fx2d = new Fx2D(fxi);
				fx2d.setGraphType((int) number(g, "presentation", 2), false);
				fx = fx2d;
			} else
				fx = fxi;
		}
		fx.name = name;
		fx.setLocation((int) number(g, "row", 0), (int) number(g, "column", 0));
		fx.setTitleLabel(text(g, "title"));
		fx.setXLabel(text(g, "X_Label"));
		fx.setYLabel(text(g, "Y_Label"));
		fx.plotOriginX = (float) number(g, "plotOriginX", fx.plotOriginX);
		fx.plotOriginY = (float) number(g, "plotOriginY", fx.plotOriginY);
		fx.plotWidth = (float) number(g, "plotWidth", fx.plotWidth);
		fx.plotHeight = (float) number(g, "plotHeight", fx.plotHeight);
		// Only the string "false" hides the legend; a missing or other value shows it.
		fx.showLegend(!"false".equals(string(g, "showLegend", "true")));
		fx.setXScaleStyle((int) number(g, "xScaleStyle", 3));
		fx.setYScaleStyle((int) number(g, "yScaleStyle", 3));
		int labels = (int) number(g, "labels", 0);
		for (int i = 0; i < labels; i++) {
			// Labels of graph number are the variables "labelnumber.0" up to the count in
			// "labels"; missing ones are skipped.
			Variable l = variable(nc, "label" + number + "." + i);
			if (l != null)
				fx.addLabel(new GLabel(text(l, "text"), (float) number(l, "x", 0), (float) number(l, "y", 0),
						string(l, "font", "Serif"), string(l, "style", "Plain"), (float) number(l, "height", 0.03),
						colorDecode(string(l, "color", "0 0 0")), 0f));
		}
		return fx;
	}

	/**
	 * A dataset: its points and display settings; an indexed one is a Data1DIndex, whose index is
	 * its position in the graph when the file has none.
	 */
	private static Data1D readDataset(Variable d, boolean indexed, int position) throws IOException {
		Array a = d.read();
		// The dataset variable is n rows of two values: column 0 is x, column 1 is f(x).
		int n = d.getShape()[0];
		float[] x = new float[n], fx = new float[n];
		Index ix = a.getIndex();
		for (int i = 0; i < n; i++) {
			x[i] = (float) a.getDouble(ix.set(i, 0));
			fx[i] = (float) a.getDouble(ix.set(i, 1));
		}
		String name = text(d, "name");
		// Without an "index" attribute the index is the dataset's position in the graph.
		Data1D data = indexed ? new Data1DIndex(name, n, x, fx, (float) number(d, "index", position),
				(float) number(d, "index2", 0)) : new Data1D(name, n, x, fx);
		data.name = name;
		data.setThickness((int) number(d, "thickness", 1));
		data.setStyle((int) number(d, "style", 80));
		// Without a "color" attribute the dataset keeps its own colour.
		if (d.findAttribute("color") != null)
			data.setColor(colorDecode(string(d, "color", "0 0 0")));
		data.drawLine(!"false".equals(string(d, "showLine", "true")));
		data.drawMarker("true".equals(string(d, "showMarker", "false")));
		return data;
	}

	/**
	 * A contour: x from the first dataset, y from "indexValues", post[i][j] the value i of
	 * dataset j, and the "levels".
	 */
	private static Contour contour(String name, Variable g, Vector<Data1D> datasets) {
		Contour c = new Contour(name);
		Attribute y = g.findAttribute("indexValues"), levels = g.findAttribute("levels");
		double[] yv = new double[datasets.size()];
		for (int j = 0; j < yv.length; j++)
			yv[j] = y != null && j < y.getLength() ? y.getNumericValue(j).doubleValue() : j;
		// The x values come from the first dataset; every other dataset needs at least as many
		// points.
		double[] xv = new double[datasets.isEmpty() ? 0 : datasets.get(0).nPoints];
		for (int i = 0; i < xv.length; i++)
			xv[i] = datasets.get(0).x[i];
		double[] post = new double[xv.length * yv.length];
		for (int i = 0; i < xv.length; i++)
			for (int j = 0; j < yv.length; j++)
				post[i * yv.length + j] = datasets.get(j).fx[i];
		c.setXPoints(xv);
		c.setIndexPoints(yv);
		c.setPostPoints(post);
		double[] lv = new double[levels == null ? 0 : levels.getLength()];
		for (int k = 0; k < lv.length; k++)
			lv[k] = levels.getNumericValue(k).doubleValue();
		c.setContourValues(lv);
		return c;
	}

	/**
	 * A color map of the slices (index, index2) of the datasets, with the colour scale of the
	 * attributes mapColor and mapColorPoint; null when the datasets have no index2.
	 */
	private static ColorMap colorMap(String name, Variable g, Vector<Data1D> datasets) {
		List<Float> ci = new ArrayList<Float>(), cy = new ArrayList<Float>();
		for (Data1D d : datasets) {
			Data1DIndex di = (Data1DIndex) d;
			// Index and index2 values are gathered once each; boxed Floats compare by value.
			if (!ci.contains(di.index))
				ci.add(di.index);
			if (!cy.contains(di.index2))
				cy.add(di.index2);
		}
		// Datasets whose index2 is 0 throughout are not a colour map.
		if (datasets.isEmpty() || (cy.size() == 1 && cy.get(0) == 0f))
			return null;
		Collections.sort(ci);
		Collections.sort(cy);
		float[] x = datasets.get(0).x;
		// A cell no dataset fills stays null.
		float[][][] data = new float[ci.size()][cy.size()][];
		for (Data1D d : datasets) {
			Data1DIndex di = (Data1DIndex) d;
			data[ci.indexOf(di.index)][cy.indexOf(di.index2)] = di.fx;
		}
		float[] index = new float[ci.size()], y = new float[cy.size()];
		for (int i = 0; i < index.length; i++)
			index[i] = ci.get(i);
		for (int j = 0; j < y.length; j++)
			y[j] = cy.get(j);
		ColorMap cm = new ColorMap(name, data, x, y, index, null, null);
		int n = (int) number(g, "mapColorPoints", 0);
		if (n >= 2) {
			float[] points = new float[n];
			Color[] colors = new Color[n];
			for (int i = 0; i < n; i++) {
				// entry 0 is the first colour, 1 the last, 2.. the ones between
				int entry = i == 0 ? 0 : i == n - 1 ? 1 : i + 1;
				points[i] = (float) number(g, "mapColorPoint" + entry, 0);
				colors[i] = colorDecode(string(g, "mapColor" + entry, "0 0 0"));
			}
			cm.setColorPoints(points, colors);
		}
		cm.setZLabel(text(g, "Z_Label"));
		return cm;
	}

	/**
	 * A colour as "red green blue", e.g. "255 0 0" for red (the form the whiteboard writes too).
	 */
	public static String colorEncode(Color c) {
		// Alpha is not written; colorDecode always gives an opaque colour.
		return c.getRed() + " " + c.getGreen() + " " + c.getBlue();
	}

	/**
	 * The colour of a string written by colorEncode.
	 */
	public static Color colorDecode(String s) {
		StringTokenizer st = new StringTokenizer(s);
		// Fewer than three integer words throw NoSuchElementException or NumberFormatException.
		return new Color(Integer.parseInt(st.nextToken()), Integer.parseInt(st.nextToken()),
				Integer.parseInt(st.nextToken()));
	}

	/**
	 * Text that is safe in an attribute of a netCDF-3 file and in a CDL string: every character
	 * that is not printable ASCII, and the quote, backslash and ampersand, become &amp;#code;,
	 * e.g. "&alpha; \"1\"" becomes "&amp;#945; &amp;#34;1&amp;#34;". null becomes "".
	 */
	public static String ASCIIEncode(String s) {
		if (s == null)
			return "";
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// Works on UTF-16 code units: a character outside the BMP becomes two codes, and
			// ASCIIDecode rebuilds the pair.
			if (c < 32 || c > 126 || c == '"' || c == '\\' || c == '&')
				sb.append("&#" + (int) c + ";");
			else
				sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * The text of a string written by ASCIIEncode.
	 */
	public static String ASCIIDecode(String s) {
		StringBuffer sb = new StringBuffer();
		int i = 0;
		while (i < s.length()) {
			int end = s.indexOf(';', i);
			// Only "&#", decimal digits and ";" are decoded; anything else, such as "&#x41;" or a
			// bare "&", is copied character by character.
			if (s.startsWith("&#", i) && end > i + 2) {
				try {
					sb.append((char) Integer.parseInt(s.substring(i + 2, end)));
					i = end + 1;
					continue;
				} catch (NumberFormatException e) {
				}
			}
			sb.append(s.charAt(i));
			i++;
		}
		return sb.toString();
	}
}
