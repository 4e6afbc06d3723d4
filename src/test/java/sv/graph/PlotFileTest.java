/*
 * Checks that PlotFile reads numbered columns from a whitespace-separated text file and from the
 * one-dimensional variables of a netCDF file, and that it builds a Data1DIndex from them. The
 * tests also check that user names are mapped onto column numbers and that a file that is not
 * there leaves found false.
 */
package sv.graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

import ucar.ma2.ArrayDouble;
import ucar.ma2.ArrayFloat;
import ucar.ma2.DataType;
import ucar.nc2.Dimension;
import ucar.nc2.NetcdfFileWriteable;

/** Columns of a plot file: whitespace-separated text, or the vectors of a netCDF file. */
public class PlotFileTest {

    @Test
    public void returnsTheNamedColumns() throws Exception {
        File dir = Files.createTempDirectory("plotfile").toFile();
        // The lines mix a # line, a blank line, a tab with runs of spaces, and a row of words. The
        // asserts below show that only the numeric rows supply values, and that column 4 exists
        // only in the last row.
        Files.write(new File(dir, "run7.dat").toPath(), Arrays.asList(
                "# t  a  b", "1 10 100", "", "2\t20   200", "time a b", "3 30 300 3000"));
        PlotFile pf = new PlotFile(dir.getPath(), "run7.dat");
        assertTrue(pf.found);
        // Names come in pairs, a name and then its column number, so x is column 1 and y is column
        // 3. A column with no name is still reached by its number, as "4" is.
        Vector<String> names = new Vector<>(Arrays.asList("x", "1", "y", "3"));
        pf.setVariableNames(names);
        assertEquals(Arrays.asList(1f, 2f, 3f), pf.getVector("x"));
        assertEquals(Arrays.asList(100f, 200f, 300f), pf.getVector("y"));
        assertEquals(Arrays.asList(3000f), pf.getVector("4"));

        // The second argument becomes the index, 7. The fx values come out as the y column, so
        // fx[2] is 300.
        Data1DIndex d = pf.toDataset("run", 7);
        assertEquals(7f, d.index, 0f);
        assertEquals(3, d.nPoints);
        assertEquals(300f, d.fx[2], 0f);

        assertFalse(new PlotFile(dir.getPath(), "run8.dat").found);
    }

    @Test
    public void readsTheVectorsOfANetCDFFileAsColumns() throws Exception {
        File dir = Files.createTempDirectory("plotfile").toFile();
        NetcdfFileWriteable w = NetcdfFileWriteable.createNew(new File(dir, "prof3.nc").getPath(), false);
        Dimension n = w.addDimension("n", 3);
        w.addVariable("r", DataType.FLOAT, new Dimension[] { n });
        w.addVariable("shot", DataType.INT, new Dimension[0]);
        w.addVariable("te", DataType.DOUBLE, new Dimension[] { n });
        // Only the one-dimensional variables become columns, numbered in the order they were
        // added: r is 1 and te is 2. The scalar shot and the two-dimensional grid give nothing, so
        // column 3 is empty.
        w.addVariable("grid", DataType.FLOAT, new Dimension[] { n, n });
        w.create();
        w.write("r", ArrayFloat.factory(new float[] { 0.5f, 1f, 1.5f }));
        w.write("te", ArrayDouble.factory(new double[] { 20, 40, 60 }));
        w.close();
        PlotFile pf = new PlotFile(dir.getPath(), "prof3.nc");
        assertTrue(pf.found);
        assertEquals(Arrays.asList(0.5f, 1f, 1.5f), pf.getVector("1"));
        // The doubles of te come back as floats.
        assertEquals(Arrays.asList(20f, 40f, 60f), pf.getVector("2"));
        assertEquals(0, pf.getVector("3").size());
        Data1DIndex d = pf.toDataset("prof", 3);
        assertEquals(3f, d.index, 0f);
        // Here x comes from column 1 and fx from column 2.
        assertEquals(1f, d.x[1], 0f);
        assertEquals(60f, d.fx[2], 0f);
    }
}
