package sv.cppgservlet;

import java.awt.Component;
import java.util.Vector;

import javax.swing.JInternalFrame;

/**
 * Window in which the user gives his user name and pass phrase to get a
 * credential from the servlet.  Listeners are told of every check of the
 * credential through a CredentialEvent.
 */
public class CredentialFrame extends JInternalFrame
{
    public CredentialPanel credentialPanel;
    private Vector<CredentialEventListener> listeners = new Vector<CredentialEventListener>();

    /**
     * @param servlet servlet that retrieves the credential
     * @param credentialServer server the credential comes from
     * @param username user name to show, or null to ask for it
     * @param parent the program that opens the frame (not used)
     */
    public CredentialFrame(String title, String servlet, String credentialServer,
                           String username, Component parent)
    {
        // The title, then resizable true, closable false, maximizable false, iconifiable true.
        super(title, true, false, false, true);
        credentialPanel = new CredentialPanel(this, servlet, credentialServer, username);
        getContentPane().add(credentialPanel);
        pack();
    }

    public void addCredentialEventListener(CredentialEventListener l)
    {
        listeners.add(l);
    }

    /** Tells every listener whether the credential just checked is valid. */
    void fireCredentialEvent(boolean valid)
    {
        CredentialEvent ce = new CredentialEvent(this);
        ce.setValid(valid);
        // This loops over a copy, so a listener may add listeners while it is told without a
        // ConcurrentModificationException. Listeners added that way hear only later events.
        for (CredentialEventListener l : new Vector<CredentialEventListener>(listeners)) {
            l.credentialEventOccurred(ce);
        }
    }
}
