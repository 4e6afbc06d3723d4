/*
 * Shows a download progress window whose bar is driven by a background worker. Pressing Start runs
 * a Task that polls the size of a jar file under the user's home directory and publishes a 0–100
 * percentage. The panel listens for those progress events and updates the bar and log. When
 * polling stops, the panel hides itself and the monitor disposes the progress frame and itself.
 */
package sv.graph;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingWorker;

/**
 * Download Progress Monitor
 * Based on Worker Thread  
 */
public class DownloadMonitor extends JFrame {

	/**
	 * For serialization. Change value when instance variables change.
	 */
	private static final long serialVersionUID = -863916266614524560L;


	/**
	 * The constructor builds this panel, but its frame field is set only when createAndShowGUI is
	 * called on it, so that call must come before done().
	 */
	public ProgressBarDemo progbardem;
	
	public DownloadMonitor(){
		progbardem = new ProgressBarDemo(this);
	}

	public void done(){
		progbardem.frame.dispose();
		this.dispose();
	}

	/**
	 * 
	 * Download Progress Bar
	 * 
	 */
	public class ProgressBarDemo extends JPanel implements ActionListener,
			PropertyChangeListener {

		
		/** 
		 * For serialization. Change value when instance variables change.
		 */
		private static final long serialVersionUID = 5054294265147833445L;

		private JProgressBar progressBar;
		private JButton startButton;
		private JTextArea taskOutput;
		/**
		 * Holds the worker from the latest Start press; propertyChange reads its progress when
		 * logging.
		 */
		private Task task;
		private DownloadMonitor parental;
		public JFrame frame;

		class Task extends SwingWorker<Void, Void> {
			ProgressBarDemo parent;

			public Task(ProgressBarDemo p) {
				parent = p;
			}

			@Override
			public Void doInBackground() {
				// Sets the shared static flag before polling so the loop runs; the loop ends only
				// once UpgradeManager clears it.
				UpgradeManager.gofordownload = true;

				int progress = 0;

				setProgress(0);

				// Progress is the size of the jar on disk against a fixed expected byte count, and a
				// missing file reads as length 0. The loop ends when UpgradeManager.download has
				// finished, whether it succeeded or failed.
				while (UpgradeManager.gofordownload) {

					try {
						Thread.sleep(200);
					} catch (InterruptedException ignore) {
					}
					// Resolves to <user.home>/Elvis/elvis.jar using the platform separator, and is
					// rebuilt on each pass.
					String upgradeLocation = System.getProperty("user.home")
							+ System.getProperty("file.separator") + 
							"Elvis" +
							System.getProperty("file.separator") + "elvis.jar";

					
					File file = new File(upgradeLocation);

					double fileSize = file.length();
					double actualSize = 7963306;
					
					// For example, 3,981,653 bytes on disk gives 50; a file larger than the
					// expected size would exceed 100, which the next line caps.
					progress = (int) ((fileSize / actualSize) * 100);
					setProgress(Math.min(progress, 100));
				}
				return null;
			}

			@Override
			public void done() {
				// SwingWorker runs this on the event thread after doInBackground returns.
				Toolkit.getDefaultToolkit().beep();
				startButton.setEnabled(true);
				ProgressBarDemo.this.setCursor(null);
				ProgressBarDemo.this.taskOutput.append("Done!\n");

				// parent is the panel that created this task, so its done() hides that panel and
				// closes the monitor.
				parent.done();
			}
		}

		public ProgressBarDemo(DownloadMonitor parent) {
			super(new BorderLayout());
			parental = parent;

			startButton = new JButton("Start");
			startButton.setActionCommand("start");
			startButton.addActionListener(this);

			progressBar = new JProgressBar(0, 100);
			progressBar.setValue(0);
			progressBar.setStringPainted(true);

			taskOutput = new JTextArea(5, 20);
			taskOutput.setMargin(new Insets(5, 5, 5, 5));
			taskOutput.setEditable(false);

			JPanel panel = new JPanel();
			panel.add(startButton);
			panel.add(progressBar);

			add(panel, BorderLayout.PAGE_START);
			add(new JScrollPane(taskOutput), BorderLayout.CENTER);
			setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
		}

		public void actionPerformed(ActionEvent evt) {
			// Disabling Start keeps a second task from starting until Task.done re-enables it.
			startButton.setEnabled(false);
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

			task = new Task(this);
			task.addPropertyChangeListener(this);
			task.execute();
		}

		public void propertyChange(PropertyChangeEvent evt) {
			if ("progress" == evt.getPropertyName()) {
				int progress = (Integer) evt.getNewValue();
				progressBar.setValue(progress);
				taskOutput.append(String.format(
						"Completed %d%% of download.\n", task.getProgress()));
			}
		}

		public void createAndShowGUI() {
			frame = new JFrame("Download Progress");
			// Closing this frame exits the whole application, not just the monitor.
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

			// The frame shows a new ProgressBarDemo with the same monitor, so its Start button and
			// bar belong to that panel, not to this one.
			JComponent newContentPane = new ProgressBarDemo(parental);
			newContentPane.setOpaque(true); 	// content panes must be opaque
			frame.setContentPane(newContentPane);

			frame.setLocationRelativeTo(null);	//put progress bar in the center
				
			frame.pack();
			frame.setVisible(true);
		}

		public void done(){
			ProgressBarDemo.this.setEnabled(false);
			
			ProgressBarDemo.this.setVisible(false);
			parental.done();
		}
		
	}

}
