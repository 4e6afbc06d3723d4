package sv.service;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDesktopPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import org.jdesktop.swingworker.SwingWorker;

import sv.cppgservlet.CPPGRequest;
import sv.graph.DataExchange;
import sv.graph.event.NetCDFEvent;

/**
   The primary panel in the PestFrame.  All the interface panels are located here being
   put together along with a StatusPanel at the bottom.
 */
public class PestPanel extends JPanel
		implements ActionListener 	      
{		

	private JDesktopPane desktopPane;
	private String pshrS;
	private String userS;
	private String servletS;
	private String fwrServletS;
	
        //labels for helping to create spaces in dialog 
        private JLabel blankL  = new JLabel("   ");
        private JLabel blank2L = new JLabel("   ");
        private JLabel blank3L = new JLabel("   ");

	//shot, EFIT files
	private JComboBox sourceListCB;

	public  JButton timesB     = new JButton("Get Times");
        public  JButton plotInputB = new JButton("Plot Input"); 
	public  JButton runB       = new JButton("Run");

	/** 
	    The current PEST run ID. 
	 */
	public String runNumberS;

        /**
           Used to relay events and URL addres to the NetCDF plotter. 
         */
        public NetCDFEvent netCDFEvent; 
	private PestFrame pestFrame;
	public JTextField runTF;
	public JTextField shotTF;
	
	public JTextArea ta;
	public CPPGRequest request;
  
	public StatusPanel statusPanel;

        private JList list; 

        private Vector timesV = new Vector();
	JTable  timesT;
	// EFIT dir
	String efitDir;

	//Constructor
	public PestPanel(JDesktopPane desktop, 
			 String pshrFile,
			 String username, 
			 String servletName,
			 String fwrServName,
                         PestFrame pf)

	{	super();

		desktopPane   = desktop;
		pshrS         = pshrFile; 
		userS         = username;
		servletS      = new String(servletName);
		fwrServletS   = new String(fwrServName);

                pestFrame      = pf; 

		//Add panels together by hand
		JPanel panel1   = makeShotPanel();
		JPanel panel2   = makeRunPanel();
		statusPanel     = new StatusPanel();

		JPanel headerP = new JPanel();
		headerP.setLayout(new BoxLayout(headerP, BoxLayout.Y_AXIS));
		headerP.add(panel1);
                headerP.add(blankL); 
                headerP.add(blank2L); 
		headerP.add(panel2);
		headerP.add(blank3L); 
		headerP.add(statusPanel);
		add(headerP);
	}


        /**
	   Create a panel with shot, time, and efit directory information. 
         */
private JPanel makeShotPanel()
	{
		//JLabels
		JLabel shotLabel  = new JLabel("   Shot");
	
		//JTextFields
		shotTF = new JTextField("", 6);
	
		JLabel sourceL = new JLabel("Source");
		sourceListCB = new JComboBox();
		sourceListCB.addItem("NSTX EFIT"); 
		sourceListCB.setEnabled(true);
		sourceListCB.setEditable(false);
		sourceListCB.setSelectedIndex(0);
	
		//Make a panel for the inputs
		JPanel inputP = new JPanel(new FlowLayout(FlowLayout.CENTER, 15, 5));
		timesB.addActionListener(this);
		inputP.add(sourceL);
		inputP.add(sourceListCB);
		inputP.add(shotLabel);
		inputP.add(shotTF);
		inputP.add(timesB);
	
		Vector v = new Vector(10); 
		for(int i=0; i < 10; i++)
			v.add("");

                //create a panel for the times table
                JPanel timeP = createTimesPanel(v); 

		//*******
		//GEQ file
		//*******
		JLabel geqL  = new JLabel("GEQ File");
		JTextField geqFileTF = new JTextField("",20);
		JPanel geqFileP = new JPanel(new FlowLayout(FlowLayout.CENTER, 15, 5));
		geqFileP.add(geqL); 
		geqFileP.add(geqFileTF); 

		//*******
		//Plot button
		//*******
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.add(inputP); 
                panel.add(timeP); 
                panel.add(new JSeparator());
                panel.add(geqFileP); 
                panel.add(new JSeparator());
                plotInputB.addActionListener(this);
                netCDFEvent = new NetCDFEvent(plotInputB); 
		panel.add(plotInputB); 
		TitledBorder etchedBorder5 = 
		BorderFactory.createTitledBorder(BorderFactory.createRaisedBevelBorder(), "Input");
		etchedBorder5.setTitleColor(Color.blue);
		panel.setBorder(etchedBorder5);

		return panel;
	}

	/**
	   Create a panel and table with time data in it. 
	 */
	private JPanel createTimesPanel(Vector v)
        {
		Object[][] timesData = new Object[v.size()][1];

		//column name
		String[] columnNames = {"Times"};

		TimesTableModel ttm = new TimesTableModel(timesData, columnNames);
		timesT = new JTable(ttm);

		timesT.setPreferredScrollableViewportSize(new Dimension(90,180));
		timesT.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION); //select several rows
		timesT.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		timesT.setShowGrid(true);
		timesT.setShowHorizontalLines(true);
		timesT.setShowVerticalLines(true);

		timesT.setTableHeader(null); //dont display a table header 

		//Allow several rows to be selected
        	timesT.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

		//add the table to a scrollpane
		JScrollPane ts = new JScrollPane(timesT);
		ts.setPreferredSize(new Dimension(93,150));

		//Panel 
		JPanel timesP = new JPanel(new FlowLayout(FlowLayout.CENTER, 15, 5));
		JLabel title = new JLabel("EFIT Times");
		timesP.add(title);
		timesP.add(ts);

		return timesP; 
	}

	/**
	   Creates a panel with a button to run PEST, and a textfield
	   containing the run ID number. 
	 */
	private JPanel makeRunPanel(){

		//Run button
		runB.setEnabled(false);
		runB.addActionListener(this);
		JPanel pestRunP = new JPanel(new FlowLayout(FlowLayout.CENTER, 15, 5));
		pestRunP.add(runB);

		//Panel for storing the predicted PEST run number
		JPanel runNumberP = new JPanel(new FlowLayout(FlowLayout.CENTER, 15, 5));
		JLabel  prefixL = new JLabel("/p/fgweb/pest/" + pshrS + "/");
		runTF = new JTextField("", 6);
		runTF.setEditable(false);
		runNumberP.add(prefixL);
		runNumberP.add(runTF);

		JPanel runP = new JPanel();
		runP.setLayout(new BoxLayout(runP, BoxLayout.Y_AXIS));
		runP.add(pestRunP);
                runP.add(runNumberP); 
		
		TitledBorder etchedBorder6;
		etchedBorder6 = BorderFactory.createTitledBorder(BorderFactory.createRaisedBevelBorder(),"Run");
		etchedBorder6.setTitleColor(Color.blue);
		runP.setBorder(etchedBorder6);

		return runP; 
	}

public void actionPerformed(ActionEvent e)
{
        String type     = new String();

	if(e.getActionCommand().equals("Run"))
	{
                PestWorker worker = new PestWorker(); 
                worker.execute(); 
	}
	else if(e.getActionCommand().equals("Plot Input"))
	{
                PlotWorker worker = new PlotWorker(); 
                worker.execute(); 
        }
	else if(e.getActionCommand().equals("Get Times"))
	{
                CPPGRequest fwrRequest = new CPPGRequest(fwrServletS);
		fwrRequest.initUser(userS, "pest", pshrS); 
		// Fetches a run ID here only for display. PestWorker and PlotWorker each fetch another ID
		// before submitting, so the shown number may move on.
		runNumberS = fwrRequest.getNextRunID(userS, "pest");
		runTF.setText(runNumberS); 

                //get a set of times for the desired shot
		DataExchange de = new CPPGRequest(servletS).getEfitTimes(shotTF.getText());

		// The reply lists the times, then one extra line holding the EFIT directory, so the table
		// gets size minus one rows. An empty reply makes sz -1 and the array allocation throws.
		int sz = de.textV.size() - 1;
		Object[][] timesData = new Object[sz][1];

        	//column names
		String[] columnNames = {"Times"};

		TimesTableModel ttm = new TimesTableModel(timesData, columnNames);
		// Replaces the initial ten blank rows with a model sized to the returned times; the
		// selection is cleared along with it.
		timesT.setModel(ttm); 

                for(int i=0; i < sz; i++)
		{
			String s = de.textV.elementAt(i);
			timesT.setValueAt(s, i, 0);
		}

		//the last line contains the EFIT directory name
		efitDir = new String(de.textV.elementAt(sz));
		System.out.println("efitDir = " + efitDir);

		//enable the run button
		runB.setEnabled(true);
	}
}

        /**
           Used to relay the NetCDFEvent to the PestFrame. 
         */ 
        public void fireNetCDF(NetCDFEvent nce){
                // pestFrame is set once in the constructor; plot events go through the frame
                // rather than straight to listeners.
                pestFrame.fireNetCDFEvent(nce);
        }

	//----------
	//  Table Classes 
	//---------- 
	class TimesTableModel extends DefaultTableModel
	{
		public TimesTableModel(Object[][] rows, Object[] columnNames)
		{
        		super(rows,columnNames);
		}

		/**
		 * Time cells can be edited, so a user can change a time before running; the edited text is
		 * what gets sent.
		 */
		public boolean isCellEditable(int row, int col) 
		{
			return true;
		}
	}

        //-----------
        //  Threads
        //___________
	/**
	   Runs PEST.  
	 */
	private class PestWorker extends SwingWorker<Void,Void>{
		/**
		 * Runs off the event thread, yet touches Swing components (table, dialog, text field)
		 * directly.
		 */
		protected Void doInBackground(){

			//get the selected rows from the time table
			int[] selectedRows = timesT.getSelectedRows(); 	
			if(selectedRows.length == 0)
			{
				JOptionPane.showMessageDialog(desktopPane, "Please select 1 or more times to run.");
				return null; 
			}

			CPPGRequest fwrRequest = new CPPGRequest(fwrServletS);
			fwrRequest.initUser(userS, "pest", pshrS); 
			// Each worker keeps its own run ID, so a Run and a Plot Input in flight together do
			// not take each other's; the field holds the latest for the display.
			String runNumber = fwrRequest.getNextRunID(userS, "pest");
			runNumberS = runNumber;
			runTF.setText(runNumber); 

			//Direct the status panel
        		request       = new CPPGRequest(fwrServletS);
			String logPath = new String("/p/fgweb/pest/el_" + userS + "/" + runNumber + "/" + "pest.log"); 
        		statusPanel.setRun(request, logPath, "Pest_Done", true, "el_" + userS);

			//******** 
			//Collect the selected times 
			//********* 
			Vector vec = new Vector();
	
			statusPanel.commence();//start the clock
			for(int i=0; i < selectedRows.length; i++)
			{
				System.out.println("selected " + selectedRows[i]);
				// Blank rows give null or "" entries, and these are sent as they are.
				vec.add( (String) timesT.getValueAt(selectedRows[i], 0)); 
                		System.out.println("  value " + vec.elementAt(i));
			}


        		CPPGRequest servRequest = new CPPGRequest(servletS);
        		// efitDir is null if Get Times has not run; Run is enabled only after it has.
        		servRequest.runPest(userS, "pest", pshrS, runNumber, efitDir, shotTF.getText(), vec);

			return null; 
		}
	}

        /**
           Runs plotting of PEST input parameters to NetCDF format.   
         */
	private class PlotWorker extends SwingWorker<Void,Void>{
		protected Void doInBackground(){

			//get the selected rows from the time table
			int[] selectedRows = timesT.getSelectedRows(); 	
			// Without a selection the dialog asks for times or a GEQ file, but the GEQ field is
			// not read and plotting only goes ahead with selected times.
			if(selectedRows.length == 0)
			{
				JOptionPane.showMessageDialog(desktopPane, "Please select 1 or more times or enter a GEQ file to plot.");
				return null; 
			}

			CPPGRequest fwrRequest = new CPPGRequest(fwrServletS);
			fwrRequest.initUser(userS, "pest", pshrS); 
			// Each worker keeps its own run ID, so a Run and a Plot Input in flight together do
			// not take each other's; the field holds the latest for the display.
			String runNumber = fwrRequest.getNextRunID(userS, "pest");
			runNumberS = runNumber;
			runTF.setText(runNumber); 

			//Direct the status panel
        		request       = new CPPGRequest(fwrServletS);
			// This log lives under a different tree from the PEST log.
			String logPath = new String("/p/fgweb/w3_html/pest/el_" + userS + "/" + runNumber + "/" + "plot.log"); 
        		statusPanel.setRun(request, logPath, "Input_Plots_Done", true, "el_" + userS);
			statusPanel.commence();//start the clock

                 
			//******** 
			//Collect the selected times 
			//********* 
			Vector vec = new Vector();
	
			for(int i=0; i < selectedRows.length; i++)
			{
				vec.add( (String) timesT.getValueAt(selectedRows[i], 0)); 
                		System.out.println("  value " + vec.elementAt(i));
			}


        		CPPGRequest servRequest = new CPPGRequest(servletS);
        		servRequest.plotPestInput(userS, "pest", pshrS, runNumber, efitDir, shotTF.getText(), vec);
		

                        //**** 
			//intitate the NetCDF viewer
                        //**** 
		        for(int i=0; i < vec.size(); i++)                         
		        {
                                String data = (String) vec.elementAt(i); 

		                // Each selected time maps to its own NetCDF file, e.g. time "0.25" gives
		                // ".../<run>/0.25.cdf".
		                String urlAddress = new String("http://www.lab.example/fgweb/pest/" + pshrS + "/" + runNumber + "/" + data + ".cdf");
                                System.out.println(urlAddress); 

                                //fire the event
			        netCDFEvent.setURL(urlAddress); 
                                fireNetCDF(netCDFEvent); 
                        }

			return null; 
		}
	}


}//end of PestPanel
