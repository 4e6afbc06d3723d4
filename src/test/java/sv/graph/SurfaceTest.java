package sv.graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.BeforeClass;
import org.junit.Test;

/** A Surface made from an Fxi, drawn through Point4, Projector, Matrix and View. */
public class SurfaceTest {

    /** the program makes its GraphEditor first; a Surface shows its clip box in it */
    @BeforeClass
    public static void editor() {
        if (GraphEditor.xAxisMin == null)
            new GraphEditor();
    }

    /** the panel's graph drawn on an image of the panel's size */
    static BufferedImage render(GraphPanel gp) {
        BufferedImage im = new BufferedImage(gp.getWidth(), gp.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = im.createGraphics();
        gp.printComponent(g);
        g.dispose();
        return im;
    }

    /** the number of pixels that differ from the top left one (the background) */
    static int drawnPixels(BufferedImage im) {
        int bg = im.getRGB(0, 0), n = 0;
        for (int y = 0; y < im.getHeight(); y++)
            for (int x = 0; x < im.getWidth(); x++)
                if (im.getRGB(x, y) != bg)
                    n++;
        return n;
    }

    /** five steps of a bump */
    static Fxi bump() {
        Fxi fxi = new Fxi("bump");
        float[] x = { 0, 1, 2, 3, 4, 5 };
        for (int i = 0; i < 5; i++) {
            float[] fx = new float[x.length];
            for (int k = 0; k < x.length; k++)
                fx[k] = (float) Math.exp(-((k - 2.5) * (k - 2.5) + (i - 2) * (i - 2)) / 4.0);
            fxi.addDataset(new Data1DIndex("p", x.length, x, fx, 10 * i));
        }
        return fxi;
    }

    @Test
    public void rendersAndANewProjectorAngleMovesItsPoints() {
        Surface s = new Surface("bump", bump());
        GraphPanel gp = new GraphPanel(400, 300);
        gp.setGraph(s);
        assertTrue(drawnPixels(render(gp)) > 5000);

        double[] corner = s.transformedPoints[0][0].clone();
        double[] middle = s.transformedPoints[2][2].clone();
        s.viewChange(new Projector(30f, 40f));
        assertTrue(Math.abs(corner[0] - s.transformedPoints[0][0][0]) + Math.abs(corner[1] - s.transformedPoints[0][0][1]) > 5);
        assertTrue(Math.abs(middle[0] - s.transformedPoints[2][2][0]) + Math.abs(middle[1] - s.transformedPoints[2][2][1]) > 5);
        // the projected points stay on the panel
        for (double[][] line : s.transformedPoints)
            for (double[] p : line)
                assertTrue(p[0] >= 0 && p[0] <= 400 && p[1] >= 0 && p[1] <= 300);
    }

    /** a clip box that keeps one point of each step: every step is stretched from that point */
    @Test(timeout = 20000)
    public void aClipKeepingOnePointPerStepDrawsInsteadOfHanging() {
        Fxi fxi = bump();
        fxi.setXMaxClip(0.5);
        Surface s = new Surface("bump", fxi);
        GraphPanel gp = new GraphPanel(400, 300);
        gp.setGraph(s);
        render(gp);
        assertTrue(s.createdGraphics);
        assertEquals(5, s.transformedPoints.length);
    }

    /** A mesh sent as parameter values alone, with no triangles, draws and takes new values. */
    @Test
    public void aMeshOfParameterValuesAloneDrawsAndTakesNewValues() {
        TriMesh mesh = new TriMesh("mesh", null, null, "T", new float[] {1, 2, 3});
        mesh.setParameter("T", new float[] {2, 3, 4});
        GraphPanel gp = new GraphPanel(300, 200);
        gp.setGraph(mesh);
        render(gp);
    }
}
