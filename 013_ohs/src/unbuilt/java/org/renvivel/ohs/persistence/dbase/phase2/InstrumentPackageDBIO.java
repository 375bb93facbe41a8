/*
 * Static helpers store, fetch and report instrument packages: zipped binary packages kept per
 * instrument and version, along with the periods each one applies to. Each public method takes a
 * pooled connection using the Config URL and credentials, runs its SQL, and hands the connection
 * back to ConnectionPool. Writes that span the package table and the period table turn auto-commit
 * off and commit once. On failure they roll back through tryRollback, and they always restore
 * auto-commit before releasing. Every package read goes through getIPInternal, which sizes the
 * session's text limit to the stored blob first. It then either fills an InstrumentPackage or
 * streams the zip to disk through ZipUtils. A second group of queries lists observing runs from
 * the scheduling tables by instrument, IP version and period, and rewrites the versions assigned
 * to them.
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
 * Holds no instance state: every method is static, and the only shared values are the table names
 * fixed when the class is initialised.
 */
public class InstrumentPackageDBIO {
    
    public static final String cvsID_ = "$Id: InstrumentPackageDBIO.java,v 1.1 2005/03/30 09:56:12 jdoe Exp $";

    /**
     * Processing codes for getIPInternal. SaveAsFile writes the zip under the given path,
     * SaveAndExtract also unpacks it, and GetIPobject loads the columns into the returned object
     * without touching disk.
     */
    private static final int SaveAsFile = 0;
    private static final int SaveAndExtract = 1;
    private static final int GetIPobject = 2;
    
    /**
     * Marker for "no specific version". getDefaultIP returns it when no period row matches, and it
     * replaces a null ipversion read from the scheduling table. Passed to getObsRuns, it adds no
     * version filter at all.
     */
    public static final float anyVersion = -1f;
    /**
     * Passed to getObsRuns, it selects only the runs whose ipversion is null. It differs from
     * anyVersion so that "unassigned" and "don't care" can be told apart.
     */
    public static final float unassignedVersion = -2f;
    
    private static final Logger stdlog_ = Logger.getLogger(InstrumentPackageDBIO.class);
    
    /**
     * Both database names are read from Config once, during class initialisation, so a later
     * change to the configuration is not picked up by this class.
     */
    private static final String obrepDbName = 
        Config.getCfg().getDbName(ObservationBlock.getSuffix());
    private static final String opc70DbName = 
        Config.getCfg().getDbName(ObservingRun.getSuffix());
    
    /**
     * Tables are named as database..table. IP, IPP and RS live in the database keyed by the
     * ObservationBlock suffix; SR, OR, OP, PR and EU live in the one keyed by the ObservingRun
     * suffix. Queries can therefore join across both while using a single connection.
     */
    private static final String IP = obrepDbName + "..instrument_packages";
    private static final String IPP = obrepDbName + "..ip_periods";
    private static final String SR = opc70DbName + "..sched_rep";	
    private static final String OR = opc70DbName + "..obs_runs";	
    private static final String OP = opc70DbName + "..obs_programmes";
    private static final String PR = opc70DbName + "..proposed";
    private static final String EU = opc70DbName + "..eso_users";
    private static final String RS = obrepDbName + "..run_states";

    /**
     * Returns every distinct inst_name in the package table, trimmed, in whatever order the server
     * gives. An empty table yields a zero-length array, not null.
     */
    public static String[] getInstruments() throws SQLException {
        Connection con = null;
        Statement stmt = null;

        try {
            Config cfg = Config.getCfg();
            con = ConnectionPool.getPool().acquireConnection(cfg
                    .getUrl(ObservationBlock.getSuffix()), cfg.getDbUserName(),
                    cfg.getDbPassword());
            stmt = con.createStatement();
            String sql = "select distinct inst_name from " + IP;
            stdlog_.debug(sql);
            ResultSet rs = stmt.executeQuery(sql);
            Vector instrVec = new Vector();
            String inst;
            while (rs.next()) {
                // Concatenating "" turns a null column into the text "null" rather than a null
                // element. The trim then removes blank padding that a fixed-width character column
                // can carry.
                inst = rs.getString("inst_name") + "";
                inst = inst.trim();
                instrVec.addElement(inst);
                stdlog_.debug("found: " + inst);
            }
            rs.close();
            stmt.close();
            // On success the connection goes back to the pool here. The catch block below covers
            // the failure path, because there is no finally.
            ConnectionPool.getPool().releaseConnection(con);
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
     *  Executes SQL insert statement.
     *
     * @param  table  table name, e.g. run_states
     * @param  cols  columns to be inserted, comma separated
     * @param  vals  corresponding values, comma separated and single quoted, if needed
     * @return  true if success; false otherwise
     */
	public static boolean insertRow(String table, String cols, String vals){
		// The table name is prefixed with the obrep database, while cols and vals are spliced in
		// verbatim. For example, table "run_states", cols "run_id, run_state" and vals "42, 'X'"
		// give insert into <obrep>..run_states (run_id, run_state) values (42, 'X'), so callers
		// must quote strings themselves. Failures are logged and reported through the false return
		// instead of being thrown.
		boolean rtn = true;
		Connection con = null;
                
		try {
            Config cfg = Config.getCfg();
            con = ConnectionPool.getPool().acquireConnection(cfg
                    .getUrl(ObservationBlock.getSuffix()), cfg.getDbUserName(),
                    cfg.getDbPassword());			
			String SQLstr = "insert into " + obrepDbName + ".." + table +
			" (" + cols + ") values (" + vals + ")";
			stdlog_.debug(SQLstr);
			Statement stmt = con.createStatement();
			stmt.executeUpdate(SQLstr);
			stmt.close();
		} catch (SQLException e) {
			rtn = false;
			stdlog_.error("Failed to insert: " + e.getMessage());
		} finally {
			if (con != null) {
				ConnectionPool.getPool().releaseConnection(con);
			}
		}
		return rtn;
	}

	/**
     *  Executes the SQL commands as a single transaction.
     *
     * @param  sqlCmds  a vector containing a list of fully formed SQL commands
     * @throws  SQLException if problems while querying the database
     */
	public static void executeCmds(Vector sqlCmds) throws SQLException {
		Connection con = null;
		try {
			Config cfg = Config.getCfg();
			con = ConnectionPool.getPool().acquireConnection(cfg.getUrl(ObservationBlock.getSuffix()),
                    cfg.getDbUserName(), cfg.getDbPassword());

			// Turning auto-commit off makes the whole vector one unit: either every command is
			// committed at the end or the rollback in the catch discards them all. An empty vector
			// simply commits nothing.
			con.setAutoCommit(false);

			String SQLstr;
			for (int i = 0; i < sqlCmds.size(); i++) {
				// Elements must be Strings. Any other type throws ClassCastException, which is not
				// caught here and so skips the rollback; the finally still restores auto-commit
				// and releases the connection.
				SQLstr = (String) sqlCmds.elementAt(i);
				stdlog_.debug(SQLstr);
				Statement stmt = con.createStatement();
				stmt.executeUpdate(SQLstr);
				stmt.close();
			}

			con.commit();
			stdlog_.debug("all SQL commands executed");
		} catch (SQLException e) {
			tryRollback(con, e);
			throw e;
		} finally {
			// Auto-commit is switched back on before the connection returns to the pool, so the
			// next borrower does not inherit an open transaction. A failure here is only logged,
			// so it cannot hide the original exception.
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
     *  Inserts an Instrument Package and the periods to which it is applicable
     *
     * @param  instr
     * @param  version
     * @param  addedBy
     * @param  addDate
     * @param  comments
     * @param  file_
     * @param  periods
     * @throws  SQLException for unresolvable database query errors
     * @throws  FileNotFoundException if file is missing
     */
    public static void insertIP(String instr, float version,
            String addedBy, int addDate, String comments, File file_,
            int[] periods) throws SQLException, FileNotFoundException {
        Connection con = null;
        try {
            Config cfg = Config.getCfg();
            con = ConnectionPool.getPool().acquireConnection(cfg
                    .getUrl(ObservationBlock.getSuffix()), cfg.getDbUserName(),
                    cfg.getDbPassword());
            // The package row and its period rows are written in one transaction, so readers never
            // see a package without its periods, or periods left over from a failed insert.
            con.setAutoCommit(false);
            // The instrument name and the zip bytes are bound as parameters. The version and date
            // are inlined as Java number text, for example 1.5f becomes 1.5. The two free-text
            // fields go through SqlUtils escaping.
            String SQLstr = "insert into " + IP 
			        + " (inst_name, version, added_by, added_date, comment, "
                    + "inst_package) values (?, " + version + ", "
                    + SqlUtils.sqlEscapedString(addedBy)
                    + ", " + addDate + ", "
                    + SqlUtils.sqlEscapedString(comments) + ", ?)";
            stdlog_.debug(SQLstr);
			PreparedStatement ps = con.prepareStatement(SQLstr);
			// The file is opened before any statement runs. If it is missing, the
			// FileNotFoundException arrives while the transaction is still empty, so its rollback
			// below finds nothing to undo.
			FileInputStream fis = new FileInputStream(file_);
			ps.setString(1, instr);
			// The blob is streamed from the file, with its length passed as an int taken from
			// File.length().
			ps.setBinaryStream(2, fis, (int)file_.length());
			ps.executeUpdate();
			ps.close();
            // One IPP row is added per element, all with the same instrument and version. An empty
            // array leaves the package with no period rows.
            for (int i = 0; i < periods.length; i++) {
                SQLstr = "insert into " + IPP
                        + " (inst_name, version, period) values (?, "
                        + version + ", " + periods[i] + ")";
                stdlog_.debug(SQLstr);
                PreparedStatement stmt = con.prepareStatement(SQLstr);
                stmt.setString(1, instr);
                stmt.executeUpdate();
                stmt.close();
            }

            // This single commit publishes the package row and all period rows together. Any
            // SQLException before it lands in the catch and rolls everything back.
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
     *  Performs an IP update - but does not update the Instrument Package file
     * (IP dataframe). One has to delete it and insert it as a new one.
     *
     * @param  instr
     * @param  version
     * @param  addedBy
     * @param  comments
     * @param  periods
     * @throws  SQLException for unresolvable database query errors.
     */
    public static void updateIP(String instr, float version, String addedBy,
            String comments, int[] periods) throws SQLException {
        Connection con = null;
        try {
            Config cfg = Config.getCfg();
            con = ConnectionPool.getPool().acquireConnection(cfg
                    .getUrl(ObservationBlock.getSuffix()), cfg.getDbUserName(),
                    cfg.getDbPassword());
            con.setAutoCommit(false);
			// Only added_by and comment are rewritten. The version is part of the key and
			// inst_package is left as stored, so a new zip needs a delete and a fresh insert.
			String SQLstr = "update " + IP 
			    + " set added_by=" + SqlUtils.sqlEscapedString(addedBy)
                + ", comment=" + SqlUtils.sqlEscapedString(comments)
                + " where inst_name=? and version=" + version;
            stdlog_.debug(SQLstr);
            PreparedStatement stmt = con.prepareStatement(SQLstr);
            stmt.setString(1, instr);
            stmt.executeUpdate();
            stmt.close();
            // A null array leaves the existing period rows alone. An empty array deletes them all
            // and inserts none, so the two inputs mean different things.
            if (periods != null) {      //update periods
                // The old period set is deleted before the new one is inserted, in the same
                // transaction. Either way the result is exactly the given periods: the old set is
                // replaced, not merged.
                SQLstr = "delete from " + IPP + " where inst_name=?"
                        + " and version=" + version;
                stdlog_.debug(SQLstr);
                stmt = con.prepareStatement(SQLstr);
                stmt.setString(1, instr);
                stmt.executeUpdate();
                stmt.close();
                // The shared prefix puts a placeholder for the instrument and inlines the version.
                // For version 2.0f and period 75 it produces values (?, 2.0, 75).
                String values = "?, " + version + ", ";
                for (int i = 0; i < periods.length; i++) {
                    SQLstr = "insert into " + IPP
                            + " (inst_name, version, period)"
                            + " values (" + values + periods[i] + ")";
                    stdlog_.debug(SQLstr);
                    stmt = con.prepareStatement(SQLstr);
                    stmt.setString(1, instr);
                    stmt.executeUpdate();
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
     * Logs the cause and then rolls back when a connection exists. A rollback failure is only
     * logged, so the caller can still rethrow the exception that started it.
     */
    private static void tryRollback(Connection con, Exception e) {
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
     * Deletes the specified IP from database
     * @param instr
     * @param version
     * @return true if succeeds
     */
    public static boolean deleteIP(String instr, float version){		
    	// Returns true unless an SQLException occurs. Deleting a package that does not exist still
    	// returns true, because the affected-row counts are only logged.
    	boolean rtn = true;
        stdlog_.debug("delete IP: " + instr + " v" + version);
        Connection con = null;		
        try {
            Config cfg = Config.getCfg();
            con = ConnectionPool.getPool().acquireConnection(cfg
                    .getUrl(ObservationBlock.getSuffix()), cfg.getDbUserName(),
                    cfg.getDbPassword());			
			// Period rows are removed before the package row. Auto-commit is on here, so each
			// delete commits on its own as it runs.
			String sql = "delete from " + IPP + " where inst_name = ?" +
                " and version = " + version;
			stdlog_.debug(sql);
			PreparedStatement stmt = con.prepareStatement(sql);
			stmt.setString(1, instr);
			int del1 = stmt.executeUpdate();
			
			stmt.close();
			sql = "delete from " + IP + " where inst_name = ?" +
                " and version = " + version;
			stdlog_.debug(sql);
			stmt = con.prepareStatement(sql);
			stmt.setString(1, instr);
			int del2 = stmt.executeUpdate();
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
     *  checks for duplicates for inst_name and version in database
     *
     * @param  instr
     * @param  version
     * @return  true if there is a duplicate
     * @throws  SQLException for database errors
     */
    public static boolean checkDuplicateIP(String instr, float version)
            throws SQLException {
        // Returns true as soon as one row matches the instrument and version; the row's contents
        // are never read.
        Connection con = null;
        PreparedStatement stmt = null;

        try {
            Config cfg = Config.getCfg();
            con = ConnectionPool.getPool().acquireConnection(cfg
                    .getUrl(ObservationBlock.getSuffix()), cfg.getDbUserName(),
                    cfg.getDbPassword());
            // The version is compared as Java float text, so 2f is written as 2.0 and 1.25f as
            // 1.25. A match depends on the stored numeric value equalling that literal.
            String sql = "select * from " + IP + " where inst_name = ?" +
                " and version = " + version;
            stdlog_.debug(sql);
            stmt = con.prepareStatement(sql);
            stmt.setString(1, instr);
            ResultSet rs = stmt.executeQuery();
            return rs.next();
        } finally {
            if (con != null) {
                stmt.close();
                ConnectionPool.getPool().releaseConnection(con);
            }
        }
    }
    
    /**
     * Gets IP based on instrument and version
     * @param instr
     * @param version
     * @return Instrument Package object
     * @throws SQLException
     * @throws IOException
     */
    public static InstrumentPackage getIP(String instr, float version)
            throws SQLException, IOException {
        // Loads the full package, including its binary zip and metadata, into an InstrumentPackage
        // without writing anything to disk.
        return getIPInternal(instr, version, null, GetIPobject, null);
    }
    
    /** Gets IP based on instrument and version and writes the IP fila down to
     * disk (optionally, it also extracts the IP elements to respective
     * subdirectories). Returns the IP file name.
     *
     * @param  instr
     * @param  version
     * @param  path  path where the IP folder should be created
     * @param  extract  true if IP files should be extracted to respective
     *      subfolders
     * @throws  SQLException  if relevant table row cannot be retrieved
     * @throws  IOException  if the necessary directories cannot be created or
     *      IP pack file cannot be written to path, or the pack file cannot
     *      be unzipped
     */
    public static String getIP(String instr, float version,
            String path, boolean extract) throws SQLException, IOException {
        // Delegates with a null connection, so getIPInternal borrows and releases a pooled one.
        return getIP(instr, version, path, extract, null);
    }
    
    /** Gets IP based on instrument and version and writes the IP fila down to
     * disk (optionally, it also extracts the IP elements to respective
     * subdirectories). Returns the IP file name.
     *
     * @param  instr
     * @param  version
     * @param  path  path where the IP folder should be created
     * @param  extract  true if IP files should be extracted to respective
     *      subfolders
     * @param  conn  active Connection to be used
     * @throws  SQLException  if relevant table row cannot be retrieved
     * @throws  IOException  if the necessary directories cannot be created or
     *      IP pack file cannot be written to path, or the pack file cannot
     *      be unzipped
     */
    public static String getIP(String instr, float version,
            String path, boolean extract, Connection conn) throws SQLException, IOException {
    	// The extract flag selects between only writing the zip and writing it then unpacking it.
    	int pCode = extract ? SaveAndExtract : SaveAsFile; 
    	InstrumentPackage ip = getIPInternal(instr, version, path, pCode, conn);
    	// On the disk-saving paths, getIPInternal overwrites the comment with the generated zip
    	// file name. That is why the comment is returned here instead of the stored comment text.
    	String filename = ip.getComment(); //comment field of IP contains the zipfile name
        return filename;
    }
    
    /** Gets  binary data for IP object specified.
     *
     * @param  instr
     * @param  version
     * @throws  SQLException  if relevant table row cannot be retrieved
     * @throws  IOException  if the necessary directories cannot be created or
     *      IP pack file cannot be written to path, or the pack file cannot
     *      be unzipped
     */
    public static byte[] getIPData(String instr, float version) throws SQLException, IOException {
        // Goes through the object-loading path and returns only the raw zip bytes held in the
        // package object.
        InstrumentPackage ip = getIPInternal(instr, version, null, GetIPobject, null);
        return ip.getInstPackageFile();
    }

    
    /**
     * Internal method for code reuse. instr and version should refer to an existing IP.
     * @param instr
     * @param version
     * @param path  directory used when the IP is saved to disk
     * @param processingCode  if 0, save IP to the given path; if 1, in addition to the previous, extract;
     *      if 2, read the IP into the returned object
     * @param externCon  an existing Connection to be used
     * @return  an instance of InstrumentPackage
     * @throws SQLException for database related errors
     * @throws IOException for file related errors
     */
    protected static InstrumentPackage getIPInternal(String instr, float version,
            String path, int processingCode, Connection externCon) throws SQLException, IOException {
    	// Created before any query, so the instrument and version are set even though the other
    	// fields are filled only on the GetIPobject path.
    	InstrumentPackage ip = new InstrumentPackage(instr,version);
        // A caller-supplied connection belongs to the caller: it is used as is and never released
        // here. Only a connection borrowed below goes back to the pool.
        Connection con = externCon;
        Statement stmt = null;
        PreparedStatement ps = null;
        try {
            Config cfg = Config.getCfg();
            if (con == null) {
            	con = ConnectionPool.getPool().acquireConnection(cfg
                    .getUrl(ObservationBlock.getSuffix()), cfg.getDbUserName(),
                    cfg.getDbPassword());
            }
            stmt = con.createStatement();
            // Reads the largest blob length for this key so the session text size can be set to
            // it. Without that, the server's text size limit could return only part of
            // inst_package.
            String sql = "select max(datalength(inst_package)) from " + IP +
            	" where inst_name = ?" + 
				" and version = " + version;
            stdlog_.debug(sql);
            ps = con.prepareStatement(sql);
            ps.setString(1, instr);
            ResultSet rs = ps.executeQuery();
            int textLenMax = 0;
            // The aggregate returns one row. If the key has no rows, max is null, getInt gives 0
            // and the text size becomes 0. The second query then finds nothing, and the
            // SQLException below is thrown.
            while (rs.next()) {
            	textLenMax = rs.getInt(1);
            }
            rs.close();
            ps.close();
            // set textsize applies to the connection's session, so the value stays on the
            // connection after it is released or handed back to an outside caller.
            sql = "set textsize " + textLenMax;
            stdlog_.debug(sql);
            stmt.execute(sql);
            sql = "select added_by, added_date, comment, inst_package from " + IP +
                        " where inst_name = ? and version = " +
                        version;
            stdlog_.debug(sql);
            ps = con.prepareStatement(sql);
            ps.setString(1, instr);
            rs = ps.executeQuery();
            // Only the first matching row is used. The switch runs before any resources are
            // closed, so an IOException from ZipUtils or an unknown code still reaches the cleanup
            // in the catch blocks.
            if (rs.next()) {
            	switch (processingCode) {
            	case GetIPobject:
            		ip.setAddedBy((rs.getString("added_by") + "").trim());
            		// The date is read as a long here but as an int in the file branch, where
            		// dateString needs seconds as an int.
            		ip.setDateAdded(rs.getLong("added_date"));
            		ip.setComment((rs.getString("comment") + "").trim());
            		ip.setInstPackageFile(rs.getBytes("inst_package"));
            		break;
            	case SaveAndExtract:
                case SaveAsFile:
                    int addedDate = rs.getInt("added_date");
                    InputStream inStrm = rs.getBinaryStream("inst_package");
                    // Builds a two-decimal version label. For 1.5f the padded text is
                    // "1.5000.000", the first dot is at index 1, and the substring up to index 4
                    // is "1.50". For 12.0f the result is "12.00". The file name then reads
                    // <instr>-1.50-<YYYYMMDD>.zip.
                    String versionPadded = version + "000.000"; 
                    String versionPrefix = versionPadded.substring(0, versionPadded.indexOf('.') + 3);
                    String zipFile = instr + "-" + versionPrefix + "-" + dateString(addedDate) + ".zip";
                    stdlog_.debug("zipFile=" + zipFile);
                    // The generated zip name replaces the comment, and getIP returns it to its
                    // caller as the file name.
                    ip.setComment(zipFile);
                    try {
                    	// Both disk codes write the zip under path; only SaveAndExtract asks
                    	// ZipUtils to unpack it as well.
                    	boolean xtract = (processingCode==SaveAndExtract); 
                    	ZipUtils.extract(inStrm, path, zipFile, xtract);
                    } catch (IOException e) {
                        stdlog_.error("zip-extract error: " + e.getMessage());
                        throw e;
                    }
                    break;
                default:
                	// An unknown code throws an IOException, which the matching catch below
                	// handles by closing the statements and releasing a borrowed connection before
                	// rethrowing.
                	throw new IOException("Unknown processing code: " + processingCode);
                }
                rs.close();
                ps.close();
                stmt.close();
                // The borrowed connection is released on the successful return. A caller-supplied
                // one stays open for the caller.
                if (externCon == null) {
                	ConnectionPool.getPool().releaseConnection(con);
                }
                return ip;
            } else {
                // A missing package is reported as an SQLException. The catch directly below
                // closes the statements and releases the connection before passing it on.
                throw new SQLException("Instrument Package for " +
                    instr + " v" + version + " not found in the database");
            }
        } catch (SQLException e) {
            stdlog_.error("getIP(): " + e.getMessage());
            if (con != null) {
                if (ps != null) {
                    ps.close();
                }
                stmt.close();
                if (externCon == null) {
                	ConnectionPool.getPool().releaseConnection(con);
                }
            }
            throw e;
        } catch (IOException e) {
            if (con != null) {
                if (ps != null) {
                    ps.close();
                }
                stmt.close();
                if (externCon == null) {
                	ConnectionPool.getPool().releaseConnection(con);
                }
            }
            throw e;
        }
    }
    
    /**
     * Retrieves the instrument name from an observation description
     *
     * @param stmt
     * @param od_id
     * @throws SQLException
     * @return Returns the name of the instrument for this obs. descr.
     */
    public static String getInstFromOd(Statement stmt, long od_id) throws SQLException{
    	// Runs on the caller's statement, so the caller owns that statement and its connection. If
    	// several rows match, the last one wins; if none match, the result is null. ipversion is
    	// selected but not read.
    	String sql = "SELECT instrument,ipversion from " + obrepDbName + 
    				"..obs_descriptions" + " WHERE od_id = " + od_id;
		ResultSet rs = stmt.executeQuery(sql);
        String instrument = null;				
        while (rs.next()) {
        	instrument = rs.getString("instrument");
        }
        
        return instrument;		   				
    }
    
    /**
     * Retrieves the IP version based on the observation description id
     * 
     * @param stmt
     * @param od_id
     * @return Returns the IP version from this observation description
     * @throws SQLException
     */
    public static float getIPVFromOd(Statement stmt, long od_id) throws SQLException{
    	// If no row matches, the result is 0.0f. A null ipversion also reads as 0.0f through
    	// getFloat, so the two cases cannot be told apart from the return value.
    	String sql = "SELECT instrument,ipversion from " + obrepDbName + 
    				"..obs_descriptions" + " WHERE od_id = " + od_id;

    	ResultSet rs = stmt.executeQuery(sql);
    	
    	float ipVersion = 0.0f;
    	while (rs.next()) {				
			ipVersion = rs.getFloat("ipversion");	
		}
    	
    	return ipVersion;
    }
    
    /**
     * Retrieves the IP version based on the observing run id
     * 
     * @param stmt
     * @param obsRunId
     * @return Returns the IP version from this observing run
     * @throws SQLException
     */
    public static float getIPVFromObsRun(Statement stmt, long obsRunId) throws SQLException{
    	// Looks up the run's scheduled version in sched_rep by run_id, using the caller's
    	// statement. As with the other lookup, a missing row and a null version both give 0.0f.
    	String sql = "SELECT ipversion from " + opc70DbName + 
    				"..sched_rep" + " WHERE run_id = " + obsRunId;

    	ResultSet rs = stmt.executeQuery(sql);
    	
    	float ipVersion = 0.0f;
    	while (rs.next()) {				
			ipVersion = rs.getFloat("ipversion");	
		}
        rs.close();
    	return ipVersion;
    }
     
    /**
     * Returns Integer period numbers for one package, in the order the server gives, since there
     * is no order by. An unknown package yields an empty vector, not an exception.
     */
    public static Vector getPeriods(String instr, float version)
            throws SQLException {
        Connection con = null;
        PreparedStatement stmt = null;

        Vector periods = new Vector();
        try {
            Config cfg = Config.getCfg();
            con = ConnectionPool.getPool().acquireConnection(cfg
                    .getUrl(ObservationBlock.getSuffix()), cfg.getDbUserName(),
                    cfg.getDbPassword());
            String sql = "select period from " + IPP +
                " where inst_name = ? and version = " +
                version;
            stdlog_.debug(sql);
            stmt = con.prepareStatement(sql);
            stmt.setString(1, instr);
            ResultSet rs = stmt.executeQuery();
            Integer i;
            while (rs.next()) {
                i = new Integer(rs.getInt(1));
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
     * Returns versions of IPs for the specified instrument and period
     * @param instr
     * @param period
     * @return a vector of Float objects (versions), as read from the DB
     * @throws SQLException
     */
    public static Vector getIPversions(String instr, int period)
        throws SQLException{
        // Lists the distinct versions registered for one instrument in one period as Float
        // objects, taken from the period table, so a package with no period rows never appears
        // here.
        Connection con = null;
        PreparedStatement stmt = null;
        
        Vector versions = new Vector();
        try {
            Config cfg = Config.getCfg();
            con = ConnectionPool.getPool().acquireConnection(cfg
                    .getUrl(ObservationBlock.getSuffix()), cfg.getDbUserName(),
                    cfg.getDbPassword());
            String sql = "select distinct version from " + IPP +
                " where inst_name = ? and " +
                "period = " + period;
            stdlog_.debug(sql);
            stmt = con.prepareStatement(sql);
            stmt.setString(1, instr);
            ResultSet rs = stmt.executeQuery();
            Float f;
            while (rs.next()) {
                f = new Float(rs.getFloat(1));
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
     * Returns versions of IPs for the specified instrument
     * @param instr
     * @return a vector of Float objects (versions), as read from the DB
     * @throws SQLException
     */
    public static Vector getAllIPversions(String instr)  throws SQLException{
        // Takes the versions from the package table itself, so it also lists packages that have no
        // period rows, unlike getIPversions.
        Connection con = null;
        PreparedStatement stmt = null;
        
        Vector versions = new Vector();
        try {
            Config cfg = Config.getCfg();
            con = ConnectionPool.getPool().acquireConnection(cfg
                    .getUrl(ObservationBlock.getSuffix()), cfg.getDbUserName(),
                    cfg.getDbPassword());
            String sql = "select distinct version from " + IP +
                " where inst_name = ?";
            stdlog_.debug(sql);
            stmt = con.prepareStatement(sql);
            stmt.setString(1, instr);
            ResultSet rs = stmt.executeQuery();
            Float f;
            while (rs.next()) {
                f = new Float(rs.getFloat(1));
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
     * Given a date in seconds, creates a String in format: YYYYMMDD
     */
    private static String dateString(int addedDate){
        // Turns seconds since the epoch into YYYYMMDD in the JVM's default time zone, so the same
        // stored value can yield different dates on differently zoned hosts.
        Calendar c = Calendar.getInstance();
        // The cast to long happens before the multiplication. With int arithmetic, any value above
        // roughly 2,147,483 seconds would overflow.
        Date d = new Date((long)addedDate * 1000L);
        c.setTime(d);
        int da = c.get(Calendar.DAY_OF_MONTH);
        int mo = c.get(Calendar.MONTH);
        int yr = c.get(Calendar.YEAR);
        // Calendar months count from zero, hence the increment. Single-digit months and days get a
        // leading zero: month 3 and day 7 append "03" and "07" after the year.
        mo++;
        String s1 = mo < 10 ? "0" : "";
        String s2 = da < 10 ? "0" : "";
        
        String dateStr = yr + s1 + mo + s2 + da;
        stdlog_.debug("dateStr=" + dateStr);
        return dateStr;
    }

    /**
         * Gets the latest Instrument Package version for the given instrument to be used at specified period.
         * @param instrument
         * @param period
         * @return Returns the latest IP version to be used at the specified period
         * @throws SQLException
         */
        public static float getDefaultIP(String instrument, int period) throws SQLException {
            // Reads the URL and credentials from Config and delegates, so both overloads run the
            // same query.
            Config cfg = Config.getCfg();
            String dbUrl = cfg.getUrl(ObservationBlock.getSuffix());
            String userName = cfg.getDbUserName();
            String password = cfg.getDbPassword();
            return getDefaultIP(instrument, period, dbUrl, userName, password);
        }

        /**
         * Gets the latest Instrument Package version for the given instrument to be used at specified period.
         * @param instrument
         * @param period
         * @param dbUrl
         * @param userName
         * @param password
         * @return Returns the latest IP version to be used at the specified period
         * @throws SQLException
         */
        public static float getDefaultIP(String instrument, int period,
                String dbUrl, String userName, String password) throws SQLException {
            // MAX over the period rows picks the highest version for the instrument and period. No
            // matching rows makes MAX null, which getFloat reads as 0, which is then mapped to
            // anyVersion. A package whose real version is 0.0 is mapped to anyVersion in the same
            // way.
            float rc = anyVersion;
            Connection con=null;
            PreparedStatement stmt =null;
            try {
                con=ConnectionPool.getPool().acquireConnection(dbUrl,userName,password);
                String sql= "select MAX(version) from " + IPP + " where (inst_name = ? and period = ?)";
                stdlog_.debug(sql);
                stmt = con.prepareStatement(sql);
                stmt.setString(1, instrument);
                // Here both values are bound as parameters, unlike most queries in this class,
                // which inline numbers into the SQL text.
                stmt.setInt(2, period);
                ResultSet rs=stmt.executeQuery();
                if (rs.next()) {
                    rc = rs.getFloat(1);
                    if(rc == 0.0f){
                        rc = anyVersion;
                    }
                }
            } finally{
                    // There is no catch: an SQLException goes straight to the caller after this
                    // block has released the connection.
                    if (con != null) {
                        stmt.close();
                        ConnectionPool.getPool().releaseConnection(con);
                }					
            }
            return rc;
        }
     
     /**
     * This method extracts obs runs and sorts them by program id and obs run id.
     * 
     * @param instr
     * @param version
     * @param periods
     * @return an array of AffectedObsRun objects as a Vector
     * @throws SQLException
     */
    public static Vector getObsRuns(String instr, float version, int[] periods) throws SQLException{
		// Returns one AffectedObsRun per distinct joined row, ordered by programme id and then run
		// id. A run whose programme has several qualifying users appears once per user.
		stdlog_.debug("IPdbio.getObsRuns: " + instr + " v" + version);
		Connection con = null;		
		Statement stmt = null;				
		try {
			Config cfg = Config.getCfg();
            con = ConnectionPool.getPool().acquireConnection(cfg
                    .getUrl(ObservationBlock.getSuffix()), cfg.getDbUserName(),
                    cfg.getDbPassword());
            // This plain statement exists only until the prepared one replaces it further down.
            // Holding it in stmt lets the catch block close something even if the failure happens
            // before the replacement.
            stmt = con.createStatement();

            
            StringBuffer sql = new StringBuffer(1000); 
            sql.append("select distinct " + SR + ".id, " + "inst, ipversion, " + SR + ".period, " 
            		+ SR + ".progid, " + "email_address, "
            		+ "item_name, "	+ "surname_dl, " + "email, "
            		+ "run_state " + "from " + SR + ", " + OR + ", " + OP + ", "
            		            					+ PR + ", " + EU + ", " + RS
            		+ " where " + OR + ".id = " + SR + ".run_id"
            		+ " and " + OP + ".id = " + OR + ".programme_id"
            		+ " and " + OP + ".id = " + PR + ".programme_id"
            		+ " and " + EU + ".id = " + PR + ".user_id"
            		+ " and " + OR + ".id *=" + RS + ".run_id"  // "*=" = left outer join
            		+ " and " + "pi_flag=0"	+ " and " + "published=1"
            		+ " and " + "inst = ?");
            
            // A version of 0 or more matches that exact number, and unassignedVersion matches a
            // null ipversion. Any other negative value, anyVersion included, adds no version
            // condition.
            if (version >= 0f) {
                sql.append(" and ipversion = " + version);
            } else if (version == unassignedVersion) {
            	sql.append(" and ipversion is Null");
            }
            // Period numbers are inlined as an IN list. For {74, 75} it appends "and <SR>.period
            // in (74, 75)". A null or empty array leaves every period in.
            if (periods != null && periods.length > 0) {
                sql.append(" and " + SR + ".period in (" + periods[0]);
                for (int i = 1; i < periods.length; i++) {
                    sql.append(", " + periods[i]);
                }
                sql.append(")");
            }
            sql.append(" order by " + SR + ".progid, " + SR + ".id");
            
			stdlog_.debug(sql);
			// The plain statement is closed and stmt is pointed at the prepared one, so the
			// cleanup below closes whichever statement is currently open.
			stmt.close();
			PreparedStatement ps = con.prepareStatement(sql.toString());
			stmt = ps;
			ps.setString(1, instr);
			ResultSet rs = ps.executeQuery();
			Vector obsRunsV = new Vector();
			while(rs.next()){
				AffectedObsRun obsRun = new AffectedObsRun();
				obsRun.id_ = rs.getInt("id");
				obsRun.period_ = rs.getInt("period");
				obsRun.obsRunName_ = rs.getString("progid");
				obsRun.piInitial_ = rs.getString("item_name");
				obsRun.piName_ = rs.getString("surname_dl");
				obsRun.emailEU_ = rs.getString("email");
				obsRun.emailOP_ = rs.getString("email_address");
				obsRun.runState_ = rs.getString("run_state");
				obsRun.instrument_ = rs.getString("inst");
				obsRun.ipVersion_ = rs.getFloat("ipversion");
				// A null ipversion would read as 0 through getFloat. wasNull tells it apart from a
				// real 0.0 and stores anyVersion instead.
				if (rs.wasNull()) {
					obsRun.ipVersion_ = anyVersion;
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
     * Updates obs runs for new IP versions
     * @param IDs  ids of the sched_rep rows to update
     * @param ipVersions  new IP versions; a negative value sets the version to null
     * @throws SQLException for unresolvable database query errors.
     */
    public static void updateObsRunsIpVersions(int[] IDs, float[] ipVersions)
            throws SQLException {
        // IDs and ipVersions are parallel arrays: entry i of one belongs with entry i of the
        // other. The loop length comes from IDs.
        Connection con = null;
        try {
            Config cfg = Config.getCfg();
            con = ConnectionPool.getPool().acquireConnection(cfg
                    .getUrl(ObservationBlock.getSuffix()), cfg.getDbUserName(),
                    cfg.getDbPassword());
            // All updates share one transaction, so either every run gets its new version or none
            // does.
            con.setAutoCommit(false);
            for (int i = 0; i < IDs.length; i++) {
                // Negative versions, such as anyVersion, become SQL null. So -1 writes
                // ipversion=null, while 2.5 writes ipversion=2.5.
                String versionStr = ipVersions[i] < 0f ? "null" : ipVersions[i] + "";
				String SQLstr = "update " + SR
                  + " set ipversion=" + versionStr + " where id=" + IDs[i];
                stdlog_.debug(SQLstr);
                Statement stmt = con.createStatement();
                stmt.executeUpdate(SQLstr);
                stmt.close();
            }           
            // Commits all updates together. An SQLException before this point rolls back every
            // update made in the loop.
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
     * Gets a list of obs runs with invalid or missing IP versions.
     * Setting lite=true gives a minimum vector of affected obs runs, i.e.
     * instrument names and IP versions.
     * @param lite
     * @return a vector of AffectedObsRun objects
     * @throws SQLException for unresolvable database query errors.
     */
    public static Vector getMissingIPs(boolean lite) throws SQLException {
        // Passes null, so no instrument is excluded.
        return getMissingIPs(lite, null);
    }
    
    /**
     * Gets a list of obs runs with invalid or missing IP versions.
     * Setting lite=true gives a minimum vector of affected obs runs, i.e.
     * instrument names and IP versions.
     * @param lite
     * @param ignoredInstruments  names of instruments to leave out; may be null
     * @return a vector of AffectedObsRun objects
     * @throws SQLException for unresolvable database query errors.
     */
    public static Vector getMissingIPs(boolean lite, Vector ignoredInstruments) throws SQLException {
        stdlog_.debug("IPdbio.getMissingIPs");
        Connection con = null;
        Statement stmt = null;
        // Builds a comma-separated list of escaped literals, skipping null and empty names. For
        // ["A", "", "B"] it holds the two escaped values for A and B. If nothing is left, the
        // not-in clause is omitted entirely.
        boolean haveIgnoredInstruments = false;
        StringBuffer ignoredInstrumentList = new StringBuffer();
        if (ignoredInstruments != null) {
            Enumeration e = ignoredInstruments.elements();
            while (e.hasMoreElements()) {
                String inst = (String)e.nextElement();
                if (inst != null && inst.length() > 0) {
                    if (haveIgnoredInstruments) {
                        ignoredInstrumentList.append(", ");
                    } else {
                        haveIgnoredInstruments = true;
                    }
                    ignoredInstrumentList.append(SqlUtils.sqlEscapedString(inst));
                }
            }
        }
        try {
            Config cfg = Config.getCfg();
            con = ConnectionPool.getPool().acquireConnection(cfg
                    .getUrl(ObservationBlock.getSuffix()), cfg.getDbUserName(),
                    cfg.getDbPassword());
            stmt = con.createStatement();
            // A published run is reported in either of two cases. First, its assigned version has
            // no matching package for its instrument. Second, it has no version, its period is
            // before the configured start period, and its instrument has no package numbered 0.0.
            // In lite mode only instrument and version are selected, so distinct collapses the
            // output to one row per pair.
            String sql = "select distinct inst, ipversion "
                + (lite ? "" : ", progid, period ")
                + "from " + SR + " where published=1 "
                + (!haveIgnoredInstruments ? "" : 
                    ("and inst not in (" + ignoredInstrumentList.toString() + ") "))
                + "and ("
                + "(ipversion<>null and " + SR + ".ipversion not in "
                    + "(select version from " + IP 
                    + " where " + IP + ".inst_name = " + SR + ".inst)"
                + ") or ("
                + "(ipversion=null and period<" + AppConfig.getAppConfig().getIPVersionStartPeriod()
                    + " and 0.0 not in "
                    + "(select version from " + IP 
                    + " where " + IP + ".inst_name = " + SR + ".inst)"
                + "))) order by " + (lite ? "inst, ipversion" 
                    : ("progid, inst, period, ipversion"));
            stdlog_.debug(sql);
            ResultSet rs = stmt.executeQuery(sql);
            Vector obsRunsV = new Vector();
            while(rs.next()) {
                AffectedObsRun obsRun = new AffectedObsRun();
                // progid and period are read only in full mode, because lite queries do not select
                // them. In lite mode those fields keep their defaults.
                if (!lite) {
                    obsRun.obsRunName_ = rs.getString("progid");
                    obsRun.period_ = rs.getInt("period");
                }
                obsRun.instrument_ = rs.getString("inst");
                obsRun.ipVersion_ = rs.getFloat("ipversion");
                // A null version becomes anyVersion, so the caller can tell runs with no version
                // at all from runs pointing at a version that does not exist.
                if (rs.wasNull()) {
                    obsRun.ipVersion_ = anyVersion;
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
