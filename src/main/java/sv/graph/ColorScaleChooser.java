/*
 * An editable colour gradient bar for Swing. It keeps a sorted list of positions normalised to
 * 0..1, each paired with a colour, and draws them as gradient bins with a triangular marker under
 * each point. A single click off a marker adds a white point, a double click removes an interior
 * point, and dragging moves the selected interior point while keeping the list sorted.
 * setColorPoints maps caller values into 0..1 using the first and last values, and labels and
 * getPointArray map them back. Listeners get a ChangeEvent after edits and on each mouse release.
 */
package sv.graph;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Stroke;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JComponent;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

class ColorScaleChooser extends JComponent
{
  /**
   * Parallel to points: the colour at index i belongs to the marker at index i, so every insert
   * and remove touches both lists at the same index.
   */
  private ArrayList           colors;
  /**
   * Float positions in ascending order. Drag and delete treat the first and last entries as fixed
   * bounds.
   */
  private ArrayList           points;
  /**
   * Set only by setColorPoints, from the first and last input values, and used to turn normalised
   * positions back into caller values. Until then both are 0, so every label reads 0.0.
   */
  private float               absmin, absmax;
  /**
   * paintComponent reads this entry without a bounds check, so it must index an existing point
   * whenever the component paints.
   */
  private int                 selectedPointIndex = 0;
  private boolean             isDragging = false;
  private EventListenerList   eventListeners;
  /**
   * These starting values are overwritten on every paint from the component size. With 490x300, W
   * becomes 450, H becomes 100 and ARROW_Y becomes 120, and hit testing uses whatever the last
   * paint set.
   */
  private int                SCALE_GRAPHIC_Y      = 10, // ycoord = 20
                             SCALE_GRAPHIC_W      = 400,
                             SCALE_GRAPHIC_H      = 30,
                             // need a modifiable arrow size ???
                             ARROW_Y              = SCALE_GRAPHIC_Y + SCALE_GRAPHIC_H,
                             ARROW_W              = 15,
                             ARROW_H              = 10;
  /**
   * Set on the first mouse release, when array and array2 receive snapshots of the current colours
   * and denormalised points.
   */
  public boolean dataPresent =false;
  Color array[];
  float array2[];

  public ColorScaleChooser()
    { createColorScaleChooser(); }
  // initialize GUI
  private void createColorScaleChooser()
  {
    eventListeners = new EventListenerList();
    setLayout(null);
    setPreferredSize(new Dimension(490, 300));
    setMinimumSize(new Dimension(200, 100));
    setBorder(new TitledBorder("Gradient Scale")); //get focus -> set MouseListener
    colors = new ArrayList();
    points = new ArrayList();
    // Pressing or clicking takes keyboard focus, and the focus listener below then repaints so the
    // selected marker's outline switches between 1 and 2 pixels.
    addMouseListener(new MouseAdapter() // focus listener needs it
    {
      public void mouseClicked(MouseEvent e)
       { requestFocusInWindow(); }

      public void mousePressed(MouseEvent e) // focus listener needs it
       { requestFocusInWindow(); }
    });
    addFocusListener(new FocusAdapter()
    {
      public void focusLost(FocusEvent e)
       { repaint(); }

      public void focusGained(FocusEvent e)
       { repaint(); }
    });
    // add new point, delete point
    addMouseListener(new MouseAdapter()
    {
      // The first click of a double click arrives with count 1. On a marker it adds nothing, so
      // the following count-2 event can remove that marker.
      public void mouseClicked(MouseEvent e)
      {
        int index = getIndexFromClick(e.getX(), e.getY());

        if (e.getClickCount() == 1 && index == -1)
        {
          // xpos is the bar's left edge. With width 490 (W 450), xpos is 20, and a click at x=245
          // gives pt = 225/450 = 0.5.
          int     xpos = getWidth()/2 - SCALE_GRAPHIC_W/2;
          float   pt   = (float)(e.getX() - xpos)/SCALE_GRAPHIC_W;

          // Clamping keeps a new point inside the 0 and 1 bounds that setColorPoints creates, so
          // it goes through setColorPoint's insert branch.
          if (pt > 0.97f) pt = 0.97f;
          if (pt < 0.03f) pt = 0.03f;
          setColorPoint(pt, Color.white);
          // necessary for delete
          selectedPointIndex = points.indexOf(new Float(pt));
        }
        else if (e.getClickCount() == 2 &&
                 index != -1            &&
                 index != 0             &&
                 index != points.size()-1)
          { setColorPoint((Float)points.get(index), null); }

        repaint();
      }

      // Only a press on a marker selects it and arms dragging. mouseDragged ignores all other
      // drags.
      public void mousePressed(MouseEvent e)
      {
        int index = getIndexFromClick(e.getX(), e.getY());

        if (index != -1)
        {
          selectedPointIndex = index;
          isDragging         = true;
          repaint();
        }
      }

      // Fires even when nothing moved, so listeners hear about every release, not only real edits.
      public void mouseReleased(MouseEvent e) { 
        isDragging = false; 
        fireChangeEvent(); 
        dataPresent = true;
        array = getColorArray();
        array2 = getPointArray();
      }
    });
    // move point
    addMouseMotionListener(new MouseMotionAdapter()
    {
      public void mouseMoved(MouseEvent e) {}

      public void mouseDragged(MouseEvent e)
      {
        if (!isDragging) return;

        // border point
        if (selectedPointIndex == 0 || selectedPointIndex == points.size()-1)
          return;

        int   xpos = getWidth()/2 - SCALE_GRAPHIC_W/2;
        float pt   = (float)(e.getX() - xpos)/SCALE_GRAPHIC_W;

        if (pt > 0.97f) pt = 0.97f;
        if (pt < 0.03f) pt = 0.03f;
        // get current color and remove
        Color c = (Color)colors.get(selectedPointIndex);
        points.remove(selectedPointIndex);
        colors.remove(selectedPointIndex);
        // insert in new sorted position
        for (int i = 0; i < points.size(); i++)
          if (pt <= (Float)points.get(i)) {
            points.add(i, new Float(pt));
            colors.add(i, c);
            break;
          }

        // find new selected point - necessary for repaint/draw
        selectedPointIndex = points.indexOf(new Float(pt));
        repaint();
      }
    });
  }
  // check if click was on arrowhead
  private int getIndexFromClick(int x, int y)
  {
    // Rebuilds each marker's triangle in component coordinates, offset by the bar's left edge and
    // SCALE_GRAPHIC_Y just as paintComponent translates. It returns the first index whose triangle
    // holds the point.
    for (int i = 0; i < points.size(); i++)
    {
      float pt = ((Float)points.get(i)).floatValue();
      int   nx = getWidth()/2 - SCALE_GRAPHIC_W/2,
            ny = SCALE_GRAPHIC_Y;
      // ARROW_W/2 is integer division (15/2 = 7), so the triangle spans pt*W-7 to pt*W+7 around
      // its tip.
      int[] xpts = { nx + (int)(pt*SCALE_GRAPHIC_W - ARROW_W/2),
                     nx + (int)(pt*SCALE_GRAPHIC_W),
                     nx + (int)(pt*SCALE_GRAPHIC_W + ARROW_W/2) };
      int[] ypts = { ny + ARROW_Y,
                     ny + ARROW_Y - ARROW_H,
                     ny + ARROW_Y };

      Polygon p = new Polygon(xpts, ypts, 3);

      if (p.contains(x, y)) return i;
    }
    // no click on triangle points
    return -1;
  }
  // change listener interface
  public void addChangeListener(ChangeListener l)
    { eventListeners.add(ChangeListener.class, l); }

  public void removeChangeListener(ChangeListener l)
    { eventListeners.remove(ChangeListener.class, l); }

  /**
   * Creates one event per call and calls the listeners synchronously, in the order getListeners
   * returns them.
   */
  protected void fireChangeEvent()
  {
    ChangeEvent   e         = new ChangeEvent(this);
    ChangeListener listeners[] = eventListeners.getListeners(ChangeListener.class);

    for (int i = 0; i < listeners.length; i++)
      listeners[i].stateChanged(e);
  }
  // color and point access functions
  public void setColorPoint(float pt, Color c)
  {
    if (points.size() == 0 || pt > (Float)points.get(points.size()-1)) {
      if (pt > 0.97f) pt = 0.97f;
      if (pt < 0.03f) pt = 0.03f;
      colors.add(c);
      points.add(new Float(pt));
    } else {
      // find point location
      for (int i = 0; i < points.size(); i++)
        if ( pt < (Float)points.get(i)) {
          points.add(i, new Float(pt));
          colors.add(i, c);
          break;
        } else if (pt == ((Float)points.get(i)).floatValue()) {
          if (c != null) {
            points.set(i, new Float(pt));
            colors.set(i, c);
          } else {
            // The two bounding points are never removed. A null colour on them only prints a
            // message.
            if (i == 0 || i == points.size()-1)
              System.err.println("ColorScaleChooser::setColorPoint - cannot remove two bounding points"); // use log
            else {
              points.remove(i);
              colors.remove(i);
            }
          }
          break;
        }
    }

    // Runs on every path, including the rejected bound removal.
    fireChangeEvent();
    repaint();
  }

  /**
   * Replaces both lists and normalises against the first and last values. Input {10,20,30} becomes
   * {0,0.5,1} with absmin 10 and absmax 30. Both arrays must be non-empty and the same length.
   */
  public void setColorPoints(float points[], Color colors[])
  {
    this.colors.clear();
    this.colors = new ArrayList(Arrays.asList(colors));
    absmin = points[0];
    absmax = points[points.length-1];
    Float pts[] = new Float[points.length];

    for (int i = 0; i < points.length; i++)
      pts[i] = new Float((points[i] - absmin)/(absmax - absmin));   // translate points to interval of [0..1]

    this.points = new ArrayList(Arrays.asList(pts));
    fireChangeEvent();
    repaint();
  }
  // get selected point and color
  public float getSelectedPoint()
    { return ((Float)points.get(selectedPointIndex)).floatValue(); }

  public Color getSelectedColor()
    { return (Color)colors.get(selectedPointIndex); }
  public Color[] getColorArray() {return (Color[])colors.toArray(new Color[colors.size()]);}
  /**
   * Reverses the normalisation: 0.5 with absmin 10 and absmax 30 gives 0.5*20+10 = 20.
   */
  public float[] getPointArray() {
     Float pointObjects [] = (Float[])points.toArray(new Float[points.size()]);
     float [] pointValues = new float[points.size()];
     for(int i=0; i< pointObjects.length; i++)
       pointValues[i] = pointObjects[i]*(absmax-absmin) + absmin;
     return pointValues;
  }

  public void paintComponent(Graphics g)
  {
    super.paintComponent(g);
    // The bar gets 20 pixels of margin on each side and a third of the height. The markers hang
    // from the bar's bottom edge.
    SCALE_GRAPHIC_Y = 20;
    SCALE_GRAPHIC_W = getWidth() - 2*SCALE_GRAPHIC_Y;
    SCALE_GRAPHIC_H = getHeight()/3;
    ARROW_Y = SCALE_GRAPHIC_Y + SCALE_GRAPHIC_H;
    ARROW_W = 15;
    ARROW_H = 10;
    // init
    Graphics2D       g2d = (Graphics2D)g;
    AffineTransform  tempAT      = g2d.getTransform();
    Stroke           tempStroke  = g2d.getStroke();

    g2d.setColor(Color.blue);
    // Moves the origin to the bar's top-left, so bins and markers use bar-local x = pt*W. prevAT
    // keeps this origin for undoing each label's extra translate.
    g2d.translate(getWidth()/2.0f - SCALE_GRAPHIC_W/2.0f, SCALE_GRAPHIC_Y);
    // store base translation
    AffineTransform prevAT = g2d.getTransform();
    // set center gradient scale
    for (int i = 0; i < points.size(); i++)
    {
      float pt  = ((Float)points.get(i)).floatValue();
      Color col = (Color)colors.get(i);

      // draw the color bins
      if (i != colors.size()-1)
      {
        float npt  = ((Float)points.get(i + 1)).floatValue();
        Color ncol = (Color)colors.get(i + 1);

        g2d.setPaint(new GradientPaint(pt*SCALE_GRAPHIC_W - 1, 0, col,
                                       npt*SCALE_GRAPHIC_W + 1, 0, ncol));
        g2d.fill(new Rectangle2D.Float(pt*SCALE_GRAPHIC_W - 1, 0, (npt - pt)*SCALE_GRAPHIC_W + 2, SCALE_GRAPHIC_H));
      }

      // draw the arrow point
      if (i != selectedPointIndex) // the selected point is drawn last, on top of the others
      {
        int[]   xpts = { (int)(pt*SCALE_GRAPHIC_W - ARROW_W/2),
                         (int)(pt*SCALE_GRAPHIC_W),
                         (int)(pt*SCALE_GRAPHIC_W + ARROW_W/2) },
                ypts = { ARROW_Y, ARROW_Y - ARROW_H, ARROW_Y };

        Polygon p = new Polygon(xpts, ypts, 3);

        g2d.setColor(col);
        g2d.fill(p);
        g2d.setColor(Color.black);
        g2d.draw(p);

        // draw value
        TextLayout tl = new TextLayout(Float.toString(pt*(absmax - absmin) + absmin), g2d.getFont(), g2d.getFontRenderContext());

        g2d.translate(xpts[1], ypts[0]);
        tl.draw(g2d, -(float)tl.getBounds().getWidth()/2.0f, (float)tl.getBounds().getHeight() + 2);
        g2d.setTransform(prevAT);
      }
    }

    // The selected marker is drawn after the loop so it sits on top. Its outline is 2 pixels wide
    // while the component has focus.
    int   sIndex   = selectedPointIndex;
    float pt       = ((Float)points.get(sIndex)).floatValue();
    Color col      = (Color)colors.get(sIndex);
    int[] xpts     = { (int)(pt*SCALE_GRAPHIC_W - ARROW_W/2),
                       (int)(pt*SCALE_GRAPHIC_W),
                       (int)(pt*SCALE_GRAPHIC_W + ARROW_W/2) },
          ypts     = { ARROW_Y, ARROW_Y - ARROW_H, ARROW_Y };
    Polygon p      = new Polygon(xpts, ypts, 3);

    g2d.setColor(col);
    g2d.fill(p);
    g2d.setColor(Color.black);
    g2d.setStroke(new BasicStroke(isFocusOwner() ? 2 : 1));
    g2d.draw(p);

    // draw value
    TextLayout tl = new TextLayout(Float.toString(pt*(absmax - absmin) + absmin), g2d.getFont(), g2d.getFontRenderContext());

    // draw value
    g2d.translate(xpts[1]    - (float)tl.getBounds().getWidth()/2.0f, 
                  (float)ypts[0] + (float)tl.getBounds().getHeight() + 2);

    // draw value bg
    Rectangle2D.Double r = new Rectangle2D.Double(tl.getBounds().getX() - 4, tl.getBounds().getY() - 4,
                                                  tl.getBounds().getWidth() + 8,
                                                  tl.getBounds().getHeight() + 8);

    g2d.setColor(Color.white);
    g2d.fill(r);
    g2d.setColor(Color.black);
    g2d.draw(r);
    // draw text
    tl.draw(g2d, 0.0f, 0.0f);
    g2d.setTransform(prevAT);

    // paint border
    g.setColor(getBackground().darker());
    g.drawRect(-1, -1, SCALE_GRAPHIC_W, SCALE_GRAPHIC_H);
    g.setColor(getBackground().brighter());
    g.drawRect(0, 0, SCALE_GRAPHIC_W, SCALE_GRAPHIC_H);

    // some clean up
    g2d.setStroke(tempStroke);
    g2d.setTransform(tempAT);
  }
}
