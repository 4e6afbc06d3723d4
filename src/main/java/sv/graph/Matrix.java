package sv.graph;

/**
 * 4x4 matrix arithmetic for the homogeneous coordinates of a View.
 */
class Matrix
{
   public Matrix()
   {
   }

   /**
    * Returns the product a.b of two 4x4 matrices; a point transformed by the result is
    * transformed by b first, then by a.
    */
   public double[][] concatenate(double a[][], double b[][])
   {
      // The result goes into a fresh array, so a or b may be the very array the caller assigns the
      // product back to.
      double c[][] = new double[4][4];

      for (int i=0; i<4; i++)
         for (int j=0; j<4; j++)
         {
            double sum = 0.0;
            for (int k=0; k<4; k++)
               sum += a[i][k]*b[k][j];
            c[i][j] = sum;
         }
      return c;
   }
}
