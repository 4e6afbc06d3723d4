package sv.graph;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.PrintStream;
import java.util.StringTokenizer;
import java.util.Vector;

import sv.graph.event.FxEvent;
import ucar.nc2.Dimension;
import ucar.nc2.NetcdfFileWriteable;

/**
 * One indexed data set (an Fxi, or a Contour) shown in the presentation chosen by setGraphType:
 * 1 all index steps at once as an f(x,i) overlay, 2 animated one step at a time (the Fxi
 * itself), 4 a Surface, 5 a Contour and 12 a ColorMap. Each presentation is built from the
 * wrapped data, which stays unchanged.
 */
public class Fx2D extends Fx {

	private static final long serialVersionUID = 6305402810286981712L;

	/** the presentation shown: Fx (1), Fxi (2), Surface (4), Contour (5) or ColorMap (12) */
	public Fx graph;

	/** the index label of the wrapped data */
	public GLabel indexLabel;

	/** the data as given: an Fxi, or a Contour */
	Fx data;

	/** the data as an Fxi; the data itself unless it is a Contour */
	Fxi fxi;

	private int graphType = 2;

	/**
	 * An empty wrapper, to be filled by read.
	 */
	public Fx2D(String label) {
		super(label);
		// A Contour keeps this label; for an Fxi, wrap replaces it by the Fxi's own label.
		indexLabel = new GLabel("", 0.17f, 0.96f, "Serif", "Bold", 0.03f, colors[0], 0.0f);
		indexLabel.setType(GLabel.INDEX_LABEL);
		// Wrapping an empty Fxi keeps data, fxi and graph non-null until read replaces them.
		wrap(new Fxi(label));
	}

	/**
	 * Wraps indexed data: an Fxi, shown animated, or a Contour, shown as itself.
	 */
	public Fx2D(Fx fx) {
		this(fx.name);
		// Replaces the empty Fxi that the label constructor wrapped.
		wrap(fx);
	}

	/**
	 * Makes fx the wrapped data and its own presentation; this graph takes the data's position,
	 * geometry, title, axes and index label, and its dataset holds every data set of the data.
	 */
	private void wrap(Fx fx) {
		data = fx;
		if (fx instanceof Contour) {
			fxi = fxiOf((Contour) fx);
			graph = fx;
			graphType = 5;
		} else {
			fxi = (Fxi) fx;
			// This is the Fxi's own label, so setIndexLabel and read change the Fxi's label too.
			indexLabel = fxi.indexLabel;
			graph = fxi;
			graphType = 2;
		}
		name = fx.name;
		row = fx.row;
		column = fx.column;
		plotOriginX = fx.plotOriginX;
		plotOriginY = fx.plotOriginY;
		plotWidth = fx.plotWidth;
		plotHeight = fx.plotHeight;
		showLegendB = fx.showLegendB;
		titleLabel = fx.titleLabel;
		xAxis = fx.xAxis;
		yAxis = fx.yAxis;
		// A vector of this graph's own, filled once here with the data sets of every index step,
		// in step order.
		dataset = new Vector<Data1D>();
		for (Vector<Data1DIndex> step : fxi.stepV)
			dataset.addAll(step);
	}

	/**
	 * The rows of a contour as an Fxi: one data set post[.][j] over x for each index y[j].
	 */
	private static Fxi fxiOf(Contour c) {
		Fxi f = new Fxi(c.name);
		float[] x = new float[c.x.length];
		for (int i = 0; i < x.length; i++)
			x[i] = (float) c.x[i];
		// A contour of 3 x values and 2 y values gives 2 steps of 3 points each. Step j is the
		// column post[.][j], at index y[j].
		for (int j = 0; j < c.y.length; j++) {
			float[] fx = new float[x.length];
			for (int i = 0; i < x.length; i++)
				fx[i] = (float) c.post[i][j];
			f.addDataset(new Data1DIndex(c.name, x.length, x, fx, (float) c.y[j]));
		}
		f.titleLabel.setLabel(c.titleLabel);
		f.setXLabel(c.getXLabelText());
		f.setIndexLabel(c.getYLabelText());
		// setIndexPercent is called only when there is a step to show.
		if (f.stepV.size() > 0)
			f.setIndexPercent(0f);
		f.globalMinMax();
		return f;
	}

	/**
	 * The presentation of type t built from the data, or null for an unknown type.
	 */
	private Fx build(int t) {
		Fx g;
		switch (t) {
		case 1:
			g = new Fx(fxi.name);
			g.titleLabel.setLabel(fxi.titleLabel);
			g.setXLabel(fxi.getXLabelText());
			g.setYLabel(fxi.getYLabelText());
			g.showLegend(fxi.showLegendB);
			g.setPlotSize(fxi.plotWidth, fxi.plotHeight);
			// Every data set of every step goes into one plain Fx, so all steps are drawn at once.
			for (Vector<Data1DIndex> step : fxi.stepV)
				for (Data1DIndex d : step)
					g.addDataset(d);
			g.globalMinMax();
			break;
		case 2:
			// The Fxi itself, so moving or rescaling this presentation changes fxi.
			g = fxi;
			break;
		case 4:
			g = new Surface(fxi.name, fxi);
			if (getGraphPanel() != null && getGraphPanel().scopePanel != null)
				((Surface) g).setGraphFrame(getGraphPanel().scopePanel.graphFrame);
			break;
		case 5:
			// A wrapped Contour is reused, so its levels stay; otherwise a Contour is made from
			// the Fxi.
			g = data instanceof Contour ? data : new Contour(fxi);
			break;
		case 12:
			g = colorMapOf(fxi);
			break;
		default:
			return null;
		}
		g.setLocation(row, column);
		return g;
	}

	/**
	 * The data as a ColorMap: x along the x axis, the index along the y axis and the first data
	 * set of each index step as the colour.
	 */
	private static ColorMap colorMapOf(Fxi f) {
		// nx is the fewest points of any step's first data set, so every row of the map has the
		// same length: steps of 50, 48 and 50 points give 48 columns. Each step must hold at least
		// one data set.
		int nx = Integer.MAX_VALUE;
		for (Vector<Data1DIndex> step : f.stepV)
			nx = Math.min(nx, step.firstElement().nPoints);
		float[][] d = new float[f.stepV.size()][];
		float[] ci = new float[f.stepV.size()];
		for (int j = 0; j < d.length; j++) {
			Data1DIndex step = f.stepV.get(j).firstElement();
			d[j] = java.util.Arrays.copyOf(step.fx, nx);
			ci[j] = step.index;
		}
		// x comes from the first step only; the other steps are taken to share its grid up to nx.
		float[] x = java.util.Arrays.copyOf(f.stepV.firstElement().firstElement().x, nx);
		ColorMap cm = new ColorMap(f.name, d, x, ci);
		cm.titleLabel.setLabel(f.titleLabel);
		cm.setXLabel(f.getXLabelText());
		// The index runs along the y axis and the data values give the colour (z).
		cm.setYLabel(f.indexLabel.text);
		cm.setZLabel(f.getYLabelText());
		return cm;
	}

	/**
	 * The code of the presentation shown: 1, 2, 4, 5 or 12.
	 */
	public int getGraphType() {
		return graphType;
	}

	/**
	 * Shows the presentation of type t, built anew from the data.
	 */
	public void setGraphType(int t) {
		setGraphType(t, true);
	}

	/**
	 * Shows the presentation of type t (1, 2, 4, 5 or 12; other codes are ignored) and fires
	 * PRESENTATION_CHANGE. Unless rebuild is true, nothing changes when t is already shown; with
	 * rebuild the presentation is built again (e.g. a Surface that ran out of memory).
	 */
	public void setGraphType(int t, boolean rebuild) {
		if (t == graphType && !rebuild)
			return;
		Fx g;
		try {
			// Building may run out of memory (a Surface). Then the panel is told, and graph and
			// graphType stay as they were.
			g = build(t);
		} catch (ElVisMemoryException e) {
			if (getGraphPanel() != null)
				getGraphPanel().noMemory();
			return;
		}
		// null means an unknown code: nothing changes and no event is fired.
		if (g == null)
			return;
		graph = g;
		graphType = t;
		if (getGraphPanel() != null) {
			// The new presentation gets the panel before the repaint draws it.
			graph.setGraphPanel(getGraphPanel());
			getGraphPanel().repaint();
		}
		fireFxEvent(new FxEvent(this, FxEvent.Type.PRESENTATION_CHANGE));
	}

	public GLabel getIndexLabel() {
		return indexLabel;
	}

	public void setIndexLabel(String text) {
		indexLabel.setName(text);
		indexLabel.drawIndex = true;
	}

	/**
	 * The presentation is shown in this graph's panel.
	 */
	void setGraphPanel(GraphPanel gp) {
		super.setGraphPanel(gp);
		graph.setGraphPanel(gp);
	}

	protected void draw(Graphics g, Graphics2D g2) {
		// A presentation built while this graph had no panel (read, clone) gets the panel before
		// each drawing.
		graph.setGraphPanel(getGraphPanel());
		graph.draw(g, g2);
	}

	/**
	 * The data and its presentations stand at the place of this graph.
	 */
	public void setLocation(int row, int column) {
		super.setLocation(row, column);
		// data, fxi and graph may be the same object.
		data.setLocation(row, column);
		fxi.setLocation(row, column);
		graph.setLocation(row, column);
	}

	public void setXScaleStyle(int style) {
		graph.setXScaleStyle(style);
	}

	public void setYScaleStyle(int style) {
		graph.setYScaleStyle(style);
	}

	/**
	 * The ranges and axes are those of the presentation, which is what is drawn.
	 */
	public void globalMinMax() {
		// Only the presentation is rescaled. The wrapped data is rescaled only when it is the
		// presentation.
		graph.globalMinMax();
	}

	/**
	 * A copy with its own copy of the data and of the presentation.
	 */
	public Fx2D clone() {
		Fx2D c = (Fx2D) super.clone();
		int t = graphType;
		// wrap resets graphType to 2 or 5, so any other type that was shown is built again on the
		// copy. An Fxi without steps is not cloned, and both graphs share it.
		c.wrap(data instanceof Contour ? ((Contour) data).clone() : fxi.stepV.isEmpty() ? fxi : fxi.clone());
		if (t != c.graphType) {
			c.graph = c.build(t);
			c.graphType = t;
		}
		return c;
	}

	//  ----------------------------------------------------------  XML (netCDF templates)

	/**
	 * The presentation settings as an element &lt;fx type="Fx2D" graphType=".." .../&gt;: for a
	 * Surface its view, for a Contour its levels.
	 */
	public String toXML() {
		StringBuffer sb = new StringBuffer("<fx type=\"Fx2D\" graphType=\"" + graphType + "\"");
		if (graph instanceof Surface) {
			Surface s = (Surface) graph;
			// Without a projector, the Surface's stored angles are written.
			float rotation = s.projector == null ? (float) s.rotationAngle : s.projector.getRotationAngle();
			float elevation = s.projector == null ? (float) s.elevationAngle : s.projector.getElevationAngle();
			sb.append(" rotation=\"" + rotation + "\" elevation=\"" + elevation + "\"");
			sb.append(" zoom=\"" + s.zoom + "\" drawing=\"" + s.drawingType + "\"");
		} else if (graph instanceof Contour) {
			sb.append(" levels=\"");
			double[] levels = ((Contour) graph).contourValue;
			// Levels are separated by single spaces, the form readXML splits with a
			// StringTokenizer.
			for (int k = 0; k < levels.length; k++)
				sb.append((k > 0 ? " " : "") + levels[k]);
			sb.append("\"");
		}
		sb.append("/>\r\n");
		return sb.toString();
	}

	/**
	 * Shows the presentation an element written by toXML describes.
	 */
	public void readXML(org.w3c.dom.Element e) {
		String type = e.getAttribute("graphType");
		if (type.length() == 0)
			return;
		// With false, a presentation already of that type is kept, not rebuilt.
		setGraphType(Integer.parseInt(type), false);
		// toXML writes rotation, elevation, zoom and drawing together, so only rotation is tested.
		if (graph instanceof Surface && e.getAttribute("rotation").length() > 0) {
			Surface s = (Surface) graph;
			s.projector = new Projector(Float.parseFloat(e.getAttribute("rotation")),
					Float.parseFloat(e.getAttribute("elevation")));
			s.zoom = Float.parseFloat(e.getAttribute("zoom"));
			s.drawingType = Integer.parseInt(e.getAttribute("drawing"));
		} else if (graph instanceof Contour && e.hasAttribute("levels")) {
			StringTokenizer st = new StringTokenizer(e.getAttribute("levels"));
			double[] levels = new double[st.countTokens()];
			for (int k = 0; k < levels.length; k++)
				levels[k] = Double.parseDouble(st.nextToken());
			((Contour) graph).setContourValues(levels);
		}
		if (getGraphPanel() != null)
			getGraphPanel().repaint();
	}

	//  ----------------------------------------------------------  netCDF

	/**
	 * Writes the data as an Fxi, and (first pass) the code of the presentation as the attribute
	 * "presentation" of the graph variable.
	 */
	protected int writeNetCDF(NetcdfFileWriteable netcdf, int graph, int firstDataset, boolean writeData,
			Dimension pairDim, boolean writeText, PrintStream out) {
		int n = fxi.writeNetCDF(netcdf, graph, firstDataset, writeData, pairDim, writeText, out);
		// The code is written once, in the pass that does not write data.
		if (!writeData)
			netcdf.addVariableAttribute("graph" + graph, "presentation", Integer.valueOf(graphType));
		return n;
	}

	//  ----------------------------------------------------------  binary stream

	/**
	 * Writes the record of type 6 (GraphWindow.FX2D): the graph elements, a count of 1, the
	 * presentation code, the index label, then the record of the wrapped data.
	 */
	protected void writeSequential(DataOutputStream dos) {
		try {
			dos.writeInt(GraphWindow.FX2D);
			writeGraphElements(dos);
			dos.writeInt(1);
			dos.writeInt(graphType);
			indexLabel.writeSequential(dos);
			// The wrapped data writes its own record, type code first; read uses that code to
			// choose its class.
			data.writeSequential(dos);
		} catch (Exception e) {
			throw new IllegalStateException("Could not write Fx2D to stream.", e);
		}
	}

	/**
	 * Reads what writeSequential wrote after the type code.
	 */
	protected Exception read(DataInputStream dis) {
		try {
			readGraphElements(dis);
			int t = dis.readInt();
			GLabel label = new GLabel();
			bytesRead += 4 + label.read(dis);
			// The type code of the wrapped data's record: FXY is read as a Contour, any other code
			// as an Fxi.
			int dataType = dis.readInt();
			bytesRead += 4;
			Fx fx;
			if (dataType == GraphWindow.FXY)
				fx = new Contour("");
			else
				fx = new Fxi("");
			// A failed read is returned, but the data read so far is still wrapped.
			Exception e = fx.read(dis);
			bytesRead += fx.bytesRead;
			// wrap runs first because it may replace indexLabel by the Fxi's own label, which then
			// takes the label read.
			wrap(fx);
			indexLabel.setLabel(label);
			// This comes last, so the presentation is built from the data just read. With false,
			// the one wrap chose is kept when t names it.
			setGraphType(t, false);
			return e;
		} catch (Exception e) {
			System.out.println("Fx2D::read exception " + e);
			return e;
		}
	}
}
