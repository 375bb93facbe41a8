/*
 * Lists summary entries for the Phase 2 objects that belong to the current user. listObjects takes
 * a connection from the DbaseMgr base class and opens one Statement. It then runs one query per
 * object kind through addObjectFileEntry. Each query is limited to rows whose user_id equals
 * getUserId(), and every summary found is gathered into a single array. The static classForName
 * helper loads, by name, the class that labels the logger when this class is first initialised.
 */
package org.renvivel.ohs.persistence.dbase.phase2;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dfs.Summary;
import org.renvivel.ohs.persistence.DirectoryNode;

/**
 * The P2PPDbaseMgr class is responsible for accesing objects in the
 * Phase 2 Dbb Dbase.
 *
 */
public class P2PPDbaseMgr extends DbaseMgr {



    public static final String cvsID_ =
	"$Id: P2PPDbaseMgr.java,v 1.1 2005/03/30 09:56:12 jdoe Exp $";

    /**
	 * The  logger.
	 */
	private static Logger stdlog_ = Logger.getLogger(P2PPDbaseMgr.otDbaseMgrClass == null
		? (otDbaseMgrClass = classForName("org.renvivel.ohs.persistence.dbase.phase2.OTDbaseMgr"))
		: P2PPDbaseMgr.otDbaseMgrClass);
    
	/**
	 * This field has no initializer so that the value set while the logger is being created is not
	 * reset to null afterwards.
	 */
	static Class otDbaseMgrClass;



    /**
     * Returns a summary list of all objects in this dbb dbase. The user
     * will only see the objects under their own user area.
     * XXX Move to Wire Friendly "trimmed down" Objects ?
     *
     * @param location not used; all objects of the user are listed.
     * @return the array of summary items of all objects
     */
    public Summary[] listObjects(DirectoryNode location) throws ObjectIOException {
	// Each addObjectFileEntry call appends to this Vector, so the result lists observation blocks,
	// calibration blocks, targets, descriptions and constraint sets in that order.
	Vector vec = new Vector();
	Connection con = null;
	Statement stmt = null;
	try {
	    con = acquireConnection();
	    stmt = con.createStatement();

	    stdlog_.debug("URL: " + con.getMetaData().getURL());

	    /**
	     * summaries for ObservationsBlocks (as compounds )
	     */
	    addObjectFileEntry(stmt,vec,org.renvivel.ohs.dfs.ObservationBlock.class,
		"obs_blocks,target_packages,obs_descriptions",
		"obs_blocks.user_id=" + getUserId(),
		"obs_blocks.tp_id = target_packages.tp_id AND obs_blocks.ob_id = obs_descriptions.od_id AND type = 'O'");

	    /**
	     * get summaries for CalibrationsBlocks (as compounds )
	     */
	    addObjectFileEntry(stmt,vec,org.renvivel.ohs.dfs.CalibrationBlock.class,
		"obs_blocks,obs_descriptions",
		"obs_blocks.user_id=" + getUserId(),
		"obs_blocks.ob_id = obs_descriptions.od_id AND type = 'C'");

	    /**
	     * get summaries of all targets
	     */
	    addObjectFileEntry(stmt,vec,org.renvivel.ohs.dfs.Target.class,
		"target_packages",
		"user_id=" + getUserId(),
		"");

	    /**
	     * get summaries of all obsdesc
	     */
	    addObjectFileEntry(stmt,vec,org.renvivel.ohs.dfs.ObservationDescription.class,
		"obs_descriptions",
		"user_id=" + getUserId(),
		"");

	    /**
	     * get summaries of all constraintsets
	     */
	    addObjectFileEntry(stmt,vec,org.renvivel.ohs.dfs.ConstraintSet.class,
		"constraint_sets",
		"user_id=" + getUserId(),
		"");

	    // The statement is closed here and the reference set to null, so the finally block only
	    // closes it when an exception skipped this step.
	    stmt.close();
	    stmt = null;
	}
	catch (SQLException e) {
	    e.printStackTrace();
	    // Any SQLException from connecting, querying or closing ends the listing. No partial array
	    // is returned; the error is wrapped in an ObjectIOException.
	    throw new ObjectIOException(e);
	}
	finally {
	    try {
		if (stmt != null) stmt.close();
	    }
	    catch (SQLException e) {
		e.printStackTrace();
	    }
	    finally {
		// This nested finally returns the connection even when closing the statement throws.
		if (con != null) releaseConnection(con);
	    }
	}
	// When no query finds a row, the result is an empty array, not null.
	Summary[] sums = new Summary[vec.size()];
	vec.copyInto(sums);
	return sums;
    }
    
    static Class classForName(String className) {
			try {
				return Class.forName(className);
			} catch (ClassNotFoundException e) {
				// The checked exception becomes an Error, so a missing class makes the static
				// initialisation of this class fail.
				throw new NoClassDefFoundError(e.getMessage());
			}
		}
}
