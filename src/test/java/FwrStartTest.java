import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Starts Fwr as its main does, against a servlet that only knows the credential request (its
 * pass phrase is "right"); every other request fails with 404.
 */
public class FwrStartTest {

    static ServerSocket server;
    static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    @BeforeClass
    public static void startFwr() throws Exception {
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread serverThread = new Thread() {
            public void run() {
                while (true) {
                    try (Socket s = server.accept()) {
                        String line = new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
                        requests.add(line);
                        OutputStream out = s.getOutputStream();
                        if (line.contains("?retrievecredential%")) {
                            String query = line.split(" ")[1];
                            String pass = query.substring(query.lastIndexOf('%') + 1);
                            out.write("HTTP/1.0 200 OK\r\nContent-Length: 4\r\n\r\n".getBytes());
                            new DataOutputStream(out).writeInt(pass.equals("right") ? 0 : 1);
                        } else {
                            out.write("HTTP/1.0 404 Not Found\r\nContent-Length: 0\r\n\r\n".getBytes());
                        }
                        out.flush();
                    } catch (Exception e) {
                        return;
                    }
                }
            }
        };
        serverThread.setDaemon(true);
        serverThread.start();

        String home = Files.createTempDirectory("fwrhome").toString();
        System.setProperty("user.home", home);
        System.setProperty("forceRun", "true");
        System.setProperty("username", "tester");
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
        for (Window w : Window.getWindows()) {
            assertFalse("modal dialog", w instanceof JDialog && w.isShowing());
        }
        // the logger shows the failed requests of the start
        assertTrue(Fwr.sp.textArea.getText().contains("initUser() could not communicate with servlet"));
    }

    @Test
    public void credentialWithWrongPassPhraseIsRefused() throws Exception {
        final boolean[] result = new boolean[2];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                passphraseField().setText("wrong");
                result[0] = Fwr.fwr.checkCredential();
            }
        });
        assertFalse(result[0]);
        assertTrue(requests.toString(), requests.toString().contains("retrievecredential%cert.grid.example%tester%wrong"));
        assertFalse(requests.toString().contains("getRunHistory-fwr"));

        // the right one is valid, and its event makes Fwr load the run history
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                passphraseField().setText("right");
                result[1] = Fwr.fwr.checkCredential();
            }
        });
        assertTrue(result[1]);
        assertTrue(requests.toString(), requests.toString().contains("getRunHistory-fwr=tester"));
    }

    static JPasswordField passphraseField() {
        return find(Fwr.credentialFrame.credentialPanel);
    }

    static JPasswordField find(Container c) {
        for (Component child : c.getComponents()) {
            if (child instanceof JPasswordField) {
                return (JPasswordField) child;
            }
            if (child instanceof Container) {
                JPasswordField f = find((Container) child);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }
}
