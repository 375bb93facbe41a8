package org.renvivel.ohs.persistence;

import java.util.EventObject;

/**
 * An event fired when the content of an ObjectContainer
 * object needs to be updated.
 *
 */

public class ObjectSelectionEvent extends EventObject {
    /**
     * This is a marker id meaning no object, so -1 never denotes a real object in this event.
     */
    public static final long NO_OBJECT=-1;

    private Media device_;
    private long id_;
    private Class objType_;
    private boolean bringToTheFront_;
    private boolean forceVisible_;
    int rowCount_;

    /**
     * @param src the object that generated the event
     * @param device the media where this object is used
     * @param id the id of the object that should be displayed
     * @param objType the type of StorableObject included
     * @param forceVisible if I want to force the object to become visible
     * @param bringToTheFront if the window should be raised on top of the others
     * @param rowCount the number of rows to scroll if necessary
     */

    public ObjectSelectionEvent(Object src, Media device, long id, Class objType,
                        boolean forceVisible, boolean bringToTheFront, int rowCount ){
        // Unlike in ObjectEvent, the source here is the sender, not the object id.
        super(src);
        device_ = device;
        id_ = id;
        objType_ = objType;
        forceVisible_ = forceVisible;
        bringToTheFront_ = bringToTheFront;
        rowCount_ = rowCount;
    }
    public Media getMedia() { return device_; }
    /**
     * Get the number of rows to scroll if necessary
     */
    public int getRowCount() {
        return rowCount_;
    }
    /**
     * Get the id of the object that should be selected.
     */
    public long getObjectId () { return id_; }

    /**
     * Get the class of the object that should be selected.
     */
    public Class getObjectClass () { return objType_; }

    /**
     * If we want the table to make visible the object that we ask for
     */
    public boolean shouldMakeVisible() {
        return forceVisible_;
    }
    /**
     * Raise the window that contain the containers on top of the others
     */
    public boolean shouldBringToTheFront() {
        return bringToTheFront_;
    }
    public String paramString() {
        // The media, both flags and the row count are left out of the string form.
        return "id=" + id_ + ",type=" + objType_ + ",src=" + getSource();
    }
    public String toString() {
        return getClass().getName() + "[" + paramString() + "]";
    }
}
