/*
 * Collects the inputs for a boundary layer analysis (Reynolds number, angle of attack, forced
 * transition positions on the upper and lower surface, and a roughness choice), runs a panel
 * analysis on the parent's selected airfoil elements, and feeds the surface velocities into a
 * BoundaryLayer calculation. Results appear on three XYCanvas plots and in one ScrolledTable per
 * run, stacked in a CardLayout and switched by tab buttons. nCurve counts runs since the last
 * reset, and it sets table indices, legend ids and how many tab buttons exist. Button clicks and
 * replayed script commands (runScript) both go through the same action methods, and each
 * successful click is recorded as a script entry in the parent. toString builds the text used by
 * copy and save, while saveToFile and readFromFile persist only the input fields.
 */
package MH.JavaFoil;

import MH.AeroTools.Airfoils.AirfoilGeometry;
import MH.AeroTools.Airfoils.BoundaryLayer;
import MH.AeroTools.Airfoils.DoublePoint;
import MH.AeroTools.Airfoils.GroundEffectException;
import MH.AeroTools.Airfoils.PanelAnalysis;
import MH.AeroTools.Airfoils.TranSepPoint;
import MH.AeroTools.Plot.XYCanvas;
import MH.AeroTools.Util.LayoutPanel;
import MH.AeroTools.Util.MHButton;
import MH.AeroTools.Util.MHTextField;
import MH.AeroTools.Util.MessageBox;
import MH.AeroTools.Util.MyFilter;
import MH.AeroTools.Util.ScrolledTable;
import MH.AeroTools.Util.TabButton;
import MH.AeroTools.Util.TextTable;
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

/**
 * Widgets are placed on a grid with the inherited addConstrained and the inherited row counter
 * nRow, which the constructor advances one row at a time.
 */
public class BoundaryLayerCard extends LayoutPanel implements ActionListener
{
    /**
     * Used as the tag name that encloses this card's block in saveToFile and readFromFile.
     */
    static final String CardName="BLCard";

    /**
     * Caps the number of result tables and their tab buttons. Runs past this count still draw
     * curves on the plots but get no table or button.
     */
    private static final int MAXPOLARS=10;

    MHButton theAnalyzeButton;
    MHButton theCopyTextButton;
    MHButton theSaveButton;
    MHButton thePrintButton;
    /**
     * Indexed by the IDX_* constants below. The fields hold raw locale text that actionAnalyze
     * parses later.
     */
    private TextField theText[];
    Label theLabel;
    Label theRemLabel;
    Choice theRoughness;
    /**
     * Filled by GlobalSettings.FillResultsTable with the total coefficients after each successful
     * analysis.
     */
    TextTable theResults;

    /**
     * Holds the table tab buttons for runs five to ten. The first four share theLowerTabPanel with
     * the three plot tabs.
     */
    Panel theUpperTabPanel;
    Panel theLowerTabPanel;
    Panel theCardStack;
    CardLayout theCardLayout;
    /**
     * Name of the card last chosen by a tab button. actionAnalyze shows this card again after
     * rebuilding the stack.
     */
    String sVisibleCard;

    TabButton theDeltaButton;
    TabButton theShapeButton;
    TabButton theCfButton;
    /**
     * Slot i is created for run i and captioned with that run's formatted Reynolds number.
     * toString reads the caption back as the run's heading.
     */
    TabButton theTableButton[];
    XYCanvas theDeltaPlot;
    XYCanvas theShapePlot;
    XYCanvas theCfPlot;
    ScrolledTable theTable[];
    Checkbox theNewPlotCB;
    /**
     * Stays false until the first analysis completes. Together with the "add plots" checkbox it
     * decides whether a new run is added to the plots or replaces them.
     */
    private boolean AnalysisPlots;
    /**
     * Can grow past MAXPOLARS while accumulating, so every array access is bounded by
     * Math.min(nCurve,MAXPOLARS) or an nCurve<=MAXPOLARS check.
     */
    int nCurve;

    JavaFoil theParent;

	
    /**
     * The values are positions in theText and have nothing to do with the order of the widgets on
     * screen.
     */
    static final int IDX_RE=0;
    static final int IDX_ANGLE=1;
    static final int IDX_TU=2;
    static final int IDX_TL=3;
	
    /**
     * The array size for theText. saveToFile also derives its Count value from this constant.
     */
    static final int IDX_MAXFIELDS=4;
		
	
    /**
     * Builds the form from top to bottom: the two rows of input fields with the results table
     * beside them, the roughness row, the two tab rows, the card stack with the three plots, the
     * accumulate checkbox, and the command bar.
     */
    BoundaryLayerCard(JavaFoil theParent, Color BackColor) 
    {
        super("BoundaryLayer",GlobalSettings.getLocalString("BLTITLE"),7,false);
        NumberFormat theFormat=NumberFormat.getInstance(GlobalSettings.theLocale);
		
        theFormat.setMinimumFractionDigits(3);
        theFormat.setMaximumFractionDigits(3);

        this.theParent=theParent;
        
		AnalysisPlots=false;
		nCurve=0;

        theText=new TextField[IDX_MAXFIELDS];

        theLabel=new Label(GlobalSettings.getLocalString("RE")+":");
        theLabel.setName(":RE");
        addConstrained(theLabel,0,nRow);
        // Default inputs: Re 100000, transition at 100 % on both surfaces, angle 0.
        theText[IDX_RE]=new TextField("100000",10);
        addConstrained(theText[IDX_RE],1,nRow);
        theLabel=new Label("[-]");
        addConstrained(theLabel,2,nRow);

        theLabel=new Label(GlobalSettings.getLocalString("TU")+":");
        theLabel.setName(":TU");
        addConstrained(theLabel,3,nRow);	
        theText[IDX_TU]=new TextField("100",10);
        addConstrained(theText[IDX_TU],4,nRow);	
        theLabel=new Label("[%]");
        addConstrained(theLabel,5,nRow);

        nRow++;
        theLabel=new Label(GlobalSettings.getLocalString("ALFA")+":");
        theLabel.setName(":ALFA");
        addConstrained(theLabel,0,nRow);
        theText[IDX_ANGLE]=new TextField("0",5);
        addConstrained(theText[IDX_ANGLE],1,nRow);
        theLabel=new Label("[\u00b0]");
        addConstrained(theLabel,2,nRow);

        theLabel=new Label(GlobalSettings.getLocalString("TL")+":");
        theLabel.setName(":TL");
        addConstrained(theLabel,3,nRow);	
        theText[IDX_TL]=new TextField("100",10);
        addConstrained(theText[IDX_TL],4,nRow);	
        theLabel=new Label("[%]");
        addConstrained(theLabel,5,nRow);

        theResults=new TextTable();
        theResults.setSize(100,90);
        theResults.removeAll();
        theResults.setAlignment(Label.CENTER);
        // The results table sits in column 6 and spans three rows, next to the input rows.
        addConstrained(theResults,6,nRow,1,3);

		
        nRow++;
        theLabel=new Label(GlobalSettings.getLocalString("ROUGHNESS")+":");
        theLabel.setName(":ROUGHNESS");
        addConstrained(theLabel,0,nRow,1);

        theRoughness=new Choice();
        theRoughness.add(GlobalSettings.getLocalString("ROUGH_0"));
        theRoughness.add(GlobalSettings.getLocalString("ROUGH_1"));
        theRoughness.add(GlobalSettings.getLocalString("ROUGH_2"));
        theRoughness.add(GlobalSettings.getLocalString("ROUGH_3"));
        // The list position is the roughness value used everywhere else: it is scaled in
        // actionAnalyze, and the same position is saved, scripted and reported by toString.
        addConstrained(theRoughness,1,nRow,2);
		
        nRow++;
        theUpperTabPanel=new Panel();
        addConstrained(theUpperTabPanel,0,nRow,5);
		
        nRow++;
        theLowerTabPanel=new Panel(new FlowLayout(FlowLayout.CENTER,0,0));
        theDeltaButton=new TabButton(GlobalSettings.getLocalString("DELTAPLOT"),BackColor);
		theDeltaButton.setName("DELTAPLOT");
        theLowerTabPanel.add(theDeltaButton);
        theDeltaButton.addActionListener(this);

        theShapeButton=new TabButton(GlobalSettings.getLocalString("SHAPEPLOT"),BackColor);
		theShapeButton.setName("SHAPEPLOT");
        theLowerTabPanel.add(theShapeButton);
        theShapeButton.addActionListener(this);

        theCfButton=new TabButton(GlobalSettings.getLocalString("CFPLOT"),BackColor);
		theCfButton.setName("CFPLOT");
        theLowerTabPanel.add(theCfButton);
        theCfButton.addActionListener(this);

        // Only the array is allocated here. The buttons themselves are created one per run in
        // actionAnalyze.
        theTableButton=new TabButton[MAXPOLARS];

        // Matches the initial sVisibleCard, so the Delta_1/2/3 plot shows as the active tab at
        // startup.
        theDeltaButton.setActive(true);

        addConstrained(theLowerTabPanel,0,nRow,5);

        nRow++;
        theCardStack=new Panel();
        theCardLayout=new CardLayout();
        theCardStack.setLayout(theCardLayout);

        theDeltaPlot=new XYCanvas();
        theDeltaPlot.setPreferredSize(800,450);
        // The card names must equal the strings that actionPerformed passes to theCardLayout.show.
        theCardStack.add("DELTAPLOT",theDeltaPlot);

        theShapePlot=new XYCanvas();
        theShapePlot.setPreferredSize(800,450);
        theCardStack.add("SHAPEPLOT",theShapePlot);

        theCfPlot=new XYCanvas();
        theCfPlot.setPreferredSize(800,450);
        theCardStack.add("CFPLOT",theCfPlot);

        // Like theTableButton, the tables are created per run and added to the card stack under
        // the names "C0" to "C9".
        theTable=new ScrolledTable[MAXPOLARS];

        addConstrained(theCardStack,0,nRow,7);
        sVisibleCard="DELTAPLOT";

        nRow++;
        theNewPlotCB=new Checkbox(GlobalSettings.getLocalString("ADDPLTS"));
		theNewPlotCB.setName("ADDPLTS");
        addConstrained(theNewPlotCB,0,nRow,1);
        // The remark label embeds MAXPOLARS, and onLocaleChanged rebuilds it the same way.
        theRemLabel=new Label(GlobalSettings.getLocalString("REM4")+" "+Integer.toString(MAXPOLARS)+" "+GlobalSettings.getLocalString("REM5"));
        addConstrained(theRemLabel,1,nRow,56);

        nRow++;
        Panel thePanel=new Panel();
        thePanel.setLayout(new FlowLayout());
        addConstrained(thePanel,0,nRow,7);
        theAnalyzeButton=new MHButton(GlobalSettings.getLocalString("ANALYZE"));
		theAnalyzeButton.setName("ANALYZE");
        thePanel.add(theAnalyzeButton);
        theAnalyzeButton.addActionListener(this);
        theCopyTextButton=new MHButton(GlobalSettings.getLocalString("COPYTEXT"));
		theCopyTextButton.setName("COPYTEXT");
        thePanel.add(theCopyTextButton);
        theCopyTextButton.addActionListener(this);
        theSaveButton=new MHButton(GlobalSettings.getLocalString("SAVE"));
		theSaveButton.setName("SAVE");
        thePanel.add(theSaveButton);
        theSaveButton.addActionListener(this);
        thePrintButton=new MHButton(GlobalSettings.getLocalString("PRINT"));
		thePrintButton.setName("PRINT");
        thePanel.add(thePrintButton);
        thePrintButton.addActionListener(this);
        thePanel.setBackground(GlobalSettings.CommandBarColor);

        nRow++;

        setBackground(BackColor);
        validate();
    }
    /**
     * Replays a recorded command. Any exception, such as a missing argument, a bad number or an
     * invalid roughness index, is swallowed and yields false. Unknown commands also return false.
     */
    public boolean runScript(String sCommand, String []sArguments)
    {
        boolean bSuccess=false;

        try
        {

        if (sCommand.equals("CopyText"))
            bSuccess=actionCopyText();
        else if (sCommand.equals("Save"))
            bSuccess=actionFileSave(sArguments[0]);
        else if (sCommand.equals("Print"))
            bSuccess=actionPrint();
        else if (sCommand.equals("Analyze"))
        {
            // Expects exactly angle, Re, TU, TL and roughness index, the order that
            // actionPerformed writes for an "Analyze" entry. Any other count does nothing and
            // returns false.
            if (sArguments.length==5)
            {
                // Save and CopyText head the text with these fields.
                theText[IDX_ANGLE].setText(sArguments[0]);
                theText[IDX_RE].setText(sArguments[1]);
                theText[IDX_TU].setText(sArguments[2]);
                theText[IDX_TL].setText(sArguments[3]);
                // Choice.select throws on an index outside 0..3. The text fields above are already
                // updated when that happens, but actionAnalyze is skipped.
                theRoughness.select(Integer.parseInt(sArguments[4]));
                // The five local arguments are combined with the parent's current global settings
                // (Mach, ground effect, models, rotation, pivot, sweep), not with values stored in
                // the script.
                bSuccess=actionAnalyze(sArguments[0],sArguments[1],sArguments[2],sArguments[3],sArguments[4],
                                       theParent.getMachText(), theParent.getGroundEffectText(), theParent.getHeightOverSpanText(), theParent.getStallModelText(), theParent.getTransitionModelText(),theParent.getAspectRatioText(), theParent.getRotationCenterXText(), theParent.getRotationCenterYText(), theParent.getRotationOmegaText(), theParent.getPivotXText(), theParent.getPivotYText(), theParent.getSweepAngleText());
            }
        }
		else if (sCommand.equals("SaveImage"))
		{
			// The arguments are format, file path and plot type, in that order, as actionImageSave
			// reads them.
			if (sArguments.length==3)
				bSuccess=actionImageSave(sArguments[0], sArguments[1], sArguments[2]);
		}
        }catch(Exception theException) {}

        return(bSuccess);
    }

    /**
     * toString returns an empty string until a run exists, so an empty result shows the "no polar"
     * error instead of writing to the clipboard.
     */
    private boolean actionCopyText()
    {
        boolean bReturn;

        bReturn=false;

        String s=this.toString();

        if (s.length()>0)
        {
            // sLineTerminator is used as a regular expression pattern here, so every occurrence is
            // swapped for the clipboard's line terminator.
            s=s.replaceAll(GlobalSettings.sLineTerminator,GlobalSettings.sClipboardLineTerminator);
                    
            Clipboard theClipboard=Toolkit.getDefaultToolkit().getSystemClipboard();
            theClipboard.setContents(new StringSelection(s),null);

            bReturn=true;
        }
        else
        {
            MessageBox mb=new MessageBox(new Frame(),GlobalSettings.getLocalString("ERR_CAPTION"),GlobalSettings.getLocalString("ERR_NOPOL"),false);
            mb.setVisible(true);
        }
        return(bReturn);
    }

    /**
     * The path may arrive wrapped in quotes from a script entry, so StripQuotes runs first. The
     * output is written with the configured file encoding.
     */
    private boolean actionFileSave(String sFilePath)
    {
        boolean bReturn=false;

        try
        {
            sFilePath=GlobalSettings.StripQuotes(sFilePath);

            String BLText=this.toString();

            FileOutputStream fos=new FileOutputStream(sFilePath);
            OutputStreamWriter bw=new OutputStreamWriter(fos, GlobalSettings.sFileEncoding);
            PrintWriter out=new PrintWriter(bw);
                    
            // println adds one final line terminator after the text from toString.
            out.println(BLText);
            out.close();
            bReturn=true;
        }
        catch (IOException theIOException)
        {
            // Only IOException reaches this message. Other runtime errors pass through to the
            // caller.
            MessageBox mb=new MessageBox(new Frame(),GlobalSettings.getLocalString("ERR_CAPTION"),GlobalSettings.getLocalString("ERR_WRITE"),false);
            mb.setVisible(true);
        }
        return(bReturn);
    }

    /**
     * Prints one page: header, airfoil name, the Delta plot, the shape factor plot and the airfoil
     * outline below them. Toolkit.getPrintJob returns null when the dialog is cancelled, and the
     * resulting NullPointerException is the path that returns false.
     */
    private boolean actionPrint()
    {
        boolean bReturn=false;
        try
        {
            Frame theFrame=new Frame("PrintFrame");
            PrintJob thePrinter=Toolkit.getDefaultToolkit().getPrintJob(theFrame, GlobalSettings.getLocalString("BLAYER"), null);
            setCursor(new Cursor(Cursor.WAIT_CURSOR));
            NumberFormat theFormat=NumberFormat.getInstance(GlobalSettings.theLocale);
            theFormat.setGroupingUsed(false);
            Graphics g=thePrinter.getGraphics();
            int x=GlobalSettings.LEFT_BORDER;
            int y=40;
            y=GlobalSettings.PrintHeader(g, thePrinter.getPageDimension(),x,y,GlobalSettings.getLocalString("BLTITLE"));

            g.setColor(Color.black);
            g.setFont(new Font("SansSerif",Font.PLAIN,16));

            FontMetrics fm=g.getFontMetrics();

            MHTextField []theText=theParent.theGeometryCard.theText;
			
            g.drawString(theText[GeometryCard.IDX_AIRFOILNAME].getText(),x,y);

            y+=fm.getHeight();
            y+=5;

            // Each plot is scaled to fit both the page width less 100 and a quarter of the
            // remaining height. The smaller factor wins.
            double dHScale=(double)(thePrinter.getPageDimension().width-100)/theDeltaPlot.getSize().width;
            double dVScale=0.25*(thePrinter.getPageDimension().height-y-50)/theDeltaPlot.getSize().height;
            
            // Example: page 600 by 800 with y at 100 and an 800 by 450 canvas. dHScale = 500/800 =
            // 0.625 and dVScale = 0.25*650/450 ≈ 0.361, so the plots print at about 288 by 162.
            double dScale=Math.min(dHScale, dVScale);
            
            g.setFont(new Font("SansSerif",Font.PLAIN,9));
            fm=g.getFontMetrics();

            Dimension theSize=theDeltaPlot.getSize();
            theSize.width=(int)(theSize.width*dScale);
            theSize.height=(int)(theSize.height*dScale);
            Rectangle theRect=new Rectangle((thePrinter.getPageDimension().width-theSize.width)/2,y,theSize.width,theSize.height);
            g.drawString(GlobalSettings.sLCDelta[GlobalSettings.PrinterCharset]+" ("+GlobalSettings.getLocalString("XC")+")",theRect.x+20,theRect.y+fm.getHeight());
            theDeltaPlot.setInvalid();
            theDeltaPlot.RenderImage(g,theRect,false);
            theDeltaPlot.setInvalid();
            y+=theSize.height+10;

            // The shape plot reuses theSize from the Delta plot, so both print at the same size,
            // one under the other.
            theRect=new Rectangle((thePrinter.getPageDimension().width-theSize.width)/2,y,theSize.width,theSize.height);
            g.drawString(GlobalSettings.getLocalString("BLSHAPE")+" ("+GlobalSettings.getLocalString("XC")+")",theRect.x+20,theRect.y+fm.getHeight());
            theShapePlot.setInvalid();
            theShapePlot.RenderImage(g,theRect,false);
            theShapePlot.setInvalid();
            y+=theSize.height+10;

            // The airfoil outline is scaled only to the page width, with no check against the
            // space left below.
            dScale=(double)(thePrinter.getPageDimension().width-100)/theParent.theGeometryCard.theShape.getSize().width;

            theSize=theParent.theGeometryCard.theShape.getSize();
            theSize.width=(int)(theSize.width*dScale);
            theSize.height=(int)(theSize.height*dScale);
            theRect=new Rectangle(60,y,theSize.width,theSize.height);
            theParent.theGeometryCard.theShape.setInvalid();
            theParent.theGeometryCard.theShape.RenderImage(g,theRect,false);
            theParent.theGeometryCard.theShape.setInvalid();
            y+=theSize.height+10;

            theRect.translate(0,theSize.height+10);
			
            GlobalSettings.PrintFooter(g, thePrinter.getPageDimension());
            thePrinter.finalize();
            bReturn=true;
        }
        catch(NullPointerException theException) {}

        // The status text and the cursor are reset whether printing succeeded or failed.
        theParent.setStatusMessage(GlobalSettings.getLocalString("READY"));
        setCursor(Cursor.getDefaultCursor());
        return(bReturn);
    }

    /**
     * All inputs arrive as text, so the button path and the script path share one entry point.
     * Numbers are parsed with the locale NumberFormat, which accepts a decimal comma, and integer
     * codes with Integer.valueOf. A ParseException or any other exception ends the run silently
     * with false.
     */
    public boolean actionAnalyze(String sAngle, String sReynoldsNumber, String sTransUpper, String sTransLower, String sRoughness, String sMach, String sGroundEffect, String sHeightToSpan, String sStallModel, String sTransitionModel, String sAspectRatio, String sRotationCenterX, String sRotationCenterY, String sRotationOmega, String sPivotX, String sPivotY, String sSweepAngle)
    {
        boolean bReturn=false;

        setCursor(new Cursor(Cursor.WAIT_CURSOR));
        try
        {
            NumberFormat theFormat=NumberFormat.getInstance(GlobalSettings.theLocale);
            
            theFormat.setGroupingUsed(false);

            // The angle is entered in degrees and kept in radians. The status message converts it
            // back to degrees for display.
            double dAlfa=Math.toRadians(theFormat.parse(sAngle).doubleValue());
            double dMachNumber=theFormat.parse(sMach).doubleValue();
            double dAspectRatio=theFormat.parse(sAspectRatio).doubleValue();
            //aspect ratios outside 0.5...99 are treated as plain 2D
            if (dAspectRatio>99.0 || dAspectRatio<0.5)
            	dAspectRatio=0.0;
            
            double dRe=theFormat.parse(sReynoldsNumber).doubleValue(); 
            // Transition inputs are percentages of chord turned into fractions, so "100" becomes
            // 1.0 and "35" becomes 0.35.
            double xTU=0.01*theFormat.parse(sTransUpper).doubleValue(); 
            double xTL=0.01*theFormat.parse(sTransLower).doubleValue(); 
            int nRoughness=Integer.valueOf(sRoughness).intValue(); 
            // A ground effect text of "1" means ground effect and "2" means the Froude variant.
            // Any other value turns both off, and the two can never be on together.
            boolean bGroundEffect=sGroundEffect.equals("1");
            boolean bFroudeEffect=sGroundEffect.equals("2");
            int nStallModel=Integer.valueOf(sStallModel).intValue();
            int nTransitionModel=Integer.valueOf(sTransitionModel).intValue();
            DoublePoint ptCenterOfRotation=new DoublePoint(theFormat.parse(sRotationCenterX).doubleValue(),theFormat.parse(sRotationCenterY).doubleValue());
            double dRotationOmega=theFormat.parse(sRotationOmega).doubleValue();
            double sweepAngle=Math.toRadians(theFormat.parse(sSweepAngle).doubleValue());
            // The pivot is also entered in percent and scaled to a fraction like the transition
            // positions.
            DoublePoint ptPivot=new DoublePoint(0.01*theFormat.parse(sPivotX).doubleValue(),0.01*theFormat.parse(sPivotY).doubleValue());

            boolean AddToPlot=theNewPlotCB.getState();
            double dHeightToSpan=theFormat.parse(sHeightToSpan).doubleValue();

            // With no elements an error box appears. With elements but none selected, the method
            // returns false without any message.
            if (theParent.theAirfoil.getElementCount()> 0)
            {
                int []nSelectedElements=theParent.theModifyCard.getSelectedElements();

                if (nSelectedElements.length>0)
                {
                    // These fixed axis ranges set the plot scales and also place markLocation's
                    // labels, which are clamped to the top of each range.
                    double DeltaMin=0.0;
                    double DeltaMax=0.02;
                    double DeltaStep=0.005;

                    double ShapeMin=0.0;
                    double ShapeMax=4.0;
                    double ShapeStep=0.5;

                    double CfMin=0.0;
                    double CfMax=0.05;
                    double CfStep=0.005;
						
                    // The ground and Froude flags are set on this new AirfoilGeometry rather than
                    // on theParent.theAirfoil, and the analysis runs on it.
                    AirfoilGeometry theAirfoil=new AirfoilGeometry(theParent.theAirfoil);
                    theAirfoil.setGroundEffect(bGroundEffect);
                    theAirfoil.setFroudeEffect(bFroudeEffect);
                    PanelAnalysis theAnalysis=new PanelAnalysis(theAirfoil);
                    theAnalysis.setMach(dMachNumber);
                    theAnalysis.setAlfa(dAlfa);
                    theAnalysis.setPivot(ptPivot);
                    theAnalysis.setSweepAngle(sweepAngle);
                    theAnalysis.setRotation(ptCenterOfRotation,dRotationOmega);

                    // The plots are reset unless the checkbox asks to add and earlier plots exist.
                    // The reset clears all curves, tables and table tab buttons and starts
                    // counting runs from zero.
                    if (!AddToPlot || !AnalysisPlots)
                    {
                        theDeltaPlot.removeAll();
                        theDeltaPlot.setInsets(0.1,0.1,0.1,0.1);
                        theDeltaPlot.setScale(0.0, 1.0, DeltaMin, DeltaMax);
                        theDeltaPlot.setAxis('x', 0.2, 0.1, 1, GlobalSettings.getLocalString("XC"));
                        theDeltaPlot.setAxis('y', DeltaStep, 0.0025, 3, GlobalSettings.sLCDelta[GlobalSettings.ScreenCharset]);
                        theDeltaPlot.setAxisVisible('x', true);
                        theDeltaPlot.setAxisVisible('y', true);
                        theDeltaPlot.setGridVisible('x', true);
                        theDeltaPlot.setGridVisible('y', true);
                        theDeltaPlot.setLegendVisible(true);

                        theShapePlot.removeAll();
                        theShapePlot.setInsets(0.1,0.1,0.1,0.1);
                        theShapePlot.setScale(0.0, 1.0, ShapeMin, ShapeMax);
                        theShapePlot.setAxis('x', 0.2, 0.1, 1, GlobalSettings.getLocalString("XC"));
                        theShapePlot.setAxis('y', ShapeStep, 0.5, 3, GlobalSettings.getLocalString("BLSHAPE"));
                        theShapePlot.setAxisVisible('x', true);
                        theShapePlot.setAxisVisible('y', true);
                        theShapePlot.setGridVisible('x', true);
                        theShapePlot.setGridVisible('y', true);
                        theShapePlot.setLegendVisible(true);

                        theCfPlot.removeAll();
                        theCfPlot.setInsets(0.1,0.1,0.1,0.1);
                        theCfPlot.setScale(0.0, 1.0, CfMin, CfMax);
                        theCfPlot.setAxis('x', 0.2, 0.1, 1, GlobalSettings.getLocalString("XC"));
                        theCfPlot.setAxis('y', CfStep, 0.01, 3, "C_f");
                        theCfPlot.setAxisVisible('x', true);
                        theCfPlot.setAxisVisible('y', true);
                        theCfPlot.setGridVisible('x', true);
                        theCfPlot.setGridVisible('y', true);
                        theCfPlot.setLegendVisible(true);

                        // the previous tables leave the card stack with their buttons
                        for (int i=0; i<Math.min(nCurve,MAXPOLARS); i++)
                            theCardStack.remove(theTable[i]);
                        nCurve=0;

                        theDeltaButton.setActive(true);
														
						// The loop removes at most MAXPOLARS buttons. It stops at the first index
						// that does not exist, because Container.remove throws and the catch ends
						// it. Example with 6 runs: i=0..3 remove the lower panel's child 3 four
						// times, i=4 and i=5 empty the upper panel, and i=6 throws.
						int i=0;
						try{
                        for (i=0; i<MAXPOLARS; i++)
                            {
                            // Children 0 to 2 of the lower panel are the three plot tabs, so index
                            // 3 is always the first table button there.
                            if (i<4)
                                theLowerTabPanel.remove(3);
                            else
                                theUpperTabPanel.remove(0);
                            }
						}catch(Exception theRemoveException) {}

                        theUpperTabPanel.repaint();
                        theLowerTabPanel.repaint();
                    }

                    // Only the first MAXPOLARS runs get a tab button and a table. nCurve is still
                    // incremented below, so later runs only draw curves.
                    if (nCurve<MAXPOLARS)
                    {
                        // The caption is the Reynolds number with grouping off and at most three
                        // fraction digits, for example "100000". toString prints it after "Re =".
                        theTableButton[nCurve]=new TabButton(theFormat.format(dRe),theParent.BackColor);
                        if (nCurve<4)
                            theLowerTabPanel.add(theTableButton[nCurve]);
                        else
                            theUpperTabPanel.add(theTableButton[nCurve]);

                        theTableButton[nCurve].addActionListener(this);
																		
                        theLowerTabPanel.validate();
                        theUpperTabPanel.validate();

                        theTable[nCurve]=new ScrolledTable();
                        theTable[nCurve].setSize(theDeltaPlot.getSize());
                        theTable[nCurve].removeAll();
                        // Twelve tab-separated columns, matched by the twelve unit entries on the
                        // next caption row and by the row built per point further down.
                        theTable[nCurve].addCaptionRow(new StringBuilder().append(GlobalSettings.getLocalString("XC")).append("\t").append(GlobalSettings.getLocalString("YC")).append("\t").append(GlobalSettings.getLocalString("VV")).append("\t").append(GlobalSettings.sLCDelta[GlobalSettings.ScreenCharset]).append("_1").append("\t").append(GlobalSettings.sLCDelta[GlobalSettings.ScreenCharset]).append("_2").append("\t").append(GlobalSettings.sLCDelta[GlobalSettings.ScreenCharset]).append("_3").append("\t").append("Re").append(GlobalSettings.sLCDelta[GlobalSettings.ScreenCharset]).append("_2").append("\t").append("C_f\tH_12\tH_32\t").append(GlobalSettings.getLocalString("BLSTATE")).append("\ty1").toString());
                        theTable[nCurve].addCaptionRow("[-]\t[-]\t[-]\t[-]\t[-]\t[-]\t[-]\t[-]\t[-]\t[-]\t[-]\t[%]");

                        FontMetrics fm = getFontMetrics(getFont());
                        // The tab step is the width of a six-decimal value with spaces in the
                        // panel's font, so the widest column entries fit.
                        theTable[nCurve].setTabStep(fm.stringWidth(" 0.000000 "));
                        theTable[nCurve].setAlignment(Label.CENTER);

                        // The card name "C" plus the run index is the same name actionPerformed
                        // shows when this run's tab button is clicked.
                        theCardStack.add("C"+Integer.toString(nCurve), theTable[nCurve]);
                        theCardStack.repaint();
                    }
                    // Incremented before the computations, so everything below refers to the
                    // current run as nCurve-1, or uses nCurve directly as a one-based run number.
                    nCurve++;

					StringBuffer sMessage=new StringBuffer();
					
					// Zero fraction digits print Re as a whole number in the status line. The
					// limit is raised to two before the angle is formatted.
					theFormat.setMaximumFractionDigits(0);
					sMessage.append(GlobalSettings.getLocalString("RE"));
					sMessage.append(" = ");
					sMessage.append(theFormat.format(dRe));
					sMessage.append("  \u2014  ");
				
					theFormat.setMaximumFractionDigits(2);
					sMessage.append(GlobalSettings.sLCAlfa[GlobalSettings.ScreenCharset]);
					sMessage.append(" = ");
					sMessage.append(theFormat.format(Math.toDegrees(dAlfa)));
					sMessage.append("\u00b0");
				
					if (bGroundEffect)
					{
						sMessage.append("  \u2014  "+GlobalSettings.getLocalString("WIG_LONG"));
					}
					else if (bFroudeEffect)
					{
						sMessage.append("  \u2014  "+GlobalSettings.getLocalString("FROUDE_LONG"));
					}
		            theParent.setStatusMessage(sMessage.toString());

					//and finally, do the computations now
					theAnalysis.calculateForces(nSelectedElements);

                    theFormat.setMaximumFractionDigits(0);

                    // Only the first run's legend carries the "Re =" prefix. Later runs show just
                    // the number. Mach is added only above 0.01 and is written as the raw input
                    // text.
                    String sReLabel=GlobalSettings.getLocalString("RE")+" = " + theFormat.format(dRe);
                    if (nCurve>1)
                        sReLabel=theFormat.format(dRe);
                    if (dMachNumber>0.01) sReLabel=sReLabel+", M = "+sMach;
                    // The roughness note shows the list index, for example "r = 2", not the scaled
                    // value passed to the boundary layer.
                    if (nRoughness>0) sReLabel=sReLabel+", r = "+Integer.toString(nRoughness);
                    if (bGroundEffect) 
                        sReLabel=sReLabel+", "+GlobalSettings.getLocalString("WIG_ABBREV");
                    else
                      if (bFroudeEffect) 
                        sReLabel=sReLabel+", "+GlobalSettings.getLocalString("FROUDE_ABBREV");

                    // One BoundaryLayer is used for every selected element in turn, and the same
                    // object is handed to Totals.
                    BoundaryLayer theLayer=new BoundaryLayer();
                    theLayer.setTransitionModel(nTransitionModel);

                    // Built before the element loop. Only its ClTotal, CdTotal and CmTotal are
                    // read afterwards, for the results table.
                    Totals theTotalForces=new Totals(theParent,dRe,dAlfa,dMachNumber,dAspectRatio,nRoughness,bGroundEffect,bFroudeEffect,nStallModel,xTU,xTL,dHeightToSpan,nSelectedElements,theAirfoil,theAnalysis,theLayer);

                    for (int i=0; i<nSelectedElements.length; i++)
                    {
                        int nElement=nSelectedElements[i];

                        int PointCount=theAirfoil.Element[nElement].PointCount;
                        double []Velo=new double[PointCount];
                        double []X=new double[PointCount];
                        double []Y=new double[PointCount];
                        for (int nIndex=0; nIndex<PointCount; nIndex++)
                        {
                            // The boundary layer receives the magnitude of the surface velocity at
                            // each point, paired with that point's coordinates.
                            Velo[nIndex]=Math.abs(theAnalysis.getVelocity(nElement, nIndex));
                            X[nIndex]=theAirfoil.Element[nElement].Points[nIndex].dX;
                            Y[nIndex]=theAirfoil.Element[nElement].Points[nIndex].dY;
                        }

                        // The roughness index is doubled before it is passed on, so index 3
                        // becomes 6.0. xTU and xTL are the chord fractions parsed above.
                        theLayer.Analysis(X,Y,Velo,PointCount,dRe,2.0*nRoughness,xTU,xTL);
						
						String sLaminar=GlobalSettings.getLocalString("LAM");
						String sTurbulent=GlobalSettings.getLocalString("TUR");
						String sSeparated=GlobalSettings.getLocalString("SEP");
						
                        for (int nIndex=0; nIndex<PointCount; nIndex++)
                        {
                            StringBuffer sRow=new StringBuffer();
                            // Minimum and maximum fraction digits are set together for each column
                            // group, so values in a column keep a fixed width. Coordinates and
                            // velocity get 4 digits, thicknesses 6, the Re-based value 1, and the
                            // rest 4.
                            theFormat.setMaximumFractionDigits(4);
														theFormat.setMinimumFractionDigits(4);
                            sRow.append(theFormat.format(X[nIndex]));
                            sRow.append("\t");
                            sRow.append(theFormat.format(Y[nIndex]));
                            sRow.append("\t");
                            sRow.append(theFormat.format(Velo[nIndex]));
                            sRow.append("\t");
                            theFormat.setMaximumFractionDigits(6);
														theFormat.setMinimumFractionDigits(6);
                            sRow.append(theFormat.format(theLayer.Delta_1[nIndex]));
                            sRow.append("\t");
                            sRow.append(theFormat.format(theLayer.Delta_2[nIndex]));
                            sRow.append("\t");
                            sRow.append(theFormat.format(theLayer.Delta_3[nIndex]));
                            sRow.append("\t");
                            theFormat.setMaximumFractionDigits(1);
														theFormat.setMinimumFractionDigits(1);
                            sRow.append(theFormat.format(theLayer.ReDelta_2[nIndex]));
                            sRow.append("\t");
                            theFormat.setMaximumFractionDigits(4);
														theFormat.setMinimumFractionDigits(4);
                            sRow.append(theFormat.format(theLayer.Cf[nIndex]));
                            sRow.append("\t");
                            // H_12 is the ratio Delta_1/Delta_2 and is written as "n.a." where
                            // Delta_2 is not positive. H_32 instead falls back to the number 1.62
                            // in that case.
                            if (theLayer.Delta_2[nIndex]>0.0)
                                sRow.append(theFormat.format(theLayer.Delta_1[nIndex]/theLayer.Delta_2[nIndex]));
                            else
                                sRow.append("n.a.");
                            sRow.append("\t");
                            if (theLayer.Delta_2[nIndex]>0.0)
                                sRow.append(theFormat.format(theLayer.Delta_3[nIndex]/theLayer.Delta_2[nIndex]));
                            else
                                sRow.append(theFormat.format(1.62));
                            sRow.append("\t");
                            // BLMode 1 is reported as laminar and 2 as turbulent. Every other
                            // value is reported as separated.
                            sRow.append(theLayer.BLMode[nIndex]==1 ? sLaminar :
                                        (theLayer.BLMode[nIndex]==2 ? sTurbulent :
                                         sSeparated));
                            sRow.append("\t");
                            // The last column is 100*sqrt(2/Cf)/Re. Example: Cf = 0.005 and Re =
                            // 1000000 give 100*20/1000000 = 0.0020. A non-positive Cf gives 0
                            // instead of a failing square root.
                            double dY_1=theLayer.Cf[nIndex]<=0.0 ? 0.0 : 100.0*Math.sqrt(2.0/theLayer.Cf[nIndex])/dRe;
                            sRow.append(theFormat.format(dY_1));

                            // nCurve was already incremented, so the current run's table is
                            // nCurve-1; runs past MAXPOLARS have no table.
                            if (nCurve<=MAXPOLARS)
                                theTable[nCurve-1].addRow(sRow.toString());
                        }
                        // A blank caption row separates consecutive elements within one run's
                        // table. None is added after the last element.
                        if (i<nSelectedElements.length-1 && nCurve<=MAXPOLARS)
                            theTable[nCurve-1].addCaptionRow("");

                        // Each run takes three legend ids on the Delta plot: run 1 uses 1 to 3 and
                        // run 2 uses 4 to 6. Several elements in one run reuse the same ids. Only
                        // the Delta_1 curve carries the run label.
                        theDeltaPlot.beginPolygon(Color.black,1+(nCurve-1)*3, GlobalSettings.sLCDelta[GlobalSettings.ScreenCharset]+"\\_1\\^, " + sReLabel);
                        for (int nIndex=0; nIndex<PointCount; nIndex++)
                            theDeltaPlot.addPoint(X[nIndex], theLayer.Delta_1[nIndex]);
                        theDeltaPlot.endPolygon();

                        theDeltaPlot.beginPolygon(Color.red,2+(nCurve-1)*3, GlobalSettings.sLCDelta[GlobalSettings.ScreenCharset]+"\\_2");
                        for (int nIndex=0; nIndex<PointCount; nIndex++)
                            theDeltaPlot.addPoint(X[nIndex], theLayer.Delta_2[nIndex]);
                        theDeltaPlot.endPolygon();

                        theDeltaPlot.beginPolygon(Color.magenta,3+(nCurve-1)*3, GlobalSettings.sLCDelta[GlobalSettings.ScreenCharset]+"\\_3");
                        for (int nIndex=0; nIndex<PointCount; nIndex++)
                            theDeltaPlot.addPoint(X[nIndex], theLayer.Delta_3[nIndex]);
                        theDeltaPlot.endPolygon();

                        // Index 0 of Transition and Separation is the upper surface and index 1
                        // the lower, as the TU/SU and TL/SL labels show.
                        markLocation(theDeltaPlot, DeltaMin, DeltaMax, theLayer.Transition[0], GlobalSettings.getLocalString("TU"), Color.blue);
                        markLocation(theDeltaPlot, DeltaMin, DeltaMax, theLayer.Separation[0], GlobalSettings.getLocalString("SU"), Color.red);

                        markLocation(theDeltaPlot, DeltaMin, DeltaMax, theLayer.Transition[1], GlobalSettings.getLocalString("TL"), Color.blue);
                        markLocation(theDeltaPlot, DeltaMin, DeltaMax, theLayer.Separation[1], GlobalSettings.getLocalString("SL"), Color.red);

                        // The shape and Cf plots step their ids by two per run: run 2 uses 3 and 4
                        // here and 3 on the Cf plot.
                        theShapePlot.beginPolygon(Color.red,1+(nCurve-1)*2, "H\\_12\\^, " + sReLabel);
                        for (int nIndex=0; nIndex<PointCount; nIndex++)
                        {
                            // Unlike the table, the plot draws H_12 and H_32 as 0 where Delta_2 is
                            // not positive, so the curve still gets a point at every x.
                            double H_12=0.0;
                            if (theLayer.Delta_2[nIndex]>0.0)
                                H_12=theLayer.Delta_1[nIndex]/theLayer.Delta_2[nIndex];
                            theShapePlot.addPoint(X[nIndex],H_12);
                        }
                        theShapePlot.endPolygon();

                        theShapePlot.beginPolygon(Color.blue,2+(nCurve-1)*2, "H\\_32");
                        for (int nIndex=0; nIndex<PointCount; nIndex++)
                        {
                            double H_32=0.0;
                            if (theLayer.Delta_2[nIndex]>0.0)
                                H_32=theLayer.Delta_3[nIndex]/theLayer.Delta_2[nIndex];
                            theShapePlot.addPoint(X[nIndex],H_32);
                        }
                        theShapePlot.endPolygon();

                        markLocation(theShapePlot, ShapeMin, ShapeMax, theLayer.Transition[0], GlobalSettings.getLocalString("TU"), Color.blue);
                        markLocation(theShapePlot, ShapeMin, ShapeMax, theLayer.Separation[0], GlobalSettings.getLocalString("SU"), Color.red);

                        markLocation(theShapePlot, ShapeMin, ShapeMax, theLayer.Transition[1], GlobalSettings.getLocalString("TL"), Color.blue);
                        markLocation(theShapePlot, ShapeMin, ShapeMax, theLayer.Separation[1], GlobalSettings.getLocalString("SL"), Color.red);
							
                        theCfPlot.beginPolygon(Color.red,1+(nCurve-1)*2, "C\\_f\\^, " + sReLabel);
                        for (int nIndex=0; nIndex<PointCount; nIndex++)
                            theCfPlot.addPoint(X[nIndex],theLayer.Cf[nIndex]);
                        theCfPlot.endPolygon();

                        markLocation(theCfPlot, CfMin, CfMax, theLayer.Transition[0], GlobalSettings.getLocalString("TU"), Color.blue);
                        markLocation(theCfPlot, CfMin, CfMax, theLayer.Separation[0], GlobalSettings.getLocalString("SU"), Color.red);

                        markLocation(theCfPlot, CfMin, CfMax, theLayer.Transition[1], GlobalSettings.getLocalString("TL"), Color.blue);
                        markLocation(theCfPlot, CfMin, CfMax, theLayer.Separation[1], GlobalSettings.getLocalString("SL"), Color.red);
							
                    }

                    // Fills the results table from the totals, with the angle in radians as
                    // computed above.
                    GlobalSettings.FillResultsTable(theResults, dAlfa, dRe, dMachNumber, dAspectRatio, theTotalForces.ClTotal, theTotalForces.CdTotal, theTotalForces.CmTotal);

					// From now on a checked "add plots" box makes the next run add its curves
					// instead of clearing the plots.
					AnalysisPlots=true;

                    theLowerTabPanel.validate();
                    theUpperTabPanel.validate();
                    validate();

                    // The plots are forced back to their 800 by 450 size after validate has relaid
                    // the panel.
                    theDeltaPlot.setSize(800, 450);
                    theShapePlot.setSize(800, 450);
                    theCfPlot.setSize(800, 450);

                    // Shows the card chosen last, which may be a plot or one of the run tables.
                    theCardLayout.show(theCardStack,sVisibleCard);

                    bReturn=true;
                }
            }
            else
            {
                MessageBox mb=new MessageBox(new Frame(),GlobalSettings.getLocalString("ERR_CAPTION"),GlobalSettings.getLocalString("ERR_NOFOIL"),false);
                mb.setVisible(true);
            }
        }
        catch (ParseException theParseException) {}
		catch (GroundEffectException theGroundEffectException)
		{
			// A GroundEffectException thrown anywhere in the try block gets its own error box. The
			// method still returns false.
			MessageBox mb=new MessageBox(new Frame(),GlobalSettings.getLocalString("ERR_CAPTION"),GlobalSettings.getLocalString("ERR_HITGND"),false);
			mb.setVisible(true);
		}
        catch(Exception theException) {}

        theParent.setStatusMessage(GlobalSettings.getLocalString("READY"));
        setCursor(Cursor.getDefaultCursor());
        return(bReturn);
    }
	
	/**
	 * Prints the time taken to construct PanelAnalysis objects for the given airfoil. Five rounds
	 * each time 1, 10, 100 and 1000 constructions and print the average per construction in
	 * milliseconds. The averages matter because currentTimeMillis is too coarse to time a single
	 * short run.
	 */
	private void timeAnalysis(AirfoilGeometry theAirfoil)
	{
		System.out.println();
		// The point count printed is that of element 0 only.
		System.out.println("Airfoil "+theAirfoil.getName()+" has "+Integer.toString(theAirfoil.Element[0].PointCount)+" points.");
		
		for (int j=0;j<5;j++)
		{
			System.out.println("loop "+Integer.toString(j+1));
			long l1=System.currentTimeMillis();
			PanelAnalysis t=new PanelAnalysis(theAirfoil);
			long l2=System.currentTimeMillis();
			System.out.println("one analysis: "+Double.toString(l2-l1)+" ms");
			
			l1=System.currentTimeMillis();
			for (int i=0;i<10;i++)
			{
				t=new PanelAnalysis(theAirfoil);
			}
			l2=System.currentTimeMillis();
			System.out.println("ten analyses: "+Double.toString((l2-l1)/10.0)+" ms");
			
			l1=System.currentTimeMillis();
			for (int i=0;i<100;i++)
			{
				t=new PanelAnalysis(theAirfoil);
			}
			l2=System.currentTimeMillis();
			System.out.println("one hundred analyses: "+Double.toString((l2-l1)/100.0)+" ms");
			
			l1=System.currentTimeMillis();
			for (int i=0;i<1000;i++)
			{
				t=new PanelAnalysis(theAirfoil);
			}
			l2=System.currentTimeMillis();
			System.out.println("one thousend analyses: "+Double.toString((l2-l1)/1000.0)+" ms");
			
			System.out.println();
		}
	}
	
    /**
     * Marks one transition or separation point. A vertical line joins the curve values at Pos.dX,
     * and a short leader runs from the highest of them to a label. The plot is recognised by
     * equals against the three canvases, so any other canvas gets an empty first polygon and a
     * leader starting at 0.
     */
    private void markLocation(XYCanvas thePlot, double yMin, double yMax, TranSepPoint Pos, String sLabel, Color c)
    {
        thePlot.beginPolygon(c,4);

        double y=0.0;
        if (thePlot.equals(theDeltaPlot))
        {
            thePlot.addPoint(Pos.dX, Pos.Delta_1);
            thePlot.addPoint(Pos.dX, Pos.Delta_2);
            thePlot.addPoint(Pos.dX, Pos.Delta_3);
            y=Math.max(Math.max(Pos.Delta_1, Pos.Delta_2), Pos.Delta_3);
        }
        else if (thePlot.equals(theShapePlot))
        {
            thePlot.addPoint(Pos.dX, Pos.H_32);
            thePlot.addPoint(Pos.dX, Pos.H_12);
            y=Math.max(Pos.H_12, Pos.H_32);
        }
        else if (thePlot.equals(theCfPlot))
        {
            thePlot.addPoint(Pos.dX, Pos.Cf);
            y=Pos.Cf;
        }
        thePlot.endPolygon();
		            
        thePlot.beginPolygon(c);
        thePlot.addPoint(Pos.dX,y);
        
        // The label sits 5 % of the axis range above the top value and is clamped to yMax. On the
        // Delta plot, y = 0.004 gives 0.005, and y = 0.0195 would give 0.0205, which is clamped to
        // 0.02.
        double yLabel=Math.min(yMax, y+0.05*(yMax-yMin));
        double dx;
        int align;
        // The label is shifted 0.05 chord toward the middle and aligned so its text runs away from
        // the nearer edge. At x = 0.7 the label goes to 0.65 with right alignment.
        if (Pos.dX<0.5)
        {
            dx=0.05;
            align=Label.LEFT;
        }
        else
        {
            dx=-0.05;
            align=Label.RIGHT;
        }
        thePlot.addPoint(Pos.dX+dx, yLabel);
        thePlot.endPolygon();
		            
        thePlot.addLabel(sLabel,Pos.dX+dx,yLabel, 12.0, align, c);
    }
    /**
     * Always returns true. An unknown plot type exports nothing. The arguments may arrive quoted
     * from a script, so all three are stripped first.
     */
    private boolean actionImageSave(String sFormat, String sFilePath, String sImageType)
    {
        boolean bReturn=true;
        
        sFormat=GlobalSettings.StripQuotes(sFormat);
		sFilePath=GlobalSettings.StripQuotes(sFilePath);
		sImageType=GlobalSettings.StripQuotes(sImageType);
        
        if (sImageType.equals("Delta"))
            theDeltaPlot.ExportView(sFormat, sFilePath);
        else if (sImageType.equals("Shape"))
            theShapePlot.ExportView(sFormat, sFilePath);
        else if (sImageType.equals("Cf"))
            theCfPlot.ExportView(sFormat, sFilePath);
        
        return(bReturn);
    }
    
    /**
     * Table tab clicks are handled first. The clicked table's card is shown and every other table
     * button is made inactive, and a click on a plot tab leaves all table buttons inactive.
     */
    public void actionPerformed(ActionEvent e)
    {
        Object theActor=e.getSource();

        if (nCurve>0)
        {
            for (int i=0; i<Math.min(nCurve,MAXPOLARS); i++)
            {
                if (theActor==theTableButton[i])
                {
                    sVisibleCard="C"+Integer.toString(i);
                    theCardLayout.show(theCardStack,sVisibleCard);
                }
                else
                    theTableButton[i].setActive(false);
            }
        }

        if (theActor==theDeltaButton)
        {
            sVisibleCard="DELTAPLOT";
            theCardLayout.show(theCardStack,sVisibleCard);
        }
        else if (theActor==theShapeButton)
        {
            sVisibleCard="SHAPEPLOT";
            theCardLayout.show(theCardStack,sVisibleCard);
        }
        else if (theActor==theCfButton)
        {
            sVisibleCard="CFPLOT";
            theCardLayout.show(theCardStack,sVisibleCard);
        }
        else if (theActor==theCopyTextButton)
        {
            // Each action that succeeds is recorded in the parent as a script command with the
            // name runScript dispatches on.
            if (actionCopyText())
                theParent.addScript(this, "CopyText");
        }
        else if (theActor==theSaveButton)
        {
            // Saving needs at least one run, because toString would otherwise return nothing to
            // write.
            if (nCurve>0)
            {
                String []sExt=new String[1];
                sExt[0]=".txt";
                MyFilter theFilter=new MyFilter(sExt,GlobalSettings.getLocalString("POLAR"));
                FileDialog theDialog=new FileDialog(new Frame(),GlobalSettings.getLocalString("SAVEPOLARS")+" - ("+theFilter.getFileExtensionString()+")",FileDialog.SAVE);
                theDialog.setFilenameFilter(theFilter);
                theDialog.setVisible(true);
                // getFile returns null when the dialog is cancelled, and then nothing is written
                // or recorded.
                String sFilePath=theDialog.getFile();
                if (sFilePath!=null)
                {
                    sFilePath=theDialog.getDirectory()+sFilePath;
                    if (actionFileSave(sFilePath))
                        theParent.addScript(this, "Save", "\""+sFilePath+"\"");
                }
            }
            else
            {
                MessageBox mb=new MessageBox(new Frame(),GlobalSettings.getLocalString("ERR_CAPTION"),GlobalSettings.getLocalString("ERR_NOPOL"),false);
                mb.setVisible(true);
            }
        }
        else if (theActor==thePrintButton)
        {
            if (actionPrint())
                theParent.addScript(this, "Print");
        }
        else if (theActor==theAnalyzeButton)
        {
            if (actionAnalyze(theText[IDX_ANGLE].getText(), theText[IDX_RE].getText(), theText[IDX_TU].getText(), theText[IDX_TL].getText(), Integer.toString(theRoughness.getSelectedIndex()), theParent.getMachText(), theParent.getGroundEffectText(), theParent.getHeightOverSpanText(), theParent.getStallModelText(), theParent.getTransitionModelText(), theParent.getAspectRatioText(), theParent.getRotationCenterXText(), theParent.getRotationCenterYText(), theParent.getRotationOmegaText(), theParent.getPivotXText(), theParent.getPivotYText(), theParent.getSweepAngleText()))
            {
                OptionsCard.addDefaultOptions(theParent);
                // The five values are joined with sPathSeparator in the order runScript's
                // "Analyze" branch reads them: angle, Re, TU, TL, roughness index.
                theParent.addScript(this, "Analyze", theText[IDX_ANGLE].getText()+GlobalSettings.sPathSeparator+theText[IDX_RE].getText()+GlobalSettings.sPathSeparator+theText[IDX_TU].getText()+GlobalSettings.sPathSeparator+theText[IDX_TL].getText()+GlobalSettings.sPathSeparator+Integer.toString(theRoughness.getSelectedIndex()));
            }
        }
    }
    /**
     * Enables copy, save and print only when the environment reports the matching capability.
     */
    public void checkSecurity()
    {
        theCopyTextButton.setEnabled(MHPackageGlobals.isClipboardAvailable());
        theSaveButton.setEnabled(MHPackageGlobals.isFileIOAllowed());
        thePrintButton.setEnabled(MHPackageGlobals.isPrinterAvailable());
    }
    /**
     * Brings the card in line with a new locale. Numbers already typed get the new decimal
     * character, stored tables and the results table are converted, and the captions and the
     * remark are reloaded.
     */
    public void onLocaleChanged()
    {
        DecimalFormatSymbols theFormat=new DecimalFormatSymbols(GlobalSettings.theLocale);
        char cDec=theFormat.getDecimalSeparator();

        for (int i=0; i<IDX_MAXFIELDS; i++)
            theText[i].setText(GlobalSettings.CheckDecimalCharacter(theText[i].getText(),true));

        if (nCurve>0)
        {
            // Only tables that exist are converted, bounded by MAXPOLARS like every other loop
            // over nCurve.
            for (int i=0; i<Math.min(nCurve,MAXPOLARS); i++)
                theTable[i].setDecimalCharacter(cDec);

            theResults.setDecimalCharacter(cDec);
        }
        super.setCaption(GlobalSettings.getLocalString("BLTITLE"));
        GlobalSettings.setGUILocale(this);
        theRemLabel.setText(GlobalSettings.getLocalString("REM4")+" "+Integer.toString(MAXPOLARS)+" "+GlobalSettings.getLocalString("REM5"));

        // the roughness list is rebuilt with the new texts and keeps its selection
        int nSelected=theRoughness.getSelectedIndex();
        theRoughness.removeAll();
        theRoughness.add(GlobalSettings.getLocalString("ROUGH_0"));
        theRoughness.add(GlobalSettings.getLocalString("ROUGH_1"));
        theRoughness.add(GlobalSettings.getLocalString("ROUGH_2"));
        theRoughness.add(GlobalSettings.getLocalString("ROUGH_3"));
        theRoughness.select(nSelected);

        validate();
    }

    /**
     * Count is written as IDX_MAXFIELDS+2, which is 6. readFromFile accepts the block only when it
     * finds that value, and reads the five tags in this same order.
     */
    public void saveToFile(PrintWriter out)
    {
        out.println("   <"+CardName+">");
        saveTagged(out,"Count",Integer.toString(IDX_MAXFIELDS+2));
        saveTagged(out,"Re",theText[IDX_RE].getText());
        saveTagged(out,"Roughness",Integer.toString(theRoughness.getSelectedIndex()));
        saveTagged(out,"Alfa",theText[IDX_ANGLE].getText());
        saveTagged(out,"FixedTU",theText[IDX_TU].getText());
        saveTagged(out,"FixedTL",theText[IDX_TL].getText());

        out.println("   </"+CardName+">");
    }

    /**
     * When Count does not match, no field is changed, but endTag is still called to close the
     * block.
     */
    public void readFromFile(BufferedReader in)
    {
        if (beginTag(in,CardName))
        {
            int i=Integer.valueOf(readTagged(in,"Count")).intValue();

            if (i==(IDX_MAXFIELDS+2))
            {
                i-=IDX_MAXFIELDS+1;
                theText[IDX_RE].setText(readTagged(in,"Re"));
                theRoughness.select(Integer.valueOf(readTagged(in,"Roughness")).intValue());
                theText[IDX_ANGLE].setText(readTagged(in,"Alfa"));
                theText[IDX_TU].setText(readTagged(in,"FixedTU"));
                theText[IDX_TL].setText(readTagged(in,"FixedTL"));
            }
            endTag(in,CardName);
        }

    }
    /**
     * Returns an empty string until a run exists, which copy and save both check for. Mach, ground
     * effect and the two model names come from the parent's current settings, not from the values
     * in use when the runs were computed.
     */
    public String toString()
    {
        StringBuffer sb=new StringBuffer();

        if (nCurve>0)
        {
            boolean bGroundEffect=theParent.getGroundEffectText().equals("1");
            boolean bFroudeEffect=theParent.getGroundEffectText().equals("2");
            sb.append(theParent.theAirfoil.getName());
            sb.append(GlobalSettings.sLineTerminator);
            sb.append(GlobalSettings.sLineTerminator);
            sb.append(GlobalSettings.getLocalString("ALFA")+" = ");
            sb.append(theText[IDX_ANGLE].getText());
            sb.append(GlobalSettings.sLineTerminator);
            sb.append(GlobalSettings.getLocalString("TRANS"));
            sb.append(GlobalSettings.sLineTerminator);
            sb.append(GlobalSettings.getLocalString("UP_SUR")+" = ");
            sb.append(theText[IDX_TU].getText()+" %");
            sb.append(GlobalSettings.sLineTerminator);
            sb.append(GlobalSettings.getLocalString("LO_SUR")+" = ");
            sb.append(theText[IDX_TL].getText()+" %");
            sb.append(GlobalSettings.sLineTerminator);
			if (bGroundEffect)
				sb.append(GlobalSettings.getLocalString("WIG_LONG")+GlobalSettings.sLineTerminator);
			else if (bFroudeEffect)
				sb.append(GlobalSettings.getLocalString("FROUDE_LONG")+GlobalSettings.sLineTerminator);
			sb.append(GlobalSettings.getLocalString("MACH_NO")+" = ");
			sb.append(theParent.getMachText());
			sb.append(GlobalSettings.sLineTerminator);
            sb.append(GlobalSettings.getLocalString("ROUGHNESS")+" = ");
            switch (theRoughness.getSelectedIndex())
            {
            case 0: sb.append(GlobalSettings.getLocalString("ROUGH_0")); break;
            case 1: sb.append(GlobalSettings.getLocalString("ROUGH_1")); break;
            case 2: sb.append(GlobalSettings.getLocalString("ROUGH_2")); break;
            case 3: sb.append(GlobalSettings.getLocalString("ROUGH_3")); break;
            default: sb.append("unknown");
            }
            sb.append(GlobalSettings.sLineTerminator);
			sb.append(GlobalSettings.getLocalString("STALLMODEL")+": ");
			int nStallModel=Integer.valueOf(theParent.thePolarCard.getStallModelText()).intValue();
			// Stall model 0 and 1 map to SM_1 and SM_2. Every other value falls back to SM_3.
			if (nStallModel==0)
				sb.append(GlobalSettings.getLocalString("SM_1"));
			else if (nStallModel==1)
				sb.append(GlobalSettings.getLocalString("SM_2"));
			else
				sb.append(GlobalSettings.getLocalString("SM_3"));
            sb.append(GlobalSettings.sLineTerminator);
			sb.append(GlobalSettings.getLocalString("TRANSITIONMODEL")+": ");
			int nTransitionModel=Integer.valueOf(theParent.thePolarCard.getTransitionModelText()).intValue();
			// Transition models 1 to 9 map to TM_1 to TM_9. Any other value leaves the line empty
			// after the heading.
			if (nTransitionModel==1)
				sb.append(GlobalSettings.getLocalString("TM_1"));
			else if (nTransitionModel==2)
				sb.append(GlobalSettings.getLocalString("TM_2"));
			else if (nTransitionModel==3)
				sb.append(GlobalSettings.getLocalString("TM_3"));
			else if (nTransitionModel==4)
				sb.append(GlobalSettings.getLocalString("TM_4"));
			else if (nTransitionModel==5)
				sb.append(GlobalSettings.getLocalString("TM_5"));
			else if (nTransitionModel==6)
				sb.append(GlobalSettings.getLocalString("TM_6"));
			else if (nTransitionModel==7)
				sb.append(GlobalSettings.getLocalString("TM_7"));
			else if (nTransitionModel==8)
				sb.append(GlobalSettings.getLocalString("TM_8"));
			else if (nTransitionModel==9)
				sb.append(GlobalSettings.getLocalString("TM_9"));
            sb.append(GlobalSettings.sLineTerminator);

            // Each stored run adds a blank line, its "Re =" heading taken from the tab caption,
            // and the full table text.
            for (int i=0; i<Math.min(nCurve,MAXPOLARS); i++)
            {
                sb.append(GlobalSettings.sLineTerminator);
                sb.append(GlobalSettings.getLocalString("RE"));
                sb.append(" = ");
                sb.append(theTableButton[i].getCaption());
                sb.append(GlobalSettings.sLineTerminator);
                sb.append(theTable[i].getText());
                sb.append(GlobalSettings.sLineTerminator);
            }
        }

        return(sb.toString());
    }

    /**
     * These getters hand back the raw field text, or the roughness list index as text, without
     * parsing.
     */
    public String getReText()
    {
        return(theText[IDX_RE].getText());
    }
    public String getRoughnessText()
    {
        return(Integer.toString(theRoughness.getSelectedIndex()));
    }
    public String getTransUpperText()
    {
        return(theText[IDX_TU].getText());
    }
    public String getTransLowerText()
    {
        return(theText[IDX_TL].getText());
    }
}
