/*
 * Builds four-digit-style thickness sections with a 2 % parabolic camber line as coordinate arrays
 * and wraps them in AirfoilGeometry objects, either as one element or as a main element with a
 * flap joined through the text format. The tests then check that resplining a deep copy keeps the
 * end points and the leading edge, and that point-in-section tests hold near thin trailing edges
 * and inside the flap. The section and single helpers also build the shapes for the inverse-design
 * and panel tests.
 */
package MH.AeroTools.Airfoils;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class AirfoilGeometryTest
{
   // upper TE -> LE -> lower TE, closed TE, 2 % camber, n odd
   static double[][] section(int n, double dThickness, double dShift)
   {
      double[][] xy = new double[2][n];
      // m is the leading-edge index, so n must be odd: for n = 41, m = 20 and i = 20 gives cos(pi)
      // = -1, so x = 0.
      int m = (n - 1) / 2;
      for (int i = 0; i < n; i++)
      {
         // Cosine spacing packs points at both ends: i = 0 gives x = 1 (upper trailing edge), i =
         // m gives x = 0 and i = n - 1 gives cos(2 pi) = 1, the lower trailing edge.
         double x = 0.5 * (1.0 + Math.cos(Math.PI * i / m));
         // The coefficients sum to zero at x = 1 (0.2969 - 0.126 - 0.3516 + 0.2843 - 0.1036 = 0),
         // which is what closes the trailing edge.
         double yt = 5.0 * dThickness * (0.2969 * Math.sqrt(x) - 0.126 * x - 0.3516 * x * x + 0.2843 * x * x * x - 0.1036 * x * x * x * x);
         // Peaks at 0.08 * 0.5 * 0.5 = 0.02 at mid chord, the 2 % camber.
         double yc = 0.08 * x * (1.0 - x);
         xy[0][i] = x + dShift;
         xy[1][i] = (i <= m) ? yc + yt : yc - yt;
      }
      return xy;
   }

   // one element of section(n, ...)
   static AirfoilGeometry single(int n, double dThickness)
   {
      double[][] xy = section(n, dThickness, 0.0);
      AirfoilGeometry theAirfoil = new AirfoilGeometry();
      theAirfoil.setPoints(n, xy[0], xy[1]);
      return theAirfoil;
   }

   // a main element and a flap behind it
   static AirfoilGeometry twoElements()
   {
      double[][] a = section(41, 0.12, 0.0);
      // The flap has unit chord, starts 0.05 behind the main element and so spans x = 1.05 to
      // 2.05.
      double[][] b = section(21, 0.08, 1.05);
      AirfoilGeometry theAirfoil = new AirfoilGeometry();
      // The flap is loaded first only to get its text form; the main element then replaces it.
      theAirfoil.setPoints(b[0].length, b[0], b[1]);
      String sFlap = theAirfoil.toString();
      theAirfoil.setPoints(a[0].length, a[0], a[1]);
      // The 9999 9999 line between the two coordinate blocks makes fromString read them as two
      // elements, main element first.
      theAirfoil.fromString("Two", theAirfoil.toString() + "\n9999 9999\n" + sFlap);
      return theAirfoil;
   }

   @Test
   void reSplineKeepsEndsAndLeadingEdge()
   {
      AirfoilGeometry theAirfoil = twoElements();
      AirfoilGeometry theCopy = new AirfoilGeometry(theAirfoil);
      theCopy.ReSpline(51);
      assertEquals(41, theAirfoil.Element[0].PointCount);   // deep copy: the original is untouched
      for (int e = 0; e < 2; e++)
      {
         AirfoilElement a = theAirfoil.Element[e];
         AirfoilElement b = theCopy.Element[e];
         assertEquals(51, b.PointCount);
         assertEquals(51, b.Points.length);
         assertEquals(51, b.ArcLength.length);
         assertEquals(a.Points[0].dX, b.Points[0].dX, 0.0);
         assertEquals(a.Points[0].dY, b.Points[0].dY, 0.0);
         assertEquals(a.Points[a.PointCount - 1].dY, b.Points[50].dY, 0.0);
         // the middle point is the leading edge
         assertEquals(25, b.getLEIndex());
         // The leading edge is compared loosely because the new point distribution need not hit
         // the old nose point exactly.
         assertEquals(a.Points[a.getLEIndex()].dX, b.Points[25].dX, 1e-3);
         assertEquals(a.Points[a.getLEIndex()].dY, b.Points[25].dY, 1e-3);
      }
   }

   @Test
   void pointInside()
   {
      AirfoilGeometry theAirfoil = twoElements();
      assertTrue(theAirfoil.IsPointInside(new DoublePoint(0.3, 0.0)));
      assertTrue(theAirfoil.IsPointInside(new DoublePoint(1.3, 0.0)));   // in the flap
      assertFalse(theAirfoil.IsPointInside(new DoublePoint(0.3, 0.1)));
      // Just ahead of the nose, which sits at x = 0.
      assertFalse(theAirfoil.IsPointInside(new DoublePoint(-0.01, 0.0)));
      // thin trailing edge: thickness about 0.0012 at x = 0.99
      double yc = 0.08 * 0.99 * 0.01;
      assertTrue(theAirfoil.IsPointInside(new DoublePoint(0.99, yc)));
      // 0.002 is more than the half thickness of about 0.0006, so both offset points lie outside.
      assertFalse(theAirfoil.IsPointInside(new DoublePoint(0.99, yc + 0.002)));
      assertFalse(theAirfoil.IsPointInside(new DoublePoint(0.99, yc - 0.002)));
   }
}
