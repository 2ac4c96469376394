package MH.AeroTools.Util;

import java.awt.Dimension;
import java.awt.ScrollPane;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

// a TextTable in a scroll pane, with named attributes (stored, not shown)
public class ScrolledTable extends ScrollPane
{
   private TextTable m_Table;
   private HashMap<String, String> m_Attributes = new HashMap<String, String>();
   // the size the caller asked for with setSize; the layouts give the pane this size
   private Dimension m_SetSize = new Dimension(400, 100);

   public ScrolledTable()
   {
      super(SCROLLBARS_AS_NEEDED);
      m_Table = new TextTable();
      add(m_Table);
   }

   @Override
   public void setSize(int nWidth, int nHeight)
   {
      // Recorded before the pane is resized, so getPreferredSize reports this size.
      m_SetSize = new Dimension(nWidth, nHeight);
      super.setSize(nWidth, nHeight);
   }

   @Override
   public void setSize(Dimension d)
   {
      // Goes through setSize(int, int) so the size is recorded.
      setSize(d.width, d.height);
   }

   @Override
   public Dimension getPreferredSize()
   {
      // A copy, so callers cannot change the stored size.
      return new Dimension(m_SetSize);
   }

   @Override
   public Dimension getMinimumSize()
   {
      // Minimum equals preferred, so layouts do not shrink the pane below the set size.
      return getPreferredSize();
   }

   // deletes the rows only; the table canvas stays in the pane
   @Override
   public void removeAll()
   {
      // Leaves the TextTable in the pane, so later addRow calls still show.
      m_Table.removeAll();
      contentChanged();
   }

   public void addCaptionRow(String sRow)
   {
      m_Table.addCaptionRow(sRow);
      contentChanged();
   }

   public void addRow(String sRow)
   {
      m_Table.addRow(sRow);
      contentChanged();
   }

   public void setTabStep(int nPixels)
   {
      m_Table.setTabStep(nPixels);
      contentChanged();
   }

   public void setAlignment(int nAlignment)
   {
      // Alignment does not change the table's size, so the scroll range is not recomputed.
      m_Table.setAlignment(nAlignment);
   }

   // numeric data cells and numeric attribute values get the decimal character c
   public void setDecimalCharacter(char c)
   {
      m_Table.setDecimalCharacter(c);
      for (Map.Entry<String, String> theEntry : m_Attributes.entrySet())
      {
         // Only values matching the number pattern change: "0.25" with ',' becomes "0,25".
         theEntry.setValue(TextTable.withDecimalCharacter(theEntry.getValue(), c));
      }
   }

   public void onLocaleChanged()
   {
      invalidate();
      repaint();
   }

   public void setAttribute(String sKey, String sValue)
   {
      m_Attributes.put(sKey, sValue);
   }

   // null if the attribute was never set
   public String getAttribute(String sKey)
   {
      return m_Attributes.get(sKey);
   }

   // all rows, cells separated by tabs, rows by the line separator
   public String getText()
   {
      return m_Table.getText();
   }

   // number of rows, caption rows included
   public int getRowCount()
   {
      return m_Table.getRowCount();
   }

   // a copy of the cells of row i, counted over caption and data rows
   public Vector<String> getRow(int i)
   {
      return m_Table.getRow(i);
   }

   // let the pane recompute its scroll range
   private void contentChanged()
   {
      m_Table.invalidate();
      // The table is invalidated first so validate lays the pane out with its new preferred size.
      validate();
   }
}
