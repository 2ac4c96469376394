/*
 * Drives the design, options and script features end to end, through script lines run by
 * ProgramRunner and through button listeners fired on the AWT event thread, then checks the
 * program's fields, tables and saved files. The helpers build on one another: ok turns ':' into
 * the program's argument separator, press fires a button and hands any file dialog it opens to
 * answer, and velocity runs a one-angle analysis and parses its last result row. The tests read
 * and change the program state that ProgramRunner holds, so each one puts back the options it
 * changes before it ends.
 */
package MH.JavaFoil;

import MH.AeroTools.Airfoils.AirfoilGeometry;
import MH.AeroTools.Airfoils.PanelAnalysis;
import MH.AeroTools.Plot.XYCanvas;
import MH.AeroTools.Util.MessageBox;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.FileDialog;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Design, options and script jobs through the program's buttons and script lines. */
class DesignOptionsJobsTest
{
   /**
    * Default section as a script line; the loop in GeometryJobsTest shows the argument order:
    * type, point count, thickness, thickness position, camber, camber position, 0, param0, closed
    * flag.
    */
   static final String NACA0012 = "Geometry.CreateAirfoil(0:61:12:30:0:40:0:0:1)";

   /** Runs the lines (':' between arguments) and asserts each succeeded. */
   static void ok(String... sLines) throws Exception
   {
      ProgramRunner.start();
      for (int i = 0; i < sLines.length; i++)
      {
         // The caller's array is rewritten in place, so its ':' form is gone after the call;
         // velocity therefore passes a fresh copy.
         sLines[i] = sLines[i].replace(":", ProgramRunner.sep());
      }
      ProgramRunner.runOk(sLines);
   }

   /** Presses a button on the event thread; a file dialog it opens is answered with theFile. */
   static void press(ActionListener theListener, Component theButton, Path theFile) throws Exception
   {
      // Only a button that opens a file dialog needs the watcher thread; with a null file the
      // listener simply runs.
      if (theFile != null)
      {
         // Set before the dialog is created so the JDK builds its own AWT file dialog, made of
         // TextField and Button components that answer can walk, rather than a GTK one.
         System.setProperty("sun.awt.disableGtkFileDialogs", "true");
         new Thread(() -> {
            // Polls every 50 ms for at most 300 rounds, about 15 seconds; if no dialog shows up in
            // that time the thread just ends.
            for (int n = 0; n < 300; n++)
            {
               for (Window w : Window.getWindows())
               {
                  if (w instanceof FileDialog && w.isShowing())
                  {
                     // The answer is queued on the event thread; a modal dialog keeps dispatching
                     // events while the listener is blocked inside it, so the queued answer runs
                     // there and closes the dialog.
                     EventQueue.invokeLater(() -> answer(w, theFile.toString(), new Component[2]));
                     // One press answers one dialog: the thread stops after the first showing
                     // FileDialog it finds.
                     return;
                  }
               }
               try { Thread.sleep(50); } catch (InterruptedException e) { return; }
            }
         }).start();
      }
      // invokeAndWait makes the press synchronous, so the caller only goes on after the listener,
      // and any dialog it showed, has returned.
      EventQueue.invokeAndWait(() -> theListener.actionPerformed(new ActionEvent(theButton, ActionEvent.ACTION_PERFORMED, "")));
      // Cleared again so dialogs opened later in the same JVM are not affected.
      System.clearProperty("sun.awt.disableGtkFileDialogs");
   }

   /** Types the path into the dialog's last text field (file name), presses its first button. */
   static void answer(Container c, String sPath, Component[] theFound)
   {
      // Depth-first walk: theFound[0] is overwritten by every TextField met, so it ends on the
      // last one, while theFound[1] keeps only the first Button.
      for (Component x : c.getComponents())
      {
         theFound[0] = x instanceof TextField ? x : theFound[0];
         theFound[1] = (x instanceof Button && theFound[1] == null) ? x : theFound[1];
         // Text fields are not searched inside; other containers are walked with a null path, so
         // only the outermost call acts on what was found.
         if (x instanceof Container y && !(x instanceof TextField))
         {
            answer(y, null, theFound);
         }
      }
      // The top-level call types the path and calls every action listener of the found button with
      // that button's own action command, which stands in for a click.
      if (sPath != null)
      {
         ((TextField) theFound[0]).setText(sPath);
         for (ActionListener l : theFound[1].getListeners(ActionListener.class))
         {
            l.actionPerformed(new ActionEvent(theFound[1], ActionEvent.ACTION_PERFORMED, ((Button) theFound[1]).getActionCommand()));
         }
      }
   }

   /** RMS difference of the airfoil's current Cp from the design target. */
   static double cpError(JavaFoil app) throws Exception
   {
      // The target belongs to the design card; its length sets how many Cp values are compared and
      // what the sum is divided by.
      double[] dTarget = app.theDesignCard.m_TargetCp;
      // A new panel analysis of the current section at the target angle supplies the Cp values;
      // getCp(0, i) is compared with target index i.
      PanelAnalysis a = new PanelAnalysis(new AirfoilGeometry(app.theAirfoil));
      a.setAlfa(app.theDesignCard.dTargetAlfa);
      double dSum = 0;
      for (int i = 0; i < dTarget.length; i++)
      {
         dSum += Math.pow(a.getCp(0, i) - dTarget[i], 2);
      }
      // Example: two points off by 0.3 and 0.4 give sqrt((0.09 + 0.16) / 2) ≈ 0.354.
      return Math.sqrt(dSum / dTarget.length);
   }

   @Test
   void designMovesTheSectionTowardsTheTargetAndTheTargetFilesRoundTrip(@TempDir Path dir) throws Exception
   {
      // Saves a Cp target from NACA 0012, builds a 15 % section, loads the 12 % target onto it and
      // lets the design steps pull the section back towards it.
      JavaFoil app = ProgramRunner.start();
      DesignCard d = app.theDesignCard;
      String sTarget = dir.resolve("t12.xml").toString();
      // replace turns the only '12' in the line, the thickness argument, into 15.
      ok(NACA0012, "Design.Init(2)", "Design.SaveTarget(\"" + sTarget + "\")",
            NACA0012.replace("12", "15"), "Design.Init(2)", "Design.LoadTarget(\"" + sTarget + "\")");
      double dError = cpError(app);
      // Design(20:10) must cut the RMS Cp error by at least 40 % and bring the thickness to
      // between 12 and 13.5 %, while the name stays that of the 15 % starting section.
      ok("Design.Design(20:10)");
      assertTrue(cpError(app) < 0.6 * dError);
      double dT = app.theAirfoil.Element[0].ptThickness.dY;
      assertTrue(dT > 0.12 && dT < 0.135);
      assertEquals("NACA 0015", app.theAirfoil.getName());

      double dCp6 = d.m_TargetCp[6];
      // SetTarget puts -0.5 at point 5 and IncrementTarget adds 0.25, giving -0.25 exactly, so ==
      // can be used; an increment of 0 must leave point 6 as it was.
      ok("Design.SetTarget(5:-0.5)", "Design.IncrementTarget(5:0.25)", "Design.IncrementTarget(6:0)");
      assertTrue(d.m_TargetCp[5] == -0.25 && d.m_TargetCp[6] == dCp6);

      // details window: Update takes an edited row; Save and Open use the file dialog
      press(d, d.theSetupButton, null);
      press(d, d.theDetailsButton, null);
      DesignDetailsFrame f = d.theDesignDetailsFrame;
      // Row 10 holds target point 10, as the check after Update shows; everything after its last
      // tab, the Cp value, is replaced by -1.25000.
      String[] sRows = f.theDesignText.getText().split(GlobalSettings.sLineTerminator);
      sRows[10] = sRows[10].substring(0, sRows[10].lastIndexOf('\t') + 1) + "-1.25000";
      f.theDesignText.setText(String.join(GlobalSettings.sLineTerminator, sRows));
      press(f, f.theUpdateButton, null);
      assertEquals(-1.25, d.m_TargetCp[10], 1e-12);
      // Save goes through the file dialog and must write the edited value as its own line,
      // '<cp>-1.25</cp>' indented by three spaces.
      press(f, f.theSaveButton, dir.resolve("details.xml"));
      assertTrue(Files.readAllLines(dir.resolve("details.xml")).contains("   <cp>-1.25</cp>"));
      // The point is reset by script before Open, so a -1.25 afterwards can only have come from
      // the file.
      ok("Design.SetTarget(10:0)");
      press(f, f.theOpenButton, dir.resolve("details.xml"));
      assertEquals(-1.25, d.m_TargetCp[10], 1e-12);
      // switching the display with an extra row or a row without value keeps the rows and the mode
      String sText = f.theDesignText.getText();
      // Two tails are tried in turn: one added row with three fields, then one with only two.
      for (String sRow : new String[] {"1.00000\t0.00000\t0.20000", "1.00000\t0.00000"})
      {
         f.theDesignText.setText(sText + sRow + GlobalSettings.sLineTerminator);
         // Choosing the velocity display and firing its item event on the event thread must not go
         // through: the text stays as typed and the pressure box is selected again.
         f.theCBGroup.setSelectedCheckbox(f.theVelocityCB);
         EventQueue.invokeAndWait(() -> f.itemStateChanged(new java.awt.event.ItemEvent(f.theVelocityCB,
               java.awt.event.ItemEvent.ITEM_STATE_CHANGED, f.theVelocityCB, java.awt.event.ItemEvent.SELECTED)));
         assertEquals(sText + sRow + GlobalSettings.sLineTerminator, f.theDesignText.getText());
         assertEquals(f.thePressureCB, f.theCBGroup.getSelectedCheckbox());
      }
      // Closes the details window by calling its listener directly rather than through a real
      // window event.
      EventQueue.invokeAndWait(() -> f.windowClosing(null));
      // a target of another element is refused and the section's own element stays the design's
      Path theOther = Files.writeString(dir.resolve("e1.xml"), Files.readString(Path.of(sTarget)).replace("<element>0", "<element>1"));
      // run rather than runOk, because this line is expected to be refused; the Design run after
      // it must still succeed on the section's own element.
      ProgramRunner.run("Design.LoadTarget(\"" + theOther + "\")");
      ok("Design.Design(1:10)");
      ok(NACA0012);
   }

   /** Cl and Cd of a velocity analysis at 2 degrees run after the lines. */
   static double[] velocity(String... sLines) throws Exception
   {
      // A copy one slot longer keeps the caller's array apart from ok's in-place rewriting and
      // puts the analysis last, after all option lines have run.
      String[] sAll = java.util.Arrays.copyOf(sLines, sLines.length + 1);
      sAll[sLines.length] = "Velocity.Analyze(2:2:1:0)";
      ok(sAll);
      // The last row of the results text is the 2° row; its tab-separated cells 1 and 2 are read
      // as Cl and Cd.
      String[] sRows = ProgramRunner.app.theVelocityCard.theResults.getText().split("\n");
      String[] c = sRows[sRows.length - 1].split("\t");
      return new double[] {Double.parseDouble(c[1]), Double.parseDouble(c[2])};
   }

   /** Opens the section moved up by dy. */
   static String shifted(Path dir, double dy) throws Exception
   {
      // First line is the section name, then one 'x y' line per point of element 0 with y raised
      // by dy; a point (1.0, 0.0) with dy 0.3 becomes '1.0 0.3'.
      StringBuilder sb = new StringBuilder("shifted\n");
      for (var pt : ProgramRunner.app.theAirfoil.Element[0].Points)
      {
         sb.append(pt.dX).append(' ').append(pt.dY + dy).append('\n');
      }
      // The file name carries dy, as in s0.3.txt and s-0.3.txt, so the raised and lowered copies
      // do not overwrite each other; writeString returns the path that goes into the Open line.
      return "Geometry.Open(\"" + Files.writeString(dir.resolve("s" + dy + ".txt"), sb) + "\")";
   }

   @Test
   void everyOptionReachesTheAnalysisAndSaveAllLoadAllRoundTrip(@TempDir Path dir) throws Exception
   {
      JavaFoil app = ProgramRunner.start();
      // Reference Cl of plain NACA 0012; each later velocity call first undoes the option set by
      // the previous one, then sets the next.
      double dCl = velocity(NACA0012)[0];
      // At Mach 0.5 compressibility must raise Cl by more than 10 %.
      assertTrue(velocity("Options.MachNumber(0.5)")[0] > 1.1 * dCl);
      // 0.75 is cos²30°, the factor this check expects from 30° of sweep, within 0.01.
      assertEquals(0.75 * dCl, velocity("Options.MachNumber(0)", "Options.SweepAngle(30)")[0], 0.01);
      // Aspect ratio 6 must take Cl below 80 %, and the rotation setting must move it by more than
      // 0.05.
      assertTrue(velocity("Options.SweepAngle(0)", "Options.AspectRatio(6)")[0] < 0.8 * dCl);
      assertTrue(Math.abs(velocity("Options.AspectRatio(0)", "Options.Rotation(0.25:0:0.1)")[0] - dCl) > 0.05);
      // Ground effect is measured on a copy raised 0.3 above the plane; dFree is that copy's Cl
      // with ground effect off.
      ok("Options.Rotation(0:0:0)", shifted(dir, 0.3));
      double dFree = velocity()[0];
      assertTrue(Math.abs(velocity("Options.GroundEffect(1)")[0] - dFree) > 0.01);
      // With aspect ratio 6, the drag must depend on height over span.
      assertNotEquals(velocity("Options.AspectRatio(6)", "Options.HeightOverSpan(0.05)")[1], velocity("Options.HeightOverSpan(0.5)")[1]);
      ok("Options.AspectRatio(0)", NACA0012);
      ok(shifted(dir, -0.3)); // below the free surface
      assertTrue(Math.abs(velocity("Options.GroundEffect(2)")[0] - dFree) > 0.01);
      // Everything changed so far is put back; UserMethod(0.12:0) only has to be accepted.
      ok("Options.GroundEffect(0)", NACA0012, "Options.UserMethod(0.12:0)");

      // density: at a given wing loading Re grows with 1/sqrt(density)
      double[] dRe = new double[2];
      // Density 1.2, then 0.6. At a fixed wing loading V grows as 1/sqrt(density), and Re is
      // expected to grow the same way, so halving the density gives a ratio of sqrt(2) ≈ 1.414.
      for (int i = 0; i < 2; i++)
      {
         ok("Options.Density(" + (1.2 / (i + 1)) + ")", "Aircraft.Analyze(50:50:0:4:4:1:100:100:0:0:0.2)");
         // Row 2, cell 1 of the aircraft card's first table is read as Re.
         dRe[i] = Double.parseDouble(app.theAircraftCard.theTable[0].getText().split("\n")[2].split("\t")[1]);
      }
      assertEquals(Math.sqrt(2), dRe[1] / dRe[0], 0.01);
      // Back to 1.221, the density that PolarJobsTest uses in its Reynolds formula.
      ok("Options.Density(1.221)");

      // stall model: Cl at 16 degrees; transition model: upper transition at 4
      String sPolar = "Polar.Analyze(1000000:1000000:0:4:16:12:100:100:0:0)";
      ok("Options.StallModel(2)", "Options.TransitionModel(8)", sPolar);
      // The aircraft card must show the stall model that was chosen by script.
      assertEquals("2", app.theAircraftCard.getStallModelText());
      String sTable = app.thePolarCard.theTable[0].getText();
      ok("Options.StallModel(0)", "Options.TransitionModel(1)", sPolar);
      // Splitting on tabs and newlines flattens the table into one array, so indices 26 and 34
      // count through the header and both rows; both cells must differ between the two model
      // settings.
      String[] sOld = sTable.split("[\t\n]"), sNew = app.thePolarCard.theTable[0].getText().split("[\t\n]");
      assertTrue(!sOld[26].equals(sNew[26]) && !sOld[34].equals(sNew[34]), sTable);

      // country: decimal comma on screen and in script arguments, then back
      double[] dUS = velocity("Options.MachNumber(0.3)");
      // With country 2 the script arguments themselves use decimal commas, as in 2,0; ':' still
      // becomes the argument separator.
      ok("Options.Country(2)", "Velocity.Analyze(2,0:2,0:1:0)");
      assertEquals("0,3", app.getMachText());
      // the plots' tick labels follow the chosen country too
      Field theFormat = XYCanvas.class.getDeclaredField("m_Format");
      theFormat.setAccessible(true);
      assertEquals("0,5", ((NumberFormat) theFormat.get(app.theVelocityCard.theVelocity)).format(0.5));
      // The same Cl must show up with a comma, e.g. a value printed 0.262 in US format must appear
      // as 0,262.
      assertTrue(app.theVelocityCard.theResults.getText().contains(String.format("%.3f", dUS[0]).replace('.', ',')));
      ok("Options.Country(0)");
      assertEquals("0.3", app.getMachText());

      // Save all, change, Load all: every card's fields come back
      ok("Velocity.Analyze(1:3:1:0)", "Options.SweepAngle(5)");
      // The step count is typed straight into the design card, so that Save all has a field from
      // that card to carry.
      app.theDesignCard.theText[DesignCard.IDX_STEPCOUNT].setText("7");
      OptionsCard o = app.theOptionsCard;
      // Save a, change velocity, sweep, Mach and step count, Load a, Save b: identical files show
      // that loading restored every field that saving writes.
      press(o, o.theSaveAllButton, dir.resolve("a.jfdata"));
      ok("Velocity.Analyze(4:8:2:0)", "Options.SweepAngle(0)", "Options.MachNumber(0)");
      app.theDesignCard.theText[DesignCard.IDX_STEPCOUNT].setText("5");
      press(o, o.theLoadAllButton, dir.resolve("a.jfdata"));
      press(o, o.theSaveAllButton, dir.resolve("b.jfdata"));
      assertEquals(Files.readString(dir.resolve("a.jfdata")), Files.readString(dir.resolve("b.jfdata")));
      assertTrue(Files.readString(dir.resolve("b.jfdata")).contains("<StepCount>7</StepCount>"));
      ok("Options.SweepAngle(0)", "Options.MachNumber(0)");
   }

   @Test
   void scriptWindowButtonsVariablesAndAScriptFileAtStart(@TempDir Path dir) throws Exception
   {
      JavaFoil app = ProgramRunner.start();
      // The script window is created on the event thread, then cleared so that only the recording
      // lands in it.
      EventQueue.invokeAndWait(app::showScript);
      ScriptFrame f = app.theScriptFrame;
      f.setScript("");
      // Record on, press the design Setup button, Record off: the text must contain the options
      // lines Country(0) and MachNumber(0) and end with Design.Init(0.000).
      press(f, f.theRecordButton, null);
      press(app.theDesignCard, app.theDesignCard.theSetupButton, null);
      press(f, f.theRecordButton, null);
      String sRec = f.getScript();
      assertTrue(sRec.contains("Options.Country(0)\nOptions.MachNumber(0)\n") && sRec.endsWith("Design.Init(0.000)\n"), sRec);
      // Save and Open go through the file dialog; the reopened text must match the recording
      // exactly.
      press(f, f.theSaveButton, dir.resolve("rec.jfscript"));
      f.setScript("");
      press(f, f.theOpenButton, dir.resolve("rec.jfscript"));
      assertEquals(sRec, f.getScript());
      // a script that cannot be written is reported
      Predicate<Window> isBox = w -> w instanceof MessageBox && w.isShowing();
      long nBoxes = Arrays.stream(Window.getWindows()).filter(isBox).count();
      // A directory with a script file name makes the write fail; exactly one more showing
      // MessageBox is expected, counted before and after.
      Files.createDirectory(dir.resolve("sub.jfscript"));
      press(f, f.theSaveButton, dir.resolve("sub.jfscript"));
      assertEquals(nBoxes + 1, Arrays.stream(Window.getWindows()).filter(isBox).count());
      // The boxes are disposed so that no window is left showing for later tests.
      Arrays.stream(Window.getWindows()).filter(isBox).forEach(Window::dispose);

      // a = 8, b = 9, c = sqrt 9 = 3, d = 24, e = 6, f = 6 - cos 0 = 5, g = 5 + sin 0 = 5, h = 5 -
      // tan 0 = 5, so the aspect ratio must read 5; square brackets hold function arguments.
      f.setScript("a = 2^3\nb = a+1\nc = sqrt[b]\nd = c*a\ne = d/4\nf = e-cos[0]\ng = f+sin[0]\nh = g-tan[0]\nOptions.AspectRatio(h)\n");
      press(f, f.theRunButton, null);
      assertEquals("5", app.getAspectRatioText());
      f.setScript("Options.AspectRatio(1)\nOptions.AspectRatio(0)\n");
      // With the caret at position 3, inside the first line, Step must run only that line, so the
      // aspect ratio reads 1.
      f.theScriptText.setCaretPosition(3);
      press(f, f.theStepButton, null);
      assertEquals("1", app.getAspectRatioText());
      ok("Options.AspectRatio(0)");
      EventQueue.invokeAndWait(() -> f.windowClosing(null));

      // Script=file at start: the log records each line, Exit ends the program
      Path log = dir.resolve("run.log"), out = dir.resolve("v.txt"), script = dir.resolve("s.jfscript");
      // Script for a separate JVM: its colons become File.pathSeparator between arguments, and m =
      // 1/5 goes in as the Mach number, so the saved velocity file must show 0.2.
      Files.writeString(script, ("SetLogFile(\"" + log + "\")\nm = 1/5\nOptions.MachNumber(m)\n"
            + "Velocity.Analyze(2:2:1:0)\nVelocity.Save(\"" + out + "\")\nExit\n").replace(":", File.pathSeparator));
      // Class path: where JavaFoil.class was loaded from, plus the directory three levels above
      // Localized.properties, which is the root above its MH/JavaFoil folders, joined by the
      // platform path separator.
      String sPath = new File(JavaFoil.class.getProtectionDomain().getCodeSource().getLocation().toURI()) + File.pathSeparator
            + new File(JavaFoil.class.getResource("Localized.properties").toURI()).getParentFile().getParentFile().getParent();
      // The child gets its own preference root in the temp directory and a fixed en_US locale; its
      // output is discarded.
      Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
            "-Djava.util.prefs.userRoot=" + dir.resolve("prefs"), "-Duser.language=en", "-Duser.country=US",
            "-cp", sPath, "MH.JavaFoil.JavaFoil", "Script=" + script).redirectErrorStream(true)
            .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
      // Exit must end the child within 120 s with status 0; the log must hold five lines, all
      // starting with the success prefix.
      assertTrue(p.waitFor(120, TimeUnit.SECONDS));
      assertEquals(0, p.exitValue());
      var sLog = Files.readAllLines(log);
      assertEquals(5, sLog.size(), sLog.toString());
      assertTrue(sLog.stream().allMatch(x -> x.startsWith("Succesful")), sLog.toString());
      assertTrue(Files.readString(out).contains("Mach number\t0.2"));
   }
}
