package sv.service;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

import stubs.Server;

/** The NUBEAM FGen jobs of FFManager against the servlet stand-in (stubs/src), started here on free ports. */
public class FFManagerTest {

    static File data;

    @BeforeClass
    public static void startStandIn() throws Exception {
        data = Files.createTempDirectory("standin").toFile();
        int[] ports = Server.start(data, new File("stubs/users"), 0, 0);
        FFManager.init("http://localhost:" + ports[0] + Server.SERVLET, "localhost", "demo", "el_demo", null);
    }

    @Test
    public void submitJobSendsTheParametersUnderANewRunID() throws Exception {
        assertTrue(FFManager.getInstance().sendJob("-smds.lab.example:-tNSTX:-y10:-rA01:-i0.5:-d0.2:-e10:-n1000:-c4:-f"));
        File[] jobs = new File(data, "fgweb/nubeam/el_demo").listFiles();
        assertTrue(jobs != null && jobs.length == 1);
        String job = new String(Files.readAllBytes(new File(jobs[0], "job.txt").toPath()));
        assertTrue(job, job.contains("run = A01") && job.contains("cpus = 4") && job.contains("target = fixed"));
    }
}
