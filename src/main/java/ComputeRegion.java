/*
 * Holds an axis-aligned box in user coordinates, with llx/lly at the lower left and urx/ury at the
 * upper right, and draws it as an outline with its name written vertically across the middle. Each
 * setter either moves the box while keeping its size, or resizes it while keeping one edge. The
 * width setters, setRight and join read the inherited rightToLeft flag to decide which x edge
 * moves. The grid counts, frequency, polarization and xPoints are only stored here.
 */
import java.awt.BasicStroke;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;

public class ComputeRegion extends Gryph{

    double llx, lly, urx, ury;
    int xGridPoints;
    int yGridPoints;
    String frequency, polarization, xPoints;

    public ComputeRegion() {
        frequency = "";
        polarization = "";
        xPoints = "";
    }

    public ComputeRegion (String name, double llx,
             double lly, double urx,
               double ury, int xGridPoints, int yGridPoints){
        this.llx = llx;
        this.lly = lly;
        this.urx = urx;
        this.ury = ury;
        this.xGridPoints = xGridPoints;
        this.yGridPoints = yGridPoints;
        frequency = "";
        polarization = "";
        xPoints = "";
        this.name = name;
        this.font = new Font("Serif",Font.BOLD,12);
    }

    public boolean isSelected() {return selected;}

    public void setHeight(double h) {
        ury = lly + h;
    }

    public void setWidth(double w) {
        if (rightToLeft) {
            llx = urx - w;
        }
        else {
            urx = llx + w;
        }
    }


    /**
     * Resizes about the current centre; for example, llx 2 and urx 4 with width 6 give llx 0 and
     * urx 6.
     */
    public void setWidthCenter (double width) {
        double center = getCenter();
        llx = center - width/2.;
        urx = center + width/2.;
    }

    public void setCenter (double center) {
        double width = getWidth();
        llx = center - width/2.;
        urx = center + width/2.;
    }

    public double getWidth() {
        return urx - llx;
    }

    public double getCenter(){
        double width = getWidth();
        return  llx + width/2.;
    }

    public void setBottom (double b) {
        double delta = ury - lly;
        lly = b;
        ury = lly + delta;
    }

    /**
     * Keeps the width. In right-to-left mode r becomes urx; otherwise the call is handed to
     * setLeft, so r becomes llx.
     */
    public void setRight (double r) {
        if(rightToLeft) {
            double delta = urx - llx;
            urx = r;
            llx = urx - delta;
        }
        else {
            setLeft(r);
        }
    }

    public void setLeft (double l) {
        double delta = urx - llx;
        llx = l;
        urx = llx + delta;
    }

    /**
     * Only this region's edge moves, so its width changes, while cr is left as it was.
     */
    public void join (ComputeRegion cr){
        // make left side of cr & right side of this computeRegion touch
        if (rightToLeft) {llx = cr.urx;}
        else {urx = cr.llx;}
    }

    protected void draw (Graphics g, Graphics2D g2){

        if (show) {
            g2.setColor(color);
            // font size follows the on-screen width of 0.05 user units
            int reSize = (int) (xToG2(llx + 0.05) - xToG2(llx));

            int pixelLeft = (int) xToG2(llx);
            int pixelBottom = (int) yToG2(lly);
            int pixelRight = (int) xToG2(urx);
            int pixelTop = (int) yToG2(ury);

            Stroke stroke = g2.getStroke();
            // The current stroke must be a BasicStroke or this cast throws. Its width is scaled by
            // thickness for both the solid and the dashed pass, and the saved stroke is restored
            // before the text is drawn.
            BasicStroke baseStroke = (BasicStroke) stroke;
            g2.setStroke(new BasicStroke(thickness*baseStroke.getLineWidth()));

            g2.drawLine(pixelLeft, pixelBottom, pixelLeft, pixelTop);
            g2.drawLine(pixelLeft, pixelTop, pixelRight, pixelTop);
            g2.drawLine(pixelRight, pixelTop, pixelRight, pixelBottom);
            g2.drawLine(pixelRight, pixelBottom, pixelLeft, pixelBottom);

            // The dashed pass redraws the same four sides over the solid ones in dashColor, 6
            // units drawn and 4 skipped, so the first color shows through the gaps.
            if (twoColor){
                g2.setColor(dashColor);
                float[] dashArray = new float[2];
                dashArray[0] = 6.f;
                dashArray[1] = 4.f;
                g2.setStroke(new BasicStroke(thickness*baseStroke.getLineWidth(), BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1.f, dashArray, 0.f));

                g2.drawLine(pixelLeft, pixelBottom, pixelLeft, pixelTop);
                g2.drawLine(pixelLeft, pixelTop, pixelRight, pixelTop);
                g2.drawLine(pixelRight, pixelTop, pixelRight, pixelBottom);
                g2.drawLine(pixelRight, pixelBottom, pixelLeft, pixelBottom);
            }
            g2.setStroke(stroke);

            font = new Font("Serif",Font.BOLD,reSize);
            g.setFont(font);
            AffineTransform at = g2.getTransform();
            // getWidth(g, name) and getHeight(g) are the inherited text measures, not this class's
            // getWidth(). The anchor is shifted by half of each so that the rotated string sits
            // centred in the box.
            int stringWidth = getWidth(g, name);
            float xString = (pixelLeft+pixelRight)/2.f + getHeight(g)/2.f;
            float yString = (pixelBottom+pixelTop)/2.f + stringWidth/2.f;
            float offset = 0.02f*reSize;

            // Turns the text a quarter turn about the anchor so the name runs vertically. A white
            // copy, offset by 2% of the font size, is drawn first as a shadow, and the saved
            // transform is restored at the end.
            g2.rotate(-1.5708f, xString, yString);

            g2.setColor(white);
            g2.drawString(name, xString+offset, yString+offset);
            g2.setColor(color);
            g2.drawString(name, xString, yString);
            g2.setTransform(at);
        }
    }
}
