package org.renvivel.ohs.persistence;

import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.log4j.Logger;
import org.renvivel.ohs.dfs.BusinessObject;

/**
 * -Description:
 */
public class Registry {

    private static Logger stdlog_ =
        Logger.getLogger(Registry.class);

    /**
     * The operational entries of the registry.
     */
    protected final Hashtable inMemory_ = new Hashtable();

    public Registry() { }

    /**
     * lookup an [RegistryEntry] given its ID:
     *
     * @param id of the object we are looking for in the registry
     * @return the entry registered under "id", or null if there is none
     */
    public RegistryEntry lookup(long id) {
        return lookup(new Long(id));
    }

    /**
     * Entries are keyed by Long id. Returns null when nothing is registered under idObj.
     */
    public synchronized RegistryEntry lookup (Long idObj) {
        if (true) {
            stdlog_.debug(" ID " + idObj);
            stdlog_.debug(" Obj " + inMemory_.get(idObj));
        }

        return (RegistryEntry)inMemory_.get(idObj);
    }

    /**
     * add a new entry into the Registry:
     *
     * @param id: entry in the registry to add
     * @param oi given the value of the element
     * @return the entry registered under id after the call
     */
    public synchronized RegistryEntry add (long id, RegistryEntry oi) {

        // Null entries are rejected because Hashtable cannot hold null values, and lookup uses
        // null to mean "absent".
        if (oi == null ) 
            throw new NullPointerException ("Bad Registry entry: " + oi);

        if (true)
            stdlog_.debug(" look obj " + id);

        // An existing entry is never replaced. The entry already held for id is returned, so
        // callers compare the result with oi to learn whether theirs was stored.
        if (lookup(id) == null) {
            if (true)
                stdlog_.debug(" added obj " + oi);

            inMemory_.put(new Long(id), oi);

        }
        return lookup(id);
    }

    /**
     * Remove an entry from the Registry:
     *
     * @param id of the object to remove
     * @return RegistryEntry be to remove
     */
    public synchronized RegistryEntry remove (long id) {
        // Returns null when id was not registered.
        return (RegistryEntry)inMemory_.remove(new Long(id));
    }

    /**
     * @param node DirectoryNode to check
     * @return true if at least one business object is stored in the directory
     * identified by node
     */
    public synchronized boolean hasObjectsInDirectory(DirectoryNode node)
    {
        // iterate through all entries in the inMemory_ hash
        for(Enumeration enumeration =  inMemory_.keys();enumeration.hasMoreElements();)
        {
            // Keys come from the table itself while the lock is held, so oi is not null here. The
            // node argument must not be null.
            RegistryEntry oi = (RegistryEntry) lookup((Long) enumeration.nextElement());
            if(!node.equals(oi.getDirectory())) {
                continue;
            }

            if(oi.getObject() instanceof BusinessObject) {
                
                return true;
            }
        }
        return false;
    }


}
