/*
 * Draws two stacked arrow halves and sends each mouse press as one ActionEvent carrying the signed
 * increment, so the step size travels in the command string. The increment can be changed at any
 * time with setIncrement, and later presses use the new value.
 */
package MH.AeroTools.Util;

import java.awt.AWTEvent;
import java.awt.AWTEventMulticaster;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

// up/down arrows; the action command is the signed step as a Java number ("0.5", "-0.5")
public class MHSpinner extends Canvas
{
   private double m_dIncrement;
   private ActionListener m_Listener;

   public MHSpinner(String sName, double dIncrement)
   {
      setName(sName);
      m_dIncrement = dIncrement;
      enableEvents(AWTEvent.MOUSE_EVENT_MASK);
   }

   public void setIncrement(double dIncrement)
   {
      m_dIncrement = dIncrement;
   }

   public void addActionListener(ActionListener l)
   {
      m_Listener = AWTEventMulticaster.add(m_Listener, l);
   }

   @Override
   protected void processMouseEvent(MouseEvent e)
   {
      // Each press gives exactly one step, with no auto-repeat, and releases send nothing.
      if (e.getID() == MouseEvent.MOUSE_PRESSED && isEnabled() && m_Listener != null)
      {
         // upper half steps up, lower half steps down
         double dStep = (e.getY() < getSize().height / 2) ? m_dIncrement : -m_dIncrement;
         m_Listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, Double.toString(dStep)));
      }
      super.processMouseEvent(e);
   }

   @Override
   public Dimension getPreferredSize()
   {
      return new Dimension(16, 22);
   }

   @Override
   public Dimension getMinimumSize()
   {
      return getPreferredSize();
   }

   @Override
   public void paint(Graphics g)
   {
      Dimension d = getSize();
      // With the preferred height of 22, nHalf is 11 and each half is 11 pixels; with an odd
      // height the lower half gets the extra pixel.
      int nHalf = d.height / 2;
      g.setColor(Color.lightGray);
      g.fill3DRect(0, 0, d.width, nHalf, true);
      g.fill3DRect(0, nHalf, d.width, d.height - nHalf, true);
      g.setColor(isEnabled() ? Color.black : Color.gray);
      int xc = d.width / 2;
      // For a 16 x 22 spinner: w = 5 and h = 4, and yUp = 3, so the up arrow spans y 3 to 7; the
      // down arrow starts at 11 + 3 = 14.
      int w = Math.max(2, d.width / 2 - 3);
      int h = Math.max(2, nHalf / 2 - 1);
      int yUp = (nHalf - h) / 2;
      g.fillPolygon(new int[] {xc - w, xc + w, xc}, new int[] {yUp + h, yUp + h, yUp}, 3);
      int yDown = nHalf + (d.height - nHalf - h) / 2;
      g.fillPolygon(new int[] {xc - w, xc + w, xc}, new int[] {yDown, yDown, yDown + h}, 3);
   }
}
