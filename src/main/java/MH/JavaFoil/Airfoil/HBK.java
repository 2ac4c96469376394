/*
 * Builds a symmetric section from a thickness distribution written as a weighted sum of shape
 * functions on x in [-1, 1]. The constructor maps the thickness location to xd and derives angle
 * and radius terms. It then computes three sets of coefficients that depend on xd and combines
 * them into weights. It evaluates the sum at cosine-spaced stations and mirrors it for the lower
 * side. It echoes the six inputs to standard output and sets a fixed name regardless of them.
 */
package MH.JavaFoil.Airfoil;

import MH.JavaFoil.GlobalSettings;

import java.util.Vector;

import static java.lang.Math.*;

public class HBK extends AirfoilShape
{
    /**
     * dummy constructor
     */
    public HBK()
    {
        m_TypeName = GlobalSettings.getLocalString("P_HBK");
        m_Comment  = GlobalSettings.getLocalString("C_HBK");
    }

    /**
     * Constructor
     * @param PointCount
     * @param Thickness
     * @param ThicknessLocation
     * @param phiLE_Deg
     * @param phiTE_Deg
     * @param rN
     * @param rT
     */
    public HBK(int PointCount,
               double Thickness,
               double ThicknessLocation,
               double phiLE_Deg,
               double phiTE_Deg,
               double rN,
               double rT)
    {
        // Forces an odd count: 100 gives 101, with nSteps 50 and loop indices 0 to 50.
        PointCount = PointCount / 2 + 1 + PointCount / 2;
        allocatePoints(PointCount);

        int nSteps = (PointCount-1)/2;
        double dX;

        System.out.println("Thickness = " + Thickness);
        System.out.println("ThicknessLocation = " + ThicknessLocation);
        System.out.println("phiLE_Deg = " + phiLE_Deg);
        System.out.println("phiTE_Deg = " + phiTE_Deg);
        System.out.println("rN = " + rN);
        System.out.println("rT = " + rT);
        
        // Maps the thickness location from [0, 1] to [-1, 1], so 0.4 gives xd = -0.2. The sqrt(1 -
        // xd²), (1 - xd) and (1 + xd) denominators below need 0 < ThicknessLocation < 1.
        double xd = 2.0*ThicknessLocation-1.0;
        double rhoN_d2 = rN/pow(Thickness, 2.0);
        // Edge angles enter as twice the tangent of half the angle, converted to radians; 90°
        // gives 2·tan 45° = 2.
        double eps_d = 2.0*tan(toRadians(0.5*phiLE_Deg));
        // rhoD_d divides the a3, b3 and c3 terms, so rT and Thickness must both be nonzero.
        double rhoD_d = rT*Thickness;
        double kapa_d = 2.0*tan(toRadians(0.5*phiTE_Deg));
        double a0 = 5.0*(1.0+6.0*pow(xd,2.0))/(2.0*sqrt(1.0-pow(xd,2.0))*(1.0+xd)*pow(1.0-xd,4.0));
        double a1 = -3.0/(2.0*(1.0+xd));
        double a2 = -3.0*(1.0-2.0*xd+2.0*pow(xd,2.0))/(8.0*sqrt(1.0-pow(xd,2.0))*pow(1.0-xd,2.0));
        double a3 = -1.0*sqrt(1.0-pow(xd,2.0))/(4.0*pow(1.0-xd,3.0));
        double a4 = -3.0*(sqrt(1.0-pow(xd,2.0))*(1.0+2.0*xd+2.0*pow(xd,2.0)))/(8.0*pow(1.0-xd,4.0));
        double b0 = -3.0*(1.0+4.0*xd+14.0*pow(xd,2.0)+16.0*pow(xd,3.0))/
                (2.0*sqrt(1.0-pow(xd,2.0))*pow(1.0+xd,3.0)*pow(1.0-xd,4.0));
        double b1 = (2.0+3.0*xd)/(2.0*pow(1.0+xd,3.0));
        double b2 =(1.0+2.0*pow(xd,2.0)+6.0*pow(xd,3.0))/
                (8.0*sqrt(1.0-pow(xd,2.0))*pow(1.0+xd,2.0)*pow(1.0-xd,2.0));
        double b3 = 0.25*(1.0+2.0*xd)/(sqrt(1.0-pow(xd,2.0))*(1.0+xd)*pow(1.0-xd,2.0));
        double b4 = (1.0+16.0*xd+22.0*pow(xd,2.0)+6.0*pow(xd,3.0))/
                (8.0*sqrt(1.0-pow(xd,2.0))*(1.0+xd)*pow(1.0-xd,3.0));
        double c0 = 5.0*(1.0+2.0*xd+4.0*pow(xd,2.0))/
                (2.0*sqrt(1.0-pow(xd,2.0))*pow(1.0+xd,3.0)*pow(1.0-xd,4.0));
        double c1 = -1.0/(2.0*pow(1.0+xd,3.0));
        double c2 = -(1.0+2.0*pow(xd,2.0))/(8.0*sqrt(1.0-pow(xd,2.0))*pow(1.0+xd,2.0)*pow(1.0-xd,2.0));
        double c3 = -1.0/(4.0*sqrt(1.0-pow(xd,2.0))*(1.0+xd)*pow(1.0-xd,2.0));
        double c4 = -(5.0+8.0*xd+2.0*pow(xd,2.0))/
                (8.0*sqrt(1.0-pow(xd,2.0))*(1.0+xd)*pow(1.0-xd,3.0));

        // These are the weights of the shape functions evaluated in the loop. Each combined weight
        // mixes the nose radius term, both edge-angle terms and the rhoD_d term with the
        // coefficient set for xd.
        double d0a = 0.125*eps_d;
        double da0 = 0.125*kapa_d;
        double d12 = sqrt(0.5*rhoN_d2);
        double dm1m1 = sqrt(0.5*rhoN_d2);
        double d32 = (a0+a1*sqrt(0.5*rhoN_d2)+a2/2.0*eps_d+a3/rhoD_d+a4/2.0*kapa_d);
        double d42 = (b0+b1*sqrt(0.5*rhoN_d2)+b2/2.0*eps_d+b3/rhoD_d+b4/2.0*kapa_d);
        double d53 = (c0+c1*sqrt(0.5*rhoN_d2)+c2/2.0*eps_d+c3/rhoD_d+c4/2.0*kapa_d);

        for (int nCount = 0; nCount < (PointCount + 1) / 2; nCount++)
        {
            double dPhi = nCount * PI / (double)nSteps;
            dX          = 0.5 * (1.0 + cos(dPhi));

            // Maps the chord position to [-1, 1] to match xd.
            double x = dX*2.0-1.0;

            m_X[nCount]                    = dX;
            m_X[PointCount - 1 - nCount] = dX;

            double dY = 0.0;

            // Every shape function added into dY contains sqrt(1 - x²) or both a (1 + x) and a (1
            // - x) factor. dY is therefore 0 at x = -1 and at x = 1, closing the section at both
            // edges.
            double y0a = (1.0 + x)*pow(1.0 - x, 2.0);
            double ya0 = pow(1.0 + x, 2.0)*(1.0-x);
            double y12 = 0.5*sqrt(1.0 - x*x)*pow(1.0 - x, 2.0);

            double y32 = sqrt(1.0 - x*x)*pow(1.0-x, 2.0)*(1.0+x);
            double y123 = 1.125*sqrt(1.0 - x*x)*pow(1.0 - x, 2.0)*(1.0 + 0.55555555555555555* x);
            double y42 = sqrt(1.0 - x*x)*pow(1.0 - x, 2.0)*pow(1.0 + x, 2.0);
            double y53 = x*sqrt(1.0 - x*x)*pow(1.0 - x, 2.0)*pow(1.0 + x, 2.0);

            dY = d0a *y0a + da0 *ya0  + d12*y12 + d32*y32 + d42*y42 + d53*y53;

            // Scales the unit distribution to half the thickness.
            dY = dY * Thickness/2.0;

            m_Y[nCount]                  = dY;
            // The lower surface mirrors the upper one, so the section has no camber; at the
            // leading-edge index both writes are 0.
            m_Y[PointCount - 1 - nCount] = -dY;
        }
        m_sName = "Helmbold-Keune";
    }

    /**
     * @see MH.JavaFoil.Airfoil.AirfoilShape#getParameters()
     */
    @Override
    public Vector<AirfoilParameter> getParameters()
    {
        // The list is built on the first call and reused afterwards.
        if(m_parameters==null)
        {
            m_parameters = new Vector<AirfoilParameter>();
            addParameter(new DoubleParameter(GlobalSettings.getLocalString("THK"),  "%",   10.0, 0.01, 100.00, 0.5));
            addParameter(new DoubleParameter(GlobalSettings.getLocalString("XTHK"), "%",   40.0, 0.01, 100.00, 1.0));
            addParameter(new DoubleParameter(GlobalSettings.getLocalString("LEA"),  "\u00b0",  0, 0.01, 100.00, 1.0));
            addParameter(new DoubleParameter(GlobalSettings.getLocalString("TEA"),  "-",   45, 0.01, 100.00, 1.0));
            addParameter(new DoubleParameter(GlobalSettings.getLocalString("RLE1")+"  R/c:",
                                                                                    "["+"%] " + GlobalSettings.getLocalString("RLE2"),      1.5, 0.01,  10.00, 1.0));
            addParameter(new DoubleParameter(GlobalSettings.getLocalString("CRAD"), "["+"%] " + GlobalSettings.getLocalString("RLE2"),    100,  10.0, 500.00, 10.0));
        }
        return m_parameters;
    }
}
