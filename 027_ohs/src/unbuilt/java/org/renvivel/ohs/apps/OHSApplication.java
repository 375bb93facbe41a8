/*
 * Configures a Swing desktop application at startup. It keeps the application names and version,
 * and builds system properties from three sources: a classpath resource, a config-directory file
 * and a per-user file. It also sets the log4j root level and the default time zone, and applies
 * the look and feel, colours and fonts through UIManager. getApplication hands out a single
 * instance and reloads the properties on every call. Font settings read from an OHSConfig are kept
 * in fields that setDefaultGUIResources and getFontSize read later, so those setters must run
 * first. Other helpers check required directories and the database config, load target object
 * classes from a data file, and prompt for a password, either ending the program or throwing
 * ObjectIOException when a check fails.
 */
package org.renvivel.ohs.apps;

import java.awt.Color;
import java.awt.Font;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;
import java.util.TimeZone;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.utilities.SystemFonts;
import org.renvivel.ohs.core.gui.widgets.AuthenticationDialog;
import org.renvivel.ohs.core.utilities.FileIOUtils;
import org.renvivel.ohs.core.utilities.OHSConfig;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.Target;
import org.renvivel.ohs.instruments.Instrument;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.OHSPersistence;

/**
 * This is the OHS Application class
 * <p>
 * It plays a key role in configuring the
 * application
 * <p>
 */

public class OHSApplication {

    private static final String rcsid = "$Id: OHSApplication.java,v 1.50 2004/12/10 08:50:01 devuser Exp $";
    /**
     * Static fields are initialised in text order, and ohsApplicationClass has no initialiser, so
     * it is still null here; the conditional therefore always calls classForName and caches the
     * Class in that field as a side effect.
     */
    protected static Logger stdlog_ = Logger.getLogger( (OHSApplication.ohsApplicationClass == null) ?
                                                        OHSApplication.ohsApplicationClass = classForName("org.renvivel.ohs.apps.OHSApplication") :
                                                        OHSApplication.ohsApplicationClass );
    /**
     * Singleton held for getApplication; it is created lazily on the first call and never
     * replaced.
     */
    protected static OHSApplication instance_ = null;

    private static String appFullName_ = "OHS application";
    private static String ohsPropertyFile_ = "ohs.properties";
    private static String ohsCommonConfigDir_ = "config";
    private static String ohsUserConfigDir_ = ".ohs";
    private static String appShortName_ = "OHSapp";
    private static String appVersion_ = "0.0";
    /**
     * Message carried by ObjectIOException when a password is empty or rejected in
     * askForAuthentication.
     */
    protected final static String ERROR_MSG = "Operation aborted: no authentication\n\n" +
                                              "Please check your username and password,\n" +
                                              "or contact the Acme User Support Group.";
    /**
     * Static, so one persistence object serves every caller of askForAuthentication; it stays null
     * until setInstance is called.
     */
    private static OHSPersistence persistence_;
    /**
     * Static and shared by getFontSize and setDefaultGUIResources; it is stored by offsetFontSize
     * even when outside the range that method acts on.
     */
    private static int fontOffset_ = 0;
    /**
     * Exclusive bound: offsetFontSize only rescales fonts for offsets strictly between -5 and 5.
     */
    private final int MAXOFFSET = 5;
    private int fontStyle_ = Font.PLAIN;
    private String fontFace_ = "Monospaced";

    /**
     * Initialise the OHS Application, specifying
     * the full application name (used for window titles)
     * and the short name (used for texts which appear
     * in the GUI)
     */
    public void init(String appFullName, String appShortName, String appVersion) {
        // These statics are read by getFullName, getShortName, getVersion and getShortDesc, so
        // they change for every caller.
        appFullName_ = appFullName;
        appShortName_ = appShortName;
        appVersion_ = appVersion;

        // Print message regarding the system date and time
        TimeZone.setDefault(TimeZone.getTimeZone("UT"));
        // "UT" is the time-zone id set just above, and the logged value confirms what the JVM
        // accepted.
        stdlog_.info("TimeZone is: " + TimeZone.getDefault().getID());

        // Get log4j log level from system properties, or set the level to default=WARN;
        Level wantedLevel = null;
        // Read from the system properties at call time, so a log.level placed in a property file
        // only counts if getApplication/loadEnv ran before init.
        String levelVal = System.getProperty("log.level");
        if ( (levelVal != null) && (levelVal.length() != 0)) {
            // log4j maps an unrecognised name to its own default level instead of failing.
            wantedLevel = Level.toLevel(levelVal);
            stdlog_.info("log.level property = <" + wantedLevel.toString() + ">");
        }
        else {
            wantedLevel = Level.WARN;
            stdlog_.warn("log.level property not found. current log level = <" + wantedLevel.toString() + ">");
        }

        // Setting the root logger changes the threshold for every logger that has no level of its
        // own.
        Logger.getRootLogger().setLevel(wantedLevel);
    }

    /**
     * Constructor is here to explicitly define
     * it as protected. Note that Clients cannot
     * instantiate an OHSApplication. They
     * must use the factory method getApplication.
     */
    protected OHSApplication() {
    }

    /**
     * Factory method returning the application instance, after loading its environment
     */
    public static OHSApplication getApplication() {
        if (instance_ == null) {
            instance_ = new OHSApplication();
        }
        // loadEnv runs on every call, not only on creation; repeat calls cannot change properties
        // that are already set, because loadSystemProperties never overwrites them.
        instance_.loadEnv();
        return instance_;
    }

    public void loadEnv() {
        loadSystemProperties(getOhsCommonConfigDir(), getOhsUserConfigDir(), getOhsPropertyFile());
    }

    /**
     * Loads system properties from a property file. Property names defined
     * already are kept.
     * @param propertyFile
     */
    protected void loadSystemProperties(String commonDir, String otherDir, String propertyFile) {
        // The name means "the common property file": config/ohs.properties by default, first tried
        // as a classpath resource, then as a file.
        File publicDir = new File(commonDir + File.separator + propertyFile);
        InputStream is = null;
        Properties p = new Properties();
        stdlog_.info(" loading system properties ");
        loadPropFromClassLoader(publicDir, p);
        // Later loads into p overwrite earlier keys, so the precedence is classpath resource, then
        // common file, then user file (highest).
        loadPropFromDir(getConfigFile(publicDir), p);

        // Built from user.home and the user config dir name, e.g. /home/x/.ohs with the defaults.
        File privateDir = new File(getOhsUserConfigDirPath());
        File privateProp = getPrivateFile(privateDir.getAbsolutePath(), propertyFile);
        if (privateDir.exists() == false) {
            // mkdir creates only the last path element; if it fails, the user file simply isn't
            // found and loading continues.
            boolean retVal = privateDir.mkdir();
        }
        loadPropFromDir(privateProp, p);
        // set the defined properties in the system properties
        // unless a value is already defined
        for (java.util.Enumeration names = p.propertyNames(); names.hasMoreElements(); ) {
            String key = (String) names.nextElement();
            if (System.getProperty(key) == null) {
                // Values are trimmed before they are set, so trailing spaces in a file line are
                // dropped; keys are not trimmed.
                System.setProperty(key, p.getProperty(key).trim());
            }
        }
    }

    /**
     * Overridable hook that gives the user property file location from a directory and file name.
     */
    protected File getPrivateFile(String dir, String propertyFile) {
        return new File(dir + File.separator + propertyFile);
    }

    /**
     * Loads the given property file into p, logging when it cannot be read
     */
    private void loadPropFromDir(File privProp, Properties p) {
        InputStream is = null;
        try {
            is = new FileInputStream(privProp);
            p.load(is);
            stdlog_.info("loading property file " + privProp.getAbsolutePath());
        }
        catch (IOException e) {
            stdlog_.info("property file " + privProp.getAbsolutePath() +
                         " in current working directory: \n" + e.getMessage());
        }
    }

    /**
     * allows to override the configuration file name
     * @param privProp
     */
    protected File getConfigFile(File privProp) {
        // Returns the argument unchanged; subclasses override it to read the common properties
        // from a different file.
        return privProp;
    }

    /**
     * Loads the given property file from the classloader into p, logging when it is not found
     */
    private void loadPropFromClassLoader(File publicProp, Properties p) {
        InputStream is = null;
        try {
            // Any IOException from the resource lookup or from the load is caught below and logged
            // at info level, leaving p as it was.
            p.load(loadFileFromResource(publicProp));
            stdlog_.info("loading property file " + publicProp.getAbsolutePath() + " in classloader ");
        }
        catch (IOException e) {
            stdlog_.info("property file " + publicProp.getAbsolutePath() +
                         " in classloader not found: " + "\n" + e.getMessage());
        }
    }

    protected InputStream loadFileFromResource(File file) throws IOException {
        // The resource is looked up by the file's absolute path, so the result depends on the
        // working directory.
        return FileIOUtils.getResourceStream(file.getAbsolutePath());
    }

    /**
     * return the std logger
     */
    public static Logger getStdlog() {
        return stdlog_;
    }

    /**
     * set the supplied persistence implementation
     */
    public void setInstance(OHSPersistence persistence) {
        // Must be called before askForAuthentication, which uses this static field directly.
        persistence_ = persistence;
    }

    /**
     * Get the full name of the application name (e.g.
     * for display in the title of main windows)
     */
    public static String getFullName() {
        return appFullName_;
    }

    /**
     * Get the short name of the application (to be displayed in user messages)
     */
    public static String getShortName() {
        return appShortName_;
    }

    /**
     * Get the version of the application (to be displayed in user messages)
     */
    public static String getVersion() {
        return appVersion_;
    }

    /**
     * Checks that the associated db file exists. If not application  cannot continue
     */
    public static void checkDbFileExists() {
        AppConfig ac = AppConfig.getAppConfig();
        // Used only in the message; e.g. short name "OHSapp" gives "ohsapp-db.cf".
        String dbfile = new String(getShortName() + "-db.cf").toLowerCase();
        if (!ac.hasDbCfg()) {
            JOptionPane.showMessageDialog(
                    null,
                    dbfile + "file does not exist" + "\n" + getShortName() + " cannot continue",
                    "File does not exist : " + dbfile,
                    JOptionPane.ERROR_MESSAGE);
            // Exits with status 0 even though this is an error path.
            System.exit(0);
        }
    }

    /**
     * Set the short name of the application (to be displayed in user messages)
     */
    public static void setShortName(String appShortName) {
        appShortName_ = appShortName;
    }

    /**
     * Get the short name of the application, followed by its version if one is set
     * (to be displayed in user messages)
     */
    public static String getShortDesc() {
        // "0.0" is the default version, so it is treated like an unset version; e.g. "OHSapp" with
        // version "1.2" gives "OHSapp V.1.2".
        if ( (getVersion() == null) || (appVersion_.equals("0.0"))
            ) {
            return getShortName();
        }
        else {
            return getShortName() + " V." + getVersion();
        }
    }

    /**
     * Set the default GUI resources for the user interface
     * <p>
     * This method sets the default values for UI components
     * such as what values to use within dialog boxes or
     * data entry fields
     */
    public void setDefaultGUIResources() {
        // These are UIManager defaults, so they only affect components created after this call.
        javax.swing.UIManager.put("List.background", java.awt.Color.white);
        javax.swing.UIManager.put("List.selectionBackground", java.awt.Color.blue.darker());
        javax.swing.UIManager.put("List.focusCellHighlightBorder", BorderFactory.createLineBorder(java.awt.Color.yellow));

        javax.swing.UIManager.put("ComboBox.background", java.awt.Color.white);

        javax.swing.UIManager.put("TextField.background", java.awt.Color.white);

        javax.swing.UIManager.put("TextArea.background", java.awt.Color.white);

        javax.swing.UIManager.put("PasswordField.background", java.awt.Color.white);

        javax.swing.UIManager.put("Table.background", java.awt.Color.white);

        javax.swing.UIManager.put("Table.textBackground", java.awt.Color.white);

        javax.swing.UIManager.put("Table.selectionBackground", java.awt.Color.blue.darker());
        javax.swing.UIManager.put("Table.selectionForeground", java.awt.Color.white);
        javax.swing.UIManager.put("Table.focusCellHighlightBorder", BorderFactory.createLineBorder(java.awt.Color.yellow));

        javax.swing.UIManager.put("Tree.background", java.awt.Color.white);

        javax.swing.UIManager.put("Tree.textBackground", java.awt.Color.white);

        javax.swing.UIManager.put("Tree.selectionBackground", java.awt.Color.blue.darker());
        javax.swing.UIManager.put("Tree.selectionForeground", java.awt.Color.white);
        javax.swing.UIManager.put("Tree.selectionBorderColor", java.awt.Color.yellow);

        ToolTipManager ttm = ToolTipManager.sharedInstance();
        // The delays are in milliseconds: tooltips appear at once and hide after 5 seconds; the
        // shared manager affects the whole application.
        ttm.setDismissDelay(5000);
        ttm.setInitialDelay(0);

        // Uses whatever setFontFace, setFontStyle and offsetFontSize stored earlier; with offset 2
        // the font is 12 + 2 = 14 points.
        Font font = new Font(getFontFace(), getFontStyle(), 12 + fontOffset_);

        UIManager.put("TextField.font", font);
        UIManager.put("TextArea.font", font);
        UIManager.put("List.font", font);
        UIManager.put("ComboBox.font", font);
        UIManager.put("PasswordField.font", font);
        UIManager.put("Table.font", font);
        UIManager.put("Tree.font", font);
    }

    private String getFontFace() {
        return this.fontFace_;
    }

    private int getFontStyle() {
        return this.fontStyle_;
    }

    public void offsetFontSize(OHSConfig appConfig) {

        // Defaults to 0 when FONT.SIZE.OFFSET is absent, which leaves font sizes untouched.
        fontOffset_ = appConfig.getInteger("FONT.SIZE.OFFSET", 0);
        if ( (fontOffset_ > 0) && (fontOffset_ < MAXOFFSET)) {
            // Example: offset 3 enlarges the UIManager fonts by 3; offset 7 skips both branches,
            // yet getFontSize still returns 12 + 7 = 19.
            SystemFonts.increaseUIManagerFontSize(fontOffset_);
        }
        else if ( (fontOffset_ < 0) && (fontOffset_ > (0 - MAXOFFSET))) {
            // The negative offset is negated because the decrease call takes a positive amount,
            // e.g. -2 becomes 2.
            SystemFonts.decreaseUIManagerFontSize(fontOffset_ * (-1));
        }
    }

    public void setFontStyle(OHSConfig appConfig) {

        String fontStyle = appConfig.getValue("FONT.STYLE");
        // The match is exact and case-sensitive: "bold" or any other value falls through to PLAIN.
        if (fontStyle.equals("BOLD")) {
            fontStyle_ = Font.BOLD;
        }
        else if (fontStyle.equals("ITALIC")) {
            fontStyle_ = Font.ITALIC;
        }
        else {
            fontStyle_ = Font.PLAIN;
        }
    }

    public void setFontFace(OHSConfig appConfig) {
        // Stored as given; a face name that Java doesn't know is resolved by the Font class when
        // setDefaultGUIResources builds the font.
        fontFace_ = appConfig.getValue("FONT.FACE");
    }

    public static int getFontSize() {

        // Static and based on the shared offset, so it reflects the last offsetFontSize call (12
        // points if none was made).
        return 12 + fontOffset_;
    }

    /*  Uses the Motif look and feel on HP-UX and Linux,
        the system look and feel elsewhere */
    public void setLookAndFeel() {
        try {
            String laf = UIManager.getSystemLookAndFeelClassName();
            // os.name is matched exactly; on any other OS the system look and feel is kept.
            if (System.getProperty("os.name").equals("HP-UX")) {
                laf = "com.sun.java.swing.plaf.motif.MotifLookAndFeel";
            }
            if (System.getProperty("os.name").equals("Linux")) {
                laf = "com.sun.java.swing.plaf.motif.MotifLookAndFeel";
            }
            // If any of the caught exceptions occurs, it is logged and the current look and feel
            // stays in place.
            UIManager.setLookAndFeel(laf);
        }
        catch (UnsupportedLookAndFeelException ex) {
            stdlog_.error("Exception: " + ex);
        }
        catch (ClassNotFoundException ex) {
            stdlog_.error("Exception: " + ex);
        }
        catch (InstantiationException ex) {
            stdlog_.error("Exception: " + ex);
        }
        catch (IllegalAccessException ex) {
            stdlog_.error("Exception: " + ex);
        }
    }

    /**
     * Initialise target object class
     */
    public static void initialiseTargetObjectClass() throws IOException {
        // Reads objClass.dat from the application config directory; each useful line looks like
        // "prefix:" followed by a 20-character class field and a quoted tooltip.
        File f = new File(AppConfig.getAppConfig().getConfigDir(), "objClass.dat");
        Vector v = new Vector();
        Vector vTooltip = new Vector();
        BufferedReader br = null;
        String line = null;
        String className = null;
        String tooltip = null;
        try {
            // A missing file throws FileNotFoundException here; it is caught below, br stays null,
            // and empty arrays are published.
            br = new BufferedReader(new FileReader(f));
            while ( (line = br.readLine()) != null) {
                int pos = line.indexOf(":");
                if (pos < 0) {
                    // Lines without a colon are skipped; only text after the first colon is kept.
                    continue;
                }
                line = line.substring(pos + 1);
                // At least 21 characters must follow the colon, because the first 20 are taken as
                // the class field.
                if (line.trim().length() != 0 &&
                    line.length() > 20) {
                    pos = line.indexOf("\"");
                    int pos2 = line.lastIndexOf("\"");
                    if (pos >= 0 && pos2 >= 0) {
                        // The class field is fixed-width and not trimmed, so padding spaces stay
                        // part of the value.
                        className = line.substring(0, 20);
                        // Text between the first and last double quote; with only one quote the
                        // tooltip is empty but the entry is still added.
                        tooltip = (pos2 > pos) ? line.substring(pos + 1, pos2) : "";
                        v.addElement(className);
                        vTooltip.addElement(tooltip);
                    }
                }
            }
        }
        catch (IOException ioe) {
            // On a read error, entries parsed so far are still published below.
            stdlog_.error("", ioe);
        }
        if (br != null) {
            // An IOException from close propagates to the caller through the throws clause.
            br.close();
        }
        String[] classes = new String[v.size()];
        v.copyInto(classes);
        // Both arrays are built from vectors filled in step, so tooltip i belongs to class i.
        Target.setObjectClassValues(classes);
        classes = new String[vTooltip.size()];
        vTooltip.copyInto(classes);
        Target.setObjectClassTooltips(classes);

    }

    /**
     * Check that the supplied username and password is ok
     * <p>
     * If the username and/or password is not ok then throw
     * an ObjectIOException
     * <p>
     */
    public static void askForAuthentication(Media m) throws ObjectIOException {
        // The user name is an int and is passed as the user id before any check.
        int username = Config.getCfg().getUserName();
        String password = Config.getCfg().getPassword();
        persistence_.setUserId(username);

        // Ask for a password when none is stored or the stored one is rejected
        if (password == null || password.equals("") || !persistence_.authenticateUser(m, password)) {
            // Create a dialog
            AuthenticationDialog ad = new AuthenticationDialog(
                    null, "Enter your password", "Please enter your password:", String.valueOf(username));
            // The dialog's result is read only after show returns; the checks below depend on
            // that.
            ad.show();
            int result = ad.getUserChoice();

            // User refused to enter password -> throw Exception
            if ( (result == 2) ||
                (result == -1)
                ) {
                // Thrown with a message that differs from ERROR_MSG, so callers can tell a
                // cancelled prompt apart.
                throw new ObjectIOException("Operation aborted: no authentication");
            }
            password = ad.getPassword();

            // User entered a non-passwd -> throw Exception
            if ( (password == null) ||
                password.equals("")
                ) {
                throw new ObjectIOException(ERROR_MSG);
            }
            // Stored before it is verified, so a later call tries this password first and shows
            // the dialog again if it is rejected.
            Config.getCfg().setPassword(password);

            // Entered password not valid -> throw Exception
            if (!persistence_.authenticateUser(m, password)) {
                throw new ObjectIOException(ERROR_MSG);
            }
            // The silent return when the stored password is accepted and this return both mean
            // success; failures only ever surface as exceptions.
            return;
        }
        // No exception throws by default allows the entrance in OHS
    }

    public void checkInstrumentDirectories(AppConfig appConfig) {
        // Only readability is required, and a missing directory is not created, so the program
        // ends if it is absent.
        checkDirectory(new File(appConfig.getInstrumDir()), false, false);
    }

    /**
     * w demands write permission; create makes missing parents with mkdirs. Any failed check shows
     * an error dialog and exits with status 0.
     */
    public void checkDirectory(File dir, boolean w, boolean create) {
        if (dir.exists() == false) {
            if (create == true) {
                if (dir.mkdirs() == false) {
                    JOptionPane.showMessageDialog(
                            null,
                            new Object[] {
                            "Directory could not be created",
                            "Directory: " + dir.getAbsolutePath(), " ", "Cannot continue!"},
                            "Required directory could not be created",
                            JOptionPane.ERROR_MESSAGE);
                    System.exit(0);
                }
                else {
                    // After a successful creation a warning is shown and the permission checks
                    // below still run.
                    JOptionPane.showMessageDialog(
                            null,
                            new Object[] {
                            "Required directory was created: ",
                            "Directory: " + dir.getAbsolutePath(), ""},
                            "Directory Created",
                            JOptionPane.WARNING_MESSAGE);
                }
            }
            else {
                JOptionPane.showMessageDialog(
                        null,
                        new Object[] {
                        "Directory does not exist",
                        "Directory: " + dir.getAbsolutePath(), " ", "Cannot continue!"},
                        "Required directory does not exist",
                        JOptionPane.ERROR_MESSAGE);
                System.exit(0);
            }
        }
        if (dir.canRead() == false) {
            JOptionPane.showMessageDialog(
                    null,
                    new Object[] {
                    "No read permissions for directory",
                    "Directory: " + dir.getAbsolutePath(), " ", "Cannot continue!"},
                    "No read permissions",
                    JOptionPane.ERROR_MESSAGE);
            System.exit(0);

        }
        if (w == true && dir.canWrite() == false) {
            JOptionPane.showMessageDialog(
                    null,
                    new Object[] {
                    "No write permissions for directory",
                    "Directory: " + dir.getAbsolutePath(), " ", "Cannot continue!"},
                    "No write permissions",
                    JOptionPane.ERROR_MESSAGE);
            System.exit(0);

        }
    }

    public void displayInstrumentErrorInfo() {
        Instrument[] ins = InstrumentList.getInstance().getInstrumentList();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < ins.length; i++)
            if (ins[i].hasInvalidTemplates() == true) {
                // Each entry starts with four spaces; an extra space is added unless this is the
                // last instrument in the whole list, not the last invalid one.
                sb.append("    " + ins[i].getInstrumentName() + ", v" + ins[i].getVersion() + ", location: " + ins[i].getTSFDirectory() + "\n");
                if (i < (ins.length - 1)) {
                    sb.append(" ");
                }
            }
        // The dialog only appears when at least one instrument has invalid templates.
        if (sb.length() > 0) {
            JOptionPane.showMessageDialog(
                    null,
                    new Object[] {
                    "The following instrument package(s) \n" + sb.toString() + "have invalid template signatures.\n Please use engineering mode to get detailed error report",
                    " ", ""
            }, "Invalid templates in instrument package(s)", JOptionPane.WARNING_MESSAGE);
        }
    }

    /**
     * These protected static setters let a subclass change the default names before getApplication
     * runs loadEnv.
     */
    protected static void setOhsCommonConfigDir(String s) {
        ohsCommonConfigDir_ = s;
    }

    public static String getOhsCommonConfigDir() {
        return ohsCommonConfigDir_;
    }

    protected static void setOhsUserConfigDir(String s) {
        ohsUserConfigDir_ = s;
    }

    public static String getOhsUserConfigDir() {
        return ohsUserConfigDir_;
    }

    public static String getOhsUserConfigDirPath() {
        // Built from the user.home system property, so it is independent of the working directory.
        return System.getProperty("user.home") + File.separator + getOhsUserConfigDir();
    }

    protected static void setOhsPropertyFile(String s) {
        ohsPropertyFile_ = s;
    }

    public static String getOhsPropertyFile() {
        return ohsPropertyFile_;
    }

    /**
     * Turns the checked ClassNotFoundException into an Error so it can be used in the static field
     * initialiser above.
     */
    static Class classForName(String className){
        try {
        return Class.forName(className);
        } catch(ClassNotFoundException cnfe){
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }
    /**
     * Caches the Class used for the logger name; it is filled during initialisation of stdlog_.
     */
    static Class ohsApplicationClass;
}
