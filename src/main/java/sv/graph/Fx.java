package sv.graph;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.util.List;
import java.util.Vector;

import sv.graph.event.FxEvent;
import sv.graph.event.GraphEvent;
import sv.graph.event.GraphEventListener;
import sv.whiteboard.WhiteBoard;

import ucar.ma2.ArrayInt;
import ucar.nc2.Dimension;
import ucar.nc2.NetcdfFileWriteable;

/**
 * The base of every graph type, and itself the plain f(x) graph: a set of <code>Data1D</code>
 * profiles drawn as lines in a plot area with an x and a y axis, a title, free labels, a legend
 * and a whiteboard.  An <code>Fx</code> is not a component; the <code>GraphPanel</code> that
 * shows it calls <code>draw</code>.
 * <p>
 * Positions of the plot and of the labels are fractions of the panel, measured from the left and
 * from the bottom.  The axes span <code>zoomXMin..zoomXMax</code> and
 * <code>zoomFXMin..zoomFXMax</code>; on top of that range, <code>zoom</code> magnifies about the
 * plot centre and <code>dataPan</code> shifts the view, in plot units (log10 units on a log axis)
 * of the unmagnified range.
 */
public class Fx implements Serializable, Cloneable, GraphEventListener {

    private static final long serialVersionUID = -2754318622853360917L;

    /**
     * Default palette; profile i gets colour i, cycling.
     */
    public static final Color[] colors = {
            Color.blue, Color.red, new Color(0, 150, 0), Color.magenta, new Color(255, 140, 0),
            new Color(0, 160, 160), Color.black, new Color(140, 70, 20), new Color(120, 0, 160),
            Color.gray
    };

    /**
     * Scale style of a linear axis.
     */
    static final int LINEAR = 3;

    /**
     * Scale style of a logarithmic axis.
     */
    static final int LOG = 4;

    /**
     * Name of the graph.
     */
    public String name;

    /**
     * Row and column of the graph in its window.
     */
    public int row;
    public int column;

    /**
     * Whether the graph is selected.
     */
    public boolean selected;

    /**
     * The plot rectangle as fractions of the panel: lower left corner (y from the bottom), width
     * and height.
     */
    public float plotOriginX;
    public float plotOriginY;
    public float plotWidth;
    public float plotHeight;

    /**
     * The plot rectangle in panel pixels, set by <code>setPlotArea</code> when drawing.
     */
    public Rectangle2D plotArea;

    /**
     * The legend rectangle in panel pixels.
     */
    public Rectangle2D legendArea;

    public GXAxis xAxis;
    public GYAxis yAxis;

    /**
     * Extremes over all datasets, and the smallest positive values (for log axes).
     */
    public float globalXMin;
    public float globalXMax;
    public float globalFXMin;
    public float globalFXMax;
    public float positiveMinimumX;
    public float positiveMinimumFX;

    /**
     * The data extent, used when scaling automatically.
     */
    public float dataXMin;
    public float dataXMax;
    public float dataYMin;
    public float dataYMax;

    /**
     * The range of the axes at zoom 1 and no pan, in data units.
     */
    public float zoomXMin;
    public float zoomXMax;
    public float zoomFXMin;
    public float zoomFXMax;

    /**
     * A fixed axis range [min, max], in force when the flag is 1.
     */
    public float[] xRange;
    public float[] yRange;
    public int xRangeFlag;
    public int yRangeFlag;

    /**
     * Whether automatic scaling may change the x or the y axis.
     */
    boolean xScalable;
    boolean yScalable;

    /**
     * Name of the x variable.
     */
    String xName;

    /**
     * The profiles drawn by this graph.
     */
    public Vector<Data1D> dataset;

    /**
     * Whether lines and markers are drawn for the datasets.
     */
    public boolean showLines;
    public boolean showMarkers;

    /**
     * Number of bytes consumed by the last <code>read</code>.
     */
    public int bytesRead;

    /**
     * The rubber band of a zoom (panel pixels) and the part of it that covers data.
     */
    public Rectangle2D zoomArea;
    public Rectangle2D zoomAreaBounds;

    /**
     * Magnification [x, y] about the plot centre.
     */
    public double[] zoom;

    /**
     * Pan [x, y] in plot units of the unmagnified range.
     */
    public float[] dataPan;

    /**
     * What the mouse does: 0 nothing, 5 zoom rubber band, 6 crosshair.
     */
    public int mouseUse;

    /**
     * The crosshair position, in data units.
     */
    public double xCrosshair;

    public GLabel titleLabel;
    public GLabel shortTitleLabel;

    /**
     * Free labels.
     */
    public Vector<GLabel> glabelsV;

    public boolean showLegendB;
    public Legend legend;

    /**
     * Annotations drawn over the plot.
     */
    public WhiteBoard whiteboard;

    /**
     * Units of the signal and the shot number, for scope data.
     */
    public String units;
    public int shot;

    /**
     * The panel showing this graph, if any.
     */
    private transient GraphPanel graphPanel;

    /**
     * Corners of the rubber band being dragged, in panel pixels.
     */
    transient Point zoomStart;
    transient Point zoomEnd;

    /**
     * Creates a graph that a subclass initialises itself through <code>init</code>.
     */
    public Fx() {
    }

    /**
     * Creates an empty graph.
     *
     * @param label The name and title of the graph.
     */
    public Fx(String label) {
        init(label);
    }

    /**
     * Sets every field to its initial value; it may be called again to reset the graph.
     *
     * @param label The name and title of the graph.
     */
    protected void init(String label) {
        name = label;
        row = 0;
        column = 0;
        selected = false;

        plotOriginX = 0.12f;
        plotOriginY = 0.1f;
        plotWidth = 0.66f;
        plotHeight = 0.78f;
        plotArea = null;
        legendArea = null;

        titleLabel = new GLabel(label, 0.45f, 0.95f, "Serif", "Bold", 0.04f, Color.black, 0f);
        titleLabel.setType(GLabel.TITLE);
        titleLabel.setGraph(this);
        shortTitleLabel = new GLabel("", 0.45f, 0.95f, "Serif", "Bold", 0.04f, Color.black, 0f);
        shortTitleLabel.setType(GLabel.TITLE_ABBREVIATION);

        xAxis = new GXAxis();
        xAxis.label.setLocation(0.42f, 0.02f);
        yAxis = new GYAxis();
        yAxis.label.setLocation(0.03f, 0.4f);
        yAxis.label.rotation = -(float) Math.PI / 2f;

        globalXMin = Float.POSITIVE_INFINITY;
        globalXMax = Float.NEGATIVE_INFINITY;
        globalFXMin = Float.POSITIVE_INFINITY;
        globalFXMax = Float.NEGATIVE_INFINITY;
        positiveMinimumX = Float.POSITIVE_INFINITY;
        positiveMinimumFX = Float.POSITIVE_INFINITY;
        dataXMin = globalXMin;
        dataXMax = globalXMax;
        dataYMin = globalFXMin;
        dataYMax = globalFXMax;
        // What computeTicks gives for an empty graph.
        zoomXMin = -1f;
        zoomXMax = 1f;
        zoomFXMin = -1f;
        zoomFXMax = 1f;
        xRange = new float[2];
        yRange = new float[2];
        xRangeFlag = 0;
        yRangeFlag = 0;
        xScalable = true;
        yScalable = true;
        xName = null;

        dataset = new Vector<>();
        showLines = true;
        showMarkers = false;
        bytesRead = 0;

        zoomArea = null;
        zoomAreaBounds = null;
        zoom = new double[]{1.0, 1.0};
        dataPan = new float[]{0f, 0f};
        mouseUse = 0;
        xCrosshair = 0.0;

        glabelsV = new Vector<>();
        showLegendB = true;
        legend = new Legend();
        whiteboard = new WhiteBoard();
        whiteboard.graph = this;
        units = "";
        shot = 0;
    }

    /**
     * Copies this graph: its datasets, labels, axes, legend and whiteboard are copied too; the
     * copy is not shown in any panel.
     *
     * @return The copy.
     */
    public Fx clone() {
        Fx f;
        try {
            f = (Fx) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e);
        }
        f.graphPanel = null;
        f.zoomStart = null;
        f.zoomEnd = null;
        f.dataset = new Vector<>();
        for (Data1D d : dataset)
            f.dataset.add(d.clone());
        f.titleLabel = copyLabel(titleLabel);
        f.titleLabel.setGraph(f);
        f.shortTitleLabel = copyLabel(shortTitleLabel);
        f.glabelsV = new Vector<>();
        for (GLabel l : glabelsV)
            f.addLabel(copyLabel(l));
        f.xAxis = copy(xAxis);
        f.yAxis = copy(yAxis);
        f.legend = legend.clone();
        f.legend.title = new Vector<>(legend.title);
        f.whiteboard = copy(whiteboard);
        f.whiteboard.graph = f;
        f.xRange = xRange.clone();
        f.yRange = yRange.clone();
        f.zoom = zoom.clone();
        f.dataPan = dataPan.clone();
        if (plotArea != null)
            f.plotArea = (Rectangle2D) plotArea.clone();
        if (legendArea != null)
            f.legendArea = (Rectangle2D) legendArea.clone();
        if (zoomArea != null)
            f.zoomArea = (Rectangle2D) zoomArea.clone();
        if (zoomAreaBounds != null)
            f.zoomAreaBounds = (Rectangle2D) zoomAreaBounds.clone();
        return f;
    }

    /**
     * A copy of a label that keeps its type.
     */
    private static GLabel copyLabel(GLabel l) {
        GLabel c = new GLabel(l);
        c.setType(l.type);
        return c;
    }

    /**
     * A deep copy of a serializable object.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Serializable> T copy(T o) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(o);
            out.close();
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
            return (T) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException("Could not copy " + o.getClass().getName(), e);
        }
    }

    /**
     * The whiteboard's link back to its graph is transient, so it is restored here.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        if (whiteboard != null)
            whiteboard.graph = this;
    }

    /* ------------------------------------------------------------ location, selection */

    /**
     * Places the graph in its window.
     *
     * @param row    The row.
     * @param column The column.
     */
    public void setLocation(int row, int column) {
        this.row = row;
        this.column = column;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public void setColumn(int column) {
        this.column = column;
    }

    public int getRow() {
        return row;
    }

    public int getColumn() {
        return column;
    }

    public boolean isSelected() {
        return selected;
    }

    protected void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * The panel showing this graph, or <code>null</code> if it is not shown.
     *
     * @return The panel.
     */
    public GraphPanel getGraphPanel() {
        return graphPanel;
    }

    /**
     * Called by the panel that shows this graph.
     */
    void setGraphPanel(GraphPanel graphPanel) {
        this.graphPanel = graphPanel;
    }

    /**
     * Passes an event of this graph to the panel showing it, which hands it on to its listeners.
     *
     * @param event The event.
     */
    protected void fireFxEvent(FxEvent event) {
        if (graphPanel != null)
            graphPanel.fxEventOccurred(event);
    }

    /**
     * A graph takes no action on panel events.
     */
    public void graphEventOccurred(GraphEvent e) {
    }

    /* ------------------------------------------------------------ layout */

    public void setPlotSize(float width, float height) {
        plotWidth = width;
        plotHeight = height;
    }

    public void setPlotOrigin(float x, float y) {
        plotOriginX = x;
        plotOriginY = y;
    }

    public void setPlotWidth(Float width) {
        plotWidth = width;
    }

    public void setPlotHeight(Float height) {
        plotHeight = height;
    }

    public void setPlotOriginX(Float x) {
        plotOriginX = x;
    }

    public void setPlotOriginY(Float y) {
        plotOriginY = y;
    }

    /**
     * Whether the plot takes the full width, leaving no room for a legend.
     *
     * @return <code>true</code> at a plot width of 0.84.
     */
    public boolean isFullWidth() {
        return plotWidth == 0.84f;
    }

    /**
     * Sets <code>plotArea</code> from the plot fractions and the size of the panel.
     */
    protected void setPlotArea() {
        java.awt.Dimension size = getGraphPanel().getSize();
        plotArea = new Rectangle2D.Float(plotOriginX * size.width, (1f - plotOriginY - plotHeight) * size.height,
                plotWidth * size.width, plotHeight * size.height);
    }

    /**
     * Sets <code>legendArea</code> from the legend fractions and the size of the panel.
     */
    protected void setLegendArea() {
        java.awt.Dimension size = getGraphPanel().getSize();
        // Legend.draw leaves the height it used in pixels, in place of the fraction.
        float height = legend.height <= 1f ? legend.height * size.height : legend.height;
        legendArea = new Rectangle2D.Float(legend.originX * size.width, (1f - legend.originY) * size.height,
                legend.width * size.width, height);
    }

    /* ------------------------------------------------------------ data range, axes, scale */

    /**
     * Recomputes the extremes over all datasets and the axes from them.
     */
    public void globalMinMax() {
        globalXMin = Float.POSITIVE_INFINITY;
        globalXMax = Float.NEGATIVE_INFINITY;
        globalFXMin = Float.POSITIVE_INFINITY;
        globalFXMax = Float.NEGATIVE_INFINITY;
        positiveMinimumX = Float.POSITIVE_INFINITY;
        positiveMinimumFX = Float.POSITIVE_INFINITY;
        for (Data1D d : dataset)
            include(d);
        axesFromData();
    }

    /**
     * Widens the extremes to take in one dataset; an empty dataset has none.
     */
    private void include(Data1D d) {
        if (d.nPoints == 0)
            return;
        globalXMin = Math.min(globalXMin, d.getXMin());
        globalXMax = Math.max(globalXMax, d.getXMax());
        globalFXMin = Math.min(globalFXMin, d.getFxMin());
        globalFXMax = Math.max(globalFXMax, d.getFxMax());
        positiveMinimumX = Math.min(positiveMinimumX, d.getPositiveMinimumX());
        positiveMinimumFX = Math.min(positiveMinimumFX, d.getPositiveMinimumFX());
    }

    /**
     * Copies the extremes to the data extent and computes the axes, for the plot area if known.
     */
    protected void axesFromData() {
        dataXMin = globalXMin;
        dataXMax = globalXMax;
        dataYMin = globalFXMin;
        dataYMax = globalFXMax;
        if (plotArea != null)
            axesMinMax((float) plotArea.getWidth(), (float) plotArea.getHeight());
        else
            axesMinMax(512.0f, 384.0f);
    }

    /**
     * Computes the axis ranges from the extremes (or the fixed ranges), rounded out to ticks.
     *
     * @param width  Width of the plot in pixels.
     * @param height Height of the plot in pixels.
     */
    protected void axesMinMax(float width, float height) {
        float[] t = axisRange(xAxis, globalXMin, globalXMax, positiveMinimumX, width, xRangeFlag, xRange);
        zoomXMin = t[0];
        zoomXMax = t[1];
        t = axisRange(yAxis, globalFXMin, globalFXMax, positiveMinimumFX, height, yRangeFlag, yRange);
        zoomFXMin = t[0];
        zoomFXMax = t[1];
    }

    /**
     * The range of one axis.  A log axis leaves out values that are not positive, starting at the
     * smallest positive one; with none at all it shows one decade.
     */
    private static float[] axisRange(GAxis axis, float min, float max, float positiveMin, float length,
                                     int flag, float[] range) {
        if (flag == 1) {
            min = range[0];
            max = range[1];
        }
        if (axis.getScaleStyle() == LOG) {
            if (!(max > 0f)) {
                min = 1f;
                max = 10f;
            }
            if (!(positiveMin < Float.MAX_VALUE))
                positiveMin = min > 0f ? min : max / 10f;
        }
        if (flag == 1 && min < max && (axis.getScaleStyle() != LOG || min > 0f)) {
            axis.computeTicks(min, max, length, 0, positiveMin);
            return new float[]{min, max};
        }
        return axis.computeTicks(min, max, length, 1, positiveMin);
    }

    /**
     * Goes back to the data range on the chosen axes: zoom and pan are reset and a fixed range is
     * dropped.  The caller computes the axes afterwards (<code>axesMinMax</code>).
     *
     * @param useX Scale the x axis (if it is scalable).
     * @param useY Scale the y axis (if it is scalable).
     */
    public void autoscale(boolean useX, boolean useY) {
        if (useX && xScalable) {
            zoom[0] = 1.0;
            dataPan[0] = 0f;
            xRangeFlag = 0;
            zoomXMin = dataXMin;
            zoomXMax = dataXMax;
        }
        if (useY && yScalable) {
            zoom[1] = 1.0;
            dataPan[1] = 0f;
            yRangeFlag = 0;
            zoomFXMin = dataYMin;
            zoomFXMax = dataYMax;
        }
    }

    /**
     * Fixes the x axis to a range.
     */
    public void setXRange(float min, float max) {
        xRange[0] = min;
        xRange[1] = max;
        xRangeFlag = 1;
        axesFromData();
    }

    /**
     * Fixes the y axis to a range.
     */
    public void setYRange(float min, float max) {
        yRange[0] = min;
        yRange[1] = max;
        yRangeFlag = 1;
        axesFromData();
    }

    /**
     * Sets the scale of the x axis and recomputes it.
     *
     * @param style 3 linear, 4 logarithmic.
     */
    public void setXScaleStyle(int style) {
        xAxis.setScaleStyle(style);
        // A pan is held in plot units, which change with the scale.
        zoom[0] = 1.0;
        dataPan[0] = 0f;
        axesFromData();
        fireFxEvent(new FxEvent(this, FxEvent.Type.SCALESTYLE_CHANGE));
    }

    /**
     * Sets the scale of the y axis and recomputes it.
     *
     * @param style 3 linear, 4 logarithmic.
     */
    public void setYScaleStyle(int style) {
        yAxis.setScaleStyle(style);
        zoom[1] = 1.0;
        dataPan[1] = 0f;
        axesFromData();
        fireFxEvent(new FxEvent(this, FxEvent.Type.SCALESTYLE_CHANGE));
    }

    public int getXScaleStyle() {
        return xAxis.getScaleStyle();
    }

    public int getYScaleStyle() {
        return yAxis.getScaleStyle();
    }

    public int getXNumberStyle() {
        return xAxis.getNumberStyle();
    }

    public int getYNumberStyle() {
        return yAxis.getNumberStyle();
    }

    public boolean getXGrid() {
        return xAxis.getGrid();
    }

    public boolean getYGrid() {
        return yAxis.getGrid();
    }

    public void showGridlines(boolean x, boolean y) {
        xAxis.showGrid(x);
        yAxis.showGrid(y);
    }

    public boolean getXScalable() {
        return xScalable;
    }

    public boolean getYScalable() {
        return yScalable;
    }

    /**
     * Whether a log axis has to leave out data values that are not positive.
     *
     * @return <code>true</code> if values are left out.
     */
    public boolean excludesValues() {
        return (getXScaleStyle() == LOG && globalXMin <= 0f) || (getYScaleStyle() == LOG && globalFXMin <= 0f);
    }

    /**
     * Names the x variable of the datasets.
     *
     * @param xName The name.
     */
    public void setXName(String xName) {
        this.xName = xName;
        for (Data1D d : dataset)
            d.setXName(xName);
    }

    /* ------------------------------------------------------------ datasets */

    /**
     * Adds a profile; it gets the next colour of the palette unless it has one.
     *
     * @param d The profile.
     */
    public void addDataset(Data1D d) {
        dataset.add(d);
        d.minMax();
        if (d.getColor() == null)
            d.setColor(getColorByNumber(dataset.size() - 1));
        if (xName != null && d.xName == null)
            d.setXName(xName);
        include(d);
        xAxis.computeNumberStyle(globalXMin, globalXMax);
        yAxis.computeNumberStyle(globalFXMin, globalFXMax);
        axesFromData();
    }

    /**
     * The profile at a position.
     *
     * @param i The position.
     * @return The profile, or <code>null</code> if there is none.
     */
    public Data1D getDataset(int i) {
        if (i < 0 || i >= dataset.size())
            return null;
        return dataset.get(i);
    }

    /**
     * The palette colour of a profile number.
     *
     * @param i The profile number.
     * @return The colour.
     */
    public Color getColorByNumber(int i) {
        return colors[Math.abs(i) % colors.length];
    }

    public void showLines(boolean draw) {
        showLines = draw;
        for (Data1D d : dataset)
            d.drawLine(draw);
    }

    public void showMarkers(boolean draw) {
        showMarkers = draw;
        for (Data1D d : dataset)
            d.drawMarker(draw);
    }

    /* ------------------------------------------------------------ drawing */

    /**
     * Draws the graph on its panel: axes, plot frame, title and labels, crosshair, data, zoom
     * rubber band, whiteboard and legend.
     *
     * @param g  The <code>Graphics</code> object.
     * @param g2 The <code>Graphics2D</code> object.
     */
    protected void draw(Graphics g, Graphics2D g2) {
        java.awt.Dimension size = getGraphPanel().getSize();
        setPlotArea();
        setLegendArea();

        drawAxes(g, g2, size);
        drawPlotArea(g2);
        titleLabel.drawCentered(g, g2, size);
        for (GLabel l : glabelsV)
            l.draw(g, g2, size);

        // The crosshair goes first: it is set on the datasets, which draw it with their data.
        drawCrosshair(g, g2, size);
        float xMin = plotValue(zoomXMin, getXScaleStyle());
        float xMax = plotValue(zoomXMax, getXScaleStyle());
        float yMin = plotValue(zoomFXMin, getYScaleStyle());
        float yMax = plotValue(zoomFXMax, getYScaleStyle());
        drawPlot(g, g2, size, xMin, xMax, yMin, yMax, xMax - xMin, yMax - yMin);
        drawWhiteboard(g2, size, xMin, xMax, yMin, yMax);
        drawZoom(g, g2);
        if (showLegendB)
            drawLegend(g, g2, size);
    }

    /**
     * Draws the axes over the range in view, with ticks for that range.
     *
     * @param g    The <code>Graphics</code> object.
     * @param g2   The <code>Graphics2D</code> object.
     * @param size The size of the panel.
     */
    protected void drawAxes(Graphics g, Graphics2D g2, java.awt.Dimension size) {
        Rectangle2D.Float area = (Rectangle2D.Float) plotArea;
        float xLow = dataValue((float) panelXToPlot(area.getMinX()), getXScaleStyle());
        float xHigh = dataValue((float) panelXToPlot(area.getMaxX()), getXScaleStyle());
        float yLow = dataValue((float) panelYToPlot(area.getMaxY()), getYScaleStyle());
        float yHigh = dataValue((float) panelYToPlot(area.getMinY()), getYScaleStyle());
        xAxis.computeTicks(xLow, xHigh, area.width, 1, positiveMinimumX);
        yAxis.computeTicks(yLow, yHigh, area.height, 1, positiveMinimumFX);
        xAxis.draw(g, g2, size, area, xLow, xHigh);
        yAxis.draw(g, g2, size, area, yLow, yHigh);
    }

    /**
     * Draws the frame of the plot area.
     *
     * @param g2 The <code>Graphics2D</code> object.
     */
    protected void drawPlotArea(Graphics2D g2) {
        g2.setColor(Color.black);
        g2.draw(plotArea);
    }

    /**
     * Draws the datasets as lines (and markers) inside the plot area.
     *
     * @param g      The <code>Graphics</code> object.
     * @param g2     The <code>Graphics2D</code> object.
     * @param size   The size of the panel.
     * @param xMin   The minimum x of the axis, in plot units.
     * @param xMax   The maximum x of the axis, in plot units.
     * @param yMin   The minimum y of the axis, in plot units.
     * @param yMax   The maximum y of the axis, in plot units.
     * @param xScale The x span, used to convert the pan to pixels.
     * @param yScale The y span, used to convert the pan to pixels.
     */
    protected void drawPlot(Graphics g, Graphics2D g2, java.awt.Dimension size,
                            float xMin, float xMax, float yMin, float yMax,
                            float xScale, float yScale) {
        Rectangle cBox = g2.getClipBounds();
        g2.clipRect((int) plotArea.getX(), (int) plotArea.getY(), (int) plotArea.getWidth(), (int) plotArea.getHeight());
        AffineTransform prevAt = g2.getTransform();
        toPlotTransform(g2, xScale, yScale);

        for (Data1D data : dataset)
            data.draw(g2, (Rectangle2D.Float) plotArea, xMin, xMax, yMin, yMax, getXScaleStyle(), getYScaleStyle());

        g2.setTransform(prevAt);
        g2.setClip(cBox);
        g2.setStroke(new BasicStroke(1.0f));
    }

    /**
     * Draws the whiteboard annotations over the plot.
     */
    private void drawWhiteboard(Graphics2D g2, java.awt.Dimension size, float xMin, float xMax, float yMin, float yMax) {
        Rectangle cBox = g2.getClipBounds();
        g2.clipRect((int) plotArea.getX(), (int) plotArea.getY(), (int) plotArea.getWidth(), (int) plotArea.getHeight());
        AffineTransform prevAt = g2.getTransform();
        toPlotTransform(g2, xMax - xMin, yMax - yMin);
        whiteboard.draw(g2, size, (Rectangle2D.Float) plotArea, xMin, xMax, yMin, yMax);
        g2.setTransform(prevAt);
        g2.setClip(cBox);
        g2.setStroke(new BasicStroke(1.0f));
    }

    /**
     * Moves the origin to the plot centre, applies pan and zoom and turns y upwards, as
     * <code>Data1D.draw</code> expects; the stroke keeps about one pixel.
     */
    private void toPlotTransform(Graphics2D g2, float xScale, float yScale) {
        int panX = (int) (dataPan[0] * (1.0 * plotArea.getWidth()) / xScale);
        int panY = (int) (-dataPan[1] * (1.0 * plotArea.getHeight()) / yScale);
        g2.translate(plotArea.getX() + plotArea.getWidth() / 2.0, plotArea.getY() + plotArea.getHeight() / 2.0);
        g2.translate(-panX, -panY);
        g2.scale(zoom[0], -zoom[1]);
        g2.setStroke(new BasicStroke(Math.max(0.01f, 1.0f / (float) zoom[0])));
    }

    /**
     * Draws the rubber band while zooming.
     *
     * @param g  The <code>Graphics</code> object.
     * @param g2 The <code>Graphics2D</code> object.
     */
    protected void drawZoom(Graphics g, Graphics2D g2) {
        if (mouseUse == 5) {
            setZoomArea();
            g2.setColor(colors[0]);
            g2.draw(zoomArea);
        }
    }

    /**
     * Sets the crosshair on the datasets (or takes it off), and draws its x value.
     *
     * @param g    The <code>Graphics</code> object.
     * @param g2   The <code>Graphics2D</code> object.
     * @param size The size of the panel.
     */
    protected void drawCrosshair(Graphics g, Graphics2D g2, java.awt.Dimension size) {
        if (mouseUse == 6)
            drawCrosshairXValue(g, g2, size);
        for (Data1D d : dataset) {
            if (mouseUse == 6) {
                d.setGraphics(g);
                d.showCrosshair(true);
                d.setCrosshair(xCrosshair, zoom, yAxis.granularity);
            } else
                d.showCrosshair(false);
        }
    }

    /**
     * Writes the x value of the crosshair above the plot, next to the crosshair line.
     *
     * @param g    The <code>Graphics</code> object.
     * @param g2   The <code>Graphics2D</code> object.
     * @param size The size of the panel.
     */
    protected void drawCrosshairXValue(Graphics g, Graphics2D g2, java.awt.Dimension size) {
        if (mouseUse != 6)
            return;
        String text = NumberString.fix(Float.toString((float) xCrosshair), xAxis.granularity);
        double px = plotXToPanel(plotValue((float) xCrosshair, getXScaleStyle()));
        if (!(px >= plotArea.getMinX() && px <= plotArea.getMaxX()))
            return;
        GLabel label = new GLabel(text, (float) (px / size.width) + 0.005f,
                1f - (float) (plotArea.getY() / size.height) + 0.01f, "Serif", "Bold", 0.03f, Color.black, 0f);
        label.draw(g, g2, size);
    }

    /**
     * Draws the legend and notes the area it took.
     *
     * @param g    The <code>Graphics</code> object.
     * @param g2   The <code>Graphics2D</code> object.
     * @param size The size of the panel.
     */
    protected void drawLegend(Graphics g, Graphics2D g2, java.awt.Dimension size) {
        legend.draw(g, g2, plotHeight, size, dataset);
        legendArea = new Rectangle2D.Float(legend.originX * size.width, (1f - legend.originY) * size.height,
                legend.width * size.width, legend.height);
    }

    /* ------------------------------------------------------------ zoom, pan, crosshair */

    /**
     * Makes the rubber band from the corners being dragged, inside the plot area, and the part
     * of it that covers data.
     */
    protected void setZoomArea() {
        if (zoomStart == null || zoomEnd == null) {
            zoomArea = new Rectangle2D.Float();
            zoomAreaBounds = null;
            return;
        }
        Rectangle2D.Float band = new Rectangle2D.Float(Math.min(zoomStart.x, zoomEnd.x), Math.min(zoomStart.y, zoomEnd.y),
                Math.abs(zoomEnd.x - zoomStart.x), Math.abs(zoomEnd.y - zoomStart.y));
        zoomArea = plotArea == null ? band : band.createIntersection(plotArea);
        zoomAreaBounds = null;
        Point2D.Float low = dataToPanel(dataXMin, dataYMin, false);
        Point2D.Float high = dataToPanel(dataXMax, dataYMax, false);
        if (low != null && high != null) {
            Rectangle2D.Float data = new Rectangle2D.Float();
            data.setFrameFromDiagonal(low, high);
            Rectangle2D covered = zoomArea.createIntersection(data);
            if (!covered.isEmpty())
                zoomAreaBounds = covered;
        }
    }

    /**
     * Zooms so that a rectangle of the panel fills the plot.
     *
     * @param area The rectangle, in panel pixels.
     */
    void zoomTo(Rectangle2D area) {
        if (plotArea == null || area.getWidth() < 3 || area.getHeight() < 3)
            return;
        double x1 = panelXToPlot(area.getMinX());
        double x2 = panelXToPlot(area.getMaxX());
        double y1 = panelYToPlot(area.getMaxY());
        double y2 = panelYToPlot(area.getMinY());
        float xMin = plotValue(zoomXMin, getXScaleStyle());
        float xSpan = plotValue(zoomXMax, getXScaleStyle()) - xMin;
        float yMin = plotValue(zoomFXMin, getYScaleStyle());
        float ySpan = plotValue(zoomFXMax, getYScaleStyle()) - yMin;
        zoom[0] = xSpan / (x2 - x1);
        dataPan[0] = (float) (((x1 + x2) / 2.0 - (xMin + xSpan / 2.0)) * zoom[0]);
        zoom[1] = ySpan / (y2 - y1);
        dataPan[1] = (float) (((y1 + y2) / 2.0 - (yMin + ySpan / 2.0)) * zoom[1]);
    }

    /**
     * Moves the view by a number of pixels, so the plot follows the mouse.
     *
     * @param dx Pixels to the right.
     * @param dy Pixels down.
     */
    void pan(int dx, int dy) {
        if (plotArea == null)
            return;
        float xSpan = plotValue(zoomXMax, getXScaleStyle()) - plotValue(zoomXMin, getXScaleStyle());
        float ySpan = plotValue(zoomFXMax, getYScaleStyle()) - plotValue(zoomFXMin, getYScaleStyle());
        translate(-dx * xSpan / plotArea.getWidth(), dy * ySpan / plotArea.getHeight());
    }

    /**
     * Pans the view.
     *
     * @param xSpan Shift of the view in x, in plot units of the unmagnified range.
     * @param ySpan Shift of the view in y.
     */
    protected void translate(double xSpan, double ySpan) {
        dataPan[0] += (float) xSpan;
        dataPan[1] += (float) ySpan;
        if (getGraphPanel() != null)
            getGraphPanel().repaint();
    }

    /**
     * Shows the crosshair at an x value.
     *
     * @param x       The x value, in data units.
     * @param type    Graph type of the panel where the crosshair was set.
     * @param subtype Reserved.
     */
    public void setCrosshair(double x, int type, int subtype) {
        xCrosshair = x;
        mouseUse = 6;
    }

    /**
     * The panel point of a data point.
     *
     * @param x The x value.
     * @param y The y value.
     * @return The point, or <code>null</code> if it is outside the plot area.
     */
    public Point2D.Float dataToPanel(float x, float y) {
        return dataToPanel(x, y, true);
    }

    /**
     * The panel point of a data point, with pan, zoom and log scales applied.
     *
     * @param x    The x value.
     * @param y    The y value.
     * @param clip Give <code>null</code> for a point outside the plot area.
     * @return The point, or <code>null</code> when there is no plot area yet.
     */
    public Point2D.Float dataToPanel(float x, float y, boolean clip) {
        if (plotArea == null)
            return null;
        Point2D.Float p = new Point2D.Float((float) plotXToPanel(plotValue(x, getXScaleStyle())),
                (float) plotYToPanel(plotValue(y, getYScaleStyle())));
        if (clip && !plotArea.contains(p))
            return null;
        return p;
    }

    /**
     * The data point at a panel point; the inverse of <code>dataToPanel</code>.
     *
     * @param x The panel x.
     * @param y The panel y.
     * @return The point, or <code>null</code> if it is outside the plot area.
     */
    public Point2D.Float panelToData(int x, int y) {
        if (plotArea == null || !plotArea.contains(x, y))
            return null;
        return new Point2D.Float(dataValue((float) panelXToPlot(x), getXScaleStyle()),
                dataValue((float) panelYToPlot(y), getYScaleStyle()));
    }

    /**
     * A value in plot units: its log10 on a log axis.
     */
    private static float plotValue(float v, int style) {
        return style == LOG ? (float) Math.log10(v) : v;
    }

    /**
     * The data value of a value in plot units.
     */
    private static float dataValue(float p, int style) {
        return style == LOG ? (float) Math.pow(10.0, p) : p;
    }

    // The four conversions below follow the transform of drawPlot exactly.

    private double plotXToPanel(double v) {
        float min = plotValue(zoomXMin, getXScaleStyle());
        float span = plotValue(zoomXMax, getXScaleStyle()) - min;
        double w = plotArea.getWidth();
        int panX = (int) (dataPan[0] * w / span);
        return plotArea.getX() + w / 2.0 - panX + zoom[0] * (w * (v - min) / span - w / 2.0);
    }

    private double panelXToPlot(double px) {
        float min = plotValue(zoomXMin, getXScaleStyle());
        float span = plotValue(zoomXMax, getXScaleStyle()) - min;
        double w = plotArea.getWidth();
        int panX = (int) (dataPan[0] * w / span);
        double u = (px - plotArea.getX() - w / 2.0 + panX) / zoom[0] + w / 2.0;
        return min + u * span / w;
    }

    private double plotYToPanel(double v) {
        float min = plotValue(zoomFXMin, getYScaleStyle());
        float span = plotValue(zoomFXMax, getYScaleStyle()) - min;
        double h = plotArea.getHeight();
        int panY = (int) (-dataPan[1] * h / span);
        return plotArea.getY() + h / 2.0 - panY - zoom[1] * (h * (v - min) / span - h / 2.0);
    }

    private double panelYToPlot(double py) {
        float min = plotValue(zoomFXMin, getYScaleStyle());
        float span = plotValue(zoomFXMax, getYScaleStyle()) - min;
        double h = plotArea.getHeight();
        int panY = (int) (-dataPan[1] * h / span);
        double v = -(py - plotArea.getY() - h / 2.0 + panY) / zoom[1] + h / 2.0;
        return min + v * span / h;
    }

    /**
     * The value at a fractional offset of a scale drawn over part of the panel (a colour scale).
     *
     * @param percent      The position, as a fraction of the panel height from the bottom.
     * @param maxPercent   The bottom of the scale, as such a fraction.
     * @param plotFraction The height of the scale, as a fraction of the panel height.
     * @param min          The value at the bottom of the scale.
     * @param max          The value at the top of the scale.
     * @param scaleStyle   3 linear, 4 logarithmic: the result is then a log10.
     * @return The value, or its log10 on a log scale.
     */
    protected static float valueFromUnitOffset(float percent, float maxPercent, float plotFraction,
                                               float min, float max, int scaleStyle) {
        float f = (percent - maxPercent) / plotFraction;
        if (scaleStyle == LOG) {
            float low = (float) Math.log10(min);
            float high = (float) Math.log10(max);
            return low + (high - low) * f;
        }
        return min + (max - min) * f;
    }

    /* ------------------------------------------------------------ titles and labels */

    public void setTitleLabel(String text) {
        titleLabel.setName(text);
    }

    public void setTitleLabel(GLabel label) {
        titleLabel.setLabel(label);
    }

    public String getTitle() {
        return titleLabel.text;
    }

    public float getTitleSize() {
        return titleLabel.getSize();
    }

    /**
     * The short title, shown on small panels; the title if there is none.
     *
     * @return The short title.
     */
    public String getShortTitle() {
        if (shortTitleLabel == null || shortTitleLabel.text == null || shortTitleLabel.text.length() == 0)
            return titleLabel.text;
        return shortTitleLabel.text;
    }

    public void setXLabel(String text) {
        xAxis.label.setName(text);
    }

    public void setXLabel(GLabel label) {
        xAxis.label.setLabel(label);
    }

    public void setYLabel(String text) {
        yAxis.label.setName(text);
    }

    public void setYLabel(GLabel label) {
        yAxis.label.setLabel(label);
    }

    /**
     * Sets the y label, its rotation and its place.
     *
     * @param text     The text.
     * @param rotation The rotation in degrees; 0 is horizontal.
     * @param x        Origin x, as a fraction of the panel width.
     * @param y        Origin y, as a fraction of the panel height from the bottom.
     */
    public void setYLabel(String text, int rotation, float x, float y) {
        yAxis.label.setName(text);
        yAxis.label.rotation = (float) Math.toRadians(rotation);
        yAxis.label.setLocation(x, y);
    }

    public GLabel getXLabel() {
        return xAxis.label;
    }

    public GLabel getYLabel() {
        return yAxis.label;
    }

    public String getXLabelText() {
        return xAxis.label.text;
    }

    public String getYLabelText() {
        return yAxis.label.text;
    }

    public void addLabel(GLabel label) {
        glabelsV.add(label);
        label.setGraph(this);
    }

    public void addLabel(String text, float x, float y, String font, String style, float height, Color color, int rotation) {
        addLabel(new GLabel(text, x, y, font, style, height, color, rotation));
    }

    /**
     * Scales the height of the title, axis and free labels.
     *
     * @param factor The factor.
     */
    public void scaleLabels(float factor) {
        titleLabel.scaleHeight(factor);
        xAxis.label.scaleHeight(factor);
        yAxis.label.scaleHeight(factor);
        xAxis.scaleHeight(factor);
        yAxis.scaleHeight(factor);
        for (GLabel l : glabelsV)
            l.scaleHeight(factor);
    }

    /**
     * Gives the title, axis and free labels their original height back.
     */
    public void resetLabelHeight() {
        titleLabel.resetHeight();
        xAxis.label.resetHeight();
        yAxis.label.resetHeight();
        xAxis.resetHeight();
        yAxis.resetHeight();
        for (GLabel l : glabelsV)
            l.resetHeight();
    }

    /* ------------------------------------------------------------ legend */

    public void showLegend(boolean show) {
        showLegendB = show;
    }

    public void showLegendOutline(boolean show) {
        legend.showOutline(show);
    }

    public boolean isLegend() {
        return showLegendB;
    }

    public boolean isLegendOutline() {
        return legend.isOutline();
    }

    public boolean isLegendFill() {
        return legend.isFill();
    }

    public List<String> getLegendTitle() {
        return legend.getTitle();
    }

    /**
     * Shows or hides the legend, giving the plot the full width when it is hidden.
     */
    public void legendToggle() {
        showLegend(!showLegendB);
        setPlotSize(showLegendB ? 0.66f : 0.84f, plotHeight);
    }

    /* ------------------------------------------------------------ editor, state */

    /**
     * Applies the settings of the graph editor: the label being edited, grids, scalability, log
     * scales, legend, and the line settings of the selected dataset.
     *
     * @param ge The editor.
     */
    protected void setGraphValues(GraphEditor ge) {
        if (ge.currentL != null) {
            if (ge.labelID == 0 && ge.currentL != titleLabel)
                titleLabel.setLabel(ge.currentL);
            else if (ge.labelID == 1 && ge.currentL != xAxis.label)
                xAxis.label.setLabel(ge.currentL);
            else if (ge.labelID == 2 && ge.currentL != yAxis.label)
                yAxis.label.setLabel(ge.currentL);
        }
        showGridlines(ge.xShowGrid, ge.yShowGrid);
        xScalable = ge.xScalable;
        yScalable = ge.yScalable;
        if (ge.scaleStyleChange) {
            setXScaleStyle(ge.xLog ? LOG : LINEAR);
            setYScaleStyle(ge.yLog ? LOG : LINEAR);
        }
        if (ge.legendChange) {
            showLegend(ge.showLegend);
            showLegendOutline(ge.showLegendOutline);
            legend.showFill(ge.showLegendFill);
            setPlotSize(ge.fullWidthGraph ? 0.84f : 0.66f, plotHeight);
        }
        Data1D d = getDataset(ge.selectedDataset);
        if (d != null) {
            d.drawLine(ge.showLines);
            d.drawMarker(ge.showPoints);
            d.setColor(ge.color);
            d.setThickness(ge.thickness);
            d.setStyle(ge.style);
            // The legend text is the name of the dataset the editor shows; it is not copied onto
            // the datasets of other selected graphs.
            if (ge.legText != null && selectedAlone())
                d.setName(ge.legText);
            if (!ge.skipPoints) {
                d.skipMarker = false;
                d.markerSkipCount = 1;
            }
        }
        if (ge.applyGradient)
            applyGradient(ge.color);
        if (getGraphPanel() != null)
            getGraphPanel().repaint();
    }

    /**
     * Whether no other graph of the scope panel showing this one is selected.
     */
    private boolean selectedAlone() {
        GraphPanel gp = getGraphPanel();
        if (gp == null || gp.scopePanel == null)
            return true;
        for (GraphPanel p : gp.scopePanel.graphPanelV)
            if (p != gp && p.getGraph() != null && p.getGraph().isSelected())
                return false;
        return true;
    }

    /**
     * Colours the datasets from a colour to a light tint of it.
     */
    private void applyGradient(Color c) {
        int n = dataset.size();
        for (int i = 0; i < n; i++) {
            float t = n > 1 ? 0.75f * i / (n - 1) : 0f;
            dataset.get(i).setColor(new Color(
                    Math.round(c.getRed() + (255 - c.getRed()) * t),
                    Math.round(c.getGreen() + (255 - c.getGreen()) * t),
                    Math.round(c.getBlue() + (255 - c.getBlue()) * t)));
        }
    }

    /**
     * The scale of a graph, as "Apply Scale All" copies it to other graphs.
     */
    public static class State implements Serializable {
        private static final long serialVersionUID = 4410392418021516640L;
        public float zoomXMin;
        public float zoomXMax;
        public float zoomFXMin;
        public float zoomFXMax;
        public double[] zoom;
        public float[] dataPan;
        public int xScaleStyle;
        public int yScaleStyle;
    }

    /**
     * The scale of this graph.
     *
     * @return A copy of the axis ranges, zoom, pan and scale styles.
     */
    public State getState() {
        State s = new State();
        s.zoomXMin = zoomXMin;
        s.zoomXMax = zoomXMax;
        s.zoomFXMin = zoomFXMin;
        s.zoomFXMax = zoomFXMax;
        s.zoom = zoom.clone();
        s.dataPan = dataPan.clone();
        s.xScaleStyle = getXScaleStyle();
        s.yScaleStyle = getYScaleStyle();
        return s;
    }

    /**
     * Gives this graph the scale of another: the ranges become fixed ranges of this graph.
     *
     * @param s The scale.
     */
    public void setState(State s) {
        boolean styleChange = s.xScaleStyle != getXScaleStyle() || s.yScaleStyle != getYScaleStyle();
        xAxis.setScaleStyle(s.xScaleStyle);
        yAxis.setScaleStyle(s.yScaleStyle);
        xRange[0] = s.zoomXMin;
        xRange[1] = s.zoomXMax;
        xRangeFlag = 1;
        yRange[0] = s.zoomFXMin;
        yRange[1] = s.zoomFXMax;
        yRangeFlag = 1;
        zoomXMin = s.zoomXMin;
        zoomXMax = s.zoomXMax;
        zoomFXMin = s.zoomFXMin;
        zoomFXMax = s.zoomFXMax;
        zoom = s.zoom.clone();
        dataPan = s.dataPan.clone();
        if (styleChange)
            fireFxEvent(new FxEvent(this, FxEvent.Type.SCALESTYLE_CHANGE));
    }

    /**
     * A graph like this one without data: name, place, plot geometry, axes, title, legend and
     * labels.
     *
     * @return The definition.
     */
    public Fx definition() {
        Fx output = new Fx("");
        output.name = name;
        output.row = row;
        output.column = column;
        output.plotOriginX = plotOriginX;
        output.plotOriginY = plotOriginY;
        output.plotWidth = plotWidth;
        output.plotHeight = plotHeight;
        output.xAxis = xAxis;
        output.yAxis = yAxis;
        output.xRange = xRange.clone();
        output.yRange = yRange.clone();
        output.xRangeFlag = xRangeFlag;
        output.yRangeFlag = yRangeFlag;
        output.titleLabel = titleLabel;
        output.shortTitleLabel = shortTitleLabel;
        output.showLegendB = showLegendB;
        output.showLines = showLines;
        output.showMarkers = showMarkers;
        for (GLabel l : glabelsV)
            output.addLabel(l);
        return output;
    }

    /**
     * Adds the datasets of this graph to a definition.
     *
     * @param output The definition.
     */
    public void definitionDatasets(Fx output) {
        for (Data1D d : dataset)
            output.addDataset(d);
        output.globalMinMax();
    }

    /* ------------------------------------------------------------ binary record */

    /**
     * Writes the graph: the type code 1, the common header, the dataset count, the datasets and
     * the range.
     *
     * @param out The stream.
     */
    protected void writeSequential(DataOutputStream out) {
        try {
            out.writeInt(GraphWindow.FX);
            writeGraphElements(out);
            out.writeInt(dataset.size());
            for (Data1D d : dataset)
                d.writeSequential(out);
            writeGraphRange(out);
        } catch (Exception e) {
            throw new IllegalStateException("Could not write Fx to stream.", e);
        }
    }

    /**
     * Reads what <code>writeSequential</code> wrote after the type code.
     *
     * @param in The stream.
     * @return The last exception met, or <code>null</code>.
     */
    protected Exception read(DataInputStream in) {
        Exception e = null;
        int n = readGraphElements(in);
        for (int i = 0; i < n; i++) {
            Data1D d = new Data1D();
            Exception de = d.read(in);
            if (de != null)
                e = de;
            bytesRead += d.bytesRead;
            addDataset(d);
        }
        Exception re = readGraphRange(in);
        if (re != null)
            e = re;
        globalMinMax();
        return e;
    }

    /**
     * Writes the header common to the graph records: name, place, axis labels, title, free
     * labels, plot geometry and the legend flag.
     *
     * @param out The stream.
     * @throws IOException When the stream fails.
     */
    protected void writeGraphElements(DataOutputStream out) throws IOException {
        out.writeInt(name.length());
        out.writeBytes(name);
        out.writeInt(row);
        out.writeInt(column);
        xAxis.label.writeSequential(out);
        yAxis.label.writeSequential(out);
        titleLabel.writeSequential(out);
        out.writeInt(glabelsV.size());
        for (GLabel l : glabelsV)
            l.writeSequential(out);
        out.writeFloat(plotOriginX);
        out.writeFloat(plotOriginY);
        out.writeFloat(plotWidth);
        out.writeFloat(plotHeight);
        out.writeInt(showLegendB ? 1 : 0);
    }

    /**
     * Reads what <code>writeGraphElements</code> wrote, and the dataset count after it.
     * <code>bytesRead</code> starts again from this header.
     *
     * @param in The stream.
     * @return The dataset count, 0 if the header could not be read.
     */
    protected int readGraphElements(DataInputStream in) {
        bytesRead = 0;
        try {
            int length = in.readInt();
            if (length < 0)
                throw new IOException("Invalid name length " + length);
            byte[] bytes = new byte[length];
            in.readFully(bytes);
            name = new String(bytes);
            row = in.readInt();
            column = in.readInt();
            bytesRead += 12 + length;
            GLabel label = new GLabel();
            bytesRead += label.read(in);
            setXLabel(label);
            label = new GLabel();
            bytesRead += label.read(in);
            setYLabel(label);
            bytesRead += titleLabel.read(in);
            int nLabels = in.readInt();
            bytesRead += 4;
            glabelsV.clear();
            for (int i = 0; i < nLabels; i++) {
                GLabel l = new GLabel();
                bytesRead += l.read(in);
                addLabel(l);
            }
            plotOriginX = in.readFloat();
            plotOriginY = in.readFloat();
            plotWidth = in.readFloat();
            plotHeight = in.readFloat();
            showLegendB = in.readInt() == 1;
            int n = in.readInt();
            bytesRead += 24;
            return n;
        } catch (Exception e) {
            System.out.println("Fx::readGraphElements - exception = " + e);
            return 0;
        }
    }

    /**
     * Writes the scale of the graph: scale styles, grids, fixed ranges, zoom and pan.
     *
     * @param out The stream.
     * @throws IOException When the stream fails.
     */
    protected void writeGraphRange(DataOutputStream out) throws IOException {
        out.writeInt(getXScaleStyle());
        out.writeInt(getYScaleStyle());
        out.writeInt(getXGrid() ? 1 : 0);
        out.writeInt(getYGrid() ? 1 : 0);
        out.writeInt(xRangeFlag);
        out.writeFloat(xRange[0]);
        out.writeFloat(xRange[1]);
        out.writeInt(yRangeFlag);
        out.writeFloat(yRange[0]);
        out.writeFloat(yRange[1]);
        out.writeDouble(zoom[0]);
        out.writeDouble(zoom[1]);
        out.writeFloat(dataPan[0]);
        out.writeFloat(dataPan[1]);
    }

    /**
     * Reads what <code>writeGraphRange</code> wrote.
     *
     * @param in The stream.
     * @return The exception met, or <code>null</code>.
     */
    protected Exception readGraphRange(DataInputStream in) {
        try {
            xAxis.setScaleStyle(in.readInt());
            yAxis.setScaleStyle(in.readInt());
            showGridlines(in.readInt() == 1, in.readInt() == 1);
            xRangeFlag = in.readInt();
            xRange[0] = in.readFloat();
            xRange[1] = in.readFloat();
            yRangeFlag = in.readInt();
            yRange[0] = in.readFloat();
            yRange[1] = in.readFloat();
            zoom[0] = in.readDouble();
            zoom[1] = in.readDouble();
            dataPan[0] = in.readFloat();
            dataPan[1] = in.readFloat();
            bytesRead += 64;
            return null;
        } catch (Exception e) {
            System.out.println("Fx::readGraphRange - exception = " + e);
            return e;
        }
    }

    /* ------------------------------------------------------------ netCDF */

    /**
     * Writes the graph to netCDF, without a text copy.
     *
     * @see #writeNetCDF(NetcdfFileWriteable, int, int, boolean, Dimension, boolean, PrintStream)
     */
    protected int writeNetCDF(NetcdfFileWriteable netcdf, int graph, int firstDataset, boolean writeData, Dimension pairDim) {
        return writeNetCDF(netcdf, graph, firstDataset, writeData, pairDim, false, System.out);
    }

    /**
     * Writes the graph to netCDF in two passes: the first (<code>writeData</code> false) defines
     * the variables and attributes of the datasets, whiteboard, labels and graph, the second
     * writes their values, or prints them as CDL data.
     *
     * @param netcdf       The file.
     * @param graph        The number of the graph in its window.
     * @param firstDataset The number of the first dataset of this graph.
     * @param writeData    Write the values (second pass) rather than define them.
     * @param pairDim      A dimension of size 2.
     * @param writeText    In the second pass, print the values as CDL to <code>out</code>.
     * @param out          Where CDL goes.
     * @return The number of datasets written.
     */
    protected int writeNetCDF(NetcdfFileWriteable netcdf, int graph, int firstDataset, boolean writeData,
                              Dimension pairDim, boolean writeText, PrintStream out) {
        for (int i = 0; i < dataset.size(); i++)
            dataset.get(i).writeNetCDF(netcdf, firstDataset + i, writeData, pairDim, writeText, out);
        whiteboard.writeNetCDF(netcdf, writeData, pairDim, graph, writeText, out);
        if (!writeData) {
            for (int i = 0; i < glabelsV.size(); i++)
                glabelsV.get(i).writeNetCDF(netcdf, graph, i, pairDim);
        }
        writeNetCDFValues(netcdf, graph, firstDataset, writeData, "fx", dataset.size(), writeText, out);
        return dataset.size();
    }

    /**
     * Defines (first pass) or writes (second pass) the variable <code>graph&lt;n&gt;</code>: its
     * value is the number of its first dataset and its dataset count, its attributes describe the
     * graph.
     *
     * @param netcdf       The file.
     * @param graph        The number of the graph.
     * @param firstDataset The number of its first dataset.
     * @param writeData    Write the value rather than define the variable.
     * @param graphType    "fx", "fxi", "surface", "colormap"...
     * @param nDatasets    The number of datasets of the graph.
     * @param writeText    In the second pass, print the value as CDL to <code>out</code>.
     * @param out          Where CDL goes.
     */
    protected void writeNetCDFValues(NetcdfFileWriteable netcdf, int graph, int firstDataset, boolean writeData,
                                     String graphType, int nDatasets, boolean writeText, PrintStream out) {
        String varName = "graph" + graph;
        if (!writeData) {
            netcdf.addVariable(varName, int.class, new Dimension[]{netcdf.addDimension(varName + "D", 2)});
            netcdf.addVariableAttribute(varName, "category", "graph");
            netcdf.addVariableAttribute(varName, "type", graphType);
            netcdf.addVariableAttribute(varName, "datasets", Integer.valueOf(nDatasets));
            netcdf.addVariableAttribute(varName, "firstDataset", Integer.valueOf(firstDataset));
            netcdf.addVariableAttribute(varName, "name", NetCDFProc.ASCIIEncode(name));
            netcdf.addVariableAttribute(varName, "row", Integer.valueOf(row));
            netcdf.addVariableAttribute(varName, "column", Integer.valueOf(column));
            netcdf.addVariableAttribute(varName, "title", NetCDFProc.ASCIIEncode(titleLabel.text));
            netcdf.addVariableAttribute(varName, "X_Label", NetCDFProc.ASCIIEncode(xAxis.label.text));
            netcdf.addVariableAttribute(varName, "Y_Label", NetCDFProc.ASCIIEncode(yAxis.label.text));
            netcdf.addVariableAttribute(varName, "plotOriginX", Double.valueOf(plotOriginX));
            netcdf.addVariableAttribute(varName, "plotOriginY", Double.valueOf(plotOriginY));
            netcdf.addVariableAttribute(varName, "plotWidth", Double.valueOf(plotWidth));
            netcdf.addVariableAttribute(varName, "plotHeight", Double.valueOf(plotHeight));
            netcdf.addVariableAttribute(varName, "showLegend", Boolean.toString(showLegendB));
            netcdf.addVariableAttribute(varName, "xScaleStyle", Integer.valueOf(getXScaleStyle()));
            netcdf.addVariableAttribute(varName, "yScaleStyle", Integer.valueOf(getYScaleStyle()));
            netcdf.addVariableAttribute(varName, "labels", Integer.valueOf(glabelsV.size()));
        } else if (!writeText) {
            ArrayInt.D1 values = new ArrayInt.D1(2);
            values.set(0, firstDataset);
            values.set(1, nDatasets);
            try {
                netcdf.write(varName, values);
            } catch (Exception e) {
                throw new IllegalStateException("Could not write to NetCDFFile.", e);
            }
        } else {
            out.print("\n" + varName + "=\n");
            out.println(firstDataset + ", " + nDatasets + "; ");
        }
    }
}
