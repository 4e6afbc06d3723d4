package sv.graph;

import java.awt.Component;
import java.awt.GridLayout;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * <p>Title: LoginDialog.java</p>
 *
 * <p>Description: class that handles the dialog used to login to the user
 * account</p>
 *
 */
public class LoginDialog
{
	public boolean connected = false;
	String ID = null;
	String password = null;
	private Component parent;
	/**
	 * The fields are static, so every instance shares the typed name and password.
	 */
	private static String[] ConnectOptionNames = {
		"OK", "Cancel"};
	private static JTextField userNameField = new JTextField("");
	private static JTextField passwordField = new JPasswordField("");
	private String title;
	private JPanel connectionPanel = new JPanel(false);
	private String credentialServer;
	private String credentialServlet;

	/**
	 * Constructor that only checks the connection to the servlet
	 * @param title String
	 * @param message String
	 * @param parent Component
	 */
	public LoginDialog(String title, String message, Component parent)
	{
		URL url;
		URLConnection urlc;
		try
		{
			url = new URL("http://w3.lab.example/viewer/DIR/dashed.jpg");
			urlc = url.openConnection();
			urlc.connect();
			connected = true;
			System.out.println("loginDialog urlConnection = "+urlc);
		}
		catch (IOException e)
		{
			// Input or output failures and other exceptions show different messages. Both leave
			// connected false.
			JOptionPane.showInternalMessageDialog(parent,"Could not connect to FWR servlet."+e,
					"Connection to servlet", JOptionPane.ERROR_MESSAGE);
			System.err.println("LoginDialog - url.openConnection or getInputStream:  " + e);
		}
		catch (Exception e)
		{
			JOptionPane.showInternalMessageDialog(parent,"Could not connect to FWR servlet.  Check authentication.  "+e,
					"Connection to servlet", JOptionPane.ERROR_MESSAGE);
			System.err.println("LoginDialog - no connection to servlet "+e);

		}
	}

	/**
	 * Constructor that builds the login panel
	 * @param title String
	 * @param userLabel String
	 * @param passwordLabel String
	 * @param parent Component
	 * @param credentialServer String
	 * @param credentialServlet String
	 */
	public LoginDialog(String title, String userLabel,
					   String passwordLabel, Component parent,
					   String credentialServer,
					   String credentialServlet)
	{
		this.parent = parent;
		this.title = title;
		this.credentialServer = credentialServer;
		this.credentialServlet = credentialServlet;

		// Make some labels for the fields

		JLabel userLabelC = new JLabel(userLabel, SwingConstants.RIGHT);
		JLabel passwordLabelC = new JLabel(passwordLabel, SwingConstants.RIGHT);

		JPanel bottomPanel = new JPanel(false);
		bottomPanel.setLayout(new GridLayout(0, 1));
		bottomPanel.add(userLabelC);
		bottomPanel.add(passwordLabelC);

		// Put the fields in another panel
		JPanel rightPanel = new JPanel(false);
		rightPanel.setLayout(new GridLayout(0, 1));
		rightPanel.add(userNameField);
		rightPanel.add(passwordField);

		// Put the panels in another panel
		connectionPanel.setLayout(new BoxLayout(connectionPanel,
												BoxLayout.X_AXIS));
		connectionPanel.add(bottomPanel);
		connectionPanel.add(rightPanel);
	}

	/**
	 * Returns the login ID  from the dialog
	 * @return the login ID from the dialog
	 */
	public String getID()
	{
		return ID;
	}

	/**
	 *   Returns the username
	 * @return the username
	 */
	public String getUsername()
	{
		return userNameField.getText();
	}

	/**
	 *  Returns the password
	 * @return the password
	 */
	public String getPassword()
	{
		return password;
	}

	/**
	 * Sets the Username
	 * @param username String
	 */
	public void setUsername(String username)
	{
		userNameField.setText(username);
	}

	/**
	 *  Returns the users login credentials
	 * @return boolean true if user is logged on
	 */
	public boolean getLogin()
	{
		boolean loginOK = false;
		InputStream ins;
		DataInputStream dis;

		if (JOptionPane.showOptionDialog(parent,
										 connectionPanel, title,
										 JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE,
										 null, ConnectOptionNames, ConnectOptionNames[0]) ==
			JOptionPane.OK_OPTION)
		{
			// ID and password are kept even when the login fails.
			ID = userNameField.getText();
			password = passwordField.getText();
			if ( (getID() == null) || (getPassword() == null))
				return loginOK;

			// The servlet address is followed by "?retrievecredential" and then the ID, password
			// and server, each introduced by '%'.
			String queryString = new String(credentialServlet +
											"?retrievecredential%" +
											getID() + "%" + getPassword() + "%" +
											credentialServer);

			int reply = 0;
			try
			{
				URL url = new URL(queryString);
				URLConnection c = url.openConnection();
				ins = c.getInputStream();
				dis = new DataInputStream(ins);
				// readInt needs four bytes. A shorter reply throws, and that catch returns false
				// without a dialog.
				reply = dis.readInt();
				System.out.println("response = " + reply);
				// 0 means the credential was verified. Any other value shows a message and returns
				// false.
				if (reply == 0)
				{
					loginOK = true;
				}
				else
				{
					loginOK = false;
					JOptionPane.showMessageDialog(parent,
												  "Credential could not be verified.");
				}

			}
			catch (Exception e)
			{
				System.err.println("getLogin " + e);
			}
		}
		return loginOK;
	}

}
