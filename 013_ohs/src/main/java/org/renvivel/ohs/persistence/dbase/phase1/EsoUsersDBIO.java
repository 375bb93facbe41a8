package org.renvivel.ohs.persistence.dbase.phase1;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.ConnectionPool;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.core.utilities.SqlUtils;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.DBdataHelper;

/**
 * Utilities to look into the user's information.
 */
public class EsoUsersDBIO
{
    public static final String cvsID_ =
	"$Id: EsoUsersDBIO.java,v 1.2 2005/04/07 10:08:41 devuser Exp $";

    private static final Logger stdlog_ = Logger.getLogger(EsoUsersDBIO.class);

    /**
     * Database names are resolved once, at class load. Every table constant below is qualified as
     * database..table, so one connection opened on the ObservationBlock URL can query tables from
     * both databases.
     */
    private static final String obrepDbName = Config.getCfg().getDbName
					      (ObservationBlock.getSuffix());
    private static final String opc70DbName = Config.getCfg().getDbName
					      (ObservingRun.getSuffix());
    private static final String OP = opc70DbName + "..obs_programmes"; //Proposal
    private static final String PRO = opc70DbName + "..proposed";
    private static final String EU = opc70DbName + "..eso_users"; //Investigator
    private static final String UA = opc70DbName + "..user_affiliations"; //UserAffiliation
    private static final String CYC = opc70DbName + "..cycles";
    private static final String REF = opc70DbName + "..referees";
    private static final String EUR = opc70DbName + "..eso_users_roles";
    private static final String OB = obrepDbName + "..obs_blocks";

    /**
     * Separator placed between entries of the report that mergeUsers returns.
     */
    private static final String lsep = System.getProperty("line.separator");


    /**
     * Get a list of all countries referenced in the user affiliations table.
     */
    public static String[] getCountries () throws SQLException
    {
        // Countries come back ascending; getCycles passes false, so cycles come back descending.
        return getUniqueValues ("country_code", UA, true);
    }

    /**
     * Get a list of all cycles referenced in the cycles table.
     */
    public static String[] getCycles () throws SQLException
    {
	return getUniqueValues ("label", CYC, false);
    }

    /**
     * Returns one entry per distinct value of the column, ordered by that column; a database NULL
     * appears as a null element. column and table are pasted into the SQL verbatim, and the only
     * callers pass fixed names from this class. The connection is released on both the normal path
     * and the SQLException path.
     */
    private static String[] getUniqueValues (String column, String table, boolean ascending)
        throws SQLException
    {
        Connection con = null;
        Statement stmt = null;
        try
        {
            Config cfg = Config.getCfg();
            con = ConnectionPool.getPool().acquireConnection
                  (cfg.getUrl(ObservationBlock.getSuffix()),
                   cfg.getDbUserName(),
                   cfg.getDbPassword());
            stmt = con.createStatement();

            // Example: ("label", CYC, false) gives "select distinct label from <db>..cycles order
            // by label desc".
            String sql = "select distinct " + column + " from " + table +
			" order by " + column + (ascending ? "" : " desc");
            stdlog_.info(sql);
            ResultSet rs = stmt.executeQuery(sql);
	    Vector vec = new Vector();
            while (rs.next())
            {
		String value = rs.getString(column);
		vec.addElement (value);
            }
            rs.close();
            stmt.close();
            ConnectionPool.getPool().releaseConnection(con);
	    String[] stringArray = new String[vec.size()];
	    for (int i = 0; i < vec.size(); i ++)
		stringArray[i] = (String) vec.elementAt (i);
            return stringArray;
        }
        catch (SQLException e)
        {
            stdlog_.error(e);
            if (con != null)
            {
                if (stmt != null) stmt.close();
                ConnectionPool.getPool().releaseConnection(con);
            }
            throw e;
        }
    }

    /**
     * Search the proposed table for unique PIs.
     * Returns: an array of the user_id of Investigators that are PIs.
     */
    public static int[] getUniquePIs ()
        throws SQLException
    {
        Connection con = null;
        Statement stmt = null;
        try
        {
            Config cfg = Config.getCfg();
            con = ConnectionPool.getPool().acquireConnection
                  (cfg.getUrl(ObservationBlock.getSuffix()),
                   cfg.getDbUserName(),
                   cfg.getDbPassword());
            stmt = con.createStatement();

            // pi_flag=0 marks a PI. The count is read only to size the array, so the second query
            // must select exactly the same rows.
            String sql = "select count (distinct user_id) from " + PRO + " where pi_flag=0";
            stdlog_.info(sql);
	    // Stays null only if the count query returns no row; no PIs gives a zero-length array.
	    int[] intArray = null;
            ResultSet rs = stmt.executeQuery(sql);
            if (rs.next())
            {
		int count = rs.getInt (1);
		stdlog_.debug("#PIs=" + count);
                rs.close();

                sql = "select distinct user_id from " + PRO + " where pi_flag=0 order by user_id";
                stdlog_.info(sql);
                rs = stmt.executeQuery(sql);

		intArray = new int[count];
		int i = 0;
                while (rs.next())
                {
		    int value = rs.getInt ("user_id");
		    intArray[i++] = value;
                }
            }
            rs.close();
            stmt.close();
            ConnectionPool.getPool().releaseConnection(con);
	    return intArray;
        }
        catch (SQLException e)
        {
            stdlog_.error(e);
            if (con != null)
            {
                if (stmt != null) stmt.close();
                ConnectionPool.getPool().releaseConnection(con);
            }
            throw e;
        }
    }

    /**
     * Get the basic information for an Investigator in the specified cycle.
     *    <ul>
     *      <li>userId</li>
     *      <li>userInitials</li>
     *      <li>userSurnameDL</li>
     *      <li>userSurname</li>
     *      <li>userIgnored</li>
     *      <li>and the first list entry of the affiliations vector will contain information for the period,
     *          country, affiliation and cycle of the specified Investigator</li>
     *    </ul>
     *
     * FIXME: what happens if there is more than one entry in user_affiliations for
     *  this cycle?
     * @param userID the id of the investigator
     * @param cycle information is being retrieved for
     */
    public static Investigator getBasicInvestigatorInfo (int userID, String cycle)
        throws SQLException
    {
        Connection con = null;
        Statement stmt = null;
        try
        {
            Config cfg = Config.getCfg();
            con = ConnectionPool.getPool().acquireConnection
                  (cfg.getUrl(ObservationBlock.getSuffix()),
                   cfg.getDbUserName(),
                   cfg.getDbPassword());
            stmt = con.createStatement();

            // Only the first row is used. With several affiliations for this user and cycle, the
            // one placed in affils_ depends on the order the database returns rows, since there is
            // no order by.
            String sql = "select distinct " +
        	EU + ".surname, " +
        	EU + ".surname_dl, " +
        	EU + ".item_name, " +
        	EU + ".ignored, " +
        	UA + ".affiliation, " +
        	UA + ".country_code, " +
        	UA + ".period" +
        	" from " + EU + ", " + UA + ", " + CYC +
        	" where " +
        	EU + ".id=" + userID + " and " +
        	CYC + ".label='" + escapeQuotes(cycle) + "' and " +
        	EU + ".id=" + UA + ".user_id" + " and " +
        	CYC + ".id=" + UA + ".cycle_id";
            stdlog_.info(sql);
            ResultSet rs = stmt.executeQuery(sql);
            Investigator invInfo = new Investigator();
            if (rs.next())
            {
                // Collect user affiliation
                UserAffiliation ua = new UserAffiliation();
                ua.setUserId(userID);
                ua.setCountry(rs.getString("country_code"));
                ua.setCycle(cycle);
                ua.setPeriod(rs.getInt("period"));
                ua.setAffiliation(rs.getString("affiliation"));
		invInfo.affils_ = new Vector();
		invInfo.affils_.addElement(ua);
                invInfo.setUserId(userID);
                invInfo.setInitials(rs.getString("item_name"));
                invInfo.setSurnameDL(rs.getString("surname_dl"));
                invInfo.setSurname(rs.getString("surname"));
                invInfo.setIgnored(rs.getInt("ignored"));
            }
            else
            {
                String s = "User " + userID + " does not exist in the database";
                // Also raised when the user exists but has no user_affiliations row for this
                // cycle, because the join requires one. The catch below still logs it and returns
                // the connection before rethrowing.
                throw new SQLException (s);
            }
            rs.close();
            stmt.close();
            ConnectionPool.getPool().releaseConnection(con);
	    return invInfo;
        }
        catch (SQLException e)
        {
            stdlog_.error(e);
            if (con != null)
            {
                if (stmt != null) stmt.close();
                ConnectionPool.getPool().releaseConnection(con);
            }
            throw e;
        }
    }

    /**
     * Get the basic information for an Investigator.
     * Search the proposed table for a proposal that matches the PI flag.
     * Returns: for each matching proposal, the proposal ID and the title.
     *          The information is returned in a Proposal structure.
     */
    public static Vector getInvestigatorInfo (int userID, String cycle, boolean primary)
        throws SQLException
    {
        Connection con = null;
        Statement stmt = null;
        try
        {
            Config cfg = Config.getCfg();
            con = ConnectionPool.getPool().acquireConnection
                  (cfg.getUrl(ObservationBlock.getSuffix()),
                   cfg.getDbUserName(),
                   cfg.getDbPassword());
            stmt = con.createStatement();

            // primary=true selects proposals where the user is PI (pi_flag=0); false selects those
            // with any other flag. Programmes with ignored set are left out, and no match gives an
            // empty Vector.
            String sql = "select distinct " +
        	OP + ".proposalID, " +
        	OP + ".title" +
        	" from " + OP + ", " + PRO + ", " + EU + ", " + CYC +
        	" where " +
        	EU + ".id=" + userID + " and " +
        	CYC + ".label='" + escapeQuotes(cycle) + "' and " +
        	EU + ".id=" + PRO + ".user_id and " +
        	OP + ".id=" + PRO + ".programme_id and " +
        	CYC + ".id=" + OP + ".cycle_id and " +
        	OP + ".ignored=0 and " +
        	PRO + ".pi_flag" + (primary ? "=0" : "!=0") +
        	" order by " + OP + ".proposalID";
            stdlog_.info(sql);
            ResultSet rs = stmt.executeQuery(sql);
            Vector invVec = new Vector();
            while (rs.next())
            {
		Proposal prop = new Proposal();	
		prop.proposalID_ = rs.getString ("proposalID");
		prop.title_ = rs.getString ("title");
		invVec.addElement (prop);
            }
            rs.close();
            stmt.close();
            ConnectionPool.getPool().releaseConnection(con);
	    return invVec;
        }
        catch (SQLException e)
        {
            stdlog_.error(e);
            if (con != null)
            {
                if (stmt != null) stmt.close();
                ConnectionPool.getPool().releaseConnection(con);
            }
            throw e;
        }
    }

    /**
     * Get the user affiliations for the specified user.
     * Search the user_affiliations table for all entries.
     * Returns: for each cycle, the country code, the cycle label, the period and the affiliation.  
     *          The information is returned in an UserAffiliation structure.
     */
    public static Vector getUserAffils (int userID)
        throws SQLException
    {
        Connection con = null;
        Statement stmt = null;
        try
        {
            Config cfg = Config.getCfg();
            con = ConnectionPool.getPool().acquireConnection
                  (cfg.getUrl(ObservationBlock.getSuffix()),
                   cfg.getDbUserName(),
                   cfg.getDbPassword());
            stmt = con.createStatement();

            // One UserAffiliation per row, sorted by cycle label as text; a user with no
            // affiliations gives an empty Vector.
            String sql = "select country_code, label, affiliation, " + UA + ".period" +
        		 " from " + UA + ", " + CYC +
        		 " where " +
        		 "user_id=" + userID + " and " +
        		 UA + ".cycle_id=" + CYC + ".id" +
        		 " order by label";
            stdlog_.info(sql);
            ResultSet rs = stmt.executeQuery(sql);
            Vector uaVec = new Vector();
            while (rs.next())
            {
                UserAffiliation ua = new UserAffiliation();
                ua.setUserId(userID);
                ua.setCountry(rs.getString("country_code"));
                ua.setCycle(rs.getString("label"));
                ua.setPeriod(rs.getInt("period"));
                ua.setAffiliation(rs.getString("affiliation"));
                uaVec.addElement (ua);
            }
            rs.close();
            stmt.close();
            ConnectionPool.getPool().releaseConnection(con);
	    return uaVec;
        }
        catch (SQLException e)
        {
            stdlog_.error(e);
            if (con != null)
            {
                if (stmt != null) stmt.close();
                ConnectionPool.getPool().releaseConnection(con);
            }
            throw e;
        }
    }


/*
FIXME: for later:
- use JDBC API DatabaseMetaData
for generic deletion
- you would also have to retrieve the foreign keys from
other tables for any entry point
*/

    /**
     * Merge a set of users into one. All the entries of
     * the various tables linked to users must be updated.
     *
     * @param keepUser       the user to be kept (and for
     *                       which all the information is already updated)
     * @param deleteUsers    id's of users to be deleted
     * @param deleteUAs      UserAffiliations to be deleted
     */
    public static StringBuffer mergeUsers (
		Investigator keepUser,
		int[] deleteUsers,
		Vector deleteUAs) throws SQLException, ObjectIOException
    {
	// first write out all the info that gets overwritten or deleted
	StringBuffer sb = new StringBuffer();

	// The report records the kept user's rows and each deleted user's rows before anything
	// changes. It is returned only after a successful commit.
	sb.append ("keep eso_user: id=" + keepUser.getUserId() + lsep);

	// get a list of programmes this person takes part in
	int[] progList = DBdataHelper.getInstance().readIntArray
		("SELECT programme_id from " + PRO + " \n"
		+ " where user_id = " + keepUser.getUserId());

	// progList is read through DBdataHelper before this connection is opened, so it sits outside
	// the transaction below.
	Connection con = null;
        Statement  stmt = null;
	try
	{
            Config cfg = Config.getCfg();
            // Auto-commit is turned off, so every delete and update below either commits together
            // at con.commit() or is rolled back together.
            con = ConnectionPool.getPool().acquireConnection
              (cfg.getUrl(ObservationBlock.getSuffix()),
               cfg.getDbUserName(),
               cfg.getDbPassword());
	    // switch off auto-commit
	    con.setAutoCommit (false);
	    stmt = con.createStatement();

	    // Logging uses the same connection and runs before any change, so the report shows the
	    // state the transaction starts from.
	    logEsoUsers (keepUser.getUserId(), sb, stmt);
	    logEsoUsersRoles (keepUser.getUserId(), sb, stmt);
	    logUserAffiliations (keepUser.getUserId(), sb, stmt);
	    logProposed (keepUser.getUserId(), sb, stmt);

	    // deleteUsers must not contain keepUser's id, or its eso_users row would be deleted at the
	    // end.
	    for (int i=0; i < deleteUsers.length; i++) {
		int userid = deleteUsers[i];
		sb.append (lsep + "delete eso_user: id=" + userid + lsep);
		logEsoUsers (userid, sb, stmt);
		logEsoUsersRoles (userid, sb, stmt);
		logUserAffiliations (userid, sb, stmt);
		logProposed (userid, sb, stmt);
	    }

	    // make comma-separated strings from the userid arrays
	    String delStr = arrayIntToString (deleteUsers, "(", ")", ", ");
	    // Example: deleteUsers {12, 34} and keep id 5 give delStr "(12, 34)", allUsersStr "(5, 12,
	    // 34)" and delStrEUR "('12', '34')". The last is quoted because login is matched as text,
	    // as in logEsoUsersRoles.
	    String allUsersStr = arrayIntToString (deleteUsers,
		    "(" + keepUser.getUserId() + ", ", ")", ", ");
	    String delStrEUR = arrayIntToString (deleteUsers, "('", "')", "', '");

	    // first delete UserAffiliations that should be considered deleted
	    for (int i=0; i<deleteUAs.size(); i++)
	    {
	    	// These rows are removed before the user_id reassignment further down, so the chosen
	    	// affiliations are never moved onto keepUser.
	    	UserAffiliation ua = (UserAffiliation) deleteUAs.elementAt(i);
	    	doStatement (con, "delete from " + UA
			+ " where user_id=" + ua.getUserId()
			+ " and cycle_id=(select id from " + CYC
			+ " where label='" + escapeQuotes(ua.getCycle()) + "')");
	    }

	    // Deleting the deleted users' rows for each of keepUser's programmes first prevents the
	    // later bulk user_id update from giving keepUser two proposed rows for one programme.
	    for (int j=0; j<progList.length; j++) {
		/* Get the pi_flag value from the PRO table.
		 * For different records (participating in a same
		 * programme) we need to pick up the one with the
		 * lowest value for the pi_flag column (0 means PI).
		 * Assign this value to the keepUser.
		 */
		int piMin = -1;
		// Example: keepUser has flag 2 and a deleted user has flag 0 on the same programme; piMin
		// is 0, so keepUser becomes PI there.
		String sqlPi = "select pi=min(pi_flag) from " + PRO
				+ " where user_id in " + allUsersStr
				+ " and programme_id = " + progList[j];
		stdlog_.info(sqlPi);
		ResultSet rs = stmt.executeQuery (sqlPi);
		if (rs.next()) {
			piMin = rs.getInt (1);
		}
		rs.close();
    		// delete PROs not associated with keepUser
    		// and set minimum value for pi_flag for the other
		for (int i=0; i<deleteUsers.length; i++)
		{
		    // The update below runs once per deleted user with the same piMin, so the repeats
		    // change nothing further.
		    doStatement (con, "delete from " + PRO
			+ " where user_id = " + deleteUsers[i]
			+ " and programme_id = " + progList[j]);

		    // FIXME: check if this won't violate a constraint
		    // as the pi_flag will be 0 for several people on same
		    // programme
		    doStatement (con, "update " + PRO + " set pi_flag="+piMin
			+" where user_id = " + keepUser.getUserId()
			+ " and programme_id = " + progList[j]);
		}
	    }

	    // change eso_user for all proposed users and user_affils to keepuser
	    doStatement (con, "update " + PRO + " set user_id=" + keepUser.getUserId()
			+ " where user_id in " + delStr);
	    // Affiliations not deleted above move to keepUser, together with the proposed rows for
	    // programmes keepUser was not on.
	    doStatement (con, "update " + UA + " set user_id=" + keepUser.getUserId()
			+ " where user_id in " + delStr);

	    // copy surname_dl, item_name from keepUser to its eso_users entry
	    doStatement (con, "update " + EU + " set surname_dl="
			+ SqlUtils.sqlEscapedString (keepUser.getSurnameDL()) + ""
			+ ", item_name=" + SqlUtils.sqlEscapedString (keepUser.getInitials())
			+ " where id=" + keepUser.getUserId());

	    // delete eso_users for all merged users
	    doStatement (con, "delete from " + EU + " where id in " + delStr);
	    // Delete entries from the EUR table for all merged users
	    doStatement (con, "delete from " + EUR + " where login in " + delStrEUR);

	    // Nothing is visible to other connections before this point. The eso_users rows are
	    // deleted only after their proposed and user_affiliations references have been moved.
	    con.commit();

	    return sb;
	}
	catch (SQLException e)
	{
	    // A failing rollback is only logged, so the original SQLException is the one rethrown.
	    tryRollback (con, e);
	    throw e;
	}
	finally
	{
	    // Auto-commit is restored before the connection goes back to the pool, so its next user is
	    // not left in manual-commit mode. A failure here is logged and does not replace the
	    // exception in flight.
	    if (con != null)
	    {
		try { if (stmt != null) stmt.close(); }
		catch (SQLException ex) { stdlog_.error(
					"Error closing statement:" + ex.getMessage()); }
	    	try { con.setAutoCommit (true); }	// put back to true
	    	catch (SQLException ex) { stdlog_.error(
					"Error setAutoCommit(true):" + ex.getMessage()); }
		ConnectionPool.getPool().releaseConnection (con);
	    }
	}

    }

    // doubles single quotes so the value can be placed inside a quoted SQL literal
    private static String escapeQuotes (String value)
    {
	// A null value stays null, so a null cycle becomes the text 'null' inside the query.
	return value == null ? null : value.replace("'", "''");
    }

    /**
     * Precondition: the array has at least one element, because index 0 is read unconditionally;
     * an empty array throws ArrayIndexOutOfBoundsException.
     */
    private static String arrayIntToString (int[] deleteUsers,
					String start, String end, String sep) {
	StringBuffer delStr = new StringBuffer();
	delStr.append(start).append(deleteUsers[0]);
	for (int i=1; i<deleteUsers.length; i++) {
	    delStr.append(sep).append(deleteUsers[i]);
	}
	delStr.append(end);
	return delStr.toString();
    }

    /**
     * The log helpers share the caller's Statement and close each ResultSet before the Statement
     * is reused. Each appends its SQL text ahead of the rows.
     */
    private static void logEsoUsers (int userID, StringBuffer sb, Statement stmt) throws SQLException {
    	String sql = "select * from " + EU + " where id=" + userID;
	stdlog_.info(sql);
	sb.append (sql + lsep);
    	ResultSet rs = stmt.executeQuery (sql);
	while (rs.next()) {
	    sb.append ("table eso_user: id="+userID
		    + ", item_name=" + rs.getString("item_name")
		    + ", surname=" + rs.getString("surname")
		    + ", surname_dl=" + rs.getString("surname_dl")
		    + ", ignored=" + rs.getInt("ignored")
		    + ", referee_acronym=" + rs.getString("referee_acronym")
		    + ", email=" + rs.getString("email")
		    + ", panel=" + rs.getString("panel")
		    + ", chair=" + rs.getInt("chair")
		    + ", item_password=***"
		    + ", last_mod=" + rs.getInt("last_mod")
		    + ", opc_subpanel=" + rs.getInt("opc_subpanel")
		    + ", opc_member=" + rs.getInt("opc_member")
		    + lsep);
	}
	rs.close();
    }

    private static void logEsoUsersRoles (int userID, StringBuffer sb, Statement stmt) throws SQLException {
    	// login is compared as text, so the numeric user id is written inside quotes.
    	String sql = "select * from " + EUR + " where login='" + userID + "'";
	stdlog_.info(sql);
	sb.append (sql + lsep);
    	ResultSet rs = stmt.executeQuery (sql);
	while (rs.next()) {
	    sb.append ("table eso_users_roles: login=" + rs.getString("login")
		+ ", letters_role=" + rs.getString("letters_role")
		+ lsep);
	}
	rs.close();
    }

    private static void logUserAffiliations (int userID, StringBuffer sb, Statement stmt) throws SQLException {
    	String sql = "select * from " + UA + " where user_id=" + userID;
	stdlog_.info(sql);
	sb.append (sql + lsep);
    	ResultSet rs = stmt.executeQuery (sql);
	while (rs.next()) {
	    sb.append ("table user_affiliation: user_id=" + userID
		    +", period=" + rs.getInt("period")
		    +", country_code=" + rs.getString("country_code")
		    +", affiliation=" + rs.getString("affiliation")
		    +", cycle_id=" + rs.getInt("cycle_id")
		    +", accessed_letter=" + rs.getFloat("accessed_letter")
		    +lsep);
	}
	rs.close();
    }

    private static void logProposed (int userID, StringBuffer sb, Statement stmt) throws SQLException {
    	String sql = "select * from " + PRO + " where user_id=" + userID;
	stdlog_.info(sql);
	sb.append (sql + lsep);
    	ResultSet rs = stmt.executeQuery (sql);
	while (rs.next()) {
	    sb.append ("table proposed: user_id=" + userID
		    +", programme_id=" + rs.getInt("programme_id")
		    +", pi_flag=" + rs.getInt("pi_flag")
		    +lsep);
	}
	rs.close();
    }

    /**
     * Each update gets a fresh Statement on the caller's connection, so it joins that connection's
     * open transaction.
     */
    private static void doStatement (Connection con, String sql) throws SQLException
    {
	stdlog_.info(sql);
	Statement stmt = con.createStatement();
	stmt.executeUpdate(sql);
	stmt.close();
    }

    private static void tryRollback (Connection con, Exception e)
    {
	stdlog_.error("caught exception: " + e.toString());
	try
	{
	    stdlog_.debug("doing rollback ...");
	    con.rollback();
	    stdlog_.debug("rollback done");
	}
	catch (SQLException ex) { stdlog_.error("Error rolling back: ", ex); }
    }


    /**
     * Returns true if the given user has any OBs associated with him, false
     * otherwise.
     */
    public static boolean hasObsBlocks(int userID)
	throws SQLException, ObjectIOException
    {
	boolean result = false;
	// Any positive count gives true.
	int numObsBlocks = DBdataHelper.getInstance().readIntValue
	    (Phase1SelectStmt.countObsBlocks(userID));

	if (numObsBlocks > 0)
	    result = true;

	return result;
    }


    /**
     * Returns true if the given user is a referee, false otherwise.
     */
    public static boolean isReferee(int userID)
	throws SQLException, ObjectIOException
    {
	boolean result = false;
	int numReferee = DBdataHelper.getInstance().readIntValue
	    (Phase1SelectStmt.countReferee(userID));

	if (numReferee > 0)
	    result = true;

	return result;
    }

}
