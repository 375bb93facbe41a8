package org.renvivel.ohs.apps;

/**
 * Define keys for quick lookup of property values intended for
 * substitution.
 */
public class OHSKeys {

    // For text substitution in bundles
    public static final String FolderKey = "FOLDER";

    // configuration/key related
    public static final String HomeDirKey = "DIR.HOME";
    /**
     * Configuration keys; their string values must match the names used in the configuration
     * files.
     */
    public static final String ConfigDirKey = "DIR.CONFIG";
    public static final String BaseDirKey = "DIR.BASE";
    /**
     * Used as a name for a configuration subsection rather than a full key.
     */
    public static final String DBDirectSubConfig = "DB";
    public static final String InstFolderKey = "INSTRUMENTS.FOLDER";
    public static final String ExpFolderKey = "IMPEX.FOLDER";
    public static final String CacheFolderKey = "CACHE.FOLDER";
    public static final String DumpFolderKey = "DUMP.DIRECTORY";
    public static final String ParamFolderKey = "PARAMFILE.FOLDER";
    public static final String PafFolderKey = "PAF.DIRECTORY";
    public static final String VersionKey = "VERSION";
    public static final String P2PPServerUrl = "P2PP.SERVER.URL";
    public static final String MaxNameLengthKey = "PERSISTENCE.NAME.LEN";
    public static final String MaxTextLengthKey = "PERSISTENCE.TEXT.LEN";
    public static final String BusObjConfigKey = "PERSISTENCE.OBJCFG";
    public static final String SuperUserKey = "USER.SUPERUSER.ENTITLED";
    public static final String UserOverrideKey = "USER.OVERRIDE";
    public static final String StartAppServerKey = "APPSERVER.START";
    public static final String AppServerNameKey = "APPSERVER.NAME";
    public static final String AppServerPortKey = "APPSERVER.PORT";
    public static final String AppServerDataPortKey = "APPSERVER.DATAPORT";
    public static final String AppServerLogKey = "APPSERVER.LOG";
    public static final String CcsActiveKey = "CCS.ACTIVE";
    // Is a connection to the CCS possible
    public static final String CcsConnEnabledKey = "CCS.CONNECTION.ENABLED";
    public static final String CcsServerNameKey = "CCS.OHS.SERVER.NAME";
    public static final String MaskTrackerEnabledKey = "CCS.MASKTRACKER.ENABLED";
    public static final String DefaultPeriodKey = "PERIOD.DEFAULT";
    
    // ConfigReport Name
    public static final String ConfigReportKey = "CONFIGREPORT";
    public static final String RepositoryConfigReportKey = "REPOSITORYBROWSER.CONFIG.CONFIGMENU";
    public static final String QueueViewConfigReportKey = "QUEUEVIEW.CONFIG.CONFIGMENU";
    /**
     * Unlike the others this key ends in a lower-case member name, so its case must be kept.
     */
    public static final String DefaultConfigReportKey = "QUEUEVIEW.CONFIG.MENUDEFAULT.defaultMenuName";
    
    // Folder for files with window sizes
    public static final String OptionFolderKey = "OPTIONS.FOLDER";
    
    // value indicating if template cloning should enabled in engineering mode
    public static final String EngModeCloningKey = "ENGINEERINGMODE.CLONING";

    // value indicating if refresh queue option is available in OT
    public static final String OTRefreshQueueKey = "OT.REFRESHQUEUE.ENABLED";
    
    /**
     * Key naming whether check-in is allowed under version management.
     */
    public static final String VMCheckInOk = "INSTRUMENTS.VMCHECKINOK";
    
    // VersionManagement support
    public static final String IPVersioningKey = "INSTRUMENTS.IPVERSIONING";
    // start period for IP versioning
    public static final String IPVersioningStartPeriodKey = 
                                          "INSTRUMENTS.IPVERSIONING.STARTPERIOD";
    // define cache folder
    public static final String IPVersioningIPCache = 
                                          "INSTRUMENTS.IPVERSIONING.IPCACHE.FOLDER";
    // if you want the P2PP to work in single IP mode
    public static final String IPVersioningSingleIPModeEnabled = 
                                          "INSTRUMENTS.IPVERSIONING.SINGLEIPMODE";
    // if the latest IP version should be downloaded each time new one released
    public static final String IPVersioningAutodownloadIP = 
        "INSTRUMENTS.IPVERSIONING.IPCACHE.AUTODOWNLOAD";
    
    // can ensure correct IP version used during OB check-in
    public static final String IPVersionsingEnsureCorrectIPVersionOnOBCheckin = 
        "IPVERSIONING.CHECKIN.IPVERSIONCHECK";
    
    /**
     * Proxy host and port are read as separate keys under the APPSERVER prefix.
     */
    public static final String HttpProxyHostKey = "APPSERVER.HTTPPROXYHOST";
    public static final String HttpProxyPortKey = "APPSERVER.HTTPPROXYPORT";
    
    /* Database: USG (Data Dictionary used by users), or TST (test database for observers) */
    public static final String USGDatabase = "USG.DATABASE";
    
    // which folder software servers should copy the packages to
    public static final String IPacManTmpFolderKey = 
        "IPACMAN.TEMPDIR.FOLDER";
    
    /**
     * Key naming the parameter that carries the Strehl ratio in a constraint set.
     */
    public static final String StrehlRatioParamKeyword = "CONSTRAINTSET.STREHLRATIO.PARAM";
    
}
