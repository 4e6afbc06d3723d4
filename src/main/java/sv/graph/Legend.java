/*
 * Draws a graph legend into a rectangle whose position and size are kept as fractions of the
 * drawing area, and handles mouse input on its scroll arrows. One draw overload lists title lines
 * and dataset names, and adds up and down arrows when the rows do not fit. The other draws a
 * log-scaled gradient colour bar with three labels. State left by the last list draw (arrow
 * polygons, row counts, first visible dataset) is read by the release, hover, hit-test and Swing
 * timer handlers, so the list draw must run before those handlers act.
 */
package sv.graph;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.swing.Timer;

class Legend implements GenericCloneable<Legend>, Serializable
{
   /**
    * Outline, fill and background colours are static, so the setters below change them for every
    * Legend instance, not just this one.
    */
   private static final long serialVersionUID = 5481578815530749569L;

   /**
    * Pixel offset of the white shadow drawn under the middle colour-bar label.
    */
   private static final float Y_OFFSET = 1.0f;

   /**
    * originX, originY, width and height are fractions of the drawing area; entriesHeight is in
    * pixels and is set by the list draw for getDatasetAt.
    */
   float originX, originY, width, height, entriesHeight;

   Color black = new Color(0f, 0f, 0f);
   Color white = new Color(1f, 1f, 1f);

   protected Vector<String> title = new Vector<String>(); // Vector of 
   // strings
   int exponent = 0;

   // outline
   static Color outlineColor = new Color(0, 0, 0); // black
   private boolean showOutline = true;

   // fill
   static Color fillColor = new Color(255, 255, 255); // white
   private boolean showFill = false;
   /**
    * Index of the first dataset row shown; scrolling moves it by one, and draw clamps it to a
    * valid range.
    */
   private int firstdataset =  0;

   private boolean needsScroller = false;
   private Polygon uparrow;
   private Polygon downarrow;
   boolean isUpHover = false;
   boolean isDownHover = false;

   /**
    * Milliseconds: delay before a held arrow starts repeating, then the interval between steps.
    */
   private int scrollDelay = 1000;
   private int scrollRate  = 100;
   private Timer scroll;
   boolean upArrowPaint = false;
   boolean downArrowPaint = false;
   static Color backgroundColor;

   /**
    * Rows drawn by the last list draw, titles included; totalDatasets is the dataset count from
    * that draw.
    */
   private int entries = 0;
   private int totalDatasets = 0;

@Override
public Legend clone()
{
	// Shallow copy via super.clone, with the title vector copied so clones do not share titles;
	// the timer and arrow polygons stay shared. On failure the trace is printed and null is
	// returned.
	Legend clone = null;
	try
	{
		clone = (Legend) super.clone();
		clone.title = new Vector<String>(title);
	}
	catch (CloneNotSupportedException e)
	{
		e.printStackTrace();
	}
	return clone;
}

   public Legend() // Constructor
   {
      // Set initial legend placement as a function of 0 to 1 relative position.
      originX = 0.81f; // values < 0 or > 1 place legend outside graph 
      originY = 0.92f;

      // Set legend size as a function of 0 to 1 relative size
      width = 0.15f;
      height = 0.2f;
   } // end Legend Constructor

   // Vector methods
   protected void addTitle(String newtitle) // Add a string to the title 
   {
      title.addElement(newtitle);
   }

   protected List<String> getTitle() // get the title vector
   {
      return new ArrayList<>(title);
   }

   protected void setTitle(String newtitle) // changes existing title
   {
      title.clear();
      addTitle(newtitle);
   }

   // Outline methods
   public void setOutlineColor(Color newColor)
   {
      outlineColor = newColor;
   }

   public Color getOutlineColor()
   {
      return outlineColor;
   }

   public void showOutline(boolean show)
   {
      showOutline = show;
   }

   public boolean isOutline()
   {
      return showOutline;
   }

   // Fill methods
   public void setFillColor(Color newColor)
   {
      fillColor = newColor;
   }

   public Color getFillColor()
   {
      return fillColor;
   }

   public void showFill(boolean show)
   {
      showFill = show;
   }

   public boolean isFill()
   {
      return showFill;
   }

	/**
	 * Stops any repeat timer and steps the list by one row if the release lands on an arrow.
	 * Returns true whenever a scroller is shown, even off the arrows.
	 */
	public boolean legendRelease(int x, int y, Fx repaintme)
	{
	 upArrowPaint = false;
     downArrowPaint = false;
      if(needsScroller)
		{
         if (scroll != null) scroll.stop();
         scroll = null;
         if (uparrow.contains(x, y))
        		{
                if(firstdataset>0)
                {
                	 firstdataset--;
                	 repaintme.getGraphPanel().repaint((int) repaintme.
                        legendArea.getX(), (int) repaintme.legendArea.getY(), (int) repaintme.legendArea.getWidth(),(int)repaintme.legendArea.getHeight() );
             } 
         } 
         else if (downarrow.contains(x, y))		{
             // entries minus title.size() is the number of dataset rows shown, so this is true
             // only while rows remain below the last visible one.
             if (firstdataset + entries - title.size() < totalDatasets) {
                firstdataset++;
                repaintme.getGraphPanel().repaint((int) repaintme.
                    legendArea.getX(), (int) repaintme.legendArea.getY(), (int) repaintme.legendArea.getWidth(),(int)repaintme.legendArea.getHeight() );
             }
          }
        	 return true;
      }
      return false;
   }

   /**
    * Starts auto-repeat scrolling when the point lies on either arrow; the point is fixed for the
    * whole repeat.
    */
   protected boolean legendReleaseTimer(int x, int y, Fx repaintme)
   {
	      if(needsScroller)
			{
	          upArrowPaint = false;
	          downArrowPaint = false;
	          if (uparrow.contains(x, y) || downarrow.contains(x, y))
	        		{
	         	 legendStart(x,y, repaintme);
	        	 return true;
	         }
	      }
	      return false;
	}

public void legendStart(final int x, final int y, final Fx repaintme)
   {
   // Swing Timer callback: each tick scrolls one row and sets a paint flag that draw uses to grey
   // the opposite arrow. Any point outside the up arrow counts as the down arrow.
   ActionListener repeater = new ActionListener()
   {
      public void actionPerformed(ActionEvent evt)
      {
          upArrowPaint = false;
         downArrowPaint = false;
         if (uparrow.contains(x, y))
			{
            if(firstdataset>0)
				{
         		upArrowPaint = true;
                firstdataset--;
                repaintme.getGraphPanel().repaint((int) repaintme.
                    legendArea.getX(), (int) repaintme.legendArea.getY(), (int) repaintme.legendArea.getWidth(),(int)repaintme.legendArea.getHeight() );
            }
         }
         else
			{
            if (firstdataset + entries - title.size() < totalDatasets) {
            downArrowPaint = true;
            firstdataset++;
             repaintme.getGraphPanel().repaint((int) repaintme.
                    legendArea.getX(), (int) repaintme.legendArea.getY(), (int) repaintme.legendArea.getWidth(),(int)repaintme.legendArea.getHeight() );
         }
         }
      }
   };
   scroll = new Timer(scrollRate, repeater);
   scroll.setInitialDelay(scrollDelay);
   scroll.start();
   }

   protected void legendHover(int x, int y) {
      // Arrows exist only after a list draw that needed a scroller.
      if (uparrow == null || downarrow == null)
         return;
      isDownHover = false;
      isUpHover = false;
      if (uparrow.contains(x, y)) {
         isUpHover = true;
      }
      else if (downarrow.contains(x, y)) {
         isDownHover = true;
      }
   }

   /**
    * Maps a pixel y to a dataset index using equal-height rows over entriesHeight. Title rows give
    * negative results and points outside the rows give -1. Example: one title, entries 5,
    * entriesHeight 77 gives 15.4 px rows; y 20 px below the top is row 1, so firstdataset + 0.
    */
   protected int getDatasetAt(int x, int y,Dimension area){
      float legendorigin = (1-originY)*area.height;
      if(y>=legendorigin && y<=legendorigin + entriesHeight) {
         int n = (int)((y-legendorigin)/(entriesHeight/entries)) - title.size();
         return firstdataset + n;
      }
      return -1;
   }

   protected void draw(Graphics g, Graphics2D g2, float height, Dimension area, Vector<Data1D> datasets)
   {
      totalDatasets = datasets.size();

      // Font size follows the area height but is at least 13 px after the int cast.
      int fontheight = (int)Math.max(0.03f * area.height, 13.52f);
      Font font = new Font("Serif", Font.BOLD, fontheight);
      // Extra height kept for the arrow row when a scroller is needed.
      int arroww = fontheight-5;
      // constrain height
      this.height = Math.min( (datasets.size()+title.size()) *fontheight + 2,
                                                  height * area.height);

      // Example: area height 500 gives font 15; height 0.2 caps the box at 100 px. With 10
      // datasets plus 1 title, 98/15 gives 6 rows, fewer than 11. Rows become (100-2-10)/15 = 5,
      // and the box height h becomes (5+1)*15+2 = 92.
      int maxentries = (int)((this.height-2)/fontheight);
      if(maxentries < datasets.size()+title.size())
		{
       maxentries = (int)((this.height - 2 - arroww)/fontheight);
       needsScroller = true;
      }
      else
      needsScroller = false;

      float x, y, w, h;
      x = originX * area.width;
      y = (1 - originY) * area.height;
      w = width * area.width;

      //set the height so it is ok with the number of entries
      h = (maxentries + (needsScroller?1:0)) * fontheight + 2;

      this.height = h;
      this.entriesHeight = maxentries * fontheight + 2;
      // This creates the box for the legend
      Rectangle2D.Float rectangle = new Rectangle2D.Float(x, y, w, h);

      // draw fill
      if (showFill)
      {
         g2.setColor(fillColor);
         g2.fill(rectangle);
      } // end if(showFill)

      // draw outline
      if (showOutline)
      {
         g2.setColor(outlineColor);
         g2.draw(rectangle);
      }

      int entriesC = 0;


      // ****************Draw the data information****************
      g2.setColor(black);
      float dCurrentY = 0;

      float dCurrentX = x + (int) (0.01f * area.width);

      // set initial dCurrentY
      dCurrentY = y + fontheight + 1.0f;

      for(Enumeration en = title.elements(); en.hasMoreElements() && entriesC < maxentries; )
      {
         // Set on every pass because the exponent suffix below switches to a smaller font.
         g.setFont(font); // make sure to use the graph specific font,
         //						  not the default JVM font!
         String tmpstr = (String) en.nextElement();
         g2.drawString(tmpstr, dCurrentX, dCurrentY);
         // " x 10" plus a raised smaller exponent is appended when the exponent is above 1 on any
         // title line. When it is below -1, it is appended only on lines equal to the first title;
         // 0, 1 and -1 add nothing.
         if(exponent > 1 || (exponent<-1 && tmpstr.equals(title.firstElement()))){
        	 
            int endofstr = (int)dCurrentX + (int)(new TextLayout(tmpstr, g.getFont(), 
				((Graphics2D) g).getFontRenderContext()).getBounds()).getWidth();
				g2.drawString(" x 10",endofstr,dCurrentY);
				TextLayout xtlay = new TextLayout(" x 10", g.getFont(), 
        	   ((Graphics2D) g).getFontRenderContext());
		      // store the height of this layout
        	   // the box exact height may not always be valid for drawing
        	   // dCurrentY must be adjusted by the baseline offset!
		      int expox = endofstr + (int) xtlay.getBounds().getWidth();   
		      int xheight = (int) xtlay.getBounds().getHeight();
				g.setFont(new Font("Serif", Font.PLAIN, (int)(.75*fontheight)));
				g2.drawString(((Integer)exponent).toString(), expox, 
							dCurrentY - 2*xheight/3);

         }
         entriesC++; // increment entries counter
         dCurrentY += fontheight; // increment dCurrentY

      } // end for

		// Restores the bold font the exponent code may have replaced.
		g.setFont(font);
      // set a valid value in case PROGRAM error occured in scroller.
      if (firstdataset < 0) {
         firstdataset = 0;
      }

      // entriesC counts only the titles drawn here. When every title fits, the bound is
      // datasets.size().
      if (firstdataset > datasets.size()-entriesC+title.size()) {
         firstdataset = datasets.size()-entriesC+title.size();
      }
      Enumeration enumer = datasets.elements();
		for (int i = 0; i < firstdataset && firstdataset > 0 && enumer.hasMoreElements(); i++)
			enumer.nextElement();
      int lastentry;
      for (lastentry = firstdataset;
           lastentry < datasets.size() && entriesC < maxentries; lastentry++) {
         Data1D dataset = datasets.get(lastentry);
         // Draw only if the name is set
         g.setColor(dataset.color);
         // Datasets with a null name take no row and do not count toward maxentries.
         if (dataset.name != null) {
            g2.drawString(dataset.name, dCurrentX, dCurrentY);
            dCurrentY += fontheight;
            entriesC++; // increment entries counter
         }
      }

      // draw the scroller image
      if (needsScroller) {
         // Each arrow is 1.5 font heights wide. The pair sits side by side centred on the box,
         // within the row below the last entry.
         int val = (int) (1.5 * fontheight); //height

         int elleft = (int) (x + w / 2f - val);
         int eright = elleft + val;
         uparrow = new Polygon(new int[] {
                               elleft, elleft + val / 2, elleft + val},
                               new int[] {
                               (int) dCurrentY - 3,
                               (int) dCurrentY - fontheight + 2,
                               (int) dCurrentY - 3}, 3);
         downarrow = new Polygon(new int[] {
                                 eright, eright + val / 2, eright + val},
                                 new int[] {
                                 (int) dCurrentY - fontheight + 2,
                                 (int) dCurrentY - 3,
                                 (int) dCurrentY - fontheight + 2}, 3);
         boolean firstrecorddisplayed = (firstdataset <= 0);
         // True when the rows shown reach the end of the datasets.
         boolean lastrecorddisplayed = (firstdataset + entriesC - title.size() >= datasets.size());

         // Both arrows are filled yellow first. Grey is painted over an arrow that cannot scroll
         // further, or whose opposite arrow is auto-repeating.
         g2.setColor(Color.yellow);
         g2.fill(uparrow);
         g2.fill(downarrow);
         g2.setColor(Color.gray);
         if (firstrecorddisplayed || downArrowPaint) {
            g2.fill(uparrow);
         }
         if (lastrecorddisplayed || upArrowPaint) {
            g2.fill(downarrow);
         }
         g2.draw(uparrow);
         g2.draw(downarrow);
      }
      // Kept for the scroll handlers and getDatasetAt between paints.
      entries = entriesC;
   }

   protected void draw(Graphics g, Graphics2D g2, Dimension area, Vector colors,
                       Vector labels, float logAmp[])
   {
      // title, colors and labels must hold at least 1, numCount+1 and 3 entries, or elementAt
      // throws.
      int numCount = logAmp.length; // number of elements of the array 
      // to be factored

      float logFactor = .05f * numCount; // small factor to reduce logAmp size
      // Height fraction grows 0.05 per amplitude, plus space for the title and the labels.
      height = (.05f * numCount) + .06f + .01f; // height constrained

      float x, y, w, h;
      x = originX * area.width;
      y = (1 - originY) * area.height;
      w = width * area.width;
      h = height * area.height;

      // This section creates the data information box
      Rectangle2D.Float rectangle = new Rectangle2D.Float(x, y, w, h);

      // draw fill
      if (showFill)
      {
         g2.setColor(fillColor);
         g2.fill(rectangle);
      } // end if(showFill)

      // draw outline
      if (showOutline)
      {
         g2.setColor(outlineColor);
         g2.draw(rectangle);
      } // end if(showOutline)


      // Draw the colored bar next to the legend
      g2.setColor(black);
      g.setFont(new Font("Serif", Font.BOLD, (int)(0.03f * area.height)));
      float dCurrentX = x + 0.01f * area.width;
      // move down by fontheight
      float dCurrentY = y + 0.03f * area.height;


      // draw title
      String tmpstr = title.elementAt(0);
      g2.drawString(tmpstr, dCurrentX, dCurrentY);

      dCurrentY += (0.036f * area.height); // move down below the title
      float labelY = dCurrentY;
      float dY = 0;

      dCurrentY += 0.01f * area.height;
      float yVal = dCurrentY;
      // calculate the width of the legend lines
      float lineWidth = w - 0.02f * area.width;

      float centerX = dCurrentX + (lineWidth / 2.0f);
      for (int i = 0; i < numCount; i++)
      {
         // Segment pixel height is 0.05 * count * amplitude * area height. Example: 3 amplitudes
         // of 1.0 on a 400 px area give 60 px each.
         dY = logFactor * logAmp[i] * area.height;
         Color c1 = (Color) colors.elementAt(i);
         Color c2 = (Color) colors.elementAt(i + 1);
         // Each segment fades from colour i to colour i+1, so adjacent segments join smoothly.
         GradientPaint gradientPaint = new GradientPaint(centerX, dCurrentY, c1,
				centerX, dCurrentY + dY, c2, false);
         g2.setPaint(gradientPaint);
         g2.fill(new Rectangle2D.Float(dCurrentX, dCurrentY, lineWidth, dY));
         dCurrentY += dY;
      }

      // Draw the text next to the colored bar
      String s1 = (String) labels.elementAt(0);
      g2.setColor(black);
      g2.drawString(s1, dCurrentX, dY = labelY);

      String s2 = (String) labels.elementAt(1);
      // The middle label sits at half the bar height below the top label, plus one text height.
      dY += (dCurrentY - yVal) / 2;
      dY += (0.03f * area.height); // move down the textHeight

      // White copy offset one pixel up and right, then black on top, so the label stays readable
      // over the bar colours.
      g2.setColor(white);
      g2.drawString(s2, dCurrentX + Y_OFFSET, dY - Y_OFFSET);
      g2.setColor(black);
      g2.drawString(s2, dCurrentX, dY);

      String s3 = (String) labels.elementAt(2);

      // reset dY to bottom of the colored bar
      dY = dCurrentY;
      dY += (0.03f * area.height);
      g2.setColor(black);
      g2.drawString(s3, dCurrentX, dY);

   }
}
