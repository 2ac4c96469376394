package MH.AeroTools.Plot;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Graphics;

// a small horizontal bar showing a ColorRamp from its first to its last value
public class ColorRampCanvas extends Canvas
{
   private ColorRamp m_Ramp = null;

   public ColorRampCanvas()
   {
   }

   public void setColorRamp(ColorRamp theRamp)
   {
      m_Ramp = theRamp;
      repaint();
   }

   public Dimension getPreferredSize()
   {
      return new Dimension(60, 20);
   }

   // the bar covers the whole area, so there is no need to clear first
   public void update(Graphics g)
   {
      paint(g);
   }

   public void paint(Graphics g)
   {
      Dimension d = getSize();
      // An empty ramp would throw in getValue, and a zero-width canvas has no columns to fill.
      if (m_Ramp == null || m_Ramp.size() == 0 || d.width <= 0)
      {
         return;
      }
      double dFirst = m_Ramp.getValue(0);
      double dLast = m_Ramp.getValue(m_Ramp.size() - 1);
      for (int x = 0; x < d.width; x++)
      {
         // A one-pixel canvas would divide by zero; at width 60, x = 59 gives t = 1 and so the
         // last value.
         double t = (d.width > 1) ? (double) x / (d.width - 1) : 0.0;
         g.setColor(m_Ramp.getColor(dFirst + t * (dLast - dFirst)));
         g.drawLine(x, 0, x, d.height - 1);
      }
   }
}
