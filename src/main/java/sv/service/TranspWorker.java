package sv.service;

import java.util.Timer;
import java.util.TimerTask;

import org.jdesktop.swingworker.SwingWorker;

import sv.cppgservlet.CredentialPanel;
import sv.graph.ElVis;
import sv.graph.GraphFrame;
import sv.graph.JFrameManager;

/**
 * TranspWorker is a SwingWorker subclass that is responsible for launching a new
 * GraphFrame, while a timer task periodically polls the credential panel status.
 */
public class TranspWorker extends SwingWorker<String, Integer> {

	// Constructor
	public TranspWorker(String nameS, String pshrS,
			JFrameManager frameManager,String elVisServlet,String hostName,
			CredentialPanel credentialPanel,ElVis parent) {

		System.out.println("TranspWorker Constructor");

		this.nameS = nameS;
		this.pshrS = pshrS;
		this.hostName = hostName;
		this.elVisServlet = elVisServlet;
		this.frameManager = frameManager;
		this.credentialPanel = credentialPanel;
		this.parent = parent;
	}

	// doInBackground
	@Override
	public String doInBackground() {
		System.out.println("TranspWorker::doInBackground");

		try {
			// Initiate a monitor which runs on its own thread
			Timer ta = new Timer();
			// Polls every 1.5 s starting immediately. After 100 runs, about 150 s, the task
			// cancels itself. The Timer thread is not a daemon and is never cancelled here.
			ta.schedule(new subMonitor(), 0, 1500);

			// Create a GraphFrame for the transp data set
			credentialPanel.transpStatus("Submitting request to PPPL server");

			GraphFrame CLFrame = new GraphFrame(
					"transp",
					elVisServlet,
					hostName,
					nameS,
					pshrS,
					frameManager);
			System.out.println("CLFrame: " + CLFrame);			
			// The frame is registered with the manager before the listener is attached and focus
			// is requested.
			frameManager.receivedDataSet(CLFrame);
			parent.clFrames.add(CLFrame);
			CLFrame.addNetCDFEventListener(parent);
			CLFrame.clPanel.input.requestFocusInWindow();
			credentialPanel.transpStatus("Data prep service is ready");
		} catch (Exception e) {
			e.printStackTrace();
			credentialPanel.transpStatus("Request failed: " + e);
			
		}
		return "background is done";
	}

	// done method - executed on AWT thread
	@Override
	public void done() {
		System.out.println("TranspWorker::done");
	}

	/**
	 * This takes a single Integer, so it does not override SwingWorker's process(List), and
	 * publish() never calls it.
	 */
	protected void process(Integer chunk) {
		System.out.println("process ");
		System.out.println("  " + chunk);
	}

	// Timer task that polls the credential panel status, up to 100 times
	class subMonitor extends TimerTask {
		int count = 0;

		public void run() {
			credentialPanel.getStatus();
			if (++count == 100) {
				cancel(); // Stop this task
			}
		}
	}

	String nameS;
	String pshrS;
	String elVisServlet;
	String hostName;
	JFrameManager frameManager;
	CredentialPanel credentialPanel;
	ElVis parent;

}
