/*
 * Builds a Swing side panel of tool, colour, line-thickness, line-style and arrowhead controls,
 * and keeps the current choice of each in fields that callers read through the getters. Every
 * button reports to two listeners: the one passed to the constructor, and this panel. The panel's
 * actionPerformed matches the button's action command, swaps the pressed look with on and off, and
 * records the new value. Colour changes arrive through stateChanged from the chooser's selection
 * model. While the tool is SELECT, each colour, thickness, style or arrow change is also pushed to
 * the parent frame so the selected items change at once.
 */
package sv.whiteboard;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.BevelBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ToolPanel extends JPanel implements ActionListener, ChangeListener {

  private static final long serialVersionUID = -4852037353940255768L;

/**
 * Receives delete, select-all and the updateSelected calls made by the button and colour handlers.
 */
private WhiteBoardFrame parent;  // The Frame of the Whiteboard.

  /**
   * Must be assigned before the first newButton call, because newButton attaches it to each button
   * it creates.
   */
  private ActionListener _actionListener;

  /**
   * Agrees with the constructor, which shows zoomB as the pressed tool button.
   */
  private int tool = ZOOM; // initialize to ZOOM

  /**
   * Read from lineB right after it is built, while still unpressed, so off can restore a button's
   * normal background.
   */
  private Color defaultButtonBG;

  /**
   * onB names the pressed tool button so the next tool choice can release it; the thickness, style
   * and arrow groups instead release each sibling button by name.
   */
  private JButton lineB, circleB, rectangleB, polylineB, highlighterB, 
			zoomB, selectB, selectAllB, eraseB, thinB, mediumB, 
			thickB, solidB, dottedB, dashedB, arrow0B, arrow1B, 
			arrow2B, arrow3B, onB;

  private JColorChooser colorCh;
  private JTextField preview;

  /**
   * Black, matching the preview swatch's starting colour.
   */
  private Color toolColor = new Color(0.f, 0.f, 0.f);

  private int thickness = 1;

  private int style = SOLID;

  private int arrow = NO_ARROW;

  /**
   * Tool codes 0 to 8, stored in tool and compared only against tool.
   */
  public static final int LINE = 0;
  public static final int CIRCLE = 1;
  public static final int RECTANGLE = 2;
  public static final int POLYLINE = 3;
  public static final int HIGHLIGHTER = 4;
  public static final int ZOOM = 5;
  public static final int SELECT = 6;
  public static final int SELECT_ALL = 7;
  public static final int ERASE = 8;
  /**
   * Stored in thickness and passed unchanged to updateSelectedThickness.
   */
  public static final int THIN = 1;
  public static final int MEDIUM = 3;
  public static final int THICK = 5;
  /**
   * Style and arrow codes sit in their own ranges, so none equals a tool or thickness code.
   */
  public static final int SOLID = 80;
  public static final int DOTTED = 90;
  public static final int DASHED = 100;
  public static final int NO_ARROW = 110;
  public static final int START_ARROW = 120;
  public static final int END_ARROW = 130;
  public static final int TWO_ARROW = 140;

  public ToolPanel(ActionListener l, WhiteBoardFrame parent) 
  {
    this.parent = parent;

    _actionListener = l;

    // The third argument becomes the action command that actionPerformed matches on; the erase
    // button uses "erase" rather than "eraseB".
    lineB = newButton("line.gif", "", "lineB", "Draw a Line");

    circleB = newButton("oval.gif", "", "circleB", "Draw a Circle");

    rectangleB = newButton("rect.gif", "", "rectangleB", "Draw a Rectangle");

    polylineB = newButton("pen.gif", "", "polylineB", "Draw with a Pen");

    highlighterB = newButton("bolt.gif", "", "highlighterB", 
		"Highlight a portion of the graph");

    zoomB = newButton("mag.gif", "", "zoomB", "Zoom");

    selectB = newButton("pointer.gif", "", "selectB", "Select");

    // Shares selectB's icon and is told apart by its "All" text.
    selectAllB = newButton("pointer.gif", "All", "selectAllB", "Select All");

    // An empty icon name skips the icon lookup, so this is a text-only button.
    eraseB = newButton("", "Erase", "erase", "Erase selected items");

    thinB = newButton("thin.gif", "", "thinB", "Thin lines");

    mediumB = newButton("medium.gif", "", "mediumB", "Medium lines");

    thickB = newButton("thick.gif", "", "thickB", "Thick lines");

    solidB = newButton("solid.gif", "", "solidB", "Solid lines");

    dottedB = newButton("dotted.gif", "", "dottedB", "Dotted lines");

    dashedB = newButton("dashed.gif", "", "dashedB", "Dashed lines");

    arrow0B = newButton("arrow0.gif", "", "arrow0B", "No arrowhead");

    arrow1B = newButton("arrow1.gif", "", "arrow1B", "Start arrowhead");

    arrow2B = newButton("arrow2.gif", "", "arrow2B", "End arrowhead");

    arrow3B = newButton("arrow3.gif", "", "arrow3B", 
		"Start & End arrowhead");

    defaultButtonBG = lineB.getBackground();

    //  Place the buttons on a JPanel
    JPanel toolP = new JPanel();
    // 3 rows with a 9-pixel horizontal gap. GridLayout ignores the column count when the row count
    // is set, so the nine tool buttons fill three rows of three.
    toolP.setLayout(new GridLayout(3,4,9,0));
    toolP.setBackground(new Color(.75f, .75f, .75f)); // darkish gray
    toolP.add(lineB);
    toolP.add(circleB);
    toolP.add(rectangleB);
    toolP.add(polylineB);
    toolP.add(highlighterB);
    toolP.add(selectB);
    toolP.add(selectAllB);
    toolP.add(zoomB);
    toolP.add(eraseB);

	// Prepare the color chooser panel
	// Create the color text panel
    JPanel colorTextP = new JPanel();
    // Three spaces at 8 columns size the field; it shows no text, only its colours.
    preview = new JTextField("   ", 8);
    preview.setEditable(false);
    preview.setForeground(toolColor);
    preview.setBackground(toolColor);
    colorTextP.add(preview);

	// Create the color chooser panel
    colorCh = new JColorChooser();
    // The chooser's default preview is removed (an empty panel); the solid swatch below it, which
    // stateChanged keeps in sync, shows the colour. The swatch cannot be the preview as well: a
    // component has one parent, and the chooser's preview holder would be left empty.
    colorCh.setPreviewPanel(new JPanel());
    // Listening on the selection model means stateChanged runs on every colour pick.
    colorCh.getSelectionModel( ).addChangeListener(this);

	// Add the panels
    JPanel colorP = new JPanel();
    colorP.add(colorCh);

	////// Add the Thickness buttons onto a JPanel
	JPanel thickP = new JPanel();
	thickP.setBorder(new TitledBorder("Line Thickness"));
	thickP.add(thinB);
	thickP.add(mediumB);
	thickP.add(thickB);
	
	////// Add the Line Style buttons onto a JPanel
	JPanel styleP = new JPanel();
	styleP.setBorder(new TitledBorder("Line Style"));
	styleP.add(solidB);
	styleP.add(dottedB);
	styleP.add(dashedB);
	
	////// Add the arrow buttons onto a JPanel
	JPanel arrowP = new JPanel();
	arrowP.setBorder(new TitledBorder("Arrow Head"));
	arrowP.add(arrow0B);
	arrowP.add(arrow1B);
	arrowP.add(arrow2B);
	arrowP.add(arrow3B);

	///////////////////////////////////////////////////////
	// Put all the tool panels vertically and altogether
	JPanel p = new JPanel();
	p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
	p.add(toolP);
	p.add(colorP);
	p.add(colorTextP);
	p.add(thickP);
	p.add(styleP);
	p.add(arrowP);
	add(p);

	validate();
  
	// Initialize the default tools
	on(zoomB);	
	// Without this, onB would be null and the first tool click would call off(null), which fails
	// on b.setBorder.
	onB = zoomB;
	on(thinB);	
	on(solidB);	
	on(arrow0B);	

  }  // End of ToolPanel( )
  
  /**
   * Makes a bevelled button with an optional icon and text, wires both listeners, and sets its
   * action command and tooltip.
   */
  private JButton newButton(
	String iconName, 
	String iconP_name,
	String name,
	String tooltipText) 
  {

    ImageIcon icon_image = null;
    java.net.URL iconURL = null;

    // An empty iconName leaves icon_image null and skips all three lookups.
    if( (iconName.compareTo("") != 0) ) {
      // insert the resource's name into the path and convert to URL
      iconURL = getClass().getResource("/icons/" + iconName);
   
      // try a path two levels up
      if(iconURL == null)
        iconURL = getClass().getResource("/../../icons/" + iconName);
   
      // fall back to the remote icon server
      if(iconURL == null){
        try{
          // If building this URL throws, the empty catch leaves iconURL null.
          iconURL = new java.net.URL("http", "icons.example", 
	 		"/elvis/icons/" + iconName);
        } catch(Exception ex) { }
      }
   
      if(iconURL != null)
        icon_image = new ImageIcon(iconURL);
      else
        System.out.println("Can't Find Icon: " + iconName);
    }

    JButton newB;
    // Three cases. Empty icon name with text "Erase" gives a text button; an icon found plus "All"
    // gives text and icon; otherwise the button gets just the icon, which may be null.
    if((icon_image == null) && (iconP_name.compareTo("") != 0))
      newB = new JButton(iconP_name);
    else if((icon_image != null) && (iconP_name.compareTo("") != 0))
      newB = new JButton(iconP_name, icon_image);
    else
      newB = new JButton(icon_image);

    // The raised bevel is the unpressed look that off also applies.
    newB.setBorder(new BevelBorder(BevelBorder.RAISED));
    newB.addActionListener(_actionListener);
    newB.addActionListener(this);
    // This command string is the only key actionPerformed uses to tell buttons apart.
    newB.setActionCommand(name);
    newB.setToolTipText(tooltipText);

    return newB;

  }  // End of newButton( )


  public int getTool( ) {
	return tool;
  } 

  public Color getToolColor( ) {
	return toolColor;
  } 

  public int getThickness( ) {
	return thickness;
  } 
  public int getStyle( ) {
	return style;
  } 
  public int getArrow( ) {
	return arrow;
  } 

  public void stateChanged(ChangeEvent e) {

  	// The colour is always stored for later drawing; it is applied to selected items only under
  	// SELECT.
  	toolColor = colorCh.getColor( );
	if (tool == SELECT)
		parent.updateSelectedColor(toolColor);  
    	preview.setForeground(toolColor);
    	preview.setBackground(toolColor);
  }  // End of stateChanged( )
  

  public void actionPerformed(ActionEvent e) 
  {

	// Each tool branch releases the current tool button, presses the new one, makes it onB, and
	// sets tool.
	if (e.getActionCommand().equals("lineB")) {
		off(onB);
		on(lineB);
		onB = lineB;
		tool = LINE;
	}
	else if (e.getActionCommand().equals("circleB")) {
		off(onB);
		on(circleB);
		onB = circleB;
		tool = CIRCLE;
	}
	else if (e.getActionCommand().equals("rectangleB")) {
		off(onB);
		on(rectangleB);
		onB = rectangleB;
		tool = RECTANGLE;
	}
	else if (e.getActionCommand().equals("polylineB")) {
		off(onB);
		on(polylineB);
		onB = polylineB;
		tool = POLYLINE;
	}
	else if (e.getActionCommand().equals("highlighterB")) {
		off(onB);
		on(highlighterB);
		onB = highlighterB;
		tool = HIGHLIGHTER;
	}
	else if (e.getActionCommand().equals("zoomB")) {
		off(onB);
		on(zoomB);
		onB = zoomB;
		tool = ZOOM;
	}
	else if (e.getActionCommand().equals("erase")) {
		off(onB);
		on(eraseB);
		onB = eraseB;
		tool = ERASE;
		// Deletion runs at once, and eraseB stays pressed until another tool is chosen.
		parent.delete();
	}
	else if (e.getActionCommand().equals("selectB")) {
		off(onB);
		on(selectB);
		onB = selectB;
		tool = SELECT;
	}
	else if (e.getActionCommand().equals("selectAllB")) {
		// Releases the tool button but presses none and leaves onB unchanged, so the next tool
		// click re-raises that same button.
		off(onB);
		tool = SELECT_ALL;
		parent.setSelectAll(true);
	}
	else if (e.getActionCommand().equals("thinB")) {
		// Thickness branches press one button and release the other two. For example, mediumB
		// under SELECT sets thickness to 3 and calls updateSelectedThickness(3).
		off(mediumB);
		off(thickB);
		on(thinB);
		thickness = THIN;
		if (tool == SELECT)
			parent.updateSelectedThickness(thickness);  
	}
	else if (e.getActionCommand().equals("mediumB")) {
		on(mediumB);
		off(thickB);
		off(thinB);
		thickness = MEDIUM;
		if (tool == SELECT)
			parent.updateSelectedThickness(thickness);  
	}
	else if (e.getActionCommand().equals("thickB")) {
		on(thickB);
		off(mediumB);
		off(thinB);
		thickness = THICK;
		if (tool == SELECT)
			parent.updateSelectedThickness(thickness);  
	}
	else if (e.getActionCommand().equals("solidB")) {
		// Style branches follow the same one-of-three pattern and push the style to the parent
		// only under SELECT.
		on(solidB);
		off(dottedB);
		off(dashedB);
		style = SOLID;
		if (tool == SELECT)
			parent.updateSelectedStyle(style);  
	}
	else if (e.getActionCommand().equals("dottedB")) {
		off(solidB);
		on(dottedB);
		off(dashedB);
		style = DOTTED;
		if (tool == SELECT)
			parent.updateSelectedStyle(style);  
	}
	else if (e.getActionCommand().equals("dashedB")) {
		off(solidB);
		off(dottedB);
		on(dashedB);
		style = DASHED;
		if (tool == SELECT)
			parent.updateSelectedStyle(style);  
	}
	else if (e.getActionCommand().equals("arrow0B")) {
		// Arrow branches press one of four buttons and release the other three. For example,
		// arrow2B sets arrow to END_ARROW (130).
		on(arrow0B);
		off(arrow1B);
		off(arrow2B);
		off(arrow3B);
		arrow = NO_ARROW;
		if (tool == SELECT)
			parent.updateSelectedArrow(arrow);  
	}
	else if (e.getActionCommand().equals("arrow1B")) {
		off(arrow0B);
		on(arrow1B);
		off(arrow2B);
		off(arrow3B);
		arrow = START_ARROW;
		if (tool == SELECT)
			parent.updateSelectedArrow(arrow);  
	}
	else if (e.getActionCommand().equals("arrow2B")) {
		off(arrow0B);
		off(arrow1B);
		on(arrow2B);
		off(arrow3B);
		arrow = END_ARROW;
		if (tool == SELECT)
			parent.updateSelectedArrow(arrow);  
	}
	else if (e.getActionCommand().equals("arrow3B")) {
		off(arrow0B);
		off(arrow1B);
		off(arrow2B);
		on(arrow3B);
		arrow = TWO_ARROW;
		if (tool == SELECT)
			parent.updateSelectedArrow(arrow);  
	}
  }  // End of actionPerformed( )

  /**
   * The lowered bevel and a lighter gray (0.88 against the panel's 0.75) mark a button as chosen.
   */
  private void on(JButton b)  {
    b.setBorder(new BevelBorder(BevelBorder.LOWERED));
    b.setBackground(new Color(.88f, .88f, .88f));
  }

  /**
   * Restores the raised bevel and the background saved in defaultButtonBG.
   */
  private void off(JButton b)  {
    b.setBorder(new BevelBorder(BevelBorder.RAISED));
    b.setBackground(defaultButtonBG);
  }

}  // End of class ToolPanel
