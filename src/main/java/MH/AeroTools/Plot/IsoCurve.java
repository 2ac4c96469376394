package MH.AeroTools.Plot;

import java.util.ArrayList;

// contour lines of a scalar field on a regular grid (marching squares, segments chained into
// polylines); value(ix,iy) = grid[ix + iy*nx], curves come in fractional grid index units
public class IsoCurve
{
   private double[] m_Grid;
   private int m_nX;
   private int m_nY;
   private double m_dLevel;
   // polylines of the current level, handed out one by one
   private ArrayList<double[]> m_Curves = new ArrayList<double[]>();
   private int m_nNext = 0;

   /**
    * grid must hold at least nx * ny values; with nx or ny below 2 there are no cells and no
    * curves.
    */
   public IsoCurve(double[] grid, int nx, int ny)
   {
      m_Grid = grid;
      m_nX = nx;
      m_nY = ny;
   }

   // select the level and restart the enumeration of its curves
   public void setValue(double dLevel)
   {
      m_dLevel = dLevel;
      m_Curves.clear();
      m_nNext = 0;
      trace();
   }

   // next curve as [x0, y0, x1, y1, ...], closed curves repeat their first point; null when done
   public double[] getCurve()
   {
      // Returns null until setValue has run.
      if (m_nNext < m_Curves.size())
      {
         return m_Curves.get(m_nNext++);
      }
      return null;
   }

   private double value(int ix, int iy)
   {
      return m_Grid[ix + iy * m_nX];
   }

   private boolean above(double d)
   {
      // A value equal to the level counts as above, so an edge is crossed only when one end lies
      // strictly below.
      return d >= m_dLevel;
   }

   // edge ids: 2*node for the edge to the right of a node, 2*node+1 for the edge above it
   private int edgeRight(int ix, int iy)
   {
      return 2 * (ix + iy * m_nX);
   }

   private int edgeUp(int ix, int iy)
   {
      return 2 * (ix + iy * m_nX) + 1;
   }

   // crossing point of the level on an edge, as x and y in grid units
   private double[] crossing(int nEdge)
   {
      int nNode = nEdge / 2;
      int ix = nNode % m_nX;
      int iy = nNode / m_nX;
      double d0 = value(ix, iy);
      if (nEdge % 2 == 0)
      {
         // On a crossed edge the ends differ, so t is finite and within [0, 1]; ends 2 and 6 at
         // level 3 give t = 0.25.
         double t = (m_dLevel - d0) / (value(ix + 1, iy) - d0);
         return new double[] { ix + t, iy };
      }
      double t = (m_dLevel - d0) / (value(ix, iy + 1) - d0);
      return new double[] { ix, iy + t };
   }

   private void trace()
   {
      // segments as pairs of edge ids
      ArrayList<int[]> theSegments = new ArrayList<int[]>();
      for (int iy = 0; iy < m_nY - 1; iy++)
      {
         for (int ix = 0; ix < m_nX - 1; ix++)
         {
            double a = value(ix, iy);
            double b = value(ix + 1, iy);
            double c = value(ix + 1, iy + 1);
            double d = value(ix, iy + 1);
            boolean bA = above(a), bB = above(b), bC = above(c), bD = above(d);
            // crossed edges counterclockwise: bottom, right, top, left
            int[] nEdges = new int[4];
            int n = 0;
            if (bA != bB) nEdges[n++] = edgeRight(ix, iy);
            if (bB != bC) nEdges[n++] = edgeUp(ix + 1, iy);
            if (bC != bD) nEdges[n++] = edgeRight(ix, iy + 1);
            if (bD != bA) nEdges[n++] = edgeUp(ix, iy);
            // Sign changes around a cell come in pairs, so n is 0, 2 or 4.
            if (n == 2)
            {
               theSegments.add(new int[] { nEdges[0], nEdges[1] });
            }
            else if (n == 4)
            {
               // saddle: the cell centre decides which corners are joined
               if (above(0.25 * (a + b + c + d)) == bA)
               {
                  // a and c are joined, so the lines cut off corners b and d
                  theSegments.add(new int[] { nEdges[0], nEdges[1] });
                  theSegments.add(new int[] { nEdges[2], nEdges[3] });
               }
               else
               {
                  // Otherwise b and d are joined, and the lines cut off corners a (left, bottom)
                  // and c (right, top).
                  theSegments.add(new int[] { nEdges[3], nEdges[0] });
                  theSegments.add(new int[] { nEdges[1], nEdges[2] });
               }
            }
         }
      }

      // every edge belongs to at most two segments
      int nEdgeCount = 2 * m_nX * m_nY;
      // An inner edge is shared by two cells, while a border edge belongs to one.
      int[] nFirst = new int[nEdgeCount];
      int[] nSecond = new int[nEdgeCount];
      java.util.Arrays.fill(nFirst, -1);
      java.util.Arrays.fill(nSecond, -1);
      for (int s = 0; s < theSegments.size(); s++)
      {
         for (int nEdge : theSegments.get(s))
         {
            if (nFirst[nEdge] < 0) nFirst[nEdge] = s;
            else nSecond[nEdge] = s;
         }
      }

      boolean[] bUsed = new boolean[theSegments.size()];
      // open curves start at an edge with a single segment, closed ones anywhere
      for (int nPass = 0; nPass < 2; nPass++)
      {
         for (int s = 0; s < theSegments.size(); s++)
         {
            if (bUsed[s]) continue;
            int[] seg = theSegments.get(s);
            int nStart = seg[0];
            // Open curves go first so that none is started mid-way and split in two; an edge with
            // no second segment lies on the grid border.
            if (nPass == 0)
            {
               if (nSecond[seg[0]] < 0) nStart = seg[0];
               else if (nSecond[seg[1]] < 0) nStart = seg[1];
               else continue;
            }
            m_Curves.add(chain(theSegments, nFirst, nSecond, bUsed, s, nStart));
         }
      }
   }

   // follow the segments from edge nEdge of segment s until the curve ends or closes
   private double[] chain(ArrayList<int[]> theSegments, int[] nFirst, int[] nSecond,
                          boolean[] bUsed, int s, int nEdge)
   {
      ArrayList<double[]> thePoints = new ArrayList<double[]>();
      thePoints.add(crossing(nEdge));
      while (s >= 0)
      {
         bUsed[s] = true;
         int[] seg = theSegments.get(s);
         nEdge = (seg[0] == nEdge) ? seg[1] : seg[0];
         thePoints.add(crossing(nEdge));
         int nNext = (nFirst[nEdge] == s) ? nSecond[nEdge] : nFirst[nEdge];
         // The walk stops at the border or at a used segment; a closed loop stops at its start,
         // having added its first point again.
         s = (nNext >= 0 && !bUsed[nNext]) ? nNext : -1;
      }
      double[] dCurve = new double[2 * thePoints.size()];
      for (int i = 0; i < thePoints.size(); i++)
      {
         dCurve[2 * i] = thePoints.get(i)[0];
         dCurve[2 * i + 1] = thePoints.get(i)[1];
      }
      return dCurve;
   }
}
