/*
 * Builds a 4x4 homogeneous view matrix from two rotation angles and a uniform scale, combined
 * through Matrix.concatenate. After construction, setTranslation can overwrite column 3 of the
 * first three rows.
 */
package sv.graph;

class View
{
   double view[][] = new double[4][4];
	double sx, sy;

   public View(double vertAngle, double horiAngle, double scale,
	            double sx, double sy)
   {
     double horizontal[][] = new double[4][4];
	  double vertical[][] = new double[4][4];
	  double scalar[][] = new double[4][4];
	  this.sx = sx;
	  this.sy = sy;

     for (int i=0; i<4; i++)
	     for (int j=0; j<4; j++)
       {
         horizontal[i][j] = 0.0f;
			vertical[i][j] = 0.0f;
			scalar[i][j] = 0.0f;
		 }

     horizontal[0][0] = 1;
	  horizontal[3][3] = 1.0f;
	  vertical[1][1] = 1.0f;
	  vertical[3][3] = 1.0f;

	  // Rotation about the x axis by horiAngle; with horiAngle 0 this matrix is the identity.
	  horizontal[1][1] = Math.cos(horiAngle);
	  horizontal[1][2] = -Math.sin(horiAngle);
	  horizontal[2][1] = Math.sin(horiAngle);
	  horizontal[2][2] = Math.cos(horiAngle);
	  // Rotation about the y axis; with vertAngle pi/2, [0][2] becomes 1 and [2][0] becomes -1.
	  vertical[0][0] = Math.cos(vertAngle);
	  vertical[0][2] = Math.sin(vertAngle);
	  vertical[2][0] = -Math.sin(vertAngle);
	  vertical[2][2] = Math.cos(vertAngle);

	  Matrix mat = new Matrix();
	  view = mat.concatenate(horizontal, vertical);
     scalar[0][0] = scale;
     scalar[1][1] = scale;
     scalar[2][2] = scale;
	  view = mat.concatenate(view, scalar);
   }

   public void setTranslation(double xTranslate, double yTranslate, double zTranslate)
   {
      // x and y are divided by the constructor's sx and sy, so xTranslate 100 with sx 50 stores 2;
      // z is stored unscaled.
      view[0][3] = xTranslate/sx;
	   view[1][3] = yTranslate/sy;
		view[2][3] = zTranslate;
   }

   public void print()
   {
		for (int i = 0; i < 4; i++)
      {
			System.out.println(view[i][0]+" "+view[i][1]+" "+view[i][2]+" "+view[i][3]);
      }
      System.out.println(" ");
   }
}
