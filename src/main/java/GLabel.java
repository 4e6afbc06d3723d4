/*
 * A text label whose position and font height are fractions of a drawing area, turned into pixels
 * when drawn. read fills it from a binary stream, and setDrawingSize supplies the pixel size that
 * scales the font. The draw methods place the text left-aligned, centred or right-aligned, rotated
 * about its anchor, and restore the Graphics2D transform afterwards.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.io.DataInputStream;
import java.io.Serializable;

public class GLabel implements Serializable {
   int drawingWidth;
   int drawingHeight;
   /**
    * Fractions of the drawing size; originY counts up from the bottom edge.
    */
   float originX, originY;
   String text;
   /**
    * Font height as a fraction of drawingHeight.
    */
   float height;
   String fontName, fontStyle;
   int style;
   Font font;
   Color color;
   /**
    * Angle in radians, passed to Graphics2D.rotate about the label's anchor point.
    */
   float rotation = 0;
   /**
    * Magnitudes of 2 or more make draw show the text as a mantissa times a power of ten.
    */
   int exponent;
   boolean drawIndex;
   float indexValue;

   public GLabel() {
   }

   public GLabel(String text, float x, float y, String fontName, String fontStyle,
       float height, Color color, float rotation) {
      this.text = text;
      originX = x;
      originY = y;
      this.fontName = fontName;
      this.fontStyle = fontStyle;
      this.height = height;
      this.color = color;
      this.rotation = rotation;
      exponent = 0;
      drawIndex = false;
      setFont();
   }
   
   /**
    * Unknown style names fall back to plain. The point size is height times drawingHeight,
    * truncated: 0.05 of 400 pixels gives 20, and before setDrawingSize the size is 0.
    */
   private void setFont() {
      if (fontStyle.compareTo("Bold") == 0) style = Font.BOLD;
      else if (fontStyle.compareTo("Plain") == 0) style = Font.PLAIN;
      else if (fontStyle.compareTo("Italic") == 0) style = Font.ITALIC;
      else if (fontStyle.compareTo("Bold_Italic") == 0) style = Font.BOLD | Font.ITALIC;
      else style = Font.PLAIN;
      font = new Font(fontName, style, (int)(height*drawingHeight));
   }
   
   public void setDrawingSize(int width, int height) {
      drawingWidth = width;
      drawingHeight = height;
      setFont();
      // !! The font needs to be set again!!
   }
   
   public void setLocation(float x, float y) {
      originX = x;
      originY = y;
   }

   public int getWidth(Graphics g){
      return g.getFontMetrics(font).stringWidth(text);
   }
     
   public int getWidth(Graphics g, String label){
      return g.getFontMetrics(font).stringWidth(label);
   }
     
   public int getHeight(Graphics g){
      return g.getFontMetrics(font).getHeight();
   }
   
   protected void setName(String text) { this.text = text; }
   
   protected void setScientific(int exponent) { this.exponent = exponent; }
   
   protected void setIndexValue(float value) {
      indexValue = value;
      drawIndex = true;
   }

   /**
    * Stream layout: text, x, y, height, font name, font style, then red, green, blue and rotation
    * as floats. Each string is an int length followed by that many bytes. Returns the exception
    * instead of throwing it, or null on success.
    */
   protected Exception read(DataInputStream dataInput) {
      try {
         int nch = dataInput.readInt();
         byte[] byteArray = new byte[nch];
         // readFully blocks until all nch bytes have arrived.
         dataInput.readFully(byteArray, 0, nch);
         text = new String(byteArray);
         originX = dataInput.readFloat();
         originY = dataInput.readFloat();
         height = dataInput.readFloat();
         nch = dataInput.readInt();
         byteArray = new byte[nch];
         dataInput.readFully(byteArray, 0, nch);
         fontName = new String(byteArray);
         nch = dataInput.readInt();
         byteArray = new byte[nch];
         dataInput.readFully(byteArray, 0, nch);
         fontStyle = new String(byteArray);
         float red = dataInput.readFloat();
         float green = dataInput.readFloat();
         float blue = dataInput.readFloat();
         // Each channel is a float from 0 to 1, as this Color constructor requires.
         color = new Color(red, green, blue);
         rotation = dataInput.readFloat();
         // Rebuilds the font from the name, style and height just read.
         setFont();
      } catch (Exception ex) {
         System.out.println("Data label receiving error(55).");
         return ex;
      }
      return null;
   }

   protected void draw(Graphics g, Graphics2D g2) {
      float tHeight = height * drawingHeight;
      g.setFont(new Font(fontName, style, (int)tHeight));      
      g.setColor(color);
      AffineTransform old = g2.getTransform();
      
      float newX, newY;
      newX = originX * drawingWidth;
      // The y fraction is flipped to screen rows: originY 0.25 on a height of 400 pixels puts the
      // baseline at row 300.
      newY = (1.0f - originY) * drawingHeight;
      g2.rotate(rotation, newX, newY);
      // For text "2.5" and exponent 3, "2.5 x 10" is drawn, then "3" at three quarters of the size
      // just after it, raised by a third of the line height.
      if (exponent > 1 || exponent < -1) {
         Integer iExp = new Integer(exponent);
         String mantissa = new String(text+" x 10");
         int mantWidth = getWidth(g, mantissa);
         int mantHeight = getHeight(g);
         g2.drawString(mantissa, newX, newY);
         g.setFont(new Font(fontName, style, (int)(tHeight*0.75)));
         g2.drawString(iExp.toString(), newX+mantWidth, newY-mantHeight/3);
      }
      else if (drawIndex) {
         Float f = new Float(indexValue);  
         // With index value 4.0 and text "ne", the label reads "4.0 ne".
         g2.drawString(new String(f.toString()+" "+text), newX, newY);
      }
      else g2.drawString(text, newX, newY);
      g2.setTransform(old);
   }

   protected void drawCentered(Graphics g, Graphics2D g2) {
      float tHeight = height * drawingHeight;
      g.setFont(new Font(fontName, style, (int)tHeight));
      g.setColor(color);
      AffineTransform old = g2.getTransform();
      
      int fontHeight = getHeight(g);
      int width = getWidth(g,text);
      float newX, newY;
      // Moving left by half the text width and down by half the font height centres the text on
      // the anchor; width/2 is integer division.
      newX = originX * drawingWidth - width/2;
      newY = (1.0f - originY) * drawingHeight + fontHeight / 2;
      g2.rotate(rotation, newX, newY);
      g2.drawString(text, newX, newY);
      g2.setTransform(old);
   }

   protected void drawCenteredRightJustify(Graphics g, Graphics2D g2) {
      float tHeight = height * drawingHeight;
      g.setFont(new Font(fontName, style, (int)tHeight));
      g.setColor(color);
      AffineTransform old = g2.getTransform();
      
      int fontHeight = getHeight(g);
      int width = getWidth(g);
      float newX, newY;
      // The text's right end lands on the anchor, using the width of text in the font field.
      newX = originX * drawingWidth - width;
      newY = (1.0f - originY) * drawingHeight + fontHeight / 2;
      g2.rotate(rotation, newX, newY);
      g2.drawString(text, newX, newY);
      g2.setTransform(old);
   }

}
