/*
 * Builds a Swing panel whose buttons drive a Python session through the CLPanel given to
 * setClPanel. Retrieve Dataset sends an import line on its first press and data.read() afterwards,
 * and each press also starts a servlet request with the user name, CDL text and dataset name.
 * Close Dataset and Exit ElPy send Python commands only while a program is running. Exit and
 * killall dispose the frame given to setFrame, immediately or after a ten-second CloseThread.
 */
package sv.graph;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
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
import javax.swing.JDesktopPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import sv.cppgservlet.CPPGRequestThread;
import sv.cppgservlet.CPPGThreadWrapper;

/**
 * Panel of buttons for retrieving a dataset into the Python session,
 * closing it, exiting ElPy and killing running processes.
 */
public class NumPyParameterPanel extends JPanel implements ActionListener,
        FocusListener, ChangeListener, ItemListener {

	private static final long serialVersionUID = 3599652773053729408L;

	private JDesktopPane parent;
	private JRadioButton[] eqSourceB;
	private ButtonGroup eqBG;
	

	private String pshrS, userS;
	
	private String[] efitList = { "EFIT01", "EFIT02" };
	/**
	 * Must be set through setClPanel before any button is used, since actionPerformed reads its
	 * parentFrame.programRunning flag and sends every command through it.
	 */
	public CLPanel clpanel;
	private String servletS;
	private GraphFrame parentFrame;

	/**
	 * Cleared by the first Retrieve Dataset press, so the import line is sent only once.
	 */
	private boolean firstTimeData = true; 
	
	/**
	 * Tracks the pending delayed close from Exit ElPy, so that a second press while it sleeps
	 * closes the frame at once.
	 */
	private CloseThread closeThread = null;

	/**
	 * Keeps the user name and servlet address for the dataset request and stacks the Data Tools
	 * panel above the Output panel.
	 */
	public NumPyParameterPanel(String fname, JDesktopPane dp, String pshrS, String userS,
			String servletS) {

		parent = dp;
		this.pshrS = pshrS;
		this.userS = userS;
		this.servletS = new String(servletS);
		
		JDesktopPane ourParent = parent;
		String ourPshr = this.pshrS;
		
		System.out.println("parampanel init: " + parent + " " + this.pshrS
				+ " " + this.userS + " " + this.servletS);

		JPanel eqPanel = eqPanel();
		JPanel managePanel = managePanel();
				
		JPanel complete    = new JPanel();
		complete.setLayout(new BoxLayout(complete,BoxLayout.Y_AXIS));
		complete.add(eqPanel);
		complete.add(managePanel);
		
		this.add(complete);

		// Integer division shrinks the current height to a quarter; for example, 203 becomes 50.
		Rectangle bounds = this.getBounds();
		bounds.height /= 4;
		this.setBounds(bounds);

	}

	public void setClPanel( CLPanel cl){
		
		clpanel = cl;
	   			
	}
	
	public void setFrame( GraphFrame gf ) {
		
		parentFrame = gf;
		
	}
	
	/**
	 * Both buttons send their action command to actionPerformed; the EFIT radio buttons start
	 * disabled and unselected in one group, so at most one can be chosen.
	 */
	private JPanel eqPanel() {

		JButton retrieveButton = new JButton("Retrieve Dataset");
		retrieveButton.addActionListener(this);
		retrieveButton.setActionCommand("Retrieve Dataset");
		retrieveButton.setEnabled(true);
		
		JButton killAll = new JButton("killall");
		killAll.addActionListener(this);
		killAll.setActionCommand("killall");
		killAll.setEnabled(true);

		JPanel efitSetPanel = new JPanel();
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		efitSetPanel.setLayout(gbl);

		eqBG = new ButtonGroup();
		eqSourceB = new JRadioButton[efitList.length];

		for (int i = 0; i < 2; i++) {

			eqSourceB[i] = new JRadioButton(efitList[i], false);
			eqSourceB[i].addChangeListener(this);
			eqBG.add(eqSourceB[i]);
			eqSourceB[i].setEnabled(false);
			eqSourceB[i].setRolloverEnabled(false);

		}

		c.weighty = 0;
		c.weightx = 0;
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 1;
        
		// These values, not the column-0 ones above, apply to the first radio button: column 1,
		// nine cells wide, with full weight.
		c.weighty = 1;
		c.weightx = 1;
		c.gridx = 1;
		c.gridy = 0;
		c.gridwidth = 9;

		efitSetPanel.add(eqSourceB[0], c);

		c.weighty = 0;
		c.weightx = 0;
		c.gridx = 0;
		c.gridy = 1;
		c.gridwidth = 1;
		c.weighty = 1;
		c.weightx = 1;
		c.gridx = 1;
		c.gridy = 1;
		c.gridwidth = 9;
		efitSetPanel.add(eqSourceB[1], c);
		efitSetPanel.setBorder(BorderFactory.createEmptyBorder());

		JPanel dataButtons = new JPanel();
		dataButtons.setLayout(new BoxLayout(dataButtons, BoxLayout.Y_AXIS));
		

		JPanel eqPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 30, 5));
		eqPanel.setBorder(new TitledBorder("Data Tools"));
		eqPanel.add(retrieveButton); 
		eqPanel.add(killAll);
		eqPanel.add(efitSetPanel);		
		eqPanel.add(dataButtons);
		return eqPanel;
		
		

	}
	
	private JPanel managePanel() {
		
		JButton closeButton = new JButton("Exit ElPy");
		closeButton.addActionListener(this);
		closeButton.setActionCommand("Exit ElPy");
		
		JButton closeData = new JButton("Close Dataset");
		closeData.addActionListener(this);
		closeData.setActionCommand("Close Dataset");

		
		
		JPanel buttons = new JPanel();
		buttons.add(closeButton);
		buttons.add(closeData);
		
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel,BoxLayout.Y_AXIS));
		panel.setBorder( new TitledBorder("Output"));
		
		
	
		panel.add(buttons);
		return panel;

		
	}

	 
	// Thread to close the window after ten seconds
	private class CloseThread extends Thread {
		GraphFrame g;
		CloseThread(GraphFrame g){
			this.g = g;
		}
		/**
		 * An interrupted sleep is ignored, and the frame is disposed right away.
		 */
		public void run(){
			try{
				sleep(10000);
			}catch (Exception e){
				
			}
			g.dispose();
		}
	}
	
	/**
	 * Selects the branch by comparing the action command text; only killall is matched ignoring
	 * case.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals("Exit ElPy")) {
			if (clpanel.parentFrame.programRunning)
				clpanel.enterText("quit()", false);			
			// A second Exit within ten seconds disposes the frame immediately; otherwise a delayed
			// close starts and is remembered.
			if(closeThread != null && closeThread.isAlive())
				parentFrame.dispose();
			else{
				closeThread = new CloseThread(parentFrame);
				closeThread.start();
			}
			
		} else if (e.getActionCommand().equals("Close Dataset")) {
			if (clpanel.parentFrame.programRunning)
				clpanel.enterText("data.close()", false);
		}else if (e.getActionCommand().equals("Retrieve Dataset")) {
			
			if(firstTimeData){
				
				clpanel.enterText("import sys; sys.path.append('/p/fgweb/elvispy/pshr/'); import data; import numpy; import scipy; import netcdf; from scipy import *",false);
		
			}else{
			
				clpanel.enterText("data.read();",false);
			
			}
			firstTimeData = false;
			
			// The request runs through CPPGThreadWrapper.start, so the button handler returns
			// without waiting for the servlet.
			new CPPGThreadWrapper( new CPPGRequestThread(servletS, "sendPython", new Object[]{ userS, ElVis.frameManager.getCDL(), ElVis.frameManager.getDatasetName()})).start();
			
			
			
		} else if(e.getActionCommand().toLowerCase().equals("killall")){
    			
			// After the shell script is run through os.system, an untracked CloseThread disposes
			// the frame ten seconds later; a later Exit press does not see it.
			clpanel.enterText("import os; os.system(\"/u/transp/svcuser01/killproc.sh\")",false);

			new CloseThread(parentFrame).start();
			
		}
		
		
		
	}

	public void focusLost(FocusEvent arg0) {
	}

	public void focusGained(FocusEvent arg0) {
	}

	public void itemStateChanged(ItemEvent arg0) {
	}

	/**
	 * Radio-button change events arrive here and are ignored.
	 */
	public void stateChanged(ChangeEvent arg0) {
	}

	public void saveFile() {
		System.out.println(">>> NumPyParameterPanel.saveFile");
	}

}
