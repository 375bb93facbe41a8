/*
 * Describes a change to a stored object as an immutable event: a type code from the constants
 * below, the media involved, the source and destination directories, and the object's identity.
 * The event source is the id boxed as a Long, so getSource and getObjectId carry the same id.
 */
package org.renvivel.ohs.persistence;

import java.util.EventObject;

import org.renvivel.ohs.dfs.StorableObject;

/**
 * Event notifications used to keep track of objects.
 */
public class ObjectEvent extends EventObject
{
    public static final int OBJECT_CREATED   = 1;
    public static final int OBJECT_READ      = 2;
    public static final int OBJECT_MOVED     = 3;
    public static final int OBJECT_FORGOTTEN = 6;
    public static final int OBJECT_REMOVED   = 5;

    private int type_;

    private Media device_;

    private StorableObject sobj_;

    private DirectoryNode fromDir_;
    private DirectoryNode toDir_;

    private long id_;
    private Class objType_;

    /**
     * Takes id and class explicitly and never dereferences sobj, so it can describe an object
     * without a loaded instance.
     */
    public ObjectEvent(int type, Media device,
                       DirectoryNode fromDir, DirectoryNode toDir,
                       StorableObject sobj, long id, Class objType)
    {
        super(new Long(id));

        this.type_ =type; 

        this.sobj_   = sobj;
        this.id_     = id;
        this.objType_ = objType;

        this.device_ = device;

        this.fromDir_ = fromDir;
        this.toDir_   = toDir;
    }

    public ObjectEvent(int type, Media device, DirectoryNode fromDir, 
                       DirectoryNode toDir, StorableObject sobj)
    {
        // sobj must be non-null, because its id becomes both the source and id_, and its runtime
        // class becomes objType_.
        super(new Long(sobj.getId()));

        this.type_ =type; 

        this.sobj_ = sobj;
        this.id_ = sobj.getId();
        this.objType_ = sobj.getClass();

        this.device_ = device;

        this.fromDir_ = fromDir;
        this.toDir_ = toDir;
    }

    public int getType() { return type_; }

    public Media getMedia() { return device_; }

    /**
     * fromDir_ is the earlier directory and toDir_ the later one.
     */
    public DirectoryNode getOldDirectoryNode() { return fromDir_; }
    public DirectoryNode getDirectoryNode() { return toDir_; }

    public StorableObject getStorableObject() { return sobj_; }
    public long getObjectId() { return id_; }
    public Class getObjectClass() { return objType_; }
}
