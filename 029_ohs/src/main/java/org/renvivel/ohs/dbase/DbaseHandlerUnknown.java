/*
 * Fallback handler for classes that have no registered handler: it reports Object.class as its
 * managed class and refuses every operation by throwing.
 */
package org.renvivel.ohs.dbase;

import java.sql.Statement;

import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.StorageManager;

/**
 * Used to handle unregistered classes: every operation throws an exception
 * (ObjectNotFoundException on read, IllegalArgumentException otherwise).
 */
public class DbaseHandlerUnknown extends DbaseIOHandler {

    /**
     * Returns Object.class because this handler is bound to no specific class.
     */
    public Class getManagedClass() {
        return Object.class;
    }

    /**
     * A read reports a missing object with the checked ObjectNotFoundException, so callers can
     * handle it as they would any absent record.
     */
    public StorageManager.UnpackedStorableObject read(Statement stmt, long objectId)
        throws ObjectNotFoundException {
        throw new ObjectNotFoundException("Object not supported on this medium");
    }

    /**
     * Write, update and delete throw the unchecked IllegalArgumentException, which needs no throws
     * clause.
     */
    public void write(Statement stmt, long objectId, StorageManager.UnpackedStorableObject obj) {
        throw new IllegalArgumentException("Object not supported on this medium");
    }

    public void update(Statement stmt, long objectId, StorageManager.UnpackedStorableObject obj) {
        throw new IllegalArgumentException("Object not supported on this medium");
    }

    public void delete(Statement stmt, long objectId) {
        throw new IllegalArgumentException("Object not supported on this medium");
    }
}
