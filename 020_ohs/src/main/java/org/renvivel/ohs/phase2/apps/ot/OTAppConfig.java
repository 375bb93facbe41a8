/*
 * Gives the application uniform access to its configuration. Most getters read a key from the
 * shared Configuration store, and many cache the result in an instance field on the first call, so
 * later changes to that key go unseen. One instance is published through setAppConfig and
 * getAppConfig. The per-class ObjConfig table, the instrument rank list, the telescope preference
 * and its listeners are static and shared. setStandardOTConfigurationKeys writes default keys;
 * folder getters pass values through prependBase to get absolute paths; role checks need
 * setAccount; icons load lazily from class loader resources named in configuration.
 */
package org.renvivel.ohs.phase2.apps.ot;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.prefs.Preferences;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.utilities.ImageUtils;
import org.renvivel.ohs.core.utilities.ObjConfig;
import org.renvivel.ohs.dal.utils.DecryptingPlaceholderConfigurer;
import org.renvivel.ohs.dal.utils.configuration.BooleanParameter;
import org.renvivel.ohs.dal.utils.configuration.Configuration;
import org.renvivel.ohs.dal.utils.configuration.IntParameter;
import org.renvivel.ohs.dal.utils.configuration.Parameter;
import org.renvivel.ohs.dal.utils.configuration.StringListParameter;
import org.renvivel.ohs.dal.utils.configuration.StringParameter;
import org.renvivel.ohs.dfs.phase2.AccountInfoInterface;

/**
 * Stores values from the application properties file.
 */
public class OTAppConfig {

    /**
     * Sampling step returned by getStep, fixed at 5 minutes and never read from configuration.
     */
    private static final int VISIBILITY_SAMPLING_MINUTES = 5;

    protected static Logger stdlog_ = Logger.getLogger(OTAppConfig.class);
    /**
     * Written into PERSISTENCE.NAME.LEN by setStandardOTConfigurationKeys, so it is what
     * getPersistenceMaxNameLength reports unless that key is later changed.
     */
    public static final int MAX_NAME_LENGTH = 32;
    /**
     * Written into PERSISTENCE.TEXT.LEN by setStandardOTConfigurationKeys as the default for
     * getPersistenceMaxTextLength.
     */
    public static final int MAX_TEXT_LENGTH = 240;
    public static final long EVENT_DELAY = 1000L;
    /**
     * Value that isVltiTelescope compares with the stored telescope preference.
     */
    private static final String VLTI_TELESCOPE = "VLTI";
    /**
     * Key under which the selected telescope is kept in the preferences node, and the property
     * name carried by the events from setTelescope.
     */
    public final static String TELESCOPE = "telescope";
    /**
     * Shared instance set by setAppConfig; it stays null until then, so static helpers that go
     * through getAppConfig need it set first.
     */
    private static OTAppConfig appConfig;
    /**
     * Column configuration per object class, static so every instance sees the same table; entries
     * are added by putObjCfg under ObjConfig.key.
     */
    private static Hashtable<Class<?>, ObjConfig> objConfig = new Hashtable<Class<?>, ObjConfig>(); 

    // default value
    private String appName = "OT no version";
    /**
     * Source of the account id and the role checks; null until setAccount, so getAccountId and the
     * is...Role methods fail before it is set.
     */
    private AccountInfoInterface account;
    /**
     * This field and the ones that follow are lazy caches: null means not read yet, and each
     * getter fills its field from Configuration on its first call and does not read the key again.
     */
    private String notObs = null;
    private Integer reloadHours = null;
    private String otObs = null;
    private String configDir = null;
    private String homeDir = null;
    private String baseDir = null;
    private Double longitude = null;
    private Double latitude = null;

    /**
     * Overrides the cached longitude, so getLongitude returns this value without parsing
     * OBSERVATORY.LONG; passing null makes the next getLongitude read the configuration again.
     */
    public void setLongitude(final Double longitude) {
        this.longitude = longitude;
    }

    /**
     * Overrides the cached latitude in the same way; null forces a fresh read of OBSERVATORY.LAT.
     */
    public void setLatitude(final Double latitude) {
        this.latitude = latitude;
    }

    private Integer maxFindChart = null;
    private String ccsServer = null;
    private String dbUsername = null;
    private String dbPassword = null;
    private String dbaseServer = null;
    private String phase1Db = null;
    private String optionFolderKey = null;
    private String expFolderKey = null;
    private String fcFolderKey = null;
    private String cacheFolderKey = null;
    private String dumpFolderKey = null;
    private String pafFolderKey = null;
    private String appServerLogKey = null;
    private String paramFolderKey = null;

    /**
     * Full database URL, built once by getUrl.
     */
    private String dbUrl = null;

    private Integer windMin = null;
    private String orangInstPattern = null;
    private Integer orangInstIndex = null;
    private Boolean oTRefreshQueue = null;
    private Integer telescopeConstraintKeyword = null;
    private Boolean isAuditEnabled = null;

    private String phase2Db;

    private String upDb;

    private ImageIcon iconConcatSmall;

    private ImageIcon iconGroupSmall;

    private ImageIcon iconLockOn;

    private ImageIcon iconJustifyRank;

    private ImageIcon iconRefresh;

    private ImageIcon iconReload;

    private ImageIcon iconCompute;

    private ImageIcon iconEsoLogo;

    private ImageIcon iconLockOff;

    private ImageIcon iconTimeLinkSmall;

    private ImageIcon repBrowserIcon;

    private ImageIcon orangIcon;

    private ImageIcon queueIcon;

    private ImageIcon historyIcon;

    private ImageIcon nightRepIcon;

    private ImageIcon failedIcon;

    private ImageIcon iconTime;

    private ImageIcon checkIcon;

    private ImageIcon saveIcon;

    private ImageIcon cancelIcon;

    private ImageIcon esoIcon;

    private ImageIcon concatenationIcon;

    private ImageIcon printIcon;

    private ImageIcon iconOpenSmall;

    private ImageIcon showOBLogIcon;

    private ImageIcon showOBsIcon;

    private Boolean isTestSetup;    

    /**
     * Per-instrument report parameter lists, created and filled lazily by getReportParameterList,
     * holding only instruments whose lookup succeeded.
     */
    private Map<String, List<String>> reportParameterMap;

    private Boolean isEventTimeFromBOB;

    /**
     * Preferences node created lazily by getPrefs; it holds the selected telescope, which persists
     * across runs because Preferences write to the user's backing store.
     */
    static Preferences prefs = null;
    /**
     * Listeners notified by setTelescope in the order they were added; static, so a registration
     * applies whichever instance is current.
     */
    private static List<PropertyChangeListener> propertyListeners = new ArrayList<PropertyChangeListener>();

    /**
     * Starts as an empty array, so getInstrumentRankList returns a zero-length array rather than
     * null before anything is set.
     */
    private static String[] instrumentList = new String[0];

    /**
     * get the preferences
     * 
     * @return the preferences
     */
    public static Preferences getPrefs() {
        // Creates the node for this class's package under the user root once; later calls reuse
        // it.
        if (prefs == null) {
            prefs = Preferences.userNodeForPackage(OTAppConfig.class);
        }
        return prefs;
    }

    /**
     * Returns the shared static table, through which both putObjCfg and getObjCfg(Class) work.
     */
    public Hashtable<Class<?>, ObjConfig> getObjCfg() {
        if (objConfig == null) {
            objConfig = new Hashtable<Class<?>, ObjConfig>();
        }
        return objConfig;
    }

    /**
     * An entry with the same key replaces any earlier one.
     */
    public void putObjCfg(ObjConfig oc) {
        Hashtable<Class<?>, ObjConfig> objCfg = getObjCfg();
        objCfg.put(oc.key, oc);
    }

    /**
     * Lookup is by exact Class, so a subclass does not find its parent's entry; an unregistered
     * class raises IllegalArgumentException naming it.
     */
    public ObjConfig getObjCfg(Class<?> objType) {
        Hashtable<Class<?>, ObjConfig> objCfg = getObjCfg();
        ObjConfig oc = objCfg.get(objType);
        if (oc == null) {
            throw new IllegalArgumentException("getObjCfg: " + objType);
        }
        return oc;
    }

    /**
     * Returns the array held by the registered ObjConfig itself, so changes to it affect every
     * later caller.
     */
    public String[] folderColumnNames(Class<?> objType) {
        return getObjCfg(objType).columnNames;
    }

    public String[] folderColumnProperties(Class<?> objType) {
        return getObjCfg(objType).propertyNames;
    }

    /**
     * 
     * @return the config directory
     */
    public String getConfigDir() {
        // Read once from DIR.CONFIG; later changes to that key are not seen.
        if (configDir == null) {
            configDir = getValue("DIR.CONFIG");
        }
        return configDir;
    }

    /**
     * The OTAppConfig instance.
     * 
     */
    public static OTAppConfig getAppConfig() {
        // Null until setAppConfig has been called.
        return appConfig;
    }

    /**
     * return the home dir
     */
    public String getHomeDir() {
        // Cached after the first read of DIR.HOME; setHomeDir changes only the Configuration
        // entry, not a value already cached here.
        if (homeDir == null) {
            homeDir = getValue("DIR.HOME");
        }
        return homeDir;
    }

    /**
     * The absolute file name of a file obtained by prepending the base dir if the absolute path is not already give.
     * 
     * @param key
     */
    protected String prependBase(String key) {
        // Returns null when the key holds null or an empty string.
        String pathname = getValue(key);
        String ret = null;
        if (pathname != null && pathname.length() > 0) {
            // Only a leading "~/" is expanded: "~/data" with home "/home/u" loses the tilde and
            // becomes "/home/u/data"; forms such as "~user/x" are left as they are.
            if (pathname.indexOf("~/") == 0) {
                // replace the ~/* with the home dir
                pathname = pathname.substring(1);
                pathname = getHomeDir() + pathname;
            }            
            File f = new File(pathname);
            // Relative paths are anchored at DIR.BASE, so "impex" with base "/opt/ot" becomes
            // "/opt/ot/impex"; absolute paths pass through unchanged.
            if (!f.isAbsolute()) {
                String dir = getBaseDir();
                f = new File(dir + File.separator + pathname);
            }
            // getAbsolutePath does not resolve ".." or symbolic links, so "a/../b" keeps its dots
            // in the result.
            ret = f.getAbsolutePath();
        }
        return ret;
    }

    public String getBaseDir() {
        if (baseDir == null) {
            baseDir = getValue("DIR.BASE");
        }
        return baseDir;
    }

    /**
     * Same defaults, with APPSERVER.START set to false.
     */
    public void setStandardOTConfigurationKeys() {
        setStandardOTConfigurationKeys(false);        
    }
    
    /**
     * Writes the default of each standard key into Configuration. Getters that cache read their
     * key only once, so this should run before them; calling it later does not refresh a value
     * already cached.
     */
    public void setStandardOTConfigurationKeys(boolean startAppServer) {
        // create the user.home parameter 
        setConfStringValue("DIR.HOME", System.getProperty("user.home"));
        // create the user.dir parameter 
        setConfStringValue("DIR.BASE", System.getProperty("user.dir"));

        setConfBooleanValue("OT.TEST.CONFIG", false);
        setConfBooleanValue("OT.TEST.BOBTIME", true);

        setConfBooleanValue("APPSERVER.START", startAppServer);

        setConfStringValue("APPNAME", "OT");
        // Relative File paths resolve against the working directory at the time of this call, so
        // these keys store absolute paths, which prependBase later returns unchanged.
        setConfStringValue("IMPEX.FOLDER", new File("impex").getAbsolutePath());
        setConfStringValue("FC.FOLDER", new File(System.getProperty("user.dir")).getAbsolutePath());
        setConfStringValue("CACHE.FOLDER", new File("cache").getAbsolutePath());
        setConfStringValue("DUMP.DIRECTORY", new File(System.getProperty("user.dir")).getAbsolutePath());
        setConfStringValue("PARAMFILE.FOLDER", new File(System.getProperty("user.dir")).getAbsolutePath());
        setConfStringValue("PAF.DIRECTORY", new File(System.getProperty("user.home")).getAbsolutePath());
        setConfStringValue("APPSERVER.LOG", new File("logs/appserver.log").getAbsolutePath());
        // Defaults for the persistence length getters, taken from the class constants.
        setConfIntValue("PERSISTENCE.NAME.LEN", Integer.valueOf(MAX_NAME_LENGTH));
        setConfIntValue("PERSISTENCE.TEXT.LEN", Integer.valueOf(MAX_TEXT_LENGTH));

        // functional flags
        setConfBooleanValue("ENGINEERINGMODE.CLONING", false);
        setConfBooleanValue("FC.NOTES.ENABLED", false);
        setConfBooleanValue("README.P2PP.ENABLED", true);

        setConfBooleanValue("FC.SCALED.ENABLED", false);

        // getIPVersionStartPeriod returns 71 unless configuration overrides it.
        setConfIntValue("INSTRUMENTS.IPVERSIONING.STARTPERIOD", 71);
        setConfBooleanValue("INSTRUMENTS.IPVERSIONING", true);

        setConfIntValue("MAX.FINDING.CHARTS", 4);
        setConfIntValue("MAX.FINDING.CHARTSSIZE", 1000000);
        setConfIntValue("OT.RELOAD.HOURS", 12);
        // observatory
        setConfStringValue("OBSERVATORY.LONG", "1.228768");
        setConfStringValue("OBSERVATORY.LAT", "-0.429802");

        // The single string "algorithm" becomes a StringListParameter through Parameter.create.
        setConfStringListValue("ALGORITHM.LIST.CLASS.NAMES", "algorithm");

    }

    /**
     * Handle the plug in for the configuration writer.
     * 
     * @param key
     * @param value
     */
    public void setAccountValue(String key, Integer value) {
        // Same as setConfIntValue but public: the integer parameter for the key is handed to
        // Configuration.setParam.
        IntParameter param = Parameter.create(key, value);
        Configuration.setParam(param);
    }

    /**
     * Handle the plug in for the configuration writer.
     * 
     * @param key
     * @param value
     */
    private void setConfStringValue(String key, String value) {
        // The cast relies on Parameter.create returning an instance of the class it was asked for.
        StringParameter param = (StringParameter) Parameter.create(key, value, StringParameter.class);
        Configuration.setParam(param);
    }

    /**
     * Handle the plug in for the configuration writer.
     * 
     * @param key
     * @param value
     */
    private void setConfStringListValue(String key, String value) {
        StringListParameter param = (StringListParameter) Parameter.create(key, value, StringListParameter.class);
        Configuration.setParam(param);
    }

    /**
     * Handle the plug in for the configuration writer.
     * 
     * @param key
     * @param value
     */
    private void setConfIntValue(String key, Integer value) {
        IntParameter param = Parameter.create(key, value);
        Configuration.setParam(param);
    }

    /**
     * Handle the plug in for the configuration writer.
     * 
     * @param key
     * @param value
     */
    private void setConfBooleanValue(String key, Boolean value) {
        BooleanParameter param = Parameter.create(key, value);
        Configuration.setParam(param);
    }

    /**
     * static setter for the instance
     * 
     * @param cfg
     */
    public static void setAppConfig(OTAppConfig cfg) {
        // Publishes the instance used by getAppConfig, by setTelescope's events and by
        // getMaxReloadingTimeMillisec; a later call replaces it.
        appConfig = cfg;
    }

    /**
     * The application version
     */
    public String getVersion() {
        // Read from application.version on every call.
        return getValue("application.version");
    }

    /**
     * Every string getter goes through here; it returns the value of the StringParameter that
     * Configuration holds for the key.
     */
    protected String getValue(String key) {
        
        StringParameter param = Configuration.getStringParam(key);
        return param.getValue();
    }

    /**
     * Not cached: each call reads PERSISTENCE.NAME.LEN again, so a changed value shows at once.
     */
    public int getPersistenceMaxNameLength() {
        IntParameter intParam = Configuration.getIntParam("PERSISTENCE.NAME.LEN");
        return intParam.getValue();
    }

    public int getPersistenceMaxTextLength() {
        IntParameter intParam = Configuration.getIntParam("PERSISTENCE.TEXT.LEN");
        return intParam.getValue();
    }

    /**
     * Returns the Integer as stored, unlike the int getters, which unbox it.
     */
    public Integer getIntValue(String key) {
        IntParameter intParam = Configuration.getIntParam(key);
        return intParam.getValue();
    }
    
    /**
     * Parsed once; a non-numeric OBSERVATORY.LONG makes Double.valueOf throw
     * NumberFormatException, and since nothing is cached then, the next call tries again.
     */
    public double getLongitude() {
        if (longitude == null) {
            longitude = Double.valueOf(getValue("OBSERVATORY.LONG"));
        }
        return longitude.doubleValue();
    }

    public double getLatitude() {
        if (latitude == null) {
            latitude = Double.valueOf(getValue("OBSERVATORY.LAT"));
        }
        return latitude.doubleValue();
    }

    /**
     * These flag getters read Configuration on every call, with no caching.
     */
    public boolean isIPVersioningEnabled() {
        BooleanParameter param = Configuration.getBooleanParam("INSTRUMENTS.IPVERSIONING");
        return param.getValue().booleanValue();
    }

    /**
     * setStandardOTConfigurationKeys gives INSTRUMENTS.SINGLEIPMODE no default, so it has to come
     * from the loaded properties.
     */
    public boolean isIPVersioningSingleIPMode() {
        BooleanParameter param = Configuration.getBooleanParam("INSTRUMENTS.SINGLEIPMODE");
        return param.getValue().booleanValue();
    }

    public int getIPVersionStartPeriod() {
        IntParameter intParam = Configuration.getIntParam("INSTRUMENTS.IPVERSIONING.STARTPERIOD");
        return intParam.getValue();
    }

    /**
     * Role names are read from configuration on every call.
     */
    public String getOperationsRoleName() {
        return getValue("OPERATIONS_ROLE.NAME");
    }

    public String getUsdRoleName() {
        return getValue("USD_ROLE.NAME");
    }

    public String getSciOpsRoleName() {
        return getValue("SCIOPS_ROLE.NAME");
    }

    /**
     * Read on every call. If the stored value cannot be parsed, the NumberFormatException is
     * logged and 4, matching the standard default, is returned; the initial -1 is never returned.
     */
    public int getMaxFindingCharts() {
        int max = -1;
        try {
            IntParameter intParam = Configuration.getIntParam("MAX.FINDING.CHARTS");
            max = intParam.getValue();

        } catch (NumberFormatException e) {
            stdlog_.warn("parameter error: MAX.FINDING.CHARTS.\nValue set to 4 ", e);
            max = 4;
        }
        return max;
    }

    /**
     * Cached after the first read; the standard default is 1000000.
     */
    public int getMaxFindingChartSize() {
        if (maxFindChart == null) {
            IntParameter intParam = Configuration.getIntParam("MAX.FINDING.CHARTSSIZE");
            maxFindChart = intParam.getValue();
        }
        return maxFindChart.intValue();
    }

    /**
     * Not cached: resolved through prependBase on every call, and null when the folder key is
     * empty.
     */
    public String getIPVersionIPCache() {
        return prependBase("INSTRUMENTS.IPVERSIONING.IPCACHE.FOLDER");
    }

    public boolean isReadmeEnabled() {
        BooleanParameter param = Configuration.getBooleanParam("README.P2PP.ENABLED");
        return param.getValue().booleanValue();
    }

    /**
     * 
     * @param isActive
     */
    public void setEngModeClone(boolean isActive) {
        // isCloneModeId reads this key uncached, so the new flag takes effect immediately.
        setConfBooleanValue("ENGINEERINGMODE.CLONING", isActive);
    }

    /**
     * Tests the configuration flag to enable extended cloning.
     * 
     * @return true iff the cloneModeID is enabled
     */
    public boolean isCloneModeId() {
        BooleanParameter param = Configuration.getBooleanParam("ENGINEERINGMODE.CLONING");
        return param.getValue().booleanValue();
    }

    /**
     * 
     * @return true iff ccs has been set up
     */
    public boolean getCCSEnabled() {
        BooleanParameter param = Configuration.getBooleanParam("CCS.CONNECTION.ENABLED");
        return param.getValue().booleanValue();
    }

    /**
     * 
     * @return true iff the notes panel will be used for the FC generation
     */
    public boolean getFCNotesEnabled() {
        BooleanParameter param = Configuration.getBooleanParam("FC.NOTES.ENABLED");
        return param.getValue().booleanValue();
    }

    /**
     * It returns true if the option to display scaled FC is enabled
     * 
     * @return true iff enabled
     */
    public boolean isFCScaled() {
        BooleanParameter param = Configuration.getBooleanParam("FC.SCALED.ENABLED");
        return param.getValue().booleanValue();
    }

    /**
     * Cached after the first read of CCS.OHS.SERVER.NAME.
     */
    public String getCCSServer() {
        if (ccsServer == null) {
            ccsServer = getValue("CCS.OHS.SERVER.NAME");
        }
        return ccsServer;
    }

    /**
     * Get the db user name.
     */
    public String getDbUserName() {
        if (dbUsername == null) {
            dbUsername = getValue("db.user");
        }
        return dbUsername;
    }

    /**
     * The stored value goes through DecryptingPlaceholderConfigurer once; the converted result is
     * cached for the life of the instance.
     */
    public String getDbPassword() {
        if (dbPassword == null) {
            String password = getValue("db.password");
            dbPassword = DecryptingPlaceholderConfigurer.convertEncripted(password);
        }
        return dbPassword;
    }

    public String getDbServer() {
        if (dbaseServer == null) {
            dbaseServer = getValue("db.server");
        }
        return dbaseServer;
    }

    /**
     * Get the Phase I db name.
     */
    public String getDbName(String key) {
        // Passes an empty sub-configuration name; the result is the PHASE1.DATABASE value cached
        // in phase1Db, the same field getPhase1DB fills.
        return getDbName("", key);
    }

    /**
     * Each folder getter below resolves its key through prependBase once and caches the absolute
     * path; a null result is not cached, so an empty key is looked up again on the next call.
     */
    public String getOptionDir() {
        if (optionFolderKey == null) {
            optionFolderKey = prependBase("OPTIONS.FOLDER");
        }
        return optionFolderKey;
    }

    public String getExpDir() {
        if (expFolderKey == null) {
            expFolderKey = prependBase("IMPEX.FOLDER");
        }
        return expFolderKey;
    }

    public String getFcDir() {
        if (fcFolderKey == null) {
            fcFolderKey = prependBase("FC.FOLDER");
        }
        return fcFolderKey;
    }

    public String getCacheDir() {
        if (cacheFolderKey == null) {
            cacheFolderKey = prependBase("CACHE.FOLDER");
        }
        return cacheFolderKey;
    }

    public String getDumpDir() {
        if (dumpFolderKey == null) {
            dumpFolderKey = prependBase("DUMP.DIRECTORY");
        }
        return dumpFolderKey;
    }

    public String getPafDirectory() {
        if (pafFolderKey == null) {
            pafFolderKey = prependBase("PAF.DIRECTORY");
        }
        return pafFolderKey;
    }

    public String getAppServerLog() {
        if (appServerLogKey == null) {
            appServerLogKey = prependBase("APPSERVER.LOG");
        }
        return appServerLogKey;
    }

    public String getParameterDir() {
        if (paramFolderKey == null) {
            paramFolderKey = prependBase("PARAMFILE.FOLDER");
        }
        return paramFolderKey;
    }

    /**
     * 
     * @param new_home_dir
     */
    public void setHomeDir(String new_home_dir) {
        // Only the DIR.HOME entry changes; getHomeDir and any folder getter that has already
        // cached a path keep returning the old value.
        setConfStringValue("DIR.HOME", new_home_dir);
    }

    /**
     * Get the database url.
     */
    public String getUrl() {
        if (dbUrl == null) {
            String server = getValue("db.server");
            String driver = getValue("db.driver");
            String name = getValue("db.name");
            dbUrl = driver + ":" + server + "/" + name;
        }
        return dbUrl;
    }

    /**
     * Get the url for phase2
     */
    public String getPhase2Url() {
        // Same pattern with PHASE2.DATABASE as the name, but rebuilt on every call.
        String server = getValue("db.server");
        String driver = getValue("db.driver");
        String name = getValue("PHASE2.DATABASE");
        String url = driver + ":" + server + "/" + name;
        return url;
    }

    /**
     * Get the Phase I db name.
     */
    protected String getDbName(String subCfg, String key) {
        if (phase1Db == null) {
            phase1Db = getValue("PHASE1.DATABASE");
        }
        return phase1Db;
    }

    /**
     * 
     * @return true iff the usd role prevails
     */
    public boolean isUsdRole() {
        // Needs setAccount first; the role name is read from configuration on each call and the
        // account decides membership.
        Boolean hasRole = account.hasRole(getValue("USD_ROLE.NAME"));
        return hasRole.booleanValue();
    }

    public int getWindLowerLimit() {
        if (windMin == null) {
            // 90 is passed to the lookup as its default for ORANG.WIND.CONSTRAINT.ANGLE; the
            // result is cached.
            IntParameter intParam = Configuration.getIntParam("ORANG.WIND.CONSTRAINT.ANGLE", 90);
            windMin = intParam.getValue();
        }
        return windMin.intValue();
    }

    public String getOrangPattern() {
        if (orangInstPattern == null) {
            orangInstPattern = getValue("ORANG.TODAY.INST.PATTERN");
        }
        return orangInstPattern;
    }

    public int getOrangIndex() {
        if (orangInstIndex == null) {
            // The lookup is given 1 as its default index; the result is cached.
            IntParameter intParam = Configuration.getIntParam("ORANG.TODAY.INST.INDEX", Integer.valueOf("1"));
            orangInstIndex = intParam.getValue();
        }
        return orangInstIndex.intValue();
    }

    /**
     * The sampling step in minutes.
     */
    public Integer getStep() {
        return VISIBILITY_SAMPLING_MINUTES;
    }

    /**
     * Copies the configured list into a new array, so callers can change the array without
     * touching the configuration.
     */
    public static String[] getRangeDuration() {
        StringListParameter listParam = Configuration.getStringListParam("ORANG.DURATION.RANGE");
        List<String> params = listParam.getParams();
        String[] arrayParam = params.toArray(new String[params.size()]);
        return arrayParam;
    }

    /**
     * 
     * @return the entire instrument list as an array
     */
    public static String[] getInstrumentRankList() {
        // Returns the stored array itself, not a copy; setInstrumentRankList keeps the caller's
        // array, so later changes to that array show here.
        return instrumentList;
    }

    /**
     * 
     * @param instruments
     */
    public static void setInstrumentRankList(String[] instruments) {
        instrumentList = instruments;
    }

    /**
     * Cached on first read.
     */
    public boolean isOTRefreshQueue() {
        if (oTRefreshQueue == null) {
            BooleanParameter param = Configuration.getBooleanParam("OT.REFRESHQUEUE.ENABLED");
            oTRefreshQueue = param.getValue();
        }
        return oTRefreshQueue.booleanValue();
    }

    /**
     * 
     * @return the telescope elevation constraint
     */
    public Integer getZenithConstr() {

        if (telescopeConstraintKeyword == null) {
            // 5 is passed to the lookup as its default; the result is cached afterwards.
            IntParameter intParam = Configuration.getIntParam("TELESCOPE.ELEVATION.CONSTRAINT", 5);
            telescopeConstraintKeyword = intParam.getValue();
        }
        return telescopeConstraintKeyword;
    }

    /**
     * 
     * Gets the script file used to initialise Orang.
     * 
     * @return the configured setup script
     */
    public String getInitScript() {

        // Read from ORANG.SETUP on every call.
        String script = getValue("ORANG.SETUP");
        return script;
    }

    /**
     * 
     * @return the log4j configuration file
     */
    public File getLogConfFile() {
        // The path is used as is, so a relative value resolves against the working directory
        // rather than DIR.BASE.
        String value = getValue("LOG4J.CONF.FILE");
        File logFile = new File(value);
        return logFile;
    }

    /**
     * @return Get number of previous minutes, used for calculating timespan for night report.
     */
    public int getNightRepPrevious() {

        // 0 minutes is given as the default; read on every call, as is the future span below.
        IntParameter previousMinutes = Configuration.getIntParam("night.report.previous.default", Integer.valueOf("0"));
        return previousMinutes.getValue();
    }

    /**
     * @return Get number of future minutes, used for calculating timespan for night report.
     */
    public int getNightReFuture() {

        IntParameter futureMinutes = Configuration.getIntParam("night.report.future.default", Integer.valueOf("0"));
        return futureMinutes.getValue();
    }

    /**
     * @return The ORANG observability observable name.
     */
    public String getOrangObsName() {
        if (otObs == null) {
            otObs = getValue("ORANG.OBSERVABLE.NAME");
        }
        return otObs;
    }

    /**
     * @return the interval of time after which ORANG has to be refreshed
     */
    public Integer getOrangReloadHours() {
        // Read once through getIntValue; the standard default is 12.
        if (reloadHours == null) {
            reloadHours = getIntValue("OT.RELOAD.HOURS");
        }
        return reloadHours;
    }

    /**
     * @return the ORANG not-observability observable name.
     */
    public String getOrangNotObsName() {
        if (notObs == null) {
            notObs = getValue("ORANG.NOTOBSERVABLE.NAME");
        }
        return notObs;
    }

    /**
     * @return the name
     */
    public String getAppName() {
        // Returns the field, initially "OT no version"; the APPNAME key written by
        // setStandardOTConfigurationKeys does not change it.
        return appName;
    }

    /**
     * Set the OT/OBE app name
     * 
     * @param name
     */
    public void setAppName(String name) {
        this.appName = name;
    }

    /**
     * 
     * @return the sitecode or null
     */
    public Character getSitecode() {
        // Returns the character stored under SITECODE.
        Character value = Configuration.getCharParam("SITECODE").getValue();
        return value;
    }

    /**
     * 
     * @return yes if G
     */
    public Boolean isGarchingSite() {
        // Compares the SITECODE character with 'G'; any other character gives FALSE.
        Character value = Configuration.getCharParam("SITECODE").getValue();
        if (value.equals(Character.valueOf('G'))) {
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

    /**
     * Get the account id for the application
     */
    public Integer getAccountId() {
        // Needs setAccount first.
        return account.getAccountId();
    }

    /**
     * 
     * @param info
     */
    public void setAccount(AccountInfoInterface info) {
        this.account = info;
    }

    /**
     * Cached on first read.
     */
    public boolean isAuditEnabled() {
        if (isAuditEnabled == null) {
            BooleanParameter param = Configuration.getBooleanParam("AUDIT.ENABLED");
            isAuditEnabled = param.getValue();
        }
        return isAuditEnabled.booleanValue();
    }

    /**
     * Shares the phase1Db cache with getDbName, so whichever runs first fills it for both.
     */
    public String getPhase1DB() {
        if (phase1Db == null) {
            phase1Db = getValue("PHASE1.DATABASE");
        }
        return phase1Db;
    }

    public String getPhase2DB() {
        if (phase2Db == null) {
            phase2Db = getValue("PHASE2.DATABASE");
        }
        return phase2Db;
    }

    public String getUPDB() {
        if (upDb == null) {
            upDb = getValue("USERPORTAL.DATABASE");
        }
        return upDb;
    }

    /**
     * Small concatenation icon
     */
    public ImageIcon getIconConcatSmall() {
        // All icon getters follow one pattern: on the first call the resource path is read from
        // configuration and loaded through ImageUtils from the class loader, and the loaded icon
        // is reused afterwards.
        if (iconConcatSmall == null) {
            String icon = getValue("RESOURCE.ICON.CONCATENATION.SMALL");
            iconConcatSmall = ImageUtils.getImageIconFromClassLoader(icon);
        }
        return iconConcatSmall;
    }

    /**
     * Small group icon
     */
    public ImageIcon getIconGroupSmall() {
        if (iconGroupSmall == null) {
            String icon = getValue("RESOURCE.ICON.GROUP.SMALL");
            iconGroupSmall = ImageUtils.getImageIconFromClassLoader(icon);
        }
        return iconGroupSmall;
    }

    /**
     * @return small icon for lock
     */
    public ImageIcon getIconLockOn() {
        if (iconLockOn == null) {
            String icon = getValue("RESOURCE.ICON.LOCK.ON");
            iconLockOn = ImageUtils.getImageIconFromClassLoader(icon);
        }
        return iconLockOn;
    }

    /**
     * Repository browser icon
     */
    public ImageIcon getRepBrowserIcon() {
        if (repBrowserIcon == null) {
            String icon = getValue("RESOURCE.ICON.REPOSITORY");
            repBrowserIcon = ImageUtils.getImageIconFromClassLoader(icon);
        }
        return repBrowserIcon;
    }

    /**
     * 
     * @return History icon
     */
    public ImageIcon getHistoryIcon() {
        if (historyIcon == null) {
            String icon = getValue("RESOURCE.ICON.HISTORY");
            historyIcon = ImageUtils.getImageIconFromClassLoader(icon);
        }
        return historyIcon;
    }

    /**
     * 
     * @return Night report icon
     */
    public ImageIcon getNightRepIcon() {
        if (nightRepIcon == null) {
            String icon = getValue("RESOURCE.ICON.NIGHTREPORT");
            nightRepIcon = ImageUtils.getImageIconFromClassLoader(icon);
        }
        return nightRepIcon;
    }

    /**
     * @return The queue frame icon
     */
    public ImageIcon getQueueIcon() {
        if (queueIcon == null) {
            String icon = getValue("RESOURCE.ICON.QUEUE");
            queueIcon = ImageUtils.getImageIconFromClassLoader(icon);
        }
        return queueIcon;
    }

    /**
     * Check OB icon
     */
    public ImageIcon getCheckIcon() {
        if (checkIcon == null) {
            String icon = getValue("RESOURCE.ICON.CHECK");
            checkIcon = ImageUtils.getImageIconFromClassLoader(icon);
        }
        return checkIcon;
    }

    /**
     * Save icon
     */
    public ImageIcon getSaveIcon() {
        if (saveIcon == null) {
            // Uses the lowercase key save.icon, unlike the RESOURCE.ICON.* keys of the other
            // icons.
            String icon = getValue("save.icon");
            saveIcon = ImageUtils.getImageIconFromClassLoader(icon);
        }
        return saveIcon;
    }

    /**
     * Cancel icon
     */
    public ImageIcon getCancelIcon() {
        if (cancelIcon == null) {
            String icon = getValue("RESOURCE.ICON.CANCEL");
            cancelIcon = ImageUtils.getImageIconFromClassLoader(icon);
        }
        return cancelIcon;
    }

    public ImageIcon getIconJustifyRank() {
        if (iconJustifyRank == null) {
            String icon = getValue("RESOURCE.ICON.JUSTIFYRANK.SMALL");
            iconJustifyRank = ImageUtils.getImageIconFromClassLoader(icon);
        }
        return iconJustifyRank;
    }

    public ImageIcon getIconRefresh() {
        if (iconRefresh == null) {
            String icon = getValue("RESOURCE.ICON.REFRESH.SMALL");
            iconRefresh = ImageUtils.getImageIconFromClassLoader(icon);
        }
        return iconRefresh;
    }

    public ImageIcon getIconReload() {
        if (iconReload == null) {
            String icon = getValue("RESOURCE.ICON.RELOAD");
            iconReload = ImageUtils.getImageIconFromClassLoader(icon);
        }
        return iconReload;
    }

    public ImageIcon getIconCompute() {
        if (iconCompute == null) {
            String icon = getValue("RESOURCE.ICON.COMPUTE");
            iconCompute = ImageUtils.getImageIconFromClassLoader(icon);
        }
        return iconCompute;
    }

    public ImageIcon getIconEsoLogo() {
        if (iconEsoLogo == null) {
            String icon = getValue("RESOURCE.ICON.ESOLOGO");
            iconEsoLogo = ImageUtils.getImageIconFromClassLoader(icon);
        }
        return iconEsoLogo;
    }

    public ImageIcon getIconLockOff() {
        if (iconLockOff == null) {
            String icon = getValue("RESOURCE.ICON.LOCK.OFF");
            iconLockOff = ImageUtils.getImageIconFromClassLoader(icon);
        }
        return iconLockOff;
    }

    public ImageIcon getIconTimeLinkSmall() {
        if (iconTimeLinkSmall == null) {
            String icon = getValue("RESOURCE.ICON.TIMELINK.SMALL");
            iconTimeLinkSmall = ImageUtils.getImageIconFromClassLoader(icon);
        }
        return iconTimeLinkSmall;
    }

    public ImageIcon getIconOpenSmall() {
        if (iconOpenSmall == null) {
            String icon = getValue("RESOURCE.ICON.OPEN.SMALL");
            iconOpenSmall = ImageUtils.getImageIconFromClassLoader(icon);
        }
        return iconOpenSmall;
    }

    public ImageIcon getOrangIcon() {
        if (orangIcon == null) {
            String icon = getValue("RESOURCE.ICON.ORANG");
            orangIcon = ImageUtils.getImageIconFromClassLoader(icon);
        }
        return orangIcon;
    }

    public ImageIcon getFailedIcon() {
        if (failedIcon == null) {
            String icon = getValue("RESOURCE.ICON.FAILED");
            failedIcon = ImageUtils.getImageIconFromClassLoader(icon);
        }
        return failedIcon;
    }

    public ImageIcon getIconTime() {
        if (iconTime == null) {
            String icon = getValue("RESOURCE.ICON.TIME");
            iconTime = ImageUtils.getImageIconFromClassLoader(icon);
        }
        return iconTime;
    }

    public Icon getEsoIcon() {
        if (esoIcon == null) {
            String icon = getValue("RESOURCE.ICON.ESO");
            esoIcon = ImageUtils.getImageIconFromClassLoader(icon);
        }
        return esoIcon;
    }

    public Icon getIconConcatenation() {
        if (concatenationIcon == null) {
            String icon = getValue("RESOURCE.ICON.CONCATENATION");
            concatenationIcon = ImageUtils.getImageIconFromClassLoader(icon);
        }
        return concatenationIcon;
    }

    public Icon getIconPdf() {
        // The PDF icon is cached in the printIcon field.
        if (printIcon == null) {
            String icon = getValue("RESOURCE.ICON.PDF");
            printIcon = ImageUtils.getImageIconFromClassLoader(icon);
        }
        return printIcon;
    }
    
    public Icon getShowOBs() {
        if (showOBsIcon == null) {
            String icon = getValue("RESOURCE.ICON.SHOWOBS");
            showOBsIcon = ImageUtils.getImageIconFromClassLoader(icon);
        }
        return showOBsIcon;
    }
    
    public Icon getShowOBLog() {
        if (showOBLogIcon == null) {
            String icon = getValue("RESOURCE.ICON.SHOWOBLOG");
            showOBLogIcon = ImageUtils.getImageIconFromClassLoader(icon);
        }
        return showOBLogIcon;
    }    
    
    /**
     * True if OT.TEST.CONFIG is true in your local file.
     * 
     * @return true if set in the property file.
     */
    public boolean isTestEnvSetUp() {
        // false is passed as the default; the value is logged once, on the first call, and then
        // cached.
        if (isTestSetup == null) {
            BooleanParameter param = Configuration.getBooleanParam("OT.TEST.CONFIG", false);
            isTestSetup = param.getValue();
            stdlog_.info("OT.TEST.CONFIG variable set to " + isTestSetup + ". OT in test environment setup.");
        }
        return isTestSetup.booleanValue();
    }

    /**
     * True if OT.TEST.BOBTIME is set.
     * 
     * @return true if set in the property file.
     */
    public boolean isEventTimeFromBOB() {
        if (isEventTimeFromBOB == null) {
            // true is passed as the default; the value is logged and cached on the first call, as
            // in isTestEnvSetUp.
            BooleanParameter param = Configuration.getBooleanParam("OT.TEST.BOBTIME", true);
            isEventTimeFromBOB = param.getValue();
            stdlog_.info("OT.TEST.BOBTIME variable set to " + isEventTimeFromBOB + ". OT in test environment setup.");
        }
        return isEventTimeFromBOB.booleanValue();
    }

    public List<String> getReportParameterList(String instrument) {
        if (reportParameterMap == null) {
            reportParameterMap = new HashMap<String, List<String>>();
        }
        List<String> params = reportParameterMap.get(instrument);
        if (params == null) {
            // Looks up CONFIGREPORT.<instrument>, e.g. CONFIGREPORT.ABC for "ABC". On any
            // exception a warning is logged and null is returned; failures are not cached, so the
            // lookup repeats on the next call.
            try {
                StringListParameter paramList = Configuration.getStringListParam("CONFIGREPORT." + instrument);
                params = paramList.getParams();
                // The list object itself is cached, so later calls for the same instrument return
                // that same list.
                reportParameterMap.put(instrument, params);
            } catch (Exception e) {
                stdlog_.warn("No configuration report for instrument:" + instrument + ". Add configuration in common.properties.");
            }
        }
        return params;
    }

    /**
     * @return Returns the account.
     */
    public AccountInfoInterface getAccount() {
        return account;
    }

    public boolean isSciOpsRole() {
        // Needs setAccount first; membership is decided by the account for the role name read from
        // configuration.
        Boolean hasRole = account.hasRole(getValue("SCIOPS_ROLE.NAME"));
        return hasRole.booleanValue();
    }

    public boolean isOperationsRole() {
        Boolean hasRole = account.hasRole(getValue("OPERATIONS_ROLE.NAME"));
        return hasRole.booleanValue();
    }

    /**
     * Returns the raw OPTIONS.CONFIG.FILE value, not resolved through prependBase as getOptionDir
     * is.
     */
    public String getOptionsFileDir() {
        return getValue("OPTIONS.CONFIG.FILE");
    }
    
    public static boolean isVltiTelescope() {
        // The default is an empty string when no telescope is stored, so the result is false until
        // setTelescope has stored "VLTI".
        String tel = getPrefs().get(TELESCOPE, "");
        if (tel.equals(VLTI_TELESCOPE)) {
            return true;
        }
        return false;
    }

    /**
     * 
     * @return the telescope
     */
    public static String getTelescope() {
        // Empty string when no telescope has been stored.
        return getPrefs().get(TELESCOPE, "");
    }

    /**
     * Sets the selected telescope and notifies the interested listeners.
     * 
     * @param telescope
     */
    public static void setTelescope(String telescope) {
        // The previous value is read before the write so that each event carries both the old and
        // the new value.
        String telescopeOriginal = getTelescope();
        getPrefs().put(TELESCOPE, telescope);
        // Listeners run synchronously on the caller's thread, even when the value did not change.
        // The event source is the instance from getAppConfig; with none set, the
        // PropertyChangeEvent constructor throws IllegalArgumentException after the preference is
        // already written.
        for (Iterator<PropertyChangeListener> iterator = propertyListeners.iterator(); iterator.hasNext();) {
            PropertyChangeListener telescopeListener = iterator.next();
            telescopeListener.propertyChange(new PropertyChangeEvent(getAppConfig(), TELESCOPE, telescopeOriginal, telescope));
        }
    }

    /**
     * 
     * @param objectRegisterd
     */
    public static void addPropertyChangeListener(PropertyChangeListener objectRegisterd) {
        // Duplicates are kept, so a listener added twice receives each event twice.
        propertyListeners.add(objectRegisterd);
    }
    
    /**
     * Get the maximum reloading time in milli-seconds from the Orang parameters
     */
    public static long getMaxReloadingTimeMillisec() {
        // Needs setAppConfig first; 12 hours gives 12 * 1000 * 3600 = 43,200,000 ms.
        Integer orangReloadHours = OTAppConfig.getAppConfig().getOrangReloadHours();
        return orangReloadHours.intValue() * 1000 * 3600;
    }

    /**
     * The list of available telescopes
     */
    public Set<String> getTelescopeSet() {
        // A new TreeSet on each call, so callers may change it freely; it iterates in natural
        // string order: UT1, UT2, UT3, UT4, VISTA, VLTI, VST.
        Set<String> telescopeSet = new TreeSet<String>();
        telescopeSet.add("UT1");
        telescopeSet.add("UT2");
        telescopeSet.add("UT3");
        telescopeSet.add("UT4");
        telescopeSet.add("VLTI");
        telescopeSet.add("VISTA");
        telescopeSet.add("VST");
        return telescopeSet;
    }            

}
