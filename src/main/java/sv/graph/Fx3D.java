package sv.graph;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.lang.reflect.Constructor;

import sv.graph.event.FxEvent;

/**
 * 3-D data (an index, y and x) shown as an animated ColorMap or as a Contour; to(Class)
 * switches between the two, building the new one from the 3-D state of the one shown.
 */
public class Fx3D extends Fx {

	private static final long serialVersionUID = -2747071587104917655L;

	/** the presentation shown, an Animated3D: a ColorMap (12) or a Contour (5) */
	public Fx graph;

	public Fx3D(Animated3D g) {
		// g must also be an Fx.
		super(((Fx) g).name);
		show((Fx) g);
	}

	/**
	 * Makes g the presentation; this graph takes its position and data sets.
	 */
	private void show(Fx g) {
		graph = g;
		name = g.name;
		titleLabel = g.titleLabel;
		xAxis = g.xAxis;
		yAxis = g.yAxis;
		// This is the presentation's own vector, not a copy.
		dataset = g.dataset;
	}

	/**
	 * 5 while a Contour is shown, 12 while a ColorMap is.
	 */
	public int getGraphType() {
		return ((Animated3D) graph).getGraphType();
	}

	/**
	 * Shows the data as the given class, Contour or ColorMap (or another Animated3D Fx with a
	 * constructor from an Animated3D.State), made from the state of the graph shown, at the same
	 * index step, place and titles; fires PRESENTATION_CHANGE. Nothing happens when the graph
	 * shown is already of that class.
	 */
	public void to(Class<?> c) {
		if (c.isInstance(graph))
			return;
		// The state and the index step are taken from the graph shown before it is replaced.
		Animated3D.State state = ((Animated3D) graph).get3DState();
		int index = 0;
		// Only a graph shown as an Fxi passes on its step; otherwise the new graph starts at step
		// 0.
		if (graph instanceof Fxi)
			index = ((Fxi) graph).indexElement;
		Fx g;
		if (c == Contour.class) {
			g = new Contour(state, index);
		} else {
			try {
				// Any other class needs a public constructor taking an Animated3D.State. Without
				// one, an IllegalArgumentException is thrown.
				Constructor<?> ctor = c.getConstructor(Animated3D.State.class);
				g = (Fx) ctor.newInstance(state);
			} catch (ReflectiveOperationException e) {
				throw new IllegalArgumentException("cannot show 3-D data as " + c.getName(), e);
			}
			// A new Fxi goes to the step the Contour showed.
			if (g instanceof Fxi)
				((Fxi) g).setIndex(graph instanceof Contour ? ((Contour) graph).indexElement : 0);
		}
		g.titleLabel.setLabel(graph.titleLabel);
		g.setXLabel(graph.getXLabelText());
		g.setYLabel(graph.getYLabelText());
		g.setLocation(graph.row, graph.column);
		if (getGraphPanel() != null)
			g.setGraphPanel(getGraphPanel());
		show(g);
		if (getGraphPanel() != null)
			getGraphPanel().repaint();
		fireFxEvent(new FxEvent(this, FxEvent.Type.PRESENTATION_CHANGE));
	}

	/**
	 * The presentation is shown in this graph's panel.
	 */
	void setGraphPanel(GraphPanel gp) {
		super.setGraphPanel(gp);
		graph.setGraphPanel(gp);
	}

	protected void draw(Graphics g, Graphics2D g2) {
		graph.setGraphPanel(getGraphPanel());
		graph.draw(g, g2);
	}

	/**
	 * The ranges, axes and scales are those of the presentation, which is what is drawn.
	 */
	public void globalMinMax() {
		graph.globalMinMax();
	}

	public void setXScaleStyle(int style) {
		graph.setXScaleStyle(style);
	}

	public void setYScaleStyle(int style) {
		graph.setYScaleStyle(style);
	}

	/**
	 * A copy showing a copy of the presentation.
	 */
	public Fx3D clone() {
		Fx3D c = (Fx3D) super.clone();
		// show makes the copy's title, axes and dataset those of the cloned presentation.
		c.show(graph.clone());
		return c;
	}

	/**
	 * The presentation as an element &lt;fx type="Fx3D" graphType="5|12"/&gt;.
	 */
	public String toXML() {
		return "<fx type=\"Fx3D\" graphType=\"" + getGraphType() + "\"/>\r\n";
	}

	/**
	 * Shows the presentation an element written by toXML names.
	 */
	public void readXML(org.w3c.dom.Element e) {
		String type = e.getAttribute("graphType");
		// Other codes are ignored. to does nothing when that class is already shown.
		if (type.equals("5"))
			to(Contour.class);
		else if (type.equals("12"))
			to(ColorMap.class);
	}
}
