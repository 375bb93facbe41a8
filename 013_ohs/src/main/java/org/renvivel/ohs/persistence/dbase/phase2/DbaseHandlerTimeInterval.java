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

/*
 * DbaseHandlerTimeInterval - A handler for the TimeInterval class
 *
 * This class is responsible for reading TimeInterval objects from
 * the database.
 */

public class DbaseHandlerTimeInterval extends DbaseIOHandler {

    /**
     * Multiplier that puts the index above the interval id in the packed id.
     */
    private static final int SHIFT_TI_INDEX = 100000000;
    /**
     * Multiplier that leaves the three lowest decimal digits for the type value.
     */
    private static final long SHIFT_TI_ID = 1000L;

    // constants for database column names
    private static final String TI_ID_COL = "ti_id";
    private static final String TI_INDEX_COL = "ti_index";
    private static final String TI_TYPE_COL = "ti_type";


    /**
     *  Returns the class that this handler is responsible for
     */
    public Class getManagedClass() {
	return  TimeInterval.class;

    }

    /* ******************************* USER INTERFACE **************************************** */

    /**
     * Write operations are not supported by this handler.
     * If this method is called then an SQLException is thrown.
     *
     * @param stmt - the JDBC statement used to communicate with RDBMS
     * @param id - the object Id
     * @param obj - the <code>UnpackedStorableObject</code> to write to the database
     *
     * @exception java.sql.SQLException - always thrown
     */
    public void write(Statement stmt, long id, StorageManager.UnpackedStorableObject obj) throws SQLException {
	throw new SQLException ("Operation not supported for this object");
    }


    /**
     * Reading a single object by id is not supported by this handler.
     *
     * @param stmt - the JDBC statement used to communicate with RDBMS
     * @param id - the object Id
     *
     * @exception java.io.IOException - always thrown
     *
     */
     public StorageManager.UnpackedStorableObject read(Statement stmt, long id) 
		throws ObjectNotFoundException, IOException, SQLException {
	throw  new IOException ("Operation not supported for this object");
    }

    /**
     * update operations are not supported by this handler.
     *
     * @param stmt - the JDBC statement used to communicate with RDBMS
     * @param id - the object Id
     * @param obj - the object to update in the database
     *
     * @exception java.sql.SQLException - always thrown
     *
     */
     public void update(Statement stmt, long id, StorageManager.UnpackedStorableObject obj)
					throws SQLException {
	throw new SQLException ("Operation not supported for this object");
	
    }
    

    /**
     * delete operations are not supported by this handler.
     *
     * @param stmt - the JDBC statement used to communicate with RDBMS
     * @param id - the object Id
     *
     * @exception org.renvivel.ohs.core.utilities.ObjectIOException - always thrown
     *
     */
     public void delete(Statement stmt, long id)
			throws ObjectIOException {
	throw new  ObjectIOException ("Operation not supported for this object");

     }

    /**
     * Reads the TimeInterval objects from the database using the specified statement.
     *
     * @param stmt - the JDBC statement used to communicate with RDBMS
     * @param whereClause - a where clause for use in reading the TimeInterval data
     * @param otherTables - additional tables appended to the FROM clause, may be null
     * @returns the array unpacked TimeIntervals
     * @exception java.sql.SQLException - thrown when the query cannot be executed
     */

    public StorageManager.UnpackedStorableObject[] read(Statement stmt, String whereClause, String otherTables) 
	throws ObjectIOException, ObjectNotFoundException, SQLException {

	// Keeps the FROM clause from getting the text "null" when no extra tables are given.
	if (otherTables == null) otherTables = "";

	StorageManager.UnpackedStorableObject[] ob_array = null;
	TimeInterval t_i =  null;

	String sql = buildSqlQuery(whereClause,otherTables);
	stdlog_.debug(sql);

	ResultSet rs  = stmt.executeQuery(sql);


	try {

	    Vector ti_vector = new Vector(); 

	    while(rs.next() )   { 
		
		t_i =  new TimeInterval ();
		ti_vector.addElement(t_i);

		// create a truly unique ID for this object
		long tiId = idForTimeInterval(rs.getLong("ti_id"), rs.getInt("ti_index"), rs.getString("ti_type").charAt(0));
		// The packed id covers only the interval row, so it is turned into an id that is unique
		// for the TimeInterval class.
		t_i.setId(Config.getCfg().tableToUniqueId(tiId, TimeInterval.class));
		setTiFields(t_i, rs);
		
	    }
	    rs . close ();

	    // now create an array and copy the contents of the vector
	    ob_array = new StorageManager.UnpackedStorableObject[ti_vector.size()];
	    
	    for (int i=0;i< ti_vector.size (); i++)  {
		t_i = (TimeInterval) ti_vector.elementAt (i);
		ob_array[i] = new StorageManager.UnpackedStorableObject(t_i) ;
	    }
	}
	catch ( SQLException e ) {
	    e. printStackTrace( );
	    throw e;
	}

	return  ob_array;
    }
    
    public static String buildSqlQuery (String whereClause, String otherTables) {

	// The select text ends with the bare table name and a space, so otherTables must start with a
	// comma or a join. A WHERE is always added, so whereClause must not be empty. Rows come back
	// ordered by ti_id.
	String sql = getSelectSql() + 
	    otherTables + " WHERE " + whereClause +
	    " ORDER BY " + Phase2SelectStmt.timeIntervalsTable.get() + "." + TI_ID_COL;
		
	return sql;

    }

    protected void setTiFields (TimeInterval timeInterval, ResultSet rs) throws SQLException {

	// The ti_id column also serves as the object id of the interval.
	timeInterval.setObId (rs.getInt (TI_ID_COL ));
	
	timeInterval.setStartTime (rs. getInt ("start_interval" ));
	
	timeInterval.setEndTime (rs. getInt ("end_interval" ));
	
	timeInterval.setPreference (rs. getInt ("preference" )); 
	
	timeInterval.setType (rs. getString (TI_TYPE_COL) ); 
	timeInterval.setIndexId (rs. getInt (TI_INDEX_COL )); 

    }

    // packs the interval id, index and numeric type value into a single id
    public static long idForTimeInterval (long tiId, int tiIndex, char tiType) {
	int tiTypeInt = Character. getNumericValue (tiType);
	// Packs type, index and interval id into one long, as type + 1000 * (100000000 * index + id).
	// For id 42, index 3 and type '2' that gives 2 + 1000 * 300000042 = 300000042002. Fields stay
	// apart only while the id is below 100000000 and the type's numeric value is below 1000.
	// Character.getNumericValue gives 0-9 for digits, 10-35 for letters and a negative value
	// otherwise.
	long id = tiTypeInt + SHIFT_TI_ID * ((long) SHIFT_TI_INDEX * tiIndex + tiId);
	return  id;
    }

    private static String getSelectSql () {
	// DISTINCT stops rows repeated by joins with the extra tables from giving duplicate intervals.
	String run_sql = "SELECT DISTINCT " + Phase2SelectStmt.timeIntervalsTable.get() + "." +  TI_INDEX_COL + ",  " +
	Phase2SelectStmt.timeIntervalsTable.get() + "." + TI_ID_COL + ", " + 
	Phase2SelectStmt.timeIntervalsTable.get() + ".start_interval, " +
	Phase2SelectStmt.timeIntervalsTable.get() + ".end_interval, " +
	Phase2SelectStmt.timeIntervalsTable.get() + ".preference, " +
	Phase2SelectStmt.timeIntervalsTable.get() + "."+ TI_TYPE_COL + " " +
	"FROM " + Phase2SelectStmt.timeIntervalsTable.get() + " ";

	return  run_sql;
    }

}
