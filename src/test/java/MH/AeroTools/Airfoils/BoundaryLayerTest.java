/*
 * Drives BoundaryLayer.Analysis on a unit flat plate described as a surface coordinate, a second
 * array left at zero and an edge velocity per point, with the stagnation point in the middle.
 * Results are compared with the Blasius laminar momentum thickness, a power-law turbulent skin
 * friction, forced transition positions and the trends of transition with Reynolds number,
 * roughness and transition model. Index 0 of Transition and Separation belongs to points before
 * the stagnation index, index 1 to those after it. Each run gets a fresh BoundaryLayer with its
 * model set before Analysis.
 */
package MH.AeroTools.Airfoils;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class BoundaryLayerTest
{
   /**
    * Stagnation index; each side gets N + 1 points including it.
    */
   private static final int N = 100;

   // flat plate of unit chord, both sides, cosine spacing; the leading-edge point N is the stagnation point
   private static double[][] plate()
   {
      // Row 0 is the running coordinate, row 1 stays zero, row 2 the edge velocity.
      double[][] p = new double[3][2 * N + 1];
      for (int i = 0; i <= 2 * N; i++)
      {
         // Runs from x = 1 at i = 0 down to 0 at i = N and back to 1 at i = 2N, e.g. i = 50 gives
         // 1 - cos(pi/4) = 0.293.
         p[0][i] = 1.0 - Math.cos(0.5 * Math.PI * Math.abs(i - N) / N);
         p[2][i] = i == N ? 0.0 : 1.0;
      }
      return p;
   }

   private static BoundaryLayer run(double[][] p, int nModel, double dRe, double dRough, double xTU, double xTL)
   {
      BoundaryLayer theLayer = new BoundaryLayer();
      theLayer.setTransitionModel(nModel);
      theLayer.Analysis(p[0], p[1], p[2], p[0].length, dRe, dRough, xTU, xTL);
      return theLayer;
   }

   @Test
   void flatPlateAndForcedTransition()
   {
      double[][] p = plate();
      // Transition locations of 1.0 keep the plate laminar to the end, 0.0 makes it turbulent from
      // the nose.
      BoundaryLayer lam = run(p, 1, 1.0e5, 0.0, 1.0, 1.0);
      BoundaryLayer tur = run(p, 1, 1.0e7, 0.0, 0.0, 0.0);
      BoundaryLayer forced = run(p, 1, 1.0e5, 0.0, 0.3, 0.6);
      // Samples every 25th point; the Blasius check uses only the side after the stagnation point,
      // while the turbulent check covers both sides beyond x = 0.2.
      for (int i = N / 4; i <= 2 * N; i += N / 4)
      {
         double x = p[0][i];
         if (i > N)
         {
            // Blasius momentum thickness 0.664 x / sqrt(Re x), allowed 2 % off.
            assertEquals(0.664 * x / Math.sqrt(1.0e5 * x), lam.Delta_2[i], 0.02 * lam.Delta_2[i], "Blasius at x=" + x);
            assertEquals(1, lam.BLMode[i]);
         }
         if (x > 0.2)
         {
            // Turbulent flat-plate friction 0.0576 Re_x^-0.2, allowed 10 % off.
            assertEquals(0.0576 * Math.pow(1.0e7 * x, -0.2), tur.Cf[i], 0.1 * tur.Cf[i], "turbulent Cf at x=" + x);
            assertEquals(2, tur.BLMode[i]);
         }
      }
      assertEquals(1.0, lam.Transition[0].dX, 1.0e-9);
      // With nothing happening before the trailing edge, the reported positions are at x = 1.
      assertEquals(1.0, lam.Separation[1].dX, 1.0e-9);
      assertEquals(0.3, forced.Transition[0].dX, 1.0e-3);
      assertEquals(0.6, forced.Transition[1].dX, 1.0e-3);
      for (int i = 0; i <= 2 * N; i++)
      {
         // Points before the stagnation index are the side of Transition[0], forced at 0.3.
         double xT = i < N ? 0.3 : 0.6;
         assertEquals(p[0][i] < xT ? 1 : 2, forced.BLMode[i], "x=" + p[0][i]);
      }
   }

   @Test
   void transitionMovesForwardWithReynoldsNumberAndRoughness()
   {
      double[][] p = plate();
      // Starting beyond the chord lets the first Reynolds number pass.
      double xLast = 2.0;
      for (double dRe : new double[] { 3.0e6, 5.0e6, 1.0e7 })
      {
         double x = run(p, 1, dRe, 0.0, 1.0, 1.0).Transition[0].dX;
         assertTrue(x < xLast, "Re " + dRe);
         xLast = x;
      }
      xLast = 2.0;
      double dCfLast = 0.0;
      for (int nRough = 0; nRough <= 3; nRough++)
      {
         double x = run(p, 1, 5.0e6, 2.0 * nRough, 1.0, 1.0).Transition[0].dX;
         // A fully turbulent run shows the roughness effect on friction at i = N/2, where x is
         // about 0.29.
         double dCf = run(p, 1, 5.0e6, 2.0 * nRough, 0.0, 0.0).Cf[N / 2];
         assertTrue(x < xLast && dCf > dCfLast, "roughness " + nRough);
         xLast = x;
         dCfLast = dCf;
      }
   }

   @Test
   void nineModelsDiffer()
   {
      // mildly decelerated plate
      double[][] p = plate();
      for (int i = 0; i <= 2 * N; i++)
      {
         // Velocity falls linearly to 0.9 at the trailing edge; the stagnation value stays zero.
         p[2][i] *= 1.0 - 0.1 * p[0][i];
      }
      double[] x = new double[11];
      for (int n = 0; n <= 10; n++)
      {
         x[n] = run(p, n, 1.0e7, 0.0, 1.0, 1.0).Transition[1].dX;
      }
      // e^n with N = 11, 9, 7, 5, 3: smaller N, earlier transition
      for (int n = 5; n <= 8; n++)
      {
         assertTrue(x[n] < x[n - 1] - 0.02, "model " + n);
      }
      assertTrue(Math.abs(x[1] - x[2]) > 0.05 && Math.abs(x[1] - x[3]) > 0.05 && Math.abs(x[2] - x[3]) > 0.05);
      assertTrue(x[1] < 0.5 && x[2] < 0.5 && x[3] < 0.5);
      // only laminar separation, which this mild gradient does not cause
      assertEquals(1.0, x[9], 1.0e-9);
      // Models 0 and 10 must give exactly the model 1 result.
      assertEquals(x[1], x[0], 0.0);
      assertEquals(x[1], x[10], 0.0);
   }

   @Test
   void strongAdverseGradientSeparates()
   {
      double[][] p = plate();
      for (int i = 0; i < N; i++)
      {
         // Only the side before the stagnation index decelerates, to 0.4 at the trailing edge; the
         // other side keeps velocity 1.
         p[2][i] = 1.0 - 0.6 * p[0][i];
      }
      BoundaryLayer tur = run(p, 1, 1.0e6, 0.0, 0.05, 0.05);
      assertTrue(tur.Separation[0].dX < 0.9);
      // Point 0 is on the trailing edge of the separated side, where the expected mode is 3 and
      // friction is zero.
      assertEquals(3, tur.BLMode[0]);
      assertEquals(0.0, tur.Cf[0], 0.0);
      assertEquals(1.0, tur.Separation[1].dX, 1.0e-9);
      assertEquals(2, tur.BLMode[2 * N]);
      // laminar: separation forces transition
      BoundaryLayer lam = run(p, 9, 1.0e5, 0.0, 1.0, 1.0);
      assertTrue(lam.Transition[0].dX < 0.5);
      assertEquals(1.0, lam.Transition[1].dX, 1.0e-9);
   }
}
