/*
 * Reads investigator data (users, their per-cycle affiliations, proposals, cycles and countries)
 * from the Phase 1 tables, and merges several user records into one. Each public method acquires a
 * pooled connection with the configured credentials and runs its SQL. It returns plain values or
 * Vectors of UserAffiliation or Proposal objects, or an Investigator, and hands the connection
 * back to the pool on both the success path and the SQLException path. Table names are qualified
 * with two configured database names, so one connection reaches tables in both databases.
 * mergeUsers is the only writer: it first records the rows it will change in a text report through
 * the private log helpers, then runs all deletes and updates in one transaction that is committed
 * or rolled back as a whole.
 */
package org.renvivel.ohs.dbase.phase1;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import org.apache.log4j.Category;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.utilities.ConnectionPool;
import org.renvivel.ohs.utilities.SqlUtils;

/**
 * <code>EsoUsersDBIO</code> reads and merges data associated
 * with investigators (table <code>eso_users</code>) in the Phase 1 System
 * database.
 */
public class EsoUsersDBIO {

    public static final String  cvsID_ = "$Id: EsoUsersDBIO.java,v 1.12 2003/12/11 10:32:05 jdoe Exp $";

    /**
     * Shared log4j category; every SQL string is logged at info level before it runs.
     */
    private static final Category stdlog_ = Category.getInstance( EsoUsersDBIO.class );

    /**
     * Resolved once when the class loads, so Config must be able to answer by then; it supplies
     * the database of the obs_blocks table used by hasObsBlocks.
     */
    private static final String obrepDbName = Config.getCfg().getDbName( ObservationBlock.getSuffix() );

    /**
     * Database that holds every other table named below.
     */
    private static final String opc70DbName = Config.getCfg().getDbName( ObservingRun.getSuffix() );

    /**
     * Each name has the form database..table, so queries address both databases whatever default
     * database the connection uses.
     */
    private static final String OP  = opc70DbName + "..obs_programmes";
    private static final String PRO = opc70DbName + "..proposed";
    private static final String EU  = opc70DbName + "..eso_users";
    private static final String UA  = opc70DbName + "..user_affiliations";
    private static final String CYC = opc70DbName + "..cycles";
    private static final String REF = opc70DbName + "..referees";
    private static final String EUR = opc70DbName + "..eso_users_roles";
    private static final String OB  = obrepDbName + "..obs_blocks";

    /**
     * Separates the entries of the text report built by mergeUsers.
     */
    private static final String lsep  = System.getProperty( "line.separator" );

    /** This method should be called when selecting the list of countries. */
    public static String[] getCountries() throws SQLException {
        // Sorted ascending, since toCmp is true.
        return getUniqueValues("country_code", UA, true);
    }

    /** This method should be called when selecting the list of cycles. */
    public static String[] getCycles() throws SQLException {
        // Sorted descending, since toCmp is false, so the labels that sort last come first.
        return getUniqueValues("label", CYC, false);
    }

    /**
     * Returns the distinct values of one column as a String array; toCmp true sorts ascending and
     * false appends " desc". For keyword "label" on the cycles table the SQL is "select distinct
     * label from <db>..cycles order by label desc". An empty table gives an empty array.
     */
    private static String[] getUniqueValues( String keyword, String strTable, boolean toCmp ) throws SQLException {

        Connection conn = null;
        Statement stmt = null;
        String[] requestedValues = null;

        // Open a connection to the database
        try {

            Config cfg = Config.getCfg();
            // Every method connects through the URL configured for the ObservationBlock suffix;
            // the qualified table names select the database.
            conn = ConnectionPool.getPool().acquireConnection( cfg.getUrl( ObservationBlock.getSuffix() ),
                                                               cfg.getDbUserName(),
                                                               cfg.getDbPassword() );
            stmt = conn.createStatement();

            String strSQL = "select distinct " + keyword + " from " + strTable +
                            " order by "  + keyword + (toCmp ? "" : " desc");
            stdlog_.info(strSQL);
            ResultSet rs = stmt.executeQuery( strSQL );

            // Instantiate the object that will store the requested values
            Vector requestedValues_temp = new Vector();
            while ( rs.next() ) {
                // The column is read back by the same name that was put in the select list.
                requestedValues_temp.addElement( rs.getString( keyword ) );
            }

            // Close the statement and the result set
            rs.close();
            stmt.close();
            // Released before the array is built, since the copy needs no database access.
            ConnectionPool.getPool().releaseConnection( conn );

            // Convert the vector to a String Array to return it.
            requestedValues = new String[ requestedValues_temp.size() ];
            for ( int count = 0; count < requestedValues_temp.size(); count++ ) {
                requestedValues[ count ] = (String) requestedValues_temp.elementAt(count);
            }

        }
        catch ( SQLException sqexc ) {
            // The statement and connection are handed back before the exception is rethrown, so
            // the pool gets the connection back even on failure.
            stdlog_.error( sqexc );
            // A failure inside createStatement leaves stmt null, so it is closed only when set.
            if ( conn != null ) { if ( stmt != null ) stmt.close(); ConnectionPool.getPool().releaseConnection( conn ); }
            throw sqexc;
        }

        // The only way to leave the try block early is the rethrow, so a caller receives either a
        // filled array or an exception.
        return requestedValues;
    }

    /** this method should be called when scanning distinct users */
    public static int[] getUniquePIs() throws SQLException {

        // Returns the ids of users recorded with pi_flag=0 in the proposed table, ascending and
        // without duplicates.
        Connection conn = null;
        Statement stmt = null;
        int [] ret = null;

        try {

            Config cfg = Config.getCfg();
            conn = ConnectionPool.getPool().acquireConnection( cfg.getUrl( ObservationBlock.getSuffix() ),
                                                               cfg.getDbUserName(),
                                                               cfg.getDbPassword() );
            stmt = conn.createStatement();

            // This select will return a table with only one column (the count)
            // and one row.
            String strSQL = "select count (distinct user_id)" +
                            " from " + PRO +
                            " where pi_flag=0";
            stdlog_.info(strSQL);
            ResultSet rs = stmt.executeQuery( strSQL );

            // Get the result set and instantiate the correct vector
            if ( rs.next() ) {

                // The count sizes the array before the ids are read; with 3 distinct PIs the array
                // has length 3 and the second query fills indices 0 to 2.
                int nrows = rs.getInt(1);
                stdlog_.debug( "#PIs=" + nrows );
                rs.close();

                strSQL = "select distinct user_id from" +
                         " " + PRO +
                         " where pi_flag=0"+
                         " order by user_id";
                stdlog_.info(strSQL);
                // The same statement runs the second query after the first result set has been
                // closed.
                rs = stmt.executeQuery( strSQL );

                // Zero PIs give an empty array; if the count query returned no row at all, the
                // method returns null.
                ret = new int[nrows];
                int i = 0;
                while ( rs.next() ) {
                    int userid = rs.getInt("user_id");
                    ret[i++] = userid;
                }
            }

            // Close the statement and the result set
            rs.close();
            stmt.close();
            ConnectionPool.getPool().releaseConnection( conn );
        }
        catch ( SQLException sqexc ) {
            stdlog_.error( sqexc );
            if ( conn != null ) { if ( stmt != null ) stmt.close(); ConnectionPool.getPool().releaseConnection( conn ); }
            throw sqexc;
        }

        return ret;
    }

    /** this method gets all user info w/o proposals */
    public static Investigator getBasicInvestigatorInfo( int userID, String cycleLabel )
            throws SQLException {

        Connection conn = null;
        PreparedStatement stmt = null;
        Investigator ret = null;

        try {

            Config cfg = Config.getCfg();
            conn = ConnectionPool.getPool().acquireConnection( cfg.getUrl( ObservationBlock.getSuffix() ),
                                                               cfg.getDbUserName(),
                                                               cfg.getDbPassword() );

            // Joins the user with its affiliation in the named cycle. The cycle label is bound as
            // a parameter, while the numeric id is concatenated. Only the first row is used, so
            // the Investigator holds exactly one affiliation even when the join yields several.
            String strSQL = "select distinct " +
                            EU + ".surname, " +
                            EU + ".surname_dl, " +
                            EU + ".item_name, " +
                            EU + ".ignored, " +
                            UA + ".affiliation, " +
                            UA + ".country_code, " +
                            UA + ".period"+
                            " from " +
                            EU + ", " + UA + ", " + CYC +
                            " where " +
                            EU +  ".id=" + userID +
                            " and " +
                            CYC + ".label=?"+
                            " and " +
                            EU +  ".id=" + UA + ".user_id" +
                            " and " +
                            CYC + ".id=" + UA + ".cycle_id";
            stdlog_.info(strSQL);
            stmt = conn.prepareStatement( strSQL );
            stmt.setString( 1, cycleLabel );
            ResultSet rs = stmt.executeQuery();

            // Get the result set and instantiate the correct vector
            if ( rs.next() ) {

                UserAffiliation aff = new UserAffiliation();
                aff.setUserId( userID );
                aff.setCountry( rs.getString("country_code") );
                // The cycle stored is the requested label, not a value read from the row.
                aff.setCycle( cycleLabel );
                aff.setPeriod( rs.getInt("period") );
                aff.setAffiliation( rs.getString("affiliation") );

                ret = new Investigator();
                // affils_ is public and filled directly; Investigator has no setter for it.
                ret.affils_ = new Vector();
                ret.affils_.addElement( aff );

                ret.setUserId( userID );
                ret.setInitials( rs.getString("item_name") );
                ret.setSurnameDL( rs.getString("surname_dl") );
                ret.setSurname( rs.getString("surname") );
                ret.setIgnored( rs.getInt("ignored") );
            }
            else {
                // Also thrown when the user exists but has no affiliation in that cycle, because
                // the join then returns no row. The exception is caught below, logged, and the
                // connection released before it reaches the caller.
                String msg = "User " + userID + " does not exist in the database";
                throw new SQLException( msg );
            }

            // Close the statement and the result set
            rs.close();
            stmt.close();
            ConnectionPool.getPool().releaseConnection( conn );

        }
        catch ( SQLException sqexc ) {
            stdlog_.error( sqexc );
            if ( conn != null ) { if ( stmt != null ) stmt.close(); ConnectionPool.getPool().releaseConnection( conn ); }
            throw sqexc;
        }

        return ret;
    }

    /** this method gets the proposals of a user as PI or CoI in a particular cycle */
    public static Vector getInvestigatorInfo( int userID, String cycleLabel, boolean isPI )
            throws SQLException {

        Connection conn = null;
        PreparedStatement stmt = null;

        // Open a connection to the database
        try {

            Config cfg = Config.getCfg();
            conn = ConnectionPool.getPool().acquireConnection( cfg.getUrl( ObservationBlock.getSuffix() ),
                                                               cfg.getDbUserName(),
                                                               cfg.getDbPassword() );

            // Returns Proposal objects holding only proposalID and title, for programmes of the
            // given cycle whose ignored flag is 0. isPI true adds "pi_flag=0" and false adds
            // "pi_flag!=0", so any non-zero flag counts as a co-investigator entry.
            String strSQL = "select distinct " +
                            OP + ".proposalID, " +
                            OP + ".title" +
                            " from " +
                            OP + ", " + PRO + ", " + EU + ", " + CYC +
                            " where " +
                            EU +  ".id=" + userID +
                            " and " +
                            CYC + ".label=?"+
                            " and " +
                            EU +  ".id=" + PRO + ".user_id" +
                            " and " +
                            OP +  ".id=" + PRO + ".programme_id" +
                            " and " +
                            CYC + ".id=" + OP + ".cycle_id" +
                            " and " +
                            OP +  ".ignored=0" +
                            " and " +
                            PRO + ".pi_flag" + (isPI ? "=0" : "!=0") +
                            " order by " + OP + ".proposalID";
            stdlog_.info(strSQL);
            stmt = conn.prepareStatement( strSQL );
            stmt.setString( 1, cycleLabel );
            ResultSet rs = stmt.executeQuery();

            // Instantiate the object that will store the requested element
            Vector ret = new Vector();

            // Get the result set and instantiate the correct vector
            while ( rs.next() ) {
                Proposal prop = new Proposal();
                // Fields are assigned directly rather than through setters.
                prop.proposalID_ = rs.getString("proposalID");
                prop.title_ = rs.getString("title");
                ret.addElement( prop );
            }

            // Close the statement and the result set
            rs.close();
            stmt.close();
            ConnectionPool.getPool().releaseConnection( conn );

            // An empty Vector when the user has no matching proposals.
            return ret;

        }

        catch ( SQLException sqexc ) {
            stdlog_.error( sqexc );
            if ( conn != null ) { if ( stmt != null ) stmt.close(); ConnectionPool.getPool().releaseConnection( conn ); }
            throw sqexc;
        }
    }

    /** this method gets a user's affiliations */
    public static Vector getUserAffils( int userID ) throws SQLException {

        Connection conn = null;
        Statement stmt = null;

        try {

            Config cfg = Config.getCfg();
            conn = ConnectionPool.getPool().acquireConnection( cfg.getUrl( ObservationBlock.getSuffix() ),
                                                               cfg.getDbUserName(),
                                                               cfg.getDbPassword() );
            stmt = conn.createStatement();

            // Returns one UserAffiliation per affiliation row of the user across all cycles, each
            // with its cycle label. Ordering is by label text, so it follows string order of the
            // labels.
            String strSQL = "select country_code, label, affiliation, " +
                                   UA + ".period from " +
                                   UA + ", " + CYC +
                            " where user_id=" + userID +
                            " and " + UA + ".cycle_id=" + CYC + ".id" +
                            " order by label";
            stdlog_.info(strSQL);
            ResultSet rs = stmt.executeQuery( strSQL );

            // Get the result set and instantiate the correct vector
            Vector v = new Vector();
            while (rs.next()) {

                UserAffiliation aff = new UserAffiliation();
                aff.setUserId( userID );
                aff.setCountry( rs.getString("country_code") );
                aff.setCycle( rs.getString("label") );
                aff.setPeriod( rs.getInt("period") );
                aff.setAffiliation( rs.getString("affiliation") );

                v.addElement(aff);
            }

            // Close the statement and the result set
            rs.close();
            stmt.close();
            ConnectionPool.getPool().releaseConnection( conn );

            return v;

        }

        catch ( SQLException sqexc ) {
            stdlog_.error( sqexc );
            if ( conn != null ) { if ( stmt != null ) stmt.close(); ConnectionPool.getPool().releaseConnection( conn ); }
            throw sqexc;
        }
    }

    /**
     * Keeps the user of inv and folds each id in userIDs into it. Rows in proposed and
     * user_affiliations move to the kept id, inv's surname_dl and item_name are written to its
     * eso_users row, and the merged eso_users and eso_users_roles rows are deleted. The returned
     * report shows the rows as they stood before the change. userIDs must hold at least one id.
     */
    public static StringBuffer mergeUsers( Investigator inv, int[] userIDs, Vector oldAffils )
            throws SQLException {

        StringBuffer details = new StringBuffer();
        // The report starts with the kept id and its rows, followed by one "delete eso_user"
        // section per merged id.
        details.append( "keep eso_user: id=" + inv.getUserId() + lsep );

        Connection conn = null;
        Statement stmt = null;

        try {

            Config cfg = Config.getCfg();
            conn = ConnectionPool.getPool().acquireConnection( cfg.getUrl( ObservationBlock.getSuffix() ),
                                                               cfg.getDbUserName(),
                                                               cfg.getDbPassword() );
            // Auto-commit is turned off so that every delete and update below commits together or
            // is rolled back together.
            conn.setAutoCommit(false);
            stmt = conn.createStatement();

            // Logging runs before any write, so the report shows the old rows; the four helpers
            // share this one statement.
            logEsoUsers( inv.getUserId(), details, stmt );
            logEsoUsersRoles( inv.getUserId(), details, stmt );
            logUserAffiliations( inv.getUserId(), details, stmt );
            logProposed( inv.getUserId(), details, stmt );

            for (int i=0; i<userIDs.length; i++) {

                int id = userIDs[i];
                details.append( lsep + "delete eso_user: id=" + id + lsep );

                logEsoUsers( id, details, stmt );
                logEsoUsersRoles( id, details, stmt );
                logUserAffiliations( id, details, stmt );
                logProposed( id, details, stmt );
            }

            // For ids 12 and 34, uidClause becomes "(12, 34)" for the numeric id columns, and
            // ulgClause becomes "('12', '34')" for the text login column. An empty userIDs makes
            // the index-0 access throw before any write; that exception is not an SQLException, so
            // no rollback runs, but finally still releases the connection.
            String uidClause = "(" + userIDs[0];
            String ulgClause = "('" + userIDs[0];
            for (int i=1; i<userIDs.length; i++) {
                uidClause += ", " + userIDs[i];
                ulgClause += "', '" + userIDs[i];
            }
            uidClause += ")";
            ulgClause += "')";

            // Each affiliation in oldAffils is deleted by its own user id and cycle label before
            // the user_affiliations rows are moved, so only the remaining rows are reassigned to
            // the kept id.
            for (int i=0; i<oldAffils.size(); i++) {

                UserAffiliation ua = (UserAffiliation) oldAffils.elementAt(i);
                String delSQL = "delete from " +
                                UA + " where user_id=" + ua.getUserId() +
                                " and cycle_id=(select id from " + CYC +
                                " where label=?)";
                stdlog_.info(delSQL);
                // Each affiliation gets its own prepared statement, which is closed in finally
                // even when the delete fails.
                PreparedStatement pstmt = conn.prepareStatement( delSQL );
                try {
                    pstmt.setString( 1, ua.getCycle() );
                    pstmt.executeUpdate();
                }
                finally {
                    pstmt.close();
                }
            }

            // Rows in proposed and user_affiliations are repointed to the kept id before the
            // merged eso_users rows are deleted, so no moved row refers to a deleted id.
            doStatement( conn,
                         "update " + PRO +
                         " set user_id=" + inv.getUserId() +
                         " where user_id in " + uidClause );

            doStatement( conn,
                         "update " + UA +
                         " set user_id=" + inv.getUserId() +
                         " where user_id in " + uidClause );

            // The names are text placed directly in the SQL, so they pass through
            // SqlUtils.sqlEscapedString.
            doStatement( conn,
                         "update " + EU +
                         " set surname_dl=" + SqlUtils.sqlEscapedString(inv.getSurnameDL()) +
                         ", item_name="   + SqlUtils.sqlEscapedString(inv.getInitials()) +
                         " where id=" + inv.getUserId() );

            doStatement( conn,
                         "delete from " + EU +
                         " where id in " + uidClause );

            // Role rows are matched on login, which holds the user id as text, as in
            // logEsoUsersRoles.
            doStatement( conn,
                         "delete from " + EUR +
                         " where login in " + ulgClause );

            // The changes become visible only here; an SQLException at any earlier point leads to
            // a rollback instead.
            conn.commit();
            return details;

        }
        catch (SQLException e) {
            // The original exception is rethrown after the rollback attempt; a failed rollback is
            // only logged inside tryRollback.
            tryRollback(conn,e);
            throw e;
        }
        finally {
            if ( conn != null ) {
                // If createStatement failed, stmt is null here. A failed close is only logged, so
                // auto-commit is still restored and the connection returned.
                try {
                    if ( stmt != null ) stmt.close();
                }
                catch (SQLException x) {
                    stdlog_.error("Error closing statement:" + x.getMessage());
                }
                try {
                    // The connection returns to the pool with auto-commit on again, so its next
                    // user does not run inside a leftover transaction.
                    conn.setAutoCommit(true);
                }
                catch (SQLException x) {
                    stdlog_.error("Error setAutoCommit(true):" + x.getMessage());
                }
                ConnectionPool.getPool().releaseConnection( conn );
            }
        }
    }

    /**
     * Appends the query text, then one line per eso_users row for the id; item_password is never
     * read and appears as *** in the report.
     */
    private static void logEsoUsers( int userID, StringBuffer log, Statement stmt )
            throws SQLException {

        String strSQL = "select * from " + EU + " where id=" + userID;
        stdlog_.info(strSQL);
        log.append( strSQL + lsep );
        ResultSet rs = stmt.executeQuery( strSQL );

        while (rs.next()) {

            log.append( "table eso_user: id=" + userID +
                        ", item_name="        + rs.getString("item_name") +
                        ", surname="          + rs.getString("surname") +
                        ", surname_dl="       + rs.getString("surname_dl") +
                        ", ignored="          + rs.getInt("ignored") +
                        ", referee_acronym="  + rs.getString("referee_acronym") +
                        ", email="            + rs.getString("email") +
                        ", panel="            + rs.getString("panel") +
                        ", chair="            + rs.getInt("chair") +
                        ", item_password=***" +
                        ", last_mod="         + rs.getInt("last_mod") +
                        ", opc_subpanel="     + rs.getInt("opc_subpanel") +
                        ", opc_member="       + rs.getInt("opc_member") +
                        lsep );
        }
        // Closed before the caller runs the next query on the shared statement.
        rs.close();
    }

    /**
     * login is compared as quoted text, so id 12 gives login='12'.
     */
    private static void logEsoUsersRoles( int userID, StringBuffer log, Statement stmt )
            throws SQLException {

        String strSQL = "select * from " + EUR + " where login='" + userID + "'";
        stdlog_.info(strSQL);
        log.append( strSQL + lsep );
        ResultSet rs = stmt.executeQuery( strSQL );

        while (rs.next()) {

            log.append( "table eso_users_roles: login=" + rs.getString("login") +
                        ", letters_role=" + rs.getString("letters_role") +
                        lsep );
        }
        rs.close();
    }

    private static void logUserAffiliations( int userID, StringBuffer log, Statement stmt )
            throws SQLException {

        String strSQL = "select * from " + UA + " where user_id=" + userID;
        stdlog_.info(strSQL);
        log.append( strSQL + lsep );
        ResultSet rs = stmt.executeQuery( strSQL );

        while (rs.next()) {

            // Records cycle_id as a number, whereas getUserAffils resolves it to the cycle label.
            log.append( "table user_affiliation: user_id=" + userID +
                        ", period="          + rs.getInt("period") +
                        ", country_code="    + rs.getString("country_code") +
                        ", affiliation="     + rs.getString("affiliation") +
                        ", cycle_id="        + rs.getInt("cycle_id") +
                        ", accessed_letter=" + rs.getFloat("accessed_letter") +
                        lsep );
        }
        rs.close();
    }

    private static void logProposed( int userID, StringBuffer log, Statement stmt )
            throws SQLException {

        String strSQL = "select * from " + PRO + " where user_id=" + userID;
        stdlog_.info(strSQL);
        log.append( strSQL + lsep );
        ResultSet rs = stmt.executeQuery( strSQL );

        while (rs.next()) {

            // Each programme link is listed with its pi_flag, so the report shows which roles the
            // merge moves.
            log.append( "table proposed: user_id=" + userID +
                        ", programme_id=" + rs.getInt("programme_id") +
                        ", pi_flag="      + rs.getInt("pi_flag") +
                        lsep );
        }
        rs.close();
    }

    /**
     * Runs one update or delete on its own statement. On the merge connection, with auto-commit
     * off, it becomes part of that transaction.
     */
    private static void doStatement( Connection conn, String strSQL ) throws SQLException {
        stdlog_.info(strSQL);
        Statement stmt = conn.createStatement();
        stmt.executeUpdate(strSQL);
        stmt.close();
    }

    /**
     * A rollback failure is logged and swallowed so that the caller can rethrow the original
     * exception.
     */
    private static void tryRollback( Connection conn, Exception e ) {
        stdlog_.error("caught exception: " + e.toString());
        try {
            stdlog_.debug("doing rollback ...");
            conn.rollback();
            stdlog_.debug("rollback done");
        }
        catch (SQLException x) {
            stdlog_.error("Error rolling back: ", x);
        }
    }

    /** this method returns true if the user has observation blocks */
    public static boolean hasObsBlocks( int userID )
            throws SQLException {
        // obs_blocks is in the other database and is reached through its qualified name.
        return testUser( userID, OB );
    }

    /** this method returns true if the user is a referee */
    public static boolean isReferee( int userID )
            throws SQLException {
        return testUser( userID, REF );
    }

    /**
     * True when at least one row of the table has this user_id; only the first row is fetched.
     */
    private static boolean testUser( int userID, String tableName )
            throws SQLException {

        Connection conn = null;
        Statement stmt = null;

        try {

            Config cfg = Config.getCfg();
            conn = ConnectionPool.getPool().acquireConnection( cfg.getUrl( ObservationBlock.getSuffix() ),
                                                               cfg.getDbUserName(),
                                                               cfg.getDbPassword() );
            stmt = conn.createStatement();

            String strSQL = "select * from " +
                            tableName +
                            " where user_id=" + userID;
            stdlog_.info(strSQL);

            ResultSet rs = stmt.executeQuery( strSQL );

            // Get the result set and instantiate the correct object
            boolean b = rs.next();

            // Close the statement and the result set
            rs.close();
            stmt.close();
            ConnectionPool.getPool().releaseConnection( conn );

            return b;
        }
        catch ( SQLException sqexc ) {
            stdlog_.error( sqexc );
            if ( conn != null ) { if ( stmt != null ) stmt.close(); ConnectionPool.getPool().releaseConnection( conn ); }
            throw sqexc;
        }

    }

}
