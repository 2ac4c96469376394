package MH.AeroTools.Plot;

import MH.AeroTools.Airfoils.DoublePoint;
import java.util.EventObject;

// a mouse action on an XYCanvas: 1 clicked, 3 pressed, 4 moved, 5 dragged, 6 released
public class XYCanvasEvent extends EventObject
{
   // mouse position in data units
   public DoublePoint ptMouse;
   // polygon hit at the press (0-based, in drawing order), -1 if none
   public int nIndex;
   // point hit within that polygon, -1 if none
   public int nDetail;
   private int m_nID;

   /**
    * Only XYCanvas builds these. The hit indices stay those of the press until the release event
    * has been sent.
    */
   XYCanvasEvent(XYCanvas theSource, int nID, DoublePoint pt, int nPolygon, int nPoint)
   {
      super(theSource);
      m_nID = nID;
      ptMouse = pt;
      nIndex = nPolygon;
      nDetail = nPoint;
   }

   public int getID()
   {
      return m_nID;
   }
}
