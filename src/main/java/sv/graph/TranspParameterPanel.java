/*
 * Builds a Swing form for preparing and launching a plasma-simulation run for one shot, and turns
 * each button press into Python command strings sent to a console panel through clpanel.enterText.
 * Replies are read back through clpanel.getNextTry. The steps unlock in order: entering a shot
 * lists the available equilibria and enables Setup, Setup enables Prepare Data, and Prepare Data
 * enables Run, the comment area and Edit Namelist. Focusing the shot field again calls reset,
 * which locks the steps. Several settings are static, so all instances share them, and setClPanel
 * must be called before any action fires.
 */
package sv.graph;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDesktopPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import sv.cppgservlet.CPPGRequest;

/**
 * Serves as its own listener for buttons, focus, radio-button changes and combo-box selections,
 * and tells sources apart by action command or by comparing the event source.
 */
public class TranspParameterPanel extends JPanel implements ActionListener, FocusListener,ChangeListener,ItemListener {
	private static final long serialVersionUID = -5761499567849994346L;
	public JTextField shotTF;               //TF for shot_number
	public JTextField tokTF;               //TF for device
	public JTextField timeTF;               //TF for TOI
	public JTextField startTF;               //TF for start time
	public JTextField stopTF;               //TF for stop time
	public JTextField eqSourceTF;
	public JTextField edgeNDTF;         //TF for Edge Neutral Density
	public JTextField directoryTF;          //TF for directory

	public JTextField deltaTimeTF;           //TF for deltaTime
	public JTextField stryTF;           //TF for try
	public JTextField ttryTF;           //TF for try
	public JTextField gsErrorTF;           //TF for gsError

	public JTextField efit1TF;
	public JTextField efit2TF;

	public JTextField zeffTF;      //TF for Constant Zeff value

	public JTextArea commentArea;         //TF for user’s comment
	
	private JDesktopPane parent;
	
	private JComboBox templateCB;
	private JComboBox nameListCB;
	private JComboBox zeffCB;
	private JComboBox bdCB;
	private JComboBox versionCB;
	private JRadioButton []eqSourceB;
	private ButtonGroup eqBG;	
	private String pshrS;
	private String userS;
	/**
	 * The third entry is a blank slot that saveFile replaces with a saved namelist file name;
	 * selecting index 2 switches getEfit and Setup from template= to nmlPath=.
	 */
	private String nmlTList[] = {
		"  InOut  ",
		" InOut20  ",
		"         "
	};
	/**
	 * True while a built-in template is chosen; itemStateChanged sets it false for index 2.
	 */
	private static boolean nmlTemplate=true;
	private static String nmlPath;

	private String efitList [] = {
			"EFIT01",
			"EFIT02"
	};
	private String zeffList []= { 
			"CarbonDensity",
			"Flat"
	};
	
	private String transpVersion []= { 
			"tshare",
			"pshare"
	};
	/**
	 * Zeff mode written by getParams: 8 for "CarbonDensity" (index 0) and 1 for "Flat" (index 1).
	 */
	private static int nzefmod = 8;
	/**
	 * Boundary mode passed to ZeffBdry: 1 for "Boundary Only", 0 for "Boundary + Internal".
	 */
	private static int nlmdif = 1;
	/**
	 * Data directory relative to ${TR_DISK}; getTry resets it to the shot level and Prepare Data
	 * appends the try id.
	 */
	private static String tr_disk;
	private static String tryS;
	/**
	 * nmlTS is the selected namelist entry, eqTS the chosen equilibrium tree name ("None" after
	 * reset), and bdTS is not read in this class.
	 */
	private static String
		nmlTS,
		eqTS,
		bdTS;
	public CLPanel clpanel;
 	/**
 	 * Lets the first console command, from either getEfit or Setup, carry the imports and
 	 * data-server connections; later commands leave them out.
 	 */
 	private boolean firstTime=true;
		private JButton editNamelistB=new JButton ("Edit Namelist");
		private JButton setupB=new JButton ("Setup Shot Data");
		private JButton prepareDataB=new JButton ("Prepare Data");
		private JButton runTranspB=new JButton("Run TRANSP");
		/**
		 * Picks the Prepare Data branch: time slice uses TOI/delta and the slice try id, time
		 * dependent uses start/stop and the other try id.
		 */
		private JRadioButton sliceB=new JRadioButton("Time Slice", true);
		private JRadioButton dependentB=new JRadioButton("Time Dependent", false);

		private String servletS;
		private GraphFrame parentFrame;
		/**
		 * topPanel must be built before outputPanel, because outputPanel seeds directoryTF from
		 * tokTF's text. The display order differs from the build order.
		 */
		public TranspParameterPanel(String tree, JDesktopPane pnl, String pshr, String uid, String servletS)
		  {
			parent = pnl;
			pshrS= pshr;
			userS = uid;
			this.servletS=new String(servletS);
			JPanel topPanel = topPanel();
			JPanel dpPanel = timePanel();
			JPanel eqPanel = eqPanel();
			JPanel paramPanel = paramPanel();
			JPanel cPanel = commentPanel();
			JPanel outputPanel = outputPanel();

			JPanel updatePanel = readPanel();
			JPanel writePanel = writePanel();

			JPanel displayPanel = new JPanel();
			displayPanel.setLayout(new BoxLayout(displayPanel, BoxLayout.Y_AXIS));
			displayPanel.add(topPanel);
			displayPanel.add(eqPanel);
			displayPanel.add(updatePanel);
			displayPanel.add(dpPanel);
			displayPanel.add(paramPanel);
			displayPanel.add(writePanel);
			displayPanel.add(cPanel);
			displayPanel.add(outputPanel);
			add(displayPanel);
		  }
		public void setClPanel(CLPanel clp)
		  {
		    clpanel=clp;
		  }
		public void setFrame(GraphFrame f)
		  {
		    parentFrame=f;
		  }
		  /**
		   * Shot is the only editable field here; pressing Enter fires "New Shot", and gaining
		   * focus fires reset through focusGained.
		   */
		  private JPanel topPanel()
		  {
			JLabel tokL = new JLabel(" Device");
			tokTF = new JTextField("NSTX", 4);
			tokTF.setEnabled(false);
			
			JLabel shotL = new JLabel("Shot");
			shotTF = new JTextField("", 6);
			shotTF.setActionCommand("New Shot");
			shotTF.addActionListener(this);
			shotTF.addFocusListener(this);
			

			JLabel nameListLabel = new JLabel(" Namelist ");
			nameListCB = new JComboBox();
			nameListCB.addItem(nmlTList[0]);
			nameListCB.addItem(nmlTList[1]);
			nameListCB.addItem(nmlTList[2]);
			nameListCB.setEnabled(true);
			nameListCB.setEditable(false);
			nameListCB.setSelectedIndex(0);
			// Keeps nmlTS in step with the default selection, because no item event fires for it.
			nmlTS= nmlTList[0];
			nameListCB.addItemListener(this);
			
			JPanel commentPanel = new JPanel(new FlowLayout(FlowLayout.CENTER,5,5));

			commentPanel.add(nameListLabel);
			commentPanel.add(nameListCB);
		    JPanel n = new JPanel(new FlowLayout(FlowLayout.CENTER,5,5));
		    n.add(tokL);
		    n.add(tokTF);
		    n.add(shotL);
		    n.add(shotTF);
		    n.add(commentPanel);
		    n.setBorder(new TitledBorder("Shot"));
		    return n;
		  }

		  /**
		   * Lays out the two time modes in a 2x2 grid, each radio button beside its own row of
		   * fields.
		   */
		  private JPanel timePanel()
			  {
			    ButtonGroup BG = new ButtonGroup();
			    BG.add(sliceB);
			    BG.add(dependentB);
				JLabel timeL = new JLabel("     TOI");
				timeTF = new JTextField("", 6);
				timeTF.addFocusListener(this);
				// With focus traversal keys disabled, Tab does not move focus out of the TOI
				// field.
				timeTF.setFocusTraversalKeysEnabled(false);
				
				JLabel deltaTimeL = new JLabel(" delta");
				deltaTimeTF = new JTextField("", 6);
				deltaTimeTF.addFocusListener(this);
				JLabel stryL = new JLabel("Try");
				stryTF = new JTextField("", 3);
				// Read-only; getTry fills both try fields from the console reply.
				stryTF.setEditable(false);
			    JPanel n1 = new JPanel(new FlowLayout(FlowLayout.CENTER,5,5));
			    n1.add(timeL);
			    n1.add(timeTF);
			    n1.add(deltaTimeL);
			    n1.add(deltaTimeTF);
			    n1.add(stryL);
			    n1.add(stryTF);
				JLabel startL = new JLabel("     Start");
				startTF = new JTextField("", 6);
				startTF.addFocusListener(this);
				
				JLabel stopL = new JLabel("Stop");
				stopTF = new JTextField("", 6);
				stopTF.addFocusListener(this);
				
				
				JLabel ttryL = new JLabel("Try");
				ttryTF = new JTextField("", 3);
				ttryTF.setEditable(false);
			    JPanel n2 = new JPanel(new FlowLayout(FlowLayout.CENTER,5,5));

			    n2.add(startL);
			    n2.add(startTF);
			    n2.add(stopL);
			    n2.add(stopTF);
			    n2.add(ttryL);
			    n2.add(ttryTF);
			    JPanel n=new JPanel();
			    GridBagLayout gbl = new GridBagLayout();
			    GridBagConstraints gbc = new GridBagConstraints();
			    gbc.fill = GridBagConstraints.HORIZONTAL ;
			    n.setLayout(gbl);
			    n.setBorder(new TitledBorder("Time"));
					gbc.gridx = 0;
					gbc.gridy = 0;
					gbc.gridwidth = 1;
			    gbl.setConstraints(sliceB,gbc);
			    n.add(sliceB);
					gbc.gridx = 1;
					gbc.gridy = 0;
					gbc.gridwidth = 1;
			    gbl.setConstraints(n1,gbc);
			    n.add(n1);
				gbc.gridx = 0;
				gbc.gridy = 1;
				gbc.gridwidth = 1;
			    gbl.setConstraints(dependentB,gbc);
			    n.add(dependentB);
				gbc.gridx = 1;
				gbc.gridy = 1;
				gbc.gridwidth = 3;
			    gbl.setConstraints(n2,gbc);
			    n.add(n2);
			    return n;
			  }

		  /**
		   * The Y/N indicator fields sit in column 0 without weight, and the radio buttons fill
		   * the rest of each row.
		   */
		  private JPanel eqPanel()
		  {
				JButton checkEfitB = new JButton("Check Efit");
				checkEfitB.addActionListener(this);
				checkEfitB.setActionCommand("Check Efit");
				checkEfitB.setEnabled(true);
			    JPanel subP = new JPanel();
			    GridBagLayout gbl = new GridBagLayout();
			    GridBagConstraints gbc = new GridBagConstraints();
			    subP.setLayout(gbl);
			    
				efit1TF = new JTextField(" ", 1);
				efit2TF = new JTextField(" ", 1);
			    eqBG = new ButtonGroup();
			    // Both buttons start disabled and unselected; getEfit enables each one only if the
			    // console lists that tree.
			    eqSourceB = new JRadioButton[efitList.length];
			    for(int i=0;i<2;i++) {
					eqSourceB[i] = new JRadioButton(efitList[i], false);
					eqSourceB[i].addChangeListener(this);
					eqBG.add(eqSourceB[i]);
					eqSourceB[i].setEnabled(false);
					eqSourceB[i].setRolloverEnabled(false);
			    }
				gbc.weighty = 0.0;
				gbc.weightx = 0.0;
				gbc.gridx = 0;
				gbc.gridy = 0;
				gbc.gridwidth = 1;
				subP.add(efit1TF, gbc);

				gbc.weighty = 1.0;
				gbc.weightx = 1.0;
				gbc.gridx = 1;
				gbc.gridy = 0;
				gbc.gridwidth = 9;
				subP.add(eqSourceB[0], gbc);

				gbc.weighty = 0.0;
				gbc.weightx = 0.0;
				gbc.gridx = 0;
				gbc.gridy = 1;
				gbc.gridwidth = 1;
				subP.add(efit2TF, gbc);

				gbc.weighty = 1.0;
				gbc.weightx = 1.0;
				gbc.gridx = 1;
				gbc.gridy = 1;
				gbc.gridwidth = 9;
				subP.add(eqSourceB[1], gbc);
				subP.setBorder(BorderFactory.createEmptyBorder());

				JLabel eBryLabel = new JLabel("Boundary");
				bdCB = new JComboBox();
				bdCB.addItem("Boundary Only");
				bdCB.addItem("Boundary + Internal");
				bdCB.setEnabled(true);
				bdCB.setSelectedIndex(0);
				bdCB.addItemListener(this);
			    JPanel subP1 = new JPanel();
			    subP1.setLayout(new BoxLayout(subP1, BoxLayout.Y_AXIS));
			    subP1.add(bdCB);
			    JPanel n = new JPanel(new FlowLayout(FlowLayout.CENTER,30,5));
			    n.setBorder(new TitledBorder("Equilibrium"));
			    n.add(checkEfitB);
			    n.add(subP);
			    n.add(subP1);
			    return n;
			  }
		  private JPanel paramPanel()
			  {
					JLabel neutralDensityLabel = new JLabel("Edge Neutral Density");
					// getParams sends this text unchanged as the DN0OUT value, so it must be a
					// valid Python number.
					edgeNDTF = new JTextField("5e11", 6);
					edgeNDTF.setEnabled(true);
				    JPanel subP1 = new JPanel(new FlowLayout(FlowLayout.CENTER,5,5));

				    subP1.add(neutralDensityLabel);
				    subP1.add(edgeNDTF);
					JLabel temp2Label = new JLabel("  Max GS Error");
					// Prepare Data sends this value as ms.sprep.gserror_max before building.
					gsErrorTF = new JTextField("0.25", 5);
				    subP1.add(temp2Label);
				    subP1.add(gsErrorTF);
					JLabel zeffL = new JLabel(" Zeff");
				    zeffCB = new JComboBox();
				    zeffCB.addItem(zeffList[0]);
				    zeffCB.addItem(zeffList[1]);
				    zeffCB.setEnabled(true);
				    zeffCB.setSelectedIndex(0);
				    zeffCB.addItemListener(this);
					JLabel czeffL = new JLabel(" Constant Zeff");
					zeffTF = new JTextField("1.00", 5);
					// Enabled only while "Flat" is selected, since getParams reads it only for
					// mode 1.
					zeffTF.setEnabled(false);
				    JPanel subP2 = new JPanel(new FlowLayout(FlowLayout.CENTER,5,5));

				    subP2.add(zeffL);
				    subP2.add(zeffCB);
				    subP2.add(czeffL);
				    subP2.add(zeffTF);

				    JPanel n = new JPanel();
				    n.setLayout(new BoxLayout(n, BoxLayout.Y_AXIS));
				    n.setBorder(new TitledBorder("Parameters"));
				    n.add(subP1);
				    n.add(subP2);

				    return n;
				  }


		  private JPanel commentPanel()
		  {
		    commentArea = new JTextArea(6, 30);
			// Stays disabled until Prepare Data completes; Run refuses to start while it is empty.
			commentArea.setEnabled(false);
		    commentArea.setLineWrap(true);
		    commentArea.setWrapStyleWord(true);
			commentArea.addFocusListener(this);
		    JScrollPane spane = new JScrollPane(commentArea);
		    spane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		    spane.setPreferredSize(new Dimension(300, 50));
		    spane.setBorder(new EtchedBorder());

		    JPanel n = new JPanel();
		    n.setLayout(new BoxLayout(n, BoxLayout.Y_AXIS));
		    n.setBorder(new TitledBorder("Comments"));
		    n.add(spane);
		    return n;
		  }

		  private JPanel outputPanel()
		  {
				JLabel templateLabel = new JLabel("Graph Template");
			    templateCB = new JComboBox();
			    templateCB.addItem("1");
			    templateCB.addItem("2");
			    templateCB.setEnabled(false);
			    JPanel commentPanel = new JPanel(new FlowLayout(FlowLayout.CENTER,5,5));
			    commentPanel.add(templateLabel);
			    commentPanel.add(templateCB);
			    // The selected entry is passed as the last argument of the start command in the
			    // Run action.
			    versionCB = new JComboBox();
			    versionCB.addItem(transpVersion[0]);
			    versionCB.addItem(transpVersion[1]);
				runTranspB.addActionListener(this);
				runTranspB.setActionCommand("Run TRANSP");
				runTranspB.setEnabled(false);
				JButton exitB = new JButton("Exit Data Prep");
				exitB.addActionListener(this);
				exitB.setActionCommand("Exit Data Prep");
				JPanel bPanel = new JPanel();
				BoxLayout bbl =new BoxLayout(bPanel,BoxLayout.X_AXIS);
				bPanel.add(versionCB);
				bPanel.add(runTranspB);
				bPanel.add(exitB);
				JPanel pPanel1 = new JPanel();
				BoxLayout pbl1 =new BoxLayout(pPanel1, BoxLayout.X_AXIS);
				pPanel1.add(new JLabel("Data Prep Directory:   "));
				pPanel1.add(new JLabel("${TR_DISK}/"));
				System.out.println(tokTF.getText()+"/  /      /   ");
				// The placeholder stays until a shot is entered or Prepare Data sets the real
				// directory.
				directoryTF = new JTextField(tokTF.getText()+"/  /      /   ", 18);
				directoryTF.setEditable(false);
				pPanel1.add(directoryTF);
			    JPanel n = new JPanel();
			    n.setLayout(new BoxLayout(n, BoxLayout.Y_AXIS));
			    n.setBorder(new TitledBorder("Output"));
			    n.add(commentPanel);
			    n.add(pPanel1);
			    n.add(bPanel);
			    return n;
			  }

		  private JPanel readPanel()
		  {
				// Stays disabled until getEfit finds at least one equilibrium tree.
				setupB.setEnabled(false);
				setupB.addActionListener(this);
				setupB.setActionCommand("Setup Shot Data");
			    JPanel p = new JPanel();
			    BoxLayout bl = new BoxLayout(p,BoxLayout.X_AXIS); 
			    p.add(setupB);
			    p.setLayout(bl);
			    p.setBorder(BorderFactory.createEmptyBorder(20, 5, 15, 5));
			    return p;
			  }

		  private JPanel writePanel()
		  {
			    prepareDataB.addActionListener(this);
			    prepareDataB.setActionCommand("Prepare Data");
			    prepareDataB.setEnabled(false);
				editNamelistB.setActionCommand("Edit Namelist");
				editNamelistB.addActionListener(this);
				editNamelistB.setEnabled(false);
			    JPanel p = new JPanel();
			    BoxLayout bl = new BoxLayout(p,BoxLayout.X_AXIS); 
			    p.add(prepareDataB);
			    p.add(editNamelistB);
			    p.setLayout(bl);
			    p.setBorder(BorderFactory.createEmptyBorder(20, 5, 15, 5));
			    return p;
			  }

		// closes the frame after a short delay
		private class CloseThread extends Thread {
			GraphFrame g;

			CloseThread(GraphFrame g) {
				this.g = g;
			}

			public void run() {
				try {
					this.sleep(7000);
				} catch (Exception e) {
				};
				g.dispose();
			}
		}
		
		/**
		 * Dispatches on the action command string. Each branch builds command text from the
		 * current field values and sends it through clpanel, marking missing input in red and
		 * returning early.
		 */
		public void actionPerformed(ActionEvent ae)
		  {
		    String s1= new String();
		    String s2= new String();
		    String stry=new String("get_next_try ");
		    String stry4=new String("");
		    if (ae.getActionCommand().equals("Exit Data Prep")){
		    	// Sends the console's exit command first, then closes the parent frame after seven
		    	// seconds.
		    	clpanel.enterText("import sys; sys.exit()", false);
		    	new CloseThread(parentFrame).start();
		    } else if (ae.getActionCommand().equals("New Shot")){
		    	// Shows a partial directory until getTry supplies the middle segment.
		    	directoryTF.setText(tokTF.getText()+"/  / "+
				    shotTF.getText());
		    	getEfit();
		    } else if (ae.getActionCommand().equals("Check Efit")){
		    	getEfit();
		    } else if (ae.getActionCommand().equals("Run TRANSP")){
		    	String versionS= (String)versionCB.getSelectedItem();
		    	System.out.println("version = "+versionS);
		    	String commentS = new String (commentArea.getText());
		    	// An empty comment turns the area red and stops; focusGained clears the mark.
		    	if (commentS.length() ==0 || commentS == null){
		    		commentArea.setBackground(Color.red);
		    		return;
		    	}
		    	DataExchange dx = new DataExchange();
		    	dx.addLine(commentArea.getText());
		    	// Example: directory "NSTX/cc/130000/aaa", shot "130000" and try "aaa" give
		    	// "${TR_DISK}/NSTX/cc/130000/aaa/130000aaaCC.TMP".
		    	String pathS = new String("${TR_DISK}/" +directoryTF.getText()+"/"+
		    			shotTF.getText() + tryS +"CC.TMP");
		    	CPPGRequest cpr = new CPPGRequest(servletS);
		    	System.out.println("Comment File = "+pathS);
		    	cpr.saveFile(pathS, userS, dx);
		    	// Starts the run with shot, try id, directory, user and version as separate shell
		    	// arguments.
		    	String sSVD = new String("os.system(\"tr_start_nstx "+shotTF.getText()+" "+tryS+" "+
		    			directoryTF.getText()+" " + userS+" " + versionS+"\")");
		    	System.out.println(sSVD);
		    	clpanel.enterText(sSVD, false);
		    }
		    else if (ae.getActionCommand().equals("Setup Shot Data")){
				// Both the next-try query and, on the first call, the initialisation block go out
				// in one console line.
				if ( firstTime){
					 s1 = s1.concat("from trload import *; " +
				      	   "import transp.prep.transpMasterPrep as transpMasterPrep; ms = transpMasterPrep.MasterPrep(); ");
			    		 s1 = s1.concat("mdscachesize(3); mdsconnect(\"mdsserver1.example\"); ");
						s1 = s1.concat("mdsconnect(\"mdsserver2.example\");");
				    	s1 = s1.concat("import os;");
					 	firstTime = false;
					 	s1=s1.concat("os.system(\""+stry+shotTF.getText()+" "+tokTF.getText()+"\")");
					}
					else{
						s1=new String("os.system(\""+stry+shotTF.getText()+" "+tokTF.getText()+"\")");
					}
					clpanel.enterText(s1, true);
			    	// Reads the try ids and resets tr_disk from the reply to the query just sent.
			    	getTry();
			    	System.out.println("Efit = "+eqTS);
			    	// After reset, eqTS is "None" until a radio button changes, so the currently
			    	// selected button is taken as a fallback.
			    	if (eqTS.equals("None")){
			    		for(int i=0;i<efitList.length;i++){
							if(eqSourceB[i].isSelected()){
								eqTS = efitList[i];	
							}
						}
			    	}
			    	// With no equilibrium chosen, both indicators turn red and setup is not sent.
			    	if (eqTS.equals("None")){
			    		efit1TF.setBackground(Color.red);
			    		efit2TF.setBackground(Color.red);
			    		return;
			    	}
			    	String s21, s22, s23, s24;

			    	// The three output files for plotting sit in a per-user directory named
			    	// tr_<user>.
			    	s21 = new String("tr_"+userS);
			    	s22 = new String("/p/fgweb/w3_html/transp/"+s21+"/setupBeam.cdf");
			    	s23 = new String("/p/fgweb/w3_html/transp/"+s21+"/setup1D.cdf");
			    	s24 = new String("/p/fgweb/w3_html/transp/"+s21+"/setup2D.cdf");
			    	String fileS = new String("\""+ s22 + "\", \"" +s23 + "\", \"" +s24+"\"");
			    	System.out.println("fileS = "+fileS);
				// Points setup at either a template name or a saved namelist path, depending on
				// the namelist choice.
				if (nmlTemplate){
					s2=new String("ms.setup("+shotTF.getText()+", template=\""+nmlTS+
							"\", scrunchTree=\"" + eqTS+"\"); ms.load(); " +
							"ms.plotFile("+fileS+")");
				}else{
					s2=new String("ms.setup("+shotTF.getText()+", nmlPath=\""+nmlPath+
							"\", scrunchTree=\"" + eqTS+"\"); ms.load(); "+
							"ms.plotFile("+fileS+")");
				}
				System.out.println(s2);
				clpanel.enterText(s2, false);
				prepareDataB.setEnabled(true);
		    }
		    else if (ae.getActionCommand().equals("Plot Shot Data")){
				s2=new String("os.system(\"date\")");
				System.out.println(s2);
				clpanel.enterText(s2, false);
			}
		    else if (ae.getActionCommand().equals("Prepare Data")){
		    	String s11, s12, s13, s14,s15;


				// Asks for fresh try ids before building; getTry also resets tr_disk to the shot
				// level, so the append below adds only one try segment even on a repeated press.
				s2=stry4.concat("os.system(\""+stry+shotTF.getText()+" "+tokTF.getText()+"\")");
				clpanel.enterText(s2, true);
		    	getTry();
			s2 = new String("ms.sprep.gserror_max = "+gsErrorTF.getText());
			clpanel.enterText(s2, true);

		    	s11 = new String("tr_"+userS);
		    	s12 = new String("/p/fgweb/w3_html/transp/"+s11+"/prepBeam.cdf");
		    	s13 = new String("/p/fgweb/w3_html/transp/"+s11+"/prepS1D.cdf");
		    	s14 = new String("/p/fgweb/w3_html/transp/"+s11+"/prepP1D.cdf");
		    	s15 = new String("/p/fgweb/w3_html/transp/"+s11+"/prepS2D.cdf");
		    	String s16 = new String("/p/fgweb/w3_html/transp/"+s11+"/prepP2D.cdf");
		    	String s17 = new String("/p/fgweb/w3_html/transp/"+s11+"/psi.cdf");
		    	// The build plots take six files in this order: profile 1D, profile 2D, scalar 1D,
		    	// scalar 2D, psi, beam.
		    	String fileS = new String("\""+ s14 + "\", \"" +s16 + "\", \"" +s13+"\", \"" +s15+"\", \"" +s17+"\", \""+s12+"\"");
		    	System.out.println("fileS = "+fileS);
		    	if (sliceB.isSelected()){
		    	String time = new String(timeTF.getText());
		    	String dTime = new String(deltaTimeTF.getText());
		    	// Both time values are needed; each empty one is marked red, so the user sees
		    	// every missing field at once.
		    	if (time.equals("") || time == null || dTime.equals("") || dTime == null){
		    		if (time.equals("") || time == null)timeTF.setBackground(Color.red);
		    		if (dTime.equals("") || dTime == null)deltaTimeTF.setBackground(Color.red);
		    		return;
		    	}
		    	// Example: tr_disk "NSTX/cc/130000" and slice try "bbb" become
		    	// "NSTX/cc/130000/bbb", which is also shown in directoryTF.
		    	tryS = stryTF.getText();
		    	tr_disk=tr_disk.concat("/" + tryS);
		    	directoryTF.setText(tr_disk);
		    	String dirS = new String("\""+tr_disk+"\"");
				s2 = new String("ms.setDir("+dirS+"); ms.build("+time+","+dTime+"); "+
						"ms.plotBuildCDF("+fileS+", "+time+"); ");
		    	}else{//time dependent
		    		String start = new String(startTF.getText());
		    		String stop = new String(stopTF.getText());
			    	if (start.equals("") || start == null || stop.equals("") || stop == null){
			    		if (start.equals("") || start == null)startTF.setBackground(Color.red);
			    		if (stop.equals("") || stop == null)stopTF.setBackground(Color.red);
			    		return;
			    	}
			    	tryS = ttryTF.getText();
			    	tr_disk=tr_disk.concat("/" + tryS);
			    	directoryTF.setText(tr_disk);
			    	String dirS = new String("\""+tr_disk+"\"");
					s2 = new String("ms.setDir("+dirS+"); ms.build(tmin="+start+",tmax="+stop+"); ms.plotBuildCDF("+fileS+");");
				}
				// The Zeff and edge settings follow the build, and the namelist is then written
				// under the same try id.
				s2 = s2.concat(getParams()).concat("; ms.writeNamelist(\""+tryS+"\")");
				System.out.println(s2);
				clpanel.enterText(s2, false);
			runTranspB.setEnabled(true);
			commentArea.setEnabled(true);
			editNamelistB.setEnabled(true);
		    }
		    else if (ae.getActionCommand().equals("Plot Loaded Time Data")){
	    		s2 = new String("ms.plotLoad("+timeTF.getText()+")");
				System.out.println(s2);
				clpanel.enterText(s2, false);
		    }
		    else if (ae.getActionCommand().equals("Edit Namelist"))
		      {
		    	CPPGRequest cpr = new CPPGRequest(servletS);
		    	String pathS = new String("${TR_DISK}/"+directoryTF.getText()+"/"+
		    			shotTF.getText()+tryS+"TR.DAT");
		    	System.out.println("Edit Namelist: " +pathS);
		    	// Fetches the namelist that Prepare Data wrote (shot + try + "TR.DAT") and opens
		    	// it in an editor frame on the desktop pane, handing over this panel.
		    	DataExchange dx = cpr.getFile(pathS);

		    	String fileS = new String(directoryTF.getText()+"/"+
		    			shotTF.getText()+tryS+"TR.DAT");
				String path = new String("${TR_DISK}/"+fileS);
		    	FileEditor p =
		    		new FileEditor(dx, pathS, path, cpr, userS, this);
		    	parent.add(p);
		    	p.setVisible(true);
		    	p.show();
		    	p.moveToFront();
		      }
		   }
		    /**
		     * Loads the edited namelist into the console and makes it the third namelist choice.
		     * Selecting index 2 fires itemStateChanged, which sets nmlTS to the file name and
		     * nmlTemplate to false, so nmlPath must be computed after setSelectedIndex.
		     */
		    public void saveFile(){
		    	System.out.println(">>> TranspParameterPanel.saveFile");
		    	String fileS = new String(shotTF.getText()+tryS+"TR.DAT");
		    	String pathS = new String(directoryTF.getText()+"/"+fileS);
		    	// The file path here is relative to ${TR_DISK}, unlike the one built for nmlPath
		    	// below.
		    	String sSVD = new String("ms.nprep.setup("+shotTF.getText()+", file=\""+pathS+"\"); ms.nprep.load()");
		    	clpanel.enterText(sSVD, true);
		    	nameListCB.removeItemAt(2);
		    	nameListCB.insertItemAt(fileS, 2);
		    	nameListCB.setSelectedIndex(2);
		    	nmlPath = "${TR_DISK}/"+directoryTF.getText()+"/"+nmlTS;
		    	System.out.println("saveFile: "+(String)nameListCB.getSelectedItem());
		    	System.out.println("nmlPath ="+nmlPath);
		    }
		    // reads the next run ids from the console output
		    private void getTry(){
		    	String nextTry = clpanel.getNextTry("Next-Run-Id-Trys:", 10);
		    	String ttryS = nextTry.substring(0, 3);
		    	ttryTF.setText(ttryS);
		    	String stryS = nextTry.substring(4, 7);
		    	stryTF.setText(stryS);
		    	String dev = nextTry.substring(8, 10);
		    	tr_disk="NSTX/"+dev+"/"+shotTF.getText();
		    	System.out.println("nextTry = "+stryS+" "+ttryS);
		    }
		    /**
		     * Sends setup plus list_efit, then parses a 13-character reply after "EFIT-LIST:";
		     * characters 0-5 and 7-12 are compared with the two tree names.
		     */
		    private void getEfit(){
		    	String s2 = new String();
		    	String s1 = new String();
		    	String s23 = new String();
		    	String s24 = new String();
		    	if(firstTime){
				    	String initS = "from trload import *; " +
				    	   "import transp.prep.transpMasterPrep as transpMasterPrep; ms = transpMasterPrep.MasterPrep();";
				    		 initS = initS.concat("mdscachesize(3); mdsconnect(\"mdsserver1.example\"); ");
							initS = initS.concat("mdsconnect(\"mdsserver2.example\"); ");
					    	initS = initS.concat("import os;");
				if (nmlTemplate){
					s2=initS.concat("ms.setup("+shotTF.getText()+", template=\""+
							nmlTS+"\"); ms.list_efit("+shotTF.getText()+")");
				}else{
					s2=initS.concat("ms.setup("+shotTF.getText()+", nmlPath=\""+nmlPath+"\"); "+
							"ms.list_efit("+shotTF.getText()+")");
				}
				// Only the branch that sent the initialisation block clears the flag.
				firstTime = false;
			}else{
				if (nmlTemplate){
					s2=new String("ms.setup("+shotTF.getText()+", template=\""+
							nmlTS+"\"); ms.list_efit("+shotTF.getText()+")");
				}else{
					s2=new String("ms.setup("+shotTF.getText()+", nmlPath=\""+nmlPath+"\"); "+
							"ms.list_efit("+shotTF.getText()+")");
				}
			}
			System.out.println(s2);
			clpanel.enterText(s2, true);
			String st= clpanel.getNextTry("EFIT-LIST:", 13);
    		System.out.println("   efitString = "+st+" "+st.length());
    		// Any other reply length leaves the indicators and buttons as they were.
    		if (st.length() == 13){
    			s1 = st.substring(0,6);
    			s23 = st.substring(7,13);
    			if (s1.equals("EFIT01")){
    				efit1TF.setText("Y");
    				efit1TF.setBackground(Color.green);
    				eqSourceB[0].setEnabled(true);
    				// The EFIT01 result decides setupB first, and an EFIT02 hit turns it back on,
    				// so either tree alone enables Setup.
    				setupB.setEnabled(true);
    			}
    			else{
    				efit1TF.setText("N");
    				efit1TF.setBackground(Color.red);
    				eqSourceB[0].setEnabled(false);
    				setupB.setEnabled(false);
    			}
    			int i;
    			if (s23.equals("EFIT02")){
    				efit2TF.setText("Y");
    				efit2TF.setBackground(Color.green);
    				eqSourceB[1].setEnabled(true);
    				setupB.setEnabled(true);
    				// Selects the EFIT02 button when present, otherwise index 0. Selecting fires
    				// stateChanged, which sets eqTS.
    				i = 1;
    			}
    			else{
    				efit2TF.setText("N");
    				efit2TF.setBackground(Color.red);
    				eqSourceB[1].setEnabled(false);
    				i= 0;
    			}
    			eqSourceB[i].setSelected(true);
    		}
    		else {
    			s24 = "             ";
    			System.out.println("no efitString");
    		}
    		System.out.println("Efit: "+s1+" "+s23);
		    }
		    /**
		     * Undoes every step state, so a changed shot has to go through the equilibrium check,
		     * Setup and Prepare again.
		     */
		    private void reset(){
		    	directoryTF.setText(tokTF.getText()+"/  /      ");
				efit1TF.setText(" ");
				efit2TF.setText(" ");
				efit1TF.setBackground(Color.white);
				efit2TF.setBackground(Color.white);
				eqSourceB[0].setEnabled(false);
				eqSourceB[1].setEnabled(false);
				eqTS = "None";
				setupB.setEnabled(false);
				prepareDataB.setEnabled(false);
				runTranspB.setEnabled(false);
				setupB.setEnabled(false);
				editNamelistB.setEnabled(false);
				stryTF.setText("   ");
				ttryTF.setText("   ");
		    }
		    public void focusLost(FocusEvent e) {
		    }

		    /**
		     * Gaining focus clears a field's red mark; focus on the shot field resets the whole
		     * workflow instead.
		     */
		    public void focusGained(FocusEvent e){
		      if (e.getSource().equals(timeTF)) {
		    	  timeTF.setBackground(Color.white);
		      }
		      else if (e.getSource() == deltaTimeTF) {
		    	  deltaTimeTF.setBackground(Color.white);
			  } else if (e.getSource() == startTF) {
		    	  startTF.setBackground(Color.white);
			  }
			  else if (e.getSource() == stopTF) {
		    	  stopTF.setBackground(Color.white);
		      } 
		      else if (e.getSource() == commentArea) {
		    	  commentArea.setBackground(Color.white);
		      } else if (e.getSource().equals(shotTF)) {
				reset();
		      }
		    }

			public void itemStateChanged(ItemEvent e) {
				// Item events come for both deselection and selection, and each reads the current
				// index, so both leave the same state.
				if (e.getSource().equals(nameListCB)) {// template selection
					int i = nameListCB.getSelectedIndex();
					if (i < 0 || i > 2) {
						System.out.println(" itemStateChanged: nameListCB index = "+i);
					}
					else {
						nmlTS =(String) nameListCB.getSelectedItem();
						// Only the saved-file slot switches to path mode; a template choice
						// switches back.
						if (i == 2)
							nmlTemplate=false;
						else
							nmlTemplate=true;
						System.out.println(" itemStateChanged: nmlTS = "+nmlTS+" "+i);
					}
				} else if (e.getSource().equals(zeffCB)) {// zeff selection
					int i = zeffCB.getSelectedIndex();
					if (i == 0){
						nzefmod = 8;
						zeffTF.setEnabled(false);
					}
					else if(i==1){
						nzefmod = 1;
						zeffTF.setEnabled(true);
					}
					System.out.println("Zeff selection ="+i+":"+nzefmod);
				} else if (e.getSource().equals(bdCB)) {// bdry selection
					int i = bdCB.getSelectedIndex();
					if (i == 0){
						nlmdif = 1;
					}
					else if(i==1){
						nlmdif = 0;
					}
					System.out.println("Bdry selection ="+i+" : "+nlmdif);
				}
			}

		    /**
		     * Radio buttons send change events for arm and press as well, so only a selected
		     * button is handled.
		     */
		    public void stateChanged(ChangeEvent e) {
		        JRadioButton eqSource = (JRadioButton)e.getSource();
		        if (eqSource.isSelected()){
		    	  for(int i=0;i<efitList.length;i++){
		    		  if(eqSourceB[i] == eqSource){
		    			  // Switching to a different tree disables Prepare Data, so Setup must run
		    			  // again with the new scrunchTree.
		    			  if(!eqTS.equals(efitList[i])){
		    		  	      prepareDataB.setEnabled(false);
		    			  }		    		  
		    			  eqTS = efitList[i];
		    			  return;
		    		  }
		    	  }
		    	}}
			/**
			 * Builds the settings appended after the build. Example with "5e11", Flat, boundary
			 * only and "1.00": ms.nprep.__setitem__("DN0OUT",5e11); ms.ZeffBdry(1, 1,
			 * xzeffi=1.00). With CarbonDensity the ZeffBdry call omits xzeffi.
			 */
			private String getParams(){
				String s= new String("ms.nprep.__setitem__(\"DN0OUT\","+edgeNDTF.getText()+")");
				switch (nzefmod){
				case 1: //flat
					s = s.concat("; ms.ZeffBdry("+nzefmod+", "+nlmdif+", xzeffi="+zeffTF.getText()+")");
					break;
				case 8: //carbon density
					s = s.concat("; ms.ZeffBdry("+nzefmod+", "+nlmdif+")");
					break;
				}
				System.out.println("getParams = "+s);
				return s;
			}
}
