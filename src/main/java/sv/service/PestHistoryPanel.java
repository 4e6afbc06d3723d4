package sv.service;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

import sv.cppgservlet.CPPGRequest;
import sv.graph.DataExchange;

public class PestHistoryPanel extends JPanel
			      implements ActionListener, ListSelectionListener{

	private JTable historyT;
	private ListSelectionModel listSelectionModel;
	private HistoryTableModel htm;

	private int selectedRow;
	private String runID = new String("");
	public  JButton updateB; 
	public  JButton monitorB; 
	public  String pshrS;
	public  String solutionFile; 

	private int row = 0; 
	private String servletS;
	private String usernameS;

        private PestPanel pestPanel;

	public PestHistoryPanel(String runS,
				String servName, 
				String username,  
				String pshr,
                                PestPanel pp){
		servletS   = servName; 
		usernameS  = username; 
		pshrS      = pshr;  
                pestPanel  = pp; 
		
		//Create a table of data.
		int maxRuns = 20; 	
		// The table starts with 20 empty rows; update and submitRun add rows when they
		// write past the last one.
		Object[][] historyData = new Object[maxRuns][4];

		//column names
		String[] columnNames = {" Run ID", "Start Time & Date",
					"Size", "Status"};

		htm = new HistoryTableModel(historyData, columnNames);
		historyT = new JTable(htm);
		historyT.setPreferredScrollableViewportSize(new Dimension(500,200));
		// Set the properties of the jTable
		historyT.setSelectionMode(ListSelectionModel.SINGLE_SELECTION); //select 1 row only
		historyT.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		historyT.setShowGrid(true);
		historyT.setShowHorizontalLines(true);
		historyT.setShowVerticalLines(true);

		//Set up selection listener for the table.
		listSelectionModel = historyT.getSelectionModel();
		listSelectionModel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		listSelectionModel.addListSelectionListener(this);

		//set the preferred width of the last 3 columns
		historyT.getColumnModel().getColumn(1).setPreferredWidth(140);
		historyT.getColumnModel().getColumn(2).setPreferredWidth(100);
		historyT.getColumnModel().getColumn(3).setPreferredWidth(180);

		//add the table to a scrollpane
		JScrollPane scrollPane = new JScrollPane(historyT);
		
		//******* 
		//Add the buttons
		//******* 
		//Update Button
		updateB = new JButton("Update");
		updateB.setActionCommand("Update");
		updateB.addActionListener(this);
		//Load Button
		JButton loadB = new JButton("Load");
		loadB.setActionCommand("Load");
		loadB.addActionListener(this);
		//View Button
		monitorB = new JButton("View");
		monitorB.setActionCommand("View");
		monitorB.addActionListener(this);
		//Delete Button
		JButton deleteB = new JButton("Delete");
		deleteB.setActionCommand("Delete");
		deleteB.addActionListener(this);
		//Archive Button (Not Implemented)
		JButton archiveB = new JButton("Archive");
		archiveB.setActionCommand("Archive");
		archiveB.addActionListener(this);
		archiveB.setEnabled(false); //Disable this and restore buttons 
		//Restore Button (Not Implemented)
		JButton restoreB = new JButton("Restore");
		restoreB.setActionCommand("Restore");
		restoreB.addActionListener(this);
		restoreB.setEnabled(false); //Disable this and archive buttons 

		//add the buttons to the bottom panel
		JPanel buttonPanel = new JPanel();	
		//arrange buttons horizontally
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
		buttonPanel.add(updateB);
		buttonPanel.add(new JLabel("           "));
		buttonPanel.add(loadB);
		buttonPanel.add(new JLabel("    "));
		buttonPanel.add(monitorB);
		buttonPanel.add(new JLabel("    "));
		buttonPanel.add(deleteB);
		buttonPanel.add(new JLabel("    "));
		buttonPanel.add(archiveB);
		buttonPanel.add(new JLabel("    "));
		buttonPanel.add(restoreB);

		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		add(scrollPane);
		add(buttonPanel);

		//Retrieve the data from the servlet and update the table.
		update();

	}

	public void valueChanged(ListSelectionEvent e)
	{
		// getSelectedRow gives -1 when nothing is selected; runID then keeps its previous value.
		selectedRow = historyT.getSelectedRow();
		if(selectedRow >= 0)
			runID = (String) htm.getValueAt(selectedRow,0);
	}

	public void actionPerformed(ActionEvent e)
	{
		if(e.getActionCommand().equals("Delete"))
		{
			//delete the selected row 
			if(runID == null || runID.equals(""))
				return; //no selection made

			//The row numbers change so get the new value
			selectedRow = historyT.getSelectedRow();
			if(selectedRow < 0)
				return; //no selection made
			runID = (String) htm.getValueAt(selectedRow, 0);

			//Ask for user to confirm the Deletion
			int answer = JOptionPane.showConfirmDialog(this,
					"Delete run: " + runID +" ?",
					"Delete Run",
					JOptionPane.YES_NO_OPTION);

			if(answer == JOptionPane.YES_OPTION && selectedRow >= 0 && runID != null)
			{
				//delete record from the database
				new CPPGRequest(servletS).deleteRun(runID, usernameS,
										"pest");
				//Delete from the table
				int tmpRow = selectedRow;
				selectedRow = 0;
				htm.removeRow(tmpRow);
				// Keeps the fill counter in step with the removed row so submitRun still writes
				// just below the last filled row.
				row--;
				this.repaint();
			}
		}
		else if(e.getActionCommand().equals("Load"))
		{
			//Put the run back into the Run tab from its parameter file: shot, EFIT dir, times
			if(runID == null || runID.equals(""))
				return; //no selection made

		        String fileName = "/p/fgweb/pest/" + pshrS + "/" + runID + "/parameters.txt";
		        DataExchange de = new CPPGRequest(servletS).getFile(fileName);
                        // Reads the first line of the fetched parameters file; an empty reply
                        // throws here.
                        String[] tokensS = (de.textV.elementAt(0)).split(" "); 
			pestPanel.runTF.setText(runID);
			pestPanel.shotTF.setText(tokensS[0]);
			pestPanel.efitDir = tokensS[1];
			Object[][] timesData = new Object[tokensS.length - 2][1];
			for(int i=2; i < tokensS.length; i++)
				timesData[i-2][0] = tokensS[i];
			pestPanel.timesT.setModel(pestPanel.new TimesTableModel(timesData, new String[] {"Times"}));
			pestPanel.timesT.selectAll();
			pestPanel.runB.setEnabled(true);
		}
		else if(e.getActionCommand().equals("View"))
		{
			// selectedRow starts at 0 and is reset to 0 after a delete, so this check passes even
			// with no selection; empty cells are caught by the null test below.
			if(selectedRow < 0)
				return; //no selection made 

			String tmpRunS    = (String) htm.getValueAt(selectedRow, 0); 
			String statusS    = (String) htm.getValueAt(selectedRow, 3); 

			if(tmpRunS == null || tmpRunS.equals("") || statusS == null)
				return; //no selection made 

			pestPanel.statusPanel.setRun(new CPPGRequest(servletS), "/p/fgweb/pest/el_" + usernameS + "/" + tmpRunS + "/pest.log", "Pest_Done", false, "el_" + usernameS);
			pestPanel.statusPanel.commence();
		}//end else if 
		else if(e.getActionCommand().equals("Archive"))
		{
			//dont know how to Archive yet
		}
		else if(e.getActionCommand().equals("Restore"))
		{
			//dont know how to Restore yet
		}
		else if(e.getActionCommand().equals("Update"))
			update(); 
	}

	//Retrieve the run history from the servlet and put it in the table
	private void update()
	{
		//run table
		DataExchange de = new CPPGRequest(servletS).updateRunHistory("pest",
							usernameS);

		String tmp;
		// Rows are overwritten from the top; rows beyond the new count keep whatever an earlier
		// update wrote there.
		row = 0;
		for(int i=0; i < de.textV.size(); i++)
		{ 
			String s = de.textV.elementAt(i);

			// Each record spans four consecutive entries: path, start time, size and status. Only
			// the text after the last slash is shown as the run ID, e.g. "a/b/17" gives "17".
			String s1 = s.substring(s.lastIndexOf("/")+1);
			while(row >= htm.getRowCount())
				htm.addRow(new Object[4]);
			htm.setValueAt(s1, row, 0);

			//increment the counter 
			i++;

			// Stops before reading time, size and status unless at least three more entries follow
			// the path, so a trailing partial record leaves only its run ID in the table.
			if(de.textV.size() < (i+3)) break;

			tmp = de.textV.elementAt(i);
			if(tmp == null) break;
			// Each "--" in the time text becomes two spaces before display.
			tmp = tmp.replaceAll("--","  ");
			htm.setValueAt(tmp, row, 1);

			//increment the counter 
			i++;

			String sizeS   = de.textV.elementAt(i);
			htm.setValueAt(sizeS, row, 2);

			//increment the counter 
			i++;

			String statusS = de.textV.elementAt(i);
			htm.setValueAt(statusS, row, 3);
			row++;
		}
	}

	/**
	   Set status to "Submitted" on the panel.
	 */
	public void submitRun(String id){
		// Writes into the next row after those filled by update, using the shared row counter.
		// Size is left untouched, so the cell keeps any earlier value.
		while(row >= htm.getRowCount())
			htm.addRow(new Object[4]);
		htm.setValueAt(id, row, 0);

		Date d = new Date();
		// Fields are unpadded, e.g. 9:05:03 on 3 June 2010 formats as "9:5:3 6/3/10".
		java.text.DateFormat df = new SimpleDateFormat("h:m:s M/d/y");
		String s = df.format(d);
		htm.setValueAt(s, row, 1);

		htm.setValueAt("Submitted", row, 3);
		row++;
	}
		
	class HistoryTableModel extends DefaultTableModel
	{
		public HistoryTableModel(Object[][] rows, Object[] columnNames)
		{
			super(rows,columnNames);
		}

		/**
		 * History rows are read-only in the view; they change only through update, submitRun and
		 * delete.
		 */
		public boolean isCellEditable(int row, int col) 
		{
			return false;
		}
	}

}
