/*
 * Keeps queue membership and block state in the database through plain JDBC statements. Each
 * public method takes a pooled connection for the observation-block database and creates one
 * Statement. It passes that statement to private helpers that build and run SQL, wraps any
 * SQLException in ObjectIOException, and in finally closes the statement and returns the
 * connection. Caller ids go through Config.uniqueToTableId before they are written into SQL.
 * Appending and renumbering write to the sch_tmp table, while removeOBsFromAllQueues deletes from
 * schedule_items.
 */
package org.renvivel.ohs.dbase;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import org.apache.log4j.Category;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.dfs.Queue;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.utilities.ConnectionPool;
import org.renvivel.ohs.utilities.ObjectIOException;

public class QueueManagerImpl {
	
   private static Category stdlog_ ;
    static {
	stdlog_ = Category.getInstance( QueueManagerImpl.class ) ; 
    }
    
    /**
     * sch_tmp is the table that appendObsToQueue inserts into and renumbers, and
     * reportReferencingQueues searches both tables.
     */
    public static String sch_tmp = "tempdb..tmp_schedule_items" ;
    public static String sch     = "schedule_items" ;

	/**
	 * Gives each id its array index as its sequence. Entries equal to -1 are skipped but still use
	 * up an index, so {7, -1, 9} gives ids 7 and 9 sequences 0 and 2.
	 */
	private final void updateOBsSequences(Statement st, long[] obIds, long queueId, String sch_tmp)
			throws SQLException {
		for (int i=0; i<obIds.length; i++){
			if (obIds[i]!=-1){
				stdlog_.debug("!!!!!!!!! Updating OB Sequence") ;
				updateOBSequence(st, obIds[i], i , queueId, sch_tmp) ;
			}
		}
		
	}

	/**
	 * Matches both block and schedule, so rows for the same block in other queues keep their
	 * sequence.
	 */
	private final void updateOBSequence(Statement st, long obId, int seq , 
			long queueId, String tableName)
			throws SQLException {
		
		Config cfg = Config.getCfg();
		StringBuffer buffer = new StringBuffer();
		String sql = "UPDATE " +tableName+
						" SET sequence = " +seq+ 
						" WHERE ob_id = "  +cfg.uniqueToTableId(obId)+ 
						" AND sch_id = "   +cfg.uniqueToTableId(queueId) ;
						
		stdlog_.debug( sql) ;
		st.executeUpdate(sql) ;		
		
	}
	
	/**
	 * Renumbers blocks in the given table on its own pooled connection, using the array-position
	 * rule of the private overload.
	 */
	public void updateOBsSequences(long[] obIds, long queueId, String tableName)
			throws ObjectIOException {
		Config cfg = Config.getCfg();
		Connection conn = null;
		Statement st    = null;
		
		try {
			conn = ConnectionPool.getPool()
				.acquireConnection(cfg.getUrl(ObservationBlock.getSuffix()),
								 cfg.getDbUserName(), cfg.getDbPassword());
							 
			st = conn.createStatement() ;
			updateOBsSequences(st, obIds, queueId, tableName) ;
		} catch (SQLException e) {
				throw( new ObjectIOException(e)) ;
		} finally {
			  try {if (st!=null) st.close() ;} catch (SQLException ex){ex.printStackTrace();}
			  finally {if (conn!=null) ConnectionPool.getPool().releaseConnection(conn) ;}
		} 	
		
	}

	
	/**
	 * Removes the given blocks from one queue with a single DELETE ... WHERE sch_id = q AND ob_id
	 * IN (...). obIds needs at least one id, because the last one is appended separately to close
	 * the list: converted ids {3, 5} give IN ( 3 ,5).
	 */
	public void deleteOBsFromQueueTable(long[] obIds, long queueId, String tableName)
			throws ObjectIOException {
		
		Connection conn 	  = null ;
		Statement st		  = null ;
		
		try {
			String sql = " DELETE " + tableName +
							" WHERE sch_id  = " + Config.getCfg().uniqueToTableId(queueId) +
							" AND ob_id IN ( " ;
				
			Config cfg = Config.getCfg();
			conn = ConnectionPool.getPool()
				.acquireConnection(cfg.getUrl(ObservationBlock.getSuffix()),
								 cfg.getDbUserName(), cfg.getDbPassword());
				
			 st = conn.createStatement() ;			
			
			for (int i=0; i<obIds.length-1; i++){
				sql+=Config.getCfg().uniqueToTableId(obIds[i]) +" ," ;	
			}
				sql+=Config.getCfg().uniqueToTableId(obIds[obIds.length-1])+")" ;
				
			stdlog_.debug(sql) ;	
			st.executeUpdate(sql) ;
		  
		} catch (SQLException e) {
				throw( new ObjectIOException(e)) ;
		} finally {
			  try {if (st!=null) st.close() ;} catch (SQLException ex){ex.printStackTrace();}
			  finally {if (conn!=null) ConnectionPool.getPool().releaseConnection(conn) ;}
		}

		
	}
	
	/**
	 * Inserts obIds into the queue in sch_tmp with consecutive sequences, one INSERT per block.
	 * With renumber set, renumberObIds are first renumbered to their array positions on the same
	 * statement. For example, startSequence 4 with two ids gives sequences 4 and 5.
	 */
	public void appendObsToQueue(Queue queue, long[] renumberObIds, long[] obIds, int startSequence, boolean renumber )
			throws ObjectIOException {
	
			
		Config cfg = Config.getCfg();
		int seq = startSequence;
		Connection conn	      = null ;
		Statement st		  = null ;
		String sql			  = null ;
		StringBuffer buffer   = null ;
		try {
			conn = ConnectionPool.getPool()
				.acquireConnection(cfg.getUrl(ObservationBlock.getSuffix()),
								 cfg.getDbUserName(), cfg.getDbPassword());
							 
			st = conn.createStatement() ; 
			 
			
			if (renumber){
				updateOBsSequences(st, renumberObIds, queue.getId() , sch_tmp)   ;
			}

			// sets parameters
			buffer = new StringBuffer();
			for ( int i = 0; i < obIds.length; ++i ) {
				// Clearing the buffer each pass keeps only the current row: queue, block and
				// sequence, then zeros for start_time and end_time.
				buffer.setLength( 0 ) ;
				// comma-separated values of the inserted row
				buffer.append(cfg.uniqueToTableId(queue.getId())).append( ',' );
				buffer.append(cfg.uniqueToTableId(obIds[i]) ).append( ',' );
				buffer.append(seq + i ).append( ',' );
			
				//TODO temp_solution
				buffer.append(0).append( ',' );
				buffer.append(0) ;
				sql = "INSERT INTO " + sch_tmp ; 
			    sql+= " (sch_id, ob_id, sequence, start_time,end_time) VALUES (" ;
				sql+= buffer.toString() + ')' ;
				stdlog_.debug( sql) ;
				st.executeUpdate(sql) ;
				
			}
							
			
		  
		} catch (SQLException e) {
				throw( new ObjectIOException(e)) ;
		} finally {
			  try {if (st!=null) st.close() ;} catch (SQLException ex){ex.printStackTrace();}
			  finally {if (conn!=null) ConnectionPool.getPool().releaseConnection(conn) ;}
		} 
			
		
	}
	
	
	/**
	 * Runs removeOB once per id on the shared statement, and an SQLException stops the loop at
	 * that id.
	 */
	public void removeOBs(long[] obIds) throws ObjectIOException {
		
		Connection conn    = null ;
		Statement   st     = null ;
		
		try{
			 Config cfg = Config.getCfg();
			 conn = ConnectionPool.getPool()
				.acquireConnection(cfg.getUrl(ObservationBlock.getSuffix()),
								 cfg.getDbUserName(), cfg.getDbPassword());
				 
			st = conn.createStatement() ; 
			 
			for (int i=0; i<obIds.length; i++){ 
				removeOB(obIds[i] , st) ;
			} 
		} catch (SQLException e) {
				throw( new ObjectIOException(e)) ;
		} finally {
			  try {if (st!=null) st.close() ;} catch (SQLException ex){ex.printStackTrace();}
			  finally {if (conn!=null) ConnectionPool.getPool().releaseConnection(conn) ;}
		}
			
		
	}
	/**
	 * Calls proc_uss_delete_ob with the block's table id as its only argument.
	 */
	private final void removeOB(long obId , Statement st) 
			throws SQLException{
		
		String sql = "proc_uss_delete_ob" ;
		sql+=" "+ Config.getCfg().uniqueToTableId(obId) ;
		stdlog_.debug( sql) ;
		st.executeUpdate(sql) ;	
	}
	/**
	 * Deletes every schedule_items row for the given blocks, whatever their queue. As in
	 * deleteOBsFromQueueTable, at least one id is needed to close the IN list.
	 */
	public void removeOBsFromAllQueues(long[] obIds) throws ObjectIOException {
		
		Connection conn   = null;
		Statement st      = null ;
		
		try {
			String sql        = "DELETE FROM schedule_items" ;
			sql+= " WHERE ob_id  in ( " ;		
			
			Config cfg = Config.getCfg();
			 conn = ConnectionPool.getPool()
				.acquireConnection(cfg.getUrl(ObservationBlock.getSuffix()),
								 cfg.getDbUserName(), cfg.getDbPassword());
							 
			st = conn.createStatement() ;
			
			for (int i=0; i<obIds.length-1; i++){
				sql+= Config.getCfg().uniqueToTableId(obIds[i]) +" , " ;
			}
			sql+=Config.getCfg().uniqueToTableId(obIds[obIds.length-1])+" ) "  ;
			stdlog_.debug(sql) ;	
			st.executeUpdate(sql) ;
		  
		} catch (SQLException e) {
				throw( new ObjectIOException(e)) ;
		} finally {
			  try {if (st!=null) st.close() ;} catch (SQLException ex){ex.printStackTrace();}
			  finally {if (conn!=null) ConnectionPool.getPool().releaseConnection(conn) ;}
		} 
		
	}
	/**
	 * Builds a text table of the queues that reference each block, searching sch_tmp and then sch.
	 * Because the seen vector is shared across all these calls, a block/queue pair found in both
	 * tables, or requested twice, is listed only once.
	 */
	public String reportReferencingQueues(long[] obIds) throws ObjectIOException {
		Connection conn   = null;
		Statement st      = null ;
		String report = null;
		
		try {
			 Config cfg = Config.getCfg();
			 conn = ConnectionPool.getPool()
				.acquireConnection(cfg.getUrl(ObservationBlock.getSuffix()),
								 cfg.getDbUserName(), cfg.getDbPassword());
			st = conn.createStatement() ;
			report=new String("obsBlock  \t ProgrammeId \t\t QueueId \t QueueName\n---------------------------------------------------------------------\n") ;
			// (ob id, queue id) pairs already reported
			Vector seen = new Vector() ;
			for (int i=0; i<obIds.length; i++){
				
				report+=reportReferencingQueues(obIds[i] , sch_tmp, st , seen);
				report+=reportReferencingQueues(obIds[i] , sch, st , seen);
				
			}
			
		  
		} catch (SQLException e) {
				throw( new ObjectIOException(e)) ;
		} finally {
			  try {if (st!=null) st.close() ;} catch (SQLException ex){ex.printStackTrace();}
			  finally {if (conn!=null) ConnectionPool.getPool().releaseConnection(conn) ;}
		}
		
		return report ;
	}
	/**
	 * Joins the schedule table with obs_blocks, schedules and the sched_rep table of the
	 * observing-run database named by Config. It returns one tab-separated line per new pair. The
	 * printed ob_id is the converted argument rather than a column, and each pair is recorded in
	 * seen before its line is added.
	 */
	private final String reportReferencingQueues(long obId, 
				  String sch_table,Statement st, Vector seen) 
				  throws SQLException{
		
		QueueManagerImpl queueMgr = new QueueManagerImpl();
		ResultSet set             = null ;
		String run                = null;
		
		run = Config.getCfg().getDbName(ObservingRun.getSuffix() );
		String sql = "SELECT DISTINCT " + sch_table + ".ob_id, "  + 
						run + ".dbo.sched_rep.progid, "  + 
						sch_table + ".sch_id, " + " schedules.item_name "+ 
						
						"FROM obs_blocks, " +
							run + ".dbo.sched_rep," +  
							sch_table + 
							" , schedules " +
						" WHERE obs_blocks.run_id = " +run+ ".dbo.sched_rep.run_id " +
						" AND obs_blocks.ob_id = " +sch_table+ ".ob_id  " +
						" AND schedules.sch_id = " +sch_table+ ".sch_id " +
						" AND obs_blocks.ob_id = " +Config.getCfg().uniqueToTableId(obId) ;

		stdlog_.debug( sql) ;
		set = st.executeQuery(sql);	
		
		String report = "";
		while(set.next()){
			
			long ob_id = Config.getCfg().uniqueToTableId(obId) ;
			String Id  = set.getString("progid") ;
			int sched_id = set.getInt("sch_id") ;
			String sched_name = set.getString("item_name") ;
			
			if (! queueMgr.contains(seen ,  ob_id, sched_id) ){
				stdlog_.debug("added " + ob_id + ' ' +  sched_id );
				seen.addElement(new Long(ob_id));
				seen.addElement(new Long(sched_id));
				report+= ob_id+"\t"+Id +"\t \t"+sched_id+'\t'+sched_name +'\n';
			}
			
		}
		return report ;
	}
		/**
		 * seen is a flat Vector of Long pairs, with the block id at an even index and the queue id
		 * right after it. The scan steps by two, and the bound size()-1 keeps i+1 inside the
		 * vector. With seen holding 12, 3, 12, 4, the pair (12, 4) matches on the second step.
		 */
		private final boolean contains( Vector seen, long ob_id, long sched_id){
		
		for (int i=0; i< (seen.size()-1); i+=2 ){
			Long l1 = (Long)seen.elementAt(i);
			Long l2 = (Long)seen.elementAt(i+1);
			stdlog_.debug( "compare " + l1 + ' ' + l2 + ' ' + ob_id + ' ' + sched_id );
			if ((l1.longValue() == ob_id) && (l2.longValue() == sched_id)){
				stdlog_.debug("true");
				return true ;
			}
		}
		stdlog_.debug( "false");
		return false ;
		
	}

	
	/**
	 * Applies status, comments and grade to every block in one transaction. Auto-commit is
	 * switched off, all updates share one connection, and the commit happens only after every
	 * update succeeds. A null argument leaves its column unchanged.
	 */
	public void updateOBs(long[] obIds, String obs_status, 
				  String obsComments, String obs_grade) throws ObjectIOException {
		Connection conn    = null;
		Statement st	   = null;
		
		try {
			 Config cfg = Config.getCfg();
			 conn = ConnectionPool.getPool()
				.acquireConnection(cfg.getUrl(ObservationBlock.getSuffix()),
								 cfg.getDbUserName(), cfg.getDbPassword());
			 
			 conn.setAutoCommit(false) ;			 	
			 st = conn.createStatement() ;
			 
			for (int i=0; i<obIds.length; i++){ 
				updateOB(obIds[i], obs_status, obsComments, obs_grade , st) ;
			} 
			conn.commit() ;
			// Auto-commit is restored before the connection goes back to the pool; after a failure
			// the updates made so far are rolled back and it is restored below.
			conn.setAutoCommit(true) ;
		  
		} catch (SQLException e) {
			  try {if (conn!=null) conn.rollback() ;} catch (SQLException ex){ex.printStackTrace();}
			  try {if (conn!=null) conn.setAutoCommit(true) ;} catch (SQLException ex){ex.printStackTrace();}
				throw( new ObjectIOException(e)) ;
		} finally {
			  try {if (st!=null) st.close() ;} catch (SQLException ex){ex.printStackTrace();}
			  finally {if (conn!=null) ConnectionPool.getPool().releaseConnection(conn) ;}
		} 
		
	}
	/**
	 * Adds a placeholder for each non-null field in the order comments, grade, status, then binds
	 * values in that same order so the index lines up. Grade alone yields "SET obs_grade = ? ,",
	 * and the trailing comma is cut before WHERE.
	 */
	private final void updateOB(long obId, String obs_status, 
				  String obsComments, String obs_grade, Statement st) 
				  throws SQLException{
		
		// With no field to set there is nothing to update.
		if ( obsComments == null && obs_grade == null && obs_status == null )
			return ;
		StringBuffer buffer = new StringBuffer();
		String sql = "UPDATE obs_blocks " ;	
			sql+= "SET" ;
		if ( obsComments != null ) {
			// Each present field adds "col = ? ,"; a comma left before WHERE is dropped below.
			sql+= " obsComments = ? ," ;
		}

		// sets obs_grade
		if ( obs_grade != null ) {
			sql+= " obs_grade = ? ," ;
		}

		// sets status
		if ( obs_status != null ) {
			sql+= " status = ? " ;		
		}
		else if ( sql.endsWith(",") )
			sql = sql.substring(0, sql.length() - 1) + " " ;
		
		sql+= "WHERE ob_id = " + Config.getCfg().uniqueToTableId(obId) ;
		
		stdlog_.debug( sql) ;
		// Taking the connection from st keeps this update inside the transaction that updateOBs
		// commits or rolls back.
		PreparedStatement ps = st.getConnection().prepareStatement(sql) ;
		try {
			int index = 1 ;
			if ( obsComments != null ) {
				ps.setString(index++, obsComments) ;
			}
			if ( obs_grade != null ) {
				ps.setString(index++, obs_grade) ;
			}
			if ( obs_status != null ) {
				ps.setString(index++, obs_status) ;
			}
			ps.executeUpdate() ;
		} finally {
			ps.close() ;
		}
	}
	
}
