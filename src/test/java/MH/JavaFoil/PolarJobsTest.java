/*
 * Runs polar and aircraft analyses by script and checks the numbers and each saved format: text
 * tables are parsed row by row, XML through a DOM parser, PEF and AFL as plain text, and plot
 * images are read back with ImageIO. The polar test compares the three stall models and a forward
 * transition case with roughness; the aircraft test checks that each Reynolds number follows from
 * the wing loading and that the Analyze button records the card's stall model. Stall model 0 and
 * transition model 1 are set back after use.
 */
package MH.JavaFoil;

import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class PolarJobsTest
{
   /** The numeric rows of a saved text table, one array of values per row. */
   static List<double[]> rows(Path thePath) throws Exception
   {
      List<double[]> theRows = new ArrayList<>();
      for (String s : Files.readAllLines(thePath))
      {
         String[] sCells = s.split("\t");
         // Keeps only lines with more than 10 tab-separated cells whose first cell is digits and
         // dots with an optional leading minus, which drops headers and titles; every cell is then
         // parsed as a double.
         if (sCells.length > 10 && sCells[0].matches("-?[0-9.]+"))
         {
            double[] dRow = new double[sCells.length];
            for (int i = 0; i < sCells.length; i++)
            {
               dRow[i] = Double.parseDouble(sCells[i]);
            }
            theRows.add(dRow);
         }
      }
      return theRows;
   }

   static Document xml(Path thePath) throws Exception
   {
      return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(thePath.toFile());
   }

   static void checkImage(Path thePath) throws Exception
   {
      // ImageIO.read returns null when no installed reader recognises the file, so a non-null
      // image shows that a readable picture was written.
      assertNotNull(ImageIO.read(thePath.toFile()), thePath.toString());
   }

   @Test
   void polarOverReynoldsAndAnglesWithEachModelAndFormat(@TempDir Path theDir) throws Exception
   {
      ProgramRunner.start();
      String s = ProgramRunner.sep();
      // Shared prefix: Reynolds number 1e6 to 1e6, then 0, angles -2 to 18 in steps of 2 (11
      // angles), then 100 and 100; each run appends the last two arguments.
      String sRun = "Polar.Analyze(1000000" + s + "1000000" + s + "0" + s + "-2" + s + "18" + s + "2" + s + "100" + s + "100" + s;
      String[] sFiles = new String[4];
      for (int nModel = 0; nModel < 3; nModel++)
      {
         sFiles[nModel] = new File(theDir.toFile(), "sm" + nModel + ".txt").getPath();
         ProgramRunner.runOk("Options.StallModel(" + nModel + ")", "Options.TransitionModel(1)", sRun + "0" + s + "0)", "Polar.Save(\"" + sFiles[nModel] + "\")");
      }
      // a forward transition model and roughness both raise the drag at 0°
      sFiles[3] = new File(theDir.toFile(), "tm.txt").getPath();
      // Transition model 3, with a 2 where the stall model runs pass 0.
      ProgramRunner.runOk("Options.StallModel(0)", "Options.TransitionModel(3)", sRun + "2" + s + "0)", "Polar.Save(\"" + sFiles[3] + "\")", "Options.TransitionModel(1)");
      for (int nModel = 0; nModel < 3; nModel++)
      {
         List<double[]> r = rows(Path.of(sFiles[nModel]));
         // One row per angle: row 1 is 0°, row 3 is 4°, row 5 is 8° and row 10 is 18°.
         assertEquals(11, r.size());
         // row 1 is 0°: alpha, Cl, Cd, Cm, TU
         assertTrue(r.get(1)[2] > 0.005 && r.get(1)[2] < 0.007, "Cd0 " + r.get(1)[2]);
         // Lift slope per degree between 0° and 4°.
         double dSlope = (r.get(3)[1] - r.get(1)[1]) / 4.0;
         assertTrue(dSlope > 0.09 && dSlope < 0.13, "slope " + dSlope);
         // upper transition moves forward with the angle
         assertTrue(r.get(1)[4] > r.get(3)[4] && r.get(3)[4] > r.get(5)[4]);
         double dClMax = 0;
         for (double[] d : r)
         {
            dClMax = Math.max(dClMax, d[1]);
         }
         // Models 0 and 1 must stall, with Clmax between 1.1 and 1.6 and the 18° Cl at least 0.1
         // below it; for model 2 the 18° Cl itself must be the largest.
         if (nModel < 2)
         {
            assertTrue(dClMax > 1.1 && dClMax < 1.6 && r.get(10)[1] < dClMax - 0.1, "Clmax " + dClMax);
         }
         else
         {
            assertEquals(r.get(10)[1], dClMax, "no stall without a model");
         }
      }
      assertTrue(rows(Path.of(sFiles[3])).get(1)[2] > rows(Path.of(sFiles[0])).get(1)[2] + 0.002);

      // three Reynolds numbers in every format, and the plots as images
      ProgramRunner.runOk("Options.StallModel(0)", "Polar.Analyze(200000" + s + "1000000" + s + "400000" + s + "0" + s + "10" + s + "1" + s + "100" + s + "100" + s + "0" + s + "0)");
      for (String sExt : new String[] {".txt", ".xml", ".pef", ".afl"})
      {
         ProgramRunner.runOk("Polar.Save(\"" + theDir.resolve("p" + sExt) + "\")");
      }
      for (String sType : new String[] {"Cd", "Cl", "Cm", "Upper", "Lower"})
      {
         ProgramRunner.runOk("Polar.SaveImage(png" + s + theDir.resolve(sType + ".png") + s + sType + ")");
         checkImage(theDir.resolve(sType + ".png"));
      }
      assertEquals(33, rows(theDir.resolve("p.txt")).size());
      Document d = xml(theDir.resolve("p.xml"));
      assertEquals(3, d.getElementsByTagName("polar").getLength());
      // 11 values per row give 33 × 11 value elements; reynoldsnumber item 1 is the middle polar,
      // 600000.
      assertEquals(33 * 11, d.getElementsByTagName("value").getLength());
      assertEquals("600000", d.getElementsByTagName("reynoldsnumber").item(1).getTextContent());
      String sPef = Files.readString(theDir.resolve("p.pef"));
      assertTrue(sPef.contains("NumberPolars=3") && sPef.contains("[Set1-Polar3]") && sPef.contains("ReynoldsNumber=1000000"));
      assertTrue(sPef.contains("Value11=10.0 "), sPef);
      List<String> sAfl = Files.readAllLines(theDir.resolve("p.afl"));
      assertEquals("-180.00000  0.00000  0.00000  0.00000", sAfl.get(5));
      assertTrue(sAfl.get(365).startsWith("180.00000"));
      assertTrue(sAfl.get(185).startsWith(" 0.0 0.000 0.0"), sAfl.get(185));
   }

   @Test
   void aircraftOverWingLoadings(@TempDir Path theDir) throws Exception
   {
      ProgramRunner.start();
      String s = ProgramRunner.sep();
      // Wing loadings 20 to 60 in steps of 40 give 20 and 60, and angles 2 to 10 by 2 give 5 rows
      // each, 10 in all; the last argument, 0.2, is saved as the chord.
      ProgramRunner.runOk("Options.StallModel(0)", "Aircraft.Analyze(20" + s + "60" + s + "40" + s + "2" + s + "10" + s + "2" + s + "100" + s + "100" + s + "0" + s + "0" + s + "0.2)");
      for (String sExt : new String[] {".txt", ".xml", ".pef"})
      {
         ProgramRunner.runOk("Aircraft.Save(\"" + theDir.resolve("a" + sExt) + "\")");
      }
      ProgramRunner.runOk("Aircraft.SaveImage(png" + s + theDir.resolve("a.png") + s + "Cd)");
      checkImage(theDir.resolve("a.png"));
      // the Reynolds number carries the wing loading: V = sqrt(2 W/S g / (rho Cl)), Re = V c / nu
      List<double[]> r = rows(theDir.resolve("a.txt"));
      assertEquals(10, r.size());
      for (int i = 0; i < 10; i++)
      {
         // Rows 0 to 4 belong to loading 20 and rows 5 to 9 to 60; cell 2 is used as Cl and cell 1
         // as Re, within 2 %. Example: loading 20 at Cl 0.5 gives V = sqrt(2·20·9.8065 /
         // (1.221·0.5)) ≈ 25.3 and Re ≈ 347,000.
         double dV = Math.sqrt(2 * (i < 5 ? 20 : 60) * 9.8065 / (1.221 * r.get(i)[2]));
         assertEquals(dV * 0.2 / 0.000014607, r.get(i)[1], 0.02 * r.get(i)[1]);
      }
      Document d = xml(theDir.resolve("a.xml"));
      assertEquals("0.2", d.getElementsByTagName("chord").item(0).getTextContent());
      // 12 values per row for the 10 rows.
      assertEquals(10 * 12, d.getElementsByTagName("value").getLength());
      String sPef = Files.readString(theDir.resolve("a.pef"));
      assertTrue(sPef.contains("NumberPolars=2"));
      for (String sLine : sPef.split("\n"))
      {
         // Every line starting with Value0 must split into 9 space-separated tokens once trimmed.
         assertTrue(!sLine.startsWith("Value0") || sLine.trim().split(" ").length == 9, sLine);
      }

      // the Analyze button records the aircraft card's own stall model last
      JavaFoil app = ProgramRunner.app;
      // The card's own stall choice is set to 2 while the option stays 0; with recording on, the
      // Analyze press must write StallModel(0) first, then StallModel(2), TransitionModel(1) and
      // Aircraft.Analyze in that order.
      app.theAircraftCard.theStallModel.select(2);
      app.setScript("");
      app.setRecording(true);
      app.theAircraftCard.actionPerformed(new ActionEvent(app.theAircraftCard.theAnalyzeButton, ActionEvent.ACTION_PERFORMED, ""));
      app.setRecording(false);
      String sScript = app.sScript.toString();
      app.setScript("");
      // The card's stall choice is set back to 0 after the recording has been taken.
      app.theAircraftCard.theStallModel.select(0);
      assertTrue(sScript.matches("(?s).*Options\\.StallModel\\(0\\).*Options\\.StallModel\\(2\\)\\s*Options\\.TransitionModel\\(1\\)\\s*Aircraft\\.Analyze\\(.*"), sScript);
   }
}
