package org.renvivel.ohs.persistence;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;

import org.apache.log4j.Category;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.ObjectFactory;
import org.renvivel.ohs.utilities.ObjectIOException;

/**
 * Singleton stores the configuration information for the persistence layer.
 * OSF should subclass this class when an object is added to the model and when the database stucture
 * changes. This will allow for the initialisation od all the Object requests to the persisence and
 * the automatic building of the tables in the database.
 */
public abstract class Config {
	//......................................Fields............................................................................
	//
	/**
	 * Initial size of object for registry to handle object persistence.
	 */
	protected final static int MAX_OBJECT_TYPES = 100;
	/**
	 * Singleton instance.
	 */
	protected static Config config_ = null;
	/**
	 * Maximum length for a name attribute.
	 */
	public static final int MAX_NAME_LENGTH = 32;
	/**
	 * Maximum length for a description or other long text attribute.
	 */
	public static final int MAX_TEXT_LENGTH = 240;
	
	/**
	 * Cached class object used for the logger.
	 */
	static Class configClass;
	/**
	 * Logger for this class.
	 */
	private static Category stdlog_ =
                Category.getInstance(configClass != null ? configClass :
                (configClass = loadClass("[Lorg.renvivel.ohs.persistence.Config;", false)));
	
	//
	//-------------------------------------------------------------------------------------------------------------------
	private String password_;
	private int userId_;
	private boolean debugMode_;
	/**
	 * map of the class and persistence informations
	 */
	protected Hashtable objCfgPersistence;

	//
	//-------------------------------------------------------------------------------------------------------------------
	//
	//.................................... Instance methods..................................................................
	//
	/**
	 * Returns singleton instance.
	 */
	public static Config getCfg(){
		// Null until setCfg is called. AutoSaver and AuthenticatingStorageMgr use the result
		// without a null check.
		return config_;
	}
	public static void setCfg( Config aConfig ){
		config_ = aConfig;
	}
	//
	//
	//.........................................................................................................................
	//
	/**
	 * Returns the persistence information registered for the given class.
	 */
	private final ObjConfigPersistence getObjCfgPersistence(Class key) {

		// An unregistered class never yields null. It throws IllegalArgumentException, which
		// summaryDbaseTables, summaryDbaseColumns and tableToUniqueId pass on to their callers.
		ObjConfigPersistence objConfigPers = (ObjConfigPersistence)objCfgPersistence.get(key);
		if (objConfigPers != null)
			return objConfigPers;

		objCfgPersistence.keys();

		throw new IllegalArgumentException(new StringBuffer ("getObjCfg: ").append(key).toString());
	}
	//
	//.........................................................................................................................
	//
	/**
	 * Sets the user id.
	 */
	public void setUserName( int name ){
		// Stores the numeric user id tested by the mode checks, not a name.
		userId_ = name;
	}
	public int getUserName( ){
		return userId_;
	}
	//
	//.........................................................................................................................
	//
	/**
	 * Sets the password.
	 */
	public void setPassword( String password ){
		password_ = password;
	}
	public String getPassword( ){
		return password_;
	}
	//
	//-------------------------------------------------------------------------------------------------------------------
	//
	/*
	 * Codes to retrieve Classinformation
	 *
	 */
	/**
	 * Return the object class whose suffix matches the given suffix. Returns null if there is no match class.
	 */
	public Class getClassForFileSuffix(String suffix){
		Class objectClass = null;
		ObjConfigPersistence objConfigPers = null;

		Enumeration enumeration = objCfgPersistence.keys();
		while(enumeration.hasMoreElements()){
			objConfigPers = (ObjConfigPersistence)objCfgPersistence.get(enumeration.nextElement());
			// Returns the first matching entry. Hashtable enumeration order is unspecified, so
			// with duplicate suffixes the result is arbitrary. Every registered suffix must be
			// non-null, since equals is called on it.
			if ( objConfigPers.suffix.equals(suffix) ){
				objectClass = objConfigPers.key;
				break;
			}
		}
		return objectClass;
	}
	//
	//.........................................................................................................................
	//
	/**
	 * Find out Media of object from its id.
	 */
	public Media getMediaFromId(long id){

		// Only negative ids are local; zero counts as database.
		if(id < 0)  // Local Object
			return Media.LOCAL;

		else	// Database OBject
			return Media.DBASE;
	}
	//
	//.........................................................................................................................
	public Class getClassFromQueueId(long unqueueId){

		ObjConfigPersistence objConfigPers = null;
		Enumeration enu = objCfgPersistence.keys();
		Class result = null;
		long tableId = uniqueToTableId(unqueueId);

		// Ids from -99 to 99 give table id 0 and return null.
		if(tableId != 0){

			// get the index
			int index = Math.abs((int)(unqueueId%MAX_OBJECT_TYPES));

			//Get the Class for index
			while ( enu.hasMoreElements() ) {
				objConfigPers = (ObjConfigPersistence)objCfgPersistence.get(enu.nextElement());
				if (objConfigPers.index == index) {
					result = objConfigPers.key;
					break;
				}
			}//while
		}//if
		return  result;
	}
	//
	//.........................................................................................................................
	//
	/**
	 * Given a unique id, return the Class (or null if the class cannot be determined).
	 */
	public Class getClassFromId(long id){

		ObjConfigPersistence objConfigPers = null;
		Enumeration enu = objCfgPersistence.keys();
		Class result = null;
		long tableId = uniqueToTableId(id);

		if(tableId != 0){
			// Since a unique id is 100*tableId + index, the remainder by MAX_OBJECT_TYPES is the
			// index. Example: 4207 % 100 = 7. For -4207 Java gives -7, and abs turns it into 7.
			int index = Math.abs((int)(id%MAX_OBJECT_TYPES));

			//Get the Class for index
			while ( enu.hasMoreElements() ) {
				objConfigPers = (ObjConfigPersistence)objCfgPersistence.get(enu.nextElement());
				if (objConfigPers.index == index) {
					result = objConfigPers.key;
					break;
				}
			}
		}
		return  result;
	}
	//
	//.........................................................................................................................
	//
	/**
	 * Convert the ID for the backend to the unique ID that is common to the persistence layer.
	 * SuperClasses that want to use another scheme should override this method.
	 */
	public long tableToUniqueId(long backEndId, Class objectClass) {
		long result;
		// 0 and -1 both map to 0 and carry no class index. The sign is kept: 42 with index 7
		// becomes 4207 and -42 becomes -4207, so getMediaFromId still sees the sign.
		if(backEndId == 0 || backEndId == -1)
			result = 0;
		else if(backEndId > 0)
			result = transformId(backEndId, objectClass);
		else
			result = -transformId(-backEndId, objectClass);

		return result;
	}
	//
	//.........................................................................................................................
	//
	/**
	 * Transform the ID by appending the class index as the last two decimal digits.
	 */
	private final long transformId(long backEndId, Class objectClass) {
		//get the constant integer
		ObjConfigPersistence objConfigPers = getObjCfgPersistence(objectClass);
		int suffix = objConfigPers.index;

		// The index must lie in 0 to 99 to fit the last two digits. 100*backEndId overflows a long
		// once backEndId exceeds about 9.2e16.
		return 100*backEndId + suffix;
	}
	//
	//.........................................................................................................................
	//
	/**
	 * Given a unique id, return the database table id, ie a link to the table holding this id.
	 */
	public long uniqueToTableId(long uniqueId){
		// Java division truncates toward zero: 4207 gives 42 and -4207 gives -42. Any id from -99
		// to 99 gives 0, which the getClass methods treat as unknown.
		long result = (uniqueId == 0 || uniqueId == -1) ?  0 : uniqueId/(100);

		return result;
	}
	//
	//.........................................................................................................................
	//
	/**
	 * Returns TRUE iff this application is running in debug mode.
	 */
	public boolean isDebugMode(){
		return debugMode_;
	}
	//
	//.........................................................................................................................
	//
	/**
	 * Returns TRUE iff the user is in OPERATIONS MODE.
	 */
	public boolean isInOperationsMode(){
		return isOperationsModeId(userId_);
	}
	//
	//.........................................................................................................................
	//
	/**
	 * Returns TRUE iff the user is in ENGINEERING MODE.
	 */
	public boolean isInEngineeringMode(){
		return isEngineeringModeId(userId_);
	}
	
	//.........................................................................................................................
	//
	/**
	 * Returns TRUE iff the user is in SuperUser role
	 */
	public boolean isSuperUser(){
		// Base default: nobody is a superuser unless a subclass overrides this.
		return false;
	}
	//
	//.........................................................................................................................
	//
	/**
	 * Returns TRUE iff the user is in visitor role
	 */
	public boolean isInVisitorMode(){
		return isVisitorModeId(userId_);
	}
	//
	//.........................................................................................................................
	//
	/**
	 * Returns TRUE iff the application is in clone mode
	 */
	public boolean isInCloneMode(){
		// Takes no user id, so clone mode applies to the application as a whole rather than to the
		// logged-in user.
		return isCloneModeId();
	}
	//
	//.........................................................................................................................
	//
	/**
	 * Returns TRUE iff the user is in "Standard Mode".
	 */
	public boolean isInStandardMode(){
		return isStandardModeId(userId_);
	}
	
	/**
	 * Abstract methods
	 */
	public abstract String[] folderColumnProperties(Class c);
	public abstract String getDbUserName();
	public abstract String getDbPassword();
	public abstract String getUrl(String serverName);
	public abstract String getDbName(String serverName);
	public abstract boolean isOperationsModeId( int id );
	public abstract boolean isEngineeringModeId( int id );
	public abstract boolean isVisitorModeId( int id );
	public abstract boolean isCloneModeId( );
	public abstract boolean isStandardModeId( int id );

	public abstract int getStartPeriodForIPVersioning();

	/**
	 * Prompts the user for a new password and username. The new password is checked by the
	 * backend repository. If it is invalid -an ObjectIOException is thrown.
	 */
	public abstract void askForAuthentication(Media media) throws ObjectIOException;

	public abstract boolean isUserLevel( Class aClass );

	/**
	 * The method to override to register the persistence information of the object classes.
	 */
	public abstract void initPersistenceObjInfo();

	/**
	 * Warn the user by dialogue about the problem.
	 */
	public abstract void alertUser(Exception odEx);

	/**
	 * Returns maximum length for name attributes.
	 */
	public int getMaxNameLength(){
		return Config.MAX_NAME_LENGTH;
	}
	
	/**
	 * Returns maximum length for description and other long text attributes.
	 */
	public int getMaxTextLength(){
		return Config.MAX_TEXT_LENGTH;
	}

	public abstract BusinessObject createAndRegister(Media media, DirectoryNode parent, Class c) throws ObjectIOException;
	/**
	 * Creates new business objects of the specified class and its children and registers them with the registry.
	 * Each local business object is initialised individually.
	 */
	public BusinessObject createAndRegisterRecursive(Media media, DirectoryNode parent, Class c)
	throws ObjectIOException{
		
		// createRecursive builds the whole tree first. The stack then visits every node
		// depth-first, and for local media each node is initialised with the same outer parent
		// directory. Registration follows only after all nodes are initialised.
		BusinessObject parentBo = ObjectFactory.getFactory().createRecursive(c);
		BusinessObject currentBo;
		BusinessObject[] children;
		Stack stack = new Stack();
		stack.push(parentBo);
		while(!stack.isEmpty()){
			currentBo = (BusinessObject)stack.pop();
			children = currentBo.getBusObjChildren();
			// getBusObjChildren must return a non-null array, even for leaves.
			for(int i=0; i<children.length; i++){
				stack.push(children[i]);
			}
			if(media.equals(Media.LOCAL)){
				initBusObj(media, parent, currentBo);
			}
		}
		
		// All business objects have been created, now register them.
		ObjectManager.getObjectManager().recursiveRegister(media, parent, parentBo);
		
		return parentBo;
	}
	
	/**
	 * Initialises the specified new business object.
	 */
	public abstract void initBusObj(Media media, DirectoryNode parent, BusinessObject parentBo) throws ObjectIOException;
	
	public String summaryDbaseTables(Class c) {
		ObjConfigPersistence objConfigPers = getObjCfgPersistence(c);
		return objConfigPers.dbaseTables;
	}
	
	/**
	 * Returns the names of the dbase columns which contain object summary information.
	 */
	public String[] summaryDbaseColumns(Class c) {
		ObjConfigPersistence objConfigPers = getObjCfgPersistence(c);
		return objConfigPers.dbaseColumns;
	}
	
	/**
	 * Returns whether user may perform a checkin/checkout on this object.
	 */
	public boolean isVMOBCheckinAllowed(String propertyName){
		// Base default refuses every property; subclasses override this to allow checkin/checkout.
		return false;
	}
	
	//
	//......................................Static methods..........................................................................
	//
	/**
	 * Persistence information of one object class.
	 */
	public static class ObjConfigPersistence {

		public Class key;
		public String dbaseTables;
		public String[] dbaseColumns;
		public String suffix;
		/**
		 * Class index encoded in the last two digits of unique ids. It must lie in 0 to 99 and be
		 * unique, because the id lookups return the first class with a matching index.
		 */
		public int index;

		///////////////////////////////////////////////////////////////////
		//
		public ObjConfigPersistence (Class key, String[] dbaseColumns, String dbaseTables, String suffix, int index) {
			this.key = key;
			this.dbaseTables = dbaseTables;
			this.dbaseColumns = dbaseColumns;
			this.suffix = suffix;
			this.index = index;
		}
	}
        //
        //-------------------------------------------------------------------------------------------------------------------
        static Class loadClass(String className, boolean isArray){
                Class result = null;
                try{
                        result = Class.forName (className);
                        if (! isArray){
                                // With isArray false, the component type of the array descriptor
                                // is returned, here Config itself.
                                result = result.getComponentType();
                        }
                }catch(ClassNotFoundException e){
                        String msg = e.getMessage ();
                        throw new NoClassDefFoundError(msg);
                }
                return result;
        }	
	//
	//......................................CONSTRUCTOR.............................................................................
	//
	private final void initFields(){
		password_ = null;
		// Stays -1 until setUserName is called, so the mode checks receive -1 before login.
		userId_ = -1;
		debugMode_ = false;
		// Must exist before initPersistenceObjInfo fills it from the constructor.
		objCfgPersistence = new Hashtable();
	}
	protected Config(){
		initFields();
		// new Boolean(String) is true only for "true", ignoring case. An absent property gives
		// false.
		debugMode_ = new Boolean(System.getProperty("debug.mode")).booleanValue();
		// Called from the superclass constructor. The subclass override runs before the subclass's
		// own field initialisers and constructor body, so it can rely only on state set up here.
		initPersistenceObjInfo();
	}
}
