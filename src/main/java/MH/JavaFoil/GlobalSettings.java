/*
 * Holds the application-wide settings and helpers shared by the program: release constants, symbol
 * pairs with ASCII and Unicode variants, file extensions, colours and the active locale.
 * Constructing an instance adopts the default locale through setLocale, reads platform separators,
 * and uses user preferences to limit how often an expiry message appears. setLocale loads the
 * static bundle that every localized lookup reads, so it has to run before getLocalString returns
 * anything useful. The remaining static methods localize AWT component trees, print page headers
 * and footers, parse and normalize locale-formatted numbers, fill a result table, and correct lift
 * and drag for finite aspect ratio.
 */
package MH.JavaFoil;

import MH.AeroTools.Plot.XYCanvas;
import MH.AeroTools.Util.MHButton;
import MH.AeroTools.Util.MessageBox;
import MH.AeroTools.Util.ScrolledTable;
import MH.AeroTools.Util.TabButton;
import MH.AeroTools.Util.TextTable;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.Label;
import java.awt.TextField;
import java.text.DateFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

public class GlobalSettings {

    public final static String RELEASE_VERSION = "2.20";
    public static int RELEASE_YEAR = 2013;
    public static int RELEASE_MONTH = 3;
    public static int RELEASE_DAY = 1;

    public final static String sVersion = RELEASE_VERSION + " + Script + Design Edition";
    public final static String CopyrightMH = "2001-" + RELEASE_YEAR + " © Alex Example";
    static String currentLanguage = "";
    static String localeFontName = "";

    /**
     * Index constants for the two-element symbol arrays below: element 0 is a plain ASCII spelling
     * and element 1 the Unicode glyph, so sLCAlfa[SYM_UNICODE] yields the Greek alpha.
     */
    public final static int SYM_ASCII = 0;
    public final static int SYM_UNICODE = 1;
    public final static String sLCAlfa[] = {"alfa", "\u03B1"}; // lower case alpha
    public final static String sLCBeta[] = {"beta", "\u03B2"}; // lower case beta
    public final static String sLCDelta[] = {"delta", "\u03B4"}; // lower case delta 
    public final static String sLCRho[] = {"rho", "\u03C1"}; // lower case rho  
    public final static String sLCPhi[] = {"phi", "\u03C6"}; // lower case phi  
    public final static String sLCEta[] = {"eta", "\u03B7"}; // lower case eta 
    public final static String sLCNu[] = {"nu", "\u03BD"}; // lower case nu
    public final static String sUCOmega[] = {"Omega", "\u03A9"}; // upper case omega
    public final static String sUCLamda[] = {"AR", "\u039B"}; // upper case lambda
    public final static String sInfinity[] = {"oo", "\u221E"}; // Infinity
    public final static String sCopyright[] = {"(c)", "\u00A9"}; // copyright sign
    /**
     * Each output target keeps its own charset choice, which code elsewhere can use to index the
     * symbol arrays.
     */
    public static int ScreenCharset = SYM_UNICODE;
    public static int PrinterCharset = SYM_UNICODE;
    public static int FileCharset = SYM_UNICODE;
    public static String sFileEncoding = "UTF-8";
    // Extensiones de fichero
    public final static String sOptionsExt = ".jfdata";
    public final static String sScriptExt = ".jfscript";
    public final static String sTECExt = ".tec";
    public final static String sTXTExt = ".txt";
    public final static String sJAVAExt = ".java";
    public final static String sPEFExt = ".pef";
    public final static String sXMLExt = ".xml";
    public final static String sAFLExt = ".afl";
    public final static String sDXFExt = ".dxf";
    public final static String sIGESExt = ".iges";
    public final static String sIGSExt = ".igs";
    public final static String sPNGExt = ".png";
    public final static String sGIFExt = ".gif";
    public final static String sBMPExt = ".bmp";
    public final static String sJPGExt = ".jpg";

    public static Color BackColor = new Color((float) 1.0, (float) 0.8, (float) 0.5);
    public static Color CommandBarColor = new Color((float) 0.8, (float) 0.6, (float) 0.4);
    public static final double ClMaxFudge = 0.75; // fudge factor to correct ClMax

    public static Locale theLocale = Locale.getDefault();
    public static String sLineTerminator = "\n";
    public static String sClipboardLineTerminator = "\n"; // fixed \n for clipboard data
    public static String sPathSeparator = ";";
    /**
     * Set only by setLocale and read by getLocalString.
     */
    private static ResourceBundle theBundle;
    private static final String sApplicationKey = "JavaFoil";
    private static final String sExpireCountKey = "ExpiredMessageCount";
    private static final String sMissingLocaleCountKey = "MissingLocaleCount";
    private static final String sVersionKey = "Version";

    /**
     * Built once at class initialization with the PrinterCharset value current at that moment, so
     * later changes to PrinterCharset do not alter this string.
     */
    public static final String CreatedByJavaFoil = "Created by JavaFoil " + sCopyright[PrinterCharset] + " " + CopyrightMH;
    // publicly accessed
    public final static int LEFT_BORDER = 90;

    /**
     * Formats the release constants as a long date in the current locale; RELEASE_MONTH is
     * one-based, so it is reduced by one for Calendar.
     */
    public static String getReleaseDate() {
        DateFormat df = DateFormat.getDateInstance(DateFormat.LONG, theLocale);
        Calendar theReleaseDate = Calendar.getInstance(theLocale);
        // Calendar months are zero-based
        theReleaseDate.set(RELEASE_YEAR, RELEASE_MONTH - 1, RELEASE_DAY);
        return df.format(theReleaseDate.getTime());
    }

    /**
     * Locale setup runs first, so the expiry dialog below can already show localized text.
     */
    GlobalSettings() {
        setLocale(Locale.getDefault());
        // If reading system properties is refused, the separators keep their field defaults.
        try {
            Properties props = System.getProperties();
            sLineTerminator = props.getProperty("line.separator");
            sPathSeparator = props.getProperty("path.separator");
            // set the proper line terminator for the clipboard:
            if (props.getProperty("os.name").startsWith("Windows")) {
                // use LF for Windows
                sClipboardLineTerminator = "\n";
            } else {
                // use standard line terminator for clipboard on Unix, Mac etc.
                sClipboardLineTerminator = sLineTerminator;
            }
        } catch (SecurityException e) {

        }
        // check for expired version

        Calendar theReleaseDate = Calendar.getInstance(theLocale);
        // The reference date is pushed eight months forward; once the current date is past it, the
        // expiry message is managed through the preferences counter.
        theReleaseDate.set(RELEASE_YEAR, RELEASE_MONTH, RELEASE_DAY);
        theReleaseDate.add(Calendar.MONTH, 8);
        Calendar theCurrentDate = Calendar.getInstance(theLocale);
        if (theCurrentDate.after(theReleaseDate)) {
            // this version has expired
            try {
                // The stored version key detects the first run of a different release, restarting
                // the counter so its first start shows the message.
                if (!getPreferences().get(sVersionKey, "").equals(GlobalSettings.RELEASE_VERSION)) {
                    // this version is new, so reset the message counter:
                    getPreferences().putInt(sExpireCountKey, 0);
                }
                int nCount = getPreferences().getInt(sExpireCountKey, 0);
                nCount++;
                // The counter cycles through 0 to 19, and the message shows only when it reaches
                // 1: on the first expired start (0 to 1), then again on the 21st (20 becomes 0,
                // the next start gives 1), and so on.
                nCount = nCount % 20;
                if (nCount == 1) {
                    MessageBox theDialog = new MessageBox(new Frame(), getLocalString("WRN_CAPTION"),
                            getLocalString("EXPIRED"), false);
                    theDialog.setVisible(true);
                }
                getPreferences().putInt(sExpireCountKey, nCount);
                getPreferences().put(sVersionKey, GlobalSettings.RELEASE_VERSION);
            } catch (SecurityException e) {

            }
        } else {
            // this version is current, reset the message counter:
            try {
                // When not expired, the counter is cleared so the message appears at once if this
                // release later expires.
                Preferences prefs = Preferences.userRoot();
                prefs.node(sApplicationKey).putInt(sExpireCountKey, 0);
                getPreferences().put(sVersionKey, GlobalSettings.RELEASE_VERSION);
            } catch (SecurityException e) {

            }
        }
    }

    /**
     * The static locale is set to the requested one before the bundle is resolved; the parameter
     * is later reassigned to the bundle's actual locale only for the quality check.
     */
    public void setLocale(Locale theLocale) {
        GlobalSettings.theLocale = theLocale;
        // try to load a locale-specific bundle:
        try {
            theBundle = ResourceBundle.getBundle("MH.JavaFoil.Localized", theLocale);
            // check for a poor substitution, which will not qualify:
            theLocale = theBundle.getLocale();
            int nEmpty = 0;
            // Language adds 1 and country adds 2 when empty, so a score of 3 means both are empty,
            // i.e. only the base bundle matched and the requested locale has no real translation.
            nEmpty += theLocale.getLanguage().length() < 1 ? 1 : 0;
            nEmpty += theLocale.getCountry().length() < 1 ? 2 : 0;
            if (nEmpty == 3)
                // not good enough -> drop out
                throw new MissingResourceException("", this.getClass().getName(), "");
        } catch (MissingResourceException Exception) {
            // nothing found, revert to default (which is "English"):
            theBundle = ResourceBundle.getBundle("MH.JavaFoil.Localized");

            try {
                int nCount = getPreferences().getInt(sMissingLocaleCountKey, 0);
                nCount++;
                getPreferences().putInt(sMissingLocaleCountKey, nCount);
                // The missing-translation notice shows on the 1st, 101st, 201st call and so on,
                // never resetting, so users are not asked on every start.
                if ((nCount % 100) == 1) {
                    MessageBox theDialog = new MessageBox(new Frame(), getLocalString("INFO_CAPTION"),
                            getLocalString("TRANSLAT_3") + "\n \n" + getLocalString("TRANSLAT_4") + "\n" + getLocalString("TRANSLAT_5"),
                            false);
                    theDialog.setVisible(true);
                }
            } catch (SecurityException e) {
            }

        }
    }

    /**
     * Returns null when the key is absent, and callers such as setGUILocale check for null to keep
     * a component's existing text.
     */
    public static String getLocalString(String sKey) {
        String sContent;
        try {
            sContent = theBundle.getString(sKey);
        } catch (MissingResourceException Exception) {
            sContent = null;
        }
        return sContent;
    }
    
    /** try to find a font that fits the current locale/language, especially Chinese */
    public static String getLocaleFontName() {
        // The result is cached per language and recomputed only when the locale's language differs
        // from the one last examined.
        if (!currentLanguage.equals(theLocale.getLanguage())) {
            currentLanguage = theLocale.getLanguage();
            localeFontName = "SansSerif";
            if (currentLanguage.equals("zh")) {
                // look only when necessary
                localeFontName = "Arial Unicode MS";
                char sampleChineseCharacter = '\u4f60';
                GraphicsEnvironment env;
                env = GraphicsEnvironment.getLocalGraphicsEnvironment();
                Font[] allFonts = env.getAllFonts();
                if (allFonts != null) {
                    // Scans fonts in the order the environment returns them and keeps the first
                    // plain one able to render the sample character.
                    for (int i = 0; i < allFonts.length; i++) {
                        if (allFonts[i].canDisplay(sampleChineseCharacter) &&
                                allFonts[i].isPlain()) {
                            localeFontName = allFonts[i].getName();
                            // use the first font that can show a Chinese character:
                            break;
                        }
                    }
                }
            }
        }
        return localeFontName;
    }
    
    /**
     * Draws the caption in 14 point at (x, y) and a 10 point date/time stamp right-aligned to end
     * 30 pixels from the right page edge on the same baseline, underlines both 4 pixels below, and
     * restores the caller's font. Returns the y for the next content line, e.g. y = 50 gives 70.
     */
    public static int PrintHeader(Graphics g, Dimension PageDimension, int x, int y, String Caption) {
        Font f = g.getFont();

        g.setFont(new Font("SansSerif", Font.PLAIN, 14));
        g.drawString(Caption, x, y);

        g.setFont(new Font("SansSerif", Font.PLAIN, 10));
        Date Now = Calendar.getInstance().getTime();
        String sDate = DateFormat.getDateInstance(DateFormat.SHORT, theLocale).format(Now);
        String sTime = DateFormat.getTimeInstance(DateFormat.SHORT, theLocale).format(Now);
        String sLabel = sDate + " / " + sTime;
        g.drawString(sLabel, PageDimension.width - 30 - g.getFontMetrics().stringWidth(sLabel), y);
        g.drawLine(x, y + 4, PageDimension.width - 30, y + 4);
        g.setFont(f);
        return 20 + y;
    }

    /**
     * Centres the credit line horizontally, 30 pixels above the page bottom, in 9 point, then
     * restores the caller's font.
     */
    public static void PrintFooter(Graphics g, Dimension PageDimension) {
        Font f = g.getFont();
        g.setFont(new Font("SansSerif", Font.PLAIN, 9));
        g.drawString(CreatedByJavaFoil, (PageDimension.width - g.getFontMetrics().stringWidth(CreatedByJavaFoil)) / 2,
                PageDimension.height - 30);
        g.setFont(f);
    }

    /** recursively dig into AWT components and replace Label and Button captions with localized captions so we don't need a localized form */
    public static void setGUILocale(Container theContainer) {
        // A component's name serves as the resource key; components without a name are left
        // untranslated and are not descended into.
        int ComponentCount = theContainer.getComponentCount();
        for (int i = 0; i < ComponentCount; i++) {
            Component c = theContainer.getComponent(i);
            String ClassName = c.getClass().getName();
            String sName = c.getName();
            if (sName != null) {
                // ":" means leave the ":" intact at the end
                String sAppend;
                // A leading colon is stripped before lookup and appended to the translated text,
                // e.g. name ":RE" with translation "Reynolds" yields "Reynolds:".
                if (sName.startsWith(":")) {
                    sAppend = ":";
                    sName = sName.substring(1);
                } else
                    sAppend = "";
                // Matching uses the exact class name, so subclasses of these component types do
                // not match any branch.
                if (ClassName.equals("java.awt.Label")) {
                    String sLabel = getLocalString(sName);
                    if (sLabel != null) {
                        ((Label) c).setText(sLabel + sAppend);
                    }
                } else if (ClassName.equals("java.awt.TextField")) {
                    String sLabel = getLocalString(sName);
                    if (sLabel != null) {
                        ((TextField) c).setText(sLabel + sAppend);
                    }
                } else if (ClassName.equals("java.awt.Button")) {
                    String sLabel = getLocalString(sName);
                    if (sLabel != null) {
                        ((Button) c).setLabel(sLabel + sAppend);
                    }
                } else if (ClassName.equals("MH.AeroTools.Util.MHButton")) {
                    String sLabel = getLocalString(sName);
                    if (sLabel != null) {
                        ((MHButton) c).setLabel(sLabel + sAppend);
                    }
                } else if (ClassName.equals("java.awt.Checkbox")) {
                    String sLabel = getLocalString(sName);
                    if (sLabel != null) {
                        ((Checkbox) c).setLabel(sLabel + sAppend);
                    }
                } else if (ClassName.equals("MH.AeroTools.Util.TabButton")) {
                    String sLabel = getLocalString(sName);
                    if (sLabel != null) {
                        ((TabButton) c).setCaption(sLabel + sAppend);
                    }
                } else if (ClassName.equals("MH.AeroTools.Plot.XYCanvas")) {
                    // The canvas is told about the locale change even when its caption key has no
                    // translation.
                    String sLabel = getLocalString(sName);
                    if (sLabel != null) {
                        ((XYCanvas) c).setCaption(sLabel + sAppend);
                    }
                    ((XYCanvas) c).onLocaleChanged();
                } else if (ClassName.equals("MH.AeroTools.Util.TextTable")) {
                    ((TextTable) c).onLocaleChanged();
                } else if (ClassName.equals("MH.AeroTools.Util.ScrolledTable")) {
                    ((ScrolledTable) c).onLocaleChanged();
                } else if (ClassName.equals("java.awt.Panel")) {
                    // go one level deeper:
                    setGUILocale((Container) c);
                }
            }
            // Every child is invalidated, because the changed texts can alter preferred sizes
            // before the container lays out again.
            c.invalidate();
        }
        // redo the layout
        theContainer.doLayout();
    }

    /**
     * Trims whitespace and removes one pair of enclosing double quotes, e.g. "  \"abc\" " becomes
     * abc; a string quoted on one side only keeps its quote.
     */
    public static String StripQuotes(String sString) {
        sString = sString.trim();
        if (sString.startsWith("\"") && sString.endsWith("\"")) {
            sString = sString.substring(1, sString.length() - 1);
        }
        return sString;
    }

    // parse the string s using the specified format, return defaultValue if it cannot be parsed.
    public static int parseWithDefault(String s, NumberFormat theFormat, int defaultValue) {
        int retValue;
        try {
            // NumberFormat.parse reads the longest parsable prefix, so "12abc" gives 12, and
            // intValue truncates a fractional result, e.g. "3.7" gives 3 in a dot-decimal locale.
            retValue = theFormat.parse(s).intValue();
        } catch (ParseException theException) {
            retValue = defaultValue;
        }
        return retValue;
    }

    // parse the string s using the specified format, return defaultValue if it cannot be parsed.
    public static double parseWithDefault(String s, NumberFormat theFormat, double defaultValue) {
        double retValue;
        try {
            retValue = theFormat.parse(s).doubleValue();
        } catch (ParseException theException) {
            retValue = defaultValue;
        }
        return retValue;
    }

    /**
     * When the buffer contains no locale decimal separator, every '.' and ',' is replaced by it,
     * e.g. "1.5" becomes "1,5" under a comma locale. The warning fires whenever the separator is
     * missing, including for "15" with no separator at all, unless bSilent is set.
     */
    public final static String CheckDecimalCharacter(String sBuffer, boolean bSilent) {
        DecimalFormatSymbols theSymbols = new DecimalFormatSymbols(theLocale);
        char cDec = theSymbols.getDecimalSeparator(); // don't want a String here
        // give warning if no appropriate decimal character could be found
        if (sBuffer.indexOf(cDec) == -1) {
            sBuffer = sBuffer.replace('.', cDec);
            sBuffer = sBuffer.replace(',', cDec);
            if (!bSilent) {
                MessageBox mb = new MessageBox(new Frame(), getLocalString("ERR_CAPTION"),
                        getLocalString("ERR_DECIMAL") + " '" + cDec + "'.", false);
                mb.setVisible(true);
            }
        }
        return sBuffer;
    }

    public final static void FillResultsTable(TextTable theTable, double Alfa, double Re, double MachNumber,
                                              double AspectRatio, double Cl, double Cd, double Cm) {
        // adjust size:
        FontMetrics fm = theTable.getFontMetrics(theTable.getFont());
        // One tab step is the width of a padded five-decimal number; the table spans seven such
        // columns plus 8 pixels, and is three ascents tall for two caption rows and one data row.
        int nTabStep = fm.stringWidth("  0.00000  ");
        theTable.setSize(7 * nTabStep + 8, 3 * fm.getAscent());

        theTable.removeAll();
        // Unicode symbols are used here regardless of ScreenCharset.
        theTable.addCaptionRow(sLCAlfa[SYM_UNICODE] + "\t" +
                getLocalString("RE") + "\t" +
                "Mach\t" +
                sUCLamda[SYM_UNICODE] + "\t" +
                getLocalString("CL") + "\t" +
                getLocalString("CD") + "\t" +
                getLocalString("CM"));

        theTable.addCaptionRow("[°]\t[-]\t[-]\t[-]\t[-]\t[-]\t[-]");
        theTable.setTabStep(nTabStep);
        theTable.setAlignment(Label.CENTER);
        StringBuffer sb = new StringBuffer();
        NumberFormat theFormat = NumberFormat.getInstance(theLocale);
        theFormat.setGroupingUsed(false);
        theFormat.setMaximumFractionDigits(3);
        theFormat.setMinimumFractionDigits(3);
        // Alfa is expected in radians and shown in degrees with three decimals; one format object
        // is reused, so its fraction digits are reset before each column.
        sb.append(theFormat.format(Math.toDegrees(Alfa)));
        sb.append("\t");
        theFormat.setMaximumFractionDigits(0);
        theFormat.setMinimumFractionDigits(0);
        sb.append(theFormat.format(Re));
        sb.append("\t");
        theFormat.setMaximumFractionDigits(3);
        theFormat.setMinimumFractionDigits(3);
        sb.append(theFormat.format(MachNumber));
        sb.append("\t");


        // write aspect ratio if known

        theFormat.setMaximumFractionDigits(3);
        theFormat.setMinimumFractionDigits(3);
        // An aspect ratio of exactly zero is shown as infinity, matching the correction methods,
        // which leave two-dimensional values unchanged for aspect ratios of 0.01 or less.
        sb.append((AspectRatio == 0) ? sInfinity[SYM_UNICODE] : theFormat.format(AspectRatio));
        sb.append("\t");

        theFormat.setMaximumFractionDigits(3);
        theFormat.setMinimumFractionDigits(3);
        sb.append(theFormat.format(Cl));
        sb.append("\t");
        theFormat.setMaximumFractionDigits(5);
        theFormat.setMinimumFractionDigits(5);
        // Drag gets five decimals since its values are typically an order of magnitude smaller
        // than lift.
        sb.append(theFormat.format(Cd));
        sb.append("\t");
        theFormat.setMaximumFractionDigits(3);
        theFormat.setMinimumFractionDigits(3);
        sb.append(theFormat.format(Cm));
        theTable.addRow(sb.toString());

        theTable.invalidate();
    }

    /** Correct the lift coefficient for finite aspect ratio and Mach number */
    public final static double LiftForAspectRatio(double dCl, double dAspectRatio, double dMachNumber) {

        double dReturn = dCl;
        if (dAspectRatio > 0.01) {
            // Equals 2/AspectRatio, e.g. 0.25 for an aspect ratio of 8.
            double dGradientRatio = 2 * Math.PI / (Math.PI * dAspectRatio);
            if (dAspectRatio < 4.0) {
                // low aspect ratio
                dReturn /= Math.sqrt(1 - Math.pow(dMachNumber, 2) + Math.pow(dGradientRatio, 2)) + dGradientRatio;
            } else {
                // high aspect ratio
                dReturn /= (Math.sqrt(1 - Math.pow(dMachNumber, 2)) + dGradientRatio);
            }
        }

        return (dReturn);

    }

    // add the induced drag, reduced by ground effect for wing-in-ground vehicles
    public final static double DragForAspectRatio(double dCd, double dCl, double dAspectRatio, double dMachNumber, boolean isWIG, double dHeightOverSpan) {

        double dReturn = dCd;
        if (dAspectRatio > 0.01) {
            // Aspect ratios of 0.01 or less, including the zero meaning infinite span, add no
            // induced drag.
            if (isWIG) {
                // The ground factor 33h^1.5/(1 + 33h^1.5) scales the free-air induced drag; at
                // height/span 0.1 it is about 1.044/2.044 = 0.511, so Cl = 0.5 and aspect ratio 5
                // give about 0.0081 instead of 0.0159.
                dReturn += dCl * dCl / (Math.PI * dAspectRatio) * 33 * Math.pow(dHeightOverSpan, 1.5) / (1 + 33 * Math.pow(dHeightOverSpan, 1.5));
            } else {
                dReturn += dCl * dCl / (Math.PI * dAspectRatio);
            }
        }

        return (dReturn);
    }

    // get an attribute string Name = Value[Postfix]
    public final static String getAttribute(ScrolledTable theTable, String NameKey, String Key, String sPostFix) {
        StringBuffer sb = new StringBuffer();
        // Returns an empty string when the table lacks the attribute, so callers can concatenate
        // the result without checking.
        String s = theTable.getAttribute(Key);
        if (s != null) {
            sb.append(getLocalString(NameKey) + " = ");
            sb.append(s);
            sb.append(sPostFix);
        }
        return sb.toString();
    }

    /**
     * Every preference read and write goes through this one node under the user root, created by
     * the Preferences API on first access.
     */
    public static Preferences getPreferences() {
        return Preferences.userRoot().node(sApplicationKey);
    }

    public static void resetPreferences() {
        try {
            // Clears all keys of the application node, including the expiry and missing-locale
            // counters, so the next start behaves like a first run; any failure leaves the stored
            // values as they were.
            Preferences.userRoot().node(sApplicationKey).clear();
        } catch (Exception e) {
            // ignore
        }
    }

} // end of GlobalSettings class
