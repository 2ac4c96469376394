package MH.AeroTools.Util;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Label;
import java.util.Vector;
import java.util.regex.Pattern;

// a table of caption rows and data rows; row strings are split into cells at tabs,
// column c occupies the pixels [c*tabStep, (c+1)*tabStep)
public class TextTable extends Canvas
{
   // a number as the cards write it: no grouping, '.' or ',' as decimal character
   private static final Pattern NUMBER = Pattern.compile("[-+]?\\d*[.,]?\\d+([eE][-+]?\\d+)?");
   private static final String LINE_END = getLineSeparator();

   // one row: its cells and whether it is a caption row
   private static class Row
   {
      final Vector<String> cells = new Vector<String>();
      final boolean bCaption;

      Row(boolean bIsCaption)
      {
         bCaption = bIsCaption;
      }
   }

   private Vector<Row> m_Rows = new Vector<Row>();
   private int m_nMaxCells = 0;
   private int m_nTabStep = 60;
   private int m_nAlignment = Label.LEFT;
   // the size the caller asked for with setSize
   private Dimension m_SetSize = new Dimension(0, 0);

   public TextTable()
   {
   }

   // deletes all rows
   public void removeAll()
   {
      m_Rows.clear();
      // The widest row count only falls here; adding rows only raises it.
      m_nMaxCells = 0;
      repaint();
   }

   public void addCaptionRow(String sRow)
   {
      append(sRow, true);
   }

   public void addRow(String sRow)
   {
      append(sRow, false);
   }

   public void setTabStep(int nPixels)
   {
      m_nTabStep = nPixels;
      repaint();
   }

   public void setAlignment(int nAlignment)
   {
      m_nAlignment = nAlignment;
      repaint();
   }

   // give every numeric data cell the decimal character c
   public void setDecimalCharacter(char c)
   {
      for (Row theRow : m_Rows.toArray(new Row[0]))
      {
         // Caption cells are never converted.
         if (!theRow.bCaption)
         {
            for (int j = 0; j < theRow.cells.size(); j++)
            {
               theRow.cells.setElementAt(withDecimalCharacter(theRow.cells.elementAt(j), c), j);
            }
         }
      }
      repaint();
   }

   public void onLocaleChanged()
   {
      invalidate();
      repaint();
   }

   @Override
   public void setSize(int nWidth, int nHeight)
   {
      m_SetSize = new Dimension(nWidth, nHeight);
      super.setSize(nWidth, nHeight);
   }

   // at least the size set by the caller, large enough for all rows and columns
   @Override
   public Dimension getPreferredSize()
   {
      FontMetrics fm = getFontMetrics(getTableFont());
      // Width is cells times tab step plus 2; 5 cells at 60 give 302.
      return new Dimension(Math.max(m_SetSize.width, m_nMaxCells * m_nTabStep + 2),
                           Math.max(m_SetSize.height, m_Rows.size() * fm.getHeight() + 4));
   }

   // narrow enough for a card short of room: every column as wide as the widest cell
   @Override
   public Dimension getMinimumSize()
   {
      Font thePlain = getTableFont();
      FontMetrics fmPlain = getFontMetrics(thePlain);
      FontMetrics fmBold = getFontMetrics(thePlain.deriveFont(Font.BOLD));
      int nWidest = 0;
      for (Row theRow : m_Rows.toArray(new Row[0]))
      {
         FontMetrics fm = theRow.bCaption ? fmBold : fmPlain;
         for (String sCell : theRow.cells.toArray(new String[0]))
         {
            nWidest = Math.max(nWidest, fm.stringWidth(sCell));
         }
      }
      Dimension thePreferred = getPreferredSize();
      // Example: widest cell 40 and 5 columns give 5 * 44 + 2 = 222, never more than the preferred
      // width.
      return new Dimension(Math.min(thePreferred.width, m_nMaxCells * (nWidest + 4) + 2), thePreferred.height);
   }

   @Override
   public void paint(Graphics g)
   {
      Font thePlain = getTableFont();
      Font theBold = thePlain.deriveFont(Font.BOLD);
      FontMetrics fm = getFontMetrics(thePlain);
      int nPitch = fm.getHeight();
      // the columns close up when the table is given less than its preferred width
      int nTabStep = Math.min(m_nTabStep, (getWidth() - 2) / Math.max(1, m_nMaxCells));
      g.setColor((getForeground() != null) ? getForeground() : Color.black);
      int y = 0;
      // a snapshot, rows may be added while painting
      Row[] theRows = m_Rows.toArray(new Row[0]);
      for (int i = 0; i < theRows.length; i++)
      {
         boolean bCaption = theRows[i].bCaption;
         // rule between the caption rows and the data below them
         if (!bCaption && i > 0 && theRows[i - 1].bCaption)
         {
            // The rule goes at the top of the first data row under a caption row.
            g.drawLine(0, y + 1, m_nMaxCells * nTabStep, y + 1);
         }
         g.setFont(bCaption ? theBold : thePlain);
         FontMetrics fmRow = g.getFontMetrics();
         String[] theCells = theRows[i].cells.toArray(new String[0]);
         for (int j = 0; j < theCells.length; j++)
         {
            String sCell = theCells[j];
            int nWidth = fmRow.stringWidth(sCell);
            int x = j * nTabStep;
            if (m_nAlignment == Label.CENTER)
            {
               // A cell wider than the step gets a negative offset and spills into both
               // neighbours.
               x += (nTabStep - nWidth) / 2;
            }
            else if (m_nAlignment == Label.RIGHT)
            {
               // Right alignment leaves a 2-pixel margin before the next column.
               x += nTabStep - nWidth - 2;
            }
            else
            {
               x += 2;
            }
            // The plain font's ascent is used for bold rows too, so all rows keep one pitch.
            g.drawString(sCell, x, y + 2 + fm.getAscent());
         }
         y += nPitch;
      }
   }

   int getRowCount()
   {
      return m_Rows.size();
   }

   // a copy of the cells of row i (caption rows included)
   Vector<String> getRow(int i)
   {
      // Row i counts caption rows; an index out of range throws.
      return new Vector<String>(m_Rows.elementAt(i).cells);
   }

   // all rows, cells separated by tabs, rows by the line separator
   String getText()
   {
      StringBuilder sb = new StringBuilder();
      Row[] theRows = m_Rows.toArray(new Row[0]);
      for (int i = 0; i < theRows.length; i++)
      {
         if (i > 0)
         {
            sb.append(LINE_END);
         }
         // Joins with tabs again, so the text matches the original row strings.
         sb.append(String.join("\t", theRows[i].cells));
      }
      return sb.toString();
   }

   static String withDecimalCharacter(String sValue, char c)
   {
      // Matches "1.5", ",5", "-3e4" and "12"; "1,000.5" and a null value are left unchanged.
      if (sValue != null && NUMBER.matcher(sValue).matches())
      {
         // Both '.' and ',' become c, so "1.5" with ',' gives "1,5"; integers stay as they are.
         return sValue.replace('.', c).replace(',', c);
      }
      return sValue;
   }

   private void append(String sRow, boolean bCaption)
   {
      Row theRow = new Row(bCaption);
      // The -1 limit keeps empty trailing cells: "a\t\t" gives 3 cells. A null row gives one empty
      // cell.
      for (String sCell : ((sRow == null) ? "" : sRow).split("\t", -1))
      {
         theRow.cells.add(sCell);
      }
      m_Rows.add(theRow);
      // Widens the column count; it never shrinks until removeAll.
      m_nMaxCells = Math.max(m_nMaxCells, theRow.cells.size());
      repaint();
   }

   private Font getTableFont()
   {
      return (getFont() != null) ? getFont() : MHButton.DEFAULT_FONT;
   }

   private static String getLineSeparator()
   {
      try
      {
         return System.getProperty("line.separator");
      }
      catch (SecurityException e)
      {
         // "\n" is used when the property cannot be read.
         return "\n";
      }
   }
}
