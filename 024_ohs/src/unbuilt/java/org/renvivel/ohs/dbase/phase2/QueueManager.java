package org.renvivel.ohs.dbase.phase2;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import javax.swing.event.EventListenerList;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.ConnectionPool;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.core.utilities.SqlUtils;
import org.renvivel.ohs.dfs.Mask;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.Queue;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.instruments.MaskInstrument;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.OBEvent;
import org.renvivel.ohs.persistence.OBListener;

/**
 * Handles OB editting of the queue database (OBSREP).
 * Provides methods for the ADB, Display and Queue package,
 * to update queue and scheluling information in the database.
 * Also handles RDBMS events (exceptions). Moreover, this class
 * creates temporary tables in the OBSREP database.
 */

public class QueueManager {

  private static final String rcsid = "$Id: QueueManager.java,v 1.14 2004/04/08 12:09:52 jdoe Exp $";

  public static String online_execution_sequence  = "online_execution_sequence";
	
  /**
   * In Transact-SQL a name starting with '#' is a temporary table visible only to the session that
   * created it, so rows here are seen only through that connection.
   */
  public static String exec_tmp = "#tmp_exec_sequences";

  /**
   * Resolved once when the class loads; a later change to the configuration does not reach this
   * value.
   */
  protected static String obrepDbName_ = 
      org.renvivel.ohs.persistence.Config.getCfg().getDbName( 
          org.renvivel.ohs.dfs.ObservationBlock.getSuffix());

  // Listener list
  private static EventListenerList listenerList = new EventListenerList();

  private static Logger stdlog_ = Logger.getLogger( 
      QueueManager.class);

  /**
   * Adds an OB listener to the QueueManager
   * @param l OBListener
   */
  public static void addOBListener(OBListener l)
  {
      listenerList.add( OBListener.class, l );
  }

  /**
   * Removes an OB listener from the QueueManager
   * @param l OBListener
   */
  public static void removeOBListener( OBListener l )
  {
    listenerList.remove( OBListener.class, l );
  }

    
  /**
   * This methods notifies all OB listeners,
   * if the status of an OB has changed.
   * @param obe The OB event containing the OB id, the type of property
   *      that has changed, and the new value
   */
  protected static void fireObPropertyChange(OBEvent obe)
  {
    Object[] listeners = listenerList.getListenerList();
    // EventListenerList stores entries as (class, listener) pairs, so the loop steps by two and
    // the listener sits at i+1. The cast holds because addOBListener only registers under
    // OBListener.class.
    for (int i = 0; i < listeners.length; i+=2)
    {
        ((org.renvivel.ohs.persistence.OBListener)listeners[i+1])
          .obPropertyChange( obe);
    }
  }

  private static void updateOBsSequences( 
      Statement statement, 
      long[] obIds, 
      long schId, 
      String tableName ) 
  throws SQLException
  {
    // The sequence written is the array index, so skipped -1 entries leave gaps. Example: ids {10,
    // -1, 12} give sequences 0 and 2.
    for( int i = 0; i < obIds.length; i++ )
    {
      /* does not update if ob id == -1 */
      if( obIds[i] != -1 ) {
        updateOBSequence( statement, obIds[i], i, schId, tableName );
      }
    }
  }

  public static void updateOBStatus( 
      long obId, 
      String newStatus )
  throws ObjectIOException
  {
    Connection connection = null;
    Statement statement = null;
    String sqlQuery;
    Config cfg = Config.getCfg();
    SQLException sqlExept = null;
    try
    {
      connection = ConnectionPool.getPool().acquireConnection( 
          cfg.getUrl( ObservationBlock.getSuffix()), 
          cfg.getDbUserName(), 
          cfg.getDbPassword() );
      sqlQuery = new StringBuffer().toString();

      sqlQuery = "UPDATE " + obrepDbName_ + 
        "..obs_blocks" + " SET";
      // The status column is set only when a status is given; the OB id goes into the WHERE clause
      // as a number after uniqueToTableId.
      if( newStatus != null )
        sqlQuery += " status = ? ";
      sqlQuery += "WHERE " + obrepDbName_ + 
          "..obs_blocks.ob_id = " + cfg.uniqueToTableId(obId);
      stdlog_.info( sqlQuery );
      PreparedStatement prepared = connection.prepareStatement( sqlQuery );
      statement = prepared;
      if( newStatus != null )
        prepared.setString( 1, newStatus );
      prepared.executeUpdate();
    }
    catch( SQLException se )
    {
      se.printStackTrace();
      sqlExept = se;
      try
      {
        connection.rollback();
      }
      catch(SQLException se2) {}
    }
    finally
    {
      // closeConnection throws when an SQL error was recorded, so listeners and OB history are
      // only reached when the update and the statement close succeeded.
      closeConnection( connection, statement, sqlExept );
      long[] obIds = {obId};
      // Cleared so that only a failure from OBHistory.addEvent decides the throw below.
      sqlExept = null;
      fireObPropertyChange( new OBEvent( "QueueManager", obIds, "Status", newStatus));
      try
        {
          org.renvivel.ohs.phase2.obHistory.OBHistory.addEvent( 
              cfg.uniqueToTableId(obId), 
              null,
              org.renvivel.ohs.apps.OHSApplication.getShortDesc(), 
              (new Integer( cfg.getUserName())).toString(),
              newStatus);
    }
      catch (SQLException se) 
      {
        sqlExept    = se;
      }
      if( sqlExept != null )
        throw new ObjectIOException( sqlExept );
    }
  }

  /**
   * Updates OBs sequence in a queue database.
   * @param statement SQL statement.
   * @param obId The OB id.
   * @param sequence The OB sequence (position in the queue).
   * @throws SQLException In case of problem updating the database.
   */
  private static void updateOBSequence( 
      Statement statement,
      long obId, 
      int sequence, 
      long schId, 
      String tableName ) 
      throws SQLException
  {
    String sqlQuery;
    Config cfg = Config.getCfg();
    sqlQuery = new StringBuffer().toString();
    // The table name is used exactly as passed, without the database prefix added elsewhere, and
    // rows are matched on both ob_id and sch_id.
    sqlQuery = "UPDATE " + tableName + " SET" + 
      " sequence = " + sequence + 
      " WHERE ob_id = " + cfg.uniqueToTableId(obId) + 
      " AND sch_id = " + cfg.uniqueToTableId(schId);
    stdlog_.info( sqlQuery );
    statement.executeUpdate( sqlQuery );
  }

  /**
   * Updates OBs sequence in <tt>online_execution_sequence</tt>.
   * @param obIds The OB ids.
   * @throws ObjectIOException in case of problem updating the database.
   */
  public static void updateExecOBsSequences( 
      long[] obIds ) 
  throws ObjectIOException 
  {
    Config cfg = Config.getCfg();
    Connection connection = null;
    Statement statement = null;
    String sqlStmt = null;
    SQLException sqlExept = null;
    try {
      connection = ConnectionPool.getPool().acquireConnection( 
          cfg.getUrl( ObservationBlock.getSuffix()), 
          cfg.getDbUserName(), 
          cfg.getDbPassword() );
      statement = connection.createStatement();
      // The new sequence is the array position, and rows are matched on ob_id only, so every row
      // for that OB in online_execution_sequence is renumbered.
      for( int i= 0; i < obIds.length; i++ ) {
        sqlStmt = new StringBuffer().toString();
        sqlStmt = "UPDATE " + obrepDbName_ + "..";
          sqlStmt += online_execution_sequence + " SET";
        sqlStmt += " sequence = " + i + 
            " WHERE ob_id = " + cfg.uniqueToTableId(obIds[i]);
        statement.executeUpdate( sqlStmt );
      }
    }
    catch( SQLException se ) { 
      se.printStackTrace(); 
      sqlExept = se;
      try
      {
        connection.rollback();
      }
      catch(SQLException se2) {}
    }
    finally {
      closeConnection( connection, statement, sqlExept );
    }
  }

  /**
   * Acquires a connection and a statement and releases them again
   * without updating anything.
   * @param obIds The OB ids.
   * @throws ObjectIOException in case of problem accessing the database.
   */
  public static void updateOBsSequences( 
      long[] obIds ) 
      throws ObjectIOException 
  {
    Config cfg = Config.getCfg();
    Connection connection = null;
    Statement statement = null;
    SQLException sqlExept = null;
    try {
      connection = ConnectionPool.getPool().acquireConnection( 
          cfg.getUrl( ObservationBlock.getSuffix()), 
          cfg.getDbUserName(), 
          cfg.getDbPassword() );
      statement = connection.createStatement();
    }
    catch( SQLException se ) {
      se.printStackTrace(); 
      sqlExept = se;
      try
      {
        connection.rollback();
      }
      catch(SQLException se2) {}
    }
    finally {
      closeConnection( connection, statement, sqlExept );
    }
  }

  /**
   * Updates OBs sequence in a queue database.
   * @param obIds The OB ids.
   * @param schId The schedule id of the queue.
   * @param tableName The name of the database table
   *        (usually SCHEDULE_ITEMS).
   * @throws ObjectIOException in case of problem updating the database.
   */
  public static void updateOBsSequences( 
      long[] obIds, 
      long schId, 
      String tableName ) 
      throws ObjectIOException 
  {
    Config cfg = Config.getCfg();
    Connection connection = null;
    Statement statement = null;
    SQLException sqlExept = null;
    try {
      connection = ConnectionPool.getPool().acquireConnection( 
          cfg.getUrl( ObservationBlock.getSuffix()), 
          cfg.getDbUserName(), 
          cfg.getDbPassword() );
      statement = connection.createStatement();
      updateOBsSequences( 
          statement, 
          obIds, 
          schId, 
          tableName );
    }
    catch( SQLException se ) {
      se.printStackTrace(); 
      sqlExept = se;
      try { connection.rollback(); }
      catch(SQLException se2) {}
    }
    finally {
      closeConnection( connection, statement, sqlExept );
    }
  }

  public static void deleteOBsFromQueueTable( 
      long[] obIds, 
      long schId, 
      String tableName ) 
   throws ObjectIOException {
	Connection connection = null;
	Statement statement = null;
	SQLException sqlExept = null;
	stdlog_.info( "Requested to remove: " + obIds.length + " OBs" );
	try {
		Config cfg = Config.getCfg();
		connection = ConnectionPool.getPool().acquireConnection( 
		    cfg.getUrl( ObservationBlock.getSuffix()), 
		    cfg.getDbUserName(), 
		    cfg.getDbPassword() );
		// Both deletes run in one transaction, so the queue table and the temporary execution
		// table are committed or rolled back together.
		connection.setAutoCommit( false);
		statement = connection.createStatement();
		delete(obIds,schId, tableName,statement);
		delete(obIds,schId,exec_tmp,statement);
		connection.commit();
	}
	catch( SQLException se ) { 
	  se.printStackTrace();
	  sqlExept = se;
      try { connection.rollback(); }
      catch(SQLException se2) {}
	}
	finally {
	  stdlog_.debug("Running Close COnnection");
	    closeConnection( connection, statement, sqlExept );
	}
  }         

  public static void deleteOBsFromTable( 
      long[] obIds, 
      long schId, 
      String tableName ) 
  throws ObjectIOException {
    Connection connection = null;
    Statement statement = null;
    SQLException sqlExept = null;
    stdlog_.info( "Requested to remove: " + obIds.length + " OBs" );
    try {
      Config cfg = Config.getCfg();
      connection = ConnectionPool.getPool().acquireConnection( 
          cfg.getUrl( ObservationBlock.getSuffix()), 
          cfg.getDbUserName(), 
          cfg.getDbPassword() );
      connection.setAutoCommit(false);
      statement = connection.createStatement();
      delete( obIds, schId, tableName, statement );
      connection.commit();
    }
    catch( SQLException se ) { 
      se.printStackTrace();
      sqlExept = se;
      try { connection.rollback(); }
      catch(SQLException se2) {}
    }
    finally {
      closeConnection( connection, statement, sqlExept );
    }
  }         
  public static void closeConnection( 
      Connection connection, 
      Statement statement, 
      SQLException exception ) 
      throws ObjectIOException
  {
    if (statement != null) {
      try  { statement.close(); }
      catch (SQLException se) {
        // An error from closing the statement is kept only if no earlier exception was passed in,
        // so the first failure is the one reported.
        if (exception == null) {
          exception = se;
        }
      }
    }
    if (connection != null) {
      // Auto-commit is switched back on before the connection returns to the pool, so the next
      // borrower does not inherit a transaction left open by deleteOBsFromQueueTable,
      // deleteOBsFromTable, removeOBsFromAllQueues or updateOBs. A failure here is only printed
      // and does not stop the release.
      try { connection.setAutoCommit( true); }
      catch( SQLException se) { se.printStackTrace(); }
      ConnectionPool.getPool().releaseConnection(connection);
    }
    // This throw runs inside the callers' finally blocks, so any code placed after closeConnection
    // there is reached only when no SQL error was recorded and the statement closed cleanly.
    if( exception != null )
      throw new ObjectIOException( exception );
  }
  public static void delete( 
      long[] obIds, 
      long schId, 
      String tableName, 
      Statement stmt )
       throws SQLException {
    // The text ends with "IN ( "; deleteOBs appends the comma-separated ids and the closing
    // parenthesis for each batch.
    String  sqlQuery = 
      new StringBuffer().append(" DELETE ").append(obrepDbName_).append("..").append(tableName).append(" WHERE sch_id  = ").append(Config.getCfg().uniqueToTableId(schId)).append(" AND ob_id IN ( ").toString();
    deleteOBs(obIds,stmt,sqlQuery);
  }
  private static void deleteOBs( 
      long [] obIds, 
      Statement stmt, 
      String sqlQuery)
       throws SQLException {

    // Deletes in batches of rowsToDelete ids per statement.
    int indexBegin = 0;
    // Example: 120 ids give three DELETE statements with 50, 50 and 20 ids. An empty array runs no
    // statement at all.
    int rowsToDelete = 50;
    while (indexBegin < obIds.length)
    {
      StringBuffer buffer = new StringBuffer();
      int indexEnd = indexBegin + rowsToDelete;
      // Clamps the last batch to the array end so no index beyond obIds.length is read.
      if( indexEnd > obIds.length )
        indexEnd = obIds.length;
      for (int i = indexBegin; i < indexEnd; i++) {
        if (buffer.length() > 0)
          buffer.append(", ");
          buffer.append(Config.getCfg().uniqueToTableId(obIds[i]));
      }

      stdlog_.info(sqlQuery + buffer.toString() + " )");
      stmt.executeUpdate(sqlQuery + buffer.toString() + " )");

      indexBegin += rowsToDelete;
    }
  }

  /**
   * Deletes given OBs from OT execution sequence.
   * @param obIds The OB ids.
   * @throws ObjectIOException in case of problem accessing the database.
   */
  public static void deleteOBFromOTExecSequence( 
      long[] obIds ) 
      throws ObjectIOException {
    Connection connection = null;
    SQLException sqlExept = null;
    Statement stmt = null;
    try {
    	String  sqlQuery = new StringBuffer().append(" DELETE ").append(obrepDbName_).append("..").append(online_execution_sequence).append(" where ob_id IN ( ").toString();

      Config cfg = Config.getCfg();
      connection = ConnectionPool.getPool().acquireConnection( 
          cfg.getUrl( ObservationBlock.getSuffix()), 
          cfg.getDbUserName(), 
          cfg.getDbPassword() );
      stmt = connection.createStatement();
      deleteOBs( obIds, stmt, sqlQuery );
    }
    catch( SQLException se ) { 
      // SQL errors are ignored here
    }
    finally {
      closeConnection( connection, stmt, sqlExept );
      // notify listeners
      fireObPropertyChange( new OBEvent( "QueueManager", obIds, "Status", "Delete"));
    }

  }

  /**
   * Deletes given OB from execution sequence.
   * @param obId The OB id.
   * @throws ObjectIOException in case of problem accessing the database.
   */
  public static void deleteOBFromExecSequence( 
      long obId ) 
      throws ObjectIOException {
    Connection connection = null;
    SQLException sqlExept = null;
    Statement stmt = null;
    try {
    	// Only rows with schedule id 0 are removed.
    	String  sqlQuery = new StringBuffer().append(" DELETE ").append(exec_tmp).append(" WHERE sch_id  = 0 ").append(" AND ob_id IN ( ").toString();

      Config cfg = Config.getCfg();
      connection = ConnectionPool.getPool().acquireConnection( 
          cfg.getUrl( ObservationBlock.getSuffix()), 
          cfg.getDbUserName(), 
          cfg.getDbPassword() );
      stmt = connection.createStatement();
      sqlQuery += Config.getCfg().uniqueToTableId(obId );
      sqlQuery += " )";
      stdlog_.info( sqlQuery );
      stmt.executeUpdate( sqlQuery );
    }
    catch( SQLException se ) { 
      // SQL errors are ignored here
    }
    finally {
      closeConnection( connection, stmt, sqlExept );
      long[] obIds = new long[1];
      obIds[0] = obId;
      fireObPropertyChange( new OBEvent( "QueueManager", obIds, "Status", "Delete"));
    }
  }

  /**
   * Add OBs to execution sequence (online_execution_sequence
   * table).
   * <P>
   * OBs are appended to the existing
   * execution sequence. The start_sequence is the minimum 
   * sequence number of the given list of OBs to be added.
   * @param obIds The OB ids.
   * @param startSequence The start sequence number.
   * @param obHostName The host name stored with each OB.
   * @throws ObjectIOException in case of problem accessing the
   * database.
   */
  public static void appendOBsToExecSequence( 
      long[] obIds, 
      int startSequence, 
      String obHostName ) 
      throws ObjectIOException {
    Connection connection = null;
    SQLException sqlExept = null;
    Statement statement = null;
    try {
      Config cfg = Config.getCfg();
      connection = ConnectionPool.getPool().acquireConnection( 
          cfg.getUrl( ObservationBlock.getSuffix()), 
          cfg.getDbUserName(), 
          cfg.getDbPassword() );
      statement = connection.createStatement();
      StringBuffer fieldValues = new StringBuffer();
      long obId;
      String sqlStatement;
      for( int i = 0; i < obIds.length; i++ )
      {
        obId = obIds[i];
        fieldValues.setLength( 0 );
        fieldValues.append( cfg.uniqueToTableId(obId));
        fieldValues.append( "," );
        // Sequences are consecutive from startSequence. Example: start 5 with three OBs gives 5, 6
        // and 7.
        fieldValues.append( startSequence+i );
        fieldValues.append( "," );
        // The host name is the only text value and goes through sqlEscapedString; the ob id and
        // sequence are numbers.
        fieldValues.append( SqlUtils.sqlEscapedString( obHostName ) );

        sqlStatement = new StringBuffer().toString();
        sqlStatement = "INSERT INTO " + obrepDbName_ + 
          ".." + online_execution_sequence + 
          " (ob_id, sequence,hostname)" 
          + " VALUES ("
          + fieldValues.toString() + ")";
        stdlog_.info( sqlStatement );
        // Nothing here turns off auto-commit, so each INSERT stands on its own and rows inserted
        // before a failure stay.
        statement.executeUpdate( sqlStatement );	
      }
    }
    catch( SQLException se ) {
      sqlExept = se;
    }
    finally {
      closeConnection( connection, statement, sqlExept );
    }
  }

/**
 * Add OBs to the execution sequence
 * (temporary table <tt>#tmp_exec_sequences</tt>).
 * <P>
 * OBs are appended to the existing
 * execution sequence. The start_sequence is the minimum sequence number
 * of the given list of OBs to be added.
 * @param obIds The OB ids.
 * @param schId The schedule id.
 * @param startSequence The start sequence number.
 * @throws ObjectIOException in case of problem accessing the
 * database.
 */
  public static void appendOBsToMaskExecSequence( 
      long[] obIds, 
      long schId, 
      int startSequence ) 
      throws ObjectIOException {
    Connection connection = null;
    SQLException sqlExept = null;
    Statement statement = null;
    try {
      Config cfg = Config.getCfg();
      connection = ConnectionPool.getPool().acquireConnection( 
          cfg.getUrl( ObservationBlock.getSuffix()), 
          cfg.getDbUserName(), 
          cfg.getDbPassword() );
      statement = connection.createStatement();
      StringBuffer fieldValues = new StringBuffer();
      long obId;
      String sqlStatement;
      for( int i = 0; i < obIds.length; i++ )
      {
        obId = obIds[i];
        fieldValues.setLength( 0 );
        // The schedule id is written as given, while the ob id passes through uniqueToTableId.
        fieldValues.append(schId);
        fieldValues.append( "," );
        fieldValues.append( cfg.uniqueToTableId(obId));
        fieldValues.append( "," );
        fieldValues.append( startSequence+i );

        sqlStatement = new StringBuffer().toString();
        sqlStatement = "INSERT INTO " + exec_tmp + 
          " (sch_id,ob_id, sequence)" 
          + " VALUES ("
          + fieldValues.toString() + ")";
        stdlog_.info( sqlStatement );
        statement.executeUpdate( sqlStatement );	
      }
    }
    catch( SQLException se ) {
      sqlExept = se;
    }
    finally {
      closeConnection( connection, statement, sqlExept );
    }
  }

  /**
   * Add OBs to a queue, given by the passed schedule id, in the
   * OB repository, in the database table TMP_SCHEDULE_ITEMS.
   * <P>
   * OBs are appended to the existing queue. In addition, existing
   * OBs can be updated in order to reduce the number of
   * JDBC calls.
   * The start_sequence is the minimum sequence number of the given
   * list of OBs to be added.
   * @param qId Schedule id representing the queue to be updated.
   * @param exObIds Existing OB Ids. If array contains OBs then only their
   * sequence will be updated.
   * @param newObIds The OB ids to be added to the queue.The positions of
   * the new OBs in the queue are determined by the sequence given in the
   * method call.
   * @param startSequence The start sequence number.
   * @throws ObjectIOException in case of problem accessing the
   * database.
   */
  public static void appendObsToQueue(
      Queue qId, 
      long[] exObIds, 
      long[] newObIds, 
      int startSequence, 
      boolean updateExObIds )
      throws ObjectIOException
  {
    Config cfg = Config.getCfg();
    Connection connection = null;
    SQLException sqlExept = null;
    Statement statement = null;
    try {
      connection = ConnectionPool.getPool().acquireConnection( 
          cfg.getUrl( ObservationBlock.getSuffix()), 
          cfg.getDbUserName(), 
          cfg.getDbPassword() );
      statement = connection.createStatement();
      // Existing OBs are renumbered on the same statement before the new rows are inserted. Their
      // sequence is their index in exObIds, and -1 entries are skipped.
      if( updateExObIds )
        QueueManager.updateOBsSequences( 
            statement, 
            exObIds, 
            qId.getId(), 
            DbaseHandlerQueue.TMP_SCHEDULE_ITEMS );
      StringBuffer fieldValues = new StringBuffer();
      long obId;
      int newSequence;
      String sqlStatement;
      for( int i = 0; i < newObIds.length; i++ )
      {
        obId = newObIds[i];
        fieldValues.setLength( 0 );
        fieldValues.append( cfg.uniqueToTableId(qId.getId()));
        fieldValues.append( "," );
        fieldValues.append( cfg.uniqueToTableId(obId));
        fieldValues.append( "," );
        // Example: startSequence 3 with two new OBs gives sequences 3 and 4.
        newSequence = startSequence + i;
        fieldValues.append( newSequence );
        // default times to be set.
        fieldValues.append( "," );
          // start_time and end_time are NOT NULL in the table built by
          // createScheduleItemsTmpTable, so both are filled with 0.
          fieldValues.append( 0 );
        fieldValues.append( "," );
          fieldValues.append( 0 );
          
        sqlStatement = new StringBuffer().toString();
        sqlStatement = "INSERT INTO " + 
            DbaseHandlerQueue.TMP_SCHEDULE_ITEMS + 
          " (sch_id, ob_id, sequence, start_time," +
          "end_time)" + 
          " VALUES ("
          + fieldValues.toString() + ")";
        stdlog_.info( sqlStatement );
        statement.executeUpdate( sqlStatement );
      }
    }
    catch( SQLException se ) {
      sqlExept = se;
    }
    finally {
      closeConnection( connection, statement, sqlExept );
    }
  }

  /**
   * Removes OBs from the OB repository.
   */
  public static void removeOBs( 
      long[] obIds ) 
      throws ObjectIOException
  {
    Config cfg = Config.getCfg();
    Connection connection = null;
    SQLException sqlExept = null;
    Statement statement = null;
    try {
      connection = ConnectionPool.getPool().acquireConnection( 
          cfg.getUrl( ObservationBlock.getSuffix()), 
          cfg.getDbUserName(), 
          cfg.getDbPassword() );
      statement = connection.createStatement();
      for( int i = 0; i < obIds.length; i++ ) { 
        removeOB(obIds[i],statement);
      }
    }
    catch( SQLException se ) {
      sqlExept = se;
    }
    finally {
      closeConnection( connection, statement, sqlExept );
    }
  }

  private static void removeOB(
      long obId,
      Statement statement) 
    throws SQLException
  {
    String sqlStatement;	
    sqlStatement = new StringBuffer().toString();
    // Runs the stored procedure with the converted OB id as its argument, one call per OB. The
    // first failure stops the loop and leaves earlier removals in place.
    sqlStatement = obrepDbName_ + 
        "..proc_uss_delete_ob " + 
        Config.getCfg().uniqueToTableId(obId);
    stdlog_.info( sqlStatement );
    statement.executeUpdate( sqlStatement );
  }

  /**
   * Removes the given OBIds values from the database tables
   * <tt>schedule_items</tt> and <tt>exec_sequences</tt>.
   * @param obIds The OB ids to be removed.
   * @throws ObjectIOException in case of problem updating the
   * database.
   */
  public static void removeOBsFromAllQueues( 
      long[] obIds ) 
      throws ObjectIOException {
    Connection connection = null;
    Statement statement = null;
    SQLException sqlExept = null;
    try {
      Config cfg = Config.getCfg();
      connection = ConnectionPool.getPool().acquireConnection( 
          cfg.getUrl( ObservationBlock.getSuffix()), 
          cfg.getDbUserName(), 
          cfg.getDbPassword() );
      statement = connection.createStatement();
      // Both tables are committed together, so an OB never ends up removed from schedule_items but
      // still listed in exec_sequences.
      connection.setAutoCommit(false);
      deleteFromAll( obIds, statement, "schedule_items" );
      deleteFromAll( obIds, statement, "exec_sequences" );
      connection.commit();
    }
    catch( SQLException se ) { 
      se.printStackTrace();
      sqlExept = se;
      try { connection.rollback(); }
      catch(SQLException se2) {}
    }
    finally {
      closeConnection( connection, statement, sqlExept );
    }
  }
  public static void deleteFromAll( 
      long[] obIds, 
      Statement stmt, 
      String tableName )
       throws SQLException {
    String  sqlQuery = new StringBuffer().append("DELETE FROM ").append(obrepDbName_).append("..").append(tableName).append(" WHERE ob_id  in ( ").toString();
    // The loop stops one short of the end so the last id can be written with the closing
    // parenthesis instead of a separator. Example: ids {4, 7, 9} give "in ( 4 , 7 , 9 ) " after
    // conversion. Requires at least one id: an empty array makes obIds.length-1 equal to -1 and
    // the read below throws ArrayIndexOutOfBoundsException.
    for (int i = 0; i < obIds.length-1; i++) {
      sqlQuery = new StringBuffer().append(sqlQuery).append(Config.getCfg().uniqueToTableId(obIds[i])).append(" , ").toString();
    }
    sqlQuery = new StringBuffer().append(sqlQuery).append(Config.getCfg().uniqueToTableId(obIds[obIds.length-1])).append(" ) ").toString();
    stdlog_.info( sqlQuery );
    stmt.executeUpdate(sqlQuery);
  }

  /**
   * Creates a report of queues referencing the given OBs (by the OB ids).
   * @param obIds The OB ids.
   * @return String containing the report.
   */
  public static String reportReferencingQueues( 
      long[] obIds ) 
      throws ObjectIOException {
    Statement statement = null;
    Connection connection = null;
    SQLException sqlExept = null;
    try
    {
      Config cfg = Config.getCfg();
      connection = ConnectionPool.getPool().acquireConnection( 
          cfg.getUrl( ObservationBlock.getSuffix()), 
          cfg.getDbUserName(), 
          cfg.getDbPassword() );
      statement = connection.createStatement();
      String reportString = "obsBlock  \t ProgrammeId \t\t QueueId \t QueueName\n"
	+"---------------------------------------------------------------------\n";
      // necessary to avoid duplicate entries
      Vector processedIds = new Vector();
      for( int i = 0; i < obIds.length; i++ ) {
        reportString = new StringBuffer().append(reportString).append(reportReferencingQueues(obIds[i],new StringBuffer().append(obrepDbName_).append("..").append(DbaseHandlerQueue.SCHEDULE_ITEMS).toString(),statement,processedIds)).toString();
      }
      return reportString;
    }
    catch( SQLException se )
    {
      sqlExept = se;
      // The finally block's closeConnection throws with this exception, which replaces this return
      // value, so callers get ObjectIOException rather than an empty string.
      return "";
    }
    finally {
      closeConnection( connection, statement, sqlExept );
    }
  }

  /**
   * Creates a report of queues referencing the given OB (by the OB id).
   * @param obId The OB id.
   * @param schTableName Name of the table, from which data is to be retrieved.
   * @param statement JDBC statement to execute the query.
   * @return String Report. 
   */
  private static String reportReferencingQueues( 
      long obId, 
      String schTableName, 
      Statement statement,
      Vector processedIds ) 
      throws SQLException
  {
      ResultSet results;
      String sqlQuery = null;
      String referenceRecord = null;
      Config cfg = Config.getCfg();
      String runTableName = org.renvivel.ohs.persistence.Config.getCfg().getDbName( 
          org.renvivel.ohs.dfs.ObservingRun.getSuffix());
      // Joins the OB to its run in the run database to get the programme id, and to the schedules
      // table to get the queue name. DISTINCT removes repeated rows from the join.
      sqlQuery = 
          "SELECT DISTINCT " + schTableName + ".ob_id, " +
          runTableName + ".dbo.sched_rep.progid, " +
          schTableName + ".sch_id, " + 
          obrepDbName_ + "..schedules.item_name" +
          " FROM " + obrepDbName_ + "..obs_blocks, " +
          runTableName + ".dbo.sched_rep," + schTableName + " , " +
          obrepDbName_ + "..schedules " + 
          " WHERE " + obrepDbName_ + "..obs_blocks.run_id = " +
          runTableName + ".dbo.sched_rep.run_id " +
          " AND " + obrepDbName_ + "..obs_blocks.ob_id = " +
          schTableName + ".ob_id  " +
          " AND " + obrepDbName_ + "..schedules.sch_id = " + 
          schTableName + ".sch_id " +
          " AND " + obrepDbName_ + "..obs_blocks.ob_id = " + 
          cfg.uniqueToTableId(obId);
      stdlog_.info( sqlQuery );
      results = statement.executeQuery( sqlQuery );

      referenceRecord = "";
      while( results.next() )
      {
        long uniqueObId = cfg.uniqueToTableId(obId);
        String programmeId = results.getString( "progid" );
        long sch_id = results.getInt( "sch_id" );
        String queueName = results.getString( "item_name" );
        // The report prints the converted id from the argument, not the ob_id column of the
        // result.
        if( !contains( processedIds, uniqueObId, sch_id))
        {
          // stored as (ob id, schedule id) pairs, as read by contains()
          processedIds.addElement( new Long( uniqueObId));
          processedIds.addElement( new Long( sch_id));
          referenceRecord = new StringBuffer().append(referenceRecord).append(uniqueObId).append("\t").append(programmeId).append("\t \t").append(sch_id).append("\t").append(queueName).append("\n").toString();
        }
      }
    return referenceRecord;
  }
  private static boolean contains( 
      Vector vect, 
      long uniqueObId, 
      long sch_id )
  {
    Long uobId;
    Long usch_id;
    boolean isContained = false;
    // Walks the vector in (ob id, schedule id) pairs; the size()-1 bound keeps i+1 in range, and
    // an empty vector gives no iteration.
    for( int i = 0; i < vect.size()-1; i = i+2 )
    {
      uobId = (Long)vect.elementAt( i );
      usch_id = (Long)vect.elementAt( i+1 );
      if( uobId.longValue() == uniqueObId && usch_id.longValue() == sch_id )
      {
        isContained = true;
        break;
      }
    }
    return isContained;
  }

  /**
   * Updates comments, grades and status of the given OBs.
   */
  public static void updateOBs( 
      long[] obIds, 
      String newStatus, 
      String comments,
      String grade ) 
      throws ObjectIOException
  {
    Connection connection = null;
    Statement statement = null;
    SQLException sqlExept = null;
    try {
      Config cfg = Config.getCfg();
      connection = ConnectionPool.getPool().acquireConnection( 
          cfg.getUrl( ObservationBlock.getSuffix()), 
          cfg.getDbUserName(), 
          cfg.getDbPassword() );
      // All OB updates share one transaction; a failure on any OB rolls back the ones already
      // updated.
      connection.setAutoCommit(false);
      statement = connection.createStatement();
      for( int i = 0; i < obIds.length; i++ ) { 
        updateOB(obIds[i],newStatus,comments,grade,statement);
      }
      connection.commit();
      connection.setAutoCommit(true);
    }
    catch( SQLException se ) { 
      se.printStackTrace();
      sqlExept = se;
      try { connection.rollback(); }
      catch(SQLException se2) {}
    }
    finally {
      closeConnection( connection, statement, sqlExept );
      // Reached only when closeConnection did not throw, so listeners and history see only
      // committed changes. History is written one OB at a time and the first SQL error stops the
      // rest.
      fireObPropertyChange( new OBEvent( "QueueManager", obIds, "ALL", newStatus));
      try
      {
        for (int i = 0; i < obIds.length; i++) {
          org.renvivel.ohs.phase2.obHistory.OBHistory.addEvent( 
              Config.getCfg().uniqueToTableId(obIds[i]), 
              null,
              org.renvivel.ohs.apps.OHSApplication.getShortDesc(), 
              (new Integer( 
                  Config.getCfg().getUserName())).toString(),
              newStatus);
        }
      }
      catch (SQLException se) 
      {
        throw new ObjectIOException( se );
      }    
    }
  }

  private static void updateOB(
      long obId,
      String newStatus,
      String comments,
      String grade,
      Statement statement) 
    throws SQLException
  {
    String sqlStatement;	
    sqlStatement = new StringBuffer().toString();
    String comment = comments;
    if( comment == null && grade == null && newStatus == null )
      return;
    sqlStatement = "UPDATE " + obrepDbName_ + 
      "..obs_blocks" + " SET";
    // Each clause adds one placeholder, and parameters must be bound below in this same order:
    // comment, grade, status.
    if( comment != null )
      sqlStatement += " obsComments = ? ,";
    if( grade != null )
      sqlStatement += " obs_grade = ? ,";
    if( newStatus != null )
      sqlStatement += " status = ? ";
    if( sqlStatement.endsWith(",") )
      sqlStatement = sqlStatement.substring(0, sqlStatement.length() - 1) + " ";
    sqlStatement += "WHERE ob_id = " + 
        Config.getCfg().uniqueToTableId(obId);
    stdlog_.info( sqlStatement );
    PreparedStatement prepared = 
        statement.getConnection().prepareStatement( sqlStatement );
    try {
      // The parameter index grows only for non-null values, so it always follows the placeholders
      // written into the SET clause.
      int index = 1;
      if( comment != null )
        prepared.setString( index++, comment );
      if( grade != null )
        prepared.setString( index++, grade );
      if( newStatus != null )
        prepared.setString( index++, newStatus );
      prepared.executeUpdate();
    }
    finally {
      // Closed in finally because a new prepared statement is made for each OB.
      prepared.close();
    }
  }

  /**
   * Create required temporary tables in the OBSREP database.
   */
  public static void createTmpTables() 
  {
    try {
      stdlog_.debug( 
          "Creating... tables " + DbaseHandlerQueue.TMP_SCHEDULE_ITEMS +
          " " + exec_tmp);
      // If the first table already exists, its SQLException skips the second create as well, and
      // every failure is logged as "already defined".
      QueueManager.createExecSequenceTmpTable();
      QueueManager.createScheduleItemsTmpTable();
      stdlog_.debug( 
          "tables " + DbaseHandlerQueue.TMP_SCHEDULE_ITEMS + " " +
              exec_tmp + "created");
    }
    catch( SQLException se ) { 
      stdlog_.debug( "....tables " + 
          DbaseHandlerQueue.TMP_SCHEDULE_ITEMS + 
          " " + exec_tmp + " already defined into the DB");
      se.printStackTrace(); 
    }
  }

  /**
   * Create the temporary table <tt>exec_tmp</tt> (the same
   * structure as the table <tt>exec_sequences</tt>).
   */
  public static void createExecSequenceTmpTable() throws SQLException
  {
    Connection con = null;
    Statement stmt = null;
    // Column layout mirrors exec_sequences and matches the inserts in appendOBsToMaskExecSequence.
    String sqlStmt = new StringBuffer().append("create table ").append(exec_tmp).append(" ( ").append("sch_id      int not null, ").append("ob_id       int not null, ").append("sequence    int not null )").toString();
    Config cfg = Config.getCfg();
    con = ConnectionPool.getPool().acquireConnection( 
        cfg.getUrl( ObservationBlock.getSuffix()), 
        cfg.getDbUserName(), 
        cfg.getDbPassword() );
    try {
      stmt = con.createStatement();
      stdlog_.info( sqlStmt );
      stmt.executeUpdate( sqlStmt );
    } finally {
      // Also when the create fails, e.g. because the table already exists.
      try {
        if( stmt != null ) stmt.close();
      } finally {
        ConnectionPool.getPool().releaseConnection( con);
      }
    }
  }

  /**
   * Create the temporary table <tt>TMP_SCHEDULE_ITEMS</tt>
   * (the same structure as the table <tt>schedule_items</tt>).
   */
  public static void createScheduleItemsTmpTable() throws SQLException
  {
    Statement stmt = null;
    Connection con = null;
    // Column layout matches the INSERT in appendObsToQueue.
    String sqlStmt = new StringBuffer().append("create table ").append(DbaseHandlerQueue.TMP_SCHEDULE_ITEMS).append(" ( ").append(" sch_id      int not null, ").append(" ob_id       int not null, ").append(" sequence    int not null, ").append(" start_time  int not null, ").append(" end_time    int not null )").toString();
    Config cfg = Config.getCfg();
    con = ConnectionPool.getPool().acquireConnection( 
        cfg.getUrl( ObservationBlock.getSuffix()), 
        cfg.getDbUserName(), 
        cfg.getDbPassword() );
    try {
      stmt = con.createStatement();
      stmt.executeUpdate( sqlStmt );
    } finally {
      try {
        if( stmt != null ) stmt.close();
      } finally {
        ConnectionPool.getPool().releaseConnection( con);
      }
    }
  }

    /**
   * Updates Mask Status
   */
  public static void updateMaskStatus( 
      long obId, 
      String newStatus )
  throws ObjectIOException
  {
    Connection connection = null;
    Statement statement = null;
    String sqlQuery = null;
    Config cfg = Config.getCfg();
    SQLException sqlExept = null;
    try
    {
      connection = ConnectionPool.getPool().acquireConnection( 
          cfg.getUrl( ObservationBlock.getSuffix()), 
          cfg.getDbUserName(), 
          cfg.getDbPassword() );
      String sdummydat;
      // The VIMOS dummy ADM file name is fetched before the status is known, even though only the
      // NO_MASK branch uses it.
      sdummydat = ((MaskInstrument)InstrumentList.getInstance().getInstrument("VIMOS")).getDummyAdm();
      // newStatus must not be null, since equals is called on it. NO_MASK also resets the ADM
      // file, slot number and bar code to -99 markers, and MASK_MANUFACTURED resets only the slot.
      if (newStatus.equals(Mask.NO_MASK)) {
  
	    sqlQuery =   "UPDATE " + obrepDbName_ + "..masks SET " + " mask_status = ? ," +
	                		    " adm_file = ? ," + 
	                		    " mask_slot_num = -99 ," + 
	                		    " bar_code = '" + "-99" + "' " +
	                		    " WHERE " + obrepDbName_ + "..masks.mask_id = " + cfg.uniqueToTableId(obId);
    }
    else if (newStatus.equals(Mask.MASK_MANUFACTURED)) {
       sqlQuery = "UPDATE " + obrepDbName_ + "..masks SET " + " mask_status = ? ," +
	                		    " mask_slot_num = -99 " +
	                		    " WHERE " + obrepDbName_ + "..masks.mask_id = " + cfg.uniqueToTableId(obId);
    }
    else {
    	sqlQuery =   "UPDATE " + obrepDbName_ + "..masks SET " + " mask_status = ? " +
            " WHERE " + obrepDbName_ + "..masks.mask_id = " + cfg.uniqueToTableId(obId);
    }
    // The query goes to standard output, not to stdlog_ as elsewhere in this class.
    System.out.println(sqlQuery);
   PreparedStatement prepared = connection.prepareStatement( sqlQuery );
   statement = prepared;
   // Parameter 1 is always the status. Parameter 2 exists only in the NO_MASK query, which is why
   // it is bound only in that case.
   prepared.setString( 1, newStatus );
   if (newStatus.equals(Mask.NO_MASK)) {
     prepared.setString( 2, sdummydat );
   }
   prepared.executeUpdate();
    } catch( SQLException se )
    {
      sqlExept = se;
      // The return does not hide the error: the finally block's closeConnection throws
      // ObjectIOException with it.
      return;
    }
    finally {
      closeConnection( connection, statement, sqlExept );
    }
  }
}
