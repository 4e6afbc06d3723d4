/*
 * Polls a servlet on a background thread for new lines of a run log and shows them in a text area,
 * driving a progress bar from the lines it recognises. Each pass sleeps, requests every line after
 * the count already received, appends the reply, and parses two kinds of line. The first line
 * gives the total number of runs. Lines beginning with "###" give the current run. The loop ends
 * when the reported run reaches the total or another thread calls setDone; a failed pass is
 * retried on the next cycle with the same line count.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;

import sv.graph.DataExchange;

class TextMonitor extends Thread {
    /**
     * Sent as the load-fwr query value; fwrServlet is the base URL that the query string is
     * appended to.
     */
    private String filename;
    
    private String fwrServlet;
    
    private JTextArea monitorTA;
    private JProgressBar progressBar;
    /**
     * Total run count as text, kept so each progress message can repeat it.
     */
    private String endS;
    /**
     * Only this flag stops the polling loop; it is checked once per pass, before the sleep.
     */
    private boolean done = false;
    
    private JButton quitB;
    
    public TextMonitor(String filename,
                       String fwrServlet,
                       JTextArea monitorTA,
                       JProgressBar progressBar,
                       JButton quitB) {        
        this.filename = filename;
        this.fwrServlet = fwrServlet;
        this.monitorTA = monitorTA;
        this.progressBar = progressBar;
        this.quitB = quitB;
    }
    
    public void setDone() {
        done = true;
    }
    
    public void run() {
        // Delay in milliseconds before every request, including the first.
        int mSleep = 6000;
        // Number of lines received so far, sent as lines= so each reply holds only newer lines.
        int mark = 0;
        int endI = 0;
        DataInputStream response=null;
        
        while (!done) {
            try {
                sleep(mSleep);
            } catch (InterruptedException ex) {
                // An interrupted sleep skips this pass and goes back to the done check.
                System.out.println("Monitor:  Could not sleep "+mSleep);
                continue;
            }
            
            String targetS;
            
            // Stays zero until some line arrives, so the monitorRunning form of the query is
            // repeated while the log is still empty.
            if (mark == 0) { // First time through..
                targetS = fwrServlet + "?load-fwr=" + filename
                    + "&monitorRunning=monitor"
                    + "&lines=" + mark;           
            } else {
                targetS = fwrServlet + "?load-fwr=" + filename
                    + "&monitorAny=monitor"
                    + "&lines=" + mark;
            }
            
            URL target;
            
            try {
                target = new URL(targetS);
            } catch (MalformedURLException ex) {
                // A malformed URL skips this pass and is rebuilt from the same values next time.
                System.out.println("Monitor:  "+targetS);
                continue;
            }
            
            try {
                URLConnection urlConnection = target.openConnection();
                System.out.println("urlConnection = " + urlConnection);
                response = new DataInputStream (urlConnection.getInputStream());
                DataExchange data = (new DataExchange()).readSerial(response);
                for (int i=0; i<data.textV.size(); i++) {
                    String line = data.textV.elementAt(i);
                    mark++;
                    monitorTA.append(line);
                    monitorTA.append("\n");
                    
                    // Only the very first line is treated as a header; its last space-separated
                    // word is the total, e.g. "Give the range of runs: 1 20" gives 20.
                    if (mark == 1 && line.startsWith("Give the range of runs:")) { // Header
                        endS = line.substring(line.lastIndexOf(" ")+1);
                        endI = new Integer(endS).intValue();
                        progressBar.setMaximum(endI);
                       
                    }
                    
                    // The second whitespace token is the run number, e.g. "### 7 ..." sets the bar
                    // to 7.
                    if (line.startsWith("###")) { // % Complete
                        StringTokenizer st = new StringTokenizer(line);
                        st.nextToken();
                        
                        // Run
                        String runS = st.nextToken();
                        int run = new Integer(runS).intValue();
                        
                        progressBar.setString("Running "+runS+" of "+endS);
                        progressBar.setValue(run);
                        // Reaching the total sets done, but the rest of this reply is still
                        // appended before the loop exits.
                        if (run == endI) {
                            progressBar.setString("Run " + runS+" of "+endS+" - Complete");
                            done = true;
                            quitB.setEnabled(false);
                        }
                    }
                }
                
                // Moves the caret to the end so the newest lines stay in view.
                monitorTA.setCaretPosition(monitorTA.getDocument().getLength());
                
            } catch (IOException ex) {
                // A failed request keeps mark unchanged, so the same lines are asked for again
                // next pass.
                System.out.println("Monitor:  "+target);
            }
        }
    }
}
