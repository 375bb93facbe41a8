package org.renvivel.ohs.dbase.phase1;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.renvivel.ohs.dbase.DbaseIOHandler;
import org.renvivel.ohs.dfs.Target;
import org.renvivel.ohs.persistence.ObjectIOException;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.StorageManager.UnpackedStorableObject;

/**
 * DbaseHandlerTG1 allows read access to the targets table of the TAC phase.
 * <p>
 * A static method is provided defining how to construct an id from the table id
 * and the Programme id.  The programme id and the table id can be extracted
 * from a given id using the inverse methods. <br>
 * This allows a distinction between objects with the same table id
 * but from a different programme.
 */

public class DbaseHandlerTG1 extends DbaseIOHandler {

  /**
   * The table index occupies the low part of a composite id, so it must stay below 1000. Example:
   * programme 512, target 3 gives id 512003.
   */
  private static final int MAX_PHASE1_TARGETS = 1000;

  public Class getManagedClass()
  {
    return org.renvivel.ohs.dfs.Target.class;
  }

  /**
   * Example: 512003 % 1000 = 3.
   */
  public static int tableIndexFromId(long id)
  {
    return (int)( id % MAX_PHASE1_TARGETS );
  }

  /**
   * Example: 512003 / 1000 = 512.
   */
  public static long programmeIdFromId(long id)
  {
    return id / MAX_PHASE1_TARGETS;
  }

  /**
   * The inverse of the previous methods.
   */
  public static long idForPhase1Target(long programmeId, int tableIndex)
  {
    // A table index of 1000 or more would decode to a different programme and index.
    return programmeId * MAX_PHASE1_TARGETS  +  tableIndex;
  }

  public UnpackedStorableObject read(
           Statement statement,
           long id)
      throws ObjectNotFoundException,
             IOException,
             SQLException
     {
      ResultSet rs = null;
      Target target = (Target)newInstance();
      UnpackedStorableObject unpackedObject = new UnpackedStorableObject(target);
      // the object keeps the given id; table index and programme id are
      // derived from it.

      String sqlText = new StringBuffer( "SELECT * FROM targets WHERE id =" ) .append( tableIndexFromId(id) ) .append( " AND   programme_id =" ) .append( programmeIdFromId(id) ) .toString();

      System.out.println( new StringBuffer( "CLASS DbaseHandlerTG1 - read: sql = " ) .append( sqlText ) .toString() );

      // Only the first matching row is read.
      rs = statement.executeQuery(sqlText);

      if (!rs.next()) {
        throw new ObjectNotFoundException("Object not found in database");
      }
      else {
        // The caller's composite id is kept unchanged, not mapped to a unique id.
        target.setId(id);
        target.setName(rs.getString("item_name"));
        // The stored value is divided by 15 using integer division, so any remainder is dropped.
        // Example: 1000 becomes 66.
        target.setRA(rs.getInt("r_a")/15);
                    //transformed from arcsec to seconds
	target.setDeclination(rs.getInt("dec"));
	target.setUserComments(rs.getString("comments"));
        // Equinox and epoch are always set to J2000 and 2000, whatever the stored row holds.
        target.setEquinox( "J2000" );
        target.setEpoch( 2000f );
      }
      rs.close();
      return unpackedObject;
    }


  /**
   * Targets here are read-only; write, update and delete always throw.
   */
  public void write(Statement statement,
                    long id,
                    UnpackedStorableObject unpackedObject) throws ObjectIOException {
    throw new ObjectIOException("Operation not supported for this object");
  }


  /**
   * Not supported; always throws an exception.
   */
  public void update(Statement statement,
                     long id,
                     UnpackedStorableObject unpackedObject) throws ObjectIOException {
     throw new ObjectIOException("Operation not supported for this object");
   }


  public void delete(Statement statement,
                      long id) throws ObjectIOException {
    throw new ObjectIOException("Operation not supported for this object");
  }
}
