/*
 * Checks how Fx2D and Fx3D wrap indexed and three-dimensional data and change what a GraphPanel
 * holds. The tests switch the presentation with a code given to setGraphType, or with to() for
 * Fx3D, and check four things: the wrapped data comes back unchanged, ranging and autoscale cover
 * the data, the presentation survives the binary GraphWindow record, the XML template and an EML
 * save, and the wrapper raises one event per switch. SurfaceTest.editor runs once before the
 * tests, and the data come from SurfaceTest.bump and ContourTest.ramp.
 */
package sv.graph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.BeforeClass;
import org.junit.Test;

import sv.graph.event.FxEvent;
import sv.graph.event.GraphFxEvent;

/** Presentations of indexed data: Fx2D and Fx3D. */
public class Fx2DTest {

    @BeforeClass
    public static void editor() {
        SurfaceTest.editor();
    }

    @Test
    public void switchedToSurfaceAndBackKeepsItsData() {
        Fxi fxi = SurfaceTest.bump();
        // Value at point 3 of step 2, kept to compare after the whole round of presentation
        // switches.
        float third = fxi.stepV.get(2).firstElement().fx[3];
        Fx2D fx2d = new Fx2D(fxi);
        GraphPanel gp = new GraphPanel(400, 300);
        gp.setGraph(fx2d);
        List<FxEvent.Type> events = new ArrayList<>();
        // Records the type of each GraphFxEvent. The four switches to 4, 12, 1 and 2 give four
        // events, the first a PRESENTATION_CHANGE, and the later call with -1 is not counted.
        gp.addGraphEventListener(e -> events.add(((GraphFxEvent) e).getEvent().getType()));
        // The panel reports code 2 for the wrapper yet holds the wrapped Fxi itself.
        assertEquals(2, gp.getGraphType());
        assertSame(fxi, gp.getGraph());

        fx2d.setGraphType(4);
        assertEquals(4, gp.getGraphType());
        assertTrue(gp.getGraph() instanceof Surface);
        // More than 5000 drawn pixels in the 400 by 300 panel is taken as proof that the surface
        // was drawn.
        assertTrue(SurfaceTest.drawnPixels(SurfaceTest.render(gp)) > 5000);
        fx2d.setGraphType(12);
        assertTrue(gp.getGraph() instanceof ColorMap);
        fx2d.setGraphType(1);
        // Code 1 gives a graph with five data sets, the same count as the steps of the Fxi checked
        // below.
        assertEquals(5, gp.getGraph().dataset.size());
        fx2d.setGraphType(2);
        assertSame(fxi, gp.getGraph());
        assertSame(gp.graphIndexed, fxi);
        assertEquals(5, fxi.stepV.size());
        assertEquals(third, fxi.stepV.get(2).firstElement().fx[3], 0f);
        assertEquals(4, events.size());
        assertEquals(FxEvent.Type.PRESENTATION_CHANGE, events.get(0));
        // unknown codes change nothing
        fx2d.setGraphType(-1);
        assertSame(fxi, gp.getGraph());
    }

    @Test
    public void rangingTheWrapperRangesTheDataDrawn() {
        // as NetCDFPanel plots a 2-D variable: the Fxi is wrapped, ranged, then shown
        Fx2D fx2d = new Fx2D(SurfaceTest.bump());
        // The ranges are set on the wrapper before it is shown. Pass 0 checks them as handed to
        // the panel and pass 1 checks them after autoscale; both must cover the same data.
        fx2d.globalMinMax();
        GraphPanel gp = new GraphPanel(400, 300);
        gp.setGraph(fx2d);
        for (int pass = 0; pass < 2; pass++) {
            if (pass == 1)
                gp.autoscale(true, true);
            Fx shown = gp.getGraph();
            // x runs over 0..5, f(x) over 0.077..0.939
            assertTrue(shown.zoomXMin <= 0f && shown.zoomXMax >= 5f && shown.zoomXMax < 10f);
            assertTrue(shown.zoomFXMin <= 0.077f && shown.zoomFXMax >= 0.939f && shown.zoomFXMax < 2f);
        }
    }

    @Test
    public void binaryRecordAndTemplateKeepThePresentation() throws Exception {
        // a contour wrapped from EML keeps its levels through the record of type 6
        Contour c = ContourTest.ramp();
        Fx2D fx2d = new Fx2D(c);
        // Wrapping a Contour gives code 5 at once, and setting 5 again keeps the same Contour
        // object.
        assertEquals(5, fx2d.getGraphType());
        fx2d.setGraphType(5);
        assertSame(c, fx2d.graph);
        GraphWindow gw = new GraphWindow("w");
        gw.addGraph(fx2d, 0, 0);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        gw.writeSequential(new DataOutputStream(bytes));
        GraphWindow back = new GraphWindow("");
        // read returns the number of bytes it used, which must equal everything writeSequential
        // wrote.
        assertEquals(bytes.size(), back.read(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()))));
        Contour cBack = (Contour) ((Fx2D) back.graphV.get(0)).graph;
        // Values of ContourTest.ramp expected back after the read: level 1 is 2.5, post[3][2] is 3
        // and y[3] is 30.
        assertEquals(2.5, cBack.contourValue[1], 0);
        assertEquals(3.0, cBack.post[3][2], 0);
        assertEquals(30.0, cBack.y[3], 0);

        // a surface view in a netCDF template
        Fx2D shown = new Fx2D(SurfaceTest.bump());
        shown.setGraphType(4);
        ((Surface) shown.graph).projector = new Projector(100f, 20f);
        String xml = shown.toXML();
        org.w3c.dom.Element e = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new java.io.ByteArrayInputStream(xml.getBytes("UTF-8"))).getDocumentElement();
        Fx2D other = new Fx2D(SurfaceTest.bump());
        // Reading the template into a fresh wrapper of the same data must restore code 4 and the
        // angle.
        other.readXML(e);
        assertEquals(4, other.getGraphType());
        assertEquals(100f, ((Surface) other.graph).projector.getRotationAngle(), 0f);
    }

    @Test
    public void fx3DSwitchesBetweenColorMapAndContour() {
        float[] x = { 0, 1, 2 }, y = { 0, 1 }, index = { 5, 6 };
        float[][][] data = new float[2][2][3];
        for (int i = 0; i < 2; i++)
            for (int j = 0; j < 2; j++)
                for (int k = 0; k < 3; k++)
                    data[i][j][k] = 100 * i + 10 * j + k;
        ColorMap cm = new ColorMap("cube", data, x, y, index, null, null);
        // Index 1 picks slice i = 1. The Contour made from it has post[2][1] equal to 112, which
        // is data[1][1][2], so post is read as [x][y] of that slice.
        cm.setIndex(1);
        Fx3D fx3d = new Fx3D(cm);
        GraphPanel gp = new GraphPanel(400, 300);
        gp.setGraph(fx3d);
        assertEquals(12, gp.getGraphType());
        fx3d.to(Contour.class);
        assertEquals(5, gp.getGraphType());
        Contour c = (Contour) gp.getGraph();
        assertEquals(112.0, c.post[2][1], 0);
        fx3d.to(ColorMap.class);
        assertEquals(12, gp.getGraphType());
        // Going back to ColorMap keeps index 1.
        assertEquals(1, ((ColorMap) gp.getGraph()).indexElement);
        assertTrue(fx3d.toXML().contains("graphType=\"12\""));
    }

    /** a saved EML file parses back when the index label holds <, & or a quote */
    @Test
    public void indexTextWithMarkupCharactersSurvivesAnEmlSave() throws Exception {
        Fxi fxi = new Fxi("indexed");
        fxi.addDataset(new Data1DIndex("a", 2, new float[] { 0, 1 }, new float[] { 1, 2 }, 0.5f));
        // The label holds <, & and a double quote, each of which needs escaping in XML.
        fxi.setIndexLabel("t < 1 & \"fast\"");
        GraphWindow gw = new GraphWindow("w");
        gw.addGraph(fxi, 0, 0);
        java.io.File f = java.io.File.createTempFile("index", ".eml");
        // createTempFile only reserves a unique name; the file is deleted so that writeEML creates
        // it, and it is deleted again once parsed.
        f.delete();
        assertTrue(gw.writeEML(f.getPath(), null));
        EMLProc proc = new EMLProc(f.getPath());
        f.delete();
        assertEquals(1, proc.getGraphWindowVector().size());
        Fx2D back = (Fx2D) proc.getGraphWindowVector().get(0).graphV.get(0);
        assertEquals("t < 1 & \"fast\"", back.indexLabel.text);
    }
}
