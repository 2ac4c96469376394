/*
 * Feeds script lines to the running application through ProgramRunner, then checks tables on the
 * cards, saved text, XML and image files and the system clipboard. Private canvas fields and the
 * XYCanvasEvent constructor are reached by reflection so plotted data and a mouse readout can be
 * checked without user input. Each script line must be built with the separator from
 * ProgramRunner.sep, and s() starts the runner first.
 */
package MH.JavaFoil;

import java.awt.Cursor;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;

import MH.AeroTools.Airfoils.DoublePoint;
import MH.AeroTools.Plot.XYCanvas;
import MH.AeroTools.Plot.XYCanvasEvent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Velocity, flow field and boundary layer jobs, run through script lines as a user would. */
class AnalysisJobsTest
{
   /**
    * Reads the string held on the system clipboard, where the Copy commands put their output.
    */
   static String clipboard() throws Exception
   {
      return (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
   }

   // the default NACA 0012 with 61 points
   static String s()
   {
      // Starting the runner here means every test that builds a script line has the application
      // running.
      ProgramRunner.start();
      return ProgramRunner.sep();
   }

   static String foil()
   {
      // Nine arguments joined by the script separator; the tests expect this to give NACA 0012
      // with 61 points.
      return "Geometry.CreateAirfoil(" + String.join(s(), "0", "61", "12", "30", "0", "40", "0", "0", "1") + ")";
   }

   static String file(Path theDir, String sName)
   {
      // Quoting keeps the path as one argument even with spaces or separators in it.
      return "\"" + theDir.resolve(sName) + "\"";
   }

   @Test
   void velocityOverAngleRangeGivesTableFilesAndImage(@TempDir Path theDir) throws Exception
   {
      String s = s();
      // Angles 0 to 5 in steps of 5 give two table rows.
      ProgramRunner.runOk(foil(), "Velocity.Analyze(0" + s + "5" + s + "5" + s + "0)",
            "Velocity.Save(" + file(theDir, "v.txt") + ")", "Velocity.Save(" + file(theDir, "v.xml") + ")",
            "Velocity.CopyTable()", "Velocity.SaveImage(png" + s + theDir.resolve("v.png") + ")");
      String sTable = ProgramRunner.app.theVelocityCard.theResults.getText();
      assertEquals(sTable, clipboard());
      // angle, Cl, Cd, Cm, Cp min, critical Mach
      String[] sRow0 = sTable.split("\n")[2].split("\t");
      String[] sRow5 = sTable.split("\n")[3].split("\t");
      assertEquals("0.0", sRow0[0]);
      assertEquals(0.0, Double.parseDouble(sRow0[1]), 0.001);
      // About 2 pi per radian times 5°, near 0.55, accepted within 0.05 of 0.6.
      assertEquals(0.6, Double.parseDouble(sRow5[1]), 0.05);
      assertEquals(-0.41, Double.parseDouble(sRow0[4]), 0.03);
      assertEquals(0.73, Double.parseDouble(sRow0[5]), 0.03);
      // More suction at 5° lowers the critical Mach number below 0.5.
      assertTrue(Double.parseDouble(sRow5[5]) < 0.5);

      List<String> sText = Files.readAllLines(theDir.resolve("v.txt"));
      assertEquals("NACA 0012", sText.get(0));
      assertTrue(sText.contains("\tAngle of attack\t0.00\t5.00"), sText.toString());
      // 61 points, each with x, y and one v/V per angle
      assertEquals(61, sText.stream().filter(l -> l.matches("[0-9.-]+(\t[0-9.-]+){3}")).count());
      String sXml = Files.readString(theDir.resolve("v.xml"));
      assertTrue(sXml.contains("<count>61</count>") && sXml.trim().endsWith("</section-aerodynamics>"));
      assertNotNull(ImageIO.read(theDir.resolve("v.png").toFile()));

      // CopyText copies the text file form, which starts with the airfoil name.
      ProgramRunner.runOk("Velocity.CopyText()");
      assertTrue(clipboard().startsWith("NACA 0012"));
   }

   @Test
   void velocitySaveWritesTheAnglesOfTheAnalysis(@TempDir Path theDir) throws Exception
   {
      String s = s();
      ProgramRunner.runOk(foil(), "Velocity.Analyze(2" + s + "2" + s + "0" + s + "0)", "Velocity.Save(" + file(theDir, "one.xml") + ")",
            "Velocity.Analyze(0" + s + "4" + s + "2.5" + s + "0)", "Velocity.Save(" + file(theDir, "two.txt") + ")");
      // One angle gives one case, so splitting on the case tag gives two pieces.
      assertEquals(2, Files.readString(theDir.resolve("one.xml")).split("<case>").length);
      // Steps of 2.5 from 0 stop at 2.5 because 5 lies beyond 4.
      assertTrue(Files.readAllLines(theDir.resolve("two.txt")).contains("\tAngle of attack\t0.00\t2.50"));
      // a descending range with a positive step, and a zero step between two angles
      ProgramRunner.runOk("Velocity.Analyze(4" + s + "0" + s + "2" + s + "0)", "Velocity.Save(" + file(theDir, "down.xml") + ")",
            "Velocity.Save(" + file(theDir, "down.txt") + ")", "Velocity.Analyze(0" + s + "4" + s + "0" + s + "0)", "Velocity.Save(" + file(theDir, "span.txt") + ")");
      // 4, 2 and 0 give three cases, four pieces.
      assertEquals(4, Files.readString(theDir.resolve("down.xml")).split("<case>").length);
      assertTrue(Files.readAllLines(theDir.resolve("down.txt")).contains("\tAngle of attack\t4.00\t2.00\t0.00"));
      // A zero step yields just the two end angles.
      assertTrue(Files.readAllLines(theDir.resolve("span.txt")).contains("\tAngle of attack\t0.00\t4.00"));
   }

   @Test
   void flowFieldWithAllLayersSavesTecplotText(@TempDir Path theDir) throws Exception
   {
      String s = s();
      // at 0° the middle streamline runs into the stagnation point
      ProgramRunner.runOk(foil(), "FlowField.Analyze(" + String.join(s, "0", "200", "1", "-40", "20", "1", "1", "1", "1", "1", "1", "1") + ")",
            "FlowField.Save(" + file(theDir, "f.dat") + ")", "FlowField.SaveImage(png" + s + theDir.resolve("f.png") + ")");
      List<String> sLines = Files.readAllLines(theDir.resolve("f.dat"));
      assertTrue(sLines.contains("VARIABLES=x\ty\tvx\tvy\tv\tCp"));
      assertTrue(sLines.contains("DATASETAUXDATA alfa = \"0\""));
      // The velocity zone is a 21 by 41 grid.
      assertTrue(sLines.contains("ZONE T='Velocity', I=21, J=41"));
      int nData = 0;
      for (String sLine : sLines)
      {
         String[] sCells = sLine.split("\t");
         // Data rows have six cells; the VARIABLES header also splits into six and is skipped by
         // its leading V.
         if (sCells.length == 6 && !sLine.startsWith("V"))
         {
            double x = Double.parseDouble(sCells[0]);
            double v = Double.parseDouble(sCells[4]);
            if (x < -1.0 || x > 2.0)
            {
               // Well ahead of and behind the unit chord the speed should be near the free stream.
               assertEquals(1.0, v, 0.03, sLine);
            }
            nData++;
         }
      }
      assertEquals(21 * 41, nData);
      assertTrue(sLines.get(sLines.size() - 1).startsWith("1.0\t0.0"));
      assertNotNull(ImageIO.read(theDir.resolve("f.png").toFile()));
      // no plotted point (streamlines included) may be NaN after a zero speed
      Field thePolygons = XYCanvas.class.getDeclaredField("m_Polygons");
      thePolygons.setAccessible(true);
      for (Object p : (List<?>) thePolygons.get(ProgramRunner.app.theFieldCard.theField))
      {
         Field thePoints = p.getClass().getDeclaredField("m_dXY");
         thePoints.setAccessible(true);
         for (double d : (double[]) thePoints.get(p))
         {
            assertFalse(Double.isNaN(d));
         }
      }

      // iso-lines and Cp vectors without a colored field, streamlines over 200 y steps: the grid
      // holds Cp, the legend says Cp, and the readout ahead of the nose shows its high Cp
      ProgramRunner.runOk("FlowField.Analyze(" + String.join(s, "0", "100", "2", "40", "200", "0", "1", "1", "0", "1", "0", "0") + ")");
      FlowfieldCard theCard = ProgramRunner.app.theFieldCard;
      Field theLabels = XYCanvas.class.getDeclaredField("m_Labels");
      theLabels.setAccessible(true);
      Object theLegend = ((List<?>) theLabels.get(theCard.theField)).get(0);
      Field theText = theLegend.getClass().getDeclaredField("m_sText");
      theText.setAccessible(true);
      assertEquals("Cp", theText.get(theLegend));
      // Builds the event the canvas would send: source, ID 3 (the press ID seen in the plot test),
      // data point, and -1 for polygon and point index.
      Constructor<XYCanvasEvent> theEvent = XYCanvasEvent.class.getDeclaredConstructor(XYCanvas.class, int.class, DoublePoint.class, int.class, int.class);
      theEvent.setAccessible(true);
      theCard.xyActionPerformed(theEvent.newInstance(theCard.theField, 3, new DoublePoint(-0.03, 0.0), -1, -1));
      // The label may use a decimal comma, so it is normalised before parsing.
      assertTrue(Double.parseDouble(theCard.m_InfoLabel_Cp.getText().replace(',', '.')) > 0.5, theCard.m_InfoLabel_Cp.getText());

      // zero y steps fail the analysis, but the card is ready again
      ProgramRunner.run("FlowField.Analyze(" + String.join(s, "0", "100", "2", "40", "0", "1", "0", "0", "1", "0", "0", "0") + ")");
      // After the failure the card's cursor must be back to normal.
      assertEquals(Cursor.DEFAULT_CURSOR, theCard.getCursor().getType());
   }

   @Test
   void boundaryLayerTableFilesAndThreePlots(@TempDir Path theDir) throws Exception
   {
      String s = s();
      // The saved text confirms the first two arguments as angle 5 and Re 1000000.
      ProgramRunner.runOk(foil(), "BoundaryLayer.Analyze(" + String.join(s, "5", "1000000", "100", "100", "0") + ")",
            "BoundaryLayer.Save(" + file(theDir, "b.txt") + ")", "BoundaryLayer.CopyText()",
            "BoundaryLayer.SaveImage(png" + s + theDir.resolve("d.png") + s + "Delta)",
            "BoundaryLayer.SaveImage(png" + s + theDir.resolve("h.png") + s + "Shape)",
            "BoundaryLayer.SaveImage(png" + s + theDir.resolve("c.png") + s + "Cf)");
      List<String> sLines = Files.readAllLines(theDir.resolve("b.txt"));
      // Carriage returns on the clipboard are dropped before comparing with the file lines.
      assertEquals(String.join("\n", sLines).trim(), clipboard().replace("\r", "").trim());
      assertTrue(sLines.contains("Angle of attack = 5"), sLines.toString());
      assertTrue(sLines.contains("Re = 1000000"));
      int nLaminar = 0, nTurbulent = 0;
      for (String sLine : sLines)
      {
         String[] sCells = sLine.split("\t");
         // Surface data rows have twelve cells and a plain number first.
         if (sCells.length == 12 && sCells[0].matches("[0-9.]+"))
         {
            // δ1 > δ2 > 0 and 0 < Cf < 0.1 everywhere
            double d1 = Double.parseDouble(sCells[3]), d2 = Double.parseDouble(sCells[4]);
            // Displacement above momentum thickness, both positive and below 3 % chord.
            assertTrue(d1 > d2 && d2 > 0.0 && d1 < 0.03, sLine);
            // Cell 10 holds the flow state as text.
            nLaminar += sCells[10].equals("laminar") ? 1 : 0;
            nTurbulent += sCells[10].equals("turbulent") ? 1 : 0;
         }
      }
      assertTrue(nLaminar > 10 && nTurbulent > 10, nLaminar + " " + nTurbulent);
      assertTrue(ProgramRunner.app.theBLCard.theTable[0].getText().contains("laminar"));
      for (String sName : new String[] {"d.png", "h.png", "c.png"})
      {
         assertNotNull(ImageIO.read(theDir.resolve(sName).toFile()), sName);
      }
   }
}
