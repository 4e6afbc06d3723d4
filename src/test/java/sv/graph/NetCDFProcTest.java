/*
 * Builds a two-graph window, writes it to a NetCDF file and reads it back with NetCDFProc. The
 * first graph is an Fx with two datasets and a label, and the second is an Fx2D surface of the
 * bump field. The test compares names, labels, colors, points and step indices. A second test
 * writes to /dev/full and expects writeNetCDF to return 0.
 */
package sv.graph;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** A window written by GraphWindow.writeNetCDF and read back by NetCDFProc. */
public class NetCDFProcTest {

    /**
     * Only the first nPoints entries of x and fx are compared, so arrays with room beyond the
     * point count still match.
     */
    static void assertSameData(Data1D a, Data1D b) {
        assertEquals(a.name, b.name);
        assertEquals(a.nPoints, b.nPoints);
        assertArrayEquals(java.util.Arrays.copyOf(a.x, a.nPoints), java.util.Arrays.copyOf(b.x, b.nPoints), 0f);
        assertArrayEquals(java.util.Arrays.copyOf(a.fx, a.nPoints), java.util.Arrays.copyOf(b.fx, b.nPoints), 0f);
        assertEquals(a.getColor(), b.getColor());
    }

    @Test
    public void writeNetCDFThenNetCDFProcGivesTheSameDatasets() throws Exception {
        GraphWindow gw = new GraphWindow("shot 42");
        gw.setLayout(1, 2);
        Fx fx = new Fx("profiles");
        fx.setXLabel("R (m)");
        // The name mixes a Greek letter with double quotes, and the label holds an ampersand, so
        // the round trip covers non-ASCII and quoted text.
        fx.addDataset(new Data1D("\u03b1 \"e\"", new float[] { 0, 1, 2 }, new float[] { 5, 6, 7.5f }));
        Data1D b = new Data1D("b", new float[] { 0, 2 }, new float[] { -1, 1 });
        // Only b gets an explicit color; the other dataset keeps its default, and both colors must
        // match after reading.
        b.setColor(new Color(10, 20, 30));
        fx.addDataset(b);
        fx.addLabel(new GLabel("note & more", 0.2f, 0.3f, "Serif", "Bold", 0.05f, Color.red, 0f));
        gw.addGraph(fx, 0, 0);
        Fxi fxi = SurfaceTest.bump();
        Fx2D fx2d = new Fx2D(fxi);
        fx2d.setGraphType(4);
        gw.addGraph(fx2d, 0, 1);

        File f = new File(Files.createTempDirectory("netcdf").toFile(), "w.nc");
        gw.writeNetCDF(f.getPath());
        GraphWindow back = new NetCDFProc(f.getPath()).getGraphWindows().get(0);

        assertEquals("shot 42", back.name);
        Fx fxBack = back.getGraph(0, 0);
        assertEquals(Fx.class, fxBack.getClass());
        assertEquals("R (m)", fxBack.getXLabelText());
        assertEquals(2, fxBack.dataset.size());
        for (int i = 0; i < 2; i++)
            assertSameData(fx.dataset.get(i), fxBack.dataset.get(i));
        assertEquals("note & more", fxBack.glabelsV.get(0).text);
        assertEquals(Color.red, fxBack.glabelsV.get(0).color);

        Fx2D fx2dBack = (Fx2D) back.getGraph(0, 1);
        // Graph type 4 must come back as a Surface around the rebuilt Fxi.
        assertEquals(4, fx2dBack.getGraphType());
        assertTrue(fx2dBack.graph instanceof Surface);
        assertEquals(fxi.stepV.size(), fx2dBack.fxi.stepV.size());
        for (int j = 0; j < fxi.stepV.size(); j++) {
            // Only the first dataset of each step is compared, together with its index.
            Data1DIndex d = fxi.stepV.get(j).firstElement(), e = fx2dBack.fxi.stepV.get(j).firstElement();
            assertSameData(d, e);
            assertEquals(d.index, e.index, 0f);
        }
    }

    /** A window that does not fit on the disk (/dev/full) is reported as not written, whether its data or its close fails. */
    @Test
    public void aWriteThatFailsIsReportedAsFailed() {
        // Both the two-point and the 5000-point window must give 0, the result that marks a write
        // that failed.
        for (int points : new int[] { 2, 5000 }) {
            float[] x = new float[points];
            Fx fx = new Fx("profiles");
            fx.addDataset(new Data1D("a", x, x));
            GraphWindow gw = new GraphWindow("full");
            gw.addGraph(fx, 0, 0);
            assertEquals(0, gw.writeNetCDF("/dev/full"));
        }
    }
}
