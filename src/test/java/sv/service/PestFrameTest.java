/*
 * Drives PestFrame end to end against the stubs Server. Each test enters the shot, fetches its
 * times, selects rows and presses buttons on the Swing event thread, then polls the status text
 * area for the run's exit line. The server, its data directory and one frame are built once and
 * shared by every test. A test must therefore not leave an exit line in the status area that a
 * later test could mistake for its own. The history tests read the table of PestHistoryPanel,
 * whose first row holds the newest run.
 */
package sv.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.JDesktopPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import sv.cppgservlet.CPPGRequest;
import sv.graph.event.NetCDFEvent;
import sv.graph.event.NetCDFEventListener;
import stubs.PestOps;
import stubs.Server;
import ucar.nc2.NetcdfFile;

/**
 * The PEST window against the servlet stand-in (stubs/src), started here on free ports: a run,
 * the run history and the input plots, as the user drives them.
 */
public class PestFrameTest {

    static File data;
    static String servlet;
    static PestFrame frame;

    @BeforeClass
    public static void startStandIn() throws Exception {
        data = Files.createTempDirectory("standin").toFile();
        int[] ports = Server.start(data, new File("stubs/users"), 0, 0);
        // This is set before the frame exists, so every run the tests start uses this step time.
        PestOps.stepMillis = 100;
        servlet = "http://localhost:" + ports[0] + Server.SERVLET;
        frame = onEdt(() -> new PestFrame(new JDesktopPane(), "el_demo", "demo", servlet, servlet));
    }

    /**
     * invokeAndWait runs the task on the event thread and returns once it has finished. get then
     * hands back the task's result, or throws an ExecutionException that wraps what the task
     * threw.
     */
    static <T> T onEdt(Callable<T> c) throws Exception {
        FutureTask<T> task = new FutureTask<T>(c);
        SwingUtilities.invokeAndWait(task);
        return task.get();
    }

    /**
     * Searches the component tree depth-first and gives the first JTable found, or null when there
     * is none.
     */
    static JTable table(Container c) {
        for (Component k : c.getComponents()) {
            JTable t = k instanceof JTable ? (JTable) k : k instanceof Container ? table((Container) k) : null;
            if (t != null) return t;
        }
        return null;
    }

    /** Enters the shot, gets its times and selects rows from..to. */
    static void selectTimes(int from, int to) throws Exception {
        // All three steps run in one event-thread task, so the click on the times button has
        // filled the table before rows from..to, inclusive, are selected.
        onEdt(() -> {
            frame.pestPanel.shotTF.setText("120200");
            frame.pestPanel.timesB.doClick();
            table(frame.pestPanel).setRowSelectionInterval(from, to);
            return null;
        });
    }

    static void waitForStatus(String exitLine) throws Exception {
        // Polls every 200 ms for up to 20 s. If the line never comes, the assert shows the whole
        // status text.
        for (int i = 0; i < 100 && !frame.pestPanel.statusPanel.ta.getText().contains(exitLine); i++) Thread.sleep(200);
        assertTrue(frame.pestPanel.statusPanel.ta.getText(), frame.pestPanel.statusPanel.ta.getText().contains(exitLine));
    }

    @Test
    public void runReachesPestDoneAndShowsInHistory() throws Exception {
        selectTimes(0, 2);
        // The ID shown before Run is kept to prove that the run is given a new ID.
        String shownID = frame.pestPanel.runTF.getText();
        onEdt(() -> { frame.pestPanel.runB.doClick(); return null; });
        waitForStatus("Pest_Done");
        String runID = frame.pestPanel.runNumberS;
        assertTrue(!runID.equals(shownID) && frame.pestPanel.statusPanel.ta.getText().contains("run " + runID));

        JTable history = onEdt(() -> {
            frame.pestHistoryPanel.updateB.doClick();
            return table(frame.pestHistoryPanel);
        });
        // Row 0 is the newest run, which is the one just finished; column 3 holds its state.
        assertEquals(runID, history.getValueAt(0, 0));
        assertEquals("Done", history.getValueAt(0, 3));
    }

    @Test
    public void historyLoadAndViewPutARunBack() throws Exception {
        selectTimes(1, 2);
        onEdt(() -> { frame.pestPanel.runB.doClick(); return null; });
        waitForStatus("Pest_Done");
        String runID = frame.pestPanel.runNumberS;
        // Rows 1 and 2 hold the times this run was given; they are compared with the table after
        // Load.
        Object[] times = {table(frame.pestPanel).getValueAt(1, 0), table(frame.pestPanel).getValueAt(2, 0)};
        JTable runTimes = onEdt(() -> {
            // Shot 1, stopped monitoring and an empty status area make sure that what follows
            // comes from Load and Monitor, not from the run just made.
            frame.pestPanel.shotTF.setText("1");
            frame.pestPanel.timesB.doClick();
            frame.pestPanel.statusPanel.stopMonitoring();
            frame.pestPanel.statusPanel.ta.setText("");
            frame.pestHistoryPanel.updateB.doClick();
            JTable history = table(frame.pestHistoryPanel);
            for (int i = 0; i < history.getRowCount(); i++)
                if (runID.equals(history.getValueAt(i, 0))) history.setRowSelectionInterval(i, i);
            // Load is fired as an action event with the history table as its source, after the
            // run's row has been selected.
            frame.pestHistoryPanel.actionPerformed(new ActionEvent(history, ActionEvent.ACTION_PERFORMED, "Load"));
            frame.pestHistoryPanel.monitorB.doClick();
            return table(frame.pestPanel);
        });
        assertEquals(runID, frame.pestPanel.runTF.getText());
        assertEquals("120200", frame.pestPanel.shotTF.getText());
        assertEquals(2, runTimes.getSelectedRowCount());
        // After Load, the run's two times fill the first two rows and are the selected ones.
        assertArrayEquals(times, new Object[] {runTimes.getValueAt(0, 0), runTimes.getValueAt(1, 0)});
        waitForStatus("Pest_Done");
        assertTrue(frame.pestPanel.statusPanel.ta.getText().contains("run " + runID));
        frame.pestPanel.statusPanel.stopMonitoring();
        frame.pestPanel.statusPanel.ta.setText("");     // the other tests wait for their own exit line
    }

    /** More than 20 runs: after a Delete, Update shows the 20 newest runs again. */
    @Test
    public void updateAfterADeleteRefillsTheTwentyRows() throws Exception {
        // Makes 21 runs, with IDs 1000 to 1020 under user el_many, which is one more than the
        // history shows.
        for (int i = 0; i < 21; i++) {
            File run = new File(data, "fgweb/pest/el_many/" + (1000 + i));
            run.mkdirs();
            Files.write(new File(run, "parameters.txt").toPath(), "120200 efit 0.5".getBytes());
        }
        JTable history = onEdt(() -> {
            // The constructor fills the table with the 20 newest runs, 1020 first.
            PestHistoryPanel panel = new PestHistoryPanel("", servlet, "many", "el_many", frame.pestPanel);
            JTable t = table(panel);
            // Row 0, run 1020, is deleted on the server and then removed from the table.
            new CPPGRequest(servlet).deleteRun((String) t.getValueAt(0, 0), "many", "pest");
            ((javax.swing.table.DefaultTableModel) t.getModel()).removeRow(0);     // as Delete does
            panel.updateB.doClick();
            return t;
        });
        // Update lists the 20 newest runs that remain, 1019 down to 1000.
        assertEquals(20, history.getRowCount());
        assertEquals("1019", history.getValueAt(0, 0));
        assertEquals("1000", history.getValueAt(19, 0));
    }

    @Test
    public void plotInputFiresOneEventPerSelectedTime() throws Exception {
        final Vector<String> urls = new Vector<String>();
        frame.addNetCDFEventListener(new NetCDFEventListener() {
            public void netCDFEventOccurred(NetCDFEvent e) {
                // Records the URL of each event the frame fires.
                urls.add(e.getURL());
            }
        });
        selectTimes(3, 4);
        onEdt(() -> { frame.pestPanel.plotInputB.doClick(); return null; });
        waitForStatus("Input_Plots_Done");
        String run = frame.pestPanel.runNumberS;
        // There is one event per selected time, in row order. Each URL points at that time's .cdf
        // file of the run, which the loop checks holds q and psirz in the data directory.
        assertEquals(2, urls.size());
        for (int i = 0; i < 2; i++) {
            String time = (String) table(frame.pestPanel).getValueAt(3 + i, 0);
            String path = "/fgweb/pest/el_demo/" + run + "/" + time + ".cdf";
            assertEquals("http://www.lab.example" + path, urls.get(i));
            NetcdfFile nc = NetcdfFile.open(new File(data, path).getPath());
            assertTrue(nc.findVariable("q") != null && nc.findVariable("psirz") != null);
            nc.close();
        }
    }

    /** The status panel goes on watching its log after the servlet could not be reached. */
    @Test
    public void statusPanelOutlivesAnUnreachableServlet() throws Exception {
        StatusPanel status = new StatusPanel();
        Files.createDirectories(new File(data, "fgweb/test").toPath());
        Files.write(new File(data, "fgweb/test/log").toPath(), "step 1\nAll_Done\n".getBytes());
        // Port 1 refuses the connection, so the panel's first look at the log fails.
        status.setRun(new CPPGRequest("http://localhost:1/none"), "/p/fgweb/test/log", "All_Done", false, "demo");
        status.commence();
        Thread.sleep(2600);    // the first look, at most 2 s after setRun, fails
        // With a reachable request swapped in, the same panel must read the log on a later look
        // without being started again.
        status.request = new CPPGRequest(servlet);
        // Polls for up to 5 s.
        for (int i = 0; i < 50 && !status.ta.getText().contains("All_Done"); i++) Thread.sleep(100);
        assertTrue(status.ta.getText(), status.ta.getText().contains("All_Done"));
    }
}
