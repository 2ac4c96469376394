package MH.JavaFoil.Airfoil;

import MH.JavaFoil.GlobalSettings;

import java.text.NumberFormat;
import java.util.Vector;

import static java.lang.Math.*;

public class NACA16 extends AirfoilShape{
    
    
    public NACA16(){
		m_TypeName  = GlobalSettings.getLocalString("P_NACA_16");
		m_Comment   = GlobalSettings.getLocalString("C_NACA16");
	}
    
    public NACA16(int PointCount, double Thickness, double ClDesign){
          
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
          //loop begin
          for (int nCount=0; nCount< (PointCount+1)/2; nCount++){
              //cosine distribution
              dPhi = nCount*PI/nSteps;
              // Cosine spacing puts nCount 0 at x = 1 and nCount nSteps at x = 0, clustering
              // points at both edges.
              dX = 0.5*(1+cos(dPhi));
              dXm1 = 1-dX; //for easier reading
              //thickness
              if(dX<thicknessLocation){
                  dYt = Thickness * ( 0.989548719*sqrt(dX)-0.23864585*dX
                      -0.043079768*dX*dX - 0.556910613*pow(dX,3.0));
              }else{
                  dYt = Thickness * ( 0.009998536+2.325340863*dXm1 - 3.421976048*dXm1*dXm1
                      + 1.462543214*pow(dXm1,3.0));
              }
              //camber, special treatment for leading and trailing edge to avoid log(0)=inf
		  		if(dX<1.0e-12){
                  dYc = 0.f;
                  // Log slope is infinite at the edges, so it is evaluated one tenth of a step
                  // inward.
                  dPhi_ = PI/10/nSteps;
                  dX_ = 0.5*(1+cos(dPhi_));
                  dSt = ClDesign/12.566370614359172*(log(dX_)-log(1-dX_)); 
              }else if(dX>0.999999999999){
                  dYc = 0.f;
                  dPhi_ = PI - PI/10/nSteps;
                  dX_ = 0.5*(1+cos(dPhi_));
                  dSt = ClDesign/12.566370614359172*(log(dX_)-log(1-dX_));
              }else{
                  // 12.566370614359172 is 4*pi; the camber line scales linearly with ClDesign.
                  dYc  = -ClDesign/12.566370614359172 * (dX*log(dX) + dXm1*log(dXm1));
                  dSt  =  ClDesign/12.566370614359172 * (log(dXm1) - log(dX));
              }
              dSn = dSt/sqrt(1.0+dSt*dSt);
              dCs = 1.0/sqrt(1.0+dSt*dSt);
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
		// Truncated digits: ClDesign 0.5 and thickness 0.12 give "NACA 16-512".
		String m_sCl        = theFormat.format((int)(10.0*ClDesign));
		String m_sThickness = theFormat.format((int)(100.0*Thickness));
	
		if(Thickness<0.1){
            m_sThickness = "0"+m_sThickness;
        }
		m_sName = "NACA 16-" + m_sCl + m_sThickness;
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
