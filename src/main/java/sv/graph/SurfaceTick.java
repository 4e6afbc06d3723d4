/*
 * A tick mark anchored at a 3D point, with a value label and an exponent label. Calls run in
 * order: setShape fixes the end point by offsetting the start along x or z, transform projects
 * both points through a View and places the labels beyond the tick's far end, and draw strokes the
 * projected line and, for major ticks, the labels. transform records whether the projected tick
 * points right, and draw uses that to pick left or right justification.
 */
package sv.graph;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;

/** <p>tick / bar at the edge of a graph (surface or volume) 
 *<p> indicating the "scale" of that axis. also has a GLabel.
 */
public class SurfaceTick {

	/**
	 * drawOrientation is stored as 1 or -1 and compared against Xpositive (1); Major selects the
	 * longer offset in setShape.
	 */
	static final int Xpositive=1, Zpositive=3, 
		Xnegative=-1, Znegative=-3, 
		X_Zpositive=10, X_Znegative=-10, 
		Y_Xpositive=20, Y_Xnegative=-20, 
		Z_Xpositive=30, Z_Xnegative=-30, 
		Minor=2, Major=3;
	
	Point4 start, end;
	GLabel label, labelexponent;
	boolean drawExponent = true;
	int tickSize, orientation, drawOrientation;
	Color black = new Color(0f,0f,0f);
	public SurfaceTick(double x, double y, double z)
	{
		start = new Point4();
		start.set(x, y, z, 1);
		end = new Point4();
		label = new GLabel("", 0, 0, "Serif", "Bold", .025f, black, 0);
		labelexponent = new GLabel("", 0, 0, "Serif", "Bold", .019f, black, 0);
	}

	public void setShape(int length, int ori){
		double offset;
		double x, y, z;
		
		tickSize = length;
		orientation = ori;
		
		// A Major tick extends 0.03 in world units; any other size extends 0.015.
		if(tickSize == Major) offset = 0.03;
		else           offset = 0.015;
		
		if(orientation == Y_Xpositive || orientation == Z_Xpositive){
			x = start.p[0] + offset;
			y = start.p[1];
			z = start.p[2];
		}
		else if(orientation == Y_Xnegative || orientation == Z_Xnegative){
			x = start.p[0] - offset;
			y = start.p[1];
			z = start.p[2];
			
		}
		else if(orientation == X_Zpositive){
			x = start.p[0];
			y = start.p[1];
			z = start.p[2] + offset;			
		}
		else if(orientation == X_Znegative){
			x = start.p[0];
			y = start.p[1];
			z = start.p[2] - offset;			
		}
		else{
			// An unknown orientation is reported and leaves end equal to start, a zero-length
			// tick.
			System.out.println("SurfaceTick::setShape - invalid orientation " + orientation);
			x = start.p[0];
			y = start.p[1];
			z = start.p[2];
		}
		end.set(x, y, z, 1);
	}
	
	public void transform(View v, Dimension dim){
		double _x1, _y1, _x2, _y2;
		double difX, difY;
		start.transform(v);
		end.transform(v);
		
		// Projected pixels become fractions of the panel: start at x=100, end at x=120 with a
		// width of 400 gives 0.25 and 0.30, difX 0.025, and the label sits at 0.325, one and a
		// half tick lengths out.
		_x1 = start.prime[0]/dim.getWidth();
		_y1 = start.prime[1]/dim.getHeight();
		_x2 = end.prime[0]/dim.getWidth();
		_y2 = end.prime[1]/dim.getHeight();
		
		difX = (_x2 - _x1)/2;
		difY = (_y2 - _y1)/2;
		
		_x2 += difX;
		_y2 += difY;
		
		// A tick projecting rightward is marked 1, otherwise -1, including a vertical tick where
		// difX is 0.
		if(difX > 0) drawOrientation = 1;
		else         drawOrientation = -1;

		label.setLocation((float)_x2, (float)_y2);
		labelexponent.setLocation((float)_x2 + 0.02f, (float)_y2 + 0.008f);

	}
	
	public void draw(Graphics g, Graphics2D g2, Dimension dim, int bottomScreenPixel){
		int x1, y1, x2, y2;
		
		x1 = (int) start.prime[0];
		// Projected y grows upward, so it is flipped against the bottom pixel; with
		// bottomScreenPixel 300, a projected y of 0 draws at row 299.
		y1 = (bottomScreenPixel - 1) - (int) start.prime[1];
		x2 = (int) end.prime[0];
		y2 = (bottomScreenPixel - 1) - (int) end.prime[1];

		g2.drawLine(x1, y1, x2, y2);
			
		// Only Major ticks get labels; minor ticks draw just the line.
		if(drawExponent){
			if(tickSize == Major){
				if(     orientation == X_Zpositive || orientation == X_Znegative){
					if(drawOrientation == Xpositive){
						label.draw(g, g2, dim, 0, -0.5);
						labelexponent.draw(g, g2, dim, 0, -0.5);
					}
					else{
						label.drawRightJustify(g, g2, dim, 0, -0.5);
						// For a leftward tick the value is right-justified, and the exponent is
						// drawn with a -1 horizontal argument instead of 0.
						labelexponent.draw(g, g2, dim, -1, -0.5);
					}
				}
				else if(orientation == Y_Xpositive || orientation == Y_Xnegative){
					if(drawOrientation == Xpositive){
						label.draw(g, g2, dim, 0, -0.25);
						labelexponent.draw(g, g2, dim, 0, -0.25);
					}
					else{
						label.drawRightJustify(g, g2, dim, 0, -0.25);
						labelexponent.draw(g, g2, dim, -1, -0.25);
					}
				}
				else{

					if(drawOrientation == Xpositive){
						label.draw(g, g2, dim, 0, -0.5);
						labelexponent.draw(g, g2, dim, 0, -0.5);
					}
					else{
						label.drawRightJustify(g, g2, dim, 0, -0.5);
						labelexponent.draw(g, g2, dim, -1, -0.5);

					}
				}
			}
		}
		
		else{
			// display label without exponent
			
			if(tickSize == Major){
				if(     orientation == X_Zpositive || orientation == X_Znegative){
					if(drawOrientation == Xpositive)
						label.draw(g, g2, dim, 0, -0.5);
					else
						label.drawRightJustify(g, g2, dim, 0, -0.5);
				}
				else if(orientation == Y_Xpositive || orientation == Y_Xnegative){
					if(drawOrientation == Xpositive)
						label.draw(g, g2, dim, 0, -0.25);
					else
						label.drawRightJustify(g, g2, dim, 0, -0.25);
				}
				else{
					if(drawOrientation == Xpositive)
						label.draw(g, g2, dim, 0, -0.5);
					else
						label.drawRightJustify(g, g2, dim, 0, -0.5);
				}
			}
		}
	}
}
