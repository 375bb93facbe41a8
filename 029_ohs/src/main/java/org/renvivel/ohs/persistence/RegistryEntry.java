package org.renvivel.ohs.persistence;

import org.renvivel.ohs.dfs.StorableObject;

/**
 * Objects of this class denote the relevant information about an object 
 * in a persistent store.
 *
 * This class not intended to be thread safe.
 *
 */

public class RegistryEntry {

    /**
     * Only sobj_ is checked in the constructor. Media, manager and directory may be null.
     */
    private StorableObject sobj_;
    private Media device_;
    private StorageManager stMgr_;
    /**
     * The directory is the only mutable link, so an entry can follow its object when it moves.
     */
    private DirectoryNode dir_;
    /**
     * The Registry's lock guards only its map. Setters on a shared entry are not synchronized.
     */
    protected boolean isNew_;


    /**
     * Get StorableObject stored in this object.  Never null.
     */
    public StorableObject getObject() {
        return sobj_;
    }

    /**
     * Get the Media in which the object pointed to by this entry
     * is stored.
     */
    public Media getMedia() {
        return device_;
    }

    /**
     * Get StorageManager associated with object pointed to by this block.
     * The StorageManager is the one being used to keep this object.
     */
    public StorageManager getStorageManager() {
        return stMgr_;
    }

    /**
     * Set the DirectoryNode associated with this entry.
     */
    public void setDirectory(DirectoryNode dir) {
        dir_ = dir;
    }

    /**
     * Get the DirectoryNode associated with this registry entry.
     */
    public DirectoryNode getDirectory() {
        return dir_;
    }

    /**
     * Set whether the object is new.
     *
     * @param newness True if newly instantiated.
     */
    public void setNew(boolean newness) {
        isNew_ = newness; 
    }

    /**
     * Check whether the object is new.
     */
    public boolean isNew() {
        return isNew_; 
    }

    public RegistryEntry(StorableObject sobj, Media media, StorageManager stMgr,
                         DirectoryNode dir, boolean isNewInstance) {
        // Rejecting null here is what lets getObject promise a non-null result.
        if( sobj == null )
             throw new NullPointerException("Bad Registry entry: no object");
        sobj_ = sobj;
        device_ = media;
        stMgr_ = stMgr;
        dir_ = dir;
        isNew_ = isNewInstance;
    };
}
