package caldatix;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Arrays;
import java.util.StringTokenizer;
import java.util.Vector;

import sv.graph.Data1D;
import sv.graph.Fx;
import sv.graph.GraphWindow;
import sv.graph.VisualState;

/**
 * Graphs all frequencies of a particular antenna in one graph. 
 */
public class AntennaGraph {

    private String dir;

    //----------------------------------------------------------
    public AntennaGraph(String _dir) {
        dir = _dir;
    }

    //----------------------------------------------------------
    /**
     * Creates Fx for all plot files and scattering/coherence
     * It is assumed that every set has the same number of antennae
     * (Each set is separated from the beginning of the next set 
     *  by the amount of antennae)
     * The last row holds the coherent scattering graph (first column)
     * and the coherence graph (second column).
     *
     * <p>
     * e.g. for a 4 frequency, 3 antennae per set
     *    A1 is antennae 1 for all frequencies
     *    S is coherent scattering
     *    C is coherence
     * 
     *    A1 A2 A3
     *    A1 A2 A3
     *    A1 A2 A3
     *    A1 A2 A3
     *    S  C
     *</p>
     */
    public VisualState createGraph() {
        VisualState gw = new VisualState();
        System.out.println("createGraph:: "+dir);

        //Get the number of antennae in the first set 
        //so we know how many columns in the graph
        String [] files = (new File(dir)).list();
        Vector ants = new Vector();
        for(int i = 0; i < files.length; i++ )
            if(files[i].startsWith("ant_") && files[i].endsWith(".sig"))
                ants.add(files[i]);
	Object [] a_list = ants.toArray();
	Arrays.sort(a_list);
	int col_count = 1;
	int row_count = 1;
	// The prefix length of 7 marks one set: every file sharing the first 7 characters of the
	// lowest sorted name counts as one column. An empty directory listing makes a_list[0] throw
	// here.
	String small_name = ((String)a_list[0]).substring(0,7);
	
	for(int i = 1; i < a_list.length; i++) {
	    if(!((String)a_list[i]).startsWith(small_name))
		break;
	    col_count++;
	}
	// Integer division drops a trailing partial set, e.g. 13 files with 3 per set give 4 rows of
	// files plus 1 row for the scattering and coherence graphs.
	row_count = a_list.length/col_count;
	row_count++; //add another row for the coherent scattering graph

	//Create a graph window with the right size
	GraphWindow gw_antennaGraph = 
		new GraphWindow("Receivers - Electrical Field");
	gw_antennaGraph.setLayout(row_count, col_count);

	//Go through all files and read them into the GraphWindow
	int index =0;
	// Files fill the grid row by row in sorted order, so the sort decides which antenna lands in
	// which column.
	for(int i = 0; i < (row_count-1); i++) 
	    for(int j = 0; j < col_count; j ++) {
		String file_name = (String)a_list[index];
		gw_antennaGraph.addGraph(readFile(dir+"/"+file_name), i,j);
                index++;
	    }
	
	//add coherent scattering and coherence
	if(col_count >= 1)
	    scatteringGraph(gw_antennaGraph);
        
	// Coherence needs at least two frequency rows to compare, so with only one set of files the
	// second cell of the last row stays empty.
	if(row_count > 2)
	    coherenceGraph(gw_antennaGraph);
	
	gw.addGraphWindow(gw_antennaGraph);
        return gw;
    }

    //----------------------------------------------------------
    /**
     * for scattering, every column corresponds to one antenna with
     * x values = frequency, y values=coherent scattering 
     * and name as the antenna name
     */
    private void scatteringGraph(GraphWindow gw) {
	Fx fx = new Fx("");
	fx.showLegend(true);
	fx.setPlotSize((float)0.66,(float)0.78);
	fx.setTitleLabel("Coherent Scattering");
	fx.setXLabel("R");
	fx.setYLabel("G");

	// One point per frequency row; the last row is excluded because it holds the scattering and
	// coherence graphs themselves.
	int size = gw.getRows()-1;
	float[] xx = new float[size]; 
	float[] yy = new float[size];
	for(int c = 0; c < gw.getColumns(); c++) {
	    //go through rows
	    for(int r = 0; r < gw.getRows()-1; r ++) {
		Fx graph = gw.getGraph(r,c);
		
		//x is frequency, which is in the name of the graph
		xx[r] = getX(gw, r, c); 
		yy[r] = (float)calculateScatter(graph); 
		System.out.println("     x, y = "+xx[r]+" "+yy[r]);
	    }
	
	    //the antenna name is taken from row 0
	    String aName = getAntennaName(gw,0,c);
	    Data1D yset = new Data1D(aName, size, xx,yy);
	    fx.addDataset(yset);
	}
	fx.showLines(true);
	fx.showMarkers(true);
	fx.setYRange((float)0.0,(float)1.05);
	gw.addGraph(fx, gw.getRows()-1,0);
    }

    //--------------------------------------------------------------
    /**
     * coherent scattering of the two field components of one graph
     */
    private double calculateScatter(Fx gr) {	
	Data1D ds1 = gr.dataset.elementAt(0);
	Data1D ds2 = gr.dataset.elementAt(1);
	
	double a=0,b=0,cSum=0;
	for(int i = 0; i < ds1.nPoints; i++) {
	    a += ds1.fx[i];
	    b += ds2.fx[i];
	    cSum += ds1.fx[i] * ds1.fx[i] + ds2.fx[i] * ds2.fx[i];
	}
	System.out.println("   a, b, cSum, nPoints  "+a+" "+b+" "+cSum+" "+ds1.nPoints);
	// Equals 1 when both components hold constant values and drops toward 0 as they vary, e.g. y1
	// = {1,1}, y2 = {0,0} gives a=2, cSum=2, sqrt(4/(2*2)) = 1. A graph with all-zero data divides
	// by zero and yields NaN.
	return Math.sqrt((a*a + b*b)/(ds1.nPoints*cSum));
    }


    //----------------------------------------------------------
    private void coherenceGraph(GraphWindow gw) {
        Fx fx = new Fx("");
        fx.showLegend(true);
        fx.setPlotSize((float)0.66,(float)0.78);
        fx.setTitleLabel("Coherence");
        fx.setXLabel("R");
        fx.setYLabel("Gamma");

	int size = gw.getRows()-1;
	float[] xx = new float[size]; 
	float[] yy = new float[size];
	for(int c = 0; c < gw.getColumns(); c++) {
	    //go through rows
	    for(int r = 0; r < gw.getRows()-1; r ++) {
		int k = 0;
		Fx graph1 = gw.getGraph(r,c);
		// Each row's graph is compared with every row of the same column, so a column of n
		// frequencies adds n datasets of n points each; the entry against itself is 1.
		for(int i = 0; i < size; i ++) {
		    float x = getX(gw, k, c); 
		    Fx graph2 = gw.getGraph(k,c);
		    xx[i] = x;
		    yy[i] = (float)calculate(graph1, graph2);
		    k++;
		}
		String aName = getAntennaName(gw,r,c);
		Data1D yset = new Data1D(aName, size, xx,yy);
		fx.addDataset(yset);
	    }	    
	}

        fx.setYRange((float)0.0,(float)1.05);
        fx.showLines(true);
        fx.showMarkers(true);
        gw.addGraph(fx, gw.getRows()-1,1);
    }

    //--------------------------------------------------------------
    /**
     * coherence between the signals of two graphs
     */
    private double calculate(Fx gr1, Fx gr2) {
    	Data1D r1x = gr1.dataset.elementAt(0);
     	Data1D r2x = gr2.dataset.elementAt(0);
     	Data1D r1y = gr1.dataset.elementAt(1);
     	Data1D r2y = gr2.dataset.elementAt(1);
    	double c1sq = 0;
     	double c2sq = 0;
	double dSq = 0;
	double cSq =0;  

     	for(int i = 0; i < r1x.nPoints; i++)
     	    dSq += r1x.fx[i]*r2x.fx[i] + r1y.fx[i]*r2y.fx[i];
     	dSq = dSq * dSq;
	
	// Relies on both graphs having the same number of points; otherwise indexing past the shorter
	// dataset throws.
	for(int i = 0; i < r1y.nPoints; i++)
	    cSq += r1y.fx[i]*r2x.fx[i] - r1x.fx[i]*r2y.fx[i];
	cSq = cSq * cSq;
	
     	for(int i = 0; i < r1x.nPoints; i++)
     	    c1sq += r1x.fx[i]*r1x.fx[i] + r1y.fx[i]*r1y.fx[i];
	
     	for(int i = 0; i < r2x.nPoints; i++)
     	    c2sq += r2x.fx[i]*r2x.fx[i] + r2y.fx[i]*r2y.fx[i];
	
	
     	return Math.sqrt((dSq + cSq)/(c1sq*c2sq));
    }


    //--------------------------------------------------------------
    /**
     * returns x value from the graph title
     */
    private float getX(GraphWindow gw, int r, int c) {
	String title = gw.getGraph(r,c).getTitle();
	// The title must start with the frequency followed by one character before "GHz", e.g. "2.5
	// GHz antenna: ..." gives 2.5; a title without "G" throws.
	String value = title.substring(0,title.indexOf("G")-1);
	Double d = new Double(value);
	return d.floatValue();
    }

    //--------------------------------------------------------------
    /**
     * returns the antenna name from the graph title, without the
     * frequency prefix and the last three words
     */
    private String getAntennaName(GraphWindow gw, int r, int c) {
	String title = gw.getGraph(r,c).getTitle().trim();
	title = title.replaceFirst("GHz antenna: ","");
	// Each step drops the last space-separated word, so a title needs at least four words after
	// the prefix or lastIndexOf returns -1 and substring throws.
	title = title.substring(0,title.lastIndexOf(" "));
	title = title.trim();
	title = title.substring(0,title.lastIndexOf(" "));
	title = title.trim();
	return title.substring(0,title.lastIndexOf(" ")).trim();
    }


    //------------------------------------------------------------------
    /** 
     * create a graph with two datasets, title and axis labels filled in;
     * returns null if the file cannot be opened
     */
    private Fx readFile(String file) {
	Fx fx = new Fx(file);
	fx.showLegend(true);
	fx.setPlotSize((float)0.84, (float)0.78);

	float[] fdummy = null;

	BufferedReader br;

        try {
            br = new BufferedReader(new FileReader(file));
	} catch (Exception e ) {
            System.err.println("Could not open file: "+file);
            return null;
        }
        
	Vector xx = new Vector();
	Vector y1 = new Vector();
	Vector y2 = new Vector();
	
	String str = new String();
        String key = new String("");

	try {
	    //get title
	    fx.setTitleLabel(br.readLine().replaceFirst("FWR2D:","").replaceFirst("ant","antenna").trim());
	    
	    //skip axis labels
	    str = br.readLine(); 

	    //skip first line
	    str = br.readLine(); 
	}
	catch(Exception e ) { System.err.println("exception "+e); }

	//read x, y1, y2 triples (floats)
        int nPoints = 0;

	while(str != null)
	    try {
                // A malformed line is logged and skipped, but the values already added for it
                // stay, so xx, y1 and y2 can end up with different lengths.
                str = br.readLine();
		if(str != null) {
		    StringTokenizer tk = new StringTokenizer(str);
		    while(tk.hasMoreTokens()) {
			String token = tk.nextToken();
			
			// Tokens are consumed in threes, so a line whose token count is not a multiple of
			// three throws inside this loop.
			xx.addElement(new Float(token));
			//advance to the electrical field value
			token = tk.nextToken();
			y1.addElement(new Float(token));

			token = tk.nextToken();
			y2.addElement(new Float(token));
		    }
		}
	    } catch(Exception e ) {
		System.err.println("exception while reading:  "+str+" "+e);
	    }

	// The max keeps the array size at zero instead of -1 when no line was read.
	int size = Math.max(xx.size()-1, 0);//the last sample is dropped
	float[] x = new float[size];
	float[] yy1 = new float[size];
	float[] yy2 = new float[size];
 	float s1 = 0;
 	float s2 = 0;

	for(int i = 0; i < size; i++) {
	    // Scales x by one million for display.
	    x[i] = ((Float)xx.elementAt(i)).floatValue()*1.e6f;
	    yy1[i] = ((Float)y1.elementAt(i)).floatValue();
	    s1 = s1 + yy1[i];
	    yy2[i] = ((Float)y2.elementAt(i)).floatValue();
	    s2 = s2 + yy2[i];
	}
	nPoints = x.length;

	// With no data the graph has no datasets, and calculateScatter and calculate throw on
	// elementAt for it.
	if (nPoints > 0) {
	    Data1D ds1 = new Data1D("y1", nPoints, x, yy1);
	    Data1D ds2 = new Data1D("y2", nPoints, x, yy2);
	    fx.addDataset(ds1);
	    fx.addDataset(ds2);
	}

	fx.setXLabel("Sample");
	fx.setYLabel("Electrical Field");
        return fx;
    }
}
