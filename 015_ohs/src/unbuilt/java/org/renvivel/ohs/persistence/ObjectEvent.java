package org.renvivel.ohs.persistence;

import java.util.EventObject;

import org.renvivel.ohs.dfs.StorableObject;

/**
 * An event object passed to listeners of the ObjectManager
 * when objects are created, read, moved, forgotten or removed.
 */
public class ObjectEvent extends EventObject {

    /**
     * Enumerates the possible event causes.
     * <p>
     * <ul>
     * <li>OBJECT_CREATED = a new object was created</li>
     * <li>OBJECT_READ = an existing object persisted on media was read</li>
     * <li>OBJECT_MOVED = an object has moved to a different directory
     *     on the same media.</li>
     * <li>OBJECT_FORGOTTEN = an object was flushed from ObjectManager's
     *     object cache.</li>
     * <li>OBJECT_REMOVED = an object was removed from storage.</li>
     * </ul>
     */
    public final static int OBJECT_CREATED=1;
    public final static int OBJECT_READ=2;
    public final static int OBJECT_MOVED=3;
    /**
     * The codes are not contiguous: there is no 4, and FORGOTTEN (6) is above REMOVED (5). Compare
     * against the constants, not against ranges.
     */
    public final static int OBJECT_FORGOTTEN=6;
    public final static int OBJECT_REMOVED=5;

    private int type_;

    private StorableObject sobj_;
    private long id_;
    private Class objType_;
    private Media device_;
    private DirectoryNode fromDir_;
    private DirectoryNode toDir_;

    /**
     * Construct an ObjectEvent for a persisted object. The id and
     * object type are taken from the object itself.
     *
     * @param type One of the ObjectEvent.OBJECT_ constants defined in
     * this class indicating the cause of the event.
     *
     * @param device The media that the object is either moving from or 
     * moving to.
     *
     * @param fromDir The directory on the relevant media that the object
     * is moving from.
     *
     * @param toDir The directory that the object is moving to.
     *
     * @param sobj The StorableObject that triggered the event.
     */
    public ObjectEvent(int type, Media device, DirectoryNode fromDir,
            DirectoryNode toDir, StorableObject sobj) {
        // The event source is the object's id boxed as a Long, not the manager. sobj must be
        // non-null here because its id and class are read from it.
        super(new Long(sobj.getId()));
        type_=type;
        sobj_=sobj;
        id_=sobj.getId();
        objType_ = sobj.getClass();
        device_=device;
        fromDir_=fromDir;
        toDir_=toDir;
    }

    /**
     * Constructor to create an ObjectEvent with an explicitly given
     * object id and type, e.g. for a reference to a storable object
     * that was not found (hence a possibly null sobj).
     *
     * @param type One of the ObjectEvent.OBJECT_ constants defined in
     * this class indicating the cause of the event.
     *
     * @param device The relevant device for the event.
     *
     * @param fromDir The directory on the relevant media that the object
     * is moving from.
     *
     * @param toDir The directory that the object is moving to.
     *
     * @param sobj The StorableObject that triggered the event.
     *
     * @param id The id of the object.
     *
     * @param objType The type of the object.
     */
    public ObjectEvent(int type, Media device, DirectoryNode fromDir,
                       DirectoryNode toDir, StorableObject sobj,
                       long id, Class objType) {
        // sobj may be null here. The source, id and type come only from the explicit arguments.
        super(new Long(id));
        type_=type;
        sobj_=sobj;
        id_=id;
        objType_ = objType;
        device_=device;
        fromDir_=fromDir;
        toDir_=toDir;
    }

    /**
     * Returns the destination directory. The directory the object left is given by
     * getOldDirectoryNode.
     */
    public DirectoryNode getDirectoryNode() { return toDir_; }

    /**
     * Get the Media that the object is moving from/to.
     */
    public Media getMedia() { return device_; }

    /**
     * Get the class of the StorableObject that precipitated this 
     * event.
     *
     * @return The object type
     */
    public Class getObjectClass() { return objType_; }

    public long getObjectId() {
        return id_;
    }

    public DirectoryNode getOldDirectoryNode() { return fromDir_; }

    /**
     * May be null for events built with the explicit-id constructor.
     */
    public StorableObject getStorableObject() { return sobj_; }

    public int getType() { return type_; }

    
}
