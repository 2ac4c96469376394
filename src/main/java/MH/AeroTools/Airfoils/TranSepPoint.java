package MH.AeroTools.Airfoils;

// a transition or separation point on the surface (dX, dY) with the boundary-layer values there
public class TranSepPoint extends DoublePoint
{
   /**
    * Plain public fields; nothing here keeps them consistent with each other.
    */
   public double Delta_1;
   public double Delta_2;
   public double Delta_3;
   public double H_12;
   public double H_32;
   public double Cf;
}
