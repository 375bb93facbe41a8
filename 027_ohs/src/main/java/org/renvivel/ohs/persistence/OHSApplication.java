/*
 * Bootstraps a Swing desktop application. A lazily created shared instance loads layered property
 * files into the JVM system properties, and instance methods then set the time zone, locale, log
 * level, look and feel, colours and fonts. Static state is shared by every caller: the application
 * names, the config directory names, the font offset and the persistence object. Because of that,
 * the directory setters and setInstance must run before getApplication or askForAuthentication
 * rely on them. Authentication goes through askForAuthentication, which tries the stored password,
 * reconciles the username with the central account record and otherwise prompts, signalling
 * failure with ObjectIOException; ensureAuthenticated turns that into a dialog and a boolean.
 * Startup checks for directories and the database file show a dialog and end the JVM with
 * System.exit(0) when a requirement fails.
 */
package org.renvivel.ohs.persistence;

import java.awt.Color;
import java.awt.Font;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.utilities.SystemFonts;
import org.renvivel.ohs.core.gui.widgets.AuthenticationDialog;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.utilities.FileIOUtils;
import org.renvivel.ohs.core.utilities.OHSConfig;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.core.utilities.SystemStatus;
import org.renvivel.ohs.core.utilities.SystemStatusListener;
import org.renvivel.ohs.dfs.AccountInfo;
import org.renvivel.ohs.dfs.Target;
import org.renvivel.ohs.esoAuthenticator.Authenticator;
import org.renvivel.ohs.instruments.Instrument;
import org.renvivel.ohs.instruments.InstrumentList;

/**
 * Not final, and the constructor is protected, so a subclass can override the protected hooks
 * getConfigFile, loadFileFromResource and getPrivateFile, and can store its own object in
 * instance_.
 */
public class OHSApplication {

   private static final String rcsid = "$Id: OHSApplication.java,v 1.6.4.7 2007-11-06 14:15:54 jdoe Exp $";
   protected static Logger stdlog_ = Logger.getLogger(OHSApplication.class);
   /**
    * Shared instance, created on the first getApplication call when nothing has been stored here
    * yet.
    */
   protected static OHSApplication instance_ = null;
   private static String appFullName_ = "OHS application";
   private static String ohsPropertyFile_ = "ohs.properties";
   private static String ohsCommonConfigDir_ = "config";
   private static String ohsUserConfigDir_ = ".ohs";
   private static String appShortName_ = "OHSapp";
   private static String appVersion_ = "0.0";
   /**
    * Message carried by the ObjectIOException that askForAuthentication throws when a password is
    * empty, rejected or belongs to a deactivated account.
    */
   protected static final String ERROR_MSG = "Operation aborted: no authentication" + 
                  "\n\nPlease check your username and password," + "\nor contact the ESO User Support Group.";
   /**
    * Static persistence back end that askForAuthentication dereferences; it stays null until
    * setInstance is called, so that call must come first.
    */
   private static OHSPersistence persistence_;
   /**
    * Points added to the base text size of 12; static so that the static getFontSize sees the
    * value stored by offsetFontSize.
    */
   private static int fontOffset_ = 0;
   /**
    * Bound used by offsetFontSize: only offsets whose absolute value is below 5 resize the
    * UIManager fonts.
    */
   private final int MAXOFFSET = 5;
   private int fontStyle_ = Font.PLAIN;
   /**
    * Face used for text-entry fonts until setFontFace stores the FONT.FACE value.
    */
   private String fontFace_ = "Monospaced";


  /**
   * Stores the names returned by getFullName, getShortName and getVersion, then sets JVM-wide
   * defaults that affect all later logging, date and number handling: time zone, root log level
   * and locale.
   */
  public void init(String fullname, String shortname, String version) {


    // Set full and short names
    
    appFullName_ = fullname;
    appShortName_ = shortname;
    appVersion_ = version;

    TimeZone tz = TimeZone.getTimeZone("UT");

    // Changes the default for the whole JVM; the logged ID shows which zone the lookup of "UT"
    // actually produced.
    TimeZone.setDefault(tz);
    stdlog_.info("TimeZone is: "+ TimeZone.getDefault().getID());
    
    
    String loglevelVar = System.getProperty("log.level");

    Level logLevel = null;

    // If a log level was set as a system property, use it
    
    if ((loglevelVar == null) || (loglevelVar.length() == 0)) {
      // A missing or empty log.level system property falls back to WARN.
      logLevel = Level.WARN;
      stdlog_.debug("log.level property not found. current log level = <" + logLevel.toString() + ">");
          
    } else {

      // log4j's toLevel returns DEBUG for a string it does not recognise, so a misspelt value such
      // as "warnig" turns on debug output.
      logLevel = Level.toLevel(loglevelVar);
      stdlog_.debug("log.level property = <" + logLevel.toString() + ">");

          
    }
    // Set after the debug messages above, so whether those messages appear depends on the level in
    // force before this call.
    Logger.getRootLogger().setLevel(logLevel); 
    
    Locale.setDefault(Locale.US);
    
  }

  public static void addSystemStatusListener(SystemStatusListener lnr) {
    SystemStatus.addSystemStatusListener(lnr);

  }

  public static void removeSystemStatusListener(SystemStatusListener lnr) {
    SystemStatus.removeSystemStatusListener(lnr);
  }

  public static void fireSystemStatusEvent(int evtType, Object src) {
    SystemStatus.fireSystemStatusEvent(evtType, src);
  }

  protected OHSApplication() {
  }

  /**
   * Creates the shared instance lazily but calls loadEnv on every call, so each call rereads the
   * property files. Keys that are already system properties, including those set by an earlier
   * call, keep their values.
   */
  public static OHSApplication getApplication() {
    if (instance_ == null)
      instance_ = new OHSApplication();
    
    instance_.loadEnv();
    return instance_;
  }

  public void loadEnv() {    
    // Uses the static directory and file names, so setOhsCommonConfigDir, setOhsUserConfigDir and
    // setOhsPropertyFile take effect only if they are called before this.
    loadSystemProperties(getOhsCommonConfigDir(), getOhsUserConfigDir(), getOhsPropertyFile());

  }

  /**
   * Loads configFile into config from the per-user config directory. A false return or any
   * exception is logged and ends the JVM with exit status 0, so callers never continue with a
   * half-loaded config.
   */
  protected void extractAppConfig(OHSConfig config, String configFile) {

     try {
      if (!config.loadConfigFile(configFile, getOhsUserConfigDirPath())) {
        stdlog_.error("Config file  not found: " + configFile);
        System.exit(0);
      }
     } catch (Exception e) {
      
        stdlog_.error("Error in config file ",e);
        System.exit(0);
      
       
    }
   
  }

  /**
   * Loads the system properties from the classloader, the common config dir
   * and the user's .ohs dir; properties loaded later override earlier ones.
   */

  protected void loadSystemProperties(String ohsCommonConfigDir, String ohsUserConfigDir, String ohsPropertyFileName) {

    
    // With the default names this is config/ohs.properties, relative to the working directory. The
    // same File names both the classloader resource and the on-disk file.
    File ohsPropertyFile = new File(ohsCommonConfigDir + File.separator + ohsPropertyFileName);

    InputStream propStream = null;
    Properties prop = new Properties();

    stdlog_.info(" loading system properties ");


    // Loaded first, so that the files on disk can override the packaged values.
    loadPropFromClassLoader(ohsPropertyFile, prop);

    // Hook that returns the file unchanged here; a subclass may point the second layer elsewhere.
    ohsPropertyFile = getConfigFile(ohsPropertyFile);

    loadPropFromDir(ohsPropertyFile, prop);
    
    File ohsDir = new File(getOhsUserConfigDirPath());
    // Third and last layer, <user.home>/.ohs/ohs.properties with the default names; its keys
    // override both earlier layers.
    File ohsPrivateFile = getPrivateFile(ohsDir.getAbsolutePath(), ohsPropertyFileName);
   
    
    if (!ohsDir.exists()) {
      // mkdir creates only the last path element, so the home directory itself must exist;
      // loadPropFromDir below tolerates the private file being absent.
      ohsDir.mkdir();
    }
    
    loadPropFromDir(ohsPrivateFile, prop);

  

    /* take all the properties read and set in system except for
     * the ones that are already set, since the system properties
     * on the command line take precedence over everything else
     */

    Enumeration propList = prop.propertyNames();
    // Example: FONT.FACE=Serif in the common file, FONT.FACE=Dialog in the private file and
    // -DFONT.FACE=Courier on the command line yields Courier; without the -D option it yields
    // Dialog. The trim removes trailing spaces, which Properties.load keeps.
    while (propList.hasMoreElements()) {
    
      String key = (String)propList.nextElement();
      if (System.getProperty(key) == null)
        System.setProperty(key, prop.getProperty(key).trim());
    }

  }
  /**
   * Hook that builds the path of the per-user property file from the directory and file name; a
   * subclass can change it.
   */
  protected File getPrivateFile(String ohsUserConfigDir,String ohsPropertyFile) {
    File ohsPrivateFile = new File(ohsUserConfigDir + File.separator + ohsPropertyFile);
    return ohsPrivateFile;
  }

 
  /**
   * Merges one property file into prop, replacing keys already present. A missing or unreadable
   * file is only logged at debug level and leaves prop as it was.
   */
  private void loadPropFromDir(File ohsPropertyFile, Properties prop) {

 
    InputStream configStream = null;

    try {
  
      configStream =  new FileInputStream(ohsPropertyFile);
      prop.load(configStream);
      stdlog_.info("loading property file " + ohsPropertyFile.getAbsolutePath());
      
    } catch (IOException e) {
      stdlog_.debug("property file " + ohsPropertyFile.getAbsolutePath() + " in current working directory: \n" + e.getMessage());
    } 

    
  }
  
  protected File getConfigFile(File ohsPropertyFile) {
    return ohsPropertyFile;
  }

  /**
   * Merges the classloader copy of the property file into prop; an IOException is logged at debug
   * level and leaves prop unchanged.
   */
  private void loadPropFromClassLoader(File ohsPropertyFile, Properties prop) {
    InputStream propStream = null;
    try {
      // first looks in classloader for the ohs property file
      
      propStream = loadFileFromResource(ohsPropertyFile);
    
      prop.load(propStream);
      
      stdlog_.info("loading property file " + ohsPropertyFile.getAbsolutePath() + " in classloader ");

    } catch (IOException e) {
      stdlog_.debug("property file " + ohsPropertyFile.getAbsolutePath() + " in classloader not found: \n" + e.getMessage());
    
    }
    
  }
  /**
   * Hook that resolves the file's absolute path through FileIOUtils.getResourceStream; a subclass
   * may read from another source.
   */
  protected InputStream loadFileFromResource(File ohsPropertyFile) throws IOException {
    InputStream propStream = FileIOUtils.getResourceStream(ohsPropertyFile.getAbsolutePath());
    return propStream;
  }

  public static Logger getStdlog() {
    return stdlog_;
  }

  /**
   * Stores the static persistence back end shared by every caller; askForAuthentication uses it,
   * so this must run before any authentication.
   */
  public void setInstance(OHSPersistence persistence) {
    persistence_ = persistence;
  }

  /**
   * Return the full name of the application
   */

  public static String getFullName() {
    return appFullName_;
  }


  /**
   * Return the short name of the application
   */

  public static String getShortName() {
    return appShortName_;
  }

  /**
   * Return the version of the application
   */

  public static String getVersion() {
    return appVersion_;
  }
  
  /**
   * This method checks to see if the currently configured database file exists.
   * otherwise, it shows a dialog and exits the application.
   */
  public static void checkDbFileExists() {
    // The error dialog is modal and the JVM exits with status 0 once it is dismissed, so callers
    // continue only when hasDbCfg reports true.
    AppConfig appcfg = AppConfig.getAppConfig();
    if (!appcfg.hasDbCfg()) {
      JOptionPane.showMessageDialog(null, appcfg.getDbCfg().getAbsolutePath() +
                                    " file does not exist" +
                                    "\n" + getShortName() +
                                    " cannot continue",
                                    "File does not exist : " +
                                    appcfg.getDbCfg().getAbsolutePath(),
                                    JOptionPane.ERROR_MESSAGE);
      System.exit(0);
    }

  }

  /**
   * Set the application short name
   *
   * @param shortName the short name of the application
   */
  public static void setShortName(String shortName) {
    appShortName_ = shortName;
  }



  /**
   * Get the Short description of the application
   */

  public static String getShortDesc() {
    // The version appears only when it differs from the default "0.0". For short name OHSapp,
    // version 2.1 and impersonated user X the result is "OHSapp V.2.1 [Impersonated User: X]";
    // with version 0.0 it is "OHSapp [Impersonated User: X]".
    if ((getVersion() != null) && (!appVersion_.equals("0.0"))) 
      return getShortName() + " V." + getVersion() + getImpersonatedUser();
    else
      return getShortName()+ getImpersonatedUser();
  }


  /**
   * Method introduced to retrieve impersonated user when 
   * performing authentication in impersonation mode.
   * This is a local function. 
   * the Title for the main page should now look like:
   *  OBSprep V. x.x [Impersonated User: XXXX]
   * @return val
   */
  private static String getImpersonatedUser() {
    String impersonatedLogo = "";
    // Returns an empty suffix when no Config exists yet, and also when neither impersonation case
    // below applies.
    Config cfg = Config.getCfg();
    if (cfg != null) {
      if (cfg.isServiceModeImpersonation()) {
        // In service-mode impersonation, the configured username itself is shown as the
        // impersonated user.
        impersonatedLogo = setImpersonatorLogo(cfg.getUsername());
      }
      else {
        // the logged-in user is impersonating another user
        if (StringUtils.isNotEmpty(cfg.getLoggedInUser())) {
          impersonatedLogo = setImpersonatorLogo(cfg.getOtherUser());
        }
      }
    }
    return impersonatedLogo;
  }

  /**
   * Builds the bracketed suffix, with a leading space, that getShortDesc appends; it changes no
   * state.
   */
  private static String setImpersonatorLogo(String user) {
    return " [Impersonated User: " + user +  "]";
  }

  /**
   * Will find out if the service mode is in impersonation mode.
   * @param userName String
   * @throws Exception
   */
  public static void setServiceModeImpersonation(String userName) throws
      Exception {
    // Asks the authenticator whether the given username requests impersonation and stores the
    // answer in Config, where getImpersonatedUser reads it; Config.getCfg must already return an
    // instance.
    Authenticator esoAuth = new Authenticator();
    esoAuth.setUsername(userName);
    boolean impersonation = esoAuth.isImpersonationRequested();
    Config.getCfg().setServiceModeImpersonation(impersonation);
  }




  /**
   * Method setDefaultGUIResources
   *
   * Sets the default colors and fonts of the UI elements.
   */

  public void setDefaultGUIResources() {
 
    // UIManager defaults are read when components are created or their UI is updated, so this
    // method has to run before the windows are built.
    UIManager.put("List.background", Color.white);
    UIManager.put("List.selectionBackground", Color.blue.darker() );
    UIManager.put("List.focusCellHighlightBorder", BorderFactory.createLineBorder(Color.yellow));
    UIManager.put("ComboBox.background", Color.white);
    UIManager.put("TextField.background", Color.white);
    UIManager.put("TextArea.background", Color.white);
    UIManager.put("PasswordField.background", Color.white);
    UIManager.put("Table.background", Color.white);
    UIManager.put("Table.textBackground", Color.white);
    UIManager.put("Table.selectionBackground", Color.blue.darker());
    UIManager.put("Table.selectionForeground", Color.white);
    UIManager.put("Table.focusCellHighlightBorder", BorderFactory.createLineBorder(Color.yellow));
    UIManager.put("Tree.background", Color.white);
    UIManager.put("Tree.textBackground", Color.white);
    UIManager.put("Tree.selectionBackground", Color.blue.darker());
    UIManager.put("Tree.selectionForeground", Color.white);
    UIManager.put("Tree.selectionBorderColor", Color.yellow);
    // Tooltips appear immediately and stay visible for 5000 ms.
    ToolTipManager.sharedInstance().setDismissDelay(5000);
    ToolTipManager.sharedInstance().setInitialDelay(0);
      
    // Uses the face, style and offset stored earlier, so setFontFace, setFontStyle and
    // offsetFontSize must be called first. For example, offset 2 with the defaults gives
    // Monospaced, plain, size 14.
    Font textEntryfont = new Font(getFontFace(), getFontStyle(), 12+fontOffset_);
    UIManager.put("TextField.font", textEntryfont);
    UIManager.put("TextArea.font", textEntryfont);
    UIManager.put("List.font", textEntryfont);
    UIManager.put("ComboBox.font", textEntryfont);
    UIManager.put("PasswordField.font", textEntryfont);
    UIManager.put("Table.font", textEntryfont);
    UIManager.put("Tree.font", textEntryfont);
      
  }

  private String getFontFace() {
     return fontFace_;
  }
  
  private int getFontStyle() {
     return fontStyle_;
  }
    
 /**
  * Method to set the font offset from the
  * FONT.SIZE.OFFSET in the ohs.properties file.
  * Only offsets strictly between -MAXOFFSET and MAXOFFSET
  * change the UI font size.
  */ 
  public void offsetFontSize(OHSConfig appcfg) {
    // The offset is stored even when it is out of range. With 7, no UIManager font is resized, yet
    // getFontSize and setDefaultGUIResources use 12 + 7 = 19. With 3 the fonts grow by 3, with -2
    // they shrink by 2, and 0 changes nothing.
    fontOffset_ =  appcfg.getInteger("FONT.SIZE.OFFSET", 0);
    if ((fontOffset_ > 0) && (fontOffset_ < MAXOFFSET)) 
      SystemFonts.increaseUIManagerFontSize(fontOffset_);
    else if ((fontOffset_ < 0) && (fontOffset_ > -MAXOFFSET)) 
      SystemFonts.decreaseUIManagerFontSize(fontOffset_ * -1);
      
  }
   
 /**
  * Method to set the font style from the
  * FONT.STYLE in the ohs.properties file
  * valid values are "PLAIN" (default), "BOLD" or "ITALIC".
  */ 
    
  public void setFontStyle(OHSConfig appcfg) {    
    String fontStyleString = appcfg.getValue("FONT.STYLE");
    // Matching is exact and case-sensitive, so "bold" or any other value gives PLAIN.
    if (fontStyleString.equals("BOLD")) fontStyle_= Font.BOLD;
    else if (fontStyleString.equals("ITALIC")) fontStyle_= Font.ITALIC;      
    else fontStyle_= Font.PLAIN;
  }
  
/**
  * Method to set the font face from the
  * FONT.FACE in the ohs.properties file
  */ 
  public void setFontFace(OHSConfig appcfg) {  
     // The value is stored as is; java.awt.Font falls back to the Dialog family for a face name it
     // does not know.
     fontFace_ = appcfg.getValue("FONT.FACE");  
  }

  /**
   * Static counterpart of the size used in setDefaultGUIResources; it adds the stored offset
   * whether or not offsetFontSize applied it to the UIManager fonts.
   */
  public static int getFontSize() {
     return 12 + fontOffset_;
  }
  /**
   * Uses the platform look and feel, except that Motif is chosen when os.name is exactly HP-UX or
   * Linux. On any of the caught exceptions the error is logged and the previous look and feel
   * stays in place.
   */
  public void setLookAndFeel() {

    try {
      String laf = UIManager.getSystemLookAndFeelClassName();

      if (System.getProperty("os.name").equals("HP-UX"))
        laf = "com.sun.java.swing.plaf.motif.MotifLookAndFeel";
      if (System.getProperty("os.name").equals("Linux"))
        laf = "com.sun.java.swing.plaf.motif.MotifLookAndFeel";
      UIManager.setLookAndFeel(laf);

    } catch (UnsupportedLookAndFeelException e) {
      stdlog_.error("Exception: " + e );
    } catch (ClassNotFoundException e) {
      stdlog_.error("Exception: " + e );
    } catch (InstantiationException e) {
      stdlog_.error("Exception: " + e );
    } catch (IllegalAccessException e) {
      stdlog_.error("Exception: " + e );
    }
  }
  
    public static void initialiseTargetObjectClass() throws IOException {
      // Reads objClass.dat from the configured config directory and gives Target two parallel
      // arrays. Entry i of the tooltips belongs to entry i of the classifications, because both
      // vectors grow together.
      File objClassFile = new File(AppConfig.getAppConfig().getConfigDir(), "objClass.dat");
      Vector<String> classifications = new Vector<>();
      Vector<String> tooltips = new Vector<>();
      initTargetClassifications(objClassFile, classifications, tooltips);
      String[] objClassValues = new String[classifications.size()];
      classifications.copyInto(objClassValues);
      Target.setObjectClassValues(objClassValues);
      String[] tooltipValues = new String[tooltips.size()];
      tooltips.copyInto(tooltipValues);
      Target.setObjectClassTooltips(tooltipValues);

    }

    /**
     * Appends one classification and one tooltip for each accepted line to the caller's vectors.
     * If the file cannot be opened or read, the error is logged and the vectors keep whatever was
     * read so far, possibly nothing; only the final close can throw.
     */
    public static void initTargetClassifications(File targetClassFile, 
                                          Vector<String> classifications,
                                          Vector<String> tooltips) throws IOException {
      BufferedReader rdr = null;
      String objClass = null;
      String ttip = null;
      int start_objClass = 0;
      // The class name is the fixed-width field of characters 0 to 19 after the first colon, kept
      // with its padding.
      int end_objClass = 20;
  
      try {
        rdr = new BufferedReader(new FileReader(targetClassFile));
        for(; ; ) {
          String line = rdr.readLine();
          if(line == null)
            break;
  
          // skip lines without a ':' separator
  
          int index = line.indexOf(':');
          if(index < 0) {
            continue;
          }
          // Only the text after the first ':' counts from here on.
          line = line.substring(index + 1);
          // if it is a blank line, ignore it
          if(line.trim().length() == 0) {
            continue;
          }
          // lines must be longer than the class name field
          if(line.length() <= end_objClass) {
            // At least 21 characters must follow the colon, so that substring(0, 20) cannot fail.
            continue;
          }
          int firstQuote = line.indexOf('"');
          int lastQuote = line.lastIndexOf('"');
          // Lines without any double quote are dropped; a single quote character is enough for a
          // line to be accepted.
          if((firstQuote >= 0) && (lastQuote >= 0)) {
            // Example: after the colon, STAR padded with spaces to 20 characters, followed by
            // Point source in double quotes, gives the class STAR plus its 16 spaces and the
            // tooltip Point source. When the line has only one quote, the tooltip is empty.
            objClass = line.substring(start_objClass, end_objClass);
            ttip = (lastQuote > firstQuote) ? line.substring(firstQuote + 1, lastQuote) : "";
            classifications.addElement(objClass);
            tooltips.addElement(ttip);
          }
        }
      }
      catch(IOException e) {
        stdlog_.error("", e);
      }
      // Runs after the try, so the reader is still closed after a read error; an IOException from
      // close propagates to the caller.
      if(rdr != null) {
        rdr.close();
      }
      return;
    }

    /**
     * Tries the stored password first and returns silently when it authenticates, the account is
     * activated and the central username matches. Otherwise it prompts for a password. Every
     * failure throws ObjectIOException, and persistence_ must have been set with setInstance.
     */
    public static void askForAuthentication(Media device) throws ObjectIOException {
          int accountId = Config.getCfg().getAccountId();
          String userName = Config.getCfg().getUsername();
          String passwd = Config.getCfg().getPassword();
          
          boolean isImpersonation = Config.getCfg().isImpersonationRequested();
          String loggedInUser = Config.getCfg().getLoggedInUser();
          String otherUser = Config.getCfg().getOtherUser();
          // The persistence layer receives the account id and username before any authentication
          // attempt.
          persistence_.setAccountId(accountId);
          persistence_.setUsername(userName);
          
          // First tries to authenticate with the stored passwd. if it fails
          // try to get the user to enter the password

          AccountInfoManager userMap = new AccountInfoManager(persistence_.getStorageManager(device), AppConfig.getAppConfig().getCacheDir());
          // A missing or empty stored password, or one the database rejects, goes straight to the
          // password dialog.
          if ((passwd != null) && (!passwd.equals("")) && 
              persistence_.authenticateUser(device, passwd)) {
            // we can logon to the database, now lets check to see if the account has been reactivated
            AccountInfo centralAccountInfo = userMap.getAccountInfoFromCentralDB(accountId, passwd);
            // A deactivated account aborts at once, without prompting.
            if (!centralAccountInfo.getActivated()) {
              // if it has not been activated, abort.
              throw new ObjectIOException(ERROR_MSG);
            }
            String centralUsername = centralAccountInfo.getUsername();
            // With impersonation, the central username may equal either the logged-in user or the
            // other user; for example, logged-in user A, other user B and central name B returns
            // here.
            if ((!isImpersonation && userName.equals(centralUsername)) || 
                (isImpersonation && (loggedInUser.equals(centralUsername) || otherUser.equals(centralUsername)))) {
              return;
            }
            // The central username differs: the local account record is replaced, the user is told
            // the new name and Config is updated. Control then falls through to the password
            // dialog below.
            userMap.deleteLocalAccountInfo(userName);
            userMap.writeLocalAccountInfo(centralAccountInfo);
            JOptionPane.showMessageDialog(null, "Your username has changed since the last time you connected to ESO\n" +
                                          ". Please use the username \"" +
                                          centralUsername + "\" the next time you login.",
                                          "Changed username",
                                          JOptionPane.WARNING_MESSAGE);
            // Will reset the config and its local variables with the new ones
            Config.getCfg().setAccount(centralAccountInfo);
            
          }
          
          
          AuthenticationDialog authdlg = new AuthenticationDialog(
                      null, "Enter your password",
                      "Please enter your password:", userName
                      );
          
          authdlg.setVisible(true);
          int choice = authdlg.getUserChoice();
          // A choice of 2 or -1 from the dialog aborts with a shorter message than ERROR_MSG.
          if ((choice == 2) || (choice == -1)) {
            throw new ObjectIOException ("Operation aborted: no authentication");
          }
          
          passwd = authdlg.getPassword();
          if ( (passwd == null) || (passwd.equals("")) ) {
            throw new ObjectIOException ( ERROR_MSG );
          }
          // The password is stored in Config before it is verified below.
          Config.getCfg().setPassword(passwd);
          // is the user activated in the central DB
          AccountInfo centralAccountInfo = userMap.getAccountInfoFromCentralDB(accountId, passwd);
          
          // Both the database login and the central activation flag must pass; the central lookup
          // runs before the login check.
          if (!persistence_.authenticateUser(device, passwd) ||
              (!centralAccountInfo.getActivated())) {
            throw new ObjectIOException ( ERROR_MSG );
          }
    }

    /**
     * Returns true only when askForAuthentication returns normally against the database medium. An
     * ObjectAuthorisationException gets a fixed error dialog and any other ObjectIOException goes
     * to ErrorMessages; both return false.
     */
    public static boolean ensureAuthenticated() {
           try {
                askForAuthentication(Media.DBASE);
           } catch (ObjectAuthorisationException e) {
               JOptionPane.showMessageDialog(null, 
                               new Object[]{"Your objects in the ESO database could not be displayed", 
                               "because you have not successfully authenticated"}, 
                               "Authentication Error", 
                               JOptionPane.ERROR_MESSAGE);
                return false;
            } catch (ObjectIOException e) {
              ErrorMessages.announceIOError(null, e);
              return false;
            }
            return true;
    
    }

    /**
     * Runs the same database authentication and the same dialogs as ensureAuthenticated, and
     * returns the same outcome.
     */
    public static boolean isImpersonation() {
           try {
                askForAuthentication(Media.DBASE);
           } catch (ObjectAuthorisationException e) {
               JOptionPane.showMessageDialog(null, 
                               new Object[]{"Your objects in the ESO database could not be displayed", 
                               "because you have not successfully authenticated"}, 
                               "Authentication Error", 
                               JOptionPane.ERROR_MESSAGE);
                return false;
            } catch (ObjectIOException e) {
              ErrorMessages.announceIOError(null, e);
              return false;
            }
            return true;
    
    }

    /**
     * When the instrument directory is missing it is created together with its parent directories;
     * it must be readable, but write access is not required.
     */
    public void checkInstrumentDirectory(AppConfig appcfg) {
        File instDir = new File(appcfg.getInstrumDir());
        checkDirectory(instDir, false, true);
    }
    
    /**
     * Checks, in this order: existence (creating the directory with mkdirs when create is true),
     * read access, then write access when writeAccess is true. Each failure shows a modal error
     * dialog and exits the JVM with status 0, so a normal return means every requested condition
     * held.
     */
    public void checkDirectory(File dir, boolean writeAccess, boolean create) {

      if (!dir.exists()) {
        if (create) {
          if (!dir.mkdirs()) {
            JOptionPane.showMessageDialog(null, 
                                          new Object[] 
                                          { "Directory could not be created", 
                                          "Directory: " + dir.getAbsolutePath(),
                                          " ",
                                          "Cannot continue!"},
                                          "Required directory could not be created", 
                                          JOptionPane.ERROR_MESSAGE);
            System.exit(0);
          } else {
            stdlog_.info("Required directory was created: " + dir.getAbsolutePath());
          }
        } else {
          JOptionPane.showMessageDialog(null, 
                                        new Object[] 
                                        { "Directory does not exist", 
                                        "Directory: " + dir.getAbsolutePath(),
                                        " ",
                                        "Cannot continue!"},
                                        "Required directory does not exist", 
                                        JOptionPane.ERROR_MESSAGE);
          System.exit(0);
        }
      }
      if (!dir.canRead()) {
        JOptionPane.showMessageDialog(null, 
                                      new Object[] 
                                      { "No read permissions for directory", 
                                      "Directory: " + dir.getAbsolutePath(),
                                      " ",
                                      "Cannot continue!"},
                                      "No read permissions", 
                                      JOptionPane.ERROR_MESSAGE);
        System.exit(0);
      }
      if (writeAccess) {
        if (!dir.canWrite()) {
          JOptionPane.showMessageDialog(null, 
                                        new Object[] 
                                        { "No write permissions for directory", 
                                        "Directory: " + dir.getAbsolutePath(),
                                        " ",
                                        "Cannot continue!"},
                                        "No write permissions", 
                                        JOptionPane.ERROR_MESSAGE);
          System.exit(0);
        }
      }
  }
  
  
  /**
   * Display information on invalid instruments found
   */
  public void displayInstrumentErrorInfo() {
      // Lists each instrument whose templates are invalid, with its name, version and template
      // directory, and warns once if at least one was found.
      Instrument[] instrument = InstrumentList.getInstance().getInstrumentList();
      // check instruments for invalid templates
      StringBuffer buf = new StringBuffer();
      for (int i=0; i < instrument.length; i++) {
          if (instrument[i].hasInvalidTemplates()) {
              buf.append("    " +instrument[i].getInstrumentName() + ", v" + instrument[i].getVersion() + 
                         ", location: " + instrument[i].getTSFDirectory() + "\n");
              // Each entry except the one at the last index is followed by a space, which ends up
              // before the next entry's indent.
              if (i < instrument.length - 1) {
                  buf.append(" ");    
              }

          }
      }
      // No dialog appears when every instrument is valid or the list is empty.
      if (buf.length() > 0) {
          JOptionPane.showMessageDialog(null,new Object[] {"The following instrument package(s) \n" +
                                         buf.toString() + "have invalid template signatures.\n"+
                                         " Please use engineering mode to get detailed error report"," ", ""},
                                        "Invalid templates in instrument package(s)",
                                        JOptionPane.WARNING_MESSAGE);    
       }
    }

    /**
     * These protected static setters must be called before getApplication, since it loads the
     * properties immediately.
     */
    protected static void setOhsCommonConfigDir(String ohsCommonConfigDir) {
    ohsCommonConfigDir_ = ohsCommonConfigDir;
    }

    public static String getOhsCommonConfigDir() {
    return ohsCommonConfigDir_;
    }

    protected static void setOhsUserConfigDir(String ohsUserConfigDir) {
    ohsUserConfigDir_ = ohsUserConfigDir;
    }

    public static String getOhsUserConfigDir() {
    return ohsUserConfigDir_;
    }

    public static String getOhsUserConfigDirPath() {
    // With the default names this gives <user.home>/.ohs, which is used both for the private
    // property file and by extractAppConfig.
    String fullPath = System.getProperty("user.home") + File.separator + getOhsUserConfigDir();
    return fullPath;
    }

    protected static void setOhsPropertyFile(String ohsPropertyFile) {
    ohsPropertyFile_ = ohsPropertyFile;
    }

    public static String getOhsPropertyFile() {
    return ohsPropertyFile_;
    }


    /**
     * Check accessibility of the instrument directory. Just give feedback,
     * the instrument classes will take care to deal with the possibility of
     * missing/unreadable files.
     */
    public void checkInstrumentDirectories(AppConfig appCfg) {
        // Unlike checkInstrumentDirectory, a missing directory is not created here; it must
        // already exist and be readable, or checkDirectory ends the JVM.
        String tsfDirName = appCfg.getInstrumDir();

        File tsfDir = new File(tsfDirName);

        // TSF check
        checkDirectory(tsfDir, false, // not creatable => must exist
                false); //do not need write permissions
    }

}  // OHSApplication
