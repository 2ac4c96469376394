package MH.JavaFoil;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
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
   void setPivotScriptLineChangesThePivotText() throws Exception
   {
      ProgramRunner.runOk("Modify.SetPivot(40" + ProgramRunner.sep() + "5)");
      assertEquals("40", ProgramRunner.app.getPivotXText());
      assertEquals("5", ProgramRunner.app.getPivotYText());
      ProgramRunner.runOk("Modify.SetPivot(25" + ProgramRunner.sep() + "0)");
   }
}
