/*
 * Builds a cambered section from a closed-form camber line and thickness distribution. Upper and
 * lower points are placed normal to the camber line at cosine-spaced chord stations, and the
 * section is then named from its thickness and camber. getParameters lazily builds a two-entry
 * list in which camber may be negative.
 */
package MH.JavaFoil.Airfoil;

import MH.JavaFoil.GlobalSettings;

import java.text.NumberFormat;
import java.util.Vector;

import static java.lang.Math.*;

public class Horten  extends AirfoilShape
{
	
   /**
     * dummy constructor
     */
    public Horten()
    {
        m_TypeName = GlobalSettings.getLocalString("P_HORTEN");
        m_Comment = GlobalSettings.getLocalString("C_HORTEN");
    }

    /**
     * Constructor
     * @param PointCount
     * @param Thickness
     * @param Camber
     */
    public Horten(int PointCount, double Thickness, double Camber)
    {
        // Forces an odd count: 100 becomes 101, so the leading-edge point sits at index 50.
        PointCount = PointCount / 2 + 1 + PointCount / 2;
        allocatePoints(PointCount);
        int nSteps = (PointCount-1)/2;

        for (int nCount=0; nCount<(PointCount+1)/2; nCount++)
        {
            double dPhi = nCount * PI / (double)nSteps;
            double dX   = 0.5 * (1+cos(dPhi));
            // The camber line is x(1 - x)³ scaled by Camber, and dSt is its derivative; zero
            // Camber gives a flat line and a symmetric section.
            double dYc  = (Camber/0.10546875)*dX*pow((1-dX),3.0);
            double dSt  = (Camber/0.10546875)*(pow((1-dX),3.0)-3*dX*pow((1-dX),2.0));
            // The half-thickness is zero at dX = 0 and dX = 1, so both edges close and the two
            // index ranges meet at one leading-edge point.
            double dYt  = Thickness*sqrt(dX)*(1-dX)*sqrt(2-dX);

            // Sine and cosine of the camber slope angle, used for the normal offset.
            double dSn =  dSt / sqrt(1 + dSt*dSt);
            double dCs = 1.0/ sqrt(1 + dSt*dSt);

            m_X[nCount]                  = dX - dYt*dSn;
            m_X[PointCount - 1 - nCount] = dX + dYt*dSn;

            m_Y[nCount]                  = dYc + dYt*dCs;
            m_Y[PointCount - 1 - nCount] = dYc - dYt*dCs;
        }
        makeName(Thickness, Camber);
    }

    /**
     * creates the name of this airfoil
     * @param Thickness
     * @param Camber
     */
    private void makeName(double Thickness, double Camber)
    {
        NumberFormat theFormat = NumberFormat.getInstance(GlobalSettings.theLocale);
        theFormat.setGroupingUsed(false);
        // Shows exactly one decimal with the locale's separator: in an English locale, 0.12 and
        // 0.02 give "Horten t/c=12.0%, f/c=2.0%".
        theFormat.setMaximumFractionDigits(1);
        theFormat.setMinimumFractionDigits(1);
        String sThickness = theFormat.format(100.0*Thickness);
        String sCamber    = theFormat.format(100.0*Camber);
        m_sName = "Horten " + "t/c="+sThickness+"%, f/c="+sCamber+"%";
    }

    /**
     * @see MH.JavaFoil.Airfoil.AirfoilShape#getParameters()
     */
    @Override
    public Vector<AirfoilParameter> getParameters()
    {
        if(m_parameters==null)
        {
            m_parameters = new Vector<AirfoilParameter>();
            addParameter(new DoubleParameter(GlobalSettings.getLocalString("THK"), "%", 10.0, 0.01, 99.9, 0.5));
            addParameter(new DoubleParameter(GlobalSettings.getLocalString("CAM"), "%", 2.0, -99.9, 99.9, 1.0));
        }
        return m_parameters;
    }    
    
}
