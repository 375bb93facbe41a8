/*
 * Reads and writes instrument packages: zip archives stored in a binary column together with
 * owner, date, comment and the periods they apply to. It also queries and updates the observing
 * runs that reference package versions. Every public method is static and follows one pattern:
 * take a connection from ConnectionPool with the URL and credentials from Config, run SQL built by
 * concatenation (text values escaped through SqlUtils), then release the connection.
 * Multi-statement writes turn auto-commit off, commit at the end, roll back through tryRollback on
 * failure and turn auto-commit back on before the connection returns to the pool. The three getIP
 * forms and getIPData all go through getIPInternal, which either writes the package to a file or
 * loads it into an InstrumentPackage.
 */
package org.renvivel.ohs.persistence.dbase.phase2;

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

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.ConnectionPool;
import org.renvivel.ohs.core.utilities.SqlUtils;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.instruments.InstrumentPackage;
import org.renvivel.ohs.instruments.ZipUtils;
import org.renvivel.ohs.persistence.AppConfig;
import org.renvivel.ohs.persistence.Config;

/**
 * The InstrumentPackageDBIO extracts InstrumentPackage object from the
 * database, updates the database, deletes objects.
 */
public class InstrumentPackageDBIO {
    // CVS Id:
    public static final String cvsID_ = "$Id: InstrumentPackageDBIO.java,v 1.2 2006-04-26 09:36:38 jdoe Exp $";

    // Processing codes for getIPinternal
    private static final int SaveAsFile = 0;
    /**
     * Processing codes steer the switch in getIPInternal: SaveAsFile only writes the zip,
     * SaveAndExtract writes and unpacks it, and GetIPobject loads everything into memory instead
     * of touching the file system.
     */
    private static final int SaveAndExtract = 1;
    /**
     * Any other code reaches the default branch of that switch and raises an IOException; the
     * public getters only ever pass these three.
     */
    private static final int GetIPobject = 2;
    
    // Possible version values:
    /**
     * value of Instrument Package (IP) version which
     * matches any value in search for information
     */
    public static final float anyVersion = -1.0f;
    /**
     * value of Instrument Package (IP) version which
     * is assigned to a runs that do not have any IP yet.
     */
    public static final float unassignedVersion = -2.0f;

    // log4j stuff
    private static final Logger stdlog_ = Logger.getLogger(InstrumentPackageDBIO.class);

    // composite names for obrep and opc70 database tables
    private static final String obrepDbName = Config.getCfg().getDbName(ObservationBlock.getSuffix());
    /**
     * Both database names are resolved once, at class load, from Config via the suffixes of
     * ObservationBlock and ObservingRun; every table constant below is built from them, so a
     * configuration change needs a restart to take effect.
     */
    private static final String opc70DbName = Config.getCfg().getDbName(ObservingRun.getSuffix());
    
    // table names
    private static final String IP = obrepDbName + "..instrument_packages";
    /**
     * Each table name is prefixed with its database and "..", so one connection, always opened
     * with the ObservationBlock URL, can query tables in both databases in the same statement.
     */
    private static final String IPP = obrepDbName + "..ip_periods";
    /**
     * SR, OR, OP, PR and EU live in the run database while RS, like IP and IPP, lives in the other
     * one; getObsRuns joins all six.
     */
    private static final String SR = opc70DbName + "..sched_rep";
    private static final String OR = opc70DbName + "..obs_runs";
    private static final String OP = opc70DbName + "..obs_programmes";
    private static final String PR = opc70DbName + "..proposed";
    private static final String EU = opc70DbName + "..eso_users";
    private static final String RS = obrepDbName + "..run_states";

    /**
     * searches the database and returns unique instrument names
     * found in the instrument_package table
     * @return unique instruments found in the instrument packages table
     * @throws SQLException
     */
    public static String[] getInstruments() throws SQLException {
        // On success the result set, statement and connection are closed in the try block itself;
        // the catch block repeats the cleanup only for the failure path.
        Connection con = null;
        Statement stmt = null;
        try {
            Config cfg = Config.getCfg();

            con = ConnectionPool.getPool().acquireConnection(
                    cfg.getUrl(ObservationBlock.getSuffix()),
                    cfg.getDbUserName(), cfg.getDbPassword());
            stmt = con.createStatement();
            // DISTINCT lets the database remove duplicates, so an instrument with several package
            // versions appears once.
            String sql = "select distinct inst_name from " + IP;
            stdlog_.debug(sql);
            ResultSet rs = stmt.executeQuery(sql);
            Vector<String> instrVec = new Vector<String>();
            while (rs.next()) {
                // Appending an empty string makes trim safe when the column is NULL, in which case
                // the entry becomes the text "null".
                String inst = (rs.getString("inst_name") + "").trim();
                instrVec.addElement(inst);
                stdlog_.debug("found: " + inst);
            }
            rs.close();
            stmt.close();
            ConnectionPool.getPool().releaseConnection(con);
            // The Vector is copied into a plain array of exactly its size; an empty table gives a
            // zero-length array, not null.
            String[] instrArr = new String[instrVec.size()];
            instrVec.copyInto(instrArr);
            return instrArr;
        } catch (SQLException e) {
            stdlog_.error("getInstruments(): " + e.getMessage());
            if (con != null) {
                stmt.close();
                ConnectionPool.getPool().releaseConnection(con);
            }
            throw e;
        }
    }

    /**
     * inserts a new record into the database table(s)
     * @param table table(s) to insert into
     * @param columns column names
     * @param vals column values as text
     * @return if successful, return true
     */
    public static boolean insertRow(String table, String columns, String vals) {
        // Failures are reported through the boolean result and the error log rather than thrown,
        // unlike the other write methods.
        boolean rtn = true;
        Connection con = null;

        try {
            Config cfg = Config.getCfg();

            con = ConnectionPool.getPool().acquireConnection(
                    cfg.getUrl(ObservationBlock.getSuffix()),
                    cfg.getDbUserName(), cfg.getDbPassword());
            // Only the table name gets the database prefix; columns and vals go into the statement
            // verbatim, so callers must pass already quoted and escaped values, e.g. columns
            // "inst_name, version" with vals "'X', 1.5".
            String SQLstr = "insert into "+ obrepDbName + ".." + table +
            " (" + columns + ") values (" + vals + ")";
            stdlog_.debug(SQLstr);
            Statement stmt = con.createStatement();
            stmt.executeUpdate(SQLstr);
            stmt.close();
        } catch (SQLException e) { 
            rtn = false;
            stdlog_.error("Failed to insert: " + e.getMessage());
        } finally {
            // The finally block releases the connection on both the success and failure paths; the
            // statement is only closed on success.
            if (con != null) {
                ConnectionPool.getPool().releaseConnection(con);
            }
        }
        return rtn;
    }

    /**
     * execute a collection of SQL commands within a single transaction
     * @param sqlCmds a Vector of SQL commands to execute
     * @throws SQLException
     */
    public static void executeCmds(Vector sqlCmds) throws SQLException {
        // All commands run on one connection inside a single transaction, so either every command
        // in the Vector is committed or none are.
        Connection con = null;
        try {
            Config cfg = Config.getCfg();

            con = ConnectionPool.getPool().acquireConnection(
                    cfg.getUrl(ObservationBlock.getSuffix()),
                    cfg.getDbUserName(), cfg.getDbPassword());
            // With auto-commit off, each executeUpdate stays pending until the commit below; an
            // empty Vector simply commits nothing.
            con.setAutoCommit(false);
            for (int i = 0; i < sqlCmds.size(); i++) {
                String SQLstr = (String) sqlCmds.elementAt(i);
                stdlog_.debug(SQLstr);
                Statement stmt = con.createStatement();
                stmt.executeUpdate(SQLstr);
                stmt.close();
            }
            // Commit is reached only after every command succeeded; the first SQLException skips
            // it and leads to the rollback.
            con.commit();
            stdlog_.debug("all SQL commands executed");
        } catch (SQLException e) {
            // The rollback undoes the earlier commands of the batch, then the original exception
            // is rethrown to the caller.
            tryRollback(con, e);
            throw e;
        } finally {
            if (con != null) {
                try {
                    // Auto-commit is restored before the connection goes back to the pool, so the
                    // next borrower does not inherit an open transaction mode; a failure here is
                    // only logged.
                    con.setAutoCommit(true);
                    stdlog_.debug("setAutoCommit: true");
                } catch (SQLException ex) {
                    stdlog_.error("Error setAutoCommit(true):" + ex.getMessage());
                }
                ConnectionPool.getPool().releaseConnection(con);
            }
        }
    }

    /**
     * store a new instrument package in the database in a binary field
     *
     * @param instr instrument name
     * @param version IP version 
     * @param addedBy name of package owner
     * @param addDate date added in UNIX seconds
     * @param comments additional comments if necessary
     * @param file_ name of the zip file
     * @param periods Periods releative to this IP.
     * @throws SQLException
     * @throws FileNotFoundException
     */
    public static void insertIP(String instr, float version, String addedBy,
                                int addDate, String comments, File file_, int[] periods)
        throws SQLException,FileNotFoundException {

        // The package row and all its period rows are written in one transaction, so a failure
        // while inserting periods also removes the package row.
        Connection con = null;
        try {
            Config cfg = Config.getCfg();

            con = ConnectionPool.getPool().acquireConnection(
                                                             cfg.getUrl(ObservationBlock.getSuffix()),
                                                             cfg.getDbUserName(), cfg.getDbPassword());
            // turn off auto-commit (start of batch updates)
            con.setAutoCommit(false);

            // update the Instrument table
            String SQLstr = "insert into " + IP +
                " (inst_name, version, added_by, added_date, comment, " +
                "inst_package) values (" + SqlUtils.sqlEscapedString(instr) + ", " + version +
                ", " + SqlUtils.sqlEscapedString(addedBy) +
                ", " + addDate + ", " + SqlUtils.sqlEscapedString(comments)+", ?)";
            stdlog_.debug(SQLstr);
            // A prepared statement is used only for the binary parameter; the other values are
            // already spliced into the text through sqlEscapedString and the float and int string
            // forms.
            PreparedStatement ps = con.prepareStatement(SQLstr);
            // Opening the file happens before any statement runs, so a missing file fails before
            // anything is written; the stream reaches the driver through setBinaryStream with the
            // file size as its length.
            FileInputStream fis = new FileInputStream(file_);
            ps.setBinaryStream(1, fis, (int)file_.length());
            ps.executeUpdate();
            ps.close();
                            
            // update the periods table
            for(int i=0; i<periods.length; i++) {
                SQLstr = "insert into " + IPP +
                    " (inst_name, version, period) values (" + SqlUtils.sqlEscapedString(instr) + ", " + version +
                    ", " + periods[i] + ")";
                stdlog_.debug(SQLstr);
                Statement stmt = con.createStatement();
                stmt.executeUpdate(SQLstr);
                stmt.close();
            }
            con.commit();
            stdlog_.debug("insertIP: success");
        } catch (SQLException e) {
            tryRollback(con, e);
            throw e;
        } catch (FileNotFoundException e) {
            tryRollback(con, e);
            throw e;
        } finally {
            if (con != null) {
                try {
                    con.setAutoCommit(true);
                    stdlog_.debug("setAutoCommit: true");
                } catch (SQLException ex) {
                    stdlog_.error("Error setAutoCommit(true):" + ex.getMessage());
                }
                ConnectionPool.getPool().releaseConnection(con);
            }
        }
    }
    
    
    /**
     * Update attributes of the instrument packages (but not raw data).
     *
     * @param instr instrument name
     * @param version IP version 
     * @param addedBy name of package owner
     * @param comments additional comments if necessary
     * @param periods Periods releative to this IP. If null, periods won't be modified.
     * @throws SQLException
     */
    public static void updateIP(String instr, float version, String addedBy,
                                String comments, int[] periods)
        throws SQLException {

        // Only added_by and comment are changed on the package row; the stored zip data and the
        // added date stay as they were.
        Connection con = null;
        try {
            Config cfg = Config.getCfg();

            con = ConnectionPool.getPool().acquireConnection(
                                                             cfg.getUrl(ObservationBlock.getSuffix()),
                                                             cfg.getDbUserName(), cfg.getDbPassword());
            // turn off auto-commit (start of batch updates)
            con.setAutoCommit(false);

            // update the Instrument table
            String SQLstr = "update " + IP + " set added_by=" + SqlUtils.sqlEscapedString(addedBy) + ", comment=" + SqlUtils.sqlEscapedString(comments) + " where inst_name=" + SqlUtils.sqlEscapedString(instr) + " and version=" + version;

            stdlog_.debug(SQLstr);
            Statement stmt = con.createStatement();
            stmt.executeUpdate(SQLstr);
            stmt.close();

            // A null periods array leaves the associations untouched, while an empty array deletes
            // all of them and inserts none.
            if(periods != null) {
                // remove old associations, and enter new ones
                SQLstr = "delete from " + IPP + " where inst_name=" + SqlUtils.sqlEscapedString(instr) + " and version=" + version;
                stdlog_.debug(SQLstr);
                stmt = con.createStatement();
                stmt.executeUpdate(SQLstr);
                stmt.close();
                // The instrument and version part of the values list is built once and reused for
                // every period, e.g. "'X', 1.5, " followed by 70 gives "'X', 1.5, 70".
                String values = SqlUtils.sqlEscapedString(instr) + ", " + version + ", ";
                // update the periods table
                for(int i=0; i<periods.length; i++) {
                    SQLstr = "insert into " + IPP +
                        " (inst_name, version, period) values (" + values + "" + periods[i] + ")";
                    stdlog_.debug(SQLstr);
                    stmt = con.createStatement();
                    stmt.executeUpdate(SQLstr);
                    stmt.close();
                }
            }
            con.commit();
            stdlog_.debug("updateIP: success");
        } catch (SQLException e) {
            tryRollback(con, e);
            throw e;
        } finally {
            if (con != null) {
                try {
                    con.setAutoCommit(true);
                    stdlog_.debug("setAutoCommit: true");
                } catch (SQLException ex) {
                    stdlog_.error("Error setAutoCommit(true):" + ex.getMessage());
                }
                ConnectionPool.getPool().releaseConnection(con);
            }
        }
    }
    
    /**
     * Shared failure handler for the transactional methods: it logs the caught exception, rolls
     * back if a connection was ever obtained, and only logs a failing rollback so the caller can
     * still rethrow the original exception.
     */
    private static void tryRollback(Connection con, Exception e) {
        // i.e. do the rollback if allowed
        stdlog_.error("caught exception: " + e.getMessage());
        try {
            if (con == null) {
                return;
            }
            con.rollback();
            stdlog_.debug("rollback done");
        } catch (SQLException ex) {
            stdlog_.error("Error rolling back: " + ex.getMessage());
        }
    }
    
    /**
     * delete an instrument package from the Instrument table and
     * its associations from the IP periods table
     * @param instr instrument name
     * @param version IP version 
     * @return if successful, returns true
     */
    public static boolean deleteIP(String instr, float version) {
        // No transaction is opened here, so the two deletes are not grouped; the period rows are
        // removed first, then the package row.
        boolean rtn = true;

        stdlog_.debug("delete IP: " + instr + " v" + version);
        Connection con = null;

        try {
            Config cfg = Config.getCfg();

            con = ConnectionPool.getPool().acquireConnection(
                    cfg.getUrl(ObservationBlock.getSuffix()),
                    cfg.getDbUserName(), cfg.getDbPassword());

            // delete from IPP table
            Statement stmt = con.createStatement();
            String sql = "delete from " + IPP + " where inst_name = " + SqlUtils.sqlEscapedString(instr) + " and version = " + version;
            stdlog_.debug(sql);
            // The affected row counts are only logged; deleting a package that does not exist
            // still returns true.
            int del1 = stmt.executeUpdate(sql);

            // delete from IP table
            sql = "delete from " + IP + " where inst_name =" + SqlUtils.sqlEscapedString(instr) + " and version = " + version;
            stdlog_.debug(sql);
            int del2 = stmt.executeUpdate(sql);
            stdlog_.debug("del1=" + del1 + ", del2=" + del2);
            stmt.close();
        } catch (SQLException e) {
            rtn = false;
            stdlog_.error("Failed to delete IP: " + e.getMessage());
        } finally {
            if (con != null) {
                ConnectionPool.getPool().releaseConnection(con);
            }
        }
        return rtn;
    }

    /**
     * check  if an instrument package already exists in the database
     * @param instr instrument name
     * @param version IP version 
     * @return true if one or more records are found with the given
     * instrument name and version
     */
    public static boolean checkDuplicateIP(String instr, float version)
            throws SQLException {
        // Returns as soon as the first matching row is seen; the finally block closes the
        // statement and releases the connection after the return value is computed.
        Connection con = null;
        Statement stmt = null;
        try {
            Config cfg = Config.getCfg();

            con = ConnectionPool.getPool().acquireConnection(
                    cfg.getUrl(ObservationBlock.getSuffix()),
                    cfg.getDbUserName(), cfg.getDbPassword());
            stmt = con.createStatement();
            String sql = "select * from " + IP + " where inst_name = " + SqlUtils.sqlEscapedString(instr) +
                    " and version = " + version;
            stdlog_.debug(sql);
            ResultSet rs = stmt.executeQuery(sql);
            return rs.next();
        } finally {
            if (con != null) {
                stmt.close();
                ConnectionPool.getPool().releaseConnection(con);
            }
        }
    }


    /**
     * returns a single Instrument Package in an object form
     * @param instr instrument name
     * @param version IP version 
     * @return an InstrumentPackage object with all the details a user entered
     * and the zip file as byte array
     * @throws IOException
     * @throws SQLException
     */
    public static InstrumentPackage getIP(String instr, float version)
        throws SQLException, IOException {
        // The object form reads the whole zip into memory and never writes to disk, so no
        // directory is needed.
        return getIPInternal(instr, version, null, GetIPobject, null);
    }

    /**
     * returns a single Instrument Package in a file form and maybe extracts it too
     * @param instr instrument name
     * @param version IP version 
     * @param startingDir the path of the directory containing the zip file
     * @param extract if true, extract the zip file
     * @return zip file name
     * @throws IOException
     * @throws SQLException
     */
    public static String getIP(String instr, float version,
                               String startingDir, boolean extract)
        throws SQLException, IOException {
        // Passing a null connection makes getIPInternal take a connection from the pool and
        // release it afterwards.
        return getIP(instr, version, startingDir, extract, null);
    }
    
    /**
     * returns a single Instrument Package in a file form and maybe extracts it too
     * @param instr instrument name
     * @param version IP version 
     * @param startingDir the path of the directory containing the zip file
     * @param extract if true, extract the zip file
     * @param conn If non-null, this is the (open, auto-commit) SQL connection.
     * @return zip file name
     * @throws IOException
     * @throws SQLException
     */
    public static String getIP(String instr, float version,
                               String startingDir, boolean extract, Connection conn)
        throws SQLException, IOException {
        
        // The boolean only selects between the two file-writing processing codes.
        int pCode = extract? SaveAndExtract : SaveAsFile;
        InstrumentPackage ip = getIPInternal(instr, version, startingDir, pCode, conn);
        // getIPInternal puts the generated zip file name into the comment field of the package
        // object, so this value is the file name, not the stored comment.
        String filename = ip.getComment();
        return filename;
    }

    /**
     * returns an InstrumentPackage as a byte array
     * @param instr instrument name
     * @param version IP version 
     * @return zip file in the form of a byte array
     * @throws IOException
     * @throws SQLException
     */
    public static byte[] getIPData(String instr, float version)
        throws SQLException, IOException {
        // Same loading path as the object form of getIP; only the raw zip bytes are handed back.
        InstrumentPackage ip = getIPInternal(instr, version, null, GetIPobject, null);
        return ip.getInstPackageFile();
    }
    
    // the internal method doing the actual job -
    // called by the 3 public methods
    protected static InstrumentPackage getIPInternal(String instr, float version,
                                                     String path, int processingCode,
                                                     Connection externCon)
            throws SQLException, IOException {
        // When externCon is given, it is used as-is and never released here; otherwise a pool
        // connection is acquired and released on every exit path.
        InstrumentPackage ip = new InstrumentPackage(instr, version);
        Connection con = externCon;
        Statement stmt = null;
        
        try {
            Config cfg = Config.getCfg();

            if(con == null) {
                con = ConnectionPool.getPool().acquireConnection(
                        cfg.getUrl(ObservationBlock.getSuffix()),
                        cfg.getDbUserName(), cfg.getDbPassword());
            }
            stmt = con.createStatement();

            // first find out the max length of any IP matching instr and version,
            // then execute the necessary "set textsize"
            String sql = "select max(datalength(inst_package)) from " + IP +
                    " where inst_name = " + SqlUtils.sqlEscapedString(instr) +
                    " and version = " + version;
            stdlog_.debug(sql);
            ResultSet rs = stmt.executeQuery(sql);
            // If no row matches, MAX yields NULL, getInt reports 0, and the missing package is
            // then caught by the not-found check further down.
            int textLenMax = 0;
            while (rs.next()) {
                textLenMax = rs.getInt(1);
            }
            rs.close();
            // now set the textsize
            sql = "set textsize " + textLenMax;
            stdlog_.debug(sql);
            stmt.execute(sql);
            // execute the actual query to be passed down
            sql = "select added_by, added_date, comment, inst_package from " + IP +
                    " where inst_name = " + SqlUtils.sqlEscapedString(instr) + " and version = " + version;
            stdlog_.debug(sql);
            rs = stmt.executeQuery(sql);
           
            // collect results from the query
            if(!rs.next()) {
                    throw new SQLException("Instrument Package for " + instr + " v" +
                                           version + " not found in the database");
            }
            
            switch(processingCode) {
            case SaveAsFile:
            case SaveAndExtract:
                // added_date is read before the binary column because the column order of the
                // result set matters for some drivers when streaming; it feeds the date part of
                // the file name.
                int addedDate = rs.getInt("added_date");
                InputStream inStrm = rs.getBinaryStream("inst_package");
                // make up an object name
                String v1 = version + "000.000";
                String v2 = v1.substring(0, v1.indexOf('.') + 3);
                // The file name has the form instrument-version-YYYYMMDD.zip, e.g. "X-1.50-"
                // followed by the eight-digit date and ".zip".
                String zipFile = instr + "-" + v2 + "-" + dateString(addedDate) + ".zip";
                stdlog_.debug("zipFile=" + zipFile);
                // The generated name is handed back through the comment field, which the
                // file-based getIP returns to its caller.
                ip.setComment(zipFile);
                try {
                    boolean xtract = (processingCode == SaveAndExtract);
                    // ZipUtils receives the open binary stream, the target directory, the file
                    // name and whether to unpack; it must consume the stream before the result set
                    // is closed below.
                    ZipUtils.extract(inStrm, path, zipFile, xtract);
                } catch(IOException e) {
                    stdlog_.error("zip-extract error: " + e.getMessage());
                    throw e; // propagate
                }
                break;
            case GetIPobject:
                // Text columns are made safe for NULL by appending an empty string before
                // trimming, as in getInstruments.
                ip.setAddedBy((rs.getString("added_by") + "").trim());
                // The same column that is read as int for the file name is read as long here, in
                // UNIX seconds.
                ip.setDateAdded(rs.getLong("added_date"));
                ip.setComment((rs.getString("comment") + "").trim());
                // we read the whole file into a byte array which is stored in the object
                ip.setInstPackageFile(rs.getBytes("inst_package"));
                break;
            default:
                throw new IOException("Unknown processing code: " + processingCode); 
            }
            rs.close();
            stmt.close();
            // Cleanup on success mirrors the catch blocks: close the result set and statement, and
            // release the connection only if this method acquired it.
            if(externCon == null) {
                // do not release external connection
                ConnectionPool.getPool().releaseConnection(con);
            }
            return ip;
        } catch (SQLException e) {
            stdlog_.error("getIP(): " + e.getMessage());
            if (con != null) {
                stmt.close();
                if(externCon == null) {
                    // do not release external connection
                    ConnectionPool.getPool().releaseConnection(con);
                }
            }
            throw e;
        } catch (IOException e) {
            if (con != null) {
                stmt.close();
                if(externCon == null) {
                    // do not release external connection
                    ConnectionPool.getPool().releaseConnection(con);
                }
            }
            throw e;
        }
    }

    /**
     * get the instrument name of an observation description from the
     * OBsolete repository tables. You will need an already open connection
     * to do this.
     * @param stmt an open connection
     * @param od_id observation description identifier
     * @return instrument name
     * @throws SQLException
     *
     */
    public static String getInstFromOd(Statement stmt, long od_id) throws SQLException {
        // Works on the caller's open statement and neither opens nor releases a connection; if
        // several rows match, the last one read wins, and null comes back when none match.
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
     * get the Instrument Package version of an observation description from the
     * OBsolete repository tables. You will need an already open connection
     * to do this.
     * @param stmt an open connection
     * @param od_id observation description identifier
     * @return Instrument Package version
     * @throws SQLException
     *
     */
    public static float getIPVFromOd(Statement stmt, long od_id) throws SQLException {
        // Returns 0 when no row matches, and getFloat also returns 0 for a NULL ipversion, so
        // these two cases cannot be told apart from a real version 0.0.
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
     * get the Instrument Package version of an observation run from
     * the OPC70 repository
     * @param stmt an open connection
     * @param obsRunId observing run identifier
     * @return Instrument Package version
     * @throws SQLException
     */
    public static float getIPVFromObsRun(Statement stmt, long obsRunId)
        throws SQLException {
        // Reads the run table that SR names, filtered by run_id; like getIPVFromOd it reports 0
        // for no row or a NULL version.
        String sql = "SELECT ipversion from " + opc70DbName + "..sched_rep" +
        " WHERE run_id = " + obsRunId;
        ResultSet rs = stmt.executeQuery(sql);

        float ipVersion = 0;
        while(rs.next()) {
            ipVersion = rs.getFloat("ipversion");
        }
        rs.close();
        return ipVersion;
    }

    /**
     * get periods to which the instrument package version
     * of the given instrument is assigned
     * @param instr instrument name
     * @param version IP version 
     * @throws SQLException
     */
    public static Vector<Integer> getPeriods(String instr, float version)
        throws SQLException {

        // Period numbers come back in the order the database returns them; a package with no
        // associations gives an empty Vector.
        Connection con = null;
        Statement stmt = null;
        Vector<Integer> periods = new Vector<Integer>();
        try {
            Config cfg = Config.getCfg();

            con = ConnectionPool.getPool().acquireConnection(
                    cfg.getUrl(ObservationBlock.getSuffix()),
                    cfg.getDbUserName(), cfg.getDbPassword());
            stmt = con.createStatement();
            // execute the actual query to be passed down
            String sql = "select period from " + IPP +
                    " where inst_name = " + SqlUtils.sqlEscapedString(instr) + " and version = " + version;
            stdlog_.debug(sql);
            ResultSet rs = stmt.executeQuery(sql);
           
            // collect results from the query
            while (rs.next()) {
                // Each period is boxed into an Integer because the result is a Vector.
                Integer i = new Integer(rs.getInt(1));
                periods.addElement(i);
            }
            rs.close();
            stmt.close();
            ConnectionPool.getPool().releaseConnection(con);
            return periods;
        } catch (SQLException e) {
            stdlog_.error("getIP(): " + e.getMessage());
            if (con != null) {
                stmt.close();
                ConnectionPool.getPool().releaseConnection(con);
            }
            throw e;
        }
    }

    /**
    * get available versions of the instrument packages to which the given 
    * period is assigned
	* @param instr instrument name
    * @param period period (for instance 70)
    * @throws SQLException
    */
    public static Vector<Float> getIPversions(String instr, int period)
			throws SQLException {

        // Searches the period association table, so only versions linked to that period are
        // listed; DISTINCT removes duplicates.
        Connection con = null;
        Statement stmt = null;
        Vector<Float> versions = new Vector<Float>();
        try {
            Config cfg = Config.getCfg();

            con = ConnectionPool.getPool().acquireConnection(
                    cfg.getUrl(ObservationBlock.getSuffix()),
                    cfg.getDbUserName(), cfg.getDbPassword());
            stmt = con.createStatement();
            // execute the actual query to be passed down
            String sql = "select distinct version from " + IPP +
                    " where inst_name = " + SqlUtils.sqlEscapedString(instr) + " and period = " + period;
            stdlog_.debug(sql);
            ResultSet rs = stmt.executeQuery(sql);
           
            // collect results from the query
            while (rs.next()) {
                Float f = new Float(rs.getFloat(1));
                versions.addElement(f);
            }
            rs.close();
            stmt.close();
            ConnectionPool.getPool().releaseConnection(con);
            return versions;
        } catch (SQLException e) {
            stdlog_.error("getIP(): " + e.getMessage());
            if (con != null) {
                stmt.close();
                ConnectionPool.getPool().releaseConnection(con);
            }
            throw e;
        }
    }

    /**
    * get available versions of the instrument packages for the given instrument 
	* @param instr instrument name
    * @throws SQLException
    */
    public static Vector<Float> getAllIPversions(String instr)
			throws SQLException {

        // Unlike getIPversions this reads the package table itself, so it also lists versions that
        // have no period associations.
        Connection con = null;
        Statement stmt = null;
        Vector<Float> versions = new Vector<Float>();
        try {
            Config cfg = Config.getCfg();

            con = ConnectionPool.getPool().acquireConnection(
                    cfg.getUrl(ObservationBlock.getSuffix()),
                    cfg.getDbUserName(), cfg.getDbPassword());
            stmt = con.createStatement();
            // execute the actual query to be passed down
            String sql = "select distinct version from " + IP +
                    " where inst_name = " + SqlUtils.sqlEscapedString(instr);
            stdlog_.debug(sql);
            ResultSet rs = stmt.executeQuery(sql);
           
            // collect results from the query
            while (rs.next()) {
                Float f = new Float(rs.getFloat(1));
                versions.addElement(f);
            }
            rs.close();
            stmt.close();
            ConnectionPool.getPool().releaseConnection(con);
            return versions;
        } catch (SQLException e) {
            stdlog_.error("getIP(): " + e.getMessage());
            if (con != null) {
                stmt.close();
                ConnectionPool.getPool().releaseConnection(con);
            }
            throw e;
        }
    }

    // compose a string of form "YYYYMMDD" from
    // UNIX seconds
    private static String dateString(int addedDate) {
        // The date is computed in the JVM's default time zone, so the same timestamp can give a
        // different day on another host.
        Calendar c = Calendar.getInstance();
        // Seconds are widened to long before multiplying by 1000, so the millisecond value does
        // not overflow int.
        Date d = new Date(addedDate * 1000L);
        c.setTime(d);
        int da = c.get(Calendar.DATE);
        int mo = c.get(Calendar.MONTH);
        int yr = c.get(Calendar.YEAR);
        // Calendar months start at 0, so the pre-increment converts to the usual numbering before
        // zero padding: index 2 becomes 3 and is written "03".
        String s1 = ++mo < 10 ? "0" : "";
        String s2 = da < 10 ? "0" : "";
        // Concatenation gives YYYYMMDD, with month and day each padded to two digits.
        String dateStr = yr + s1 + mo + s2 + da;
        stdlog_.debug("dateStr=" + dateStr);
        return dateStr;
    }

    /**
     * Retrieves from the database the most up-to-date instrument
     * package version (f) to be used as default for this instrument in
     * this period.
     *
     * @param instrument The instrument to query.
     * @param period The period to query.
     * @return The instrument package version to use as default for
     * this instrument in the specified period.
     * @exception SQLException
     */
    public static float getDefaultIP(String instrument, int period)
        throws SQLException {

        // Convenience form that reads the ObservationBlock URL and credentials from Config and
        // delegates to the five-argument version.
        Config cfg = Config.getCfg();
        String dbUrl = cfg.getUrl(ObservationBlock.getSuffix());
        String userName = cfg.getDbUserName();
        String password = cfg.getDbPassword();

        return getDefaultIP(instrument, period, dbUrl, userName, password);
    }

        /**
     * Retrieves from the database the most up-to-date instrument
     * package version (f) to be used as default for this instrument in
     * this period.
     *
     * @param instrument The instrument to query.
     * @param period The period to query.
     * @param dbUrl The DB URL to be used.
     * @param userName The username to be used.
     * @param password The password to be used.
     * @return The instrument package version to use as default for
     * this instrument in the specified period.
     * @exception SQLException
     */
    public static float getDefaultIP(String instrument, int period,
                                     String dbUrl, String userName, String password)
        throws SQLException {
        
        // -1.0f is returned when the instrument has no package for the period.
        float rc = -1.0f; // unassigned
        Connection con = null;
        PreparedStatement stmt = null;
        try {
            con = ConnectionPool.getPool().acquireConnection(dbUrl, userName, password);
            // This query binds instrument and period as parameters instead of concatenating them
            // as the other methods do.
            String sql = "select MAX(version) from "+IPP+
                " where (inst_name = ? and period = ?)";
            stdlog_.debug(sql);
            stmt = con.prepareStatement(sql);
            stmt.setString(1, instrument);
            stmt.setInt(2, period);
            ResultSet rs = stmt.executeQuery();
           
            // MAX always yields one row, holding NULL when nothing matched; getFloat turns that
            // NULL into 0.0, which is mapped to -1.0, so a stored maximum of exactly 0.0 is also
            // reported as -1.0.
            if (rs.next()) {
                rc = rs.getFloat(1);
                if(rc==0.0f) {
                    rc = -1.0f;
                }
            }
        } finally {
            // There is no catch block; an SQLException propagates after the finally block closes
            // the statement and releases the connection.
            if (con != null) {
                stmt.close();
                ConnectionPool.getPool().releaseConnection(con);
            }
        }
        return rc;
    }

    
    /**
     * find all observing runs which have the given Instrument Package
     * version assigned in the given list of periods; if no periods
     * are given, all periods are taken in account
     * @param instr instrument name
     * @param version IP version 
     * @param periods list of periods to be searched
     * @return a vector of found observing runs (will contain zero
     * elements in case none were found)
     * @throws SQLException
     */
    public static Vector<AffectedObsRun> getObsRuns(String instr, float version, 
                                                    int[] periods) throws SQLException {
        // Builds one query joining runs, schedule, programmes, proposals, users and run states,
        // adds optional filters for version and periods, and maps each row into an AffectedObsRun.
        stdlog_.debug("IPdbio.getObsRuns: " + instr + " v" + version);
        Connection con = null;
        Statement stmt = null;
        try {
            Config cfg = Config.getCfg();

            con = ConnectionPool.getPool().acquireConnection(
                    cfg.getUrl(ObservationBlock.getSuffix()),
                    cfg.getDbUserName(), cfg.getDbPassword());
            stmt = con.createStatement();
            // execute the actual query to be passed down
            // first build the SQL statement
            StringBuffer sql = new StringBuffer(1000);
            // The "*=" join is the legacy outer-join syntax, keeping runs that have no row in the
            // run state table; their run_state is then NULL. Only rows with pi_flag=0 and
            // published=1 are kept.
            sql.append("select distinct " + SR + ".id, inst, ipversion, " + SR + ".period, " +
                       SR + ".progid, " + "email_address, "  + "item_name, surname_dl, email, run_state from " +
                       SR + ", " + OR + ", " + OP + ", " + PR + ", " + EU + ", " + RS + " where " +
                       OR + ".id = " + SR + ".run_id and " +
                       OP + ".id = " + OR + ".programme_id and " +
                       OP + ".id = " + PR + ".programme_id and " +
                       EU + ".id = " + PR + ".user_id and " +
                       OR + ".id *=" + RS + ".run_id and " +
                       "pi_flag=0 and " +
                       "published=1 and " +
                       "inst = " + SqlUtils.sqlEscapedString(instr));
                           
            // Any non-negative version filters on that exact value; -2.0 (unassignedVersion) asks
            // for runs with no version; -1.0 (anyVersion) and any other negative value add no
            // version filter.
            if(version >= 0) {
                sql.append(" and ipversion = " + version);
            }
            // unassignedVersion (-2.0) means: only runs *without* IP version assigned
            else if(version == unassignedVersion) { // means: not assigned
                sql.append( " and ipversion is Null");
            }
            // when version == anyVersion (-1.0), we don't add anything
            // as any IP version is allowed (including unassigned)
            if(periods != null && periods.length > 0) {
                sql.append(" and " + SR + ".period in (" + periods[0]);
                for(int i=1; i<periods.length; i++) {
                    sql.append(", " + periods[i]);
                }
                sql.append(")");
            }
            // Ordering by programme id and then schedule id keeps the runs of one programme
            // together in the result.
            sql.append(" order by " + SR + ".progid, " + SR + ".id");
            stdlog_.debug(sql);
            // execute the query
            ResultSet rs = stmt.executeQuery(sql.toString());
            // collect results
            Vector<AffectedObsRun> obsRunsV = new Vector<AffectedObsRun>();
            while (rs.next()) {
                AffectedObsRun obsRun = new AffectedObsRun();
                // Columns are read by their unqualified names, which match the aliases selected
                // above, e.g. "id" for the schedule id.
                obsRun.id_       = rs.getInt("id");
                obsRun.period_   = rs.getInt("period");
                obsRun.obsRunName_  = rs.getString("progid");
                obsRun.piInitial_= rs.getString("item_name");
                obsRun.piName_   = rs.getString("surname_dl");
                obsRun.emailEU_  = rs.getString("email");
                obsRun.emailOP_  = rs.getString("email_address");
                obsRun.runState_ = rs.getString("run_state");
                obsRun.instrument_ = rs.getString("inst");
                // use -1.0 for ipVersion_ if it was null
                obsRun.ipVersion_  = rs.getFloat("ipversion");
                if(rs.wasNull()) {
                    obsRun.ipVersion_ = -1.0f;
                }
                obsRunsV.addElement(obsRun);
            }
            rs.close();
            stmt.close();
            ConnectionPool.getPool().releaseConnection(con);
            return obsRunsV;
        } catch (SQLException e) {
            stdlog_.error("getObsRuns(): " + e.getMessage());
            if (con != null) {
                stmt.close();
                ConnectionPool.getPool().releaseConnection(con);
            }
            throw e;
        }
    }

    /**
     * update Instrument Package versions of the selected observing
     * runs; no checking of validity of IP version is done by this method
     * @param IDs list od observing runs to be updated
     * @param ipVersions list of new IP versions for these observing runs
     * @throws SQLException
     */
    public static void updateObsRunsIpVersions(int[] IDs, float[] ipVersions)
        throws SQLException {
        // IDs and ipVersions are parallel arrays: the loop follows IDs, so ipVersions must be at
        // least as long; all updates commit together or roll back together.
        Connection con = null;
        try {
            Config cfg = Config.getCfg();
            
            con = ConnectionPool.getPool().acquireConnection(
                                                             cfg.getUrl(ObservationBlock.getSuffix()),
                                                             cfg.getDbUserName(), cfg.getDbPassword());
            // turn off auto-commit (start of batch updates)
            con.setAutoCommit(false);
            for (int i = 0; i < IDs.length; i++) {
                // A negative version is written as SQL null, which clears the assignment: -2.0
                // becomes "null", while 1.5 becomes "1.5".
                String versionStr = (ipVersions[i] < 0?"null": ipVersions[i]+"");
                String SQLstr = "update " + SR +
                " set ipversion=" + versionStr +
                " where id=" + IDs[i];
                stdlog_.debug(SQLstr);
                Statement stmt = con.createStatement();
                stmt.executeUpdate(SQLstr);
                stmt.close();
            }
            con.commit();
            stdlog_.debug("updateObsRunsIpVersions: success");
        } catch (SQLException e) {
            tryRollback(con, e);
            throw e;
        } finally {
            if (con != null) {
                try {
                    con.setAutoCommit(true);
                    stdlog_.debug("setAutoCommit: true");
                } catch (SQLException ex) {
                    stdlog_.error("Error setAutoCommit(true):" + ex.getMessage());
                }
                ConnectionPool.getPool().releaseConnection(con);
            }
        }
    }

    /**
     * Find missing Instrument Packages. If the parameter is true, pairs ["instrument",version] will be returned.
     * If false, also the corresponding periods will be returned.
     *
     * @param lite <code>true</code> if pairs ["instrument",version] should be returned
     * @exception SQLException
     */
    public static Vector<AffectedObsRun> getMissingIPs(boolean lite) throws SQLException {
        // Delegates with no instruments ignored.
        return getMissingIPs(lite, null);
    }

    /**
     * Find missing Instrument Packages. If the parameter is true, pairs ["instrument",version] will be returned.
     * If false, also the corresponding periods will be returned.
     *
     * @param lite <code>true</code> if pairs ["instrument",version] should be returned
     * @param ignoredInstruments list of instruments to be ignored (the version of which
     * is assigned to the runs but it is not compulsory); ignored if <code>null</code>
     * @exception SQLException
     */
    public static Vector<AffectedObsRun> getMissingIPs(boolean lite, Vector ignoredInstruments) throws SQLException {
        stdlog_.debug("IPdbio.getMissingIPs");
        Connection con = null;
        Statement stmt = null;
        // The ignore list is built before a connection is taken; null and empty names are skipped
        // and the comma is only written between entries, e.g. "'A', 'B'".
        boolean haveIgnoredInstruments = false; // don't ignore
        StringBuffer ignoredInstrumentList = new StringBuffer();
        if(ignoredInstruments != null) {
            Enumeration e = ignoredInstruments.elements();
            while(e.hasMoreElements()) {
                String inst = (String)e.nextElement();
                if(inst != null && inst.length()>0) {
                    if(haveIgnoredInstruments) {
                        ignoredInstrumentList.append(", ");
                    }
                    else {
                        haveIgnoredInstruments = true;
                    }
                    ignoredInstrumentList.append(SqlUtils.sqlEscapedString(inst));
                }
            }
        }
        try {
            Config cfg = Config.getCfg();

            con = ConnectionPool.getPool().acquireConnection(
                    cfg.getUrl(ObservationBlock.getSuffix()),
                    cfg.getDbUserName(), cfg.getDbPassword());
            stmt = con.createStatement();
            // execute the actual query to be passed down
            // first build the SQL statement
            String sql = "select distinct inst, ipversion " +
                         (lite? "" : ", progid, period ") +
                    "from " + SR + " where published=1 " +
                    ((haveIgnoredInstruments)? "and inst not in (" + ignoredInstrumentList.toString() + ") " : "") +
                    "and (" +
                    "(ipversion<>null and " +
                         SR + ".ipversion not in " +
                            "(select version from " + IP + " where " +
                             IP + ".inst_name = " +
                             SR + ".inst)" +
                    ") or (" +
                    "(ipversion=null and period<" +
                      AppConfig.getAppConfig().getIPVersionStartPeriod() +
                         " and 0.0 not in " +
                            "(select version from " + IP + " where " +
                              IP + ".inst_name = " +
                              SR + ".inst)" +
                    ")) order by " + (lite? "inst, ipversion" : "progid, inst, period, ipversion");
            stdlog_.debug(sql);
            // execute the query
            ResultSet rs = stmt.executeQuery(sql);
            // collect results
            Vector<AffectedObsRun> obsRunsV = new Vector<AffectedObsRun>();
            while (rs.next()) {
                AffectedObsRun obsRun = new AffectedObsRun();
                // In the lite form programme and period are not selected, so obsRunName_ and
                // period_ keep their defaults.
                if(!lite) {
                    obsRun.obsRunName_  = rs.getString("progid");
                    obsRun.period_   = rs.getInt("period");
                }
                obsRun.instrument_ = rs.getString("inst");
                // use -1.0 for ipVersion_ if it was null
                obsRun.ipVersion_  = rs.getFloat("ipversion");
                if(rs.wasNull()) {
                    obsRun.ipVersion_ = -1.0f;
                }
                obsRunsV.addElement(obsRun);
            }
            rs.close();
            stmt.close();
            ConnectionPool.getPool().releaseConnection(con);
            return obsRunsV;
        } catch (SQLException e) {
            stdlog_.error("getMissingIPs(): " + e.getMessage());
            if (con != null) {
                stmt.close();
                ConnectionPool.getPool().releaseConnection(con);
            }
            throw e;
        }
    }
}
