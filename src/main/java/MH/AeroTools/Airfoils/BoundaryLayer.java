package MH.AeroTools.Airfoils;

import java.util.Arrays;

/**
 * Integral boundary-layer analysis of one airfoil element from its surface speeds.
 * Point 0 is the trailing edge of the upper side; the points run over the upper surface to the
 * leading edge and back over the lower surface. Lengths are chord fractions, speeds V/V_inf,
 * Re is based on the chord. Side [0] is the upper side (from the stagnation point towards
 * point 0), side [1] the lower one.
 * Laminar part: Thwaites' method, H32 from the laminar H32(H12) correlation of Drela and Giles.
 * Transition: the criterion of the selected model, forced transition or laminar separation.
 * Turbulent part: Head's entrainment method with the Ludwieg-Tillmann skin friction law.
 * Drag of each side by Squire and Young.
 */
public class BoundaryLayer
{
   public double[] Delta_1;
   public double[] Delta_2;
   public double[] Delta_3;
   public double[] ReDelta_2;
   public double[] Cf;
   public int[] BLMode;
   public TranSepPoint[] Transition;
   public TranSepPoint[] Separation;
   public double[] DragCoefficient;

   private static final int LAMINAR = 1;
   private static final int TURBULENT = 2;
   private static final int SEPARATED = 3;
   // H12 at the start of the turbulent layer and at turbulent separation
   private static final double H_TRANSITION = 1.4;
   private static final double H_SEPARATION = 2.4;
   // Thwaites' parameter at laminar separation
   private static final double LAMBDA_SEPARATION = -0.09;

   private int m_nModel = 1;
   private double m_dRe;
   // roughness: ln of the factor on Re_delta2 in the transition criteria (the effective
   // Reynolds number grows with its square), and the factor on turbulent skin friction
   private double m_dLogRough;
   private double m_dRexRough;
   private double m_dRoughFactor;
   private double m_dCfRough;
   // arc length beyond which no separation is sought
   private double m_dSLimit;

   // stations along one side; station 0 is the stagnation point
   private double[] m_S = new double[0];
   private double[] m_U = new double[0];
   private double[] m_X = new double[0];
   private double[] m_Y = new double[0];
   private int[] m_nNode = new int[0];

   // results of laminarClosure and turbulentRates
   private double m_dH;
   private double m_dL;
   private double m_dThetaRate;
   private double m_dEntrainRate;

   public BoundaryLayer()
   {
      Delta_1 = new double[0];
      Delta_2 = new double[0];
      Delta_3 = new double[0];
      ReDelta_2 = new double[0];
      Cf = new double[0];
      BLMode = new int[0];
      Transition = new TranSepPoint[] { new TranSepPoint(), new TranSepPoint() };
      Separation = new TranSepPoint[] { new TranSepPoint(), new TranSepPoint() };
      DragCoefficient = new double[2];
   }

   /**
    * Selects the natural transition criterion, 1..9 (unknown numbers act as 1):
    * 1 Eppler: ln(Re_delta2) >= 18.4 H32 - 21.74; 2 Michel; 3 Wazzan H12-Re_x;
    * 4..8 approximate e^n envelope with N = 11, 9, 7, 5, 3; 9 only laminar separation.
    */
   public void setTransitionModel(int nModel)
   {
      m_nModel = (nModel >= 1 && nModel <= 9) ? nModel : 1;
   }

   /**
    * Analyses both sides of one element; every call starts from scratch.
    * dRoughness 0 is smooth, larger values (2, 4, 6) move natural transition forward and raise
    * the turbulent skin friction. xTU, xTL: forced transition at x >= xTU (upper) or xTL (lower).
    */
   public void Analysis(double[] X, double[] Y, double[] Velo, int PointCount, double Re, double dRoughness, double xTU, double xTL)
   {
      int nCount = Math.max(PointCount, 0);
      Delta_1 = new double[nCount];
      Delta_2 = new double[nCount];
      Delta_3 = new double[nCount];
      ReDelta_2 = new double[nCount];
      Cf = new double[nCount];
      BLMode = new int[nCount];
      Arrays.fill(BLMode, LAMINAR);
      Transition = new TranSepPoint[] { new TranSepPoint(), new TranSepPoint() };
      Separation = new TranSepPoint[] { new TranSepPoint(), new TranSepPoint() };
      DragCoefficient = new double[2];
      if (nCount == 0)
      {
         return;
      }
      // without a layer, transition and separation stay at the trailing edges
      setPoint(Transition[0], X[0], Y[0], 0.0, 0.0, 0.0, 0.0);
      setPoint(Separation[0], X[0], Y[0], 0.0, 0.0, 0.0, 0.0);
      setPoint(Transition[1], X[nCount - 1], Y[nCount - 1], 0.0, 0.0, 0.0, 0.0);
      setPoint(Separation[1], X[nCount - 1], Y[nCount - 1], 0.0, 0.0, 0.0, 0.0);
      // !(Re > 0.0) also rejects a NaN Reynolds number.
      if (nCount < 3 || !(Re > 0.0))
      {
         return;
      }

      m_dRe = Re;
      double dRough = Math.max(dRoughness, 0.0);
      // Example: dRoughness 4 gives ln factor 0.68, a factor of about 1.97 on Re_delta2, about
      // 3.90 on Re_x, and 1.2 on Cf.
      m_dLogRough = 0.17 * dRough;
      m_dRoughFactor = Math.exp(m_dLogRough);
      m_dRexRough = m_dRoughFactor * m_dRoughFactor;
      m_dCfRough = 1.0 + 0.05 * dRough;
      // The scratch arrays only grow. The extra slot holds the stagnation station 0.
      if (m_S.length < nCount + 1)
      {
         m_S = new double[nCount + 1];
         m_U = new double[nCount + 1];
         m_X = new double[nCount + 1];
         m_Y = new double[nCount + 1];
         m_nNode = new int[nCount + 1];
      }

      // stagnation point: the lowest speed in the front part, away from the trailing edge ends
      int nLE = 0;
      for (int i = 1; i < nCount; i++)
      {
         if (X[i] < X[nLE])
         {
            nLE = i;
         }
      }
      // Example: LE at x = 0 and the farther TE at x = 1 give a window up to x = 0.35.
      double xWindow = X[nLE] + 0.35 * (Math.max(X[0], X[nCount - 1]) - X[nLE]);
      int nStag = -1;
      // The end points are skipped so that both nStag - 1 and nStag + 1 exist.
      for (int i = 1; i < nCount - 1; i++)
      {
         if (X[i] <= xWindow && (nStag < 0 || Velo[i] < Velo[nStag]))
         {
            nStag = i;
         }
      }
      if (nStag < 0)
      {
         nStag = Math.min(Math.max(nLE, 1), nCount - 2);
      }
      // the signed speed changes sign towards the slower neighbour; interpolate its zero
      int nOther = Velo[nStag - 1] <= Velo[nStag + 1] ? nStag - 1 : nStag + 1;
      double dSum = Velo[nStag] + Velo[nOther];
      // Velo holds speed magnitudes, so the zero lies at Velo[nStag] / (sum). Example: 0.1 and 0.3
      // give f = 0.25.
      double f = dSum > 0.0 ? Velo[nStag] / dSum : 0.5;
      double xS = X[nStag] + f * (X[nOther] - X[nStag]);
      double yS = Y[nStag] + f * (Y[nOther] - Y[nStag]);
      // nUpper is the last node of the upper side. The upper side marches down to 0, the lower
      // side from nUpper + 1 to the end.
      int nUpper = Math.min(nStag, nOther);

      march(0, nUpper, -1, xTU, xS, yS, X, Y, Velo, nCount);
      march(1, nUpper + 1, 1, xTL, xS, yS, X, Y, Velo, nCount);
   }

   // one side from the stagnation point (xS, yS) over the nodes nFirst, nFirst+nStep, ...
   private void march(int nSide, int nFirst, int nStep, double xT, double xS, double yS,
                      double[] X, double[] Y, double[] Velo, int nCount)
   {
      int nLast = 0;
      m_S[0] = 0.0;
      m_U[0] = 0.0;
      m_X[0] = xS;
      m_Y[0] = yS;
      for (int i = nFirst; i >= 0 && i < nCount; i += nStep)
      {
         nLast++;
         double dx = X[i] - m_X[nLast - 1];
         double dy = Y[i] - m_Y[nLast - 1];
         m_S[nLast] = m_S[nLast - 1] + Math.sqrt(dx * dx + dy * dy);
         m_U[nLast] = Velo[i];
         m_X[nLast] = X[i];
         m_Y[nLast] = Y[i];
         m_nNode[nLast] = i;
      }

      // At a trailing edge of finite angle the inviscid speed drops to zero, which the real flow
      // does not see: separation is not sought on the last 1 % of the surface length.
      m_dSLimit = 0.99 * m_S[nLast];

      // stagnation point (Hiemenz flow, lambda = 0.075)
      double pTh = stagnationTheta(0, nLast);
      laminarClosure(0.075);
      double pH = m_dH;
      double pCf = 0.0;
      // The criteria's values at station 0. -1e30 makes a natural crossing fall at station m
      // itself, since fraction is then about 1.
      double gPF = xS - xT;
      double gPS = LAMBDA_SEPARATION - 0.075;
      double dN = 0.0;
      double pRate = 0.0;
      // Models 4..8 give N = 11, 9, 7, 5, 3.
      double dNcrit = 19.0 - 2.0 * m_nModel;
      double gPN = m_nModel >= 4 && m_nModel <= 8 ? -dNcrit : -1.0e30;
      double dInt = 0.0;

      for (int m = 1; m <= nLast; m++)
      {
         double ds = m_S[m] - m_S[m - 1];
         double Ua = m_U[m - 1];
         double U = m_U[m];
         // integral of U^5 ds, exact for U linear between the stations
         if (Math.abs(U - Ua) > 1.0e-9 * (U + Ua))
         {
            dInt += ds * (pow6(U) - pow6(Ua)) / (6.0 * (U - Ua));
         }
         else
         {
            dInt += ds * Ua * Ua * Ua * Ua * Ua;
         }
         double th;
         if (U > 1.0e-6)
         {
            // Thwaites: theta^2 = 0.45 / (Re U^6) times the integral of U^5 ds.
            th = Math.sqrt(0.45 * dInt / (m_dRe * pow6(U)));
         }
         else
         {
            // Near zero speed, Thwaites' formula divides by almost nothing, so the stagnation
            // estimate is used.
            th = stagnationTheta(m, nLast);
         }
         double dLambda = th * th * m_dRe * slope(m, nLast);
         laminarClosure(dLambda);
         double H = m_dH;
         double H32 = laminarH32(H);
         double dReT = m_dRe * U * th;
         // Cf = 2 l / Re_theta, kept at least 0.
         double dCf = dReT > 0.0 ? Math.max(2.0 * m_dL / dReT, 0.0) : 0.0;

         // transition criteria, each triggers when g >= 0
         double gF = m_X[m] - xT;
         // Laminar separation is not sought beyond m_dSLimit.
         double gS = m_S[m] < m_dSLimit ? LAMBDA_SEPARATION - dLambda : -1.0;
         double gN;
         // roughness raises the effective Reynolds number of the natural criteria
         double dLogReT = Math.log(Math.max(dReT, 1.0e-30)) + m_dLogRough;
         double dRex;
         switch (m_nModel)
         {
            case 2:
               dRex = Math.max(m_dRe * U * m_S[m], 1.0) * m_dRexRough;
               gN = dLogReT - Math.log(1.174 * (1.0 + 22400.0 / dRex)) - 0.46 * Math.log(dRex);
               break;
            case 3:
               dRex = Math.max(m_dRe * U * m_S[m], 1.0) * m_dRexRough;
               // H is clamped to the range of the H12-Re_x polynomial.
               double Hc = Math.min(Math.max(H, 2.1), 3.0);
               gN = Math.log10(dRex) - (-40.4557 + Hc * (64.8066 + Hc * (-26.7538 + Hc * 3.3819)));
               break;
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
               double dRate = envelopeRate(H, dLogReT, th);
               // The trapezoidal rule. pRate starts at 0 at the stagnation point.
               dN += 0.5 * (pRate + dRate) * ds;
               pRate = dRate;
               gN = dN - dNcrit;
               break;
            case 9:
               gN = -1.0;
               break;
            default:
               gN = dLogReT - (18.4 * H32 - 21.74);
               break;
         }

         if (U > 1.0e-6 && (gF >= 0.0 || gS >= 0.0 || gN >= 0.0))
         {
            // first crossing between station m-1 and m, but not ahead of the first moving
            // station, because there is no layer at the stagnation point itself
            double f = 1.0;
            if (gF >= 0.0)
            {
               f = Math.min(f, fraction(gPF, gF));
            }
            if (gS >= 0.0)
            {
               f = Math.min(f, fraction(gPS, gS));
            }
            if (gN >= 0.0)
            {
               f = Math.min(f, fraction(gPN, gN));
            }
            if (Ua <= 1.0e-6)
            {
               f = 1.0;
            }
            double sT = m_S[m - 1] + f * ds;
            double uT = Ua + f * (U - Ua);
            double thT = pTh + f * (th - pTh);
            double hT = pH + f * (H - pH);
            double xTr = m_X[m - 1] + f * (m_X[m] - m_X[m - 1]);
            double yTr = m_Y[m - 1] + f * (m_Y[m] - m_Y[m - 1]);
            // All transition values are interpolated at the same fraction f.
            setPoint(Transition[nSide], xTr, yTr, thT, hT, laminarH32(hT), pCf + f * (dCf - pCf));
            turbulent(nSide, m, nLast, sT, uT, thT, xTr, yTr);
            return;
         }
         setNode(m_nNode[m], th, H, H32, dCf, U, LAMINAR);
         pTh = th;
         pH = H;
         pCf = dCf;
         gPF = gF;
         gPS = gS;
         gPN = gN;
      }
      // laminar up to the trailing edge
      setPoint(Transition[nSide], m_X[nLast], m_Y[nLast], pTh, pH, laminarH32(pH), pCf);
      setPoint(Separation[nSide], m_X[nLast], m_Y[nLast], pTh, pH, laminarH32(pH), pCf);
      DragCoefficient[nSide] = squireYoung(pTh, pH, m_U[nLast]);
   }

   // turbulent layer from the transition point (s, U, th, x, y) over the stations mNext..nLast
   private void turbulent(int nSide, int mNext, int nLast, double s, double U, double th, double x, double y)
   {
      // The turbulent layer always starts at H_TRANSITION, and only theta carries over from the
      // laminar part.
      double H = H_TRANSITION;
      double E = th * entrainmentShape(H);
      double pTh = th;
      double pH = H;
      double pU = U;
      double pX = x;
      double pY = y;
      double pCf = turbulentCf(H, U, th);
      for (int m = mNext; m <= nLast; m++)
      {
         double ds = m_S[m] - s;
         if (ds > 0.0)
         {
            // Heun steps with U linear between the stations
            double dUds = (m_U[m] - U) / ds;
            // sub-steps short against the thickness and against the change of U
            double dSteps = Math.max(ds / (100.0 * th), 8.0 * ds * Math.abs(dUds) / Math.max(Math.min(U, m_U[m]), 1.0e-3));
            int nSub = (int) Math.min(50.0, 1.0 + dSteps);
            double h = ds / nSub;
            // Stepping stops once theta <= 0 or H1 <= 3.3, where shapeFromEntrainment is not
            // defined.
            for (int k = 0; k < nSub && th > 0.0 && E > 3.3 * th; k++)
            {
               double u0 = U + dUds * k * h;
               turbulentRates(u0, dUds, th, E);
               double r1 = m_dThetaRate;
               double q1 = m_dEntrainRate;
               turbulentRates(u0 + dUds * h, dUds, th + h * r1, E + h * q1);
               th += 0.5 * h * (r1 + m_dThetaRate);
               E += 0.5 * h * (q1 + m_dEntrainRate);
            }
         }
         s = m_S[m];
         U = m_U[m];
         // An invalid state gets H = 3, which is at least H_SEPARATION and so counts as separated.
         H = (th > 0.0 && E > 3.3 * th) ? shapeFromEntrainment(E / th) : 3.0;
         // !(H < ...) also treats NaN as separated.
         if (!(H < H_SEPARATION) && s >= m_dSLimit)
         {
            // the inviscid speed drop at the trailing edge: carry the last state to the end
            for (int n = m; n <= nLast; n++)
            {
               // The nodes behind keep the last attached layer but their own local speed.
               setNode(m_nNode[n], pTh, pH, turbulentH32(pH), pCf, m_U[n], TURBULENT);
            }
            setPoint(Separation[nSide], m_X[nLast], m_Y[nLast], pTh, pH, turbulentH32(pH), pCf);
            DragCoefficient[nSide] = squireYoung(pTh, pH, pU);
            return;
         }
         if (!(H < H_SEPARATION))
         {
            // separation between the previous and this station
            double f = (H_SEPARATION - pH) / (H - pH);
            // A NaN or out-of-range fraction puts separation at this station.
            if (!(f >= 0.0 && f <= 1.0))
            {
               f = 1.0;
            }
            // Theta is not allowed to fall at the separation point.
            double thS = th > pTh ? pTh + f * (th - pTh) : pTh;
            // Cf goes linearly from the last attached value to 0 at f = 1.
            setPoint(Separation[nSide], pX + f * (m_X[m] - pX), pY + f * (m_Y[m] - pY), thS, H_SEPARATION, turbulentH32(H_SEPARATION), (1.0 - f) * pCf);
            for (int n = m; n <= nLast; n++)
            {
               setNode(m_nNode[n], thS, H_SEPARATION, turbulentH32(H_SEPARATION), 0.0, m_U[n], SEPARATED);
            }
            // drag from the last attached station
            DragCoefficient[nSide] = squireYoung(pTh, pH, pU);
            return;
         }
         double dCf = turbulentCf(H, U, th);
         setNode(m_nNode[m], th, H, turbulentH32(H), dCf, U, TURBULENT);
         pTh = th;
         pH = H;
         pU = U;
         pX = m_X[m];
         pY = m_Y[m];
         pCf = dCf;
      }
      setPoint(Separation[nSide], pX, pY, pTh, pH, turbulentH32(pH), pCf);
      DragCoefficient[nSide] = squireYoung(pTh, pH, pU);
   }

   // Head's method: d(theta)/ds and d(theta*H1)/ds
   private void turbulentRates(double U, double dUds, double th, double E)
   {
      double H1 = E / th;
      double H = shapeFromEntrainment(H1);
      double dGrad = dUds / Math.max(U, 1.0e-3);
      m_dThetaRate = 0.5 * turbulentCf(H, U, th) - (H + 2.0) * th * dGrad;
      // The 0.01 floor keeps the negative power finite as H1 nears 3.
      m_dEntrainRate = 0.0306 * Math.pow(Math.max(H1 - 3.0, 0.01), -0.6169) - E * dGrad;
   }

   // Ludwieg-Tillmann, raised by roughness
   private double turbulentCf(double H, double U, double th)
   {
      // The floor of 100 keeps the power law from blowing up for very thin layers or low speeds.
      double dReT = Math.max(m_dRe * U * th, 100.0);
      return m_dCfRough * 0.246 * Math.exp(-1.5612 * H) * Math.pow(dReT, -0.268);
   }

   // Head's H1(H12)
   private static double entrainmentShape(double H)
   {
      if (H <= 1.6)
      {
         // The branches meet at H = 1.6, which is H1 close to 5.3, the switch point of the
         // inverse.
         return 3.3 + 0.8234 * Math.pow(H - 1.1, -1.287);
      }
      return 3.3 + 1.5501 * Math.pow(H - 0.6778, -3.064);
   }

   // inverse of entrainmentShape, for H1 > 3.3
   private static double shapeFromEntrainment(double H1)
   {
      if (H1 >= 5.3)
      {
         return 1.1 + Math.pow((H1 - 3.3) / 0.8234, -1.0 / 1.287);
      }
      return 0.6778 + Math.pow((H1 - 3.3) / 1.5501, -1.0 / 3.064);
   }

   // H32 of power-law velocity profiles
   private static double turbulentH32(double H)
   {
      return 4.0 * H / (3.0 * H - 1.0);
   }

   private static double laminarH32(double H)
   {
      return 1.515 + 0.076 * (4.0 - H) * (4.0 - H) / H;
   }

   // Thwaites' H(lambda) and l(lambda), fits of Cebeci and Bradshaw
   private void laminarClosure(double dLambda)
   {
      // Lambda is clamped to [LAMBDA_SEPARATION, 0.1], the range of the fits.
      double d = Math.min(Math.max(dLambda, LAMBDA_SEPARATION), 0.1);
      if (d >= 0.0)
      {
         m_dL = 0.22 + 1.57 * d - 1.8 * d * d;
         m_dH = 2.61 - 3.75 * d + 5.24 * d * d;
      }
      else
      {
         m_dL = 0.22 + 1.402 * d + 0.018 * d / (d + 0.107);
         m_dH = 2.088 + 0.0731 / (d + 0.14);
      }
   }

   // approximate e^n envelope (Drela and Giles): dN/ds, zero below the onset Re_delta2
   private double envelopeRate(double H, double dLogReT, double th)
   {
      double h1 = 1.0 / (H - 1.0);
      double dLog10Re0 = (1.415 * h1 - 0.489) * Math.tanh(20.0 * h1 - 12.9) + 3.295 * h1 + 0.44;
      // dLog10Re0 is a base-10 log. The factor ln(10) makes it comparable with the natural log
      // dLogReT.
      if (dLogReT < dLog10Re0 * 2.302585092994046 || !(th > 0.0))
      {
         return 0.0;
      }
      double a = 2.4 * H - 3.7 + 2.5 * Math.tanh(1.5 * H - 4.65);
      double dNdRe = 0.01 * Math.sqrt(a * a + 0.25);
      double l = (6.54 * H - 14.07) / (H * H);
      double mm = (0.058 * (H - 4.0) * (H - 4.0) / (H - 1.0) - 0.068) / l;
      // roughness shrinks the effective thickness like a higher Reynolds number
      return Math.max(dNdRe * 0.5 * (mm + 1.0) * l / th * m_dRoughFactor, 0.0);
   }

   // laminar momentum thickness of a stagnation flow with dU/ds taken towards the next station
   private double stagnationTheta(int m, int nLast)
   {
      double a = 0.0;
      for (int q = m + 1; q <= nLast; q++)
      {
         if (m_S[q] - m_S[m] > 1.0e-12)
         {
            a = (m_U[q] - m_U[m]) / (m_S[q] - m_S[m]);
            break;
         }
      }
      // The floor avoids division by zero when U does not rise after the station.
      return Math.sqrt(0.075 / (m_dRe * Math.max(a, 1.0e-3)));
   }

   // dU/ds at station m
   private double slope(int m, int nLast)
   {
      double h0 = m_S[m] - m_S[m - 1];
      if (m < nLast)
      {
         double h1 = m_S[m + 1] - m_S[m];
         if (h0 > 1.0e-12 && h1 > 1.0e-12)
         {
            // A three-point derivative on uneven spacing. It is exact for a quadratic U(s).
            return (h0 * h0 * (m_U[m + 1] - m_U[m]) + h1 * h1 * (m_U[m] - m_U[m - 1])) / (h0 * h1 * (h0 + h1));
         }
         if (h1 > 1.0e-12)
         {
            return (m_U[m + 1] - m_U[m]) / h1;
         }
      }
      return h0 > 1.0e-12 ? (m_U[m] - m_U[m - 1]) / h0 : 0.0;
   }

   // where a criterion g crosses zero between the previous (gPrev < 0) and this station (g >= 0)
   private static double fraction(double gPrev, double g)
   {
      // Example: gPrev = -1 and g = 3 give 0.25. A criterion that was already met gives 0.
      return gPrev >= 0.0 ? 0.0 : gPrev / (gPrev - g);
   }

   private static double pow6(double u)
   {
      double u2 = u * u;
      return u2 * u2 * u2;
   }

   // Squire-Young, referred to the chord
   private static double squireYoung(double th, double H, double U)
   {
      // A negative speed is clamped to 0 so the fractional power cannot give NaN.
      return 2.0 * th * Math.pow(Math.max(U, 0.0), 0.5 * (H + 5.0));
   }

   private void setNode(int i, double th, double H, double H32, double dCf, double U, int nMode)
   {
      Delta_1[i] = H * th;
      Delta_2[i] = th;
      Delta_3[i] = H32 * th;
      ReDelta_2[i] = m_dRe * U * th;
      Cf[i] = dCf;
      BLMode[i] = nMode;
   }

   private static void setPoint(TranSepPoint p, double x, double y, double th, double H, double H32, double dCf)
   {
      p.dX = x;
      p.dY = y;
      p.Delta_1 = H * th;
      p.Delta_2 = th;
      p.Delta_3 = H32 * th;
      // Without a layer (theta 0) the shape factors are written as 0.
      p.H_12 = th > 0.0 ? H : 0.0;
      p.H_32 = th > 0.0 ? H32 : 0.0;
      p.Cf = dCf;
   }
}
