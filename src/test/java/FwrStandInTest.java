/*
 * Drives the Fwr program end to end through its Swing frames against stubs.Server, started once
 * with a temporary data folder. Setup sends every http connection of commons-httpclient to the
 * server's web port, sets the system properties Fwr reads and starts Fwr.main; teardown undoes
 * these. Tests log in through the credential frame, fill fields found by tool tip or button text,
 * run jobs, poll the run history until a run is Complete and load it back. Swing work goes through
 * onEdt, while waits for runs and dialogs poll from the test thread.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.httpclient.protocol.ProtocolSocketFactory;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import caldatix.FwrRequest;
import sv.graph.Data1D;
import sv.graph.Data1DIndex;
import sv.graph.Fxi;
import sv.graph.GraphFrame;
import sv.graph.GraphWindow;
import stubs.FwrSim;
import stubs.Server;

/**
 * Fwr's plasma and run jobs against the servlet and web host stand-in (stubs/src), started here on
 * free ports; the netCDF reader's HTTP client, which fetches the plasma and solution files from
 * the lab's web hosts, is pointed at the stand-in's web port.
 */
public class FwrStandInTest {

    /**
     * Folder the server stores runs in; the delete test checks that a run's folder under it is
     * gone.
     */
    static File data;

    /**
     * Runs once for the class, so every test shares one Fwr program, one server and whatever the
     * earlier tests left in the frames.
     */
    @BeforeClass
    public static void startStandInAndFwr() throws Exception {
        data = Files.createTempDirectory("standin").toFile();
        // ports[0] is the servlet port used in fwrServlet below, ports[1] the web port that every
        // http socket connects to.
        final int[] ports = Server.start(data, new File("stubs/users"), 0, 0);
        final InetAddress lo = InetAddress.getLoopbackAddress();
        // Each createSocket overload ignores the host and port asked for and opens a loopback
        // socket to the web port, so any http URL the netCDF reader fetches is served by the
        // server; 80 is the scheme's default port.
        Protocol.registerProtocol("http", new Protocol("http", new ProtocolSocketFactory() {
            public Socket createSocket(String h, int p, InetAddress a, int q) throws IOException {
                return new Socket(lo, ports[1]);
            }
            public Socket createSocket(String h, int p, InetAddress a, int q, HttpConnectionParams c) throws IOException {
                return new Socket(lo, ports[1]);
            }
            public Socket createSocket(String h, int p) throws IOException {
                return new Socket(lo, ports[1]);
            }
        }, 80));
        // Short simulated steps keep a run within the roughly 20 s that complete() waits.
        FwrSim.stepMillis = 50;
        // A fresh home folder keeps the program's settings and log files out of the user's own.
        System.setProperty("user.home", Files.createTempDirectory("fwrhome").toString());
        System.setProperty("forceRun", "true");
        System.setProperty("username", "demo");
        System.setProperty("fwrServlet", "http://" + lo.getHostName() + ":" + ports[0] + Server.SERVLET);
        // Fwr starts logged out; each test logs in through login().
        Fwr.credential = false;
        Fwr.main(new String[0]);
    }

    @AfterClass
    public static void stop() {
        // Puts back the default http handling and Fwr's static credential flags after the program
        // is stopped and its frame disposed.
        Protocol.unregisterProtocol("http");
        Fwr.sp.stop();
        Fwr.mainFrame.dispose();
        Fwr.credential = false;
        Fwr.firstCredentialEvent = true;
    }

    /**
     * Runs c on the event thread and waits; task.get rethrows what c threw inside an
     * ExecutionException, so a failing assertion in c still fails the test.
     */
    static <T> T onEdt(Callable<T> c) throws Exception {
        FutureTask<T> task = new FutureTask<T>(c);
        SwingUtilities.invokeAndWait(task);
        return task.get();
    }

    /** The first component of the type under c whose text or tool tip is the given one. */
    static <T extends Component> T find(Container c, Class<T> type, String text) {
        // Depth first in component order, so a match on a child wins over anything inside it; a
        // null text takes the first component of the type. The type must be a JComponent subclass,
        // as the tool tip is read through that cast.
        for (Component child : c.getComponents()) {
            if (type.isInstance(child) && (text == null || text.equals(((JComponent) child).getToolTipText())
                    || child instanceof AbstractButton && text.equals(((AbstractButton) child).getText()))) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T t = find((Container) child, type, text);
                if (t != null) return t;
            }
        }
        return null;
    }

    /**
     * Clearing the flag makes checkCredential check the pass phrase again rather than keep an
     * earlier result.
     */
    static boolean login(final String pass) throws Exception {
        return onEdt(() -> {
            find(Fwr.credentialFrame, JPasswordField.class, null).setText(pass);
            Fwr.credential = false;
            return Fwr.fwr.checkCredential();
        });
    }

    @Test
    public void modelPlasmaLoadsWithTheRequestedDensityOnTheAxis() throws Exception {
        // A wrong pass phrase must be refused before the right one is accepted in the same frame.
        assertFalse("wrong pass phrase", login("wrong"));
        assertTrue(login("demo-pass"));
        onEdt(() -> {
            find(Fwr.plasmaFrame, JTextField.class, "Major radius - meters").setText("1.7");
            find(Fwr.plasmaFrame, JTextField.class, "Minor radius - meters").setText("0.6");
            find(Fwr.plasmaFrame, JTextField.class, "Density - electrons per cubic meter").setText("4.5");
            find(Fwr.plasmaFrame, AbstractButton.class, "Display").doClick();
            return null;
        });
        DrawingPanel d = Fwr.plasmaFrame.drawingP;
        int j = 0, i = 0;
        // j becomes the grid index of the radius nearest 1.7 m and i that of the height nearest z
        // = 0; ties keep the lower index.
        for (int k = 0; k < d.rD; k++) if (Math.abs(d.rr.getDouble(k) - 1.7) < Math.abs(d.rr.getDouble(j) - 1.7)) j = k;
        for (int k = 0; k < d.zD; k++) if (Math.abs(d.zz.getDouble(k)) < Math.abs(d.zz.getDouble(i))) i = k;
        // The field's 4.5 stands for 4.5e19 electrons per cubic meter on the axis; the tolerance
        // is 1e-5 of that.
        assertEquals(4.5e19, d.ne[i][j], 4.5e14);
        // The path itself is the failure message, so a wrong folder shows in the report.
        assertTrue(Fwr.fwr.plasmaFile, Fwr.fwr.plasmaFile.endsWith("/" + Fwr.driverFile + "/model.cdf"));
    }

    @Test
    public void rescaleAfterDisplayingAnotherPlasmaScalesTheNewPlasma() throws Exception {
        assertTrue(login("demo-pass"));
        final PlasmaFrame p = Fwr.plasmaFrame;
        // The finally puts the scale factor back to 1.0 so the shared plasma frame does not carry
        // this test's factor.
        try {
            onEdt(() -> {
                find(p, JTextField.class, "Major radius - meters").setText("1.7");
                find(p, JTextField.class, "Density - electrons per cubic meter").setText("4.5");
                find(p, AbstractButton.class, "Display").doClick();
                // Factor 2 for both Rescale clicks below.
                p.neScaleTF.setText("2.0");
                find(p, AbstractButton.class, "Rescale").doClick();
                find(p, AbstractButton.class, "Display").doClick();   // a new plasma, as loaded
                find(p, AbstractButton.class, "Rescale").doClick();   // the same factor 2 again
                return null;
            });
            DrawingPanel d = p.drawingP;
            int j = 0, i = 0;
            for (int k = 0; k < d.rD; k++) if (Math.abs(d.rr.getDouble(k) - 1.7) < Math.abs(d.rr.getDouble(j) - 1.7)) j = k;
            for (int k = 0; k < d.zD; k++) if (Math.abs(d.zz.getDouble(k)) < Math.abs(d.zz.getDouble(i))) i = k;
            // 2 × 4.5e19 = 9.0e19: the second Rescale must scale the newly displayed plasma once,
            // not the already doubled one, which would give 18e19.
            assertEquals(9.0e19, d.ne[i][j], 9.0e14);
        } finally {
            onEdt(() -> { p.neScaleTF.setText("1.0"); find(p, AbstractButton.class, "Rescale").doClick(); return null; });
        }
    }

    /** Types text into a cell as the user does: select, edit, key release, commit. */
    static void type(JTable table, int row, int column, String text) {
        // Selecting and starting the edit first gives the table an editor component to put the
        // text in.
        table.changeSelection(row, column, false, false);
        table.editCellAt(row, column);
        ((JTextField) table.getEditorComponent()).setText(text);
        // The key release goes straight to the Transmitter frame's listener, as a real keystroke
        // would.
        Fwr.transmitterFrame.keyReleased(new KeyEvent(table, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_0, '0'));
        // Commits the editor's text into the table model.
        table.getCellEditor().stopCellEditing();
    }

    /**
     * Row whose column 0 is the run and column 5 the status, any status when null; -1 when none.
     * Read on the event thread.
     */
    static int row(final JTable history, final String run, final String status) throws Exception {
        return onEdt(() -> {
            for (int r = 0; r < history.getRowCount(); r++)
                if (run.equals(history.getValueAt(r, 0)) && (status == null || status.equals(history.getValueAt(r, 5)))) return r;
            return -1;
        });
    }

    /** The button of that text in the dialog that shows, waiting for it at most 5 s. */
    static AbstractButton button(String text) throws Exception {
        // Looks through every showing dialog every 100 ms, up to 50 times; null when no such
        // button appeared.
        AbstractButton b = null;
        for (int k = 0; k < 50 && b == null; k++) {
            Thread.sleep(100);
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing()) b = find((JDialog) w, AbstractButton.class, text);
        }
        return b;
    }

    /** Updates the run history until the run is listed Complete; its row, or -1. */
    static int complete(String run) throws Exception {
        // The history table is the first JTable in the history frame.
        JTable history = find(Fwr.historyFrame, JTable.class, null);
        final AbstractButton update = Fwr.historyFrame.updateB;
        // Up to 100 rounds of 200 ms, clicking Update each time until the run's row reads
        // Complete.
        for (int k = 0; k < 100 && row(history, run, "Complete") < 0; k++) {
            Thread.sleep(200);
            onEdt(() -> { update.doClick(); return null; });
        }
        return row(history, run, "Complete");
    }

    /**
     * Runs frequency rows ("24 O") with receivers as the user sets them in the Transmitter frame
     * (the first two rows of each table; a row not given is typed empty), waiting for it to complete.
     */
    static String run(final String[] rows, final String[][] receivers) throws Exception {
        final TransmitterFrame t = Fwr.transmitterFrame;
        String run = onEdt(() -> {
            // Both rows are always typed, so a row not given is cleared of what an earlier test
            // left.
            for (int r = 0; r < 2; r++) {
                // "24 O" gives f = {"24", "O"}; an empty row gives {""}, so only the frequency
                // cell is typed, empty.
                String[] f = (r < rows.length ? rows[r] : "").split(" ");
                type(t.freqT, r, 0, f[0]);
                if (f.length > 1) {
                    // The polarization is chosen in polarCB while its cell is being edited.
                    t.freqT.changeSelection(r, 1, false, false);
                    t.freqT.editCellAt(r, 1);
                    t.polarCB.setSelectedItem(f[1]);
                }
                for (int c = 0; c < 4; c++) type(t.receiverT, r, c, r < receivers.length ? receivers[r][c] : "");
            }
            find(t, AbstractButton.class, "Run").doClick();
            // Fwr.driverFile, read right after Run, names the new run.
            return Fwr.driverFile;
        });
        // The run name is the failure message.
        assertTrue(run, complete(run) >= 0);
        return run;
    }

    /** Loads the run from the Run History frame. */
    static void load(String run) throws Exception {
        // Waiting for Complete first means r is a row that exists.
        final int r = complete(run);
        final JTable history = find(Fwr.historyFrame, JTable.class, null);
        onEdt(() -> {
            // Clearing first leaves exactly row r selected for Load.
            history.clearSelection();
            history.setRowSelectionInterval(r, r);
            find(Fwr.historyFrame, AbstractButton.class, "Load").doClick();
            return null;
        });
    }

    /**
     * Receiver cells in the receiver table's four column order.
     */
    static final String[] RECEIVER = {"0.1", "2.0", "0.04", "2.5"};
    static String run40;

    /** A completed run of 40 GHz, O, with one receiver, made once. */
    static String run40() throws Exception {
        // Cached in a static so every test that needs this run shares one; the first caller waits
        // for it.
        if (run40 == null) run40 = run(new String[] {"40 O"}, new String[][] {RECEIVER});
        return run40;
    }

    static GraphFrame frame(String title) {
        // First desktop frame that is a GraphFrame titled exactly so; null when none.
        for (JInternalFrame f : Fwr.fwr.desktopPane.getAllFrames())
            if (f instanceof GraphFrame && title.equals(f.getTitle())) return (GraphFrame) f;
        return null;
    }

    /**
     * Loading a two-row run and then the one-row run must leave row 1 empty in the tables and in
     * what the next run sends.
     */
    @Test
    public void loadedRunShowsOnlyItsOwnFrequenciesAndReceivers() throws Exception {
        assertTrue(login("demo-pass"));
        String two = run(new String[] {"24 O", "30 X"}, new String[][] {RECEIVER, {"-0.1", "2.0", "0.04", "2.5"}});
        load(two);
        load(run40());
        TransmitterFrame t = Fwr.transmitterFrame;
        assertEquals("40", t.tableModel.getValueAt(0, 0));
        assertEquals(null, t.tableModel.getValueAt(1, 0));
        assertEquals(null, t.receiverTM.getValueAt(1, 0));
        // what the next Run or Save Run sends
        assertEquals("", Fwr.fwr.fullwave[1].frequency);
        assertFalse(((Antenna) Fwr.fwr.receiverV.get(1)).defined);
    }

    @Test
    public void correlationOfAOneFrequencyRunIsPlottedAgainstR() throws Exception {
        assertTrue(login("demo-pass"));
        load(run40());
        onEdt(() -> { find(Fwr.transmitterFrame, AbstractButton.class, "Plot Correlation").doClick(); return null; });
        // The correlation is in the last row of graphs, first column; its first point's x must be
        // the R that frequencyToR gives for 40 GHz in O mode.
        GraphWindow w = frame("Receivers - Electrical Field").graphWindow;
        Data1D scattering = w.getGraph(w.getRows() - 1, 0).dataset.get(0);
        assertEquals(Fwr.plasmaFrame.drawingP.frequencyToR("O", 40), scattering.x[0], 1e-4);
    }

    @Test
    public void solutionGraphStepsHoldOnlyTheirOwnCurves() throws Exception {
        assertTrue(login("demo-pass"));
        load(run40());
        // Choosing this item, with its two leading spaces, opens the solution graph frames looked
        // up below.
        onEdt(() -> { Fwr.plasmaFrame.graphsCB.setSelectedItem("  Solution graph"); return null; });
        for (String title : new String[] {"Full Wave Solution:  R slices", "Full Wave Solution:  Z levels"}) {
            Fxi g = (Fxi) frame(title).graphWindow.getGraph(0, 0);
            // the step the frame opens on (its legend) and every other step: one Incoming at most
            assertEquals(title, 1, g.dataset.stream().filter(d -> d.name.equals("Incoming")).count());
            // stepV holds the curves of each step.
            for (Vector<Data1DIndex> step : g.stepV)
                assertTrue(title, step.stream().filter(d -> d.name.equals("Incoming")).count() <= 1);
        }
    }

    @Test
    public void submittedRunIsListedLoadedAndDeleted() throws Exception {
        assertTrue(login("demo-pass"));
        final TransmitterFrame t = Fwr.transmitterFrame;
        final String[] receiver = {"0.1", "2.0", "0.04", "2.5"};
        onEdt(() -> {
            // The model file is fetched through the redirected web port; clearing the polarization
            // cell sets up the message checked next.
            Fwr.fwr.resetModel("http://w3.lab.example/fwr/data/init.cdf");
            t.tableModel.setValueAt(null, 0, 1);
            type(t.freqT, 0, 0, "50");
            return null;
        });
        // Run with the frequency's polarization cell never set shows the polarization message
        SwingUtilities.invokeLater(() -> find(t, AbstractButton.class, "Run").doClick());
        final AbstractButton ok = button("OK");
        // The dialog holding the OK button must be the polarization message.
        assertTrue(((JOptionPane) SwingUtilities.getAncestorOfClass(JOptionPane.class, ok)).getMessage().toString().contains("Polarization"));
        onEdt(() -> { ok.doClick(); return null; });
        String run = onEdt(() -> {
            t.freqT.changeSelection(0, 1, false, false);
            t.freqT.editCellAt(0, 1);
            t.polarCB.setSelectedItem("O");
            // With the polarization set, the receiver row is filled and Run sends the job.
            for (int c = 0; c < 4; c++) type(t.receiverT, 0, c, receiver[c]);
            find(t, AbstractButton.class, "Run").doClick();
            return Fwr.driverFile;
        });
        JTable history = find(Fwr.historyFrame, JTable.class, null);
        // complete() waits up to about 20 s for the run's row to read Complete.
        final int r = complete(run);
        assertTrue(run + " listed", r >= 0);

        // loading the run refills the frames with the values that were sent
        onEdt(() -> {
            // Changing the frequency to 70 before Load shows that Load restores the 50 that was
            // sent.
            t.tableModel.setValueAt("70", 0, 0);
            history.clearSelection();
            history.setRowSelectionInterval(r, r);
            find(Fwr.historyFrame, AbstractButton.class, "Load").doClick();
            return null;
        });
        assertEquals("50", t.tableModel.getValueAt(0, 0));
        assertEquals("O", t.tableModel.getValueAt(0, 1));
        // Compared as numbers, so the model may hold the value in another spelling.
        for (int c = 0; c < 4; c++) assertEquals(Double.parseDouble(receiver[c]), Double.parseDouble((String) t.receiverTM.getValueAt(0, c)), 1e-9);
        // Loading a run also loads its output image into the plasma drawing.
        assertTrue(Fwr.plasmaFrame.drawingP.gotOutputImage);
        // the correlation graph's R of 50 GHz is where the O cutoff of the plasma is 50 GHz
        assertEquals(3.69, Fwr.plasmaFrame.drawingP.frequencyToR("O", 50), 0.02);
        // Asks the servlet directly for the run's antenna graph and checks its first window has
        // two columns.
        assertEquals(2, new FwrRequest(Fwr.fwrServlet).antennaGraph(run).graphWindowV.get(0).getColumns());

        // Same modal pattern as Run above, this time for the delete confirmation.
        SwingUtilities.invokeLater(() -> find(Fwr.historyFrame, AbstractButton.class, "Delete").doClick());
        final AbstractButton y = button("Yes");
        onEdt(() -> { y.doClick(); return null; });
        // A null status matches the run's row whatever its status, so -1 means it is no longer
        // listed.
        assertEquals(-1, row(history, run, null));
        // The server keeps each run in a folder under the data folder named after the user;
        // deleting removes it.
        assertFalse(new File(data, "fgweb/fwr/el_demo/" + run).exists());
    }
}
