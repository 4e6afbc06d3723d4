/*
 * Provides a Swing internal frame for editing the transmitter antenna, the receiver antennas, the
 * compute-region bounds and the per-frequency full-wave and paraxial regions, all held in a shared
 * Fwr object; it also starts runs and plots. Edits arrive through key-release, selection, focus
 * and mouse listeners. Key release sends a text field to processCommand, or sends a table's live
 * editor text to the matching table handler. Each handler parses the text, writes the value into
 * fwr's antenna, region or receiver objects, and redraws fwr.plasmaFrame. The selection listeners
 * record the chosen cell in row, column and selectedRow, and the table handlers use those fields,
 * so a cell must be selected before its edit means anything. The Run button validates frequencies
 * and polarizations, submits the job and opens a monitor; Plot fetches antenna graphs and converts
 * their frequency axis to R.
 */
import caldatix.FwrRequest;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.DataInputStream;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableModel;

import sv.graph.Data1D;
import sv.graph.DataExchange;
import sv.graph.Fx;
import sv.graph.GraphFrame;
import sv.graph.GraphWindow;

public class TransmitterFrame extends JInternalFrame implements ActionListener,FocusListener,KeyListener,ListSelectionListener,
	  MouseListener,TableColumnModelListener,TableModelListener {

  /**
   * Static but assigned through this.fwr in the constructor, so every instance shares whichever
   * Fwr was passed last.
   */
  static Fwr fwr;

  JTextField rTF;

  JTextField directionTF,heightTF,bottomTF;
  JTextField vacuumTF,stepsTF;
  JTable freqT,transmitterT,receiverT;
  TableModel tableModel,transmitterTM,receiverTM;
  ListSelectionModel transmitterSM,receiverSM,freqSM;
  ListSelectionModel transmitterCSM,receiverCSM,freqCSM;
  JComboBox polarCB,absorbCB;
  /**
   * Choices for the polarization combo box used as the frequency table's column 1 editor.
   */
  String[] polarizationStrings = {"X","O"};
  /**
   * Last polarization picked in polarCB; fillPolarization copies it into the table and into both
   * region arrays.
   */
  String polarization;
  /**
   * True when the antenna R is at or beyond rrMinMax[0]. setVacuum sets it, and it is passed to
   * fwr.vacuumChanged. processTable also uses it to choose which paraxial edge the full-wave
   * region's right side follows.
   */
  boolean direction = true;

  /**
   * Builds all panels and seeds their fields from fwr. This assumes fwr.antenna is set and that
   * fwr.fullwave has at least Fwr.nFrequencies entries.
   */
  public TransmitterFrame(Fwr fwr) {
    super("Transmitter",false,false,false,true);
    this.fwr = fwr;

    setSize(575,615);

    rTF = new JTextField("   ",8);
    rTF.setText(String.valueOf(fwr.transmitterR));
    rTF.addKeyListener(this);
    rTF.addMouseListener(this);

    JLabel rLabel = new JLabel("Antenna Plane  R ( m )");
    JLabel zLabel = new JLabel("      Z ( m )");
    JLabel directionLabel = new JLabel("Direction  ( degrees )");
    JLabel sizeLabel = new JLabel("     Size  ( m )");
    JLabel focalLabel = new JLabel("Focal Length  ( m )");

    FlowLayout fl = new FlowLayout(FlowLayout.LEFT,5,5);

    JPanel panel = new JPanel(fl);
    panel.add(rLabel);
    panel.add(rTF);


    JPanel antennas = new JPanel();
    antennas.setLayout(new BoxLayout(antennas,BoxLayout.Y_AXIS));
    antennas.setBorder(new TitledBorder("Antennas"));
    antennas.add(panel);

    // transmitter TM

    Object transmitterValues[][] = new Object[1][4];
    String columns[] = {"Z (m)","Direction (degrees)","Height (m)","Focal Length (m)"};
    transmitterT = new JTable(transmitterValues,columns);
    transmitterT.setPreferredScrollableViewportSize(new Dimension(540,30));
    transmitterT.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    transmitterT.setCellSelectionEnabled(true);
    transmitterT.getTableHeader().setReorderingAllowed(false);
    transmitterT.setShowGrid(true);
    transmitterT.addKeyListener(this);
    transmitterT.addFocusListener(this);
    transmitterT.addMouseListener(this);
    // The header tooltip shows the Gaussian field profile exp(-((Z-Z0)/Height)^2) that the Z and
    // Height columns parameterize.
    String tip = "<HTML><b><big>"+"|"+"</big><i>E</i>(z)<big>"+"|"+"</big> = EXP&nbsp;"+"<big>{</big>-[((Z-Z<sub>0</sub>)/Height)]<sup>2</sup>" +
	  "<big>}</big></HTML>";
    transmitterT.getTableHeader().setToolTipText(tip);

    transmitterSM = transmitterT.getSelectionModel();
    transmitterSM.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    transmitterSM.addListSelectionListener(this);

    transmitterT.getColumnModel().addColumnModelListener(this);
    transmitterCSM = transmitterT.getColumnModel().getSelectionModel();

    transmitterTM = transmitterT.getModel();
    // The model listener is registered before the four seed values are written, so those writes
    // raise table-model events too.
    transmitterTM.addTableModelListener(this);
    transmitterTM.setValueAt(String.valueOf(fwr.antenna.z),0,0);
    transmitterTM.setValueAt(String.valueOf(fwr.antenna.direction),0,1);
    transmitterTM.setValueAt(String.valueOf(fwr.antenna.size),0,2);
    transmitterTM.setValueAt(String.valueOf(fwr.antenna.focalLength),0,3);

    // Receiver TM

    Object receiverValues[][] = new Object[Fwr.nReceivers][4];
    String titles[] = {"Z (m)","Direction (degrees)","Height (m)","Focal Length (m)"};
    receiverT = new JTable(receiverValues,titles);
    receiverT.setPreferredScrollableViewportSize(new Dimension(540,60));
    receiverT.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    receiverT.setCellSelectionEnabled(true);
    receiverT.getTableHeader().setReorderingAllowed(false);
    receiverT.setShowGrid(true);
    receiverT.addKeyListener(this);
    receiverT.addFocusListener(this);
    receiverT.addMouseListener(this);

    // Specify tool tip

    receiverT.getTableHeader().setToolTipText(tip);

    receiverSM = receiverT.getSelectionModel();
    receiverSM.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    receiverSM.addListSelectionListener(this);

    receiverT.getColumnModel().addColumnModelListener(this);
    receiverCSM = receiverT.getColumnModel().getSelectionModel();

    receiverTM = receiverT.getModel();
    receiverTM.addTableModelListener(this);

    // Plot button

    JButton plotB = new JButton("Plot Correlation");
    plotB.setActionCommand("Plot");
    plotB.addActionListener(this);

    JPanel transmitterPanel = new JPanel();
    BoxLayout boxLayout = new BoxLayout(transmitterPanel,BoxLayout.Y_AXIS);
    TitledBorder tb = new TitledBorder("   Transmitter");
    tb.setTitleColor(new Color(0f,0f,0f));

    transmitterPanel.setLayout(boxLayout);
    transmitterPanel.setBorder(tb);

    transmitterPanel.add(new JScrollPane(transmitterT));

    JPanel receiverPanel = new JPanel();
    BoxLayout boxLayout1 = new BoxLayout(receiverPanel,BoxLayout.Y_AXIS);
    TitledBorder tb1 = new TitledBorder("      Receivers");
    tb1.setTitleColor(new Color(1f,0f,0f));

    receiverPanel.setLayout(boxLayout1);
    receiverPanel.setBorder(tb1);

    receiverPanel.add(new JScrollPane(receiverT));

    // Options

    heightTF = new JTextField("   ",8);
    heightTF.setText(String.valueOf(fwr.transmitterHeight));
    heightTF.addKeyListener(this);
    heightTF.addMouseListener(this);
    heightTF.setToolTipText( "Height of Region");

    bottomTF = new JTextField("   ",8);
    bottomTF.setText(String.valueOf(fwr.transmitterBottom));
    bottomTF.addKeyListener(this);
    bottomTF.addMouseListener(this);
    bottomTF.setToolTipText("Bottom of Region");

    // Read-only; setVacuum writes the computed vacuum width here.
    vacuumTF = new JTextField("   ",8);
    vacuumTF.setEditable(false);
    vacuumTF.setToolTipText("Width of Vacuum");

    JLabel hLabel = new JLabel("Height ");
    JLabel bLabel = new JLabel("Bottom");
    JLabel vLabel = new JLabel ("     Vacuum");
    vLabel.setForeground(new Color(0f,0f,1f));

    // The listener is attached before the items. Adding the first item to the empty box selects it
    // and fires actionPerformed, which stores "Absorb" in fwr.backwallS.
    absorbCB = new JComboBox();
    absorbCB.addActionListener(this);
    absorbCB.addItem("Absorb");
    absorbCB.addItem("Reflect");

    JPanel height = new JPanel(fl);
    height.add(hLabel);
    height.add(heightTF);
    height.add(new JLabel ("          Back Wall"));
    height.add(absorbCB);
    JPanel bottom = new JPanel(fl);
    bottom.add(bLabel);
    bottom.add(bottomTF);
    // The vacuum display goes on the same row as the antenna R field, because R determines the
    // vacuum span.
    panel.add(vLabel);
    panel.add(vacuumTF);

    JPanel compute = new JPanel();
    compute.setLayout(new BoxLayout(compute,BoxLayout.Y_AXIS));
    tb = new TitledBorder("Compute Regions");
    compute.setBorder(tb);
    compute.add(height);
    compute.add(bottom);

    // select frequency table

    Object freqValues[][] = new Object[Fwr.nFrequencies][5];
    String freqColumns[] = {"Frequency Ghz","Polarization","Full Wave Center","Full Wave Width","Paraxial"};
    freqT = new JTable(freqValues,freqColumns);
    freqT.setPreferredScrollableViewportSize(new Dimension(540,100));
    freqT.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    freqT.setCellSelectionEnabled(true);
    freqT.setShowGrid(true);
    freqT.setShowHorizontalLines(true);
    freqT.setShowVerticalLines(true);
    freqT.addKeyListener(this);
    freqT.addFocusListener(this);
    freqT.addMouseListener(this);

    freqSM = freqT.getSelectionModel();
    freqSM.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    freqSM.addListSelectionListener(this);

    freqT.getColumnModel().addColumnModelListener(this);
    freqCSM = freqT.getColumnModel().getSelectionModel();

    tableModel = freqT.getModel();
    tableModel.addTableModelListener(this);
    for ( int i=0; i<Fwr.nFrequencies; i++) {
      tableModel.setValueAt(String.valueOf(fwr.fullwave[i].getCenter()),i,2);
      tableModel.setValueAt(String.valueOf(fwr.fullWaveWidth),i,3);
      tableModel.setValueAt(String.valueOf(fwr.paraxialWidth),i,4);
    }
    polarCB = new JComboBox();
    polarCB.addActionListener(this);
    polarCB.addItem(polarizationStrings[0]);
    polarCB.addItem(polarizationStrings[1]);

    // Column 1 is edited through polarCB, whose selections come back through actionPerformed.
    freqT.getColumnModel().getColumn(1).setCellEditor(new javax.swing.DefaultCellEditor(polarCB));
    JScrollPane scrollPane = new JScrollPane(freqT);
    JPanel freqPanel1 = new JPanel();
    tb = new TitledBorder("Full Wave & Paraxial");
    freqPanel1.setBorder(tb);

    // Steps

    JLabel stepsLabel = new JLabel("Time Steps");
    stepsTF = new JTextField("   ",8);
    stepsTF.setText(String.valueOf(fwr.transmitterSteps));
    stepsTF.addKeyListener(this);

    JPanel steps = new JPanel(fl);
    steps.add(stepsLabel);
    steps.add(stepsTF);
    JLabel brackets = new JLabel("    ");
    steps.add(brackets);

    JButton runB = new JButton("Run");
    runB.setActionCommand("run 1");
    runB.addActionListener(this);
    steps.add(runB);
    steps.add(plotB);

    compute.add(scrollPane);
    compute.add(steps);

    JPanel mainInternal = new JPanel();
    mainInternal.setLayout(new BoxLayout(mainInternal,BoxLayout.Y_AXIS));
    antennas.add(transmitterPanel);
    antennas.add(receiverPanel);
    mainInternal.add(antennas);
    mainInternal.add(compute);
    getContentPane().add(mainInternal);


  }

  /**
   * Dispatches first by event source (the two combo boxes), then by action command for the two
   * buttons.
   */
  public void actionPerformed(ActionEvent e) {
    // Returns early, so the combo box's own action command never reaches the button checks below.
    if ( e.getSource() == polarCB ) {
      Object object= polarCB.getSelectedItem();
      if ( object != null ) {
	int row = freqT.getSelectedRow();
	int column = freqT.getSelectedColumn();

	// A choice counts only while a frequency-table cell in column 1 is selected. fillPolarization
	// then applies it to that row and every row below; for example, choosing O on row 1 of 4 sets
	// rows 1, 2 and 3 to O.
	if (row >= 0 && column == 1) {
	  polarization = (String)polarCB.getSelectedItem();
	  fillPolarization(row);
	  fwr.paraxial[row].polarization = (String)polarCB.getSelectedItem();
	  fwr.plasmaFrame.setMode((String)tableModel.getValueAt(row,0),fwr.paraxial[selectedRow].polarization);
          fwr.plasmaFrame.redraw();
	}
      }

      return;
    }
    // This branch does not return; the combo's action command matches neither button command, so
    // nothing else runs.
    if ( e.getSource() == absorbCB ) {
      fwr.backwallS =(String)absorbCB.getSelectedItem();

    }
    // Checks run in order: polarization, then frequency, then credentials, and the first failure
    // stops the run. The run ID is taken before the request so it can be used for the web
    // directory afterward.
    if (e.getActionCommand().equals("run 1")) {
      if (!checkPolarization()) {
	JOptionPane.showMessageDialog(fwr.desktopPane,
	"Please specify Polarization as X or O for frequencies in the Transmitter window.");
	return;
      }
      if (!checkFrequency()) {
	JOptionPane.showMessageDialog(fwr.desktopPane,
	"Please specify at least 1 Frequency in the Transmitter window.");
	return;
      }
      if (!fwr.checkCredential()) return;
      String runID = fwr.getNextRunID();
      // The servlet receives the three plasma scale fields joined by single spaces.
      String text = fwr.plasmaFrame.neScaleTF.getText() + " " + fwr.plasmaFrame.teScaleTF.getText() + " "
	  + fwr.plasmaFrame.bScaleTF.getText();

      FwrDriver fwrDriver = new FwrDriver(fwr);
      DataInputStream is = fwrDriver.sendToServlet(fwr.fwrServlet,text,true);
      // The reply is expected to carry the monitor file name as text element 0 and the job ID as
      // element 1.
      DataExchange dataExchange = new DataExchange().readSerial(is);

      String monitorFile = dataExchange.textV.elementAt(0);
      System.out.println("  monitor file "+monitorFile);
      String jobID = dataExchange.textV.elementAt(1);
      System.out.println ("  jobID "+jobID);
      // The monitor frame is added, shown and then started so it can follow the submitted job
      // through the monitor file.
      MonitorFrame monitorFrame = new MonitorFrame(monitorFile,fwr.fwrServlet,fwr.driverFile,fwr.username);
      fwr.desktopPane.add(monitorFrame);
      monitorFrame.show();
      monitorFrame.start();
      // Records the run's web directory, built from the username and the run ID.
      fwr.webDir = "http://www.lab.example/fgweb/fwr/el_"+fwr.username+"/"+runID;
      System.out.println("  web dir " + fwr.webDir);

    }
    else if (e.getActionCommand().equals("Plot")) {
	System.out.println("plot antennae");
        if (!fwr.checkCredential()) return;
	FwrRequest request = new FwrRequest(fwr.fwrServlet);
	// Only the first graph window of the antenna response is used; frequencyToR rewrites it in
	// place before it is displayed.
	GraphWindow graphWindow = request.antennaGraph(fwr.driverFile).graphWindowV.elementAt(0);

	frequencyToR(graphWindow);
	// Frame size

	Dimension frameSize = fwr.desktopPane.getSize();
	// The graph frame fills the desktop less 30 pixels on each dimension, placed at (30,30).
	int frameWidth = (int)frameSize.getWidth()-30;
	int frameHeight = (int)frameSize.getHeight()-30;

	GraphFrame graphFrame = new GraphFrame(graphWindow,frameWidth,frameHeight,null);
	graphFrame.setLocation(30,30);
	fwr.desktopPane.add(graphFrame);
	graphFrame.moveToFront();
    }
  }
  /**
   * Rewrites each x value in the bottom row's scattering graph, and in its coherence graph when
   * there are two frequency rows or more, from frequency to R. Each point uses the polarization
   * of the table row with that exact frequency, or else the row with the nearest frequency.
   */
  private void frequencyToR(GraphWindow graphWindow) {
    int rows = graphWindow.getRows();
    // Both graph columns of the last row are converted only when the window has more than two
    // rows; otherwise only column 0 is converted.
    int columns = rows > 2 ? 2 : 1;
    for ( int i=0; i<columns; i++) {
      Fx graph = graphWindow.getGraph(rows-1,i);
      for ( int j=0; j<graph.dataset.size(); j++) {
	Data1D data = graph.dataset.elementAt(j);
	for ( int k=0; k<data.nPoints; k++) {
	  float frequency = data.x[k];
	  // Find frequency index
	  String polarization = new String();
          // Starting at Float.MAX_VALUE makes the first parsable row the nearest match. For x = 50
          // with rows 48 and 55, row 48 wins (distance 2 against 5). If no row has a frequency,
          // polarization stays the empty string.
          double delta = Float.MAX_VALUE;
	  for ( int l=0; l<Fwr.nFrequencies; l++ ) {
            String values = (String)tableModel.getValueAt(l,0);
	    if ( values != null ) {
	      double d = new Double(values).doubleValue();
	      // An exact match stops the search at once, so later rows with the same frequency are not
	      // consulted.
	      if ( d == frequency) {
		polarization = (String)tableModel.getValueAt(l,1);
		break;
	      }
	      double m = Math.abs(d-frequency);
	      if ( m < delta ) {
		delta = m;
		polarization = (String)tableModel.getValueAt(l,1);
	      }
	    }
	  }
	  // convert frequency to r
	  data.x[k] = (float)fwr.plasmaFrame.drawingP.frequencyToR(polarization,frequency);
	} // for k=0;
	// Ordering and bounds are recomputed only after every x in the dataset has been rewritten to
	// R; the graph-wide bounds follow once per graph.
	data.order();
	data.minMax();
      } // for j=0;
      graph.globalMinMax();
    }
  }
  /**
   * Refreshes column 2 from the full-wave centers without the eight-character trimming that
   * setRegions applies.
   */
  public void setFullWaveCenter() {
    for ( int i=0; i<Fwr.nFrequencies; i++) {
      tableModel.setValueAt(String.valueOf(fwr.fullwave[i].getCenter()),i,2);
    }
  }

  /**
   * Writes one frequency row from the two regions. Each number's text is cut to at most eight
   * characters, so "0.123456789" shows as "0.123456". The regions' labels are also renamed to
   * match.
   */
  public void setRegions(ComputeRegion fullWave,ComputeRegion paraxial,int frequencyIndex) {
    tableModel.setValueAt(fullWave.frequency,frequencyIndex,0);
    tableModel.setValueAt(fullWave.polarization,frequencyIndex,1);
    String values = String.valueOf(fullWave.getCenter());
    int length = values.length();
    length = Math.min(8,length);
    tableModel.setValueAt(values.substring(0,length),frequencyIndex,2);

    values = String.valueOf(fullWave.getWidth());
    length = values.length();
    length = Math.min(8,length);
    tableModel.setValueAt(values.substring(0,length),frequencyIndex,3);

    values = String.valueOf(paraxial.getWidth());
    length = values.length();
    length = Math.min(8,length);
    tableModel.setValueAt(values.substring(0,length),frequencyIndex,4);

    fwr.paraxial[frequencyIndex].setString("Paraxial "+paraxial.frequency+" GHz");
    fwr.fullwave[frequencyIndex].setString("Full Wave "+fullWave.frequency+" GHz");
  }
  // Set R of every receiver
  public void setReceiver(double r) {
    for ( int i=0; i<fwr.receiverV.size(); i++ ) {
      Antenna antenna = (Antenna)fwr.receiverV.elementAt(i);
      antenna.r = r;
    }
  }

  /**
   * Fills receiver row index from strings; index must be below Fwr.nReceivers, the table's row
   * count.
   */
  public void setReceiver(String z,String direction,String size,String focal,int index) {
    receiverTM.setValueAt(z,index,0);
    receiverTM.setValueAt(direction,index,1);
    receiverTM.setValueAt(size,index,2);
    receiverTM.setValueAt(focal,index,3);
  }
  // Refresh the antenna fields from fwr

  public void setAntenna(double z,double direction,double size,double focal) {
    rTF.setText(String.valueOf(fwr.antenna.r));
    transmitterTM.setValueAt(String.valueOf(fwr.antenna.z),0,0);
    transmitterTM.setValueAt(String.valueOf(fwr.antenna.direction),0,1);
    transmitterTM.setValueAt(String.valueOf(fwr.antenna.size),0,2);
    transmitterTM.setValueAt(String.valueOf(fwr.antenna.focalLength),0,3);
    bottomTF.setText(String.valueOf(fwr.transmitterBottom));
    heightTF.setText(String.valueOf(fwr.transmitterHeight));

    setReceiver(fwr.antenna.r);
  }

  /**
   * Sets the text and then routes it through processCommand, so fwr.transmitterSteps is updated
   * only if the text parses as an integer.
   */
  public void setSteps(int steps) {
    stepsTF.setText(String.valueOf(steps));
    processCommand(stepsTF);
  }

  /**
   * Matches the field by identity. Any parse failure is swallowed and leaves fwr unchanged.
   */
  public void processCommand(JTextField jtf) {
      if ( jtf == rTF ) {
      String text = rTF.getText();
      try {
	  Double double1 = new Double(text);

	  Antenna antenna = fwr.antenna;
	  // Update R of antenna, transmitter and full region
	  fwr.transmitterR = double1.doubleValue();
	  antenna.r = fwr.transmitterR;
	  setVacuum();
	  fwr.full.setRight(antenna.r);
	  setReceiver(antenna.r);
	  fwr.plasmaFrame.redraw();
      }
      catch (Exception ex ) {
      }
    }
    else if ( jtf == directionTF ) {
      String text = directionTF.getText();
      try {
	Double double1 = new Double(text);
	// Direction is clamped to the range -89 to 89, and the field shows the clamped value; typing
	// 120 gives 89.0.
	if ( double1 > 89 ) {double1 = new Double(89);
	  directionTF.setText(String.valueOf(double1));
	}
	if ( double1 < -89 ) {
          double1 = new Double(-89);
	  directionTF.setText(String.valueOf(double1));
	}

	fwr.antenna.direction = fwr.transmitterDirection = double1.doubleValue();
	fwr.plasmaFrame.redraw();
      }
      catch (Exception ex ) {
      }
    }
    else if ( jtf == heightTF ) {
      String text = heightTF.getText();
      try {
	Double double1 = new Double(text);

	// Reset Height

	fwr.full.ury = fwr.full.lly+double1.doubleValue();
	fwr.transmitterHeight = double1.doubleValue();
	fwr.vacuum.setHeight(double1.doubleValue());

	// Reset size of compute region
	fwr.setCRHeight(double1.doubleValue());
	fwr.plasmaFrame.redraw();
      }
      catch (Exception ex ) {
      }
    }
    else if ( jtf == vacuumTF ) {
      String text = vacuumTF.getText();
      try {
	Double double1 = new Double(text);
	fwr.vacuum.setWidth(double1.doubleValue());

	fwr.vacuumChanged(direction);
	fwr.plasmaFrame.redraw();
      }
      catch (Exception ex ) {
      }
    }
    else if ( jtf == bottomTF ) {
      String text = bottomTF.getText();
      try {
	Double double1 = new Double(text);

	// Reset bottom

	double height = fwr.full.ury-fwr.full.lly;
	fwr.full.lly = double1.doubleValue();
	fwr.full.ury = fwr.full.lly+height;
	fwr.transmitterBottom = double1.doubleValue();
	fwr.vacuum.setBottom(double1.doubleValue());

	// Reset size of compute region
	fwr.setCRBottom(double1.doubleValue());
	fwr.plasmaFrame.redraw();
      }
      catch (Exception ex ) {
      }
    }
    else if ( jtf == stepsTF ) {
      String text = stepsTF.getText();
      try {
	// Integer parsing rejects text such as "10.5", which leaves the step count unchanged.
	Integer int1 = new Integer(text);
	fwr.transmitterSteps = int1.intValue();
      }
      catch (Exception ex ) {
      }
    }

  }
  // implement KeyListener
  public void keyTyped(KeyEvent e) {}
  public void keyPressed(KeyEvent e) {}
  /**
   * For the tables, reads the live editor text on each keystroke, so fwr follows typing before the
   * edit is committed. Other key events come only from the text fields this frame registered.
   */
  public void keyReleased(KeyEvent e) {
    if ( e.getSource() == freqT ) {
      Component ec = freqT.getEditorComponent();
      // In the polarization column the editor is the combo box, not a text field, so that column
      // is skipped here.
      if ( ec instanceof JTextField ) {
	JTextField jtf = (JTextField)ec;
	String st = jtf.getText();
        processTable(st);
      }
    }
    else if ( e.getSource() == transmitterT ) {
      Component ec = transmitterT.getEditorComponent();
      if ( ec != null ) {
	JTextField jtf = (JTextField)ec;
	String st = jtf.getText();
        System.out.println(st);
	processTransmitterTable(st);
      }
    }
    else if ( e.getSource() == receiverT ) {
      Component ec = receiverT.getEditorComponent();
      if ( ec != null ) {
	JTextField jtf = (JTextField)ec;
	String st = jtf.getText();
        processReceiverTable(st);
      }
    }
    else {
      processCommand((JTextField)e.getComponent());
    }
  }
  // implement TableColumnModelListener
  public void columnAdded(TableColumnModelEvent e) {}
  public void columnMarginChanged(ChangeEvent e) {}
  public void columnMoved(TableColumnModelEvent e) {}
  public void columnRemoved(TableColumnModelEvent e) {}
  /**
   * Skips events fired while the mouse is still dragging and acts only on the final selection.
   */
  public void columnSelectionChanged(ListSelectionEvent e){

    // If cell selection is enabled, both row and column change events are fired

    if (e.getValueIsAdjusting()) {

      // The mouse button has not yet been released

      return;
    }

    cellSelection(e);

  }
  // implement ListSelectionListener
  public void valueChanged(ListSelectionEvent e) {
    // Unlike columnSelectionChanged, adjusting events are not skipped here, so each intermediate
    // row change is also processed.
    if (e.getValueIsAdjusting()) {}

    cellSelection(e);
  }

/**
 * Identifies the table from whichever row or column selection model fired. For the frequency table
 * it also selects the matching compute region and switches the plasma view to that row's frequency
 * and polarization.
 */
private void cellSelection(ListSelectionEvent e){
  ListSelectionModel lsm = (ListSelectionModel)e.getSource();

  if ( lsm == this.freqSM || lsm == this.freqCSM ) {
    cellSelected(freqT);
    fwr.selectComputeRegion(selectedRow);
    String frequency = (String)tableModel.getValueAt(selectedRow,0);
    String polarization = (String)tableModel.getValueAt(selectedRow,1);
    fwr.plasmaFrame.setMode(frequency,polarization);
    fwr.plasmaFrame.redraw();
  }
  else if ( lsm == this.transmitterSM || lsm == this.transmitterCSM ) {
    cellSelected(transmitterT);
  }
  else if ( lsm ==  this.receiverSM || lsm == this.receiverCSM  ) {
      cellSelected(receiverT);
  }
}
/**
 * Finds the first selected cell in row-major order; single selection makes that the only one. If
 * nothing is selected (for example after focusLost clears the selection), row, column and
 * selectedRow keep their previous values.
 */
private void cellSelected(JTable table){
    for(int i = 0; i < table.getRowCount(); i++){
      for(int j = 0; j < table.getColumnCount(); j++){
        if (table.isCellSelected(i,j)) {
          selectedRow = i;
	  row = i;
	  column = j;
          return;
	}
      }
    }
}
  // implement TableModelListener
  private int selectedRow,row,column;

  /**
   * Passes empty text, which each handler treats as the value 0.
   */
  public void tableChanged(TableModelEvent e){
    if ( e.getSource() == freqT ) {
      processTable("");
    }
    else if ( e.getSource() == transmitterT ) {
      processTransmitterTable("");
    }
    else if ( e.getSource() == receiverT ) {
      processReceiverTable("");
    }
  }

  /**
   * Applies text typed into the selected frequency-table cell. Empty text or a lone "." becomes
   * "0." so a half-typed number still parses; any other unparsable text gives 0.
   */
  public void processTable(String text) {
    String frequency;
    double double1;
    // Accommodate evtListener
    if ( text.length() > 0 && ! text.equals(".")) {
      frequency = text;
    }
    else frequency = "0.";

    try {
      double1 = new Double(frequency).doubleValue();;
    }
    catch ( Exception ex ) {
      double1 = 0d;
    }

    // A frequency is kept as the typed string, not the parsed number, both in the region labels
    // and in their frequency fields.
    if ( column == 0 ) {

      fwr.paraxial[row].setString("Paraxial "+frequency+" GHz");
      fwr.fullwave[row].setString("Full Wave "+frequency+" GHz");
      ComputeRegion fullwave = fwr.fullwave[row];
      fwr.paraxial[row].frequency = fullwave.frequency = frequency;
      String rowFrequency = (String)tableModel.getValueAt(row,0);

    }
    else if ( column == 2 ) {
	fwr.fullwave[row].setCenter(double1);
	fwr.paraxial[row].join(fwr.fullwave[row]);
	tableModel.setValueAt(String.valueOf(round(fwr.paraxial[row].getWidth())),row,4);
    }
    else if ( column == 3 ) {
      fwr.fullwave[row].setWidthCenter(double1);
      fwr.paraxial[row].join(fwr.fullwave[row]);
      tableModel.setValueAt(String.valueOf(round(fwr.paraxial[row].getWidth())),row,4);
  }
  else if ( column == 4 ) {
      fwr.paraxial[row].setWidth(double1);
      if (direction) fwr.fullwave[row].setRight(fwr.paraxial[row].llx);
      else fwr.fullwave[row].setRight(fwr.paraxial[row].urx);
      tableModel.setValueAt(String.valueOf(round(fwr.fullwave[row].getCenter())),row,2);

  }

	String rowFrequency = (String)tableModel.getValueAt(row,0);
	fwr.plasmaFrame.setMode(rowFrequency,fwr.paraxial[selectedRow].polarization);
        fwr.plasmaFrame.redraw();


  }
  /**
   * Rounds to four decimals: 1.234567 becomes 12345.67, then 12346, then 1.2346.
   */
  private double round(double d) {
    long n = Math.round(d*10000d);
    double e = (double)n/10000d;
    return e;
  }

  private void processTransmitterTable(String text) {
    double double1;
    String antennaValue;

    // Accommodate evtListener
    if ( text.length() > 0 && ! text.equals(".")) {
      antennaValue = text;
    }
    else antennaValue = "0.";

    try {
      double1 = new Double(antennaValue).doubleValue();;
    }
    catch ( Exception ex ) {
      double1 = 0d;
    }

    // Each column updates both the antenna object and the matching fwr.transmitter field, keeping
    // the two in step.
    if ( column == 0 ) {
      fwr.antenna.z = double1;
      fwr.transmitterZ = double1;
    }
    else if ( column == 1 ) {
      fwr.antenna.direction = double1;
      fwr.transmitterDirection = double1;
    }
    else if ( column == 2 ) {
      fwr.antenna.size = double1;
      fwr.transmitterSize = double1;
    }
    else if ( column == 3 ) {
      fwr.antenna.focalLength = double1;
      fwr.transmitterFocal = double1;
    }

     boolean defined = true;

     // The antenna counts as defined only when all four cells parse. The edited column uses the
     // typed text, because the model does not hold it yet. A null or empty cell makes the parse
     // throw, so the antenna is marked undefined.
     for (int i=0; i<4; i++) {
        String s;
        if ( i == column ) s = text;
        else s = (String)transmitterTM.getValueAt(row,i);
        try {
          Double z = new Double(s);
        }
        catch (Exception exception) {
          defined = false;
          break;
        }
      }
      fwr.antenna.defined = defined;
      fwr.plasmaFrame.redraw();
  }

  private void processReceiverTable(String text) {
    double double1;
    String receiverValue;
    // Accommodate evtListener
    if ( text.length() > 0 && ! text.equals(".")) {
      receiverValue = text;
    }
    else receiverValue = "0.";

    try {
      double1 = new Double(receiverValue).doubleValue();;
    }
    catch ( Exception ex ) {
      double1 = 0d;
    }

    // row must index an existing receiver in fwr.receiverV, since it is used here before any
    // check.
    Antenna antenna = (Antenna)fwr.receiverV.elementAt(row);
    if ( column == 0 ) {
      antenna.z = double1;
      // Setting a receiver's Z also places it at the transmitter's R.
      antenna.r = fwr.transmitterR;
    }
    else if ( column == 1 ) {
      antenna.direction = double1;
    }
    else if ( column == 2 ) {
      antenna.size = double1;
    }
    else if ( column == 3 ) {
      antenna.focalLength = double1;
    }



     boolean defined = true;

     for (int i=0; i<4; i++) {
        String s;
        if ( i == column ) s = text;
        else s = (String)receiverTM.getValueAt(row,i);
        try {
          Double z = new Double(s);
        }
        catch (Exception exception) {
          defined = false;
          break;
        }
      }
      antenna.defined = defined;
      fwr.plasmaFrame.redraw();
  }

  /**
   * Writes to both the table and both region arrays from row through the last row, so rows above
   * the chosen one keep their polarization.
   */
  private void fillPolarization(int row){
    int rows = freqT.getRowCount();
    for (int i=row; i<rows; i++) {
      freqT.setValueAt(polarization,i,1);
      fwr.fullwave[i].polarization =
	fwr.paraxial[i].polarization = polarization;
    }
  }
  /**
   * Checks only rows whose full-wave frequency is neither empty nor "0.". It reads column 1 into
   * the full-wave region and normalizes "x" or "o" to upper case; any other value, or an empty
   * one, fails the whole check.
   */
  private boolean checkPolarization() {
    for (int i=0; i<Fwr.nFrequencies; i++) {
      String frequency = fwr.fullwave[i].frequency;
      if ( frequency.length() > 0 && ! frequency.equals("0.")) {
        fwr.fullwave[i].polarization = (String)tableModel.getValueAt(i,1);
	String polarization = fwr.fullwave[i].polarization;
	if ( polarization == null || polarization.equals("") ) return false;

	else if (polarization.equals("x") || polarization.equals("X")){
	  fwr.fullwave[i].polarization = new String ("X");
	}
	else if (polarization.equals("o") || polarization.equals("O")){
	  fwr.fullwave[i].polarization = new String ("O");
	}
	else return false;
      }
      else continue;
    }
    return true;
  }

  /**
   * True as soon as one row has a frequency other than "" and "0.".
   */
  private boolean checkFrequency() {
    for (int i=0; i<Fwr.nFrequencies; i++) {
      String frequency = fwr.fullwave[i].frequency;
      if ( frequency.length() > 0 && ! frequency.equals("0.")) return true;
    }
    return false;
  }

  public boolean setVacuum() {
    // R is to right of left side vacuum
    if (fwr.antenna.r >= fwr.rrMinMax[0]){
      fwr.vacuum.urx = fwr.antenna.r;
      fwr.vacuum.llx = fwr.rrMinMax[1];

      direction = true;
    }
    // R is to left of right side vacuum
    else {
      fwr.vacuum.llx = fwr.antenna.r;
      fwr.vacuum.urx = fwr.rrMinMax[0];

      direction = false;
    }

    // The new direction is pushed to the vacuum, full region and antenna before fwr.vacuumChanged
    // reacts to it.
    fwr.vacuum.setRightToLeft(direction);
    fwr.full.setRightToLeft(direction);
    fwr.full.setRight(fwr.antenna.r);

    fwr.antenna.setRightToLeft(direction);
    fwr.vacuumChanged(direction);


    String s = String.valueOf(fwr.vacuum.getWidth());
    int length = s.length();
    length = Math.min(6,length);
    // Shows the width's text cut to one less than min(6, length) characters; "0.123456" shows as
    // "0.123" and "0.5" as "0.".
    vacuumTF.setText(s.substring(0,--length));

    s = String.valueOf(fwr.full.getWidth());
    length = s.length();
    length = Math.min(6,length);

    return direction;
  }
  // implement FocusListener
  public void focusGained(FocusEvent e) {}

  /**
   * Leaving focus for polarCB is ignored so the polarization choice is not cut short. Otherwise
   * every table edit is committed and all three row selections are cleared.
   */
  public void focusLost(FocusEvent e) {
    if ( e.getOppositeComponent() == polarCB ) return; // the frequency table's polarization editor
    // Stop any table edits and clear the selections
    TableCellEditor tce = freqT.getCellEditor();
    if ( tce != null ) tce.stopCellEditing();

    tce = receiverT.getCellEditor();
    if ( tce != null ) tce.stopCellEditing();

    tce = transmitterT.getCellEditor();
    if ( tce != null ) tce.stopCellEditing();

    freqT.getSelectionModel().clearSelection();

    receiverT.getSelectionModel().clearSelection();

    transmitterT.getSelectionModel().clearSelection();
  }
  // implement MouseListener
  public void mouseClicked(MouseEvent e) {}

  /**
   * Moving into one table commits pending edits in the other two. Moving into the R, height or
   * bottom field commits edits in all three tables.
   */
  public void mouseEntered(MouseEvent e) {
    if ( e.getSource() == freqT ) {
      TableCellEditor tce = transmitterT.getCellEditor();
      if ( tce != null ) tce.stopCellEditing();

      tce = receiverT.getCellEditor();
      if ( tce != null ) tce.stopCellEditing() ;

    }
    else if ( e.getSource() == transmitterT  ) {
      TableCellEditor tce = freqT.getCellEditor();
      if ( tce != null ) tce.stopCellEditing();

      tce = receiverT.getCellEditor();
      if ( tce != null ) tce.stopCellEditing();

    }
    else if ( e.getSource() == receiverT ) {
      TableCellEditor tce = freqT.getCellEditor();
      if ( tce != null ) tce.stopCellEditing();

      tce = transmitterT.getCellEditor();
      if ( tce != null ) tce.stopCellEditing();

    }

    else if (e.getSource() == rTF || e.getSource() == heightTF || e.getSource() == bottomTF ) {
      TableCellEditor tce = freqT.getCellEditor();
      if ( tce != null ) tce.stopCellEditing();

      tce = transmitterT.getCellEditor();
      if ( tce != null ) tce.stopCellEditing();

      tce = receiverT.getCellEditor();
      if ( tce != null ) tce.stopCellEditing();

    }
  }

  public void mouseExited(MouseEvent e) {
  }

  public void mousePressed(MouseEvent e) {}

  public void mouseReleased(MouseEvent e) {}


}
