/*
 * Sizes an undecorated window to its image, centres it on the screen and paints the image at the
 * origin.
 */
package MH.AeroTools.Util;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.Window;

// an undecorated window showing an image, centred on the screen
public class SplashScreen extends Window
{
   private Image m_Image;

   public SplashScreen(Image theImage)
   {
      // An invisible new Frame is passed as the owner that the Window constructor requires.
      super(new Frame());
      m_Image = theImage;
      int nWidth = 1;
      int nHeight = 1;
      if (theImage != null)
      {
         // getWidth(null) returns -1 while the image is still loading, so that dimension falls
         // back to 1 pixel.
         nWidth = Math.max(1, theImage.getWidth(null));
         nHeight = Math.max(1, theImage.getHeight(null));
      }
      setSize(nWidth, nHeight);
      Dimension theScreen = Toolkit.getDefaultToolkit().getScreenSize();
      setLocation((theScreen.width - nWidth) / 2, (theScreen.height - nHeight) / 2);
   }

   @Override
   public void paint(Graphics g)
   {
      if (m_Image != null)
      {
         g.drawImage(m_Image, 0, 0, this);
      }
   }
}
