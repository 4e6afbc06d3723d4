package sv.service;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;

import javax.swing.JInternalFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.text.DefaultCaret;

import sv.graph.Preferences;

/**
 * The system logger of a program: a window that shows everything printed to System.out and
 * System.err. When the logging is local, its thread also copies the text to a log file in the
 * program's preferences folder (~/appName/appName.log).
 */
public class GlobalStatusPanel extends JInternalFrame implements Runnable {

    public JTextArea textArea;
    private PrintStream oldOut;
    private PrintStream oldErr;
    private FileWriter logWriter = null;
    /** Length of the text already written to the log file. */
    private int logged = 0;
    private volatile boolean stopped = false;

    public GlobalStatusPanel(boolean application, Preferences prefs,
                             boolean local, String appName) {
        super(appName, true, false, true, true);
        textArea = new JTextArea();
        textArea.setEditable(false);
        // Keep the newest line in view, also for text appended off the event thread.
        ((DefaultCaret) textArea.getCaret()).setUpdatePolicy(DefaultCaret.ALWAYS_UPDATE);
        getContentPane().add(new JScrollPane(textArea));

        // Only the application may write files; the log sits beside settings.props.
        if (application && local) {
            File dir = new File(System.getProperty("user.home"), appName);
            dir.mkdirs();
            File logFile = new File(dir, appName + ".log");
            try {
                // FileWriter truncates, so each start begins a new log.
                logWriter = new FileWriter(logFile);
                textArea.append("log file: " + logFile.getPath() + "\n");
            } catch (IOException exc) {
                textArea.append("could not open log file " + logFile.getPath() + ": " + exc + "\n");
            }
        }

        oldOut = System.out;
        oldErr = System.err;
        // Autoflush passes each println on at once. The old streams are kept so stop() can restore
        // them.
        System.setOut(new PrintStream(new FilteredStream(oldOut, textArea), true));
        System.setErr(new PrintStream(new FilteredStream(oldErr, textArea), true));
    }

    /**
     * Copies the new text of the area to the log file every second until stop() is called.
     */
    public void run() {
        // stopped is volatile, so a stop() from another thread ends the loop within one second.
        while (!stopped) {
            writeLog();
            try {
                // Interrupts are ignored; only stop() ends the loop.
                Thread.sleep(1000);
            } catch (InterruptedException exc) {
            }
        }
    }

    /**
     * Ends the logger: the streams go back to where they were and the log file is completed and
     * closed.
     */
    public void stop() {
        // The streams are restored before the last write. Text already in the area is still
        // copied, and later prints go to the old streams.
        stopped = true;
        System.setOut(oldOut);
        System.setErr(oldErr);
        writeLog();
        // This shares the lock with writeLog, so the writer is never closed in the middle of a
        // write.
        synchronized (this) {
            if (logWriter != null) {
                try {
                    logWriter.close();
                } catch (IOException exc) {
                    // Errors go to oldErr, so they do not reach the area and get logged again.
                    oldErr.println("could not close log file: " + exc);
                }
                logWriter = null;
            }
        }
    }

    private synchronized void writeLog() {
        if (logWriter == null) {
            return;
        }
        // Read on this thread; getText is taken as the whole text so far.
        String text = textArea.getText();
        if (text.length() > logged) {
            try {
                // Only the new tail is written. For example, logged 120 and a text of 150 write 30
                // characters from offset 120.
                logWriter.write(text, logged, text.length() - logged);
                logWriter.flush();
                // logged advances only after a successful write, so text that failed is retried on
                // the next pass.
                logged = text.length();
            } catch (IOException exc) {
                oldErr.println("could not write log file: " + exc);
            }
        }
    }
}
