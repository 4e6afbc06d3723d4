package sv.graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

import stubs.Server;

/** A scope's signals from the MDS signal op of the servlet stand-in (stubs), started here on free ports. */
public class ScopeStandInTest {

    @Test
    public void savedScopeGivesAGraphPerSignalFromTheServlet() throws Exception {
        File data = Files.createTempDirectory("scope").toFile();
        int[] ports = Server.start(data, new File("stubs/users"), 0, 0);
        ScopeFile sf = new ScopeFile();
        sf.title = "Plasma current and density of the shot";
        sf.nRows = 2;
        sf.nColumns = 2;
        sf.server = "mdsserver1.example:8000";
        sf.tree = "nstx";
        sf.shot = 120200;
        sf.scopeGraph = new ScopeGraph[2][2];
        String[] y = {"\\ip", "\\ne_bar", "\\te0", "\\ip"};
        for (int i = 0; i < 4; i++) {
            ScopeGraph g = sf.scopeGraph[i / 2][i % 2] = new ScopeGraph();
            g.experiment = i == 3 ? "ltx" : "nstx";
            g.y = y[i];
            g.title = "Signal " + i;
            g.titleShot = i == 0;
        }
        File f = new File(data, "four.scope");
        sf.write(f.getPath());

        ScopeWindow sw = new ScopeWindow(new ScopeFile().read(f.getPath()), sf.server,
                "http://localhost:" + ports[0] + Server.SERVLET);
        assertEquals(4, sw.graphV.size());
        assertEquals("Signal 1  (m^-3)", sw.getGraph(0, 1).getYLabelText());
        assertEquals(120200, sw.getGraph(1, 0).shot);
        // the same expression in another tree is another signal
        assertFalse(Arrays.equals(sw.getGraph(0, 0).dataset.get(0).fx, sw.getGraph(1, 1).dataset.get(0).fx));
    }

    /** The editor's Create: a scope of the form, whose first signal is an expression with blanks. */
    @Test
    public void anExpressionWithBlanksReachesTheServletWhole() throws Exception {
        int[] ports = Server.start(Files.createTempDirectory("scope").toFile(), new File("stubs/users"), 0, 0);
        ScopeFile sf = new ScopeFile();
        sf.title = "Current";
        sf.nRows = 1;
        sf.nColumns = 2;
        sf.shot = 120200;
        sf.scopeGraph = new ScopeGraph[1][2];
        for (int i = 0; i < 2; i++) {
            ScopeGraph g = sf.scopeGraph[0][i] = new ScopeGraph();
            g.experiment = "nstx";
            g.y = g.title = i == 0 ? "\\ip / 1000" : "\\ip";
        }
        ScopeWindow sw = new ScopeWindow(sf, "mdsserver1.example:8000", "http://localhost:" + ports[0] + Server.SERVLET);
        assertEquals("ip / 1000", sw.getGraph(0, 0).name);
        assertEquals("ip", sw.getGraph(0, 1).name);
    }

    /** A blank first line is skipped; a title without its quotes fails the read instead of giving a partial scope. */
    @Test
    public void aBlankFirstLineIsSkippedAndAnUnreadableLineFailsTheRead() throws Exception {
        File f = File.createTempFile("scope", ".scope");
        Files.write(f.toPath(), "\nScope.columns: 1\nScope.rows_in_column_1: 1\nScope.plot_1_1.title: \"Current\"\n".getBytes());
        assertEquals("Current", new ScopeFile().read(f.getPath()).scopeGraph[0][0].title);
        Files.write(f.toPath(), "Scope.columns: 1\nScope.rows_in_column_1: 1\nScope.plot_1_1.title: Current\n".getBytes());
        assertNull(new ScopeFile().read(f.getPath()));
    }
}
