/*
 * Acts as a client for one servlet. Each method builds a GET URL from the servlet address and a
 * query parameter, opens a URLConnection and reads the binary reply through a DataInputStream.
 * Replies are decoded with VisualState.readSerial or DataExchange.readSerial. Failures are printed
 * to standard error and reported as null, the string "exception" or an empty DataExchange,
 * depending on the method. The servlet address is the only state, and calls can come in any order.
 */
package caldatix;

import java.io.DataInputStream;
import java.net.URL;
import java.net.URLConnection;

import sv.graph.DataExchange;
import sv.graph.VisualState;

public class FwrRequest { 

    /**
     * Base address; every request appends "?name=value" to it, and the values are not URL-encoded.
     */
    private String servlet;

    public FwrRequest(String servlet_) { 
        servlet = servlet_;
    }
    //-------------------------------------------------------------------------
    /** Returns the window with graphs for FWR
     */
    public VisualState antennaGraph(String file) {
        VisualState gw = new VisualState();

        // The request names the directory, not the file; a plain run ID is the run's directory.
        if (file.lastIndexOf("/") >= 0) file = file.substring(0, file.lastIndexOf("/"));
        // For example, "run7/ant_01.sig" is cut to "run7", which gives "?antennaGraph=run7".
        String url = servlet + "?antennaGraph=" + file;

        try {
            URL u = new URL(url);
            URLConnection uc = u.openConnection();
            System.out.println("urlConnection = " + uc);
            DataInputStream dis = new DataInputStream(uc.getInputStream());
            // The returned object is kept, not the empty instance that made the call.
            gw = gw.readSerial(dis);
        } catch (Exception e) {
            System.err.println("Could not communicate with servlet");
            System.err.println(e);
	    return null;
        }

        return gw;
    }

    //---------------------------------------------------------
    /** Returns the plasma input file text, or null on failure
     */
    public String plasmaInputFile(String file){
	DataExchange de = new DataExchange();
        String url = servlet + "?plasmaInputFile=" + file;
	
	try {
	    URL u = new URL(url);
	    URLConnection uc = u.openConnection();
	    System.out.println("urlConnection = " + uc);
	    DataInputStream dis = new DataInputStream(uc.getInputStream());
	    // One leading int is read and discarded before the serialized DataExchange.
	    dis.readInt();  
	    de = de.readSerial(dis);
	    // If textV is empty this throws, and the catch returns null.
	    return de.textV.elementAt(0);
	} catch (Exception e) {
	    System.err.println("Could not communicate with servlet");
	    System.err.println(e);
	    return null;
	}
    }
    
    //-------------------------------------------------------------------------
    /** Test the server
     */
    public String testURL(String arg){
        String url = servlet + "?" +arg;
	
	try {
	    URL u = new URL(url);
	    URLConnection uc = u.openConnection();
	    System.out.println("urlConnection = " + uc);
	    DataInputStream dis = new DataInputStream(uc.getInputStream());
	    // Only one int is read and its value is ignored, so any reply of at least four bytes
	    // yields "OK".
	    dis.readInt();
	} catch (Exception e) {
	    System.err.println("Could not communicate with servlet");
	    System.err.println(e);
	    return "exception";
	}
	
	return "OK";
    }
    
    
    //-------------------------------------------------------------------------
    /** Deletes a specific run
     * @return exception in case of exception or OK otherwise
     */
    public String deleteRun(String id, String userName) {
        // The webdir parameter is fixed, and the user name is passed on unchanged.
        String webdir = "webdir";
        String username = userName;
        String url = servlet + 
	    "?deleteRun=" + id + 
	    "&webdir=" + webdir + "&username=" + username;
        
        try {
            URL u = new URL(url);
            URLConnection uc = u.openConnection();
            System.out.println("urlConnection = " + uc);
            // The reply is not read, so "OK" only means the connection opened.
            DataInputStream dis = new DataInputStream(uc.getInputStream());
        } catch (Exception e) {
            System.err.println("Could not communicate with servlet");
            System.err.println(e);
            return "exception";
        }
        
        return "OK";
    }

    
    //----------------------------------------------------------
    /** Gets the run history for a user
     * @return DataExchange with the run history 
     */
    public DataExchange updateFWRRunHistory(String user) {
	// On failure this empty DataExchange is returned instead of null.
	DataExchange de = new DataExchange();
        String url = 
	    new String(servlet + "?getRunHistory-fwr=" + user);
        
        try {
            URL u = new URL(url);
            URLConnection uc = u.openConnection();
            System.out.println("urlConnection = " + uc);
            de = de.readSerial(new DataInputStream(uc.getInputStream()));
        } catch (Exception e) {
            System.err.println("Could not communicate with servlet");
            System.err.println(e);
        }
        return de;
    }
}
