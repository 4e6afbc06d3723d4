/*
 * Tests a GraphPanel shown alone in a JFrame by painting it into an off-screen image, checking
 * pixel colours near the panel points that dataToPanel gives, and by dispatching synthetic mouse
 * events at it. Each test body runs on the Swing event thread through onEDT, which rethrows
 * whatever the body threw so that assertion failures reach JUnit. show creates the frame that
 * tearDown disposes after each test, and paint only works after show, because it sizes the image
 * from the laid-out panel. The cases cover axis ranges over two datasets, scale style changes,
 * stepping through indexed datasets, and mouse zoom, pan, crosshair, selection and popup.
 */
package sv.graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JFrame;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

import sv.graph.event.FxEvent;
import sv.graph.event.GraphEvent;
import sv.graph.event.GraphFxEvent;

/** A GraphPanel on its own in a frame, under xvfb: what it paints and what the mouse does. */
public class GraphPanelTest {
    /**
     * Frame of the running test; it stays null until show runs, which is why tearDown checks it.
     */
    private JFrame frame;

    /**
     * Disposal is done on the event thread like every other Swing call here; the frame is null
     * when a test failed before calling show.
     */
    @After
    public void tearDown() throws Exception {
        onEDT(() -> {
            if (frame != null)
                frame.dispose();
            return null;
        });
    }

    /** shows the graph in a 600x450 panel of a frame */
    private GraphPanel show(Fx graph) {
        // The 600 by 450 size is what the plot-area ratios in twoDatasetsSpanBothAxes are measured
        // against, and pack lays the panel out so its width and height are non-zero before paint
        // reads them.
        GraphPanel gp = new GraphPanel(600, 450);
        gp.setGraph(graph);
        frame = new JFrame("graph");
        frame.add(gp);
        frame.pack();
        frame.setVisible(true);
        return gp;
    }

    /**
     * Calls paint directly on an RGB image of the panel's current size, so the result does not
     * depend on what reached the screen; an unlaid-out panel has zero size and the BufferedImage
     * constructor would throw.
     */
    private static BufferedImage paint(GraphPanel gp) {
        BufferedImage image = new BufferedImage(gp.getWidth(), gp.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        gp.paint(g);
        g.dispose();
        return image;
    }

    /** whether a pixel of that colour lies within 2 pixels of p */
    private static boolean drawnAt(BufferedImage image, Point2D p, Color c) {
        // Scans the 5 by 5 pixel square around p, clipped to the image, for an exact RGB match;
        // for p = (100.7, 50.2) it checks x 98 to 102 and y 48 to 52, which absorbs rounding of
        // the panel coordinates.
        for (int x = (int) p.getX() - 2; x <= (int) p.getX() + 2; x++)
            for (int y = (int) p.getY() - 2; y <= (int) p.getY() + 2; y++)
                if (x >= 0 && y >= 0 && x < image.getWidth() && y < image.getHeight() && image.getRGB(x, y) == c.getRGB())
                    return true;
        return false;
    }

    /**
     * dispatchEvent delivers the event synchronously to the panel's listeners, so the assertions
     * after each call already see its effect; the click count is 1 and the popup trigger flag is
     * false.
     */
    private static void mouse(GraphPanel gp, int id, int x, int y, int modifiers, int button) {
        gp.dispatchEvent(new MouseEvent(gp, id, System.currentTimeMillis(), modifiers, x, y, 1, false, button));
    }

    @Test
    public void twoDatasetsSpanBothAxes() throws Exception {
        onEDT(() -> {
            Fx fx = new Fx("two");
            Data1D a = new Data1D("a", new float[] { -3, 0, 5 }, new float[] { 2, 8, 4 });
            Data1D b = new Data1D("b", new float[] { 1, 4, 12 }, new float[] { -6, 1, 3 });
            fx.addDataset(a);
            fx.addDataset(b);
            GraphPanel gp = show(fx);
            BufferedImage image = paint(gp);

            // The x data runs from -3 to 12 and f from -6 to 8, so each zoom range must cover
            // those bounds, while the span limits of 30 and 28 reject a range padded far beyond
            // the data.
            assertTrue(fx.zoomXMin <= -3 && fx.zoomXMax >= 12 && fx.zoomXMax - fx.zoomXMin < 30);
            assertTrue(fx.zoomFXMin <= -6 && fx.zoomFXMax >= 8 && fx.zoomFXMax - fx.zoomFXMin < 28);
            Rectangle2D area = fx.plotArea;
            // The plot area starts 72 pixels in (12% of 600) and is 396 pixels wide (66% of 600),
            // each to within a pixel.
            assertEquals(0.12 * 600, area.getX(), 1);
            assertEquals(0.66 * 600, area.getWidth(), 1);
            // the extreme points of both datasets are drawn where dataToPanel puts them
            float[][] extremes = { { -3, 2 }, { 0, 8 }, { 12, 3 }, { 1, -6 } };
            Color[] colors = { a.getColor(), a.getColor(), b.getColor(), b.getColor() };
            // The two colours must differ, or a pixel in a's colour could have been drawn by b.
            assertFalse(a.getColor().equals(b.getColor()));
            for (int i = 0; i < extremes.length; i++) {
                Point2D p = fx.dataToPanel(extremes[i][0], extremes[i][1], false);
                assertTrue(p.getX() >= area.getMinX() && p.getX() <= area.getMaxX());
                assertTrue(p.getY() >= area.getMinY() && p.getY() <= area.getMaxY());
                assertTrue("point " + i, drawnAt(image, p, colors[i]));
            }
            return null;
        });
    }

    @Test
    public void logAxisLeavesOutValuesBelowZero() throws Exception {
        onEDT(() -> {
            Fx fx = new Fx("log");
            Data1D d = new Data1D("d", new float[] { 1, 2, 3, 4, 5 }, new float[] { -5, 0, 0.5f, 20, 300 });
            fx.addDataset(d);
            GraphPanel gp = show(fx);
            List<GraphEvent> events = new ArrayList<>();
            gp.addGraphEventListener(events::add);

            // Each setYScaleStyle call fires exactly one graph event, of type SCALESTYLE_CHANGE.
            fx.setYScaleStyle(4);
            assertEquals(1, events.size());
            assertEquals(FxEvent.Type.SCALESTYLE_CHANGE, ((GraphFxEvent) events.get(0)).getEvent().getType());
            assertTrue(fx.excludesValues());
            // Under style 4 the values -5 and 0 are excluded, so the lower bound lies above 0 and
            // at or below the smallest positive value 0.5, and the upper bound reaches 300.
            assertTrue(fx.zoomFXMin > 0 && fx.zoomFXMin <= 0.5f && fx.zoomFXMax >= 300);
            BufferedImage image = paint(gp);
            assertTrue(drawnAt(image, fx.dataToPanel(3, 0.5f), d.getColor()));
            assertTrue(drawnAt(image, fx.dataToPanel(4, 20), d.getColor()));
            // Round trip: the pixel where (4, 20) is drawn maps back through panelToData to within
            // 1 of 20.
            assertEquals(20f, fx.panelToData(
                    (int) Math.round(fx.dataToPanel(4, 20).getX()), (int) Math.round(fx.dataToPanel(4, 20).getY())).y, 1f);

            // Style 3 takes the non-positive values back, so the lower bound reaches -5 again.
            fx.setYScaleStyle(3);
            assertFalse(fx.excludesValues());
            assertTrue(fx.zoomFXMin <= -5);

            // nothing positive at all: one decade, drawn without trouble
            Fx none = new Fx("none");
            none.addDataset(new Data1D("n", new float[] { 1, 2 }, new float[] { -1, -2 }));
            none.setYScaleStyle(4);
            // With no positive value at all the range is still positive, increasing and finite;
            // the same panel then paints that graph without throwing.
            assertTrue(none.zoomFXMin > 0 && none.zoomFXMax > none.zoomFXMin && !Float.isInfinite(none.zoomFXMax));
            gp.setGraph(none);
            paint(gp);
            return null;
        });
    }

    @Test
    public void fxiShowsOneIndexGroupAtATime() throws Exception {
        onEDT(() -> {
            Fxi fxi = new Fxi("steps");
            // the same arrays for every step, as ElvisGraph does: each dataset keeps its own copy
            float[] x = new float[3];
            float[] f = new float[3];
            for (int i = 0; i < 3; i++) {
                for (int k = 0; k < 3; k++) {
                    x[k] = k;
                    // Step i holds f = 10i at x = 0 and x = 2 and a peak of 10i + 5 at x = 1; step
                    // 2, for example, is {20, 25, 20}.
                    f[k] = 10 * i + (k == 1 ? 5 : 0);
                }
                fxi.addDataset(new Data1DIndex("p", 3, x, f, i));
            }
            fxi.globalMinMax();
            GraphPanel gp = show(fxi);
            // setGraph on an Fxi keeps that same object in graphIndexed.
            assertTrue(gp.graphIndexed == fxi);
            assertEquals(2, gp.getGraphType());
            // Colour of step 0's dataset; each step's peak is looked for in this one colour.
            Color c = fxi.stepV.get(0).get(0).getColor();

            fxi.beginIndex();
            // Four paints over three steps: at step 3 the expected peak is step % 3 = 0, so
            // incrementIndex must wrap from the last step back to the first.
            for (int step = 0; step < 4; step++) {
                BufferedImage image = paint(gp);
                for (int other = 0; other < 3; other++) {
                    // the peak of each step, at x = 1
                    Point2D peak = fxi.dataToPanel(1, 10 * other + 5);
                    // Only the current step's peak may be drawn; the peaks of the other two steps
                    // must be absent.
                    assertEquals("step " + step + ", peak " + other, other == step % 3, drawnAt(image, peak, c));
                }
                fxi.incrementIndex();
            }
            return null;
        });
    }

    @Test
    public void mouseZoomsPansSetsCrosshairAndOpensMenu() throws Exception {
        onEDT(() -> {
            Fx fx = new Fx("mouse");
            Data1D d = new Data1D("d", new float[] { 0, 5, 10 }, new float[] { 0, 10, 0 });
            fx.addDataset(d);
            GraphPanel gp = show(fx);
            paint(gp);

            // drag a rubber band: the band then fills the plot
            Point2D.Float from = fx.panelToData(200, 120);
            Point2D.Float to = fx.panelToData(350, 300);
            mouse(gp, MouseEvent.MOUSE_PRESSED, 200, 120, InputEvent.BUTTON1_DOWN_MASK, MouseEvent.BUTTON1);
            mouse(gp, MouseEvent.MOUSE_DRAGGED, 280, 200, InputEvent.BUTTON1_DOWN_MASK, MouseEvent.NOBUTTON);
            // mouseUse is 5 while the band is being dragged and returns to 0 on release.
            assertEquals(5, fx.mouseUse);
            mouse(gp, MouseEvent.MOUSE_DRAGGED, 350, 300, InputEvent.BUTTON1_DOWN_MASK, MouseEvent.NOBUTTON);
            mouse(gp, MouseEvent.MOUSE_RELEASED, 350, 300, 0, MouseEvent.BUTTON1);
            assertEquals(0, fx.mouseUse);
            Rectangle2D area = fx.plotArea;
            // low is the data point at the bottom-left pixel inside the plot and high at the
            // top-right one; ceil and the -1 keep both pixels inside the area. Panel y grows
            // downward, so the band's lower edge at y = 300 gives the lower data bound to.y.
            Point2D.Float low = fx.panelToData((int) Math.ceil(area.getMinX()), (int) area.getMaxY() - 1);
            Point2D.Float high = fx.panelToData((int) area.getMaxX() - 1, (int) Math.ceil(area.getMinY()));
            // Both spans are positive because the band runs from upper left to lower right; each
            // corner must match to within 2% of its span.
            float xSpan = to.x - from.x;
            float ySpan = from.y - to.y;
            assertEquals(from.x, low.x, 0.02 * xSpan);
            assertEquals(to.y, low.y, 0.02 * ySpan);
            assertEquals(to.x, high.x, 0.02 * xSpan);
            assertEquals(from.y, high.y, 0.02 * ySpan);
            // a point of the line is drawn where dataToPanel says, in the zoomed view
            Point2D onLine = fx.dataToPanel(4, 8);
            assertTrue(area.contains(onLine));
            assertTrue(drawnAt(paint(gp), onLine, d.getColor()));

            // a drag with Ctrl pans: the data follows the mouse
            Point2D before = fx.dataToPanel(4, 5, false);
            mouse(gp, MouseEvent.MOUSE_PRESSED, 300, 200, InputEvent.BUTTON1_DOWN_MASK | InputEvent.CTRL_DOWN_MASK, MouseEvent.BUTTON1);
            mouse(gp, MouseEvent.MOUSE_DRAGGED, 330, 190, InputEvent.BUTTON1_DOWN_MASK | InputEvent.CTRL_DOWN_MASK, MouseEvent.NOBUTTON);
            mouse(gp, MouseEvent.MOUSE_RELEASED, 330, 190, InputEvent.CTRL_DOWN_MASK, MouseEvent.BUTTON1);
            Point2D after = fx.dataToPanel(4, 5, false);
            assertEquals(before.getX() + 30, after.getX(), 1.5);
            assertEquals(before.getY() - 10, after.getY(), 1.5);

            // Shift sets the crosshair where pressed; a plain click takes it away and selects
            Point2D.Float at = fx.panelToData(250, 200);
            mouse(gp, MouseEvent.MOUSE_PRESSED, 250, 200, InputEvent.BUTTON1_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK, MouseEvent.BUTTON1);
            mouse(gp, MouseEvent.MOUSE_RELEASED, 250, 200, InputEvent.SHIFT_DOWN_MASK, MouseEvent.BUTTON1);
            // A Shift press sets mouseUse to 6 and puts xCrosshair at the data x under the press.
            assertEquals(6, fx.mouseUse);
            assertEquals(at.x, fx.xCrosshair, 1e-4);
            paint(gp);
            mouse(gp, MouseEvent.MOUSE_PRESSED, 250, 200, InputEvent.BUTTON1_DOWN_MASK, MouseEvent.BUTTON1);
            mouse(gp, MouseEvent.MOUSE_RELEASED, 250, 200, 0, MouseEvent.BUTTON1);
            assertEquals(0, fx.mouseUse);
            // A plain click afterwards resets mouseUse to 0 and marks both the graph and the panel
            // border as selected.
            assertTrue(fx.isSelected() && gp.getBorderSelected());

            // the right button opens the popup menu
            mouse(gp, MouseEvent.MOUSE_PRESSED, 250, 200, InputEvent.BUTTON3_DOWN_MASK, MouseEvent.BUTTON3);
            // An open popup shows up as a non-empty selected path; clearing it keeps the menu from
            // staying open after the test.
            assertTrue(MenuSelectionManager.defaultManager().getSelectedPath().length > 0);
            MenuSelectionManager.defaultManager().clearSelectedPath();
            return null;
        });
    }

    /**
     * invokeAndWait runs the callable on the event thread and blocks until it ends; Exceptions and
     * Errors are caught inside and rethrown on the calling thread, Errors first, so an
     * AssertionError reaches JUnit as itself instead of wrapped in an InvocationTargetException.
     */
    static <T> T onEDT(Callable<T> c) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> failure = new AtomicReference<>();
        AtomicReference<Error> error = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(c.call());
            } catch (Exception e) {
                failure.set(e);
            } catch (Error e) {
                error.set(e);
            }
        });
        if (error.get() != null)
            throw error.get();
        if (failure.get() != null)
            throw failure.get();
        return result.get();
    }
}
