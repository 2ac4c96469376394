package MH.AeroTools.Util;

import java.awt.TextField;
import java.text.NumberFormat;

import MH.MHPackageGlobals;

// a text field that can show a number, clamped to a range, in the GUI locale
public class MHTextField extends TextField
{
   private double m_dMin = -Double.MAX_VALUE;
   private double m_dMax = Double.MAX_VALUE;
   private int m_nDecimals = 0;

   public MHTextField(String sText, int nColumns)
   {
      super(sText, nColumns);
   }

   public MHTextField(int nValue, int nMin, int nMax)
   {
      // The text-only constructor keeps the whole double range as bounds.
      super(8);
      m_dMin = nMin;
      m_dMax = nMax;
      m_nDecimals = 0;
      setValue(nValue);
   }

   public MHTextField(double dValue, double dMin, double dMax, int nDecimals)
   {
      super(8);
      m_dMin = dMin;
      m_dMax = dMax;
      m_nDecimals = nDecimals;
      setValue(dValue);
   }

   // the range for later setValue calls; the current text stays
   public void setBounds(double dMin, double dMax)
   {
      m_dMin = dMin;
      m_dMax = dMax;
   }

   public void setValue(double dValue)
   {
      // Clamped into [min, max]; with range 0..10, 12 shows as 10.
      double d = Math.max(m_dMin, Math.min(m_dMax, dValue));
      NumberFormat theFormat = NumberFormat.getInstance(MHPackageGlobals.getLocale());
      // No grouping, so 1234.5 shows as 1234.5, not 1,234.5.
      theFormat.setGroupingUsed(false);
      theFormat.setMinimumFractionDigits(m_nDecimals);
      // up to 3 decimals, so that small steps are not rounded away
      theFormat.setMaximumFractionDigits(Math.max(m_nDecimals, 3));
      setText(theFormat.format(d));
   }
}
