/*
 * Generates a NACA 4-digit airfoil: a two-piece parabolic camber line with the thickness
 * polynomial laid perpendicular to it, sampled on cosine spacing into one closed contour. The name
 * string is then derived from the inputs.
 */
package MH.JavaFoil.Airfoil;

import MH.JavaFoil.GlobalSettings;

import java.text.NumberFormat;
import java.util.Vector;

import static java.lang.Math.*;

public class NACA4 extends AirfoilShape{


	public NACA4(){
		m_TypeName  = GlobalSettings.getLocalString("P_NACA_4");
		m_Comment   = GlobalSettings.getLocalString("C_NACA4");
	}


	public NACA4(int PointCount, double Thickness, double ThicknessLocation, double Camber, double CamberLocation){

		// Forces an odd count: 100 becomes 101.
		PointCount = PointCount / 2 + 1 + PointCount / 2;

		allocatePoints(PointCount);

		// The clamps keep CamberLocation² and (1-CamberLocation)² nonzero in the divisions below.
		// Camber is raised to at least 1e-10.
		Camber = max(0.0000000001, Camber);
		CamberLocation = max(0.0001, CamberLocation);
		CamberLocation = min(0.9999, CamberLocation);

		ThicknessLocation = max(0.0001, ThicknessLocation);
		ThicknessLocation = min(0.9999, ThicknessLocation);

		int nSteps = (PointCount - 1) / 2;

		double dYc, dYt, dSn, dCs;

		for (int nCount = 0; nCount < (PointCount + 1) / 2; nCount++)
		{
			// nCount 0 gives x = 1 and nCount = nSteps gives x = 0, so PointCount 5 yields x of 1,
			// 0.5 and 0. Upper points fill from the front of the arrays and lower points from the
			// back, meeting at the leading edge.
			double dPhi = nCount * PI / nSteps;

			double dX = 0.5 * (1 + cos(dPhi));

			double dSt;
			if (dX < CamberLocation){
				dYc = Camber*(2*CamberLocation*dX-dX*dX)/(CamberLocation*CamberLocation);
				dSt = 2*Camber*(CamberLocation-dX)/(CamberLocation*CamberLocation);
			}
			else{
				dYc = Camber*(1-2*CamberLocation + 2*CamberLocation*dX-dX*dX)/pow(1-CamberLocation,2);
				dSt = 2*Camber*(CamberLocation-dX)/pow(1-CamberLocation,2);		//negative Wert! Festlegung Breitenrichtung
			}

			// Dividing by 0.2 makes Thickness the full maximum thickness. At x = 1 the polynomial
			// sums to 0.0021, which leaves a half-thickness of 0.0105*Thickness at the trailing
			// edge.
			dYt = Thickness* ( 0.29690*sqrt(dX) - 0.12600 *dX
					- 0.35160 *dX*dX + 0.28430 *pow(dX,3) - 0.10150*pow(dX,4) )/0.20000 ;

			dSn = dSt/sqrt(1.0+dSt*dSt);
			dCs = 1.0/sqrt(1.0+dSt*dSt);

			m_X[nCount] = dX-dYt*dSn;
			m_X[PointCount-1-nCount] = dX+dYt*dSn;
			m_Y[nCount] = dYc + dYt*dCs;
			m_Y[PointCount-1-nCount] = dYc - dYt*dCs;
		}
		makeName(Thickness, ThicknessLocation, Camber, CamberLocation);
	}

	private void makeName(double dThick, double dXThick, double dCamber, double dXCamber){
		NumberFormat theFormat = NumberFormat.getInstance(GlobalSettings.theLocale);
		theFormat.setGroupingUsed(false);
		String m_sThickness = theFormat.format((int)(100.0 * dThick + 1e-9)); // 100*0.29 is 28.999...

		if(dThick<.1)m_sThickness = "0"+m_sThickness;

		String m_sCamberLocation = theFormat.format((int)(10.0* dXCamber));

		if(abs(dCamber)<0.001)m_sCamberLocation = "0";

		// Thickness 0.12 with camber 0.02 at 0.4 gives "NACA 2412". A thickness location of 0.4
		// instead of 0.3 appends "-64".
		m_sName = "NACA " +	theFormat.format((int)(100.0*dCamber)) + m_sCamberLocation + m_sThickness;

		if(abs(dXThick-0.3)>0.001){
			m_sName = m_sName+"-6"+theFormat.format((int)(10.0*dXThick));
		}
	}


	@Override
	public Vector<AirfoilParameter> getParameters(){
		if(m_parameters==null){
			m_parameters = new Vector<AirfoilParameter>();
			addParameter(new DoubleParameter(GlobalSettings.getLocalString("THK"),  "%", 10.0, 0.01, 99.9, 0.5));
			addParameter(new DoubleParameter(GlobalSettings.getLocalString("CAM"),  "%", 2.0, -99.9, 99.9, 1.0));
			addParameter(new DoubleParameter(GlobalSettings.getLocalString("XCAM"), "%", 40.0, 0.01, 99.9, 1.0));
		}
		return m_parameters;
	}
}
