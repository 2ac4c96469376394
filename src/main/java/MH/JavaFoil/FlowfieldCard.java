/*
 * Runs a panel-method analysis of the parent's airfoil at one angle of attack and draws the flow
 * around it on an XYCanvas. Depending on the options, it draws a colored Cp or v/V field,
 * iso-lines, velocity tufts, streamlines, surface Cp vectors, a legend and the airfoil outlines.
 * The Analyze button and the "Analyze" script command both end in actionAnalyze, which takes every
 * setting as text, so a recorded script replays the same strings the widgets produced.
 * actionAnalyze sets the field window ptMin/ptMax and the sampled grid m_Grid with its step
 * counts. The mouse readout reads that grid, while toString, Save and Copy reuse the window but
 * recompute velocities from the text fields. Settings persist through tagged card files and the
 * Preferences store.
 */
package MH.JavaFoil;

import MH.AeroTools.Airfoils.AirfoilGeometry;
import MH.AeroTools.Airfoils.BoundaryLayer;
import MH.AeroTools.Airfoils.DoublePoint;
import MH.AeroTools.Airfoils.GroundEffectException;
import MH.AeroTools.Airfoils.MachCorrector;
import MH.AeroTools.Airfoils.PanelAnalysis;
import MH.AeroTools.Plot.ColorRamp;
import MH.AeroTools.Plot.ColorRampCanvas;
import MH.AeroTools.Plot.IsoCurve;
import MH.AeroTools.Plot.XYActionListener;
import MH.AeroTools.Plot.XYCanvas;
import MH.AeroTools.Plot.XYCanvasEvent;
import MH.AeroTools.Util.LayoutPanel;
import MH.AeroTools.Util.MHButton;
import MH.AeroTools.Util.MHTextField;
import MH.AeroTools.Util.MessageBox;
import MH.AeroTools.Util.MyFilter;
import MH.AeroTools.Util.TextTable;
import MH.MHPackageGlobals;

import java.awt.Checkbox;
import java.awt.CheckboxGroup;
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
 * The card is its own listener for the buttons, the color map choice, the v/V-Cp radio pair and
 * canvas mouse events. The analysis runs inside the button handler call, so the card is busy until
 * it returns.
 */
public class FlowfieldCard extends LayoutPanel implements ActionListener, ItemListener, XYActionListener
{
   static final String CardName = "FlowfieldCard";
   MHButton theAnalyzeButton, thePrintButton, theSaveButton, theCopyTextButton;
   /**
    * Holds the angle, x-step and y-step fields, indexed by the IDX_ constants below. Print,
    * toString, the card file and the preference store all read their values from here.
    */
   TextField[] theText;
   Label m_InfoLabel_v, m_InfoLabel_Cp;
   TextTable theResults;
   /**
    * All drawing lands here. actionAnalyze clears it and adds shapes; Print renders it onto a page
    * and actionImageSave exports its view.
    */
   XYCanvas theField;
   /**
    * Small preview of the selected palette next to the color map choice.
    */
   ColorRampCanvas theColorRamp;
   JavaFoil theParent;
   Checkbox theTuftCB, theColoredFieldCB, theIsolinesCB,
            theStreamlinesCB, theTimedStreamlinesCB, theAccuracyCB,
            theNormalVectorCB;
   Choice theViewSizeChoice, theColorMapChoice;
   CheckboxGroup theCBGroup;
   Checkbox thePressureCB, theVelocityCB;
   /**
    * Mirrors the v/V or Cp radio pair. It is read only when Analyze is pressed, to pick field code
    * "2" or "1".
    */
   private int m_PlotType;
   final static int PLOT_VELOCITY = 0;
   final static int PLOT_PRESSURE = 1;
   /**
    * Field window in chord units. These defaults span -0.5..1.5 by -0.5..0.5 until an analysis
    * replaces both points, and toString samples whatever window is current.
    */
   DoublePoint ptMin = new DoublePoint(-0.5, -0.5);
   DoublePoint ptMax = new DoublePoint(1.5, 0.5);
   /**
    * Null unless the last analysis built the field grid; xyActionPerformed checks for that.
    */
   double m_Grid[] = null;
   /**
    * Step counts of the last analysis. When m_Grid is filled, it holds (m_XSteps+1)*(m_YSteps+1)
    * values with x varying fastest, e.g. 61*31 = 1891 for the default 60 by 30.
    */
   int m_XSteps, m_YSteps;
   /**
    * True when m_Grid holds v/V, false when it holds Cp; the v/V or Cp choice may have changed since.
    */
   boolean m_bGridV;
   
   final static int IDX_ANGLE = 0;
   final static int IDX_X_STEPS = 1;
   final static int IDX_Y_STEPS = 2;
   /**
    * Length of theText; each index above must stay below it.
    */
   final static int IDX_MAXFIELDS = 3;

   /**
    * Lays the widgets out row by row and sets the defaults: angle 0, 60 by 30 steps, 100% view,
    * color map "2", tufts on and Cp selected.
    */
   FlowfieldCard(JavaFoil parent, Color BackColor)
   {
      // Six-column grid layout. Each row's widgets are placed at super.nRow, which is advanced
      // once the row is complete.
      super("FlowField", GlobalSettings.getLocalString("FIELDTITLE"),
                      6, // Columns
                      false);
      
      NumberFormat theFormat = NumberFormat.getInstance(GlobalSettings.theLocale);
      theFormat.setMinimumFractionDigits(3);
      theFormat.setMaximumFractionDigits(3);
      
      Label theLabel;
      Panel thePanel;
      theParent = parent;
      // create Layout
      this.theText = new TextField[IDX_MAXFIELDS];
      // angle of attack label and TextField
      theLabel = new Label(GlobalSettings.getLocalString("ALFA")+":");
      theLabel.setName(":"+"ALFA");
      addConstrained(theLabel, 0, super.nRow);
      this.theText[IDX_ANGLE] = new TextField("0", 10);
      addConstrained(this.theText[IDX_ANGLE], 1, super.nRow);
      theLabel = new Label("\u00B0");
      addConstrained(theLabel, 2, super.nRow);
      this.theResults = new TextTable();
      this.theResults.setSize(80, 36);
      this.theResults.removeAll();
      this.theResults.setAlignment(Label.CENTER);
      // The results table sits in the last column and spans three rows, beside the angle, step and
      // choice rows.
      addConstrained(this.theResults, 5, super.nRow, 1, 3);
      super.nRow++;
      // X-Steps label and TextField
      theLabel = new Label(GlobalSettings.getLocalString("X_STEPS")+":");
      theLabel.setName(":"+"X_STEPS");
      addConstrained(theLabel, 0, super.nRow);
      this.theText[IDX_X_STEPS] = new TextField("60", 10);
      addConstrained(this.theText[IDX_X_STEPS], 1, super.nRow);
      // Viewsize label and choice
      theLabel = new Label(GlobalSettings.getLocalString("ZOOMOUT")+":");
      theLabel.setName(":"+"ZOOMOUT");
      addConstrained(theLabel, 2, super.nRow);
      this.theViewSizeChoice = new Choice();
      this.theViewSizeChoice.addItem("50%");
      this.theViewSizeChoice.addItem("100%");
      this.theViewSizeChoice.addItem("200%");
      this.theViewSizeChoice.addItem("500%");
      this.theViewSizeChoice.addItem("1000%");
      this.theViewSizeChoice.addItem("2000%");
      // Index 1 is "100%"; actionAnalyze turns the percentage into the field width.
      this.theViewSizeChoice.select(1);
      addConstrained(this.theViewSizeChoice, 3, super.nRow);
      super.nRow++;
      // Y-Steps label and TextField
      theLabel = new Label(GlobalSettings.getLocalString("Y_STEPS")+":");
      theLabel.setName(":"+"Y_STEPS");
      addConstrained(theLabel, 0, super.nRow);
      this.theText[IDX_Y_STEPS] = new TextField("30", 10);
      addConstrained(this.theText[IDX_Y_STEPS], 1, super.nRow);
      // Color map label and choice
      theLabel = new Label(GlobalSettings.getLocalString("COLORMAP")+":");
      theLabel.setName(":"+"COLORMAP");
      addConstrained(theLabel, 2, super.nRow);
      this.theColorMapChoice = new Choice();
      this.theColorMapChoice.addItem("1");
      this.theColorMapChoice.addItem("2");
      this.theColorMapChoice.addItem("3");
      this.theColorMapChoice.addItem("4");
      this.theColorMapChoice.addItem("5");
      this.theColorMapChoice.addItem("6");
      this.theColorMapChoice.addItem("7");
      this.theColorMapChoice.addItem("8");
      // Index 1 selects map "2"; getColorRamp turns the item text into a palette.
      this.theColorMapChoice.select(1);
      this.theColorMapChoice.addItemListener(this);
      addConstrained(this.theColorMapChoice, 3, super.nRow);
      // Color map bitmap
      this.theColorRamp = new ColorRampCanvas();
      // The preview always uses the Cp scale, here and whenever the map choice changes.
      this.theColorRamp.setColorRamp (getColorRamp(theColorMapChoice.getSelectedItem(), true));
      addConstrained(this.theColorRamp, 4, super.nRow);
      super.nRow++;

      // command canvas
      thePanel = new Panel();
      addConstrained(thePanel, 0, super.nRow, 6);
      super.nRow++;

      // flow field canvas
      this.theField = new XYCanvas();
      this.theField.setPreferredSize(800, 450);
      this.theField.setCaption(GlobalSettings.getLocalString("FIELDTITLE"));
      this.theField.setName("FIELDTITLE");
      this.theField.addXYCanvasListener(this);
      addConstrained(this.theField, 0, super.nRow, 6);
      super.nRow++;

      // Set Checkboxes
      thePanel = new Panel();
      thePanel.setLayout(new FlowLayout());
      addConstrained(thePanel, 0, super.nRow, 6);
      // Checkbox tufts
      this.theTuftCB = new Checkbox(GlobalSettings.getLocalString("TUFTS"));
      this.theTuftCB.setName("TUFTS");
      this.theTuftCB.setState(true);
      thePanel.add(theTuftCB);
      // Checkbox colored field
      this.theColoredFieldCB = new Checkbox(GlobalSettings.getLocalString("FIELDPLOT"));
      this.theColoredFieldCB.setName("FIELDPLOT");
      thePanel.add(theColoredFieldCB);
      // Checkbox isolines only
      this.theIsolinesCB = new Checkbox(GlobalSettings.getLocalString("ISOLINES"));
      this.theIsolinesCB.setName("ISOLINES");
      thePanel.add(this.theIsolinesCB);
      // Checkbox normal vector
      this.theNormalVectorCB = new Checkbox(GlobalSettings.getLocalString("NORMVECTOR"));
      this.theNormalVectorCB.setName("NORMVECTOR");
      thePanel.add(theNormalVectorCB);
      // Checkbox streamlines
      this.theStreamlinesCB = new Checkbox(GlobalSettings.getLocalString("STREAMLINES"));
      this.theStreamlinesCB.setName("STREAMLINES");
      thePanel.add(this.theStreamlinesCB);
      // Checkbox timed streamlines
      this.theTimedStreamlinesCB = new Checkbox(GlobalSettings.getLocalString("TIMED"));
      this.theTimedStreamlinesCB.setName("TIMED");
      thePanel.add(this.theTimedStreamlinesCB);
      // Checkbox Accuracy
      this.theAccuracyCB = new Checkbox(GlobalSettings.getLocalString("ACCURACY"));
      this.theAccuracyCB.setName("ACCURACY");
      thePanel.add(this.theAccuracyCB);
      super.nRow++;

      // velocity or cp color map
      theCBGroup = new CheckboxGroup();
      theLabel = new Label(GlobalSettings.getLocalString("SHOWDIST"));
      theLabel.setName("SHOWDIST");
      addConstrained(theLabel, 0, super.nRow, 1);
      // velocity field checkbox ratio (v/V)
      this.theVelocityCB = new Checkbox(GlobalSettings.getLocalString("VELRATIO"));
      this.theVelocityCB.setName("VELRATIO");
      this.theVelocityCB.addItemListener(this);
      addConstrained(this.theVelocityCB, 1, super.nRow);
      // pressure field checkbox
      this.thePressureCB = new Checkbox(GlobalSettings.getLocalString("CPCOEFF"));
      this.thePressureCB.setName("CPCOEFF");
      this.thePressureCB.addItemListener(this);
      addConstrained(this.thePressureCB, 3, super.nRow);

      // add checkboxes to velocity/cp group
      this.theVelocityCB.setCheckboxGroup(this.theCBGroup);
      this.thePressureCB.setCheckboxGroup(this.theCBGroup);
      // m_PlotType is set by hand to match, because a programmatic selection raises no item event.
      this.theCBGroup.setSelectedCheckbox(this.thePressureCB);
      m_PlotType = PLOT_PRESSURE;

      // Blank labels reserve room; xyActionPerformed writes the value under the pointer into one
      // of them and clears the other.
      m_InfoLabel_v = new Label("     ");
      addConstrained(m_InfoLabel_v, 2, super.nRow);
      m_InfoLabel_Cp = new Label("     ");
      addConstrained(m_InfoLabel_Cp, 4, super.nRow);

      super.nRow++;
      // a panel to center the button row
      thePanel = new Panel();
      thePanel.setLayout(new FlowLayout());
      addConstrained(thePanel, 0, super.nRow, 6);
   
      theAnalyzeButton = new MHButton(GlobalSettings.getLocalString("ANALYZE"));
      theAnalyzeButton.setName("ANALYZE");
      thePanel.add(theAnalyzeButton);
      this.theAnalyzeButton.addActionListener(this);
      this.thePrintButton = new MHButton(GlobalSettings.getLocalString("PRINT"));
      this.thePrintButton.setName("PRINT");
      thePanel.add(thePrintButton);
      this.thePrintButton.addActionListener(this);
      this.theSaveButton = new MHButton(GlobalSettings.getLocalString("SAVE"));
      this.theSaveButton.setName("SAVE");
      thePanel.add(theSaveButton);
      this.theSaveButton.addActionListener(this);
      this.theCopyTextButton = new MHButton(GlobalSettings.getLocalString("COPYTEXT"));
      this.theCopyTextButton.setName("COPYTEXT");
      thePanel.add(this.theCopyTextButton);
      this.theCopyTextButton.addActionListener(this);
      thePanel.setBackground(GlobalSettings.CommandBarColor);
      super.nRow++;

      this.setBackground(BackColor);
   }

   /**
    * Replays a recorded command. It returns true only when the chosen action reports success; any
    * exception, such as a missing argument, yields false.
    */
   public boolean runScript(String sCommand, String[] sArguments)
   {
       boolean bSuccess = false;
       
       try
       {
           if (sCommand.equals("Analyze"))
           {
             // Analyze needs exactly 12 arguments, in the order actionPerformed records them, and
             // any other count leaves bSuccess false. The flow-setup values are not part of the
             // script and come from the parent's current fields.
             if (sArguments.length == 12)
              {
                  // Save and Print read the angle and the steps from the fields.
                  theText[IDX_ANGLE].setText(sArguments[0]);
                  // Only the angle and the two step counts are mirrored into the fields; the view
                  // size, map and checkbox widgets keep their current state.
                  theText[IDX_X_STEPS].setText(sArguments[3]);
                  theText[IDX_Y_STEPS].setText(sArguments[4]);
                  bSuccess = actionAnalyze(
                        sArguments[0], // sAlfa
                        sArguments[1], // sFieldSize
                        sArguments[2], // sColorMap
                        sArguments[3], // sXSteps
                        sArguments[4], // sYSteps
                        sArguments[5], // sPressureField
                        sArguments[6], // sIsoLines
                        sArguments[7], // sCpVectors
                        sArguments[8], // sTufts
                        sArguments[9], // sStreamlines
                        sArguments[10], // sTimedStreamlines
                        sArguments[11],  // sPredictorCorrector
                        // add the setup parameters
                        theParent.getReText()  // sReynoldsNumber
                      , theParent.getRoughnessText() // sRoughness
                     , theParent.getMachText() // sMach
                     , theParent.getGroundEffectText() // sGroundEffect
                     , theParent.getHeightOverSpanText() // sHeightToSpan
                     , theParent.getStallModelText() // sStallModel
                     , theParent.getTransitionModelText() // sTransitionModel
                     , theParent.getAspectRatioText() // sAspectRatio
                     , theParent.getTransUpperText() // sTransUpper
                     , theParent.getTransLowerText() // sTransLower
                     , theParent.getRotationCenterXText() // sRotationCenterX
                     , theParent.getRotationCenterYText() // sRotationCenterY
                     , theParent.getRotationOmegaText() // sRotationOmega
                     , theParent.getPivotXText() // sPivotX
                     , theParent.getPivotYText() // sPivotY
                     , theParent.getSweepAngleText() // sSweepAngle
                  );
              }
           }
           else if (sCommand.equals("Save"))
           {
               // The path arrives quoted from the script; actionFileSave strips the quotes.
               bSuccess = actionFileSave(sArguments[0]);
           }
           else if (sCommand.equals("Print"))
           {
               bSuccess = actionPrint();
           }
           else if (sCommand.equals("CopyText"))
           {
               bSuccess = actionCopyText();
           }
           else if (sCommand.equals("SaveImage") && sArguments.length==2)
           {
               // The arguments are the format and then the path, and both are unquoted before
               // export.
               bSuccess = actionImageSave(sArguments[0], sArguments[1]);
           }
       }
       catch (Exception theException)
       {
       }
       return bSuccess;
   }
   
   /**
    * Parses every setting, runs the panel analysis and the viscous totals, then rebuilds the
    * canvas in this order: grid patches and tufts, iso-lines, streamlines, surface Cp vectors,
    * legend and airfoil outlines. Returns true only when an airfoil exists and nothing threw;
    * parse, ground-contact and arithmetic failures show a message box instead.
    */
   private boolean actionAnalyze(      String sAlfa
                                     , String sFieldSize
                                     , String sColorMap
                                     , String sXSteps
                                     , String sYSteps
                                     , String sPressureField
                                     , String sIsoLines
                                     , String sCpVectors
                                     , String sTufts
                                     , String sStreamlines
                                     , String sTimedStreamlines
                                     , String sPredictorCorrector
                                     , String sReynoldsNumber
                                     , String sRoughness
                                     , String sMach
                                     , String sGroundEffect
                                     , String sHeightToSpan
                                     , String sStallModel
                                     , String sTransitionModel
                                     , String sAspectRatio
                                     , String sTransUpper
                                     , String sTransLower
                                     ,  String sRotationCenterX
                                     ,  String sRotationCenterY
                                     ,  String sRotationOmega
                                     , String sPivotX
                                     , String sPivotY
                                     , String sSweepAngle
                                   )
   {
      boolean bReturn = false;
      double YStep, XStep;
      Totals theTotalForces;
      DoublePoint TuftLength;         // flow-tuft length
      DoublePoint ColorRect;
      int nPercent, nPrevPercent;
      // The cursor and status text are reset after the try block, so this holds on success and
      // after each caught exception.
      this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
      theParent.setStatusMessage(GlobalSettings.getLocalString("STAT_WORK"));
      // Locale-aware parser, so the decimal separator follows GlobalSettings.theLocale. It is
      // switched to one fraction digit later for the legend labels, after all parsing is done.
      NumberFormat theFormat = NumberFormat.getInstance(GlobalSettings.theLocale);
      double xTU, xTL;                // upper and lower transition locations
      DoublePoint ptCenterOfRotation;
      DoublePoint ptPivot;
      MessageBox theMB;

      try
      {
         int i;
         int[] nSelectedElements;
         double dRe;
         double dAlfa;
         double dMachNumber;
         double dAspectRatio;
         double dHeightToSpan;
         int nRoughness;
         boolean bGroundEffect;
         boolean bFroudeEffect;
         int nStallModel, nTransitionModel;
         double dRotationOmega;
         boolean bFilledCp;
         boolean bFilledV;
         boolean bIsoLines;
         boolean bTufts;
         boolean bStreamlines, bTimed;
         boolean bHigherAccuracy;
         boolean bNormalVectors;
         dRe = theFormat.parse(sReynoldsNumber).doubleValue();
         // The angle is entered in degrees and kept in radians from here on, both for the
         // free-stream direction and for the results table.
         dAlfa = Math.toRadians(theFormat.parse(sAlfa).doubleValue());
         dMachNumber = theFormat.parse(sMach).doubleValue();
         dAspectRatio = theFormat.parse(sAspectRatio).doubleValue();
         // Aspect ratios outside 0.5..99 become 0; for example, 100 and 0.3 both give 0.
         if((dAspectRatio>99) || (dAspectRatio<0.5))
            dAspectRatio = 0;
         nRoughness = Integer.valueOf(sRoughness).intValue();
         // The ground-effect text is a mode code: "1" sets ground effect, "2" sets the Froude
         // option and anything else sets neither.
         bGroundEffect = sGroundEffect.equals("1");
         bFroudeEffect = sGroundEffect.equals("2");
         nStallModel = Integer.valueOf(sStallModel).intValue();
         nTransitionModel = Integer.valueOf(sTransitionModel).intValue();
         // Field code "1" fills Cp, "2" fills v/V, and any other value draws no colored field.
         bFilledCp = sPressureField.equals("1");
         bFilledV = sPressureField.equals("2");
         bIsoLines = sIsoLines.equals("1");
         bTufts = sTufts.equals("1");
         bStreamlines = sStreamlines.equals("1");
         bTimed = sTimedStreamlines.equals("1");
         bHigherAccuracy = sPredictorCorrector.equals("1");
         bNormalVectors = sCpVectors.equals("1");
         // Transition locations are given in percent, so 50 becomes 0.5.
         xTU = 0.01*theFormat.parse(sTransUpper).doubleValue();
         xTL = 0.01*theFormat.parse(sTransLower).doubleValue();
         ptCenterOfRotation = new DoublePoint(theFormat.parse(sRotationCenterX).doubleValue(), theFormat.parse(sRotationCenterY).doubleValue());
         dRotationOmega = theFormat.parse(sRotationOmega).doubleValue();
    	 dHeightToSpan = theFormat.parse(sHeightToSpan).doubleValue();
      	 double sweepAngle = Math.toRadians(theFormat.parse(sSweepAngle).doubleValue());
         // The pivot is also given in percent, while the rotation center is used as entered.
         ptPivot = new DoublePoint(0.01*theFormat.parse(sPivotX).doubleValue(), 0.01*theFormat.parse(sPivotY).doubleValue());
   
         if (theParent.theAirfoil.getElementCount() > 0)
         {
            // Every element of the airfoil takes part, as indices 0..n-1.
            nSelectedElements = new int[theParent.theAirfoil.getElementCount()];
            for (i=0; i<nSelectedElements.length; i++) nSelectedElements[i] = i;
   
            // setup the analysis
            AirfoilGeometry theAirfoil = new AirfoilGeometry(theParent.theAirfoil);
            // A new geometry built from the parent's airfoil carries the ground and Froude flags
            // for this run.
            theAirfoil.setGroundEffect (bGroundEffect);
            theAirfoil.setFroudeEffect (bFroudeEffect);
            PanelAnalysis theAnalysis = new PanelAnalysis(theAirfoil);
            theAnalysis.setMach(dMachNumber);
            theAnalysis.setPivot(ptPivot);
            theAnalysis.setSweepAngle(sweepAngle);
            theAnalysis.setAlfa(dAlfa);
            theAnalysis.setRotation(ptCenterOfRotation, dRotationOmega);
            // Forces are computed here, before Totals receives this analysis object.
            theAnalysis.calculateForces(nSelectedElements);
            // setup the boundary layer
            BoundaryLayer theLayer = new BoundaryLayer();
            theLayer.setTransitionModel(nTransitionModel);
            
            // estimate the flowfield scales
            sFieldSize = sFieldSize.replace('%', ' ').trim();
            // Width in chords is percent/50 + 0.1, so 100 gives 2.1 and 50 gives 1.1.
            double dFieldLength = Integer.valueOf(sFieldSize).intValue() / 50.0 + 0.1;

            // The window is centred on x = 0.5, so for 100% it spans -0.55..1.55. The y limits set
            // here are provisional.
            ptMin = new DoublePoint(-dFieldLength/2.0 + 0.5, -0.5);
            ptMax = new DoublePoint(dFieldLength/2.0 + 0.5, 0.5);

            // setup the flowfield viewport
            theField.removeAll();
            theField.setInsets(0.025, 0.025, 0.05, 0.05);
            theField.setScale(ptMin.dX, ptMax.dX);
            // The y limits are read back from the canvas after scaling x only, so ptMin/ptMax
            // match the plotted axes.
            ptMin.dY = theField.yAxis.getMin();
            ptMax.dY = theField.yAxis.getMax();
            if (bGroundEffect)
            {
               // With ground effect the window keeps its height but starts at y = 0; the Froude
               // case below places it entirely below y = 0 instead.
               theField.setScale(ptMin.dX, ptMax.dX, 0, ptMax.dY-ptMin.dY);
               ptMin.dY = theField.yAxis.getMin();
               ptMax.dY = theField.yAxis.getMax();
            }
            if (bFroudeEffect)
            {
               theField.setScale(ptMin.dX, ptMax.dX, -(ptMax.dY-ptMin.dY), 0);
               ptMin.dY = theField.yAxis.getMin();
               ptMax.dY = theField.yAxis.getMax();
            }

            // calculate the influence of viscosity
            theTotalForces = new Totals(theParent, dRe, dAlfa, dMachNumber,
                                        dAspectRatio, nRoughness, bGroundEffect, 
                                        bFroudeEffect, nStallModel, xTU, xTL, 
                                        dHeightToSpan, nSelectedElements, theAirfoil, 
                                        theAnalysis, theLayer);

            // The results table shows the totals including viscous effects, with the angle passed
            // in radians.
            GlobalSettings.FillResultsTable(this.theResults,
                                            dAlfa,
                                            dRe,
                                            dMachNumber,
                                            dAspectRatio,
                                            theTotalForces.ClTotal,
                                            theTotalForces.CdTotal,
                                            theTotalForces.CmTotal);

            // initialize the field table
            if (Integer.valueOf(sXSteps).intValue() < 0)
            {
               // A negative x-step count forces a v/V field even when the colored field box is
               // off. The count itself is used by magnitude below.
               bFilledCp = false;
               bFilledV = true;
            }
            // a grid of an earlier analysis does not fit the new step counts
            m_Grid = null;
            // Both step counts must be non-zero. Zero makes the step width infinite, and the
            // integer progress division by m_YSteps in the grid loop throws; that is reported as
            // a numerical error below.
            m_XSteps = Math.abs(Integer.valueOf(sXSteps).intValue());
            m_YSteps = Math.abs(Integer.valueOf(sYSteps).intValue());
            // For example, a width of 2.1 over 60 steps gives an XStep of 0.035.
            XStep = (ptMax.dX - ptMin.dX) / m_XSteps;
            YStep = (ptMax.dY - ptMin.dY) / m_YSteps;

            // Cp scale unless a v/V field is shown (iso-lines and Cp vectors alone are Cp)
            ColorRamp cr = getColorRamp(sColorMap, !bFilledV);
            // The same ramp, cr, also colors the iso-lines, the surface vectors and the legend
            // patches.
            this.theColorRamp.setColorRamp(cr);

            // Tufts need this loop but no grid values. The array is still allocated for them, and
            // it is filled only when a colored field or iso-lines are on.
            if (bFilledCp || bFilledV || bTufts || bIsoLines)
            {
               // estimate the flowfield grid
               m_Grid = new double[(m_XSteps+1) * (m_YSteps+1)];
               m_bGridV = bFilledV;
               // A tuft is as long as the smaller step, so neighbouring tufts don't overlap.
               TuftLength = new DoublePoint(1.0 * Math.min(XStep, YStep), 0.0);

               // Each patch reaches 0.51 of a step each way, so neighbouring patches overlap
               // slightly and leave no gaps.
               ColorRect = new DoublePoint(XStep*0.51, YStep*0.51);
               DoublePoint ptTarget;
               DoublePoint ptTry;
               double dCpCrit = theAnalysis.CpCritical();          // critical Pressure coefficient

               // store the flowfield
               int nGridIndex = 0;
               DoublePoint v;
               double  value;
               double yy = ptMin.dY;
               nPrevPercent = -1;
               
               // Rows run bottom to top and points run left to right, so a value's index is ix +
               // iy*(m_XSteps+1), which xyActionPerformed relies on.
               for (int iy=0; iy<=m_YSteps; iy++)
               {
                  // show percentage of progress
                  nPercent = iy * 100 / m_YSteps;
                  // The status updates only when the integer percentage rises by more than 2; for
                  // 30 rows it shows 3, 6, 10, 13 and so on.
                  if (nPercent > nPrevPercent + 2) 
                  {
                     theParent.setStatusMessage(GlobalSettings.getLocalString("STAT_WORK") + " " + Integer.toString(nPercent)+"%");
                     nPrevPercent = nPercent;
                  }

                  double xx = ptMin.dX;
                  for (int ix=0; ix<=m_XSteps; ix++)
                  {
                     ptTarget = new DoublePoint(xx, yy);
                     if (theAirfoil.IsPointInside(ptTarget))
                     {
                        // inside the airfoil: use the velocity of a neighbouring point outside
                        ptTry = new DoublePoint(xx, yy + YStep);
                        // Neighbours one step away are tried in the order above, below, left,
                        // right, and the first one outside supplies v.
                        if (theAirfoil.IsPointInside(ptTry))
                        {
                           ptTry = new DoublePoint(xx, yy - YStep);
                           if (theAirfoil.IsPointInside(ptTry))
                           {
                              ptTry = new DoublePoint(xx - XStep, yy);
                              if (theAirfoil.IsPointInside(ptTry))
                              {
                                 ptTry = new DoublePoint(xx + XStep, yy);
                                 if (theAirfoil.IsPointInside(ptTry))
                                 {
                                    // When all four neighbours are inside, a unit vector along the
                                    // free stream is used, which gives v/V 1 and, at low Mach, Cp
                                    // 0.
                                    v = new DoublePoint(Math.cos(dAlfa),Math.sin(dAlfa));
                                 }
                                 else
                                 {v = theAnalysis.getVelocity(ptTry);}
                              }
                              else
                              {v = theAnalysis.getVelocity(ptTry);}
                           }
                           else
                           {v = theAnalysis.getVelocity(ptTry);}
                        }
                        else
                        {v = theAnalysis.getVelocity(ptTry);}
                     }
                     else
                     {v = theAnalysis.getVelocity(ptTarget);}



                     if (bFilledCp || bFilledV || bIsoLines)
                     {
                        if (!bFilledV)
                        {
                           // Below Mach 0.05, a v/V of 1.2 gives Cp 1 - 1.44 = -0.44. Above that,
                           // a local Mach over 0.99 shifts the value by the critical Cp instead of
                           // using CpLocalV.
                           if (dMachNumber < 0.05)
                              value = 1.0 - Math.pow(v.getLength(), 2.0);            // Cp is only dependent from v for M=0
                           else if (MachCorrector.MachLocalV(dMachNumber, v.getLength()) > 0.99)
                              value = (2.0 - Math.pow(v.getLength(), 2.0)) - dCpCrit;// supersonic flow
                           else
                              value = MachCorrector.CpLocalV(dMachNumber, v.getLength());
                        }
                        else
                           value = v.getLength();

                        m_Grid[nGridIndex++] = value;    // begin filling the grid that we need for isolines
                         
                        if (bFilledCp || bFilledV)
                        {
                           // Each colored patch is a filled rectangle centred on the grid point.
                           theField.beginPolygon(cr.getColor(value)); 
                           theField.setFill(true);
                           theField.addPoint(ptTarget.dX - ColorRect.dX, ptTarget.dY + ColorRect.dY);
                           theField.addPoint(ptTarget.dX + ColorRect.dX, ptTarget.dY + ColorRect.dY);
                           theField.addPoint(ptTarget.dX + ColorRect.dX, ptTarget.dY - ColorRect.dY);
                           theField.addPoint(ptTarget.dX - ColorRect.dX, ptTarget.dY - ColorRect.dY);
                           theField.endPolygon();
                        }
                     }


                     if (bTufts)
                     {
                        theField.beginPolygon(Color.black); 

                        // Tufts take the velocity including rotation at the grid point itself,
                        // also inside the body, and ignore the v chosen above.
                        v =theAnalysis.getVelocityWithRotation(ptTarget);
                        // The arrow has a shaft to 0.8 of the length, barbs at ±0.06 of the length
                        // to each side and its tip at full length; the polygon returns to the barb
                        // base.
                        v.setLength(TuftLength.dX);
                        theField.addPoint(ptTarget.dX, ptTarget.dY);
                        theField.addPoint(ptTarget.dX + 0.8*v.dX, ptTarget.dY + 0.8*v.dY);
                        theField.addPoint(ptTarget.dX + 0.8*v.dX - 0.06*v.dY, ptTarget.dY + 0.8*v.dY + 0.06*v.dX);
                        theField.addPoint(ptTarget.dX + v.dX, ptTarget.dY + v.dY);
                        theField.addPoint(ptTarget.dX + 0.8*v.dX + 0.06*v.dY, ptTarget.dY + 0.8*v.dY - 0.06*v.dX);
                        theField.addPoint(ptTarget.dX + 0.8*v.dX, ptTarget.dY + 0.8*v.dY);
                        theField.endPolygon();
                     }
                     xx += XStep;
                  }
                  yy += YStep;
               }
               
               // now all the field data are calculated. Let's draw some isolines
               if (bIsoLines && (nGridIndex == (m_XSteps+1) * (m_YSteps+1)))
               {
                  double[] CurveData;
                  // The count check holds whenever iso-lines are on, since the grid loop then
                  // stores a value for every point. IsoCurve receives the row length m_XSteps+1
                  // and the row count m_YSteps+1.
                  IsoCurve theGridSet = new IsoCurve(m_Grid, m_XSteps+1, m_YSteps+1);
                  // There are 22 levels, from 1.0 down to -4.25 in steps of 0.25, read in the
                  // grid's own quantity. On a v/V grid only the levels from 1.0 down to 0 can lie
                  // within its non-negative values.
                  for (double p=1.0; p>-4.5; p-=0.25)
                  {
                     theGridSet.setValue(p);
                     while ( (CurveData = theGridSet.getCurve()) != null)
                     {
                        // Over a colored field the lines are white; without one they take the ramp
                        // color of their level.
                        if (bFilledCp || bFilledV)
                           theField.beginPolygon(Color.white);
                        else
                        {
                           theField.beginPolygon(cr.getColor(p));
                        }
                        // Curve data alternate x and y in grid units, and each pair maps to field
                        // coordinates. For example, x 30.5 with XStep 0.035 lies 1.0675 right of
                        // ptMin.dX.
                        for (int j=0; j<CurveData.length;)
                        {
                           double x = ptMin.dX +  CurveData[j++]*XStep;
                           double y = ptMin.dY +  CurveData[j++]*YStep;
                           theField.addPoint(x, y);
                        }
                        theField.endPolygon();
                     }
                  }
               }
            }
            // streamlines: start at the left border, then fill the gaps from the right border
            theParent.setStatusMessage(GlobalSettings.getLocalString("STAT_WORK"));
            // Streamlines use the velocity with rotation and are traced independently of the grid,
            // so they also run when no grid was built.
            if (bStreamlines)
            {
                // Streamline seeding is capped at 60 rows by repeated halving, e.g. 200 becomes
                // 100 and then 50. Only the y step is recomputed; XStep stays as it was for the
                // grid. m_YSteps keeps the grid's count for the mouse readout.
                int nYSeeds = m_YSteps;
                while( nYSeeds > 60)
            	   nYSeeds /= 2;
            	// For example, 61 y steps give 30 seed rows, and YStep becomes the window height
            	// divided by 30.
            	YStep = (ptMax.dY - ptMin.dY) / nYSeeds;
            	int iy;
            	// streamline search loop
                DoublePoint ptEndMin = new DoublePoint(9999.9, 9999.9);
                // Sentinels far outside any field, so the first end point sets both extents
                // through min and max.
                DoublePoint ptEndMax = new DoublePoint(-9999.9, -9999.9);
                                    
                double yy=ptMin.dY;
                // One forward line starts from each seed row on the left edge; progress here runs
                // to 90%.
                for (iy=0, nPrevPercent=0; iy<=nYSeeds; iy++)
                {
                    // show percentage of progress
                    nPercent = iy * 90 / nYSeeds;
                    if (nPercent > nPrevPercent + 2) 
                    {
                       theParent.setStatusMessage(GlobalSettings.getLocalString("STAT_STRM") + " " + Integer.toString(nPercent)+"%");
                       nPrevPercent = nPercent;
                    }
                    double xx=ptMin.dX;
                    DoublePoint ptTarget = new DoublePoint(xx, yy);
                    // StreamLine moves the point it is given, so each seed gets a new DoublePoint.
                    DoublePoint p = StreamLine(ptTarget, true, bHigherAccuracy, bTimed, theAnalysis);
                    ptEndMin.min(p);
                    ptEndMax.max(p);
                    yy += YStep;
                }
                //from bottom
                if (ptEndMin.dY > ptMin.dY + YStep)
                {
                    // If forward lines all ended more than a step above the bottom, backward lines
                    // from the right edge fill that band. Seeds start one step below ptEndMin.dY
                    // and go down one YStep at a time.
                    for (yy=ptEndMin.dY; yy>=ptMin.dY; )
                    {
                        double xx=ptMax.dX;
                        yy -= YStep;
                        DoublePoint ptTarget = new DoublePoint(xx, yy);
                        StreamLine(ptTarget, false, bHigherAccuracy, false, theAnalysis);
                    }
                    //add streamlines to fill in missing corners
                    if(ptEndMax.dX < ptMax.dX-XStep)
                    {
                        // If the forward lines stop short of the right edge, more backward lines
                        // start on the top edge from ptEndMax.dX rightward, spaced by the larger
                        // of the two steps.
                        double dStep = Math.max(XStep, YStep);
                        for (double xx=ptEndMax.dX; xx<ptMax.dX; )
                        {
                            yy = ptMax.dY;
                            xx += dStep;
                            DoublePoint ptTarget = new DoublePoint(xx, yy);
                            StreamLine(ptTarget, 
                                    false, 
                                    bHigherAccuracy,
                                    false,
                                    theAnalysis);
                        }    
                    }
                }
                //from top
                if (ptEndMax.dY < ptMax.dY - YStep)
                {
                    // This mirrors the bottom case: nYSeeds+1 backward seeds on the right edge,
                    // going up from one step above ptEndMax.dY. Seeds past the top stop after one
                    // step at the window test.
                    for (yy=ptEndMax.dY, iy=0; iy<=nYSeeds; iy++)
                    {
                        double xx=ptMax.dX;
                        yy += YStep;
                        DoublePoint ptTarget = new DoublePoint(xx, yy);
                        StreamLine(ptTarget, false, bHigherAccuracy, false, theAnalysis);
                    }
                    //add streamlines to fill in missing corners
                    if(ptEndMax.dX < ptMax.dX-XStep)
                    {
                        // In this case the extra seeds lie on the bottom edge.
                        double dStep = Math.max(XStep, YStep);
                        for (double xx=ptEndMax.dX; xx<ptMax.dX; )
                        {
                            yy = ptMin.dY;
                            xx += dStep;
                            DoublePoint ptTarget = new DoublePoint(xx, yy);
                            StreamLine(ptTarget, 
                                    false, 
                                    bHigherAccuracy,
                                    false,
                                    theAnalysis);
                        }    
                    }
                }
            }

            // At each surface point, Cp is 1 - v^2, floored at -10, and the normal gets length
            // 0.1*|Cp|. For example, v 1.5 gives Cp -1.25 and a vector of length 0.125; the sign
            // of Cp shows only in the color.
            if (bNormalVectors)
            {
				double dVectorScale = 0.1;
				for (i = 0; i < nSelectedElements.length; i++) 
				{
					int nElement = nSelectedElements[i];
					int PointCount = theAirfoil.Element[nElement].PointCount;
					double dCpPrev = 0;
					DoublePoint ptNormalPrev = null;
					for (int nIndex = 0; nIndex < PointCount; nIndex++) 
					{
						double dCp = theAnalysis.getVelocity(nElement,
								nIndex);
						dCp = Math.max(-10, 1 - dCp * dCp);
						DoublePoint ptNormal = theAirfoil.Element[nElement]
						                                          .getUnitNormal(nIndex);
						ptNormal.setLength(dVectorScale * Math.abs(dCp));

						// From the second point on, a filled quad joins the previous and current
						// points and their vector tips. It is colored by the mean Cp of the two
						// points.
						if (nIndex > 0)
						{
							double dCpAve = 0.5 * (dCp + dCpPrev);

							theField.beginPolygon(cr.getColor(dCpAve));
							theField.setFill(true);
							theField
									.addPoint(
											theAirfoil.Element[nElement].Points[nIndex - 1].dX,
											theAirfoil.Element[nElement].Points[nIndex - 1].dY);
							theField
									.addPoint(
											theAirfoil.Element[nElement].Points[nIndex - 1].dX
													+ ptNormalPrev.dX,
											theAirfoil.Element[nElement].Points[nIndex - 1].dY
													+ ptNormalPrev.dY);
							theField
									.addPoint(
											theAirfoil.Element[nElement].Points[nIndex].dX
													+ ptNormal.dX,
											theAirfoil.Element[nElement].Points[nIndex].dY
													+ ptNormal.dY);
							theField
									.addPoint(
											theAirfoil.Element[nElement].Points[nIndex].dX,
											theAirfoil.Element[nElement].Points[nIndex].dY);

							theField.endPolygon();
						}
						dCpPrev = dCp;
						// Keeps the previous tip offset for the next quad.
						ptNormalPrev = new DoublePoint(ptNormal);
					}
					// An unfilled black polyline then joins all vector tips of the element.
					theField.setFill(false);
					theField.beginPolygon(Color.black);
					for (int nIndex = 0; nIndex < PointCount; nIndex++) {
						DoublePoint pt;
						DoublePoint ptNormal = theAirfoil.Element[nElement]
						                                          .getUnitNormal(nIndex);

						double dCp = theAnalysis.getVelocity(nElement,
								nIndex);
						dCp = Math.max(-10, 1 - dCp * dCp);
						ptNormal.setLength(dVectorScale * Math.abs(dCp));

						pt = theAirfoil.Element[nElement].Points[nIndex];
						double dX = pt.dX + ptNormal.dX;
						double dY = pt.dY + ptNormal.dY;


						theField.addPoint(dX, dY);
					}
					theField.endPolygon();
				}
            }

            // draw a legend frame
            if (bFilledCp || bFilledV || bIsoLines || bNormalVectors)
            {
               // The legend box is 5% of the window width and 80% of its height, cut into 11
               // patches. Its top sits 15% of the height below the top edge, 1.5 patch widths in
               // from the right edge.
               DoublePoint ColorFrame = new DoublePoint(0.05 * (ptMax.dX-ptMin.dX), 0.8*(ptMax.dY-ptMin.dY));
               double PatchCount = 11;                  
               DoublePoint ColorPatch = new DoublePoint(ColorFrame.dX, ColorFrame.dY/PatchCount);
               DoublePoint ptTarget = new DoublePoint(ptMax.dX - 1.5*ColorPatch.dX, ptMax.dY - 0.15*(ptMax.dY-ptMin.dY));
               // The white backing is slightly larger than the patches, with one extra patch
               // height on top for the title.
               theField.beginPolygon(Color.white);
               theField.setFill(true);
               theField.addPoint(ptTarget.dX - 0.01*ColorFrame.dX, ptTarget.dY + 0.01*ColorFrame.dX + ColorPatch.dY);
               theField.addPoint(ptTarget.dX - 0.01*ColorFrame.dX, ptTarget.dY - 1.0*ColorFrame.dY - 0.02*ColorFrame.dX);
               theField.addPoint(ptTarget.dX + 1.02*ColorFrame.dX, ptTarget.dY - 1.0*ColorFrame.dY - 0.02*ColorFrame.dX);
               theField.addPoint(ptTarget.dX + 1.02*ColorFrame.dX, ptTarget.dY + 0.01*ColorFrame.dX + ColorPatch.dY);
               theField.endPolygon();

               double startLabel=0.0, deltaLabel=0.0;
               // Cp labels step from the ramp's first value to its last. Every Cp ramp here spans
               // -5..1, giving -5, -4.4, … 1.0 in steps of 0.6.
               if (!bFilledV)
               {
                  startLabel = cr.getValue(0);
                  deltaLabel = (cr.getValue(cr.size()-1) - startLabel)/(PatchCount-1.0);
                  theField.addLabel("Cp", ptTarget.dX + 0.2*ColorPatch.dX, ptTarget.dY + 0.3*ColorPatch.dY, 10.0);
               }
               else
               {
                  // v/V labels start at the ramp's last value and step down to 0; for the 0..5
                  // ramps this gives 5, 4.5, … 0.
                  startLabel = cr.getValue(cr.size()-1);
                  deltaLabel = -startLabel/(PatchCount-1.0);
                  theField.addLabel("v/V", ptTarget.dX + 0.2*ColorPatch.dX, ptTarget.dY + 0.3*ColorPatch.dY, 10.0);
               }
               // From here the formatter keeps one decimal; all parsing is done by this point.
               theFormat.setMaximumFractionDigits(1);
               theFormat.setMinimumFractionDigits(1);

               double p = startLabel;
               for (i=0; i<PatchCount; i++)
               {
                  Color theColor;
                  theField.beginPolygon(cr.getColor(p));
                  theField.setFill(true);
                  theField.addPoint(ptTarget.dX, ptTarget.dY);
                  theField.addPoint(ptTarget.dX, ptTarget.dY - ColorPatch.dY);
                  theField.addPoint(ptTarget.dX + ColorPatch.dX, ptTarget.dY - ColorPatch.dY);
                  theField.addPoint(ptTarget.dX + ColorPatch.dX, ptTarget.dY);
                  theField.endPolygon();
                  // ptTarget moves down one patch before the label is placed, so the label sits in
                  // the patch just drawn.
                  ptTarget.add(0.0, -ColorPatch.dY);

                  // Positive values get yellow text, while zero and below get black.
                  if (p>0.0)
                     theColor = Color.yellow;
                  else
                     theColor = Color.black;
                  theField.addLabel(theFormat.format(p), ptTarget.dX + 0.2*ColorPatch.dX, ptTarget.dY + 0.3*ColorPatch.dY, 10.0, 0, theColor);
                  p += deltaLabel;
               }
            }


            // draw the airfoil shapes
            for (i=0; i<theAirfoil.getElementCount(); i++)
            {
               // The element outlines are filled in black and added last.
               theField.beginPolygon(Color.black);
               theField.setFill(true);
               for (int nIndex=0; nIndex<theAirfoil.Element[i].PointCount; nIndex++)
               {
                  DoublePoint pt = theAirfoil.Element[i].Points[nIndex];
                  theField.addPoint(pt.dX, pt.dY);
               }
               theField.endPolygon();
            }

            // The canvas is repainted once, after all shapes have been added.
            theField.repaint();
            theResults.invalidate();
            validate();
            bReturn = true;
         }
         else
         {
            // Without an airfoil element the old canvas is not cleared; only the message is shown.
            theMB = new MessageBox(new Frame(),
                                    GlobalSettings.getLocalString("ERR_CAPTION"),
                                    GlobalSettings.getLocalString("ERR_NOFOIL"),
                                    false );
            theMB.setVisible(true);
         }
      }
      catch(ParseException | NumberFormatException theParseException)
      {
            // The exception's own message is shown, which normally names the text that failed to
            // parse.
            theMB = new MessageBox(new Frame(),
                    GlobalSettings.getLocalString("ERR_CAPTION"),
                    theParseException.getMessage(),
                    false );
            theMB.setVisible(true);
      }
      catch( GroundEffectException theGroundEffectException )
      {
            theMB = new MessageBox(new Frame(),
                    GlobalSettings.getLocalString("ERR_CAPTION"),
                    GlobalSettings.getLocalString("ERR_HITGND"),
                    false );
            theMB.setVisible(true);
      }
      catch( ArithmeticException theArithmeticException )
      {
            theMB = new MessageBox(new Frame(),
                    GlobalSettings.getLocalString("ERR_CAPTION"),
                    GlobalSettings.getLocalString("ERR_MATH"),
                    false );
            theMB.setVisible(true);
      }
      
      theParent.setStatusMessage(GlobalSettings.getLocalString("READY"));
      this.setCursor(Cursor.getDefaultCursor());

      return bReturn;
   }
   
   /**
    * Get hardcoded color ramps.
    * 
    * @param sColorMap number of the color map, "1" to "8"
    * @param bFilledCp true for a pressure coefficient scale, false for a velocity scale
    * @return the color ramp
    * @throws NumberFormatException if sColorMap is not a number
    */
   private ColorRamp getColorRamp ( String sColorMap, boolean bFilledCp ) throws NumberFormatException {
       ColorRamp cr = new ColorRamp();
       double d[] = null;
       Color c[] = null;
      
       // Any number outside 1..7, including "8", takes the default palette. Text that is not a
       // number throws before any ramp is built.
       int iColorMap = Integer.parseInt(sColorMap);
       switch (iColorMap)
       {
          case  1:
             c = new Color[] { new Color(255,255,255),
                               new Color(255,255,  0),
                               new Color(255,  0,  0),
                               new Color(  0,  0,128)};
             
             // In every palette, the Cp stops span -5..1 and the v/V stops span 0..5. Each stop
             // value pairs with the color at the same index, so d and c must keep equal lengths.
             if(bFilledCp)
                d = new double[] {-5,-2,0,1};
             else
                d = new double[] {0,1,2.5,5};
              
             break;
          case  2:
             c = new Color[] { new Color(  0,  0,255),
                     new Color(  0,255,255),
                     new Color(  0,255,  0),
                     new Color(255,255,  0),
                     new Color(255,  0,  0)};

             if(bFilledCp)
                d = new double[] {-5,-2,-0.5,0,1};
             else
                d = new double[] {0,1,2,3,5};
              
           break;
          case  3:
              c = new Color[] { new Color(255,255,255),
                      new Color(200,200,200),
                      new Color( 80, 80, 80),
                      new Color(  0,  0,  0)};
              
              if(bFilledCp)
                 d = new double[] {-5,-3,0.5,1};
              else
                 d = new double[] {0,1,3,5};
               
            break;
          case  4:
              c = new Color[] { new Color(  0,255,  0),
             					 new Color(255,255,  0),
             					 new Color(255,  0,  0),
             					 new Color(255,  0,255),
             					 new Color(  0,  0,255)};
             
              if(bFilledCp)
                 d = new double[] {-5,-2,-0.5,0,1};
              else
                 d = new double[] {0,1,2,3,5};
               
            break;
          case  5:
              // Two colors alternate across seven stops, which gives a banded ramp.
              c = new Color[] { new Color(255,185,  0),
                                new Color(165,  0,225),
                                new Color(255,185,  0),
                                new Color(165,  0,225),
             					new Color(255,185,  0),
             					new Color(165,  0,225),
                                new Color(255,185,  0)};

              if(bFilledCp)
                 d = new double[] {-5,-4,-3,-2,-1,0,1};
              else
                 d = new double[] {0,0.83333,1.66666,2.5,3.33333,4.166666,5};
               
            break;
          case  6:
            c = new Color[] { new Color(230,  97,  1),
                              new Color(241, 163, 64),
                              new Color(254, 224, 182),
                              new Color(216, 218, 235),
             					new Color(153, 142, 195),
             					new Color(84,  39, 136)};

            if(bFilledCp)
              d = new double[] {-5,-3,-2,-1,0,1};
            else
              d = new double[] {0, 1, 2,  3, 4, 5};
             
          break;
       case  7:
          c = new Color[] { new Color(215, 48, 39),
                            new Color(252,141, 89),
                            new Color(254,224,144),
                            new Color(224,243,248),
                            new Color(145,191,219),
                            new Color( 69,117,180)};

          if(bFilledCp)
            d = new double[] {-5,-3,-2,-1,0,1};
          else
            d = new double[] {0, 1, 2,  3, 4, 5};
           
        break;
         default:
            c = new Color[] { new Color(128,206,225),
                              new Color( 28,128,180),
                              new Color(178,225,128),
                              new Color( 48,160, 48),
                              new Color(251,154,153),
                              new Color(225, 28, 28),
                              new Color(255,192,111)};
            if(bFilledCp)
               d = new double[] {-5,-4,-3,-2,-1, 0,1};
            else
               d = new double[] {0,0.83333,1.66666,2.5,3.33333,4.166666,5};
             
         break;
       }

       // Stops are added in ascending order of value, as every d array here is sorted.
       for (int i = 0; i < d.length; i++) {
           cr.addPoint(d[i], c[i]);
       }
       
       return cr;
   }

   /**
    * Writes the text from toString in GlobalSettings.sFileEncoding and returns true only when that
    * text was non-empty.
    */
   private boolean actionFileSave(String sFilePath)
   {
      boolean bReturn = false;

      sFilePath= GlobalSettings.StripQuotes(sFilePath);
      try
      {
         this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
         theParent.setStatusMessage(GlobalSettings.getLocalString("STAT_SAVE"));
         // The file is opened, and so created or emptied, before the text is built, so an empty
         // export still leaves an empty file behind.
         FileOutputStream fos = new FileOutputStream ( sFilePath );
         OutputStreamWriter bw = new OutputStreamWriter(fos, GlobalSettings.sFileEncoding);
         PrintWriter out = new PrintWriter(bw);
         // The field is recomputed by toString, not taken from m_Grid. Without an airfoil, or with
         // a value that is no number, the text is empty and the save fails.
         String s = toString();
         out.print(s);
         out.close();
         // An empty text is routed through the same IOException handler as a write error.
         if (s.length() == 0)
            throw new IOException(sFilePath);
         bReturn = true;
      }
      catch (IOException theIOException)
      {
         MessageBox theMB = new MessageBox(new Frame(),
                 GlobalSettings.getLocalString("ERR_CAPTION"),
                 GlobalSettings.getLocalString("ERR_WRITE"),
                 false);
         theMB.setVisible(true);
      }
      theParent.setStatusMessage(GlobalSettings.getLocalString("READY"));
      this.setCursor(Cursor.getDefaultCursor());
      return bReturn;
   }
   
   /**
    * Prints the airfoil name, the angle and a scaled render of the canvas on one page. Returns
    * false when no print job is obtained.
    */
   private boolean actionPrint()
   {
      boolean bReturn = false;

      try
      {
         Frame theFrame = new Frame("PrintFrame");
         // getPrintJob returns null when the dialog is cancelled; the NullPointerException on the
         // next call is caught below and the method returns false.
         PrintJob thePrinter = Toolkit.getDefaultToolkit().getPrintJob(theFrame, GlobalSettings.getLocalString("FIELD"), null);
         NumberFormat theFormat = NumberFormat.getInstance(GlobalSettings.theLocale);
         theFormat.setGroupingUsed(false);

         Graphics g = thePrinter.getGraphics();
         int x = GlobalSettings.LEFT_BORDER;
         int y = 40;
         y = GlobalSettings.PrintHeader(g, thePrinter.getPageDimension(), x, y, GlobalSettings.getLocalString("FIELDTITLE"));
         g.setColor(Color.black);
         g.setFont(new Font("SansSerif", Font.PLAIN, 16));
         FontMetrics fm = g.getFontMetrics();
 
         // The airfoil name comes from the geometry card's name field.
         MHTextField theText[] = this.theParent.theGeometryCard.theText;
		 g.drawString(theText[GeometryCard.IDX_AIRFOILNAME].getText(), x, y);
         y += fm.getHeight();
         y += 10;
         g.setFont(new Font("SansSerif", Font.PLAIN, 9));
         fm = g.getFontMetrics();
         g.drawString(GlobalSettings.getLocalString("ALFA")+":"+this.theText[IDX_ANGLE].getText()+"\u00b0", x, y);
         y += fm.getHeight();
         y += 10;
         // The canvas is fitted into the page with 50+90 units of horizontal margin and 50 below
         // the text, and the smaller factor keeps the aspect ratio. For example, a 612-wide page
         // and an 800-wide canvas give 472/800 = 0.59.
         double dHScale = (double)(thePrinter.getPageDimension().width-50-90) / this.theField.getSize().width;
         double dVScale = (double)(thePrinter.getPageDimension().height-y-50) / this.theField.getSize().height;
         double dScale = Math.min(dHScale, dVScale);
         Dimension theSize = this.theField.getSize();
         theSize.width = (int)(theSize.width * dScale);
         theSize.height = (int)(theSize.height * dScale);
         // The image starts 90 units from the left, just below the angle line.
         Rectangle theRect = new Rectangle(90, y, theSize.width, theSize.height);
         this.theField.setInvalid();
         this.theField.RenderImage(g, theRect, false);
         this.theField.setInvalid();
         y += theSize.height + 10;
         GlobalSettings.PrintFooter(g, thePrinter.getPageDimension());
         // finalize on the PrintJob ends the job.
         thePrinter.finalize();
         bReturn = true;
         }
      catch (NullPointerException theException) {}
      
      return bReturn;
   }

   /**
    * Copies the text from toString with its line endings converted to the clipboard form. It
    * returns true even when nothing was copied, so the script entry is still recorded.
    */
   private boolean actionCopyText()
   {
      this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
      theParent.setStatusMessage(GlobalSettings.getLocalString("STAT_WORK"));
      String s = this.toString();
      if (s.length() > 0)
      {
         s = s.replaceAll(GlobalSettings.sLineTerminator, GlobalSettings.sClipboardLineTerminator); 
         Clipboard theClipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
         theClipboard.setContents(new StringSelection(s), null);
      }
      theParent.setStatusMessage(GlobalSettings.getLocalString("READY"));
      this.setCursor(Cursor.getDefaultCursor());

      return true;
    }
    
    /**
     * Exports the canvas view in the given format; the result is always true.
     */
    private boolean actionImageSave ( String sFormat, String sFilePath ) {
       final boolean bReturn = true;
       
       sFormat = GlobalSettings.StripQuotes(sFormat);
       sFilePath= GlobalSettings.StripQuotes(sFilePath);
       
       this.theField.ExportView(sFormat, sFilePath);
       return bReturn;
    }

   public void actionPerformed(ActionEvent e)
   {
      String sFilePath;
      Object theActor = e.getSource();
      if (theActor == this.theAnalyzeButton)
      {
    	  // The field code is "0" when the colored field is off, otherwise "1" for Cp or "2" for
    	  // v/V, matching actionAnalyze.
    	  String sPressureField = theColoredFieldCB.getState() ? (m_PlotType == PLOT_PRESSURE ? "1" : "2") : "0";
          if (actionAnalyze(theText[IDX_ANGLE].getText(),
                            theViewSizeChoice.getSelectedItem().replace('%',' ').trim(),
                            theColorMapChoice.getSelectedItem().trim(),
                            theText[IDX_X_STEPS].getText(),
                            theText[IDX_Y_STEPS].getText(),
                            sPressureField,
                            theIsolinesCB.getState() ? "1" : "0",     
                            theNormalVectorCB.getState() ? "1" : "0",     
                            theTuftCB.getState() ? "1" : "0",     
                            theStreamlinesCB.getState() ? "1" : "0",
                            theTimedStreamlinesCB.getState() ? "1" : "0",
                            theAccuracyCB.getState() ? "1" : "0",      // hi accuracy
                            // all other parameters
                            theParent.getReText(),  
                            theParent.getRoughnessText(),
                            theParent.getMachText(),
                            theParent.getGroundEffectText(),
                            theParent.getHeightOverSpanText(),
                            theParent.getStallModelText(),
                            theParent.getTransitionModelText(),
                            theParent.getAspectRatioText(),
                            theParent.getTransUpperText(), 
                            theParent.getTransLowerText(),
                            theParent.getRotationCenterXText(), 
                            theParent.getRotationCenterYText(),
                            theParent.getRotationOmegaText(),
                            theParent.getPivotXText(), 
                            theParent.getPivotYText(),
                            theParent.getSweepAngleText()))
          {
             // Only a successful analysis is recorded. The 12 values are joined with
             // sPathSeparator in runScript's argument order, after OptionsCard.addDefaultOptions.
             OptionsCard.addDefaultOptions(theParent);
          	theParent.addScript(this, "Analyze", theText[IDX_ANGLE].getText() 
																			   + GlobalSettings.sPathSeparator 
																			   + theViewSizeChoice.getSelectedItem().replace('%',' ').trim() 
																			   + GlobalSettings.sPathSeparator 
																			   + theColorMapChoice.getSelectedItem().trim() 
																			   + GlobalSettings.sPathSeparator 
																			   + theText[IDX_X_STEPS].getText() 
																			   + GlobalSettings.sPathSeparator 
																			   + theText[IDX_Y_STEPS].getText() 
																			   + GlobalSettings.sPathSeparator 
																			   + sPressureField 
																			   + GlobalSettings.sPathSeparator 
																			   + (theIsolinesCB.getState() ? "1" : "0")
																			   + GlobalSettings.sPathSeparator  
																			   + (theNormalVectorCB.getState() ? "1" : "0")
																			   + GlobalSettings.sPathSeparator  
																			   + (theTuftCB.getState() ? "1" : "0")
																			   + GlobalSettings.sPathSeparator 
																			   + (theStreamlinesCB.getState() ? "1" : "0") 
																			   + GlobalSettings.sPathSeparator  
																			   + (theTimedStreamlinesCB.getState() ? "1" : "0")
																			   + GlobalSettings.sPathSeparator
																			   + (theAccuracyCB.getState() ? "1" : "0") );
          }
         
      }
      else if (theActor == this.theSaveButton)
      {
         // Saving needs an airfoil; without one the button does nothing.
         if (theParent.theAirfoil.getElementCount() > 0)
         {
            MyFilter theFilter = new MyFilter(".tec", GlobalSettings.getLocalString("FIELD"));
            FileDialog theDialog = new FileDialog(new Frame(), 
                                                  GlobalSettings.getLocalString("SAVEFIELD") + " - (" + theFilter.getFileExtensionString() + ")", 
                                                  FileDialog.SAVE);
            theDialog.setFilenameFilter(theFilter);
            theDialog.setVisible(true);
            // getFile returns null when the dialog is cancelled.
            sFilePath = theDialog.getFile();
            if (sFilePath != null)
            {
               sFilePath = theDialog.getDirectory() + sFilePath;
               // The path is recorded in quotes, which actionFileSave strips on replay.
               if (actionFileSave(sFilePath)) theParent.addScript(this, "Save", "\"" + sFilePath + "\"");
            }
         }
      }
      else if (theActor == this.theCopyTextButton)
      {
    	  if (actionCopyText()) theParent.addScript(this, "CopyText");
      }
      else if (theActor == this.thePrintButton)
      {
    	  if (actionPrint()) theParent.addScript(this, "Print");
      }
   }

   /**
    * The map choice only refreshes the Cp-scaled preview, and the radio pair only sets m_PlotType
    * for the next Analyze; nothing is redrawn.
    */
   public void itemStateChanged(java.awt.event.ItemEvent e)
   {
      Object o = e.getSource();
      if (o.equals(this.theColorMapChoice))
      {
         this.theColorRamp.setColorRamp(getColorRamp(this.theColorMapChoice.getSelectedItem(), true));
         this.theColorRamp.repaint();
      }
      else if (o.equals(theVelocityCB))
      {
         m_PlotType = PLOT_VELOCITY;
      }
      else if (o.equals(thePressureCB))
      {
         m_PlotType = PLOT_PRESSURE;
      }
   }

   /**
    * Traces one streamline from ptTarget with the velocity including rotation, drawing one polygon
    * per color segment. ptTarget itself is moved along the line, so callers pass a point they no
    * longer need.
    */
   private DoublePoint StreamLine(DoublePoint ptTarget, 
                                  boolean bForward, 
                                  boolean bHigherAccuracy,
                                  boolean bTimed,
                                  PanelAnalysis theAnalysis )
   {
      // returns the end point of the streamline
      double ds;                      // differential streamline increment
      double dDirection;              // direction of streamline build
      DoublePoint v0, v1, v2, v3;     // velocity
      DoublePoint pt1, pt2, pt3;      // temp points
      double tLimit;                  // time after which the streamline color alternates
      double t;                       // time since the last color change
      int nStep;
      boolean bFirstColor = true;
      Color firstColor, secondColor;
      
      dDirection = bForward ? 1.0 : -1.0; //set flag to go in forward direction
      // The step length along the line is 0.02 chords, or 0.01 with higher accuracy. Timed lines
      // use a quarter of that, i.e. 0.005 or 0.0025.
      ds = bHigherAccuracy ? 0.01 : 0.02;        // integration step
      // Timed lines change color after 0.1 time units of travel; untimed lines use 100000 as the
      // limit instead.
      tLimit = bTimed ? 0.1 : 100000; 
      t = 0;
      if(bTimed)
    	 ds *=0.25;
      firstColor = Color.blue;          // Color/length interchanges
      secondColor = Color.orange.darker();// (only visible for timed streamlines)
      theField.beginPolygon(firstColor);
      // At most 10000 steps of length ds, so a line reaches at most 200 chords at ds 0.02.
      for (nStep=0; nStep<10000; nStep++)
      {
         theField.addPoint(ptTarget.dX, ptTarget.dY);
         // When the time limit is reached, the current polygon ends and a new one in the other
         // color starts at the same point. Segments covering equal flow time therefore alternate
         // between blue and dark orange.
         if (t >= tLimit)
         {
            theField.endPolygon();
            bFirstColor = !bFirstColor;
            theField.beginPolygon(bFirstColor ? firstColor : secondColor);
            theField.addPoint(ptTarget.dX, ptTarget.dY);
            t = 0;
         }
         
         
         v0 = theAnalysis.getVelocityWithRotation(ptTarget);
         // dt = ds/|v| makes each step move exactly ds along the flow, and the sign sends backward
         // lines against it. For example, |v| 2 and ds 0.02 give dt 0.01.
         double dt = ds/v0.getLength() *dDirection;

         if(bHigherAccuracy)
         {
        	 // Fourth order Runge-Kutta steps
        	 pt1 = new DoublePoint(ptTarget.dX + v0.dX*0.5*dt, ptTarget.dY + v0.dY*0.5*dt);
             v1 = theAnalysis.getVelocityWithRotation(pt1);
             pt2 = new DoublePoint(ptTarget.dX + v1.dX*0.5*dt, ptTarget.dY + v1.dY*0.5*dt);
             v2 = theAnalysis.getVelocityWithRotation(pt2);
             pt3 = new DoublePoint(ptTarget.dX + v2.dX*dt, ptTarget.dY + v2.dY*dt);
             v3 = theAnalysis.getVelocityWithRotation(pt3);
             v0.dX = (v0.dX + 2*v1.dX + 2*v2.dX + v3.dX)/6.0;// weighted average of the four velocities
             v0.dY = (v0.dY + 2*v1.dY + 2*v2.dY + v3.dY)/6.0;
             // dt is recomputed from the averaged velocity so that the step length stays ds.
             dt = ds/v0.getLength() *dDirection;
         }
         
         // Zero speed (a stagnation point, or a step into the body) ends the line.
         if (Double.isInfinite(dt) || Double.isNaN(dt))
            break;
         // t counts elapsed flow time whichever direction the line runs.
         t += Math.abs(dt);
         ptTarget.dX += v0.dX*dt;
         ptTarget.dY += v0.dY*dt;
         // Leaving the window ends the line; the point outside is still added as the last vertex
         // below.
         if ((ptTarget.dX > ptMax.dX) || (ptTarget.dX < ptMin.dX) || (ptTarget.dY > ptMax.dY) || (ptTarget.dY < ptMin.dY))
            break;
      }
      theField.addPoint(ptTarget.dX, ptTarget.dY);
      theField.endPolygon();
      
      return new DoublePoint(ptTarget);  // copy of the end point
   }
   
   /**
    * Enables Print, Save and Copy according to what MHPackageGlobals reports as available.
    */
   public void checkSecurity()
   {
      this.thePrintButton.setEnabled(MHPackageGlobals.isClipboardAvailable());
      this.thePrintButton.setEnabled(MHPackageGlobals.isPrinterAvailable());
      this.theSaveButton.setEnabled(MHPackageGlobals.isFileIOAllowed());
      this.theCopyTextButton.setEnabled(MHPackageGlobals.isClipboardAvailable());
   }
   
   /**
    * Relabels the card, then rewrites the three numbers with the locale's decimal character. An
    * exception stops the conversion at that field and is ignored.
    */
   public void onLocaleChanged()
   {
      super.setCaption(GlobalSettings.getLocalString("FIELDTITLE"));
      GlobalSettings.setGUILocale(this);
      // some strings have to be fixed manually
      try
      {
         for (int i=0; i<IDX_MAXFIELDS; i++)
         {
            this.theText[i].setText(GlobalSettings.CheckDecimalCharacter(theText[i].getText(), true));
         }
      } 
      catch (Exception e) {}
      validate();
   }   
    
   /**
    * Writes the angle and step counts as tagged values under Count 4, the only count readFromFile
    * accepts.
    */
   public void saveToFile(PrintWriter out)
   {
		out.println("   <FlowfieldCard>");
		saveTagged(out, "Count",		Integer.toString(4));
		saveTagged(out, "Alfa",			this.theText[IDX_ANGLE].getText());
		saveTagged(out, "StepsX",		this.theText[IDX_X_STEPS].getText());
		saveTagged(out, "StepsY",		this.theText[IDX_Y_STEPS].getText());
		out.println("   </FlowfieldCard>");
   }
   
   public void readFromFile(BufferedReader in)
   {
      int i;
      if (beginTag(in, "FlowfieldCard"))
      {
         // A non-numeric Count throws NumberFormatException out of this method. Any count other
         // than 4 skips the three values but still calls endTag.
         i = Integer.valueOf(readTagged(in, "Count")).intValue();

         if (i == 4) // new file format
         {
            i -= 4;

            this.theText[IDX_ANGLE].setText(readTagged(in, "Alfa"));
            this.theText[IDX_X_STEPS].setText(readTagged(in, "StepsX"));
            this.theText[IDX_Y_STEPS].setText(readTagged(in, "StepsY"));
         }
      
         endTag(in, "FlowfieldCard");
      }
   }
   
   /**
    * Restores fields, choices and boxes from the flowfield.* keys written by savePreferences.
    * Missing keys keep the text, select the first item or turn a box off, and the first exception
    * stops the remaining steps.
    */
   public void restorePreferences()
   {
      try
      {
         final Preferences p = GlobalSettings.getPreferences();
   
         for (int j=0; j<this.theText.length; j++)
         {
            String s = p.get("flowfield.text(" + j + ")", null);
            if (s!=null) this.theText[j].setText(s);
         }
         
         // The stored value is an item index, not the item text.
         this.theViewSizeChoice.select(Integer.parseInt(p.get("flowfield.viewsize", "0")));
         this.theColorMapChoice.select(Integer.parseInt(p.get("flowfield.colormap", "0")));
         this.theVelocityCB.setState(p.get("flowfield.velocity", "0").equals("1"));
         this.thePressureCB.setState(p.get("flowfield.pressure", "0").equals("1"));
         // m_PlotType follows the restored radio state, because setState raises no item event.
         m_PlotType = theVelocityCB.getState() ? PLOT_VELOCITY : PLOT_PRESSURE;
         this.theStreamlinesCB.setState(p.get("flowfield.streamlines", "0").equals("1"));
         this.theIsolinesCB.setState(p.get("flowfield.isolines", "0").equals("1"));
         this.theTuftCB.setState(p.get("flowfield.tufts", "0").equals("1"));
         this.theTimedStreamlinesCB.setState(p.get("flowfield.times", "0").equals("1"));
         this.theNormalVectorCB.setState(p.get("flowfield.notmalvector", "0").equals("1"));
         this.theAccuracyCB.setState(p.get("flowfield.accuracy", "0").equals("1"));
         this.theColoredFieldCB.setState(p.get("flowfield.colorfield", "0").equals("1"));
         // The preview is rebuilt for the restored map, on the Cp scale.
         this.theColorRamp.setColorRamp( getColorRamp(
                 this.theColorMapChoice.getSelectedItem(), true));
      }
      catch (Exception e) {}
   }   

   /**
    * Stores choice indices and boxes as "1" or "0". The key names must match restorePreferences
    * exactly.
    */
   public void savePreferences()
   {
      try
      {
         final Preferences p = GlobalSettings.getPreferences();
         
         for (int j=0; j<this.theText.length; j++)
         {
            p.put("flowfield.text(" + j + ")", this.theText[j].getText());
         }
         
         p.put("flowfield.viewsize", Integer.toString(this.theViewSizeChoice.getSelectedIndex()));
         p.put("flowfield.colormap",  Integer.toString(this.theColorMapChoice.getSelectedIndex()));
         p.put("flowfield.velocity", this.theVelocityCB.getState() ? "1" : "0");
         p.put("flowfield.pressure", this.thePressureCB.getState() ? "1" : "0");
         p.put("flowfield.streamlines",  this.theStreamlinesCB.getState() ? "1" : "0");
         p.put("flowfield.isolines",  this.theIsolinesCB.getState() ? "1" : "0");
         p.put("flowfield.tufts",  this.theTuftCB.getState() ? "1" : "0");
         p.put("flowfield.times",  this.theTimedStreamlinesCB.getState() ? "1" : "0");
         p.put("flowfield.notmalvector",  this.theNormalVectorCB.getState() ? "1" : "0");
         p.put("flowfield.accuracy", this.theAccuracyCB.getState() ? "1" : "0");
         p.put("flowfield.colorfield", this.theColoredFieldCB.getState() ? "1" : "0");
      }
      catch (Exception e) {}
   }

   /**
    * Exports the velocity field over the current window ptMin..ptMax as Tecplot ASCII text. The
    * window is the one set by the last analysis, or the defaults if no analysis has run. The step
    * counts are used by magnitude, as in the analysis.
    */
   @Override
   public String toString()
   {
      StringBuffer sb = new StringBuffer(1024);
      
      // Without an airfoil element the result is empty. A parse error also leaves it empty,
      // because all parsing comes before the first append.
      if (theParent.theAirfoil.getElementCount() > 0)
      {
         NumberFormat theFormat = NumberFormat.getInstance(GlobalSettings.theLocale);

         try
         {
            double dAlfa = Math.toRadians(theFormat.parse(this.theText[IDX_ANGLE].getText()).doubleValue());
            double dMachNumber = theFormat.parse(theParent.getMachText()).doubleValue();
            boolean bGroundEffect   = theParent.getGroundEffectText().equals("1");
            boolean bFroudeEffect   = theParent.getGroundEffectText().equals("2");
            DoublePoint ptPivot = new DoublePoint(0.01*theFormat.parse(theParent.getPivotXText()).doubleValue(), 0.01*theFormat.parse(theParent.getPivotYText()).doubleValue());

            // setup the analysis
            AirfoilGeometry theAirfoil = new AirfoilGeometry(theParent.theAirfoil);
            theAirfoil.setGroundEffect (bGroundEffect);
            theAirfoil.setFroudeEffect (bFroudeEffect);
            
            PanelAnalysis theAnalysis = new PanelAnalysis(theAirfoil);
            theAnalysis.setMach(dMachNumber);
            theAnalysis.setPivot(ptPivot);
            // The sweep angle comes from the parent's getSweepAngle, while the other settings are
            // parsed from text here.
            theAnalysis.setSweepAngle(theParent.getSweepAngle());
            theAnalysis.setAlfa(dAlfa);
            double dRotationOmega = theFormat.parse(theParent.getRotationOmegaText()).doubleValue();
            DoublePoint ptCenterOfRotation = new DoublePoint(theFormat.parse(theParent.getRotationCenterXText()).doubleValue(), theFormat.parse(theParent.getRotationCenterYText()).doubleValue());
            theAnalysis.setRotation(ptCenterOfRotation, dRotationOmega);

            // initialize the field table
            int nXSteps = Math.abs(Integer.valueOf(this.theText[IDX_X_STEPS].getText()).intValue());
            int nYSteps = Math.abs(Integer.valueOf(this.theText[IDX_Y_STEPS].getText()).intValue());
            // Uses the current window ptMin/ptMax, so the export covers the last analysed view.
            double XStep = (ptMax.dX - ptMin.dX) / nXSteps;
            double YStep = (ptMax.dY - ptMin.dY) / nYSteps;
            sb.append("#" + GlobalSettings.sLineTerminator);
            sb.append("# This is a file in tecplot ASCII format" + GlobalSettings.sLineTerminator);
            sb.append("#" + GlobalSettings.sLineTerminator);
            sb.append("TITLE=\"JavaFoil Velocity Field for " + theAirfoil.getName() + "\"" + GlobalSettings.sLineTerminator);
            sb.append("VARIABLES=x\ty\tvx\tvy\tv\tCp" + GlobalSettings.sLineTerminator);
            sb.append("DATASETAUXDATA Mach = \"" + theParent.getMachText() + "\"" + GlobalSettings.sLineTerminator);
            sb.append("DATASETAUXDATA alfa = \"" + this.theText[IDX_ANGLE].getText() + "\"" + GlobalSettings.sLineTerminator);
            sb.append("#" + GlobalSettings.sLineTerminator);
            sb.append("ZONE T='Velocity', " + "I=" + Integer.toString((nYSteps + 1)) + ", J=" + Integer.toString((nXSteps + 1)) + GlobalSettings.sLineTerminator);

            double xx = ptMin.dX;
            DoublePoint v;
            DoublePoint ptTarget;
            
            for (int ix = 0; ix <= nXSteps; ix++)
            {
               double yy = ptMin.dY;
               for (int iy = 0; iy <= nYSteps; iy++)
               {
                  ptTarget = new DoublePoint(xx, yy);
                  // Every point, including points inside the body, gets the velocity with
                  // rotation, and Cp comes from CpLocalV at every Mach number.
                  v = theAnalysis.getVelocityWithRotation(ptTarget);
                  double vAbs = v.getLength();
                  // StringBuffer.append(double) always writes a dot as the decimal point, whatever
                  // the locale used for parsing.
                  sb.append(ptTarget.dX);
                  sb.append("\t");
                  sb.append(ptTarget.dY);
                  sb.append("\t");
                  sb.append(v.dX);
                  sb.append("\t");
                  sb.append(v.dY);
                  sb.append("\t");
                  sb.append(vAbs);
                  sb.append("\t");
                  sb.append(MachCorrector.CpLocalV(dMachNumber, vAbs));
                  sb.append(GlobalSettings.sLineTerminator);
                  yy += YStep;
               }
               xx += XStep;
            }

            // we can also store the geometry
            for (int nElement=0; nElement<theAirfoil.getElementCount(); nElement++)
            {
               // Each element becomes one Tecplot line geometry: a header, the polyline count 1,
               // the point count and then the points via DoublePoint.toString.
               sb.append("GEOMETRY F=POINT, CS=GRID, X=0.0,Y=0.0,Z=0.0");
               sb.append(", C=BLACK, S=LOCAL, L=SOLID, PL=2, LT=0.1, FC=CUST1");
               sb.append(", CLIPPING=CLIPTOVIEWPORT, DRAWORDER=AFTERDATA, T=LINE, DT=SINGLE" + GlobalSettings.sLineTerminator);
               sb.append("1" + GlobalSettings.sLineTerminator);
               sb.append("" + theAirfoil.Element[nElement].PointCount + GlobalSettings.sLineTerminator);
               for (int nIndex = 0; nIndex < theAirfoil.Element[nElement].PointCount; nIndex++)
               {
                  DoublePoint pt = theAirfoil.Element[nElement].Points[nIndex];
                  sb.append(pt.toString());
                  sb.append(GlobalSettings.sLineTerminator);
               }
            }   
         }
         catch (ParseException | NumberFormatException theParseException) {}
         catch (GroundEffectException theGroundEffectException) {}
      }

      return sb.toString();
   }

   /**
    * Show the field value under the mouse pointer
    */
    public void xyActionPerformed(XYCanvasEvent e)
    {
        if (null != m_Grid )
        {
            int ix, iy;
            
            // Rounds the pointer to the nearest grid node, using canvas scale entries 0 and 1 as
            // the x range and 2 and 3 as the y range. For example, 60 steps over -0.55..1.55 and x
            // 0.5 give ix 30.
            ix = (int)(0.5 + m_XSteps * (e.ptMouse.dX - theField.getScale(0)) / (theField.getScale(1) - theField.getScale(0)));
            iy = (int)(0.5 + m_YSteps * (e.ptMouse.dY - theField.getScale(2)) / (theField.getScale(3) - theField.getScale(2)));
            // Pointer positions outside the grid leave both labels unchanged.
            if (ix >= 0 && iy >= 0 && ix <= m_XSteps && iy <= m_YSteps)
            {
               // The index has x varying fastest, matching the order in which the grid loop stored
               // the values.
               double d = m_Grid[ix + iy * (m_XSteps + 1)];
               // The label follows the quantity the grid holds, not the current radio choice.
               if (!m_bGridV)
               {
                  m_InfoLabel_Cp.setText(String.format("%.3f", d)) ;
                  m_InfoLabel_v.setText("");
               }
               else
               {
                  m_InfoLabel_v.setText(String.format("%.3f", d)) ;
                  m_InfoLabel_Cp.setText("");
               }
            }
        }   
    }
};
