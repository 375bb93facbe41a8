/*
 * Reads, writes, replaces and deletes time-interval rows in the time_intervals table, keyed by a
 * ti_id (an observation block id) and a ti_type string. The static read builds its query with
 * table names qualified by obrepDbName, while write and delete use the bare table name. The
 * instance read instead joins time intervals to observation blocks through buildSqlQuery and lets
 * the caller add conditions and tables. update is delete followed by write, so it replaces every
 * row for one id and type.
 */
package org.renvivel.ohs.persistence.dbase.phase2;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.core.utilities.SqlUtils;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.TimeInterval;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.ObjectNotFoundException;

/**
 * The class <code>TimeIntervalDBIO</code> provides database IO methods for the
 * TimeInterval class.
 */
public class TimeIntervalDBIO {

  private static Logger stdlog_ = Logger.getLogger(TimeIntervalDBIO.class);
  /**
   * Set once at class load from Config using the ObservationBlock suffix, and replaced for every
   * caller by setObrepDbName; only the static read uses it.
   */
  private static String obrepDbName = Config.getCfg().getDbName(ObservationBlock.getSuffix());

  /**
   * Read a list of <code>TimeIntervals</code> associated to the <code> 
   * ObservationBloc </code> with the given<code><i>obId, </i></code>from the 
   * database using the <code><i>stmt</i></code> interface to the database.
   * 
   * @param  stmt     the database interface.
   * @param  boId     the ObservationBlock id to which the time intervals belong.
   * @param  type     a String used for searching different type of time window
   * 				(e.g. night, water vapor etc.)
   * @return TimeInterval[]    the TimeInterval list found 
   * @throws SQLException
   */

  public static TimeInterval[]  read(Statement stmt,long boId, String type) 
                throws ObjectIOException, IOException, SQLException {

    Vector vec = new Vector();
    ResultSet rs = null; 
    // Each column is written as db..time_intervals.column, and rows are matched on ti_id equal to
    // the block id, so ti_id here holds the block id rather than a per-interval key.
    String sqlText = "SELECT "+obrepDbName+"..time_intervals.start_interval AS tiStartInterval,"
		+obrepDbName+"..time_intervals.end_interval AS tiEndInterval,"
		+obrepDbName+"..time_intervals.preference as tiPreference"
		+" FROM" + " "
		+ obrepDbName+"..time_intervals"
		+" WHERE"+" "
		+obrepDbName+"..time_intervals.ti_id = "+boId
		+" AND "+obrepDbName+"..time_intervals.ti_type = "+SqlUtils.sqlEscapedString(type);
		
	stdlog_.debug(sqlText);    

    rs = stmt.executeQuery(sqlText);

    // Only start, end and preference are set, each read as int; id and type stay at whatever
    // TimeInterval defaults to.
    while (rs.next()) {
      TimeInterval ti = new TimeInterval();
  	  ti.setStartTime(rs.getInt("tiStartInterval"));
      ti.setEndTime(rs.getInt("tiEndInterval"));
    ti.setPreference(rs.getInt("tiPreference"));
    vec.addElement(ti);
    }
    // Only the result set is closed here; the Statement stays open and remains the caller's to
    // manage.
    rs.close();

    // The array is sized to the number of rows, so a block with no matching intervals yields an
    // empty array, not null.
    TimeInterval[] tiList = new TimeInterval[vec.size()];
    vec.copyInto(tiList);
    return tiList;
  }

    public TimeInterval[] read(Statement stmt, String whereClause, String otherTables) 
	throws org.renvivel.ohs.core.utilities.ObjectIOException, ObjectNotFoundException, SQLException 
    {
	// A null otherTables becomes empty, so the FROM list is then just the two fixed tables.
	if(otherTables == null) otherTables = "";
	TimeInterval[] tiArray = null;
	TimeInterval ti = null;
	String sql = buildSqlQuery(whereClause,otherTables);
	stdlog_.debug(sql);   
	ResultSet rs = stmt.executeQuery(sql);
	
	try {
	    Vector tiVector = new Vector();
	    while(rs.next()) {
		ti = new TimeInterval();
		setIntervalFields(ti,rs);
		tiVector.addElement(ti);
	    
	    }
	    rs.close();
	    
	    tiArray = new TimeInterval[tiVector.size()];
	    
	    for (int i=0;i<tiVector.size();i++) {
		ti =  (TimeInterval)tiVector.elementAt(i);
		// A new TimeInterval is built from each collected one with the copy constructor, and that
		// new object is what goes into the array.
		tiArray[i] = new TimeInterval(ti);
	    }
	    
	} catch (SQLException e) {
	    throw e;
	}
	
	return tiArray;
	
    }
    
   

    public static String buildSqlQuery(String whereClause, String otherTables) {
	// otherTables is placed directly after the two-table FROM list and whereClause directly after
	// the trailing "and", so otherTables must start with a comma and whereClause must be a
	// complete condition. For example, whereClause "x.a = 1" with otherTables ", t3" gives "SELECT
	// ... FROM ti, ob, t3 WHERE ob.ti_id = ti.ti_id and x.a = 1".
	String sql = getSelectSql() + otherTables+" WHERE " + getJoinClause() + whereClause;
	return sql;
    }

    private static String getSelectSql() {
	// Table names come from Phase2SelectStmt. The five selected columns must keep the names
	// setIntervalFields reads by label.
	String sql =  " SELECT "  + Phase2SelectStmt.timeIntervalsTable.get()+".ti_id,  "+
				Phase2SelectStmt.timeIntervalsTable.get()+".start_interval, "+
				Phase2SelectStmt.timeIntervalsTable.get()+".end_interval, "+
				Phase2SelectStmt.timeIntervalsTable.get()+".preference, "+
				Phase2SelectStmt.timeIntervalsTable.get()+".ti_type \n "+		
				" FROM "    + Phase2SelectStmt.timeIntervalsTable.get()+", "+ 
				Phase2SelectStmt.obsBlocksTable.get();

	return sql;

    }

    private static String getJoinClause() {
	// Links each observation block to its intervals through ti_id. The trailing " and " means
	// buildSqlQuery must always append a condition after it.
	String res = 
		    Phase2SelectStmt.obsBlocksTable.get()+".ti_id  = "+
		    Phase2SelectStmt.timeIntervalsTable.get()+".ti_id " +
		 	" and ";

	return res;
    }

    protected void setIntervalFields(TimeInterval ti, ResultSet rs)
    throws java.sql.SQLException 
    {
    	// Unlike the static read, start and end are read as long, and id and type are filled in as
    	// well.
    	ti.setId(rs.getLong("ti_id"));
        ti.setStartTime(rs.getLong("start_interval"));
        ti.setEndTime(rs.getLong("end_interval"));
        ti.setPreference(rs.getInt("preference"));
        ti.setType(rs.getString("ti_type"));
    }
    /**
    * Write a list of <code>TimeIntervals</code> associated to the <code> 
    * ObservationBlock </code> with the given<code><i>boId, </i></code>to the 
    * database using the <code><i>stmt</i></code> interface to the database.
    * 
    * @param  stmt     the database interface.
    * @param  boId     the ObservationBlock id to which the time intervals belong.
    * @param  tiList    the TimeInterval list to save.
    * @param  type     a String used for searching different type of time window
    * 				(e.g. night weather etc.)
    * @throws SQLException
    */
    public static void write(Statement stmt, long boId, 
                                TimeInterval[] tiList, String type) throws SQLException 
    {
	  StringBuffer sb = new StringBuffer();


	  // Issues one INSERT per element, with ti_index set to the array position i. For example,
	  // boId 7 with two intervals inserts (7,0,...) and (7,1,...). An empty array inserts nothing.
	  for (int i=0;i<tiList.length;i++)
	  { 
        sb.setLength(0); 
        sb.append(boId);
        sb.append(",");
        sb.append(i);
        sb.append(",");
        sb.append(tiList[i].getStartTime());
        sb.append(",");
        sb.append(tiList[i].getEndTime());
        sb.append(",");
        sb.append(tiList[i].getPreference());
        sb.append(",");
        sb.append(SqlUtils.sqlEscapedString(type));

        // The VALUES list built in sb follows the same order as this column list: id, index,
        // start, end, preference, type.
        String sqlText = "INSERT INTO "+"time_intervals"+
        			" (ti_id, ti_index,"+
        			"start_interval,"+
        			"end_interval,"+
        			"preference,"+"ti_type)"+
        			" VALUES "+"("+sb+")";

		stdlog_.debug(sqlText);        			
		stmt.executeUpdate(sqlText);

	  }
    }


    /**
     * Update a list of <code>TimeIntervals</code> associated to the <code> 
                ObservationBlock </code> with the given<code><i>boID, </i></code>
                to the database using the <code><i>stmt</i></code> interface to 
                the database.
     * @param  stmt     the database interface.
     * @param  boId     the ObservationBlock id to which the TimeIntervals belongs
     *                  to.
     * @param  tiList   the TimeInterval list to update.
     * @param  type     a String used for searching different type of time window
     * 				    (e.g. night weather etc.)
     * @throws SQLException
     */
    
    public static void update(Statement stmt, long boId,
    						TimeInterval[] tiList, String type) throws SQLException {
    						
    	//A brute force update.
		delete(stmt, boId, type);
		// The delete runs first, so old rows for this id and type are gone before write reuses
		// ti_index values from 0. Rows of other types for the same id are left alone.
		write(stmt, boId,tiList,type);
    }

    /**
     * Delete a list of <code>TimeIntervals</code> associated to the <code>
     * obsId</code> from the database using the <code><i>stmt</i></code>   
     * interface to the database.
     * 
     * @param stmt   the database interface.
     * @param id  the Id of the ObservationBlock to which the TimeIntervals belonged to.<br>
     * @param type	    a String used for searching different type of time window
     *                  (e.g. night weather etc.)
     * @throws SQLException  If the TimeIntervals cannot be deleted.
     */
    public static void delete(Statement stmt, 
    							long id, String type) throws java.sql.SQLException {

	// Removes every row for this id whose ti_type matches, however many there are; no match
	// deletes nothing.
	String sqlText = "DELETE FROM "+"time_intervals"+
					" WHERE ti_id = "+id+
					" AND ti_type = "+SqlUtils.sqlEscapedString(type);

    	stdlog_.debug(sqlText);
	    stmt.executeUpdate(sqlText);

    }
			 		
	

    /** Sets the name of the obrep database the statements of this class name. */
    public static void setObrepDbName(String dbName) {
        // Because the field is static, this changes the database name for all later static read
        // calls in the process.
        obrepDbName = dbName;
    }
}
