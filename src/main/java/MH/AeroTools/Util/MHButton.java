/*
 * Draws a two-frame bevelled push button on a canvas and turns a mouse press and release into an
 * ActionEvent whose command is the label. The pressed flag is set on press and cleared on release,
 * and is the only state shared between event handling and painting: it sinks the bevel and shifts
 * the label by one pixel. Listeners are chained with AWTEventMulticaster, so several can be added
 * and each receives every action.
 */
package MH.AeroTools.Util;

import java.awt.AWTEvent;
import java.awt.AWTEventMulticaster;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

// a push button drawn on a canvas; releasing the mouse fires the action
public class MHButton extends Canvas
{
   /**
    * Package-visible so that TabButton and TextTable measure with the same fallback font when no
    * font is set.
    */
   static final Font DEFAULT_FONT = new Font("Dialog", Font.PLAIN, 12);

   private String m_sLabel;
   private ActionListener m_Listener;
   private boolean m_bPressed;

   public MHButton(String sLabel)
   {
      m_sLabel = (sLabel == null) ? "" : sLabel;
      // Without this mask a canvas with no mouse listener would not route mouse events to
      // processMouseEvent.
      enableEvents(AWTEvent.MOUSE_EVENT_MASK);
   }

   public void setLabel(String sLabel)
   {
      m_sLabel = (sLabel == null) ? "" : sLabel;
      // invalidate lets the parent's layout pick up the new preferred width.
      invalidate();
      repaint();
   }

   public void addActionListener(ActionListener l)
   {
      m_Listener = AWTEventMulticaster.add(m_Listener, l);
   }

   // public, so that a synthetic release can trigger the action directly (any source, any position)
   @Override
   public void processMouseEvent(MouseEvent e)
   {
      switch (e.getID())
      {
         case MouseEvent.MOUSE_PRESSED:
            // A press on a disabled button leaves the bevel raised.
            m_bPressed = isEnabled();
            repaint();
            break;
         case MouseEvent.MOUSE_RELEASED:
            m_bPressed = false;
            repaint();
            // Only the event ID is checked, so a release fires even if the pointer has left the
            // button since the press.
            if (isEnabled() && m_Listener != null)
            {
               m_Listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, m_sLabel));
            }
            break;
         default:
            break;
      }
      // Passing the event on keeps any registered MouseListeners informed.
      super.processMouseEvent(e);
   }

   @Override
   public Dimension getPreferredSize()
   {
      FontMetrics fm = getFontMetrics(getFont() != null ? getFont() : DEFAULT_FONT);
      return new Dimension(fm.stringWidth(m_sLabel) + 20, fm.getHeight() + 8);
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
      Color back = (getBackground() != null) ? getBackground() : Color.lightGray;
      g.setColor(back.brighter());
      g.fillRect(0, 0, d.width, d.height);
      g.setColor(back);
      // Two nested bevels give a frame two pixels wide, raised when idle and sunken while pressed.
      g.draw3DRect(0, 0, d.width - 1, d.height - 1, !m_bPressed);
      g.draw3DRect(1, 1, d.width - 3, d.height - 3, !m_bPressed);
      if (isEnabled())
      {
         g.setColor((getForeground() != null) ? getForeground() : Color.black);
      }
      else
      {
         g.setColor(Color.gray);
      }
      FontMetrics fm = g.getFontMetrics();
      int nShift = m_bPressed ? 1 : 0;
      // A baseline at (height + ascent - descent) / 2 puts the middle of the glyph box on the
      // middle of the button.
      g.drawString(m_sLabel, (d.width - fm.stringWidth(m_sLabel)) / 2 + nShift,
                   (d.height + fm.getAscent() - fm.getDescent()) / 2 + nShift);
   }
}
