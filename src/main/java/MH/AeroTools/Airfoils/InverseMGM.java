package MH.AeroTools.Airfoils;

/**
 * Inverse design of one airfoil element by a modified Garabedian-McFadden (MGM) residual
 * correction. The surface is treated as a membrane: along each side, from the leading edge to
 * the trailing edge, the normal displacement dn solves
 *    A0*dn + A1*d(dn)/ds - A2*d2(dn)/ds2 = -(Cp_target - Cp_current)
 * with dn = 0 at both ends, so that more suction in the target moves the surface outward.
 * The leading and trailing edge points stay where they are, which keeps the trailing edge
 * closed (or open) as it was. The other elements are not moved but stay in the flow.
 */
public class InverseMGM
{
   // membrane coefficients for an element of unit chord (A0*A2 = 1 makes the operator
   // overestimate the thin-airfoil response 2*k*dn of a wave number k, so steps undershoot)
   private static final double A0 = 2.0;
   private static final double A1 = 0.5;
   private static final double A2 = 0.5;

   /**
    * Shared with the caller: Step moves the points of element m_nElement of this geometry.
    */
   private AirfoilGeometry m_Airfoil;
   private int m_nElement;
   private double m_dAlfa;
   private double[] m_TargetCp;
   private double m_dMach;
   private double m_dSweep;
   private double m_dRelaxExponent;
   private double m_dRelaxBase;

   /**
    * @param theAirfoil the geometry to work on; the points of the target element are changed in place.
    */
   public InverseMGM(AirfoilGeometry theAirfoil)
   {
      m_Airfoil = theAirfoil;
      m_nElement = 0;
      m_dAlfa = 0.0;
      m_TargetCp = null;
      m_dMach = 0.0;
      m_dSweep = 0.0;
      // Defaults: 10 percent of the correction per step, and at most 0.1 chord of normal movement.
      m_dRelaxExponent = 10.0;
      m_dRelaxBase = 0.1;
   }

   public void setMach(double dMach)
   {
      m_dMach = dMach;
   }

   /**
    * @param dSweep sweep angle in radians
    */
   public void setSweepAngle(double dSweep)
   {
      m_dSweep = dSweep;
   }

   /**
    * @param nElement index of the element to reshape
    * @param dAlfa angle of attack in radians
    * @param dTargetCp one target Cp per point of the element, in point order
    */
   public void setTargetCp(int nElement, double dAlfa, double[] dTargetCp)
   {
      m_nElement = nElement;
      m_dAlfa = dAlfa;
      // A copy, so later changes to the caller's array do not change the target. It needs one
      // value per point of the element.
      m_TargetCp = dTargetCp.clone();
   }

   public double getAlfa()
   {
      return (m_dAlfa);
   }

   /**
    * @param dPercent fraction of the computed correction applied per step, in percent
    */
   public void setRelaxExponent(double dPercent)
   {
      m_dRelaxExponent = dPercent;
   }

   /**
    * @param dBase largest normal movement of a point per step, as a fraction of the element chord
    */
   public void setRelaxBase(double dBase)
   {
      m_dRelaxBase = dBase;
   }

   /**
    * One design iteration: compares the current Cp with the target and moves the points of the
    * target element along their outward normals. Nothing moves if the analysis fails.
    */
   public void Step()
   {
      // setTargetCp must be called before the first Step, and m_nElement must be a valid element
      // index.
      AirfoilElement theElement = m_Airfoil.Element[m_nElement];
      int nPoints = theElement.PointCount;
      double[] dCp = new double[nPoints];

      // Current Cp as the design card computes it; a copy keeps the analysis (which may turn
      // the section in ground effect) away from the design geometry.
      try
      {
         PanelAnalysis theAnalysis = new PanelAnalysis(new AirfoilGeometry(m_Airfoil));
         theAnalysis.setMach(m_dMach);
         theAnalysis.setSweepAngle(m_dSweep);
         theAnalysis.setAlfa(m_dAlfa);
         for (int i = 0; i < nPoints; i++)
         {
            dCp[i] = theAnalysis.getCp(m_nElement, i);
         }
      }
      catch (GroundEffectException theException)
      {
         // No point moves and no exception reaches the caller, so the next Step starts again from
         // the same geometry.
         return;
      }

      DoublePoint[] pts = theElement.Points;
      int nLE = theElement.getLEIndex();

      // arc length from the current points
      double[] dS = new double[nPoints];
      for (int i = 1; i < nPoints; i++)
      {
         // dS[0] = 0, and the arc length runs on through the leading edge from one trailing edge
         // point to the other.
         dS[i] = dS[i - 1] + Math.hypot(pts[i].dX - pts[i - 1].dX, pts[i].dY - pts[i - 1].dY);
      }

      // element chord from the LE to the middle of the trailing edge
      double dChord = Math.hypot(0.5 * (pts[0].dX + pts[nPoints - 1].dX) - pts[nLE].dX,
                                 0.5 * (pts[0].dY + pts[nPoints - 1].dY) - pts[nLE].dY);

      // Sweep and compressibility scale the Cp response to a given shape change.
      double dMachNormal = m_dMach * Math.cos(m_dSweep);
      // dFactor = cos^2(sweep) / beta, with beta held at 0.1 or more. Example: Mach 0.7 at sweep
      // 30 degrees gives Mn = 0.606 and dFactor = 0.75 / 0.795 = 0.94.
      double dFactor = Math.cos(m_dSweep) * Math.cos(m_dSweep)
                       / Math.sqrt(Math.max(0.01, 1.0 - dMachNormal * dMachNormal));
      // Chord scaling keeps the equation valid for an element of any size. At chord 1 the class
      // constants apply unchanged.
      double dA0 = dFactor * A0 / dChord;
      double dA1 = dFactor * A1;
      double dA2 = dFactor * A2 * dChord;

      double[] dN = new double[nPoints];
      // Both sides share nLE, and each side keeps dN = 0 at nLE and at its own end point.
      solveSide(dN, dS, dCp, nLE, 0, dA0, dA1, dA2);
      solveSide(dN, dS, dCp, nLE, nPoints - 1, dA0, dA1, dA2);

      // relaxation: the user's fraction, limited to a largest move per step
      double dRelax = Math.min(1.0, Math.max(0.0, 0.01 * m_dRelaxExponent));
      double dMax = 0.0;
      for (int i = 0; i < nPoints; i++)
      {
         dMax = Math.max(dMax, Math.abs(dN[i]));
      }
      double dLimit = m_dRelaxBase * dChord;
      // Example: dMax = 0.05 chord, dRelax = 1 and m_dRelaxBase = 0.01 give dRelax = 0.2, so the
      // largest move is 0.01 chord. dMax = 0 never enters this branch.
      if (dRelax * dMax > dLimit)
      {
         dRelax = dLimit / dMax;
      }

      // normals from the unchanged shape, then move
      DoublePoint[] theNormals = new DoublePoint[nPoints];
      for (int i = 0; i < nPoints; i++)
      {
         theNormals[i] = theElement.getUnitNormal(i);
      }
      for (int i = 0; i < nPoints; i++)
      {
         pts[i].dX += dRelax * dN[i] * theNormals[i].dX;
         pts[i].dY += dRelax * dN[i] * theNormals[i].dY;
      }
      // refresh the derived element data for the next analysis
      theElement.Scale(1.0);
   }

   /**
    * Solves the membrane equation along one side, from nLE to nTE (either direction), with
    * dn = 0 at both ends; results go into dN.
    */
   private void solveSide(double[] dN, double[] dS, double[] dCp, int nLE, int nTE,
                          double dA0, double dA1, double dA2)
   {
      int nDir = (nTE > nLE) ? 1 : -1;
      // These are the points strictly between the LE and the end point. With none, dN stays 0 on
      // this side.
      int nInner = Math.abs(nTE - nLE) - 1;
      if (nInner < 1)
      {
         return;
      }
      double[] dLower = new double[nInner];
      double[] dDiag = new double[nInner];
      double[] dUpper = new double[nInner];
      double[] dRhs = new double[nInner];
      for (int k = 0; k < nInner; k++)
      {
         int i = nLE + nDir * (k + 1);
         // Absolute values, because dS decreases when the lower side is walked towards index 0.
         double hm = Math.abs(dS[i] - dS[i - nDir]);
         double hp = Math.abs(dS[i + nDir] - dS[i]);
         // central second derivative, first derivative upwind from the LE
         double dSecM = 2.0 / ((hm + hp) * hm);
         double dSecP = 2.0 / ((hm + hp) * hp);
         // For even spacing h: lower = -A1/h - A2/h^2, diag = A0 + A1/h + 2*A2/h^2, upper =
         // -A2/h^2.
         dLower[k] = -dA1 / hm - dA2 * dSecM;
         dDiag[k] = dA0 + dA1 / hm + dA2 * (dSecM + dSecP);
         dUpper[k] = -dA2 * dSecP;
         // Example: a target of -1.2 against a current -1.0 gives +0.2, which moves the point
         // outward.
         dRhs[k] = -(m_TargetCp[i] - dCp[i]);
      }
      // Thomas algorithm; the end values are zero
      for (int k = 1; k < nInner; k++)
      {
         // No pivoting is needed: every row has diag = dA0 + |lower| + |upper| with dA0 > 0, so no
         // pivot can become zero.
         double m = dLower[k] / dDiag[k - 1];
         dDiag[k] -= m * dUpper[k - 1];
         dRhs[k] -= m * dRhs[k - 1];
      }
      // The last inner point borders the end point, where dn = 0, so its upper term drops out. The
      // first row's lower term drops out the same way at the LE.
      dN[nLE + nDir * nInner] = dRhs[nInner - 1] / dDiag[nInner - 1];
      for (int k = nInner - 2; k >= 0; k--)
      {
         int i = nLE + nDir * (k + 1);
         dN[i] = (dRhs[k] - dUpper[k] * dN[i + nDir]) / dDiag[k];
      }
   }
}
