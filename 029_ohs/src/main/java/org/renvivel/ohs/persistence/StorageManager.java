package org.renvivel.ohs.persistence;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;

import org.renvivel.ohs.dfs.AccountInfo;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.FindingChart;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.dfs.Readme;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.dfs.Summary;
import org.renvivel.ohs.instruments.TemplateVersionInfo;
import org.renvivel.ohs.utilities.EmptyEnumeration;
import org.renvivel.ohs.core.utilities.ObjectIOException;

/**
 *  Interface of low level access to the persistence layer.  This interface
 *  should contain object independent primitive methods only, 
 *  e.g. disk.directory.read() and disk.directory node.write();
 *
 */

public interface StorageManager
{
    /**
     * Set up the ObjectManager. 
     *
     * @exception ObjectIOException  thrown if there is a problem creating 
     *             this object manager.
     */
    public void initialise() throws ObjectIOException;

    DirectoryNode getRoot() throws ObjectIOException ;
    
    /**
     * Which type of persistent store are we using ?
     */
    public Media getMedia();
    
    
    /**
     * Get a Unique ID.
     *
     * @param objType the type of object for which this id is to be generated.
     * @param id an existing id or 0.
     *
     * @return a unique id.
     *
     * @exception ObjectIOException  thrown if there is a problem creating 
     *             a new id.
     */
    public long getNewId(Class objType, long id) throws ObjectIOException;
    
    
    /**
     * Find a directory node.
     *
     * @param id
     * @param objType the type of object to find.
     * @return the directory node for this object.
     *
     * @exception ObjectNotFoundException  thrown if the node is not found.
     * @exception ObjectIOException  thrown if there is a problem.
     */
    public DirectoryNode find(long id, Class objType) 
        throws ObjectNotFoundException, ObjectIOException;
    
    
    
    /**
     * Set the current user.
     *
     * @param userId the id of the new user.
     *
     * @exception ObjectIOException  thrown if the new userId does not
     *             identify an existing user.
     */
    public void setUserId(int userId) throws ObjectIOException;
    
    
    /**
     * What is the current user.
     */
    public int getUserId();

    /**
     * Set the user's account id (the user id of the storage).
     */
    public void setAccountId(int accountId) throws org.renvivel.ohs.core.utilities.ObjectIOException;

    /**
     * The user's account id.
     */
    public int getAccountId();

    /**
     * Set the user's username.
     */
    public void setUserName(String userName) throws org.renvivel.ohs.core.utilities.ObjectIOException;

    /**
     * The user's username.
     */
    public String getUserName();

    /**
     * The account of a user, found by username and checked with his password;
     * null when no account has that username.
     */
    public AccountInfo getAccountInfo(String userName, String password) throws org.renvivel.ohs.core.utilities.ObjectIOException;

    /**
     * The account with the given id, checked with the current user's password;
     * null when no account has that id.
     */
    public AccountInfo getAccountInfo(int accountId, String password) throws org.renvivel.ohs.core.utilities.ObjectIOException;

    /**
     * Check in the Readme file of an observing run.
     */
    public void checkInReadme(ObservingRun obsRun) throws org.renvivel.ohs.core.utilities.ObjectIOException;

    /**
     * Check out the Readme file of an observing run.
     */
    public String checkOutReadme(ObservingRun obsRun) throws org.renvivel.ohs.core.utilities.ObjectIOException;

    /**
     * Submit the user-supplied data (USD) of an observing run.
     */
    public void usdSubmit(ObservingRun obsRun) throws org.renvivel.ohs.core.utilities.ObjectIOException;

    /**
     * The Readme file of an observing run.
     */
    public Readme populateReadmeFile(ObservingRun obsRun) throws org.renvivel.ohs.core.utilities.ObjectIOException;

    /**
     * The Readme file of an observing run, as replicated.
     */
    public Readme populateReadmeFileReplicate(ObservingRun obsRun) throws org.renvivel.ohs.core.utilities.ObjectIOException;

    /**
     * Set the status of the Readme file of a run.
     */
    public void setReadmeFileStatus(String status, long runId) throws org.renvivel.ohs.core.utilities.ObjectIOException;

    /**
     * Login a user.
     *
     * @param loginName which must be unique to the system.
     * @return true iff the user was created.
     */
    public boolean loginUser(String loginName) throws ObjectIOException;
    
    
    /**
     * Bring a previously stored object into memory.
     *
     * @param dirNode the absolute directory path and object name of the object.
     * @param id, unique id for this object.
     * @param objType, if this is a vector for example (of contacts),
     *        this is the type of objects which it contains not the class 
     *        of the object to be returned.
     * @return a dfs object.
     *
     * @exception ObjectIOException thrown for IO errors.
     * @exception ObjectNotFoundException thrown if the specified object
     *            could not be found.
     */
    public UnpackedStorableObject read(DirectoryNode dirNode, 
                                       long id, 
                                       Class objType) 
        throws ObjectIOException, ObjectNotFoundException;
    
    
    /**
     * Store a newly created object.
     *
     * @param dirNode the absolute path identifier of this object being created.
     * @param id, unique id for this object.
     * @param objType the type of object to be written.
     * @param busObj the object being stored.
     *
     * @exception ObjectIOException thrown if the object is not uniquely
     *            identified by the absolute path or if the root
     *            directory does not exist or for IO errors.
     */
    public void write(DirectoryNode dirNode, long id, Class objType,
                      UnpackedStorableObject busObj) throws ObjectIOException;
    
    
    /**
     * Store an updated object, (name cannot be changed).
     *
     * @param dirNode the absolute path identifier of this object being updated.
     * @param id, unique id for this object.
     * @param objType the type of object to be updated.
     * @param busObj, the updated object being stored.
     *
     * @exception ObjectIOException thrown if the object has not been read
     *            or for IO errors.
     */
    public void update(DirectoryNode dirNode, long id, Class objType,
                       UnpackedStorableObject busObj) throws ObjectIOException;
    
    
    /**
     * Delete a stored object.
     *
     * @param dirNode the absolute path identifier of this object to be deleted.
     * @param id, unique id for this object.
     * @param objType the type of object to be deleted.
     *
     * @exception ObjectIOException IO errors or problems in finding
     *            specified object or his parent directory.
     */
    public void delete(DirectoryNode dirNode, long id, Class objType) throws ObjectIOException;
    
    
    /**
     * Move object between disk directories.
     *
     * @param fromDir the directory to move from.
     * @param toDir the directory to move to.
     * @param objType the type of object to be moved.
     *
     * @exception ObjectIOException thrown if there is a problem
     *            finding/creating the from/to directories.
     * @exception ObjectNotFoundException thrown if toDir is not a
     *            directory or if fromDir cannot be found.
     */
    public void move(long id, Class objType, DirectoryNode fromDir,
                     DirectoryNode toDir) throws ObjectIOException, ObjectNotFoundException;
    
    
    /**
     * Create a directory.
     *
     * @param dir the directory to create.
     * @param id the id of the directory.
     * @return true if the directory was created.
     *
     * @exception ObjectIOException thrown if there is a problem
     *            creating the directory.
     */
    public boolean createDirectory(DirectoryNode dir, long id) throws ObjectIOException;
    
    
    /**
     * Move directory between disk directories.
     *
     * @param fromDir the directory to move from.
     * @param toDir the directory to move to (this dir must exist).
     * @exception ObjectIOException thrown if there is a problem
     *            finding/creating the from/to directories.
     * @exception ObjectNotFoundException thrown if toDir is not a
     *            directory or if fromDir cannot be found.
     */
    public boolean moveDirectory(DirectoryNode fromDir,
				 DirectoryNode toDir) throws ObjectNotFoundException, ObjectIOException;
    
    
    /**
     * Delete a directory (must be empty).
     *
     * @param dirNode the directory to delete.
     * @return true if the directory was deleted.
     *
     * @exception ObjectIOException thrown, for example, if the directory
     *            is not empty.
     */
    public boolean deleteDirectory(DirectoryNode dirNode) throws ObjectIOException;
    
    
    /**
     * List the components of a directory.
     * @param dirNode for example "/", or "./Contact".
     * @exception ObjectIOException thrown, if the directory does not exist.
     * @return the list of objects in filePath.
     */
    public Summary[] listObjects(DirectoryNode dirNode)
	throws ObjectIOException;
    
    
    /**
     * Used to store multiple objects.
     * A MultiObjSpec is a thin wrapper for a DirectoryNode,
     * a UnpackedStorableObject
     * and an isNew flag which is used to enable POM to distinguish between
     * new and old objects.
     */
    public class  MultiObjSpec implements Serializable
    {
	/**
	 * The serialization version is fixed; changing it stops previously serialized specs from
	 * deserializing.
	 */
	static final long serialVersionUID =  -3402500148904197774L;
        public   DirectoryNode         dir;                 
        public   UnpackedStorableObject obj;             
	
	// Class of the object.
	private Class		    cls;     
	
	// Is the object new
	private boolean  isNew;
	
	/**
	 * Get the object from this node, assuming the id matches the object.
	 * 
	 * @param objId The ID of the object we're looking for.
	 * @return the Storable object we found inside this MultiObjSpec
	 */
	public StorableObject getStorableObject(long objId) {
	    // obj must be set before this is called, or a NullPointerException is thrown here. A null
	    // result means the id belongs to another spec; fromMultiObjSpecToCalBlock uses it to move
	    // on to the next one.
	    if (obj.getObject().getId() == objId)
		{
		    return obj.getObject(); 
		}
	    return null;
	    
	}

	
	//this is a bit like a getCalBlockFromMultiObjSpec, but it gets it
	//from the objects in the actual UnPackedStorableObject
	
	/**
	 * Rebuilds a CalibrationBlock from a flat list of specs. Every spec whose object is a
	 * CalibrationBlock is wired up, and the last such spec in the array is the one returned. For
	 * each nested property id stored with a block, the first spec whose object has that id is
	 * passed to the block's set<Property> method. An empty list, or one holding no
	 * CalibrationBlock, ends in IllegalArgumentException; a null array throws
	 * NullPointerException.
	 */
	public static CalibrationBlock fromMultiObjSpecToCalBlock(MultiObjSpec[] multiObjSpecs, StorageManager pom) 
	    throws IllegalArgumentException, IOException {
	    CalibrationBlock retVal = null;
	    boolean calBlockFound = false;
	    // -1 means no ObsRun property was seen. The ObsRun read below is skipped when this is
	    // still -1 or when pom is null.
	    long obsRunId = -1;
	    
	    for (int recCtr = 0; recCtr < multiObjSpecs.length; recCtr++)  {
		// Here it may be a CalBlock or an ObsBlock
		StorableObject calBlock =  multiObjSpecs[recCtr].obj.getObject();
		if (calBlock instanceof CalibrationBlock) {
		    calBlockFound = true;
		    // Keys come from a Hashtable, so the setters below run in no defined order.
		    Enumeration propertiesEnum = multiObjSpecs[recCtr].obj.getProperties();
		    while (propertiesEnum.hasMoreElements()) {
			String propertyName =  (String) propertiesEnum.nextElement();
			long    propertyObjId = multiObjSpecs[recCtr].obj.getNestedObjId(propertyName);
			// If the run is also in the list, the inner loop sets it too. When pom is non-null,
			// the later read replaces it.
			if (propertyName.equals("ObsRun")) {
			    // Save the ObsRun id, the object is read later
			    obsRunId = propertyObjId;
			}
			// Every spec is scanned for every property, including the block's own spec.
			for (int objCtr = 0; objCtr < multiObjSpecs.length; objCtr++) {
			    // Get the object that relates to this property, try the next multiObjSpec if
			    // We don't find it here.
			    StorableObject sObject = multiObjSpecs[objCtr].getStorableObject(propertyObjId);
			    if (sObject != null) {
				Class                   cls = calBlock.getClass();
				try
				    {
					// Property names map to accessor pairs: "ObsRun" needs a public getObsRun()
					// and a setObsRun(T), where T is exactly getObsRun()'s return type, because
					// getMethod matches parameter types exactly.
					final Method getter = cls.getMethod(new StringBuffer("get").append(propertyName).toString());
					final Method setter = cls.getMethod(new StringBuffer("set").append(propertyName).toString(),
									    getter.getReturnType());
					Object args[] = {sObject};
					setter.invoke(calBlock, args);
					// The first spec with a matching id wins; later specs with the same id are
					// ignored.
					break;  // found the object for this property
				    }
				catch (IllegalAccessException e)
				    {
					// Only the message is carried into the IOException; the original exception is
					// not attached.
					throw new IOException(e.getMessage());
				    }
				catch (InvocationTargetException e)
				    {
					throw new IOException(e.getMessage());
				    }
				catch (NoSuchMethodException e) {
				    // A property without a matching getter and setter means the stored property
				    // names do not fit the block's class.
				    throw new IllegalArgumentException(new StringBuffer("corrupt data: ").append(propertyName).toString());
				}
			    } // if (sObject != null) {
			} // for (int objCtr = 0; objCtr < multiObjSpecs.length; objCtr++) {
		    } // while (propertiesEnum.hasMoreElements()) {
		    // This is overwritten for each CalibrationBlock found, so with several blocks the last
		    // one in the array is returned.
		    retVal = (CalibrationBlock) calBlock;
		} //if (calBlock instanceof CalibrationBlock) 
	    } // for (int recCtr = 0; recCtr < multiObjSpecs.length; recCtr++)  {
	    
	    // Now handle the ObsRun
	    if ((obsRunId != -1) && (pom!= null)) {
		try {
		    long obsRunLocal= obsRunId;
		    // retVal is non-null here, because obsRunId is only set while a CalibrationBlock is
		    // being processed.
		    retVal.setObsRun(((ObservingRun) pom.read(null, 
							    obsRunLocal, 
							    ObservingRun.class).getObject()));
		} catch (ObjectIOException e) {
		    throw new IOException(e.getMessage());
		} catch (ObjectNotFoundException e) {
		    throw new IOException(e.getMessage());
		}
	    }
	    
	    
	    // This check comes after the ObsRun read, but a list without a block never sets obsRunId,
	    // so such a list reaches here without any storage access.
	    if (!calBlockFound)  {
		throw new IllegalArgumentException("CalBlock/ObsBlock not found in multi obj list");	
	    }
	    // Runs on every successful return, after the ObsRun (if any) has been set.
	    retVal.refreshTemplates(false);
	    return retVal;
	} // fromMultiObjSpecToCalBlock
	
	public boolean isNew() {
	    return isNew;
	}
	
	public void setNew(boolean newVal) {
	    // Every call prints the new flag and the class to standard output.
	    System.out.println("Is New" + newVal + " Class " + cls);
	    isNew = newVal;
	}
	
	public Class getCls() {
	    return cls;
	}
	
	public void setCls(Class cls) {
	    this.cls = cls;
	}
    } // MultiObjSpec
    


    /**
     * A UnpackedStorableObject is a wrapper for a StorableObject.
     * It contains the Object and the ids of its nested objects,
     * keyed by property name.
     */
    public class  UnpackedStorableObject implements Serializable
    {
	/**
	 * The serialization version is fixed; changing it breaks existing serialized forms.
	 */
	static final long serialVersionUID =  4696495710324895272L;
	private StorableObject  sobj_;
        /**
         * Created on the first addNestedObjId call. While it is null, isKnown, getNestedObjId and
         * getProperties all behave as if no property had been added.
         */
        private Hashtable       nestedObjects_;



	/**
	 * Retrieve the StorableObject.
	 */
	public StorableObject getObject()
	{
	    return(sobj_);
	}



	/**
	 * Add a nested obj.
	 *
	 *@param propName for example "project_".
	 * @param sobj the nested object being added.
	 */
	public void addNestedObjId(String propName, StorableObject sobj)
	{
	    // Only the object's id is kept, not the object itself.
	    addNestedObjId(propName, sobj.getId());
	}

	/**
	 * Add a nested obj.
	 *
	 * @param propName for example "project_".
	 * @param id of the nested object being added.
	 */
	public void addNestedObjId(String propName, long id)
	{
	    if (nestedObjects_ == null)
		{
		    nestedObjects_ = new Hashtable();
		}
	    // A second id for the same property replaces the first one.
	    nestedObjects_.put(propName, new Long(id));
	}


	/**
	 * Whether a nested object id is stored for the property.
	 */
	public boolean isKnown(String prop)
	{
	    boolean result = false;
	    if ((nestedObjects_ != null) && (nestedObjects_.get(prop) != null))
		{
		    result = true;
		}
	    return(result);
	}


	/**
	 * Look up the object id of nested object.
	 *
	 * @return ObjId of the nested object if the property is 
	 *         found. Otherwise 0.
	 */
	public long getNestedObjId(String prop)
	{
	    if (nestedObjects_ != null)
		{
		    Long value;
		    if ((value = (Long) nestedObjects_.get(prop)) != null)
		        {
			    return(value.longValue());
			}
		}
	    // 0 is also returned for a property stored with id 0; use isKnown to tell the two cases
	    // apart.
	    return(0);
	}


	/**
	 * Get an Enumeration of all the properties stored in the
	 * Hashtable.  Used by the Factory method to Create
	 * A CalBlock from a Vector of MultiObjSpecs.
	 *
	 * @return As above.
	 */
	public Enumeration getProperties()
	{
	    // When nothing was added, an empty enumeration is returned, so callers can loop without a
	    // null check.
	    return(nestedObjects_ == null ? 
                      (Enumeration) (new EmptyEnumeration()) : 
                      nestedObjects_.keys());
	}



	/**
	 * Constructor.
	 *
	 * @param sobj the object being wrapped.
	 */
      	public UnpackedStorableObject(StorableObject sobj)
	{
            // Because of this check, getObject() never returns null: sobj_ is only assigned here.
            if (sobj == null)
                {
                    throw(new IllegalArgumentException("UnpackedStorableObject: StorableObject was null"));
                }
            sobj_ = sobj;
	}

	private final boolean checkPropertyExists(String propertName)
	{
	    final Class cls = sobj_.getClass();
	    boolean retVal = false;
	    try
		{
		    final Method getter = cls.getMethod(new StringBuffer().append("get").append(propertName).toString());
		    final Method setter = cls.getMethod(new StringBuffer().append("set").append(propertName).toString(),getter.getReturnType());
		    retVal =  true;
		}
	    catch (NoSuchMethodException  e) {}
	    return retVal;
	}
    } //class UnpackedStorableObject



    /**
     * Pairs an object id with its type.
     */
    public class  IdType implements Serializable
    {
	/**
	 * The serialization version is fixed; changing it breaks existing serialized forms.
	 */
	static final long serialVersionUID =  -9161241158498319561L;


        public long  id;
        public Class objType;


	public int hashCode() {
	    // The id is mixed with the class hash and truncated to int, so ids that differ only above
	    // bit 31 can collide. With a null type the hash is just (int) id, e.g. id 5 gives 5.
	    return  (objType == null) ? (int)id: (int)(id ^ objType.hashCode());
	}

	/**
	 * Equal when both id and object type match.
	 */
	public boolean equals(Object obj)
	{
	    if (obj instanceof IdType)
		{
		    final IdType tmp = (IdType) obj;
		    // Types are compared by reference, which is enough because a loaded Class has a single
		    // instance per class loader. Equal objects share id and type, which keeps hashCode
		    // consistent with equals.
		    return((tmp.objType == objType) && (tmp.id == id));
		}
	    return(false);
	}

	public String toString()
	{
	    return (new StringBuffer()).append("IdType[id=").append(id).append(',').append("objType=").append(objType).append(']').toString();
	}


	/**
	 * Constructor.
	 */
	public IdType(long id, Class objClass)
	{
	    this.id = id;
	    this.objType = objClass;
	}
    }

    /**
     * Returns a list of all the template signatures for the list of versions 
     */
    String[] verifyTemplateSignatures(TemplateVersionInfo[] allVersions) 	throws ObjectIOException;
    
    
    /**
     * Prepares the list of finding charts for a given OB id
     */
    FindingChart[] populateFindingCharts(long id) throws ObjectIOException;
    /**
     * Downloads an old instrument version
     */
    byte[] downloadInstrumentPackage(String instrumentName, 
				     float instrumentVersion) throws ObjectIOException;
    
    
    /**
     * Check out a set of objects.
     */
    public void checkOut(final IdType[] ids)	throws ObjectNotFoundException,ObjectIOException;
    


    /** 
     * Check in a set of objects
     */
    public void checkIn(final MultiObjSpec[] objSpecs) throws ObjectIOException;
    
    /**
     * Verify a set of objects
     */
    public boolean verifyObject(final MultiObjSpec[] objSpecs) throws ObjectIOException;
    
    /** 
     * Store a set of objects
     */
    public void multiStore(final MultiObjSpec[] objSpecs) throws ObjectIOException;
}
