/*
 * Drives FFManager against the stubs Server, which is started once for the class with a temp data
 * directory and a frame manager on an empty desktop. The tests check job submission and the rplot
 * windows. FFManager is reached through getInstance after a single init, so every test shares its
 * servlet URL, user and frame manager.
 */
package sv.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JDesktopPane;

import org.junit.BeforeClass;
import org.junit.Test;

import sv.graph.GraphFrame;
import sv.graph.JFrameManager;
import stubs.Server;

/** The NUBEAM FGen jobs of FFManager against the servlet stand-in (stubs/src), started here on free ports. */
public class FFManagerTest {

    static File data;
    static JFrameManager frameManager;

    @BeforeClass
    public static void startStandIn() throws Exception {
        data = Files.createTempDirectory("standin").toFile();
        int[] ports = Server.start(data, new File("stubs/users"), 0, 0);
        frameManager = new JFrameManager(new JDesktopPane());
        // The first of the returned ports serves the servlet that every FFManager request goes to.
        FFManager.init("http://localhost:" + ports[0] + Server.SERVLET, "localhost", "demo", "el_demo", frameManager);
    }

    static boolean hasFrame(String title) {
        for (GraphFrame f : frameManager.getGraphFrames()) {
            if (f.getTitle().equals(title)) return true;
        }
        return false;
    }

    /** Browse Run: a run rplot refuses gives false. */
    @Test
    public void browseRunOfARunRplotRefusesGivesFalse() throws Exception {
        assertFalse(FFManager.getInstance().openRplot("MDS+/mds.lab.example/NSTX/10/A0.1", ""));
    }

    /** Check Values: rplot's plot_ntqt at the time of interest gives a window of the run's profiles. */
    @Test
    public void checkValuesPlotsTheRunAtTheTimeOfInterest() throws Exception {
        assertTrue(FFManager.getInstance().openRplot("MDS+/mds.lab.example/NSTX/10/A02", "@plot_ntqt /time=0.5"));
        // The window opens later than the call returns, so the frame titles are polled for up to 5
        // s, in 50 steps of 100 ms.
        for (int i = 0; i < 50 && !hasFrame("rplot A02"); i++) Thread.sleep(100);
        assertTrue(hasFrame("rplot A02"));
    }

    @Test
    public void submitJobSendsTheParametersUnderANewRunID() throws Exception {
        // The colon-separated flags carry run A01 and 4 cpus, and the trailing -f shows up in the
        // job file as target = fixed.
        assertTrue(FFManager.getInstance().sendJob("-smds.lab.example:-tNSTX:-y10:-rA01:-i0.5:-d0.2:-e10:-n1000:-c4:-f"));
        File[] jobs = new File(data, "fgweb/nubeam/el_demo").listFiles();
        // Exactly one job directory is expected, so no other test in this class may send a job.
        assertTrue(jobs != null && jobs.length == 1);
        String job = new String(Files.readAllBytes(new File(jobs[0], "job.txt").toPath()));
        assertTrue(job, job.contains("run = A01") && job.contains("cpus = 4") && job.contains("target = fixed"));
    }
}
