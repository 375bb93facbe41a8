package org.renvivel.ohs.persistence;

import java.util.EventObject;

/**
 * The DirectoryEvent class defines the events for changes to the 
 * directory structure of a Media.
 *
 */

public class DirectoryEvent extends EventObject {

	/** Directory create event id */
	static public final int DIRECTORY_CREATED = 1;
	/** Directory move event id */
	static public final int DIRECTORY_MOVED = 2;
	/** Directory change event id */
	static public final int DIRECTORY_CHANGED = 3;
	/** Directory remove event id */
	static public final int DIRECTORY_REMOVED = 4;
			
	/** The type of this Directory event */
	private int type_;
	/** The Media to which this event applies */
	private Media device_;
	/** The DirectoryNode of this event */
	private DirectoryNode dir_;
	/** The original parent DirectoryNode */
	private DirectoryNode oldParent_;

	/**
	 * Get the type of this event
	 */
	public int getType() {
		// One of the DIRECTORY_ constants 1 to 4; the constructor takes any int and does not check
		// the range.
		return type_;
	}

	/**
	 * Get the Media of this event
	 */
	public Media getMedia() {
		return device_;
	}
	
	/**
	 * Get the DirectoryNode of this event
	 */
	public DirectoryNode getDirectoryNode() {
		return dir_;
	}
	
	/**
	 * Get the parent of the DirectoryNode of this event
	 */
	public DirectoryNode getParent() {
		// Null unless the four-argument constructor was given an old parent, which is the case for
		// DIRECTORY_MOVED events.
		return oldParent_;
	}

	/**
	 * Create a new DirectoryEvent
	 * @param type Type of this event
	 * @param media Media device
	 * @param dir DirectoryNode to which this event applies
	 */
	public DirectoryEvent(int type, Media media, DirectoryNode dir) {
		this(type, media, dir, null);
	}
	/**
	 * Create a new DirectoryEvent
	 * @param type Type of this event
	 * @param media Media device
	 * @param dir DirectoryNode to which this event applies
	 * @param oldParent The parent of dir before the move
	 */
	public DirectoryEvent(int type, Media media, DirectoryNode dir, DirectoryNode oldParent) {
		// The event source is the directory node, not the Media, so getSource() returns the same
		// object as getDirectoryNode(); dir must be non-null because EventObject rejects a null
		// source.
		super(dir);
		type_ = type;
		device_ = media;
		dir_ = dir;
		oldParent_ = oldParent;
	}

}
