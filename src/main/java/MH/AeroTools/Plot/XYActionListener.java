package MH.AeroTools.Plot;

import java.util.EventListener;

// receives the mouse actions of an XYCanvas, in data units
public interface XYActionListener extends EventListener
{
   /**
    * Called for each click, press, drag and release, with the hit polygon and point from the last
    * press.
    */
   void xyActionPerformed(XYCanvasEvent e);
}
