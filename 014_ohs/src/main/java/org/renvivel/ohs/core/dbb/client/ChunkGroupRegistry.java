package org.renvivel.ohs.core.dbb.client;

import java.util.HashMap;

import org.renvivel.ohs.core.dbb.sql.DbbSqlChunkGroupMember;
import org.renvivel.ohs.core.dbb.xml.DbbXMLException;
import org.renvivel.ohs.core.utilities.MsgManager;

/**
 * Registry class, for housing DbbSqlChunkGroupMember objects. Objects where
 * created to be shared within table models (for performance) map the key
 * (attribute 'is' of DbbXML Action 'sqlaction') to one ChunkGroupMember. New
 * groups are inserted, for retrieving them there is just a inquiry, since
 * objects are supposed to be shared out (and NEVER modified).
 */
public class ChunkGroupRegistry extends Registry {

    public ChunkGroupRegistry() {
        registry = new HashMap<>();
    }

    /**
     * Returns null for an id that was never registered.
     */
    public DbbSqlChunkGroupMember getChunkGroup(String id) {
        if (id == null) {
            throw new IllegalArgumentException(MsgManager
                    .errPrecondition("id attribute is null"));
        }
        return (DbbSqlChunkGroupMember) registry.get(id);
    }

    /**
     * Keys are write-once. A duplicate key throws DbbXMLException and keeps the first entry. A
     * null key or group throws IllegalArgumentException.
     */
    public void putChunkGroup(String key, DbbSqlChunkGroupMember chunkGroup)
            throws DbbXMLException {
        if (key == null) {
            throw new IllegalArgumentException(MsgManager
                    .errPrecondition("key attribute is null"));
        }
        if (chunkGroup == null) {
            throw new IllegalArgumentException(MsgManager
                    .errPrecondition("chunkGroup attribute is null"));
        }

        // Checked before put, so an existing shared group is never replaced.
        if (registry.containsKey(key)) {
            throw new DbbXMLException(MsgManager.errmsg("duplicate key: " + key));
        }
        registry.put(key, chunkGroup);
    }

}

// Mode dans Emacs
// Local Variables:
// mode: java
// c-basic-offset: 4
// fill-column: 76
// End:
