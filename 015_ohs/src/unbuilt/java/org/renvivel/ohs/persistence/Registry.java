/*
 * Keeps one RegistryEntry per unique object id in a Hashtable keyed by Long, with every access
 * synchronized on the registry. The first entry added for an id stays until it is removed.
 * hasObjectsInDirectory scans all entries.
 */
package org.renvivel.ohs.persistence;

import java.util.Enumeration;
import java.util.Hashtable;

import org.renvivel.ohs.dfs.BusinessObject;

/**
 *  The registry is a map of all objects retrieved from the DFS that
 *  are currently resident in memory.
 */

public class Registry {
    protected final Hashtable inMemory_ = new Hashtable();

    public RegistryEntry lookup(long uniqueId) {
        return lookup(new Long(uniqueId));
    }

    public synchronized RegistryEntry lookup(Long uniqueIdAsLong) {
        return (RegistryEntry) inMemory_.get(uniqueIdAsLong);
    }

    /**
     * add(7, a) followed by add(7, b) leaves a stored and returns a; the returned entry, not the
     * argument, is the one held in the registry.
     */
    public synchronized RegistryEntry add(long uniqueId, RegistryEntry e) {
        if (e == null) {
            throw new NullPointerException("Bad Registry entry: " + e);
        }

        if (lookup(uniqueId) == null) {
            inMemory_.put(new Long(uniqueId), e);
        }

        return lookup(uniqueId);
    }

    public synchronized RegistryEntry remove(long uniqueId) {
        return (RegistryEntry) inMemory_.remove(new Long(uniqueId));
    }

    /**
     * Test if there are any business objects stored in the Directory provided as argument.
     */
    public synchronized boolean hasObjectsInDirectory(DirectoryNode dir) {
        Enumeration keys = inMemory_.keys();
        RegistryEntry regEntry;
        for (;keys.hasMoreElements();)  {
            regEntry = lookup( ((Long) keys.nextElement()).longValue());
            // dir must be non-null; entries whose object is not a BusinessObject never count,
            // whatever their directory.
            if (dir.equals( ((RegistryEntry) regEntry).getDirectory() ))
               if (regEntry.getObject() instanceof BusinessObject) return true;

        }
        return false;
    }

}
