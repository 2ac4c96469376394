package MH.JavaFoil.Airfoil;

import MH.JavaFoil.GlobalSettings;

import java.text.NumberFormat;
import java.util.Vector;

public class NACA5M extends AirfoilShape {

    /**
     * Default Constructor
     */
    public NACA5M() {
        m_TypeName = GlobalSettings.getLocalString("P_NACA_5M");
        m_Comment = GlobalSettings.getLocalString("C_NACA5M");
    }

    /**
     * Constructor for modified NACA-5 digit airfoils
     *
     * @param PointCount       Number of points of the shape
     * @param Thickness        Relative Thickness of the airfoil (0 .. 1)
     * @param ClDesign         the design lift coefficient
     * @param CamberLocation   the relative camber location
     */
    public NACA5M(int PointCount, double Thickness, double ClDesign, double CamberLocation) {
        int nSteps;
        double dX, dYt, dSt, dSn, dYc, dCs, dPhi;
        double dk1, dk2, dm;
        double ta0 = 0.2969;
        double ta1 = -0.126;
        double ta2 = -0.3516;
        double ta3 = 0.2843;
        double ta4 = -0.1015;


        //Make the PointCount an odd number
        PointCount = PointCount / 2 + 1 + PointCount / 2;
        allocatePoints(PointCount);
        // Keeps ClDesign above zero so that dk1 stays non-zero; the camber expressions divide by
        // dk1.
        ClDesign = Math.max(0.001, ClDesign);
        CamberLocation = Math.max(0.0001, CamberLocation);
        // The fits below hold up to about 0.43; beyond it the switch point dm passes 1 and dk1 soon
        // turns negative.
        CamberLocation = Math.min(0.4, CamberLocation);
        nSteps = (PointCount - 1) / 2;


        // As in the plain five-digit series the scale grows sharply for small CamberLocation and
        // is linear in ClDesign.
        dk1 = ClDesign / .3 * (-.680553509 + 0.071807983 * Math.pow(CamberLocation, -2.865379093));
        // Switch point of the camber line, fitted as a power law in CamberLocation.
        dm = 0.037426787 + 3.701118297 * Math.pow(CamberLocation, 1.599432706);
        // Second scale factor for the reflexed rear part of the camber line; it divides by (1 -
        // dm)^3, so dm must stay below 1.
        dk2 = dk1 * (3 * Math.pow(dm - CamberLocation, 2) - Math.pow(dm, 3)) / Math.pow(1 - dm, 3);

        // Each pass writes one upper point from the start and its mirrored lower point from the
        // end; both indices meet at the leading edge.
        for (int nCount = 0; nCount < (PointCount + 1) / 2; nCount++) {
            // Upper and lower side of the Airfoil
            //Points are taken at equal angle steps from phi = 0 to phi = pi (X = 1 .. 0) to increase accuracy
            dPhi = nCount * Math.PI / (double) nSteps;
            dX = 0.5 * (1 + Math.cos(dPhi));
            // Front and rear cubics use dk1 and dk2 respectively and share value and slope at dX =
            // dm; dk2 / dk1 cancels the leading dk1 factor.
            if (dX < dm) {
                dYc = dk1 * (Math.pow(dX - dm, 3) - dk2 / dk1 * Math.pow(1 - dm, 3) * dX + Math.pow(dm, 3) * (1 - dX)) / 6;
                dSt = dk1 * (3 * Math.pow(dX - dm, 2) - dk2 / dk1 * Math.pow(1 - dm, 3) - Math.pow(dm, 3)) / 6;
            } else {
                dYc = dk1 * (dk2 / dk1 * Math.pow(dX - dm, 3) - dk2 / dk1 * Math.pow(1 - dm, 3) * dX + Math.pow(dm, 3) * (1 - dX)) / 6;
                dSt = dk1 * (dk2 / dk1 * 3 * Math.pow(dX - dm, 2) - dk2 / dk1 * Math.pow(1 - dm, 3) - Math.pow(dm, 3)) / 6;
            }
            // Same thickness distribution as the plain five-digit series.
            dYt = Thickness * (ta0 * Math.sqrt(dX) + ta1 * dX + ta2 * dX * dX + ta3 * Math.pow(dX, 3) + ta4 * Math.pow(dX, 4)) / 0.2;
            // Sine and cosine of the camber-line angle; the half thickness is laid off
            // perpendicular to the camber line.
            dSn = dSt / Math.sqrt(1 + dSt * dSt);
            dCs = 1.0 / Math.sqrt(1 + dSt * dSt);
            m_X[nCount] = dX - dYt * dSn;
            m_X[PointCount - 1 - nCount] = dX + dYt * dSn;
            m_Y[nCount] = dYc + dYt * dCs;
            m_Y[PointCount - 1 - nCount] = dYc - dYt * dCs;
        }
        makeName(Thickness, ClDesign, CamberLocation);
    }

    /**
     * creates the name of this airfoil
     */
    private void makeName(double Thickness, double ClDesign, double CamberLocation) {
        NumberFormat theFormat = NumberFormat.getInstance(GlobalSettings.theLocale);
        theFormat.setGroupingUsed(false);
        String m_sCl = theFormat.format((int) (20 * ClDesign / 3));
        // The trailing "1" marks the modified camber line, versus "0" in the plain five-digit
        // name.
        String m_sCamberLocation = theFormat.format((int) (20 * CamberLocation)) + "1";
        String m_sThickness = theFormat.format((int) (100 * Thickness));
        // Pads single-digit thickness to two digits.
        if (Thickness < 0.1)
            m_sThickness = "0" + m_sThickness;
        m_sName = "NACA " + m_sCl + m_sCamberLocation + m_sThickness;
    }

    /**
     * Links a parameter list to the AirfoilShape
     */
    @Override
    public Vector<AirfoilParameter> getParameters() {
        if (m_parameters == null) {
            m_parameters = new Vector<AirfoilParameter>();
            addParameter(new DoubleParameter(GlobalSettings.getLocalString("THK"), "%", 10., 1., 99., 0.5));
            addParameter(new DoubleParameter(GlobalSettings.getLocalString("CLDES"), "-", 0.5, 0., 2., 0.1));
            addParameter(new DoubleParameter(GlobalSettings.getLocalString("XCAM"), "%", 40., 1., 40., 1));
        }
        return m_parameters;
    }

}
