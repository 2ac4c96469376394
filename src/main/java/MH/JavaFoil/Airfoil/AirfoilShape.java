package MH.JavaFoil.Airfoil;

import java.util.Vector;

// base class for different airfoil shapes
public abstract class AirfoilShape
{
   protected double m_X[];
   protected double m_Y[];

   protected String m_sName = "";
   // type name and comment are set by the default constructor of each shape type, the parameter
   // list by its getParameters; each object keeps its own
   protected String m_Comment = "";
   protected String m_TypeName = "";
   protected Vector<AirfoilParameter> m_parameters = null;
   
   // -----------------------------------------------------------------------------------------------------------------
   // protected methods
   
   // fill the m_parameters Vector
   protected void addParameter(AirfoilParameter parameter)
   {
      m_parameters.add(parameter);
   }
   
   // -----------------------------------------------------------------------------------------------------------------
   // public methods
   
   public String getName()
   {
      return m_sName;
   }

   public String getTypeName()
   {
      return m_TypeName;
   }
   
   public String getComment()
   {
      return m_Comment;
   }
   
   public void allocatePoints(int nPoints)
   {
	   m_X = new double[nPoints];
	   m_Y = new double[nPoints];
   }
   
   public int getPointCount()
   {
      return m_X.length;
   }
   
   public double[] getX()
   {
      return m_X;
   }
   
   public double[] getY()
   {
      return m_Y;
   }
   
   // create a new s-array
   public double[] getS()
   {
	   double s[] = new double[m_X.length];
	   
	   s[0] = 0.0;
	   for(int i=1; i<m_X.length; i++)
	   {
		   s[i] = s[i-1] + Math.hypot(m_X[i]-m_X[i-1], m_Y[i]-m_Y[i-1]);
	   }
	   
	   return s;
   }

   /**
    * Moves the first and last points to their mean x and takes half of their y gap off each side.
    * The correction shrinks with x/x0, so the point at x=0 does not move. This needs m_X[0] to be
    * nonzero.
    */
   public void closeShape()
   {
      int PointCount = m_X.length; // number of points
      
	  if (PointCount > 1)
	  {
		//--- determine mean of first and last point
		m_X[PointCount-1] = m_X[0] = (m_X[0] + m_X[PointCount-1]) * 0.5;
		
		//--- determine line between first and last point
		double dY = (m_Y[0] - m_Y[PointCount-1]) / 2.0;
		
		// close from leading edge to upper trailing edge
		int i=0;
		for (i=0; i<PointCount-1; i++)
		{
		   // The first pass stops where x begins to grow, which is at the leading edge. The second
		   // pass goes on from that same index.
		   if(m_X[i+1] > m_X[i])
			   break; // everything done
		   m_Y[i] -= dY*(m_X[i] / m_X[0]);
		}
		
		//close from leading edge to lower trailing edge
		for (i=i; i<PointCount; i++)
		{
		   m_Y[i] += dY*(m_X[i] / m_X[0]);
		}
	  }
   }
   
   public String toString()
   {
	   StringBuffer sb = new StringBuffer();
	   
	   sb.append(m_sName);
	   sb.append("\n");
	   for(int i=0; i<m_X.length; i++)
	   {
		   sb.append(m_X[i]);
		   sb.append("\t");
		   sb.append(m_Y[i]);
		   sb.append("\n");
	   }
	   
	   return sb.toString();
   }

   public abstract Vector<AirfoilParameter> getParameters();
}
