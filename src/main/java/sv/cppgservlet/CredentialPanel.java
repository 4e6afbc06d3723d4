package sv.cppgservlet;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.InetAddress;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * User name and pass phrase of a FusionGrid credential, with a button that
 * asks the servlet for the credential and a line showing the status.
 */
public class CredentialPanel extends JPanel implements ActionListener
{
    private CredentialFrame frame;
    private String servlet;
    private String credentialServer;

    private JTextField usernameTF = new JTextField("", 20);
    private JPasswordField passphraseF = new JPasswordField("", 20);
    private JButton credentialB = new JButton("Get Credential");
    private JLabel statusL = new JLabel(" ");
    /**
     * This is volatile because transpStatus may run on any thread, while the runnable queued by
     * getStatus reads a captured copy.
     */
    private volatile String status = " ";

    private boolean passwordRequired = true;
    private boolean valid = false;
    /** true while the listeners of a check are told of its result */
    private boolean firing = false;

    public CredentialPanel(CredentialFrame frame, String servlet, String credentialServer,
                           String username)
    {
        this.frame = frame;
        this.servlet = servlet;
        this.credentialServer = credentialServer;
        if (username != null) {
            usernameTF.setText(username);
        }

        JPanel labelP = new JPanel(new GridLayout(0, 1));
        labelP.add(new JLabel("User name  ", SwingConstants.RIGHT));
        labelP.add(new JLabel("Pass phrase  ", SwingConstants.RIGHT));
        JPanel fieldP = new JPanel(new GridLayout(0, 1));
        fieldP.add(usernameTF);
        fieldP.add(passphraseF);

        credentialB.setActionCommand("Get Credential");
        credentialB.addActionListener(this);
        // Enter in the pass phrase field runs the same check as the button, through the same
        // action command.
        passphraseF.setActionCommand("Get Credential");
        passphraseF.addActionListener(this);
        JPanel buttonP = new JPanel();
        buttonP.add(credentialB);

        JPanel statusP = new JPanel(new BorderLayout());
        statusP.add(buttonP, BorderLayout.NORTH);
        statusP.add(statusL, BorderLayout.SOUTH);

        setLayout(new BorderLayout());
        add(labelP, BorderLayout.WEST);
        add(fieldP, BorderLayout.CENTER);
        add(statusP, BorderLayout.SOUTH);
        transpStatus("Enter your pass phrase and press Get Credential");
    }

    public void actionPerformed(ActionEvent e)
    {
        if (e.getActionCommand().equals("Get Credential")) {
            checkCredential();
        }
    }

    /**
     * The user name of the panel.  When it is empty the user is asked for it;
     * never null.
     */
    public String checkUsername(CredentialFrame f)
    {
        String user = usernameTF.getText().trim();
        // A cancelled dialog gives null, so user stays empty and the field is set to the empty
        // text.
        if (user.length() == 0) {
            String s = JOptionPane.showInputDialog(f, "User name", "FusionGrid Credential",
                                                   JOptionPane.QUESTION_MESSAGE);
            if (s != null) {
                user = s.trim();
            }
            usernameTF.setText(user);
        }
        return user;
    }

    /**
     * true when this machine is on the lab network, where no pass phrase is
     * needed.  The lab network is named by the system property labNetwork: a
     * domain (the host name ends with it) or the start of an address.  With
     * the property unset the machine is taken to be outside.
     */
    public boolean isPPLAddress()
    {
        String lab = System.getProperty("labNetwork");
        if (lab == null || lab.trim().length() == 0) {
            return false;
        }
        lab = lab.trim();
        try {
            InetAddress local = InetAddress.getLocalHost();
            // These are plain text tests: a lab value "10.1" matches both 10.1.x.x and 10.10.x.x,
            // and a name suffix matches any host name ending with it.
            return local.getHostAddress().startsWith(lab)
                || local.getCanonicalHostName().endsWith(lab);
        } catch (Exception e) {
            // Any failure to resolve the local host counts as outside the lab network.
            System.err.println("isPPLAddress " + e);
        }
        return false;
    }

    /** Without a required pass phrase every check is valid and the field is off. */
    public void setPasswordRequired(boolean required)
    {
        passwordRequired = required;
        passphraseF.setEnabled(required);
        if (!required) {
            transpStatus("No pass phrase needed on the lab network");
        }
    }

    /**
     * Asks the servlet whether user name and pass phrase give a valid
     * credential and tells the listeners of the frame.  An empty pass phrase
     * is not sent: the user is asked for it in the status line.
     */
    public boolean checkCredential()
    {
        // Without this guard, a listener that calls checkCredential would fire again and recurse
        // without end.
        if (firing) {
            // a listener asks again while it is told of this result
            return valid;
        }
        // When no pass phrase is required, nothing is sent to the servlet and the status line
        // stays as it was.
        if (!passwordRequired) {
            valid = true;
        } else if (getPassphrase().length() == 0) {
            transpStatus("Please enter your pass phrase");
            passphraseF.requestFocusInWindow();
            return false;
        } else {
            String user = checkUsername(frame);
            CPPGRequest request = new CPPGRequest(servlet);
            // The pass phrase is sent as typed, spaces included; only the user name is trimmed.
            valid = request.getCredential(credentialServer, user, getPassphrase());
            if (valid) {
                transpStatus("Credential valid for " + user);
            } else {
                transpStatus("Credential refused for " + user);
            }
        }
        // firing is cleared in finally, so a listener that throws does not leave every later check
        // returning the old result.
        firing = true;
        try {
            frame.fireCredentialEvent(valid);
        } finally {
            firing = false;
        }
        return valid;
    }

    public String getPassphrase()
    {
        return new String(passphraseF.getPassword());
    }

    /** Shows msg in the status line. */
    public void transpStatus(String msg)
    {
        status = msg;
        // Called for its side effect of queuing the redraw; the returned text is dropped.
        getStatus();
    }

    /**
     * The status line; it is redrawn on the event thread, so any thread may
     * call this.
     */
    public String getStatus()
    {
        final String s = status;
        // s is captured now, so each call shows the message it was given, even if status changes
        // before the runnable runs.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                statusL.setText(s);
            }
        });
        return s;
    }
}
