package org.renvivel.ohs.persistence;

import java.util.EventObject;

/**
 * Super class of all persistence directory events.
 */
public class DirectoryEvent extends EventObject {
    /**
     * The type of the observation folder event: event types are 
     * <code>DIRECTORY_CREATED</code>, <code>DIRECTORY_MOVED</code>, 
     * <code>DIRECTORY_CHANGED</code> and <code>DIRECTORY_REMOVED</code>
     */
    public static final int DIRECTORY_CREATED = 1;
    public static final int DIRECTORY_MOVED = 2;
    public static final int DIRECTORY_CHANGED= 3;
    /**
     * The constructors accept any int; nothing checks that the type is one of these four.
     */
    public static final int DIRECTORY_REMOVED = 4;
    
    private int type_;
    private Media device_;
    private DirectoryNode dir_;
    private DirectoryNode oldParent_;

    public DirectoryEvent(int type, Media device, DirectoryNode dir) {
      // Without an old parent, getParent returns null.
      this(type, device, dir, null);
    }

    public DirectoryEvent(int type, Media device, DirectoryNode dir, DirectoryNode oldParent) {
        // The directory node, not the media, becomes the EventObject source.
        super(dir);
        type_ = type;
        device_ = device;
        dir_ = dir;
        oldParent_ = oldParent;
    }

    public int getType() {
      return type_;
    }

    public Media getMedia() {
        return device_;
    }

    public DirectoryNode getDirectoryNode(){
        return dir_;
    }

    /**
     * Returns the old parent directory, or null if none was given.
     */
    public DirectoryNode getParent() {
      return oldParent_;
    }
}
