package sv.service;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.jdesktop.swingworker.SwingWorker;

import sv.cppgservlet.CPPGRequest;
import sv.graph.DataExchange;

public class ScriptEditorPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Stores the scripts for this particular ScriptEditor
	 */
	protected JList					scriptList;
	protected DefaultListModel	scriptListModel;
	
	//  Constants controlling the size of the JList
	private static int CELL_HEIGHT = 20;
	private static int CELL_WIDTH	 = 80;

	
	//  Various control widgets
	protected JTextField fileField;
	protected JButton		 loadBtn;
	protected JButton		 runBtn;
	protected JButton		 refreshBtn;	
	protected JButton		 deleteBtn; 
	protected JButton		 saveBtn;
	protected JButton		 saveAsBtn;
	
	/**
	 * Text editor that scripts can be edited in
	 */
	protected JTextArea editor;
	protected ScriptFile current;
	
	
	protected String   prog;
	protected String   srvlet;
	protected String   user;
	protected String   pshr;		
	
	protected Vector<ScriptFile> data;
	
	
	protected String readOnlyPath;
	protected String pshrProgPath;
	protected String ext;
	
	protected JScrollPane scrScrollPane;
	
	public ScriptEditorPanel(String progName, String servletName, String userName, String pshrName) {
		
		// Specify a new GridBagLayout for the ScriptEditorPanel JPanel
		super(new GridBagLayout());
		
		// Save the arguments
		prog = new String(progName);
		srvlet = new String(servletName);
		user	= new String(userName);
		pshr 	= new String(pshrName);

		//  listPanel manages the display of buttons and the list
		JPanel listPanel = new JPanel();
		listPanel.setLayout(new GridBagLayout());
		listPanel.setBorder(BorderFactory.createTitledBorder("Scripts"));

		// Initialize the actual list of scripts
		scriptListModel = new DefaultListModel();
		
		//  Execute the SwingWorker to set up the listPanel		
		new ScriptWorker().execute();
		
		scriptList = new JList(scriptListModel);
		scriptList.setLayoutOrientation(JList.VERTICAL_WRAP);
		scriptList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		scriptList.setVisibleRowCount(5);
		scriptList.setFixedCellHeight(CELL_HEIGHT);
		scriptList.setFixedCellWidth(CELL_WIDTH);
		scriptList.setCellRenderer(new ScriptFile.ScriptFileCellRenderer());
		scriptList.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// A double click loads the script first. selectScript then runs on every click.
				if (e.getClickCount() == 2) {
					loadFile();
				}
				selectScript();
			}
		});
		
		scriptList.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				if (scriptList.hasFocus()) {
					selectScript();
				}
			}		
		});

		scrScrollPane = new JScrollPane();
		scrScrollPane.getViewport().setView(scriptList);
		// Sized for four columns of five rows; 4*80+2 = 322 wide and 5*20+4 = 104 high, the small
		// extra leaving room for the border.
		Dimension preferredSize = new Dimension((4*CELL_WIDTH)+2, (5*CELL_HEIGHT)+4);		
		scrScrollPane.setPreferredSize(preferredSize);

		GridBagConstraints gbc = new GridBagConstraints();	

		///////////////////////////////////////////////////////////////////////////////////////////////////////////////
		//
		//  This section adds the scrScrollPane and scriptList to the listPanel
		//
		///////////////////////////////////////////////////////////////////////////////////////////////////////////////	
		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridx=0;
		gbc.gridy=0;
		gbc.weightx=1.0;
		gbc.weighty=1.0;
		gbc.gridwidth=3;
		gbc.anchor = GridBagConstraints.CENTER;
		
		listPanel.add(scrScrollPane, gbc);
		
	
		//
		//
		//   This section sets up the two main controls on the left panel, fileField and loadBtn
		//
		//

		///////////////////////////////////////////////////////////////////////////////////////
		//
		//  This section sets up the fileField and loadBtn for the 
		//  bottom half of the listPanel.  These widgets act on the 
		//  entry selected in the scriptList and allow for easy opening
		//  and display of the script in the editor.
		//
		///////////////////////////////////////////////////////////////////////////////////////
		//  fileField is the JTextField located left of the load button, but below the actual ScriptList
		JPanel filePanel = new JPanel(new FlowLayout());
		fileField = new JTextField(20);
		loadBtn		= new JButton("Load");
		
		fileField.setFont(scriptList.getFont());
		fileField.setDisabledTextColor(Color.BLACK);
		fileField.setMinimumSize(new Dimension(10, loadBtn.getPreferredSize().height));
		fileField.setEnabled(false);
		fileField.setEditable(false);
		fileField.setText("Loading Scripts...");
		filePanel.add(fileField);
		loadBtn.addActionListener(new ActionListener() {		
			public void actionPerformed(ActionEvent e) {
				loadFile();
			}
		}); 
		
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridx=0;
		gbc.gridy=1;
		gbc.weightx=0.1;
		gbc.weighty=1.0;
		gbc.gridwidth=2;
		listPanel.add(fileField, gbc);
		
		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridx=2;
		gbc.gridy=1;
		gbc.weightx=0.1;
		gbc.weighty=0.1;
		gbc.gridwidth=1;
		gbc.insets = new Insets(1,1,1,1);
		listPanel.add(loadBtn, gbc);


		///////////////////////////////////////////////////////////////////////////////////////
		// This JPanel contains the run, refresh, delete buttons
		///////////////////////////////////////////////////////////////////////////////////////

		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		runBtn = new JButton("Run");

		refreshBtn = new JButton("Refresh");
		refreshBtn.addActionListener(new ActionListener() {			
			public void actionPerformed(ActionEvent e) {
				new ScriptWorker().execute();
			}
		});
		
		deleteBtn = new JButton("Delete");
		deleteBtn.addActionListener(new ActionListener() {			
			public void actionPerformed(ActionEvent e) {
				if (getSelectedScript() == null) {
					return;
				}
				if (JOptionPane.showConfirmDialog(scriptList, "Are you sure you want to delete this file?", "Confirm delete", JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE) == JOptionPane.YES_OPTION) {
					// Uses the list selection, which can differ from the script open in the
					// editor. The editor is cleared only when the two are the same object.
					ScriptFile doomed = getSelectedScript();
					// delete() does nothing for a read-only script. deleteBtn is disabled for
					// those entries whenever a script is selected.
					doomed.delete();
					if (current == doomed) {
						editor.setText("");
						editor.setEnabled(false);
						saveAsBtn.setEnabled(false);
						saveBtn.setEnabled(false);
					}
					fileField.setText("");
					scriptListModel.removeElement(doomed);
				}
			}	
		});
		
		buttonPanel.add(runBtn);
		buttonPanel.add(refreshBtn);
		buttonPanel.add(deleteBtn);

		gbc.fill = GridBagConstraints.NONE;
		gbc.gridx=0;
		gbc.gridy=2;
		gbc.weightx=0.1;
		gbc.weighty=0.1;
		gbc.gridwidth=2;
		gbc.insets = new Insets(0,0,0,0);
		listPanel.add(buttonPanel, gbc);
		
		// Reset the constraints to no fill, (0,0), and 0.0 weights so we can add the listPanel
		gbc.fill = GridBagConstraints.NONE;
		gbc.gridx=0;
		gbc.gridy=0;
		gbc.weightx=0.0;
		gbc.weighty=0.0;
		gbc.insets = new Insets(0,0,0,0);
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.gridwidth=1;
		add(listPanel, gbc);
				
		///////////////////////////////////////////////////////////////////////////////////////
		// The following sets up the JPanel on the right which contains
		//   the JTextArea used to edit the scripts
		///////////////////////////////////////////////////////////////////////////////////////
		editor = new JTextArea(1,1);
		editor.setFont(new Font("Monospaced", Font.BOLD, 12));
		editor.setEnabled(false); 
		JScrollPane textScroll = new JScrollPane(editor);

		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridx=0;
		gbc.gridy=1;
		gbc.weightx=1.0;
		gbc.weighty=1.0;
		gbc.insets = new Insets(5,5,5,5);
		gbc.anchor = GridBagConstraints.CENTER;
		
		add(textScroll, gbc);
		
		////////////////////////////////////////////////////////////////////////////////////////////////////////
		//  The following groups the "Save" and "Save As" buttons together
		////////////////////////////////////////////////////////////////////////////////////////////////////////
		JPanel saveButtonPanel = new JPanel();
		saveBtn   = new JButton("Save");
		saveBtn.addActionListener(new ActionListener() {			
			public void actionPerformed(ActionEvent e) {
				current.save(editor.getText());
			}
		});
		
		
		saveAsBtn = new JButton("Save As...");
		saveAsBtn.addActionListener(new ActionListener() {			
			
			public void actionPerformed(ActionEvent e) {
				
				String newFileName = JOptionPane.showInputDialog(scriptList, "Save As...");
				// dialog was cancelled
				if (newFileName == null) {
					return;
				}
				ScriptFile result = null;
				// A read-only script is saved as a copy into the writable folder. Its name is
				// compared with the read-only script's own name and with the writable scripts in
				// data, and one of those is overwritten only when the user confirms it.
				if (current.isReadOnly()) {
					boolean writable = false;
					for (ScriptFile script : data) {
						writable |= !script.isReadOnly() && script.getFileName().equals(newFileName);
					}
					if (newFileName.equals(current.getFileName())) {
						JOptionPane.showMessageDialog(scriptList, "Enter a different name from the current one.", "Invalid Name", JOptionPane.ERROR_MESSAGE);
					}	else if (writable) {
						if( JOptionPane.showConfirmDialog(scriptList, "Script already exists with that name. Overwrite?", "Overwrite?", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
							current = current.saveAs(editor.getText(), newFileName, pshrProgPath);
						}
					}	else {
						result = current.saveAs(editor.getText(), newFileName, pshrProgPath);						
					}					
				}	else {													
					// Only names already in data are checked. If the user confirms the overwrite,
					// result stays null, so the list is left unchanged, and current moves to the
					// overwritten script.
					if (equalsAny(newFileName, data)) {
						if( JOptionPane.showConfirmDialog(scriptList, "Script already exists with that name. Overwrite?", "Overwrite?", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
							current = current.saveAs(editor.getText(), newFileName);
						}
					}	else {
						result = current.saveAs(editor.getText(), newFileName);
					}
				}
				if (result != null) {
					data.add(result);  // so that a later Save As under this name asks before overwriting it

					// maintain alphabetical ordering of scripts					
					for (int i=0; i<scriptListModel.size(); i++) {
						ScriptFile temp = ((ScriptFile)scriptListModel.get(i));
						if (!alphabetize(temp.getFileName(), result.getFileName())) {
							if (!temp.isReadOnly()) {  // insert before the first writable script that does not sort before it
								scriptListModel.add(i, result);
								scriptList.setSelectedValue(result, true);
								selectScript();
								current = result;
								return;
							}
						}	
					}
					//  No insertion point was found, so append at the end.
					scriptListModel.addElement(result);
					scriptList.setSelectedValue(result, true);
					selectScript();
					current = result;

				}
			}
		});
		
		saveBtn.setEnabled(false);
		saveAsBtn.setEnabled(false);
		
		saveButtonPanel.add(saveAsBtn);
		saveButtonPanel.add(saveBtn);
		
		gbc.fill = GridBagConstraints.NONE;
		gbc.gridx=0;
		gbc.gridy=2;
		gbc.weightx=0;
		gbc.weighty=0;
		gbc.insets = new Insets(0,0,5,5);
		
		add(saveButtonPanel, gbc);
		
		
	}
	
	protected void loadFile() {
		// getSelectedValue returns null when nothing is selected, and then nothing is loaded.
		ScriptFile selected = (ScriptFile) scriptList.getSelectedValue();
		if (selected == null) {
			return;
		}
		
		editor.setEnabled(true);
		// Read-only scripts can only be written elsewhere through Save As, so Save is disabled for
		// them.
		saveBtn.setEnabled(!selected.isReadOnly());
		saveAsBtn.setEnabled(true);
		editor.setText(selected.getText());
		
		
		current = selected;		
	}
	
	public ScriptFile getSelectedScript() {
		return (ScriptFile)scriptList.getSelectedValue();
	}
	
	public void setRunActionListener(ActionListener al) {
		runBtn.addActionListener(al);
	}
	
	protected boolean equalsAny(String input, Vector<ScriptFile> files) {
		for (ScriptFile script : files) {
			if (script.getFileName().equals(input)) {
				return true;
			}
			
		}
		return false;
	}
	
	//  Update fileField to contain the name of the selected script from scriptList
	protected void selectScript() {
		// getSelectedScript returns null when none is selected, and then the field is left as it is.
		if (getSelectedScript() == null) {
			return;
		}
		fileField.setText(getSelectedScript().getFileName());
		deleteBtn.setEnabled(!getSelectedScript().isReadOnly());
	}
	
	protected Vector<ScriptFile> getScriptFiles() {
		Vector<ScriptFile> result = new Vector<ScriptFile>();
		CPPGRequest cppgr = new CPPGRequest(srvlet);
		DataExchange de = cppgr.runUread(user, prog, pshr, "1", prog+"%all");
		boolean readOnly = false;
		// A READ_ONLY or READ_WRITE header line sets the folder, extension and read-only flag for
		// every name line after it, until the next header. Its fields are split on single spaces,
		// with the path at index 2 and the extension at index 4. A name line that comes before any
		// header gets a null path and extension.
		for (String line : de.textV) {
			if (line.contains("READ_ONLY")) {
				readOnly = true;
				String[] lineArray = line.trim().split(" ");
				readOnlyPath = lineArray[2];
				ext = lineArray[4];
				continue;
			}
			else if (line.contains("READ_WRITE")) {
				readOnly = false;
				String[] lineArray = line.trim().split(" ");
				pshrProgPath = lineArray[2];
				ext = lineArray[4];
				continue;
			}
			// Each name line is taken as it stands, without trimming, as the script's file name.
			result.add(new ScriptFile(srvlet, (readOnly ? readOnlyPath : pshrProgPath), line, ext, user, readOnly));

		}
		return result;
	}

	
	// Initialize the list data for the list of scripts
	protected DefaultListModel initListModel(Vector<ScriptFile> scripts, DefaultListModel modelIn) {
		DefaultListModel model = modelIn;
		for (ScriptFile fn : scripts ) {
			model.addElement(fn);
		}
		return model;
	}
	

	//  Check the first difference between the two Strings, ignoring case.
	//  If the differing character of the first String comes before 
	//  that of the second String, this returns true. 
	//  Otherwise this returns false. 
	protected boolean alphabetize(String first, String second) {
		for (int i=0; i<first.length() && i<second.length(); i++) {
			String firstChar = ""+first.charAt(i), secondChar = ""+second.charAt(i);
			if (firstChar.compareToIgnoreCase(secondChar) > 0) {
				return false;
			}
			// first comes before second
			else if (firstChar.compareToIgnoreCase(secondChar) < 0) {
				return true;
			}
		}
		// one String is a prefix of the other
		if (first.length() < second.length()) {
			return true;
		}
		else {
			return false;
		}
	}
	
	

	// This SwingWorker sets up the list of selectable scripts, reset the text bar to display "Loading Scripts..." and disable the ScriptList widgets.
	private class ScriptWorker extends SwingWorker<Void, Void> {

		@Override
		protected Void doInBackground() throws Exception {
			// Widgets and the list model are changed on the event thread only. The constructor,
			// which starts this worker, runs there too, so the fields are built before this runs.
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					if (fileField != null) {
						fileField.setText("Loading Scripts...");
						fileField.setEditable(false);				
					}
					
					if (scriptList != null) {
						scriptList.clearSelection();
						scriptList.setEnabled(false);
					}

					if (editor != null) {
						editor.setText("");
					}
					
					if (saveBtn != null) {
						saveBtn.setEnabled(false);
					}
					
					if (saveAsBtn != null) {
						saveAsBtn.setEnabled(false);				
					}
					
					current = null;
				}
			});

			// Only the request runs off the event thread. The list stays disabled until done() runs.
			data = getScriptFiles();
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					scriptListModel.clear();			
					initListModel(data, scriptListModel);
					
					Dimension sslsize = scrScrollPane.getPreferredSize();	
					
					// If the scriptList is at least as wide as the scroll pane, make room for the horizontal scrollbar.
					// An empty list has no cell bounds.
					Rectangle bounds = scriptList.getCellBounds(0, data.size()-1);
					if (bounds != null && bounds.width >= sslsize.width ) {
						scrScrollPane.setPreferredSize(new Dimension(sslsize.width, sslsize.height+((Integer)UIManager.get("ScrollBar.width")).intValue()));
					}
				}
			});
			return null;
		}
		
		@Override
		protected void done() {
			if (fileField != null) {
				fileField.setText("");
				fileField.setEditable(true);
			}
			
			if (scriptList != null) {
				scriptList.setEnabled(true);				
			}
			try {
				get();
			} catch (Exception e) {
				JOptionPane.showMessageDialog(scriptList, "The scripts could not be loaded.", "Scripts", JOptionPane.ERROR_MESSAGE);
			}
		}
		
	}
	
}
