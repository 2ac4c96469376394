package MH.AeroTools.Util;

import java.io.File;
import java.io.FilenameFilter;

// accepts file names ending with one of the extensions (given with the dot), ignoring case
public class MyFilter implements FilenameFilter
{
   private String[] m_sExtensions;

   public MyFilter(String[] sExtensions, String sDescription)
   {
      // Copied, so later changes to the caller's array have no effect.
      m_sExtensions = sExtensions.clone();
   }

   public MyFilter(String sExtension, String sDescription)
   {
      this(new String[] {sExtension}, sDescription);
   }

   public boolean accept(File dir, String sName)
   {
      String sLower = sName.toLowerCase();
      for (String sExtension : m_sExtensions)
      {
         // Compared in lower case: ".XML" accepts "a.xml".
         if (sLower.endsWith(sExtension.toLowerCase()))
         {
            return true;
         }
      }
      return false;
   }

   // a file name pattern such as "*.txt;*.xml"
   public String getFileExtensionString()
   {
      StringBuilder sb = new StringBuilder();
      for (String sExtension : m_sExtensions)
      {
         if (sb.length() > 0)
         {
            sb.append(';');
         }
         // {".txt", ".xml"} gives "*.txt;*.xml".
         sb.append('*').append(sExtension);
      }
      return sb.toString();
   }
}
