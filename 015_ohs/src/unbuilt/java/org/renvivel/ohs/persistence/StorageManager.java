package org.renvivel.ohs.persistence;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;

import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.dfs.Summary;
import org.renvivel.ohs.instruments.TemplateVersionInfo;
import org.renvivel.ohs.utilities.EmptyEnumeration;

/**
 * The interface between the ObjectManager and the storage engine
 * that is responsible for moving objects to and from a particular piece
 * of storage media.
 *
 * Each StorageManager handles one storage media and defines the
 * operations that are relevant for manipulating objects on that
 * particular type of media.
 */
public interface StorageManager {

    /**
     * Holds the root object plus the ids of its nested objects, keyed by property name. The nested
     * objects themselves are not held here.
     */
    public class UnpackedStorableObject implements Serializable {

        /**
         * Changing this value stops instances serialised with the old value from deserialising.
         */
        static final long serialVersionUID = 4696495710324895272L;

        /**
         * A reference to the original object that was unpacked
         */
        private StorableObject sobj_;

        /**
         * Construct the UnpackedStorableObject for the given root storable
         * object, which must not be null.
         */
        public UnpackedStorableObject(StorableObject sobj) {
            // Rejecting null here lets getObject and checkPropertyExists rely on sobj_.
            if ( sobj == null ) {
                throw new IllegalArgumentException("UnpackedStorableObject: " +
                                                   "StorableObject was null");
            }
            sobj_ = sobj;
        }

        /**
         * The ids of any nested objects that the root object may have,
         * keyed by the property name of the nested object.
         */
        private Hashtable nestedObjects_;

        /**
         * The map is created on first use, so every reader must handle a null map. Adding the same
         * name twice replaces the earlier id.
         */
        public void addNestedObjId(String pName, long nestedId) {
            if ( nestedObjects_ == null ) {
                nestedObjects_ = new Hashtable();
            }
            nestedObjects_.put(pName, new Long(nestedId));
        }

        /**
         * Only the nested object's id is kept, and sobj must be non-null.
         */
        public void addNestedObjId(String pName, StorableObject sobj) {
            addNestedObjId(pName, sobj.getId());
        }

        /**
         * A property counts as existing only if both a getter and a setter exist, with the setter
         * taking the getter's return type. pName is appended unchanged, so "Name" looks for
         * getName and setName.
         */
        private boolean checkPropertyExists(String pName) {

            Class cn = sobj_.getClass();

            try {
                Method get_fn = cn.getMethod("get" + pName);

                cn.getMethod("set" + pName,
                    new Class[] {get_fn.getReturnType()});

                return true;
            } catch(NoSuchMethodException nme) {
                return false;
            }
        }

        /**
         * A return of 0 cannot tell a missing property from a stored id of 0. Use isKnown to tell
         * them apart.
         */
        public long getNestedObjId(String pName) {
            if ( nestedObjects_ != null ) {
                Long tmp = (Long)(nestedObjects_.get(pName));
                if ( tmp != null ) {
                    return tmp.longValue();
                }
            }
            // if the value is missing return zero
            return 0;
        }

        public StorableObject getObject() { return sobj_; }

        /**
         * Returns an empty enumeration when no nested id was ever added.
         */
        public Enumeration getProperties() {
            return (nestedObjects_ == null ) ?
                new EmptyEnumeration()
                : nestedObjects_.keys();
        }

        public boolean isKnown(String pName) {
            return nestedObjects_ != null
                && nestedObjects_.get(pName) != null;
        }
       
    }

    // pair of an ID number and the storable object type, used to pass
    // a multi-object request to checkOut().
    public class IdType implements Serializable {

        static final long serialVersionUID = -9161241158498319561L;

        public long id;
        public Class objType;

        public IdType(long id_, Class t_) {
            id = id_;
            objType=t_;
        }

        public boolean equals(Object other) {
            if ( other instanceof StorageManager.IdType ) {
                StorageManager.IdType i = (StorageManager.IdType)other;
                // objType is compared by identity, so two ids are equal only for the very same
                // Class object.
                return i.objType == objType && i.id == id;
            }
            return false;
        }

        /**
         * Kept consistent with equals. The long is truncated to int, dropping its upper 32 bits;
         * for example, id 5 with a null type hashes to 5.
         */
        public int hashCode() {
            return objType == null ? 
                (int)id
                : (int)(id ^ objType.hashCode());
        }

        public String toString() {
            return "IdType[id=" + id + ",objType=" + objType + "]";
        }
    }

    /**
     * One object entry for checkIn or multiStore. The fields are public and are not validated by
     * this class.
     */
    public class MultiObjSpec implements Serializable {

        static final long serialVersionUID = -3402500148904197774L;

        public boolean isNew;
        public DirectoryNode dir;
        public Class cls;
        public UnpackedStorableObject obj;
    }

    /**
     * Send a check-in message to the storage manager for the media
     * represented.
     *
     * @param idMap specifications of the objects to check in
     */
    public void checkIn(MultiObjSpec[] idMap)
        throws ObjectIOException;

    /**
     * Order the storage engine to check out a set of objects.
     *
     * @param idList an array of IdType objects which indicate what objects
     * are to be checked out
     */
    public void checkOut(IdType[] idList)
        throws ObjectNotFoundException, ObjectIOException;

    /**
     * Create a directory on the current media.
     *
     * @param path The directory to be created.
     *
     * @param owner The owner of the directory.
     */
    public boolean createDirectory(DirectoryNode path, long owner)
        throws ObjectIOException;

    /**
     * Delete an object from storage entirely
     */
    public void delete(DirectoryNode path, long id, Class cls )
        throws ObjectIOException;

    /**
     * Delete a directory from the media.
     */
    public boolean deleteDirectory(DirectoryNode path)
        throws ObjectIOException;

    /**
     * Find the directory holding the object specified by id and cls.
     */
    public DirectoryNode find(long id, Class cls)
        throws ObjectNotFoundException, ObjectIOException;

    /**
     *Returns the media that this storage manager deals with.
     */
    public Media getMedia();

    /**
     * Provide a new id for an object of the given type and owner.
     */
    public long getNewId(Class objType, long ownerId) throws ObjectIOException;

    /**
     * Returns the root directory for the object tree on this particular
     * media.
     *
     * @return A "bootstrap" DirectoryNode object
     */
    public DirectoryNode getRoot()
        throws ObjectIOException;

    /**
     * Gets the user id of the user logged into this StorageManager
     */
    public int getUserId();

    public void initialise() throws ObjectIOException;

    /**
     * A list of the objects contained in this directory similar to
     * File.list().
     */
    public Summary[] listObjects(DirectoryNode path)
        throws ObjectIOException;

    public boolean loginUser(String userName)
        throws ObjectIOException;

    /**
     * Move an object from one directory to another.
     */
    public void move(long id, Class objType,
             DirectoryNode fromDir, DirectoryNode toDir )
        throws ObjectIOException, ObjectNotFoundException;

    /**
     * Move a directory and its contents to the parent directory
     */
    public boolean moveDirectory(DirectoryNode dir, DirectoryNode parent)
        throws ObjectNotFoundException, ObjectIOException;

    /**
     * Store several objects on the media in one operation.
     *
     * @param objs An array of object specifications describing the objects to
     * be saved to this media
     */
    public void multiStore(MultiObjSpec[] objs)
        throws ObjectIOException;

    /**
     * The returned object carries its nested objects as ids only, which are read back with
     * getNestedObjId.
     */
    public UnpackedStorableObject read(DirectoryNode path, long id, Class cls)
        throws ObjectIOException, ObjectNotFoundException;

    public void setUserId(int id) throws ObjectIOException;

    /**
     * Standard interface to update an object and its dependants on the current
     * storage medium. 
     */
    public void update(DirectoryNode path, long id, Class cls,
            UnpackedStorableObject obj) throws ObjectIOException;


    /**
     * Return an array of strings corresponding one-to-one with the sfBlobs param.
     */
    public String[] verifyTemplateSignatures(TemplateVersionInfo[] sfBlobs)
        throws ObjectIOException;

    /**
     * standard interface to write a new object and add it to the directory
     * object on the current storage medium
     */
    public void write(DirectoryNode path, long id, Class cls,
            UnpackedStorableObject obj) throws ObjectIOException;
}
