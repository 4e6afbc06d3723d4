package sv.graph;

import java.util.Enumeration;

/**
 * An Fxi with a time indexing axis. Makes this kind of plot a little easier to manage.
 */

public class Fxt extends Fxi {


	private static final long serialVersionUID = -6061798404161590056L;
	TimeLabel timeLabel;

	/**
	 * Make an Fxt (a plot with an x axis based on a time index as data).
	 * @param name  the name of the data to be displayed  
	 */
	public Fxt(String name){
		super(name);
	}



	/**
	 * Define a copy of this plot's definition: name, position, axes, labels and index.
	 * This is a base class method, it can be overridden. 
	 * @return the definition Fxt for this plot.
	 */
	protected Fxt definitionFxt(){
		Fxt fxt = new Fxt("");
		fxt.name = name;
		fxt.row = row;
		fxt.column = column;
		fxt.plotOriginX = plotOriginX;
		fxt.plotOriginY = plotOriginY;
		fxt.plotWidth = plotWidth;
		fxt.plotHeight = plotHeight;
		// Axes, title and time label are shared with this plot, not copied.
		fxt.xAxis = xAxis;
		fxt.yAxis = yAxis;
		fxt.titleLabel = titleLabel;
		// The copy never shows a legend, whatever this plot has.
		fxt.showLegendB = false;
		GLabel label;
		Enumeration ek = glabelsV.elements();
		// Each label of this plot is added to the copy.
		while (ek.hasMoreElements()) {
			label = (GLabel)ek.nextElement();
			fxt.addLabel(label);
		}
		fxt.currentIndex = currentIndex;
		fxt.indexElement = indexElement;
		fxt.indexLabel = indexLabel;
		fxt.timeLabel = timeLabel;
		return fxt;
	}
}
