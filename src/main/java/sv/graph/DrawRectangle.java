package sv.graph;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

public class DrawRectangle extends Rectangle {
	
	/** For serialization. Change value when instance variables change. */
	private static final long serialVersionUID = -844158814250187299L;
	// drawing rectangle for zoom
	int originalX=0;
	int originalY=0;
	int dragX =0;
	int dragY = 0;

	// current user interface rectangle limits
	float uxMin, uxMax, uyMin, uyMax;

	// drawing rectangle in UI coords
	float ux, uy, uw, uh;
	float uOriginalx, uOriginaly;
	
	double uWidth, uHeight; // window size in world coords
	int panelWidth, panelHeight; // panel size in user interface coords
	private boolean zoomIn = true;

	public DrawRectangle() {
	}

	public DrawRectangle(int x, int y, int width, int height) {
		super(x, y, width, height);
		originalX = x;
		dragX = x;
		originalY = y;
		dragY = y;
	}
	
	/**
	   Starts a zoom rectangle at pixel (<I>ix</I>, <I>iy</I>) of a panel
	   of width <I>w</I> and height <I>h</I>, converting the start point
	   to bottom-up user interface coords.
	   */
	public DrawRectangle(int ix, int iy, int iw, int ih, int w, int h) {
		originalX = ix;
		dragX = ix;
		originalY = iy;
		dragY = iy;
		ux = ((float)ix) / (float)w;
		uOriginalx = ux;

		uy = ((float)(h - iy)) / (float)h;
		uOriginaly = uy;

		uw = 0;
		uh = 0;

		panelWidth = w;
		panelHeight = h;
	}

	public DrawRectangle(DrawRectangle r) {	
		originalX = r.originalX;
		originalY = r.originalY;
		dragX = r.dragX;		dragY = r.dragY;

		uxMin = r.uxMin;
		uxMax = r.uxMax;
		uyMin = r.uyMin;
		uyMax = r.uyMax;
		ux = r.ux;
		uy = r.uy; 
		uw = r.uw; 
		uh = r.uh; 
		uOriginalx = r.uOriginalx;
		uOriginaly = r.uOriginaly;
		uWidth = r.uWidth; 
		uHeight = r.uHeight; 
		panelWidth = r.panelWidth;
		panelHeight = r.panelHeight;
		zoomIn = r.zoomIn;
	}


	// pw, ph are the panel width and height
	public void setSize(int x, int y, int pw, int ph, float uw2, float uh2,
			boolean maximum) {
		dragX = x;
		dragY = y;
		uWidth = uw2;
		uHeight = uh2;

		float dux = ((float)x) / (float)pw;
		float duy = ((float)(ph - y)) / (float)ph;

		float w = Math.abs(dux - uOriginalx);
		float h = Math.abs(duy - uOriginaly);

		if (maximum) {
			float ratio = uw2 / uh2;

			if (w > h)
				h = w / ratio;
			else
				w = h * ratio;
		}

		uw = w;
		uh = h;


		// ux, uy always end as the lower-left corner, whichever direction the drag went.
		if (dux > uOriginalx) {	// dragging to east
			ux = uOriginalx;
			if (duy < uOriginaly) // dragging to south
				uy = uOriginaly - h;
			else
				uy = uOriginaly;
		} else {
			ux = uOriginalx - w;
			if (duy < uOriginaly) // dragging to south
				uy = uOriginaly - h;
			else
				uy = uOriginaly;
		}
	}


	/**
	 * Scale is window size over rectangle size. Zoom-out inverts it, and a click without a drag
	 * gives 1:1.
	 */
	public double[] getZoom() { // width, and height scale
		double[] zoom = {1.0, 1.0};

		if ((dragX == originalX) && (dragY == originalY))
			return(zoom);

		if (uw != 0.0)
			zoom[0] = uWidth/uw;

		if (uh != 0.0)
			zoom[1] = uHeight/uh;

		if (zoomIn == false) {
			zoom[0] = 1/zoom[0];
			zoom[1] = 1/zoom[1];
		}

		return(zoom);
	}

	// returns ndc translation
	public double getTranslateX() {
		// if no movement

		if (dragX == originalX)
			return(0);

		// Offset of the rectangle's center from the limits' center, divided by the limits' span to
		// give NDC units.
		double xCenter = (uxMin + uxMax) / 2.0;
		double xOffset = ((ux + (uw/2.0)) - xCenter);	// in UI units
		
		// return as translate in NDC coords
		return(xOffset / (uxMax - uxMin));
	}

	// returns ndc translation
	public double getTranslateY() {
		// if no movement

		if (dragY == originalY)
			return(0);

		double yCenter = (uyMin + uyMax) / 2.0;
		// Negated because UI y grows upward.
		double yOffset = -((uy + (uh/2.0)) - yCenter);

		return(yOffset / (uyMax - uyMin));
	}

	// ljLimit is limits in pixels of window
	public void setLimit(Rectangle2D.Float ljLimit) {
		// convert to user interface limits
		uxMin = ljLimit.x / panelWidth;
		uxMax = (ljLimit.x + ljLimit.width) / panelWidth;
		
		// convert from ljPlot top-down to UI bottom-up coords
		uyMin = (panelHeight - ljLimit.y) / panelHeight;
		uyMax = (panelHeight - ljLimit.y - ljLimit.height) / panelHeight;
	}

	public void setDirection(boolean direction) {
		zoomIn = direction;
	}
}
