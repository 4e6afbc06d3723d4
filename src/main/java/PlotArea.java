/*
 * Holds a plot frame whose origin and size are fractions of the drawing, with the origin at the
 * lower left, and converts them into a pixel rectangle drawn along with its x and y ticks.
 * setDrawingSize must run before draw, because plotArea is built there.
 */
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

public class PlotArea {

    float xOrigin;
    float yOrigin;
    float width;
    float height;

    int drawingWidth;
    int drawingHeight;

    float xDraw;
    float yDraw;

    Rectangle2D.Float plotArea;

    XTicks xTicks;
    YTicks yTicks;

    static final Color black = new Color(0.f, 0.f, 0.f);

    public PlotArea(double xOrigin, double yOrigin, double width, double height) {

	this.xOrigin = (float ) xOrigin;
	this.yOrigin = (float ) yOrigin;
	this.width = (float ) width;
	this.height = (float ) height;

	xTicks = new XTicks(this.xOrigin, this.yOrigin, this.width, this.height);
	yTicks = new YTicks(this.xOrigin, this.yOrigin, this.width, this.height);
    }

    public void setDrawingSize(int drawingWidth, int drawingHeight) {
	this.drawingWidth = drawingWidth;
	this.drawingHeight = drawingHeight;

	xDraw = xOrigin * this.drawingWidth;
	// Flips y into screen coordinates: yOrigin 0.1, height 0.8 and a 500-pixel drawing put the top
	// edge at (1 - 0.9)*500 = 50.
	yDraw = (1.f - yOrigin - height)* this.drawingHeight;
	float xSize = width * this.drawingWidth;
	float ySize = height * this.drawingHeight;
	plotArea = new Rectangle2D.Float(xDraw, yDraw, xSize, ySize);

	xTicks.setDrawingSize(drawingWidth, drawingHeight);
	yTicks.setDrawingSize(drawingWidth, drawingHeight);
    }

    public void draw(Graphics g, Graphics2D g2) {
	g.setColor(black);
	g2.draw(plotArea);
	xTicks.draw(g, g2);
	yTicks.draw(g, g2);
    }

}
