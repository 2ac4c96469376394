package MH.AeroTools.Airfoils;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

public class PanelAnalysisTest
{
   // NACA 00xx, cosine spacing, point 0 = upper trailing edge; open trailing edge of the
   // original polynomial, shifted up by dY
   static AirfoilGeometry naca00(double t, int h, double dY)
   {
      int N = 2 * h + 1;
      double[] x = new double[N], y = new double[N];
      for (int k = 0; k <= h; k++)
      {
         double s = 0.5 * (1 + Math.cos(Math.PI * k / h));
         double yt = 5 * t * (0.2969 * Math.sqrt(s) - 0.126 * s - 0.3516 * s * s + 0.2843 * s * s * s - 0.1015 * s * s * s * s);
         x[k] = x[N - 1 - k] = s;
         y[k] = dY + yt;
         y[N - 1 - k] = dY - yt;
      }
      AirfoilGeometry g = new AirfoilGeometry();
      g.setPoints(N, x, y);
      return g;
   }

   @Test
   public void liftAndMoment() throws GroundEffectException
   {
      PanelAnalysis p = new PanelAnalysis(naca00(0.12, 80, 0.0));
      p.calculateForces(0.0);
      assertEquals(0.0, p.Cl, 1e-9);
      assertEquals(0.0, p.Cm, 1e-9);

      AirfoilGeometry g = naca00(0.12, 80, 0.0);
      p = new PanelAnalysis(g);
      p.setAlfa(Math.toRadians(5.0));
      p.calculateForces(new int[] { 0 });
      p.calculateForces(new int[] { 0 });   // overwrites, never adds
      assertEquals(0.60, g.Element[0].Cl, 0.01);
      assertEquals(0.0, g.Element[0].Cm, 0.01);
      assertTrue(p.getVelocity(0, 40) > 1.0 && p.getVelocity(0, 120) < 0.0, "signed surface speed");
   }

   @Test
   public void joukowskyLiftIsExact() throws GroundEffectException
   {
      // circle through zeta = 1 with centre (-0.1, 0.08), mapped by z = zeta + 1/zeta
      double xc = -0.1, yc = 0.08, R = Math.hypot(1 - xc, yc), beta = Math.atan2(yc, 1 - xc);
      int N = 241;
      double[] x = new double[N], y = new double[N];
      for (int k = 0; k < N; k++)
      {
         double th = -beta + 2 * Math.PI * k / (N - 1);
         double zr = xc + R * Math.cos(th), zi = yc + R * Math.sin(th), r2 = zr * zr + zi * zi;
         x[k] = zr + zr / r2;
         y[k] = zi - zi / r2;
      }
      double xmin = 2.0;
      for (int k = 0; k < N; k++)
      {
         xmin = Math.min(xmin, x[k]);
      }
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
      assertEquals(8 * Math.PI * R * Math.sin(dAlfa + beta) / c, p.Cl, 5e-4);
   }

   @Test
   public void fieldVelocity() throws GroundEffectException
   {
      AirfoilGeometry g = naca00(0.12, 50, 0.0);
      PanelAnalysis p = new PanelAnalysis(g);
      double dAlfa = Math.toRadians(5.0);
      p.setAlfa(dAlfa);
      DoublePoint v = p.getVelocity(new DoublePoint(1e4, -2e4));
      assertEquals(Math.cos(dAlfa), v.dX, 1e-4);
      assertEquals(Math.sin(dAlfa), v.dY, 1e-4);
      assertEquals(0.0, p.getVelocity(new DoublePoint(0.3, 0.01)).getLength(), 0.0);
   }

   @Test
   public void groundEffect() throws GroundEffectException
   {
      AirfoilGeometry g = naca00(0.12, 50, 0.2);
      g.setGroundEffect(true);
      PanelAnalysis p = new PanelAnalysis(g);
      p.setAlfa(Math.toRadians(4.0));
      p.setPivot(new DoublePoint(0.25, 0.2));   // after setAlfa, as the boundary layer card does
      p.calculateForces(new int[] { 0 });
      PanelAnalysis pFree = new PanelAnalysis(naca00(0.12, 50, 0.2));
      pFree.calculateForces(Math.toRadians(4.0));
      assertEquals(0.48, pFree.Cl, 0.02);
      assertTrue(p.Cl > pFree.Cl + 0.03, "ground effect raises the lift: " + p.Cl);
      assertTrue(g.Element[0].Points[50].dY > 0.2, "the nose is turned up about the pivot");
      assertThrows(GroundEffectException.class, () -> p.setAlfa(Math.toRadians(25.0)));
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
      assertEquals(-0.779, MachCorrector.CpLocalMach(0.7, 1.0), 5e-4);
      PanelAnalysis p = new PanelAnalysis(new AirfoilGeometry());
      p.setMach(0.7);
      assertEquals(-0.779, p.CpCritical(), 5e-4);
      p.setMach(0.0);
      assertTrue(Double.isFinite(p.CpCritical()) && Double.isFinite(p.VeloCritical()));
   }
}
