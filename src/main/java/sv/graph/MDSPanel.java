package sv.graph;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Input of an MDS+ run: server, tokamak, year and run ID. It gives the text to type at rplot's
 * main prompt ("ENTER RUN ID (MAX 8 CHARS) OR 0 TO QUIT") to open that run, and the raw values
 * for a job submission.
 */
public class MDSPanel extends JPanel {
    private static final long serialVersionUID = -1719683516627010232L;

    public static final Color ERROR_COLOR = new Color(225, 102, 116);

    private JTextField serverTF = new JTextField(14);
    private JTextField tokamakTF = new JTextField("NSTX", 8);
    private JTextField yearTF = new JTextField(4);
    private JTextField runIDTF = new JTextField(8);

    /**
     * @param vertical true for a tab of its own (one field per row, top to bottom, so the owner can
     *                 add a button and a filler below); false for a compact two-row block inside a
     *                 form
     */
    public MDSPanel(boolean vertical) {
        String[] labels = { "Server", "Tokamak", "Year", "Run ID" };
        JTextField[] fields = { serverTF, tokamakTF, yearTF, runIDTF };
        serverTF.setToolTipText("MDS+ server, host or host:port");
        yearTF.setToolTipText("Year of the run, 2 or 4 digits");
        runIDTF.setToolTipText("Run ID, at most 8 letters and digits");
        if (vertical) {
            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            // All labels get the widest label's width, so the fields line up in one column.
            int labelWidth = 0;
            for (String text : labels)
                labelWidth = Math.max(labelWidth, new JLabel(text).getPreferredSize().width);
            for (int i = 0; i < fields.length; i++) {
                JPanel row = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 2));
                JLabel label = new JLabel(labels[i]);
                label.setPreferredSize(new Dimension(labelWidth, label.getPreferredSize().height));
                row.add(label);
                row.add(fields[i]);
                // The height is capped at the preferred height so BoxLayout does not stretch the
                // rows; the width is unlimited.
                row.setMaximumSize(new Dimension(Short.MAX_VALUE, row.getPreferredSize().height));
                // BoxLayout lines up children by their alignment, so every row has the same one.
                row.setAlignmentX(LEFT_ALIGNMENT);
                add(row);
            }
        }
        else {
            // Label and field pairs fill the grid row by row: Server and Tokamak on top, Year and
            // Run ID below.
            setLayout(new GridLayout(2, 4, 5, 5));
            for (int i = 0; i < fields.length; i++) {
                add(new JLabel(labels[i], JLabel.RIGHT));
                add(fields[i]);
            }
        }
    }

    /**
     * Checks every field and colours the bad ones (the good ones white), so all the mistakes show
     * at once. Server: not empty, no blanks. Tokamak: letters, digits, '_' or '-'. Year: 2 or 4
     * digits. Run ID: 1 to 8 letters or digits.
     */
    public boolean validateInput() {
        // &= rather than && so every field is checked and coloured even after a failure.
        boolean ok = check(serverTF, "[^\\s]+");
        ok &= check(tokamakTF, "[A-Za-z0-9_\\-]+");
        // E.g. "10" and "2010" pass, "201" fails.
        ok &= check(yearTF, "\\d\\d|\\d\\d\\d\\d");
        // E.g. "A01" passes, "A-01" and "ABCDEFGHI" fail.
        ok &= check(runIDTF, "[A-Za-z0-9]{1,8}");
        return ok;
    }

    private static boolean check(JTextField tf, String regex) {
        // The text is trimmed first, so surrounding blanks pass. matches needs the whole text to
        // fit, and an empty field fails every pattern.
        boolean ok = tf.getText().trim().matches(regex);
        tf.setBackground(ok ? Color.white : ERROR_COLOR);
        return ok;
    }

    /**
     * The line entered at rplot's run-ID prompt for this run:
     * "MDS+/&lt;server&gt;/&lt;tokamak&gt;/&lt;year&gt;/&lt;run ID&gt;", e.g. "MDS+/mds.lab.example/NSTX/10/A01".
     */
    public String getRplotCommand() {
        // The getters return the raw text, so the trimming is done here.
        return "MDS+/" + getServer().trim() + "/" + getTokamak().trim() + "/" + getYear().trim() + "/"
                + getRunID().trim();
    }

    public String getServer() {
        return serverTF.getText();
    }

    public String getTokamak() {
        return tokamakTF.getText();
    }

    public String getYear() {
        return yearTF.getText();
    }

    public String getRunID() {
        return runIDTF.getText();
    }
}
