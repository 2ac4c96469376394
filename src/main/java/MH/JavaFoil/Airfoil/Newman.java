package MH.JavaFoil.Airfoil;

import MH.JavaFoil.GlobalSettings;

import java.text.NumberFormat;
import java.util.Vector;

import static java.lang.Math.*;

/**
 * Symmetric section of a circular nose (radius t/2, centre (t/2, 0)) and two straight flanks
 * tangent to it, meeting in a sharp trailing edge at (1, 0).
 */
public class Newman extends AirfoilShape
{
   public Newman()
   {
      m_TypeName = GlobalSettings.getLocalString("P_NEWMAN");
      m_Comment  = GlobalSettings.getLocalString("C_NEWMAN");
   }

   public Newman(int PointCount, double Thickness)
   {
      // make sure that the point count is odd
      PointCount = PointCount/2+1 + PointCount/2;
      allocatePoints(PointCount);

      double r = 0.5*Thickness;
      // tangent point of the flank: the radius to it is normal to the line to the trailing edge
      double dCos = r/(1.0-r);
      double xT = r+r*dCos;
      double yT = r*sqrt(1.0-dCos*dCos);

      int nSteps = (PointCount-1)/2;
      for (int nCount=0; nCount<(PointCount+1)/2; nCount++)
      {
         double dX = 0.5*(1.0+cos(nCount*PI/nSteps));
         double dY;
         if (dX <= xT)
         {
            // max catches small negative rounding at the nose.
            dY = sqrt(max(0.0, r*r-(dX-r)*(dX-r)));
         }
         else
         {
            dY = yT*(1.0-dX)/(1.0-xT);
         }
         m_X[nCount] = dX;
         // Both surfaces share x because the section is symmetric.
         m_X[PointCount-1-nCount] = dX;
         m_Y[nCount] = dY;
         m_Y[PointCount-1-nCount] = -dY;
      }
      makeName(Thickness);
   }

   private void makeName(double Thickness)
   {
      NumberFormat theFormat = NumberFormat.getInstance(GlobalSettings.theLocale);
      theFormat.setGroupingUsed(false);
      m_sName = "Newman "+theFormat.format((int)(100.0*Thickness))+"%";
   }

   @Override
   public Vector<AirfoilParameter> getParameters()
   {
      if (m_parameters == null)
      {
         m_parameters = new Vector<AirfoilParameter>();
         addParameter(new DoubleParameter(GlobalSettings.getLocalString("THK"), "%", 10.0, 0.01, 99.9, 0.5));
      }
      return m_parameters;
   }
}
