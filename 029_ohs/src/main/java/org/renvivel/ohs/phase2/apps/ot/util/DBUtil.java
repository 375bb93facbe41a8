/*
 * Static helpers run SQL against the observation-block repository. They update obs_blocks rows,
 * delete OBs, link OBs to schedules through schedule-item and exec-sequence tables (permanent or
 * '#' temporary), and change mask rows. Each public method takes a pooled connection from
 * ConnectionPool, using Config's URL for the ObservationBlock suffix and the configured
 * credentials. It builds the SQL text, runs it and releases the connection. Multi-step operations
 * turn auto-commit off so their statements commit or roll back together. One shared
 * EventListenerList holds both OB and mask listeners, and they are notified after successful batch
 * OB updates and mask status changes.
 */
package org.renvivel.ohs.phase2.apps.ot.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import javax.swing.event.EventListenerList;

import org.apache.log4j.Category;
import org.renvivel.ohs.dbase.phase2.TmpDBIO;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.instruments.Parameter;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.MaskEvent;
import org.renvivel.ohs.persistence.MaskStatusListener;
import org.renvivel.ohs.persistence.OBEvent;
import org.renvivel.ohs.persistence.OBListener;
import org.renvivel.ohs.phase2.apps.masktracker.MaskManufacturing;
import org.renvivel.ohs.utilities.ConnectionPool;
import org.renvivel.ohs.utilities.PafFile;
import org.renvivel.ohs.utilities.PixelToMM;
import org.renvivel.ohs.utilities.SqlUtils;
import org.renvivel.ohs.utilities.TextUtils;

public class DBUtil {
    /**
     * Logger shared by every method; most SQL text is logged at info level before it runs.
     */
    private static Category stdlog_ = 
	Category.getInstance(DBUtil.class);

    private final static String rcsid = 
	"$Id: DBUtil.java,v 1.6 2003/07/03 08:49:49 devuser Exp $";

    // cache the observing runs repository database name
    protected static String obrepDbName_ = Config.getCfg().getDbName(ObservationBlock.getSuffix());

    //------------------------------------------------
    // dbutil uses temp tables
    // stored in a temp db named tempdb
    public static String tmpDB = "tempdb";
   
    /**
     * Temporary counterparts of the two queue tables. In T-SQL a '#' prefix makes a session-local
     * temporary table. Callers pass these names, or the permanent ones, as the table/handler
     * arguments of the queue methods below.
     */
    public static String sch_tmp  = "#tmp_schedule_items";
    public static String exec_tmp = "#tmp_exec_sequences";  
    /**
     * Permanent queue table names. reportReferencingQueues searches sch together with sch_tmp.
     */
    public static String sch  = "schedule_items";
    public static String exec = "exec_sequences";

    //------------------------------------------------
    // dbUtils is used to propagate a change to the OBs table, 
    // to ob listeners
    private static EventListenerList listenerList = new EventListenerList();
    
    /**
     * Registers under the OBListener class key, so fireObPropertyChange reaches this listener but
     * fireMaskPropertyChange does not.
     */
    public static void addOBListener(OBListener l) {
	listenerList.add(OBListener.class, l);
    }
    
    public static void removeOBListener(OBListener l) {
	listenerList.remove(OBListener.class, l);
    }
    
    /**
     * EventListenerList keeps a flat array of (class, listener) pairs. Starting at length-2 and
     * stepping by 2 visits each pair's class slot, so OB listeners are notified in reverse order
     * of registration.
     */
    protected static void fireObPropertyChange(OBEvent evt) {
	Object[] l = listenerList.getListenerList();
	// Walk the list backwards
	for (int i = l.length-2; i>=0; i-=2) {
	    // Identity comparison on the class key skips the mask listeners that share this list.
	    if (l[i]==OBListener.class){
		((OBListener)l[i+1]).obPropertyChange(evt);
	    }           
	}
    }
    //------------------------------------------------
    // dbUtil is used to propagate a change to the masks table
    // to mask listeners
    public static void addMaskListener(MaskStatusListener l) {
	// Mask listeners live in the same list as OB listeners and are told apart only by this class
	// key.
	listenerList.add(MaskStatusListener.class, l);
    }
    
    public static void removeMaskStatusListener(MaskStatusListener l) {
	listenerList.remove(MaskStatusListener.class, l);
    }
    
    /**
     * Unlike the OB variant, this walks the pairs forward, so mask listeners are notified in
     * registration order. It is public so mask-tracking code outside this class can also trigger a
     * notification.
     */
    public static void fireMaskPropertyChange(MaskEvent evt) {
	Object[] l = listenerList.getListenerList();
	Object obj = null;
	for (int i = 0; i<l.length; i+=2){
	    if (l[i]==MaskStatusListener.class){
		((MaskStatusListener)l[i+1]).maskPropertyChange(evt);
	    }
	}           
    }

    /**
     * Writes the same status, comments and grade to every id in obId, all through one Statement
     * inside a single transaction. A null argument leaves that column untouched. On SQLException
     * the whole batch is rolled back and the exception is rethrown. Listeners hear about the
     * change only after a successful commit, through one event that carries the entire id array.
     */
    public static void updateOBs(long obId[], 
				 String status, 
				 String comments,
				 String obsGrade) 
	throws SQLException {
	Config cfg = Config.getCfg();

	Connection c = null;

	c = ConnectionPool.getPool().acquireConnection(cfg.getUrl(ObservationBlock.getSuffix()),
						       cfg.getDbUserName(),
						       cfg.getDbPassword());
	Statement s = null;
	try {
	// Auto-commit off groups every per-OB UPDATE so they commit or roll back as one unit.
	c.setAutoCommit(false);
	
	s = c.createStatement();

	for (int i=0; i<obId.length; i++)
	    updateOB(obId[i], status, comments, obsGrade, s);
	//commit all the statements together
	c.commit();
	} catch (SQLException e) {
	    // Rollback must come before auto-commit is restored, because JDBC commits a pending
	    // transaction when auto-commit is switched back on. The connection then goes back to the
	    // pool in its normal auto-commit state.
	    try { c.rollback(); } catch (SQLException se) { stdlog_.error(se); }
	    try { c.setAutoCommit(true); } catch (SQLException se) { }
	    ConnectionPool.getPool().releaseConnection(c);
	    throw e;
	} finally {
	    if (s != null) {
		try { s.close(); } catch (SQLException se) { }
	    }
	}
	// Reached only on success, because the catch block already restored auto-commit, released the
	// connection and rethrew.
	c.setAutoCommit(true);

	ConnectionPool.getPool().releaseConnection(c);

	// wake up ob listeners
	fireObPropertyChange(new OBEvent("DBUTIL", obId, "ALL", ""));
    }
    
    /**
     * Builds an UPDATE containing only the non-null fields. Comments are escaped by TextUtils and
     * quoted here. Grade and status are not quoted here, so SqlUtils.sqlEscapedString's result is
     * used as the complete SQL literal.
     */
    private static void updateOB(long obId, 
				 String status, 
				 String comments, 
				 String obsGrade, 
				 Statement s) 
	throws SQLException {
	StringBuffer setStatement = new StringBuffer();
	String      sqlString     = "UPDATE obs_blocks SET";

	// only the attributes that are not NULL are changed
	if (comments!=null)
	    sqlString += " obsComments = '" + 
		TextUtils.escapedString(comments) + 
		"' ," ;
	if (obsGrade!=null)
	    sqlString += " obs_grade = "   + 
		SqlUtils.sqlEscapedString(obsGrade) + 
		" ," ;
	if (status!=null)
	    sqlString += " status = "   + 
	  SqlUtils.sqlEscapedString(status) + 
	    " " ;
	// When status is null the last fragment ends in " ,", so the comma is cut. Example: comments
	// "x", grade "A", status null gives "... obsComments = 'x' , obs_grade = <A> ," and then "...
	// obs_grade = <A>  WHERE ob_id = n". When status is present the string already ends in a space
	// and nothing is cut.
	if (sqlString.endsWith(","))
	    sqlString = sqlString.substring(0, sqlString.length() - 1) + " ";
	
	// The caller's id passes through Config.uniqueToTableId before it is compared with ob_id.
	String finalString = sqlString + "WHERE ob_id = " + Config.getCfg().uniqueToTableId(obId);
	stdlog_.info(finalString);
	s.executeUpdate(finalString);
    }

    /**
     * Runs a single auto-committed UPDATE of status and notifies no listeners. obId goes into the
     * WHERE clause as given, without the uniqueToTableId mapping that updateOBs applies.
     */
    public static void updateOBStatus(long obId, String status) 
	throws SQLException {
	Config cfg = Config.getCfg();

	Connection c = ConnectionPool.getPool().acquireConnection(cfg.getUrl(ObservationBlock.getSuffix()),
								  cfg.getDbUserName(),
								  cfg.getDbPassword());
	Statement s = c.createStatement();
	
	StringBuffer setStatement = new StringBuffer();
	String      sqlString     = "UPDATE obs_blocks SET";
	 
	// only the attributes that are not NULL are changed
	if (status!=null)
	    sqlString += " status = "   + SqlUtils.sqlEscapedString(status) + " " ;
	
	String finalString = sqlString + "WHERE ob_id = " + obId;
	stdlog_.info(finalString);
	s.executeUpdate(finalString);
	ConnectionPool.getPool().releaseConnection(c);
		
    }

    // this method removes a set of OBs from all (and only) the 
    // specified running schedule queues.
    public static void removeOBsFromAllQueues(long[] obIds, 
					      String handlerPlaceHolder) 
	throws SQLException {
	String sql = "DELETE FROM " + handlerPlaceHolder + " WHERE ob_id  in ( ";
	Config cfg = Config.getCfg();

	Connection c = ConnectionPool.getPool().acquireConnection(cfg.getUrl(ObservationBlock.getSuffix()),
								  cfg.getDbUserName(),
								  cfg.getDbPassword());
	Statement statement = c.createStatement();
	for (int i=0; i<obIds.length-1; i++) {
	    sql += Config.getCfg().uniqueToTableId(obIds[i]) + " , " ;
	}
	sql += Config.getCfg().uniqueToTableId(obIds[obIds.length-1]) + " ) " ;
	
	stdlog_.info(sql);
	statement.executeUpdate(sql);
	ConnectionPool.getPool().releaseConnection(c);
    }
    
    // removes PERMANENTLY one or a set of OB(s) from the repository   
    public static void removeOBs(long[] obIds) 
	throws SQLException {
	Config cfg = Config.getCfg();
	Connection c = ConnectionPool.getPool().acquireConnection(cfg.getUrl(ObservationBlock.getSuffix()),
								  cfg.getDbUserName(),
								  cfg.getDbPassword());
	Statement statement = c.createStatement();
	for (int i=0; i<obIds.length; i++)
	    removeOB(obIds[i], statement);
	ConnectionPool.getPool().releaseConnection(c);
    }
    
    // removes PERMANENTLY one OB from the repository   
    private static void removeOB(long obId, Statement statement) 
	throws SQLException {
	// The id is mapped with uniqueToTableId and passed as the procedure's single argument.
	String sql = "proc_uss_delete_ob " + Config.getCfg().uniqueToTableId(obId);
	stdlog_.info(sql);
	statement.executeUpdate(sql);	
    }

    // build a string that shows which scheduling queues are referencing
    // the input obid.
    public static String reportReferencingQueues(long[] obIds) 
	throws SQLException {
	// Produces a tab-separated text report that starts with a fixed header. One Vector of (obId,
	// schId) pairs is shared by every lookup, so a pair found in both the permanent and temporary
	// tables, or reached again through a duplicate id, is reported only once.
	String report = "obsBlock  \t ProgrammeId \t\t QueueId \t QueueName"+
	    "\n---------------------------------------------------------------------\n";
	Config cfg = Config.getCfg();
	Connection c = ConnectionPool.getPool().acquireConnection(cfg.getUrl(ObservationBlock.getSuffix()),
								  cfg.getDbUserName(),
								  cfg.getDbPassword());
	Statement statement = c.createStatement();
	// init a structure (referencingQueues) to store the found correlations
	// between schId and obId
	Vector referencingQueues = new Vector();
	// for each element of the OB array analyze ...
	for (int i=0; i<obIds.length; i++) {
	    // ... the schedule_items table to find schId for each obId
	    report += reportReferencingQueues(obIds[i], sch, statement, referencingQueues);
	    // ... the tmp_schedule_items table to find schId for each obId
	    report += reportReferencingQueues(obIds[i], sch_tmp, statement, referencingQueues);
	}
	ConnectionPool.getPool().releaseConnection(c);
	return report;
    }

    //----------------------------------------------------------------------------------------
    // searches if the input table contains some rows referencing with obId and
    // appends to the input structure (v) the found couples (obId, schId)
    private static  String reportReferencingQueues(long obId, 
						   String handler, 
						   Statement statement, 
						   Vector v) 
	throws SQLException {
	// Joins obs_blocks to sched_rep in the observing-run database to get progid, to the given
	// queue table to get sch_id, and to schedules to get item_name, filtered to one OB. The run
	// database name comes from Config for the ObservingRun suffix on every call. Returns the
	// report lines for newly seen pairs, or "" when nothing matches.
	String report = null;
	ResultSet rs = null;
	String runIDRepDbName = Config.getCfg().getDbName(ObservingRun.getSuffix());

	String sql = 
	    "SELECT DISTINCT " + handler + ".ob_id, " + 
	    runIDRepDbName +".dbo.sched_rep.progid, " +
	    handler + ".sch_id, " + 
	    " schedules.item_name FROM obs_blocks, " +
	    runIDRepDbName+".dbo.sched_rep," +
	    handler+ " , schedules " +
	    " WHERE obs_blocks.run_id = " + runIDRepDbName +".dbo.sched_rep.run_id " +
	    " AND obs_blocks.ob_id = "+ handler+ ".ob_id  "  +
	    " AND schedules.sch_id = " + handler + ".sch_id " +
	    " AND obs_blocks.ob_id = " + Config.getCfg().uniqueToTableId(obId);

	stdlog_.info(sql);
	
	rs =  statement.executeQuery(sql);
	report = "";
	while (rs.next()) {
	    // The ob_id column is not read; the WHERE clause already fixes it to the mapped input id,
	    // which is used instead.
	    long _obId = Config.getCfg().uniqueToTableId(obId);
	    String progId = rs.getString("progid");
	    // sch_id is read as an int and widened to long so it can be compared with the stored Long
	    // pairs.
	    long _schId = rs.getInt("sch_id");
	    String itemName = rs.getString("item_name");

	    // The pair is appended as two consecutive Long elements, the layout that contains()
	    // expects.
	    if (!contains(v,_obId, _schId)) { 
		stdlog_.debug("added " + _obId + " " + _schId);
		v.addElement(new Long(_obId));
		v.addElement(new Long(_schId));
		report += _obId + "\t" 
		    + progId + "\t" 
		    + " " + "\t"
		    + _schId + "\t" 
		    + itemName + "\n";   
	    }
	}
	return report;
    }

    // check if the input v contains the couple of longs (obId, schId)
    private static boolean contains(Vector v, long obId, long schId) {
	// The vector holds flattened pairs, so the scan steps by 2. The size()-1 bound keeps i+1 in
	// range. This is a linear search, so the cost grows with the number of pairs already recorded.
	for (int i=0; i<v.size()-1; i+=2) {
	    Long storedObId = (Long)v.elementAt(i);
	    Long storedSchId = (Long)v.elementAt(i+1);
	    stdlog_.debug("compare " + storedObId + " " +
		   storedSchId + " " +
		   obId + " " +
		   schId);
		
	    if ((storedObId.longValue() == obId) && 
	       (storedSchId.longValue() == schId))  {
		stdlog_.debug("true");
		return true;
	    }
	}
	stdlog_.debug("false");
	return false;
    }

    // creates the tmp_schedule_items and 
    // the tmp_exec_sequences tables
    public static void createTmpTables() {   
	try {
	    stdlog_.debug("Creating... tables " + sch_tmp
			  + " " + exec_tmp);          
	    createExecSequenceTmpTable();  
	    createScheduleItemsTmpTable();
	    stdlog_.debug("tables " + sch_tmp 
			  + " " + exec_tmp
			  + "created");          
	} catch (SQLException e) {
 	    stdlog_.debug("....tables "    + sch_tmp 
			  +" " + exec_tmp 
			  + " already defined into the DB");
	}
    }

     /**
      * Three int columns: sch_id, ob_id, sequence. copyExecSequencesDataToTmp copies with SELECT
      * *, so this layout must match exec_sequences column for column. SQLException (for example,
      * the table already exists) propagates to the caller.
      */
     public static void createExecSequenceTmpTable() 
	throws SQLException  {
	 String sql = 
	     "create table " + exec_tmp  + " ( " +         
	     "sch_id      int not null, " +
	     "ob_id       int not null, " +
	     "sequence    int not null " +
	     ")" ;
	 Config cfg = Config.getCfg();
	 Connection c = ConnectionPool.getPool().acquireConnection(cfg.getUrl(ObservationBlock.getSuffix()),
								   cfg.getDbUserName(),
								   cfg.getDbPassword());
	 Statement statement = c.createStatement();
	 stdlog_.info(sql);
	 statement.executeUpdate(sql);	 
	 ConnectionPool.getPool().releaseConnection(c);	
     }

    // perform a "create table" tmp_schedule_items
    public static void createScheduleItemsTmpTable() {
	Connection c = null;
	String sql = 
	    "create table " + sch_tmp + " ( " + 
	    " sch_id      int not null, " +
	    " ob_id       int not null, " +
	    " sequence    int not null, " +
	    " start_time  int not null, " +
	    " end_time    int not null " +
	    ")" ;
	try {
	    Config cfg = Config.getCfg();
	    c = ConnectionPool.getPool().acquireConnection(cfg.getUrl(ObservationBlock.getSuffix()),
							   cfg.getDbUserName(),
							   cfg.getDbPassword());
	    Statement statement = c.createStatement();
	    statement.executeUpdate(sql);
	} catch (SQLException e) {
	} finally {
	    if (c!=null)
		ConnectionPool.getPool().releaseConnection(c);
	}
    }
    
     
    // Delete a row from the masks table
    public static void deleteMask(long obId, int tsIndex, int paramIndex) 
	throws SQLException {
	Config cfg = Config.getCfg();
	Connection c = ConnectionPool.getPool().acquireConnection(cfg.getUrl(ObservationBlock.getSuffix()),
								  cfg.getDbUserName(),
								  cfg.getDbPassword());	
	String sql = "DELETE FROM masks WHERE ob_id = " + obId + " AND ts_index = " +
	    tsIndex + " AND param_index = " + paramIndex;
	stdlog_.info("SQL " + sql);
	c.createStatement().executeUpdate(sql);	
	ConnectionPool.getPool().releaseConnection(c);	
    }
 
    // copy the rows with sch_id = schid from the exec_sequences table to
    // exec_sequence_tmp.
    public static void copyExecSequencesDataToTmp(long schId) 
	throws SQLException {
	String sql = "INSERT INTO " + exec_tmp + 
	    " SELECT * FROM exec_sequences " +
	    " WHERE sch_id = " + Config.getCfg().uniqueToTableId(schId);	
	Config cfg = Config.getCfg();
	Connection c = ConnectionPool.getPool().acquireConnection(cfg.getUrl(ObservationBlock.getSuffix()),
								  cfg.getDbUserName(),
								  cfg.getDbPassword());
	Statement statement = c.createStatement();	
	stdlog_.info(sql);
	statement.executeUpdate(sql);	
	ConnectionPool.getPool().releaseConnection(c);	
    }

    // this method is just for test
    public static void testSelect(long schId) 
	throws SQLException {
	ResultSet rs = null;
	String sql = "SELECT * FROM " + sch_tmp + 
	    " WHERE sch_id = " + Config.getCfg().uniqueToTableId(schId);
	Config cfg = Config.getCfg();
	Connection c = ConnectionPool.getPool().acquireConnection(cfg.getUrl(ObservationBlock.getSuffix()),
							cfg.getDbUserName(),
							cfg.getDbPassword());
	Statement statement = c.createStatement();
	stdlog_.info(sql);
	rs = statement.executeQuery(sql);
	while (rs.next()) {
	    stdlog_.debug("find " + rs.getInt("ob_id"));
	}
	ConnectionPool.getPool().releaseConnection(c);
    }

    /**
     * Inserts one schedule row per OB, with consecutive sequence numbers starting at sequence and
     * both times set to 0. Each insert is auto-committed separately.
     */
    public static void appendOBsToSchTable(long[] obId,        // ob id to be appended
					   long schId,         // schedule id.
					   int sequence,       // sequence number
					   String schHandler)    // schedule table to be realteted (sch_id, obId)
	throws SQLException {
	String sql;
	Config cfg = Config.getCfg();
	Connection c = ConnectionPool.getPool().acquireConnection(cfg.getUrl(ObservationBlock.getSuffix()),
								  cfg.getDbUserName(),
								  cfg.getDbPassword());
	Statement statement = c.createStatement();
	StringBuffer attrList = new StringBuffer();
	// compose the sql statement and execute it
	for (int j=0; j<obId.length; j++) {
	    long _schId = schId;
	    long _obId  = obId[j];
	    // Example: obId {7,9} with sequence 3 yields rows (sch,7,3,0,0) and (sch,9,4,0,0).
	    int  _sequence = sequence +j ; 
	    // One buffer is reused across iterations, so it is cleared before each row's values are
	    // appended.
	    attrList.setLength(0);
	    attrList.append(cfg.uniqueToTableId(_schId));
	    attrList.append(",");
	    attrList.append(cfg.uniqueToTableId(_obId));
	    attrList.append(","); 
	    attrList.append(_sequence);
	    attrList.append(","); //start_time
	    attrList.append(0);
	    attrList.append(","); //end_time
	    attrList.append(0);
	    sql = "INSERT INTO " + schHandler + " " + 
		"(sch_id, ob_id, sequence, start_time,end_time)" +
		" VALUES (" + attrList + ")" ;
	    stdlog_.info(sql);
	    statement.executeUpdate(sql);
	}
	ConnectionPool.getPool().releaseConnection(c);
    }

    /**
     * Same numbering as appendOBsToSchTable, but for three-column exec-sequence tables with no
     * time columns.
     */
    public static void appendOBsToExecSequence(long[] obId, 
					       long schId, 
					       int sequence,
					       String   execHandler) 
	throws SQLException {
	String sql;
	Config cfg =Config.getCfg();
	Connection c = ConnectionPool.getPool().acquireConnection(cfg.getUrl(ObservationBlock.getSuffix()),
								  cfg.getDbUserName(),
								  cfg.getDbPassword());
	Statement statement = c.createStatement();

	StringBuffer attrList = new StringBuffer();
	for (int j=0; j<obId.length; j++) {
	    long _schId = schId;
	    long _obId  =obId[j];
	    int  _sequence = sequence + j;
	    attrList.setLength(0);
	    attrList.append(Config.getCfg().uniqueToTableId(_schId));
	    attrList.append(",");
	    attrList.append(Config.getCfg().uniqueToTableId(_obId));
	    attrList.append(","); 
	    attrList.append(_sequence);
	    sql = "INSERT INTO " + execHandler + 
		" (sch_id, ob_id, sequence)"+
		" VALUES (" + attrList + ")" ;
	    stdlog_.info(sql);
	    statement.executeUpdate(sql);
	}
	ConnectionPool.getPool().releaseConnection(c);
    }

    /**
     * Vector form of appendOBsToSchTable. Every element must be a Long or the cast throws
     * ClassCastException, and element order sets the sequence order.
     */
    public static void appendOBsToSchTable(Vector v, 
					   long schId,     // schedule id.
					   int sequence,   // sequence number
					   String table)    // schedule table to be updated (sch_id, obId)
	throws SQLException {
	long obIds[] = new long[v.size()];
	for (int i=0; i<obIds.length; i++) {
	    obIds[i] = ((Long)v.elementAt(i)).longValue();
	}
	appendOBsToSchTable(obIds, schId, sequence, table);
    }
   
    /**
     * Vector form of appendOBsToExecSequence; the elements must be Long, as in the overload above.
     */
    public static void appendOBsToExecSequence(Vector v, 
                                               long schId,     // schedule id.
                                               int sequence,   // sequence number
					       String   table)    // schedule table to be realteted
	throws SQLException {
	long obIds[] = new long[v.size()];
	for (int i=0; i<obIds.length; i++) {
	    obIds[i] = ((Long)v.elementAt(i)).longValue();
	}
	appendOBsToExecSequence(obIds, schId, sequence, table);
    }
    
    // deletes the selected rows (specified by the couple   
    // array of longs from the input sch_Id) from the input table 
    public static void deleteOBsFromQueueTable(long[] obIds, 
					       long schId,
					       String table) 
	throws SQLException {
	String sql = " DELETE " + table + 
	    " WHERE sch_id  = " + Config.getCfg().uniqueToTableId(schId) + 
	    " AND ob_id IN ( " ;
	Config cfg = Config.getCfg();
	Connection c = ConnectionPool.getPool().acquireConnection(cfg.getUrl(ObservationBlock.getSuffix()),
								  cfg.getDbUserName(),
								  cfg.getDbPassword());
	Statement statement = c.createStatement();
	
	for (int i=0; i<obIds.length-1; i++) {
	    sql += Config.getCfg().uniqueToTableId(obIds[i]) + " ," ;
	}
	sql += Config.getCfg().uniqueToTableId(obIds[obIds.length-1]) + ")" ;
	stdlog_.info(sql);
	statement.executeUpdate(sql); 
	ConnectionPool.getPool().releaseConnection(c);
    }
    // update the schedule existing in schTable 
    // using obIds as a input parameter
    public static void updateQueueTable(
					long[] obId, long schId,       // input parameters (schedule data)
					String queueTable, 
					String tmpTable) 
	throws SQLException {
	Config cfg =Config.getCfg();
	Connection c = ConnectionPool.getPool().acquireConnection(cfg.getUrl(ObservationBlock.getSuffix()),
								  cfg.getDbUserName(),
								  cfg.getDbPassword());
	try {
	c.setAutoCommit(false);
	Statement statement = c.createStatement();
	// remove from the queue table all rows of the schedule
	// whose ob_id is not in the tmp table
	removeExtraData(queueTable, tmpTable, schId, statement);
	// insert from the tmp table into the queue table all rows
	// whose ob_id is not yet in the queue table
	insertExtraData(queueTable, tmpTable, schId, statement);
	// update the table with the new input sequencing
	updateOBsSequences(obId, schId, queueTable, statement);
	c.commit();
	} catch (SQLException e) {
	    try { c.rollback(); } catch (SQLException se) { stdlog_.error(se); }
	    try { c.setAutoCommit(true); } catch (SQLException se) { }
	    ConnectionPool.getPool().releaseConnection(c);
	    throw e;
	}
	c.setAutoCommit(true);
	ConnectionPool.getPool().releaseConnection(c);
    }
    private static void removeExtraData(String table, 
					String tmpTable,
					long schId, 
					Statement statement) 
	throws SQLException {
	// Removes the schedule's rows whose ob_id no longer appears in the temporary table for the
	// same sch_id.
	String sql = "DELETE " + table + " WHERE sch_id = " + Config.getCfg().uniqueToTableId(schId) +   
	    " AND ob_id NOT IN ( SELECT ob_id FROM " + tmpTable + " WHERE  sch_id = " + Config.getCfg().uniqueToTableId(schId) + " ) ";
	stdlog_.info(sql);
	statement.executeUpdate(sql);    
    }
    // copy into the table the rows of tmpTable that it does not contain yet
    private static void insertExtraData(String table, 
					String tmpTable,
					long schId, 
					Statement statement) 
	throws SQLException   {
	// SELECT * assumes tmpTable and table share the same column layout. The NOT IN subquery stops
	// OBs already in the queue from being inserted twice.
	String sql = 
	    " INSERT INTO " + table + " SELECT * FROM " + tmpTable + // insert the new rows
	    " WHERE sch_id = " + Config.getCfg().uniqueToTableId(schId) +  
	    " AND ob_id NOT IN (SELECT ob_id FROM " + table + " WHERE sch_id = " + Config.getCfg().uniqueToTableId(schId) + " )" ;
	stdlog_.info(sql);
	statement.executeUpdate(sql);    
    }
    // update the sequence number in the queue table for an array of OBs
    public static void updateOBsSequences(long[] obId,
					  long schId,
					  String queueTable) 
	throws SQLException {
	Config cfg = Config.getCfg();
	Connection c = ConnectionPool.getPool().acquireConnection(cfg.getUrl(ObservationBlock.getSuffix()),
							cfg.getDbUserName(),
							cfg.getDbPassword());
	updateOBsSequences(obId, schId, queueTable, c.createStatement());
	ConnectionPool.getPool().releaseConnection(c);
    }
    /**
     * An OB's sequence is its index in obId. Entries equal to -1 are skipped but still use up
     * their index. Example: {5,-1,8} gives OB 5 sequence 0 and OB 8 sequence 2.
     */
    private static void 
	updateOBsSequences(long[] obId,
			   long schId,
			   String queueTable,
			   Statement execStatement) 
	throws SQLException {
	// for each rows belonging to input array
	for (int i=0; i<obId.length; i++) 
	    // execute the update statement
	    if (obId[i] != -1) 
		updateOBSequence(obId[i],     // ordering (long, int) data to be changed
				 i,
				 schId, 
				 execStatement,
				 queueTable);
    }
    
    // update the data into an existing schedule
    // using a set of (ob_id, sequence) and sch_id as input
    private static void updateOBSequence(long obId,           // ordering (long, int) data to be changed
					int sequence,
					long schId, 
					// schedule to be changed
					Statement statement, 
					String queueTable)  
	throws SQLException {
	Config cfg = Config.getCfg();
	StringBuffer setStatement = new StringBuffer();
	String      sqlString     = "UPDATE " + queueTable + " SET";
	
	// Both ids are mapped with uniqueToTableId. A pair with no matching row updates nothing and
	// raises no error.
	String finalString = sqlString  + " sequence = " + sequence + 
	    " WHERE ob_id = "  + cfg.uniqueToTableId(obId) +
	    " AND sch_id = " + cfg.uniqueToTableId(schId);
	stdlog_.info(finalString);
	statement.executeUpdate(finalString);
    }

    /**
     * Sets mask_status on every masks row whose bar_code is in barCodes, except the row whose
     * mask_naid equals mask_naid. Both columns are bound as PreparedStatement parameters. An empty
     * vector skips the UPDATE, but listeners are still notified. On SQLException the work is
     * rolled back and the stack is printed. The method then returns without notifying, and the
     * finally block restores auto-commit and releases the connection.
     */
    public static void  setMaskRowStatus(Vector barCodes, String status, String mask_naid) {
	ConnectionPool pool = ConnectionPool.getPool();
	Connection c = null;
	Statement arch_ss = null;
	ResultSet rs = null;
	try {
	    c = pool.acquireConnection(Config.getCfg().getUrl(ObservationBlock.getSuffix()),
				       Config.getCfg().getDbUserName(),
				       Config.getCfg().getDbPassword());
	    c.setAutoCommit(false);	    
	    arch_ss = c.createStatement();
	    StringBuffer barCodeList = new StringBuffer();
	    // Builds one '?' per bar code. Example: three codes give "(?,?,?)", so parameter 1 is the
	    // status, 2-4 are the codes and 5 is the excluded naid.
	    for (int i=0; i<barCodes.size(); i++) {
		if (i==0) {
		    barCodeList.append('(');
		}
		barCodeList.append('?');
		if (i==barCodes.size()-1) {
		    barCodeList.append(')');
		} else {
		    barCodeList.append(",");
		}
	    }
	    if (barCodeList.length() > 0) {
		// The table is qualified as <db>..masks, using the repository name cached when the class
		// loaded.
		String sqlStr = "UPDATE " + obrepDbName_ +
		    "..masks set mask_status  = ?" + 
		    " where " + 
		    obrepDbName_ + "..masks.bar_code IN " +
		    barCodeList.toString() 
		    + " AND  " + 
		    obrepDbName_ +
		    "..masks.mask_naid != ?";
		
		System.out.println(sqlStr);
		PreparedStatement ps = c.prepareStatement(sqlStr);
		int idx = 1;
		ps.setString(idx++, status);
		for (int i=0; i<barCodes.size(); i++) {
		    // String.valueOf accepts any element type, so bar codes need not be stored as Strings.
		    ps.setString(idx++, String.valueOf(barCodes.elementAt(i)));
		}
		ps.setString(idx, mask_naid);
		ps.executeUpdate();
		ps.close();
		c.commit();
	    }
	} catch (SQLException e) {
	    try {
		if (c != null) c.rollback();
	    } catch (SQLException sqle) {
		sqle.printStackTrace();
	    }
	    e.printStackTrace();
	    return;
	} finally {
	    try {
		if (c != null) c.setAutoCommit(true);	    
	    } catch (SQLException sql) {
	    }
	    if (c != null) ConnectionPool.getPool().releaseConnection(c);
	}

	fireMaskPropertyChange(new MaskEvent("MaskStatus", status));
    }

    public static void overwriteQueueReferenceData(long schId, 
                                                   String table, 
                                                   String otherTable) 
        throws SQLException {
        Config cfg = Config.getCfg();
        Connection c = ConnectionPool.getPool().acquireConnection(cfg.getUrl(ObservationBlock.getSuffix()),
                                                                  cfg.getDbUserName(),
								cfg.getDbPassword());
        c.setAutoCommit(false);
        Statement statement = c.createStatement();
        TmpDBIO.deleteQueueReferenceData(schId, table, statement);
        TmpDBIO.copyQueueReferenceData(schId, 
                                       otherTable, 
                                       table,
                                       statement);
        c.commit();
        c.setAutoCommit(true);
        ConnectionPool.getPool().releaseConnection(c);
    }

    public static void deleteQueueReferenceData(long schId, String table) 
        throws SQLException {
        Config cfg = Config.getCfg();
        Connection c = ConnectionPool.getPool().acquireConnection(cfg.getUrl(ObservationBlock.getSuffix()),
                                                                  cfg.getDbUserName(),
								cfg.getDbPassword());
        TmpDBIO.deleteQueueReferenceData(schId, table, c.createStatement());
        ConnectionPool.getPool().releaseConnection(c);
    }

    public static void refreshQueueItems(long schId, long[] obIds, String handlerPlaceHolder) {

        try {
            deleteQueueReferenceData(schId, handlerPlaceHolder);
            appendOBsToSchTable(obIds,
                                schId, 
                                0, 
                                handlerPlaceHolder);
        } catch (SQLException e1) {

        }
    }


    /**
     * Sets the status of the listed masks, then gives each mask a new bar code and ADM file, all
     * inside one transaction. After the commit it writes each new bar code into the matching
     * INS.MASK<quad>.ID parameter in memory. naidAdps must be non-empty, because element 0 is read
     * unconditionally. An SQLException rolls back, prints the stack and returns without notifying
     * listeners.
     */
    public static void setMaskStatusFromNaid(Vector naidAdps, String status, int quadrante) {



	ConnectionPool pool = ConnectionPool.getPool();
	Connection c = null;
	Statement arch_ss = null;
	ResultSet rs = null;
	try {
	    c = pool.acquireConnection(Config.getCfg().getUrl(ObservationBlock.getSuffix()),
				       Config.getCfg().getDbUserName(),
						  Config.getCfg().getDbPassword());
	    c.setAutoCommit(false);	    
	    arch_ss = c.createStatement();
	    StringBuffer naidList = new StringBuffer();
	    // One '?' placeholder per NaidAdp; their naid values are bound after the status parameter.
	    for (int j=0; j<naidAdps.size(); j++) {
		if (j==0) {
		    naidList.append('(');
		}
		naidList.append('?');
		if (j== naidAdps.size()-1) {
		    naidList.append(')');
		} else {
		    naidList.append(",");
		}
	    }
	    if (naidList.length() > 0) {
		String sqlStr = "UPDATE " + obrepDbName_ +
		    "..masks set mask_status  = ?" + 
		    " where " + 
		    obrepDbName_ + "..masks.mask_naid IN " +
		    naidList.toString() ;
		System.out.println(sqlStr);
		PreparedStatement ps = c.prepareStatement(sqlStr);
		int idx = 1;
		ps.setString(idx++, status);
		for (int j=0; j<naidAdps.size(); j++) {
		    ps.setString(idx++, ((MaskManufacturing.NaidAdp)naidAdps.elementAt(j)).naid);
		}
		ps.executeUpdate();
		ps.close();
	    }
	    // -99 marks "no value read". A negative result, including this sentinel, makes numbering
	    // start at 1.
	    int seqLastMask = -99;
	    // The remainder modulo 100000 drops the quadrant prefix from existing bar codes, leaving
	    // the running sequence. Example: bar code 300041 gives 41, so the next value is 42.
	    String sqlStr = new StringBuffer().append("SELECT  MAX(convert(int,bar_code) % 100000) from ").append(obrepDbName_).append("..masks").toString();
	    rs = arch_ss.executeQuery(sqlStr);
	    while (rs.next()) {
		seqLastMask = rs.getInt(1);
	    }
	    if (seqLastMask >=0) {
		seqLastMask++;
	    } else {
		seqLastMask = 1;
	    }
	    String creationDate = TextUtils.currentISODateTime();
	    // The sequence and creation date advance only when the OB id changes between consecutive
	    // entries. Masks of one OB therefore share a sequence number and timestamp.
	    long previousOB = ((MaskManufacturing.NaidAdp)naidAdps.elementAt(0)).ob_id;
	    Vector pendingParams = new Vector();
	    for (int k=0; k < naidAdps.size(); k ++) {
		String naid = ((MaskManufacturing.NaidAdp)naidAdps.elementAt(k)).naid;
		int quad = ((MaskManufacturing.NaidAdp)naidAdps.elementAt(k)).quad;
		long currOB = ((MaskManufacturing.NaidAdp)naidAdps.elementAt(k)).ob_id;
		Parameter[]  pList = ((MaskManufacturing.NaidAdp)naidAdps.elementAt(k)).pList;
		if (previousOB != currOB) {
		    previousOB = currOB;
		    seqLastMask++;
		    creationDate = TextUtils.currentISODateTime();
		}
		// The quadrant becomes the leading digits. Example: quad 3 with sequence 42 gives 300042.
		// Two masks of the same OB in different quadrants differ only in that prefix.
		int newBC =  (quad*100000) + seqLastMask;
		PafFile pf = ((MaskManufacturing.NaidAdp)naidAdps.elementAt(k)).adpFile;
		// The ADM text is generated from the entry's PAF file, the new bar code and the current
		// creation date, and is stored with the bar code in the same UPDATE.
		PixelToMM p2mm = new PixelToMM(pf, newBC, creationDate);
		String admFile = p2mm.createAdmString();
		sqlStr = "UPDATE " + obrepDbName_ + "..masks" +
		    " set bar_code = " + SqlUtils.sqlEscapedString(String.valueOf(newBC)) 
		    + ", adm_file = " + SqlUtils.sqlEscapedString(admFile) 
		    + " where " 
		    +  obrepDbName_ + "..masks.mask_naid = " + SqlUtils.sqlEscapedString(naid);
		System.out.println(" SQL UPDATE " + sqlStr);
		arch_ss.executeUpdate(sqlStr);
		//modify the associated barcode once the transaction commits
		for (int p=0; p < pList.length; p++) {
		    // Only the parameter named for this entry's quadrant is changed; quad 2 matches
		    // "INS.MASK2.ID".
		    if (pList[p].getParameterName().equals("INS.MASK"+quad + ".ID")) {
			// Changes are queued as (Parameter, value) pairs instead of being applied now, so the
			// in-memory parameters stay untouched if the transaction later rolls back.
			pendingParams.add(pList[p]);
			pendingParams.add((new Integer(newBC)).toString());
		    }
		}
	    }
	    c.commit();
	    // Applies the queued pairs only after a successful commit, stepping by 2 through
	    // parameter/value entries.
	    for (int p=0; p < pendingParams.size(); p += 2) {
		((Parameter) pendingParams.elementAt(p)).setValue((String) pendingParams.elementAt(p + 1));
	    }
	} catch (SQLException e) {
	    try {
		if (c != null) c.rollback();
	    } catch (SQLException sqle) {
		sqle.printStackTrace();
	    }
	    e.printStackTrace();
	    return;
	} finally {
	    try {
		if (c != null) c.setAutoCommit(true);	    
	    } catch (SQLException sql) {
	    }
	    if (c != null) ConnectionPool.getPool().releaseConnection(c);
	}

	fireMaskPropertyChange(new MaskEvent("MaskStatus", status));
    }

}
