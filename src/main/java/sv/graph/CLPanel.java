/*
 * Provides a console panel that sends each typed line to a servlet as an HTTP GET and streams the
 * program's reply into an HTML view. connectToServlet builds each request and, except for the
 * visual-state and collector requests, hands the response stream to the CLReader thread. That
 * thread reads length-prefixed chunks, turns ANSI bold, underline and reverse codes into HTML, and
 * appends them through updateConsole. It keeps asking for the next burst until a reply ends. The
 * reader and enterText share the reading flag, which enterText polls to wait for a reply. Programs
 * starting with "rplot" also get an MDS connect tab and a script editor tab that drive the console
 * through enterText.
 */
package sv.graph;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.text.Document;

import org.jdesktop.swingworker.SwingWorker;

import sv.graph.event.NetCDFEvent;
import sv.service.ScriptEditorPanel;

/**
 * Command line console panel that exchanges input and output with the servlet.
 */

public class CLPanel extends JPanel implements KeyListener, FocusListener, ActionListener {

  private static final long serialVersionUID = 7957766422543509717L;
  JEditorPane console;
  public JTextField input;
  JScrollPane scrollingConsole;
  /**
   * Upper bound on the size of a single read from the reply stream in readChunk; longer chunks are
   * read in several pieces.
   */
  final static int BUF=4096;
  /**
   * HTML body accumulated over the whole session; updateConsole appends to it and re-renders all
   * of it.
   */
  String consoleText;
  /**
   * Session identifier sent as the id parameter of every request, so the servlet can tie requests
   * to one console.
   */
  String idString;
  /**
   * Request prefixes chosen by index in connectToServlet: 0 starts a program, 1 sends input, 2
   * asks for the next burst, 3 and 4 are read here directly, and 5 starts a numpy session.
   */
  String codes[] = { "runcl=", "inputcl=", "readcl=", "getVisualState=",
                     "getCollector=", "sendPython="};
  /**
   * The first four are ANSI bold, underline, reverse and reset with a backslash before '[' so they
   * work as regular expressions; the last four are the same codes as literal text.
   */
  char[][] tseqs = { {'\033', '\\', '[', '1', 'm'}, {'\033', '\\', '[', '4', 'm'},
                     {'\033', '\\', '[', '7', 'm'}, {'\033', '\\', '[', '0', 'm'},
                     {'\033', '[', '1', 'm'}, {'\033', '[', '4', 'm'},
                     {'\033', '[', '7', 'm'}, {'\033', '[', '0', 'm'} };
  /**
   * seqsrx holds the regex forms and seqs the literal forms; reps holds the opening tags for bold,
   * underline and reverse (white on black), then the matching closing tags three places later.
   */
  String seqs[] = new String[4],
         seqsrx[] = new String[4],
         reps[] = { "<b>", "<u>", "<span style=\"color:#ffffff;background-color:#000000;\">",
                    "</b>", "</u>", "</span>"  };

  String servlet;
  JButton        indicator;
  CLReader clReader;
  VisualState visualState = new VisualState();
  JFrameManager frameManager;
  public String host, application, user, id;
  GraphFrame parentFrame;
  String program;
  private String inputText = new String("");
  /**
   * Running total of graph windows received in visual states.
   */
  private int GWcount = 0;
  String curCommand;
  /**
   * Command history: comIndex is the history cursor, and curCommand saves the unsent text while
   * the user browses with the arrow keys.
   */
  LinkedList<String> comStack = new LinkedList<String>();
  int comIndex = 0;
  JTabbedPane tabPane;
  JButton submit;
  MDSPanel guiPanel;
  JPanel cmdPanel;
  ScriptEditorPanel editorPanel;

  /**
   * Written with &#160; in place of spaces because the reader converts every space in program
   * output to &#160; before it reaches the console.
   */
  final public static String RPLOT_MAIN_PROMPT =
    "*RPLOT*&#160;MAIN:&#160;&#160;ENTER&#160;RUN&#160;ID&#160;(MAX&#160;8&#160;CHARS)&#160;OR&#160;0&#160;TO&#160;QUIT";

  public CLPanel(String program, String servlet, JFrameManager frameManager,
                 GraphFrame parent){
    super();
    this.servlet = servlet;
    this.program = new String(program);
    this.frameManager = frameManager;
    this.parentFrame = parent;
    // Splits tseqs so that index i of seqsrx and seqs names the same code, for example i = 0 is
    // bold in both.
    for(int i = 0; i < 4; i++){
      seqsrx[i] = new String(tseqs[i]);
      seqs[i] = new String(tseqs[i + 4]);
    }
    setLayout(new GridLayout(1,1));
        cmdPanel = new JPanel(new GridBagLayout());
        tabPane = new JTabbedPane();
	indicator = new JButton(" >> ");
        indicator.setBorder(new EmptyBorder(2, 2, 2, 0));
	input = new JTextField();
	console=new JEditorPane("text/html","");
        console.setEditable(false);
	scrollingConsole=new JScrollPane(console);
	input.addFocusListener(this);
	input.setFocusable(true);
	input.requestFocusInWindow();
	MouseAdapter mouseListener = new MouseAdapter(){
	    public void mouseClicked(MouseEvent me){
	        input.requestFocusInWindow();
            }
            public void mouseEntered(MouseEvent me){
                input.requestFocusInWindow();
            }
        };
	console.addMouseListener(mouseListener);
	Font font=new Font("Monospaced",Font.BOLD,12);
	input.setFont(font);
	input.addKeyListener(this);

        //Formatting Console

        GridBagConstraints gc = new GridBagConstraints();
        gc.gridx = 0;
        gc.gridy = 0;
        gc.weighty = 1;
        gc.weightx = 1;
        gc.gridwidth = 2;
        gc.fill = GridBagConstraints.BOTH;
        gc.anchor = GridBagConstraints.WEST;
        cmdPanel.add(scrollingConsole, gc);
        gc.gridwidth = 1;
        gc.gridx = 0;
        gc.gridy = 1;
        gc.weightx = 0;
        gc.weighty = 0;
        gc.fill = GridBagConstraints.NONE;
        cmdPanel.add(indicator, gc);
        gc.gridwidth = 1;
        gc.gridx = 1;
        gc.gridy = 1;
        gc.weightx = 1;
        gc.weighty = 0;
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.anchor = GridBagConstraints.EAST;
        cmdPanel.add(input, gc);

        // For rplot the command panel becomes the first tab, and initRplot later adds the tab pane
        // itself; other programs show the command panel alone.
        if(program.startsWith("rplot")){
          tabPane.add("Command Line", cmdPanel);

        }
        else {
          add(cmdPanel);
        }
	input.setForeground(Color.RED);
	indicator.addActionListener(this);
	Date d = new Date();
	// DDD is the day of the year, so the id combines the host name with a timestamp down to
	// milliseconds.
	SimpleDateFormat sdf = new SimpleDateFormat("DDD_HH_mm_ss_S");
	String dateString = sdf.format(d);
	try {
	    idString = InetAddress.getLocalHost().getHostName() + ":" +
		dateString;
	}
	catch (IOException e) {
	    System.out.println("idString = " + idString + " " + e);
	    idString = new String("applet:" + dateString);
	}
	consoleText = "";
	// The reader thread is started before the first request so that it is already polling when
	// connectToServlet hands it a stream.
	clReader = new CLReader(this);
	clReader.start();

        int codeIndex = 0;
        System.out.println("" + program);
        // The assignments below change only the constructor parameter, so the dataset name (or
        // ";null" if it cannot be read) goes into the request while the field keeps the plain
        // program name.
        if(program.contains("numpy")){
          System.out.println("execPathS contains numpy");
          try{
            program = program + ";" + ElVis.frameManager.getDatasetName();
          }
          catch(Exception ee){
            program = program + ";null";
          }
          codeIndex = 5;
          System.out.println("codes initialized, still alive");
        }
        // Code 0 starts the program, or code 5 starts a numpy session.
        connectToServlet(codeIndex, program);
        if(this.program.startsWith("rplot")){
          initRplot();
        }
    }

    public void actionPerformed(ActionEvent ae){
      input.grabFocus();
    }

    public void focusGained(FocusEvent fe){
      indicator.setBackground(new Color(  0, 150, 0 ));
    }

    public void focusLost(FocusEvent fe){
      indicator.setBackground(new Color(  204, 204, 204));
    }



    public void keyPressed(KeyEvent ke) {
    }

    public void keyReleased(KeyEvent ke) {


      // History browsing only runs while the input field has focus and at least one command has
      // been sent.
      if(input.hasFocus() && comStack.size() > 0){
        // Up saves the draft on the first press and then shows the entry at comIndex, stepping
        // back; with history [a, b] two presses show b then a and leave comIndex at -1, where
        // further presses do nothing.
        if(ke.getKeyCode() == KeyEvent.VK_UP && comIndex > -1){

          if(comIndex == comStack.size()){
            curCommand = new String(input.getText());
            comIndex--;
          }
          if(comIndex < comStack.size()){
            input.setText(comStack.get(comIndex));
            comIndex = comIndex - 1;
          }
        }

        else if (ke.getKeyCode() == KeyEvent.VK_DOWN){
          // From -1, Down jumps to 1, so with [a, b] it shows b and moves to 2; once comIndex
          // equals the history size, the saved draft is put back.
          if(comIndex == -1){
            comIndex = comIndex + 2;
          }
          if(comIndex == comStack.size() && curCommand != null){
            input.setText(curCommand);
          }
          else if (comIndex > -1 && comIndex < comStack.size()){
            input.setText(comStack.get(comIndex));
            comIndex = comIndex + 1;
          }
        }
      }
    }
    /**
     * Enter records the line in history, resets the cursor past the end, echoes the line in bold
     * red, and sends it with code 1.
     */
    public void keyTyped(KeyEvent ke) {
      if(ke.getKeyChar() == '\n'){
        String temp;
        temp = input.getText();
        comStack.add(temp);
        curCommand = null;
        comIndex = comStack.size();
        input.setText("Connecting...");
        updateConsole("<div style=\"color:#ff0000;\"><b>" + temp +
			      "\n</b></div>");
        connectToServlet(1, temp);
        input.setText("");
      }
    }


    /**
     * Returns the length characters of console HTML that follow the last occurrence of
     * transpPrompt, or " " when the prompt is absent, since lastIndexOf then yields hindex =
     * prompt length - 1; at least length characters must follow the prompt for substring to
     * succeed.
     */
    public String getNextTry(String transpPrompt, int length){
	    System.out.println("getNextTry " + transpPrompt);
	    String text = console.getText();
 	    int hindex = text.lastIndexOf(transpPrompt) + transpPrompt.length();
 	    if(hindex < transpPrompt.length())
	      return " ";
	    return text.substring(hindex, hindex + length);
    }

    /**
     * Sends text as if typed; reading is set before the request so the wait loop below cannot see
     * a stale false from an earlier reply.
     */
    public void enterText(String text, boolean waitForReply){
      input.setText(text);
      inputText = new String(text);
      comStack.add(inputText);
      curCommand = null;
      comIndex = comStack.size();
      updateConsole("<div style=\"color:#ff0000;\"><b>" + text + "\n</b></div>");
      clReader.reading = true;
      connectToServlet(1, text);
      input.setText("");
      // Blocks the calling thread until CLReader clears reading at the end of the reply, or
      // connectToServlet clears it after a failed request, so it must not be called with
      // waitForReply on the event thread.
      while(waitForReply && clReader.reading){
        try{
          SleepThread.sleep(500);
        }
        catch(Exception e){
        }
      }
    }


    private int connectToServlet(int codeIndex, String text) {
	String str = servlet + "?";
	// Every space in the text becomes '%' in the query; for example "run abc" with code 1 gives
	// servlet?inputcl=run%abc&id=host:timestamp.
	String urlString = str +
	    codes[codeIndex] + text.replace(' ', '%') +
	    "&id=" + idString;
	System.out.println(
	    "connectoToServlet: " + codeIndex + "  " + urlString);
	try{
	    URL url;
	    DataInputStream in;
	    url = new URL(urlString);
	    URLConnection urlConnection = url.openConnection();
	    in = new DataInputStream(urlConnection.getInputStream());
	    // Codes 4 and 3 are read to completion here and return at once, so their streams never
	    // reach the reader thread.
	    if (codeIndex == 4){
		System.out.println("Waiting for initial state ...");
		getCollectorInfo(in);
		return 1;
	    }
	    else if (codeIndex == 3) {
		System.out.println("Waiting for visual state ...");
		visualState = visualState.readSerial(in);
		System.out.println("" + visualState.graphWindowV.size() +
				   "  program = " + program);
		GWcount = GWcount + visualState.graphWindowV.size();
                frameManager.addVisualState(visualState);
		return 1;
	    }
	    // For codes 0, 1, 2 and 5 the reader takes over the stream, and the indicator turns dark
	    // red while a reply is pending.
	    clReader.setInputStream(in);
            clReader.reading = true;
            indicator.setBackground(new Color(180,0,0));

	}catch (Exception e){
	    System.out.println(
		"CLPanel::connectToServlet " + e.getMessage());
	    e.printStackTrace();
	    if (codeIndex <= 2)
		clReader.reading = false; // no reply stream came, so none is waited for
	}
	return 1;
    }


    /**
     * Called by the reader when the program's exit chunk arrives; it stops further input and marks
     * the parent frame as no longer running.
     */
    public void clEnd(){
	input.setText("Program ended.");
	input.removeKeyListener(this);
	input.setEditable(false);
	parentFrame.programRunning = false;
    }


    /**
     * Read collector data.
     */
    private void getCollectorInfo(DataInputStream in) {
	// The first four text entries are taken in order as host, application, user and id, then
	// passed to the parent frame.
	DataExchange de = new DataExchange().readSerial(in);
	host = de.textV.elementAt(0);
	application = de.textV.elementAt(1);
	user = de.textV.elementAt(2);
	id = de.textV.elementAt(3);
	System.out.println("getCollectorInfo: " + host + " " +
			   application + " " + user + " " + id);
	parentFrame.setCollector(host, application, user, id);
    }

    public String getConsoleText(){
      return console.getText();
    }

    /**
     * When the panel is garbage collected, it sends the single character 25 as input, the same
     * value the reader treats as the exit signal.
     */
    protected void finalize() throws Throwable{
      System.out.println("Finalizing CLPanel");
      connectToServlet(1, Character.toString((char) 25));
      System.out.println("Finalize CLPanel");
    }


//Appends the given HTML to the console text and redisplays the whole console.

    private void updateConsole( String buffConsText){
    	if(buffConsText == null){
    	  return;
    	}
		// Each call rebuilds the whole document from the accumulated text, so the cost grows with
		// the length of the session; the caret then moves to the end so the view scrolls to the
		// newest output.
		consoleText = consoleText + buffConsText;
		String tempPreFormatting = new String("<html><head></head><body style=\"font-family:monospaced;font-size:12;\">"+consoleText+"</body></html>");
     	StringReader reader = new StringReader(tempPreFormatting);
		Document doc = console.getEditorKit().createDefaultDocument();
      	try {
			console.read(reader, doc);
      	} catch (IOException e) {
			e.printStackTrace();
		}
		console.setCaretPosition(console.getDocument().getLength());
    }

    /**
     * Background thread that consumes the current reply stream; it sleeps while it has no stream
     * or no reply is awaited.
     */
    private class CLReader extends Thread{
      DataInputStream in = null;
      CLPanel parent;
      /**
       * Shared with enterText and connectToServlet: true while a reply is awaited, cleared when a
       * chunk ends the reply.
       */
      boolean reading = true;
      /**
       * True until the first chunk has been handled; only later reply ends fetch a visual state.
       */
      boolean firstTime = true;

      public CLReader(CLPanel parent){
        this.parent = parent;
      }

      public void setInputStream(DataInputStream in){
      this.in = in;
      }

      /**
       * Reads exactly nBytes bytes in pieces of at most BUF; a negative length is rejected and a
       * stream ending mid-chunk raises EOFException.
       */
      private byte[] readChunk(int nBytes) throws IOException{
        if(nBytes < 0){
          throw new IOException("Invalid chunk length " + nBytes);
        }
        ByteArrayOutputStream buf = new ByteArrayOutputStream(Math.min(nBytes, BUF));
        byte[] chunk = new byte[Math.min(nBytes, BUF)];
        int remaining = nBytes;
        while(remaining > 0){
          int n = in.read(chunk, 0, Math.min(remaining, chunk.length));
          if(n < 0){
            throw new EOFException();
          }
          buf.write(chunk, 0, n);
          remaining -= n;
        }
        return buf.toByteArray();
      }

      public synchronized void run(){
        int nBytes = 0;
        byte[] bytes;
        char[] deb;
        String text;
        String temp = new String("");
        while(true){
          if(in != null && reading){
            try{
              // Each chunk on the stream is a four-byte big-endian length followed by that many
              // bytes.
              nBytes = in.readInt();
              System.out.println("read nBytes = " + nBytes);
              bytes = readChunk(nBytes);
              boolean replyDone = false;

              // A lone byte of value 25 ends the program; the panel is disabled and the loop
              // exits.
              if(nBytes == 1 && bytes[0] == (byte)25){
                //Program signaling it is finished.
                System.out.println("  Exit byte. " + bytes[0]);
                parent.clEnd();
                try{
                  this.stop();
                }
                catch(Throwable e){
                }
                break;
              }

              else if (bytes[0] == (byte) 27){
                boolean newMacro = true;
                for(int i = 1; i < nBytes; i++){
                  if(bytes[i] == (byte) 27){
                    newMacro = false;
                    temp = new String("");
                    break;
                  }
                }
                if(newMacro){
                  temp = new String(bytes, 0, nBytes);
                  parent.connectToServlet(2, "getNextBurst");
                  continue;
                }
              }
              // A byte of value 3 in the third-last position ends the reply; the last four bytes
              // are dropped, so a 10-byte chunk shows only its first 6 bytes.
              if (nBytes > 2 && bytes[nBytes - 3] == 03) {
                System.out.println("" + bytes[nBytes - 3]);
                nBytes = nBytes - 4;
                replyDone = true;

                indicator.setBackground(new Color(0,150,0));
                System.out.println("  EOT firstTime = " + firstTime);
                //Go get Visual State if not first time
                if(!firstTime){
                  parent.connectToServlet(3, "getVisualState");
                }
              }

              text = new String(bytes, 0, nBytes);
              System.out.println(text);
              System.out.println("program = " + program);
              //For NumPy
              if (program.startsWith("numpy") && text.contains("%%")){
                System.out.println("this worked");
                ElVis.Elvis.delFile(ElVis.Elvis.loadCDF(text));
                text = ">>>";
              }
              // For transp and numpy, a Python prompt at the start, or "&gt;&gt;&gt; " at the end,
              // ends the reply.
              if((program.startsWith("transp") || program.startsWith("numpy")) && (text.startsWith(">>>") || text.endsWith(">>> "))){
                System.out.println("   End of python response ");
                replyDone = true;
                indicator.setBackground(new Color(0,150,0));
                if(!firstTime && program.startsWith("numpy")){
                  parent.connectToServlet(3, "getVisualState");
                }
              }
              //Dispatch netCDF events found in transp output
              if(program.startsWith("transp") && text.indexOf("netCDFEvent::") > -1){
                String[] netCDFobjs = text.split("netCDFEvent::");

                for (int i = 0; i < netCDFobjs.length; i++){
                  // Segment 0 precedes the first marker and is skipped; in a later segment such as
                  // "abc##rest", the part before "##" ("abc") becomes the event's URL.
                  if (i > 0 && netCDFobjs[i].contains("##")){
                    System.out.println(" *** CLTerm Found netCDFEvent ***");
                    int lastChar = netCDFobjs[i].indexOf("##");
                    String evnt = netCDFobjs[i].substring(0, lastChar);
                    System.out.println("  " + evnt);
                    String url = evnt.replaceFirst("", "");
                    System.out.println("     " + url);
                    NetCDFEvent ev = new NetCDFEvent(this);
                    ev.setURL(url);
                    parentFrame.fireNetCDFEvent(ev);
                  }
                }
              }

              // Prepends any text held back from an earlier chunk and then empties the holder.
              temp = temp.concat(text);
              text = temp;
              temp = new String("");
              // This pattern matches ESC[m, which is rewritten as the full reset ESC[0m so one
              // closing form is handled below.
              deb = new char[]{'\033', '\\', '[', 'm'};

              text = text.replaceAll(new String(deb), seqs[3]);
              text = text.replaceAll("\n", "<br>");
              text = text.replaceAll(Character.toString('\0'), " ");
              // Spaces become &#160; after "\n" has become "<br>", and before the tags are
              // inserted, so the spaces inside the inserted span tag survive.
              text = text.replaceAll(" ", "&#160;");

              // Each pass replaces the first bold, underline or reverse code with its opening tag
              // and the first reset with the matching closing tag; for example "ESC[1mhiESC[0m"
              // becomes "<b>hi</b>". The loop ends once no literal code of that kind remains.
              for(int i = 0; i<3; i++){
                 while(text.indexOf(seqs[i]) != -1){
                   text = text.replaceFirst(seqsrx[i], reps[i]);
                   text = text.replaceFirst(seqsrx[3], reps[i+3]);
                 }
              }

              parent.updateConsole(text);
              if(replyDone)
                reading = false;
              // After the first chunk a getCollector request (code 4) is sent with the program
              // name.
              if(firstTime){
                if(program.startsWith("rplot")||program.startsWith("cstate")||program.startsWith(""))
                  parent.connectToServlet(4, program);
                firstTime = false;
              }
              // While the reply is still open, the reader asks for the next burst; the reply
              // stream of that request replaces in on the next loop pass.
              if(reading)
                parent.connectToServlet(2, "getNextBurst");
            } catch(java.io.EOFException eofe) {
	            // On end of stream the stream is closed and dropped, and the reader idles until
	            // connectToServlet supplies a new one.
	            System.out.println("CLReader " +
				       eofe + " " + eofe.getMessage());
	            try{
		      in.close();
		    }
		    catch(Exception e){
		      System.out.println("could not close " + in +
					 " " + eofe);
		    }
	            in = null;
		    continue;

            }catch(Exception e){
		// Any other failure keeps the same stream and retries after a pause.
		System.out.println("CLReader " + e +
				   " " + e.getMessage());
              try{
                sleep(500);
              }catch(Exception e2){
              }
              continue;
	    }
          }

          else{
            try{
              sleep(1000);
            } catch (Exception eg){}
          }
        }
      }
    }

    /**
     * Both tab builders run later on the event thread in the order queued, so the tabs read
     * Command Line, MDS Connect, Script Editor.
     */
    private void initRplot(){
      MDSLauncher mdsl = new MDSLauncher();
      SEPLauncher sepl = new SEPLauncher("rplot", servlet, parentFrame.user, parentFrame.pshr);

      try{
        SwingUtilities.invokeLater(mdsl);
        SwingUtilities.invokeLater(sepl);
      } catch (Exception e){

      }
      add(tabPane);
    }

    /**
     * Sends "@" plus the selected script's file name as one command and returns without waiting
     * for the reply.
     */
    private void runScript(){
      input.setEnabled(false);
      input.setText("Working...");
      tabPane.setSelectedIndex(tabPane.indexOfComponent(cmdPanel));

      String scriptName = editorPanel.getSelectedScript().getFileName();

      enterText("@"+scriptName, false);
      input.setText("");
      input.setEnabled(true);
  }

    private class MDSLauncher implements Runnable {
      public MDSLauncher(){
      }

      /**
       * Builds the MDS connect form; Submit runs the connect sequence on a worker thread because
       * enterText blocks.
       */
      public void run(){
        guiPanel = new MDSPanel(true);
        submit = new JButton("Submit");

        submit.addActionListener( new ActionListener(){
          public void actionPerformed(ActionEvent e){
            MDSWorker mw = new MDSWorker();
            mw.execute();

          }
        });

        guiPanel.add(submit);
        guiPanel.add(new Box.Filler(new Dimension(1,1), new Dimension(1, 20000), new Dimension(1, 20000)));
        //Force submit button to top
        tabPane.add("MDS Connect", guiPanel);

      }

      private class MDSWorker extends SwingWorker<Void, Void>{
        public MDSWorker(){
        }
        @Override
        protected Void doInBackground(){
          // Sends up to 19 empty lines, waiting for each reply, until the main rplot prompt
          // appears within the last 200 characters of the console HTML; flag records whether it
          // did.
          int count = 1;
          boolean flag = false;
          input.setEnabled(false);
          input.setText("Working...");
          tabPane.setSelectedIndex(tabPane.indexOfComponent(cmdPanel));
          while(count < 20){
            String text = console.getText();
            int index = text.lastIndexOf(RPLOT_MAIN_PROMPT);
            if(index > text.length() - 200){
              flag = true;
              break;
            }
            enterText("",true);
            count++;
          }

          // With a valid form at the main prompt, the rplot command is sent; if the main prompt is
          // again near the end of the console afterwards, the run ID was not accepted.
          if(guiPanel.validateInput() && flag){

            enterText(guiPanel.getRplotCommand(), true);
            String text = console.getText();
            int index = text.lastIndexOf(RPLOT_MAIN_PROMPT);
            if(index > text.length() - 200){

              tabPane.setSelectedIndex(tabPane.indexOfComponent(guiPanel));
              JOptionPane.showMessageDialog(guiPanel, "Invalid Run ID/Number, please input correct one.", "Invalid Run ID", 0);
            }
          }
          else if(!flag){
            JOptionPane.showMessageDialog(guiPanel, "Prompt invalid, please make prompt the root prompt.", "Invalid Prompt", 0);
          }
          return null;
        }

        /**
         * Runs on the event thread after doInBackground and re-enables the input field whichever
         * path was taken.
         */
        public void done(){
          input.setText("");
          input.setEnabled(true);
        }
      }
    }

    /**
     * Builds the script editor tab from copies of the program, servlet, user and pshr strings.
     */
    private class SEPLauncher implements Runnable {
      protected String prog, srvlet, user, pshr;

      public SEPLauncher(String prog, String servlet, String user, String pshr){
        this.prog = new String(prog);
        this.srvlet = new String(servlet);
        this.user = new String(user);
        this.pshr = new String(pshr);
      }

      public void run(){
        editorPanel = new ScriptEditorPanel( prog, srvlet, user, pshr);
        editorPanel.setRunActionListener( new ActionListener(){
          public void actionPerformed(ActionEvent e){
              SEPWorker swork = new SEPWorker();
              swork.execute();
          }
        });;
        tabPane.add("Script Editor", editorPanel);
      }

      private class SEPWorker extends SwingWorker<Void, Void>{
        public SEPWorker(){

        }

        @Override
        protected Void doInBackground(){
          // Checks the selected script against the console before running it: script lines
          // starting with ';' are treated as expected prompts.
          Vector<String> scriptTextV = editorPanel.getSelectedScript().getTextVector();

          for(int i = 0; i < scriptTextV.size(); i++){
              // A line matches when its text without its first and last characters, with spaces as
              // &#160;, appears within the last 300 characters of the console; for ";ENTER ID;"
              // the text searched for is ENTER&#160;ID.
              if(scriptTextV.get(i).trim().length() > 1 && console.getText().lastIndexOf(scriptTextV.get(i).trim().substring(1,scriptTextV.get(i).trim().length()-1).replace(" ", "&#160;")) > (console.getText().length()-300)){
                runScript();
                break;
              }else if (!scriptTextV.get(i).trim().startsWith(";") && i == 0){
                int selected = JOptionPane.showConfirmDialog(editorPanel, "Invalid script, does not begin with a prompt. Run anyway?", "Invalid Script", 0, 0);
                if(selected == 0){
                  runScript();
                }
                break;
              } else if (i + 1 < scriptTextV.size() && !scriptTextV.get(i+1).trim().startsWith(";")){
                int selected = JOptionPane.showConfirmDialog(editorPanel, "Apparent prompt mismatch, run anyway?", "Prompt Mismatch", 0, 0);
                if(selected == 0){
                  runScript();
                }
                break;
              }
          }
          return null;
        }
      }
    }
}
