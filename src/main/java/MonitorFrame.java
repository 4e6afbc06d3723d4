/*
 * Shows the progress of a submitted job in an internal frame with a progress bar, a Quit button
 * and a read-only text area. start passes these components, the file name and the servlet to a
 * TextMonitor and starts it. start must therefore run before Quit, which stops that monitor and
 * asks the servlet to cancel the run for the user.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;

import sv.cppgservlet.CPPGRequest;

public class MonitorFrame extends JInternalFrame 
	implements ActionListener{

	private JTextArea	monitorTA;	
	private String		filename;
	private String		servlet;
	private JProgressBar	progressBar;
	private TextMonitor	textMonitor;
	private String		runname;
	private String		username;
	private JButton		quitB;
		
	public MonitorFrame(String file,String s,String run,String un){
		super("Monitor "+file,true,true,true,true);
		filename = file;
		servlet = s;
		runname = run;
		username = un;
		setSize(400,400);
		// This sets a look-and-feel default, so every progress bar created afterwards turns green,
		// not just this one. It must run before the bar is constructed to take effect here.
		UIManager.put("ProgressBar.foreground",new Color(0,128,0));
		progressBar = new JProgressBar();
		progressBar.setStringPainted(true);
		progressBar.setBorderPainted(true);
		quitB = new JButton("Quit");
		quitB.setActionCommand("Quit");
		quitB.addActionListener(this);
		quitB.setToolTipText("End simulation");
				
		monitorTA = new JTextArea(40,50);
		monitorTA.setLineWrap(true);
		monitorTA.setWrapStyleWord(true);
		monitorTA.setEditable(false);
		JScrollPane scrollPane = new JScrollPane(monitorTA);
		scrollPane.setVerticalScrollBarPolicy(
			JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		scrollPane.setPreferredSize(new Dimension(400,500));
		scrollPane.setBorder(new EtchedBorder());
		JPanel monitorP = new JPanel();
		monitorP.setLayout(new BoxLayout(monitorP,BoxLayout.Y_AXIS));
		monitorP.add(progressBar);
		monitorP.add(quitB);
		monitorP.add(scrollPane);
		getContentPane().add(monitorP);
		pack();
	}

	public void start(){
		textMonitor = new TextMonitor(
			filename,servlet,monitorTA,progressBar,quitB);
		textMonitor.start();
	}
	
	public void actionPerformed(ActionEvent evt){
		if(evt.getActionCommand().equals("Quit")){
			// Stops the monitor before the cancel request is sent, so the monitor does not keep
			// reading after the user quits.
			textMonitor.setDone();
			CPPGRequest cppgr = new CPPGRequest(servlet);
			cppgr.cancelJob(runname,username);
		}
		// The frame is disposed after every action it receives, once Quit handling has finished.
		dispose();
	}
		
}
