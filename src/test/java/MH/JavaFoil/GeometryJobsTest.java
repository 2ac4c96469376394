/*
 * Exercises the geometry features through script lines: creating every airfoil family, opening and
 * saving each file format, the clipboard, comparing a folder of sections, and how element
 * selection and the pivot reach the velocity analysis, plus the geometry card's preference save
 * and restore. Small helpers compose the lines: a joins arguments with the program's separator, q
 * quotes a path, and save and open point into the per-test temp directory. After each test,
 * resetState turns ground effect off, sets the pivot back to 25/0 and recreates the default
 * section, so tests may change these freely.
 */
package MH.JavaFoil;

import MH.AeroTools.Airfoils.AirfoilElement;
import MH.AeroTools.Airfoils.AirfoilGeometry;

import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class GeometryJobsTest
{
   static final String DEFAULT = "Geometry.CreateAirfoil(0:61:12:30:0:40:0:0:1)";

   /**
    * JUnit gives each test a fresh directory here; save and open resolve their file names in it.
    */
   @TempDir
   Path theDir;

   /**
    * Joins the arguments with ProgramRunner.sep() inside parentheses, so a(25, 0) gives '(25' +
    * separator + '0)'; with no arguments it gives '()'.
    */
   static String a(Object... args)
   {
      StringBuilder sb = new StringBuilder();
      for (Object o : args)
      {
         sb.append(sb.length() > 0 ? ProgramRunner.sep() : "").append(o);
      }
      return "(" + sb + ")";
   }

   /**
    * Puts double quotes around a path for use as a string argument in a script line.
    */
   static String q(Path p)
   {
      return "\"" + p + "\"";
   }

   String save(String sFile)
   {
      return "Geometry.Save(" + q(theDir.resolve(sFile)) + ")";
   }

   String open(String sFile)
   {
      return "Geometry.Open(" + q(theDir.resolve(sFile)) + ")";
   }

   /**
    * Returns the current airfoil object; callers fetch it again after each script run instead of
    * keeping it.
    */
   static AirfoilGeometry foil()
   {
      return ProgramRunner.start().theAirfoil;
   }

   @AfterEach
   void resetState() throws Exception
   {
      ProgramRunner.runOk("Options.GroundEffect(0)", "Modify.SetPivot" + a(25, 0), DEFAULT);
   }

   /**
    * Depth-first search by component name, returning the first match, or null when no component in
    * the tree carries that name.
    */
   static Component find(Container c, String sName)
   {
      for (Component k : c.getComponents())
      {
         // A container that does not match is searched before its later siblings are looked at.
         Component f = sName.equals(k.getName()) ? k : (k instanceof Container ? find((Container) k, sName) : null);
         if (f != null)
         {
            return f;
         }
      }
      return null;
   }

   @Test
   void preferencesRoundTripAndClearChoice()
   {
      GeometryCard g = ProgramRunner.start().theGeometryCard;
      // Save, overwrite, restore: the typed 15 must come back, and the section must be rebuilt
      // with 15 % thickness.
      g.theText[GeometryCard.IDX_THICKNESS].setText("15");
      g.savePreferences();
      g.theText[GeometryCard.IDX_THICKNESS].setText("9");
      g.restorePreferences();
      assertEquals("15", g.theText[GeometryCard.IDX_THICKNESS].getText());
      assertEquals(0.15, foil().Element[0].ptThickness.dY, 0.002);
      // the clear choice on the Options card empties the preferences instead of saving them
      Checkbox theClear = (Checkbox) find(ProgramRunner.app.theOptionsCard, "CLEAR_PREFS");
      theClear.setState(true);
      assertTrue(ProgramRunner.app.theOptionsCard.isClearPrefernces());
      theClear.setState(false);
      // After resetPreferences the stored key 'geometry.text(2)' must be absent.
      GlobalSettings.resetPreferences();
      assertEquals(null, GlobalSettings.getPreferences().get("geometry.text(2)", null));
      // The thickness field is set back to 12.
      g.theText[GeometryCard.IDX_THICKNESS].setText("12");
   }

   @Test
   void createAirfoilOfEveryFamilyOpenAndClosed() throws Exception
   {
      // per type: thickness %, x thickness, camber, x camber, param0 (GeometryCard.actionDesign)
      String[] sArgs = ("12:30:2:40:0 12:40:2:40:0.5 12:30:0.3:15:0 12:30:0.3:15:0 12:30:0.3:40:0 12:30:0.3:40:0 12:40:0.2:1:0"
         + " 12:30:0:40:0 12:40:2:40:0 12:50:2:40:1 8:50:0:40:0 8:30:0:40:0 2:30:4:40:0 12:15:0:40:0"
         + " 12:30:0:40:0 12:30:3:40:0 12:30:10:100:1 12:40:5:0:1 12:35:0.5:0:1 12:30:2:40:0").split(" ");
      // Builds 20 families, each open and closed, and checks point count, trailing edge, thickness
      // and winding.
      foil();
      for (int nType = 0; nType < sArgs.length; nType++)
      {
         // Each entry holds thickness, thickness position, camber, camber position and param0,
         // which fill arguments 3 to 6 and 8 of CreateAirfoil around the fixed 61 points and 0.
         String[] s = sArgs[nType].split(":");
         for (int nClosed = 0; nClosed < 2; nClosed++)
         {
            String sMsg = nType + "/" + nClosed;
            ProgramRunner.runOk("Geometry.CreateAirfoil" + a(nType, 61, s[0], s[1], s[2], s[3], 0, s[4], nClosed));
            AirfoilElement e = foil().Element[0];
            assertEquals(61, e.PointCount, sMsg);
            // Points[0] is the trailing edge at x = 1, and ptThickness.dY is the thickness as a
            // chord fraction, so '12' must give 0.12 within 0.003.
            assertEquals(1.0, e.Points[0].dX, 0.001, sMsg);
            assertEquals(0.01 * Double.parseDouble(s[0]), e.ptThickness.dY, 0.003, sMsg);
            // upper side first: the contour runs counter-clockwise
            double dArea = 0.0;
            // Shoelace sum, twice the signed area of the contour, wrapping from point 60 back to
            // 0; a positive sum means counter-clockwise, with the upper side first.
            for (int i = 0; i < 61; i++)
            {
               dArea += e.Points[i].dX * e.Points[(i + 1) % 61].dY - e.Points[(i + 1) % 61].dX * e.Points[i].dY;
            }
            assertTrue(dArea > 0.0, sMsg);
            if (nClosed == 1)
            {
               // A closed contour starts and ends at the same height.
               assertEquals(e.Points[0].dY, e.Points[60].dY, 1e-9, sMsg);
            }
         }
      }
      // NACA 4 keeps a finite trailing edge unless closed
      ProgramRunner.runOk("Geometry.CreateAirfoil(0:61:12:30:2:40:0:0:0)");
      // Open type 0 must keep more than 0.1 % chord between the heights of its first and last
      // points.
      assertTrue(foil().Element[0].Points[0].dY - foil().Element[0].Points[60].dY > 0.001);
      // Name followed by Update must rename the section; Clear must empty the coordinates text.
      ProgramRunner.runOk("Geometry.Name(\"My foil\")", "Geometry.Update()");
      assertEquals("My foil", foil().getName());
      ProgramRunner.runOk("Geometry.Clear()");
      assertEquals("", ProgramRunner.app.theGeometryCard.theCoordinates.getText());
   }

   @Test
   void openTextXmlAndPictureAppendAndClipboard() throws Exception
   {
      // NACA 4415 is saved as text and as XML, replaced by the default, then reopened from each
      // file; its name, 15 % thickness and 61 points must survive.
      ProgramRunner.runOk("Geometry.CreateAirfoil(0:61:15:30:4:40:0:0:1)", save("a.txt"), save("a.xml"), DEFAULT, open("a.txt"));
      assertEquals("NACA 4415", foil().getName());
      assertEquals(0.15, foil().Element[0].ptThickness.dY, 0.002);
      ProgramRunner.runOk(DEFAULT, open("a.xml"));
      assertEquals("NACA 4415", foil().getName());
      assertEquals(61, foil().Element[0].PointCount);
      // A second argument of 1 opens the file as element 1, next to the section already loaded.
      ProgramRunner.runOk("Geometry.Open" + a(q(theDir.resolve("a.txt")), 1));
      assertEquals(2, foil().getElementCount());
      assertEquals(61, foil().Element[1].PointCount);
      // black ellipse, 10 % thick
      BufferedImage theImage = new BufferedImage(400, 100, BufferedImage.TYPE_INT_RGB);
      Graphics2D g = theImage.createGraphics();
      g.setColor(Color.white);
      g.fillRect(0, 0, 400, 100);
      g.setColor(Color.black);
      g.fillOval(20, 30, 360, 36);
      ImageIO.write(theImage, "png", theDir.resolve("ell.png").toFile());
      ProgramRunner.runOk(open("ell.png"));
      assertEquals(1, foil().getElementCount());
      assertEquals(1.0, foil().Element[0].Points[0].dX, 0.01);
      assertEquals(0.1, foil().Element[0].ptThickness.dY, 0.01);
      // clipboard: paste as a second, then as the only element
      ProgramRunner.runOk(DEFAULT, "Geometry.CopyText()");
      String sClip = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
      assertTrue(sClip.startsWith("NACA 0012"), sClip);
      // PasteText(1) adds the copied NACA 0012 as a second element beside the 15 % section;
      // PasteText() with no argument replaces the whole section.
      ProgramRunner.runOk("Geometry.CreateAirfoil(0:61:15:30:0:40:0:0:1)", "Geometry.PasteText(1)");
      assertEquals(2, foil().getElementCount());
      assertEquals(0.12, foil().Element[1].ptThickness.dY, 0.002);
      ProgramRunner.runOk("Geometry.PasteText()");
      assertEquals(1, foil().getElementCount());
      assertEquals("NACA 0012", foil().getName());
   }

   @Test
   void saveEveryFormatLeavesTheAirfoilUnchanged() throws Exception
   {
      ProgramRunner.runOk("Geometry.CreateAirfoil(0:61:12:30:2:40:0:0:1)");
      // toString serves as a fingerprint of the whole section; saving in all five formats must
      // leave it unchanged.
      String sBefore = foil().toString();
      for (String sExt : new String[] {".txt", ".xml", ".java", ".dxf", ".iges"})
      {
         ProgramRunner.runOk(save("Foil" + sExt));
      }
      assertEquals(sBefore, foil().toString());
      // German decimals: name and points survive, the file keeps dots
      ProgramRunner.runOk("Geometry.Name(\"Mine\")", "Options.Country(2)", save("De.txt"), "Options.Country(0)");
      assertEquals("Mine", foil().getName());
      assertEquals(sBefore, foil().toString());
      assertEquals(Files.readAllLines(theDir.resolve("Foil.txt")).subList(1, 62),
         Files.readAllLines(theDir.resolve("De.txt")).subList(1, 62));
      for (String sExt : new String[] {".txt", ".xml"})
      {
         // A new AirfoilGeometry read from the text and XML files must equal the section that was
         // saved.
         AirfoilGeometry theRead = new AirfoilGeometry();
         theRead.fromFile(theDir.resolve("Foil" + sExt).toString());
         assertEquals("NACA 2412", theRead.getName());
         assertEquals(sBefore, theRead.toString(), sExt);
      }
      // The Java export declares arrays x and y, with x starting at the trailing edge 1.0.
      String sJava = Files.readString(theDir.resolve("Foil.java"));
      assertTrue(sJava.contains("double[] x = {1.0, ") && sJava.contains("double[] y = {"), sJava);
      List<String> theDxf = Files.readAllLines(theDir.resolve("Foil.dxf"));
      // DXF is made of group code and value line pairs, so the second line holds the first SECTION
      // and the last line EOF.
      assertEquals("SECTION", theDxf.get(1).trim());
      assertEquals("EOF", theDxf.get(theDxf.size() - 1).trim());
      // contour and camber line
      assertEquals(2, theDxf.stream().filter(s -> s.trim().equals("POLYLINE")).count());
      List<String> theIges = Files.readAllLines(theDir.resolve("Foil.iges"));
      // IGES uses fixed 80-character records; column 73 (index 72) of the last line holds T, the
      // terminate section.
      assertTrue(theIges.stream().allMatch(s -> s.length() == 80));
      assertEquals('T', theIges.get(theIges.size() - 1).charAt(72));
   }

   @Test
   void compareListsTheClosestSectionsOfAFolder() throws Exception
   {
      // b.txt is NACA 0008, c.txt the type 6 section named NACA 64-212 below, and a.txt and d.xml
      // both the default NACA 0012; only the .txt files are compared.
      ProgramRunner.runOk("Geometry.CreateAirfoil(0:61:8:30:0:40:0:0:1)", save("b.txt"),
         "Geometry.CreateAirfoil(6:61:12:40:0.2:1:0:0:1)", save("c.txt"),
         DEFAULT, save("a.txt"), save("d.xml"));
      // Compare prints its ranking to System.out, which is captured here and restored in finally
      // even when the run fails.
      PrintStream theOut = System.out;
      ByteArrayOutputStream theBytes = new ByteArrayOutputStream();
      System.setOut(new PrintStream(theBytes, true));
      try
      {
         ProgramRunner.runOk("Geometry.Compare" + a(q(theDir), ".txt"));
      }
      finally
      {
         System.setOut(theOut);
      }
      String[] sLines = theBytes.toString().split("\\R");
      int i = 0;
      // Skips to the heading; if it is missing, the index runs past the end and the test fails.
      while (!sLines[i].startsWith("The top ten list is:"))
      {
         i++;
      }
      // The loaded NACA 0012 finds its own file at 100 %, and exactly three lines follow the
      // heading, so d.xml is left out.
      assertEquals("NACA 0012 -> similarity: 100 %", sLines[i + 1]);
      // the 12 % NACA 64-212 is closer than the 8 % NACA 0008; the farthest gets 0 %
      assertTrue(sLines[i + 2].startsWith("NACA 64-212 -> similarity: "), sLines[i + 2]);
      assertEquals("NACA 0008 -> similarity: 0 %", sLines[i + 3]);
      assertEquals(i + 4, sLines.length);
      // Compare also opens a dialog titled Comparison, which is disposed here.
      for (Window w : Window.getWindows())
      {
         if (w instanceof java.awt.Dialog && "Comparison".equals(((java.awt.Dialog) w).getTitle()))
         {
            w.dispose();
         }
      }
   }

   /**
    * Cl read from cell 1 of the last row of the velocity results.
    */
   static double clOfLastRow()
   {
      String[] sRows = ProgramRunner.app.theVelocityCard.theResults.getText().split("\\R");
      return Double.parseDouble(sRows[sRows.length - 1].split("\t")[1]);
   }

   @Test
   void elementSelectionAndPivotReachTheAnalysis() throws Exception
   {
      // main element and flap, raised above the ground plane
      Path theMain = theDir.resolve("main.txt"), theFlap = theDir.resolve("flap.txt");
      // The default section saved as text is the source for both elements.
      ProgramRunner.runOk(save("main.txt"));
      StringBuilder sbFlap = new StringBuilder("Flap\n"), sbMain = new StringBuilder("Main\n");
      // subList(1, 62) skips the name line and takes the 61 point lines. The main element is
      // raised 0.3; the flap is scaled to 30 % and moved so that its (0, 0) lands at (1.05, 0.25),
      // behind the main element's raised trailing edge at (1, 0.3).
      for (String s : Files.readAllLines(theMain).subList(1, 62))
      {
         String[] xy = s.trim().split("\\s+");
         double x = Double.parseDouble(xy[0]), y = Double.parseDouble(xy[1]);
         sbMain.append(x).append(' ').append(y + 0.3).append('\n');
         sbFlap.append(1.05 + 0.3 * x).append(' ').append(0.25 + 0.3 * y).append('\n');
      }
      Files.writeString(theMain, sbMain);
      Files.writeString(theFlap, sbFlap);
      ProgramRunner.runOk(open("main.txt"), "Geometry.Open" + a(q(theFlap), 1), "Velocity.Analyze(4:4:1:0)");
      // Rows 2 and 3 of the single 4° run are read as the Cl of both elements and the Cl of the
      // first one.
      String[] sRows = ProgramRunner.app.theVelocityCard.theResults.getText().split("\\R");
      double dClBoth = Double.parseDouble(sRows[2].split("\t")[1]);
      double dClFirst = Double.parseDouble(sRows[3].split("\t")[1]);
      // Deselecting element 1 in the Modify card's list must leave it in the flow but drop it from
      // the summed forces: Cl must match the first-element value within 0.0011 and differ from the
      // total.
      ProgramRunner.app.theModifyCard.theElementList.deselect(1);
      ProgramRunner.runOk("Velocity.Analyze(4:4:1:0)");
      double dClMain = clOfLastRow();
      // the flap still shapes the flow, but only the main element's forces are summed
      assertEquals(dClFirst, dClMain, 0.0011);
      assertNotEquals(dClBoth, dClMain, 0.01);
      // in ground effect the section turns about the pivot, changing its height
      ProgramRunner.runOk("Options.GroundEffect(1)", "Modify.SetPivot" + a(0, 30), "Velocity.Analyze(4:4:1:0)");
      double dClLE = clOfLastRow();
      ProgramRunner.runOk("Modify.SetPivot" + a(100, 30), "Velocity.Analyze(4:4:1:0)");
      assertNotEquals(dClLE, clOfLastRow(), 0.01);
      // Element 1 is selected again.
      ProgramRunner.app.theModifyCard.theElementList.select(1);
   }
}
