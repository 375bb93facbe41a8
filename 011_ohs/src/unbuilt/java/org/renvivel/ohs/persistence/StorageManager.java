package org.renvivel.ohs.persistence;

import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;

import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.dfs.Summary;
import org.renvivel.ohs.instruments.TemplateVersionInfo;
import org.renvivel.ohs.utilities.EmptyEnumeration;
import org.renvivel.ohs.utilities.ObjectIOException;

/**
 * Contract for a DMU's persistence operations on its Media. Per the method docs, setUserId or
 * loginUser must come before any other call on a new instance.
 */
public interface StorageManager
{

	/** 
	 * <p>Prepares the DMU for normal operation according to its role.  Implementations 
	 * will only be required to perform any activities on their first invocation following
	 * instantiation.
	 */
	void initialise() throws ObjectIOException;

	/**
	 * <p>Retrieves the handle of the root DirectoryNode for this Media.
	 */
	DirectoryNode getRoot() throws ObjectIOException;

	/**
	 * <p>Call to set the id of the user running the client application.
	 * Must be called immediately after DMU instantitation before any other
	 * DMU operations.
	 * Once set it will be an error to attempt to set this id to a different
	 * value whithin a single session.  To achieve such a change it is only
	 * necessary to instantiate a new DMU instance.
	 */
	void setUserId(int userId) throws ObjectIOException;

	/**
	 * <p>Returns the id of the current user.  If no user is logged in this
	 * method should return 0.
	 */
	int getUserId();

	/**
	 * <p>Call to set the id of the user running the client application by name.
	 * Must be called immediately after DMU instantitation before any other
	 * DMU operations.
	 * Once set it will be an error to attempt to set this id to a different
	 * value whithin a single session.  To achieve such a change it is only
	 * necessary to instantiate a new DMU instance.
	 * Returns true if the login is successful.
	 */
	boolean loginUser(java.lang.String loginName) throws ObjectIOException;

	/**
	 * <p>Retrieves the unique id for an object of the given class.
	 * If an id was passed in then that id is used instead.
	 * Must be called immediately prior to persisting object that uses that id.
	 */
	long getNewId(Class classOfObject,long id) throws ObjectIOException;

	/**
	 * <p>Returns the media for this DMU.
	 *
	 */
	Media getMedia();

	/** 
	 * <p>Must be called from a LOCAL Object Manager to verify that the local versions
	 * of the template signatures it holds are the latest.  This prevents 
	 * distribution of objects created from out-of-date template versions
	 * to remote Media.  If the signature argument passed is verified,
	 * null is returned, otherwise an array of String's havong signatures 
	 * which have not yet been verified by the FMU is returned.  The HITF
	 * will then attempt to sync the local and central dbases for these
	 * template signatures and resend.
	 *
	 * @param tmpl The signatures to be verified.
	 * @return Null if verified, otherwise those not verified.
	 */
	String[] verifyTemplateSignatures(TemplateVersionInfo[] tmpl) throws ObjectIOException;

    /**
     * <p> Find out the DirectoryNode in which an object of type
     * classObject with the given id is found.  Throws an exception if not 
     * found.
     * @param id object Id for which to search.
     * @param classObject class of object Node for which to search.
     * @return DirectoryNode object
     * @throws ObjectNotFoundException
     */
    public DirectoryNode find (long id, java.lang.Class classObject) throws ObjectIOException, ObjectNotFoundException;
	
	/**
	 * <p>Reads in a StorableObject from the dbase.
	 * ObjectIOException will be thrown for error conditions.
	 *
	 * @param dirNode DirectoryNode where the Object is thought to be stored
	 * @param objectId Id of Object to be retrieved.
	 * @param classOfObject Class of Object to be retrieved.
	 * @return StorableObject of class classOfObject with id objectId
	 */
	UnpackedStorableObject read(DirectoryNode dirNode,
										 long objectId, java.lang.Class classOfObject) throws ObjectIOException, ObjectNotFoundException;


    /**
	 * <p>Writes passed StorableObject of type classOfObject to a dbase.
	 * The Media from the DirectoryNode should be Verified with the Media
	 * class to see whether it is available or not.
	 * If unavailable a special ObjectIOException exception giving the details.
	 * In addition, the id of the passed in object should be verified as originating
	 * from the Media in Directory Node before writing.  If this is not the case
	 * then a MediaMismatchException should be thrown.
	 *
	 * @param sobj StorableObject to be written.
	 * @param idOfObject Id where the Object is to  be written.
	 *
	 */
	void write(DirectoryNode dir,
						   long idOfObject, java.lang.Class classOfObject, UnpackedStorableObject sobj) throws  ObjectIOException;

	/**
	 * Updates a StorableObject of type classOfObject with id idOfObject to a dbase.
	 * The Media from the DirectoryNode should be Verified with
	 * this Media.
	 * If unavailable a special ObjectIOException exception giving the details.
	 * @param sobj StorableObject to be updated.
	 * @param idOfObject Id where the Object is to be updated.
	 * @param classOfObject Class of Object
	 *
	 */
	void update(DirectoryNode dir,
							long idOfObject, java.lang.Class classOfObject, UnpackedStorableObject sobj) throws ObjectIOException;

	/**
	 * Deletes the StorableObject of type classOfObject and id idOfObject to a dbase.
	 * The Media from the DirectoryNode should be Verified with this MEdia. 
	 * If unavailable a special ObjectIOException exception giving the details.
	 * 
	 *
	 * @param dir DirectoryNode where the Object is to be deleted from.
	 * @param idOfObject Id of the Object to be deleted.
    * @param classOfObject Class of Object
	 *
	 */
	void delete(DirectoryNode dir, long idOfObject, java.lang.Class classOfObject) throws ObjectIOException;

	/**
	 * <p>Move the object from one DirectoryNode to another.
	 *
	 * @param idOfObject Id of objecvt to copy.
    * @param classOfObject Class of object.
	 * @param dirFrom Old DirectoryNode
	 * @param dirTo New DirectoryNode
	 */
	void move(long idOfObject,
														 java.lang.Class classOfObject,
														 DirectoryNode dirFrom,
														 DirectoryNode dirTo) throws ObjectIOException,ObjectNotFoundException;	

	/**
	 * <p>Creates a new directory Node within a parent DirectoryNode
	 * on the specified Media.
	 * The name of the Node is the id of the DirectryNOde.
	 * The parent should be verified as being in the same
	 * media dbase.  If this is not the case a MediaMismatchExeption exception will
	 * be thrown.
	 * Care must be taken that a create or rename operation does not result in duplicating
	 * a directory ie. move directory A to underneath parent directory B where B was sub directory
	 * of A.
	 * Returns boolean true if creation was successful. False otherwise.
	 * 
	 * @param parent
	 * @param nameOfNode name of new Directory Node. This will be the DirectoryNode Id.
	 */
	boolean createDirectory(DirectoryNode parent,long nameOfNode)  throws ObjectIOException;

	
	/**
	 *
	 * <p>Moves an existing directory from source directory to the destination directory.
	 * The source and destination directories should be verified as existing in
	 * media dbase.  If this is not the case a general ObjectIOException exception will
	 * be thrown.
	 * Care must be taken that a create or rename operation does not result in duplicating
	 * a directory ie. move directory A to underneath parent directory B where B was sub directory
	 * of A.
	 * Returns boolean true if move was successful. False otherwise.
	 * @param source
	 * @param destination
	 */
	 boolean moveDirectory(DirectoryNode source,DirectoryNode destination) throws ObjectNotFoundException,ObjectIOException;


	/**
	 * <p>Deletes an existing directory from and including its sub directories.
	 * The directory should be verified as existing in
	 * media dbase.  If this is not the case a general ObjectIOException exception will
	 * be thrown.
	 * Returns boolean true if delete is successful. False otherwise.
	 * @param dir
	 */
	 boolean deleteDirectory(DirectoryNode dir) throws ObjectIOException;

	/**
	 * <p>Lists the objects held within a particular DMU holder.
	 *
	 * @param dir Node to query for its objects.
	 * @return Summary array describing the objects.
	 */
	Summary[] listObjects(DirectoryNode dir) throws ObjectIOException;

	/** 
	 * Clients call this function when they require to checkIn several
	 * related objects to an FMU in a TRANSACTION.
	 * The DMU must persist the objects immediately and not return
	 * until this has been done.
	 * I.e a DMU is not allowed to accept (sync) attempts invoked
	 * while this method executes.
	 * This is only applicable for when the remote media is a DMUProxy.
	 */
	void checkIn(MultiObjSpec[] objs) throws ObjectIOException;

	/** 
	 * Verify that a checkin would be OK.
	 */
	boolean verifyObject(MultiObjSpec[] objs) throws ObjectIOException;

	/** 
	 * Clients call this function when they require to checkOut several
	 * related objects to an FMU in a TRANSACTION.
	 * The DMU must persist the objects immediately and not return
	 * until this has been done.
	 * I.e a DMU is not allowed to accept (sync) attempts invoked
	 * while this method executes.
	 * This is only applicable for when the remote media is a DMUProxy.
	 */
	void checkOut(IdType[] objs) throws ObjectNotFoundException,ObjectIOException;

	/** for initial background populating dbase with objects from 1 EPS Group
	 * to another. 
	 * This would typically be used when a new DMU EPS group has been
	 * created and needs to be populated.
	 * This is only applicable for when the remote media is a DMUProxy.
	 * Like checkin() above, the objects must be persisted before this returns.
	 */
	void multiStore(MultiObjSpec[] objs)  throws ObjectIOException;

    /**
      *   Data type for MultiStore and CheckIn calls.
      *
    **/
    public class MultiObjSpec implements java.io.Serializable
    {
        /**
         * Fixed so that serialized MultiObjSpec instances stay readable across builds. Changing it
         * makes previously serialized instances fail to deserialize.
         */
        static final long serialVersionUID = -3402500148904197774L;

        /**
         * The fields are public and there is no constructor, so callers fill them in directly
         * before passing the spec to checkIn, verifyObject or multiStore.
         */
        public DirectoryNode dir;
        public java.lang.Class cls;
        public UnpackedStorableObject obj;
        public boolean isNew;

        /**
         * Returns the wrapped object only when its id equals the given id, and null otherwise.
         * Calling it before obj is set throws NullPointerException.
         */
        public StorableObject getStorableObject(long id)
        {
            if(obj.getObject().getId() == id)
                return obj.getObject();
            return null;
        }
    };

	/**
	 * Key pairing an object id with its class, suitable for hash-based collections because equals
	 * and hashCode agree.
	 */
	public class IdType implements java.io.Serializable
	{
		static final long serialVersionUID = -9161241158498319561L;
	
		public long id;
		public Class objType;
	
		public IdType(long i, Class o)
		{
			id = i;
			objType = o;
		}

        public int hashCode()
        {
            // With no class, the hash is the low 32 bits of the id, e.g. id 5 gives 5. Two IdTypes
            // with a null class and the same id are equal.
            if(objType == null)
                return (int)id;
            // The id is XORed with the class hash before being cut to int. Equal IdTypes share the
            // same id and the same Class object, so they always hash alike.
            return (int)(id ^ objType.hashCode());
        }

        public boolean equals(Object o)
        {
            if(o instanceof IdType)
            {
                IdType oo = (IdType)o;
                // Classes are compared by identity. The same class name loaded by two different
                // class loaders does not match.
                if(oo.objType == objType && oo.id == id)
                    return true;
                else
                    return false;
            }
            else
                return false;
        }

        /**
         * Produces text such as "IdType[id=42,objType=null]", or the Class's own toString when a
         * type is set.
         */
        public String toString()
        {
            StringBuffer b = new StringBuffer("IdType[id=");
            b.append(id);
            b.append(",objType=");
            b.append(objType);
            b.append("]");
            return b.toString();
        }
	}

	/**
	 *
	 * This class underpins a StorableObject, recording the ids of its nested objects.
	 * 
	 */
	 class UnpackedStorableObject implements java.io.Serializable
	{
        /**
         * Fixed for serialization compatibility, like the other serialVersionUIDs in this
         * interface.
         */
        static final long serialVersionUID = 4696495710324895272L;

		/**
		 * Never null after construction, because the constructor rejects null.
		 */
		private StorableObject sobj_ = null;
		/**
		 * Created lazily on the first addNestedObjId. Null means no nested ids have been recorded,
		 * and every reader treats it as empty.
		 */
		private Hashtable nestedObjects_ = null;
		
		public UnpackedStorableObject(StorableObject sobj){
			if (sobj==null){
				throw new IllegalArgumentException("UnpackedStorableObject: StorableObject was null");
			}
			sobj_=sobj;
		}

		public StorableObject getObject()
		{
			return sobj_;
		}
		public void addNestedObjId(String propertyName,StorableObject nestedObject){
			// A null nestedObject throws NullPointerException here.
			addNestedObjId(propertyName,nestedObject.getId());
		}
		public void addNestedObjId(String propertyName,long nestedObjectId){
			if (nestedObjects_==null) {	nestedObjects_=new Hashtable(); }
            // A second call with the same property name replaces the earlier id. Hashtable rejects
            // a null property name.
            nestedObjects_.put(propertyName,new Long(nestedObjectId));
		}
		/**
		 * True only if an id has been recorded for the property. Use this to tell an unrecorded
		 * property from one whose id is 0.
		 */
		public boolean isKnown(String propertyName){
			if (nestedObjects_!=null && nestedObjects_.get(propertyName)!=null){
				return true;
			}else{
				return false;
			}
		}
		/**
		 * Returns 0 both for an unknown property and when no nested ids exist at all.
		 */
		public long getNestedObjId(String propertyName){
			Long returnVal=0L;
			if (nestedObjects_!=null){
				returnVal=(Long)nestedObjects_.get(propertyName);
				if (returnVal!=null){
					return returnVal.longValue();
				}else{
					return 0L;									
				}				
			}else{
				return 0L;
			}		
		}
		
		/**
		 * Names come back in Hashtable order, not in insertion order.
		 */
		public Enumeration getProperties(){
			Enumeration propertyNamesEnumeration = null;
			if (nestedObjects_==null){
				// return an emptyEnumration!
				propertyNamesEnumeration = new EmptyEnumeration();
			}else{
				propertyNamesEnumeration=nestedObjects_.keys();
			}
			return propertyNamesEnumeration;
		}
		// True if the object has a matching getter/setter pair for the property
		private boolean checkPropertyExists(String propertyName){
			
			Class classObject=sobj_.getClass();
			Method get = null;
		
			try {
				// propertyName is appended as given, so it must already be capitalised: "Name"
				// looks up getName() and setName(...). getMethod sees public methods only,
				// including inherited ones.
				get = classObject.getMethod("get"+propertyName);
				// The setter's parameter type must exactly equal the getter's return type. No
				// boxing or widening match is tried.
				classObject.getMethod("set"+propertyName,get.getReturnType());
			}catch(NoSuchMethodException nsm){
				return false;
			}
			return true;
		}
	}
}
