package MH.AeroTools.Plot;

import MH.AeroTools.Airfoils.DoublePoint;
import MH.MHPackageGlobals;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.Rectangle;
import java.awt.AWTEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;
import javax.imageio.ImageIO;

/**
 * A plot of polygons and labels in data units, with caption, axes, grid and legend.
 * The data window maps linearly onto the plot area (the component minus the insets), x min at the
 * left, y min at the bottom; reversed ranges are kept as given.
 */
public class XYCanvas extends Canvas
{
   public XYAxis xAxis = new XYAxis();
   public XYAxis yAxis = new XYAxis();

   // margins as fractions of width and height: left, right, top, bottom
   private double m_dLeft = 0.05;
   private double m_dRight = 0.05;
   private double m_dTop = 0.05;
   private double m_dBottom = 0.05;

   private String m_sCaption = "";
   private boolean m_bLegend = false;
   private NumberFormat m_Format = NumberFormat.getInstance(MHPackageGlobals.getLocale());

   private ArrayList<XYPolygon> m_Polygons = new ArrayList<XYPolygon>();
   private ArrayList<XYLabel> m_Labels = new ArrayList<XYLabel>();
   // guards both lists: curves may be added from another thread while the event thread paints
   private final Object m_Lock = new Object();
   private XYPolygon m_Current = null;

   private ArrayList<XYActionListener> m_Listeners = new ArrayList<XYActionListener>();
   // polygon and point hit by the last press, kept until the release
   private int m_nHitPolygon = -1;
   private int m_nHitPoint = -1;
   // XOR preview lines on screen (pixels x1, y1, x2, y2), erased before the next drag event
   private ArrayList<int[]> m_XorLines = new ArrayList<int[]>();

   // offscreen copy of the screen image
   private BufferedImage m_Image = null;
   private boolean m_bDirty = true;
   // font scale of the current rendering (1 on screen)
   private double m_dTextScale = 1.0;

   // a polyline or filled polygon in data units
   private static class XYPolygon
   {
      Color m_Color;
      int m_nSymbol;
      String m_sLegend;
      boolean m_bFill = false;
      double[] m_dXY = new double[16];
      int m_nCount = 0;

      XYPolygon(Color c, int nSymbol, String sLegend)
      {
         m_Color = c;
         m_nSymbol = nSymbol;
         m_sLegend = sLegend;
      }

      void add(double x, double y)
      {
         // Capacity doubles when full. The first 16 slots hold 8 points.
         if (2 * m_nCount + 2 > m_dXY.length)
         {
            m_dXY = java.util.Arrays.copyOf(m_dXY, 2 * m_dXY.length);
         }
         m_dXY[2 * m_nCount] = x;
         m_dXY[2 * m_nCount + 1] = y;
         m_nCount++;
      }
   }

   // free text anchored at a data point
   private static class XYLabel
   {
      String m_sText;
      double m_dX, m_dY, m_dSize;
      int m_nAlign;
      Color m_Color;
   }

   public XYCanvas()
   {
      setBackground(Color.white);
      enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
   }

   public void setPreferredSize(int w, int h)
   {
      setPreferredSize(new Dimension(w, h));
   }

   // the layouts keep the size the card asked for, not the last size the plot was given
   @Override
   public Dimension getMinimumSize()
   {
      return getPreferredSize();
   }

   public void setCaption(String s)
   {
      m_sCaption = s;
      changed();
   }

   public String getCaption()
   {
      return m_sCaption;
   }

   // tick labels follow the GUI locale's decimal separator
   public void onLocaleChanged()
   {
      m_Format = NumberFormat.getInstance(MHPackageGlobals.getLocale());
      changed();
   }

   public void addXYCanvasListener(XYActionListener l)
   {
      m_Listeners.add(l);
   }

   // ------------------------------------------------------------------ scale and axes

   // sets x; y gets the same data units per pixel as x, centred on y = 0
   public void setScale(double xMin, double xMax)
   {
      Dimension d = getScreenSize();
      double dPlotW = d.width * (1.0 - m_dLeft - m_dRight);
      double dPlotH = d.height * (1.0 - m_dTop - m_dBottom);
      // Example: 400 x 300 with 0.05 insets gives a 360 x 270 plot area. x from 0 to 1 then makes
      // y run from -0.375 to 0.375.
      double dRange = (xMax - xMin) * dPlotH / dPlotW;
      setScale(xMin, xMax, -0.5 * dRange, 0.5 * dRange);
   }

   public void setScale(double xMin, double xMax, double yMin, double yMax)
   {
      xAxis.m_dMin = xMin;
      xAxis.m_dMax = xMax;
      yAxis.m_dMin = yMin;
      yAxis.m_dMax = yMax;
      changed();
   }

   // 0 xMin, 1 xMax, 2 yMin, 3 yMax
   public double getScale(int i)
   {
      // Any index other than 0, 1 or 2 returns yMax.
      switch (i)
      {
         case 0: return xAxis.m_dMin;
         case 1: return xAxis.m_dMax;
         case 2: return yAxis.m_dMin;
         default: return yAxis.m_dMax;
      }
   }

   public void setInsets(double dLeft, double dRight, double dTop, double dBottom)
   {
      m_dLeft = dLeft;
      m_dRight = dRight;
      m_dTop = dTop;
      m_dBottom = dBottom;
      changed();
   }

   public void setAxis(char cAxis, double dMajor, double dMinor, int nDecimals, String sTitle)
   {
      XYAxis theAxis = getAxis(cAxis);
      theAxis.m_dMajor = dMajor;
      theAxis.m_dMinor = dMinor;
      theAxis.m_nDecimals = nDecimals;
      theAxis.m_sTitle = sTitle;
      changed();
   }

   public void setAxisVisible(char cAxis, boolean b)
   {
      getAxis(cAxis).m_bVisible = b;
      changed();
   }

   public void setGridVisible(char cAxis, boolean b)
   {
      getAxis(cAxis).m_bGrid = b;
      changed();
   }

   public void setLegendVisible(boolean b)
   {
      m_bLegend = b;
      changed();
   }

   private XYAxis getAxis(char cAxis)
   {
      return (cAxis == 'x' || cAxis == 'X') ? xAxis : yAxis;
   }

   // ------------------------------------------------------------------ data

   // clears polygons, labels and legend; scale, axes, caption and listeners stay
   public void removeAll()
   {
      synchronized (m_Lock)
      {
         m_Polygons.clear();
         m_Labels.clear();
      }
      // The hit indices are reset because they point into the lists just cleared.
      m_Current = null;
      m_nHitPolygon = -1;
      m_nHitPoint = -1;
      changed();
   }

   public void beginPolygon(int nSymbol)
   {
      beginPolygon(Color.black, nSymbol, null);
   }

   public void beginPolygon(Color c)
   {
      beginPolygon(c, 0, null);
   }

   public void beginPolygon(Color c, int nSymbol)
   {
      beginPolygon(c, nSymbol, null);
   }

   // nSymbol: marker at every point, 0 for none; a legend label shows in the legend
   public void beginPolygon(Color c, int nSymbol, String sLegend)
   {
      // An unfinished polygon is committed here, not dropped.
      endPolygon();
      m_Current = new XYPolygon(c, nSymbol, sLegend);
   }

   // fill flag of the polygon being built
   public void setFill(boolean b)
   {
      if (m_Current != null)
      {
         m_Current.m_bFill = b;
      }
   }

   public void addPoint(double x, double y)
   {
      // Points are ignored while no polygon is open.
      if (m_Current != null)
      {
         m_Current.add(x, y);
      }
   }

   public void endPolygon()
   {
      // Only here does the polygon join the list. Before this it is neither drawn nor hit-tested.
      if (m_Current != null)
      {
         synchronized (m_Lock)
         {
            m_Polygons.add(m_Current);
         }
         m_Current = null;
         changed();
      }
   }

   public void addLabel(String s, double x, double y, double dSize)
   {
      addLabel(s, x, y, dSize, Label.LEFT, Color.black);
   }

   // nAlign as java.awt.Label: LEFT text starts at x, CENTER, RIGHT text ends at x
   public void addLabel(String s, double x, double y, double dSize, int nAlign, Color c)
   {
      XYLabel theLabel = new XYLabel();
      theLabel.m_sText = s;
      theLabel.m_dX = x;
      theLabel.m_dY = y;
      theLabel.m_dSize = dSize;
      theLabel.m_nAlign = nAlign;
      theLabel.m_Color = c;
      synchronized (m_Lock)
      {
         m_Labels.add(theLabel);
      }
      changed();
   }

   // ------------------------------------------------------------------ drawing

   // drop the cached image
   public void setInvalid()
   {
      // The next paint allocates and renders a new image.
      m_Image = null;
      m_bDirty = true;
   }

   // copies of the lists to draw or search without holding the lock
   private XYPolygon[] getPolygons()
   {
      synchronized (m_Lock)
      {
         return m_Polygons.toArray(new XYPolygon[0]);
      }
   }

   private XYLabel[] getLabels()
   {
      synchronized (m_Lock)
      {
         return m_Labels.toArray(new XYLabel[0]);
      }
   }

   private void changed()
   {
      m_bDirty = true;
      repaint();
   }

   // size on screen, or the preferred size while the canvas is not laid out
   private Dimension getScreenSize()
   {
      Dimension d = getSize();
      if (d.width <= 0 || d.height <= 0)
      {
         d = getPreferredSize();
      }
      return d;
   }

   private double[] getPlotArea(Rectangle r)
   {
      // Returns x, y, width, height in pixels. Example: 400 x 300 at (0, 0) with 0.05 insets gives
      // 20, 15, 360, 270.
      return new double[] { r.x + m_dLeft * r.width, r.y + m_dTop * r.height,
                            r.width * (1.0 - m_dLeft - m_dRight), r.height * (1.0 - m_dTop - m_dBottom) };
   }

   private static int toPixelX(double[] dArea, XYAxis a, double x)
   {
      // Linear map with xMin at the left edge. The limits must differ. Example: window 0..1 and
      // area 20, 360 put x = 0.5 at pixel 200.
      return (int) Math.round(dArea[0] + (x - a.m_dMin) / (a.m_dMax - a.m_dMin) * dArea[2]);
   }

   private static int toPixelY(double[] dArea, XYAxis a, double y)
   {
      // Flipped, because screen y grows downwards: yMin lands on the bottom edge dArea[1] +
      // dArea[3].
      return (int) Math.round(dArea[1] + dArea[3] - (y - a.m_dMin) / (a.m_dMax - a.m_dMin) * dArea[3]);
   }

   public void update(Graphics g)
   {
      // Painting over the whole image makes clearing first unnecessary. Skipping the clear also
      // avoids a flash of background.
      paint(g);
   }

   public void paint(Graphics g)
   {
      Dimension d = getSize();
      if (d.width <= 0 || d.height <= 0)
      {
         return;
      }
      // A size change needs a new image, which then has to be rendered.
      if (m_Image == null || m_Image.getWidth() != d.width || m_Image.getHeight() != d.height)
      {
         m_Image = new BufferedImage(d.width, d.height, BufferedImage.TYPE_INT_RGB);
         m_bDirty = true;
      }
      // The plot is rendered only after a change. A repaint with nothing changed just copies the
      // image.
      if (m_bDirty)
      {
         Graphics gi = m_Image.getGraphics();
         RenderImage(gi, new Rectangle(0, 0, d.width, d.height), true);
         gi.dispose();
         m_bDirty = false;
      }
      g.drawImage(m_Image, 0, 0, null);
      // a fresh image has no XOR lines on it
      m_XorLines.clear();
   }

   /**
    * Draws the whole plot into r (in g's coordinates). bClear fills r with the background first;
    * without it, whatever the caller drew in r stays visible.
    */
   public void RenderImage(Graphics g, Rectangle r, boolean bClear)
   {
      // Fonts, ticks and markers scale with r's width against the screen width. An image twice the
      // screen width gets everything twice as large. The field keeps this value until the next
      // render.
      m_dTextScale = (double) r.width / getScreenSize().width;
      XYPolygon[] thePolygons = getPolygons();
      double[] dArea = getPlotArea(r);
      int px = (int) Math.round(dArea[0]);
      int py = (int) Math.round(dArea[1]);
      int pw = (int) Math.round(dArea[2]);
      int ph = (int) Math.round(dArea[3]);

      if (bClear)
      {
         g.setColor(Color.white);
         g.fillRect(r.x, r.y, r.width, r.height);
      }

      // grid
      g.setColor(Color.lightGray);
      if (xAxis.m_bGrid)
      {
         for (double x : ticks(xAxis, xAxis.m_dMajor))
         {
            int ix = toPixelX(dArea, xAxis, x);
            g.drawLine(ix, py, ix, py + ph);
         }
      }
      if (yAxis.m_bGrid)
      {
         for (double y : ticks(yAxis, yAxis.m_dMajor))
         {
            int iy = toPixelY(dArea, yAxis, y);
            g.drawLine(px, iy, px + pw, iy);
         }
      }

      // data, clipped to the plot area
      Graphics gc = g.create();
      // The extra pixel keeps lines on the right and bottom edges, because drawLine includes its
      // end point.
      gc.clipRect(px, py, pw + 1, ph + 1);
      int nSymbolSize = Math.max(2, (int) Math.round(3 * m_dTextScale));
      for (XYPolygon p : thePolygons)
      {
         int[] ix = new int[p.m_nCount];
         int[] iy = new int[p.m_nCount];
         for (int i = 0; i < p.m_nCount; i++)
         {
            ix[i] = toPixelX(dArea, xAxis, p.m_dXY[2 * i]);
            iy[i] = toPixelY(dArea, yAxis, p.m_dXY[2 * i + 1]);
         }
         gc.setColor(p.m_Color);
         // Filled polygons are drawn at any count. A lone unfilled point shows only through its
         // marker.
         if (p.m_bFill)
         {
            gc.fillPolygon(ix, iy, p.m_nCount);
         }
         else if (p.m_nCount > 1)
         {
            gc.drawPolyline(ix, iy, p.m_nCount);
         }
         if (p.m_nSymbol > 0)
         {
            for (int i = 0; i < p.m_nCount; i++)
            {
               drawSymbol(gc, p.m_nSymbol, ix[i], iy[i], nSymbolSize);
            }
         }
      }
      // Labels use the same clip, so a label anchored outside the plot area is cut off.
      for (XYLabel l : getLabels())
      {
         gc.setColor(l.m_Color);
         gc.setFont(getFont(l.m_dSize));
         drawText(gc, l.m_sText, toPixelX(dArea, xAxis, l.m_dX), toPixelY(dArea, yAxis, l.m_dY), l.m_nAlign);
      }
      gc.dispose();

      // axes
      NumberFormat theFormat = (NumberFormat) m_Format.clone();
      theFormat.setGroupingUsed(false);
      g.setFont(getFont(10));
      FontMetrics fm = g.getFontMetrics();
      int nTick = Math.max(2, (int) Math.round(5 * m_dTextScale));
      g.setColor(Color.black);
      if (xAxis.m_bVisible)
      {
         int iy = py + ph;
         g.drawLine(px, iy, px + pw, iy);
         // Minor ticks are half the length of major ticks.
         for (double x : ticks(xAxis, xAxis.m_dMinor))
         {
            int ix = toPixelX(dArea, xAxis, x);
            g.drawLine(ix, iy, ix, iy + nTick / 2);
         }
         theFormat.setMinimumFractionDigits(xAxis.m_nDecimals);
         theFormat.setMaximumFractionDigits(xAxis.m_nDecimals);
         for (double x : ticks(xAxis, xAxis.m_dMajor))
         {
            int ix = toPixelX(dArea, xAxis, x);
            g.drawLine(ix, iy, ix, iy + nTick);
            drawText(g, theFormat.format(x), ix, iy + nTick + fm.getAscent(), Label.CENTER);
         }
         // The title sits one text line below the tick labels.
         drawText(g, xAxis.m_sTitle, px + pw / 2, iy + nTick + fm.getAscent() + fm.getHeight(), Label.CENTER);
      }
      if (yAxis.m_bVisible)
      {
         g.drawLine(px, py, px, py + ph);
         for (double y : ticks(yAxis, yAxis.m_dMinor))
         {
            int iy = toPixelY(dArea, yAxis, y);
            g.drawLine(px - nTick / 2, iy, px, iy);
         }
         theFormat.setMinimumFractionDigits(yAxis.m_nDecimals);
         theFormat.setMaximumFractionDigits(yAxis.m_nDecimals);
         for (double y : ticks(yAxis, yAxis.m_dMajor))
         {
            int iy = toPixelY(dArea, yAxis, y);
            g.drawLine(px - nTick, iy, px, iy);
            // Half the ascent below the tick line centres the digits on it.
            drawText(g, theFormat.format(y), px - nTick - 2, iy + fm.getAscent() / 2, Label.RIGHT);
         }
         // the title sits above the axis
         drawText(g, yAxis.m_sTitle, px, py - fm.getDescent() - 2, Label.CENTER);
      }

      // caption, centred at the top
      g.setColor(Color.black);
      g.setFont(getFont(12));
      fm = g.getFontMetrics();
      // Centred on r, not on the plot area.
      drawText(g, m_sCaption, r.x + r.width / 2, r.y + fm.getAscent() + 2, Label.CENTER);

      if (m_bLegend)
      {
         drawLegend(g, thePolygons, px, py, pw, nSymbolSize);
      }
   }

   // one entry per polygon with a legend label, in a box at the top right of the plot area
   private void drawLegend(Graphics g, XYPolygon[] thePolygons, int px, int py, int pw, int nSymbolSize)
   {
      ArrayList<XYPolygon> theEntries = new ArrayList<XYPolygon>();
      for (XYPolygon p : thePolygons)
      {
         // Only a null label is left out; an empty label still gets a row.
         if (p.m_sLegend != null)
         {
            theEntries.add(p);
         }
      }
      if (theEntries.isEmpty())
      {
         return;
      }
      g.setFont(getFont(10));
      FontMetrics fm = g.getFontMetrics();
      int nLine = fm.getHeight();
      // Example at a line height of 12: the sample line is 36 wide, and the box is 36 + widest
      // text + 12 wide.
      int nSample = 3 * nLine;
      int nTextWidth = 0;
      for (XYPolygon p : theEntries)
      {
         nTextWidth = Math.max(nTextWidth, textWidth(g, p.m_sLegend));
      }
      int w = nSample + nTextWidth + nLine;
      int h = nLine * theEntries.size() + nLine / 2;
      // The box is right-aligned inside the plot area, half a line from its top right corner.
      int x = px + pw - w - nLine / 2;
      int y = py + nLine / 2;
      g.setColor(Color.white);
      g.fillRect(x, y, w, h);
      g.setColor(Color.black);
      g.drawRect(x, y, w, h);
      for (int i = 0; i < theEntries.size(); i++)
      {
         XYPolygon p = theEntries.get(i);
         // Row i is centred at y + nLine/4 + i*nLine + nLine/2.
         int yLine = y + nLine / 4 + i * nLine + nLine / 2;
         g.setColor(p.m_Color);
         g.drawLine(x + nLine / 4, yLine, x + nLine / 4 + nSample - nLine / 2, yLine);
         if (p.m_nSymbol > 0)
         {
            drawSymbol(g, p.m_nSymbol, x + nLine / 4 + (nSample - nLine / 2) / 2, yLine, nSymbolSize);
         }
         g.setColor(Color.black);
         drawText(g, p.m_sLegend, x + nSample, yLine + fm.getAscent() / 2 - 1, Label.LEFT);
      }
   }

   // integer multiples of dStep between the window limits
   private static ArrayList<Double> ticks(XYAxis a, double dStep)
   {
      ArrayList<Double> theTicks = new ArrayList<Double>();
      if (dStep > 0.0)
      {
         // Reversed windows give the same ticks as the ordered ones.
         double dLow = Math.min(a.m_dMin, a.m_dMax);
         double dHigh = Math.max(a.m_dMin, a.m_dMax);
         // The 1e-9 keeps limits that sit on a multiple despite rounding. 0.3 / 0.1 is
         // 2.9999999999999996, and floor would lose the tick at 0.3.
         long nFirst = (long) Math.ceil(dLow / dStep - 1e-9);
         long nLast = (long) Math.floor(dHigh / dStep + 1e-9);
         for (long k = nFirst; k <= nLast; k++)
         {
            // + 0.0 turns -0.0 into 0.0
            theTicks.add(k * dStep + 0.0);
         }
      }
      return theTicks;
   }

   private Font getFont(double dSize)
   {
      // Size never drops below 1 point.
      return new Font("SansSerif", Font.PLAIN, Math.max(1, (int) Math.round(dSize * m_dTextScale)));
   }

   // marker shapes cycle through square, circle, triangle up and down, diamond, plus, cross, star
   private static void drawSymbol(Graphics g, int nSymbol, int x, int y, int s)
   {
      // s is half the marker size. nSymbol 9 repeats the square.
      switch ((nSymbol - 1) % 8)
      {
         case 0:
            g.drawRect(x - s, y - s, 2 * s, 2 * s);
            break;
         case 1:
            g.drawOval(x - s, y - s, 2 * s, 2 * s);
            break;
         case 2:
            g.drawPolygon(new int[] { x - s, x + s, x }, new int[] { y + s, y + s, y - s }, 3);
            break;
         case 3:
            g.drawPolygon(new int[] { x - s, x + s, x }, new int[] { y - s, y - s, y + s }, 3);
            break;
         case 4:
            g.drawPolygon(new int[] { x - s, x, x + s, x }, new int[] { y, y - s, y, y + s }, 4);
            break;
         case 5:
            g.drawLine(x - s, y, x + s, y);
            g.drawLine(x, y - s, x, y + s);
            break;
         case 6:
            g.drawLine(x - s, y - s, x + s, y + s);
            g.drawLine(x - s, y + s, x + s, y - s);
            break;
         default:
            g.drawLine(x - s, y, x + s, y);
            g.drawLine(x, y - s, x, y + s);
            g.drawLine(x - s, y - s, x + s, y + s);
            g.drawLine(x - s, y + s, x + s, y - s);
            break;
      }
   }

   // text with markup: "\_" lowers the baseline one level, "\^" raises it one level
   private static void drawText(Graphics g, String s, int x, int y, int nAlign)
   {
      if (s == null || s.length() == 0)
      {
         return;
      }
      if (nAlign == Label.CENTER)
      {
         // Alignment uses the width without markup characters, in the fonts actually drawn.
         x -= textWidth(g, s) / 2;
      }
      else if (nAlign == Label.RIGHT)
      {
         x -= textWidth(g, s);
      }
      Font theFont = g.getFont();
      int nLevel = 0;
      int nStart = 0;
      for (int i = 0; i <= s.length(); i++)
      {
         boolean bEnd = (i == s.length());
         if (bEnd || isMarkup(s, i))
         {
            String sPart = s.substring(nStart, i);
            g.setFont(levelFont(theFont, nLevel));
            g.drawString(sPart, x, y - nLevel * theFont.getSize() / 3);
            x += g.getFontMetrics().stringWidth(sPart);
            if (!bEnd)
            {
               // The two markup characters are skipped and never drawn.
               nLevel += (s.charAt(i + 1) == '_') ? -1 : 1;
               nStart = i + 2;
               i++;
            }
         }
      }
      // The caller's font is restored after level changes.
      g.setFont(theFont);
   }

   private static int textWidth(Graphics g, String s)
   {
      Font theFont = g.getFont();
      int nWidth = 0;
      int nLevel = 0;
      int nStart = 0;
      // Must split the text exactly as drawText does, or aligned text shifts.
      for (int i = 0; i <= s.length(); i++)
      {
         boolean bEnd = (i == s.length());
         if (bEnd || isMarkup(s, i))
         {
            nWidth += g.getFontMetrics(levelFont(theFont, nLevel)).stringWidth(s.substring(nStart, i));
            if (!bEnd)
            {
               nLevel += (s.charAt(i + 1) == '_') ? -1 : 1;
               nStart = i + 2;
               i++;
            }
         }
      }
      return nWidth;
   }

   private static boolean isMarkup(String s, int i)
   {
      return s.charAt(i) == '\\' && i + 1 < s.length() && (s.charAt(i + 1) == '_' || s.charAt(i + 1) == '^');
   }

   private static Font levelFont(Font theFont, int nLevel)
   {
      // Every non-zero level uses 0.75 of the base size, so nested levels do not shrink further.
      return (nLevel == 0) ? theFont : theFont.deriveFont(theFont.getSize2D() * 0.75f);
   }

   /**
    * Writes the plot as an image of the canvas size. sFormat is png, gif, bmp or jpg/jpeg (any case,
    * with or without a leading dot). Returns false, writing nothing, for other formats or on failure.
    */
   public boolean ExportView(String sFormat, String sPath)
   {
      String sType = sFormat.trim().toLowerCase(Locale.ROOT);
      if (sType.startsWith("."))
      {
         sType = sType.substring(1);
      }
      if (sType.equals("jpg"))
      {
         sType = "jpeg";
      }
      if (!(sType.equals("png") || sType.equals("gif") || sType.equals("bmp") || sType.equals("jpeg")))
      {
         System.err.println("XYCanvas: cannot write image format " + sFormat);
         return false;
      }
      // Rendered at screen size, so the text scale is 1.
      Dimension d = getScreenSize();
      // no alpha channel: the jpeg and bmp writers need plain RGB
      BufferedImage theImage = new BufferedImage(d.width, d.height, BufferedImage.TYPE_INT_RGB);
      Graphics g = theImage.getGraphics();
      RenderImage(g, new Rectangle(0, 0, d.width, d.height), true);
      g.dispose();
      try
      {
         // ImageIO.write returns false when no writer handles the type.
         return ImageIO.write(theImage, sType, new File(sPath));
      }
      catch (IOException e)
      {
         System.err.println(e.toString());
         return false;
      }
   }

   // rubber band line between two data points, drawn in XOR mode onto g
   public void drawXORLine(Graphics g, DoublePoint a, DoublePoint b)
   {
      double[] dArea = getPlotArea(new Rectangle(getScreenSize()));
      int[] nLine = { toPixelX(dArea, xAxis, a.dX), toPixelY(dArea, yAxis, a.dY),
                      toPixelX(dArea, xAxis, b.dX), toPixelY(dArea, yAxis, b.dY) };
      g.setColor(Color.black);
      // Drawing the same line again in XOR mode restores the pixels; eraseXORLines relies on this.
      g.setXORMode(getBackground());
      g.drawLine(nLine[0], nLine[1], nLine[2], nLine[3]);
      g.setPaintMode();
      m_XorLines.add(nLine);
   }

   // draw the remembered XOR lines once more, which removes them from the screen
   private void eraseXORLines()
   {
      if (m_XorLines.isEmpty())
      {
         return;
      }
      // The list is cleared even without a Graphics, since a later paint covers the screen anyway.
      Graphics g = getGraphics();
      if (g != null)
      {
         g.setColor(Color.black);
         g.setXORMode(getBackground());
         for (int[] nLine : m_XorLines)
         {
            g.drawLine(nLine[0], nLine[1], nLine[2], nLine[3]);
         }
         g.dispose();
      }
      m_XorLines.clear();
   }

   // ------------------------------------------------------------------ mouse

   protected void processMouseEvent(MouseEvent e)
   {
      switch (e.getID())
      {
         case MouseEvent.MOUSE_CLICKED:
            fireEvent(e, 1);
            break;
         case MouseEvent.MOUSE_PRESSED:
            // The hit is found before firing, so the press event already carries it.
            findHit(e.getX(), e.getY());
            fireEvent(e, 3);
            break;
         case MouseEvent.MOUSE_RELEASED:
            // The preview goes before the listeners run, so they can draw a new one.
            eraseXORLines();
            fireEvent(e, 6);
            // Reset only after the release event, so it still reports the pressed point.
            m_nHitPolygon = -1;
            m_nHitPoint = -1;
            break;
         default:
            break;
      }
      super.processMouseEvent(e);
   }

   protected void processMouseMotionEvent(MouseEvent e)
   {
      if (e.getID() == MouseEvent.MOUSE_DRAGGED)
      {
         eraseXORLines();
         fireEvent(e, 5);
      }
      super.processMouseMotionEvent(e);
   }

   // every listener gets its own event, with the mouse position in data units
   private void fireEvent(MouseEvent e, int nID)
   {
      double[] dArea = getPlotArea(new Rectangle(getScreenSize()));
      // Inverse of toPixelX and toPixelY. The bottom edge of the plot area maps to yMin.
      double x = xAxis.m_dMin + (e.getX() - dArea[0]) / dArea[2] * (xAxis.m_dMax - xAxis.m_dMin);
      double y = yAxis.m_dMin + (dArea[1] + dArea[3] - e.getY()) / dArea[3] * (yAxis.m_dMax - yAxis.m_dMin);
      // The copy lets a listener add listeners during dispatch. A separate event per listener
      // keeps one listener's changes away from the others.
      for (XYActionListener l : new ArrayList<XYActionListener>(m_Listeners))
      {
         l.xyActionPerformed(new XYCanvasEvent(this, nID, new DoublePoint(x, y), m_nHitPolygon, m_nHitPoint));
      }
   }

   // nearest polygon point within 5 pixels; ties go to the earlier polygon
   private void findHit(int x, int y)
   {
      double[] dArea = getPlotArea(new Rectangle(getScreenSize()));
      // A strict compare against 26 accepts squared distances up to 25, so at most 5 pixels.
      long nBest = 26;
      m_nHitPolygon = -1;
      m_nHitPoint = -1;
      // The same snapshot order as drawing, so n matches the drawing order.
      XYPolygon[] thePolygons = getPolygons();
      for (int n = 0; n < thePolygons.length; n++)
      {
         XYPolygon p = thePolygons[n];
         for (int i = 0; i < p.m_nCount; i++)
         {
            long dx = toPixelX(dArea, xAxis, p.m_dXY[2 * i]) - x;
            long dy = toPixelY(dArea, yAxis, p.m_dXY[2 * i + 1]) - y;
            if (dx * dx + dy * dy < nBest)
            {
               nBest = dx * dx + dy * dy;
               m_nHitPolygon = n;
               m_nHitPoint = i;
            }
         }
      }
   }
}
