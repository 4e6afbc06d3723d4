/*
 * Shows the grid view's graph panels as a scrolling strip beside an enlarged copy of the chosen
 * one, inside a split pane whose sides follow the orientation. The constructor takes the grid's
 * own panel vector and sorts it in place, records each panel's size, flags it for filmstrip use
 * and listens to it. buildLayout then rebuilds the split pane and calls selectGraph, which clones
 * the chosen thumbnail into the main pane. Presentation events from the clone or its thumbnail
 * copy the graph type across, and selection events swap the clone. toGridView undoes the flags,
 * sizes and listeners and hands the grid view back.
 */
package sv.graph;

import info.clearthought.layout.TableLayout;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.Scrollable;

import sv.graph.event.FxEvent;
import sv.graph.event.GraphEvent;
import sv.graph.event.GraphEventListener;
import sv.graph.event.GraphFxEvent;

public class FilmstripPanel extends GraphContainer implements GraphEventListener {
	private static final long serialVersionUID = 5213929633057016886L;

	private ScopePanel gridView = null;
	/**
	 * The enlarged clone in the main pane, distinct from selectedThumbnail, which is the panel
	 * inside the strip and in graphPanels.
	 */
	private GraphPanel selected = null; 
	private GraphPanel selectedThumbnail = null;
	private FilmStrip filmstrip = null;
	private JScrollPane filmScroll = null;
	private JSplitPane splitPane = null;
	private int selectedIndex = 0;
	/**
	 * The same Vector object as the grid view's graphPanelV, so sorting and inserts here also
	 * change the grid's list.
	 */
	private Vector<GraphPanel> graphPanels = null;
	
	/**
	 * Sizes the panels had before entering the strip, keyed by object identity; toGridView
	 * restores them.
	 */
	private Map<GraphPanel,Dimension> originalDimensions = new IdentityHashMap<GraphPanel,Dimension>();
	
	public enum Orientation { TOP, BOTTOM, LEFT, RIGHT };
	
	private Orientation orientation = Orientation.BOTTOM;
	
	/**
	 * LEFT and RIGHT put the strip beside the main graph, so the split is horizontal and the strip
	 * scrolls vertically.
	 */
	private boolean isHorizontalSplit() {
		return (orientation == Orientation.LEFT || orientation == Orientation.RIGHT);
	}
	
	/**
	 * TOP and LEFT place the strip in the split pane's top/left slot.
	 */
	private boolean isFilmstripTopComponent() {
		return (orientation == Orientation.TOP || orientation == Orientation.LEFT);
	}
	
    // A container for the film graphs that scrolls only on one axis
    private class FilmStrip extends JPanel implements Scrollable {
		private static final long serialVersionUID = -2160713708536132472L;
		
		public FilmStrip(LayoutManager layoutManager) {
        	super(layoutManager);
   	    }
        
        //  set up all the Scrollable methods
        public Dimension getPreferredScrollableViewportSize() { return super.getPreferredSize(); }

        /**
         * Scrolls by a fixed 10 pixels per block whatever the visible area, in either direction.
         */
        public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
            return 10;
        }

        /**
         * In a horizontal split the strip fills the viewport width and scrolls vertically;
         * otherwise it fills the height and scrolls horizontally, matching the scroll bar policies
         * set in buildLayout.
         */
        public boolean getScrollableTracksViewportHeight() { return ! isHorizontalSplit(); }

        public boolean getScrollableTracksViewportWidth() { return isHorizontalSplit(); }

        public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
        	return 1;
        }
    }
    
	/**
	 * Resize weight goes to the top/left component, so with the strip on top it gets 1 - 0.7 =
	 * 0.3, and the main graph keeps 0.7 of any extra space either way.
	 */
	private static final double SPLIT_WEIGHT = 0.7;
	
	/**
	 * Rebuilds everything from scratch: a single FILL cell holding a new split pane, with every
	 * panel re-added to a new strip. Used by the constructor, setOrientation and insert.
	 */
	private void buildLayout(GraphPanel selected) {
		
		removeAll();
		
		double[][] size = new double[2][1];
		size[0][0] = TableLayout.FILL;
		size[1][0] = TableLayout.FILL;
	
		TableLayout tableLayout = new TableLayout(size);
		setLayout(tableLayout);
		
		// GridLayout(0, 1) gives one column of any number of rows for a vertical strip; (1, 0)
		// gives one row.
		filmstrip = new FilmStrip(isHorizontalSplit() ? new GridLayout(0, 1) : new GridLayout(1, 0));
		
        for (GraphPanel pan : graphPanels) {
			pan.setBoxing(isHorizontalSplit() ? GraphPanel.Boxing.HORIZONTAL : GraphPanel.Boxing.VERTICAL);
			
			// Add newly scaled graph to the filmstrip
			filmstrip.add(pan);
        }
    
		// Only the scroll bar along the strip's axis is shown, and it is always shown.
		filmScroll = new JScrollPane(
				isHorizontalSplit() ? JScrollPane.VERTICAL_SCROLLBAR_ALWAYS : JScrollPane.VERTICAL_SCROLLBAR_NEVER,
				!isHorizontalSplit() ? JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS : JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		filmScroll.setViewportView(filmstrip);
		
		splitPane = new JSplitPane(isHorizontalSplit() ? JSplitPane.HORIZONTAL_SPLIT : JSplitPane.VERTICAL_SPLIT);
		splitPane.setResizeWeight(isFilmstripTopComponent() ? 1 - SPLIT_WEIGHT : SPLIT_WEIGHT);
	
		 if (isFilmstripTopComponent()) {
			 splitPane.setTopComponent(filmScroll);
		 } else {
			 splitPane.setBottomComponent(filmScroll);
		 }

		// The parameter shadows the field. selectGraph reads the new split pane's divider
		// location, so the pane must exist before this call.
		selectGraph(selected);
		
		add(splitPane, "0,0");
 	}
	
	/**
	 * Ignores null. Otherwise it clones newSelected for the main pane, listens to the clone,
	 * records the thumbnail and its index, and puts the clone in the slot opposite the strip.
	 */
	private void selectGraph(GraphPanel newSelected) {
		if (newSelected == null) { return; }

		int dividerLocation = splitPane.getDividerLocation();
		if (selected != null) {
			remove(selected);
		}
		selected = newSelected.clone();
		selected.setFilmstrip(true);
		selected.addGraphEventListener(this);
		
		selectedThumbnail = newSelected;
		selectedThumbnail.selectBorder(true);
		
		selected.setBoxing(GraphPanel.Boxing.NEITHER);
		 
		// Matches by identity; if newSelected is not in the list, selectedIndex keeps its old
		// value.
		for (int i = 0 ; i < graphPanels.size(); ++i) {
			if (newSelected == graphPanels.get(i)) { 
				selectedIndex = i;
			}
		}

		if (isFilmstripTopComponent()) {
			 splitPane.setBottomComponent(selected);
		 } else {
			 splitPane.setTopComponent(selected);
		 }
		// Restoring the location read before the swap keeps the divider where the user left it.
		splitPane.setDividerLocation(dividerLocation);
	}
	
	/**
	 * If the grid has no selection, the first panel is used; with an empty list selected stays
	 * null and selectGraph returns early, leaving the main pane empty.
	 */
	public FilmstripPanel(ScopePanel gridView, FilmstripPanel.Orientation orientation) {
		this.gridView = gridView;
		this.graphPanels = gridView.graphPanelV;
		
		Collections.sort(this.graphPanels, GraphPanel.getGridOrderComparator());
		this.orientation = orientation;
		selected = gridView.getFirstSelected();
		if (selected == null && graphPanels.size() > 0) {
			selected = graphPanels.get(0);
		}
		
		for (GraphPanel pan : graphPanels) {
			// Store the previous dimension
			originalDimensions.put(pan, new Dimension(pan.getWidth(), pan.getHeight()));
			pan.setFilmstrip(true);
			pan.addGraphEventListener(this);
		}
		
		buildLayout(selected);
	}
	
	/**
	 * Returns the bar along the strip's scrolling axis; buildLayout must have run first.
	 */
	protected JScrollBar getScrollBar() {
		if (isHorizontalSplit()) {
			return filmScroll.getVerticalScrollBar();
		} else {
			return filmScroll.getHorizontalScrollBar();
		}
	}
	
	/**
	 * The same orientation is a no-op; otherwise the rebuild passes the current thumbnail so the
	 * selection survives.
	 */
	public void setOrientation(FilmstripPanel.Orientation orientation) {
		if (this.orientation == orientation) { return; }
		this.orientation = orientation;
		
		buildLayout(selectedThumbnail);
	}
	
	public Orientation getOrientation() {
		return orientation;
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void graphEventOccurred(GraphEvent ev) {
		GraphPanel source = (GraphPanel) ev.getSource();
		switch (ev.getType()) {
		case FXEVENT:
			FxEvent fxEvent = ((GraphFxEvent) ev).getEvent();
			switch (fxEvent.getType()) {
			case PRESENTATION_CHANGE:
				GraphPanel src = source;
				GraphPanel tgt = null;
				if (source == selected) {
					tgt = selectedThumbnail;
				} else if (source == selectedThumbnail) {
					tgt = selected;
				} else {
					return;
				}
				if (src.graph2d != null) {
					if (src.graph2d.getGraphType() != tgt.graph2d.getGraphType()) {
						tgt.graph2d.setGraphType(src.graph2d.getGraphType());
					}
				} else if (src.graph3d != null) {
					if (src.graph3d.getGraphType() != tgt.graph3d.getGraphType()) {
						tgt.graph3d.to((Class) src.getGraph().getClass());
					}
				}
				break;
			}
			break;
		// Clicking the main clone moves the highlight back to the thumbnail instead of
		// reselecting; clicking a thumbnail makes it the new main graph.
		case SELECTED:
			GraphPanel panel = (GraphPanel) ev.getSource();
		    if (panel == selected) {
		    	selected.selectBorder(false);
		    	selectedThumbnail.selectBorder(true);
		    	return;
		    }
		    selectGraph(panel);
	    	revalidate();
	    	repaint();
			break;
		}

	}
	
	/**
	 * Clears this panel and returns each recorded panel to grid form, then rebuilds the grid table
	 * with its current row and column counts.
	 */
	public ScopePanel toGridView() {		
		removeAll();
		
		for (GraphPanel panel : originalDimensions.keySet()) {
		
			panel.setFilmstrip(false);
			panel.setBoxing(GraphPanel.Boxing.NEITHER);
			panel.setSize(originalDimensions.get(panel));
			panel.removeGraphEventListener(this);
		}
		// Re-restructure the grid table view
		gridView.restructureTable(gridView.nRows, gridView.nColumns);
		
		return gridView;
	}

	/**
	 * Revalidates after the superclass scaling so the layout and display catch up.
	 */
	public void applyScaleAll() {
		super.applyScaleAll();
			
        revalidate();
        repaint();
	}

	/**
	 * The main clone is also given the crosshair position and repainted, except when it has no
	 * graph or shows a Surface.
	 */
	@Override
	public void setCrosshair(GraphPanel sourceGraphPanel, double p, int type, int subtype) {
		super.setCrosshair(sourceGraphPanel, p, type, subtype);
		
    	if (selected.getGraph() != null && !(selected.getGraph() instanceof Surface)) {
    		selected.getGraph().setCrosshair(p, type, subtype);
    		selected.repaint();
    	}
	}
	
	// Overridden so as to hide the selected graph panel as well
	public void hideCrosshair() {
		super.hideCrosshair();
		hideCrosshair(selected);
	}
	
	public GraphPanel getSelectedGraphPanel() {
		return selected;
	}
	
	/**
	 * A request on the main clone goes to its thumbnail, because only the thumbnail is in
	 * graphPanels.
	 */
	public void insertBefore(GraphPanel panel) {
		if (panel == selected) { panel = selectedThumbnail; }
		insert(panel, graphPanels.indexOf(panel));
	}
	
	public void insertAfter(GraphPanel panel) {
		if (panel == selected) { panel = selectedThumbnail; }
		// If the panel is missing, indexOf gives -1, so the blank lands at index 0.
		insert(panel, graphPanels.indexOf(panel) + 1);
	}
	
	/**
	 * Adds a blank clone of panel at index, sized like panel and set up like the other strip
	 * panels, then rebuilds. Example: with A,B,C, insertAfter(B) inserts at 1 + 1 = 2, giving
	 * A,B,new,C.
	 */
	private void insert (GraphPanel panel, int index) {
		GraphPanel newPanel = panel.clone();
		newPanel.setGraph(new Fx("blank"));
		newPanel.setSize(panel.getSize());
		newPanel.addGraphEventListener(this);
		newPanel.setFilmstrip(true);
		
		graphPanels.insertElementAt(newPanel, index);
		
		gridView.restructureTableRows(gridView.nColumns);
		// Overwrites panel's stored size with the one it has after the grid rows were
		// restructured.
		originalDimensions.put(panel, new Dimension(panel.getWidth(), panel.getHeight()));
		originalDimensions.put(newPanel, new Dimension(newPanel.getWidth(), newPanel.getHeight()));
		
		// Associate the new graph with the netCDF panel, if any
		if (gridView.graphFrame.netCDFPanel != null) {
			gridView.graphFrame.netCDFPanel.associateGraph(newPanel);
		}

		// buildLayout creates a new scroll pane, so the old bar's range and position are copied
		// onto the new one to keep the strip from jumping back to the start.
		JScrollBar sb = getScrollBar();
		int min = sb.getMinimum();
		int val = sb.getValue();
		int max = sb.getMaximum();
		
		buildLayout(selectedThumbnail);
		
		sb = getScrollBar();		
		sb.setMinimum(min);
		sb.setMaximum(max);
		sb.setValue(val);
		
		revalidate();
		repaint();
	}
	
	public int getDividerLocation() {
		return splitPane.getDividerLocation();
	}
	
	public void setDividerLocation(int value) {
		splitPane.setDividerLocation(value);
	}
	
	/**
	 * Position of the current thumbnail in graphPanels; 0 until a selection is made.
	 */
	public int getSelectedIndex() {
		return selectedIndex;
	}
	
	public GraphPanel getGraph(int index) {
		return graphPanels.get(index);
	}
	
	/**
	 * Iterates the vector shared with the grid view.
	 */
	public Iterator<GraphPanel> iterator() {
		return graphPanels.iterator();
	}
	
}
