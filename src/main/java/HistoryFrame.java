/*
 * Shows a user's runs in a read-only table inside an internal frame and lets the user refresh,
 * load or delete them. The Update button calls update, which asks the servlet for the run history
 * and writes it into the table model row by row. Selecting a row stores its first-column value in
 * runID, which Load and Delete then act on. Delete sends a request to the servlet and then removes
 * the row locally. Load sets the driver file on the shared Fwr object and draws that run's
 * solution image in the plasma frame.
 */
import caldatix.FwrRequest;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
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

public class HistoryFrame extends JInternalFrame implements ActionListener, ListSelectionListener{
	Fwr fwr;
	private JTable historyT;
	private ListSelectionModel historySM;
	private HistoryTableModel htm;
	private int selectedRow;
	/**
	 * Starts empty so that Load and Delete return at once until a row holding a value has been
	 * selected.
	 */
	private String runID = new String("");
	public JButton updateB;
	
	public HistoryFrame(Fwr fw){
		// Resizable and iconifiable but neither closable nor maximizable, so the frame can be
		// minimised but not closed.
		super("Run History",true,false,false,true);
		fwr=fw;
		this.setSize(710,300);
	
		
		// The table starts with 100 empty rows; update writes into them by index and adds
		// rows when there are more runs than rows.
		Object[][] data = new Object[100][6];
		String[] columnNames = {" Run ID", "Time & Date", "Frequencies",
		                        "Comment", "Size", "Status"};    
		htm=new HistoryTableModel(data,columnNames);
		historyT = new JTable(htm);
		historyT.setPreferredScrollableViewportSize(new Dimension(600,200));
		historyT.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		historyT.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		historyT.setShowGrid(true);
		historyT.setShowHorizontalLines(true);
		historyT.setShowVerticalLines(true);		    
		/* selection listener */
		historySM = historyT.getSelectionModel();
		historySM.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		historySM.addListSelectionListener(this);
		historyT.getColumnModel().getColumn(1).setPreferredWidth(150);
		historyT.getColumnModel().getColumn(2).setPreferredWidth(145);
		historyT.getColumnModel().getColumn(3).setPreferredWidth(160);		
	    JScrollPane scrollPane = new JScrollPane(historyT);
	    
		updateB = new JButton("Update");
		updateB.setActionCommand("Update");
		updateB.addActionListener(this);
		JButton loadB = new JButton("Load");
		loadB.setActionCommand("Load");
		loadB.addActionListener(this);
		JButton deleteB = new JButton("Delete");
		deleteB.setActionCommand("Delete");
		deleteB.addActionListener(this);
		JButton archiveB = new JButton("Archive");
		archiveB.setActionCommand("Archive");
		archiveB.addActionListener(this);
		archiveB.setEnabled(false);
		JButton restoreB = new JButton("Restore");
		restoreB.setActionCommand("Restore");
		restoreB.addActionListener(this);
		restoreB.setEnabled(false);
		
		JPanel bPanel = new JPanel();  // panel containing buttons
		bPanel.setLayout(new BoxLayout(bPanel,BoxLayout.X_AXIS));
		bPanel.add(updateB);
		bPanel.add(new JLabel("           "));
		bPanel.add(loadB);
		bPanel.add(new JLabel("    "));
		bPanel.add(deleteB);
		bPanel.add(new JLabel("    "));
		bPanel.add(archiveB);
		bPanel.add(new JLabel("    "));
	    bPanel.add(restoreB);
		
	    JPanel hPanel = new JPanel();
	    hPanel.setLayout(new BoxLayout(hPanel,BoxLayout.Y_AXIS));
	    hPanel.add(scrollPane);
	    hPanel.add(bPanel);
	    
		this.getContentPane().add(hPanel);
	}
	
	/* ListSelectionListener to track JTable selections */
	public void valueChanged(ListSelectionEvent evt){
		selectedRow=historyT.getSelectedRow();
		System.out.println(selectedRow + " selected row");
		if(selectedRow>=0){
			// Column 0 holds the run ID; selecting an unfilled row stores null, which Load and
			// Delete treat the same as no selection.
			runID = (String) htm.getValueAt(selectedRow,0);
	    }
	}
	

	public void actionPerformed(ActionEvent evt){
		if(evt.getActionCommand().equals("Delete")){	
			if(runID == null || runID.equals(""))return;		
			// The credential check runs first, so the confirm dialog appears only when it passes,
			// and the local row is removed only after the server request has been sent.
			if(fwr.checkCredential() 
		  	&& JOptionPane.showConfirmDialog(
        			this,
        			"Delete run: " + runID + " ?",
        			"Delete Run",
        			JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION
            	&& selectedRow>=0
            	&& runID!=null){
        		CPPGRequest cppgr = new CPPGRequest(fwr.fwrServlet);
  		  		cppgr.deleteRun(runID,fwr.username,"fwr");
  		  		// The index of the deleted run is copied before selectedRow is reset, because
  		  		// removeRow needs that index.
  		  		int prevRow = selectedRow;
  		  		selectedRow = 0;
        		htm.removeRow(prevRow);
        		this.repaint();
    		}
		}
		else if(evt.getActionCommand().equals("Load")){
			if(runID == null || runID.equals(""))return;
			if(fwr.checkCredential()){
				// The run ID doubles as the driver file name, which is also shown in the set-up
				// frame's driver field.
				fwr.driverFile = runID;;
				FwrLoad fwrl = new FwrLoad(fwr);        		
				fwr.setUpFrame.driverTF.setText(fwr.driverFile);
				// Builds the image location as webURL + "el_" + username + "/" + runID + "/" +
				// solutionFile, e.g. user u and run r1 give webURL + "el_u/r1/" + solutionFile.
				String fname = new String(fwr.webURL+"el_"+fwr.username+"/"+runID+"/"+fwrl.solutionFile);
				System.out.println("fname = " + fname);
				fwr.plasmaFrame.drawingP.getOutputImage(fname, true);
				fwr.plasmaFrame.rescale();
				fwr.plasmaFrame.repaint();	
			}
		}
		else if(evt.getActionCommand().equals("Archive")){
			
		}
		else if(evt.getActionCommand().equals("Restore")){
			
		}
		else if(evt.getActionCommand().equals("Update")){
			update();
		}
	}
	
	public void update(){
		if(fwr.checkCredential()){
  			FwrRequest fwrr = new FwrRequest(fwr.fwrServlet);
  			DataExchange dx = fwrr.updateFWRRunHistory(fwr.getUsername());	
			String date;
			String id;
			String comment;
			String frequency;
			String size;
			String status;
			String fr;
			// Rows are written from zero over the table; rows past the last run keep
			// whatever an earlier update left there.
			int row = 0;
			// textV is a flat list read as: id, date, comment, one or more frequency entries, a
			// null entry, size and status, repeated for each run. The break checks stop at a
			// partial run without filling its remaining cells.
			for(int i=0; i<dx.textV.size(); i++){
				// Grows the model when more runs arrive than the 100 rows made in the constructor.
				if(row>=htm.getRowCount())htm.addRow(new Object[6]);
				id = dx.textV.elementAt(i);
				System.out.println("id = "+id);
				// Keeps only the text after the last "/", so "a/b/run7" becomes "run7"; with no
				// slash, lastIndexOf returns -1 and the whole id is kept.
				String id2 = id.substring(id.lastIndexOf("/")+1);
				htm.setValueAt(id2,row,0);
				i=i+1;
				if(i>=dx.textV.size())break;
				date = dx.textV.elementAt(i);
				System.out.println("date = "+date);
				// Each double dash becomes two spaces.
				String date2 = date.replaceAll("--","  ");
				htm.setValueAt(date2,row,1);
				i=i+1;
				if(i>=dx.textV.size())break;
				// The first two characters of the comment entry are dropped.
				comment = dx.textV.elementAt(i).substring(2);
				htm.setValueAt(comment,row,3);
				i=i+1;
				if(i>=dx.textV.size())break;
				frequency = dx.textV.elementAt(i);
				System.out.println(frequency);
				fr = parseFrequency(frequency);
				System.out.println("  "+fr);
				// Appends later frequency entries, separated by spaces, until a null entry or the
				// next-to-last element. i is left on that null, so the following increment lands
				// on size.
				while(i<dx.textV.size()-1){
					i=i+1;
					frequency = dx.textV.elementAt(i);
					if(frequency == null)break;
					String fr2 = parseFrequency(frequency);
					fr = new String(fr+" "+fr2);
				}
				htm.setValueAt(fr,row,2);
				i=i+1;
				if(i>=dx.textV.size())break;
				size = dx.textV.elementAt(i);
				htm.setValueAt(size,row,4);
				i=i+1;
				if(i>=dx.textV.size())break;
				status = dx.textV.elementAt(i);
				htm.setValueAt(status,row,5);
				// The row advances only after a complete run, and the for loop's increment moves i
				// on to the next id.
				row=row+1;	
			}
		}
	}
	
	private String parseFrequency(String s){
		// Takes the first seven characters, removes the first "out_", then strips up to two
		// leading zeros. For example, "out_010abc" becomes "out_010", then "010", then "10". Input
		// shorter than seven characters throws.
		String freq = new String(s.substring(0,7));
		freq = freq.replaceFirst("out_","");
		if(freq.startsWith("0"))freq = freq.replaceFirst("0","");
		if(freq.startsWith("0"))freq = freq.replaceFirst("0","");
		return freq;
	}

	/**
	 * No cell can be edited from the table, so the contents change only through setValueAt and
	 * removeRow calls in this class.
	 */
	class HistoryTableModel extends DefaultTableModel{
	    public HistoryTableModel(Object[][] data, Object[] headers){
			super(data,headers);
		}
	    /* HistoryTableModel overrides 'isCellEditable' method */
		public boolean isCellEditable(int rowIndex, int colIndex){
			return(false);
	    }
	}
}
