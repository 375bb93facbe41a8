/*
 * Loads read-only RunProperties records by joining the usage-file, runs and programmes tables,
 * whose names come from Phase2SelectStmt and Phase1SelectStmt. The filtered read gets its SQL from
 * buildSqlQuery. That method puts the column list from getSelectSql first, then the join
 * conditions, then the caller's where clause. Each row is then mapped by setFields onto a new
 * RunProperties and wrapped in an UnpackedStorableObject. Every other operation throws at once, so
 * the filtered read is the only way to get these objects.
 */
package org.renvivel.ohs.persistence.dbase.phase2;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.RunProperties;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.StorageManager;
import org.renvivel.ohs.persistence.dbase.DbaseIOHandler;
import org.renvivel.ohs.persistence.dbase.phase1.Phase1SelectStmt;

/**
* A class which does the I/O between the database and Java objects
*/
public class DbaseHandlerRunProperties extends DbaseIOHandler {

    /**
     * getSelectSql selects these column names and setFields reads them back by the same name, so a
     * rename here changes both sides. All but ID_COL and TYPE_COL belong to the usage-file table.
     */
    private static final String IS_CHILEAN_COL              = "is_chilean";
    private static final String PRE_IMAGING_COL             = "pre_imaging";
    private static final String CARRYOVER_COL               = "carryover_not_derived";
    private static final String ID_COL                      = "id";
    private static final String TYPE_COL                    = "gto";
    private static final String IS_TIME_CRITICAL_COL        = "time_criti";
    private static final String RUN_STARTED                 = "run_started";


/**
* Stipulates what class this handler manages.
*
* @return the class which is managed.
*/
public Class getManagedClass() {
    return RunProperties.class;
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

    // This always fails, whatever the id. Callers must use the filtered read instead.
    throw new IOException("Operation not supported for this object");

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

    // otherTables is appended directly after the programmes table in the FROM list. A non-empty
    // value therefore needs its own leading comma. Null becomes empty so that the text "null" is
    // not concatenated in.
    if (otherTables == null)
      otherTables = "";

    StorageManager.UnpackedStorableObject[] ob_array = null;
    RunProperties obj = null;

    // whereClause follows an AND in the generated text, so it must be a non-empty condition
    // without the word WHERE.
    String sql = buildSqlQuery (whereClause, otherTables);

    stdlog_.debug(sql);
    ResultSet rs = stmt.executeQuery(sql);

    try {

	// The row count is unknown until the ResultSet is exhausted, so rows are gathered here first.
	// The array is sized afterwards and has zero length when nothing matches.
	Vector<RunProperties> obj_vector = new Vector<>();

	while (rs.next()) {
	    obj =  new RunProperties();

	    // The runs table key is stored twice: once converted by Config into the unique-id space
	    // for RunProperties, and once raw as the database id.
	    obj.setId( Config.getCfg().tableToUniqueId( rs.getLong("id"), RunProperties.class) );
      obj.setDbaseId(rs.getLong("id"));

	    setFields(obj, rs);
	    obj_vector.addElement (obj);
	}
	// The result set is closed on the normal path after the last row has been read.
	rs.close();

	ob_array = new StorageManager.UnpackedStorableObject[obj_vector.size()];
	for (int i = 0; i < obj_vector.size(); i++) {
	    obj = obj_vector.elementAt(i);
	    ob_array[i] = new StorageManager.UnpackedStorableObject(obj);
	}

    } catch (SQLException e) {
	// On a JDBC failure the trace is printed and the result set is closed. The same exception is
	// then rethrown to the caller.
	e.printStackTrace();
	rs.close();
	throw e;
    }

    return ob_array;
}

/**
 * Builds the SQL query from the select clause, the extra tables and the where clause
 */
 public static String buildSqlQuery (String whereClause, String otherTables) {

      // The runs-to-usage-file join uses the *= outer-join operator, so a run with no usage-file
      // row still appears with null flags. The programmes join is a plain equality join. For
      // example, whereClause "x = 1" makes the text end in AND x = 1 ORDER BY <runs>.id. The
      // ordering keeps the returned array in run-id order.
      String sql = getSelectSql() + otherTables +
            "\n WHERE " +
            Phase1SelectStmt.runsTable.get() +
            ".id *= " + Phase2SelectStmt.usgFileTable.get() + ".run_id " +
            "\n AND " +
            Phase1SelectStmt.programmesTable.get() +
            ".id  = " +
            Phase1SelectStmt.runsTable.get() +
            ".programme_id " +
            " \n AND " + whereClause + " ORDER BY " + Phase1SelectStmt.runsTable.get() +".id  ";
      return sql;
 }



/**
 * Sets the required object fields from the result set
 */
protected void setFields(RunProperties obj, ResultSet rs)
    throws SQLException {
       // getBoolean and getInt return false and 0 for SQL NULL. A run that matched no usage-file
       // row through the outer join therefore gets every flag false.
       obj.setCarryOver            ( rs.getBoolean( DbaseHandlerRunProperties.CARRYOVER_COL ) ); // carryover_not_derived usg_file
       obj.setPreImaging           ( rs.getBoolean( DbaseHandlerRunProperties.PRE_IMAGING_COL ) ); // pre_imaging usg_file
       obj.setChilean              ( rs.getBoolean( DbaseHandlerRunProperties.IS_CHILEAN_COL ) ); // is_chilean usg_file
       obj.setTimeCritical         ( rs.getBoolean( DbaseHandlerRunProperties.IS_TIME_CRITICAL_COL ) ); // time_criti usg_file
       // The type value comes from the programmes table, not the usage-file table.
       obj.setType                 ( rs.getInt( DbaseHandlerRunProperties.TYPE_COL ) ); // gto programmes
       obj.setRunStarted           ( rs.getBoolean( DbaseHandlerRunProperties.RUN_STARTED ) ); // run_started usg_file
   }

   /**
    * Gets the select sql clause.
    *
    * @return the sql text
    */
   private static String getSelectSql() {
       // DISTINCT drops identical rows that the three-table join may produce. The FROM list ends
       // with the programmes table and no trailing separator, which is where buildSqlQuery appends
       // otherTables.
       String run_sql =    "SELECT DISTINCT " +
                            Phase2SelectStmt.usgFileTable.get() +
                            "." + DbaseHandlerRunProperties.CARRYOVER_COL + ",  " +
                            Phase2SelectStmt.usgFileTable.get() +
                            "." + DbaseHandlerRunProperties.PRE_IMAGING_COL + ",  " +
                            Phase2SelectStmt.usgFileTable.get() +
                            "." + DbaseHandlerRunProperties.IS_CHILEAN_COL + ",  " +
                            Phase2SelectStmt.usgFileTable.get() +
                            "." + DbaseHandlerRunProperties.RUN_STARTED + ",  " +
                            Phase2SelectStmt.usgFileTable.get() +
                            "." + DbaseHandlerRunProperties.IS_TIME_CRITICAL_COL + ",  " +
                            Phase1SelectStmt.runsTable.get() +
                            "." + DbaseHandlerRunProperties.ID_COL + ",  " +
                            Phase1SelectStmt.programmesTable.get() +
                            "." + DbaseHandlerRunProperties.TYPE_COL + " " +
                            " FROM " + Phase2SelectStmt.usgFileTable.get() + ",  " +
                            Phase1SelectStmt.runsTable.get() +",  " +
                            Phase1SelectStmt.programmesTable.get();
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


   // Inserting is refused. Each refusal uses a different exception type: SQLException here and in
   // update, IOException in read by id, and ObjectIOException in delete.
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

    // Updating is refused in the same way, regardless of id or object.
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

    // Deleting is refused with ObjectIOException rather than SQLException.
    throw new ObjectIOException("Operation not supported for this object");

}

}
