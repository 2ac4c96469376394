package MH.AeroTools.Util;

import java.awt.Image;
import java.net.URL;

import javax.imageio.ImageIO;

// loads images from the root of the class path
public class ResourceLoader
{
   public ResourceLoader()
   {
   }

   // the fully loaded image, or null if it is missing or unreadable
   public Image getImageResource(String sName)
   {
      try
      {
         // The leading "/" resolves from the class path root, not this package.
         URL theURL = ResourceLoader.class.getResource("/" + sName);
         // ImageIO.read decodes the image fully before returning.
         return (theURL == null) ? null : ImageIO.read(theURL);
      }
      catch (Exception e)
      {
         return null;
      }
   }
}
