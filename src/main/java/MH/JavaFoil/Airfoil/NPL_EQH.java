package MH.JavaFoil.Airfoil;

import MH.JavaFoil.GlobalSettings;

import java.text.NumberFormat;
import java.util.Vector;

public class NPL_EQH extends AirfoilShape {

    /**
     * Default Constructor
     */
    public NPL_EQH() {
        m_TypeName = GlobalSettings.getLocalString("P_NPL_EQH");
        m_Comment = GlobalSettings.getLocalString("C_NPL_EQH");
    }

    /**
     * Constructor for NPL-E ,,Q,,-H-profiles
     *
     * @param PointCount           Number of points of the shape
     * @param Thickness            Relative Thickness of the airfoil (0 .. 1)
     * @param ThicknessLocation    Relative thickness location (0 .. 1)
     * @param Camber               Relative camber (0 .. 1)
     * @param CamberLocation       Relative camber location (0..1)
     * @param bHasHyperbolicClosure false -> non-hyperbolic closure segment / true -> hyperbolic closure segment
     */
    public NPL_EQH(int PointCount, double Thickness, double ThicknessLocation,
                   double Camber,
                   double CamberLocation,
                   boolean bHasHyperbolicClosure) {
        int nSteps;
        double dX, dYt, dSn, dCs, dPhi, dXS;
        double ClosureLocation;
        double aCamber, bCamber, cCamber;
        double camberY, camberdYdX;
        double thicknessTE;
        double A, B, C, D1;
        double aHyperbola, bHyperbola;
        double xMatch, yMatch, dydxMatch;

        //Make the PointCount an odd number
        PointCount = PointCount / 2 + 1 + PointCount / 2;
        allocatePoints(PointCount);
        // Negative camber is kept, down to the lower end of the parameter list.
        Camber = Math.max(-0.999, Camber);
        CamberLocation = Math.max(0.0001, CamberLocation);
        CamberLocation = Math.min(0.9999, CamberLocation);
        ThicknessLocation = Math.max(0.0001, ThicknessLocation);
        ThicknessLocation = Math.min(0.9999, ThicknessLocation);
        // A closure location beyond 1 is never reached by x in [0, 1], so the quartic runs to the
        // trailing edge.
        if (!bHasHyperbolicClosure)
            ClosureLocation = 1.1; //never reached => non hyperbolic closure-segment
        else
            ClosureLocation = 0.965; //hyperbolics start at 96.5%
        nSteps = (PointCount - 1) / 2;

        //Camber-function y=ax+bx^2+cx^3
        //y = 0 at x = 1
        //y = Camber and dydx = 0 at x = CamberLocation
        CamberLocation = Math.max(CamberLocation, 0.01);
        // All three coefficients divide by (1 - CamberLocation)^2, written as 1 + c(c - 2), kept
        // non-zero by the 0.9999 clamp.
        aCamber = Camber * (2 / CamberLocation - 3) / (1 + CamberLocation * (CamberLocation - 2));
        bCamber = -Camber * (1 / Math.pow(CamberLocation, 2) - 3) / (1 + CamberLocation * (CamberLocation - 2));
        cCamber = Camber * (1 / Math.pow(CamberLocation, 2) - 2 / CamberLocation) / (1 + CamberLocation * (CamberLocation - 2));

        //Thickness-function y=A+B(x-t)^2+C(x-t)^3+D(x-t)^4
        //thickness at the trailing edge
        thicknessTE = 0.02 * Thickness;
        //curvature parameter of the thickness function
        double curv = -0.2;
        A = Thickness * 0.5;
        // A and B match the quartic to the ellipse at x = ThicknessLocation in value and
        // curvature.
        B = -0.25 * Thickness * Math.pow(ThicknessLocation, -2);
        // C and D1 make the quartic end at thicknessTE at x = 1 with curvature set by curv; both
        // denominators contain (1 - ThicknessLocation)^3 or ^4 factors, which the 0.9999 clamp
        // keeps non-zero.
        C = -((Thickness * -5 + 7 * Thickness * (ThicknessLocation * ThicknessLocation) + 2 * (ThicknessLocation * ThicknessLocation) * curv - 4 * Math.pow(ThicknessLocation, 3) * curv + 2 * Math.pow(ThicknessLocation, 4) * curv + 10 * Thickness * ThicknessLocation - 12 * thicknessTE * (ThicknessLocation * ThicknessLocation)) / (ThicknessLocation * ThicknessLocation * 12 - Math.pow(ThicknessLocation, 3) * 36 + Math.pow(ThicknessLocation, 4) * 36 - Math.pow(ThicknessLocation, 5) * 12));
        D1 = (-Thickness + 2 * Thickness * (ThicknessLocation * ThicknessLocation) + ThicknessLocation * ThicknessLocation * curv - 2 * Math.pow(ThicknessLocation, 3) * curv + Math.pow(ThicknessLocation, 4) * curv + 2 * Thickness * ThicknessLocation - 3 * thicknessTE * (ThicknessLocation * ThicknessLocation)) / (ThicknessLocation * ThicknessLocation * 6 - Math.pow(ThicknessLocation, 3) * 24 + Math.pow(ThicknessLocation, 4) * 36 - Math.pow(ThicknessLocation, 5) * 24 + Math.pow(ThicknessLocation, 6) * 6);

        //match thickness-polynome to hyperbolic closure-segment
        //y = sqrt(a(1-x)+b(1-x)^2) (hyperbola)
        //matching point at x=0.965
        //functions will match in 0,1 order
        xMatch = 0.965;
        // Value and slope of the quartic at xMatch; the hyperbola below is fitted to both.
        yMatch = A + B * Math.pow(xMatch - ThicknessLocation, 2) + C * Math.pow(xMatch - ThicknessLocation, 3) + D1 * Math.pow(xMatch - ThicknessLocation, 4);
        dydxMatch = B * 2 * (xMatch - ThicknessLocation) + C * 3 * Math.pow(xMatch - ThicknessLocation, 2) + D1 * 4 * Math.pow(xMatch - ThicknessLocation, 3);

        // Solves sqrt(a(1-x)+b(1-x)^2) for the matched value and slope at xMatch; the curve
        // reaches zero thickness at x = 1.
        aHyperbola = 2 * yMatch * (yMatch + dydxMatch * (1 - xMatch)) / (1 - xMatch);
        bHyperbola = yMatch * (2 * dydxMatch * (xMatch - 1) - yMatch) / Math.pow(xMatch - 1, 2);


        for (int nCount = 0; nCount < (PointCount + 1) / 2; nCount++) {
            // Upper and lower side of the Airfoil
            //Points are taken at equal angle steps from phi = 0 to phi = pi (X = 1 .. 0) to increase accuracy
            dPhi = nCount * Math.PI / (double) nSteps;
            // Cosine spacing clusters points at both edges; nCount 0 gives x = 1, nCount nSteps
            // gives x = 0.
            dX = 0.5 * (1 + Math.cos(dPhi));

            // Up to the thickness location the half thickness is a quarter ellipse reaching
            // Thickness/2 at x = ThicknessLocation.
            if (dX <= ThicknessLocation) {
                //elliptic segment of thickness-function
                dYt = Thickness * Math.sqrt(dX / (2 * ThicknessLocation) * (1 - dX / (2 * ThicknessLocation)));
            } else if (dX <= ClosureLocation) {
                dXS = 0.6 + 0.4 * (dX - ThicknessLocation) / (1 - ThicknessLocation);
                double x = dX - ThicknessLocation;
                //fourth order-segment of thickness-function
                dYt = A + B * Math.pow(dX - ThicknessLocation, 2) + C * Math.pow(dX - ThicknessLocation, 3) + D1 * Math.pow(dX - ThicknessLocation, 4);
            } else {
                //hyperbolic closure-segment of thickness-function
                dYt = Math.sqrt(aHyperbola * (1 - dX) + bHyperbola * Math.pow(1 - dX, 2));
            }

            // Horner form of ax + bx^2 + cx^3 and its derivative.
            camberY = dX * (aCamber + dX * (bCamber + dX * cCamber));
            camberdYdX = aCamber + dX * (2 * bCamber + dX * 3 * cCamber);

            // Sine and cosine of the camber-line angle; the half thickness is laid off
            // perpendicular to the camber line.
            dSn = camberdYdX / Math.sqrt(1 + camberdYdX * camberdYdX);
            dCs = 1.0 / Math.sqrt(1 + camberdYdX * camberdYdX);

            m_X[nCount] = dX - dYt * dSn;
            m_X[PointCount - 1 - nCount] = dX + dYt * dSn;
            m_Y[nCount] = camberY + dYt * dCs;
            m_Y[PointCount - 1 - nCount] = camberY - dYt * dCs;
        }
        makeName(Thickness, ThicknessLocation, Camber, CamberLocation, bHasHyperbolicClosure);
    }

    /**
     * simple polynomial evaluation of a0 + x*a1 + x*x*a2
     */
    private double polyEval(double a0, double a1, double a2, double x) {
        return a0 + (x * (a1 + (x * a2)));
    }

    /**
     * creates the name of this airfoil
     */
    private void makeName(double Thickness, double ThicknessLocation, double Camber, double CamberLocation, boolean bHasHyperbolicClosure) {
        NumberFormat theFormat = NumberFormat.getInstance(GlobalSettings.theLocale);
        theFormat.setGroupingUsed(false);
        String m_sThickness = theFormat.format((int) (100 * Thickness));
        String m_sThicknessLocation = theFormat.format((int) (100 * ThicknessLocation));
        String m_CamberString = "";

        if (Thickness < 0.1)
            m_sThickness = "0" + m_sThickness;
        if (ThicknessLocation < 0.1)
            m_sThicknessLocation = "0" + m_sThicknessLocation;
        // This suffix is left off only for very small camber of either sign.
        if (Math.abs(Camber) > 0.0001) {
            // Pads camber per mille and camber location to two digits each, e.g. 0.02 at 0.4 gives
            // "/2040".
            theFormat.setMinimumIntegerDigits(2);
            m_CamberString = "/" + theFormat.format((int) (1000 * Camber)) + theFormat.format((int) (100 * CamberLocation));
        }
        // With Thickness 0.1 and ThicknessLocation 0.4 the name is "EQ 1040"; an "H" follows "EQ"
        // for the hyperbolic closure.
        m_sName = "EQ" + (bHasHyperbolicClosure ? "H" : "") + " " + m_sThickness + m_sThicknessLocation + m_CamberString;
    }

    /**
     * Links a parameter list to the AirfoilShape
     */
    @Override
    public Vector<AirfoilParameter> getParameters() {
        if (m_parameters == null) {
            m_parameters = new Vector<AirfoilParameter>();
            addParameter(new DoubleParameter(GlobalSettings.getLocalString("THK"), "%", 10., 0.01, 99.9, 0.5));
            addParameter(new DoubleParameter(GlobalSettings.getLocalString("XTHK"), "%", 40., 0.01, 99.9, 1));
            // Camber accepts negative values, but the constructor raises them to 1e-10.
            addParameter(new DoubleParameter(GlobalSettings.getLocalString("CAM"), "%", 2., -99.9, 99.9, 1));
            addParameter(new DoubleParameter(GlobalSettings.getLocalString("XCAM"), "%", 40., 0.01, 99.9, 1));
            addParameter(new BoolParameter(GlobalSettings.getLocalString("HMOD"), false));
        }
        return m_parameters;
    }
}
