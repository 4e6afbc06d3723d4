/*
 * Checks the update logic of two programs against files written into a temporary directory that
 * Server.start serves, then checks that a progress window closes after a failed download. The
 * first test sends requests for updates.example through an HTTP proxy at the second returned port.
 * It writes a latestversion.txt holding either the running version or a bumped one, and expects
 * isLatest to be true only for the running one. The default proxy selector and the forceRun
 * property are saved first and put back in finally.
 */
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.Test;

import stubs.Server;

/**
 * The version check of both programs against the latestversion.txt of the update host, served by
 * the stand-in's web port, through which a proxy selector sends the requests for updates.example.
 */
public class VersionCheckTest {

    @Test
    public void onlyTheRunningVersionIsTheLatest() throws Exception {
        File data = Files.createTempDirectory("updates").toFile();
        final int[] ports = Server.start(data, new File("stubs/users"), 0, 0);
        ProxySelector before = ProxySelector.getDefault();
        // clearProperty returns the old value, which is kept for the finally block, and the
        // property stays cleared while the checks run.
        String forceRun = System.clearProperty("forceRun");
        ProxySelector.setDefault(new ProxySelector() {
            public List<Proxy> select(URI uri) {
                // Every other host connects directly, so only the update host is sent to
                // localhost.
                return Collections.singletonList(!uri.getHost().equals("updates.example") ? Proxy.NO_PROXY
                        : new Proxy(Proxy.Type.HTTP, new InetSocketAddress("localhost", ports[1])));
            }
            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
            }
        });
        try {
            for (String program : new String[] {"elvis", "fwr"}) {
                // Removing the "VERSION: " prefix and the ".END" suffix leaves the bare version
                // number.
                String running = (program.equals("elvis") ? sv.graph.ElVis.version : Fwr.version).replace("VERSION: ", "").replace(".END", "");
                int dot = running.lastIndexOf('.');
                // Only the part after the last dot goes up, so "1.2.9" becomes "1.2.10"; with no
                // dot, dot is -1 and the whole string is parsed.
                String newer = running.substring(0, dot + 1) + (Integer.parseInt(running.substring(dot + 1)) + 1);
                File latest = new File(data, program + "/latest/latestversion.txt");
                latest.getParentFile().mkdirs();
                for (String served : new String[] {running, newer}) {
                    // The file is rewritten before each check: serving running must give true, and
                    // serving newer must give false.
                    Files.write(latest.toPath(), ("Latest release\n" + served + "\n").getBytes());
                    boolean isLatest = program.equals("elvis") ? sv.graph.UpgradeManager.isLatest() : UpgradeManager.isLatest();
                    assertEquals(program + " " + served, served.equals(running), isLatest);
                }
            }
        } finally {
            ProxySelector.setDefault(before);
            if (forceRun != null) System.setProperty("forceRun", forceRun);
        }
    }

    /** The old updater's progress window closes when the download ends, here with a download that fails. */
    @Test(timeout = 30000)
    public void theDownloadWindowClosesWhenTheDownloadEnds() throws Exception {
        File dir = Files.createTempDirectory("download").toFile();
        sv.graph.DownloadMonitor monitor = new sv.graph.DownloadMonitor();
        // invokeAndWait shows the window and starts it on the event thread before the download
        // begins, so the loop below starts from a displayable frame.
        SwingUtilities.invokeAndWait(() -> {
            monitor.progbardem.createAndShowGUI();
            monitor.progbardem.actionPerformed(null);
        });
        // The source jar does not exist, so this download fails.
        sv.graph.UpgradeManager.download(new File(dir, "missing.jar").toURI().toString(), new File(dir, "elvis.jar").getPath());
        // Polls until the frame is disposed; the 30-second timeout fails the test if the frame is
        // never disposed.
        while (monitor.progbardem.frame.isDisplayable())
            Thread.sleep(100);
    }
}
