package sv.graph;

import java.awt.Dimension;

/**
 * makes a label that looks like a point in XYZ space
 */
public class G3Label extends GLabel {

	private static final long serialVersionUID = 6720888462669518294L;
	Point4 p;

	/**
	 * Construct a Label from the given Label. The G3Label is a label for which the
	 * plot anchor point coordinates (location) are specialized to describe points in an 
	 * XYZ space. Internally, the position is represented by a Point4 object.
	 * @param x x coordinate of position
	 * @param y y coordinate of position
	 * @param z z coordinate of position
	 * @param label the GLabel model to copy
	 */
	public G3Label(double x, double y, double z, GLabel label) {
		p = new Point4(x,y,z);	
		setLabel(label);
	}

	/**
	 * Transform the position to a point in the drawing plane.
	 * @param view the View object which describes the angles 
	 * @param size the size of the drawing plane
	 */
	public void transform(View view, Dimension size) {
		p.transform(view);
		// Divides the projected coordinates by the panel size, so the location is a fraction of
		// the drawing plane: a projected x of 200 on a 400-wide panel gives 0.5.
		setLocation((float)p.prime[0]/size.width, (float)p.prime[1]/size.height);
	}
}
