package MH.AeroTools.Airfoils;

// a point or a vector in the plane, with public coordinates
public class DoublePoint
{
   public double dX;
   public double dY;

   public DoublePoint()
   {
      this(0.0, 0.0);
   }

   public DoublePoint(double x, double y)
   {
      dX = x;
      dY = y;
   }

   /**
    * The coordinates are copied, so later changes to p do not move this point.
    */
   public DoublePoint(DoublePoint p)
   {
      this(p.dX, p.dY);
   }

   // Euclidean length of the vector
   public double getLength()
   {
      return Math.sqrt(dX * dX + dY * dY);
   }

   // rescale in place, keeping the direction; a zero vector stays zero
   public void setLength(double dLength)
   {
      // A zero vector has no direction and is left as it is, which also avoids dividing by zero.
      // For example (3, 4) set to length 10 becomes (6, 8).
      double dOld = getLength();
      if (dOld > 0.0)
      {
         dX *= dLength / dOld;
         dY *= dLength / dOld;
      }
   }

   // componentwise minimum, in place
   public void min(DoublePoint p)
   {
      dX = Math.min(dX, p.dX);
      dY = Math.min(dY, p.dY);
   }

   // componentwise maximum, in place
   public void max(DoublePoint p)
   {
      dX = Math.max(dX, p.dX);
      dY = Math.max(dY, p.dY);
   }

   /**
    * Componentwise difference, in place; p itself is not changed.
    */
   public void subtract(DoublePoint p)
   {
      dX -= p.dX;
      dY -= p.dY;
   }

   /**
    * Shifts the point by (dx, dy) in place.
    */
   public void add(double dx, double dy)
   {
      dX += dx;
      dY += dy;
   }

   // "x y" with '.' decimals, whatever the locale
   public String toString()
   {
      return dX + "\t" + dY;
   }
}
