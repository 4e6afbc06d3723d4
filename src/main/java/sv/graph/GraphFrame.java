package sv.graph;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.print.DocFlavor;
import javax.print.SimpleDoc;
import javax.print.StreamPrintService;
import javax.print.StreamPrintServiceFactory;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JDesktopPane;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.TableModel;

import sv.graph.event.NetCDFEvent;
import sv.graph.event.NetCDFEventListener;
import sv.whiteboard.WhiteBoardFrame;

/**
 * A window of graphs on the desktop. The graph frame shows a GraphWindow as a grid of
 * GraphPanels (a ScopePanel in a scroll pane, or a FilmstripPanel), with VCR controls for indexed
 * graphs, wheels for surfaces and, beside the grid, the variable picker of a NetCDFPanel. The
 * console frame holds the CLPanel of a program run through the servlet (rplot, cstate, transp,
 * numpy...).
 */
public class GraphFrame extends JInternalFrame implements ActionListener, KeyListener, ChangeListener, WheelClient {
    private static final long serialVersionUID = -3262526883613925462L;

    // graph frame
    public GraphWindow graphWindow;
    public ScopePanel scopePanel;
    public JScrollPane scrollPane;
    public Vector<GraphPanel> graphPanelV = new Vector<GraphPanel>();
    public GraphEditor graphEditor;
    public NetCDFPanel netCDFPanel;
    public boolean hideNetCDFPanel = false;
    public int nRows, nColumns;
    public Dimension restoreD;
    public Point restoreP;
    public boolean collector = false;
    public VCRPanel vcrPanel;
    /** ms between two frames of an animation, at least 1 (GraphEditor divides by it) */
    public int animationSpeed = 100;
    /** skip frames to keep the animation at its speed when drawing is slow */
    public boolean dropFrames = false;

    // console frame
    public CLPanel clPanel;
    public TranspParameterPanel transpPanel;
    public String prog;
    public boolean programRunning = false;
    public String user, pshr;

    JFrameManager frameManager;
    WhiteBoardFrame whiteboardFrame;
    CollaboratorFrame collaboratorFrame;

    private int frameWidth, frameHeight;
    private FilmstripPanel filmstrip = null;

    // source of the windows a collector takes in; null fields match anything
    private String collectorHost, collectorApplication, collectorUser, collectorID;

    private Timer animationTimer;
    private int playDirection = 0;
    private long lastFrameTime;
    private boolean adjustingSlider = false;
    private boolean processingInteraction = false;

    private JPanel southPanel, wheelPanel, eastPanel;
    private Wheel rotationWheel, elevationWheel, zoomWheel;

    /** sprite of the surface wheels, shipped in the jar */
    private static final String WHEEL_IMAGE = "/icons/wheel.gif";
    private static final int WHEEL_SIZE = 160;

    /**
     * The graph frame of gw. The frame is width x height; the cells share it. The frame manager
     * may be null (frames that are placed on a desktop by their program).
     */
    public GraphFrame(GraphWindow gw, int width, int height, JFrameManager fm) {
        super(gw.getName(), true, true, true, true);
        graphWindow = gw;
        frameManager = fm;
        frameWidth = width;
        frameHeight = height;
        setName(gw.getName());

        scrollPane = new JScrollPane();
        // The grid is at least as large as the window's layout and large enough for every graph's
        // cell. A 1 x 1 layout with a graph at row 2, column 1 gives 3 rows and 2 columns.
        int rows = Math.max(1, gw.getRows());
        int columns = Math.max(1, gw.getColumns());
        for (Fx g : gw.graphV) {
            rows = Math.max(rows, g.row + 1);
            columns = Math.max(columns, g.column + 1);
        }
        // The cells share the frame less its border, title bar and the VCR bar.
        int cellWidth = Math.max(60, (width - 30) / columns);
        int cellHeight = Math.max(60, (height - 110) / rows);
        buildGrid(rows, columns, cellWidth, cellHeight);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(scrollPane, BorderLayout.CENTER);
        addStopOnClose();
        updateVCR();
        // The size is set before fillGraphs, which fits the cells into the room the frame gives
        // them.
        setSize(width, height);
        fillGraphs();
        setVisible(true);
    }

    /**
     * The console frame of a program run through the servlet. user and pshr are set before the
     * CLPanel is built, since rplot's script editor reads them from the frame while it starts.
     */
    public GraphFrame(String prog, String servlet, String hostName, String user, String pshr, JFrameManager fm) {
        super(prog + "  " + hostName, true, true, true, true);
        setName(prog);
        this.prog = prog;
        this.user = user;
        this.pshr = pshr;
        frameManager = fm;
        frameWidth = 700;
        frameHeight = 500;
        programRunning = true;

        clPanel = new CLPanel(prog, servlet, fm, this);
        JDesktopPane desktop = fm == null ? null : fm.getDesktop();
        Container content = getContentPane();
        content.setLayout(new BorderLayout());
        if (prog.equals("transp")) {
            transpPanel = new TranspParameterPanel(prog, desktop, pshr, user, servlet);
            transpPanel.setClPanel(clPanel);
            transpPanel.setFrame(this);
            JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(transpPanel), clPanel);
            split.setResizeWeight(0.5);
            content.add(split, BorderLayout.CENTER);
            // A transp frame is larger, to hold the parameter panel beside the console.
            frameWidth = 1100;
            frameHeight = 700;
        }
        else if (prog.equals("numpy")) {
            NumPyParameterPanel numpyPanel = new NumPyParameterPanel(prog, desktop, pshr, user, servlet);
            numpyPanel.setClPanel(clPanel);
            numpyPanel.setFrame(this);
            content.add(numpyPanel, BorderLayout.NORTH);
            content.add(clPanel, BorderLayout.CENTER);
        }
        else {
            content.add(clPanel, BorderLayout.CENTER);
        }
        setSize(frameWidth, frameHeight);
        setVisible(true);
    }

    // ____________________________________________________________ grid

    /**
     * Builds a ScopePanel of rows x columns cells with one GraphPanel per cell, row by row, and
     * puts it in the scroll pane. A graph goes to its own cell; graphs whose cell is outside the
     * grid or taken by an earlier graph fill the free cells in order, and further rows are added
     * when none is left.
     */
    private void buildGrid(int rows, int columns, int cellWidth, int cellHeight) {
        Vector<Fx> cells = new Vector<Fx>();
        for (int i = 0; i < rows * columns; i++)
            cells.add(null);
        Vector<Fx> homeless = new Vector<Fx>();
        for (Fx g : graphWindow.graphV) {
            // cell may be out of range; it is read only after the bounds tests have passed.
            int cell = g.row * columns + g.column;
            if (g.row >= 0 && g.column >= 0 && g.row < rows && g.column < columns && cells.get(cell) == null)
                cells.set(cell, g);
            else
                homeless.add(g);
        }
        // Three graphs all at (0,0) in a 2 x 2 grid: the first keeps cell 0, and the others go to
        // (0,1) and (1,0).
        for (Fx g : homeless) {
            // This is the first free cell in row order. When none is left, a row is added at the
            // bottom.
            int free = cells.indexOf(null);
            if (free < 0) {
                for (int i = 0; i < columns; i++)
                    cells.add(null);
                rows++;
                free = cells.indexOf(null);
            }
            cells.set(free, g);
            // The graph takes the place of the cell it was moved to.
            g.setLocation(free / columns, free % columns);
        }

        nRows = rows;
        nColumns = columns;
        graphWindow.setLayout(rows, columns);
        // The scope panel is made before the cells, since newPanel hands it to each GraphPanel.
        scopePanel = new ScopePanel(rows, columns, cellWidth, cellHeight, scrollPane, this);
        graphPanelV = new Vector<GraphPanel>();
        for (Fx g : cells)
            graphPanelV.add(newPanel(g, cellWidth, cellHeight));
        scopePanel.setGraphPanelVector(graphPanelV);
        scopePanel.adjustPanels();
        scopePanel.relayout();
    }

    /** a cell of the grid showing g, or a blank graph when g is null */
    private GraphPanel newPanel(Fx g, int width, int height) {
        GraphPanel gp = new GraphPanel(width, height);
        gp.setSize(width, height);
        // graphEditor may still be null here; setGraphEditor sets it on every cell.
        gp.scopePanel = scopePanel;
        gp.graphEditor = graphEditor;
        if (g != null) {
            gp.setGraph(g);
            if (g instanceof Surface)
                takeSurface((Surface) g);
        }
        else {
            setBlank(gp);
        }
        return gp;
    }

    /**
     * An empty cell shows a blank graph that is not part of the window: it can be selected and a
     * netCDF variable can be plotted into it, unlike a cell without any graph (type 9), which is
     * left to the netCDF browser.
     */
    private static void setBlank(GraphPanel gp) {
        Fx blank = new Fx("");
        blank.setLocation(gp.getRow(), gp.getColumn());
        gp.setGraph(blank);
    }

    /** the window's graph shown in a cell, or null for a blank or empty cell */
    private Fx windowGraph(GraphPanel gp) {
        Fx g = gp == null ? null : gp.getBaseGraph();
        // Blank graphs are not in the window's graphV, so their cells count as empty.
        return g != null && graphWindow.graphV.contains(g) ? g : null;
    }

    /**
     * A surface shown here sends its view changes through this frame, and gets the point of view
     * it was saved with (or the default one) before it is first drawn.
     */
    private void takeSurface(Surface s) {
        s.setGraphFrame(this);
        if (s.projector == null)
            s.setProjector(new Projector((float) s.rotationAngle, (float) s.elevationAngle));
    }

    private Dimension cellSize() {
        // Without cells, half the frame is used. A cell is never below 60 x 60.
        if (graphPanelV.isEmpty())
            return new Dimension(frameWidth / 2, frameHeight / 2);
        GraphPanel first = graphPanelV.firstElement();
        return new Dimension(Math.max(60, first.getWidth()), Math.max(60, first.getHeight()));
    }

    /** adds a row of empty cells at the bottom */
    public void addRow() {
        Dimension d = cellSize();
        for (int j = 0; j < nColumns; j++)
            graphPanelV.add(newPanel(null, d.width, d.height));
        // The scope panel is told the old row count, before nRows grows.
        scopePanel.addRow(nRows);
        nRows++;
        regrid();
    }

    /** adds a column of empty cells at the right */
    public void addColumn() {
        // The loop below runs from the last row up, which keeps the earlier insert positions
        // valid. With 2 x 2 cells a b c d, inserting at 4 and then at 2 gives a b N c d N.
        Dimension d = cellSize();
        // The panels are listed row by row, so each row gets its new cell after its last one.
        for (int i = nRows - 1; i >= 0; i--)
            graphPanelV.insertElementAt(newPanel(null, d.width, d.height), (i + 1) * nColumns);
        scopePanel.addColumn(nColumns);
        nColumns++;
        regrid();
    }

    private void regrid() {
        scopePanel.adjustPanels();
        scopePanel.relayout();
        graphWindow.setLayout(nRows, nColumns);
        revalidate();
        repaint();
    }

    /**
     * Sizes the cells so that the whole grid fills the space the frame gives it (beside the
     * netCDF panel, above the VCR controls).
     */
    public void fillGraphs() {
        // Only the grid is fitted; with a filmstrip nothing happens.
        if (filmstrip != null)
            return;
        layoutFrame();
        // Before the frame is on a desktop validate() lays out nothing, so the layouts are run
        // directly.
        if (isDisplayable())
            validate();
        else
            layoutTree(this);
        Insets in = scrollPane.getInsets();
        int width = scrollPane.getWidth() - in.left - in.right;
        int height = scrollPane.getHeight() - in.top - in.bottom;
        // A scroll pane that has not been laid out has no size; then the scope panel's own
        // fillGraphs sizes the cells.
        if (width <= 0 || height <= 0)
            scopePanel.fillGraphs();
        else
            scopePanel.setTotalSize(new Dimension(width, height));
    }

    private static void layoutTree(Container c) {
        c.doLayout();
        for (Component child : c.getComponents()) {
            if (child instanceof Container)
                layoutTree((Container) child);
        }
    }

    public int getFrameWidth() {
        return frameWidth;
    }

    public int getFrameHeight() {
        return frameHeight;
    }

    public String getFrameTitle() {
        return getTitle();
    }

    public void setFrameTitle(String title) {
        // The title also names the windows sent to collaborators and the default file names.
        setTitle(title);
        setName(title);
    }

    public void setGraphEditor(GraphEditor graphEditor) {
        this.graphEditor = graphEditor;
        for (GraphPanel gp : graphPanelV)
            gp.graphEditor = graphEditor;
    }

    public void setWhiteBoardFrame(WhiteBoardFrame whiteboardFrame) {
        this.whiteboardFrame = whiteboardFrame;
    }

    public void setCollaboratorFrame(CollaboratorFrame collaboratorFrame) {
        this.collaboratorFrame = collaboratorFrame;
    }

    /** the TriMesh of that name in this window, or null */
    public TriMesh getMesh(String name) {
        for (Fx g : graphWindow.graphV) {
            if (g instanceof TriMesh && g.name != null && g.name.equals(name))
                return (TriMesh) g;
        }
        return null;
    }

    // ____________________________________________________________ layout

    /**
     * Puts the parts of the frame in place: the grid or filmstrip in the centre, the netCDF
     * variable picker at the left unless hidden, the VCR controls and the rotation wheel below,
     * the elevation and zoom wheels at the right. Parts already in place are left alone.
     *
     * @return whether a part was added or removed
     */
    private boolean layoutFrame() {
        Container content = getContentPane();
        BorderLayout layout = (BorderLayout) content.getLayout();
        boolean changed = place(content, layout, filmstrip != null ? filmstrip : scrollPane, BorderLayout.CENTER);
        boolean showNetCDF = netCDFPanel != null && netCDFPanel.mainPanel != null && !hideNetCDFPanel;
        changed |= place(content, layout, showNetCDF ? netCDFPanel.mainPanel : null, BorderLayout.WEST);

        boolean indexed = !getIndexedGraphs().isEmpty();
        int type = graphWindow.getType();
        // A window of an indexed type gets the controls even before an indexed graph is shown.
        boolean showVCR = indexed || type == GraphWindow.FXI || type == GraphWindow.FXY || type == GraphWindow.FXM;
        boolean showWheels = !getSurfaces().isEmpty();
        // The VCR panel and the wheels are made once and kept while they are hidden.
        if (showVCR && vcrPanel == null) {
            vcrPanel = new VCRPanel(this, this, this);
            vcrPanel.slider.setMinimum(0);
            // The slider runs from 0 to 100, a percent of the steps; updateSlider and stateChanged
            // rely on this range.
            vcrPanel.slider.setMaximum(100);
        }
        if (showWheels && rotationWheel == null)
            makeWheels();
        // With neither controls nor wheels, the south and east parts are taken away.
        if (!showVCR && !showWheels) {
            changed |= place(content, layout, null, BorderLayout.SOUTH);
            changed |= place(content, layout, null, BorderLayout.EAST);
            return changed;
        }
        if (southPanel == null)
            southPanel = new JPanel(new BorderLayout());
        BorderLayout south = (BorderLayout) southPanel.getLayout();
        changed |= place(southPanel, south, showVCR ? vcrPanel : null, BorderLayout.CENTER);
        changed |= place(southPanel, south, showWheels ? wheelPanel : null, BorderLayout.SOUTH);
        changed |= place(content, layout, southPanel, BorderLayout.SOUTH);
        changed |= place(content, layout, showWheels ? eastPanel : null, BorderLayout.EAST);
        return changed;
    }

    private static boolean place(Container c, BorderLayout layout, Component comp, String where) {
        // Parts are compared by identity, so a part already in its place is not added again.
        Component old = layout.getLayoutComponent(where);
        if (old == comp)
            return false;
        // The old part is removed first. Adding another part to the same place would leave the old
        // one a child of the container.
        if (old != null)
            c.remove(old);
        if (comp != null)
            c.add(comp, where);
        c.revalidate();
        c.repaint();
        return true;
    }

    private void makeWheels() {
        Image sprite = null;
        URL url = GraphFrame.class.getResource(WHEEL_IMAGE);
        // Without the image in the jar, the wheels get a blank transparent sprite of 80 x 160.
        if (url != null)
            sprite = new ImageIcon(url).getImage();
        else
            sprite = new BufferedImage(80, 160, BufferedImage.TYPE_INT_ARGB);
        rotationWheel = new Wheel(Wheel.HORIZONTAL, WHEEL_SIZE, this, sprite);
        rotationWheel.setToolTipText("Rotate the surface");
        elevationWheel = new Wheel(Wheel.VERTICAL, WHEEL_SIZE, this, sprite);
        elevationWheel.setToolTipText("Elevate the surface");
        zoomWheel = new Wheel(Wheel.VERTICAL, WHEEL_SIZE, this, sprite);
        zoomWheel.setToolTipText("Zoom the surface");

        wheelPanel = new JPanel();
        wheelPanel.add(new JLabel("Rotate"));
        wheelPanel.add(rotationWheel);

        eastPanel = new JPanel();
        eastPanel.setLayout(new BoxLayout(eastPanel, BoxLayout.Y_AXIS));
        eastPanel.add(new JLabel("Elev."));
        eastPanel.add(elevationWheel);
        eastPanel.add(new JLabel("Zoom"));
        eastPanel.add(zoomWheel);
    }

    /** puts the netCDF variable picker (back) beside the graphs */
    public void showNetCDFPanel() {
        hideNetCDFPanel = false;
        layoutFrame();
        fillGraphs();
    }

    /** hides the netCDF variable picker and lets the graphs take its place */
    public void hideNetCDFPanel() {
        hideNetCDFPanel = true;
        if (netCDFPanel != null && netCDFPanel.mainPanel != null) {
            layoutFrame();
            // ScopePanel's fitting takes the picker's width off the room of the graphs; a hidden
            // picker has none.
            netCDFPanel.mainPanel.setSize(0, 0);
        }
        fillGraphs();
    }

    // ____________________________________________________________ filmstrip

    public GraphContainer getGraphContainer() {
        if (filmstrip != null)
            return filmstrip;
        return scopePanel;
    }

    public boolean isFilmstrip() {
        return filmstrip != null;
    }

    public FilmstripPanel getFilmstrip() {
        return filmstrip;
    }

    public void toFilmstripLayout(FilmstripPanel.Orientation orientation) {
        // The filmstrip takes the grid's scope panel, and toGridLayout takes it back.
        if (filmstrip != null)
            filmstrip.setOrientation(orientation);
        else
            filmstrip = new FilmstripPanel(scopePanel, orientation);
        layoutFrame();
        revalidate();
        repaint();
    }

    public void toGridLayout() {
        if (filmstrip == null)
            return;
        // The scope panel comes back from the filmstrip and goes into the scroll pane again.
        scopePanel = filmstrip.toGridView();
        filmstrip = null;
        scrollPane.setViewportView(scopePanel);
        layoutFrame();
        revalidate();
        repaint();
    }

    // ____________________________________________________________ netCDF

    /** empties the grid and shrinks it to one cell, before a netCDF template is applied */
    public void netCDFReset() {
        // Back to the grid first, since graphPanelV and scopePanel belong to it.
        toGridLayout();
        // The window's graphs go while their cells are blanked, before every cell but the first is
        // removed.
        clearAll();
        while (graphPanelV.size() > 1) {
            GraphPanel gp = graphPanelV.remove(graphPanelV.size() - 1);
            scopePanel.remove(gp);
        }
        scopePanel.restructureTable(1, 1);
        graphWindow.setLayout(1, 1);
        revalidate();
        repaint();
    }

    /** blanks every cell that holds a graph; cells without one (type 9) are left alone */
    public void clearAll() {
        for (GraphPanel gp : graphPanelV) {
            if (gp.getGraphType() != 9) {
                removeWindowGraphs(gp.getRow(), gp.getColumn());
                setBlank(gp);
                gp.repaint();
            }
        }
        updateVCR();
    }

    /** empties the selected cell (the last one, when several are selected) */
    public void clearSingle() {
        GraphPanel selected = null;
        for (GraphPanel gp : graphPanelV) {
            if (gp.getBorderSelected())
                selected = gp;
        }
        // The netCDF panel's own clearing runs even when no cell is selected.
        NetCDFPanel.clearSingle(this);
        if (selected != null) {
            removeWindowGraphs(selected.getRow(), selected.getColumn());
            setBlank(selected);
        }
        updateVCR();
    }

    private void removeWindowGraphs(int row, int column) {
        // The loop runs backwards so that a removal does not skip the next graph. Every graph
        // overlaid in the cell is removed.
        for (int i = graphWindow.graphV.size() - 1; i >= 0; i--) {
            Fx g = graphWindow.graphV.get(i);
            if (g.row == row && g.column == column)
                graphWindow.graphV.remove(i);
        }
    }

    public void addNetCDFEventListener(NetCDFEventListener l) {
        listenerList.add(NetCDFEventListener.class, l);
    }

    public void fireNetCDFEvent(NetCDFEvent e) {
        for (NetCDFEventListener l : listenerList.getListeners(NetCDFEventListener.class))
            l.netCDFEventOccurred(e);
    }

    // ____________________________________________________________ collector

    /**
     * Marks this frame as the collector of the windows that come from that source. The values are
     * patterns (a null one matches anything).
     */
    public void setCollector(String host, String application, String user, String id) {
        collector = true;
        collectorHost = host;
        collectorApplication = application;
        collectorUser = user;
        collectorID = id;
    }

    /** true when this frame collects and gw comes from the source given to setCollector */
    public boolean isCollector(GraphWindow gw) {
        return collector && matches(collectorHost, gw.host) && matches(collectorApplication, gw.application)
                && matches(collectorUser, gw.user) && matches(collectorID, gw.id);
    }

    private static boolean matches(String pattern, String value) {
        // The whole value must match the regular expression: "host.*" matches "host1", but "host"
        // does not match "myhost". A null value is matched as an empty string.
        return pattern == null || Pattern.matches(pattern, value == null ? "" : value);
    }

    /**
     * Takes in the graphs of gw: a graph of the same kind as the one in its cell is overlaid on it
     * (its datasets are added), any other goes to the first empty cell, for which the grid grows
     * when it is full.
     */
    public void append(GraphWindow gw) {
        toGridLayout();
        for (Fx g : gw.graphV) {
            GraphPanel gp = scopePanel.getGraphPanel(g.row, g.column);
            Fx target = windowGraph(gp);
            // Only graphs of exactly the same class, and only Fx, Fxi or Fxt, are overlaid;
            // subclasses always get a cell of their own.
            if (target != null && target.getClass() == g.getClass()
                    && (g.getClass() == Fx.class || g.getClass() == Fxi.class || g.getClass() == Fxt.class)) {
                // An Fxi takes the data sets step by step, through its own addDataset.
                if (g instanceof Fxi) {
                    for (Vector<Data1DIndex> step : ((Fxi) g).stepV)
                        for (Data1DIndex d : step)
                            ((Fxi) target).addDataset(d);
                }
                else {
                    for (Data1D d : g.dataset)
                        target.addDataset(d);
                }
                // The overlaid graph itself is not added to the window; only its data sets are.
                target.globalMinMax();
                gp.repaint();
                continue;
            }
            // A cell is not free when it is outside the grid (gp is null), holds a window graph,
            // or holds the netCDF panel.
            if (!isFree(gp))
                gp = firstEmptyCell();
            // The graph's own place becomes the cell it lands in.
            g.setLocation(gp.getRow(), gp.getColumn());
            gp.setGraph(g);
            if (g instanceof Surface)
                takeSurface((Surface) g);
            graphWindow.addGraph(g, gp.getRow(), gp.getColumn());
            gp.repaint();
        }
        updateVCR();
    }

    private boolean isFree(GraphPanel gp) {
        return gp != null && windowGraph(gp) == null && !(gp.getBaseGraph() instanceof NetCDFPanel);
    }

    private GraphPanel firstEmptyCell() {
        for (GraphPanel gp : graphPanelV) {
            if (isFree(gp))
                return gp;
        }
        // A one-row grid grows by a column, any other grid by a row. The new cells are blank and
        // therefore free, so the retry finds one.
        if (nRows == 1)
            addColumn();
        else
            addRow();
        return firstEmptyCell();
    }

    /** shows gw, a new version of this window, in place of the present one */
    public void update(GraphWindow gw) {
        toGridLayout();
        // The timer would otherwise keep stepping graphs of the replaced window.
        stopAnimation();
        // The size is taken before the grid is rebuilt, so the new cells keep the present size.
        Dimension d = cellSize();
        graphWindow = gw;
        int rows = Math.max(1, gw.getRows());
        int columns = Math.max(1, gw.getColumns());
        for (Fx g : gw.graphV) {
            rows = Math.max(rows, g.row + 1);
            columns = Math.max(columns, g.column + 1);
        }
        buildGrid(rows, columns, d.width, d.height);
        updateVCR();
        revalidate();
        repaint();
    }

    // ____________________________________________________________ indexed graphs (VCR)

    /** the indexed graphs shown in the cells */
    private Vector<Fxi> getIndexedGraphs() {
        Vector<Fxi> v = new Vector<Fxi>();
        for (GraphPanel gp : graphPanelV) {
            // A cell that is not showing an Fxi may still hold an indexed graph in graphIndexed.
            if (gp.getGraph() instanceof Fxi)
                v.add((Fxi) gp.getGraph());
            else if (gp.graphIndexed != null)
                v.add(gp.graphIndexed);
        }
        return v;
    }

    private Vector<Surface> getSurfaces() {
        Vector<Surface> v = new Vector<Surface>();
        for (GraphPanel gp : graphPanelV) {
            if (gp.getGraph() instanceof Surface)
                v.add((Surface) gp.getGraph());
        }
        return v;
    }

    private static int indexCount(Fxi g) {
        // An Fxm counts its steps by maxIndexElement, not by stepV.
        if (g instanceof Fxm)
            return g.maxIndexElement + 1;
        return g.stepV.size();
    }

    /** shows step e of g, with its datasets and its index label */
    private static void showElement(Fxi g, int e) {
        int n = indexCount(g);
        if (n == 0)
            return;
        // With n = 5 and e = 2, the percent is 2.5 / 4 = 0.625, which truncates back to 2. Other
        // graphs get e / (n - 1), or 0 when there is one step.
        if (g instanceof Fxm)
            // Fxm truncates percent * last; the half step keeps it on e.
            g.setIndexPercent(e >= n - 1 ? 1f : (e + 0.5f) / (n - 1));
        else
            g.setIndexPercent(n > 1 ? (float) e / (n - 1) : 0f);
    }

    /** moves every indexed graph delta steps, wrapping at both ends */
    private void step(int delta) {
        for (Fxi g : getIndexedGraphs()) {
            int n = indexCount(g);
            if (n == 0)
                continue;
            // indexElement is clipped to the last step, and the double modulo wraps both negative
            // and large moves. With n = 5: e = 0 and delta = -1 give 4; e = 3 and delta = 7 give
            // 0.
            int e = ((Math.min(g.indexElement, n - 1) + delta) % n + n) % n;
            showElement(g, e);
        }
        indexChanged();
    }

    private void jump(boolean toEnd) {
        // With no steps, the -1 is never used, because showElement returns at once.
        for (Fxi g : getIndexedGraphs())
            showElement(g, toEnd ? indexCount(g) - 1 : 0);
        indexChanged();
    }

    /** advances every indexed graph one step (the last one goes back to the first) */
    public void incrementIndex() {
        step(1);
    }

    /** sets every indexed graph to the step whose index is nearest to x (crosshair sync) */
    public void setIndexValue(float x) {
        Vector<Fxi> graphs = getIndexedGraphs();
        if (graphs.isEmpty())
            return;
        for (Fxi g : graphs) {
            // An Fxm, or a graph without steps, keeps its step.
            if (g instanceof Fxm || g.stepV.isEmpty())
                continue;
            g.setIndexValue(x);
            // setIndexValue picks the step. showElement then sets it through the percent, so the
            // data sets and the label follow.
            showElement(g, g.indexElement);
        }
        indexChanged();
    }

    /**
     * Shows the VCR controls when the window has indexed graphs (or is of an indexed type), the
     * wheels when it has surfaces, and sets the graphs and the slider to the present step.
     */
    public void updateVCR() {
        // The grid is fitted again to the room left when controls come or go.
        if (layoutFrame() && scrollPane.getWidth() > 0)
            fillGraphs();
        // An indexed graph shows the datasets and index label of its present step.
        for (Fxi g : getIndexedGraphs()) {
            if (!(g instanceof Fxm))
                showElement(g, g.indexElement);
        }
        updateSlider();
        revalidate();
        repaint();
    }

    private void indexChanged() {
        updateSlider();
        for (GraphPanel gp : graphPanelV) {
            if (gp.getGraph() instanceof Fxi || gp.graphIndexed != null)
                gp.repaint();
        }
        if (filmstrip != null)
            filmstrip.repaint();
    }

    /** puts the slider at the step of the first indexed graph, without moving the graphs */
    private void updateSlider() {
        if (vcrPanel == null)
            return;
        Vector<Fxi> graphs = getIndexedGraphs();
        if (graphs.isEmpty())
            return;
        Fxi g = graphs.firstElement();
        int n = indexCount(g);
        // 11 steps, at step 3, give 30.
        int value = n > 1 ? Math.round(100f * Math.min(g.indexElement, n - 1) / (n - 1)) : 0;
        // The flag makes stateChanged ignore the change that this setValue fires.
        adjustingSlider = true;
        vcrPanel.slider.setValue(value);
        adjustingSlider = false;
    }

    /** the VCR buttons */
    public void actionPerformed(ActionEvent ae) {
        String command = ae.getActionCommand();
        // The command is done here first, then sent. processInteraction calls vcrCommand directly,
        // so a collaborator's command is not sent back.
        vcrCommand(command);
        if (command.equals("startB"))
            sendVCR(Interaction.SetFirstFrame);
        else if (command.equals("endB"))
            sendVCR(Interaction.SetLastFrame);
        else if (command.equals("stepForwardB"))
            sendVCR(Interaction.IncrementIndex);
        else if (command.equals("stepBackB"))
            sendVCR(Interaction.DecrementIndex);
        else if (command.equals("stopB"))
            sendVCR(Interaction.StopAt);
        else if (command.equals("playForwardB"))
            sendVCR(Interaction.PlayForward);
        else if (command.equals("playBackB"))
            sendVCR(Interaction.PlayBackward);
    }

    private void vcrCommand(String command) {
        if (vcrPanel != null)
            vcrPanel.vcrButtonAction(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, command));
        if (command.equals("startB")) {
            stopAnimation();
            jump(false);
        }
        else if (command.equals("endB")) {
            stopAnimation();
            jump(true);
        }
        else if (command.equals("stepForwardB")) {
            stopAnimation();
            step(1);
        }
        else if (command.equals("stepBackB")) {
            stopAnimation();
            step(-1);
        }
        else if (command.equals("stopB")) {
            stopAnimation();
        }
        else if (command.equals("playForwardB")) {
            play(1);
        }
        else if (command.equals("playBackB")) {
            play(-1);
        }
    }

    private void play(int direction) {
        playDirection = direction;
        // The timer is made once; playing again only changes the direction and the speed.
        if (animationTimer == null) {
            animationTimer = new Timer(Math.max(1, animationSpeed), new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    animate();
                }
            });
        }
        animationTimer.setDelay(Math.max(1, animationSpeed));
        // The first tick measures its elapsed time from here.
        lastFrameTime = System.currentTimeMillis();
        animationTimer.start();
    }

    /**
     * One tick of the animation. With dropFrames the graphs skip the steps whose time has passed
     * while the last one was drawn.
     */
    private void animate() {
        long now = System.currentTimeMillis();
        long elapsed = now - lastFrameTime;
        lastFrameTime = now;
        int speed = Math.max(1, animationSpeed);
        // With dropFrames at speed 100, a tick 350 ms after the last one moves 3 steps. At least
        // one step is always taken.
        int steps = dropFrames ? (int) Math.max(1, elapsed / speed) : 1;
        step(playDirection * steps);
        // The delay is set on each tick, so a changed animationSpeed takes effect while playing.
        animationTimer.setDelay(speed);
        // elapsed is at least 1 in the division, so two ticks within one millisecond give 1000
        // instead of a division by zero.
        if (graphEditor != null)
            graphEditor.updateFrameRate((int) (1000 / Math.max(1, elapsed)));
    }

    private void stopAnimation() {
        playDirection = 0;
        if (animationTimer != null)
            animationTimer.stop();
    }

    private void addStopOnClose() {
        // Without this, the timer would keep stepping the graphs of a closed frame.
        addInternalFrameListener(new InternalFrameAdapter() {
            public void internalFrameClosed(InternalFrameEvent e) {
                stopAnimation();
            }
        });
    }

    /** the VCR slider: 0 is the first step, 100 the last */
    public void stateChanged(ChangeEvent e) {
        // Ignores the changes updateSlider makes, and events from other sources.
        if (adjustingSlider || vcrPanel == null || e.getSource() != vcrPanel.slider)
            return;
        // The maximum is 100 (set in layoutFrame), so a value of 30 gives 0.3.
        float percent = (float) vcrPanel.slider.getValue() / vcrPanel.slider.getMaximum();
        for (Fxi g : getIndexedGraphs()) {
            if (indexCount(g) > 0)
                g.setIndexPercent(percent);
        }
        for (GraphPanel gp : graphPanelV)
            gp.repaint();
        // Sent only once a drag ends, not for each value on the way.
        if (!vcrPanel.slider.getValueIsAdjusting())
            sendVCR(Interaction.SliderAt);
    }

    /** arrow keys step, Home and End jump, on the VCR buttons */
    public void keyPressed(KeyEvent e) {
        switch (e.getKeyCode()) {
        case KeyEvent.VK_RIGHT:
            // Keys go through actionPerformed, so key steps are sent to collaborators just like
            // button presses.
            actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "stepForwardB"));
            break;
        case KeyEvent.VK_LEFT:
            actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "stepBackB"));
            break;
        case KeyEvent.VK_HOME:
            actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "startB"));
            break;
        case KeyEvent.VK_END:
            actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "endB"));
            break;
        }
    }

    public void keyReleased(KeyEvent e) {
    }

    public void keyTyped(KeyEvent e) {
    }

    // ____________________________________________________________ surfaces (wheels)

    /** the surfaces the wheels turn: the selected ones, or all when none is selected */
    private Vector<Surface> wheelTargets() {
        Vector<Surface> all = getSurfaces();
        Vector<Surface> selected = new Vector<Surface>();
        for (Surface s : all) {
            if (s.selected)
                selected.add(s);
        }
        return selected.isEmpty() ? all : selected;
    }

    public void onWheelMotion(Wheel wheel, int motion) {
        for (Surface s : wheelTargets()) {
            // Without a projector, the start is the default view of 327 and 10 degrees, as in
            // onWheelReset.
            float rotation = s.projector == null ? 327f : s.projector.getRotationAngle();
            float elevation = s.projector == null ? 10f : s.projector.getElevationAngle();
            float zoom = s.zoom;
            // Rotation wraps into 0..360: 350 + 20 gives 10, and 0 - 5 gives 355. Elevation is
            // clamped to -90..90 and zoom to 0.05..10; a motion of 10 scales the zoom by 0.9.
            if (wheel == rotationWheel)
                rotation = ((rotation + motion) % 360f + 360f) % 360f;
            else if (wheel == elevationWheel)
                elevation = Math.max(-90f, Math.min(90f, elevation - motion));
            else if (wheel == zoomWheel)
                zoom = Math.max(0.05f, Math.min(10f, zoom * (1f - motion / 100f)));
            // Skipping stays on while the wheel turns. onWheelStopMotion turns it off, and only
            // then is the view sent.
            s.setSkipping(true);
            s.setView(s.drawingType, zoom, rotation, elevation);
            s.getGraphPanel().repaint();
        }
    }

    public void onWheelReset(Wheel wheel) {
        for (Surface s : wheelTargets()) {
            s.setView(s.drawingType, .6f, 327f, 10f);
            s.getGraphPanel().repaint();
            sendSurfaceView(s);
        }
    }

    public void onWheelStopMotion(Wheel wheel) {
        for (Surface s : wheelTargets()) {
            if (s.projector == null)
                continue;
            s.setSkipping(false);
            s.getGraphPanel().repaint();
            sendSurfaceView(s);
        }
    }

    private void sendSurfaceView(Surface s) {
        // Nothing is sent while a collaborator's interaction is being applied, so it is not echoed
        // back.
        if (collaboratorFrame == null || processingInteraction || s.projector == null || s.getGraphPanel() == null)
            return;
        GraphWindow gw = interactionWindow(Interaction.Zoom);
        gw.interaction.setLocation(s.getGraphPanel().getRow(), s.getGraphPanel().getColumn());
        gw.interaction.setZoom(new double[] { s.zoom, s.drawingType });
        gw.interaction.setTranslate(s.projector.getRotationAngle(), s.projector.getElevationAngle());
        collaboratorFrame.sendGraphWindow(gw);
    }

    /**
     * Sends a surface's view to the collaborators, as a Zoom interaction on its cell: zoom[0] the
     * zoom, zoom[1] the drawing type, translate the rotation and elevation angles. The surface is
     * the one that has that view.
     */
    public void sendSurfaceView(int drawingType, float zoom, float rotationAngle, float elevationAngle) {
        if (collaboratorFrame == null || processingInteraction)
            return;
        Surface surface = null;
        // The surface is found by exact equality of all four values. The first match is taken;
        // with no match nothing is sent.
        for (Surface s : getSurfaces()) {
            if (s.drawingType == drawingType && s.zoom == zoom && s.projector != null
                    && s.projector.getRotationAngle() == rotationAngle
                    && s.projector.getElevationAngle() == elevationAngle) {
                surface = s;
                break;
            }
        }
        if (surface == null || surface.getGraphPanel() == null)
            return;
        GraphWindow gw = interactionWindow(Interaction.Zoom);
        gw.interaction.setLocation(surface.getGraphPanel().getRow(), surface.getGraphPanel().getColumn());
        gw.interaction.setZoom(new double[] { zoom, drawingType });
        gw.interaction.setTranslate(rotationAngle, elevationAngle);
        collaboratorFrame.sendGraphWindow(gw);
    }

    // ____________________________________________________________ collaboration

    private GraphWindow interactionWindow(int type) {
        return new GraphWindow(getFrameTitle(), type);
    }

    /** tells the collaborators what the VCR did; the slider position goes in translate[0] */
    private void sendVCR(int type) {
        if (collaboratorFrame == null || processingInteraction)
            return;
        GraphWindow gw = interactionWindow(type);
        if (vcrPanel != null)
            gw.interaction.setTranslate(vcrPanel.slider.getValue(), 0);
        collaboratorFrame.sendGraphWindow(gw);
    }

    /** applies what a collaborator did in his copy of this window */
    public void processInteraction(GraphWindow gw) {
        Interaction in = gw.interaction;
        // The flag is reset in finally, so a failure does not leave sending to collaborators
        // blocked.
        processingInteraction = true;
        try {
            // gp is null when the collaborator's cell is outside this grid.
            GraphPanel gp = scopePanel.getGraphPanel(in.row, in.column);
            Fx g = gp == null ? null : gp.getGraph();
            switch (in.getType()) {
            case Interaction.SetFirstFrame:
                vcrCommand("startB");
                break;
            case Interaction.SetLastFrame:
                vcrCommand("endB");
                break;
            case Interaction.IncrementIndex:
                vcrCommand("stepForwardB");
                break;
            case Interaction.DecrementIndex:
                vcrCommand("stepBackB");
                break;
            case Interaction.StopAt:
                vcrCommand("stopB");
                // Setting the slider moves the graphs through stateChanged, and the flag keeps
                // sendVCR from sending it back.
                if (vcrPanel != null)
                    vcrPanel.slider.setValue((int) in.translate[0]);
                break;
            case Interaction.PlayForward:
                vcrCommand("playForwardB");
                break;
            case Interaction.PlayBackward:
                vcrCommand("playBackB");
                break;
            case Interaction.SliderAt:
                if (vcrPanel != null)
                    vcrPanel.slider.setValue((int) in.translate[0]);
                break;
            case Interaction.SelectedGraphPanel:
                scopePanel.unselectAll();
                scopePanel.selectGraph(in.row, in.column);
                break;
            case Interaction.MaximumFill:
                scopePanel.maximumFit();
                fillGraphs();
                break;
            case Interaction.Zoom:
                if (g instanceof Surface) {
                    ((Surface) g).setView((int) in.zoom[1], (float) in.zoom[0], (float) in.translate[0],
                            (float) in.translate[1]);
                }
                else if (g != null) {
                    // A graph that is not a Surface takes the zoom and the pan directly.
                    g.zoom[0] = in.zoom[0];
                    g.zoom[1] = in.zoom[1];
                    g.dataPan[0] = (float) in.translate[0];
                    g.dataPan[1] = (float) in.translate[1];
                }
                if (gp != null)
                    gp.repaint();
                break;
            case Interaction.AutoScale:
                // g is non-null only when gp is.
                if (g != null)
                    gp.autoscale(in.autoScaleX, in.autoScaleY);
                break;
            case Interaction.Whiteboard:
                if (g != null && gw.whiteboard != null) {
                    g.whiteboard = gw.whiteboard;
                    g.whiteboard.graph = g;
                    gp.repaint();
                }
                break;
            }
        }
        finally {
            processingInteraction = false;
        }
    }

    // ____________________________________________________________ saving

    private File chooseFile(String title, FileFilter filter, String extension) {
        JFileChooser chooser = new JFileChooser(GraphWindow.lastSave);
        chooser.setDialogTitle(title);
        chooser.setFileFilter(filter);
        // Characters that file names reject become '_': a title "a/b:c" gives "a_b_c".
        chooser.setSelectedFile(new File(getFrameTitle().replaceAll("[\\\\/:*?\"<>|]", "_") + extension));
        if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION)
            return null;
        File f = chooser.getSelectedFile();
        // The extension is added only to a name without any dot.
        if (f.getName().indexOf('.') < 0)
            f = new File(f.getPath() + extension);
        // The directory is remembered for the next dialog.
        if (f.getParent() != null)
            GraphWindow.lastSave = f.getParent();
        return f;
    }

    private void saveError(File f, Exception e) {
        JOptionPane.showInternalMessageDialog(this, "Could not save " + f + ":\n" + e.getMessage(), "Save",
                JOptionPane.ERROR_MESSAGE);
    }

    /** Save: the window as a binary .gw file, which GraphWindow.read loads again */
    public void writeFile() {
        File f = chooseFile("Save GraphWindow", ElvisFileFilter.G, ".gw");
        if (f == null)
            return;
        try {
            DataOutputStream dos = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(f)));
            try {
                // the header of the stream a data source sends: client code, user, source
                dos.writeInt(56);
                dos.writeInt(0);
                new ElVisSource(text(graphWindow.getName()), text(graphWindow.user), text(graphWindow.host),
                        text(graphWindow.id)).write(dos);
                // Any result but 1 from writeSequential is taken as a failure.
                if (graphWindow.writeSequential(dos) != 1)
                    throw new IOException("the graphs could not be written");
            }
            finally {
                // The stream is closed in finally, and a failing close is reported like a failing
                // write.
                dos.close();
            }
        }
        catch (IOException e) {
            saveError(f, e);
        }
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }

    /** Create: the window as an EML file */
    public void createFile() {
        File f = chooseFile("Save as EML", ElvisFileFilter.EML, ".eml");
        if (f == null)
            return;
        graphWindow.writeEML(f.getPath(), this);
    }

    /** Create NetCDF: the window as a netCDF file */
    public void saveFile() {
        File f = chooseFile("Save as netCDF", ElvisFileFilter.NC, ".nc");
        if (f == null)
            return;
        if (graphWindow.writeNetCDF(f.getPath()) != 1)
            saveError(f, new IOException("netCDF file not written"));
    }

    /** toCDL: the CDL text of the window to a file */
    public void saveFile(String cdl) {
        File f = chooseFile("Save as CDL", ElvisFileFilter.CDL, ".cdl");
        if (f == null)
            return;
        try {
            FileWriter out = new FileWriter(f);
            try {
                out.write(cdl);
            }
            finally {
                out.close();
            }
        }
        catch (IOException e) {
            saveError(f, e);
        }
    }

    // ____________________________________________________________ printing

    /**
     * Print: a PDF file for a .pdf name, else PostScript, of each selected graph
     * (name_row_column.ps when there are several), or of all the graphs when none is selected.
     * With isTable the selected data table is printed, to PostScript or, for a .html name, as an
     * HTML table.
     *
     * @return the directory of the file, for the next dialog
     */
    public File printDialog(File directory, boolean isTable) {
        JFileChooser chooser = new JFileChooser(directory);
        chooser.setDialogTitle(isTable ? "Print Table" : "Print");
        chooser.setFileFilter(isTable ? ElvisFileFilter.PTABLE : ElvisFileFilter.P);
        // Cancel still returns the directory the chooser was in.
        if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION)
            return chooser.getCurrentDirectory();
        File f = chooser.getSelectedFile();
        // A name without a dot gets .ps, so the name split below always finds a dot.
        if (f.getName().indexOf('.') < 0)
            f = new File(f.getPath() + ".ps");
        try {
            if (isTable)
                printTable(f);
            else
                printGraphs(f);
        }
        catch (Exception e) {
            JOptionPane.showInternalMessageDialog(this, "Could not print to " + f + ":\n" + e.getMessage(), "Print",
                    JOptionPane.ERROR_MESSAGE);
        }
        return f.getAbsoluteFile().getParentFile();
    }

    private Vector<GraphPanel> selectedPanels() {
        Vector<GraphPanel> v = new Vector<GraphPanel>();
        for (GraphPanel gp : graphPanelV) {
            if (gp.getGraph() != null && gp.getGraph().isSelected())
                v.add(gp);
        }
        return v;
    }

    private void printGraphs(File f) throws Exception {
        Vector<GraphPanel> selected = selectedPanels();
        if (selected.isEmpty()) {
            print(f, getGraphContainer());
            return;
        }
        for (GraphPanel gp : selected) {
            File out = f;
            if (selected.size() > 1) {
                String name = f.getName();
                int dot = name.lastIndexOf('.');
                // plot.ps becomes plot_0_1.ps for the cell at row 0, column 1.
                out = new File(f.getParentFile(), name.substring(0, dot) + "_" + gp.getRow() + "_" + gp.getColumn()
                        + name.substring(dot));
            }
            print(out, gp);
        }
    }

    /** prints c to f: a PDF file for a .pdf name, PostScript otherwise */
    private static void print(File f, Component c) throws Exception {
        if (f.getName().toLowerCase().endsWith(".pdf"))
            new PrintPDF(f.getPath(), c);
        else
            new Print2DtoStream(f.getPath(), c);
    }

    private void printTable(File f) throws Exception {
        DataTable table = null;
        for (GraphPanel gp : graphPanelV) {
            // When several tables are selected, the last one in cell order is printed.
            if (gp.getGraph() instanceof DataTable && (gp.getBorderSelected() || gp.getGraph().isSelected()))
                table = (DataTable) gp.getGraph();
        }
        if (table == null)
            throw new IOException("no table is selected");
        if (f.getName().toLowerCase().endsWith(".html"))
            writeHTML(f, table);
        else
            writePostScript(f, new TablePrinter(table));
    }

    private static void writeHTML(File f, DataTable table) throws IOException {
        TableModel model = table.table.getModel();
        PrintWriter out = new PrintWriter(new FileWriter(f));
        try {
            out.println("<html><head><title>" + html(table.titleLabel.text) + "</title></head><body>");
            out.println("<h2>" + html(table.titleLabel.text) + "</h2>");
            out.println("<table border=\"1\">");
            out.print("<tr>");
            for (int c = 0; c < model.getColumnCount(); c++)
                out.print("<th>" + html(model.getColumnName(c)) + "</th>");
            out.println("</tr>");
            for (int r = 0; r < model.getRowCount(); r++) {
                out.print("<tr>");
                for (int c = 0; c < model.getColumnCount(); c++) {
                    Object v = model.getValueAt(r, c);
                    out.print("<td>" + html(v == null ? "" : v.toString()) + "</td>");
                }
                out.println("</tr>");
            }
            out.println("</table></body></html>");
        }
        finally {
            out.close();
        }
    }

    private static String html(String s) {
        if (s == null)
            return "";
        // & is replaced first, so the entities made by the other replacements are not escaped
        // again.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** prints p to f as PostScript, through the JDK's stream print service */
    private static void writePostScript(File f, Printable p) throws Exception {
        DocFlavor flavor = DocFlavor.SERVICE_FORMATTED.PRINTABLE;
        StreamPrintServiceFactory[] factories = StreamPrintServiceFactory.lookupStreamPrintServiceFactories(flavor,
                DocFlavor.BYTE_ARRAY.POSTSCRIPT.getMimeType());
        if (factories.length == 0)
            throw new IOException("no PostScript printer service");
        OutputStream out = new FileOutputStream(f);
        try {
            // The first PostScript service found is used. The stream is closed after the job, even
            // when it fails.
            StreamPrintService service = factories[0].getPrintService(out);
            service.createPrintJob().print(new SimpleDoc(p, flavor, null), new HashPrintRequestAttributeSet());
        }
        finally {
            out.close();
        }
    }

    /**
     * Remote PRINT: the whole window to the file named fxt, scaled into width x height. It is
     * PostScript when postscript is set or the name ends in .ps, otherwise an image in the format
     * of its extension (PNG when it has none that ImageIO knows).
     */
    public void printGraph(int width, int height, String fxt, boolean postscript) {
        File f = new File(fxt);
        try {
            if (postscript || fxt.toLowerCase().endsWith(".ps")) {
                new Print2DtoStream(fxt, getGraphContainer());
                return;
            }
            // The image is at least 1 x 1, and the window's picture is scaled to fill it.
            BufferedImage image = new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_INT_RGB);
            Graphics2D g2 = image.createGraphics();
            g2.drawImage(PrintPDF.image(getGraphContainer()), 0, 0, image.getWidth(), image.getHeight(), null);
            g2.dispose();
            // The text after the last dot names the format, so out.jpg gives jpg. An unknown
            // format makes ImageIO.write return false, and PNG is written instead.
            String format = fxt.substring(fxt.lastIndexOf('.') + 1).toLowerCase();
            if (!ImageIO.write(image, format, f))
                ImageIO.write(image, "png", f);
        }
        catch (Exception e) {
            System.out.println("GraphFrame::printGraph " + fxt + " - " + e);
        }
    }

    /** draws a data table on one page */
    private static class TablePrinter implements Printable {
        private DataTable table;

        TablePrinter(DataTable table) {
            this.table = table;
        }

        public int print(Graphics g, PageFormat format, int page) {
            // The table always fits on one page.
            if (page != 0)
                return NO_SUCH_PAGE;
            Graphics2D g2 = (Graphics2D) g;
            // The background is filled in page coordinates, before the translation to the
            // printable area.
            if (Print2DtoStream.backgroundColor != null) {
                g2.setColor(Print2DtoStream.backgroundColor);
                g2.fill(new java.awt.geom.Rectangle2D.Double(format.getImageableX(), format.getImageableY(),
                        format.getImageableWidth(), format.getImageableHeight()));
            }
            g2.setColor(Color.black);
            g2.translate(format.getImageableX(), format.getImageableY());
            table.drawTable(g, g2, (int) format.getImageableWidth(), (int) format.getImageableHeight());
            return PAGE_EXISTS;
        }
    }
}
