package MH.JavaFoil.Airfoil;

import MH.JavaFoil.GlobalSettings;

import java.text.NumberFormat;
import java.util.Vector;

import static java.lang.Math.*;

/**
 * The 11-parameter PARSEC section: each surface is y = sum a_n x^(n-1/2), n = 1..6, with the six
 * coefficients from a 6x6 linear system per side.
 */
public class Parsec11 extends AirfoilShape
{
   public Parsec11()
   {
      m_TypeName = GlobalSettings.getLocalString("P_PARSEC11");
      m_Comment  = GlobalSettings.getLocalString("C_PARSEC11");
   }

   /**
    * params: 0 leading-edge radius, 1..3 upper crest x, y and curvature, 4..6 lower crest x, y and
    * curvature, 7 trailing-edge ordinate, 8 trailing-edge thickness, 9 trailing-edge direction
    * [deg], 10 trailing-edge wedge angle [deg]. A value that is not finite counts as 0.
    */
   public Parsec11(int PointCount, double[] params)
   {
      // make sure that the point count is odd
      PointCount = PointCount/2+1 + PointCount/2;
      allocatePoints(PointCount);

      double[] p = new double[11];
      for (int i=0; i<11; i++)
      {
         // Infinite and NaN inputs become 0.
         p[i] = Double.isInfinite(params[i]) || Double.isNaN(params[i]) ? 0.0 : params[i];
      }
      double dAlpha = toRadians(p[9]);
      double dBeta  = toRadians(p[10]);
      // a_1 = ±sqrt(2 rLE), negative on the lower side. The trailing-edge ordinates are p7 ± half
      // of p8. The slopes are tan(direction ∓ half the wedge angle).
      double[] aUp = solveSide( sqrt(2.0*p[0]), p[1], p[2], p[3], p[7]+0.5*p[8], tan(dAlpha-0.5*dBeta));
      double[] aLo = solveSide(-sqrt(2.0*p[0]), p[4], p[5], p[6], p[7]-0.5*p[8], tan(dAlpha+0.5*dBeta));

      int nSteps = (PointCount-1)/2;
      for (int nCount=0; nCount<(PointCount+1)/2; nCount++)
      {
         double dX = 0.5*(1.0+cos(nCount*PI/nSteps));
         m_X[nCount] = dX;
         m_X[PointCount-1-nCount] = dX;
         m_Y[nCount] = evaluate(aUp, dX);
         m_Y[PointCount-1-nCount] = evaluate(aLo, dX);
      }
      // The name uses the crest ordinate difference as thickness and the upper crest x as its
      // location.
      makeName(p[2]-p[5], p[1], p[0]);
   }

   private static double evaluate(double[] a, double x)
   {
      double y = 0.0;
      for (int n=0; n<6; n++)
      {
         y += a[n]*pow(x, n+0.5);
      }
      return y;
   }

   /**
    * Coefficients of one surface: a_1 from the nose radius, and y, y' = 0, y'' at the crest xc,
    * y and y' at the trailing edge.
    */
   private static double[] solveSide(double a1, double xc, double yc, double yxx, double yTE, double dSlopeTE)
   {
      // Augmented matrix in which column 6 holds the right-hand sides.
      double[][] A = new double[6][7];
      // Row 0 fixes a_1 directly from the nose radius.
      A[0][0] = 1.0;
      A[0][6] = a1;
      for (int n=0; n<6; n++)
      {
         double e = n+0.5;
         A[1][n] = pow(xc, e);
         A[2][n] = e*pow(xc, e-1.0);
         A[3][n] = e*(e-1.0)*pow(xc, e-2.0);
         // At x = 1 every power is 1 and its derivative is the exponent.
         A[4][n] = 1.0;
         A[5][n] = e;
      }
      A[1][6] = yc;
      A[2][6] = 0.0;
      A[3][6] = yxx;
      A[4][6] = yTE;
      A[5][6] = dSlopeTE;
      // Gauss elimination with partial pivoting
      for (int k=0; k<6; k++)
      {
         int iPivot = k;
         for (int i=k+1; i<6; i++)
         {
            if (abs(A[i][k]) > abs(A[iPivot][k])) iPivot = i;
         }
         // Swaps the row arrays themselves, not their contents.
         double[] t = A[k]; A[k] = A[iPivot]; A[iPivot] = t;
         for (int i=k+1; i<6; i++)
         {
            double f = A[i][k]/A[k][k];
            for (int j=k; j<7; j++)
            {
               A[i][j] -= f*A[k][j];
            }
         }
      }
      double[] a = new double[6];
      for (int k=5; k>=0; k--)
      {
         double s = A[k][6];
         for (int j=k+1; j<6; j++)
         {
            s -= A[k][j]*a[j];
         }
         a[k] = s/A[k][k];
      }
      return a;
   }

   private void makeName(double Thickness, double ThicknessLocation, double LERadius)
   {
      NumberFormat theFormat = NumberFormat.getInstance(GlobalSettings.theLocale);
      theFormat.setGroupingUsed(false);
      theFormat.setMaximumFractionDigits(2);
      m_sName = "PARSEC t="+theFormat.format(100.0*Thickness)+"% x="+theFormat.format(100.0*ThicknessLocation)
              +"% rLE="+theFormat.format(100.0*LERadius)+"%";
   }

   @Override
   public Vector<AirfoilParameter> getParameters()
   {
      if (m_parameters == null)
      {
         m_parameters = new Vector<AirfoilParameter>();
         addParameter(new DoubleParameter(GlobalSettings.getLocalString("THK"),  "%", 10.0, 0.01, 99.9, 0.5));
         addParameter(new DoubleParameter(GlobalSettings.getLocalString("XTHK"), "%", 30.0, 0.01, 99.9, 1.0));
         addParameter(new DoubleParameter(GlobalSettings.getLocalString("TEA"),  "-", 5.0, 0.0, 45.0, 1.0));
         addParameter(new DoubleParameter(GlobalSettings.getLocalString("CCTL"), "-", 50.0, -100.0, 100.0, 1.0));
         addParameter(new DoubleParameter(GlobalSettings.getLocalString("RLE1")+"  R*:",
                                          "[%] "+GlobalSettings.getLocalString("RLE2"), 1.0, 0.0, 10.0, 0.1));
      }
      return m_parameters;
   }
}
