/*
 * Shows the progress of a run by repeatedly reading a text file through a CPPGRequest into a
 * read-only text area. The constructor starts the polling thread at once; it sleeps in 2-second
 * steps until setRun supplies a file. The fields set by setRun and commence are read by that
 * thread on its next pass, and a second run is begun by calling setRun with the new file and then
 * commence.
 */
package sv.service;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;

import sv.cppgservlet.CPPGRequest;
import sv.graph.DataExchange;

/**
 * A daemon thread polls monitorFile and shows its content. Polling starts once setRun supplies a
 * file; after exitLine shows up it stops until commence sets alive again.
 */
public class StatusPanel extends JPanel implements Runnable {

	public StatusPanel() {
		init = new Thread(this);
		init.setDaemon(true);
		ta = new JTextArea(50, 30);
		ta.setLineWrap(false);
		ta.setEditable(false);
		JScrollPane scroller = new JScrollPane(ta);
		scroller.setHorizontalScrollBarPolicy(
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scroller.setVerticalScrollBarPolicy(
				JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		scroller.setPreferredSize(new Dimension(415, 300));
		add(scroller);
		TitledBorder titledBorder = BorderFactory.createTitledBorder(
				BorderFactory.createRaisedBevelBorder(), "Status");
		titledBorder.setTitleColor(Color.blue);
		setBorder(titledBorder);

		init.start();
	}

	public void setRun(
			CPPGRequest r,
			String monitorFile_,
			String exitLine,
			boolean deleteMonitorFile,
			String user) 
	{
		// With alive still true, the polling thread starts reading this file on its next pass even
		// before commence is called.
		request = r;
		monitorFile = new String(monitorFile_);
		username = new String(user);
		this.exitLine = new String(exitLine);
		deleteAtStart = deleteMonitorFile;
	}

	public  void run() {
		while (true) {
			if (!alive || monitorFile == null) {
				try {
					Thread.sleep(2000);
				} catch (Exception e) {
					System.out.println("Woke up early");
				}
				continue;
			}
			
			// Deletion happens once per setRun, before the first read, so a file left from an
			// earlier run is removed rather than shown.
			if (deleteAtStart) {
				request.deleteFile(username, monitorFile);
				deleteAtStart = false;
			}
			
			DataExchange dex =
				request.getFile(monitorFile);
			// getFile gives null when the servlet cannot be reached: try again later.
			String statusText = dex == null ? "" : dex.stringValue();
			// An empty result leaves the previous text in place, including the message set by
			// commence.
			if (statusText.length() > 0) {
				ta.setText(statusText);
				// Moving the caret to the end scrolls the area to the newest output.
				ta.setCaretPosition(ta.getText().length());
			}
			try {
				Thread.sleep(500);
			} catch (Exception e) {
				System.out.println("Woke up early");
			}
			// The check runs on the displayed text, so once the file contains exitLine polling
			// stops; commence sets alive again but does not re-enable the panel.
			if (ta.getText().contains(exitLine)) {
				setEnabled(false);
				alive = false;
			}
		}
	}

	public  void commence() {
		ta.setText("Starting to monitor " + monitorFile + " ...");
		ta.setCaretPosition(ta.getText().length());
		// deleteAtStart is not reset here, so the file is deleted again only after another setRun
		// asks for it.
		alive = true;
	}
	
	public void stopMonitoring() {
		alive = false;
	}

	public JTextArea ta;
	public  CPPGRequest request;
	public  Thread init;
	private boolean alive = true;
	private boolean deleteAtStart = false;
	private String monitorFile = null;
	private String exitLine;
	private String username;
}
