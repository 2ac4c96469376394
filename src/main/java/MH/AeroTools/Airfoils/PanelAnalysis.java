package MH.AeroTools.Airfoils;

// Potential flow around a (multi-element) airfoil by a panel method: linear-strength vortex panels
// between the contour points, the stream function constant on every element (one unknown constant
// per element) and a Kutta condition gamma[0] + gamma[N-1] = 0 per element. The inner flow is at
// rest, so the vortex strength at a point is the surface speed there, positive where the flow runs
// towards decreasing point index (the upper side at positive lift).
// A sharp trailing edge (both end points together) replaces the stream function condition of the
// last point by a smooth extrapolation of gamma. An open trailing edge is closed by a base panel of
// uniform source and vorticity, so that the flow leaves both corners along the trailing edge
// bisector with the trailing edge speed (dead-air wake).
// Free flow: the stream turns by alpha; the matrix is factored once and the solutions for 0 and 90
// degrees are superposed. Ground effect: mirror image below y = 0 with opposite vorticity. Froude
// effect: free surface y = 0 in the high Froude number limit, image with equal vorticity. In both
// the stream runs along x and alpha turns the section nose up about the pivot.
// Rotation: the body turns at the rate omega (counter-clockwise positive, in units of V/c) about a
// centre and sees the onset flow V - omega x (r - centre). A uniform vorticity -2 omega over each
// element's area keeps its inner flow at rest.
// Compressibility: Karman-Tsien rule on Cp. Sweep: simple sweep theory; the section and alpha are
// taken normal to the sweep line, the section sees M cos(sweep), and Cp = cos^2(sweep) * Cp normal.
public class PanelAnalysis
{
   // totals of the last force calculation
   public double Cl;
   public double Cm;

   private static final double TWO_PI = 2.0 * Math.PI;

   private AirfoilGeometry m_Airfoil;
   private int m_nElements;
   private int m_nNodes;
   private int[] m_nFirst;
   private int[] m_nCount;
   // coordinates at construction, and as analysed (turned in ground or Froude mode)
   private double[] m_X0, m_Y0, m_X, m_Y;
   private boolean[] m_bSharp;
   // base panel from the last to the first point: open trailing edge
   private boolean[] m_bBase;
   // +1 for a counter-clockwise element, -1 for a clockwise one
   private double[] m_dSign;
   // sign of the image vorticity: 0 free flow, -1 ground, +1 Froude
   private double m_dImage;

   private double m_dMach;
   private double m_dSweep;
   private double m_dAlfa;
   private double m_dOmega;
   /**
    * The pivot defaults to the quarter chord point (0.25, 0).
    */
   private double m_dPivotX = 0.25, m_dPivotY;
   private double m_dCentreX, m_dCentreY;
   // the placed section reaches the plane y = 0
   private boolean m_bHit;

   private double[][] m_LU;
   private int[] m_nRow;
   private double[] m_GammaX, m_GammaY, m_GammaOmega;
   private boolean m_bFactored, m_bRotationSolved, m_bSolved;
   private double[] m_Gamma, m_Cp, m_V;
   private int[] m_nAnalysed;
   /**
    * Scratch space written by panelFrame and read by every panel helper. Read the results before
    * the next helper call, and do not share one instance between threads.
    */
   private double[] m_Work = new double[10];

   public PanelAnalysis(AirfoilGeometry theAirfoil)
   {
      m_Airfoil = theAirfoil;
      m_nElements = theAirfoil.getElementCount();
      m_nFirst = new int[m_nElements];
      m_nCount = new int[m_nElements];
      m_nAnalysed = new int[m_nElements];
      for (int e = 0; e < m_nElements; e++)
      {
         // The points of all elements are stored one after another. For example, elements of 100
         // and 50 points start at 0 and 100, with 150 nodes and a matrix of order 152.
         m_nFirst[e] = m_nNodes;
         m_nCount[e] = theAirfoil.Element[e].PointCount;
         m_nNodes += m_nCount[e];
         m_nAnalysed[e] = e;
      }
      m_X0 = new double[m_nNodes];
      m_Y0 = new double[m_nNodes];
      m_bSharp = new boolean[m_nElements];
      m_bBase = new boolean[m_nElements];
      m_dSign = new double[m_nElements];
      for (int e = 0; e < m_nElements; e++)
      {
         DoublePoint[] pts = theAirfoil.Element[e].Points;
         int o = m_nFirst[e];
         int N = m_nCount[e];
         double dArea = 0.0;
         for (int i = 0; i < N; i++)
         {
            m_X0[o + i] = pts[i].dX;
            m_Y0[o + i] = pts[i].dY;
            DoublePoint q = pts[(i + 1) % N];
            // Shoelace sum over the closed polygon, including the edge from the last point to the
            // first. Only its sign is used.
            dArea += pts[i].dX * q.dY - q.dX * pts[i].dY;
         }
         m_dSign[e] = dArea < 0.0 ? -1.0 : 1.0;
         // sharp: the gap is small against both trailing edge panels
         double dGap = dist(pts[0], pts[N - 1]);
         // Example: a gap of 1e-4 between panels of 0.01 is sharp (1e-4 < 1e-3). N >= 4 is
         // required because the extrapolation row uses o+2 and z-2.
         m_bSharp[e] = N >= 4 && dGap < 0.1 * Math.min(dist(pts[0], pts[1]), dist(pts[N - 2], pts[N - 1]));
         m_bBase[e] = !m_bSharp[e] && N >= 3 && dGap > 0.0;
      }
      // m_X0 keeps the shape as constructed, and place() always turns from it, so repeated setAlfa
      // calls do not add up.
      m_X = m_X0.clone();
      m_Y = m_Y0.clone();
      m_Gamma = new double[m_nNodes];
      m_Cp = new double[m_nNodes];
      m_V = new double[m_nNodes];
      m_dImage = theAirfoil.isGroundEffect() ? -1.0 : (theAirfoil.isFroudeEffect() ? 1.0 : 0.0);
      m_bHit = hitsPlane();
   }

   private static double dist(DoublePoint a, DoublePoint b)
   {
      return Math.hypot(b.dX - a.dX, b.dY - a.dY);
   }

   public void setMach(double dMach)
   {
      m_dMach = dMach;
      // Mach and sweep only change the Cp correction, so the factored matrix stays valid.
      m_bSolved = false;
   }

   public void setSweepAngle(double dSweep)
   {
      m_dSweep = dSweep;
      m_bSolved = false;
   }

   // pivot in chord units; turns the section in ground or Froude mode
   public void setPivot(DoublePoint ptPivot) throws GroundEffectException
   {
      m_dPivotX = ptPivot.dX;
      m_dPivotY = ptPivot.dY;
      place();
   }

   public void setAlfa(double dAlfa) throws GroundEffectException
   {
      m_dAlfa = dAlfa;
      m_bSolved = false;
      // In free flow a new alpha only recombines the two stored solutions. In ground or Froude
      // mode place() also forces a new matrix.
      place();
   }

   // rotation rate omega (counter-clockwise positive) about the centre
   public void setRotation(DoublePoint ptCentre, double dOmega)
   {
      // The omega = 1 solution depends only on the centre, so a new omega alone just rescales it.
      if (ptCentre.dX != m_dCentreX || ptCentre.dY != m_dCentreY)
      {
         m_bRotationSolved = false;
      }
      m_dCentreX = ptCentre.dX;
      m_dCentreY = ptCentre.dY;
      m_dOmega = dOmega;
      m_bSolved = false;
   }

   // ground or Froude mode: turn the original section about the pivot by alpha, nose up, and
   // write it into the geometry
   private void place() throws GroundEffectException
   {
      if (m_dImage == 0.0)
      {
         return;
      }
      double c = Math.cos(m_dAlfa);
      double s = Math.sin(m_dAlfa);
      for (int e = 0; e < m_nElements; e++)
      {
         DoublePoint[] pts = m_Airfoil.Element[e].Points;
         for (int i = 0; i < m_nCount[e]; i++)
         {
            int k = m_nFirst[e] + i;
            double dx = m_X0[k] - m_dPivotX;
            double dy = m_Y0[k] - m_dPivotY;
            // Nose up: a point ahead of the pivot (dx < 0) rises by -dx * sin(alpha). For example,
            // dx = -0.25 rises by 0.25 sin(alpha).
            m_X[k] = m_dPivotX + dx * c + dy * s;
            m_Y[k] = m_dPivotY - dx * s + dy * c;
            // The geometry passed to the constructor is rewritten here.
            pts[i].dX = m_X[k];
            pts[i].dY = m_Y[k];
         }
      }
      m_bFactored = false;
      m_bSolved = false;
      // The geometry and the flags are already updated before the throw, and solve() then yields
      // NaN until a placement clears the plane.
      m_bHit = hitsPlane();
      if (m_bHit)
      {
         throw new GroundEffectException();
      }
   }

   private boolean hitsPlane()
   {
      for (int k = 0; k < m_nNodes; k++)
      {
         // Ground mode needs every y > 0. Froude mode needs every y < 0, i.e. the section below
         // the free surface. A point on y = 0 counts as a hit in both.
         if (m_dImage != 0.0 && m_dImage * m_Y[k] >= 0.0)
         {
            return true;
         }
      }
      return false;
   }

   // Local frame of the panel (x1,y1)-(x2,y2) seen from (px,py). Fills w with x, y (point in the
   // panel frame, start at 0), L, ln r1, ln r2, beta (angle the panel subtends), r1^2, r2^2, tx, ty.
   private static void panelFrame(double px, double py, double x1, double y1, double x2, double y2, double[] w)
   {
      double L = Math.hypot(x2 - x1, y2 - y1);
      double tx = (x2 - x1) / L;
      double ty = (y2 - y1) / L;
      double x = (px - x1) * tx + (py - y1) * ty;
      double y = -(px - x1) * ty + (py - y1) * tx;
      double r1 = x * x + y * y;
      double r2 = (x - L) * (x - L) + y * y;
      w[0] = x;
      w[1] = y;
      w[2] = L;
      // At a panel end the factor x or x - L that multiplies this log in integralLn is 0, so 0
      // gives the limit.
      w[3] = r1 > 1.0e-30 ? 0.5 * Math.log(r1) : 0.0;
      w[4] = r2 > 1.0e-30 ? 0.5 * Math.log(r2) : 0.0;
      // beta is 0 for points on the panel line outside the panel and +-pi on the panel itself. Its
      // sign follows the side of the point.
      w[5] = Math.atan2(y * L, x * (x - L) + y * y);
      w[6] = r1;
      w[7] = r2;
      w[8] = tx;
      w[9] = ty;
   }

   // integral of ln r along the panel
   private static double integralLn(double[] w)
   {
      return w[0] * w[3] - (w[0] - w[2]) * w[4] - w[2] + w[1] * w[5];
   }

   // stream function at (px,py) of unit vortex strength at the start (c[0]) and at the end (c[1])
   private void psiCoefficients(double px, double py, double x1, double y1, double x2, double y2, double[] c)
   {
      double[] w = m_Work;
      panelFrame(px, py, x1, y1, x2, y2, w);
      double I0 = integralLn(w);
      // I1 is the integral of t ln r along the panel, with t measured from its start.
      double I1 = w[0] * I0 - (0.5 * w[6] * w[3] - 0.25 * w[6] - 0.5 * w[7] * w[4] + 0.25 * w[7]);
      // A strength linear in t, ga (1 - t/L) + gb t/L, splits the integral into these two parts.
      c[0] = (I0 - I1 / w[2]) / TWO_PI;
      c[1] = I1 / w[2] / TWO_PI;
   }

   // velocity at (px,py) of the panel with the strengths ga at the start and gb at the end
   private void addPanelVelocity(double px, double py, double x1, double y1, double x2, double y2, double ga, double gb, double[] v)
   {
      double[] w = m_Work;
      panelFrame(px, py, x1, y1, x2, y2, w);
      double x = w[0], y = w[1], L = w[2], beta = w[5];
      double lnq = w[3] - w[4];
      double d = (gb - ga) / L;
      // Panel-frame components, turned back to global axes with (tx, ty) below.
      double u = (ga * beta + d * (x * beta - y * lnq)) / TWO_PI;
      double vl = -(ga * lnq + d * (x * lnq - L + y * beta)) / TWO_PI;
      v[0] += u * w[8] - vl * w[9];
      v[1] += u * w[9] + vl * w[8];
   }

   // Stream function (bVelocity false, into v[0]) or velocity (true, into v) of the vorticity
   // -2 over the area of every element, with its image. Uses the closed polygons.
   private void addAreaVorticity(double px, double py, boolean bVelocity, double[] v)
   {
      double[] w = m_Work;
      for (int e = 0; e < m_nElements; e++)
      {
         for (int m = 0; m < 2; m++)
         {
            double dYSign = (m == 0) ? 1.0 : -1.0;
            // m = 1 is the mirror image. Mirroring reverses the polygon's direction, hence
            // -m_dSign, scaled by the image sign. In free flow the factor is 0 and the image is
            // skipped.
            double dFactor = (m == 0) ? m_dSign[e] : -m_dSign[e] * m_dImage;
            if (dFactor == 0.0)
            {
               continue;
            }
            int o = m_nFirst[e];
            int N = m_nCount[e];
            for (int j = 0; j < N; j++)
            {
               int a = o + j;
               int b = o + (j + 1) % N;
               // Zero-length edges, such as the two points of a sharp trailing edge, would make
               // panelFrame divide by L = 0.
               if (m_X[a] == m_X[b] && m_Y[a] == m_Y[b])
               {
                  continue;
               }
               panelFrame(px, py, m_X[a], dYSign * m_Y[a], m_X[b], dYSign * m_Y[b], w);
               double I0 = integralLn(w);
               if (bVelocity)
               {
                  // outward normal (ty, -tx)
                  v[0] -= dFactor * w[8] * I0 / Math.PI;
                  v[1] -= dFactor * w[9] * I0 / Math.PI;
               }
               else
               {
                  v[0] -= dFactor * w[1] * (0.5 * I0 - 0.25 * w[2]) / Math.PI;
               }
            }
         }
      }
   }

   // builds and factors the matrix of the current placement and solves for the onset flows
   private void factor()
   {
      // One extra unknown per element: the constant value of its stream function.
      int K = m_nNodes + m_nElements;
      double[][] A = new double[K][K];
      double[] c = new double[2];
      for (int r = 0; r < m_nNodes; r++)
      {
         for (int f = 0; f < m_nElements; f++)
         {
            // Panels join consecutive points only. The trailing edge gap is left open here and
            // covered by the base panel when m_bBase is set.
            for (int j = 0; j < m_nCount[f] - 1; j++)
            {
               int a = m_nFirst[f] + j;
               int b = a + 1;
               if (m_X[a] == m_X[b] && m_Y[a] == m_Y[b])
               {
                  continue;
               }
               psiCoefficients(m_X[r], m_Y[r], m_X[a], m_Y[a], m_X[b], m_Y[b], c);
               A[r][a] += c[0];
               A[r][b] += c[1];
               if (m_dImage != 0.0)
               {
                  psiCoefficients(m_X[r], m_Y[r], m_X[a], -m_Y[a], m_X[b], -m_Y[b], c);
                  // The image adds with opposite vorticity for ground (-1) and equal vorticity for
                  // Froude (+1).
                  A[r][a] += m_dImage * c[0];
                  A[r][b] += m_dImage * c[1];
               }
            }
         }
      }
      // base panels: A[r][o] += q, A[r][z] -= q
      double[][] base = baseFactors();
      for (int r = 0; r < m_nNodes; r++)
      {
         for (int f = 0; f < m_nElements; f++)
         {
            if (!m_bBase[f])
            {
               continue;
            }
            int o = m_nFirst[f];
            int z = o + m_nCount[f] - 1;
            double[] b = base[f];
            psiCoefficients(m_X[r], m_Y[r], m_X[z], m_Y[z], m_X[o], m_Y[o], c);
            double q = b[0] * sourcePsi(m_X[r], m_Y[r], m_X[z], m_Y[z], m_X[o], m_Y[o], b[2], b[3]) + b[1] * (c[0] + c[1]);
            if (m_dImage != 0.0)
            {
               psiCoefficients(m_X[r], m_Y[r], m_X[z], -m_Y[z], m_X[o], -m_Y[o], c);
               q += m_dImage * (b[1] * (c[0] + c[1]) - b[0] * sourcePsi(m_X[r], m_Y[r], m_X[z], -m_Y[z], m_X[o], -m_Y[o], b[2], -b[3]));
            }
            // The base panel's strength is (gamma[o] - gamma[z]) / 2, so it enters the columns of
            // o and z with opposite signs.
            A[r][o] += 0.5 * q;
            A[r][z] -= 0.5 * q;
         }
      }
      for (int e = 0; e < m_nElements; e++)
      {
         int o = m_nFirst[e];
         int N = m_nCount[e];
         for (int i = 0; i < N; i++)
         {
            // psi - C_e = onset term on every point of element e.
            A[o + i][m_nNodes + e] = -1.0;
         }
         // Kutta condition
         A[m_nNodes + e][o] = 1.0;
         A[m_nNodes + e][o + N - 1] = 1.0;
         if (m_bSharp[e])
         {
            // the last point duplicates the first: extrapolate gamma linearly on both sides instead
            int z = o + N - 1;
            // Ratios of adjacent panel lengths. With equal panels the row reads gamma0 - 2 gamma1
            // + gamma2 - (gammaz - 2 gamma(z-1) + gamma(z-2)) = 0.
            double au = segment(o, o + 1) / segment(o + 1, o + 2);
            double al = segment(z - 1, z) / segment(z - 2, z - 1);
            // This clears the stream function entries and the -1 constant column filled above for
            // this row.
            java.util.Arrays.fill(A[z], 0.0);
            A[z][o] = 1.0;
            A[z][o + 1] = -(1.0 + au);
            A[z][o + 2] = au;
            A[z][z] = -1.0;
            A[z][z - 1] = 1.0 + al;
            A[z][z - 2] = -al;
         }
      }
      decompose(A);
      double[] rhsX = new double[K];
      double[] rhsY = new double[K];
      for (int r = 0; r < m_nNodes; r++)
      {
         if (!isReplacedRow(r))
         {
            // Uniform flow along x has psi = y and along y psi = -x, taken to the right side.
            // Replaced rows and Kutta rows keep 0.
            rhsX[r] = -m_Y[r];
            rhsY[r] = m_X[r];
         }
      }
      m_GammaX = backSolve(rhsX);
      // In ground or Froude mode the stream always runs along x, so only the x solution is used.
      // Zeros keep gammaAt working.
      m_GammaY = (m_dImage == 0.0) ? backSolve(rhsY) : new double[K];
      m_bFactored = true;
      // A rotation solution from an earlier matrix would no longer fit.
      m_bRotationSolved = false;
   }

   // Per element with a base panel (from the last point to the first, tangent t, normal
   // n = (ty, -tx)) and the trailing edge bisector s pointing downstream:
   // {s.n, -s.t, sx, sy}. Times (gamma[0] - gamma[N-1]) / 2 the first two give the source and the
   // vortex strength of the panel.
   private double[][] baseFactors()
   {
      double[][] base = new double[m_nElements][];
      for (int e = 0; e < m_nElements; e++)
      {
         if (!m_bBase[e])
         {
            continue;
         }
         int o = m_nFirst[e];
         int z = o + m_nCount[e] - 1;
         double du = segment(o + 1, o), dl = segment(z - 1, z), dt = segment(z, o);
         // Sum of the unit vectors along the last panel on each side towards its end point: the
         // bisector, pointing downstream.
         double sx = (m_X[o] - m_X[o + 1]) / du + (m_X[z] - m_X[z - 1]) / dl;
         double sy = (m_Y[o] - m_Y[o + 1]) / du + (m_Y[z] - m_Y[z - 1]) / dl;
         double ds = Math.hypot(sx, sy);
         sx /= ds;
         sy /= ds;
         double tx = (m_X[o] - m_X[z]) / dt;
         double ty = (m_Y[o] - m_Y[z]) / dt;
         // {s.n, -s.t} scale the base source and vorticity. sx and sy set the direction of the
         // angle cut in sourcePsi.
         base[e] = new double[] { sx * ty - sy * tx, -(sx * tx + sy * ty), sx, sy };
      }
      return base;
   }

   // stream function at (px,py) of a unit uniform source on the panel; the angles are cut along
   // the direction (sx,sy), i.e. downstream into the wake
   private double sourcePsi(double px, double py, double x1, double y1, double x2, double y2, double sx, double sy)
   {
      double[] w = m_Work;
      panelFrame(px, py, x1, y1, x2, y2, w);
      double t1 = Math.atan2(sy * (px - x1) - sx * (py - y1), -sx * (px - x1) - sy * (py - y1));
      double t2 = Math.atan2(sy * (px - x2) - sx * (py - y2), -sx * (px - x2) - sy * (py - y2));
      return (w[0] * t1 - (w[0] - w[2]) * t2 + w[1] * (w[3] - w[4])) / TWO_PI;
   }

   // velocity at (px,py) of the uniform source sigma on the panel
   private void addSourceVelocity(double px, double py, double x1, double y1, double x2, double y2, double dSigma, double[] v)
   {
      double[] w = m_Work;
      panelFrame(px, py, x1, y1, x2, y2, w);
      double u = dSigma * (w[3] - w[4]) / TWO_PI;
      double vl = dSigma * w[5] / TWO_PI;
      v[0] += u * w[8] - vl * w[9];
      v[1] += u * w[9] + vl * w[8];
   }

   private double segment(int a, int b)
   {
      return Math.hypot(m_X[b] - m_X[a], m_Y[b] - m_Y[a]);
   }

   private boolean isReplacedRow(int r)
   {
      for (int e = 0; e < m_nElements; e++)
      {
         if (m_bSharp[e] && r == m_nFirst[e] + m_nCount[e] - 1)
         {
            return true;
         }
      }
      return false;
   }

   // solution for the rotation omega = 1 about the centre
   private void solveRotation()
   {
      double[] rhs = new double[m_nNodes + m_nElements];
      double[] v = new double[2];
      for (int r = 0; r < m_nNodes; r++)
      {
         if (!isReplacedRow(r))
         {
            double dx = m_X[r] - m_dCentreX;
            double dy = m_Y[r] - m_dCentreY;
            v[0] = 0.0;
            addAreaVorticity(m_X[r], m_Y[r], false, v);
            // For omega = 1 the rotational onset flow has psi = r^2 / 2 about the centre, plus the
            // inner area vorticity.
            rhs[r] = -(0.5 * (dx * dx + dy * dy) + v[0]);
         }
      }
      m_GammaOmega = backSolve(rhs);
      m_bRotationSolved = true;
   }

   // LU decomposition with partial pivoting, in place
   private void decompose(double[][] A)
   {
      int K = A.length;
      m_nRow = new int[K];
      for (int i = 0; i < K; i++)
      {
         m_nRow[i] = i;
      }
      for (int k = 0; k < K; k++)
      {
         int p = k;
         for (int i = k + 1; i < K; i++)
         {
            if (Math.abs(A[i][k]) > Math.abs(A[p][k]))
            {
               p = i;
            }
         }
         double[] t = A[p]; A[p] = A[k]; A[k] = t;
         // m_nRow[i] is the original row now at position i, so backSolve can read b in the same
         // order.
         int n = m_nRow[p]; m_nRow[p] = m_nRow[k]; m_nRow[k] = n;
         double[] Ak = A[k];
         for (int i = k + 1; i < K; i++)
         {
            double[] Ai = A[i];
            double f = Ai[k] / Ak[k];
            Ai[k] = f;
            // Many entries are 0, such as the Kutta rows, so their row updates can be skipped.
            if (f != 0.0)
            {
               for (int j = k + 1; j < K; j++)
               {
                  Ai[j] -= f * Ak[j];
               }
            }
         }
      }
      m_LU = A;
   }

   private double[] backSolve(double[] b)
   {
      int K = b.length;
      double[] x = new double[K];
      for (int i = 0; i < K; i++)
      {
         double s = b[m_nRow[i]];
         for (int j = 0; j < i; j++)
         {
            s -= m_LU[i][j] * x[j];
         }
         x[i] = s;
      }
      for (int i = K - 1; i >= 0; i--)
      {
         double s = x[i];
         for (int j = i + 1; j < K; j++)
         {
            s -= m_LU[i][j] * x[j];
         }
         x[i] = s / m_LU[i][i];
      }
      return x;
   }

   // vortex strengths for the given angle (in ground or Froude mode: for the placed section)
   private double[] gammaAt(double dAlfa)
   {
      double[] g = new double[m_nNodes];
      // In ground or Froude mode alpha has already turned the section, so dAlfa is not used here.
      double ca = (m_dImage == 0.0) ? Math.cos(dAlfa) : 1.0;
      double sa = (m_dImage == 0.0) ? Math.sin(dAlfa) : 0.0;
      for (int k = 0; k < m_nNodes; k++)
      {
         // m_GammaOmega exists only once a nonzero omega has been solved.
         g[k] = ca * m_GammaX[k] + sa * m_GammaY[k] + (m_dOmega != 0.0 ? m_dOmega * m_GammaOmega[k] : 0.0);
      }
      return g;
   }

   // brings the solution and the surface values up to date
   private void solve()
   {
      if (m_bSolved)
      {
         return;
      }
      if (m_bHit)
      {
         // NaN lets the getters answer without throwing. m_bSolved stops repeated work until a new
         // placement or setting clears it.
         java.util.Arrays.fill(m_Gamma, Double.NaN);
         java.util.Arrays.fill(m_Cp, Double.NaN);
         java.util.Arrays.fill(m_V, Double.NaN);
         m_bSolved = true;
         return;
      }
      if (!m_bFactored)
      {
         factor();
      }
      if (m_dOmega != 0.0 && !m_bRotationSolved)
      {
         solveRotation();
      }
      m_Gamma = gammaAt(m_dAlfa);
      for (int k = 0; k < m_nNodes; k++)
      {
         // gamma is the surface speed v/V, so the incompressible Cp is 1 - gamma^2. For example,
         // gamma = 1.2 gives -0.44.
         m_Cp[k] = correctedCp(1.0 - m_Gamma[k] * m_Gamma[k], m_dMach, m_dSweep);
         // The sign comes from gamma and the magnitude from the corrected Cp, so at Mach > 0 |m_V|
         // differs from |gamma|.
         m_V[k] = (m_Gamma[k] < 0.0 ? -1.0 : 1.0) * MachCorrector.VLocalCp(m_dMach, m_Cp[k]);
      }
      m_bSolved = true;
   }

   // Karman-Tsien rule with simple sweep: incompressible Cp of the normal flow to the Cp referred to
   // the free stream. The normal Mach number is held below 0.99 and Cp above vacuum.
   private static double correctedCp(double dCp0, double dMach, double dSweep)
   {
      double cs = Math.cos(dSweep);
      // Example: Mach 0.6 without sweep gives beta = 0.8. Cp0 = -1 then gives d = 0.8 - 0.1 = 0.7
      // and Cp = -1.43, above the vacuum value -3.97.
      double Mn = Math.min(dMach * Math.abs(cs), 0.99);
      double dCp = dCp0;
      if (Mn > 0.0)
      {
         double beta = Math.sqrt(1.0 - Mn * Mn);
         double d = beta + Mn * Mn / (1.0 + beta) * 0.5 * dCp0;
         double dVacuum = -2.0 / (1.4 * Mn * Mn);
         // d <= 0 only under strong suction, and then Cp is the vacuum value.
         dCp = (d > 0.0) ? Math.max(dCp0 / d, dVacuum) : dVacuum;
      }
      return cs * cs * dCp;
   }

   public void calculateForces() throws GroundEffectException
   {
      int[] nAll = new int[m_nElements];
      for (int e = 0; e < m_nElements; e++)
      {
         nAll[e] = e;
      }
      calculateForces(nAll);
   }

   public void calculateForces(double dAlfa) throws GroundEffectException
   {
      setAlfa(dAlfa);
      calculateForces();
   }

   // writes Cl and Cm (about the quarter chord, nose up positive) of the listed elements into
   // the geometry and their sums into Cl and Cm
   public void calculateForces(int[] nSelectedElements) throws GroundEffectException
   {
      // This is checked before solve(), which would otherwise give NaN forces.
      if (m_bHit)
      {
         throw new GroundEffectException();
      }
      solve();
      // The selection is kept for CpMin and MachCritical.
      m_nAnalysed = nSelectedElements.clone();
      Cl = 0.0;
      Cm = 0.0;
      for (int i = 0; i < nSelectedElements.length; i++)
      {
         elementForces(nSelectedElements[i]);
         Cl += m_Airfoil.Element[nSelectedElements[i]].Cl;
         Cm += m_Airfoil.Element[nSelectedElements[i]].Cm;
      }
   }

   // integrates Cp (linear between the points) over the element's contour
   private void elementForces(int e)
   {
      // stream direction and moment reference (0.25, 0), turned with the section if placed
      double ca = Math.cos(m_dAlfa);
      double sa = Math.sin(m_dAlfa);
      double xr = 0.25, yr = 0.0, ux = ca, uy = sa;
      if (m_dImage != 0.0)
      {
         // The quarter chord point is turned about the pivot the same way place() turns the
         // points.
         xr = m_dPivotX + (0.25 - m_dPivotX) * ca - m_dPivotY * sa;
         yr = m_dPivotY - (0.25 - m_dPivotX) * sa - m_dPivotY * ca;
         ux = 1.0;
         uy = 0.0;
      }
      double Fx = 0.0, Fy = 0.0, M = 0.0;
      int o = m_nFirst[e];
      // The closing edge (trailing edge gap or base) is not integrated.
      for (int j = 0; j < m_nCount[e] - 1; j++)
      {
         int a = o + j;
         int b = a + 1;
         double L = segment(a, b);
         if (L == 0.0)
         {
            continue;
         }
         // (dy, -dx)/L is outward for a counter-clockwise contour. m_dSign turns it for a
         // clockwise one.
         double nx = m_dSign[e] * (m_Y[b] - m_Y[a]) / L;
         double ny = -m_dSign[e] * (m_X[b] - m_X[a]) / L;
         double Cpa = m_Cp[a], Cpb = m_Cp[b];
         // Force = -integral of Cp n ds. The trapezoid rule is exact for Cp linear along the
         // panel.
         Fx -= 0.5 * (Cpa + Cpb) * nx * L;
         Fy -= 0.5 * (Cpa + Cpb) * ny * L;
         double ma = (m_X[a] - xr) * ny - (m_Y[a] - yr) * nx;
         double mb = (m_X[b] - xr) * ny - (m_Y[b] - yr) * nx;
         // Exact integral of the product of the linear Cp and the linear moment arm along the
         // panel.
         M += L / 6.0 * (2.0 * Cpa * ma + Cpa * mb + Cpb * ma + 2.0 * Cpb * mb);
      }
      // Lift is the force component normal to the stream (ux, uy).
      m_Airfoil.Element[e].Cl = -uy * Fx + ux * Fy;
      m_Airfoil.Element[e].Cm = M;
   }

   // pressure coefficient at a point, Mach and sweep corrected
   public double getCp(int nElement, int nPoint)
   {
      solve();
      return m_Cp[m_nFirst[nElement] + nPoint];
   }

   // local Mach number at a point
   public double getMach(int nElement, int nPoint)
   {
      return MachCorrector.MachLocalCp(m_dMach, getCp(nElement, nPoint));
   }

   // signed surface speed v/V at a point
   public double getVelocity(int nElement, int nPoint)
   {
      solve();
      return m_V[m_nFirst[nElement] + nPoint];
   }

   // signed surface speeds v/V of all points of an element
   public double[] getVelocity(int nElement)
   {
      solve();
      double[] v = new double[m_nCount[nElement]];
      System.arraycopy(m_V, m_nFirst[nElement], v, 0, v.length);
      return v;
   }

   // velocity vector v/V at a field point, without the rotational onset flow; zero inside a body.
   // Incompressible and without sweep.
   public DoublePoint getVelocity(DoublePoint pt)
   {
      if (m_Airfoil.IsPointInside(pt))
      {
         return new DoublePoint(0.0, 0.0);
      }
      solve();
      double[] v = new double[2];
      // Free flow turns the stream by alpha. With an image the section is turned and the stream
      // runs along x.
      if (m_dImage == 0.0)
      {
         v[0] = Math.cos(m_dAlfa);
         v[1] = Math.sin(m_dAlfa);
      }
      else
      {
         v[0] = 1.0;
      }
      for (int f = 0; f < m_nElements; f++)
      {
         for (int j = 0; j < m_nCount[f] - 1; j++)
         {
            int a = m_nFirst[f] + j;
            int b = a + 1;
            if (m_X[a] == m_X[b] && m_Y[a] == m_Y[b])
            {
               continue;
            }
            addPanelVelocity(pt.dX, pt.dY, m_X[a], m_Y[a], m_X[b], m_Y[b], m_Gamma[a], m_Gamma[b], v);
            if (m_dImage != 0.0)
            {
               addPanelVelocity(pt.dX, pt.dY, m_X[a], -m_Y[a], m_X[b], -m_Y[b], m_dImage * m_Gamma[a], m_dImage * m_Gamma[b], v);
            }
         }
      }
      double[][] base = baseFactors();
      for (int f = 0; f < m_nElements; f++)
      {
         if (!m_bBase[f])
         {
            continue;
         }
         int o = m_nFirst[f];
         int z = o + m_nCount[f] - 1;
         // The same base strength as in factor(): half the difference of the end vortex strengths.
         double g = 0.5 * (m_Gamma[o] - m_Gamma[z]);
         double[] b = base[f];
         addPanelVelocity(pt.dX, pt.dY, m_X[z], m_Y[z], m_X[o], m_Y[o], b[1] * g, b[1] * g, v);
         addSourceVelocity(pt.dX, pt.dY, m_X[z], m_Y[z], m_X[o], m_Y[o], b[0] * g, v);
         if (m_dImage != 0.0)
         {
            addPanelVelocity(pt.dX, pt.dY, m_X[z], -m_Y[z], m_X[o], -m_Y[o], m_dImage * b[1] * g, m_dImage * b[1] * g, v);
            // A mirrored source has the same sign under the ground image (-1) and the opposite
            // sign under the Froude image (+1).
            addSourceVelocity(pt.dX, pt.dY, m_X[z], -m_Y[z], m_X[o], -m_Y[o], -m_dImage * b[0] * g, v);
         }
      }
      // The omega part of the panel vortex strengths is already in m_Gamma. Only the inner area
      // vorticity is added here.
      if (m_dOmega != 0.0)
      {
         double[] w = new double[2];
         addAreaVorticity(pt.dX, pt.dY, true, w);
         v[0] += m_dOmega * w[0];
         v[1] += m_dOmega * w[1];
      }
      return new DoublePoint(v[0], v[1]);
   }

   // velocity seen by the rotating body: getVelocity plus -omega x (pt - centre); zero inside a body
   public DoublePoint getVelocityWithRotation(DoublePoint pt)
   {
      DoublePoint v = getVelocity(pt);
      if (!m_Airfoil.IsPointInside(pt))
      {
         v.dX += m_dOmega * (pt.dY - m_dCentreY);
         v.dY -= m_dOmega * (pt.dX - m_dCentreX);
      }
      return v;
   }

   // smallest surface Cp of the analysed elements at the given angle (ground or Froude mode:
   // for the placed section); NaN when the section reaches the plane
   public double CpMin(double dAlfa)
   {
      double dMin = Double.NaN;
      double[] g = surfaceGamma(dAlfa);
      if (g != null)
      {
         // With no analysed elements the result stays Double.MAX_VALUE.
         dMin = Double.MAX_VALUE;
         for (int i = 0; i < m_nAnalysed.length; i++)
         {
            int e = m_nAnalysed[i];
            for (int k = m_nFirst[e]; k < m_nFirst[e] + m_nCount[e]; k++)
            {
               dMin = Math.min(dMin, correctedCp(1.0 - g[k] * g[k], m_dMach, m_dSweep));
            }
         }
      }
      return dMin;
   }

   // free-stream Mach number at which the smallest surface Cp reaches the critical Cp; 1 without
   // suction, NaN when the section reaches the plane
   public double MachCritical(double dAlfa)
   {
      double[] g = surfaceGamma(dAlfa);
      if (g == null)
      {
         return Double.NaN;
      }
      double dCp0 = Double.MAX_VALUE;
      for (int i = 0; i < m_nAnalysed.length; i++)
      {
         int e = m_nAnalysed[i];
         for (int k = m_nFirst[e]; k < m_nFirst[e] + m_nCount[e]; k++)
         {
            dCp0 = Math.min(dCp0, 1.0 - g[k] * g[k]);
         }
      }
      // Without suction no surface point can become sonic.
      if (dCp0 >= 0.0)
      {
         return 1.0;
      }
      double lo = 0.0, hi = 1.0;
      // 60 halvings of 0..1 leave an interval of about 1e-18, below double precision. lo is raised
      // while the corrected Cp is still above the critical one.
      for (int n = 0; n < 60; n++)
      {
         double M = 0.5 * (lo + hi);
         if (correctedCp(dCp0, M, m_dSweep) > MachCorrector.CpLocalMach(M, 1.0))
         {
            lo = M;
         }
         else
         {
            hi = M;
         }
      }
      return 0.5 * (lo + hi);
   }

   private double[] surfaceGamma(double dAlfa)
   {
      solve();
      if (m_bHit)
      {
         return null;
      }
      // The stored solution is reused when alpha is unchanged. In ground or Froude mode dAlfa is
      // ignored, because a new angle needs a new placement.
      return (dAlfa == m_dAlfa || m_dImage != 0.0) ? m_Gamma : gammaAt(dAlfa);
   }

   // critical (sonic) pressure coefficient for the set Mach number
   public double CpCritical()
   {
      // Example: Mach 0.7 gives -0.779.
      return MachCorrector.CpLocalMach(m_dMach, 1.0);
   }

   // speed ratio v/V at which the local flow becomes sonic
   public double VeloCritical()
   {
      // Always 0 or positive.
      return MachCorrector.VLocalCp(m_dMach, CpCritical());
   }
}
