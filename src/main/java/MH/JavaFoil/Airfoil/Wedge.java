/*
 * Builds a symmetric double-wedge outline with cosine spacing, mirrored to the lower surface. Its
 * half-thickness rises linearly from 0 at x 0 to Thickness/2 at ThicknessLocation, then falls
 * linearly to 0 at x 1.
 */
package MH.JavaFoil.Airfoil;

import MH.JavaFoil.GlobalSettings;

import java.text.NumberFormat;
import java.util.Vector;

public class Wedge extends AirfoilShape
{
	public Wedge(int PointCount, double Thickness, double ThicknessLocation)
	{
		PointCount = PointCount/2+1+PointCount/2;
		allocatePoints(PointCount);
		int nCount, nSteps = (PointCount-1)/2;
		double dPhi, dX, dY;
		for (nCount=0; nCount<(PointCount+1)/2; nCount++) {
			dPhi = nCount*Math.PI/nSteps;
			dX = 0.5*(1.0+Math.cos(dPhi));
			// Aft ramp example: Thickness 0.1, ThicknessLocation 0.4 and x 0.7 give 0.05 -
			// 0.3·0.1/1.2 = 0.025.
			if(dX>ThicknessLocation){
				dY = 0.5*Thickness-(dX-ThicknessLocation)*Thickness/(2.0*(1.0-ThicknessLocation));
			}
			else{
				dY = dX*Thickness/(2.0*ThicknessLocation);
			}
			// Index 0 is x 1, and the upper surface runs forward while its mirror fills from the
			// end, meeting at the middle index at x 0.
			m_X[nCount] = dX;
			m_X[PointCount-1-nCount] = dX;
			m_Y[nCount] = dY;
			m_Y[PointCount-1-nCount] = -dY;
		}
		makeName(Thickness, ThicknessLocation);
	}
	public Wedge()
	{
		m_TypeName = GlobalSettings.getLocalString("P_WEDGE");
		m_Comment = GlobalSettings.getLocalString("C_WEDGE");
	}
	private void makeName(double Thickness, double ThicknessLocation)
	{
		NumberFormat theFormat = NumberFormat.getInstance(GlobalSettings.theLocale);
		theFormat.setGroupingUsed(false);
		// Percentages are truncated to whole numbers.
		String m_sThickness = theFormat.format((int) (100.0*Thickness));
		String m_sThicknessLocation = theFormat.format((int) (100.0*ThicknessLocation));
		m_sName = GlobalSettings.getLocalString("P_WEDGE") + " " + m_sThickness + "% @ " + m_sThicknessLocation+ "%";
	}
	public Vector<AirfoilParameter> getParameters()
	{
		if(m_parameters==null)
		{
			m_parameters = new Vector<AirfoilParameter>();
			addParameter(new DoubleParameter(GlobalSettings.getLocalString("THK"), "%", 10.0, 1.0, 99.0, 0.5));
			addParameter(new DoubleParameter(GlobalSettings.getLocalString("XTHK"), "%", 40.0, 1.0, 99.0, 1.0));
		}
		return m_parameters;
	}
}
