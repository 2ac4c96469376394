/*
 * Checks PanelAnalysis against a Joukowsky section with a known exact lift, the free-stream limit
 * of the field velocity and zero velocity inside the section. It also round-trips the
 * MachCorrector conversions between Cp, local Mach number and local velocity and compares the
 * critical Cp at Mach 0.7 with the value from PanelAnalysis.
 */
package MH.AeroTools.Airfoils;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

public class PanelAnalysisTest
{
   @Test
   public void joukowskyLiftIsExact() throws GroundEffectException
   {
      // circle through zeta = 1 with centre (-0.1, 0.08), mapped by z = zeta + 1/zeta
      double xc = -0.1, yc = 0.08, R = Math.hypot(1 - xc, yc), beta = Math.atan2(yc, 1 - xc);
      int N = 241;
      double[] x = new double[N], y = new double[N];
      for (int k = 0; k < N; k++)
      {
         // Starting at -beta puts k = 0 and k = N - 1 on zeta = 1: xc + R cos(beta) = 1 and yc - R
         // sin(beta) = 0.
         double th = -beta + 2 * Math.PI * k / (N - 1);
         double zr = xc + R * Math.cos(th), zi = yc + R * Math.sin(th), r2 = zr * zr + zi * zi;
         // zeta + 1/zeta, with 1/zeta = conj(zeta) / |zeta|².
         x[k] = zr + zr / r2;
         y[k] = zi - zi / r2;
      }
      double xmin = 2.0;
      for (int k = 0; k < N; k++)
      {
         xmin = Math.min(xmin, x[k]);
      }
      // The trailing edge maps to z = 2, so 2 - xmin is the chord; dividing by it scales the
      // section to unit chord.
      double c = 2.0 - xmin;
      for (int k = 0; k < N; k++)
      {
         x[k] /= c;
         y[k] /= c;
      }
      AirfoilGeometry g = new AirfoilGeometry();
      g.setPoints(N, x, y);
      PanelAnalysis p = new PanelAnalysis(g);
      double dAlfa = Math.toRadians(5.0);
      p.calculateForces(dAlfa);
      // Exact Joukowsky lift coefficient 8 pi R sin(alpha + beta) / c, for unit free stream and
      // chord c.
      assertEquals(8 * Math.PI * R * Math.sin(dAlfa + beta) / c, p.Cl, 5e-4);
   }

   @Test
   public void fieldVelocity() throws GroundEffectException
   {
      AirfoilGeometry g = AirfoilGeometryTest.single(101, 0.12);
      PanelAnalysis p = new PanelAnalysis(g);
      double dAlfa = Math.toRadians(5.0);
      p.setAlfa(dAlfa);
      // Far from the section the velocity tends to the free stream (cos alpha, sin alpha).
      DoublePoint v = p.getVelocity(new DoublePoint(1e4, -2e4));
      assertEquals(Math.cos(dAlfa), v.dX, 1e-4);
      assertEquals(Math.sin(dAlfa), v.dY, 1e-4);
      // At x = 0.3 the 12 % section is about 0.06 thick above its camber line, so y = 0.01 lies
      // inside, where the speed must be exactly zero.
      assertEquals(0.0, p.getVelocity(new DoublePoint(0.3, 0.01)).getLength(), 0.0);
   }

   @Test
   public void machCorrector()
   {
      for (double M : new double[] { 0.0, 0.3, 0.7 })
      {
         for (double dCp : new double[] { -1.5, -0.4, 0.0, 0.6 })
         {
            assertEquals(dCp, MachCorrector.CpLocalMach(M, MachCorrector.MachLocalCp(M, dCp)), 1e-9);
            assertEquals(dCp, MachCorrector.CpLocalV(M, MachCorrector.VLocalCp(M, dCp)), 1e-9);
            double v = MachCorrector.VLocalCp(M, dCp);
            assertEquals(MachCorrector.MachLocalCp(M, dCp), MachCorrector.MachLocalV(M, v), 1e-9);
         }
      }
      // Critical Cp at Mach 0.7, where the local flow reaches Mach 1.
      assertEquals(-0.779, MachCorrector.CpLocalMach(0.7, 1.0), 5e-4);
      PanelAnalysis p = new PanelAnalysis(new AirfoilGeometry());
      p.setMach(0.7);
      assertEquals(-0.779, p.CpCritical(), 5e-4);
      p.setMach(0.0);
      // At Mach 0 only finiteness is checked.
      assertTrue(Double.isFinite(p.CpCritical()) && Double.isFinite(p.VeloCritical()));
   }
}
