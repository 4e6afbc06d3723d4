/*
 * Draws a marker for one antenna point, plus an optional straight beam line, using the drawing
 * state inherited from Gryph. set places the point and sets direction and size. setReceiver sets
 * the column, direction, size and focal length, and it is the only call that sets defined, so the
 * marker appears only after it has run and show is true. draw turns the point into pixels with
 * xToG2 and yToG2, and the inherited rightToLeft flag picks which side the marker and beam face.
 */
import java.awt.Graphics;
import java.awt.Graphics2D;

public class Antenna extends Gryph {

    double r, z, direction, size, focalLength;
    boolean show, showPath, defined;

    public Antenna(){
        focalLength = 3.;
        show = false;
        showPath = false;
        defined = false;
    }

    protected void set(double row, double column, double direct, double siz){
        r = row;
        z = column;
        direction = direct;
        size = siz;
    }

    protected void setReceiver(double column, double direct, double siz, double focus) {
        z = column;
        direction = direct;
        size = siz;
        focalLength = focus;
        defined = true;
    }

    protected void draw (Graphics g, Graphics2D g2) {
        g2.setColor(color);
        double pixelRow = xToG2(r);
        double pixelColumn = yToG2(z);
        // Size becomes pixels as the screen distance from r to r+size, so the marker scales with
        // the view the same way the position does.
        double pixelSize = xToG2(r+size) - pixelRow;
        int pixelRowInt = (int) pixelRow;
        int pixelColumnInt = (int) pixelColumn;
        int pixelSizeInt;
        if (show && defined) {
            pixelSizeInt = (int) pixelSize;
            // These two lines form a vertical bar pixelSizeInt tall, centred on the point. The
            // lines below close a triangle to an apex one size away and add a stem reaching two
            // sizes out.
            g2.drawLine(pixelRowInt, pixelColumnInt, pixelRowInt, pixelColumnInt - pixelSizeInt / 2);
            g2.drawLine(pixelRowInt, pixelColumnInt, pixelRowInt, pixelColumnInt + pixelSizeInt / 2);
            if(rightToLeft) {
                g2.drawLine(pixelRowInt + pixelSizeInt, pixelColumnInt, pixelRowInt, pixelColumnInt - pixelSizeInt / 2);
                g2.drawLine(pixelRowInt + pixelSizeInt, pixelColumnInt, pixelRowInt, pixelColumnInt + pixelSizeInt / 2);
                g2.drawLine(pixelRowInt + pixelSizeInt, pixelColumnInt, pixelRowInt + 2 * pixelSizeInt, pixelColumnInt);
            }
            else {
                g2.drawLine(pixelRowInt - pixelSizeInt, pixelColumnInt, pixelRowInt, pixelColumnInt - pixelSizeInt / 2);
                g2.drawLine(pixelRowInt - pixelSizeInt, pixelColumnInt, pixelRowInt, pixelColumnInt + pixelSizeInt / 2);
                g2.drawLine(pixelRowInt - pixelSizeInt, pixelColumnInt, pixelRowInt - 2 * pixelSizeInt, pixelColumnInt);
            }
        }
        if (showPath) {
            double directionRad = Math.toRadians(direction);
            if (rightToLeft){
                // The beam runs from the point to pixel x 0, or to x 10000 on the other side,
                // changing by tan(direction) per pixel. For example, pixelRow 100, pixelColumn 200
                // and direction 45 end at (10000, 10100).
                g2.drawLine(pixelRowInt, pixelColumnInt, 0, (int) (pixelColumn - pixelRow*Math.tan(directionRad)));
            }
            else {
                g2.drawLine(pixelRowInt, pixelColumnInt, 10000, (int) (pixelColumn + (10000.-pixelRow)*Math.tan(directionRad)));
            }
        }
    }
}
