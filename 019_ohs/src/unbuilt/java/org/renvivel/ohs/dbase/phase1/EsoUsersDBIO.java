/*
 * Reads and edits user, affiliation and proposal records through pooled JDBC connections, using
 * static methods only. Each reader takes a connection from the shared ConnectionPool with the URL,
 * user and password from Config. It runs one or two SQL queries built by string concatenation
 * against the qualified table names in the static fields, copies the rows into arrays, Vectors or
 * Investigator, UserAffiliation and Proposal objects, then releases the connection. On
 * SQLException a reader logs it, closes the statement, releases the connection and rethrows.
 * mergeUsers is the writer: inside one transaction it first dumps the affected rows into a text
 * log through the private log helpers, then applies deletes and updates through doStatement and
 * commits, rolling back through tryRollback on failure.
 */
package org.renvivel.ohs.dbase.phase1;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import org.apache.log4j.Category;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.utilities.ConnectionPool;
import org.renvivel.ohs.utilities.SqlUtils;

public class EsoUsersDBIO
{
    public static final String cvsID_ = "$Id: EsoUsersDBIO.java,v 1.12 2003/12/11 10:32:05 jdoe Exp $";

    private static final Category stdlog_ = Category.getInstance(EsoUsersDBIO.class);
    /**
     * Resolved once, when the class loads, from Config with the ObservationBlock suffix; it only
     * qualifies the obs_blocks table in OB.
     */
    private static final String obrepDbName = org.renvivel.ohs.persistence.Config.getCfg().getDbName(
                                                                                                org.renvivel.ohs.dfs.ObservationBlock.getSuffix()
    );
    /**
     * Resolved with the ObservingRun suffix; it prefixes every table constant except OB.
     */
    private static final String opc70DbName = org.renvivel.ohs.persistence.Config.getCfg().getDbName(
                                                                                                org.renvivel.ohs.dfs.ObservingRun.getSuffix()
    );

    /**
     * Table names use the database..table form, with the owner part left empty, so one connection
     * can reach tables of either database.
     */
    private static final String OP = opc70DbName + "..obs_programmes";
    private static final String PRO = opc70DbName + "..proposed";
    private static final String EU = opc70DbName + "..eso_users";
    private static final String UA = opc70DbName + "..user_affiliations";
    private static final String CYC = opc70DbName + "..cycles";
    private static final String REF = opc70DbName + "..referees";
    private static final String EUR = opc70DbName + "..eso_users_roles";
    private static final String OB = obrepDbName + "..obs_blocks";

    /**
     * Platform line separator that ends each entry written to the merge log.
     */
    private static final String lsep = System.getProperty("line.separator");

    /**
     * @return an alphabetized array of the unique countries available in the DB 
     */    
    public static String[] getCountries() throws SQLException
    {
        // Distinct country codes from the affiliations table, sorted ascending by the database.
        return getUniqueValues("country_code", UA, true);
    }

    /**
     * @return the unique cycle labels in the OPC70 DB, in descending order
     */    
    public static String[] getCycles() throws SQLException
    {
        // Passing false appends "desc", so labels come back in the database's descending order for
        // that column.
        return getUniqueValues("label", CYC, false);
    }

    /**
     * Column and table are pasted into the SQL text as given; the callers in this class pass only
     * the fixed column names and table constants.
     */
    private static final String[] getUniqueValues(String column, String table, boolean ascending)
         throws SQLException
    {
        Connection con = null;
        Statement st = null;

        try {
            Config cfg = Config.getCfg();
            // The connection is always opened with the ObservationBlock suffix URL; the qualified
            // names in the table constants pick the database for each query.
            con = ConnectionPool.getPool().acquireConnection(
                                                             cfg.getUrl(ObservationBlock.getSuffix()),
                                                             cfg.getDbUserName(),
                                                             cfg.getDbPassword()
            );
            st = con.createStatement();
            // For example, column "label", table CYC and ascending false give "select distinct
            // label from <opc70 db>..cycles order by label desc".
            String qstr = "select distinct " + column + " from " + table + " order by " + column
                + ((ascending)? "" : " desc");
            stdlog_.info(qstr);
            ResultSet res = st.executeQuery(qstr);

            Vector v = new Vector();
            while (res.next()) {
                // res.next() advances the cursor to the next row of the results of the query

                String x = res.getString(column);

                v.addElement(x);
            }

            // On success the result set and statement are closed before the connection goes back
            // to the pool, and from here on only the local Vector is used.
            res.close();
            st.close();
            ConnectionPool.getPool().releaseConnection(con);

            // Copies the Vector into a typed array in row order; a query with no rows gives a
            // zero-length array, not null.
            String[] a = new String[v.size()];
            for (int i = 0; i < v.size(); i++) {
                a[i] = (String) v.elementAt(i);
            }
            return a;
        }
        catch (SQLException e) {
            stdlog_.error(e);
            if (con != null) {
                if (st != null) {
                    st.close();
                }
                ConnectionPool.getPool().releaseConnection(con);
            }
            throw e;
        }
    }

    /**
     * @return a sorted array of the unique PI user_id's available in the DB 
     */    
    public static int[] getUniquePIs() throws SQLException
    {
        Connection con = null;
        Statement st = null;

        try {
            Config cfg = Config.getCfg();
            con = ConnectionPool.getPool().acquireConnection(
                                                             cfg.getUrl(ObservationBlock.getSuffix()),
                                                             cfg.getDbUserName(),
                                                             cfg.getDbPassword()
            );
            st = con.createStatement();
            // A row with pi_flag=0 is treated as a PI entry, the same value getInvestigatorInfo
            // selects when piFlag is true. The count sizes the result array before the ids are
            // read.
            String qstr = "select count (distinct user_id) from " + PRO + " where pi_flag=0";
            stdlog_.info(qstr);

            // Stays null if the count query returns no row.
            int[] a = null;

            ResultSet res = st.executeQuery(qstr);
            if (res.next()) {
                int nPIs = res.getInt(1);
                stdlog_.debug("#PIs=" + nPIs);
                res.close();

                // Uses the same filter as the count query. The Statement is reused, so the first
                // result set is closed above before this query runs.
                qstr = "select distinct user_id from " + PRO + " where pi_flag=0 order by user_id";
                stdlog_.info(qstr);

                int k = 0;

                res = st.executeQuery(qstr);
                // The array length comes from the count, and k indexes the next free slot. The
                // code relies on this query returning as many rows as that count.
                a = new int[nPIs];
                while (res.next()) {

                    int uid = res.getInt("user_id");
                    a[k++] = uid;
                }
            }

            // res is the second result set when the count row was read, otherwise the first.
            res.close();
            st.close();
            ConnectionPool.getPool().releaseConnection(con);
            return a;
        }
        catch (SQLException e) {
            stdlog_.error(e);
            if (con != null) {
                if (st != null) {
                    st.close();
                }
                ConnectionPool.getPool().releaseConnection(con);
            }
            throw e;
        }
    }

    /**
     * returns a partially filled Investigator object 
     */
    public static Investigator getBasicInvestigatorInfo(int ui, String pr_year)
         throws SQLException
    {

        Connection con = null;
        Statement st = null;

        try {
            Config cfg = Config.getCfg();
            con = ConnectionPool.getPool().acquireConnection(
                                                             cfg.getUrl(ObservationBlock.getSuffix()),
                                                             cfg.getDbUserName(),
                                                             cfg.getDbPassword()
            );
            st = con.createStatement();

            // Joins users, affiliations and cycles on user id and cycle id for user ui and the
            // cycle whose label equals pr_year. pr_year goes through sqlEscapedString, while ui is
            // an int and is pasted directly.
            String qstr = "select distinct "
                + EU + ".surname, "
                + EU + ".surname_dl, "
                + EU + ".item_name, "
                + EU + ".ignored, "
                + UA + ".affiliation, "
                + UA + ".country_code, "
                + UA + ".period "
                + "from "
                + EU + ", " + UA + ", "
                + CYC + " where "
                + EU + ".id=" + ui
                + " and " + CYC + ".label=" + SqlUtils.sqlEscapedString(pr_year)
                + " and " + EU + ".id=" + UA + ".user_id"
                + " and " + CYC + ".id=" + UA + ".cycle_id";

            stdlog_.info(qstr);

            ResultSet res = st.executeQuery(qstr);

            // Created before the row check. It is returned only when a row exists, because the
            // else branch throws.
            Investigator I = new Investigator();

            // Only the first row is used. If the user has several distinct affiliation rows in
            // that cycle, the Investigator still gets a one-element affils_ Vector built from the
            // first row.
            if (res.next()) {
                String c = res.getString("country_code");

                UserAffiliation ua = new UserAffiliation();
                ua.setUserId(ui);
                ua.setCountry(c);
                ua.setCycle(pr_year);
                ua.setPeriod(res.getInt("period"));
                ua.setAffiliation(res.getString("affiliation"));

                I.affils_ = new Vector();
                I.affils_.addElement(ua);

                I.setUserId(ui);
                I.setInitials(res.getString("item_name"));
                I.setSurnameDL(res.getString("surname_dl"));
                I.setSurname(res.getString("surname"));
                I.setIgnored(res.getInt("ignored"));
            }
            else {
                // Also reached when the user exists but has no affiliation row for the cycle,
                // because the join needs one. The catch below logs, cleans up and rethrows this
                // exception.
                String msg = "User " + ui + " does not exist in the database";
                throw new SQLException(msg);
            }

            res.close();
            st.close();
            ConnectionPool.getPool().releaseConnection(con);

            return I;
        }
        catch (SQLException e) {
            stdlog_.error(e);
            if (con != null) {
                if (st != null) {
                    st.close();
                }
                ConnectionPool.getPool().releaseConnection(con);
            }
            throw e;
        }
    }

    /**
     * Returns a Vector of Proposal for the programmes of cycle pr_year in which user ui appears in
     * the proposed table. piFlag true selects rows with pi_flag=0 and false selects all others,
     * programmes whose ignored flag is nonzero are left out, and the rows are ordered by
     * proposalID.
     */
    public static Vector getInvestigatorInfo(int ui, String pr_year, boolean piFlag)
         throws SQLException
    {
        Connection con = null;
        Statement st = null;

        try {
            Config cfg = Config.getCfg();
            con = ConnectionPool.getPool().acquireConnection(
                                                             cfg.getUrl(ObservationBlock.getSuffix()),
                                                             cfg.getDbUserName(),
                                                             cfg.getDbPassword()
            );
            st = con.createStatement();

            String qstr = "select distinct "
                + OP + ".proposalID, "
                + OP + ".title "
                + "from "
                + OP + ", " + PRO + ", " + EU + ", " + CYC
                + " where "
                + EU + ".id=" + ui
                + " and " + CYC + ".label=" + SqlUtils.sqlEscapedString(pr_year)
                + " and " + EU + ".id=" + PRO + ".user_id"
                + " and " + OP + ".id=" + PRO + ".programme_id"
                + " and " + CYC + ".id=" + OP + ".cycle_id"
                + " and " + OP + ".ignored=0"
                + " and " + PRO + ".pi_flag" + (piFlag ? "=0" : "!=0")
                + " order by " + OP + ".proposalID";

            stdlog_.info(qstr);

            ResultSet res = st.executeQuery(qstr);
            Vector v = new Vector();
            while (res.next()) {
                // Only proposalID_ and title_ are set on each Proposal; no matching rows gives an
                // empty Vector.
                Proposal p = new Proposal();
                p.proposalID_ = res.getString("proposalID");
                p.title_ = res.getString("title");

                v.addElement(p);
            }

            res.close();
            st.close();
            ConnectionPool.getPool().releaseConnection(con);

            return v;
        }
        catch (SQLException e) {
            stdlog_.error(e);
            if (con != null) {
                if (st != null) {
                    st.close();
                }
                ConnectionPool.getPool().releaseConnection(con);
            }
            throw e;
        }
    }

    /**
     * Returns every affiliation row of user ui across all cycles, ordered by cycle label, with the
     * label placed in each UserAffiliation instead of the numeric cycle_id.
     */
    public static Vector getUserAffils(int ui) throws SQLException
    {
        Connection con = null;
        Statement st = null;

        try {
            Config cfg = Config.getCfg();
            con = ConnectionPool.getPool().acquireConnection(
                                                             cfg.getUrl(ObservationBlock.getSuffix()),
                                                             cfg.getDbUserName(),
                                                             cfg.getDbPassword()
            );
            st = con.createStatement();

            // user_id, label, country_code and affiliation are left unqualified; only period
            // carries the table prefix.
            String qstr = "select country_code, label, affiliation, "
                + UA + ".period "  
                + "from " + UA + ", " + CYC
                + " where user_id=" + ui
                + " and " + UA + ".cycle_id=" + CYC + ".id"
                + " order by label";
            stdlog_.info(qstr);

            ResultSet res = st.executeQuery(qstr);
            Vector v = new Vector();
            while (res.next()) {
                UserAffiliation ua = new UserAffiliation();
                ua.setUserId(ui);
                ua.setCountry(res.getString("country_code"));
                ua.setCycle(res.getString("label"));
                ua.setPeriod(res.getInt("period"));
                ua.setAffiliation(res.getString("affiliation"));

                v.addElement(ua);
            }

            res.close();
            st.close();
            ConnectionPool.getPool().releaseConnection(con);

            return v;
        }
        catch (SQLException e) {
            stdlog_.error(e);
            if (con != null) {
                if (st != null) {
                    st.close();
                }
                ConnectionPool.getPool().releaseConnection(con);
            }
            throw e;
        }
    }

    // merges users: removes the given affiliations, moves the proposals and affiliations
    // of the users in fromIds to the remaining user, then deletes those users
    public static StringBuffer mergeUsers(Investigator savedInv, int[] fromIds, Vector delAffils)
         throws SQLException
    {
        // Collects the SQL text and row dumps for the caller. It is returned only after a commit;
        // on failure the exception propagates and the log is dropped.
        StringBuffer log = new StringBuffer();
        log.append("keep eso_user: id=" + savedInv.getUserId() + lsep);

        Connection con = null;
        Statement st = null;

        try {
            Config cfg = Config.getCfg();
            con = ConnectionPool.getPool().acquireConnection(
                                                             cfg.getUrl(ObservationBlock.getSuffix()),
                                                             cfg.getDbUserName(),
                                                             cfg.getDbPassword()
            );

            // With autocommit off, every delete and update below, and the dump queries, belong to
            // one transaction that ends in the commit or in tryRollback.
            con.setAutoCommit(false); // start transaction mode
            st = con.createStatement();

            // The dumps run before any change, so the log shows the state before the merge for the
            // kept user and each removed one.
            logEsoUsers(savedInv.getUserId(), log, st);
            logEsoUsersRoles(savedInv.getUserId(), log, st);
            logUserAffiliations(savedInv.getUserId(), log, st);
            logProposed(savedInv.getUserId(), log, st);

            for (int i = 0; i < fromIds.length; i++) {
                int uid = fromIds[i];
                log.append(lsep + "delete eso_user: id=" + uid + lsep);

                logEsoUsers(uid, log, st);
                logEsoUsersRoles(uid, log, st);
                logUserAffiliations(uid, log, st);
                logProposed(uid, log, st);
            }

            String qstr;
            // fromIds must hold at least one id, because fromIds[0] is read unconditionally. An
            // empty array throws ArrayIndexOutOfBoundsException, which the SQLException catch does
            // not handle, though the finally block still releases the connection. For example,
            // {12, 34} gives idListStr "(12, 34)" and logListStr "('12', '34')".
            String idListStr = "(" + fromIds[0];
            String logListStr = "('" + fromIds[0];
            for (int i = 1; i < fromIds.length; i++) {
                idListStr += ", " + fromIds[i];
                logListStr += "', '" + fromIds[i];
            }
            idListStr += ')';
            logListStr += "')";

            // Each entry removes the affiliation row of its own user id for the cycle with its
            // label. This runs before the transfer, so those rows are gone before the remaining
            // affiliations are moved to the kept user.
            for (int i = 0; i < delAffils.size(); i++) {
                UserAffiliation ua = (UserAffiliation) delAffils.elementAt(i);

                qstr = "delete from " + UA
                    + " where user_id=" + ua.getUserId()
                    + " and cycle_id=(select id from " + CYC + " where label="
                    + SqlUtils.sqlEscapedString(ua.getCycle()) + ")";
                doStatement(con, qstr);
            }

            // transfer all proposals to user savedInv.getUserId
            qstr = "update " + PRO + " set user_id=" + savedInv.getUserId()
                + " where user_id in " + idListStr;
            doStatement(con, qstr);

            // transfer all affiliations to user savedInv.getUserId
            qstr = "update " + UA + " set user_id=" + savedInv.getUserId()
                + " where user_id in " + idListStr;
            // Proposals and affiliations are moved to the kept id before the removed users are
            // deleted, so no proposed or affiliation row keeps a removed id.
            doStatement(con, qstr);

            // update surname_dl and item_name into savedInv.getUserId's eso_user row
            qstr = "update " + EU + " set surname_dl="
                + SqlUtils.sqlEscapedString(savedInv.getSurnameDL())
                + ", item_name=" + SqlUtils.sqlEscapedString(savedInv.getInitials())
                + " where id=" + savedInv.getUserId();
            doStatement(con, qstr);

            qstr = "delete from " + EU + " where id in " + idListStr;
            doStatement(con, qstr);

            // The roles table is keyed by login and compared with the user ids as quoted strings,
            // the same way logEsoUsersRoles selects them.
            qstr = "delete from " + EUR + " where login in " + logListStr;
            doStatement(con, qstr);

            con.commit();
        }
        catch (SQLException e) {
            // rollback any previous statement
            tryRollback(con, e);
            throw e;
        }
        finally {
            // Runs after success and failure alike. It closes the statement and restores
            // autocommit so the connection goes back to the pool in its default mode. Each step
            // has its own try, so a failure there is only logged and release still happens.
            if (con != null) {
                try {
                    if (st != null) {
                        st.close();
                    }
                }
                catch (SQLException e) {
                    stdlog_.error("Error closing statement:" + e.getMessage());
                }
                try {
                    con.setAutoCommit(true);
                }
                catch (SQLException e) {
                    stdlog_.error("Error setAutoCommit(true):" + e.getMessage());
                }

                ConnectionPool.getPool().releaseConnection(con);
            }
        }

        return log;
    }

    // logs the data from eso_user, the password masked
    private static final void logEsoUsers(int ui, StringBuffer log, Statement st) throws SQLException
    {
        String qstr = "select * from " + EU + " where id=" + ui;
        stdlog_.info(qstr);
        log.append(qstr + lsep);

        ResultSet res = st.executeQuery(qstr);
        while (res.next()) {
            log.append("table eso_user: id=" + ui
                       + ", item_name=" + res.getString("item_name")
                       + ", surname=" + res.getString("surname")
                       + ", surname_dl=" + res.getString("surname_dl")
                       + ", ignored=" + res.getInt("ignored")
                       + ", referee_acronym=" + res.getString("referee_acronym")
                       + ", email=" + res.getString("email")
                       + ", panel=" + res.getString("panel")
                       + ", chair=" + res.getInt("chair")
                       + ", item_password=" + "***"
                       + ", last_mod=" + res.getInt("last_mod")
                       + ", opc_subpanel=" + res.getInt("opc_subpanel")
                       + ", opc_member=" + res.getInt("opc_member")
                       + lsep);
        }

        res.close();
    }

    private static final void logEsoUsersRoles(int ui, StringBuffer log, Statement st) throws SQLException
    {
        // The user id is quoted because login is compared as text, matching the quoted list used
        // when roles are deleted.
        String qstr = "select * from " + EUR + " where login='" + ui + '\'';
        stdlog_.info(qstr);
        log.append(qstr + lsep);

        ResultSet res = st.executeQuery(qstr);
        while (res.next()) {
            log.append("table eso_users_roles: login=" + res.getString("login")
                       + ", letters_role=" + res.getString("letters_role")
                       + lsep);
        }

        res.close();
    }

    /**
     * Dumps every affiliation row of the user, showing the numeric cycle_id rather than the cycle
     * label.
     */
    private static final void logUserAffiliations(int ui, StringBuffer log, Statement st) throws SQLException
    {
        String qstr = "select * from " + UA + " where user_id=" + ui;
        stdlog_.info(qstr);
        log.append(qstr + lsep);

        ResultSet res = st.executeQuery(qstr);
        while (res.next()) {
            log.append("table user_affiliation: user_id=" + ui
                       + ", period=" + res.getInt("period")
                       + ", country_code=" + res.getString("country_code")
                       + ", affiliation=" + res.getString("affiliation")
                       + ", cycle_id=" + res.getInt("cycle_id")
                       + ", accessed_letter=" + res.getFloat("accessed_letter")
                       + lsep);
        }

        res.close();
    }

    /**
     * Dumps the user's proposed rows with programme id and pi_flag, before they are moved to the
     * kept user.
     */
    private static final void logProposed(int ui, StringBuffer log, Statement st) throws SQLException
    {
        String qstr = "select * from " + PRO + " where user_id=" + ui;
        stdlog_.info(qstr);
        log.append(qstr + lsep);

        ResultSet res = st.executeQuery(qstr);
        while (res.next()) {
            log.append("table proposed: user_id=" + ui
                       + ", programme_id=" + res.getInt("programme_id")
                       + ", pi_flag=" + res.getInt("pi_flag")
                       + lsep);
        }

        res.close();
    }

    /**
     * Uses a new Statement on the same connection, so each update belongs to the caller's open
     * transaction. The affected row count is ignored, so an update or delete that touches zero
     * rows is not an error.
     */
    private static final void doStatement(Connection con, String qstr) throws SQLException
    {
        stdlog_.info(qstr);
        Statement st = con.createStatement();
        st.executeUpdate(qstr);
        st.close();
    }

    /**
     * A failing rollback is only logged, so the caller can still rethrow the exception that caused
     * the rollback.
     */
    private static final void tryRollback(Connection con, Exception ex)
    {
        stdlog_.error("caught exception: " + ex.toString());
        try {
            stdlog_.debug("doing rollback ...");
            con.rollback();
            stdlog_.debug("rollback done");
        }
        catch (SQLException e) {
            // NOTE: this is called from a catch block and rethrowing the exception
            //	is not possible ...
            stdlog_.error("Error rolling back: ", e);
        }
    }

    /**
     * True when obs_blocks holds at least one row for the user.
     */
    public static boolean hasObsBlocks(int ui) throws SQLException
    {
        return testUser(ui, OB);
    }

    /**
     * True when the referees table holds at least one row for the user.
     */
    public static boolean isReferee(int ui) throws SQLException
    {
        return testUser(ui, REF);
    }

    /**
     * The table name is pasted into the query and both callers pass a constant. Only the first row
     * is fetched, so the result is true when the table holds at least one row for that user_id and
     * false otherwise.
     */
    private static final boolean testUser(int ui, String table) throws SQLException
    {
        Connection con = null;
        Statement st = null;

        try {
            Config cfg = Config.getCfg();
            con = ConnectionPool.getPool().acquireConnection(
                                                             cfg.getUrl(ObservationBlock.getSuffix()),
                                                             cfg.getDbUserName(),
                                                             cfg.getDbPassword()
            );
            st = con.createStatement();

            String qstr = "select * from " + table + " where user_id=" + ui;
            stdlog_.info(qstr);

            ResultSet res = st.executeQuery(qstr);
            boolean result = res.next();

            res.close();
            st.close();
            ConnectionPool.getPool().releaseConnection(con);

            return result;
        }
        catch (SQLException e) {
            stdlog_.error(e);
            if (con != null) {
                if (st != null) {
                    st.close();
                }
                ConnectionPool.getPool().releaseConnection(con);
            }
            throw e;
        }
    }

}
