/*
 * Shows a Swing internal frame for joining a collaboration run through an HTTP proxy servlet,
 * listing the other collaborators, and sending them graph windows. connect() registers this client
 * and reads the collaborator list into the parallel vectors collaboratorV and checkBoxV, and
 * setClients() rebuilds the grid from them. observeVisualState() applies add, remove, set and
 * unset broadcasts to the same vectors, and receivedBroadcast keeps the check-box listener from
 * echoing those changes back to the server. Checking a row sends setCollaborators and a
 * VisualState to that user, and sendGraphWindow() sends one window to every checked row.
 */
package sv.graph;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.ItemSelectable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
Provide a GUI for controling and informing a user of their Collaborators.
*/

public class CollaboratorFrame extends JInternalFrame implements ActionListener
{
  private static final long serialVersionUID = 8987137242538260702L;
  public String myName;

  /**
   * checkBoxV and collaboratorV stay index-aligned: entry i of each describes the same
   * collaborator, so every add or remove touches both.
   */
  Vector<JCheckBox> checkBoxV = new Vector<JCheckBox>();
  Vector<Collaborator> collaboratorV = new Vector<Collaborator>();
  /**
   * userV, controlV, getV and sendV are rebuilt by setClients with the same indexing as checkBoxV,
   * and the listener and actionPerformed look rows up by that index.
   */
  Vector<JTextField> userV;
  Vector<JTextField> controlV;
  Vector<JButton> getV;
  Vector<JButton> sendV;
  CheckBoxListener cbListener = new CheckBoxListener();
  String proxyName;
  String userName;
  String hostName;
  /**
   * Stays 0 until setPort is called, and that value goes into myName and into each query string.
   */
  int port                    = 0;
  int proxyPort;
  int myServerPort;
  JTextField serverHostTF;
  JTextField serverPortTF;
  JButton connectB;
  JCheckBox unlistedBox;
  JComboBox exportCB;
  JFrameManager frameManager;
  LoginDialog loginDialog;
  /**
   * Set for the whole of observeVisualState so that setSelected calls made there do not trigger
   * server requests in CheckBoxListener.
   */
  boolean receivedBroadcast = false;
  boolean unlisted          = false;
  private boolean connected = false;
  /**
   * Once true, a Connect press skips the login dialog.
   */
  private boolean credential = false;
  private int frameWidth = 800;
  private int frameHeight;
  private JScrollPane scrollPane;
  private JPanel cPanel;
  /**
   * Base height; setClients adds 40 pixels per collaborator row.
   */
  private static int fixedHeight = 350;

  public CollaboratorFrame(String pN, String uN, String hN, 
                            JFrameManager theFrameManager,
			    LoginDialog theDialog)
  {
    // Resizable and iconifiable, but not closable or maximizable.
    super("Not in a Collaboration", true, false, false, true);
    proxyName = pN;
    userName = uN;
    hostName = hN;
    // Has the form user@host:port, for example "u@h:0" before setPort runs.
    myName = new String(userName+ "@" + hostName + ":" + port);
    frameManager = theFrameManager;
    loginDialog = theDialog;

    serverHostTF = new JTextField("   ", 32);
    serverHostTF.setText(pN);

    JLabel    sHostLabel         = new JLabel( "Server Host");

    connectB = new JButton("Connect");
    connectB.setActionCommand( "connect/disconnect" );
    connectB.addActionListener( this );

    JPanel collaboratePanel = new JPanel();
    FlowLayout collaborateLayout = new FlowLayout(FlowLayout.LEFT, 5,5);
    collaboratePanel.setLayout(collaborateLayout);
    TitledBorder cpBorder = new TitledBorder("Collaboration Server");
    collaboratePanel.setBorder(cpBorder);
    collaboratePanel.add(sHostLabel);
    collaboratePanel.add(serverHostTF);
    collaboratePanel.add(connectB);


    unlistedBox = new JCheckBox("Unlisted     ");
    unlistedBox.setActionCommand("unlisted");
    // This local listener serves only unlistedBox; the collaborator check boxes get the field
    // cbListener, an instance of the same class.
    CheckBoxListener cbListener = new CheckBoxListener();
    unlistedBox.addItemListener ( cbListener );

    String sevV[] = {"Export All",
                    "Export By Page",
                    "Export By GraphWindow"};
    // A selection here only reaches actionPerformed, which prints it.
    exportCB =  new JComboBox(sevV);
    exportCB.addActionListener( this );

    JPanel myCollaborationP = new JPanel();
    myCollaborationP.setLayout(collaborateLayout);
    TitledBorder myCBorder = new TitledBorder("My Collaboration");
    myCollaborationP.setBorder(myCBorder);
    myCollaborationP.add(unlistedBox);
    myCollaborationP.add(exportCB);

    frameHeight = fixedHeight;
    setSize(frameWidth, frameHeight);

    scrollPane = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, 
                                 JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    scrollPane.setPreferredSize(new Dimension(frameWidth, frameHeight));

    cPanel = new JPanel();
    TitledBorder cBorder = new TitledBorder("Collaborators");
    cPanel.setBorder(cBorder);
    cPanel.validate();
    // Starts as an empty panel until the first setClients call.
    scrollPane.setViewportView(cPanel);

    JPanel contentPanel = new JPanel();
    contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
    contentPanel.add(collaboratePanel);
    contentPanel.add(myCollaborationP);
    contentPanel.add(scrollPane);

    this.getContentPane().add(contentPanel);
  }
  public void setPort( int port )
  {
    this.port = port;
    // Rebuilt so that later queries and the originalClient match in createVisualState use the new
    // port.
    myName = new String(userName+ "@" + hostName + ":" + this.port);
  }
  // collaboratorChange: 1 = add, -1 = remove, 2 = set, 3 = unset
  public void observeVisualState( VisualState vs )
  {
    receivedBroadcast = true;
    if ( vs.collaboratorChange == 1 )
    {
      // Each name is appended with a new check box, and an existing entry with the same name is
      // not checked for.
      for ( int i=0; i < vs.collaboratorV.size(); i++ )
      {
        String clientName = vs.collaboratorV.elementAt(i);
        Collaborator collaborator = new Collaborator( clientName);
        collaboratorV.add(collaborator);
        JCheckBox cb = new JCheckBox();
        cb.addItemListener ( cbListener );
        checkBoxV.add(cb);
      }
      setClients();
    }
    else if ( vs.collaboratorChange == -1 )
    {
      for ( int i=0; i < vs.collaboratorV.size(); i++ )
      {
        String clientName = vs.collaboratorV.elementAt(i);
        System.out.println("remove "+clientName);
        // Only the first entry with a matching name is removed, and the break stops the scan
        // before j goes past the shifted vector.
        for ( int j=0; j < collaboratorV.size(); j++ )
        {
          if ( collaboratorV.elementAt(j).name.equals(clientName) )
          {
            collaboratorV.removeElementAt(j);
            checkBoxV.removeElementAt(j);
            System.out.println("  removing " +clientName);
	          break;
          }
        }
      }
      setClients();
    }
    else if ( vs.collaboratorChange  == 2
        ||  vs.collaboratorChange  == 3   )
    {
      // Code 2 selects the matching rows and code 3 clears them; the panel is not rebuilt for
      // these codes.
      boolean b = false;
      if ( vs.collaboratorChange  == 2 )
        b = true;
      for ( int j=0; j < vs.collaboratorV.size(); j++ )
      {
        String clientName = vs.collaboratorV.elementAt(j);
        System.out.println("set coll " +clientName);
        for ( int i=0; i < collaboratorV.size(); i++ )
        {
          Collaborator collaborator = collaboratorV.elementAt(i);
	        String clientName2 = collaborator.name;
          if ( clientName2.equals(clientName) )
          {
            System.out.println("  setting " +clientName +" " + b );
            JCheckBox cb = checkBoxV.elementAt(i);
            collaborator.selected = b;
            // This fires itemStateChanged, which returns at once because receivedBroadcast is
            // still true.
            cb.setSelected( b );
	          break;
          }
        }
      }
    }
    receivedBroadcast = false;
  }
  public void setClients()
  {
    // Throws away the old panel and builds a GridLayout of nClients+1 rows by 5 columns, with a
    // header row first; for 3 clients that is a 4x5 grid and a height of 350+120=470.
    int nClients = checkBoxV.size();
    System.out.println("CollaboratorFrame: nClients = " + nClients );
    cPanel = new JPanel( new GridLayout(nClients+1, 5));
    TitledBorder cBorder = new TitledBorder("Collaborators");
    cPanel.setBorder(cBorder);

    JLabel collaborateL         = new JLabel( "Collaborate");
    cPanel.add(collaborateL);
    JLabel userL                = new JLabel("User");
    cPanel.add(userL);
    JLabel controlL             = new JLabel("Control");
    cPanel.add(controlL);
    JLabel getL = new JLabel("Get");
    cPanel.add(getL);
    JLabel sendL = new JLabel("Send");
    cPanel.add(sendL);

    // New vectors are filled in row order, so index i matches checkBoxV index i.
    userV = new Vector<JTextField>();
    getV = new Vector<JButton>();
    sendV = new Vector<JButton>();
    controlV = new Vector<JTextField>();
    for ( int i=0; i < checkBoxV.size(); i++ )
    {
      JCheckBox cb = checkBoxV.elementAt(i);
      Collaborator collaborator = collaboratorV.elementAt(i);
      cPanel.add(cb);
      String name = collaborator.name;
      System.out.println("  CollaboratorFrame:  " + name);
      JTextField userTF = new JTextField(name);
      userV.add(userTF);
      cPanel.add(userTF);
      JTextField controlTF = new JTextField();
      controlV.add(controlTF);
      cPanel.add(controlTF);

      JButton getB = new JButton("Get");
      getB.setActionCommand("Get");
      getB.addActionListener(this);
      getV.add(getB);
      cPanel.add(getB);
      JButton sendB = new JButton("Send");
      sendB.setActionCommand("Send");
      sendB.addActionListener(this);
      sendV.add(sendB);
      cPanel.add(sendB);
    }

    frameHeight = fixedHeight + (40*nClients);
    setSize(frameWidth, frameHeight);

    cPanel.validate();
    scrollPane.setViewportView(cPanel);
  }

  public void connect()
  {
    // Sends two queries of the form proxy?command;user@host:port, first addCollaborator and then
    // requestCollaborators; opening each input stream is what makes the request go out.
    try 
    {
      URL url = new URL(proxyName +  "?addCollaborator"
                + ";"  + userName + "@" + hostName + ":" +  port  );
      URLConnection urlConnection = url.openConnection();
      System.out.println("urlConnection = " + urlConnection);

      DataInputStream dis = new DataInputStream(urlConnection.getInputStream());
      URL url2 = new URL(proxyName +  "?requestCollaborators"
                + ";"  + userName + "@" + hostName + ":" + port );
      URLConnection urlConnection2 = url2.openConnection();
      System.out.println("urlConnection2 = " + urlConnection2);
      DataInputStream dis2 = new DataInputStream(urlConnection2.getInputStream());
      // Appends to any collaborators already held, then the grid is rebuilt from the combined
      // list.
      readCollaborators(dis2);
      setClients();
      dis.close();
      dis2.close();
     }
    catch( Exception exception )
    {
      System.err.println("Could not connect to collaboration server.  " + exception);
    }
    // These run after the try block, so the frame shows Collaborating even when a request threw.
    connected = true;
    connectB.setText("Disconnect");
    setTitle("Collaborating");
  }
  public void disconnect() 
  {
    // Sends a detach query, then clears both vectors so setClients leaves only the header row.
    try 
    {
      URL url = new URL(proxyName +  "?detach"
                + ";"  + userName + "@" + hostName + ":" +  port  );
      URLConnection urlConnection = url.openConnection();
      System.out.println("urlConnection = " + urlConnection);
      DataInputStream dis = new DataInputStream(urlConnection.getInputStream());
      dis.close();
     }
    catch( Exception exception )
    {
      System.err.println("Could not detach from collaboration server.  " + exception);
    }
    connected = false;
    connectB.setText("Connect");
    setTitle("Not in a Collaboration");
    checkBoxV.clear();
    collaboratorV.clear();
    setClients();
  }
  public void readCollaborators( DataInputStream dis )
  {
    try 
    {
      // Expects an int count followed by that many records read by Collaborator.read; a zero or
      // negative count adds nothing.
      int nCollaborators = dis.readInt();
      System.out.println("nCollaborators: " + nCollaborators);
      for (int i = 0; i < nCollaborators; i++)
      {
        // If a read throws, the records already added stay in the vectors.
        Collaborator collaborator = new Collaborator();
        collaborator.read( dis );
        collaboratorV.add(collaborator);
        JCheckBox cb = new JCheckBox();
        cb.addItemListener ( cbListener );
        checkBoxV.add(cb);
      } // for i
     }
    catch( Exception exception )
    {
      System.err.println("\nCan't get Collaborators from servlet.");
      System.err.println(exception);
    }
  }
  public void actionPerformed( ActionEvent e ) 
  {
    // The export choice is only printed; nothing else in this class reads it.
    if ( e.getSource() == exportCB )
    {
      String selection = (String) exportCB.getSelectedItem();
      System.out.println(selection);
      return;
    }
    if( e.getActionCommand().equals("Send"))
    {
      // the row whose Send button was pressed
      int index = sendV.indexOf(e.getSource());
      // A source not found in sendV falls back to row 0.
      if ( index < 0 )
        index = 0;
      JTextField userTF = userV.elementAt(index);
      // The user field is editable, so whatever text it holds at press time is the destination.
      String user = userTF.getText();
      VisualState vs = createVisualState(myName, user);
      sendVisualState(vs);
      System.out.println("  Send Visual State to "+ user );
    }
    else if(e.getActionCommand().equals("connect/disconnect"))
    {
      // One button toggles between the two states, based on connected.
      if ( connected )
        disconnect();
      else
      {
        // Without a credential yet, the login dialog has one checked by the credential servlet.
        if ( credential == false )
        {
          credential = loginDialog.getLogin();
        }
        // If the login fails, credential stays false, no connection is made, and the next press
        // opens the dialog again.
        if ( credential == true )
          connect();
      }
    }
  }
  public void setCredential( boolean b )
  {
    // Lets a caller grant or revoke the credential, which decides whether Connect asks for a
    // login.
    credential = b;
  }
  class CheckBoxListener implements ItemListener
  {
    /**
     * One listener class serves both the unlisted box and the collaborator boxes; the collaborator
     * boxes have no text, so their action command is not "unlisted".
     */
    public void itemStateChanged(ItemEvent e)
    {
      // if user selected by observer, 
      // dont send out notification to url.
      if ( receivedBroadcast )
        return;
      JCheckBox cb = (JCheckBox) e.getItemSelectable();
      String c = cb.getActionCommand();
      if ( c.equals( "unlisted"))
      {
        if ( e.getStateChange() == ItemEvent.SELECTED )
        {
          // unlisted only records the state here; no request is sent.
          unlisted = true;
          System.out.println("Unlisted");
        }
        else
        {
          unlisted = false;
          System.out.println("listed");
        }
	return;
      }
      ItemSelectable itemSelectable = e.getItemSelectable();
      // Finds the row by identity of the changed box and takes the user name from the same index
      // of userV.
      for ( int i=0; i < checkBoxV.size(); i++ )
      {
        JCheckBox checkBox =  checkBoxV.elementAt(i);
        if ( checkBox != itemSelectable )
          continue;
        JTextField userTF = userV.elementAt(i);
        String coll = userTF.getText();
        if ( e.getStateChange() == ItemEvent.SELECTED )
	{
	  try 
	  {
	    // Query form is proxy?setCollaborators;myName;user, followed by a VisualState of this
	    // client's own windows addressed to that user and tagged by requestReturn(myName).
	    URL url3 = new URL(proxyName +  "?setCollaborators"
		      + ";"  + myName+ ";" + coll );
	    URLConnection urlConnection3 = url3.openConnection();
	    System.out.println("  urlConnection = " + urlConnection3);
	    DataInputStream dis3 = new DataInputStream(
					urlConnection3.getInputStream());
	    dis3.close();
	    VisualState vs = createVisualState(myName, coll);
	    vs.requestReturn(myName);
	    sendVisualState( vs );
	  }
	  catch( Exception exception )
	  {
	    System.err.println("Could not send VisualState to collaboration "+
			      "server.  " + exception);
	  }
	}
	else
	{
	  try 
	  {
	    // Clearing a row only sends proxy?unsetCollaborators;myName;user, and no VisualState goes
	    // out.
	    URL url3 = new URL(proxyName +  "?unsetCollaborators"
		      + ";"+myName+ ";" +  coll  );
	    URLConnection urlConnection3 = url3.openConnection();
	    System.out.println("urlConnection = " + urlConnection3);
	    DataInputStream dis3 = new DataInputStream(
					urlConnection3.getInputStream());
	  }
	  catch( Exception exception )
	  {
	    System.err.println("Could not connect to collaboration server.  " 
				+ exception);
	  }
	}
	// Only the first matching row is handled.
	break;
      } // for i
    } //item statechanged
  } // class cbListener
  public VisualState createVisualState(String originator, String client)
  {
    // Collects every graph window whose originalClient equals myName, so windows that came from
    // other clients are left out, and each is added as its definition().
    VisualState vs = new VisualState("send");
    vs.setOriginator(originator);
    vs.addDestination(client);
    for ( GraphFrame frame : frameManager.getGraphFrames() )
    {
      // Frames without a graphWindow are skipped.
      if ( frame.graphWindow == null )  // a program console
        continue;
      GraphWindow gw = frame.graphWindow.definition();
      System.out.println("createVisualState - gw.originalClient "  
                                + gw.originalClient);
      if ( myName.equals(gw.originalClient) )
        vs.addGraphWindow(gw);
    }
    return vs;
  }
  public void sendGraphWindow( GraphWindow gwOrig )
  {
    // Without a proxy there is nowhere to send, so nothing happens.
    if ( proxyName == null ) return;
    GraphWindow gw =null;
    // Interaction windows are sent as they are, and the others as their definition().
    if ( gwOrig.isInteraction == false )
      gw= gwOrig.definition();
    else
      gw = gwOrig;

    VisualState vs = new VisualState("send");
    vs.setOriginator(myName);
    vs.addGraphWindow(gw);
    boolean sent = false;
    // Every checked row becomes a destination, and the request is made only when at least one row
    // is checked.
    for ( int i=0; i < collaboratorV.size(); i++ )
    {
      JCheckBox cb = checkBoxV.elementAt(i);
      if ( cb.isSelected() )
      {
	Collaborator collaborator = collaboratorV.elementAt(i);
	vs.addDestination(collaborator.name);
	sent = true;
      }
    }

    if ( sent )
      sendVisualState(vs);
  }
  public void sendVisualState(VisualState vs)
  {
    // The message is sent only when it has at least one destination; any failure during the send
    // is reported on standard error.
    if ( vs.collaboratorV.size() <= 0 ) return;
    try 
    {
      // Posts the serialized VisualState as an octet-stream body to the proxy URL itself, with
      // Content-length taken from vs.getSize().
      URL url3 = new URL(proxyName);
      URLConnection urlConnection3 = url3.openConnection();
      urlConnection3.setDoOutput(true);
      urlConnection3.setDoInput(true);
      urlConnection3.setUseCaches(false);
      urlConnection3.setRequestProperty("Content-type", "application/octet-stream");
      urlConnection3.setRequestProperty("Content-length", "" + vs.getSize() );
      DataOutputStream dos = new DataOutputStream(urlConnection3.getOutputStream());
      vs.writeSerial(dos);
      System.out.println("  # gw = " + vs.graphWindowV.size() );
      System.out.println("  # collaborators = " + vs.collaboratorV.size() );
      // Requesting the input stream after writing completes the HTTP exchange; the response body
      // is not read.
      DataInputStream dis3 = new DataInputStream(
                          urlConnection3.getInputStream());
      dos.close();
      dis3.close();
    }
    catch( Exception exception )
    {
      System.err.println("Could not send VisualState to collaboration "+
                         "server.  " + exception);
    }
  }
}
