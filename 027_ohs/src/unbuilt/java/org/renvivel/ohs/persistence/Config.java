package org.renvivel.ohs.persistence;

import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.AccountInfo;

/**
 * The configuration information needed by subclasses of SubmittableObject
 * This keeps track of the mapping between a SubmittableObject's concrete class
 * type and the corresponding database table name, or storage directory name if
 * implemented.
 */

public abstract class Config {
    
    /**
     * Type indexes are added to id * 100, so an index must stay below 100 or it spills into the
     * table id. For example, table 42 with index 100 gives 4300, which reads back as table 43,
     * index 0.
     */
    protected static final int MAX_OBJECT_TYPES = 100;    
    
    /**
     * The singleton instance of this class.
     */
    protected static Config config_ = null;
    
    
    private AccountInfo accountInfo;


    /** debug flag. */
    private boolean debugMode_ = false;

    /** The following two constants define the maximum size of database entries. */
    public static final int MAX_NAME_LENGTH = 32;
    public static final int MAX_TEXT_LENGTH = 240;

    /**
     * Hashtable of configuration information for each type of SubmittableObject.
     * The key is the java Class type.
     * The contents is an ObjConfigPersistence instance.
     */
    protected Hashtable<Class,ObjConfigPersistence> objCfgPersistence = new Hashtable<Class,ObjConfigPersistence>(); 
    
    
    /**
     * loggedInUser and otherUser are static and shared by every Config instance, while the
     * impersonation flags belong to each instance.
     */
    private static String loggedInUser;
    
    
    private boolean isImpersonation;
    
    private static String otherUser;
    
    private boolean serviceModeImpersonation;
    
    

    /**
     * constructor for the class
     */
    protected Config() {
        // new Boolean(String) is true only for "true" in any letter case. An unset property gives
        // false.
        debugMode_ = new Boolean(System.getProperty("debug.mode"));
        // This runs from the constructor, so a subclass override executes before the subclass's
        // own fields are initialised. objCfgPersistence already exists, because this class's field
        // initialisers run first.
        this.initPersistenceObjInfo();
    }

    private static Logger stdlog_ = Logger.getLogger(Config.class);

    // ---------------------------------------------------------------------------------------------------------------
    /**
     * get the configuration object
     * 
     * @return the singleton configuration object
     */
    public static Config getCfg() {
        return config_;
    }
    
    /**
     * Set the configuration object
     * @param cfg the singleton to set
     */
    public static void setCfg(Config cfg) {
        config_ = cfg;
    }
    
    
    /**
     * Clears the singleton configuration object.
     */
    public static void reset() {
        config_ = null;
    }

    
    /**
     * Return the configuration information needed to persist an object of a specified
     * concrete class type.
     * 
     * @param objType java Class type of interest.
     * 
     * @return a representation of configuration information
     */
    private ObjConfigPersistence getObjCfgPersistence(Class objType) {
        
        // An unregistered type throws IllegalArgumentException instead of returning null, so
        // summaryDbaseTables and summaryDbaseColumns throw as well.
        ObjConfigPersistence ocp = objCfgPersistence.get(objType);
        
        if(ocp != null) {
            return ocp;
        }
        
        objCfgPersistence.keys();
        
        throw new IllegalArgumentException("getObjCfg: " + objType);
    }

    /**
     * Set the current account.
     * 
     * @param info
     *                parametrized information.
     */
    public void setAccount(AccountInfo info) {
        this.accountInfo = info;
    }

    /**
     * Get the current account id.
     * 
     * @return the account id.
     */
    public int getAccountId() {
        // setAccount must be called first. This method and the mode checks use accountInfo
        // directly.
        return accountInfo.getAccountId();
    }
    
    
    public void setLoggedInUser(String info) {
    	loggedInUser = info;
    }
    
    public void setImpersonationRequested(boolean isImpersonation) {
    	this.isImpersonation = isImpersonation;
    }
    
    
    public boolean isImpersonationRequested() {
    	return isImpersonation;
    }
    
    
    public String getLoggedInUser() {
    	return loggedInUser;
    }
    
    
    /**
     * Get the current password.
     * 
     * @return the password.
     */
    public String getPassword() {
        return accountInfo.getPasswd();
    }
    
    /**
     * Get the name of the class corresponding to a given file type (file suffix)
     * 
     * @param suffix the suffix of the file type of interest.
     * @return the corresponding Class instance
     */
    public Class getClassForFileSuffix(String suffix) {
        
        Enumeration<Class> keys = objCfgPersistence.keys();
        // Hashtable order is unspecified, so suffixes must be unique for a stable result. Returns
        // null if no suffix matches.
        while (keys.hasMoreElements()) {
            ObjConfigPersistence ocp = objCfgPersistence.get(keys.nextElement());
            if(ocp.suffix.equals(suffix))
                return ocp.key;
        }
        
        return null;
    }
    
    
    /**
     * Map unique ids to the ObjectManager.Media type they come from
     * 
     * @param id a (possibly multiplexed) unique id
     * @return the ObjectManager.Media type of interest
     */
    public Media getMediaFromId(long id) {
        
        /* If this is the Local DB and a box workflow move we get invalid mediaids
        *  id = 0 and id = -1 and may not have objType.
        */
        if (id < 0) return Media.LOCAL; 
        else        return Media.DBASE;
    }
    
    /**
     * Returns the java Class object of a given board object.
     * 
     * @param id the id of interest.
     * @return the corresponding class type.
     */
    public Class getClassFromQueueId(long id) {
        
        Enumeration<Class> keys = objCfgPersistence.keys();
        Class rc = null;
               
        long tableId = uniqueToTableId(id);
        
        if(tableId != 0) {
            
        	// The type index is the remainder by MAX_OBJECT_TYPES. For id 507, 507 % 100 = 7,
        	// whereas 507 % 5 would give 2.
            // Math.abs handles negative ids. In Java, -4207 % 100 is -7, which gives index 7.
            int index = Math.abs((int) (id % MAX_OBJECT_TYPES));
            
            while (keys.hasMoreElements()) {
                ObjConfigPersistence ocp = objCfgPersistence.get(keys.nextElement());
                if(ocp.index == index)                
                    return ocp.key; 
            } 
        }        
        // Returns null when the table id is 0 (ids between -99 and 99) or when no registered type
        // has the index.
        return rc;
    }
    
    
    /**
     * Returns the java Class object of a given board object.
     * 
     * @param id the id of interest.
     * @return the corresponding class type.
     */
    public Class getClassFromId(long id) {
        
        Enumeration<Class> keys = objCfgPersistence.keys();
        Class rc = null;
               
        long tableId = uniqueToTableId(id);
        
        if(tableId != 0) {
            
            // The remainder by MAX_OBJECT_TYPES is the type index. For example, 4207 gives
            // table id 42, and 4207 % 100 = 7.
            int index = Math.abs((int) (id % MAX_OBJECT_TYPES));
            
            while (keys.hasMoreElements()) {
                ObjConfigPersistence ocp = objCfgPersistence.get(keys.nextElement());
                if(ocp.index == index)                
                    return ocp.key; 
            } 
        }        
        return rc;
    }
    

    /**
     * It is possible that a table will contain multiple Java object types. If so, the
     * unique id assigned to an object should be a multiple of the ids assigned to objects in
     * the Oracle database. This method returns the multiplexed Java unique id given an Oracle id.
     * 
     * @param id the Oracle database id.
     * @param objType the Java class type of interest.
     * @return the corresponding unique Java id
     */
    public long tableToUniqueId(long id, Class objType) {
        // 0 and -1 mean "no id" and map to 0. Negative ids keep their sign: -42 with index 7 gives
        // -4207.
        if (id == 0 || id == -1) return 0;
        else {
            return (id>0) ? transformId(id, objType) : -transformId(-id, objType);
        }
    }
    
    /**
     * @param id oracle id
     * @param objType type of object
     * @return the multiplexed 'unique' object id
     */
    private long transformId(long id, Class objType) {
    	// For example, id 42 with type index 7 gives 4207.
    	return (id * 100L) + getObjCfgPersistence(objType).index;
    }
    
    
    /**
     * Oracle id is the first part of the number. Hence divide by 100.
     * @param id multiplexed unique id
     * @return original id
     */
    public long uniqueToTableId(long id) {
        
        // Integer division truncates toward zero, so 4207 and -4207 give 42 and -42, and any id
        // between -99 and 99 gives 0.
        long tableId = (id == 0 || id == -1) ? 0 : id /100;
        return tableId;
    }
    



    /**
     * Check if this is a visitor user (yes = true, no = false)
     * 
     * @param uid (account id)
     * @return true or false
     */

    public boolean isVisitorModeId(int uid) {
        // trap any queries against anyone else
        if (this.accountInfo.getAccountId() != uid)
            throw new IllegalStateException("Wrong user id: "
                    + uid
                    + " Current logged-in user is: "
                    + this.accountInfo.getAccountId());
        // Differs from isStandardModeId only in requiring the CCS account to be active, so the two
        // never both hold for one user.
        return !this.isInOperationsMode() && !this.isInEngineeringMode()
                && isCcsActive();
    }

 
    /**
     * @return true if will be using use ccs account.
     */
    private boolean isCcsActive() {
        return AppConfig.getAppConfig().isCcsActive();
    }

    /**
     * Check if this is a standard user (yes = true, no = false)
     * 
     * @param uid (account id)
     * @return true or false
     */
    public boolean isStandardModeId(int uid) {
        // trap any queries against anyone else
        if (this.accountInfo.getAccountId() != uid)
            throw new IllegalStateException("Wrong user id: "
                    + uid
                    + " Current logged-in user is: "
                    + this.accountInfo.getAccountId());
        return !this.isInOperationsMode()
                && !this.isInEngineeringMode()
                && !AppConfig.getAppConfig().isCcsActive();
    }

    /**
     * @return true/false can user run in debug mode. It is set from the
     *  debug.mode system property.
     */
    public boolean isDebugMode() {
        return debugMode_;
    }
    
    /**
     * Check if in operations mode
     * 
     * @return true/false in ops mode or not
     */
    public boolean isInOperationsMode() {
        return this.accountInfo.getOperations();
    }
    
    /**
     * Check if in enginering mode.
     * 
     * @return true/false in engineering mode or not
     */
    public boolean isInEngineeringMode() {
        return this.accountInfo.getEngineering();
    }
    
    /**
     * Check if in super user mode.
     * 
     * @return true / false depending on user status.
     */
    public boolean isSuperUser() {
        return false;
    }
    
    public boolean isInVisitorMode() {
        // Always passes the current account id, so the user-id check cannot throw here.
        return this.isVisitorModeId(this.accountInfo.getAccountId());
    }
    
    /**
     * Check if it is in clone mode.
     * @return true/false 
     */
    public boolean isInCloneMode(){
    	return this.isCloneModeId();
    }
    
    public boolean isInStandardMode() {
        return this.isStandardModeId(this.accountInfo.getAccountId());
    }

    /**
     * Get column labels for Dbase
     * 
     * @param objType class instance
     * @return suitably defined String array of dbase column labels
     */
    public abstract String[] folderColumnProperties(Class objType);

    /**
     * Get dbase user name
     * 
     * @return current dbase user name
     */
    public abstract String getDbUserName();

    /**
     * Get dbase password
     * 
     * @return current dbase password
     */
    public abstract String getDbPassword();

    /**
     * Get dbase url map
     * 
     * @return current url string
     */
    public abstract String getUrl(String dbase);

    /**
     * Get dbase name:portno.
     * 
     * @param aDbName -
     *            name of requested database
     * @return dbase name (concatenated with portno)
     */
    public abstract String getDbName(String aDbName);
    
    
    /**
     * Check if it is in clone mode.
     * @return true/false 
     */
    public abstract boolean isCloneModeId();

    /**
     * Get the user level of the currently logged in user. This is a general method for all instruments.
     * 
     * @return the found userlevel
     */
    public abstract boolean isUserLevel(Class objType);

    public abstract void initPersistenceObjInfo();

    public abstract int getStartPeriodForIPVersioning();

    /**
     * Get the threshold length for names and text
     * 
     * @return the threshold length
     */
        
    public int getMaxNameLength() {
        return  MAX_NAME_LENGTH;
    }
    public int getMaxTextLength() {
        return  MAX_TEXT_LENGTH;
    }

    /**
     * Get the table name for summaries of objects of type objType
     * 
     * @param objType the Java type of the object being queried.
     * @return the corresponding table name.
     */
    public String summaryDbaseTables(Class objType) {
        return getObjCfgPersistence(objType).dbaseTables;
    }
    
    /**
     * Get the table fields for summaries of objects of type objType
     * 
     * @param objType the Java type of the object being queried.
     * @return the corresponding table fields.
     */
    
    public String[] summaryDbaseColumns(Class objType){
        return getObjCfgPersistence(objType).dbaseColumns;
    }

    


    /**
     * Used to store configuration information pertaining to a single type of SubmittableObject.
     * All fields are accessed directly.
     */
    public static class ObjConfigPersistence {
        public Class key;          // java class name of SubmittableObject subclass
        public String dbaseTables; // the dbase table (or subdirectory?)
        public String[] dbaseColumns;
        public String suffix;     // suffix used in filenames within subdirectories
        /**
         * Must be unique among registered types and below MAX_OBJECT_TYPES. The id lookups return
         * the first type whose index matches.
         */
        public int index;          // unique integer representing the object type
        
        /**
         * The argument order puts the columns before the table name, the reverse of the field
         * order.
         */
        public ObjConfigPersistence(Class k, String[] dbaseColumns, String dbaseTables, String s, int i) {
            key = k;
            this.dbaseTables = dbaseTables;
            this.dbaseColumns = dbaseColumns;
            suffix = s;
            index = i;
        }
    }
    
    
    /**
     * Returns whether or not a VMOB with the given template_signature is automatically 
     * granted VM check in rights.  The template_signature passed is made up of the 
     * VMOB's instrument and visitor_mode attribute.  Default for all instruments, never.
     *  
     */
    public boolean isVMOBCheckinAllowed(String instrument_visitorModeStr){
        return false;
    }
    
    
        /**
         * Ask for authentication.
         * 
         * @param media medium of interest.
         */
        public abstract void  askForAuthentication(Media media)
                throws ObjectIOException;


    public String getUsername() {
        
        String username = "";
        
        if(isImpersonation) {
            // Joins the two names with "+", so "a" impersonating "b" gives "a+b". An unset
            // otherUser appears as the text "null".
            username = loggedInUser + "+" + otherUser;
        }else {
            // Without impersonation, an unset account gives an empty name instead of throwing.
            username = accountInfo != null ? accountInfo.getUsername() : "";
        }
        
        return username;
    }


	public void setPassword(String passwd) {
		// accountInfo must already be set through setAccount.
		accountInfo.setPasswd(passwd);
	}
	
	
	
	public String getOtherUser() {
		return otherUser;
	}
	
	public void setOtherUser(String otherUser) {
		// this.otherUser is the static field, so setting it through any instance changes it for
		// all instances.
		this.otherUser = otherUser;
	}
	

	public boolean isServiceModeImpersonation() {
		return serviceModeImpersonation;
	}

	
	public void setServiceModeImpersonation(boolean serviceModeImpersonation) {
		this.serviceModeImpersonation = serviceModeImpersonation;
	}
}
