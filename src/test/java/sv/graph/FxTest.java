/*
 * Writes Fx and Fxi graphs to a byte record and reads them back, checking that each field set
 * comes back and that writing the copy gives the same bytes. It then checks that the panel-to-data
 * and data-to-panel conversions undo each other, that a headerized DataTable keeps its header and
 * rows through its record, and how NumberString and SciNot shape label numbers. Each record starts
 * with a type int, which the caller reads before handing the stream to read.
 */
package sv.graph;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

/** The binary record of Fx and Fxi, and the data/panel conversions. */
public class FxTest {

    private static byte[] write(Fx graph) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        graph.writeSequential(new DataOutputStream(bytes));
        return bytes.toByteArray();
    }

    @Test
    public void writtenGraphReadsBackEqual() throws Exception {
        Fx fx = new Fx("round trip");
        fx.setLocation(1, 2);
        fx.setXLabel("R (m)");
        fx.setYLabel("density");
        fx.addLabel(new GLabel("note", 0.3f, 0.6f, "Serif", "Italic", 0.02f, Color.red, 0f));
        fx.addDataset(new Data1D("first", new float[] { 1, 2, 4 }, new float[] { 3, -1, 7 }));
        fx.addDataset(new Data1D("second", new float[] { 2, 3 }, new float[] { 0.5f, 9 }));
        fx.setXScaleStyle(4);
        fx.setYRange(-2, 10);
        fx.showGridlines(true, false);
        fx.showLegend(false);
        fx.setPlotSize(0.84f, 0.7f);
        byte[] written = write(fx);

        DataInputStream in = new DataInputStream(new ByteArrayInputStream(written));
        // The type tag is read here, before read is called, so read sees only the body; that is
        // why bytesRead equals the length minus these four bytes.
        assertEquals(GraphWindow.FX, in.readInt());
        Fx back = new Fx("");
        // read returns null when the record was read without error.
        assertNull(back.read(in));
        assertEquals(written.length - 4, back.bytesRead);
        assertEquals(0, in.available());
        // Writing the copy must give the same record byte for byte, which catches any field that
        // is read but not written, or written in another order.
        assertArrayEquals(written, write(back));
        assertEquals("round trip", back.name);
        assertEquals(2, back.column);
        assertEquals("note", back.glabelsV.get(0).text);
        assertArrayEquals(new float[] { 0.5f, 9 }, back.dataset.get(1).fx, 0f);
        assertEquals(4, back.getXScaleStyle());
        assertEquals(-2f, back.zoomFXMin, 0f);
        assertEquals(10f, back.zoomFXMax, 0f);

        // an Fxi: its datasets carry their index, and a color map slice its index2, through the record
        Fxi fxi = new Fxi("indexed");
        // Each pass adds one dataset with only an index and one that also carries 7 as its index2,
        // both at the same index; the two passes make the two steps of stepV, and element 1 of
        // step 1 is the "b" dataset at index 2.5.
        for (float index : new float[] { 0.5f, 2.5f }) {
            fxi.addDataset(new Data1DIndex("a", 2, new float[] { 0, 1 }, new float[] { index, 1 }, index));
            fxi.addDataset(new Data1DIndex("b", 2, new float[] { 0, 1 }, new float[] { 2, index }, index, 7));
        }
        written = write(fxi);
        in = new DataInputStream(new ByteArrayInputStream(written));
        assertEquals(GraphWindow.FXI, in.readInt());
        Fxi fxiBack = new Fxi("");
        assertNull(fxiBack.read(in));
        assertEquals(written.length - 4, fxiBack.bytesRead);
        assertEquals(2, fxiBack.stepV.size());
        assertEquals(2.5f, fxiBack.stepV.get(1).get(1).index, 0f);
        assertEquals(7f, fxiBack.stepV.get(1).get(1).index2, 0f);
        assertArrayEquals(written, write(fxiBack));
    }

    @Test
    public void dataToPanelAndPanelToDataAreInverse() {
        Fx fx = new Fx("convert");
        fx.addDataset(new Data1D("d", new float[] { 1, 10, 100 }, new float[] { -4, 6, 2 }));
        fx.setXScaleStyle(4);
        // The plot area spans pixels 60 to 460 across and 40 to 340 down, and the zoom factors and
        // pans move the view off the data's own range, so the conversions are not tested at the
        // identity.
        fx.plotArea = new Rectangle2D.Float(60, 40, 400, 300);
        fx.zoom[0] = 2.5;
        fx.zoom[1] = 1.5;
        fx.dataPan[0] = 0.3f;
        fx.dataPan[1] = -2f;

        // Starting one pixel inside the edge and stepping by 37 and 29 gives 11 columns (61 to
        // 431) and 11 rows (41 to 331), all inside the plot area.
        for (int px = 61; px < 460; px += 37) {
            for (int py = 41; py < 340; py += 29) {
                Point2D.Float data = fx.panelToData(px, py);
                Point2D.Float panel = fx.dataToPanel(data.x, data.y);
                assertNotNull(panel);
                assertEquals(px, panel.x, 0.05);
                assertEquals(py, panel.y, 0.05);
            }
        }
        Point2D.Float panel = fx.dataToPanel(20, 1);
        // Rounding to whole pixels here costs up to half a pixel, which is why the check on data x
        // is looser.
        Point2D.Float data = fx.panelToData(Math.round(panel.x), Math.round(panel.y));
        assertEquals(20, data.x, 0.5);
        assertEquals(1, data.y, 0.05);
        // outside the plot area there is no data point, and data out of view has no panel point
        assertNull(fx.panelToData(30, 200));
        assertNull(fx.panelToData(200, 345));
        assertNull(fx.dataToPanel(100000, 1));
    }

    /** a table built as EMLProc builds it (header in row 0, then headerize) reads back whole */
    @Test
    public void headerizedTableReadsBackWithItsHeaderAndAllRows() throws Exception {
        DataTable table = new DataTable(3, 2);
        table.setValue(0, 0, "name");
        table.setValue(0, 1, "value");
        table.setValue(1, 0, "a");
        table.setValue(1, 1, 1);
        table.setValue(2, 0, "b");
        table.setValue(2, 1, 2);
        // headerize takes row 0 as the column names, which leaves two data rows.
        table.headerize();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        table.writeSequential(new DataOutputStream(bytes));

        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        assertEquals(GraphWindow.DATATABLE, in.readInt());
        DataTable back = new DataTable("");
        assertNull(back.read(in));
        assertEquals(0, in.available());
        assertArrayEquals(new Object[] { "name", "value" }, back.columnNames);
        assertEquals(2, back.tableData.length);
        assertEquals("b", back.tableData[1][0]);
        // The int 2 set above comes back as the string "2".
        assertEquals("2", back.tableData[1][1]);
    }

    /** Legend and axis numbers keep their size: whole digits, exponents and the digits of small values. */
    @Test
    public void labelNumbersKeepTheirMagnitude() {
        assertEquals("100", NumberString.fix("100"));
        assertEquals("1.0E10", NumberString.fixDecimal("1.0E10"));
        // The seven decimals are cut to three by truncation, since rounding would give 1.235.
        assertEquals("1.234E-5", NumberString.fixDecimal("1.2345678E-5"));
        SciNot s = new SciNot(0.00312, 2);
        assertEquals(-3, s.exponent);
        // 0.00312 is 3.12 times ten to the -3.
        assertEquals(3.12f, s.mantissa, 1e-5f);
    }
}
