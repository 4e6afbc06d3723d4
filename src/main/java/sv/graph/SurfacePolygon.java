/*
 * A polygon of a rendered surface that carries a centroid, a unit normal, a colour and an id.
 * Static helpers compute normals from a grid of 3D points indexed p[i][j][xyz], using normalize
 * and crossProduct. shade turns a normal and two light directions into a blue-tinted grey, and
 * averageShade gives two polygons their mean colour.
 */
package sv.graph;

import java.awt.Color;
import java.awt.Polygon;

/** 
 * <p>a polygon in a Surface
 * 
 */
public class SurfacePolygon
extends Polygon
implements GenericCloneable<SurfacePolygon>
{

private static final long serialVersionUID = 8768143295663864902L;

	Point4 centroid = new Point4();
	Point4 cull;
	double[] normal = new double [3];
	Color color = new Color(0f, 0f, 0f);
	int id;
	static final int I=0, J = 1;
	double prime2cache;

	
	/**  deep clone requires <b>reference copy</b> of <b>color</b>
	 *  
	 * @see sv.graph.GenericCloneable#clone()
	 */
	@Override
	public SurfacePolygon clone(){
		
		SurfacePolygon polygon2 = new SurfacePolygon();
		
		polygon2.centroid = centroid.clone(); 
		polygon2.cull = cull.clone();
		polygon2.normal = normal.clone();
		polygon2.color = color; // reference copy immutable
		polygon2.id = id;
		return polygon2;
	}

	public SurfacePolygon(){
		cull = new Point4();
	}

	public static double[] calculateNormal(int i, int j, double [][][] p, int subPolygon){
		double ij[] = new double [3];
		double i1j[] = new double [3];
		double ij1[] = new double [3];
		
		ij[0] = p[i+1][j+1][0] - p[i][j][0];
		ij[1] = p[i+1][j+1][1] - p[i][j][1];
		ij[2] = p[i+1][j+1][2] - p[i][j][2];
		ij = normalize(ij);
		
		if(subPolygon == I){
			i1j[0] = p[i+1][j][0] - p[i][j][0];
			i1j[1] = p[i+1][j][1] - p[i][j][1];
			i1j[2] = p[i+1][j][2] - p[i][j][2];
			ij1 = crossProduct(ij, normalize(i1j) );	
		}
		else{
			ij1[0] = p[i][j+1][0] - p[i][j][0];
			ij1[1] = p[i][j+1][1] - p[i][j][1];
			ij1[2] = p[i][j+1][2] - p[i][j][2];
			ij1 = crossProduct(normalize(ij1),ij);
		}

		return normalize(ij1);
	}
	//----------------------------------------------------------------------------
		public static double[] calculateQuadNormal(int i, int j, double [][][] p){
			double ij[] = new double [3];
			double jm[] = new double [3];
			double jp[] = new double [3];
			
			ij[0] = p[i+1][j+1][0] - p[i][j][0];
			ij[1] = p[i+1][j+1][1] - p[i][j][1];
			ij[2] = p[i+1][j+1][2] - p[i][j][2];
			ij = normalize(ij);
			
			jm[0] = p[i+1][j][0] - p[i][j+1][0];
			jm[1] = p[i+1][j][1] - p[i][j+1][1];
			jm[2] = p[i+1][j][2] - p[i][j+1][2];	
			jm = crossProduct(ij, normalize(jm) );			
			return normalize(jm);
		}
	//----------------------------------------------------------------------------
	public void shade(double[] lightVector, double[] fillVector){
		double intensity;

		// Key light weighted 0.65, fill 0.25, ambient 0.1; abs lights both faces alike. With unit
		// vectors and n·L=1, n·F=0, intensity is 0.75, giving RGB (0.675, 0.675, 0.75).
		// Unit-length lights keep intensity at most 1, since Color rejects float components above
		// 1.
		intensity = 0.65 * Math.abs(normal[0] * lightVector[0] + normal[1] * lightVector[1] + normal[2] * lightVector[2]) + 
					0.25 * Math.abs(normal[0] * fillVector[0]  + normal[1] * fillVector[1]  + normal[2] * fillVector[2]) +
					0.1;
		color = new Color( (float) intensity * 0.9f, (float) intensity * 0.9f, (float ) intensity);
		// 						R	G	 B
	}
	
	public static void averageShade(SurfacePolygon p1, SurfacePolygon p2){
		
	// Integer division truncates, so red values of 100 and 101 average to 100.
	int red = (p1.color.getRed() + p2.color.getRed())/2;
	int green = (p1.color.getGreen() + p2.color.getGreen())/2;
	int blue = (p1.color.getBlue() + p2.color.getBlue())/2;
	Color avgColor = new Color(red, green, blue);
	p1.setColor(avgColor);
	p2.setColor(avgColor);
	}
	
	public void setColor(Color c){
		color = c;
	}
	
	public static double[] crossProduct(double[] a, double[] b){
		double[] c = new double[3];

		double mag1 = Math.sqrt(a[0] * a[0] + a[1] * a[1] + a[2] * a[2]);
		double mag2 = Math.sqrt(b[0] * b[0] + b[1] * b[1] + b[2] * b[2]);

		// The inputs from the normal helpers are already unit length, so this zero result appears
		// only when an edge has collapsed to a point.
		if(mag1 <= 0.1 || mag2 <= 0.1){
			c[0] = 0;
			c[1] = 0;
			c[2] = 0;
		}
		else{
			c[0] = a[1] * b[2] - a[2] * b[1];
			c[1] = a[2] * b[0] - a[0] * b[2];
			c[2] = a[0] * b[1] - a[1] * b[0];
		}
		return c;
	}

	public static double[] normalize(double[] v){
		double mag = Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]);
		double[] u = new double[3];

		// A zero-length vector yields the zero vector rather than dividing by zero.
		if(mag < Double.MIN_VALUE){
			u[0] = 0;
			u[1] = 0;
			u[2] = 0;
		}
		else{
			for(int i=0; i<3; i++)
				u[i] = v[i]/mag;
		}

		return(u);
	}
	
	//----------------------------------------------------------------------------
	public int get2DLength(int p1, int p2){
		// Distance between two vertex indices in screen space, truncated to an int.
		return (int) Math.sqrt(Math.pow(xpoints[p1] - xpoints[p2], 2) +
							   Math.pow(ypoints[p1] - ypoints[p2], 2));
	}
}
