/*
 * Builds a grid of scope graphs from data fetched over HTTP, or records the parameters of such a
 * request parsed from a query string. The ScopeFile constructor sets the grid size, builds a GET
 * URL with createGetMethod, reads a serialized GraphWindow back through getMdsData, and places its
 * graphs cell by cell with labels and plot geometry. The query constructor does the reverse: it
 * splits a query of the same form into server, port, tree, shot, grid size and a signal array,
 * which the getters expose.
 */
package sv.graph;

import java.awt.Color;
import java.io.DataInputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** <p>window specifically to hold data from a server
 */
public class ScopeWindow extends GraphWindow{
private static final long serialVersionUID = 5143191892694181616L;
	private ScopeFile scopeFile;
	private int nRows;
	private int nColumns;
	public int nSignals = 0;
	public String []signal = new String [2];
	private String mdsServer;
	private String mdsServerPort;
	private String tree;
	private String mdsServlet;
	private int port;
	
	/** Constructs a GraphWindow from information in a ScopeFile
	 *  Different types of scopes can be easily set since they all have
	 *  ScopeFile as super class
	 *  
	 * @param scopeFile
	 * @param mdsServerAddressPort
	 * @param mdsServletAddress
	 */
		
	public ScopeWindow(ScopeFile scopeFile, String mdsServerAddressPort, 
			String mdsServletAddress){

		super(scopeFile.title);
		this.scopeFile = scopeFile;
		this.mdsServerPort = mdsServerAddressPort;
		this.mdsServlet = mdsServletAddress;
		 
		// The layout must be set before getMdsData, because createGetMethod reads getRows and
		// getColumns to list one signal per cell.
		setLayout(scopeFile.nRows, scopeFile.nColumns);

		GraphWindow mdsData = getMdsData();
		// Name and shot come from the server's reply, not from the scope file.
		this.name = mdsData.name;
		this.shot = mdsData.shot;
		
		Fx fx;
		int index = 0;

		
		// Cells are visited row by row, the same order in which createGetMethod writes Signal
		// parameters, so index k pairs with the k-th requested signal; in a 2 by 3 grid, cell
		// (1,0) takes element 3.
		for(int row = 0; row < getRows(); row++){
			for(int column = 0; column < getColumns(); column++){

				fx = mdsData.graphV.elementAt(index);
				fx.setXLabel("");
				fx.setTitleLabel("");
				// The y label is the cell title followed by the units in parentheses, placed by
				// fractional coordinates near the top left.
				fx.setYLabel(scopeFile.scopeGraph[row][column].title 
						+ "  ("+fx.units+")", 0,0.15f,0.96f);
				// When the cell asks for it, the shot number is added in blue at the upper right.
				if(scopeFile.scopeGraph[row][column].titleShot){
					Color shotColor  = new Color(0f,0f,1f);
					fx.addLabel((new Integer(fx.shot)).toString(),0.85f,0.96f,
							"Serif", "Plain", .03f, shotColor, 0);
				}
				fx.showLegend( false );
				fx.showGridlines( true, true );
				fx.setPlotOrigin(0.06f,0.05f);
				fx.setPlotSize(0.90f,0.89f);
				addGraph(fx,row,column);
				index++;
			}
		}
	}
	
	
	
	/** Constructs a ScopeWindow from a query string,
	 *  Different types of scopes can be easily set since they all have
	 *  ScopeFile as super class
	 *  
	 * @param query
	 */
	public ScopeWindow(String query){

		super("");
		String []tokens;
		String []token;
		String []mdsServerPort;

		
		// The query is expected as Key=value pairs joined by '&', with keys matching those
		// createGetMethod writes.
		tokens = query.split("&");
		
		for(int i=0 ; i < tokens.length; i++){
			
			// extract token-value pairs
						
			token = tokens[i].split("=");
			if(token[0].equals("MdsServerPort")){
				// The value has the form host:port and is split at the colon.
				mdsServerPort = token[1].split(":");
				mdsServer = mdsServerPort[0];
				port = (new Integer(mdsServerPort[1])).intValue();
			}
			else if(token[0].equals("Tree"))
				tree  = token[1];
			else if(token[0].equals("Shot"))
				shot = new Integer(token[1]).intValue();
			else if(token[0].equals("Rows"))
				nRows =  (new Integer(token[1])).intValue();
			else if(token[0].equals("Columns")){
				nColumns = (new Integer(token[1])).intValue();
				// The array is sized from the nRows value already parsed, so Rows must come before
				// Columns, as createGetMethod writes them; until Columns is seen the array holds
				// two entries.
				signal = new String [nRows*nColumns];
				setLayout(nRows, nColumns);
			}
			else if(token[0].equals("Signal")){
				// The signal is URL-decoded, its first backslash is removed and its first '.'
				// becomes ':', so "tree.node" is stored as "tree:node".
				StringBuffer work = new StringBuffer(URLDecoder.decode(token[1], StandardCharsets.UTF_8));
				int needle = work.indexOf("\\");
				if(needle > -1)
					work = work.deleteCharAt(needle);	
				needle = work.indexOf(".");
				work.replace(needle,needle+1, ":");
				signal[nSignals] = work.toString();
				nSignals++;
			}
			
		}
		
	}
	
	public String getMdsServer(){
		return mdsServer;
	}
	
	public String getTree(){
		return tree;
	}
	
	public int getMdsPort(){
		return port;
	}
	
	public int getShot(){
		return shot;
	}
		
	/**
	 * On any failure the error is printed and the empty GraphWindow created here is returned
	 * instead of server data.
	 */
	private synchronized GraphWindow getMdsData(){
		URL url;
		URLConnection conn;
		DataInputStream in;
		
		String get = createGetMethod();
		GraphWindow mdsData = new GraphWindow("");
		
		try{
			 url = new URL(get);
			 conn = url.openConnection();
			 in = new DataInputStream(conn.getInputStream());		 
			 mdsData = mdsData.readSerial(in);
		}
		catch (Exception exception){
			System.err.println("getMdsData "+exception);
		}
		return mdsData;
	}
	
	/**
	 * Builds "servlet?MdsServerPort=..&Tree=..&Shot=..&Rows=..&Columns=.." followed by one
	 * "&Signal=experiment.y" per cell in row-major order; the signals are URL-encoded.
	 */
	private String createGetMethod(){
		
		String request = getHttpServer().concat("?");
		String server = getMdsServerPort();
		String argument = "MdsServerPort="+server+"&";
		request = request.concat(argument);
		
		// Tree and shot come from the scope file, while the server address and servlet come from
		// the constructor arguments.
		String tree = scopeFile.getTree();
		argument = "Tree="+tree+"&";
		request = request.concat(argument);
		
		int shot = scopeFile.getShot();
		argument = "Shot="+(new Integer(shot)).toString() +"&";
		request = request.concat(argument);
		
		argument = "Rows="+(new Integer(getRows())).toString() +"&";
		request = request.concat(argument);
		
		
		argument = "Columns="+(new Integer(getColumns())).toString();
		request = request.concat(argument);
		
		for(int row = 0; row < getRows(); row++){
			for(int column = 0; column < getColumns(); column++){
				argument ="Signal="+URLEncoder.encode(scopeFile.scopeGraph[row][column].experiment+
				 "." +scopeFile.scopeGraph[row][column].y, StandardCharsets.UTF_8);
				request = request.concat("&"+argument);
			}
		}
		
		return request;
	}
	
	private String getHttpServer(){
		return mdsServlet;
	}
	private String getMdsServerPort(){
		return mdsServerPort;
	}
}
