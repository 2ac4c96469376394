package MH.AeroTools.Util.Iges;

import java.util.Vector;

import MH.AeroTools.Airfoils.DoublePoint;

// IGES entity 112, a planar parametric cubic spline (natural spline, chord length parameter)
// through the points in array order
public class entitySpline
{
   static final int ENTITY_TYPE = 112;

   // the parameter data fields, the entity type first
   private Vector<String> m_Parameters = new Vector<String>();
   private double m_dMaxCoordinate = 0.0;

   /**
    * At least two distinct consecutive points are needed, because nSegments - 1 indexes the last
    * segment.
    */
   public entitySpline(DoublePoint[] pts)
   {
      // points repeated in a row would give segments of zero length
      Vector<DoublePoint> thePoints = new Vector<DoublePoint>();
      for (DoublePoint p : pts)
      {
         // Only consecutive repeats are dropped. A closed curve may still end on its first point.
         if (thePoints.isEmpty() || p.dX != thePoints.lastElement().dX || p.dY != thePoints.lastElement().dY)
         {
            thePoints.add(p);
         }
         // Dropped points count too; they repeat a kept value.
         m_dMaxCoordinate = Math.max(m_dMaxCoordinate, Math.max(Math.abs(p.dX), Math.abs(p.dY)));
      }
      int nSegments = thePoints.size() - 1;
      double[] x = new double[nSegments + 1];
      double[] y = new double[nSegments + 1];
      double[] t = new double[nSegments + 1];
      for (int i = 0; i <= nSegments; i++)
      {
         x[i] = thePoints.elementAt(i).dX;
         y[i] = thePoints.elementAt(i).dY;
         // The parameter is the chord length along the polygon, so segment lengths are never zero.
         t[i] = (i == 0) ? 0.0 : t[i - 1] + Math.hypot(x[i] - x[i - 1], y[i] - y[i - 1]);
      }
      double[][] cx = cubicCoefficients(t, x);
      double[][] cy = cubicCoefficients(t, y);

      add(ENTITY_TYPE);
      add(3);          // CTYPE: cubic
      add(2);          // H: continuous up to the second derivative
      add(2);          // NDIM: planar
      add(nSegments);
      for (double d : t)
      {
         add(d);
      }
      for (int i = 0; i < nSegments; i++)
      {
         for (int k = 0; k < 4; k++)
         {
            add(cx[i][k]);
         }
         for (int k = 0; k < 4; k++)
         {
            add(cy[i][k]);
         }
         for (int k = 0; k < 4; k++)
         {
            // Each segment carries twelve coefficients; the z row is zero for a planar curve.
            add(0.0);
         }
      }
      // terminal point: value, first derivative, second/2!, third/3! at the end of the last segment
      double h = t[nSegments] - t[nSegments - 1];
      for (double[] c : new double[][] {cx[nSegments - 1], cy[nSegments - 1]})
      {
         // Evaluated at s = h: a + b*h + c*h^2 + d*h^3, then b + 2ch + 3dh^2, (2c + 6dh)/2 and d.
         add(c[0] + h * (c[1] + h * (c[2] + h * c[3])));
         add(c[1] + h * (2.0 * c[2] + 3.0 * h * c[3]));
         add(c[2] + 3.0 * h * c[3]);
         add(c[3]);
      }
      // The terminal z values are zero.
      for (int k = 0; k < 4; k++)
      {
         add(0.0);
      }
   }

   Vector<String> getParameters()
   {
      return m_Parameters;
   }

   double getMaxCoordinate()
   {
      return m_dMaxCoordinate;
   }

   // natural cubic spline through (t[i], v[i]); row i holds a, b, c, d of
   // v(s) = a + b*s + c*s^2 + d*s^3 with s = u - t[i] on segment i
   private static double[][] cubicCoefficients(double[] t, double[] v)
   {
      int n = t.length - 1;
      double[] h = new double[n];
      for (int i = 0; i < n; i++)
      {
         h[i] = t[i + 1] - t[i];
      }
      // second derivatives m, zero at both ends; tridiagonal system solved by elimination
      double[] m = new double[n + 1];
      double[] diag = new double[n + 1];
      double[] rhs = new double[n + 1];
      // Forward elimination; the off-diagonals are h[i-1] and h[i]. With one segment there are no
      // inner points, all m stay 0 and the segment is straight.
      for (int i = 1; i < n; i++)
      {
         diag[i] = 2.0 * (h[i - 1] + h[i]);
         rhs[i] = 6.0 * ((v[i + 1] - v[i]) / h[i] - (v[i] - v[i - 1]) / h[i - 1]);
         if (i > 1)
         {
            double f = h[i - 1] / diag[i - 1];
            diag[i] -= f * h[i - 1];
            rhs[i] -= f * rhs[i - 1];
         }
      }
      for (int i = n - 1; i >= 1; i--)
      {
         // Back substitution; m[n] is 0.
         m[i] = (rhs[i] - h[i] * m[i + 1]) / diag[i];
      }
      double[][] c = new double[n][4];
      for (int i = 0; i < n; i++)
      {
         // Example: t = 0, 1, 2 and v = 0, 1, 0 give m[1] = -3. Row 0 is then 0, 1.5, 0, -0.5,
         // which gives 1 at s = 1.
         c[i][0] = v[i];
         c[i][1] = (v[i + 1] - v[i]) / h[i] - h[i] * (2.0 * m[i] + m[i + 1]) / 6.0;
         c[i][2] = m[i] / 2.0;
         c[i][3] = (m[i + 1] - m[i]) / (6.0 * h[i]);
      }
      return c;
   }

   private void add(int n)
   {
      m_Parameters.add(Integer.toString(n));
   }

   private void add(double d)
   {
      m_Parameters.add(Double.toString(d));
   }
}
