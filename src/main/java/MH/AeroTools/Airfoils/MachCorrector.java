package MH.AeroTools.Airfoils;

// Isentropic relations for air (gamma = 1.4) between pressure coefficient, local speed ratio
// v/V and local Mach number, for a given free-stream Mach number.
// The pairs CpLocalV/VLocalCp and CpLocalMach/MachLocalCp invert each other. Every method takes
// a Mach number below 1e-6 as 1e-6: that is the incompressible limit (Cp = 1 - v^2) and keeps the
// results finite at Mach 0, where the local Mach numbers come out near 0. Values beyond vacuum
// are clamped.
public class MachCorrector
{
   private static final double GAMMA = 1.4;
   private static final double MACH_MIN = 1.0e-6;
   // smallest argument of log1p, i.e. a pressure just above vacuum
   private static final double VACUUM = -1.0 + 1.0e-15;

   private static double machSquared(double dMach)
   {
      // All formulas divide by M^2, so this floor keeps Mach 0 finite.
      double M = Math.max(dMach, MACH_MIN);
      return M * M;
   }

   // Cp from the local speed ratio v/V
   public static double CpLocalV(double dMach, double dV)
   {
      double M2 = machSquared(dMach);
      // Example: Mach 0.5 and v = 0 give x = 0.05 and Cp = 5.714 * (1.05^3.5 - 1) = 1.064, the
      // stagnation Cp.
      double x = Math.max(0.5 * (GAMMA - 1.0) * M2 * (1.0 - dV * dV), VACUUM);
      // expm1 and log1p keep the small differences near Mach 1e-6. A direct pow would cancel there
      // to 0.
      return 2.0 / (GAMMA * M2) * Math.expm1(GAMMA / (GAMMA - 1.0) * Math.log1p(x));
   }

   // local speed ratio v/V from Cp (inverse of CpLocalV); 0 above the stagnation pressure
   public static double VLocalCp(double dMach, double dCp)
   {
      double M2 = machSquared(dMach);
      double x = Math.max(0.5 * GAMMA * M2 * dCp, VACUUM);
      double v2 = 1.0 - 2.0 / ((GAMMA - 1.0) * M2) * Math.expm1((GAMMA - 1.0) / GAMMA * Math.log1p(x));
      // v2 goes negative only for Cp above the stagnation value.
      return Math.sqrt(Math.max(v2, 0.0));
   }

   // local Mach number from Cp
   public static double MachLocalCp(double dMach, double dCp)
   {
      double M2 = machSquared(dMach);
      double a = Math.log1p(0.5 * (GAMMA - 1.0) * M2);
      double b = (GAMMA - 1.0) / GAMMA * Math.log1p(Math.max(0.5 * GAMMA * M2 * dCp, VACUUM));
      // Example: Cp = 0 gives b = 0, so the local Mach number equals the free-stream one.
      double Ml2 = 2.0 / (GAMMA - 1.0) * Math.expm1(a - b);
      return Math.sqrt(Math.max(Ml2, 0.0));
   }

   // Cp from the local Mach number (inverse of MachLocalCp)
   public static double CpLocalMach(double dMach, double dMachLocal)
   {
      double M2 = machSquared(dMach);
      double a = Math.log1p(0.5 * (GAMMA - 1.0) * M2);
      double b = Math.log1p(0.5 * (GAMMA - 1.0) * dMachLocal * dMachLocal);
      // A local Mach number of 1 gives the critical Cp. For example, Mach 0.7 gives 2.915 *
      // expm1(-0.311) = -0.779.
      return 2.0 / (GAMMA * M2) * Math.expm1(GAMMA / (GAMMA - 1.0) * (a - b));
   }

   // local Mach number from the local speed ratio v/V
   public static double MachLocalV(double dMach, double dV)
   {
      double M2 = machSquared(dMach);
      double d = 1.0 + 0.5 * (GAMMA - 1.0) * M2 * (1.0 - dV * dV);
      // d <= 0 only for v^2 >= 1 + 5/M^2. The floor keeps the square root and the division finite
      // there.
      return Math.sqrt(M2) * dV / Math.sqrt(Math.max(d, 1.0e-12));
   }
}
