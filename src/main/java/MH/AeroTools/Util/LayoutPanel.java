package MH.AeroTools.Util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Panel;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;

// base class of the cards: a titled GridBag panel, plus helpers for the tagged settings file
public class LayoutPanel extends Panel
{
   private static final Font CAPTION_FONT = new Font("SansSerif", Font.BOLD, 14);
   private static final String TAG_INDENT = "      ";

   // the grid row being filled by the subclass
   protected int nRow;

   private String m_sCaption;
   private int m_nColumns;

   /**
    * A null caption is kept as "". nColumns limits how far components may span.
    */
   public LayoutPanel(String sName, String sCaption, int nColumns, boolean bFlag)
   {
      setName(sName);
      m_sCaption = (sCaption == null) ? "" : sCaption;
      m_nColumns = nColumns;
      setLayout(new GridBagLayout());
      // the caption is painted in the top inset, so the grid starts at row 0
      nRow = 0;
   }

   public void setCaption(String sCaption)
   {
      m_sCaption = (sCaption == null) ? "" : sCaption;
      repaint();
   }

   // reserve a band at the top for the caption
   @Override
   public Insets getInsets()
   {
      FontMetrics fm = getFontMetrics(CAPTION_FONT);
      // Top inset is the caption font height plus 6 pixels; paint puts the caption's baseline at
      // ascent + 3 inside that band.
      return new Insets(fm.getHeight() + 6, 4, 4, 4);
   }

   @Override
   public void paint(Graphics g)
   {
      super.paint(g);
      g.setFont(CAPTION_FONT);
      g.setColor((getForeground() != null) ? getForeground() : Color.black);
      g.drawString(m_sCaption, 6, g.getFontMetrics().getAscent() + 3);
   }

   protected void addConstrained(Component c, int x, int y)
   {
      addConstrained(c, x, y, 1, 1, GridBagConstraints.HORIZONTAL);
   }

   protected void addConstrained(Component c, int x, int y, int width)
   {
      addConstrained(c, x, y, width, 1, GridBagConstraints.HORIZONTAL);
   }

   protected void addConstrained(Component c, int x, int y, int width, int height)
   {
      addConstrained(c, x, y, width, height, GridBagConstraints.HORIZONTAL);
   }

   protected void addConstrained(Component c, int x, int y, int width, int height, int fill)
   {
      GridBagConstraints gbc = new GridBagConstraints();
      gbc.gridx = x;
      gbc.gridy = y;
      // a component never reaches beyond the card's last column
      gbc.gridwidth = Math.max(1, Math.min(width, m_nColumns - x));
      gbc.gridheight = height;
      gbc.fill = fill;
      gbc.anchor = GridBagConstraints.WEST;
      gbc.insets = new Insets(2, 2, 2, 2);
      add(c, gbc);
   }

   // one line <Tag>value</Tag>; a value with line breaks continues on the following lines
   protected void saveTagged(PrintWriter out, String sTag, String sValue)
   {
      // The value is written unchanged; embedded line breaks spread it over several lines, which
      // readTagged joins again.
      out.println(TAG_INDENT + "<" + sTag + ">" + sValue + "</" + sTag + ">");
   }

   // the value of the next <Tag>, lines of a multi-line value joined by "\n"; null if not found
   protected String readTagged(BufferedReader in, String sTag)
   {
      String sOpen = "<" + sTag + ">";
      String sClose = "</" + sTag + ">";
      try
      {
         String sLine = in.readLine();
         // The opening tag may appear anywhere in a line. skipTo instead needs the whole trimmed
         // line to match.
         while (sLine != null && sLine.indexOf(sOpen) < 0)
         {
            sLine = in.readLine();
         }
         if (sLine == null)
         {
            return null;
         }
         StringBuilder sb = new StringBuilder();
         // Only text after the opening tag counts; a closing tag on the same line ends the value
         // there.
         sLine = sLine.substring(sLine.indexOf(sOpen) + sOpen.length());
         int nEnd = sLine.indexOf(sClose);
         while (nEnd < 0)
         {
            sb.append(sLine);
            sLine = in.readLine();
            // End of file before the closing tag gives null, not a partial value.
            if (sLine == null)
            {
               return null;
            }
            // The line break between lines is put back, so "a" and "b</Tag>" give "a\nb".
            sb.append('\n');
            nEnd = sLine.indexOf(sClose);
         }
         // Text after the closing tag is dropped.
         sb.append(sLine, 0, nEnd);
         return sb.toString();
      }
      catch (IOException e)
      {
         return null;
      }
   }

   // skip to the line <Tag>
   protected boolean beginTag(BufferedReader in, String sTag)
   {
      return skipTo(in, "<" + sTag + ">");
   }

   // skip to the line </Tag>, passing over any fields not read
   protected boolean endTag(BufferedReader in, String sTag)
   {
      return skipTo(in, "</" + sTag + ">");
   }

   private static boolean skipTo(BufferedReader in, String sLineText)
   {
      try
      {
         String sLine = in.readLine();
         while (sLine != null)
         {
            // The whole trimmed line must match, so indentation is ignored but a line that also
            // holds a value does not match.
            if (sLine.trim().equals(sLineText))
            {
               return true;
            }
            sLine = in.readLine();
         }
      }
      catch (IOException e)
      {
         // treated as the end of the file
      }
      return false;
   }
}
