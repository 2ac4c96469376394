/*
 * Draws a tab on a canvas. On a mouse release while enabled, it marks itself active, clears the
 * active flag of every other TabButton in the same container and then fires an ActionEvent whose
 * command is the caption. The active flag alone decides how a tab is painted. The active tab takes
 * the given colour and has no bottom border, so it looks joined to the area below it, while
 * inactive tabs are darker and closed at the bottom. Siblings that are not TabButtons are left
 * alone.
 */
package MH.AeroTools.Util;

import java.awt.AWTEvent;
import java.awt.AWTEventMulticaster;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

// a tab of a tab row; a click activates it and deactivates the other tabs of its container
public class TabButton extends Canvas
{
   private String m_sCaption;
   private Color m_BackColor;
   private boolean m_bActive;
   private ActionListener m_Listener;

   public TabButton(String sCaption, Color backColor)
   {
      m_sCaption = (sCaption == null) ? "" : sCaption;
      // The light grey fallback means paint never calls darker() on null.
      m_BackColor = (backColor == null) ? Color.lightGray : backColor;
      m_bActive = false;
      enableEvents(AWTEvent.MOUSE_EVENT_MASK);
   }

   public void setCaption(String sCaption)
   {
      m_sCaption = (sCaption == null) ? "" : sCaption;
      invalidate();
      repaint();
   }

   public String getCaption()
   {
      return m_sCaption;
   }

   public void setActive(boolean bActive)
   {
      // This only repaints and never fires the listener, so a tab can be selected in code without
      // causing an action.
      m_bActive = bActive;
      repaint();
   }

   public void addActionListener(ActionListener l)
   {
      m_Listener = AWTEventMulticaster.add(m_Listener, l);
   }

   @Override
   protected void processMouseEvent(MouseEvent e)
   {
      // As in MHButton, only the release is checked, so it fires wherever the press happened.
      if (e.getID() == MouseEvent.MOUSE_RELEASED && isEnabled())
      {
         // This tab is marked and the siblings cleared before listeners run, so a listener already
         // sees this tab as the only active one in the container.
         setActive(true);
         Container theParent = getParent();
         if (theParent != null)
         {
            for (Component c : theParent.getComponents())
            {
               if (c != this && c instanceof TabButton)
               {
                  ((TabButton) c).setActive(false);
               }
            }
         }
         if (m_Listener != null)
         {
            m_Listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, m_sCaption));
         }
      }
      super.processMouseEvent(e);
   }

   @Override
   public Dimension getPreferredSize()
   {
      // Uses MHButton's font as a fallback so the size is defined before a font is set, with 16
      // pixels of horizontal and 8 of vertical padding.
      FontMetrics fm = getFontMetrics(getFont() != null ? getFont() : MHButton.DEFAULT_FONT);
      return new Dimension(fm.stringWidth(m_sCaption) + 16, fm.getHeight() + 8);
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
      // the active tab has the card's colour, the others a darker shade
      g.setColor(m_bActive ? m_BackColor : m_BackColor.darker());
      g.fillRect(0, 0, d.width, d.height);
      g.setColor(Color.darkGray);
      // The top, left and right borders are always drawn.
      g.drawLine(0, 0, d.width - 1, 0);
      g.drawLine(0, 0, 0, d.height - 1);
      g.drawLine(d.width - 1, 0, d.width - 1, d.height - 1);
      if (!m_bActive)
      {
         g.drawLine(0, d.height - 1, d.width - 1, d.height - 1);
      }
      g.setColor(isEnabled() ? Color.black : Color.gray);
      FontMetrics fm = g.getFontMetrics();
      g.drawString(m_sCaption, (d.width - fm.stringWidth(m_sCaption)) / 2,
                   (d.height + fm.getAscent() - fm.getDescent()) / 2);
   }
}
