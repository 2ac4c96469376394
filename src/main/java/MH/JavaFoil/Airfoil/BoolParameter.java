package MH.JavaFoil.Airfoil;

// an on/off parameter of an airfoil shape
public class BoolParameter extends AirfoilParameter
{
   private boolean m_value;

   public BoolParameter(String name, boolean value)
   {
      m_name  = name;
      m_value = value;
   }

   @Override
   public String toString()
   {
      // Shown as label and value, for example "name = false".
      return m_name + " = " + m_value;
   }
}
