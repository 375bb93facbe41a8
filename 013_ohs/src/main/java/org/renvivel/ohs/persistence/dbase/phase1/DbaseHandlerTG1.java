package org.renvivel.ohs.persistence.dbase.phase1;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.Target;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.StorageManager;
import org.renvivel.ohs.persistence.dbase.DbaseHandlerBaseTG;

/**
 * This class defines the method to handle TG-related dbase read
 * operations; write operations are not supported.
 * 
 * 
 */
public class DbaseHandlerTG1 extends DbaseHandlerBaseTG {

    /**
     * Uses the same lazy Class-caching pattern as the getManagedClass methods.
     */
    private static Logger stdlog_ = Logger.getLogger(DbaseHandlerTG1.class);

    /**
     * the maximum number of phase1 targets per programme
     */
    private static final int MAX_PHASE1_TARGETS = 1000;

    /**
     * returns the class which is handled by this class
     */
    public Class getManagedClass() {
        return Target.class;
    }

    //
    // ----------------------------- Other ------------------------------
    //
    public static int tableIndexFromId(long id) {
        // Combined ids pack a programme id and a per-programme index: id = programmeId * 1000 +
        // index. For example, 42007 splits into index 7 and programme 42.
        return (int) (id % MAX_PHASE1_TARGETS);

    }

    public static long programmeIdFromId(long id) {
        return id / MAX_PHASE1_TARGETS;

    }

    /**
     * index must lie in 0..999. A larger index spills into the programme part, so 1000 for
     * programme 42 yields the same id as index 0 of programme 43.
     */
    public static long idForPhase1Target(long programmeId, int index) {
        return programmeId * MAX_PHASE1_TARGETS + index;
    }

    //
    // ---------------------- read methods ---------------------
    //
    /**
     * Read object from the database, within an active connection. The data
     * fetched from the database is put into an UnpackedStorableObject
     * 
     * @param id
     *            the primary key to search for
     * @return the UnpackedStorableObject that contains the fetched data
     * @exception ObjectNotFoundException
     *                is thrown when no data is found
     * @exception IOException
     *                is thrown when errors occur while creating the object
     * @exception SQLException
     *                is thrown when errors occur while fetching
     */
    public StorageManager.UnpackedStorableObject read(Statement stmt, long id)
            throws ObjectNotFoundException, IOException, SQLException {

        ResultSet rs = null;
        Target tg = (Target) newInstance();
        StorageManager.UnpackedStorableObject uso = new StorageManager.UnpackedStorableObject(tg);
        // Targets are keyed by the pair (id, programme_id). The combined id is split back into
        // both parts here.
        String sql = "SELECT * FROM targets WHERE id ="
                + tableIndexFromId(id) + " AND   programme_id ="
                + programmeIdFromId(id);

        stdlog_.debug(sql);

        rs = stmt.executeQuery(sql);
        if (!rs.next()) {
            throw new ObjectNotFoundException("Object not found in database");
        }
        // The object keeps the combined id, not the table index.
        tg.setId(id);
        tg.setName(rs.getString("item_name"));
        // Integer division drops the remainder, so a stored 100 becomes 6.
        tg.setRA(rs.getInt("r_a") / 15);
        tg.setDeclination(rs.getInt("dec"));
        tg.setUserComments(rs.getString("comments"));
        // Equinox and epoch are not read from the table. Every target gets these fixed values.
        tg.setEquinox("J2000");
        tg.setEpoch(2000f);
        rs.close();
        return uso;

    }

   
    //
    // ---------------------------- write methods --------------------------
    //
    public void write(Statement stmt, long id, StorageManager.UnpackedStorableObject obj)
            throws ObjectIOException {
        // All write-side operations throw, so this handler is read-only.
        throw new ObjectIOException("Operation not supported for this object");
    }

    public void update(Statement stmt, long id, StorageManager.UnpackedStorableObject obj)
            throws ObjectIOException {
        throw new ObjectIOException("Operation not supported for this object");
    }

    public void delete(Statement stmt, long id) throws ObjectIOException
    {
        throw new ObjectIOException("Operation not supported for this object");
    }

}
