package sv.graph;

import java.io.Serializable;

/**
 * A point in homogeneous coordinates (x, y, z, w) and its image under the last View it was
 * transformed by.
 */
public class Point4 implements Cloneable, Serializable {

	private static final long serialVersionUID = -2409863160925468331L;

	/** the point: x, y, z, w */
	double[] p = new double[4];
	/** the transformed point: x and y in pixels of the plot, z the depth */
	double[] prime = new double[4];

	public Point4() {
	}

	/**
	 * w is 1, an ordinary point rather than a direction.
	 */
	public Point4(double x, double y, double z) {
		set(x, y, z, 1);
	}

	/**
	 * The point of corner p of side side of a box of points, pts[side][p][0..3].
	 */
	public Point4(double[][][] pts, int side, int p) {
		set(pts[side][p][0], pts[side][p][1], pts[side][p][2], pts[side][p][3]);
	}

	public void set(double x, double y, double z, double w) {
		p[0] = x;
		p[1] = y;
		p[2] = z;
		p[3] = w;
	}

	/**
	 * prime = view . p, the x row scaled by the view's sx and the y row by its sy.
	 */
	public void transform(View v) {
		// Only prime changes; p stays as set.
		inplaceTransform(v, prime, p);
	}

	/**
	 * Writes view . in into out, without allocating; x is scaled by the view's sx and y by its sy.
	 */
	public static void inplaceTransform(View v, double[] out, double[] in) {
		double[][] m = v.view;
		double x = m[0][0]*in[0] + m[0][1]*in[1] + m[0][2]*in[2] + m[0][3]*in[3];
		double y = m[1][0]*in[0] + m[1][1]*in[1] + m[1][2]*in[2] + m[1][3]*in[3];
		double z = m[2][0]*in[0] + m[2][1]*in[1] + m[2][2]*in[2] + m[2][3]*in[3];
		double w = m[3][0]*in[0] + m[3][1]*in[1] + m[3][2]*in[2] + m[3][3]*in[3];
		// Only x and y are scaled, and no coordinate is divided by w.
		out[0] = v.sx*x;
		out[1] = v.sy*y;
		out[2] = z;
		out[3] = w;
	}

	public Point4 clone() {
		Point4 c = new Point4();
		// The arrays are copied, so the clone shares no coordinates with this point.
		c.p = p.clone();
		c.prime = prime.clone();
		return c;
	}
}
