package MH.JavaFoil.Airfoil;

import MH.JavaFoil.GlobalSettings;

import java.text.NumberFormat;
import java.util.Vector;

import static java.lang.Math.*;

/**
 * NACA 6-series sections: a thickness form of the series 63 to 67 (or 63A to 65A) with the
 * a-family mean line. The thickness forms are derived here by an exact inverse conformal mapping
 * of the unit circle (Lighthill's method): the zero-lift surface speed rises to its maximum at
 * the series' chordwise position of minimum pressure and then falls to the trailing edge. The
 * A forms keep the basic form forward and run aft on a straight flank, tangent to the basic form,
 * to the trailing edge.
 */
public class NACA6 extends AirfoilShape
{
   // points on the circle for the mapping
   private static final int NMAP = 1024;
   // constants of the specified speed law (see mapForm), fitted once so that the 63 and 65 forms
   // follow the published 63-010 and 65-010 ordinates to about 0.1 % chord
   private static final double SPEED_RISE = 0.0428;
   private static final double NOSE = 0.0951;
   private static final double H_LE = 0.0823;
   private static final double RISE_EXP = 0.453;
   private static final double FALL_EXP = 1.444;
   // thickness forms already derived: [series-3 (+5 for A)] = {x[], y[]}, x rising, full thickness 1
   private static final double[][][] m_Forms = new double[8][][];

   public NACA6()
   {
      m_TypeName = GlobalSettings.getLocalString("P_NACA_6");
      m_Comment  = GlobalSettings.getLocalString("C_NACA6");
   }

   /**
    * ThicknessLocation picks the series (0.3 .. 0.7 for 63 .. 67), a is the mean-line parameter
    * (0 .. 1); bAModification gives the 63A .. 65A forms with the a=0.8 mean line.
    */
   public NACA6(int PointCount, double Thickness, double ThicknessLocation, double ClDesign, double a, boolean bAModification)
   {
      // make sure that the point count is odd
      PointCount = PointCount/2+1 + PointCount/2;
      // Both 100 and 101 become 101, so nCount = nSteps falls exactly on the leading edge.
      allocatePoints(PointCount);

      int nSeries = (int)round(10.0*ThicknessLocation);
      // Out-of-range locations are clamped. A forms exist only for 63..65, so 0.7 with
      // bAModification gives 65.
      nSeries = max(3, min(bAModification ? 5 : 7, nSeries));
      if (bAModification)
      {
         // A forms always take a = 0.8, whatever a was passed.
         a = 0.8;
      }
      a = max(0.0, min(1.0, a));
      double[][] theForm = getThicknessForm(nSeries, bAModification);

      int nSteps = (PointCount-1)/2;
      double dPhi, dX, dYt, dYc, dSt, dSn, dCs;
      // Cosine spacing runs from the trailing edge (nCount 0, x = 1) to the leading edge (nCount =
      // nSteps, x = 0). Each step fills the upper point from the front of the arrays and the lower
      // point mirrored from the back.
      for (int nCount=0; nCount<(PointCount+1)/2; nCount++)
      {
         dPhi = nCount*PI/nSteps;
         dX = 0.5*(1.0+cos(dPhi));
         dYt = Thickness*interpolate(theForm, dX);
         dYc = meanLine(dX, a, ClDesign);
         // the slope is infinite at both ends; take it one tenth of a step inward there
         if (dX < 1.0e-12)
         {
            dSt = meanSlope(0.5*(1.0+cos(PI-PI/10/nSteps)), a, ClDesign);
         }
         else if (dX > 0.999999999999)
         {
            dSt = meanSlope(0.5*(1.0+cos(PI/10/nSteps)), a, ClDesign);
         }
         else
         {
            dSt = meanSlope(dX, a, ClDesign);
         }
         // Sine and cosine of the mean-line angle, so the half thickness is laid off normal to the
         // mean line.
         dSn = dSt/sqrt(1.0+dSt*dSt);
         dCs = 1.0/sqrt(1.0+dSt*dSt);
         m_X[nCount] = dX-dYt*dSn;
         m_X[PointCount-1-nCount] = dX+dYt*dSn;
         m_Y[nCount] = dYc+dYt*dCs;
         m_Y[PointCount-1-nCount] = dYc-dYt*dCs;
      }
      makeName(nSeries, Thickness, ClDesign, a, bAModification);
   }

   // x ln|x|, taken as 0 at x=0
   private static double xlnx(double x)
   {
      // Avoids log(0); the limit of x ln|x| at 0 is 0.
      return (abs(x) < 1.0e-300) ? 0.0 : x*log(abs(x));
   }

   // ordinate of the a-family mean line
   private static double meanLine(double x, double a, double cl)
   {
      if (x <= 0.0 || x >= 1.0)
      {
         return 0.0;
      }
      // a = 1 takes the closed form, because the general formula divides by 1 - a.
      if (a > 0.999)
      {
         return -cl/(4.0*PI)*(xlnx(x)+xlnx(1.0-x));
      }
      double g = -1.0/(1.0-a)*(a*xlnx(a)*0.5-0.25*a*a+0.25);
      double h = 1.0/(1.0-a)*(0.5*(1.0-a)*xlnx(1.0-a)-0.25*(1.0-a)*(1.0-a))+g;
      return cl/(2.0*PI*(a+1.0))*(1.0/(1.0-a)*(0.5*(a-x)*xlnx(a-x)-0.5*(1.0-x)*xlnx(1.0-x)
             +0.25*(1.0-x)*(1.0-x)-0.25*(a-x)*(a-x))-xlnx(x)+g-h*x);
   }

   // slope of the a-family mean line, 0 < x < 1
   private static double meanSlope(double x, double a, double cl)
   {
      if (a > 0.999)
      {
         return cl/(4.0*PI)*(log(1.0-x)-log(x));
      }
      double g = -1.0/(1.0-a)*(a*xlnx(a)*0.5-0.25*a*a+0.25);
      double h = 1.0/(1.0-a)*(0.5*(1.0-a)*xlnx(1.0-a)-0.25*(1.0-a)*(1.0-a))+g;
      return cl/(2.0*PI*(a+1.0))*(1.0/(1.0-a)*(xlnx(1.0-x)-xlnx(a-x))-log(x)-1.0-h);
   }

   // half thickness of a form (full thickness 1) at x, linear between its points
   private static double interpolate(double[][] theForm, double x)
   {
      double[] fx = theForm[0];
      double[] fy = theForm[1];
      int lo = 0, hi = fx.length-1;
      // An x outside the form's range takes the end value.
      if (x <= fx[lo]) return fy[lo];
      if (x >= fx[hi]) return fy[hi];
      // Binary search, which needs fx rising.
      while (hi-lo > 1)
      {
         int mid = (lo+hi)/2;
         if (fx[mid] > x) hi = mid; else lo = mid;
      }
      return fy[lo]+(fy[hi]-fy[lo])*(x-fx[lo])/(fx[hi]-fx[lo]);
   }

   /**
    * Synchronized because m_Forms is shared static state.
    */
   private static synchronized double[][] getThicknessForm(int nSeries, boolean bA)
   {
      int nIndex = nSeries-3+(bA ? 5 : 0);
      if (m_Forms[nIndex] == null)
      {
         double xPeak = 0.1*nSeries;
         double xm = xPeak;
         double[][] theForm = mapForm(xm);
         // move the specified peak until the speed peak of the section sits at xPeak
         for (int nIter=0; nIter<6; nIter++)
         {
            xm += xPeak-theForm[2][0];
            theForm = mapForm(xm);
         }
         double[] fx = theForm[0];
         double[] fy = theForm[1];
         int n = fx.length;
         int iMax = 0;
         for (int i=0; i<n; i++)
         {
            if (fy[i] > fy[iMax]) iMax = i;
         }
         // Scales the largest ordinate to 0.5 so the full thickness is 1 and Thickness multiplies
         // it directly.
         double dScale = 0.5/fy[iMax];
         for (int i=0; i<n; i++)
         {
            fy[i] *= dScale;
         }
         if (bA)
         {
            // straight flank from the trailing edge, tangent to the basic form
            int iTan = iMax;
            // Stops before the last point, where x = 1 and 1 - x would be zero.
            for (int i=iMax; i<n-1; i++)
            {
               // The largest y/(1-x) aft of the crest marks where a line from (1, 0) touches the
               // form.
               if (fy[i]/(1.0-fx[i]) > fy[iTan]/(1.0-fx[iTan])) iTan = i;
            }
            for (int i=iTan+1; i<n; i++)
            {
               // Points aft of iTan are replaced by that line; the form up to iTan is kept.
               fy[i] = fy[iTan]*(1.0-fx[i])/(1.0-fx[iTan]);
            }
         }
         m_Forms[nIndex] = new double[][] {fx, fy};
      }
      return m_Forms[nIndex];
   }

   /**
    * Maps the unit circle (trailing edge at phi=0) onto a symmetric section whose zero-lift speed
    * is q = (1 + k h(x)) 2|cos(phi/2)| / sqrt(4cos^2(phi/2) + d^2): h rises from H_LE at the leading
    * edge to 1 at xm as a power of x/xm and falls aft as a power of (x-xm)/(1-xm) to a trailing-edge
    * value c that is set so that the contour closes.
    * dz/dzeta = (1 - 1/zeta) exp(sum a_n zeta^-n). Returns {x[], y[], {x of the speed peak}}
    * for the upper surface, leading edge first, chord 1.
    */
   private static double[][] mapForm(double xm)
   {
      int N = NMAP;
      double[] cs = new double[N];
      double[] sn = new double[N];
      double[] base = new double[N];
      for (int i=0; i<N; i++)
      {
         cs[i] = cos(2.0*PI*i/N);
         sn[i] = sin(2.0*PI*i/N);
         // Since 2(1+cos phi) = 4cos^2(phi/2), this is ln sqrt(4cos^2(phi/2) + d^2) from the speed
         // law, with d = NOSE.
         base[i] = 0.5*log(2.0*(1.0+cs[i])+NOSE*NOSE);
      }
      // closure needs a_1 = 1; a_1 falls as the trailing-edge value c of h rises
      double cLo = -15.0, cHi = 1.0;
      // Sixty halvings of an interval of width 16 leave far less than double precision.
      for (int nIter=0; nIter<60; nIter++)
      {
         double c = 0.5*(cLo+cHi);
         double a1 = 0.0;
         for (int i=0; i<N; i++)
         {
            a1 += potential(base[i], cs[i], xm, c)*cs[i];
         }
         // 2/N times the cosine sum is the discrete Fourier coefficient a_1. A value above 1 means
         // c must rise.
         if (2.0*a1/N > 1.0) cLo = c; else cHi = c;
      }
      double c = 0.5*(cLo+cHi);
      double[] P = new double[N];
      for (int i=0; i<N; i++)
      {
         P[i] = potential(base[i], cs[i], xm, c);
      }
      int M = N/2;
      double[] an = new double[M+1];
      for (int k=0; k<=M; k++)
      {
         double s = 0.0;
         for (int i=0; i<N; i++)
         {
            // The table entry at k*i mod N is cos(2 pi k i / N).
            s += P[i]*cs[(int)(((long)k*i)%N)];
         }
         // The constant and the highest term take half weight, as in the real discrete Fourier
         // series.
         an[k] = ((k == 0 || k == M) ? 1.0 : 2.0)*s/N;
      }
      // Set exactly after the bisection, so closure does not depend on its tolerance.
      an[1] = 1.0;
      // dz/dphi on the upper half, phi from 0 (trailing edge) to pi (leading edge)
      double[] dzx = new double[M+1];
      double[] dzy = new double[M+1];
      int iPeak = 1;
      double qPeak = 0.0;
      for (int i=0; i<=M; i++)
      {
         double wr = 0.0, wi = 0.0;
         for (int k=0; k<=M; k++)
         {
            int j = (int)(((long)k*i)%N);
            wr += an[k]*cs[j];
            // Evaluates w = sum a_k e^(-i k phi) on the circle.
            wi -= an[k]*sn[j];
         }
         double e = exp(wr);
         double ex = e*cos(wi), ey = e*sin(wi);
         // i (e^(i phi) - 1) = -sin(phi) + i (cos(phi) - 1)
         double fx = -sn[i], fy = cs[i]-1.0;
         dzx[i] = fx*ex-fy*ey;
         dzy[i] = fx*ey+fy*ex;
         if (i > 0 && i < M)
         {
            // Surface speed relative to the free stream. Both ends are skipped because sin(phi)
            // and dz/dphi vanish there.
            double q = 2.0*sn[i]/hypot(dzx[i], dzy[i]);
            if (q > qPeak)
            {
               qPeak = q;
               iPeak = i;
            }
         }
      }
      double[] zx = new double[M+1];
      double[] zy = new double[M+1];
      double dPhi = 2.0*PI/N;
      for (int i=1; i<=M; i++)
      {
         // Trapezoidal rule from the trailing edge (phi = 0) to the leading edge (phi = pi).
         zx[i] = zx[i-1]+0.5*(dzx[i]+dzx[i-1])*dPhi;
         zy[i] = zy[i-1]+0.5*(dzy[i]+dzy[i-1])*dPhi;
      }
      double dChord = zx[0]-zx[M];
      double[] x = new double[M+1];
      double[] y = new double[M+1];
      for (int i=0; i<=M; i++)
      {
         // Reversed so index 0 is the leading edge and x rises from 0 to 1.
         x[M-i] = (zx[i]-zx[M])/dChord;
         y[M-i] = zy[i]/dChord;
      }
      // Removes rounding left at the leading edge.
      x[0] = 0.0;
      y[0] = 0.0;
      // iPeak counts from the trailing edge, hence M - iPeak after the reversal.
      return new double[][] {x, y, {x[M-iPeak]}};
   }

   // Re(w) on the circle for the specified speed law
   private static double potential(double dBase, double dCos, double xm, double c)
   {
      // phi = 0 gives x = 1, and phi = pi gives x = 0.
      double x = 0.5*(1.0+dCos);
      // Both branches give h = 1 at xm, and the aft branch gives c at x = 1.
      double h = (x <= xm) ? H_LE+(1.0-H_LE)*pow(x/xm, RISE_EXP) : 1.0-(1.0-c)*pow((x-xm)/(1.0-xm), FALL_EXP);
      return dBase-log(1.0+SPEED_RISE*h);
   }

   private void makeName(int nSeries, double Thickness, double ClDesign, double a, boolean bA)
   {
      NumberFormat theFormat = NumberFormat.getInstance(GlobalSettings.theLocale);
      theFormat.setGroupingUsed(false);
      // truncated digits, e.g. "NACA 64-212" or "NACA 64A212"
      String sThickness = theFormat.format((int)(100.0*Thickness));
      // Keeps two thickness digits, so 9 becomes "09".
      if (Thickness < 0.1)
      {
         sThickness = "0"+sThickness;
      }
      m_sName = "NACA 6"+nSeries+(bA ? "A" : "-")+theFormat.format((int)(10.0*ClDesign))+sThickness;
      // a is named only when it differs from the default 1. A forms always use 0.8 and never show
      // it.
      if (!bA && a < 0.999)
      {
         m_sName = m_sName+", a="+theFormat.format(a);
      }
   }

   @Override
   public Vector<AirfoilParameter> getParameters()
   {
      if (m_parameters == null)
      {
         m_parameters = new Vector<AirfoilParameter>();
         addParameter(new DoubleParameter(GlobalSettings.getLocalString("THK"),   "%", 10.0, 0.01, 99.9, 0.5));
         addParameter(new DoubleParameter(GlobalSettings.getLocalString("XTHK"),  "%", 40.0, 30.0, 70.0, 10.0));
         addParameter(new DoubleParameter(GlobalSettings.getLocalString("CLDES"), "-", 0.5,  0.0,  2.0,  0.1));
         addParameter(new DoubleParameter("a", "-", 1.0, 0.0, 1.0, 0.1));
         addParameter(new BoolParameter(GlobalSettings.getLocalString("AMOD"), false));
      }
      return m_parameters;
   }
}
