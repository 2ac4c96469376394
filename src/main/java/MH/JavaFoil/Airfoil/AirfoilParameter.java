package MH.JavaFoil.Airfoil;

// base of the named parameters an airfoil shape lists in getParameters()
public abstract class AirfoilParameter
{
   /**
    * Label set by each subclass constructor and shown by its toString.
    */
   protected String m_name;
}
