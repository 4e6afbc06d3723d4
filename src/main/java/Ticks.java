/*
 * Holds the shared state that XTicks and YTicks use to place tick marks and labels along one axis
 * of a plot. The plot rectangle is given as fractions of the drawing and turned into pixels by
 * setDrawingSize. setRange stores the full data range. Then setZoomCenter, or calculateLegend for
 * a legend axis, fixes the visible tick range, the spacing tickSpaceBD and the first tick
 * tickValueBD. The subclasses walk from that first tick in steps of the spacing.
 */
import java.awt.Color;
import java.awt.geom.Line2D;
import java.math.BigDecimal;

public abstract class Ticks {
    
    /**
     * Origin and size are fractions of the drawing, with yOrigin measured up from the bottom edge.
     */
    float xOrigin;
    float yOrigin;
    float width;
    float height;
    
    int drawingWidth;
    int drawingHeight;
    
    /**
     * Full data range; tickMinimum and tickMaximum below hold the part currently shown.
     */
    double minimum;
    double maximum;
    double center;
    double length;
    
    double zoom = 1; // Not Zoomed!
    
    float xDraw;
    float yDraw;
    
    double tickMinimum;
    double tickMaximum;
    
    /**
     * BigDecimal keeps repeated additions of the step exact, so labels read 0.3 rather than a long
     * binary remainder.
     */
    BigDecimal tickValueBD;
    BigDecimal tickSpaceBD;
    
    final static Color black = new Color(0.0f, 0.0f, 0.0f);
    
    /**
     * One line and one label object are reused for every tick drawn.
     */
    Line2D.Double tickLine = new Line2D.Double();
    
    GLabel tickLabel = new GLabel("", 0.0f, 0.0f, "Serif", "Bold", 0.02f, black, 0.0f);
    
    SciNot maxTick;
    double tickSpace;
    
    public Ticks(float xOrigin, float yOrigin, float width, float height) {
        this.xOrigin = xOrigin;
        this.yOrigin = yOrigin;
        this.width = width;
        this.height = height;
    }
    
    public void setDrawingSize(int width, int height) {
        drawingWidth = width;
        drawingHeight = height;
        xDraw = xOrigin * drawingWidth;
        // Screen y grows downward, so the top edge in pixels is at 1 - yOrigin - height of the
        // drawing height.
        yDraw = (1.0f - yOrigin - this.height) * drawingHeight;
        float wDraw = this.width * drawingWidth;
        float hDraw = this.height * drawingHeight;
        tickLabel.setDrawingSize(width, height);
    }
    
    public void setRange(double minimum, double maximum) {
        this.minimum = minimum;
        this.maximum = maximum;
        center = minimum + (maximum - minimum) / 2.0;
    }
      
    /**
     * ratio picks the centre as a fraction of the full range, and the shown span is the full span
     * divided by zoom. For example, range 0..10 with zoom 2 and ratio 0.5 gives centre 5 and ticks
     * over 2.5..7.5. setRange must come first.
     */
    public void setZoomCenter(double zoom, double ratio) {
        this.zoom = zoom;
        center = ratio * (maximum - minimum) + minimum;
        double fullDelta = maximum - minimum;
        double partialDelta = fullDelta / this.zoom;
        this.tickMinimum = center - partialDelta / 2.0;
        this.tickMaximum = center + partialDelta / 2.0;
        calculate();
    }
      
    public void calculate() {
        // Picks a base spacing and a decimal scale from the integer part of zoom. Zoom 1 to 10
        // index these tables, and larger zooms fall into the bands below.
        double[] tickSpace = {0.25, 0.1, 0.1, 0.05, 0.05, 0.05, 0.05, 0.04, 0.025, 0.025};
        int[] scale = {2, 1, 1, 2, 2, 2, 2, 2, 3, 3, 2, 3, 3, 3, 3};
        
        this.tickSpace = 0.25;
        int scaleI = 2;
        if (zoom < 1.0000) {
            this.tickSpace = 0.5;
            scaleI = 1;
        } else {
            int zoomI = (int)zoom;
            if ((zoomI-1) <= 9) {
                this.tickSpace = tickSpace[zoomI-1];
                scaleI = scale[zoomI-1];
            } else {
                if (zoomI <= 25) {
                    this.tickSpace = 0.01;
                    scaleI = 2;
                } else if (zoomI <= 50) {
                    this.tickSpace = 0.005;
                    scaleI = 3;
                } else if (zoomI <= 75) {
                    this.tickSpace = 0.004;
                    scaleI = 3;
                } else if (zoomI <= 100) {
                    this.tickSpace = 0.003;
                    scaleI = 3;
                } else if (zoomI <= 175) {
                    this.tickSpace = 0.002;
                    scaleI = 3;
                } else if (zoomI <= 250) {
                    this.tickSpace = 0.001;
                    scaleI = 3;
                } else if (zoomI <= 500) {
                    this.tickSpace = 0.0005;
                    scaleI = 4;
                } else if (zoomI <= 750) {
                    this.tickSpace = 0.0003;
                    scaleI = 4;
                } else if (zoomI <= 1000) {
                    this.tickSpace = 0.0002;
                    scaleI = 4;
                } else if (zoomI <= 2500) {
                    this.tickSpace = 0.0001;
                    scaleI = 4;
                }
            }
        }
        
        // Widen the spacing until there are at most 12 ticks in the visible range
        while (((tickMaximum - tickMinimum) / this.tickSpace) > 12) {
            this.tickSpace *= 2;
        }
        
        tickSpaceBD = new BigDecimal(this.tickSpace);
        tickSpaceBD = tickSpaceBD.setScale(scaleI, BigDecimal.ROUND_HALF_EVEN);
        // Rounds the visible minimum down to a multiple of the spacing by truncating toward zero,
        // e.g. 1.13 with spacing 0.2 gives 1.0. The drawing loops skip any tick that falls below
        // tickMinimum.
        double firstTick =
            ((int)(tickMinimum/tickSpaceBD.doubleValue()))*tickSpaceBD.doubleValue();
        tickValueBD = new BigDecimal(firstTick);
        tickValueBD = tickValueBD.setScale(scaleI, BigDecimal.ROUND_HALF_EVEN);                          
    }
    
    /**
     * Picks legend steps from the mantissa and exponent fields of a SciNot built from maximum.
     * With mantissa 2 or more, the step is half a power of ten at scale 1; for example, mantissa 5
     * and exponent 2 give a step of 50. Otherwise the exponent drops by one and the step is a
     * whole power of ten at scale 0. It returns the exponent that drawLegend later uses to shorten
     * the labels.
     */
    public int calculateLegend() {
        int scaleI;
        maxTick = new SciNot(maximum, 24);
        double mantissa = 1;
        double tickStep = 0;
        if (maxTick.mantissa >= 2.0f) {
            mantissa = 0.5;
            scaleI = 1;
        } else {
            maxTick.mantissa *= 10;
            maxTick.exponent--;
            mantissa = 1;
            scaleI = 0;
        }
        
        // With a negative exponent, the step is a third of the range, the first tick equals
        // minimum, and the exponent is reported as 0.
        if (maxTick.exponent < 0) {
            tickStep = (maximum - minimum) / 3.0;
            tickValueBD = new BigDecimal(maximum - (3.0 * tickStep));
            tickValueBD = tickValueBD.setScale(scaleI, BigDecimal.ROUND_HALF_EVEN);
            maxTick.mantissa = 0;
            maxTick.exponent = 0;
        } else {
            tickStep = mantissa * Math.pow(10, maxTick.exponent);
            tickValueBD = new BigDecimal(tickStep);
            tickValueBD = tickValueBD.setScale(scaleI, BigDecimal.ROUND_HALF_EVEN);                          
        }
        
        // The spacing is never below 0.51, which rounds to 0.5 at scale 1 or to 1 at scale 0.
        tickSpaceBD = new BigDecimal(Math.max(tickStep, 0.51));
        tickSpaceBD = tickSpaceBD.setScale(scaleI, BigDecimal.ROUND_HALF_EVEN);
        
        tickMinimum = minimum;
        tickMaximum = maximum;
        
        return maxTick.exponent;
    }
}
