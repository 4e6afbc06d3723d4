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

public class DownloadMonitor extends JFrame {

	/**
	 * The panel is created with the frame and keeps a back reference so it can dispose both
	 * windows when finished.
	 */
	public ProgressBarDemo progbardem = new ProgressBarDemo(this);

	public void done(){
		progbardem.frame.dispose();
		this.dispose();
	}

public class ProgressBarDemo extends JPanel implements ActionListener, PropertyChangeListener {

    	private JProgressBar progressBar;
    	private JButton startButton;
    	private JTextArea taskOutput;
    	private Task task;
	private DownloadMonitor parental;
	public JFrame frame;

	class Task extends SwingWorker<Void, Void> {
        	/**
        	 * Main task. Executed in background thread.
        	 */
        	ProgressBarDemo parent;

        	public Task(ProgressBarDemo p){
			parent = p;
		}

        	@Override
        	public Void doInBackground() {

               	// This shared flag is set as soon as monitoring begins.
               	UpgradeManager.gofordownload = true;
               	int progress = 0;
               	//Initialize progress property.
               	setProgress(0);
               	int fileSize = 0;
               	// The loop ends when UpgradeManager.download has finished, whether it succeeded or
               	// failed; the expected size only scales the bar.
               	while (UpgradeManager.gofordownload) {
            		//Sleep briefly between checks.
            		try {
                 		Thread.sleep(200);
             		} catch (InterruptedException ignore) {}
            		// GET FILE LENGTH
            		progress = (int) (new File(System.getProperty("user.home") + System.getProperty("file.separator") + Launcher.programName + System.getProperty("file.separator") + Launcher.jarName).length() / 7.963306e6 * 100.0);
                    		// Clamping is needed because a file larger than expected would report
                    		// more than 100.
                    		setProgress(Math.min(progress, 100));
                 }
                 return null;
            }

         	/**
          	 * Executed in event dispatching thread
         	*/
         	@Override
         	public void done() {
 	           Toolkit.getDefaultToolkit().beep();
 	           startButton.setEnabled(true);
 	           setCursor(null); //turn off the wait cursor
 	           taskOutput.append("Done!\n");
		   // parent.done() closes both the progress frame and the owning monitor, so nothing can
		   // be done with the frame after this.
		   parent.done();
         	}
         }  // END OF CLASS Task


        public ProgressBarDemo(DownloadMonitor p){
            super(new BorderLayout());

	    parental = p;

            startButton = new JButton("Start");
            startButton.setActionCommand("start");
            startButton.addActionListener(this);

            progressBar = new JProgressBar(0, 100);
            progressBar.setValue(0);
            progressBar.setStringPainted(true);

            taskOutput = new JTextArea(5, 20);
            taskOutput.setMargin(new Insets(5,5,5,5));
            taskOutput.setEditable(false);

            JPanel panel = new JPanel();
            panel.add(startButton);
            panel.add(progressBar);

            add(panel, BorderLayout.PAGE_START);
            add(new JScrollPane(taskOutput), BorderLayout.CENTER);
            setBorder(BorderFactory.createEmptyBorder(20,20,20,20));

        }


         /**
         * Invoked when the user presses the start button.
         */
        public void actionPerformed(ActionEvent evt) {
            startButton.setEnabled(false);
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            //Instances of javax.swing.SwingWorker are not reusuable, so
            //we create new instances as needed.
            task = new Task(this);
            task.addPropertyChangeListener(this);
            task.execute();
        }

        /**
         * Invoked when task's progress property changes.
         */
        public void propertyChange(PropertyChangeEvent evt) {
            // This uses reference comparison of strings, so it depends on the property name being
            // the same interned literal.
            if ("progress" == evt.getPropertyName() ) {
                int progress = (Integer) evt.getNewValue();
                progressBar.setValue(progress);
                taskOutput.append(String.format("Completed %d%% of download.\n", task.getProgress()));
            }
        }

        /**
         * Create the GUI and show it. For thread safety,
         * this method should be invoked from the
         * event dispatch thread.
         */
        public void createAndShowGUI() {
            //Create and set up the window.
            frame = new JFrame("Download Progress");
            // Closing the progress window exits the whole application, not just this window.
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

            //Create and set up the content pane.
            JComponent newContentPane = new ProgressBarDemo(this.parental);
            newContentPane.setOpaque(true); //content panes must be opaque
            frame.setContentPane(newContentPane);
            frame.setLocationRelativeTo(null);

            //Display the window.
            frame.pack();
            frame.setVisible(true);
        }

	public void done(){
		// The panel is disabled and hidden before the owner disposes the frames.
		this.setEnabled(false);
		this.setVisible(false);
		parental.done();
	}



    }  // END OF CLASS ProgressBarDemo

   }  // END OF CLASS DownloadMonitor
