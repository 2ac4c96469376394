/*
 * Holds a named numeric airfoil input with its unit, current value, allowed range and step, and
 * renders them as text.
 */
package MH.JavaFoil.Airfoil;

public class DoubleParameter extends AirfoilParameter
{
    private String m_unit;
    private double m_value;
    private double m_min;
    private double m_max;
    private double m_step;
    
    public DoubleParameter(String name, String unit, double value, double min, double max, double step)
    {
        m_name  = name;
        m_unit  = unit;
        m_value = value;
        m_min   = min;
        m_max   = max;
        m_step  = step;
    }
    
    @Override
    public String toString()
    {
        // For example: "THK [%] = 10.0 [0.01 ... 100.0 step 0.5".
        return m_name + " [" + m_unit + "] = " + m_value + " [" + m_min + " ... " + m_max + " step " + m_step;
    }
}
