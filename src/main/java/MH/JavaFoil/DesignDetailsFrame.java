/*
 * The frame lists a design target as rows of x, y and a value, lets the user edit those rows, and
 * hands the result back to the owning DesignCard. UpdateCp writes the rows from an airfoil
 * element's points and a Cp array. Each Cp is shown as Cp, velocity ratio or local Mach number,
 * following the selected checkbox and the Mach number given to setMach. GetParsedCpTarget reads
 * the third column back and turns it into Cp again. The update button sends that array to the
 * parent's UpdateTarget, while open and save pass a chosen file path to the parent.
 */
package MH.JavaFoil;

import MH.AeroTools.Airfoils.AirfoilGeometry;
import MH.AeroTools.Airfoils.DoublePoint;
import MH.AeroTools.Airfoils.MachCorrector;
import MH.AeroTools.Util.MHButton;
import MH.AeroTools.Util.MessageBox;
import MH.AeroTools.Util.MyFilter;

import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Color;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.text.NumberFormat;
import java.util.StringTokenizer;

public class DesignDetailsFrame extends java.awt.Frame
		implements ActionListener, ItemListener, WindowListener {

	/**
	 * Owning card; it supplies the airfoil, the target element index and the target angle, and its
	 * theDesignDetailsFrame field is cleared when this window closes.
	 */
	private DesignCard m_Parent;
	/**
	 * Mach number used by every conversion between Cp and the listed quantity; it stays 0.0 until
	 * setMach is called.
	 */
	private double m_MachNumber;
	TextArea theDesignText;
	Label theCaptionLabel;
	Label theTargetLabel;
	MHButton theUpdateButton;
	MHButton theSaveButton;
	MHButton theOpenButton;

	CheckboxGroup theCBGroup;
	Checkbox thePressureCB;
	Checkbox theVelocityCB;
	Checkbox theMachCB;

	/**
	 * Quantity held in the third text column. Both UpdateCp and GetParsedCpTarget read it, so text
	 * is always parsed under the mode it was written with.
	 */
	private int m_ListWhat;

	static final int LIST_CP = 0;
	static final int LIST_VELOCITY = 1;
	static final int LIST_MACH = 2;

	// Ctors

	public DesignDetailsFrame(DesignCard theParent, Color BackColor) {

		m_Parent = theParent;
		m_MachNumber = 0.0;
		m_ListWhat = LIST_CP;

		setTitle(GlobalSettings.getLocalString("DESTITLE"));

		setLayout(new BorderLayout());

		// components

		// List field:
		// caption
		Panel thePanel = new Panel();
		thePanel.setBackground(BackColor);
		thePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 32, 4));

		// caption
		Label theLabel = new Label(GlobalSettings.getLocalString("XC"));
		theLabel.setName("XC");
		thePanel.add(theLabel);

		theLabel = new Label(GlobalSettings.getLocalString("YC"));
		theLabel.setName("YC");
		thePanel.add(theLabel);

		theTargetLabel = new Label(GlobalSettings.getLocalString("TARGET"));
		theTargetLabel.setName("TARGET");
		thePanel.add(theTargetLabel);

		add(thePanel, BorderLayout.NORTH);

		// target list field
		theDesignText = new TextArea("", 15, 40, TextArea.SCROLLBARS_BOTH);
		theDesignText.setFont(new Font("Monospaced", Font.PLAIN, 11));
		add(theDesignText, BorderLayout.CENTER);

		thePanel = new Panel();
		thePanel.setBackground(GlobalSettings.CommandBarColor);
		// Cells fill row by row: SHOWDIST and velocity, blank and Cp, blank and Mach, Open and
		// blank, Save and Update, so the three checkboxes share the right column.
		thePanel.setLayout(new GridLayout(5, 2, 4, 0));

		// checkboxes
		theCBGroup = new CheckboxGroup();
		theLabel = new Label(GlobalSettings.getLocalString("SHOWDIST"));
		theLabel.setName("SHOWDIST");
		thePanel.add(theLabel);

		theVelocityCB = new Checkbox(GlobalSettings.getLocalString("VELRATIO"));
		theVelocityCB.setName("VELRATIO");
		theVelocityCB.addItemListener(this);
		thePanel.add(theVelocityCB);

		thePanel.add(new Label());

		thePressureCB = new Checkbox(GlobalSettings.getLocalString("CPCOEFF"));
		thePressureCB.setName("CPCOEFF");
		thePressureCB.addItemListener(this);
		thePanel.add(thePressureCB);

		thePanel.add(new Label());

		theMachCB = new Checkbox(GlobalSettings.getLocalString("MACH_NO"));
		theMachCB.setName("MACH_NO");
		theMachCB.addItemListener(this);
		thePanel.add(theMachCB);

		theVelocityCB.setCheckboxGroup(theCBGroup);
		thePressureCB.setCheckboxGroup(theCBGroup);
		theMachCB.setCheckboxGroup(theCBGroup);
		// Selecting the Cp box matches the LIST_CP mode set at the top of the constructor.
		theCBGroup.setSelectedCheckbox(thePressureCB);

		// Open button
		theOpenButton = new MHButton(GlobalSettings.getLocalString("OPEN"));
		theOpenButton.setName("OPEN");
		thePanel.add(theOpenButton);
		theOpenButton.addActionListener(this);

		thePanel.add(new Label());

		// Save button
		theSaveButton = new MHButton(GlobalSettings.getLocalString("SAVE"));
		theSaveButton.setName("SAVE");
		thePanel.add(theSaveButton);
		theSaveButton.addActionListener(this);

		// Update button
		theUpdateButton = new MHButton(GlobalSettings.getLocalString("UPDATEVW"));
		theUpdateButton.setName("UPDATEVW");
		thePanel.add(theUpdateButton);
		theUpdateButton.addActionListener(this);

		add(thePanel, BorderLayout.SOUTH);

		// This must run after theTargetLabel has been added to its panel, because
		// updateTargetLabel invalidates the label's parent.
		updateTargetLabel();

		addWindowListener(this);

		pack();

	} // ctor

	/**
	 * Builds the caption as the TARGET text followed by the current mode's name in parentheses; a
	 * mode outside the three constants leaves the parentheses empty.
	 */
	private void updateTargetLabel() {

		StringBuffer sbTarget = new StringBuffer(GlobalSettings.getLocalString("TARGET"));
		sbTarget.append(" (");
		String s = "";
		switch (m_ListWhat) {
		case LIST_CP:
			s = GlobalSettings.getLocalString("CPCOEFF");
			break;
		case LIST_VELOCITY:
			s = GlobalSettings.getLocalString("VELRATIO");
			break;
		case LIST_MACH:
			s = GlobalSettings.getLocalString("MACH_NO");
			break;
		}
		sbTarget.append(s);
		sbTarget.append(")");
		theTargetLabel.setText(sbTarget.toString());
		// getParent() is only non-null once the label sits in a container.
		theTargetLabel.getParent().invalidate(); // to make sure no over-paint
													// errors occur

	}

	// update data in frame
	public void UpdateCp(AirfoilGeometry theAirfoil, int nTargetElement, double[] CpTarget) {

		// With a null CpTarget the area is emptied. Otherwise row i pairs CpTarget[i] with point i
		// of the target element, so the array must be no longer than the point array;
		// itemStateChanged checks this before calling.
		StringBuffer sBuffer = new StringBuffer();

		if (null != CpTarget) {

			// collect data in string
			NumberFormat theFormat = NumberFormat.getInstance(GlobalSettings.theLocale);
			// Locale-formatted with exactly five decimals, so 0.5 is listed as 0.50000 in an
			// English locale. GetParsedCpTarget parses with the same locale.
			theFormat.setMinimumFractionDigits(5);
			theFormat.setMaximumFractionDigits(5);

			DoublePoint[] pt = theAirfoil.Element[nTargetElement].Points;

			for (int i = 0; i < CpTarget.length; i++) {

				double dValue = 0.0;

				// coords
				sBuffer.append(theFormat.format(pt[i].dX));
				sBuffer.append('\t');

				sBuffer.append(theFormat.format(pt[i].dY));
				sBuffer.append('\t');

				// Cp is converted with the current Mach number into the quantity that is listed;
				// in Cp mode the value is written unchanged.
				if (LIST_MACH == m_ListWhat) {
					dValue = MachCorrector.MachLocalCp(m_MachNumber, CpTarget[i]);
				} else {
					if (LIST_VELOCITY == m_ListWhat) {
						dValue = MachCorrector.VLocalCp(m_MachNumber, CpTarget[i]);
					} else {
						dValue = CpTarget[i];
					}
				}

				// value
				sBuffer.append(theFormat.format(dValue));
				// The same terminator splits the rows again when the text is parsed.
				sBuffer.append(GlobalSettings.sLineTerminator);
			}
		
		} // if has data

		theDesignText.setText(sBuffer.toString());

	}

	/**
	 * Called from outside when locale changed
	 */
	public void onLocaleChanged() {
		// Relabels the components, then rebuilds the caption, which also carries the mode name.
		GlobalSettings.setGUILocale(this);
		updateTargetLabel();

		setTitle(GlobalSettings.getLocalString("DESTITLE"));
	}

	/**
	 * Implementation of WindowListener interface that closes the window.
	 */
	public void windowClosing(WindowEvent e) {

		// Clearing the parent's reference before disposing stops the card from using a closed
		// frame.
		m_Parent.theDesignDetailsFrame = null;
		dispose();

	}

	public void windowActivated(WindowEvent e) {
	}

	public void windowClosed(WindowEvent e) {
	}

	public void windowOpened(WindowEvent e) {
	}

	public void windowDeactivated(WindowEvent e) {
	}

	public void windowIconified(WindowEvent e) {
	}

	public void windowDeiconified(WindowEvent e) {
	}

	// ActionListener interface

	public void actionPerformed(ActionEvent e) {

		Object theActor = e.getSource();
		if (theActor == theUpdateButton) {

			// get target data from text field
			double[] CpTarget = GetParsedCpTarget();

			// A null result means a row failed to parse and the error has already been shown, so
			// the parent's target is left untouched; the parent's current target angle is passed
			// through.
			if (null != CpTarget) {
				m_Parent.UpdateTarget(m_Parent.dTargetAlfa, CpTarget);
			}
		} else {
			if (theActor == theOpenButton) {

				// open target file
				MyFilter theFilter = new MyFilter(".xml", GlobalSettings.getLocalString("TARGET"));

				FileDialog theDialog = new FileDialog(this,
						GlobalSettings.getLocalString("OPENSETTINGS") + " - (" + theFilter.getFileExtensionString() + ")",
						FileDialog.LOAD);
				theDialog.setFilenameFilter(theFilter);
				theDialog.setVisible(true);
				// The dialog blocks until it is closed; getFile returns null on cancel, and then
				// nothing is loaded.
				String s = theDialog.getFile();

				if (s != null) {
					s = theDialog.getDirectory() + s;
					m_Parent.actionLoadTarget(s);
				}

			} else {
				if (theActor == theSaveButton) {

					MyFilter theFilter = new MyFilter(".xml", GlobalSettings.getLocalString("TARGET"));
					FileDialog theDialog = new FileDialog(this,
							GlobalSettings.getLocalString("SAVESETTINGS") + " - (" + theFilter.getFileExtensionString() + ")",
							FileDialog.SAVE);
					theDialog.setFilenameFilter(theFilter);
					theDialog.setVisible(true);
					String s = theDialog.getFile();

					if (s != null) {
						s = theDialog.getDirectory() + s;
						m_Parent.actionSaveTarget(s);
					}
				}
			}
		}

	} // button press

	// ItemListener interface
	public void itemStateChanged(ItemEvent e) {

		Checkbox c = (Checkbox) e.getSource();

		String s = c.getName();

		// The text is parsed before m_ListWhat changes, so it is read in the old mode and turned
		// into Cp. It is then listed again in the newly chosen mode.
		double[] CurrentTarget = GetParsedCpTarget();

		// Rows beyond the element's points have no point to be listed with. As after an unreadable
		// row, the text and the display mode are kept, so the user's rows are not lost.
		int nCount = m_Parent.theAirfoil.Element[m_Parent.nTargetElement].Points.length;
		if (null != CurrentTarget && CurrentTarget.length > nCount) {
			MessageBox mb = new MessageBox(this, GlobalSettings.getLocalString("ERR_CAPTION"),
					GlobalSettings.getLocalString("ERR_READ") + " " + GlobalSettings.getLocalString("ROW_LONG") + " "
							+ Integer.toString(nCount), false);
			mb.setVisible(true);
			CurrentTarget = null;
		}
		if (null == CurrentTarget) {
			// Reselects the box of the unchanged mode, undoing the user's click within the group.
			theCBGroup.setSelectedCheckbox(LIST_VELOCITY == m_ListWhat ? theVelocityCB
					: (LIST_MACH == m_ListWhat ? theMachCB : thePressureCB));
			return;
		}

		// Dispatch uses the component names set in the constructor; any name other than these two
		// is taken as Mach.
		if (s.equals("VELRATIO")) {
			m_ListWhat = LIST_VELOCITY;
		} else {
			if (s.equals("CPCOEFF")) {
				m_ListWhat = LIST_CP;
			} else {
				// must be mach
				m_ListWhat = LIST_MACH;
			}
		}

		updateTargetLabel();

		// Rewrites the whole text; the x and y columns come from the airfoil points, not from the
		// edited text.
		UpdateCp(m_Parent.theAirfoil, m_Parent.nTargetElement, CurrentTarget);

	}

	/**
	 * Makes two passes over the text: the first counts non-blank rows to size the array, the
	 * second reads the third field of each row. The result is in Cp, or null after a read error.
	 */
	private double[] GetParsedCpTarget() {

		double[] CpTarget = null; // return value

		// count rows
		String sBuffer = theDesignText.getText();

		// StringTokenizer treats each character of the terminator as a delimiter and skips empty
		// tokens, so runs of line breaks add no rows.
		StringTokenizer stLine = new StringTokenizer(sBuffer, GlobalSettings.sLineTerminator);

		NumberFormat theFormat = NumberFormat.getInstance(GlobalSettings.theLocale);
		int nPoints = 0; //format=x y Cp
		while (stLine.hasMoreTokens()) {
			String sLine = stLine.nextToken();
			// Blank lines are not counted as data rows when sizing the array; the reading below
			// skips them too.
			if (sLine.trim().length() > 0) { // must have actual data
				nPoints++;
			}
		}

		// Whitespace-only rows are not counted here, and they give no tokens to the inner loop
		// below, so they are never stored.
		CpTarget = new double[nPoints];

		stLine = new StringTokenizer(sBuffer, GlobalSettings.sLineTerminator);
		nPoints = 0;

		while (stLine.hasMoreTokens()) {

			String sLine = stLine.nextToken();

			// Each pass of the inner loop takes three fields. A row with fewer than three fields
			// throws NoSuchElementException and is reported like an unparsable number.
			StringTokenizer stToken = new StringTokenizer(sLine, " \t");

			while (stToken.hasMoreTokens()) {

				try {

					// skip x and y columns
					stToken.nextToken();
					stToken.nextToken();
					// Cp value
					String sCp = stToken.nextToken();

					// An unparsable third column is reported as a read error of its row.
					CpTarget[nPoints] = theFormat.parse(sCp).doubleValue();

					nPoints++;

				} catch (Exception ex) {

					// nPoints counts the rows already read, so it is the zero-based index of the
					// faulty data row; tabs are widened to spaces for the message.
					String sMessage = GlobalSettings.getLocalString("ERR_READ") + " "
							+ GlobalSettings.getLocalString("ROW_LONG") + " " + Integer.toString(nPoints) + ":\n"
							+ sLine.replaceAll("\t", "     ");

					MessageBox mb = new MessageBox(this,
							GlobalSettings.getLocalString("ERR_CAPTION"),
							sMessage, false);
					mb.setVisible(true);

					CpTarget = null; // no data
					break;

				}
			}

			// stop reading after the first faulty row
			if (null == CpTarget) {
				// A failed row ends parsing at once, and null is returned.
				break;
			}

		} // end of while(stLine.hasMoreTokens())

		// The inverse of the conversion in UpdateCp, using the same Mach number, so an unedited
		// text gives back the Cp values it was written from.
		if (null != CpTarget) {

			// convert listed values back to Cp
			if (LIST_MACH == m_ListWhat) {
				for (int i = 0; i < CpTarget.length; i++) {
					CpTarget[i] = MachCorrector.CpLocalMach(m_MachNumber, CpTarget[i]);
				}
			} else {
				if (LIST_VELOCITY == m_ListWhat) {
					for (int i = 0; i < CpTarget.length; i++) {
						CpTarget[i] = MachCorrector.CpLocalV(m_MachNumber, CpTarget[i]);
					}
				}
			}
		} // CpTarget != null

		return CpTarget;
	}

	/**
	 * Sets the Mach number used to convert between Cp, velocity ratio and
	 * local Mach number.
	 */
	public void setMach(double MachNumber) {
		// The text is not redrawn here; listed values keep the old Mach conversion until UpdateCp
		// runs again.
		m_MachNumber = MachNumber;
	} // setMach

} // class DesignDetailsFrame
