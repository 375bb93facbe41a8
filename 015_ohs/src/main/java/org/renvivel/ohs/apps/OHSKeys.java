package org.renvivel.ohs.apps;

/**
 * This class lists all the keys used as key in the property lists 
 * given to initialize methods of apps.
 */
public class OHSKeys {
  /**
   * The key for the value stored in the properties hashmap
   * which is the installation dir.
   */ 
  public static final String HomeDirKey = "DIR.HOME";
  /**
   * The key for the value stored in the properties hashmap
   * which is the default dir used for configuration files.
   */
  public static final String ConfigDirKey = "DIR.CONFIG";
  /**
   * The key for the value stored in the properties hashmap
   * which is the top-level directory for all OHS files;
   * hence all subdirectories need to be accessible from this one.
   */
  public static final String BaseDirKey = "DIR.BASE";
  /**
   * The key for the value stored in the properties hashmap
   * which is the name of the subfolder for all file accessing opdb
   * persistence files.
   */
  public static final String DBDirectSubConfig = "DB";
  /**
   * The key for the value stored in the properties hashmap
   * which is the subfolder for all JAR files for instrument specific
   * values.
   * Hence the resulting path is the shortest relative location and 
   * needs to be appended to the installation dir.
   */
  public static final String InstFolderKey = "INSTRUMENTS.FOLDER";
  /**
   * The key for the value stored in the properties hashmap
   * which is the absolute folder for the import and export files of 
   * business objects.
   */
  public static final String ExpFolderKey = "IMPEX.FOLDER";
  /**
   * The key for the value stored in the properties hashmap
   * which is the absolute folder for the caching files of 
   * business objects.
   */
  public static final String CacheFolderKey = "CACHE.FOLDER";
  /**
   * The key for the value stored in the properties hashmap
   * which is the directory where the users of the application can 
   * write their Dump files.
   */
  public static final String DumpFolderKey = "DUMP.DIRECTORY";
  /**
   * The key for the value stored in the properties hashmap
   * which is the absolute path to the folder used to store all param files
   * used by the OT, that can be downloaded from the server.
   */
  public static final String ParamFolderKey = "PARAMFILE.FOLDER";
  /**
   * The key for the value stored in the properties hashmap
   * which is the absolute path to the folder used to store PAF files
   * requested by the P2PP.
   */
  public static final String PafFolderKey = "PAF.DIRECTORY";
  /**
   * The key for the value stored in the properties hashmap
   * which is the version string that can be used to recognize the OHS 
   * used.
   */
  public static final String VersionKey = "VERSION";
  /**
   * The key for the value stored in the properties hashmap
   * which is the URL of the Java object P2PPServer used to retrieve 
   * standard configurations. 
   * Should looks like: rmi://p2pp-server.example:1099/P2PPServer
   */
  public static final String P2PPServerUrl = "P2PP.SERVER.URL";
  /**
   * The key for the value stored in the properties hashmap
   * which is the maximum number of characters allowed for a name.
   */ 
  public static final String MaxNameLengthKey = "PERSISTENCE.NAME.LEN";
  /**
   * The key for the value stored in the properties hashmap
   * which is the maximum number of characters allowed for
   * unstructured textual information (for example annotations).
   */ 
  public static final String MaxTextLengthKey = "PERSISTENCE.TEXT.LEN";
  /**
   * The key for the value stored in the properties hashmap
   * which is the absolute file name, which contains the information to
   * retrieve the configurations for business objects.
   */
  public static final String BusObjConfigKey = "PERSISTENCE.OBJCFG";
  /**
   * The key for the value stored in the properties hashmap
   * which gives the user name for a superuser.
   * Superuser means that the user will not need to supply a password
   * for all protections and that all protections will be overridden, 
   * i.e. for the time being unprotected.
   */
  public static final String SuperUserKey = "USER.SUPERUSER.ENTITLED";
  /** 
   * The key for the value stored in the properties hashmap.
   * It tells which user can modify a protected ObservationBlock 
   * without prior change of the create date.
   */
  public static final String UserOverrideKey = "USER.OVERRIDE";
  /**
   * The key for the value stored in the properties hashmap
   * which decides whether a JInitial should start an embedded application
   * server.
   */
  public static final String StartAppServerKey = "APPSERVER.START";
  /**
   * The key for the value stored in the properties hashmap
   * which is the name of the application server to use or to start.
   */
  public static final String AppServerNameKey = "APPSERVER.NAME";
  /**
   * The key for the value stored in the properties hashmap 
   * which is the port of the application server.
   */
  public static final String AppServerPortKey = "APPSERVER.PORT";
  /**
   * The key for the value stored in the properties hashmap
   * which is the log file name for the application server.
   */
  public static final String AppServerLogKey = "APPSERVER.LOG";
  /**
   * The key for the value stored in the properties hashmap
   * which is a boolean that says wether there will be a CCS connection.
   */
  public static final String CcsActiveKey = "CCS.ACTIVE";
  /**
   *  The key for the value stored in the properties hashmap.
   *  which  is a boolean that can be used by an application to decide 
   *  if a CCS Connection done with the CCSOperator is actually done  
   */
  public static final String CcsConnEnabledKey = "CCS.CONNECTION.ENABLED";
  /**
   * The key for the value stored in the properties hashmap
   * which is the sever name to be used for the CCS connection.
   */
  public static final String CcsServerNameKey = "CCS.OHS.SERVER.NAME";
  /**
   * The key for the value stored in the properties hashmap
   * which enables the mask tracker check of OBs.
   */
  public static final String MaskTrackerEnabledKey = "CCS.MASKTRACKER.ENABLED";
  /**
   * The key for the value stored in the properties hashmap
   * which is the default time units used by calculations
   */
  public static final String DefaultPeriodKey = "PERIOD.DEFAULT";
  /**
   * This key is the default value used to say that the report is configurated
   */
  public static final String ConfigReportKey = "CONFIGREPORT";
  
  /**
   *
   * This key is the default value used to say if cloning on engineering mode can be done
   */
  public static final String EngModeCloningKey = "ENGINEERINGMODE.CLONING";
  
  /**
   * This key is the default value used to say if the Refresh of Queue is executed automatically at start or executed only if user clicked on refresh button
   */
  public static final String OTRefreshQueueKey = "OT.REFRESHQUEUE.ENABLED";
}
