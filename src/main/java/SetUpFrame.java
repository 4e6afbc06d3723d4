/*
 * Builds an internal frame in which the start and end run indices are edited, the run name is
 * shown read-only, and a comment area is created. Every key release in a field writes its parsed
 * value straight back to the Fwr instance, so the parent holds the latest entry; load copies the
 * indices the other way. The comment area is created here but stored on Fwr.
 */
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.BoxLayout;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;

/*
  This is a JInternalFrame to setup parameters for a run.
*/

public class SetUpFrame extends JInternalFrame  
    implements ActionListener, KeyListener {

    JTextField runIndexTF, runIndex2TF, driverTF;
    Fwr fwr; 

    public SetUpFrame(Fwr parent)
    {
	super("Set Up", false, false, false, true); // resizable closable maximizable iconifiable

	fwr = parent;

	setSize(400, 300);

	// Run Index field -------------------------------------------------------------
	JLabel  runIndexLabel = new JLabel("Run Index Start");		    
	runIndexTF = new JTextField("     ", 4);
        runIndexTF.setText(String.valueOf(fwr.runIndex));
        runIndexTF.addKeyListener(this);	

	JLabel  runIndex2Label = new JLabel("     Run Index End");		    
	runIndex2TF = new JTextField("     ", 4);
        runIndex2TF.setText(String.valueOf(fwr.runIndex2));
        runIndex2TF.addKeyListener(this);	

	// Driver input file field    -------------------------------------------------------------
	JLabel  driverLabel = new JLabel("Run Name");		    
	driverTF = new JTextField("           ", 18);

	driverTF.setEditable(false);
        driverTF.setText(fwr.driverFile);
        driverTF.addKeyListener(this);	

	// set up for the development user automatically
        if (fwr.application) {
	    // When running as an application under one fixed user name and working directory, the
	    // parent's username is set automatically.
	    String username = System.getProperty("user.name");
	    String userdir = System.getProperty("user.dir");
	    if ( username.equals("devuser") && userdir.equals("/home/devuser/dev/fwr/src")) {
		fwr.username = "devuser";
	    }
	}

	// Comment area ------------------------------------------------------
	JLabel  commentsLabel = new JLabel("Comments", SwingConstants.CENTER);	
 	// Each new frame replaces fwr.commentArea, so text typed in an earlier area can no longer be
 	// reached through the parent.
 	fwr.commentArea = new JTextArea(6, 50);
	fwr.commentArea.setLineWrap(true);
	fwr.commentArea.setWrapStyleWord(true);
        JScrollPane commentScrollPane = new JScrollPane(fwr.commentArea);
	commentScrollPane.setVerticalScrollBarPolicy( ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS );
	commentScrollPane.setPreferredSize(new Dimension(400, 100));
	commentScrollPane.setBorder(new EtchedBorder());

	int rowGap = 5;
	int colGap = 5;

	FlowLayout  flow = new FlowLayout(FlowLayout.LEFT, colGap, rowGap);	
	JPanel p1 = new JPanel();
	p1.add(runIndexLabel);
	p1.add(runIndexTF);
	p1.add(runIndex2Label);
	p1.add(runIndex2TF);
	JPanel p2 = new JPanel();
	p2.add(driverLabel); 
	p2.add(driverTF);

	JPanel p = new JPanel();
	p.setLayout(new BoxLayout( p, BoxLayout.Y_AXIS));
	p.add(p1);
	p.add(p2);
	p.add(commentsLabel);
	p.add(commentScrollPane);

	getContentPane().add(p);

    }

    public void load(Fwr parent)
    {	
        // Reads from the stored fwr, not from the parent argument.
        runIndexTF.setText(String.valueOf(fwr.runIndex)); 
        runIndex2TF.setText(String.valueOf(fwr.runIndex2));
    }

    // == KeyListener Methods ==
    public void keyTyped(KeyEvent e) {}
    public void keyPressed(KeyEvent e) {}
    public void keyReleased(KeyEvent e)
    {
        // The cast holds because this listener is added only to the three text fields.
        JTextField comp = (JTextField) e.getComponent();
	processCommand(comp);
    }


    /**
     * Each keystroke updates the value at once, so typing 12 stores 1 and then 12; empty or
     * non-numeric text throws and leaves the previous value in place.
     */
    public void processCommand(JTextField comp) {
	if ( comp == runIndexTF) {
            String param = runIndexTF.getText();
	    try {
		Integer tempVal = new Integer( param);
		fwr.runIndex = tempVal.intValue();		
	    } catch (Exception e2) {}  // do not change parameter on bad number
	} else if ( comp == runIndex2TF) {
            String param = runIndex2TF.getText();
	    try {
		Integer tempVal = new Integer(param);
		fwr.runIndex2 = tempVal.intValue();		
	    } catch (Exception e2) {}  // do not change parameter on bad number
	} else if ( comp == driverTF) {
	    // driverTF is not editable, so its text normally stays as loaded from fwr.driverFile.
	    fwr.driverFile = driverTF.getText();
	    System.out.println("Run Name = "+ fwr.driverFile);
	}
    }

    public void actionPerformed(ActionEvent ae)
    {
    }

}
