/*
 * Builds an array of queue summaries from the database. read() takes a pooled connection and joins
 * schedules with schedule_items ordered by item_name. It folds adjacent rows with the same sch_id
 * into one QueueSummary whose size is counted up. It then calls getZeroLengthQueues, which reaches
 * the same connection through the Statement and appends schedules that have no items. For a
 * non-superuser both queries are limited to schedules whose user_id equals config.getUserName().
 */
package org.renvivel.ohs.ot.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import org.apache.log4j.Category;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.utilities.ConnectionPool;

/**
 * A DBQueueLister obtains the queue summary from the DB. It contains no state at all.
 */
public class DBQueueLister {

   
  private static Category stdlog_ =
      Category.getInstance(DBQueueLister.class);

	/** performs layer of materialisation from DB to memory objects
	 */
	public static QueueSummary[] read() throws SQLException {
   
      //the database query.
      String dbQuery = null;

  	  //the query result.
      ResultSet resultSet = null;

      //the results stored as QueueSummary.
      Vector resultsAsQueueSummary = new Vector();
  	  // Holds the group being counted. It goes into the vector only when a row with a different
  	  // sch_id appears, or after the loop ends.
  	  QueueSummary lastQueueSummary = null;
      Connection sqlConnection = null;

      //get the connection parameter settings/
      Config config = Config.getCfg();

      //get an sql db connection from the connection pool
      sqlConnection =  ConnectionPool.getPool().acquireConnection( 
		                                                           config.getUrl(ObservationBlock.getSuffix()),
		                                                           config.getDbUserName(),
		                                                           config.getDbPassword()
		                                                         );

	  Statement stmt=null;
	  PreparedStatement queryStmt=null;
	  try {
	  stmt=sqlConnection.createStatement();

	  // The superuser query has no user filter, so the placeholder is bound only in the other
	  // branch (see the setInt below).
	  if (config.isSuperUser() ) {
	      dbQuery =
		      "SELECT schedules.sch_id, item_name,  item_description, ob_id  "+
		      "FROM schedules,schedule_items  "+
		      "WHERE schedules.sch_id = schedule_items.sch_id  order by item_name ";
	  }
	  else {
               
	      dbQuery =
	          "SELECT schedules.sch_id, item_name,  item_description, ob_id  "+
		      "FROM schedules,schedule_items  "+
	          "WHERE schedules.sch_id = schedule_items.sch_id "+
	          "AND schedules.user_id = ?"+
	          " order by item_name ";
	    }


	    stdlog_.debug(dbQuery);

	    queryStmt = sqlConnection.prepareStatement(dbQuery);
	    if (!config.isSuperUser()) {
	        queryStmt.setInt(1, config.getUserName());
	    }
    	resultSet=queryStmt.executeQuery();

        while (resultSet.next()) {
             //each row is one item of a queue
             QueueSummary newQueueSummary=
			     new QueueSummary(resultSet.getInt("sch_id")
					         ,resultSet.getString("item_name")
					         , resultSet.getString("item_description"));

  	         // Only a row that directly follows its group is merged. Rows with sch_id 4, 4, 7 give
  	         // summary 4, whose size is incremented once and which is added when 7 arrives, and
  	         // summary 7, which is added after the loop.
  	         if ((lastQueueSummary!=null) &&
 			     (newQueueSummary.getId() == lastQueueSummary.getId())){
   		          lastQueueSummary.setSize(lastQueueSummary.getSize()+1);
	         }
             else if (lastQueueSummary!=null) {
                 //new QueueSummary found.
                 resultsAsQueueSummary.addElement(lastQueueSummary);
                 lastQueueSummary=newQueueSummary;
             }
  	         else if (lastQueueSummary==null) {
                 lastQueueSummary=newQueueSummary;
		     }
	    }

	    resultSet.close();

		// The last group never meets a following row, so it is added here. If the query returned
		// no rows, lastQueueSummary is still null and nothing is added.
		if (lastQueueSummary!=null) {
		    resultsAsQueueSummary.addElement(lastQueueSummary);
        }
        
        //add in potentially zero length queues
        resultsAsQueueSummary=getZeroLengthQueues(stmt,resultsAsQueueSummary,config);
	  } finally {
        // Also on an SQLException, the statements are closed and the connection goes back to
        // the pool.
        try {
            if (queryStmt != null)
                queryStmt.close();
            if (stmt != null)
                stmt.close();
        } finally {
            // The nested finally returns the connection to the pool even when closing a statement
            // throws.
            ConnectionPool.getPool().releaseConnection(sqlConnection);
        }
	  }

        //convert into an array.
	    QueueSummary[] queueResults =
	        new QueueSummary[resultsAsQueueSummary.size()];

	    // copyInto keeps the vector order: first the queues with items in item_name order, then
	    // the empty queues in their own item_name order.
	    resultsAsQueueSummary.copyInto(queueResults);
	    return  queueResults;
    }

    /**
     * This method appends the Vector of existing QueueSummary instances with any empty queues.
     */
    private static Vector getZeroLengthQueues(
        Statement stmt,
        Vector existingQueues,
        Config config) throws SQLException {
               
      //the query result.
      ResultSet resultSet = null;

      String dbQuery=null;

      if (config.isSuperUser() ) {
	      dbQuery =
		      "SELECT sch_id, item_name,  item_description "+
		      "FROM schedules "+
              "WHERE schedules.sch_id  not in (SELECT DISTINCT "+
              "sch_id FROM schedule_items ) "+
		      "order by item_name ";
	  }
	  else {
               
	      dbQuery =
	          "SELECT sch_id, item_name,  item_description "+
		      "FROM schedules "+
	          "WHERE schedules.sch_id  not in (SELECT DISTINCT "+
                  "sch_id FROM schedule_items ) "+
	          " AND schedules.user_id = ?"+
	          " order by item_name ";
	    }


	    stdlog_.debug(dbQuery);
               
        // stmt serves only to reach the open connection, so both queries use the same pooled
        // connection before it is released in read().
        PreparedStatement queryStmt = stmt.getConnection().prepareStatement(dbQuery);
        if (!config.isSuperUser()) {
            queryStmt.setInt(1, config.getUserName());
        }
        resultSet = queryStmt.executeQuery();

        while (resultSet.next()) {
            QueueSummary qs=new QueueSummary(resultSet.getInt("sch_id"),resultSet.getString("item_name"),resultSet.getString("item_description"));
            // These schedules have no rows in schedule_items, so their size is set explicitly to
            // 0.
            qs.setSize(0);

            existingQueues.addElement(qs);
        }
               
        resultSet.close();
        queryStmt.close();

        return existingQueues;
    }
 
}
