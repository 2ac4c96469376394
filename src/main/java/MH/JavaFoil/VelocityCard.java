/*
 * Builds a tab page that takes a first angle, last angle and step, runs a panel analysis of the
 * parent's airfoil at each angle, and plots velocity ratio, pressure coefficient or local Mach
 * number over x, with a results table of lift, drag, moment, minimum Cp and critical Mach.
 * signedStep and caseCount turn the three angle texts into a signed step and a case count, and
 * actionAnalyze, toString and toXML all use them, so plot, text report and XML walk the same
 * angles. Button presses go through actionPerformed and recorded commands through runScript, and
 * each successful action is recorded back on the parent as a script. The fields m_PlotType,
 * nCurve, dMach and AnalysisPlots carry state between analyses, so a later run can add curves to
 * an existing plot. The reports recalculate from the current field values rather than reading the
 * plot.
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
import MH.MHPackageGlobals;

import java.awt.Checkbox;
import java.awt.CheckboxGroup;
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
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.prefs.Preferences;

/**
 * Inherits the grid helpers used here, addConstrained and the nRow row counter, and the tag read
 * and write helpers used by saveToFile and readFromFile. It listens to its own four buttons and to
 * the three plot-type checkboxes.
 */
public class VelocityCard extends LayoutPanel implements ActionListener, ItemListener {

    /**
     * Name of the tag that encloses this card's block in a saved project; saveToFile writes it and
     * readFromFile looks for it, so both depend on the same value.
     */
    static final String CardName = "VelocityCard";

    /**
     * Owning window: it supplies the shared airfoil, the geometry and modify cards, every analysis
     * option as text, and the status line, and it records successful actions as script commands.
     */
    JavaFoil theParent;

    /**
     * actionPerformed identifies each button by comparing the event source with these references;
     * checkSecurity enables print, save and copy according to platform permissions.
     */
    MHButton theAnalyzeButton;
    MHButton thePrintButton;
    MHButton theSaveButton;
    MHButton theCopyTextButton;

    /**
     * Holds the first angle, last angle and step as typed text in degrees, at the positions
     * IDX_ANGLE_FIRST, IDX_ANGLE_LAST and IDX_ANGLE_DELTA; the text is parsed with the current
     * locale each time it is used.
     */
    TextField[] theText;
    Label theLabel;

    /**
     * One row per analysed angle, plus one row per element when several are selected; ResetTable
     * rebuilds its captions whenever the plot is cleared, and its text is what the CopyTable
     * command puts on the clipboard.
     */
    ScrolledTable theResults;
    /**
     * Plot of the chosen distribution; actionAnalyze clears or extends it, actionPrint renders it
     * to the printer and actionImageSave exports it.
     */
    XYCanvas theVelocity;

    /**
     * When checked, the next analysis appends its curves and table rows instead of clearing them,
     * but only if an earlier analysis has already drawn; runScript sets it from the fourth script
     * argument.
     */
    Checkbox theNewPlotCB;
    /**
     * Makes the three plot-type checkboxes exclusive, so only one of them is selected at a time.
     */
    CheckboxGroup theCBGroup;
    Checkbox thePressureCB;
    Checkbox theVelocityCB;
    Checkbox theMachCB;

    /**
     * Becomes true after the first completed analysis; together with theNewPlotCB it decides
     * whether the plot keeps its curves and y range or is reset.
     */
    private boolean AnalysisPlots;
    /**
     * Curve index handed to the plot for each angle; it grows by one per angle and returns to zero
     * when the plot is reset, and a zero value also makes the critical line be drawn again.
     */
    private int nCurve;
    /**
     * Mach number the critical line was last drawn for; it is compared exactly with the new value,
     * so changing the Mach number while appending adds another line.
     */
    private double dMach;

    /**
     * Positions of the angle fields in theText; runScript reads its argument array at the same
     * positions and takes the add-to-plot flag from index 3.
     */
    static final int IDX_ANGLE_FIRST = 0;
    static final int IDX_ANGLE_LAST = 1;
    static final int IDX_ANGLE_DELTA = 2;
    /**
     * Number of angle fields; it sizes theText and bounds the loops in onLocaleChanged and in both
     * preference methods.
     */
    static final int IDX_MAXFIELDS = 3;

    /**
     * Distribution in use, set by itemStateChanged and read by actionAnalyze and toString. The
     * Mach choice only applies above Mach 0.01: with PLOT_MACH at Mach 0 neither the Mach test nor
     * the velocity test holds, so the pressure branch runs and -Cp is plotted.
     */
    private int m_PlotType;
    static final int PLOT_VELOCITY = 0;
    static final int PLOT_PRESSURE = 1;
    static final int PLOT_MACH = 2;

    /**
     * Lays the card out on the inherited grid: three rows of label, angle field and degree sign,
     * the results table to their right, two empty spacer panels, the plot across the full width,
     * the add-to-plot checkbox with its note, the plot-type radio row, and a command bar holding
     * the four buttons.
     */
    VelocityCard(JavaFoil theParent, Color BackColor) {

        super("Velocity", GlobalSettings.getLocalString("VELOTITLE"), 8, false);

        NumberFormat theFormat = NumberFormat.getInstance(GlobalSettings.theLocale);
        theFormat.setMinimumFractionDigits(3);
        theFormat.setMaximumFractionDigits(3);

        this.theParent = theParent;

        AnalysisPlots = false;
        nCurve = 0;
        dMach = 0.0;
        m_PlotType = PLOT_VELOCITY;

        theText = new TextField[IDX_MAXFIELDS];

        theLabel = new Label(GlobalSettings.getLocalString("ALFA_0") + ":");
        theLabel.setName(":ALFA_0");
        addConstrained(theLabel, 0, nRow);
        theText[IDX_ANGLE_FIRST] = new TextField("0", 5);
        addConstrained(theText[IDX_ANGLE_FIRST], 1, nRow);
        theLabel = new Label("\u00b0");
        addConstrained(theLabel, 2, nRow);
        // The table starts with a fixed tab step of 45 and six captioned columns; ResetTable later
        // replaces both with a width measured from the font and, if needed, an element column.
        theResults = new ScrolledTable();
        theResults.setSize(400, 100);
        theResults.removeAll();
        theResults.addCaptionRow(GlobalSettings.sLCAlfa[GlobalSettings.ScreenCharset] + "\t" + GlobalSettings.getLocalString("CL") + "\t" + GlobalSettings.getLocalString("CD") + "\t" + GlobalSettings.getLocalString("CM") + "\t" + GlobalSettings.getLocalString("CP_CRIT") + "\t" + GlobalSettings.getLocalString("MACH_CRIT"));
        theResults.addCaptionRow("[\u00b0]\t[-]\t[-]\t[-]\t[-]\t[-]");
        theResults.setTabStep(45);
        theResults.setAlignment(Label.CENTER);
        addConstrained(theResults, 3, nRow, 3, 5);
        nRow++;

        theLabel = new Label(GlobalSettings.getLocalString("ALFA_1") + ":");
        theLabel.setName(":ALFA_1");
        addConstrained(theLabel, 0, nRow);
        theText[IDX_ANGLE_LAST] = new TextField("10", 5);
        addConstrained(theText[IDX_ANGLE_LAST], 1, nRow);
        theLabel = new Label("\u00b0");
        addConstrained(theLabel, 2, nRow);
        nRow++;

        theLabel = new Label(GlobalSettings.getLocalString("ALFA_D") + ":");
        theLabel.setName(":ALFA_D");
        addConstrained(theLabel, 0, nRow);
        theText[IDX_ANGLE_DELTA] = new TextField("1", 5);
        addConstrained(theText[IDX_ANGLE_DELTA], 1, nRow);
        theLabel = new Label("\u00b0");
        addConstrained(theLabel, 2, nRow);
        nRow++;

        // The empty panels only fill grid rows, which puts space between the angle fields and the
        // plot below.
        Panel thePanel = new Panel();
        addConstrained(thePanel, 0, nRow, 3);
        nRow++;

        thePanel = new Panel();
        addConstrained(thePanel, 0, nRow, 6);
        nRow++;

        // The preferred size only sets the on-screen size; actionPrint scales from the component's
        // actual size to fit the page.
        theVelocity = new XYCanvas();
        theVelocity.setPreferredSize(800, 450);
        theVelocity.setCaption(GlobalSettings.getLocalString("VELDIST"));
        theVelocity.setName("VELDIST");
        addConstrained(theVelocity, 0, nRow, 7);
        nRow++;

        theNewPlotCB = new Checkbox(GlobalSettings.getLocalString("ADDPLTS"));
        theNewPlotCB.setName("ADDPLTS");
        addConstrained(theNewPlotCB, 0, nRow, 1);
        theLabel = new Label(GlobalSettings.getLocalString("REM3"));
        theLabel.setName("REM3");
        addConstrained(theLabel, 1, nRow, 7);
        nRow++;

        // Selecting the velocity box from code raises no item event in AWT, so m_PlotType has to
        // be set to PLOT_VELOCITY separately, as it is above, to match the initial selection.
        theCBGroup = new CheckboxGroup();
        theLabel = new Label(GlobalSettings.getLocalString("SHOWDIST"));
        theLabel.setName("SHOWDIST");
        addConstrained(theLabel, 0, nRow, 1);

        theVelocityCB = new Checkbox(GlobalSettings.getLocalString("VELRATIO"));
        theVelocityCB.setName("VELRATIO");
        theVelocityCB.addItemListener(this);
        addConstrained(theVelocityCB, 1, nRow, 2);

        thePressureCB = new Checkbox(GlobalSettings.getLocalString("CPCOEFF"));
        thePressureCB.setName("CPCOEFF");
        thePressureCB.addItemListener(this);
        addConstrained(thePressureCB, 3, nRow, 2);

        theMachCB = new Checkbox(GlobalSettings.getLocalString("MACH_NO"));
        theMachCB.setName("MACH_NO");
        theMachCB.addItemListener(this);
        addConstrained(theMachCB, 5, nRow, 2);

        theVelocityCB.setCheckboxGroup(theCBGroup);
        thePressureCB.setCheckboxGroup(theCBGroup);
        theMachCB.setCheckboxGroup(theCBGroup);
        theCBGroup.setSelectedCheckbox(theVelocityCB);

        nRow++;

        thePanel = new Panel();
        thePanel.setLayout(new FlowLayout());
        addConstrained(thePanel, 0, nRow, 8);

        // Every button reports to actionPerformed, which matches the event source against these
        // fields.
        theAnalyzeButton = new MHButton(GlobalSettings.getLocalString("ANALYZE"));
        theAnalyzeButton.setName("ANALYZE");
        thePanel.add(theAnalyzeButton);
        theAnalyzeButton.addActionListener(this);

        thePrintButton = new MHButton(GlobalSettings.getLocalString("PRINT"));
        thePrintButton.setName("PRINT");
        thePanel.add(thePrintButton);
        thePrintButton.addActionListener(this);

        theSaveButton = new MHButton(GlobalSettings.getLocalString("SAVE"));
        theSaveButton.setName("SAVE");
        thePanel.add(theSaveButton);
        theSaveButton.addActionListener(this);

        theCopyTextButton = new MHButton(GlobalSettings.getLocalString("COPYTEXT"));
        theCopyTextButton.setName("COPYTEXT");
        thePanel.add(theCopyTextButton);
        theCopyTextButton.addActionListener(this);

        thePanel.setBackground(GlobalSettings.CommandBarColor);
        nRow++;

        setBackground(BackColor);
    }

    /**
     * Replays a recorded command by name and returns whether the action succeeded. Any exception
     * is swallowed, for example the index error when "Save" arrives without arguments, and the
     * caller just sees false; unknown command names also return false.
     */
    public boolean runScript(String sCommand, String[] sArguments) {

        boolean bSuccess = false;

        try {
            if (sCommand.equals("CopyText")) {
                bSuccess = actionCopyText();
            } else if (sCommand.equals("CopyTable")) {
                bSuccess = actionCopyTable();
            } else if (sCommand.equals("Print")) {
                bSuccess = actionPrint();
            } else if (sCommand.equals("Save")) {
                // The path arrives as actionPerformed recorded it, in quotes, and actionFileSave
                // strips them.
                bSuccess = actionFileSave(sArguments[0]);
            } else if (sCommand.equals("Analyze")) {
                // Analyze needs exactly four arguments (first, last, step, and an add flag of "1"
                // or "0"); any other count returns false and leaves the fields alone. The fields
                // and checkbox are updated first so the card shows the replayed values, while
                // every other option is read from the parent as it stands now.
                if (sArguments.length == 4) {
                    theText[IDX_ANGLE_FIRST].setText(sArguments[IDX_ANGLE_FIRST]);
                    theText[IDX_ANGLE_LAST].setText(sArguments[IDX_ANGLE_LAST]);
                    theText[IDX_ANGLE_DELTA].setText(sArguments[IDX_ANGLE_DELTA]);
                    theNewPlotCB.setState(sArguments[3].equals("1"));
                    bSuccess = actionAnalyze(sArguments[IDX_ANGLE_FIRST], sArguments[IDX_ANGLE_LAST], sArguments[IDX_ANGLE_DELTA], sArguments[3], theParent.getReText(), theParent.getTransUpperText(), theParent.getTransLowerText(), theParent.getRoughnessText(), theParent.getMachText(), theParent.getGroundEffectText(), theParent.getHeightOverSpanText(), theParent.getStallModelText(), theParent.getTransitionModelText(), theParent.getAspectRatioText(), theParent.getRotationCenterXText(), theParent.getRotationCenterYText(), theParent.getRotationOmegaText(), theParent.getPivotXText(), theParent.getPivotYText(), theParent.getSweepAngleText());
                }
            } else if (sCommand.equals("SaveImage")) {
                // SaveImage takes the image format first and the path second; either may be
                // quoted.
                if (sArguments.length == 2) {
                    bSuccess = actionImageSave(sArguments[0], sArguments[1]);
                }
            }
        } catch (Exception theException) {
        }

        return (bSuccess);
    }

    /**
     * Copies the full text report to the clipboard. The report comes from toString, which
     * recalculates every angle, so copying can take as long as an analysis. An empty report, as
     * when a field does not parse or no airfoil is loaded, copies nothing but still returns true.
     */
    private boolean actionCopyText() {
        String s = toString();
        if (s.length() > 0) {
            // The report uses the program's own line terminator, which is swapped for the
            // clipboard terminator so pasted text breaks lines on the host system; replaceAll
            // treats its first argument as a regular expression.
            s = s.replaceAll(GlobalSettings.sLineTerminator, GlobalSettings.sClipboardLineTerminator);
            Clipboard theClipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            theClipboard.setContents(new StringSelection(s), null);
        }
        return (true);
    }

    /**
     * Copies only the visible results table, with no recalculation; it is reached through the
     * "CopyTable" script command.
     */
    private boolean actionCopyTable() {
        String s = theResults.getText();
        if (s.length() > 0) {
            s = s.replaceAll(GlobalSettings.sLineTerminator, GlobalSettings.sClipboardLineTerminator);
            Clipboard theClipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            theClipboard.setContents(new StringSelection(s), null);
        }
        return (true);
    }

    /**
     * Writes the text or XML report to the given path in GlobalSettings.sFileEncoding and returns
     * whether it succeeded. Quotes around the path are removed first because recorded scripts
     * store it quoted.
     */
    private boolean actionFileSave(String sFilePath) {

        boolean bReturn = false;

        sFilePath = GlobalSettings.StripQuotes(sFilePath);

        try {
            setCursor(new Cursor(Cursor.WAIT_CURSOR));
            theParent.setStatusMessage(GlobalSettings.getLocalString("STAT_SAVE"));

            // A path that cannot be opened throws FileNotFoundException, which is an IOException,
            // so it ends in the same error dialog as an empty report.
            FileOutputStream fos = new FileOutputStream(sFilePath);
            OutputStreamWriter bw = new OutputStreamWriter(fos, GlobalSettings.sFileEncoding);
            PrintWriter out = new PrintWriter(bw);

            // The file extension alone picks the format: ".xml" gives XML, anything else gives the
            // tab-separated text report. A value that is no number leaves the report empty and
            // the save fails.
            String sReport;
            if (sFilePath.toLowerCase().endsWith(".xml")) {
                sReport = toXML();
            } else {
                sReport = toString();
            }
            out.print(sReport);

            // Closing the PrintWriter flushes it and closes the writer and stream beneath it; only
            // after that is an empty report turned into an IOException so it shares the error
            // dialog below.
            out.close();

            if (sReport.length() == 0) {
                throw new IOException(sFilePath);
            }
            bReturn = true;

        } catch (IOException theIOException) {
            // Write failures are shown, not rethrown; the method then returns false, so
            // actionPerformed records no script.
            MessageBox mb = new MessageBox(new Frame(), GlobalSettings.getLocalString("ERR_CAPTION"), GlobalSettings.getLocalString("ERR_WRITE"), false);
            mb.setVisible(true);
        }

        // The status text and cursor are restored on both the success path and the failure path.
        theParent.setStatusMessage(GlobalSettings.getLocalString("READY"));
        setCursor(Cursor.getDefaultCursor());

        return (bReturn);
    }

    /**
     * Prints a header, the airfoil name, the plot and the geometry view on one page. If the user
     * cancels the print dialog, getPrintJob returns null and the next call throws a
     * NullPointerException; that exception is caught, the method returns false and no script is
     * recorded.
     */
    private boolean actionPrint() {

        boolean bReturn = false;

        try {
            Frame theFrame = new Frame("PrintFrame");
            PrintJob thePrinter = Toolkit.getDefaultToolkit().getPrintJob(theFrame, GlobalSettings.getLocalString("VELDIST"), null);
            NumberFormat theFormat = NumberFormat.getInstance(GlobalSettings.theLocale);
            theFormat.setGroupingUsed(false);

            Graphics g = thePrinter.getGraphics();

            int x = GlobalSettings.LEFT_BORDER;
            int y = 40;
            y = GlobalSettings.PrintHeader(g, thePrinter.getPageDimension(), x, y, GlobalSettings.getLocalString("VELOTITLE"));

            g.setColor(Color.black);
            g.setFont(new Font("SansSerif", Font.PLAIN, 16));
            FontMetrics fm = g.getFontMetrics();

            // The airfoil name is taken as typed from the geometry card's name field.
            MHTextField[] theText = theParent.theGeometryCard.theText;
            g.drawString(theText[GeometryCard.IDX_AIRFOILNAME].getText(), x, y);
            y += fm.getHeight();
            y += 5;

            // The plot is scaled by the smaller of two factors so that, without distortion, it
            // fits both the page width less 100 and the height left under the header less 50.
            // Example: a 500 by 800 page, y at 100 and an 800 by 450 canvas give 400/800 = 0.5 and
            // 650/450 ≈ 1.44, so the plot prints at 400 by 225.
            double dHScale = (double) (thePrinter.getPageDimension().width - 100) / theVelocity.getSize().width;
            double dVScale = (double) (thePrinter.getPageDimension().height - y - 50) / theVelocity.getSize().height;

            double dScale = Math.min(dHScale, dVScale);
            Dimension theSize = theVelocity.getSize();
            theSize.width = (int) (theSize.width * dScale);
            theSize.height = (int) (theSize.height * dScale);

            Rectangle theRect = new Rectangle(60, y, theSize.width, theSize.height);

            g.setFont(new Font("SansSerif", Font.PLAIN, 9));
            fm = g.getFontMetrics();

            theVelocity.setInvalid();
            theVelocity.RenderImage(g, theRect, false);
            theVelocity.setInvalid();

            // The geometry view is placed 20 units below the plot.
            y += theSize.height + 20;

            // The geometry view is scaled by page width alone, with the same margin of 100.
            dScale = ((double) (thePrinter.getPageDimension().width - 100) / theParent.theGeometryCard.theShape.getSize().width);
            theSize = theParent.theGeometryCard.theShape.getSize();
            theSize.width = (int) (theSize.width * dScale);
            theSize.height = (int) (theSize.height * dScale);
            theRect = new Rectangle(60, y, theSize.width, theSize.height);

            theParent.theGeometryCard.theShape.setInvalid();
            theParent.theGeometryCard.theShape.RenderImage(g, theRect, false);
            theParent.theGeometryCard.theShape.setInvalid();

            y += theSize.height + 10;

            GlobalSettings.PrintFooter(g, thePrinter.getPageDimension());
            thePrinter.finalize();

            bReturn = true;

        } catch (NullPointerException theException) {
        }

        return (bReturn);
    }

    /**
     * Parses every option, runs the panel analysis for each angle on a copy of the airfoil, draws
     * one curve per angle and selected element, adds table rows, and widens the y range to fit.
     * Returns true only when an airfoil exists, at least one element is selected and every angle
     * completes; parse and calculation errors are shown in a dialog and give false.
     */
    private boolean actionAnalyze(String sAngleFirst, String sAngleLast, String sAngleDelta,
            String sAddToPlots, String sReynoldsNumber, String sTransUpper,
            String sTransLower, String sRoughness, String sMach,
            String sGroundEffect, String sHeightToSpan, String sStallModel,
            String sTransitionModel, String sAspectRatio, String sRotationCenterX,
            String sRotationCenterY, String sRotationOmega, String sPivotX,
            String sPivotY, String sSweepAngle) {

        boolean bReturn = false;

        setCursor(new Cursor(Cursor.WAIT_CURSOR));

        try {
            // Parse all input values

            NumberFormat theFormat = NumberFormat.getInstance(GlobalSettings.theLocale);
            theFormat.setGroupingUsed(false);
            // Angles are typed in degrees and converted to radians here, and so is the step, so
            // signedStep and caseCount work in radians.
            double dAlfa_First = Math.toRadians(theFormat.parse(sAngleFirst).doubleValue());
            double dAlfa_Last = Math.toRadians(theFormat.parse(sAngleLast).doubleValue());
            double dAlfa_Step = Math.toRadians(theFormat.parse(sAngleDelta).doubleValue());
            double sweepAngle = Math.toRadians(theFormat.parse(sSweepAngle).doubleValue());
            double dMachNumber = theFormat.parse(sMach).doubleValue();
            double dAspectRatio = theFormat.parse(sAspectRatio).doubleValue();
            // An aspect ratio outside 0.5 to 99 is passed on as 0; for example 100 and 0.2 both
            // become 0.
            if ((dAspectRatio > 99.0) || (dAspectRatio < 0.5)) {
                dAspectRatio = 0.0;
            }

            // The ground-effect text picks one mode: "1" means ground effect, "2" means Froude
            // effect, and any other value means neither.
            boolean bGroundEffect = sGroundEffect.equals("1");
            boolean bFroudeEffect = sGroundEffect.equals("2");
            boolean AddToPlot = sAddToPlots.equals("1");

            double dRe = theFormat.parse(sReynoldsNumber).doubleValue();
            // Transition positions are entered in percent and become fractions, 30 giving 0.3; the
            // pivot below is scaled the same way, while the rotation center is not.
            double xTU = 0.01 * theFormat.parse(sTransUpper).doubleValue();
            double xTL = 0.01 * theFormat.parse(sTransLower).doubleValue();
            // These values go through Integer.valueOf, so text such as "1.0" throws
            // NumberFormatException; the generic handler at the end catches it and shows the
            // calculation error message.
            int nRoughness = Integer.valueOf(sRoughness);
            int nStallModel = Integer.valueOf(sStallModel);
            int nTransitionModel = Integer.valueOf(sTransitionModel);
            DoublePoint ptCenterOfRotation = new DoublePoint(theFormat.parse(sRotationCenterX).doubleValue(), theFormat.parse(sRotationCenterY).doubleValue());
            double dRotationOmega = theFormat.parse(sRotationOmega).doubleValue();

            double dHeightToSpan = theFormat.parse(sHeightToSpan).doubleValue();
            DoublePoint ptPivot = new DoublePoint(0.01 * theFormat.parse(sPivotX).doubleValue(), 0.01 * theFormat.parse(sPivotY).doubleValue());

            //----------------------------------
            // if both angles are the same, the step is zero, set to max..
            // if dAlfa_Last < dAlfa_First step cannot be positive.. 

            dAlfa_Step = signedStep(dAlfa_First, dAlfa_Last, dAlfa_Step);

            // Without an airfoil, show an error message

            if (theParent.theAirfoil.getElementCount() > 0) {

                // Now get the items selected in the ModifyCard 

                int[] nSelectedElements = theParent.theModifyCard.getSelectedElements();

                // With no element selected nothing more happens, and the method returns false
                // without a message.
                if (nSelectedElements.length > 0) {

                    // Axis defaults per distribution: Mach runs 0 to 0.5 in steps of 0.5, velocity
                    // ratio 0 to 1 in steps of 1, and -Cp -1 to 1. The upper limit is only a
                    // starting value; after the loop it grows by VelStep until the data fit.
                    double VeloMin = 0.0;
                    double VeloMax = 1.0;
                    double VelStep = 1.0;
                    String VeloLabel = "";
                    String VeloCaption = "";

                    // toString uses the same Mach threshold, so a Mach request at Mach 0.01 or
                    // below takes the pressure settings in both places.
                    if ((m_PlotType == PLOT_MACH) && (dMachNumber > 0.01)) {
                        VeloMin = 0.0;
                        VeloMax = 0.5;
                        VelStep = 0.5;
                        VeloLabel = "M";
                        VeloCaption = GlobalSettings.getLocalString("MACHDIST");
                    } else if (m_PlotType == PLOT_VELOCITY) {
                        VeloMin = 0.0;
                        VeloMax = 1.0;
                        VelStep = 1.0;
                        VeloLabel = GlobalSettings.getLocalString("VV");
                        VeloCaption = GlobalSettings.getLocalString("VELDIST");
                    } else {
                        VeloMin = -1.0;
                        VeloMax = 1.0;
                        VelStep = 1.0;
                        VeloLabel = "-" + GlobalSettings.getLocalString("CP_SHORT");
                        VeloCaption = GlobalSettings.getLocalString("CPDIST");
                    }

                    // Work on a copy of the current airfoil

                    AirfoilGeometry theAirfoil = new AirfoilGeometry(theParent.theAirfoil);

                    theAirfoil.setGroundEffect(bGroundEffect);
                    theAirfoil.setFroudeEffect(bFroudeEffect);

                    // The analysis keeps the airfoil copy, Mach number, pivot and sweep for all
                    // angles; the angle and rotation are set again before each calculation.
                    PanelAnalysis theAnalysis = new PanelAnalysis(theAirfoil);
                    theAnalysis.setMach(dMachNumber);
                    theAnalysis.setPivot(ptPivot);
                    theAnalysis.setSweepAngle(sweepAngle);

                    BoundaryLayer theLayer = new BoundaryLayer();
                    theLayer.setTransitionModel(nTransitionModel);

                    // Create and resize and clear the plot axis

                    if (AddToPlot && AnalysisPlots) {
                        // Appending keeps the present y maximum so the new curves share the old
                        // scale; otherwise the plot is cleared and rebuilt, the curve counter set
                        // to zero, and the table captions redone with an element column when more
                        // than one element is selected.
                        VeloMax = theVelocity.yAxis.getMax();
                    } else {
                        theVelocity.removeAll();
                        theVelocity.setInsets(0.1, 0.1, 0.1, 0.1);
                        theVelocity.setAxis('y', VelStep, VelStep / 2.0, 1, VeloLabel);
                        theVelocity.setCaption(VeloCaption);
                        theVelocity.setScale(0.0, 1.0, VeloMin, VeloMax);
                        theVelocity.setAxis('x', 0.2, 0.1, 1, GlobalSettings.getLocalString("XC"));
                        theVelocity.setAxisVisible('x', true);
                        theVelocity.setAxisVisible('y', true);
                        theVelocity.setGridVisible('x', true);
                        theVelocity.setGridVisible('y', true);
                        theVelocity.setLegendVisible(true);

                        // Reset the curve numbering and the table text

                        nCurve = 0;
                        ResetTable(nSelectedElements.length > 1);
                    }

                    // Create the critical curve only for a new plot or a changed Mach number, if compressible
                    // We only show one critical value for all elements..

                    if (dMachNumber > 0.001) {
                        // The critical line is drawn when the plot was just reset or the Mach
                        // number differs from the one last drawn, and only when the flow is
                        // compressible.
                        if ((nCurve == 0) || (dMach != dMachNumber)) {

                            double dX;
                            double dVeloCrit = 0.0;

                            // In the velocity plot the line is the critical velocity ratio; in the
                            // pressure plot it is -Cp*, to match the sign of the plotted -Cp; in
                            // the Mach plot it sits at 1.
                            if (m_PlotType == PLOT_VELOCITY) {
                                dVeloCrit = theAnalysis.VeloCritical();
                                theVelocity.beginPolygon(Color.blue, 0, "V* (M=" + sMach + ")");
                            } else if (m_PlotType == PLOT_PRESSURE) {
                                dVeloCrit = -1.0 * theAnalysis.CpCritical();
                                theVelocity.beginPolygon(Color.blue, 0, "Cp* (M=" + sMach + ")");
                            } else {
                                dVeloCrit = 1.0;
                                theVelocity.beginPolygon(Color.blue, 0, "M = 1");
                            }

                            // The line is drawn as a zigzag: for dX = 0.02, 0.06 and so on up to
                            // 0.98, each step adds a point 0.01 to the left and 0.025 below the
                            // critical value and one 0.01 to the right and 0.025 above it, which
                            // gives 25 steps and a band of 50 points.
                            for (dX = 0.02; dX < 1.0; dX += 0.04) {
                                theVelocity.addPoint(dX - 0.01, dVeloCrit - 0.025);
                                theVelocity.addPoint(dX + 0.01, dVeloCrit + 0.025);
                            }
                            theVelocity.endPolygon();
                            dMach = dMachNumber;
                        }
                    }

                    double ActualVeloMax = 0.0;

                    // For all angles and for all elements
                    // Calculate velocity distribution and plot it

                    double dAlfa = dAlfa_First;
                    // Example: first 0°, last 10°, step 1° gives 11 cases, 0° to 10°; with first
                    // 10° and last 0°, signedStep makes the step -1° and the count is again 11.
                    int nAlfaSteps = caseCount(dAlfa_First, dAlfa_Last, dAlfa_Step);

                    // dAlfa advances by adding the step, so later angles carry accumulated
                    // rounding; the loop ends on the count, not on a comparison with dAlfa_Last.
                    while (nAlfaSteps-- > 0) {

                        ShowStatus(dAlfa, bGroundEffect, bFroudeEffect);

                        // theFormat is shared by the legend name and the table row, and each use
                        // sets its own digit counts, because the settings of the previous use
                        // would otherwise carry over from one angle to the next.
                        theFormat.setMaximumFractionDigits(2);
                        theFormat.setMinimumFractionDigits(2);

                        String sName = theFormat.format(Math.toDegrees(dAlfa)) + "\u00b0";

                        if (bGroundEffect) {
                            sName += " (" + GlobalSettings.getLocalString("WIG_ABBREV") + ")";
                        } else if (bFroudeEffect) {
                            sName += " (" + GlobalSettings.getLocalString("FROUDE_ABBREV") + ")";
                        }

                        // Sweep is added to the legend only when it exceeds 0.01 radian, about
                        // 0.57°.
                        if (Math.abs(sweepAngle) > 0.01) {
                            theFormat.setMaximumFractionDigits(1);
                            sName += ", " + GlobalSettings.sLCPhi[GlobalSettings.ScreenCharset] + "=" + theFormat.format(Math.toDegrees(sweepAngle)) + "\u00b0";
                        }

                        // Calculate Data for all Elements at once and plot it..

                        theAnalysis.setAlfa(dAlfa);
                        theAnalysis.setRotation(ptCenterOfRotation, dRotationOmega);
                        // The forces are calculated for the selected elements only; the getters
                        // below read point values from this calculation, and Totals is handed the
                        // same analysis for the table row.
                        theAnalysis.calculateForces(nSelectedElements);

                        // Check the stall model and extract the forces from the element..

                        Totals theTotalForces = new Totals(theParent, dRe, dAlfa, dMachNumber, dAspectRatio, nRoughness, bGroundEffect, bFroudeEffect, nStallModel, xTU, xTL, dHeightToSpan, nSelectedElements, theAirfoil, theAnalysis, theLayer);

                        // Iterates all elements and draw each element separately

                        for (int i = 0; i < nSelectedElements.length; i++) {

                            int nElement = nSelectedElements[i];
                            // Only element 0 carries the legend name. The curves of the other
                            // elements share the same curve index and color without a label, so
                            // when element 0 is not selected the angle gets no legend entry.
                            if (nElement == 0) {
                                theVelocity.beginPolygon(Color.red, nCurve, sName);
                            } else {
                                theVelocity.beginPolygon(Color.red, nCurve);
                            }

                            for (int nIndex = 0; nIndex < theAirfoil.Element[nElement].PointCount; nIndex++) {
                                DoublePoint pt = theAirfoil.Element[nElement].Points[nIndex];
                                // Velocity ratio and Mach are plotted as magnitudes, and pressure
                                // as -Cp so that suction points upward; in every case the largest
                                // magnitude is tracked for the y range.
                                if ((m_PlotType == PLOT_MACH) && (dMachNumber > 0.01)) {
                                    double y = theAnalysis.getMach(nElement, nIndex);
                                    theVelocity.addPoint(pt.dX, Math.abs(y));
                                    ActualVeloMax = Math.max(ActualVeloMax, Math.abs(y));
                                } else if (m_PlotType == PLOT_VELOCITY) {
                                    double y = theAnalysis.getVelocity(nElement, nIndex);
                                    theVelocity.addPoint(pt.dX, Math.abs(y));
                                    ActualVeloMax = Math.max(ActualVeloMax, Math.abs(y));
                                } else {
                                    double y = -1.0 * theAnalysis.getCp(nElement, nIndex);
                                    theVelocity.addPoint(pt.dX, y);
                                    ActualVeloMax = Math.max(ActualVeloMax, Math.abs(y));
                                }
                            }
                            theVelocity.endPolygon();
                        }
                        //
                        // Prepare data row for output with the TAB character
                        //

                        StringBuffer sRow = new StringBuffer();

                        // Row columns: angle with 1 decimal, Cl with 3, Cd with 5 and Cm with 3;
                        // minimum Cp and critical Mach reuse the 3 decimals set for Cm. The column
                        // captioned as critical Cp receives CpMin for the angle.
                        theFormat.setMaximumFractionDigits(1);
                        theFormat.setMinimumFractionDigits(1);
                        sRow.append(theFormat.format(Math.toDegrees(dAlfa)));
                        sRow.append("\t");

                        theFormat.setMaximumFractionDigits(3);
                        theFormat.setMinimumFractionDigits(3);
                        sRow.append(theFormat.format(theTotalForces.ClTotal));
                        sRow.append("\t");

                        theFormat.setMaximumFractionDigits(5);
                        theFormat.setMinimumFractionDigits(5);
                        sRow.append(theFormat.format(theTotalForces.CdTotal));
                        sRow.append("\t");

                        theFormat.setMaximumFractionDigits(3);
                        theFormat.setMinimumFractionDigits(3);
                        sRow.append(theFormat.format(theTotalForces.CmTotal));
                        sRow.append("\t");

                        sRow.append(theFormat.format(theAnalysis.CpMin(dAlfa)));
                        sRow.append("\t");
                        sRow.append(theFormat.format(theAnalysis.MachCritical(dAlfa)));

                        // With several elements the summed row is marked "Total" and followed by
                        // one row per element, with a blank angle, Cm to 4 decimals, dashes in the
                        // Cp and Mach columns, and the 1-based element number last.
                        if (nSelectedElements.length > 1) {
                            sRow.append("\tTotal");
                            theResults.addRow(sRow.toString());

                            for (int i = 0; i < nSelectedElements.length; i++) {

                                sRow = new StringBuffer();

                                sRow.append(" \t");

                                theFormat.setMaximumFractionDigits(3);
                                theFormat.setMinimumFractionDigits(3);
                                // The per-element arrays of Totals are indexed by position in the
                                // selection, i, while the printed number is the element's own
                                // index plus one.
                                sRow.append(theFormat.format(theTotalForces.ClElement[i]));
                                sRow.append("\t");

                                theFormat.setMaximumFractionDigits(5);
                                theFormat.setMinimumFractionDigits(5);
                                sRow.append(theFormat.format(theTotalForces.CdElement[i]));
                                sRow.append("\t");

                                theFormat.setMaximumFractionDigits(4);
                                theFormat.setMinimumFractionDigits(4);
                                sRow.append(theFormat.format(theTotalForces.CmElement[i]));
                                sRow.append("\t");

                                sRow.append("-\t-\t");
                                sRow.append(Integer.toString(nSelectedElements[i] + 1));

                                theResults.addRow(sRow.toString());

                            }
                        } else {
                            theResults.addRow(sRow.toString());
                        }

                        nCurve++;
                        dAlfa += dAlfa_Step;
                    }

                    // Values above 10 count as 10, then the upper limit grows in VelStep steps
                    // until it covers the data; for example a -Cp peak of 2.3 with limit 1 and
                    // step 1 raises the limit to 2 and then to 3. The lower limit is left as it
                    // is.
                    ActualVeloMax = Math.min(ActualVeloMax, 10.0);
                    while (ActualVeloMax > VeloMax) {
                        VeloMax += VelStep;
                    }

                    theVelocity.setScale(0.0, 1.0, VeloMin, VeloMax);

                    // Records that a plot exists, so the next analysis with the add box checked
                    // keeps it.
                    AnalysisPlots = true;
                    theVelocity.repaint();

                    // The table has gained rows, so it and the card are laid out again.
                    theResults.invalidate();
                    validate();

                    bReturn = true;
                }
            } else {
                // Without any airfoil element an error message is shown and nothing is plotted.
                MessageBox mb = new MessageBox(new Frame(), GlobalSettings.getLocalString("ERR_CAPTION"), GlobalSettings.getLocalString("ERR_NOFOIL"), false);
                mb.setVisible(true);
            }
        } catch (ParseException theParseException) {
            // Parse errors show the parser's own message and ground-effect errors have their own
            // text; any other exception, including NumberFormatException and index errors, shows
            // the general calculation error.
            MessageBox mb = new MessageBox(new Frame(), GlobalSettings.getLocalString("ERR_CAPTION"), theParseException.getMessage(), false);
            mb.setVisible(true);
        } catch (GroundEffectException theGroundEffectException) {
            MessageBox mb = new MessageBox(new Frame(), GlobalSettings.getLocalString("ERR_CAPTION"), GlobalSettings.getLocalString("ERR_HITGND"), false);
            mb.setVisible(true);
        } catch (Exception theException) {
            MessageBox mb = new MessageBox(new Frame(), GlobalSettings.getLocalString("ERR_CAPTION"), GlobalSettings.getLocalString("ERR_MATH"), false);
            mb.setVisible(true);
        }

        // Always reset the text and the mouse cursor..

        theParent.setStatusMessage(GlobalSettings.getLocalString("READY"));
        setCursor(Cursor.getDefaultCursor());

        return (bReturn);
    }

    /**
     * Exports the plot through the canvas in the named format, after removing quotes that recorded
     * scripts may carry around both arguments. It returns true unless ExportView throws.
     */
    private boolean actionImageSave(String sFormat, String sFilePath) {

        boolean bReturn = true;

        sFormat = GlobalSettings.StripQuotes(sFormat);
        sFilePath = GlobalSettings.StripQuotes(sFilePath);

        theVelocity.ExportView(sFormat, sFilePath);

        return (bReturn);
    }

    /**
     * The buttons run the same private actions as the script commands and, on success, record a
     * matching script on the parent, so a session can be replayed through runScript.
     */
    public void actionPerformed(ActionEvent e) {
        Object theActor = e.getSource();

        if (theActor == theAnalyzeButton) {
            // The Analyze button takes the angles and add flag from the card and every other
            // option from the parent. On success it records the default options first, then the
            // four Analyze arguments joined by sPathSeparator, in the order runScript reads them.
            if (actionAnalyze(theText[IDX_ANGLE_FIRST].getText(), theText[IDX_ANGLE_LAST].getText(), theText[IDX_ANGLE_DELTA].getText(), (theNewPlotCB.getState() ? "1" : "0"), theParent.getReText(), theParent.getTransUpperText(), theParent.getTransLowerText(), theParent.getRoughnessText(), theParent.getMachText(), theParent.getGroundEffectText(), theParent.getHeightOverSpanText(), theParent.getStallModelText(), theParent.getTransitionModelText(), theParent.getAspectRatioText(), theParent.getRotationCenterXText(), theParent.getRotationCenterYText(), theParent.getRotationOmegaText(), theParent.getPivotXText(), theParent.getPivotYText(), theParent.getSweepAngleText())) {
                OptionsCard.addDefaultOptions(theParent);
                theParent.addScript(this, "Analyze", theText[IDX_ANGLE_FIRST].getText() + GlobalSettings.sPathSeparator + theText[IDX_ANGLE_LAST].getText() + GlobalSettings.sPathSeparator + theText[IDX_ANGLE_DELTA].getText() + GlobalSettings.sPathSeparator + (theNewPlotCB.getState() ? "1" : "0"));
            }
        } else if (theActor == theSaveButton) {
            // Saving is offered only when an airfoil is loaded. The dialog lists .txt and .xml,
            // and the extension of the chosen name alone decides the format in actionFileSave.
            if (theParent.theAirfoil.getElementCount() > 0) {

                String[] sExt = {".txt",".xml"};
                MyFilter theFilter = new MyFilter(sExt, GlobalSettings.getLocalString("VELOCITY"));
                FileDialog theDialog;
                String sFilePath;

                theDialog = new FileDialog(new Frame(), GlobalSettings.getLocalString("SAVEAIRFOIL") + " - (" + theFilter.getFileExtensionString() + ")", FileDialog.SAVE);
                theDialog.setFilenameFilter(theFilter);
                theDialog.setVisible(true);
                sFilePath = theDialog.getFile();

                // A null name means the dialog was cancelled. The recorded path is wrapped in
                // quotes, which actionFileSave removes on replay.
                if (sFilePath != null) {
                    sFilePath = theDialog.getDirectory() + sFilePath;

                    // If its OK, Save it and remember this command..

                    if (actionFileSave(sFilePath)) {
                        theParent.addScript(this, "Save", "\"" + sFilePath + "\"");
                    }
                }
            }
        } else if (theActor == theCopyTextButton) {
            if (actionCopyText()) {
                theParent.addScript(this, "CopyText");
            }
        } else if (theActor == thePrintButton) {
            if (actionPrint()) {
                theParent.addScript(this, "Print");
            }
        }
    }

    /**
     * Maps the checkbox that raised the event to m_PlotType by its component name; any name other
     * than the velocity and pressure ones selects Mach. The new choice applies to the next
     * analysis or report, and the current plot is not redrawn.
     */
    public void itemStateChanged(ItemEvent e) {
        Checkbox c = (Checkbox) e.getSource();
        String s = c.getName();
        if (s.equals("VELRATIO")) {
            m_PlotType = PLOT_VELOCITY;
        } else if (s.equals("CPCOEFF")) {
            m_PlotType = PLOT_PRESSURE;
        } else {
            m_PlotType = PLOT_MACH;
        }
    }

    /**
     * Enables the buttons that need printer, file or clipboard access, according to
     * MHPackageGlobals; the Analyze button is not touched.
     */
    public void checkSecurity() {
        thePrintButton.setEnabled(MHPackageGlobals.isClipboardAvailable());
        thePrintButton.setEnabled(MHPackageGlobals.isPrinterAvailable());
        theSaveButton.setEnabled(MHPackageGlobals.isFileIOAllowed());
        theCopyTextButton.setEnabled(MHPackageGlobals.isClipboardAvailable());
    }



    /**
     * Passes the three angle texts through GlobalSettings.CheckDecimalCharacter before the
     * captions are localized again; any exception there is ignored, so the captions are still
     * updated.
     */
    public void onLocaleChanged() {

        try {
            for (int i= 0; i < IDX_MAXFIELDS; i++) {
                theText[i].setText(GlobalSettings.CheckDecimalCharacter(theText[i].getText(), true));
            }
        } catch (Exception e) {
        }

        super.setCaption(GlobalSettings.getLocalString("VELOTITLE"));
        GlobalSettings.setGUILocale(this);
        validate();
    }

    /**
     * Writes a Count marker of 4 followed by the three angle texts; readFromFile reads them back
     * in the same order and only when Count is 4, so the order and the marker must change
     * together.
     */
    public void saveToFile(PrintWriter out) {
        out.println("   <" + CardName + ">");
        saveTagged(out, "Count", Integer.toString(4));
        saveTagged(out, "AlfaFirst", theText[IDX_ANGLE_FIRST].getText());
        saveTagged(out, "AlfaLast", theText[IDX_ANGLE_LAST].getText());
        saveTagged(out, "AlfaStep", theText[IDX_ANGLE_DELTA].getText());
        out.println("   </" + CardName + ">");
    }

    /**
     * Restores the angle texts when the block is present. Integer.valueOf throws
     * NumberFormatException for a count that is not an integer, and it is not caught here. With
     * any count other than 4 no values are read before endTag is called.
     */
    public void readFromFile(BufferedReader in) {
        if (beginTag(in, CardName)) {
            int i = Integer.valueOf(readTagged(in, "Count"));
            if (i == 4) {
                i -= 4;
                theText[IDX_ANGLE_FIRST].setText(readTagged(in, "AlfaFirst"));
                theText[IDX_ANGLE_LAST].setText(readTagged(in, "AlfaLast"));
                theText[IDX_ANGLE_DELTA].setText(readTagged(in, "AlfaStep"));
            }
            endTag(in, CardName);
        }
    }

    // The angle step follows the direction from first to last. A step that is effectively zero is
    // replaced by the whole span, so the loop cannot spin on one angle.
    private static double signedStep(double dAlfa_First, double dAlfa_Last, double dAlfa_Step) {
        // The step takes its direction from first to last, whatever sign was typed; for example
        // first 10°, last 0° and step 2° give -2°.
        dAlfa_Step = dAlfa_First > dAlfa_Last ? -Math.abs(dAlfa_Step) : Math.abs(dAlfa_Step);
        // The threshold is 1e-6 radian. A zero step from 0° to 10° becomes the whole 10° span, so
        // caseCount gives two cases, 0° and 10°. If first and last are also equal, the returned
        // step is 0.
        return Math.abs(dAlfa_Step) <= 1.0E-06 ? dAlfa_Last - dAlfa_First : dAlfa_Step;
    }

    /**
     * Counts the angles from first to last, both included. Adding a tenth of the step keeps the
     * last angle despite rounding: 0° to 1° by 0.1° can give a quotient just under 10, which
     * becomes just over 10, so 11 cases. A span that is not a multiple of the step stops short: 0°
     * to 10° by 3° gives 0, 3, 6 and 9. When first equals last with a zero step the quotient is
     * 0/0, which is NaN and casts to 0 in Java, so one case remains.
     */
    private static int caseCount(double dAlfa_First, double dAlfa_Last, double dAlfa_Step) {
        return 1 + (int) ((dAlfa_Last + 0.1 * dAlfa_Step - dAlfa_First) / dAlfa_Step);
    }

    /**
     * Builds the tab-separated text report by recalculating every angle with the current field
     * values and plot type, whatever the plot shows. It has a header block, one row each for the
     * angles, minimum Cp and critical Mach across the cases, and then, for each selected element,
     * its x, y and one value per case. All parsing comes before any output, so a ParseException
     * yields an empty string, which callers treat as failure.
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer(1024);

        NumberFormat theFormat = NumberFormat.getInstance(GlobalSettings.theLocale);

        try {
            double dAlfa_First = Math.toRadians(theFormat.parse(theText[IDX_ANGLE_FIRST].getText()).doubleValue());
            double dAlfa_Last = Math.toRadians(theFormat.parse(theText[IDX_ANGLE_LAST].getText()).doubleValue());
            double dAlfa_Step = Math.toRadians(theFormat.parse(theText[IDX_ANGLE_DELTA].getText()).doubleValue());
            // the angles of actionAnalyze
            dAlfa_Step = signedStep(dAlfa_First, dAlfa_Last, dAlfa_Step);
            int nCases = caseCount(dAlfa_First, dAlfa_Last, dAlfa_Step);
            double dMachNumber = theFormat.parse(theParent.getMachText()).doubleValue();
            double sweepAngle = Math.toRadians(theFormat.parse(theParent.getSweepAngleText()).doubleValue());
            boolean bGroundEffect = theParent.getGroundEffectText().equals("1");
            boolean bFroudeEffect = theParent.getGroundEffectText().equals("2");

            DoublePoint ptPivot = new DoublePoint(0.01 * theFormat.parse(theParent.getPivotXText()).doubleValue(), 0.01 * theFormat.parse(theParent.getPivotYText()).doubleValue());

            DoublePoint ptCenterOfRotation = new DoublePoint(theFormat.parse(theParent.getRotationCenterXText()).doubleValue(), theFormat.parse(theParent.getRotationCenterYText()).doubleValue());
            double dRotationOmega = theFormat.parse(theParent.getRotationOmegaText()).doubleValue();

            // With no airfoil element the report stays empty; with an empty selection only the
            // header lines are written.
            if (theParent.theAirfoil.getElementCount() > 0) {

                int[] nSelectedElements = theParent.theModifyCard.getSelectedElements();

                // Use a copy of the current airfoil

                AirfoilGeometry theAirfoil = new AirfoilGeometry(theParent.theAirfoil);

                theAirfoil.setGroundEffect(bGroundEffect);
                theAirfoil.setFroudeEffect(bFroudeEffect);

                PanelAnalysis theAnalysis = new PanelAnalysis(theAirfoil);
                theAnalysis.setMach(dMachNumber);
                theAnalysis.setPivot(ptPivot);
                theAnalysis.setSweepAngle(sweepAngle);

                theFormat.setMinimumFractionDigits(2);
                theFormat.setMaximumFractionDigits(2);

                // Header: the airfoil name, the transition positions in percent as typed, a ground
                // or Froude effect line when one is active, the Mach number as typed, and the
                // 1-based numbers of the selected elements.
                sb.append(theAirfoil.getName() + GlobalSettings.sLineTerminator);
                sb.append(GlobalSettings.getLocalString("TRANS"));
                sb.append(GlobalSettings.sLineTerminator);
                sb.append(GlobalSettings.getLocalString("UP_SUR") + " = ");
                sb.append(theParent.getTransUpperText() + " %");
                sb.append(GlobalSettings.sLineTerminator);
                sb.append(GlobalSettings.getLocalString("LO_SUR") + " = ");
                sb.append(theParent.getTransLowerText() + " %");
                sb.append(GlobalSettings.sLineTerminator);

                if (bGroundEffect) {
                    sb.append(GlobalSettings.getLocalString("WIG_LONG") + GlobalSettings.sLineTerminator);
                } else if (bFroudeEffect) {
                    sb.append(GlobalSettings.getLocalString("FROUDE_LONG") + GlobalSettings.sLineTerminator);
                }

                sb.append(GlobalSettings.getLocalString("MACH_NO") + "\t" + theParent.getMachText() + GlobalSettings.sLineTerminator);

                sb.append(GlobalSettings.getLocalString("ELEMENT") + ":");
                for (int i = 0; i < nSelectedElements.length; i++) {
                    sb.append("\t" + Integer.toString(nSelectedElements[i] + 1));
                }
                sb.append(GlobalSettings.sLineTerminator);

                // The caption follows the same rule as the plot, so a Mach request at Mach 0.01 or
                // below is reported as the Cp distribution.
                if ((m_PlotType == PLOT_MACH) && (dMachNumber > 0.01)) {
                    sb.append(GlobalSettings.getLocalString("MACHDIST"));
                } else if (m_PlotType == PLOT_VELOCITY) {
                    sb.append(GlobalSettings.getLocalString("VELDIST"));
                } else {
                    sb.append(GlobalSettings.getLocalString("CPDIST"));
                }
                sb.append(GlobalSettings.sLineTerminator);

                sb.append("\t" + GlobalSettings.getLocalString("ALFA") + "\t");
                // The angle loops count the cases of the analysis. The separator test below leaves
                // out the tab after the final value.
                int nCase = 0;
                for (double dAlfa = dAlfa_First; nCase < nCases; dAlfa += dAlfa_Step) {
                    sb.append(theFormat.format(Math.toDegrees(dAlfa)));
                    if (++nCase < nCases) {
                        sb.append("\t");
                    }
                }
                sb.append(GlobalSettings.sLineTerminator);

                // Calculate two auxiliary tables
                // First, calculate all Cases and calculate those values..

                int nTotalPoints = 0;
                // Each case row of Velo holds the points of all selected elements back to back, in
                // selection order; the output loop below walks the same order with one running
                // nPoint, so the two must stay in step.
                for (int i = 0; i < nSelectedElements.length; i++) {
                    nTotalPoints += theAirfoil.Element[nSelectedElements[i]].PointCount;
                }

                double[][] Velo = new double[nCases][nTotalPoints];
                double[] CpMin = new double[nCases];
                double[] MachCrit = new double[nCases];

                nCase = 0;
                for (double dAlfa = dAlfa_First; nCase < nCases; dAlfa += dAlfa_Step) {

                    ShowStatus(dAlfa, bGroundEffect, bFroudeEffect);

                    // A GroundEffectException at one angle leaves that case's values at the array
                    // default of 0, while CpMin and MachCritical are still taken for it.
                    try {
                        theAnalysis.setAlfa(dAlfa);
                        theAnalysis.setRotation(ptCenterOfRotation, dRotationOmega);
                        theAnalysis.calculateForces(nSelectedElements);

                        // Iterate all selected elements and calcualte that one..

                        int nPoint = 0;
                        for (int i = 0; i < nSelectedElements.length; i++) {
                            int nElement = nSelectedElements[i];

                            for (int nIndex = 0; nIndex < theAirfoil.Element[nElement].PointCount; nIndex++) {
                                if ((m_PlotType == PLOT_MACH) && (dMachNumber > 0.01)) {
                                    // Velocity and Mach are stored as magnitudes, and pressure as
                                    // Cp itself rather than the -Cp the plot shows.
                                    Velo[nCase][nPoint] = Math.abs(theAnalysis.getMach(nElement, nIndex));
                                } else if (m_PlotType == PLOT_VELOCITY) {
                                    Velo[nCase][nPoint] = Math.abs(theAnalysis.getVelocity(nElement, nIndex));
                                } else {
                                    Velo[nCase][nPoint] = theAnalysis.getCp(nElement, nIndex);
                                }
                                nPoint++;
                            }
                        }
                    } catch (GroundEffectException theGroundEffectException) {
                    }

                    CpMin[nCase] = theAnalysis.CpMin(dAlfa);
                    MachCrit[nCase] = theAnalysis.MachCritical(dAlfa);
                    nCase++;
                }

                // This row is captioned as critical Cp but holds CpMin for each angle, as the
                // table does.
                sb.append("\t");
                sb.append(GlobalSettings.getLocalString("CP_CRIT"));
                nCase = 0;
                for (double dAlfa = dAlfa_First; nCase < nCases; dAlfa += dAlfa_Step) {
                    sb.append("\t");
                    sb.append(theFormat.format(CpMin[nCase]));
                    nCase++;
                }
                sb.append(GlobalSettings.sLineTerminator);

                sb.append("\t");
                sb.append(GlobalSettings.getLocalString("MACH_CRIT"));
                nCase = 0;
                for (double dAlfa = dAlfa_First; nCase < nCases; dAlfa += dAlfa_Step) {
                    sb.append("\t");
                    sb.append(theFormat.format(MachCrit[nCase]));
                    nCase++;
                }
                sb.append(GlobalSettings.sLineTerminator);

                // Now create one row for each data row on an element

                int nPoint = 0;

                // nPoint is not reset for each element, which follows the back-to-back layout of
                // Velo.
                for (int i = 0; i < nSelectedElements.length; i++) {

                    int nElement = nSelectedElements[i];

                    sb.append(GlobalSettings.getLocalString("ELEMENT"));
                    sb.append("\t" + Integer.toString(nElement + 1));
                    sb.append(GlobalSettings.sLineTerminator);
                    sb.append("x\ty");
                    sb.append(GlobalSettings.sLineTerminator);

                    for (int nIndex = 0; nIndex < theAirfoil.Element[nElement].PointCount; nIndex++) {
                        DoublePoint pt = theAirfoil.Element[nElement].Points[nIndex];

                        // Coordinates and values are written with 5 decimals, while the angle rows
                        // above used 2.
                        theFormat.setMinimumFractionDigits(5);
                        theFormat.setMaximumFractionDigits(5);
                        sb.append(theFormat.format(pt.dX));
                        sb.append("\t");
                        sb.append(theFormat.format(pt.dY));
                        sb.append("\t");

                        nCase = 0;
                        for (double dAlfa = dAlfa_First; nCase < nCases; dAlfa += dAlfa_Step) {
                            sb.append(theFormat.format(Velo[nCase][nPoint]));
                            // Like the angle row, each point row ends without a trailing tab.
                            if (nCase < nCases - 1) {
                                sb.append("\t");
                            }
                            nCase++;
                        }
                        sb.append(GlobalSettings.sLineTerminator);
                        nPoint++;
                    }
                }
            }
        } catch (ParseException theParseException) {
        } catch (GroundEffectException theGroundEffectException) {
        }

        // Always reset the status text..

        theParent.setStatusMessage(GlobalSettings.getLocalString("READY"));

        return (sb.toString());
    }

    /**
     * Writes the same results as an XML document: the options, the element geometry, and for each
     * case the angle in degrees, minimum Cp, critical Mach and one value per point per element.
     * The kind of value comes from the checkbox states rather than m_PlotType, and Mach values are
     * written at any Mach number. A ParseException empties the buffer, so actionFileSave reports
     * failure; without an airfoil only the root element is written.
     */
    public String toXML() {

        StringBuffer sb = new StringBuffer(1024);

        NumberFormat theFormat = NumberFormat.getInstance(GlobalSettings.theLocale);
        try {

            // The declared encoding is sFileEncoding, the same encoding actionFileSave gives the
            // writer.
            sb.append("<?xml version=\"1.0\" encoding=\"" + GlobalSettings.sFileEncoding + "\"?>");
            sb.append(GlobalSettings.sLineTerminator);
            sb.append("<section-aerodynamics version=\"1.0\">");
            sb.append(GlobalSettings.sLineTerminator);

            double dAlfa_First = Math.toRadians(theFormat.parse(theText[IDX_ANGLE_FIRST].getText()).doubleValue());
            double dAlfa_Last = Math.toRadians(theFormat.parse(theText[IDX_ANGLE_LAST].getText()).doubleValue());
            double dAlfa_Step = Math.toRadians(theFormat.parse(theText[IDX_ANGLE_DELTA].getText()).doubleValue());
            // the angles of actionAnalyze
            dAlfa_Step = signedStep(dAlfa_First, dAlfa_Last, dAlfa_Step);
            int nCases = caseCount(dAlfa_First, dAlfa_Last, dAlfa_Step);
            double dMachNumber = theFormat.parse(theParent.getMachText()).doubleValue();
            double sweepAngle = Math.toRadians(theFormat.parse(theParent.getSweepAngleText()).doubleValue());
            boolean bGroundEffect = theParent.getGroundEffectText().equals("1");
            boolean bFroudeEffect = theParent.getGroundEffectText().equals("2");

            DoublePoint ptPivot = new DoublePoint(0.01 * theFormat.parse(theParent.getPivotXText()).doubleValue(), 0.01 * theFormat.parse(theParent.getPivotYText()).doubleValue());

            DoublePoint ptCenterOfRotation = new DoublePoint(theFormat.parse(theParent.getRotationCenterXText()).doubleValue(), theFormat.parse(theParent.getRotationCenterYText()).doubleValue());
            double dRotationOmega = theFormat.parse(theParent.getRotationOmegaText()).doubleValue();

            if (theParent.theAirfoil.getElementCount() > 0) {

                int[] nSelectedElements = theParent.theModifyCard.getSelectedElements();

                // Use a copy of the current airfoil

                AirfoilGeometry theAirfoil = new AirfoilGeometry(theParent.theAirfoil);

                theAirfoil.setGroundEffect(bGroundEffect);
                theAirfoil.setFroudeEffect(bFroudeEffect);

                PanelAnalysis theAnalysis = new PanelAnalysis(theAirfoil);
                theAnalysis.setMach(dMachNumber);
                theAnalysis.setPivot(ptPivot);
                theAnalysis.setSweepAngle(sweepAngle);

                theFormat.setMaximumFractionDigits(5);
                sb.append(" <name>");
                // The name is escaped; the numeric text fields are written as they are.
                sb.append(theParent.theGeometryCard.theText[GeometryCard.IDX_AIRFOILNAME].getText().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
                sb.append("</name>");
                sb.append(GlobalSettings.sLineTerminator);

                sb.append(" <wig>");
                sb.append(bGroundEffect ? "true" : "false");
                sb.append("</wig>");
                sb.append(GlobalSettings.sLineTerminator);
                sb.append(" <froude>");
                sb.append(bFroudeEffect ? "true" : "false");
                sb.append("</froude>");
                sb.append(GlobalSettings.sLineTerminator);

                sb.append(" <mach>");
                sb.append(theParent.getMachText());
                sb.append("</mach>");
                sb.append(GlobalSettings.sLineTerminator);

                sb.append(" <sweep>");
                sb.append(theParent.getSweepAngleText());
                sb.append("</sweep>");
                sb.append(GlobalSettings.sLineTerminator);

                // The value tag names the kind selected by the checkboxes and is the same test
                // used for the stored values below.
                sb.append(" <value>");
                if (theVelocityCB.getState()) {
                    sb.append("velocity ratio");
                } else if (theMachCB.getState()) {
                    sb.append("mach number");
                } else {
                    sb.append("pressure coefficient");
                }
                sb.append("</value>");
                sb.append(GlobalSettings.sLineTerminator);

                // Calculate values for all cases..
                // The two auxiliary tables per case

                int nTotalPoints = 0;
                // Velo uses the same back-to-back point layout as in toString.
                for (int i = 0; i < nSelectedElements.length; i++) {
                    nTotalPoints += theAirfoil.Element[nSelectedElements[i]].PointCount;
                }

                double[][] Velo = new double[nCases][nTotalPoints];
                double[] CpMin = new double[nCases];
                double[] MachCrit = new double[nCases];

                int nCase = 0;
                for (double dAlfa = dAlfa_First; nCase < nCases; dAlfa += dAlfa_Step) {

                    ShowStatus(dAlfa, bGroundEffect, bFroudeEffect);

                    try {
                        theAnalysis.setAlfa(dAlfa);
                        theAnalysis.setRotation(ptCenterOfRotation, dRotationOmega);
                        theAnalysis.calculateForces(nSelectedElements);

                        // Iterate all selected elements and calcualte that one..

                        int nPoint = 0;
                        for (int i = 0; i < nSelectedElements.length; i++) {
                            int nElement = nSelectedElements[i];

                            for (int nIndex = 0; nIndex < theAirfoil.Element[nElement].PointCount; nIndex++) {
                                // Values are stored signed here; only the velocity ratio becomes a
                                // magnitude when written, and Cp and Mach are written as stored.
                                if (theVelocityCB.getState()) {
                                    Velo[nCase][nPoint] = theAnalysis.getVelocity(nElement, nIndex);
                                } else if (theMachCB.getState()) {
                                    Velo[nCase][nPoint] = theAnalysis.getMach(nElement, nIndex);
                                } else {
                                    Velo[nCase][nPoint] = theAnalysis.getCp(nElement, nIndex);
                                }
                                nPoint++;
                            }
                        }
                    } catch (GroundEffectException theGroundEffectException) {
                    }

                    CpMin[nCase] = theAnalysis.CpMin(dAlfa);
                    MachCrit[nCase] = theAnalysis.MachCritical(dAlfa);
                    nCase++;
                }

                // Now create one section for each Element and then for each Case

                int nPoint = 0;

                sb.append(" <elements>");
                sb.append(GlobalSettings.sLineTerminator);

                for (int i = 0; i < nSelectedElements.length; i++) {

                    int nElement = nSelectedElements[i];

                    // Each element writes its own XML with a two-space indent.
                    String s = theAirfoil.Element[nElement].toXML("  ");
                    sb.append(s);
                }

                sb.append(" </elements>");
                sb.append(GlobalSettings.sLineTerminator);

                sb.append(" <cases>");
                sb.append(GlobalSettings.sLineTerminator);

                // Case values use up to 8 decimals; the minimum stays at the default, so trailing
                // zeros are dropped.
                theFormat.setMaximumFractionDigits(8);

                nCase = 0;
                for (double dAlfa = dAlfa_First; nCase < nCases; dAlfa += dAlfa_Step) {

                    sb.append("  <case>");
                    sb.append(GlobalSettings.sLineTerminator);
                    sb.append("   <alfa>");
                    sb.append(theFormat.format(Math.toDegrees(dAlfa)));
                    sb.append("</alfa>");
                    sb.append(GlobalSettings.sLineTerminator);

                    sb.append("   <cpmin>");
                    sb.append(theFormat.format(CpMin[nCase]));
                    sb.append("</cpmin>");
                    sb.append(GlobalSettings.sLineTerminator);

                    sb.append("   <mach_crit>");
                    sb.append(theFormat.format(MachCrit[nCase]));
                    sb.append("</mach_crit>");
                    sb.append(GlobalSettings.sLineTerminator);

                    for (int i = 0; i < nSelectedElements.length; i++) {
                        int nElement = nSelectedElements[i];

                        sb.append("   <element idx=\"");
                        // The idx attribute is the 0-based element index, while the text report
                        // prints it 1-based.
                        sb.append(Integer.toString(nElement));
                        sb.append("\">");
                        sb.append(GlobalSettings.sLineTerminator);

                        // to ensure the point is at the correct location..
                        nPoint = 0;
                        for (int j = 0; j < i; j++) {
                            nPoint += theAirfoil.Element[nSelectedElements[j]].PointCount;
                        }

                        for (int nIndex = 0; nIndex < theAirfoil.Element[nElement].PointCount; nIndex++) {

                            sb.append("    <value>");
                            if (theVelocityCB.getState()) {
                                sb.append(theFormat.format(Math.abs(Velo[nCase][nPoint])));
                            } else {
                                sb.append(theFormat.format(Velo[nCase][nPoint]));
                            }
                            sb.append("</value>");
                            sb.append(GlobalSettings.sLineTerminator);
                            nPoint++;
                        }
                        sb.append("   </element>");
                        sb.append(GlobalSettings.sLineTerminator);
                    }

                    sb.append("  </case>");
                    sb.append(GlobalSettings.sLineTerminator);

                    nCase++;
                }

                sb.append(" </cases>");
                sb.append(GlobalSettings.sLineTerminator);
            }

            sb.append("</section-aerodynamics>");
            sb.append(GlobalSettings.sLineTerminator);

        } catch (ParseException theParseException) {
            // Clearing the buffer drops the XML header already written, so a parse failure returns
            // an empty string.
            sb.setLength(0);
        } catch (GroundEffectException theGroundEffectException) {
        }

        // Always reset the status text..

        theParent.setStatusMessage(GlobalSettings.getLocalString("READY"));

        return (sb.toString());

    }

    /**
     * Shows the angle being calculated in the status line, in degrees with at most 2 decimals and
     * no grouping, followed by the active ground or Froude effect.
     */
    private void ShowStatus(double dAlfa, boolean bGroundEffect, boolean bFroudeEffect) {

        NumberFormat theFormat = NumberFormat.getInstance(GlobalSettings.theLocale);
        theFormat.setGroupingUsed(false);

        StringBuffer sMessage = new StringBuffer();
        theFormat.setMaximumFractionDigits(2);

        sMessage.append(GlobalSettings.sLCAlfa[GlobalSettings.ScreenCharset]);
        sMessage.append(" = ");
        sMessage.append(theFormat.format(Math.toDegrees(dAlfa)));
        sMessage.append("\u00b0");

        if (bGroundEffect) {
            sMessage.append("  \u2014  " + GlobalSettings.getLocalString("WIG_LONG"));
        } else if (bFroudeEffect) {
            sMessage.append("  \u2014  " + GlobalSettings.getLocalString("FROUDE_LONG"));
        }

        theParent.setStatusMessage(sMessage.toString());
    }

    /**
     * Clears the table and writes its two caption rows, the second one with units, adding an
     * element column when bShowElements is set. Nothing happens if the table supplies no font
     * metrics, and earlier rows then stay in place.
     */
    private void ResetTable(boolean bShowElements) {
        FontMetrics fm = theResults.getFontMetrics(theResults.getFont());
        if (fm != null) {
            theResults.removeAll();

            String sRow = GlobalSettings.sLCAlfa[GlobalSettings.ScreenCharset] + "\t" + GlobalSettings.getLocalString("CL") + "\t" + GlobalSettings.getLocalString("CD") + "\t" + GlobalSettings.getLocalString("CM") + "\t" + GlobalSettings.getLocalString("CP_CRIT") + "\t" + GlobalSettings.getLocalString("MACH_CRIT");

            if (bShowElements) {
                sRow += ("\t" + GlobalSettings.getLocalString("ELEMENT"));
            }
            theResults.addCaptionRow(sRow);
            sRow = "[\u00b0]\t[-]\t[-]\t[-]\t[-]\t[-]";
            if (bShowElements) {
                sRow += "\t[-]";
            }
            theResults.addCaptionRow(sRow);
            // The tab step is the width of a padded five-decimal number, so Cd values fit in a
            // column.
            theResults.setTabStep(fm.stringWidth("   0.00000   "));
            theResults.setAlignment(Label.CENTER);
            theResults.setVisible(true);
            validate();
        }
    }

    /**
     * Loads the angle texts from the preferences under velocity.text(0) to velocity.text(2), keyed
     * by the IDX_ANGLE_ positions; a missing key keeps the current text, and any preference error
     * is ignored.
     */
    public void restorePreferences() {
        try {
            Preferences p = GlobalSettings.getPreferences();
            for (int j = 0; j < IDX_MAXFIELDS; j++) {
                String s = p.get("velocity.text(" + j + ")", null);
                if (s != null) {
                    theText[j].setText(s);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Stores the three angle texts under the keys restorePreferences reads, so both must keep the
     * same key pattern and index order; errors are ignored.
     */
    public void savePreferences() {
        try {
            Preferences p = GlobalSettings.getPreferences();
            for (int j = 0; j < IDX_MAXFIELDS; j++) {
                p.put("velocity.text(" + j + ")", theText[j].getText());
            }
        } catch (Exception e) {
        }
    }

}
