package org.renvivel.ohs.apps;

/**
 *
 * Class defining the static strings naming keys for relevant 
 * values within the OHS client configuration information. These
 * are either configuration information which are set by OHS managers
 * or simple constants for communication between elements. 
 *
 * <p> The key's are typically fully defined,
 *     however using StringBuffers when deriving
 *     real key could be an optimizations.
 *
 */

public class OHSKeys {

    /** base key */
    public final static String HomeDirKey       = "DIR.HOME";

    /** base key */
    public final static String ConfigDirKey     = "DIR.CONFIG";

    /** base key */
    public final static String BaseDirKey       = "DIR.BASE";

    /** application key part */
    public final static String DBDirectSubConfig = "DB";

    /** application key part */
    public final static String InstFolderKey    = "INSTRUMENTS.FOLDER";

    /** application key part */
    public final static String ExpFolderKey  = "IMPEX.FOLDER";

    /** application key part */
    public final static String CacheFolderKey  = "CACHE.FOLDER";

    /** application key part */
    public final static String DumpFolderKey  = "DUMP.DIRECTORY";

    /** application key part */
    public final static String ParamFolderKey   = "PARAMFILE.FOLDER";

    /** application key part */
    public final static String PafFolderKey  = "PAF.DIRECTORY";

    /** version key for non-configuration info.*/
    public final static String VersionKey       = "VERSION";

    /**
     * Key under which the client configuration holds the P2PP server URL. Like every constant
     * here, it names the key, not the value.
     */
    public final static String P2PPServerUrl    = "P2PP.SERVER.URL";

    /** this is the name used to store the maximum length
     *  define in the tables
     */
    public final static String MaxNameLengthKey = "PERSISTENCE.NAME.LEN";

    /** this is the name used to store the maximum length
     *  define in the tables
     */
    public final static String MaxTextLengthKey = "PERSISTENCE.TEXT.LEN";

    // key to the configuration for the business Objects
    public final static String BusObjConfigKey = "PERSISTENCE.OBJCFG";

    /** Key that will force an autohentication. Value irrelavent */
    public final static String SuperUserKey     = "USER.SUPERUSER.ENTITLED";

    
    /** Key value pairs will override argument or other literals. Value irrelevent */
    public final static String UserOverrideKey  = "USER.OVERRIDE";
    
    /** Key to start called application server. Value 'true' if started */
    public final static String StartAppServerKey = "APPSERVER.START";
    
    /** Key for application server host name. */
    public final static String AppServerNameKey = "APPSERVER.NAME";
    
    /** Key for the application server port. */
    public final static String AppServerPortKey = "APPSERVER.PORT";
    
    /** Key for the application server data port. */
    public final static String AppServerDataPortKey = "APPSERVER.DATAPORT";
    
    /** Key for the application server log. */
    public final static String AppServerLogKey = "APPSERVER.LOG";

    /** Key for if preference is on for CCS */
    public final static String CcsActiveKey     = "CCS.ACTIVE";

    /** Key for if preference is on for CCS */
    public final static String CcsConnEnabledKey = "CCS.CONNECTION.ENABLED";
    
    /* Key for the name of the CCS ohs server. */
    public final static String CcsServerNameKey = "CCS.OHS.SERVER.NAME";
    
    /** Key for if preference is to run the mask tracker */
    public final static String MaskTrackerEnabledKey = "CCS.MASKTRACKER.ENABLED";

    /** Key to the default period number for new OBs*/
    public final static String DefaultPeriodKey = "PERIOD.DEFAULT";

    /** Key for the configuration report that should be run at client startup */
    public final static String ConfigReportKey = "CONFIGREPORT";

    /** Key for enabling cloning by default for engineering mode OBs */
    public final static String EngModeCloningKey = "ENGINEERINGMODE.CLONING";

    /** Key for enabling refreshing OT's on a queue (in case of problem) */
    public final static String OTRefreshQueueKey = "OT.REFRESHQUEUE.ENABLED";
}
