package sv.graph;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.Comparator;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;

import sv.graph.event.CrosshairEvent;
import sv.graph.event.FxEvent;
import sv.graph.event.GraphEvent;
import sv.graph.event.GraphEventListener;
import sv.graph.event.GraphFxEvent;
import sv.whiteboard.ToolPanel;
import sv.whiteboard.WhiteBoard;

/**
 * One cell of a graph window: shows one graph (<code>Fx</code>) and lets the mouse work on it.
 * <ul>
 * <li>a click selects the graph (with Ctrl, toggles it) and takes the crosshair away;</li>
 * <li>a drag zooms to the rubber band drawn;</li>
 * <li>a drag with the middle button, or with Ctrl, pans;</li>
 * <li>a press or drag with Shift sets the crosshair, in every graph of the container and in the
 * other frames;</li>
 * <li>the right button opens the popup menu;</li>
 * <li>while the whiteboard is open with a drawing tool chosen, the left button draws.</li>
 * </ul>
 * The panel fires <code>GraphEvent</code>s: SELECTED when its graph is selected, LOCATION_CHANGE
 * when it moves in the grid, and FXEVENT for the events of its graph.
 */
public class GraphPanel extends JPanel implements Cloneable {

    /**
     * The mouse mode of the press in progress; it is reset on every press and every release.
     */
    private static final long serialVersionUID = -6311825183367460571L;

    /**
     * How a panel is sized in a filmstrip: HORIZONTAL follows the width of its parent, VERTICAL
     * the height, each keeping the shape the panel had; NEITHER leaves the size to the layout.
     */
    public enum Boxing { HORIZONTAL, VERTICAL, NEITHER }

    /**
     * Background colour of the panels.
     */
    public static Color backgroundColor = Color.white;

    /**
     * The graph as stored in the graph window.
     */
    private Fx graph;

    /**
     * Typed views of the graph shown, set by <code>setGraph</code>; <code>null</code> when the
     * graph is not of that kind.
     */
    public Fx2D graph2d;
    public Fx3D graph3d;
    public Fxi graphIndexed;
    public FxiMonitor graphIndexedMonitor;
    public Fxt graphTimeIndexed;
    public Surface graphSurface;

    /**
     * The scope panel this panel is a cell of, and the frame's graph editor (either may be
     * <code>null</code>).
     */
    public ScopePanel scopePanel;
    public GraphEditor graphEditor;

    private int row;
    private int column;
    private boolean borderSelected = false;
    private boolean filmstrip = false;
    private Boxing boxing = Boxing.NEITHER;

    /**
     * Width over height of the panel when it went into a filmstrip.
     */
    private double aspect = 4.0 / 3.0;

    private EventListenerList graphListeners = new EventListenerList();

    // mouse state
    private static final int NONE = 0, ZOOM = 1, PAN = 2, CROSSHAIR = 3, LEGEND = 4, WHITEBOARD = 5;
    private int mode = NONE;
    private Point pressPoint;
    private Point lastPoint;
    private boolean dragged;
    private int mouseUseBefore;

    /**
     * Creates an empty panel of a size.
     *
     * @param width  Width in pixels.
     * @param height Height in pixels.
     */
    public GraphPanel(int width, int height) {
        // The size is set for use without a layout manager and the preferred size for layouts, so
        // both agree from the start.
        setSize(width, height);
        setPreferredSize(new Dimension(width, height));
        setOpaque(true);
        MouseHandler handler = new MouseHandler();
        addMouseListener(handler);
        addMouseMotionListener(handler);
    }

    /**
     * Creates an empty cell of a scope panel.
     *
     * @param scopePanel The scope panel.
     * @param row        Its row.
     * @param column     Its column.
     * @param width      Width in pixels.
     * @param height     Height in pixels.
     */
    public GraphPanel(ScopePanel scopePanel, int row, int column, int width, int height) {
        this(width, height);
        this.scopePanel = scopePanel;
        this.row = row;
        this.column = column;
    }

    /**
     * A panel of the same size and place showing a copy of the graph.
     *
     * @return The copy.
     */
    public GraphPanel clone() {
        // The copy gets a fresh mouse handler but no listeners, no selection border and NEITHER
        // boxing.
        GraphPanel gp = new GraphPanel(getWidth(), getHeight());
        gp.scopePanel = scopePanel;
        gp.graphEditor = graphEditor;
        gp.row = row;
        gp.column = column;
        gp.filmstrip = filmstrip;
        gp.aspect = aspect;
        // The graph is cloned because setGraph links the graph to its new panel; a shared graph
        // would be linked away from this panel.
        if (graph != null)
            gp.setGraph(graph.clone());
        else
            gp.setEmpty();
        return gp;
    }

    /* ------------------------------------------------------------ the graph */

    /**
     * Shows a graph in this panel.
     *
     * @param g The graph.
     */
    public void setGraph(Fx g) {
        // This drops the scroll pane of a previous data table, so only the new graph's component
        // remains.
        removeAll();
        graph = g;
        g.setGraphPanel(this);
        updateViews();
        // A data table with a table component shows as a scrolled child, and paintComponent then
        // draws only the background under it. The BorderLayout stays after a later setGraph.
        if (g instanceof DataTable && ((DataTable) g).table != null) {
            setLayout(new BorderLayout());
            add(new JScrollPane(((DataTable) g).table), BorderLayout.CENTER);
        }
        revalidate();
        repaint();
    }

    /**
     * Fills the typed views from the graph shown, which for a 2-D or 3-D wrapper is its current
     * presentation.
     */
    private void updateViews() {
        graph2d = graph instanceof Fx2D ? (Fx2D) graph : null;
        graph3d = graph instanceof Fx3D ? (Fx3D) graph : null;
        Fx shown = getGraph();
        // A wrapper's presentation is linked to this panel as well as the wrapper itself.
        if (shown != null && shown != graph)
            shown.setGraphPanel(this);
        graphTimeIndexed = shown instanceof Fxt ? (Fxt) shown : null;
        // A time indexed graph also passes the Fxi test, so it is kept out here; it is reached
        // through graphTimeIndexed only.
        graphIndexed = shown instanceof Fxi && !(shown instanceof Fxt) ? (Fxi) shown : null;
        graphIndexedMonitor = shown instanceof FxiMonitor ? (FxiMonitor) shown : null;
        graphSurface = shown instanceof Surface ? (Surface) shown : null;
    }

    /**
     * Removes the graph; the panel is blank.
     */
    public void setEmpty() {
        // The link is cleared only if the graph still points here, so a graph already moved to
        // another panel keeps its own link.
        if (graph != null && graph.getGraphPanel() == this)
            graph.setGraphPanel(null);
        removeAll();
        graph = null;
        updateViews();
        revalidate();
        repaint();
    }

    /**
     * Clears what is drawn on the panel.
     */
    public void erase() {
        Graphics g = getGraphics();
        if (g != null) {
            g.setColor(backgroundColor);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.dispose();
        }
    }

    /**
     * The graph shown: for a 2-D or 3-D wrapper, its current presentation.
     *
     * @return The graph, or <code>null</code> for an empty panel.
     */
    public Fx getGraph() {
        if (graph2d != null)
            return graph2d.graph;
        if (graph3d != null)
            return graph3d.graph;
        return graph;
    }

    /**
     * The graph as stored in the graph window, which holds the data.
     *
     * @return The graph, or <code>null</code> for an empty panel.
     */
    public Fx getBaseGraph() {
        return graph;
    }

    /**
     * The type of the graph shown: 1 f(x), 2 animated f(x), 3 time indexed, 4 surface, 5 contour,
     * 7 data table, 9 none (or the netCDF browser), 10 triangle mesh, 11 GTC grid, 12 color map.
     *
     * @return The type.
     */
    public int getGraphType() {
        // The netCDF browser counts as type 9 although the panel is not empty. Order matters
        // below: a graph that passes two tests gets the first one's type, and Fxt is tested before
        // Fxi.
        if (graph == null || graph instanceof NetCDFPanel)
            return 9;
        if (graph2d != null)
            return graph2d.getGraphType();
        if (graph3d != null)
            return graph3d.getGraphType();
        if (graph instanceof ColorMap)
            return 12;
        if (graph instanceof Contour)
            return 5;
        if (graph instanceof Fxt)
            return 3;
        if (graph instanceof Fxi)
            return 2;
        if (graph instanceof Surface)
            return 4;
        if (graph instanceof DataTable)
            return 7;
        if (graph instanceof TriMesh)
            return 10;
        if (graph instanceof GTCgrid)
            return 11;
        return 1;
    }

    /**
     * Puts a copy of the graph of another panel in this one, and in the graph window.
     *
     * @param source The panel copied from.
     */
    public void paste(GraphPanel source) {
        // With an empty source the panel and the graph window stay unchanged.
        if (source == null || source.getBaseGraph() == null)
            return;
        Fx g = source.getBaseGraph().clone();
        // The location is set before the graph is shown and added, so the copy belongs to this
        // cell in the window too.
        g.setLocation(row, column);
        setGraph(g);
        if (scopePanel != null && scopePanel.graphFrame != null && scopePanel.graphFrame.graphWindow != null)
            scopePanel.graphFrame.graphWindow.addGraph(g, row, column);
    }

    /**
     * Scales the axes to the data.
     *
     * @param x Scale the x axis.
     * @param y Scale the y axis.
     */
    public void autoscale(boolean x, boolean y) {
        Fx g = getGraph();
        if (g == null)
            return;
        g.autoscale(x, y);
        // Before the first draw there is no plot area, so a 512 by 384 area is used for the axes.
        if (g.plotArea != null)
            g.axesMinMax((float) g.plotArea.getWidth(), (float) g.plotArea.getHeight());
        else
            g.axesMinMax(512.0f, 384.0f);
        repaint();
    }

    /**
     * The CDL text of the graph shown.
     *
     * @return The CDL.
     */
    public String getCDL() {
        Fx g = getGraph();
        GraphWindow gw = new GraphWindow(g.name);
        gw.graphV.add(g);
        return gw.toCDL();
    }

    /* ------------------------------------------------------------ place, size, selection */

    public int getRow() {
        return row;
    }

    public int getColumn() {
        return column;
    }

    /**
     * Moves the panel to a row of the grid.
     *
     * @param row The row.
     */
    public void setRow(int row) {
        this.row = row;
        fireGraphEvent(new GraphEvent(this, GraphEvent.Type.LOCATION_CHANGE));
    }

    /**
     * Moves the panel to a column of the grid.
     *
     * @param column The column.
     */
    public void setColumn(int column) {
        this.column = column;
        fireGraphEvent(new GraphEvent(this, GraphEvent.Type.LOCATION_CHANGE));
    }

    public void setWidth(int width) {
        setSize(width, getHeight());
        setPreferredSize(new Dimension(width, getHeight()));
    }

    public void setHeight(int height) {
        setSize(getWidth(), height);
        setPreferredSize(new Dimension(getWidth(), height));
    }

    /**
     * Selects or unselects the graph, with the border; selecting fires SELECTED.
     *
     * @param selected The new state.
     */
    public void setSelected(boolean selected) {
        if (getGraph() != null)
            getGraph().setSelected(selected);
        selectBorder(selected);
        if (selected)
            fireGraphEvent(new GraphEvent(this, GraphEvent.Type.SELECTED));
    }

    /**
     * Shows or hides the selection border.
     *
     * @param selected Show the border.
     */
    public void selectBorder(boolean selected) {
        borderSelected = selected;
        setBorder(selected ? BorderFactory.createLineBorder(Color.red, 2) : null);
        repaint();
    }

    public boolean getBorderSelected() {
        return borderSelected;
    }

    /**
     * Whether the panel is in a filmstrip; its popup menu then switches layouts and inserts graphs.
     *
     * @param filmstrip In a filmstrip.
     */
    public void setFilmstrip(boolean filmstrip) {
        this.filmstrip = filmstrip;
    }

    /**
     * Sets how the panel is sized in a filmstrip; it keeps the shape it has now.
     *
     * @param boxing The sizing.
     */
    public void setBoxing(Boxing boxing) {
        // The shape is taken only on leaving NEITHER with a real size, e.g. 400 by 300 gives
        // 1.333. Switching straight between HORIZONTAL and VERTICAL keeps the earlier shape.
        if (this.boxing == Boxing.NEITHER && boxing != Boxing.NEITHER && getWidth() > 0 && getHeight() > 0)
            aspect = (double) getWidth() / getHeight();
        this.boxing = boxing;
        revalidate();
    }

    public Dimension getPreferredSize() {
        Container parent = getParent();
        // Without a sized parent the panel falls back to the stored preferred size.
        if (boxing == Boxing.NEITHER || parent == null || parent.getWidth() <= 0 || parent.getHeight() <= 0)
            return super.getPreferredSize();
        // E.g. parent height 300 and aspect 4/3 give 400 by 300; with HORIZONTAL, parent width 600
        // gives 600 by 450. The cast truncates.
        if (boxing == Boxing.VERTICAL)
            return new Dimension((int) (parent.getHeight() * aspect), parent.getHeight());
        return new Dimension(parent.getWidth(), (int) (parent.getWidth() / aspect));
    }

    /**
     * Orders panels by row, then column.
     *
     * @return The comparator.
     */
    public static Comparator<GraphPanel> getGridOrderComparator() {
        return new Comparator<GraphPanel>() {
            public int compare(GraphPanel a, GraphPanel b) {
                // Row major: every panel of row 0 comes before any of row 1, whatever the columns.
                if (a.row != b.row)
                    return a.row < b.row ? -1 : 1;
                return Integer.compare(a.column, b.column);
            }
        };
    }

    /* ------------------------------------------------------------ events */

    public void addGraphEventListener(GraphEventListener l) {
        graphListeners.add(GraphEventListener.class, l);
    }

    public void removeGraphEventListener(GraphEventListener l) {
        graphListeners.remove(GraphEventListener.class, l);
    }

    /**
     * Hands an event to the listeners.
     */
    protected void fireGraphEvent(GraphEvent e) {
        // getListeners returns a new array, so a listener may remove itself while the event is
        // being handed out.
        for (GraphEventListener l : graphListeners.getListeners(GraphEventListener.class))
            l.graphEventOccurred(e);
    }

    /**
     * Called by the graph shown for its events: a new presentation is taken in, and the event is
     * passed on to the listeners.
     *
     * @param e The event of the graph.
     */
    void fxEventOccurred(FxEvent e) {
        // The views are refreshed before the event is passed on, so listeners already see the new
        // presentation.
        if (e.getType() == FxEvent.Type.PRESENTATION_CHANGE) {
            updateViews();
            repaint();
        }
        fireGraphEvent(new GraphFxEvent(this, e));
    }

    /* ------------------------------------------------------------ drawing */

    protected void paintComponent(Graphics g) {
        g.setColor(backgroundColor);
        g.fillRect(0, 0, getWidth(), getHeight());
        Fx shown = getGraph();
        // A blank panel gets only the background; a data table is drawn by its child component.
        if (shown == null || graph instanceof DataTable)
            return;
        // A 2-D or 3-D wrapper may have changed its presentation.
        if (graph2d != null || graph3d != null)
            updateViews();
        Graphics2D g2 = (Graphics2D) g.create();
        // The wrapper, not the presentation, is drawn. It draws on a copy of the graphics, so its
        // colour or transform changes do not reach the border and children.
        graph.draw(g2, g2);
        g2.dispose();
    }

    /**
     * Draws the graph for printing, at the origin of <code>g</code>; a data table prints as its
     * table component.
     *
     * @param g The graphics to print on.
     */
    public void printComponent(Graphics g) {
        // A null background colour prints as white.
        g.setColor(backgroundColor != null ? backgroundColor : Color.white);
        g.fillRect(0, 0, getWidth(), getHeight());
        if (getGraph() == null || graph instanceof DataTable)
            return;
        Graphics2D g2 = (Graphics2D) g.create();
        graph.draw(g2, g2);
        g2.dispose();
    }

    /* ------------------------------------------------------------ messages */

    public void invalidMinMax(String axis) {
        JOptionPane.showMessageDialog(this, "The minimum must be below the maximum on the " + axis + " axis.",
                "ElVis clipping error", JOptionPane.ERROR_MESSAGE);
    }

    public void invalidMinMaxValue(String value) {
        JOptionPane.showMessageDialog(this, "The value of " + value + " lies outside the range of the data.",
                "ElVis clipping error", JOptionPane.ERROR_MESSAGE);
    }

    public void noMemory() {
        JOptionPane.showMessageDialog(this, "There is not enough memory to draw this surface.",
                "ElVis memory error", JOptionPane.ERROR_MESSAGE);
    }

    public void surfaceLogError(String axis) {
        JOptionPane.showMessageDialog(this, "The " + axis + " axis cannot be logarithmic: its data has values below zero.",
                "ElVis log scale error", JOptionPane.ERROR_MESSAGE);
    }

    /* ------------------------------------------------------------ whiteboard */

    /**
     * Sends the whiteboard of the graph shown to the collaborators.
     */
    public void sendCollaborationWhiteBoard() {
        Fx g = getGraph();
        if (g == null || scopePanel == null || scopePanel.graphFrame == null
                || scopePanel.graphFrame.collaboratorFrame == null)
            return;
        // The row and column tell the receiving frame which cell the whiteboard belongs to.
        GraphWindow gw = new GraphWindow(scopePanel.graphFrame.getFrameTitle(), Interaction.Whiteboard);
        gw.interaction.setLocation(row, column);
        gw.whiteboard = g.whiteboard;
        scopePanel.graphFrame.collaboratorFrame.sendGraphWindow(gw);
    }

    /**
     * Sends the zoom and pan of the graph shown to the collaborators.
     */
    public void sendCollaborationZoom() {
        Fx g = getGraph();
        // a surface sends its own view (GraphFrame.sendSurfaceView)
        if (g == null || g instanceof Surface || scopePanel == null || scopePanel.graphFrame == null
                || scopePanel.graphFrame.collaboratorFrame == null)
            return;
        GraphWindow gw = new GraphWindow(scopePanel.graphFrame.getFrameTitle(), Interaction.Zoom);
        gw.interaction.setLocation(row, column);
        gw.interaction.setZoom(g.zoom);
        gw.interaction.setTranslate(g.dataPan[0], g.dataPan[1]);
        scopePanel.graphFrame.collaboratorFrame.sendGraphWindow(gw);
    }

    /**
     * The whiteboard tool chosen, while the whiteboard is open with a tool that draws or selects.
     */
    private static int whiteboardTool() {
        if (ElVis.whiteboardFrame == null || !ElVis.whiteboardFrame.isVisible())
            return -1;
        int tool = ElVis.whiteboardFrame.toolPanel.getTool();
        // Zoom, select-all and erase give -1, so the press falls through to the normal zoom, pan
        // and crosshair handling.
        return tool == ToolPanel.ZOOM || tool == ToolPanel.SELECT_ALL || tool == ToolPanel.ERASE ? -1 : tool;
    }

    private void whiteboardPress(Fx g, int tool, int x, int y) {
        ToolPanel tools = ElVis.whiteboardFrame.toolPanel;
        WhiteBoard wb = g.whiteboard;
        wb.setColor(tools.getToolColor());
        wb.setThickness(tools.getThickness());
        wb.setStyle(tools.getStyle());
        wb.setArrow(tools.getArrow());
        switch (tool) {
        case ToolPanel.LINE:
            wb.addLine(x, y);
            break;
        case ToolPanel.CIRCLE:
            wb.addCircle(x, y);
            break;
        case ToolPanel.RECTANGLE:
            wb.addRectangle(x, y);
            break;
        case ToolPanel.POLYLINE:
            wb.addPolyLine(x, y);
            break;
        case ToolPanel.HIGHLIGHTER:
            double[] pt = wb.panelToData(x, y);
            // An indexed graph with a current dataset is highlighted in that dataset; otherwise
            // the nearest profile is used. The isEmpty check keeps closestDataset from running on
            // no profiles.
            if (g instanceof Fxi && ((Fxi) g).getCurrentDataset() != null)
                wb.addIndexedHighlight(pt, (Fxi) g);
            else if (!g.dataset.isEmpty())
                wb.addHighlighter(pt, closestDataset(g, pt));
            break;
        case ToolPanel.SELECT:
            wb.hoverCheck(x, y, g instanceof Fxi && ((Fxi) g).getCurrentDataset() != null ? (Fxi) g : null);
            wb.selectDeselect();
            break;
        }
    }

    private void whiteboardDrag(Fx g, int tool, int x, int y) {
        WhiteBoard wb = g.whiteboard;
        switch (tool) {
        case ToolPanel.LINE:
        case ToolPanel.CIRCLE:
        case ToolPanel.RECTANGLE:
            wb.setXY(x, y);
            break;
        case ToolPanel.POLYLINE:
            wb.addXY(x, y);
            break;
        case ToolPanel.HIGHLIGHTER:
            double[] pt = wb.panelToData(x, y);
            // An indexed highlight is extended only if one was started at the press; otherwise the
            // point is appended.
            if (g instanceof Fxi && !wb.highlightIndex.isEmpty())
                wb.updateIndexedHighlight(pt, (Fxi) g);
            else
                wb.addXY(pt);
            break;
        case ToolPanel.SELECT:
            // lastPoint still holds the previous drag point here, so the selection moves by the
            // step since then.
            wb.translateSelected(x, y, lastPoint.x, lastPoint.y);
            break;
        }
    }

    /**
     * The profile of a graph nearest to a data point.
     */
    private static Data1D closestDataset(Fx g, double[] pt) {
        // Starting at the first profile guarantees a result even if no distance is below
        // MAX_VALUE. The strict test keeps the earlier profile on a tie.
        Data1D closest = g.dataset.firstElement();
        double distance = Double.MAX_VALUE;
        for (Data1D d : g.dataset) {
            double dist = d.shortestYDistance(pt);
            if (dist < distance) {
                distance = dist;
                closest = d;
            }
        }
        return closest;
    }

    /* ------------------------------------------------------------ mouse */

    /**
     * The selection, crosshair and scale container of this panel: its scope panel or filmstrip.
     */
    private GraphContainer getGraphContainer() {
        // An enclosing container, such as a filmstrip, takes precedence over the scope panel
        // field.
        Container c = SwingUtilities.getAncestorOfClass(GraphContainer.class, this);
        if (c != null)
            return (GraphContainer) c;
        return scopePanel;
    }

    private void showPopup(int x, int y) {
        GWPopupMenu menu;
        // A filmstrip panel gets the filmstrip menu even when it also has a scope panel.
        if (filmstrip)
            menu = new FilmstripPopupMenu(this);
        else if (scopePanel != null)
            menu = new ScopePanelPopupMenu(this);
        else
            menu = new GWPopupMenu(this);
        menu.show(this, x, y);
    }

    /**
     * A click: selects the graph (Ctrl toggles it and keeps the others) and takes the crosshair
     * away.
     */
    private void click(MouseEvent e) {
        Fx g = getGraph();
        // The crosshair is taken away only when mouseUse is 6, and mouseUse then goes back to 0.
        if (g.mouseUse == 6) {
            GraphContainer container = getGraphContainer();
            if (container != null)
                container.hideCrosshair();
            g.mouseUse = 0;
        }
        // Without Ctrl the graph is always selected. With Ctrl it is flipped: selected becomes
        // unselected and the reverse.
        boolean select = !e.isControlDown() || !g.isSelected();
        // Ctrl keeps the other graphs' selections.
        if (!e.isControlDown() && scopePanel != null)
            scopePanel.unselectAll();
        setSelected(select);
        // The editor is filled only for a selection made in a scope panel.
        if (select && graphEditor != null && scopePanel != null)
            graphEditor.setFields(g, getGraphType(), scopePanel);
        repaint();
    }

    /**
     * Sets the crosshair at a panel point, in this graph and the others of the container, and
     * tells the other frames.
     */
    private void crosshair(int x, int y) {
        Fx g = getGraph();
        Point2D.Float p = g.panelToData(x, y);
        // When panelToData gives no point, nothing is set here, in the container or in other
        // frames.
        if (p == null)
            return;
        g.setCrosshair(p.getX(), getGraphType(), 0);
        if (g instanceof ColorMap)
            ((ColorMap) g).setDataExplore(x, y);
        GraphContainer container = getGraphContainer();
        if (container != null)
            container.setCrosshair(this, p.getX(), getGraphType(), 0);
        if (ElVis.frameManager != null)
            ElVis.frameManager.fireCrosshairEvent(new CrosshairEvent(g, p.x));
        repaint();
    }

    private class MouseHandler extends MouseAdapter {

        public void mousePressed(MouseEvent e) {
            Fx g = getGraph();
            // The state is reset before the empty-panel check, so a stale mode or point never
            // survives a new press.
            mode = NONE;
            dragged = false;
            pressPoint = e.getPoint();
            lastPoint = pressPoint;
            if (g == null)
                return;
            // The popup opens on a right press; the release checks the trigger as well, since
            // platforms report it on press or on release.
            if (e.isPopupTrigger() || SwingUtilities.isRightMouseButton(e)) {
                showPopup(e.getX(), e.getY());
                return;
            }
            // A press on the legend takes precedence over the whiteboard, pan, crosshair and zoom.
            if (g.showLegendB && g.legend.legendReleaseTimer(e.getX(), e.getY(), g)) {
                mode = LEGEND;
                return;
            }
            // A surface or the netCDF browser keeps mode NONE; a left click without drag then only
            // selects it on release.
            if (g instanceof Surface || g instanceof NetCDFPanel)
                return;
            int tool = whiteboardTool();
            // The whiteboard is tested first, so Ctrl or Shift with a drawing tool draws. The
            // middle button never draws, because drawing needs the left button.
            if (tool >= 0 && SwingUtilities.isLeftMouseButton(e) && g.plotArea != null) {
                mode = WHITEBOARD;
                whiteboardPress(g, tool, e.getX(), e.getY());
                repaint();
            } else if (SwingUtilities.isMiddleMouseButton(e) || e.isControlDown()) {
                mode = PAN;
            } else if (e.isShiftDown()) {
                mode = CROSSHAIR;
                crosshair(e.getX(), e.getY());
            } else {
                mode = ZOOM;
                // The value of mouseUse is saved so the release can restore it after a zoom.
                mouseUseBefore = g.mouseUse;
            }
        }

        public void mouseDragged(MouseEvent e) {
            Fx g = getGraph();
            if (g == null || mode == NONE)
                return;
            // A move of at most 2 pixels on both axes still counts as a click. E.g. from (100,
            // 100) to (102, 101) is not a drag. Once set, the flag stays set until the next press.
            if (Math.abs(e.getX() - pressPoint.x) > 2 || Math.abs(e.getY() - pressPoint.y) > 2)
                dragged = true;
            switch (mode) {
            case PAN:
                // The pan uses the step since the last drag event, e.g. from (10, 10) to (15, 12)
                // pans by (5, 2).
                g.pan(e.getX() - lastPoint.x, e.getY() - lastPoint.y);
                break;
            case CROSSHAIR:
                crosshair(e.getX(), e.getY());
                break;
            case ZOOM:
                if (dragged) {
                    // The zoom state and rubber band start only with a real drag, so a click does
                    // not zoom.
                    g.mouseUse = 5;
                    g.zoomStart = pressPoint;
                    g.zoomEnd = e.getPoint();
                    repaint();
                }
                break;
            case WHITEBOARD:
                // The tool is read again on every drag, so a change of tool during the drag takes
                // effect at once.
                whiteboardDrag(g, whiteboardTool(), e.getX(), e.getY());
                repaint();
                break;
            }
            // This is updated after the switch, so PAN and SELECT above saw the previous point.
            lastPoint = e.getPoint();
        }

        public void mouseReleased(MouseEvent e) {
            Fx g = getGraph();
            // The mode is cleared before the empty-panel check, so no mode outlives the release.
            int was = mode;
            mode = NONE;
            if (g == null)
                return;
            if (e.isPopupTrigger()) {
                showPopup(e.getX(), e.getY());
                return;
            }
            switch (was) {
            case LEGEND:
                g.legend.legendRelease(e.getX(), e.getY(), g);
                break;
            case ZOOM:
                // mouseUse is 5 only if the press was dragged; otherwise the release is a click.
                if (g.mouseUse == 5) {
                    g.zoomEnd = e.getPoint();
                    g.setZoomArea();
                    g.zoomTo(g.zoomArea);
                    g.mouseUse = mouseUseBefore;
                    g.zoomStart = null;
                    g.zoomEnd = null;
                    repaint();
                    // Collaborators are told only after the zoom is applied and mouseUse restored.
                    sendCollaborationZoom();
                } else
                    click(e);
                break;
            case PAN:
                // A Ctrl press without a drag is a Ctrl click, which toggles the selection.
                if (!dragged)
                    click(e);
                else
                    sendCollaborationZoom();
                break;
            case WHITEBOARD:
                sendCollaborationWhiteBoard();
                break;
            case NONE:
                // Only a left click selects here; a right release after the popup does nothing.
                if (SwingUtilities.isLeftMouseButton(e) && !dragged)
                    click(e);
                break;
            }
        }
    }
}
