/*
 * Checks contour extraction on a grid where the field equals its x coordinate, so each level's
 * line is the vertical x = level. It then draws the contour and reads pixels back to find those
 * lines, and finally writes a window holding the contour to its binary record and reads it back.
 */
package sv.graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import org.junit.Test;

/** Contour lines of a field, at its levels. */
public class ContourTest {

    /** post[i][j] = x[i] on a 5 by 4 grid: the line of level v is x = v */
    static Contour ramp() {
        Contour c = new Contour("ramp");
        c.setXPoints(new double[] { 0, 1, 2, 3, 4 });
        c.setIndexPoints(new double[] { 0, 10, 20, 30 });
        double[] p = new double[20];
        // n / 4 is integer division, so the 20 posts run in groups of four, one group per x point
        // across the four index points; for example, n = 6 gives 1, the value of x[1].
        for (int n = 0; n < 20; n++)
            p[n] = n / 4;
        c.setPostPoints(p);
        c.setContourValues(new double[] { 1.5, 2.5 });
        return c;
    }

    @Test
    public void drawsLinesAtItsLevels() {
        Contour c = ramp();
        Vector<double[]> s = c.segments(1.5);
        // Level 1.5 lies between x = 1 and x = 2 in each of the three cell rows that the four
        // index points form, which gives three segments whose first and third entries both hold
        // 1.5.
        assertEquals(3, s.size());
        for (double[] seg : s) {
            assertEquals(1.5, seg[0], 1e-9);
            assertEquals(1.5, seg[2], 1e-9);
        }
        // a saddle cell gives two segments
        Contour saddle = new Contour("saddle");
        saddle.setXPoints(new double[] { 0, 1 });
        saddle.setIndexPoints(new double[] { 0, 1 });
        // Only the two diagonal corners are high, so level 0.5 crosses all four cell edges and the
        // single cell yields two segments.
        saddle.setPostPoints(new double[] { 1, 0, 0, 1 });
        assertEquals(2, saddle.segments(0.5).size());

        c.showLegend(false);
        c.setPlotSize(0.84f, 0.78f);
        GraphPanel gp = new GraphPanel(500, 400);
        gp.setGraph(c);
        BufferedImage im = SurfaceTest.render(gp);
        for (int k = 0; k < 2; k++) {
            // The pixel column of level 1.5 + k is found by mapping data x through the zoom range
            // onto the plot width.
            int column = (int) Math.round(c.plotArea.getX()
                    + (1.5 + k - c.zoomXMin) / (c.zoomXMax - c.zoomXMin) * c.plotArea.getWidth());
            int rgb = c.levelColor(k).getRGB(), hits = 0;
            // A three-pixel band around that column absorbs rounding, and matches over more than
            // half the plot height mean a full vertical line in that level's color was drawn.
            for (int y = (int) c.plotArea.getY(); y < c.plotArea.getMaxY(); y++)
                for (int x = column - 1; x <= column + 1; x++)
                    if (im.getRGB(x, y) == rgb)
                        hits++;
            assertTrue("level " + k, hits > c.plotArea.getHeight() / 2);
        }
    }

    /** A window holding a contour is saved as the record its reader takes back. */
    @Test
    public void aContourWindowReadsBackFromItsRecord() throws Exception {
        GraphWindow gw = new GraphWindow("w");
        gw.addGraph(ramp(), 0, 0);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        gw.writeSequential(new DataOutputStream(bytes));
        GraphWindow back = new GraphWindow("");
        // read returns the number of bytes it consumed, which must equal the whole record.
        assertEquals(bytes.size(), back.read(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()))));
        assertEquals(2.5, ((Contour) back.graphV.get(0)).contourValue[1], 0);
    }
}
