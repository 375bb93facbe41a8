/*
 * Reads the list of request queues from the phase 2 database and returns one QueueSummary per
 * schedule. A join of schedules and schedule_items gives one row per item, and consecutive rows
 * with the same sch_id are folded into a single summary whose size grows with each extra row. A
 * second query then appends the schedules that have no items, each with size zero. A superuser
 * sees every schedule; anyone else sees only rows whose user_id matches the configured user. The
 * pooled connection is released in a finally block before the results are copied into the returned
 * array.
 */
package org.renvivel.ohs.phase2.apps.ot.util;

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
 * This class provides static utility method to read the Phase 2 database
 * so to obtain the list of available request queues.
 */
public class DBQueueLister {
    
    
    /**
     * The logger is keyed to this class.
     */
    private static Category stdlog_ = Category.getInstance(DBQueueLister.class);

    
    /**
     * This method returns an array of QueueSummary objects, one for each queue
     * contained in the phase2 database.
     */
    public static QueueSummary[] read() throws SQLException {
        Object connection = null;
        Vector vector = new Vector();
        Object object = null;
        Config config = Config.getCfg();
        // The connection comes from the shared pool and must be given back through
        // releaseConnection, which the finally block below does on every path.
        Connection dbConnection = ConnectionPool.getPool().acquireConnection(config.getUrl(ObservationBlock.getSuffix()), config.getDbUserName(), config.getDbPassword());
        Statement statement = null;
        PreparedStatement preparedStatement = null;
        try {
        statement = dbConnection.createStatement();
        String string;
        // The superuser query has no user filter. The other query binds the user id as parameter 1
        // instead of pasting it into the SQL.
        if (config.isSuperUser())
            string = (new StringBuffer()).append("SELECT schedules.sch_id, ").append("item_name,  ").append("item_description, ob_id ").append(" FROM schedules,schedule_items ").append(" WHERE schedules.sch_id = schedule_items.sch_id ").append(" order by item_name ").toString();
        else
            string = (new StringBuffer()).append("SELECT schedules.sch_id, ").append("item_name,  ").append("item_description, ob_id ").append(" FROM schedules,schedule_items ").append(" WHERE schedules.sch_id = schedule_items.sch_id").append(" AND schedules.user_id = ").append("?").append(" order by item_name ").toString();

        stdlog_.debug(string);
        ResultSet resultSet;
        // Superusers run the text on the plain statement. Everyone else needs a prepared
        // statement, because their query has a placeholder.
        if (config.isSuperUser())
            resultSet = statement.executeQuery(string);
        else {
            preparedStatement = dbConnection.prepareStatement(string);
            preparedStatement.setInt(1, config.getUserName());
            resultSet = preparedStatement.executeQuery();
        }
        QueueSummary queueSummary = null;
        // Folding example for sch_id rows 5, 5, 7: the first 5 becomes the current summary, the
        // second 5 adds one to its size, and 7 pushes the summary for 5 and becomes current. The
        // summary for 7 is added after the loop.
        while (resultSet.next()) {
            QueueSummary currentSummary = (new QueueSummary(resultSet.getInt("sch_id"), resultSet.getString("item_name"), resultSet.getString("item_description")));
            if (queueSummary != null && currentSummary.getId() == queueSummary.getId())
                queueSummary.setSize(queueSummary.getSize() + 1);
            else {
                if (queueSummary != null) {
                    vector.addElement(queueSummary);
                    queueSummary = currentSummary;
                } else if (queueSummary == null)
                    queueSummary = currentSummary;
            }
        }
        resultSet.close();
        // The last group is still held in queueSummary when the loop ends, so it is added here.
        // With no rows at all, nothing is added.
        if (queueSummary != null)
            vector.addElement(queueSummary);
        // Reuses the same statement, so this must run before the finally block closes it. Empty
        // queues are appended after the grouped ones.
        vector = getZeroLengthQueues(statement, vector, config);
        } finally {
            // Also on an SQLException, the statements are closed and the connection goes back to
            // the pool.
            try {
                if (preparedStatement != null)
                    preparedStatement.close();
                if (statement != null)
                    statement.close();
            } finally {
                ConnectionPool.getPool().releaseConnection(dbConnection);
            }
        }
        // The vector is copied after the connection is released, so the returned array does not
        // depend on any database resource.
        QueueSummary[] queueSummarys = new QueueSummary[vector.size()];
        vector.copyInto((Object[]) queueSummarys);
        return queueSummarys;
    }

    
    /**
     * Selects the schedules whose sch_id does not appear in schedule_items, applying the same
     * superuser rule as read. Each is appended with size 0 to the given vector, and that same
     * vector is returned. The prepared statement is created on the caller's connection and closed
     * here; the plain statement belongs to the caller.
     */
    private static Vector getZeroLengthQueues(Statement statement, Vector vector, Config config) throws SQLException {
        Object object = null;
        Object otherObject = null;
        String string;
        if (config.isSuperUser())
            string = (new StringBuffer()).append("SELECT sch_id, ").append("item_name,  ").append("item_description").append(" FROM schedules").append(" WHERE schedules.sch_id  not in (SELECT DISTINCT sch_id FROM schedule_items )").append(" order by item_name ").toString();
        else
            string = (new StringBuffer()).append("SELECT sch_id, ").append("item_name,  ").append("item_description").append(" FROM schedules").append(" WHERE schedules.sch_id  not in (SELECT DISTINCT sch_id FROM schedule_items ) ").append(" AND schedules.user_id = ").append("?").append(" order by item_name ").toString();

        stdlog_.debug(string);
        ResultSet resultSet;
        PreparedStatement preparedStatement = null;
        if (config.isSuperUser())
            resultSet = statement.executeQuery(string);
        else {
            preparedStatement = statement.getConnection().prepareStatement(string);
            preparedStatement.setInt(1, config.getUserName());
            resultSet = preparedStatement.executeQuery();
        }
        while (resultSet.next()) {
            QueueSummary queueSummary = (new QueueSummary(resultSet.getInt("sch_id"), resultSet.getString("item_name"), resultSet.getString("item_description")));
            queueSummary.setSize(0);
            vector.addElement(queueSummary);
        }
        resultSet.close();
        if (preparedStatement != null)
            preparedStatement.close();
        return vector;
    }
}
