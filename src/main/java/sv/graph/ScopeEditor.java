/*
 * A Swing internal-frame form that describes a grid of graphs and builds a ScopeFile from it.
 * Spinners set the grid size, text fields hold the window title, server, tree and shot, and a
 * three-column table holds one row per graph. Each row's title and shot-number flag live in
 * signalsV, which graph(i) grows on demand, and the static selectedRow links them to the table
 * selection. Save and Create build the file with formScopeFile, and Load reads one from disk. Load
 * and Create pass it to createScopeWindow, which needs setFrameManager to have been called first
 * because it uses frameManager without a null check.
 */
package sv.graph;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDesktopPane;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import sv.whiteboard.WhiteBoardFrame;

public class ScopeEditor extends JInternalFrame implements ActionListener, KeyListener, TableModelListener 
{

	private static final long serialVersionUID = 5927976980308186144L;
	JFrameManager frameManager;
	JCheckBox shotNumberCB;
	JTextField windowTitleTF,pollTF,serverTF,treeTF,shotTF,graphTitleTF,eventTF;
	/**
	 * Holds one ScopeGraph per table row index. Only its title, titleShot and height are used
	 * here, and the vector grows through graph(i) but is never shrunk.
	 */
	Vector signalsV;
	JButton loadB,saveB,createB;
	private JDesktopPane desktopPane;
	
	private String mdsServer;
	private String mdsServlet;
	
	/**
	 * nRows and nColumns mirror the spinners and start at 1, and their product is the number of
	 * table rows that formScopeFile reads.
	 */
	private int nRows=1,nColumns=1,row;	
	private JSpinner rowsSP;
	private JSpinner columnsSP;
	private boolean fireSpinner=true;
	/**
	 * When false, actionPerformed skips the next action and sets the flag back to true.
	 */
	private boolean fireAction=true;
	private boolean showShotNumber=true;
	/**
	 * Starting directory for both file choosers, set after a successful read attempt or write.
	 * Null means the process's working directory.
	 */
	private File loadDirectory=null;
	private CollaboratorFrame collaboratorFrame=null;
	private WhiteBoardFrame  whiteboardFrame=null;
	/** the signals table: a row for each graph in grid order (signal, event, experiment) */
	private JTable table;
	

	/**
	 * These are static, so every ScopeEditor shares them, and each constructor call replaces
	 * tableModel, which cell() reads.
	 */
	private static int selectedRow;
	private static TableModel tableModel;
	
	public ScopeEditor(JDesktopPane desktopPane, String mdsServer, String mdsServlet) 
	{
		// The frame is titled, not resizable, not closable and not maximizable, but can be
		// iconified.
		super("Scope Editor",false,false,false,true);
		this.desktopPane=desktopPane;
		this.mdsServer = mdsServer;
		this.mdsServlet = mdsServlet;
		
		JLabel windowTitleL = new JLabel("    Window Title");
		windowTitleTF = new JTextField("    ",12);
		windowTitleTF.addKeyListener(this);
		
		JLabel serverL = new JLabel("MDSplus Server:Port");
		serverTF = new JTextField("    ",10);
		serverTF.addKeyListener(this);
		serverTF.setText(mdsServer);
		
		JLabel treeL = new JLabel("    Tree");
		treeTF = new JTextField("    ",5);
		treeTF.addKeyListener(this);
		
		JLabel shotL = new JLabel("    Shot");
		shotTF = new JTextField("    ",5);
		shotTF.addKeyListener(this);
		
		JLabel graphTitleL = new JLabel("Graph Title");
		graphTitleTF = new JTextField("    ",10);
		graphTitleTF.addKeyListener(this);
		eventTF = new JTextField("    ",10);
		eventTF.addKeyListener(this);
		
		CheckBoxListener checkBL = new CheckBoxListener();
		shotNumberCB = new JCheckBox("Shot Number",false);
		shotNumberCB.addItemListener(checkBL);
	
		// Shared by both spinners. It grows the table to nRows*nColumns rows but never shrinks it,
		// so going from 3x4 to 2x2 keeps 12 rows, and formScopeFile reads only the first 4.
		ChangeListener cl = new ChangeListener()
		{
			public void stateChanged(ChangeEvent ce)
			{
				JSpinner jSP = (JSpinner)ce.getSource();
				Integer sV = (Integer)jSP.getValue();
				if (jSP==rowsSP){
					nRows = sV.intValue();
				} else if (jSP==columnsSP){
					nColumns =sV.intValue();
				}
				DefaultTableModel dtm = (DefaultTableModel)table.getModel();
				if (dtm.getRowCount() < nRows*nColumns){
					dtm.setRowCount(nRows*nColumns);
				}
				if (!fireSpinner){
					fireSpinner = true;
				}
			}
		};
	
		// Each spinner runs from 1 to 20, so a grid holds at most 400 graphs.
		SpinnerNumberModel snmR = new SpinnerNumberModel(1,1,20,1);
		rowsSP = new JSpinner(snmR);
		rowsSP.addChangeListener(cl);
		
		SpinnerNumberModel snmC = new SpinnerNumberModel(1,1,20,1);
		columnsSP = new JSpinner(snmC);
		columnsSP.addChangeListener(cl);
		
		JLabel rowsL, columnsL;
		rowsL = new JLabel("Rows");
		columnsL = new JLabel("    Columns");
		
		JButton loadButton = new JButton("Load");
		loadButton.setActionCommand("Load");
		loadButton.addActionListener(this);
		JButton saveButton = new JButton("Save");
		saveButton.setActionCommand("Save");
		saveButton.addActionListener(this);
		JButton createButton = new JButton("Create");
		createButton.setActionCommand("Create");
		createButton.addActionListener(this);
		
	// make panels;
	
		FlowLayout layout = new FlowLayout(FlowLayout.LEFT,5,5);

		JPanel rowColumnPanel = new JPanel(layout);	
		rowColumnPanel.add(rowsL);
		rowColumnPanel.add(rowsSP);
		rowColumnPanel.add(columnsL);
		rowColumnPanel.add(columnsSP);
		rowColumnPanel.add(windowTitleL);
		rowColumnPanel.add(windowTitleTF);
		
		JPanel serverPanel = new JPanel(layout);
		serverPanel.add(serverL);
		serverPanel.add(serverTF);
		serverPanel.add(treeL);
		serverPanel.add(treeTF);
		serverPanel.add(shotL);
		serverPanel.add(shotTF);
		
		JPanel loadSavePanel = new JPanel(layout);
		// The BoxLayout on the X axis replaces the FlowLayout passed to the constructor.
		loadSavePanel.setLayout(new BoxLayout(loadSavePanel, BoxLayout.X_AXIS));
		loadSavePanel.add(loadButton);
		loadSavePanel.add(Box.createRigidArea(new Dimension(20,0)));
		loadSavePanel.add(saveButton);
		loadSavePanel.add(Box.createRigidArea(new Dimension(20,0)));
		loadSavePanel.add(createButton);
		

		JPanel graphTitlePanel = new JPanel(layout);
		graphTitlePanel.add(graphTitleL);
		graphTitlePanel.add(graphTitleTF);
		graphTitlePanel.add(new JLabel("    "));
		graphTitlePanel.add(shotNumberCB);

		String [] colNamesS = {"Signals","Event","Reference"};
			// The table starts with 10 rows and 3 columns and grows to rows times columns. Headers are set after it is built, from
			// colNamesS in order.
			table = new JTable(10, 3);
			signalsV = new Vector();
			table.setPreferredScrollableViewportSize(new Dimension(300,100));
			table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			table.setCellSelectionEnabled(true);
			table.setColumnSelectionAllowed(true);
			table.addKeyListener(this);
			// The listener sits on the row selection model, so moving between cells of the same
			// row fires nothing.
			table.getSelectionModel().addListSelectionListener(new ListSelectionListener()
			{
				public void valueChanged(ListSelectionEvent e) 
				{	
					// Intermediate events, such as those fired during a mouse drag, are ignored,
					// and only the final selection is handled.
					if (e.getValueIsAdjusting()) 
					{
						return;
					}
					ListSelectionModel lsm = (ListSelectionModel)e.getSource();
					if (!lsm.isSelectionEmpty()) 
					{
						// Find out which indexes are selected.
						int minIndex = lsm.getMinSelectionIndex();
						// The selected row decides which graph the title field and check box edit.
						// Reading its values through graph() also grows signalsV up to that row.
						selectedRow=minIndex;
						System.out.println(selectedRow + " is selected row");
						graphTitleTF.setText(graph(selectedRow).title);
						shotNumberCB.setSelected(graph(selectedRow).titleShot);
					}			
				}
			});
		tableModel = table.getModel();	
		tableModel.addTableModelListener(this);	
		
		TableColumn tcol;
		// Headers are set on the column model because JTable(10, 3) creates default column names.
		tcol = table.getColumnModel().getColumn(0);
		tcol.setHeaderValue(colNamesS[0]);
		tcol = table.getColumnModel().getColumn(1);
		tcol.setHeaderValue(colNamesS[1]);
		tcol = table.getColumnModel().getColumn(2);
		tcol.setHeaderValue(colNamesS[2]);

		JScrollPane scrollPane = new JScrollPane(table);
		
		JPanel signalPanel = new JPanel(layout);
		signalPanel.add(scrollPane);


		JPanel graphPanel = new JPanel();
		graphPanel.setLayout(new BoxLayout(graphPanel, BoxLayout.Y_AXIS));
		graphPanel.setBorder(new TitledBorder("Graph Setup"));
		graphPanel.add(graphTitlePanel);
		graphPanel.add(signalPanel);
		
		JPanel contentPanel = new JPanel();
		contentPanel.setLayout(new BoxLayout(contentPanel,BoxLayout.Y_AXIS));

		contentPanel.add(rowColumnPanel);
		contentPanel.add(serverPanel);
		contentPanel.add(loadSavePanel);
		contentPanel.add(graphPanel);
		
		this.setSize(500,400);
		
		this.getContentPane().add(contentPanel);
	}
	
	public void setCollaboratorFrame(CollaboratorFrame collaboratorFrame)
	{
	    this.collaboratorFrame=collaboratorFrame;
	}

	public void setWhiteBoardFrame(WhiteBoardFrame whiteboardFrame)
	{
	    this.whiteboardFrame=whiteboardFrame;
	}

	/**
	 * Each setValue fires the spinner listener, which updates nRows or nColumns and grows the
	 * table. A value equal to the current one fires no change.
	 */
	protected void setRowsColumns(int r, int c)
	{
		fireSpinner=false;
		rowsSP.setValue(new Integer(r));
		fireSpinner=false;
		columnsSP.setValue(new Integer(c));
	}
	
	public void clearAll(){
	}
	public void setFrameManager(JFrameManager frameManager)
	{
		this.frameManager=frameManager;
	}
	public void selectAll()
	{
	    clearAll();
	}
	public void unselectAll()
	{
	    // Needs frameManager to be set.
	    frameManager.unselectAll();
	}
	public void keyTyped(KeyEvent ke){ }
	/**
	 * On key release the field already holds the typed character, so the selected row's graph gets
	 * the current title, trimmed.
	 */
	public void keyReleased(KeyEvent ke)
	{
		if (ke.getSource() == graphTitleTF)
		{
			graph(selectedRow).title = graphTitleTF.getText().trim();
		}
	}

	public void keyPressed(KeyEvent ke)
	{

	}	
	public boolean isFocusable(){return true;}
	
	public void tableChanged(TableModelEvent tme){
		row=tme.getFirstRow();
	}
	
	/**
	 * Each button sets its own action command, and this method branches on it.
	 */
	public synchronized void actionPerformed(ActionEvent ae)
	{
		if (!fireAction)
		{
			fireAction=true;
			return;
		}
		if (ae.getActionCommand().equals("Load"))
		{	
			JFileChooser jfc = new JFileChooser();
			jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
			jfc.setDialogTitle("Load Scope File");
			jfc.setFileFilter(ElvisFileFilter.SCOPE);
			try
			{
				File currentDirectory;
				if (loadDirectory != null)
				{
					currentDirectory=loadDirectory;
				}else
				{
					// The fallback is the directory named by the user.dir system property.
					currentDirectory = new File(System.getProperty("user.dir"));
				}
				jfc.setCurrentDirectory(currentDirectory);
			}catch(Exception e)
			{
				System.out.println(e);
			}
			
			int status = jfc.showOpenDialog(this);
			if (status == JFileChooser.APPROVE_OPTION)
			{
				File file = jfc.getSelectedFile();
				String fileName = null;
				try
				{
					fileName = file.getCanonicalPath();
				}catch(Exception e){System.err.println(e);}
				if (file.exists())
				{
					ScopeFile sf = new ScopeFile();
					// read returns the same ScopeFile, or null when the file cannot be opened or read.
					sf = sf.read(fileName);
					// The directory is remembered even when the read returns null.
					loadDirectory = jfc.getCurrentDirectory();
					if (sf == null)
					{
						JOptionPane.showMessageDialog(desktopPane, fileName + " could not be read",
											  "Invalid Scope File",
											  JOptionPane.ERROR_MESSAGE);
					} else
					{
						createScopeWindow(sf);
					}
				} else 
				{
					JOptionPane.showMessageDialog(desktopPane, fileName + " not Found",
										  "File Not Found",
										  JOptionPane.ERROR_MESSAGE);
				}
			}
		} else if (ae.getActionCommand().equals("Save"))
		{
			// formScopeFile has already shown its own message when it returns null, so Save just
			// stops.
			ScopeFile sf = formScopeFile();
			if (sf == null)
			{
				return;
			}
			JFileChooser jfc = new JFileChooser();
			jfc.setDialogTitle("Save Scope File");
			jfc.setFileFilter(ElvisFileFilter.SCOPE);
			jfc.setCurrentDirectory(loadDirectory != null ? loadDirectory : new File(System.getProperty("user.dir")));
			if (jfc.showSaveDialog(this) == JFileChooser.APPROVE_OPTION)
			{
				String fileName = jfc.getSelectedFile().getPath();
				// Adds the extension, so "run1" becomes "run1.scope" while "run1.scope" is
				// unchanged.
				if (!fileName.endsWith(".scope"))
				{
					fileName = fileName + ".scope";
				}
				try
				{
					sf.write(fileName);
					// The directory is remembered only after write returns without an exception.
					loadDirectory = jfc.getCurrentDirectory();
				} catch (Exception e)
				{
					JOptionPane.showMessageDialog(desktopPane, "Could not save " + fileName + "\n" + e,
										  "Save Failed", JOptionPane.ERROR_MESSAGE);
				}
			}
		} else if (ae.getActionCommand().equals("Create"))
		{
			ScopeFile sf = formScopeFile();
			if (sf == null)
			{
				return;
			}
			// The server typed in the form becomes the editor's server for this window and any
			// later ones, while Load leaves mdsServer as it is.
			mdsServer = sf.server;
			createScopeWindow(sf);
		}
	}

	/** The title, shot number flag and height of the graph of table row i. */
	private ScopeGraph graph(int i)
	{
		// Adds placeholder graphs with empty titles until index i exists, so graph(3) on an empty
		// vector adds four. The index must not be negative.
		while (signalsV.size() <= i)
		{
			ScopeGraph g = new ScopeGraph();
			g.title = "";
			signalsV.add(g);
		}
		return (ScopeGraph)signalsV.get(i);
	}

	/** The text of a table cell, "" when empty. */
	private String cell(int row, int column)
	{
		Object value = tableModel.getValueAt(row, column);
		return value == null ? "" : value.toString().trim();
	}

	/**
	 * The scope the form describes: a graph without an experiment is read from the tree, and one
	 * without a title is titled with its signal.
	 */
	protected ScopeFile formScopeFile()
	{
		// Commits any cell edit in progress so that the typed value is in the model before it is
		// read.
		if (table.isEditing())
		{
			table.getCellEditor().stopCellEditing();
		}
		ScopeFile sf = new ScopeFile();
		sf.title = windowTitleTF.getText().trim();
		sf.nRows = nRows;
		sf.nColumns = nColumns;
		sf.server = serverTF.getText().trim();
		sf.tree = treeTF.getText().trim();
		try
		{
			// A blank or non-numeric shot shows an error and returns null, so nothing is saved or
			// created.
			sf.shot = Integer.parseInt(shotTF.getText().trim());
		} catch (NumberFormatException e)
		{
			JOptionPane.showMessageDialog(desktopPane, "Shot must be a number",
								  "Invalid Shot", JOptionPane.ERROR_MESSAGE);
			return null;
		}
		// Rows are filled in row-major order, so in a 2x3 grid table row 4 goes to [4/3][4%3] =
		// [1][1].
		sf.scopeGraph = new ScopeGraph[nRows][nColumns];
		for (int i = 0; i < nRows*nColumns; i++)
		{
			ScopeGraph g = new ScopeGraph();
			g.y = cell(i, 0);
			g.event = cell(i, 1);
			// An empty Reference cell falls back to the tree, and an empty title falls back to the
			// signal text.
			g.experiment = cell(i, 2).length() > 0 ? cell(i, 2) : sf.tree;
			g.title = graph(i).title.length() > 0 ? graph(i).title : g.y;
			g.titleShot = graph(i).titleShot;
			// The height comes from the placeholder graph, because nothing in this form sets it.
			g.height = graph(i).height;
			sf.scopeGraph[i/nColumns][i%nColumns] = g;
		}
		return sf;
	}

	public  ScopeWindow createScopeWindow( ScopeFile sf)
	{

		// The window is built with the editor's mdsServer field, not with sf.server.
		ScopeWindow sw =new ScopeWindow(sf,mdsServer,mdsServlet);

		// Copies the grid size, window name, tree and shot back into the form so it matches the
		// new window.
		setRowsColumns(sf.nRows,sf.nColumns);
		windowTitleTF.setText(sw.name);
		treeTF.setText(sf.tree);
		Integer inS = new Integer(sw.shot);
		shotTF.setText(inS.toString());
		
		
			// The graph frame is 20 pixels smaller than the frame manager in each dimension.
			int width = frameManager.getWidth()-20;
			int height = frameManager.getHeight()-20; 
			GraphFrame graphFrameO = new GraphFrame(sw, width, height,frameManager); 
			graphFrameO.setCollaboratorFrame(collaboratorFrame);
			frameManager.receivedDataSet(graphFrameO,true);
			graphFrameO.setGraphEditor(frameManager.getGraphEditor());
			graphFrameO.setWhiteBoardFrame(whiteboardFrame);
			// The window is sent only when a collaborator frame has been set.
			if(collaboratorFrame != null)
			{
			collaboratorFrame.sendGraphWindow(sw);
			}
		return sw;
	}
	
	
	/**
	 * Copies the check box state to the selected row's graph. Calling setSelected from the table
	 * listener also fires this, which writes back the same value.
	 */
	class CheckBoxListener implements ItemListener
	{
		public void itemStateChanged(ItemEvent ie)
		{
			if (ie.getItemSelectable() == shotNumberCB)
			{
				if (ie.getStateChange() == ItemEvent.SELECTED)
				{
					showShotNumber = true;
				} else 
				{
					showShotNumber = false;
				}
				graph(selectedRow).titleShot = showShotNumber;
			}
		}
	}
}
