/*
 * Builds a Swing panel of buttons that drive a Python session, plus a setup wizard for running
 * that session locally. The buttons send Python commands through the CLPanel given to setClPanel.
 * Retrieve Dataset also starts a servlet request carrying the user name, CDL text and dataset
 * name. The exit and killall buttons dispose the frame given to setFrame, either at once or after
 * a ten-second CloseThread. startNumPyLocal runs the wizard on a new thread, which creates the
 * ElPy directory, asks for the Python, sed and ncgen programs, and polls until a "next" button
 * sets a flag. It then writes the CDL to a file, pipes it through sed into ncgen and loads the
 * NetCDF file that ncgen was told to write.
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
import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.PrintWriter;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDesktopPane;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import sv.cppgservlet.CPPGRequestThread;
import sv.cppgservlet.CPPGThreadWrapper;

public class NumPyLocalPanel extends JPanel implements ActionListener, FocusListener, ChangeListener, ItemListener, Runnable {

	private static final long serialVersionUID = 3599652773053729408L;

	/**
	 * Desktop that hosts the wizard's dialogs, its file choosers and the "next" frame; either
	 * constructor supplies it.
	 */
	private JDesktopPane parent;
	/**
	 * One radio button per efitList entry, grouped in eqBG so at most one can be selected; they
	 * are created disabled, and their change events go to the empty stateChanged.
	 */
	private JRadioButton[] eqSourceB;
	private ButtonGroup eqBG;

	private String pshrS, userS;

	private String[] efitList = { "EFIT01", "EFIT02" };
	/**
	 * Every Python command goes through this panel, and actionPerformed reads its
	 * parentFrame.programRunning flag, so setClPanel must be called before any button is pressed.
	 */
	public CLPanel clpanel;
	private String servletS;
	private GraphFrame parentFrame;

	/**
	 * True until the first Retrieve Dataset press: the first press sends the import line, and
	 * every later press sends only data.read().
	 */
	private boolean firstTimeData = true;
	/**
	 * Set by the "next" button's action and polled by run on the wizard thread to pass the
	 * graph-selection step.
	 */
	private boolean next = false;
 
	/**
	 * Delayed close started by Exit ElPy; while it is still sleeping, a second Exit press disposes
	 * the frame at once instead of starting another.
	 */
	private CloseThread closeThread = null;
	
	/**
	 * Builds no components; within this class only startNumPyLocal calls it, giving run the
	 * desktop it shows its dialogs on.
	 */
	private NumPyLocalPanel(JDesktopPane parent) {
		this.parent = parent;
	}
	
	/**
	 * Returns at once, because run waits on dialogs and polls the next flag on its own thread
	 * rather than the caller's.
	 */
	public static void startNumPyLocal(JDesktopPane dp){
		Thread t = new Thread(new NumPyLocalPanel(dp));
		t.start();
	}
	

	/**
	 * Stores the session settings used by the dataset request and stacks the Data Tools panel
	 * above the Output panel.
	 */
	public NumPyLocalPanel(String fname, JDesktopPane dp, String pshrS, String userS, String servletS) {

		parent = dp;
		this.pshrS = pshrS;
		this.userS = userS;
		this.servletS = new String(servletS);

		JDesktopPane ourParent = parent;
		
		String ourPshr = this.pshrS;
		
		System.out.println("parampanel init: " + parent + " " + this.pshrS + " " + this.userS + " " + this.servletS);

		JPanel eqPanel = eqPanel();
		JPanel managePanel = managePanel();

		JPanel complete = new JPanel();
		complete.setLayout(new BoxLayout(complete, BoxLayout.Y_AXIS));
		complete.add(eqPanel);
		complete.add(managePanel);

		this.add(complete);

		// Cuts the panel's current height to a quarter by integer division; for example, 403
		// becomes 100.
		Rectangle bounds = this.getBounds();
		bounds.height /= 4;
		this.setBounds(bounds);

	}

	public void setClPanel(CLPanel cl) {
		this.clpanel = cl;
	}

	public void setFrame(GraphFrame gf) {

		this.parentFrame = gf;

	}

	/**
	 * The action command strings set here select the branch in actionPerformed. The flow layout
	 * places the buttons, the radio-button grid and an empty vertical box side by side, with
	 * 30-pixel horizontal and 5-pixel vertical gaps.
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

		// These are the values in force when the first button is added: column 1, row 0, nine
		// cells wide, with weight 1 in both directions.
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
		// The second button gets the same placement one row lower.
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
	
	/**
	 * Builds the Output panel holding Exit ElPy and Close Dataset, both routed to actionPerformed
	 * by their action commands.
	 */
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
		 * If the sleep is interrupted, the exception is dropped and the frame is disposed at once.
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
	 * Dispatches on the action command string, so each button's command text must match a branch
	 * exactly; only killall is compared ignoring case.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals("Exit ElPy")) {
			// quit() is sent only while the command line reports a running program; in either case
			// the frame is then closed or scheduled to close.
			if (clpanel.parentFrame.programRunning)
				clpanel.enterText("quit()", false);			
			// A second Exit press within the ten seconds closes the frame at once; otherwise a new
			// delayed close starts and is kept in closeThread.
			if(closeThread != null && closeThread.isAlive())
				parentFrame.dispose();
			else{
				closeThread = new CloseThread(parentFrame);
				closeThread.start();
			}
			
		} else if (e.getActionCommand().equals("Close Dataset")) {
			if (clpanel.parentFrame.programRunning)
				clpanel.enterText("data.close()", false);
		} else if (e.getActionCommand().equals("next")) {
			// Releases the polling loop in run.
			next = true;
		
		}else if (e.getActionCommand().equals("Retrieve Dataset")) {
			
			// The first retrieval imports the data module and the numeric libraries into the
			// session; later ones rely on that import and only call data.read().
			if(firstTimeData){
				
				clpanel.enterText("import sys; sys.path.append('/p/fgweb/elvispy/pshr/'); import data; import numpy; import scipy; import netcdf; from scipy import *",false);
		
			}else{
			
				clpanel.enterText("data.read();",false);
			
			}
			firstTimeData = false;
			
			// In both cases the sendPython request is started through a CPPGThreadWrapper with the
			// user name, the frame manager's CDL text and its dataset name, so this handler does
			// not wait for the servlet.
			new CPPGThreadWrapper( new CPPGRequestThread(servletS, "sendPython", new Object[]{ userS, ElVis.frameManager.getCDL(), ElVis.frameManager.getDatasetName()})).start();
									
		} else if(e.getActionCommand().toLowerCase().equals("killall")){
    			
			// Runs a shell script through Python's os.system, then disposes the frame after ten
			// seconds. That CloseThread is not stored in closeThread, so a later Exit press still
			// starts its own delay.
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
	 * Receives the radio buttons' change events and ignores them.
	 */
	public void stateChanged(ChangeEvent arg0) {
	}

	public void saveFile() {
		System.out.println(">>> NumPyParameterPanel.saveFile");
	}
	
	/**
	 * ElPy directory path, ending in the file separator so that file names can be appended. run
	 * assigns it and the static saveToElPy reads it, so run must set it first.
	 */
	static String elPydir = null;
	
	public void run() {
		
		// With home /home/u and separator "/", this gives /home/u/Elvis/ElPy/.
		elPydir = System.getProperty("user.home") + System.getProperty("file.separator") + "Elvis" + System.getProperty("file.separator") + "ElPy" + System.getProperty("file.separator");
		
		// make sure the ElPy directory exists before downloading into it
		File f = new File(elPydir );
		if(!f.exists()){
			f.mkdir();
		}
		
		// Each internal dialog blocks this wizard thread until it is dismissed, which keeps the
		// steps in order.
		JOptionPane.showInternalMessageDialog(parent,
				"Welcome to the Setup wizard for ElPy local.  ElPy local will use the python interpreter with scipy present on your operating system.  " + 
				"\nTo continue, please enter the path to your python interpreter." +
				"\nIf you do not have a python interpreter with scipy on your system, we recommend using the enthought python distribution.",
				"ElPy - local", JOptionPane.WARNING_MESSAGE);
		
		JFileChooser fc = new JFileChooser();
		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fc.setDialogTitle("Locate your Python");
		fc.setDialogType(JFileChooser.OPEN_DIALOG);	
		parent.add(fc);
		fc.setVisible(true);
		fc.showOpenDialog(parent);
		String pythonPath = fc.getSelectedFile().toString();
		System.out.println("python located : " + pythonPath );	
		
		JOptionPane.showInternalMessageDialog(parent,
				"ElPy will now download the required files ");
		// Sets UpgradeManager's gofordownload flag before the local data module is downloaded into
		// elPydir as data.py, the module that the later import line loads.
		UpgradeManager.gofordownload = true;
		UpgradeManager.download("http://elvis.example/latest/ElPy/data_local.py", elPydir + "data.py");		
		
		JOptionPane.showInternalMessageDialog(parent,
				"This feature is a work in progress.  For now, you'll have to manually start python from your home directory, and type in commands as we tell them to you.");
		
		JOptionPane.showInternalMessageDialog(parent,
				"Due to bugs in ElVis netcdf saving ability (TODO: fix bugs in ElVis netcdf saving ability), ElVis currently cannot save netcdf files.  We're going to need two more programs from your computer: sed and ncgen.  elvis.example/ElPy has instructions to download.");
				
		// sed and ncgen come from the saved preferences. The user confirms each one, and a newly
		// chosen path replaces the stored one for later runs.
		String sed = ElVis.Elvis.preferences.getProperty("sed");

		// Any answer other than Yes, including No or Cancel, opens a file chooser.
		if( JOptionPane.YES_OPTION != JOptionPane.showInternalConfirmDialog(parent, "Is this your sed?\n" + sed)){
			JOptionPane.showInternalMessageDialog(parent,
					"sed first.");
			fc = new JFileChooser();
			fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
			fc.setDialogTitle("Locate your sed");
			fc.setDialogType(JFileChooser.OPEN_DIALOG);	
			parent.add(fc);
			fc.setVisible(true);
			fc.showOpenDialog(parent);
			sed = fc.getSelectedFile().toString();
			ElVis.Elvis.preferences.setProperty("sed", sed);			
		}
		
		JOptionPane.showInternalMessageDialog(parent,
				"now ncgen.");		
		
		String ncgen = ElVis.Elvis.preferences.getProperty("ncgen");
		
		if( JOptionPane.YES_OPTION != JOptionPane.showInternalConfirmDialog(parent, "Is this your ncgen?\n" + ncgen)){
			fc = new JFileChooser();
			fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
			fc.setDialogTitle("Locate your ncgen");
			fc.setDialogType(JFileChooser.OPEN_DIALOG);	
			parent.add(fc);
			fc.setVisible(true);
			fc.showOpenDialog(parent);
			ncgen = fc.getSelectedFile().toString();
			ElVis.Elvis.preferences.setProperty("ncgen", ncgen);			

		}		
		
		JOptionPane.showInternalMessageDialog(parent,
		"First off, launch python (with scipy) from " + elPydir);
		JOptionPane.showInternalMessageDialog(parent,
		"Now in ElVis, select a graph you wish to run local analysis on." + 
		"\nWhen you're done, press next (next has yet to appear)");
		JInternalFrame j = new JInternalFrame("hi ", true, true, true, true);
		j.setSize(100,100);
		
		JButton b = new JButton("next");
		b.addActionListener(this);
		j.add(b);
		parent.add(j);
		j.show();
		
		// wait until the "next" button has been pressed
		while(next != true){
			try{
				Thread.sleep(50);
			}catch (Exception e){
				e.printStackTrace();
			}
		}		
		// The export waits until next is pressed, after the user has been asked to select a graph.
		j.dispose();
		saveToElPy(parent,sed, ncgen);
		
		JOptionPane.showInternalMessageDialog(parent,
		"Excellent!  Now type in to python exaclty the commands on the next window.  " +
		"\nThe commands do not have to be entered all at once - at every semicolon you can break." +
		"\nIf any of the commands fail, review your python installation.");		
		// The same import line that Retrieve Dataset sends, but with elPydir on the path, where
		// data.py was downloaded.
		JOptionPane.showInternalMessageDialog(parent,
				"import sys; sys.path.append('" + elPydir + "'); import data; import numpy; import scipy; import netcdf; from scipy import *");
		JOptionPane.showInternalMessageDialog(parent,
				"Ideally, this is where some sort of command guide will be displayed." +
				"\nWhen you're all done, type data.close() in python and press okay here.");

		// ElPyData.cdf is the file that saveToElPy tells ncgen to write.
		ElVis.loadNetCDFExternal(elPydir + "ElPyData.cdf");
		
	}
	
	/**
	 * Writes the frame manager's CDL text to ElPyData.cdl in elPydir, then converts it to
	 * ElPyData.cdf with a shell pipeline; any exception is printed, not thrown.
	 */
	public static void saveToElPy(JDesktopPane parent, String sed, String ncgen){
		try{
			PrintWriter pw = new PrintWriter( new FileWriter( elPydir + "ElPyData.cdl") );
			// Every "}" is removed and a single one is appended, so the file ends in exactly one
			// closing brace; for example, "a{b}\r\nc}" becomes "a{b\nc}".
			pw.print(ElVis.frameManager.getCDL().replace("\r", "").replace("}", "") + "}" );  // strip carriage returns
			pw.close();
			
			// The four sed steps drop an "=" that is followed by digits or commas before ")" or
			// ",", and a bare "=" before them. For example, "x(time=5)" becomes "x(time)" and
			// "y(a=,b)" becomes "y(a,b)". ncgen then reads the result from its standard input and
			// writes the output file.
			String command = "cat " + elPydir + "ElPyData.cdl | " + sed + " s/\\=[0,1,2,3,4,5,6,7,8,9]*\\)/\\)/g | " + sed + " s/\\=[0,1,2,3,4,5,6,7,8,9]*\\,/\\,/g  " +
			"| " + sed + " s/\\=\\,/\\,/g | " + sed + " s/\\=\\)/\\)/g | " + ncgen + " -o " + elPydir + "ElPyData.cdf";
			System.out.println( command );			
			// The pipeline runs in a shell, which joins the commands with its pipes.
			Process p = Runtime.getRuntime().exec(new String[]{"sh", "-c", command});

			BufferedReader stdError = new BufferedReader(new InputStreamReader(p.getInputStream()));
			
		}catch (Exception e){
			e.printStackTrace();
		}
		
		
	
	}


}
