package MH.JavaFoil.Airfoil;

import MH.JavaFoil.GlobalSettings;

import java.text.NumberFormat;
import java.util.Vector;

import static java.lang.Math.*;

public class NACA07 extends AirfoilShape{
	
	
	public NACA07(){
		m_TypeName  = GlobalSettings.getLocalString("P_NACA_07");
		m_Comment   = GlobalSettings.getLocalString("C_NACA07");
	}
	
	
	public NACA07(int PointCount, double Thickness, double ClDesign){
          
          // make sure that the point count is odd
          PointCount = PointCount/2+1 + PointCount/2;
          
          // allocate arrays
          allocatePoints(PointCount);
          
          // define thickness location
          double thicknessLocation = 0.5;
          //parameter for cosine point distribution
          int nSteps = (PointCount-1)/2;
          
          /* input are t and cl_design; variables are
           * phi = polar angle
           * nSteps = number of steps of the cosine distribution per surface
           * dYt = thickness, dYc = camber line ordinate
           * dSt, dSn, dCs = slope of the camber line and its sine and cosine
           * m_X[], m_Y[] = surface coordinates
           */
          double dYc, dYt, dPhi, dX, dXm1; 
          double dPhi_, dX_, dSt; //help variables
          double dSn, dCs;
          // Each pass writes one upper and one lower point, so (PointCount+1)/2 passes cover all
          // points; the middle pass writes the leading edge twice.
          for (int nCount=0; nCount< (PointCount+1)/2; nCount++){
              //cosine distribution
              dPhi = nCount*PI/nSteps;
              // Cosine spacing clusters points near both edges; nCount 0 gives x = 1 (trailing
              // edge), nCount nSteps gives x = 0.
              dX = 0.5*(1+cos(dPhi));
              dXm1 = 1-dX; //for easier reading
              //thickness
              if(dX<thicknessLocation){
                  dYt = Thickness * ( 1.098616762*sqrt(dX)-0.127334336*dX
                              -1.217698094*dX*dX + 0.730120726*pow(dX,3.0));
              }else{
                  dYt = Thickness * ( 0.003599603+2.524054494*dXm1 - 4.1372737*dXm1*dXm1
                              + 2.149875823*pow(dXm1,3.0));
              }
              //camber, special treatment for leading and trailing edge to avoid log(0)=inf
		  		    if(dX<1.0e-12){
                  dYc = 0;
                  // At the edges the log slope is infinite, so it is taken at a point one tenth of
                  // a step inward instead.
                  dPhi_ = PI/10/nSteps;
                  dX_ = 0.5*(1+cos(dPhi_));
                  // 12.566370614359172 is 4*pi; camber and slope scale linearly with ClDesign.
                  dSt = ClDesign/12.566370614359172*(log(dX_)-log(1-dX_)); 
              }else if(dX>0.999999999999){
                  dYc = 0;
                  dPhi_ = PI - PI/10/nSteps;
                  dX_ = 0.5*(1+cos(dPhi_));
                  dSt = ClDesign/12.566370614359172*(log(dX_)-log(1-dX_));
              }else{
                  dYc  = -ClDesign/12.566370614359172 * (dX*log(dX) + dXm1*log(dXm1));
                  dSt  =  ClDesign/12.566370614359172 * (log(dXm1) - log(dX));
              }
              dSn = dSt/sqrt(1+dSt*dSt);
              dCs = 1.0/sqrt(1+dSt*dSt);
              // The thickness is laid off normal to the camber line, so x shifts by the slope sine
              // as well as y.
              m_X[nCount] = dX-dYt*dSn;
              m_X[PointCount-1-nCount] = dX+dYt*dSn;
              m_Y[nCount] = dYc + dYt*dCs;
              m_Y[PointCount-1-nCount] = dYc - dYt*dCs;
          }
      
		makeName(Thickness, ClDesign);
	}


	private void makeName(double Thickness, double ClDesign){
		NumberFormat theFormat = NumberFormat.getInstance(GlobalSettings.theLocale);
		theFormat.setGroupingUsed(false);
		// Truncates, not rounds: ClDesign 0.5 and thickness 0.12 give "NACA 07-512"; thickness
		// below 10% gets a leading zero, e.g. 0.09 gives "09".
		String m_sCl        = theFormat.format((int)(10.0*ClDesign));
		String m_sThickness = theFormat.format((int)(100.0*Thickness));
	
		if(Thickness<0.1){
            m_sThickness = "0"+m_sThickness;
        }
		m_sName = "NACA 07-" + m_sCl + m_sThickness;
	}
	
	
	@Override
	public Vector<AirfoilParameter> getParameters(){
		if(m_parameters==null){
			m_parameters = new Vector<AirfoilParameter>();
			addParameter(new DoubleParameter(GlobalSettings.getLocalString("THK"),   "%", 10.0, 0.01, 99.9, 0.5));
			addParameter(new DoubleParameter(GlobalSettings.getLocalString("CLDES"), "%", 0.5,  0.0,  2.0,  0.1));
		}
		return m_parameters;
	}
}
