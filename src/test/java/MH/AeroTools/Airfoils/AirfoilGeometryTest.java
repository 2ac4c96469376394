package MH.AeroTools.Airfoils;

import static org.junit.jupiter.api.Assertions.*;

import MH.MHPackageGlobals;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AirfoilGeometryTest
{
   @TempDir
   File theDir;

   // upper TE -> LE -> lower TE, closed TE, 2 % camber, n odd
   static double[][] section(int n, double dThickness, double dShift)
   {
      double[][] xy = new double[2][n];
      int m = (n - 1) / 2;
      for (int i = 0; i < n; i++)
      {
         double x = 0.5 * (1.0 + Math.cos(Math.PI * i / m));
         double yt = 5.0 * dThickness * (0.2969 * Math.sqrt(x) - 0.126 * x - 0.3516 * x * x + 0.2843 * x * x * x - 0.1036 * x * x * x * x);
         double yc = 0.08 * x * (1.0 - x);
         xy[0][i] = x + dShift;
         xy[1][i] = (i <= m) ? yc + yt : yc - yt;
      }
      return xy;
   }

   // a main element and a flap behind it
   static AirfoilGeometry twoElements()
   {
      double[][] a = section(41, 0.12, 0.0);
      double[][] b = section(21, 0.08, 1.05);
      AirfoilGeometry theAirfoil = new AirfoilGeometry();
      theAirfoil.setPoints(b[0].length, b[0], b[1]);
      String sFlap = theAirfoil.toString();
      theAirfoil.setPoints(a[0].length, a[0], a[1]);
      theAirfoil.fromString("Two", theAirfoil.toString() + "\n9999 9999\n" + sFlap);
      return theAirfoil;
   }

   static void assertSame(AirfoilGeometry a, AirfoilGeometry b, double dTol)
   {
      assertEquals(a.getElementCount(), b.getElementCount());
      for (int e = 0; e < a.getElementCount(); e++)
      {
         assertEquals(a.Element[e].PointCount, b.Element[e].PointCount);
         for (int i = 0; i < a.Element[e].PointCount; i++)
         {
            assertEquals(a.Element[e].Points[i].dX, b.Element[e].Points[i].dX, dTol);
            assertEquals(a.Element[e].Points[i].dY, b.Element[e].Points[i].dY, dTol);
         }
      }
   }

   @Test
   void textRoundTrips() throws Exception
   {
      Locale theOld = MHPackageGlobals.getLocale();
      new MHPackageGlobals().setLocale(Locale.GERMANY);
      try
      {
         AirfoilGeometry theAirfoil = twoElements();
         assertEquals(2, theAirfoil.getElementCount());
         String sText = theAirfoil.toString();
         assertTrue(sText.contains(","));

         // name line first; the GeometryCard marker "999.9 999.9" with a '.' in a comma locale
         AirfoilGeometry theCopy = new AirfoilGeometry();
         theCopy.fromString("ignored", "My Foil\n" + sText);
         assertEquals("My Foil", theCopy.getName());
         assertSame(theAirfoil, theCopy, 1e-6);
         String[] sLines = sText.split(System.lineSeparator());
         String sMarked = String.join("\n", java.util.Arrays.copyOf(sLines, 41)) + "\n999.9 999.9\n"
            + String.join("\n", java.util.Arrays.copyOfRange(sLines, 42, sLines.length));
         theCopy.fromString("Other", sMarked);
         assertEquals("Other", theCopy.getName());
         assertSame(theAirfoil, theCopy, 1e-6);

         // the file GeometryCard saves: name line, '.' decimals
         File theFile = new File(theDir, "two.txt");
         Files.write(theFile.toPath(), ("Saved Foil\n" + sText.replaceAll(",", ".") + "\n").getBytes(StandardCharsets.UTF_8));
         theCopy = new AirfoilGeometry();
         theCopy.fromFile(theFile.getPath());
         assertEquals("Saved Foil", theCopy.getName());
         assertSame(theAirfoil, theCopy, 1e-6);
      }
      finally
      {
         new MHPackageGlobals().setLocale(theOld);
      }
   }

   @Test
   void xmlRoundTrip() throws Exception
   {
      AirfoilGeometry theAirfoil = twoElements();
      theAirfoil.setName("A & B <2>");
      File theFile = new File(theDir, "two.xml");
      Files.write(theFile.toPath(), theAirfoil.toXML().getBytes(StandardCharsets.UTF_8));
      AirfoilGeometry theCopy = new AirfoilGeometry();
      theCopy.fromFile(theFile.getPath(), 0x3D);
      assertEquals("A & B <2>", theCopy.getName());
      assertSame(theAirfoil, theCopy, 0.0);
   }

   @Test
   void reSplineKeepsEndsAndLeadingEdge()
   {
      AirfoilGeometry theAirfoil = twoElements();
      AirfoilGeometry theCopy = new AirfoilGeometry(theAirfoil);
      theCopy.ReSpline(51);
      assertEquals(41, theAirfoil.Element[0].PointCount);   // deep copy: the original is untouched
      for (int e = 0; e < 2; e++)
      {
         AirfoilElement a = theAirfoil.Element[e];
         AirfoilElement b = theCopy.Element[e];
         assertEquals(51, b.PointCount);
         assertEquals(51, b.Points.length);
         assertEquals(51, b.ArcLength.length);
         assertEquals(a.Points[0].dX, b.Points[0].dX, 0.0);
         assertEquals(a.Points[0].dY, b.Points[0].dY, 0.0);
         assertEquals(a.Points[a.PointCount - 1].dY, b.Points[50].dY, 0.0);
         // the middle point is the leading edge
         assertEquals(25, b.getLEIndex());
         assertEquals(a.Points[a.getLEIndex()].dX, b.Points[25].dX, 1e-3);
         assertEquals(a.Points[a.getLEIndex()].dY, b.Points[25].dY, 1e-3);
      }
   }

   @Test
   void pointInside()
   {
      AirfoilGeometry theAirfoil = twoElements();
      assertTrue(theAirfoil.IsPointInside(new DoublePoint(0.3, 0.0)));
      assertTrue(theAirfoil.IsPointInside(new DoublePoint(1.3, 0.0)));   // in the flap
      assertFalse(theAirfoil.IsPointInside(new DoublePoint(0.3, 0.1)));
      assertFalse(theAirfoil.IsPointInside(new DoublePoint(-0.01, 0.0)));
      // thin trailing edge: thickness about 0.0012 at x = 0.99
      double yc = 0.08 * 0.99 * 0.01;
      assertTrue(theAirfoil.IsPointInside(new DoublePoint(0.99, yc)));
      assertFalse(theAirfoil.IsPointInside(new DoublePoint(0.99, yc + 0.002)));
      assertFalse(theAirfoil.IsPointInside(new DoublePoint(0.99, yc - 0.002)));
   }

   @Test
   void tracesPng() throws Exception
   {
      // a 12 % section, 600 px long, black on white
      double[][] xy = section(201, 0.12, 0.0);
      int[] px = new int[201];
      int[] py = new int[201];
      for (int i = 0; i < 201; i++)
      {
         px[i] = (int) Math.round(100 + 600 * xy[0][i]);
         py[i] = (int) Math.round(150 - 600 * xy[1][i]);
      }
      BufferedImage theImage = new BufferedImage(800, 300, BufferedImage.TYPE_INT_RGB);
      Graphics2D g = theImage.createGraphics();
      g.setColor(Color.WHITE);
      g.fillRect(0, 0, 800, 300);
      g.setColor(Color.BLACK);
      g.fillPolygon(px, py, 201);
      g.dispose();
      File theFile = new File(theDir, "foil.png");
      ImageIO.write(theImage, "png", theFile);

      AirfoilGeometry theAirfoil = new AirfoilGeometry();
      theAirfoil.fromFile(theFile.getPath(), 0x3D);
      assertEquals(1, theAirfoil.getElementCount());
      AirfoilElement e = theAirfoil.Element[0];
      double dMin = 9.9, dMax = -9.9;
      for (DoublePoint p : e.Points)
      {
         dMin = Math.min(dMin, p.dX);
         dMax = Math.max(dMax, p.dX);
      }
      assertEquals(0.0, dMin, 1e-9);
      assertEquals(1.0, dMax, 1e-9);
      assertEquals(0.12, e.ptThickness.dY, 0.005);
      assertEquals(0.02, e.ptCamber.dY, 0.004);
      // upper trailing edge first, then the upper side
      assertTrue(e.Points[0].dX > 0.99);
      assertTrue(e.Points[e.PointCount / 4].dY > e.Points[3 * e.PointCount / 4].dY);
   }
}
