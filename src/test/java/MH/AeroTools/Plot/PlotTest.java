/*
 * Tests plotting helpers: ColorRamp interpolation and clamping, IsoCurve tracing of one closed
 * level, and XYCanvas mapping between pixels and data on a reversed y axis, in both directions.
 * Mouse events sent to the canvas come back to registered listeners as XYCanvasEvents with data
 * coordinates and the nearest polygon and point; RenderImage draws the polygons into a given
 * Graphics.
 */
package MH.AeroTools.Plot;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import org.junit.jupiter.api.Test;

class PlotTest
{
   @Test
   void colorRampInterpolatesAndClamps()
   {
      ColorRamp cr = new ColorRamp();
      cr.addPoint(0.0, Color.black);
      cr.addPoint(10.0, Color.white);
      cr.addPoint(20.0, Color.red);
      // Halfway from black to white: 127.5 per channel, rounded to 128.
      assertEquals(new Color(128, 128, 128), cr.getColor(5.0));
      // Three quarters from white to red: green and blue 255 * 0.25 = 63.75, rounded to 64.
      assertEquals(new Color(255, 64, 64), cr.getColor(17.5));
      assertEquals(Color.black, cr.getColor(-3.0));
      assertEquals(Color.red, cr.getColor(99.0));
   }

   @Test
   void isoCurveTracesCircle()
   {
      // r on a 21 x 21 grid over [-1, 1]^2, step 0.1
      int n = 21;
      double[] grid = new double[n * n];
      for (int iy = 0; iy < n; iy++)
         for (int ix = 0; ix < n; ix++)
            grid[ix + iy * n] = Math.hypot(-1.0 + 0.1 * ix, -1.0 + 0.1 * iy);
      IsoCurve iso = new IsoCurve(grid, n, n);
      iso.setValue(0.5);
      // Points come as x, y pairs in grid index units; a second call for the same level returns
      // null.
      double[] c = iso.getCurve();
      assertNull(iso.getCurve());
      int m = c.length;
      assertTrue(m > 40);
      // Closed curve: the last pair repeats the first.
      assertEquals(c[0], c[m - 2], 1e-12);
      assertEquals(c[1], c[m - 1], 1e-12);
      for (int j = 0; j < m; j += 2)
         assertEquals(0.5, Math.hypot(-1.0 + 0.1 * c[j], -1.0 + 0.1 * c[j + 1]), 0.01);
      // restarting the level gives the curve again
      iso.setValue(0.5);
      assertNotNull(iso.getCurve());
   }

   @Test
   void reversedAxisMapsBothWays()
   {
      XYCanvas cv = new XYCanvas();
      cv.setSize(200, 100);
      // Insets are fractions: 10 % of 200 is 20 pixels left and right, 10 % of 100 is 10 top and
      // bottom.
      cv.setInsets(0.1, 0.1, 0.1, 0.1);       // plot area x 20..180, y 10..90
      // y runs from 1 at the bottom to -3 at the top.
      cv.setScale(0.0, 1.0, 1.0, -3.0);      // Cp = 1 at the bottom
      cv.beginPolygon(Color.red, 2, "target");
      cv.addPoint(0.0, 0.0);
      cv.addPoint(0.5, -1.0);
      cv.addPoint(1.0, 0.0);
      cv.endPolygon();
      ArrayList<XYCanvasEvent> events = new ArrayList<>();
      cv.addXYCanvasListener(events::add);

      // x = (102 - 20) / 160 = 0.5125; y is (51 - 10) / 80 = 0.5125 of the way down, so -3 +
      // 0.5125 * 4 = -0.95.
      cv.dispatchEvent(new MouseEvent(cv, MouseEvent.MOUSE_PRESSED, 0, 0, 102, 51, 1, false, MouseEvent.BUTTON1));
      // Pixel (20, 90) is the lower left corner of the plot area, data (0, 1).
      cv.dispatchEvent(new MouseEvent(cv, MouseEvent.MOUSE_DRAGGED, 0, 0, 20, 90, 1, false, MouseEvent.BUTTON1));
      XYCanvasEvent press = events.get(0), drag = events.get(1);
      assertEquals(3, press.getID());
      assertSame(cv, press.getSource());
      assertEquals(0.5125, press.ptMouse.dX, 1e-9);
      assertEquals(-0.95, press.ptMouse.dY, 1e-9);   // one pixel below the middle, towards Cp = 1
      assertEquals(0, press.nIndex);
      // Point 1 of polygon 0, (0.5, -1), is nearest the press.
      assertEquals(1, press.nDetail);
      assertEquals(5, drag.getID());
      assertEquals(0.0, drag.ptMouse.dX, 1e-9);
      assertEquals(1.0, drag.ptMouse.dY, 1e-9);
      assertEquals(1, drag.nDetail);           // kept from the press

      // data to pixels: Cp = 0 lies a quarter of the way up, at y = 70
      BufferedImage img = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
      cv.removeAll();
      cv.beginPolygon(Color.red);
      cv.addPoint(0.0, 0.0);
      cv.addPoint(1.0, 0.0);
      cv.endPolygon();
      cv.RenderImage(img.getGraphics(), new Rectangle(0, 0, 200, 100), true);
      // Cp = 0 is 3/4 of the way down from -3 to 1: 10 + 0.75 * 80 = 70, while row 30 stays
      // background.
      assertEquals(Color.red.getRGB(), img.getRGB(100, 70));
      assertEquals(Color.white.getRGB(), img.getRGB(100, 30));
   }
}
