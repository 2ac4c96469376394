package MH.JavaFoil.Airfoil;

import static org.junit.jupiter.api.Assertions.*;

import MH.JavaFoil.GlobalSettings;

import java.lang.reflect.Field;
import java.util.ResourceBundle;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class GeneratorsTest
{
   private static final double INF = Double.POSITIVE_INFINITY;

   @BeforeAll
   static void loadBundle() throws Exception
   {
      // some generators put localized type names into their names; load the bundle without a GUI
      Field f = GlobalSettings.class.getDeclaredField("theBundle");
      f.setAccessible(true);
      if (f.get(null) == null)
      {
         f.set(null, ResourceBundle.getBundle("MH.JavaFoil.Localized"));
      }
   }

   @Test
   void naca6ThicknessCamberAndStraightAFlank()
   {
      AirfoilShape s = new NACA6(201, 0.12, 0.4, 0.2, 1.0, false);
      double[] x = s.getX(), y = s.getY();
      int n = x.length;
      double tMax = 0.0, cMax = 0.0, xc = 0.0;
      // i and n-1-i are upper and lower points at one station, relying on a symmetric point
      // layout.
      for (int i=0; i<n/2; i++)
      {
         tMax = Math.max(tMax, y[i]-y[n-1-i]);
         double c = 0.5*(y[i]+y[n-1-i]);
         if (c > cMax) { cMax = c; xc = 0.5*(x[i]+x[n-1-i]); }
      }
      assertEquals("NACA 64-212", s.getName());
      assertEquals(0.12, tMax, 1e-3);
      // a=1 mean line: y_max = cl ln2 / (4 pi) at mid chord
      assertEquals(0.2*Math.log(2.0)/(4.0*Math.PI), cMax, 1e-4);
      assertEquals(0.5, xc, 0.02);

      // 64A form: the aft upper surface is a straight line to the trailing edge
      s = new NACA6(201, 0.10, 0.4, 0.0, 0.8, true);
      x = s.getX(); y = s.getY();
      assertEquals("NACA 64A010", s.getName());
      // k from point 5; every aft upper point with x > 0.9 must share y / (1 - x), a straight line
      // to (1, 0).
      double k = y[5]/(1.0-x[5]);
      for (int i=1; x[i]>0.9; i++)
      {
         assertEquals(k, y[i]/(1.0-x[i]), 1e-9);
      }
   }

   @Test
   void parsecCrestAndTrailingEdgeAngle()
   {
      // the asserts tie 0.3 and 0.06 to the upper crest, 0.3 and -0.06 to the lower crest, and
      // 10.0 to the wedge angle in degrees.
      double[] p = {0.01, 0.3, 0.06, -0.5, 0.3, -0.06, 0.5, INF, INF, INF, 10.0};
      AirfoilShape s = new Parsec11(201, p);
      double[] x = s.getX(), y = s.getY();
      int n = x.length, iUp = 0, iLo = 0;
      for (int i=0; i<n; i++)
      {
         if (y[i] > y[iUp]) iUp = i;
         if (y[i] < y[iLo]) iLo = i;
      }
      assertEquals(0.06, y[iUp], 1e-5);
      assertEquals(0.3, x[iUp], 0.01);
      assertEquals(-0.06, y[iLo], 1e-5);
      assertEquals(0.3, x[iLo], 0.01);
      // with 201 points the middle one is the leading edge at x = 0.
      assertEquals(0.0, x[(n-1)/2], 1e-12);
      // wedge angle between the last upper and lower segments, in degrees
      double dAngle = Math.toDegrees(Math.atan2(y[1]-y[0], x[0]-x[1])+Math.atan2(y[n-1]-y[n-2], x[n-1]-x[n-2]));
      assertEquals(10.0, dAngle, 0.2);
   }

   @Test
   void newmanNoseRadiusThicknessAndFlanks()
   {
      // nose radius r is half the thickness, a circle centred at (r, 0).
      double t = 0.12, r = 0.5*t;
      AirfoilShape s = new Newman(201, t);
      double[] x = s.getX(), y = s.getY();
      double yMax = 0.0, yMin = 0.0;
      for (int i=0; i<x.length; i++)
      {
         yMax = Math.max(yMax, y[i]);
         yMin = Math.min(yMin, y[i]);
         if (x[i] <= r)
         {
            assertEquals(r, Math.hypot(x[i]-r, y[i]), 1e-12);
         }
         else if (x[i] > 0.3 && x[i] < 1.0)
         {
            // straight flanks to the trailing edge: |y| / (1-x) is the same everywhere aft
            assertEquals(y[1]/(1.0-x[1]), Math.abs(y[i])/(1.0-x[i]), 1e-9);
         }
      }
      assertEquals(t, yMax-yMin, 1e-3);
      assertEquals(1.0, x[0], 1e-12);
   }

   @Test
   void ownParametersAndSmoothContours()
   {
      // each shape type keeps its own parameter list and type name
      AirfoilShape s = new Biconvex();
      // building another shape must not change this one's parameter list.
      new Axibody().getParameters();
      assertEquals(2, s.getParameters().size());
      assertEquals(GlobalSettings.getLocalString("P_BICONVEX"), s.getTypeName());

      // DHMTU: the forward curves join the aft upper curve at Xt and the straight lower segment at X1;
      // axibody: nose, middle and tail join at x1 and x2 without a step
      AirfoilShape[] theShapes = {new DHMTU(2001, 0.06, 0.3, 0.04, 0.2, 0.05, 0.6, 0.1, 1.0),
         new Axibody(2001, 0.10312, 0.067781, 0.017853, 0.013678, 0.588774, 0.785317, -0.41115, -0.050893)};
      for (AirfoilShape a : theShapes)
      {
         double[] y = a.getY();
         for (int i=1; i<y.length; i++)
         {
            // 2001 points make neighbours differ by under 2e-3 unless a join has a step.
            assertEquals(y[i-1], y[i], 2e-3, a.getName()+" "+i);
         }
      }

      // Rosner: the maximum thickness sits at the requested location
      s = new Rosner(2001, 0.12, 0.5, 0.01, 0.05);
      double[] x = s.getX(), y = s.getY();
      int n = x.length, iMax = 0;
      for (int i=0; i<n/2; i++)
      {
         if (y[i]-y[n-1-i] > y[iMax]-y[n-1-iMax]) iMax = i;
      }
      assertEquals(0.5, x[iMax], 0.003);

      // modified NACA 5-digit: a camber location beyond the fitted range keeps a positive camber line
      s = new NACA5M(201, 0.12, 0.3, 0.6);
      y = s.getY();
      for (int i=1; i<y.length/2; i++)
      {
         // y[i] + y[n-1-i] is twice the camber at that station.
         assertTrue(y[i]+y[y.length-1-i] > -1e-3, "camber at "+i);
      }
   }
}
