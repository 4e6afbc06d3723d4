/*
 * Starts the application through Fwr.main once for the whole class. Before the start, user.home
 * points at a new temporary directory and the fwrServlet property points at a loopback socket that
 * answers every request with an empty 404. The single test reads the desktop on the event thread
 * and checks three things: the titled internal frames are there, no dialog is showing, and the
 * failed start-up requests reached the text area of Fwr.sp. The @AfterClass method stops and
 * disposes what main created, then closes the socket, which also ends the serving thread.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Starts Fwr as its main does, against a servlet where every request fails with 404. */
public class FwrStartTest {

    static ServerSocket server;

    @BeforeClass
    public static void startFwr() throws Exception {
        // Port 0 lets the system pick a free port, which is read back later with getLocalPort.
        // Binding to loopback keeps the socket off other interfaces, and 50 is the accept backlog.
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread serverThread = new Thread() {
            public void run() {
                while (true) {
                    // Only the request line is read before the answer is sent. Any exception ends
                    // the loop, including the one accept throws once stopFwr closes the socket.
                    try (Socket s = server.accept()) {
                        new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
                        OutputStream out = s.getOutputStream();
                        // The 404 carries Content-Length 0, so the client knows the body is empty.
                        out.write("HTTP/1.0 404 Not Found\r\nContent-Length: 0\r\n\r\n".getBytes());
                        out.flush();
                    } catch (Exception e) {
                        return;
                    }
                }
            }
        };
        // As a daemon, a thread still blocked in accept cannot keep the JVM alive after the tests.
        serverThread.setDaemon(true);
        serverThread.start();

        String home = Files.createTempDirectory("fwrhome").toString();
        // All properties are set before Fwr.main is called, and each run gets an empty temporary
        // directory as user.home.
        System.setProperty("user.home", home);
        System.setProperty("forceRun", "true");
        System.setProperty("username", "tester");
        // The URL is built from the loopback host name and the port the system chose, so every
        // request the start makes reaches the 404 thread above.
        System.setProperty("fwrServlet", "http://" + InetAddress.getLoopbackAddress().getHostName()
                + ":" + server.getLocalPort() + "/CaldaTix");
        Fwr.main(new String[0]);
    }

    @AfterClass
    public static void stopFwr() throws Exception {
        Fwr.sp.stop();
        Fwr.mainFrame.dispose();
        server.close();
    }

    @Test
    public void mainOpensEveryFrameOfTheDesktop() throws Exception {
        final List<String> titles = new ArrayList<String>();
        final List<JInternalFrame> frames = new ArrayList<JInternalFrame>();
        // The frames are read inside invokeAndWait, so the component tree is only touched on the
        // event thread; both lists are filled there and read only after invokeAndWait returns.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                for (JInternalFrame f : Fwr.fwr.desktopPane.getAllFrames()) {
                    titles.add(f.getTitle());
                    frames.add(f);
                }
            }
        });
        assertTrue(Fwr.mainFrame.isShowing());
        for (String t : new String[] {"Plasma", "Transmitter", "Fluctuation", "Set Up", "Run History",
                                      "FusionGrid Credential / Proxy", "ElFresco"}) {
            assertTrue(t + " in " + titles, titles.contains(t));
        }
        assertTrue(frames.contains(Fwr.whiteboardFrame));
        assertTrue(frames.contains(Fwr.graphEditor));
        // Any JDialog that is showing fails this assertion, modal or not.
        for (Window w : Window.getWindows()) {
            assertFalse("modal dialog", w instanceof JDialog && w.isShowing());
        }
        // the logger shows the failed requests of the start
        assertTrue(Fwr.sp.textArea.getText().contains("initUser() could not communicate with servlet"));
    }
}
