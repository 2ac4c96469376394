/*
 * Keeps one process-wide GUI locale, probes what the installed SecurityManager permits, and
 * compares translation property files with their base file. The locale is written through an
 * instance method but held in a static field, so every instance and every static reader share one
 * value. Each of the four probes returns true when no SecurityManager is installed, and false only
 * when its permission check throws SecurityException. checkResources loads the base file and each
 * offered translation through the given class loader, then prints the key differences of each
 * translation to standard output.
 */
package MH;

import java.awt.AWTPermission;
import java.io.File;
import java.io.InputStream;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

// settings shared by the library: the GUI locale, sandbox capabilities, a check of the string bundles
@SuppressWarnings("removal")
public class MHPackageGlobals
{
   // the locales the program offers; their translation files are checked
   private static final Locale[] OFFERED_LOCALES = {Locale.US, Locale.FRANCE, Locale.GERMANY, Locale.ITALY,
      Locale.CANADA_FRENCH, new Locale("es", "ES"), new Locale("fi", "FI"), new Locale("pt", "PT"),
      new Locale("nl", "NL")};

   /**
    * Starts at the JVM default locale, so getLocale returns a usable locale before setLocale is
    * ever called.
    */
   private static Locale m_Locale = Locale.getDefault();

   public MHPackageGlobals()
   {
   }

   // the GUI locale, used by the library to format numbers
   public void setLocale(Locale theLocale)
   {
      // A null argument is ignored, so the shared locale never becomes null.
      if (theLocale != null)
      {
         m_Locale = theLocale;
      }
   }

   public static Locale getLocale()
   {
      return m_Locale;
   }

   // print the keys each translation file lacks or has in excess, compared to the base file
   public static void checkResources(ClassLoader theLoader, String sBaseName)
   {
      // Dots become slashes so that a bundle name such as a.b.Messages turns into the resource
      // path a/b/Messages that getResourceAsStream expects.
      String sPath = sBaseName.replace('.', '/');
      Properties theBase = loadProperties(theLoader, sPath + ".properties");
      if (theBase == null)
      {
         System.out.println(sBaseName + ": base file " + sPath + ".properties not found.");
         return;
      }
      System.out.println(sBaseName + ": " + theBase.size() + " keys in " + sPath + ".properties.");
      // The TreeSet drops duplicate suffixes and keeps them sorted: FRANCE and CANADA_FRENCH both
      // add "fr", which is checked once, in the order fr, fr_CA, fr_FR.
      Set<String> theSuffixes = new TreeSet<String>();
      for (Locale theLocale : OFFERED_LOCALES)
      {
         theSuffixes.add(theLocale.getLanguage());
         theSuffixes.add(theLocale.getLanguage() + "_" + theLocale.getCountry());
      }
      for (String sSuffix : theSuffixes)
      {
         String sFile = sPath + "_" + sSuffix + ".properties";
         Properties theTranslation = loadProperties(theLoader, sFile);
         // A translation file that is absent or unreadable is skipped without output.
         if (theTranslation == null)
         {
            continue;
         }
         if (theTranslation.isEmpty())
         {
            System.out.println(sFile + ": no keys of its own, the base file is used.");
            continue;
         }
         // Missing keys are the base keys minus the translation keys, and extra keys are the
         // reverse. Both sets are sorted, so the report comes out in alphabetical order.
         Set<String> theMissing = new TreeSet<String>(theBase.stringPropertyNames());
         theMissing.removeAll(theTranslation.stringPropertyNames());
         Set<String> theExtra = new TreeSet<String>(theTranslation.stringPropertyNames());
         theExtra.removeAll(theBase.stringPropertyNames());
         System.out.println(sFile + ": " + theMissing.size() + " keys missing, " + theExtra.size() + " keys not in the base file.");
         for (String sKey : theMissing)
         {
            System.out.println("   missing: " + sKey);
         }
         for (String sKey : theExtra)
         {
            System.out.println("   not in base: " + sKey);
         }
      }
   }

   public static boolean isClipboardAvailable()
   {
      try
      {
         SecurityManager sm = System.getSecurityManager();
         if (sm != null)
         {
            sm.checkPermission(new AWTPermission("accessClipboard"));
         }
         return true;
      }
      catch (SecurityException e)
      {
         return false;
      }
   }

   public static boolean isFileIOAllowed()
   {
      try
      {
         SecurityManager sm = System.getSecurityManager();
         if (sm != null)
         {
            // Read and write access are checked on a path inside the working directory. A denial
            // of either one makes the method return false.
            String sFile = new File(System.getProperty("user.dir"), "x").getPath();
            sm.checkRead(sFile);
            sm.checkWrite(sFile);
         }
         return true;
      }
      catch (SecurityException e)
      {
         return false;
      }
   }

   public static boolean isPrinterAvailable()
   {
      try
      {
         SecurityManager sm = System.getSecurityManager();
         if (sm != null)
         {
            sm.checkPrintJobAccess();
         }
         return true;
      }
      catch (SecurityException e)
      {
         return false;
      }
   }

   public static boolean isSysPropsAvailable()
   {
      try
      {
         SecurityManager sm = System.getSecurityManager();
         if (sm != null)
         {
            sm.checkPropertiesAccess();
         }
         return true;
      }
      catch (SecurityException e)
      {
         return false;
      }
   }

   // null if the file is missing or unreadable
   private static Properties loadProperties(ClassLoader theLoader, String sFile)
   {
      // try-with-resources closes the stream on every path. Any exception, whether on opening or
      // while parsing, gives null, the same as a missing file.
      try (InputStream in = theLoader.getResourceAsStream(sFile))
      {
         if (in == null)
         {
            return null;
         }
         Properties theProperties = new Properties();
         theProperties.load(in);
         return theProperties;
      }
      catch (Exception e)
      {
         return null;
      }
   }
}
