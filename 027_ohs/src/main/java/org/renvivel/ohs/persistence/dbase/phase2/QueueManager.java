package org.renvivel.ohs.persistence.dbase.phase2;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import javax.swing.event.EventListenerList;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.ConnectionPool;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.core.utilities.SqlUtils;
import org.renvivel.ohs.core.utilities.TextUtils;
import org.renvivel.ohs.dfs.Mask;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.dfs.Queue;
import org.renvivel.ohs.dfs.QueueItem;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.instruments.MaskInstrument;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.OBEvent;
import org.renvivel.ohs.persistence.OBListener;
import org.renvivel.ohs.persistence.OHSApplication;

/**
 * QueueManager updates OB's statuses in the phase2 db and posts relative events
 * to OBListener's
 *   
 */
public class QueueManager {

	private static final String rcsid = "$Id: QueueManager.java,v 1.15.4.2 2007-10-24 12:36:10 jdoe Exp $";

	public static String online_execution_sequence = "online_execution_sequence";
	/**
	 * In Sybase and SQL Server, the leading '#' marks a session temporary table.
	 */
	public static String exec_tmp = "#tmp_exec_sequences";

	/**
	 * The repository database name is resolved once, when the class loads.
	 */
	protected static String obrepDbName_ = Config.getCfg().getDbName(ObservationBlock.getSuffix());

	private static EventListenerList listenerList = new EventListenerList(); // List of OBListeners

	private static Logger stdlog_ = Logger.getLogger(QueueManager.class);

	/**
	  * Add an OBListener
	  *
	  * @param l OBLisener
	  */
	public static void addOBListener(OBListener l) {
		listenerList.add(OBListener.class, l);
	}

	/**
	 * Remove  an OBListener
	 *
	 * @param l OBLisener
	 */
	public static void removeOBListener(OBListener l) {
		listenerList.remove(OBListener.class, l);
	}

	/**
	  * Notify all the listeners that have registered with this
	  * application of the event that's just just occurred.
	  */
	protected static void fireObPropertyChange(OBEvent e) {
		Object[] listeners = listenerList.getListenerList();
		OBListener lnr = null;
		// EventListenerList stores pairs of class and listener, so the listeners sit at the odd
		// indexes and the loop steps by two.
		for (int i = 0; i < listeners.length; i += 2) {
			lnr = (OBListener) listeners[i + 1];
			lnr.obPropertyChange(e);
		}
	}

	/**
	 * Updates the sequence in the given table since the sequence has changed at 
	 * nPosition  for the ob with Id = obId 
	 * 
	 * @param stmt          Statement statement
	 * @param obsId         long[] the ids of OBs
	 * @param queueId       long the scheduling block id              
	 * @param tableName     String the table name with the order
	 * @throws SQLException ServerError 
	 */
	private static void updateOBsSequences(Statement stmt, long[] obsId, long queueId, String tableName)
											throws SQLException {
		// Entries equal to -1 are skipped, but they still use up their position, so the sequence
		// is the index in the array. For example, {5, -1, 7} gives OB 5 sequence 0 and OB 7
		// sequence 2.
		for (int i = 0; i < obsId.length; i++)
			// order is crucial
			if (obsId[i] != -1)
				updateOBSequence(stmt, obsId[i], i, queueId, tableName);
	}

	/**
	 * Update the OB status, by OB id
	 *
	 * @param obId long the OB id
	 * @param newStatus String the new status
	 * @throws ObjectIOException if an error occurs 
	 */
	public static void updateOBStatus(long obId, String newStatus) throws ObjectIOException {
		Connection con = null;
		Statement stmt = null;
		Config cfg = Config.getCfg();
		SQLException error = null;

		try {
			// open a connection
			con =
				ConnectionPool
					.getPool()
					.acquireConnection(cfg.getUrl(ObservationBlock.getSuffix()), cfg.getDbUserName(), cfg.getDbPassword());

			stmt = con.createStatement();

			StringBuffer buf = new StringBuffer();
			String sqlText = "UPDATE " + obrepDbName_ + "..obs_blocks SET";

			// With a null status no SET clause is added, and the statement then has nothing to set
			// before WHERE.
			if (newStatus != null)
				sqlText = sqlText + " status = '" + TextUtils.quoteSqlString(newStatus) + "' ";

			sqlText =
				sqlText
					+ "WHERE "
					+ obrepDbName_
					+ "..obs_blocks.ob_id = "
					+ Config.getCfg().uniqueToTableId(obId);

			stdlog_.debug(sqlText);
			stmt.executeUpdate(sqlText);

		} catch (SQLException e) {
			e.printStackTrace();
			error = e;
			try {
				con.rollback();
			} catch (SQLException ex) {
			}
		} finally {
			// closeConnection throws when an SQL error was recorded. In that case the event and
			// history lines below do not run, so they only follow a successful update.
			closeConnection(con, stmt, error);

			//so that this is always executed   		
			long[] obIds = new long[1];
			obIds[0] = obId;
			SQLException logError = null;

			fireObPropertyChange(new OBEvent("QueueManager", obIds, "Status", newStatus));
			try {
				OBHistory.addEvent(
				                   Config.getCfg().uniqueToTableId( obId), 
				                   null, 
				                   OHSApplication.getShortDesc(), 
				                   new Integer(Config.getCfg().getAccountId()).toString(), 
				                   newStatus);
            } catch(SQLException e) {
                    logError = e;      
            }
            if (logError != null)
            	throw new ObjectIOException(logError);
        }
	}

	/**
	 * Updates the sequence in the given table since the sequence has changed at 
	 * nPosition  for the ob with Id = obId 
	 * 
	 * @param stmt          Statement statement
	 * @param obId          long observation id
	 * @param nPosition     int position
	 * @param queueId       long the scheduling block id              
	 * @param tableName     String the table name with the order
	 * @throws SQLException ServerError 
	 */
	private static void updateOBSequence(
			Statement stmt,
			long obId,
			int nPosition,
			long queueId,
			String tableName)
			throws SQLException {

		Config cfg = Config.getCfg();
		StringBuffer buf = new StringBuffer();

		String sqlText =
				"UPDATE " + tableName + " SET" + 
				" sequence = " + nPosition + 
				" WHERE ob_id = " + cfg.uniqueToTableId(obId) + 
				" AND sch_id = " + cfg.uniqueToTableId(queueId);

		stdlog_.info(sqlText);
		// This only adds the update to the statement's batch. The caller has to run executeBatch
		// on the same statement for anything to reach the database.
		stmt.addBatch(sqlText);

	}

	/**
	 * Updates the execution sequence in the db, the columns are:
	 * 	ob_id, sequence, execution hostname
	 * 
	 * @param obIds long[] the obs ids
	 * @throws ObjectIOException if an error occurs
	 */
	public static void updateExecOBsSequences(long[] obIds) throws ObjectIOException {
		Config cfg = Config.getCfg();
		Connection con = null;
		Statement stmt = null;
		SQLException error = null;

		try {
			// open a connection
			con =
					ConnectionPool
							.getPool()
							.acquireConnection(
				cfg.getUrl(ObservationBlock.getSuffix()), 
				cfg.getDbUserName(), 
				cfg.getDbPassword());
        
			stmt = con.createStatement();

			for (int i = 0; i < obIds.length; i++) {

				String sqlText =
						 "UPDATE " + obrepDbName_ + ".." +  online_execution_sequence + " SET" +
						 " sequence = " + i + 
						 " WHERE ob_id = " + cfg.uniqueToTableId(obIds[i]);
				// Each update runs on its own here. Array position i becomes the row's sequence,
				// starting at 0.
				stmt.executeUpdate(sqlText);
			}

		} catch (SQLException e) {
			e.printStackTrace();
			error = e;
			try {
				con.rollback();
			} catch (SQLException ex) {
			}
		} finally {
			closeConnection(con, stmt, error);
		}
	}
	/**
	 * Opens a connection and a statement and closes them again;
	 * no sequence is updated.
	 * 
	 * @param obsId         long the ids of OBs
	 * @throws ObjectIOException if an error occurs
	 */
	public static void updateOBsSequences(long[] obsId) throws ObjectIOException {
		Config cfg = Config.getCfg();
		Connection con = null;
		Statement stmt = null;
		SQLException error = null;

		try {
			// open a connection
			con =
					ConnectionPool
							.getPool()
							.acquireConnection(
				cfg.getUrl(ObservationBlock.getSuffix()), 
				cfg.getDbUserName(), 
				cfg.getDbPassword());

			stmt = con.createStatement();
		} catch (SQLException e) {
			e.printStackTrace();
			error = e;
			try {
				con.rollback();
			} catch (SQLException ex) {
			}
		} finally {
			closeConnection(con, stmt, error);
		}
	}

	/**
	 * Updates the sequence in the Queue table since the sequence has changed at 
	 * nPosition  for the ob with Id = obId 
	 * 
	 * @param obsId         long[] the ids of OBs
	 * @param queueId       long the scheduling block id
	 * @param tableName     String the queue table name             
	 * @throws ObjectIOException if an error occurs 
	 */
	public static void updateOBsSequences(long[] obsId, long queueId, String tableName)
											throws ObjectIOException {
		Config cfg = Config.getCfg();
		Connection con = null;
		Statement stmt = null;
		SQLException error = null;

		try {
			// open a connection
			con =
					ConnectionPool
							.getPool()
							.acquireConnection(
				cfg.getUrl(ObservationBlock.getSuffix()), 
				cfg.getDbUserName(), 
				cfg.getDbPassword());

			stmt = con.createStatement();

			// The helper only queues batch entries; executeBatch on the next line sends them.
			updateOBsSequences(stmt, obsId, queueId, tableName);
			stmt.executeBatch();
		} catch (SQLException e) {
			e.printStackTrace();
			error = e;
			try {
				con.rollback();
			} catch (SQLException ex) {
			}
		} finally {
			closeConnection(con, stmt, error);
		}
	}

	/**
	 * Deletes the given observations from the queue table and from the
	 * temporary execution sequence table
	 *
	 * @param OBIDs long[] ids of the observations.
	 * @param queueId  long the scheduling block id
	 * @param tableName String the table name
	 * @throws ObjectIOException if an error occurs 
	 */
	public static void deleteOBsFromQueueTable(long[] OBIDs, long queueId, String tableName)
											throws ObjectIOException {
		Connection con = null;
		Statement stmt = null;
		SQLException error = null;
		stdlog_.info("Requested to remove: " + OBIDs.length + " OBs");
		try {
			Config cfg = Config.getCfg();
			// open a connection
			con = ConnectionPool.getPool().acquireConnection(cfg.getUrl(ObservationBlock.getSuffix()), cfg.getDbUserName(), cfg.getDbPassword());
			// Auto-commit is off, so both deletes are committed together or rolled back together.
			con.setAutoCommit(false);
			stmt = con.createStatement();

           
			delete(OBIDs, queueId, tableName, stmt);
			// The same ids and queue id are removed from the execution sequence table as from the
			// queue table.
			delete(OBIDs, queueId, exec_tmp, stmt);

			// If this point is reached, both deletes in this connection's transaction are made
			// permanent at once.
			con.commit();
			
		} catch (SQLException e) {
			e.printStackTrace();
			error = e;
				try {
					con.rollback();
				} catch (SQLException ex) {
				}
		} finally {
			stdlog_.debug("Running Close COnnection");
			closeConnection(con, stmt, error);
		}
	}
	/**
	 * Deletes the given observations from the given table
	 *
	 * @param OBIDs long[] ids of the observations.
 	 * @param queueId  long the scheduling block id
	 * @param tableName String the table name
	 * @throws ObjectIOException if an error occurs 
	 */
	public static void deleteOBsFromTable(long[] OBIDs, long queueId, String tableName)
											throws ObjectIOException {
		Connection con = null;
		Statement stmt = null;
		SQLException error = null;
        stdlog_.info("Requested to remove: " + OBIDs.length + " OBs");
		try {
			Config cfg = Config.getCfg();
			// open a connection
			con = ConnectionPool.getPool().acquireConnection(cfg.getUrl(ObservationBlock.getSuffix()), cfg.getDbUserName(), cfg.getDbPassword());
			con.setAutoCommit(false);
			stmt = con.createStatement();

			delete(OBIDs, queueId, tableName, stmt);
			con.commit();
		} catch (SQLException e) {
			e.printStackTrace();
			error = e;
				try {
					con.rollback();
				} catch (SQLException ex) {
				}
		} finally {
			closeConnection(con, stmt, error);
		}
	}
	/**
	 * Close the connection, statement and throws an ObjectIOException
	 * in case of error
	 */
	public static void closeConnection(Connection con, Statement stmt, SQLException error) throws ObjectIOException{
		if (stmt != null) {
			try {
				stmt.close();
			} catch (SQLException e) {
				if (e == null) {
					error = e;
				}
			}
		}

		if (con != null) {
			try {
				// Auto-commit is switched back on before the connection goes back to the pool. A
				// later user of the pool then gets the default mode, even after a method turned it
				// off.
				con.setAutoCommit(true);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			ConnectionPool.getPool().releaseConnection(con);
		}
		// Any recorded SQL error is wrapped and rethrown only after the statement and connection
		// have been released.
		if (error != null) {
			throw new ObjectIOException(error);
		}
	}
	/**Will execute a statement to delete the obs from a queue 
	 * @throws SQLException ServerError 
	 */	
	public static void delete(long[] OBIDs, long queueId, String tableName, Statement stmt) throws SQLException {
			String sqlText;

				sqlText = " DELETE "+obrepDbName_+".."+tableName+" WHERE sch_id  = " +
						Config.getCfg().uniqueToTableId(queueId) +
						" AND ob_id IN ( ";

				deleteOBs(OBIDs, stmt, sqlText);		
	}
	/**Will execute a statement to delete the obsIds 
	 * @param OBIDs an array of Ids
	 * @param stmt the Statement to be executed
	 * @param sqlText to Delete 
	 * @throws SQLException ServerError 
	 */	
	private static void deleteOBs(
			long[] OBIDs,
			Statement stmt, String sqlText) throws SQLException {

		// only 50 elements at a time
		for (int i = 0; i < OBIDs.length;) {
			StringBuffer notInList = new StringBuffer();
			// The ids go out in chunks of at most 50 per DELETE. For example, 120 ids give three
			// statements of 50, 50 and 20. An empty array runs no statement.
			int nextChunk = i + 50;

			if (nextChunk > OBIDs.length) {
				nextChunk = OBIDs.length;
			}
			for(; i < nextChunk;i++){
				if(notInList.length() >0){
					notInList.append(", ");
				}
				// Each id is converted to its table id before it is put in the IN list.
				notInList.append(Config.getCfg().uniqueToTableId(OBIDs[i]));
			}
			String sql = sqlText+notInList.toString()+" )";
			stdlog_.info( sql );
			stmt.executeUpdate(sql);
			
		}
	}
	/**Will delete records  the id OBId     
	 * @throws an ObjectIOException if an error occurs
	 */
	public static void deleteOBFromOTExecSequence(long[] OBIDs) throws ObjectIOException {
		// delete the obs from the online execution sequence table

		Connection con = null;
		Statement stmt = null;
		SQLException error = null;

		try {

			String sqlText =
				 " DELETE "
				+ obrepDbName_
				+ ".."
				+  online_execution_sequence
				+ " where ob_id IN ( ";

			Config cfg = Config.getCfg();
			// open a connection
			con =
					ConnectionPool
							.getPool()
							.acquireConnection(
				cfg.getUrl(ObservationBlock.getSuffix()), 
				cfg.getDbUserName(), 
				cfg.getDbPassword());
        
			stmt = con.createStatement();

			// Ids are deleted by ob_id only, across every row of the online execution sequence
			// table.
			deleteOBs(OBIDs, stmt, sqlText);

		} catch (SQLException e) {
			error = e;
		} finally {
			closeConnection(con, stmt, error);
			// Listeners hear of the delete only when closeConnection did not throw.
			fireObPropertyChange(new OBEvent("QueueManager", OBIDs, "Status", "Delete"));
		}
	}
	/**Will delete records  the id OBId     
	 * @throws ObjectIOException if an error occurs 
	 */
	public static void deleteOBFromExecSequence(long OBID) throws ObjectIOException {
		// delete the ob from the temporary execution sequence table

		Connection con = null;
		Statement stmt = null;
		SQLException error = null;

		try {

			String sqlText =
				 " DELETE "
				+  exec_tmp
				+ " WHERE sch_id  = 0 "
				+ " AND ob_id IN ( ";

			Config cfg = Config.getCfg();
			// open a connection
			con =
					ConnectionPool
							.getPool()
							.acquireConnection(
				cfg.getUrl(ObservationBlock.getSuffix()), 
				cfg.getDbUserName(), 
				cfg.getDbPassword());
        
			stmt = con.createStatement();

			// Exactly one id goes into the IN list.
			sqlText = sqlText + Config.getCfg().uniqueToTableId(OBID);
           
			sqlText = sqlText + " )";
			stdlog_.info(sqlText);
			stmt.executeUpdate(sqlText);

		} catch (SQLException e) {
			error = e;
		} finally {
			closeConnection(con, stmt, error);
			long[] obIds = new long[1];
			obIds[0] = OBID;
			// Listeners are notified only after a successful delete, because closeConnection
			// throws first on error.
			fireObPropertyChange(new OBEvent("QueueManager", obIds, "Status", "Delete"));
		}
	}
/**Will insert the records related to the OBsIds list   
	 * @throws an ObjectIOException if an error occurs
	 */
	public static void appendOBsToExecSequence(
		long[] OBIDs,
		int startSequenceValue,
		String hostname)
		throws ObjectIOException {
		Connection con = null;
		Statement stmt = null;
		SQLException error = null;

		try {
			Config cfg = Config.getCfg();
			// open a connection
			con =
					ConnectionPool
							.getPool()
							.acquireConnection(
				cfg.getUrl(ObservationBlock.getSuffix()), 
				cfg.getDbUserName(), 
				cfg.getDbPassword());
        
			stmt = con.createStatement();

			StringBuffer buf = new StringBuffer();

			// insert the  OBs one by one
			for (int i = 0; i < OBIDs.length; i++) {

				buf.setLength(0);
				buf.append(cfg.uniqueToTableId(OBIDs[i]));
				buf.append(",");
				// Sequences continue from startSequenceValue. A start of 10 with three ids gives
				// 10, 11 and 12.
				buf.append(startSequenceValue + i);
				buf.append(",");
				// The hostname goes in through the escaping helper, which supplies the quoting for
				// the value.
				buf.append(SqlUtils.sqlEscapedString(hostname));

				String sqlText =
					"INSERT INTO "
						+ obrepDbName_
						+ ".."
						+  online_execution_sequence
						+ " (ob_id, sequence,hostname)"
						+ " VALUES ("
						+ buf
						+ ")";

				
				stdlog_.info(sqlText);
				stmt.executeUpdate(sqlText);
			}

		} catch (SQLException e) {
			error = e;
		} finally {
			closeConnection(con, stmt, error);
		}
	}

	/**Will insert the records related to the OBsIds list   
	 * @throws an ObjectIOException if an error occurs
	 */
	public static void appendOBsToMaskExecSequence(
		long[] OBIDs,
		long queueId,
		int startSequenceValue)
		throws ObjectIOException {

		Connection con = null;
		Statement stmt = null;
		SQLException error = null;
		
		try {

			Config cfg = Config.getCfg();
			// open a connection
			con =
					ConnectionPool
							.getPool()
							.acquireConnection(
				cfg.getUrl(ObservationBlock.getSuffix()), 
				cfg.getDbUserName(), 
				cfg.getDbPassword());
        
			stmt = con.createStatement();

			StringBuffer buf = new StringBuffer();
			
			// insert the  OBs one by one
			for (int i = 0; i < OBIDs.length; i++) {

				buf.setLength(0);
				// The queue id is stored as given, without uniqueToTableId, unlike the OB id.
				buf.append(queueId);
				buf.append(",");
				buf.append(cfg.uniqueToTableId(OBIDs[i]));
				buf.append(",");            
				// The sequence is startSequenceValue plus the position in the array.
				buf.append(startSequenceValue + i);

				String sqlText =
					"INSERT INTO "
						+  exec_tmp
						+ " (sch_id,ob_id, sequence)"
						+ " VALUES ("
						+ buf
						+ ")";

				stdlog_.info( sqlText );
				stmt.executeUpdate(sqlText);
				
			}

		} catch (SQLException e) {
			error = e;
		} finally {
			closeConnection(con, stmt, error);
		}
	}
	
	/**Will delete all the records of the schedule items related to the schId value  
	 * This is an helper method call from the insert method   
	 * @throws SQLException ServerError 
	 */
	public static void deleteAll(long queueId, Statement stmt)
		throws SQLException {
		// Every row of the queue's temporary schedule items is removed, whatever its OB.
		String sqlText =
			" DELETE "
				+ obrepDbName_
				+ ".." + DbaseHandlerQueue.TMP_SCHEDULE_ITEMS
				+ " WHERE sch_id  = "
				+ Config.getCfg().uniqueToTableId(queueId);
		stdlog_.debug(sqlText);
		stmt.executeUpdate(sqlText);
	}

	public static void deleteAndInsertObs(Queue queue)
		throws ObjectIOException {
		Config cfg = Config.getCfg();
		Connection con = null;
		Statement stmt = null;
		SQLException error = null;
		try {
			// open a connection
			con =
					ConnectionPool
							.getPool()
							.acquireConnection(
				cfg.getUrl(ObservationBlock.getSuffix()), 
				cfg.getDbUserName(), 
				cfg.getDbPassword());
        
			// The delete and all the inserts share one transaction. A failure rolls the queue back
			// to its previous rows.
			con.setAutoCommit(false);
			stmt = con.createStatement();

			// The old rows have to go first, because the inserts below renumber the sequence from
			// 0.
			deleteAll(queue.getId(), stmt);

			StringBuffer buf = new StringBuffer();

			// insert the  OBs one by one
			QueueItem[] queueItems = queue.getQueueList();

			for (int i = 0; i < queueItems.length; i++) {
				buf.setLength(0);
				buf.append(cfg.uniqueToTableId(queue.getId()));
				buf.append(",");
				buf.append(cfg.uniqueToTableId(queueItems[i].getObId()));
				buf.append(",");
				// The sequence is the item's position in the queue list.
				buf.append(i);
				buf.append(",");
				// start_time and end_time are declared not null in the temporary table, so 0 is
				// written for both.
				buf.append(0);
				buf.append(",");
				buf.append(0);
				buf.append(",");
				buf.append("'"+ TextUtils.quoteSqlString(queueItems[i].getRank()) +"'");

				String sqlText =
					"INSERT INTO "
						+ DbaseHandlerQueue.TMP_SCHEDULE_ITEMS
						+ " (sch_id, ob_id, sequence, start_time,end_time,rank)"
						+ " VALUES ("
						+ buf
						+ ")";

				stdlog_.info(sqlText);
				stmt.addBatch(sqlText);				
			}
			// All the inserts are sent together, and only now.
			stmt.executeBatch(); 
			
			con.commit();

		} catch (SQLException e) {
			error = e;
				try {
					con.rollback();
				} catch (SQLException ex) {
				}
		} finally {
			closeConnection(con, stmt, error);
		}
	}

	/**
	 * Inserts the scheduling block scblkinfo in phase2.  Beware that the in coming
	 * queue can either be a new queue that has been just created in phase2 
	 * or a new queue which has OBs from an existent queue in phase2 or an existing 
	 * queu. The information will be found in the Queue's update flag  
	 * @throws ObjectIOException if an error occurs 
	 */

	public static void appendObsToQueue(
		Queue queue,
		long[] obsIds,
		long[] appendIds,
		int startSequenceValue)
		throws ObjectIOException {
		Config cfg = Config.getCfg();
		Connection con = null;
		Statement stmt = null;
		SQLException error = null;
		try {
		
			con =
					ConnectionPool
							.getPool()
							.acquireConnection(
				cfg.getUrl(ObservationBlock.getSuffix()), 
				cfg.getDbUserName(), 
				cfg.getDbPassword());
        
			stmt = con.createStatement();
			// For an existing queue, the current OBs are renumbered by array position before the
			// new ones are appended.
			if (queue.isUpdate()){
				updateOBsSequences(
								  stmt, 
								  obsIds, 
								  queue.getId(),
								  DbaseHandlerQueue.TMP_SCHEDULE_ITEMS);
				stmt.executeBatch();
			}
			StringBuffer buf = new StringBuffer();
			for (int i = 0; i < appendIds.length; i++) {
				buf.setLength(0);
				buf.append(cfg.uniqueToTableId(queue.getId()));
				buf.append(",");
				buf.append(cfg.uniqueToTableId(appendIds[i]));
				buf.append(",");
				// Appended OBs are numbered from startSequenceValue. It has to follow the existing
				// sequences to keep the order unique.
				buf.append(startSequenceValue + i);
				buf.append(",");
				buf.append(0);
				buf.append(",");
				buf.append(0);
				buf.append(",");
				// Appended items get an empty rank.
				buf.append("''");

				String sqlText = 
							"INSERT INTO "
								+ DbaseHandlerQueue.TMP_SCHEDULE_ITEMS
								+ " (sch_id, ob_id, sequence, start_time,end_time,rank)"
								+ " VALUES ("
								+ buf
								+ ")";

				stdlog_.info(sqlText);
				stmt.executeUpdate(sqlText);
			}
		} catch (SQLException e) {
			error = e;
		} finally {
			closeConnection(con, stmt, error);
		}
	}

	/**
	 * Removes the given obs from all the queues and the repository
	 * @param obsId         long[] the ids of OBs
	 */
	public static void removeOBs(long[] obsId) throws ObjectIOException {

		Connection con = null;
		Statement stmt = null;
		SQLException error = null;

		try {
			Config cfg = Config.getCfg();
			// open a connection
			con =
					ConnectionPool
							.getPool()
							.acquireConnection(
				cfg.getUrl(ObservationBlock.getSuffix()), 
				cfg.getDbUserName(), 
				cfg.getDbPassword());
        
			stmt = con.createStatement();

			for(int i=0;i< obsId.length; i++){
				// Each OB is removed through the stored procedure, one call per id.
				removeOB(obsId[i], stmt);
			}
		} catch (SQLException e) {
			error = e;
			
		} finally {
			closeConnection(con, stmt, error);
		}

	}

	/**
	 * Helper method called from removeOBs to remove ONLY the obId
	 * @param obId         long OB Id
	 * @param stmt  Statement statement
	 */
	private static void removeOB(long obId, Statement stmt) throws SQLException {
		String sqlText = obrepDbName_ + "..proc_uss_delete_ob " +  Config.getCfg().uniqueToTableId(obId);

		stdlog_.info(sqlText);
		stmt.executeUpdate(sqlText);
	}

	/**
	 * Removes the given obs from all the queues and the repository
	 *   
	 * @param obsId         long[] the ids of OBs
	 */
	public static void removeOBsFromAllQueues(long[] obsId) throws ObjectIOException {

		Connection con = null;
		Statement stmt = null;
		SQLException error = null;

		try {
			Config cfg = Config.getCfg();
			// open a connection
			con =
					ConnectionPool
							.getPool()
							.acquireConnection(
				cfg.getUrl(ObservationBlock.getSuffix()), 
				cfg.getDbUserName(), 
				cfg.getDbPassword());
        
			stmt = con.createStatement();

			// Auto-commit is off, so the deletes from both tables are committed or rolled back
			// together.
			con.setAutoCommit(false);

			// delete the observation from the schedule_items
			deleteFromAll(obsId, stmt, "schedule_items");

			// delete the observation from the exec_sequences
			deleteFromAll(obsId, stmt, "exec_sequences");

			con.commit();

		} catch (SQLException e) {
			e.printStackTrace();
			error = e;
			try {
				con.rollback();
			} catch (SQLException ex) {
			}
		} finally {
			closeConnection(con, stmt, error);
		}
	}
	/**
	 * Deletes the OBId Ids from a given Table  
	 * @param obsId         the obs to be deleted
	 * @param stmt          the statement
	 * @param tableName     the table name
	 * @throws SQLException ServerError 
	 */
	public static void deleteFromAll(long obsId[], Statement stmt, String tableName)
		throws SQLException {
		String sqlText = "DELETE FROM " + obrepDbName_ + ".." + tableName + " WHERE ob_id  in ( ";

		// The last id is appended outside the loop to avoid a trailing comma. At least one id is
		// required, because an empty array makes the index below -1 and throws.
		for (int i = 0; i < obsId.length - 1; i++) {
			sqlText = sqlText + Config.getCfg().uniqueToTableId(obsId[i]) + " , ";
		}
		sqlText = sqlText + Config.getCfg().uniqueToTableId(obsId[obsId.length - 1]) + " ) ";
		stdlog_.info(sqlText);
		stmt.executeUpdate(sqlText);
	}

	/**
	 * Before removing an observation from the phase2 db it checks for any other 
	 * queue referencing it
	 * @param obsId         long[] the ids of OBs
	 */
	public static String reportReferencingQueues(long[] obsId)
		throws ObjectIOException {
		Statement stmt = null;
		Connection con = null;
		SQLException error = null;
		try {
			Config cfg = Config.getCfg();
			// open a connection
			con = ConnectionPool.getPool().acquireConnection(cfg.getUrl(ObservationBlock.getSuffix()), 
			                                                 cfg.getDbUserName(), 
			                                                 cfg.getDbPassword());

			stmt = con.createStatement();
			String text =
				"obsBlock  \t ProgrammeId \t\t QueueId \t QueueName\n"
					+ "---------------------------------------------------------------------\n";

			// The vector is shared across all the OBs, so a queue reported for one OB is not
			// listed again.
			Vector<Long> v = new Vector<Long>(); //observation block, queue id referencing
			for (int i = 0; i < obsId.length; i++) {
				text =
						text
						+ reportReferencingQueues(
						obsId[i],
						obrepDbName_ + ".." + DbaseHandlerQueue.SCHEDULE_ITEMS,
						stmt,
						v);
			}
			return text;
		} catch (SQLException e) {
			error = e;
		} finally {
			closeConnection(con, stmt, error);
		}
		return "";
	}

	/**
	 * Helper method called from removeOBs
	 * @param obId         long observation block id
	 * @throws SQLException ServerError 
	 */
	private static String reportReferencingQueues(
			long obId,
			String tableName,
			Statement stmt,
			Vector<Long>v)
            throws SQLException {

		ResultSet rs = null;

		String phase1db = Config.getCfg().getDbName(ObservingRun.getSuffix());

		String sqlText =
			"SELECT DISTINCT "
				+ tableName
				+ ".ob_id, "
				+ phase1db
				+ ".dbo.sched_rep.progid, "
				+ tableName
				+ ".sch_id, "
				+ obrepDbName_
				+ "..schedules.item_name FROM "
				+ obrepDbName_
				+ "..obs_blocks, "
				+ phase1db
				+ ".dbo.sched_rep,"
				+ tableName
				+ " , "
				+ obrepDbName_
				+ "..schedules "
				+ " WHERE "
				+ obrepDbName_
				+ "..obs_blocks.run_id = "
				+ phase1db
				+ ".dbo.sched_rep.run_id "
				+ " AND "
				+ obrepDbName_
				+ "..obs_blocks.ob_id = "
				+ tableName
				+ ".ob_id  "
				+ " AND "
				+ obrepDbName_
				+ "..schedules.sch_id = "
				+ tableName
				+ ".sch_id "
				+ " AND "
				+ obrepDbName_
				+ "..obs_blocks.ob_id = "
                + Config.getCfg().uniqueToTableId(obId);

		stdlog_.info(sqlText);

		rs = stmt.executeQuery(sqlText);
		String txt = "";
		while (rs.next()) {
			// The id printed comes from the argument, converted to its table id, not from the
			// result set.
			long obID =  Config.getCfg().uniqueToTableId(obId);
			String progID = rs.getString("progid");
			// sch_id is read as an int and widened to long.
			long queueID = rs.getInt("sch_id");
			String itemName = rs.getString("item_name");
			if(! contains(v, obID, queueID)){
				// Only the queue id is added to the vector.
				v.addElement(new Long(queueID));
				txt = txt + obID + "\t" + progID + "\t \t" + queueID + "\t" + itemName + "\n";
			}
		}
		return txt;
	}
	/** 
	 * return true if the v Vector contains the two values related for an observation block  
	 */
	private static boolean contains(Vector<Long> v, long nObID, long nQueueID){
		// The vector is scanned as consecutive pairs of OB id and queue id. An odd trailing
		// element is never examined.
		for(int i = 0; i < v.size()-1; i=i+2){
			Long obId = v.elementAt(i);
			Long queueId = v.elementAt(i+1);
			if(obId.longValue() == nObID && queueId.longValue() == nQueueID){
				return true;
			}
		}
		return false;
	}

	/**
	 * Update the status and the comment given to the array of OBs indicated by 
	 * obIds 
	 * @param obIds the OBs Ids to be updated.
	 * @param newStatus Status to be set to the OBs, Null if no status must be set
	 * @param newObComments Comments to be set to the OBs, Null if no comments must be set
	 * @param newObGrade New OBs grade, Null if no grade must be set
	 */

	public static void updateOBs(
		long[] obIds,
		String newStatus,
		String newObComments,
		String newObGrade)
		throws ObjectIOException {
		Connection con = null;
		Statement stmt = null;
		SQLException error = null;
		try {
			Config cfg = Config.getCfg();
			// open a connection
			con =
					ConnectionPool
							.getPool()
							.acquireConnection(
				cfg.getUrl(ObservationBlock.getSuffix()), 
				cfg.getDbUserName(), 
				cfg.getDbPassword());
        
			con.setAutoCommit(false);
			stmt = con.createStatement();
			// All the OBs are updated in one transaction, so one failing update rolls back the
			// rest.
			for (int i = 0; i < obIds.length; i++) {
				updateOB(obIds[i], newStatus, newObComments, newObGrade, stmt);
			}
			con.commit();
			con.setAutoCommit(true);
			
		} catch (SQLException e) {
			e.printStackTrace();
			error = e;
			try {
				con.rollback();
			} catch (SQLException ex) {
			}
		} finally {
			closeConnection(con, stmt, error);
			// The event and the history entries follow only when closeConnection did not throw.
			// History is written for every OB, even when newStatus is null.
			fireObPropertyChange(new OBEvent("QueueManager", obIds, "ALL", newStatus));
			try {
				for(int i = 0; i < obIds.length; i++){           
					OBHistory.addEvent( Config.getCfg().uniqueToTableId( obIds[i]), 
					                    null,
					                    OHSApplication.getShortDesc(), 
					                    new Integer(Config.getCfg().getAccountId()).toString(), 
					                    newStatus);
				}
																														
			} catch(SQLException e) {
                 throw new ObjectIOException(e);                   
            }
		}
	}
	/**
	  * Update the status and the comment given to the a given OB 
	  * @param obId the OBs Ids in a subschduling block to be updated.
	  * @param newStatus Status to be set to the OBs, Null if no status must be set
	  * @param newObComments Comments to be set to the OBs, Null if no comments must be set
	  * @param newObGrade New OBs grade, Null if no grade must be set
	  */
	private static void updateOB(
		long obId,
		String newStatus,
		String newObComments,
		String newObGrade,
		Statement stmt)
		throws SQLException {

		StringBuffer buf = new StringBuffer();
		String sqlText = "UPDATE " + obrepDbName_ + "..obs_blocks SET";

		// The comment and grade fragments end with a comma; the last one is dropped before WHERE
		// when no status follows.
		if (newObComments != null) {
			sqlText =
				sqlText
					+ " obsComments = "
					+ SqlUtils.sqlEscapedString(newObComments)
					+ " ,";
		}

		if (newObGrade != null) {
			sqlText = sqlText + " obs_grade = '" + TextUtils.quoteSqlString(newObGrade) + "' ,";
		}

		if (newStatus != null)
			sqlText = sqlText + " status = '" + TextUtils.quoteSqlString(newStatus) + "' ";

		if (sqlText.endsWith(","))
			sqlText = sqlText.substring(0, sqlText.length() - 1) + " ";

		sqlText =
			sqlText + "WHERE ob_id = " + Config.getCfg().uniqueToTableId(obId);
		stdlog_.info(sqlText);
		stmt.executeUpdate(sqlText);
	}

	/** 
	* Creates required temporary tables 
	*/
	public static void createTmpTables() {
		try {
			// The execution sequence table is created before the schedule items table. If its
			// creation throws, the second table is not attempted.
			stdlog_.debug("Creating... tables " + DbaseHandlerQueue.TMP_SCHEDULE_ITEMS + " " + exec_tmp);			
			createExecSequenceTmpTable();
			createScheduleItemsTmpTable();
			stdlog_.debug("tables " + DbaseHandlerQueue.TMP_SCHEDULE_ITEMS + " " + exec_tmp + "created");
		} catch (SQLException e) {
			// Any SQLException here is taken to mean the tables already exist, and it is not
			// rethrown.
			stdlog_.debug("....tables " + DbaseHandlerQueue.TMP_SCHEDULE_ITEMS + " " + exec_tmp + " already defined into the DB");
			e.printStackTrace();
		}
	}
	/** 
	* Drops the required temporary table 
	*/
	public static void dropTmpTables() {
		try {
			stdlog_.debug("Dropping... tables " + DbaseHandlerQueue.TMP_SCHEDULE_ITEMS + " " + exec_tmp);
			// If the first drop fails, the schedule items table is left in place.
			dropExecSequenceTmpTable();
			dropScheduleItemsTmpTable();
			stdlog_.debug("tables " + DbaseHandlerQueue.TMP_SCHEDULE_ITEMS + " " + exec_tmp + "dropped");
		} catch (SQLException e) {
			stdlog_.debug("....tables " + DbaseHandlerQueue.TMP_SCHEDULE_ITEMS + " " + exec_tmp + " not defined into the DB");
		}
	}
	/** 
	* Creates a required temporary table 
	*/
	public static void createExecSequenceTmpTable() throws SQLException {
		String sqlText = 
			"create table " + exec_tmp + " ( " +
			"sch_id      int not null, " +
			"ob_id       int not null, " +
			"sequence    int not null )";
		// The table is created through a connection taken from the pool.
		execSql(sqlText);
	}
	/** 
	* Drops a required temporary table 
	*/
	public static void dropExecSequenceTmpTable() throws SQLException {
		String sqlText = "drop table " + exec_tmp;
		execSql(sqlText);
	}
	/** 
	* Creates a required temporary table 
	*/
	public static void createScheduleItemsTmpTable() throws SQLException {
		String sqlText = 
			"create table " + DbaseHandlerQueue.TMP_SCHEDULE_ITEMS + " ( " +
			" sch_id      int not null, " +
			" ob_id       int not null, " +
			" sequence    int not null, " +
			" start_time  int not null, " +
			" end_time    int not null,  " +
			" rank  varchar(255) default '' )";
		execSql(sqlText);
	}
	/** 
	* Drops the required temporary table 
	*/
	public static void dropScheduleItemsTmpTable() throws SQLException {
		String sqlText = "drop table " + DbaseHandlerQueue.TMP_SCHEDULE_ITEMS;
		execSql(sqlText);
	}
	/** 
	* Executes the sqlText 
	*/
	private static void execSql(String sqlText) throws SQLException {
		Config cfg = Config.getCfg();
		// Every call takes its own pooled connection. Tables created this way exist only where
		// that connection's session can see them.
		Connection con =
				ConnectionPool
						.getPool()
						.acquireConnection(
			cfg.getUrl(ObservationBlock.getSuffix()), 
			cfg.getDbUserName(), 
			cfg.getDbPassword());
			    
		Statement stmt = null;
		try {
			stmt = con.createStatement();
			stmt.executeUpdate(sqlText);
		} finally {
			try {
				if (stmt != null)
					stmt.close();
			} finally {
				ConnectionPool.getPool().releaseConnection(con);
			}
		}
	}
	/**
	 * Update the mask status, by mask id
	 *
	 * @param maskId long the mask id
	 * @param newStatus String the new status
	 * @throws ObjectIOException if an error occurs 
	 */
	public static void updateMaskStatus(long maskId, String newStatus) throws ObjectIOException {
		Connection con = null;
		Statement stmt = null;
		Config cfg = Config.getCfg();
		SQLException error = null;

		try {
			// open a connection
			con = ConnectionPool.getPool().acquireConnection(cfg.getUrl(ObservationBlock.getSuffix()), cfg.getDbUserName(), cfg.getDbPassword());
			stmt = con.createStatement();

			// the dummy ADM file is taken from the VIMOS instrument
			MaskInstrument maskInstrument = (MaskInstrument) InstrumentList.getInstance().getInstrument("VIMOS");

			String dummyAdm = maskInstrument.getDummyAdm();
			
			String sqlText = null;
			// newStatus must not be null, because equals is called on it.
			if (newStatus.equals(Mask.NO_MASK)){
				// NO_MASK also resets the ADM file to the dummy one and sets the slot and bar code
				// to -99.
				sqlText =
				"UPDATE " + obrepDbName_ + "..masks SET " +
				   " mask_status = '" + TextUtils.quoteSqlString(newStatus) + "' ," +
				   " adm_file = '" + dummyAdm + "' ," +
				   " mask_slot_num = -99 ," +
				   " bar_code = '-99' " +
				" WHERE " + obrepDbName_ + "..masks.mask_id = " + 
				   Config.getCfg().uniqueToTableId(maskId);				
			} else if (newStatus.equals(Mask.MASK_MANUFACTURED)){
				// A manufactured mask only has its slot reset to -99. Its ADM file and bar code
				// stay unchanged.
				sqlText =
				"UPDATE " + obrepDbName_ + "..masks SET " +
				" mask_status = '" + TextUtils.quoteSqlString(newStatus) + "' ," +
				" mask_slot_num = -99 " +
				" WHERE " + obrepDbName_ + "..masks.mask_id = " + 
				    Config.getCfg().uniqueToTableId(maskId);
			} else {
			 sqlText =
			 "UPDATE " + obrepDbName_ + "..masks SET " +
			 " mask_status = '" + TextUtils.quoteSqlString(newStatus) + "' " +
			 " WHERE " + obrepDbName_ + "..masks.mask_id = " + 
			    Config.getCfg().uniqueToTableId(maskId);
		   }
		   
		   System.out.println(sqlText);

			stmt.executeUpdate(sqlText);
		} catch (SQLException e) {
			error = e;
		} finally {
			closeConnection(con, stmt, error);
		}

		
	}
	
  
	/**
	 * Inserts the scheduling block scblkinfo in phase2.  Beware that the in coming
	 * queue can either be a new queue that has been just created in phase2 
	 * or a new queue which has OBs from an existent queue in phase2 or an existing 
	 * queu. The information will be found in the Queue's update flag  
	 * @throws ObjectIOException if an error occurs 
	 */
  public static void appendQueueItemsToQueue(Queue queue) throws ObjectIOException {
    Config cfg = Config.getCfg();
    Connection con = null;
    Statement stmt = null;
    SQLException error = null;
    try {
      con =
          ConnectionPool
              .getPool()
              .acquireConnection(
                  cfg.getUrl(ObservationBlock.getSuffix()),
                  cfg.getDbUserName(),
                  cfg.getDbPassword());

      stmt = con.createStatement();

      StringBuffer buf = new StringBuffer();
      QueueItem[] queueList = queue.getQueueList();
      for (int i = 0; i < queueList.length; i++) {
        QueueItem currQueueItem = queueList[i];
        
        buf.setLength(0);
        buf.append(cfg.uniqueToTableId(queue.getId()));
        buf.append(",");
        buf.append(cfg.uniqueToTableId(currQueueItem.getObId()));
        buf.append(",");
        // Sequences start at 0 and follow the order of the queue list.
        buf.append(i);
        buf.append(",");
        buf.append(0);
        buf.append(",");
        buf.append(0);
        buf.append(",'");
        buf.append(TextUtils.quoteSqlString(currQueueItem.getRank()));
        buf.append("'");

        String sqlText =
            "INSERT INTO "
                + DbaseHandlerQueue.TMP_SCHEDULE_ITEMS
                + " (sch_id, ob_id, sequence, start_time,end_time,rank)"
                + " VALUES ("
                + buf
                + ")";

        stdlog_.info(sqlText);
        // Each insert runs on its own. Rows already inserted stay in place if a later one fails.
        stmt.executeUpdate(sqlText);
      }
    } catch (SQLException e) {
      error = e;
    } finally {
      closeConnection(con, stmt, error);
    }
  }
}
