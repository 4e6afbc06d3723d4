/*
 * Sends requests to a servlet over HTTP and turns its binary replies into Java values. Each method
 * adds a query to the base servlet URL and opens a fresh connection. It then reads the reply
 * through a DataInputStream, usually a leading status int followed by a UTF string, a DataExchange
 * or a VisualState read with readSerial. The runNovak, runGTC, saveFile and sendPython methods
 * POST a body first: a serialized DataExchange, or Python code written with writeUTF. Exceptions
 * are caught and printed, and the method returns a fallback such as false, null, an empty
 * DataExchange, "exception", "" or -1. The only state shared between calls is the base URL.
 */
package sv.cppgservlet;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Vector;

import sv.graph.DataExchange;
import sv.graph.VisualState;

/**
 * Each call opens its own connection and keeps nothing between calls, so one instance can send any
 * number of requests in any order.
 */
public class CPPGRequest {

    /**
     * Base servlet address, fixed at construction; arguments are joined to it as-is with no
     * URL-encoding, so a value containing "&", "=" or a space changes how the servlet splits the
     * query.
     */
    protected String servlet;

    public CPPGRequest(String servlet){
        this.servlet = servlet;
    }

    /**
     * Returns true only when the first int of the reply is 0. Any other value, or any exception,
     * leaves false. Fields are joined with "%" rather than "&", e.g. type "x", user "u", password
     * "p" gives "?retrievecredential%x%u%p".
     */
    public boolean getCredential(String credentialType, String username, String password){
        String urlString;
        boolean valid = false;
        int count=0;
        urlString = new String(servlet+"?retrievecredential%"+credentialType + "%" + username + "%" + password);
        URL url = null;
        URLConnection urlConn = null;
        DataInputStream in = null;
        // The password is left out of the log output
        System.out.println(servlet+"?retrievecredential%"+credentialType + "%" + username);
        try{
            url = new URL(urlString);
            urlConn = url.openConnection();
            in = new DataInputStream(urlConn.getInputStream());
            int response = in.readInt();
            System.out.println("response = " + response);
            if (response == 0){
                 valid = true;
            }
        }catch(Exception e){ System.err.println("getCredential " + e);}
        return valid;
    }

    /**
     * Proxy-info replies begin with a status int, and getInfo skips it by finding "getproxyinfo="
     * in this URL.
     */
    public DataExchange getProxyInfo(String credentialType){
        return getInfo(servlet+"?getproxyinfo="+credentialType);
    }

    /**
     * getInfo reads this reply straight into a DataExchange with no leading status int, and
     * returns null on any failure.
     */
    public DataExchange getCredentialInfo(String credentialType){
        return getInfo(servlet+"?getcredentialinfo="+credentialType);
    }

    /**
     * Uses the same reply handling as getCredentialInfo: the body is a serialized DataExchange, or
     * null comes back if the request fails.
     */
    public DataExchange getFile(String filename){
        return getInfo(servlet+"?loadfile="+filename);
    }

    /**
     * Unlike getInfo, a failure here returns the freshly made empty DataExchange rather than null.
     */
    public DataExchange getEfitTimes(String command){
        DataExchange d = new DataExchange();
        URL url = null;
        URLConnection urlConn = null;
        DataInputStream in = null;
        String urlString = null;
        urlString = new String(servlet+"?getEfitTimes="+command);
        try{
         url = new URL(urlString);
        urlConn = url.openConnection();
        System.out.println("urlConnection = " + urlConn);
        in = new DataInputStream(urlConn.getInputStream());
        // The status int is consumed so that readSerial starts at the serialized data; its value
        // is not checked.
        int code = in.readInt();
        d = d.readSerial(in);
        }catch(Exception e) {System.err.println("Could not communicate with servlet");System.err.println(e); }
        return d;

    }


    /**
     * One status int is read so the call waits for the servlet's answer. Errors are only printed,
     * so the caller learns nothing about whether the file was deleted.
     */
    public void deleteFile(String user, String filename){
        URL url = null;
        URLConnection urlConn = null;
        DataInputStream in = null;
        String urlString = null;
        urlString = new String(servlet+"?deleteFile="+filename+"&username="+user);
        try{
         url = new URL(urlString);

        urlConn = url.openConnection();
        System.out.println("urlConnection = " + urlConn);
        in = new DataInputStream(urlConn.getInputStream());
        int code = in.readInt();
        }catch(Exception e) {System.err.println("Could not delete file " + filename);System.err.println(e); }
    }

    /**
     * Shared reader for getProxyInfo, getCredentialInfo and getFile. Returns the deserialized
     * DataExchange, or null if the URL, the connection or deserialization throws.
     */
    protected DataExchange getInfo(String urlString){
        DataExchange d = new DataExchange();
        URL url = null;
        URLConnection urlConn = null;
        DataInputStream in = null;
        try{
            url = new URL(urlString);
            urlConn = url.openConnection();
            System.out.println("urlConnection = " + urlConn);
            in = new DataInputStream(urlConn.getInputStream());
            // Only proxy-info replies carry a leading status int, and skipping it keeps readSerial
            // aligned with the data. Any other URL is read from the first byte.
            if (urlString.indexOf("getproxyinfo=") != -1){
                int code = in.readInt();
            }
            // d serves only as the receiver for readSerial; callers get the object that readSerial
            // returns.
            return d.readSerial(in);
        }catch(Exception e){
            System.err.println("Could not communicate with servlet");
            System.err.println(e);
        }
        return null;
    }

    /**
     * The status int in the reply is read and ignored, and failures are only logged.
     */
    public void cancelJob(String runID, String username){
        String urlString;
        urlString = new String(servlet+"?cancelJob="+runID+"&username="+username);
        URL url = null;
        URLConnection urlConn = null;
        DataInputStream in = null;
        try{
            url = new URL(urlString);
            urlConn = url.openConnection();
            System.out.println("urlConnection = " + urlConn);
            in = new DataInputStream(urlConn.getInputStream());
            int code = in.readInt();
        }catch(Exception e) {System.err.println("Could not communicate with servlet");System.err.println(e); }
    }

     /**
      * Behaves like cancelJob, but sends the query key "cancel-gtc".
      */
     public void cancelGTC(String runID, String username){
        String urlString;
        urlString = new String(servlet+"?cancel-gtc="+runID+"&username="+username);
        URL url = null;
        URLConnection urlConn = null;
        DataInputStream in = null;
        try{
            url = new URL(urlString);
            urlConn = url.openConnection();
            System.out.println("urlConnection = " + urlConn);
            in = new DataInputStream(urlConn.getInputStream());
            int code = in.readInt();
        }catch(Exception e) {System.err.println("Could not communicate with servlet");System.err.println(e); }
    }

      /**
       * Returns the UTF string that the servlet writes after its status int. If anything throws,
       * the literal text "exception" is returned instead, so callers compare against that text.
       */
      public String importFile(String action, String filename, String username){
        String urlString = new String(servlet+"?import="+action+"&filename="+filename+"&username="+username);
        URL url = null;
        URLConnection urlConn = null;
        DataInputStream in = null;
        try{
            url = new URL(urlString);
            urlConn = url.openConnection();
            System.out.println("urlConnection = " + urlConn);
            in = new DataInputStream(urlConn.getInputStream());
            int code = in.readInt();
            return in.readUTF();
        }catch(Exception e) {System.err.println("Could not communicate with servlet");System.err.println(e); return "exception";}

    }

       /**
        * Uses the same reply format as importFile: a status int, then a UTF string, or "exception"
        * on failure.
        */
       public String copyFile(String source, String destination, String username){
        String urlString = new String(servlet+"?copyFile="+source+"&destination="+destination+"&username="+username);
        URL url = null;
        URLConnection urlConn = null;
        DataInputStream in = null;
        try{
            url = new URL(urlString);
            urlConn = url.openConnection();
            System.out.println("urlConnection = " + urlConn);
            in = new DataInputStream(urlConn.getInputStream());
            int code = in.readInt();
            return in.readUTF();
        }catch(Exception e) {System.err.println("Could not communicate with servlet");System.err.println(e); return "exception";}
    }

    public String importPlasmaStateFile(String action, String username,
					String projectID, String path, String runID) {
        // Query keys differ from parameter names: projectID goes under pshrNNNN, path under
        // service and runID under runNumber.
        String urlString = new String(servlet+"?importPlasmaStateFile="+action+"&"+
				      "username="+username+"&"+
				      "pshrNNNN="+projectID+"&"+
				      "service="+path+"&"+
				      "runNumber="+runID);
        URL url = null;
        URLConnection urlConn = null;
        DataInputStream in = null;
        try{
            url = new URL(urlString);
            urlConn = url.openConnection();
            System.out.println("urlConnection = " + urlConn);
            in = new DataInputStream(urlConn.getInputStream());
            int code = in.readInt();
            return in.readUTF();
        }catch(Exception e) {System.err.println("Could not communicate with servlet");System.err.println(e); return "exception";}

    }

      /**
       * The servlet parameter shadows the field. this.servlet supplies the base URL, while the
       * argument is sent as the app value. Returns the run ID with surrounding whitespace trimmed,
       * or an empty string on failure.
       */
      public String getNextRunID(String username, String servlet){
        String urlString = new String(this.servlet+"?getnextrunid="+username+"&app="+servlet);
        URL url = null;
        URLConnection urlConn = null;
        DataInputStream in = null;
        try{
            url = new URL(urlString);
            urlConn = url.openConnection();
            System.out.println("getNextRunID  urlConnection = " + urlConn);
            in = new DataInputStream(urlConn.getInputStream());
            // The status is only logged; the string is read whatever its value.
            int code = in.readInt();
	    System.out.println("  status = " + code);
            String s = in.readUTF();
	    System.out.println("  runID string = " + s);
            // Strips padding around the ID, e.g. " run12 " becomes "run12".
            s = s.trim();
	    System.out.println("  runID = " + s);
            return s;
        }catch(Exception e) {System.err.println("getNextRunID:  Could not communicate with servlet");System.err.println(e); return "";}

    }

      public String deleteRun(String runID, String username, String server)
      {
        // The server name becomes part of the query key, e.g. server "gtc" gives
        // "?deleteRun-gtc=<runID>". webdir is always sent with the fixed value "webdir".
        String urlString = new String(servlet+"?deleteRun-"+server+"="+runID+"&webdir=webdir&username="+username);
        URL url = null;
        URLConnection urlConn = null;
        DataInputStream in = null;
        try{
            url = new URL(urlString);
            urlConn = url.openConnection();
            System.out.println("urlConnection = " + urlConn);
            in = new DataInputStream(urlConn.getInputStream());
            int code = in.readInt();
            System.out.println("  deleteRun status = " + code);
            // "OK" is returned once any status int arrives, whatever its value; only a thrown
            // exception gives "exception".
            return "OK";
        }catch(Exception e) {System.err.println("Could not communicate with servlet");System.err.println(e); return "exception";}
    }

    public VisualState getNovakProfiles(String novakDir, String host, String directory, String runID, String time, String timeAverage, String novakRunID){
        VisualState v = new VisualState();
        URL url = null;
        String urlString = null;
        URLConnection urlConn = null;
        DataInputStream in = null;

        // Keys differ from parameter names: directory is sent as path and runID as runid.
        urlString = new String(servlet+"?novakProfiles="+novakDir+"&host="+host+"&path="+directory+"&runid="+runID+"&time="+time+"&timeAverage="+timeAverage+"&novakRunID="+novakRunID);

        try{
            url = new URL(urlString);

            urlConn = url.openConnection();
            System.out.println("urlConnection = " + urlConn);
            in = new DataInputStream(urlConn.getInputStream());
            // This read advances the stream past the status int so that readSerial starts at the
            // VisualState data; a failure anywhere returns null below.
            int response = in.readInt();


            return v.readSerial(in);

        }catch(Exception e){
            System.err.println("Could not communicate with servlet");
            System.err.println(e);
        }

        return null;

        }

	/**
	 * Uploads the DataExchange as the POST body. The reply body is never read; only the response
	 * code is logged.
	 */
	public void runNovak(String novakRunID, String novakDir, DataExchange exchange){
        URL url = null;
        String urlString = null;
        URLConnection urlConn = null;
        DataOutputStream out = null;
        HttpURLConnection httpConn = null;
        Integer tmpInt = null;
        urlString = new String(servlet+"?runNovak="+novakRunID+"&runid="+novakDir);

        try{
            url = new URL(urlString);
            urlConn = url.openConnection();
            System.out.println("urlConnection = " + urlConn);

            // The cast holds only for http or https URLs; for any other scheme it throws
            // ClassCastException, which the catch below prints.
            httpConn = (HttpURLConnection)urlConn;
            httpConn.setRequestMethod("POST");
            httpConn.setDoInput(true);
            httpConn.setDoOutput(true);
            httpConn.setUseCaches(false);
            // Content-Length comes from exchange.getSize(), so that value has to equal the number
            // of bytes that writeSerial writes.
            tmpInt = new Integer(exchange.getSize());
            httpConn.setRequestProperty("Content-Length",tmpInt.toString());
            System.out.println("   " + tmpInt.toString());
            httpConn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
            out = new DataOutputStream(httpConn.getOutputStream());
	    System.out.println("outputStream " + out);
            exchange.writeSerial(out);
            // Closing the stream ends the body, and getResponseCode then completes the request and
            // waits for the status line.
            out.close();
            int code = httpConn.getResponseCode();
            System.out.println("code " + code);


        }catch(Exception e){
            System.err.println("Could not communicate with servlet");
            System.err.println(e);
        }

    }


/**
 * gtcServer is appended directly to "runGTC" to form the query key, e.g. "X" gives
 * "?runGTCX=<gtcType>". After the exchange is posted, the reply is read as a DataExchange; on
 * failure the empty DataExchange created up front is returned.
 */
public DataExchange runGTC(String gtcType, String novakRunID, DataExchange exchange, String gtcServer){
        URL url = null;
        String urlString = null;
        URLConnection urlConn = null;
        DataInputStream in = null;
        DataOutputStream out = null;
        HttpURLConnection httpConn = null;
        Integer tmpInt = null;
	DataExchange d = new DataExchange();


        try{
	    urlString = new String(servlet+"?runGTC"+gtcServer+"="+gtcType+"&runid="+novakRunID);
            url = new URL(urlString);
            urlConn = url.openConnection();
            System.out.println("urlConnection = " + urlConn);

            httpConn = (HttpURLConnection)urlConn;
            httpConn.setRequestMethod("POST");
            httpConn.setDoInput(true);
            httpConn.setDoOutput(true);
            httpConn.setUseCaches(false);

	    tmpInt = new Integer(exchange.getSize());
            httpConn.setRequestProperty("Content-Length",tmpInt.toString());
	    System.out.println("   " + tmpInt.toString());
            httpConn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
            out = new DataOutputStream(httpConn.getOutputStream());
	    System.out.println("outputStream " + out);
            exchange.writeSerial(out);
            out.close();
            int code = httpConn.getResponseCode();
            System.out.println("runGTC response code = " + code);
	    in = new DataInputStream(urlConn.getInputStream());
	    d = d.readSerial(in);
        }catch(Exception e){
            System.err.println("Could not communicate with servlet");
            System.err.println(e);
        }
	return d;
    }


    /**
     * Posts the serialized exchange to be stored under filename for user. Only the response code
     * is logged, so the caller gets no indication of failure.
     */
    public void saveFile(String filename, String user, DataExchange exchange) {
        String urlString = null;
        URL url = null;
        URLConnection uConn = null;
        DataOutputStream out = null;
        HttpURLConnection httpConn = null;
        Integer tmpInt = null;

        urlString =  new String(servlet+"?saveFile="+filename+"&username="+user);
        try{
            url = new URL(urlString);
            uConn = url.openConnection();
            System.out.println("urlConnection = " + uConn);
            httpConn = (HttpURLConnection)uConn;
            httpConn.setRequestMethod("POST");
            httpConn.setDoInput(true);
            httpConn.setDoOutput(true);
            httpConn.setUseCaches(false);
	    tmpInt = new Integer(exchange.getSize());
            httpConn.setRequestProperty("Content-Length",tmpInt.toString());
	    System.out.println("   " + tmpInt.toString());
            httpConn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
            out = new DataOutputStream(httpConn.getOutputStream());
	    System.out.println("outputStream " + out);
            exchange.writeSerial(out);
            out.close();
            int code = httpConn.getResponseCode();
            System.out.println("response code = " + code);
        }catch(Exception e){
            System.err.println("Could not communicate with servlet");
            System.err.println(e);
        }
    }


    /**
     * Add the passed prarameters to the gtc http request and return the
     * resulting DataExchange
     */
    public DataExchange updateGTCRunHistory(String runid) {
        // Sends the same request as updateRunHistory("gtc", runid). The reply is read straight
        // into a DataExchange with no status int, and the empty DataExchange is returned on
        // failure.
        String urlString = null;
        URL url = null;
        URLConnection uConn = null;
        DataInputStream in = null;
        DataExchange dx = new DataExchange();

        urlString =  new String(servlet + "?getRunHistory-gtc=" + runid);

        try {
	  url = new URL(urlString);
	  uConn = url.openConnection();
	  System.out.println("urlConnection = " + uConn);
	  in = new DataInputStream(uConn.getInputStream());
	  dx = dx.readSerial(in);
        } catch(Exception e) {
	  System.err.println("Could not communicate with servlet");
	  System.err.println(e);
        }
        return dx;
    }

    /**
     * Post the given Python code to the servlet, repeating the request
     * while the servlet answers with code 505.
     */
    public void sendPython(String pserver, String pcode, String pname) {
      String urlString = null;
      URL url = null;
      URLConnection uConn = null;
      DataOutputStream out = null;
      HttpURLConnection httpConn = null;
      boolean inLoop = true;
      
      // The character count of pcode is sent in the query as size and again below as
      // Content-Length.
      urlString =  new String(servlet + "?sendPython=elpy" + "&size=" + pcode.length() + "&name=" + pname.replace(" ", "_"));
      //Replace spaces with underscores in the app's name so spaces don't throw the URL off-balance.
      
      try {
	// Each pass opens a new connection because an HttpURLConnection sends only one request. The
	// loop ends only on a response code other than 505 or on an exception, so a servlet that keeps
	// answering 505 keeps the caller blocked.
	while(inLoop)
	{
	  try {  // 1/5th of a second delay to ensure the server side of things has caught up.
	    Thread.sleep(200);
	  } catch (Exception eT){}
	  url = new URL(urlString);
	  uConn = url.openConnection();
	  System.out.println("urlConnection = " + uConn);
	  httpConn = (HttpURLConnection)uConn;
	  httpConn.setRequestMethod("POST");
	  httpConn.setDoInput(true);
	  httpConn.setDoOutput(true);
	  httpConn.setUseCaches(false);
	  httpConn.setRequestProperty("Content-Length",pcode.length() + "");
	  httpConn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
	  out = new DataOutputStream(httpConn.getOutputStream());
	  System.out.println("outputStream " + out);
          try {
            // writeUTF throws when the encoded code exceeds 65535 bytes; in that case the body
            // sent is the string "quit" instead.
            out.writeUTF(pcode);
          } catch (Exception cdl)
          {
	      out.writeUTF("quit");
	      System.err.println("cdl String exceeds maximum");
	      cdl.printStackTrace();
	  }
	  out.close();
	  int code = httpConn.getResponseCode();
	  System.out.println("Python response code = " + code);
	  System.out.println("Servlet: " + servlet + " pname: " + pname + " url: " + url.getPath());
	  if(code == 505)
	  {
	    //Keep looping while byte code 505 triggers.
	  } else {
	    inLoop = false;
	  }
	}
      } catch(Exception e) {
	System.err.println("Could not communicate with servlet");
	e.printStackTrace();
      }
    }

    /**
     * Request the run history of the given type for the passed run id and
     * return the resulting DataExchange
     */
    public DataExchange updateRunHistory(String type, String runid) {
        String query = null;
        URL url = null;
        URLConnection uConn = null;
        DataInputStream in = null;
        DataExchange dx = new DataExchange();

        // type becomes part of the query key, e.g. "gtc" gives "?getRunHistory-gtc=<runid>", the
        // same request that updateGTCRunHistory sends.
        query =  new String(servlet + "?getRunHistory-" + type + "=" + runid);

        try {
	  url = new URL(query);
	  uConn = url.openConnection();
	  System.out.println("urlConnection = " + uConn);
	  in = new DataInputStream(uConn.getInputStream());
	  // The reply has no leading status int; if this or the connection fails, dx stays the empty
	  // DataExchange made above.
	  dx = dx.readSerial(in);
        } catch(Exception e) {
	  System.err.println("Could not communicate with servlet");
	  System.err.println(e);
        }
        return dx;
    }



    /**
     * Send a testing signal to the servlet.  Returns true if the servlet
     * answered with response code 200.
     */
    public boolean isAuthenticated() {
        String query = null;
        URL url = null;
        URLConnection uConn = null;
        HttpURLConnection httpConn = null;
        boolean retVal = false;

        query =  new String(servlet + "?test=test");

        try {
	  url = new URL(query);
	  uConn = url.openConnection();
	  System.out.println("urlConnection = " + uConn);
	  httpConn = (HttpURLConnection)uConn;

	  // getResponseCode sends the request, and no body is read. Any other code, such as 401 or
	  // 500, gives false, as does an exception.
	  int code = httpConn.getResponseCode();
	  System.out.println("isAuthenticated response code = " + code);
	  if (code == 200)
	  {
	    retVal = true;
	  }
        } catch(Exception e) {
	  System.err.println("isAuthenticated() could not communicate with servlet");
	  System.err.println(e);
        }
        return retVal;
    }

    /**
     * Replaces every letter of the run id by its numeric value minus 9,
     * padded to two digits.
     */
    public String fixRunID(String id){
      // Type 1 is UPPERCASE_LETTER and type 2 is LOWERCASE_LETTER, and getNumericValue gives 10 to
      // 35 for Latin a to z regardless of case. Digits and other characters are kept. Example
      // "ab3": 'a' gives 10-9=1, padded to "01"; 'b' gives 2, padded to "02"; the result is
      // "01023". 'z' gives 26 with no padding.
      StringBuffer sb = new StringBuffer(id);
      for (int i=0;i<sb.length();i++){
        Character c = new Character(sb.charAt(i));
        if (Character.getType(c.charValue()) == 2 || Character.getType(c.charValue()) == 1){
          int oldInt = c.getNumericValue(c);
          Integer i2 = new Integer(oldInt - 9);
	  String s;
	  if (i2.toString().length() == 1){
            s = new String("0" + i2);
	  }
	  else s = i2.toString();
          sb = sb.replace(i,i+1,s); //s is 1 longer than original char
          // Together with the loop's own i++, this moves the index past both inserted digits, so
          // they are never rescanned as new characters.
          i++; //so we don't get a loop
        }
      }
      return sb.toString();
    }


  /**
   * Initializes the user on the servlet.
   * Returns the status read from the response, or -1 if the servlet could not be reached.
   */
  public int initUser(String username, String service, String pshrNNNN)
  {
    String query;
    URL url = null;
    URLConnection uConn = null;
    HttpURLConnection httpConn = null;
    DataInputStream in = null;
    int retVal = -1;

    // username is sent as the value of initUser, and service and pshrNNNN are sent under their own
    // names.
    query =  new String(servlet + "?initUser=" + username + "&service=" + service + "&pshrNNNN=" + pshrNNNN);

    try {
      url = new URL(query);
      uConn = url.openConnection();
      System.out.println("urlConnection = " + uConn);
      httpConn = (HttpURLConnection)uConn;

      int code = httpConn.getResponseCode();
      in = new DataInputStream(uConn.getInputStream());
      retVal = in.readInt();
      System.out.println("initUser response code, status = " + code + ", " + retVal);
    } catch(Exception e) {
      System.err.println("initUser() could not communicate with servlet");
      System.err.println(e);
    }
    return retVal;
  }
  
  /**
   * Asks the servlet to retrieve TRANSP data.
   * Returns true if the servlet answered with response code 200.
   */
  public boolean retrieveTransp(String type, String server, String tree, String run, String time, String avg, String pathName, String pshrNNNN, String runNumber)
  {
    String query;
    URL url = null;
    URLConnection uConn = null;
    HttpURLConnection httpConn = null;
    DataInputStream in = null;
    int retVal = -1;
    boolean results = false;

    // pathName is sent as service; the remaining arguments use keys that match their names.
    query =  new String(servlet + "?retrieveTransp=" + type + "&pshrNNNN=" + pshrNNNN + "&server=" + server + "&tree=" + tree + "&run=" + run + "&time=" + time + "&avg=" + avg + "&service=" + pathName + "&runNumber=" + runNumber);

    try {
      url = new URL(query);
      uConn = url.openConnection();
      System.out.println("urlConnection = " + uConn);
      httpConn = (HttpURLConnection)uConn;

      int code = httpConn.getResponseCode();
      System.out.println("retrieveTransp response code = " + code);
      in = new DataInputStream(uConn.getInputStream());
      // readInt runs before the code check, so true requires both a 200 code and a readable status
      // int; an exception here skips the assignment and false is returned. The int's value is not
      // examined.
      retVal = in.readInt();
      if (code == 200)
      {
	results = true;
      }
    } catch(Exception e) {
      System.err.println("retrieveTransp() could not communicate with servlet");
      System.err.println(e);
    }
    return results;
  }

  
  /**
   * This function calls the jsolver servlet cgi script without asking for data back.
   * Always returns 1.
   */
  public int runJSolver(String type, String jobPathList, String pshrNNNN, String pathName)
  {
    String query;
    URL url = null;
    URLConnection uConn = null;
    HttpURLConnection httpConn = null;
    DataInputStream in = null;
    int retVal = -1;
    int results = 1;

    // Keys differ from parameter names: jobPathList goes under service and pathName under
    // runNumber.
    query =  new String(servlet + "?runJSolver=" + type + "&pshrNNNN=" + pshrNNNN + "&service=" + jobPathList + "&runNumber=" + pathName);

    try {
      url = new URL(query);
      uConn = url.openConnection();
      System.out.println("urlConnection = " + uConn);
      httpConn = (HttpURLConnection)uConn;

      int code = httpConn.getResponseCode();
      System.out.println("runJSolver response code = " + code);
      in = new DataInputStream(uConn.getInputStream());
      // The code and status are read only to wait for the servlet to finish answering; exceptions
      // are printed and the result stays 1.
      retVal = in.readInt();
      if (code == 200)
      {
	results = 1;
      }
    } catch(Exception e) {
      System.err.println("runJSolver() could not communicate with servlet");
      System.err.println(e);
    }
    return results;
  }
  
  
  /**
   * This function calls the balloon servlet cgi script without asking for data back.
   * Always returns 1.
   */
  public int runBalloon(String type, String dataTxtPathList, String pshrNNNN, String pathName)
  {
    String query;
    URL url = null;
    URLConnection uConn = null;
    HttpURLConnection httpConn = null;
    DataInputStream in = null;
    int retVal = -1;
    int results = 1;

    // dataTxtPathList goes under service and pathName under runNumber.
    query =  new String(servlet + "?runBalloon=" + type + "&pshrNNNN=" + pshrNNNN + "&service=" + dataTxtPathList + "&runNumber=" + pathName);

    try {
      url = new URL(query);
      uConn = url.openConnection();
      System.out.println("urlConnection = " + uConn);
      httpConn = (HttpURLConnection)uConn;

      int code = httpConn.getResponseCode();
      System.out.println("runBalloon response code = " + code);
      in = new DataInputStream(uConn.getInputStream());
      retVal = in.readInt();
      if (code == 200)
      {
	results = 1;
      }
    } catch(Exception e) {
      System.err.println("runBalloon() could not communicate with servlet");
      System.err.println(e);
    }
    return results;
  }


    /**
     * This function calls the nubeam servlet cgi script without asking for data back.
     * Always returns 1.
     */
    public int runNubeam(String username, String service, String pshrNNNN, String runNumber, String nubArgs){
	String query;
	URL url = null;
	URLConnection uConn = null;
	HttpURLConnection httpConn = null;
	DataInputStream in = null;
	int retVal = -1;
	int results = 1;

	// username is the value of runNubeam, and nubArgs is passed unencoded as args.
	query =  new String(servlet + "?runNubeam=" + username + "&pshrNNNN=" + pshrNNNN + "&service=" + service + "&runNumber=" + runNumber + "&args=" + nubArgs);

	try {
	    url = new URL(query);
	    uConn = url.openConnection();
	    System.out.println("urlConnection = " + uConn);
	    httpConn = (HttpURLConnection)uConn;

	    int code = httpConn.getResponseCode();
	    System.out.println("  runNubeam response code = " + code);
	    in = new DataInputStream(uConn.getInputStream());
	    retVal = in.readInt();
	    if (code == 200){  results = 1;}
	} catch(Exception e) {
	    System.err.println("runNubeam() could not communicate with servlet");
	    System.err.println(e);
	}
	return results;
    }


    /**
     * This function calls the pest servlet cgi script without asking for data back.
     * Always returns 1.
     */
    public int runPest(String username, String service, String pshrNNNN, String runNumber, String pefitDir, String shot, Vector t){
	String query;
	URL url = null;
	URLConnection uConn = null;
	HttpURLConnection httpConn = null;
	DataInputStream in = null;
	int retVal = -1;
	int results = 1;

	query =  new String(servlet + "?runPest=" + username + "&pshrNNNN=" + pshrNNNN + "&service=" + service + "&runNumber=" + runNumber + "&efitDir=" + pefitDir + "&shot=" + shot + "&t=");
	// The times are joined with underscores, e.g. ["1.5","2.0"] gives "&t=1.5_2.0", and an empty
	// vector leaves "&t=". Each element is cast to String outside the try, so a non-String element
	// throws ClassCastException to the caller before any request is sent.
	for (int i=0;i<t.size();i++){
	    query = query.concat((String)t.elementAt(i));
	    if (i<t.size()-1) query = query.concat("_");
	}

	try{
	    url = new URL(query);
	    uConn = url.openConnection();
	    System.out.println("urlConnection = " + uConn);
	    httpConn = (HttpURLConnection)uConn;
	    int code = httpConn.getResponseCode();
	    System.out.println("runPest response code = " + code);
	    in = new DataInputStream(uConn.getInputStream());
	    retVal = in.readInt();
	    if (code == 200){ results = 1;}
	} catch(Exception e) {
	    System.err.println("runPest() could not communicate with servlet");
	    System.err.println(e);
	}

	return results;

    }



    /**
     * This function asks the pest servlet cgi script to plot the input without asking for data back.
     * Always returns 1.
     */
    public int plotPestInput(String username, String service, String pshrNNNN, String runNumber, String pefitDir, String shot, Vector t){
	String query;
	URL url = null;
	URLConnection uConn = null;
	HttpURLConnection httpConn = null;
	DataInputStream in = null;
	int retVal = -1;
	int results = 1;

	query =  new String(servlet + "?plotPestInput=" + username + "&pshrNNNN=" + pshrNNNN + "&service=" + service + "&runNumber=" + runNumber + "&efitDir=" + pefitDir + "&shot=" + shot + "&t=");
	// The times are formatted exactly as in runPest; only the query key plotPestInput differs.
	for (int i=0;i<t.size();i++){
	    query = query.concat((String)t.elementAt(i));
	    if (i<t.size()-1) query = query.concat("_");
	}

	try{
	    url = new URL(query);
	    uConn = url.openConnection();
	    System.out.println("urlConnection = " + uConn);
	    httpConn = (HttpURLConnection)uConn;
	    int code = httpConn.getResponseCode();
	    System.out.println("plotPestInput response code = " + code);
	    in = new DataInputStream(uConn.getInputStream());
	    retVal = in.readInt();
	    if (code == 200){ results = 1;}
	} catch(Exception e) {
	    System.err.println("plotPestInput() could not communicate with servlet");
	    System.err.println(e);
	}

	return results;

    }

  
  /**
   * This function calls the uread servlet cgi script.
   * Returns the DataExchange sent back by the servlet.
   */
    public DataExchange runUread(String username, String service, String pshrNNNN, String runNumber, String args) {
	String query;
	URL url = null;
	URLConnection uConn = null;
	HttpURLConnection httpConn = null;
	DataInputStream in = null;
	int retVal = -1;
	DataExchange results;
	results = new DataExchange();

	// username is the value of runUread, and args is passed unencoded.
	query =  new String(servlet + "?runUread=" + username + "&pshrNNNN=" + pshrNNNN + "&service=" + service + "&runNumber=" + runNumber + "&args=" + args);

	try {
	    url = new URL(query);
	    uConn = url.openConnection();
	    System.out.println("urlConnection = " + uConn);
	    httpConn = (HttpURLConnection)uConn;

	    int code = httpConn.getResponseCode();
	    System.out.println("  runUread response code = " + code);
	    in = new DataInputStream(uConn.getInputStream());
	    retVal = in.readInt();
	    // The status int was consumed above so that readSerial starts at the data; on failure the
	    // empty DataExchange made at the start is returned.
	    results = results.readSerial(in);
	} catch(Exception e) {
	    System.err.println("runUread() could not communicate with servlet");
	    System.err.println(e);
	}
	return results;
    }
}
