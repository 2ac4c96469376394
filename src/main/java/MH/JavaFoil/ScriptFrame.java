/*
 * Provides a window for viewing and editing the parent JavaFoil's script text and for driving it:
 * a button bar on top, the monospaced text area in the centre, and a remark and row/column status
 * line below. Button presses arrive at actionPerformed. For open, save and run it first copies the
 * edited text into the parent and then asks the parent to act; it also toggles the parent's
 * recording state or runs only the line under the caret. Closing the window hands the text back to
 * the parent and clears the parent's reference to this frame before disposing it.
 */
package MH.JavaFoil;

import MH.AeroTools.Util.MHButton;
import MH.MHPackageGlobals;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

public class ScriptFrame extends Frame implements ActionListener, WindowListener
{
   MHButton theRecordButton;
   MHButton theRunButton;
   MHButton theStepButton;
   MHButton theOpenButton;
   MHButton theSaveButton;
   TextArea theScriptText;
   Label theStatusLabel;
   Label theRemarkLabel;
   /**
    * Owner that holds the script and executes it; every button action is delegated to it.
    */
   JavaFoil theParent;
   
   public ScriptFrame(JavaFoil Parent)
   {
   	 super();
   	 
     theParent = Parent;

     setTitle(GlobalSettings.getLocalString("SCRIPT"));

	 setLayout(new BorderLayout());
	 
	 Panel thePanel;

	 thePanel = new Panel();
	 thePanel.setBackground(GlobalSettings.CommandBarColor);
	 thePanel.setLayout(new GridLayout(1,4,4,2));
	 theRecordButton = new MHButton(GlobalSettings.getLocalString("REC_START"));
	 // Each button's component name equals the key of its current label; the record button keeps
	 // this in step when it toggles.
	 theRecordButton.setName("REC_START");
	 thePanel.add(theRecordButton);
	 theRecordButton.addActionListener(this);
	 theRunButton = new MHButton(GlobalSettings.getLocalString("REC_RUN"));
	 theRunButton.setName("REC_RUN");
	 thePanel.add(theRunButton);
	 theRunButton.addActionListener(this); 
	 theStepButton = new MHButton(GlobalSettings.getLocalString("REC_STEP"));
	 theStepButton.setName("REC_STEP");
	 thePanel.add(theStepButton);
	 theStepButton.addActionListener(this); 
	 theOpenButton = new MHButton(GlobalSettings.getLocalString("OPEN"));
	 theOpenButton.setName("OPEN");
	 thePanel.add(theOpenButton);
	 theOpenButton.addActionListener(this); 
	 theSaveButton = new MHButton(GlobalSettings.getLocalString("SAVE"));
	 theSaveButton.setName("SAVE");
	 thePanel.add(theSaveButton);
	 theSaveButton.addActionListener(this);
	 
	 add(thePanel,"North");

	 thePanel = new Panel();
	 thePanel.setLayout(new GridLayout(1,2));
	 thePanel.setBackground(Color.lightGray);
	 
	 // The remark appends the current path separator; onLocaleChanged rebuilds this same text.
	 Label theLabel = new Label(GlobalSettings.getLocalString("REM_SCR") + ", " + GlobalSettings.getLocalString("PATHSEP") + ": " + GlobalSettings.sPathSeparator);
	 theLabel.setName("REM_SCR");
	 theRemarkLabel = theLabel;
	 theLabel.setBackground(Color.lightGray);
	 theLabel.setAlignment(Label.LEFT);
	 thePanel.add(theLabel);

	 // The blank text gives the label an initial width before pack sizes the window.
	 theStatusLabel = new Label("                                    ");
	 theStatusLabel.setBackground(Color.lightGray);
	 theStatusLabel.setAlignment(Label.RIGHT);
	 thePanel.add(theStatusLabel);

	 add(thePanel,"South");
	 
	 theScriptText = new TextArea("",15,40,TextArea.SCROLLBARS_BOTH);
	 theScriptText.setFont(new Font("Monospaced", Font.PLAIN, 12));
	 add(theScriptText,"Center");
	 
	 // add listeners for updating the line number label
	 theScriptText.addKeyListener(new KeyAdapter()
	 {
        public void keyReleased(KeyEvent e)
        {
           UpdateLineNumber();
        }
	 });
	 
	 // Both clicks and releases refresh the status, covering caret moves and selections made with
	 // the mouse.
	 theScriptText.addMouseListener(new MouseAdapter()
	 {
        public void mouseClicked(MouseEvent e)
        {
           UpdateLineNumber();
        }
        public void mouseReleased(MouseEvent e)
        {
           UpdateLineNumber();
        }
	 });
	 
	 // Open and Save are disabled when the package does not allow file access.
	 theOpenButton.setEnabled(MHPackageGlobals.isFileIOAllowed());
	 theSaveButton.setEnabled(MHPackageGlobals.isFileIOAllowed());
	 
     pack();
	 addWindowListener(this);
	 
	 validate();
   }

   /**
    * Shows the 1-based row and column of the caret by scanning backwards from it. Each newline
    * adds a row, and the first one met fixes the column as the distance back to it. For "ab\ncd"
    * with the caret at 4, the scan meets the newline at index 2 after two characters, giving row
    * 2, column 2. Empty text leaves the label unchanged.
    */
   private void UpdateLineNumber()
   {
      String sText = theScriptText.getText();
      if (sText.length()>0)
      {
         int nPosition = theScriptText.getCaretPosition();
         int nLine = 1;
         int nColumn = 0;
         int nChar = 0;
         
         for (int i=nPosition-1; i>=0; i--)
         {
            nChar++;
            if (sText.charAt(i)=='\n')
            {
               if (nColumn == 0)
                  nColumn = nChar;
               nLine++;
            }
         }
         // No newline before the caret means the first row, where the column is the offset plus
         // one.
         if (nColumn == 0)
            nColumn = nPosition+1;
         
         theStatusLabel.setText(GlobalSettings.getLocalString("ROW_SHORT") + " " + Integer.toString(nLine) + "      " +
                                GlobalSettings.getLocalString("COL_SHORT") + " " + Integer.toString(nColumn));
      }
   }
   
   public void setScript(String sScript)
   {
      theScriptText.setText(sScript);
   }
   
   public String getScript()
   {
      return theScriptText.getText();
   }

   public void onLocaleChanged()
   {
      // The remark is reset explicitly after setGUILocale because its text combines two keys and
      // the separator.
      GlobalSettings.setGUILocale(this);
      theRemarkLabel.setText(GlobalSettings.getLocalString("REM_SCR") + ", " + GlobalSettings.getLocalString("PATHSEP") + ": " + GlobalSettings.sPathSeparator);
   }   
   //
   //  W i n d o w E v e n t s
   //
   public void windowClosing(WindowEvent e)
   {
      // Edits are saved into the parent before the reference is dropped, so the text survives
      // disposal.
      theParent.setScript(theScriptText.getText());
      theParent.theScriptFrame = null;
      this.dispose();
   }
   public void windowActivated(WindowEvent e) {}
   public void windowClosed(WindowEvent e) {}
   public void windowOpened(WindowEvent e) {}
   public void windowDeactivated(WindowEvent e) {}
   public void windowIconified(WindowEvent e) {}
   public void windowDeiconified(WindowEvent e) {}
   
   public void actionPerformed(ActionEvent e)
   {
      Object theActor = e.getSource();
      
      if (theActor == theRecordButton)
      {
    	 // Recording state lives in the parent; this button only toggles it and updates its own
    	 // label, colour and name to match.
    	 if(theParent.isRecording())
    	 {
    		 theParent.setRecording(false);
    		 theRecordButton.setForeground(Color.black);
    		 theRecordButton.setLabel(GlobalSettings.getLocalString("REC_START"));
    		 theRecordButton.setName("REC_START");
    	 }
    	 else
    	 {
    		 theParent.setRecording(true);
    		 theRecordButton.setForeground(Color.red);
    		 theRecordButton.setLabel(GlobalSettings.getLocalString("REC_STOP"));
    		 theRecordButton.setName("REC_STOP");
    		 
    		 // if recording starts, add comment:
    		 Date Now = Calendar.getInstance().getTime();
    		 // The start comment holds the short date and time in the GUI locale. The user name is
    		 // added when the system property gives one longer than one character; a missing
    		 // property or an access failure is caught and just leaves the name out.
    		 String sDate = DateFormat.getDateInstance(DateFormat.SHORT,GlobalSettings.theLocale).format(Now);
    		 String sTime = DateFormat.getTimeInstance(DateFormat.SHORT,GlobalSettings.theLocale).format(Now);
    		 String sComment = GlobalSettings.getLocalString("REC_DATE") + " " + sDate + " " + GlobalSettings.getLocalString("REC_TIME") + " " + sTime;
    		 try 
    		 {
    			 String sUserName = System.getProperty("user.name");
    			 if(sUserName.length() > 1)
    				 sComment += " " + GlobalSettings.getLocalString("REC_BY") + " " + sUserName;
    		 }
    		 catch(Exception theException)
    		 {
    			 
    		 }
    		 // The comment and the current Country setting go into the script first, so a
    		 // recording starts with them.
    		 theParent.addScriptComment(sComment);
    		 // record country
    		 theParent.addScript(theParent.theOptionsCard, "Country", theParent.getCountryText());
    	 }
      } 
      else if (theActor == theOpenButton)
      {
         theParent.setScript(theScriptText.getText()); // take over local edits first
         theParent.openScript();
      }
      else if (theActor == theSaveButton)
      {
         theParent.setScript(theScriptText.getText()); // take over local edits first
         theParent.saveScript();
      }
      else if (theActor == theRunButton)
      {
         theParent.setScript(theScriptText.getText()); // take over local edits first
         theParent.runScript();
      }
      else if (theActor == theStepButton)
      {
         // Step mode: runs only the line that holds the caret.
         String sText = theScriptText.getText();
         int nPosition = theScriptText.getCaretPosition();
         int nLength = sText.length();
         
         if (nLength>0)
         {
            // Line bounds: the first newline at or after the caret ends the line, else the text
            // end does; the last newline before the caret starts it, else offset 0 does. For
            // "a=1\nb=2" with the caret at 5 this gives 4..7, the text "b=2".
            int nFirstChar = 0;
            int nLastChar = nLength;
            
            int i;
            for (i=nPosition; i<nLength; i++)
               if (sText.charAt(i) == '\n')
               {
                  nLastChar = i;
                  break;
               }
            
            for (i=nPosition-1; i>=0; i--)
               if (sText.charAt(i) == '\n')
               {
                  nFirstChar = i+1;
                  break;
               }
            // Editing is blocked while the line runs, and any Exception is swallowed so that the
            // area is made editable again afterwards.
            theScriptText.setEditable(false);
            try
            {
               theScriptText.select(nFirstChar,nLastChar);
               Thread theWait = new Thread();
               // The line stays selected during a half-second pause before it is run.
               try { theWait.sleep(500); } catch( InterruptedException theInterruptedException){}
                
               theParent.runScriptLine(sText.substring(nFirstChar,nLastChar));
               // Puts back the text captured before the step, then sets the caret two characters
               // past the end of the stepped line.
               theScriptText.setText(sText);
               theScriptText.select(nLastChar+2, nLastChar+2);
            }
            catch (Exception theException)
            {
            }
            theScriptText.setEditable(true);
         }
      }
   }
}
