/*
 * Reads Target objects only, by splitting a packed long id into a per-programme index and a
 * programme id and loading the matching row of the targets table. The three static helpers encode
 * and decode that id. read builds its query from the decoded parts and copies the row into a new
 * Target. write, update and delete always throw.
 */
package org.renvivel.ohs.dbase.phase1;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Category;
import org.renvivel.ohs.dbase.DbaseHandlerBaseTG;
import org.renvivel.ohs.dfs.Target;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.StorageManager;
import org.renvivel.ohs.core.utilities.ObjectIOException;

public class DbaseHandlerTG1 extends DbaseHandlerBaseTG {

  private static Category stdlog_ = Category.getInstance(DbaseHandlerTG1.class);

  /**
   * Packing base: id = programme * 1000 + index, so index must stay within 0..999 or it spills
   * into the programme part; programme 42, index 7 gives 42007.
   */
  private static final int MAX_PHASE1_TARGETS = 1000;

  public Class getManagedClass() {
    return Target.class;
  }

  public static int tableIndexFromId(long id) {
    // The remainder recovers the index, so 42007 yields 7; a negative id gives a negative
    // remainder.
    return (int)(id % (long)MAX_PHASE1_TARGETS);
  }

  public static long programmeIdFromId(long id) {
    // Integer division drops the index, so 42007 yields 42.
    return id / (long)MAX_PHASE1_TARGETS;
  }

  public static long idForPhase1Target(long progId, int index) {
    return progId * (long)MAX_PHASE1_TARGETS + (long)index;
  }

  /**
   * Reads the object with the specified id..
   *
   * @exception IOException if an i/o error
   * occurs
   * @exception ObjectNotFoundException if the
   * object with the specified id does not exist
   * @exception SQLException if an sql
   * error occurs
   */
  public StorageManager.UnpackedStorableObject read(Statement stmt, long entity_id)
    throws ObjectNotFoundException, IOException, SQLException {
    ResultSet rs = null;

    Target target = (Target)newInstance();
    StorageManager.UnpackedStorableObject unpacked = new StorageManager.UnpackedStorableObject(target);

    // The id column is matched against the decoded index, not the packed entity id.
    String sqlQuery = ("SELECT * FROM targets WHERE id ="
      + tableIndexFromId(entity_id) + " AND   programme_id ="
      + programmeIdFromId(entity_id));

    stdlog_.debug("CLASS DbaseHandlerTG1 - read: sql = " + sqlQuery);
    rs = stmt.executeQuery(sqlQuery);

    // Only the first matching row is used; any further matches are ignored.
    if (rs.next()) {
        // The packed id is stored on the target, so passing it back to read finds the same row.
        target.setId(entity_id);
        target.setName(rs.getString("item_name"));
        // Integer division truncates, so a stored 100 becomes 6.
        target.setRA(rs.getInt("r_a")/15);
        target.setDeclination(rs.getInt("dec"));
        target.setUserComments(rs.getString("comments"));
        // Equinox and epoch are fixed values, not read from the row.
        target.setEquinox("J2000");
        target.setEpoch(2000.0f);
    }
    else
      throw new ObjectNotFoundException("Object not found in database");

    rs.close();
    return unpacked;
  }

  
  /**
   * Writing is not supported for this object.
   *
   * @exception ObjectIOException always
   */
  public void write(Statement stmt, long boolTableId, StorageManager.UnpackedStorableObject uso)
    throws ObjectIOException {
    throw new ObjectIOException("Operation not supported for this object");
  }

  /**
   * Updating is not supported for this object.
   *
   * @exception ObjectIOException always
   */
  public void update(Statement stmt, long boolTableId, StorageManager.UnpackedStorableObject uso)
    throws ObjectIOException {
    throw new ObjectIOException("Operation not supported for this object");
  }

  /**
   * Deleting is not supported for this object.
   *
   * @exception ObjectIOException always
   */
  public void delete(Statement stmt, long boolTableId)
    throws ObjectIOException {
    throw new ObjectIOException("Operation not supported for this object");
  }
}
