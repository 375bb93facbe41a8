package org.renvivel.ohs.phase2.obHistory;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.utilities.ConnectionPool;
import org.renvivel.ohs.utilities.SqlUtils;

/**
 * <p>This class uses the database to store a history
 * of Observation Block (OB) related events. Note that
 * entries in the history are never deleted!</p>
 *
 **/

public class OBHistory {

	/**
	 * Version-control keyword string; nothing in this class reads it.
	 */
	public final static String cvsId_ =
		"$Id: OBHistory.java,v 1.8 2003/12/04 15:19:44 jsmith Exp $";

	// Get a logging Category
	private final static org.apache.log4j.Category stdlog_ =
		org.apache.log4j.Category.getInstance(OBHistory.class);

	/**
	 * The database name is resolved once, when the class loads, and is used to qualify both table
	 * names and the key procedure.
	 */
	private final static String obrepDbName;
	private final static String OE, OER;
	private static String dbURL;
	private static String dbUser;
	private static String dbPassword;
	/**
	 * Caches the register id for each distinct event description so that repeated identical events
	 * skip the lookup query. The cache is never cleared, so it grows for the life of the JVM.
	 */
	private static java.util.Hashtable regHT = new java.util.Hashtable();
	private static String key_ob_event_id = "OBEVENTID";
	private static String key_ob_event_reg_id = "OBEVREGID";
	private static String hostname = null;

	static {

		obrepDbName =
			Config
				.getCfg()
				.getDbName(org.renvivel.ohs.dfs.ObservationBlock.getSuffix());
		// The ".." form qualifies the table with the database name while leaving the owner at its
		// default, giving "<db>..ob_events".
		OE = obrepDbName + "..ob_events";
		OER = obrepDbName + "..ob_event_register";
	};

	// The constructor is private so that this class will act only
	// as a utility class.
	private OBHistory() {

	}

	public static void addEvent(
		long obId,
		String templateName,
		String component,
		String login,
		String msg)
		throws SQLException {
		addEvent(obId, templateName, component, login, msg, new java.util.Date().getTime() / 1000);
	}

	/** @param eventTime the event's time (seconds since 1970) */
	public static void addEvent(
		long obId,
		String templateName,
		String component,
		String login,
		String msg,
		long eventTime)
		throws SQLException {
		// Store a history event. Each event consists of
		// 1. OB ID
		// 2. The name of the triggering template
		// 3. Optional component name
		// 4. login: the user who caused the event
		// 5. A message. Typically this message will describe the change
		//    in reason when the event is trigerred.
		//    Note that a message of null is not permitted!

		Connection conn = null;
		Statement st = null;

		try {

			// msg is not optional
			if (msg == null)
				throw new SQLException("Invalid null string: message");

			// We will use the system name
			// if no login is given
			if (login == null)
				login = System.getProperty("user.name");

			// Find out the hostname for this machine
			if (hostname == null) {

				// The host name is looked up only once and kept in a static field. If the lookup
				// fails, "unknown" is stored and the lookup is not retried.
				try {
					hostname = InetAddress.getLocalHost().getHostName();
				}
				catch (UnknownHostException e) {
					stdlog_.error(
						"unknown hostname: " + e.getMessage());
					hostname = "unknown";
				}

			}

			// Connection settings are read from the configuration on first use only; later changes
			// to the configuration are not picked up.
			if (dbURL == null) {

				Config cfg = Config.getCfg();
				dbURL =
					cfg.getUrl(ObservationBlock.getSuffix());
				dbUser = cfg.getDbUserName();
				dbPassword = cfg.getDbPassword();
			}

			conn =
				ConnectionPool
					.getPool()
					.acquireConnection(
					dbURL,
					dbUser,
					dbPassword);

			// Read the next key value for OB_events from the
			// database
			long key_ob_event = getKey(key_ob_event_id, conn);

			// Autocommit is off, so the register and event inserts are committed or rolled back
			// together below.
			conn.setAutoCommit(false);
			st = conn.createStatement();

			// Check if the current values are registered
			// before
			// a String used for "hashing" triggering
			// template name values.
			// This string (key) is created using the
			// the triggering template parameters
			String ke_str =
				obId
					+ "#"
					+ templateName
					+ '#'
					+ component
					+ '#'
					+ login
					+ '#'
					+ msg;
			// The cache key joins every field with '#'. A null field appears as the text "null",
			// so null and the string "null" map to the same key.
			String hashStr = ke_str;
			Long obj = (Long) regHT.get(hashStr);
			long ob_event_reg = -1;
			if (obj != null)
				ob_event_reg = obj.longValue();
			else {

				// Not previously registered, so we store the data
				ob_event_reg =
					getRegisterId(
						conn,
						templateName,
						component,
						hostname,
						login,
						msg);
			}

			// Create a SQL statement for OB_events

			// The event time is stored in whole seconds since the epoch; the millisecond part is
			// dropped.
			String sql =
				"insert into "
					+ OE
					+ " (ob_events_id, ob_event_register_id, ob_id, event_time) values ("
					+ key_ob_event
					+ ", "
					+ ob_event_reg
					+ ", "
					+ obId
					+ ", "
					+ eventTime
					+ ')';
			stdlog_.info(sql);

			Statement st1 = conn.createStatement();
			st1.executeUpdate(sql);
			st1.close();
			st.close();

			stdlog_.debug("All OBHistory.addEvent() SQL commands executed.");
			conn.commit();
			// Cached only once committed, since a rollback also undoes a new register row.
			regHT.put(hashStr, new Long(ob_event_reg));
			conn.setAutoCommit(true);

			ConnectionPool.getPool().releaseConnection(conn);

		}
		catch (SQLException e) {
			stdlog_.error(
				"OBHistory.addEvent: " + e.getMessage());
			if (conn != null) {
				try {
					conn.rollback();
					conn.setAutoCommit(true);
					stdlog_.debug("rollback done");
				}
				catch (SQLException ee) {
					stdlog_.error(
						"Error rolling back: " + ee.getMessage());
				}

				if (st != null) {
					try {
						st.close();
					}
					catch (SQLException ee) {
						stdlog_.error(
							"Error closing statement: " + ee.getMessage());
					}
				}

				ConnectionPool.getPool().releaseConnection(conn);
			}
			// The connection goes back to the pool on both paths, and the original SQLException is
			// re-thrown to the caller.
			throw e;
		}

	}

	private final static long getRegisterId(
		Connection conn,
		String templateName,
		String component,
		String hostName,
		String login,
		String msg)
		throws SQLException {

		// Note that it is assumed that the connection
		// is still open.

		// Check if the value set
		// (hostname, templateName, login, msg)
		// exists in the database.
		// If so, simply return the register_id.

		String sc1 = "";
		// A null value has to be matched with "is null", because "= null" never matches in SQL.
		if (templateName == null) {
			sc1 = " and template_name is null ";
		} else {

			sc1 =
				" and template_name="
					+ SqlUtils.sqlEscapedString(templateName);
		}

		String sc2 = "";
		if (component == null) {
			sc2 = " and component is null ";
		} else {

			sc2 =
				" and component=" + SqlUtils.sqlEscapedString(component);
		}

		String sql =
			"select ob_event_register_id from "
				+ OER
				+ " where hostname="
				+ SqlUtils.sqlEscapedString(hostName)
				+ " and login="
				+ SqlUtils.sqlEscapedString(login)
				+ " and msg="
				+ SqlUtils.sqlEscapedString(msg)
				+ sc2
				+ sc1;

		stdlog_.info(sql);

		Statement st = conn.createStatement();

		ResultSet rs = st.executeQuery(sql);
		long val = -1;

		// Only the first matching row is used, even if several register rows have the same values.
		while (rs.next()) {

			val = rs.getLong("ob_event_register_id");
			break;

		}

		rs.close();
		st.close();

		// If not registered, we do it now

		if (val == -1) {

			val =
				addToEventRegister(
					conn,
					templateName,
					component,
					hostName,
					login,
					msg);
		}

		return val;

	}

	private final static long addToEventRegister(
		Connection conn,
		String templateName,
		String component,
		String hostName,
		String login,
		String msg)
		throws SQLException {

		// Note that it is assumed that the connection
		// is still open.

		long key_id_val = getKey(key_ob_event_reg_id, conn);

		Statement st = conn.createStatement();

		String s1 = "";
		String ftn = "";

		// Null template or component columns are left out of the insert entirely, so they take the
		// column default.
		if (templateName == null) {
			s1 = "";
			ftn = "";
		}
		else {
			s1 = "template_name, ";
			ftn = SqlUtils.sqlEscapedString(templateName) + ", ";
		}

		String s2 = "";
		String fcomp = "";

		if (component == null) {
			s2 = "";
			fcomp = "";
		}

		else {
			s2 = "component, ";
			fcomp =
				SqlUtils.sqlEscapedString(component) + ", ";
		}

		String sql =
			"insert into "
				+ OER
				+ " (ob_event_register_id, "
				+ s1
				+ s2
				+ " hostname, login, msg) values ("
				+ key_id_val
				+ ", "
				+ ftn
				+ fcomp
				+ SqlUtils.sqlEscapedString(hostName)
				+ ", "
				+ SqlUtils.sqlEscapedString(login)
				+ ", "
				+ SqlUtils.sqlEscapedString(msg)
				+ ')';

		stdlog_.info(sql);

		st.executeUpdate(sql);

		st.close();

		return key_id_val;

	}

	/**
	 * Asks the stored procedure opc_get_key for the next value of the named counter. Each call
	 * uses up one key.
	 */
	private final static long getKey(
		String keyName,
		Connection conn)
		throws SQLException {

		CallableStatement stmt =
			conn.prepareCall(
				"{? = call " + obrepDbName + "..opc_get_key(?)}");

		stmt.registerOutParameter(1, Types.INTEGER);
		stmt.setString(2, keyName);
		stmt.execute();

		// The key is not taken from the registered out parameter; it is read from the result set
		// reached after advancing twice.
		stmt.getMoreResults();

		stmt.getMoreResults();

		ResultSet rset = stmt.getResultSet();

		if (rset != null) {
			rset.next();
			long val = rset.getLong(1);
			stdlog_.debug(
				"key: " + keyName + " = " + val);
			rset.close();
			stmt.close();
			return val;
		}

		// Also thrown when the procedure returns no result set at that position.
		throw new SQLException("key not found");

	}
}
