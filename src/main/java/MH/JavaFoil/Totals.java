/*
 * Computes total and per-element lift, drag and moment coefficients for the chosen elements, all
 * in the constructor. For each element it feeds surface velocities and coordinates from the panel
 * analysis into the boundary-layer analysis, applies the selected separation correction, and then
 * reads the element's results. The summed totals are finally adjusted for aspect ratio and Mach
 * number.
 */
package MH.JavaFoil;

import MH.AeroTools.Airfoils.AirfoilGeometry;
import MH.AeroTools.Airfoils.BoundaryLayer;
import MH.AeroTools.Airfoils.PanelAnalysis;

public class Totals
{
   public double ClTotal;
   public double CdTotal;
   public double CmTotal;

   public double ClElement[];
   public double CmElement[];
   public double CdElement[];

   public Totals(JavaFoil theParent, double Re, double dAlpha, double dMachNumber, double dAspectRatio, int nRoughness, boolean bGroundEffect, boolean bFroudeEffect, int nStallModel, double xTU, double xTL, double dHeightToSpan, int [] nSelectedElements, AirfoilGeometry theAirfoil, PanelAnalysis theAnalysis, BoundaryLayer theLayer)
   {
      super();

      ClTotal = 0;
      CdTotal = 0;
      CmTotal = 0;
      
      // Arrays follow the order of nSelectedElements, not element numbers; an empty selection
      // leaves them empty and all totals zero before the adjustment.
      ClElement = new double [nSelectedElements.length];
      CmElement = new double [nSelectedElements.length];
      CdElement = new double [nSelectedElements.length];

      for (int i=0; i<nSelectedElements.length; i++)
      {
         int nElement = nSelectedElements[i];
         int PointCount = theAirfoil.Element[nElement].PointCount;
         
         double Velo[] = new double[PointCount];
         double X[] = new double[PointCount];
         double Y[] = new double[PointCount];
         int nIndex;
         // Starts far below any magnitude, so the first velocity replaces it.
         double Vmax = -999000000000.;
         for(nIndex=0; nIndex<PointCount; nIndex++)
         {
            Velo[nIndex] = Math.abs(theAnalysis.getVelocity(nElement,nIndex));
            Vmax = Math.max(Vmax,Velo[nIndex]);
            X[nIndex] = theAirfoil.Element[nElement].Points[nIndex].dX;
            Y[nIndex] = theAirfoil.Element[nElement].Points[nIndex].dY;
         }
         // Peak velocity squared minus the product of the velocities at the third point from each
         // end; this value is passed to the separation correction.
         double dDeltaCpMax = Vmax*Vmax - Velo[2]*Velo[PointCount-3];
         
         // Roughness is passed to the boundary layer doubled.
         theLayer.Analysis(X, Y, Velo, PointCount, Re, 2.0*nRoughness, xTU, xTL);

         // Stall model 0 or 1 picks a correction, and other values skip it; with ground or Froude
         // effect the correction gets zero angle instead of dAlpha.
         if(nStallModel == 0)
            theParent.thePolarCard.SeparationCorrection_1(bGroundEffect|bFroudeEffect?0.0:dAlpha, X, Y, dDeltaCpMax, theAirfoil, nElement, theAnalysis, theLayer);
         else if(nStallModel==1)
            theParent.thePolarCard.SeparationCorrection_2(bGroundEffect|bFroudeEffect?0.0:dAlpha, X, Y, dDeltaCpMax, theAirfoil, nElement, theAnalysis, theLayer);

         // Cl and Cm are read from the element after the correction call.
         ClElement[i] = theAirfoil.Element[nElement].Cl;
         CmElement[i] = theAirfoil.Element[nElement].Cm;
         CdElement[i] = theLayer.DragCoefficient[0] + theLayer.DragCoefficient[1];
         // An open trailing edge adds drag equal to its gap times cos(dAlpha), e.g. a gap of 0.002
         // at zero angle adds 0.002.
         if(Math.abs(Y[0]-Y[PointCount-1])>0.0)
         {
        	 CdElement[i] += 1.0*Math.abs(Y[0]-Y[PointCount-1]) * Math.cos(dAlpha);
         }

         CdTotal += CdElement[i];
         ClTotal += ClElement[i];
         CmTotal += CmElement[i];
      }
      // Lift is adjusted first because the drag adjustment uses the adjusted ClTotal.
      ClTotal = GlobalSettings.LiftForAspectRatio(ClTotal,dAspectRatio,dMachNumber);
      CdTotal = GlobalSettings.DragForAspectRatio(CdTotal,ClTotal,dAspectRatio,dMachNumber,bGroundEffect,dHeightToSpan);
   }
}
