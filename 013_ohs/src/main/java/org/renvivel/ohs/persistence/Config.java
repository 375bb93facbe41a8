package org.renvivel.ohs.persistence;

import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.AccountInfo;
import org.renvivel.ohs.dfs.phase2.AccountInfoInterface;

/**
 * This class is used as a configuration by the
 * persistence package. The configuration object is accessed through the method getCfg().
 */

public abstract class Config {
    
/************************************************************************
 * All the static constants.
 ************************************************************************/
protected static final int MAX_OBJECT_TYPES = 100;
    
/************************************************************************
 * All the class data members are defined here..
 ***********************************************************************/

	protected static Config config_ = null;

	private String  password_ = null;
	private int user_ = -1; 
	private String username_ = null;          // the account's user name (text)
	private boolean impersonationRequested_ = false;
	private String loggedInUser_ = null;      // who logged in to act as another user
	private String otherUser_ = null;         // the user acted as
	private boolean serviceModeImpersonation_ = false;
	private boolean debugMode_ = false;   // Saves getting it from System all the times
	/** Maximum allowed characters for some strings such as names */
	public static final int MAX_NAME_LENGTH = 32;
			/** Maximum allowed characters for some strings such as comments */
	public static final int MAX_TEXT_LENGTH = 240;

	/** Container to hold persistence details about each object type. */
	protected Hashtable objCfgPersistence = new Hashtable();
    

/***************************************************************************
 * All the inner classes are defined here.
 ***************************************************************************/
 public static class ObjConfigPersistence  {
	
	public Class key;
	public String dbaseTables;
	public String[] dbaseColumns;
	public String suffix;
	public int index;
	
	public ObjConfigPersistence(Class aKey, String[] aDbaseColumns, String aDbaseTables,
	 String aSuffix, int thisIndex) {
		
		key = aKey;
		dbaseTables = aDbaseTables;
		dbaseColumns = aDbaseColumns;
		suffix = aSuffix;
		index = thisIndex;
	}

 }    



/********************************************************************************
 * All the constructors are defined here..
 *******************************************************************************/
/** protected constructor; subclasses fill in the persistence information. */

protected Config() {
    
	// This is true only for "true" in any letter case. The property being absent or holding any
	// other value gives false.
	debugMode_ = new Boolean(System.getProperty("debug.mode")).booleanValue();
	// Subclass hook called from this constructor. objCfgPersistence already exists, but subclass
	// fields are not yet initialised when it runs.
	initPersistenceObjInfo();
}


    

/**************************************************************************************
 * All the static methods are defined here..
 **************************************************************************************/

/** Retrieve the one and only instance of the Config. */
public static Config getCfg() {
	return config_;
}

/** initialise the one and only instance of the Config. */
public static void setCfg(Config cfg) {
    config_ = cfg;
}

/** nullify the one and only instance of the Config. */
public static void reset() {
	config_ = null;
}


    
   
/********************** Implemented Abstract methods ************************************/

/** 
 * add the configuration information  to a given ObjConfigPersistence object.
 */
public abstract void initPersistenceObjInfo();

/*********************************** Methods ***************************************/
	
 
/** get the ObjConfigPersistence for a given Object Type. */
private ObjConfigPersistence getObjCfgPersistence(Class objType) {
	// An unknown type is an IllegalArgumentException rather than a null return.
	ObjConfigPersistence ocp = (ObjConfigPersistence)objCfgPersistence.get(objType);
	if (ocp != null){
		return ocp;
	}
	else {
		Enumeration eclass = objCfgPersistence.keys();
		throw new IllegalArgumentException("getObjCfg: " + objType);
	}
}

/**
 * set a user name for the business layer.
 *
 */
public void setUserName(int userName){
	this.user_ = userName;
}

/**
* return the user name for the business layer.
 *
 */
public int getUserName(){
	return this.user_;
}

/**
 * The numeric id of the user's account: the user name (number) of the business layer.
 */
public int getAccountId(){
	return getUserName();
}

/**
 * Takes the id, user name and password of the account the user logged in with.
 */
public void setAccount(AccountInfo account){
	setUserName(account.getAccountId());
	setUsername(account.getUsername());
	setPassword(account.getPasswd());
}

/**
 * Takes the id, user name and password of the account the user logged in with.
 */
public void setAccount(AccountInfoInterface account){
	setUserName(account.getAccountId().intValue());
	setUsername(account.getUsername());
	setPassword(account.getPasswd());
}

/** the user name (text) of the account. */
public String getUsername(){
	return username_;
}

public void setUsername(String username){
	this.username_ = username;
}

/** true when the user logged in to act as another user. */
public boolean isImpersonationRequested(){
	return impersonationRequested_;
}

public void setImpersonationRequested(boolean impersonation){
	this.impersonationRequested_ = impersonation;
}

/** the user who logged in to act as another user. */
public String getLoggedInUser(){
	return loggedInUser_;
}

public void setLoggedInUser(String loggedInUser){
	this.loggedInUser_ = loggedInUser;
}

/** the user acted as. */
public String getOtherUser(){
	return otherUser_;
}

public void setOtherUser(String otherUser){
	this.otherUser_ = otherUser;
}

/** true when a service mode user is acted as. */
public boolean isServiceModeImpersonation(){
	return serviceModeImpersonation_;
}

public void setServiceModeImpersonation(boolean impersonation){
	this.serviceModeImpersonation_ = impersonation;
}

/**
 * set the password.
 *
 */
public void setPassword(String password){
	this.password_ = password;
}

	/**
	* return the password.
	 *
	 */
	public String getPassword(){
		return this.password_;
	}

/**
 * get the class (business object) corresponding to a unique file suffix.
 *
 */
public Class getClassForFileSuffix(String suffix){
	  Enumeration en = objCfgPersistence.keys();
	   
	   // The first entry in Hashtable order with an equal suffix wins, so suffixes must be unique.
	   // This returns null when none matches.
	   while (en.hasMoreElements()){
			ObjConfigPersistence o = (ObjConfigPersistence)objCfgPersistence.get(en.nextElement());
	        if (o.suffix.equals(suffix)){
	            return o.key;   // the class is the key
	        }
	   }
	return null;
}


/**
 * Return the media that contain a given object, from its id.
 */
public Media getMediaFromId(long id){
    // Negative ids belong to LOCAL; zero and positive ids belong to DBASE.
    if (id < 0){
        return Media.LOCAL;
    }
    else {
        return Media.DBASE;
    }
}

/**
 * get the Class using a unique queue ID.
 */
public Class getClassFromQueueId(long roId) 
{
	Enumeration en = objCfgPersistence.keys();
	Class rc = null;
	long base_id = uniqueToTableId(roId);
	 
	// Both lookups return null when the table id is 0, which covers every id from -99 to 99, or
	// when no type has the computed index.
	if (base_id != 0)
	{
		// For example, 507 % 100 gives index 7, and -4207 % 100 gives -7, also index 7.
		int value = Math.abs ((int)(roId % MAX_OBJECT_TYPES));
		while (en.hasMoreElements())
		{
			Object obj = objCfgPersistence.get(en.nextElement());
			ObjConfigPersistence o = (ObjConfigPersistence)obj;
			if (o.index == value)
			{
				rc = o.key;
				break;
			}
		}
	}
	return rc;
}


 /**
  * get the Class using a unique ID.
  */
public Class getClassFromId(long id) 
{
	Enumeration en = objCfgPersistence.keys();
	Class rc = null;
	long base_id = uniqueToTableId(id);
	 
	if (base_id != 0)
	{
		// For example, 4207 % 100 gives index 7.
		int value = Math.abs ((int)(id % MAX_OBJECT_TYPES));
		while (en.hasMoreElements())
		{
			Object obj = objCfgPersistence.get(en.nextElement());
		    ObjConfigPersistence o = (ObjConfigPersistence)obj;
			if (o.index == value)
			{
				rc = o.key;
				break;
			}
		}
	}
	return rc;
}
 
/**
 * convert a table ID to a unique one.
 */
public long tableToUniqueId(long tableId, Class objType) {
	// Table ids 0 and -1 both map to unique id 0. The sign is kept, so 42 with type index 7 gives
	// 4207 and -42 gives -4207.
	if (tableId == 0 || tableId == -1) {
		return 0;
	} else if (tableId > 0) {
		return transformId(tableId, objType);
	} else {
		return - transformId(-tableId, objType);
	}
}

/** multiply by MAX_OBJECT_TYPES and add the type index to get the ID. */
private long transformId(long id, Class objType) {
	// Each index must stay below MAX_OBJECT_TYPES (100), or it would spill into the table-id
	// digits.
	return id * MAX_OBJECT_TYPES + getObjCfgPersistence(objType).index;
}

/**
 * Return the table id based on the unique id.
 */
public long uniqueToTableId(long id) {
	long tableId;

	if (id == 0 || id == -1) {
		tableId = 0;
	} else {
		// Division truncates toward zero, so 4207 gives 42 and -4207 gives -42. A -1 unique id
		// maps to 0, as in tableToUniqueId.
		tableId =  id / MAX_OBJECT_TYPES;
	}
	return tableId;
}

/**
 * deliver whether it is running in a "DebugMode".
 **/
public boolean isDebugMode() {
    return debugMode_;
} 
 
/*********************************** Accessors and Mutators *******************************/

/**
 * Deliver if it is running in Operations Mode
 **/
public boolean isInOperationsMode() {
    // Every mode check is decided by the subclass from user_, which is -1 until setUserName is
    // called.
    return isOperationsModeId(this.user_);
}

/**
Deliver if it is running in VISITOR Mode
 **/
public boolean isInVisitorMode() {
    return isVisitorModeId(this.user_);
} 

/**
Deliver if it is running in Standard Mode
 **/
public boolean isInStandardMode() {
    return isStandardModeId(this.user_);
}

/** Deliver if it is running in Engineering Mode. */
public boolean isInEngineeringMode() {
    return isEngineeringModeId(this.user_);
}

/** 
 * Determine if the suplied user ID provides access to Operations Mode 
 * privileges.  
 */
public boolean isOperationsModeId(int userId) {
    return AppConfig.getAppConfig().isOperationsModeId(userId);
}

/** 
 * Determine if the suplied user ID provides access to Standard Mode 
 * privileges.  
 */
public boolean isStandardModeId(int userId) {
    return AppConfig.getAppConfig().isStandardModeId(userId);
}

/** 
 * Determine if the suplied user ID provides access to Engineering Mode 
 * privileges.  
 */
public boolean isEngineeringModeId(int userId) {
    return AppConfig.getAppConfig().isEngineeringModeId(userId);
}

/** 
 * Determine if the suplied user ID provides access to Visitor Mode 
 * privileges.  
 */
public boolean isVisitorModeId(int userId) {
    return AppConfig.getAppConfig().isVisitorModeId(userId);
}

/** 
 * Determine if Clone Mode privileges are in effect.  
 */
public abstract boolean isCloneModeId();

/** 
 * Determine if the current user has elevated privileges.  
 */
public boolean isSuperUser() {
   // The default is no elevated privileges; subclasses may override this.
   return false;
}

/**
 * Deliver if it is running in Clone Mode
 */
public boolean isInCloneMode() {
    return isCloneModeId();
}

/**
 * deliver the column names of a folder type (the objType).
 */
public abstract String[] folderColumnProperties(Class objType);

/**
 * deliver the name of the database user to connect as
 */
public abstract String getDbUserName();

/**
 * deliver the password needed to connect to the database.
 */
public abstract String getDbPassword();

/**
 * deliver the protocol corresponding to a database access mechanism
 **/
public abstract String getUrl(String dbase);

/**
 * deliver the database name
 */
public abstract String getDbName(String dbase);

/**
 * deliver the maximum allow length of a name.
 */
public int getMaxNameLength() {
	return Config.MAX_NAME_LENGTH;
}

/**
 * deliver the maximum allow naumber of characters for a string.
 */
public int getMaxTextLength() {
	return Config.MAX_TEXT_LENGTH;
}

/**
 * deliver the information to create a database record for a given business
 * layer object. The return value is intentionally made available in its raw format
 * instead of a Datarecord, as the Datarecord is really for the persistence layer.
 */
public String summaryDbaseTables(Class objType) {
	return getObjCfgPersistence(objType).dbaseTables;
}

/**
 * deliver the columns for creating the database summary record.
 */ 
public String[] summaryDbaseColumns(Class objType) {
	return getObjCfgPersistence(objType).dbaseColumns;
}

/**
 * deliver whether the given object type is at user level.
 */
public abstract boolean isUserLevel(Class o);

/**
 * display an authentication dialog if necessary.
 * @exception throws an ObjectIOException if the authentication fails
 */
public abstract void askForAuthentication(Media media) throws ObjectIOException;

/**
 * tell the user about a problem met while working for him (e.g. an object the
 * AutoSaver could not save). Applications with windows show it in a dialogue;
 * here it is logged.
 */
public void alertUser(Exception e) {
	stdlog_.error(e.getMessage(), e);
}

/**
 * return the start period used for IP versioning.
 */
public abstract int getStartPeriodForIPVersioning();

public boolean isVMOBCheckinAllowed(String inst) {
	return false;
}

/**
 * Creates a business object of the given class with its children, initialises each one kept
 * locally, then registers them all under the given directory.
 */
public org.renvivel.ohs.dfs.BusinessObject createAndRegisterRecursive(Media media, DirectoryNode parent, Class c)
		throws org.renvivel.ohs.utilities.ObjectIOException {
	org.renvivel.ohs.dfs.BusinessObject parentBo = org.renvivel.ohs.dfs.ObjectFactory.getFactory().createRecursive(c);
	java.util.Stack stack = new java.util.Stack();
	stack.push(parentBo);
	while (!stack.isEmpty()) {
		org.renvivel.ohs.dfs.BusinessObject currentBo = (org.renvivel.ohs.dfs.BusinessObject) stack.pop();
		org.renvivel.ohs.dfs.BusinessObject[] children = currentBo.getBusObjChildren();
		for (int i = 0; i < children.length; i++) {
			stack.push(children[i]);
		}
		if (media.equals(Media.LOCAL)) {
			initBusObj(media, parent, currentBo);
		}
	}
	ObjectManager.getObjectManager().recursiveRegister(media, parent, parentBo);
	return parentBo;
}

/**
 * Initialises a new business object kept on the given media; the applications that create
 * objects fill in what their objects need.
 */
public void initBusObj(Media media, DirectoryNode parent, org.renvivel.ohs.dfs.BusinessObject bo)
		throws org.renvivel.ohs.utilities.ObjectIOException {
}
  
private static Logger stdlog_= Logger.getLogger(Config.class);

}
