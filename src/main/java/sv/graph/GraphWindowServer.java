package sv.graph;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JApplet;

import sv.whiteboard.WhiteBoardFrame;

/* There are 2 ways for a client application to receive data:  (1) via a socket
 * and (2) via a file.  For the first method, GraphWindowServers are part of server
 * applications (such as SloanMesh or ElVisIO) running on remote machines.  GraphWindowServer
 * is run as a separate thread, it's main function is to either receive data and
 * convert it into GraphWindow instances or it sets up it's own instances and populates
 * their data structures with the received tcp data; these data are drawn to the
 * screen when a client requests to do so.
 */

public class GraphWindowServer extends Thread {
  public static final int
    PINGED = 0,
    REGISTER_DATASOURCE = 2,
    END_DATASOURCE = 10,
    CLOSE_WINDOWS = 54,
    DISPLAY = 55,
    UPDATE = 58,
    GRAPHWINDOW_DISPLAY = 56,
    PRINT = 57,
    DATASET_DISPLAY = 61,
    DATASET_ADD_POINTS = 70,
    VISUAL_STATE = 76,
    STOP_POLLING = 80,
    XML = 1010792557;

  ServerSocket serverSocket = null;
  int wellKnownPort = -1;
  String proxyName;
  int proxyPort;
  boolean monitoringData;  // flag for repeatablely monitoring a URL file for data
  private JFrameManager frameManager;
  private DataInputStream in;
  private URL gwURL;
  private boolean readingURL = false;
  private int bytesRead = 0, repaints = 0;
  private boolean isApplet = false;
  private JApplet applet;
  private CollaboratorFrame collaboratorFrame = null;
  private WhiteBoardFrame whiteboardFrame;
  private String myName;


  // reading from a file
  // *******************

  public GraphWindowServer(String fileName, JFrameManager frameManager,
      CollaboratorFrame collaboratorFrame, WhiteBoardFrame whiteboardFrame, String myName) {
    this.frameManager = frameManager;
    this.collaboratorFrame = collaboratorFrame;
    this.whiteboardFrame = whiteboardFrame;
    this.myName = myName;
    // The file is read at once on the constructing thread, not in run().
    readFile(fileName);
  }


  public GraphWindowServer(URL url, JFrameManager frameManager, boolean isApplet, 
      JApplet applet) {
    this.frameManager = frameManager;
    gwURL = url;
    this.isApplet = isApplet;
    this.applet = applet;
  }


  // start a server on a port and listen for other traffic
  // *****************************************************

  public GraphWindowServer(int proxyPort, JFrameManager frameManager) {
    wellKnownPort = proxyPort;
    this.frameManager = frameManager;
    // Tries successive ports, starting from the requested one, until a ServerSocket is created.
    // getPort reports the port that was actually bound.
    while (serverSocket == null) {
      try {
        serverSocket = new ServerSocket(wellKnownPort);
        serverSocket.setReuseAddress(true);
      }
      catch (SocketException se) {
        System.out.println("Could not set reuse option. " + se.getMessage());
        wellKnownPort++;
        System.out.println("   Trying port " + wellKnownPort);
      }
      catch(Exception e) {
        System.out.println("\nPort " + wellKnownPort + ":  " + e.getMessage());
        wellKnownPort++;
        System.out.println("   Trying port " + wellKnownPort);
      }
    }
    System.out.println("GraphWindowServer running on port " + wellKnownPort);
  }


  public int getPort() {
    return wellKnownPort;
  }


  public void setCollaboratorFrame(CollaboratorFrame collaboratorFrame) {
    this.collaboratorFrame = collaboratorFrame;
  }


  public void setWhiteBoardFrame(WhiteBoardFrame whiteboardFrame) {
    this.whiteboardFrame = whiteboardFrame;
  }


  public void setClientName(String name) {
    myName = name;
  }


  public void stopMonitoring() {
    monitoringData = false;
  }


/*------------------------------------------------------------------------
 *    run
 *-----------------------------------------------------------------------*/
  public synchronized void run() {
    // wellKnownPort stays -1 unless the port constructor set it. That choice decides between
    // serving a socket and polling gwURL.
    if (wellKnownPort != -1) {
      readServerSocket();
    }
    else {
      readURL();
    }
  }


/*------------------------------------------------------------------------
 *    readServerSocket
 *-----------------------------------------------------------------------*/

  public synchronized void readServerSocket() {
    int code;
    while(true) {
      try {
        Socket graphSocket = serverSocket.accept();
        // 512 KiB receive buffer, to fit large data sends.
        graphSocket.setReceiveBufferSize(512*1024);
        in = new DataInputStream(new BufferedInputStream(graphSocket.getInputStream()));
        // Each accepted connection carries exactly one command: the code, then an int that is read
        // and discarded, then that command's payload. The socket is closed after the command is
        // processed.
        code = in.readInt();
        in.readInt();
        processCommand(code);
        graphSocket.close();
      }
      catch(Exception e) {
        System.err.println("GraphWindowServer::readServerSocket - exception: " + e);
      }
    }
  }

/*------------------------------------------------------------------------
 *    readURL
 *-----------------------------------------------------------------------*/

  public synchronized void readURL() {
    InputStream urlIn = null;
    int bufferSize = 512*1024*8, i, code, totalIn, in1;
    byte[] bigBuffer = new byte[bufferSize];
    int nBytes = 512*1024;
    byte[] codeBuffer = new byte[nBytes];
    HttpURLConnection connection = null, connection2;
    // This flag is set true here, so a stopMonitoring call made before readURL starts has no
    // effect. The flag is only checked at the top of each poll.
    monitoringData = true;
    long oldTime = 0, urlTime;

    appletMessage("Start monitoring");
    while (monitoringData) {
      totalIn = 0;
      in1 = 0;
      i = 0;
      boolean errorFlag = false;
      try {
        connection = (HttpURLConnection) gwURL.openConnection();
      }
      catch (Exception e) {
        appletMessage("Waiting for monitoring file to be created");
        // wait a bit and try again
        sleepTime(5000);
        continue;
      }
      // check the last modified time on the file so data isn't processed twice
      try {
        // HEAD fetches only the headers, which is enough to read Last-Modified. A failure here is
        // ignored and the time is still queried.
        connection.setRequestMethod("HEAD");
        connection.connect();
      }
      catch (Exception e) {
      }
      // oldTime starts at 0, so the first poll that reports a modification time always downloads
      // the file.
      urlTime = connection.getLastModified();
      // not modified since last time, wait 10 seconds and check again
      if (urlTime == oldTime) {
        appletMessage("Polling for data");
        connection.disconnect();
        sleepTime(2000);
        appletMessage("Polling for data .");
        sleepTime(2000);
        appletMessage("Polling for data . .");
        sleepTime(2000);
        appletMessage("Polling for data . . .");
        sleepTime(2000);
        appletMessage("Polling for data . . . .");
        sleepTime(2000);
      }
      else {
        connection.disconnect();
        oldTime = urlTime;
        // if the data stream can't be opened, try again
        try {
          // A new connection is needed for the body because the first one was sent as HEAD.
          connection2 = (HttpURLConnection) gwURL.openConnection();
          connection2.connect();
          urlIn = connection2.getInputStream();
        }
        catch (Exception e) {
          // The download is retried on the next pass of the polling loop, with no sleep first.
          continue;
        }
        in = new DataInputStream(urlIn);
        // check if file is already partially read (so only new data is read out of file)
        int nSkipped = 0;
        // bytesRead persists across polls, so each download starts from byte 0 again and skips
        // what earlier passes already handled. skipBytes may skip fewer bytes than asked, so it
        // loops, and a return of 0 means the stream ended early.
        while (nSkipped < bytesRead) {
          try {
            int skipped = in.skipBytes(bytesRead - nSkipped);
            if (skipped <= 0) {
              break;  // end of stream
            }
            nSkipped += skipped;
          }
          catch (Exception e) {
            System.out.println("readURL skip: " + e);
            errorFlag = true;
            break;
          }
        }
        // The end-of-stream check is at the top, so the last partial chunk read before -1 is still
        // appended below before the loop exits.
        while (!errorFlag) {
          // Fills codeBuffer in pieces of up to 512 KiB (524288 bytes). read() may return fewer
          // bytes than requested, so in1 accumulates until the buffer is full or the stream ends.
          while (in1 < nBytes) {
            try {
              i = in.read(codeBuffer, in1, nBytes - in1);
              if (i != -1) {
                in1 += i;
                appletMessage("Reading data:  " + in1);
              }
              else {
                errorFlag = true;
                break;
              }
            }
            catch (Exception e) {
              System.out.println("readURL: " + e);
              errorFlag = true;
              break;
            }
          }
          // When this chunk plus a small margin would not fit, bigBuffer grows by 4 MiB
          // (512*1024*8 = 4194304 bytes) and the existing bytes are copied over. For example,
          // 4194304 becomes 8388608.
          if (totalIn+in1+2 > bufferSize) {
            byte[] newBuffer1 = new byte[bufferSize];
            for (int j = 0; j < bufferSize; j++) {
              newBuffer1[j] = bigBuffer[j];
            }
            bigBuffer = new byte[bufferSize+512*1024*8];
            for (int j = 0; j < bufferSize; j++) {
              bigBuffer[j] = newBuffer1[j];
            }
            bufferSize += 512*1024*8;
            System.out.println("bufferSize = " + bufferSize);
            newBuffer1 = null;
          }

          for (int j = 0; j < in1; j++) {
            bigBuffer[totalIn] = codeBuffer[j];
            totalIn++;
          }
          in1 = 0;
        }
        try {
          in.close();
          connection2.disconnect();
        }
        catch (Exception e) {
          System.out.println(e);
        }

        // Four zero bytes right after the data make the next readInt return 0, which is PINGED.
        // That ends the pass through the normal path instead of an EOF, and it stops stale bytes
        // from an earlier, longer pass from being read as commands, because bigBuffer is reused
        // across polls.
        bigBuffer[totalIn] = 0;
        bigBuffer[totalIn+1] = 0;
        bigBuffer[totalIn+2] = 0;
        bigBuffer[totalIn+3] = 0;

        // The stream covers the whole of bigBuffer, including the padding and any bytes past it.
        // Only the PINGED produced by the padding keeps parsing within totalIn.
        ByteArrayInputStream bais = new ByteArrayInputStream(bigBuffer);
        in = new DataInputStream(bais);

        readingURL = true;
        boolean done = false;
        while (!done) {
          try {
            code = in.readInt();
            in.readInt();
            // While reading from a URL, dataset commands only count repaints instead of
            // repainting. Every frame is repainted once per 100 such commands, and again at the
            // end of a pass or on a stop.
            if (code == PINGED || code == STOP_POLLING || repaints == 100) {
              Enumeration allFrames = frameManager.getGraphFrames().elements();
              while (allFrames.hasMoreElements()) {
                ((GraphFrame)allFrames.nextElement()).repaint();
              }
              repaints = 0;
            }
            // Ends this pass but not the polling loop. readingURL goes back to false, so later
            // dataset commands repaint at once.
            if (code == PINGED) {
              readingURL = false;
              done = true;
              continue;
            }
            // STOP_POLLING ends both the pass and the outer polling loop.
            if (code == STOP_POLLING) {
              done = true;
              monitoringData = false;
              appletMessage("Stopped polling.");
              continue;
            }
            // Counts the 8 header bytes (code plus the discarded int). PINGED and STOP_POLLING
            // continue before this line, so their 8 bytes are never added to bytesRead.
            bytesRead += 8;
            int before = bais.available();
            processCommand(code);
            // bytesRead is the file offset already processed, so the next poll can skip it. before
            // - available() is how far this command moved the stream, but the max() caps the count
            // at totalIn so that reading into the zero padding or stale buffer bytes is not
            // counted. Example: with a 100-byte buffer and totalIn 40, a command starting at
            // offset 8 and stopping at 30 gives max(70, 60) = 70, so 22 bytes are counted; one
            // stopping at 44 gives max(56, 60) = 60, so 32 bytes are counted and the count ends at
            // offset 40.
            int bytesNow = before - Math.max(bais.available(), bigBuffer.length - totalIn);
            bytesRead += bytesNow;
          }
          catch (Exception e) {
            System.err.println("GraphWindowServer::readURL exception: " + e);
            // Any decoding error stops monitoring for good, not just this pass.
            monitoringData = false;
            break;  // break out of while (done ...)
          }
        }  // while (!done)
        // if get here, done
        try {
          in.close();
          connection2.disconnect();
        }
        catch (Exception e) {
          System.err.println("GraphWindowServer::readURL exception: " + e);
          break;  // break out of while (monitoringData)
        }
      }
    } // while (monitoringData)
    System.out.println("total bytesRead = " + bytesRead);
  }

/*------------------------------------------------------------------------
 *   readFile
 *-----------------------------------------------------------------------*/

  public synchronized void readFile(String fileName) {
    int code;
    FileInputStream fi = null;
    try {
      fi = new FileInputStream(fileName);
      in = new DataInputStream(fi);
    }
    catch (FileNotFoundException fnf) {
      System.out.println("File not found for reading:  " + fileName);
      return;
    }
    catch (Exception e) {
      System.out.println("exception: " + e);
      return;
    }
    while(in != null) {
      try {
        code = in.readInt();
        in.readInt();   // read past dummy code (?)
        processCommand(code);
      }
      catch(EOFException eofe) {
        try {
          in.close();
          fi.close();
          break;
        }
        catch (Exception e) {
          System.out.println("readFile close exception: " + e);
          break;
        }
      }
      catch (Exception e) {
        System.out.println("readFile exception: " + e);
        break;
      }
    }
  }


/*------------------------------------------------------------------------
 *    processCommand
 *-----------------------------------------------------------------------*/
/*
 *
 * Check syntax of command and store data in an instance of GraphWindow.
 * This GraphWindow instance is handed off to a GraphFrame instance to draw it.
 * Just before the NULL command (0) is received, GraphWindowServer will scale and
 * write the data (cmd=55) or data table (cmd=61) to the screen.
 */

  private int processCommand(int code) {
    // Callers ignore this count. readURL measures how far each command got from the stream
    // position instead.
    int value = 0;
    switch(code) {
      case REGISTER_DATASOURCE:
        value = registerDataSource();  // data source stats
        break;
      case XML:
        EMLProc proc = new EMLProc();
        String str = readXML();
        proc.proccessString(str);
        Vector<GraphWindow> gwc = proc.getGraphWindowVector();
        setupWindow(gwc);
        break;
      case GRAPHWINDOW_DISPLAY:
        displayGraphWindow();
        break;
      case UPDATE:
        value = update();
        break;
      case DISPLAY:   // graph data
        value = display();
        break;
      case DATASET_DISPLAY:  // data point(s) from a dataset
        value = datasetDisplay();
        break;
      case DATASET_ADD_POINTS:
        value = datasetAddPoints();
        break;
      case PINGED:
        value = pinged();
        break;
      case END_DATASOURCE:
        break;
      case CLOSE_WINDOWS:
        value = closeWindows();
        break;
      case VISUAL_STATE:
        getVisualState();
        break;
      case PRINT:
        print();
        break;
      case STOP_POLLING:
        break;
      default:
        System.out.println("Got undefined command ... " + code);
        break;
    }
    return value;
  }

// read the source info sent with a ping
  private synchronized int pinged() {
    System.out.println("pinged");
    return new ElVisSource().read(in);
  }


  private synchronized int registerDataSource() {
    ElVisSource elvisSource = new ElVisSource();
    int bytesRead = elvisSource.read(in);
    return bytesRead;
  }


  private synchronized int closeWindows() {
    ElVisSource elvisSource = new ElVisSource();
    int bytesRead = elvisSource.read(in);
    // The source record is read before the frames close, so the stream stays positioned after this
    // command.
    frameManager.killAllFrames(false);
    return bytesRead;
  }


  private synchronized int display() {
    GraphWindow graphWindow = new GraphWindow("");
    int bytesRead = new ElVisSource().read(in) + graphWindow.read(in);
    graphWindow.originalClient = myName;
    // if it is a histogram, and a window already exists, put in here
    if (graphWindow.getType() == 8) {
      // check if GraphFrame already exists, if so just append data instead
      // of displaying the whole histogram again
      boolean alreadyExist = false;
      Vector tempV2 = frameManager.getGraphFrames();
      GraphFrame graphFrame = null;
      Enumeration frames = tempV2.elements();
      while (frames.hasMoreElements()) {
        graphFrame = (GraphFrame)frames.nextElement();
        if (graphWindow.getName().equals(graphFrame.getFrameTitle())) {
          alreadyExist = true;
          graphFrame.graphWindow.fxtAddPoints(graphWindow);
          graphFrame.repaint();
          break;
        }
      }
      if (!alreadyExist) {
        setupWindow(graphWindow);
      }
    }
    else {
      setupWindow(graphWindow);
    }
    return bytesRead;
  }


/*------------------------------------------------------------------------
 *    update
 *-----------------------------------------------------------------------*/
/*
 * The client is requesting that a GraphFrame instance set to a graphWindow
 * instance be replaced with a new graphWindow instance.
 *      
 * Check if a GraphFrame instance with the specified name exists.
 * If not create one.  If one exists just replace the old graphWindow
 * instance with the new one.
 */

  private synchronized int update() {
    GraphWindow graphWindow = new GraphWindow("");
    int bytesRead = new ElVisSource().read(in);
    bytesRead += graphWindow.read(in);
    graphWindow.originalClient = myName;
     // check if GraphFrame already exists, if so update it
    boolean alreadyExist = false;
    Vector tempV2 = frameManager.getGraphFrames();
    GraphFrame graphFrame = null;
    Enumeration frames = tempV2.elements();
    while (frames.hasMoreElements()) {
      graphFrame = (GraphFrame)frames.nextElement();
      // Replaces the contents of the first frame whose title matches. Otherwise the window is
      // shown as new.
      if (graphWindow.getName().equals(graphFrame.getFrameTitle())) {
        alreadyExist = true;
        graphFrame.update(graphWindow);
        graphFrame.repaint();
        break;
      }
    }
    if (!alreadyExist) {
      setupWindow(graphWindow);
    }
    return bytesRead;
  }


/*------------------------------------------------------------------------
 *   displayGraphWindow
 *-----------------------------------------------------------------------*/
/*
 *  serialized graphWindow received.
 */

  private synchronized void displayGraphWindow() {
    ElVisSource source = new ElVisSource();
    source.read(in);
    GraphWindow graphWindow = new GraphWindow("");
    graphWindow = graphWindow.readSerial(in);
    setupWindow(graphWindow);
  }


/*------------------------------------------------------------------------
 *   setupWindow for a single graphWindow instance
 *-----------------------------------------------------------------------*/

  private void setupWindow(GraphWindow graphWindow) {
    // When any TriMesh parameter was applied to an existing frame, the window is neither appended
    // nor opened, and it is not sent to the collaborator frame.
    if (processTriMesh(graphWindow)) {
      return;
    }

    // add to an existing collector frame if there is one, otherwise open a new frame

    GraphFrame graphFrame = frameManager.getCollector(graphWindow);
    if (graphFrame != null) {
      graphFrame.append(graphWindow);
      graphFrame.revalidate();
      graphFrame.repaint();
    }
    else {
      // New frames are 20 px smaller than the manager in each direction.
      int graphFrameWidth = frameManager.getWidth() - 20;
      int graphFrameHeight = frameManager.getHeight() - 20;
      graphFrame = new GraphFrame(graphWindow, graphFrameWidth, graphFrameHeight, frameManager);
      graphFrame.updateVCR();
      frameManager.receivedDataSet(graphFrame);
      graphFrame.setCollaboratorFrame(collaboratorFrame);
      graphFrame.setGraphEditor(frameManager.getGraphEditor());
      graphFrame.setWhiteBoardFrame(whiteboardFrame);
      if (graphWindow.collector) {
        graphFrame.collector = true;
      }
    }
    // Forwarded whether the window was appended to a collector or opened in a new frame.
    if (collaboratorFrame != null) {
      collaboratorFrame.sendGraphWindow(graphWindow);
    }
  }


/*------------------------------------------------------------------------
 *   setupWindow for a Vector of graphWindow instance
 *-----------------------------------------------------------------------*/

  private void setupWindow(Vector graphV) {
    for (int i = 0; i < graphV.size(); i++) {
      GraphWindow graphWindow = (GraphWindow) graphV.elementAt(i);
      graphWindow.originalClient = myName;
      // test for an update instruction
      boolean update = false;
      // Updates every frame whose title matches, not just the first. A new window is set up only
      // when none matched.
      if (graphWindow.update) {
        Vector tempV2 = frameManager.getGraphFrames();
        GraphFrame graphFrame = null;
        Enumeration frames = tempV2.elements();
        while (frames.hasMoreElements()) {
          graphFrame = (GraphFrame)frames.nextElement();
          if (graphWindow.getName().equals(graphFrame.getFrameTitle())) {
            graphFrame.update(graphWindow);
            graphFrame.repaint();
            update = true;
          }
        }
      }
      if (!update) {
        setupWindow(graphWindow);
      }
      // Runs for every window, whether it was updated or newly set up, so each DataTable's graph
      // editor gets its fields.
      for (int j = 0; j < graphWindow.graphV.size(); j++) {
        Class c = graphWindow.graphV.get(j).getClass();
        if (c.getName().equals("sv.graph.DataTable")) {
          DataTable dt1 = (DataTable)graphWindow.graphV.get(j);
          dt1.getGraphPanel().graphEditor.setFields(dt1, 7, dt1.getGraphPanel().scopePanel);
        }
      }
    }
  }


/*------------------------------------------------------------------------
 *   processTriMesh
 *-----------------------------------------------------------------------*/
/*
 * Apply new parameters to TriMesh instances already shown in a GraphFrame.
 * Returns true if at least one mesh was updated.
 */

  private boolean processTriMesh(GraphWindow graphWindow) {
    boolean processed = false;
    for (int i = 0; i < graphWindow.graphV.size(); i++) {
      Class c = graphWindow.graphV.elementAt(i).getClass();
      if (c.getName().equals("sv.graph.TriMesh")) {
        TriMesh newTriMesh = (TriMesh)graphWindow.graphV.elementAt(i);
        if (newTriMesh.param != null) {
          Vector graphFrames = frameManager.getGraphFrames();
          // Only the first matching frame that holds a mesh with this name is changed, because of
          // the break.
          for (int j = 0; j < graphFrames.size(); j++) {
            GraphFrame graphFrame = (GraphFrame)graphFrames.elementAt(j);
            if (graphWindow.getName().equals(graphFrame.getFrameTitle())) {
              TriMesh triMesh = graphFrame.getMesh(newTriMesh.name);
              if (triMesh != null) {
                triMesh.setParameter(newTriMesh.paramName, newTriMesh.param);
                graphFrame.repaint();
                processed = true;
                break;
              }
            }
          }
        }
      }
    }
    return processed;
  }


/*------------------------------------------------------------------------
 *    getVisualState
 *-----------------------------------------------------------------------*/

  private synchronized void getVisualState() {
    VisualState vs;
    ElVisSource elvisSource = new ElVisSource();
    elvisSource.read(in);
    vs = new VisualState("");
    vs = vs.readSerial(in);
    if (collaboratorFrame != null) {
      collaboratorFrame.observeVisualState(vs);

      if (vs.requestReturn) {
        VisualState visualState = collaboratorFrame.createVisualState(collaboratorFrame.myName, vs.originator);
        collaboratorFrame.sendVisualState(visualState);
      }
    }

    // process the rest of the visual state transaction
    int graphFrameWidth = frameManager.getWidth() - 20;
    int graphFrameHeight = frameManager.getHeight() - 20;
    GraphFrame graphFrame;
    GraphWindow graphWindow;
    Vector vec3 = frameManager.getGraphFrames();
    GraphFrame gf = null;
    for (int j = 0; j < vs.graphWindowV.size(); j++) {
      graphWindow = vs.graphWindowV.elementAt(j);
      if (graphWindow.isInteraction) {
        // -1 tile, -2 iconify, -3 deiconify
        if (graphWindow.interaction.getType() == Interaction.Tile) {
          frameManager.tile();
          break;
        }
        else if (graphWindow.interaction.getType() == Interaction.Hide) {
          frameManager.iconify(true);
          break;
        }
        else if (graphWindow.interaction.getType() == Interaction.Show) {
          frameManager.iconify(false);
          break;
        }
        // find the GraphFrame and attach the interaction to it for processing
        else {
          Enumeration allFrames2 = vec3.elements();
          while (allFrames2.hasMoreElements()) {
            gf = (GraphFrame)allFrames2.nextElement();
            if (graphWindow.getName().equals(gf.getFrameTitle())) {
              // deselect any selected windows
              frameManager.unselectAll();
              gf.processInteraction(graphWindow);
              break;
            }
          }
        }
      }
      else {
        // Non-interaction windows always open a new frame, even if one with the same title exists.
        graphFrame = new GraphFrame(graphWindow, graphFrameWidth, graphFrameHeight,
          frameManager);
        graphFrame.updateVCR();
        frameManager.receivedDataSet(graphFrame);
        graphFrame.setCollaboratorFrame(collaboratorFrame);
        graphFrame.setGraphEditor(frameManager.getGraphEditor());
        graphFrame.setWhiteBoardFrame(whiteboardFrame);
      }
    }
  }

  
/*------------------------------------------------------------------------
 *    print
 *-----------------------------------------------------------------------*/

  private synchronized void print() {
    String graphWindowName = null;
    String fxt = null;
    boolean postscript = false;
    int graphWidth = 0, graphHeight = 0, nBytes;

    // get the ElVisSource instance
    ElVisSource elvisSource = new ElVisSource();
    elvisSource.read(in);

    try {
      // Wire layout: length-prefixed name, width, height, then length-prefixed fxt text. Strings
      // are decoded with the platform default charset.
      nBytes = in.readInt();
      byte [] buffer = new byte [nBytes];
      in.readFully(buffer);
      graphWindowName = new String(buffer);

      graphWidth = in.readInt();
      graphHeight = in.readInt();

      nBytes = in.readInt();
      buffer = new byte [nBytes];
      in.readFully(buffer);
      fxt = new String(buffer);
    }
    catch (Exception e) {
      System.out.println("Data receiving error(57).");
      return;
    }

    Vector tempV2 = frameManager.getGraphFrames();
    boolean found = false;
    GraphFrame graphFrame = null;
    Enumeration frames = tempV2.elements();
    while (frames.hasMoreElements()) {
      graphFrame = (GraphFrame)frames.nextElement();
      // Frames are matched by title, and the first match is printed.
      if (graphWindowName.equals(graphFrame.getFrameTitle())) {
        found = true;
        break;
      }
    }
    if (!found) {
      System.out.println("GraphwWindow " + graphWindowName + " not found for printing graph");
      return;
    }
    graphFrame.printGraph(graphWidth, graphHeight, fxt, postscript);
  }


/*------------------------------------------------------------------------
 *    datasetDisplay
 *-----------------------------------------------------------------------*/
/*
 * Communication commands for the data:
 *
 * int    bytes read
 * int    byte count for GraphWindow name
 * byte[] GraphWindow name
 * int    Fxt name byte count
 * byte[] Fxt name
 * int    byte count for Data1DIndex
 * byte[] Data1DIndex
 *
 */

  private synchronized int datasetDisplay() {
    String graphWindowName = null, fxtName = null;
    int nBytes, bytesRead = 0;
    Data1DIndex data1D = null;

    ElVisSource source = new ElVisSource();
    bytesRead = source.read(in);

    try {
      // read in graphWindowName
      nBytes = in.readInt();
      byte [] buffer = new byte [nBytes];
      in.readFully(buffer);
      graphWindowName = new String(buffer);
      // The 4 is the length int that comes before the name bytes.
      bytesRead += 4+nBytes;
      // read in fxtName
      nBytes = in.readInt();
      buffer = new byte [nBytes];
      in.readFully(buffer);
      fxtName = new String(buffer);
      bytesRead += 4+nBytes;
      // read in Data1DIndex
      data1D = new Data1DIndex();
      data1D.read(in);
      bytesRead += data1D.bytesRead;
    }
    catch (Exception e) {
      System.out.println("Data receiving error(datasetDisplay).");
      return bytesRead;
    }

    // create the GraphWindow, Fxt and Fx instances for displaying
    GraphWindow newGraphWindow = new GraphWindow(graphWindowName);
    Fxt fxt = new Fxt(fxtName);
    fxt.addDataset(data1D);
    // add the Fxt to the new GraphWindow
    newGraphWindow.addGraph(fxt);

    Vector tempV2 = frameManager.getGraphFrames();
    boolean found = false;
    GraphFrame graphFrame = null;
    Enumeration frames = tempV2.elements();
    while (frames.hasMoreElements()) {
      graphFrame = (GraphFrame)frames.nextElement();
      if (newGraphWindow.getName().equals(graphFrame.getFrameTitle())) {
        found = true;
        graphFrame.graphWindow.addFxt(newGraphWindow);
        // During URL reading the repaint is deferred to the batched repaint in readURL.
        if (!readingURL) {
          graphFrame.repaint();
        }
        else {
          repaints++;
        }
        break;
      }
    }
    if (!found) {
      System.out.println("GraphwWindow " + newGraphWindow.getName() + " not found for adding fxt");
    }
    return bytesRead;
  }


  private String readXML() {
    int c;
    StringBuffer stringBuffer = new StringBuffer();
    try {
      // Reads up to end of stream, so an XML document must be the last thing in the stream. Bytes
      // are turned into chars one to one, so only single-byte text comes through unchanged.
      while ((c = in.read()) >= 0) {
        stringBuffer.append((char)c);
      }
    }
    catch (Exception io) {
      System.out.println("**Problem reading string stream!**");
      io.printStackTrace();
    }
    // the first 8 bytes of the document were already read as the command code
    // and the int that follows it
    return "<?xml ve" + stringBuffer.toString();
  }


/*------------------------------------------------------------------------
 *    datasetAddPoints
 *-----------------------------------------------------------------------*/
/*
 *
 * Communication commands for the data:
 *
 * int    bytes read
 * int    byte count for GraphWindow name
 * byte[] GraphWindow name
 * int    Fx name byte count
 * byte[] Fx name
 * int    byte count for Data1D
 * byte[] Data1D
 *
 */

  private synchronized int datasetAddPoints() {
    String graphWindowName = null, fxName = null;
    int nBytes, bytesRead = 0;
    Data1D data1D = null;

    ElVisSource source = new ElVisSource();
    bytesRead = source.read(in);

    try {
      // read in graphWindowName
      nBytes = in.readInt();
      byte [] buffer = new byte [nBytes];
      in.readFully(buffer);
      graphWindowName = new String(buffer);
      bytesRead += 4+nBytes;
      // read in fxName
      nBytes = in.readInt();
      buffer = new byte [nBytes];
      in.readFully(buffer);
      fxName = new String(buffer);
      bytesRead += 4+nBytes;
      // read in Data1D
      data1D = new Data1D();
      data1D.read(in);
      bytesRead += data1D.bytesRead;
    }
    catch (Exception e) {
      System.out.println("Data receiving error(70).");
      return bytesRead;
    }

    // create the GraphWindow, Fx and Data1D instances for displaying
    GraphWindow newGraphWindow = new GraphWindow(graphWindowName);
    Fx fx = new Fx(fxName);
    fx.addDataset(data1D);
    // add the Fx to the new GraphWindow
    newGraphWindow.addGraph(fx, 0, 0);

     Vector tempV2 = frameManager.getGraphFrames();
     boolean found = false;
     GraphFrame graphFrame = null;
     Enumeration frames = tempV2.elements();
     while (frames.hasMoreElements()) {
       graphFrame = (GraphFrame)frames.nextElement();
       if (newGraphWindow.getName().equals(graphFrame.getFrameTitle())) {
         found = true;
         // The points are merged into the existing frame's window. The temporary window only
         // carries the name and data.
         graphFrame.graphWindow.addPoints(newGraphWindow);
         if (!readingURL) {
           graphFrame.repaint();
         }
         else {
           repaints++;
         }
         break;
       }
     }
     if (!found) {
       System.out.println("GraphwWindow " + newGraphWindow.getName() + " not found for adding fxt");
     }
     return bytesRead;
  }


  /**
   * Returns 0 on any read error, which cannot be told apart from a real 0.
   */
  public int readInt() {
    try {
      return in.readInt();
    }
    catch (Exception e) {
      System.out.println(e);
      return 0;
    }
  }


  /**
   * Returns 0.0 on any read error, which cannot be told apart from a real value.
   */
  public float readFloat() {
    try {
      return in.readFloat();
    }
    catch (Exception e) {
      System.out.println("readFloat " + e);
      return (float)0.0;
    }
  }


  /**
   * An interrupt is logged and swallowed, so it cannot cut a poll wait short.
   */
  private void sleepTime(int millis) {
    try {
      sleep(millis);
    }
    catch (Exception e) {
      System.out.println("GraphWindowServer:  Could not sleep " + millis);
    }
  }


  private void appletMessage(String message) {
    if (isApplet) {
      applet.showStatus(message);
    }
    else {
      System.out.println(message);
    }
  }

}
