/*
 * Generates a modified NACA 4-digit airfoil, which adds a chosen leading-edge radius and thickness
 * location to the 4-digit camber line. The constructor first derives the leading-edge index and
 * the front and rear thickness coefficients. It then samples camber and thickness on cosine
 * spacing and offsets both surfaces perpendicular to the camber line. The name combines the
 * 4-digit code with the index and the thickness location.
 */
package MH.JavaFoil.Airfoil;

import MH.JavaFoil.GlobalSettings;

import java.text.NumberFormat;
import java.util.Vector;

import static java.lang.Math.*;

public class NACA4M extends AirfoilShape{

	public NACA4M(){
		m_TypeName  = GlobalSettings.getLocalString("P_NACA_4M");
		m_Comment   = GlobalSettings.getLocalString("C_NACA4M");
	}

	public NACA4M(int PointCount, double Thickness, double ThicknessLocation, double Camber, double CamberLocation, double dLERadius){

		PointCount = PointCount / 2 + 1 + PointCount / 2;

		allocatePoints(PointCount);

		Camber = max(0.0000000001,Camber);
		CamberLocation = max(0.0001,CamberLocation);
		CamberLocation = min(0.9999,CamberLocation);

		ThicknessLocation = max(0.0001,ThicknessLocation);
		ThicknessLocation = min(0.9999,ThicknessLocation);

		// parameter for cosine point distribution
		int nSteps = (PointCount-1)/2;

		double dYc,dYt,dPhi,dX,dSt,dSn,dCs;

		// leading edge index of the modified 4-digit designation
		double dLE = 6/Thickness*sqrt(dLERadius/1.101870125);

		//pure thickness function leading edge
		double r_0=0;

		double a_0=0;
		double a_1=0;
		double a_2=0;
		double a_3=0;
		//-------
		//pure thickness function rear edge
		double d_0=0;
		double d_1=0;
		double d_2=0;
		double d_3=0;

		// The rear coefficients depend only on ThicknessLocation. d_0 fixes the trailing-edge
		// half-thickness at 5*Thickness*0.002 = 0.01*Thickness.
		d_0 = 0.00200;
		d_1 = (2.24 - 5.42*ThicknessLocation + 12.3*ThicknessLocation*ThicknessLocation)/( 10.0*(1.0-0.878*ThicknessLocation) );
		d_2 = (0.294 - 2.0*d_1*(1.0-ThicknessLocation))/(pow(1.0-ThicknessLocation,2));
		d_3 = (-0.196 + d_1*(1.0-ThicknessLocation))/(pow(1.0-ThicknessLocation,3));

		r_0 = 0.2*(pow(1.0-ThicknessLocation,2)/(0.588 -2.0*d_1*(1.0-ThicknessLocation)));

		// With an index of 6, a_0 equals 0.296904, the square-root coefficient of the plain
		// 4-digit thickness series. The other front coefficients use r_0, which is derived from
		// the rear polynomial.
		double Ax = 0.296904*dLE/6.0;
		a_0 = Ax;
		a_1 = (0.3/ThicknessLocation) - (1.875*Ax/sqrt(ThicknessLocation))-(ThicknessLocation/(r_0*10.0));
		a_2 = (-0.3/pow(ThicknessLocation,2)) + (1.25*Ax/pow(ThicknessLocation,1.5)) + 1.0/(r_0*5.0);
		a_3= (0.1/pow(ThicknessLocation,3))-(0.375*Ax/pow(ThicknessLocation,2.5))-1.0/(r_0*10.0*ThicknessLocation);

		// nCount 0 maps to x = 1 and nSteps maps to x = 0. Upper points fill from the front of the
		// arrays and lower points from the back.
		for (int nCount=0; nCount< (PointCount+1)/2; nCount++){
			//cosine distribution
			dPhi = nCount*PI/nSteps;
			dX = 0.5*(1.0+cos(dPhi));

			//camber
			if(dX<CamberLocation){
				dYc = Camber*(2*CamberLocation*dX-dX*dX)/(CamberLocation*CamberLocation);
				dSt = 2*Camber*(CamberLocation-dX)/(CamberLocation*CamberLocation);
			}
			else{
				dYc = Camber*(1-2*CamberLocation + 2*CamberLocation*dX-dX*dX)/pow(1-CamberLocation,2);
				dSt = 2*Camber*(CamberLocation-dX)/pow(1-CamberLocation,2);
			}


			//thickness --------------------------------------
			if(dX<ThicknessLocation){
				// The factor 5 undoes the 0.2 scaling of the coefficients, so Thickness is the
				// full maximum thickness. The switch at ThicknessLocation joins the front and rear
				// polynomials.
				dYt =  5.0*Thickness*(a_0*sqrt(dX) + a_1*dX + a_2*dX*dX+ a_3*pow(dX,3.0) );
			}else{
				dYt =  5.0*Thickness*(d_0+d_1*(1.0-dX)+d_2*pow(1.0-dX,2.0) + d_3*pow(1.0-dX,3.0));
			}

			dSn = dSt/sqrt(1.0+dSt*dSt);
			dCs = 1.0/sqrt(1.0+dSt*dSt);


			m_X[nCount]             = dX     -dYt*dSn;
			m_X[PointCount-1-nCount] = dX     +dYt*dSn;
			m_Y[nCount]              = dYc    +dYt*dCs;
			m_Y[PointCount-1-nCount] = dYc    -dYt*dCs;
		}

		makeName(Thickness, ThicknessLocation, Camber, CamberLocation, dLE);
	}


	private void makeName(double Thickness, double ThicknessLocation, double Camber, double CamberLocation, double dLEIndex){
		NumberFormat theFormat = NumberFormat.getInstance(GlobalSettings.theLocale);
		theFormat.setGroupingUsed(false);
		String m_sThickness = theFormat.format((int)(100.0 * Thickness));
		if(Thickness<.1) m_sThickness = "0" + m_sThickness;


		String m_sCamberLocation = theFormat.format((int)(10.0* CamberLocation));

		if(abs(Camber)<.001) m_sCamberLocation = "0";

		m_sName = "NACA " +	theFormat.format((int)(100.0*Camber)) + m_sCamberLocation + m_sThickness;

		// Appends the truncated index and the thickness-location digit: an index of 6 and a
		// location of 0.4 give "NACA 2412-64". The locations used here are the clamped values.
		m_sName += "-"+theFormat.format((int)dLEIndex)+theFormat.format((int)(10.0* ThicknessLocation));
	}



	@Override
	public Vector<AirfoilParameter> getParameters(){
		// Built on the first call and cached: five percent parameters, namely thickness, its
		// location, camber, its location and leading-edge radius.
		if(m_parameters==null){
			m_parameters = new Vector<AirfoilParameter>();
			addParameter(new DoubleParameter(GlobalSettings.getLocalString("THK"), "%", 10.0, 1, 99, 0.5));
			addParameter(new DoubleParameter(GlobalSettings.getLocalString("XTHK"), "%", 40.0, 1, 99, 1.0));
			addParameter(new DoubleParameter(GlobalSettings.getLocalString("CAM"), "%", 2.0, -99, 99, 0.5));
			addParameter(new DoubleParameter(GlobalSettings.getLocalString("XCAM"), "%", 40.0, 1, 99, 1.0));
			addParameter(new DoubleParameter(GlobalSettings.getLocalString("RLE1")+"  R/c:",
					"[%] "+ GlobalSettings.getLocalString("RLE2"), 40.0, 1, 99, 1.0));
		}
		return m_parameters;
	}
}
