import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import sv.cppgservlet.CPPGRequest;
import sv.graph.browser.BrowserHook;
import sv.graph.browser.URLBrowser;

/**
 * Internal frame for creating, retrieving and displaying plasma data
 * and full wave solutions.
 */
public class PlasmaFrame extends JInternalFrame  implements ActionListener, BrowserHook, ChangeListener, HyperlinkListener, KeyListener {
    /**
     * Holds the plasma file name sent to the import servlet; isHooked also writes the chosen name
     * here when a plasma is picked through a browser.
     */
    JTextField plasmaTF;
    /**
     * These five fields make up the run request: the Get handler joins their texts with spaces in
     * the order host, path, run ID, time, time average.
     */
    JTextField hostTF;
    JTextField pathTF;
    /**
     * The text is passed through fixRunID before use, so any letters in it are sent as two-digit
     * numbers.
     */
    JTextField runIDTF;
    JTextField timeTF;
    JTextField timeAvgTF;
    /**
     * Only the Save As chooser writes this field; the Get handler reads trxpl.cdf whatever this
     * field contains.
     */
    JTextField netcdfTF;
    /**
     * Holds the solution file name; the OutputTF handler trims it before use, and the chooser and
     * browser paths overwrite it with the accepted name.
     */
    JTextField outputTF;
    /**
     * Scale factors read by rescale; each must parse as a float greater than zero.
     */
    JTextField neScaleTF;
    JTextField teScaleTF;
    JTextField bScaleTF;
    /**
     * A single border object whose title shows the current plasma file; setBorder is called again
     * after each setTitle so that the panel picks up the new title.
     */
    TitledBorder plotBorder;
    JPanel plotP;
    /**
     * Static, so the assignment in the constructor replaces it for every PlasmaFrame; all handlers
     * reach the application state through it.
     */
    static Fwr fwr;
    JCheckBox antennaCB;
    JCheckBox pathCB;
    JCheckBox gridCB;
    /**
     * outputCB, cutoffCmB and paraxialCB share one branch of actionPerformed that tells them apart
     * only by the selected item's text, so the item strings must stay distinct across the three
     * lists.
     */
    JComboBox outputCB;
    JComboBox cutoffCmB;
    JComboBox paraxialCB;
    JComboBox graphsCB;
    JLabel xmodeLabel = new JLabel("    X Mode Cut Off");
    JRadioButton tiB;
    JRadioButton qB;
    JSpinner paraxialSP;
    /**
     * Owns the plotted arrays (ne, te, b, ti, q, cutoffs, grids) and the display flags that this
     * frame sets directly.
     */
    DrawingPanel drawingP;
    int zoom = 1;
    /**
     * Last plasma file name chosen; it is set to null when Save As cannot resolve a path, and the
     * variable-switch handlers skip the vacuum and Z-range refresh while it is null.
     */
    String fname = new String("");
    /**
     * Name of the last solution file tried; it stays null if the chooser's getCanonicalPath call
     * throws.
     */
    String outputFname = new String("");
    /**
     * One of NE, TE, B, TI or Q. It is passed to getImage so that a newly loaded plasma is drawn
     * with the variable already selected, and the radio handlers keep it equal to
     * drawingP.displayVariable.
     */
    int plotVariable = 0;
    /**
     * Only one of these two flags is true after either browser is opened; isHooked uses them to
     * decide whether a chosen file is a plasma or a solution.
     */
    boolean browseForInput = false;
    boolean browseForOutput = false;

    /**
     * The width and height are passed to the DrawingPanel constructor.
     */
    static final int IMAGE_WIDTH = 696;  //drawing panel width
    static final int IMAGE_HEIGHT = 580;  //drawing panel height
    /**
     * Codes for the radio-selected plot variable, stored both in plotVariable and in
     * drawingP.displayVariable.
     */
    static final int NE = 0;
    static final int TE = 1;
    static final int B  = 2;
    static final int TI = 3;
    static final int Q  = 4;
    static final int CUTOFF = 3;

    /**
     * Set once a solution file has been accepted; it lets the n_e handler enable outputCB again.
     */
    private boolean outputFile = false;
    /**
     * Model parameter fields. Reset restores them to the same defaults the constructor uses, and
     * rungenxpl sends them in a fixed order.
     */
    private JTextField rTF,aTF,bTF,gammaTF,nTF,tTF,vTF,eTF,shiftTF;
    
    /**
     * The browser opened most recently; browse disposes this one after a successful load.
     */
    private URLBrowser urlBrowser;

    /**
     * Needs an Fwr whose colorBand, antenna, receiverV, full and vacuum objects already exist,
     * because the DrawingPanel is built from them near the end of this constructor.
     */
    public PlasmaFrame(Fwr frame) {
        // The JInternalFrame arguments are title, resizable, closable, maximizable and
        // iconifiable, so iconifying is the only one of these allowed.
        super("Plasma", false,
                false,
                false,
                true);
        this.fwr = frame;
        // Sized to hold the 696 by 580 drawing panel with the tab strip above it and the control
        // column beside it.
        setSize(940,700);

        JLabel plasmaLabel = new JLabel("Plasma File Name:");
        plasmaTF = new JTextField("",25);
        // Pressing Enter in the field and clicking Import File both send PlasmaFileImport, so both
        // take the servlet import path.
        plasmaTF.setActionCommand("PlasmaFileImport");
        plasmaTF.addActionListener(this);

        JButton importButton = new JButton("Import File");
        importButton.setActionCommand("PlasmaFileImport");
        importButton.addActionListener(this);

        JButton plotButton = new JButton("Plot");
        plotButton.setActionCommand("PlasmaPlot");
        plotButton.addActionListener(this);

        // PLASMA INPUT FILE
        FlowLayout borderLayout = new FlowLayout(FlowLayout.CENTER,5,5);
        JPanel plasmaInputPanel = new JPanel();

        TitledBorder plasmaBorder = new TitledBorder("Plasma Input File");
        plasmaInputPanel.setBorder(plasmaBorder);
        // The same FlowLayout instance is also given to outputPanel; FlowLayout keeps no
        // per-container state, so one instance can lay out both.
        plasmaInputPanel.setLayout(borderLayout);

        plasmaInputPanel.add(plasmaLabel);
        plasmaInputPanel.add(plasmaTF);
        plasmaInputPanel.add(importButton);

        JPanel inputPanel = new JPanel();
        inputPanel.setLayout(new BoxLayout(inputPanel, BoxLayout.Y_AXIS));

        //RETRIEVE GENERATED PLASMA
        JLabel hostLabel = new JLabel("Host");
        // These default texts are sent unchanged if the user does not edit them before pressing
        // Retrieve.
        hostTF = new JTextField("transp.plasma-lab.example", 12);
        JLabel pathLabel = new JLabel("   Path");
        pathTF = new JTextField("transp_nstx", 10);
        JLabel runIDLabel = new JLabel("   Run ID");
        runIDTF = new JTextField("108730A83", 7);
        JLabel timeLabel = new JLabel("   Time");
        timeTF = new JTextField(".25", 5);
        JLabel timeAvgLabel = new JLabel("   Time Avg");
        timeAvgTF = new JTextField(".005", 5);
        JLabel spacerLabel = new JLabel("   ");
        JButton retrieveButton = new JButton("Retrieve");
        // The Retrieve button sends the command Get, which runs the retrieval through the servlet.
        retrieveButton.setActionCommand("Get");
        retrieveButton.addActionListener(this);

        netcdfTF = new JTextField("trxpl.cdf", 15);

        JButton saveAsButton = new JButton("Save As");
        saveAsButton.setActionCommand("SaveAs");
        saveAsButton.addActionListener(this);

        JPanel retrieveRowPanel1 = new JPanel(new FlowLayout(FlowLayout.CENTER,5,5));
        
        retrieveRowPanel1.add(hostLabel);
        retrieveRowPanel1.add(hostTF);
        retrieveRowPanel1.add(pathLabel);
        retrieveRowPanel1.add(pathTF);
        retrieveRowPanel1.add(runIDLabel);
        retrieveRowPanel1.add(runIDTF);
        retrieveRowPanel1.add(timeLabel);
        retrieveRowPanel1.add(timeTF);
        retrieveRowPanel1.add(timeAvgLabel);
        retrieveRowPanel1.add(timeAvgTF);

        JPanel retrieveRowPanel2 = new JPanel(new FlowLayout(FlowLayout.CENTER,5,5));
        retrieveRowPanel2.add(saveAsButton);
        retrieveRowPanel2.add(netcdfTF);
        retrieveRowPanel2.add(spacerLabel);
        retrieveRowPanel2.add(retrieveButton);

        JPanel retrievePanel = new JPanel();
        retrievePanel.setLayout(new BoxLayout(retrievePanel, BoxLayout.Y_AXIS));

        TitledBorder retrieveBorder = new TitledBorder("Retrieve ne, Te, |B| from mdsPlus");
        retrievePanel.setBorder(retrieveBorder);
        retrievePanel.add(retrieveRowPanel1);
        retrievePanel.add(retrieveRowPanel2);

        //LOAD OUTPUT
        JLabel outputLabel = new JLabel("Computed Output");
        // Starts as five spaces; the OutputTF handler trims the text before it builds the File.
        outputTF = new JTextField("     ",25);
        outputTF.setActionCommand("OutputTF");
        outputTF.addActionListener(this);

        //PLASMA PARAMETERS
        JPanel paramsPanel = new JPanel(new FlowLayout(FlowLayout.CENTER,5,5));
        // Labels use Swing HTML rendering for subscripts, superscripts and Greek letters; the text
        // fields beside them carry the values.
        JLabel rLabel = new JLabel("<HTML><b>R<sub>0</sub>&nbsp;&nbsp;<i>m</i></HTML>");
        rTF = new JTextField("3.",5);
        rTF.setToolTipText("Major radius - meters");
        JLabel aLabel = new JLabel("<HTML><b>&nbsp;&nbsp;a&nbsp;&nbsp;<i>m</i></HTML>");
        aTF = new JTextField("1.",5);
        aTF.setToolTipText("Minor radius - meters");
        JLabel bLabel = new JLabel("<HTML><b>&nbsp;&nbsp;B<sub>0</sub>&nbsp;&nbsp;<i>T</i></HTML>");
        bLabel.setToolTipText("<HTML>B = R<sub>0</sub>B<sub>0</sub>/R<br></HTML>");
        bTF = new JTextField("3.",5);
        bTF.setToolTipText("Magnetic field - tesla");
        // n0 is entered in units of 10^19 per cubic metre; rungenxpl multiplies the entry by 1e19
        // before sending it.
        JLabel nLabel = new JLabel("<HTML><b>&nbsp;&nbsp;&nbsp;n<sub>0</sub>&nbsp;&nbsp;x 10<sup>19</sup>&nbsp;&nbsp;<i>m<sup>-3</sup></i></HTML>");
        nLabel.setToolTipText("<HTML>n = n<sub>0</sub>(1 - (r/a)<sup>2</sup>)<sup>&#947;<sub>n</sub></sup><br></HTML>");
        nTF = new JTextField("6.",5);
        nTF.setToolTipText("Density - electrons per cubic meter");
        JLabel tLabel = new JLabel("<HTML><b>&nbsp;&nbsp;&nbsp;T<sub>0</sub>&nbsp;&nbsp;<i>keV</i></HTML>");
        tLabel.setToolTipText("<HTML>T = T<sub>0</sub>(1 - (r/a)<sup>2</sup>)<sup>&#947;<sub>T<br></HTML>");
        tTF = new JTextField("10.",5);
        tTF.setToolTipText("Temperature - kilo electron volt");
        JLabel gammaTLabel = new JLabel("<HTML><b>&#947;<sub>T</sub></HTML>");
        gammaTLabel.setToolTipText("<HTML>T = T<sub>0</sub>(1 - (r/a)<sup>2</sup>)<b><sup>&#947;<sub>T<br></HTML>");
        // gammaTF holds the temperature exponent and vTF the density exponent; rungenxpl sends vTF
        // before gammaTF.
        gammaTF = new JTextField("3.",5);
        gammaTF.setToolTipText("exponent to temperature equation");
        JLabel gammaNLabel = new JLabel("<HTML><b>&#947;<sub>n</sub></HTML>");
        gammaNLabel.setToolTipText("<HTML>n = n<sub>0</sub>(1 - (r/a)<sup>2</sup>)<b><sup>&#947;<sub>n</sub></sup><br></HTML>");
        vTF = new JTextField("1.",5);
        vTF.setToolTipText("exponent to density equation");
        JLabel ellipticityLabel = new JLabel("<HTML><b>Ellipticity</HTML>");
        eTF = new JTextField("1.",5);
        eTF.setToolTipText("Ellipticity");
        JLabel shiftLabel = new JLabel("<HTML><b>&nbsp;&nbsp;&nbsp;Shift %</HTML>");
        shiftTF = new JTextField("0.",5);
        // rungenxpl divides this percentage by 100 and clamps the result to the range 0 to 0.70.
        shiftTF.setToolTipText("Shift %  0. - 70.");

        JButton displayButton = new JButton("Display");
        displayButton.setActionCommand("Display");
        displayButton.addActionListener(this);
        // Display runs rungenxpl after the credential check, which builds a new model plasma from
        // these fields.
        displayButton.setToolTipText("Compute and display new plasma");

        JButton resetButton = new JButton("Reset");
        resetButton.setActionCommand("Reset");
        resetButton.addActionListener(this);
        resetButton.setToolTipText("Reset parameters");

        paramsPanel.add(rLabel);
        paramsPanel.add(rTF);
        paramsPanel.add(aLabel);
        paramsPanel.add(aTF);
        paramsPanel.add(nLabel);
        paramsPanel.add(nTF);
        paramsPanel.add(gammaNLabel);
        paramsPanel.add(vTF);
        paramsPanel.add(tLabel);
        paramsPanel.add(tTF);
        paramsPanel.add(gammaTLabel);
        paramsPanel.add(gammaTF);
        paramsPanel.add(bLabel);
        paramsPanel.add(bTF);

        JPanel controlPanel2 = new JPanel();
        // Lays out the ellipticity and shift fields, Display and Reset in a second row below the
        // main parameter row.
        BoxLayout controlLayout2 = new BoxLayout(controlPanel2, BoxLayout.X_AXIS);
        controlPanel2.add(ellipticityLabel);
        controlPanel2.add(eTF);
        controlPanel2.add(shiftLabel);
        controlPanel2.add(shiftTF);
        controlPanel2.add(new JLabel("    "));
        controlPanel2.add(displayButton);
        controlPanel2.add(new JLabel("       "));
        controlPanel2.add(resetButton);

        JPanel paramPanel = new JPanel();
        paramPanel.setLayout(new BoxLayout(paramPanel, BoxLayout.Y_AXIS));

        TitledBorder paramBorder = new TitledBorder("Plasma Parameters");
        paramPanel.setBorder(paramBorder);
        paramPanel.add(paramsPanel);
        paramPanel.add(controlPanel2);

        JButton loadButton = new JButton("Load");
        loadButton.setActionCommand("OutputBrowse");
        loadButton.addActionListener(this);

        JPanel outputPanel = new JPanel();
        TitledBorder outputBorder = new TitledBorder("Full Wave Output File");
        outputPanel.setBorder(outputBorder);
        outputPanel.setLayout(borderLayout);
        outputPanel.add(outputLabel);
        outputPanel.add(outputTF);
        outputPanel.add(loadButton);

        // Tabs sit on the left. Their tooltips and colours are set by index, so they depend on the
        // order of the add calls below.
        JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.LEFT);
        
        // stateChanged receives both tab changes and spinner changes, and it treats any source
        // other than the spinner as this tab pane.
        tabbedPane.addChangeListener(this);
        tabbedPane.add("Model Plasma", paramPanel);
        tabbedPane.setToolTipTextAt(0, "Create parametrically");
        tabbedPane.setForegroundAt(0, Color.red);
        tabbedPane.add("Retrieve TRANSP Run", retrievePanel);
        tabbedPane.setToolTipTextAt(1, "Retrieve ne, Te, |B| from MDS+");
        tabbedPane.setForegroundAt(1, Color.red);
        tabbedPane.add("Import Plasma Input File", plasmaInputPanel);
        tabbedPane.setToolTipTextAt(2, "Load input .cdf file");
        tabbedPane.setForegroundAt(2, Color.red);
        tabbedPane.add("Load Full Wave Solution", outputPanel);
        // The fourth tab keeps the default foreground, unlike the three input tabs set to red.
        tabbedPane.setToolTipTextAt(3, "Retrieve solution from .cdf file");
        
        inputPanel.add(tabbedPane);

        //PLOT PANEL
        plotP = new JPanel(new FlowLayout(FlowLayout.CENTER,5,0));
        plotBorder = new TitledBorder("Plot");
        plotP.setBorder(plotBorder);

        // Selected at start, matching the initial plotVariable of NE.
        JRadioButton neRadio = new JRadioButton("<HTML><b>n<sub>e</sub>&nbsp;&nbsp;electrons/m<sup>3</sup></HTML>", true);
        neRadio.setActionCommand("n_e");
        neRadio.addActionListener(this);

        JRadioButton teRadio = new JRadioButton("<HTML><b>T<sub>e</sub>&nbsp;&nbsp;keV</HTML>", false);
        teRadio.setActionCommand("T_e");
        teRadio.addActionListener(this);

        JRadioButton bRadio = new JRadioButton("|B|  Tesla", false);
        bRadio.setActionCommand("|B|");
        bRadio.addActionListener(this);

        // Ti and Q are created selected, but the ButtonGroup keeps only one selection: a selected
        // button added after the first is deselected, so n_e, added first, stays selected at the
        // start, matching plotVariable NE.
        tiB = new JRadioButton("<HTML><b>T<sub>i</sub></HTML>", true);
        tiB.setActionCommand("ti");
        tiB.addActionListener(this);

        qB = new JRadioButton("<HTML><b>Q Profile</HTML>", true);
        qB.setActionCommand("q");
        qB.addActionListener(this);

        ButtonGroup group = new ButtonGroup();
        group.add(neRadio);
        group.add(teRadio);
        group.add(bRadio);
        group.add(tiB);
        group.add(qB);

        // setMode depends on this order: index 1 is the O-mode entry and index 2 is the LX-mode
        // entry.
        String[] cutoffItems = {"Hide Cut Off","O-mode Cut Off","LX-mode Cut Off", "RX-mode Cut Off"};
        cutoffCmB = new JComboBox(cutoffItems);
        cutoffCmB.addActionListener(this);
        cutoffCmB.setAlignmentX(Component.RIGHT_ALIGNMENT);

        // Item texts are matched exactly in actionPerformed to set drawOutput and blendOutput.
        String[] outputItems = {"Display FW Solution", "Blend FW Solution", "Hide FW Solution"};
        outputCB = new JComboBox(outputItems);
        outputCB.addActionListener(this);
        outputCB.setAlignmentX(Component.RIGHT_ALIGNMENT);

        String[] paraxialItems = {"Paraxial In/Out", "Paraxial Incoming", "Paraxial Outgoing"};
        paraxialCB = new JComboBox(paraxialItems);
        paraxialCB.addActionListener(this);
        paraxialCB.setAlignmentX(Component.RIGHT_ALIGNMENT);

        // The leading spaces are part of the strings that actionPerformed compares, and the first
        // entry acts as a header that opens no graph.
        String[] graphItems = {"Graphs","  ne graph","  Te graph","  |B| graph", "  Ti graph","  Q Profile", "  O-mode graph", "  LX-mode graph", "  RX-mode graph", "  Solution graph"};
        graphsCB = new JComboBox(graphItems);
        graphsCB.addActionListener(this);
        graphsCB.setAlignmentX(Component.RIGHT_ALIGNMENT);

        // The three scale fields start at 1.0 and are only read when Rescale is pressed.
        neScaleTF = new JTextField("1.0", 5);
        teScaleTF = new JTextField("1.0", 5);
        bScaleTF = new JTextField("1.0", 5);

        JButton rescaleButton = new JButton("Rescale");
        rescaleButton.setActionCommand("Rescale");
        rescaleButton.addActionListener(this);

        //control panel beside the image
        JPanel controlPanel = new JPanel();

        //layout the control panel
        GridBagLayout gridBag = new GridBagLayout();
        // One constraints object is reused for every cell, so gridwidth and insets carry over
        // until they are set again; for example, outputCB in row 6 inherits the 10-pixel bottom
        // inset set for row 5.
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.fill = GridBagConstraints.HORIZONTAL;
        controlPanel.setLayout(gridBag);

        // Each variable row puts its radio button in columns 0 to 1 and its scale field in column
        // 2.
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.gridwidth = 2;
        gridBag.setConstraints(neRadio, constraints);
        controlPanel.add(neRadio);

        constraints.gridx = 2;
        constraints.gridy = 0;
        constraints.gridwidth = 1;
        gridBag.setConstraints(neScaleTF, constraints);
        controlPanel.add(neScaleTF);

        constraints.gridx = 0;
        constraints.gridy = 1;
        constraints.gridwidth = 2;
        gridBag.setConstraints(teRadio, constraints);
        controlPanel.add(teRadio);

        constraints.gridx = 2;
        constraints.gridy = 1;
        constraints.gridwidth = 1;
        gridBag.setConstraints(teScaleTF, constraints);
        controlPanel.add(teScaleTF);

        constraints.gridx = 0;
        constraints.gridy = 2;
        constraints.gridwidth = 2;
        gridBag.setConstraints(bRadio, constraints);
        controlPanel.add(bRadio);

        constraints.gridx = 2;
        constraints.gridy = 2;
        constraints.gridwidth = 1;
        gridBag.setConstraints(bScaleTF, constraints);
        controlPanel.add(bScaleTF);

        constraints.gridx = 0;
        constraints.gridy = 3;
        constraints.gridwidth = 2;
        gridBag.setConstraints(tiB, constraints);
        controlPanel.add(tiB);
        
        constraints.gridx = 2;
        constraints.gridy = 3;
        constraints.gridwidth = 1;
        gridBag.setConstraints(rescaleButton, constraints);
        controlPanel.add(rescaleButton);

        // The 15-pixel bottom inset separates the variable rows from the cutoff and overlay
        // choices below.
        constraints.gridx = 0;
        constraints.gridy = 4;
        constraints.gridwidth = 2;
        constraints.insets = new Insets(0,0,15,0);
        gridBag.setConstraints(qB, constraints);
        controlPanel.add(qB);
        
        constraints.gridx = 0;
        constraints.gridy = 5;
        constraints.gridwidth = 2;
        constraints.insets = new Insets(0,0,10,0);
        gridBag.setConstraints(cutoffCmB, constraints);
        controlPanel.add(cutoffCmB);

        constraints.gridx = 0;
        constraints.gridy = 6;
        constraints.gridwidth = 2;
        gridBag.setConstraints(outputCB, constraints);
        controlPanel.add(outputCB);

        constraints.gridx = 0;
        constraints.gridy = 7;
        constraints.gridwidth = 2;
        constraints.insets = new Insets(0,0,15,0);
        gridBag.setConstraints(paraxialCB, constraints);
        controlPanel.add(paraxialCB);

        // The spinner runs from 2.0 to 4.0 in steps of 0.1. All the arguments are doubles, so
        // getValue returns a Double, which stateChanged casts.
        SpinnerNumberModel paraxialSM = new SpinnerNumberModel(2.0, 2.0, 4.0, 1.0 * .1);
        paraxialSP = new JSpinner(paraxialSM);
        paraxialSP.addChangeListener(this);

        constraints.gridx = 2;
        constraints.gridy = 7;
        constraints.gridwidth = 1;
        gridBag.setConstraints(paraxialSP, constraints);
        controlPanel.add(paraxialSP);

        antennaCB = new JCheckBox("Antenna Location");
        // Each checkbox gets its own CheckBoxListener, and the listener tells them apart by
        // source.
        antennaCB.addItemListener(new CheckBoxListener());
        pathCB = new JCheckBox("Microwave Path");
        pathCB.addItemListener(new CheckBoxListener());
        gridCB = new JCheckBox("Compute Region");
        gridCB.addItemListener(new CheckBoxListener());

        JButton printButton = new JButton("Print    ");
        printButton.setActionCommand("Print");
        printButton.addActionListener(this);

        JButton zoomOutButton = new JButton("Zoom Out   ");
        zoomOutButton.setActionCommand("Zoom Out");
        zoomOutButton.addActionListener(this);
        JButton resetZoomButton = new JButton("Reset Zoom");
        resetZoomButton.setActionCommand("Reset Zoom");
        resetZoomButton.addActionListener(this);

        antennaCB.setAlignmentX(Component.RIGHT_ALIGNMENT);
        pathCB.setAlignmentX(Component.RIGHT_ALIGNMENT);
        gridCB.setAlignmentX(Component.RIGHT_ALIGNMENT);
        printButton.setAlignmentX(Component.RIGHT_ALIGNMENT);
        resetZoomButton.setAlignmentX(Component.RIGHT_ALIGNMENT);
        zoomOutButton.setAlignmentX(Component.RIGHT_ALIGNMENT);

        // Insets are reset to zero here so that the checkbox rows do not inherit the 15-pixel gap
        // from the paraxial row.
        constraints.gridx = 0;
        constraints.gridy = 8;
        constraints.gridwidth = 2;
        constraints.insets = new Insets(0,0,0,0);
        gridBag.setConstraints(antennaCB, constraints);
        controlPanel.add(antennaCB);

        constraints.gridx = 0;
        constraints.gridy = 9;
        constraints.gridwidth = 2;
        gridBag.setConstraints(pathCB, constraints);
        controlPanel.add(pathCB);

        constraints.gridx = 0;
        constraints.gridy = 10;
        constraints.gridwidth = 2;
        constraints.insets = new Insets(0,0,15,0);
        gridBag.setConstraints(gridCB, constraints);
        controlPanel.add(gridCB);

        constraints.gridx = 0;
        constraints.gridy = 11;
        constraints.gridwidth = 2;
        constraints.insets = new Insets(0,0,0,0);
        gridBag.setConstraints(zoomOutButton, constraints);
        controlPanel.add(zoomOutButton);

        constraints.gridx = 0;
        constraints.gridy = 12;
        constraints.gridwidth = 2;
        constraints.insets = new Insets(0,0,15,0);
        gridBag.setConstraints(resetZoomButton, constraints);
        controlPanel.add(resetZoomButton);

        // graphsCB and the print button below inherit the 15-pixel bottom inset set for the Reset
        // Zoom row.
        constraints.gridx = 0;
        constraints.gridy = 13;
        constraints.gridwidth = 2;
        gridBag.setConstraints(graphsCB, constraints);
        controlPanel.add(graphsCB);

        constraints.gridx = 0;
        constraints.gridy = 14;
        constraints.gridwidth = 2;
        gridBag.setConstraints(printButton, constraints);
        controlPanel.add(printButton);

        controlPanel.add(spacerLabel);

        // The panel is built from the same antenna, receiver, region and colour objects that fwr
        // holds, so checkbox changes to those objects show on the next repaint.
        drawingP = new DrawingPanel(IMAGE_WIDTH, IMAGE_HEIGHT, fwr.colorBand,
                                    fwr.antenna, fwr.receiverV,
                                    fwr.full, fwr.vacuum);
        drawingP.setFwr(fwr);
        // Gives the panel a reference back to this frame.
        drawingP.parent = this;
        JPanel tempPanel = new JPanel();
        tempPanel.setLayout(new BoxLayout(tempPanel, BoxLayout.Y_AXIS));
        tempPanel.add(controlPanel);
        plotP.add(drawingP);
        plotP.add(tempPanel);

        // A key listener on the frame itself drives keyboard zoom and pan; setFocusable and the
        // isFocusable override let the frame receive those keys.
        this.addKeyListener(this);
        this.setFocusable(true);

        inputPanel.add(plotP);
        this.getContentPane().add(inputPanel);
    }

    /**
     * Spinner changes push the new value into the output image and repaint at once; any other
     * source is read as the tab pane, and a tab switch changes no state.
     */
    public void stateChanged(ChangeEvent e) {
        if (e.getSource() == paraxialSP) {
            Object value = ((JSpinner)e.getSource()).getValue();
            drawingP.outputImage.paraxialGamma((Double)value);
            plotP.repaint();
            return;
        }
        
        JTabbedPane tabbedPane = (JTabbedPane)e.getSource();
        int index = tabbedPane.getSelectedIndex();
    }
    
    /**
     * A single dispatcher for every control. Combo boxes are matched by source first, because all
     * three carry JComboBox's default command comboBoxChanged; everything else is matched by
     * action command.
     */
    public void actionPerformed(ActionEvent event) {
        if (event.getSource() == outputCB || event.getSource() == cutoffCmB || event.getSource() == paraxialCB) {
                JComboBox cb = (JComboBox)event.getSource();
                String item = (String)cb.getSelectedItem();

                // Blend keeps drawOutput on and adds blendOutput; Hide clears both flags.
                if (item.equals("Display FW Solution")) {
                    drawingP.drawOutput = true;
                    drawingP.blendOutput = false;
                }
                else if (item.equals("Blend FW Solution")) {
                    drawingP.drawOutput = true;
                    drawingP.blendOutput = true;
                }
                else if (item.equals("Hide FW Solution")) {
                    drawingP.drawOutput = false;
                    drawingP.blendOutput = false;
                }
                else if (item.equals("Hide Cut Off")) {
                    drawingP.plotCutoff = false;
                    drawingP.polarizationMode = "-";
                    drawingP.plotLx = false;
                }
                else if (item.equals("O-mode Cut Off")) {
                    drawingP.plotCutoff = true;
                    drawingP.polarizationMode = "O";
                    drawingP.plotLx = false;
                }
                else if (item.equals("LX-mode Cut Off")) {
                    drawingP.plotCutoff = true;
                    drawingP.polarizationMode = "LX";
                    drawingP.plotLx = true;
                }
                else if (item.equals("RX-mode Cut Off")) {
                    drawingP.plotCutoff = true;
                    drawingP.polarizationMode = "RX";
                    drawingP.plotLx = false;
                }
                else if (item.equals("Paraxial In/Out")) {
                    // The paraxial choice is stored as a string tag on the panel, read when the
                    // panel repaints.
                    drawingP.paraxialDisplay = "ParaxialInOut";
                }
                else if (item.equals("Paraxial Incoming")) {
                    drawingP.paraxialDisplay = "ParaxialIncoming";
                }
                else if (item.equals("Paraxial Outgoing")) {
                    drawingP.paraxialDisplay = "ParaxialOutgoing";
                }
                // A single repaint covers a change from any of the three combo boxes.
                plotP.repaint();
        }
        else if (event.getSource() == graphsCB) {
            JComboBox cb = (JComboBox)event.getSource();
            String item = (String)cb.getSelectedItem();
            ElvisGraph rg = new ElvisGraph(fwr.frameManager, fwr.whiteboardFrame, fwr.graphEditor);
            ElvisGraph zg = new ElvisGraph(fwr.frameManager, fwr.whiteboardFrame, fwr.graphEditor);
            if (item.equals("  Solution graph")) {
                // The solution graphs use the output image's own grids and mirror flag rather than
                // the panel grid, and nothing opens until a solution image has been loaded.
                if (!drawingP.gotOutputImage) {
                    return;
                }
                rg.zrGraph(drawingP.outputImage.t,
                        drawingP.outputImage.outputrr, drawingP.outputImage.outputzz, drawingP.outputImage.xMirror);
                rg.addParaxialzr(drawingP.outputImage);
                rg.getGraph().setYLabel("Power");
                rg.gf.setLocation(50,300);
                rg.gf.setFrameTitle("Full Wave Solution:  R slices");
                zg.rzGraph(drawingP.outputImage.t,
                        drawingP.outputImage.outputrr, drawingP.outputImage.outputzz, drawingP.outputImage.xMirror);
                zg.addParaxialrz(drawingP.outputImage);
                zg.getGraph().setYLabel("Power");
                zg.gf.setLocation(100,330);
                zg.gf.setFrameTitle("Full Wave Solution:  Z levels");
            }
            else if (item.equals("  O-mode graph")) {
                // Cutoff graphs pass false for the mirror argument, as do all the profile graphs
                // below.
                rg.zrGraph(drawingP.O,
                        drawingP.rr, drawingP.zz, false);
                rg.getGraph().setYLabel("O-mode Cutoff");
                rg.gf.setLocation(50,300);
                rg.gf.setFrameTitle("O-mode Cutoff:  R slices");
                zg.rzGraph(drawingP.O,
                        drawingP.rr, drawingP.zz, false);
                zg.getGraph().setYLabel("O-mode Cutoff");
                zg.gf.setLocation(100,330);
                zg.gf.setFrameTitle("O-mode Cutoff:  Z levels");
            }
            else if (item.equals("  LX-mode graph")) {
                rg.zrGraph(drawingP.LX,
                        drawingP.rr, drawingP.zz, false);
                rg.getGraph().setYLabel("LX-mode Cutoff");
                rg.gf.setLocation(50,300);
                rg.gf.setFrameTitle("LX-mode Cutoff:  R slices");
                zg.rzGraph(drawingP.LX,
                        drawingP.rr, drawingP.zz, false);
                zg.getGraph().setYLabel("LX-mode Cutoff");
                zg.gf.setLocation(100,330);
                zg.gf.setFrameTitle("LX-mode Cutoff:  Z levels");
            }
            else if (item.equals("  RX-mode graph")) {
                rg.zrGraph(drawingP.RX,
                        drawingP.rr, drawingP.zz, false);
                rg.getGraph().setYLabel("RX-mode Cutoff");
                rg.gf.setLocation(50,300);
                rg.gf.setFrameTitle("RX-mode Cutoff:  R slices");
                zg.rzGraph(drawingP.RX,
                        drawingP.rr, drawingP.zz, false);
                zg.getGraph().setYLabel("RX-mode Cutoff");
                zg.gf.setLocation(100,330);
                zg.gf.setFrameTitle("RX-mode Cutoff:  Z levels");
            }
            else if (item.equals("  ne graph")) {
                // Windows are staggered by 50,30: ne opens at 50,300 and 100,330, Te, Ti and Q at
                // 150,360 and 200,390, and |B| at 250,420 and 300,450.
                rg.zrGraph(drawingP.ne,
                        drawingP.rr, drawingP.zz, false);
                rg.getGraph().setYLabel("Electron Density  /M3 ");
                rg.gf.setLocation(50,300);
                rg.gf.setFrameTitle("Z Electron Density");
                zg.rzGraph(drawingP.ne,
                        drawingP.rr, drawingP.zz, false);
                zg.getGraph().setYLabel("Electron Density  /M3 ");
                zg.gf.setLocation(100,330);
                zg.gf.setFrameTitle("R Electron Density");
            }
            else if (item.equals("  Te graph")) {
                rg.zrGraph(drawingP.te,
                        drawingP.rr, drawingP.zz, false);
                rg.getGraph().setYLabel("Electron Temperature  keV ");
                rg.gf.setLocation(150,360);
                rg.gf.setFrameTitle("Z Electron Temperature");
                zg.rzGraph(drawingP.te,
                        drawingP.rr, drawingP.zz, false);
                zg.getGraph().setYLabel("Electron Temperature  keV ");
                zg.gf.setLocation(200,390);
                zg.gf.setFrameTitle("R Electron Temperature");
            }
            else if (item.equals("  Ti graph")) {
                rg.zrGraph(drawingP.ti,
                        drawingP.rr, drawingP.zz, false);
                rg.getGraph().setYLabel("Ion Temperature  keV ");
                rg.gf.setLocation(150,360);
                rg.gf.setFrameTitle("Z Ion Temperature");
                zg.rzGraph(drawingP.ti,
                        drawingP.rr, drawingP.zz, false);
                zg.getGraph().setYLabel("Ion Temperature  keV ");
                zg.gf.setLocation(200,390);
                zg.gf.setFrameTitle("R Ion Temperature");
            }
            else if (item.equals("  Q Profile")) {
                rg.zrGraph(drawingP.q,
                        drawingP.rr, drawingP.zz, false);
                rg.getGraph().setYLabel("Q Profile");
                rg.gf.setLocation(150,360);
                rg.gf.setFrameTitle("Q Profile");
                zg.rzGraph(drawingP.q,
                        drawingP.rr, drawingP.zz, false);
                zg.getGraph().setYLabel("Q Profile");
                zg.gf.setLocation(200,390);
                zg.gf.setFrameTitle("Q Profile");
            }
            else if (item.equals("  |B| graph")) {
                rg.zrGraph(drawingP.b,
                        drawingP.rr, drawingP.zz, false);
                rg.getGraph().setYLabel("|B|  Tesla ");
                rg.gf.setLocation(250,420);
                rg.gf.setFrameTitle("Z Magnetic Field");
                zg.rzGraph(drawingP.b,
                        drawingP.rr, drawingP.zz, false);
                zg.getGraph().setYLabel("|B|  Tesla ");
                zg.gf.setLocation(300,450);
                zg.gf.setFrameTitle("R Magnetic Field");
            }
            else {
                // The Graphs header and any unmatched text return here, so the two graph objects
                // built above are never added to the desktop.
                return;
            }
            // Both windows join the shared desktop pane and are raised above the plasma frame.
            fwr.desktopPane.add(rg.getGraphFrame());
            rg.getGraphFrame().moveToFront();
            fwr.desktopPane.add(zg.getGraphFrame());
            zg.getGraphFrame().moveToFront();
        }
        else if (event.getActionCommand().equals("PlasmaFileImport")){
            //Import a Plasma File into a user directory on fgweb.
            if (!fwr.checkCredential())
                return;
            // Runs only after the credential check passes; the next run ID is taken before the
            // file name is validated.
            fwr.getNextRunID();
            String plasmaFileName = plasmaTF.getText();
            if (plasmaFileName == null || plasmaFileName.length() == 0) {
                    JOptionPane.showMessageDialog(fwr.desktopPane,
                            "Please enter Plasma File Name.");
                return;
            }

            String userDir;  //User directory on fgweb
            CPPGRequest cppgRequest;  //servlet client
            cppgRequest = new CPPGRequest(Fwr.fwrServlet);
            // importFile returns the user directory from which the server-side paths below are
            // built.
            userDir = cppgRequest.importFile(fwr.driverFile, plasmaFileName, fwr.username);
            System.out.println("  userDir = "+userDir);
            // The basename always starts with "/". For example "/a/b/run.cdf" and "run.cdf" both
            // give "/run", which is then appended directly to driverFile. If the name has no "."
            // after the last "/", the whole last part of the name is used.
            int slash = plasmaFileName.lastIndexOf("/");
            int dot = plasmaFileName.lastIndexOf(".");
            if (dot <= slash)
                dot = plasmaFileName.length();
            String basename = new String("/"+plasmaFileName.substring(slash+1, dot));
            System.out.println("  basename = "+basename);
            // fwr.plasmaFile records the server-side .cdf path, while the image itself is read
            // below over HTTP from the .cdfs file with the same base name.
            fwr.plasmaFile = new String("/p/fgweb/fwr/"+userDir+"/"+fwr.driverFile+
                    basename+".cdf");

            plotBorder.setTitle(fwr.plasmaFile);
            plotP.setBorder(plotBorder);

            String cdfsFile = new String("http://www.plasma-lab.example/fgweb/fwr/"+userDir+"/"+
                    fwr.driverFile+basename+".cdfs");
            // The image is cleared and the Ti and Q buttons are disabled before loading; getImage
            // then draws whichever variable is currently selected.
            drawingP.clearImage();
            tiB.setEnabled(false);
            qB.setEnabled(false);
            // getImage returns the R range stored in fwr; the Z range is read from the panel only
            // after loading and after the transmitter frame has been reset to vacuum.
            fwr.rrMinMax = drawingP.getImage(cdfsFile, plotVariable);
            fwr.transmitterFrame.setVacuum();
            fwr.zzMinMax = drawingP.getZZMinMax();
            plotP.repaint();
        }
        
        else if (event.getActionCommand().equals("Browse Web")) {
            // Passes null where the OutputBrowse branch passes this frame as the hook, and marks
            // the next chosen file as plasma input for isHooked.
            urlBrowser = new URLBrowser(fwr.webDir, null);
            fwr.desktopPane.add(urlBrowser);
            browseForInput = true;
            browseForOutput = false;
            urlBrowser.show();
        }
        else if (event.getActionCommand().equals("OutputBrowse")) {
            System.out.println("OutputBrowse "+fwr.webDir);
            // This frame is passed as the BrowserHook. The browser is sized from preferences and
            // kept open after loading, and isHooked treats the chosen file as a solution.
            urlBrowser = new URLBrowser(fwr.webDir, this);
            fwr.desktopPane.add(urlBrowser);
            urlBrowser.setSize(fwr.preferences.getPropertyInt("browser_width"),
                    fwr.preferences.getPropertyInt("browser_height"));
            urlBrowser.disposeAfterLoading = false;
            browseForInput = false;
            browseForOutput = true;
            urlBrowser.show();
        }
        else if (event.getActionCommand().equals("PlasmaTF")){
            //Get the plasma file name typed into plasmaTF
            fname = plasmaTF.getText();
            // fwr.plasmaFile is updated before the existence check, so it holds the typed name
            // even when the file is missing.
            fwr.plasmaFile = fname;
            File plasmaFile = new File(fname);
            drawingP.clearImage(); //start all over
            if (plasmaFile.exists()) {
                plotBorder.setTitle(fname);
                plotP.setBorder(plotBorder);
                fwr.rrMinMax = drawingP.getImage(fname, plotVariable);
                fwr.transmitterFrame.setVacuum();
                fwr.zzMinMax = drawingP.getZZMinMax();
                plotP.repaint();
            }
            else {
                JOptionPane.showMessageDialog(fwr,
                                              fname+" not Found",
                                              "File Not Found",
                                              JOptionPane.ERROR_MESSAGE);
            }
        }

        else if (event.getActionCommand().equals("LoadOutputFile")) {
            //Use JFileChooser to navigate directories. Choose output .cdf.
            //Draw the solution if found.
            JFileChooser chooser = new JFileChooser();
            // Starts the chooser in the directory part of driverFile; a plain run ID has none.
            String startDir = new String(fwr.driverFile.substring(0,
                    Math.max(0, fwr.driverFile.lastIndexOf("/"))));
            // The chooser accepts only files with the cdf filter and starts in the directory part
            // of the driver file.
            chooser.setCurrentDirectory(new File(startDir));
            chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            chooser.setDialogTitle("Output .cdf File");
            chooser.setFileFilter(new EFileFilter("cdf"));
            int returnVal = chooser.showOpenDialog(this);
            if(returnVal == JFileChooser.APPROVE_OPTION) {
                File file = chooser.getSelectedFile();
                //Got a file from a local directory. Save the name.
                outputFname = null;
                try {
                    // If getCanonicalPath throws, outputFname stays null and only the error is
                    // printed.
                    outputFname = file.getCanonicalPath();
                } catch (Exception e) {
                    System.err.println(e);
                }
                if(file.exists()) {
                    outputFile = true;
                    outputTF.setText(outputFname);
                    // The solution overlay choice is enabled only while n_e is plotted; the n_e
                    // handler enables it later if another variable was showing.
                    if (plotVariable == NE)
                        outputCB.setEnabled(true);
                    // Passes false here, whereas the browser path in isHooked passes true.
                    drawingP.getOutputImage(outputFname, false);
                    plotP.repaint();
                }
                else {
                    JOptionPane.showMessageDialog(fwr,
                            outputFname+" not Found",
                            "File Not Found",
                            JOptionPane.ERROR_MESSAGE);
                }
            }
        }
        else if (event.getActionCommand().equals("OutputTF")){
            //Get the output file name typed into outputTF
            outputFname = (outputTF.getText()).trim();
            // The trimmed text is taken as a local path; unlike the chooser path, no canonical
            // form is computed.
            File outputFile = new File(outputFname);
            if(outputFile.exists()) {
                this.outputFile = true;
                if (plotVariable == NE)
                    outputCB.setEnabled(true);
                drawingP.getOutputImage(outputFname, false);
                plotP.repaint();
            }
            else {
                JOptionPane.showMessageDialog(fwr,
                        outputFname+" not Found",
                        "File Not Found",
                        JOptionPane.ERROR_MESSAGE);
            }
        }
        else if (event.getActionCommand().equals("Display")){
            //Run Genxpl to generate new plasma.
            if (!fwr.checkCredential())
                return;
            // Ti and Q are disabled before the model is generated, as they are on the import and
            // Get paths.
            qB.setEnabled(false);
            tiB.setEnabled(false);
            rungenxpl();
        }
        else if (event.getActionCommand().equals("Reset")){
            //Reset Genxpl parameters.
            rTF.setText("3.");
            // These are the same defaults as in the constructor; fwr.resetModel then reloads the
            // initial model and the plot is repainted.
            aTF.setText("1.");
            nTF.setText("6.");
            vTF.setText("1.");
            tTF.setText("10.");
            gammaTF.setText("3.");
            bTF.setText("3.");
            eTF.setText("1.");
            shiftTF.setText("0.");

            fwr.resetModel("http://www.plasma-lab.example/fwr/data/init.cdf");
            plotP.repaint();
        }
        else if (event.getActionCommand().equals("Get")){
            //Run trxpl to retrieve new plasma.
            if (fwr.getUsername() == null)
                return;
            // The border and image are reset before the credential check inside the try, so a
            // failed check returns with the image cleared and no repaint.
            plotBorder.setTitle("Plot");
            plotP.setBorder(plotBorder);
            tiB.setEnabled(false);
            qB.setEnabled(false);
            drawingP.clearImage();
            try {
                if (!fwr.checkCredential())
                    return;
                fwr.getNextRunID();
                // The run ID is converted by fixRunID, for example 108730A83 becomes 1087300183.
                String runID = fixRunID(runIDTF.getText());
                String getParams = new String(
                    "runtrxpl="+fwr.driverFile+
                    "&run="+hostTF.getText()+" "+pathTF.getText()+" "+runID+" "+
                    timeTF.getText()+" "+timeAvgTF.getText()+" "+
                    "&username="+fwr.username);
                // Every space in the string, including the trailing one after the time average and
                // any inside driverFile or username, becomes '%'. Example: host h, path p, run
                // 108730A83, time .25 and average .005 give run=h%p%1087300183%.25%.005%.
                getParams = getParams.replace(' ', '%');
                String getMethod = new String(fwr.fwrServlet+"?"+getParams);
                System.out.println("getMethod = "+getMethod);
                URL url = new URL(getMethod);
                URLConnection urlConnection = url.openConnection();
                System.out.println("urlConnection = "+urlConnection);
                DataInputStream fromServlet = new DataInputStream(urlConnection.getInputStream());
                System.out.println("fromServlet = "+fromServlet);
                //Skip the leading int, then read userDir from servlet.
                fromServlet.readInt();
                String userDir = fromServlet.readUTF();
                System.out.println("trxpl userDir = "+userDir);
                fwr.plasmaFile = new String("/p/fgweb/fwr/"+userDir+"/"+
                        fwr.driverFile+"/trxpl.cdf");
                plotBorder.setTitle(fwr.plasmaFile);
                plotP.setBorder(plotBorder);

                String cdfsFile = new String("http://www.plasma-lab.example/fgweb/fwr/"+userDir+
                    "/"+fwr.driverFile+"/trxpl.cdfs");
                fwr.rrMinMax = drawingP.getImage(cdfsFile, plotVariable);
                fwr.transmitterFrame.setVacuum();
                fwr.zzMinMax = drawingP.getZZMinMax();
            }
            catch (Exception e) {
                // Any failure (bad URL, I/O, a cast or parse error) is only printed; the repaint
                // after the try still runs.
                System.err.println("Could not complete trxpl.  "+e);
            }
            plotP.repaint();
        }
        else if (event.getActionCommand().equals("SaveAs")){
            //Use JFileChooser to navigate directories. Choose plasma .cdf to save.
            JFileChooser chooser = new JFileChooser();
            // Keeps everything before the last slash of driverFile, so a/b/123 starts the chooser
            // in a/b.
            String startDir = new String(fwr.driverFile.substring(0,
                    Math.max(0, fwr.driverFile.lastIndexOf("/"))));
            chooser.setCurrentDirectory(new File(startDir));
            chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            chooser.setDialogTitle("Plasma .cdf File");
            int returnVal = chooser.showOpenDialog(this);
            if(returnVal == JFileChooser.APPROVE_OPTION) {
                File file = chooser.getSelectedFile();
                //Got a file from a local directory. Save the name.
                fname = null;
                try {
                    // If getCanonicalPath throws, fname stays null, netcdfTF keeps its old text,
                    // and the variable handlers skip their vacuum refresh.
                    fname = file.getCanonicalPath();
                    netcdfTF.setText(fname);
                } catch (Exception e) {
                    System.err.println(e);
                }
            }
        }
        else if (event.getActionCommand().equals("Print")){
            // Prints the drawing panel under the fixed name plasma.ps.
            drawingP.print("plasma.ps");
        }        
        else if (event.getActionCommand().equals("Zoom Out")) {
            // The button uses factor 0.5, a bigger step than the 2/3 of the minus key.
            drawingP.zoomOut(.5);            
            plotP.repaint();
        }
        else if (event.getActionCommand().equals("Reset Zoom")) {
            drawingP.resetZoom();
            plotP.repaint();
        }
        else if (event.getActionCommand().equals("n_e")){
            // Enables the cutoff box again and, if a solution was loaded, the overlay box; cutoff
            // drawing returns only if a mode other than the dash is still stored.
            cutoffCmB.setEnabled(true);
            drawingP.displayVariable = NE;
            plotVariable = NE;
            if (outputFile)
                outputCB.setEnabled(true);
            // The vacuum reset and Z-range refresh are skipped while fname is null after a failed
            // Save As.
            if (fname != null) {
                fwr.transmitterFrame.setVacuum();
                fwr.zzMinMax = drawingP.getZZMinMax();
            }
            if (!drawingP.polarizationMode.equals("-"))
                drawingP.plotCutoff = true;
            plotP.repaint();
        }
        else if (event.getActionCommand().equals("T_e")){
            //Display Te.
            cutoffCmB.setEnabled(false);
            // Cutoffs are hidden for every variable except n_e, but polarizationMode is kept so
            // that switching back to n_e restores them.
            drawingP.plotCutoff = false;
            drawingP.displayVariable = TE;
            plotVariable = TE;
            if (fname != null) {
                fwr.transmitterFrame.setVacuum();
                fwr.zzMinMax = drawingP.getZZMinMax();
            }
            plotP.repaint();
        }
        else if (event.getActionCommand().equals("|B|")){
            //Display |B|.
            cutoffCmB.setEnabled(false);
            drawingP.plotCutoff = false;
            drawingP.displayVariable = B;
            plotVariable = B;
            if (fname != null) {
                fwr.transmitterFrame.setVacuum();
                fwr.zzMinMax = drawingP.getZZMinMax();
            }
            plotP.repaint();
        }
        else if (event.getActionCommand().equals("ti")){
            //Display Ti.
            cutoffCmB.setEnabled(false);
            drawingP.plotCutoff = false;
            // Follows the T_e pattern, storing TI in both displayVariable and plotVariable.
            drawingP.displayVariable = TI;
            plotVariable = TI;
            if (fname != null) {
                fwr.transmitterFrame.setVacuum();
                fwr.zzMinMax = drawingP.getZZMinMax();
            }
            plotP.repaint();
        }
        else if (event.getActionCommand().equals("q")){
            //Display Q.
            cutoffCmB.setEnabled(false);
            drawingP.plotCutoff = false;
            // Follows the T_e pattern, storing Q in both displayVariable and plotVariable.
            drawingP.displayVariable = Q;
            plotVariable = Q;
            if (fname != null) {
                fwr.transmitterFrame.setVacuum();
                fwr.zzMinMax = drawingP.getZZMinMax();
            }
            plotP.repaint();
        }
        else if (event.getActionCommand().equals("Rescale")){
            //Set scale factors for ne, Te, |B|.
            rescale();
            }
        }       
    /**
     * Applies all three factors together. A non-numeric entry makes new Float throw
     * NumberFormatException before any check, and any value at or below zero shows an error with
     * nothing changed; for example 2, 1, 0 is rejected as a whole because |B| is 0.
     */
    public void rescale() {
        //Set scale factors for ne, Te, |B|.
        String ne = neScaleTF.getText();
        Float neScale = new Float(ne);
        String te = teScaleTF.getText();
        Float teScale = new Float(te);
        String b = bScaleTF.getText();
        Float bScale = new Float(b);

        if (neScale <= 0 || teScale <= 0 || bScale <= 0)
            JOptionPane.showMessageDialog(fwr, 
                  "Rescale values must be greater than 0.", 
                  "Rescale",
                  JOptionPane.ERROR_MESSAGE);
        else
            drawingP.rescalePlasma(neScale, teScale, bScale);
    }
    /**
     * Only ACTIVATED events load a file; entered and exited events are ignored.
     */
    public void hyperlinkUpdate(HyperlinkEvent event) {
        if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
            browse(event.getURL().toString());
    }
    /**
     * Loads the file chosen in a browser and returns true when it succeeded, so the caller can
     * dispose the browser. fname is overwritten even on failure. In input mode success means
     * getImage returned a non-null R range; in output mode only names ending in equ.cdf are tried,
     * but outputFile, outputTF and outputCB are updated before that test.
     */
    public boolean isHooked(String fname) {
        if (!Fwr.application)
            fwr.displayStatus("Loading "+fname);
        this.fname = fname;
        if (browseForInput) {
            fwr.rrMinMax = drawingP.getImage(fname, plotVariable);
            if (fwr.rrMinMax != null) {
                plasmaTF.setText(this.fname);
                fwr.plasmaFile = this.fname;
                plotBorder.setTitle(this.fname);
                plotP.setBorder(plotBorder);
                fwr.transmitterFrame.setVacuum();
                fwr.zzMinMax = drawingP.getZZMinMax();
                plotP.repaint();
                return true;
            }
            return false;
        }
        if (browseForOutput) {
            outputFile = true;
            outputTF.setText(this.fname);
            if (plotVariable == NE)
                outputCB.setEnabled(true);
            boolean canView = false;
            if (this.fname.endsWith("equ.cdf"))
                canView = drawingP.getOutputImage(this.fname, true);
            if (canView) {
                plotP.repaint();
                return true;
            }
            return false;
        }
        return false;
    }
    public void hook(String fname, URLBrowser ub) {
        // Disposes the browser passed in without loading anything.
        ub.dispose();
    }
    public void browse(String fname) {
        // Closes the stored browser only when isHooked reports the file was loaded, so after a
        // failure the browser stays open for another choice.
        if (isHooked(fname))
            urlBrowser.dispose();
    }
    /**
     * Builds the model request from the parameter fields, runs it through the servlet and loads
     * the resulting model .cdfs file like the other input paths.
     */
    private void rungenxpl() {
        //Run Genxpl to generate new plasma.
        plotBorder.setTitle("Plot");
        plotP.setBorder(plotBorder);
        drawingP.clearImage();

        // Parsed before the try, so a non-numeric density throws NumberFormatException out of this
        // method after the image has already been cleared.
        Double n = new Double(nTF.getText());
        // An entry of 6 is sent as 6.0E19, because Double.toString switches to exponent form at
        // 1e7 and above.
        Double ne = new Double(n*1.e19);
        String url = null;

        try {
            fwr.getNextRunID();
            Double shift = new Double(shiftTF.getText());
            // Converts the percentage to a fraction clamped to 0 to 0.70: 35 gives 0.35, 90 gives
            // 0.70 and -5 gives 0.0.
            shift /= 100.;
            if (shift < 0.)
                shift = 0.;
            if (shift > .70)
                shift = .70;
            // The order is R0, a, B0, density, T0, density exponent, temperature exponent,
            // ellipticity, shift; every field except density and shift is sent as typed.
            String getParams = new String(
                "rungenxpl="+fwr.driverFile+
                 "&model="+rTF.getText()+" "+aTF.getText()+" "+
                 bTF.getText()+" "+ne+" "+
                 tTF.getText()+" "+vTF.getText()+" "+gammaTF.getText()+" "+
                 eTF.getText()+" "+shift+
                 "&username="+fwr.username);
             getParams = getParams.replace(' ', '%');
             url = new String(fwr.fwrServlet+"?"+getParams);
             System.out.println("getMethod = "+url);
             URL genxplPage = new URL(url);
             URLConnection urlConnection = genxplPage.openConnection();
             System.out.println("urlConnection = "+urlConnection);
             DataInputStream fromServlet = new DataInputStream(urlConnection.getInputStream());
             System.out.println("fromServlet = "+fromServlet);
             // The reply format is the same as for Get: a discarded int, then the user directory.
             fromServlet.readInt();
             String userDir = fromServlet.readUTF();
             System.out.println("userDir = "+userDir);
             fwr.plasmaFile = new String("/p/fgweb/fwr/"+userDir+"/"+
                    fwr.driverFile+"/model.cdf");
             plotBorder.setTitle(fwr.plasmaFile);
             plotP.setBorder(plotBorder);

             String cdfsFile = new String("http://www.plasma-lab.example/fgweb/fwr/"+userDir+"/"+
                    fwr.driverFile+"/model.cdfs");
             fwr.rrMinMax = drawingP.getImage(cdfsFile, plotVariable);
             fwr.transmitterFrame.setVacuum();
             fwr.zzMinMax = drawingP.getZZMinMax();
        }
        catch (MalformedURLException e) {
            // Malformed URL and I/O failures print the request URL; other exceptions print only a
            // message, and the repaint below runs in every case.
            System.err.println(e+" "+url);
        }
        catch (IOException e) {
            System.err.println(""+e+" "+url);
        }
        catch (Exception ex) {
            System.err.println("Could not complete genxpl.  "+ex);
        }
        plotP.repaint();
    }
    /**
     * Maps polarization letters to cutoff box indices: O to 1 and X to 2 (the LX entry); any other
     * value leaves the selection unchanged. setSelectedIndex notifies actionPerformed, which sets
     * the panel's mode from the item text; the next line then stores polMode itself, so X ends up
     * stored as X with plotLx true.
     */
    public void setMode(String frequency, String polMode) {
        //Set the polarization mode and select the matching cutoff display.
        if (frequency != null && frequency.length() > 0)
            new Double(frequency);
        if (polMode != null) {
            if (polMode.equals("O")) {
                cutoffCmB.setSelectedIndex(1);
                drawingP.polarizationMode = polMode;
            }
            else if (polMode.equals("X")) {
                cutoffCmB.setSelectedIndex(2);
                drawingP.polarizationMode = polMode;
            }
        }
    }
    /**
     * The main frame is repainted as well only when not running as an application.
     */
    public void redraw() {
        plotP.repaint();
        if (!Fwr.application)
            fwr.repaint();
    }
    /**
     * An inner class, so it reads this frame's checkboxes and fwr directly. Each checkbox has its
     * own instance, and all instances behave the same.
     */
    class CheckBoxListener implements ItemListener {
        public void itemStateChanged(ItemEvent e) {
            boolean show;
            Object source = e.getItemSelectable();
            if (source == antennaCB) {
                if (e.getStateChange() == ItemEvent.SELECTED)
                    show = true;
                else
                    show = false;
                //Show/Hide Antenna Location
                fwr.antenna.show = show;
                // Requires receiverV to hold at least Fwr.nReceivers Antenna elements; the
                // transmitter and every listed receiver take the same show flag.
                for (int nAntenna=0; nAntenna<Fwr.nReceivers; nAntenna++) {
                    Antenna receiver = (Antenna)fwr.receiverV.elementAt(nAntenna);
                    receiver.show = show;
                }
                plotP.repaint();
            }
            else if (source == pathCB) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    // The path flag is set only on the transmitter antenna, not on the receivers.
                    fwr.antenna.showPath = true;
                    plotP.repaint();
                }
                else {
                    fwr.antenna.showPath = false;
                    plotP.repaint();
                }
            }
            else if (source == gridCB) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    // Full and vacuum regions are toggled together, and fwr.showComputeRegions
                    // receives the same state.
                    fwr.full.show = true;
                    fwr.vacuum.show = true;
                    fwr.showComputeRegions(true);
                    plotP.repaint();
                }
                else {
                    fwr.full.show = false;
                    fwr.vacuum.show = false;
                    fwr.showComputeRegions(false);
                    plotP.repaint();
                }
            }
        }
    }
    public void save() { }
    
    /**
     * Example: 108730A83 becomes 1087300183. getNumericValue gives 10 for A through 35 for Z in
     * either case, so subtracting 9 yields 1 to 26, padded to two digits. The extra i++ steps past
     * the second inserted digit so that it is not examined again.
     */
    private String fixRunID(String runID) {
        //Replace each letter with its two-digit alphabet position (A -> 01).
        StringBuffer s = new StringBuffer(runID);
        for (int i=0; i<s.length(); i++) {
            char c = s.charAt(i);
            Character character = new Character(c);
            int type = Character.getType(c);
            if ( (type == Character.LOWERCASE_LETTER) ||
                 (type == Character.UPPERCASE_LETTER) ) {
                int digit = Character.getNumericValue(c);
                int zeroDigit = digit - 9;
                String zeroDigitString = new Integer(zeroDigit).toString();
                if (zeroDigitString.length() == 1)
                   zeroDigitString = new String("0"+zeroDigitString);
                s = s.replace(i,i+1,String.valueOf(zeroDigitString));
                i++;
            }
        }
        return s.toString();
    }
    /**
     * Loads a local plasma file by name with the same steps as the PlasmaTF handler; a missing
     * file shows an error after the image has already been cleared.
     */
    public void load(String fname) {
        this.fname = fname;
        File plasmaFile = new File(this.fname);
        drawingP.clearImage(); //start all over
        if (plasmaFile.exists()) {
            plotBorder.setTitle(this.fname);
            plotP.setBorder(plotBorder);
            fwr.rrMinMax = drawingP.getImage(this.fname, plotVariable);
            fwr.transmitterFrame.setVacuum();
            fwr.zzMinMax = drawingP.getZZMinMax();
            plotP.repaint();
        }
        else {
            JOptionPane.showMessageDialog(fwr,
                    this.fname+" not found",
                    "File Not Found",
                    JOptionPane.ERROR_MESSAGE);
        }
    }
    public void keyTyped(KeyEvent event) {
   }
    public void keyReleased(KeyEvent event) {
    }

    /**
     * The equals key zooms by 1.5 and the minus key by 2/3, so one press of each returns to the
     * same zoom; the arrow keys pan by 0.02 per press, with up and right positive.
     */
    public void keyPressed(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.VK_EQUALS) {
            drawingP.zoomOut(1.5);            
            plotP.repaint();
        }
        else if (event.getKeyCode() == KeyEvent.VK_MINUS) {
            drawingP.zoomOut(2./3);            
            plotP.repaint();
        }
        else if (event.getKeyCode() == KeyEvent.VK_LEFT) {
            drawingP.translate(-.02,0.);            
            plotP.repaint();
        }
        else if (event.getKeyCode() == KeyEvent.VK_RIGHT) {
            drawingP.translate(.02,0.);            
            plotP.repaint();
        }
        else if (event.getKeyCode() == KeyEvent.VK_UP) {
            drawingP.translate(0.,.02);            
            plotP.repaint();
        }
        else if (event.getKeyCode() == KeyEvent.VK_DOWN) {
            drawingP.translate(0.,-.02);            
            plotP.repaint();
        }
    }
    /**
     * Always true, so the frame can take keyboard focus for keyPressed.
     */
    public boolean isFocusable() { return true; }
}
