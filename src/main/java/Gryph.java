/*
 * Holds the placement of a graph item as fractions of a canvas and maps data values onto that box
 * in pixels. setDrawing sets the box, setDrawingSize converts it to pixels for the current canvas,
 * and setGraphRange sets the data span; xToG2 and yToG2 need all three.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

public class Gryph {

   boolean show = false;
   boolean rightToLeft = true;
   float xOrigin, yOrigin;    // Unit ratios in display canvas
   float width, height;       // Unit ratios in display canvas
   int drawingWidth, drawingHeight;
   float xDraw, yDraw;
   double xMin, xRange;
   double yMin, yRange;
   Color black = new Color(0f, 0f, 0f);
   Color white = new Color(1f, 1f, 1f);
   Color green = new Color(0f, 1f, 0f);
   Color color = black;
   Color dashColor = white;
   boolean twoColor = false;
   int thickness = 1;
   String name;
   boolean selected = false;
   Font font;

   public Gryph() {}
   
   public void setDrawing(float x, float y, float w, float h) {
      xOrigin = x;
      yOrigin = y;
      width = w;
      height = h;
   }
   
   public void setDrawingSize(int w, int h) {
      drawingWidth = w;
      drawingHeight = h;
      xDraw = xOrigin*drawingWidth;
      // Pixel row of the box's top edge, since y fractions count up from the bottom.
      yDraw = (1.f-yOrigin-height)*drawingHeight;
      float boxWidth = width*drawingWidth;
      float boxHeight = height*drawingHeight;
   }

   /**
    * Equal bounds give a zero range, and the mappings then divide by zero.
    */
   public void setGraphRange(double xmin, double xmax, double ymin, double ymax) {
      xMin = xmin;
      xRange = xmax - xmin;
      yMin = ymin;
      yRange = ymax - ymin;
   }

   /**
    * With xOrigin 0.1, width 0.8, a canvas 500 pixels wide and a range of 0 to 10, x = 5 maps to
    * 50 + 400 × 0.5 = 250.
    */
   public double xToG2(double x) {
      return xDraw + width * drawingWidth * ((x - xMin)/xRange);
   }

   /**
    * For the same box with a y range of 0 to 10, y = 0 maps to row 450 at the box's bottom and y =
    * 10 maps to row 50.
    */
   public double yToG2(double y) {
      return (1.f - (yOrigin + height * ((y -yMin)/yRange)))*drawingHeight;
   }

   public void setString(String st) { name = st; }
   
   public int getHeight(Graphics g){
      return g.getFontMetrics(font).getHeight();
   }

   public int getWidth(Graphics g, String label){
      return g.getFontMetrics(font).stringWidth(label);
   }
   
   public void setRightToLeft(boolean bool) {
      rightToLeft = bool;
   }
   
   public void setColor(Color color) { this.color = color; }

   public void setDashColor(Color color) { dashColor = color; }
   
   public void setThickness(int t) { thickness = t; }

}
