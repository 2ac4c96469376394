package MH.AeroTools.Plot;

// one axis of an XYCanvas: the data window along it and how it is drawn
public class XYAxis
{
   // window limits in data units, as set (min may be larger than max)
   double m_dMin = 0.0;
   double m_dMax = 1.0;
   // spacing of labelled and of unlabelled ticks, in data units
   double m_dMajor = 0.0;
   /**
    * A spacing of zero or less draws no ticks of that kind, and for the major spacing also no
    * labels or grid lines.
    */
   double m_dMinor = 0.0;
   // fraction digits of the tick labels
   int m_nDecimals = 1;
   String m_sTitle = "";
   boolean m_bVisible = false;
   boolean m_bGrid = false;

   public double getMin()
   {
      return m_dMin;
   }

   public double getMax()
   {
      return m_dMax;
   }
}
