/*
 * Builds a fresh desktop for each test. setUp opens a JFrame holding a JDesktopPane, wraps the
 * pane in a JFrameManager and adds a 2 by 2 GraphWindow whose cell (0,0) holds fx and whose cell
 * (1,1) holds the three-step fxi; tearDown disposes the frame. Each test drives the resulting
 * GraphFrame on the event thread through onEDT, which returns the callable's result and rethrows
 * whatever it threw. The tests cover cell layout, VCR stepping, collaborator interactions, growing
 * and clearing the grid, printing through a file dialog answered by chooseFile, cell sizing,
 * MDSPanel validation and what a wheel reset sends.
 */
package sv.graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** GraphFrame on a desktop, under xvfb: grid, VCR, printing. */
public class GraphFrameTest {
    /**
     * These fields are set inside setUp's lambda on the event thread and read by the tests
     * afterwards.
     */
    private JFrame main;
    private JFrameManager frameManager;
    private Fx fx;
    private Fxi fxi;
    private GraphFrame gf;

    @Before
    public void setUp() throws Exception {
        // The frame comes back as the callable's result, so gf is assigned on the test thread once
        // invokeAndWait returns.
        gf = onEDT(() -> {
            main = new JFrame("desktop");
            JDesktopPane desktop = new JDesktopPane();
            main.setContentPane(desktop);
            main.setSize(1000, 800);
            main.setVisible(true);
            frameManager = new JFrameManager(desktop);
            return frameManager.addGraphWindow(window2x2());
        });
    }

    @After
    public void tearDown() throws Exception {
        onEDT(() -> {
            main.dispose();
            return null;
        });
    }

    /** a 2x2 window: an Fx at (0,0), an Fxi of three steps at (1,1) */
    private GraphWindow window2x2() {
        GraphWindow gw = new GraphWindow("two by two");
        // The layout is set before the graphs go in at (0,0) and (1,1), leaving (0,1) and (1,0)
        // empty.
        gw.setLayout(2, 2);
        fx = new Fx("line");
        fx.addDataset(new Data1D("a", new float[] { 0, 1, 2 }, new float[] { 1, 4, 9 }));
        gw.addGraph(fx, 0, 0);
        fxi = new Fxi("steps");
        for (int i = 0; i < 3; i++)
            fxi.addDataset(new Data1DIndex("p", 3, new float[] { 0, 1, 2 }, new float[] { i, i + 1, i + 2 }, i));
        gw.addGraph(fxi, 1, 1);
        return gw;
    }

    @Test
    public void showsTheGraphsInGridOrder() throws Exception {
        onEDT(() -> {
            assertEquals(4, gf.graphPanelV.size());
            for (int i = 0; i < 4; i++) {
                GraphPanel gp = gf.graphPanelV.get(i);
                // Panels are kept in row-major order: panel i is at row i / 2 and column i % 2, so
                // panel 3 is (1,1).
                assertEquals(i / 2, gp.getRow());
                assertEquals(i % 2, gp.getColumn());
                assertTrue(gp.isShowing());
            }
            assertSame(fx, gf.graphPanelV.get(0).getGraph());
            // the empty cells show blank graphs that are not part of the window
            for (int i = 1; i <= 2; i++) {
                Fx blank = gf.graphPanelV.get(i).getGraph();
                assertTrue(blank.dataset.isEmpty());
                assertFalse(gf.graphWindow.graphV.contains(blank));
            }
            assertSame(fxi, gf.graphPanelV.get(3).getGraph());
            GraphPanel first = gf.graphPanelV.get(0);
            // Column 1 must lie to the right of column 0, and row 1 below row 0.
            assertTrue(gf.graphPanelV.get(1).getX() > first.getX());
            assertTrue(gf.graphPanelV.get(2).getY() > first.getY());
            assertTrue(gf.vcrPanel.isShowing());
            return null;
        });
    }

    @Test
    public void vcrStepsTheIndexedGraph() throws Exception {
        onEDT(() -> {
            gf.vcrPanel.startB.doClick();
            assertEquals(0, fxi.indexElement);
            gf.vcrPanel.stepForwardB.doClick();
            assertEquals(1, fxi.indexElement);
            assertEquals(1f, fxi.getCurrentDataset().firstElement().index, 0f);
            // Step 1 of steps 0 to 2 is half way and shows as 50 on the slider; setValue(50) below
            // maps back to step 1.
            assertEquals(50, gf.vcrPanel.slider.getValue());
            // past the last step it starts again
            gf.vcrPanel.endB.doClick();
            gf.vcrPanel.stepForwardB.doClick();
            assertEquals(0, fxi.indexElement);
            // Stepping back from step 0 wraps to the last step, 2.
            gf.vcrPanel.stepBackB.doClick();
            assertEquals(2, fxi.indexElement);
            gf.vcrPanel.slider.setValue(50);
            assertEquals(1, fxi.indexElement);
            return null;
        });
    }

    @Test
    public void collaboratorInteractionsMoveTheIndex() throws Exception {
        onEDT(() -> {
            gf.processInteraction(new GraphWindow(gf.getFrameTitle(), Interaction.SetFirstFrame));
            assertEquals(0, fxi.indexElement);
            GraphWindow slider = new GraphWindow(gf.getFrameTitle(), Interaction.SliderAt);
            // A SliderAt interaction translated by 100 in x moves to the last step, 2.
            slider.interaction.setTranslate(100, 0);
            gf.processInteraction(slider);
            assertEquals(2, fxi.indexElement);
            return null;
        });
    }

    @Test
    public void addRowAndAddColumnGrowTheGrid() throws Exception {
        onEDT(() -> {
            gf.addRow();
            // addRow adds a row of blank cells: six panels, the last in row 2, and the window's
            // row count follows.
            assertEquals(3, gf.nRows);
            assertEquals(6, gf.graphPanelV.size());
            assertEquals(2, gf.graphPanelV.get(5).getRow());
            assertEquals(3, gf.graphWindow.getRows());
            gf.addColumn();
            assertEquals(3, gf.nColumns);
            // At 3 by 3 there are nine panels, and the existing graphs stay in their cells.
            assertEquals(9, gf.graphPanelV.size());
            assertSame(fx, gf.scopePanel.getGraphPanel(0, 0).getGraph());
            assertSame(fxi, gf.scopePanel.getGraphPanel(1, 1).getGraph());
            assertTrue(gf.scopePanel.getGraphPanel(1, 2).getGraph().dataset.isEmpty());
            assertTrue(gf.scopePanel.getGraphPanel(2, 2).isShowing());
            return null;
        });
    }

    @Test
    public void clearAllBlanksTheCellsAndDropsTheVCR() throws Exception {
        onEDT(() -> {
            gf.clearAll();
            assertTrue(gf.graphWindow.graphV.isEmpty());
            for (GraphPanel gp : gf.graphPanelV)
                assertEquals(1, gp.getGraphType());
            assertFalse(gf.vcrPanel.isShowing());
            return null;
        });
    }

    @Test
    public void printsTheWindowAsPDFAndEachSelectedGraphAsPostScript() throws Exception {
        File dir = Files.createTempDirectory("print").toFile();
        AtomicReference<File> returned = new AtomicReference<File>();
        // printDialog opens a modal file chooser, so it goes through chooseFile. With nothing
        // selected, a .pdf name writes the whole window to that file, and the call returns the
        // directory chosen.
        chooseFile(() -> returned.set(gf.printDialog(dir, false)), new File(dir, "all.pdf"));
        assertEquals(dir.getCanonicalFile(), returned.get().getCanonicalFile());
        assertTrue(startsWith(new File(dir, "all.pdf"), "%PDF"));

        onEDT(() -> {
            fx.setSelected(true);
            fxi.setSelected(true);
            return null;
        });
        // With fx and fxi selected, a .ps name gives one PostScript file per selected graph, named
        // from the base name plus row and column (sel_0_0, sel_1_1), and no file under the name
        // typed.
        chooseFile(() -> gf.printDialog(dir, false), new File(dir, "sel.ps"));
        assertTrue(startsWith(new File(dir, "sel_0_0.ps"), "%!PS"));
        assertTrue(startsWith(new File(dir, "sel_1_1.ps"), "%!PS"));
        assertFalse(new File(dir, "sel.ps").exists());
    }

    @Test
    public void sizingButtonScalesTheCellsOfTheSelectedFrame() throws Exception {
        onEDT(() -> {
            gf.setSelected(true);
            // The frame is selected first, and the width of cell (0,0) is taken before the button
            // acts.
            int width = gf.scopePanel.getGraphPanel(0, 0).getWidth();
            NButton button = new NButton("<----|---->");
            button.setFrameManager(frameManager);
            button.setSize(200, 20);
            // near the right edge the cells grow to almost twice their size, the centre keeps it
            button.dispatchEvent(new MouseEvent(button, MouseEvent.MOUSE_RELEASED, 0, 0, 199, 10, 1, false));
            int grown = (int) (1.99 * width);
            // Delta 1 allows for rounding to whole pixels.
            assertEquals(grown, gf.scopePanel.getGraphPanel(0, 0).getWidth(), 1);
            button.dispatchEvent(new MouseEvent(button, MouseEvent.MOUSE_RELEASED, 0, 0, 100, 10, 1, false));
            assertEquals(grown, gf.scopePanel.getGraphPanel(0, 0).getWidth(), 1);
            return null;
        });
    }

    @Test
    public void mdsPanelChecksItsFieldsAndMakesTheRplotCommand() throws Exception {
        onEDT(() -> {
            MDSPanel panel = new MDSPanel(true);
            // Validation fails with empty fields, and also when the fourth field holds A01B02C03,
            // which is then marked with ERROR_COLOR; with A01 it passes.
            assertFalse(panel.validateInput());
            // Fields are indexed in the depth-first order collect finds them, and the test relies
            // on positions 0, 2 and 3.
            Component[] fields = textFields(panel);
            ((javax.swing.JTextField) fields[0]).setText("mds.lab.example");
            ((javax.swing.JTextField) fields[2]).setText("10");
            ((javax.swing.JTextField) fields[3]).setText("A01B02C03");
            assertFalse(panel.validateInput());
            assertEquals(MDSPanel.ERROR_COLOR, fields[3].getBackground());
            ((javax.swing.JTextField) fields[3]).setText("A01");
            assertTrue(panel.validateInput());
            // The command joins the parts with slashes after MDS+: the host, NSTX, the shot 10 and
            // the value A01; NSTX is not typed by the test.
            assertEquals("MDS+/mds.lab.example/NSTX/10/A01", panel.getRplotCommand());
            return null;
        });
    }

    private static Component[] textFields(Container c) {
        java.util.List<Component> found = new java.util.ArrayList<Component>();
        collect(c, javax.swing.JTextField.class, found);
        return found.toArray(new Component[0]);
    }

    /**
     * A matching component is added and not searched further; any other container is searched
     * recursively.
     */
    private static void collect(Container c, Class<?> type, java.util.List<Component> found) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child))
                found.add(child);
            else if (child instanceof Container)
                collect((Container) child, type, found);
        }
    }

    /**
     * Compares the first four bytes, read as US-ASCII, with the magic string; a file shorter than
     * four bytes gives false.
     */
    private static boolean startsWith(File f, String magic) throws Exception {
        byte[] head = new byte[4];
        FileInputStream in = new FileInputStream(f);
        try {
            return in.read(head) == 4 && new String(head, "US-ASCII").equals(magic);
        }
        finally {
            in.close();
        }
    }

    /** runs action on the event thread, answers its file dialog with f, and waits for the end */
    private static void chooseFile(Runnable action, File f) throws Exception {
        // The action blocks in a modal dialog, so it is queued with invokeLater. The test thread
        // then polls up to 200 times, 50 ms apart, for a showing JDialog that holds a
        // JFileChooser.
        SwingUtilities.invokeLater(action);
        JFileChooser chooser = null;
        for (int i = 0; i < 200 && chooser == null; i++) {
            Thread.sleep(50);
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    java.util.List<Component> found = new java.util.ArrayList<Component>();
                    collect((JDialog) w, JFileChooser.class, found);
                    if (!found.isEmpty())
                        chooser = (JFileChooser) found.get(0);
                }
            }
        }
        final JFileChooser fc = chooser;
        assertTrue("no file dialog", fc != null);
        SwingUtilities.invokeAndWait(() -> {
            fc.setSelectedFile(f);
            fc.approveSelection();
        });
        // The empty callable returns only after the events already queued have run, including the
        // rest of the action once the dialog closes.
        onEDT(() -> null);
    }

    /**
     * Every Throwable is caught so that assertion errors on the event thread reach the test;
     * Exceptions and Errors are rethrown with their own types.
     */
    private static <T> T onEDT(Callable<T> c) throws Exception {
        AtomicReference<T> result = new AtomicReference<T>();
        AtomicReference<Throwable> error = new AtomicReference<Throwable>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(c.call());
            }
            catch (Throwable t) {
                error.set(t);
            }
        });
        if (error.get() instanceof Exception)
            throw (Exception) error.get();
        if (error.get() != null)
            throw (Error) error.get();
        return result.get();
    }

    /** a wheel reset sends each surface's view from that surface's own cell */
    @Test
    public void aWheelResetSendsEachSurfaceFromItsOwnCell() throws Exception {
        java.util.List<String> cells = new java.util.ArrayList<String>();
        onEDT(() -> {
            // A GraphEditor is created only when GraphEditor.xAxisMin is still null.
            if (GraphEditor.xAxisMin == null)
                new GraphEditor();
            GraphWindow gw = new GraphWindow("surfaces");
            gw.setLayout(1, 2);
            gw.addGraph(new Surface("a", SurfaceTest.bump()), 0, 0);
            gw.addGraph(new Surface("b", SurfaceTest.bump()), 0, 1);
            GraphFrame two = frameManager.addGraphWindow(gw);
            // The anonymous CollaboratorFrame overrides sendGraphWindow to record the row and
            // column of each interaction instead of sending it.
            two.setCollaboratorFrame(new CollaboratorFrame(null, "t", "localhost", frameManager, null) {
                public void sendGraphWindow(GraphWindow w) {
                    cells.add(w.interaction.row + "," + w.interaction.column);
                }
            });
            two.onWheelReset(null);
            return null;
        });
        // Read after onEDT returns, so every entry added on the event thread is in place. One send
        // per surface is expected, in cell order.
        assertEquals(java.util.Arrays.asList("0,0", "0,1"), cells);
    }
}
