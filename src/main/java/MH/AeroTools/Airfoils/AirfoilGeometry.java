package MH.AeroTools.Airfoils;

import MH.MHPackageGlobals;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Vector;
import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

// An airfoil made of one or more elements, with a name and the ground and Froude effect flags
// for the panel analysis.
public class AirfoilGeometry
{
   public AirfoilElement[] Element;
   private String m_sName;
   private boolean m_bGroundEffect;
   private boolean m_bFroudeEffect;

   // image pixels darker than this belong to the body
   public static final int DEFAULT_THRESHOLD = 0x3D;
   // point count of a traced outline with more points
   private static final int TRACE_POINTS = 101;
   // a line with x at or above this value separates elements
   private static final double ELEMENT_MARKER = 999.0;

   public AirfoilGeometry()
   {
      // No elements also marks a failed read or an image without body pixels.
      Element = new AirfoilElement[0];
      m_sName = "";
   }

   // deep copy
   public AirfoilGeometry(AirfoilGeometry src)
   {
      Element = new AirfoilElement[src.Element.length];
      for (int i = 0; i < Element.length; i++)
      {
         Element[i] = new AirfoilElement(src.Element[i]);
      }
      m_sName = src.m_sName;
      m_bGroundEffect = src.m_bGroundEffect;
      m_bFroudeEffect = src.m_bFroudeEffect;
   }

   // replaces all elements by one element of the first n points
   public void setPoints(int n, double[] x, double[] y)
   {
      DoublePoint[] thePoints = new DoublePoint[n];
      for (int i = 0; i < n; i++)
      {
         thePoints[i] = new DoublePoint(x[i], y[i]);
      }
      Element = new AirfoilElement[] { new AirfoilElement(thePoints) };
   }

   // every element gets exactly n points
   public void ReSpline(int n)
   {
      for (int i = 0; i < Element.length; i++)
      {
         Element[i].ReSpline(n);
      }
   }

   public int getElementCount()
   {
      return Element.length;
   }

   public String getName()
   {
      return m_sName;
   }

   public void setName(String s)
   {
      m_sName = (s == null) ? "" : s;
   }

   public void setGroundEffect(boolean b)
   {
      m_bGroundEffect = b;
   }

   public void setFroudeEffect(boolean b)
   {
      m_bFroudeEffect = b;
   }

   public boolean isGroundEffect()
   {
      return m_bGroundEffect;
   }

   public boolean isFroudeEffect()
   {
      return m_bFroudeEffect;
   }

   // even-odd test against the closed polygon of every element
   public boolean IsPointInside(DoublePoint p)
   {
      for (int e = 0; e < Element.length; e++)
      {
         DoublePoint[] pts = Element[e].Points;
         boolean bInside = false;
         // j trails i, so the first edge tested is the closing edge from the last point to point
         // 0. Horizontal edges fail the first test, so the division never sees a zero.
         for (int i = 0, j = pts.length - 1; i < pts.length; j = i++)
         {
            if (((pts[i].dY > p.dY) != (pts[j].dY > p.dY))
                && (p.dX < pts[j].dX + (pts[i].dX - pts[j].dX) * (p.dY - pts[j].dY) / (pts[i].dY - pts[j].dY)))
            {
               bInside = !bInside;
            }
         }
         // A point counts as inside as soon as any single element contains it.
         if (bInside)
         {
            return true;
         }
      }
      return false;
   }

   // the coordinates of all elements in the GUI locale, separated by marker lines; no name
   public String toString()
   {
      NumberFormat theFormat = NumberFormat.getInstance(MHPackageGlobals.getLocale());
      theFormat.setGroupingUsed(false);
      theFormat.setMinimumFractionDigits(6);
      theFormat.setMaximumFractionDigits(6);
      String sLT = System.lineSeparator();
      StringBuilder sb = new StringBuilder();
      for (int e = 0; e < Element.length; e++)
      {
         if (e > 0)
         {
            // The separator line is read back by parseText as an element break, because its x is
            // at least ELEMENT_MARKER.
            sb.append(formatLine(theFormat, 999.9, 999.9)).append(sLT);
         }
         for (int i = 0; i < Element[e].PointCount; i++)
         {
            sb.append(formatLine(theFormat, Element[e].Points[i].dX, Element[e].Points[i].dY)).append(sLT);
         }
      }
      return sb.toString();
   }

   // " x  y" with a sign column
   private static String formatLine(NumberFormat theFormat, double x, double y)
   {
      // values that round to zero are written without a minus sign
      String sX = theFormat.format(Math.abs(x) < 0.5e-6 ? 0.0 : x);
      String sY = theFormat.format(Math.abs(y) < 0.5e-6 ? 0.0 : y);
      // The sign column keeps the columns aligned. Example: x = 0.5, y = -0.01 gives " 0.500000
      // -0.010000".
      return (sX.startsWith("-") ? "" : " ") + sX + (sY.startsWith("-") ? " " : "  ") + sY;
   }

   // parses coordinate text in the GUI locale; a first line that is no point gives the name
   public void fromString(String sName, String sText)
   {
      NumberFormat theFormat = NumberFormat.getInstance(MHPackageGlobals.getLocale());
      theFormat.setGroupingUsed(false);
      parseText(sName, sText, theFormat);
   }

   // theFormat null means '.' decimals
   private void parseText(String sName, String sText, NumberFormat theFormat)
   {
      Vector<AirfoilElement> theElements = new Vector<AirfoilElement>();
      Vector<DoublePoint> thePoints = new Vector<DoublePoint>();
      boolean bFirstLine = true;
      for (String sLine : sText.split("\r\n|\r|\n"))
      {
         if (sLine.trim().length() == 0)
         {
            continue;
         }
         DoublePoint p = parsePoint(sLine, theFormat);
         if (p == null)
         {
            // Only the first non-blank line can name the airfoil. Later lines that are not points
            // are dropped, and without such a line the sName argument stays.
            if (bFirstLine)
            {
               sName = sLine.trim();
            }
         }
         else if (p.dX >= ELEMENT_MARKER)
         {
            // Consecutive markers or a marker after fewer than 3 points create no element, because
            // addElement drops short groups.
            addElement(theElements, thePoints);
         }
         else
         {
            thePoints.add(p);
         }
         bFirstLine = false;
      }
      // The last group has no marker line after it.
      addElement(theElements, thePoints);
      Element = theElements.toArray(new AirfoilElement[0]);
      setName(sName);
   }

   // closes the collected points as an element if it has at least 3 points
   private static void addElement(Vector<AirfoilElement> theElements, Vector<DoublePoint> thePoints)
   {
      if (thePoints.size() >= 3)
      {
         theElements.add(new AirfoilElement(thePoints.toArray(new DoublePoint[0])));
      }
      // Cleared in every case, so rejected points do not carry into the next element.
      thePoints.clear();
   }

   // the first two numbers of a line, separated by whitespace or ';', or null
   private static DoublePoint parsePoint(String sLine, NumberFormat theFormat)
   {
      // The line is trimmed first, because leading whitespace would otherwise give an empty first
      // token. Tokens after the second are ignored.
      String[] sTokens = sLine.trim().split("[\\s;]+");
      if (sTokens.length < 2)
      {
         return null;
      }
      double x = parseNumber(sTokens[0], theFormat);
      double y = parseNumber(sTokens[1], theFormat);
      if (Double.isNaN(x) || Double.isNaN(y))
      {
         return null;
      }
      return new DoublePoint(x, y);
   }

   private static double parseNumber(String s, NumberFormat theFormat)
   {
      if (theFormat == null)
      {
         try
         {
            return Double.parseDouble(s);
         }
         catch (NumberFormatException e)
         {
            return Double.NaN;
         }
      }
      // a leading number is enough, so "999.9" still reads as a marker in a comma locale
      ParsePosition thePos = new ParsePosition(0);
      // Text after the leading number is ignored. A token without a leading number gives null and
      // so NaN.
      Number theNumber = theFormat.parse(s, thePos);
      return (theNumber == null) ? Double.NaN : theNumber.doubleValue();
   }

   public void fromFile(String sPath)
   {
      fromFile(sPath, DEFAULT_THRESHOLD);
   }

   // reads a coordinate text file ('.' decimals), an XML file written by toXML() or an image;
   // nThreshold is the brightness below which image pixels belong to the body
   public void fromFile(String sPath, int nThreshold)
   {
      File theFile = new File(sPath);
      String sFileName = theFile.getName();
      // Greater than 0, so a name starting with '.' keeps its whole name.
      if (sFileName.lastIndexOf('.') > 0)
      {
         sFileName = sFileName.substring(0, sFileName.lastIndexOf('.'));
      }
      // The extension is tested in lower case, so ".PNG" also counts as an image.
      String sLower = sPath.toLowerCase();
      try
      {
         if (sLower.endsWith(".png") || sLower.endsWith(".gif") || sLower.endsWith(".bmp") || sLower.endsWith(".jpg"))
         {
            traceImage(ImageIO.read(theFile), nThreshold);
            setName(sFileName);
         }
         else
         {
            String sText = new String(Files.readAllBytes(theFile.toPath()), StandardCharsets.UTF_8);
            // Any text whose first non-blank character is '<' is treated as XML.
            if (sText.trim().startsWith("<"))
            {
               parseXML(sText);
            }
            else
            {
               // Files always use '.' decimals, independent of the GUI locale.
               parseText(sFileName, sText, null);
            }
         }
      }
      catch (Exception e)
      {
         // Any failure ends with no elements and leaves the name unchanged. This includes
         // ImageIO.read returning null for an unknown format, which fails in traceImage.
         Element = new AirfoilElement[0];
      }
   }

   // the document of toXML()
   private void parseXML(String sText) throws Exception
   {
      Document theDoc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(sText)));
      NodeList theNames = theDoc.getElementsByTagName("name");
      // Only the first <name> is used, and a missing one gives an empty name.
      String sName = (theNames.getLength() > 0) ? theNames.item(0).getTextContent().trim() : "";
      Vector<AirfoilElement> theElements = new Vector<AirfoilElement>();
      Vector<DoublePoint> thePoints = new Vector<DoublePoint>();
      NodeList theElementNodes = theDoc.getElementsByTagName("element");
      for (int e = 0; e < theElementNodes.getLength(); e++)
      {
         NodeList thePointNodes = ((org.w3c.dom.Element) theElementNodes.item(e)).getElementsByTagName("point");
         for (int i = 0; i < thePointNodes.getLength(); i++)
         {
            org.w3c.dom.Element thePoint = (org.w3c.dom.Element) thePointNodes.item(i);
            thePoints.add(new DoublePoint(
               Double.parseDouble(thePoint.getElementsByTagName("x").item(0).getTextContent().trim()),
               Double.parseDouble(thePoint.getElementsByTagName("y").item(0).getTextContent().trim())));
         }
         // The <count> tag is not read. Elements with fewer than 3 points are dropped.
         addElement(theElements, thePoints);
      }
      Element = theElements.toArray(new AirfoilElement[0]);
      setName(sName);
   }

   // outline of the dark body: per pixel column the top-most and bottom-most body pixel;
   // x runs from 0 at the leftmost to 1 at the rightmost body pixel, y up, LE at y = 0
   private void traceImage(BufferedImage theImage, int nThreshold)
   {
      int nWidth = theImage.getWidth();
      int nHeight = theImage.getHeight();
      int[] nTop = new int[nWidth];
      int[] nBottom = new int[nWidth];
      int nLeft = -1;
      int nRight = -1;
      for (int c = 0; c < nWidth; c++)
      {
         nTop[c] = -1;
         for (int r = 0; r < nHeight; r++)
         {
            int nARGB = theImage.getRGB(c, r);
            int nAlpha = (nARGB >>> 24) & 0xFF;
            int nBright = (((nARGB >> 16) & 0xFF) + ((nARGB >> 8) & 0xFF) + (nARGB & 0xFF)) / 3;
            // transparent pixels count as white background
            nBright = 255 - nAlpha * (255 - nBright) / 255;
            if (nBright < nThreshold)
            {
               if (nTop[c] < 0)
               {
                  nTop[c] = r;
               }
               // nBottom is one row past the last body pixel, so a one-pixel column still has
               // height 1.
               nBottom[c] = r + 1;
            }
         }
         if (nTop[c] >= 0)
         {
            if (nLeft < 0)
            {
               nLeft = c;
            }
            nRight = c;
         }
      }
      if (nLeft < 0)
      {
         Element = new AirfoilElement[0];
         return;
      }
      // The body width in pixels, edges included. Example: nLeft = 10, nRight = 109 gives 100
      // pixels and a scale of 0.01.
      double dScale = 1.0 / (nRight + 1 - nLeft);
      // The middle of the leftmost column sets y = 0. Rows grow downward, so dRow0 - row makes y
      // point up.
      double dRow0 = 0.5 * (nTop[nLeft] + nBottom[nLeft]);
      Vector<DoublePoint> thePoints = new Vector<DoublePoint>();
      // upper side from the TE edge to the LE, at pixel column centres
      thePoints.add(new DoublePoint(1.0, (dRow0 - nTop[nRight]) * dScale));
      for (int c = nRight; c >= nLeft; c--)
      {
         if (nTop[c] >= 0)
         {
            thePoints.add(new DoublePoint((c + 0.5 - nLeft) * dScale, (dRow0 - nTop[c]) * dScale));
         }
      }
      // The LE point is at the left edge of the first body column, between the upper and lower
      // sides.
      thePoints.add(new DoublePoint(0.0, 0.0));
      for (int c = nLeft; c <= nRight; c++)
      {
         if (nTop[c] >= 0)
         {
            thePoints.add(new DoublePoint((c + 0.5 - nLeft) * dScale, (dRow0 - nBottom[c]) * dScale));
         }
      }
      thePoints.add(new DoublePoint(1.0, (dRow0 - nBottom[nRight]) * dScale));
      AirfoilElement theElement = new AirfoilElement(thePoints.toArray(new DoublePoint[0]));
      // Outlines with up to TRACE_POINTS points keep every pixel column.
      if (theElement.PointCount > TRACE_POINTS)
      {
         theElement.ReSpline(TRACE_POINTS);
         // the spline may overshoot the pixel range slightly: map x back onto 0..1
         double dMin = 0.0;
         double dMax = 1.0;
         for (DoublePoint p : theElement.Points)
         {
            dMin = Math.min(dMin, p.dX);
            dMax = Math.max(dMax, p.dX);
         }
         theElement.Translate(new DoublePoint(-dMin, 0.0));
         // The same factor on both axes keeps the shape. dMin <= 0 and dMax >= 1, so the factor is
         // at most 1.
         theElement.Scale(new DoublePoint(1.0 / (dMax - dMin), 1.0 / (dMax - dMin)));
      }
      Element = new AirfoilElement[] { theElement };
   }

   // the whole content of an .xml file, read back by fromFile
   public String toXML()
   {
      String sLT = System.lineSeparator();
      StringBuilder sb = new StringBuilder();
      sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>").append(sLT);
      sb.append("<airfoil>").append(sLT);
      // '&' is replaced first, so the entities added afterwards are not escaped again.
      sb.append(" <name>").append(m_sName.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
        .append("</name>").append(sLT);
      sb.append(" <elements>").append(sLT);
      for (int e = 0; e < Element.length; e++)
      {
         sb.append(Element[e].toXML("  "));
      }
      sb.append(" </elements>").append(sLT);
      sb.append("</airfoil>").append(sLT);
      return sb.toString();
   }

   // Java source declaring the name and the coordinate arrays of every element
   public String toJava()
   {
      String sLT = System.lineSeparator();
      StringBuilder sb = new StringBuilder();
      sb.append("// airfoil coordinates, for setPoints(x.length, x, y)").append(sLT);
      // Backslashes are doubled before the quotes are escaped, so the inserted backslashes stay
      // single.
      sb.append("String sName = \"").append(m_sName.replace("\\", "\\\\").replace("\"", "\\\"")).append("\";").append(sLT);
      for (int e = 0; e < Element.length; e++)
      {
         // Element 1 writes x and y, element 2 writes x2 and y2, and so on.
         String sSuffix = (e == 0) ? "" : String.valueOf(e + 1);
         StringBuilder sbX = new StringBuilder();
         StringBuilder sbY = new StringBuilder();
         for (int i = 0; i < Element[e].PointCount; i++)
         {
            String sSep = (i == 0) ? "" : ", ";
            sbX.append(sSep).append(Element[e].Points[i].dX);
            sbY.append(sSep).append(Element[e].Points[i].dY);
         }
         sb.append("// element ").append(e + 1).append(", ").append(Element[e].PointCount).append(" points").append(sLT);
         sb.append("double[] x").append(sSuffix).append(" = {").append(sbX).append("};").append(sLT);
         sb.append("double[] y").append(sSuffix).append(" = {").append(sbY).append("};").append(sLT);
      }
      return sb.toString();
   }
}
