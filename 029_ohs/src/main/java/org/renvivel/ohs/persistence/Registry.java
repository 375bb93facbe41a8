package org.renvivel.ohs.persistence;

import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.log4j.Category;
import org.renvivel.ohs.dfs.BusinessObject;

/**
 * Objects of this class contain information about all the
 * objects in a persistent store.
 *
 * A "persistent" store may be a relational dbms, a flat file,
 * or any other mechanism that allows for storage that survives
 * a power failure or process termination.
 *
 *<p><em><b>This class is a Atomic Object.</b></em></p>
 *
 */

public  class Registry {

     /**
      * Initialised by the static block below, which must run before any lookup logs through it.
      */
     private static Category stdlog_;

   // Here a key (the unique ID) is mapped onto the RegistryEntry
   // holding the storable object, its storage device, the directory
   // where the object is located and whether it is new.

     protected Hashtable inMemory_;

    /**
     * Retrieve the RegistryEntry containing the StorableObject which is
     * uniquely identified by a certain ID.
     *
     *
     * @param  uniqueId Unique ID of requested object.
     * @return Access to the object, its device, last-known directory
     *         path, and whether or not it is new; null if not registered.
     */

    public RegistryEntry lookup(long uniqueId) {
        // Boxes the ID and uses the synchronized Long overload, so both lookups share one lock.
        Long key = new Long(uniqueId);
        return lookup(key);
    }



    /**
     * Retrieve the RegistryEntry containing the StorableObject which is
     * uniquely identified by a certain ID.  Note:  this method accepts
     * Long instances, not <CODE>long</CODE> primitives.
     *
     *
     * @param  uniqueId Unique ID of requested object.
     * @return Access to the object, its device, last-known directory
     *         path, and whether or not it is new; null if not registered.
     */

     synchronized  public RegistryEntry lookup(Long uniqueId) {
         // The entry is fetched once for the log and again for the return value. Both reads happen
         // under the same lock, so they see the same entry.
         stdlog_.debug( " ID "
                      + uniqueId
                      );
         stdlog_.debug( " Obj "
                      + inMemory_.get(uniqueId)
                      );
         return (RegistryEntry)inMemory_.get(uniqueId);
     }



    /**
     * Register the given entry under the given ID, unless an entry is
     * already registered under that ID.
     *
     * @param uniqueId Unique ID description of object.
     * @param info Persistent device, object, directory, and whether
     *             or not the object is new.
     * @exception NullPointerException If <CODE>info</CODE> is null.
     * @return The entry registered under the ID.
     */

     synchronized public RegistryEntry add(long uniqueId, RegistryEntry info) {
        // Null entries are rejected up front, so a null result from lookup always means "not
        // registered".
        if( info == null ) {
           throw new NullPointerException(
               "Bad Registry entry: " + info);
         }

        Long key = new Long(uniqueId);
        stdlog_.debug( " look obj "
                     + uniqueId
                      );
        // Check and put run under one lock, so concurrent adds for the same ID cannot both insert.
        // The nested lookup re-enters the same monitor.
        if( lookup(uniqueId) == null ) {
                stdlog_.debug( " added obj "
                             + info
                              );
                // An existing entry is never replaced. A duplicate add returns the earlier entry,
                // so callers must use the returned value, not info.
                inMemory_.put(key, info);
        }

        return lookup(uniqueId);
     }



    /**
     * Remove RegistryEntry instance with the specified ID.
     *
     * @param uniqueId Unique ID of container to remove.
     * @exception Never throws
     * @return If not cached, null.  Else, the <CODE>RegistryEntry</CODE> that
     *         was previously associated with the specified ID.
     */

     synchronized  public RegistryEntry remove(long uniqueId) {
         Long key = new Long(uniqueId);
	 // Removing an unknown ID is not an error; it just returns null.
	 RegistryEntry info = (RegistryEntry)inMemory_.remove(key);
         return info;
     }



    /**
     * Returns true if the Registry contains one or more <B>BusinessObject</B>
     * instances in the directory specified.
     *
     * @param dir Directory to scan.
     * @return True if such an object is registered.
     */

     synchronized public boolean hasObjectsInDirectory(DirectoryNode dir) {
     	// Runs under the registry lock, so the map cannot change while it is enumerated. dir must
     	// be non-null. Entries with a null directory never match, and entries that do not hold a
     	// BusinessObject are ignored.
     	Enumeration keys = inMemory_.keys();
        while(keys.hasMoreElements()) {
            Long key = (Long)keys.nextElement();
            RegistryEntry info = lookup(key);
            if( (dir.equals(info.getDirectory())) && (info.getObject() instanceof BusinessObject) ) {
                return true;
            }
        }
        return false;
     }



    /**
     * Initialises the map of entries.
     */

    private void this_() {
        inMemory_ = new Hashtable();
    };



    public Registry() {
        this_();
    }
static {
  stdlog_ = Category.getInstance(Registry.class);
}

}
