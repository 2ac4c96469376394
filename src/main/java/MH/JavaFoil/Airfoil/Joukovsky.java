/*
 * Builds a Joukowsky airfoil by mapping a circle through z + λ²/z and iterating on the circle
 * center until the measured camber and thickness match the targets. Each pass samples a dense
 * closed contour, rescales it to unit chord and measures it with AirfoilGeometry. The mismatch
 * then corrects the offsets x0 and y0. The final contour is resplined to the requested point
 * count, and the name is built from the target values.
 */
package MH.JavaFoil.Airfoil;

import MH.AeroTools.Airfoils.AirfoilGeometry;
import MH.JavaFoil.GlobalSettings;

import java.text.NumberFormat;
import java.util.Vector;

import static java.lang.Math.*;

public class Joukovsky extends AirfoilShape{
    
	
    public Joukovsky() {
    	m_TypeName = GlobalSettings.getLocalString("P_JOUKOVSKY");
    	m_Comment  = GlobalSettings.getLocalString("C_JOUKOVSKY"); 
    }
    
    public Joukovsky(int PointCount, double Thickness, double Camber) {
		
    	// Forces an odd count: 100 becomes 50+1+50 = 101, and 101 stays 101.
    	PointCount = PointCount/2+1 + PointCount/2;
    	
        int iteration;
        double Divi, theta,theta0, dtheta, x,y,x0,y0, xMin,xMax, Lamda;
        boolean bIterate;
        
		allocatePoints(4*PointCount+1);
		
        x0 = 0.7805*abs(Thickness);
        y0 = 1.9962*Camber;
        iteration = 0;
        // Stops once both measures are within 1e-8 of their targets, or after at most 51 passes.
        do{
            // Lamda is where the unit circle centered at (-x0, y0) crosses the positive real axis,
            // and the mapping turns that point into the sharp trailing edge.
            Lamda = -x0 + sqrt(1-y0*y0);
            theta0 = PI + atan(y0/(1.0-x0));
            // Dividing by length-1 puts the last sample at theta0 + 2π, which closes the contour.
            dtheta = 2.0*PI/(m_X.length-1);
        
            xMax = Double.MIN_VALUE;
            xMin = Double.MAX_VALUE;

            Divi = divisor(x0, y0, theta0);
            x = xConform(x0,Lamda,theta0, Divi);
            y = yConform(y0,Lamda,theta0, Divi);
    
            for(int index=0; index<m_X.length; index++){
                theta = theta0 + index*dtheta;
                Divi = divisor(x0, y0, theta);
                x = xConform(x0,Lamda,theta, Divi);
                y = yConform(y0,Lamda,theta, Divi);
                xMax = max(xMax, x);
                xMin = min(xMin, x);
                m_X[m_X.length-index-1] = x;
                m_Y[m_X.length-index-1] = y;
            }
        
            // normalize x-coordinates
            double scale = 1.0/(xMax - xMin);
            for(int index=0; index<this.m_X.length; index++){
                this.m_X[index] -=  xMin;
                this.m_X[index] *=  scale;
                this.m_Y[index] *=  scale;
            }
      
            // analyze the current shape for camber and thickness
            AirfoilGeometry theAirfoil = new AirfoilGeometry();
            theAirfoil.setPoints(m_X.length, m_X, m_Y);
        
            bIterate = false;
            // Damped update with r = 0.5: a target of 0.02 against a measured 0.04 scales y0 by
            // 0.5 + 0.5*0.5 = 0.75. A measured camber of zero resets y0 to 0.01.
            if(abs(Camber-theAirfoil.Element[0].ptCamber.dY) >1.0e-8){
                double r = 0.5;
                if(abs(theAirfoil.Element[0].ptCamber.dY) > 0){
                    y0 *= (r + (1-r)*Camber/theAirfoil.Element[0].ptCamber.dY);
                }
                else{
                    y0 = 0.01;
                }
                bIterate = true;
            }
            if(abs(Thickness-theAirfoil.Element[0].ptThickness.dY) >1.0e-8){
                double r = 0.5;
                if(abs(theAirfoil.Element[0].ptThickness.dY) > 0){
                    x0 *= (r + (1-r)*Thickness/theAirfoil.Element[0].ptThickness.dY);
                }
                else{
                    x0 = 0.1;
                }
                bIterate = true;
            }
        }while (bIterate && iteration++<50);
        
        // the initial shape is generated
        // take original number of points
        AirfoilGeometry theAirfoil = new AirfoilGeometry();
        theAirfoil.setPoints(this.m_X.length, this.m_X, this.m_Y);
        // Resamples the converged contour to PointCount; getPoints then fills the newly sized
        // arrays from index 0.
        theAirfoil.ReSpline(PointCount);
        // resize to install the new shape
        allocatePoints(PointCount);
        theAirfoil.Element[0].getPoints(m_X, m_Y, 0);
        
        makeName(Thickness, Camber);
	}
  

    private double xConform(double x0, double Lamda, double theta, double Divi){
        // Real part of z + λ²/z for the circle point z = (-x0 - cos θ, y0 + sin θ), where Divi is
        // |z|².
        return -x0 - cos(theta) - Lamda*Lamda*(x0+cos(theta))/Divi;
    }
    
    private double yConform(double y0, double Lamda, double theta, double Divi){
        return y0 + sin(theta) - Lamda*Lamda*(y0+sin(theta))/Divi;
    }

    private double divisor(double x0, double y0, double theta){
        return (pow(x0+cos(theta), 2) + pow(y0+sin(theta), 2));
    }
    
    
	private void makeName(double Thickness, double Camber){
		// Thickness 0.12 and camber 0.025 give "Joukovsky f=2.5% t=12%", with the decimal sign
		// following the locale.
		NumberFormat theFormat = NumberFormat.getInstance(GlobalSettings.theLocale);
		theFormat.setGroupingUsed(false);
		theFormat.setMaximumFractionDigits(1);
		String m_sThickness = theFormat.format(100.0*Thickness) + "%";
		String m_sCamber = theFormat.format(100.0*Camber) + "%";
		m_sName = "Joukovsky f=" + m_sCamber + " t=" + m_sThickness;
	}

	
	@Override
	public Vector<AirfoilParameter> getParameters(){
		// Built on the first call and cached: thickness then camber, both in percent.
		if(m_parameters==null){
			m_parameters = new Vector<AirfoilParameter>();
			addParameter(new DoubleParameter(GlobalSettings.getLocalString("THK"), "%", 10.0, 0.01, 99.9, 0.5));
			addParameter(new DoubleParameter(GlobalSettings.getLocalString("CAM"), "%", 2.0, -99.9, 99.9, 1));
		}
		return m_parameters;
	}
    
    
}
