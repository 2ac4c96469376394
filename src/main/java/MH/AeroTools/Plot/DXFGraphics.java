package MH.AeroTools.Plot;

import java.util.Locale;

// writes polylines as an ASCII DXF drawing of w x h drawing units; the device units are
// thousandths of a drawing unit with the origin at the top left and y pointing down
public class DXFGraphics extends ExportGraphics
{
   private double m_dWidth;
   private double m_dHeight;
   private StringBuilder m_Entities = new StringBuilder();

   public DXFGraphics(double w, double h)
   {
      m_dWidth = w;
      m_dHeight = h;
   }

   public void drawPolyline(int[] x, int[] y, int n)
   {
      group(0, "POLYLINE");
      group(8, "0");
      // 66 = 1 announces that VERTEX entities follow, ended by the SEQEND below.
      group(66, "1");
      group(10, number(0.0));
      group(20, number(0.0));
      group(30, number(0.0));
      group(70, "0");
      for (int i = 0; i < n; i++)
      {
         group(0, "VERTEX");
         group(8, "0");
         group(10, number(x[i] / 1000.0));
         // Device thousandths become drawing units and y is flipped: with h = 10, y = 2500 maps to
         // 7.5.
         group(20, number(m_dHeight - y[i] / 1000.0));
         group(30, number(0.0));
      }
      group(0, "SEQEND");
      group(8, "0");
   }

   private void group(int nCode, String sValue)
   {
      // Every DXF group is two lines: the code, then its value.
      m_Entities.append(nCode).append('\n').append(sValue).append('\n');
   }

   // always '.' as decimal separator, whatever the locale
   private static String number(double d)
   {
      return String.format(Locale.ROOT, "%.3f", d);
   }

   public String toString()
   {
      // The header extents span the drawing from (0, 0) to (w, h).
      return "0\nSECTION\n2\nHEADER\n"
         + "9\n$EXTMIN\n10\n" + number(0.0) + "\n20\n" + number(0.0) + "\n"
         + "9\n$EXTMAX\n10\n" + number(m_dWidth) + "\n20\n" + number(m_dHeight) + "\n"
         + "0\nENDSEC\n"
         + "0\nSECTION\n2\nENTITIES\n"
         + m_Entities
         + "0\nENDSEC\n0\nEOF";
   }
}
