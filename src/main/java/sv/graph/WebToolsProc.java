/*
 * Reads whitespace-separated number pairs from a local file or a URL and adds them as one Data1D
 * to a new Fx object. That object is placed in a new GraphWindow, which is handed to a DataSource.
 * Both constructors only choose the input and then run init in fixed order: parse needs the Fx
 * object to set labels, and buildDataset reads the vectors parse filled.
 */
package sv.graph;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Scanner;
import java.util.Vector;

public class WebToolsProc {
    private File inputFile = null;
    private URL url = null;
    private Fx graph;
    Vector<GraphWindow> gwV = new Vector<GraphWindow>();
    private Vector<Float> xV = new Vector<Float>();
    private Vector<Float> yV = new Vector<Float>();
    private float[] x;
    private float[] y;
    private int nPoints = 0;


    protected void init() {
        graph = new Fx("");
        GraphWindow gw = new GraphWindow("");
        gwV.add(gw);
        gw.addGraph(graph);

        parse();
        buildDataset();
        write(gw);
    }


    protected InputStream getInputStream() {
        try{
            // A local file takes precedence over the URL; open failures are printed and rethrown
            // unchecked, so construction fails.
            return (inputFile != null) ? new FileInputStream(inputFile) : url.openStream();
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }


    public WebToolsProc(String fileName) {
        inputFile = new File(fileName);
        init();
    }


    public WebToolsProc(URL url) {
        try {
            // file: URLs become a File, so they are read through FileInputStream rather than
            // openStream.
            if(url.getProtocol().equals("file"))
                inputFile = new File(url.toURI());
            else
                this.url = url;
        } catch (URISyntaxException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        init();
    }


    private void parse() {
        String line;

        try {
            Scanner s = new Scanner(getInputStream());
            while (s.hasNextLine()) {
                line = getNextLine(s);
                // After a header line with this prefix, two non-blank lines are skipped and the
                // next two tokens become the X and Y axis labels.
                if (line.startsWith(" from the Linux Cluster")) {
                    line = getNextLine(s);
                    line = getNextLine(s);
                    graph.setTitleLabel("Plasma Current");
                    graph.setXLabel(s.next());
                    graph.setYLabel(s.next());
                }
                else {
                    parseLine(new Scanner(line));
                }
            }
        }
        catch (Exception ex)
        {
            System.out.println(ex.getMessage());
        }
    }


    private String getNextLine(Scanner s) {
        String line = "";

        // Blank lines are skipped, so trailing blank lines make nextLine throw at end of input and
        // end parsing through parse's catch.
        while (line.length() == 0) {
            line = s.nextLine();
        }
        return line;
    }


    private void parseLine(Scanner s) {
        // x is parsed first but stored last, so a bad or missing y throws before either vector
        // grows; xV, yV and nPoints stay equal.
        Float xf = Float.valueOf(s.next());
        yV.add(Float.valueOf(s.next()));
        xV.add(xf);
        ++nPoints;
    }


    private void buildDataset() {
        x = new float[xV.size()];
        y = new float[yV.size()];

        for (int i = 0; i < x.length; ++i)
        {
            x[i] = xV.get(i).floatValue();
            y[i] = yV.get(i).floatValue();
        }

        graph.addDataset(new Data1D("Shot 120200", nPoints, x, y));
    }


    private void write(GraphWindow gw)
    {
        DataSource ds = new DataSource();
        ds.register();
        ds.write(gw);
    }


    public Vector<GraphWindow> getGWVector() {return gwV;}
}
