package MH.JavaFoil;

import MH.AeroTools.Airfoils.AirfoilGeometry;
import MH.AeroTools.Airfoils.BoundaryLayer;
import MH.AeroTools.Airfoils.DoublePoint;
import MH.AeroTools.Airfoils.GroundEffectException;
import MH.AeroTools.Airfoils.PanelAnalysis;
import MH.AeroTools.Plot.XYCanvas;
import MH.AeroTools.Util.LayoutPanel;
import MH.AeroTools.Util.MHButton;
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
import java.util.prefs.Preferences;

/**
 This class implements the card for the analysis of the current airfoil. It allows
 the user the enter several wing loadings and a range of angles of attack to
 create a polar plot and to perform an analysis.

 It provides buttons for the Aircraft card. The card itself handles the
 action events triggered by the buttons.
 */
public class AircraftCard extends LayoutPanel
        implements ActionListener
{
    /**
     * Name of the aircraft card.
     */
    final static String CardName = "AircraftCard";
    /**
     * Maximum number of polars to display in table form.
     */
    private static final int MAXPOLARS = 10;
    /**
     * Stall model: CalcFoil.
     */
    public static final int SM_CALCFOIL = 0;
    /**
     * Stall model: Eppler.
     */
    public static final int SM_EPPLER = 1;
    /**
     * Stall model: none.
     */
    public static final int SM_NONE = 2;
    /**
     * Run the analysis.
     */
    MHButton theAnalyzeButton;
    /**
     * Button to copy the polars as text.
     */
    MHButton theCopyTextButton;
    /**
     * Button to save the polars to a file.
     */
    MHButton theSaveButton;
    /**
     * Button to print the diagrams.
     */
    MHButton thePrintButton;
    /**
     * List of text fields with input values.
     */
    TextField theText[];
    /**
     * Label for dialog display.
     */
    Label theLabel;
    /**
     * Choice for the surface roughness.
     */
    Choice theRoughness;
    /**
     * Panel for tab labels to select a polar to display in table form.
     */
    Panel theUpperTabPanel;
    /**
     * Panel for tab labels to select a polar to display in table form.
     */
    Panel theLowerTabPanel;
    /**
     * Panel for the two cards with the table display and the polar plot.
     */
    Panel theLeftCardStack;
    /**
     * Card layout for the two alternative displays: table output or Cl-Cd diagram.
     */
    CardLayout theLeftCardLayout;
    /**
     * Button to select the Cl-Cd diagram view.
     */
    TabButton theClCdButton;
    /**
     * Buttons to display a polar as a table.
     */
    TabButton theTableButton[];
    /**
     * The diagram to show the Cl-Cd polar.
     */
    XYCanvas theClCdPlot;
    /**
     * Tables to display various polars.
     */
    ScrolledTable theTable[];
    /**
     * Panel for the 4 cards with the Cl, Cm, upper and lower location plots.
     */
    Panel theRightCardStack;
    /**
     * Card layout for the four alternative diagram views.
     */
    CardLayout theRightCardLayout;
    /**
     * Component to select the Cl-Alfa diagram view.
     */
    TabButton theClAlfaButton;
    /**
     * Component to select the Cm-Alfa diagram view.
     */
    TabButton theCmAlfaButton;
    /**
     * Component to select the upper boundary layer transition location diagram view.
     */
    TabButton theUpperButton;
    /**
     * Component to select the lower boundary layer transition location diagram view.
     */
    TabButton theLowerButton;
    /**
     * The diagram to show the Cl-Alfa polar.
     */
    XYCanvas theClAlfaPlot;
    /**
     * The diagram to show the Cm-Alfa polar.
     */
    XYCanvas theCmAlfaPlot;
    /**
     * The diagram to show the upper boundary layer locations.
     */
    XYCanvas theUXPlot;
    /**
     * The diagram to show the lower boundary layer locations.
     */
    XYCanvas theLXPlot;
    /**
     * Checkbox indicating that subsequent polars shall be added to a former plot.
     */
    Checkbox theNewPlotCB;
    /**
     * Choice box for the stall model.
     */
    Choice theStallModel;
    /**
     * Choice for the boundary layer tranistion model.
     */
    Choice theTransitionModel;
    /**
     * Indicates that a plot exists and an additional polar may be added to it.
     */
    private boolean AnalysisPlots;
    /**
     * Polar curves are counted as they are drawn.
     */
    int nCurve;
    /**
     * Reference to the main application object.
     */
    JavaFoil theParent;
    /**
     * Auotmatic scaling: minimum alfa in plot.
     */
    private double AlMin;
    /**
     * Auotmatic scaling: maximum alfa in plot.
     */
    private double AlMax;
    /**
     * Auotmatic scaling: alfa tic spacing.
     */
    private double AlStep;
    /**
     * Auotmatic scaling: minimum Cl in plot.
     */
    private double ClMin;
    /**
     * Auotmatic scaling: maximum Cl in plot.
     */
    private double ClMax;
    /**
     * Auotmatic scaling: Cl tic spacing.
     */
    private double ClStep;
    /**
     * Auotmatic scaling: minimum Cd in plot.
     */
    private double CdMin;
    /**
     * Auotmatic scaling: maximim Cd in plot.
     */
    private double CdMax;
    /**
     * Auotmatic scaling: Cd tic spacing.
     */
    private double CdStep;
    /**
     * Auotmatic scaling: minimim Cm in plot.
     */
    private double CmMin;
    /**
     * Auotmatic scaling: maximim Cm in plot.
     */
    private double CmMax;
    /**
     * Auotmatic scaling: Cm tic spacing.
     */
    private double CmStep;
    /**
     * Fixed height for all plot canvas objects.
     */
    final static int CanvasHeight = 400;
    /**
     * This constant identifies the field 'first WL' in the array of text fields.
     */
    static final int IDX_WL_FIRST = 0;
    /**
     * This constant identifies the field 'last WL' in the array of text fields.
     */
    static final int IDX_WL_LAST = 1;
    /**
     * This constant identifies the field 'WL step' in the array of text fields.
     */
    static final int IDX_WL_DELTA = 2;
    /**
     * This constant identifies the field 'first Alfa' in the array of text fields.
     */
    static final int IDX_ANGLE_FIRST = 3;
    /**
     * This constant identifies the field 'last Alfa' in the array of text fields.
     */
    static final int IDX_ANGLE_LAST = 4;
    /**
     * This constant identifies the field 'Alfa step' in the array of text fields.
     */
    static final int IDX_ANGLE_DELTA = 5;
    /**
     * This constant identifies the field TU in the array of text fields.
     */
    static final int IDX_TU = 6;
    /**
     * This constant identifies the field TL in the array of text fields.
     */
    static final int IDX_TL = 7;
    /**
     * This constant identifies the field chord length in the array of text fields.
     */
    static final int IDX_CHORD = 8;
    /**
     * Maximum number of text fields.
     */
    static final int IDX_MAXFIELDS = IDX_CHORD + 1;

    /**
     * The constructor creates a panel with the ceontent of the polar card.
     * @param jfParent JavaFoil object (needed for callbacks of <code>ActionListener</code> objects).
     * @param BackColor Color the card uses as a background color.
     */
    AircraftCard(JavaFoil jfParent, Color BackColor)
    {
        super("Aircraft", GlobalSettings.getLocalString("AIRCRAFTTITLE"),
                IDX_MAXFIELDS, false);

        // format for numbers
        NumberFormat theFormat = NumberFormat.getInstance
                (GlobalSettings.theLocale);
        theFormat.setMinimumFractionDigits(3);
        theFormat.setMaximumFractionDigits(3);

        theParent = jfParent;
        AnalysisPlots = false;
        nCurve = 0;
        // initial empty bounds for all plots
        AlMin = -10;
        AlMax = +10;
        AlStep = 10;
        ClMin = -0.5;
        ClMax = +1.0;
        ClStep = 0.5;
        CdMin = 0.0;
        CdMax = 0.05;
        CdStep = 0.01;
        CmMin = -0.2;
        CmMax = +0.2;
        CmStep = 0.1;

        // create an array of text components
        theText = new TextField[IDX_MAXFIELDS];
        // create enough panels for tables
        theTable = new ScrolledTable[MAXPOLARS];

        //======== lowest WL
        // center label in grid
        theLabel = new Label(GlobalSettings.getLocalString("MS_0") + ":");
        theLabel.setName(":MS_0");
        addConstrained(theLabel, 0, nRow);
        //center label in grid
        theText[IDX_WL_FIRST] = new TextField("20", 10);
        addConstrained(theText[IDX_WL_FIRST], 1, nRow);
        // center label in grid
        theLabel = new Label("[kg/m\u00b2]");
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
        theLabel = new Label("[\u00b0]");
        addConstrained(theLabel, 8, nRow);
        nRow++;

        //======== highest WL
        // center label in grid
        theLabel = new Label(GlobalSettings.getLocalString("MS_1") + ":");
        theLabel.setName(":MS_1");
        addConstrained(theLabel, 0, nRow);
        //center label in grid
        theText[IDX_WL_LAST] = new TextField("100", 10);
        addConstrained(theText[IDX_WL_LAST], 1, nRow);
        // center label in grid
        theLabel = new Label("[kg/m\u00b2]");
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
        theLabel = new Label("[\u00b0]");
        addConstrained(theLabel, 8, nRow);
        nRow++;

        //======== WL step
        // center label in grid
        theLabel = new Label(GlobalSettings.getLocalString("MS_D") + ":");
        theLabel.setName(":MS_D");
        addConstrained(theLabel, 0, nRow);
        //center label in grid
        theText[IDX_WL_DELTA] = new TextField("20", 10);
        addConstrained(theText[IDX_WL_DELTA], 1, nRow);
        // center label in grid
        theLabel = new Label("[kg/m\u00b2]");
        addConstrained(theLabel, 2, nRow);

        theLabel = new Label(GlobalSettings.getLocalString("CHORD") + ":");
        theLabel.setName(":CHORD");
        addConstrained(theLabel, 3, nRow);
        theText[IDX_CHORD] = new TextField("1", 10);
        addConstrained(theText[IDX_CHORD], 4, nRow);
        theLabel = new Label("[m]");
        addConstrained(theLabel, 5, nRow);

        theLabel = new Label(GlobalSettings.getLocalString("ALFA_D") + ":");
        theLabel.setName(":ALFA_D");
        addConstrained(theLabel, 6, nRow);
        theText[IDX_ANGLE_DELTA] = new TextField("1", 5);
        addConstrained(theText[IDX_ANGLE_DELTA], 7, nRow);
        theLabel = new Label("[\u00b0]");
        addConstrained(theLabel, 8, nRow);
        nRow++;


        theLabel = new Label(GlobalSettings.getLocalString("ROUGHNESS") + ":");
        theLabel.setName(":ROUGHNESS");
        addConstrained(theLabel, 0, nRow, 1);
        theRoughness = new Choice();
        theRoughness.add(GlobalSettings.getLocalString("ROUGH_0"));
        theRoughness.add(GlobalSettings.getLocalString("ROUGH_1"));
        theRoughness.add(GlobalSettings.getLocalString("ROUGH_2"));
        theRoughness.add(GlobalSettings.getLocalString("ROUGH_3"));
        addConstrained(theRoughness, 1, nRow, 2);
        nRow++;

        // create Tabbed panel to display different polars
        // These tabbed panels are global, because they are populated as curves
        // are created after the analysis.
        // upper panel: buttons 6 to 10
        theUpperTabPanel = new Panel();
        addConstrained(theUpperTabPanel, 0, nRow, 6);
        nRow++;

        // lower panel: startup with diagram button, add the first 5 series
        theLowerTabPanel = new Panel(new FlowLayout(FlowLayout.CENTER, 0, 0));

        theClCdButton = new TabButton(GlobalSettings.getLocalString("DRAGPLOT"),
                BackColor);
        theClCdButton.setName("DRAGPLOT");
        theLowerTabPanel.add(theClCdButton);
        theClCdButton.addActionListener(this);

        theTableButton = new TabButton[MAXPOLARS];
        theClCdButton.setActive(true);
        addConstrained(theLowerTabPanel, 0, nRow, 6);


        // create panel to select alternatice views and canvas objects
        // panel to select alternative views
        Panel thePanel = new Panel(new FlowLayout(FlowLayout.CENTER, 0, 0));

        theClAlfaButton = new TabButton(GlobalSettings.getLocalString("LIFT"),
                BackColor);
        theClAlfaButton.setName("LIFT");
        thePanel.add(theClAlfaButton);
        theClAlfaButton.addActionListener(this);

        theCmAlfaButton = new TabButton(GlobalSettings.getLocalString("MOMENT"),
                BackColor);
        theCmAlfaButton.setName("MOMENT");
        thePanel.add(theCmAlfaButton);
        theCmAlfaButton.addActionListener(this);

        theUpperButton = new TabButton(GlobalSettings.getLocalString("UPPER"),
                BackColor);
        theUpperButton.setName("UPPER");
        thePanel.add(theUpperButton);
        theUpperButton.addActionListener(this);

        theLowerButton = new TabButton(GlobalSettings.getLocalString("LOWER"),
                BackColor);
        theLowerButton.setName("LOWER");
        thePanel.add(theLowerButton);
        theLowerButton.addActionListener(this);

        // preselect diagram Cl-Alfa
        theClAlfaButton.setActive(true);
        addConstrained(thePanel, 6, nRow, 3);
        nRow++;

        //======= the left card stack is occupied from the outset: diagram or table
        theLeftCardStack = new Panel();
        theLeftCardLayout = new CardLayout();
        theLeftCardStack.setLayout(theLeftCardLayout);

        // create the plot to show the Cl-Cd polar
        theClCdPlot = new XYCanvas();
        theClCdPlot.setPreferredSize(500, CanvasHeight);
        // add to card stack
        theLeftCardStack.add("CLCDPLOT", theClCdPlot);

        addConstrained(theLeftCardStack, 0, nRow, 6);


        //======= the right card stack
        theRightCardStack = new Panel();
        theRightCardLayout = new CardLayout();
        theRightCardStack.setLayout(theRightCardLayout);


        // create the plot to show Cl-Alfa polar
        theClAlfaPlot = new XYCanvas();
        theClAlfaPlot.setPreferredSize(300, CanvasHeight);
        // add to card stack
        theRightCardStack.add("CLAL", theClAlfaPlot);

        // create the plot to show Cm-Alfa polar
        theCmAlfaPlot = new XYCanvas();
        theCmAlfaPlot.setPreferredSize(300, CanvasHeight);
        // add to card stack
        theRightCardStack.add("CMAL", theCmAlfaPlot);

        // create the plot to show transition points UPPER
        theUXPlot = new XYCanvas();
        theUXPlot.setPreferredSize(300, CanvasHeight);
        // add to card stack
        theRightCardStack.add("UX", theUXPlot);

        // create the plot to show transition points LOWER
        theLXPlot = new XYCanvas();
        theLXPlot.setPreferredSize(300, CanvasHeight);
        // add to card stack
        theRightCardStack.add("LX", theLXPlot);

        addConstrained(theRightCardStack, 6, nRow, 3);
        nRow++;

        // add checkbox to allow plotting of a new series at the old place
        theNewPlotCB = new Checkbox(GlobalSettings.getLocalString("ADDPLTS"));
        theNewPlotCB.setName("ADDPLTS");
        addConstrained(theNewPlotCB, 0, nRow, 1);
        // stall model
        theLabel = new Label(GlobalSettings.getLocalString("STALLMODEL") + ":");
        theLabel.setName(":STALLMODEL");
        theLabel.setAlignment(Label.RIGHT);
        addConstrained(theLabel, 1, nRow, 1);
        theStallModel = new Choice();
        theStallModel.add(GlobalSettings.getLocalString("SM_1"));
        theStallModel.add(GlobalSettings.getLocalString("SM_2"));
        theStallModel.add(GlobalSettings.getLocalString("SM_3"));
        theStallModel.select(0);
        addConstrained(theStallModel, 2, nRow, 1);
        // transition model
        theLabel = new Label(GlobalSettings.getLocalString("TRANSITIONMODEL") + ":");
        theLabel.setName(":TRANSITIONMODEL");
        theLabel.setAlignment(Label.RIGHT);
        addConstrained(theLabel, 3, nRow, 1);
        theTransitionModel = new Choice();
        theTransitionModel.add(GlobalSettings.getLocalString("TM_1"));
        theTransitionModel.add(GlobalSettings.getLocalString("TM_2"));
        theTransitionModel.add(GlobalSettings.getLocalString("TM_3"));
        theTransitionModel.add(GlobalSettings.getLocalString("TM_4"));
        theTransitionModel.add(GlobalSettings.getLocalString("TM_5"));
        theTransitionModel.add(GlobalSettings.getLocalString("TM_6"));
        theTransitionModel.add(GlobalSettings.getLocalString("TM_7"));
        theTransitionModel.add(GlobalSettings.getLocalString("TM_8"));
        theTransitionModel.add(GlobalSettings.getLocalString("TM_9"));
        theTransitionModel.select(0);
        addConstrained(theTransitionModel, 4, nRow, 3);
        nRow++;

        // create a panel so that the buttons can be centered im the last row
        thePanel = new Panel();
        thePanel.setLayout(new FlowLayout());
        addConstrained(thePanel, 0, nRow, IDX_MAXFIELDS);

        // the Analyze button
        theAnalyzeButton = new MHButton(GlobalSettings.getLocalString("ANALYZE"));
        theAnalyzeButton.setName("ANALYZE");
        thePanel.add(theAnalyzeButton);
        theAnalyzeButton.addActionListener(this);

        // copy to clipboard button
        theCopyTextButton = new MHButton(GlobalSettings.getLocalString("COPYTEXT"));
        theCopyTextButton.setName("COPYTEXT");
        thePanel.add(theCopyTextButton);
        theCopyTextButton.addActionListener(this);

        // save button
        theSaveButton = new MHButton(GlobalSettings.getLocalString("SAVE"));
        theSaveButton.setName("SAVE");
        thePanel.add(theSaveButton);
        theSaveButton.addActionListener(this);

        // print button
        thePrintButton = new MHButton(GlobalSettings.getLocalString("PRINT"));
        thePrintButton.setName("PRINT");
        thePanel.add(thePrintButton);
        thePrintButton.addActionListener(this);

        thePanel.setBackground(GlobalSettings.CommandBarColor);
        nRow++;

        //======== show all on this card
        setBackground(BackColor);
        validate();
    }
    /**
    * Here all scripts are processed that aim at this panel.
    * @param sCommand textual description of requested action (no spaces).
    * @param sArguments String vector of script function arguments.
    * @return boolean: <code>true</code> if the command is executed successfully,
    * <code>false</code> if an error occurs.
    */

    public boolean runScript(String sCommand, String[] sArguments)
    {

        boolean bSuccess = false;

        try
        {
            if (sCommand.equals("CopyText"))
            {
                bSuccess = actionCopyText();
            }
            else if (sCommand.equals("Save"))
            {
                bSuccess = actionFileSave(sArguments[0]);
            }
            else if (sCommand.equals("Print"))
            {
                bSuccess = actionPrint();
            }
            else if (sCommand.equals("Analyze"))
            {
                // the sArguments array contains a fixed number of elements

                // we call the internal Analyze/Calculate method
                // since we cannot assume that the original values will still
                // be in the text fields, we have to add the default values together
                // with the other arguments from the script line
                if (sArguments.length == 11)
                    bSuccess = actionAnalyze(sArguments[0], sArguments[1], sArguments[2],
                            sArguments[3], sArguments[4], sArguments[5],
                            sArguments[6], sArguments[7], sArguments[8],
                            sArguments[9], sArguments[10],
                            theParent.getDensityText(), theParent.getViscosityText(), theParent.getMachText(), theParent.getGroundEffectText(), theParent.getHeightOverSpanText(), theParent.getStallModelText(), theParent.getTransitionModelText(), theParent.getAspectRatioText(), theParent.getRotationCenterXText(), theParent.getRotationCenterYText(), theParent.getRotationOmegaText(),
                            theParent.getPivotXText(), theParent.getPivotYText(), theParent.getSweepAngleText());
            }
            else if (sCommand.equals("SaveImage"))
            {
                // format, filename, type (e.g. Cd, Cl, Cm, Upper, Lower)
                if (sArguments.length == 3)
                    bSuccess = actionImageSave(sArguments[0], sArguments[1], sArguments[2]);
            }
        } catch (Exception theException)
        {
        }

        return bSuccess;

    }
    /**
    This method copies the tables of all polars
    into the clipboard.
    @return boolean: always <code>true</code>.
     */
    private boolean actionCopyText()
    {
        String s = toString();

        // An empty text means no curve exists. The method still returns true, so the action gets
        // recorded in the script.
        if (s.length() > 0)
        {
            // Line terminators are converted for the clipboard, so other applications see the line
            // breaks they expect.
            s = s.replaceAll(GlobalSettings.sLineTerminator, GlobalSettings.sClipboardLineTerminator);
            Clipboard theClipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            theClipboard.setContents(new StringSelection(s), null);
        } else
        {
            MessageBox mb = new MessageBox(new Frame(),
                    GlobalSettings.getLocalString("ERR_CAPTION"),
                    GlobalSettings.getLocalString("ERR_NOPOL"),
                    false);
            mb.setVisible(true);
        }
        return true;

    }
    /**
     * Implements saving of the polar table to a file. Depending on the extension the polars
     * are written as PEF, XML or plain text.
     * @param sFilePath Complete path including filename.
     * @return boolean: <code>true</code>: output was successful, <code>false</code>: exception.
     */
    private boolean actionFileSave(String sFilePath)
    {
        boolean bReturn = false;

        // if the file path string is quoted, strip the quotes
        sFilePath = GlobalSettings.StripQuotes(sFilePath);

        try
        {
            String PolarText;

            // The format is chosen from the extension found anywhere in the path after the first
            // character. The comparison is case-insensitive, and .pef is checked before .xml.
            if (sFilePath.toLowerCase().indexOf(".pef") > 0)
                PolarText = toPEF();
            else if (sFilePath.toLowerCase().indexOf(".xml") > 0)
                PolarText = toXML();
            else
                PolarText = this.toString();

            FileOutputStream fos = new FileOutputStream(sFilePath);
            OutputStreamWriter bw = new OutputStreamWriter(fos,
                    GlobalSettings.sFileEncoding);
            // The PrintWriter is closed only on success. If an IOException happens after the
            // stream is opened, the stream stays open.
            PrintWriter out = new PrintWriter(bw);
            // Write polar table and preamble to file
            out.println(PolarText);
            out.close();
            bReturn = true;
        } catch (IOException theIOException)
        {
            // problem with opening or writing file
            MessageBox mb = new MessageBox(new Frame(),
                    GlobalSettings.getLocalString("ERR_CAPTION"),
                    GlobalSettings.getLocalString("ERR_WRITE"),
                    false);
            mb.setVisible(true);
        }

        return bReturn;

    }
    /**
     * This method prints the airfoil name and the diagrams of this card
     * onto one page. The diagrams are scaled to fit the page format.
     * @return boolean: <code>true</code> if the page was printed.
     */
    private boolean actionPrint()
    {
        boolean bReturn = false;

        try
        {
            Frame theFrame = new Frame("PrintFrame");

            PrintJob thePrinter
                    = Toolkit.getDefaultToolkit().
                    getPrintJob(theFrame, GlobalSettings.getLocalString("AIRCRAFT"), null);
            // show the wait cursor
            setCursor(new Cursor(Cursor.WAIT_CURSOR));

            NumberFormat theFormat = NumberFormat.getInstance
                    (GlobalSettings.theLocale);
            theFormat.setGroupingUsed(false);

            // get printer graphics
            Graphics g = thePrinter.getGraphics();
            int x = GlobalSettings.LEFT_BORDER;
            // define upper margin
            int y = 40;
            y = GlobalSettings.PrintHeader(g, thePrinter.getPageDimension(),
                    x, y, GlobalSettings.getLocalString("AIRCRAFTTITLE"));
            g.setColor(Color.black);
            g.setFont(new Font("SansSerif", Font.PLAIN, 16));
            FontMetrics fm = g.getFontMetrics();

            // show name of airfoil
            g.drawString(theParent.theGeometryCard.theText[GeometryCard.IDX_AIRFOILNAME].getText(),
                    x, y);
            y += fm.getHeight();
            y += 5;

            // now we know exactly the required height for the header
            double dHScale = (double) (thePrinter.getPageDimension().width - 100) /
                    (double) theClCdPlot.getSize().width;
            // Each diagram row gets one third of the page height that remains below the header
            // (minus a 50 pt margin). The same scale is used for all plots, so the layout keeps
            // its proportions.
            double dVScale = 0.333 *
                    (double) (thePrinter.getPageDimension().height - y - 50) /
                    (double) theClCdPlot.getSize().height;
            double dScale = Math.min(dHScale, dVScale);

            Dimension theSize = theClCdPlot.getSize();
            theSize.width = (int) (theSize.width * dScale);
            theSize.height = (int) (theSize.height * dScale);
            Rectangle theRect = new Rectangle((thePrinter.getPageDimension().width -
                    theSize.width) / 2, y, theSize.width, theSize.height);
            // draw a caption (Cl/Cd)
            g.setFont(new Font("SansSerif", Font.PLAIN, 9));
            fm = g.getFontMetrics();

            g.drawString(GlobalSettings.getLocalString("CL") + " (" +
                    GlobalSettings.getLocalString("CD") + ")", theRect.x + 20,
                    theRect.y + fm.getHeight());
            // The plot is invalidated before it is rendered to the printer, so it renders at the
            // new size. It is invalidated again afterward, so the screen is redrawn at its own
            // size.
            theClCdPlot.setInvalid();
            theClCdPlot.RenderImage(g, theRect, false);
            theClCdPlot.setInvalid();
            y += theSize.height;

            theSize = theClAlfaPlot.getSize();
            theSize.width = (int) (theSize.width * dScale);
            theSize.height = (int) (theSize.height * dScale);
            theRect = new Rectangle((thePrinter.getPageDimension().width -
                    2 * theSize.width) / 2, y, theSize.width, theSize.height);
            // draw a caption (Cl/Alfa)
            g.drawString(GlobalSettings.getLocalString("CL") + " (" +
                    GlobalSettings.sLCAlfa[GlobalSettings.PrinterCharset] + ")",
                    theRect.x + 20, theRect.y + fm.getHeight());
            theClAlfaPlot.setInvalid();
            theClAlfaPlot.RenderImage(g, theRect, false);
            theClAlfaPlot.setInvalid();
            theRect.translate(theSize.width, 0);

            // draw a caption (Cm/Alfa)
            g.drawString(GlobalSettings.getLocalString("CM") + " (" +
                    GlobalSettings.sLCAlfa[GlobalSettings.PrinterCharset] + ")",
                    theRect.x + 20, theRect.y + fm.getHeight());
            theCmAlfaPlot.setInvalid();
            theCmAlfaPlot.RenderImage(g, theRect, false);
            theCmAlfaPlot.setInvalid();
            y += theSize.height;

            theRect.translate(-theSize.width, theSize.height);

            // draw a caption
            g.drawString(GlobalSettings.getLocalString("UP_SUR"),
                    theRect.x + 20, theRect.y + fm.getHeight());
            theUXPlot.setInvalid();
            theUXPlot.RenderImage(g, theRect, false);
            theUXPlot.setInvalid();
            theRect.translate(theSize.width, 0);

            // draw a caption
            g.drawString(GlobalSettings.getLocalString("LO_SUR"),
                    theRect.x + 20, theRect.y + fm.getHeight());
            theLXPlot.setInvalid();
            theLXPlot.RenderImage(g, theRect, false);
            theLXPlot.setInvalid();
            y += theSize.height + 10;

            GlobalSettings.PrintFooter(g, thePrinter.getPageDimension());

            // finish the page
            thePrinter.finalize();
            bReturn = true;

        } catch (NullPointerException theException)
        {
            // no print job available
        }

        theParent.setStatusMessage(GlobalSettings.getLocalString("READY"));
        setCursor(Cursor.getDefaultCursor());

        return bReturn;
    }
    /**
     * This method analyzes the current airfoil and stores polar
     * values into the polar table. The method first switches the
     * mouse cursor into wait state. All text fields are read and converted
     * to Double values. Those are checked for valid range. If everything
     * is ok, the data is passed to a new PanelAnalysis object that does the
     * calculation.
     * Note: the arguments are strings since we do not want to handle all
     * conversion separately for script and GUI calls and all conversions should
     * reside in the same method depending on THIS locale.
     * @param sWLFirst String for starting WL.
     * @param sWLLast String for ending WL.
     * @param sWLDelta String for WL step distance.
     * @param sAlfaFirst String for starting angle of attack.
     * @param sAlfaLast String for ending angle of attack.
     * @param sAlfaDelta String for angle of attack step distance.
     * @param sTransUpper String for a fixed transition location on the upper side of the airfoil.
     * The value is a percentage of the chord.
     * @param sTransLower String for a fixed transition location on the lower side of the airfoil.
     * The value is a percentage of the chord.
     * @param sRoughness Roughness index.
     * @param sAddToPlot "1" if the new curves shall be added to the existing plots.
     * @param sChord String for the chord length.
     * @param sDensity String for the density of air.
     * @param sViscosity String for the kinematic viscosity value of air.
     * @param sMach String for the mach number.
     * @param sGroundEffect String for the ground effect code: 1 = ground effect simulation, 2 = Froude effect.
     * @param sHeightToSpan String for the ratio of height above ground to span.
     * @param sStallModel String for the stall model code.
     * @param sTransitionModel String for the choice of the boundary layer transition model.
     * @param sAspectRatio String for entering the aspect ratio.
     * @param sRotationCenterX String for the x coordinate of the center of rotation.
     * @param sRotationCenterY String for the y coordinate of the center of rotation.
     * @param sRotationOmega String for the rate of rotation.
     * @param sPivotX String for the pivotal position (in % chord length in x);
     * @param sPivotY String for the pivotal position (in % chord length in y);
     * @param sSweepAngle String for the sweep angle.
     * @return boolean: <code>true</code> if analysis was successful.
     */
    boolean actionAnalyze(String sWLFirst, String sWLLast, String sWLDelta,
            String sAlfaFirst, String sAlfaLast,
            String sAlfaDelta, String sTransUpper, String sTransLower,
            String sRoughness, String sAddToPlot, String sChord,
            String sDensity, String sViscosity, String sMach, String sGroundEffect, String sHeightToSpan, String sStallModel, String sTransitionModel, String sAspectRatio, String sRotationCenterX, String sRotationCenterY, String sRotationOmega,
            String sPivotX, String sPivotY, String sSweepAngle)
    {
        boolean bReturn = false;
        // show the wait cursor
        setCursor(new Cursor(Cursor.WAIT_CURSOR));
        try
        {

            // format for numbers
            NumberFormat theFormat = NumberFormat.getInstance
                    (GlobalSettings.theLocale);
            theFormat.setGroupingUsed(false);

            // roughness index
            int nRoughness = Integer.valueOf(sRoughness).intValue();
            // consider ground Effect
            boolean bGroundEffect = sGroundEffect.equals("1");
            // consider Froude effects
            boolean bFroudeEffect = sGroundEffect.equals("2");
            int nStallModel = Integer.valueOf(sStallModel).intValue();
            int nTransitionModel = Integer.valueOf(sTransitionModel).intValue();
            boolean AddToPlot = sAddToPlot.equals("1");
            double WL_First = theFormat.parse(sWLFirst).doubleValue();
            double WL_Last = theFormat.parse(sWLLast).doubleValue();
            double WL_Step = theFormat.parse(sWLDelta).doubleValue();
            double dChord = theFormat.parse(sChord).doubleValue();
            double dDensity = theFormat.parse(sDensity).doubleValue();
            double dViscosity = theFormat.parse(sViscosity).doubleValue();
            double dHeightToSpan = theFormat.parse(sHeightToSpan).doubleValue();
            // The pivot is entered in percent of chord and converted to a fraction (25 → 0.25).
            DoublePoint ptPivot = new DoublePoint(0.01 * theFormat.parse(sPivotX).doubleValue(), 0.01 * theFormat.parse(sPivotY).doubleValue());
            double sweepAngle = Math.toRadians(theFormat.parse(sSweepAngle).doubleValue());


            int nWLSteps;
            int nAlfaSteps;
            int nValue;

            // we need at least a value different from zero to avoid div by zero
            if (dChord < 1e-6)
                dChord = 1.0;

            // calculate here the number of steps
            // if the step values are too small, then we only will loop once
            if (Math.abs(WL_Step) <= 1.0e-6)
                WL_Step = WL_Last - WL_First;
            // if WLLast < WLFirst we must use negative steps
            if (WL_Last < WL_First)
                WL_Step = -1.0 * Math.abs(WL_Step);
            // round down to next integer to avoid exceeding the range
            // because of rounding errors we increase it by 0.1, that makes
            // differences smaller than 0.1 inconsistent: 0.1/0.2 yields 1 steps,
            // 0.1/0.1 -> 2 steps, 0.1/0.01 -> 11steps
            nWLSteps = 1 + (int) (0.1 + ((WL_Last - WL_First) / WL_Step));

            double Alfa_First = Math.toRadians(theFormat.parse(sAlfaFirst).doubleValue());
            double Alfa_Last = Math.toRadians(theFormat.parse(sAlfaLast).doubleValue());
            double Alfa_Step = Math.toRadians(theFormat.parse(sAlfaDelta).doubleValue());
            // The same zero-step and direction rules apply to alpha, after the angles are
            // converted to radians.
            if (Math.abs(Alfa_Step) <= 1.0e-6)
                Alfa_Step = Alfa_Last - Alfa_First;
            // if AlfaLast < AlfaFirst we must use negative steps
            if (Alfa_Last < Alfa_First)
                Alfa_Step = -1.0 * Math.abs(Alfa_Step);
            // nAlfaSteps must equal ValueCount computed below from the same expression. The arrays
            // are sized with ValueCount and filled nAlfaSteps times, so changing one formula
            // without the other overruns the arrays.
            nAlfaSteps = 1 + (int) (0.1 + ((Alfa_Last - Alfa_First) / Alfa_Step));

            // transition points are locations on the chord
            double xTU = 0.01 * theFormat.parse(sTransUpper).doubleValue();
            double xTL = 0.01 * theFormat.parse(sTransLower).doubleValue();
            double dMachNumber = theFormat.parse(sMach).doubleValue();
            double dAspectRatio = theFormat.parse(sAspectRatio).doubleValue();
            // do not accept unrealisticly large numbers
            if ((dAspectRatio > 999.0) || (dAspectRatio < 0.01))
                dAspectRatio = 0.0;
            DoublePoint ptCenterOfRotation = new DoublePoint(theFormat.parse(sRotationCenterX).doubleValue(), theFormat.parse(sRotationCenterY).doubleValue());
            double dRotationOmega = theFormat.parse(sRotationOmega).doubleValue();

            MessageBox theMessage = null;
            // check range of inputs
            if (nAlfaSteps > 401)
            {
                theMessage = new MessageBox(new Frame(),
                        GlobalSettings.getLocalString("ERR_CAPTION"),
                        GlobalSettings.getLocalString("ERR_ALFAS"),
                        false);

                theText[IDX_ANGLE_FIRST].setText("0");
                theText[IDX_ANGLE_LAST].setText("10");
                theText[IDX_ANGLE_DELTA].setText("1");
            } else if (nWLSteps > 21)
            {
                theMessage = new MessageBox(new Frame(),
                        GlobalSettings.getLocalString("ERR_CAPTION"),
                        GlobalSettings.getLocalString("ERR_RENOS"),
                        false);

                theText[IDX_WL_FIRST].setText("20");
                theText[IDX_WL_LAST].setText("100");
                theText[IDX_WL_DELTA].setText("20");

            }
            if (theMessage != null)
            {
                theMessage.setVisible(true);
                // go directly to exception handler
                throw new Exception("range");
            }

            // the airfoil must contain at least one element
            if (theParent.theAirfoil.getElementCount() > 0)
            {

                // get the elements selected for the analysis
                int[] nSelectedElements = theParent.theModifyCard.getSelectedElements();
                if (nSelectedElements.length > 0)
                {
                    // make a foil copy to avoid changing the original data
                    AirfoilGeometry theAirfoil = new AirfoilGeometry(theParent.theAirfoil);
                    theAirfoil.setGroundEffect(bGroundEffect);
                    theAirfoil.setFroudeEffect(bFroudeEffect);
                    PanelAnalysis theAnalysis = new PanelAnalysis(theAirfoil);
                    theAnalysis.setMach(dMachNumber);
                    theAnalysis.setPivot(ptPivot);
                    theAnalysis.setSweepAngle(sweepAngle);
                    theAnalysis.setRotation(ptCenterOfRotation, dRotationOmega);
                    // get the name string from the airfoil object
                    String sName = theAirfoil.getName();

                    // if we want to keep the plot from the former series,
                    // we must check if the new curve is about
                    // the same airfoil (name)
                    if ((AddToPlot) && (AnalysisPlots))
                    {
                        // restore old name and compare with new:
                        String sCurrent = theClCdPlot.getCaption();
                        String sNew = sName;

                        // we only want to compare the last part of the string
                        int nLast = sCurrent.lastIndexOf(",");
                        if (nLast > -1)
                        {
                            sCurrent = sCurrent.substring(nLast + 2);
                        }
                        if (!sCurrent.equals(sNew))
                        {
                            // if the names are NOT the same append the new
                            // name to the old one
                            sCurrent = theClCdPlot.getCaption();
                            theClCdPlot.setCaption(sCurrent + ", " + sNew);
                        }
                    } else
                    {
                        // if the new curve shall start a new set of curves
                        // and a previous set of curves should be discarded
                        // delete all old curves and table buttons and
                        // reinitialize focus area
                        AlMin = -10;
                        AlMax = +10;
                        AlStep = 10;
                        ClMin = -0.5;
                        ClMax = +1.0;
                        ClStep = 0.5;
                        CdMin = 0.0;
                        CdMax = 0.05;
                        CdStep = 0.01;
                        CmMin = -0.2;
                        CmMax = +0.2;
                        CmStep = 0.1;

                        // re-initialize the plot to show the Cl-Cd polar
                        theClCdPlot.removeAll();
                        // leave space for axis and ticmarks
                        theClCdPlot.setInsets(0.1, 0.1, 0.1, 0.1);
                        // all series will have the same axis
                        theClCdPlot.setScale(CdMin, CdMax, ClMin, ClMax);
                        theClCdPlot.setAxis('x', CdStep, 0.005, 3,
                                GlobalSettings.getLocalString("C_D"));
                        theClCdPlot.setAxis('y', ClStep, 0.1, 1,
                                GlobalSettings.getLocalString("C_L"));
                        theClCdPlot.setAxisVisible('x', true);
                        theClCdPlot.setAxisVisible('y', true);
                        theClCdPlot.setGridVisible('x', true);
                        theClCdPlot.setGridVisible('y', true);
                        // always show the legend, because there may be a lot of series
                        theClCdPlot.setLegendVisible(true);
                        // set the title to the name
                        theClCdPlot.setCaption(sName);

                        // initialize diagram for Cl-Alfa polar
                        theClAlfaPlot.removeAll();
                        theClAlfaPlot.setInsets(0.1, 0.1, 0.1, 0.1);
                        theClAlfaPlot.setScale(AlMin, AlMax, ClMin, ClMax);
                        theClAlfaPlot.setAxis('x', AlStep, 5.0, 1,
                                GlobalSettings.sLCAlfa[GlobalSettings.SYM_UNICODE]);
                        theClAlfaPlot.setAxis('y', ClStep, 0.1, 1,
                                GlobalSettings.getLocalString("C_L"));
                        theClAlfaPlot.setAxisVisible('x', true);
                        theClAlfaPlot.setAxisVisible('y', true);
                        theClAlfaPlot.setGridVisible('x', true);
                        theClAlfaPlot.setGridVisible('y', true);

                        // initialize diagram for Cm-Alfa polar
                        theCmAlfaPlot.removeAll();
                        theCmAlfaPlot.setInsets(0.1, 0.1, 0.1, 0.1);
                        theCmAlfaPlot.setScale(AlMin, AlMax, CmMin, CmMax);
                        theCmAlfaPlot.setAxis('x', AlStep, 5.0, 1,
                                GlobalSettings.sLCAlfa[GlobalSettings.SYM_UNICODE]);
                        theCmAlfaPlot.setAxis('y', CmStep, 0.05, 1,
                                GlobalSettings.getLocalString("C_M"));
                        theCmAlfaPlot.setAxisVisible('x', true);
                        theCmAlfaPlot.setAxisVisible('y', true);
                        theCmAlfaPlot.setGridVisible('x', true);
                        theCmAlfaPlot.setGridVisible('y', true);


                        // initialize diagram for upper transition points
                        theUXPlot.removeAll();
                        theUXPlot.setInsets(0.1, 0.1, 0.1, 0.1);
                        theUXPlot.setScale(0.0, 1.0, ClMin, ClMax);
                        theUXPlot.setAxis('x', 0.5, 0.1, 1,
                                GlobalSettings.getLocalString("XC"));
                        theUXPlot.setAxis('y', ClStep, 0.1, 1,
                                GlobalSettings.getLocalString("C_L"));
                        theUXPlot.setAxisVisible('x', true);
                        theUXPlot.setAxisVisible('y', true);
                        theUXPlot.setGridVisible('x', true);
                        theUXPlot.setGridVisible('y', true);


                        // initialize diagram for lower transition points
                        theLXPlot.removeAll();
                        theLXPlot.setInsets(0.1, 0.1, 0.1, 0.1);
                        theLXPlot.setScale(0.0, 1.0, ClMin, ClMax);
                        theLXPlot.setAxis('x', 0.5, 0.1, 1,
                                GlobalSettings.getLocalString("XC"));
                        theLXPlot.setAxis('y', ClStep, 0.1, 1,
                                GlobalSettings.getLocalString("C_L"));
                        theLXPlot.setAxisVisible('x', true);
                        theLXPlot.setAxisVisible('y', true);
                        theLXPlot.setGridVisible('x', true);
                        theLXPlot.setGridVisible('y', true);

                        // the previous tables leave the card stack with their buttons
                        for (int i = 0; i < Math.min(nCurve, MAXPOLARS); i++)
                        {
                            theLeftCardStack.remove(theTable[i]);
                        }
                        // switch to Cl-Cd diagram display
                        nCurve = 0;
                        theClCdButton.setActive(true);
                        theLeftCardLayout.show(theLeftCardStack, "CLCDPLOT");

                        // we have to remove the buttons of the table panel
                        try
                        {
                            // Removes up to MAXPOLARS table tabs. Index 1 of the lower panel is
                            // used because index 0 holds the Cl-Cd tab, which must stay. The first
                            // exception ends the loop once the panel has fewer tabs than expected.
                            for (int i = 0; i < MAXPOLARS; i++)
                            {
                                if (i < MAXPOLARS / 2)
                                 {
                                    theLowerTabPanel.remove(1);
                                }
                                else
                                {
                                    theUpperTabPanel.remove(0);
                                }
                            }
                        } catch (Exception theRemoveException)
                        {
                            // no more table buttons to remove
                        }
                        theUpperTabPanel.repaint();
                        theLowerTabPanel.repaint();

                    }


                    BoundaryLayer theLayer = new BoundaryLayer();

                    // wing loading value for current analysis
                    double dWL;
                    // string builder for WL table information
                    StringBuffer sb = new StringBuffer();


                    theLayer.setTransitionModel(nTransitionModel);

                // for each value of WL
                    dWL = WL_First;
                    for (int nWL = 0; nWL < nWLSteps; nWL++)
                    {
                        // rough estimate of the Re number for Cl = 1
                        double dReSqrtCl = dChord / dViscosity * Math.sqrt(dWL * 9.8065 / (0.5 * dDensity));
                        // Only the first MAXPOLARS loadings get a table and a tab. Later loadings
                        // are still computed and plotted, but are not stored as tables.
                        if (nCurve < MAXPOLARS)
                        {
                   // set column titles and table properties
                            // format WL number
                            String sWL = theFormat.format(dWL);

                            // allow decimals if WL is small

                            theFormat.setMaximumFractionDigits(2);
                            // create a new button and add to the panel
                            theTableButton[nCurve] = new TabButton(theFormat.format(dWL),
                                    theParent.BackColor);
                            theTableButton[nCurve].setName(sName);
                            // show first 5 buttons in lower panel
                            if (nCurve < MAXPOLARS / 2)
                            {
                                theLowerTabPanel.add(theTableButton[nCurve]);
                            } else
                            {
                                theUpperTabPanel.add(theTableButton[nCurve]);
                            }

                            theTableButton[nCurve].addActionListener(this);

                            theLowerTabPanel.validate();
                            theUpperTabPanel.validate();

                            theTable[nCurve] = new ScrolledTable();
                            // otherwise no scrollbars are rendered
                            theTable[nCurve].setSize(theClCdPlot.getSize());
                            theTable[nCurve].removeAll();

                            theTable[nCurve].addCaptionRow(new StringBuilder().append(GlobalSettings.sLCAlfa[GlobalSettings.ScreenCharset]).append("\t").append(GlobalSettings.getLocalString("RE")).append("\t").append(GlobalSettings.getLocalString("CL")).append("\t").append(GlobalSettings.getLocalString("CD")).append("\t").append(GlobalSettings.getLocalString("CM")).append("\t").append("TU").append("\t").append("TL").append("\t").append("SU").append("\t").append("SL").append("\t").append(GlobalSettings.getLocalString("LD")).append("\t").append(GlobalSettings.getLocalString("AC")).append("\t").append(GlobalSettings.getLocalString("CP")).toString());
                            // These two caption rows are why toPEF and toXML start reading data
                            // rows at index 2.
                            theTable[nCurve].addCaptionRow("[°]\t[-]\t[-]\t[-]\t[-]\t[-]\t[-]\t[-]\t[-]\t[-]\t[-]\t[-]");
                            FontMetrics fm = getFontMetrics(getFont());
                            theTable[nCurve].setTabStep(fm.stringWidth(" 0.000000 "));
                            // just center all values
                            theTable[nCurve].setAlignment(Label.CENTER);
                            // add name of airfoil and settings as attributes
                            theTable[nCurve].setAttribute("NAME", sName);
                            theTable[nCurve].setAttribute("WL", sWL);
                            theTable[nCurve].setAttribute("CHORD", sChord);

                            theFormat.setMaximumFractionDigits(0);
                            theFormat.setMinimumFractionDigits(0);
                            theTable[nCurve].setAttribute("RE*SQRT(CL)", theFormat.format(dReSqrtCl));
                            theFormat.setMaximumFractionDigits(3);
                            theFormat.setMinimumFractionDigits(1);

                            theTable[nCurve].setAttribute("TU", theFormat.format(xTU));
                            theTable[nCurve].setAttribute("TL", theFormat.format(xTL));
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
                            // The card name "C" + index must match the one used in actionPerformed
                            // to show this table.
                            theLeftCardStack.add("C" + Integer.toString(nCurve), theTable[nCurve]);
                            theLeftCardStack.repaint();
                        }
                        // create arrays for storing values for subsequent display
                        // in the diagrams
                        int ValueCount = 1 + (int) (0.1 + ((Alfa_Last - Alfa_First) / Alfa_Step));
                        // Math.abs guards against a negative size, which would throw
                        // NegativeArraySizeException. With the step sign already corrected the
                        // count is never below 1.
                        ValueCount = Math.abs(ValueCount);
                        

                        double[] AlfaDeg = new double[ValueCount];
                        double[] ReNo = new double[ValueCount];
                        double[] Cl = new double[ValueCount];
                        double[] Cm = new double[ValueCount];
                        double[] Cd = new double[ValueCount];
                        double[] TU = new double[ValueCount];
                        double[] TL = new double[ValueCount];
                        double[] SU = new double[ValueCount];
                        double[] SL = new double[ValueCount];
                        double[] AC = new double[ValueCount];
                        double[] CP = new double[ValueCount];

                        // for each value of alfa
                        nValue = 0;
                        Totals theTotalForces;
                        // catch ground contact and show a message
                        double dAlfa, dRe;
                        try
                        {
                            // initial approximation for Re number
                            dRe = 1.0E07;
                            dAlfa = Alfa_First;
                            for (int nAlfa = 0; nAlfa < nAlfaSteps; nAlfa++)
                            {
                                StringBuffer sMessage = new StringBuffer();
                                theFormat.setMaximumFractionDigits(1);
                                theFormat.setMinimumFractionDigits(1);
                                sMessage.append(GlobalSettings.getLocalString("WL"));
                                sMessage.append(" = ");
                                sMessage.append(theFormat.format(dWL));
                                sMessage.append("  -  ");
                                theFormat.setMaximumFractionDigits(2);
                                theFormat.setMinimumFractionDigits(2);
                                sMessage.append(GlobalSettings.sLCAlfa[GlobalSettings.ScreenCharset]);
                                sMessage.append(" = ");
                                sMessage.append(theFormat.format(Math.toDegrees(dAlfa)));
                                sMessage.append("°");
                                if (bGroundEffect)
                                    sMessage.append("  -  " + GlobalSettings.getLocalString("WIG_LONG"));
                                else if (bFroudeEffect)
                                    sMessage.append("  -  " + GlobalSettings.getLocalString("FROUDE_LONG"));
                                theParent.setStatusMessage(sMessage.toString());
                                theAnalysis.setAlfa(dAlfa);

                                double dReNew;
                                double dDeltaReRel = 0.0;
                                theTotalForces = null;
                                // iterate to find a Cl/Re-number working point
                                int nIter = 0;
                                // Fixed-point iteration between Cl and Re. Each pass recalculates
                                // the forces at the current Re, derives the Re that would carry
                                // the wing loading at that Cl, and halves the change by averaging.
                                // This damping keeps the loop from oscillating.
                                do
                                {
                                    theAnalysis.calculateForces(nSelectedElements);
                                    //          interpret the forces
                                    theTotalForces = new Totals(
                                            theParent,
                                            dRe,
                                            dAlfa,
                                            dMachNumber,
                                            dAspectRatio,
                                            nRoughness,
                                            bGroundEffect,
                                            bFroudeEffect,
                                            nStallModel,
                                            xTU, xTL, dHeightToSpan, nSelectedElements,
                                            theAirfoil,
                                            theAnalysis,
                                            theLayer);

                                    // we use a value of 0.02 as the lower limit for Cl, because
                                    // a very small or zero Cl would yield a very large Re
                                    double ClRelevant;
                                    // Cl is clamped to at least 0.02 in magnitude. At Cl near zero
                                    // the required speed, and so Re, goes to infinity. The clamp
                                    // caps Re at sqrt(1/0.02), about 7.07 times the Cl = 1
                                    // estimate.
                                    if (Math.abs(theTotalForces.ClTotal) > 0.02)
                                        ClRelevant = Math.abs(theTotalForces.ClTotal);
                                    else
                                        ClRelevant = 0.02;

                                    // Re = sqrt(WL * g / (0.5 * rho * Cl)) * chord / nu
                                    dReNew = Math.sqrt(9.8065 * dWL / (0.5 * dDensity * ClRelevant)) * dChord / dViscosity;
                                    // simply average the new Re number value for the next loop
                                    dReNew = 0.5 * dReNew + 0.5 * dRe;
                                    // check relative stop condition
                                    dDeltaReRel = Math.abs((dReNew - dRe) / dRe);
                                    dRe = dReNew;

                                } // stop after 25 iterations
                               while ((dDeltaReRel > 0.005) && (nIter++ < 25));

                                // assign values to arrays
                                ReNo[nValue] = dRe;
                                AlfaDeg[nValue] = Math.toDegrees(dAlfa);
                                AlMin = Math.min(AlfaDeg[nValue], AlMin);
                                AlMax = Math.max(AlfaDeg[nValue], AlMax);

                                Cl[nValue] = theTotalForces.ClTotal;
                                ClMin = Math.min(Cl[nValue], ClMin);
                                ClMax = Math.max(Cl[nValue], ClMax);
                                Cm[nValue] = theTotalForces.CmTotal;
                                CmMin = Math.min(Cm[nValue], CmMin);
                                CmMax = Math.max(Cm[nValue], CmMax);
                                Cd[nValue] = theTotalForces.CdTotal;
                                CdMin = Math.min(Cd[nValue], CdMin);
                                CdMax = Math.max(Cd[nValue], CdMax);
                                TU[nValue] = theLayer.Transition[0].dX;
                                TL[nValue] = theLayer.Transition[1].dX;
                                SU[nValue] = theLayer.Separation[0].dX;
                                SL[nValue] = theLayer.Separation[1].dX;
                                // Center of pressure is computed as 0.25 − Cm/Cl. When Cl is
                                // exactly zero, the CP is pushed toward an infinite value with the
                                // sign of Cm, instead of dividing by zero.
                                if (Math.abs(theTotalForces.ClTotal) > Double.MIN_VALUE)
                                    CP[nValue] = 0.25 - (theTotalForces.CmTotal / theTotalForces.ClTotal);
                                else
                                    CP[nValue] = 0.25 - (theTotalForces.CmTotal * Double.MAX_VALUE);

                                ++nValue;

                                dAlfa += Alfa_Step;
                            }

                            // second phase, calculate aerodynamic center for values not at the boundaries
                            // for these values we need two neighbours, therefore we start at 1
                            if (nValue > 1)
                            {
                                for (int i = 1; i < nValue - 1; ++i)
                                    AC[i] = 0.25 - ((Cm[i + 1] - Cm[i - 1]) /
                                            (Cl[i + 1] - Cl[i - 1]));
                                // one-sided differences for the first and last element
                                AC[0] = 0.25 - ((Cm[1] - Cm[0]) / (Cl[1] - Cl[0]));
                                AC[nValue - 1] = 0.25 -
                                        ((Cm[nValue - 1] - Cm[nValue - 2]) /
                                        (Cl[nValue - 1] - Cl[nValue - 2]));
                            } else
                            {
                                // if only one value exists, just assign it
                                AC[0] = 0.25;
                            }

                            // now we have values for all Alfa values
                            // display these values in the corresponding table
                            if (nCurve < MAXPOLARS)
                            {
                                for (int i = 0; i < nValue; ++i)
                                {
                                    StringBuffer sRow = new StringBuffer();
                     // alpha
                                    theFormat.setMaximumFractionDigits(1);
                                    theFormat.setMinimumFractionDigits(1);
                                    sRow.append(theFormat.format(AlfaDeg[i]));
                                    sRow.append("\t");
                                    // Re
                                    if (ReNo[i] < 1e6)
                                    {
                                        theFormat.setMaximumFractionDigits(0);
                                        theFormat.setMinimumFractionDigits(0);
                                        sRow.append(theFormat.format(ReNo[i]));
                                    } else
                                    {
                                        theFormat.setMaximumFractionDigits(2);
                                        theFormat.setMinimumFractionDigits(2);
                                        sRow.append(theFormat.format(ReNo[i] / 1e6));
                                        sRow.append("E6");
                                    }
                                    sRow.append("\t");

                                    // Cl
                                    theFormat.setMaximumFractionDigits(3);
                                    theFormat.setMinimumFractionDigits(3);
                                    sRow.append(theFormat.format(Cl[i]));
                                    sRow.append("\t");
                                // Cd
                                    theFormat.setMaximumFractionDigits(5);
                                    theFormat.setMinimumFractionDigits(5);
                                    sRow.append(theFormat.format(Cd[i]));
                                    sRow.append("\t");
                                // Cm
                                    theFormat.setMaximumFractionDigits(3);
                                    theFormat.setMinimumFractionDigits(3);
                                    sRow.append(theFormat.format(Cm[i]));
                                    sRow.append("\t");


                                    // Upper transition location TU
                                    sRow.append(theFormat.format(TU[i]));
                                    sRow.append("\t");
                                    // Lower transition location TL
                                    sRow.append(theFormat.format(TL[i]));
                                    sRow.append("\t");
                                    // Upper separation location SU
                                    sRow.append(theFormat.format(SU[i]));
                                    sRow.append("\t");
                                    // Lower separation location SL
                                    sRow.append(theFormat.format(SL[i]));
                                    sRow.append("\t");
                                 // Cl/Cd
                                    sRow.append(theFormat.format(Cl[i] / Cd[i]));
                                    sRow.append("\t");
                                 // Aerodynamic center
                                    sRow.append(theFormat.format(AC[i]));
                                    sRow.append("\t");
                                 // Center of pressure
                                    sRow.append(theFormat.format(CP[i]));

                                    theTable[nCurve].addRow(sRow.toString());
                                }
                            }
                        } // try for alfa loop
                        catch (GroundEffectException theAlfaException)
                        {
                            MessageBox mb = new MessageBox(new Frame(),
                                    GlobalSettings.getLocalString("ERR_CAPTION"),
                                    GlobalSettings.getLocalString("ERR_HITGND"),
                                    false);
                            mb.setVisible(true);
                        }

                        // now show in diagram
                        // diagram for Cl vs. Cd
                        nCurve = nCurve + 1;
                        ValueCount = nValue;
                     // create a label for the series
                        // allow decimals if WL is small
                        theFormat.setMaximumFractionDigits((dWL < 1.0) ? 1 : 0);

                        String sWLLabel = GlobalSettings.getLocalString("M_OVER_S") +
                                " = " + theFormat.format(dWL) + "kg/m\u00b2";
                        // add to WL table
                        sb.append(sWLLabel + GlobalSettings.sLineTerminator);
                        // create a more compact label
                        if (nCurve > 1)
                            sWLLabel = theFormat.format(dWL) + "kg/m\u00b2";
                        if (dMachNumber > 0.01)
                            sWLLabel = sWLLabel + ", M = " + sMach;
                        if (nRoughness > 0)
                            sWLLabel = sWLLabel + ", r = " + sRoughness;
                        if (bGroundEffect)
                            sWLLabel = sWLLabel + ", " + GlobalSettings.getLocalString("WIG_ABBREV");
                        else if (bFroudeEffect)
                            sWLLabel = sWLLabel + ", " + GlobalSettings.getLocalString("FROUDE_ABBREV");
                        if (dAspectRatio > 0.1)
                            sWLLabel = sWLLabel + ", " + GlobalSettings.sUCLamda[GlobalSettings.ScreenCharset] + " = " + sAspectRatio;
                        // decide on color according to table number
                        Color theColor;
                        // Colors cycle with period 5. Because nCurve has already been incremented,
                        // the first curve is green and the fifth is blue.
                        switch (nCurve % 5)
                        {
                            case 0:
                                theColor = Color.blue;
                                break;
                            case 1:
                                theColor = Color.green.darker();
                                break;
                            case 2:
                                theColor = Color.red;
                                break;
                            case 3:
                                theColor = Color.magenta;
                                break;
                            default:
                                theColor = Color.cyan.darker();
                                break;
                        }
                        theClCdPlot.beginPolygon(theColor, nCurve, sWLLabel);
                        theClAlfaPlot.beginPolygon(theColor, nCurve);
                        theCmAlfaPlot.beginPolygon(theColor, nCurve);
                        theUXPlot.beginPolygon(theColor, nCurve);
                        theLXPlot.beginPolygon(theColor, nCurve);


                        for (nValue = 0; nValue < ValueCount; ++nValue)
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

                        // again, but this time for separation locations
                        Color theSepColor = theColor.darker();

                        theUXPlot.beginPolygon(theSepColor, nCurve);
                        theLXPlot.beginPolygon(theSepColor, nCurve);

                        for (nValue = 0; nValue < ValueCount; ++nValue)
                        {
                            theUXPlot.addPoint(SU[nValue], Cl[nValue]);
                            theLXPlot.addPoint(SL[nValue], Cl[nValue]);
                        }
                        theUXPlot.endPolygon();
                        theLXPlot.endPolygon();


                        // next wing loading
                        dWL += WL_Step;
                    }

                    // round up or down the extent of the diagram, but avoid an empty
                    // diagram
                    AlMin = AlStep * (int) ((AlMin - 0.99999 * AlStep) / AlStep);
                    AlMax = AlStep * (int) ((AlMax + 0.99999 * AlStep) / AlStep);
                    ClMin = ClStep * (int) ((ClMin - 0.99999 * ClStep) / ClStep);
                    ClMax = ClStep * (int) ((ClMax + 0.99999 * ClStep) / ClStep);
                    CdMin = CdStep * (int) ((CdMin - 0.99999 * CdStep) / CdStep);
                    CdMax = CdStep * (int) ((CdMax + 0.99999 * CdStep) / CdStep);
                    CmMin = CmStep * (int) ((CmMin - 0.99999 * CmStep) / CmStep);
                    CmMax = CmStep * (int) ((CmMax + 0.99999 * CmStep) / CmStep);

                    theClCdPlot.setScale(CdMin, CdMax, ClMin, ClMax);
                    theClAlfaPlot.setScale(AlMin, AlMax, ClMin, ClMax);
                    theCmAlfaPlot.setScale(AlMin, AlMax, CmMin, CmMax);
                    theUXPlot.setScale(0.0, 1.0, ClMin, ClMax);
                    theLXPlot.setScale(0.0, 1.0, ClMin, ClMax);

                    theClCdPlot.repaint();
                    theClAlfaPlot.repaint();
                    theCmAlfaPlot.repaint();
                    theUXPlot.repaint();
                    theLXPlot.repaint();

                    // plots exist now, further curves may be added
                    AnalysisPlots = true;


                    validate();

                    // repair size, size is set to preferred size

                    theClCdPlot.setSize(500, CanvasHeight);
                    theClAlfaPlot.setSize(300, CanvasHeight);
                    theCmAlfaPlot.setSize(300, CanvasHeight);
                    theUXPlot.setSize(300, CanvasHeight);
                    theLXPlot.setSize(300, CanvasHeight);
                    bReturn = true;

                }

            } else //we do not have an airfoil
            {
                MessageBox mb = new MessageBox(new Frame(),
                        GlobalSettings.getLocalString("ERR_CAPTION"),
                        GlobalSettings.getLocalString("ERR_NOFOIL"),
                        false);
                mb.setVisible(true);

            }

        } catch (ParseException theParseException)
        {
            // invalid number, nothing to do
        } catch (GroundEffectException theGroundEffectException)
        {
            MessageBox mb = new MessageBox(new Frame(),
                    GlobalSettings.getLocalString("ERR_CAPTION"),
                    GlobalSettings.getLocalString("ERR_HITGND"),
                    false);
            mb.setVisible(true);
        } catch (Exception theException)
        {
            // this will catch "range" exception
            if (!theException.getMessage().equals("range"))
            {
                // we have a different problem
                MessageBox mb = new MessageBox(new Frame(),
                        GlobalSettings.getLocalString("ERR_CAPTION"),
                        theException.toString(),
                        false);
                mb.setVisible(true);
            }
        }

        // restore status message and mouse cursor
        theParent.setStatusMessage(GlobalSettings.getLocalString("READY"));
        setCursor(Cursor.getDefaultCursor());

        return bReturn;
    }
    /**
     * Saves one of the diagrams to an image file.
     * @param sFormat Explicitly defines the file type.
     * @param sFilePath Full path to file excluding quotation marks.
     * @param sImageType The image type, a string can be "Cd", "Cl", "Cm", "Upper", or "Lower".
     * @return boolean: always <code>true</code>.
     */
    private boolean actionImageSave(String sFormat, String sFilePath, String sImageType)
    {
        boolean bReturn = true;

        // if one of the parameters is quoted, strip the quotes
        sFormat = GlobalSettings.StripQuotes(sFormat);
        sFilePath = GlobalSettings.StripQuotes(sFilePath);
        sImageType = GlobalSettings.StripQuotes(sImageType);
        if (sImageType.equals("Cd"))
                    theClCdPlot.ExportView(sFormat, sFilePath);
        else if (sImageType.equals("Cl"))
                    theClAlfaPlot.ExportView(sFormat, sFilePath);
        else if (sImageType.equals("Cm"))
                    theCmAlfaPlot.ExportView(sFormat, sFilePath);
        else if (sImageType.equals("Lower"))
                    theLXPlot.ExportView(sFormat, sFilePath);
        else if (sImageType.equals("Upper"))
                    theUXPlot.ExportView(sFormat, sFilePath);

        return bReturn;
    }
    /**
     * This callback method processes clicking on a button in the top right corner that switches to one of the available views.
     * It is also invoked when a polar table button tab below the diagram is pressed.
     * The Analyze button and the buttons to export the diagram to a file, to the printer oder
     * the clipboard are also processed here.
     * @param e ActionEvent.
     */
    public void actionPerformed(ActionEvent e)
    {
        // get actor and try to match with all buttons
        Object theActor = e.getSource();


        // to process the table buttons we have to "run through" the available
        // buttons that have been created before.
        // if the actor was the button, then show the corresponding table of values
        if (nCurve > 0)
        {
            // Clicking any tab deactivates all other table tabs.
            for (int i = 0; i < Math.min(nCurve, MAXPOLARS); i++)
            {
                if (theActor == theTableButton[i])
                {
                    // the cards that can be used to switch in are named "C" + number
                    theLeftCardLayout.show(theLeftCardStack, "C" + Integer.toString(i));
                } else
                {
                    theTableButton[i].setActive(false);
                }

            }
        }

        // now process other buttons
        if (theActor == theClCdButton)
        {
            // the card can be used to switch in
            theLeftCardLayout.show(theLeftCardStack, "CLCDPLOT");
        } else if (theActor == theClAlfaButton)
        {
            // the card can be used to switch in
             theRightCardLayout.show(theRightCardStack, "CLAL");
        }
        else if (theActor == theCmAlfaButton)
        {
            // the card can be used to switch in
            theRightCardLayout.show(theRightCardStack, "CMAL");
        }
        else if (theActor == theUpperButton)
        {
            // switch to the diagram that shows the upper boundary layer transition locations
            theRightCardLayout.show(theRightCardStack, "UX");
        }
        else if (theActor == theLowerButton)
        {
            // switch to the diagram that shows the lower boundary layer transition locations
            theRightCardLayout.show(theRightCardStack, "LX");
        }
        else if (theActor == theCopyTextButton)
        {
            // is used as soon as a script is recorded
            if (actionCopyText())
                theParent.addScript(this, "CopyText");
        }
        else if (theActor == theSaveButton)
        {
            // we only want to export the polars, if
            // at least one curve was created
            if (nCurve > 0)
            {
                // create a specialized filter instance
                String[] sExt ={".txt", ".xml", ".pef"};
                MyFilter theFilter = new MyFilter(sExt, GlobalSettings.getLocalString("POLAR"));
                FileDialog theDialog = new FileDialog(new Frame(),
                        GlobalSettings.getLocalString("SAVEPOLARS") + " - (" + theFilter.getFileExtensionString() + ")",
                        FileDialog.SAVE);
                theDialog.setFilenameFilter(theFilter);
                theDialog.setVisible(true);
                String sFilePath = theDialog.getFile();
                if (sFilePath != null)
                {
                    sFilePath = theDialog.getDirectory() + sFilePath;

                    if (actionFileSave(sFilePath))
                        theParent.addScript(this, "Save", "\"" + sFilePath + "\"");

                }

            } else
            {
                MessageBox mb = new MessageBox(new Frame(),
                        GlobalSettings.getLocalString("ERR_CAPTION"),
                        GlobalSettings.getLocalString("ERR_NOPOL"),
                        false);
                mb.setVisible(true);
            }
        } else if (theActor == thePrintButton)
        {
            // is used as soon as a script is recorded
            if (actionPrint())
                theParent.addScript(this, "Print");
        }
        // now process Analyze button which process the alfa range for the current wing loading range
        else if (theActor == theAnalyzeButton)
        {
            if (actionAnalyze(theText[IDX_WL_FIRST].getText(), theText[IDX_WL_LAST].getText(), theText[IDX_WL_DELTA].getText(), theText[IDX_ANGLE_FIRST].getText(), theText[IDX_ANGLE_LAST].getText(), theText[IDX_ANGLE_DELTA].getText(), theText[IDX_TU].getText(), theText[IDX_TL].getText(),
                    Integer.toString(theRoughness.getSelectedIndex()), theNewPlotCB.getState() ? "1" : "0", theText[IDX_CHORD].getText(),
                    theParent.getDensityText(), theParent.getViscosityText(), theParent.getMachText(), theParent.getGroundEffectText(), theParent.getHeightOverSpanText(), getStallModelText(), getTransitionModelText(), theParent.getAspectRatioText(), theParent.getRotationCenterXText(), 
                    theParent.getRotationCenterYText(), theParent.getRotationOmegaText(),
                    theParent.getPivotXText(), theParent.getPivotYText(), theParent.getSweepAngleText()
                    ))
            {
                // record the default options in the script
                OptionsCard.addDefaultOptions(theParent);
                // this analysis used this card's models, not the polar card's recorded above
                theParent.addScript(theParent.theOptionsCard, "StallModel", getStallModelText());
                theParent.addScript(theParent.theOptionsCard, "TransitionModel", getTransitionModelText());

                // Only the first 11 values go into the script, which matches the check for exactly
                // 11 arguments in runScript. The other settings come from the parent's current
                // values when the script is replayed.
                theParent.addScript(this,
                        "Analyze",
                        theText[IDX_WL_FIRST].getText() + GlobalSettings.sPathSeparator +
                        theText[IDX_WL_LAST].getText() + GlobalSettings.sPathSeparator +
                        theText[IDX_WL_DELTA].getText() + GlobalSettings.sPathSeparator +
                        theText[IDX_ANGLE_FIRST].getText() + GlobalSettings.sPathSeparator +
                        theText[IDX_ANGLE_LAST].getText() + GlobalSettings.sPathSeparator +
                        theText[IDX_ANGLE_DELTA].getText() + GlobalSettings.sPathSeparator +
                        theText[IDX_TU].getText() + GlobalSettings.sPathSeparator +
                        theText[IDX_TL].getText() + GlobalSettings.sPathSeparator +
                        Integer.toString(theRoughness.getSelectedIndex()) + GlobalSettings.sPathSeparator +
                        (theNewPlotCB.getState() ? "1" : "0") + GlobalSettings.sPathSeparator +
                        theText[IDX_CHORD].getText());
            }
        }
    }
    /**
     * Enables the copy, save and print buttons depending on the available permissions.
     */
    public void checkSecurity()
    {
        theCopyTextButton.setEnabled(MHPackageGlobals.isClipboardAvailable());
        theSaveButton.setEnabled(MHPackageGlobals.isFileIOAllowed());
        thePrintButton.setEnabled(MHPackageGlobals.isPrinterAvailable());
    }
    /**
     * This callback method is called by the main program if the user changes the locale.
     */
    public void onLocaleChanged()
    {
        // get the decimal separator of the current locale
        DecimalFormatSymbols theFormat =
                new DecimalFormatSymbols(GlobalSettings.theLocale);
        // Existing tables are re-rendered with the new decimal character. The table count is
        // limited to MAXPOLARS, the same as the number of tables that exist.
        char cDec = theFormat.getDecimalSeparator();

        // show new values in the textfields according to changed locale
        for (int i = 0; i < IDX_MAXFIELDS; i++)
            theText[i].setText(
                    GlobalSettings.CheckDecimalCharacter(theText[i].getText(), true));

        // change decimal character for all tables
        if (nCurve > 0)
            for (int i = 0; i < Math.min(nCurve, MAXPOLARS); i++)
                theTable[i].setDecimalCharacter(cDec);

        // set the caption of this panel
        super.setCaption(GlobalSettings.getLocalString("AIRCRAFTTITLE"));

        // set all captions of elements of this panel
        GlobalSettings.setGUILocale(this);
        // preserve selection state
        // remove and rebuild roughness choice with new language strings
        int nSelected = theRoughness.getSelectedIndex();
        theRoughness.removeAll();
        theRoughness.add(GlobalSettings.getLocalString("ROUGH_0"));
        theRoughness.add(GlobalSettings.getLocalString("ROUGH_1"));
        theRoughness.add(GlobalSettings.getLocalString("ROUGH_2"));
        theRoughness.add(GlobalSettings.getLocalString("ROUGH_3"));
        // The selection indices are saved before each list is rebuilt and reapplied afterward.
        // This keeps the choices unchanged even though the texts change language.
        theRoughness.select(nSelected);

        nSelected = theStallModel.getSelectedIndex();
        theStallModel.removeAll();
        theStallModel.add(GlobalSettings.getLocalString("SM_1"));
        theStallModel.add(GlobalSettings.getLocalString("SM_2"));
        theStallModel.add(GlobalSettings.getLocalString("SM_3"));
        theStallModel.select(nSelected);

        nSelected = theTransitionModel.getSelectedIndex();
        theTransitionModel.removeAll();
        theTransitionModel.add(GlobalSettings.getLocalString("TM_1"));
        theTransitionModel.add(GlobalSettings.getLocalString("TM_2"));
        theTransitionModel.add(GlobalSettings.getLocalString("TM_3"));
        theTransitionModel.add(GlobalSettings.getLocalString("TM_4"));
        theTransitionModel.add(GlobalSettings.getLocalString("TM_5"));
        theTransitionModel.add(GlobalSettings.getLocalString("TM_6"));
        theTransitionModel.add(GlobalSettings.getLocalString("TM_7"));
        theTransitionModel.add(GlobalSettings.getLocalString("TM_8"));
        theTransitionModel.add(GlobalSettings.getLocalString("TM_9"));
        theTransitionModel.select(nSelected);

        validate();
    }
    /**
     * Saves a short block of settings to the file.
     * @param out Handle to a previously opened PrintWriter object.
     */
    public void saveToFile(PrintWriter out)
    {
        out.println("   <AircraftCard>");
        // Count is 11, which is IDX_MAXFIELDS + 2, even though 10 values are written. readFromFile
        // checks this number as a format marker, not as a line count.
        saveTagged(out, "Count", Integer.toString(IDX_MAXFIELDS + 2));
        saveTagged(out, "WLFirst", theText[IDX_WL_FIRST].getText());
        saveTagged(out, "WLLast", theText[IDX_WL_LAST].getText());
        saveTagged(out, "WLStep", theText[IDX_WL_DELTA].getText());
        saveTagged(out, "ChordLength", theText[IDX_CHORD].getText());

        saveTagged(out, "Roughness", Integer.toString(theRoughness.getSelectedIndex()));

        saveTagged(out, "AlfaFirst", theText[IDX_ANGLE_FIRST].getText());
        saveTagged(out, "AlfaLast", theText[IDX_ANGLE_LAST].getText());
        saveTagged(out, "AlfaStep", theText[IDX_ANGLE_DELTA].getText());

        saveTagged(out, "FixedTU", theText[IDX_TU].getText());
        saveTagged(out, "FixedTL", theText[IDX_TL].getText());

        out.println("   </AircraftCard>");
}

    /**
     * Reads the block of settings from the file.
     * The "Count" tag is used to check the number of data lines.
     * @param in Handle to a previously opened BufferedReader object.
     */
    public void readFromFile(BufferedReader in)
    {
        if (beginTag(in, "AircraftCard"))
        {
            int i = Integer.valueOf(readTagged(in, "Count")).intValue();

            // A block with a different count is skipped, but endTag still consumes it. Older or
            // different layouts leave the fields unchanged.
            if (i == IDX_MAXFIELDS + 2)
            {
                theText[IDX_WL_FIRST].setText(readTagged(in, "WLFirst"));
                theText[IDX_WL_LAST].setText(readTagged(in, "WLLast"));
                theText[IDX_WL_DELTA].setText(readTagged(in, "WLStep"));
                theText[IDX_CHORD].setText(readTagged(in, "ChordLength"));
                // A roughness index outside the four entries makes select throw, and the remaining
                // fields are not read.
                theRoughness.select(Integer.valueOf(readTagged(in, "Roughness")).intValue());
                theText[IDX_ANGLE_FIRST].setText(readTagged(in, "AlfaFirst"));
                theText[IDX_ANGLE_LAST].setText(readTagged(in, "AlfaLast"));
                theText[IDX_ANGLE_DELTA].setText(readTagged(in, "AlfaStep"));
                theText[IDX_TU].setText(readTagged(in, "FixedTU"));
                theText[IDX_TL].setText(readTagged(in, "FixedTL"));
            }
            endTag(in, "AircraftCard");
        }
    }
    /**
     * retrieves all available settings from the preferences.
     */
    public void restorePreferences()
    {
        try
        {
            Preferences p = GlobalSettings.getPreferences();
            String s;
            for (int j = 0; j < theText.length; j++)
            {
                s = p.get("aircraft.text(" + j + ")", null);
                if (s != null)
                    theText[j].setText(s);
            }
            // Any failure, such as missing or invalid preference values, is swallowed. The fields
            // restored up to that point keep their values.
            theStallModel.select(Integer.parseInt(p.get("aircraft.stallmodel", "0")));
            theRoughness.select(Integer.parseInt(p.get("aircraft.roughness", "0")));
        }
        catch (Exception e)
        {
        }
    }
    /**
     * write the current setting into the preferences to make them persistent.
     */
    public void savePreferences()
    {
        try
        {
            Preferences p = GlobalSettings.getPreferences();
            for (int j = 0; j < theText.length; j++)
                p.put("aircraft.text(" + j + ")", theText[j].getText());
            p.put("aircraft.stallmodel", Integer.toString(theStallModel.getSelectedIndex()));
            p.put("aircraft.roughness", Integer.toString(theRoughness.getSelectedIndex()));
        }
        catch (Exception e)
        {
        }
    }

    public String getStallModelText()
    {
        return Integer.toString(theStallModel.getSelectedIndex());
    }
    public String getTransitionModelText()
    {
        // The transition model codes are 1-based, while the stall model codes are 0-based
        // (SM_CALCFOIL = 0).
        return Integer.toString(1+theTransitionModel.getSelectedIndex());
    }
    /**
     * Shows a message indicating than more than 10 polars exist and only the
     * first 10 can be stored.
     */
    private void ShowTooManyPolarsMessage()
    {
        // show an informative message to the user
        StringBuffer MessageBuffer = new StringBuffer();
        MessageBuffer.append(GlobalSettings.getLocalString("REM4"));
        MessageBuffer.append(" ");
        MessageBuffer.append(Integer.toString(MAXPOLARS));
        MessageBuffer.append(" ");
        MessageBuffer.append(GlobalSettings.getLocalString("REM5"));

        MessageBox mb = new MessageBox(new Frame(),
                GlobalSettings.getLocalString("ERR_CAPTION"),
                MessageBuffer.toString(),
                false);
        mb.setVisible(true);
    }

    /**
     * samples all data points and puts them into
     * a text with the attributes of
     * the different polars.
     * @return String containing the text
     */
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        if (nCurve > 0)
        {
            // run through list of all tables and
            // build up the document
            for (int i = 0; i < nCurve; i++)
            {
                // only MAXPOLARS tables exist
                if (i == MAXPOLARS)
                {
                    ShowTooManyPolarsMessage();
                    break;
                }
                sb.append(GlobalSettings.getAttribute(theTable[i], "NAME", "NAME", GlobalSettings.sLineTerminator));
                sb.append(GlobalSettings.getAttribute(theTable[i], "MACH_NO", "MACH", "; "));
                sb.append(GlobalSettings.getAttribute(theTable[i], "M_OVER_S", "WL", "; "));
                sb.append(GlobalSettings.getAttribute(theTable[i], "RESQRTCL", "RE*SQRT(CL)", "; "));
                sb.append(GlobalSettings.getAttribute(theTable[i], "TU", "TU", "; "));
                sb.append(GlobalSettings.getAttribute(theTable[i], "TL", "TL", GlobalSettings.sLineTerminator));
                sb.append(GlobalSettings.getAttribute(theTable[i], "ROUGHNESS", "R", "; "));
                sb.append(GlobalSettings.getAttribute(theTable[i], "STALLMODEL", "SM", "; "));
                sb.append(GlobalSettings.getAttribute(theTable[i], "TRANSITIONMODEL", "TM", "; "));
                sb.append(GlobalSettings.getAttribute(theTable[i], "ASPECT_RATIO", "AR", "; "));
                sb.append(GlobalSettings.getAttribute(theTable[i], "WIG_LONG", "WIG",
                        GlobalSettings.sLineTerminator));

                sb.append(theTable[i].getText());
                sb.append(GlobalSettings.sLineTerminator);
            }
        }
    return sb.toString();
    }

    /**
     * samples all data points and puts them into
     * a text in PEF format with one set of polars.
     * @return String containing the text
     */
    public String toPEF()
    {
        StringBuffer sb = new StringBuffer();
        if (nCurve > 0)
        {
            // file introduction
            // independent of curve counter
            sb.append("[Airfoil]");
            sb.append(GlobalSettings.sLineTerminator);
            sb.append("Description1=");
            sb.append(theParent.theGeometryCard.theText[GeometryCard.IDX_AIRFOILNAME].getText());
            sb.append(GlobalSettings.sLineTerminator);
            sb.append("NumberSets=1");
            sb.append(GlobalSettings.sLineTerminator);
            // write one polar set for ALL polars
            sb.append(GlobalSettings.sLineTerminator);

            sb.append("[Set1]");
            sb.append(GlobalSettings.sLineTerminator);
            sb.append("Origin=JavaFoil Analysis");
            sb.append(GlobalSettings.sLineTerminator);
            sb.append("Description1=Copyright 2001-2009 Foil Author");
            sb.append(GlobalSettings.sLineTerminator);
            sb.append("NumberPolars=");
            sb.append(nCurve);
            sb.append(GlobalSettings.sLineTerminator);

            // run through list of all tables and add a row for each
            for (int i = 0; i < nCurve; i++)
            {
                // only MAXPOLARS tables exist
                if (i == MAXPOLARS)
                {
                    ShowTooManyPolarsMessage();
                    break;
                }
                sb.append(GlobalSettings.sLineTerminator);
                sb.append("[Set1-Polar");
                sb.append(i + 1);
                sb.append("]");
                sb.append(GlobalSettings.sLineTerminator);
                // Re and Mach are written as 0, because each point carries its own Re in the Re
                // column.
                sb.append("ReynoldsNumber=0");
                sb.append(GlobalSettings.sLineTerminator);
                sb.append("MachNumber=0");
                sb.append(GlobalSettings.sLineTerminator);
                sb.append("NumberPoints=");
                // The row count minus the two caption rows gives the number of data points.
                sb.append(theTable[i].getRowCount()-2);
                sb.append(GlobalSettings.sLineTerminator);
                sb.append("Values=Alpha  Re  Cl  Cd  Cm  xtu  xtl  xsu  xsl");
                sb.append(GlobalSettings.sLineTerminator);
                // copy all data lines
                for (int j = 2; j < theTable[i].getRowCount(); j++)
                {

                    sb.append("Value");
                    // one digit numbers:
                    if (j < 11)
                        sb.append("0");

                    sb.append(j-1);
                    sb.append("=");
                    int k = 0;
                    // get a vector of strings
                    Enumeration e = theTable[i].getRow(j).elements();

                    while (e.hasMoreElements())
                    {
                        // PEF numbers always use '.' as the decimal character
                        sb.append(e.nextElement().toString().replace(new DecimalFormatSymbols(GlobalSettings.theLocale).getDecimalSeparator(), '.'));
                        // Only the first nine columns (Alpha to xsl) are written per row. The
                        // break comes before the separator, so there is no trailing space.
                        if (k++>=8)
                            break;
                        sb.append(" ");
                    }
                    sb.append(GlobalSettings.sLineTerminator);
                }
        }
        }
        return sb.toString();
    }

    /**
     * samples all data points and puts them into
     * a xml file syntax.
     * All numbers use the decimal point ".".
     * @return String containing the text
     */
    public String toXML()
    {
        // for formatting float and double values
        DecimalFormatSymbols theFormat =
                new DecimalFormatSymbols(GlobalSettings.theLocale);
        char cDec = theFormat.getDecimalSeparator();

        StringBuffer sb = new StringBuffer();
        if (nCurve > 0)
        {
            // file introduction with encoding
            sb.append("<?xml version=\"1.0\" encoding=\"" + GlobalSettings.sFileEncoding + "\"?>" + GlobalSettings.sLineTerminator);
            // add overall schema definition
            sb.append("<polar-exchange-file version=\"1.0\"");
            sb.append(" xmlns=\"http://www.polar-tools.example/polar-schema\"");
            sb.append(" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"");
            sb.append(" xsi:schemaLocation=\"http://www.polar-tools.example/polar-schema polar-schema.xsd\"");
            sb.append(">");
            sb.append("<comment>The 'PolarBrowser' application, a reader and converter is available");
            sb.append(GlobalSettings.sLineTerminator);
            sb.append("in the software section at:");
            sb.append(GlobalSettings.sLineTerminator);
            sb.append("http://www.polar-tools.example/airfoils/</comment>");
            sb.append(GlobalSettings.sLineTerminator);

// create one configuration with one or more polars
             sb.append("<configurations>");
            sb.append(GlobalSettings.sLineTerminator);
              sb.append("<name>");
            String sName = theParent.theGeometryCard.theText[GeometryCard.IDX_AIRFOILNAME].getText();
            // replace "°" with "deg"
            sName = sName.replaceAll("°","deg");
            // escape XML markup characters
            sName = sName.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
            sb.append(sName);
            sb.append("</name>");
            sb.append(GlobalSettings.sLineTerminator);
            sb.append("<configuration>");
            sb.append(GlobalSettings.sLineTerminator);
            sb.append("<name>aircraft oriented airfoil polar</name>");
            sb.append(GlobalSettings.sLineTerminator);
            sb.append("<copyright>Copyright " + GlobalSettings.CopyrightMH + "</copyright>");
            sb.append(GlobalSettings.sLineTerminator);
            sb.append("<polars origin=\"JavaFoil\">");
            sb.append(GlobalSettings.sLineTerminator);
            // run through list of all tables and
            // build up the document
            for (int i = 0; i < nCurve; i++)
            {
                // only MAXPOLARS tables exist
                if (i == MAXPOLARS)
                {
                    ShowTooManyPolarsMessage();
                    break;
                }
                sb.append("<polar>");
                sb.append(GlobalSettings.sLineTerminator);
                sb.append(" <name>");

                String sPolarName = theTableButton[i].getName();
                // replace "°" with "deg"
                sPolarName = sPolarName.replaceAll("°","deg");
                // escape XML markup characters
                sPolarName = sPolarName.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
                sb.append(sPolarName);
                sb.append("</name>");
                sb.append(GlobalSettings.sLineTerminator);
                sb.append(" <type>constant wing loading</type>");
                sb.append(GlobalSettings.sLineTerminator);
                sb.append(" <wingloading>");
                // The tab caption holds the wing loading as formatted for display. The locale's
                // decimal separator is replaced by '.' in all numbers here.
                sb.append(theTableButton[i].getCaption().replace(cDec,'.'));
                sb.append("</wingloading>");
                sb.append(GlobalSettings.sLineTerminator);
                sb.append(" <chord>");
                sb.append(theTable[i].getAttribute("CHORD").replace(cDec,'.'));
                sb.append("</chord>");
                sb.append(GlobalSettings.sLineTerminator);
                sb.append(" <machnumber>" + theTable[i].getAttribute("MACH").replace(cDec,'.') + "</machnumber>");
                sb.append(GlobalSettings.sLineTerminator);
                  sb.append(" <variables>");
                sb.append(GlobalSettings.sLineTerminator);
                sb.append("  <variable>alpha</variable>");
                sb.append(GlobalSettings.sLineTerminator);
                sb.append("  <variable>Re</variable>");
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
                // copy all data lines, skip the heading lines
                for (int j = 2; j < theTable[i].getRowCount(); j++)
                {
                    sb.append("  <datapoint>");
                    sb.append(GlobalSettings.sLineTerminator);
                    // get a linked list of all column strings
                     Enumeration e = theTable[i].getRow(j).elements();

                    while (e.hasMoreElements())
                    {
                        sb.append("   <value>");
                        String s = e.nextElement().toString();
                        sb.append(s.replace(cDec,'.'));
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
