/*
 * Stores, reads and changes the status of each observing run's readme, kept as XML text in a
 * readme table, with history tables that record every attribute change and status change. write
 * checks the run's instrument package version, then either inserts a first version or compares the
 * incoming attributes with the stored XML; on a change it adds one history row per changed
 * attribute and raises the version. checkOut marks a readme "P", and setReadmeFileStatus sets any
 * other status; accepting with "+" also copies the current XML into the replicate table, which
 * readReadmeReplicate later reads. The write paths turn auto-commit off and issue no commit here,
 * so the caller's connection ends the transaction.
 */
package org.renvivel.ohs.dbase.phase2;

import java.io.IOException;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.renvivel.ohs.apps.OHSApplication;
import org.renvivel.ohs.core.utilities.Convert;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dbase.DbaseIOHandler;
import org.renvivel.ohs.dfs.CommentDetails;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.dfs.ObservingRun;
import org.renvivel.ohs.dfs.Readme;
import org.renvivel.ohs.dfs.ReadmeHistory;
import org.renvivel.ohs.instruments.AttribComparison;
import org.renvivel.ohs.instruments.Instrument;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.instruments.ReadmeAttribComparison;
import org.renvivel.ohs.instruments.ReadmeAttribute;
import org.renvivel.ohs.instruments.ReadmeAttributesFactory;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.xml.sax.InputSource;

/**
 *
 * Read, Write and Check Out of the Readme file from the Database.
 *
 * The Tables concerned here are:
 *
 * OBSREP..readme  - Attribute readme_data is the Readme file in XML form
 * OBSREP..readme_history  - History table for readme file changes
 * OBSREP..readme_replicate  - Replicated accepted readmes
 * OBSREP..readme_status_history  - History of status changes
 * OBSREP..usg_file - Extra information related to the readme, such as pre-imaging
 * OBSREP..readme_attribute_name  - Look up for readme attribute names
 *
 */

public class ReadmeFileDBIO {

  /**
   * Writes each generated SQL string at debug level before it is run.
   */
  private static Logger stdlog_ = Logger.getLogger(ReadmeFileDBIO.class);

  /**
   * All table names below are qualified as "<db>..<table>", using a database name taken from
   * configuration with the observation block suffix; they are built once when the class loads.
   */
  private static String obrepDbName = Config.getCfg().getDbName(ObservationBlock.getSuffix());
	public static String readmeFile = obrepDbName + "..readme";
	private static String readmeStatusHistory = obrepDbName + "..readme_status_history";
	private static String readmeHistory = obrepDbName + "..readme_history";
  public static String RP = obrepDbName + "..readme_replicate";

	private static String OB = obrepDbName + "..obs_blocks";
  public static String usgFile = obrepDbName + "..usg_file";


  /**
   * Builds a Readme from the stored row: status, version and IP version from the readme table,
   * attributes parsed from the XML, then history items, OB comment details and USD file details;
   * throws ObjectIOException when no row exists or the instrument package for the stored IP
   * version is missing.
   */
  public static Readme read(Connection conn, ObservingRun obRun)
      throws SQLException, ObjectIOException, JDOMException, IOException {
    // Raises the session text limit before selecting readme_data, so a long XML document is not
    // cut short on retrieval.
    setTextSize(conn);

		// Callers pass the run's own id; the tables are keyed by the id that Config maps it to,
		// and that mapped id is used for every query in this method.
		long uniqueToFileId = Config.getCfg().uniqueToTableId(obRun.getId());

		/**
		 * Read in the readme file if has been checked in
		 **/
		String sq =
			"SELECT " + obrepDbName + "..readme.readme_data, " +
			obrepDbName + "..readme.last_mod_date, " +
			obrepDbName + "..readme.status, " +
			obrepDbName + "..readme.version, " +
			obrepDbName + "..readme.ip_version from " +
			obrepDbName + "..readme where " +
			obrepDbName + "..readme" + "." + "run_id = ?";
		stdlog_.debug(sq);
		PreparedStatement ps = conn.prepareStatement(sq);
		ps.setLong(1, uniqueToFileId);
		ResultSet rs = ps.executeQuery();
		boolean retrievedSuccess = false;
		String readmeData = null;
		String status = null;
		float ipVersion = -1.0f;
		int readmeVersion = -1;

		// A run is expected to have one readme row; if more came back, the values of the last row
		// would win.
		while (rs.next()) {
			readmeData = rs.getString("readme_data");
			status = rs.getString("status");
			ipVersion = rs.getFloat("ip_version");
			rs.getLong("last_mod_date");
			readmeVersion = rs.getInt("version");
			retrievedSuccess = true;
		}
		rs.close();
		ps.close();

		if (!retrievedSuccess) {
			throw new ObjectIOException("No readme file has been checked in for this ObservingRun");
		}

		/**
		 * Convert the Readme data (as XML) to a redme object
		 **/
		Readme rm = new Readme(ipVersion);
		rm.setStatus(status);
		rm.setVersion(readmeVersion);

		// The instrument template is chosen by the IP version stored with the readme, not the
		// run's current one, so the XML is parsed against the package it was written with.
		Instrument inst = InstrumentList.getInstance().getInstrument(obRun.getInstCode(), ipVersion);

		if (inst == null) {
			throw new ObjectIOException("Instrument package not available for this observing run "
			 + ipVersion);
		}


		// Turns the XML attribute list into ReadmeAttribute objects using the instrument's
		// attribute definitions.
		ReadmeAttribute[] attribs = ReadmeAttributesFactory.creteReadmeAttribFromXMLString(inst , readmeData);
		rm.setRedmeAttributes(attribs);

		/**
		 * Get the readme History
		 **/

		processReadmeHistoryAttributes(conn, rm, uniqueToFileId);

		/**
		 * Get the commentDetails information
		 **/

		CommentDetails[] commentDetails = getCommentDetails(conn, uniqueToFileId);

		rm.setCommentArray(commentDetails);
		rm.setUsdReadmeFileDetails(USDFileDBIO.read(conn, uniqueToFileId));
		return rm;
	}

  /**
    * Reads an accepted Replicated version of the readme from teh DB
    * @param conn
    * @param obRun
    * @return The readme
    * @throws ObjectIOException if no accepted, replicated version of the readme exists
    **/

  public static Readme readReadmeReplicate(Connection conn, ObservingRun obRun)
      throws SQLException, ObjectIOException, JDOMException, IOException {
		// Same text-size setting as in read, since the replicate table also holds the full readme
		// XML.
		setTextSize(conn);

		long uniqueToFileId = Config.getCfg().uniqueToTableId(obRun.getId());

		/**
		 * Read in the readme file if has been checked in
		 **/
		String sq =
			"SELECT " + RP + ".readme_data, " +
			RP + ".ip_version " +
			" FROM " + RP +
			" WHERE " +
			RP + ".run_id = ?";
		stdlog_.debug(sq);
		PreparedStatement ps = conn.prepareStatement(sq);
		ps.setLong(1, uniqueToFileId);
		ResultSet rs = ps.executeQuery();
		boolean retrievedSuccess = false;
		String readmeData = null;
		float ipVersion = -1.0f;

		// The replicate table keeps only the XML and IP version, so the returned Readme has no
		// status, version or history set.
		while (rs.next()) {
			readmeData = rs.getString("readme_data");
			ipVersion = rs.getFloat("ip_version");
			retrievedSuccess = true;
		}
		rs.close();
		ps.close();

		if (!retrievedSuccess) {
			throw new ObjectIOException("Accepted Readme file not available");
		}

		/**
		 * Convert the Readme data (as XML) to a redme object
		 **/
		Readme rm = new Readme(ipVersion);
		Instrument inst = InstrumentList.getInstance().getInstrument(obRun.getInstCode(), ipVersion);
		if (inst == null) {
			throw new ObjectIOException("Instrument package not available for this observing run "
			 + ipVersion);
		}

		ReadmeAttribute[] attribs = ReadmeAttributesFactory.creteReadmeAttribFromXMLString(inst, readmeData);
		rm.setRedmeAttributes(attribs);
		/**
		 * Get the commentDetails information
		 **/

		CommentDetails[] commentDetails = getCommentDetails(conn, uniqueToFileId);
		rm.setCommentArray(commentDetails);
		// USD details are read from their replicated form to match the accepted readme.
		rm.setUsdReadmeFileDetails(USDFileDBIO.readReplicate(conn, uniqueToFileId));
		return rm;
	}

	/**
	 * To allow for storage of large readme file
	**/
	private static void setTextSize(Connection conn)
		throws SQLException {
		// TEXTSIZE is a Transact-SQL session option that caps the bytes returned for text columns;
		// here it is set to 1000000, and it stays in force for later statements on this
		// connection.
		Statement stmt = conn.createStatement();
		stmt.execute("set TEXTSIZE 1000000");
		stmt.close();
	}

	/**
	 * Update the readme object with its Readme History Information
	**/

	private static void processReadmeHistoryAttributes(Connection conn, Readme readme,
	 long uniqueFileId)
	throws SQLException {
		PreparedStatement ps = null;
		ResultSet rs = null;
		// Inner join of history rows with the attribute name lookup, so each history item carries
		// the attribute's name and label; a history row whose name id has no lookup entry is not
		// returned.
		String sq =
			"SELECT " + obrepDbName + "..readme_history.event_time, " +
			obrepDbName + "..readme_history.version," +
			obrepDbName + "..readme_history.change_status," +
			obrepDbName + "..readme_history.data_value_old," +
			obrepDbName + "..readme_history.data_value_new," +
			obrepDbName + "..readme_history.data_type, " +
			obrepDbName + "..readme_attribute_name.readme_attribute_name," +
			obrepDbName + "..readme_attribute_name.readme_attribute_label" +
			" FROM " + obrepDbName + "..readme_history," +
			obrepDbName + "..readme_attribute_name" +
			" WHERE " + obrepDbName + "..readme_history.run_id = ?" +
			" AND " + obrepDbName + "..readme_history.readme_attribute_name_id = " +
			obrepDbName + "..readme_attribute_name.readme_attribute_name_id";

		stdlog_.debug(sq);
		ps = conn.prepareStatement(sq);
		ps.setLong(1, uniqueFileId);
		rs = ps.executeQuery();
		String oldValue = null;
		String newValue = null;
		String status = null;
		int version = -1;
		String name = null;
		String label = null;
		long eventTime = -1;
		Vector his = new Vector();

		// One ReadmeHistory per row. Null old or new values become empty strings before trimming,
		// while change_status, attribute name and label are trimmed directly, so those columns
		// must be non-null.
		while (rs.next()) {
			ReadmeHistory rh = new ReadmeHistory();
			oldValue = rs.getString("data_value_old");
			if (oldValue == null) {
				oldValue = "";
			}
			rh.setOldValue(oldValue.trim());
			newValue = rs.getString("data_value_new");
			if (newValue == null) {
				newValue = "";
			}
			rh.setNewValue(newValue.trim());
			status = rs.getString("change_status");
			rh.setStatus(status.trim());
			version = rs.getInt("version");
			rh.setVersion(version);
			name = rs.getString("readme_attribute_name");
			rh.setName(name.trim
			());
			label = rs.getString("readme_attribute_label");
			rh.setLabel(label.trim());
			eventTime = rs.getLong("event_time");
			rh.setEventTime(eventTime);
			his.addElement(rh);
		}
		rs.close();
		ps.close();
		stdlog_.debug("Historyt list " + his.size());
		// The array keeps the order in which the query returned the rows.
		ReadmeHistory[] history =
				new ReadmeHistory[his.size()];
		his.copyInto(history);
		readme.setReadmeHistoryItems(history);
	}

	/** Checks out the current readme file as XML**/
	public static String checkOut(Connection conn, long obRun) throws SQLException, ObjectIOException {
		// A fresh database id is taken first; it becomes the key of the status history row written
		// below.
		long uniqueToTableId = DbaseIOHandler.getDbId(conn);
		setTextSize(conn);
		String readmeData = "";
		int versionid = -1;

		String sq =
			"SELECT " + obrepDbName + ".." + "readme.readme_data," +
			obrepDbName + ".." + "readme.version from " +
			obrepDbName + "..readme where " + obrepDbName + "..readme" + "." + "run_id = ?";

		stdlog_.debug(sq);

		PreparedStatement ps = conn.prepareStatement(sq);

		// Unlike read, the id is bound as given, with no mapping through Config, so the caller
		// must pass the table id.
		ps.setLong(1, obRun);

		ResultSet rs = ps.executeQuery();

		boolean xmlStringSet = false;

		// Column 1 is readme_data and column 2 the version; a missing row leaves xmlStringSet
		// false and ends in the exception below.
		while (rs.next()) {
			readmeData = rs.getString(1);
			versionid = rs.getInt(2);
			xmlStringSet = true;
		}
		rs.close();
		ps.close();

		if (!xmlStringSet) {
			throw new ObjectIOException("No readme file has been checked in for this ObservingRun");
		}
		// Order matters: the readme row's status becomes "P" first, then a history row records "P"
		// against the version that was just read, leaving the version itself unchanged.
		updateStatusHistory(conn , obRun , "P");
		insertStatusHistory(conn , obRun , "P" , uniqueToTableId, versionid);

		return readmeData;
	}

	/** Counts the readme files stored for a run**/
	public static int getReadmeExists(Connection conn, long obRun) throws SQLException {
		// count(*) returns exactly one row, so the result is 0 or more, and -1 is never returned
		// in practice.
		String sq =
			"SELECT count(*) from " +
			obrepDbName + "..readme where " + obrepDbName + "..readme" + "." + "run_id = ?";

		PreparedStatement ps = conn.prepareStatement(sq);
		ps.setLong(1, obRun);
		ResultSet rs = ps.executeQuery();
		int count = -1;
		while (rs.next()) {
			count = rs.getInt(1);
		}
		rs.close();
		ps.close();
		return count;
	}

	public static boolean notAcceptedAndCheckedOut(Connection conn, long obRun) throws
		SQLException {
		// True only when no "+" status was ever recorded for the run and the readme row's current
		// status is "P".
		boolean accepted = hasBeenAccepted(conn, obRun);
		boolean checkedOut = isCheckedOut(conn, obRun);

		if (!accepted && checkedOut) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean hasBeenAccepted(Connection conn, long obRun) throws SQLException {
		// Any "+" row in the status history counts, even if the readme's status was changed after
		// it was accepted.
		String sq =
			"SELECT count(*) from " + readmeStatusHistory +
			" where " + readmeStatusHistory +
			".readme_status = ?" +
			" AND " + readmeStatusHistory + ".run_id = ?";

		PreparedStatement ps = conn.prepareStatement(sq);
		ps.setString(1, "+");
		ps.setLong(2, obRun);
		ResultSet rs = ps.executeQuery();
		int count = 0;
		while (rs.next()) {
			count = rs.getInt(1);
		}
		rs.close();
		ps.close();
		if (count == 0) {
			return false;
		} else {
			return true;
		}
	}

	public static boolean isCheckedOut(Connection conn, long obRun) throws SQLException {
		// The status is null when the run has no readme row, which gives false.
		String sq =
			"SELECT " + readmeFile + ".status from " +
			readmeFile + " where " + readmeFile + ".run_id = ?";
		PreparedStatement ps = conn.prepareStatement(sq);
		ps.setLong(1, obRun);
		ResultSet rs = ps.executeQuery();
		String status = null;
		while (rs.next()) {
			status = rs.getString(1);
		}
		rs.close();
		ps.close();
		if ("P".equals(status)) {
			return true;
		}
		else {
			return false;
		}
	}

	/** Count the number of obs for a run**/
	public static int getHasObs(Connection conn, long obRun) throws SQLException {
		// Counts the observation blocks for a run; the id is bound as given.
		String sq =
			"SELECT count(*) from " +
			obrepDbName + "..obs_blocks where " + obrepDbName + "..obs_blocks" + "." + "run_id = ?";

		PreparedStatement ps = conn.prepareStatement(sq);
		ps.setLong(1, obRun);
		ResultSet rs = ps.executeQuery();
		int count = -1;
		while (rs.next()) {
			count = rs.getInt(1);
		}
		rs.close();
		ps.close();
		return count;
	}

	/**
	 * writes the readme file for the obs run to the DB
	 **/
	public static String write(Connection conn, ObservingRun obRun)
		throws ObjectIOException, SQLException, IOException, ObjectNotFoundException {
		stdlog_.debug("CLASS ReadmeFileDBIO - write:");
		String email = null;
		// Throws before any database work if no instrument template matches the run's code and IP
		// version.
		checkIPPackage(obRun);

		/**
		 * Get the version number and check out state from the readme table
		 * Set the text size so that large readme file is allowed
		 * set auto commit so sql commands combine into a commit block
		 */
		Statement stmt = conn.createStatement();
		long existingRunId = -1;
		long uniqueToFileId = Config.getCfg().uniqueToTableId(obRun.getId());
		String xmlDataBaseString = null;
		int version = -1;

		// The database's IP version for the run must equal the run's own; for example 2.0 in the
		// database against 1.5 on the run rejects the write and asks the user to refresh.
		float dbIpVersion = InstrumentPackageDBIO.getIPVFromObsRun(stmt, uniqueToFileId);
		stmt.close();
		stdlog_.debug("Latest DB IPVersion " + dbIpVersion);
		stdlog_.debug("Observing Run IPVersion " + obRun.getIPVersion());

		if (dbIpVersion != obRun.getIPVersion()) {
			throw new ObjectIOException(
			 "The instrument package you are using is out of date\n Please select download refresh observing runs and try checking in the readme again");
		}

		setTextSize(conn);
		Statement stmt2 = conn.createStatement();
		// Reads the existing row, if any, to get its id, XML and version; existingRunId stays -1
		// when there is no row, which selects the insert path below.
		ResultSet rs2 = stmt2.executeQuery("SELECT " +
		 obrepDbName + "..readme.run_id," +
		 obrepDbName + "..readme.readme_data," +
		 obrepDbName + "..readme.version," +
		 obrepDbName + "..readme.status" +
		 " from " + obrepDbName + "..readme" +
		 " WHERE " + obrepDbName + "..readme.run_id = " + uniqueToFileId);

		while (rs2.next()) {
			existingRunId = rs2.getLong("run_id");
			xmlDataBaseString = rs2.getString("readme_data");
			version = rs2.getInt("version");
		}
		rs2.close();
		stmt2.close();
		/**
		 * Get readme object from maintenance tool
		 **/
		Readme readme = obRun.getReadme();

		if (readme == null) {
			throw new ObjectIOException(
			"Readme Not Defined for this Observing Run");
		}
		stdlog_.debug("Readme IP VERSION " + readme.getIpVersion());
		String preImagePers = "false";
		boolean preImaging = false;
		ReadmeAttribute[] attribs = readme.getRedmeAttributes();
		// Scans the attributes for the email address and the pre-imaging flag; if a name repeated,
		// its last value would be kept.
		for (int i = 0; i < attribs.length; i++) {
			if (attribs[i].getName().equals("emailaddress")) {
				email = attribs[i].getValue();
			}
			if (attribs[i].getName().equals("IsPreImaging")) {
				preImagePers = attribs[i].getValue();
			}
		}
		// Pre-imaging is on only for the exact string "true"; "TRUE" or a missing attribute leaves
		// it false.
		if (preImagePers.equals("true")) {
			preImaging = true;
		}
		String xml = readme.toAttributesXMLString();

		/**
		 * Get a database id for this session
		 **/
		long dbId = DbaseIOHandler.getDbId(conn);

		/**
		 * If readme already exists compare the incoming
		 * readme with the old one to generate a set of history
		 * items describing what has changed
		 **/

		if (existingRunId != -1) {
			SAXBuilder saxBuilder = new SAXBuilder();
			// The stored XML is trimmed before parsing, and its root's children are the stored
			// attribute elements compared below.
			StringReader sr = new StringReader(xmlDataBaseString.trim());
			Element root = null;
			List dbValList = null;

			try {
				Document doc = saxBuilder.build(new InputSource(sr));
				root = doc.getRootElement();
				dbValList = root.getChildren();
				// Yields one comparison per attribute that differs between the incoming readme and
				// the stored XML; an empty array means no attribute changed.
				AttribComparison comps[] = ReadmeAttribComparison.compareAttributes(readme.getRedmeAttributes(), dbValList);

				/**
				 * If no changes have been made then update the
				 * status history tables only
				 **/
				if (comps.length == 0) {
					// With no attribute change, only the status is updated and recorded, keeping
					// the stored version, and the method returns early.
					conn.setAutoCommit(false);
					updateStatusHistory(conn , uniqueToFileId , readme.getStatus());
					insertStatusHistory(conn , uniqueToFileId , readme.getStatus(),
					 dbId, version);
					return getUSDEmailAddress(conn, uniqueToFileId);

				}
				else {
					// One new id per history row, all fetched before any row is inserted.
					long compIds[] = new long[comps.length];
					for (int i =0; i < comps.length; i++) {
						compIds[i] = DbaseIOHandler.getDbId(conn);
					}
					// extractIds runs as an argument before updateReadme starts, so attribute
					// names missing from the lookup table are inserted first.
					updateReadme(conn, email, uniqueToFileId, version, readme , preImaging, xml,
					 dbId, comps , compIds, extractIds(conn , comps));
				}
			}
			catch (JDOMException jde) {
				// Parse failures of the stored XML are reported as ObjectIOException.
				throw new ObjectIOException("Error Reading Readme File");
			}
		}
		else {
			conn.setAutoCommit(false);
			// First check-in for the run: inserts version 1 with status "D".
			insertReadme(conn, email, uniqueToFileId, readme, preImaging, xml, dbId);
		}
		return getUSDEmailAddress(conn, uniqueToFileId);
	}

	/**
	 * Stores a changed readme with its history items and a new version number
	**/

	private static void updateReadme(Connection conn, String email,
	 long uniqueToFileId, int readmeVersion, Readme readme,
	 boolean preImaging, String xmlData, long dbId, AttribComparison comps[]
	 , long compIds[] , HashMap idMap)
	throws SQLException {
		// History rows are written with the old version number, then the readme row gets version +
		// 1 and status "D", and the status history records the new version. For example, stored
		// version 3 gives history rows at 3, a readme at 4 and a status row at 4.
		conn.setAutoCommit(false);
		addCompHistory(conn , comps , uniqueToFileId, readmeVersion, compIds, idMap);

		String sq =
			"UPDATE " + obrepDbName + "..readme SET " +
			"status = ? , version = ? , readme_data = ? , email_address = ?,ip_version = ?,last_mod_date = ?" +
			" WHERE run_id=?";

		stdlog_.debug(sq);
		PreparedStatement ps = conn.prepareStatement(sq);
		ps.setString(1, "D");
		readmeVersion++;
		ps.setInt(2, readmeVersion);
		ps.setString(3, xmlData);
		ps.setString(4, email);
		ps.setFloat(5, readme.getIpVersion());
		ps.setLong(6, Convert.getCurrentTime());
		ps.setLong(7, uniqueToFileId);
		ps.execute();
		ps.close();

		// Updates the run's existing usg_file row; if none exists, the update changes no row.
		String sq3 =
			"UPDATE " + obrepDbName + "..usg_file SET pre_imaging = ? " +
			" WHERE run_id = ?";
		PreparedStatement ps3 = conn.prepareStatement(sq3);
		ps3.setBoolean(1, preImaging);
		ps3.setLong(2, uniqueToFileId);
		ps3.execute();
		ps3.close();
		insertStatusHistory(conn , uniqueToFileId , "D", dbId, readmeVersion);
	}

	private static void insertReadme(Connection conn, String email,
	 long uniqueToFileId, Readme readme, boolean preImaging, String xmlData, long dbId)
	throws SQLException {

		// Creates the readme row at version 1 with status "D", then the usg_file row holding the
		// pre-imaging flag, then a status history row for version 1.
		String sq =
			"INSERT INTO " + obrepDbName + "..readme " +
			" (run_id,status,version,readme_data,email_address,ip_version,last_mod_date)" +
			" VALUES (?,?,?,?,?,?,?)";

		stdlog_.debug(sq);
		PreparedStatement ps = conn.prepareStatement(sq);
		ps.setLong(1, uniqueToFileId);
		ps.setString(2, "D");
		ps.setInt(3, 1);
		ps.setString(4, xmlData);
		ps.setString(5, email);
		ps.setFloat(6, readme.getIpVersion());
		ps.setLong(7 , Convert.getCurrentTime());
		ps.execute();
		ps.close();

		String sq3 =
			"INSERT INTO " + obrepDbName + "..usg_file (run_id,pre_imaging)" +
			" VALUES (?,?)";
		PreparedStatement ps2 = conn.prepareStatement(sq3);
		ps2.setLong(1, uniqueToFileId);
		ps2.setBoolean(2, preImaging);
		ps2.execute();
		ps2.close();

		insertStatusHistory(conn , uniqueToFileId , "D", dbId, 1);
	}


  /**
   * Sets the status and modification time on the readme row itself; the history row is written
   * separately by insertStatusHistory, which callers run right after this.
   */
  public static void updateStatusHistory(Connection conn , long runIde , String status) throws SQLException {
		String sql = "UPDATE " + readmeFile +
		 " SET status = ?,last_mod_date = ?" +
		 " WHERE run_id = ?";

		stdlog_.debug(sql);

		PreparedStatement pst = conn.prepareStatement(sql);
		pst.setString(1 , status);
		pst.setLong(2 , Convert.getCurrentTime());
		pst.setLong(3 , runIde);
		pst.execute();
		pst.close();
	}

  /**
   * Appends one status event; the caller supplies the row id and version, and the current
   * application's short description is stored with it.
   */
  public static void insertStatusHistory(Connection conn , long runIde , String status, long readmeStatusHistoryID , int version)
			 throws SQLException {
		String sql = "INSERT INTO " + readmeStatusHistory +
			" (run_id,readme_status_history_id,readme_status,event_time,version,application_name) " +
			" VALUES (?,?,?,?,?,?)";
		PreparedStatement pst = conn.prepareStatement(sql);
		pst.setLong(1 , runIde);
		pst.setLong(2 , readmeStatusHistoryID);
		pst.setString(3 , status);
		pst.setLong(4 , Convert.getCurrentTime());
		pst.setLong(5 , version);
		pst.setString(6 , OHSApplication.getShortDesc());
		pst.execute();
		pst.close();
	}

	/**
	 * Inserts one history row per comparison. compIds must have the same length and order as
	 * attribs, and the map must hold an id for every attribute name, as extractIds provides.
	 */
	private static void addCompHistory(Connection conn , AttribComparison[] attribs , long uniqueToFileId, int version
	 , long compIds [] , HashMap map) throws
		SQLException {
		String sql = null;
		PreparedStatement pst = null;
		Long idl = null;
		for (int i = 0; i < attribs.length; i++) {
			// The name id is looked up by attribute name in the map built by extractIds.
			idl = (Long) map.get(attribs[i].getName());
			sql = "INSERT INTO " + obrepDbName + "..readme_history " +
				" (run_id,readme_history_id,readme_attribute_name_id,event_time, " +
				" version,data_type,change_status, " +
				" data_value_new,data_value_old)" +
				" VALUES (?,?,?,?,?,?,?,?,?)";

			pst = conn.prepareStatement(sql);
			pst.setLong(1, uniqueToFileId);
			pst.setLong(2, compIds[i]);
			pst.setLong(3, idl);
			pst.setLong(4 , Convert.getCurrentTime());
			pst.setInt(5, version);
			pst.setString(6, attribs[i].getDBType());
			pst.setString(7, attribs[i].getStatus());
			pst.setString(8, attribs[i].getNewValue());
			pst.setString(9, attribs[i].getOldValue());
			pst.execute();
			pst.close();
		}
	}

	/**
	 * Returns a map from each compared attribute name to its lookup id. A name not yet in the
	 * lookup table gets a new id and a row with its name and label, so later history rows can join
	 * to it.
	 */
	private static HashMap extractIds(Connection conn , AttribComparison[] attribs) throws SQLException, ObjectIOException {
		HashMap newNames = new HashMap();
		String sql = null;
		PreparedStatement pst = null;
		ResultSet rs = null;

		for (int i = 0; i < attribs.length; i++) {
			long id = -1;
			sql = "SELECT " + obrepDbName +
				"..readme_attribute_name.readme_attribute_name_id " +
				" from " + obrepDbName + "..readme_attribute_name " +
				" WHERE " + obrepDbName + "..readme_attribute_name.readme_attribute_name = ?";

			stdlog_.debug(sql);
			pst = conn.prepareStatement(sql);
			pst.setString(1 , attribs[i].getName());
			stdlog_.debug(attribs[i].getName());
			rs = pst.executeQuery();
			while (rs.next()) {
				id = rs.getLong(1);
			}
			rs.close();
			pst.close();
			// An id of -1 means no lookup row matched the name.
			if (id == -1) {
				id = DbaseIOHandler.getDbId();
				sql = "INSERT INTO " + obrepDbName +
					"..readme_attribute_name (readme_attribute_name_id,readme_attribute_name,readme_attribute_label) VALUES (?,?,?)";
				pst = conn.prepareStatement(sql);
				pst.setLong(1, id);
				pst.setString(2, attribs[i].getName());
				pst.setString(3, attribs[i].getLabel());
				pst.execute();
			}
			newNames.put(attribs[i].getName() , new Long(id));
		}
		return newNames;
	}

	/**
	 * Throws IOException when no instrument template exists for the run's code and IP version; the
	 * message leaves out the version in single-IP mode.
	 */
	private static void checkIPPackage(ObservingRun obs) throws IOException {


		InstrumentList.getInstance().getInstrument(obs.getInstCode(), obs.getIPVersion());
		if (InstrumentList.getInstance().getInstrument(obs.getInstCode(), obs.getIPVersion()) == null) {
			stdlog_.debug(
			 "IP Template Not Found: " + obs.getInstCode() + " version: " +
			 obs.getIPVersion());
			String version = "";
			if (!InstrumentList.isInSingleIPMode()) {
				version = " version " + obs.getIPVersion();
			}
			throw new IOException("Instrument Package for " + obs.getInstCode() + version +
			" could not be found.");
		}
	}

  /**
   * Retrieve the USD responsible for the Run
   * @param conn
   * @param runId
   * @return User Support Astronomers Email Address
   * @throws SQLException
   */

  public static String getUSDEmailAddress(Connection conn , long runId) throws SQLException {
		// Joins run_states with usg_staff on cs_acronym to find the staff member for the run;
		// returns null when nothing matches, and the last row if several match.
		String sq = "SELECT " + obrepDbName +
			"..usg_staff.email " +
			" from " + obrepDbName + "..run_states," +
			obrepDbName + "..usg_staff" +
			" WHERE " + obrepDbName + "..run_states.run_id = ?" +
			" AND " + obrepDbName + ".." + "run_states.cs_acronym" + " = " + obrepDbName +
			"..usg_staff.cs_acronym";

		stdlog_.debug(sq);
		PreparedStatement ps = conn.prepareStatement(sq);
		ps.setLong(1, runId);
		ResultSet rs = ps.executeQuery();
		String email = null;
		while (rs.next()) {
			email = rs.getString(1);
		}
		rs.close();
		ps.close();
		return email;
	}

  /**
   * Sets a new status on the run's readme and records it in the status history; both missing
   * readme and an unchanged status are reported as SQLException. Accepting with "+" also copies
   * the current XML and IP version into the replicate table.
   */
  public static void setReadmeFileStatus(Connection conn, String status, long obRunId) throws
			SQLException, ObjectIOException {
				String sql = null;
				ResultSet rs = null;
				PreparedStatement ps = null;
				long runId = Config.getCfg().uniqueToTableId(obRunId);
				// Taken before the checks below, as the key of the status history row.
				long statusTableId = DbaseIOHandler.getDbId(conn);
				setTextSize(conn);


				sql = "SELECT " + readmeFile + ".readme_data," +
							readmeFile + ".version," +
							readmeFile + ".status," +
							readmeFile + ".ip_version " +
							" from " + readmeFile +
							" WHERE " + readmeFile + ".run_id = ?";

			 ps = conn.prepareStatement(sql);

				ps.setLong(1, runId);

				rs = ps.executeQuery();
				String readmeXML = null;
				String xStatus = null;

				boolean retrievedSuccess = false;
				int version = -1;
				float ipVersion = -1.0f;

				while (rs.next()) {
					readmeXML = rs.getString("readme_data");
					xStatus = rs.getString("status");
					version = rs.getInt("version");
					ipVersion = rs.getFloat("ip_version");
					retrievedSuccess = true;
				}
				rs.close();
				ps.close();

				if (!retrievedSuccess) {
					throw new SQLException("No Readme file available for this Observong Run");
				}

				// Setting the status the readme already has is refused, e.g. a second "+" on an
				// accepted readme.
				if (status.equals(xStatus)) {
					throw new SQLException("Readme has already status " + xStatus);
				}

				// Auto-commit is off before the status update, so it, the history row and any
				// replicate write belong to one transaction.
				conn.setAutoCommit(false);
				updateStatusHistory(conn , runId , status);
				insertStatusHistory(conn , runId , status, statusTableId, version);

				/**
				 * If the readme is accepted ("+") then check to see if any records exist
				 * in the readme replicate table. If not, insert a new record, if so,
				 * update the replicate record with contents of the latest accepted
				 * readme.
				 **/
				if (status.equals("+")) {
					String saql = "SELECT count(*) from " + RP +
						" WHERE " + RP + ".run_id = ?";
					ps = conn.prepareStatement(saql);
					ps.setLong(1, runId);
					rs = ps.executeQuery();
					int count = -1;
					while (rs.next()) {
						count = rs.getInt(1);
					}
					rs.close();
					ps.close();

					// A count of 0 means no replicate exists yet, so a row is inserted; otherwise
					// the existing replicate is overwritten with the newly accepted XML.
					if (count == 0) {
					 String  sqls = "INSERT INTO " + RP +
				" (run_id,readme_data,ip_version) " +
				" VALUES (?,?,?)";
				PreparedStatement ps2 = conn.prepareStatement(sqls);
				ps2.setLong(1, runId);
				ps2.setString(2, readmeXML);
				ps2.setFloat(3, ipVersion);
				ps2.execute();
				ps2.close();
					}
					else {
				String sq1 = "UPDATE " + RP +
			" SET readme_data = ?,ip_version = ? WHERE run_id = ?";
			PreparedStatement ps2 = conn.prepareStatement(sq1);
			ps2.setString(1, readmeXML);
			ps2.setFloat(2, ipVersion);
			ps2.setLong(3, runId);
			ps2.execute();
			rs.close();
			ps2.close();
					}
				}

			}

	/**
	 * Deletes readme and readme history items for a run
	 * @param conn
	 * @param runId
	 * @throws SQLException
	 */

	public static void delete(Connection conn, long runId)
		throws SQLException {
		// The run's rows are deleted from each dependent table first and from the readme table
		// last; the statements run under whatever commit mode the connection already has.
		Statement stmt = conn.createStatement();
		// The id is mapped through Config, as in read and write.
		long uniqueRunId = Config.getCfg().uniqueToTableId(runId);

		stmt.executeUpdate(
		 "delete " + readmeStatusHistory + " where " +
		 readmeStatusHistory + ".run_id = " + uniqueRunId);

		stmt.executeUpdate(
		 "delete  " + readmeHistory + " where " +
		 readmeHistory + ".run_id = " + uniqueRunId);

		stmt.executeUpdate(
		 "delete  " + RP + " where " +
		 RP + ".run_id = " + uniqueRunId);

		stmt.executeUpdate(
		 "delete  " + USDFileDBIO.usgSupportNotes + " where " +
		 USDFileDBIO.usgSupportNotes + ".run_id = " + uniqueRunId);

		stmt.executeUpdate(
		 "delete  " + usgFile + " where " +
		 usgFile + ".run_id = " + uniqueRunId);

		stmt.executeUpdate(
		 "delete  " + readmeFile + " where " +
		 readmeFile + ".run_id = " + uniqueRunId);

		stmt.close();
	}

	/**
	 * Returns, in ob_id order, one entry for each observation block in the run that has a
	 * non-blank instrument or user comment; the id is bound as given, and callers in this class
	 * pass the mapped table id.
	 */
	public static CommentDetails[] getCommentDetails(Connection conn, long obRunId)
		 throws SQLException {

		String sb = "SELECT " + OB + ".ob_id," +
			OB + ".item_name," +
			OB + ".inst_comments," +
			OB + ".userComments," +
			OB + ".userPriority," +
			OB + ".status" +
			" FROM " + OB +
			" WHERE " + OB + ".run_id = ? " +
			" order by " + OB + ".ob_id";

		stdlog_.debug(sb);

		PreparedStatement ps = conn.prepareStatement(sb);

		ps.setLong(1 , obRunId);

		ResultSet rs = ps.executeQuery();
		Vector commentsV = new Vector();

		while (rs.next()) {
			CommentDetails cd = null;
			boolean hasComment = false;
			cd = new CommentDetails();
			cd.setObId(rs.getLong("ob_id"));
			cd.setName(rs.getString("item_name"));

			// A null inst_comments or userComments counts as no comment.
			String iComment = rs.getString("inst_comments");
			// Comments are trimmed, so whitespace alone counts as no comment.
			if (iComment != null)
				iComment = iComment.trim();

			if (iComment != null && iComment.length() > 0) {
				cd.setInstSpecificComment(iComment);
				hasComment = true;
			}
			String uComment = rs.getString("userComments");
			if (uComment != null)
				uComment = uComment.trim();

			if (uComment != null && uComment.length() > 0) {
				cd.setUserComment(uComment);
				hasComment = true;
			}

			// These calls store the trimmed values even when they are empty or null, so the
			// conditional sets above matter only for setting hasComment.
			cd.setInstSpecificComment(iComment);
			cd.setUserComment(uComment);
			// userPriority is trimmed directly, so that column must be non-null for every block.
			cd.setUserPriority(rs.getString("userPriority").trim());
			cd.setInstSpecificComment(iComment);

			// Blocks with neither comment are left out of the result.
			if (hasComment) {
				commentsV.addElement(cd);
			}
		}
		rs.close();
		ps.close();

		CommentDetails[] commentsArray = new CommentDetails[commentsV.size()];
		commentsV.copyInto(commentsArray);
		return commentsArray;
	}
}
