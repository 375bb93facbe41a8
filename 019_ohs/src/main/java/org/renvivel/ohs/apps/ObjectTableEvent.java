package org.renvivel.ohs.apps;

import java.util.EventObject;

import org.renvivel.ohs.persistence.DirectoryNode;
import org.renvivel.ohs.persistence.Media;

/**
 * An object of this class indicates that something has changed an object's
 * status and therefore the status of the object's representation in the
 * current application needs to be updated.
 * <p>
 * 
 * The following picture shows the type of propagation desired for the object
 * table events (OTE). The descriptions in the picture also apply to 
 * ObjectSelectionEvents:
 * <p>
 * <pre>
 *
 *  +-----------+     +-----------+     +-----------+
 *  |  Table A1 |<--- |  Table B1 |     |  Table C1 |
 *  +-----------+     +-----------+     +-----------+
 *        |      ^          |     ^               | |
 * OTE (A-B1)     \         |      \              | |
 *        |        \        |       \             | |
 *        V         \       V        \            | |
 *  +-----------+    \+-----------+    \           | |
 *  |  Table A2 |     |  Table B2 |     \      OTE (C1-C2)
 *  +-----------+  OTE(B1-A2) |                 | |
 *                   |         ---------------------
 *                  OTE        OTE (B1-B3,B2-B3)   |
 *                   V               |            OTE
 *                 +-----------+     v             V
 *                 |  Table B3 |   +-----------+
 *                 +-----------+   |  Table C2 |
 *                                 +-----------+
 * </pre>
 * <p>
 * In this example, Tables B1, B2 and B3 contain the same object (same pk). If
 * one of them (let's say B2) receives an updated attribute for the common 
 * object, it creates a OTE and sends it to the other Tables in the system.
 * 
 * If the OTE specifies a Media argument, the receiving Tables will only
 * process it if their Data Structures contain a mirror object
 * with the same mediaId.
 * <p>
 *
 * The following listing shows the rules used by a receiving ObjectTable to
 * process an OTE; since the OTE's media is examined in the first test, the 
 * code still works for ObjectSelectionEvents:
 * <p>
 *
 *<pre>
 *
 *      if (yourDataStructureContains(OTE.getMedia())) {
 *          if (yourDataStructureContains(OTE.getObjectId())) {    // row exists
 *              if (OTE.getType() == CHANGED) {  // just change the row
 *                  // ...
 *              } else if (OTE.getType() == REMOVED) { // remove the row
 *                  // ...
 *              } else {                         // must be SEL_CHANGED
 *                  // ...
 *              }
 *          } else if (OTE.getType() == CHANGED)        // row doesnt exist
 *          {                                           // build the row
 *              // ...
 *          } else {                                    // remove the row
 *              // ...
 *          }
 *      }
 * </pre>
 *
 * @see ObjectSelectionEvent
 */
public class ObjectTableEvent 
extends EventObject
{
    // types

    public static final int OBJECT_ADDED = 1;
    /**
     * The type codes are 1, 3 and 5, not contiguous, so compare against the constants rather than
     * a range.
     */
    public static final int OBJECT_CHANGED = 3;
    public static final int OBJECT_REMOVED = 5;

    // members

    private int type_;
    /**
     * Holds the same value as the event source, but unboxed.
     */
    private long id_;
    private Class objType_;
    private Media device_;
    private DirectoryNode dir_;

    // methods

    public int getType() {
	// The constructor does not check the type, so this returns whatever int the caller passed.
	return type_;
    }
    public Media getMedia() {
	return device_;
    }
    public DirectoryNode getDirectoryNode() {
	return dir_;
    }
    public long getObjectId() {
	return id_;
    }
    public Class getObjectClass() {
	return objType_;
    }

    /**
     * Create a new ObjectTableEvent. The OTE will transport the type, media,
     * directory node and id of the object and the class this object belongs to.
     * The event source is the object id.
     *
     * @param     type Type of this event
     * @param     dev  Persistent storage device to which the imported object
     *                 belongs
     * @param     dir  Directory node containing the imported object
     * @param     id Id of the object
     * @param     objType The object's class
     */
    public ObjectTableEvent (int type, 
			     Media dev, 
			     DirectoryNode dir, 
			     long id, Class objType)
    {            
	// The source is the boxed object id, not the component that fired the event. Listeners cannot
	// tell the originator from getSource(). Two events for the same id have equal but not
	// identical sources.
	super(new Long(id));    
	this.type_ = type;
	this.id_ = id;
	this.objType_ = objType;
	this.device_ = dev;
	this.dir_ = dir;
    }
}
