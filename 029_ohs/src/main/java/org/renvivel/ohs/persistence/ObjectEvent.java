package org.renvivel.ohs.persistence;

import java.util.EventObject;

import org.renvivel.ohs.dfs.StorableObject;

/**
 * Objects of this type represent changes in an objects backing store
 * that have occurred within an ObjectManager.
 *
 */

public class ObjectEvent extends EventObject {

   /*
    * Constants describing the type of event that this represents. May be from:
    * OBJECT_CREATED, OBJECT_READ, OBJECT_MOVED, OBJECT_REMOVED,
    * OBJECT_FORGOTTEN.
    */
   public static final int OBJECT_CREATED = 1;

   /**
    * Listeners compare getType() against these constants, so each value must stay distinct.
    */
   public static final int OBJECT_READ = 2;

   public static final int OBJECT_MOVED = 3;

   /**
    * The numbering is not sequential; callers must use the constant names, never the order.
    */
   public static final int OBJECT_FORGOTTEN = 6;

   public static final int OBJECT_REMOVED = 5;

    /**
     * The classifier for the type of event that we represent.
     * @see <B>ObjectEvent</B> <I>for constant definitions.</I>
     */

     private int type_;

    /** The object that was added or removed. */
     private StorableObject sobj_;

    /** The Id assigned to the StorableObject. */
     private long id_;

    /** The class of the StorableObject. */
     private Class objType_;

    /** The storage manager to which the StorableObject was written. */
     private Media device_;

    /** The old location of the Object for moves. */
     private DirectoryNode fromDir_;

    /** The new location of the Object for adds and moves. */
     private DirectoryNode toDir_;

    /**
     * Get the type of this event.  May be <B>OBJECT_CREATED</B>,
     * <B>OBJECT_READ</B>, <B>OBJECT_MOVED</B>, <B>OBJECT_REMOVED</B> or
     * <B>OBJECT_FORGOTTEN</B>.
     *
     * @param  <none>
     * @return Type value.
     */
     public int getType() {
         // Holds the raw int passed in; the constructors do not check it against the constants.
         return type_;
     }

    /**
     * Get the media type that was manipulated to fire the event this
     * represents.
     *
     * @param  <none>
     * @return Media on which event occurred.
     */
     public Media getMedia() {
         return device_;
     }

    /**
     * Return the old DirectoryNode object, if this event
     * represents a move.  Otherwise return null.
     * @param  <none>
     * @return An object that represents the old directory.
     */
     public DirectoryNode getOldDirectoryNode() {
         return fromDir_;
     }

    /**
     * If the type_ is  <B>OBJECT_CREATED</B> or <B>OBJECT_MOVED</B>,
     * return a non-null DirectoryNode object.  Otherwise return null.
     * @param  <none>
     * @return An object that represents the new directory.
     */
     public DirectoryNode getDirectoryNode() {
         return toDir_;
     }

    /**
     * Get the StorableObject this event refers to, if one was given.
     *
     * @param  <none>
     * @return StorableObject that was manipulated to generate event.
     */
     public StorableObject getStorableObject() {
         return sobj_;
     }

    /**
     * Get the unique ID of the object whose type we defined.
     * Relevant for all the event types.
     * @param  <none>
     * @return Id of object that was manipulated to generate event.
     */
     public long getObjectId() {
         return id_;
     }

    /**
     * Get the Class of the object whose type we defined.
     * Relevant for all the event types.
     * @param  <none>
     * @return Class of object that was manipulated to generate event.
     */
     public Class getObjectClass() {
         return objType_;
     }

    /**
     * Create an <B>ObjectEvent</B> object.  This is designed for
     * reading events where no StorableObject is created.
     *
     * @param type type of event.
     * @param device <B>Media</B> acting on.
     * @param fromDir Former <B>DirectoryNode</B> if a move occurred.
     * @param toDir <B>DirectoryNode</B> in which StorableObject was placed.
     * @param sobj The new or mutated StorableObject.
     * @param id Id of object whose type we defined
     * @param objClass Class of object being manipulated
     */
     public ObjectEvent(int type, Media device,
                        DirectoryNode fromDir, DirectoryNode toDir,
                        StorableObject sobj, long id, Class objClass) {
         // The event source is the boxed ID, not the object, so getSource() returns a Long. This
         // constructor accepts a null sobj, which is why the ID and class are passed separately.
         super(new Long(id));
         type_   = type;
         sobj_   = sobj;
         id_     = id;
         objType_ = objClass;
         device_ = device;
         fromDir_ = fromDir;
         toDir_ = toDir;
     }

    /**
     * Create an <B>ObjectEvent</B> object.  This is designed for
     * creation events where a StorableObject is created.
     *
     * @param type type of event.
     * @param device <B>Media</B> acting on.
     * @param fromDir Former <B>DirectoryNode</B> if a move occurred.
     * @param toDir <B>DirectoryNode</B> in which StorableObject was placed.
     * @param sobj The new or mutated StorableObject.
     */
     public ObjectEvent(int type, Media device,
                        DirectoryNode fromDir, DirectoryNode toDir,
                        StorableObject sobj) {
         // sobj must be non-null here, because its ID and class are read from it to fill id_ and
         // objType_.
         super(new Long(sobj.getId()));
         type_   = type;
         sobj_   = sobj;
         id_     = sobj.getId();
         objType_ = sobj.getClass();
         device_ = device;
         fromDir_ = fromDir;
         toDir_ = toDir;
     }
}
