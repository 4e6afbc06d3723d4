/*
 * Builds a Swing control panel that lists the numeric variables of an open NetCDF file and lets
 * the user choose, for each cell of a graph grid, which variables to draw against which axis,
 * index and y-axis variables. store() captures the current choices in a NetCDFPlotData keyed by
 * zero-based row and column and kept in plotData. plot() reads the chosen arrays from netcdfFile
 * and passes them to plot1D, plot2D or plot3D, and setupGraph installs the resulting Fx in the
 * grid. Templates write plotData and the frame layout to XML, and openTemplate rebuilds the grid
 * from that XML. A once-per-second Timer can reopen the file and replot whenever a variable's
 * shape has changed. The four-argument init builds the widgets, and the no-argument init must run
 * before any plotting because it creates the progress frame that plot and openTemplate use.
 */
package sv.graph;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDesktopPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.JToggleButton;
import javax.swing.SpinnerDateModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.jdesktop.swingworker.SwingWorker;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import sv.graph.browser.Downloader;
import sv.graph.event.GraphEvent;

import ucar.ma2.Array;
import ucar.ma2.Index;
import ucar.nc2.Attribute;
import ucar.nc2.NetcdfFile;
import ucar.nc2.Variable;

/**
 * Besides drawing nothing itself as an Fx, the panel handles the Plot, Clear, Clear All and Hide
 * buttons and tracks the Ctrl key; graphEventOccurred reloads a cell's stored choices into the
 * controls whenever that cell's graph is selected.
 */
public class NetCDFPanel extends Fx implements ActionListener, KeyListener  {
   
	private static final long serialVersionUID = 459777858962073241L;
	/**
	 * One-based row and column of the destination cell; their maximums follow the grid size
	 * through setRows and setColumns.
	 */
	private JSpinner rowsSP, columnsSP;
	/**
	 * Holds the monitor rate as a Date shown in mm:ss; see the encoding in init and
	 * FileMonitorListener.stateChanged.
	 */
	private JSpinner delaySP;
	private JLabel dimInL, dimYAxL;
	/**
	 * rbAx1V, rbIn1V and rbYAx1V run parallel to tb1V, so entry k of each belongs to the same
	 * rank-1 variable; one ButtonGroup per vector lets at most one row be selected per column.
	 */
	private Vector<JRadioButton> rbAx1V = new Vector<JRadioButton>();// Radio button vectors
	private Vector<JRadioButton> rbYAx1V = new Vector<JRadioButton>();
	private Vector<JRadioButton> rbIn1V = new Vector<JRadioButton>();
	private Vector<JToggleButton> tb1V = new Vector<JToggleButton>();// these are 1D plots
	private Vector<JToggleButton> tb2V = new Vector<JToggleButton>();// these are 2D plots
	private Vector<JToggleButton> tbNV = new Vector<JToggleButton>();// these are ND plots 
	/**
	 * Parallel to tbNV, like cbTNV, cbAxNV, cbInNV, lblNV and spNV: entry k of every one of these
	 * vectors belongs to the same variable of rank three or more.
	 */
	private Vector<JCheckBox> cb3V = new Vector<JCheckBox>();// checkboxes selecting a 3D plot for ND variables
	/**
	 * Parallel to tb2V: entry k is the Transpose box on the row of the k-th rank-2 variable.
	 */
	private Vector<JCheckBox> cbT2V = new Vector<JCheckBox>();// checkboxes indicating things are transposed
	private Vector<JCheckBox> cbTNV = new Vector<JCheckBox>();// checkboxes indicating ND variables are transposed
	private Vector<JComboBox> cbAxNV = new Vector<JComboBox>(); // combo boxes that have to do with multidimensional plotting
	private Vector<JComboBox> cbInNV = new Vector<JComboBox>();
	/**
	 * Each array holds one label per dimension of its variable, in declared order, so array
	 * position equals dimension position and combo index.
	 */
	private Vector<JLabel[]> lblNV = new Vector<JLabel[]>();
	/**
	 * Per-dimension spinners, named after their dimension, that fix the position used when slicing
	 * away every dimension other than the axis and index.
	 */
	private Vector<JSpinner[]> spNV = new Vector<JSpinner[]>();	
	/**
	 * Grid holding the header row, one row per variable and the hidden ND slicing rows.
	 */
	private JPanel vPanel;
	public JPanel mainPanel;
	/**
	 * Holds at most one record per cell, since storePlotData replaces before adding; saveTemplate
	 * writes every record and updateNetCDF replots every record.
	 */
	private transient Vector<NetCDFPlotData> plotData = new Vector<NetCDFPlotData>();
	private transient NetcdfFile netcdfFile;
	/**
	 * clicked set to false marks the next item event as programmatic so ToggleButtonListener
	 * swallows it; controlKey true (Ctrl held, or during restore) stops that listener from
	 * clearing the other toggles.
	 */
	private boolean clicked = true, controlKey = false;
	/**
	 * False while graphEventOccurred sets the spinners, so SpinnerListener does not reselect a
	 * graph in response.
	 */
	private boolean fireSpinner = true;
	/**
	 * Folder Elvis under the user's home holding the .xml templates; null when creating it threw,
	 * in which case the template panel is not added.
	 */
	private File dirElvisSettings;
	private JComboBox openCB;
	private JCheckBox showNCP;
	private ProgressFrame progressFrame;
	/**
	 * While false, TemplateListener ignores combo selection changes, so filling or selecting the
	 * combo in code does not load a template.
	 */
	private boolean opentemplate = true;
	public GraphFrame graphFrame;
	private Timer fileMonitor;
	/**
	 * Seconds between monitor refreshes: the timer ticks once a second and refreshes when its tick
	 * count reaches this value, which the monitor itself raises or lowers.
	 */
	private int delay = 10;
	private JButton controlMonitor;
	
	private static final Color MONITOR_ON_COLOR = new Color(0, 255, 0);
	private static final Color MONITOR_OFF_COLOR = new Color(200, 255, 200);
	
	/**
	 * Consecutive refreshes in which no variable's label changed; reset to 0 by a refresh that
	 * found a change or when the timer lengthens delay.
	 */
	private int noChanges = 0;
	/**
	 * Raw UTC offset in milliseconds, used to encode delay as a Date whose local mm:ss reads as
	 * the delay and to decode it again.
	 */
	private int timezoneOffset = 0;
	
	public static boolean globalInd = false; // indicates whether there is already something monitoring a file.
	public static boolean loadingNetCDF = false; // set while the plots of a template are being loaded.

	
	/**
	 * Copied from the template's hidepanel attribute by openTemplate.
	 */
	public boolean hideVPanel = false;

	private URL origURL = null; // the original url, if loaded from internet
	
	// We store the default template name under this key in the Preferences
	public static final String TEMPLATE_KEY = "default_template";

/**
 * Builds every widget through init and then, if the file has a frameTitle global attribute, uses
 * its value as the frame title. No plotting happens here.
 */
public NetCDFPanel(GraphFrame _graphFrame, NetcdfFile _netcdfFile, URL currentURL, URL origFileURL) {
	    init( _graphFrame, _netcdfFile,currentURL, origFileURL);
	    // From here the title may be altered according to the netcdf file's global attribute frameTitle
	    Attribute labelTitle = _netcdfFile.findGlobalAttribute("frameTitle");
	    if (labelTitle != null)
	    	_graphFrame.setTitle(labelTitle.getStringValue());
	}	


	/**
	 * Lays out the destination spinners, the monitor or re-download controls, a row of controls
	 * for every plottable variable grouped by rank, the Plot and Clear buttons, the template
	 * controls and the Hide button, all gathered in mainPanel.
	 */
	protected void init(GraphFrame _graphFrame, NetcdfFile _netcdfFile, URL currentURL, URL origFileURL) {
		
		super.init("Select Variables");

		origURL = origFileURL;
		netcdfFile = _netcdfFile;
		graphFrame=_graphFrame;
		// v1dVars and v1dRanks are parallel: the name and rank of each variable of rank one or
		// more whose primitive type is int, float or double.
		Vector<String> v1dVars = new Vector<String>(); // variables to push into v1d
		Vector<Integer> v1dRanks = new Vector<Integer>(); // because more than one rank can be painted, now necessary to
															// save v ranks
		Iterator<?> iter;
		String type;
		Variable var;
		// These lines add the two panes at the top: select the graph and monitor.
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 5));
		// A width of 32767 lets the panel stretch sideways while its height stays capped at 80.
		panel.setMaximumSize(new Dimension(32767, 80));
		
		panel.setBorder(new TitledBorder("Graph Location"));
		SpinnerListener spl = new SpinnerListener();
		// Spinner bounds start at the current grid size; setRows and setColumns raise them when
		// the grid grows.
		SpinnerNumberModel m1 = new SpinnerNumberModel(1, 1, graphFrame.nRows, 1);
		rowsSP = new JSpinner(m1);
		rowsSP.addChangeListener(spl);
		SpinnerNumberModel m2 = new SpinnerNumberModel(1, 1, graphFrame.nColumns, 1);
		columnsSP = new JSpinner(m2);
		columnsSP.addChangeListener(spl);
		JLabel rowsL = new JLabel("Row");
		JLabel columnsL = new JLabel("Column");

		panel.add(rowsL);
		panel.add(rowsSP);
		panel.add(columnsL);
		panel.add(columnsSP);
		
        JPanel monitorPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 5));
		monitorPanel.setBorder(new TitledBorder("File Monitor"));
		FileMonitorListener fml = new FileMonitorListener();
		JLabel delayL = new JLabel("Rate");
		
		
		timezoneOffset = new GregorianCalendar().getTimeZone().getRawOffset();
		// Encodes delay so the editor shows it as minutes and seconds: with delay 10 in a zone one
		// hour ahead of UTC (offset 3600000), Date(-3600000 + 10000) reads 00:00:10 in local time,
		// so the mm:ss editor shows 00:10.
		SpinnerDateModel m3 = new SpinnerDateModel(new Date(-timezoneOffset + delay * 1000), null, null, java.util.Calendar.SECOND);
		delaySP = new JSpinner(m3);
		delaySP.addChangeListener(fml);
		
		JSpinner.DateEditor delayEditor = new JSpinner.DateEditor(delaySP, "mm:ss");
		delaySP.setEditor(delayEditor);
		delaySP.setToolTipText("Double click on minutes or seconds.  Then click on up or down arrow");
		// A file opened locally gets the Start/Stop monitor button; a file with an origin URL gets
		// a Re-download button instead and its rate spinner is disabled.
		if (origFileURL == null) {
			controlMonitor = new JButton("Start");
			controlMonitor.setActionCommand("Start Monitor");
			controlMonitor.addActionListener(fml);
			controlMonitor.setToolTipText("Stop monitoring to change the rate");
		} else { // We replace the start stop button with a download button
	        controlMonitor = new JButton("Re-download");
	        controlMonitor.setActionCommand("Re-download");
	        controlMonitor.setToolTipText("Re-download this file");
	    	controlMonitor.addActionListener(new java.awt.event.ActionListener() {
	    	    public void actionPerformed(java.awt.event.ActionEvent e) {
	    	    	// The worker runs the download off the event thread; any exception is only
	    	    	// printed.
	    	    	SwingWorker downloadWorker = new SwingWorker<Void, Void>() {
	    	    		protected Void doInBackground() {
	    	    	    	try {
	    	    	    		// keep the current layout in a temporary template while the file is replaced
	    	    	    		File tmpFile = File.createTempFile("template", "nct");
	    	    	    		saveTemplate(tmpFile);
	    	    	    		// currentURL must be convertible to a local File through toURI;
	    	    	    		// the download overwrites that file, then openTemplate rebuilds
	    	    	    		// the grid from the layout saved a line earlier and the temporary
	    	    	    		// file is deleted.
	    	    	    		Downloader.download(origFileURL, new File(currentURL.toURI()), JOptionPane.getFrameForComponent(_graphFrame), true);
	    	    	    		openTemplate(tmpFile);
	    	    	    		tmpFile.delete();
	    	    			} catch (Exception e1) {
	    	    				e1.printStackTrace();
	    	    			}
	    	    	        return null;
	    	    		}
	    	        };
	    	        downloadWorker.execute();
	    	    }
	    	});
	        delaySP.setEnabled(false); // cannot modify when downloading.
		}
		monitorPanel.add(delayL);
		monitorPanel.add(delaySP);
		monitorPanel.add(controlMonitor);
		
		// these scan the Netcdf file and classify the variables by dimension.
		iter = netcdfFile.getVariables().iterator();
		while (iter.hasNext()) {
			var = (Variable) iter.next();
			int vRank = var.getRank();
			type = var.getDataType().getPrimitiveClassType().getName();
			// Scalars (rank 0) and types other than int, float and double get no row.
			if (vRank >= 1)
				if (type == "int" || type == "float" || type == "double") {
					v1dVars.add(var.getName());
					v1dRanks.add(new Integer(vRank));
				}
		}
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridx = 0;
		gbc.gridy = 0;
		vPanel = new JPanel();
		vPanel.setLayout(gbl);
		ButtonGroup bg1D = new ButtonGroup();
		ButtonGroup bgIn1D = new ButtonGroup();
		ButtonGroup bgYAx1D = new ButtonGroup();
		ToggleButtonListener tbl = new ToggleButtonListener();
		boolean defaultX_YSelected = true; // only the radio buttons of the first 1D variable start selected
		// Three passes over the same name list place rank-1 rows first, then rank-2, then higher
		// ranks, each section after a separator; each pass looks the variable up again by name and
		// skips it if not found.
		for (int k = 0; k < v1dRanks.size(); k++) {
			int rank = v1dRanks.get(k).intValue();
			var = netcdfFile.findVariable(v1dVars.get(k));
			if (var == null)
				continue;
			String dimName = getDimensionString(var.getShape());
			// A rank-1 row is the toggle in column 0, then X Axis, Index and Y Axis radio buttons
			// in columns 1 to 3; Index and Y Axis start disabled until enableControls sees a 2D or
			// 3D selection.
			if (rank == 1) {
				String buttonName = getVariableString(var, false);
				JToggleButton jtb = new JToggleButton(buttonName + "  " + dimName);
				jtb.setToolTipText(getDimensionNameString(var));
				jtb.setActionCommand(v1dVars.get(k));
				jtb.setHorizontalAlignment(SwingConstants.LEFT);
				jtb.addItemListener(new ToggleButtonListener());
				jtb.addKeyListener(this);
				gbc.gridy++;
				gbc.gridx = 0;
				gbc.weightx = 1d;
				vPanel.add(jtb, gbc);
				tb1V.add(jtb);

				// defaultX_YSelected is true only for the first rank-1 row, so each of the three
				// button groups starts with that variable selected.
				JRadioButton rb = new JRadioButton("", defaultX_YSelected);
				rb.setMinimumSize(new Dimension(60, rb.getMinimumSize().height));
				rb.setPreferredSize(new Dimension(60, rb.getMinimumSize().height));
				rb.setHorizontalAlignment(SwingConstants.CENTER);
				rb.setActionCommand(v1dVars.get(k));
				rbAx1V.add(rb);
				bg1D.add(rb);
				gbc.gridx++;
				vPanel.add(rb, gbc);

				JRadioButton rbIn = new JRadioButton("", defaultX_YSelected);
				rbIn.setMinimumSize(new Dimension(60, rbIn.getMinimumSize().height));
				rbIn.setPreferredSize(new Dimension(60, rbIn.getMinimumSize().height));
				rbIn.setHorizontalAlignment(SwingConstants.CENTER);
				rbIn.setActionCommand(v1dVars.get(k));
				rbIn.setEnabled(false);
				rbIn1V.add(rbIn);
				bgIn1D.add(rbIn);
				gbc.gridx++;
				vPanel.add(rbIn, gbc);

				JRadioButton rbYAx = new JRadioButton("", defaultX_YSelected);
				rbYAx.setMinimumSize(new Dimension(60, rbYAx.getMinimumSize().height));
				rbYAx.setPreferredSize(new Dimension(60, rbYAx.getMinimumSize().height));
				rbYAx.setHorizontalAlignment(SwingConstants.CENTER);
				rbYAx.setActionCommand(v1dVars.get(k));
				rbYAx.setEnabled(false);
				rbYAx1V.add(rbYAx);
				bgYAx1D.add(rbYAx);
				gbc.gridx++;
				vPanel.add(rbYAx, gbc);
				defaultX_YSelected = false;

			}

		}

		JSeparator separator = new JSeparator();
		gbc.gridx = 0;
		gbc.gridy++;
		gbc.gridwidth = 4;
		vPanel.add(separator, gbc);
		gbc.gridwidth = 1;

		// Rank-2 rows: toggle plus a Transpose box spanning the three radio columns, disabled
		// until its toggle is selected.
		for (int k = 0; k < v1dRanks.size(); k++) {
			int rank = v1dRanks.get(k).intValue();
			var = netcdfFile.findVariable(v1dVars.get(k));
			if (var == null)
				continue;
			String dimName = getDimensionString(var.getShape());
			if (rank == 2) {
				String buttonName = getVariableString(var, false);
				JToggleButton jtb = new JToggleButton(buttonName + "  " + dimName);
				jtb.setToolTipText(getDimensionNameString(var));
				jtb.setActionCommand(v1dVars.get(k));
				jtb.addItemListener(tbl);
				jtb.addKeyListener(this);
				jtb.setHorizontalAlignment(SwingConstants.LEFT);
				gbc.gridy++;
				gbc.gridx = 0;
				vPanel.add(jtb, gbc);
				tb2V.add(jtb);

				JCheckBox cb = new JCheckBox("Transpose");
				cb.setActionCommand(v1dVars.get(k));
				cb.setHorizontalAlignment(SwingConstants.LEFT);
				cb.setEnabled(false);
				gbc.gridx++;
				gbc.gridwidth = 3;
				vPanel.add(cb, gbc);
				gbc.gridwidth = 1;
				cbT2V.add(cb);
			}

		}

		JSeparator separatorND = new JSeparator();
		gbc.gridx = 0;
		gbc.gridy++;
		gbc.gridwidth = 4;
		vPanel.add(separatorND, gbc);
		gbc.gridwidth = 1;

		// Rows for rank three or more: toggle, Transpose box, Plot 3D box, then hidden rows for
		// the axis and index combos and one label and spinner per dimension, shown only by
		// enableControls.
		for (int k = 0; k < v1dRanks.size(); k++) {
			int rank = v1dRanks.get(k).intValue();
			var = netcdfFile.findVariable(v1dVars.get(k));
			if (var == null)
				continue;
			String dimName = getDimensionString(var.getShape());
			if (rank > 2) {
				String buttonName = getVariableString(var, false);
				JToggleButton jtb = new JToggleButton(buttonName + "  " + dimName);
				jtb.setToolTipText(getDimensionNameString(var));
				jtb.setActionCommand(v1dVars.get(k));
				jtb.addItemListener(tbl);
				jtb.addKeyListener(this);
				jtb.setHorizontalAlignment(SwingConstants.LEFT);
				gbc.gridy++;
				gbc.gridx = 0;
				vPanel.add(jtb, gbc);
				tbNV.add(jtb);

				JCheckBox cb = new JCheckBox("Transpose");
				cb.setActionCommand(v1dVars.get(k));
				cb.setHorizontalAlignment(SwingConstants.LEFT);
				cb.setEnabled(false);
				gbc.gridx++;
				gbc.gridwidth = 2;

				vPanel.add(cb, gbc);
				gbc.gridwidth = 1;
				cbTNV.add(cb);
				
				JCheckBox cb3D = new JCheckBox("Plot 3D");
				cb3D.setActionCommand(v1dVars.get(k));
				cb3D.setHorizontalAlignment(SwingConstants.LEFT);
				cb3D.setEnabled(false);
				// Ticking Plot 3D hides or shows the slicing rows and can enable the Y Axis radio
				// column, both done by enableControls.
				cb3D.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) { 
						enableControls();
					}
				});
				gbc.gridx += 2;
				vPanel.add(cb3D, gbc);
				cb3V.add(cb3D);

				List nDimNames = var.getDimensions();
				Vector vA = new Vector(nDimNames.size());
				Iterator diter = nDimNames.iterator();
				ucar.nc2.Dimension d;
				while (diter.hasNext()) {
					d = (ucar.nc2.Dimension) diter.next();
					vA.add(d.getName());
				}

				// Items are dimension names in declared order, so a combo's selected index is also
				// the dimension position that enableControls and plot compare against.
				JComboBox<Object> axCB = new JComboBox<Object>(vA);
				axCB.setVisible(false);
				axCB.setActionCommand(var.getName());
				axCB.addActionListener(new ComboBoxListener());
				gbc.gridx = 1;
				gbc.gridy++;
				vPanel.add(axCB, gbc);
				cbAxNV.add(axCB);

				JComboBox<Object> inCB = new JComboBox<Object>(vA);
				inCB.setVisible(false);
				// Rank is at least three here, so entry 1 exists; the axis combo defaults to entry
				// 0, so both combos start on different dimensions.
				inCB.setSelectedIndex(1);
				inCB.setActionCommand(var.getName());
				inCB.addActionListener(new ComboBoxListener());
				gbc.gridx++;
				vPanel.add(inCB, gbc);
				cbInNV.add(inCB);

				JLabel[] lblV = new JLabel[vA.size()];
				JSpinner[] spV = new JSpinner[vA.size()];
				for (int l = 0; l < vA.size(); l++) {
					JLabel lbl = new JLabel((String) vA.get(l) + ":  ");
					lbl.setVisible(false);
					lbl.setHorizontalAlignment(SwingConstants.RIGHT);
					gbc.gridx = 1;
					gbc.gridy++;
					vPanel.add(lbl, gbc);
					int max;
					max = var.getDimension(l).getLength() - 1;
					// Range 0 to length - 1 selects one position along that dimension; the spinner
					// is named after the dimension so restore can match saved values by name.
					JSpinner sp = new JSpinner(new SpinnerNumberModel(0, 0, max, 1));
					sp.setName(var.getDimension(l).getName());
					sp.setVisible(false);
					gbc.gridx++;
					vPanel.add(sp, gbc);
					// The axis and index dimensions are not sliced, so their spinners start
					// disabled.
					if (l == axCB.getSelectedIndex() || l == inCB.getSelectedIndex()) {
						lbl.setEnabled(false);
						sp.setEnabled(false);
					}
					lblV[l] = lbl;
					spV[l] = sp;
				}
				lblNV.add(lblV);
				spNV.add(spV);
			}

		}

		// Every variable row incremented gridy before being added, leaving row 0 free; starting
		// gridx at -1 and incrementing puts the four headers in columns 0 to 3 of that row.
		gbc.gridx = -1;
		gbc.gridy = 0;
		int width = 80;
		JLabel vL = new JLabel("Graph Variables");
		vL.setHorizontalAlignment(SwingConstants.LEFT);
		gbc.gridx++;
		vPanel.add(vL, gbc);
		vL.setBounds(tb1V.get(0).getX(), 0, tb1V.get(0).getWidth(), 20);

		JLabel axL = new JLabel("X Axis");
		axL.setHorizontalAlignment(SwingConstants.CENTER);
		gbc.gridx++;
		vPanel.add(axL, gbc);
		axL.setBounds(rbAx1V.get(0).getX(), 0, width, 20);

		dimInL = new JLabel("Index");
		dimInL.setHorizontalAlignment(SwingConstants.CENTER);
		dimInL.setEnabled(false);
		gbc.gridx++;
		vPanel.add(dimInL, gbc);
		dimInL.setBounds(rbIn1V.get(0).getX(), 0, width, 20);

		dimYAxL = new JLabel("Y Axis");
		dimYAxL.setHorizontalAlignment(SwingConstants.CENTER);
		dimYAxL.setEnabled(false);
		gbc.gridx++;
		vPanel.add(dimYAxL, gbc);
		dimYAxL.setBounds(rbYAx1V.get(0).getX(), 0, width, 20);

		JScrollPane vScrollPane = new JScrollPane(vPanel);
		// 26 pixels per variable plus two rows for headers and spacing, e.g. 5 variables give a
		// preferred height of 182.
		vScrollPane.setPreferredSize(new Dimension(400, 26 * (v1dVars.size() + 2)));
		vScrollPane.setBorder(new EtchedBorder());

		JButton vPlotControl = new JButton("Plot");
		vPlotControl.addActionListener(this);
		vPlotControl.setAlignmentX(Box.LEFT_ALIGNMENT);
		JButton vClearControl = new JButton("Clear");
		vClearControl.addActionListener(this);
		vClearControl.setAlignmentX(Box.CENTER_ALIGNMENT);
		JButton vClearAllControl = new JButton("Clear All");
		vClearAllControl.addActionListener(this);
		vPlotControl.setAlignmentX(Box.RIGHT_ALIGNMENT);

		JPanel controlPanel = new JPanel();
		controlPanel.setLayout(new BoxLayout(controlPanel, BoxLayout.X_AXIS));

		controlPanel.add(vPlotControl);
		controlPanel.add(new JLabel("          "));
		controlPanel.add(vClearControl);
		controlPanel.add(new JLabel("          "));
		controlPanel.add(vClearAllControl);

		JPanel variablePanel = new JPanel();
		variablePanel.setLayout(new BoxLayout(variablePanel, BoxLayout.PAGE_AXIS));
		variablePanel.setBorder(new TitledBorder("Variables"));
		variablePanel.add(vScrollPane);
		variablePanel.add(controlPanel);

		JPanel templatePanel = new JPanel();
		templatePanel.setBorder(new TitledBorder("Templates"));
		templatePanel.setLayout(new BoxLayout(templatePanel, BoxLayout.Y_AXIS));
		// mkdir returns false without throwing when the folder already exists, so an existing
		// folder is reused.
		try {
			dirElvisSettings = new File(System.getProperty("user.home"), "Elvis");
			dirElvisSettings.mkdir();
		} catch (Exception e) {
			dirElvisSettings = null;
		}

		if (dirElvisSettings != null) {
			// Only names ending in .xml are listed; the extension is then dropped for display and
			// added back by loadTemplate and the Save and Delete actions.
			String[] files = dirElvisSettings.list(new FilenameFilter() {
				public boolean accept(File dir, String name) {
					if (name.endsWith(".xml"))
						return true;
					else
						return false;
				}
			});

			for (int k = 0; k < files.length; k++)
				files[k] = files[k].replaceAll(".xml", "");
			openCB = new JComboBox<Object>(files);
			openCB.setEditable(true);
			TemplateListener templateListener = new TemplateListener(openCB);
			openCB.addItemListener(templateListener);
			JButton saveExitControl = new JButton("Save");
			saveExitControl.setActionCommand("Save Template");
			saveExitControl.addActionListener(templateListener);
			JButton delExitControl = new JButton("Delete");
			delExitControl.setActionCommand("Delete Template");
			delExitControl.addActionListener(templateListener);
			JButton relExitControl = new JButton("Reload");
			relExitControl.setActionCommand("Reload Template");
			relExitControl.addActionListener(templateListener);

			JPanel openBox = new JPanel();
			openBox.setLayout(new BoxLayout(openBox, BoxLayout.Y_AXIS));
			openBox.setMaximumSize(new Dimension(32767, 200));

			openBox.add(openCB);

			JPanel saveExitBox = new JPanel();
			saveExitBox.setLayout(new BoxLayout(saveExitBox, BoxLayout.X_AXIS));
			saveExitBox.setMaximumSize(new Dimension(32767, 100));
			saveExitBox.add(saveExitControl);
			saveExitBox.add(Box.createRigidArea(new Dimension(10, 5)));
			saveExitBox.add(delExitControl);
			saveExitBox.add(Box.createRigidArea(new Dimension(10, 5)));
			saveExitBox.add(relExitControl);

			openBox.add(saveExitBox);

			// When unticked, saveTemplate writes hidepanel="true", which makes openTemplate hide
			// this panel.
			showNCP = new JCheckBox("Show Panel in Template", true);
			JPanel chkPanel = new JPanel();
			chkPanel.add(showNCP);
			templatePanel.add(openBox);
			templatePanel.add(chkPanel);

		}
		
		JButton hideNetCDFPanel = new JButton("Hide");
		hideNetCDFPanel.setActionCommand("Hide");
		hideNetCDFPanel.addActionListener(this);

		
		columnsSP.setValue(new Integer(1));
		mainPanel = new JPanel(new GridBagLayout());
		GridBagConstraints mygbc = new GridBagConstraints();
		mygbc.fill = GridBagConstraints.BOTH;
		mygbc.weightx = 1.0;
		mygbc.gridx = 0;
		mygbc.gridy = 0;
		mainPanel.add(panel, mygbc);
		mygbc.gridx = 1;
		
		mainPanel.add(monitorPanel,mygbc);
		mygbc.gridx = 0;
		mygbc.gridy = 1;
		mygbc.gridwidth = 2;
		mygbc.weighty = 1.0;
		mainPanel.add(variablePanel, mygbc);
		mygbc.weighty = 0.0;
		
		// The template panel appears only when the settings folder could be set up.
		mygbc.gridy=2;		
		if (dirElvisSettings!= null)
			mainPanel.add(templatePanel, mygbc);
		mygbc.gridy=3;
		mainPanel.add(hideNetCDFPanel, mygbc);
		mainPanel.addKeyListener(this);

		// following gets time zone offset
		timezoneOffset = new GregorianCalendar().getTimeZone().getRawOffset();
	}

	/**
	 * Creates the progress frame and then applies at most one template, by precedence: a sidecar
	 * file beside the data file, else the URL in the elvis_template attribute, else the default
	 * template name saved in the preferences. opentemplate stays false meanwhile, so setting the
	 * combo selection does not load a second time. Finally, if the file has a running attribute,
	 * the toggles get monitor icons and a value of "true" starts the monitor for local files.
	 */
	public void init() {
		progressFrame = new ProgressFrame(graphFrame); // message bar frame

		String template = null;
		opentemplate = false;
		URL url = null;
		Attribute elvisTemplate = netcdfFile.findGlobalAttribute("elvis_template");
		if (elvisTemplate  != null) {
			template = elvisTemplate.getStringValue();
			try {
				url = new URL(template);
			} catch (MalformedURLException ex) {
				System.out.println("Elvis Template URL invalid");
			}
		}
		
		String s = netcdfFile.getLocation();
		URL fileURL = null;
		BufferedInputStream bi;
		URL templateURL = null; 
		try {
			fileURL = new URL(s);
		} catch (Exception ex) {
			try {
				fileURL = new File(s).toURI().toURL();
			} catch (MalformedURLException ex1) {
				fileURL = null;
			}
		}

		if (fileURL != null)
			try {
				// The sidecar is the data location with "t" appended, e.g. file:/data/run.nc
				// becomes file:/data/run.nct; it is accepted only if its first 20 bytes contain
				// "<?xml", and any read error means no sidecar.
				templateURL = new URL(fileURL.toString() + "t");
				bi = new BufferedInputStream(templateURL.openStream());
				byte[] bytes = new byte[20];
				bi.read(bytes);
				String line = new String(bytes);
				if (line.indexOf("<?xml") == -1)
					templateURL = null;
			} catch (Exception ex) {
				templateURL = null;
			}

		// Copy this template to local user home
		if (dirElvisSettings != null && url !=null) {
			// Copies the remote template line by line into the settings folder under the same file
			// name, then points url at the local copy so it can be listed and reloaded.
			try {
				BufferedReader br = new BufferedReader(new InputStreamReader(url.openStream()));
				String line;
	
				File outTemplateFile = new File(dirElvisSettings, (new File(url.getPath())).getName());
				int v = 0;
				// YES_OPTION is 0 and v starts at 0, so a new file is written without asking and
				// an existing one is overwritten only when the user answers Yes.
				if (outTemplateFile.exists()) {
					v = JOptionPane.showInternalConfirmDialog(graphFrame,
							"This template already exists on your local machine.  Click Yes to Overwrite.", "Overwrite?",
							JOptionPane.YES_NO_OPTION);
				}
	
				if (v == 0) {
					BufferedWriter bw = new BufferedWriter(new FileWriter(outTemplateFile));
					while ((line = br.readLine()) != null) {
						bw.write(line);
						bw.newLine();
					}
					bw.close();
					url = outTemplateFile.toURI().toURL();
				}
			} catch (IOException ex) {
				System.out.println("Error Saving Template to Local User Home");
			}
		}
		
		
			
		// A sidecar template beside the data file takes precedence over one named in the file,
		// which takes precedence over the saved default.
		if (templateURL != null) {
			openTemplate(templateURL);
		} else if (url != null) {
			File outTemplateFile = new File(dirElvisSettings, (new File(url.getPath())).getName());
			openTemplate(url);
			// The combo holds names without .xml, so the selection must drop the extension to
			// match an entry.
			if (dirElvisSettings != null)
				openCB.setSelectedItem(outTemplateFile.getName().replaceAll(".xml", ""));
		} else if(ElVis.preferences.getProperty(TEMPLATE_KEY) != null) {
				File templateFile = new File(dirElvisSettings, ElVis.preferences.getProperty(TEMPLATE_KEY));
  			if (templateFile.exists()) {
  				  openTemplate(templateFile);
				    openCB.setSelectedItem(templateFile.getName().replaceAll(".xml",""));
			}
	  }
		// From here on, selecting a combo entry loads that template.
		opentemplate = true;
		if (netcdfFile.findGlobalAttribute("running") != null) {
			applyMonitorHighlight();
			// Only local files (origURL null) are started automatically, because otherwise
			// controlMonitor is the Re-download button and clicking it would start a download.
			if (netcdfFile.findGlobalAttribute("running").getStringValue().equals("true") && origURL == null) {
				// this clicks the button to start monitoring.
				controlMonitor.doClick();
			}
		}
	} // public void init



	/**
	 * Registers a cell plotted from outside this panel: its record is marked external and both the
	 * panel and the record receive the cell's graph events.
	 */
	public void associateGraph(GraphPanel gp) {
		NetCDFPlotData npd = new NetCDFPlotData(gp.getRow(), gp.getColumn());
		npd.setExternal(true);
		gp.addGraphEventListener(this);
		gp.addGraphEventListener(npd);
		plotData.add(npd);
	}

	/**
	 * Raises the row spinner's maximum and relayouts the window with r rows, keeping the column
	 * count.
	 */
	protected void setRows(int r) {
		Integer i = new Integer(r);
		((SpinnerNumberModel) rowsSP.getModel()).setMaximum(i);
		graphFrame.graphWindow.setLayout(r, graphFrame.graphWindow.getColumns());
	}

	/**
	 * Same as setRows for columns, keeping the row count.
	 */
	protected void setColumns(int c) {
		Integer i = new Integer(c);
		((SpinnerNumberModel) columnsSP.getModel()).setMaximum(i);
		graphFrame.graphWindow.setLayout(graphFrame.graphWindow.getRows(), c);
	}

	protected void setSelectedGraph(int r, int c) {
	}

	@Override
	public void graphEventOccurred(GraphEvent ge) {
		GraphPanel gp = (GraphPanel) ge.getSource();
		switch (ge.getType()) {
		case SELECTED:
			// Spinners are one-based while panels are zero-based; fireSpinner is cleared so
			// SpinnerListener does not reselect the graph in reaction to these programmatic
			// values.
			fireSpinner = false;
			rowsSP.setValue(new Integer(gp.getRow() + 1));
			columnsSP.setValue(new Integer(gp.getColumn() + 1));
			fireSpinner = true;
			// Loads the stored choices for the newly selected cell into the controls; cells with
			// no record leave the controls unchanged.
			restorePlotData(gp.getRow(), gp.getColumn());
			break;
		default:
			break;
		}

	}

	/**
	 * Linear search over plotData; returns the first record for the cell, or null.
	 */
	protected NetCDFPlotData getPlot(int r, int c) {
		NetCDFPlotData npd;
		Iterator<NetCDFPlotData> npdIT = plotData.iterator();
		while (npdIT.hasNext()) {
			npd = npdIT.next();
			if (npd.row == r && npd.column == c)
				return npd;
		}
		return null;
	}

	protected void setSelected(boolean flag) {
	}

	/**
	 * Formats one attribute, e.g. xmlValue("rows", 2) gives rows="2".
	 */
	private String xmlValue(String name, Object value) {
		return name + "=\"" + value + "\"";
	}

	/**
	 * Writes the root ElvisGraphFrame element with grid, panel, filmstrip and size attributes, a
	 * FileMonitor element with the rate, and one plot element per plotData record, then records
	 * the file name as the default template in the preferences.
	 */
	protected void saveTemplate(File f) {
		// Callers build the name as combo text + ".xml", so a name of exactly ".xml" means the
		// combo text was empty.
		if (f.getName().equals(".xml")) {
			JOptionPane.showMessageDialog(null, "Please enter a valid file name");
			return;
		}
		try {
			FileOutputStream fos = new FileOutputStream(f);
			OutputStreamWriter out = new OutputStreamWriter(fos, "UTF-8");

			GraphPanel gp;
			GraphContainer gc = graphFrame.getGraphContainer();
			out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n");
			out.write("<ElvisGraphFrame " + xmlValue("rows", graphFrame.nRows) + " "
					+ xmlValue("columns", graphFrame.nColumns) + " "
					+ xmlValue("hidepanel", !showNCP.isSelected()) + " "
					+ xmlValue("filmstrip", graphFrame.isFilmstrip()));
			FilmstripPanel fsp = graphFrame.getFilmstrip();
			out.write(" "+ xmlValue("width", gc.getWidth()) + " " 
					+ xmlValue("height",gc.getHeight()));
			if (graphFrame.isFilmstrip()) {
				out.write(" " + xmlValue("divider", fsp.getDividerLocation()) + " " 
						+ xmlValue("orientation", fsp.getOrientation().name()) + " " 
						+ xmlValue("selected", fsp.getSelectedIndex()));
			} else {
				// Grid layouts still write these attributes, empty, because openTemplate reads
				// divider and orientation only when filmstrip is true.
				out.write(" divider=\"\" orientation=\"\" selected=\"0\"");
			}
			out.write(">\r\n");
			
			//Write fileMonitor entries
			out.write("<FileMonitor rate=\"" + delay + "\" />\r\n");
			
			NetCDFPlotData npd;
			Iterator<NetCDFPlotData> i = plotData.iterator();
			while (i.hasNext()) {
				npd = i.next();
				// The record's closing tag is stripped so the graph presentation XML and the size
				// element are nested inside the plot element before the tag is written again.
				out.write(npd.toXML(graphFrame).replaceAll("</plot>", ""));
				// Each record's cell must still exist in the grid, since gp is used without a null
				// check.
				gp = graphFrame.scopePanel.getGraphPanel(npd.row, npd.column);
				if (gp.graph2d != null)
					out.write(gp.graph2d.toXML());
				else if (gp.graph3d != null)
					out.write(gp.graph3d.toXML());
				out.write("<size width=\"" + gp.getWidth() + "\" height=\"" + gp.getHeight() + "\"/>");
				out.write("</plot>\r\n");

			}
			out.write("</ElvisGraphFrame>\r\n");
			out.close();
			// Saving makes this template the one the no-argument init applies to the next file
			// that names no template.
			ElVis.preferences.setProperty(TEMPLATE_KEY, f.getName());
			ElVis.preferences.save();

		} catch (IOException ex) {
			System.out.println("Error Saving Template");
		}

	}

	// This opens templates from a File
	protected void openTemplate(File f) {
		// Delegates to the URL version, then stores this file name as the default template.
		try {
			openTemplate(f.toURI().toURL());
		} catch (MalformedURLException mue) {
			System.out.println("Error Converting File to URL");
		}
		ElVis.preferences.setProperty(TEMPLATE_KEY, f.getName()); // only from files.
		ElVis.preferences.save();
	}

	// This is the main open template that reads from a URL
	protected void openTemplate(URL url) {
			
		// Parses the template with external entities and DTD loading turned off, checks every plot
		// against this file's variables, and only then resets the frame, rebuilds the grid size,
		// frame size and monitor rate, replots each cell with its saved size and presentation, and
		// restores filmstrip and panel visibility. Errors after the check are printed, leaving
		// whatever was applied so far.
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setValidating(false);
			// templates may come from remote locations; do not resolve external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document document = builder.parse(url.openStream());

			Element root = (Element) document.getElementsByTagName("ElvisGraphFrame").item(0);
			NodeList plotList = document.getElementsByTagName("plot");

			NetCDFPlotData npd;
			GraphPanel gp;
			// A plot that selects none of this file's variables aborts the whole load before
			// anything on screen changes.
			for (int i = 0; i < plotList.getLength(); i++) {
				npd = new NetCDFPlotData((Element) plotList.item(i));
				if (!validate(npd)) {
					System.out.println("Template File Mismatch");
					return;
				}
			}
			
			if (graphFrame.isFilmstrip()) {
				graphFrame.toGridLayout();
			}
			// The grid is shrunk to one cell and then grown row by row and column by column to the
			// template's counts.
			graphFrame.netCDFReset();

			setRows(1);
			setColumns(1);
			int rows = Integer.parseInt(root.getAttribute("rows").toString());
			int columns = Integer.parseInt(root.getAttribute("columns").toString());
			// Older templates may lack selected, in which case the filmstrip selection defaults to
			// index 0.
			int selectedIndex =0;
			try {
				selectedIndex = Integer.parseInt(root.getAttribute("selected").toString());
			} catch (Exception ex) {
				System.out.println("Template does not contain a selectedIndex entry");
			}
			
			//Read fileMonitor entries
			Element fileMonitor = (Element) document.getElementsByTagName("FileMonitor").item(0);
			if (fileMonitor != null) {
				// The rate is stored in seconds and shown through the same Date encoding as in
				// init; setting the spinner fires stateChanged, which decodes back to the same
				// delay.
				delay = Integer.parseInt(fileMonitor.getAttribute("rate"));
				delaySP.setValue(new Date( - timezoneOffset + delay * 1000));
			}



			// sets the hideNetCDFPanel property for window
			boolean hidePanel = root.getAttribute("hidepanel").equals("true");
	    
			
			System.out.println("hidePanel = " + hidePanel);
			hideVPanel = hidePanel;
			graphFrame.hideNetCDFPanel = hideVPanel;
			GraphContainer gc = graphFrame.getGraphContainer();
			// The frame's size beyond its graph container (borders and panels) is measured before
			// the grid grows, so it can be added back afterwards.
			int diff_width = graphFrame.getWidth() - gc.getWidth();
			int diff_height = graphFrame.getHeight() - gc.getHeight(); 
			while (rows > graphFrame.nRows) {
				graphFrame.addRow();				
			}
			while (columns > graphFrame.nColumns) {
				graphFrame.addColumn();				
			}
			
			int frame_width = gc.getWidth() + diff_width; 
			int frame_height = gc.getHeight() + diff_height; 
			// Dividing frame_width by frame_width / desktop width cancels out, so the frame is set
			// to the desktop pane's size: a frame 800 wide on a 1200-wide desktop gives a ratio of
			// 0.667 and a new width of 1200.
			double widthRatio	= (double)frame_width/	(double)graphFrame.getDesktopPane().getWidth();
			double heightRatio = (double)frame_height/(double)graphFrame.getDesktopPane().getHeight();
			
			graphFrame.setSize((int)Math.round(frame_width/widthRatio), (int)Math.round(frame_height/heightRatio));
			
			setRows(graphFrame.nRows);
			setColumns(graphFrame.nColumns);

			Iterator<GraphPanel> iter = gc.iterator();
			while (iter.hasNext()) {
				gp = iter.next();
				// Panels whose graph type is 9 are kept as they are; every other panel is emptied
				// before replotting.
				if (gp.getGraphType() != 9) {
					gp.setEmpty();
				}
			}
			
			// A saved total size is applied only in grid layout; if either value is absent or
			// unparsable both stay -1 and nothing is applied.
			if (!graphFrame.isFilmstrip()) {
				//Set width and height
				int width = -1, height = -1;
				try {
					width = Integer.parseInt(root.getAttribute("width").toString());
					height = Integer.parseInt(root.getAttribute("height").toString());
				} catch (Exception ex) {
					System.out.println("width and height not stored in template");
				}
				if (width != -1 && height != -1) {
					graphFrame.scopePanel.setTotalSize(new Dimension(width, height));
				}
			 }
			
			
			
			// plotData is rebuilt from the template so the monitor and later saves see exactly the
			// cells loaded here.
			plotData.clear();
			
			loadingNetCDF = true;
			
	  		ArrayList<Thread> finalPlotThreads = new ArrayList<Thread>();
			for (int i = 0; i < plotList.getLength(); i++) {
				NetCDFPlotData ncpd = new NetCDFPlotData((Element) plotList.item(i));
				plotData.add(ncpd);

				progressFrame.setVisible(true);
  			// efx is the first fx element of this plot, the saved presentation of its graph; it is
  			// applied after plot because plot replaces the graph it would configure.
  			Element efx = (Element) (((Element)plotList.item(i)).getElementsByTagName("fx").item(0));
				
				
				// Run synchronously through run() below: it plots the record, then applies the
				// saved presentation to graph2d or graph3d according to the type attribute.
				class MyThread {
					 public void run() {				
     				plot(ncpd);
     				progressFrame.setText("Setting Presentation");
     				if (efx != null) {
     					if (efx.getAttribute("type").equals("Fx2D")) {
     						graphFrame.scopePanel.getGraphPanel(ncpd.row, ncpd.column).graph2d.readXML(efx);
     					}
     					if (efx.getAttribute("type").equals("Fx3D")) {
     						graphFrame.scopePanel.getGraphPanel(ncpd.row, ncpd.column).graph3d.readXML(efx);
     					}
     				}
     				progressFrame.setText("Cleaning Up");
                 progressFrame.setVisible(false);
	                
					 }
				}
				
				
				// The saved size sets the cell's column width and row height absolutely, e.g.
				// width 300 and height 200 set column ncpd.column to 300 and row ncpd.row to 200;
				// a later plot in the same row or column overwrites them.
				Element selection =(Element) ((Element)plotList.item(i)).getElementsByTagName("size").item(0);
				if (selection != null) {				
					int eWidth = -1, eHeight = -1;
					try {
						eWidth = Integer.parseInt(selection.getAttribute("width").toString());
						eHeight = Integer.parseInt(selection.getAttribute("height").toString());
					} catch (Exception ex) {
						System.out.println("error parsing width and height");
					}
					if (eWidth != -1 && eHeight != -1) {
						graphFrame.scopePanel.setColumnWidthAbs(ncpd.column, eWidth);
						graphFrame.scopePanel.setRowHeightAbs(ncpd.row, eHeight);
					}
				} else {
					System.out.println("no size stored for graph at " + ncpd.row + " " + ncpd.column);
				}
				
				try {
	                			new MyThread().run();
				} catch (Exception e) {
	                			e.printStackTrace();
				}
			}
		
			
			// Filmstrip layout is restored only after every cell is plotted in grid layout.
			boolean fs = Boolean.parseBoolean(root.getAttribute("filmstrip").toString());

			graphFrame.pack();
			JDesktopPane dt = graphFrame.getDesktopPane();
			if (dt != null) {
				// pack may size the frame larger than the desktop, so each side is limited to the
				// desktop pane's.
				int newWidth = Math.min(graphFrame.getWidth(), dt.getWidth());
				int newHeight = Math.min(graphFrame.getHeight(), dt.getHeight());
				graphFrame.setSize(newWidth, newHeight);
			}

			int gp_id = -1;
			if (fs) {
				String s = root.getAttribute("orientation").toString();
				// valueOf needs the exact constant name; any other value throws and ends the load
				// in the general catch, after the plots are already drawn.
				FilmstripPanel.Orientation orientation = Enum.valueOf(FilmstripPanel.Orientation.class, s);
				graphFrame.toFilmstripLayout(orientation);
				int dividerLocation = graphFrame.getFilmstrip().getDividerLocation();
				// Keeps the current divider when the saved one is absent or not a number.
				try {
					dividerLocation = Integer.parseInt(root.getAttribute("divider").toString());
				} catch (NumberFormatException ex) {
					System.out.println("Divider location either not included in template or not properly formatted");
				}
				graphFrame.getFilmstrip().setDividerLocation(dividerLocation);	
				final int finalSelectedIndex = selectedIndex;
				// Selecting the saved filmstrip graph is queued on the event thread, so it happens
				// after the events already pending there.
				SwingUtilities.invokeLater(new Thread() {
					public void run() {	
						for (Thread thread : finalPlotThreads) {
							try {
								thread.join();
							} catch (InterruptedException ie) {
							}
						}
						graphFrame.getFilmstrip().getGraph(finalSelectedIndex).setSelected(true);
						loadingNetCDF = false;
					}
				});
			}
			loadingNetCDF = false;

			System.out.println("NetCDFPanel-hide check="+hidePanel);
			// A template saved with the panel hidden hides it again; otherwise the graphs are
			// filled into the frame.
			if (hidePanel) {
				graphFrame.hideNetCDFPanel();
			} else {
				graphFrame.fillGraphs();
			}
			
		} catch (ParserConfigurationException ex) {
			System.out.println("XML Parsing Error: " + ex.getMessage());
		} catch (IOException ex) {
			System.out.println("XML Parsing Error: " + ex.getMessage());
		} catch (SAXException ex) {
			System.out.println("XML Parsing Error: " + ex.getMessage());
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	

	/**
	 * Refreshes the monitor icon on every variable toggle, whatever its rank.
	 */
	private void applyMonitorHighlight() {
		for (JToggleButton jtb : tb1V) {
			applyMonitorHighlight(jtb);
		}
		for (JToggleButton jtb : tb2V) {
			applyMonitorHighlight(jtb);
		}
		for (JToggleButton jtb : tbNV) {
			applyMonitorHighlight(jtb);
		}
	}
	
	/**
	 * Each icon fills the whole button in its colour. Only a selected toggle whose variable has an
	 * unlimited dimension gets one: the bright colour while the monitor button reads Stop, the
	 * pale one otherwise; all others lose their icon.
	 */
	private void applyMonitorHighlight(JToggleButton jtb) {
		ImageIcon iiOn = new ImageIcon() {
			private static final long serialVersionUID = -8586588941589303686L;

			public synchronized void paintIcon(Component c, Graphics g, int x, int y) {
	            g.setColor(MONITOR_ON_COLOR);
	            g.fillRect(0, 0, c.getWidth(), c.getHeight());

	        }
		};
		ImageIcon iiOff = new ImageIcon() {
			private static final long serialVersionUID = 7144370093512484578L;

			public synchronized void paintIcon(Component c, Graphics g, int x, int y) {
	            g.setColor(MONITOR_OFF_COLOR);
	            g.fillRect(0, 0, c.getWidth(), c.getHeight());
	        }
		};
		if (netcdfFile.findVariable(jtb.getActionCommand()).isUnlimited() && jtb.isSelected()) {
			jtb.setIcon((controlMonitor.getText().equals("Stop") ? iiOn : iiOff));
		} else {
			jtb.setIcon(null);
		}
		
	}
	
	// Reopens the file by location, to pick up appended data and to give later plots and templates
	// an open handle once monitoring stops. If reopening fails, the previous handle stays in use.
	private void reopenFile() {
		String s = netcdfFile.getLocation();
		try {
			// The new handle is opened before the old one is closed; a failure while closing is
			// only printed and the new handle still replaces the old.
			NetcdfFile reopened = NetcdfFile.open(s);
			try {
				netcdfFile.close();
			} catch (IOException ex) {
				System.out.println(ex);
			}
			netcdfFile = reopened;
		} catch (IOException ex) {
			System.out.println("Update Error");
		}
	}

	/**
	 * Reopens the file and detects new data by rebuilding each toggle's label, which contains the
	 * variable's shape. With no label changed it only increments noChanges for the monitor;
	 * otherwise it resets noChanges and queues a replot of every record on the event thread.
	 */
	public void updateNetCDF() {
		reopenFile();
		
		boolean varChange = false;
		for (JToggleButton jtb : tb1V) {
			if (updateTB(jtb)) varChange = true;
		}
		for (JToggleButton jtb : tb2V) {
			if (updateTB(jtb)) varChange = true;
		}
		for (JToggleButton jtb : tbNV) {
			if (updateTB(jtb)) varChange = true;
		}
		if (!varChange) {
			noChanges++;
			return;
		}

		noChanges = 0;
		System.out.println("Updating Plots");
		Iterator<NetCDFPlotData> npdIT = plotData.iterator();
		NetCDFPlotData npd;
		

		// Each record is replotted later on the event thread, in plotData order.
		while (npdIT.hasNext()) {
			npd = npdIT.next();
			final NetCDFPlotData plotdata = npd;
			GraphPanel gp = graphFrame.scopePanel.getGraphPanel(npd.row, npd.column);
			// The graph type of a 2D graph is read before replotting and set again afterwards,
			// since plot installs a new graph; -1 marks a cell without one, whose type is then
			// left alone.
			int _graphType = -1; 
			if (gp.graph2d!=null){
				_graphType=gp.getGraphType();
			}
			final int finalGraphType = _graphType;
			progressFrame.setVisible(true);
			Runnable doPlot =
			new Runnable() {
				    public void run() {
						plot(plotdata);
						progressFrame.setText("Setting Presentation");
						if (gp.graph2d != null) {
				  		gp.graph2d.setGraphType(finalGraphType); // set back to what it was.
		      		}
						progressFrame.setText("Cleaning Up");
						progressFrame.setVisible(false);
	        }
			};
      try {
	       SwingUtilities.invokeLater(doPlot);
      } catch (Exception e){
      	
      }
      
		}
	}
	
	/**
	 * The label holds the variable's shape, so growth along an unlimited dimension changes it,
	 * e.g. "temp  [10]" becomes "temp  [11]"; the label is rewritten and true returned. The
	 * variable must still exist in the reopened file.
	 */
	private boolean updateTB(JToggleButton jtb) {
		Variable var = netcdfFile.findVariable(jtb.getActionCommand());
		String s = getVariableString(var, false) + "  " + getDimensionString(var.getShape());
		if (jtb.getText().equals(s)) {
			return false;
		} 
		jtb.setText(s);
		return true;
	}
	
	
	/**
	 * Reads the x-axis array, the index array when 2D or ND variables are selected, the y-axis
	 * array for a 3D plot and every selected variable, then chooses the plot kind by the counts of
	 * each rank and installs the result at the record's cell.
	 */
	protected void plot(NetCDFPlotData npd) {
		int v1dN3,v1dN2,v2d_n,v3D_n;
		v1dN3 = v1dN2 = v2d_n = v3D_n = 0;
		int vi = 0;
		int profileVariableCount = npd.selVarsND.size();
		int variableCount2D = npd.selVars2D.size();
		int variableCount1D = npd.selVars1D.size();
		
		
		//1D variables cannot be plotted together with 2D or profile variables
		if ((variableCount1D != 0) && (profileVariableCount != 0 || variableCount2D != 0)) {
			return;
		}
		
		//Nothing selected, so exit
		if (variableCount1D + variableCount2D + profileVariableCount == 0) {
			return;
		}
		
		// v_vars is filled in read order and vi counts the variables found, so v_vars[0] is the
		// first variable found, whose name labels single-variable plots.
		Variable[] v_vars = new Variable[variableCount1D + variableCount2D + profileVariableCount];
		Vector<Array> vDataV = new Vector<Array>();
		Vector<String> vDataNameV = new Vector<String>();
		Array vArray = null, iArray = null, yArray = null;
		Variable xVar, iVar = null, yVar = null;
		try {
			
			progressFrame.setText("Reading Axis Variable " + npd.axisScale1D + "");
			// An x-axis variable is needed for every kind of plot; when it is not found the cell
			// gets a blank graph.
			xVar = netcdfFile.findVariable(npd.axisScale1D); 
			
			if (xVar == null) {
				System.out.println("Couldn't find x-axis variable " + npd.axisScale1D + " - skipping graph");
				setupGraph(npd,new Fx("Blank"));
			
				return;
			} else {
				vArray = xVar.read();
	    }
			
			
			// The index variable is needed whenever any variable of rank two or more is selected,
			// including the 3D case.
			if (profileVariableCount + variableCount2D > 0) {
				progressFrame.setText("Reading Index Variable " + npd.indexScale1D + "");
				iVar = netcdfFile.findVariable(npd.indexScale1D);
	      
				if (iVar == null) {
					System.out.println("Couldn't find index variable " + npd.indexScale1D + " - skipping graph");
					this.setupGraph(npd,new Fx("Blank"));
					return;
				} 
				
				iArray = iVar.read();
			}
			

			// Only the first ND variable's Plot 3D flag is consulted, here and in the ND loop
			// below, so it decides for all ND variables of this record.
			if (profileVariableCount > 0 && npd.doPlot3DND.get(0)) {
				progressFrame.setText("Reading Y Axis Variable " + npd.yaxisScale1D + "");
				yVar = netcdfFile.findVariable(npd.yaxisScale1D);
				
				if (yVar == null) {
					System.out.println("Couldn't find y-axis variable " + npd.yaxisScale1D + " - skipping graph");
					this.setupGraph(npd,new Fx("Blank"));
					return;
				} else {
					yArray = yVar.read();
		    }
			}

			//Collect 1D variable data
			for (int i = 0; i < variableCount1D; i++){
				Variable xVariable = netcdfFile.findVariable(npd.selVars1D.get(i));
				
				if (xVariable == null) {
					System.out.println("Couldn't find variable " + npd.selVars1D.get(i) + " - skipping");
				} else {
					v_vars[vi++] =xVariable;
					progressFrame.setText("Reading " + npd.selVars1D.get(i) + "");
					vDataV.add(xVariable.read());
					vDataNameV.add(getVariableString(xVariable, false));
				}
					
			}

			
			// Collect 2D variable data
			for (int i = 0; i < variableCount2D; i++){
				Variable xVariable = netcdfFile.findVariable(npd.selVars2D.get(i));
				if (xVariable == null) {
					System.out.println("Couldn't find variable " + npd.selVars2D.get(i) + " - skipping");
				} else {
					v_vars[vi++] = xVariable;
	        progressFrame.setText("Reading " + npd.selVars2D.get(i) + "");
	        Array _vArray = xVariable.read();
					// Rank-2 arrays are transposed unless Transpose is ticked: stored as
					// [time=5][depth=20] they become [20][5], so plot2D treats the 20 depth values
					// as x points and the 5 times as index steps.
					if (!npd.doTranspose2D.get(i)) {
						 _vArray = _vArray.transpose(0, 1);
					}
					vDataV.add(_vArray);
					vDataNameV.add(getVariableString(xVariable, false));
				}
					
			}
			
			


			// now handle n-dim variables.
			for (int i = 0; i < profileVariableCount; i++){
			  if (npd.doPlot3DND.get(0)) { // we need to just do a 3D plot.
					
					Variable xVariable = netcdfFile.findVariable(npd.selVarsND.get(i));
					
					if (xVariable == null) {
						System.out.println("Couldn't find variable " + npd.selVarsND.get(i) + " - skipping");
					} else {
						v_vars[vi++] = xVariable;

		      	progressFrame.setText("Reading " + npd.selVarsND.get(i) + "");
			      Array _vArray = xVariable.read();
			      if (npd.doTransposeND.get(i)) {
			      	// For 3D the array is swapped on dimensions 1 and 2 only when ticked; plot3D
			      	// reads it as [index][y][x].
			      	_vArray = _vArray.transpose(1,2);
			      }

						vDataV.add(_vArray);
						vDataNameV.add(getVariableString(xVariable, false));
						v3D_n++;						
					}
				} else { // we need to do a 2D plot.  First, we perform slices on the indexes except to the axis and index parameters.
					Variable xVariable = netcdfFile.findVariable(npd.selVarsND.get(i));
          if (xVariable == null) {
						System.out.println("Couldn't find variable " + npd.selVarsND.get(i) + " - skipping");
					} else {
						v_vars[vi++] = xVariable;

						List<?> dimVList = xVariable.getDimensions();
						Vector<String> dimVN = new Vector<String>(dimVList.size());
						Iterator<?> diter = dimVList.iterator();
						ucar.nc2.Dimension d;
						while (diter.hasNext()) {
							d = (ucar.nc2.Dimension) diter.next();
							dimVN.add(d.getName());
						}
						int axisDimIndex  = -1;
						int indexDimIndex = -1;
						// Positions of the chosen axis and index dimensions in this variable;
						// indexOf gives -1 for a name the variable does not have.
						axisDimIndex = dimVN.indexOf(npd.axisVarND.get(i)); //this is the axis variable.
			      indexDimIndex = dimVN.indexOf(npd.indexVarND.get(i));  //this is the required index

						int[] dimVInt = npd.valDimND.get(i);

						progressFrame.setText("Reading " + npd.selVarsND.get(i) + "");
						Array xArray = xVariable.read();
						// Slicing from the highest dimension down keeps the lower positions valid,
						// since each slice removes one dimension. Example: dims [time, depth, lat,
						// lon], axis depth, index time, spinner values [0,0,3,7]: slice lon at 7,
						// then lat at 3, leaving [time][depth]; without Transpose ticked this
						// becomes [depth][time].
						for (int j = dimVInt.length - 1; j >= 0; j--) {
							if (j != axisDimIndex && j != indexDimIndex) {
								xArray = xArray.slice(j, dimVInt[j]); 
							}
						}
						if (!npd.doTransposeND.get(i)) {
							 xArray = xArray.transpose(0, 1);
						}

						vDataV.add(xArray);
						vDataNameV.add(getVariableString(xVariable, false));
						// A sliced ND variable is counted as a 2D variable, so the 2D block below
						// runs and its plot2D result is what setupGraph installs.
						variableCount2D++;						
					}
				}
        
			} 
			
			
			progressFrame.setText("Drawing");
			Fx fx = new Fx("");
			Array[] vdArray = new Array[vDataV.size()];
			String[] vdNameArray = new String[vDataNameV.size()];
			
			// In the 3D case variableCount2D is not raised, so when no rank-2 variables are
			// selected the plot3D result reaches setupGraph; more than one ND variable leaves the
			// empty Fx.
			if (v3D_n > 0) {
				if (profileVariableCount == 1) {		
					fx =  plot3D(vArray, getVariableString(xVar,true), yArray, getVariableString(yVar,true), iArray, getUnits(iVar), vDataV.get(0), vDataNameV.get(0), vDataNameV.get(0), npd);
				} else {
					System.out.println("3D Variables cannot be plotted with multiple profiles");
					
				}
				
			} else if (profileVariableCount > 0 ) {
				//Either 2D or ND
				if (profileVariableCount == 1) {
					//only one profile, and no 1D variables
					fx = plot2D(vArray, xVar.getName(), getVariableString(xVar,true),iArray, getUnits(iVar), vDataV.get(0), vDataNameV.get(0), getVariableString(v_vars[0],true),getVariableString(v_vars[0],false),npd);
				} else {
					//multiple profiles
					fx = plot2D(vArray, xVar.getName(), getVariableString(xVar,true),iArray, getUnits(iVar), vDataV.toArray(vdArray), vDataNameV.toArray(vdNameArray), "", npd);
				}
			}
				
		
			// Rank-2 plots label the index with the index variable's long name and units, whereas
			// the ND branch above uses its units alone.
			if (variableCount2D > 0) {
				if (variableCount2D == 1) {
					fx = plot2D(vArray, xVar.getName(), getVariableString(xVar,true),iArray, getVariableString(iVar,true), vDataV.get(0), vDataNameV.get(0), getVariableString(v_vars[0],true),getVariableString(v_vars[0],false),npd);
				} else {
					fx = plot2D(vArray, xVar.getName(), getVariableString(xVar,true),iArray, getVariableString(iVar,true), vDataV.toArray(vdArray), vDataNameV.toArray(vdNameArray), getVariableString(v_vars[0],true),npd);
				}
			} else {
				// Only reached with rank-1 variables alone, since mixed selections returned early.
				if (variableCount1D > 0) {
					//1D Graph
					if (variableCount1D == 1) {
						fx = plot1D(vArray, xVar.getName(), getVariableString(xVar,true), vDataV.get(0), vDataNameV.get(0), getVariableString(v_vars[0],true),getVariableString(v_vars[0],false), npd);
					} else if (variableCount1D > 1) {
						fx = plot1D(vArray, xVar.getName(), getVariableString(xVar,true), vDataV.toArray(vdArray), vDataNameV.toArray(vdNameArray), "","",npd);
					}
				}
			}
			// Even an empty Fx is installed, replacing whatever the cell showed.
			setupGraph(npd, fx);
			
		} catch (Exception ex) {
			System.out.println("Error Plotting");
			ex.printStackTrace();
		}


	}
	
	/**
	 * Installs fx in the record's cell: applies the saved scale styles, empties the panel, sets
	 * and selects the graph, subscribes the panel and the record to its events, updates the editor
	 * and window, and restores an indexed graph's label text and size.
	 */
	private void setupGraph(NetCDFPlotData npd, Fx fx) {

		GraphPanel gp = graphFrame.scopePanel.getGraphPanel(npd.row, npd.column);
		
		fx.setLocation(gp.getRow(), gp.getColumn());
		fx.setXScaleStyle(npd.xScaleStyle);
		fx.setYScaleStyle(npd.yScaleStyle);
		fx.globalMinMax();

		gp.setEmpty();
		gp.setGraph(fx);
		fx.setSelected(true);
		// Both listeners are added again for each new graph so later selection events reach this
		// panel and the record.
		gp.addGraphEventListener(this);
		gp.addGraphEventListener(npd);

		gp.setSelected(true);
		gp.repaint();
		if (graphFrame.graphEditor != null)
			graphFrame.graphEditor.setFields(gp.getGraph(), gp.getGraphType(), graphFrame.scopePanel);

		graphFrame.graphWindow.addGraph(fx, gp.getRow(), gp.getColumn());
		
		
		// set indexlabel and indexlabel size
		if (gp.graphIndexed != null) {
			if (npd.indexLabelS != null) {
				gp.graphIndexed.setIndexLabel(npd.indexLabelS);
				gp.graphIndexed.indexLabel.setIndexValue(gp.graphIndexed.currentIndex);
			}
			if (npd.indexLabelSize > 0)
				gp.graphIndexed.indexLabel.setSize(npd.indexLabelSize);
		}
		graphFrame.updateVCR();
	}
	

	

	/**
	 * Empties the panel with a selected border; if several have one the last in graphPanelV is
	 * used, and with none nothing changes.
	 */
	public static void clearSingle(GraphFrame graphFrame) {
		Object o;
		int n = 0;
		GraphPanel gp = null;
		Iterator<?> iter = graphFrame.graphPanelV.iterator();
		while (iter.hasNext()) {
			GraphPanel panel = (GraphPanel) iter.next();
			n++;
			if ((panel.getBorderSelected())) {
				gp = panel;
			}
		}
		if (gp != null) {
			gp.setEmpty();
			gp.repaint();
		}

	}

	/**
	 * Replaces the cell's record with a fresh snapshot of the controls; the new record is always
	 * appended last, which the Plot action relies on.
	 */
	protected void storePlotData(int row, int column) {
		int n = 0;
		NetCDFPlotData npd;
		Iterator<NetCDFPlotData> npdIT = plotData.iterator();
		while (npdIT.hasNext()) {
			npd = npdIT.next();
			if (npd.row == row && npd.column == column) {
				// The loop breaks right after removing, so the iterator is never advanced after
				// the list changed.
				plotData.remove(n);
				break;
			}
			n++;
		}
		npd = store();
		npd.row = row;
		npd.column = column;
		plotData.add(npd);
	}

	/**
	 * Loads the first record for the cell into the controls; with no record the controls stay as
	 * they are.
	 */
	protected void restorePlotData(int row, int column) {
		NetCDFPlotData npd;
		Iterator<NetCDFPlotData> npdIT = plotData.iterator();
		while (npdIT.hasNext()) {
			npd = npdIT.next();
			if (npd.row == row && npd.column == column) {
				restore(npd);
				return;
			}
		}
	}

	/**
	 * Single-variable line plot: copies the x array and the variable array into floats in index
	 * order and adds one Data1D; saved labels are used only when all three are present, otherwise
	 * the given names.
	 */
	protected Fx plot1D(Array xArray, String xN, String xL, Array vArray, String vL, String yL, String t, NetCDFPlotData npd) {

		Fx fx = new Fx("");
		if (ncpdOK(npd)) {
			fx.showLegend(npd.showLegend);
			fx.showLegendOutline(npd.showOutline);
			fx.setXLabel(npd.xLabelS);
			fx.setYLabel(npd.yLabelS);
			fx.setTitleLabel(npd.titleLabelS);
		} else {
			fx.setXLabel(xL);
			fx.setYLabel(yL);
			fx.setTitleLabel(t);
		}
		fx.setPlotSize(0.84f, 0.78f);
		fx.setXName(xN);
		// Both arrays are flattened whatever their rank; their lengths are not compared here and
		// both go to Data1D as they are.
		float[] valS = new float[(int) xArray.getSize()];
		float[] valD = new float[(int) vArray.getSize()];

		Index xi = xArray.getIndex();
		Index ii = vArray.getIndex();
		int n;
		for (n = 0; n < (int) xArray.getSize(); n++) {
			valS[n] = (float) xArray.getDouble(xi.set(n));
		}

		for (n = 0; n < (int) vArray.getSize(); n++) {
			valD[n] = (float) vArray.getDouble(ii.set(n));
		}

		fx.addDataset(new Data1D(vL, valS, valD));

		return fx;
	}

	/**
	 * Several line plots on one axis: one Data1D per variable, all sharing the same x values, on a
	 * plot area 0.66 wide instead of 0.84.
	 */
	protected Fx plot1D(Array xArray, String xN, String xL, Array[] vArray, String[] vL, String yL, String t, NetCDFPlotData npd) {

		Fx fx = new Fx("");
		if (ncpdOK(npd)) {
			fx.showLegend(npd.showLegend);
			fx.showLegendOutline(npd.showOutline);
			fx.setXLabel(npd.xLabelS);
			fx.setYLabel(npd.yLabelS);
			fx.setTitleLabel(npd.titleLabelS);
		} else {
			fx.setXLabel(xL);
			fx.setYLabel(yL);
			fx.setTitleLabel(t);
		}
		fx.setPlotSize(0.66f, 0.78f);
		fx.setXName(xN);
		float[] valS = new float[(int) xArray.getSize()];
		float[] valD;

		Index xi = xArray.getIndex();
		Index ii;

		int n;
		for (n = 0; n < (int) xArray.getSize(); n++) {
			valS[n] = (float) xArray.getDouble(xi.set(n));
		}

		for (int i = 0; i < vArray.length; i++) {
			Array vA = vArray[i];
			valD = new float[(int) vA.getSize()];
			ii = vA.getIndex();
			for (n = 0; n < (int) vA.getSize(); n++) {
				valD[n] = (float) vA.getDouble(ii.set(n));
			}
			fx.addDataset(new Data1D(vL[i], valS, valD));
		}

		return fx;
	}

	/**
	 * Indexed plot of one [x][index] array: the x values are passed to Data1D.interpolate with
	 * count shape[0] and the index values with count shape[1], then one Data1DIndex is added per
	 * index step m holding the shape[0] values at column m. A [20][5] array gives five datasets of
	 * 20 points. The result is wrapped in an Fx2D.
	 */
	protected Fx plot2D(Array xArray, String xName, String xL, Array xiArray, String xiName, Array vArray, String vName, String yL, String t,
			NetCDFPlotData npd) {

		Fxi fxi = new Fxi("");
		if (ncpdOK(npd)) {
			fxi.showLegend(npd.showLegend);
			fxi.showLegendOutline(npd.showOutline);
			fxi.setXLabel(npd.xLabelS);
			fxi.setYLabel(npd.yLabelS);
			fxi.setTitleLabel(npd.titleLabelS);
		} else {
			fxi.setXLabel(xL);
			fxi.setYLabel(yL);
			fxi.setTitleLabel(t);
		}
		fxi.setPlotSize(0.84f, 0.78f);
		fxi.setIndexLabel(xiName);

		Index xi = xArray.getIndex();
		Index vi = vArray.getIndex();
		Index ii = xiArray.getIndex();
		float valSize1[] = new float[(int) xArray.getSize()];
		int[] shape = vi.getShape();
		for (int m = 0; m < (int) xArray.getSize(); m++) {
			valSize1[m] = (float) xArray.getDouble(xi.set(m));
		}

		// Resampling ties the x and index values to the array's shape rather than to the length of
		// the axis or index variable.
		float[] valSize3r = Data1D.interpolate(valSize1, shape[0]);
		float valSize3[] = new float[(int) xiArray.getSize()];
		for (int m = 0; m < valSize3.length; m++) {
			valSize3[m] = (float) xiArray.getDouble(ii.set(m));
		}

		float[] valIDivisions = Data1D.interpolate(valSize3, shape[1]);

		for (int m = 0; m < valIDivisions.length; m++) {
			float[] valDSize2 = new float[shape[0]];
			for (int n = 0; n < valDSize2.length; n++) {
				valDSize2[n] = (float) vArray.getDouble(vi.set(n, m));
			}

			fxi.addDataset(new Data1DIndex(vName, valDSize2.length, valSize3r, valDSize2, valIDivisions[m]));
		}

		return (new Fx2D(fxi));
	}

	/**
	 * Same as the single version for each array in turn, with datasets named after their variable;
	 * it returns the Fxi itself at index percent 1.0 rather than an Fx2D, and sets no title when
	 * the record has no saved labels.
	 */
	protected Fx plot2D(Array xArray, String xName, String xL, Array xiArray, String xiName, Array[] vArray, String[] vName, String yL,
			NetCDFPlotData npd) {

		Fxi fxi = new Fxi("");
		if (ncpdOK(npd)) {
			fxi.showLegend(npd.showLegend);
			fxi.showLegendOutline(npd.showOutline);
			fxi.setXLabel(npd.xLabelS);
			fxi.setYLabel(npd.yLabelS);
			fxi.setTitleLabel(npd.titleLabelS);
		} else {
			fxi.setXLabel(xL);
			fxi.setYLabel(yL);
		}
		fxi.setIndexLabel(xiName);

		Index xi = xArray.getIndex();
		Index ii = xiArray.getIndex();
		Index vi;

		for (int k = 0; k < vArray.length; k++) {
			float valSize1[] = new float[(int) xArray.getSize()];
			for (int i = 0; i < (int) xArray.getSize(); i++) {
				valSize1[i] = (float) xArray.getDouble(xi.set(i));
			}

			float[] valSize3r = Data1D.interpolate(valSize1, vArray[k].getShape()[0]);
			float valSize3[] = new float[(int) xiArray.getSize()];
			for (int m = 0; m < valSize3.length; m++) {
				valSize3[m] = (float) xiArray.getDouble(ii.set(m));
			}

			float[] valIDivisions = Data1D.interpolate(valSize3, vArray[k].getShape()[1]);
			vi = vArray[k].getIndex();

			for (int j = 0; j < valIDivisions.length; j++) {
				float[] valDSize2 = new float[vi.getShape()[0]];
				for (int i = 0; i < valDSize2.length; i++) {
					valDSize2[i] = (float) vArray[k].getDouble(vi.set(i, j));
				}
				Data1DIndex d = new Data1DIndex(vName[k], valDSize2.length, valSize3r, valDSize2, valIDivisions[j]);
				d.name = vName[k];
				fxi.addDataset(d);
			}

		}
		fxi.setIndexPercent(1.0f);
		return (fxi);
	}

	/**
	 * 3D colour map of one [index][y][x] array: x values are resampled to shape[2], y values to
	 * shape[1] and index values to shape[0], and the cube is copied into a float[][][] of the same
	 * order. Saved colours are used only when both colours and locations are present.
	 */
	protected Fx plot3D(Array xArray, String xName, Array yArray, String yName, Array iArray, String iName, Array vArray, String vName, String title, NetCDFPlotData npd) {

		Index xi = xArray.getIndex();
		Index yi = yArray.getIndex();
		Index ii = iArray.getIndex();
		Index vi = vArray.getIndex();
		float valSize1[] = new float[(int) xArray.getSize()];
		
		for (int m = 0; m < (int) xArray.getSize(); m++) {
			valSize1[m] = (float) xArray.getDouble(xi.set(m));
		}
		float[] valSize3r = Data1D.interpolate(valSize1, vi.getShape()[2]);

		float valSize2[] = new float[(int) yArray.getSize()];
		for (int m = 0; m < (int) yArray.getSize(); m++) {
			valSize2[m] = (float) yArray.getDouble(yi.set(m));
		}
		float[] valSize2r = Data1D.interpolate(valSize2, vi.getShape()[1]);

		System.out.println();
		
		float valSize3[] = new float[(int) iArray.getSize()];
		for (int m = 0; m < (int) iArray.getSize(); m++) {
			valSize3[m] = (float) iArray.getDouble(ii.set(m));
		}
		float[] valIDivisions = Data1D.interpolate(valSize3, vi.getShape()[0]);
		
		float[][][] valDSize2 = new float[valIDivisions.length][valSize2r.length][valSize3r.length];
		for (int i = 0; i < valIDivisions.length; i++) {
			for (int j = 0; j < valSize2r.length; j++) {
				for (int k = 0; k < valSize3r.length; k++) {
					valDSize2[i][j][k] = (float) vArray.getDouble(vi.set(i, j, k));
				}
			}
		}
		ColorMap fxi;
		if (npd.colors != null && npd.location !=null) {
			fxi = new ColorMap(title, valDSize2, valSize3r, valSize2r, valIDivisions, npd.colors, npd.location);
		} else {
			fxi = new ColorMap(title, valDSize2, valSize3r, valSize2r, valIDivisions, null, null);
		}
		
		
		fxi.setXLabel(xName);
		fxi.setYLabel(yName);
		fxi.setZLabel(vName);
		fxi.setIndexLabel(iName);
		fxi.setIndexPercent(1.0f);
		return (new Fx3D(fxi));
	}

	/**
	 * True only when all three saved labels are set; otherwise plots fall back to names taken from
	 * the variables.
	 */
	private boolean ncpdOK(NetCDFPlotData npd) {
		if (npd.xLabelS == null || npd.yLabelS == null || npd.titleLabelS == null)
			return false;
		else
			return true;
	}

	/**
	 * Prefers the long_name attribute over the variable name, and adds units when label is true:
	 * name t with long_name Temperature and units K gives "Temperature (K)", or "Temperature" with
	 * label false.
	 */
	public String getVariableString(Variable var, boolean label) {
		String s = var.getName();
		Attribute a;
		String units = "";
		
		if ((a = var.findAttribute("long_name")) != null)
			s = a.getStringValue();
		if ((a = var.findAttribute("units")) != null)
			units = a.getStringValue();
		if (units != "" && label)
			s = s + " (" + units + ")";
		return s;
	}

	/**
	 * Returns the units string, or an empty string when the variable has none.
	 */
	public String getUnits(Variable var) {
		String units = var.getUnitsString();
		if (units != null)
			return units;
		else
			return "";
	}

	/**
	 * Lists sizes in reverse order: shape {3, 4, 5} gives "[5 x 4 x 3]", while the tooltip from
	 * getDimensionNameString lists names in declared order.
	 */
	private String getDimensionString(int[] shape) {
		String buttonName = new String();
		buttonName = "[";
		for (int l = shape.length - 1; l >= 0; l--) {
			buttonName += (shape[l] + ((l == 0) ? ("") : (" x ")));
		}
		buttonName += "]";
		return buttonName;
	}

	/**
	 * Lists dimension names in declared order, e.g. "[time x depth]".
	 */
	private String getDimensionNameString(Variable var) {
		String buttonName = "[";
		Iterator<?> iter = var.getDimensions().iterator();
		ucar.nc2.Dimension d;
		while (iter.hasNext()) {
			d = (ucar.nc2.Dimension) iter.next();
			buttonName += (d.getName() + (iter.hasNext() ? (" x ") : ((""))));
		}
		buttonName += "]";
		return buttonName;
	}

	public void actionPerformed(java.awt.event.ActionEvent e) {

		if (e.getActionCommand().equals("Plot")) {
			// Spinners are one-based; a destination panel of graph type 9 is refused.
			if (graphFrame.scopePanel.getGraphPanel(((Integer) rowsSP.getValue()).intValue() - 1, ((Integer) columnsSP.getValue()).intValue() - 1).getGraphType() == 9) {
				System.out.println("netcdfpanel cannot be graph destination");
			} else {
				// storePlotData appends the cell's record last, so the deferred job plots exactly
				// that record.
				storePlotData(((Integer) rowsSP.getValue()).intValue() - 1, ((Integer) columnsSP.getValue()).intValue() - 1);
				progressFrame.setVisible(true);
     		Runnable doPlot =
				new Runnable() {
					    public void run() {
								plot(plotData.get(plotData.size() - 1));
								progressFrame.setText("Cleaning Up");
								progressFrame.setVisible(false);
          }
				};
        try {
          SwingUtilities.invokeLater(doPlot);
        } catch (Exception exc){
        }
			}
		} else if (e.getActionCommand().equals("Clear All")) {
			int v = 0;
			v = JOptionPane.showInternalConfirmDialog(graphFrame, "Are you sure you want to clear all the graphs?", "Clear All?", JOptionPane.ERROR_MESSAGE);
			if (v == 0) {
				// Clear All also empties plotData, so saves and monitor refreshes skip the cleared
				// cells; Clear keeps the selected cell's record.
				graphFrame.clearAll();
				plotData.clear();
			}
		} else if (e.getActionCommand().equals("Clear")) {
			int v = 0;
			v = JOptionPane.showInternalConfirmDialog(graphFrame, "Are you sure you want to clear the selected graph?", "Clear Selected Graph?", JOptionPane.ERROR_MESSAGE);
			if (v == 0) {
				graphFrame.clearSingle();
			}
		} else if (e.getActionCommand().equals("Hide")) {
			System.out.println("Hiding");
			graphFrame.hideNetCDFPanel();
		}

	}

	/**
	 * Ctrl held while clicking a toggle adds it to the selection instead of replacing it; any key
	 * release clears the flag.
	 */
	public void keyPressed(KeyEvent e) {
		if (e.isControlDown()) {
			controlKey = true;
		}
	}

	public void keyReleased(KeyEvent e) {
		controlKey = false;
	}

	public void keyTyped(KeyEvent e) {
	}

	public boolean isFocusable() {
		return true;
	}

	@Override
	protected void draw(Graphics g, Graphics2D g2D) {
	}

	public static void updateGraphFrame(float[] data, Color[] col){
	}
	
	/**
	 * Makes variable toggles exclusive unless Ctrl is held, then refreshes monitor icons and
	 * dependent controls.
	 */
	class ToggleButtonListener implements ItemListener {
		public void itemStateChanged(ItemEvent event) {
			// A programmatic change is preceded by clicked = false, so the item event it fires
			// comes back here, sets clicked to true again and stops.
			if (!clicked) {
				clicked = true;
				return;
			}
			JToggleButton source = (JToggleButton) event.getItemSelectable();
			// Every toggle of every rank is cleared, then the clicked one is set again, so a click
			// without Ctrl leaves exactly that toggle selected, even when the click had deselected
			// it.
			if (!controlKey) {
				for (int k = 0; k < tb1V.size(); k++) {
					JToggleButton test = tb1V.elementAt(k);
					clicked = false;
					test.setSelected(false);
				}
				for (int k = 0; k < tb2V.size(); k++) {
					JToggleButton test = tb2V.elementAt(k);
					clicked = false;
					test.setSelected(false);
				}

				for (int k = 0; k < tbNV.size(); k++) {
					JToggleButton test = tbNV.elementAt(k);
					clicked = false;
					test.setSelected(false);
				}
				clicked = false;
				source.setSelected(true);
			}
			applyMonitorHighlight();
			enableControls();
		}
	}

	class FileMonitorListener implements ActionListener, ChangeListener {
		
		/**
		 * Start refreshes once at once, then schedules a timer that first runs after 1 ms and then
		 * every 1000 ms; Stop reopens the file and cancels the timer. Either way the button text,
		 * the spinner's enabled state and the icons are updated.
		 */
		public void actionPerformed(java.awt.event.ActionEvent e) {
			JButton jb = (JButton)e.getSource();
			if (e.getActionCommand().equals("Start Monitor")) {
				updateNetCDF();
				// Each start creates a new Timer, and a stopped one is cancelled.
				fileMonitor = new Timer();
				fileMonitor.schedule(new TimerTask() {
					int count = 0;
					long t, updateTime = System.currentTimeMillis();
				    @Override
				    public void run() {
				    	count++;
				    	// A file whose "running" global attribute becomes "false" stops the
				    	// monitor, reopens the file and resets the button to Start.
				    	if (netcdfFile.findGlobalAttribute("running") != null) {
				    		if (netcdfFile.findGlobalAttribute("running").getStringValue().equals("false")) {
				    			System.out.println("Stopping File Monitor: running = false");
				    			jb.setActionCommand("Start Monitor");
				        	jb.setText("Start");
				        	delaySP.setEnabled(true);
				        	reopenFile();
				        	fileMonitor.cancel();
				        	applyMonitorHighlight();
				    		} else if (count == delay && !globalInd) {
				    			try {
				    				SwingUtilities.invokeAndWait(new Runnable() {
				    					public void run() {
				    						updateNetCDF();
				    					}
				    				});
				    			} catch (Exception ex) {
				    				ex.printStackTrace();
				    			}
				    			count = 0;
				    			// A refresh that found changes shortens delay by 1 down to 10 and
				    			// records the time; two or more quiet refreshes lengthen it by 1
				    			// and reset the quiet count, so each further step needs two more
				    			// quiet refreshes. Example: delay 12 with steady changes goes 11,
				    			// then 10, and stays there.
				    			if (noChanges == 0) {
				    				if (delay > 10) {
				    					delay--;
				    				}
				    				updateTime = System.currentTimeMillis();
				    			} else if (noChanges >= 2) {
				    				delay++;
				    				noChanges = 0;
				    				System.out.println("delay = " + delay);
				    				t = System.currentTimeMillis();
				    				// After more than 108000000 ms without a change the monitor
				    				// stops itself just as the Stop button does.
				    				if (t - updateTime > 108000000) {
				    					jb.setActionCommand("Start Monitor");
									    	fileMonitor.cancel();
								        jb.setText("Start");
								        delaySP.setEnabled(true);
								        reopenFile();
				    				}
				    			}
				    			// The new delay is shown in the spinner, whose listener decodes
				    			// the same value back.
				    			delaySP.setValue(new Date(-timezoneOffset + delay * 1000));
				    		}
				    	}
				    }
				}, 1L, 1000L);
				// When another monitor is already active the timer is cancelled at once, although
				// the button still reads Stop.
				if (globalInd) {
					fileMonitor.cancel();
				  delaySP.setEnabled(false);
				}
				jb.setActionCommand("Stop Monitor");
				jb.setText("Stop");
				delaySP.setEnabled(false);		
			} else if (e.getActionCommand().equals("Stop Monitor")) {
				// Stopping reopens the file so later plots and templates use a handle that
				// includes all data written so far.
				reopenFile();
				fileMonitor.cancel();
				jb.setActionCommand("Start Monitor");
	      jb.setText("Start");
	      delaySP.setEnabled(true);
			}
			applyMonitorHighlight();
		}
		
		/**
		 * Reverses the encoding in init: a spinner showing 00:15 gives getTime() = 15000 - offset,
		 * and adding the offset and dividing by 1000 yields delay 15.
		 */
		public void stateChanged(ChangeEvent e) {
			JSpinner jsp = (JSpinner)e.getSource();
			delay = (int) (((Date)jsp.getValue()).getTime() + timezoneOffset)/1000;
		}
	}
	
	/**
	 * Moves the grid selection to the cell the spinners name; a panel of graph type 9 redirects
	 * the selection to cell (0, 1).
	 */
	class SpinnerListener implements ChangeListener {
		public void stateChanged(ChangeEvent e) {

			if (fireSpinner) { // suppressed while the spinners are set programmatically
				try {
					graphFrame.setSelected(true);
				} catch (Exception ex) {
					System.out.println("Could not select graphFrame");
				}
				int row = ((Integer) rowsSP.getValue()).intValue() - 1;
				int column = ((Integer) columnsSP.getValue()).intValue() - 1;

				GraphPanel gp = graphFrame.scopePanel.getGraphPanel(row, column);

				if (gp != null) {
					if (gp.getGraphType() == 9) {
						graphFrame.scopePanel.selectGraph(0, 1);
					} else {
						graphFrame.scopePanel.unselectAll();
						graphFrame.scopePanel.selectGraph(row, column);

					}
				}
			}
		}
	}
	
	/**
	 * The partner combo is found at the same position in the other vector, since the axis and
	 * index combo vectors are parallel.
	 */
	class ComboBoxListener implements ActionListener {

		public void actionPerformed(ActionEvent e) {
			JComboBox cb = (JComboBox) e.getSource();
			Object o;
			JComboBox amInCB = null;
			int n = -1;
			if ((n = cbAxNV.indexOf(cb)) != -1) {
				amInCB = cbInNV.get(n);
			} else if ((n = cbInNV.indexOf(cb)) != -1) {
				amInCB = cbAxNV.get(n);
			}

			// The axis and index combos must name different dimensions. On a collision, the
			// partner combo is moved to entry 0, or to entry 1 if this combo is on 0. The
			// partner's own listener then finds no conflict.
			if (cb.getSelectedIndex() == amInCB.getSelectedIndex()) {
				if (cb.getSelectedIndex() == 0) {
					amInCB.setSelectedIndex(1);
				} else {
					amInCB.setSelectedIndex(0);
				}
			}
			enableControls();
		}
	}
	
	/**
	 * Recomputes enabled and visible states from the toggles: a Transpose box follows its toggle;
	 * Plot 3D follows its ND toggle; ND slicing rows show only for a selected toggle without Plot
	 * 3D, with the axis and index dimensions greyed out; the Index column is enabled when any
	 * rank-2 or ND toggle is selected, and the Y Axis column only when a selected ND toggle has
	 * Plot 3D ticked.
	 */
	private void enableControls() { // responds to a switch in any of the buttons
		boolean has2D, has3D;
		has2D = has3D = false;
		for (int n = 0; n < tb2V.size(); n++) {
			JToggleButton jtb = tb2V.get(n);
			JCheckBox jcb = cbT2V.get(n);
			jcb.setEnabled(jtb.isSelected());
			if (jtb.isSelected()) {
				has2D = true;
			}
		}
		
		for (int n = 0; n < tbNV.size(); n++) {
			JCheckBox tb3D = cb3V.get(n);
			JToggleButton pbd = tbNV.get(n);
			tb3D.setEnabled(pbd.isSelected());
			if (pbd.isSelected() && tb3D.isSelected()) {
				has3D = true;
			}
		}
		
		for (int n = 0; n < tbNV.size(); n++) {
			JToggleButton jtb = tbNV.get(n);
			boolean gsT3D = cb3V.get(n).isSelected();
			boolean evPref = ((!gsT3D)&&(jtb.isSelected()));
			JCheckBox jcb = cbTNV.get(n);
			jcb.setEnabled(jtb.isSelected());
			
			JComboBox aCB = cbAxNV.get(n);
			JComboBox iCB = cbInNV.get(n);
			JLabel[] lA = lblNV.get(n);
			JSpinner[] sA = spNV.get(n);
			
			aCB.setVisible(evPref);
			iCB.setVisible(evPref);
			
			for (int i = 0; i < lA.length; i++) {
				lA[i].setVisible(evPref);
				sA[i].setVisible(evPref);
			}
			for (int i = 0; i < lA.length; i++) {
		  	boolean enableds = (i != aCB.getSelectedIndex() && i != iCB.getSelectedIndex());
				lA[i].setEnabled(enableds);
				sA[i].setEnabled(enableds);
			}
			if (jtb.isSelected())
				has2D = true;
		}
		
		for (JRadioButton jrb : rbIn1V) {
			jrb.setEnabled(has2D);
		}
		dimInL.setEnabled(has2D);
		
		for (JRadioButton jrb : rbYAx1V) {
			jrb.setEnabled(has3D);
		}
		dimYAxL.setEnabled(has3D);
	}

	/**
	 * Loads a template when a combo entry is chosen and handles Save, Delete and Reload,
	 * refreshing the combo from disk afterwards.
	 */
	class TemplateListener implements ItemListener, ActionListener {
		private JComboBox comboBox = null;

		public TemplateListener(JComboBox cb) {
			comboBox = cb;
		}

		private void loadTemplate(String name) {
			openTemplate(new File(dirElvisSettings, name + ".xml"));
		}

		/**
		 * Ignores programmatic changes and typed text that matches no entry (index -1); only a
		 * selection, not a deselection, loads a template.
		 */
		public void itemStateChanged(ItemEvent event) {
			if (!opentemplate)
				return;
			if (((JComboBox) (event.getItemSelectable())).getSelectedIndex() == -1) {
				return;
			}
			if (event.getStateChange() == ItemEvent.SELECTED) {
				loadTemplate((String) event.getItem()); // opens a template
			}
		}

		/**
		 * Save and Delete use the combo's current text, so typing a new name and pressing Save
		 * creates a new template file.
		 */
		public void actionPerformed(ActionEvent event) {
			boolean del = false;
			if (event.getActionCommand().equals("Save Template")) {
				saveTemplate(new File(dirElvisSettings, (String) openCB.getSelectedItem() + ".xml"));
			} else if (event.getActionCommand().equals("Delete Template")) {
				del = true;
				new File(dirElvisSettings, (String) openCB.getSelectedItem() + ".xml").delete();
			} else if (event.getActionCommand().equals("Reload Template")) {
				loadTemplate((String) comboBox.getSelectedItem());
			}

			String[] files = dirElvisSettings.list(new FilenameFilter() {
				public boolean accept(File dir, String name) {
					if (name.endsWith(".xml"))
						return true;
					else
						return false;
				}
			});

			// The combo is rebuilt from the folder with opentemplate false, so removing, adding
			// and reselecting items loads nothing; after a delete the old name is not reselected.
			opentemplate = false;
			String n = (String) openCB.getSelectedItem();
			System.out.println("this is the previous n " + n);
			openCB.removeAllItems();
			for (int k = 0; k < files.length; k++) {
				files[k] = files[k].replaceAll(".xml", "");
				openCB.addItem(files[k]);

			}
			if (!del)
				openCB.setSelectedItem(n);

			opentemplate = true;
		}
	}

	/**
	 * Snapshots the controls into a record with row and column -1, which the caller sets. Entries
	 * appended to selVars2D and doTranspose2D, and to selVarsND and its six companion lists, are
	 * added together, so index i in each refers to the same variable.
	 */
	protected NetCDFPlotData store() {
		NetCDFPlotData npd = new NetCDFPlotData(-1, -1);
		JToggleButton jtb;
		JRadioButton jrb;
		JCheckBox jcb, jcb3;

		// The axis, index and y-axis names come from whichever radio is selected in each column,
		// whether or not that row's toggle is selected.
		for (int n = 0; n < tb1V.size(); n++) { // cycle through variables and
												// add to npd
			jtb = tb1V.get(n);
			if (jtb.isSelected())
				npd.selVars1D.add(jtb.getActionCommand());

			jrb = rbAx1V.get(n);
			if (jrb.isSelected())
				npd.axisScale1D = jtb.getActionCommand();

			jrb = rbIn1V.get(n);
			if (jrb.isSelected())
				npd.indexScale1D = jtb.getActionCommand();

			jrb = rbYAx1V.get(n);
			if (jrb.isSelected())
				npd.yaxisScale1D = jtb.getActionCommand();

		}

		for (int n = 0; n < tb2V.size(); n++) { // cycle through variables and
												// add to npd
			jtb = tb2V.get(n);
			if (jtb.isSelected()) {
				npd.selVars2D.add(jtb.getActionCommand());
				System.out.println(npd.selVars2D.toString());
				jcb = cbT2V.get(n);
				npd.doTranspose2D.add(jcb.isSelected());

			}
		}

		// Each ND entry keeps the spinner values and names in dimension order plus the chosen axis
		// and index dimension names.
		for (int n = 0; n < tbNV.size(); n++) { // cycle through variables and
												// add to npd
			jtb = tbNV.get(n);
			if (jtb.isSelected()) {
				npd.selVarsND.add(jtb.getActionCommand());

				jcb = cbTNV.get(n);
				npd.doTransposeND.add(new Boolean(jcb.isSelected()));
				
				jcb3 = cb3V.get(n);
				npd.doPlot3DND.add(jcb3.isSelected());

				JSpinner[] spA = spNV.get(n);
				int[] intA = new int[spA.length];
				String[] nameA = new String[spA.length];
				for (int i = 0; i < intA.length; i++) {
					intA[i] = ((Integer) spA[i].getValue()).intValue();
					nameA[i] = spA[i].getName();
				}
				npd.valDimND.add(intA);
				npd.nameDimND.add(nameA);

				JComboBox axCB = cbAxNV.get(n);
				npd.axisVarND.add((String) axCB.getSelectedItem());

				JComboBox inCB = cbInNV.get(n);
				npd.indexVarND.add((String) inCB.getSelectedItem());

			}
		}
		return npd;
	}

	/**
	 * Sets the controls from a record: toggles selected by variable name, radios by the saved axis
	 * names, Transpose and Plot 3D boxes, slicing spinners and combos, then refreshes icons and
	 * dependent controls.
	 */
	protected void restore(NetCDFPlotData npd) {
		try {
			// With controlKey set, the toggle changes below do not make ToggleButtonListener clear
			// the other toggles.
			controlKey = true;
			for (int n = 0; n < tb1V.size(); n++) { // cycle through variables
				JToggleButton jtb = tb1V.get(n);
				if (npd.selVars1D.contains(jtb.getActionCommand()))
					jtb.setSelected(true);
				else
					jtb.setSelected(false);

				if (jtb.getActionCommand().equals(npd.axisScale1D)) {
					JRadioButton jrb = rbAx1V.get(n);
					jrb.setSelected(true);
				}
				if (jtb.getActionCommand().equals(npd.indexScale1D)) {
					JRadioButton jrb = rbIn1V.get(n);
					jrb.setSelected(true);
				}

				if (jtb.getActionCommand().equals(npd.yaxisScale1D)) {
					JRadioButton jrb = rbYAx1V.get(n);
					jrb.setSelected(true);
				}
			}

			for (int n = 0; n < tb2V.size(); n++) { // cycle through variables
				JToggleButton jtb = tb2V.get(n);
				int indx = npd.selVars2D.indexOf(jtb.getActionCommand());
				if (npd.selVars2D.contains(jtb.getActionCommand())) {
					jtb.setSelected(true);
					JCheckBox b = cbT2V.get(n);

					// indx is the variable's position in the record's 2D lists, which store keeps
					// parallel.
					b.setSelected(npd.doTranspose2D.get(indx));
				} else
					jtb.setSelected(false);
			}

			for (int n = 0; n < tbNV.size(); n++) { // cycle through variables
				JToggleButton jtb = tbNV.get(n);
				if (npd.selVarsND.contains(jtb.getActionCommand())) {
					int indx = npd.selVarsND.indexOf(jtb.getActionCommand());
					jtb.setSelected(true);

					JCheckBox b = cbTNV.get(n);
					b.setSelected(npd.doTransposeND.get(indx).booleanValue());
					
					JCheckBox gsB = cb3V.get(n);
					gsB.setSelected(npd.doPlot3DND.get(indx));

					JSpinner[] spA = spNV.get(n);
					int[] intA = npd.valDimND.get(indx);
					String[] nameA = npd.nameDimND.get(indx);

					// Spinners are matched by dimension name rather than position, so saved values
					// land on the dimension they were taken from.
					for (int i = 0; i < spA.length; i++) {
						for (int k = 0; k < nameA.length; k++) {
							String spANm = spA[i].getName();
							if (spANm.equals(nameA[k])) {
								spA[i].setValue(intA[k]);
							}
						}
					}
					// Setting the combos fires ComboBoxListener, which moves the partner combo if
					// both now name the same dimension.
					JComboBox acb = cbAxNV.get(n);
					acb.setSelectedItem(npd.axisVarND.get(indx));
					JComboBox cbi = cbInNV.get(n);
					cbi.setSelectedItem(npd.indexVarND.get(indx));

				} else
					jtb.setSelected(false);
			}
			applyMonitorHighlight();
			controlKey = false;
			enableControls();
		} catch (Exception ex) {
			controlKey = false;
			System.out.println("NetCDFPlotData does not match NetCDFPanel for current file");
		}
	}

	/**
	 * True when at least one variable the record selects, of any rank, has a toggle in this panel;
	 * openTemplate refuses a template containing a plot for which this is false.
	 */
	protected boolean validate(NetCDFPlotData npd) {
		boolean isOK = false;
		JToggleButton jtb;

		for (int n = 0; n < tb1V.size(); n++) {
			jtb = tb1V.get(n);
			if (npd.selVars1D.contains(jtb.getActionCommand()))
				isOK = true;
		}

		for (int n = 0; n < tb2V.size(); n++) {
			jtb = tb2V.get(n);
			if (npd.selVars2D.contains(jtb.getActionCommand())) {
				isOK = true;
			}
		}

		for (int n = 0; n < tbNV.size(); n++) {
			jtb = tbNV.get(n);
			if (npd.selVarsND.contains(jtb.getActionCommand())) {
				isOK = true;
			}
		}

		return isOK;
	}


}
