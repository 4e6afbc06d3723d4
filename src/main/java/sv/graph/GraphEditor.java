/*
 * Provides a Swing internal frame for editing how the graph selected in a scope panel looks: its
 * title and axis text, fonts, colours, legend, dataset lines and markers, free labels, surface
 * clipping, grid layout, animation speed and data-table colours. setFields loads a graph into the
 * editor's fields and controls, with isSettingFields set so listeners do not write back. After
 * that, control listeners update the editor's fields or the label held in currentL, then call
 * setGraphValues. setGraphValues hands the whole editor to selectedScopePanel.setGraphValues and
 * clears the one-shot flags applyGradient, scaleStyleChange and legendChange. Tab changes run
 * setFontStyleSize and then enableControls, which choose the label being edited and the sub-panels
 * shown. Most handlers read graph and selectedScopePanel, which only setFields assigns.
 */
package sv.graph;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.ItemSelectable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.AbstractSpinnerModel;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableColumn;

/**
 * Is its own listener for the combo boxes, icon buttons, text fields, colour chooser, colour-scale
 * chooser and character chooser. Two inner listener classes handle the legend controls and the
 * checkboxes.
 */
public class GraphEditor extends JInternalFrame 
	implements ActionListener, ChangeListener, KeyListener {

  /**
   * The width and height set the frame size and mainPanel's preferred size; enableControls adds
   * 100 to the height while the Legend tab is shown.
   */
  public static final int EDITOR_WIDTH = 558;
  public static final int EDITOR_HEIGHT = 510;
  
  private static final long serialVersionUID = 6805315140783544888L;
  /**
   * Null until setFrameManager is called; unselectAll does nothing while it is null.
   */
  JFrameManager frameManager;
  private JPanel mainPanel;
  private JCheckBox showXGridCB, showYGridCB, xScalableCB, 
  		yScalableCB, xLogCB, yLogCB, zLogCB;
  public JCheckBox linesCB, pointsCB, skipPointsCB;
  public JCheckBox animCrosshair;
  private JLabel spacer;
  private JComboBox styleCB, fontCB, labelsCB;
  private JCheckBox legFillCB, legGraphWidthCB;
  private JButton legGradientB;
  private JComboBox legDispCB, legDatasetCB;
  private JPanel thicknessPanel, stylePanel, sizePanel, previewPanel;
  private JTabbedPane textTP;
  private JTextField xAxisTF, yAxisTF, indexTF, titleTF;
  /**
   * Holds the initial items of labelsCB; labels are later added and removed through the combo box
   * itself.
   */
  private Vector labelsV;
  private JTextField preview;
  private JColorChooser colorCh;
  private CharacterChooser charCh;
  public ColorScaleChooser colorscaleCh;
  private JComboBox colorMapCB;//for colormaps
  private JLabel colorMapLabel;
  /**
   * Holds the character chooser; it joins the desktop pane the first time "Insert Character" is
   * pressed.
   */
  private JInternalFrame charChF;
	private JPanel reductionPanel = null;
	private JSlider reductionSlider = null;
	/**
	 * Static, so every editor instance shares this checkbox and the sideSkirt and axis-range
	 * fields below; each construction replaces them with new components.
	 */
	protected static JCheckBox lineQuadDrawing = null;
	private JCheckBox surroundingPolygons = null;
	protected static JCheckBox sideSkirt = null;
	/**
	 * Blank until filled; the clip button parses all six of these fields as doubles.
	 */
	protected static JTextField xAxisMin;
	protected static JTextField xAxisMax;
	protected static JTextField yAxisMin;
	protected static JTextField yAxisMax;
	protected static JTextField zAxisMin;
	protected static JTextField zAxisMax;
    JButton clipAxisButton;
    JButton clipAxisResetButton;
	private JPanel reconfigurePanel = null;
	private JSpinner reconfigureRowsSpinner = null;
	/**
	 * Uses WildcardSpinnerModel, in which 0 is shown as "*".
	 */
	public JSpinner markerCount = null;
	public JSpinner setIndexPrecision;
	private JSpinner reconfigureColumnsSpinner = null;
	private PointsEditor pointsEditor = null;
  public JComboBox columnNumbers;
  private JComboBox tableFgBg;
  private JPanel tablePanel;
  private JSpinner sizeSP;
  private JSlider animationSlider;
  private JCheckBox dropFramesCB;
  private JTextField realFrameRate;
  /**
   * The label that font, size, colour and text edits apply to; setFontStyleSize points it at the
   * label of the current tab, and it can be null on the Labels tab or after clearAll.
   */
  GLabel currentL;
  /**
   * Set by setFontStyleSize to 0 for Title, 1 for X Axis, 2 for Y Axis, 3 for Index or 4 for
   * Labels.
   */
  int labelID=0;
  /**
   * Index into both graph.glabelsV and labelsCB, which are kept in the same order; -1 makes the
   * Labels-tab lookup fail, so currentL becomes null.
   */
  int selectedLabel=-1;
  boolean xShowGrid=false, yShowGrid=false;  //These are the values
  boolean xScalable=true, yScalable=true;    //which get set in the 
  boolean xLog=false, yLog=false, zLog=false;   //popup automatically
  /**
   * One-shot flag; only the log checkboxes set it, and setGraphValues clears it after the scope
   * panel has read the editor.
   */
  boolean scaleStyleChange = false;
  /**
   * Index into the graph's datasets, picked through legDatasetCB; setFields resets it to 0 except
   * for types 4 and 12.
   */
  int selectedDataset = 0;
  boolean showPoints=false, showLines=true, skipPoints=false;
  /**
   * Takes THIN, MEDIUM or THICK; style takes SOLID, DOTTED or DASHED, both set from the icon
   * buttons or from the selected dataset.
   */
  int thickness = 1; //default thickness
  int style = SOLID;
  Color color = Color.BLACK;
  /**
   * Set from text typed into legDatasetCB when no existing item is selected.
   */
  String legText = null;
  boolean showLegend=true, showLegendOutline=true, showLegendFill=false;
  /**
   * One-shot flag raised by LegendControlListener and cleared by setGraphValues.
   */
  boolean legendChange = false;
  Color legendBorderColor = Color.black;
  boolean fullWidthGraph=false;
  /**
   * One-shot flag raised by the Gradient button and cleared by setGraphValues.
   */
  boolean applyGradient = false;
  /**
   * Copies of the colour-scale chooser's points and colours, refreshed when that chooser changes
   * or a ColorMap is loaded.
   */
  float [] colorScalePoints;
  Color [] colorScaleColors;
  /**
   * Derived from the animation slider as 1000/(value+1) and written to the graph frame by
   * updateFrameRate.
   */
  int animationSpeed=1;
  boolean loop=true;
  boolean dropFrames=false;
  public int setMarker=1;
  public boolean showCrosshair = true;
  /**
   * Static toggles for surface drawing, shared by all editors; each surface checkbox listener
   * flips its value before calling the matching Surface method.
   */
  protected static boolean lineQuadDrawingState=false;
	protected static boolean surroundingPolygonsState=true;
  protected static boolean sideSkirtState=false;
  /**
   * Clipboard slots; only clipboardGP is assigned here, by copyGraph.
   */
  GraphWindow clipboardGW = null;
  GraphPanel clipboardGP = null;
  Fx clipboardFx;
  /**
   * Each flag is set false just before a programmatic change; the next event that reaches the
   * matching handler sees false, sets it back to true and does nothing else.
   */
  private boolean fireSpinner=true, fireAction=true;//To prevent when typed numbers are changed
  /**
   * The scope panel that owns the graph being edited; null until setFields runs.
   */
  private ScopePanel selectedScopePanel = null;               //programmatically (vs. inc/dec buttons) double action fires
  private Fx graph = null;//which graph is currently selected
  private int graphType = -1;//which type of graph is currently selected
  /**
   * setGraphValues, stateChanged and the legend listener return early while this is true, so
   * loading a graph's values does not write them back.
   */
  private boolean isSettingFields = false;//when setFields is running it changes textfields and other things
  /**
   * Thickness codes 1, 3 and 5 and style codes 80, 90 and 100 are compared with a dataset's
   * thickness and style in setDatasetFields.
   */
  public static final int THIN=1, MEDIUM=3, THICK=5, SOLID=80,
			DOTTED=90, DASHED=100;
  /**
   * Static and public, so every editor shares it; the precision spinner overwrites it and repaints
   * the selected scope panel.
   */
  public static int DEFAULT_PRECISION = 3;

  /**
   * Builds every control, wires the listeners and adds the tabs in a fixed order. stateChanged
   * relies on indices 0 to 4 of that order meaning Title, X Axis, Y Axis, Index and Labels.
   */
  public GraphEditor() {
    // The arguments are title, resizable, closable, maximizable and iconifiable, so this frame can
    // only be iconified.
    super("Graph Editor", false, false, false, true);
    this.setSize(EDITOR_WIDTH, EDITOR_HEIGHT);
    // The placeholder gives the size spinner's listener a label to write to before any graph has
    // been loaded.
    currentL = new GLabel("label", .1f, .1f, "Serif", "Plain", .03f, new Color(0, 0, 0), 0.0f);//otherwise, null pointer errors on spinner


    titleTF = new JTextField("    ", 20/*last value is size*/);
    titleTF.addKeyListener(this);
    xAxisTF = new JTextField("    ", 16/*last value is size*/);
    xAxisTF.addKeyListener(this);

    CheckBoxListener checkBoxListener = new CheckBoxListener();
    
    showXGridCB = new JCheckBox("Gridlines", false);
    showXGridCB.addItemListener(checkBoxListener);
    xScalableCB = new JCheckBox("Scalable", true );
    xScalableCB.addItemListener(checkBoxListener);
    xLogCB = new JCheckBox("Log");
    xLogCB.addItemListener(checkBoxListener);

    yAxisTF = new JTextField("    ", 16/*last value is size*/);
    yAxisTF.addKeyListener(this);
    showYGridCB = new JCheckBox("Gridlines", false);
    showYGridCB.addItemListener(checkBoxListener);
    yScalableCB = new JCheckBox("Scalable", false);
    yScalableCB.addItemListener(checkBoxListener);
    yLogCB = new JCheckBox("Log");
    yLogCB.addItemListener(checkBoxListener);

    indexTF = new JTextField("    ", 20/*last value is size*/);
    indexTF.addKeyListener(this);
    // Stores the spinner value in the static precision and repaints the selected scope panel.
    ChangeListener p = new ChangeListener(){
    	public void stateChanged(ChangeEvent e){
    		DEFAULT_PRECISION = (Integer) ((JSpinner) e.getSource()).getValue();
    		selectedScopePanel.repaint();
    	}
    };
    
    // Range 0 to 25 in steps of 1, starting at 3. setValue fires the listener only when
    // DEFAULT_PRECISION differs from that starting value.
    SpinnerNumberModel precisionModel = new SpinnerNumberModel(3,0,25,1);
    setIndexPrecision = new JSpinner(precisionModel);
    setIndexPrecision.addChangeListener(p);
    setIndexPrecision.setValue(DEFAULT_PRECISION);
    
    zLogCB = new JCheckBox("Log");
    zLogCB.setVisible(false);
    zLogCB.addItemListener(checkBoxListener);
    
    JLabel sizeL = new JLabel("  Size");
    String [] fonts = {"Serif","SansSerif","Monospaced","Symbol","Dialog","DialogInput"};
    fontCB = new JComboBox(fonts);
    fontCB.addActionListener(this);
    fontCB.setToolTipText("Font");
    String [] styles = {"Plain","Bold","Italic","Bold_Italic"};
    styleCB = new JComboBox(styles);
    styleCB.addActionListener(this);
    styleCB.setToolTipText("Style");

    JButton charB = new JButton("Special...");
    charB.setActionCommand("Insert Character");
    charB.addActionListener(this);

    // The new height always goes into currentL. setGraphValues runs only when fireSpinner is true;
    // a false flag means setFontStyleSize made the change, so the flag is reset and nothing is
    // pushed.
    ChangeListener sz = new ChangeListener(){
    	public void stateChanged(ChangeEvent e){
        Double d = (Double) ((JSpinner) e.getSource()).getValue();
        if (currentL!=null) currentL.height = d.floatValue();
        if (fireSpinner) {
    			if (currentL!=null) setGraphValues();//avoid null error
    		}
    		else fireSpinner = true;
    	}
    };
    // Chooses one data-table column and whether the colour chooser sets its background or its font
    // colour; stateChanged reads both choices on the Data Table tab.
    tablePanel = new JPanel();
    JLabel tableLabel1 = new JLabel("Set the ");
    JLabel tableLabel2 = new JLabel(" for column");
    String [] fgbg = {"background color","font color"};
    tableFgBg = new JComboBox(fgbg);
    tablePanel.add(tableLabel1);
    tablePanel.add(tableFgBg);
    tablePanel.add(tableLabel2);
    columnNumbers = new JComboBox();
    columnNumbers.addActionListener(this);
    columnNumbers.setPreferredSize(new Dimension(100,25));
    tablePanel.add(columnNumbers);

    tablePanel.setPreferredSize(new Dimension(EDITOR_WIDTH,50));

    // Label height as a fraction, from .01 to 1.0 in steps of .01; the .03 start matches the
    // placeholder label's height.
    SpinnerNumberModel sizeModel = 
    	new SpinnerNumberModel(.03, .01, 1.0, .01);
    sizeSP = new JSpinner(sizeModel);
    sizeSP.addChangeListener(sz);


    // The chooser's built-in preview is replaced by an empty panel. The read-only preview field
    // shows the chosen colour as both its foreground and background, so it appears as a solid
    // swatch.
    colorCh = new JColorChooser();
    previewPanel = new JPanel();
    preview = new JTextField("    ", 8/*last value is size*/);
    preview.setEditable(false);
    previewPanel.add(preview);
    colorCh.setPreviewPanel(new JPanel());
    colorCh.getSelectionModel().addChangeListener(this);
    // Hidden until enableControls shows it on the Legend tab for type 12; it is made focusable
    // because stateChanged uses its focus to send colours to its selected point.
    colorscaleCh = new ColorScaleChooser();
    colorscaleCh.setVisible(false);
    colorscaleCh.setFocusable(true);
    colorscaleCh.addChangeListener(this);

    // The action commands are matched in actionPerformed. Each panel's order (thin, medium, thick
    // and solid, dotted, dashed) matters, because setDatasetFields highlights buttons by component
    // index 0 to 2.
    JButton thinB = newButton("thin.gif","","thinB","Thin lines");
    JButton mediumB = newButton("medium.gif","","mediumB","Medium lines");
    JButton thickB = newButton("thick.gif","","thickB","Thick lines");
    JButton solidB = newButton("solid.gif","","solidB","Solid lines");
    JButton dottedB = newButton("dotted.gif","","dottedB","Dotted lines");
    JButton dashedB = newButton("dashed.gif","", "dashedB", "Dashed lines");
    // Both panels start hidden; enableControls shows them only on the Legend tab for types other
    // than 12.
    thicknessPanel = new JPanel(); thicknessPanel.setVisible(false);
    thicknessPanel.setBorder(new TitledBorder("Line Thickness"));
    thicknessPanel.add(thinB);
    thicknessPanel.add(mediumB);
    thicknessPanel.add(thickB);
    stylePanel = new JPanel(); stylePanel.setVisible(false);
    stylePanel.setBorder(new TitledBorder("Line Style"));
    stylePanel.add(solidB);
    stylePanel.add(dottedB);
    stylePanel.add(dashedB);

    // One FlowLayout instance is shared by several panels; it holds only alignment and gaps.
    FlowLayout flowlayout = new FlowLayout( FlowLayout.CENTER, 5, 5 );
    JPanel textTFPanel = new JPanel( flowlayout );
    textTFPanel.add (titleTF);
    JPanel gWPanel = new JPanel( flowlayout );
    JPanel xAxisPanel = new JPanel( flowlayout );
    xAxisPanel.add(xAxisTF);
    xAxisPanel.add(showXGridCB);
    xAxisPanel.add(xScalableCB);
    xAxisPanel.add(xLogCB);
    JPanel yAxisPanel = new JPanel( flowlayout );
    yAxisPanel.add(yAxisTF);
    yAxisPanel.add(showYGridCB);
    yAxisPanel.add(yScalableCB);
    yAxisPanel.add(yLogCB);
    JPanel indexPanel = new JPanel( flowlayout );
    indexPanel.add(indexTF);
    indexPanel.add(new JLabel("Precision: "));
    indexPanel.add(setIndexPrecision);
    indexPanel.add(zLogCB);
    labelsV = new Vector();
    labelsCB = new JComboBox(labelsV);
    //This takes the edited result of the combo box when the user enters text to type
    labelsCB.getEditor().getEditorComponent().addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent event) {
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            //Simulate a select...this causes it to go to the Action listener
            labelsCB.actionPerformed((new ActionEvent(labelsCB, 0, labelsCB.getActionCommand())));
          }
        });
      }
    });
    // Editable so label text can be typed in place; it stays disabled until setFields or Add finds
    // at least one label.
    labelsCB.setEditable(true);
    labelsCB.setEnabled(false);
    labelsCB.addActionListener(this);
    JButton deleteLabelB = new JButton("Delete");
    deleteLabelB.addActionListener(this);
    JButton addLabelB = new JButton("Add");
    addLabelB.addActionListener(this);
    JPanel labelsPanel = new JPanel( flowlayout );
    labelsPanel.add(labelsCB);
    labelsPanel.add(deleteLabelB);
    labelsPanel.add(addLabelB);

    JPanel legendPanel = new JPanel();
    legendPanel.setLayout( new BoxLayout(legendPanel,BoxLayout.Y_AXIS) );
  	// One listener handles the display combo and the Full Width and Fill checkboxes, setting the
  	// legend fields and legendChange.
  	LegendControlListener lcl = new LegendControlListener();
    // Index 0 shows both legend and outline, 1 shows the legend only and 2 shows neither;
    // LegendControlListener.actionPerformed derives both flags from the index.
    String[] displayOptions = {"Show Legend, Show Outline", "Show Legend, No Outline", "No Legend, No Outline"};
    legDispCB = new JComboBox(displayOptions); 
	  legDispCB.addActionListener(lcl);
    legGraphWidthCB = new JCheckBox("Full Width");
	  legGraphWidthCB.addItemListener(lcl);
    legFillCB = new JCheckBox("Fill Legend");
	  legFillCB.addItemListener(lcl);
    
    // Editable: picking an item selects a dataset, while typed text leaves the index at -1 and is
    // taken as that dataset's new legend name.
    legDatasetCB = new JComboBox(); 
    legDatasetCB.setEditable(true);
    legDatasetCB.addActionListener(this);
    //keep the dataset box at a fixed width
    legDatasetCB.setPreferredSize(new Dimension(150,
    		legDatasetCB.getPreferredSize().height));
    legDatasetCB.setMaximumSize(new Dimension(150,
    		Integer.MAX_VALUE));
    
    legGradientB = new JButton("Gradient");
    legGradientB.setActionCommand("Apply Gradient");
    legGradientB.addActionListener( this );

    linesCB = new JCheckBox ("Show Line", true);
    linesCB.addItemListener(checkBoxListener);
    pointsCB = new JCheckBox ("Show Points", false);
    pointsCB.addItemListener(checkBoxListener);
    skipPointsCB = new JCheckBox("Marker Count", false);
    skipPointsCB.addItemListener(checkBoxListener);
    
    // With no scope panel, any value other than "*" is reset to 0, which the wildcard model shows
    // as "*". Otherwise an integer count is stored in setMarker and applied to the selected
    // dataset only while both skipPoints and showPoints are on. "*" is ignored.
    ChangeListener mark = new ChangeListener(){
    	public void stateChanged(ChangeEvent e){
    		JSpinner s = (JSpinner) e.getSource();
        Object skipValue = s.getValue();
        if (selectedScopePanel == null) {
        	if (!(skipValue instanceof String) || !((String) skipValue).equals("*"))
        		s.setValue(new Integer(0));
        }
        else {
        	Object markerSkipValue = markerCount.getValue();
        	if (!(markerSkipValue instanceof String)){
        		setMarker = (Integer) markerSkipValue;
            Data1D d;
            d = graph.getDataset(selectedDataset);
            if (d==null) return;
            if (skipPoints && showPoints){
            	d.skipPoints(setMarker);
              selectedScopePanel.repaint();
            }
          }
        }
        repaint();
    	}
    };
    
    // The same model type as the layout spinners, so its lowest step is "*".
    markerCount = new JSpinner(new WildcardSpinnerModel());
    markerCount.addChangeListener(mark);
    spacer = new JLabel("                                                                      " +
    		                "     ");

    JPanel legendAllPanel = new JPanel();
    legendAllPanel.add(legDispCB);
    legendAllPanel.add(legGraphWidthCB);
    legendAllPanel.add(legFillCB);

    JPanel legendDatasetPanel = new JPanel();
    legendDatasetPanel.add(legDatasetCB);
    legendDatasetPanel.add(legGradientB);
    legendDatasetPanel.add(linesCB);
    legendDatasetPanel.add(pointsCB);

    JPanel skipPointsPanel = new JPanel();
    skipPointsPanel.add(skipPointsCB);
    skipPointsPanel.add(new JLabel("Skip Every "));
    skipPointsPanel.add(markerCount);
    legendPanel.add(legendAllPanel);
    legendPanel.add(legendDatasetPanel);
    legendPanel.add(skipPointsPanel);
    legendAllPanel.setSize(EDITOR_WIDTH, 100);

    // The points editor gets this editor, so it can reach the selected graph and dataset.
    pointsEditor = new PointsEditor(this);

    // The label is chosen before the panels are switched, so the font, size and colour controls
    // already show the new tab's label when they appear.
    ChangeListener tabListener = new ChangeListener(){
    	public void stateChanged(ChangeEvent e){
    		setFontStyleSize();
    		enableControls();
    	}
    };

  	reductionPanel = new JPanel();
  	BoxLayout boxLayout = new BoxLayout(reductionPanel, BoxLayout.Y_AXIS);
  	reductionPanel.setLayout(boxLayout);
  	// The slider runs from 0 to 100, starts at 50 and is inverted. updateDataSkip passes value/100
  	// to the surface, so 30 becomes 0.3.
  	reductionSlider = new JSlider(JSlider.HORIZONTAL, 0, 100, 50);
  	reductionSlider.setMajorTickSpacing(10);
  	reductionSlider.setMinorTickSpacing(5);
  	reductionSlider.setPaintLabels(true);
  	reductionSlider.setPaintTicks(true);
  	reductionSlider.setInverted(true);
    ChangeListener reductionSliderListener = new ChangeListener(){
    	public void stateChanged(ChangeEvent e){
 				updateDataSkip();
    	}
    };
  	reductionSlider.addChangeListener(reductionSliderListener);
  	JLabel label = new JLabel("Data reduction slider");
  	reductionPanel.add(label);
  	reductionPanel.add(reductionSlider);
  	// Starts from the static state, so a new editor shows the last toggled setting; the listener
  	// acts only when the current graph is a Surface.
  	lineQuadDrawing = new JCheckBox("Use line drawing only", lineQuadDrawingState);
  	ActionListener lineQuadListener = new ActionListener(){
        public void actionPerformed(ActionEvent e) {
        	if (graph!=null && graph instanceof Surface) {
        		lineQuadDrawingState = !lineQuadDrawingState;
        		Surface s = (Surface) graph;
        		s.wireframe();
        		graph.getGraphPanel().repaint();
        	}
        }
  	};
  	lineQuadDrawing.addActionListener(lineQuadListener);
  	reductionPanel.add(lineQuadDrawing);
	
  	// Same pattern: the static flag is flipped, the Surface method is called and the graph panel
  	// is repainted.
  	surroundingPolygons = new JCheckBox("Surrounding Polygons", surroundingPolygonsState);
  	ActionListener surroundingPolygonsListener = new ActionListener(){
        public void actionPerformed(ActionEvent e) {
        	if (graph!=null && graph instanceof Surface) {
        		surroundingPolygonsState = !surroundingPolygonsState;
        		Surface s = (Surface) graph;
        		s.setSurroundingPolygons();
        		graph.getGraphPanel().repaint();
        	}
        }
  	};
  	surroundingPolygons.addActionListener(surroundingPolygonsListener);
  	reductionPanel.add(surroundingPolygons);
  	
	
	
  	// The clip button also drives this box, clicking it off and disabling it before clipping; the
  	// reset button re-enables it.
  	sideSkirt = new JCheckBox("Side Skirt", sideSkirtState);
  	ActionListener sideSkirtListener = new ActionListener(){
        public void actionPerformed(ActionEvent e) {
        	if (graph!=null && graph instanceof Surface) {
        		sideSkirtState = !sideSkirtState;
        		Surface s = (Surface) graph;
        		s.setSideSkirt();
        		graph.getGraphPanel().repaint();
        	}
        }
  	};
  	sideSkirt.addActionListener(sideSkirtListener);
  	reductionPanel.add(sideSkirt);
  	
	
  	JLabel xAxisMinLabel = new JLabel("X axis min");
  	xAxisMin = new JTextField("");
  	JLabel xAxisMaxLabel = new JLabel("X axis max");
  	xAxisMax = new JTextField("");
  	JLabel yAxisMinLabel = new JLabel("Y axis min");
  	yAxisMin = new JTextField("");
  	JLabel yAxisMaxLabel = new JLabel("Y axis max");
  	yAxisMax = new JTextField("");
  	JLabel zAxisMinLabel = new JLabel("Z axis min");
  	zAxisMin = new JTextField("");
  	JLabel zAxisMaxLabel = new JLabel("Z axis max");
  	zAxisMax = new JTextField("");

  	reductionPanel.add(xAxisMinLabel);
	reductionPanel.add(xAxisMin);
  	reductionPanel.add(xAxisMaxLabel);
	reductionPanel.add(xAxisMax);
  	reductionPanel.add(yAxisMinLabel);
	reductionPanel.add(yAxisMin);
  	reductionPanel.add(yAxisMaxLabel);
	reductionPanel.add(yAxisMax);
  	reductionPanel.add(zAxisMinLabel);
	reductionPanel.add(zAxisMin);
  	reductionPanel.add(zAxisMaxLabel);
	reductionPanel.add(zAxisMax);
	
  	JLabel sidSkirtToZero = new JLabel("Please uncheck the side skirt option before clipping.");
	reductionPanel.add(sidSkirtToZero);
	
    // Parses all six fields (Double.parseDouble throws NumberFormatException on blank or
    // non-numeric text). It then checks, in order, that min is below max on x, y and z, and that
    // each bound lies within that axis's data range. The first failure is reported through the
    // graph panel and stops the action; for example, x min 5 with x max 2 reports "x".
    clipAxisButton = new JButton("Set new min and max");
    ActionListener clipAxisListener = new ActionListener(){
      public void actionPerformed(ActionEvent e){
		  if (graph!=null && graph instanceof Surface){
			double clippedxMin = Double.parseDouble(xAxisMin.getText());
			double clippedxMax = Double.parseDouble(xAxisMax.getText());
			double clippedyMin = Double.parseDouble(yAxisMin.getText());
			double clippedyMax = Double.parseDouble(yAxisMax.getText());
			double clippedzMin = Double.parseDouble(zAxisMin.getText());
			double clippedzMax = Double.parseDouble(zAxisMax.getText());
			
			if (clippedxMin >= clippedxMax) {
                ((Surface) graph).getGraphPanel().invalidMinMax("x");
				return;
			}
			
			if (clippedyMin >= clippedyMax) {
                ((Surface) graph).getGraphPanel().invalidMinMax("y");
				return;		
			}
			
			if (clippedzMin >= clippedzMax) {
                ((Surface) graph).getGraphPanel().invalidMinMax("z");
				return;
			}
			
			if (clippedxMin < ((Surface) graph).fxi.xAxis.getDmin()) {
                ((Surface) graph).getGraphPanel().invalidMinMaxValue("xmin");
				return;
			}
			
			if (clippedxMax > ((Surface) graph).fxi.xAxis.getDmax()) {
                ((Surface) graph).getGraphPanel().invalidMinMaxValue("xmax");
				return;			
			}
			
			if (clippedyMin < ((Surface) graph).fxi.yAxis.getDmin()) {
                ((Surface) graph).getGraphPanel().invalidMinMaxValue("ymin");
				return;				
			}
			
			if (clippedyMax > ((Surface) graph).fxi.yAxis.getDmax()) {
                ((Surface) graph).getGraphPanel().invalidMinMaxValue("ymax");
				return;
			}
			
			if (clippedzMin < ((Surface) graph).fxi.zAxis.getDmin()) {
                ((Surface) graph).getGraphPanel().invalidMinMaxValue("zmin");
				return;
			}
			
			if (clippedzMax > ((Surface) graph).fxi.zAxis.getDmax()) {
                ((Surface) graph).getGraphPanel().invalidMinMaxValue("zmax");
				return;
			}
			
			// With the side skirt on, doClick runs its listener, which turns the skirt off; the
			// box is then disabled and the action returns without clipping, so the button has to
			// be pressed again.
			if (sideSkirtState) {
                sideSkirt.doClick();
				sideSkirt.setEnabled(false);
				return;
			}else {
				// Applies the clip, rebuilds the surface polygons and turns data skipping off
				// before repainting; the side skirt stays disabled until reset.
				sideSkirt.setEnabled(false);
				((Surface) graph).setMinMaxClip(clippedxMin, clippedxMax, 
					clippedyMin, clippedyMax, clippedzMin, clippedzMax);
				((Surface) graph).createPolygons();
				((Surface) graph).setSkipping(false);
				graph.getGraphPanel().repaint();
			}
			
		  }
	  }};
	  clipAxisButton.addActionListener(clipAxisListener);
	  reductionPanel.add(clipAxisButton);
  
	  // Re-enables the side skirt and clears all six axis "set" flags on the surface's fxi before
	  // createGraphics rebuilds it.
	  clipAxisResetButton = new JButton("Reset min and max");
    ActionListener clipAxisResetListener = new ActionListener(){
      public void actionPerformed(ActionEvent e){
		  if (graph!=null && graph instanceof Surface){
			sideSkirt.setEnabled(true);
			((Surface) graph).fxi.xAxisMinSet = false;
			((Surface) graph).fxi.xAxisMaxSet = false;
			((Surface) graph).fxi.yAxisMinSet = false;
			((Surface) graph).fxi.yAxisMaxSet = false;
			((Surface) graph).fxi.zAxisMinSet = false;
			((Surface) graph).fxi.zAxisMaxSet = false;
			((Surface) graph).createGraphics();
			graph.getGraphPanel().repaint();		

		  }
	  }};
	  clipAxisResetButton.addActionListener(clipAxisResetListener);
	  reductionPanel.add(clipAxisResetButton);

    gWPanel.add(new JLabel("Change graph panel color by selecting new color below"));

    //Reconfigure panel
    reconfigurePanel = new JPanel();
    reconfigurePanel.add(new JLabel("Rows"));
    reconfigureRowsSpinner = new JSpinner(new WildcardSpinnerModel());
    reconfigurePanel.add(reconfigureRowsSpinner);
    reconfigurePanel.add(new JLabel("Columns"));
    reconfigureColumnsSpinner = new JSpinner(new WildcardSpinnerModel());
    reconfigurePanel.add(reconfigureColumnsSpinner);
    JButton applyLayoutB = new JButton("Apply");
    // Does nothing without a scope panel, for a filmstrip frame, or when both counts are "*". When
    // only rows is "*", the column count goes to restructureTableRows; when only columns is "*",
    // the row count goes to restructureTableColumns.
    applyLayoutB.addActionListener(
    new ActionListener() {
      public void actionPerformed( ActionEvent e) {
      	if (selectedScopePanel==null || selectedScopePanel.graphFrame.isFilmstrip()) return;
        Object rows = reconfigureRowsSpinner.getValue();
        Object columns = reconfigureColumnsSpinner.getValue();
        if (rows instanceof String && columns instanceof String)
        	return;
        if (rows instanceof String)
        	selectedScopePanel.restructureTableRows((Integer) columns);
        else if (columns instanceof String)
        	selectedScopePanel.restructureTableColumns((Integer) rows);
        else
          selectedScopePanel.restructureTable(
              ((Integer) rows).intValue(),
              ((Integer) columns).intValue());
     }
    });
    reconfigurePanel.add(applyLayoutB);
    // Keeps rows times columns at least the number of graph panels. When the product is too small,
    // the changed spinner's minimum is the ceiling of panels divided by the other count; for
    // example, 7 panels with 3 columns gives rows 7/3 = 2, and 2*3 < 7 raises it to 3.
    ChangeListener reconfigureSpinnerListener = new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        JSpinner s = (JSpinner) e.getSource();
        Object value = s.getValue();
        if (selectedScopePanel == null) {
        	if (!(value instanceof String) || !((String) value).equals("*"))
        		s.setValue(new Integer(0));
        }
        else {
        	Object rows = reconfigureRowsSpinner.getValue();
        	Object columns = reconfigureColumnsSpinner.getValue();
    			if (!(rows instanceof String) && !(columns instanceof String)) {
    				int rowsNum = ((Integer) rows).intValue();
    				int columnsNum = ((Integer) columns).intValue();
    				int numPanels = selectedScopePanel.graphPanelV.size();
    				if (rowsNum*columnsNum < numPanels) {
    					WildcardSpinnerModel model = (WildcardSpinnerModel) s.getModel();
    					Object previousSetValue = model.getPreviousSetValue();
    					int minimumValue = 0;
    					if (s == reconfigureRowsSpinner) {
    						minimumValue = numPanels / columnsNum;
    						if (minimumValue*columnsNum < numPanels)
    							minimumValue++;
    					}
    					else {
    						minimumValue = numPanels / rowsNum;
    						if (minimumValue*rowsNum < numPanels)
    							minimumValue++;
    					}
    					// Coming up from "*", the spinner jumps to that minimum; otherwise it
    					// falls back to 0 ("*"). Either setValue fires this listener again, and
    					// that call stops because the product now fits or the value is a String.
    					if (previousSetValue instanceof String)
    						s.setValue(new Integer(minimumValue));
    					else
    						s.setValue(new Integer(0));
    				}
    			}
        }
    		repaint();
      }
    };
    reconfigureRowsSpinner.addChangeListener(reconfigureSpinnerListener);
    reconfigureColumnsSpinner.addChangeListener(reconfigureSpinnerListener);

    //Animation Panel
    JPanel animationPanel = new JPanel();
    animationPanel.add(new JLabel("Target Frame Rate: "));
    // Ranges from 0 to 100 and starts at 100, the fastest setting.
    animationSlider = new JSlider(JSlider.HORIZONTAL, 0, 100, 100);
    animationSlider.setMajorTickSpacing(10);
    animationSlider.setMinorTickSpacing(5);
    animationSlider.setPaintLabels(true);
    animationSlider.setPaintTicks(true);
    animationPanel.add(animationSlider);
    animationPanel.add(new JLabel("Max Frame Rate: "));
    realFrameRate = new JTextField();
    realFrameRate.setEditable(false);
    realFrameRate.setMinimumSize(new Dimension(20,20));
    realFrameRate.setPreferredSize(new Dimension(20,20));
    animationPanel.add(realFrameRate);
    dropFramesCB = new JCheckBox("Allow Drop Frames");
    animCrosshair = new JCheckBox("Animate by Crosshair");
    animCrosshair.setSelected(showCrosshair);
    dropFramesCB.setToolTipText("If checked, frames will be dropped to achieve target frame rate");
    animationPanel.add(dropFramesCB);
    animationPanel.add(animCrosshair);
    // Shared by the slider and both checkboxes; every event ends with updateFrameRate writing
    // speed and frame dropping to the graph frame.
    ChangeListener animationListener = new ChangeListener() {
    	public void stateChanged(ChangeEvent e) {
    	   if (e.getSource()==animationSlider) {
    	     // The +1 keeps a value of 0 from dividing by zero: 0 gives 1000, and 100 gives
    	     // 1000/101 = 9.
    	     animationSpeed = 1000/(animationSlider.getValue()+1);
    	   }
    	   if (e.getSource()==dropFramesCB) {
    	     dropFrames = dropFramesCB.isSelected();
    	   }
    	   if (e.getSource()==animCrosshair) {
    	     showCrosshair = animCrosshair.isSelected();
    	   }
    	   updateFrameRate();
    	}
    };
    animationSlider.addChangeListener(animationListener);
    dropFramesCB.addChangeListener(animationListener);
    animCrosshair.addChangeListener(animationListener);
    // The tab order fixes the indices; stateChanged compares indices 0 to 4 directly, so moving
    // one of the first five tabs changes which text field gets colours and symbols.
    textTP = new JTabbedPane(JTabbedPane.TOP);
    textTP.addTab("Title", textTFPanel); 
    textTP.addTab("X Axis", xAxisPanel); 
    textTP.addTab("Y Axis", yAxisPanel); 
    textTP.addTab("Index", indexPanel);
    textTP.addTab("Labels",  labelsPanel);
    textTP.addTab("Legend", legendPanel);
    textTP.addTab("Graph Window", gWPanel);
  	textTP.addTab("Points", pointsEditor);
    textTP.addTab("Surface", reductionPanel);
    textTP.addTab("Layout", reconfigurePanel);
    textTP.addTab("Animation", animationPanel);
    textTP.addTab("Data Table", tablePanel);
    textTP.addChangeListener(tabListener);

    sizePanel = new JPanel(flowlayout);
    sizePanel.add(fontCB);
    sizePanel.add(styleCB);
    sizePanel.add(sizeL);
    sizePanel.add(sizeSP);
    sizePanel.add(charB);

    // Its change events go to stateChanged, which inserts the chosen symbol into the current tab's
    // text.
    charCh = new CharacterChooser(10, 10);
    charCh.addChangeListener(this);

    charChF = new JInternalFrame("Character Chooser");
    charChF.setClosable(true);
    charChF.getContentPane().add(charCh);
    charChF.pack();
    // Centres the chooser on the editor using the editor's size and position when it is built.
    charChF.setLocation(
      (this.getWidth()/2)-(charChF.getWidth()/2) + this.getX(),
      (this.getHeight()/2)-(charChF.getHeight()/2) + this.getY());


    // Stacks the tabs above the shared font, colour, preview and line panels; enableControls
    // chooses which of these show for each tab.
    mainPanel = new JPanel();
    BoxLayout boxLayoutMain = new BoxLayout(mainPanel, BoxLayout.Y_AXIS);
    mainPanel.setLayout(boxLayoutMain);
    mainPanel.add(textTP);
    mainPanel.add(sizePanel);
    mainPanel.add(colorscaleCh);
    mainPanel.add(colorCh);
    mainPanel.add(previewPanel);
    mainPanel.add(thicknessPanel);
    mainPanel.add(stylePanel);
    mainPanel.setPreferredSize(new Dimension(EDITOR_WIDTH,EDITOR_HEIGHT));
    
    JScrollPane sp = new JScrollPane(mainPanel);
    this.getContentPane().add(sp);
   
  }

  //Shows the first selected graph of the scope panel in the editor
  public void setFields(ScopePanel scopePanel) {
  	// Does nothing when the scope panel has no selected graph.
  	GraphPanel p = scopePanel.getFirstSelected();
  	if (p != null)
  		setFields(p.getGraph(), p.getGraphType(), scopePanel);
  }
  
  /**
   * Reloading the graph already shown returns at once, so the scope panel and layout spinners are
   * left unchanged in that case.
   */
  protected void setFields(Fx graph, int graphType, ScopePanel scopePanel1)
  {
	  
	if (graph == this.graph) return;
    isSettingFields = true;
	this.selectedScopePanel   = scopePanel1;
    // The scope panel is assigned first, so the layout listener does not reset the spinners. Both
    // are set to "*" before the fixed counts (-1 means not fixed) are applied, so the product
    // check never uses a stale count from the last graph.
    reconfigureRowsSpinner.setValue("*");
    reconfigureColumnsSpinner.setValue("*");
    if (scopePanel1.fixedRows() != -1)
    	reconfigureRowsSpinner.setValue(new Integer(scopePanel1.fixedRows()));
    if (scopePanel1.fixedColumns() != -1)
    	reconfigureColumnsSpinner.setValue(new Integer(scopePanel1.fixedColumns()));
	this.graph = graph;
	this.graphType = graphType;
	
	//Set the legend values
    showLegend = this.graph.isLegend();
    showLegendOutline = this.graph.isLegendOutline();
    showLegendFill = this.graph.isLegendFill();
    fullWidthGraph = this.graph.isFullWidth();
    
    //Fill the column chooser of a data table
    if (this.graph instanceof DataTable) {
    	columnNumbers.removeAllItems();
    	String s = "";
    	DataTable table = (DataTable) this.graph;
    	for (int i=0;i<table.nColumns;i++) {
    		s = i+1 + "";
    		columnNumbers.addItem(s);
    	}
    }
	      // A type of -1 skips loading text, labels, datasets and axis options, leaving those
	      // controls as they were.
	      if (this.graphType != -1) {
	    	  titleTF.setText(graph.titleLabel.text);
	    	  titleTF.setForeground(graph.titleLabel.color);
	    	  xAxisTF.setText(graph.xAxis.label.text);
	    	  xAxisTF.setForeground(graph.xAxis.label.color);
	    	  yAxisTF.setText(graph.yAxis.label.text);
	    	  yAxisTF.setForeground(graph.yAxis.label.color);
	    	  // The log flags and boxes are cleared first and then recomputed from the axes; the
	    	  // boxes are set only after the type-specific branches below may override the flags.
	    	  zLog = false;
	    	  yLog = false;
	          xLog = false;
	          xLogCB.setSelected(xLog);
	          yLogCB.setSelected(yLog);
	          zLogCB.setVisible(false);
	    	  xLog = (this.graph.xAxis.getScaleStyle()==Fx.LOG);
	    	  yLog = (this.graph.yAxis.getScaleStyle()==Fx.LOG);
	    	  // Changing the combo's items fires actionPerformed; with isSettingFields set,
	    	  // setGraphValues ignores those events. The first label becomes currentL and
	    	  // selectedLabel; with no labels the box stays disabled and selectedLabel is left as
	    	  // it was.
	    	  labelsCB.removeAllItems();
	    	  Enumeration lv = this.graph.glabelsV.elements();
	    	  while (lv.hasMoreElements()){
	    		GLabel gl = (GLabel)lv.nextElement();
	    		labelsCB.addItem(gl.text);
	    	  }
	    	  labelsCB.setEnabled(false);
	    	  if (this.graph.glabelsV.size() > 0) {
	    			labelsCB.setEnabled(true);
	    			labelsCB.setSelectedIndex(0);
	    			selectedLabel=0;
	    			currentL = this.graph.glabelsV.get(0);
	    	  }
	    	  legDatasetCB.removeAllItems();
	    	  // Types 4 and 12, which the code below treats as Surface and ColorMap, get no
	    	  // dataset list, and selectedDataset keeps its earlier value.
	    	  if (this.graphType != 4 &&
	    		this.graphType != 12 ) {
		          for (Data1D d: this.graph.dataset) {
		            legDatasetCB.addItem(d.name);
		          }
		          selectedDataset = 0;
		      }
	      // Loads the selected dataset before the label controls, so the colour chooser ends on
	      // the current label's colour.
	      setDatasetFields();
	      setFontStyleSize();
	      // A Surface keeps its title and axis labels on its inner fxi, so those replace the text
	      // set above.
	      if (this.graphType == 4) {
	          Surface s = (Surface) this.graph;
	          titleTF.setEnabled(true);
	          titleTF.setText(s.fxi.titleLabel.text);
	          indexTF.setEnabled(true);
	          indexTF.setText(s.indexLowLabel.text);
	          xAxisTF.setText(s.fxi.xAxis.label.text);
	          xAxisTF.setForeground(s.fxi.xAxis.label.color);
	          yAxisTF.setText(s.fxi.yAxis.label.text);
	          yAxisTF.setForeground(s.fxi.yAxis.label.color);
	          xLog = (s.fxi.xAxis.getScaleStyle()==Fx.LOG);
	          yLog = (s.fxi.yAxis.getScaleStyle()==Fx.LOG);
	          zLog = (s.fxi.zAxis.getScaleStyle()==Fx.LOG);
	      }
	      else if (this.graphType == 2) {
	          Fxi fi = (Fxi) this.graph;
	          indexTF.setEnabled(true);
	          indexTF.setText(fi.indexLabel.text);
	          indexTF.setForeground(fi.indexLabel.color);
	      }else if(this.graphType==3){
	    	  Fxt ft = (Fxt) this.graph;
		      indexTF.setEnabled(true);
		      indexTF.setText(ft.indexLabel.text);
		      indexTF.setForeground(ft.indexLabel.color);
	      }else if(this.graphType==8) {
	    	  // data tables keep the index field as it is
	      }
	      else if (this.graphType == 12) {
	    	  // Loads the map's colour points into the chooser and copies them back, so the
	    	  // editor's arrays match what the chooser now holds.
	    	  ColorMap cm = (ColorMap)this.graph;
	    	  indexTF.setEnabled(true);
	    	  indexTF.setText(cm.zAxis.label.text);
	      	  colorscaleCh.setColorPoints(cm.getPointArray(), cm.getColorArray());
	          colorScalePoints = colorscaleCh.getPointArray();
	          colorScaleColors = colorscaleCh.getColorArray();
		      zLog = (cm.zAxis.getScaleStyle() == Fx.LOG);
	      }
	      else {
			  indexTF.setText("");
	          indexTF.setEnabled(false);
	      }
	      xShowGrid = this.graph.getXGrid();
	      yShowGrid = this.graph.getYGrid();
	      showXGridCB.setSelected(xShowGrid);
	      showYGridCB.setSelected(yShowGrid);
	      xScalable = this.graph.getXScalable();
	      yScalable = this.graph.getYScalable();
	      xScalableCB.setSelected(xScalable);
	      yScalableCB.setSelected(yScalable);
          xLogCB.setSelected(xLog);
          yLogCB.setSelected(yLog);
          zLogCB.setSelected(zLog);
	      // Maps legend plus outline to index 0, legend only to 1 and no legend to 2, the reverse
	      // of LegendControlListener.actionPerformed.
	      if (this.graph.isLegend() == true) {
	        if (this.graph.isLegendOutline() ==true)
	          legDispCB.setSelectedIndex(0);
	        else
	          legDispCB.setSelectedIndex(1);
	      }
	      else
	        legDispCB.setSelectedIndex(2);
	      legFillCB.setSelected(showLegendFill);
	      // Exact float comparison: any other plot size leaves Full Width unchecked.
	      if (this.graph.plotWidth == .84f && this.graph.plotHeight == .78f) 
	          legGraphWidthCB.setSelected(true);
	      else
	          legGraphWidthCB.setSelected(false);
	      
	    }
    
    // A surface's data skip is shown as a percentage (0.3 becomes 30); other graphs show 50.
    // updateDataSkip then writes the value back only for a Surface.
    if (this.graph instanceof Surface)
    	reductionSlider.setValue((int) (100.0*((Surface) this.graph).getDataSkip()));
  	else
  		reductionSlider.setValue(50);
  	updateDataSkip();
    pointsEditor.refreshGraph();
    
  	// Reverses the slider formula; JSlider clamps to its range, so speed 9 gives 111, clamped to
  	// 100, which the listener maps back to 9.
  	animationSlider.setValue(1000/scopePanel1.graphFrame.animationSpeed);
  	dropFrames = scopePanel1.graphFrame.dropFrames;
  	dropFramesCB.setSelected(scopePanel1.graphFrame.dropFrames);
  	
    // Dataset-specific legend controls are hidden for types 12 and 4.
    boolean visible = this.graphType != 12 && 
        this.graphType != 4;
    legDatasetCB.setVisible(visible);
    legGradientB.setVisible(visible);
    pointsCB.setVisible(visible);
    skipPointsCB.setVisible(visible);
    linesCB.setVisible(visible);
    
    //Sets the enabling of the surface tab
    boolean enable = this.graphType == 4;
    textTP.setEnabledAt( textTP.indexOfTab("Surface"), enable);
    //Sets the enabling of the labels tab
    enable = this.graphType != 4;
    textTP.setEnabledAt( textTP.indexOfTab("Labels"), enable);
    enable = this.graphType != 4;
    textTP.setEnabledAt( textTP.indexOfTab("Legend"), enable);

	//Sets the enabling of the points tab
	enable = this.graphType == 1;
	textTP.setEnabledAt(textTP.indexOfTab("Points"), enable);
	//Sets the enabling of the index tab
	enable = this.graphType != 1;
	textTP.setEnabledAt( textTP.indexOfTab("Index"), enable);
	enable = this.graphType == 4 || graphType == 12;
	zLogCB.setVisible(enable);
	// Steps left until the selected tab is enabled; Title is never disabled here, so the loop
	// stops at index 0 at the latest.
	while(!textTP.isEnabledAt(textTP.getSelectedIndex()))
		textTP.setSelectedIndex(textTP.getSelectedIndex()-1);
    enableControls();
    isSettingFields = false;
  }
  
  /**
   * Unchecking a selected box fires CheckBoxListener, which sets scaleStyleChange and pushes the
   * change; if the box was already unchecked, no event fires.
   */
  public void undoXLog() {
	  xLog = false;
      xLogCB.setSelected(false);
  }
  
  public void undoYLog() {
	  yLog = false;
      yLogCB.setSelected(false);
  }
  
  public void undoZLog() {
	  zLog = false;
      zLogCB.setSelected(false);
  }
  
  /**
   * Points currentL at the label of the selected tab and loads its font, style, size and colour
   * into the shared controls. A Surface is edited through its inner fxi as if it were type 2. Tabs
   * outside the five text tabs leave currentL unchanged.
   */
  private void setFontStyleSize() {
	  double labelHeight = 0.02;
	  if (graph == null) return;
	  Fx tempGraph = graph;
	  int tempGraphType = graphType;
	  if (graphType == 4) {
		  tempGraph = ((Surface) graph).fxi;
		  tempGraphType = 2;
	  }
      if (this.textTP.getSelectedIndex() == textTP.indexOfTab("Title")){ 
        currentL = tempGraph.titleLabel;labelID=0;
      }
      else if (this.textTP.getSelectedIndex() == textTP.indexOfTab("X Axis")){
        currentL = tempGraph.xAxis.label; labelID=1;
      }
      else if (this.textTP.getSelectedIndex() == textTP.indexOfTab("Y Axis")){ 
        currentL = tempGraph.yAxis.label;labelID=2;
      }
      else if (this.textTP.getSelectedIndex() == textTP.indexOfTab("Index")) {
        // On the Index tab, only types 2, 3 and 12 pick a label; other types keep the previous
        // currentL.
        if (tempGraphType == 2 || tempGraphType == 3)
        	currentL = ((Fxi) tempGraph).indexLabel;
        else if (tempGraphType == 12) {
        	ColorMap g = (ColorMap) tempGraph; currentL = g.zAxis.label;
        }
        labelID=3;
      }
      else if (this.textTP.getSelectedIndex() == textTP.indexOfTab("Labels")) {//Labels Tab
		// Vector.get throws for -1 or an index past the end, and the catch turns that into a null
		// currentL.
		try {
			currentL = tempGraph.glabelsV.get(selectedLabel);
		}catch(Exception e){//If value is negative
			currentL=null;
		}
		labelID=4;
      }        
      if(currentL!=null){
		labelHeight = currentL.height;
		// Each flag is cleared just before its combo box is set, so the action event that follows
		// is swallowed instead of writing the same value back through setGraphValues.
		fireAction = false;
        fontCB.setSelectedItem(currentL.fontName);
		fireAction = false;
        styleCB.setSelectedItem(currentL.getFontStyle());
		fireSpinner=false;//Because it is programattically changed
		sizeSP.setValue(new Double(labelHeight));
		preview.setForeground(currentL.color);
		preview.setBackground(currentL.color);
        colorCh.setColor(currentL.color);
      }
  }
  
  /**
   * Copies the selected dataset's line, marker, colour, thickness and style into the editor and
   * its controls; returns early when the graph has no dataset at that index.
   */
  private void setDatasetFields() {
	  Data1D d = graph.getDataset(selectedDataset);
	  if (d == null) return;
      showLines = d.showLine;
      showPoints = d.showMarker;
      color = d.getColor();
      this.thickness = d.getThickness();
      this.style = d.getStyle();
      legText = d.name;
      skipPoints = d.skipMarker;
      setMarker = d.markerSkipCount;
      colorCh.setColor(color);
      // Only the button matching the thickness is highlighted; a thickness outside THIN, MEDIUM
      // and THICK leaves the highlight where it was. Style buttons behave the same way.
      if (thickness == THIN ) 
        selectButton(((JButton)thicknessPanel.getComponent(0 )));
      if (thickness == MEDIUM) {
        selectButton(((JButton)thicknessPanel.getComponent(1)));
      }
      if (thickness == THICK) {
        selectButton(((JButton)thicknessPanel.getComponent(2)));
      }
      if (style == SOLID)
        selectButton(((JButton)stylePanel.getComponent(0)));
      if (style == DOTTED)
        selectButton(((JButton)stylePanel.getComponent(1)));
      if (style == DASHED)
        selectButton(((JButton)stylePanel.getComponent(2)));
      // Outside setFields, these setSelected calls fire CheckBoxListener and push values, but the
      // fields already hold the dataset's own settings.
      linesCB.setSelected(showLines);
      pointsCB.setSelected(showPoints);
      skipPointsCB.setSelected(skipPoints);
      markerCount.setValue(setMarker);
      // Assumes selectedScopePanel has been set, as setFields does before calling this.
      selectedScopePanel.repaint();
  }

  /**
   * Empties the text controls and the label list and drops currentL, so the font and colour
   * handlers skip their label updates.
   */
  public void clearAll() {
      titleTF.setText("");
      xAxisTF.setText("");
      yAxisTF.setText("");
      indexTF.setText("");
      labelsCB.removeAllItems();
      currentL = null;
  }

  public void setFrameManager(JFrameManager app) {
    this.frameManager = app;
  }


  public void selectAll() {
    clearAll();
  }
  public void unselectAll(){//programmatically force unselection
	if (frameManager!=null) frameManager.unselectAll();
  }

  //Sets the values for the selected graph
  protected void setGraphValues() {
	  
	// Skipped while setFields is loading. Otherwise the scope panel reads this editor's fields,
	// and the one-shot flags are cleared afterwards even when no scope panel is set.
	if( isSettingFields)
		return;
	if (selectedScopePanel != null) {
		selectedScopePanel.setGraphValues(this);
		selectedScopePanel.repaint();
	}
    applyGradient = false;
    scaleStyleChange = false;
    legendChange = false;
  }


  protected void copyGraph(GraphPanel gp) {
	clipboardGP = gp;
  }

  //KEY LISTENER
  public void keyTyped(KeyEvent e) {
  }
  /**
   * Copies the current tab's text into currentL, which setFontStyleSize pointed at that tab's
   * label. The Labels tab copies nothing here; its text arrives through the labelsCB action.
   */
  public void keyReleased(KeyEvent e) {
    if (this.textTP.getSelectedIndex() == textTP.indexOfTab("Title"))
      currentL.text = titleTF.getText();
    else if (this.textTP.getSelectedIndex() == textTP.indexOfTab("X Axis"))
      currentL.text = xAxisTF.getText();
    else if (this.textTP.getSelectedIndex() == textTP.indexOfTab("Y Axis"))
      currentL.text = yAxisTF.getText();
    else if (this.textTP.getSelectedIndex() == textTP.indexOfTab("Index"))
      currentL.text = indexTF.getText();
    else if (this.textTP.getSelectedIndex() == textTP.indexOfTab("Labels")) {
    	
    }
    setGraphValues();
  }
  public void keyPressed(KeyEvent e) {
  }
  public boolean isFocusable() { return true; }

  //ACTION LISTENER
	public synchronized void actionPerformed(ActionEvent e) {
		if (!fireAction) {
			fireAction = true; return;
		}
		// The combo index is used directly on glabelsV because both lists hold labels in the same
		// order.
		if (e.getActionCommand().equals("Delete")) {
	        System.out.println("Delete");
			int selectedRow = labelsCB.getSelectedIndex();
			if (selectedRow!=-1) {//Remove only if there are some elements
				labelsCB.removeItemAt(selectedRow);
				graph.glabelsV.removeElementAt(selectedRow);
				labelsCB.setEnabled(graph.glabelsV.size()!=0);
				graph.getGraphPanel().repaint();
			}
		}else if (e.getActionCommand().equals("Add")) {
			// Copies whichever label currentL points at, possibly a title or axis label from
			// another tab, and moves the copy 0.15 toward the centre on each axis: origin (.1, .7)
			// becomes (.25, .55). Without a current label, a default label is placed at (.5, .5).
			if (graph!=null) {
				GLabel glabel;
				if (currentL!=null) {
					glabel = new GLabel(currentL);
					glabel.text= glabel.text + " Copy";
					if(glabel.originX<.5f)
						glabel.originX+=.15f;
					else glabel.originX-=.15f;
					if(glabel.originY<.5f)
						glabel.originY+=.15f;
					else glabel.originY-=.15f;
				} else {
					glabel = new GLabel("New Label",.5f,.5f,"Serif","Plain",.03f, Color.black, 0.0f);				
				}
				graph.addLabel(glabel);
				graph.getGraphPanel().repaint();
				labelsCB.addItem(glabel.text);
				// The new label is appended last in both lists, so it is selected at the last
				// index.
				selectedLabel = labelsCB.getItemCount()-1;
				labelsCB.setSelectedIndex(labelsCB.getItemCount()-1);
				labelsCB.setEnabled(graph.glabelsV.size()!=0);
			}
		}
		else if (e.getActionCommand().equals("Insert Character")) {
			// The chooser frame is added to the desktop pane on first use; each later press
			// toggles its visibility.
			if (charChF.getParent() == null)
				this.getDesktopPane().add(charChF);
			charChF.setVisible(!charChF.isVisible());
		}else if (e.getActionCommand().equals("Apply Gradient")) {
			applyGradient = true;
			setGraphValues();
		}
		else if (e.getSource()==fontCB && currentL!=null) {
			currentL.fontName = (String)fontCB.getSelectedItem();
			charCh.setFontFace(currentL.fontName);
			setGraphValues();
		}else if (e.getSource()==styleCB && currentL!=null) {
			currentL.setFontStyle( (String) styleCB.getSelectedItem() );
			setGraphValues();
		}
		else if (e.getSource()==labelsCB) {
			// A real selection just records the index. An index of -1 with items present means
			// text was typed; that text replaces the item at selectedLabel and becomes the label's
			// text, so typing "Peak" while label 2 is selected renames label 2.
			int selectRow = labelsCB.getSelectedIndex();
			if (selectRow!=-1) {
				selectedLabel = selectRow;
			}
			//This takes what ever was typed into the combo box when the user hits enter it returns -1
			else if (labelsCB.getItemCount()>0) {//This is true when user hits enter key when something is typed
				String s = (String) labelsCB.getSelectedItem();
				labelsCB.setSelectedItem(s);
				labelsCB.removeItemAt(selectedLabel);
				labelsCB.insertItemAt(s,selectedLabel);
				currentL.text=s;
			}
			setFontStyleSize();
			setGraphValues();
		}
		else if (e.getSource() == legDatasetCB) {
			// Typed text (index -1) renames the current dataset's legend; a picked item switches
			// datasets and reloads their fields. The points editor's dataset list is refreshed in
			// both cases.
			if (legDatasetCB.getSelectedIndex() == -1) {
				legText= (String)legDatasetCB.getSelectedItem();
	    		setGraphValues();
	    	  pointsEditor.refreshDatasetChooser(true);
			}
			else {
	      selectedDataset = legDatasetCB.getSelectedIndex();
	      setDatasetFields();
	    	pointsEditor.refreshDatasetChooser(true);
	    }
		}
		else if (e.getSource().getClass().getName().equals("javax.swing.JButton")) {
			if (e.getSource()!=colorMapCB &&
					(((JButton) e.getSource()).getParent().equals(thicknessPanel) ||
					((JButton) e.getSource()).getParent().equals(stylePanel))) {
					selectButton((JButton) e.getSource());
					if ( e.getActionCommand().equals("thinB") )
						thickness =  THIN;
					else if ( e.getActionCommand().equals("mediumB") )
						thickness =  MEDIUM;
					else if ( e.getActionCommand().equals("thickB") )
						thickness =  THICK;
					else if ( e.getActionCommand().equals("solidB") )
						style =  SOLID;
					else if ( e.getActionCommand().equals("dottedB") )
						style =  DOTTED;
					else if ( e.getActionCommand().equals("dashedB") )
						style =  DASHED;
					setGraphValues();
			}
		}
	}

	/**
	 * Hides every optional panel, then shows the set for the selected tab. Title, axis, index and
	 * labels tabs fall to the final branch with font, colour and preview controls; Animation shows
	 * none of them.
	 */
	private void enableControls() {
      sizePanel.setVisible( false );
      colorCh.setVisible(false);
      previewPanel.setVisible(true);
      thicknessPanel.setVisible(false);
      stylePanel.setVisible(false);
      pointsEditor.setVisible(false);
  		reductionPanel.setVisible(false);
	  	reconfigurePanel.setVisible(false);
      colorscaleCh.setVisible(false);
      if (this.textTP.getSelectedIndex() == textTP.indexOfTab("Legend"))
      	mainPanel.setPreferredSize(new Dimension(EDITOR_WIDTH,EDITOR_HEIGHT+100));
      else
      	mainPanel.setPreferredSize(new Dimension(EDITOR_WIDTH,EDITOR_HEIGHT));
      if (this.textTP.getSelectedIndex() == textTP.indexOfTab("Layout")) {
    	  reconfigurePanel.setVisible(true);
      } else if (this.textTP.getSelectedIndex() == textTP.indexOfTab("Surface")) {
    	  reductionPanel.setVisible(true);
      } else if (this.textTP.getSelectedIndex() == textTP.indexOfTab("Points")) {
    	  pointsEditor.setVisible(true);
      } else if (this.textTP.getSelectedIndex() == textTP.indexOfTab("Legend")) {
        colorCh.setVisible(true);
        previewPanel.setVisible(true);
  	    // For type 12, the colour-scale chooser replaces the thickness and style panels.
  	    thicknessPanel.setVisible(graphType != 12);
        stylePanel.setVisible(graphType != 12);
        colorscaleCh.setVisible(graphType == 12);
      }
      else if (this.textTP.getSelectedIndex() == textTP.indexOfTab("Graph Window")) {
    	  colorCh.setVisible(true);
      }
      else if (this.textTP.getSelectedIndex() == textTP.indexOfTab("Animation")) {
      }
      else if (this.textTP.getSelectedIndex() == textTP.indexOfTab("Data Table")) {
    	  colorCh.setVisible(true);
    	  previewPanel.setVisible(true);
      }else {
        sizePanel.setVisible( true );
        colorCh.setVisible(true);
        previewPanel.setVisible(true);
      }
	}

	/**
	 * Handles three sources: the colour chooser's selection model, the colour-scale chooser and
	 * the character chooser. All are ignored while setFields is loading.
	 */
	public void stateChanged(ChangeEvent e) {
		if (isSettingFields) return;
	  if (e.getSource().equals(colorCh.getSelectionModel())){
	  	Color c = colorCh.getColor();
		preview.setForeground(c);
		preview.setBackground(c);
		// While the colour-scale chooser has focus, the colour goes to its selected point;
		// otherwise it goes to the dataset on the Legend tab or, on other tabs, to the current
		// text or target.
		if (!colorscaleCh.isFocusOwner()) {//all stuff but colortable
			if (this.textTP.getSelectedIndex() == textTP.indexOfTab("Legend")) {
				color = c;
				setGraphValues();
			}
			else {
		        // Indices 0 to 3 are the Title, X Axis, Y Axis and Index tabs in the order they
		        // were added.
		        if (this.textTP.getSelectedIndex() == 0)
			        titleTF.setForeground(c);
		        else if (this.textTP.getSelectedIndex() == 1)
			        xAxisTF.setForeground(c);
		        else if (this.textTP.getSelectedIndex() == 2)
			        yAxisTF.setForeground(c);
		        else if (this.textTP.getSelectedIndex() == 3)
			        indexTF.setForeground(c);
				else if (this.textTP.getSelectedIndex() == textTP.indexOfTab("Graph Window") && this.graph != null) {
					// Sets the graph panel background and also the static colours used by the
					// print and legend classes, so they apply to every graph.
					graph.getGraphPanel().backgroundColor = c;

                    // refresh print/save colors
                    PrintPDF.backgroundColor = c;
                    Print2DtoStream.backgroundColor = c;
                    Legend.outlineColor = c;
                    Legend.fillColor = c;
				}
				else if (this.textTP.getSelectedIndex() == textTP.indexOfTab("Data Table") && this.graph != null) {
					// Rebuilds the chosen column's renderer from its current font and colours,
					// replacing only the background (choice 0) or the font colour. Any failure,
					// such as no column being selected, clears currentL, so the label update below
					// is skipped.
					try {
						int col = columnNumbers.getSelectedIndex();
						DataTable table = (DataTable) this.graph;
						TableColumn test = table.table.getColumnModel().getColumn(col);
						Font font = table.getColumnFont(col);
						Color fontColor = table.getFontColor(col);
						Color backgroundColor = table.getColumnColor(col);
						
						if (tableFgBg.getSelectedIndex() == 0) {
							test.setCellRenderer(new ColorColumnRenderer(c,fontColor,font));
							table.rowColors[col] = c;
						}
						else {
							test.setCellRenderer(new ColorColumnRenderer(backgroundColor,c,font));
							table.fontColors[col] = c;
						}
					}catch(Exception exception) {
						currentL=null;
					}
				}
				// On the Graph Window and Data Table tabs, currentL still points at an earlier
				// label, so its colour is left alone but the graph is still pushed.
				if (currentL != null) {
					if (this.textTP.getSelectedIndex() != textTP.indexOfTab("Graph Window")
							&& this.textTP.getSelectedIndex() != textTP.indexOfTab("Data Table"))
						currentL.color = c;
					setGraphValues();
				}
			}
		}else if (colorscaleCh.isFocusOwner()){
			colorscaleCh.setColorPoint(colorscaleCh.getSelectedPoint(), c);
		}	
	  }else if (e.getSource().equals(colorscaleCh)){
	  		colorScalePoints = colorscaleCh.getPointArray();
	  		colorScaleColors = colorscaleCh.getColorArray();
	  		colorCh.setColor(colorscaleCh.getSelectedColor());
	  		setGraphValues();
	  }else if (e.getSource().equals(charCh)){
		String newSymbol = charCh.getSelectedString();
		JTextField tf = null;
		// Tab indices 0 to 3 pick the text field, and index 4 (Labels) appends the symbol to the
		// combo's selected text instead.
		if (this.textTP.getSelectedIndex() == 0)
			tf = titleTF;
		else if (this.textTP.getSelectedIndex() == 1)
			tf = xAxisTF;
		else if (this.textTP.getSelectedIndex() == 2)
			tf = yAxisTF;
		else if (this.textTP.getSelectedIndex() == 3)
			tf = indexTF;
		else if (this.textTP.getSelectedIndex()==4){
			labelsCB.setSelectedItem(new String(labelsCB.getSelectedItem()+newSymbol));
		}
		if (tf!=null) {
			// Inserts at the caret, so "ab" with the caret at 1 and symbol "x" becomes "axb". If
			// the caret position cannot be used, the symbol is appended.
			try {
				String oldText = tf.getText();
				tf.setText( oldText.substring(0,tf.getCaretPosition()) + 
							newSymbol + 
							oldText.substring(tf.getCaretPosition(), oldText.length()));
			} catch(Exception exception) {//Caret position not set so add to the end
				tf.setText( tf.getText() + newSymbol );
			}
			currentL.text = tf.getText();
		}
		setGraphValues();
	  }
	}
	
	/**
	* Listens to the legend display controls
	*/
	class LegendControlListener implements ItemListener, ActionListener {
		public void itemStateChanged(ItemEvent e) {
	        if ( isSettingFields) return;
			System.out.println("GraphEditor::LegendControlListener");
	        fullWidthGraph = legGraphWidthCB.isSelected();
            // Enables Fill from showLegend as set by the last display-combo action, not from the
            // display combo's current index.
            legFillCB.setEnabled(showLegend);
	        showLegendFill = legFillCB.isSelected();
			legendChange = true;
			setGraphValues();
		}

		public void actionPerformed(ActionEvent e) {
	        if (isSettingFields) return;
    		// Indices 0 and 1 both show the legend; only index 0 also shows the outline.
    		showLegend = (legDispCB.getSelectedIndex() ==0  || legDispCB.getSelectedIndex() ==1 );
	        showLegendOutline = legDispCB.getSelectedIndex() ==0;
			legendChange = true;
			setGraphValues();
		}			
	}

	/**
	 * Does not check isSettingFields itself; programmatic setSelected calls still update the
	 * fields, and setGraphValues skips the write-back while loading.
	 */
	class CheckBoxListener implements ItemListener {
	      public void itemStateChanged(ItemEvent e) {
	        ItemSelectable ie = e.getItemSelectable();
	        // Cleared for every checkbox event, so only a log box change leaves scaleStyleChange
	        // set when setGraphValues runs.
	        scaleStyleChange = false;
		      
	        if (ie == showXGridCB) {
	          if (e.getStateChange() == ItemEvent.SELECTED)
	            xShowGrid= true;
	          else
		        xShowGrid=false;
	        }
	        else if (ie == showYGridCB) {
		      if (e.getStateChange() == ItemEvent.SELECTED)
		        yShowGrid= true;
	          else
		        yShowGrid=false;
	        }
	        else if (ie == xScalableCB) {
	          if (e.getStateChange() == ItemEvent.SELECTED)
		        xScalable = true;
	          else
		        xScalable = false;
	        }
	        else if (ie == xLogCB) {
	          if (e.getStateChange() == ItemEvent.SELECTED)
			    xLog = true;
	          else
			    xLog = false;
	          scaleStyleChange = true;
	        }
	        else if (ie == yScalableCB) {
	   	      if (e.getStateChange() == ItemEvent.SELECTED)
		        yScalable = true;
	          else
			    yScalable = false;
	        }
	        else if (ie == yLogCB) {
		      if (e.getStateChange() == ItemEvent.SELECTED)
				yLog = true;
	          else
				yLog = false;
	          scaleStyleChange = true;
	        }
	        else if (ie == zLogCB) {
		      if (e.getStateChange() == ItemEvent.SELECTED)
				zLog = true;
	          else
				zLog = false;
	          scaleStyleChange = true;
	        }
	        	
	        else if (ie == linesCB) {
	        	if (e.getStateChange() == ItemEvent.SELECTED) 
	        		showLines = true;
	        	else
	        		showLines = false;
	        }
	        else if (ie == pointsCB) {
	        	if (e.getStateChange() == ItemEvent.SELECTED) 
	        		showPoints = true;
	        	else
	        		showPoints = false;
	        }
	        
	        else if (ie == skipPointsCB) {
	        	if (e.getStateChange() == ItemEvent.SELECTED) 
	        		skipPoints = true;
	        	else
	        		skipPoints = false;
	        }
			setGraphValues();
	      }
	    }


  /**
   * Looks for the icon on the classpath under /icons, then on a relative path, and finally builds
   * a network URL for it. The button is text only, text plus icon, or icon only; every button gets
   * a raised border, the action command, this editor as listener and the tooltip.
   */
  private JButton newButton( String imageLoc/*.gif called by fileUrl*/,
  											String text, String action, String tooltip) {
    ImageIcon fileIcon = null;
    ImageIcon icon=null;

    if (imageLoc.compareTo("")!=0){
	  URL fileUrl = getClass().getResource("/icons/" + imageLoc);
	  if( fileUrl == null ) // fall back to a relative icon folder
	    fileUrl = getClass().getResource("/../../icons/" + imageLoc);
	  if( fileUrl == null ) {// fall back to the icon server
		try {
	      fileUrl = new URL("http", "icons.example", "/elvis/icons/" + imageLoc );
		}
		catch( Exception e) {}
	  }

	  if( fileUrl != null )
	    fileIcon = new ImageIcon( fileUrl );
	  else
	    System.out.println( "Can't Find Icon: " + imageLoc );
	  icon = fileIcon;
	}
	JButton button = null;
	if (icon==null && text.compareTo("")!=0)//Only a text button
		button = new JButton( text );
	else if (icon!=null && text.compareTo("")!=0)
		button = new JButton( text, fileIcon );
	else
		button = new JButton( icon );

    button.setBorder( new BevelBorder( BevelBorder.RAISED));
    button.setActionCommand( action );
    button.addActionListener( this );
    button.setToolTipText( tooltip );
    return button;
  }

  /**
   * Raises every sibling in the parent panel and lowers the given button, so each panel shows one
   * highlighted choice; every sibling must be a JButton because of the cast.
   */
  private void selectButton(JButton gButton) {
    	for (int i =0;i<gButton.getParent().getComponents().length;i++)
    		off((JButton) gButton.getParent().getComponents()[i]);
    	on(gButton);
  }
  private void on(JButton gButton){
    gButton.setBorder( new BevelBorder( BevelBorder.LOWERED));
    gButton.setBackground(new Color(0.88f,0.88f,0.88f));
  }
  private void off(JButton gButton) {
    gButton.setBorder(new BevelBorder( BevelBorder.RAISED));
    gButton.setBackground(new Color(0.72f,0.72f,0.72f));
  }
  

  /**
   * Only a Surface takes the value; slider 50 sets a data skip of 0.5.
   */
  private void updateDataSkip() {
	  if (graph!=null && graph instanceof Surface){
		  ((Surface) graph).setDataSkip((double) reductionSlider.getValue()/100);
	  }
  }
  
  /**
   * Writes speed and frame dropping to the frame that holds the graph's scope panel; does nothing
   * before a graph is loaded.
   */
  private void updateFrameRate() {
	  if (graph == null) return;
	  GraphFrame gf = graph.getGraphPanel().scopePanel.graphFrame;
	  gf.animationSpeed = animationSpeed;
	  gf.dropFrames = dropFrames;
  }
  
  /**
   * Shows the measured frame rate in the read-only field.
   */
  public void updateFrameRate(int frameRate) {
	  realFrameRate.setText(Integer.toString(frameRate));
  }
  
  /**
   * An integer model in which 0 stands for "*". prev_value keeps the value from before the last
   * set, which the layout listener reads to tell whether a spinner has just left "*".
   */
  private class WildcardSpinnerModel extends AbstractSpinnerModel {
  	
  	private int value;
  	private int prev_value;
  	
  	public WildcardSpinnerModel() {}
  	
  	public Object getNextValue() {
  		return new Integer(value+1);
  	}
  	/**
  	 * Stepping down from 1 gives "*", and from "*" it returns null, which stops the spinner there;
  	 * for example, 3 goes to 2, then 1, then "*".
  	 */
  	public Object getPreviousValue() {
  		if (value-1 > 0)
  			return new Integer(value-1);
  		else if (value-1 == 0)
  			return "*";
  		else
  			return null;
  	}
  	public Object getValue() {
  		if (value == 0)
  			return "*";
  		else
  			return new Integer(value);
  	}
  	/**
  	 * Accepts an Integer or "*". Any other value restores prev_value and throws. Every accepted
  	 * set fires a change event, even when the value is the same, so listeners that call setValue
  	 * run again.
  	 */
  	public void setValue(Object object) {
  		int old_prev_value = prev_value;
  		prev_value = value;
  		if (object instanceof Integer)
  			value = ((Integer) object).intValue();
  		else if (object instanceof String && ((String) object).equals("*"))
  			value = 0;
  		else {
  			prev_value = old_prev_value;
  			throw new IllegalArgumentException("Invalid value "+object);
  		}
  		fireStateChanged();
  	}
  	
  	/**
  	 * Returns the value from before the last accepted setValue, with 0 shown as "*".
  	 */
  	public Object getPreviousSetValue() {
  		if (prev_value == 0)
  			return "*";
  		else
  			return new Integer(prev_value);
  	}
  }
  
  /**
   * The graph loaded by the last setFields call, or null before any.
   */
  public Fx getGraph() {
	return graph;
  }
  
}//GraphEditor
