package MH.AeroTools.Airfoils;

// thrown by PanelAnalysis when the section touches or crosses the ground plane (or the free
// surface) y = 0
public class GroundEffectException extends Exception
{
   /**
    * Checked, so every caller of setAlfa, setPivot or calculateForces has to handle a section that
    * reaches the plane.
    */
   public GroundEffectException()
   {
      super("the section reaches the plane y = 0");
   }
}
