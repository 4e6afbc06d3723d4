/*
 * Represents one script stored through a servlet, identified by a folder path, a name and an
 * extension. Reading, saving and deleting each build a fresh CPPGRequest and address the file as
 * path + "/" + name + ext. saveAs does not change this object; it returns a new writable
 * ScriptFile for the written copy, so callers must switch to the returned object. The nested
 * renderer draws each script's name in a JList, with read-only scripts in gray tones.
 */
package sv.service;

import java.awt.Color;
import java.awt.Component;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import sv.cppgservlet.CPPGRequest;
import sv.graph.DataExchange;
import sv.graph.ElVis;

public class ScriptFile {

	

	protected String srvlet;
	protected String user;
	protected String filePath;
	protected String fileName;
	protected String ext;
	protected boolean readOnly;
	
	/**
	 * srvlet is stored as given, but the other strings go through new String, so a null path,
	 * name, extension or user throws NullPointerException here.
	 */
	public ScriptFile(String srvlet, String filePath, String fileName, String ext, String user, boolean readOnly) {
		this.srvlet		= srvlet;
		this.filePath  = new String(filePath);
		this.fileName  = new String(fileName);
		this.ext			 = new String(ext);
		this.user			 = new String(user);
		this.readOnly  = readOnly;
	}
	
	// save the ScriptFile to fileName + ext in filePath
	public void save(String dataString) {
		// Overwrites this script's own file in filePath and discards the ScriptFile that saveAs
		// returns.
		saveAs(dataString, fileName);
	}
	
	// save the ScriptFile to newFileName + ext in filePath
	public ScriptFile saveAs(String dataString, String newFileName) {
		return saveAs(dataString, newFileName, filePath);
	}
	
	// save the ScriptFile to newFileName + ext in path
	public ScriptFile saveAs(String dataString, String newFileName, String path) {
		CPPGRequest cppgr = new CPPGRequest(srvlet);
		DataExchange newFile = new DataExchange();
		newFile.addLine(dataString);
		// ext is appended straight after the name with no separator: path "p", name "n" and ext
		// "e" give "p/ne", so any separator has to be part of ext.
		cppgr.saveFile(path+"/"+newFileName+ext, user, newFile);
		// The copy is always writable, even when this script is read-only, which is how a
		// read-only script is copied into a writable folder.
		return new ScriptFile(srvlet, path, newFileName, ext, user, false); // false -> not read-only
	}
	
	public void delete() {
		// Deleting a read-only script does nothing, and the request goes to the credential servlet
		// rather than srvlet.
		if (!readOnly) {
			CPPGRequest tempCPPGR = new CPPGRequest(ElVis.getCredentialServlet());
			tempCPPGR.deleteFile(user, filePath+"/"+fileName+ext);
		}
	}
	
	public String getText() {
		CPPGRequest cppgr = new CPPGRequest(srvlet);
		return cppgr.getFile(filePath+"/"+fileName+ext).stringValue();
	}
	
	public Vector<String> getTextVector() {
		CPPGRequest cppgr = new CPPGRequest(srvlet);
		DataExchange de = cppgr.getFile(filePath+"/"+fileName+ext); 
		// The lines are copied into a new Vector, so the caller can change it without touching the
		// exchange's textV.
		return new Vector<String>(de.textV);
	}
	
	public String getFileName() {
		return fileName;
	}
	
	public boolean isReadOnly() {
		return readOnly;
	}
	
	public static class ScriptFileCellRenderer extends JLabel implements ListCellRenderer {

		private static final long serialVersionUID = 1L;
		
		// Colors for a read-only script
		private final Color READ_ONLY_COLOR 					= new Color(140,140,140);
		private final Color READ_ONLY_SELECTED_COLOR 	= new Color(77,100,140);
		
		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			ScriptFile script = (ScriptFile)value;
			
			setText(script.getFileName());
			// A border in the list's background color keeps a one-pixel gap around each cell.
			setBorder(BorderFactory.createLineBorder(list.getBackground()));
			
			if (isSelected) {
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
			}
			else {
				setBackground(list.getBackground());
				setForeground(list.getForeground());
			}
			
			// Applied after the selection colors, so a read-only script keeps the selection
			// background but gets its own gray text.
			if (script.isReadOnly()) {
				if (isSelected) {
					setForeground(READ_ONLY_SELECTED_COLOR);
				}
				else {
					setForeground(READ_ONLY_COLOR);
				}
			}
			
			setEnabled(list.isEnabled());
			setFont(list.getFont());
			// A JLabel paints its background only when opaque, so without this the selection
			// background would not show.
			setOpaque(true);
			
			return this;
		}
	
	}

}
