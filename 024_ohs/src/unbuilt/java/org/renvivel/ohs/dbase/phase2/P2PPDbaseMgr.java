package org.renvivel.ohs.dbase.phase2;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.ConstraintSet;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.ObservationDescription;
import org.renvivel.ohs.dfs.Summary;
import org.renvivel.ohs.dfs.Target;
import org.renvivel.ohs.persistence.DirectoryNode;

/**
 * This class implements the DataBaseMgr interface for the Phase 2 Proposal Preparation (P2PP)
 * tool
 */
public class P2PPDbaseMgr extends DbaseMgr {

	/**   CCVS identifier*/

	public static final String cvsID_ =
		"$Id: P2PPDbaseMgr.java,v 1.8 2004/04/08 12:09:52 devuser Exp $";

	/**
	 * This logger is registered under OTDbaseMgr, so messages from this class appear under that
	 * category.
	 */
	private static Logger stdlog_ = Logger.getLogger(OTDbaseMgr.class);

	/**
	 * List the objects in the supplied directory
	 * Note that this method should only be used where there are only a few elements
	 * in the list
	 * @param node
	 * @return Summary[]
	 * @throws ObjectIOException
	 */
	public Summary[] listObjects(DirectoryNode node) throws ObjectIOException {
		Vector result = new Vector();
	
		Connection con = null;
		Statement stmt = null;
		try {
			con = acquireConnection();
			stmt = con.createStatement();
			stdlog_.debug("URL: " + con.getMetaData().getURL());

			/**
			 * for each concrete class that derives from BusinessObject we execute
			 * a query against the database, in each case returning the results
			 * that belong to the current user
			 */
			addObjectFileEntry(
				stmt,
				result,
				ObservationBlock.class,
				"obs_blocks,target_packages,obs_descriptions",
				"obs_blocks.user_id=" + getUserId(),
				"obs_blocks.tp_id = target_packages.tp_id AND obs_blocks.ob_id = obs_descriptions.od_id AND type = 'O'");

			// Calibration blocks share the obs_blocks and obs_descriptions tables and differ from
			// observation blocks only by type 'C'.
			addObjectFileEntry(
				stmt,
				result,
				CalibrationBlock.class,
				"obs_blocks,obs_descriptions",
				"obs_blocks.user_id=" + getUserId(),
				"obs_blocks.ob_id = obs_descriptions.od_id AND type = 'C'");

			// An empty join clause means a single-table query filtered only by the user id.
			addObjectFileEntry(
				stmt,
				result,
				Target.class,
				"target_packages",
				"user_id=" + getUserId(),
				"");

			addObjectFileEntry(
				stmt,
				result,
				ObservationDescription.class,
				"obs_descriptions",
				"user_id=" + getUserId(),
				"");

			addObjectFileEntry(
				stmt, result, ConstraintSet.class, "constraint_sets", "user_id=" + getUserId(), "");

			// Setting stmt to null after the close stops the finally block from closing it a
			// second time.
			stmt.close();
			stmt = null;
		} catch (SQLException e) {
			e.printStackTrace();
			throw new ObjectIOException(e);
		} finally {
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
		// Returns an empty array if the user owns no objects.
		Summary[] output = new Summary[result.size()];
		result.copyInto(output);
		return output;
	}


}
