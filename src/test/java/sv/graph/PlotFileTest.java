package sv.graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

/** Columns of a whitespace-separated plot file. */
public class PlotFileTest {

    @Test
    public void returnsTheNamedColumns() throws Exception {
        File dir = Files.createTempDirectory("plotfile").toFile();
        Files.write(new File(dir, "run7.dat").toPath(), Arrays.asList(
                "# t  a  b", "1 10 100", "", "2\t20   200", "time a b", "3 30 300 3000"));
        PlotFile pf = new PlotFile(dir.getPath(), "run7.dat");
        assertTrue(pf.found);
        Vector<String> names = new Vector<>(Arrays.asList("x", "1", "y", "3"));
        pf.setVariableNames(names);
        assertEquals(Arrays.asList(1f, 2f, 3f), pf.getVector("x"));
        assertEquals(Arrays.asList(100f, 200f, 300f), pf.getVector("y"));
        assertEquals(Arrays.asList(3000f), pf.getVector("4"));

        Data1DIndex d = pf.toDataset("run", 7);
        assertEquals(7f, d.index, 0f);
        assertEquals(3, d.nPoints);
        assertEquals(300f, d.fx[2], 0f);

        assertFalse(new PlotFile(dir.getPath(), "run8.dat").found);
    }
}
