/*
 * Builds and drives the geometry panel: a form for an airfoil family, point count and up to five
 * shape parameters, a coordinate text area and a plot canvas. Choosing a family in
 * itemStateChanged relabels, bounds and enables the parameter fields and then triggers a redesign,
 * in which actionDesign builds the shape and stores its points in the parent's shared airfoil
 * object. RefreshFromCoordinates then parses the coordinate text back into that same object and
 * redraws the canvas and the modify card, so the text area, the shared airfoil and the plot always
 * pass through one parse step. Buttons, spinners and Enter in the fields all reach
 * actionPerformed, which calls the action methods and records each successful action as a script
 * command with the same arguments that runScript accepts on replay. The panel also writes its
 * fields to a tagged settings block and to user preferences, and saves the airfoil as plain text,
 * XML, Java, DXF or IGES.
 */
package MH.JavaFoil;

import MH.AeroTools.Airfoils.AirfoilElement;
import MH.AeroTools.Airfoils.AirfoilGeometry;
import MH.AeroTools.Airfoils.DoublePoint;
import MH.AeroTools.Plot.DXFGraphics;
import MH.AeroTools.Plot.ExportGraphics;
import MH.AeroTools.Plot.XYActionListener;
import MH.AeroTools.Plot.XYCanvas;
import MH.AeroTools.Plot.XYCanvasEvent;
import MH.AeroTools.Util.Iges.entitySpline;
import MH.AeroTools.Util.Iges.igesFile;
import MH.AeroTools.Util.LayoutPanel;
import MH.AeroTools.Util.MHButton;
import MH.AeroTools.Util.MHSpinner;
import MH.AeroTools.Util.MHTextField;
import MH.AeroTools.Util.MessageBox;
import MH.AeroTools.Util.MyFilter;
import MH.JavaFoil.Airfoil.AirfoilParameter;
import MH.JavaFoil.Airfoil.AirfoilShape;
import MH.JavaFoil.Airfoil.Biconvex;
import MH.JavaFoil.Airfoil.CamberedPlate;
import MH.JavaFoil.Airfoil.HBK;
import MH.JavaFoil.Airfoil.Horten;
import MH.JavaFoil.Airfoil.Joukovsky;
import MH.JavaFoil.Airfoil.NACA07;
import MH.JavaFoil.Airfoil.NACA16;
import MH.JavaFoil.Airfoil.NACA4;
import MH.JavaFoil.Airfoil.NACA4M;
import MH.JavaFoil.Airfoil.NACA5;
import MH.JavaFoil.Airfoil.NACA5M;
import MH.JavaFoil.Airfoil.NACA6;
import MH.JavaFoil.Airfoil.NPL_ECH;
import MH.JavaFoil.Airfoil.NPL_EQH;
import MH.JavaFoil.Airfoil.Newman;
import MH.JavaFoil.Airfoil.Parsec11;
import MH.JavaFoil.Airfoil.Rosner;
import MH.JavaFoil.Airfoil.TsAGIB;
import MH.JavaFoil.Airfoil.VanDeVooren;
import MH.JavaFoil.Airfoil.Wedge;
import MH.MHPackageGlobals;

import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.Label;
import java.awt.Panel;
import java.awt.PrintJob;
import java.awt.Rectangle;
import java.awt.TextArea;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Vector;
import java.util.prefs.Preferences;

////////////////////////////////////////////////////////////////////////////////////////////////////////////
public class GeometryCard extends LayoutPanel implements ItemListener , ActionListener, XYActionListener {
	////////////////////////////////////////////////////////////////////////////////////////////////////////////
	static final String CardName = "GeometryCard";
	//components
	Choice theAirfoilType;
	/**
	 * Command buttons; actionPerformed tells them apart by object identity, so each field must
	 * keep the instance created and registered in the constructor.
	 */
	MHButton theClearButton, theUpdateButton, theDesignButton;
	MHButton theCopyTextButton, thePasteTextButton, theOpenButton, theSaveButton, thePrintButton, theCompareButton;
	Checkbox theCloseCheck;
	/**
	 * Text fields indexed by the field constants from IDX_AIRFOILNAME to IDX_PARAM0; the array has
	 * seven slots, so IDX_NACA_REM has no text field.
	 */
	MHTextField[] theText;
	/**
	 * Spinners for the five numeric parameters, indexed like theText; slots 0, 1 and 7 are never
	 * filled because name, point count and the remark have no spinner.
	 */
	MHSpinner[] theSpinner;
	TextArea theCoordinates;
    /**
     * Parameter labels and unit labels, indexed like theText; itemStateChanged rewrites their
     * texts for each airfoil family, and slot IDX_NACA_REM of theLabel holds the remark line.
     */
    Label[] theLabel,theUnit;
  	/**
  	 * Scratch reference reused for labels whose text is set once at creation and not kept in an
  	 * array.
  	 */
  	Label theLabelTmp;
  	/**
  	 * Plot of the current airfoil; inside itemStateChanged a local AirfoilShape variable of the
  	 * same name hides this field.
  	 */
  	XYCanvas theShape;
  	//parent section
  	JavaFoil theParent;	
	//static variable for Airfoiltypes
	static final int IDX_REM = 0;
	/**
	 * Slot numbers of the form fields. IDX_REM and IDX_AIRFOILNAME both map to slot 0; these
	 * numbers form a separate series from the family indices further down, even though the values
	 * overlap.
	 */
	static final int IDX_AIRFOILNAME = 0;
	static final int IDX_POINTCOUNT  = 1;
	static final int IDX_THICKNESS   = 2;
	static final int IDX_X_THICKNESS = 3;
	static final int IDX_CAMBER      = 4;
	static final int IDX_X_CAMBER    = 5;
	/**
	 * Sixth field whose meaning changes with the family: a leading-edge radius in percent, a 0/1
	 * switch for NACA 6 and NPL, or unused and disabled.
	 */
	static final int IDX_PARAM0      = 6;
	static final int IDX_NACA_REM    = 7;
	/**
	 * IDX_MAXFIELDS is 8; both the scripted CreateAirfoil command and the saved Count tag use
	 * IDX_MAXFIELDS+1, that is 9.
	 */
	static final int IDX_MAXFIELDS = 8;
	/**
	 * Family indices; each must equal the position of its entry in FillComboBox, because the
	 * selected index of the Choice is used directly as the family number in itemStateChanged,
	 * actionDesign, the recorded scripts and the preferences.
	 */
	static final int IDX_NACA_4      = 0;
	static final int IDX_NACA_4M     = 1;
	static final int IDX_NACA_5      = 2;
	static final int IDX_NACA_5M     = 3;
	static final int IDX_NACA_07     = 4;
	static final int IDX_NACA_16     = 5;
	static final int IDX_NACA_6      = 6;
	static final int IDX_TSAGI_B     = 7;
	static final int IDX_NPL_EQH     = 8;
	static final int IDX_NPL_ECH     = 9;
	static final int IDX_BICONVEX    = 10;
	static final int IDX_WEDGE       = 11;
	static final int IDX_PLATE       = 12;
	static final int IDX_VDVOOREN    = 13;
	static final int IDX_NEWMAN      = 14;
	static final int IDX_JOUKOVSKY   = 15;
	static final int IDX_HBK         = 16;
	static final int IDX_PARSEC11    = 17;	
	static final int IDX_ROSNER      = 18;	
	static final int IDX_HORTEN      = 19;	
	//////////////////////////////////////////////////////////////////////////////////////
	//constructor
	////////////////////////////////////////////////////////////////////////////////////////////////////////////
	GeometryCard(JavaFoil theParent, Color BackColor) {
	////////////////////////////////////////////////////////////////////////////////////////////////////////////
		super("Geometry", GlobalSettings.getLocalString("GEOMTITLE"), 6, false);
		//set local decimal format
		NumberFormat theFormat = NumberFormat.getInstance(GlobalSettings.theLocale);
 		theFormat.setMinimumFractionDigits(3);
		theFormat.setMaximumFractionDigits(3);
		//remember parent for later use
		this.theParent = theParent;
		//text fields
		theText = new MHTextField[IDX_MAXFIELDS-1];
		theLabel = new Label[IDX_MAXFIELDS];
		theUnit = new Label[IDX_MAXFIELDS];
		theSpinner = new MHSpinner[IDX_MAXFIELDS];
		//airfoil name
		theLabelTmp = new Label(GlobalSettings.getLocalString("NAME") + ":");
		theLabelTmp.setName(":NAME");
		// Grid layout used below: column 0 holds the coordinates caption and Clear button, column
		// 1 the name field and coordinate area, column 2 the parameter labels, column 3 the
		// fields, column 4 the spinners and column 5 the units.
		addConstrained(theLabelTmp, 0, nRow);
		theText[IDX_AIRFOILNAME] = new MHTextField("", 30);
		// Enter in the name field goes to checkTextEvent, which renames the airfoil instead of
		// redesigning it.
		theText[IDX_AIRFOILNAME].addActionListener(this);
		addConstrained(theText[IDX_AIRFOILNAME], 1, nRow);
		//airfoil generation
		theLabelTmp = new Label(GlobalSettings.getLocalString("NACATITLE") + ":");
		theLabelTmp.setName(":NACATITLE");
		addConstrained(theLabelTmp, 3, nRow);
		nRow++;
		//airfoil points
		theLabelTmp = new Label(GlobalSettings.getLocalString("COORDS") + ":");
		theLabelTmp.setName(":COORDS");
		addConstrained(theLabelTmp, 0, nRow);
		theCoordinates = new TextArea(15, 24);
		theCoordinates.setFont(new Font("Monospaced", Font.PLAIN, 11));
		// The coordinate area spans ten rows, so the parameter rows added to its right share its
		// height.
		addConstrained(theCoordinates, 1, nRow, 1, 10);
		// Choice box
		theLabelTmp = new Label(GlobalSettings.getLocalString("NACATYPE") + ":");
		theLabelTmp.setName(":NACATYPE");
		addConstrained(theLabelTmp, 2, nRow);
		theAirfoilType = new Choice();
		// FillComboBox runs while the Choice is still empty, so its selected index is -1 and it
		// skips itemStateChanged, which would otherwise touch spinners and fields not yet created.
		FillComboBox();
		addConstrained(theAirfoilType, 3, nRow, 3);
		theAirfoilType.addItemListener(this);
		// select does not fire an item event; the first refresh of labels, bounds and shape is
		// done by the explicit itemStateChanged call at the end of the constructor, once every
		// component exists.
		theAirfoilType.select(0);
		nRow++;
		//clear button
		theClearButton = new MHButton(GlobalSettings.getLocalString("CLEAR"));
		theClearButton.setName("CLEAR");
		addConstrained(theClearButton, 0, nRow);
		theClearButton.addActionListener(this);
		//point count
		theLabelTmp = new Label(GlobalSettings.getLocalString("POINTCOUNT") + ":");
		theLabelTmp.setName(":POINTCOUNT");
		addConstrained(theLabelTmp, 2, nRow);
		// Point count field; whatever it holds, actionDesign asks the generator for at least 5
		// points.
		theText[IDX_POINTCOUNT] = new MHTextField(60, 3, Integer.MAX_VALUE);
		theText[IDX_POINTCOUNT].addActionListener(this);
		addConstrained(theText[IDX_POINTCOUNT], 3, nRow);
		theLabelTmp = new Label("[-]");
		addConstrained(theLabelTmp, 4, nRow);
		//max thickness
		nRow++;
		theLabel[IDX_THICKNESS] = new Label(GlobalSettings.getLocalString("THK") + ":");
		theLabel[IDX_THICKNESS].setName(":THK");
		addConstrained(theLabel[IDX_THICKNESS], 2, nRow);
		theText[IDX_THICKNESS] = new MHTextField(12.0, 0.1, 10000.0,1);
		theText[IDX_THICKNESS].addActionListener(this);
		addConstrained(theText[IDX_THICKNESS], 3, nRow);
		// The step given to each spinner here is only a start value; itemStateChanged resets every
		// step on each family change.
		theSpinner[IDX_THICKNESS] = new MHSpinner("THK", 0.5);
		theSpinner[IDX_THICKNESS].addActionListener(this);
		addConstrained(theSpinner[IDX_THICKNESS], 4, nRow, 1, 1, GridBagConstraints.NONE);
		theUnit[IDX_THICKNESS] = new Label("[%]");
		addConstrained(theUnit[IDX_THICKNESS], 5, nRow);
		//thickness location
		nRow++;
		theLabel[IDX_X_THICKNESS] = new Label(GlobalSettings.getLocalString("XTHK")  + ":");
		theLabel[IDX_X_THICKNESS].setName(":XTHK");
		addConstrained(theLabel[IDX_X_THICKNESS], 2, nRow);
		theText[IDX_X_THICKNESS] = new MHTextField(30.0, 0.0, 100.0,1);
		theText[IDX_X_THICKNESS].addActionListener(this);
		addConstrained(theText[IDX_X_THICKNESS], 3, nRow);
		// The 100.0 step given here never takes effect in practice: itemStateChanged at the end of
		// the constructor replaces it with 1.0, or 10.0 for NACA 6 and the NPL families.
		theSpinner[IDX_X_THICKNESS] = new MHSpinner("XTHK", 100.0);
		theSpinner[IDX_X_THICKNESS].addActionListener(this);
		addConstrained(theSpinner[IDX_X_THICKNESS], 4, nRow, 1, 1, GridBagConstraints.NONE);
		theUnit[IDX_X_THICKNESS] = new Label("[%]");
		addConstrained(theUnit[IDX_X_THICKNESS], 5, nRow);
		//camber line
		nRow++;
		theLabel[IDX_CAMBER] = new Label(GlobalSettings.getLocalString("CAM")  + ":");
		theLabel[IDX_CAMBER].setName(":CAM");
		addConstrained(theLabel[IDX_CAMBER], 2, nRow);
		theText[IDX_CAMBER] = new MHTextField(0.0, 0.0, 100.0,1);
		theText[IDX_CAMBER].addActionListener(this);
		addConstrained(theText[IDX_CAMBER], 3, nRow);
		theSpinner[IDX_CAMBER] = new MHSpinner("CAM", 0.5);
		theSpinner[IDX_CAMBER].addActionListener(this);
		addConstrained(theSpinner[IDX_CAMBER], 4, nRow, 1, 1, GridBagConstraints.NONE);
		theUnit[IDX_CAMBER] = new Label("[%]");
		addConstrained(theUnit[IDX_CAMBER], 5, nRow);
		//camber location
		nRow++;
		theLabel[IDX_X_CAMBER] = new Label(GlobalSettings.getLocalString("XCAM") + ":");
		theLabel[IDX_X_CAMBER].setName(":XCAM");
		addConstrained(theLabel[IDX_X_CAMBER], 2, nRow);
		theText[IDX_X_CAMBER] = new MHTextField(40.0,  0.0, 100.0,1);
		theText[IDX_X_CAMBER].addActionListener(this);
		addConstrained(theText[IDX_X_CAMBER], 3, nRow);
		theSpinner[IDX_X_CAMBER] = new MHSpinner("XCAM", 1.0);
		theSpinner[IDX_X_CAMBER].addActionListener(this);
		addConstrained(theSpinner[IDX_X_CAMBER], 4, nRow, 1, 1, GridBagConstraints.NONE);
		theUnit[IDX_X_CAMBER] = new Label("[%]");
		addConstrained(theUnit[IDX_X_CAMBER], 5, nRow);
		//parameter 0
		nRow++;
		theLabel[IDX_PARAM0] = new Label(" ");
		addConstrained(theLabel[IDX_PARAM0], 2, nRow);
		// Parameter 0 starts with bounds 0 to 1, which itemStateChanged also restores as the
		// default before widening them for families that use a radius.
		theText[IDX_PARAM0] = new MHTextField(0,0,1);
		theText[IDX_PARAM0].addActionListener(this);
		addConstrained(theText[IDX_PARAM0], 3, nRow);
		theSpinner[IDX_PARAM0] = new MHSpinner("", 1.0);
		theSpinner[IDX_PARAM0].addActionListener(this);
		addConstrained(theSpinner[IDX_PARAM0], 4, nRow, 1, 1, GridBagConstraints.NONE);
		theUnit[IDX_PARAM0] = new Label("[%]");
		addConstrained(theUnit[IDX_PARAM0], 5, nRow);
		//closed tail CheckBox
		nRow++;
		// Closed trailing edge starts ticked; its state becomes the "1"/"0" flag text handed to
		// actionDesign.
		theCloseCheck = new Checkbox(GlobalSettings.getLocalString("CLOSED_TE"),true);
		theCloseCheck.setName("CLOSED_TE");
		addConstrained(theCloseCheck, 2, nRow,3);
		//remark for current airfoil type
		nRow ++;
		// Remark line under the parameters; itemStateChanged replaces its text with the comment
		// for the chosen family.
		theLabel[IDX_NACA_REM] = new Label(GlobalSettings.getLocalString("REM1"));
		theLabel[IDX_NACA_REM].setName("REM1");
		addConstrained(theLabel[IDX_NACA_REM], 2, nRow,3);
		//create button
		nRow ++;
		Panel thePanel = new Panel();
		thePanel.setLayout(new FlowLayout());
		addConstrained(thePanel, 2, nRow,4);
		theDesignButton = new MHButton(GlobalSettings.getLocalString("CREATE"));
		theDesignButton.setName("CREATE");
		thePanel.add(theDesignButton);
		theDesignButton.addActionListener(this);
		thePanel.setBackground(GlobalSettings.CommandBarColor);
		//empty space to separate buttons
		nRow ++;
		thePanel = new Panel();
		addConstrained(thePanel, 2, nRow);
		//empty space to separate buttons
		thePanel = new Panel();
		addConstrained(thePanel, 0, nRow,6);
		//shape display
		nRow ++;
		theShape = new XYCanvas();
		// Preferred size of the plot; actionPrint later scales the actual canvas size to the page
		// width.
		theShape.setPreferredSize(800,250);
		theShape.setCaption(GlobalSettings.getLocalString("SHAPE"));
		theShape.setName("SHAPE");
		// Canvas events reach xyActionPerformed, which uses them for zooming.
		theShape.addXYCanvasListener(this);
		addConstrained(theShape, 0,nRow,6);
		//remark for current airfoil type
		nRow ++;
		theLabelTmp = new Label(GlobalSettings.getLocalString("REM1"));
		theLabelTmp.setName("REM1");
		addConstrained(theLabelTmp, 0, nRow,6);
		//button row
		nRow ++;
		thePanel = new Panel();
		thePanel.setLayout(new FlowLayout());
		addConstrained(thePanel, 0, nRow,6);
		// Bottom command row; each button's name equals the localisation key used for its text.
		theUpdateButton = new MHButton(GlobalSettings.getLocalString("UPDATEVW"));
		theUpdateButton.setName("UPDATEVW");
		thePanel.add(theUpdateButton);
		theUpdateButton.addActionListener(this);
		theCopyTextButton = new MHButton(GlobalSettings.getLocalString("COPYTEXT"));
		theCopyTextButton.setName("COPYTEXT");
		thePanel.add(theCopyTextButton);
		theCopyTextButton.addActionListener(this);
		thePasteTextButton = new MHButton(GlobalSettings.getLocalString("PASTETEXT"));
		thePasteTextButton.setName("PASTETEXT");
		thePanel.add(thePasteTextButton);
		thePasteTextButton.addActionListener(this);
		theOpenButton = new MHButton(GlobalSettings.getLocalString("OPEN"));
		theOpenButton.setName("OPEN");
		thePanel.add(theOpenButton);
		theOpenButton.addActionListener(this);
		theSaveButton = new MHButton(GlobalSettings.getLocalString("SAVE"));
		theSaveButton.setName("SAVE");
		thePanel.add(theSaveButton);
		theSaveButton.addActionListener(this);
		thePrintButton = new MHButton(GlobalSettings.getLocalString("PRINT"));
		thePrintButton.setName("PRINT");
		thePanel.add(thePrintButton);
		thePrintButton.addActionListener(this);
		theCompareButton = new MHButton(GlobalSettings.getLocalString("COMPARE"));
		theCompareButton.setName("COMPARE");
		thePanel.add(theCompareButton);
		theCompareButton.addActionListener(this);
		thePanel.setBackground(GlobalSettings.CommandBarColor);

		//remaining rows
		nRow ++;
		//set background color
		setBackground(BackColor);
		//set all variables according to current airfoil type
		itemStateChanged(new ItemEvent(theAirfoilType, ItemEvent.ITEM_STATE_CHANGED, this, 1));
	}
	////////////////////////////////////////////////////////////////////////////////////////////////////////////
	public void itemStateChanged(ItemEvent e) {
	////////////////////////////////////////////////////////////////////////////////////////////////////////////
		boolean[] bEnabled = new boolean[5];
		
		// The cast holds because the constructor, FillComboBox and restorePreferences all build
		// their events with theAirfoilType as source.
		java.awt.Choice theActor = (java.awt.Choice) e.getSource();
		//defaults for spinner increments
		theSpinner[IDX_THICKNESS].setIncrement(0.5);
		// Steps and bounds are reset to defaults before the switch so a narrower range from a
		// previous family, such as 30 to 70 for the NACA 6 thickness location, does not carry over
		// to the next family.
		theSpinner[IDX_X_THICKNESS].setIncrement(1.0);
		theSpinner[IDX_CAMBER].setIncrement(0.5);
		theSpinner[IDX_X_CAMBER].setIncrement(1.0);
		theSpinner[IDX_PARAM0].setIncrement(1.0);
		//defaults for spin limitations
		theText[IDX_PARAM0].setBounds( 0 ,  1);
		theText[IDX_X_THICKNESS].setBounds( 0.0 , 100.0);
		theText[IDX_X_CAMBER].setBounds( 0.0 , 100.0);

		// Local shape only used for the diagnostic printout below; the airfoil itself is built
		// later by actionDesign with its own instance.
		AirfoilShape theShape = null;
		Vector<AirfoilParameter> theParameters = null;
		// Each case picks the shape class, fills bEnabled at offsets counted from IDX_THICKNESS
		// (thickness 0, thickness location 1, camber 2, camber location 3, parameter 0 at 4),
		// relabels the fields whose meaning changes and narrows bounds or steps where needed.
		switch (theActor.getSelectedIndex()) {
			case IDX_NACA_4 :
				theShape = new NACA4();
				bEnabled[ IDX_THICKNESS   - IDX_THICKNESS] = true;
				bEnabled[ IDX_X_THICKNESS - IDX_THICKNESS] = false;
				bEnabled[ IDX_CAMBER      - IDX_THICKNESS] = true;
				bEnabled[ IDX_X_CAMBER    - IDX_THICKNESS] = true;
				bEnabled[ IDX_PARAM0      - IDX_THICKNESS] = false;

				// NACA 4 has no free thickness location; the disabled field is set to 30 to match
				// the fixed 0.30 that actionDesign passes for this family.
				theText[IDX_X_THICKNESS].setValue(30.0);
				theLabel[IDX_CAMBER].setText(GlobalSettings.getLocalString("CAM")  + ":");
				theUnit[IDX_CAMBER].setText("[%]");
				theLabel[IDX_X_CAMBER].setText(GlobalSettings.getLocalString("XCAM")  + ":");
				theUnit[IDX_X_CAMBER].setText("[%]");
				theLabel[IDX_NACA_REM].setText(GlobalSettings.getLocalString("C_NACA4"));
				break;

			case IDX_NACA_4M :
				theShape = new NACA4M();
				bEnabled[ IDX_THICKNESS   - IDX_THICKNESS] = true;
				bEnabled[ IDX_X_THICKNESS - IDX_THICKNESS] = true;
				bEnabled[ IDX_CAMBER      - IDX_THICKNESS] = true;
				bEnabled[ IDX_X_CAMBER    - IDX_THICKNESS] = true;
				bEnabled[ IDX_PARAM0      - IDX_THICKNESS] = true;

				theLabel[IDX_X_THICKNESS].setText(GlobalSettings.getLocalString("XTHK") + ":");
				theUnit[IDX_X_THICKNESS].setText("[%]");
				theLabel[IDX_CAMBER].setText(GlobalSettings.getLocalString("CAM")  + ":");
				theUnit[IDX_CAMBER].setText("[%]");
				theLabel[IDX_X_CAMBER].setText(GlobalSettings.getLocalString("XCAM")  + ":");
				theUnit[IDX_X_CAMBER].setText("[%]");
				theLabel[IDX_PARAM0].setText(GlobalSettings.getLocalString("RLE1") +"  R/c:");
				theUnit[IDX_PARAM0].setText("[%] " + GlobalSettings.getLocalString("RLE2"));
				theLabel[IDX_NACA_REM].setText(GlobalSettings.getLocalString("C_NACA4M"));

				// Finer 0.1 step for the leading-edge radius, with parameter 0 allowed from 0 to
				// 10 percent and the thickness location limited to 20 to 60 percent.
				theSpinner[IDX_PARAM0].setIncrement(0.1);
				theText[IDX_PARAM0].setBounds( 0.0 , 10.0);
				theText[IDX_X_CAMBER].setBounds( 0.0 , 50.0);
				theText[IDX_X_THICKNESS].setBounds( 20.0 , 60.0);

				break;

			case IDX_NACA_5 :
				theShape = new NACA5();
				bEnabled[ IDX_THICKNESS   - IDX_THICKNESS] = true;
				bEnabled[ IDX_X_THICKNESS - IDX_THICKNESS] = false;
				bEnabled[ IDX_CAMBER      - IDX_THICKNESS] = true;
				bEnabled[ IDX_X_CAMBER    - IDX_THICKNESS] = true;
				bEnabled[ IDX_PARAM0      - IDX_THICKNESS] = false;

				// For NACA 5 the camber field holds a design lift coefficient without unit;
				// actionDesign reads that text unscaled, so "0.3" is passed as 0.3.
				theLabel[IDX_CAMBER].setText(GlobalSettings.getLocalString("CLDES")  + ":");
				theUnit[IDX_CAMBER].setText("[-]");
				theLabel[IDX_X_CAMBER].setText(GlobalSettings.getLocalString("XCAM")  + ":");
				theUnit[IDX_X_CAMBER].setText("[%]");
				theLabel[IDX_NACA_REM].setText(GlobalSettings.getLocalString("C_NACA5"));

				theText[IDX_X_CAMBER].setBounds( 0.0 , 40.0);

				break;
			case IDX_NACA_5M :
				theShape = new NACA5M();
				bEnabled[ IDX_THICKNESS   - IDX_THICKNESS] = true;
				bEnabled[ IDX_X_THICKNESS - IDX_THICKNESS] = false;
				bEnabled[ IDX_CAMBER      - IDX_THICKNESS] = true;
				bEnabled[ IDX_X_CAMBER    - IDX_THICKNESS] = true;
				bEnabled[ IDX_PARAM0      - IDX_THICKNESS] = false;

				theLabel[IDX_CAMBER].setText(GlobalSettings.getLocalString("CLDES")  + ":");
				theUnit[IDX_CAMBER].setText("[-]");
				theLabel[IDX_X_CAMBER].setText(GlobalSettings.getLocalString("XCAM")  + ":");
				theUnit[IDX_X_CAMBER].setText("[%]");
				theLabel[IDX_NACA_REM].setText(GlobalSettings.getLocalString("C_NACA5M"));

				break;
			case IDX_NACA_07 :
				theShape = new NACA07();
				bEnabled[ IDX_THICKNESS   - IDX_THICKNESS] = true;
				bEnabled[ IDX_X_THICKNESS - IDX_THICKNESS] = false;
				bEnabled[ IDX_CAMBER      - IDX_THICKNESS] = false;
				bEnabled[ IDX_X_CAMBER    - IDX_THICKNESS] = false;
				bEnabled[ IDX_PARAM0      - IDX_THICKNESS] = false;

				// Camber is disabled for NACA 07, yet its label and unit are switched to the
				// design lift coefficient, which actionDesign passes to the generator from the
				// camber field text.
				theLabel[IDX_CAMBER].setText(GlobalSettings.getLocalString("CLDES")  + ":");
				theUnit[IDX_CAMBER].setText("[-]");
				theLabel[IDX_NACA_REM].setText(GlobalSettings.getLocalString("C_NACA07"));
				break;

			case IDX_NACA_16 :
				theShape = new NACA16();
				bEnabled[ IDX_THICKNESS   - IDX_THICKNESS] = true;
				bEnabled[ IDX_X_THICKNESS - IDX_THICKNESS] = false;
				bEnabled[ IDX_CAMBER      - IDX_THICKNESS] = false;
				bEnabled[ IDX_X_CAMBER    - IDX_THICKNESS] = false;
				bEnabled[ IDX_PARAM0      - IDX_THICKNESS] = false;

				theLabel[IDX_CAMBER].setText(GlobalSettings.getLocalString("CLDES")  + ":");
				theUnit[IDX_CAMBER].setText("[-]");
				theLabel[IDX_NACA_REM].setText(GlobalSettings.getLocalString("C_NACA16"));
				break;

			case IDX_NACA_6 :
				theShape = new NACA6();
				bEnabled[ IDX_THICKNESS   - IDX_THICKNESS] = true;
				bEnabled[ IDX_X_THICKNESS - IDX_THICKNESS] = true;
				bEnabled[ IDX_CAMBER      - IDX_THICKNESS] = true;
				bEnabled[ IDX_X_CAMBER    - IDX_THICKNESS] = true;
				bEnabled[ IDX_PARAM0      - IDX_THICKNESS] = true;

				theLabel[IDX_X_THICKNESS].setText(GlobalSettings.getLocalString("XTHK") + ":");
				// The unit text lists the thickness locations the NACA 6 family accepts; bounds 30
				// to 70 with a step of 10 keep the spinner on those values.
				theUnit[IDX_X_THICKNESS].setText("[%]  (30,40,50,60,70)");
				theLabel[IDX_CAMBER].setText(GlobalSettings.getLocalString("CLDES")  + ":");
				theUnit[IDX_CAMBER].setText("[-]");
				// The camber-location field carries the mean line value a, bounded 0 to 1 and spun
				// in steps of 0.1.
				theLabel[IDX_X_CAMBER].setText("a" + ":");
				theUnit[IDX_X_CAMBER].setText("[-]  (a=0 ... 1)");
				theLabel[IDX_PARAM0].setText(GlobalSettings.getLocalString("AMOD")  + "  :");
				theUnit[IDX_PARAM0].setText("[0/1]  (63A,64A,65A, a=0.8)");
				theLabel[IDX_NACA_REM].setText(GlobalSettings.getLocalString("C_NACA6"));

				theSpinner[IDX_CAMBER].setIncrement(0.1);
				theSpinner[IDX_X_THICKNESS].setIncrement(10.0);
				theSpinner[IDX_X_CAMBER].setIncrement(.1);
				theText[IDX_X_CAMBER].setBounds(0.0,  1.0);
				theText[IDX_X_THICKNESS].setBounds(30, 70);

				break;

			case IDX_TSAGI_B :
				theShape = new TsAGIB();
				bEnabled[ IDX_THICKNESS   - IDX_THICKNESS] = true;
				bEnabled[ IDX_X_THICKNESS - IDX_THICKNESS] = false;
				bEnabled[ IDX_CAMBER      - IDX_THICKNESS] = false;
				bEnabled[ IDX_X_CAMBER    - IDX_THICKNESS] = false;
				bEnabled[ IDX_PARAM0      - IDX_THICKNESS] = false;

				theLabel[IDX_NACA_REM].setText(GlobalSettings.getLocalString("C_TSAGIB"));

				break;

			case IDX_NPL_EQH :
				theShape = new NPL_EQH();
				bEnabled[ IDX_THICKNESS   - IDX_THICKNESS] = true;
				bEnabled[ IDX_X_THICKNESS - IDX_THICKNESS] = true;
				bEnabled[ IDX_CAMBER      - IDX_THICKNESS] = true;
				bEnabled[ IDX_X_CAMBER    - IDX_THICKNESS] = true;
				bEnabled[ IDX_PARAM0      - IDX_THICKNESS] = true;

				theLabel[IDX_X_THICKNESS].setText(GlobalSettings.getLocalString("XTHK") + ":");
				theUnit[IDX_X_THICKNESS].setText("[%] (40, 50, 60)");
				theLabel[IDX_CAMBER].setText(GlobalSettings.getLocalString("CAM")  + ":");
				theUnit[IDX_CAMBER].setText("[%]");
				theLabel[IDX_X_CAMBER].setText(GlobalSettings.getLocalString("XCAM")  + ":");
				// Parameter 0 is a 0/1 switch here; actionDesign treats a typed value above 0.5 as
				// on.
				theLabel[IDX_PARAM0].setText(GlobalSettings.getLocalString("HMOD")  + "  :");
				theUnit[IDX_PARAM0].setText("[0/1] ");
				theLabel[IDX_NACA_REM].setText(GlobalSettings.getLocalString("C_NPL_E"));

				theSpinner[IDX_X_THICKNESS].setIncrement(10.0);
				theText[IDX_X_THICKNESS].setBounds(40, 60);
				break;

			case IDX_NPL_ECH :
				theShape = new NPL_ECH();
				bEnabled[ IDX_THICKNESS   - IDX_THICKNESS] = true;
				bEnabled[ IDX_X_THICKNESS - IDX_THICKNESS] = true;
				bEnabled[ IDX_CAMBER      - IDX_THICKNESS] = true;
				bEnabled[ IDX_X_CAMBER    - IDX_THICKNESS] = true;
				bEnabled[ IDX_PARAM0      - IDX_THICKNESS] = true;

				theLabel[IDX_X_THICKNESS].setText(GlobalSettings.getLocalString("XTHK") + ":");
				theUnit[IDX_X_THICKNESS].setText("[%] (40, 50, 60)");
				theLabel[IDX_CAMBER].setText(GlobalSettings.getLocalString("CAM")  + ":");
				theUnit[IDX_CAMBER].setText("[%]");
				theLabel[IDX_X_CAMBER].setText(GlobalSettings.getLocalString("XCAM")  + ":");
				theLabel[IDX_PARAM0].setText(GlobalSettings.getLocalString("HMOD")  + "  :");
				theUnit[IDX_PARAM0].setText("[0/1] ");
				theLabel[IDX_NACA_REM].setText(GlobalSettings.getLocalString("C_NPL_E"));

				theSpinner[IDX_X_THICKNESS].setIncrement(10.0);
				theText[IDX_X_THICKNESS].setBounds(40, 60);
				break;

			case IDX_BICONVEX :
				theShape = new Biconvex();
				bEnabled[ IDX_THICKNESS   - IDX_THICKNESS] = true;
				bEnabled[ IDX_X_THICKNESS - IDX_THICKNESS] = true;
				bEnabled[ IDX_CAMBER      - IDX_THICKNESS] = false;
				bEnabled[ IDX_X_CAMBER    - IDX_THICKNESS] = false;
				bEnabled[ IDX_PARAM0      - IDX_THICKNESS] = false;
				theLabel[IDX_X_THICKNESS].setText(GlobalSettings.getLocalString("XTHK") + ":");
				theUnit[IDX_X_THICKNESS].setText("[%]");
				theLabel[IDX_NACA_REM].setText(GlobalSettings.getLocalString("C_BICONVEX"));
				break;

			case IDX_WEDGE :
				theShape = new Wedge();
				bEnabled[ IDX_THICKNESS   - IDX_THICKNESS] = true;
				bEnabled[ IDX_X_THICKNESS - IDX_THICKNESS] = true;
				bEnabled[ IDX_CAMBER      - IDX_THICKNESS] = false;
				bEnabled[ IDX_X_CAMBER    - IDX_THICKNESS] = false;
				bEnabled[ IDX_PARAM0      - IDX_THICKNESS] = false;
				theLabel[IDX_X_THICKNESS].setText(GlobalSettings.getLocalString("XTHK") + ":");
				theUnit[IDX_X_THICKNESS].setText("[%]");
				theLabel[IDX_NACA_REM].setText(GlobalSettings.getLocalString("C_WEDGE"));
				break;

			case IDX_PLATE :
				theShape = new CamberedPlate();
				bEnabled[ IDX_THICKNESS   - IDX_THICKNESS] = true;
				bEnabled[ IDX_X_THICKNESS - IDX_THICKNESS] = false;
				bEnabled[ IDX_CAMBER      - IDX_THICKNESS] = true;
				bEnabled[ IDX_X_CAMBER    - IDX_THICKNESS] = true;
				bEnabled[ IDX_PARAM0      - IDX_THICKNESS] = false;
				theLabel[IDX_CAMBER].setText(GlobalSettings.getLocalString("CAM")  + ":");
				theUnit[IDX_CAMBER].setText("[%]");
				theLabel[IDX_X_CAMBER].setText(GlobalSettings.getLocalString("XCAM")  + ":");
				theUnit[IDX_X_CAMBER].setText("[%]");
				theLabel[IDX_NACA_REM].setText(GlobalSettings.getLocalString("C_PLATE"));
				break;

			case IDX_VDVOOREN :
				theShape = new VanDeVooren();
				bEnabled[ IDX_THICKNESS   - IDX_THICKNESS] = true;
				bEnabled[ IDX_X_THICKNESS - IDX_THICKNESS] = true;
				bEnabled[ IDX_CAMBER      - IDX_THICKNESS] = false;
				bEnabled[ IDX_X_CAMBER    - IDX_THICKNESS] = false;
				bEnabled[ IDX_PARAM0      - IDX_THICKNESS] = false;
				// Van de Vooren reuses the thickness-location field for a trailing-edge angle in
				// degrees; actionDesign undoes the 0.01 scaling so the typed number reaches the
				// generator unchanged.
				theLabel[IDX_X_THICKNESS].setText(GlobalSettings.getLocalString("TEA")  + ":");
				theUnit[IDX_X_THICKNESS].setText("[\u00b0]");
				theLabel[IDX_NACA_REM].setText(GlobalSettings.getLocalString("C_VDVOOREN"));
				break;

			case IDX_NEWMAN :
				theShape = new Newman();
				bEnabled[ IDX_THICKNESS   - IDX_THICKNESS] = true;
				bEnabled[ IDX_X_THICKNESS - IDX_THICKNESS] = false;
				bEnabled[ IDX_CAMBER      - IDX_THICKNESS] = false;
				bEnabled[ IDX_X_CAMBER    - IDX_THICKNESS] = false;
				bEnabled[ IDX_PARAM0      - IDX_THICKNESS] = false;
				theLabel[IDX_NACA_REM].setText(GlobalSettings.getLocalString("C_NEWMAN"));
				break;

			case IDX_JOUKOVSKY :
				theShape = new Joukovsky();
				bEnabled[ IDX_THICKNESS   - IDX_THICKNESS] = true;
				bEnabled[ IDX_X_THICKNESS - IDX_THICKNESS] = false;
				bEnabled[ IDX_CAMBER      - IDX_THICKNESS] = true;
				bEnabled[ IDX_X_CAMBER    - IDX_THICKNESS] = false;
				bEnabled[ IDX_PARAM0      - IDX_THICKNESS] = false;
				theLabel[IDX_CAMBER].setText(GlobalSettings.getLocalString("CAM")  + ":");
				theUnit[IDX_CAMBER].setText("[%]");
				theLabel[IDX_NACA_REM].setText(GlobalSettings.getLocalString("C_JOUKOVSKY"));
				break;

			case IDX_HBK :
				theShape = new HBK();
				bEnabled[ IDX_THICKNESS   - IDX_THICKNESS] = true;
				bEnabled[ IDX_X_THICKNESS - IDX_THICKNESS] = true;
				bEnabled[ IDX_CAMBER      - IDX_THICKNESS] = true;
				bEnabled[ IDX_X_CAMBER    - IDX_THICKNESS] = true;
				bEnabled[ IDX_PARAM0      - IDX_THICKNESS] = true;
				theLabel[IDX_X_THICKNESS].setText(GlobalSettings.getLocalString("XTHK")  + ":");
				theUnit[IDX_X_THICKNESS].setText("[%]");
				// HBK reads the camber field as a trailing-edge angle in degrees and the
				// camber-location field as a radius in percent, allowed up to 1000.
				theLabel[IDX_CAMBER].setText(GlobalSettings.getLocalString("TEA")  + ":");
				theUnit[IDX_CAMBER].setText("[\u00b0]");
				theLabel[IDX_X_CAMBER].setText(GlobalSettings.getLocalString("CRAD")  + ":");
				theUnit[IDX_X_CAMBER].setText("[%]");
				theLabel[IDX_PARAM0].setText(GlobalSettings.getLocalString("RLE1") +"  R/c:");
				theUnit[IDX_PARAM0].setText("[%] " + GlobalSettings.getLocalString("RLE2"));
				theLabel[IDX_NACA_REM].setText(GlobalSettings.getLocalString("C_HBK"));
				theText[IDX_X_CAMBER].setBounds( 0.0 , 1000.0);
				theSpinner[IDX_PARAM0].setIncrement(0.1);
				theText[IDX_PARAM0].setBounds( 0.0 , 10.0);
				break;

			case IDX_PARSEC11 :
				theShape = new Parsec11();
				bEnabled[ IDX_THICKNESS   - IDX_THICKNESS] = true;
				bEnabled[ IDX_X_THICKNESS - IDX_THICKNESS] = true;
				bEnabled[ IDX_CAMBER      - IDX_THICKNESS] = true;
				bEnabled[ IDX_X_CAMBER    - IDX_THICKNESS] = true;
				bEnabled[ IDX_PARAM0      - IDX_THICKNESS] = true;
				theLabel[IDX_X_THICKNESS].setText(GlobalSettings.getLocalString("XTHK")  + ":");
				theUnit[IDX_X_THICKNESS].setText("[%]");
				// PARSEC 11 relabels camber and camber location as unitless quantities; the
				// camber-location field may be negative, from -100 to 100.
				theLabel[IDX_CAMBER].setText(GlobalSettings.getLocalString("TEA")  + ":");
				theUnit[IDX_CAMBER].setText("[-]");
				theLabel[IDX_X_CAMBER].setText(GlobalSettings.getLocalString("CCTL")  + ":");
				theUnit[IDX_X_CAMBER].setText("[-]");
				theLabel[IDX_PARAM0].setText(GlobalSettings.getLocalString("RLE1") +"  R*:");
				theUnit[IDX_PARAM0].setText("[%] " + GlobalSettings.getLocalString("RLE2"));
				theLabel[IDX_NACA_REM].setText(GlobalSettings.getLocalString("C_PARSEC11"));
				theText[IDX_X_CAMBER].setBounds( -100.0 , 100.0);
				theSpinner[IDX_PARAM0].setIncrement(0.1);
				theText[IDX_PARAM0].setBounds( 0.0 , 10.0);
				break;

			case IDX_ROSNER :
				theShape = new Rosner();
				bEnabled[ IDX_THICKNESS   - IDX_THICKNESS] = true;
				bEnabled[ IDX_X_THICKNESS - IDX_THICKNESS] = true;
				bEnabled[ IDX_CAMBER      - IDX_THICKNESS] = true;
				bEnabled[ IDX_X_CAMBER    - IDX_THICKNESS] = false;
				bEnabled[ IDX_PARAM0      - IDX_THICKNESS] = true;
				theLabel[IDX_X_THICKNESS].setText(GlobalSettings.getLocalString("XTHK")  + ":");
				theUnit[IDX_X_THICKNESS].setText("[%]");
				// Rosner uses the camber field as a unitless angle setting and keeps camber
				// location disabled, though its label is still set and its bounds narrowed to 0 to
				// 10.
				theLabel[IDX_CAMBER].setText(GlobalSettings.getLocalString("TEA")  + ":");
				theUnit[IDX_CAMBER].setText("[-]");
				theLabel[IDX_X_CAMBER].setText(GlobalSettings.getLocalString("CCTL")  + ":");
				theUnit[IDX_X_CAMBER].setText("[-]");
				theLabel[IDX_PARAM0].setText(GlobalSettings.getLocalString("RLE1") +"  R*:");
				theUnit[IDX_PARAM0].setText("[%] " + GlobalSettings.getLocalString("RLE2"));
				theLabel[IDX_NACA_REM].setText(GlobalSettings.getLocalString("C_ROSNER"));
				theText[IDX_X_CAMBER].setBounds( 0.0 , 10.0);
				theSpinner[IDX_PARAM0].setIncrement(0.1);
				theText[IDX_PARAM0].setBounds( 0.0 , 10.0);
				break;

			case IDX_HORTEN :
				theShape = new Horten();
				bEnabled[ IDX_THICKNESS   - IDX_THICKNESS] = true;
				bEnabled[ IDX_X_THICKNESS - IDX_THICKNESS] = false;
				bEnabled[ IDX_CAMBER      - IDX_THICKNESS] = true;
				bEnabled[ IDX_X_CAMBER    - IDX_THICKNESS] = false;
				bEnabled[ IDX_PARAM0      - IDX_THICKNESS] = false;
				theLabel[IDX_CAMBER].setText(GlobalSettings.getLocalString("CAM")  + ":");
				theUnit[IDX_CAMBER].setText("[%]");
				theLabel[IDX_NACA_REM].setText(GlobalSettings.getLocalString("C_HORTEN"));
				break;

		 }
		 
		// Only the type name, comment and parameter list of the chosen family are written to
		// standard output.
		if (null != theShape) {
			//test: print to sys out
			System.out.println (theShape.getTypeName());
			System.out.println (theShape.getComment());
			theParameters = theShape.getParameters();
			for (AirfoilParameter p : theParameters) {
				System.out.println (p.toString());
			}
		}
		 //common for all shapes
		theLabel[IDX_THICKNESS].setEnabled(bEnabled[ IDX_THICKNESS - IDX_THICKNESS]);
		// Label, field and spinner of a row share one flag, so a disabled parameter can neither be
		// typed nor spun. After these flags a synthetic MOUSE_RELEASED is handed to the create
		// button; if the button turns it into an action event, actionPerformed runs actionDesign
		// for the new family and records a CreateAirfoil entry.
		theText[IDX_THICKNESS].setEnabled(bEnabled[ IDX_THICKNESS - IDX_THICKNESS]);
		theSpinner[IDX_THICKNESS].setEnabled(bEnabled[ IDX_THICKNESS - IDX_THICKNESS]);

		theLabel[IDX_X_THICKNESS].setEnabled(bEnabled[ IDX_X_THICKNESS - IDX_THICKNESS]);
		theText[IDX_X_THICKNESS].setEnabled(bEnabled[ IDX_X_THICKNESS - IDX_THICKNESS]);
		theSpinner[IDX_X_THICKNESS].setEnabled(bEnabled[ IDX_X_THICKNESS - IDX_THICKNESS]);

		theLabel[IDX_CAMBER].setEnabled(bEnabled[ IDX_CAMBER - IDX_THICKNESS]);
		theText[IDX_CAMBER].setEnabled(bEnabled[ IDX_CAMBER - IDX_THICKNESS]);
		theSpinner[IDX_CAMBER].setEnabled(bEnabled[ IDX_CAMBER - IDX_THICKNESS]);

		theLabel[IDX_X_CAMBER].setEnabled(bEnabled[ IDX_X_CAMBER - IDX_THICKNESS]);
		theText[IDX_X_CAMBER].setEnabled(bEnabled[ IDX_X_CAMBER - IDX_THICKNESS]);
		theSpinner[IDX_X_CAMBER].setEnabled(bEnabled[ IDX_X_CAMBER - IDX_THICKNESS]);

		theLabel[IDX_PARAM0].setEnabled(bEnabled[ IDX_PARAM0 - IDX_THICKNESS]);
		theText[IDX_PARAM0].setEnabled(bEnabled[ IDX_PARAM0 - IDX_THICKNESS]);
		theSpinner[IDX_PARAM0].setEnabled(bEnabled[ IDX_PARAM0 - IDX_THICKNESS]);

		//initiate creation of airfoil
		theDesignButton.processMouseEvent(new MouseEvent( this, MouseEvent.MOUSE_RELEASED, 0, 0, 0, 0, 0, false));

	}	//end itemStateChanged()
	////////////////////////////////////////////////////////////////////////////////////////////////////////////
	public void onLocaleChanged ()
	////////////////////////////////////////////////////////////////////////////////////////////////////////////
	{

		// Coordinates are saved first because FillComboBox re-runs itemStateChanged, which
		// redesigns the airfoil and overwrites the coordinate area.
		String sCoordinates = theCoordinates.getText();
		// FillComboBox below redesigns from the fields and renames; the shown airfoil keeps its name
		String sName = theText[IDX_AIRFOILNAME].getText();
		//
		//use string representations for valid conversion!
		for (int i = 0; i < IDX_MAXFIELDS; i++) {
			// Each numeric field is passed through CheckDecimalCharacter with true; the name is
			// left as typed. An exception from any slot is ignored and the loop goes on with the
			// next one.
			if (i!=IDX_AIRFOILNAME)	{
				try {
					theText[i].setText (GlobalSettings.CheckDecimalCharacter(theText[i].getText(), true));
				}
				catch (Exception e)	{
					//ignore exceptions
				}
			}
		}
		// set labels
		super.setCaption( GlobalSettings.getLocalString("GEOMTITLE"));

		// Relabels the components of this panel for the new locale.
		GlobalSettings.setGUILocale(this);

		//Choice Box
		FillComboBox();

		// The saved text is converted and restored, then RefreshFromCoordinates rebuilds the
		// shared airfoil and plot from it, so switching the locale leaves the shown airfoil as it
		// was before the redesign triggered by FillComboBox.
		theCoordinates.setText (GlobalSettings.CheckDecimalCharacter(sCoordinates,true));
		theText[IDX_AIRFOILNAME].setText(sName);
		//
		RefreshFromCoordinates();
		//
		validate();
	}

	////////////////////////////////////////////////////////////////////////////////////////////////////////////
	private void FillComboBox()
	////////////////////////////////////////////////////////////////////////////////////////////////////////////
	{
		//refill the list, keeping the current selection
		int nIndex = theAirfoilType.getSelectedIndex();
		// removeAll clears the selection, which is why the index was read first; twenty entries
		// are then added in the order IDX_NACA_4 to IDX_HORTEN.
		theAirfoilType.removeAll();
		theAirfoilType.add(GlobalSettings.getLocalString("P_NACA_4"));
		theAirfoilType.add(GlobalSettings.getLocalString("P_NACA_4M"));
		theAirfoilType.add(GlobalSettings.getLocalString("P_NACA_5"));
		theAirfoilType.add(GlobalSettings.getLocalString("P_NACA_5M"));
		theAirfoilType.add(GlobalSettings.getLocalString("P_NACA_07"));
		theAirfoilType.add(GlobalSettings.getLocalString("P_NACA_16"));
		theAirfoilType.add(GlobalSettings.getLocalString("P_NACA_6"));
		theAirfoilType.add(GlobalSettings.getLocalString("P_TSAGI_B"));
		theAirfoilType.add(GlobalSettings.getLocalString("P_NPL_EQH"));
		theAirfoilType.add(GlobalSettings.getLocalString("P_NPL_ECH"));
		theAirfoilType.add(GlobalSettings.getLocalString("P_BICONVEX"));
		theAirfoilType.add(GlobalSettings.getLocalString("P_WEDGE"));
		theAirfoilType.add(GlobalSettings.getLocalString("P_PLATE"));
		theAirfoilType.add(GlobalSettings.getLocalString("P_VDVOOREN"));
		theAirfoilType.add(GlobalSettings.getLocalString("P_NEWMAN"));
		theAirfoilType.add(GlobalSettings.getLocalString("P_JOUKOVSKY"));
		theAirfoilType.add(GlobalSettings.getLocalString("P_HBK"));
		theAirfoilType.add(GlobalSettings.getLocalString("P_PARSEC11"));
		theAirfoilType.add(GlobalSettings.getLocalString("P_ROSNER"));
		theAirfoilType.add(GlobalSettings.getLocalString("P_HORTEN"));
		// The index is -1 only when the Choice was empty, as on the call from the constructor;
		// later calls restore the selection and refresh the fields, which also redesigns the
		// airfoil.
		if (nIndex > -1)
		{
			theAirfoilType.select(nIndex);
			itemStateChanged(new ItemEvent(this.theAirfoilType, ItemEvent.ITEM_STATE_CHANGED, this, 1));
		}
	}	// end FillComboBox()

	////////////////////////////////////////////////////////////////////////////////////////////////////////////
        public boolean runScript(String sCommand, String[] sArguments)
	////////////////////////////////////////////////////////////////////////////////////////////////////////////
		{
		// Returns false for an unknown command or an argument count that fits no case. Any
		// exception from an action, including the NullPointerException raised when a length check
		// meets a null argument array, is swallowed and also yields false.
		boolean bSuccess = false;
		//
		try {
			if (sCommand.equals("Clear")) {
				if (sArguments == null) {
					bSuccess = actionClear();
				}
			}
			else if (sCommand.equals("CopyText")) {
				if (sArguments == null) {
					bSuccess = actionCopyText();
				}
			}
			else if (sCommand.equals("PasteText")) {
				if (sArguments == null) {
					// Without arguments the clipboard replaces the coordinates; the single
					// argument "1" appends it as a further element instead.
					bSuccess = actionPasteText("0");
				}
				else if (sArguments.length == 1) {
					bSuccess = actionPasteText(sArguments[0]);
				}
			}

			else if (sCommand.equals("Open")) {
				if (sArguments.length == 1) {
					// Open takes a path and an optional append flag; with only the path the flag
					// is "0", so the file replaces the current airfoil.
					bSuccess = actionFileOpen(sArguments[0],"0");
				}
				else if (sArguments.length == 2) {
					bSuccess = actionFileOpen(sArguments[0], sArguments[1]);
				}
			}

			else if (sCommand.equals("Save")) {
				if (sArguments.length == 1) {
					bSuccess = actionFileSave(sArguments[0]);
				}
			}

			else if (sCommand.equals("Print")) {
				if (sArguments == null) {
					bSuccess = actionPrint();
				}
			}

			else if (sCommand.equals("Update")) {
				if (sArguments == null) {
					bSuccess = actionUpdate();
				}
			}

			else if (sCommand.equals("CreateAirfoil")) {
				// CreateAirfoil needs exactly 9 arguments, the same nine values actionPerformed
				// records for the create button.
				if (sArguments.length == IDX_MAXFIELDS+1) {
					// arguments: airfoil type, point count, thickness, thickness location,
					// camber, camber location, dummy "0", parameter 0, closed trailing edge
					bSuccess = actionDesign(
						sArguments[0], // AirfoilType
						sArguments[1], // point count
						sArguments[2], sArguments[3],
						sArguments[4], sArguments[5], sArguments[6],
						sArguments[7], sArguments[8]);

				}
			}

			else if (sCommand.equals("Name")) {
				if (sArguments.length == 1) {
					bSuccess = actionSetName(sArguments[0]);
				}
			}

			else if (sCommand.equals("Compare")) {
				if (sArguments.length == 2) {
					// Compare takes a directory and a file pattern, the two parts actionPerformed
					// records for the compare button.
					bSuccess = actionCompareFiles(sArguments[0], sArguments[1]);
				}
			}

		}
		catch (Exception theException) {
			// do nothing
		}
		return(bSuccess);
	}	// end runScript()

	////////////////////////////////////////////////////////////////////////////////////////////////////////////
	private boolean actionClear()
	////////////////////////////////////////////////////////////////////////////////////////////////////////////
	{
		//clear coordinates
		theCoordinates.setText("");
		//delete shape
		theShape.removeAll();
		//
		return (true);
	} // end actionClear()

	////////////////////////////////////////////////////////////////////////////////////////////////////////////
	private boolean actionCompareFiles (String sPath, String sPattern)
	////////////////////////////////////////////////////////////////////////////////////////////////////////////
	{
		// Ranks the files of a directory by how far their first element lies from the current
		// airfoil's first element, and shows the ten closest in a message box and on standard
		// output.
		boolean bReturn = false;

		// When the path is not a directory nothing is compared, no box is shown and the result is
		// false.
		File thePath = new File (GlobalSettings.StripQuotes(sPath));
		if (thePath.isDirectory()) {
			MyFilter theFilter = new MyFilter (GlobalSettings.StripQuotes(sPattern), GlobalSettings.getLocalString("GEOMETRY"));
			File[] theFiles = thePath.listFiles(theFilter);
			//
			AirfoilGeometry theAirfoil_A = new AirfoilGeometry(theParent.theAirfoil);
			// The current airfoil and every file are resplined with the same count of 101, so
			// their points can be paired by index in the loop below.
			theAirfoil_A.ReSpline(101);
			double diffTotal;
			double dTopTen[] = new double [10];
			String sTopTen[] = new String [10];
			// The list starts with a difference of 99999.99 and no name in every slot, so any real
			// difference ranks.
			for (int i=0; i<10; i++) {
				dTopTen[i] = 99999.99;
				sTopTen[i] = null;
			}
			int j,k;
			for (int i=0; i < theFiles.length; i++) {
				try {
					AirfoilGeometry theAirfoil_B = new AirfoilGeometry();
					theAirfoil_B.fromFile(theFiles[i].getAbsolutePath());
					theAirfoil_B.ReSpline(101);

					diffTotal = 0.0;
					int nElement = 0;

					AirfoilElement theElement_A = theAirfoil_A.Element[nElement];
					AirfoilElement theElement_B = theAirfoil_B.Element[nElement];
					// The measure is the sum of distances between paired points; B's points are
					// overwritten by the difference vectors, which does no harm since B is read
					// afresh for each file. Only element 0 of each airfoil is compared.
					for (int n=0; n< theElement_B.Points.length; n++) {
						theElement_B.Points[n].subtract(theElement_A.Points[n]);
						//compute total
						diffTotal += theElement_B.Points[n].getLength();
					}
					//
					for (j = 0; j < 10; j++) {
						// Keeps the list sorted ascending: the first slot holding a larger value
						// receives the new entry after the entries from that slot to slot 8 move
						// down one and slot 9 drops out. Example: with 0.4, 0.9 and 1.5 listed, a
						// difference of 0.7 lands in slot 1 and 0.9 and 1.5 move to slots 2 and 3.
						if (diffTotal < dTopTen[j]) {
							for (k=9; k >j; k--) {
								sTopTen[k] = sTopTen[k-1];
								dTopTen[k] = dTopTen[k-1];
							}
							sTopTen[j] = theAirfoil_B.getName();
							dTopTen[j] = diffTotal;
							break;
						}
					}
					// True once at least one file was compared; a file that fails to read or
					// compare is reported on standard error and skipped.
					bReturn = true;
				}
				catch (Exception e) {
					System.err.print ("Error during read/compare: ");
					System.err.println (theFiles[i].getAbsolutePath());
				}
			}
			// Similarity is scaled by the largest listed difference, but never by less than 1.0.
			// Example: differences 0.5 and 2.0 give mx 2.0 and similarities of 75 % and 0 %;
			// differences 0.2 and 0.5 keep mx at 1.0 and give 80 % and 50 %.
			double mx = 1.0;
			for (j = 0; j < 10; j++) {
				if (null != sTopTen[j])
					mx = Math.max(mx, dTopTen[j]);
			}
			//set local decimal format
			NumberFormat theFormat = NumberFormat.getInstance(GlobalSettings.theLocale);
			// No grouping and at most two fraction digits in the percentages, in the current
			// locale's format.
			theFormat.setGroupingUsed(false);
			theFormat.setMaximumFractionDigits(2);

			StringBuffer sb = new StringBuffer ();
			sb.append ("The top ten list is:" + GlobalSettings.sLineTerminator);
			for (j = 0; j < 10; j++) {
				if (null != sTopTen[j]) {
					sb.append (sTopTen[j].trim());
					sb.append (" -> similarity: ");
					sb.append (theFormat.format(100.0 - 100.0 * dTopTen[j] / mx));
					sb.append (" %" + GlobalSettings.sLineTerminator);
				}
			}
			System.out.print(sb.toString());
			//
			MessageBox mb = new MessageBox(new Frame(),"Comparison", sb.toString());
			// The box gets a fresh frame as owner rather than the panel's window.
			mb.setVisible(true);
		}
		//
		return (bReturn);
	} // end actionCompareFiles()

	////////////////////////////////////////////////////////////////////////////////////////////////////////////
	private boolean actionCopyText()
	////////////////////////////////////////////////////////////////////////////////////////////////////////////
	{
		// The clipboard text is the airfoil name on one line followed by its coordinate text.
		String s = theParent.theAirfoil.getName()+GlobalSettings.sLineTerminator+
				theParent.theAirfoil.toString();
		//the system default line terminator may differ from our internal one! 
		s = s.replaceAll(GlobalSettings.sLineTerminator, GlobalSettings.sClipboardLineTerminator);
		Clipboard theClipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		theClipboard.setContents(new StringSelection(s), null);
		return (true);
	} // end actionCopyText()

	////////////////////////////////////////////////////////////////////////////////////////////////////////////
	private boolean actionDesign(String sAirfoilType,
		String sPointCount, String sThickness, String sThicknessLocation,
		String sCamberHeight, String sCamberLocation,
		String sDummy, String sLERadius, String sClosed)
	////////////////////////////////////////////////////////////////////////////////////////////////////////////
	{
		// Parses every text with the current locale, scales percent values to fractions and builds
		// the shape of the chosen family; on success the shape's points become the parent's
		// airfoil and the name, point count, coordinate area and plot are refreshed.
		boolean bReturn = false;
		NumberFormat theFormat = NumberFormat.getInstance(GlobalSettings.theLocale);
		theFormat.setGroupingUsed(false);
		//
		int nAirfoilType = GlobalSettings.parseWithDefault(sAirfoilType, theFormat, -1);
		// Point counts below 5 are raised to 5, so "3" requests 5 points.
		int nPointCount = Math.max(5,GlobalSettings.parseWithDefault(sPointCount, theFormat, 5));
		double dThickness = 0.01 * GlobalSettings.parseWithDefault(sThickness, theFormat, 10.0);
		double dThicknessLocation = 0.01 * GlobalSettings.parseWithDefault(sThicknessLocation, theFormat, 50.0);
		double dCamber = 0.01 * GlobalSettings.parseWithDefault(sCamberHeight, theFormat, 5.0);
		double dCamberLocation = 0.01 * GlobalSettings.parseWithDefault(sCamberLocation, theFormat, 50.0);
		// The camber text is read a second time without scaling as a design lift coefficient for
		// the NACA 5, 5M, 07, 16 and 6 families: "0.3" gives dCLDesign 0.3 while dCamber becomes
		// 0.003.
		double dCLDesign = GlobalSettings.parseWithDefault(sCamberHeight, theFormat, 0.5);
		// The parameter-0 value also serves as a 0/1 switch: scaled by 0.01, "1" gives 0.01, above
		// the 0.005 threshold used below, and "0" gives 0.
		double dLERadius = 0.01 * GlobalSettings.parseWithDefault(sLERadius, theFormat, 5.0);
		//
		//**************************************************
		//
		AirfoilShape theGeometry = null;
		switch (nAirfoilType) {
			// NACA 4 always gets a thickness location of 0.30, whatever the disabled field holds.
			case IDX_NACA_4 :   theGeometry = new NACA4(nPointCount,dThickness,0.30,dCamber,dCamberLocation); break;
			case IDX_NACA_4M :  theGeometry = new NACA4M(nPointCount,dThickness,dThicknessLocation,dCamber,dCamberLocation,dLERadius); break;
			case IDX_NACA_5 :   theGeometry = new NACA5(nPointCount,dThickness,dCLDesign,dCamberLocation); break;
			case IDX_NACA_5M :  theGeometry = new NACA5M(nPointCount,dThickness,dCLDesign,dCamberLocation); break;
			case IDX_NACA_07 :  theGeometry = new NACA07(nPointCount,dThickness,dCLDesign); break;
			case IDX_NACA_16 :  theGeometry = new NACA16(nPointCount,dThickness,dCLDesign); break;
			case IDX_NACA_6 : {
				// The mean line value a is typed as a plain number, so the 0.01 scaling is undone:
				// "0.8" becomes 0.008 and then 0.8 again.
				double CamberType = dCamberLocation*100.0;
				boolean bAModification = (dLERadius>0.005);
				theGeometry = new NACA6(nPointCount,dThickness,dThicknessLocation,dCLDesign,CamberType,bAModification);
				break;
			}
			case IDX_TSAGI_B :  theGeometry = new TsAGIB(nPointCount,dThickness); break;
			case IDX_NPL_EQH :  theGeometry = new NPL_EQH(nPointCount,dThickness,dThicknessLocation,dCamber,dCamberLocation,(dLERadius>0.005)); break;
			case IDX_NPL_ECH :  theGeometry = new NPL_ECH(nPointCount,dThickness,dThicknessLocation,dCamber,dCamberLocation,(dLERadius>0.005)); break;
			case IDX_BICONVEX : theGeometry = new Biconvex(nPointCount,dThickness,dThicknessLocation); break;
			case IDX_WEDGE :    theGeometry = new Wedge(nPointCount,dThickness,dThicknessLocation); break;
			case IDX_PLATE :    theGeometry = new CamberedPlate(nPointCount,dThickness,dCamber,dCamberLocation,0.8); break;
			// The field holds the trailing-edge angle in degrees, so the scaling is undone: "15"
			// becomes 0.15 and then 15.
			case IDX_VDVOOREN : dThicknessLocation = dThicknessLocation*100.0;
                                                theGeometry = new VanDeVooren(nPointCount,dThickness,dThicknessLocation); break;
			case IDX_NEWMAN :   theGeometry = new Newman(nPointCount,dThickness); break;
			case IDX_JOUKOVSKY :theGeometry = new Joukovsky(nPointCount,dThickness,dCamber); break;
			case IDX_HBK     : {
				// The camber field carries the trailing-edge angle in degrees, so "10" is passed
				// as 10; the leading-edge angle is fixed at 0, and the camber-location field is
				// passed as a fraction, e.g. "50" as 0.5.
				double phiTE_Deg = dCamber*100.0;
				double phiLE_Deg = 0.0;
				double rD = dCamberLocation;
				theGeometry = new HBK(nPointCount,dThickness,dThicknessLocation,
							phiLE_Deg,phiTE_Deg,dLERadius,rD);
				break;
			}

			case IDX_PARSEC11:  {
				// Eleven values are filled from five fields: entries 1 and 4 both take the
				// thickness location, 2 and 5 take plus and minus half the thickness (0.12 gives
				// ±0.06), 3 and 6 take the camber-location fraction with opposite signs, 7 to 9
				// are positive infinity and entry 10 is the camber fraction times 200, e.g. 0.02
				// gives 4.
				double [] params = new double[11];
				params[0] = dLERadius;			//N0
				params[1] = dThicknessLocation;	//N1
				params[2] = dThickness/2.0;		//N2
				params[3] = -dCamberLocation*1.0;	//N3
				params[4] = dThicknessLocation;	//N4
				params[5] = -dThickness/2.0;		//N5
				params[6] = +dCamberLocation*1.0;	//N6
				params[7] = Double.POSITIVE_INFINITY;//N7
				params[8] = Double.POSITIVE_INFINITY;//N8
				params[9] = Double.POSITIVE_INFINITY;//N9
				params[10] = dCamber*200.0;			//N10

				theGeometry = new Parsec11(nPointCount, params);
				break;
			}

			case IDX_ROSNER:   {
				theGeometry = new Rosner(nPointCount,
						dThickness, dThicknessLocation, dLERadius, dCamber);
				break;
			}

			case IDX_HORTEN:   {
				theGeometry = new Horten(nPointCount,
						dThickness, dCamber);
				break;
			}

			// Any other type index leaves theGeometry null.
			default:
		}

		// The trailing edge is closed only for the flag text "1"; any other text keeps the shape
		// as generated.
		if (sClosed.equals("1")) {
			theGeometry.closeShape();
		}
		//
		{
			// The point count is read back from the built shape, so the field shows what the
			// generator produced rather than what was asked; a count of 0 leaves the airfoil and
			// view unchanged and returns false.
			nPointCount = theGeometry.getPointCount();
			if (nPointCount > 0) {
				double[] X = theGeometry.getX();
				double[] Y = theGeometry.getY();
				theText[IDX_AIRFOILNAME].setText(theGeometry.getName());
				theText[IDX_POINTCOUNT].setValue(nPointCount);
				//
				AirfoilGeometry theAirfoil = theParent.theAirfoil;
				// The points go into the parent's shared airfoil, which the other cards read; the
				// text made from it is then parsed back by RefreshFromCoordinates so airfoil,
				// coordinate area and plot match.
				theAirfoil.setPoints(nPointCount, X, Y);
				theCoordinates.setText(theAirfoil.toString());
				RefreshFromCoordinates();
				bReturn = true;
			}
		}
		return (bReturn);
	} // end actionDesign()

	////////////////////////////////////////////////////////////////////////////////////////////////////////////
	private boolean actionFileOpen(String sFilePath, String sAppend)
	////////////////////////////////////////////////////////////////////////////////////////////////////////////
	{
		// The result is true whenever the method completes.
		boolean bReturn = true;
		//
		sFilePath = GlobalSettings.StripQuotes(sFilePath);
		//
		AirfoilGeometry theAirfoil = new AirfoilGeometry();
		//
		theAirfoil.fromFile(sFilePath,AirfoilGeometry.DEFAULT_THRESHOLD);
		//
		if ((theParent.theAirfoil.getElementCount()>0)&&(sAppend.equals("1"))) {
			// append as a further element, separated by a marker line
			String sCurrent = theParent.theAirfoil.toString();
			//cut off trailing whitespaces and line terminations
			//(do NOT trim, as lines have leading whitespaces)
			do {
				// Drops one trailing newline, carriage return or space per pass until another
				// character ends the text; a text ending in a space, CR and LF loses all three.
				if ((sCurrent.endsWith("\n")) || (sCurrent.endsWith("\r")) || (sCurrent.endsWith(" "))) {
					sCurrent = sCurrent.substring(0, sCurrent.length()-1);
				}
				else {
					break;
				}
			} 	while (true);
			theCoordinates.setText(sCurrent+"\n999.9 999.9\n" + theAirfoil.toString()+"\n");
		}
		else {
			// Without appending, or with no element yet, the file's coordinates and name replace
			// those in the form.
			theCoordinates.setText(theAirfoil.toString());	//field should be updated
			theText[IDX_AIRFOILNAME].setText(theAirfoil.getName());
		}
		//
		RefreshFromCoordinates();	//field should be updated
		//
		return (bReturn);
	} // end actionFileOpen()

	////////////////////////////////////////////////////////////////////////////////////////////////////////////
	private boolean actionFileSave(String sFilePath)
	////////////////////////////////////////////////////////////////////////////////////////////////////////////
	{
		// True only when the file was written; an IOException shows a localised error box and
		// leaves the result false.
		boolean bReturn = false;
		//
		sFilePath = GlobalSettings.StripQuotes(sFilePath);
		// the extension is matched in lower case, the file keeps the name as given
		String sLowerPath = sFilePath.toLowerCase();
		//
		try {
			//prepare dataObject
			String GeometryText = null;
			 // The format follows the lower-cased extension; any extension other than those tested
			 // below gives plain text.
			 if (sLowerPath.endsWith(".xml")) {
				 GeometryText = theParent.theAirfoil.toXML();
			}
			 else if (sLowerPath.endsWith(".java")) {
				 GeometryText = theParent.theAirfoil.toJava();
			}
			 else if (sLowerPath.endsWith(".dxf")) {
				 //CAD drawing exchange format
				 double w=100.0, h= 50.0;
				 // Each element is scaled by 100000 in x and -100000 in y and then shifted up by
				 // 50000, so a point at (0.5, 0.06) becomes (50000, 44000); the int casts drop any
				 // fraction.
				 final ExportGraphics g = new DXFGraphics(w, h);				 
				 // a copy is exported, so the airfoil in use keeps its coordinates
				 AirfoilGeometry theCopy = new AirfoilGeometry(theParent.theAirfoil);
				 for (int nElement = 0; nElement < theCopy.getElementCount(); nElement++) {
					 AirfoilElement e = theCopy.Element[nElement];
					 DoublePoint[] pts = e.Points;
					 //scale and mirror vertically
					 e.Scale(new DoublePoint(w*1000.0, -w*1000.0));
					 //lower origin
					 e.Translate(new DoublePoint(0.0, h*1000.0));
					 int[] ix = new int [pts.length];
					 int[] iy = new int [pts.length];
					 for (int i=0; i < pts.length; i++) {
						 ix[i] = (int) pts[i].dX;
						 iy[i] = (int) pts[i].dY;
					 }
					 g.drawPolyline(ix, iy, ix.length);
					 
					 
					//also export camberline
					 // computed from the element already scaled above
					 pts = e.getCamberLine ();
					 // The camber line points are converted the same way and written as a second
					 // polyline for each element.
					 ix = new int [pts.length];
					 iy = new int [pts.length];
					 for (int i=0; i < pts.length; i++) {
						 ix[i] = (int) pts[i].dX;
						 iy[i] = (int) pts[i].dY;
					 }
					 g.drawPolyline(ix, iy, ix.length);					 
				 }
				// The DXF text is the string form of the graphics object that received the
				// polylines.
				GeometryText = g.toString();
			}
			 else if (sLowerPath.endsWith(".iges") || sLowerPath.endsWith(".igs")) {
				 //IGES CAD exchange format
				 try {
					 // One spline entity per element, built from the shared airfoil's unscaled
					 // points; an exception here is only printed to standard error.
					 igesFile fIGES = new igesFile();
					 for (int nElement = 0; nElement < theParent.theAirfoil.getElementCount(); nElement++) {
						 AirfoilElement e = theParent.theAirfoil.Element[nElement];
						 DoublePoint[] pts = e.Points;
						 entitySpline s = new entitySpline (pts);
						 fIGES.addEntity (s);
					 }
					 GeometryText = fIGES.toString();
				 } catch (Exception e) {System.err.println (e.toString());}
			}
			 else {
				// First line is the name field, then the coordinates with every comma turned into
				// a dot; the name line is not changed.
				GeometryText = theText[IDX_AIRFOILNAME].getText()+GlobalSettings.sLineTerminator
					// always write a dot as decimal character
					+theParent.theAirfoil.toString().replaceAll(",", ".")
					 ;
			}
			//
		   FileOutputStream fos = new FileOutputStream(sFilePath);
		   // Written in the encoding GlobalSettings.sFileEncoding; println adds a final line
		   // terminator and close flushes the writer chain.
		   OutputStreamWriter bw = new OutputStreamWriter(fos,GlobalSettings.sFileEncoding);
		   //
		   PrintWriter out = new PrintWriter(bw);
		   out.println(GeometryText);
		   out.close();
		   //
			bReturn = true;
		}
		catch (IOException theIOException) {
			MessageBox mb = new MessageBox(new Frame(),GlobalSettings.getLocalString("ERR_CAPTION"),GlobalSettings.getLocalString("ERR_WRITE"),false);
			mb.setVisible(true);
		}
		//
		return (bReturn);
	} // end actionFileSave()

	////////////////////////////////////////////////////////////////////////////////////////////////////////////
	private boolean actionSetName(String sNewName)
	////////////////////////////////////////////////////////////////////////////////////////////////////////////
	{
		// Quotes are stripped because recorded scripts quote the name; the refresh then re-parses
		// the coordinates under this name, so it becomes the shared airfoil's name.
		theText[IDX_AIRFOILNAME].setText(GlobalSettings.StripQuotes(sNewName));
		actionUpdate();
		return (true);
	} // end actionSetName()

	////////////////////////////////////////////////////////////////////////////////////////////////////////////
	private boolean actionUpdate()
	////////////////////////////////////////////////////////////////////////////////////////////////////////////
	{
		// Re-parses the coordinate area, so edits typed there take effect; the result is always
		// true.
		RefreshFromCoordinates();
		return (true);
	} // end actionUpdate()

	////////////////////////////////////////////////////////////////////////////////////////////////////////////
	private boolean actionPasteText(String sAppend)
	////////////////////////////////////////////////////////////////////////////////////////////////////////////
	{
		boolean bReturn = false;
	    try {
			Clipboard theClipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
			// Reads the clipboard as a string; a clipboard without text raises
			// UnsupportedFlavorException, which ends the method with false.
			String s = theClipboard.getContents(this).getTransferData(DataFlavor.stringFlavor).toString();
			//remove starting null-lines and whitespaces
			do {
				// Leading blank lines and spaces are dropped one character per pass, so the text
				// starts at its first other character.
				if ((s.startsWith("\n")) || (s.startsWith("\r")) || (s.startsWith(" "))) {
					s = s.substring(1);
				}
				else {
					break;
				}
			} 	while (true);
			
			// The text passes through CheckDecimalCharacter with false before it is shown or
			// parsed.
			s = GlobalSettings.CheckDecimalCharacter(s,false);
			if ((theParent.theAirfoil.getElementCount()>0)&&(sAppend.equals("1"))) {
				// append as a further element, separated by a marker line
				String sCurrent = theParent.theAirfoil.toString();
				//cut off trailing whitespaces and line terminations
				do {
					if ((sCurrent.endsWith("\n")) || (sCurrent.endsWith("\r")) || (sCurrent.endsWith(" "))) {
						sCurrent = sCurrent.substring(0, sCurrent.length()-1);
					}
					else {
						break;
					}
				} 	while (true);
				// Pasted elements are separated by a 9999 9999 line, a different marker from the
				// one actionFileOpen inserts; both have x above 999 and are skipped by
				// UpdateMinMax.
				theCoordinates.setText(sCurrent+"\n9999 9999\n" + s+ "\n");
			}
			else {
				theCoordinates.setText(s);
			}
			//
			RefreshFromCoordinates();	//field should be updated
			bReturn = true;
		} catch (IOException ex) { // do nothing
		} catch(UnsupportedFlavorException ex){ // do nothing
		}
		return (bReturn);
	} // end actionPasteText()

	////////////////////////////////////////////////////////////////////////////////////////////////////////////
	private boolean actionPrint()
	////////////////////////////////////////////////////////////////////////////////////////////////////////////
	{
		// Prints a header, the airfoil name, the plot and a coordinate table on one page; the
		// result is false when no print job was obtained.
		boolean bReturn = false;

		//print header, airfoil name, shape and coordinate table via an AWT print job
		try {
			Frame theFrame = new Frame("PrintFrame");
			// getPrintJob returns null when the print dialog is cancelled; the next call on it
			// then throws the NullPointerException caught at the end.
			PrintJob thePrinter = Toolkit.getDefaultToolkit().getPrintJob(theFrame,GlobalSettings.getLocalString("GEOMETRY"), null);
			//set local decimal format
			NumberFormat theFormat = NumberFormat.getInstance(GlobalSettings.theLocale);
			theFormat.setGroupingUsed(false);
			//
			AirfoilGeometry theAirfoil = theParent.theAirfoil;

			//define drawing position and page header
			Graphics g = thePrinter.getGraphics();
			int x = GlobalSettings.LEFT_BORDER;
			int y = 40;
			y = GlobalSettings.PrintHeader(g, thePrinter.getPageDimension(), x, y, GlobalSettings.getLocalString("GEOMTITLE"));

			//Airfoilname
			g.setColor(Color.black);
			g.setFont(new Font("SansSerif", Font.PLAIN, 16));
			FontMetrics fm = g.getFontMetrics();

			g.drawString(theText[IDX_AIRFOILNAME].getText(), x, y);
			y += fm.getHeight();
			y += 5;

			//Shape
			double dScale = (double) (thePrinter.getPageDimension().width - 100) / theShape.getSize().width;
			// The plot is scaled to the page width less 100. Example: a page 612 wide and a canvas
			// of 800 by 250 give a factor of 0.64 and a printed plot of 512 by 160.
			Dimension theSize = theShape.getSize();
			theSize.width = (int) (theSize.width * dScale);
			theSize.height = (int) (theSize.height * dScale);
			Rectangle theRect = new Rectangle(50, y, theSize.width, theSize.height);

			//force image recreation with new location
			theShape.setInvalid();
			theShape.RenderImage(g, theRect, false);
			// Invalidated again after printing so the on-screen canvas renders anew for its own
			// size.
			theShape.setInvalid();

			y += theSize.height + 10;
			//update font and fontmetrics and print coordinates
			g.setFont(new Font("SansSerif", Font.PLAIN, 10));
			fm = g.getFontMetrics();

			// Coordinates print with exactly eight fraction digits; the y column starts the width
			// of one such number plus five spaces to the right of the x column.
			theFormat.setMinimumFractionDigits(8);
			theFormat.setMaximumFractionDigits(8);
			//define column positions
			int xLeft = 50;
			int xRight = xLeft + fm.stringWidth("0.00000000     ");
			//remember starting y position for next columns
			int yTop = y;
			// Each element gets an x/y header, its points, and one blank line after them.
			for (int Element = 0; Element < theAirfoil.getElementCount(); Element++) {
				//header
				int xCenter = xLeft + fm.stringWidth("0.00000000") / 2 - fm.stringWidth("x") / 2;
				//draw points
				g.drawString("x", xCenter, y);
				xCenter = xCenter + (xRight - xLeft);
				g.drawString("y", xCenter, y);
				y += fm.getHeight();
				//print to canvas
				for (int i = 0; i < theAirfoil.Element[Element].PointCount; i++) {
					//draw points
					g.drawString(theFormat.format(theAirfoil.Element[Element].Points[i].dX), xLeft, y);
					g.drawString(theFormat.format(theAirfoil.Element[Element].Points[i].dY), xRight, y);
					y += fm.getHeight();
					//start new columns
					if (y > thePrinter.getPageDimension().height - 60) {
						// When a column comes within 60 of the page bottom, a new pair of columns
						// starts at yTop, shifted right by two column widths plus 10, with a
						// repeated header; no further page is started.
						int xShift = 2 * (xRight - xLeft) + 10;
						xLeft += xShift;
						xRight += xShift;
						//again header
						y = yTop;
						//draw points
						xCenter = xLeft + fm.stringWidth("0.00000000") / 2 - fm.stringWidth("x") / 2;
						g.drawString("x", xCenter, y);
						xCenter = xCenter + (xRight - xLeft);
						g.drawString("y", xCenter, y);
						y += fm.getHeight();
					}
				}
				y += fm.getHeight();
			}
			//page footer
			GlobalSettings.PrintFooter(g,thePrinter.getPageDimension());
			//finish the print job
			thePrinter.finalize();
			bReturn = true;
		}
		catch (NullPointerException theException) {
			// do nothing
		}
		//
		return (bReturn);
	} // end actionPrint()

	////////////////////////////////////////////////////////////////////////////////////////////////////////////
	public void actionPerformed(ActionEvent e)
	////////////////////////////////////////////////////////////////////////////////////////////////////////////
	{
		// Each branch runs the matching action and, if it succeeds, records it through addScript
		// under the same command name runScript accepts, so a replayed script repeats the user's
		// steps.
		Object theActor = e.getSource();
		//
		if (theActor == theClearButton) {
			if (actionClear()) {
				theParent.addScript(this, "Clear");
			}
		}

		else if (theActor == theCopyTextButton) {
			if (actionCopyText()) {
				theParent.addScript(this, "CopyText");
			}
		}

		else if (theActor == thePasteTextButton) {
			if (actionPasteText("0")) {
				theParent.addScript(this, "PasteText");
			}
		}

		else if (theActor == theOpenButton) {
			// Besides text and XML, the open filter also lists image file extensions.
			String[] sExt = {".txt",".xml",".png",".gif",".bmp", ".jpg"};
			MyFilter theFilter = new MyFilter (sExt,GlobalSettings.getLocalString("COORDS"));

		   FileDialog theDialog = new FileDialog(new Frame(),
			GlobalSettings.getLocalString("OPENAIRFOIL") + " - (" + theFilter.getFileExtensionString()+")", FileDialog.LOAD);

		   theDialog.setFilenameFilter(theFilter);
		   theDialog.setVisible(true);

		   String sFilePath = theDialog.getFile();
		   //if null: the dialog was cancelled
		   if (sFilePath != null) {
				sFilePath = theDialog.getDirectory() + sFilePath;
				if (actionFileOpen(sFilePath,"0")) {
					// The path is recorded in quotes, which StripQuotes removes again on replay.
					theParent.addScript(this, "Open", "\"" + sFilePath + "\"");
				}
			}
		}

		else if (theActor == theSaveButton) {
			String[] sExt = {".txt",".xml",".dxf",".iges",".igs",".java"};
			MyFilter theFilter = new MyFilter (sExt,GlobalSettings.getLocalString("COORDS"));

			FileDialog theDialog = new FileDialog(new Frame(),
				GlobalSettings.getLocalString("SAVEAIRFOIL") + " - (" + theFilter.getFileExtensionString()+")"
				, FileDialog.SAVE);

			theDialog.setFilenameFilter(theFilter);
			theDialog.setVisible(true);

			String sFilePath = theDialog.getFile();
			//if null: the dialog was cancelled
			if (sFilePath != null) {
				sFilePath = theDialog.getDirectory() + sFilePath;
				if (actionFileSave(sFilePath)) {
					theParent.addScript(this, "Save", "\"" + sFilePath + "\"");
				}
			}
		}

		else if (theActor == thePrintButton) {
			if (actionPrint()) {
				theParent.addScript(this, "Print");
			}
		}

			else if (theActor == theCompareButton) {
				FileDialog theDialog = new FileDialog(new Frame(),GlobalSettings.getLocalString("OPENAIRFOIL"),FileDialog.LOAD);
				String sExt[] = { ".txt", ".xml" };
				MyFilter theFilter = new MyFilter (sExt,GlobalSettings.getLocalString("COORDS"));
				theDialog.setFilenameFilter(theFilter);
				// The chosen file only supplies a directory and an extension; every file in that
				// directory matching the extension is compared.
				theDialog.setFile(theFilter.getFileExtensionString());
				theDialog.setVisible(true);
				//
				String filePath = theDialog.getFile();
				if (filePath != null) {
					filePath = theDialog.getDirectory();
					String fileExt = theDialog.getFile();
					int i = fileExt.lastIndexOf('.');
					if (i > -1) {
						fileExt = fileExt.substring(i);
						if (actionCompareFiles(filePath, fileExt)) {
							// Recorded as two arguments joined by sPathSeparator, matching the
							// two-argument Compare case of runScript.
							theParent.addScript(this, "Compare", "\"" + filePath +"\"" + GlobalSettings.sPathSeparator + fileExt);
						}
					}
				}
			}

		else if (theActor == theUpdateButton) {
			// actionSetName already refreshes, so the coordinates are parsed twice; both Name and
			// Update are recorded so a replay performs the same steps.
			actionSetName(theText[IDX_AIRFOILNAME].getText()); //set different name
			if (actionUpdate()) {
				theParent.addScript(this, "Name", "\"" + theText[IDX_AIRFOILNAME].getText() + "\"");
				theParent.addScript(this, "Update");
			}
		}

		else if (theActor == theDesignButton) {
			// The selected family index and the field texts are passed as strings, with "0" in the
			// unused slot, and the same nine values are joined for the script entry.
			if (actionDesign(
				Integer.toString(theAirfoilType.getSelectedIndex()),	// AirfoilType
                                                theText[IDX_POINTCOUNT ].getText(),
                                                theText[IDX_THICKNESS  ].getText(),
                                                theText[IDX_X_THICKNESS].getText(),
                                                theText[IDX_CAMBER     ].getText(),
                                                theText[IDX_X_CAMBER   ].getText(),
                                                "0",  //dummy
                                                theText[IDX_PARAM0     ].getText(),
                                                theCloseCheck.getState()?"1":"0")) {
				theParent.addScript(this, "CreateAirfoil",
                        Integer.toString(theAirfoilType.getSelectedIndex()) + GlobalSettings.sPathSeparator +
							theText[IDX_POINTCOUNT ].getText()+GlobalSettings.sPathSeparator +
							theText[IDX_THICKNESS  ].getText()+GlobalSettings.sPathSeparator +
							theText[IDX_X_THICKNESS].getText()+GlobalSettings.sPathSeparator +
							theText[IDX_CAMBER     ].getText()+GlobalSettings.sPathSeparator +
							theText[IDX_X_CAMBER   ].getText()+GlobalSettings.sPathSeparator +
							"0"+GlobalSettings.sPathSeparator +
                                                        theText[IDX_PARAM0     ].getText()+GlobalSettings.sPathSeparator +
							(theCloseCheck.getState()?"1":"0"));
			}
		}
		else if (!checkSpinnerEvent(e, theActor))
			checkTextEvent (e,theActor);
	} // end actionPerformed()

	////////////////////////////////////////////////////////////////////////////////////////////////////////////
	private boolean checkSpinnerEvent (ActionEvent e, Object theActor)
									throws NumberFormatException
	////////////////////////////////////////////////////////////////////////////////////////////////////////////
	{
		//test for spin event
		int idx = -1;
		// Maps the event source to its field slot; idx stays -1 when no spinner sent the event.
		if (theActor == theSpinner[IDX_THICKNESS  ]) {
			idx = IDX_THICKNESS;
		}
		else if (theActor == theSpinner[IDX_X_THICKNESS]) {
			idx = IDX_X_THICKNESS;
		}
		else if (theActor == theSpinner[IDX_CAMBER     ]) {
			idx = IDX_CAMBER;
		}
		else if (theActor == theSpinner[IDX_X_CAMBER   ]) {
			idx = IDX_X_CAMBER;
		}
		else if (theActor == theSpinner[IDX_PARAM0     ]) {
			idx = IDX_PARAM0;
		}
		if (idx > -1) {
			//simple up-down cases ...
			NumberFormat theFormat = NumberFormat.getInstance(GlobalSettings.theLocale);
			theFormat.setGroupingUsed(false);
			try {
				// The spinner's action command is parsed as the amount to add, e.g. a thickness of
				// 12.0 with step 0.5 becomes 12.5; a command that is not a number throws
				// NumberFormatException to the caller.
				double Step = Double.parseDouble(e.getActionCommand());
				double d = theFormat.parse(theText[idx].getText()).doubleValue();
				theText[idx].setValue(d + Step);
				// The caret position is taken after setValue and restored after the redesign,
				// which rewrites field texts.
				int i = theText[idx].getCaretPosition();
				actionDesign(
					Integer.toString(theAirfoilType.getSelectedIndex()),	// AirfoilType
                            theText[IDX_POINTCOUNT ].getText(),
							theText[IDX_THICKNESS  ].getText(),
							theText[IDX_X_THICKNESS].getText(),
							theText[IDX_CAMBER     ].getText(),
							theText[IDX_X_CAMBER   ].getText(),
							"0",
							theText[IDX_PARAM0     ].getText(),
							theCloseCheck.getState()?"1":"0");
				theText[idx].setCaretPosition(i);
			} catch(ParseException pe) {
				// absorb exception
			}
		}

		// True whenever a spinner sent the event, even if the field text could not be parsed, so
		// actionPerformed does not also treat it as a text event.
		return idx > -1;
	}

	////////////////////////////////////////////////////////////////////////////////////////////////////////////
	private boolean checkTextEvent  (ActionEvent e, Object theActor)
									throws NumberFormatException
	////////////////////////////////////////////////////////////////////////////////////////////////////////////
	{
		int idx = -1;
		// Enter in the name field only renames; Enter in any of the six numeric fields rebuilds
		// the airfoil from all current field values.
		if (theActor != theText[IDX_AIRFOILNAME]) {
			//names only on update ...
			int [] idxList = {IDX_POINTCOUNT, IDX_THICKNESS, IDX_X_THICKNESS, IDX_CAMBER, IDX_X_CAMBER, IDX_PARAM0};
			for (int i = 0;  i < idxList.length; i++) {
				int ii = idxList[i];
				if (theActor == theText[ii]) {
					//re-create airfoil
					idx = ii;
					break;
				}
			}
			if (idx > -1) {
				int i = theText[idx].getCaretPosition();
				actionDesign(
					Integer.toString(theAirfoilType.getSelectedIndex()),	// AirfoilType
                            theText[IDX_POINTCOUNT ].getText(),
							theText[IDX_THICKNESS  ].getText(),
							theText[IDX_X_THICKNESS].getText(),
							theText[IDX_CAMBER     ].getText(),
							theText[IDX_X_CAMBER   ].getText(),
							"0",
							theText[IDX_PARAM0     ].getText(),
							theCloseCheck.getState()?"1":"0");
				theText[idx].setCaretPosition(i);
			}
		}
		else {
			actionSetName(theText[IDX_AIRFOILNAME].getText());
		}

		// True only for the numeric fields; the name field and unknown sources return false.
		return idx > -1;
	}

	////////////////////////////////////////////////////////////////////////////////////////////////////////////
	public void xyActionPerformed (XYCanvasEvent e)
	////////////////////////////////////////////////////////////////////////////////////////////////////////////
	{
		// Only events from this panel's canvas are handled.
		if (e.getSource() == theShape) {
			double dZoom = 1.5;
			switch(e.getID()) {
				// For event id 6 the view shrinks by 1.5 around the mouse point, which keeps its
				// relative place. Example: x from -0.1 to 1.1 with the mouse at 0.5 gives a range
				// of 0.8, xMin 0.5 - 0.6/1.5 = 0.1 and xMax 0.9; 0.5 stays at the middle.
				case 6: {
				//zoom in around the mouse position
				double xMin = theShape.getScale(0);
				double xMax = theShape.getScale(1);
				double yMin = theShape.getScale(2);
				double yMax = theShape.getScale(3);
				double xCenter = e.ptMouse.dX;
				double yCenter = e.ptMouse.dY;
				double xRange = (xMax - xMin)/ dZoom;
				double yRange = (yMax - yMin)/ dZoom;
				xMin = xCenter - (xCenter - xMin) / dZoom;
				xMax = xMin +xRange;
				yMin = yCenter - (yCenter - yMin) / dZoom;
				yMax = yMin +yRange;
				theShape.setScale(xMin, xMax, yMin, yMax);
				theShape.repaint();
				break;
			}
			default:;
			} // end switch
		} // endif
	}

	////////////////////////////////////////////////////////////////////////////////////////////////////////////
	public void RefreshFromCoordinates()
	////////////////////////////////////////////////////////////////////////////////////////////////////////////
	{
		AirfoilGeometry theAirfoil = theParent.theAirfoil;
			// fromString rebuilds the parent's shared airfoil from the name field and the
			// coordinate text; if no element is parsed, the plot and the modify card keep their
			// previous state.
			theAirfoil.fromString(theText[IDX_AIRFOILNAME].getText(), theCoordinates.getText());
		if (theAirfoil.getElementCount()>0) {
			// Every element index is passed, e.g. {0, 1, 2} for three elements, so the modify card
			// shows all of them.
			int[] nElements = new int [theParent.theAirfoil.getElementCount()];
			for (int i=0; i < nElements.length; i++) nElements[i]=i;
			UpdateView(theAirfoil);
			//update the modify card, if present
			if (theParent.theModifyCard != null) {
				theParent.theModifyCard.UpdateView(theAirfoil,nElements);
			}
		}
	} // end RefreshFromCoordinates()

	////////////////////////////////////////////////////////////////////////////////////////////////////////////
	private void UpdateMinMax(double[] X, double[] Y, DoublePoint ptMin, DoublePoint ptMax)
	////////////////////////////////////////////////////////////////////////////////////////////////////////////
	{
		//min max search
		int nPoints = X.length;
		// Extremes start at ±99999.9 so the first real point replaces them; with only marker
		// points both stay at their start values and min exceeds max.
		ptMin.dX = 99999.9;
		ptMin.dY = 99999.9;
		ptMax.dX = -99999.9;
		ptMax.dY = -99999.9;
		for (int i = 0; i < nPoints; i++) {
			//skip element separator markers
			if (X[i] < 999.0) {
			// Only points with x below 999 count, which leaves out the 999.9 and 9999 separator
			// lines between elements.
			ptMin.dX = Math.min(ptMin.dX, X[i]);
			ptMin.dY = Math.min(ptMin.dY, Y[i]);
			ptMax.dX = Math.max(ptMax.dX, X[i]);
			ptMax.dY = Math.max(ptMax.dY, Y[i]);
			}
		}
	} // end UpdateMinMax()

	//////////////////////////////////////////////////////////////////////////////////////
	public void UpdateView(AirfoilGeometry theAirfoil)
	////////////////////////////////////////////////////////////////////////////////////////////////////////////
	{
		// Needs at least one element because element 0 is read below; RefreshFromCoordinates
		// checks this before calling.
		int nElement = 0;
		//set local decimal format
		NumberFormat theFormat = NumberFormat.getInstance(GlobalSettings.theLocale);
		theFormat.setGroupingUsed(false);
		//reset scale
		theShape.setScale(-0.10, 1.10);
		// x is reset to -0.10 to 1.10, a chord of 0 to 1 with a margin of 0.1 on each side, before
		// the old polygons are removed.
		theShape.removeAll();
		for (nElement = 0; nElement < theAirfoil.getElementCount(); nElement++) {
			// One polygon per element, filled with that element's points in stored order.
			theShape.beginPolygon(2);
			for (int i = 0; i < theAirfoil.Element[nElement].PointCount; i++) {
				theShape.addPoint(theAirfoil.Element[nElement].Points[i].dX,theAirfoil.Element[nElement].Points[i].dY);
			}
			theShape.endPolygon();
		}

		//
		theShape.repaint();
		//
		nElement = 0;
		// The point-count field shows only the first element's count, even when the airfoil has
		// more elements.
		String sPointCount = theFormat.format(theAirfoil.Element[nElement].PointCount);
		theText[IDX_POINTCOUNT].setText(sPointCount);
		// The coordinate area is rewritten from the airfoil's own text form, so text typed or
		// pasted is replaced by its parsed and reformatted version.
		theCoordinates.setText(theAirfoil.toString());
		theText[IDX_AIRFOILNAME].setText(theAirfoil.getName());
	} // end UpdateView()

	////////////////////////////////////////////////////////////////////////////////////////////////////////////
	public void checkSecurity ()
	////////////////////////////////////////////////////////////////////////////////////////////////////////////
	{
		// Buttons are enabled only where MHPackageGlobals reports the clipboard, file access or a
		// printer as available; comparing also needs file access.
		theCopyTextButton.setEnabled(MHPackageGlobals.isClipboardAvailable());
		thePasteTextButton.setEnabled(MHPackageGlobals.isClipboardAvailable());
		theOpenButton.setEnabled(MHPackageGlobals.isFileIOAllowed());
		theSaveButton.setEnabled(MHPackageGlobals.isFileIOAllowed());
                
		thePrintButton.setEnabled(MHPackageGlobals.isPrinterAvailable());
		theCompareButton.setEnabled(MHPackageGlobals.isFileIOAllowed());
	}

	//control settings
	////////////////////////////////////////////////////////////////////////////////////////////////////////////
	public void saveToFile(PrintWriter out)
	////////////////////////////////////////////////////////////////////////////////////////////////////////////
	{
	   	// Writes the block readFromFile expects: a Count of 9, then the name, the six numeric
	   	// fields and the coordinate text; the family choice and the closed-edge box are not part
	   	// of this block.
	   	out.println("   <GeometryCard>");
	   	//
	   	saveTagged(out, "Count", Integer.toString(IDX_MAXFIELDS+1));
	   	//controls
	   	saveTagged(out, "Name", theText[IDX_AIRFOILNAME].getText());
	   	saveTagged(out, "PointCount", theText[IDX_POINTCOUNT].getText());
	   	saveTagged(out, "Thick", theText[IDX_THICKNESS].getText());
	   	saveTagged(out, "ThickLoc", theText[IDX_X_THICKNESS].getText());
	   	saveTagged(out, "Camber", theText[IDX_CAMBER].getText());
	   	saveTagged(out, "CamberLoc", theText[IDX_X_CAMBER].getText());
	   	saveTagged(out, "Param0", theText[IDX_PARAM0].getText());
	   	//coordinates
	    saveTagged(out, "Coordinates", theCoordinates.getText());

		out.println("   </GeometryCard>");
	} // end saveToFile()

	////////////////////////////////////////////////////////////////////////////////////////////////////////////
	public void readFromFile(BufferedReader in)
	////////////////////////////////////////////////////////////////////////////////////////////////////////////
	{
		if (beginTag(in, CardName)) {
				//read count
			int i = java.lang.Integer.valueOf (readTagged(in, "Count")).intValue();
			// A Count other than 9 skips all controls, but endTag still runs; a Count that is not
			// an integer throws NumberFormatException from valueOf.
			if (i == IDX_MAXFIELDS+1) {
				//controls
				theText[IDX_AIRFOILNAME].setText(readTagged(in, "Name"));
				theText[IDX_POINTCOUNT].setText(readTagged(in, "PointCount"));
				theText[IDX_THICKNESS].setText(readTagged(in, "Thick"));
				theText[IDX_X_THICKNESS].setText(readTagged(in, "ThickLoc"));
				theText[IDX_CAMBER].setText(readTagged(in, "Camber"));
				theText[IDX_X_CAMBER].setText(readTagged(in, "CamberLoc"));
		   		theText[IDX_PARAM0].setText(readTagged(in, "Param0"));
				//coordinates
					theCoordinates.setText(readTagged(in, "Coordinates"));
					// The tags are read in the order saveToFile writes them, and the coordinates
					// then rebuild the shared airfoil and plot.
					RefreshFromCoordinates();
			}
			endTag(in, CardName);
		}
	} // end readFromFile()

	////////////////////////////////////////////////////////////////////////////////////////////////////////////
	public void restorePreferences()
	////////////////////////////////////////////////////////////////////////////////////////////////////////////
	{
		try
		{
			// A stored family that is not a number or out of range throws, and the catch skips the
			// rest of the restore.
			Preferences p = GlobalSettings.getPreferences();
			//
			theAirfoilType.select(Integer.parseInt(p.get("geometry.airfoiltype","0")));
			//text fields
			for (int j=0;j < theText.length; j++) {
				// Keys geometry.text(0) to geometry.text(6) match savePreferences; a missing key
				// leaves its field as it was.
				String s = p.get("geometry.text("+j+")",null);
				if (s != null) {
					theText[j].setText(s);
				}
			}
			//check for checkboxes (0...)
			theCloseCheck.setState(p.get("geometry.closedTE","0").equals("1"));

			// Choice.select fires no item event, so this call applies the restored family's labels
			// and bounds and redesigns from the restored values; for NACA 4 it also resets
			// thickness location to 30.
			itemStateChanged(new ItemEvent(theAirfoilType, ItemEvent.ITEM_STATE_CHANGED, this, 1));

		}
		//
		catch(Exception e)
		{
			// do nothing
		}
	}	// end restorePreferences

	////////////////////////////////////////////////////////////////////////////////////////////////////////////
	public void savePreferences() {
	////////////////////////////////////////////////////////////////////////////////////////////////////////////
		try
		{
			Preferences p = GlobalSettings.getPreferences();
			//
			//text fields
			for (int j=0;j < theText.length; j++) {
				 // One key per text field, with the same names restorePreferences reads; any
				 // exception while storing is ignored.
				 p.put("geometry.text("+j+")",theText[j].getText());
			}
			//check for choices
			p.put("geometry.airfoiltype",Integer.toString(theAirfoilType.getSelectedIndex()));
			//check for checkboxes
			p.put("geometry.closedTE",theCloseCheck.getState()?"1":"0");
		}
		//
		catch(Exception e)
		{
			// do nothing
		}
	}  // end savePreferences()

}

// end GeometryCard.java
//////////////////////////////////////////////////////////////////////////////////////////////////////////////
