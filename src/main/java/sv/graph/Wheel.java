/*
 * Draws a grooved wheel, vertical or horizontal, with a reset button at its far end, and reports
 * mouse input to a WheelClient. Dragging elsewhere cycles a four-step animation state and sends
 * the pixel movement along the axis to onWheelMotion; a release ends with onWheelStopMotion. A
 * press and release both inside the button call onWheelReset. The mouse handlers only change
 * state, buttonup and the drag fields and call repaint, and paint rebuilds the whole picture from
 * those fields.
 */
package sv.graph;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JPanel;

/**
 * This class represents a wheel control widget for the graph window.
 */
public class Wheel extends JPanel implements MouseListener, MouseMotionListener {
	private static final long serialVersionUID = -5872924139579916346L;
	
	int width;
    int height;
    private Image wheelimage;
    private int size;
    private int motionsize;
    /**
     * Eight sprite regions, two per state: index state*2 is the cap before the grooved strip,
     * state*2+1 the cap after it.
     */
    private IconMap wheelmap[];
    private int orientation;
    private int state;
    private boolean buttonup;
    private Image offScrImg;
    private Graphics ofScrGc;
    private WheelClient client;

    public final static int VERTICAL = 1;
	public final static int HORIZONTAL = 2;
    /**
     * Per-state distances of the first and last ridge from the strip's ends; changing them as
     * state cycles shifts the ridges along the wheel.
     */
    private static int startoffset[] = {0, 2, 2, 5};
    private static int endoffset[] = {6, 4, 2, 1};

    private final static IconMap verticalmap[] = {
	new IconMap(0, 0, 20, 30), new IconMap(0, 30, 20, 29),
	new IconMap(20, 0, 20, 30), new IconMap(20, 30, 20, 29),
	new IconMap(40, 0, 20, 30), new IconMap(40, 30, 20, 29),
	new IconMap(60, 0, 20, 30), new IconMap(60, 30, 20, 29)
    };

    private final static IconMap horizontalmap[] = {
	new IconMap(0, 139, 30, 20), new IconMap(30, 139, 29, 20),
	new IconMap(0, 119, 30, 20), new IconMap(30, 119, 29, 20),
	new IconMap(0, 99, 30, 20), new IconMap(30, 99, 29, 20),
	new IconMap(0, 79, 30, 20), new IconMap(30, 79, 29, 20)
    };

    private final static IconMap upmap = new IconMap(0, 59, 20, 20);
    private final static IconMap downmap = new IconMap(20, 59, 20, 20);

    /**
     * Constructor for the Wheel widget
     *
     */
    public Wheel(int orientation, int size, WheelClient client, Image wheelimage) {
	this.client = client;
	this.orientation = orientation;
	this.size = size;
	// Length of the grooved strip: size minus the 30 pixel leading cap and 29 more pixels, so size
	// 200 gives 141.
	motionsize = this.size - 30 - 20 - 9;

	state = 0;
	buttonup = true;

	offScrImg = null;

	this.wheelimage = wheelimage;

	if (this.orientation == VERTICAL) {
	    wheelmap = verticalmap;
	    setMinimumSize(new Dimension(20, this.size));
	    setSize(20, this.size);
	    width = 20;
	    height = this.size;
	}
	else {
	    wheelmap = horizontalmap;
	    setMinimumSize(new Dimension(this.size, 20));
	    setSize(this.size, 20);
	    width = this.size;
	    height = 20;
	}

	addMouseMotionListener(this);
	addMouseListener(this);
    }

    /**
     *  The minimum dimension  of this wheel widget
     *
     */
    public Dimension getMinimumSize() {
	// Reports the fixed footprint from the constructor, 20 pixels across and size along the axis.
	return new Dimension(width, height);
    }

    public Dimension getPreferredSize() {
	return getMinimumSize();
    }

    /**
     * Method to obtain the orientation  of this widget
     *
     * @return    The orientation  of of this wheel
     */
    public int getOrientation() {
	return orientation;
    }

    /**
     * Update the wheel widget
     *
     * @param w  The graphics area to draw the wheel
     */
    public void paint(Graphics w) {
	// A fresh off-screen buffer, at least 20x20, is built on each paint and copied to the screen
	// in one drawImage at the end.
	offScrImg = createImage(Math.max(20, getSize().width), Math.max(20, getSize().height));
	ofScrGc = offScrImg.getGraphics();

	int start, end, count, maxcount, step;

	if (orientation == VERTICAL) {
	    wheelmap[state * 2].draw(ofScrGc, wheelimage, 0, 0, this);
	    wheelmap[state * 2 + 1].draw(ofScrGc, wheelimage, 0, 30 + motionsize, this);
	    if (buttonup) {
		upmap.draw(ofScrGc, wheelimage, 0, size - 20, this);
	    }
	    else {
		downmap.draw(ofScrGc, wheelimage, 0, size - 20, this);
	    }
	    ofScrGc.setColor (Color.lightGray);
	    // Strip body and shading lines run along its whole length; the two short white highlights
	    // span roughly one sixth to five sixths of it.
	    ofScrGc.fillRect (2, 30, 17, motionsize);
	    ofScrGc.setColor (Color.darkGray);
	    ofScrGc.drawLine (19, 30, 19, 29 + motionsize);
	    ofScrGc.drawLine (4, 30, 4, 29 + motionsize);
	    ofScrGc.setColor (Color.gray);
	    ofScrGc.drawLine (18, 30, 18, 29 + motionsize);
	    ofScrGc.drawLine (0, 30, 0, 29 + motionsize);
	    ofScrGc.setColor (Color.white);
	    ofScrGc.drawLine (1, 30, 1, 29 + motionsize);
	    ofScrGc.drawLine (5, 29 + motionsize / 6, 5, 29 + 5 * motionsize / 6);
	    ofScrGc.drawLine (14, 29 + motionsize / 5, 14, 29 + 5 * motionsize / 6);
	    ofScrGc.setColor (Color.black);
	    ofScrGc.drawLine (15, 30, 15, 29 + motionsize);
	}
	else {
	    wheelmap[state * 2].draw(ofScrGc, wheelimage, 0, 0, this);
	    wheelmap[state * 2 + 1].draw(ofScrGc, wheelimage, 30 + motionsize, 0, this);
	    if (buttonup) {
		upmap.draw(ofScrGc, wheelimage, size - 20, 0, this);
	    }
	    else {
		downmap.draw(ofScrGc, wheelimage, size - 20, 0, this);
	    }
	    ofScrGc.setColor (Color.lightGray);
	    ofScrGc.fillRect (30, 2, motionsize, 17);
	    ofScrGc.setColor (Color.darkGray);
	    ofScrGc.drawLine (30, 19, 29 + motionsize, 19);
	    ofScrGc.drawLine (30, 4, 29 + motionsize, 4);
	    ofScrGc.setColor (Color.gray);
	    ofScrGc.drawLine (30, 18, 29 + motionsize, 18);
	    ofScrGc.drawLine (30, 0, 29 + motionsize, 0);
	    ofScrGc.setColor (Color.white);
	    ofScrGc.drawLine (30, 1, 29 + motionsize, 1);
	    ofScrGc.drawLine (29 + motionsize / 6, 5, 29 + 5 * motionsize / 6, 5);
	    ofScrGc.drawLine (29 + motionsize / 5, 14, 29 + 5 * motionsize / 6, 14);
	    ofScrGc.setColor (Color.black);
	    ofScrGc.drawLine (30, 15, 29 + motionsize, 15);
	}

	// Ridges are drawn in pairs from both ends inward. step starts at 7 and grows by one whenever
	// count passes half of maxcount, which then halves, so the gaps widen toward the middle. With
	// motionsize 141 in state 0, pairs fall at 0/135 through 35/100 with step 7, then 42/93
	// through 58/77 with step 8. Drawing stops when the gap of 3 is below step 9.
	start = startoffset[state];
	end = motionsize - endoffset[state];
	count = 0;
	maxcount = motionsize;
	step = 7;

	while ((end > start) && ((end - start) >= step)) {
	    if (orientation == VERTICAL) {
		ofScrGc.setColor(Color.black);
		ofScrGc.drawLine(6, start + 30, 13, start + 30);
		ofScrGc.drawLine(6, end + 30, 13, end + 30);
		ofScrGc.setColor(Color.white);
		// Each ridge is a black line preceded by step minus 6 white lines: one white line for step
		// 7, two for step 8.
		for (int i = 0; i < step - 6; i++) {
		    ofScrGc.drawLine(6, start + 29 - i, 13, start + 29 - i);
		    ofScrGc.drawLine(6, end + 29 - i, 13, end + 29 - i);
		}
	    }
	    else {
		ofScrGc.setColor(Color.black);
		ofScrGc.drawLine(start + 30, 6, start + 30, 13);
		ofScrGc.drawLine(end + 30, 6, end + 30, 13);
		ofScrGc.setColor(Color.white);
		for (int i = 0; i < step - 6; i++) {
		    ofScrGc.drawLine(start + 29 - i, 6, start + 29 - i, 13);
		    ofScrGc.drawLine(end + 29 - i, 6, end + 29 - i, 13);
		}
	    }
	    start += step;
	    end -= step;
	    count += step * 2;
	    if (count > maxcount / 2) {
		count = 0;
		maxcount /= 2;
		step++;
	    }
	}
	w.drawImage(offScrImg, 0, 0, this);
    }

    public void update(Graphics stage) {
	paint(stage);
    }

    int prevx, prevy;
    boolean mousedown = false;

    // MouseListener interface
    public void mouseClicked(MouseEvent me) {
    }

    public void mousePressed(MouseEvent me) {
	int x = me.getX();
	int y = me.getY();
	boolean inreset;

	if (orientation == VERTICAL) {
	    // The reset zone is the last 20 pixels along the axis, strictly beyond size minus 20.
	    inreset = (y > size - 20) ? true : false;
	}
	else {
	    inreset = (x > size - 20) ? true : false;
	}
	if (inreset) {
	    buttonup = false;
	    repaint();
	}
	else {
	    // Only presses outside the reset zone arm dragging and record the point the first delta is
	    // measured from.
	    prevx = x;
	    prevy = y;
	    mousedown = true;
	}
    }

    public void mouseReleased(MouseEvent me) {
	int x = me.getX();
	int y = me.getY();
	boolean inreset;
	mousedown = false;

	// After a reset press, the release only redraws the button up, and it calls onWheelReset only
	// if the pointer is still in the zone, so sliding off cancels. Any other release, even with no
	// drag, calls onWheelStopMotion.
	if (!buttonup) {
	    buttonup = true;
	    repaint();
	    if (orientation == VERTICAL) {
		inreset = (y > size - 20) ? true : false;
	    }
	    else {
		inreset = (x > size - 20) ? true : false;
	    }
	    if (inreset) {
		client.onWheelReset(this);
	    }
	}
	else {
	    client.onWheelStopMotion(this);
	}
    }

    public void mouseEntered(MouseEvent me) {
	setCursor(new Cursor(Cursor.HAND_CURSOR));
    }

    public void mouseExited(MouseEvent me) {
    }

    // MouseMotionListener interface
    public void mouseDragged(MouseEvent me) {
	int x = me.getX();
	int y = me.getY();
	int delta;

	if (!mousedown) {
	    return;
	}

	if (orientation == VERTICAL) {
	    delta = y - prevy;
	    // A move with y not greater than prevy, zero included, counts as backward; adding 4 before
	    // the modulo keeps state in 0..3, so 0 goes to 3.
	    if (y > prevy) {
		state = (state + 1) % 4;
	    }
	    else {
		state = ((state - 1) + 4) % 4;
	    }
	}
	else {
	    delta = x - prevx;
	    if (x > prevx) {
		state = (state + 1) % 4;
	    }
	    else {
		state = ((state - 1) + 4) % 4;
	    }
	}
	// delta is measured from the previous drag event: prevy 100 and y 104 send 4 and move state 0
	// to 1.
	client.onWheelMotion(this, delta);
	prevx = x;
	prevy = y;
	repaint();
    }

    public void mouseMoved(MouseEvent me) {
    }
}
