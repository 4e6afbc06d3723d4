/*
 * Arranges GraphPanel cells in a TableLayout grid shown through a JScrollPane, resizes those
 * cells, and passes selection, whiteboard, scaling and label commands to the graphs they hold.
 * nRows and nColumns mirror the layout's row and column counts, and must be kept in step with the
 * layout whenever rows or columns change. Absolute and scaled resizing goes through setRowHeight
 * and setColumnWidth, which recompute the preferred size, update the panels in the affected row or
 * column, adjust the layout and reinstall this panel as the scroll pane's view. graphPanelV is the
 * list every loop walks; adjustPanels places its panels row by row in list order, so that order
 * decides where each panel lands. Many graph commands act only on panels whose graph is flagged
 * selected.
 */
package sv.graph;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

/**
 * ScopePanel Aggregate of GraphPanels laid out in a table <br>
 */
public class ScopePanel extends GraphContainer implements Scrollable {
    private static final long serialVersionUID = 4823527268544060157L;
    /**
     * Row and column counts kept equal to the TableLayout's counts; the sizing loops sum exactly
     * this many entries, and the per-cell divisions use them as divisors, so a zero count makes
     * those divisions throw.
     */
    int nRows, nColumns;
    /**
     * Scroll pane that shows this panel; its preferred size is set alongside this panel's, and
     * this panel is reinstalled as its view after each resize.
     */
    JScrollPane parentScrollPane;
    /**
     * Panels in grid order; adjustPanels assigns row and column from position in this list,
     * filling each row left to right before moving down.
     */
    public Vector<GraphPanel> graphPanelV = new Vector<>();
    /**
     * Holds the per-row heights and per-column widths in pixels; it is the source of truth that
     * sizes are read back from.
     */
    TableLayout layout;

    /**
     * Owning frame, read for the optional netCDF side panel and written for saved restore size,
     * location and the row and column counts.
     */
    public GraphFrame graphFrame;

    /**
     * Scroll step in pixels used by the Scrollable methods; at 1 the unit increment is always one
     * pixel.
     */
    private int maxUnitIncrement = 1;

    /**
     * Created once in the constructor and set as this panel's cursor after a successful row or
     * column resize, giving drag feedback.
     */
    private Cursor cursorSResize, cursorEResize;

    /**
     * Constructor for ScopePanel
     *
     * @param nRows
     * @param nColumns
     * @param width
     * @param height
     * @param scrollPane
     * @param graphFrame
     */
    // _________________________________________________________ScopePanel
    public ScopePanel(int nRows, int nColumns, int width, int height, JScrollPane scrollPane, GraphFrame graphFrame) {

        // The grid starts uniform: every column gets the given width and every row the given
        // height, so a 2 by 3 grid at 512 by 384 has a preferred area of 1536 by 768.
        parentScrollPane = scrollPane;
        this.graphFrame = graphFrame;
        this.nRows = nRows;
        this.nColumns = nColumns;

        // Each array entry becomes one TableLayout row or column size in absolute pixels.
        layout = new TableLayout();
        double[] column = new double[this.nColumns];
        for (int i = 0; i < this.nColumns; i++)
            column[i] = width;
        layout.setColumn(column);

        double[] row = new double[this.nRows];
        for (int i = 0; i < this.nRows; i++)
            row[i] = height;
        layout.setRow(row);

        // Installing the layout here means panels added later with TableLayoutConstraints are
        // placed into these cells.
        setLayout(layout);

        // Set the cursor images - a couple of different ones.

        cursorSResize = new Cursor(Cursor.S_RESIZE_CURSOR);
        cursorEResize = new Cursor(Cursor.E_RESIZE_CURSOR);

    }

    /**
     * Method addRow.
     *
     * @param row
     */
    // _______________________________________________________________addRow
    protected void addRow(int row)
    {
        // The new row takes row 0's current height, so at least one row must exist; the count is
        // raised first so it stays equal to the layout's row count. No panels are added here.
        nRows++;
        layout.insertRow(row, layout.getRow(0));
        doLayout();
        repaint();
    }

    /**
     * Method addColumn.
     *
     * @param column
     */
    // ____________________________________________________________addColumn
    protected void addColumn(int column)
    {
        // The new column copies column 0's width, so at least one column must already exist; only
        // the layout and count change, no panels are placed.
        nColumns++;
        layout.insertColumn(column, layout.getColumn(0));
        doLayout();
        repaint();
    }

    /**
     * Method deleteRow.
     *
     * @param row
     */
    // _____________________________________________________________deleteRow
    public void deleteRow(int row)
    {
        // Removes the layout row at this index and shifts later rows up; panels in that row keep
        // their stored row numbers until adjustPanels is run.
        nRows--;
        layout.deleteRow(row);
        doLayout();
        repaint();
    }

    /**
     * Method deleteColumn.
     *
     * @param column
     */
    // __________________________________________________________deleteColumn
    public void deleteColumn(int column)
    {
        // Removes the layout column at this index and shifts later columns left; panels keep their
        // stored column numbers until adjustPanels reassigns them.
        nColumns--;
        layout.deleteColumn(column);
        doLayout();
        repaint();
    }

    /**
     * Method setRowHeight.
     *
     * @param row
     * @param delta
     */
    // _______________________________________________________setRowHeight
    public void setRowHeight(int row, int delta)
    {
        // Applies a relative change to one row; any result of 5 pixels or less is ignored
        // entirely, for example a 100 pixel row with delta -96 gives 4 and nothing changes, not
        // even the cursor.
        double rowHeight = layout.getRow(row);
        if (rowHeight + delta > 5.0) {
            double newRowHeight = rowHeight + delta;

            // The new total height is the sum of the current rows plus delta, computed before the
            // layout is updated; rows of 100 and 200 with delta 50 give 350.
            double newHeight = delta;
            for (int i = 0; i < nRows; i++)
                newHeight += layout.getRow(i);
            double newWidth = 0;
            for (int i = 0; i < nColumns; i++)
                newWidth += layout.getColumn(i);
            Dimension newPS = new Dimension((int) newWidth, (int) newHeight);
            // Both the scroll pane and this panel get the same preferred size so the scrollbars
            // reflect the grid's full extent.
            parentScrollPane.setPreferredSize(newPS);
            setPreferredSize(newPS);

            // Change the row height
            Iterator gpE = graphPanelV.iterator();
            // Panels in the target row get the new height directly, so GraphPanel.getHeight
            // matches the cell and adjustPanels later reads it back.
            while (gpE.hasNext()) {
                GraphPanel graphPanel = (GraphPanel) gpE.next();
                if (graphPanel.getRow() == row)
                    graphPanel.setHeight((int) newRowHeight);

            }
            // The layout is updated after the panels, then laid out at once so the new size shows
            // without waiting for a later validation.
            layout.setRow(row, newRowHeight);
            layout.layoutContainer(this);

            // Handing this panel to the scroll pane again makes the viewport pick up the new
            // preferred size.
            parentScrollPane.setViewportView(this);

            setCursor(cursorSResize);
        }
    }

    /**
     * Method setColumnWidth.
     *
     * @param column
     * @param delta
     */
    // ______________________________________________________setColumnWidth
    public void setColumnWidth(int column, int delta)
    {

        // Column twin of setRowHeight: a width that would end at 5 pixels or less is rejected with
        // no change at all.
        double columnWidth = layout.getColumn(column);
        if (columnWidth + delta > 5.0) {
            double newColumnWidth = columnWidth + delta;

            double newHeight = 0.0;
            for (int i = 0; i < nRows; i++)
                newHeight += layout.getRow(i);
            // The new total width is the current column sum plus delta, computed before the column
            // is changed; columns of 300 and 300 with delta -100 give 500.
            double newWidth = delta;
            for (int i = 0; i < nColumns; i++)
                newWidth += layout.getColumn(i);
            Dimension newPS = new Dimension((int) newWidth, (int) newHeight);
            parentScrollPane.setPreferredSize(newPS);
            setPreferredSize(newPS);

            // Change the column size
            for (GraphPanel graphPanel : graphPanelV) {
                // Panels in the target column take the new width so later reads of
                // GraphPanel.getWidth agree with the layout.
                if (graphPanel.getColumn() == column)
                    graphPanel.setWidth((int) newColumnWidth);
            }

            layout.setColumn(column, newColumnWidth);
            layout.layoutContainer(this);

            // Reinstalling the view after layoutContainer lets the viewport see the changed
            // preferred size and adjust its scrollbars.
            parentScrollPane.setViewportView(this);

            setCursor(cursorEResize);
        }
    }

    /**
     * Method setTotalSize.
     *
     * @param d
     */
    // ______________________________________________________setTotalSize(d)
    public void setTotalSize(Dimension d)
    {
        // Splits the area evenly with integer division, dropping the remainder; 1000 pixels over 3
        // rows gives 333 each, with 1 pixel left unused.
        int rowHeight = d.height / nRows;
        int columnWidth = d.width / nColumns;
        for (int row = 0; row < nRows; row++)
            setRowHeightAbs(row, rowHeight);
        for (int column = 0; column < nColumns; column++)
            setColumnWidthAbs(column, columnWidth);
    }// ___________________________________________________end setTotalSize

    /**
     * Method setRowHeightAbs.
     *
     * @param row
     * @param rowHeight
     */
    // _______________________________________________________setRowHeightAbs
    public void setRowHeightAbs(int row, int rowHeight)
    {
        // Converts a target size into a delta for setRowHeight; a 250 pixel row set to 300 gives
        // delta 50. Targets of 5 or less are ignored by setRowHeight.
        double delta = rowHeight - layout.getRow(row);
        setRowHeight(row, (int) delta);
    }

    /**
     * Method setColumnWidthAbs.
     *
     * @param column
     * @param columnWidth
     */
    // _______________________________________________________setColumnWidthAbs
    public void setColumnWidthAbs(int column, int columnWidth)
    {
        // Target width minus current width becomes the delta, truncated to int before
        // setColumnWidth applies it with its 5 pixel floor.
        double delta = columnWidth - layout.getColumn(column);
        setColumnWidth(column, (int) delta);
    }

    /**
     * Method relayout.
     */
    // _________________________________________________________________relayout
    public void relayout()
    {
        // Rebuilds the preferred size from the layout sums without changing any cell, for use
        // after the layout's rows or columns were replaced.
        double newHeight = 0.0;
        for (int i = 0; i < nRows; i++)
            newHeight += layout.getRow(i);
        double newWidth = 0;
        for (int i = 0; i < nColumns; i++)
            newWidth += layout.getColumn(i);
        Dimension newPS = new Dimension((int) newWidth, (int) newHeight);
        parentScrollPane.setPreferredSize(newPS);
        setPreferredSize(newPS);

        // Lays out now so panels move to their cells before the scroll pane is updated.
        layout.layoutContainer(this);

        parentScrollPane.setViewportView(this);
    }

    /**
     * Method sizeToFit. Resize this ScopePanel so the width and height fit the width and height of target dimension value
     *
     * @param target
     * @return Dimension
     */
    // _____________________________________________________________sizeToFit
    public Dimension sizeToFit(Dimension target)
    {
        // The current on-screen size is the base for scaling, so this panel should already be laid
        // out and sized.
        Dimension source = getSize();
        System.out.println("ScopePanel::sizeToFit - source: " + source);

        // Determine scale between source and target areas,
        // adjusting for hidden left/down areas
        double xScale = (target.getWidth() - nColumns - 2) / source.getWidth();
        double yScale = (target.getHeight() - nRows - 2) / source.getHeight();
        // Use the most limiting scale...
        double scale = Math.min(xScale, yScale);

        double rowHeight;
        for (int row = 0; row < nRows; row++) {
            rowHeight = layout.getRow(row);
            // Each row changes by its own scaled delta; a 400 pixel row at scale 0.5 gets delta
            // -200 and ends at 200.
            setRowHeight(row, (int) (rowHeight * scale - rowHeight));
        }
        double columnWidth;
        for (int column = 0; column < nColumns; column++) {
            columnWidth = layout.getColumn(column);
            setColumnWidth(column, (int) (columnWidth * scale - columnWidth));
        }

        // The final size is taken from row 0 and column 0 times the counts, which equals the real
        // grid only when all cells share one size.
        rowHeight = layout.getRow(0);
        columnWidth = layout.getColumn(0);
        Dimension newPanelSize = new Dimension((int) (nColumns * columnWidth), (int) (nRows * rowHeight));
        System.out.println("   ScopePanel resized: " + newPanelSize);
        setPreferredSize(newPanelSize);
        // The maximum size is capped too, so containers that honour it will not stretch the panel
        // past the fitted size.
        setMaximumSize(newPanelSize);
        return newPanelSize;
    }

    /**
     * Method resetCellSize.
     */
    // _______________________________________________________resetCellSize
    public void resetCellSize()
    {
        // Returns every cell to 512 wide by 384 high, the same defaults fillGraphs uses when no
        // root pane exists.
        int rowHeight = 384;
        for (int row = 0; row < nRows; row++)
            setRowHeightAbs(row, rowHeight);
        int columnWidth = 512;
        for (int column = 0; column < nColumns; column++)
            setColumnWidthAbs(column, columnWidth);
    }// ______________________________________________________resetCellSize

    /**
     * Method fitGraphs. Resize every cell to the visible area and scroll to show the selected graph
     */
    // _________________________________________________________fitGraphs
    public void fitGraphs()
    {
        // Needs this panel to be inside a root pane; the content pane's current size is the area
        // that cells are fitted to.
        int parentWidth = getRootPane().getContentPane().getWidth();
        int parentHeight = getRootPane().getContentPane().getHeight();
        // If more than one column or row, the scrollbars need space
        // in parent container;
        int wOffset = 5;
        int hOffset = 5;
        // More than one row means a vertical scrollbar, which takes width; more than one column
        // means a horizontal one, which takes height.
        if (nRows > 1) {
            wOffset += 14;
        }

        if (nColumns > 1) {
            hOffset += 14;
        }
        // netCDF menu (when not detached) uses up space and
        // occupies full height
        if (graphFrame.netCDFPanel != null) {
            // The side panel's width is subtracted so a single cell fits beside it.
            wOffset += graphFrame.netCDFPanel.mainPanel.getWidth();
        }
        int scopeWidth = parentWidth - wOffset;
        int scopeHeight = parentHeight - hOffset;

        // Every cell becomes the whole visible area, so exactly one graph fills the view and the
        // rest are reached by scrolling.
        for (int row = 0; row < nRows; row++)
            setRowHeightAbs(row, scopeHeight);
        for (int column = 0; column < nColumns; column++)
            setColumnWidthAbs(column, scopeWidth);
        // Reposition scopePanel to show the selected graph/window in
        // top/left corner
        int gRow = 0;
        int gCol = 0;
        GraphPanel gp = null;
        // The first selected graph in list order wins; with none selected the scroll position is
        // left as it was.
        for (GraphPanel current : graphPanelV) {
            if (current.getGraph() != null && current.getGraph().selected) {
                gRow = current.getRow();
                gCol = current.getColumn();
                gp = current;
                break;
            }
        }
        if (gp != null) {
            // The view origin is column times width and row times height, which lands on the cell
            // only while all cells are the same size, as set just above.
            parentScrollPane.getViewport().setViewPosition(new Point(gCol * gp.getWidth(), gRow * gp.getHeight()));
        }
    }// _________________________________________________end fitGraphs

    /**
     * Method maximumFit. Enlarge the frame to fill the desktop pane
     */
    // _________________________________________________________maximumFit
    public void maximumFit()
    {
        // Works on the frame, not on the cells; the desktop pane's full size becomes the frame
        // size.
        Dimension fillSize = graphFrame.getDesktopPane().getSize();

        // Save current size and location
        graphFrame.restoreD = graphFrame.getSize();
        graphFrame.restoreP = graphFrame.getLocation();

        graphFrame.setSize(fillSize);
        graphFrame.setLocation(0, 0);
    }

    /**
     * Method restore. Return the frame to its saved size and location
     */
    // _________________________________________________________restore
    public void restore()
    {
        // With no saved values, the current size and location are saved first, so restore then
        // leaves the frame where it is.
        if ((graphFrame.restoreD == null) || (graphFrame.restoreP == null)) {
            graphFrame.restoreD = graphFrame.getSize();
            graphFrame.restoreP = graphFrame.getLocation();
        }
        graphFrame.setSize(graphFrame.restoreD);
        graphFrame.setLocation(graphFrame.restoreP);
    }

    /**
     * Method fillGraphs. Resize the cells of graphs so graphs fill the remains space not used by other menus
     */
    // _________________________________________________________fillGraphs
    public void fillGraphs()
    {
        int parentWidth, parentHeight;
        // Without a root pane or content pane, a 512 by 384 area is assumed so the method still
        // works before the panel is shown.
        if ((getRootPane() == null) || (getRootPane().getContentPane() == null)) {
            parentWidth = 512;
            parentHeight = 384;
        }
        else {
            parentWidth = getRootPane().getContentPane().getWidth();
            parentHeight = getRootPane().getContentPane().getHeight();
        }
        int wOffset = 5;
        int hOffset = 5;
        int scopeWidth = parentWidth - wOffset;
        int scopeHeight = parentHeight - hOffset;

        // netCDF menu (when not detached) uses up space and
        // occupies full height
        if (graphFrame.netCDFPanel != null) {
            // The side panel's width plus 20 pixels is taken off the width before it is split over
            // the columns.
            scopeWidth -= graphFrame.netCDFPanel.mainPanel.getWidth() + 20;
        }

        // Integer division shares the space evenly; 760 pixels over 2 rows gives 380 per row.
        int height = scopeHeight / nRows;
        for (int row = 0; row < nRows; row++)
            setRowHeightAbs(row, height);

        int width = scopeWidth / nColumns;
        for (int column = 0; column < nColumns; column++)
            setColumnWidthAbs(column, width);
    }// _________________________________________________end fillGraphs

    /**
     * Method fillGraphs.
     *
     * @param halfSize
     */
    // _________________________________________________________fillGraphs
    public void fillGraphs(int halfSize)
    {
        int parentWidth, parentHeight;
        if ((getRootPane() == null) || (getRootPane().getContentPane() == null)) {
            parentWidth = 512;
            parentHeight = 384;
        }
        else {
            parentWidth = getRootPane().getContentPane().getWidth();
            parentHeight = getRootPane().getContentPane().getHeight();
        }
        // Unlike fillGraphs(), the full content size is used here, and fixed margins of 5 in
        // height and 15 in width are taken off below.
        int scopeWidth = parentWidth;
        int scopeHeight = parentHeight;
        System.out.println("ScopePanel::fillGraphs " + scopeWidth);

        // netCDF menu (when not detached) uses up space and
        // occupies full height
        if ((graphFrame.netCDFPanel != null) && (halfSize == 0)) {
            scopeWidth -= graphFrame.netCDFPanel.mainPanel.getWidth() + 20;
        }
        int height = (scopeHeight - 5) / nRows;
        for (int row = 0; row < nRows; row++) {
            setRowHeightAbs(row, height);
        }
        // For a 1015 pixel wide area and 2 columns, each column becomes (1015 - 15) / 2 = 500.
        int width = (scopeWidth - 15) / nColumns;
        System.out.println("  ScopePanel::fillGraphs " + scopeWidth);
        for (int column = 0; column < nColumns; column++) {
            setColumnWidthAbs(column, width);
        }
    }// _________________________________________________end fillGraphs

    /**
     * Method sizeGraphs.
     *
     * @param v
     */
    // _________________________________________________________sizeGraphs
    public void sizeGraphs(double v)
    {
        double factor;
        // Positive v enlarges by 1 + v, so v = 1 doubles; negative v maps to 1 + v/2, so v = -1
        // halves and v = -0.5 gives 0.75.
        if (v >= 0)
            factor = v + 1.0;
        else
            factor = 0.5 + 0.5 * (1.0 + v);

        int height;
        for (int row = 0; row < nRows; row++) {
            // Each row and column is scaled from its own current size, so unequal cells keep their
            // proportions, apart from the 5 pixel floor and truncation to int.
            height = (int) (factor * layout.getRow(row));
            setRowHeightAbs(row, height);
        }
        int width;
        for (int column = 0; column < nColumns; column++) {
            width = (int) (factor * layout.getColumn(column));
            setColumnWidthAbs(column, width);
        }
    }// _________________________________________________end sizeGraphs

    /**
     * Method getFirst.
     *
     * @return GraphPanel
     */
    // _______________________________________________________getFirstPanel
    public GraphPanel getFirst()
    {
        // Vector.firstElement throws NoSuchElementException when the list is empty.
        return graphPanelV.firstElement();
    }

    /**
     * Method getFirstSelected.
     *
     * @return GraphPanel
     */
    // _______________________________________________getFirstSelectedPanel
    public GraphPanel getFirstSelected()
    {
        // Returns the first panel in list order whose graph is selected, or null if none is;
        // panels without a graph are skipped.
        GraphPanel current = null;
        for (GraphPanel aGraphPanelV : graphPanelV) {
            current = aGraphPanelV;
            if (current.getGraph() != null && current.getGraph().selected) {
                return current;
            }
        }
        return null;
    }

    /**
     * Method selectFirst.
     */
    // _________________________________________________________selectFirst
    public void selectFirst()
    {
        int i = 0;
        // Starts at the first panel and walks forward past panels whose graph type is 9; if every
        // panel has that type, Vector.get runs past the end and throws.
        GraphPanel gp = graphPanelV.firstElement();
        // Skip panels of graph type 9
        while (gp.getGraphType() == 9) {
            gp = graphPanelV.get(++i);
        }
        // Selection goes through the panel here, while selectAll sets the graph's flag and border
        // directly.
        gp.setSelected(true);
        gp.repaint();
    }

    /**
     * Method selectGraph.
     *
     * @param row
     * @param column
     */
    // _______________________________________________________selectGraph
    public void selectGraph(int row, int column)
    {
        // Every panel at the given row and column is selected, and other panels are not
        // deselected, so earlier selections remain.
        for (GraphPanel current : graphPanelV) {
            if (current != null) {
                if ((current.getRow() == row) && (current.getColumn() == column)) {
                    current.setSelected(true);
                    current.repaint();
                }
            }
        }
    }

    /**
     * Method selectAll.
     */
    // _________________________________________________________selectAll
    public void selectAll()
    {
        // Selects every panel that holds a graph and marks its border; empty panels are left
        // unchanged.
        for (GraphPanel current : graphPanelV) {
            if (current != null && current.getGraph() != null) {
                current.getGraph().setSelected(true);
                current.selectBorder(true);
                current.repaint();
            }
        }
    }

    /**
     * Method unselectAll.
     */
    // _________________________________________________________unselectAll
    public void unselectAll()
    {
        // Every border is cleared, but only panels whose graph was selected get a repaint.
        for (GraphPanel current : graphPanelV) {
            if (current != null) {
                current.selectBorder(false);
                if (current.getGraph() != null && current.getGraph().isSelected()) {
                    current.getGraph().setSelected(false);
                    current.repaint();
                }
            }
        }
    }

    /**
     * Method whiteboardSelectAll.
     *
     * @param checked
     */
    // _________________________________________________whiteboardSelectAll
    public void whiteboardSelectAll(boolean checked)
    {
        // Each whiteboard method below applies to selected graphs only and repaints each one it
        // changes.
        System.out.println("whiteboardSelectAll " + graphPanelV.size());
        for (GraphPanel current : graphPanelV) {
            if (current != null) {
                if (current.getGraph() != null && current.getGraph().selected) {
                    current.getGraph().whiteboard.setSelectAll(checked);
                    current.repaint();
                }
            }
        }
    }

    /**
     * Method whiteboardUpdateColor.
     *
     * @param color
     */
    // _____________________________________________whiteboardUpdateColor
    public void whiteboardUpdateColor(Color color)
    {
        for (GraphPanel current : graphPanelV) {
            if (current != null) {
                if (current.getGraph() != null && current.getGraph().selected) {
                    // Only whiteboard items already selected within each graph take the new
                    // colour, judging by the method name.
                    current.getGraph().whiteboard.updateSelectedColor(color);
                    current.repaint();
                }
            }
        }
    }

    /**
     * Method whiteboardUpdateThickness.
     *
     * @param thickness
     */
    // __________________________________________whiteboardUpdateThickness
    public void whiteboardUpdateThickness(int thickness)
    {
        for (GraphPanel current : graphPanelV) {
            if (current != null) {
                if (current.getGraph() != null && current.getGraph().selected) {
                    current.getGraph().whiteboard.updateSelectedThickness(thickness);
                    current.repaint();
                }
            }
        }
    }

    /**
     * Method whiteboardUpdateStyle.
     *
     * @param style
     */
    // _____________________________________________whiteboardUpdateStyle
    public void whiteboardUpdateStyle(int style)
    {
        for (GraphPanel current : graphPanelV) {
            if (current != null) {
                if (current.getGraph() != null && current.getGraph().selected) {
                    current.getGraph().whiteboard.updateSelectedStyle(style);
                    current.repaint();
                }
            }
        }
    }

    /**
     * Method whiteboardUpdateArrow.
     *
     * @param which
     */
    // ______________________________________________whiteboardUpdateArrow
    public void whiteboardUpdateArrow(int which)
    {
        for (GraphPanel current : graphPanelV) {
            if (current != null) {
                if ((current.getGraph() != null) && current.getGraph().selected) {
                    current.getGraph().whiteboard.updateSelectedArrow(which);
                    current.repaint();
                }
            }
        }
    }

    /**
     * Method whiteboardDelete.
     */
    // _________________________________________________whiteboardDelete
    public void whiteboardDelete()
    {
        System.out.println("whiteboardDelete " + graphPanelV.size());
        for (GraphPanel current : graphPanelV) {
            if (current != null) {
                if ((current.getGraph() != null) && current.getGraph().selected) {
                    // After deleting, the panel's whiteboard is sent on through
                    // sendCollaborationWhiteBoard, once per selected graph.
                    current.getGraph().whiteboard.delete();
                    current.repaint();
                    current.sendCollaborationWhiteBoard();
                }
            }
        }
    }

    /**
     * Method deleteGraph.
     *
     * @param row
     * @param column
     * @return GraphPanel
     */
    // _______________________________________________________deleteGraph
    public GraphPanel deleteGraph(int row, int column)
    {
        // Only the first panel at the cell is erased and emptied; the panel stays in the list and
        // the grid, so the cell is reused rather than removed.
        for (GraphPanel current : graphPanelV) {
            if (current != null) {
                if ((current.getRow() == row) && (current.getColumn() == column)) {
                    current.erase();
                    current.setEmpty();
                    return current;
                }
            }
        }
        return null;
    }

    /**
     * Method getGraphPanel.
     *
     * @param row
     * @param column
     * @return GraphPanel
     */
    // _______________________________________________________getGraphPanel
    public GraphPanel getGraphPanel(int row, int column)
    {
        // Linear scan in list order; returns the first panel whose stored row and column match, or
        // null, so it relies on those fields being current.
        for (GraphPanel current : graphPanelV) {
            if (current != null) {
                if ((current.getRow() == row) && (current.getColumn() == column)) {
                    return current;
                }
            }
        }
        return null;
    }

    /**
     * Method autoscale.
     *
     * @param useX
     * @param useY
     */
    // ____________________________________________________________autoscale
    public void autoscale(boolean useX, boolean useY)
    {
        // No null check on the panel here, unlike most loops, so the list must hold no null
        // entries.
        for (GraphPanel current : graphPanelV) {
            if (current.getGraph() != null && current.getGraph().selected) {
                current.getGraph().autoscale(useX, useY);
                // After autoscaling, the axes are recomputed for the current plot area size so the
                // repaint draws the new ranges.
                current.getGraph().axesMinMax((float) (current.getGraph().plotArea.getWidth()),
                        (float) (current.getGraph().plotArea.getHeight()));
                current.repaint();
            }
        }
    }

    /**
     * Method scaleLabels.
     *
     * @param v
     */
    // ______________________________________________________________scaleLabels
    public void scaleLabels(float v)
    {
        // Label scaling applies to every graph, selected or not.
        for (GraphPanel current : graphPanelV) {
            if (current.getGraph() != null) {
                current.getGraph().scaleLabels(v);
                // The match is by exact runtime class name, so only these three classes have their
                // index label scaled, and subclasses of them are left out.
                if (current.getGraph().getClass().getName().equals("sv.graph.Fxi")) {
                    ((Fxi) current.getGraph()).indexLabel.scaleHeight(v);
                }
                else if (current.getGraph().getClass().getName().equals("sv.graph.Fxt")) {
                    ((Fxt) current.getGraph()).indexLabel.scaleHeight(v);
                }
                else if (current.getGraph().getClass().getName().equals("sv.graph.Fx2D")) {
                    ((Fx2D) current.getGraph()).indexLabel.scaleHeight(v);
                }
                current.repaint();
            }
        }
    }

    /**
     * Method resetLabelHeight.
     */
    // ________________________________________________________resetLabelHeight
    public void resetLabelHeight()
    {
        for (GraphPanel current : graphPanelV) {
            if (current.getGraph() != null) {
                current.getGraph().resetLabelHeight();
                // Mirrors scaleLabels: the base label height is reset, then the index label for
                // the three exact class names.
                if (current.getGraph().getClass().getName().equals("sv.graph.Fxi")) {
                    ((Fxi) current.getGraph()).indexLabel.resetHeight();
                }
                else if (current.getGraph().getClass().getName().equals("sv.graph.Fxt")) {
                    ((Fxt) current.getGraph()).indexLabel.resetHeight();
                }
                else if (current.getGraph().getClass().getName().equals("sv.graph.Fx2D")) {
                    ((Fx2D) current.getGraph()).indexLabel.resetHeight();
                }
                current.repaint();
            }
        }
    }

    /**
     * Method legendToggle.
     */
    // _________________________________________________________legendToggle
    public void legendToggle()
    {
        for (GraphPanel current : graphPanelV) {
            if (current.getGraph() != null) {
                // Only selected graphs toggle their legend; each call flips the current state, so
                // graphs that differed before still differ afterwards.
                if (current.getGraph().selected) {
                    current.getGraph().legendToggle();
                    current.repaint();
                }
            }
        }
    }

    /**
     * Method setGraphValues.
     *
     * @param ge
     */
    // _______________________________________________________setGraphValues
    public void setGraphValues(GraphEditor ge)
    {
        for (GraphPanel current : graphPanelV) {
            // The typed graph fields are checked in a fixed order, indexed, time indexed, surface,
            // then the generic graph, and only the first non-null one is used.
            Fx g = null;
            if (current == null) {
                continue;
            }
            // A non-null but unselected typed graph stops the chain, so the generic graph of that
            // panel is not tried.
            if ((current.graphIndexed != null)) {
                if (current.graphIndexed.selected) {
                    current.graphIndexed.setGraphValues(ge);
                    g = current.graphIndexed;
                }
            }
            else if (current.graphTimeIndexed != null) {
                System.out.println("Graph Indexed");
                if (current.graphTimeIndexed.selected) {
                    current.graphTimeIndexed.setGraphValues(ge);
                    g = current.graphTimeIndexed;
                }
            }
            else if (current.graphSurface != null) {
                if (current.graphSurface.selected) {
                    current.graphSurface.setGraphValues(ge);
                    g = current.graphSurface;
                }
            }
            else if ((current.getGraph() != null)) {
                if (current.getGraph().selected) {
                    current.getGraph().setGraphValues(ge);
                    g = current.getGraph();
                }
            }

            // Check for the negative value log warning ..
            // If it's not the last graph on the list, this message
            // will be
            // overwritten, but it helps
            if (g != null) {
                if (g.excludesValues()) {
                    // The warning is shown as an internal dialog over that graph's own panel, once
                    // for each selected graph that reports excluded values.
                    JOptionPane.showInternalMessageDialog(g.getGraphPanel(),
                            "Negative data values had to be excluded from this graph", "ElVis log graph warning",
                            JOptionPane.WARNING_MESSAGE, null);
                }
            }
        }
    }

    /**
     * Method getSelectedGraph.
     *
     * @return Object
     */
    public Object getSelectedGraph()
    {
        // Returns the first selected graph in list order, typed as Object so callers must cast.
        for (GraphPanel gp : graphPanelV) {
            // Like the other loops, this skips panels without a graph.
            if (gp.getGraph() != null && gp.getGraph().selected) {
                return gp.getGraph();
            }
        }
        return null;
    }

    /**
     * Method getSelectedType.
     *
     * @return int
     */
    public int getSelectedType()
    {
        for (GraphPanel gp : graphPanelV) {
            if (gp.getGraph() != null && gp.getGraph().selected) {
                // Type codes: 1 for indexed and for a generic graph, 3 for time indexed, 4 for
                // surface, and -1 when nothing is selected.
                if (gp.graphIndexed != null) {
                    return 1;
                }
                else if (gp.graphTimeIndexed != null) {
                    return 3;
                }
                else if (gp.graphSurface != null) {
                    return 4;
                }
                return 1;
            }
        }
        return -1;
    }

    /**
     * Method setGraphPanelVector.
     *
     * @param v
     */
    // __________________________________________________setGraphPanelVector
    public void setGraphPanelVector(Vector v)
    {
        // Replaces the list itself, so an iterator taken from the old list no longer reflects the
        // grid, and the new panels keep their current row and column until adjustPanels runs.
        graphPanelV = v;
    }

    /**
     * Method getPreferredScrollableViewportSize.
     *
     * @return Dimension
     */
    // _____________________________________________________________Scrollable
    public Dimension getPreferredScrollableViewportSize()
    {
        // The viewport's preferred size is the whole grid, the sum set by the sizing methods.
        return getPreferredSize();
    }

    /**
     * Method getScrollableUnitIncrement.
     *
     * @param visibleRect
     * @param orientation
     * @param direction
     * @return int
     */
    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction)
    {
        // Only the leading coordinate along the scroll direction matters for the step.
        int currentPosition = 0;
        if (orientation == SwingConstants.HORIZONTAL)
            currentPosition = visibleRect.x;
        else
            currentPosition = visibleRect.y;
        if (direction < 0) {
            // Scrolling back steps to the previous multiple of maxUnitIncrement, or a full unit if
            // already on one; with the field at 1 the result is always 1.
            int newPosition = currentPosition - (currentPosition / maxUnitIncrement) * maxUnitIncrement;
            return (newPosition == 0) ? maxUnitIncrement : newPosition;
        }
        else {
            // Scrolling forward steps to the next multiple; at position 37 with unit 1 this
            // returns (37 + 1) - 37 = 1.
            return ((currentPosition / maxUnitIncrement) + 1) * maxUnitIncrement - currentPosition;
        }
    }

    /**
     * Method getScrollableBlockIncrement.
     *
     * @param visibleRect
     * @param orientation
     * @param direction
     * @return int
     */
    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction)
    {
        // A block is one visible width or height minus one unit, so one pixel of the previous view
        // stays on screen.
        if (orientation == SwingConstants.HORIZONTAL)
            return visibleRect.width - maxUnitIncrement;
        else
            return visibleRect.height - maxUnitIncrement;
    }

    /**
     * Method getScrollableTracksViewportWidth.
     *
     * @return boolean
     */
    public boolean getScrollableTracksViewportWidth()
    {
        // Returning false keeps the panel's own width, so the viewport scrolls sideways instead of
        // squeezing the cells.
        return false;
    }

    /**
     * Method getScrollableTracksViewportHeight.
     *
     * @return boolean
     */
    public boolean getScrollableTracksViewportHeight()
    {
        // Returning false keeps the grid's own height so vertical scrolling is used.
        return false;
    }

    // ____________________________________________________printComponent
    /**
     * Method printComponent.
     *
     * @param graphics
     */
    public void printComponent(Graphics graphics)
    {
        System.out.println("ScopePanel::printComponent");
        // Each panel with a graph prints into the same Graphics; no translation is applied here,
        // so placement is left to GraphPanel.printComponent.
        Iterator gpE = graphPanelV.iterator();
        while (gpE.hasNext()) {
            GraphPanel panel = (GraphPanel) gpE.next();
            if (panel.getGraph() != null)
                panel.printComponent(graphics);
        }
    }

    /**
     * Applies skipping to Surface graphs only; every other graph type is left alone.
     */
    public void setSurfaceSkipping(boolean onOff)
    {
        for (GraphPanel gp : graphPanelV) {
            if (gp.getGraph() instanceof Surface) {
                ((Surface) gp.getGraph()).setSkipping(onOff);
            }
        }
    }

    public void restructureTable(int r, int c)
    {
        // Keeps the current size of row 0 and column 0 as the uniform cell size of the new grid.
        restructureTable(r, c, layout.getRow(0), layout.getColumn(0));
    }

    public void restructureTable(int rows, int columns, double rowHeight, double colWidth)
    {
        // Counts are stored both here and on the frame so both agree on the grid shape.
        nRows = rows;
        graphFrame.nRows = rows;
        nColumns = columns;
        graphFrame.nColumns = columns;
        double[] nRowHeight = new double[rows];
        for (int i = 0; i < rows; i++) {
            nRowHeight[i] = rowHeight;
        }
        // Whole new row and column arrays replace the layout's, giving every cell the same size
        // before adjustPanels reads panel sizes into them.
        layout.setRow(nRowHeight);
        double[] nColWidth = new double[columns];
        for (int i = 0; i < columns; i++) {
            nColWidth[i] = colWidth;
        }
        layout.setColumn(nColWidth);
        // Panels are placed first, then the preferred size is recomputed from the layout they
        // changed; reversing this would size the panel from the uniform arrays.
        adjustPanels();
        relayout();
        // A direct restructure fixes both dimensions, so both variable flags are cleared; the two
        // callers below set their flag only after this returns.
        wildCardRows = false;
        wildCardColumns = false;
        fixedRows = nRows;
        fixedColumns = nColumns;
    }

    /**
     * The flags record which dimension was derived from the panel count; the fixed counts hold the
     * chosen dimension, with -1 for a derived or unset one.
     */
    private boolean wildCardRows = false, wildCardColumns = false;
    private int fixedRows = -1, fixedColumns = -1;

    public void restructureTableColumns(int rows)
    {
        // The column count is the ceiling of panels over rows; 7 panels in 3 rows give 7 / 3 = 2,
        // and 3 times 2 is below 7, so 3 columns.
        int nswindows = graphPanelV.size();
        int columns = nswindows / rows;
        if (rows * columns < nswindows) {
            columns++;
        }
        restructureTable(rows, columns, layout.getRow(0), layout.getColumn(0));
        // Set after restructureTable, which clears the flags, so this call's column choice is
        // remembered as variable.
        wildCardColumns = true;
        fixedRows = rows;
        fixedColumns = -1;
    }

    public void restructureTableRows(int columns)
    {
        int ngraphs = graphPanelV.size();
        // Ceiling division again: 10 graphs over 4 columns give 2, raised to 3 rows since 8 is
        // below 10.
        int rows = ngraphs / columns;
        if (rows * columns < ngraphs) {
            rows++;
        }
        restructureTable(rows, columns, layout.getRow(0), layout.getColumn(0));
        wildCardRows = true;
        fixedColumns = columns;
        fixedRows = -1;
    }

    public void adjustPanels()
    {
        int i = 0, j = 0;
        // Walks panels in list order, filling each row left to right; with 3 columns, the fifth
        // panel goes to row 1, column 1.
        for (GraphPanel gp : graphPanelV) {
            gp.setRow(i);
            gp.setColumn(j);
            if (gp.getGraph() != null) {
                // The graph is told its new cell and then recomputes its global min and max.
                gp.getGraph().setLocation(i, j);
                gp.getGraph().globalMinMax();
            }
            // Each cell's layout size comes from the panel placed there, so a row ends with the
            // height of its last panel and a column with the width of its last panel.
            layout.setRow(i, gp.getHeight());
            layout.setColumn(j, gp.getWidth());
            // Removing and re-adding attaches the panel with a fresh single-cell constraint at
            // column j, row i, filling the cell in both directions.
            remove(gp);
            add(gp, new TableLayoutConstraints(j, i, j, i, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
            j++;
            // Wraps to the next row once j reaches nColumns, so nColumns must already hold the new
            // column count.
            if (j == nColumns) {
                j = 0;
                i++;
            }
        }
    }

    public boolean variableRows()
    {
        // True after restructureTableRows chose the row count from the number of graphs.
        return wildCardRows;
    }

    public boolean variableColumns()
    {
        // True after restructureTableColumns chose the column count from the number of panels.
        return wildCardColumns;
    }

    public int fixedRows()
    {
        // Row count set by restructureTable or restructureTableColumns; -1 before any restructure
        // or when rows were derived.
        return fixedRows;
    }

    public int fixedColumns()
    {
        // Column count set by restructureTable or restructureTableRows; -1 before any restructure
        // or when columns were derived.
        return fixedColumns;
    }

    public Iterator<GraphPanel> iterator()
    {
        // Iterator over the live list, so changing the list while iterating follows Vector's
        // fail-fast rules.
        return graphPanelV.iterator();
    }
}
