/*
 * Provides the AWT panel that computes viscous airfoil polars for a range of Reynolds numbers and
 * angles of attack, shows them as five plots and one table per polar, and copies, saves, prints or
 * exports them. A button press or a replayed script command sends the input field texts to
 * actionAnalyze. That method loops over Reynolds numbers, and for each one over angles of attack.
 * At every point it runs PanelAnalysis and Totals on a shared BoundaryLayer, then fills
 * ScrolledTable cards and XYCanvas curves. The counter nCurve, the parallel arrays theTable and
 * theTableButton and the running plot limits are state shared by all methods. The copy, save,
 * print and export methods only read the tables an analysis has built, so they produce nothing
 * before the first run. Each successful user action is recorded as a script command in the form
 * runScript accepts.
 */
package MH.JavaFoil;

import MH.AeroTools.Airfoils.AirfoilGeometry;
import MH.AeroTools.Airfoils.BoundaryLayer;
import MH.AeroTools.Airfoils.DoublePoint;
import MH.AeroTools.Airfoils.GroundEffectException;
import MH.AeroTools.Airfoils.PanelAnalysis;
import MH.AeroTools.Plot.XYCanvas;
import MH.AeroTools.Util.LayoutPanel;
import MH.AeroTools.Util.MHButton;
import MH.AeroTools.Util.MHTextField;
import MH.AeroTools.Util.MessageBox;
import MH.AeroTools.Util.MyFilter;
import MH.AeroTools.Util.ScrolledTable;
import MH.AeroTools.Util.TabButton;
import MH.MHPackageGlobals;

import java.awt.CardLayout;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.Panel;
import java.awt.PrintJob;
import java.awt.Rectangle;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Enumeration;
import java.util.Locale;
import java.util.prefs.Preferences;

/**
 * PolarCard is a control card for the calculation of viscous polars.
 */

public class PolarCard extends LayoutPanel implements ActionListener
{

/**
 * The name of this control card, used in script files.
 */
	static final String CardName = "PolarCard";
	
/**
 * Maximum number of polars.
 */
	private static final int MAXPOLARS = 25;

/**
 * The calculation model for the stall angle.
 */
    public final static int SM_CALCFOIL  = 0;  // CalcFoil method
    /**
     * Together with the constant above, these span 0 to 2, the same range as the selected index of
     * the three-item stall model choice, which getStallModelText returns as text.
     */
    public final static int SM_EPPLER    = 1;  // Eppler method
	public final static int SM_NONE      = 2;  // No stall model

/**
* The command buttons of the PolarCard.
 */
	MHButton           theAnalyzeButton
                     , theCopyTextButton
	                 , theSaveButton
	                 , thePrintButton;

/**
* Input fields for the polar calculation.
 */
	TextField[]        theText;
    /**
     * Scratch reference reused for every label the constructor creates; after construction it only
     * points to the last label added.
     */
    Label              theLabel;
	Choice             theRoughness;

/**
* The upper and lower tab panels take up buttons for selecting the polar tables.
* One is at the bottom, the other at the top of the screen, because the number of 
* buttons can get easily very high.
 */
	Panel              theUpperTabPanel
	                 , theLowerTabPanel
	                                    ;	
/**
* The left card stack holds the polar tables and the Cd/Cl plot canvas.
* The right card stack holds the Cl/Alpha,Cm/Alpha,xu/Cl,xl/Cl plots canvas.
* The card stacks can be flipped by pressing an appropriate button on one
* of the tab panels. 
 */
	Panel              theLeftCardStack
	                 , theRightCardStack
	                                    ;
	
	/**
	 * Each layout flips its stack by card name. The left stack uses CLCDPLOT for the plot and C0,
	 * C1 and so on for the polar tables; the right stack uses CLAL, CMAL, UX and LX. The names
	 * passed to show in actionPerformed and actionAnalyze must match the names used when the cards
	 * were added.
	 */
	CardLayout         theLeftCardLayout
	                 , theRightCardLayout
	                                    ;
/**
* Because there can be up to MAXPOLARS polar tables, up to MAXPOLARS buttons are 
* created at runtime. The first MAXPOLARS/2 buttons are placed on the lower tab panel,
* the remaining ones on the upper tab panel.
 */
	TabButton          theClCdButton
	                 , theCmAlfaButton
	                 , theClAlfaButton
	                 , theUpperButton
	                 , theLowerButton
	                 , theTableButton[]
	                                    ;
	
	/**
	 * The Cl-Cd plot lives on the left stack and the other four share the right stack.
	 * actionAnalyze clears and fills all five together, so a given curve id refers to the same
	 * polar in every plot.
	 */
	XYCanvas           theClCdPlot
	                 , theClAlfaPlot
	                 , theCmAlfaPlot
	                 , theUXPlot
	                 , theLXPlot
	                                    ;
	
	/**
	 * Slot i holds the table of the i-th polar since the last reset, and it pairs with
	 * theTableButton[i] and with the left card named "C" + i. Only slots below MAXPOLARS are ever
	 * filled, which is why readers loop to Math.min(nCurve, MAXPOLARS) or stop at MAXPOLARS.
	 */
	ScrolledTable      theTable[];

	/**
	 * When checked, a new analysis is added to the existing curves and tables instead of clearing
	 * them; actionAnalyze honours it only once AnalysisPlots is true.
	 */
	Checkbox           theNewPlotCB;
	
	/**
	 * Their selected indices reach actionAnalyze as strings, zero based for the stall model and
	 * one based for the transition model, and are parsed back to integers there.
	 */
	Choice             theStallModel
	                 , theTransitionModel
	                                    ;

/**
 * Set to true once analysis results have been plotted.
 */
	private boolean    AnalysisPlots;
	
	/**
	 * Number of polars computed since the plots were last cleared. It grows by one for every
	 * Reynolds number even after MAXPOLARS tables exist, so it can exceed MAXPOLARS. It also
	 * serves as the curve id passed to the plots and picks the curve colour.
	 */
	int                nCurve;

/*
 * Keep track of limits.
 */
	private     double AlMin
	                 , AlMax
	                 , AlStep
	                 , ClMin
	                 , ClMax
	                 , ClStep
	                 , CdMin
	                 , CdMax
	                 , CdStep
	                 , CmMin
	                 , CmMax
	                 , CmStep
	                                          ;


	/**
	 * Preferred canvas height in pixels; after each analysis the canvases are set back to this
	 * height, with widths 500 for the Cl-Cd plot and 300 for the others.
	 */
	static final int CanvasHeight = 400;
	
	/**
	 * The preference keys depend on these values.
	 */
	static final int IDX_RE_FIRST   = 0
	                ,IDX_RE_LAST    = 1
	                ,IDX_RE_DELTA   = 2
	                ,IDX_ANGLE_FIRST= 3
	                ,IDX_ANGLE_LAST = 4
	                ,IDX_ANGLE_DELTA= 5
	                ,IDX_TU= 6
	                ,IDX_TL= 7
	                ,IDX_MAXFIELDS = 8;	

	/**
	 * Supplies the airfoil, the selected elements, the shared flow settings such as Mach number,
	 * ground effect, aspect ratio, rotation, sweep and pivot, the status line and script
	 * recording.
	 */
	JavaFoil theParent;

/**
 * Constructor
 * 
 * @param thisParent the parent application
 * @param BackColor  the background color of the card
 */
    PolarCard(JavaFoil thisParent, Color BackColor)
    {
		super("Polar", GlobalSettings.getLocalString("POLARTITLE"), 9, false);

        // create a number formatter, use our current locale
	    NumberFormat theFormat = NumberFormat.getInstance(GlobalSettings.theLocale);
        theFormat.setMinimumFractionDigits(3);
        theFormat.setMaximumFractionDigits(3);
		
		theParent = thisParent;
		
		// No results exist yet, so the first analysis always clears and initialises the plots
		// whatever the add-to-plot checkbox says.
		AnalysisPlots = false;
		nCurve = 0;
		
		// Starting plot limits. Computed values can only widen them, because actionAnalyze takes
		// the minimum and maximum of each point against these values before rounding them outward.
		AlMin =  -10.;
		AlMax =  10.;
		AlStep =  10.;
		ClMin =  -0.5;
		ClMax =  1.;
		ClStep = 0.5;
		CdMin =  0.;
		CdMax =  0.05;
		CdStep = 0.01;
		CmMin =  -0.2;
		CmMax =  0.2;
		CmStep = 0.1;
		// One text field per IDX_ constant, so the array is sized by IDX_MAXFIELDS and indexed
		// only through those constants.
		theText = new TextField[IDX_MAXFIELDS];
		theTable = new ScrolledTable[MAXPOLARS];		
		
		// row of text fields
		theLabel = new Label(GlobalSettings.getLocalString("RE_0") + ":");
		theLabel.setName(":RE_0");
		// Each input row puts a label, a field and a unit label in columns 0 to 2, 3 to 5 and 6 to
		// 8; nRow advances only after a row is complete.
		addConstrained(theLabel, 0, nRow);
		theText[IDX_RE_FIRST] = new TextField("100000", 10);
		addConstrained(theText[IDX_RE_FIRST], 1, nRow);
		theLabel = new Label("[-]");
		addConstrained(theLabel, 2, nRow);
		
		theLabel = new Label(GlobalSettings.getLocalString("TU") + ":");
		theLabel.setName(":TU");
		addConstrained(theLabel, 3, nRow);
		theText[IDX_TU] = new TextField("100", 10);
		addConstrained(theText[IDX_TU], 4, nRow);
		theLabel = new Label("[%]");
		addConstrained(theLabel, 5, nRow);
		
		theLabel = new Label(GlobalSettings.getLocalString("ALFA_0") + ":");
		theLabel.setName(":ALFA_0");
		addConstrained(theLabel, 6, nRow);
		theText[IDX_ANGLE_FIRST] = new TextField("0", 5);
		addConstrained(theText[IDX_ANGLE_FIRST], 7, nRow);
		theLabel = new Label("[\u00B0]" );
		addConstrained(theLabel, 8, nRow);
		nRow++;

		// row of text fields
		theLabel = new Label(GlobalSettings.getLocalString("RE_1") + ":");
		theLabel.setName(":RE_1");
		addConstrained(theLabel, 0, nRow);
		theText[IDX_RE_LAST] = new TextField("500000", 10);
		addConstrained(theText[IDX_RE_LAST], 1, nRow);
		theLabel = new Label("[-]");
		addConstrained(theLabel, 2, nRow);

		theLabel = new Label(GlobalSettings.getLocalString("TL") + ":");
		theLabel.setName(":TL");
		addConstrained(theLabel, 3, nRow);
		theText[IDX_TL] = new TextField("100", 10);
		addConstrained(theText[IDX_TL], 4, nRow);
		theLabel = new Label("[%]");
		addConstrained(theLabel, 5, nRow);
		
		theLabel = new Label(GlobalSettings.getLocalString("ALFA_1") + ":");
		theLabel.setName(":ALFA_1");
		addConstrained(theLabel, 6, nRow);
		theText[IDX_ANGLE_LAST] = new TextField("10", 5);
		addConstrained(theText[IDX_ANGLE_LAST], 7, nRow);
		theLabel = new Label("[\u00B0]" );
		addConstrained(theLabel, 8, nRow);
		nRow++;

		// row of text fields
		theLabel = new Label(GlobalSettings.getLocalString("RE_D") + ":");
		theLabel.setName(":RE_D");
		addConstrained(theLabel, 0, nRow);
		theText[IDX_RE_DELTA] = new TextField("100000", 10);
		addConstrained(theText[IDX_RE_DELTA], 1, nRow);
		theLabel = new Label("[-]");
		addConstrained(theLabel, 2, nRow);

		theLabel = new Label(GlobalSettings.getLocalString("ALFA_D") + ":");
		theLabel.setName(":ALFA_D");
		addConstrained(theLabel, 6, nRow);
		theText[IDX_ANGLE_DELTA] = new TextField("1", 5);
		addConstrained(theText[IDX_ANGLE_DELTA], 7, nRow);
		theLabel = new Label("[\u00B0]" );
		addConstrained(theLabel, 8, nRow);
		nRow++;

		// row Choice (pull down menus) with the roughness values
		theLabel = new Label(GlobalSettings.getLocalString("ROUGHNESS") + ":");
		theLabel.setName(":ROUGHNESS");
		addConstrained(theLabel, 0, nRow, 1);
		// Items are added in order, so the selected index 0 to 3 is the roughness value that is
		// passed on as text to actionAnalyze and stored in each table.
		theRoughness = new Choice();
		theRoughness.add(GlobalSettings.getLocalString("ROUGH_0"));
		theRoughness.add(GlobalSettings.getLocalString("ROUGH_1"));
		theRoughness.add(GlobalSettings.getLocalString("ROUGH_2"));
		theRoughness.add(GlobalSettings.getLocalString("ROUGH_3"));
		addConstrained(theRoughness, 1, nRow, 2);
		nRow++;

		// row with tab buttons for upper sheet
		theUpperTabPanel = new Panel();
		addConstrained(theUpperTabPanel, 0, nRow, 6);
		nRow++;

		// row with tab buttons show Cd,Cl plot and lower sheet results
		theLowerTabPanel = new Panel(new FlowLayout(FlowLayout.CENTER, 0, 0));
		theClCdButton = new TabButton(GlobalSettings.getLocalString("DRAGPLOT"), BackColor);
		theClCdButton.setName("DRAGPLOT");
		theLowerTabPanel.add(theClCdButton);
		theClCdButton.addActionListener(this);

		// Buttons themselves are created one per polar during analysis; the array only reserves
		// MAXPOLARS slots.
		theTableButton = new TabButton[MAXPOLARS];

		// Starts active because the Cl-Cd plot is the first card added to the left stack and is
		// therefore the one shown.
		theClCdButton.setActive(true);
		addConstrained(theLowerTabPanel, 0, nRow, 6);

		// row with tab buttons to show Cl, Cm, upper and lower surface plots
		Panel thePanel = new Panel(new FlowLayout(FlowLayout.CENTER, 0, 0));
		theClAlfaButton = new TabButton(GlobalSettings.getLocalString("LIFT"), BackColor);
		theClAlfaButton.setName("LIFT");
		thePanel.add(theClAlfaButton);
		theClAlfaButton.addActionListener(this);
		theCmAlfaButton = new TabButton(GlobalSettings.getLocalString("MOMENT"), BackColor);
		theCmAlfaButton.setName("MOMENT");
		thePanel.add(theCmAlfaButton);
		theCmAlfaButton.addActionListener(this);

		theUpperButton = new TabButton(GlobalSettings.getLocalString("UPPER"), BackColor);
		theUpperButton.setName("UPPER");
		thePanel.add(theUpperButton);
		theUpperButton.addActionListener(this);
		theLowerButton = new TabButton(GlobalSettings.getLocalString("LOWER"), BackColor);
		theLowerButton.setName("LOWER");
		thePanel.add(theLowerButton);
		theLowerButton.addActionListener(this);

		// The lift button starts active, matching the CLAL card, which is added first and so shown
		// first on the right stack.
		theClAlfaButton.setActive(true);
		addConstrained(thePanel, 6, nRow, 3);
		nRow++;

		// row with Left card stack
		theLeftCardStack = new Panel();
		theLeftCardLayout = new CardLayout();
		theLeftCardStack.setLayout(theLeftCardLayout);
		theClCdPlot = new XYCanvas();
		theClCdPlot.setPreferredSize(500, CanvasHeight);
		// The card name CLCDPLOT is the one actionPerformed and actionAnalyze pass to show this
		// plot again.
		theLeftCardStack.add("CLCDPLOT", theClCdPlot);
		addConstrained(theLeftCardStack, 0, nRow, 6);
		
		// row with right card stack
		theRightCardStack = new Panel();
		theRightCardLayout = new CardLayout();
		theRightCardStack.setLayout(theRightCardLayout);
		theClAlfaPlot = new XYCanvas();
		theClAlfaPlot.setPreferredSize(300, CanvasHeight);
		theRightCardStack.add("CLAL", theClAlfaPlot);
		theCmAlfaPlot = new XYCanvas();
		theCmAlfaPlot.setPreferredSize(300, CanvasHeight);
		theRightCardStack.add("CMAL", theCmAlfaPlot);
		theUXPlot = new XYCanvas();
		theUXPlot.setPreferredSize(300, CanvasHeight);
		theRightCardStack.add("UX", theUXPlot);
		theLXPlot = new XYCanvas();
		theLXPlot.setPreferredSize(300, CanvasHeight);
		theRightCardStack.add("LX", theLXPlot);

		addConstrained(theRightCardStack, 6, nRow, 3);
		nRow++;

		// row of checkboxes, StallModel and TransitionModel choices
		theNewPlotCB = new Checkbox(GlobalSettings.getLocalString("ADDPLTS") );
		theNewPlotCB.setName("ADDPLTS");
		addConstrained(theNewPlotCB, 0, nRow, 1);

		theLabel = new Label(GlobalSettings.getLocalString("STALLMODEL") + ":");
		theLabel.setName(":STALLMODEL");
		theLabel.setAlignment(Label.RIGHT);
		addConstrained(theLabel, 1, nRow, 1);
		theStallModel = new Choice();
		theStallModel.add(GlobalSettings.getLocalString("SM_1") );
		theStallModel.add(GlobalSettings.getLocalString("SM_2") );
		theStallModel.add(GlobalSettings.getLocalString("SM_3") );
		// Index 0 is the default for both models, so getStallModelText yields "0" and
		// getTransitionModelText yields "1" until the user changes them.
		theStallModel.select(0);
		addConstrained(theStallModel, 2, nRow, 1);

		theLabel = new Label(GlobalSettings.getLocalString("TRANSITIONMODEL") + ":");
		theLabel.setName(":TRANSITIONMODEL");
		theLabel.setAlignment(Label.RIGHT);
		addConstrained(theLabel, 3, nRow, 1);
		theTransitionModel = new Choice();
		theTransitionModel.add(GlobalSettings.getLocalString("TM_1") );
		theTransitionModel.add(GlobalSettings.getLocalString("TM_2") );
		theTransitionModel.add(GlobalSettings.getLocalString("TM_3") );
		theTransitionModel.add(GlobalSettings.getLocalString("TM_4") );
		theTransitionModel.add(GlobalSettings.getLocalString("TM_5") );
		theTransitionModel.add(GlobalSettings.getLocalString("TM_6") );
		theTransitionModel.add(GlobalSettings.getLocalString("TM_7") );
		theTransitionModel.add(GlobalSettings.getLocalString("TM_8") );
		theTransitionModel.add(GlobalSettings.getLocalString("TM_9") );
		theTransitionModel.select(0);
		addConstrained(theTransitionModel, 4, nRow, 3);
		nRow++;
		
		// command buttons
		thePanel = new Panel();
		thePanel.setLayout(new FlowLayout());
		addConstrained(thePanel, 0, nRow, 9);
		
		theAnalyzeButton = new MHButton(GlobalSettings.getLocalString("ANALYZE"));
		theAnalyzeButton.setName("ANALYZE");
		thePanel.add(theAnalyzeButton);
		theAnalyzeButton.addActionListener(this);			
					
		theCopyTextButton = new MHButton(GlobalSettings.getLocalString("COPYTEXT"));
		theCopyTextButton.setName("COPYTEXT");
		thePanel.add(theCopyTextButton);
		theCopyTextButton.addActionListener(this);			

		theSaveButton = new MHButton(GlobalSettings.getLocalString("SAVE"));
		theSaveButton.setName("SAVE");
		thePanel.add(theSaveButton);
		theSaveButton.addActionListener(this);			
		
		thePrintButton = new MHButton(GlobalSettings.getLocalString("PRINT"));
		thePrintButton.setName("PRINT");
		thePanel.add(thePrintButton);
		thePrintButton.addActionListener(this);			
		
		thePanel.setBackground(GlobalSettings.CommandBarColor);
		nRow++;

		setBackground(BackColor);
		validate();
    }	

/**
 * Execute a command line when in script mode.
 * 
 * @param sCommand    the command to execute
 * @param sArguments  the list of arguments, can be empty
 * @return            true if successful, otherwise false
 */
    public boolean runScript(String sCommand, String[] sArguments)
	{
        // Stays false for unknown commands and for Analyze or SaveImage lines with the wrong
        // number of arguments.
        boolean bSuccess = false;
		try
		{
            if (sCommand.equals("CopyText"))
            {
                bSuccess = actionCopyText();
            }
            else if (sCommand.equals("Save"))
            {
				// A Save line without arguments throws ArrayIndexOutOfBoundsException here; the
				// catch below turns that into a false result.
				bSuccess = actionFileSave(sArguments[0]); // filepath
			}
			else if (sCommand.equals("Print"))
			{
				bSuccess = actionPrint();
			}
			else if (sCommand.equals("Analyze"))
			{
				// Exactly the ten values actionPerformed records for Analyze. The Mach number and
				// the other flow settings are taken from the parent instead of the script line,
				// and in this path the stall and transition models also come from the parent's
				// getters, not from this card's choices.
				if (sArguments.length == 10)
				{
                    bSuccess = actionAnalyze(sArguments[0],  // Re_First
										  sArguments[1],  // Re_Last
										  sArguments[2],  // Re_Step
										  sArguments[3],  // Alfa_First
										  sArguments[4],  // Alfa_Last 
										  sArguments[5],  // Alfa_Step
										  sArguments[6],  // TUval
										  sArguments[7],  // TLval      
										  sArguments[8],  // roughness value = 0,1,2 or 3
                                          sArguments[9],  // AddToPlot
										  theParent.getMachText(),         // MachNumber
                                          theParent.getGroundEffectText(), // GroundEffect
			                              theParent.getHeightOverSpanText(),
                                          theParent.getStallModelText(),   // StallModel
			                              theParent.getTransitionModelText(),
                                          theParent.getAspectRatioText(),       // dAspectRatio
                                          theParent.getRotationCenterXText(),   // dRotationCenterX
                                          theParent.getRotationCenterYText(),   // dRotationCenterY
                                          theParent.getRotationOmegaText(),     // dRotationOmega
                                          theParent.getSweepAngleText());       // dSweepAngleDeg
				}
		    }
		    else if (sCommand.equals("SaveImage"))
			{
				if (sArguments.length == 3)
				{
					bSuccess = actionImageSave(sArguments[0],  // sFormat
					                           sArguments[1],  // sFilePath
											   sArguments[2]);  // sImageType
				}
            }
        }
		catch (Exception e)
		{
		}
        // Any exception raised by a command, including malformed arguments, is swallowed by the
        // empty catch above, so the caller only sees false.
        return bSuccess;
    }	

/**
 * Copy polar results to the clipboard.
 * 
 * @return    always true
 */
    private boolean actionCopyText()
    {
        // toString builds the text from the stored tables and returns an empty string when no
        // polar has been computed.
        String s = toString();
        if (s.length() > 0)
        {
            // replace all line breaks with clipboard break
            s = s.replaceAll(GlobalSettings.sLineTerminator, GlobalSettings.sClipboardLineTerminator);
            Clipboard theClipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            theClipboard.setContents(new StringSelection(s), null);
        }
		else
		{
			MessageBox mb = new MessageBox(new Frame(),GlobalSettings.getLocalString("ERR_CAPTION"), 
			                                           GlobalSettings.getLocalString("ERR_NOPOL"), false);
            mb.setVisible(true);
		}
        // Both branches return true, so the copy button handler records the CopyText script
        // command whether or not anything was copied.
        return true;
    }
	
/**
 * Write the polar tables to a file.
 * 
 * @param sFilePath the file to write to
 * @return true if successful, otherwise false
 */
    private boolean actionFileSave(String sFilePath)
    {
        boolean bReturn = false;

        // remove possible quotes from filename
        sFilePath = GlobalSettings.StripQuotes(sFilePath);
        try
        {
            // get polar text in correct format
            String PolarText;
            // The format is picked by the first matching extension found anywhere in the
            // lower-cased path, tested in the order PEF, XML, AFL. For example "polar.xml.pef" is
            // written as PEF, and a name with none of the three gets the tab-separated text of
            // toString.
            if ( sFilePath.toLowerCase().indexOf(".pef") > 0 )
            {
                PolarText = toPEF();
            }
            else if ( sFilePath.toLowerCase().indexOf(".xml") > 0 )
            {
                PolarText = toXML();
            }
            else if ( sFilePath.toLowerCase().indexOf(".afl") > 0 )
            {
                PolarText = toAFL();
            }
            else
            {
                PolarText = toString();
            }

			// The file is written in GlobalSettings.sFileEncoding, the same encoding toXML names
			// in its declaration. PrintWriter itself never throws IOException, so only failures
			// while opening the file reach the catch below.
			FileOutputStream       fos = new FileOutputStream(sFilePath);
			OutputStreamWriter      bw = new OutputStreamWriter(fos, GlobalSettings.sFileEncoding);
			PrintWriter             out = new PrintWriter(bw);
            out.println(PolarText);
            out.close();
            bReturn = true;
        }
        catch (IOException theIOException)
        {
			MessageBox mb = new MessageBox(new Frame(),GlobalSettings.getLocalString("ERR_CAPTION"), 
			                                           GlobalSettings.getLocalString("ERR_WRITE"), false);
            mb.setVisible(true);
        }
        return bReturn;
    }

/**
 * Print the polar plots.
 *
 * @return true if successful, otherwise false
 */
    private boolean actionPrint()
    {
        boolean bReturn = false;
        try
        {
            // Toolkit.getPrintJob shows the platform print dialog and returns null when the user
            // cancels it. The first use of thePrinter then throws NullPointerException, which the
            // catch at the end turns into a false result without an error box.
            Frame      theFrame = new Frame("PrintFrame");
            PrintJob thePrinter = Toolkit.getDefaultToolkit()
                                         .getPrintJob(theFrame, GlobalSettings.getLocalString("POLAR"), null);
            setCursor(new Cursor(Cursor.WAIT_CURSOR));

			NumberFormat theFormat = NumberFormat.getInstance(GlobalSettings.theLocale);
			theFormat.setGroupingUsed(false);

			Graphics g = thePrinter.getGraphics();

			int x = GlobalSettings.LEFT_BORDER;
			int y = 40;
			// PrintHeader draws the page header and returns the vertical position below it, from
			// which every following row is placed.
			y = GlobalSettings.PrintHeader(g, thePrinter.getPageDimension(), x, y, 
				                   GlobalSettings.getLocalString("POLARTITLE") );
	        g.setColor(Color.black);
    	    g.setFont(new Font("SansSerif", Font.PLAIN, 16));
	        FontMetrics fm = g.getFontMetrics();

			// print profile name
			MHTextField theGeometryText[] = theParent.theGeometryCard.theText;
			// The printed airfoil name is read from the geometry card's text field, not from the
			// table attributes.
			g.drawString(theGeometryText[GeometryCard.IDX_AIRFOILNAME].getText(), x, y);
			
			y += fm.getHeight();
			y += 5;

			// scale canvases to paper size
			double dHScale = (double)(thePrinter.getPageDimension().width-100) / (double)theClCdPlot.getSize().width;
			double dVScale =  0.333 * (double)(thePrinter.getPageDimension().height-y-50) / (double)theClCdPlot.getSize().height;
			// always choose the smaller factor to fit the image to the page
			double dScale = Math.min(dHScale, dVScale);

			// print Cl-Cd
            Dimension theSize = theClCdPlot.getSize();
			theSize.width = (int)(theSize.width * dScale);
			theSize.height = (int)(theSize.height * dScale);
            // The Cl-Cd plot is centred horizontally, its left edge at half of the page width that
            // remains beside it.
            Rectangle theRect = new Rectangle((thePrinter.getPageDimension().width - theSize.width)/2,
			                                   y,
								 			   theSize.width, 
			                                   theSize.height); 
			g.setFont(new Font("SansSerif", Font.PLAIN, 9));
			fm = g.getFontMetrics();
			// Each caption is drawn inside its plot's rectangle, 20 points from the left edge and
			// one text line below the top.
			g.drawString(GlobalSettings.getLocalString("CL") + " (" + GlobalSettings.getLocalString("CD") + ")", theRect.x+20, theRect.y+fm.getHeight());
			theClCdPlot.setInvalid();		
			theClCdPlot.RenderImage(g, theRect, false);
			theClCdPlot.setInvalid();

			y += theSize.height;

			// print Cl-Alfa
            theSize = theClAlfaPlot.getSize();
			theSize.width = (int)(theSize.width * dScale);
			theSize.height = (int)(theSize.height * dScale);
            // The Cl-alpha and Cm-alpha plots are placed as a centred pair, so the left edge is
            // half of the page width minus two plot widths; the Cm plot then uses the same
            // rectangle moved one plot width right.
            theRect = new Rectangle((thePrinter.getPageDimension().width - 2*theSize.width)/2, 
			                         y, 
			                         theSize.width, 
			                         theSize.height);
			g.drawString(GlobalSettings.getLocalString("CL") + " (" + GlobalSettings.sLCAlfa[GlobalSettings.PrinterCharset] +")",
			             theRect.x+20, theRect.y+fm.getHeight());
			theClAlfaPlot.setInvalid();
			theClAlfaPlot.RenderImage(g, theRect, false);
			theClAlfaPlot.setInvalid();

			// print Cm-Alfa
			theRect.translate(theSize.width, 0);
			g.drawString(GlobalSettings.getLocalString("CM") + " (" + GlobalSettings.sLCAlfa[GlobalSettings.PrinterCharset] +")",
			             theRect.x+20, theRect.y+fm.getHeight());
			theCmAlfaPlot.setInvalid();		
			theCmAlfaPlot.RenderImage(g, theRect, false);
			theCmAlfaPlot.setInvalid();

			y += theSize.height;

			// print Xu-Cl
            theRect.translate(-theSize.width, theSize.height);
			g.drawString(GlobalSettings.getLocalString("UP_SUR"), theRect.x+20, theRect.y+fm.getHeight());
			theUXPlot.setInvalid();
			theUXPlot.RenderImage(g, theRect, false);
			theUXPlot.setInvalid();

			// print Xl-Cl
			theRect.translate(theSize.width, 0);
			g.drawString(GlobalSettings.getLocalString("LO_SUR"), theRect.x+20, theRect.y+fm.getHeight());
			theLXPlot.setInvalid();		
			theLXPlot.RenderImage(g, theRect, false);
			theLXPlot.setInvalid();

			y += theSize.height + 10;
			GlobalSettings.PrintFooter(g, thePrinter.getPageDimension());
            // Ends the print job, which sends the page to the printer.
            thePrinter.finalize();
			bReturn = true;
		}
        catch(NullPointerException theException)
        {
        }
        // Reached after success and after a cancelled dialog alike, so the status line and the
        // cursor are always restored.
        theParent.setStatusMessage(GlobalSettings.getLocalString("READY"));
        setCursor(Cursor.getDefaultCursor());
		return bReturn;
    }

/** 
 * Analyze a profile with the given settings.
 *
 * @param sReFirst      the Reynolds number of the first polar
 * @param sReLast       the Reynolds number of the last polar
 * @param sReDelta      the Reynolds number increment
 * @param sAlfaFirst    the first angle of attack
 * @param sAlfaLast     the last angle of attack
 * @param sAlfaDelta    the angle of attack increment
 * @param sTransUpper   the fixed transition location on the upper surface [%]
 * @param sTransLower   the fixed transition location on the lower surface [%]
 * @param sRoughness    the roughness value (maximum is 3)
 * @param sAddToPlot    "1" to add the results to the existing polar plots
 * @param sMach         the Mach number
 * @param sGroundEffect "1" for ground effect, "2" for Froude effect
 * @param sHeightToSpan the height to span ratio
 * @param sStallModel   the stall model
 * @param sTransitionModel the transition model
 * @param sAspectRatio  the aspect ratio
 * @param sRotationCenterX the x coordinate of the center of rotation
 * @param sRotationCenterY the y coordinate of the center of rotation
 * @param sRotationOmega the rotation rate
 * @param sSweepAngle   the sweep angle in degrees
 *
 * @return              true if successful, otherwise false
 */
    boolean actionAnalyze(String sReFirst, 
                          String sReLast,
                          String sReDelta,
                          String sAlfaFirst, 
                          String sAlfaLast, 
                          String sAlfaDelta,
                          String sTransUpper,
                          String sTransLower,
                          String sRoughness, 
                          String sAddToPlot,
                          String sMach,
                          String sGroundEffect,
		                  String sHeightToSpan,
                          String sStallModel,
		                  String sTransitionModel,
                          String sAspectRatio,        // dAspectRatio
                          String sRotationCenterX,    // dRotationCenterX
                          String sRotationCenterY,    // dRotationCenterY
                          String sRotationOmega,      // dRotationOmega
                          String sSweepAngle)         // dSweepAngleDeg
    {
		AirfoilGeometry     theAirfoil;
		PanelAnalysis       theAnalysis;
		
		boolean             AddToPlot;
        boolean             bGroundEffect;
        boolean             bFroudeEffect;
        int                 nRoughness;
        int                 nStallModel;
        int                 nTransitionModel;

        // cursor: hourglass
		setCursor (new Cursor(Cursor.WAIT_CURSOR));
        boolean bReturn = false;
        try
        {
		    // Parsing uses the application locale, so decimal separators in the fields must match
		    // it. Grouping is off so that the numbers formatted later carry no thousands
		    // separators. The same formatter produces all later output, and every use sets the
		    // fraction digits it needs first.
		    NumberFormat theFormat = NumberFormat.getInstance(GlobalSettings.theLocale);
		    theFormat.setGroupingUsed(false);
            // Integer.valueOf throws NumberFormatException for text that isn't an integer; the
            // generic catch at the end then shows the exception text in an error box.
            nRoughness = (Integer.valueOf(sRoughness)).intValue();

            // The ground-effect text selects one of three cases: "1" for ground effect, "2" for
            // Froude effect, anything else for neither.
            bGroundEffect = sGroundEffect.equals("1");
            bFroudeEffect = sGroundEffect.equals("2");
            nStallModel = Integer.valueOf(sStallModel).intValue();
            nTransitionModel = Integer.valueOf(sTransitionModel).intValue();

			AddToPlot = sAddToPlot.equals("1");
		    double Re_First = theFormat.parse(sReFirst).doubleValue();
		    double Re_Last  = theFormat.parse(sReLast).doubleValue();
	        double Re_Step  = theFormat.parse(sReDelta).doubleValue();
            double dHeightToSpan = theFormat.parse(sHeightToSpan).doubleValue();
		    double sweepAngle = Math.toRadians(theFormat.parse(sSweepAngle).doubleValue());
		    // A zero step means only the two ends are computed: 100000 to 500000 with step 0
		    // becomes step 400000 and two polars. If first and last are equal as well, 0/0 gives
		    // NaN, (int) of NaN is 0 and exactly one polar is computed.
		    if (Math.abs(Re_Step) <=0.000001)
				Re_Step = Re_Last - Re_First;
            // The step is forced to point from first to last, so a range from 500000 down to
            // 100000 with step 100000 runs with -100000.
            if (Re_Last < Re_First)
			    Re_Step = -1. * Math.abs(Re_Step);
		    // The 0.1 absorbs rounding in the ratio: 100000 to 500000 by 100000 gives 1 +
		    // (int)(4.1) = 5 polars even if the ratio comes out as 3.9999999. A range that isn't a
		    // whole multiple is truncated; step 150000 gives 1 + (int)(2.77) = 3 polars at 100000,
		    // 250000 and 400000.
		    int nReSteps = 1 + (int)(0.1 + ((Re_Last-Re_First)/Re_Step));
        
		    double Alfa_First = Math.toRadians(theFormat.parse(sAlfaFirst).doubleValue());
		    double Alfa_Last  = Math.toRadians(theFormat.parse(sAlfaLast).doubleValue());
	        double Alfa_Step  = Math.toRadians(theFormat.parse(sAlfaDelta).doubleValue());
		    // The same rules as for the Reynolds range apply, in radians: 0° to 10° by 1° gives 1
		    // + (int)(0.1 + 10) = 11 angles, and a zero step gives just the two end angles.
		    if (Math.abs(Alfa_Step) <= 0.000001)
				Alfa_Step = Alfa_Last - Alfa_First;
			Alfa_Step = (Alfa_First > Alfa_Last)? -Math.abs(Alfa_Step) : Math.abs(Alfa_Step);
		    int nAlfaSteps = 1 + (int)(0.1 + ((Alfa_Last-Alfa_First)/Alfa_Step));
		    		
		    // Transition positions are entered in percent of chord and kept as fractions, so the
		    // default 100 becomes 1.0.
		    double xTU = 0.01*theFormat.parse(sTransUpper).doubleValue();
		    double xTL = 0.01*theFormat.parse(sTransLower).doubleValue();

			double dMachNumber = theFormat.parse(sMach).doubleValue();

			double dAspectRatio = theFormat.parse(sAspectRatio).doubleValue();
	        // Values outside 0.01 to 999 are replaced by 0; the legend label mentions the aspect
	        // ratio only when it exceeds 0.1.
	        if (dAspectRatio > 999. || dAspectRatio < 0.01)
				dAspectRatio = 0.;

	        // The pivot is entered in percent and converted to chord fractions, while the rotation
	        // centre and rate are used as entered.
	        DoublePoint ptPivot = new DoublePoint(0.01 * theFormat.parse(theParent.getPivotXText() ).doubleValue()
	                                            , 0.01 * theFormat.parse(theParent.getPivotYText()).doubleValue() );

			DoublePoint ptCenterOfRotation = new DoublePoint(theFormat.parse(sRotationCenterX ).doubleValue()
			                                   , theFormat.parse(sRotationCenterY).doubleValue() );
			double dRotationOmega = theFormat.parse(sRotationOmega).doubleValue();

			// check if not exceeding maximum ranges
			MessageBox theMessage = null;

			if (nAlfaSteps > 401)
			{
				theMessage = new MessageBox(new Frame(),GlobalSettings.getLocalString("ERR_CAPTION"), 
				                                        GlobalSettings.getLocalString("ERR_ALFAS"), false);
				theText[IDX_ANGLE_FIRST].setText("0");
				theText[IDX_ANGLE_LAST].setText("10");
				theText[IDX_ANGLE_DELTA].setText("1");
			}
			else if(nReSteps > 21)
			{
				theMessage = new MessageBox(new Frame(),GlobalSettings.getLocalString("ERR_CAPTION"), 
				                                        GlobalSettings.getLocalString("ERR_RENOS"), false);
				theText[IDX_RE_FIRST].setText("100000");
				theText[IDX_RE_LAST].setText("500000");
				theText[IDX_RE_DELTA].setText("100000");
			}
			if (theMessage != null)
			{
				theMessage.setVisible(true);
				throw new Exception("range");
			}


		    // Without any airfoil element an error box appears; with elements present but none
		    // selected on the modify card, the method ends quietly with false.
		    if (theParent.theAirfoil.getElementCount() > 0)
		    {
                int[] nSelectedElements = theParent.theModifyCard.getSelectedElements();
                if (nSelectedElements.length > 0)
                {
                    theAnalysis = null;
                    // The analysis works on a new AirfoilGeometry built from the parent's airfoil;
                    // the ground and Froude flags are set on it before the PanelAnalysis is
                    // created from it.
                    theAirfoil = new AirfoilGeometry(theParent.theAirfoil);
			        theAirfoil.setGroundEffect (bGroundEffect);
			        theAirfoil.setFroudeEffect (bFroudeEffect);
			        theAnalysis = new PanelAnalysis(theAirfoil);
			        theAnalysis.setMach(dMachNumber);
					theAnalysis.setPivot(ptPivot);
					theAnalysis.setSweepAngle(sweepAngle);
					theAnalysis.setRotation(ptCenterOfRotation,  dRotationOmega);

                    String sName = theAirfoil.getName();
					// Adding needs both the checked box and an earlier run; otherwise the else
					// branch resets the plots, the limits, the tables and the tab buttons.
					if (AddToPlot && AnalysisPlots)
					{
						// Only the last name in the comma-separated caption is compared. A caption
						// "A, B" yields "B", so analysing "B" again leaves it alone, while "C"
						// turns it into "A, B, C". The +2 skips the comma and the blank that
						// setCaption writes.
						String sCurrent = theClCdPlot.getCaption();
						String sNew = sName;
						// remove all up to comma+space from previous name
						int nLast = sCurrent.lastIndexOf(",");
						if (nLast > -1)
						{
							sCurrent = sCurrent.substring(nLast+2);
						}
						if (!(sCurrent.equals(sNew) ))
						{
						  sCurrent = theClCdPlot.getCaption();
						  theClCdPlot.setCaption(sCurrent + ", " + sNew);
						}
					}
					else
					{
                        // initialize plots 
						AlMin = -10.;
				        AlMax = 10.;
				        AlStep = 10.;
				        ClMin = -0.5;
				        ClMax = 1.;
				        ClStep = 0.5;
				        CdMin = 0.;
				        CdMax = 0.05;
				        CdStep = 0.01;
				        CmMin = -0.2;
				        CmMax = 0.2;
				        CmStep = 0.1;

						theClCdPlot.removeAll();
						theClCdPlot.setInsets(0.1, 0.1, 0.1, 0.1);
						theClCdPlot.setScale(CdMin, CdMax, ClMin, ClMax);
						theClCdPlot.setAxis('x', CdStep, 0.005,    3, GlobalSettings.getLocalString("C_D"));
						theClCdPlot.setAxis('y', ClStep, 0.1,     1, GlobalSettings.getLocalString("C_L"));
						theClCdPlot.setAxisVisible('x', true);
						theClCdPlot.setAxisVisible('y', true);
						theClCdPlot.setGridVisible('x', true);
						theClCdPlot.setGridVisible('y', true);
                        theClCdPlot.setLegendVisible(true);
						theClCdPlot.setCaption(sName);

						theClAlfaPlot.removeAll();
						theClAlfaPlot.setInsets(0.1, 0.1, 0.1, 0.1);
						theClAlfaPlot.setScale(AlMin, AlMax, ClMin, ClMax);
						theClAlfaPlot.setAxis('x', AlStep, 5., 1, GlobalSettings.sLCAlfa[GlobalSettings.SYM_UNICODE]);
						theClAlfaPlot.setAxis('y', ClStep, 0.1, 1, GlobalSettings.getLocalString("CL"));
						theClAlfaPlot.setAxisVisible('x', true);
						theClAlfaPlot.setAxisVisible('y', true);
						theClAlfaPlot.setGridVisible('x', true);
						theClAlfaPlot.setGridVisible('y', true);

						theCmAlfaPlot.removeAll();
						theCmAlfaPlot.setInsets(0.1, 0.1, 0.1, 0.1);
						theCmAlfaPlot.setScale(AlMin, AlMax, CmMin, CmMax);
						theCmAlfaPlot.setAxis('x', AlStep, 5., 1, GlobalSettings.sLCAlfa[GlobalSettings.SYM_UNICODE]);
						theCmAlfaPlot.setAxis('y', CmStep, 0.05, 1, GlobalSettings.getLocalString("C_M"));
						theCmAlfaPlot.setAxisVisible('x', true);
						theCmAlfaPlot.setAxisVisible('y', true);
						theCmAlfaPlot.setGridVisible('x', true);
						theCmAlfaPlot.setGridVisible('y', true);

						theUXPlot.removeAll();
						theUXPlot.setInsets(0.1, 0.1, 0.1, 0.1);
						theUXPlot.setScale(0., 1., ClMin, ClMax);
						theUXPlot.setAxis('x', 0.5, 0.1, 1, GlobalSettings.getLocalString("XC"));
						theUXPlot.setAxis('y', ClStep, 0.1, 1, GlobalSettings.getLocalString("C_L"));
						theUXPlot.setAxisVisible('x', true);
						theUXPlot.setAxisVisible('y', true);
						theUXPlot.setGridVisible('x', true);
						theUXPlot.setGridVisible('y', true);

						theLXPlot.removeAll();
						theLXPlot.setInsets(0.1, 0.1, 0.1, 0.1);
						theLXPlot.setScale(0., 1., ClMin, ClMax);
						theLXPlot.setAxis('x', 0.5, 0.1, 1, GlobalSettings.getLocalString("XC"));
						theLXPlot.setAxis('y', ClStep, 0.1, 1, GlobalSettings.getLocalString("C_L"));
						theLXPlot.setAxisVisible('x', true);
						theLXPlot.setAxisVisible('y', true);
						theLXPlot.setGridVisible('x', true);
						theLXPlot.setGridVisible('y', true);

						// the previous polars' tables leave the card stack with their buttons
						for (int i = 0; i < Math.min(nCurve, MAXPOLARS); i++)
						{
							theLeftCardStack.remove(theTable[i]);
						}
						// Restarting at 0 also restarts table indices, card names, button slots
						// and curve ids.
						nCurve = 0;

						theClCdButton.setActive(true);	
						theLeftCardLayout.show(theLeftCardStack, "CLCDPLOT");

						// Table buttons follow the Cl-Cd button on the lower panel and start at
						// index 0 on the upper one. Container.remove(int) throws once the index is
						// out of range, which ends the loop at the first missing button; upper
						// buttons only exist once the lower panel holds its MAXPOLARS/2, so
						// nothing is left behind.
						try
						{
							for (int i = 0; i < MAXPOLARS; i++)
							{
								if (i < (MAXPOLARS/2))
									theLowerTabPanel.remove(1);
								else
									theUpperTabPanel.remove(0);
							}
						}
						catch(Exception theRemoveException)
						{
						}
							
						theUpperTabPanel.repaint();
						theLowerTabPanel.repaint();
					
					}
					
					// One boundary layer object serves every angle and Reynolds number of this
					// run; its transition and separation points are read right after each Totals
					// is built with it.
					BoundaryLayer theLayer = new BoundaryLayer();
					StringBuffer sb = new StringBuffer();
					theLayer.setTransitionModel(nTransitionModel);

				    // The outer loop walks the Reynolds numbers, advancing Re by Re_Step at the
				    // end of each pass.
				    double Re = Re_First;
					for (int nRe = 0; nRe < nReSteps; nRe++)
		            {
						// A table and a tab button are created only while fewer than MAXPOLARS
						// exist; later polars are still computed and plotted but get neither.
						if (nCurve < MAXPOLARS)
                            {
			                String sRe = theFormat.format(Re);

                            theTableButton[nCurve] = new TabButton(sRe, theParent.BackColor);
                            // The button shows the Reynolds number as its label and carries the
                            // airfoil name as its component name.
                            theTableButton[nCurve].setName(sName);
							// With MAXPOLARS = 25, integer division gives 12, so buttons 0 to 11
							// go to the lower panel after the Cl-Cd button and buttons 12 to 24 to
							// the upper panel.
							if (nCurve < (MAXPOLARS/2))
								theLowerTabPanel.add(theTableButton[nCurve]);
							else
								theUpperTabPanel.add(theTableButton[nCurve]);
							
							theTableButton[nCurve].addActionListener(this);
							theLowerTabPanel.validate();
							theUpperTabPanel.validate();
            		
				            theTable[nCurve] = new ScrolledTable();
						    theTable[nCurve].setSize(theClCdPlot.getSize());
							theTable[nCurve].removeAll();

                            // Eleven tab-separated column captions. The order must match the order
                            // in which each row is assembled below, and the exporters depend on
                            // it: toAFL reads the first four columns, toPEF the first eight, and
                            // toXML names all eleven.
                            theTable[nCurve].addCaptionRow(new StringBuilder()
	                            .append(GlobalSettings.sLCAlfa[GlobalSettings.ScreenCharset]).append("\t")
	                            .append(GlobalSettings.getLocalString("CL")).append("\t")
	                            .append(GlobalSettings.getLocalString("CD")).append("\t")
	                            .append(GlobalSettings.getLocalString("CM")).append("\t")
                                .append("T.U.").append("\t").append("T.L.").append("\t")
                                .append("S.U.").append("\t").append("S.L.").append("\t")
                                .append(GlobalSettings.getLocalString("LD")).append("\t")
                                .append(GlobalSettings.getLocalString("AC")).append("\t")
                                .append(GlobalSettings.getLocalString("CP")).toString());
                              
							// add second caption row indicating units
							theTable[nCurve].addCaptionRow("[\u00B0]\t[-]\t[-]\t[-]\t[-]\t[-]\t[-]\t[-]\t[-]\t[-]\t[-]");
									
							FontMetrics fm=getFontMetrics(getFont());
							// The column width is the pixel width of a sample number padded with
							// blanks in this card's font, so the widest formatted values fit.
							theTable[nCurve].setTabStep(fm.stringWidth(" 0.00000 "));					   	
							theTable[nCurve].setAlignment(Label.CENTER);

		                    // and add some attributes for load as profile
							theTable[nCurve].setAttribute("NAME", sName);
							theTable[nCurve].setAttribute("RE", sRe);
        		            // TU and TL are fractions here and get one to three decimals, so 1.0
        		            // is stored as "1.0" and 0.45 as "0.45", with the locale's decimal
        		            // character.
        		            theFormat.setMaximumFractionDigits(3);
        		            theFormat.setMinimumFractionDigits(1);
							theTable[nCurve].setAttribute("TU", theFormat.format(xTU) );
							theTable[nCurve].setAttribute("TL", theFormat.format(xTL) );
		                    theTable[nCurve].setAttribute("R", sRoughness);
		                    theTable[nCurve].setAttribute("SM", sStallModel);
		                    theTable[nCurve].setAttribute("TM", sTransitionModel);
		                    theTable[nCurve].setAttribute("WIG", sGroundEffect);
							theTable[nCurve].setAttribute("MACH", sMach);
							theTable[nCurve].setAttribute("AR", sAspectRatio);
							theTable[nCurve].setAttribute("ROTX", sRotationCenterX);
							theTable[nCurve].setAttribute("ROTY", sRotationCenterY);
							theTable[nCurve].setAttribute("OMEGA", sRotationOmega);
							
						    theTable[nCurve].setSize(theClCdPlot.getSize());
							// The card name "C" + index is the one actionPerformed shows when the
							// matching tab button is pressed.
							theLeftCardStack.add("C" + Integer.toString(nCurve), theTable[nCurve]);
							theLeftCardStack.repaint();
                            }
							
						// The arrays hold every planned angle, while ValueCount counts the points
						// actually computed; it stays lower if a GroundEffectException ends the
						// sweep early.
						double[] AlfaDeg = new double[nAlfaSteps];
						double[] Cl = new double[nAlfaSteps];
						double[] Cm = new double[nAlfaSteps];
						double[] Cd = new double[nAlfaSteps];
						double[] TU = new double[nAlfaSteps];
						double[] TL = new double[nAlfaSteps];
						double[] SU = new double[nAlfaSteps];
						double[] SL = new double[nAlfaSteps];
						double[] AC = new double[nAlfaSteps];
						double[] CP = new double[nAlfaSteps];
						int ValueCount = 0;
						
						try
						{
                            double dAlfa = Alfa_First;
                            // Runs nAlfaSteps times; the counter only counts down, while dAlfa
                            // carries the angle from Alfa_First onward in steps of Alfa_Step.
                            for (int nAlfaStep = nAlfaSteps; nAlfaStep-- > 0; )
                            {
                                StringBuffer sMessage = new StringBuffer();
                                // The status line shows the Reynolds number without decimals and
                                // the angle in degrees with up to two, followed by the ground or
                                // Froude effect note when one is active.
                                theFormat.setMaximumFractionDigits(0);
					            sMessage.append(GlobalSettings.getLocalString("RE"));  
					            sMessage.append(" = ");
					            sMessage.append( theFormat.format(Re) );
					            sMessage.append("  -  ");
                                theFormat.setMaximumFractionDigits(2);
					            sMessage.append(GlobalSettings.sLCAlfa[GlobalSettings.ScreenCharset]);
					            sMessage.append(" = ");
					            sMessage.append( theFormat.format( Math.toDegrees(dAlfa)));
					            sMessage.append( "\u00B0" );
								if (bGroundEffect)
								{
					                sMessage.append( "  -  " + GlobalSettings.getLocalString("WIG_LONG"));
								}
								else if (bFroudeEffect)
								{
					                sMessage.append( "  -  " + GlobalSettings.getLocalString("FROUDE_LONG"));
								}
					            theParent.setStatusMessage(sMessage.toString());

		            		    // The forces are computed for the selected elements only, the same
		            		    // array that is handed to Totals next.
		            		    theAnalysis.setAlfa(dAlfa);
		                        theAnalysis.calculateForces(nSelectedElements);
                          
								Totals theTotalForces = new Totals(theParent,
								                                   Re,
																   dAlfa,
																   dMachNumber,
																   dAspectRatio,
                                                                   nRoughness,
                                                                   bGroundEffect,
                                                                   bFroudeEffect,
                                                                   nStallModel,
                                                                   xTU,
                                                                   xTL,
                                                                   dHeightToSpan,
                                                                   nSelectedElements,
																   theAirfoil,
																   theAnalysis,
																   theLayer);
										
						
                                // store results and track plot limits
								AlfaDeg[ValueCount] = Math.toDegrees(dAlfa);
								// The limits grow to include every computed point across all
								// polars of this run, and across earlier runs too when adding,
								// because they are only reset in the non-adding branch.
								AlMin = Math.min(AlfaDeg[ValueCount], AlMin);
								AlMax = Math.max(AlfaDeg[ValueCount], AlMax);
								Cl[ValueCount] = theTotalForces.ClTotal;
								ClMin = Math.min(Cl[ValueCount], ClMin);
								ClMax = Math.max(Cl[ValueCount], ClMax);
								Cm[ValueCount] = theTotalForces.CmTotal;
								CmMin = Math.min(Cm[ValueCount], CmMin);
								CmMax= Math.max(Cm[ValueCount], CmMax);
								Cd[ValueCount] = theTotalForces.CdTotal;
								CdMin = Math.min(Cd[ValueCount], CdMin);
								CdMax = Math.max(Cd[ValueCount], CdMax);
								// index 0: upper surface, index 1: lower surface
								TU[ValueCount] = theLayer.Transition[0].dX;
								TL[ValueCount] = theLayer.Transition[1].dX;
								SU[ValueCount] = theLayer.Separation[0].dX;
								SL[ValueCount] = theLayer.Separation[1].dX;

                  			    // Centre of pressure from the leading edge as 0.25 - Cm/Cl: Cl =
                  			    // 0.5 and Cm = -0.05 give 0.35. At lift with magnitude 0.001 or
                  			    // less, where the ratio would be huge, a value close to 0.25 is
                  			    // used instead.
                  			    if(Math.abs(theTotalForces.ClTotal) > 0.001)
								{
									// 25% chord - Cm/Cl
                                    CP[ValueCount] = 0.25 - (theTotalForces.CmTotal/theTotalForces.ClTotal);
								}
                                else
                                    CP[ValueCount] =  0.25 - (theTotalForces.CmTotal)*0.001;
								ValueCount++;
                                dAlfa += Alfa_Step;
							}
							
							// calculate aerodynamic center
							if (ValueCount > 1)
							{
								for (int i = 1; i < (ValueCount -1); i++)
									AC[i] = 0.25 - ((Cm[i+1]-Cm[i-1])/(Cl[i+1]-Cl[i-1]));
								AC[0] = 0.25 - ((Cm[1]-Cm[0])/(Cl[1]-Cl[0]));
								AC[ValueCount-1] = 0.25 - ((Cm[ValueCount-1]- Cm[ValueCount-2])/(Cl[ValueCount-1]- Cl[ValueCount-2]));
							}
							else
							{
								AC[0] = 0.25;
							}

							// Rows are only added when this polar owns a table. A
							// GroundEffectException thrown in the sweep skips this step too,
							// leaving the table with just its caption rows.
							if (nCurve < MAXPOLARS)
							{
								for(int i = 0; i < ValueCount; i++)
								{
									StringBuffer sRow = new StringBuffer();
									// Alpha gets one decimal, Cd five, and Cl, Cm, transition,
									// separation, L/D, aerodynamic centre and centre of pressure
									// three, e.g. 4.0, 0.650, 0.01234, -0.050.
									theFormat.setMaximumFractionDigits(1);
									theFormat.setMinimumFractionDigits(1);
									sRow.append(theFormat.format(AlfaDeg[i]));
									sRow.append("\t");
        		                    theFormat.setMaximumFractionDigits(3);
        		                    theFormat.setMinimumFractionDigits(3);
									sRow.append(theFormat.format(Cl[i]));
									sRow.append("\t");
        		                    theFormat.setMaximumFractionDigits(5);
        		                    theFormat.setMinimumFractionDigits(5);
									sRow.append(theFormat.format(Cd[i]));
									sRow.append("\t");
        		                    theFormat.setMaximumFractionDigits(3);
        		                    theFormat.setMinimumFractionDigits(3);
									sRow.append(theFormat.format(Cm[i]));
									sRow.append("\t");
									sRow.append(theFormat.format(TU[i]));
									sRow.append("\t");
									sRow.append(theFormat.format(TL[i]));
									sRow.append("\t");
									sRow.append(theFormat.format(SU[i]));
									sRow.append("\t");
									sRow.append(theFormat.format(SL[i]));

									sRow.append("\t");
									sRow.append(theFormat.format(Cl[i]/Cd[i]));
									sRow.append("\t");
									sRow.append(theFormat.format(AC[i]));
									sRow.append("\t");
         		                    sRow.append(theFormat.format(CP[i]));
								
        		                    theTable[nCurve].addRow(sRow.toString());
                                }
							}
						}
						catch(GroundEffectException theAlfaException)
                        {
	                        MessageBox mb = new MessageBox(new Frame(),GlobalSettings.getLocalString("ERR_CAPTION"), 
			                                                           GlobalSettings.getLocalString("ERR_HITGND"), false);
    	                    mb.setVisible(true);
                        }
						// nCurve grows even when no table was created or the sweep ended early, so
						// every curve gets its own id.
						nCurve++;
								
                        // title without angle of attack
					    theFormat.setMaximumFractionDigits(0);
				        String sReLabel = GlobalSettings.getLocalString("RE") + " = " + theFormat.format(Re);
				        sb.append(sReLabel + GlobalSettings.sLineTerminator);
						if (nCurve > 1)
						{
     				        sReLabel = theFormat.format(Re);
						}
						if(dMachNumber > 0.01)
						    sReLabel += ", " + "M = " + sMach;
						if (nRoughness > 0)
						    sReLabel += ", " + "r = " + sRoughness;

						if (bGroundEffect)
							sReLabel += ", " + GlobalSettings.getLocalString("WIG_ABBREV");

						if (bFroudeEffect)
							sReLabel += ", " + GlobalSettings.getLocalString("FROUDE_ABBREV");

						if (dAspectRatio  > 0.1)
						    sReLabel += ", " + GlobalSettings.sUCLamda[GlobalSettings.ScreenCharset] + " = " + sAspectRatio;

						Color theColor;
						// The colour cycles through five entries by the already incremented curve
						// id: the first polar (nCurve 1) is dark green, the second red, the third
						// magenta, the fourth dark cyan, the fifth blue, then it repeats.
						switch(nCurve % 5)
						{
							case 0: theColor = Color.blue;         break;
							case 1: theColor = Color.green.darker(); break;
							case 2: theColor = Color.red;          break;
							case 3: theColor = Color.magenta;      break;
							default: theColor = Color.cyan.darker(); break;
						}
                        // Every plot gets one polygon per polar with the same colour and id; only
                        // the Cl-Cd plot carries the legend label.
                        theClCdPlot.beginPolygon(theColor, nCurve, sReLabel);
        	            theClAlfaPlot.beginPolygon(theColor, nCurve);
	                    theCmAlfaPlot.beginPolygon(theColor, nCurve);
                        theUXPlot.beginPolygon(theColor, nCurve);
        	            theLXPlot.beginPolygon(theColor, nCurve);

						// Points are added in angle order; the Cl-Cd plot takes Cd as x, the angle
						// plots take degrees as x, and the surface plots take the transition
						// position as x, always against Cl or Cm.
						for(int nValue = 0; nValue < ValueCount; nValue++)
						{
                            theClCdPlot.addPoint(Cd[nValue], Cl[nValue]);
                            theClAlfaPlot.addPoint(AlfaDeg[nValue], Cl[nValue]);
                            theCmAlfaPlot.addPoint(AlfaDeg[nValue], Cm[nValue]);
                            theUXPlot.addPoint(TU[nValue], Cl[nValue]);
                            theLXPlot.addPoint(TL[nValue], Cl[nValue]);
						}
                        theClCdPlot.endPolygon();
                        theClAlfaPlot.endPolygon();
                        theCmAlfaPlot.endPolygon();
                        theUXPlot.endPolygon();
                        theLXPlot.endPolygon();
						
						// A second, darker curve on the surface plots shows the separation
						// positions against Cl, beside the transition curve just drawn.
						Color theSepColor = theColor.darker();
                        theUXPlot.beginPolygon(theSepColor, nCurve);
        	            theLXPlot.beginPolygon(theSepColor, nCurve);
						for(int nValue = 0; nValue < ValueCount; nValue++)
						{
                            theUXPlot.addPoint(SU[nValue], Cl[nValue]);
                            theLXPlot.addPoint(SL[nValue], Cl[nValue]);
						}
                        theUXPlot.endPolygon();
                        theLXPlot.endPolygon();

                        Re += Re_Step;
                    }
					// round to an integer
					AlMin = AlStep * (int)((AlMin-0.99999*AlStep)/AlStep);
					AlMax = AlStep * (int)((AlMax+0.99999*AlStep)/AlStep);
					ClMin = ClStep * (int)((ClMin-0.99999*ClStep)/ClStep);
					ClMax = ClStep * (int)((ClMax+0.99999*ClStep)/ClStep);
					CdMin = CdStep * (int)((CdMin-0.99999*CdStep)/CdStep);
					CdMax = CdStep * (int)((CdMax+0.99999*CdStep)/CdStep);
					CmMin = CmStep * (int)((CmMin-0.99999*CmStep)/CmStep);
					CmMax = CmStep * (int)((CmMax+0.99999*CmStep)/CmStep);
					theClCdPlot.setScale(CdMin, CdMax, ClMin, ClMax);
					theClAlfaPlot.setScale(AlMin, AlMax, ClMin, ClMax);
					theCmAlfaPlot.setScale(AlMin, AlMax, CmMin, CmMax);
					// The surface plots keep x fixed at 0 to 1 of chord; only their Cl range
					// follows the data.
					theUXPlot.setScale(0., 1., ClMin, ClMax);
					theLXPlot.setScale(0., 1., ClMin, ClMax);
					
                    theClCdPlot.repaint();
					theClAlfaPlot.repaint();
					theCmAlfaPlot.repaint();
					theUXPlot.repaint();
					theLXPlot.repaint();
					
					// From now on a checked add-to-plot box keeps the existing results.
					AnalysisPlots = true;

		        	validate();

					// After the layout pass the canvases are set back to their preferred sizes.
					theClCdPlot.setSize(500, CanvasHeight);
					theClAlfaPlot.setSize(300, CanvasHeight);
					theCmAlfaPlot.setSize(300, CanvasHeight);
					theUXPlot.setSize(300, CanvasHeight);
					theLXPlot.setSize(300, CanvasHeight);
					
                    bReturn = true;
                }
            }
		    else
		    {
			    MessageBox mb = new MessageBox(new Frame(),GlobalSettings.getLocalString("ERR_CAPTION"), 
				                                           GlobalSettings.getLocalString("ERR_NOFOIL"), false);
                mb.setVisible(true);
            }
        }
        catch(ParseException theParseException)
        {
        }
		catch (GroundEffectException theGroundEffectException)
        {
	        MessageBox mb = new MessageBox(new Frame(),GlobalSettings.getLocalString("ERR_CAPTION"), 
		                                           GlobalSettings.getLocalString("ERR_HITGND"), false);
            mb.setVisible(true);
		}
		catch (Exception theException)
		{
			// The "range" exception thrown after the limit check has already shown its own
			// message; any other exception, including one with a null message such as many
			// NumberFormatException causes, gets an error box with its text.
			String s = theException.getMessage();
			if (null == s || !s.equals("range"))
			{
		        MessageBox mb = new MessageBox(new Frame(),GlobalSettings.getLocalString("ERR_CAPTION"), 
			        		                               theException.toString(), false);
	            mb.setVisible(true);
			}
		}
        // Reached from every path, so the status line and cursor are restored even after an error.
        theParent.setStatusMessage(GlobalSettings.getLocalString("READY"));
        setCursor(Cursor.getDefaultCursor());
		return bReturn;
    }

/** 
 * Save one of the polar plots to an image file.
 *
 * @param sFormat the format of the image file
 * @param sFilePath the filename to write to, including the extension
 * @param sImageType the plot to export, one of<br>
 *        Cd = lift versus drag coefficient<br>
 *        Cl = lift coefficient versus angle of attack<br>
 *        Cm = moment coefficient versus angle of attack<br>
 *        Upper = upper surface transition and separation<br>
 *        Lower = lower surface transition and separation
 *
 * @return always true
 */
	private boolean actionImageSave(String sFormat, String sFilePath, String sImageType)
	{
		// The result of ExportView isn't checked, and an unknown image type exports nothing, so
		// the method returns true in every case.
		boolean bReturn = true;
        // remove possible quotes from filename
        sFormat = GlobalSettings.StripQuotes(sFormat);
        sFilePath = GlobalSettings.StripQuotes(sFilePath);
        sImageType = GlobalSettings.StripQuotes(sImageType);
		// Type names are matched case-sensitively against Cd, Cl, Cm, Lower and Upper.
		if (sImageType.equals("Cd"))
		{
		    theClCdPlot.ExportView(sFormat, sFilePath);
		}
		else if (sImageType.equals("Cl"))
		{
		    theClAlfaPlot.ExportView(sFormat, sFilePath);
		}
		else if (sImageType.equals("Cm"))
		{
		    theCmAlfaPlot.ExportView(sFormat, sFilePath);
		}
		else if (sImageType.equals("Lower"))
		{
		    theLXPlot.ExportView(sFormat, sFilePath);
		}
		else if (sImageType.equals("Upper"))
		{
		    theUXPlot.ExportView(sFormat, sFilePath);
		}
		return bReturn;
	}

/** 
 * Handle action events.
 */
	public void actionPerformed(ActionEvent e)
	{
		// toggle appropriate buttons
		Object theActor = e.getSource();
        // Table buttons are tested first; a click on one of them matches none of the later
        // branches, while a click on any other button leaves every table button inactive.
        if (nCurve > 0)
        {
            // Only the first min(nCurve, MAXPOLARS) buttons exist. All buttons but the clicked
            // one are set inactive.
            for (int i = 0; i < Math.min(nCurve, MAXPOLARS); i++)
            {
                if (theActor == theTableButton[i])
                {
                    // Table i sits on the left card named "C" + i, the name used when
                    // actionAnalyze added it.
                    theLeftCardLayout.show(theLeftCardStack, "C" + Integer.toString(i));
                }
                else
				{
					theTableButton[i].setActive(false);
                }
            }
        }
        if (theActor == theClCdButton)
        {
        		theLeftCardLayout.show(theLeftCardStack, "CLCDPLOT");
        }
        else if (theActor == theClAlfaButton)
        {
        	theRightCardLayout.show(theRightCardStack, "CLAL");
        }
        else if (theActor == theCmAlfaButton)
        {
        	theRightCardLayout.show(theRightCardStack, "CMAL");
        }
        else if (theActor == theUpperButton)
        {
        	theRightCardLayout.show(theRightCardStack, "UX");
        }
        else if (theActor == theLowerButton)
        {
        	theRightCardLayout.show(theRightCardStack, "LX");
        }
		// command buttons
		else if(theActor == theCopyTextButton)
    	{
        	if (actionCopyText() )
        		theParent.addScript(this, "CopyText");
		}
		else if(theActor == theSaveButton)
    	{
			// Saving needs at least one computed polar; otherwise the same no-polar message as for
			// copying appears.
			if (nCurve > 0)
			{
				// The filter offers the four extensions actionFileSave recognises in the path.
				String [] sExt = { ".txt", ".xml", ".pef",".afl"};
				MyFilter theFilter = new MyFilter(sExt,GlobalSettings.getLocalString("POLAR") );
				FileDialog theDialog = new FileDialog(new Frame(),
				                                      GlobalSettings.getLocalString("SAVEPOLARS") + " - (" + theFilter.getFileExtensionString() + ")",
				                                      FileDialog.SAVE);
				theDialog.setFilenameFilter(theFilter);
				theDialog.setVisible(true);
				// getFile returns null when the dialog is cancelled. Otherwise directory and file
				// name are joined, and the path is recorded in double quotes, which actionFileSave
				// strips again on replay.
				String sFilePath =theDialog.getFile();
				if (sFilePath != null )
				{
					sFilePath = theDialog.getDirectory()+sFilePath;
		    		if (actionFileSave(sFilePath) )
						theParent.addScript(this, "Save", "\"" + sFilePath + "\"");
				}
			}
			else
			{
	    	    MessageBox mb = new MessageBox(new Frame(),GlobalSettings.getLocalString("ERR_CAPTION"), 
		    		                                       GlobalSettings.getLocalString("ERR_NOPOL"), false);
	        	mb.setVisible(true);
			}
        }
		else if(theActor == thePrintButton)
		{
			if (actionPrint() )
			{
				theParent.addScript(this, "Print");
			}
		}
		else if(theActor == theAnalyzeButton)
    	{
			// The field texts and choice indices are passed unparsed; actionAnalyze parses them
			// with the application locale.
			if (actionAnalyze(theText[IDX_RE_FIRST].getText(), 
	                          theText[IDX_RE_LAST].getText(), 
                              theText[IDX_RE_DELTA].getText(), 
	                          theText[IDX_ANGLE_FIRST].getText(), 
                              theText[IDX_ANGLE_LAST].getText(), 
                              theText[IDX_ANGLE_DELTA].getText(), 
			                  theText[IDX_TU].getText(), 
				              theText[IDX_TL].getText(), 
                              Integer.toString(theRoughness.getSelectedIndex()),
				              theNewPlotCB.getState() ? "1" : "0", 
						      theParent.getMachText(),
						      theParent.getGroundEffectText(),
						      theParent.getHeightOverSpanText(),
			                  getStallModelText(),
							  getTransitionModelText(),
			                  theParent.getAspectRatioText(),       // dAspectRatio
			                  theParent.getRotationCenterXText(),   // dRotationCenterX
			                  theParent.getRotationCenterYText(),   // dRotationCenterY
			                  theParent.getRotationOmegaText(),     // dRotationOmega
			                  theParent.getSweepAngleText() ))	    // dSweepAngleDeg

			{
	        	// Only after a successful run are the shared options and the ten Analyze arguments
	        	// recorded. They follow the order runScript expects: Reynolds first, last and
	        	// step, alpha first, last and step, TU, TL, roughness index and the add-to-plot
	        	// flag.
	        	OptionsCard.addDefaultOptions(theParent);
	        	theParent.addScript(this,
				                             "Analyze", 
				                     theText[IDX_RE_FIRST].getText()    + GlobalSettings.sPathSeparator + 
						             theText[IDX_RE_LAST].getText()     + GlobalSettings.sPathSeparator + 
						             theText[IDX_RE_DELTA].getText()    + GlobalSettings.sPathSeparator + 
		                             theText[IDX_ANGLE_FIRST].getText() + GlobalSettings.sPathSeparator +  
		                             theText[IDX_ANGLE_LAST].getText()  + GlobalSettings.sPathSeparator +  
		                             theText[IDX_ANGLE_DELTA].getText() + GlobalSettings.sPathSeparator + 
		                             theText[IDX_TU].getText()          + GlobalSettings.sPathSeparator +  
		                             theText[IDX_TL].getText()          + GlobalSettings.sPathSeparator +  
                                     Integer.toString(theRoughness.getSelectedIndex()) + GlobalSettings.sPathSeparator + 
                                    (theNewPlotCB.getState() ? "1" : "0") );
			}
        }		
	}

/**
 * Corrects drag, lift and moment of an element for laminar separation.
 * 
 * @param dAlfa   the angle of attack
 * @param X       the x-coordinates; X[0] is used as trailing edge location
 * @param Y       the y-coordinates
 * @param dDeltaCpMax the pressure coefficient difference used to reduce the lift
 * @param theAirfoil the airfoil with modifications
 * @param nElement   the index of the current element
 * @param theAnalysis the panel analysis (unused)
 * @param theLayer   the boundary layer to correct for separation
 */ 
    public static void SeparationCorrection_1(double        dAlfa,
                                               double[]      X, 
						                       double[]      Y,
										       double        dDeltaCpMax,
							                   AirfoilGeometry theAirfoil,
										       int             nElement,
							                   PanelAnalysis   theAnalysis,
							                   BoundaryLayer   theLayer)
	{
		double dSina = Math.sin(dAlfa);
		double dCosa = Math.cos(dAlfa);
		
		// Only one surface is treated: positive angles use the upper separation point (index 0),
		// negative angles the lower one (index 1), and at exactly zero both branches are skipped.
		// With alpha = 0.1 rad, the trailing edge at 1 and separation at 0.8, the squared distance
		// is 0.04. Drag then grows by |0.0998 × 0.0998 × 0.04 + 0.025 × 0.04 × 0.995| ≈ 0.0014,
		// and Cl is scaled by 1 - 0.2 × 0.2 = 0.96.
		if(dAlfa > 0.0) /* separation on suction side */
		{
			double dCn = dSina * Math.pow(X[0] - theLayer.Separation[0].dX, 2.0);
			theLayer.DragCoefficient[0] += Math.abs(dCn*dSina + 0.025*Math.pow(X[0] - theLayer.Separation[0].dX, 2.0)*dCosa);
			theAirfoil.Element[nElement].Cl *= (1.0 - 0.2*(X[0] - theLayer.Separation[0].dX));
		}
		else if(dAlfa < 0.0) /* separation on pressure side */
		{
			double dCn = dSina * Math.pow(X[0] - theLayer.Separation[1].dX, 2.0);
			theLayer.DragCoefficient[1] += Math.abs(dCn*dSina + 0.025*Math.pow(X[0] - theLayer.Separation[1].dX, 2.0)*dCosa);
			theAirfoil.Element[nElement].Cl *= (1.0 - 0.2*(X[0] - theLayer.Separation[1].dX));
		}
		// The moment factor uses both separation points and applies at every angle: with both at
		// 1.0 it is 0.9, with 0.8 and 1.0 it is 0.9 × 0.8^0.2 ≈ 0.86.
		theAirfoil.Element[nElement].Cm *= (0.9*Math.pow((theLayer.Separation[0].dX*theLayer.Separation[1].dX), 0.2));

		/* reduce lift depending on the maximum pressure difference */
		theAirfoil.Element[nElement].Cl *= 1.0/(1.0+Math.pow(dDeltaCpMax/20.0, 2.0));
	}

/**
 * This is another method to estimate the influence of laminar separation on the lift coefficient.
 * The idea is to check the angle of attack of the last panels behind the laminar separation point.
 * In case of positive angle of attack the suction pressure in the back part of the airfoil will reduce
 * and therefore less lift is generated.
 * 
 * @param dAlfa       the angle of attack
 * @param X           the x-coordinates; X[0] is used as trailing edge location
 * @param Y           the y-coordinates; Y[0] is used as trailing edge location
 * @param dDeltaCpMax the pressure coefficient difference used to reduce the lift
 * @param theAirfoil  the airfoil to be modified
 * @param nElement    the index of the element that is modified
 * @param theAnalysis the panel analysis (unused)
 * @param theLayer    the boundary layer with the separation point
 */
    public static void SeparationCorrection_2(double        dAlfa,
                                               double[]      X, 
						                       double[]      Y,
										       double        dDeltaCpMax,
							                   AirfoilGeometry theAirfoil,
										       int             nElement,
							                   PanelAnalysis   theAnalysis,
							                   BoundaryLayer   theLayer)
	{
		double   dSina = Math.sin(dAlfa);
		double TEAngle;

		if (dAlfa > 0.0) /* separation on suction side */
		{
			// The trailing edge angle is the slope from the separation point to the trailing edge,
			// taken only when separation lies ahead of the trailing edge; otherwise 0 is used, so
			// the distance in the denominator is never zero or negative.
			if (theLayer.Separation[0].dX < X[0] )
			{
				TEAngle = Math.atan((theLayer.Separation[0].dY - Y[0]) / (X[0] - theLayer.Separation[0].dX));
			}
			else
			{
				TEAngle = 0.0;
			}
			// With alpha = 0.1 rad, separation at (0.7, 0.05) and the trailing edge at (1, 0),
			// TEAngle = atan(0.05 / 0.3) ≈ 0.165. Drag then grows by 0.2 × sin(0.265) × 0.09 ≈
			// 0.0047, and DeltaCl = 0.75 × 0.265 × π × 0.3 ≈ 0.187.
			double dCn = 0.2 * Math.sin(dAlfa + TEAngle) * Math.pow(X[0] - theLayer.Separation[0].dX, 2.0);
			theLayer.DragCoefficient[0] += dCn;
			double DeltaCl = 0.75 * (TEAngle + dAlfa) * Math.PI * (X[0] - theLayer.Separation[0].dX);
			if (DeltaCl > 0.0)
			{
				// Lift above DeltaCl is reduced by it, so 1.0 becomes about 0.813 in the example
				// above. Smaller lift is instead scaled by 1 - sin(alpha) × distance, e.g. 0.97
				// for 0.1 rad and a distance of 0.3.
				if (theAirfoil.Element[nElement].Cl > DeltaCl )
				{
					theAirfoil.Element[nElement].Cl -= DeltaCl ;
				}
				else
				{
					theAirfoil.Element[nElement].Cl *= (1.0 - dSina*(X[0] - theLayer.Separation[0].dX));
				}
			}
			// small correction to moment around 25% chord
			theAirfoil.Element[nElement].Cm -= (dSina * 1.0) * (X[0] - theLayer.Separation[0].dX) * (0.5 * (1.0 + theLayer.Separation[0].dX) - 0.25);

		}
		else if (dAlfa < 0.0) /* separation on pressure side */
		{
			// Mirror of the upper branch using the lower separation point; when alpha + TEAngle is
			// negative, dCn is negative, so subtracting it still increases DragCoefficient[1].
			if (theLayer.Separation[1].dX < X[0] )
			{
				TEAngle = Math.atan((theLayer.Separation[1].dY - Y[0]) / (X[0] - theLayer.Separation[1].dX));
			}
			else
			{
				TEAngle = 0.0;
			}
			double dCn = 0.2 * Math.sin(dAlfa + TEAngle) * Math.pow(X[0] - theLayer.Separation[1].dX, 2.0);
			theLayer.DragCoefficient[1] -= dCn;
			double DeltaCl = 0.75 * (TEAngle + dAlfa) * Math.PI * (X[0] - theLayer.Separation[1].dX);
			if (DeltaCl < 0.0)
			{
				// The test is mirrored for negative values: a lift more negative than DeltaCl has
				// DeltaCl removed, which moves it toward zero.
				if (theAirfoil.Element[nElement].Cl < DeltaCl  )
				{
					theAirfoil.Element[nElement].Cl -= DeltaCl;
				}
				else
				{
					theAirfoil.Element[nElement].Cl *= (1.0 - dSina*(X[0] - theLayer.Separation[1].dX));
				}
			}
			// small correction to moment around 25% chord
			theAirfoil.Element[nElement].Cm -= (dSina * 1.0) * (X[0] - theLayer.Separation[1].dX) * (0.5 * (1.0 + theLayer.Separation[1].dX) - 0.25);
		}
		/* reduce lift depending on the maximum pressure difference */
		theAirfoil.Element[nElement].Cl *= 1.0/(1.0+Math.pow(dDeltaCpMax/30.0, 2.0));
	}

/** 
 * Set enabled or disabled state of command buttons according to the security settings.
 */
    public void checkSecurity() 
	{
        // Each command button follows the matching permission; the Analyze button isn't affected.
        theCopyTextButton.setEnabled(MHPackageGlobals.isClipboardAvailable() );
		theSaveButton.setEnabled(MHPackageGlobals.isFileIOAllowed() );
		thePrintButton.setEnabled(MHPackageGlobals.isPrinterAvailable() );
    }	
/**
 * Notify components that the locale has changed. 
 * The locale should be set first and then the GUI language set.
 */
public void onLocaleChanged()
    {
		// The new decimal separator comes from GlobalSettings.theLocale, so the locale must be
		// switched before this call.
		DecimalFormatSymbols theFormat = new DecimalFormatSymbols(GlobalSettings.theLocale);
		char cDec = theFormat.getDecimalSeparator();

		// Every input field is rewritten through CheckDecimalCharacter so that actionAnalyze can
		// still parse it with the new locale.
		for (int i = 0; i < IDX_MAXFIELDS; i++)
			theText[i].setText(GlobalSettings.CheckDecimalCharacter(theText[i].getText(), true));
		
		// Only tables that exist are updated, i.e. the first min(nCurve, MAXPOLARS).
		if(nCurve > 0)
		 for (int i = 0; i < Math.min(nCurve, MAXPOLARS); i++)
		  theTable[i].setDecimalCharacter(cDec);
		
		// title
		super.setCaption(GlobalSettings.getLocalString("POLARTITLE"));
		GlobalSettings.setGUILocale(this);
		
		// lists for roughness, etc
		int nSelected = theRoughness.getSelectedIndex();
		theRoughness.removeAll();
		theRoughness.add(GlobalSettings.getLocalString("ROUGH_0"));
		theRoughness.add(GlobalSettings.getLocalString("ROUGH_1"));
		theRoughness.add(GlobalSettings.getLocalString("ROUGH_2"));
		theRoughness.add(GlobalSettings.getLocalString("ROUGH_3"));
		theRoughness.select(nSelected);

		nSelected = theStallModel.getSelectedIndex();
		theStallModel.removeAll();
		theStallModel.add(GlobalSettings.getLocalString("SM_1") );
		theStallModel.add(GlobalSettings.getLocalString("SM_2") );
		theStallModel.add(GlobalSettings.getLocalString("SM_3") );
		theStallModel.select(nSelected);

		nSelected = theTransitionModel.getSelectedIndex();
		theTransitionModel.removeAll();
		theTransitionModel.add(GlobalSettings.getLocalString("TM_1") );
		theTransitionModel.add(GlobalSettings.getLocalString("TM_2") );
		theTransitionModel.add(GlobalSettings.getLocalString("TM_3") );
		theTransitionModel.add(GlobalSettings.getLocalString("TM_4") );
		theTransitionModel.add(GlobalSettings.getLocalString("TM_5") );
		theTransitionModel.add(GlobalSettings.getLocalString("TM_6") );
		theTransitionModel.add(GlobalSettings.getLocalString("TM_7") );
		theTransitionModel.add(GlobalSettings.getLocalString("TM_8") );
		theTransitionModel.add(GlobalSettings.getLocalString("TM_9") );
		theTransitionModel.select(nSelected);
		validate();
    }	

/**
* Save the card settings to an open file.
*/
	public void saveToFile(PrintWriter out)
	{
		// Count is always written as 10 and acts as the format marker readFromFile checks before
		// reading any field.
		out.println( "   <PolarCard>" );
        saveTagged( out, "Count", Integer.toString(10) );
        // Tags are written in a fixed order, and readFromFile reads them back in that order.
        saveTagged( out, "ReFirst", theText[IDX_RE_FIRST].getText() );
		saveTagged( out, "ReLast", theText[IDX_RE_LAST].getText() );
		saveTagged( out, "ReStep", theText[IDX_RE_DELTA].getText() );
		saveTagged( out, "Roughness", Integer.toString( theRoughness.getSelectedIndex()) );

		saveTagged( out, "AlfaFirst", theText[IDX_ANGLE_FIRST].getText() );
		saveTagged( out, "AlfaLast", theText[IDX_ANGLE_LAST].getText() );
		saveTagged( out, "AlfaStep", theText[IDX_ANGLE_DELTA].getText() ); 
		saveTagged(out, "FixedTU", theText[IDX_TU].getText() );
		saveTagged(out, "FixedTL", theText[IDX_TL].getText() );
		out.println( "   </PolarCard>" );
	}

/*
 * Load the card settings from an open file.
 */
	public void readFromFile(BufferedReader in)
	{
		if (beginTag(in, "PolarCard"))
		{
			// A Count other than 10 leaves every field unchanged; a Count that isn't a number
			// throws NumberFormatException to the caller.
			int nCount = (Integer.valueOf(readTagged(in, "Count"))).intValue();
			if( nCount == 10) // check valid file
			{
				nCount -= 9;
				// The tags are read in the order saveToFile writes them.
				theText[IDX_RE_FIRST].setText(readTagged(in, "ReFirst"));
				theText[IDX_RE_LAST].setText(readTagged(in, "ReLast"));
				theText[IDX_RE_DELTA].setText(readTagged(in, "ReStep"));
				// Choice.select throws IllegalArgumentException for an index outside the four
				// roughness items.
				theRoughness.select((Integer.valueOf(readTagged(in, "Roughness"))).intValue() );
				
				theText[IDX_ANGLE_FIRST].setText(readTagged(in, "AlfaFirst"));
				theText[IDX_ANGLE_LAST].setText(readTagged(in, "AlfaLast"));
				theText[IDX_ANGLE_DELTA].setText(readTagged(in, "AlfaStep"));
				theText[IDX_TU].setText(readTagged(in, "FixedTU"));
				theText[IDX_TL].setText(readTagged(in, "FixedTL"));

			}
			endTag(in, "PolarCard");
		}
	}

/**
 * Retrieve the last settings for the input fields from the user preferences.
 */
	public void restorePreferences()
	{
		try
		{
			Preferences p = GlobalSettings.getPreferences();
			String s;

			// Keys use the field index, e.g. polar.text(6) for the upper transition field, so the
			// IDX_ constants must keep their values. Missing keys leave the constructor defaults
			// in place.
			for (int j = 0; j < theText.length; j++)
			{
				s = p.get("polar.text(" + j +")", null);
				if (s != null)
					theText[j].setText(s);
			}
			
			// A stored index that isn't a number or is out of range throws, and the empty catch
			// below swallows it, which also skips the roughness setting that follows.
			theStallModel.select(Integer.parseInt(p.get("polar.stallmodel", "0")) );
			theRoughness.select(Integer.parseInt(p.get("polar.roughness", "0")) );
		}
		catch (Exception e)
		{
		}
	}
	
/**
 * Store the current settings for the input fields in the user preferences. 
 */
	public void savePreferences()
	{
		try
		{
			Preferences p = GlobalSettings.getPreferences();
			// Writes exactly the keys restorePreferences reads; failures of the preference store
			// are ignored.
			for (int j = 0; j < theText.length; j++)
			{
				p.put("polar.text(" + j +")", theText[j].getText());
			}
            p.put("polar.stallmodel", Integer.toString(theStallModel.getSelectedIndex()) );
            p.put("polar.roughness", Integer.toString(theRoughness.getSelectedIndex()) );
		}
		catch (Exception e)
		{
		}
	}

/**
 * Get the selected stall model.
 * 
 * @return the index of the selected stall model as string
 */
    public String getStallModelText()
    {
		// Zero based: the first item gives "0".
		return Integer.toString(theStallModel.getSelectedIndex() );
    }
	
/**
 * Get the selected transition model.
 * 
 * @return the one-based number of the selected transition model as string
 */
    public String getTransitionModelText()
    {
		// One based, unlike the stall model: the first item gives "1", and actionAnalyze passes
		// the parsed number to BoundaryLayer.setTransitionModel unchanged.
		return Integer.toString(1 + theTransitionModel.getSelectedIndex() );
    }

/*
 * Show a warning if there are more than the maximum number of polars
 */
    private void ShowTooManyPolarsMessage()
    {
	    // The message is built from two localized fragments around the value of MAXPOLARS; the
	    // text exporters show it when nCurve exceeds the number of tables.
	    StringBuffer MessageBuffer = new StringBuffer();
	    MessageBuffer.append(GlobalSettings.getLocalString("REM4"));
        MessageBuffer.append(" ");
        MessageBuffer.append(Integer.toString(MAXPOLARS));
        MessageBuffer.append(" ");
	    MessageBuffer.append(GlobalSettings.getLocalString("REM5"));
	    MessageBox mb = new MessageBox(new Frame(),GlobalSettings.getLocalString("ERR_CAPTION"),      MessageBuffer.toString(), false);
        mb.setVisible(true);
    }


/** this shows only polars
 */
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        if(nCurve > 0)
        {
			// nCurve can exceed MAXPOLARS because later curves are plotted without a table; the
			// loop shows the warning and stops at the first such index, so only existing tables
			// are read.
			for (int i = 0; i < nCurve; i++)
            {
                if (i == MAXPOLARS)
                {
                    ShowTooManyPolarsMessage();
                    break;
                }
				
                // Each polar starts with two header lines built from the attributes actionAnalyze
                // stored: name, Mach, Re, TU and TL, then roughness, stall model, transition
                // model, aspect ratio and ground effect, separated by "; ". Label key and
                // attribute key differ in places, e.g. MACH_NO labels the MACH attribute.
                sb.append(GlobalSettings.getAttribute(theTable[i], "NAME", "NAME", GlobalSettings.sLineTerminator));
                sb.append(GlobalSettings.getAttribute(theTable[i], "MACH_NO", "MACH", "; "));
                sb.append(GlobalSettings.getAttribute(theTable[i], "RE", "RE",  "; "));
                sb.append(GlobalSettings.getAttribute(theTable[i], "TU", "TU",  "; "));
                sb.append(GlobalSettings.getAttribute(theTable[i], "TL", "TL",  GlobalSettings.sLineTerminator));
                sb.append(GlobalSettings.getAttribute(theTable[i], "ROUGHNESS", "R", "; "));
                sb.append(GlobalSettings.getAttribute(theTable[i], "STALLMODEL", "SM", "; "));
                sb.append(GlobalSettings.getAttribute(theTable[i], "TRANSITIONMODEL", "TM", "; "));
                sb.append(GlobalSettings.getAttribute(theTable[i], "ASPECT_RATIO", "AR", "; "));
                sb.append(GlobalSettings.getAttribute(theTable[i], "WIG_LONG", "WIG", GlobalSettings.sLineTerminator) );

                // The table text follows, and an extra line terminator separates consecutive
                // polars.
                sb.append(theTable[i].getText());
                sb.append(GlobalSettings.sLineTerminator);
           }
        }
        return sb.toString();
    }

/** Get the first polar in AFL format, completed to the range from -180 to +180 degrees.
 */
    public String toAFL()
    {
        StringBuffer sb = new StringBuffer();
        // Only the first table is exported, extended by formula values below and above its angle
        // range so that the result covers -180° to 180° in 1° steps.
        if (nCurve > 0)
        {
			// The fixed header lines are written verbatim.
			sb.append("A");
			sb.append(GlobalSettings.sLineTerminator);
			sb.append("700 version");
			sb.append(GlobalSettings.sLineTerminator);
			sb.append("1234 device type code");
			sb.append(GlobalSettings.sLineTerminator);
			sb.append("3.000000 0.050000 0.750000 0.150000 0.120000 -13.500000 13.500000 10.000000 1.500000 1.800000 0.000000 1.400000 0.200000 0.009000 0.000000 0.014100 2.000000 0.000000 0.014100 2.000000 0.300000 0.000000 0.010000 2.000000 -10.000000 10.000000 0.000000 0.000000 0.000000 0.000000");
			sb.append(GlobalSettings.sLineTerminator);
			sb.append("alpha cl cd cm:");
			sb.append(GlobalSettings.sLineTerminator);
        	// English locale formatting yields a dot decimal separator with at least five decimals
        	// for the extension rows.
        	NumberFormat theFormat = NumberFormat.getInstance(Locale.ENGLISH);
            theFormat.setGroupingUsed(false);
	        theFormat.setMinimumFractionDigits(5);
			double AlfaLast;
			double AlfaFirst;

		    try
			{
				// Rows 0 and 1 hold the captions, so data starts at row 2.
				// table cells use the locale's decimal character, AFL always a dot
				String sFirstAlfa = theTable[0].getRow(2).elementAt(0)
					.toString().replace(',', '.');
				// Index of the last data row; the first data row is 2, after the two caption rows.
				int nLastRow = theTable[0].getRowCount() - 1;
				String sLastAlfa = theTable[0].getRow(nLastRow).elementAt(0)
					.toString().replace(',', '.');
		       	AlfaFirst = theFormat.parse(sFirstAlfa).doubleValue();
				AlfaLast = theFormat.parse(sLastAlfa).doubleValue();

				double AlfaRad;
				// estimated values below the first calculated angle of attack
				for (double Alfa = -180.0; Alfa < (AlfaFirst); Alfa += 1.0)
				{
					AlfaRad = Math.toRadians(Alfa);
					sb.append(theFormat.format(Alfa));
					sb.append("  ");
					sb.append(theFormat.format(1.15 * Math.sin(2.0 * AlfaRad)));
					sb.append("  ");
					sb.append(theFormat.format(Math.abs(1.25 * Math.pow(Math.sin(AlfaRad), 3.0))));
					sb.append("  ");
					sb.append( theFormat.format(-0.35 * Math.pow(Math.sin(AlfaRad), 3.0)));
					sb.append(GlobalSettings.sLineTerminator);
				}

			// calculated values: only the first 4 columns (alpha, cl, cd, cm)
			for (int j = 2; j < theTable[0].getRowCount(); j++)
			{
            // Each computed row copies alpha, cl, cd and cm as stored, turning a comma decimal
            // into a dot; k stops the loop after four cells.
            int k = 0;
            Enumeration e = theTable[0].getRow(j).elements();
            // Each of the four values is copied with a dot decimal, after one blank.
            while (e.hasMoreElements()  && k++ < 4)
            {
					sb.append(" ");
            sb.append( e.nextElement().toString().replace(',', '.'));
			}
			sb.append(GlobalSettings.sLineTerminator);
		}

				// estimated values above the last calculated angle of attack
				for (double Alfa = (int)AlfaLast+1; Alfa < 180.1; Alfa += 1.0)
				{
					// Rows run from the integer part of the last angle plus one, e.g. 11 for 10.0
					// or 10.5 and -1 for -2.5, up to and including 180, using the same formulas as
					// below the range.
					AlfaRad = Math.toRadians(Alfa);
					sb.append(theFormat.format(Alfa));
					sb.append("  ");
					sb.append(theFormat.format(1.15 * Math.sin(2.0 * AlfaRad)));
					sb.append("  ");
					sb.append(theFormat.format(Math.abs(1.25 * Math.pow(Math.sin(AlfaRad), 3.0))));
					sb.append("  ");
                      sb.append(theFormat.format(-0.35 * Math.pow(Math.sin(AlfaRad), 3.0)));
					sb.append(GlobalSettings.sLineTerminator);
				}
			}
		    catch(ParseException theParseException)
			{
			}
        }
        return sb.toString();
    }

/**
 * Get the polar tables as text string in PEF file format.
 *
 * @return the polar in PEF file format
 */
    public String toPEF()
	{
        StringBuffer sb = new StringBuffer();
        if (nCurve > 0)
        {
			// Cells and attributes hold the locale's decimal separator, and each one is converted
			// to a dot using this character.
			DecimalFormatSymbols theFormat = new DecimalFormatSymbols(GlobalSettings.theLocale);
			char cDec = theFormat.getDecimalSeparator();
			// write header
			sb.append("[Airfoil]");
			sb.append(GlobalSettings.sLineTerminator);
			sb.append("Description1=");
			MHTextField theGeometryText[] = theParent.theGeometryCard.theText;
			sb.append( theGeometryText[GeometryCard.IDX_AIRFOILNAME].getText() );
			sb.append(GlobalSettings.sLineTerminator);

			// all polars are entered in a single set
			sb.append("NumberSets=1");
			sb.append(GlobalSettings.sLineTerminator);
			sb.append(GlobalSettings.sLineTerminator);
			sb.append("[Set1]");
			sb.append(GlobalSettings.sLineTerminator);
			sb.append("Origin=JavaFoil Analysis");
			sb.append(GlobalSettings.sLineTerminator);
			sb.append("Description1=Copyright 2001-2004 Alex Sample");
			sb.append(GlobalSettings.sLineTerminator);
			sb.append("NumberPolars=");
            sb.append(nCurve);
			sb.append(GlobalSettings.sLineTerminator);

			// add each polar
            for (int i = 0; i < nCurve; i++)
			{
                if (i == MAXPOLARS)
                {
                    ShowTooManyPolarsMessage();
                    break;
                }
				// Each polar becomes its own section, [Set1-Polar1] for the first, numbered from
				// 1.
				sb.append(GlobalSettings.sLineTerminator);
				sb.append("[Set1-Polar");
				sb.append(i+1);
				sb.append("]");
				sb.append(GlobalSettings.sLineTerminator);
				sb.append("ReynoldsNumber=");
				sb.append(theTable[i].getAttribute("RE").replace(cDec, '.'));
				sb.append(GlobalSettings.sLineTerminator);
				sb.append("MachNumber=");
				sb.append(theTable[i].getAttribute("MACH").replace(cDec, '.'));
				sb.append(GlobalSettings.sLineTerminator);
				sb.append("TU=");
				sb.append(theTable[i].getAttribute("TU").replace(cDec, '.'));
				sb.append(GlobalSettings.sLineTerminator);
				sb.append("TL=");
				sb.append(theTable[i].getAttribute("TL").replace(cDec, '.'));
				sb.append(GlobalSettings.sLineTerminator);
				sb.append("NumberPoints=");
				sb.append( theTable[i].getRowCount() - 2); // minus column headers
				sb.append(GlobalSettings.sLineTerminator);
				sb.append("Values=Alpha  Cl  Cd  Cm  xtu  xtl  xsu  xsl"); 
				sb.append(GlobalSettings.sLineTerminator);
				for (int j = 2; j < theTable[i].getRowCount(); j++)
				{
					sb.append( "Value");
					// Point numbers are j - 1, starting at 1; rows 2 to 10 give Value01 to
					// Value09, and later rows Value10 and up.
					if( j < 11) // leading zero for single digit indices
					{
						sb.append("0");
					}
					sb.append( j - 1);
					sb.append("=");

                    // only add the first 8 columns as the table has more columns than the polar
                    int k = 0;
                    Enumeration e = theTable[i].getRow(j).elements();
                    while (e.hasMoreElements())
                    {
						String s = (e.nextElement().toString());
						s = s.replace(cDec,  '.');
						sb.append(s);
						// The counter is checked after appending, so the eighth value ends the row
						// without a trailing blank; the values are separated by single blanks.
						if (k++ >= 7)   // done, otherwise loop again
							break;
						sb.append(" ");
                    }
					sb.append(GlobalSettings.sLineTerminator);
                }
            }
        }
        return sb.toString();
    }

/** Get the polars in XML format.
 *
 * @return the polars as XML text
 */
    public String toXML()
	{
        // The separator is only replaced when it isn't already a dot.
        DecimalFormatSymbols theFormat = new DecimalFormatSymbols(GlobalSettings.theLocale);
        char cDec = theFormat.getDecimalSeparator();

        StringBuffer sb = new StringBuffer();
        if (nCurve > 0)
        {
			// write header
			sb.append("<?xml version=\"1.0\" encoding=\"" + GlobalSettings.sFileEncoding + "\"?>");
			sb.append(GlobalSettings.sLineTerminator);
			sb.append("<polar-exchange-file version=\"1.0\"");
			sb.append(" xmlns=\"http://www.polar-site.example/polar-schema\"");
			sb.append(" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"");
			sb.append(" xsi:schemaLocation=\"http://www.polar-site.example/polar-schema polar-schema.xsd\"");
			sb.append(">");
			sb.append(GlobalSettings.sLineTerminator);

			sb.append("<comment>The 'PolarBrowser' application, a reader and converter is available");
			sb.append(GlobalSettings.sLineTerminator);
			sb.append("in the software section at:");
			sb.append(GlobalSettings.sLineTerminator);
			sb.append("http://www.polar-site.example/airfoils/</comment>");
			sb.append(GlobalSettings.sLineTerminator);

			sb.append("<configurations>");
			sb.append(GlobalSettings.sLineTerminator);
			sb.append("<name>");
			MHTextField theGeometryText[] = theParent.theGeometryCard.theText;
			String sName = theGeometryText[GeometryCard.IDX_AIRFOILNAME].getText();
			// Degree signs become "deg" and markup characters are escaped; & must be replaced
			// first, otherwise the & of &lt; and &gt; would be escaped a second time.
			sName = sName.replaceAll("\u00B0", "deg");
			sName = sName.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
			sb.append(sName );
			sb.append("</name>");
			sb.append(GlobalSettings.sLineTerminator);
			
			sb.append("<configuration>");
			sb.append(GlobalSettings.sLineTerminator);
			sb.append("<name>airfoil polar</name>");
			sb.append(GlobalSettings.sLineTerminator);
			sb.append("<copyright>Copyright " + GlobalSettings.CopyrightMH + "</copyright>");
			sb.append(GlobalSettings.sLineTerminator);
			
			sb.append("<polars origin=\"JavaFoil\">");
			sb.append(GlobalSettings.sLineTerminator);

			for (int i = 0; i < nCurve; i++)
            {
                if (i == MAXPOLARS)
                {
                    ShowTooManyPolarsMessage();
                    break;
                }

                sb.append("<polar>");
				sb.append(GlobalSettings.sLineTerminator);

				sb.append(" <name>");
				String sPolarName = theTable[i].getAttribute("NAME");
				sPolarName = sPolarName.replaceAll("\u00B0", "deg");
				sPolarName = sPolarName.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
				sb.append(sPolarName);
                sb.append("</name>");
				sb.append(GlobalSettings.sLineTerminator);

				sb.append(" <type>constant Reynolds number</type>");
				sb.append(GlobalSettings.sLineTerminator);

				sb.append(" <reynoldsnumber>");

				// Reynolds and Mach come from the table attributes: RE was formatted during
				// analysis, MACH holds the text as entered.
				String sReynolds = theTable[i].getAttribute("RE");
				if (cDec != '.')
				{
					sReynolds = sReynolds.replace(cDec,  '.');
				}
				sb.append(sReynolds);
				sb.append("</reynoldsnumber>");
				sb.append(GlobalSettings.sLineTerminator);

				sb.append(" <machnumber>");
				String sMach = theTable[i].getAttribute("MACH");
				if (cDec != '.')
				{
					sMach = sMach.replace(cDec,  '.');
				}
				sb.append(sMach);
				sb.append("</machnumber>");
				sb.append(GlobalSettings.sLineTerminator);
				// Eleven variable names in the same order as the table columns, so each datapoint
				// below lists one value per variable.
				sb.append(" <variables>");
				sb.append(GlobalSettings.sLineTerminator);
                sb.append("  <variable>alpha</variable>");
				sb.append(GlobalSettings.sLineTerminator);
                sb.append("  <variable>Cl</variable>");
				sb.append(GlobalSettings.sLineTerminator);
                sb.append("  <variable>Cd</variable>");
				sb.append(GlobalSettings.sLineTerminator);
                sb.append("  <variable>Cm</variable>");
				sb.append(GlobalSettings.sLineTerminator);
                sb.append("  <variable>xtu</variable>");
				sb.append(GlobalSettings.sLineTerminator);
                sb.append("  <variable>xtl</variable>");
				sb.append(GlobalSettings.sLineTerminator);
                sb.append("  <variable>xsu</variable>");
				sb.append(GlobalSettings.sLineTerminator);
                sb.append("  <variable>xsl</variable>");
				sb.append(GlobalSettings.sLineTerminator);
                sb.append("  <variable>L/D</variable>");
				sb.append(GlobalSettings.sLineTerminator);
                sb.append("  <variable>A.C.</variable>");
				sb.append(GlobalSettings.sLineTerminator);
                sb.append("  <variable>C.P.</variable>");
				sb.append(GlobalSettings.sLineTerminator);
				sb.append(" </variables>");
				sb.append(GlobalSettings.sLineTerminator);

				sb.append(" <datapoints>");
				sb.append(GlobalSettings.sLineTerminator);
                // Starting at row 2 skips the two caption rows; each cell of a row becomes one
                // value element with a dot decimal.
                for (int j = 2; j < theTable[i].getRowCount(); j++)
                {
	                sb.append("  <datapoint>");
	                sb.append(GlobalSettings.sLineTerminator);

                    Enumeration e = theTable[i].getRow(j).elements();

                    while (e.hasMoreElements()) // rows
                    {
						sb.append("   <value>");
                    	String s = e.nextElement().toString();
						if (cDec != '.')
						{
							s = s.replace(cDec, '.');
						}
		                sb.append(s);
		                sb.append("</value>");
		                sb.append(GlobalSettings.sLineTerminator);
                    }
	                sb.append("  </datapoint>");
	                sb.append(GlobalSettings.sLineTerminator);
                }
                sb.append(" </datapoints>");
				sb.append(GlobalSettings.sLineTerminator);

                sb.append("</polar>");
				sb.append(GlobalSettings.sLineTerminator);
            }
            sb.append("</polars>");
			sb.append(GlobalSettings.sLineTerminator);
            sb.append("</configuration>");
			sb.append(GlobalSettings.sLineTerminator);
            sb.append("</configurations>");
			sb.append(GlobalSettings.sLineTerminator);
            sb.append("</polar-exchange-file>");
			sb.append(GlobalSettings.sLineTerminator);
		}
        return sb.toString();
    }
}
