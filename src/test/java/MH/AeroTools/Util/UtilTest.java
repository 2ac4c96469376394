package MH.AeroTools.Util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class UtilTest
{
   // a card with a count, a one-line and a multi-line value, in the pattern of the program's cards
   static class TestCard extends LayoutPanel
   {
      String sName;
      String sCoordinates;
      String sEmpty;

      TestCard(String sTheName, String sTheCoordinates)
      {
         super("Test", "Test card", 3, false);
         sName = sTheName;
         sCoordinates = sTheCoordinates;
      }

      void saveToFile(PrintWriter out)
      {
         out.println("   <TestCard>");
         saveTagged(out, "Count", "3");
         saveTagged(out, "Name", sName);
         saveTagged(out, "Coordinates", sCoordinates);
         saveTagged(out, "Empty", "");
         out.println("   </TestCard>");
      }

      void readFromFile(BufferedReader in, int nExpectedCount)
      {
         if (beginTag(in, "TestCard"))
         {
            if (Integer.valueOf(readTagged(in, "Count")).intValue() == nExpectedCount)
            {
               sName = readTagged(in, "Name");
               sCoordinates = readTagged(in, "Coordinates");
               sEmpty = readTagged(in, "Empty");
            }
            endTag(in, "TestCard");
         }
      }
   }

   @Test
   public void taggedSettingsRoundTrip()
   {
      String sCoordinates = "NACA 0012\n1.00000 0.00126\n0.50000 0.05294\n\n0.00000 0.00000\n";
      StringWriter sw = new StringWriter();
      PrintWriter out = new PrintWriter(sw);
      out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
      out.println("<JavaFoil>");
      new TestCard("first", "a\nb").saveToFile(out);
      new TestCard("second", sCoordinates).saveToFile(out);
      out.println("</JavaFoil>");
      out.close();

      BufferedReader in = new BufferedReader(new StringReader(sw.toString()));
      TestCard theFirst = new TestCard(null, null);
      TestCard theSecond = new TestCard(null, null);
      TestCard theThird = new TestCard(null, null);
      assertTrue(theFirst.beginTag(in, "JavaFoil"));
      // a count mismatch skips the fields; endTag must still consume the whole block
      theFirst.readFromFile(in, 99);
      theSecond.readFromFile(in, 3);
      assertNull(theFirst.sName);
      assertEquals("second", theSecond.sName);
      assertEquals(sCoordinates, theSecond.sCoordinates);
      assertEquals("", theSecond.sEmpty);
      assertTrue(theSecond.endTag(in, "JavaFoil"));
      // no further block
      theThird.readFromFile(in, 3);
      assertNull(theThird.sName);
   }

   @Test
   public void scrolledTableAsTheCardsReadIt()
   {
      ScrolledTable theTable = new ScrolledTable();
      theTable.setSize(400, 100);
      theTable.addCaptionRow("\u03b1\tCL\t0.25");
      theTable.addCaptionRow("[\u00b0]\t[-]\t[-]");
      theTable.addRow("1.5\t0.123\tn.a.");
      theTable.addRow("-2.0\t1.23E6\t-");
      theTable.addCaptionRow("");
      theTable.setAttribute("RE", "100000.5");
      theTable.setAttribute("NAME", "NACA 0012");

      String sEnd = System.lineSeparator();
      assertEquals(5, theTable.getRowCount());
      assertEquals("1.5", theTable.getRow(2).elementAt(0).toString());
      assertEquals(Arrays.asList("-2.0", "1.23E6", "-"), theTable.getRow(3));
      assertEquals("\u03b1\tCL\t0.25" + sEnd + "[\u00b0]\t[-]\t[-]" + sEnd + "1.5\t0.123\tn.a." + sEnd
                   + "-2.0\t1.23E6\t-" + sEnd, theTable.getText());

      // numbers in data cells and attributes change, captions and text cells do not
      theTable.setDecimalCharacter(',');
      assertEquals(Arrays.asList("\u03b1", "CL", "0.25"), theTable.getRow(0));
      assertEquals(Arrays.asList("1,5", "0,123", "n.a."), theTable.getRow(2));
      assertEquals(Arrays.asList("-2,0", "1,23E6", "-"), theTable.getRow(3));
      assertEquals("100000,5", theTable.getAttribute("RE"));
      assertEquals("NACA 0012", theTable.getAttribute("NAME"));
      assertNull(theTable.getAttribute("TU"));
      theTable.setDecimalCharacter('.');
      assertEquals("1.5\t0.123\tn.a.", String.join("\t", theTable.getRow(2)));

      // removeAll clears the rows but keeps the table inside the pane
      theTable.removeAll();
      assertEquals(0, theTable.getRowCount());
      assertEquals("", theTable.getText());
      assertEquals(1, theTable.getComponentCount());
   }

   @Test
   public void fileFilterMatchesExtensions(@TempDir File theDir) throws Exception
   {
      MyFilter theFilter = new MyFilter(new String[] {".txt", ".xml"}, "Coordinates");
      assertTrue(theFilter.accept(theDir, "naca0012.TXT"));
      assertTrue(theFilter.accept(theDir, "target.xml"));
      assertFalse(theFilter.accept(theDir, "polar.txt.bak"));
      assertFalse(theFilter.accept(theDir, "txt"));
      assertEquals("*.txt;*.xml", theFilter.getFileExtensionString());

      new File(theDir, "a.jfdata").createNewFile();
      new File(theDir, "b.txt").createNewFile();
      File[] theFiles = theDir.listFiles(new MyFilter(".jfdata", "Settings"));
      assertEquals(1, theFiles.length);
      assertEquals("a.jfdata", theFiles[0].getName());
   }
}
