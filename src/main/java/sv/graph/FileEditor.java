/*
 * Internal frame that shows text in an editable area with a Save File button. The data
 * constructors fill the area from a DataExchange's string value and keep a CPPGRequest, a save
 * name, a user and one parameter panel. On save, the text is wrapped in a new DataExchange and
 * sent through the request's saveFile, and then the panel's own saveFile is called. The transp
 * flag records which kind of panel was given and picks the one that is told.
 */
package sv.graph;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import sv.cppgservlet.CPPGRequest;

public class FileEditor extends JInternalFrame implements ActionListener {

	private static final long serialVersionUID = -6127616051143893939L;
	public JTextArea fileArea;
	private JButton saveFB = new JButton("Save File");
	private String saveNameS;
	private String userS;
	private CPPGRequest xreq;
	private TranspParameterPanel transpPP;
	private NumPyParameterPanel NumPP;
	/**
	 * True when built with a TranspParameterPanel, false with a NumPyParameterPanel; whichever
	 * panel field was not passed stays null.
	 */
	private boolean transp;

	public FileEditor(String s) {
		super(s,true,true,true,true);
		createPanel();
	}

	public FileEditor(DataExchange dx, String s, String save, CPPGRequest req, String user, TranspParameterPanel tpp) {
		super(s, true, true, true, true);
		saveNameS = save;
		userS = user;
		xreq = req;
		transpPP = tpp;

		transp = true;
		// createPanel must run before setText, because fileArea is created inside it.
		createPanel();
		String st = dx.stringValue();
		fileArea.setText(st);
		setSize(400,700);
	}

	public FileEditor(DataExchange dx, String s, String save, CPPGRequest req, String user, NumPyParameterPanel npp) {
		super(s, true, true, true, true);
		saveNameS = save;
		userS = user;
		xreq = req;
		NumPP = npp;

		transp = false;
		createPanel();
		String st = dx.stringValue();
		fileArea.setText(st);
		setSize(400,700);
	}

	private void createPanel() {
		// title is the field inherited from JInternalFrame, already set by the super call.
		System.out.println("File Editor "+title);
		fileArea = new JTextArea(60,100);
		fileArea.setLineWrap(false);
		fileArea.setEditable(true);
		Insets insets = new Insets(0, 5, 0, 0);
		fileArea.setMargin(insets);

		JScrollPane scrollPane = new JScrollPane(fileArea);
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		scrollPane.setPreferredSize(new Dimension(350,600));
		
		JPanel cvPanel = new JPanel();
		cvPanel.setLayout(new BoxLayout(cvPanel, BoxLayout.Y_AXIS));
		cvPanel.setBorder(BorderFactory.createEtchedBorder());
		cvPanel.add(scrollPane);
		cvPanel.setVisible(true);
		
		fileArea.setVisible(true);
		scrollPane.setVisible(true);

		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BoxLayout(mainPanel,BoxLayout.Y_AXIS));

		JPanel tmpP = new JPanel();
		tmpP.add(cvPanel);
		
		// Save to file
		saveFB.addActionListener(this);
		saveFB.setActionCommand("Save File");

		// Tmp P for buttons
		JPanel saveFP = new JPanel();
		saveFP.add(saveFB);

		mainPanel.add(tmpP);
		mainPanel.add(saveFP);

		add(mainPanel);
		mainPanel.setVisible(true);
		// The frame is brought forward and shown here, so it is visible as soon as createPanel
		// returns, before any text is filled in.
		moveToFront();
		show();

	}

	public void actionPerformed(ActionEvent event) {
		// The text is sent through the request first; if saveFile throws, the panel's saveFile is
		// never reached.
		if (event.getActionCommand().equals("Save File")) {
			DataExchange de = new DataExchange();
			de.addLine(fileArea.getText());
			xreq.saveFile(saveNameS, userS, de);

			if (transp)
				transpPP.saveFile();
			else
				NumPP.saveFile();
		}
	}

}
