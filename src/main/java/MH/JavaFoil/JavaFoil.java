/*
 * JavaFoil runs either as an applet in a page or, through main, inside its own frame with a status
 * label. init reads its settings through getParamOrProp, which checks applet parameters, then
 * system properties, then command-line "name=value" arguments. It then builds a toolbar of tab
 * buttons over a CardLayout stack of nine cards, and actionPerformed switches the visible card. A
 * text script in sScript ties the cards together: while recording, the cards append
 * "Card.Command(args)" lines, and an open ScriptFrame mirrors the text. runScript parses the text
 * line by line, sends each line to the named card's runScript or treats it as a variable
 * assignment or built-in command, and stops at the first failure. Failures go to a message box, or
 * to the log file when one is open.
 */
package MH.JavaFoil;

import MH.AeroTools.Airfoils.AirfoilGeometry;
import MH.AeroTools.Util.LayoutPanel;
import MH.AeroTools.Util.MessageBox;
import MH.AeroTools.Util.MyFilter;
import MH.AeroTools.Util.ResourceLoader;
import MH.AeroTools.Util.SplashScreen;
import MH.AeroTools.Util.TabButton;
import MH.MHPackageGlobals;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * Listens both to its own toolbar buttons and, in stand-alone use, to the window events of the
 * frame that main wraps around it.
 */
public class JavaFoil extends Applet implements ActionListener, WindowListener
{

  /**
   * Script text with one command per line, each line ending in "\n". clearScript, setScript and
   * ReadScriptFile replace it, addScriptLine appends to it, and runScriptLine swaps it out for the
   * duration of a single-line run.
   */
  public StringBuffer sScript = new StringBuffer();
  /**
   * setLocale forwards to this object and to theMHSettings, so both must exist before setLocale is
   * called; init creates them before its own setLocale call.
   */
  private GlobalSettings theSettings;
  private MHPackageGlobals  theMHSettings;

  /**
   * The card names used when cards are added to this stack in init must match the names that
   * actionPerformed passes to theCardLayout.show.
   */
  Panel theCardStack;
  CardLayout theCardLayout;

  TabButton theGeometryButton;
  TabButton theModifyButton;
  TabButton theDesignButton;
  TabButton theVelocityButton;
  TabButton theFieldButton;
  TabButton theBLButton;
  TabButton thePolarButton;
  TabButton theAircraftButton;
  TabButton theOptionsButton;


  GeometryCard theGeometryCard;
  ModifyCard      theModifyCard;
  DesignCard      theDesignCard;
  VelocityCard    theVelocityCard;
  FlowfieldCard   theFieldCard;
  BoundaryLayerCard theBLCard;
  PolarCard       thePolarCard;
  AircraftCard    theAircraftCard;
  OptionsCard     theOptionsCard;
  /**
   * Stays null until showScript creates the frame. While it is non-null, addScriptLine treats the
   * frame's text as the current script, so edits made in the frame are kept.
   */
  ScriptFrame theScriptFrame = null;
  /**
   * Gates addScriptLine; when false, calls to addScript and addScriptComment are dropped.
   */
  boolean bRecording = false;
  /**
   * Maps script variable names to their values, stored as text: either a locale-formatted number
   * or a quoted string whose quotes are kept.
   */
  HashMap<String,String> theVariables = new HashMap<String,String>();
  public AirfoilGeometry theAirfoil;

  Label  theStatusLine;
  Color BackColor;

  /**
   * Set only by main before init; it stays null in applet and embedded use, so getParamOrProp then
   * skips the argument search.
   */
  String [] CommandLineArgs = null;
  /**
   * When non-null, runScript writes each command's result here instead of showing error message
   * boxes.
   */
  private PrintWriter m_LogWriter = null;

  // stand-alone application support
  public JavaFoil() 
  {
  }

  /**
   * Uses a log file named "JavaFoil.log" in the current working directory.
   */
  public void startEmbedded() 
  {   
    startEmbedded("JavaFoil.log");
  }
  
  /**
   * init runs before the log is opened, so a script given by the Script parameter executes during
   * init without logging. A null name, or a file that cannot be created, leaves m_LogWriter null.
   */
  public void startEmbedded(String sLogFile) 
  {   
    this.init();
    this.start();
    if( null!=sLogFile)
    {
      try
      {
        m_LogWriter = new PrintWriter( new BufferedWriter( new FileWriter(sLogFile)));
      }
      catch( java.io.IOException theIOException)
      {
      }
    }
  }
  
  public void exitEmbedded() 
  {   
    // The log is closed first, so output from script commands that run during stop or destroy is
    // not written to it.
    if( null!=m_LogWriter)
    {
      m_LogWriter.close();
      m_LogWriter = null;
    }
    this.stop();      
    this.destroy();
  }

  /**
   * The main() is the entry point for stand-alone application use of JavaFoil.
   * It creates the "main" frame window which contains JavaFoil as an
   * Applet component together with a status line.
   */
  public static void main(String[] args) 
  {
    // look for a command argument "Script=path" or a system property "Script";
    // the splash screen is suppressed when a script is given
    SplashScreen theSplash = null;
    boolean bShowSplash = true;
    if( null != args)
    {
      for( int i=0; i<args.length; i++)
      {
        if( args[i].startsWith("Script="))
        {
          bShowSplash = false;
          break;
        }
      }
    }
    // If reading the system property is forbidden, the SecurityException is swallowed and the
    // splash decision rests on the arguments alone.
    try
    {
      if( System.getProperty("Script") != null)
      {
          bShowSplash = false;
      }
    }
    catch( java.lang.SecurityException e)
    {
    }
    
    ResourceLoader theLoader = new ResourceLoader();
    if( bShowSplash)
    {
      theSplash = new SplashScreen( theLoader.getImageResource("minisplash.jpg"));
      theSplash.setVisible(true);
    }

    // Create the "main" application frame window
    JavaFoil app = null;
    Frame theAppFrame = new Frame("JavaFoil");
    try
    {
      theAppFrame.setIconImage(theLoader.getImageResource("javafoil16.jpg"));
    }
    catch( java.lang.Exception e)
    {
      // the frame keeps the default icon
    }

    // The status label is attached before init runs, so setStatusMessage can fall back to it
    // during init.
    app = new JavaFoil();
    // status line to output some basic runtime info
    app.theStatusLine = new Label("Ready.");
    app.theStatusLine.setFont(new Font("SansSerif", Font.PLAIN, 11));
    FontMetrics fm = app.theStatusLine.getFontMetrics(app.theStatusLine.getFont());
    app.theStatusLine.setSize(200, fm.getHeight());
    app.theStatusLine.setBackground(Color.lightGray);
    theAppFrame.add("Center", app);
    theAppFrame.add("South", app.theStatusLine);
    theAppFrame.setSize(900, 820);
    theAppFrame.addWindowListener(app);
    // Must be set before init, because getParamOrProp reads these arguments during init, including
    // the Script parameter.
    app.CommandLineArgs = args;

    // Centres the frame on screen. For example, a 1920x1080 screen and a 900x820 frame give the
    // location (510, 130).
    Dimension theScreen = Toolkit.getDefaultToolkit().getScreenSize();
    theAppFrame.setLocation((theScreen.width - theAppFrame.getSize().width) / 2,
            (theScreen.height - theAppFrame.getSize().height) / 2);

    // init builds the whole interface, and may run a script, before the frame is shown. start runs
    // only after the splash screen is gone.
    app.init();
    theAppFrame.setVisible(true); // application window open
    if( bShowSplash)
    {
        theSplash.setVisible(false);  // remove splash screen
        theSplash.dispose();
    }
    app.start();  // start JavaFoil as an Applet
  }

  /** 
      Returns information about this applet and the copyright.
  */
  @Override
  public String getAppletInfo() {
    String s = "JavaFoil Applet\nVersion 2.20 - " + GlobalSettings.getReleaseDate() + "\n"
    + "Copyright " + GlobalSettings.sCopyright[GlobalSettings.ScreenCharset] + " 2001-" + GlobalSettings.RELEASE_YEAR + " Alex Sample";
    return new String(s);
  }

  /**
      Returns a table describing the known parameters.
  */
  @Override
  public String[][] getParameterInfo() {
    String[][] pInfo = {
      {"ToolbarColor", "#rrggbb", "hex RGB color for toolbar"},
      {"Country", "USA|GERMANY|FRANCE|CANADA|ITALY|SPAIN|PORTUGAL|NETHERLANDS|FINLAND", "country for decimal separator (default: system settings)"},
      {"FontSize", "dd", "the font size used for screen display (default: 12pt)"},
      {"ScreenCharset", "ASCII | Unicode", "symbol set used for screen display (default: Unicode)"},
      {"PrinterCharset", "ASCII | Unicode", "symbol set used for printer (default: Unicode)"},
      {"FileCharset",   "ASCII | Unicode", "symbol set used for file and clipboard (default: Unicode)"},
      {"Script", "FilePath", "fully qualified file name of a JavaFoil script file"}
    };
    return pInfo;
  }

  @Override
  public void init() 
  {
    // Default point size, used unless a FontSize parameter is given.
    int FontSize = 11;
    theMHSettings = new MHPackageGlobals();

    theSettings = new GlobalSettings();
    setStatusMessage(GlobalSettings.getLocalString("APPLOAD")+"...");
    BackColor = GlobalSettings.BackColor;

    setBackground(BackColor);	// default color for all cards
    // The value is decoded by Color.decode, so "#rrggbb" or other integer forms are accepted. It
    // recolours only the applet background; the buttons and cards below still receive BackColor.
    String sParameter = getParamOrProp("ToolbarColor");
    if (sParameter != null) 
    {
      if( sParameter.length()>0)
      {
        setBackground( Color.decode(sParameter));
      }
    }

    sParameter = getParamOrProp("FontSize");
    if (sParameter != null) 
    {
        if( sParameter.length()>0)
        {
            // A value that is not an integer, such as "11.5", throws NumberFormatException out of
            // init.
            FontSize = Integer.valueOf(sParameter).intValue();
        }
    }

    // set the default locale ...
    Locale theLocale = Locale.getDefault();
    // ... so that it does not have to be set if it is OK:

  	sParameter = getParamOrProp("Country");
    // A name outside this list, or an empty value, keeps the JVM default locale.
    if (sParameter != null) 
    {
       if( sParameter.length()>0)
       {
          if( sParameter.equals("USA"))theLocale = Locale.US;
          else if( sParameter.equals("GERMANY"))theLocale = Locale.GERMANY;
          else if( sParameter.equals("FRANCE"))theLocale = Locale.FRANCE;
          else if( sParameter.equals("CANADA"))theLocale = Locale.CANADA_FRENCH;
          else if( sParameter.equals("ITALY"))theLocale = Locale.ITALY;
          else if( sParameter.equals("SPAIN"))theLocale = new Locale("es", "ES");
          else if( sParameter.equals("PORTUGAL"))theLocale = new Locale("pt", "PT");
          else if( sParameter.equals("NETHERLANDS"))theLocale = new Locale("nl", "NL");
          else if( sParameter.equals("FINLAND"))theLocale = new Locale("fi", "FI");
       }
    }

    // This goes to the overriding setLocale at the end of the class, which updates the two
    // settings objects.
    setLocale(theLocale);

    sParameter = getParamOrProp("ScreenCharset");
    // Only the exact value "ASCII" changes the charset; any other value keeps the existing
    // setting. The same rule applies to the two checks that follow.
    if (sParameter != null) 
    {
      if( sParameter.equals("ASCII"))
      {
        GlobalSettings.ScreenCharset = GlobalSettings.SYM_ASCII;
      }
    }
    sParameter = getParamOrProp("PrinterCharset");
    if (sParameter != null)
    {
      if( sParameter.equals("ASCII"))
      {
        GlobalSettings.PrinterCharset = GlobalSettings.SYM_ASCII;
      }
    }
    sParameter = getParamOrProp("FileCharset");
    if (sParameter != null) 
    {
      if( sParameter.equals("ASCII"))
      {
        GlobalSettings.FileCharset = GlobalSettings.SYM_ASCII;
      }
    }
    
    sParameter = getParamOrProp("LocalizationCheck"); // triggers the localization check
    // Any value, even an empty string, triggers the check of both resource bundles.
    if( sParameter != null)
    {
      MHPackageGlobals.checkResources( getClass().getClassLoader(), "MH.JavaFoil.Localized");
      MHPackageGlobals.checkResources( getClass().getClassLoader(), "MH.MHLocalized");
    }
    
    setFont(new Font("SansSerif", Font.PLAIN, FontSize));

    theAirfoil = new AirfoilGeometry();

    setForeground(Color.black);
    setLayout(new BorderLayout());

    Panel theToolbar = new Panel(new FlowLayout(FlowLayout.CENTER, 0,0));

    theGeometryButton  = new TabButton(GlobalSettings.getLocalString("GEOMETRY"), BackColor);
    theModifyButton = new TabButton(GlobalSettings.getLocalString("MODIFY"), BackColor);
    theDesignButton = new TabButton(GlobalSettings.getLocalString("DESIGN"), BackColor);
    theVelocityButton = new TabButton(GlobalSettings.getLocalString("VELOCITY"), BackColor);
    theFieldButton  = new TabButton(GlobalSettings.getLocalString("FIELD"), BackColor);
    theBLButton = new TabButton(GlobalSettings.getLocalString("BLAYER"), BackColor);
    thePolarButton  = new TabButton(GlobalSettings.getLocalString("POLAR"), BackColor);
    theAircraftButton  = new TabButton(GlobalSettings.getLocalString("AIRCRAFT"), BackColor);
    theOptionsButton = new TabButton(GlobalSettings.getLocalString("OPTIONS"), BackColor);

    // The visible button labels are localized, but the component names are fixed keys that do not
    // depend on the language.
    theGeometryButton.setName("GEOMETRY");
    theModifyButton.setName("MODIFY");
    theDesignButton.setName("DESIGN");
    theVelocityButton.setName("VELOCITY");
    theFieldButton.setName("FIELD");
    theBLButton.setName("BLAYER");
    thePolarButton.setName("POLAR");
    theAircraftButton.setName("AIRCRAFT");
    theOptionsButton.setName("OPTIONS");

    theToolbar.add(theGeometryButton);
    theGeometryButton.addActionListener(this);
    // The Geometry button starts out active, matching the Geometry card, which CardLayout shows
    // first because it is added first.
    theGeometryButton.setActive(true);

    theToolbar.add(theModifyButton);
    theModifyButton.addActionListener(this);

    theToolbar.add(theDesignButton);
    theDesignButton.addActionListener(this);

    theToolbar.add(theVelocityButton);
    theVelocityButton.addActionListener(this);

    theToolbar.add(theFieldButton);
    theFieldButton.addActionListener(this);

    theToolbar.add(theBLButton);
    theBLButton.addActionListener(this);

    theToolbar.add(thePolarButton);
    thePolarButton.addActionListener(this);

  theToolbar.add(theAircraftButton);
    theAircraftButton.addActionListener(this);

  theToolbar.add(theOptionsButton);
    theOptionsButton.addActionListener(this);

    add("North", theToolbar);

    theCardStack = new Panel();
    theCardLayout = new CardLayout();
    theCardStack.setLayout(theCardLayout);

    // Each card gets this applet so it can call back into it, for example to record script lines
    // or read settings from other cards.
    theGeometryCard = new GeometryCard(this, BackColor);
    theCardStack.add("Geometry", theGeometryCard);

    theModifyCard = new ModifyCard(this, BackColor);
    theCardStack.add("Modify", theModifyCard);

    theDesignCard = new DesignCard(this, BackColor);
    theCardStack.add("Design", theDesignCard);

    theVelocityCard = new VelocityCard(this, BackColor);
    theCardStack.add("Velocity", theVelocityCard);

    theFieldCard = new FlowfieldCard(this, BackColor);
    theCardStack.add("FlowField", theFieldCard);

    theBLCard = new BoundaryLayerCard(this, BackColor);
    theCardStack.add("BoundaryLayer", theBLCard);

    thePolarCard = new PolarCard(this, BackColor);
    theCardStack.add("Polar", thePolarCard);

    theAircraftCard = new AircraftCard(this, BackColor);
    theCardStack.add("Aircraft", theAircraftCard);

    theOptionsCard = new OptionsCard(this, BackColor);
    theCardStack.add("Options", theOptionsCard);

    add("Center", theCardStack);
    // The initially visible card gets the same checkSecurity call that actionPerformed makes
    // whenever a card is shown.
    theGeometryCard.checkSecurity();

    setStatusMessage(GlobalSettings.getLocalString("READY"));
    this.validate();

    // These seven cards are the same set that windowClosing saves; the Design and BoundaryLayer
    // cards are not in it.
    theGeometryCard.restorePreferences();
    theModifyCard.restorePreferences();
    theVelocityCard.restorePreferences();
    theFieldCard.restorePreferences();
    thePolarCard.restorePreferences();
    theAircraftCard.restorePreferences();
    theOptionsCard.restorePreferences();
    // read script file if specified by applet parameter "Script"

    sParameter = getParamOrProp("Script");
    // The script runs last, after preferences are restored, so script commands override restored
    // settings. If ReadScriptFile fails, nothing runs.
    if (sParameter != null) 
    {
      if( ReadScriptFile(sParameter))
      {
        runScript();
      }
    }
  }

  public void onLocaleChanged()
  {
    // Applies the new locale to this container and relays the change to all nine cards and to the
    // script frame if it is open.
    invalidate();
    GlobalSettings.setGUILocale( this);
    doLayout();
    repaint();
    theGeometryCard.onLocaleChanged();
    theModifyCard.onLocaleChanged();
    theDesignCard.onLocaleChanged();
    theVelocityCard.onLocaleChanged();
    theFieldCard.onLocaleChanged();
    theBLCard.onLocaleChanged();
    thePolarCard.onLocaleChanged();
    theAircraftCard.onLocaleChanged();
    theOptionsCard.onLocaleChanged();
    if( theScriptFrame != null)
    {
      theScriptFrame.onLocaleChanged();
    }
  }

  
  // WindowListener interfaces
  public void windowClosing(WindowEvent e) 
  {
      // Either clears all stored preferences or saves the seven cards restored in init, then ends
      // the JVM.
      if( theOptionsCard.isClearPrefernces())
      {
          GlobalSettings.resetPreferences();
      }
      else
      {
          theGeometryCard.savePreferences();
          theModifyCard.savePreferences();
          theVelocityCard.savePreferences();
          theFieldCard.savePreferences();
          thePolarCard.savePreferences();
          theAircraftCard.savePreferences();
          theOptionsCard.savePreferences();
      }
      System.exit(0);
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
    // Each button shows the card registered under the matching name in init, then runs that card's
    // checkSecurity.
    if (theActor == theGeometryButton) 
    {
      theCardLayout.show(theCardStack, "Geometry");
      theGeometryCard.checkSecurity();
    }
    else if (theActor == theModifyButton) 
    {
      theCardLayout.show(theCardStack, "Modify");
      theModifyCard.checkSecurity();
    }
    else if (theActor == theDesignButton) 
    {
      theCardLayout.show(theCardStack, "Design");
      theDesignCard.checkSecurity();
    }
    else if (theActor == theVelocityButton) 
    {
      theCardLayout.show(theCardStack, "Velocity");
      theVelocityCard.checkSecurity();
    }
    else if (theActor == theFieldButton) 
    {
      theCardLayout.show(theCardStack, "FlowField");
      theFieldCard.checkSecurity();
    }
    else if (theActor == theBLButton) 
    {
      theCardLayout.show(theCardStack, "BoundaryLayer");
      theBLCard.checkSecurity();
    }
    else if (theActor == thePolarButton) 
    {
      theCardLayout.show(theCardStack, "Polar");
      thePolarCard.checkSecurity();
    }
    else if (theActor == theAircraftButton) 
    {
      theCardLayout.show(theCardStack, "Aircraft");
      theAircraftCard.checkSecurity();
    }
    else if (theActor == theOptionsButton) 
    {
      theCardLayout.show(theCardStack, "Options");
      theOptionsCard.checkSecurity();
    }
  }

  /**
    * Displays a string in the status line window.
    */
  public void setStatusMessage(String Message)
  {
    // In stand-alone or embedded use there is no applet stub, so showStatus throws
    // NullPointerException and the message goes to the status label instead. If there is no label
    // either, the message is dropped.
    try
    {
      this.showStatus(Message);
    }
    catch( NullPointerException theException)
    {
      if( theStatusLine != null)
      {
        theStatusLine.setText(Message);
      }
    }
  }
  /** get a string parameter value of the applet or, if the applet is started as a stand-alone application,
    * find it as a system property or as a command line argument "name=value"
  */
  private String getParamOrProp(String sParam)
  {
    // Lookup order: applet parameter first. With no applet stub, the NullPointerException path
    // reads the system property instead. If neither yields a value, the first command-line
    // argument starting with "name=" is used; for example "Script=run.jfscript" yields
    // "run.jfscript". A SecurityException leaves s null so the argument search still runs.
    String s = null;
    try
    {
      s = getParameter(sParam);
    }
    catch( NullPointerException theException)
    {
      s = System.getProperty(sParam);
    }
    catch( java.lang.SecurityException theException)
    {
    }
    if( null==s && null!=CommandLineArgs)
    {
        // Find argument sParam with a "=" character following the sParam, return substring after "="
        for( int i=0; i<CommandLineArgs.length; i++)
        {
            if( CommandLineArgs[i].startsWith(sParam+"="))
            {
                s = CommandLineArgs[i].substring(sParam.length()+1);
                break;
            }
        }
    }
    return s;
  }

  /** gets the ground effect parameters from the OptionsCard  
  */
  public String getGroundEffectText()
  {
    // Froude effect takes precedence: "2" if it is set, otherwise "1" for ground effect, otherwise
    // "0".
    return theOptionsCard.isFroudeEffect()?"2":(theOptionsCard.isGroundEffect()?"1":"0");
  }
  public String getCountryText()
  {
    return theOptionsCard.getCountryText();
  }
  
  public String getPivotXText()
  {
    return theModifyCard.getPivotXText();
  }
  public String getPivotYText()
  {
    return theModifyCard.getPivotYText();
  }
  public void setPivotXText()
  {
  
  }
  public String getMachText()
  {
    return theOptionsCard.getMachText();
  }
  public double getMach()
  {
    // Parses with the GUI locale and grouping turned off, so in a German locale "0,3" reads as
    // 0.3. NumberFormat reads only the leading number, and unparseable text gives 0.
    double d = 0;
    try
    {
      NumberFormat theFormat = NumberFormat.getInstance(GlobalSettings.theLocale);
      theFormat.setGroupingUsed(false);
      d = theFormat.parse(getMachText()).doubleValue();
    }
    catch( ParseException e){}
    return d;
  }
  public String getAspectRatioText()
  {
    return theOptionsCard.getAspectRatioText();
  }
  public String getHeightOverSpanText()
  {
    return theOptionsCard.getHeightToSpanText();
  }
  public String getDensityText()
  {
    return theOptionsCard.getDensityText();
  }
  public String getViscosityText()
  {
    return theOptionsCard.getViscosityText();
  }
  public String getRotationCenterXText()
  {
      return theOptionsCard.getRotationCenterXText();
  }
  public String getRotationCenterYText()
  {
      return theOptionsCard.getRotationCenterYText();
  }
  public String getRotationOmegaText()
  {
      return theOptionsCard.getRotationOmegaText();
  }
  public String getSweepAngleText()
  {
    return theOptionsCard.getSweepAngleText();
  }
  public double getSweepAngle()
  {
    // Same parsing rules as getMach; the field holds degrees, and the result is returned in
    // radians, e.g. "30" becomes about 0.5236.
    double d = 0;
    try
    {
      NumberFormat theFormat = NumberFormat.getInstance(GlobalSettings.theLocale);
      theFormat.setGroupingUsed(false);
      d = theFormat.parse(getSweepAngleText()).doubleValue();
    }
    catch( ParseException e){}
    return Math.toRadians(d);
  }
  public String getReText()
  {
    return theBLCard.getReText();
  }
  public String getRoughnessText()
  {
    return theBLCard.getRoughnessText();
  }
  public String getStallModelText()
  {
    return thePolarCard.getStallModelText();
  }
  public String getTransitionModelText()
  {
    return thePolarCard.getTransitionModelText();
  }
  public void setStallModel(String sStallModel)
  {
    // The text is used directly as the list index and applied to both cards so their selections
    // stay equal. Non-integer text throws NumberFormatException.
    int nStallModel =Integer.valueOf(sStallModel).intValue();
    thePolarCard.theStallModel.select(nStallModel);
    theAircraftCard.theStallModel.select(nStallModel);
  }
  public void setTransitionModel(String sTransitionModel)
  {
    // The script value counts from 1, while list indices count from 0, so "1" selects the first
    // item in both cards.
    int nTransitionModel =Integer.valueOf(sTransitionModel).intValue();
    thePolarCard.theTransitionModel.select(nTransitionModel-1);
    theAircraftCard.theTransitionModel.select(nTransitionModel-1);
  }
  
  public String getTransUpperText()
  {
    return theBLCard.getTransUpperText();
  }
  public String getTransLowerText()
  {
    return theBLCard.getTransLowerText();
  }

  public void setRecording(boolean bRecording)
  {
    this.bRecording = bRecording;
  }
  public boolean isRecording()
  {
    return bRecording;
  }
  public void addScript(LayoutPanel theCard, String sAction)
  {
    addScript(theCard, sAction, "");
  }
  public void addScript(LayoutPanel theCard, String sAction, String sArguments)
  {
    // Produces lines such as "Card.Action(args)", where the card part is the card's component
    // name. This is the form runScript splits at the first '.' and '('.
    addScriptLine(theCard.getName() + "." + sAction +"("+ sArguments +")");
  }
  
  public void addScriptComment( String sComment)
  {
    // Lines starting with "//" are skipped by runScript, so comments survive a replay without
    // effect.
    addScriptLine("// " + sComment);
  }
  
  private void addScriptLine(String sLine)
  {
    // Does nothing unless recording. With the frame open, the buffer is first reloaded from the
    // frame's text, and a missing final newline is added, so text typed there is kept and the new
    // line starts on its own row.
    if (bRecording)
    {
      if( theScriptFrame != null)
      {
        String sText = theScriptFrame.getScript();
        if( ( sText.length()>0) && !sText.endsWith("\n"))
        {
          sText = sText + "\n";
        }
        sScript = new StringBuffer( sText);
      }
      sScript.append(sLine+"\n");
      if( theScriptFrame != null)
      {
        theScriptFrame.setScript(sScript.toString());
      }
	  }

  }
  public void clearScript()
  {
    // Resets both the buffer and an open script frame, so the two start out equal.
    sScript = new StringBuffer();
    if( theScriptFrame != null)
    {
      theScriptFrame.setScript("");
    }
  }
  public void setScript(String sScriptText)
  {
    sScript = new StringBuffer();
    sScript.append( sScriptText);
    if( theScriptFrame != null)
    {
      theScriptFrame.setScript(sScript.toString());
    }
  }
  // script file saving/loading/running
  public void saveScript()
  {
    // Only a buffer longer than one character is offered for saving. A cancelled dialog returns a
    // null file name and writes nothing.
    if (sScript.length() > 1) 
    {
      String[] sExt = {".jfscript"};
      MyFilter theFilter = new MyFilter(sExt, GlobalSettings.getLocalString("SCRIPT"));
      FileDialog theDialog = new FileDialog(new Frame(),GlobalSettings.getLocalString("SAVESCRIPT") + " - (" + theFilter.getFileExtensionString() + ")", FileDialog.SAVE);
      theDialog.setFilenameFilter(theFilter);
      theDialog.setVisible(true);
      String sFilePath = theDialog.getFile();

      if (sFilePath != null) 
      {
        sFilePath = theDialog.getDirectory() + sFilePath;
        try 
        {
          FileOutputStream fos = new FileOutputStream(sFilePath);
          OutputStreamWriter bw = new OutputStreamWriter(fos, GlobalSettings.sFileEncoding);
          PrintWriter out = new PrintWriter(bw);
          // Internal "\n" line ends are converted to the configured line terminator;
          // ReadScriptFile's readLine converts them back.
          out.print(sScript.toString().replaceAll("\n", GlobalSettings.sLineTerminator));
          out.close();
        }
        catch (java.io.IOException theIOException) 
        {
          // A write or encoding failure is reported in a message box, and the script stays in
          // memory.
          MessageBox mb = new MessageBox(new Frame(), GlobalSettings.getLocalString("ERR_CAPTION"), GlobalSettings.getLocalString("ERR_WRITE"), false);
          mb.setVisible(true);
        }
      }
    }
  }

  public void openScript()
  {
    FileDialog theDialog = new FileDialog(new Frame(), GlobalSettings.getLocalString("OPENSCRIPT"), FileDialog.LOAD);
    String[] sExt = {".jfscript"};
    MyFilter theFilter = new MyFilter(sExt, GlobalSettings.getLocalString("SCRIPT"));
    theDialog.setFilenameFilter(theFilter);
    // Pre-fills the file name with the extension string, so the dialog starts out filtered to
    // script files. The loaded script is not run here.
    theDialog.setFile(theFilter.getFileExtensionString());
    theDialog.setVisible(true);
    String sFilePath = theDialog.getFile();

    if (sFilePath != null) 
    {
      sFilePath = theDialog.getDirectory() + sFilePath;
      ReadScriptFile(sFilePath);
    }
  }

  private boolean ReadScriptFile(String sFilePath)
  {
    // Returns true only after the whole file has been read. The buffer is emptied before reading,
    // so a read error part-way through leaves a partial script and returns false.
    boolean bReturn = false;
    try 
    {
      // Surrounding quotes are removed first, so a quoted path from a Script parameter or argument
      // can be opened.
      sFilePath = GlobalSettings.StripQuotes(sFilePath);
      FileInputStream fis = new FileInputStream(sFilePath);
      InputStreamReader br = new InputStreamReader(fis, GlobalSettings.sFileEncoding);
      BufferedReader in = new BufferedReader(br);
      try 
      {
        sScript = new StringBuffer();
        while (true) 
        {
          String sLine = in.readLine();
          if (sLine == null) 
          {
            break;
          }
          sScript.append(sLine);
          sScript.append("\n");
        }
        in.close();
        bReturn = true;
        if( theScriptFrame != null)
        {
          theScriptFrame.setScript(sScript.toString());
        }
      }
      catch (java.io.IOException theIOException) 
      {
      }
    }
    catch (java.io.FileNotFoundException theFileException) 
    {
      // A missing file is reported in a message box. Any other exception, such as an unknown
      // encoding, is printed to standard error.
      MessageBox mb = new MessageBox(new Frame(), GlobalSettings.getLocalString("ERR_CAPTION"), GlobalSettings.getLocalString("ERR_FILE")+sFilePath, false);
      mb.setVisible(true);
    }
catch( Exception e)
{
System.err.println( e.toString());
}
    return bReturn;
  }

  public void showScript()
  {
    // Creates the frame once; later calls do nothing while theScriptFrame is non-null.
    if( theScriptFrame == null)
    {
      theScriptFrame = new ScriptFrame( this);
      theScriptFrame.setScript( sScript.toString());
      theScriptFrame.setVisible(true);
    }
  }
  
  public void runScriptLine( String sLine)
  {
     // Lines of one character or less after trimming are ignored, matching runScript's own rule.
     // The real script is put back after the single line has run.
     if( sLine.trim().length() > 1)
     {
      StringBuffer sbSaved = sScript;
      sScript = new StringBuffer( sLine);
      this.runScript();
      sScript = sbSaved;
     }
  }

  private String GetVarValue(String sVariable)
  {
    // Grouping off and the default of at most three fraction digits; with a US locale, "sin[1]"
    // yields "0.841".
    NumberFormat theFormat = NumberFormat.getInstance(GlobalSettings.theLocale);
    theFormat.setGroupingUsed(false);

    String sValue = sVariable;
    int nOpen = sVariable.indexOf('[');
    int nClose = sVariable.indexOf(']');
    // "func[arg]" uses the first '[' and the first ']'. The argument is resolved through this
    // method, so it may be a variable or another call. An unknown function name leaves the parsed
    // argument unchanged, and unparseable text counts as 0. For example, with a = "16", "sqrt[a]"
    // gives "4".
    if( ( -1 != nOpen) && ( -1 != nClose))
    {
      String sFunction = sVariable.substring( 0, nOpen);
      String sArgument = sVariable.substring( nOpen+1, nClose);
      double dResult = 0;
      try
      {
        dResult = theFormat.parse(GetVarValue(sArgument)).doubleValue();
      }
      catch(java.text.ParseException e)
      {
        dResult = 0;
      }
      if( sFunction.equals("sin"))        dResult = Math.sin( dResult);
      else if( sFunction.equals("cos"))   dResult = Math.cos( dResult);
      else if( sFunction.equals("tan"))   dResult = Math.tan( dResult);
      else if( sFunction.equals("sqrt"))  dResult = Math.sqrt( dResult);
      sVariable = theFormat.format(dResult);
      sValue = sVariable;
    }

    // A name that is not a variable is returned unchanged, so numbers and unknown words pass
    // through as text.
    if (theVariables.containsKey(sVariable)) 
    {
      sValue = theVariables.get(sVariable);
    }
    return sValue;
  }

  /**
   * Evaluates "name = expr". expr may be a single binary operation with + - * / or ^, or a
   * function call sin[x], cos[x], tan[x] or sqrt[x]. The result is stored as a locale-formatted
   * string, with at most 9 fraction digits. Returns false, storing nothing, for an empty operand.
   */
  private boolean AssignVariable(String sCommand, int nAssign)
  {
    char []cOps = {'+','-','*','/','^'};
    
    NumberFormat theFormat = NumberFormat.getInstance(GlobalSettings.theLocale);
    theFormat.setGroupingUsed(false);
    theFormat.setMaximumFractionDigits(9);

    String sVarName = sCommand.substring( 0, nAssign).trim();
    String sVarValue = sCommand.substring( nAssign+1).trim();
    // The number format reads "3E5" and "3E-5", but not the '+' of an exponent as in "3E+5".
    sVarValue = sVarValue.replaceAll("(?<![\\w.,])(\\d[\\d.,]*)E\\+(?=\\d)", "$1E");

    // Operators are tried in the fixed order + - * / ^, not left to right, and the first one found
    // splits the expression. Before that, "3E+5" has been rewritten to "3E5", so "ReValue = 3E+5"
    // with no other operator stores the text "3E5".
    int nOpPos=0;
    for( int nOperator=0; nOperator<cOps.length; nOperator++)
    {
      // Each search starts at index 0 in practice: a skipped operator leaves nOpPos at 0 or -1,
      // and indexOf treats a negative start as 0.
      nOpPos = sVarValue.indexOf(cOps[nOperator], nOpPos);
      // A minus after the exponent 'E' of a number, as in "3E-5", is a sign, not an operator.
      while( ( nOpPos > 0) && sVarValue.substring( 0, nOpPos).matches("(.*[^\\w.,])?\\d[\\d.,]*E"))
      {
        // For example, in "2E-3-1" the first '-' follows "2E" and is skipped, so the split is at
        // the second '-', giving operands "2E-3" and "1".
        nOpPos = sVarValue.indexOf(cOps[nOperator], nOpPos+1);
      }
      // Position 0 is a leading sign, as in "-3". If no operator qualifies, the loop ends and the
      // text is stored as written, so "a = -3" stores "-3".
      if((0==nOpPos)||(-1==nOpPos))
      {
        continue; // invalid operator position
      }
      String []sOp = new String[2];
      double [] dOp = new double[2];
      sOp[0] = sVarValue.substring( 0, nOpPos).trim();
      sOp[1] = sVarValue.substring( nOpPos+1).trim();

      // evaluate the operands
      boolean bStringArgument = false;
      // A quoted operand becomes string text. One starting with a letter is looked up as a
      // variable; an unknown name stays text and parses as 0. Any other operand is parsed from its
      // leading number.
      for( int i=0; i<2; i++)
      {
        if( sOp[i].length() == 0)
        {
          return false; // an empty operand, e.g. "a = 3+"
        }
        char cFirst = sOp[i].charAt(0);        
        if( cFirst == '\"')
        {
          // a string constant: strip the quotes and set boolean flag
          sOp[i] = sOp[i].substring( 1, sOp[i].length()-1);
          bStringArgument = true;
        }
        else if( Character.isLetter(cFirst))
        {
          // replace a variable by its value
          sOp[i] = GetVarValue(sOp[i]);
        }
        
        try
        {
          dOp[i] = theFormat.parse(sOp[i]).doubleValue();
        }
        catch( ParseException e)
        {
          dOp[i] = 0.0;
        }
      }
      // One quoted operand makes the whole result a string. "+" concatenates, so "\"ab\"" +
      // "\"cd\"" gives "\"abcd\"", and the other operators store "#UNDEF#".
      if( bStringArgument)
      {
        // result is a string - only "+" allowed
        if( nOperator==0)
        {
          sVarValue = '\"'+sOp[0]+sOp[1]+'\"';
        }
        else
          sVarValue = "#UNDEF#";
      }
      else
      {
        // write the result to the variable sVarName
        double dResult = 0.0;
        // With x = "5", "b = x - 2" splits at '-', replaces x by 5, and stores "3". Formatting
        // allows nine fraction digits, so "1/3" stores "0.333333333" in a US locale.
        if( nOperator==0)       dResult = dOp[0] + dOp[1];
        else if( nOperator==1)  dResult = dOp[0] - dOp[1];
        else if( nOperator==2)  dResult = dOp[0] * dOp[1];
        else if( nOperator==3)  dResult = dOp[0] / dOp[1];
        else if( nOperator==4)  dResult = Math.pow(dOp[0], dOp[1]);

        sVarValue = theFormat.format(dResult);
      }
      // Only the first operator found is evaluated; the rest of the expression is not examined.
      break;
    }
    int nOpen = sVarValue.indexOf('[');
    int nClose = sVarValue.indexOf(']');
    // Function syntax is applied afterwards to the raw or computed text, e.g. "y = sqrt[16]"
    // stores "4". This formatter keeps up to nine fraction digits, unlike the one in GetVarValue.
    if( ( -1 != nOpen) && ( -1 != nClose))
    {
      String sFunction = sVarValue.substring( 0, nOpen);
      String sArgument = sVarValue.substring( nOpen+1, nClose);
      double dResult = 0.0;
      try
      {
        dResult = theFormat.parse(GetVarValue(sArgument)).doubleValue();
      }
      catch(java.text.ParseException e)
      {
        dResult = 0.0;
      }
      if( sFunction.equals("sin"))        dResult = Math.sin( dResult);
      else if( sFunction.equals("cos"))   dResult = Math.cos( dResult);
      else if( sFunction.equals("tan"))   dResult = Math.tan( dResult);
      else if( sFunction.equals("sqrt"))  dResult = Math.sqrt( dResult);
      sVarValue = theFormat.format(dResult);
    }

    // An existing variable of the same name is overwritten, and the name is stored as trimmed text
    // without further checks.
    theVariables.put(sVarName, sVarValue);
    return true;
  }

  public void runScript()
  {
    // StringTokenizer drops empty lines, so the line numbers in error messages count only
    // non-empty lines.
    StringTokenizer theLineTokenizer = new StringTokenizer(sScript.toString(), "\n");
    String[] sLines = new String[theLineTokenizer.countTokens()];
    int nLineNumber = 0;
    while (theLineTokenizer.hasMoreTokens())
    {
      sLines[nLineNumber++] = theLineTokenizer.nextToken();
    }
    nLineNumber = 0;
    while (nLineNumber<sLines.length)
    {
      String sErrorBuffer = "";
      String sLine     = null;
      String[] sArguments = null;
      String sCardName = null;
      String sCommand  = null;
      boolean bEmptyArgument = false;
      sLine = sLines[nLineNumber];
      nLineNumber++;
      sLine = sLine.trim();
      // ignore comment lines that start with "//" or if no real command was 
      // recognized
      if ( ((sLine.length()>1)&&(sLine.substring(0, 2).equals("//")))
        || (sLine.length() <= 1))
      {
        continue;
      }
      int nSep           = sLine.indexOf('.');
      int nOpeningQuote  = sLine.indexOf('\"');
      int nOpeningParen  = sLine.indexOf("(");
      int nEqualSign     = sLine.indexOf("=");
      // With a quote present, a '.' counts as the card separator only if it precedes both the
      // first quote and the first '('. For example, in Geometry.Open("a.dat") the dot at index 8
      // comes before the '(' at 13 and the quote at 14, so it is kept. In s = "a.b" the dot
      // follows the quote and is ignored.
      if( nOpeningQuote >= 0)
      {
      	if( ( nSep > nOpeningQuote) || ( nSep > nOpeningParen))
      	{
          // ignore separator inside quoted string
      		nSep = -1;
      	}
      	if( nOpeningParen > nOpeningQuote)
      	{
          // ignore opening parenthesis inside quoted string
      		nOpeningParen = -1;
      	}
      }
      if( ( nEqualSign >= 0) && ( nSep > nEqualSign))
      {
      	// ignore period character "." in expressions, e.g. "a = 1.525;"
      	nSep = -1;
      }

      // The parenthesis position is searched again because the remaining text no longer starts at
      // the beginning of the original line.
      if( nSep >= 0)
      {
        // found period character, find the section name in front of it
        sCardName = sLine.substring(0, nSep).trim();
        sLine = sLine.substring( nSep + 1);
        nOpeningParen = sLine.indexOf("(");
      }
      // A '(' at index 0 does not start an argument list. Arguments end at the first ')'. A
      // missing ')' adds error text that is shown only if the command then fails.
      if (nOpeningParen > 0)    
      {
        // found opening parenthesis, find the command in front of it
        sCommand  = sLine.substring(0, nOpeningParen).trim();
        sLine     = sLine.substring(nOpeningParen + 1).trim();
        // find arguments inside the parenthesis
        int nClosingParen = sLine.indexOf(")");
        if( nClosingParen >= 0)
        {
          sLine = sLine.substring( 0, nClosingParen).trim();
        }
        else
        {
          sErrorBuffer += 
              "\n" + "Line " + Integer.toString(nLineNumber) + ": " + GlobalSettings.getLocalString("ERR_PARSE1");
        }
      }
      else
      {
        // no opening parenthesis: assume that the line contains a command without arguments
        sCommand = sLine;
        sLine = "";
      }
      if (sLine.length() > 0)
      {
        // StringTokenizer produces no token between adjacent separators, so only a token of
        // blanks, as in "(0: :2)", becomes an empty argument.
        StringTokenizer theArgumentTokenizer = new StringTokenizer(sLine, GlobalSettings.sPathSeparator);
        int nTokens = theArgumentTokenizer.countTokens();
        if( nTokens > 0)
        {
          sArguments =  new String [ nTokens];
          int nToken = 0;
          while (theArgumentTokenizer.hasMoreTokens())
          {
            sArguments [ nToken] = theArgumentTokenizer.nextToken().trim();
            if( sArguments[nToken].length() == 0)
            {
              // an empty argument, e.g. "(0: :2)", fails the line
              bEmptyArgument = true;
              nToken++;
              continue;
            }
            char cFirst = sArguments[nToken].charAt(0); 
            if( cFirst != '\"')
            {
              // Only unquoted arguments starting with a letter are replaced, and only by a direct
              // variable lookup; function calls such as sin[x] are not evaluated here. Quoted
              // arguments keep their quotes.
              if( Character.isLetter(cFirst))
              {
                // replace a variable with its value
                if (theVariables.containsKey(sArguments[nToken]))
                {
                  sArguments[nToken] = theVariables.get(sArguments[nToken]);
                }
              }
            }
            nToken++;
          }
        }
      }
      boolean bSuccess = false;
      // An empty argument fails the line before any card is called.
      if( bEmptyArgument)
      {
        sErrorBuffer +=
          GlobalSettings.sLineTerminator +
          GlobalSettings.getLocalString("ROW_LONG") + " " + Integer.toString(nLineNumber) + ": " +
          GlobalSettings.getLocalString("ERR_PARSE2");
      }
      else if( ( sCardName != null) && ( sCommand != null))
      {
        // The card part is compared with each card's component name. An unknown card name leaves
        // bSuccess false, which stops the script.
        if (sCardName.equals(theGeometryCard.getName()))
        {
           bSuccess = theGeometryCard.runScript(sCommand,sArguments);
        }
        else if (sCardName.equals(theVelocityCard.getName()))
        {
           bSuccess = theVelocityCard.runScript(sCommand,sArguments);
        }
        else if (sCardName.equals(theDesignCard.getName()))
        {
           bSuccess = theDesignCard.runScript(sCommand,sArguments);
        }
        else if (sCardName.equals(theBLCard.getName()))
        {
           bSuccess = theBLCard.runScript(sCommand,sArguments);
        }
        else if (sCardName.equals(theFieldCard.getName()))
        {
           bSuccess = theFieldCard.runScript(sCommand,sArguments);
        }
        else if (sCardName.equals(thePolarCard.getName()))
        {
           bSuccess = thePolarCard.runScript(sCommand,sArguments);
        }
        else if (sCardName.equals(theAircraftCard.getName()))
        {
           bSuccess = theAircraftCard.runScript(sCommand,sArguments);
        }
        else if (sCardName.equals(theModifyCard.getName()))
        {
           bSuccess = theModifyCard.runScript(sCommand,sArguments);
        }
        else if (sCardName.equals(theOptionsCard.getName()))
        {
           bSuccess = theOptionsCard.runScript(sCommand,sArguments);
        }
      }
      else if( sCommand != null)
      {
        // '=' must come after at least one character, so a line starting with '=' is not an
        // assignment.
        int nAssign = sCommand.indexOf('=');
        if( nAssign>0)
        {
           // assignment e.g. "ReValue = 3E+5"
          bSuccess = AssignVariable( sCommand, nAssign);
        }
        else if( sCommand.equals("Exit"))
        {
          // Closes the log so its last lines are written, then ends the whole JVM, including in
          // embedded use.
          if( null!=m_LogWriter)
          {
            m_LogWriter.close();
            m_LogWriter = null;
          }
          System.exit(0);
        }
        else if( sCommand.equals("SetLogFile") )
        {
          // argument is log file: SetLogFile ("logfile"); SetLogFile ();
          bSuccess = true;
          // SetLogFile() with no arguments leaves sArguments null, takes the else branch and ends
          // logging.
          if( null != sArguments && null != sArguments[0])
          {
            if( null!=m_LogWriter)
            {
              m_LogWriter.close();
              m_LogWriter = null;
            }
            try
            {
              // Quotes are removed from the path. An existing log has already been closed, so a
              // failed open leaves logging off.
              m_LogWriter = new PrintWriter( new BufferedWriter( new FileWriter( sArguments[0].replaceAll("\"", ""))));
            }
            catch( java.io.IOException theIOException)
            {
              // ignore, succesful == false
              bSuccess = false; 
            }
          }
          else if( null!=m_LogWriter)
          {
            m_LogWriter.close();
            m_LogWriter = null;
          }
        }
        else if (!sCommand.equals("For") && !sCommand.equals("Next"))
        {
          // invalid command syntax: missing assignment or cardname.command
          sErrorBuffer +=
            GlobalSettings.sLineTerminator +
            GlobalSettings.getLocalString("ROW_LONG") + " " + Integer.toString(nLineNumber) + ": " +
            GlobalSettings.getLocalString("ERR_PARSE2");
        }
      }

      // On success the result is logged if a log is open, and execution goes on with the next
      // line.
      if( bSuccess)
      {
        if( null!=m_LogWriter)
        {
          logCommand( "Succesful", sCardName, sCommand, sLine);
        }
        continue;
      }
      else // ( !bSuccess)
      {
        // The message shows the command and its argument text (empty for lines without
        // parentheses) plus any parse details. A log receives it in place of a dialog, so
        // unattended runs do not block, and either way the remaining lines are skipped.
        String sMessage = GlobalSettings.getLocalString("ERR_SCRIPT")+": " + sCommand + " (" + sLine+")" + sErrorBuffer;      
        if( null!=m_LogWriter)
        {
           logCommand( sMessage, sCardName, sCommand, sLine);
        }
        else
        {
          MessageBox mb = new MessageBox(new Frame(), GlobalSettings.getLocalString("ERR_CAPTION"), sMessage, false);
          mb.setVisible(true);
        }
        break;
      }
    }
  }
  
  /**
   * Writes one line of the form "status: Card.Command(args)", leaving out the card part when there
   * is none. Each line is flushed, so the log is complete even if the process exits right after.
   * Callers check for a non-null writer first.
   */
  private void logCommand( String sSuccess, String sCardName, String sCommand, String sArguments)
  {
    m_LogWriter.print(sSuccess);
    m_LogWriter.print(": ");
    if( null!=sCardName)
    {
      m_LogWriter.print(sCardName);
      m_LogWriter.print(".");
    }
    m_LogWriter.print(sCommand);
    m_LogWriter.print("(");
    m_LogWriter.print(sArguments);
    m_LogWriter.println(")");
    m_LogWriter.flush();
  }

  /**
   * Forwards the locale only to the two settings objects, not to the inherited component state.
   * init creates both objects before it calls this.
   */
  @Override
  public void setLocale(Locale theLocale)
  {
    theSettings.setLocale( theLocale);
    theMHSettings.setLocale( theLocale);
  }
}
