package MH.JavaFoil;

import MH.AeroTools.Airfoils.AirfoilGeometry;
import MH.AeroTools.Util.LayoutPanel;

import java.awt.Color;
import java.awt.Label;
import java.awt.List;
import java.awt.TextField;
import java.io.BufferedReader;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.prefs.Preferences;

/**
 * Card that selects the airfoil elements the analyses use and holds the pivot point, in percent
 * of chord, about which the angle of attack is applied.
 */
public class ModifyCard extends LayoutPanel
{
   static final String CardName = "ModifyCard";

   static final int IDX_PIVOT_X = 0;
   static final int IDX_PIVOT_Y = 1;
   static final int IDX_MAXFIELDS = 2;

   JavaFoil theParent;

   TextField[] theText;
   List theElementList;

   ModifyCard(JavaFoil theParent, Color BackColor)
   {
      super("Modify", GlobalSettings.getLocalString("MODIFY_TITLE"), 4, false);
      this.theParent = theParent;

      Label theLabel;
      theText = new TextField[IDX_MAXFIELDS];

      theLabel = new Label(GlobalSettings.getLocalString("ELEMENT") + ":");
      theLabel.setName(":ELEMENT");
      addConstrained(theLabel, 0, nRow);
      // Four visible rows; several elements may be selected at once.
      theElementList = new List(4, true);
      addConstrained(theElementList, 1, nRow, 3);
      nRow++;

      theLabel = new Label(GlobalSettings.getLocalString("PIVOT") + ":");
      theLabel.setName(":PIVOT");
      addConstrained(theLabel, 0, nRow);
      theLabel = new Label(GlobalSettings.getLocalString("XC") + ":");
      theLabel.setName(":XC");
      addConstrained(theLabel, 1, nRow);
      // The default pivot is the quarter-chord point on the chord line, 25 % and 0 %.
      theText[IDX_PIVOT_X] = new TextField("25", 5);
      addConstrained(theText[IDX_PIVOT_X], 2, nRow);
      addConstrained(new Label("[%]"), 3, nRow);
      nRow++;

      theLabel = new Label(GlobalSettings.getLocalString("YC") + ":");
      theLabel.setName(":YC");
      addConstrained(theLabel, 1, nRow);
      theText[IDX_PIVOT_Y] = new TextField("0", 5);
      addConstrained(theText[IDX_PIVOT_Y], 2, nRow);
      addConstrained(new Label("[%]"), 3, nRow);
      nRow++;

      // GeometryCard has already built the airfoil, before this card existed: start with all of
      // its elements selected.
      int[] nAll = new int[theParent.theAirfoil.getElementCount()];
      for (int i = 0; i < nAll.length; i++)
      {
         nAll[i] = i;
      }
      UpdateView(theParent.theAirfoil, nAll);

      setBackground(BackColor);
   }

   /**
    * Lists the elements of theAirfoil (shown 1-based) and selects the given 0-based indices;
    * indices beyond the element count are ignored.
    */
   public void UpdateView(AirfoilGeometry theAirfoil, int[] nSelected)
   {
      int nCount = theAirfoil.getElementCount();
      // Clearing the list also drops the old selection, so only nSelected ends up selected.
      theElementList.removeAll();
      for (int i = 0; i < nCount; i++)
      {
         // Shown 1-based; the list index stays 0-based.
         theElementList.add(Integer.toString(i + 1));
      }
      for (int i = 0; i < nSelected.length; i++)
      {
         if (nSelected[i] < nCount)
         {
            theElementList.select(nSelected[i]);
         }
      }
   }

   /**
    * Returns the 0-based indices of the selected elements in ascending order, empty when nothing
    * is selected.
    */
   public int[] getSelectedElements()
   {
      int[] nSelected = theElementList.getSelectedIndexes();
      // Sorted because callers are promised ascending order.
      Arrays.sort(nSelected);
      return nSelected;
   }

   public String getPivotXText()
   {
      return theText[IDX_PIVOT_X].getText();
   }

   public String getPivotYText()
   {
      return theText[IDX_PIVOT_Y].getText();
   }

   /**
    * Script entry point: SetPivot(x;y) sets the pivot fields (percent of chord). Returns false for
    * an unknown command, a wrong argument count or any exception.
    */
   public boolean runScript(String sCommand, String[] sArguments)
   {
      boolean bSuccess = false;
      try
      {
         // Command names are case-sensitive. A null argument array ends in the catch and returns
         // false.
         if (sCommand.equals("SetPivot"))
         {
            if (sArguments.length == 2)
            {
               bSuccess = actionSetPivot(sArguments[0], sArguments[1]);
            }
         }
      }
      catch (Exception theException)
      {
      }
      return bSuccess;
   }

   private boolean actionSetPivot(String sPivotX, String sPivotY)
   {
      // The text is stored as given, without a number check.
      theText[IDX_PIVOT_X].setText(sPivotX);
      theText[IDX_PIVOT_Y].setText(sPivotY);
      return true;
   }

   public void checkSecurity()
   {
      // no file, clipboard or print controls on this card
   }

   public void onLocaleChanged()
   {
      try
      {
         for (int i = 0; i < IDX_MAXFIELDS; i++)
         {
            // Rewrites the decimal separator for the new locale. An exception stops the loop and
            // leaves later fields unchanged.
            theText[i].setText(GlobalSettings.CheckDecimalCharacter(theText[i].getText(), true));
         }
      }
      catch (Exception theException)
      {
      }
      super.setCaption(GlobalSettings.getLocalString("MODIFY_TITLE"));
      GlobalSettings.setGUILocale(this);
      validate();
   }

   public void saveToFile(PrintWriter out)
   {
      out.println("   <" + CardName + ">");
      // Count is stored so readFromFile accepts the fields only when the layout matches.
      saveTagged(out, "Count", Integer.toString(IDX_MAXFIELDS));
      saveTagged(out, "PivotX", theText[IDX_PIVOT_X].getText());
      saveTagged(out, "PivotY", theText[IDX_PIVOT_Y].getText());
      out.println("   </" + CardName + ">");
   }

   public void readFromFile(BufferedReader in)
   {
      if (beginTag(in, CardName))
      {
         // The tags must be read in the order saveToFile writes them.
         if (Integer.valueOf(readTagged(in, "Count")).intValue() == IDX_MAXFIELDS)
         {
            theText[IDX_PIVOT_X].setText(readTagged(in, "PivotX"));
            theText[IDX_PIVOT_Y].setText(readTagged(in, "PivotY"));
         }
         endTag(in, CardName);
      }
   }

   public void restorePreferences()
   {
      // Only the pivot is restored; the element selection stays as GeometryCard set it.
      try
      {
         Preferences p = GlobalSettings.getPreferences();
         for (int j = 0; j < IDX_MAXFIELDS; j++)
         {
            // Uses the keys modify.text(0) and modify.text(1), the same ones savePreferences
            // writes. A missing key keeps the field's current text.
            String s = p.get("modify.text(" + j + ")", null);
            if (s != null)
            {
               theText[j].setText(s);
            }
         }
      }
      catch (Exception theException)
      {
      }
   }

   public void savePreferences()
   {
      try
      {
         Preferences p = GlobalSettings.getPreferences();
         for (int j = 0; j < IDX_MAXFIELDS; j++)
         {
            p.put("modify.text(" + j + ")", theText[j].getText());
         }
      }
      catch (Exception theException)
      {
      }
   }
}
