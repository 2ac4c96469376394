/*
 * Builds a profile by mapping evenly spaced angles around a full circle through a power-law
 * transform whose exponent k comes from the trailing-edge angle. The constructor repeats the whole
 * mapping 20 times, each pass rescaling the parameter e by the requested thickness over twice the
 * largest y found, and keeps the points of the last pass. makeName then measures the thickness of
 * those points for the name.
 */
package MH.JavaFoil.Airfoil;

import MH.AeroTools.Airfoils.AirfoilGeometry;
import MH.JavaFoil.GlobalSettings;

import java.text.NumberFormat;
import java.util.Vector;

public class VanDeVooren extends AirfoilShape
{
	public VanDeVooren(int PointCount, double Thickness, double TEAngleDeg)
	{
		PointCount = PointCount/2+1+PointCount/2;
		allocatePoints(PointCount);
		int i, nCount, nSteps = PointCount-1;
		double dTheta = 2.0*Math.PI/nSteps;
		// k = 2 - angle/180, so 0° gives 2 and 30° gives about 1.833.
		double k = 2.0-TEAngleDeg/180.0;
		double e = Thickness;
		double a, Ymax;
		double r1, r2;
		double theta, theta1, theta2, dRadius;

	    for(i=0; i<20; i++){	// iteration for parameter 'e'
	    	a = 1.0/Math.pow(2.0,k)*Math.pow(1.0+e,k-1.0);
	    	Ymax = 0.0;

	    	for(nCount=0; nCount<PointCount; nCount++){
	    		// Both ends are pinned to (1, 0) because at theta 0 and 2π r1 is zero.
	    		if(nCount==0 || nCount==PointCount-1){
	    			m_X[nCount] = 1.0;
	    			m_Y[nCount] = 0.0;
	    		}
	    		else{
	    			theta=dTheta*nCount;
	    			r1 = a*Math.sqrt(2.0*(1.0-Math.cos(theta)));
	    			r2 = a*Math.sqrt(1.0+e*e-2.0*e*Math.cos(theta));
	    			theta1 = Math.atan(Math.sin(theta)/(Math.cos(theta)-1.0))+Math.PI;
	    			theta2 = Math.atan(Math.sin(theta)/(Math.cos(theta)-e));
	    			// Math.atan covers only ±π/2, so adding π or 2π moves theta2 into the quadrant
	    			// of (cos theta - e, sin theta); theta1 always gets π because cos theta - 1 is
	    			// negative here.
	    			if(a*(Math.cos(theta)-e)<0.0) theta2 = theta2+Math.PI;	// correction for Math.atan
	    			else if(Math.cos(theta)-e>0.0 && Math.sin(theta)<0.0) theta2 = theta2+2.0*Math.PI;
	    			dRadius = Math.pow(r1,k)/Math.pow(r2,k-1.0);
	    			m_X[nCount] = dRadius*Math.cos(k*theta1-(k-1.0)*theta2)+1.0;
	    			m_Y[nCount] = dRadius*Math.sin(k*theta1-(k-1.0)*theta2);
	    			Ymax = Math.max(Ymax,m_Y[nCount]);
	    		}
	    	}
	    	// Scales e by half the requested thickness over Ymax, so Thickness 0.1 with Ymax 0.04
	    	// multiplies e by 1.25.
	    	e = e*Thickness/(2.0*Ymax); // correction of the parameter 'e'
       }
		makeName(TEAngleDeg);
	}
	
	public VanDeVooren()
	{
		m_TypeName = GlobalSettings.getLocalString("P_VDVOOREN");
		m_Comment = GlobalSettings.getLocalString("C_VDVOOREN"); 
	}

	private void makeName(double TEAngleDeg)
	{
		NumberFormat theFormat = NumberFormat.getInstance(GlobalSettings.theLocale);
		theFormat.setGroupingUsed(false);
		AirfoilGeometry theAirfoil = new AirfoilGeometry();
		theAirfoil.setPoints(getPointCount(),getX(), getY());
		// Reads the thickness back from the generated points, so the name shows the achieved
		// value.
		double Thickness = theAirfoil.Element[0].ptThickness.dY;
		theFormat.setMinimumFractionDigits(1);
		String m_sThickness = theFormat.format(100.0*Thickness);
		String sTEAngle = theFormat.format(TEAngleDeg);
		m_sName = GlobalSettings.getLocalString("P_VDVOOREN") + " " + m_sThickness+ "%"+", " + sTEAngle+ "°";
	}
	
	public Vector<AirfoilParameter> getParameters()
	{
		if(m_parameters==null)
		{
			m_parameters = new Vector<AirfoilParameter>();
			addParameter(new DoubleParameter(GlobalSettings.getLocalString("THK"), "%", 10.0, 1.0, 99.0, 0.5));
			addParameter(new DoubleParameter(GlobalSettings.getLocalString("TEA"), "[%] "+GlobalSettings.getLocalString("RLE2"), 40.0, 1.0, 99.0, 1.0));
		}
		return m_parameters;
	}
}
