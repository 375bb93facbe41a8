package org.renvivel.ohs.utilities;

/**
 * A class that simply defines some of the keys used in the OHS.properties file. 
 * It is better to use these values rather than to use hardcoded strings in
 * the source code.  
 */
public class OHSKeys {

  /**
   * The key for finding a folder name.
   */
  public static final String FolderKey = "FOLDER";
  
  /**
   * The key for finding the name of the home directory holding the entire tree 
   * as installed on a system.
   */
  public static final String HomeDirKey = "DIR.HOME";
  
  /**
   * The key for finding the name of the configuration directory that holds 
   * system configuration files.
   */
  public static final String ConfigDirKey = "DIR.CONFIG";
  
  /**
   * The key for finding the name of the base directory above the home directory holding the 
   * entire tree as installed on a system.
   */
  public static final String BaseDirKey = "DIR.BASE";
  
  /**
   * The sub folder of the Config directory (first leg of the InstrumentsKey)
   * from which paf and db are held
   */
  public static final String DBDirectSubConfig =  "DB";  
  
  /**
   * The key for Instrument User p2pp location
   */
  public static final String InstFolderKey = "INSTRUMENTS.FOLDER";

  /**
   * The key forfinding the name of a where administration files are be held
   */
  public static final String ExpFolderKey = "IMPEX.FOLDER";
  
  /**
   * The key for finding the name of a where the caching sub-system may hold information
   */
  public static final String CacheFolderKey = "CACHE.FOLDER";
  
  /**
   * The key for finding the name of a folder where components may dump files 
   * for later diagnostic review
   */
  public static final String DumpFolderKey = "DUMP.DIRECTORY";
  
  /**
   * The key for finding the name of a folder that holds the description 
   * of the parameters bewteen which Specify and P2PP will exchange pafs
   */
  public static final String ParamFolderKey = "PARAMFILE.FOLDER";
  
  /**
   * The key for finding the name of a folder that 
   * holds the PAF dump sections for specify
   */
  public static final String PafFolderKey = "PAF.DIRECTORY";

  /**
   * The key to obtain the version number of the application
   */
  public static final String VersionKey = "VERSION"; 
    
  /**
   * The key for holding the base directory for the P2PP servlet.
   */
  public static final String P2PPServerUrl = "P2PP.SERVER.URL";
  
  /**
   * The maximum number of characters permitted within a 'Persistence', 
   * that is database, Name 
   */
  public static final String MaxNameLengthKey = "PERSISTENCE.NAME.LEN";
  
  /**
   * The maximum number of characters permitted within a 'Persistence', 
   * that is database, Text e.g. Comment
   */
  public static final String MaxTextLengthKey = "PERSISTENCE.TEXT.LEN";
    
  /**
   * the key from which an XML file naming the message classes used in 
   * the CORBA service layer may be retrieved
   */ 
  public static final String BusObjConfigKey = "PERSISTENCE.OBJCFG";
    
  /**
   * The key fort the name of a user that should have super user entitlement
   */
  public static final String SuperUserKey = "USER.SUPERUSER.ENTITLED";
  
  /**
   * The key for the name to override a user read from the properties file
   */
  public static final String UserOverrideKey = "USER.OVERRIDE";
  
  /**
   * The key starting the CORBA application server
   */
  public static final String StartAppServerKey = "APPSERVER.START";
  
  /**
   * The key for retrieving the name of the CORBA server running an 
   * application
   */
  public static final String AppServerNameKey = "APPSERVER.NAME";

  /**
   * The key for retrieving the name of the port to be used by the 
   * CORBA server running an application
   */
  public static final String AppServerPortKey = "APPSERVER.PORT";
  
  /**
   * The key for retrieving the name of the port to be used for LargeContainer transactions
   */
  public static final String AppServerDataPortKey = "APPSERVER.DATAPORT";
  
  /**
   * The key for retrieving the name of the folder or logging 
   * CORBA servers running an application
   */
  public static final String AppServerLogKey = "APPSERVER.LOG";  
  
  /**
   * The key to indicate whether the control system is active
   */
  public static final String CcsActiveKey = "CCS.ACTIVE";

  /**
   * The key to indicate whether the ccs or simulator connection is available
   */
  public static final String CcsConnEnabledKey = "CCS.CONNECTION.ENABLED";
  
  /**
   * The key for returning the (CORBA) name to be used by the P2PP Server
   */
  public static final String CcsServerNameKey = "CCS.OHS.SERVER.NAME";
  
  /**
   * The key to indicate whether the MaskTracker is available
   */
  public static final String MaskTrackerEnabledKey = "CCS.MASKTRACKER.ENABLED";
    
  /**
   * Sets the maximum number of finding charts that can be within a single 
   * mask file held by the CCS
   */
  public static final String MaxFindingChartKey = "MAX.FINDING.CHARTS";
  
  /**
   * If set to true this property disables the checksuming of in mem persistent objects. 
   */
  public static final String CheckSumEnabled = "CHECKSUM.DISABLED";

  /**
   * Set the max size of the concatenated images 
   */
  public static final String MaxFindingChartSize = "MAX.FINDING.CHARTSSIZE";

  /**
   * The folder which holds configuration options.
   */
  public static final String OptionFolderKey = "OPTIONS.FOLDER";
  

  /**
   * The default period to use in selecting B/OBs. 
   */
  public static final String DefaultPeriodKey = "PERIOD.DEFAULT";
  
  /** Setting a key within the properties of OHS component supports the alteration of alternatives 
   * displayed within the configure report menu of the repository browser. This option allows an 
   * exact specification of the menu to be displayed 
   */
  public static final String ConfigReportKey = "CONFIGREPORT";
  
  /**
   * This option lets the repository browser has a different menu 
   */
  public static final String RepositoryConfigReportKey = "REPOSITORYBROWSER.CONFIG.CONFIGMENU";
  
  /**
   * This option lets the queue view have a different menu
   */
  public static final String QueueViewConfigReportKey = "QUEUEVIEW.CONFIG.CONFIGMENU";
  
  /**
   * This option lets one change the default menu for the config report menu
   */
  public static final String DefaultConfigReportKey = "QUEUEVIEW.CONFIG.MENUDEFAULT.defaultMenuName";

    /**
     * If this flag is set a clone menu option will be shown within observation modes. 
     */  
    public static final String EngModeCloningKey = "ENGINEERINGMODE.CLONING";

    /**
     * If this flag is set a refresh queue menu option will be shown. 
     */  
    public static final String OTRefreshQueueKey = "OT.REFRESHQUEUE.ENABLED";
    
    /**
     * if this flag is set then creating observation modes will check whether the instrument package 
     * is valid
     */
    public static final String VMCheckInOk = "INSTRUMENTS.VMCHECKINOK";
    
    /**
     * If exists, implies that IP versioning is in place.
     */
    public static final String IPVersioningKey = "INSTRUMENTS.IPVERSIONING";
    
    /**
     * The period from which IP versioning applies.
     */
    public static final String IPVersioningStartPeriodKey = "INSTRUMENTS.IPVERSIONING.STARTPERIOD";
    
    /**
     * Set this to cache's folder location where archived IP versions can be found.
     */
    public static final String IPVersioningIPCache = "INSTRUMENTS.IPVERSIONING.IPCACHE.FOLDER";

    /**
     * Setting IPVersioningSingleIPModeEnabled to false forcibly disables the 
     * IP Versioning constraint that there must be only one IP version in use. 
     * Setting it to true enables/obeys the constraint where the first check in of 
     * a mode establishes the IP version number across all of a proposal's modes.
     */
    public static final String IPVersioningSingleIPModeEnabled = "INSTRUMENTS.IPVERSIONING.SINGLEIPMODE";
    
    /**
     * Enable checking to download all the old/archived IPs specified in a mode, which are not 
     * present in the IP cache.
     */
    public static final String IPVersioningAutodownloadIP = "INSTRUMENTS.IPVERSIONING.IPCACHE.AUTODOWNLOAD";
    
    /**
     * Enable checking that the IP version numbers within a mode being checked in are the same as those expected in a VM
     */
    public static final String IPVersionsingEnsureCorrectIPVersionOnOBCheckin = "IPVERSIONING.CHECKIN.IPVERSIONCHECK";
    
    /**
     * Key refers to a list of instruments which have no IP. Used for IP version control only.
     */
    public static final String InstrumentsWithNoIP = "INSTRUMENTS.WITHNOIP";
    
    /**
     * The HTTP proxy host.
     */
    public static final String HttpProxyHostKey = "APPSERVER.HTTPPROXYHOST";
    /**
     * The HTTP proxy port.
     */
    public static final String HttpProxyPortKey = "APPSERVER.HTTPPROXYPORT";
    
    /**
     * Set this key to define a set of Periods within which it is constraint compatable 
     * with the next B/OB checkin, for it to inherit this B/OBs constraints.
     */
    public static final String AcceptableCheckinPeriodSet = "APPSERVER.CHECKIN.PERIODS";

    /**
     * This key refers to a URL string that is the string used to form the access URL 
     * of the read-only USG database. 
     */
    public static final String USGDatabase = "USG.DATABASE";
    
    /**
     * This key refers to a folder that be used by the IP management system to create temporary files.
     */
    public static final String IPacManTmpFolderKey = "IPACMAN.TEMPDIR.FOLDER";
    
    /**
     * This key defines a list of user ID/Names who can regard missing IPs during check in of an OB 
     * as an indication to forceably ignore the problem and commit the B/OB to persistent storage.
     */
    public static final String IPacManIgnoreIPList = "IPACMAN.MISSINGIPS.IGNORELIST";
    
    /*
     * Keys referring to OT constraint sets 
     * */
    public static final String CSAirMassParam = "CONSTRAINTSET.AIRMASS.PARAM";
    /**
     * Each constant in this group is the properties key for one constraint set parameter in the
     * OT. The names follow the pattern "CONSTRAINTSET.<name>.PARAM".
     */
    public static final String CSFliParam = "CONSTRAINTSET.FLI.PARAM";
    public static final String CSMoonParam = "CONSTRAINTSET.MOON.PARAM";
    public static final String CSSeeingParam = "CONSTRAINTSET.SEEING.PARAM";
    public static final String CSSkyParam = "CONSTRAINTSET.SKY.PARAM";
    public static final String CSTelTempParam = "CONSTRAINTSET.TELTEMP.PARAM";
    public static final String CSVapourParam = "CONSTRAINTSET.VAPOUR.PARAM";
    public static final String CSStrehlParam = "CONSTRAINTSET.STREHLRATIO.PARAM";

    /* 
     * Keys referring to OT Target information 
     */
    public static final String TargetRAParam = "TARGET.RA.PARAM";
    /**
     * Each constant in this group is the properties key for one target parameter in the OT. The
     * names follow the pattern "TARGET.<name>.PARAM".
     */
    public static final String TargetPropRAParam = "TARGET.PROPRA.PARAM";
    public static final String TargetDecParam = "TARGET.DEC.PARAM";
    public static final String TargetPropDecParam = "TARGET.PROPDEC.PARAM";
    public static final String TargetEquinoxParam = "TARGET.EQUINOX.PARAM";
    public static final String TargetEpochParam = "TARGET.EPOCH.PARAM";
    public static final String TargetColorParam = "TARGET.COLOR.PARAM";
    public static final String TargetMagParam = "TARGET.MAG.PARAM";
    public static final String TargetNameParam = "TARGET.NAME.PARAM";
    
  /**
   * Properties key naming the directory used for VIEWUSR log files.
   */
  public static final String ViewUsrLogFileDir = "VIEWUSR.LOGFILEDIR";
  
  /**
   * Configuration setting that forces the p2pp conversion dialog to be shown, rather than performing the 
   * conversion automatically without answering any questions.
   */
  public static final String ShowConversionDialog = "P2PP.IPVERSIONING.SHOWCONVERSION";
    
}
