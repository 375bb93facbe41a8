/*
 * Record kept for each resident object: the object itself, the media and storage manager it came
 * from, its directory, and whether it is new. Object, media and manager are fixed at construction;
 * the directory and the new flag can be changed later.
 */
package org.renvivel.ohs.persistence;

import org.renvivel.ohs.dfs.StorableObject;

/**
 *  RegistryEntry is an entry in the object registry.
 */
public class RegistryEntry {
    private StorableObject sobj_;
    private Media device_;
    private StorageManager stMgr_;
    private DirectoryNode dir_;
    protected boolean isNew_;


    public RegistryEntry(StorableObject sobj, Media device, StorageManager m, DirectoryNode d, boolean isNew) {
        // Only the object is checked; media, manager and directory may be null.
        if (sobj == null)
            throw new NullPointerException("Bad Registry entry: no object");
        sobj_ = sobj;
        device_ = device;
        stMgr_ = m;
        dir_ = d;
        isNew_ = isNew;
    }

    public StorableObject getObject() {
        return sobj_;
    }

    public Media getMedia() {
        return device_;
    }


    public StorageManager getStorageManager() {
        return stMgr_;
    }

    public void setDirectory(DirectoryNode dir) {
        dir_ = dir;
    }

    public DirectoryNode getDirectory() {
        return dir_;
    }

    public void setNew(boolean n) {
        isNew_ = n;
    }

    public boolean isNew() {
        return isNew_;
    }
}
