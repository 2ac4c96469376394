package MH.AeroTools.Airfoils;

import java.util.Arrays;

// One closed contour of an airfoil, in absolute coordinates.
// Point 0 is the upper trailing edge, then the upper side to the leading edge and the lower side back
// to the lower trailing edge (counter-clockwise).
public class AirfoilElement
{
   public DoublePoint[] Points;
   public int PointCount;
   // cumulative arc length, starting at 0 at point 0
   public double[] ArcLength;
   // set by the panel analysis
   public double Cl;
   public double Cm;
   // (x/c of maximum, maximum) as fractions of the chord
   public DoublePoint ptThickness;
   public DoublePoint ptCamber;

   // takes over the given array
   AirfoilElement(DoublePoint[] thePoints)
   {
      Points = thePoints;
      refresh();
   }

   // deep copy
   AirfoilElement(AirfoilElement src)
   {
      Points = new DoublePoint[src.Points.length];
      for (int i = 0; i < Points.length; i++)
      {
         Points[i] = new DoublePoint(src.Points[i]);
      }
      PointCount = src.PointCount;
      ArcLength = src.ArcLength.clone();
      Cl = src.Cl;
      Cm = src.Cm;
      ptThickness = new DoublePoint(src.ptThickness);
      ptCamber = new DoublePoint(src.ptCamber);
   }

   // recompute the point count, arc length, thickness and camber from Points
   void refresh()
   {
      PointCount = Points.length;
      ArcLength = new double[PointCount];
      for (int i = 1; i < PointCount; i++)
      {
         ArcLength[i] = ArcLength[i - 1] + Math.hypot(Points[i].dX - Points[i - 1].dX, Points[i].dY - Points[i - 1].dY);
      }
      measure();
   }

   // the point farthest from the trailing edge midpoint
   public int getLEIndex()
   {
      int nLE = 0;
      double dMax = -1.0;
      double dTEX = 0.5 * (Points[0].dX + Points[Points.length - 1].dX);
      double dTEY = 0.5 * (Points[0].dY + Points[Points.length - 1].dY);
      for (int i = 0; i < Points.length; i++)
      {
         double d = (Points[i].dX - dTEX) * (Points[i].dX - dTEX) + (Points[i].dY - dTEY) * (Points[i].dY - dTEY);
         if (d > dMax)
         {
            dMax = d;
            nLE = i;
         }
      }
      return nLE;
   }

   // chord frame: {LE x, LE y, unit chord x, unit chord y, chord length}
   // The LE is the farthest point from the TE on a parabola through the discrete LE and its two
   // neighbours, so that the chord direction does not jump with the point spacing on a round nose.
   private double[] getChordFrame(int nLE)
   {
      double dTEX = 0.5 * (Points[0].dX + Points[Points.length - 1].dX);
      double dTEY = 0.5 * (Points[0].dY + Points[Points.length - 1].dY);
      double dLEX = Points[nLE].dX;
      double dLEY = Points[nLE].dY;
      if ((nLE > 0) && (nLE < Points.length - 1))
      {
         DoublePoint p0 = Points[nLE - 1];
         DoublePoint p2 = Points[nLE + 1];
         double d0 = Math.hypot(p0.dX - dTEX, p0.dY - dTEY);
         double d1 = Math.hypot(dLEX - dTEX, dLEY - dTEY);
         double d2 = Math.hypot(p2.dX - dTEX, p2.dY - dTEY);
         // The distances d0, d1, d2 are taken as a parabola over the parameters -1, 0 and 1. A
         // negative second difference means a maximum, so only then is the LE moved off the
         // discrete point.
         double dCurv = d0 - 2.0 * d1 + d2;
         if (dCurv < 0.0)
         {
            // The parabola's vertex is clamped to [-1, 1] so the LE stays between the two
            // neighbours. Example: d0 = 0.98, d1 = 1.0, d2 = 0.99 gives dCurv = -0.03 and u = 1/6,
            // a sixth of the way towards the next point.
            double u = Math.max(-1.0, Math.min(1.0, 0.5 * (d0 - d2) / dCurv));
            // Quadratic interpolation through the previous point, the LE point and the next point,
            // at the same parameter u.
            dLEX += 0.5 * u * (p2.dX - p0.dX) + 0.5 * u * u * (p2.dX - 2.0 * Points[nLE].dX + p0.dX);
            dLEY += 0.5 * u * (p2.dY - p0.dY) + 0.5 * u * u * (p2.dY - 2.0 * Points[nLE].dY + p0.dY);
         }
      }
      double dChord = Math.hypot(dTEX - dLEX, dTEY - dLEY);
      if (dChord <= 0.0)
      {
         // A zero chord gives a dummy x direction and chord 0. Callers must test frame[4] before
         // calling toChordFrame, which divides by it.
         return new double[] { dLEX, dLEY, 1.0, 0.0, 0.0 };
      }
      return new double[] { dLEX, dLEY, (dTEX - dLEX) / dChord, (dTEY - dLEY) / dChord, dChord };
   }

   // xi (along the chord) and eta (normal to it) of all points, in chord units
   private double[][] toChordFrame(double[] frame)
   {
      double[] xi = new double[Points.length];
      double[] eta = new double[Points.length];
      for (int i = 0; i < Points.length; i++)
      {
         double dx = Points[i].dX - frame[0];
         double dy = Points[i].dY - frame[1];
         // xi is 0 at the LE and 1 at the TE midpoint. eta is positive to the left of the LE-to-TE
         // direction.
         xi[i] = (dx * frame[2] + dy * frame[3]) / frame[4];
         eta[i] = (-dx * frame[3] + dy * frame[2]) / frame[4];
      }
      return new double[][] { xi, eta };
   }

   // eta of the side running from index nFrom to nTo at station x, linear; clamped at the side's ends
   private static double sideEta(double[] xi, double[] eta, int nFrom, int nTo, double x)
   {
      int nStep = (nTo >= nFrom) ? 1 : -1;
      for (int k = nFrom; k != nTo; k += nStep)
      {
         double x1 = xi[k];
         double x2 = xi[k + nStep];
         // A product <= 0 means x lies between x1 and x2, ends included. The first such segment
         // counted from nFrom wins.
         if ((x - x1) * (x - x2) <= 0.0)
         {
            if (x1 == x2)
            {
               return eta[k];
            }
            return eta[k] + (eta[k + nStep] - eta[k]) * (x - x1) / (x2 - x1);
         }
      }
      // Outside the side's xi range, the eta of the nearer end point is used.
      return (Math.abs(x - xi[nFrom]) < Math.abs(x - xi[nTo])) ? eta[nFrom] : eta[nTo];
   }

   // maximum thickness and camber in the chord frame, at every point of both sides
   private void measure()
   {
      ptThickness = new DoublePoint();
      ptCamber = new DoublePoint();
      if (Points.length < 3)
      {
         return;
      }
      int nLE = getLEIndex();
      double[] frame = getChordFrame(nLE);
      if (frame[4] <= 0.0)
      {
         return;
      }
      double[][] c = toChordFrame(frame);
      double[] xi = c[0];
      double[] eta = c[1];
      int nLast = Points.length - 1;
      for (int i = 0; i <= nLast; i++)
      {
         // The side from nLE down to 0 is the upper side, and from nLE up to nLast the lower one.
         // Both are evaluated at the same xi.
         double dA = sideEta(xi, eta, nLE, 0, xi[i]);
         double dB = sideEta(xi, eta, nLE, nLast, xi[i]);
         double t = Math.abs(dA - dB);
         double z = 0.5 * (dA + dB);
         // Starts from (0, 0), so a contour without positive thickness keeps a zero thickness
         // point.
         if (t > ptThickness.dY)
         {
            ptThickness.dX = xi[i];
            ptThickness.dY = t;
         }
         // The camber is compared by magnitude, but its sign is kept.
         if (Math.abs(z) > Math.abs(ptCamber.dY))
         {
            ptCamber.dX = xi[i];
            ptCamber.dY = z;
         }
      }
   }

   // the mean line from LE to TE, one point per upper side point, in absolute coordinates
   public DoublePoint[] getCamberLine()
   {
      int nLE = getLEIndex();
      double[] frame = getChordFrame(nLE);
      // Index 0 is the LE and index nLE maps to point 0 (the upper TE), so the line runs from LE
      // to TE.
      DoublePoint[] result = new DoublePoint[nLE + 1];
      if (frame[4] <= 0.0)
      {
         for (int j = 0; j <= nLE; j++)
         {
            result[j] = new DoublePoint(Points[nLE - j]);
         }
         return result;
      }
      double[][] c = toChordFrame(frame);
      double[] xi = c[0];
      double[] eta = c[1];
      for (int j = 0; j <= nLE; j++)
      {
         int k = nLE - j;
         // Averages the upper point's eta with the lower side interpolated at the same xi.
         double z = 0.5 * (eta[k] + sideEta(xi, eta, nLE, Points.length - 1, xi[k]));
         result[j] = new DoublePoint(frame[0] + frame[4] * (xi[k] * frame[2] - z * frame[3]),
                                     frame[1] + frame[4] * (xi[k] * frame[3] + z * frame[2]));
      }
      return result;
   }

   // twice the enclosed area, positive for counter-clockwise points
   double getDoubleArea()
   {
      double dArea = 0.0;
      for (int i = 0; i < Points.length; i++)
      {
         DoublePoint p = Points[i];
         // The modulo adds the closing edge from the last point back to point 0, across the TE
         // gap.
         DoublePoint q = Points[(i + 1) % Points.length];
         dArea += p.dX * q.dY - q.dX * p.dY;
      }
      return dArea;
   }

   // a new outward unit normal at point i
   public DoublePoint getUnitNormal(int i)
   {
      // A central difference, one-sided at the two ends.
      DoublePoint p1 = Points[Math.max(0, i - 1)];
      DoublePoint p2 = Points[Math.min(Points.length - 1, i + 1)];
      // (dy, -dx) is the right-hand normal of the tangent, which points outward on a
      // counter-clockwise contour. The sign is flipped below for clockwise points.
      DoublePoint n = new DoublePoint(p2.dY - p1.dY, p1.dX - p2.dX);
      n.setLength(getDoubleArea() < 0.0 ? -1.0 : 1.0);
      return n;
   }

   // per axis about the origin, in place
   public void Scale(DoublePoint f)
   {
      for (int i = 0; i < Points.length; i++)
      {
         Points[i].dX *= f.dX;
         Points[i].dY *= f.dY;
      }
      // Keeps ArcLength, thickness and camber consistent with the moved points.
      refresh();
   }

   public void Scale(double f)
   {
      Scale(new DoublePoint(f, f));
   }

   public void Translate(DoublePoint d)
   {
      for (int i = 0; i < Points.length; i++)
      {
         Points[i].add(d.dX, d.dY);
      }
      refresh();
   }

   // copies the points to x[nOffset+i], y[nOffset+i]
   public void getPoints(double[] x, double[] y, int nOffset)
   {
      for (int i = 0; i < PointCount; i++)
      {
         x[nOffset + i] = Points[i].dX;
         y[nOffset + i] = Points[i].dY;
      }
   }

   // an <element> block, every line starting with sIndent
   public String toXML(String sIndent)
   {
      String sLT = System.lineSeparator();
      StringBuilder sb = new StringBuilder();
      sb.append(sIndent).append("<element>").append(sLT);
      sb.append(sIndent).append(" <count>").append(PointCount).append("</count>").append(sLT);
      for (int i = 0; i < PointCount; i++)
      {
         sb.append(sIndent).append(" <point><x>").append(Points[i].dX).append("</x><y>")
           .append(Points[i].dY).append("</y></point>").append(sLT);
      }
      sb.append(sIndent).append("</element>").append(sLT);
      return sb.toString();
   }

   // n points along a cubic spline over the arc length, cosine spaced on either side of the LE;
   // the end points are kept and for odd n the middle point lies on the LE
   void ReSpline(int n)
   {
      // knots without repeated points
      int nKnots = 0;
      double[] s = new double[Points.length];
      double[] x = new double[Points.length];
      double[] y = new double[Points.length];
      for (int i = 0; i < Points.length; i++)
      {
         // Only strictly growing arc lengths become knots. Repeated points would give a zero
         // interval in the spline, and binarySearch needs sorted knots.
         if ((i == 0) || (ArcLength[i] > s[nKnots - 1]))
         {
            s[nKnots] = ArcLength[i];
            x[nKnots] = Points[i].dX;
            y[nKnots] = Points[i].dY;
            nKnots++;
         }
      }
      // With fewer than 2 distinct knots, the element is left unchanged.
      if (nKnots < 2)
      {
         return;
      }
      s = Arrays.copyOf(s, nKnots);
      x = Arrays.copyOf(x, nKnots);
      y = Arrays.copyOf(y, nKnots);
      double[] mx = splineMoments(s, x);
      double[] my = splineMoments(s, y);

      // refine the LE between the neighbours of the discrete LE: farthest from the TE midpoint
      int nLE = getLEIndex();
      double dTEX = 0.5 * (Points[0].dX + Points[Points.length - 1].dX);
      double dTEY = 0.5 * (Points[0].dY + Points[Points.length - 1].dY);
      // Indexing ArcLength of the old points matches the knot parameter s, because repeated points
      // add no length.
      double a = ArcLength[Math.max(0, nLE - 1)];
      double b = ArcLength[Math.min(Points.length - 1, nLE + 1)];
      double g = 0.5 * (Math.sqrt(5.0) - 1.0);
      // Golden-section search for a maximum. 60 steps shrink the bracket by 0.618^60, about 3e-13.
      for (int k = 0; k < 60; k++)
      {
         double s1 = b - g * (b - a);
         double s2 = a + g * (b - a);
         double d1 = Math.hypot(spline(s, x, mx, s1) - dTEX, spline(s, y, my, s1) - dTEY);
         double d2 = Math.hypot(spline(s, x, mx, s2) - dTEX, spline(s, y, my, s2) - dTEY);
         if (d1 > d2)
         {
            b = s2;
         }
         else
         {
            a = s1;
         }
      }
      double sLE = 0.5 * (a + b);
      double sEnd = s[nKnots - 1];

      // Example: n = 101 gives m = 50, and i = 50 gives cos(pi) = -1, so t is exactly sLE. For
      // even n, the lower side gets one interval more.
      int m = (n - 1) / 2;
      DoublePoint[] newPoints = new DoublePoint[n];
      for (int i = 0; i < n; i++)
      {
         double t;
         if (i <= m)
         {
            t = sLE * 0.5 * (1.0 - Math.cos(Math.PI * i / m));
         }
         else
         {
            t = sLE + (sEnd - sLE) * 0.5 * (1.0 - Math.cos(Math.PI * (i - m) / (n - 1 - m)));
         }
         newPoints[i] = new DoublePoint(spline(s, x, mx, t), spline(s, y, my, t));
      }
      // The ends are copied, not evaluated on the spline, so the TE points stay exactly as they
      // were.
      newPoints[0] = new DoublePoint(Points[0]);
      newPoints[n - 1] = new DoublePoint(Points[Points.length - 1]);
      Points = newPoints;
      refresh();
   }

   // second derivatives of the natural cubic spline through (s[i], v[i])
   private static double[] splineMoments(double[] s, double[] v)
   {
      int n = s.length;
      double[] m = new double[n];
      // Fewer than 3 knots leaves all moments 0, which makes the spline linear.
      if (n < 3)
      {
         return m;
      }
      // tridiagonal system for the inner moments, solved by the Thomas algorithm
      double[] c = new double[n];
      double[] d = new double[n];
      for (int i = 1; i < n - 1; i++)
      {
         double h0 = s[i] - s[i - 1];
         double h1 = s[i + 1] - s[i];
         double r = 6.0 * ((v[i + 1] - v[i]) / h1 - (v[i] - v[i - 1]) / h0);
         // Natural end conditions: m[0] = m[n-1] = 0. c[0] and d[0] stay 0, so the first row has
         // no lower-diagonal term.
         double diag = 2.0 * (h0 + h1) - h0 * c[i - 1];
         c[i] = h1 / diag;
         d[i] = (r - h0 * d[i - 1]) / diag;
      }
      for (int i = n - 2; i >= 1; i--)
      {
         m[i] = d[i] - c[i] * m[i + 1];
      }
      return m;
   }

   private static double spline(double[] s, double[] v, double[] m, double t)
   {
      int k = Arrays.binarySearch(s, t);
      if (k < 0)
      {
         // A miss returns -(insertion point) - 1, so this yields the knot just below t.
         k = -k - 2;
      }
      // Values of t outside the knots extrapolate the end intervals. t equal to the last knot uses
      // the last interval.
      k = Math.max(0, Math.min(s.length - 2, k));
      double h = s[k + 1] - s[k];
      double a = (s[k + 1] - t) / h;
      double b = (t - s[k]) / h;
      return a * v[k] + b * v[k + 1] + ((a * a * a - a) * m[k] + (b * b * b - b) * m[k + 1]) * h * h / 6.0;
   }
}
