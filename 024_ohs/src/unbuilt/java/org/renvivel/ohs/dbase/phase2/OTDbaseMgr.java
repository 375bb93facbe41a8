package org.renvivel.ohs.dbase.phase2;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.MaskQueue;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.Queue;
import org.renvivel.ohs.dfs.Summary;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.DirectoryNode;

/**
 * This class implements the DataBaseMgr interface fr use by the Observation
 * Tool database. This class supports the functionality required by the
 * Foos but nor the editing of objects in general.
 */
public class OTDbaseMgr extends DbaseMgr {

    /** CCVS identifier*/
    public static final String cvsID_ =
        "$Id: OTDbaseMgr.java,v 1.16 2004/04/08 12:09:52 devuser Exp $";

	/**
	 * Standard Logger instance
	 */
    private static Logger stdlog_ = Logger.getLogger(OTDbaseMgr.class);

	/**
	 * Value obtained from Config.properties that tells us where the obs_blocks database is
	 */
	private static String obrepDbName_ = Config.getCfg().getDbName(ObservationBlock.getSuffix());

    /**
     * Perform a lightweight list of objects. This returns a list of Summary's that
     * contain only the QueueId, Name, Telescope, Class and Size. Note that this method should be used sparingly.
     *
     * @param node Name of the sub-directory to be listed
     * @return      An array of Summary objects
     * @exception ObjectIOException
     */
    public Summary[] listObjects(DirectoryNode node) throws ObjectIOException {
        Vector result = new Vector();

        Connection con = null;
        Statement stmt = null;
        try {
            con = acquireConnection();
            stmt = con.createStatement();
            stdlog_.debug("URL: " + con.getMetaData().getURL());

            String SQLQuery = null;

            Config config = Config.getCfg();
            // Superusers see every schedule; everyone else sees only rows whose user_id matches
            // the configured user name, which must parse as a number.
            if (config.isSuperUser()) {
				// Table names are qualified with the obs_blocks database name from Config, so the
				// query runs no matter which database the connection defaults to.
				SQLQuery = "select " + obrepDbName_ + "..schedules.sch_id, "
				+ obrepDbName_ + "..schedules.item_name, "
                + obrepDbName_ + "..schedules.tel_code, "
				+ obrepDbName_ + "..schedules.schedule_type, "
				+ "(SELECT count(*) from " + obrepDbName_ + "..schedule_items where "
				+ obrepDbName_ + "..schedules.sch_id " + " = " + obrepDbName_ + "..schedule_items.sch_id) AS num_items from " + obrepDbName_ + "..schedules "
                + "order by upper(item_name) ";
			} else {
			    SQLQuery = "select " + obrepDbName_ + "..schedules.sch_id, "
				+ obrepDbName_ + "..schedules.item_name, "
                + obrepDbName_ + "..schedules.tel_code, "
				+ obrepDbName_ + "..schedules.schedule_type, "
				+ "(SELECT count(*) from " + obrepDbName_ + "..schedule_items where "
				+ obrepDbName_ + "..schedules.sch_id " + " = " + obrepDbName_ + "..schedule_items.sch_id) AS num_items from " + obrepDbName_ + "..schedules "
				+ "WHERE " + obrepDbName_ + "..schedules.user_id = " + userIdLiteral(config) + " order by upper(item_name)";
			}

            /** debug **/
            stdlog_.debug(SQLQuery);

            Summary summary = null;
            ResultSet rs = null;
            // Rows come back sorted case-insensitively by item name, so the returned array keeps
            // that order.
            rs = stmt.executeQuery(SQLQuery);
            while (rs.next()) {
                summary = new Summary();
				// Any schedule type other than "M", including null, is listed as a plain Queue.
				Class type = Queue.class;
				// schedule type "M" marks a mask queue
				if ("M".equals(rs.getString("schedule_type"))) {
					type = MaskQueue.class;
				}
                // The table id is mapped to a unique id by type, so the same sch_id gives
                // different ids for a Queue and a MaskQueue.
                summary.setPropertyValue("QueueId",
                                         new Long(Config.getCfg().tableToUniqueId(
												rs.getInt("sch_id"), type)));
                summary.setPropertyValue("Name", rs.getString("item_name"));
				summary.setPropertyValue("Telescope", rs.getString("tel_code"));
				summary.setObjectClass(type);
				// num_items comes from the correlated count, so a schedule with no items reports a
				// size of 0, not a missing value.
				summary.setPropertyValue("Size", new Integer(rs.getInt("num_items")));
                result.addElement(summary);
            }
            rs.close();
        } catch (SQLException e) {
            // Any SQL failure is wrapped as ObjectIOException; callers never see a partial list.
            e.printStackTrace();
            throw new ObjectIOException(e);
        } finally {
            // The statement is closed before the connection goes back to the pool, and the nested
            // finally releases the connection even if closing the statement fails.
            try {
                if (stmt != null) {
                    stmt.close();
                }
            } catch (SQLException se) {
                se.printStackTrace();
            } finally {
                if (con != null) {
                    releaseConnection(con);
                }
            }
        }
        // An empty result gives an empty array, never null.
        Summary[] output = new Summary[result.size()];
        result.copyInto(output);
        return output;
    }

    /**
     * Renders the configured user id as a numeric SQL literal
     */
    private static String userIdLiteral(Config config) throws SQLException {
        // String.valueOf turns a null user name into the text "null", which then fails to parse
        // and is rejected instead of causing a NullPointerException.
        String userName = String.valueOf(config.getUserName()).trim();
        try {
            // The name is parsed and printed again, so only a plain signed long reaches the SQL
            // text; a value such as " 42 " becomes 42.
            return Long.toString(Long.parseLong(userName));
        } catch (NumberFormatException e) {
            // Surfaces as SQLException so listObjects wraps it in ObjectIOException like any other
            // query failure.
            throw new SQLException("Invalid user id: " + userName);
        }
    }
}
