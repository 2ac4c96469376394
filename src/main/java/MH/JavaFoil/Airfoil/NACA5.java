package MH.JavaFoil.Airfoil;

import MH.JavaFoil.GlobalSettings;

import java.text.NumberFormat;
import java.util.Vector;

public class NACA5 extends AirfoilShape {

    /**
     * Default Constructor
     */
    public NACA5() {
        m_TypeName = GlobalSettings.getLocalString("P_NACA_5");
        m_Comment = GlobalSettings.getLocalString("C_NACA5");
    }

    /**
     * Constructor for NACA-5 digit airfoils
     *
     * @param PointCount       Number of points of the shape
     * @param Thickness        Relative Thickness of the airfoil (0 .. 1)
     * @param ClDesign         the design lift coefficient
     * @param CamberLocation   the relative camber location
     */
    public NACA5(int PointCount, double Thickness, double ClDesign, double CamberLocation) {
        int nSteps;
        double dX, dYt, dk, dm, dSt, dSn, dYc, dCs, dPhi;
        double ta0 = 0.2969;
        double ta1 = -0.126;
        double ta2 = -0.3516;
        double ta3 = 0.2843;
        double ta4 = -0.1015;


        // Integer division drops the remainder, so 2*(n/2)+1 is always odd: 100 or 101 both become
        // 101. The odd count puts one shared point at the leading edge.
        PointCount = PointCount / 2 + 1 + PointCount / 2;  //Make the PointCount an odd number
        allocatePoints(PointCount);
        nSteps = (PointCount - 1) / 2;

        CamberLocation = Math.max(0.0001, CamberLocation);
        CamberLocation = Math.min(0.9999, CamberLocation);


        // The scale factor grows sharply as CamberLocation shrinks (negative exponent), which is
        // why CamberLocation is clamped above zero first; it is linear in ClDesign, so ClDesign =
        // 0 gives a flat camber line.
        dk = ClDesign / .3 * (-.9430052615368 + .0860627450303 * Math.pow(CamberLocation, -2.7857211718898));
        // Position where the camber line switches from the cubic to the straight segment.
        dm = Math.pow(CamberLocation, 3) / .3 + .7 * Math.pow(CamberLocation, 2) + 1.196666667 * CamberLocation - .004;

        // Each pass writes one upper point from the start and its mirrored lower point from the
        // end; at nCount == nSteps both indices meet at the leading edge (x = 0).
        for (int nCount = 0; nCount < (PointCount + 1) / 2; nCount++) {
            // Upper and lower side of the Airfoil
            //Points are taken at equal angle steps from phi = 0 to phi = pi (X = 1 .. 0) to increase accuracy
            dPhi = nCount * Math.PI / (double) nSteps;
            dX = 0.5 * (1 + Math.cos(dPhi));
            // In front of dm the camber line is a cubic, behind it a straight line falling to zero
            // at x = 1; dSt is the slope dy/dx of each piece.
            if (dX < dm) {
                dYc = dk * (dX * (dX * dX - 3 * dm * dX + dm * dm * (3 - dm))) / 6;
                dSt = dk * (3.0 * dX * dX - 6 * dm * dX + dm * dm * (3 - dm)) / 6;
            } else {
                dYc = dk * dm * dm * dm * (1 - dX) / 6;
                dSt = -dk * dm * dm * dm / 6;
            }
            // Thickness distribution scaled so that the thickness at its maximum equals Thickness;
            // at x = 0 it is zero, so the leading-edge point is the same on both sides.
            dYt = Thickness * (ta0 * Math.sqrt(dX) + ta1 * dX + ta2 * dX * dX + ta3 * Math.pow(dX, 3) + ta4 * Math.pow(dX, 4)) / 0.2;
            // Sine and cosine of the camber-line angle, so the half thickness is laid off
            // perpendicular to the camber line instead of vertically.
            dSn = dSt / Math.sqrt(1.0 + dSt * dSt);
            dCs = 1.0 / Math.sqrt(1.0 + dSt * dSt);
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
        // Integer casts truncate: ClDesign 0.3 gives 2 and CamberLocation 0.15 gives 3, so with
        // Thickness 0.12 the name is "NACA 23012".
        String m_sCl = theFormat.format((int) (20 * ClDesign / 3));
        String m_sCamberLocation = theFormat.format((int) (20 * CamberLocation)) + "0";
        String m_sThickness = theFormat.format((int) (100 * Thickness));
        // Pads single-digit thickness to two digits, e.g. 0.09 gives "09".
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
            // Values are in percent (thickness, camber location) or absolute (design lift), with
            // default, minimum, maximum and step.
            addParameter(new DoubleParameter(GlobalSettings.getLocalString("THK"), "%", 10., 1., 99., 0.5));
            addParameter(new DoubleParameter(GlobalSettings.getLocalString("CLDES"), "-", 0.5, 0., 2., 0.1));
            addParameter(new DoubleParameter(GlobalSettings.getLocalString("XCAM"), "%", 40., 1., 99., 1));
        }
        return m_parameters;
    }

}
