package MH.AeroTools.Util.Iges;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

// an IGES file: Start, Global, Directory Entry, Parameter Data and Terminate sections,
// fixed 80 column records
public class igesFile
{
   private Vector<entitySpline> m_Entities = new Vector<entitySpline>();

   public igesFile()
   {
   }

   public void addEntity(entitySpline theEntity)
   {
      m_Entities.add(theEntity);
   }

   // the complete file, records separated by "\n"
   @Override
   public String toString()
   {
      Vector<String> theStart = new Vector<String>();
      theStart.add("Airfoil contour, one spline curve per element.");

      // Starts at 0, so a file with no entities gives 0.0 as largest coordinate.
      double dMax = 0.0;
      for (entitySpline theEntity : m_Entities)
      {
         dMax = Math.max(dMax, theEntity.getMaxCoordinate());
      }
      // Locale.ROOT keeps the digits ASCII whatever the default locale.
      String sDate = new SimpleDateFormat("yyyyMMdd.HHmmss", Locale.ROOT).format(new Date());
      // Global fields go in records of at most 72 columns; the parameter lines get 64, leaving
      // room for the back pointer.
      Vector<String> theGlobal = pack(new String[] {
         "1H,", "1H;",
         hollerith("airfoil"),      // product id of the sender
         hollerith("airfoil.iges"), // file name
         hollerith("Java"),         // native system
         hollerith("1.0"),          // preprocessor version
         "32", "38", "6", "308", "15",
         hollerith("airfoil"),      // product id of the receiver
         "1.0",                     // model space scale
         "6", hollerith("M"),       // units: metres
         "1", "0.01",               // line weights
         hollerith(sDate),
         "1.0E-6",                  // resolution
         Double.toString(dMax),     // largest coordinate
         "", "",                    // author, organisation
         "11",                      // IGES 5.3
         "0",                       // drafting standard
         hollerith(sDate)}, 72);

      Vector<String> theDirectory = new Vector<String>();
      Vector<String> theParameters = new Vector<String>();
      for (int k = 0; k < m_Entities.size(); k++)
      {
         // Each entity takes two Directory Entry lines, so its entry starts at an odd sequence
         // number: k=0 gives 1, k=1 gives 3.
         int nDE = 2 * k + 1;
         Vector<String> theLines = pack(m_Entities.elementAt(k).getParameters().toArray(new String[0]), 64);
         // 1-based number of this entity's first P line; if the first entity fills 3 lines, the
         // second starts at 4.
         int nFirstLine = theParameters.size() + 1;
         for (String sLine : theLines)
         {
            // 64 columns of data, a space, then the entity's DE number in 7 columns, filling the
            // 72 data columns.
            theParameters.add(String.format(Locale.ROOT, "%-64s %7d", sLine, nDE));
         }
         theDirectory.add(String.format(Locale.ROOT, "%8d%8d%8d%8d%8d%8d%8d%8d%8s",
                          entitySpline.ENTITY_TYPE, nFirstLine, 0, 1, 0, 0, 0, 0, "00000000"));
         theDirectory.add(String.format(Locale.ROOT, "%8d%8d%8d%8d%8d%8s%8s%8s%8d",
                          entitySpline.ENTITY_TYPE, 0, 0, theLines.size(), 0, "", "", "SPLINE", k + 1));
      }

      StringBuilder sb = new StringBuilder();
      appendSection(sb, theStart, 'S');
      appendSection(sb, theGlobal, 'G');
      appendSection(sb, theDirectory, 'D');
      appendSection(sb, theParameters, 'P');
      Vector<String> theTerminate = new Vector<String>();
      // Counts the records of each section, so it is built only after all four sections are
      // complete.
      theTerminate.add(String.format(Locale.ROOT, "S%07dG%07dD%07dP%07d",
                       theStart.size(), theGlobal.size(), theDirectory.size(), theParameters.size()));
      appendSection(sb, theTerminate, 'T');
      return sb.toString();
   }

   private static String hollerith(String s)
   {
      // Length-prefixed string, for example "airfoil" becomes "7Hairfoil".
      return s.length() + "H" + s;
   }

   // fields separated by ',' and closed by ';', in lines of at most nWidth columns;
   // a field is never split
   private static Vector<String> pack(String[] sFields, int nWidth)
   {
      Vector<String> theLines = new Vector<String>();
      StringBuilder sbLine = new StringBuilder();
      for (int i = 0; i < sFields.length; i++)
      {
         String sField = sFields[i] + ((i == sFields.length - 1) ? ";" : ",");
         // The separator counts toward the width, so a field is moved whole to a new line rather
         // than split.
         if (sbLine.length() + sField.length() > nWidth)
         {
            theLines.add(sbLine.toString());
            sbLine.setLength(0);
         }
         sbLine.append(sField);
      }
      theLines.add(sbLine.toString());
      return theLines;
   }

   // each line padded to 72 columns, then the section letter and the sequence number
   private static void appendSection(StringBuilder sb, Vector<String> theLines, char cSection)
   {
      for (int i = 0; i < theLines.size(); i++)
      {
         // No line break before the first record, and none after the last.
         if (sb.length() > 0)
         {
            sb.append('\n');
         }
         sb.append(String.format(Locale.ROOT, "%-72s%c%7d", theLines.elementAt(i), cSection, i + 1));
      }
   }
}
