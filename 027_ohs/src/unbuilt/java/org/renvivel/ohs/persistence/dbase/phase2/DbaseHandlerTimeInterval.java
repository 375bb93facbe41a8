/*
 * Read-only database handler for TimeInterval objects: only the filtered read works, while reading
 * by id, writing, updating and deleting all throw. The filtered read builds a SELECT DISTINCT over
 * the table named by Phase2SelectStmt.timeIntervalsTable, optionally joined with other tables and
 * limited by the caller's where clause, and makes one TimeInterval per row. Each object gets an id
 * packed from ti_id, ti_index and ti_type and passed through Config.tableToUniqueId, and
 * setTiFields copies its other fields from the same row.
 */
package org.renvivel.ohs.persistence.dbase.phase2;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.TimeInterval;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.StorageManager;
import org.renvivel.ohs.persistence.dbase.DbaseIOHandler;

/**
* A class which does the I/O between the database and Java objects
*/
public class DbaseHandlerTimeInterval extends DbaseIOHandler {

    /**
     * Multiplier that lifts ti_index above the eight digits kept for ti_id; a ti_id of 100000000
     * or more would spill into the index digits.
     */
    private static final int    SHIFT_TI_INDEX = 100000000;
    /**
     * Multiplier that leaves the lowest three decimal digits for the numeric value of ti_type.
     */
    private static final long   SHIFT_TI_ID = 1000;

    private static final String TI_ID_COL                                = "ti_id";
    private static final String TI_INDEX_COL                             = "ti_index";
    private static final String TI_TYPE_COL                              = "ti_type";


/**
* Stipulates what class this handler manages.
*
* @return the class which is managed.
*/
public Class getManagedClass() {
    return TimeInterval.class;
}

/**
* Reads an object of the class managed by this read from the database.
* In this case an error is thrown as this operation is not supported.
* only read by filter is allowed.
*
* @param stmt A JDBC statement.
* @return the read object.
* @throws ObjectNotFoundException if the object was not found.
* @throws IOException for general IO exceptions.
* @throws SQLException if JDBC returns an error.
*/
public StorageManager.UnpackedStorableObject read(Statement stmt, long id)
                                        throws ObjectNotFoundException,
                                                IOException,
                                                SQLException {

    // Reading one object by id is refused with an IOException; the filtered read is the only way
    // to load these objects.
    throw new IOException("Operation not supported for this object");

}

/**
 * Creates the time interval id from ti_id, ti_index and ti_type:
 * the numeric value of ti_type fills the lowest three digits,
 * ti_id (below 100000000) the next eight, and ti_index the digits above.
 *
 * There is no way to detect a malformed id since it is mapped with the above parts
 */
public static long idForTimeInterval( long tiId, int tiIndex, char tiType )
{
  // A decimal digit gives its value ('3' gives 3), a letter gives 10 to 35 ('B' gives 11), and a
  // character with no numeric value gives -1.
  int tiTypeInt = Character.getNumericValue(tiType);
  // Casting to long before multiplying keeps ti_index values of 22 and above from overflowing int
  // arithmetic; for example tiId 42, tiIndex 7 and type '3' give (700000000 + 42) * 1000 + 3 =
  // 700000042003.
  long id = tiTypeInt + SHIFT_TI_ID * ( (long) SHIFT_TI_INDEX * tiIndex + tiId );
  return id;
}


/**
* Reads O/R managed objects or a subclass of them which matches an interface
* from database.
*
* @param stmt A JDBC statement.
* @param whereClause Additional where clause (without 'where')
* @param otherTables a list of additional tables to join with
* @return an array of the read objects, or if nothing is found this
* array is of zero length.
* @throws ObjectIOException for exceptions to do with reading the object (excluding IO)
* @throws ObjectNotFoundException if the object was not found.
* @throws SQLException if JDBC returns an error.
*/
public StorageManager.UnpackedStorableObject[] read(Statement stmt,
             String whereClause,
             String otherTables)
                                        throws  ObjectIOException,
                                                ObjectNotFoundException,
                                                SQLException {

    // A null table list becomes empty so that the concatenation does not insert the text null
    // after FROM.
    if (otherTables == null)
      otherTables = "";

    StorageManager.UnpackedStorableObject[] ob_array = null;
    TimeInterval t_i = null;

    // The where clause is pasted in verbatim after WHERE, so it must be non-empty SQL.
    String sql = buildSqlQuery (whereClause, otherTables);

    stdlog_.debug(sql);
    ResultSet rs = stmt.executeQuery(sql);

    try {

  // Rows are gathered first because the result set gives no count until it has been read to the
  // end.
  Vector<TimeInterval> ti_vector = new Vector<>();

  while (rs.next()) {

    t_i =  new TimeInterval();
    ti_vector.addElement (t_i);

    // Only the first character of ti_type enters the packed id, while setTiFields stores the whole
    // string.
    long tiId = idForTimeInterval(rs.getLong( TI_ID_COL ), rs.getInt( TI_INDEX_COL ), rs.getString( TI_TYPE_COL ).charAt(0));
    // The packed value is passed with the class to Config.tableToUniqueId, and that result becomes
    // the object's id.
    t_i.setId( Config.getCfg().tableToUniqueId(tiId, TimeInterval.class) );

    setTiFields(t_i, rs);

  }
  rs.close();


  // With no matching rows the array has length zero; it is never null once this point is reached.
  ob_array = new StorageManager.UnpackedStorableObject[ti_vector.size()];
  for (int i = 0; i < ti_vector.size(); i++) {
      t_i = ti_vector.elementAt(i);
      ob_array[i] = new StorageManager.UnpackedStorableObject(t_i);
  }

    } catch (SQLException e) {
  e.printStackTrace();
  throw e;
    }

    return ob_array;
}

/**
 * Builds the SQL query from the select clause, the extra tables and the where clause
 */
 public static String buildSqlQuery (String whereClause, String otherTables) {

      // Extra tables follow the trailing space after the FROM table, so they must begin with their
      // own comma or JOIN; rows come back ordered by ti_id.
      String sql = getSelectSql() + otherTables +
                        " WHERE " +
                       whereClause +
                       " ORDER BY " + Phase2SelectStmt.timeIntervalsTable.get() +"." + DbaseHandlerTimeInterval.TI_ID_COL;
      return sql;
 }



/**
 * Sets the required object fields from the result set
 */
protected void setTiFields(TimeInterval timeInterval, ResultSet rs)
    throws SQLException {
       // The raw ti_id goes into the object id field here, which is separate from the packed id
       // that read sets.
       timeInterval.setObId             ( rs.getInt( TI_ID_COL ) );
       timeInterval.setStartTime        ( rs.getInt( "start_interval" ) );
       timeInterval.setEndTime          ( rs.getInt( "end_interval" ) );
       timeInterval.setPreference       ( rs.getInt( "preference" ) );
       timeInterval.setType             ( rs.getString( "ti_type" ) );
       timeInterval.setIndexId          ( rs.getInt( TI_INDEX_COL ) );
  }

   /**
    * Gets the select sql clause.
    *
    * @return the sql text
    */
   private static String getSelectSql() {
       // Every column is qualified with the table name so that joined tables with the same column
       // names do not clash, and DISTINCT drops rows that such joins duplicate.
       String run_sql =    "SELECT DISTINCT " +
                            Phase2SelectStmt.timeIntervalsTable.get() +
                            "." + DbaseHandlerTimeInterval.TI_INDEX_COL + ",  " +
                            Phase2SelectStmt.timeIntervalsTable.get() +
                            "." + DbaseHandlerTimeInterval.TI_ID_COL + ", " +
                            Phase2SelectStmt.timeIntervalsTable.get() +
                            ".start_interval, " +
                            Phase2SelectStmt.timeIntervalsTable.get() +
                            ".end_interval, " +
                            Phase2SelectStmt.timeIntervalsTable.get() +
                            ".preference, " +
                            Phase2SelectStmt.timeIntervalsTable.get() +
                            "." + DbaseHandlerTimeInterval.TI_TYPE_COL + " " +
                            "FROM " + Phase2SelectStmt.timeIntervalsTable.get() + " ";
       return run_sql;
   }




/**
* Writes an object of the type managed by the handler to the database.
* In this case an error is thrown as this operation is not supported.
* only read by filter is allowed.
*
* @param stmt A JDBC statement, within a transaction.
* @param id An object identifier to assign to the new object.
* @param obj A wrapper which contains the object.
* @throws SQLException if JDBC returns an error.
*/
public void write(Statement stmt,
                  long id,
                  StorageManager.UnpackedStorableObject obj)
                                    throws SQLException {


   // Writing is refused; write and update throw SQLException, whereas delete throws
   // ObjectIOException.
   throw new SQLException("Operation not supported for this object");

}

/**
* Write to O/R table corresponding to class. In this case an error is thrown
* as this operation is not supported.
* only read by filter is allowed.
*
* @param stmt A JDBC statement.
* @param id An object identifier to assign to the new object.
* @param obj A wrapper which contains the object.
* @throws SQLException if JDBC returns an error.
*/
public void update(Statement stmt,
                   long id,
                   StorageManager.UnpackedStorableObject obj)
                                    throws SQLException {

    throw new SQLException("Operation not supported for this object");

}

/**
* Deletes an object from the database. In this case an error is thrown
* as a delete is not permitted.
*
* @param stmt A JDBC statement, within a transaction.
* @param id The primary key of the object to delete.
* @throws ObjectIOException always, as the operation is not supported.
*/
public void delete(Statement stmt, long id)
                                    throws ObjectIOException {

    throw new ObjectIOException("Operation not supported for this object");

}

}
