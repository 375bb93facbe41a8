package org.renvivel.ohs.dbase.phase2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.AppConfig;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.instruments.InstrumentPackage;
import org.renvivel.ohs.instruments.ZipUtils;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.utilities.ConnectionPool;
import org.renvivel.ohs.utilities.SqlUtils;

/**
 * This class contains static methods for managing
 * instrument packages, ip_periods and other
 * database interactions needed to provide the IP-maintenance facility.
 *
 * @see org.renvivel.ohs.dfs.ObservationBlock
 */
public class InstrumentPackageDBIO
{

    public final static String cvsID_ =
        "$Id: InstrumentPackageDBIO.java,v 1.30 2003/07/04 09:40:13 jdoe Exp $";

    /** Alternative functionalities: Do not extract file */
    private final static int SaveAsFile = 0;
    /** Alternative functionalities: Extract */
    private final static int SaveAndExtract = 1;
    /** Alternative functionalities: Get IP object */
    private final static int GetIPobject = 2;

    /** Code to be used for addressing any IP version */
    public final static float anyVersion = (float) -1.0;
    /** Code to be used for addressing estimates for any unassigned version */
    public final static float unassignedVersion = (float) -2.0;

    private final static Category stdlog_ = Category.getInstance(
            InstrumentPackageDBIO.class);

    /** DB name for the observation block */
    private final static String obrepDbName =
        Config.getCfg().getDbName(ObservationBlock.getSuffix());

    /** DB name for the observation run */
    private final static String opc70DbName =
        Config.getCfg().getDbName(ObservingRun.getSuffix());
        
    /** DB name for the Phase 2 system */
    private final static String phase2DbName =
        AppConfig.getAppConfig().getValue("USG.DATABASE");

    /**
     * Each table name is qualified with a database from configuration. The packages and their
     * periods live in the observation block database, and the run tables live in the observing run
     * database.
     */
    private final static String IP = obrepDbName + "..instrument_packages";
    private final static String IPP = obrepDbName + "..ip_periods";

    private final static String SR = opc70DbName + "..sched_rep";
    private final static String OR = opc70DbName + "..obs_runs";
    private final static String OP = opc70DbName + "..obs_programmes";
    private final static String PR = opc70DbName + "..proposed";
    private final static String EU = opc70DbName + "..eso_users";
    private final static String RS = phase2DbName + "..run_states";

    // -- PUBLIC METHODS ---------------------------------------------------------

    /**
     * Retrieves the list of all instruments for which an IP exists.
     *
     * @return instrument names
     * @exception SQLException
     */
    public static String[] getInstruments()
            throws SQLException
    {

        String cmd;
        Connection conn = null;
        ResultSet rslt;
        String s;
        Statement stmt = null;
        Vector v;

        try
        {
            // acquire connection to database
            Config c = Config.getCfg();
            conn = ConnectionPool.getPool().acquireConnection(c.getUrl(
                        ObservationBlock.getSuffix()), c.getDbUserName(),
                                                              c.getDbPassword());
            stmt = conn.createStatement();

            // retrieve the list of instruments
            cmd = "select distinct inst_name from " + IP;
            stdlog_.debug(cmd);
            rslt = stmt.executeQuery(cmd);
            v = new Vector();
            while (rslt.next())
            {
                // Appending "" turns a NULL column into the text "null" rather than null, so trim
                // is always safe. The same idiom is used in getIPInternal.
                s = rslt.getString("inst_name") + "";
                s = s.trim();
                v.addElement(s);
                stdlog_.debug("found: " + s);
            }
            rslt.close();
            stmt.close();
            ConnectionPool.getPool().releaseConnection(conn);
        }
        catch (SQLException e)
        {
            s = "getInstruments(): " + e.getMessage();
            stdlog_.error(s);
            // release connection before rethrowing it
            if (conn != null)
            {
                stmt.close();
                ConnectionPool.getPool().releaseConnection(conn);
            }
            throw e;
        }

        // convert vector to string array and exit
        // Note: if not such instruments, the method will return an empty array
        String[] ss = new String[v.size()];
        v.copyInto(ss);
        return ss;
    }

    /**
     * Inserts an entry into the database.
     *
     * @param table database table to be used
     * @param keyString list of columns into which data is to be inserted
     * @param valueString list of values to be inserted
     * @return <code>true</code> if successful
     */
    public static boolean insertRow(String table, String keyString,
                                    String valueString)
    {

        boolean success = true;
        Connection conn = null;

        try
        {
            // acquire connection to database
            Config c = Config.getCfg();
            conn = ConnectionPool.getPool().acquireConnection(c.getUrl(
                        ObservationBlock.getSuffix()), c.getDbUserName(),
                                                              c.getDbPassword());
            // The table name and both lists are put into the SQL exactly as given. Callers must
            // pass already quoted and escaped values.
            String cmd = "insert into " + obrepDbName + ".." + table + " ("
                + keyString + ") values (" + valueString + ")";
            stdlog_.debug(cmd);
            Statement stmt = conn.createStatement();
            stmt.executeUpdate(cmd);
            stmt.close();
        }
        catch (SQLException e)
        {
            success = false;
            stdlog_.error("Failed to insert: " + e.getMessage());
        }
        finally
        {
            if (conn != null)
            {
                ConnectionPool.getPool().releaseConnection(conn);
            }
        }
        return success;
    }

    /**
     * Executes all SQL commands in the passed vector as one transaction.
     *
     * @param cmds each entry must contain one SQL command
     * @exception SQLException
     */
    public static void executeCmds(Vector cmds)
            throws SQLException
    {

        Connection conn = null;

        try
        {
            // acquire connection to database
            Config c = Config.getCfg();
            conn = ConnectionPool.getPool().acquireConnection(c.getUrl(
                        ObservationBlock.getSuffix()), c.getDbUserName(),
                                                              c.getDbPassword());
            // Autocommit must be restored before release, because pooled connections are reused by
            // other callers that expect it on.
            conn.setAutoCommit(false);
            // execute all commands: will be performed as one transaction
            for (int i = 0; i < cmds.size(); i++)
            {
                String cmd = (String) cmds.elementAt(i);
                stdlog_.debug(cmd);
                Statement stmt = conn.createStatement();
                stmt.executeUpdate(cmd);
                stmt.close();
            }
            conn.commit();
            stdlog_.debug("all SQL commands executed");

        }
        catch (SQLException e)
        {
            // Rollback is attempted and any failure is only logged, so the caller always sees the
            // original exception.
            tryRollback(conn, e);
            // rethrow the original exception
            throw e;

        }
        finally
        {
            // release connection
            if (conn != null)
            {
                // set autocommit back to true
                try
                {
                    conn.setAutoCommit(true);
                    stdlog_.debug("setAutoCommit: true");
                }
                catch (SQLException e)
                {
                    stdlog_.error("Error setAutoCommit(true):" + e.getMessage());
                }
                ConnectionPool.getPool().releaseConnection(conn);
            }
        }
    }

    /**
     * Inserts an instrument package into the database.
     *
     * @param instName instrument name
     * @param version version number
     * @param addedBy the person to be registered as the one who created this version
     * @param addedDate the date to be registered
     * @param comment
     * @param ipFile which must have the zipped package inside
     * @param periods array containing all period for which this version is valid
     * @exception SQLException
     * @exception FileNotFoundException
     */
    public static void insertIP(String instName, float version, String addedBy,
                                int addedDate, String comment, File ipFile,
                                int[] periods)
            throws SQLException, FileNotFoundException
    {

        Connection conn = null;

        try
        {

            // acquire connection to database
            Config c = Config.getCfg();
            conn = ConnectionPool.getPool().acquireConnection(c.getUrl(
                        ObservationBlock.getSuffix()), c.getDbUserName(),
                                                              c.getDbPassword());
            // Autocommit is turned off so the package row and its period rows commit or roll back
            // as one unit. The finally block turns it back on before the connection returns to the
            // pool, which shares it.
            conn.setAutoCommit(false);

            // ---- insert instrument_packages entry
            String cmd = "insert into " + IP + " (inst_name, version, added_by"
                + ", added_date, comment, inst_package) values ("
                + SqlUtils.sqlEscapedString(instName)
                + ", " + version + ", "
                + SqlUtils.sqlEscapedString(addedBy) + ", " + addedDate + ", "
                + SqlUtils.sqlEscapedString(comment) + ", ?)";
            stdlog_.debug(cmd);
            PreparedStatement pStm = conn.prepareStatement(cmd);
            // The blob length is passed as an int, so files of 2 GB or more would have their
            // length truncated. The stream stays open until the statement runs.
            pStm.setBinaryStream(1, new FileInputStream(ipFile),
                                 (int) ipFile.length());
            pStm.executeUpdate();
            pStm.close();

            // ---- insert ip_periods
            for (int i = 0; i < periods.length; i++)
            {
                cmd = "insert into " + IPP
                    + " (inst_name, version, period) values ("
                    + SqlUtils.sqlEscapedString(instName)
                    + ", " + version + ", " + periods[i] + ")";
                stdlog_.debug(cmd);
                Statement stmt = conn.createStatement();
                stmt.executeUpdate(cmd);
                stmt.close();
            }

            conn.commit();
            stdlog_.debug("insertIP: success");

        }
        catch (SQLException e)
        {
            tryRollback(conn, e);
            // rethrow the original exception
            throw e;

        }
        catch (FileNotFoundException e)
        {
            tryRollback(conn, e);
            // rethrow the original exception
            throw e;

        }
        finally
        {
            // release connection
            if (conn != null)
            {
                // set autocommit back to true
                try
                {
                    conn.setAutoCommit(true);
                    stdlog_.debug("setAutoCommit: true");
                }
                catch (SQLException e)
                {
                    stdlog_.error("Error setAutoCommit(true):" + e.getMessage());
                }
                ConnectionPool.getPool().releaseConnection(conn);
            }
        }
    }

    /**
     * Modifies an instrument package.
     * If periods are given the old links will be removed/replaced
     * with those indicated by the caller
     *
     * @param instName instrument name
     * @param version version number
     * @param addedBy the person to be registered as the one who changed this IP
     * @param comment
     * @param periods if not null, removes old links to ip_periods
     * and creates the given ones.
     * @exception SQLException
     */
    public static void updateIP(String instName, float version, String addedBy,
                                String comment, int[] periods)
            throws SQLException
    {

        Connection conn = null;

        try
        {

            // acquire connection to database
            Config c = Config.getCfg();
            conn = ConnectionPool.getPool().acquireConnection(c.getUrl(
                        ObservationBlock.getSuffix()), c.getDbUserName(),
                                                              c.getDbPassword());
            // As in insertIP, the update and the replacement of the period links form one
            // transaction.
            conn.setAutoCommit(false);

            // ---- update instrument_packages entry
            String cmd = "update " + IP + " set added_by="
                + SqlUtils.sqlEscapedString(addedBy) + ", comment="
                + SqlUtils.sqlEscapedString(comment) + " where inst_name="
                + SqlUtils.sqlEscapedString(instName) + " and version=" + version;
            stdlog_.debug(cmd);
            Statement stmt = conn.createStatement();
            stmt.executeUpdate(cmd);
            stmt.close();

            // if periods are available, replace links
            if (periods != null)
            {
                // delete existing
                cmd = "delete from " + IPP + " where inst_name="
                    + SqlUtils.sqlEscapedString(instName)
                    + " and version=" + version;
                stdlog_.debug(cmd);
                stmt = conn.createStatement();
                stmt.executeUpdate(cmd);
                stmt.close();

                // insert periods
                String ss = SqlUtils.sqlEscapedString(instName) + ", "
                    + version + ", ";
                for (int i = 0; i < periods.length; i++)
                {
                    cmd = "insert into " + IPP
                        + " (inst_name, version, period) values (" + ss
                        + periods[i] + ")";
                    stdlog_.debug(cmd);
                    stmt = conn.createStatement();
                    stmt.executeUpdate(cmd);
                    stmt.close();
                }
            }

            conn.commit();
            stdlog_.debug("updateIP: success");

        }
        catch (SQLException e)
        {
            tryRollback(conn, e);
            // rethrow the original exception
            throw e;

        }
        finally
        {
            // release connection
            if (conn != null)
            {
                // set autocommit back to true
                try
                {
                    conn.setAutoCommit(true);
                    stdlog_.debug("setAutoCommit: true");
                }
                catch (SQLException e)
                {
                    stdlog_.error("Error setAutoCommit(true):" + e.getMessage());
                }
                ConnectionPool.getPool().releaseConnection(conn);
            }
        }
    }

    /**
     * Tries to roll back the active transaction in the db.
     *
     * @param conn active connection
     * @param e exception which has caused the rollback
     */
    private static void tryRollback(Connection conn, Exception e)
    {

        String s = "caught exception: " + e.getMessage();
        stdlog_.error(s);
        // conn is null if acquiring the connection itself failed; there is nothing to roll back.
        try
        {
            if (conn == null)
            {
                return;
            }
            conn.rollback();
            stdlog_.debug("rollback done");
        }
        catch (SQLException e1)
        {
            s = "Error rolling back: " + e1.getMessage();
            stdlog_.error(s);
        }
    }

    /**
     * Delete an instrument package entry, together with it IP-periods entries.
     *
     * @param instName instrument name
     * @param version version of the IP to be deleted
     * @return <code>true</code> if it was deleted successfully
     */
    public static boolean deleteIP(String instName, float version)
    {

        boolean success = true;
        Connection conn = null;

        stdlog_.debug("delete IP: " + instName + " v" + version);

        try
        {
            // acquire connection to database
            Config c = Config.getCfg();
            conn = ConnectionPool.getPool().acquireConnection(c.getUrl(
                        ObservationBlock.getSuffix()), c.getDbUserName(),
                                                              c.getDbPassword());
            String cmd;
            // The two deletes run in autocommit mode, not in one transaction. Periods are removed
            // first, so a failure on the second delete leaves the package row without its periods.
            Statement stmt = conn.createStatement();

            // delete IP-periods
            cmd = "delete from " + IPP + " where inst_name = "
                + SqlUtils.sqlEscapedString(instName)
                + " and version = " + version;
            stdlog_.debug(cmd);
            int del1 = stmt.executeUpdate(cmd);

            // delete instrument package
            cmd = "delete from " + IP + " where inst_name ="
                + SqlUtils.sqlEscapedString(instName)
                + " and version = " + version;
            stdlog_.debug(cmd);
            int del2 = stmt.executeUpdate(cmd);

            // The counts are only logged. Deleting a version that does not exist still returns
            // true.
            stdlog_.debug("del1=" + del1 + ", del2=" + del2);

            stmt.close();

        }
        catch (SQLException e)
        {
            success = false;
            stdlog_.error("Failed to delete IP: " + e.getMessage());
        }
        finally
        {
            if (conn != null)
            {
                ConnectionPool.getPool().releaseConnection(conn);
            }
        }
        return success;
    }

    /**
     * Check if a given IP version exists in the database.
     *
     * @param instName instrument name
     * @param version version number
     * @return <code>true</code> if it exists
     * @exception SQLException
     */
    public static boolean checkDuplicateIP(String instName, float version)
            throws SQLException
    {

        String cmd;
        boolean exists;
        Connection conn = null;
        ResultSet rslt;
        Statement stmt = null;

        try
        {
            // acquire connection to database
            Config c = Config.getCfg();
            conn = ConnectionPool.getPool().acquireConnection(c.getUrl(
                        ObservationBlock.getSuffix()), c.getDbUserName(),
                                                              c.getDbPassword());
            stmt = conn.createStatement();

            // look up the entry for this instrument and version
            cmd = "select * from " + IP + " where inst_name = "
                + SqlUtils.sqlEscapedString(instName)
                + " and version = " + version;
            stdlog_.debug(cmd);
            rslt = stmt.executeQuery(cmd);
            // Only the presence of a first row is checked. The result set is never read further
            // and is closed together with the statement.
            exists = rslt.next();
        }
        finally
        {
            if (conn != null)
            {
                stmt.close();
                ConnectionPool.getPool().releaseConnection(conn);
            }
        }

        return exists;
    }

    /**
     * Retrieves the comment, date added, added_by fields and the
     * binary package from the db for the given IP.
     *
     * @param instName instrument name
     * @param version version number
     * @return IP object to be filled
     * @exception SQLException
     * @exception IOException
     */
    public static InstrumentPackage getIP(String instName, float version)
            throws SQLException, IOException
    {
        return getIPInternal(instName, version, null, GetIPobject, null);
    }

    /**
     * Retrieves a file containing the zip file with the IP
     * and files in it, if requested.
     *
     * @param instName instrument name
     * @param version version number
     * @param fileName for output file
     * @param extract indicates if the zip file has to be extracted locally.
     * @return zip file name
     * @exception SQLException
     * @exception IOException
     */
    public static String getIP(String instName, float version, String fileName,
                             boolean extract)
            throws SQLException, IOException
    {
        return getIP(instName, version, fileName, extract, null);
    }

    /**
     * Retrieves a file containing the zip file with the IP
     * and files in it, if requested, using connection
     * passed as an argument.
     *
     * @param instName instrument name
     * @param version version number
     * @param fileName for output file
     * @param extract indicates if the zip file has to be extracted locally.
     * @param conn connection object for retrieving the IP file
     * @return zip file name
     * @exception SQLException
     * @exception IOException
     */
    public static String getIP(String instName, float version, String fileName,
                               boolean extract,
                               Connection conn)
            throws SQLException, IOException
    {
        return getIPInternal(instName, version, fileName, extract ?
                             SaveAndExtract : SaveAsFile, conn).getComment();
    }

    /**
     * Get the binary data from a stored instrument package.
     * 
     * @param instName
     * @param version
     * @return zip-archive
     * @throws SQLException
     * @throws IOException
     */
    public static byte[] getIPData(String instName, float version)
        throws SQLException, IOException {
        return getIPInternal(instName, version, null, GetIPobject, null).getInstPackageFile();
    }
    
    /**
     * Retrieves the comment, date added, and added_by fields from the db
     * for the given IP.
     * Depending on the alternative functionality invoked, the IP file
     * will instead be retrieved and saved locally. If requested,
     * it will also be extracted; the generated name of the zip-archive
     * is then returned as the <i>comment</i> field of the IP object.
     *
     * @param instName instrument name
     * @param version version number
     * @param fileName for output file
     * @param mode indicates which alternative functionality to use:
     *  to save the IP as a file, to extract it, or simply to retrieve
     *  the comment and added_by/date fields
     * @param conn connection object for retrieving the IP file,
     *   can be <code>null</code> in which case it will be acquired
     *   by this method
     * @return IP object
     * @exception SQLException
     * @exception IOException
     */
    protected static InstrumentPackage getIPInternal(String instName,
                                                     float version, String fileName,
                                                     int mode, Connection conn)
            throws SQLException, IOException
    {

        String cmd;
        boolean openedConn = false;
        ResultSet rslt;
        Statement stmt = null;

        // The package object is created before the query. In file modes only its comment is
        // filled, with the generated zip name, and getIP(..., extract) returns that name.
        InstrumentPackage ip = new InstrumentPackage(instName, version);

        try
        {
            // A caller-supplied connection is used but never released here. Only a connection
            // opened by this method is returned to the pool, and openedConn tracks which case
            // applies.
            if (conn == null) // no connection was passed to the method
            {
                // acquire connection to database
                Config c = Config.getCfg();
                conn =
                    ConnectionPool.getPool().acquireConnection(c.getUrl(
                        ObservationBlock.getSuffix()), c.getDbUserName(),
                                                               c.getDbPassword());
                openedConn = true;
            }
            stmt = conn.createStatement();

            // find out the size of instrument package for this instrument
            cmd = "select max(datalength(inst_package)) from " + IP
                + " where inst_name = " + SqlUtils.sqlEscapedString(instName)
                + " and version = " + version;
            stdlog_.debug(cmd);
            rslt = stmt.executeQuery(cmd);
            int max = 0;
            // Aggregate queries return a single row, so the loop runs at most once. A NULL maximum
            // (no matching rows) is read by getInt as 0.
            while (rslt.next())
            {
                max = rslt.getInt(1);
            }
            rslt.close();

            // adjust data transfer limits acordingly
            cmd = "set textsize " + max;
            stdlog_.debug(cmd);
            stmt.execute(cmd);

            // retrieve the IP entry for this instrument and version
            cmd = "select added_by, added_date, comment, inst_package from " +
                IP + " where inst_name = " + SqlUtils.sqlEscapedString(instName) +
                " and version = " + version;
            stdlog_.debug(cmd);
            rslt = stmt.executeQuery(cmd);
            // Only the first matching row is used. A missing row becomes an SQLException, so
            // callers never get an empty package back.
            if (rslt.next())
            {
                switch (mode)
                {
                case SaveAsFile:
                case SaveAndExtract:

                    int dateIP = rslt.getInt("added_date");

                    // retrieve the blob
                    InputStream is = rslt.getBinaryStream("inst_package");

                    // adjust file name
                    String fromVers = version + "000.000";
                    // Keeps the version up to two decimals for the file name: 1.5f becomes
                    // "1.5000.000" and is cut to "1.50". The "000.000" padding means a whole
                    // version such as 2.0f still yields "2.00", because its string "2.0" gets
                    // padding after it.
                    String s = fromVers.substring(0, fromVers.indexOf('.') + 3);
                    String zipFile = instName + "-" + s + "-" + dateString(dateIP) +
                        ".zip";
                    stdlog_.debug("zipFile=" + zipFile);
                    ip.setComment(zipFile);

                    // extract it
                    try
                    {
                        // The last argument controls whether the archive is also unpacked. When
                        // false, the zip is only written out under fileName and zipFile.
                        ZipUtils.extract(is, fileName, zipFile,
                                         mode == SaveAndExtract);
                    }
                    catch (IOException e)
                    {
                        stdlog_.error("zip-extract error: " + e.getMessage());
                        throw e;
                    }
                    break;
                    // end of SaveAsFile/SaveAndExtract mode

                case GetIPobject:

                    ip.setAddedBy((rslt.getString("added_by") + "").trim());
                    // The date column is read as a long here, but as an int when building file
                    // names.
                    ip.setDateAdded(rslt.getLong("added_date"));
                    ip.setComment((rslt.getString("comment") + "").trim());
                    ip.setInstPackageFile(rslt.getBytes("inst_package"));
                    break;

                default:
                    // Only the three mode constants are valid. Any other value fails here, after
                    // the query has already run.
                    throw new IOException("Unknown processing code: " + mode);
                }
                rslt.close();
                stmt.close();

            }
            else
            {
                throw new SQLException("Instrument Package for " + instName +
                                       " v" + version +
                                       " not found in the database");
            }

            // release the connection, if necessary
            if (openedConn)
            {
                ConnectionPool.getPool().releaseConnection(conn);
            }

        }
        catch (SQLException e)
        {
            cmd = "getIP(): " + e.getMessage();
            stdlog_.error(cmd);
            // release connection before rethrowing it
            if (conn != null)
            {
                stmt.close();
                if (openedConn)
                {
                    ConnectionPool.getPool().releaseConnection(conn);
                }
            }
            throw e;
        }
        catch (IOException e)
        {
            if (conn != null)
            {
                stmt.close();
                if (openedConn)
                {
                    ConnectionPool.getPool().releaseConnection(conn);
                }
            }
            throw e;
        }

        return ip;
    }

    /**
     * Retrieves the list of periods for which this instrument package is valid.
     *
     * @param instName instrument name
     * @param version version
     * @return ips periods valid for this version
     * @exception SQLException
     */
    public static Vector getPeriods(String instName, float version)
            throws SQLException
    {

        String cmd;
        Connection conn = null;
        ResultSet rslt;
        Statement stmt = null;
        Vector v = new Vector();

        try
        {
            // acquire connection to database
            Config c = Config.getCfg();
            conn = ConnectionPool.getPool().acquireConnection(c.getUrl(
                        ObservationBlock.getSuffix()), c.getDbUserName(),
                                                              c.getDbPassword());
            stmt = conn.createStatement();

            // retrieve the periods
            cmd = "select period from " + IPP + " where inst_name = "
                + SqlUtils.sqlEscapedString(instName)
                + " and version = " + version;
            stdlog_.debug(cmd);
            rslt = stmt.executeQuery(cmd);
            while (rslt.next())
            {
                v.addElement(new Integer(rslt.getInt(1)));
            }
            rslt.close();
            stmt.close();
            ConnectionPool.getPool().releaseConnection(conn);

        }
        catch (SQLException e)
        {
            String s = "getIP(): " + e.getMessage();
            stdlog_.error(s);
            // release connection before rethrowing it
            if (conn != null)
            {
                stmt.close();
                ConnectionPool.getPool().releaseConnection(conn);
            }
            // rethrow the exception
            throw e;
        }

        return v;
    }

    /**
     * Retrieves the lis of IP versions for a given instrument and period.
     *
     * @param instName instrument name
     * @param period proposal time window period number
     * @return ip versions
     * @exception SQLException
     */
    public static Vector getIPversions(String instName, int period)
            throws SQLException
    {

        String cmd;
        Connection conn = null;
        ResultSet rslt;
        Statement stmt = null;
        Vector v = new Vector();

        try
        {
            // acquire connection to database
            Config c = Config.getCfg();
            conn = ConnectionPool.getPool().acquireConnection(c.getUrl(
                        ObservationBlock.getSuffix()), c.getDbUserName(),
                                                              c.getDbPassword());
            stmt = conn.createStatement();

            // retrieve the versions
            cmd = "select distinct version from " + IPP + " where inst_name = "
                + SqlUtils.sqlEscapedString(instName) + " and period = " + period;
            stdlog_.debug(cmd);
            rslt = stmt.executeQuery(cmd);
            while (rslt.next())
            {
                v.addElement(new Float(rslt.getFloat(1)));
            }
            rslt.close();
            stmt.close();
            ConnectionPool.getPool().releaseConnection(conn);

        }
        catch (SQLException e)
        {
            String s = "getIP(): " + e.getMessage();
            stdlog_.error(s);
            // release connection before rethrowing it
            if (conn != null)
            {
                stmt.close();
                ConnectionPool.getPool().releaseConnection(conn);
            }
            // rethrow the exception
            throw e;
        }
        return v;
    }

    /**
     * Retrieves all versions in the IP database for a given instrument.
     *
     * @param instName instrument name
     * @return ip versions
     * @exception SQLException
     */
    public static Vector getAllIPversions(String instName)
            throws SQLException
    {

        String cmd;
        Connection conn = null;
        ResultSet rslt;
        Statement stmt = null;
        Vector v = new Vector();

        try
        {
            // acquire connection to database
            Config c = Config.getCfg();
            conn = ConnectionPool.getPool().acquireConnection(c.getUrl(
                        ObservationBlock.getSuffix()), c.getDbUserName(),
                                                              c.getDbPassword());
            stmt = conn.createStatement();

            // retrieve the versions
            cmd = "select distinct version from " + IP + " where inst_name = " +
                SqlUtils.sqlEscapedString(instName);
            stdlog_.debug(cmd);
            rslt = stmt.executeQuery(cmd);
            while (rslt.next())
            {
                v.addElement(new Float(rslt.getFloat(1)));
            }
            rslt.close();
            stmt.close();
            ConnectionPool.getPool().releaseConnection(conn);

        }
        catch (SQLException e)
        {
            String s = "getIP(): " + e.getMessage();
            stdlog_.error(s);
            // release connection before rethrowing it
            if (conn != null)
            {
                stmt.close();
                ConnectionPool.getPool().releaseConnection(conn);
            }
            // rethrow the exception
            throw e;
        }
        return v;
    }

    /**
     * Builds a date string for file names from a UNIX timestamp.
     *
     * @param secs UNIX timestamp
     * @return date string with the format <yyyymmdd>
     */
    private static String dateString(int secs)
    {

        Calendar c = Calendar.getInstance();
        // The multiplication is done in long because secs * 1000 would overflow an int for any
        // timestamp past about 24 days.
        c.setTime(new Date((long) secs * 1000));
        // make sure that month and dates always have two digits
        int d = c.get(Calendar.DATE);
        int m = c.get(Calendar.MONTH);
        int y = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so January comes back as 0. The digit padding below turns
        // 2003, month 7, day 4 into "20030704".
        m++; // zero-based
        String ms = m < 10 ? "0" : "";
        String ds = d < 10 ? "0" : "";

        String s = y + ms + m + ds + d;
        stdlog_.debug("dateStr=" + s);
        return s;
    }

    /**
     * Get the default version number.
     * 
     * @param instName instrument name
     * @param period period
     * @return default IP version
     * @throws SQLException
     */
    public static float getDefaultIP(String instName, int period)
        throws SQLException {
        Config c = Config.getCfg();
        return getDefaultIP(instName, period,
                            c.getUrl(ObservationBlock.getSuffix()),
                            c.getDbUserName(),
                            c.getDbPassword());
    }

    /**
     * Get the default version number.
     * 
     * @param instName instrument name
     * @param period period
     * @param dbUrl
     * @param dbUser
     * @param dbPwd
     * @return default IP version
     * @throws SQLException
     */
    public static float getDefaultIP(String instName, int period,
                                     String dbUrl, String dbUser, String dbPwd)
            throws SQLException {

        Connection conn = null;
        // The result stays anyVersion if the query returns no row.
        float ipVers = anyVersion;
        PreparedStatement pStmt = null;

        try {
            // acquire connection to database
            conn = ConnectionPool.getPool().acquireConnection(dbUrl,
                                                              dbUser,
                                                              dbPwd);
            // This is the only query built with bind parameters. The connection details come from
            // the caller, so other databases can be queried, but the table name still uses the
            // ip_periods name from configuration.
            String cmd = "select MAX(version) from " + IPP + " where " +
                "(inst_name = ? and period = ?)";
            stdlog_.debug(cmd);
            pStmt = conn.prepareStatement(cmd);
            pStmt.setString(1, instName);
            pStmt.setInt(2, period);
            ResultSet rslt = pStmt.executeQuery();
            if (rslt.next()) {
                ipVers = rslt.getFloat(1);
                // MAX over no matching rows yields NULL, which getFloat returns as 0. That case,
                // and a stored 0.0 version, are both reported as -1 (anyVersion). Callers cannot
                // tell a real 0.0 default from "none".
                if (ipVers == (float) 0.) {
                    ipVers = (float) -1.;
                }
            }
        } finally {
            if (conn != null) {
                pStmt.close();
                ConnectionPool.getPool().releaseConnection(conn);
            }
        }

        return ipVers;
    }

    /**
     * Retrieves all entries for proposals and/or runs affected by the
     * IP-maintenance operation in a database query.
     * If periods is neither <code>null</code> nor empty,
     * only runs/proposals for the given periods will be retained.
     *
     * @param instName
     * @param version
     * @param periods
     * @return runs / proposals which are affected
     * @exception SQLException
     */
    public static Vector getObsRuns(String instName, float version,
                             int[] periods)
            throws SQLException
    {

        String cmd;
        Connection conn = null;
        ResultSet rslt;
        Statement stmt = null;
        Vector v = new Vector();

        stdlog_.debug("IPdbio.getObsRuns: " + instName + " v" + version);

        try
        {
            // acquire connection to database
            Config c = Config.getCfg();
            conn = ConnectionPool.getPool().acquireConnection(c.getUrl(
                        ObservationBlock.getSuffix()), c.getDbUserName(),
                                                              c.getDbPassword());
            stmt = conn.createStatement();

            // retrieve the obs runs with valid entries
            StringBuffer sCmd = new StringBuffer(1000);
            sCmd.append("select distinct " + SR + ".id, inst, ipversion, " +
                        SR + ".period, " + SR + ".progid, " +
                        "email_address, item_name, surname_dl, email, run_state ");
            sCmd.append("from " + SR + ", " + OR +
                        ", " + OP + ", " + PR +
                        ", " + EU + ", " + RS + " ");
            sCmd.append("where " + OR + ".id = " + SR + ".run_id and " +
                        OP + ".id = " + OR + ".programme_id and " +
                        OP + ".id = " + PR + ".programme_id and " +
                        EU + ".id = " + PR + ".user_id and " +
                        OR + ".id *=" + RS + ".run_id and " +
                        "pi_flag=0 and " +
                        "published=1 and " +
                        "inst = " + SqlUtils.sqlEscapedString(instName));
            // Here version selects the filter. A value of 0 or more matches that exact version.
            // unassignedVersion (-2) matches runs with no version. Any other negative value, such
            // as anyVersion (-1), adds no version filter.
            if (version >= 0)
            {
                sCmd.append(" and ipversion = " + version);
            } else if (version == unassignedVersion)
            {
                sCmd.append(" and ipversion is Null");
            } // otherwise, any IP is OK!

            // add select on periods, if given
            if (periods != null && periods.length > 0)
            {
                // The period list is built only from ints, so it needs no escaping. The first
                // element is written before the loop so that commas fall between entries.
                sCmd.append(" and " + SR + ".period in (" + periods[0]);
                for (int i = 1; i < periods.length; i++)
                {
                    sCmd.append(", " + periods[i]);
                }
                sCmd.append(")");
            }
            // Results are ordered by programme and run id, so runs of the same programme sit next
            // to each other.
            sCmd.append(" order by " + SR + ".progid, " + SR + ".id");

            stdlog_.debug(sCmd);

            rslt = stmt.executeQuery(sCmd.toString());

            while (rslt.next())
            {
                AffectedObsRun run = new AffectedObsRun();
                run.id_ = rslt.getInt("id");
                run.period_ = rslt.getInt("period");
                run.obsRunName_ = rslt.getString("progid");
                run.piInitial_ = rslt.getString("item_name");
                run.piName_ = rslt.getString("surname_dl");
                run.emailEU_ = rslt.getString("email");
                run.emailOP_ = rslt.getString("email_address");
                run.runState_ = rslt.getString("run_state");
                run.instrument_ = rslt.getString("inst");
                run.ipVersion_ = rslt.getFloat("ipversion");
                // a missing version is mapped to -1
                if (rslt.wasNull())
                    run.ipVersion_ = (float) -1.;

                v.addElement(run);
            }
            rslt.close();
            stmt.close();
            ConnectionPool.getPool().releaseConnection(conn);

        }
        catch (SQLException e)
        {
            String s = "getObsRuns(): " + e.getMessage();
            stdlog_.error(s);
            // release connection before rethrowing it
            if (conn != null)
            {
                stmt.close();
                ConnectionPool.getPool().releaseConnection(conn);
            }
            // rethrow the exception
            throw e;
        }
        return v;
    }

    /**
     * Update a set of obs_run ids with a new IP version, as given in the arrays.
     *
     * @param ids obs_run ids
     * @param versions new IP versions
     * @exception SQLException
     */
    public static void updateObsRunsIpVersions(int[] ids, float[] versions)
            throws SQLException
    {

        Connection conn = null;

        try
        {

            // acquire connection to database
            Config c = Config.getCfg();
            conn = ConnectionPool.getPool().acquireConnection(c.getUrl(
                        ObservationBlock.getSuffix()), c.getDbUserName(),
                                                              c.getDbPassword());

            conn.setAutoCommit(false);

            // update all entries
            String cmd;
            Statement stmt;
            // The versions array is indexed in step with ids, so it must be at least as long as
            // ids or the loop throws. All updates commit together or are rolled back.
            for (int i = 0; i < ids.length; i++)
            {
                // A negative version clears the run's assignment by writing null. This mirrors the
                // -1 that readers of ipversion return for NULL.
                String ss = versions[i] < 0 ? "null" : versions[i] + "";
                cmd = "update " + SR + " set ipversion=" + ss + " where id=" +
                    ids[i];
                stdlog_.debug(cmd);
                stmt = conn.createStatement();
                stmt.executeUpdate(cmd);
                stmt.close();
            }

            conn.commit();
            stdlog_.debug("updateObsRunsIpVersions: success");

        }
        catch (SQLException e)
        {
            tryRollback(conn, e);
            // rethrow the original exception
            throw e;

        }
        finally
        {
            // release connection
            if (conn != null)
            {

                // set autocommit back to true
                try
                {
                    conn.setAutoCommit(true);
                    stdlog_.debug("setAutoCommit: true");
                }
                catch (SQLException e)
                {
                    stdlog_.error("Error setAutoCommit(true):" + e.getMessage());
                }
                ConnectionPool.getPool().releaseConnection(conn);
            }
        }
    }

    /**
     * Lists the published runs whose IP is missing:
     * <UL>
     * <LI>runs with an IP version that has no entry in the IP table,</LI>
     * <LI>runs without IP version before the IP version start period
     * whose instrument has no 0.0 IP.</LI>
     * </UL>
     *
     * @param sameVersions
     * @return list of the missing IPs
     * @throws SQLException
     */
    public static Vector getMissingIPs(boolean sameVersions)
        throws SQLException
    {
        return getMissingIPs(sameVersions, null);
    }

    /**
     * Lists the published runs whose IP is missing:
     * <UL>
     * <LI>runs with an IP version that has no entry in the IP table,</LI>
     * <LI>runs without IP version before the IP version start period
     * whose instrument has no 0.0 IP.</LI>
     * </UL>
     *
     * @param sameVersions if <code>true</code>, only distinct
     * (instrument, version) pairs are returned, otherwise also run and period
     * @param excludedInsts list of instruments to exclude
     * @return list of the missing IPs
     * @throws SQLException
     */
    public static Vector getMissingIPs(boolean sameVersions, Vector excludedInsts)
        throws SQLException
    {
        stdlog_.debug("IPdbio.getMissingIPs");

        String cmd;
        Connection conn = null;
        ResultSet rslt;
        Statement stmt = null;

        // get insts not to check in the 'missing' query
        boolean first = false;
        StringBuffer excluded = new StringBuffer();
        if (excludedInsts != null) {
            for (Enumeration e = excludedInsts.elements(); e.hasMoreElements(); ) {
                String instName = (String) e.nextElement();
                if (instName != null && instName.length() > 0) {
                    if (first) {
                        excluded.append(", ");
                    } else {
                        first = true;
                    }
                    excluded.append(SqlUtils.sqlEscapedString(instName));
                }
            }
        }

        try
        {

            // acquire connection to database
            Config c = Config.getCfg();
            conn = ConnectionPool.getPool().acquireConnection(c.getUrl(
                        ObservationBlock.getSuffix()), c.getDbUserName(),
                    c.getDbPassword());
            stmt = conn.createStatement();

            // query missing ips
            StringBuffer sCmd = new StringBuffer();
            sCmd.append("select distinct inst, ipversion ");
            if (!sameVersions) {
              sCmd.append(", progid, period ");
            }
            sCmd.append("from " + SR + " where published=1 ");
            // An empty "not in ()" list would be invalid SQL, so the clause is added only when at
            // least one instrument name was collected.
            if (first) {
              sCmd.append("and inst not in (" + excluded.toString() + ") ");
            }
            sCmd.append("and (");
            // condition 1: ipversions in database which do not match
            // an entry in the IP table
            sCmd.append("(ipversion<>null and " + SR + ".ipversion not in ");
            sCmd.append("(select version from " + IP + " where ");
            sCmd.append(IP + ".inst_name = " + SR + ".inst))");
            // condition 2: runs without version before the IP version start period
            sCmd.append(" or ");
            // Condition 2: the run has no version, its period lies before the configured start
            // period, and its instrument has no 0.0 package. The "= null" and "<> null"
            // comparisons depend on the server treating them as IS NULL / IS NOT NULL.
            sCmd.append("((ipversion=null and period<");
            sCmd.append(AppConfig.getAppConfig().getIPVersionStartPeriod());
            // this OR  statement should find instruments *without* 0.0 IPs
            sCmd.append(" and 0.0 not in ");
            sCmd.append("(select version from " + IP + " where ");
            sCmd.append(IP + ".inst_name = " + SR + ".inst)");
            sCmd.append(")))");
            sCmd.append(" order by ");
            if (sameVersions) {
              sCmd.append("inst, ipversion");
            } else {
              sCmd.append("progid, inst, period, ipversion");
            }

            stdlog_.debug(sCmd);

            rslt = stmt.executeQuery(sCmd.toString());

            Vector v = new Vector();
            while (rslt.next())
            {
                AffectedObsRun run = new AffectedObsRun();
                // When sameVersions is true, progid and period are not selected. Those fields keep
                // their defaults in the returned objects.
                if (!sameVersions) {
                    run.obsRunName_ = rslt.getString("progid");
                    run.period_ = rslt.getInt("period");
                }
                run.instrument_ = rslt.getString("inst");
                run.ipVersion_ = rslt.getFloat("ipversion");
                if (rslt.wasNull())
                {
                    run.ipVersion_ = (float) -1.;
                }

                v.addElement(run);
            }
            rslt.close();
            stmt.close();
            ConnectionPool.getPool().releaseConnection(conn);
            return v;

        } catch (SQLException e)
        {
            String s = "getMissingIPs(): " + e.getMessage();
            stdlog_.error(s);
            // release connection before rethrowing it
            if (conn != null)
            {
                stmt.close();
                ConnectionPool.getPool().releaseConnection(conn);
            }
            // rethrow the exception
            throw e;
        }
    }

    /**
     * The instrument of an observation description, read with an open statement.
     */
    public static String getInstFromOd(Statement stmt, long od_id) throws SQLException {
        String sql = "SELECT instrument,ipversion from " + obrepDbName + "..obs_descriptions" +
        " WHERE od_id = " + od_id;
        ResultSet rs = stmt.executeQuery(sql);

        String instrument = null;
        while(rs.next()) {
            instrument = rs.getString("instrument");
        }
        return instrument;
    }

    /**
     * The instrument package version of an observation description, read with an open statement.
     */
    public static float getIPVFromOd(Statement stmt, long od_id) throws SQLException {
        String sql = "SELECT instrument,ipversion from " + obrepDbName + "..obs_descriptions" +
        " WHERE od_id = " + od_id;
        ResultSet rs = stmt.executeQuery(sql);

        float ipVersion = 0;
        while(rs.next()) {
            ipVersion = rs.getFloat("ipversion");
        }
        return ipVersion;
    }

    /**
     * The instrument package version of an observing run, read with an open statement.
     */
    public static float getIPVFromObsRun(Statement stmt, long obsRunId)
        throws SQLException {
        String sql = "SELECT ipversion from " + SR +
        " WHERE run_id = " + obsRunId;
        ResultSet rs = stmt.executeQuery(sql);

        float ipVersion = 0;
        while(rs.next()) {
            ipVersion = rs.getFloat("ipversion");
        }
        rs.close();
        return ipVersion;
    }
}
