/*
 * Checks InverseMGM on a single-element 12 % section at 2° incidence, computing Cp with a fresh
 * PanelAnalysis before and after design steps. A target equal to the current Cp must leave every
 * point unchanged; a target with extra suction on the upper side must lower the RMS Cp error on
 * each of four steps, lift the surface under the bump and keep the trailing edge points, point
 * count and leading-edge index. Steps modify the airfoil passed to the designer in place.
 */
package MH.AeroTools.Airfoils;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

public class InverseMGMTest
{
   private static final double ALFA = Math.toRadians(2.0);

   /**
    * Cp of every point of element 0 in incompressible, unswept flow at ALFA, the same conditions
    * the designer is given.
    */
   private static double[] currentCp(AirfoilGeometry theAirfoil) throws GroundEffectException
   {
      PanelAnalysis theAnalysis = new PanelAnalysis(theAirfoil);
      theAnalysis.setMach(0.0);
      theAnalysis.setSweepAngle(0.0);
      theAnalysis.setAlfa(ALFA);
      double[] dCp = new double[theAirfoil.Element[0].PointCount];
      for (int i = 0; i < dCp.length; i++)
      {
         dCp[i] = theAnalysis.getCp(0, i);
      }
      return dCp;
   }

   /**
    * RMS difference over all points; differences of 0.1 and -0.1 give sqrt(0.02 / 2) = 0.1.
    */
   private static double error(double[] dCp, double[] dTarget)
   {
      double dSum = 0.0;
      for (int i = 0; i < dCp.length; i++)
      {
         dSum += (dCp[i] - dTarget[i]) * (dCp[i] - dTarget[i]);
      }
      return Math.sqrt(dSum / dCp.length);
   }

   private static InverseMGM makeDesigner(AirfoilGeometry theAirfoil, double[] dTarget)
   {
      InverseMGM theDesigner = new InverseMGM(theAirfoil);
      theDesigner.setMach(0.0);
      theDesigner.setSweepAngle(0.0);
      theDesigner.setTargetCp(0, ALFA, dTarget);
      theDesigner.setRelaxExponent(50.0);
      theDesigner.setRelaxBase(0.1);
      return theDesigner;
   }

   @Test
   public void untouchedTargetKeepsShape() throws GroundEffectException
   {
      AirfoilGeometry theAirfoil = AirfoilGeometryTest.single(81, 0.12);
      AirfoilGeometry theOriginal = new AirfoilGeometry(theAirfoil);
      // With the target equal to the present Cp, Step should find nothing to change, to 1e-12.
      InverseMGM theDesigner = makeDesigner(theAirfoil, currentCp(theAirfoil));
      theDesigner.Step();
      theDesigner.Step();
      DoublePoint[] pts = theAirfoil.Element[0].Points;
      for (int i = 0; i < pts.length; i++)
      {
         assertEquals(theOriginal.Element[0].Points[i].dX, pts[i].dX, 1e-12);
         assertEquals(theOriginal.Element[0].Points[i].dY, pts[i].dY, 1e-12);
      }
   }

   @Test
   public void moreSuctionMovesSurfaceOutAndConverges() throws GroundEffectException
   {
      AirfoilGeometry theAirfoil = AirfoilGeometryTest.single(81, 0.12);
      AirfoilElement theElement = theAirfoil.Element[0];
      int nCount = theElement.PointCount;
      int nLE = theElement.getLEIndex();
      double[] dY0 = new double[nCount];
      for (int i = 0; i < nCount; i++)
      {
         dY0[i] = theElement.Points[i].dY;
      }

      // target: 0.2 more suction, a smooth bump over x = 0.3 .. 0.7 of the upper side
      double[] dTarget = currentCp(theAirfoil);
      // Stays -1 if no upper-side point lies within 0.03 of x = 0.5; with 81 cosine-spaced points
      // one does.
      int nBump = -1;
      for (int i = 0; i < nLE; i++)
      {
         double dX = theElement.Points[i].dX;
         if (dX > 0.3 && dX < 0.7)
         {
            // sin² bump, zero at x = 0.3 and 0.7 and 0.2 lower at x = 0.5; lower Cp means more
            // suction.
            dTarget[i] -= 0.2 * Math.pow(Math.sin(Math.PI * (dX - 0.3) / 0.4), 2);
            if (Math.abs(dX - 0.5) < 0.03) nBump = i;
         }
      }
      InverseMGM theDesigner = makeDesigner(theAirfoil, dTarget);

      // Error before any step, so the first step must already improve on it.
      double dError = error(currentCp(theAirfoil), dTarget);
      for (int nStep = 0; nStep < 4; nStep++)
      {
         theDesigner.Step();
         double dNew = error(currentCp(theAirfoil), dTarget);
         assertTrue(dNew < dError, "step " + nStep + ": " + dNew + " >= " + dError);
         dError = dNew;
      }
      // On the upper side more suction should move the surface up by more than 1e-4.
      assertTrue(theElement.Points[nBump].dY > dY0[nBump] + 1e-4);
      // the trailing edge stays as it was
      assertEquals(dY0[0], theElement.Points[0].dY, 1e-12);
      assertEquals(dY0[nCount - 1], theElement.Points[nCount - 1].dY, 1e-12);
      // The design step keeps the point distribution: same count, array length and nose index.
      assertEquals(nCount, theElement.PointCount);
      assertEquals(nCount, theElement.Points.length);
      assertEquals(nLE, theElement.getLEIndex());
   }
}
