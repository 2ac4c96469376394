package MH.AeroTools.Plot;

import java.awt.Color;
import java.util.ArrayList;

// a colour scale: stops of (value, colour) in ascending value order, blended linearly in RGB
public class ColorRamp
{
   private ArrayList<Double> m_Values = new ArrayList<Double>();
   private ArrayList<Color> m_Colors = new ArrayList<Color>();

   public ColorRamp()
   {
   }

   // append a stop; stops come in ascending order of value
   public void addPoint(double dValue, Color theColor)
   {
      m_Values.add(dValue);
      m_Colors.add(theColor);
   }

   // colour at dValue, clamped to the first and last stop outside the range
   public Color getColor(double dValue)
   {
      int nLast = m_Values.size() - 1;
      // An empty ramp throws IndexOutOfBoundsException here, so add at least one stop before
      // asking for colours.
      if (dValue <= m_Values.get(0))
      {
         return m_Colors.get(0);
      }
      if (dValue >= m_Values.get(nLast))
      {
         return m_Colors.get(nLast);
      }
      int i = 0;
      // Stops at i + 1 = nLast at the latest, since dValue is below the last value.
      while (dValue > m_Values.get(i + 1))
      {
         i++;
      }
      // With ascending stops dValue lies in (v[i], v[i+1]], so the gap is non-zero; stops 0 and 10
      // with value 2.5 give t = 0.25.
      double t = (dValue - m_Values.get(i)) / (m_Values.get(i + 1) - m_Values.get(i));
      Color c0 = m_Colors.get(i);
      Color c1 = m_Colors.get(i + 1);
      return new Color(blend(c0.getRed(), c1.getRed(), t),
                       blend(c0.getGreen(), c1.getGreen(), t),
                       blend(c0.getBlue(), c1.getBlue(), t));
   }

   private static int blend(int a, int b, double t)
   {
      return (int) Math.round(a + (b - a) * t);
   }

   // value of stop i, in insertion order
   public double getValue(int i)
   {
      return m_Values.get(i);
   }

   public int size()
   {
      return m_Values.size();
   }
}
