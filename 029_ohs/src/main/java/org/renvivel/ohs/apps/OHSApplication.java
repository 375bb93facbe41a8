package org.renvivel.ohs.apps;

import java.awt.Color;
import java.awt.Font;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.TimeZone;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import org.apache.log4j.Category;
import org.apache.log4j.Priority;
import org.renvivel.ohs.dfs.Target;
import org.renvivel.ohs.gui.AuthenticationDialog;
import org.renvivel.ohs.gui.utilities.SystemFonts;
import org.renvivel.ohs.instruments.Instrument;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.OHSPersistence;
import org.renvivel.ohs.core.utilities.ObjectIOException;

/**
 * Implements some basic functionalities common to all the applications.
 */
public class OHSApplication 

{
   
    private static final String rcsid = "$Id: OHSApplication.java,v 1.31 2003/07/03 08:49:48 devuser Exp $";
    
    /**
     * The logger is keyed by this class.
     */
    protected static Category stdlog_ = Category.getInstance(OHSApplication.class);
    
    /**
     * Set by the constructor, so it holds the most recently constructed application, or null
     * before any is built.
     */
    private static OHSApplication instance_ = null;
    
    /**
     * Generic way to retrieve the appliation
     */
    public static OHSApplication getApplication() {
        return instance_;
    }

    public static Category getStdlog() {
        return stdlog_;
    }

    // Application names
    private static String appFullName_ = "OHS application";
    private static String appShortName_ = "OHSapp";
    private static String appVersion_ = "0.0";




    /**
     * Initialise an application object whose full name, short name, versionare
     * given.
     *  
     * @param name full name
     * @param sname short name
     * @param version version
     */
    public void init(String name, String sname, String version) {
        // The names are static, so this call changes them for every caller of the static getters.
        appFullName_ = name;
        appShortName_ = sname;
        appVersion_ = version;

        // set a standard time zone for the whole application
        TimeZone.setDefault(TimeZone.getTimeZone("UT"));
        stdlog_.info("TimeZone is: " + TimeZone.getDefault().getID());

        // init log4j
        String level = System.getProperty("log.level");
        // An empty or missing log.level means WARN; any other value goes to Priority.toPriority.
        if (level != null && level.length() != 0) Category.getRoot().setPriority(Priority.toPriority(level)); 
        else Category.getRoot().setPriority(Priority.WARN);
        stdlog_.info("log.level = <" + level + ">");
    }
    
    public OHSApplication() {
        // Each new instance replaces the one returned by getApplication().
        instance_ = this;
    }

    
    // OHS persistence
    
    private static OHSPersistence persistence_;

    /**
     * Set the persistence instance
     */
    public void setInstance(OHSPersistence persistence) {
        // Must be called before askForAuthentication, which dereferences persistence_ without a
        // null check.
        persistence_ = persistence;
    }

    // get methods
    public static String getFullName() {
        return appFullName_;
    }

    public static String getShortName() {
        return appShortName_;
    }

    public static String getVersion() {
        return appVersion_;
    }

    /**
     * Check if the appname-db.cf correctly exists. If not, abandon the
     * execution of the calling application
     */
    public static void checkDbFileExists() {
        AppConfig
cfg=AppConfig.getAppConfig();
        // Lower-cased short name plus "-db.cf", e.g. short name "P2PP" gives "p2pp-db.cf"; used
        // only in the message text.
        String fName = new String(getShortName()+"-db.cf").toLowerCase();
        if(!cfg.hasDbCfg() ) {
            JOptionPane.showMessageDialog(null, 
                    fName + "file does not exist" + "\n"
                            + getShortName() + " cannot continue", 
                    "File does not exist : " + fName, 
                    JOptionPane.ERROR_MESSAGE);
            // Exits with status 0 even though this is an error stop.
            System.exit(0);
        }
    }

    /**
     * Set the short name of the application
     */
    public static void setShortName(String newShortName) {
        appShortName_ = newShortName;
    }

    /**
     * Short description for designation in messages
     */
    /**
     * The user's private OHS configuration directory (the one the persistence
     * application reads its configuration from).
     */
    public static String getOhsUserConfigDirPath() {
        return org.renvivel.ohs.persistence.OHSApplication.getOhsUserConfigDirPath();
    }

    public static String getShortDesc() {
        // "0.0" is the initial version, treated as no version, so only the short name is shown.
        if (getVersion() == null || appVersion_.equals("0.0"))
            return getShortName();
        return getShortName() + " V." + getVersion();
    }

    /**
     * Set default GUI resources for all OHS widgets.
     *  This method of application should be called once by the main() of each
     * executable, to prepare the standard resources that all components will
     * use.
     */
    public void setDefaultGUIResources() {
        // By default, we want objects to have a white background
        UIManager.put("List.background", Color.white);
        UIManager.put("List.selectionBackground", Color.blue.darker());
        UIManager.put("List.focusCellHighlightBorder", BorderFactory
                .createLineBorder(Color.yellow));
        UIManager.put("ComboBox.background", Color.white);

        UIManager.put("TextField.background", Color.white);
        UIManager.put("TextArea.background", Color.white);
        UIManager.put("PasswordField.background", Color.white);

        UIManager.put("Table.background", Color.white);
        UIManager.put("Table.textBackground", Color.white);
        UIManager.put("Table.selectionBackground", Color.blue.darker());
        UIManager.put("Table.selectionForeground", Color.white);
        UIManager.put("Table.focusCellHighlightBorder", BorderFactory
                .createLineBorder(Color.yellow));

        UIManager.put("Tree.background", Color.white);
        UIManager.put("Tree.textBackground", Color.white);
        UIManager.put("Tree.selectionBackground", Color.blue.darker());
        UIManager.put("Tree.selectionForeground", Color.white);
        UIManager.put("Tree.selectionBorderColor", Color.yellow);
        // Improve tooltip behaviour
        ToolTipManager.sharedInstance().setDismissDelay(5000); // 5 sec. before disappears
        ToolTipManager.sharedInstance().setInitialDelay(0); // begin to appear when necessary

        // Uses the offset from offsetFontSize, so that method must run first for the offset to
        // apply to these fonts.
        Font defaultFont = new Font("Monospaced", Font.PLAIN, 12 + fontOffset_);
        // by default, the text must be written in courier or similar font
        // To read exactly what we wrote.
        UIManager.put("TextField.font", defaultFont);
        UIManager.put("TextArea.font", defaultFont);
        UIManager.put("List.font", defaultFont);
        UIManager.put("ComboBox.font", defaultFont);
        UIManager.put("PasswordField.font", defaultFont);
        UIManager.put("Table.font", defaultFont);
        UIManager.put("Tree.font", defaultFont);
    }

    private static int fontOffset_ = 0;
    /**
     * Bounds are exclusive: only offsets 1 to 4 or -1 to -4 are applied.
     */
    private final int MAXOFFSET = 5;

    public void offsetFontSize(AppConfig cfg) {
        // ONLY ONLY ONLY ONLY ONLY ONLY ONLY ONLY ONLY ONLY
        // ONLY ONLY ONLY ONLY ONLY ONLY ONLY ONLY ONLY ONLY
        // for viewers and similar, not for GUI data input.
        // i.e. only for FitsViewer and similar. 
        String temp = cfg.getValue("FONT.SIZE.OFFSET");
        try {
            if (temp != null && temp.length() > 0) {
                // A value outside that range, e.g. 5 or -7, resets the offset to 0 and changes
                // nothing; a non-numeric value is logged and leaves the offset unchanged.
                fontOffset_ = (new Integer(temp)).intValue();
                if (fontOffset_ > 0 && fontOffset_ < MAXOFFSET)
                    SystemFonts.increaseUIManagerFontSize(fontOffset_);
                else if (fontOffset_ < 0 && fontOffset_ > -MAXOFFSET)
                    SystemFonts.decreaseUIManagerFontSize(fontOffset_ * (-1));
                else
                    fontOffset_ = 0;
            }
        } catch (NumberFormatException e) {
            stdlog_.error(e);
        }
    }

    /**
     * Set the application to use the local operating system look and feel
     */
    public void setLookAndFeel() {

        try {
            String plaf = UIManager.getSystemLookAndFeelClassName();

            // On HP-UX and Linux the Motif look and feel replaces the system default.
            if (System.getProperty("os.name").equals("HP-UX"))
                plaf = "com.sun.java.swing.plaf.motif.MotifLookAndFeel";

            if (System.getProperty("os.name").equals("Linux"))
                plaf = "com.sun.java.swing.plaf.motif.MotifLookAndFeel";
            // Any failure is logged and the current look and feel stays.
            UIManager.setLookAndFeel(plaf);
        } catch (UnsupportedLookAndFeelException exc) {
            stdlog_.error("Exception: " + exc);
        } catch (ClassNotFoundException exc) {
            stdlog_.error("Exception: " + exc);
        } catch (InstantiationException exc) {
            stdlog_.error("Exception: " + exc);
        } catch (IllegalAccessException exc) {
            stdlog_.error("Exception: " + exc);
        }
    }

    /**
     * Reads objClass.dat from the config directory and hands the class values and tooltips to
     * Target as two parallel arrays.
     */
    public static void initialiseTargetObjectClass() throws IOException {
        AppConfig aCfg = AppConfig.getAppConfig();
        File fl = new File(aCfg.getConfigDir(), "objClass.dat");
        Vector cVec = new Vector();
        Vector tipVec = new Vector();

        BufferedReader fReader = null;
        String objCl = null;
        String objClTip = null;

        try {
            fReader = new BufferedReader(new FileReader(fl));
            String line = null;
            int index1, index2;
            while( (line = fReader.readLine()) != null) {
                index1 = line.indexOf(':');
                // Lines without a colon are skipped.
                if (index1 < 0)
                    continue;
                //  Retrieve the remainder of the line, from colon to EOL
                String remain = line.substring(index1 + 1);
                if (remain.trim().length() == 0)
                    continue;
                // Text after the colon must exceed 20 characters: the first 20 are the class
                // value, the part between the first and last double quote is the tooltip.
                if (remain.length() > 20) {
                    index1 = remain.indexOf('"');
                    index2 = remain.lastIndexOf('"');
                    // Lines lacking quotes are dropped whole, so both vectors always grow together
                    // and stay aligned by index.
                    if (index1 >= 0 && index2 >= 0) {
                        //  Quotes have been located.  Retrieve the class
                        // value on the left and the quoted tooltip.
                        objCl = remain.substring(0, 20);
                        objClTip = (index2 > index1) ? remain.substring(index1 + 1, index2) : "";
                        cVec.addElement(objCl);
                        tipVec.addElement(objClTip);
                    }
                }
            }
        } catch (IOException e) {
            // A read failure is logged; lines read so far are still passed to Target.
            stdlog_.error("", e);
        }

        // The reader is closed only here, so an exception other than IOException would leave it
        // open.
        if (fReader != null)
            fReader.close();

        //  Now that all lines have been processed, set both the class values
        // and the tooltips in the Target class.
        String objClArray[] = new String[cVec.size()];
        cVec.copyInto(objClArray);
        Target.setObjectClassValues(objClArray);
        String[] tipArray = new String[tipVec.size()];
        tipVec.copyInto(tipArray);
        Target.setObjectClassTooltips(tipArray);
    }

    /**
     *  Un utilisateur s'authentifie auprès de la base de données. Si le
     * password enregistré manque ou n'est pas accepté, un dialogue s'affiche
     * pour lui permettre de le saisir à nouveau. Si l'opération échoue, une
     * exception est lancée.
     */ 
    public static void askForAuthentication(Media media) throws ObjectIOException
    {
        // Ask for the id and password
        int id = Config.getCfg().getUserName();
        
        String login = null;
        String password = Config.getCfg().getPassword();

        // The numeric user id doubles as the login name shown in the dialog.
        login = String.valueOf(id);
        persistence_.setUserId(id);
        
        // A stored password is tried first; the dialog appears only if it is missing, empty or
        // rejected.
        if((password == null) || (password.equals("")) || (!persistence_.authenticateUser(media, password)))
        {
          // display a panel to ask for your password
          AuthenticationDialog authenticationDialog = new AuthenticationDialog(null,"Enter your password", "Please enter your password:",login);
          authenticationDialog.show();
          
          // Get the user choice
          int userChoice = authenticationDialog.getUserChoice();
          // Cancelling or closing the dialog aborts with an ObjectIOException.
          if ((userChoice == JOptionPane.CANCEL_OPTION)||(userChoice == JOptionPane.CLOSED_OPTION))
            throw new ObjectIOException("Operation aborted: no authentication");
          else
          {
            // The new password is saved in Config before it is checked, so a rejected password
            // stays stored.
            password = authenticationDialog.getPassword();
            if ((password == null) || (password.equals(""))) {
                throw new ObjectIOException(OHSApplication.ERROR_MSG);
            }
            
            // store the password in Config
            Config.getCfg().setPassword(password);
            
            if (!persistence_.authenticateUser(media, password)){
                    throw new ObjectIOException(OHSApplication.ERROR_MSG);
            }
           }
        }
    }

    /**
     * Shown when the entered password is empty or not accepted.
     */
    protected static final String ERROR_MSG = 
        "Operation aborted: no authentication"
            + "\n\nPlease check your username and password,"
            + "\nor contact the ESO User Support Group.";
    
    /**
     * Check accessibility of the instrument directory. Just give feedback,
     * the instrument classes will take care to deal with the possibility of
     * missing/unreadable files.
     */
    public void checkInstrumentDirectories(AppConfig appCfg) {
        // The instrument directory must already exist and be readable; write access is not needed.
        String tsfDirName = appCfg.getInstrumDir();

        File tsfDir = new File(tsfDirName);

        // TSF check
        checkDirectory(tsfDir, false, // not creatable => must exist
                false); //do not need write permissions
    }

    /**
     * Check if path points to an existing readable (and possibly writable)
     * directory and create it if necessary
     */
    public void checkDirectory(File dir, boolean creatable,
            boolean writePermission) {
        // Check for existence
        if (!dir.exists()) {
            // A missing directory is created only if creatable; otherwise, or if creation fails,
            // the application exits.
            if (creatable) {
                if (!dir.mkdirs()) {
                    JOptionPane.showMessageDialog(null, new Object[] {
                            "Directory could not be created", // line 1
                                    "Directory: " + dir.getAbsolutePath(), // line 2
                                    " ", // spacer
                                    "Cannot continue!" }, // line 3
                                    "Required directory could not be created", // title
                                    JOptionPane.ERROR_MESSAGE);
                    System.exit(0);
                } else {
                    JOptionPane.showMessageDialog(null, new Object[] {
                            "Required directory was created: ", // line 1
                                    "Directory: " + dir.getAbsolutePath(), // line 2
                                    "" }, // spacer
                                    "Directory Created", // title
                                    JOptionPane.WARNING_MESSAGE);
                }
            } else {
                JOptionPane.showMessageDialog(null, new Object[] {
                        "Directory does not exist", // line 1
                                "Directory: " + dir.getAbsolutePath(), // line 2
                                " ", // spacer
                                "Cannot continue!" }, // line 3
                                "Required directory does not exist", // title
                                JOptionPane.ERROR_MESSAGE);
                // Every failed check exits with status 0 after the dialog.
                System.exit(0);
            }
        }
        // Check for read permission
        if (!dir.canRead()) {
            JOptionPane.showMessageDialog(null, new Object[] {
                    "No read permissions for directory", // line 1
                            "Directory: " + dir.getAbsolutePath(), // line 2
                            " ", // spacer
                            "Cannot continue!" }, // line 3
                            "No read permissions", // title
                            JOptionPane.ERROR_MESSAGE);
            System.exit(0);
        }

        // Optional check of write permission
        if (writePermission) {
            // Write access is checked only when requested, after the read check has passed.
            if (!dir.canWrite()) {
                JOptionPane.showMessageDialog(null, new Object[] {
                        "No write permissions for directory", // line 1
                                "Directory: " + dir.getAbsolutePath(), // line 2
                                " ", // spacer
                                "Cannot continue!" }, // line 3
                                "No write permissions", // title
                                JOptionPane.ERROR_MESSAGE);
                System.exit(0);
            }
        }
    }

    public void displayInstrumentErrorInfo()
    {
        Instrument[] tempInstruments = InstrumentList.getInstance().getInstrumentList();
        StringBuffer errorString = new StringBuffer();
        for (int i=0; i<tempInstruments.length; i++ ) {
            if (tempInstruments[i].hasInvalidTemplates()) {
                errorString.append("    "+
                        tempInstruments[i].getInstrumentName()+", v"+
                        tempInstruments[i].getVersion()+", location: "+
                        tempInstruments[i].getTSFDirectory()+"\n");
                // Adds a space before the next entry unless this is the last instrument.
                if (i<tempInstruments.length-1)
                    errorString.append(" ");
            }
        }
        // The warning appears only if at least one instrument has invalid templates.
        if (errorString.length()>0) {
        JOptionPane.showMessageDialog(null, 
                new Object[] {
                        "The following instrument package(s) \n"+
                            errorString.toString()+
                            "have invalid template signatures.\n"+
                            " Please use engineering mode to get detailed error report",
                            " ","" },
                            "Invalid templates in instrument package(s)",
                            JOptionPane.WARNING_MESSAGE);
        }
    }
    
}
