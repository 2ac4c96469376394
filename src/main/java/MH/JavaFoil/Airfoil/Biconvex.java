/*
 * Builds a symmetric biconvex section whose half-thickness follows A*(x - x^n). The exponent n
 * puts the thickest point at the requested location, and A makes the maximum total thickness equal
 * Thickness. Point order, odd point count and cosine spacing match the other shapes: tail, upper
 * side, nose, lower side.
 */
package MH.JavaFoil.Airfoil;

import MH.JavaFoil.GlobalSettings;

import java.text.NumberFormat;
import java.util.Vector;

public class Biconvex extends AirfoilShape
{
	public Biconvex()
	{
      m_TypeName = GlobalSettings.getLocalString("P_BICONVEX");
      m_Comment = GlobalSettings.getLocalString("C_BICONVEX");
	}
	
	public Biconvex(int PointCount, double Thickness, double ThicknessLocation)
	{
      PointCount = (PointCount/2+1)+(PointCount/2); // make sure it is an odd number, 1 single point at LE, 2,4,6 double points

      allocatePoints(PointCount);

      int nSteps = (PointCount-1)/2;

      // The curve only reaches its maximum at or behind mid-chord, so a location below 0.5 is
      // mirrored, e.g. 0.3 becomes 0.7, and each x is mirrored back in the loop.
      double xtc = (ThicknessLocation<0.5)?(1.-ThicknessLocation):ThicknessLocation;
      double n=getExponent(xtc);
      // At the peak x=(1/n)^(1/(n-1)) the term x-x^n equals (1-1/n)(1/n)^(1/(n-1)), so A makes the
      // half-thickness there Thickness/2; for n=2, A=2*Thickness and y(0.5)=Thickness/2.
      double A=Thickness*Math.pow(n,n/(n-1.))/2./(n-1.);

      for(int nCount=0; nCount<(PointCount+1)/2; nCount++)
      {
         double dPhi=(double)nCount*Math.PI/(double)(nSteps);
         double dX = 0.5*(1.+Math.cos(dPhi));
         xtc = (ThicknessLocation<0.5)?(1.0-dX):dX;
         double dY=A*(xtc-Math.pow(xtc,n));
         m_X[nCount] = dX;
         m_X[PointCount-1-nCount] = dX;
         m_Y[nCount] = dY;
         m_Y[PointCount-1-nCount] = -dY;
      }
      makeName(Thickness);
	}
	
    /**
     * Newton iteration for the n whose peak of x-x^n, (1/n)^(1/(n-1)), equals xt, starting from
     * n=2, which already gives 0.5. Locations near 0 or 1 skip the iteration and return 0 or a
     * very large exponent.
     */
    private double getExponent(double xt)
	{
	   double dn=0;
	   double n=0;
	   //=====================================================================
	   //-----------------   estimate exponent for symmetric section
	   //=====================================================================
	   if(xt<0.001)
		  n=0;
	   else
		  if(xt>0.999)
			 n=1.797693134862316E302;
		  else
		  {
			 n=2.;
			 do
			 {
				double xtguess;
				double dxtdn;
				if(n==1.0)
				{
				   xtguess=1.0/Math.exp(1.0);
				   dxtdn=1.0/(2.0*Math.exp(1.0));
				}
				else
				if(n==0.0)
				{
				   xtguess=0.0;
				   dxtdn=1.0;
				}
				else
				{
				   xtguess=Math.pow(1.0/n,1.0/(n-1.0));
				   dxtdn=Math.pow(n-1.0,-2.0)*xtguess*(Math.log(n)+1.0/n-1);
				}
				// Steps only while the slope is positive, and n is clamped at zero; the loop ends
				// once a step is below 1e-9.
				if((dxtdn>0.0))
				{
				   dn=(xt-xtguess)/dxtdn;
				   n=Math.max(0.0,n+dn);
				}
				else
					dn=0.0;
			 } while(Math.abs(dn)>0.000000001);
		  }
	   // Moves n off exactly 1, where the exponent 1/(n-1) and the constructor's division by n-1
	   // are undefined.
	   if(n==1.0)
		  n+=0.000000001;
	   return n;
	}

    private void makeName(double Thickness)
    {
		 NumberFormat theFormat = NumberFormat.getInstance(GlobalSettings.theLocale);
		 theFormat.setGroupingUsed(false);
		 // Thickness is truncated to a whole percent, e.g. 0.125 gives 12%.
		 String m_sThickness = theFormat.format((int)(Thickness*100));
		
		 m_sName = GlobalSettings.getLocalString("P_BICONVEX") + " " + m_sThickness + "%";
    }
	
	public Vector<AirfoilParameter> getParameters()
	{
	   if(m_parameters == null)
	   {
		  m_parameters = new Vector<AirfoilParameter>();
		  addParameter(new DoubleParameter(GlobalSettings.getLocalString("THK"), "%", 10.00, 0.01, 100.00, 0.5));
		  addParameter(new DoubleParameter(GlobalSettings.getLocalString("XTHK"), "%", 10.00, 0.01, 100.00, 1.0));
	   }
	   return m_parameters;  
	}
}
