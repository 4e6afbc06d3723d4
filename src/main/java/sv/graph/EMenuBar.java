/*
 * Builds the menu bar of an ElVis window: File, Desktop, Window, Graph, Options and Help menus,
 * followed by groups of buttons. Every item and button registers the ElVis instance passed to the
 * constructor as its ActionListener, so ElVis handles all commands. ElVis tells them apart by
 * action command, which Swing takes from the label text unless setActionCommand overrides it. The
 * constructor first creates and wires each item, then attaches them all to menus in one
 * registration pass, where several items are added only when ElVis.application is true. Items that
 * adjust removes later are kept as fields so they are still reachable after construction.
 */
package sv.graph;

import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;

public class EMenuBar extends JMenuBar {
	// Constants identifying the different options for the filmstrip layout.
	public static final String FILMSTRIP_LAYOUT_TOP     = "Top";
	/**
	 * Each value equals the label of a layout menu item built in the constructor. Those items set
	 * no action command, so the value is also the command string ElVis receives when one is
	 * chosen.
	 */
	public static final String FILMSTRIP_LAYOUT_BOTTOM  = "Bottom";
	public static final String FILMSTRIP_LAYOUT_LEFT    = "Left";
	public static final String FILMSTRIP_LAYOUT_RIGHT   = "Right";
	public static final String GRID_LAYOUT              = "Grid Layout";
	private static final long serialVersionUID = 7958570219794271678L;
	
	/**
	 * These menus and items are fields, not constructor locals, because adjust must reach them
	 * after construction to remove them.
	 */
	JMenu File = new JMenu("File");
		JMenuItem loadURL = new JMenuItem("Browse URL");
		JMenuItem monitorSwim = new JMenuItem("Monitor SWIM");

	JMenu Desktop = new JMenu("Desktop");
		JMenuItem rplot = new JMenuItem("rplot...");
		JMenuItem cstate = new JMenuItem("cstate...");
		JMenuItem fbm = new JMenuItem("get_fbm...");
		JMenuItem transp = new JMenuItem("transp...");
		JMenuItem functionFactory = new JMenuItem("NUBEAM FGen...");
		JMenuItem numpy = new JMenuItem("NumPy/Sage...");
		JMenuItem localNumpy = new JMenuItem("NumPy/Sage (local)...");
		JMenuItem balloon = new JMenuItem("balloon...");
		JMenuItem pest = new JMenuItem("pest...");

	JMenu Window = new JMenu("Window");
		/**
		 * loadSubMenu ends up under File, not Window; it and the Clear, Delete and Layout submenus
		 * are only created inside the constructor.
		 */
		JMenu loadSubMenu;
		JMenu clearSubMenu, deleteSubMenu, layoutSubMenu;
		JMenuItem fxtofxi = new JMenuItem("Fx -> Fxi");
		/**
		 * These items get their listeners in every mode, but they are added to the Window menu
		 * only in application mode.
		 */
		JMenuItem collectorOn = new JMenuItem("Start Collecting");
		JMenuItem collectorOff = new JMenuItem("Stop Collecting");
		JMenuItem clearCell, clearRow, clearColumn, clearAll;
		JMenuItem deleteRow, deleteColumn;
	

	/** Creates menubar for ElVis instance. */
	public EMenuBar( ElVis thisVis ) {

		// The Graph, Options and Help menus are locals, since nothing after construction touches
		// them; the trailing spaces pad the Help label.
		JMenu analysis = new JMenu("Graph");
		JMenu options = new JMenu("Options");
			JMenu helpMenu = new JMenu("Help   ");
		// This menu is disabled and blank, so on the bar it only serves as a spacer between the
		// button groups.
		JMenu sep = new JMenu("  ");
		sep.setEnabled(false);

		// No action command is set, so the arrow label itself is the command ElVis receives; the
		// frame manager is the one ElVis holds statically.
		NButton autosize = new NButton("<----|---->");
		autosize.addActionListener(thisVis);
		autosize.setFrameManager(ElVis.frameManager);
		autosize.setToolTipText("Shrink/Enlarge Graphs");

		// Here the label and the command differ, so ElVis must match on Bigger Labels, not on +T.
		JButton largeText = new JButton("+T");
		largeText.addActionListener(thisVis);
		largeText.setActionCommand("Bigger Labels");
		largeText.setToolTipText("Bigger Labels");

		// Like autosize, QuickLook also gets the shared frame manager in addition to its listener.
		PButton quickLook = new PButton("QuickLook");
		quickLook.addActionListener(thisVis);
		quickLook.setActionCommand("QuickLook");
		quickLook.setFrameManager(ElVis.frameManager);
		quickLook.setToolTipText("Display full size graph while holding down button.  Can also press MB2 in graph for a quick look");


		JButton smallText = new JButton("-T");
		smallText.addActionListener(thisVis);
		smallText.setActionCommand("Smaller Labels");
		smallText.setToolTipText("Smaller Labels");

		JButton reset = new JButton("Reset Labels");
		reset.addActionListener(thisVis);
		reset.setActionCommand("Reset Label Height");
		reset.setToolTipText("Original Size Labels");

		// The order of these adds fixes the bar layout: the six menus first, then spacer-separated
		// groups for graph size, label height and QuickLook.
		this.add( File );
		this.add( Desktop );
		this.add( Window );
		this.add( analysis );
		this.add( options );
		this.add( helpMenu );
		this.add( sep );
		this.add( autosize );
		this.add( sep );
		this.add( largeText );
		this.add( smallText );
		this.add( reset );
		this.add( sep );
		this.add( quickLook );


/***********************  file menu ***************************/

		JMenuItem netCDFFile = new JMenuItem("netCDF file");
		netCDFFile.addActionListener(thisVis);

		JMenuItem emlFile = new JMenuItem("ElVis Mark-Up Language file");
		emlFile.addActionListener(thisVis);

		JMenuItem gFile = new JMenuItem("gnuplot file");
		gFile.addActionListener(thisVis);

		JMenuItem imageSequence = new JMenuItem("Image sequence");
		imageSequence.addActionListener(thisVis);

		JMenuItem gwFile = new JMenuItem("GraphWindow file");
		gwFile.addActionListener(thisVis);

		JMenuItem xyFile = new JMenuItem("xy file");
		xyFile.addActionListener(thisVis);

		JMenuItem netCDFSequence = new JMenuItem("netCDF sequence");
		netCDFSequence.addActionListener(thisVis);

		// Each load item's label doubles as its command, so ElVis picks the file type from text
		// such as gnuplot file.
		loadSubMenu = new JMenu("Load File...");
		loadSubMenu.add(netCDFFile);
		loadSubMenu.add(emlFile);
		loadSubMenu.add(gFile);
		loadSubMenu.add(imageSequence);
		loadSubMenu.add(gwFile);
		loadSubMenu.add(xyFile);
		loadSubMenu.add(netCDFSequence);

		// These field items get their listeners here, but they are placed into menus only in the
		// registration pass below.
		loadURL.addActionListener(thisVis);
		monitorSwim.addActionListener(thisVis);

	// Save All, Print and Exit are created in every mode, but they are added to File only in
	// application mode.
	JMenuItem saveAll = new JMenuItem("Save All");
		saveAll.addActionListener(thisVis);

		JMenuItem print = new JMenuItem("Print");
		print.addActionListener(thisVis);

		JMenuItem exit = new JMenuItem("Exit");
		exit.addActionListener(thisVis);


/*************************  window and desktop menus ****************************/

		JMenuItem newGF = new JMenuItem("New GraphFrame");
		newGF.addActionListener(thisVis);

		JMenuItem maxAndFill = new JMenuItem("Maximize & Fill");
		maxAndFill.addActionListener(thisVis);

		JMenuItem fitScope = new JMenuItem("Fit Scope Panel");
		fitScope.addActionListener(thisVis);
		
		JMenuItem resetScope = new JMenuItem("Reset Scope Panel");
		resetScope.addActionListener(thisVis);
		
		JMenuItem fitGraph = new JMenuItem("Fit Graph");
		fitGraph.addActionListener(thisVis);

		JMenuItem fillGraphs = new JMenuItem("Fill Graphs");
		fillGraphs.addActionListener(thisVis);


		JMenuItem addRow = new JMenuItem("Add Row");
		addRow.addActionListener(thisVis);

		JMenuItem addColumn = new JMenuItem("Add Column");
		addColumn.addActionListener(thisVis);

		collectorOn.addActionListener(thisVis);
		collectorOff.addActionListener(thisVis);

		JMenuItem dup = new JMenuItem("Duplicate");
		dup.addActionListener(thisVis);

		fxtofxi.addActionListener(thisVis);

		JMenuItem nc = new JMenuItem("Show NetCDF Panel");
		nc.addActionListener(thisVis);

		JMenuItem save = new JMenuItem("Save");
		save.addActionListener(thisVis);

		JMenuItem tile = new JMenuItem("Tile");
		tile.addActionListener(thisVis);

		JMenuItem hide = new JMenuItem("Hide");
		hide.addActionListener(thisVis);

		JMenuItem show = new JMenuItem("Show");
		show.addActionListener(thisVis);

		JMenuItem close = new JMenuItem("Close All");
		close.addActionListener(thisVis);

		rplot.addActionListener(thisVis);
		cstate.addActionListener(thisVis);
		fbm.addActionListener(thisVis);
		transp.addActionListener(thisVis);
		functionFactory.addActionListener(thisVis);
		numpy.addActionListener(thisVis);
		localNumpy.addActionListener(thisVis);
		balloon.addActionListener(thisVis);
		pest.addActionListener(thisVis);

		JMenuItem editor = new JMenuItem("Editor...");
		editor.addActionListener(thisVis);
		
		JMenuItem whiteboard = new JMenuItem("Whiteboard...");
		whiteboard.addActionListener(thisVis);
		
		JMenuItem nstxWebTools = new JMenuItem("NSTX Web Tools");
		nstxWebTools.addActionListener(thisVis);

 
/*************************  Analysis menu ****************************/

		JMenuItem SelectAll = new JMenuItem("Select All");
		SelectAll.addActionListener(thisVis);

		JMenuItem UnselectAll = new JMenuItem("Unselect All");
		UnselectAll.addActionListener(thisVis);

		// The second constructor argument sets each autoscale item's mnemonic key: X, Y and A.
		JMenuItem autoscx =
			new JMenuItem("Autoscale X", KeyEvent.VK_X);
		autoscx.addActionListener(thisVis);

		JMenuItem autoscy = 
			new JMenuItem("Autoscale Y", KeyEvent.VK_Y);
		autoscy.addActionListener(thisVis);

		JMenuItem autoscac = 
			new JMenuItem("Autoscale X-Y", KeyEvent.VK_A);
		autoscac.addActionListener(thisVis);

		JMenuItem ApplyScaleAll = new JMenuItem("Apply Scale All");
		ApplyScaleAll.addActionListener(thisVis);

		JMenuItem toggleLegends = new JMenuItem("Legend On/Off");
		toggleLegends.addActionListener(thisVis);

/*************************  Options menu ****************************/

		JMenuItem laf = new JMenuItem("Look and Feel");
		laf.addActionListener(thisVis);

		// The three submenus are built in every mode, but they are filled and added to Window only
		// in the application block below.
		clearSubMenu = new JMenu("Clear");
		deleteSubMenu = new JMenu("Delete");
		layoutSubMenu = new JMenu("Layout");

		clearCell = new JMenuItem("Clear Cell");
		clearCell.addActionListener( thisVis );
		clearRow = new JMenuItem("Clear Row");
		clearRow.addActionListener( thisVis );
		clearColumn = new JMenuItem("Clear Column");
		clearColumn.addActionListener( thisVis );
		clearAll = new JMenuItem("Clear All");
		clearAll.addActionListener( thisVis );

		deleteRow = new JMenuItem("Delete Row");
		deleteRow.addActionListener( thisVis );
		deleteColumn = new JMenuItem("Delete Column");
		deleteColumn.addActionListener( thisVis );

		JMenuItem gridLayout = new JMenuItem("Grid Layout");
		gridLayout.addActionListener( thisVis );
		JMenu filmstripLayout = new JMenu("Filmstrip Layout");
		JMenuItem top = new JMenuItem("Top");
		top.addActionListener( thisVis );
		JMenuItem bottom = new JMenuItem("Bottom");
		bottom.addActionListener( thisVis );
		JMenuItem left = new JMenuItem("Left");
		left.addActionListener( thisVis );
		JMenuItem right = new JMenuItem("Right");
		right.addActionListener( thisVis );
		
		

/*************************  Help menu ****************************/

		JMenuItem contents = new JMenuItem("Content");
		contents.addActionListener(thisVis);

		JMenuItem about = new JMenuItem("About");
		about.addActionListener(thisVis);


/*************************  Register Menus *******************************/

		File.add( loadURL );
		Desktop.add( tile );
		Desktop.add( hide );
		Desktop.add( show );

		// Outside application mode, File holds only Browse URL and Monitor SWIM, and Desktop lacks
		// Close All.
		if( ElVis.application )
			File.add( loadSubMenu );
		File.add( monitorSwim );
		if( ElVis.application ) {
			File.add( saveAll );
			File.add( print );
			File.add( exit );
			Desktop.add( close );
		}

		// In every mode, Desktop ends with the editor and whiteboard items, a separator, and then
		// the tool items.
		Desktop.add(editor);
		Desktop.add(whiteboard);
		Desktop.add( new JSeparator() );
		Desktop.add(balloon);
		Desktop.add(cstate);
		Desktop.add(fbm);
		Desktop.add(functionFactory);
		Desktop.add(nstxWebTools);
		Desktop.add(numpy);
		Desktop.add(localNumpy);
		Desktop.add(pest);
		Desktop.add(rplot);
		Desktop.add(transp);

		Window.add( newGF );
		Window.add( maxAndFill );
		Window.add( fitGraph );
		Window.add( fillGraphs );
		Window.add( fitScope );
		Window.add(resetScope);
		Window.add( dup );
		Window.add(fxtofxi);
		
		// The row, column, NetCDF panel, collector, save and clear/delete/layout entries appear on
		// Window only in application mode.
		if( ElVis.application ){
			Window.add( addRow );
			Window.add( addColumn );
			Window.add( nc );
			Window.add( collectorOn );
			Window.add( collectorOff );
			Window.add( save );
			clearSubMenu.setMnemonic(KeyEvent.VK_S);
			deleteSubMenu.setMnemonic(KeyEvent.VK_S);
			layoutSubMenu.setMnemonic(KeyEvent.VK_L);
			clearSubMenu.add( clearCell );
			clearSubMenu.add( clearRow );
			clearSubMenu.add( clearColumn );
			clearSubMenu.add( clearAll );
			deleteSubMenu.add( deleteRow );
			deleteSubMenu.add( deleteColumn );
			layoutSubMenu.add( gridLayout );
			filmstripLayout.add( top );
			filmstripLayout.add( bottom );
			filmstripLayout.add( left );
			filmstripLayout.add( right );
			layoutSubMenu.add( filmstripLayout );
			Window.add( clearSubMenu );
			Window.add( deleteSubMenu );
			Window.add( layoutSubMenu );
		}

		analysis.add( SelectAll );
		analysis.add( UnselectAll );
		analysis.add( autoscx );
		analysis.add( autoscy );
		analysis.add( autoscac );
		analysis.add( ApplyScaleAll );
		analysis.add( toggleLegends );

		options.add( laf );

		helpMenu.add(contents);
		helpMenu.add(about);

	}


	/** Removes the optional file, desktop and window items from the menubar.
	*/
	public void adjust(String lic) {
		// Container.remove ignores a component that is not its child. So loadSubMenu, present only
		// in application mode, can be removed in either mode, and a second call to adjust changes
		// nothing.
		File.remove( loadSubMenu);
		File.remove( loadURL);
		Desktop.remove(rplot);
		Desktop.remove(cstate);
		Desktop.remove(fbm);
		Desktop.remove(transp);
		Desktop.remove(balloon);
		Desktop.remove(pest);

		// Window keeps all its other items; only the Fx -> Fxi and the two collector items are
		// taken off.
		Window.remove(fxtofxi);
		Window.remove(collectorOn);
		Window.remove(collectorOff);

	}

}
