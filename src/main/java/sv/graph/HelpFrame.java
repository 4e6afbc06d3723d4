/*
 * Builds a read-only help window as an internal frame with three tabs: menu items, mouse and
 * keyboard interaction, and the Graph Editor's appearance settings. Each tab is a static HTML page
 * in a non-editable JEditorPane wrapped in its own scroll pane. Everything is fixed at
 * construction, and nothing is updated afterwards.
 */
package sv.graph;

import java.awt.Dimension;

import javax.swing.JEditorPane;
import javax.swing.JInternalFrame;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

/**
 * Holds no state beyond its Swing children, so each new instance rebuilds all three pages.
 */
public class HelpFrame extends JInternalFrame {
	private static final long serialVersionUID = 7929370838154134163L;

	public HelpFrame(){
		// The four flags make the frame resizable, closable, maximizable and iconifiable, in the
		// order of the JInternalFrame constructor.
		super("ElVis Help",true,true,true,true);
		JEditorPane topicTextArea=new JEditorPane();
		// Read-only, so the help text cannot be edited in place, though it still renders and can
		// be selected.
		topicTextArea.setEditable(false);
		// The content type must be set before setText; otherwise the markup is shown as plain text
		// with its tags.
		topicTextArea.setContentType("text/html");
		// The Swing HTML renderer supports only a limited HTML and CSS subset, so the layout uses
		// plain headings, inline margin and alignment styles, and &nbsp; for spacing. The sizing
		// button's arrows are written as &lt; and &gt; so they are not read as tags.
		topicTextArea.setText("<HTML><h1 style=\"text-align: center;\">ElVis Menu Items</h1>"+

				"<h2>File</h2> <div style=\"margin-left: 40px;\"><b>Load</b> - Select a GraphWindow file to display.<br>"+
				" <b>Save</b> - Save the current GraphWindow to a file.<br>"+
				" <b>Exit</b><br> </div>"+

				"<h2>Window</h2> <div style=\"margin-left: 40px;\"><b>Fit Scope Panel</b> &nbsp;- &nbsp;All of the graphs are shown, maintaining aspect ratio.<br>"+
				"<b> Fit Graph</b> &nbsp;- &nbsp;The graphs are resized so the upper left graph fills the window.<br>"+
				"<b> Fill Graphs</b> &nbsp;- &nbsp;All of the graphs are shown and fill the window.<br>"+
				"<b> Print</b> &nbsp;- &nbsp;A PostScript file is created for each selected graph."+
				"  If no graphs are selected then all the graphs are printed on 1 page in the PostScript file.<br>"+
				"<b> Close All</b> &nbsp;- &nbsp;All of the GraphWindows are removed.<br></div>"+

				"<h2>Graph</h2> <div style=\"margin-left: 40px;\"><b>Select All </b> - Select all graphs in the window.<br>"+
				" <b>Unselect All </b> -&nbsp; Unselect all graphs in the window.<br>"+
				" <b>Autoscale X </b> - Show entire data range of the X axis for all selected graphs.<br>"+
				" <b>Autoscale Y </b> - Show entire data range of the Y axis for all selected graphs.<br>"+
				" <b>Autoscale X-Y </b> - Show entire data range for X and Y axes of all selected graphs.<br>"+
				" <b>Apply Scale All </b> -&nbsp; The axis scaling of the selected graph is applied to all graphs in the window.<br>"+
				" <b>Editor...</b> - Display the Graph Editor.<br> </div>"+

				"<h2>Options</h2> <div style=\"margin-left: 40px;\"><b>Options</b> - Change the look and feel of ElVis. Newer versions of ElVis can revert to the classic ElVis look and feel.<br></div>"+

				"<h2>Help</h2> <div style=\"margin-left: 40px;\"><b>Content</b> - Help topics.<br>"+
				" <b>About</b> - Version and contact info.<br> </div>"+

				"<h2>Graph Sizing Button  &nbsp;  &lt;----|----&gt; </h2> <div style=\"margin-left: 40px;\"> "+
				"Resizes all graphs in the selected window."+
				"&nbsp;&nbsp; Clicking on the right half of the button enlarges the graphs, while clicking on the left half shrinks the graphs. " +
				" &nbsp;The magnitude of the size change is proportional to the horizontal distance from the center of the button. </div>"+

				"</HTML>");
		JScrollPane tScrollPane =new JScrollPane(topicTextArea);
		// All three panes get the same sizes, 500 by 400 preferred and 450 by 350 minimum, so the
		// tabbed pane lays them out alike.
		tScrollPane.setPreferredSize(new Dimension(500, 400));
		tScrollPane.setMinimumSize(new Dimension(450, 350));


		JEditorPane interactionTextArea=new JEditorPane();
		interactionTextArea.setEditable(false);
		interactionTextArea.setContentType("text/html");
		// Menu paths in this page, such as Graph--&gt;Autoscale, use &gt; so the arrow is shown
		// rather than parsed as markup.
		interactionTextArea.setText("<HTML><div style=\"text-align: center;\"><h1>Interaction</h1><div style=\"text-align: left;\"><h2>Zoom and Translate the Data&nbsp; -- Axis Rescale</h2>&nbsp;&nbsp;&nbsp;"+
				" The data drawn within the plot area can be examined by zooming in. &nbsp;Drawing a&nbsp; zoom rectangle &nbsp;with mouse button 1 (MB1)"+

				" will set the zoom area. &nbsp;Press MB1 within the plot area to set one corner of the rectangle and drag the cursor to the opposite corner."+
				"&nbsp; The X and Y axes are rescaled corresponding to the zoom area when MB1 is released.<br> <br>"+

				" &nbsp;&nbsp;&nbsp;Hold down the Shift key and press MB1 to maintain the aspect ratio of the plot area. <br> <br>"+
				"&nbsp;&nbsp;&nbsp; Hold down the Ctrl key and press MB1 to start a rectangle that will zoom out on the data.<br>"+
				"&nbsp;&nbsp;&nbsp; Shift-Ctrl-MB1 will zoom out and maintain the aspect ratio.<br> <br>"+
				"&nbsp;&nbsp;&nbsp; Typing the = key zooms in. &nbsp;(The = key increases the zoom and is a convenience for typing + to increase the zoom.)<br> <br>"+
				"&nbsp;&nbsp;&nbsp; Typing the - key zooms out.<br> <br>"+
				"&nbsp;&nbsp;&nbsp; The 4 arrow keys translate the view of the data. "+
				" &nbsp;Move the cursor into the desired graph. &nbsp;Type the left, right, up, or down arrow key to move along the X or Y axis.<br> <br>"+
				"&nbsp;&nbsp;&nbsp; The view of the data can be reset from the menubar:"+
				" &nbsp;Graph--&gt;Autoscale X &amp; Y.<br> <br>"+
				"&nbsp;&nbsp;&nbsp; The axis scaling of the selected graph can be applied to all graphs in the GraphWindow from the menubar:"+
				" &nbsp;Graph--&gt;Apply Scale All.<br> <br>"+
				"&nbsp;&nbsp;&nbsp; Axis scaling can be restricted using the Graph Editor."+
				"&nbsp; Select a graph to rescale."+
				"&nbsp; Display the Graph Editor and select the tab for X Axis or Y Axis."+
				"&nbsp; The checkbox labeled Scalable controls whether the axis is rescaled when a zoom is applied.<br> </div> <br> </div>"+

				"<h2 style=\"text-align: left;\">Display Data Values</h2>"+
				"<div style=\"text-align: left;\">&nbsp;&nbsp;&nbsp; Press MB1 above or below the plot area to display data values."+
				" &nbsp;This will draw a vertical dashed line and display the X value for that location in the data."+
				" &nbsp;A horizontal, color-coded, dashed line will be drawn for each intersecting dataset."+
				" &nbsp;The Y value of the dataset will be displayed.<br> <br>"+
				"&nbsp;&nbsp;&nbsp; The data values will be displayed for each graph in the selected GraphWindow."+
				"&nbsp;The graphs can have different zoom and translations.<br> <br>"+
				"&nbsp;&nbsp;&nbsp; The data values for indexed graphs can be displayed while the datasets are being animated.<br>"+
				"</HTML>");
		JScrollPane iScrollPane =new JScrollPane(interactionTextArea);
		iScrollPane.setPreferredSize(new Dimension(500, 400));
		iScrollPane.setMinimumSize(new Dimension(450, 350));

		JEditorPane appearanceTextArea=new JEditorPane();
		appearanceTextArea.setEditable(false);
		appearanceTextArea.setContentType("text/html");
		// Third page, covering the Graph Editor's title, axis, color and line options.
		appearanceTextArea.setText("<HTML><h2>Appearance</h2><div style=\"text-align: left;\">&nbsp;&nbsp;&nbsp;"+
				" The Graph Editor is the interface for editing labels, displaying gridlines,"+
				" and controlling axis scaling for the selected graph(s).&nbsp; <br> <br>"+
				"&nbsp;&nbsp;&nbsp; Selecting the Title tab puts the title string in the editable textfield."+
				"&nbsp; Choose a font and a style from the comboboxes."+
				"&nbsp; Specify the size of the font in the size spinner."+
				"&nbsp; The color can be selected from one of the preset swatches."+
				"&nbsp; The HSB (hue, saturation, brightness) and RGB tabs provide custom color mixing."+
				"&nbsp; A sample of the color is shown below the color chooser.<br> <br>"+
				"&nbsp;&nbsp;&nbsp; The X Axis and Y Axis tabs enable editing the axis title."+
				"&nbsp; The Gridlines checkbox draws or hides the gridlines corresponding to major tickmarks."+
				"&nbsp; The Scalable checkbox turns axis scaling on/off.<br> <br>"+

				"&nbsp;&nbsp;&nbsp; The Show Lines checkbox controls drawing lines between points in the datasets.<br> <br>"+
				"&nbsp;&nbsp;&nbsp; The Show Points checkbox controls drawing markers at the points in the dataset.<br>"+
				" </div></HTML>");

		JScrollPane aScrollPane =new JScrollPane(appearanceTextArea);
		aScrollPane.setPreferredSize(new Dimension(500, 400));
		aScrollPane.setMinimumSize(new Dimension(450, 350));

		// Tabs appear in the order added, so Menu Items is selected when the frame first shows.
		JTabbedPane tabbedPane=new JTabbedPane();
		tabbedPane.add("Menu Items",tScrollPane);
		tabbedPane.add("Interaction",iScrollPane);
		tabbedPane.add("Appearance",aScrollPane);
		// Added without a constraint, the tabbed pane takes the center of the content pane's
		// BorderLayout and fills it.
		getContentPane().add(tabbedPane);
		// A JInternalFrame has no size until one is set and starts hidden, so the caller still has
		// to add it to a desktop and make it visible; 600 by 500 leaves room for the tabs around
		// the 500 by 400 panes.
		setSize(600,500);
	}

}
