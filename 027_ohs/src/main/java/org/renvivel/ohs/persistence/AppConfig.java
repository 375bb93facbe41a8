package org.renvivel.ohs.persistence;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.DefaultGTreeModel;
import org.renvivel.ohs.core.utilities.DefaultGTreePath;
import org.renvivel.ohs.core.utilities.Encrypt;
import org.renvivel.ohs.core.utilities.GTreeNode;
import org.renvivel.ohs.core.utilities.OHSConfig;
import org.renvivel.ohs.core.utilities.ObjConfig;
import org.renvivel.ohs.core.utilities.PafFile;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.ObservationBlock;

/**
 * Extension of base class OHSConfig.
 * Functionality is mainly concerned with handling of database connection details,
 * which may be stored in encrypted form.
 * In all methods, keys need to be passed WITHOUT trailing dots 
 * (e.g. "DIR.BASE" (correct) instead of "DIR.BASE." (incorrect)).
 * 
 * @see OHSConfig
 */
public class AppConfig extends OHSConfig
{
	/** Logger for this class */
	protected static Logger stdlog_ = Logger.getLogger(AppConfig.class);

	/** Constructor. */
	public AppConfig() throws IOException
	{
		super();
	}

	/** 
	 * Convenience method. Will set the standard OHS keys with appropriate 
	 * hard-coded values. 
	 */
	public void setStandardOHSKeys(String cDir)
	{
		setStandardOHSKeys(cDir, System.getProperty("user.home"), false);
	}

	/** 
	 * Convenience method. Will set the standard OHS keys with appropriate 
	 * hard-coded values. 
	 */
	public void setStandardOHSKeys(String cDir, boolean startAppServer)
	{
		setStandardOHSKeys(cDir, System.getProperty("user.home"), startAppServer);
	}

	/** 
	 * Convenience method. Will set the standard OHS keys with appropriate 
	 * hard-coded values. 
	 */
	public void setStandardOHSKeys(String cDir, String hDir)
	{
		setStandardOHSKeys(cDir, hDir, false);
	}

	/** 
	 * Convenience method. Will set the standard OHS keys with appropriate 
	 * hard-coded values. Only for configuration keys which are needed for the
	 * functioning of the application itself.
	 */
	public void setStandardOHSKeys(String cDir, String hDir, boolean startAppServer)
	{
		setValue("DIR.CONFIG", cDir);
		setValue("DIR.HOME", hDir);
		setValue("DIR.BASE", System.getProperty("user.dir"));
		setValue("APPSERVER.START", startAppServer);
		// Relative paths resolve against user.dir and are stored as absolute paths. A later change
		// of working directory does not move them.
		setValue("INSTRUMENTS.FOLDER", new File("instruments").getAbsolutePath());
		setValue("IMPEX.FOLDER", new File("impex").getAbsolutePath());
        setValue("FC.FOLDER", new File(System.getProperty("user.dir")).getAbsolutePath());
		setValue("CACHE.FOLDER", new File("cache").getAbsolutePath());
		setValue("DUMP.DIRECTORY", new File(System.getProperty("user.dir")).getAbsolutePath());
		setValue("PARAMFILE.FOLDER", new File(System.getProperty("user.dir")).getAbsolutePath());
		setValue("PAF.DIRECTORY", new File(System.getProperty("user.home")).getAbsolutePath());
	    setValue("APPSERVER.LOG", new File("logs/appserver.log").getAbsolutePath());        
	   	setValue("PERSISTENCE.NAME.LEN", 32);
	   	setValue("PERSISTENCE.TEXT.LEN", 240);
	   	setValue("ENGINEERINGMODE.CLONING", false);
        
	   	// FINDING CHART
	   	setValue("FC.NOTES.ENABLED",false);
	   	setValue("README.P2PP.ENABLED",true);
	   	setValue("FC.SCALED.ENABLED",false);

	   	// These defaults are stored as strings and are parsed on read by getInteger and
	   	// getBoolean.
	   	setValue("INSTRUMENTS.IPVERSIONING.STARTPERIOD", "71");
	   	setValue("INSTRUMENTS.IPVERSIONING", "y");
	   	setValue("MAX.FINDING.CHARTS", "4");
	   	setValue("MAX.FINDING.CHARTSSIZE", "1000000");
	   	setValue("OBSERVATORY.LONG", "1.228768");
	   	setValue("OBSERVATORY.LAT", "-0.429802");
	}

	/** Returns the best AppConfig available for this application. 
	 * Attempts to cast instance_ to the derived type up the class hierarchy. **/
	public static AppConfig getAppConfig()
	{
		// The result is null when no instance is set or the instance is a plain OHSConfig, so
		// callers must check for null.
		OHSConfig cfg = OHSConfig.getInstance();
		AppConfig rc = null;
		if (cfg instanceof AppConfig) {
			rc = (AppConfig)cfg;
		}
		return rc;
	}
	
	/** Set instance_. **/
	public static void setAppConfig(AppConfig cfg)
	{
		OHSConfig.setInstance(cfg);
	}
	
	
	/** Set version key VERSION if a version is given. */
	public void setVersion(String v)
	{
		// A null version is ignored, so any previously set VERSION is kept.
		if (v!=null) {
			setValue("VERSION", v);
		}
	}
	
	/** Get version string. */
	public String getVersion()
	{
		return getValue("VERSION");
	}
	
	/**
	 * Returns configured maximum length of OHS object names (persistence).
	 * @return Maximum length of names as required by persistence (param manager).
	 */
	public int getPersistenceMaxNameLength()
	{
	    return getInteger("PERSISTENCE.NAME.LEN");
	}
	
	/**
	 * Returns configured maximum length of OHS object text/description (persistence).
	 * @return Maximum length of texts as required by persistence (param manager).
	 */
	public int getPersistenceMaxTextLength()
	{
	   	return getInteger("PERSISTENCE.TEXT.LEN");
	}
	
	
	/**
	 * Returns geographic longitude of the observatory
	 * @return Geographic longitude of the observatory.
	 */
	public double getLongitude()
	{
		// A non-numeric value throws NumberFormatException from Double.valueOf.
		return Double.valueOf(getValue("OBSERVATORY.LONG"));
	}
	/**
	 * Returns geographic latitude of the observatory
	 * @return Geographic latitude of the observatory.
	 */
	public double getLatitude()
	{
		return Double.valueOf(getValue("OBSERVATORY.LAT"));
	}
    /**
     * Returns if OB versioning is enabled for IPs.
     * @return true if OB/IP pair versioning is enabled.
     */
    public boolean isIPVersioningEnabled()
    {
        return getBoolean("INSTRUMENTS.IPVERSIONING");
    }
    
    /**
     * Returns if OB versioning in single IP mode must be applied to all IPs.
     * @return true if OB/IP pair versioning must be applied to all IPs.
     */
    public boolean isIPVersioningSingleIPMode()
    {
        return getBoolean("INSTRUMENTS.IPVERSIONING.SINGLEIPMODE");
    }    
    
    /**
     * Returns minimum P2PP version which supports IP versioning.
     * @return Minimum P2PP version which supports IP versioning.
     */
    public int getIPVersionStartPeriod()
    {
        return getInteger("INSTRUMENTS.IPVERSIONING.STARTPERIOD");
    }    

    /**
     * Returns the name of the role with engineering role.
     * @return the name of the role with engineering role.
     */
    public String getEngineeringRoleName() {
    	String engineeringRoleName = getValue("ENGINEERING.ROLE.NAME");
    	// A missing or empty role name is a configuration error and throws instead of returning
    	// null or "".
    	if (engineeringRoleName == null || engineeringRoleName.length() == 0)
    		throw new IllegalStateException("No value defined for keyword: " + "ENGINEERING.ROLE.NAME");

        return engineeringRoleName;
    }
    /**
	 * Returns the name of the role with operations role.
	 * @return the name of the role with operations role.
	 */
	public String getOperationsRoleName() {
		String operationsRoleName = getValue("OPERATIONS.ROLE.NAME");
		if (operationsRoleName == null || operationsRoleName.length() == 0)
			throw new IllegalStateException("No value defined for keyword: " + "OPERATIONS.ROLE.NAME");
		
		return operationsRoleName;	
	}
	
	/**
	 * Returns maximum amount of finding charts. Defaults to 4 if the value is not a number.
	 */
	public int getMaxFindingCharts(){
		int max = -1;
		try{
			// Only a non-numeric value falls back to 4; the initial -1 is never returned.
			max = getInteger("MAX.FINDING.CHARTS");
		}catch (NumberFormatException e) {
			max = 4;
		}	
		return max;
	}
	
	/**
	 * Returns maximum size of finding charts. 
	 */
	public int getMaxFindingChartSize(){
		// Unlike getMaxFindingCharts, this method has no fallback for a non-numeric value.
		return getInteger("MAX.FINDING.CHARTSSIZE");
	}

	/**
	 * Returns the path to the instruments IP cache folder.
	 * Configuration keyword is INSTRUMENTS.IPVERSIONING.IPCACHE.FOLDER
	 * @return Instruments IP cache path.
	 */
	public String getIPVersionIPCache() {
	    return prependBase("INSTRUMENTS.IPVERSIONING.IPCACHE.FOLDER");
	}
	
	/**
	 * Returns if IP download is enabled for P2PP download facility (for IP versioning)
	 * @return true if it is enabled
	 */
	public boolean getIPVersioningAutodownloadIPEnabled() {
	    return getBoolean("INSTRUMENTS.IPVERSIONING.IPCACHE.AUTODOWNLOAD");
	}
	
	/**
	 * Returns true if README generation enabled. Otherwise returns false.
	 */
	public boolean isReadmeEnabled() {
		return getBoolean("README.P2PP.ENABLED");
	}
	
	/**
	 * Sets whether OHS talks to CCS
	 * 
	 * @param isActive true: OHS is connected to CCS, false: OHS is not
	 * connected to CCS
	 */
	public void setCcsActive(boolean isActive)
	{
		setValue("CCS.ACTIVE", isActive);
	}
	
	/**
	 * Determines whether OHS talks to CCS or not
	 * 
	 * @return true if OHS is connected to CCS, false otherwise
	 */
	public boolean isCcsActive() {
		return getBoolean("CCS.ACTIVE");
	}

	/** Whether the user may act as a super user (set once he gave the super user password). */
	public void setSuperUserEntitled(boolean isActive) {
		setValue("USER.SUPERUSER.ENTITLED", isActive);
	}

	public boolean isSuperUserEntitled() {
		return getBoolean("USER.SUPERUSER.ENTITLED");
	}

	/**
	 * Id ranges: up to 10 is operations and above 50000 is engineering. Ids in between are visitor
	 * when CCS is active, else standard.
	 */
	public boolean isOperationsModeId(int uid) {
		return uid <= 10;
	}

	public boolean isEngineeringModeId(int uid) {
		return uid > 50000;
	}

	public boolean isVisitorModeId(int uid) {
		return !isOperationsModeId(uid) && !isEngineeringModeId(uid) && isCcsActive();
	}

	public boolean isStandardModeId(int uid) {
		return !isOperationsModeId(uid) && !isEngineeringModeId(uid) && !isCcsActive();
	}
	
	/**
	 * Sets whether OHS is in engineering mode with cloning active
	 * 
	 * @param isActive true: Engineering mode with cloning
	 */
	public void setEngModeClone(boolean isActive)
	{
		setValue("ENGINEERINGMODE.CLONING", isActive);
	}
  
	/**
	 * Is the application in process id cloning engineering mode?
	 */
	public boolean isCloneModeId()
	{
		return getBoolean("ENGINEERINGMODE.CLONING");
	}
	
	/** 
	 * Is the application using an app server?
	 */
	public boolean shouldUseAppServer()
	{
	    // An empty URL means the application talks to the database directly.
	    return getValue("P2PP.SERVER.URL").length() > 0;
	}
	
	/** 
	 * Returns the URL of the P2PP server
	 */
	public String getAppServerUrl()
	{
	    return getValue("P2PP.SERVER.URL");
	}
	
	/** 
	 * Used for deciding whether to use JMS interface to CCS or not
	 */
	public boolean getCCSEnabled()
	{
		return getBoolean("CCS.CONNECTION.ENABLED");
	}
	
	/** 
	 * Used for changing generation of Notes for Finding Charts
	 */
	public boolean getFCNotesEnabled()
	{		
		return getBoolean("FC.NOTES.ENABLED");
	}
	
	/** 
	 * Used for changing generation of USG services
	 */
	public boolean getUSGNotesEnabled()
	{		
		return getBoolean("USD.ENABLED");
	}

	/** 
	 * Used for changing scaled Finding Charts generation functionality 
	 */
	public boolean isFCScaled()
	{		
		return getBoolean("FC.SCALED.ENABLED");
	}
	
	/**
	 * Get the JMS Server to which this application should be talking to
	 * @return the JMS Server host name
	 */
	public String getCCSServer()
	{
		return getValue("CCS.OHS.SERVER.NAME");
	}

	/**
	 * Return the default name of the user stored the Config file
	 * @return the name of the user
	 */
	public String getDbUserName()
	{
		return getUserName("DATABASE.USERID", "");
	}

	/** 
	 * Return the default password of the user stored using the Config file */
	public String getDbPassword()
	{
		return getPassword("DATABASE.PASSWORD", "");
	}

	/** Return the default server stored using the Config file */
	public String getDbServer()
	{
		return getServer("");
	}

	/** Return the url for the specified key */
	public String getUrl(String key)
	{
		return getUrl("", key);
	}

	/** Return the url for the specified key for EsoAuth Format*/
	public String getEsoAuthFormatUrl(String key)
	{
		return getEsoAuthFormatUrl("", key);
	}
	/** Return the name of the db in datebase*/
	public String getDbName(String key)
	{
		return getDbName("", key);
	}

	public Class[] getDisplayedObjectTypes()
	{
		return new Class[]{ObservationBlock.class, CalibrationBlock.class};
	}
    
	/** 
	 * hasConnectInfo Are there enough details to get connection details*/
	public boolean hasConnectInfo()
	{
		return hasConnectInfo("");
	}

	/** Add an ObjConfig data carrying object to objCfg hashtable */
	public void putObjCfg(ObjConfig oc)
	{
	    Hashtable<Class, ObjConfig> objCfg = getObjCfg();
	    if (objCfg != null)
	    {
	        // Entries are keyed by oc.key and replace any earlier entry for the same class.
	        // Hashtable rejects a null key with NullPointerException.
	        objCfg.put(oc.key, oc);
	    }
	    else
	    {
	        throw new IllegalArgumentException("ObjCfg at PERSISTENCE.OBJCFG not found");
	    }
	}

	/**
	 * Retrieve the set of ObjConfig objects from the properties of this application.
	 * 
	 * The value of PERSISTENCE.OBJCFG represents 
	 * the set of available ObjCfg objects that is used to view/configure object data.
	 * If it is not defined yet, an empty hashtable is created and stored.
	 * 
	 * The 'propertyNames' attribute is a list of all properties that appear in
	 * a folder view, the 'columnNames' are their respective display names, 
	 * and the 'editableProperties' are those attributes that can
	 * be manually edited.
	 * 
	 * @return a Hashtable of the defined ObjCfg objects using the 
	 * respective java class objects as keys.
	 */
	public Hashtable<Class, ObjConfig> getObjCfg()
	{
    // The table is created and stored on first use, so this method never returns null. A value of
    // another type under PERSISTENCE.OBJCFG fails with ClassCastException.
    Hashtable<Class, ObjConfig> objCfg = (Hashtable<Class, ObjConfig>)get("PERSISTENCE.OBJCFG");
    if (objCfg == null)
    {
	    objCfg = new Hashtable<Class, ObjConfig>();
	    set("PERSISTENCE.OBJCFG", objCfg);
    }
    return objCfg;
	}

	/** 
	 * Return the ObjConfig data carrying object for the specified class */
    public ObjConfig getObjCfg(Class objType)
    {
        Hashtable<Class, ObjConfig> objCfg = getObjCfg();
        if (objCfg != null)
        {
		    ObjConfig oc = objCfg.get(objType);
		    if (oc != null) return oc;
		}
		// An unregistered class is reported as IllegalArgumentException rather than a null return.
		throw new IllegalArgumentException("getObjCfg: " + objType);
    }

    /**
     * Get the array of column headers for the folder view.
     * @return the array of folder column headings. 
     */
    public String[] folderColumnNames(Class objType)
    {
        ObjConfig oc = getObjCfg(objType);
        // The returned array is the one stored in the ObjConfig, so changes to it by the caller
        // change the configuration.
        return oc.columnNames;
    }
    
    /**
     * Get the array of property names used for the folder view.
     * @return the array of folder column properties. 
     */
    public String[] folderColumnProperties(Class objType)
    {
        ObjConfig oc = getObjCfg(objType);
        return oc.propertyNames;
    }

    /**
     * Check whether a given property name editable, i.e. should 
     * OHS permit manual editing (in the editor folder).
     * @param cls	the object class
     * @param fieldName	fieldname
     * @return boolean ["true"==editable, else "false"]
     */
    public boolean isEditableProperty(Class cls, String fieldName)
    {
    	String editable_fields[] = getObjCfg(cls).editableProperties;
    	if (editable_fields != null)
		{
			for (int j=0; j<editable_fields.length; j++)
			{
				// The match is exact and case-sensitive. An unregistered class throws from
				// getObjCfg instead of returning false.
				if (editable_fields[j].equals(fieldName))
					return true;
			}
		}
    	return false;
    }
    
	public boolean hasDbCfg()
	{
		return getDbCfg().exists();
	}

	public java.io.File getDbCfg()
	{
		// The file name is lower-cased. For example, short name "Xyz" gives "xyz-db.cf" in the
		// config directory.
		String filename = new String(OHSApplication.getShortName() + "-db.cf").toLowerCase();
		return new java.io.File(getConfigDir() + java.io.File.separator + filename);
	}

	public boolean dbCfgCanRead()
	{
		return getDbCfg().canRead();
	}
    
    public boolean getStartAppServer()
    {
        return getBoolean("APPSERVER.START");
    }

	public String getOptionDir()
	{
		return prependBase("OPTIONS.FOLDER");
	}

	public String getInstrumDir()
	{
		return prependBase("INSTRUMENTS.FOLDER");
	}
    
    public String getExpDir()
    {
        return prependBase("IMPEX.FOLDER");
    }

    public String getFcDir()
    {
        return prependBase("FC.FOLDER");
    }
    
    public String getSmtpName()
	{
		return getValue("MAIL.SMTP.HOST");
	}
    
    public String getP2PPSubmit()
	{
		return getValue("P2PP.SUBMIT");
	}
    
	public String getCacheDir()
	{
		return prependBase("CACHE.FOLDER");
	}

	public String getDumpDir()
	{
		return prependBase("DUMP.DIRECTORY");
	}
    
    public String getPafDirectory()
    {
        return prependBase("PAF.DIRECTORY");
    }

	public String getAppServerName()
	{
		return getValue("APPSERVER.NAME");
	}

	public String getAppServerPort()
	{
		return getValue("APPSERVER.PORT");
	}
	
	public String getAppServerHttpProxyHost()
	{
		return getValue("APPSERVER.HTTPPROXYHOST");
	}

	public String getAppServerHttpProxyPort()
	{
		return getValue("APPSERVER.HTTPPROXYPORT");
	}
	
	/**
	 * Port for queue access.
	 */
	public String getAppServerDataPort()
	{
		return getValue("APPSERVER.DATAPORT");
	}
	
	/**
	 * OHSServer log
	 */
	public String getAppServerLog()
	{
		return prependBase("APPSERVER.LOG");
	}

	public String getParameterDir()
	{
		return prependBase("PARAMFILE.FOLDER");
	}

	public String getPropertyValue(String s)
	{
		stdlog_.debug("apps.AppConfig  VALUE for: " + s + " :: " + getValue(s));
		// The full tree is rendered and logged on every call when debug logging is on.
		stdlog_.debug("apps.AppConfig  TREE:\n" + toString());
		return getValue(s);
	}

	public void setHomeDir(String new_home_dir)
	{
		setValue("DIR.HOME",new_home_dir);
	}

    /**
     * Read properties from a configuration in paf format into the sub-configuration subCfg,
     * then checks that the encrypted database credentials can be decrypted.
     * If the argument f is null, no file is read.
     */
    public void setupDbDirectConfig(String subCfg, File f) throws IOException
    {
        if (f != null)
        {
            // CFGFILE is recorded before parsing, so it is set even when the file fails to
            // compile.
            setValue(subCfg + ".CFGFILE", f.getName());
            PafFile pf = new PafFile(f.getAbsolutePath());
            // A compile error throws before addPafData, so no data from a broken file is merged.
            if (pf.compileError())
            {
                throw new IOException ("File " + f.getName() + " : " + pf.getCompileErrorMsg());
            }
            addPafData(pf, subCfg);
        }

 		// This only checks that the encrypted credentials decrypt. The decrypted values are
 		// discarded here and are decrypted again in getUserName and getPassword.
 		String userName = getValue(subCfg + ".ENCRYPTED.DATABASE.USERID");
        if (userName.length() > 0)
        {
            if (decrypt(userName) == null)
            {
                throw new IOException("Encrypted key ENCRYPTED.DATABASE.USERID "
                                     + " in config file " + f.getName() + " is corrupted. ");
           }
		}
        
 		String password = getValue(subCfg + ".ENCRYPTED.DATABASE.PASSWORD");
        if (password.length() > 0)
        {
            if (decrypt(password) == null)
            {
                throw new IOException("Encrypted key ENCRYPTED.DATABASE.PASSWORD "
                                     + " in config file " + f.getName() + " is corrupted. ");
            }
 		}
	}

    /**
     * Decrypt argument. Returns null if the value cannot be decrypted.
     */
    private static String decrypt(String val)
    {
        String rc = null;
        try
        {
            // Only IllegalArgumentException is mapped to null; any other exception from
            // Encrypt.deCrypt reaches the caller.
            rc = Encrypt.deCrypt(val);
        }
        catch (IllegalArgumentException e)
        {
            rc = null;
        }
        return rc;
    }

	/** Get the name of the user, preferring the encrypted key
 	  * @return the username for this configuration as String, or null if not defined
 	  */
	protected String getUserName(String userKey, String subCfg)
	{

		// An encrypted value that is present but cannot be decrypted falls back to the plain key,
		// just like a missing one. With userKey "DATABASE.USERID" and subCfg "", the keys tried
		// are ".ENCRYPTED.DATABASE.USERID" and then ".DATABASE.USERID".
		String rc = getValue(subCfg + ".ENCRYPTED." + userKey);
		if (rc.length() > 0)
		{
			rc = decrypt(rc);
		}
		else
		{
			rc = null;
		}
		if (rc == null)
		{
			rc = getValue(subCfg + "." + userKey);
			if (rc.length() == 0)
			{
				rc = null;
			}
		}
		return rc;
	}

	/**
	 * Gets the password for the subCfg, preferring the encrypted key
	 * @return the decrypted password as String, or null if not defined
	 */
	protected String getPassword(String pwKey, String subCfg)
	{
		// The lookup order is the same as in getUserName: encrypted first, then plain. Empty
		// values become null, so callers see null for "not defined".
		String rc = getValue(subCfg + ".ENCRYPTED." + pwKey);
		if (rc.length() > 0)
		{
			rc = decrypt(rc);
		}
		else
		{
			rc = null;
		}
		if (rc == null)
		{
			rc = getValue(subCfg + "." + pwKey);
			if (rc.length() == 0)
			{
				rc = null;
			}
		}
		return rc;
	}

	/**
	 * Builds the sybase database URL
	 * @return a String holding the stored database URL
	 */
	protected String getUrl(String subCfg, String key)
	{
		String rc = getDbName(subCfg, key);
		if ((rc != null) && (rc.length() > 0))
		{
			String server = getServer(subCfg);
			// For example, server "host:4100" and database "db" give
			// "jdbc:sybase:Tds:host:4100/db".
			rc = "jdbc:sybase:Tds:" + server + "/" + rc;
		}
		else
		{
			rc = null;
		}
		return rc;
	}


	protected String getEsoAuthFormatUrl(String subCfg, String key)
	{
		String rc = getDbName(subCfg, key);
		if ((rc != null) && (rc.length() > 0))
		{
			String server = getServer(subCfg);
			rc = "jdbc:jtds:sybase://" + server + ";DatabaseName=" + rc+";charset=UTF8";
		}
		else
		{
			rc = null;
		}
		return rc;
	}
	/**
	 * Finds the database name
	 * @return the name of the database to which the connection is to be made
	 */
	protected String getDbName(String subCfg, String key)
	{
		// With a null key the result is "", not null, so callers test for both null and empty.
		String rc = "";
		if (key != null)
		{
			key = "DATABASE." + key.toUpperCase();
			rc = getValue(subCfg + "." + key);
			if (rc.length() == 0)
			{
				// The plain key is preferred, and the ENCRYPTED variant is consulted only when the
				// plain value is empty.
				rc = decrypt(getValue(subCfg + ".ENCRYPTED." + key));
			}
			if ((rc != null) && (rc.length() > 0))
			{
				// The configured value is not the database name itself but the name of another key
				// under subCfg that holds it. For example, with key "esoauth" and subCfg "", the
				// lookup reads ".DATABASE.ESOAUTH"; if that holds "X", the result is the value of
				// ".X". A key that is set but resolves to nothing yields "", and an encrypted
				// value that cannot be decrypted yields null.
				rc = getValue(subCfg + "." + rc);
			}
		}
		return rc;
	}

	/**
	 * Gets the server name
	 * @return a String containing the name of the server
	 */
	protected String getServer(String subCfg)
	{
		String rc = getValue(subCfg + ".DATABASE.SERVER");
		if (rc.length() == 0)
		{
			rc = null;
		}
		return rc;
	}


	/** 
	 * Find out if connection details are provided either for sub-config or for main config
	 * returns false if one of the key db parameters is missing
	 */
	public boolean hasConnectInfo(String subCfg)
	{		

		// When P2PP.SERVER.URL is set, missing database credentials do not count against the
		// connection details.
		if (!shouldUseAppServer() && (getUserName("DATABASE.USERID", subCfg) == null || getPassword("DATABASE.PASSWORD", subCfg) == null))
		{
			return false;
		}
		
		GTreeNode busObj = getNode(subCfg + ".DATABASE");
		if (busObj == null)
		{
			return false;
		}
		Enumeration e = busObj.getChildren();
		while (e.hasMoreElements())
		{
			GTreeNode child = (GTreeNode)e.nextElement();
			// SERVER holds the host, not a database entry, so it is not resolved to a URL.
			if (child.getName().equals("SERVER"))
			{
			    continue;
			}
			
			// Every other child of DATABASE must resolve to a full URL; one unresolved entry makes
			// the whole config incomplete.
			if (getUrl(subCfg, child.getName()) == null)
			{
				return false;
			}
		}

		// At least two children are required, for example SERVER plus one database entry.
		return !(busObj == null || busObj.getChildCount() < 2);
	}
	
	/**
	 * Process the overrides in the override config file
	 */
	public void processOverrides()
	{
		OHSConfig overrideConfig = getSubConfig("USER.OVERRIDE");
		if (overrideConfig != null)
		{
			DefaultGTreeModel overrideTree = (DefaultGTreeModel)overrideConfig.getTree();		
		
			processOverrides(overrideTree.getRoot(),overrideTree);
		}
	}
	
	/**
	 * Recursively process the subconfigs
	 */		
	private void processOverrides(GTreeNode node, DefaultGTreeModel overrideConfig)
	{
		if (node.isLeaf())
		{
			// FOLDER leaves are not copied into the main tree.
			if (!node.getName().equals("FOLDER"))
			{
				// Path to the node without the root node of the override tree
				GTreeNode[] overridePathNodes = overrideConfig.getPathToRoot(node);
				// The root of the override tree is dropped so that the remaining path names the
				// same key in tree_. For example, root/A/B becomes A/B.
				GTreeNode[] pathNodes = new GTreeNode[overridePathNodes.length-1];
				System.arraycopy(overridePathNodes,1,pathNodes,0,pathNodes.length);
				DefaultGTreePath path = new DefaultGTreePath(pathNodes);
				// Only leaf values are written, so an override can add or replace single values
				// but never remove a key.
				setValue(tree_,path,node.getValue());	
			}
		}
		else
		{
			Enumeration children = node.getChildren();
			while (children.hasMoreElements())
			{
				processOverrides((GTreeNode)children.nextElement(),overrideConfig);
			}
		}
	}

	
	/**
	 * Provides the list of instruments where check in of VM OBs is allowed
	 * 
	 * @return a Vector containing the list of allowed instruments
	 */
	public Vector<String> getInstrumentsWithVMCheckInOk()
	{
		Vector<String> rc = new Vector<String>();
		// Numbering starts at 1 and stops at the first empty value. With entries .1, .2 and .4,
		// only .1 and .2 are returned.
		for (int idx = 1;true;idx++) {
			String key = "INSTRUMENTS.VMCHECKINOK." + idx;
			String val = getValue(key);
			if (val.length() > 0) {
				rc.addElement(val);
			}
			else {
				break;
			}
		}
		return rc;
	}

	/**
	 * Provides the instruments where sidereal time information is included
	 * 
	 * @return a Vector containing the list of allowed instruments
	 */
	public Vector<String> getInstrumentsWithST()
	{
		Vector<String> rc = new Vector<String>();
		for (int idx = 1;true;idx++) {
			String key = "INSTRUMENTS.SIDEREALTIME." + idx;
			String val = getValue(key);
			if (val.length() > 0) {
				rc.addElement(val);
			}
			else {
				break;
			}
		}
		return rc;
	}

	
	/**
	 * Provides the list of instruments where the use of checksums is not mandatory
	 * 
	 * @return a Vector containing the list of instruments where the use of checksums 
	 * is not mandatory
	 */
	public Vector<String> getAllowNoCheckSum()
	{
		Vector<String> rc = new Vector<String>();
		for (int idx = 1;true;idx++) {
			String key = "CHECKSUM.DISABLED." + idx;
			String val = getValue(key);
			if (val.length() > 0) {
				rc.addElement(val);
			}
			else {
				break;
			}
		}
		return rc;
	}

	/** 
	 * checks if Instrument is in the list to allow VMOB check in
	 * 
	 * @param instName the name of the instrument to test
	 * @return true if the instrument supports VMOB check in, otherwise false.
	 */
	public boolean canCheckInVMOBs(String instName)
	{

		if ((instName == null) || (instName.length() == 0))
			return false;
		
		boolean rc = false;
		Vector<String> list = getInstrumentsWithVMCheckInOk();
		Enumeration<String> e = list.elements();
		while (e.hasMoreElements())
		{
			String inst = e.nextElement();
			// The comparison ignores case, so "abc" matches a configured "ABC".
			if (instName.equalsIgnoreCase(inst))
			{
				rc = true;
				break;
			}
		}

		return rc;
	  
	}

	/** 
	 * checks if Instrument is in the list to show sidereal time
	 * 
	 * @param instName the name of the instrument to test
	 * @return true if the instrument supports ST, otherwise false.
	 */
	public boolean hasSTTime(String instName)
	{

		if ((instName == null) || (instName.length() == 0))
			return false;
		
		boolean rc = false;
		Vector<String> list = getInstrumentsWithST();
		Enumeration<String> e = list.elements();
		while (e.hasMoreElements())
		{
			String inst = e.nextElement();
			if (instName.equalsIgnoreCase(inst))
			{
				rc = true;
				break;
			}
		}

		return rc;
	  
	}
	/**
	 * Returns the URL of the EsoAuth db
	 */
	public String getEsoAuthDbUrl() {
		return  getEsoAuthFormatUrl("ESOAUTH");
	}
	
	public String getEsoAuthDbUsername() 
    {
        return getUserName("ESOAUTH.DATABASE.USERID", "");
    }
	
	public String getEsoAuthDbPassword()
    {
	   return getPassword("ESOAUTH.DATABASE.PASSWORD", "");
    }
}
