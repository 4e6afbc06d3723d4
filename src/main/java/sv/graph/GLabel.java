/*
 * Holds one piece of graph text, with its position as fractions of the drawing area, its size as a
 * fraction of the area height, and its font style, colour and rotation. Each draw method turns
 * these into pixels for the Dimension it is given, building a new Font each time. The type
 * constant chooses how adjustLabel nudges the position and whether drawTest skips a label on a
 * small area. writeSequential and read share one length-prefixed binary layout, and writeNetCDF
 * stores the same attributes on a NetCDF variable.
 */
package sv.graph;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.DataOutputStream;
import java.io.Serializable;
import java.text.NumberFormat;

import ucar.nc2.NetcdfFileWriteable;

/*****************************************************************

    Class GLabel implements a graph label, which can be used
    for axis labels, title labels and pop-up index labels.

******************************************************************/

public class GLabel implements Serializable {

private static final long serialVersionUID = -4552279784795359513L;

/**
 * Set through setGraph and read only by drawCentered, which draws the graph's short title in place
 * of the text when the area is 150 pixels tall or less.
 */
private Fx graph;

/**
 * The "Times" default is replaced with "Serif" by the no-argument constructor.
 */
String text = "", fontName = "Times";
/**
 * originX and originY are fractions of the area width and height, with originY counted up from the
 * bottom because drawing uses (1-originY)*height; height is a fraction of the area height, and
 * original_height is what resetHeight restores.
 */
float originX, originY, height, original_height;
/**
 * style holds java.awt.Font style bits derived by setFont; an exponent above 1 or below -1 draws
 * the text as "text x 10" with the exponent raised after it; type starts at 6, GENERAL_LABEL.
 */
int style, exponent, type = 6;

/**
 * setFont recognises only "Bold", "Plain", "Italic" and "Bold_Italic", matched exactly and by
 * case; any other value gives a plain font.
 */
private String fontStyle = "Plain";

// Type constants
    static final int TITLE = 1, TITLE_ABBREVIATION = 2, X_LABEL = 3, Y_LABEL = 4,
    INDEX_LABEL = 5, GENERAL_LABEL = 6, LEGEND_TEXT = 7,
    X_TICK = 8, Y_TICK = 9;

/**
 * Scratch font that getWidth and getHeight overwrite on each call, so it reflects the last
 * measurement, not a fixed setting.
 */
transient Font font;
Color color;
/**
 * Radians, applied by Graphics2D.rotate about the drawing point and undone after each draw.
 */
float rotation = 0.0f;
boolean drawIndex;
/**
 * Printed ahead of the text by draw and drawAsData only while drawIndex is true.
 */
float index_value;

/**
 * Shared by every label and replaced on each drawAsData call.
 */
private static transient Font data_font = null;

/**
 * Leaves text empty, height 0 and fontStyle "Plain"; style 0 already equals Font.PLAIN, so no
 * setFont call is needed.
 */
public GLabel() {
    color = Color.BLACK;
    fontName = "Serif";
    style = 0;
    drawIndex = false;
}

/**
 * h is a fraction of the area height, so 0.05 on a 400-pixel-tall area gives a 20-point font; both
 * height and original_height start at h.
 */
public GLabel (String t, float x, float y, String ft_nm, String ft_sty,
float h, Color c, float rot) {
    text = t;
    originX = x;
    originY = y;
    fontName = ft_nm;
    fontStyle = ft_sty;
    original_height = height = h;
    color = c;
    rotation = rot;
    exponent = 0;
    drawIndex = false;
    setFont();
}

/**
 * type, graph and index_value are not copied, so the copy keeps type 6; original_height takes the
 * source's current height, so any scaling on the source becomes the copy's baseline.
 */
public GLabel(GLabel src_label) {
    // copy constructor
    text = src_label.text;
    originX = src_label.originX;
    originY = src_label.originY;
    fontName = src_label.fontName;
    fontStyle = src_label.fontStyle;
    original_height = height = src_label.height;
    color = src_label.color;
    rotation = src_label.rotation;
    exponent = src_label.exponent;
    drawIndex = src_label.drawIndex;    
    setFont();  
}

/**
 * Same copy as the copy constructor, applied in place; a null source leaves the label unchanged,
 * and type, graph and index_value keep their current values.
 */
public void setLabel(GLabel source_label) {

    if (source_label==null) return;

    text = source_label.text;
    originX = source_label.originX;
    originY = source_label.originY;
    fontName = source_label.fontName;
    fontStyle = source_label.fontStyle;
    original_height = height = source_label.height;
    color = source_label.color;
    rotation = source_label.rotation;
    exponent = source_label.exponent;
    drawIndex = source_label.drawIndex;    
    setFont();  
}

/**
 * Copies text and appearance only, keeping this label's position, rotation, exponent and index
 * setting.
 */
public void setLabelAttributes(GLabel source_label) {

    if (source_label==null) return;

    text = source_label.text;
    fontName = source_label.fontName;
    fontStyle = source_label.fontStyle;
    original_height = height = source_label.height;
    color = source_label.color;
    setFont();  
}

/**
 * Expected to be one of the type constants; other values get no adjustment in adjustLabel and
 * always pass drawTest.
 */
public void setType(int the_t) {

      type = the_t;
}

/**
 * Multiplies the current height, so repeated calls compound: 0.05 scaled by 2 twice gives 0.2, and
 * resetHeight returns it to 0.05.
 */
public void scaleHeight(float scale_factor) {
    // scaler might be 1, > 1, or < 1
    height *= scale_factor;
}

public void resetHeight() {
      // restore original_height after a temporary scaling
      height = original_height;
}

public void setFontStyle(String fontSty) {
    fontStyle = fontSty;
    setFont();
}

public String getFontStyle() {
    return fontStyle;
}

/**
 * Sets only the style bits, not the font field; "Bold_Italic" gives BOLD+ITALIC, which is 3.
 */
private void setFont() {

   if (fontStyle.compareTo("Bold")==0)
      style = Font.BOLD;
   else if (fontStyle.compareTo("Plain")==0)
      style = Font.PLAIN;
   else if (fontStyle.compareTo("Italic")==0)
      style = Font.ITALIC;
   else if (fontStyle.compareTo("Bold_Italic")==0)
      style = Font.BOLD + Font.ITALIC;
   else
      style = Font.PLAIN;
}

/**
 * Coordinates are fractions of the area, as in the constructor.
 */
public void setLocation(float x, float y) {

    originX = x;
    originY = y;
}

// need version without dim?
public int getWidth(Graphics g, Dimension dim) {
    int stringWidth;
    int htDim = dim.height;

    // Point size is height times the area height, truncated, so 0.04 on a 500-pixel-tall area
    // gives 20.
    font = new Font(fontName, style, (int)(htDim*height));
    stringWidth = (g.getFontMetrics(font)).stringWidth(text);

    return stringWidth;
}

/**
 * Same sizing as the previous overload, but measures str instead of the label text, for example
 * text with a " x 10" suffix.
 */
public int getWidth(Graphics g, Dimension dim, String str) {

    int stringWidth;
    int htDim = dim.height;

    font = new Font(fontName, style, (int)(htDim*height));
    stringWidth = (g.getFontMetrics(font)).stringWidth(str);

    return stringWidth;
}


public int getHeight(Graphics g, Dimension dim) {

      int font_height, htDim = dim.height;
      font = new Font(fontName, style, (int)(htDim*height));
      // FontMetrics.getHeight is ascent plus descent plus leading, the full line height in pixels.
      font_height = (g.getFontMetrics(font)).getHeight();
      return font_height;
}


/**
 * Measures with the given font and ignores dim; used where calcFontSize's minimum size has already
 * been applied.
 */
public int getWidth(Graphics g, Dimension dim, String str, Font fnt) {

    int stringWidth;

    stringWidth = (g.getFontMetrics(fnt)).stringWidth(str);
    return stringWidth;
}


public int getHeight(Graphics g, Dimension dim, Font fnt) {
      int font_height;
      font_height = (g.getFontMetrics(fnt)).getHeight();
      return font_height;
}

/**
 * Returns the fraction of the area height, not a point size.
 */
public float getSize() {
    return (height);
}

public void setSize(float new_size) {
    height = new_size;
}

public void setGraph(Fx graph) {
      this.graph = graph;
}

protected void setName(String nm) {
    text = nm;
}

public String toString() {
      return text;
}


/**
 * Exponents 0, 1 and -1 draw as plain text; any other value adds the " x 10" suffix and the
 * superscript.
 */
protected void setScientific(int num_zeros) {

    exponent = num_zeros;
}

/**
 * No method shown sets drawIndex back to false, apart from setLabel copying it from another label.
 */
protected void setIndexValue(float val) {

    index_value = val;
    drawIndex = true;
}

/**
 * Layout: int length and text bytes, originX, originY and height as floats, then length-prefixed
 * fontName and fontStyle, then red, green and blue as floats from 0 to 1, then rotation.
 * writeBytes keeps only the low byte of each char; exponent, type, index state and alpha are not
 * written.
 */
protected void writeSequential(DataOutputStream dos) {

float r, g, b;
try {
    dos.writeInt(text.length());
    dos.writeBytes(text);
    dos.writeFloat(originX);
    dos.writeFloat(originY);
    dos.writeFloat(height);

    dos.writeInt(fontName.length());
    dos.writeBytes(fontName);
    dos.writeInt(fontStyle.length());
    dos.writeBytes(fontStyle);
    // Dividing by 255 gives the 0 to 1 range that read passes to Color(float, float, float); a red
    // of 128 is stored as about 0.502.
    r = (float)color.getRed()/255.0f;
    g = (float)color.getGreen()/255.0f;
    b = (float)color.getBlue()/255.0f;
    dos.writeFloat(r);
    dos.writeFloat(g);
    dos.writeFloat(b);
      
    dos.writeFloat(rotation);
}
catch (Exception e) {throw new IllegalStateException("Could not write GLabel to stream.", e); }

}


/**
 * Reads the writeSequential layout and returns the bytes consumed, 40 plus the three string
 * lengths: "Hi", "Serif" and "Plain" give 52. A failure prints a message and returns the count so
 * far, leaving fields partly updated.
 */
protected int read(DataInputStream dis) {

    int nbytes, bytes_read=0;

    try {

// text
        nbytes = dis.readInt();
        byte[] textBuffer = readBytes(dis, nbytes);

        // Decodes with the platform default charset.
        text = new String(textBuffer);

        bytes_read += 4+nbytes;
  
    originX = dis.readFloat();  bytes_read += 4;
    originY = dis.readFloat();  bytes_read += 4;
    // original_height takes the stored height too, so resetHeight after read returns to it.
    original_height = height = dis.readFloat();   bytes_read += 4;

// fontName
    nbytes = dis.readInt();

    byte[] fontNameBuffer = readBytes(dis, nbytes);
    fontName = new String(fontNameBuffer);

    bytes_read += 4+nbytes;

// fontStyle
    nbytes = dis.readInt();

    byte[] fontStyleBuffer = readBytes(dis, nbytes);
    fontStyle = new String(fontStyleBuffer);

    bytes_read += 4+nbytes;

    float r, g, b;
    r = dis.readFloat();
    g = dis.readFloat();
    b = dis.readFloat();
    // Color throws IllegalArgumentException for a component outside 0 to 1; the catch below turns
    // that into the printed message.
    color = new Color(r, g, b);
    rotation = dis.readFloat();   bytes_read += 4;
    // Accounts for the three colour floats read before rotation.
    bytes_read += 12;

    // Re-derives the style bits from the fontStyle just read.
    setFont();
  
    }
    catch(Exception e) { System.out.println("GLabel::read  "+
    "Data label receiving error."); }
    return bytes_read;
}

/**
 * A length of 0 gives a chunk size of 0, skips the loop and returns an empty array; the buffer
 * never exceeds 8192 bytes however large the stated length is.
 */
private static byte[] readBytes(DataInputStream dis, int nbytes) throws IOException {
    // read nbytes in chunks so storage grows only with the data actually present
    if (nbytes < 0)
        throw new IOException("invalid length " + nbytes);
    int chunkSize = Math.min(nbytes, 8192);
    ByteArrayOutputStream bos = new ByteArrayOutputStream(chunkSize);
    byte[] chunk = new byte[chunkSize];
    int remaining = nbytes;
    while (remaining > 0) {
        // read may return fewer bytes than asked for, so the loop continues until the count is
        // reached; a stream that ends first raises EOFException.
        int n = dis.read(chunk, 0, Math.min(remaining, chunk.length));
        if (n < 0)
            throw new EOFException();
        bos.write(chunk, 0, n);
        remaining -= n;
    }
    return bos.toByteArray();
}

/**
 * Defines an int variable over length named "label" plus id, a dot, then the index or the word
 * "index" when index is -1: id 3 with index 2 gives "label3.2". Position, font, style, height,
 * colour and text go into attributes; rotation and exponent are not stored, and no data values are
 * written here.
 */
protected void writeNetCDF(NetcdfFileWriteable ofile, int id, int index,
                                            ucar.nc2.Dimension length) {

    ucar.nc2.Dimension dim[];
    String str = new String("");

    Integer id_int, index_int;
    id_int = new Integer(id);
    if (index==-1) {
        str = new String("index");
    }
    else {
        index_int = new Integer(index);
        str = index_int.toString();
    }
    str = "label" + id_int.toString()+"."+str;

    dim = new ucar.nc2.Dimension[1];
    dim[0] = length;
    ofile.addVariable(str, Integer.TYPE, dim);

    ofile.addVariableAttribute(str, "category", "label");
    ofile.addVariableAttribute(str, "x", new Double(originX));
    ofile.addVariableAttribute(str, "y", new Double(originY));
    ofile.addVariableAttribute(str, "font", fontName);
    ofile.addVariableAttribute(str, "style", fontStyle);
    ofile.addVariableAttribute(str, "height", new Double(height));

    ofile.addVariableAttribute(str, "color", NetCDFProc.colorEncode(color));

    String encoded_text = NetCDFProc.ASCIIEncode(text);
    ofile.addVariableAttribute(str, "text", encoded_text);
}


/**
 * Rotation, the exponent and the index value are ignored here; codes outside 0 to 2 leave that
 * coordinate at 0.
 */
protected void draw(Graphics2D g2, Dimension dim, int hor_align, int vert_align) {

// hor_align: 0 left, 1 center, 2 right
// vert_align: 0 top, 1 center, 2 bottom

      g2.setFont(new Font(fontName, style, (int)(height*dim.height)));
      g2.setColor(color);

      // Measures with a font of the same size as the one just set on g2.
      int fnt_wd = getWidth(g2, dim);
      int fnt_height = getHeight(g2, dim);
      int x_draw = (int)(originX*dim.width);
      // Adding one line height means top alignment puts the baseline a line below the origin: on a
      // 300-pixel-tall area with originY 0.9, y_draw is 30 plus the line height.
      int y_draw = (int)((1.0f-originY)*dim.height) + fnt_height;
      int draw_x=0, draw_y=0;

// Java draws the text with the reference point located at the
// bottom left, not the upper left, so the drawing location is
// corrected for that here:

      if(hor_align == 0) {
            draw_x = x_draw;
      }
      else if(hor_align == 1) {
            // Integer division; an odd width leaves the text half a pixel right of centre.
            draw_x = x_draw - fnt_wd/2;
      }
      else if(hor_align == 2) {
            // Right alignment places the end of the text at the origin's x.
            draw_x = x_draw - fnt_wd;
      }

      if(vert_align == 0) {
            draw_y = y_draw;
      }
      else if(vert_align == 1) {
            // Integer halving of the line height, like the horizontal centring above.
            draw_y = y_draw - fnt_height/2;
      }
      else if(vert_align == 2){
            draw_y = y_draw - fnt_height;
      }
      g2.drawString(text, draw_x, draw_y);
}

/**
 * Pixel size is height times the area height, but never below 2 plus height times 384: with height
 * 0.05 the floor is 21.2, so a 300-tall area rises from 15 to 21.2 while a 600-tall area keeps 30.
 */
private float calcFontSize(Dimension dim) {

    float best_size = height*dim.height;
    float min_size = 2.0f + height*384.0f;

    if (best_size<min_size)
        best_size=min_size;

    return best_size;
}

/**
 * Type-aware draw: skipped by drawTest on small areas, sized by calcFontSize, placed by
 * adjustLabel, rotated about the adjusted point, and drawn with an exponent superscript, with an
 * index prefix on a white box, or as plain text.
 */
protected void draw(Graphics g, Graphics2D g2, Dimension dim) {

        Color backdropColor = new Color(1.0f, 1.0f, 1.0f);

// calculate font size
        if (drawTest(dim)==false) {
            return;
        }
        
        float font_size = calcFontSize(dim);
        
        Font fnt = new Font(fontName, style, (int)font_size);
        g.setFont(fnt);     // where the x-axis print occurs
        g.setColor(color);
      
        // Width is measured with the " x 10" suffix even when no exponent is drawn, so adjustLabel
        // always sees the longer width.
        String str = new String(text+" x 10");
        int fnt_wd = getWidth(g, dim, str, fnt);
        int fnt_height = getHeight(g, dim, fnt);

        // transforms the graphics region 
        // used for drawing floating point axis labels
        AffineTransform origTx = g2.getTransform();

        float origX = originX * dim.width;
        float origY = (1.0f - originY) * dim.height;
        float[] adjuster = adjustLabel(origX, origY, fnt_wd, fnt_height, dim);
        origX = adjuster[0];
        origY = adjuster[1];

        // Rotation turns about the adjusted drawing point; the transform saved just above is
        // restored at the end.
        g2.rotate(rotation, origX, origY);

        // For exponent 3 this draws "text x 10" and then "3" at three quarters size, starting
        // where the suffix ends and raised by a third of a line.
        if (exponent>1 || exponent<-1) {
            Integer expon = new Integer(exponent);
            g2.drawString(str, origX, origY);

            font_size *= 0.75;
            fnt = new Font(fontName, style, (int)font_size);
            g.setFont(fnt);
            // fnt_wd was measured at full size for the suffixed string, so the exponent starts
            // right at its end.
            g2.drawString(expon.toString(), origX+fnt_wd, origY-fnt_height/3);
        }
        else {
            // The value is formatted with GraphEditor.DEFAULT_PRECISION fraction digits in the
            // default locale; when the result is exactly "0", the text is drawn alone.
            if (drawIndex) {
                Float index_f = new Float(index_value);
                NumberFormat nf = NumberFormat.getInstance();
                nf.setMinimumFractionDigits(GraphEditor.DEFAULT_PRECISION);
                nf.setMaximumFractionDigits(GraphEditor.DEFAULT_PRECISION);
                String lbl_str = nf.format(index_f);

                if (!lbl_str.equals("0")) {
                    str = new String(lbl_str+" "+text);
                }
                else {
                    str = new String(text);
                }
                // Re-measured because the string now holds the index prefix instead of the " x 10"
                // suffix.
                fnt_wd = getWidth(g, dim, str, fnt);

                // white background behind the index label
                g2.setColor(backdropColor);

                // The box reaches one line height above the baseline and spans the drawn string,
                // hiding what lies behind the label.
                g2.fillRect((int)origX, (int)origY-fnt_height, fnt_wd, fnt_height);
                g2.setColor(color);
                g2.drawString(str, origX, origY);
            }
            else {
                g2.drawString(text, origX, origY);
            }
        }
        // Restoring the saved transform keeps the rotation from affecting later drawing on g2.
        g2.setTransform(origTx);
}


/**
 * xf is in units of the text width and yf in line heights: xf -0.5 centres the text on the origin,
 * and yf 1 raises the baseline by one line.
 */
protected void draw(Graphics g, Graphics2D g2, Dimension dim, double xf, double yf) {

    float font_size = height*dim.height;
    g.setFont(new Font(fontName, style, (int)font_size));
    g.setColor(color);
      
    // transforms the graphics region 
    AffineTransform origTx = g2.getTransform();

    int fnt_wd = getWidth(g, dim);
    int fnt_height = getHeight(g, dim);

    double x_dbl = xf * (double)fnt_wd;
    double y_dbl = yf * (double)fnt_height;
    float x_draw = originX * (float)dim.width + (float)x_dbl;
    float y_draw = (1.0f - originY) * dim.height - (float)y_dbl;

    g2.rotate(rotation, x_draw, y_draw);

    g2.drawString(text, x_draw, y_draw);

    g2.setTransform(origTx);
}

/**
 * The text is centred on the origin, half its width to the left and half a line below. At 150
 * pixels tall or less the graph's short title is drawn instead, or nothing when graph is null.
 */
protected void drawCentered(Graphics g, Graphics2D g2, Dimension dim) {

// calculate font size
        if (drawTest(dim)==false) {
            return;
        }
        
        float font_size = calcFontSize(dim);
        
        Font fnt = new Font(fontName, style, (int)font_size);
        g.setFont(fnt);     // where the x-axis print occurs
        g.setColor(color);
      
        // transforms the graphics region 
        // used for drawing floating point axis labels
        AffineTransform origTx = g2.getTransform();

        int fnt_wd = getWidth(g, dim, text, fnt);
        int fnt_height = getHeight(g, dim, fnt);

        // Integer halving of the width, applied before the float conversion.
        float origX = originX * dim.width - fnt_wd/2;
        float origY = (1.0f - originY) * dim.height + fnt_height/2;
        float[] adjuster = adjustLabel(origX, origY, fnt_wd, fnt_height, dim);
        origX = adjuster[0];
        origY = adjuster[1];

        g2.rotate(rotation, origX, origY);

        if (dim.height>150)
            g2.drawString(text, origX, origY);
        else if (graph!=null) {
            // Horizontal position uses a quarter of the full text's width, not the short title's.
            g2.drawString(graph.getShortTitle(), dim.width/2-fnt_wd/4, origY);
        }

        g2.setTransform(origTx);
}

/**
 * The int parameter height is the line height in pixels and hides the field of the same name.
 * Returns a new pair and changes only the coordinate the type's rule calls for; types without a
 * rule get the input back.
 */
private float[] adjustLabel(float orig_x, float orig_y, int label_width, int height, Dimension dim) {
    // Called by draw(Graphics, Graphics2D, Dimension)
    // and drawCentered()
    float[] x_y_pos = new float[2];
    x_y_pos[0] = orig_x;  x_y_pos[1] = orig_y;

    if (type==TITLE) {
        // small graph: center vertically; otherwise put at edge if clipped
        if (dim.height<150) {
            // Under 150 pixels a title is centred vertically: dim.height/2 + height/2 is integer
            // arithmetic, so an area 121 tall with a 15-pixel line gives 60 + 7 = 67.
            x_y_pos[0] = Math.abs(orig_x);
            x_y_pos[1] = dim.height/2 + height/2;
        }
        else if (orig_y+2>dim.height)
            x_y_pos[1] = dim.height - 2;
    }
    else if (type==X_LABEL) {
        // Areas shorter than 350 pixels drop the x-axis label 4 pixels.
        if (dim.height<350)
            x_y_pos[1] = orig_y + 4f;
    }
    else if (type==Y_LABEL) {
        // put at edge if clipped
        if (height>orig_x)
           x_y_pos[0] = height+1;
    }
    else if (type==INDEX_LABEL) {
        // Keeps an index label from starting above the top: a baseline above one line height is
        // pulled to the line height minus 2.
        if (orig_y<height) {
            x_y_pos[1] = height - 2;
        }
    }
    else if (type==X_TICK) {
    }
    else if (type==Y_TICK) {
    }
    else {
    }
    return x_y_pos;
}

/**
 * Titles, title abbreviations, index labels and legend text always pass; the other types need a
 * minimum area height or width.
 */
private boolean drawTest(Dimension dim) {
    if (type==X_LABEL) {
        if (dim.height<220) {
            return false;
        }
    }
    else if (type==Y_LABEL) {
        // 150 - avoid title
        if (dim.height<150 || dim.width<110)
            return false;
    }
    else if (type==GENERAL_LABEL) {
        if (dim.height<150)
            return false;
    }
    else if (type==X_TICK) {
        if (dim.height<120)
            return false;
    }
    else if (type==Y_TICK) {
        if (dim.width<110)
            return false;
    }
    return true;
}

// right justify at the label origin.
protected void drawRightJustify(Graphics g, Graphics2D g2, Dimension dim) {

    // No drawTest and no minimum size here: the font is height times the area height, the text
    // ends at the origin's x, and the baseline sits at the origin's y.
    float font_size = height*dim.height;

    g.setFont(new Font(fontName, style, (int)font_size));
    g.setColor(color);
      
    // transforms the graphics region 
    AffineTransform origTx = g2.getTransform();

    int fnt_wd = getWidth(g, dim);

    float x_draw = originX * dim.width - fnt_wd;
    float y_draw = (1.0f - originY) * dim.height;

    g2.rotate(rotation, x_draw, y_draw);

    g2.drawString(text, x_draw, y_draw);

    g2.setTransform(origTx);
}


/**
 * Unlike the offset version of draw, xf here is scaled by the line height, not the text width; yf
 * likewise raises the baseline by that many lines.
 */
protected void drawRightJustify(Graphics g, Graphics2D g2, Dimension dim, double xf, double yf) {

    float font_size = height*dim.height;
    g.setFont(new Font(fontName, style, (int)font_size));
    g.setColor(color);
      
    // transforms the graphics region 
    AffineTransform origTx = g2.getTransform();

    int fnt_wd = getWidth(g, dim);     
    int fnt_height = getHeight(g, dim);
    double x_dbl = xf * (double)fnt_height;
    double y_dbl = yf * (double)fnt_height;
    float x_draw = originX * (float)dim.width - (float)fnt_wd + (float)x_dbl;
    float y_draw = (1.0f - originY) * (float)dim.height - (float)y_dbl;

    g2.rotate(rotation, x_draw, y_draw);

    g2.drawString(text, x_draw, y_draw);

    g2.setTransform(origTx);
}


protected void drawCenteredRightJustify(Graphics g, Graphics2D g2, Dimension dim) {

        // drawTest only; the position below does not go through adjustLabel.
        if (drawTest(dim)==false) {
            return;
        }
        
// calculate font size
        float font_size = calcFontSize(dim);
        
        Font fnt = new Font(fontName, style, (int)font_size);
        g.setFont(fnt);     // where the x-axis print occurs
        g.setColor(color);
      
        // transforms the graphics region 
        // used for drawing floating point axis labels
        AffineTransform origTx = g2.getTransform();

        String str = new String();
        Integer expon = new Integer(exponent);
        if (exponent>1 || exponent<-1)
            str = new String(text+" x 10");
        else {
            str = new String(text);
        }

        int fnt_wd = getWidth(g, dim, str, fnt);
        int fnt_height = getHeight(g, dim, fnt);

        // The right edge of the drawn string sits at the origin, and the baseline half a line
        // below it, so the text is centred vertically; any superscript extends past the origin.
        float orig_x = originX * dim.width - fnt_wd;
        float orig_y = (1.0f - originY) * dim.height + fnt_height/2;

        g2.rotate(rotation, orig_x, orig_y);

    g2.drawString(str, orig_x, orig_y);
    if (exponent>1 || exponent<-1) {
        font_size *= 0.75;
        fnt = new Font(fontName, style, (int)font_size);
        g.setFont(fnt);
        g2.drawString(expon.toString(), orig_x+(float)fnt_wd, orig_y-fnt_height/3);
    }

    g2.setTransform(origTx);
}


/**
 * originX and originY are taken as coordinates in g2's current transform, not as fractions of the
 * area. Exponent and index labels are drawn there under that transform; plain text undoes the data
 * scaling first.
 */
protected void drawAsData(Graphics g, Graphics2D g2, Dimension dim, double[] coord_trans) {

    float font_size = height*dim.height;

    // Size comes from the area height as in the other draws; the shared static font is replaced on
    // each call.
    data_font = new Font(fontName, style, (int)font_size);
    
    g.setFont(data_font);
    g.setColor(color);

    float x_draw = originX;
    float y_draw = originY;

    String str = new String();
    Integer expon = new Integer(exponent);
    if (exponent>1 || exponent<-1) {

            str = new String(text+" x 10");

            // getWidth rebuilds the font field at full size, which is then replaced by the smaller
            // exponent font.
            int fnt_wd = getWidth(g, dim, str);
            int fnt_height = getHeight(g, dim);

            g2.drawString(str, originX, originY);
    
            font_size *= 0.75;
            font = new Font(fontName, style, (int)font_size);
            System.out.println("new font");
            g.setFont(font);
            g2.drawString(expon.toString(), originX+(float)fnt_wd, originY-fnt_height/3);
            }
    else {
        if (drawIndex) {
            Float index_f = new Float(index_value);
            NumberFormat nf = NumberFormat.getInstance();
            nf.setMinimumFractionDigits(GraphEditor.DEFAULT_PRECISION);
            nf.setMaximumFractionDigits(GraphEditor.DEFAULT_PRECISION);
            String str_x = nf.format(index_f);
    
            g2.drawString(new String(str_x+" "+text), originX, originY);
        }
        else {
            // transforms the graphics region 
            AffineTransform origTx = g2.getTransform();

            // move to the data position and undo the data coordinate scaling
            g2.translate(x_draw, -y_draw);
            // Dividing out coord_trans[0] and coord_trans[1] draws the glyphs at the font's own
            // size instead of stretched by the data scaling; both entries must be non-zero.
            g2.scale(1.0/coord_trans[0], 1.0/coord_trans[1]);
            float x = 0f, y = 0f;
            g2.drawString(text, x, y);

            g2.setTransform(origTx);
        }
    }
}

} // end class
