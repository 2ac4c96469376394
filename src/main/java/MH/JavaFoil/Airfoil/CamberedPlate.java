/*
 * Builds the point list of a cambered plate section. Its camber line is made of two parabolic arcs
 * that meet at the camber location, and its thickness rises from a rounded nose, stays constant,
 * then falls to zero after a closure point. The parameterised constructor fills m_X and m_Y from
 * the trailing edge over the upper side to the leading edge and back along the lower side, then
 * calls makeName. The no-argument constructor only sets the type name and comment. getParameters
 * builds its list once and reuses it.
 */
package MH.JavaFoil.Airfoil;

import MH.JavaFoil.GlobalSettings;

import java.text.NumberFormat;
import java.util.Vector;

import static java.lang.Math.*;

public class CamberedPlate extends AirfoilShape
{
    /**
     * dummy constructor
     */
    public CamberedPlate()
    {
        m_TypeName = GlobalSettings.getLocalString("P_PLATE");
        m_Comment = GlobalSettings.getLocalString("C_PLATE");
    }

    /**
     * Constructor
     * @param PointCount
     * @param Thickness
     * @param Camber
     * @param CamberLocation
     * @param ClosureLocation
     */
    public CamberedPlate(int PointCount, double Thickness, double Camber, double CamberLocation, double ClosureLocation)
    {
        // Forces an odd count so one point sits on the leading edge: 100 and 101 both become 101,
        // giving nSteps = 50 and loop indices 0 to 50.
        PointCount = PointCount / 2 + 1 + PointCount / 2;
        allocatePoints(PointCount);

        // A zero camber or camber location is replaced by 1e-10 before the camber formulas use
        // them.
        if (0.0 == Camber) Camber = 1.0e-10;
        if (0.0 == CamberLocation) CamberLocation = 1.0e-10;

        int nSteps = (PointCount - 1) / 2;

        // The nose region spans twice the thickness; with Thickness 0.1 the rounded nose runs to x
        // = 0.2.
        double lNose = 4.0 * Thickness / 2.0;

        for (int nCount = 0; nCount<(PointCount + 1) / 2; nCount++)
        {
            double dPhi = nCount * PI / (double)nSteps;
            // Cosine spacing makes dX run from 1 at nCount 0 to 0 at nCount nSteps, with points
            // bunched near both edges.
            double dX   = 0.5 * (1.0+cos(dPhi));

            double dYc, dSt ;

            // Both arcs give Camber at dX = CamberLocation, and the aft arc gives 0 at dX = 1; dSt
            // is the slope of whichever arc is used.
            if(dX>=CamberLocation)
            {
                dYc = Camber*(1.0 - 2.0*CamberLocation + 2.0*CamberLocation*dX - dX*dX)/pow((1.0 - CamberLocation),2.0);
                dSt = 2.0*Camber*(CamberLocation - dX)/pow((1.0 - CamberLocation),2.0);
            }
            else
            {
                dYc = Camber*(2.0*CamberLocation*dX - dX*dX) / (CamberLocation*CamberLocation);
                dSt = 2*Camber*(CamberLocation-dX)/(CamberLocation*CamberLocation);
            }

            // Compute half-thickness

            double dYt;
            if (dX < lNose)
            {
                // At dX = lNose the bracket is 8/3 - 2 + 1/3 = 1, so the nose joins the constant
                // half-thickness. For example, dX/lNose = 0.25 gives about 0.854 of Thickness/2,
                // and dX = 0 gives zero. The nose test runs first, so it wins where it overlaps
                // the closure region.
                dYt = Thickness/2.0 * (8.0 / 3.0 * sqrt(dX / lNose) - 2.0 * (dX / lNose) + 1.0 / 3.0 * pow((dX / lNose), 2.0));
            }
            else
            {
                if (dX > ClosureLocation)
                {
                    // dXc runs from 0 at the closure point to 1 at the trailing edge, where the
                    // cubic drops the half-thickness to zero.
                    double dXc = (dX - ClosureLocation) / (1.0 - ClosureLocation);
                    dYt = 0.5 * Thickness * (1.0 - pow(dXc, 3.0));
                }
                else
                    dYt = 0.5 * Thickness;
            }

            // Sine and cosine of the camber slope angle, used to offset each surface point normal
            // to the camber line.
            double dSn =  dSt / sqrt(1 + dSt*dSt);
            double dCs = 1.0/ sqrt(1 + dSt*dSt);

            // Upper points fill from index 0 and lower points from the end. Both indices meet at
            // the leading edge, where the half-thickness is zero, so the shared point comes out
            // the same either way.
            m_X[nCount]                  = dX - dYt*dSn;
            m_X[PointCount - 1 - nCount] = dX + dYt*dSn;

            m_Y[nCount]                  = dYc + dYt*dCs;
            m_Y[PointCount - 1 - nCount] = dYc - dYt*dCs;
         }

         makeName(Thickness, Camber, CamberLocation);
    }

    /**
     * create the name of this airfoil
     * @param Thickness
     * @param Camber
     * @param CamberLocation
     */
    private void makeName(double Thickness, double Camber, double CamberLocation)
    {
        // create the name of this airfoil
        NumberFormat theFormat = NumberFormat.getInstance(GlobalSettings.theLocale);
        theFormat.setGroupingUsed(false);
        // The casts truncate rather than round, so a thickness of 0.125 is shown as 12.
        String m_sThickness = theFormat.format((int)(100.0*Thickness));
        String m_sCamberLocation = theFormat.format((int)(100.0*CamberLocation));
        String m_sCamber = theFormat.format((int)(100.0*Camber));
        m_sName = GlobalSettings.getLocalString("P_PLATE") + " " + m_sThickness + "% / f = " + m_sCamber + "% @ " + m_sCamberLocation + "%";
    }

    /**
     * @see MH.JavaFoil.Airfoil.AirfoilShape#getParameters()
     */
    @Override
    public Vector<AirfoilParameter> getParameters()
    {
        // The list is built on the first call; later calls return the same vector.
        if(m_parameters==null)
        {
            m_parameters = new Vector<AirfoilParameter>();
            addParameter(new DoubleParameter(GlobalSettings.getLocalString("THK"), "%", 10.0, 0.01, 100.0, 0.5));
            addParameter(new DoubleParameter(GlobalSettings.getLocalString("CAM"), "%",  2.0, 0.01, 100.0, 0.5));
            addParameter(new DoubleParameter(GlobalSettings.getLocalString("XCAM"), "%", 30.0, 0.01,  99.9, 1.0));
        }
        return m_parameters;
    }
    
}
