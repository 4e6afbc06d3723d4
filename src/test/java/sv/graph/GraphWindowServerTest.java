/*
 * Sets up, once for all tests, a desktop frame with a JFrameManager and a GraphWindowServer thread
 * registered with a DataSource. Tests send windows, updates and points through DataSource and
 * DataSourceExample, then read the frames that the server builds. The server works on its own
 * thread, so every check goes through waitFor, which retries a condition on the event thread for
 * up to ten seconds. closeFrames removes all frames after each test so titles and frame counts
 * start fresh. The collaboration test also starts stubs.Server and a socket that decodes the
 * VISUAL_STATE messages relayed to a second member, checking what travels each way.
 */
package sv.graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A viewer's desktop with its GraphWindowServer, fed by a DataSource as the example program
 * does, and collaborating through the collaboration servlet stand-in (stubs/src).
 */
public class GraphWindowServerTest {
    /**
     * Shared by all tests and set once in startServer.
     */
    private static JFrame main;
    private static JFrameManager frameManager;
    private static GraphWindowServer gws;
    private static DataSource source;
    /**
     * Client name prefix; the server's port is appended to form the name tests later expect in
     * originalClient.
     */
    private static final String me = "alice@localhost:";

    @BeforeClass
    public static void startServer() throws Exception {
        // The desktop and its JFrameManager are built on the event thread before the server
        // exists, because the server hands frames to that manager.
        onEDT(() -> {
            main = new JFrame("desktop");
            JDesktopPane desktop = new JDesktopPane();
            main.setContentPane(desktop);
            main.setSize(1000, 800);
            main.setVisible(true);
            frameManager = new JFrameManager(desktop);
            return null;
        });
        gws = new GraphWindowServer(DataSource.DEFAULT_PORT, frameManager);
        frameManager.setName(me + gws.getPort());
        gws.setClientName(me + gws.getPort());
        // Daemon, so the server thread does not keep the JVM running once the tests end.
        gws.setDaemon(true);
        gws.start();
        source = new DataSource("test", "tester", "1");
        // Registration must succeed before any test sends through the source.
        assertTrue(source.register("localhost", String.valueOf(gws.getPort())));
    }

    @After
    public void closeFrames() throws Exception {
        onEDT(() -> {
            frameManager.killAllFrames(false);
            return null;
        });
    }

    @AfterClass
    public static void closeDesktop() throws Exception {
        onEDT(() -> {
            main.dispose();
            return null;
        });
    }

    @Test
    public void displayUpdateAndAddPointsFromADataSource() throws Exception {
        // The test expects a frame titled by the window name holding a 40-point dataset whose f
        // equals sin x.
        DataSourceExample.send(source, GraphWindowServer.DISPLAY, DataSourceExample.window("Sine", "sin", 0, 1));
        GraphFrame sine = frame("Sine");
        Data1D d = sine.graphWindow.graphV.get(0).dataset.get(0);
        assertEquals(40, d.nPoints);
        assertEquals(Math.sin(d.x[10]), d.fx[10], 1e-6);
        assertEquals(me + gws.getPort(), sine.graphWindow.originalClient);
        assertTrue(sine.isShowing());

        // UPDATE replaces the window of that name in its frame
        DataSourceExample.send(source, GraphWindowServer.UPDATE, DataSourceExample.window("Sine", "sin", 0, 0.5));
        // d still refers to the replaced dataset, so a differing value at index 10 shows that the
        // update has arrived; amplitude 0.5 halves each value.
        waitFor(() -> sine.graphWindow.graphV.get(0).dataset.get(0).fx[10] != d.fx[10]);
        // UPDATE replaces the window inside its existing frame instead of opening another one.
        assertEquals(1, frameManager.getGraphFrames().size());
        Fx updated = sine.graphWindow.graphV.get(0);
        assertEquals(0.5 * Math.sin(d.x[10]), updated.dataset.get(0).fx[10], 1e-6);
        // The panel now shows the new Fx object itself.
        assertSame(updated, onEDT(() -> sine.graphPanelV.get(0).getGraph()));

        // added points extend the dataset of that name
        DataSourceExample.addPoints(source, "Sine", "sin", DataSourceExample.data("sin", 2 * Math.PI, 0, 0.5));
        // 40 points plus 40 added gives 80, and the last x reaches 4π.
        waitFor(() -> updated.dataset.get(0).nPoints == 80);
        assertEquals(4 * Math.PI, updated.dataset.get(0).x[79], 1e-5);

        // the EML form: a new window, then an update of it by name
        source.write(DataSourceExample.window("Cosine", "cos", Math.PI / 2, 1));
        GraphFrame cosine = frame("Cosine");
        assertEquals(40, cosine.graphWindow.graphV.get(0).dataset.get(0).nPoints);
        source.write(DataSourceExample.window("Cosine", "cos", Math.PI / 2, 2), GraphWindowServer.UPDATE);
        // The wait ends once the first value exceeds 1.5, which the amplitude-1 data did not
        // reach; the Sine and Cosine frames make the two frames counted next.
        waitFor(() -> cosine.graphWindow.graphV.get(0).dataset.get(0).fx[0] > 1.5);
        assertEquals(2, frameManager.getGraphFrames().size());
    }

    @Test
    public void aCollectorTakesTheIncomingWindows() throws Exception {
        DataSourceExample.send(source, GraphWindowServer.DISPLAY, DataSourceExample.window("First", "a", 0, 1));
        GraphFrame first = frame("First");
        onEDT(() -> {
            // Once First is the collector, the next DISPLAY puts Second's dataset into First's
            // graph and opens no frame.
            frameManager.setCollector(first);
            return null;
        });
        DataSourceExample.send(source, GraphWindowServer.DISPLAY, DataSourceExample.window("Second", "b", 0, 1));
        waitFor(() -> first.graphWindow.graphV.get(0).dataset.size() == 2);
        assertEquals(1, frameManager.getGraphFrames().size());

        onEDT(() -> {
            frameManager.stopCollector(first);
            return null;
        });
        DataSourceExample.send(source, GraphWindowServer.DISPLAY, DataSourceExample.window("Third", "c", 0, 1));
        frame("Third");
        // After stopCollector, Third gets its own frame and First keeps its two datasets.
        assertEquals(2, first.graphWindow.graphV.get(0).dataset.size());
    }

    /** A type 8 (add points) window of an Fxt sent twice gets the points; a step sent onto it is added. */
    @Test
    public void anAnimatedWindowTakesPointsAndSteps() throws Exception {
        DataSourceExample.send(source, GraphWindowServer.DISPLAY, scan(0));
        GraphFrame scan = frame("Scan");
        // A second DISPLAY of the same window name adds its 40 points to the first step, giving
        // 80.
        DataSourceExample.send(source, GraphWindowServer.DISPLAY, scan(2 * Math.PI));
        waitFor(() -> ((Fxt) scan.graphWindow.graphV.get(0)).stepV.get(0).get(0).nPoints == 80);

        // Builds a DATASET_DISPLAY message by hand: the opcode, an int 0, the source header, the
        // window name "Scan" and graph name "scan" as length-prefixed bytes, then a dataset at
        // step index 1.
        Socket s = new Socket(source.proxyName, source.proxyPort);
        DataOutputStream o = new DataOutputStream(s.getOutputStream());
        o.writeInt(GraphWindowServer.DATASET_DISPLAY);
        o.writeInt(0);
        source.write(o);
        for (String name : new String[] { "Scan", "scan" }) {
            o.writeInt(name.length());
            o.writeBytes(name);
        }
        new Data1DIndex(DataSourceExample.data("sin", 0, 0, 2), 1, "t").writeSequential(o);
        s.close();
        // The step sent is added as a second step inside the same frame.
        waitFor(() -> ((Fxt) scan.graphWindow.graphV.get(0)).stepV.size() == 2);
        assertEquals(1, frameManager.getGraphFrames().size());
    }

    /** a window of type 8 holding the Fxt "scan" with one step, at index 0, starting at x0 */
    private static GraphWindow scan(double x0) {
        GraphWindow gw = new GraphWindow("Scan");
        gw.setType(GraphWindow.FXM);
        Fxt fxt = new Fxt("scan");
        fxt.addDataset(new Data1DIndex(DataSourceExample.data("sin", x0, 0, 1), 0, "t"));
        gw.addGraph(fxt, 0, 0);
        return gw;
    }

    /**
     * This viewer and a second member "bob" (a socket that reads what the servlet relays to his
     * GraphWindowServer) join through the stand-in; ticking bob sends him this viewer's graphs,
     * and what bob sends comes back as frames and zooms.
     */
    @Test
    public void collaboratorsShareGraphsThroughTheServlet() throws Exception {
        int port = stubs.Server.start(Files.createTempDirectory("collab").toFile(), new File("stubs/users"), 0)[0];
        String servlet = "http://localhost:" + port + "/elvis/servlets/servlet/Collaborate";
        LinkedBlockingQueue<VisualState> bobGot = new LinkedBlockingQueue<VisualState>();
        // Port 0 binds a free local port for the second member's receiver.
        ServerSocket bobServer = new ServerSocket(0);
        // Takes one connection per relayed message: the opcode, an int that is skipped, an
        // ElVisSource header, then the VisualState, which is queued for the test; the loop ends
        // when closing bobServer in the finally block makes accept throw.
        Thread bob = new Thread(() -> {
            try {
                while (true) {
                    try (Socket s = bobServer.accept()) {
                        DataInputStream in = new DataInputStream(s.getInputStream());
                        assertEquals(GraphWindowServer.VISUAL_STATE, in.readInt());
                        in.readInt();
                        new ElVisSource().read(in);
                        bobGot.add(new VisualState().readSerial(in));
                    }
                }
            } catch (Exception e) {
            }
        });
        bob.setDaemon(true);
        bob.start();
        String bobName = "bob@localhost:" + bobServer.getLocalPort();
        // The second member is registered with the servlet before connect, so connect lists it
        // first.
        new URL(servlet + "?addCollaborator;" + bobName).openStream().close();

        // The frame is built on the event thread and linked to the shared server, which sends
        // collaboration traffic through it.
        CollaboratorFrame cf = onEDT(() -> new CollaboratorFrame(servlet, "alice", "localhost", frameManager, null));
        cf.setPort(gws.getPort());
        gws.setCollaboratorFrame(cf);
        try {
            onEDT(() -> {
                cf.connect();
                return null;
            });
            assertEquals(bobName, cf.userV.get(0).getText());
            VisualState joined = bobGot.poll(10, TimeUnit.SECONDS);
            // Joining sends the second member an ADD_COLLABORATOR naming this viewer.
            assertEquals(VisualState.ADD_COLLABORATOR, joined.collaboratorChange);
            assertEquals(cf.myName, joined.collaboratorV.get(0));

            // a window that is not this viewer's own (no originalClient) is not sent
            onEDT(() -> frameManager.addGraphWindow(new GraphWindow("local")));
            DataSourceExample.send(source, GraphWindowServer.DISPLAY, DataSourceExample.window("Sine", "sin", 0, 1));
            GraphFrame sine = frame("Sine");
            // the server shares a shown window with ticked members: tick once it waits for the next
            waitFor(() -> Arrays.stream(gws.getStackTrace()).anyMatch(f -> f.getClassName().equals("java.net.ServerSocket")));
            onEDT(() -> {
                cf.checkBoxV.get(0).setSelected(true);
                return null;
            });
            // Ticking produces a SET_COLLABORATOR message, then one VisualState carrying only
            // Sine, asking for a return and naming this viewer as originator.
            VisualState ticked = bobGot.poll(10, TimeUnit.SECONDS);
            assertEquals(VisualState.SET_COLLABORATOR, ticked.collaboratorChange);
            VisualState shared = bobGot.poll(10, TimeUnit.SECONDS);
            assertEquals(1, shared.graphWindowV.size());
            assertEquals("Sine", shared.graphWindowV.get(0).name);
            assertTrue(shared.requestReturn);
            assertEquals(cf.myName, shared.originator);

            // bob's answer: his window, then his zoom of the shared one
            VisualState back = new VisualState("send");
            back.addDestination(cf.myName);
            GraphWindow bobs = DataSourceExample.window("Bob's", "b", 0, 1);
            bobs.originalClient = bobName;
            back.addGraphWindow(bobs);
            GraphWindow zoom = new GraphWindow("Sine", Interaction.Zoom);
            zoom.interaction.setZoom(new double[] { 4, 2 });
            back.addGraphWindow(zoom);
            post(servlet, back);
            assertNotNull(frame("Bob's"));
            waitFor(() -> sine.graphWindow.graphV.get(0).zoom[0] == 4);
            assertEquals(2, sine.graphWindow.graphV.get(0).zoom[1], 0);
            // Applying the reply sends nothing back within a second.
            assertNull(bobGot.poll(1, TimeUnit.SECONDS));

            // this viewer's zoom goes to bob
            onEDT(() -> {
                // zoom[0] is changed directly, and sendCollaborationZoom then sends a Zoom
                // interaction carrying 3.
                sine.graphWindow.graphV.get(0).zoom[0] = 3;
                sine.graphPanelV.get(0).sendCollaborationZoom();
                return null;
            });
            GraphWindow interaction = bobGot.poll(10, TimeUnit.SECONDS).graphWindowV.get(0);
            assertEquals(Interaction.Zoom, interaction.interaction.getType());
            assertEquals(3, interaction.interaction.zoom[0], 0);
        } finally {
            // Detaching the collaborator frame keeps the shared server from using it in later
            // tests.
            gws.setCollaboratorFrame(null);
            bobServer.close();
        }
    }

    /** POSTs a VisualState to the servlet as CollaboratorFrame.sendVisualState does */
    private static void post(String servlet, VisualState vs) throws Exception {
        // Setting doOutput makes the HTTP request a POST, and opening the response stream
        // completes the request.
        java.net.URLConnection c = new URL(servlet).openConnection();
        c.setDoOutput(true);
        DataOutputStream out = new DataOutputStream(c.getOutputStream());
        vs.writeSerial(out);
        c.getInputStream().close();
    }

    /** waits for the frame of that title */
    private GraphFrame frame(String title) throws Exception {
        // Each attempt scans all frames; when several share the title, the last one in the list is
        // kept.
        AtomicReference<GraphFrame> found = new AtomicReference<GraphFrame>();
        waitFor(() -> {
            for (GraphFrame gf : frameManager.getGraphFrames())
                if (title.equals(gf.getFrameTitle()))
                    found.set(gf);
            return found.get() != null;
        });
        return found.get();
    }

    /**
     * The condition runs on the event thread with a ten-second deadline, and a RuntimeException
     * counts as not yet true; the 50 ms sleep happens off the event thread so that the server and
     * Swing can make progress between attempts.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!onEDT(() -> {
            try {
                return condition.call();
            } catch (RuntimeException e) {
                return false;   // a window being replaced by the server thread
            }
        })) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    /**
     * Only Exceptions are caught and rethrown unwrapped on the calling thread; the result travels
     * back through an AtomicReference.
     */
    private static <T> T onEDT(Callable<T> c) throws Exception {
        AtomicReference<T> r = new AtomicReference<T>();
        AtomicReference<Exception> x = new AtomicReference<Exception>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                r.set(c.call());
            } catch (Exception e) {
                x.set(e);
            }
        });
        if (x.get() != null)
            throw x.get();
        return r.get();
    }
}
