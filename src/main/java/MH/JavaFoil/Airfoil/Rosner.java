/*
 * Builds a closed, symmetric airfoil outline from thickness, maximum-thickness position, nose
 * radius and tail angle. The constructor solves for three coefficients b1, b2 and b3 at three
 * trial angles. It then interpolates them quadratically to the angle whose thickness position
 * matches the request. Finally it samples a parametric curve over half a turn and mirrors it into
 * the upper and lower surfaces, using the pfunc, qfunc and dqfunc tail terms in both stages.
 */
package MH.JavaFoil.Airfoil;

import MH.JavaFoil.GlobalSettings;

import java.text.NumberFormat;
import java.util.Vector;

public class Rosner extends AirfoilShape
{
	public Rosner(int PointCount, double Thickness, double ThicknessLocation, double NoseRadius, double TailAngle)
	{
		// Forces an odd count so that one middle point exists; 100 and 101 both become 101.
		PointCount = PointCount/2+1+PointCount/2;
		allocatePoints(PointCount);
		// Clamps ThicknessLocation to [0.0001, 0.9999], NoseRadius to [0.001, 10] and TailAngle to
		// [0.001, 1], and makeName receives these clamped values; Thickness is not clamped.
		ThicknessLocation = Math.max(0.0001, ThicknessLocation);
		ThicknessLocation = Math.min(0.9999, ThicknessLocation);
		NoseRadius = Math.max(0.001, NoseRadius);
		NoseRadius = Math.min(10.00, NoseRadius);
		TailAngle = Math.max(0.001, TailAngle);
		TailAngle = Math.min(1.0, TailAngle);
		
		int nCount, nSteps = (PointCount-1)/2;
		// n falls from about 2 toward 2 - 1/π as TailAngle grows, so TailAngle 1 gives about
		// 1.682.
		double dPhi, n=2.0-0.5*TailAngle/(Math.PI/2.0);
		double[] theta = new double[3];
		double[] zetad = new double[3];
		double[] b1 = new double[3];
		double[] b2 = new double[3];
		double[] b3 = new double[3];
		
		// Sets the first guess from ThicknessLocation, for example 0.4 gives acos(0.2*0.8) ≈ 1.41
		// rad, with neighbours 0.5° either side as the three samples for interpolation.
		theta[1] = Math.acos((1.0-2.0*ThicknessLocation)*(1.0-0.5*ThicknessLocation));
		double d_theta = Math.toRadians(0.5);
		theta[0] = theta[1] - d_theta;
		theta[2] = theta[1] + d_theta;

		for(int i=0; i<3; i++)
		{
			// At each trial angle, groups sine and cosine series with the tail terms, reduces them
			// to b1² - 2F·b1 + E = 0, takes the root F - sqrt(F² - E), derives b2 and b3 from b1,
			// and records zetad, the thickness position this angle yields.
			double A1 = 2.0*Math.sin(theta[i])+Math.sin(2.0*theta[i])+2.0*Thickness;
			double A2 = Math.sin(theta[i])+2.0*Math.sin(2.0*theta[i])+Math.sin(3.0*theta[i])+2.0*Thickness;
			double A3 = Math.sin(2.0*theta[i])+2.0*Math.sin(3.0*theta[i])+Math.sin(4.0*theta[i])+2.0*Thickness;
			double A4 = 2.0*Math.sin(theta[i])+Math.sin(2.0*theta[i])+2.0*qfunc(theta[i], n, 0.5*TailAngle)*(1.0-Math.cos(theta[i]))-(1.0+n)*2.0*Thickness;
			double B1 = 3.0-2.0*Math.cos(theta[i])-Math.cos(2.0*theta[i]);
			double B2 = 4.0-Math.cos(theta[i])-2.0*Math.cos(2.0*theta[i])-Math.cos(3.0*theta[i]);
			double B3 = 4.0-Math.cos(2.0*theta[i])-2.0*Math.cos(3.0*theta[i])-Math.cos(4.0*theta[i]);
			double B4 = 3.0-2.0*Math.cos(theta[i])-Math.cos(2.0*theta[i])-2.0*pfunc(theta[i], n, 0.5*TailAngle)*(1.0-Math.cos(theta[i]));
			double C1 = 2.0*(Math.cos(theta[i])+Math.cos(2.0*theta[i]));
			double C2 = Math.cos(theta[i])+4.0*Math.cos(2.0*theta[i])+3.0*Math.cos(3.0*theta[i]);
			double C3 = 2.0*(Math.cos(2.0*theta[i])+3.0*Math.cos(3.0*theta[i])+2.0*Math.cos(4.0*theta[i]));
			double C4 = 2.0*(Math.cos(theta[i])+Math.cos(2.0*theta[i])+qfunc(theta[i], n, 0.5*TailAngle)*Math.sin(theta[i])+dqfunc(theta[i], n, 0.5*TailAngle)*(1.0-Math.cos(theta[i])));
			double Ap = A4*C2-A2*C4;
			double Cp = A1*C2-A2*C1;
			double A = A4*C3-A3*C4;
            double B = A1*C3-A3*C1;
            double D = A3*C2-A2*C3;
            double a1 = D+2.0*A-3.0*Ap;
            double a2 = -D-2.0*B+3.0*Cp;
            double a3 = (3.0-n)*D-9.0*A+19.0*Ap;
            double a4 = 3.0*D+9.0*B-19.0*Cp;
            double a5 = ((1.0+n)*D-A+Ap)*NoseRadius/2.0;
            double a6 = (D+B-Cp)*NoseRadius/2.0;
            double E = (a1*a1-a3*a5)/(a2*a2-a4*a6);
            double F = (0.5*(a3*a6+a4*a5)-a1*a2)/(a2*a2-a4*a6);
            b1[i] = F-Math.sqrt(F*F-E);
            b2[i] = (B*b1[i]-A)/D;
            b3[i] = (Ap-Cp*b1[i])/D;
            zetad[i] = (B1*b1[i]+B2*b2[i]+B3*b3[i]+B4)/(4.0*(b1[i]+b2[i]+b3[i]+(1.0+n)));
		}

		// Fits zetad as a quadratic in mu (0, 1 and 2 at the three samples), and thetam is the
		// root where it equals ThicknessLocation.
		double H1 = zetad[1] - zetad[0];
		double H2 = 0.5*(zetad[0]-2.0*zetad[1]+zetad[2]);
		double thetam = theta[0]+d_theta/(2.0*H2)*(Math.sqrt(4.0*H2*(ThicknessLocation-zetad[0])+Math.pow(H2-H1,2.0))+(H2-H1));
		double mu = (thetam-theta[0])/d_theta;
		double P1 = -0.5*(3.0*zetad[0]-4.0*zetad[1]+zetad[2]);
		double P2 = 0.5*(zetad[0]-2.0*zetad[1]+zetad[2]);
		double P3 = -0.5*(3.0*b1[0]-4.0*b1[1]+b1[2]);
		double P4 = 0.5*(b1[0]-2.0*b1[1]+b1[2]);
		double P5 = -0.5*(3.0*b2[0]-4.0*b2[1]+b2[2]);
		double P6 = 0.5*(b2[0]-2.0*b2[1]+b2[2]);
		double P7 = -0.5*(3.0*b3[0]-4.0*b3[1]+b3[2]);
		double P8 = 0.5*(b3[0]-2.0*b3[1]+b3[2]);
		zetad[1] = zetad[0]+P1*mu+P2*mu*mu;
		// The same quadratic form, evaluated at that mu, gives the interpolated b coefficients.
		double b_1 = b1[0]+P3*mu+P4*mu*mu;
		double b_2 = b2[0]+P5*mu+P6*mu*mu;
		double b_3 = b3[0]+P7*mu+P8*mu*mu;
		double a = 1.0/(b_1+b_2+b_3+1.0+n);

		// Walks dPhi from π down to 0, shifting x so the first point sits at x = 1, and writes +dY
		// at nCount and -dY at the mirrored index, so the middle index is written from both sides.
		double xFirst=0.0;
		for (nCount=0; nCount<(PointCount+1)/2; nCount++) {
			dPhi = Math.PI-nCount*Math.PI/nSteps;
			double dX = 1.0/(2.0*(b_1+b_2+b_3+1.0+n))*(((1.0+b_1)*Math.cos(dPhi)+b_2*Math.cos(2.0*dPhi)+b_3*Math.cos(3.0*dPhi))*(1.0+Math.cos(dPhi))
						+pfunc(dPhi, n, 0.5*TailAngle)*(1.0-Math.cos(dPhi)));
			double dY = 1.0/(2.0*(b_1+b_2+b_3+1.0+n))*(((1.0-b_1)*Math.sin(dPhi)-b_2*Math.sin(2.0*dPhi)-b_3*Math.sin(3.0*dPhi))*(1.0+Math.cos(dPhi))
						+qfunc(dPhi, n, 0.5*TailAngle)*(1.0-Math.cos(dPhi)));

			if (0==nCount) xFirst=dX;
			
			m_X[nCount] = 1.0+xFirst-dX;
			m_X[PointCount-1-nCount] = 1.0+xFirst-dX;
			m_Y[nCount] = dY;
			m_Y[PointCount-1-nCount] = -dY;
		}
		makeName(Thickness, ThicknessLocation, NoseRadius, TailAngle);
	}
	
	public Rosner()
	{
		m_TypeName = GlobalSettings.getLocalString("P_ROSNER");
		m_Comment = GlobalSettings.getLocalString("C_ROSNER");
	}
	
	/**
	 * Formats values times 100 with exactly one decimal, so Thickness 0.12 gives "t=12.0".
	 */
	private void makeName(double dThick, double dThicknessLocation, double NoseRadius, double TailAngle)
	{
		NumberFormat theFormat = NumberFormat.getInstance(GlobalSettings.theLocale);
		theFormat.setGroupingUsed(false);
		theFormat.setMinimumFractionDigits(1);
		theFormat.setMaximumFractionDigits(1);
		String m_sThickness = theFormat.format(100.0*dThick);
		String m_sThicknessLocation = theFormat.format(100.0*dThicknessLocation);
		String m_sNoseRadius = theFormat.format(100*NoseRadius);
		String m_sTailAngle = theFormat.format(100*TailAngle);
		m_sName = "Rosner t="+m_sThickness+" f="+m_sThicknessLocation+", rN="+m_sNoseRadius+", te="+m_sTailAngle;
	}
	
	double pfunc(double theta, double n, double beta) {
		// With u = tan(theta/2)^n, returns n(1 - u²)/(1 + u² + 2u·cos beta); qfunc shares this
		// denominator with the numerator 2n·u·sin beta.
		return n*(1.0-Math.pow(Math.tan(theta/2), 2*n))/(1.0+Math.pow(Math.tan(theta/2), 2*n)+2*Math.cos(beta)*Math.pow(Math.tan(theta/2), n));
	}

	double dpfunc(double theta, double n, double beta) {
		return -qfunc(theta, n, beta)*(qfunc(theta, n, beta)+n*1/Math.tan(beta))/Math.sin(beta);
	}

	double qfunc(double theta, double n, double beta) {
		return n*2*Math.sin(beta)*Math.pow(Math.tan(theta/2), n)/(1.0+Math.pow(Math.tan(theta/2), 2*n)+2*Math.cos(beta)*Math.pow(Math.tan(theta/2), n));
	}

	double dqfunc(double theta, double n, double beta) {
		// Divides by sin(theta), and here it is called only at the three trial angles.
		return pfunc(theta, n, beta)*qfunc(theta, n, beta)/Math.sin(theta);
	}
	
	public Vector<AirfoilParameter> getParameters()
	{
		// Built once and cached in m_parameters, so later calls return the same four-entry vector.
		if(m_parameters==null)
		{
			m_parameters = new Vector<AirfoilParameter>();
			addParameter(new DoubleParameter(GlobalSettings.getLocalString("THK"), "%", 10.0, 1.0, 99.0, 0.5));
			addParameter(new DoubleParameter(GlobalSettings.getLocalString("XTHK"), "%", 40.0, 1.0, 99.0, 1.0));
			addParameter(new DoubleParameter(GlobalSettings.getLocalString("RLE1")+"  R*:", "[%] "+GlobalSettings.getLocalString("RLE2"), 40.0, 1.0, 99.0, 1.0));
			addParameter(new DoubleParameter(GlobalSettings.getLocalString("TEA"), "[%] "+GlobalSettings.getLocalString("RLE2"), 40.0, 1.0, 99.0, 1.0));
		}
		return m_parameters;
	}
}
