/*
 * Recomputes the rank column of observation runs for one period, panel, subpanel and telescope
 * code, and reads cutoff values for the same keys. startUpdateRank stores the keys in fields that
 * getRunsData builds its query from. It then walks the runs in grade, rank and programme order and
 * writes a running rank counter back run by run through updateRun. getCutoffLine also overwrites
 * the panel, subpanel and telescope fields, but not the period. Both methods use the session's
 * current connection and release it once the result set is closed.
 */
package org.renvivel.ohs.phrs;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.renvivel.ohs.dbb.server.DbbSession;

public class RankUpdater {

    /**
     * On by default, so each processed run is printed.
     */
    public boolean debug = true;

    private DbbSession session_;
    private int period_;
    private String panel_ = "";
    private int opcSubpanel_;
    private String telescope_ = "";
    
    public RankUpdater(DbbSession session) {
	session_ = session;
    }

    // Doubles single quotes so the value stays inside its SQL string literal
    private static String quote(String s) {
	return s == null ? null : s.replace("'", "''");
    }

    protected ResultSet getRunsData() throws SQLException {

	String sql = "SELECT obs_runs.id, programme_id, grade, rank" + "\n"
	    + "FROM obs_runs, obs_programmes" + "\n"
	    + "WHERE obs_programmes.id = programme_id" + "\n" 
	    + "AND period = " + period_ + "\n"
	    + "AND panel = '" + quote(panel_) + "'" + "\n"
	    + "AND opc_subpanel = " + opcSubpanel_ + "\n"
	    + "AND tel_code like '" + quote(telescope_) + "'" + "\n"
	    + "AND grade > 0" + "\n"
	    + "AND assigned_time > 0" + "\n"
	    + "ORDER BY grade, rank, programme_id";

	return session_.execSql(sql);

    }

    protected void updateRun(int id, int rank) throws SQLException {

	Connection conn = null;

	conn = session_.getCurrentConnection();
	Statement stmt = conn.createStatement();

	String sql = "UPDATE obs_runs" + "\n"
	    + "SET rank = " + rank + "\n"
	    + "WHERE id = " + id;

	stmt.executeUpdate(sql);
	
    }

    public int getCutoffLine(String panel, int subpanel, String code) {

	panel_ = panel;
	opcSubpanel_ = subpanel;
	telescope_ = code;

	String sql = "SELECT cutoff FROM opc_cutoff" + "\n"
	    + "WHERE category = '" + quote(panel) + "'" + "\n"
	    + "AND opc_subpanel = " + subpanel + "\n"
	    + "AND code = '" + quote(code) + "'" + "\n";

	// Stays -1 when no row matches or the query fails; if several rows match, the last one read
	// wins.
	int cutoff = -1;

	try {

	    ResultSet rs = session_.execSql(sql);

	    while (rs.next()) {
		cutoff = rs.getInt(1);
	    }

	    rs.close();

	    session_.releaseCurrentConnection();

	} catch (SQLException e) {
	    String errMsg = e.getMessage();
	    System.out.println("ERROR: getting cutoff line"
			   + " for <" + code + ">, panel <" + panel + subpanel + ">" + "\n"
			   + errMsg);
	    e.printStackTrace();
	}

	return cutoff;
    }
    
    
    public void startUpdateRank(int period, String panel, int subpanel, String code) {

	period_ = period;
	panel_ = panel;
	opcSubpanel_ = subpanel;
	telescope_ = code;

	int currId = 0;
	int currPid = -1;
	int currGrade = -1;
	int currRank = -1;

	int prevId = 0;
	int prevPid = 0;
	int prevGrade = 0;
	int prevRank = 0;

	int rank = 0;

	try {

	    ResultSet rs = getRunsData();

	    while(rs.next()) {

		prevId = currId;
		prevPid = currPid;
		prevGrade = currGrade;
		prevRank = currRank;

		currId = rs.getInt(1);
		currPid = rs.getInt(2);
		currGrade = rs.getInt(3);
		currRank = rs.getInt(4);

		if (debug) System.out.println("----  Runid:" + currId + " Grade:" + currGrade);

		// The first row is compared with the starting pid -1 and grade -1; the query returns only
		// grades above 0, so unless its programme id is -1 it takes the else-if branch and gets
		// rank 1.
		if (currPid == prevPid) {

		    // same programme: the rank only grows with a new grade
		    if (currGrade != prevGrade) ++rank;
		    if (debug) System.out.println("Setting run:" + currId + " grade:" + currGrade + " rank:" + rank);
		    updateRun(currId,rank);
		    
		} else 
		
		if (currGrade != prevGrade || prevRank <= currRank) {

		    ++rank;
		    if (debug) System.out.println("Setting run:" + currId + " grade:" + currGrade + " rank:" + rank);
		    updateRun(currId,rank);
		    
		} else {
		    
		    if (debug) System.out.print("Swapping run:" + currId + " grade:" + currGrade + " rank:" + rank);
		    // Swap: the current run gets the current rank and the previous run gets the next one.
		    // For example, if the previous run was written rank 4, the current run is written 4
		    // and the previous run is rewritten as 5.
		    updateRun(currId,rank);
		    ++rank;
		    if (debug) System.out.println(" with run:" + prevId + " grade:" + prevGrade + " rank:" + rank);
		    updateRun(prevId,rank);
		    
		} 
	    }

	    rs.close();

	    session_.releaseCurrentConnection();

	} catch (SQLException e) {
	    String errMsg = e.getMessage();
	    System.out.println("ERROR: processing run " + currId + "\n" + errMsg);
	    e.printStackTrace();
	}
    }

}
