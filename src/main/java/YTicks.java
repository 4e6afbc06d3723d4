/*
 * Draws vertical-axis ticks in two forms. draw puts marks outward on the left edge and inward on
 * the right, with labels at a fixed x. drawLegend puts marks inward on both edges, with labels to
 * the right of the axis, shortened by the exponent that calculateLegend returned. Both walk from
 * tickValueBD in steps of tickSpaceBD up to tickMaximum and map each value linearly up the plot
 * height.
 */
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.math.BigDecimal;

public class YTicks extends Ticks {
    
    /**
     * Rotated by -1.5708 radians, a quarter turn, so the text reads vertically.
     */
    GLabel fLabel = new GLabel("Frequency (Ghz)", 1.274f, 0.46f, "Serif", "Bold", 0.023f, black, -1.5708f);
    
    public YTicks(float xOrigin, float yOrigin, float width, float height) {
        super(xOrigin, yOrigin, width, height);
        
        // This label's drawing size is fixed at 580 by 580 here rather than following
        // setDrawingSize.
        fLabel.setDrawingSize(580, 580);
    }
    
    public void draw(Graphics g, Graphics2D g2) {
        g.setColor(black);
        
        double tickRange = tickMaximum - tickMinimum;
        
        BigDecimal tickD = tickValueBD;
        double x0 = (xOrigin) * drawingWidth;
        double x1 = (xOrigin - 0.015) * drawingWidth;
        double x2 = xDraw + (width) * drawingWidth;
        double x3 = xDraw + (width - 0.015) * drawingWidth;
        float labelX = 0.09f;
        
        while (tickD.doubleValue() <= tickMaximum) {
            if (tickD.doubleValue() >= tickMinimum) {
                double fractional = (tickD.doubleValue() - tickMinimum) / tickRange;
                // Kept as a fraction of the drawing for the label, and flipped into pixels for the
                // marks.
                float yLabel = yOrigin + height*(float)fractional;
                double y = (1.0 - yLabel) * drawingHeight;
                tickLine.setLine(x0, y, x1, y);
                g2.draw(tickLine);
                tickLine.setLine(x2, y, x3, y);
                g2.draw(tickLine);
                tickLabel.setName(tickD.toString());
            
                // The 0.007 lift sets the label's vertical position relative to the tick.
                tickLabel.setLocation(labelX, yLabel + 0.007f);
                tickLabel.drawCenteredRightJustify(g, g2);
            }

            tickD = tickD.add(tickSpaceBD);
        }
    }

    
    public void drawLegend(Graphics g, Graphics2D g2, boolean drawFrequencyLabel) {               
        g.setColor(black);
        
        double tickRange = tickMaximum - tickMinimum;
        
        BigDecimal tickD = tickValueBD;
        double x0 = (xOrigin) * drawingWidth;
        double x1 = (xOrigin + 0.01) * drawingWidth;
        double x2 = xDraw + (width) * drawingWidth;
        double x3 = xDraw + (width - 0.01) * drawingWidth;
        float labelX = xOrigin + width + 0.04f;
        
        // Every label is printed with the decimal places of the first tick.
        int scaleI = tickValueBD.scale();
        
        while (tickD.doubleValue() <= tickMaximum) {
            if (tickD.doubleValue() >= tickMinimum) {
                double fractional = (tickD.doubleValue() - tickMinimum) / tickRange;
                float yLabel = yOrigin + height*(float)fractional;
                double y = (1.0 - yLabel) * drawingHeight;
                tickLine.setLine(x0, y, x1, y);
                g2.draw(tickLine);
                tickLine.setLine(x2, y, x3, y);
                g2.draw(tickLine);
                BigDecimal tickDAdjusted = tickD;
                // When the exponent is greater than 1, labels are divided by that power of ten.
                // For example, a tick of 500 with exponent 2 at scale 1 becomes "5.0", which is
                // then shortened to "5".
                if (this.maxTick.exponent > 1) {
                    tickDAdjusted = tickD.movePointLeft(this.maxTick.exponent);
                }
                BigDecimal tickDS = tickDAdjusted.setScale(scaleI, BigDecimal.ROUND_HALF_EVEN);
                String tickS = new String(tickDS.toString());
                if (tickS.endsWith(".0")) {
                    tickS = tickS.substring(0, tickS.length() - 2);
                }
                tickLabel.setName(tickS);
            
                tickLabel.setLocation(labelX, yLabel + 0.007f);
                tickLabel.drawCenteredRightJustify(g, g2);
            }

            tickD = tickD.add(tickSpaceBD);
        }
        // The frequency caption is drawn only on request and uses its own fixed position.
        if (drawFrequencyLabel) {
            fLabel.drawCentered(g, g2);
        }
    }
    
    
}
