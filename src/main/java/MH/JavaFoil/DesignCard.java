/*
 * Sets up and runs inverse design of one airfoil element. Setup clones the parent's airfoil, runs
 * a panel analysis at the entered angle and stores the Cp at every point of the selected element
 * as the target. The user then reshapes the red target curve by dragging on the pressure canvas:
 * TrackShape draws a preview during the drag and UpdateTarget applies the change on release.
 * Script commands can also set or load the target, and Design runs InverseMGM steps that reshape
 * the geometry toward it. UpdateView reanalyses every element, including the boundary layer, and
 * redraws both canvases and any details frame. theAirfoil, m_TargetCp, theDesigner and
 * nTargetElement are shared state that Setup or the Init script must create first; the Design,
 * Redraw, Undo and Details buttons stay disabled until Setup succeeds.
 */
package MH.JavaFoil;

import MH.AeroTools.Airfoils.AirfoilElement;
import MH.AeroTools.Airfoils.AirfoilGeometry;
import MH.AeroTools.Airfoils.BoundaryLayer;
import MH.AeroTools.Airfoils.DoublePoint;
import MH.AeroTools.Airfoils.GroundEffectException;
import MH.AeroTools.Airfoils.InverseMGM;
import MH.AeroTools.Airfoils.PanelAnalysis;
import MH.AeroTools.Plot.XYActionListener;
import MH.AeroTools.Plot.XYCanvas;
import MH.AeroTools.Plot.XYCanvasEvent;
import MH.AeroTools.Util.LayoutPanel;
import MH.AeroTools.Util.MHButton;
import MH.AeroTools.Util.MessageBox;
import MH.AeroTools.Util.XMLBlock;

import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.NumberFormat;
import java.text.ParseException;

/**
 * Card for inverse airfoil design.
 */
public class DesignCard extends LayoutPanel    implements ActionListener, XYActionListener, AdjustmentListener 
{
	/**
	 * Name of the card class.
	 */
	final static String CardName = "DesignCard";

	/**
	 * Starts a design; when InitializeDesign succeeds it enables the four other command buttons.
	 */
	MHButton theSetupButton;

	/**
	 * Runs the step count and relaxation from the text fields after taking the undo backup.
	 */
	MHButton theDesignButton;

	MHButton theRedrawButton;

	MHButton theDetailsButton;

	/**
	 * Restores the geometry and target Cp saved just before the last Design press, so it goes back
	 * one Design at most.
	 */
	MHButton theUndoButton;

	/**
	 * Design Details frame.
	 */
	DesignDetailsFrame theDesignDetailsFrame;

	/**
	 * Text input fields.
	 */
	TextField[] theText;
	
	/**
	 * Labels for input fields.
	 */
	Label[] theLabel;

	/**
	 * Temporary label to hold a reference.
	 */
	Label theLabelTmp;

	/**
	 * Symmetry checkbox.
	 */
	Checkbox theSymmetry;
	
	/**
	 * Selector for antisymmetric design
	 */
	Choice theAntiSymmetry;

	/**
	 * Checkbox to enable shape function.
	 */
	Checkbox theShapeFunction;

	/**
	 * Button to switch between chord and arc length display.
	 */
	MHButton theArcDisplay;

	/**
	 * Shape view canvas.
	 */
	XYCanvas theShape;

	/**
	 * Pressure distribution view canvas.
	 */
	XYCanvas thePressureDist;

	/**
	 * Scrollbar to adjust enlargement factor.
	 */
	Scrollbar theStretchScrollbar;

	/**
	 * JavaFoil main UI frame.
	 */
	JavaFoil theParent;
		
	/**
	 * Common code for inverse design.
	 */
	InverseMGM theDesigner;
  
	/**
	 * Index of element for inverse design.
	 */
	int nTargetElement;

	/**
	 * Target Cp distribution.
	 */
	double[] m_TargetCp;

	/**
	 * Target alpha as defined by the target Cp.
	 */
	double dTargetAlfa;

	/**
	 * Flag to switch between ordinate display versus chord and arc length display.
	 */
	boolean bYversusX = true;

	/**
	 * For mouse track routine.
	 */
	DoublePoint ptTrackStart;

	/**
	 * Airfoil geometry to be designed.
	 */
	AirfoilGeometry theAirfoil;

	/**
	 * Backup geometry for undo design.
	 */
	AirfoilGeometry theBackupAirfoil;

	/**
	 * Backup CP (for undo design).
	 */
	double[] CpBackup;

	/**
	 * Indices into theText and theLabel, with IDX_MAXFIELDS as the array length. The constructor
	 * creates no text field for IDX_STRETCH; the stretch factor comes from theStretchScrollbar
	 * instead.
	 */
	final static int IDX_AIRFOILNAME=0;
	final static int IDX_STEPCOUNT=1;
	final static int IDX_RELAX=2;
	final static int IDX_ALFA=3;
	final static int IDX_STRETCH=4;
	final static int IDX_MAXFIELDS=5;
	/**
	 * Serves as the default target element and as the curve index that xyActionPerformed accepts
	 * for dragging. In UpdateView the target curve is the first polygon added to thePressureDist
	 * after removeAll.
	 */
	protected final static int TARGET_INDEX = 0;

	/**
	 * Constructor for the DesignCard.
	 */
	DesignCard(JavaFoil theParent, Color BackColor)
	{
		// Builds the card as a grid: nRow, inherited from LayoutPanel, is the current row, and
		// each nRow++ below starts a new one.
		super("Design", GlobalSettings.getLocalString("DESTITLE"), IDX_MAXFIELDS+3, false );
  
		// Prepare number format (local sensitive)
		theDesignDetailsFrame=null;
		// No designer, target or backup exists until Setup; the buttons that need them are
		// disabled further down.
		theDesigner=null;
		nTargetElement=TARGET_INDEX;
		theBackupAirfoil=null;
		CpBackup=null;
		// This locale-dependent format writes the default alpha and relaxation text, so the
		// decimal separator matches the one used when the fields are parsed later.
		NumberFormat theFormat = NumberFormat.getInstance(GlobalSettings.theLocale);
		theFormat.setMinimumFractionDigits(3);
		theFormat.setMaximumFractionDigits(3);
  
		// Set parent frame
		this.theParent=theParent;
		
		// Create text input, label arrays
		theText=new TextField[IDX_MAXFIELDS];
		theLabel=new Label[IDX_MAXFIELDS];
  
		// Name
		theLabelTmp=new Label(GlobalSettings.getLocalString("NAME")+":");
		theLabelTmp.setName(":NAME");
		
		addConstrained(theLabelTmp, 0, nRow);
		theText[IDX_AIRFOILNAME]=new TextField("",20);
		addConstrained(theText[IDX_AIRFOILNAME], 1, nRow);
  
		// Shape function
		theShapeFunction=new Checkbox(GlobalSettings.getLocalString("SMOOTH"),false);
		theShapeFunction.setName("SMOOTH");
		// The shape function is on by default, so a drag changes a whole surface rather than only
		// the point under the mouse.
		theShapeFunction.setState(true);
		addConstrained(theShapeFunction, 3, nRow, 2);
  
		// x or s
		theArcDisplay=new MHButton(GlobalSettings.getLocalString("X_OR_S"));
		theArcDisplay.setName("X_OR_S");
		theArcDisplay.addActionListener(this);
		addConstrained(theArcDisplay, 5, nRow);
		
		// Initial value 10, visible amount 4, minimum 5, maximum 30. AWT caps the value at maximum
		// minus visible, which is 26, so getEnlagementFactor ranges from 0.5 to 2.6 and starts at
		// 1.0. The block increment of 5 moves the factor by 0.5.
		theStretchScrollbar=new Scrollbar(Scrollbar.HORIZONTAL, 10, 4, 5, 30);
		theStretchScrollbar.setBlockIncrement(5);
		theStretchScrollbar.setBackground(BackColor);
		addConstrained(theStretchScrollbar, 7, nRow, 1);
		theStretchScrollbar.addAdjustmentListener(this);
  
		nRow++;

		// Delta steps
		theLabelTmp=new Label(GlobalSettings.getLocalString("D_STEPS")+":");
		theLabelTmp.setName(":D_STEPS");
		addConstrained(theLabelTmp, 0, nRow);
		// Default of 5 inverse design steps per Design press.
		theText[IDX_STEPCOUNT]=new TextField("5",10);
		addConstrained(theText[IDX_STEPCOUNT], 1, nRow);
		theLabelTmp=new Label("[-]");
		addConstrained(theLabelTmp, 2, nRow);
  
		// Alfa
		theLabel[IDX_ALFA]=new Label(GlobalSettings.getLocalString("ALFA")+":");
		theLabel[IDX_ALFA].setName(":ALFA");
		addConstrained(theLabel[IDX_ALFA], 3, nRow);
		theText[IDX_ALFA]=new TextField(theFormat.format(0.0),5);
		addConstrained(theText[IDX_ALFA], 4, nRow);
		theLabelTmp=new Label("[\u00b0]");
		addConstrained(theLabelTmp, 5, nRow);
  
		// Leading edge zoom
		theLabelTmp=new Label(GlobalSettings.getLocalString("LE_ZOOM"));
		theLabelTmp.setName("LE_ZOOM");
		addConstrained(theLabelTmp, 7, nRow, 1);

		nRow++;
  
		// Relaxation factor
		theLabel[IDX_RELAX]=new Label(GlobalSettings.getLocalString("RELAX")+":");
		theLabel[IDX_RELAX].setName(":RELAX");
		addConstrained(theLabel[IDX_RELAX], 0, nRow);
		// Default relaxation of 10 percent. actionDesign divides any value above 1 by 100, so this
		// becomes 0.1.
		theText[IDX_RELAX]=new TextField(theFormat.format(10.0),10);
		addConstrained(theText[IDX_RELAX], 1, nRow);
		theLabelTmp=new Label("[%]");
		addConstrained(theLabelTmp, 2, nRow);

		// Anti symmetric design ?
		theAntiSymmetry=new Choice();
		theAntiSymmetry.setName("SYMMETRY");
		theAntiSymmetry.addItem(GlobalSettings.getLocalString("NOSYMMETRY"));
		theAntiSymmetry.addItem(GlobalSettings.getLocalString("SYMMETRY"));
		theAntiSymmetry.addItem(GlobalSettings.getLocalString("ASYMMETRY"));
		addConstrained(theAntiSymmetry, 3, nRow, 3);

		nRow++;

		// Spacer panel
		Panel thePanel=new Panel();
		addConstrained(thePanel, 0, nRow, 8);

		nRow++;
  
		// Pressure distribution view
		thePressureDist=new XYCanvas();
		thePressureDist.setPreferredSize(800, 250);
		addConstrained(thePressureDist, 0, nRow, 8);
		// Mouse events on the pressure canvas drive target editing in xyActionPerformed.
		thePressureDist.addXYCanvasListener(this);             
  
		nRow++;
  
		// Shape view
		theShape=new XYCanvas();
		theShape.setPreferredSize(800, 250);
		addConstrained(theShape, 0, nRow, 8);
		// Clicks on the shape canvas zoom the view in xyActionPerformed.
		theShape.addXYCanvasListener(this);             

		nRow++;
		
		theLabelTmp=new Label(GlobalSettings.getLocalString("REM2"));
		theLabelTmp.setName("REM2");
		addConstrained(theLabelTmp, 0, nRow, 8);

		nRow++;
  
		// Panel with command buttons
		thePanel=new Panel();
		thePanel.setLayout(new FlowLayout());
		addConstrained(thePanel, 0, nRow, 8);
  
		// Setup design button
		theSetupButton=new MHButton(GlobalSettings.getLocalString("SETUP"));
		theSetupButton.setName("SETUP");
		thePanel.add(theSetupButton);
		theSetupButton.addActionListener(this);
  
		// Execute design button
		theDesignButton=new MHButton(GlobalSettings.getLocalString("DESIGN"));
		theDesignButton.setName("DODESIGN");
		thePanel.add(theDesignButton);
		theDesignButton.addActionListener(this);
		// Disabled until Setup has created the target and the designer.
		theDesignButton.setEnabled(false);
  
		// Redraw button
		theRedrawButton=new MHButton(GlobalSettings.getLocalString("REDRAW"));
		theRedrawButton.setName("REDRAW");
		thePanel.add(theRedrawButton);
		theRedrawButton.addActionListener(this);
		theRedrawButton.setEnabled(false);
  
		// Undo design button
		theUndoButton=new MHButton(GlobalSettings.getLocalString("UNDO"));
		theUndoButton.setName("UNDO");
		thePanel.add(theUndoButton);
		theUndoButton.addActionListener(this);
		theUndoButton.setEnabled(false);
  
		// Details button
		theDetailsButton=new MHButton(GlobalSettings.getLocalString("DETAILS"));
		theDetailsButton.setName("DETAILS");
		thePanel.add(theDetailsButton);
		theDetailsButton.addActionListener(this);
		theDetailsButton.setEnabled(false);
  
		// Set panel background color
		thePanel.setBackground(GlobalSettings.CommandBarColor);
  
		nRow++;
  
		// Set the card background color
		setBackground(BackColor);
	}

	/**
	 * Rewrites every numeric text field for the current decimal character, skipping the free-text
	 * name field, then refreshes captions and the locale of the child components.
	 */
	public void onLocaleChanged() {
		for (int i=0; i < IDX_MAXFIELDS;i++) {
			if (i != IDX_AIRFOILNAME) {
				try {
					theText[i].setText(GlobalSettings.CheckDecimalCharacter(theText[i].getText(),true));
				} catch (Exception e) {
					
				}
			}
			if (null != theDesignDetailsFrame) theDesignDetailsFrame.onLocaleChanged();  
		}
		
        super.setCaption(GlobalSettings.getLocalString("DESTITLE"));
		 
		GlobalSettings.setGUILocale(this);
		 
		// The selection is saved before removeAll and restored afterwards, so the symmetry mode
		// survives the relabelling.
		int nSymmetry = theAntiSymmetry.getSelectedIndex();
		theAntiSymmetry.removeAll();
		theAntiSymmetry.addItem(GlobalSettings.getLocalString("NOSYMMETRY"));
		theAntiSymmetry.addItem(GlobalSettings.getLocalString("SYMMETRY"));
		theAntiSymmetry.addItem(GlobalSettings.getLocalString("ASYMMETRY"));
		theAntiSymmetry.select(nSymmetry);
		
		validate();
	}

	/**
	 * Action event handler,
	 */
	public void actionPerformed(ActionEvent e)   
	{
		// Get event target
		Object theActor=e.getSource();
  
		// Setup designs the first element selected on the modify card, so at least one element
		// must be selected. Ground effect is on when the parent's text equals "1". On success the
		// alpha text is recorded as an "Init" script command.
		if (theActor==theSetupButton)
		{
			// Get status of ground effect switch
			boolean bGroundEffect = theParent.getGroundEffectText().equals("1"); 
			int[] selectedElements = theParent.theModifyCard.getSelectedElements();
			nTargetElement = selectedElements[0];
			if (InitializeDesign(bGroundEffect, theText[IDX_ALFA].getText()))
			{
				theDesignButton.setEnabled(true);
				theDetailsButton.setEnabled(true);
				theRedrawButton.setEnabled(true);
				theUndoButton.setEnabled(true);
				theDesignButton.repaint();
				theDetailsButton.repaint();
				theRedrawButton.repaint();
				theUndoButton.repaint();
				OptionsCard.addDefaultOptions(theParent);
				theParent.addScript(this, "Init", theText[IDX_ALFA].getText());
			}
		}
		else
		if (theActor==theDesignButton)
		{
			// Save backup
			theBackupAirfoil=new AirfoilGeometry(theAirfoil);
			CpBackup=new double[m_TargetCp.length];
			System.arraycopy(m_TargetCp ,0 , CpBackup, 0, m_TargetCp.length);
			if (actionDesign(theText[IDX_STEPCOUNT].getText(), theText[IDX_RELAX].getText())) {
				// The recorded command joins the step count and relaxation text with
				// sPathSeparator.
				theParent.addScript(this, "Design", theText[IDX_STEPCOUNT].getText()+GlobalSettings.sPathSeparator+theText[IDX_RELAX].getText());
			}
		}
		else
		if (theActor==theUndoButton)
		{
			// Undo does nothing until a Design has filled the backup. It can be pressed repeatedly
			// and each time returns to the same saved state.
			if (null!=theBackupAirfoil)
			{
				// Both this card and the parent get a new geometry built from the backup.
				theAirfoil=new AirfoilGeometry(theBackupAirfoil);
				theParent.theAirfoil=theAirfoil;
				if (null!=CpBackup && null != m_TargetCp)
						System.arraycopy(CpBackup ,0 , m_TargetCp, 0, CpBackup.length);	
				// Passing m_TargetCp to itself passes the length check, so this call mainly
				// rebuilds theDesigner on the restored geometry.
				UpdateTarget(dTargetAlfa, m_TargetCp);
				UpdateView(theAirfoil, theDesigner, false);
				theParent.theGeometryCard.UpdateView(theAirfoil);
				theParent.theModifyCard.UpdateView(theAirfoil, theParent.theModifyCard.getSelectedElements());
				theParent.setStatusMessage(GlobalSettings.getLocalString("READY"));
			}
		}
		else
		if (theActor==theRedrawButton)
		{
			UpdateView(theAirfoil, theDesigner, false);
			theParent.setStatusMessage(GlobalSettings.getLocalString("READY"));
		}
		else
		if (theActor==theDetailsButton)
		{
			// Create design details frame
			if (theDesignDetailsFrame==null)
			{
				theDesignDetailsFrame=new DesignDetailsFrame(this,getBackground());
				theDesignDetailsFrame.setMach(theParent.getMach());
				// UpdateView fills the new frame through UpdateCp.
				UpdateView(theAirfoil, theDesigner, false);
				theDesignDetailsFrame.setVisible(true);
			}
		}
		else
		if (theActor==theArcDisplay)
		{
			// Toggles the pressure plot's abscissa between x/c and normalised, stretched arc
			// length. TrackShape and UpdateTargetSide read the same flag.
			bYversusX = !bYversusX;
			UpdateView(theAirfoil, theDesigner, false);
		}
	}

	/**
	 * Execute a user specified number of design steps.
	 * @param nSteps Number of steps to execute.
	 */
	private void PerformDesign(int nSteps, double dRelaxExponent)
	{
		theDesigner.setRelaxExponent(dRelaxExponent * 100);
		theDesigner.setRelaxBase(0.1);

		for (int i=0;i<nSteps;i++) {
			theParent.setStatusMessage(GlobalSettings.getLocalString("D_STEP")+" "+Integer.toString(i+1)+".");
			theDesigner.Step();
		}
		// After the steps the target element is scaled by 1.0, then the name from the text field
		// is applied and all three views are refreshed.
		theAirfoil.Element[nTargetElement].Scale(1.0);
		theParent.theAirfoil=theAirfoil;
		theAirfoil.setName(theText[IDX_AIRFOILNAME].getText());
		// Passing true keeps the previous drawing and adds the new shape in blue over it.
		UpdateView(theAirfoil, theDesigner, true);
		theParent.theGeometryCard.UpdateView(theAirfoil);
		theParent.theModifyCard.UpdateView(theAirfoil, theParent.theModifyCard.getSelectedElements());
		theParent.setStatusMessage(GlobalSettings.getLocalString("READY"));
	}

	/**
	 * Initialize design tasks.
	 * @param bGroundEffect Ground effect on/off.
	 * @param targetAlfa Alpha value
	 * @return true if successful 
	 */
	private boolean InitializeDesign(boolean bGroundEffect, String targetAlfa)
	{
		// This local shadows the field; the field is set only once the analysis has succeeded.
		double dTargetAlfa;
		boolean bSuccess=false;
		try {
			NumberFormat theFormat=NumberFormat.getInstance(GlobalSettings.theLocale);
			theFormat.setGroupingUsed(false);
			dTargetAlfa = Math.toRadians(theFormat.parse(targetAlfa).doubleValue());
		}
		catch(ParseException theParseException)
		{
			dTargetAlfa=0.0;
		}
			
		try {	
			// Clone geometry
			theAirfoil = new AirfoilGeometry(theParent.theAirfoil);
			if (theAirfoil.getElementCount()> 0) {
				theAirfoil.setGroundEffect(bGroundEffect);

				// Create new analyser and initialise target values,
				PanelAnalysis theAnalysis = new PanelAnalysis(theAirfoil);
				theAnalysis.setMach(theParent.getMach());
				theAnalysis.setSweepAngle(theParent.getSweepAngle());
				theAnalysis.setAlfa(dTargetAlfa);

				// Initialise target values.
				int nPoints = theAirfoil.Element[nTargetElement].PointCount;
				m_TargetCp = new double[nPoints];
				for (int i = 0; i < nPoints; i++) {
					m_TargetCp[i] = theAnalysis.getCp(nTargetElement, i);
				}
				this.dTargetAlfa = dTargetAlfa;
				// m_TargetCp is passed to itself here, so the length check passes and a new
				// designer is built.
				UpdateTarget(dTargetAlfa, m_TargetCp);
				bSuccess = true;
			}
		} catch (GroundEffectException theException) {
		}
		return(bSuccess);
	}

	/**
	 * Copies the given Cp into m_TargetCp only when both lengths match, then builds a new
	 * InverseMGM on the current theAirfoil with the parent's Mach and sweep, and redraws. When the
	 * lengths differ nothing changes and the old designer stays. m_TargetCp must already exist.
	 * Most callers pass m_TargetCp itself, so the copy leaves it unchanged and the call simply
	 * rebuilds the designer.
	 */
	public void UpdateTarget(double dTargetAlfa, double[] dTargetCp)
	{
		// Update target
		if (m_TargetCp.length == dTargetCp.length) {
			for (int i=0; i < dTargetCp.length; i++) m_TargetCp[i] =dTargetCp[i];
			theDesigner = new InverseMGM(theAirfoil);
			theDesigner.setMach(theParent.getMach());
			theDesigner.setSweepAngle(theParent.getSweepAngle());
			theDesigner.setTargetCp(nTargetElement, dTargetAlfa, dTargetCp);
			UpdateView(theAirfoil, theDesigner, false);
		}
	}

	/**
	 * Scroll event handler, calls screen update.
	 */
	public void adjustmentValueChanged(AdjustmentEvent e)
	{
		// Any scrollbar move redraws. The stretch factor only matters when the arc-length display
		// is active.
		UpdateView(theAirfoil, theDesigner, false);
	}

	public void checkSecurity() {
	}

	/**
	 * Stores the four text fields as typed, with the alpha in degrees and in locale format. The
	 * Count of 7 must match the value readFromFile checks, and the tag order must match its
	 * reading order.
	 */
	public void saveToFile(PrintWriter out) {
		out.println("   <DesignCard>");
		saveTagged(out, "Count", Integer.toString(7));
		saveTagged(out, "Name", theText[IDX_AIRFOILNAME].getText());
		saveTagged(out, "StepCount", theText[IDX_STEPCOUNT].getText());
		saveTagged(out, "Relax", theText[IDX_RELAX].getText());
		saveTagged(out, "Alfa", theText[IDX_ALFA].getText());
		out.println("   </DesignCard>");
	}

	/**
	 * Restores the fields only when Count equals 7; otherwise it skips to the closing tag. A
	 * non-numeric Count makes Integer.valueOf throw.
	 */
	public void readFromFile(BufferedReader in) {
		if (beginTag(in, "DesignCard")) {
			int i;
			i=Integer.valueOf(readTagged(in, "Count"));
			if  (i == 7) {
				i-=7;
				theText[IDX_AIRFOILNAME].setText(readTagged(in, "Name"));
				theText[IDX_STEPCOUNT].setText(readTagged(in, "StepCount"));
				theText[IDX_RELAX].setText(readTagged(in, "Relax"));
				theText[IDX_ALFA].setText(readTagged(in, "Alfa"));
			}	
			endTag(in, "DesignCard");
		}
	}

	/**
	 * Calculates and displays shape and pressure distribution from
	 * a given airfoil geometry.
	 * @param theAirfoil Airfoil geometry.
	 */
	public void UpdateView(AirfoilGeometry theAirfoil, InverseMGM theDesigner, boolean bAddToImage)
	{
		if (theAirfoil!= null) {
			if (theAirfoil.getElementCount()>0) {
				Color theColor=Color.black;
				double[] Velo;
				double[] Cp;
				double[] X;
				double[] Y;
				int PointCount,nElement=0;
				double Cd;
				String sLegend;
				// The name field is overwritten from the geometry on every redraw.
				theText[IDX_AIRFOILNAME].setText(theAirfoil.getName());

				// Prepare number format (local sensitive)	
				NumberFormat theFormat=NumberFormat.getInstance(GlobalSettings.theLocale);
				theFormat.setMaximumFractionDigits(3);
				theFormat.setGroupingUsed(false);

				// Display shape
				theShape.setScale(-0.1, 1.1);
				if (!bAddToImage) {
					theShape.removeAll();
					thePressureDist.removeAll();
					theColor=Color.black;
				}
				else theColor=Color.blue;
				for (nElement=0;nElement<theAirfoil.getElementCount();nElement++) {
					theShape.beginPolygon(theColor,2);
					for (int i=0;i<theAirfoil.Element[nElement].PointCount;i++) {
						theShape.addPoint(theAirfoil.Element[nElement].Points[i].dX, theAirfoil.Element[nElement].Points[i].dY);
					}
					theShape.endPolygon();
					
					DoublePoint[] ptCamber=theAirfoil.Element[nElement].getCamberLine();
					theShape.beginPolygon(theColor);
					for (int i=0;i<ptCamber.length;i++) {
						theShape.addPoint(ptCamber[i].dX, ptCamber[i].dY);
					} 
					theShape.endPolygon();
					
					// Thickness and camber are shown in percent of chord with their positions, for
					// example ptThickness (0.3, 0.12) gives "t/c = 12 % @ 30 %".
					theFormat.setMaximumFractionDigits(2);
					theShape.addLabel("t/c = "+theFormat.format(theAirfoil.Element[nElement].ptThickness.dY*100)+" %"+" @ "+theFormat.format(theAirfoil.Element[nElement].ptThickness.dX*100)+" %",theShape.xAxis.getMin()+0.05, theShape.yAxis.getMax()-0.05, 10);
					theShape.addLabel("f/c = "+theFormat.format( theAirfoil.Element[nElement].ptCamber.dY*100)+" %"+" @ "+theFormat.format(theAirfoil.Element[nElement].ptCamber.dX*100)+" %",theShape.xAxis.getMin()+0.05, theShape.yAxis.getMax()-0.1, 10);
				}			
				// Force update
				theShape.repaint();

				// The Cp shown is taken at the designer's alpha, not the alpha text field, so the
				// plot matches what the designer is targeting.
				double dAlfa = theDesigner.getAlfa();
				PanelAnalysis theAnalysis = new PanelAnalysis(theAirfoil);
				try {
					theAnalysis.setMach(theParent.getMach());
					theAnalysis.setSweepAngle(theParent.getSweepAngle());
					theAnalysis.setAlfa(dAlfa);
					theAnalysis.calculateForces();
					double dMinCp=-1.0;
					double dPeakCp=0.0;
					
					// Configure and display curve
					thePressureDist.setInsets(0.1, 0.1, 0.1, 0.1);
					// A provisional y range from 1.0 down to -1.0; it is widened once all Cp
					// values are known.
					thePressureDist.setScale(0.0, 1.0, 1.0,dMinCp);
					if (bYversusX) thePressureDist.setAxis('x', 0.2, 0.1, 1, GlobalSettings.getLocalString("XC"));
					else 
						if (Math.abs(getEnlagementFactor()-1.0) > 0.0001)
							thePressureDist.setAxis('x', 0.5, 0.5, 1, GlobalSettings.getLocalString("XS"));
						else thePressureDist.setAxis('x', 0.2, 0.1, 1, GlobalSettings.getLocalString("XS"));
					thePressureDist.setAxis('y', 0.5, 0.25, 1, GlobalSettings.getLocalString("CP_SHORT"));
					thePressureDist.setAxisVisible('x', true);
					thePressureDist.setAxisVisible('y', true);
					thePressureDist.setGridVisible('x', true);
					thePressureDist.setGridVisible('y', true);
					thePressureDist.setLegendVisible(true);
					
					// Show target
					if (m_TargetCp !=null && !bAddToImage) {
						for (nElement=0;nElement<theAirfoil.getElementCount();nElement++) {
							if (nElement == nTargetElement) {
								DoublePoint pt[] = theAirfoil.Element[nElement].Points;
								theColor=Color.red;
								thePressureDist.beginPolygon(theColor, 2, GlobalSettings.getLocalString("TARGET"));
								if (bYversusX) {
									for (int i=0;i<theAirfoil.Element[nElement].PointCount;i++) {
										thePressureDist.addPoint(pt[i].dX, m_TargetCp[i]);
										dPeakCp=Math.min(dPeakCp, m_TargetCp[i]);
									}
								} else {
									double dArc[] = GetTransformedArc(theAirfoil.Element[nElement]);
									double dArcMax = dArc[theAirfoil.Element[nElement].PointCount-1];
									for (int i=0;i<theAirfoil.Element[nElement].PointCount;i++) {
										thePressureDist.addPoint(dArc[i]/dArcMax, m_TargetCp[i]);
										dPeakCp=Math.min(dPeakCp, m_TargetCp[i]);
									}
								}
								thePressureDist.endPolygon();
							}
						}
					}	
					BoundaryLayer theLayer=new BoundaryLayer();
					double dRe=0;
					double xTU=0;
					double xTL=0;
					int nRoughness=0;

					// Values are parsed in order and a ParseException stops at the first bad one,
					// so that value and the ones after it stay 0.
					try {
						dRe=theFormat.parse(theParent.getReText()).doubleValue();
						xTU=0.01*theFormat.parse(theParent.getTransUpperText()).doubleValue();
						xTL=0.01*theFormat.parse(theParent.getTransLowerText()).doubleValue();
						nRoughness=Integer.valueOf(theParent.getRoughnessText());
					} catch(ParseException theParseException) {}
			
					for (nElement=0;nElement<theAirfoil.getElementCount();nElement++) {
						// Initialise variables
						 PointCount=theAirfoil.Element[nElement].PointCount;
						 Velo=new double[PointCount];
						 Cp=new double[PointCount];
						 X=new double[PointCount];
						 Y=new double[PointCount];
						
						// The target element is drawn in blue and the others in black.
						theColor=((nElement==nTargetElement)) ? Color.blue : Color.black;
			
						for (int i=0;i<PointCount;i++) {
							Cp[i]=theAnalysis.getCp(nElement, i);
							dPeakCp=Math.min(dPeakCp, Cp[i]);
							Velo[i]=Math.abs(theAnalysis.getVelocity(nElement, i));
							X[i]=theAirfoil.Element[nElement].Points[i].dX;
							Y[i]=theAirfoil.Element[nElement].Points[i].dY;
						}
						// Perform boundary layer
						theLayer.Analysis(X,Y,Velo,PointCount,dRe,2.0*nRoughness,xTU,xTL);
			
						// Show pressure distribution
						theColor=((nElement==nTargetElement)) ? Color.blue : Color.black;
						
						theFormat.setMinimumFractionDigits(5);
						theFormat.setMaximumFractionDigits(5);
						// Cd is the sum of the two surface drag coefficients from the boundary
						// layer. Cl and Cm come from the panel analysis of the whole airfoil.
						Cd=theLayer.DragCoefficient[0]+theLayer.DragCoefficient[1];
						sLegend=GlobalSettings.getLocalString("CURRENT")+": " + GlobalSettings.getLocalString("CL")+" = "+ theFormat.format(theAnalysis.Cl)+ ", " + GlobalSettings.getLocalString("CD")+ " = "+ theFormat.format(Cd) +", " + GlobalSettings.getLocalString("CM")+ " = "+ theFormat.format(theAnalysis.Cm);			
						DoublePoint[] pt = theAirfoil.Element[nElement].Points;			
						thePressureDist.beginPolygon(theColor,0 , sLegend);
						if (bYversusX) {
							for (int i=0;i<PointCount;i++) {
								thePressureDist.addPoint(pt[i].dX, Cp[i]);
							}
						} else {
							double dArc[] = GetTransformedArc(theAirfoil.Element[nElement]);
							double dArcMax = dArc[theAirfoil.Element[nElement].PointCount-1];
							for (int i=0;i<PointCount;i++) {
								thePressureDist.addPoint(dArc[i]/dArcMax, Cp[i]);
							}
						}
						thePressureDist.endPolygon();

						// Display transition points
						theShape.beginPolygon(Color.green, 7);
						theShape.addPoint(theLayer.Transition[0].dX, theLayer.Transition[0].dY);
						theShape.endPolygon();
						theShape.beginPolygon(Color.green, 8);
						theShape.addPoint(theLayer.Transition[1].dX, theLayer.Transition[1].dY);
						theShape.endPolygon();
			
						// Show separation points
						theShape.beginPolygon(Color.red, 7);
						theShape.addPoint(theLayer.Separation[0].dX, theLayer.Separation[0].dY);
						theShape.endPolygon();
						theShape.beginPolygon(Color.red, 8);
						theShape.addPoint(theLayer.Separation[1].dX, theLayer.Separation[1].dY);
						theShape.endPolygon();	
					
					}
					while (dPeakCp < dMinCp) dMinCp-=0.5;
					thePressureDist.setScale(0.0, 1.0, 1.0,dMinCp);
					// Force update
					thePressureDist.repaint();
				} catch (GroundEffectException theException) {}
			}

			// The details frame is updated even when the airfoil has no elements.
			if (null != theDesignDetailsFrame) theDesignDetailsFrame.UpdateCp(theAirfoil, nTargetElement, m_TargetCp);
		}
	}

	/**
	 * In x/c mode this returns the element's own ArcLength array. In arc mode it remaps arc length
	 * s with exponent n from the scrollbar, keeping the leading-edge and trailing-edge values
	 * fixed. Before the leading edge s' = (s/sLE)^n·sLE; after it, the mirrored form is measured
	 * from sTE. With sLE=1, sTE=2 and n=2, s=0.5 maps to 0.25 and s=1.5 maps to 1.75, so spacing
	 * near the leading edge is stretched twice. Index 0 keeps the array default of 0.
	 */
	private double[] GetTransformedArc(AirfoilElement theElement)
	{
		double[] ArcLen = null;
		if (bYversusX) ArcLen = theElement.ArcLength;
		else {
			double n;
			int i,iLE,iTE;
					
			iLE=theElement.getLEIndex();
			iTE=theElement.ArcLength.length-1;
			
			double ArcLE = theElement.ArcLength[iLE];
			double ArcTE = theElement.ArcLength[iTE];
			
			ArcLen = new double[theElement.ArcLength.length];
			n = getEnlagementFactor();
			for (i=1;i<iLE;i++)
				ArcLen[i]=Math.pow(theElement.ArcLength[i]/ArcLE, n)*ArcLE;
			ArcLen[iLE]=theElement.ArcLength[iLE];
			for (i=iLE+1;i<iTE;i++)
				ArcLen[i]=ArcTE-Math.pow((theElement.ArcLength[i]-ArcTE)/(ArcLE-ArcTE), n)*(ArcTE-ArcLE);
			ArcLen[iTE]=theElement.ArcLength[iTE];		
		}
		return ArcLen;
	}	
	
	private DoublePoint GetTransformedPoint(AirfoilElement theElement,DoublePoint pt)
	{
		if (!bYversusX) {
			double[] ArcLen = theElement.ArcLength;
			int iLE = theElement.getLEIndex();
			
			double ArcLE = ArcLen[iLE];
			double ArcTE = ArcLen[ArcLen.length-1];
			
			double n = 2.0;     
			if (pt.dX <= ArcLE) pt.dX = Math.pow(pt.dX/ArcLE, n)*ArcLE;
			else pt.dX = ArcTE-Math.pow( (pt.dX-ArcTE)/(ArcLE-ArcTE), n)*(ArcTE-ArcLE);		
		}
		return pt;
	}
	

	/**
	 * Update displayed Cp curve to match the mouse pointer.
	 * @param g Graphics handle.
	 * @param nPoint Point ID.
	 * @param pt Point to be tracked.
	 */
	private void TrackShape(Graphics g, int nPoint, DoublePoint pt)
	{   
		if (theAirfoil.getElementCount()> 0) {
			// Get index of leading edge
			int nLE=theAirfoil.Element[nTargetElement].getLEIndex();  
  
			// Dereference surface control point array
			DoublePoint[] pts=theAirfoil.Element[nTargetElement].Points;

			// Loop through the sections of the curve affected by the given point
			int nFirst;
			int nLast;
			if (theShapeFunction.getState()) { 
				if (nPoint<nLE) {
					// First side, all points from TE to LE are affected
					nFirst=0;
					nLast=nLE;
				}
				else {
					// Second side, all points from LE to TE are affected
					nFirst=nLE;
					nLast=pts.length-1;
				}
			} else {
				nFirst=nPoint;
				nLast=nPoint;				
			}
	
			// Initialise start point of tracking line
			DoublePoint ptStart=new DoublePoint();

			// Plot versus chord position
			if (bYversusX) {
				ptStart.dX=pts[nFirst].dX;
				ptStart.dY=m_TargetCp[nFirst];
	  
				// Loop through the affected section of the curve
				// Compute deflection factor exponents
				double Length=pts[0].dX-pts[nLE].dX;
				double dXNorm = (pt.dX-pts[nLE].dX)/Length;
				// The exponent dExponent1 = ln0.5/ln(dXNorm) makes x^dExponent1 equal 0.5 at x =
				// dXNorm, so the sine peaks at the start position. For example, dXNorm=0.25 gives
				// exponents 0.5 and 4: x=0.25 gives sin(π/2)^4 = 1, and x=0.5 gives sin(0.707π)^4
				// ≈ 0.41.
				double dExponent1=Math.log(0.5)/Math.log(dXNorm);
				double dExponent2=1.0/dXNorm;

				for (int i=nFirst;i<=nLast;i++) {
					double dDeltaCp = pt.dY;
					if (nFirst != nLast) {
						double x = (pts[i].dX-pts[nLE].dX)/Length;
						// Clamping x into (0,1) keeps the power and the sine finite at the surface
						// ends.
						x=Math.max(0.00001,x);
						x=Math.min(0.99999,x);
						dDeltaCp*=Math.pow(Math.sin(Math.PI*Math.pow(x, dExponent1)),dExponent2);
					}
					double dNewCp=Math.min(1.0,m_TargetCp[i]+dDeltaCp);
					DoublePoint ptEnd=new DoublePoint(pts[i].dX, dNewCp);
					thePressureDist.drawXORLine(g, ptStart, ptEnd);   
					ptStart=ptEnd;
				}
			}
			else {
				// In arc mode positions are the stretched arc lengths divided by the last one. The
				// bump spans the surface chosen by comparing nPoint with the leading-edge index.
				int nTE = theAirfoil.Element[nTargetElement].PointCount-1;  
				double dArc[] = GetTransformedArc(theAirfoil.Element[nTargetElement]);
				double dArcMax = dArc[nTE];
				ptStart.dX=dArc[nFirst]/dArcMax;
				ptStart.dY=m_TargetCp[nFirst];
				
				int nMinArc,nMaxArc;
				if (nPoint <nLE) { nMinArc=0;nMaxArc=nLE;}  else {nMinArc=nLE;nMaxArc=nTE;} 

				
				// Loop through the affected section of the curve
				// Compute deflection factor exponents
				double Length=(dArc[nMaxArc] - dArc[nMinArc])/dArcMax;
				double dXNorm = (pt.dX-dArc[nMinArc]/dArcMax)/Length;
				double dExponent1=Math.log(0.5)/Math.log(dXNorm);
				double dExponent2=1.0/dXNorm;

				for (int i=nFirst;i<=nLast;i++) {
					double dDeltaCp = pt.dY;
					if (nFirst != nLast) {
						double x = (dArc[i]-dArc[nMinArc])/(dArcMax*Length);
						x=Math.max(0.00001,x);
						x=Math.min(0.99999,x);
						dDeltaCp*=Math.pow(Math.sin(Math.PI*Math.pow(x, dExponent1)),dExponent2);
					}
					double dNewCp=Math.min(1.0,m_TargetCp[i]+dDeltaCp);
					DoublePoint ptEnd=new DoublePoint(dArc[i]/dArcMax, dNewCp);
					thePressureDist.drawXORLine(g, ptStart, ptEnd);   
					ptStart=ptEnd;
				}
			}
		}
	}

	/**
	 * Update target corresponding to change in pressure distribution.
	 * @param nPoint Point ID.
	 * @param pt Point to be tracked.
	 */  
	private void UpdateTarget(int nPoint, DoublePoint pt)
	{ 
	
		if (nPoint < 0) return;
		
		if (theAirfoil.getElementCount()> 0) {
			// Get index of leading edge
			int nLE=theAirfoil.Element[nTargetElement].getLEIndex();  
  
			// Dereference surface control point array
			DoublePoint[] pts=theAirfoil.Element[nTargetElement].Points;

	
			// Loop through the sections of the curve affected by the given point
			int nFirst;
			int nLast;
			if (theShapeFunction.getState()) { 
				if (nPoint<nLE) {
					// First side, all points from TE to LE are affected
					nFirst=0;
					nLast=nLE;
				}
				else {
					// Second side, all points from LE to TE are affected
					nFirst=nLE;
					nLast=pts.length-1;
				}
			} else {
				nFirst=nPoint;
				nLast=nPoint;				
			}
	
			// Modify target pressure values.
			UpdateTargetSide(pt.dX, pt.dY, nFirst, nLast, nLE, pts, m_TargetCp);
			if (bYversusX) {
				switch(theAntiSymmetry.getSelectedIndex()) {
					case 0 : 
						break; // No symmetry at all
					case 1 :
						if (theShapeFunction.getState()) { 
							if (nPoint<nLE) {
								// Opposite side, all points from LE to TE are affected
								nFirst=nLE;
								nLast=pts.length-1;
							}
							else {
								// Opposite side, all points from TE to LE are affected
								nFirst=0;
								nLast=nLE;
							}
							UpdateTargetSide(pt.dX, pt.dY, nFirst, nLast, nLE, pts, m_TargetCp);
						}
						break;
					case 2 :
						if (theShapeFunction.getState()) { 
							// Switch side
							if (nFirst==0) {
								// Opposite side, all points from LE to TE are affected
								nFirst=nLE;
								nLast=pts.length-1;
							}
							else {
								// Opposite side, all points from TE to LE are affected
								nFirst=0;
								nLast=nLE;
							}
							UpdateTargetSide(pt.dX, -pt.dY, nFirst, nLast, nLE, pts, m_TargetCp);
						}
						break;
				}
			}
		}
		theDesigner.setTargetCp(nTargetElement, theDesigner.getAlfa(),m_TargetCp);
		UpdateView(theAirfoil, theDesigner, false);
	}
	
	/**
	 * Update one side of the target pressure distribution. 
	 * @param dX chord position of data point.
	 * @param dDelta change in Cp of data point.
	 * @param nFirst Start index to apply.
	 * @param nLast End index to apply.
	 * @param nLE Leading edge index.
	 * @param pts Array with all control points.
	 * @param dTargetCp Array with target Cp values.
	 */
	private void UpdateTargetSide(double dX, double dDelta, int nFirst, int nLast, int nLE, DoublePoint[] pts, double[] dTargetCp)
	{
		if (bYversusX) {
			// Compute deflection factor exponents
			double Length=Math.abs(pts[0].dX-pts[nLE].dX);
			double dXNorm = (dX-pts[nLE].dX)/Length;
			double dExponent1=Math.log(0.5)/Math.log(dXNorm);
			double dExponent2=1.0/dXNorm;

			for (int i=nFirst;i<=nLast;i++) {
			
				// Add desired Cp change.
				double dDeltaCp=dDelta;
				if (nFirst!=nLast) {
					// Add reduction factor
					double x=(pts[i].dX-pts[nLE].dX)/Length;
					x=Math.max(0.00001,x);
					x=Math.min(0.99999,x);
					dDeltaCp*=Math.pow(Math.sin(Math.PI*Math.pow(x, dExponent1)),dExponent2);
				}
				dTargetCp[i]+=dDeltaCp;
				dTargetCp[i]=Math.min(1.0,dTargetCp[i]);
			}
		} else {
			int nTE = theAirfoil.Element[nTargetElement].PointCount-1;  
			double dArc[] = GetTransformedArc(theAirfoil.Element[nTargetElement]);
			double dArcMax = dArc[theAirfoil.Element[nTargetElement].PointCount-1];

			int nMinArc,nMaxArc;
			if (nFirst <nLE) { nMinArc=0;nMaxArc=nLE;}  else {nMinArc=nLE;nMaxArc=nTE;} 
			
			// Compute deflection factor exponents
			double Length=Math.abs((dArc[nMaxArc] - dArc[nMinArc])/dArcMax );
			double dXNorm = (dX-dArc[nMinArc]/dArcMax)/Length;
			double dExponent1=Math.log(0.5)/Math.log(dXNorm);
			double dExponent2=1.0/dXNorm;

			for (int i=nFirst;i<=nLast;i++) {
			
				// Add desired Cp change.
				double dDeltaCp=dDelta;
				if (nFirst!=nLast) {
					// Add reduction factor
					double x = (dArc[i]-dArc[nMinArc])/(dArcMax*Length);
					x=Math.max(0.00001,x);
					x=Math.min(0.99999,x);
					dDeltaCp*=Math.pow(Math.sin(Math.PI*Math.pow(x, dExponent1)),dExponent2);
				}
				dTargetCp[i]+=dDeltaCp;
				dTargetCp[i]=Math.min(1.0,dTargetCp[i]);
			}
		}
	}
	
	/**
	 * XY Event handler for different xy canvas activities.
	 */
	public void xyActionPerformed(XYCanvasEvent e)
	{
		if (e.getSource()==thePressureDist)
		{
			switch (e.getID())
			{
				case 3 : // mouse pressed
					ptTrackStart=new DoublePoint(e.ptMouse);
					if (ptTrackStart!=null && e.nIndex==TARGET_INDEX)
					{ }
					break;
				case 5 : // mouse dragged
					if (ptTrackStart!=null && e.nIndex==TARGET_INDEX)
					{
						e.ptMouse.dX=ptTrackStart.dX;
						// Forward to tracking routine			
						Graphics g = thePressureDist.getGraphics();
						e.ptMouse.dY-=ptTrackStart.dY;
						TrackShape(g, e.nDetail, e.ptMouse);
						g.dispose();
					}   
					break;
				case 6 : // mouse released
					if (ptTrackStart!=null && e.nIndex==TARGET_INDEX)
					{
						// Forward to UpdateTarget routine
						e.ptMouse.dX=ptTrackStart.dX;
						e.ptMouse.dY-=ptTrackStart.dY;
						UpdateTarget(e.nDetail, e.ptMouse);
					}   
					ptTrackStart=null;
					break;
				default:
					break;
			}
		}
		else if (e.getSource()==theShape) {
			double dZoom=1.5;
			switch (e.getID())
			{
				// A click on the shape zooms in by dZoom around the clicked point. A range of 1.2
				// (-0.1 to 1.1) shrinks to 0.8, so a click at x=0 shows -0.4 to 0.4.
				case 1 : // mouse clicked
					{
						// Center view on given point
						double xMin=theShape.getScale(0);
						double xMax=theShape.getScale(1);
						double yMin=theShape.getScale(2);
						double yMax=theShape.getScale(3);
						double xCenter=e.ptMouse.dX;
						double yCenter=e.ptMouse.dY;
						double xRange=(xMax-xMin)/dZoom;
						double yRange=(yMax-yMin)/dZoom;
						theShape.setScale(xCenter-0.5*xRange,xCenter+0.5*xRange,yCenter-0.5*yRange,yCenter+0.5*yRange);
						theShape.repaint();
						break;
					}
				default:
					break;
			}
		}
	}

	/** 
	 * getEnlagementFactor returns the Enlagement factor.
	 * @return Enalgenemnt factor.
	 */
	private double getEnlagementFactor()
	{
		return(theStretchScrollbar.getValue() / 10.0);
	}
	
	/**
	 * runScript. This method allows execution of a script command.
	 * @param sCommand Name of script command.
	 * @param sArguments Command argument.
	 * @return true if script executed successfully.
	 */
	public boolean runScript(String sCommand, String[] sArguments)
	{
		boolean bSuccess=false;
		try {
			if (sCommand.equals("Init")) {
				if (sArguments.length==1) {
					// Get status of ground effect switch
					boolean bGroundEffect  = theParent.getGroundEffectText().equals("1"); 
					// as the Setup button: the first element selected on the modify card
					nTargetElement = theParent.theModifyCard.getSelectedElements()[0];
					bSuccess=InitializeDesign(bGroundEffect, sArguments[0]);
				}
			}
			else
			if (sCommand.equals("LoadTarget")) {
				if (sArguments.length==1) {
					bSuccess=actionLoadTarget(sArguments[0]);
				}
			}	
			else
			if (sCommand.equals("SaveTarget")) {
				if (sArguments.length==1) {
					bSuccess=actionSaveTarget(sArguments[0]);
				}
			}
			else
			if (sCommand.equals("SetTarget")) {
				if (sArguments.length==2) {
					bSuccess=actionModifyTargetCp(sArguments[0],sArguments[1], "0");
				}
			}
			else
			if (sCommand.equals("IncrementTarget")) {
				if (sArguments.length==2) {
					bSuccess=actionModifyTargetCp(sArguments[0], null, sArguments[1]);
				}
			}
			else
			if (sCommand.equals("Design")) {
				if (sArguments.length==2) {
					bSuccess=actionDesign(sArguments[0], sArguments[1]);
				}				
			}
		} catch (Exception theException) {}
		return(bSuccess);
	}
	
	/**
	 * Writes one tag per line in the fixed order element, angle, count and one cp per point,
	 * because actionLoadTarget reads by line position. The angle is dTargetAlfa in radians, and
	 * numbers use Java's locale-independent double text. On an IOException an error box is shown
	 * and false is returned; on success a SaveTarget command is recorded.
	 */
	public boolean actionSaveTarget(String sFilePath) {
		boolean bReturn=false;
		sFilePath=GlobalSettings.StripQuotes(sFilePath);
	    try {
  					
	   	    FileOutputStream fos = new FileOutputStream(sFilePath);
	    	OutputStreamWriter bw = new OutputStreamWriter(fos, GlobalSettings.sFileEncoding);
  			
	    	PrintWriter out=new PrintWriter(bw);
	    	out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
	    	out.println("<target>");
	    	out.println("   <!-- target pressure distribution -->");
	    	out.print("   <element>");out.print(nTargetElement);out.println("</element>");
	    	out.print("   <angle>");out.print(dTargetAlfa);out.println("</angle>");
	    	out.print("   <count>");out.print(m_TargetCp.length);out.println("</count>");
	    	for (int i=0;i<m_TargetCp.length;i++) {out.print("   <cp>");out.print(m_TargetCp[i]);out.println("</cp>");}
	    	out.println("</target>");
	    	out.close();
	    	theParent.addScript(this, "SaveTarget", sFilePath);
	    	bReturn=true;
	    } catch (IOException theIOException) {
			MessageBox mb =new MessageBox(new Frame(), GlobalSettings.getLocalString("ERR_CAPTION"),GlobalSettings.getLocalString("ERR_WRITE"), false);
			mb.setVisible(true);
	    }
		
		return(bReturn);

	}
	
	/**
	 * Re-runs InitializeDesign with the current alpha text first, so geometry, target and designer
	 * exist even if the file is rejected. The reader then skips the three header lines written by
	 * actionSaveTarget and reads element, angle, count and the cp lines in that order. The element
	 * must be below the element count and the count must equal that element's point count. The
	 * angle is taken in radians, as saved, with no degree conversion.
	 */
	public boolean actionLoadTarget(String sFilePath) {
		boolean bReturn=false;
		sFilePath=GlobalSettings.StripQuotes(sFilePath);
		// Get status of ground effect switch
		boolean bGroundEffect = theParent.getGroundEffectText().equals("1"); 
		if (InitializeDesign(bGroundEffect, theText[IDX_ALFA].getText()) ) {
			// the file is closed also when a truncated or malformed file stops the reading
			try (InputStreamReader br = new InputStreamReader(new FileInputStream(sFilePath), GlobalSettings.sFileEncoding)) {
				BufferedReader in=new BufferedReader(br);
				String sLine;
				
				// Read header
				sLine=in.readLine(); 
			    sLine=in.readLine();
			    sLine=in.readLine();
				XMLBlock theElement=new XMLBlock(in.readLine());
				int nElement=Integer.parseInt(theElement.getContent());
				if (nElement < theAirfoil.Element.length) {
					theElement=new XMLBlock(in.readLine());
					double dAlfa=Double.parseDouble(theElement.getContent());
					theElement=new XMLBlock(in.readLine());
					int nPoints=Integer.parseInt(theElement.getContent());
					// The point count must match the element, otherwise the target, element and
					// angle from InitializeDesign are kept and false is returned.
					if (nPoints == theAirfoil.Element[nElement].Points.length) {
						double[] dCp=new double[nPoints];
						for (int i=0;i<nPoints;i++) {
							theElement=new XMLBlock(in.readLine());
							dCp[i]=Double.parseDouble(theElement.getContent());
						}
						// The element, angle and target are replaced only after every cp line has
						// parsed, so a bad line leaves the values set by InitializeDesign.
						nTargetElement=nElement;
						dTargetAlfa=dAlfa;
						m_TargetCp=dCp;
						UpdateTarget(dTargetAlfa, m_TargetCp);
						bReturn=true;
					}
				}
				in.close();	
				theParent.addScript(this, "LoadTarget", sFilePath);
			} catch(Exception theException) {
				MessageBox mb =new MessageBox(new Frame(), GlobalSettings.getLocalString("ERR_CAPTION"),GlobalSettings.getLocalString("ERR_READ"), false);
				mb.setVisible(true);
			}
		} 
		
		return(bReturn);
	}

	
	/**
	 * Starts from relaxation 0.1 and one step; a parse failure keeps the defaults for the failing
	 * value and any after it, and relaxation is parsed first. Relaxation above 1 is read as a
	 * percentage, so "10" becomes 0.1 while "0.5" stays 0.5. intValue truncates a step count of
	 * "5.7" to 5. It returns true once the steps have run.
	 */
	private boolean actionDesign(String stepCount, String relaxFactor) {
		boolean bReturn=false;
		double dRelaxExponent=0.1;
		int nSteps=1;
		try {
			NumberFormat theFormat=NumberFormat.getInstance(GlobalSettings.theLocale);
			theFormat.setGroupingUsed(false);
			dRelaxExponent=theFormat.parse(relaxFactor).doubleValue();
			if (dRelaxExponent>1.0) {
				dRelaxExponent/=100.0;
			}
			nSteps=theFormat.parse(stepCount).intValue();
		}
		catch(ParseException theParseException)	{ }
		PerformDesign(nSteps, dRelaxExponent);
		UpdateView(theAirfoil,theDesigner, false);  
		bReturn = true;
		return(bReturn);
	}
	
	/**
	 * Parses the point index, the new Cp (only when newCp is given) and the delta with the current
	 * locale. Only an index inside the target element's point range changes m_TargetCp; the call
	 * then rebuilds the designer through UpdateTarget and returns true. Any other index returns
	 * false.
	 */
	private boolean actionModifyTargetCp(String pointIndex, String newCp, String deltaCp) {
		boolean bReturn=false;
		int idx=0;
		double newCpTarget=0;
		double deltaCpTarget=0;
		
		try {
			NumberFormat theFormat=NumberFormat.getInstance(GlobalSettings.theLocale);
			theFormat.setGroupingUsed(false);
			idx = theFormat.parse(pointIndex).intValue();
			if (newCp != null) newCpTarget = theFormat.parse(newCp).doubleValue();
			deltaCpTarget = theFormat.parse(deltaCp).doubleValue();
		} catch (ParseException theParseException){ }
	
		if (idx >= 0 && idx < theAirfoil.Element[nTargetElement].Points.length) {
			// "IncrementTarget" passes no new Cp and adds the delta; "SetTarget" sets the value.
			if (newCp == null) m_TargetCp[idx] = m_TargetCp[idx] + deltaCpTarget;  
			else    m_TargetCp[idx] = newCpTarget;
			UpdateTarget(dTargetAlfa, m_TargetCp);
			bReturn = true; 
		}
		return(bReturn);
	}
}
