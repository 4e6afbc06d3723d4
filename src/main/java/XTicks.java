/*
 * Draws the horizontal-axis ticks from the values that Ticks computed. Each value from tickValueBD
 * up to tickMaximum, in steps of tickSpaceBD, is mapped linearly across the plot width. The
 * visible ticks get a short mark at the top and bottom edges and a centred label below the axis.
 */
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.math.BigDecimal;

public class XTicks extends Ticks {
    
    public XTicks(float xOrigin, float yOrigin, float width, float height) {
        super(xOrigin, yOrigin, width, height);
    }
    
    public void draw(Graphics g, Graphics2D g2) {
        g.setColor(black);


        double tickRange = tickMaximum - tickMinimum;
        
        BigDecimal tickD = tickValueBD;
        // y0 to y1 runs from the top edge 0.015 inward; y2 to y3 runs from the bottom edge 0.015
        // outward.
        double y0 = (1.0 - (yOrigin + height)) * drawingHeight;
        double y1 = (1.0 - (yOrigin + height - 0.015)) * drawingHeight;
        double y2 = (1.0 - (yOrigin)) * drawingHeight;
        double y3 = (1.0 - (yOrigin - 0.015)) * drawingHeight;
        float labelY = yOrigin - 0.025f;
        
        while (tickD.doubleValue() <= tickMaximum) {
            if (tickD.doubleValue() >= tickMinimum) {
                double fractional = (tickD.doubleValue() - tickMinimum) / tickRange;
                double x = xDraw + (width * drawingWidth) * fractional;
                tickLine.setLine(x, y0, x, y1);
                g2.draw(tickLine);
                tickLine.setLine(x, y2, x, y3);
                g2.draw(tickLine);
                tickLabel.setName(tickD.toString());
                // The label's x is computed as a fraction of the drawing, not in pixels, because
                // GLabel scales its own location by its drawing size.
                float xLabel = xOrigin + width * ((tickD.floatValue() - (float)tickMinimum) / (float)tickRange);
            
                tickLabel.setLocation(xLabel, labelY);
                tickLabel.drawCentered(g, g2);
            }

            tickD = tickD.add(tickSpaceBD);
        }
    }
    
}
