/*
 * Checks the start state and two script parser rules: the program must show nine named cards and a
 * default section of one element, a blank operand or argument must stop the script with an error
 * before later lines run, and an exponent with a sign must be read as part of the number.
 */
package MH.JavaFoil;

import java.text.NumberFormat;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class JavaFoilTest
{
   @Test
   void startShowsNineCardsAndTheDefaultAirfoil()
   {
      JavaFoil app = ProgramRunner.start();
      assertEquals(9, app.theCardStack.getComponentCount());
      for (String sName : new String[] {"Geometry", "Modify", "Design", "Velocity", "FlowField", "BoundaryLayer", "Polar", "Aircraft", "Options"})
      {
         boolean bFound = false;
         for (java.awt.Component c : app.theCardStack.getComponents())
         {
            bFound |= sName.equals(c.getName());
         }
         assertTrue(bFound, sName);
      }
      assertNotNull(app.theAirfoil);
      assertEquals(1, app.theAirfoil.getElementCount());
      assertTrue(app.theAirfoil.Element[0].PointCount > 10);
   }

   @Test
   void blankOperandOrArgumentStopsTheScriptWithAnError() throws Exception
   {
      String s = ProgramRunner.sep();
      for (String sLine : new String[] {"a = 3 +", "Velocity.Analyze(0" + s + " " + s + "2" + s + "0)"})
      {
         // The second log entry must report the error, and no later line such as the AspectRatio
         // one may appear in the log.
         List<String> theLog = ProgramRunner.run(sLine, "Options.AspectRatio(7)");
         assertTrue(theLog.get(1).startsWith("Script error"), theLog.toString());
         assertFalse(theLog.toString().contains("AspectRatio"), theLog.toString());
      }
      // a signed exponent belongs to the number
      ProgramRunner.runOk("a = 3E+5", "b = 3E-5");
      // Variables are stored as text in the program's locale, so they are parsed back with that
      // locale's format.
      NumberFormat theFormat = NumberFormat.getInstance(GlobalSettings.theLocale);
      assertEquals(3E+5, theFormat.parse(ProgramRunner.app.theVariables.get("a")).doubleValue());
      assertEquals(3E-5, theFormat.parse(ProgramRunner.app.theVariables.get("b")).doubleValue());
   }
}
