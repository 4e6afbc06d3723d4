/*
 * Serializable record of one view action on a graph, holding its kind from the type constants, its
 * grid row and column, a zoom and a translate value per axis, and autoscale flags.
 */
package sv.graph;

import java.io.Serializable;

public class Interaction implements java.io.Serializable {

	private static final long serialVersionUID = 7150238391772666979L;
	String name;
	String id;
	int type;
	int row;
	int column;
	/**
	 * Index 0 holds the x value and index 1 the y value, as setTranslate fills them.
	 */
	double translate[] =  new double [2];;
	double zoom[] = new double [2];
	boolean autoScaleX = true;
	boolean autoScaleY = true;

	// types
	public static final int Tile = -1;
	/**
	 * Negative codes cover tile, hide and show; the positive codes leave gaps, so a type is
	 * compared with these constants, not with a range.
	 */
	public static final int Hide = -2;
	public static final int Show = -3;
	public static final int SetFirstFrame = 1;
	public static final int SetLastFrame = 2;
	public static final int IncrementIndex = 3;
	public static final int DecrementIndex = 4;
	public static final int StopAt = 5;
	public static final int PlayForward = 6;
	public static final int PlayBackward = 7;
	public static final int SliderAt = 8;
	public static final int SelectedGraphPanel = 10;
	public static final int MaximumFill = 11;
	public static final int Zoom = 20;
	public static final int AutoScale = 21;
	public static final int Whiteboard = 22;

	public Interaction() {
	  // Starts at zoom 1 with no translation, the neutral view.
	  zoom[0] = 1;
	  zoom[1] = 1;
	  translate[0] = 0;
	  translate[1] = 0;
	}
	public void setType( int type ) {
	  this.type = type;
	}
	public int getType() {
	  return type;
	}
	public void setLocation(int row, int column) {
	  this.row = row;
	  this.column = column;
	}

	public void setTranslate(double x, double y) {
	  translate[0] = x;
	  translate[1] = y;
	}
	/**
	 * Copies both elements, so the caller's array is not kept; it must hold at least two.
	 */
	public void setZoom(double zoom[]) {
	  this.zoom[0] = zoom[0];
	  this.zoom[1] = zoom[1];
	}

	public void setAutoScale(boolean x, boolean y) {
	  autoScaleX = x;
	  autoScaleY = y;
	}

}
