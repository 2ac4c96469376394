/*
 * Builds a closed, symmetric axisymmetric-body outline from eight shape values. The points run
 * from the tail at x=1 along the upper side to the nose at x=0, then back along the mirrored lower
 * side, using three formula regions that meet at x1 and x2. The default constructor only sets the
 * type name and comment, and getParameters lazily supplies the editable values. The shape
 * constructor fills the inherited point arrays first and then the name.
 */
package MH.JavaFoil.Airfoil;

import MH.JavaFoil.GlobalSettings;

import java.text.NumberFormat;
import java.util.Vector;

public class Axibody extends AirfoilShape
{
	public Axibody()
	{
      m_TypeName = GlobalSettings.getLocalString("P_AXIBODY");
      m_Comment = GlobalSettings.getLocalString("C_AXIBODY");
	}

	public Axibody(int PointCount, double R1, double R2, double R3, double Rn, double x1, double x2, double S2, double K1)
	{
      // Rounds up to an odd count: 100 and 101 both give 51+50=101. One point then lands exactly
      // on the nose, and the rest pair up above and below.
      PointCount = (PointCount/2+1)+(PointCount/2); // make sure it is an odd number, 1 single point at LE, 2,4,6 double points
      
	  allocatePoints(PointCount);
	  
      int nSteps = (PointCount-1)/2;

      // Every branch below ends with /fr/2, which multiplies the normalized radius by R1; r2 and
      // r3 are the second and third radii relative to R1.
      double fr=1/(2.*R1);                // peak radius in CAM units
	  double rn = Rn/(R1*R1)*x1;          // force nose radius parabola to reach R1 at x1
	  double k1 = -x1*x1/R1*K1;           // compute cubic polynomial coeff.
	  double r2 = R2/R1;
	  double si = -(x2-x1)/(R1-R2) * S2;    // compute cubic polynomial coeff.
	  double r3 = R3/R1;
	  double dx, dy, dphi;
      int nCount;
      // After this increment the angle step is pi/(nSteps-1), e.g. pi/50 for 101 points, so
      // nCount=0 gives dx=1 and the last pass gives dphi=pi and dx=0.
      nSteps++;
	  for(nCount=0; nCount<(PointCount+1)/2; nCount++)
	  {
	    dphi=(double)nCount*Math.PI/(double)(nSteps-1);
		// Cosine spacing packs points close together near the nose and the tail.
		dx = 0.5*(1.+Math.cos(dphi));

		if(dx <= x1) 
		{ // poly. nose x=[0,x1]
			dy = Math.sqrt(-2.*rn*dx/x1 * Math.pow(dx/x1-1., 3.)
				  - k1*dx*dx/x1/x1 * Math.pow(dx/x1-1.,2.)
				  + dx*dx/x1/x1 * (3.*dx*dx/x1/x1 - 8.*dx/x1 + 6.)) / fr / 2.;
		}
		else if(dx <= x2)
		{ // cubic b/a  x=[x1,x2]
			dy = (r2 + (1.-r2)*(-1. * Math.pow(x2/x1-1.,2.)*k1/(1.-r2)
							*Math.pow(x2-dx, 3.) * Math.pow(x2-x1, -3.)
							*Math.pow((x2-dx)/(x2-x1)-1., 2.) / 2.
						+si*((x2-dx)/(x2-x1)-Math.pow(x2-dx, 3.)
						* Math.pow(x2-x1, -3.) * (3.*Math.pow(x2-dx, 2.)
						* Math.pow(x2-x1, -2.)
						- 8.*(x2-dx)/(x2-x1) + 6.))
					+Math.pow(x2-dx, 3.) * Math.pow(x2-x1, -3.) * (6.*Math.pow(x2-dx, 2.)
						* Math.pow(x1-x2, -2.)
						- 15.*(x2-dx)/(x2-x1) + 10.))) / fr / 2.;
		}
		else
		{ // cubic a/c  x=[x2,1]
			dy = r2*(1. + (r3/r2-1.)*(1.-Math.pow(1.-dx, 3.) * Math.pow(1.-x2, -3.)*(6.*Math.pow(1.-dx, 2.)
					   * Math.pow(1.-x2, -2.)-15.*(1.-dx)/(1.-x2)+10.))
				   - (1.-r2)*Math.pow(1.-x2, -2.)*si/(x2-x1)/r2
					  *Math.pow(1.-dx, 3.)*(3.*Math.pow(1.-dx, 2.)
					  *Math.pow(1.-x2, -2.)-7.*(1.-dx)/(1.-x2)+4.))/fr/2.;
		}

		m_Y[nCount] = dy;
		m_X[nCount] = dx;
		// The lower point mirrors the upper one; on the last pass both indices meet at the nose,
		// where the lower write comes second.
		m_Y[PointCount-1-nCount] = -dy;               // lower y
		m_X[PointCount-1-nCount] = dx;
	  }
      makeName(R1,R2,R3,Rn,x1,x2,S2,K1);
	}

    private void makeName(double R1, double R2, double R3, double Rn, double x1, double x2, double S2, double K1)
    {
   	 NumberFormat theFormat = NumberFormat.getInstance(GlobalSettings.theLocale);
   	 theFormat.setGroupingUsed(false);
   	 theFormat.setMaximumFractionDigits(2);
   	 
   	 // Only R1 appears in the name, as a percentage with at most two decimals in the current
   	 // locale, e.g. 0.10312 gives R=10.31 with a point separator.
   	 m_sName = "Axibody R=" + theFormat.format(R1*100);
    }
	
	public Vector<AirfoilParameter> getParameters()
	{
	   // The list is built only on the first call; later calls return the same Vector, so edits to
	   // its eight entries persist on this object.
	   if(m_parameters == null)
	   {
		  m_parameters = new Vector<AirfoilParameter>();
		  addParameter(new DoubleParameter(GlobalSettings.getLocalString("RADIUS") + "(1)", "%", 10.312, 0.01, 100.00, 0.5));
		  addParameter(new DoubleParameter(GlobalSettings.getLocalString("RADIUS") + "(2)", "%", 6.7781, 0.01, 100.00, 0.5));
		  addParameter(new DoubleParameter(GlobalSettings.getLocalString("RADIUS") + "(3)", "%", 1.7853, 0.01, 100.00, 0.5));
		  addParameter(new DoubleParameter(GlobalSettings.getLocalString("RLE1"), "%", 1.3678, 0.01, 100.00, 0.5));
		  addParameter(new DoubleParameter(GlobalSettings.getLocalString("XC") + "(1)", "%", 58.8774, 0.01, 100.00, 1.0));
		  addParameter(new DoubleParameter(GlobalSettings.getLocalString("XC") + "(2)", "%", 78.5317, 0.01, 100.00, 1.0));
		  addParameter(new DoubleParameter(GlobalSettings.getLocalString("SLOPE"), "%", -41.115, -100.00, 100.00, 0.5));
		  addParameter(new DoubleParameter(GlobalSettings.getLocalString("CCTL"), "-", -5.0893, -100.00, 100.00, 0.5));
	   }
	   return m_parameters;  
	}
}
