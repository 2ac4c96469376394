/*
 * Builds a cambered TsAGI "B" outline by sampling x with cosine spacing, then adding a fixed cubic
 * camber line and a power-law half-thickness, both scaled by Thickness.
 */
package MH.JavaFoil.Airfoil;

import MH.JavaFoil.GlobalSettings;

import java.text.NumberFormat;
import java.util.Vector;

public class TsAGIB extends AirfoilShape
{
	public TsAGIB(int PointCount, double Thickness)
	{
		// Makes the count odd; index 0 and the last index sit at x = 1, and the middle index (x =
		// 0) is written from both halves with equal values.
		PointCount = PointCount/2+1+PointCount/2;
		allocatePoints(PointCount);
		int nCount, nSteps = (PointCount-1)/2;
		double dPhi, dX, dYc, dYt;
		for (nCount=0; nCount<(PointCount+1)/2; nCount++) {
			dPhi = nCount*Math.PI/nSteps;
			dX = 1.0-0.5*(1.0+Math.cos(dPhi));
			dYc = 0.25*(-dX+7.0*Math.pow(dX,2.0)-6.0*Math.pow(dX,3.0));	// backbone
			dYt = Math.pow(dX, 0.87)*Math.pow(1.0-dX*dX, 0.56);	// half-thickness
			m_X[nCount] = 1.0-dX;
			m_X[PointCount-1-nCount] = 1.0-dX;
			// Camber is scaled by Thickness as well, and both terms are 0 at dX 0 and 1, so the
			// outline closes.
			m_Y[nCount] = Thickness*(dYc+dYt);
			m_Y[PointCount-1-nCount] = Thickness*(dYc-dYt);
		}
		makeName(Thickness);
	}
	public TsAGIB()
	{
		m_TypeName = GlobalSettings.getLocalString("P_TSAGI_B");
		m_Comment = GlobalSettings.getLocalString("C_TSAGIB");
	}
	private void makeName(double Thickness)
	{
		NumberFormat theFormat = NumberFormat.getInstance(GlobalSettings.theLocale);
		theFormat.setGroupingUsed(false);
		// Truncates to a whole percent, so 0.125 gives "12".
		String m_sThickness = theFormat.format((int) (100.0*Thickness));
		m_sName = "TsAGI \"B\", " + m_sThickness + "%";
	}
	public Vector<AirfoilParameter> getParameters()
	{
		if(m_parameters==null)
		{
			m_parameters = new Vector<AirfoilParameter>();
			addParameter(new DoubleParameter(GlobalSettings.getLocalString("THK"), "%", 10.0, 0.01, 99.9, 0.5));
		}
		return m_parameters;
	}
}
