/*
 * Coordinates a set of graph panels that a subclass supplies through iterator(). It finds the
 * first panel whose graph is selected and copies that graph's state to the others. It also hides
 * or broadcasts crosshairs, skipping Surface graphs.
 */
package sv.graph;

import java.util.Iterator;

import javax.swing.JPanel;

/**
 * A class that manages interaction between a collection of GraphPanels
 * using selections and crosshairs. This class supports a JPanel to be
 * displayed.
 */

public abstract class GraphContainer extends JPanel implements Iterable<GraphPanel>
{
	private static final long serialVersionUID = -2698183372058298819L;

	public abstract Iterator<GraphPanel> iterator();

	public GraphPanel getSelectedGraphPanel()
	{
		for(GraphPanel gp : this)
		{
			// The first selected panel in iteration order wins; returns null when none is
			// selected.
			if (gp != null && gp.getGraph() != null && gp.getGraph().isSelected())
                return gp;
		}
		return null;
	}

	public void applyScaleAll()
	{
		GraphPanel selectedPanel = getSelectedGraphPanel();
		if (selectedPanel == null) return;
		Fx graph = selectedPanel.getGraph();
		if (graph != null) {
			Fx.State gParams = graph.getState();
			for(GraphPanel gp : this) {
				// The reference comparison skips the source graph itself.
				if (gp.getGraph() != null && gp.getGraph() != graph) {
					gp.getGraph().setState(gParams);
					gp.repaint();
				}
			}
		}
	}

	public void hideCrosshair()
	{
		for(GraphPanel gp : this)
			hideCrosshair(gp);		
	}
	
	protected void hideCrosshair(GraphPanel gp)
	{
		if (gp != null && gp.getGraph() != null && !(gp.getGraph() instanceof Surface)) {
			gp.getGraph().mouseUse = 0;
			gp.repaint();
		}			      
	}

	public void setCrosshair(GraphPanel selected, double x, int type, int subtype)
	{
		for(GraphPanel gp : this) {
			if(gp != selected) {
				// The calling panel is excluded so it is not set from its own position, and
				// Surface graphs never receive crosshairs.
				if (gp.getGraph() != null && !(gp.getGraph() instanceof Surface)) {
					gp.getGraph().setCrosshair(x, type, subtype);
					gp.repaint();
				}
			}
		}
	}
}
