package MH.AeroTools.Plot;

// a drawing target that collects vector output as a document; toString() returns the document text
public abstract class ExportGraphics
{
   // open polyline through the first n points, in integer device units with y pointing down
   public abstract void drawPolyline(int[] x, int[] y, int n);
}
