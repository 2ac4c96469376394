/*
 * Checks MyFilter matching file names against a list of extensions, its extension string for file
 * dialogs and its use as a FilenameFilter with File.listFiles.
 */
package MH.AeroTools.Util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class UtilTest
{
   @Test
   public void fileFilterMatchesExtensions(@TempDir File theDir) throws Exception
   {
      MyFilter theFilter = new MyFilter(new String[] {".txt", ".xml"}, "Coordinates");
      // Matching ignores case.
      assertTrue(theFilter.accept(theDir, "naca0012.TXT"));
      assertTrue(theFilter.accept(theDir, "target.xml"));
      // The extension must end the name.
      assertFalse(theFilter.accept(theDir, "polar.txt.bak"));
      assertFalse(theFilter.accept(theDir, "txt"));
      assertEquals("*.txt;*.xml", theFilter.getFileExtensionString());

      new File(theDir, "a.jfdata").createNewFile();
      new File(theDir, "b.txt").createNewFile();
      // The single-extension constructor only lets a.jfdata through.
      File[] theFiles = theDir.listFiles(new MyFilter(".jfdata", "Settings"));
      assertEquals(1, theFiles.length);
      assertEquals("a.jfdata", theFiles[0].getName());
   }
}
