package org.renvivel.ohs.dbase.phase2;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.Convert;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dbase.DbaseIOHandler;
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
 * ReadmeFileDBIO Holds and reads the Readme object to/from the dfs database.
 */

public class ReadmeFileDBIO {

	/**
	 * The database names are resolved once, from Config, when the class loads.
	 */
	private static String obrepDbName = Config.getCfg().getDbName(
			ObservationBlock.getSuffix());

	private static String opcDB_ = Config.getCfg().getDbName(
			ObservingRun.getSuffix());

	/**
	 * Queries the database to retrieve the readme file for the specified
	 * ObservingRun and returns and instance of Readme.
	 * 
	 * @param con
	 *            Database connection.
	 * @param obRun
	 *            The ReadmeFile owner
	 * @return Readme An instance of readme file.
	 * @throws SQLException
	 *             Error reading the database.
	 * @throws ObjectIOException
	 *             No readme has been checked in for the run or the
	 *             Instrument package could not be found for this
	 *             version/instrument code.
	 * @throws JDOMException
	 *             Error Parsing the readme data to Redme object
	 * @throws IOException
	 *             File IO Exception
	 */
	public static Readme read(Connection con, ObservingRun obRun)
			throws SQLException, ObjectIOException, JDOMException, IOException {

		Readme readme = null;

		/* Set the TextSize in the statement */

		String sql0 = "SELECT max(datalength(readme_data)) from " + obrepDbName + "..readme";

		Statement statement0 = con.createStatement();
		ResultSet resultSet0 = statement0.executeQuery(sql0);
		int textSize = 0;
		while (resultSet0.next()) {
			textSize = resultSet0.getInt(1);
		}
		resultSet0.close();
		// TEXTSIZE caps how many bytes of a text column the server returns, so it is raised to the
		// longest readme_data in the whole table to keep the fetched XML whole. It stays in force
		// on this connection after the method returns. On an empty table max() is NULL, which
		// getInt reads as 0.
		statement0.execute("set TEXTSIZE " + textSize);

		/* Get the readme data */

		long dbKey = Config.getCfg().uniqueToTableId(obRun.getId());

		/* SQL Statement */

		String sql = "SELECT "
				+ obrepDbName
				+ "..readme.readme_data, "
				+ obrepDbName
				+ "..readme.last_mod_date, "
				+ obrepDbName
				+ "..readme.ip_version from "
				+ obrepDbName
				+ "..readme where "
				+ obrepDbName
				+ "..readme.run_id = ?";

		stdlog_.debug(sql);

		PreparedStatement pstmt = con.prepareStatement(sql);

		pstmt.setLong(1, dbKey);

		ResultSet resultSet = pstmt.executeQuery();

		String readmeXMLString = null;

		float version = -1;

		boolean foundReadme = false;

		// When several rows match, the last one read wins. foundReadme tells "no row" apart from a
		// NULL readme_data.
		while (resultSet.next()) {

			readmeXMLString = resultSet.getString("readme_data");

			version = resultSet.getFloat("ip_version");

			resultSet.getLong("last_mod_date");

			foundReadme = true;

		}

		resultSet.close();
		pstmt.close();

		if (!foundReadme)
			throw new ObjectIOException(
					"No redme file has been checked in for this ObservingRun");

		/* Create new readme object. and populate */

		readme = new Readme(version);

		// The instrument is looked up with the IP version stored with the readme, not the run's
		// current version, so the stored XML is parsed with the package it was written for.
		Instrument instrument = InstrumentList.getInstance().getInstrument(
				obRun.getInstCode(), version);

		if (instrument == null)
			throw new ObjectIOException(
					"Instrument package not available for this observing run");

		readme.setRedmeAttributes(ReadmeAttributesFactory
				.creteReadmeAttribFromXMLString(instrument, readmeXMLString));

		/* Process any readme history atributes */

		processReadmeHistoryAttributes(con, readme, dbKey);

		return readme;

	}

	/**
	 * Queries the ReadmeHistory table for any History attribute.
	 * 
	 * @param con
	 *            Database connection.
	 * @param readme
	 *            Readme instance to populate with history information if
	 *            availble.
	 * @throws SQLException
	 *             Error reading the database
	 * @param runId
	 *            The ObsevingRun id.
	 */
	private static void processReadmeHistoryAttributes(Connection con,
			Readme readme, long runId) throws SQLException {

		/* Set the TextSize in the statement */

		String sql01 = "SELECT max(datalength(data_value_new)),max(datalength(data_value_old)) from "
				+ obrepDbName + "..readme_history";

		stdlog_.debug("Max Size = " + sql01);

		Statement statement01 = con.createStatement();

		ResultSet resultSet01 = statement01.executeQuery(sql01);

		int textSize = 0;

		while (resultSet01.next()) {

			textSize = Math.max(resultSet01.getInt(1), resultSet01.getInt(2));

		}

		resultSet01.close();

		// Both text columns are fetched under one TEXTSIZE, so it takes the larger of the two
		// maxima. For example, 4000 bytes for new values and 6500 for old values gives 6500.
		statement01.execute("set TEXTSIZE " + textSize);

		/* SQL Statement */

		String sql = "SELECT "
				+ obrepDbName
				+ "..readme_history.event_time, "
				+ obrepDbName
				+ "..readme_history.version,"
				+ obrepDbName
				+ "..readme_history.change_status,"
				+ obrepDbName
				+ "..readme_history.data_value_old,"
				+ obrepDbName
				+ "..readme_history.data_value_new,"
				+ obrepDbName
				+ "..readme_history.data_type, "
				+ obrepDbName
				+ "..readme_attribute_name.readme_attribute_name,"
				+ obrepDbName
				+ "..readme_attribute_name.readme_attribute_label"
				+ " FROM "
				+ obrepDbName
				+ "..readme_history,"
				+ obrepDbName
				+ "..readme_attribute_name"
				+ " WHERE "
				+ obrepDbName
				+ "..readme_history.run_id = ?"
				+ " AND "
				+ obrepDbName
				+ "..readme_history.readme_attribute_name_id = "
				+ obrepDbName
				+ "..readme_attribute_name.readme_attribute_name_id";

		stdlog_.debug(sql);

		PreparedStatement pstmt = con.prepareStatement(sql);

		pstmt.setLong(1, runId);

		ResultSet resultSet = pstmt.executeQuery();

		// When no history exists, the readme still receives a zero-length array, never null.
		Vector historyVector = new Vector();

		while (resultSet.next()) {

			ReadmeHistory redmeItem = new ReadmeHistory();

			redmeItem.setOldValue(resultSet.getString("data_value_old"));

			redmeItem.setNewValue(resultSet.getString("data_value_new"));

			redmeItem.setVersion(resultSet.getInt("version"));

			// The attribute name and label come from the join with readme_attribute_name, so
			// history rows without a registered name id are not returned.
			redmeItem.setName(resultSet.getString("readme_attribute_name"));

			redmeItem.setLabel(resultSet.getString("readme_attribute_label"));

			redmeItem.setEventTime(resultSet.getLong("event_time"));

			historyVector.addElement(redmeItem);

		}

		resultSet.close();

		pstmt.close();

		stdlog_.debug("Historyt list " + historyVector.size());

		/* Process results add to ReadmeHistory objects to Readme */

		ReadmeHistory[] redmeItems = new ReadmeHistory[historyVector.size()];

		historyVector.copyInto(redmeItems);

		readme.setReadmeHistoryItems(redmeItems);

	}

	/**
	 * Gets the readme file corresponding to an ObservingRun id, but does NOT
	 * populate a ReadmeAttrib object. Retuns the raw data as a String (XML).
	 * The readme status is set to "0" and recorded in the status history.
	 * 
	 * @param con
	 *            Database connection.
	 * @param run_id
	 *            The Id of the parent Observing Run.
	 * @returns String Raw readme attribute data.
	 * @exception SQLException
	 *                Error reading the database.
	 * @throws ObjectIOException
	 *             No readme has been checked in for this ObservingRun.
	 */

	public static String checkOut(Connection con, long run_id)
			throws SQLException, ObjectIOException {

		String readmeXMLString = null;

		/* Set the TextSize in the statement */

		String sql0 = "SELECT max(datalength(readme_data)) from " + obrepDbName
				+ "..readme";

		Statement statement0 = con.createStatement();
		ResultSet resultSet0 = statement0.executeQuery(sql0);
		int textSize = 0;
		while (resultSet0.next()) {
			textSize = resultSet0.getInt(1);
		}
		resultSet0.close();
		// Same TEXTSIZE step as in read(): without it a long readme_data could come back cut
		// short.
		statement0.execute("set TEXTSIZE " + textSize);

		/* SQL Statement */

		String sql = "SELECT " + obrepDbName + "..readme.readme_data from "
				+ obrepDbName + "..readme where " + obrepDbName
				+ "..readme.run_id = ?";

		stdlog_.debug(sql);

		PreparedStatement pstmt = con.prepareStatement(sql);

		pstmt.setLong(1, run_id);

		ResultSet resultSet = pstmt.executeQuery();

		/* Process results */

		boolean foundReadme = false;

		while (resultSet.next()) {

			readmeXMLString = resultSet.getString(1);

			foundReadme = true;

		}

		resultSet.close();

		pstmt.close();

		if (!foundReadme)
			throw new ObjectIOException(
					"No redme file has been checked in for this ObservingRun");

		/* status history must be inserted and status changed */

		updateStatusHistory(con, run_id, "0");

		insertStatusHistory(con, run_id, "0");

		return readmeXMLString;

	}

	/**
	 * Returns a count of readme file corresponding to an ObservingRun id, but
	 * does NOT populate a ReadmeAttrib object.
	 * 
	 * @param con
	 *            Database connection.
	 * @param run_id
	 *            The Id of the parent Observing Run.
	 * @returns int -1 for error
	 * @exception SQLException
	 *                Error reading the database.
	 */

	public static int getReadmeExists(Connection con, long run_id)
			throws SQLException {

		/* SQL Statement */

		String sql = "SELECT count(*) from " + obrepDbName
				+ "..readme where " + obrepDbName + "..readme.run_id = ?";

		PreparedStatement pstmt = con.prepareStatement(sql);

		pstmt.setLong(1, run_id);

		ResultSet resultSet = pstmt.executeQuery();

		// count(*) always returns one row, so -1 survives only if no row comes back at all.
		int recCount = -1;

		while (resultSet.next()) {

			recCount = resultSet.getInt(1);

		}

		resultSet.close();

		pstmt.close();

		return recCount;

	}

	/**
	 * Returns a count of obsblocks corresponding to an ObservingRun id.
	 * 
	 * @param con
	 *            Database connection.
	 * @param run_id
	 *            The Id of the parent Observing Run.
	 * @returns int -1 for error
	 * @exception SQLException
	 *                Error reading the database.
	 */

	public static int getHasObs(Connection con, long run_id)
			throws SQLException {

		String sql = "SELECT count(*) from " + obrepDbName
				+ "..obs_blocks where " + obrepDbName + "..obs_blocks.run_id = ?";

		PreparedStatement pstmt = con.prepareStatement(sql);

		pstmt.setLong(1, run_id);

		ResultSet resultSet = pstmt.executeQuery();

		// As in getReadmeExists, -1 remains only if the count query returns no row.
		int recCount = -1;

		while (resultSet.next()) {

			recCount = resultSet.getInt(1);

		}

		resultSet.close();

		pstmt.close();

		return recCount;

	}

	/**
	 * Stores the ReadmeFile corresponding to an ObservingRun / updates if the
	 * item already exists and the revisions are different. Returns the
	 * RunID-USD email address to be returned in the braefing for generation of
	 * email.
	 * 
	 * @param con
	 *            Database connection.
	 * @param obRun
	 *            The ObservingRun the writeme file belongs to.
	 * @returns String The RunID-USD email address to be returned in the
	 *          braefing for generation of email.
	 * @exception SQLException
	 *                Error reading the database.
	 * @throws ObjectIOException
	 *             The instrument package is out of date, the run has no
	 *             readme, the stored readme cannot be parsed or an identical
	 *             readme has already been checked in.
	 */
	public static String write(Connection con, ObservingRun obRun)
			throws ObjectIOException, SQLException, IOException,
			ObjectNotFoundException {

		stdlog_.debug("CLASS ReadmeFileDBIO - write:");

		String sql = "";

		String sqlStatus = "D";

		String emailAddress = null;

		/*
		 * Check for IP package Template and throw exception if not here
		 */

		checkIPPackage(obRun); // throws IOE

		Statement statement = con.createStatement();

		long dbKey = -1;
		// Converts the run's id into the key used in the readme tables. Every query and write
		// below uses this key.
		long uniqueToTableId = Config.getCfg().uniqueToTableId(obRun.getId());
		int version = -1;
		String xmlString = null;
		float ipVersion = -1;

		float latestIPVersion_DB = InstrumentPackageDBIO.getIPVFromObsRun(
				statement, uniqueToTableId);
		statement.close();

		stdlog_.debug("Latest DB IPVersion " + latestIPVersion_DB);
		stdlog_.debug("Observing Run IPVersion " + obRun.getIPVersion());

		// This is an exact float comparison: the run's IP version must equal the latest one stored
		// for the run, or nothing is written.
		if (latestIPVersion_DB != obRun.getIPVersion())
			throw new ObjectIOException(
					"The instrument package you are using is out of date\n Please select download refresh observing runs and try checking in the readme again");

		/* Get the current readme DB details */

		Statement statement2 = con.createStatement();

		ResultSet resultSet = statement2.executeQuery("SELECT " + obrepDbName
				+ "..readme.run_id," + obrepDbName + "..readme.readme_data,"
				+ obrepDbName + "..readme.version," + obrepDbName
				+ "..readme.ip_version," + obrepDbName + "..readme.status"
				+ " from " + obrepDbName + "..readme" + " WHERE " + obrepDbName
				+ "..readme.run_id = " + uniqueToTableId);

		// dbKey stays -1 when the run has no readme row, and that choice picks the insert branch
		// below over the update.
		while (resultSet.next()) {

			dbKey = resultSet.getLong("run_id");

			xmlString = resultSet.getString("readme_data");

			version = resultSet.getInt("version");

			ipVersion = resultSet.getInt("ip_version");

		}

		resultSet.close();

		statement2.close();

		stdlog_.debug("IP Version " + ipVersion);

		/* Populate readme object with form data */

		Readme readme = obRun.getReadme();

		if (readme == null) {
			throw new ObjectIOException(
					"Readme Not Defined for this Observing Run");
		}

		stdlog_.debug("Readme IP VERSION " + readme.getIpVersion());

		String preImagingDB = "false";

		boolean preImaging = false;

		/* Get Elemento of interest. */

		ReadmeAttribute[] attributes = readme.getRedmeAttributes();

		// The scan runs over every attribute, so if a name repeats, the last value wins. Names are
		// matched case-sensitively.
		for (int i = 0; i < attributes.length; i++) {

			if (attributes[i].getName().equals("emailaddress")) {

				emailAddress = attributes[i].getValue();

			}

			if (attributes[i].getName().equals("PreImaging")) {

				preImagingDB = attributes[i].getValue();

			}

		}

		// Only the exact string "true" turns pre-imaging on. A missing attribute leaves it false.
		if (preImagingDB.equals("true")) {

			preImaging = true;

		}

		String xmlDoc = readme.toAttributesXMLString();

		/* Generate SQL statement and execute */

		/* First time add to DB */

		if (dbKey == -1) {

			// Unlike the reads, the writes use unqualified table names, so they resolve in the
			// connection's current database rather than in obrepDbName.
			sql = "INSERT INTO readme " + " (run_id," + "status,version,"
					+ "readme_data," + "email_address," + "ip_version,"
					+ "last_mod_date"
					+ ") VALUES (?,?,?,?,?,?,?)";

			stdlog_.debug(sql);

			PreparedStatement pstmt = con.prepareStatement(sql);

			pstmt.setLong(1, uniqueToTableId);

			pstmt.setString(2, sqlStatus);

			pstmt.setInt(3, 1);

			pstmt.setString(4, xmlDoc);

			pstmt.setString(5, emailAddress);

			pstmt.setFloat(6, readme.getIpVersion());
			
			pstmt.setLong(7, Convert.getCurrentTime());

			pstmt.execute();

			pstmt.close();

			/* Store the readme USG attribute for preimaging in table */

			sql = "INSERT INTO usg_file " + " (run_id," + "pre_imaging" + ") VALUES (?,?)";

			pstmt = con.prepareStatement(sql);

			pstmt.setLong(1, uniqueToTableId);

			pstmt.setBoolean(2, preImaging);

			pstmt.execute();

			pstmt.close();

			insertStatusHistory(con, uniqueToTableId, sqlStatus);

		}

		/* Update existing item */

		else {

			SAXBuilder builder = new SAXBuilder();

			List itemList;

			// The stored XML is trimmed before parsing, so leading whitespace does not break the
			// parser.
			Reader reader = new StringReader(xmlString.trim());

			/* Get current list of elements */

			try {

				InputSource inputSource = new InputSource(reader);

				Document doc = builder.build(inputSource);

				/* get an Element object to represent the root of the document */

				Element root = doc.getRootElement();

				/* get the stored attribute elements */

				itemList = root.getChildren();

			} catch (JDOMException e) {

				// A parse failure is reported as ObjectIOException, before any history or readme
				// update happens.
				throw new ObjectIOException("Error Reading Readme File");

			}

			/* Create list of changed attributes */

			AttribComparison[] diffs = ReadmeAttribComparison
					.compareAttributes(readme.getRedmeAttributes(), itemList);

			// If nothing changed, this throws before any row is touched, so an identical check-in
			// leaves the readme, usg_file and status history unchanged.
			if (diffs.length > 0) {

				/* Update History for all Changed Attributes */

				addCompHistory(con, diffs, uniqueToTableId, version);

			} else {

				throw new ObjectIOException(
						"You have already checked-in an identical readme file");

			}

			stdlog_.debug("RUN ID " + uniqueToTableId);

			/* Update Readme attributes in Readme record */

			sql = "UPDATE readme SET status = ? , version = ? , readme_data = ? , email_address = ?,ip_version = ?,last_mod_date = ? WHERE run_id=?";

			stdlog_.debug(sql);

			PreparedStatement pstmt = con.prepareStatement(sql);

			pstmt.setString(1, sqlStatus);

			// Pre-increment, so the stored version rises by one on every accepted update. The
			// insert path always starts at 1.
			pstmt.setInt(2, ++version);

			pstmt.setString(3, xmlDoc);

			pstmt.setString(4, emailAddress);

			pstmt.setFloat(5, readme.getIpVersion());

			pstmt.setLong(6, Convert.getCurrentTime());

			pstmt.setLong(7, uniqueToTableId);

			pstmt.execute();

			pstmt.close();

			System.out.println();

			/* Update Readme attributes in Usg attributes table */

			sql = "UPDATE usg_file SET pre_imaging = ?  WHERE run_id = ?";
			
			System.out.println("SQL TEXT" + sql);
			
			pstmt = con.prepareStatement(sql);

			pstmt.setBoolean(1, preImaging);

			pstmt.setLong(2, uniqueToTableId);

			pstmt.execute();

			pstmt.close();

			// Every accepted check-in, whether insert or update, appends a history row with status
			// "D".
			insertStatusHistory(con, uniqueToTableId, sqlStatus);

		}

		// The result is null when the run has no run_states row, or no usg_staff row shares its
		// cs_acronym.
		return getUSDEmailAddress(con, uniqueToTableId);

	}

	/**
	 * Despite its name, this only sets status and last_mod_date on the existing readme row and
	 * writes no history row. If the run has no readme row, it changes nothing.
	 */
	public static void updateStatusHistory(Connection con, long run_id,
			String status) throws SQLException {

		String sql = "";

		sql = "UPDATE readme SET status = ?,last_mod_date = ? WHERE run_id = ?";

		stdlog_.debug(sql);

		PreparedStatement pstmt = con.prepareStatement(sql);

		pstmt.setString(1, status);

		pstmt.setLong(2, Convert.getCurrentTime());

		pstmt.setLong(3, run_id);

		pstmt.execute();

		pstmt.close();

	}

	/**
	 * Appends one status history row with a new id from DbaseIOHandler.getDbId() and the current
	 * time. Earlier rows are never changed.
	 */
	public static void insertStatusHistory(Connection con, long run_id,
			String status) throws SQLException, ObjectIOException {

		String sql = "INSERT INTO readme_status_history (run_id,readme_status_history_id,readme_status,event_time)  VALUES (?,?,?,?)";

		PreparedStatement pstmt = con.prepareStatement(sql);

		pstmt.setLong(1, run_id);

		pstmt.setLong(2, DbaseIOHandler.getDbId());

		pstmt.setString(3, status);

		pstmt.setLong(4, Convert.getCurrentTime());

		pstmt.execute();

		pstmt.close();

	}

	/**
	 * Save the changed attributes into the history table, registering any
	 * attribute names not yet known.
	 * 
	 * @param con
	 *            Database connection.
	 * @param comps
	 *            The attribute comparisons to save.
	 * @param runId
	 *            The ObservingRun id.
	 * @param version
	 *            The readme version the changes are recorded against.
	 */

	private static void addCompHistory(Connection con,
			AttribComparison[] comps, long runId, int version)
			throws ObjectIOException, SQLException {

		for (int i = 0; i < comps.length; i++) {

			// Each comparison gets its own history id, taken before the name lookup.
			long readmeHistoryId = DbaseIOHandler.getDbId();

			/* Get the id of the readme attribute */

			long redmeAttribNameId = -1;

			String sql = "SELECT " + obrepDbName
					+ "..readme_attribute_name.readme_attribute_name_id "
					+ " from " + obrepDbName + "..readme_attribute_name "
					+ " WHERE " + obrepDbName
					+ "..readme_attribute_name.readme_attribute_name = ?";

			stdlog_.debug(sql);

			PreparedStatement ps = con.prepareStatement(sql);

			ps.setString(1, comps[i].getName());

			stdlog_.debug(comps[i].getName());

			ResultSet rsAtName = ps.executeQuery();

			// -1 after this loop means no registered attribute of that name was found.
			while (rsAtName.next()) {

				redmeAttribNameId = rsAtName.getLong(1);

			}

			rsAtName.close();

			ps.close();

			// An attribute name not yet registered is added once with a new id and the
			// comparison's label, so later changes to it reuse that id.
			if (redmeAttribNameId == -1) {

				redmeAttribNameId = DbaseIOHandler.getDbId();

				String sql2 = "INSERT INTO readme_attribute_name (readme_attribute_name_id,readme_attribute_name,readme_attribute_label)"
						+ " VALUES (?,?,?)";

				ps = con.prepareStatement(sql2);

				ps.setLong(1, redmeAttribNameId);

				ps.setString(2, comps[i].getName());

				ps.setString(3, comps[i].getLabel());

				ps.execute();

				ps.close();

			}

			/* Record the history */

			sql = "INSERT INTO readme_history "
					+ " (run_id,readme_history_id,readme_attribute_name_id,event_time, "
					+ " version,data_type,change_status, "
					+ " data_value_new,data_value_old) VALUES (?,?,?,?,?,?,?,?,?)";

			ps = con.prepareStatement(sql);

			ps.setLong(1, runId);

			ps.setLong(2, readmeHistoryId);

			ps.setLong(3, redmeAttribNameId);

			ps.setLong(4, Convert.getCurrentTime());

			ps.setInt(5, version);

			ps.setString(6, comps[i].getDBType());

			ps.setString(7, comps[i].getStatus());

			ps.setString(8, comps[i].getNewValue());

			ps.setString(9, comps[i].getOldValue());

			ps.execute();

			ps.close();

		}

	}

	/**
	 * Check that the IP package for this instrument and version is
	 * installed. If not throw IOException.
	 * 
	 * @param obRun
	 *            The ObservingRun that the readme file relates
	 * @throws An
	 *             IOException is thrown if the IP package cannot be found
	 *             under the specified IP package settings.
	 */
	private static void checkIPPackage(ObservingRun obRun) throws IOException {

		InstrumentList.getInstance().getInstrument(obRun.getInstCode(),
				obRun.getIPVersion());

		/* Check for installed Package */

		if (InstrumentList.getInstance().getInstrument(obRun.getInstCode(),
				obRun.getIPVersion()) == null) {


			stdlog_.debug("IP Template Not Found: "	+ obRun.getInstCode() + " version: " + obRun.getIPVersion());
			
			String version = "";

			// In single-IP mode the message leaves out the version, since only one package per
			// instrument is involved.
			if (InstrumentList.isInSingleIPMode()) {

				version = "";

			} else
				version = " version " + obRun.getIPVersion();

			throw new IOException("Instrument Package for " + obRun.getInstCode() + version + " could not be found.");

		}

	}

	/**
	 * Retrieves the USD email address of the staff member assigned to the
	 * run, matched via the CS acronym.
	 * 
	 * @param con
	 *            DB connection.
	 * @param runId
	 *            The ObservingRun id.
	 * @returns The USD email address.
	 */
	public static String getUSDEmailAddress(Connection con, long runId)
			throws SQLException {

		/* SQL Statement */

		String sql = "SELECT " + opcDB_ + "..usg_staff.email " + " from "
				+ opcDB_ + "..run_states," + opcDB_ + "..usg_staff"
				+ " WHERE " + opcDB_ + "..run_states.run_id = ?"
				+ " AND " + opcDB_ + "..run_states.cs_acronym" + " = "
				+ opcDB_ + "..usg_staff.cs_acronym";

		stdlog_.debug(sql);

		PreparedStatement pstmt = con.prepareStatement(sql);

		pstmt.setLong(1, runId);

		// The join goes through cs_acronym in the opcDB_ database. If several staff rows match,
		// the last one read is returned.
		ResultSet resultSet = pstmt.executeQuery();

		/* Process results */

		String usgEmailAddress = null;

		while (resultSet.next()) {

			usgEmailAddress = resultSet.getString(1);

		}

		resultSet.close();

		pstmt.close();

		return usgEmailAddress;

	}

	private static Logger stdlog_ = Logger.getLogger(ReadmeFileDBIO.class);

}
