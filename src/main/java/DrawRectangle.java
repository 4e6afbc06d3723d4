/*
 * A Rectangle stretched out from a fixed corner and kept inside a limit box. The constructor fixes
 * the anchor and setLimit sets the bounds. Each setSize call then rebuilds the rectangle from the
 * anchor and clips it, so setLimit has to be called before any setSize call.
 */
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

public class DrawRectangle extends Rectangle{

    int originalX, originalY;
    int xMin, xMax;
    int yMin, yMax;

    public DrawRectangle(int x, int y, int width, int height){
        super(x, y, width, height);
        originalX = x;
        originalY = y;
    }

    /**
     * A negative size extends back from the anchor: anchor x 50 with width -20 gives x 30 and
     * width 20, and the same holds for height.
     */
    public void setSize(int width, int height){
        if (width >= 0 && height >= 0) {
            super.setSize(width, height);
            super.setLocation(originalX, originalY);
        }
        else if (width >= 0 && height < 0) {
            super.setSize(width, -height);
            super.setLocation(originalX, originalY + height);
        }
        else if (width < 0 && height >= 0) {
            super.setSize(-width, height);
            super.setLocation(originalX + width, originalY);
        }
        else {
            super.setSize(-width, -height);
            super.setLocation(originalX + width, originalY + height);
        }
        clipLimit();
    }

    /**
     * For example, xMin 10, x 4 and width 20 become x 10 and width 14. Edges past xMax or yMax are
     * cut back to those limits.
     */
    public void clipLimit(){
        if (x < xMin) {
            width -= (xMin - x);
            x = xMin;
        }
        if (y < yMin) {
            height -= (yMin - y);
            y = yMin;
        }
        if (x + width > xMax) {
            width  = (xMax - x);
        }
        if (y + height > yMax) {
            height  = (yMax - y);
        }
    }


    /**
     * The float limits are truncated to int, so a fractional edge moves toward zero.
     */
    public void setLimit(Rectangle2D.Float limit){
        xMin = (int) limit.x;
        xMax = (int) (limit.x + limit.width);
        yMin = (int) limit.y;
        yMax = (int) (limit.y + limit.height);
    }

    public double getRelativeX(){
        return x - xMin;
    }

    public double getRelativeY(){
        return y - yMin;
    }

}
