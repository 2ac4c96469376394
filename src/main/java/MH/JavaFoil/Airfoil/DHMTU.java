/*
 * Builds a section whose upper and lower surfaces are defined separately by piecewise curves. The
 * upper side rises with a square-root nose term to its crest YTu at Xt, then falls to the trailing
 * edge. The lower side has a nose curve up to X1, a straight segment from X1 to X2, and a cubic
 * tail. All coefficients are computed once from the inputs; one loop over cosine-spaced chord
 * positions then fills both surfaces, each point at x = dX with no camber rotation, and makeName
 * builds the name.
 */
package MH.JavaFoil.Airfoil;

import MH.JavaFoil.GlobalSettings;

import java.text.NumberFormat;
import java.util.Vector;

import static java.lang.Math.*;

public class DHMTU extends AirfoilShape
{
    /**
     * dummy constructor
     */
    public DHMTU()
    {
        m_TypeName = GlobalSettings.getLocalString("P_DHMTU");
        m_Comment  = GlobalSettings.getLocalString("C_DHMTU");
    }

	/**
	 * Constructor
	 * @param PointCount
	 * @param YTu
	 * @param Xt
	 * @param Tl1
	 * @param X1
	 * @param Tl2
	 * @param X2
	 * @param delb
	 * @param K
	 */
    public DHMTU(int PointCount, double YTu, double Xt, double Tl1, double X1, double Tl2, double X2, double delb, double K)
   {
        PointCount = PointCount / 2 + 1 + PointCount / 2;
        allocatePoints(PointCount);

        int nSteps = (PointCount-1)/2;
        double dX;

        // The straight lower segment runs from -Tl1 at X1 to -Tl2 at X2.
        double c0 = Tl1;
        double c1 = (Tl2 - Tl1)/(X2 - X1);

        // The upper tail is a cubic in (1 - dX). It is zero at dX = 1 with slope -delb there, and
        // it reaches YTu with zero slope at dX = Xt, so it joins the nose curve at the crest.
        double d1 =  delb;
        double d2 = (-2.0*delb + 3.0*YTu + 2.0*delb*Xt)/pow((Xt-1.0),2.0);
        double d3 = (-delb + 2.0*YTu + delb*Xt)/pow((Xt-1.0),3.0);

        // a0 and b0 share the value sqrt(2K)·YTu, so both surfaces start with the same square-root
        // term at the leading edge. The denominators here and below need Xt and X1 above 0, Xt and
        // X2 not equal to 1, and X1 not equal to X2; otherwise the coefficients become infinite or
        // NaN.
        double a0 = sqrt(2.0)*sqrt(K)*YTu;
        double a1 = (3.0*YTu/Xt - 15.0 * sqrt(K) * YTu / (4.0*sqrt(2.0) * sqrt(Xt)) + d2*Xt + 3.0 * d3 * Xt - 3.0 * d3 * pow(Xt, 2.0));
        double a2 = (-2.0*d2 - 6.0*d3 - 3.0 * YTu / pow(Xt, 2.0) + 5.0 * sqrt(K) * YTu / (2.0 * sqrt(2.0) * pow(Xt, (1.5))) + 6.0 * d3 * Xt);
        double a3 = (-3.0 * d3 + YTu / pow(Xt, 3.0) - 3.0 * sqrt(K) * YTu / (4.0 * sqrt(2.0) * pow(Xt, 2.5)) + d2 / Xt + 3.0 * d3 / Xt);

        double b0 = sqrt(2.0)*sqrt(K)*YTu;
        double b1 = (-8.0 * Tl1 * X1 - 16.0 * Tl2 * X1 + 15.0 * sqrt(2.0) * sqrt(K) * YTu * pow(X1,(1.5)) + 24.0 * Tl1 * X2 - 15.0 * sqrt(2.0) * sqrt(K) * YTu * sqrt(X1) * X2) / (8.0*X1*(X2 - X1));
        double b2 = (5.0 * sqrt(K) * YTu/ (2.0 * sqrt(2.0) * pow(X1, (1.5)) ) + 3.0 * Tl1 * X2 / (pow(X1, 2.0)*(X1 - X2)) + 3.0 * Tl2 / (X1 * X2 - pow(X1,2.0)));
        double b3 = (-3.0 * sqrt(K) * YTu/(4.0 * sqrt(2.0) * pow(X1, 2.5)) + (Tl1 * X2 - Tl2 * X1 )/(pow(X1,3.0)*(X2-X1)));

        // The lower tail is a cubic in (1 - dX) that is zero at dX = 1 and equals Tl2 at dX = X2,
        // so after negation it continues the straight segment.
        double e1 = (2.0 * Tl1 - 2.0 * Tl2 + 3.0 * Tl2 * X1 - 2.0 * Tl1 * X2 - Tl2 * X2)/(X1 - X2 - X1 * X2 + pow(X2, 2.0));
        double e2 = (3.0 * (Tl2 - Tl1 - Tl2 * X1 + Tl1 * X2)/(pow((1.0 - X2),2.0) * (X1 - X2)));
        double e3 = ((Tl2 - Tl1 - Tl2 * X1 + Tl1 * X2)/((X1 - X2) * pow((X2 - 1.0), 3.0)));

        // PointCount is odd here, so 101 gives nSteps 50 and indices 0 to 50. Index nCount holds
        // the upper point and PointCount - 1 - nCount the lower one; they meet at the leading
        // edge, where every branch gives 0.
        for (int nCount = 0; nCount < (PointCount + 1) / 2; nCount++)
        {
            double dPhi = nCount * PI / (double)nSteps;
            // The upper side uses the nose curve up to and including Xt, then the tail. The lower
            // side uses its nose curve up to X1, the straight segment up to X2, then its tail, all
            // negated.
            dX          = 0.5 * (1.0 + cos(dPhi));

            // Calculate upper surface

            if (dX <= Xt)
                m_Y[nCount] = a0*sqrt(dX)+a1*dX+a2*pow(dX, 2.0) + a3*pow(dX, 3.0);
            else
                m_Y[nCount] = d1*(1.0 - dX)+ d2*pow(1.0-dX, 2.0) + d3*pow(1.0 - dX, 3.0);

            m_X[nCount] = dX;

            // Calculate lower surface

            if (dX <= X1)
                m_Y[PointCount - 1 - nCount] = -b0 * sqrt(dX) - b1 * dX - b2*pow(dX, 2.0) - b3*pow(dX, 3.0);
            else if (dX <= X2)
                m_Y[PointCount - 1  - nCount] = -c0 - c1*(dX - X1);
            else
                m_Y[PointCount - 1  - nCount] = -e1*(1.0 - dX) - e2*pow((1.0 - dX), 2.0) - e3*pow((1.0 - dX), 3.0);

            m_X[PointCount - 1  - nCount] = dX;

        }

        makeName(YTu, Xt, Tl1, X1, Tl2, X2, delb, K);
    }

    /**
     * creates the name of this airfoil
     * @param YTu
     * @param Xt
     * @param Tl1
     * @param X1
     * @param Tl2
     * @param X2
     * @param delb
     * @param K
     */
    private void makeName(double YTu, double Xt, double Tl1, double X1, double Tl2, double X2, double delb, double K)
    {
        NumberFormat theFormat = NumberFormat.getInstance(GlobalSettings.theLocale);
        theFormat.setGroupingUsed(false);
        // Values are shown in percent with up to two decimals, except K: YTu 0.06 gives 6 and Xt
        // 0.305 gives 30.5.
        theFormat.setMaximumFractionDigits(2);
        m_sName = "DHTMU " +
                   theFormat.format(YTu*100.0) + "-"  +
                   theFormat.format(Xt*100.0)  + "-"  +
                   theFormat.format(Tl1*100.0) + "-"  +
                   theFormat.format(X1*100.0)  + "-"  +
                   theFormat.format(Tl2*100.0) + "-"  +
                   theFormat.format(X2*100.0)  + "-"  +
                   theFormat.format(delb*100.0)+ "-"  +
                   theFormat.format(K) ;
    }

    /**
     * @see MH.JavaFoil.Airfoil.AirfoilShape#getParameters()
     */
    @Override
    public Vector<AirfoilParameter> getParameters()
    {
        // The list is built once on the first call and reused afterwards.
        if(m_parameters==null)
        {
            m_parameters = new Vector<AirfoilParameter>();
            addParameter(new DoubleParameter(GlobalSettings.getLocalString("XC")+"(1)",  "%", 10.0, 0.01, 100.0, 1.0));
            addParameter(new DoubleParameter(GlobalSettings.getLocalString("YC")+"1",    "%",  2.0, 0.01, 100.0, 0.5));
            addParameter(new DoubleParameter(GlobalSettings.getLocalString("XC")+"(2)",  "%", 10.0, 0.01, 100.0, 1.0));
            addParameter(new DoubleParameter(GlobalSettings.getLocalString("YC")+"(2)",  "%",  2.0, 0.01, 100.0, 0.5));
            addParameter(new DoubleParameter(GlobalSettings.getLocalString("XC")+"(3)",  "%", 10.0, 0.01, 100.0, 1.0));
            addParameter(new DoubleParameter(GlobalSettings.getLocalString("YC")+"(3)",  "%",  2.0, 0.01, 100.0, 0.5));
            addParameter(new DoubleParameter(GlobalSettings.getLocalString("TEA"),       "-",  2.0, 0.01, 100.0, 0.5));
            addParameter(new DoubleParameter(GlobalSettings.getLocalString("RLE1"),      "-",  2.0, 0.01, 100.0, 0.5));
        }
        return m_parameters;
    }

}
