/*
 * Builds the Options card of the JavaFoil window: it shows program and system information and
 * edits the flow constants (density, viscosity, speed of sound, Mach number, aspect ratio,
 * height-to-span, sweep angle). It also holds the country, file encoding and flow condition (free,
 * ground effect, Froude) choices. Other cards and the parent read these settings through the
 * string getters, and script commands write them through runScript. The Save and Open buttons
 * write or read one XML-like file holding this card's block and then every other card's block in a
 * fixed order. restorePreferences and savePreferences keep the same values in the user preferences
 * between sessions.
 */
package MH.JavaFoil;

import MH.AeroTools.Airfoils.AirfoilGeometry;
import MH.AeroTools.Airfoils.BoundaryLayer;
import MH.AeroTools.Airfoils.GroundEffectException;
import MH.AeroTools.Airfoils.PanelAnalysis;
import MH.AeroTools.Util.LayoutPanel;
import MH.AeroTools.Util.MHButton;
import MH.AeroTools.Util.MessageBox;
import MH.AeroTools.Util.MyFilter;
import MH.JavaFoil.Airfoil.AirfoilShape;
import MH.JavaFoil.Airfoil.NACA4;
import MH.MHPackageGlobals;

import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;
import java.util.SortedMap;
import java.util.prefs.Preferences;

/**
 * A panel laid out row by row through the inherited nRow counter and addConstrained, listening to
 * its own choices, buttons and a detached window; most state lives in the text fields, the radio
 * group and the GlobalSettings locale and encoding.
 */
public class OptionsCard extends LayoutPanel implements ItemListener, ActionListener, WindowListener
{
	/**
	 * Indices into theText and theLabel, with IDX_MAXFIELDS as the array length. saveToFile,
	 * readFromFile and the preference keys use the same numbers, so they must not be renumbered.
	 */
	private static final int IDX_DENSITY = 0;
	
	private static final int IDX_VISCOSITY = 1;
	
	private static final int IDX_SPEED_OF_SOUND = 2;
	
	private static final int IDX_MACH_NO = 3;
	
	private static final int IDX_ASPECT_RATIO = 4;
	
	private static final int IDX_HEIGHT_TO_SPAN = 5;
	
	private static final int IDX_SWEEP_ANGLE = 6;
	
	private static final int IDX_MAXFIELDS = 7;
	
	/**
	 * Name under which this card is registered in the parent's card stack.
	 */
	static final String CardName = "OptionsCard";
	/**
	 * Its entries are added in the same order as the cases in itemStateChanged, which maps the
	 * selected index back to a Locale, so the two lists must be kept in step.
	 */
	Choice theCountryChoice;
	Choice theEncodingChoice;
	Label theDecimalLabel;
	Label theLocalLabel[] = new Label[3];
	Label theLabel[] = new Label[IDX_MAXFIELDS];
	TextArea theInfoTextField;
	TextArea theSystemInfoTextField;
	private CheckboxGroup theCBGroup;
	private Checkbox theFreeFlowRadioButton;
	private Checkbox theGroundEffectRadioButton;
	private Checkbox theFroudeEffectRadioButton;
	
	private Checkbox thePreferencesCB;
	
	/**
	 * The seven editable values, indexed by the IDX_ constants; they hold raw text, and parsing is
	 * left to the code that reads the getters.
	 */
	private TextField theText[];
	MHButton theSaveAllButton;
	MHButton theLoadAllButton;
	MHButton theScriptButton;
	JavaFoil theParent;
	/**
	 * Window holding this card when it is shown on its own; windowClosing puts the card back into
	 * the stack and resets this to null.
	 */
	Frame theFrame = null;
	/**
	 * Rotation centre and rate set only by the script command Rotation; they start as the locale's
	 * formatting of zero and are read back through the getRotation getters.
	 */
	private String m_sCenterX;
	private String m_sCenterY;
	private String m_sRotation;
	
	OptionsCard(JavaFoil theParent, Color BackColor)
	{
		// The caption comes from the localized OC_TITLE string; onLocaleChanged sets it again
		// after a language change.
		super("Options", GlobalSettings.getLocalString("OC_TITLE"), 3, false);
		this.theParent = theParent;
		
		theText = new TextField[IDX_MAXFIELDS];
		theLabel = new Label[IDX_MAXFIELDS];
		Label theFixedLabel;
		Panel thePanel;
		theFixedLabel = new Label("JavaFoil");
		theFixedLabel.setAlignment(Label.CENTER);
		// Each row spans the three grid columns (label, field, unit), and nRow is increased after
		// every row so the next component lands below.
		addConstrained(theFixedLabel, 0, nRow, 3);
		nRow++;
		theFixedLabel = new Label(GlobalSettings.getLocalString("VERSION") + " " + "2.20" + " - " + GlobalSettings.getReleaseDate() + ".");
		theFixedLabel.setAlignment(Label.CENTER);
		addConstrained(theFixedLabel, 0, nRow, 3);
		nRow++;
		theFixedLabel = new Label("Copyright " + GlobalSettings.sCopyright[GlobalSettings.ScreenCharset] + GlobalSettings.CopyrightMH);
		theFixedLabel.setAlignment(Label.CENTER);
		addConstrained(theFixedLabel, 0, nRow, 3);
		nRow++;
		theInfoTextField = new TextArea("", 5, 80, TextArea.SCROLLBARS_NONE);
		theInfoTextField.setEditable(false);
		theInfoTextField.setBackground(BackColor);
		theInfoTextField.setFocusable(false);
		theInfoTextField.setCursor(Cursor.getDefaultCursor());
		addConstrained(theInfoTextField, 0, nRow, 3);
		nRow++;
		thePanel = new Panel();
		// An empty panel with an orange background acts as a separator line between the
		// information areas and the settings.
		addConstrained(thePanel, 0, nRow, 3);
		thePanel.setBackground(new Color(0.9F,0.7F,0.4F));
		
		nRow++;
		theSystemInfoTextField = new TextArea("", 5, 80, TextArea.SCROLLBARS_NONE);
		theSystemInfoTextField.setEditable(false);
		theSystemInfoTextField.setFocusable(false);
		theSystemInfoTextField.setCursor(Cursor.getDefaultCursor());
		theSystemInfoTextField.setBackground(BackColor);
		addConstrained(theSystemInfoTextField, 0, nRow, 3);
		nRow++;
		thePanel = new Panel();
		addConstrained(thePanel, 0, nRow, 3);
		thePanel.setBackground(new Color(0.9F,0.7F,0.4F));
		nRow++;
		// Country selection
		theFixedLabel = new Label(GlobalSettings.getLocalString("COUNTRYSETTINGS") + ":");
		theFixedLabel.setName(":COUNTRYSETTINGS");
		addConstrained(theFixedLabel, 0, nRow, 1);
		theCountryChoice = new Choice();
		theCountryChoice.add(Locale.US.getDisplayCountry());
		theCountryChoice.add(Locale.FRANCE.getDisplayCountry());
		theCountryChoice.add(Locale.GERMANY.getDisplayCountry());
		theCountryChoice.add(Locale.ITALY.getDisplayCountry());
		theCountryChoice.add(Locale.CANADA_FRENCH.getDisplayCountry());
		Locale theLocale = new Locale("es", "ES");
		theCountryChoice.add(theLocale.getDisplayCountry());
		theLocale = new Locale("fi", "FI");
		theCountryChoice.add(theLocale.getDisplayCountry());
		theLocale = new Locale("pt", "PT");
		theCountryChoice.add(theLocale.getDisplayCountry());
		theLocale = new Locale("nl", "NL");
		theCountryChoice.add(theLocale.getDisplayCountry());
		
		// Select by display name; if the current locale's country is not in the list, the
		// selection does not match, so that country is appended and selected instead.
		theCountryChoice.select(GlobalSettings.theLocale.getDisplayCountry());
		if (!theCountryChoice.getSelectedItem().equals(GlobalSettings.theLocale.getDisplayCountry()))
		{
			theCountryChoice.add(GlobalSettings.theLocale.getDisplayCountry());
			theCountryChoice.select(GlobalSettings.theLocale.getDisplayCountry());
		}
		addConstrained(theCountryChoice, 1, nRow, 1);
		theCountryChoice.addItemListener(this);
		theDecimalLabel = new Label();
		addConstrained(theDecimalLabel, 2, nRow, 1);
		
		nRow++;
		// One locale-aware format is reused with different fraction digits per field, so the
		// defaults show the user's decimal character, e.g. 1.221 becomes "1.2210" for the US and
		// "1,2210" for Germany.
		NumberFormat theNumFormat = NumberFormat.getInstance(GlobalSettings.theLocale);
		
		// Grouping is off so large numbers are not split with separators that would later fail to
		// parse.
		theNumFormat.setGroupingUsed(false);
		theNumFormat.setMinimumFractionDigits(4);
		theNumFormat.setMaximumFractionDigits(4);
		theLabel[IDX_DENSITY] = new Label(GlobalSettings.getLocalString("DENSITY") + " " + GlobalSettings.sLCRho[GlobalSettings.ScreenCharset] + ":");
		addConstrained(theLabel[IDX_DENSITY] , 0, nRow);
		theText[IDX_DENSITY] = new TextField(theNumFormat.format(1.221), 10);
		addConstrained(theText[IDX_DENSITY], 1, nRow);
		theFixedLabel = new Label("[kg/m\u00b3]");
		addConstrained(theFixedLabel, 2, nRow);
		
		nRow++;
		// Nine fraction digits keep every significant digit of 0.000014607, which four digits
		// would round to zero.
		theNumFormat.setMinimumFractionDigits(9);
		theNumFormat.setMaximumFractionDigits(9);
		theLabel[IDX_VISCOSITY] = new Label(GlobalSettings.getLocalString("KINVISC") + " " + GlobalSettings.sLCNu[GlobalSettings.ScreenCharset] + ":");
		addConstrained(theLabel[IDX_VISCOSITY] , 0, nRow);
		theText[IDX_VISCOSITY] = new TextField(theNumFormat.format(0.000014607), 10);
		addConstrained(theText[IDX_VISCOSITY], 1, nRow);
		theFixedLabel = new Label("[m\u00b2/s]");
		addConstrained(theFixedLabel, 2, nRow);
		
		nRow++;
		theNumFormat.setMinimumFractionDigits(2);
		theNumFormat.setMaximumFractionDigits(2);
		theLabel[IDX_SPEED_OF_SOUND] = new Label(GlobalSettings.getLocalString("VELSOUND") + " a:");
		addConstrained(theLabel[IDX_SPEED_OF_SOUND] , 0, nRow);
		theText[IDX_SPEED_OF_SOUND] = new TextField(theNumFormat.format(340.29), 10);
		addConstrained(theText[IDX_SPEED_OF_SOUND], 1, nRow);
		theFixedLabel = new Label("[m/s]");
		addConstrained(theFixedLabel, 2, nRow);
		
		nRow++;
		theFixedLabel = new Label(GlobalSettings.getLocalString("MACH_NO") + ":");
		theFixedLabel.setName(":MACH_NO");
		addConstrained(theFixedLabel, 0, nRow);
		// The remaining defaults are literal strings, not formatted, so they use a dot whatever
		// the locale until onLocaleChanged converts them.
		theText[IDX_MACH_NO] = new TextField("0", 10);
		addConstrained(theText[IDX_MACH_NO], 1, nRow);
		
		nRow++;
		theFixedLabel = new Label(GlobalSettings.getLocalString("ASPECT_RATIO") + ":");
		theFixedLabel.setName(":ASPECT_RATIO");
		addConstrained(theFixedLabel, 0, nRow);
		theText[IDX_ASPECT_RATIO] = new TextField("0", 10);
		addConstrained(theText[IDX_ASPECT_RATIO], 1, nRow);
		
		nRow++;
		theFixedLabel = new Label(GlobalSettings.getLocalString("HEIGHT_TO_SPAN") + ":");
		theFixedLabel.setName(":HEIGHT_TO_SPAN");
		addConstrained(theFixedLabel, 0, nRow);
		theText[IDX_HEIGHT_TO_SPAN] = new TextField("0.5", 10);
		addConstrained(theText[IDX_HEIGHT_TO_SPAN], 1, nRow);
		theFixedLabel = new Label(GlobalSettings.getLocalString("WIG_ONLY"));
		theFixedLabel.setName("WIG_ONLY");
		addConstrained(theFixedLabel, 2, nRow);
		
		nRow++;
		theFixedLabel = new Label(GlobalSettings.getLocalString("SWEEP_ANGLE") + ":");
		theFixedLabel.setName(":SWEEP_ANGLE");
		addConstrained(theFixedLabel, 0, nRow);
		theText[IDX_SWEEP_ANGLE] = new TextField("0.0", 10);
		addConstrained(theText[IDX_SWEEP_ANGLE], 1, nRow);
		theFixedLabel = new Label("\u00b0");
		theFixedLabel.setName("SWEEP");
		addConstrained(theFixedLabel, 2, nRow);

		nRow++;
		Charset cs = Charset.defaultCharset();
		theFixedLabel = new Label(GlobalSettings.getLocalString("CHARSET") + ":");
		theFixedLabel.setName(":CHARSET");
		addConstrained(theFixedLabel, 0, nRow);
		theEncodingChoice = new Choice();
		// Every charset the runtime reports is offered by its display name, the same name stored
		// in GlobalSettings.sFileEncoding and passed to the reader and writer.
		SortedMap map = Charset.availableCharsets();
		Iterator itr = map.values().iterator();
		while (itr.hasNext())
			theEncodingChoice.add(((Charset)itr.next()).displayName());
		theEncodingChoice.select(cs.displayName());
		theEncodingChoice.addItemListener(this);
		addConstrained(theEncodingChoice, 1, nRow);
		theFixedLabel = new Label(GlobalSettings.getLocalString("ENCODING"));
		theFixedLabel.setName("ENCODING");
		addConstrained(theFixedLabel, 2, nRow);
		// The platform default charset becomes the file encoding at startup, so saving works
		// before the user touches the choice.
		GlobalSettings.sFileEncoding = cs.displayName();
		
		nRow++;
		// The three checkboxes share one group, which makes them radio buttons; free flow is
		// selected by default, and the other two are read by isGroundEffect and isFroudeEffect.
		theCBGroup = new CheckboxGroup();
		theFreeFlowRadioButton = new Checkbox(GlobalSettings.getLocalString("FREE_CB"));
		theFreeFlowRadioButton.setName("FREE_CB");
		theFreeFlowRadioButton.setCheckboxGroup(theCBGroup);
		theFreeFlowRadioButton.setState(true);
		addConstrained(theFreeFlowRadioButton, 0, nRow, 1);
	
		theGroundEffectRadioButton = new Checkbox(GlobalSettings.getLocalString("WIG_CB"));
		theGroundEffectRadioButton.setName("WIG_CB");
		theGroundEffectRadioButton.setCheckboxGroup(theCBGroup);
		addConstrained(theGroundEffectRadioButton, 1, nRow, 1);
		
		
		theFroudeEffectRadioButton = new Checkbox(GlobalSettings.getLocalString("FROUDE_CB"));
		theFroudeEffectRadioButton.setName("FROUDE_CB");
		theFroudeEffectRadioButton.setCheckboxGroup(theCBGroup);
		addConstrained(theFroudeEffectRadioButton, 2, nRow, 1);
		
		
		nRow++;
		thePanel = new Panel();
		addConstrained(thePanel, 0, nRow, 3);
		thePanel.setBackground(new Color(0.9F,0.7F,0.4F));
		
		nRow++;
		thePanel = new Panel();
		thePanel.setLayout(new FlowLayout());
		addConstrained(thePanel, 0, nRow, 3);

		theSaveAllButton = new MHButton(GlobalSettings.getLocalString("SAVE"));
		theSaveAllButton.setName("SAVE");
		thePanel.add(theSaveAllButton);
		theSaveAllButton.addActionListener(this);
		
		theLoadAllButton = new MHButton(GlobalSettings.getLocalString("OPEN"));
		theLoadAllButton.setName("OPEN");
		thePanel.add(theLoadAllButton);
		theLoadAllButton.addActionListener(this);
		
		theScriptButton = new MHButton(GlobalSettings.getLocalString("SCRIPT"));
		theScriptButton.setName("SCRIPT");
		thePanel.add(theScriptButton);
		theScriptButton.addActionListener(this);
		
		// The state of this box is only reported through isClearPrefernces; acting on it is left
		// to the caller.
		thePreferencesCB = new Checkbox(GlobalSettings.getLocalString("CLEAR_PREFS"));
		thePreferencesCB.setName("CLEAR_PREFS");
		thePanel.add(thePreferencesCB);
		thePanel.setBackground(GlobalSettings.CommandBarColor);
		
		
		nRow ++;
		NumberFormat theFormat = NumberFormat.getInstance(GlobalSettings.theLocale);
		// NumberFormat prints 0.0 as "0", so the three rotation strings start as a plain zero
		// valid in any locale.
		String sZero = theFormat.format(0.0D);
		m_sCenterX = sZero;
		m_sCenterY = sZero;
		m_sRotation = sZero;
		// Both text areas and the decimal label are filled here and again in onLocaleChanged,
		// because their text depends on the current language.
		setApplicationInfoText(theInfoTextField);
		setSystemInfoTextField(theSystemInfoTextField);

		setBackground(BackColor);
	}
	
	/**
	 * Handles both choices: a country change builds the Locale for the selected index and hands it
	 * to the parent, which then refreshes all cards through onLocaleChanged; an encoding change
	 * only stores the new name for later file access.
	 */
	public void itemStateChanged(ItemEvent e)
	{
		Object theActor = e.getSource();
		if (theActor == theCountryChoice)
		{
			Locale theLocale;
			// The index, not the displayed text, decides the locale; an index past 8, such as the
			// entry the constructor may append, falls back to Locale.getDefault().
			switch(theCountryChoice.getSelectedIndex())
			{
			case 0:
				theLocale = Locale.US;
				break;
			case 1:
				theLocale = Locale.FRANCE;
				break;
			case 2:
				theLocale = Locale.GERMANY;
				break;
			case 3:
				theLocale = Locale.ITALY;
				break;
			case 4:
				theLocale = Locale.CANADA_FRENCH;
				break;
			case 5:
				theLocale = new Locale("es", "ES");
				break;
			case 6:
				theLocale = new Locale("fi","FI");
				break;
			case 7:
				theLocale = new Locale("pt", "PT");
				break;
			case 8:
				theLocale = new Locale("nl", "NL");
				break;
			default:
				theLocale = Locale.getDefault();
				break;
			}
			theParent.setLocale(theLocale);
			theParent.onLocaleChanged();
		}
		else if (theActor == theEncodingChoice)
		{
			GlobalSettings.sFileEncoding = theEncodingChoice.getSelectedItem();
		}
	}

	/**
	 * Reverses detaching: the card is added back to the parent's card stack and shown, then the
	 * listener is removed and the frame disposed. This relies on theFrame having been set to the
	 * window this listener was added to.
	 */
	public void windowClosing(WindowEvent e)
	{
		theParent.theCardStack.add(getName(), this);
		theParent.theCardStack.validate();
		theParent.theCardLayout.show(theParent.theCardStack, getName());
		theFrame.removeWindowListener(this);
		theFrame.dispose();
		theFrame = null;
	}

	public void windowActivated(WindowEvent e)
	{
		// nothing to do
	}
	public void windowClosed(WindowEvent e)
	{
		// nothing to do
	}
	public void windowOpened(WindowEvent e)
	{
		// nothing to do
	}
	public void windowDeactivated(WindowEvent e)
	{
		// nothing to do
	}
	public void windowIconified(WindowEvent e)
	{
		// nothing to do
	}
	public void windowDeiconified(WindowEvent e)
	{
		// nothing to do
	}

	/**
	 * Dispatches one script command to its action method after checking the argument count; a
	 * wrong count leaves the result false. Any exception from an action is swallowed and also
	 * yields false, e.g. Country with argument "x" fails in Integer.valueOf.
	 */
	public boolean runScript(String sCommand, String sArguments[])
	{
		boolean bSuccess = false;
		try
		{
			// Command names are compared case-sensitively, so "machnumber" matches nothing and
			// returns false.
			if ( sCommand.equals("Country") ) // Country
			{
				if (sArguments.length == 1)
					bSuccess = actionSetCountry(sArguments[0]);
			}
			else if (sCommand.equals("StallModel") ) // Stall model
			{
				if (sArguments.length == 1)
					bSuccess = actionSetStallModel(sArguments[0]);
			}
			else if (sCommand.equals("TransitionModel") ) // Transition model
			{
				if (sArguments.length == 1)
					bSuccess = actionSetTransitionModel(sArguments[0]);
			}
			else if (sCommand.equals("MachNumber") ) // Mach number
			{
				if (sArguments.length == 1)
					bSuccess = actionSetMachNumber(sArguments[0]);
			}
			else if (sCommand.equals("SweepAngle") ) // Sweep Angle
			{
				if (sArguments.length == 1)
					bSuccess = actionSetSweepAngle(sArguments[0]);
			}
			else if (sCommand.equals("Density") )
			{
				if (sArguments.length == 1)
					bSuccess = actionSetDensity(sArguments[0]);
			}
			else if (sCommand.equals("HeightOverSpan") ) // Height over span
			{
				if (sArguments.length == 1)
					bSuccess = actionSetHeightOverSpan(sArguments[0]);
			}
			else if (sCommand.equals("AspectRatio") ) // Aspect ratio
			{
				if (sArguments.length == 1)
					bSuccess = actionSetAspectRatio(sArguments[0]);
			}
			else if (sCommand.equals("GroundEffect") ) // GroundEffect condition
			{
				if (sArguments.length == 1)
					bSuccess = actionSetGroundEffect(sArguments[0]);
			}
			else if (sCommand.equals("Rotation") ) // Rotation center position
			{
				if (sArguments.length == 3)
					bSuccess = actionSetRotation(sArguments[0], sArguments[1], sArguments[2]);
			}
			else if (sCommand.equals("UserMethod") )
			{
				if (sArguments.length == 2)
					bSuccess = actionUserMethod(sArguments[0],sArguments[1]);
			}
		}
		catch(Exception theException) {}
		return bSuccess;
	}
	
	/**
	 * The argument is a list index in the form getCountryText writes, e.g. "2" selects the third
	 * entry; an index outside the list throws, which runScript turns into false. The synthetic
	 * event then applies the locale as a user selection would.
	 */
	private boolean actionSetCountry(String sCountry)
	{
		theCountryChoice.select(Integer.valueOf(sCountry).intValue());
		ItemEvent theEvent = new ItemEvent(theCountryChoice, theCountryChoice.getSelectedIndex(),this, 0);
		itemStateChanged(theEvent);
		return true;
	}
	
	/**
	 * Both model settings are passed straight to the parent, which owns the stall and transition
	 * models.
	 */
	private boolean actionSetStallModel(String sStallModel)
	{
		theParent.setStallModel(sStallModel);
		return true;
	}

	private boolean actionSetTransitionModel(String sTransitionModel)
	{
		theParent.setTransitionModel(sTransitionModel);
		return true;
	}
	
	/**
	 * "0", "1" and "2" select free flow, ground effect and Froude effect; any other text sets all
	 * three states to false.
	 */
	private boolean actionSetGroundEffect(String sGroundEffect)
	{
		theFreeFlowRadioButton.setState(sGroundEffect.equals("0"));
		theGroundEffectRadioButton.setState(sGroundEffect.equals("1"));
		theFroudeEffectRadioButton.setState(sGroundEffect.equals("2"));
		return true;
	}
	
	/**
	 * These setters store the text unchecked; a value is only parsed when some other code reads it
	 * through the getters.
	 */
	private boolean actionSetMachNumber(String sMachNumber)
	{
		theText[IDX_MACH_NO].setText(sMachNumber);
		return true;
	}
	
	private boolean actionSetSweepAngle(String sSweepAngle)
	{
		theText[IDX_SWEEP_ANGLE].setText(sSweepAngle);
		return true;
	}
	
	private boolean actionSetDensity(String sDensity)
	{
		theText[IDX_DENSITY].setText(sDensity);
		return true;
	}
	
	private boolean actionSetHeightOverSpan(String sHeightOverSpan)
	{
		theText[IDX_HEIGHT_TO_SPAN].setText(sHeightOverSpan);
		return true;
	}
	
	/**
	 * The three rotation values are kept as given and are not parsed here.
	 */
	private boolean actionSetRotation(String sCenterX, String sCenterY, String sOmega)
	{
		m_sCenterX = sCenterX;
		m_sCenterY = sCenterY;
		m_sRotation = sOmega;
		return true;
	}
	
	private boolean actionSetAspectRatio(String sAspectRatio)
	{
		theText[IDX_ASPECT_RATIO].setText(sAspectRatio);
		return true;
	}
	
	/**
	 * Runs a panel analysis on a symmetric NACA4 section of the parsed thickness at zero angle of
	 * attack and zero Mach, then prints the thickness and the surface velocity gradient at the
	 * nose to standard output, tab separated. A parse error or ground-effect exception is ignored,
	 * and the result is true in every case.
	 */
	private boolean actionUserMethod(String sThickness,String sExtra)
	{
		try
		{
			// The thickness is read with the current locale, so "0,12" is expected under a German
			// locale and "0.12" under the US one.
			NumberFormat theFormat = NumberFormat.getInstance(GlobalSettings.theLocale);
			theFormat.setGroupingUsed(false);
			double dThickness = theFormat.parse(sThickness).doubleValue();

			double dCamber = 0.0;
			double dCamberLocation = 0.0;
			double dAlfa;
			double dMachNumber = 0.0;
			int nPointCount = 501;
			dAlfa = 0.0;

			double sweepAngle = 0.0;
			AirfoilShape theShape;
			theShape = new NACA4(nPointCount,dThickness,0.3,dCamber,dCamberLocation);
			
			AirfoilGeometry theAirfoil;
			
			theAirfoil = new AirfoilGeometry();
			theAirfoil.setPoints(theShape.getPointCount(), theShape.getX(), theShape.getY());
			
			PanelAnalysis theAnalysis = new PanelAnalysis(theAirfoil);
			theAnalysis.setMach(dMachNumber);
			theAnalysis.setSweepAngle(sweepAngle);
			
			BoundaryLayer theLayer = new BoundaryLayer();

			theLayer.setTransitionModel(2);
			theAnalysis.calculateForces(dAlfa);
			double[] v = theAnalysis.getVelocity(0);
			double[] s = theAirfoil.Element[0].ArcLength;
			// The nose is taken as the middle point of the first element; for 501 points that is
			// index (501 - 1) / 2 = 250, and the gradient uses points 249 and 250.
			int idxNose = (theAirfoil.Element[0].PointCount - 1)/2;
			// velocity gradient at the nose
			double dvds = -(v[idxNose-1]-v[idxNose])/(s[idxNose-1]-s[idxNose]);
			System.out.print(dThickness);
			System.out.print("\t");
			System.out.print(dvds);
			System.out.println();
		}
		catch (GroundEffectException e)
		{
			
		}
		catch (ParseException e)
		{
			
		}
		return true;
	}

	/**
	 * Handles the three buttons; the source is cast to MHButton because only the buttons register
	 * this listener for actions.
	 */
	public void actionPerformed(ActionEvent e)
	{
		MHButton theActor = (MHButton)e.getSource();
		if (theActor == theSaveAllButton)
		{
			try
			{
				MyFilter theFilter = new MyFilter(".jfdata", GlobalSettings.getLocalString("SAVESETTINGS"));
				FileDialog theDialog = new FileDialog(new Frame(), GlobalSettings.getLocalString("SAVESETTINGS") + " - (" + theFilter.getFileExtensionString() + ")", FileDialog.SAVE);
				theDialog.setFilenameFilter(theFilter);
				theDialog.setVisible(true);
				String s = theDialog.getFile();
				// A null file name means the dialog was cancelled, so nothing is written.
				if (s != null)
				{
					s = theDialog.getDirectory() + s;
					// An unsupported encoding name throws UnsupportedEncodingException, an
					// IOException, so it ends in the write error message before the file is opened.
					// The XML header names the same encoding the writer uses.
					"".getBytes(GlobalSettings.sFileEncoding);
					FileOutputStream fos = new FileOutputStream(s);
					OutputStreamWriter bw = new OutputStreamWriter(fos,GlobalSettings.sFileEncoding);
					PrintWriter out = new PrintWriter(bw);
					out.println("<?xml version=\"1.0\" encoding=\"" + GlobalSettings.sFileEncoding + "\"?>" + GlobalSettings.sLineTerminator);
					out.println("<JavaFoil>");
					// The card blocks are written in the same order the Open branch reads them;
					// changing one list without the other makes every later card read the wrong
					// block.
					saveToFile(out);
					theParent.theGeometryCard.saveToFile(out);
					theParent.theModifyCard.saveToFile(out);
					theParent.theVelocityCard.saveToFile(out);
					theParent.theFieldCard.saveToFile(out);
					theParent.theBLCard.saveToFile(out);
					theParent.thePolarCard.saveToFile(out);
					theParent.theAircraftCard.saveToFile(out);
					theParent.theDesignCard.saveToFile(out);
					out.println("</JavaFoil>");
					out.close();
				}
			}
			catch(IOException theIOException)
			{
				MessageBox mb = new MessageBox(new Frame(), GlobalSettings.getLocalString("ERR_CAPTION"), GlobalSettings.getLocalString("ERR_WRITE"), false);
				mb.setVisible(true);
			}
		}
		else if (theActor == theLoadAllButton)
		{
			try
			{
				FileDialog theDialog = new FileDialog(new Frame(), GlobalSettings.getLocalString("OPENSETTINGS"), FileDialog.LOAD);
				MyFilter theFilter = new MyFilter(".jfdata", GlobalSettings.getLocalString("OPENSETTINGS"));
				theDialog.setFilenameFilter(theFilter);
				// The filter's extension string is preset as the file name so the dialog starts
				// with a matching pattern.
				theDialog.setFile(theFilter.getFileExtensionString());
				theDialog.setVisible(true);
				String s = theDialog.getFile();
				if (s != null)
				{
					s = theDialog.getDirectory() + s;
					FileInputStream fis = new FileInputStream(s);
					try
					{
						// The file is decoded with the encoding currently selected, so a file
						// saved in another encoding has to be opened after choosing that encoding.
						InputStreamReader br = new InputStreamReader(fis,GlobalSettings.sFileEncoding);
						BufferedReader in = new BufferedReader(br);
					
						// Only a file starting with the JavaFoil tag is read; otherwise the reader
						// is closed without changing any card.
						if (beginTag(in, "JavaFoil"))
						{
							readFromFile(in);
							theParent.theGeometryCard.readFromFile(in);
							theParent.theModifyCard.readFromFile(in);
							theParent.theVelocityCard.readFromFile(in);
							theParent.theFieldCard.readFromFile(in);
							theParent.theBLCard.readFromFile(in);
							theParent.thePolarCard.readFromFile(in);
							theParent.theAircraftCard.readFromFile(in);
							theParent.theDesignCard.readFromFile(in);
							endTag(in, "JavaFoil");
						
							// Country changed?
							itemStateChanged(new ItemEvent(theCountryChoice,ItemEvent.ITEM_STATE_CHANGED,this,ItemEvent.SELECTED));
						}
						in.close();
					}
					finally
					{
						// a bad encoding or a bad count must not leave the file open
						fis.close();
					}
				}
			}
			catch(IOException theIOException)
			{
				MessageBox mb = new MessageBox(new Frame(), GlobalSettings.getLocalString("ERR_CAPTION"), GlobalSettings.getLocalString("ERR_READ"), false);
				mb.setVisible(true);
			}
		}
		else if (theActor == theScriptButton)
		{
			theParent.showScript();
		}
	}
	
	/**
	 * Save and Open are enabled only when the package globals allow file access.
	 */
	public void checkSecurity()
	{
		theSaveAllButton.setEnabled(MHPackageGlobals.isFileIOAllowed());
		theLoadAllButton.setEnabled(MHPackageGlobals.isFileIOAllowed());
	}

	/**
	 * Registers the current option values as script lines with the parent; the pivot line is sent
	 * to the modify card and joins its X and Y texts with the path separator.
	 */
	public static void addDefaultOptions(JavaFoil theParent)
	{
		theParent.addScript(theParent.theOptionsCard,"MachNumber",theParent.getMachText());
		theParent.addScript(theParent.theOptionsCard,"StallModel",theParent.getStallModelText());
		theParent.addScript(theParent.theOptionsCard,"TransitionModel",theParent.getTransitionModelText());
		theParent.addScript(theParent.theOptionsCard,"GroundEffect",theParent.getGroundEffectText());
		theParent.addScript(theParent.theOptionsCard,"HeightOverSpan",theParent.getHeightOverSpanText());
		theParent.addScript(theParent.theOptionsCard,"AspectRatio",theParent.getAspectRatioText());
		theParent.addScript(theParent.theOptionsCard,"SweepAngle",theParent.getSweepAngleText());
		theParent.addScript(theParent.theModifyCard,"SetPivot",theParent.getPivotXText() + GlobalSettings.sPathSeparator + theParent.getPivotYText());
	}

	/**
	 * Rewrites the decimal character of each value field for the new locale, then refreshes the
	 * caption, localized labels and information text. An exception stops the field loop at the
	 * failing field, but the remaining refresh steps still run.
	 */
	public void onLocaleChanged()
	{
		try
		{
			for (int i=0;i<IDX_MAXFIELDS;i++)
				theText[i].setText(GlobalSettings.CheckDecimalCharacter(theText[i].getText(),true));
		}
		catch (Exception theException)
		{
			// nothing to do
		}
		super.setCaption(GlobalSettings.getLocalString("OC_TITLE"));
		GlobalSettings.setGUILocale(this);
		setApplicationInfoText(theInfoTextField);
		setSystemInfoTextField(theSystemInfoTextField);
		
		theLabel[IDX_DENSITY ].setText(GlobalSettings.getLocalString("DENSITY") + " " + GlobalSettings.sLCRho[GlobalSettings.ScreenCharset] + ":");
	    theLabel[IDX_VISCOSITY ].setText(GlobalSettings.getLocalString("KINVISC") + " " + GlobalSettings.sLCNu[GlobalSettings.ScreenCharset] + ":");
	    theLabel[IDX_SPEED_OF_SOUND ].setText(GlobalSettings.getLocalString("VELSOUND") + " a:");
		thePreferencesCB.setLabel(GlobalSettings.getLocalString("CLEAR_PREFS"));
		validate();
	}

	/**
	 * Writes this card's block of the settings file: the value fields as shown, then the file
	 * encoding and the locale's language and country codes.
	 */
	public void saveToFile(PrintWriter out)
	{
		out.println("   <OptionsCard>");
		// Count 9 is the check readFromFile uses. The order of the tags below is the order
		// readFromFile reads them.
		saveTagged(out,"Count",Integer.toString(9));
		saveTagged(out,"Density",theText[IDX_DENSITY].getText());
		saveTagged(out,"Viscosity",theText[IDX_VISCOSITY].getText());
		saveTagged(out,"SpeedOfSound",theText[IDX_SPEED_OF_SOUND].getText());
		saveTagged(out,"Mach",theText[IDX_MACH_NO].getText());
		saveTagged(out,"AspectRatio",theText[IDX_ASPECT_RATIO].getText());
		saveTagged(out,"HeightToSpan",theText[IDX_HEIGHT_TO_SPAN].getText());
		saveTagged(out,"SweepAngle",theText[IDX_SWEEP_ANGLE].getText());
		saveTagged(out,"CharacterSet",GlobalSettings.sFileEncoding);
		saveTagged(out,"Language",GlobalSettings.theLocale.getLanguage());
		saveTagged(out,"Country",GlobalSettings.theLocale.getCountry());
		out.println("   </OptionsCard>");
	}

	/**
	 * Reads the block written by saveToFile. When Count is not 9 the values are left as they are
	 * and the closing tag is still read.
	 */
	public void readFromFile(BufferedReader in)
	{
		if (beginTag(in,"OptionsCard"))
		{
			int i = Integer.valueOf(readTagged(in,"Count")).intValue();
			if (i == 9)
			{
				theText[IDX_DENSITY].setText(readTagged(in,"Density"));
				theText[IDX_VISCOSITY].setText(readTagged(in,"Viscosity"));
				theText[IDX_SPEED_OF_SOUND].setText(readTagged(in,"SpeedOfSound"));
				theText[IDX_MACH_NO].setText(readTagged(in,"Mach"));
				theText[IDX_ASPECT_RATIO].setText(readTagged(in,"AspectRatio"));
				theText[IDX_HEIGHT_TO_SPAN].setText(readTagged(in,"HeightToSpan"));
				theText[IDX_SWEEP_ANGLE].setText(readTagged(in,"SweepAngle"));
				GlobalSettings.sFileEncoding = readTagged(in,"CharacterSet");
				String sLanguage = readTagged(in,"Language");
				String sCountry = readTagged(in,"Country");
				// The locale is set directly in GlobalSettings here, without the parent's
				// setLocale; actionPerformed fires itemStateChanged afterwards so the loaded
				// country is applied to the whole window.
				GlobalSettings.theLocale = new Locale(sLanguage,sCountry);
				theCountryChoice.select(GlobalSettings.theLocale.getDisplayCountry());
				theEncodingChoice.select(GlobalSettings.sFileEncoding);
			}
			endTag(in,"OptionsCard");
		}
	}
	
	/**
	 * Fills the system area with user, OS, Java and memory details when system properties may be
	 * read, or an access-denied note otherwise; the decimal and path separator label is updated in
	 * both cases.
	 */
	private void setSystemInfoTextField(TextArea theTextField)
	{
		theTextField.setText(GlobalSettings.getLocalString("SYSSET"));
		theTextField.append(GlobalSettings.sLineTerminator);
		if (MHPackageGlobals.isSysPropsAvailable())
		{
			try
			{
				// Both values are divided by 1024 and shown in kilobytes, e.g. 268435456 bytes
				// becomes 262144.
				long maxMem = Runtime.getRuntime().maxMemory()/1024; // given by java start up settings or default
				long usedMem =  Runtime.getRuntime().totalMemory()/1024; // actually allocated by host environment
				Properties props;
				props = System.getProperties();
				String javaVersion = props.getProperty("java.version");
				String v[] = javaVersion.split("\\."); // split on dots
				// only old versions are reported as "1.x"
				if (v[0].equals("1") && v.length > 1 && Integer.parseInt(v[1]) < 5)
				{
					MessageBox theDialog = new MessageBox(new Frame(),GlobalSettings.getLocalString("WRN_CAPTION"),"Java should be version 1.5 or later!",false);
					theDialog.setVisible(true);
				}
				theTextField.append(GlobalSettings.getLocalString("USERNAME") + " " + props.getProperty("user.name") + ".");
				theTextField.append(GlobalSettings.sLineTerminator);
				theTextField.append(GlobalSettings.getLocalString("OSNAME") + " " + props.getProperty("os.name") + ", " +
						GlobalSettings.getLocalString("JAVANAME") + " " + javaVersion	+ ", " +
						GlobalSettings.getLocalString("JAVAMEMORY") + " " + usedMem + " / " + maxMem + " " + GlobalSettings.getLocalString("KBYTES") + ".");
				theTextField.append(GlobalSettings.sLineTerminator);
				theTextField.append(GlobalSettings.getLocalString("LANGCODE") + " " + props.getProperty("user.language") + ".");
				theTextField.append(GlobalSettings.sLineTerminator);
				theTextField.append(GlobalSettings.getLocalString("COUNTRY") + " " + GlobalSettings.theLocale.getDisplayCountry() + ", " + GlobalSettings.getLocalString("LANGUAGE") + " " + GlobalSettings.theLocale.getDisplayLanguage() + ".");
				theTextField.append(GlobalSettings.sLineTerminator);
			}
			catch (SecurityException e)
			{
				theTextField.append(GlobalSettings.getLocalString("SYSACCESSDENIED") + ".");
			}
		}
		else
		{
			theTextField.append(GlobalSettings.getLocalString("SYSACCESSDENIED") + ".");
		}
		// The decimal character shown comes from the current GlobalSettings locale, e.g. ',' for
		// Germany and '.' for the US.
		DecimalFormatSymbols theFormat = new DecimalFormatSymbols(GlobalSettings.theLocale);
		char cDec = theFormat.getDecimalSeparator();
		theDecimalLabel.setText("(" + GlobalSettings.getLocalString("DECCHAR") + ": '" + cDec + "', " + GlobalSettings.getLocalString("PATHSEP") + ": '" + GlobalSettings.sPathSeparator + "')");
	}

	/**
	 * Clears the area first, so calling it again after a language change replaces the credits
	 * instead of appending a second copy.
	 */
	private void setApplicationInfoText(TextArea ta)
	{
		ta.setText("");
		ta.append(GlobalSettings.getLocalString("TRANSLAT_1") + " " + GlobalSettings.getLocalString("FRENCH") + " " + GlobalSettings.getLocalString("TRANSLAT_2") + " " + "Paolo Verdi" + ".");
		ta.append(GlobalSettings.sLineTerminator);
		ta.append(GlobalSettings.getLocalString("TRANSLAT_1") + " " + GlobalSettings.getLocalString("ITALIAN") + " " + GlobalSettings.getLocalString("TRANSLAT_2") + " " + "Paolo Verdi" + ".");
		ta.append(GlobalSettings.sLineTerminator);
		ta.append(GlobalSettings.getLocalString("TRANSLAT_1") + " " + GlobalSettings.getLocalString("SPANISH") + " " + GlobalSettings.getLocalString("TRANSLAT_2") + " " + "Carlos Ruiz" + ".");
		ta.append(GlobalSettings.sLineTerminator);
		ta.append(GlobalSettings.getLocalString("TRANSLAT_1") + " " + GlobalSettings.getLocalString("PORTUGUESE") + " " + GlobalSettings.getLocalString("TRANSLAT_2") + " " + "Pedro Santos" + ".");
		ta.append(GlobalSettings.sLineTerminator);
		ta.append(GlobalSettings.getLocalString("TRANSLAT_1") + " " + GlobalSettings.getLocalString("FINNISH") + " " + GlobalSettings.getLocalString("TRANSLAT_2") + " " + "Jussi Laine" + ".");
		ta.append(GlobalSettings.sLineTerminator);
		ta.append(GlobalSettings.getLocalString("TRANSLAT_1") + " " + GlobalSettings.getLocalString("DUTCH") + " " + GlobalSettings.getLocalString("TRANSLAT_2") + " " + "Jan de Vries" + ".");
		ta.append(GlobalSettings.sLineTerminator);
	}
	
	/**
	 * Free flow is the case where both this and isFroudeEffect return false.
	 */
	public boolean isGroundEffect()
	{
		return theGroundEffectRadioButton.getState();
	}
	

	public boolean isFroudeEffect()
	{
		return theFroudeEffectRadioButton.getState();
	}
	
	/**
	 * The getters return the raw field text in the current locale's notation; callers must parse
	 * it with a matching format.
	 */
	public String getMachText()
	{
		return theText[IDX_MACH_NO].getText();
	}
	
	public String getDensityText()
	{
		return theText[IDX_DENSITY].getText();
	}
	
	public String getViscosityText()
	{
		return theText[IDX_VISCOSITY].getText();
	}
	
	public String getSpeedOfSoundText()
	{
		return theText[IDX_SPEED_OF_SOUND].getText();
	}
	
	public String getAspectRatioText()
	{
		return theText[IDX_ASPECT_RATIO].getText();
	}
	
	public String getHeightToSpanText()
	{
		return theText[IDX_HEIGHT_TO_SPAN].getText();
	}
	
	public String getSweepAngleText()
	{
		return theText[IDX_SWEEP_ANGLE].getText();
	}
	
	public String getRotationCenterXText()
	{
		return m_sCenterX;
	}
	
	public String getRotationCenterYText()
	{
		return m_sCenterY;
	}
	
	public String getRotationOmegaText()
	{
		return m_sRotation;
	}
	
	/**
	 * Returns the selected index as text, the form actionSetCountry accepts, so a script line can
	 * restore the same choice.
	 */
	public String getCountryText()
	{
		return Integer.toString(theCountryChoice.getSelectedIndex());
	}
	
	
	/**
	 * Overrides paint with an empty body, so this panel draws nothing of its own.
	 */
	@Override
	public void paint(Graphics g)
	{
		// Disable painting
	}

	public boolean isClearPrefernces()
	{
		return thePreferencesCB.getState();
	}

	/**
	 * Loads the saved field texts, locale and flow condition; a missing key keeps the current
	 * value. Any exception ends the restore at that step and is ignored.
	 */
	public void restorePreferences()
	{
		try
		{
			Preferences p = GlobalSettings.getPreferences();
			for (int j=0;j<theText.length;j++)
			{
				// Key j matches the IDX_ constant of the field, e.g. options.text(1) holds the
				// viscosity.
				String s = p.get("options.text(" + j + ")", null);
				if (s != null) // null is allowed and means no setting found
					theText[j].setText(s);
			}
			String sLanguage = p.get("options.language", GlobalSettings.theLocale.getDisplayLanguage());
			String sCountry = p.get("options.country", GlobalSettings.theLocale.getDisplayCountry());
			Locale theLocale = new Locale(sLanguage,sCountry);
			theParent.setLocale(theLocale);
			// The country is selected by display name, and the synthetic event then maps the
			// selected index back to a Locale and calls setLocale and onLocaleChanged again.
			theCountryChoice.select(sCountry);
			itemStateChanged(new ItemEvent(theCountryChoice,0,null,0));
			// Codes match savePreferences: 1 is free flow, 2 ground effect and any other value
			// Froude effect; free flow is used when no code is stored.
			int iEffect = p.getInt("options.effect", 1);
			switch (iEffect)
			{
				case 1:
					theFreeFlowRadioButton.setState(true);
				break;
				case 2:
					theGroundEffectRadioButton.setState(true);
				break;
				default:
					theFroudeEffectRadioButton.setState(true);
				break;
			}
		}
		catch (Exception theException)
		{
			// ignore fails of any kind
		}
	}

	/**
	 * Stores every field text under its index key, the locale's display language and country, and
	 * the flow condition as 1, 2 or 3; failures are ignored and leave the remaining keys
	 * unwritten.
	 */
	public void savePreferences()
	{
		try
		{
			Preferences p = GlobalSettings.getPreferences();
			for (int j=0;j<theText.length;j++)
			{
				p.put("options.text(" + j + ")", theText[j].getText());
			}
			p.put("options.language", GlobalSettings.theLocale.getDisplayLanguage());
			p.put("options.country", GlobalSettings.theLocale.getDisplayCountry());
			int iEffect = (theFreeFlowRadioButton.getState() ? 1 : (theGroundEffectRadioButton.getState() ? 2 : 3));
			p.putInt("options.effect", iEffect);
		}
		catch (Exception theException)
		{
			// ignore all fails
		}
	}

}
