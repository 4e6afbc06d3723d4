package sv.service;

import sv.cppgservlet.CPPGRequest;
import sv.graph.CLPanel;
import sv.graph.GraphFrame;
import sv.graph.JFrameManager;

/**
 * The one manager of NUBEAM FGen jobs, used by FFSubmitPanel: it opens rplot
 * consoles on MDS+ runs and submits jobs to the servlet.  The program that
 * opens FFSubmitPanel sets it up first with init().
 */
public class FFManager {

    /**
     * The instance is made on the first getInstance call.
     */
    private static FFManager instance = null;

    /**
     * openRplot and sendJob read these shared fields, so init() must run first.
     */
    private static String servlet;
    private static String host;
    private static String user;
    private static String pshr;
    private static JFrameManager frameManager;

    private FFManager() {
    }

    /**
     * Sets what every job needs: the servlet, the host name of this client,
     * the user, his pshr folder, and the frame manager of the desktop where
     * the consoles open.
     */
    public static void init(String servletS, String hostS, String userS, String pshrS,
                            JFrameManager manager) {
        servlet = servletS;
        host = hostS;
        user = userS;
        pshr = pshrS;
        frameManager = manager;
    }

    /**
     * Synchronized so that concurrent first callers get one and the same instance.
     */
    public static synchronized FFManager getInstance() {
        if (instance == null) {
            instance = new FFManager();
        }
        return instance;
    }

    /**
     * Opens an rplot console, enters rplotCommand at its main prompt to open
     * the MDS+ run, then extraCommand when it is not empty.  Returns false
     * when the main prompt never came or came back after rplotCommand (an
     * invalid run).  It waits for rplot, so call it off the event thread.
     */
    public boolean openRplot(String rplotCommand, String extraCommand) {
        GraphFrame rplotFrame = new GraphFrame("rplot", servlet, host, user, pshr, frameManager);
        frameManager.receivedDataSet(rplotFrame);
        CLPanel clPanel = rplotFrame.clPanel;

        // The first 10 s are left to rplot's opening output, then an empty line asks for the
        // prompt again.
        int count = 0;
        // The loop polls at most 30 times. The first 20 sleep 500 ms each (10 s). The last 10 send
        // empty lines without sleeping. It stops as soon as the prompt shows.
        while (!atMainPrompt(clPanel) && count < 30) {
            if (count < 20) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                }
            } else {
                clPanel.enterText("", true);
            }
            count++;
        }
        if (!atMainPrompt(clPanel)) {
            System.out.println("FFManager: no rplot main prompt");
            return false;
        }
        // After its prompt the console asks for its collector and next output: that is left
        // to it first. The reply to the run is in when rplot's next prompt shows (within 30 s).
        pause(1000);
        // The count is taken before the command, so any new prompt proves that rplot replied. The
        // wait is at most 60 × 500 ms = 30 s.
        int prompts = promptCount(clPanel);
        clPanel.enterText(rplotCommand, false);
        for (int i = 0; i < 60 && promptCount(clPanel) == prompts; i++) {
            pause(500);
        }
        if (promptCount(clPanel) == prompts) {
            System.out.println("FFManager: no reply of rplot to " + rplotCommand);
            return false;
        }
        // The main prompt coming back means rplot rejected the run.
        if (atMainPrompt(clPanel)) {
            System.out.println("FFManager: invalid run " + rplotCommand);
            return false;
        }
        // extraCommand must not be null; an empty string means there is no extra command.
        if (extraCommand.length() > 0) {
            // the console asks for its graphs and next output after the prompt shows, as above
            pause(1000);
            clPanel.enterText(extraCommand, false);
        }
        return true;
    }

    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
        }
    }

    /** The number of rplot prompts ("*RPLOT* ...") in the console. */
    private int promptCount(CLPanel clPanel) {
        // The -1 limit keeps trailing empty pieces, so a console ending in a prompt still counts
        // it. For example, "a*RPLOT* b*RPLOT* " splits into 3 pieces, giving 2 prompts.
        return clPanel.getConsoleText().split("\\*RPLOT\\*", -1).length - 1;
    }

    /** true when rplot's main prompt is at the end of the console. */
    private boolean atMainPrompt(CLPanel clPanel) {
        String text = clPanel.getConsoleText();
        int index = text.lastIndexOf(CLPanel.RPLOT_MAIN_PROMPT);
        // A main prompt more than 200 characters back does not count as at the end.
        return index >= 0 && index > text.length() - 200;
    }

    /**
     * Submits a NUBEAM job with the given parameters
     * (-s&lt;server&gt;:-t&lt;tokamak&gt;:...) under a new run ID of the user.
     * Returns false when the servlet gives no run ID.
     */
    public boolean sendJob(String jobParameters) {
        CPPGRequest request = new CPPGRequest(servlet);
        // The user is set up under "nubeam" before a run ID is asked for.
        request.initUser(user, "nubeam", pshr);
        String runID = request.getNextRunID(user, "nubeam");
        // An empty run ID means the servlet gave none.
        if (runID.length() == 0) {
            System.out.println("FFManager: no run ID, job not sent");
            return false;
        }
        request.runNubeam(user, "nubeam", pshr, runID, jobParameters);
        System.out.println("FFManager: NUBEAM job " + runID + " submitted");
        return true;
    }
}
