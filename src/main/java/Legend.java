import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;

/**
<p><b>class Legend</b> sets up a color map against a 
scale and provides methods to plot them. 
@see YTicks
@see DrawingPanel
*/
public class Legend{
	float xOrigin, yOrigin;
	float width, height;
	int drawingWidth,drawingHeight;
	Rectangle2D plotArea;
	float xDraw, yDraw, jWidth, jHeight;
	final static Color black = new Color(0.0f, 0.0f, 0.0f);
	BufferedImage image;
	YTicks ticks;
	GLabel magnitude;
	boolean drawLabel=false;

	/** Creates a legend instance where (x,y) specifies the lower left 
	@ corner of the legend window.  the width and height of the window 
	@ are specified in fractions of the drawing panel size.*/
	public Legend(float x, float y, float w, float h, boolean drawLab){
		xOrigin = x;
		yOrigin = y;
		width = w;
		height = h;
		ticks = new YTicks(xOrigin,yOrigin,width,height);
		magnitude = new GLabel("",xOrigin+width,yOrigin+height,
			"Serif","Bold",(float) 0.02, black,(float) 0.0);
		drawLabel=drawLab;
	}
	
	/** Set the drawing window size values in pixels.*/		
	public void setDrawingSize(int dw, int dh){
		drawingWidth = dw;
		drawingHeight = dh;
		xDraw = xOrigin*drawingWidth;

		/* y is measured upward, pixel rows are counted from the top */
		yDraw = (1.0f-yOrigin-height)*drawingHeight;

		jWidth = width*drawingWidth;
		jHeight = height*drawingHeight;
		plotArea = new Rectangle2D.Float(xDraw,yDraw,jWidth,jHeight);
		ticks.setDrawingSize(drawingWidth,drawingHeight);
		magnitude.setDrawingSize(drawingWidth,drawingHeight);
	}
	
	/** Creates the legend. Range values are specified in user 
	coordinates. 
	@ see DrawingPanel*/
	public void createLegend(double min,double max,DrawingPanel dp){
		ticks.setRange(min,max);
		int mag = ticks.calculateLegend();
		magnitude.setScientific(mag);
		// Widths and heights are cut down to whole pixels; setDrawingSize must run first, or the
		// zero size makes this throw.
		image = new BufferedImage((int) jWidth,(int) jHeight,
			BufferedImage.TYPE_INT_RGB);
		int drawingPixel;
		for(int j=0;j<(int) jHeight;j++){
			// Each row gets the color for its fraction of the height, with j=0 at the bottom, so
			// the lowest value sits at the bottom of the legend.
			drawingPixel = dp.colorPixel(j/jHeight);
			for(int i=0;i<(int) jWidth;i++)
				image.setRGB(i,((int) jHeight)-1-j,drawingPixel);
		}
	}

	/** Draw the legend.
	@param g Graphics object for drawing text and lines.
	@param graphics2D Graphics2D object for drawing in a more 
	general way than Graphics.
	@param observer An ImageObserver object which is notified as 
	the Image is updated. It is important when dealing with 
	large image files.
	@param labels boolean to determine if tick labels are drawn.
	*/
	public void draw(Graphics g, Graphics2D graphics2D, ImageObserver observer,
		boolean labels){
		/* save current Transform */
		AffineTransform oldTransform = graphics2D.getTransform();
		/* move to the legend position */
		graphics2D.translate(xDraw,yDraw);
		graphics2D.drawImage(image,0,0,observer);
		/* restore old transform */
		graphics2D.setTransform(oldTransform);
		g.setColor(black);
		graphics2D.draw(plotArea);
		if(labels)ticks.drawLegend(g,graphics2D,drawLabel);
		magnitude.draw(g,graphics2D);
	}		
}
