/*
 * Builds a dialog with one Label per message line stacked in a single-column grid and an OK button
 * below. It sizes the dialog to its content and centres it on the screen. Both the OK button and
 * the window's close box dispose of it, and the constructor does not show it.
 */
package MH.AeroTools.Util;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

// a message dialog with one OK button; the message may have several lines
public class MessageBox extends Dialog
{
   public MessageBox(Frame theOwner, String sTitle, String sMessage)
   {
      this(theOwner, sTitle, sMessage, false);
   }

   public MessageBox(Frame theOwner, String sTitle, String sMessage, boolean bModal)
   {
      super(theOwner, (sTitle == null) ? "" : sTitle, bModal);
      setLayout(new BorderLayout());
      Panel theText = new Panel(new GridLayout(0, 1));
      // The -1 limit keeps trailing empty strings, so a message ending in "\n" gets a blank last
      // row; stripping "\r" handles Windows line ends.
      for (String sLine : ((sMessage == null) ? "" : sMessage).split("\n", -1))
      {
         theText.add(new Label(" " + sLine.replace("\r", "") + " "));
      }
      add(theText, BorderLayout.CENTER);
      Panel theButtons = new Panel(new FlowLayout(FlowLayout.CENTER));
      Button theOK = new Button("OK");
      theOK.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            dispose();
         }
      });
      theButtons.add(theOK);
      add(theButtons, BorderLayout.SOUTH);
      addWindowListener(new WindowAdapter()
      {
         @Override
         public void windowClosing(WindowEvent e)
         {
            dispose();
         }
      });
      // pack has to come first, because getWidth and getHeight are zero until the dialog has been
      // laid out.
      pack();
      Dimension theScreen = Toolkit.getDefaultToolkit().getScreenSize();
      setLocation((theScreen.width - getWidth()) / 2, (theScreen.height - getHeight()) / 2);
   }
}
