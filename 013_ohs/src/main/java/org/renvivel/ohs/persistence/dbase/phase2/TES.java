package org.renvivel.ohs.persistence.dbase.phase2;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Hashtable;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.ConnectionPool;
import org.renvivel.ohs.core.utilities.SqlUtils;
import org.renvivel.ohs.dfs.phase2.ObservationBlock;
import org.renvivel.ohs.persistence.Config;

/**
 * The class <code>TES</code> adds an entry in the OB history.
 */
public class TES
{

	public static final String cvsId_ = "$Id: TES.java,v 1.1 2008/04/16 13:58:28 devuser Exp $";

	private static final Logger stdlog_ = Logger.getLogger(TES.class);

	/**
	 * Resolved once when the class loads; OE and OER are built from this name.
	 */
	private static final String obrepDbName = Config.getCfg().getDbName(
			ObservationBlock.getSuffix());

	// Short name for table OB_EVENTS in the specified DBMS.
	private static final String OE = obrepDbName + "..ob_events";

	// Short name for table OB_EVENT_REGISTER in the specified DBMS.
	private static final String OER = obrepDbName + "..ob_event_register";
	
	private static String dbURL;

	private static String dbUser;

	private static String dbPassword;

	// Cache of registry entries used to reduce DB traffic.
	// Key: ob_id, template_name, component, login and msg separated by '#'. Value: the registry id.
	private static Hashtable<String, Long> regHT = new Hashtable<String, Long>();
	
	private static String key_ob_event_id = "OBEVENTID";
	
	private static String key_ob_event_reg_id = "OBEVREGID";
	
	private static String hostname;	
	
	/**
	 * Do nothing.
	 */
	private TES()
	{
	}

	/**
	 * add an event to OB_HISTORY.
	 * 
	 * @param ob_id
	 *            ob id
	 * @param template_name
	 *            ASCII template name (may be <b>null</b>)
	 * @param component
	 *            OBSEG component (action handler or command line tool) which generates the event. May be <b>null</b>.
	 * @param login
	 *            LDAP login (may be <b>null</b>)
	 * @param msg
	 *            log line
	 * 
	 * @throws SQLException
	 */
	public static void addEvent(long ob_id, String template_name, String component, String login, String msg)
			throws SQLException
	{

		Connection con = null;
		Statement stmt = null;
		try
		{
			// msg is required. A null login falls back to the OS user running the JVM.
			if (msg == null)
				throw new SQLException("Invalid null string: " + "msg");
			if (login == null)
				login = System.getProperty("user.name");
			
			// The host name is resolved once and then reused. On lookup failure, "unknown" is
			// stored and used for every later event.
			if (hostname == null) {
				try {
					hostname = java.net.InetAddress.getLocalHost().getHostName();
				} catch (java.net.UnknownHostException uhe) {
					stdlog_.error("unknown hostname: " + uhe.getMessage());
					hostname = "unknown";
				}
			}
			
			// Connection settings are read from Config on the first call only.
			if (dbURL == null) {
				Config cfg = Config.getCfg();
				dbURL = cfg.getUrl(ObservationBlock.getSuffix());
				dbUser = cfg.getDbUserName();
				dbPassword = cfg.getDbPassword();
			}
						
			con = ConnectionPool.getPool().acquireConnection(dbURL, dbUser,
					dbPassword);			

			// The event id is fetched before the insert, so it is consumed even when the insert
			// fails.
			long ob_events_id = getKey(key_ob_event_id, con);
			con.setAutoCommit(false);

			stmt = con.createStatement();
			
			//look if the same set of  ob_id, template, component, login, msg is already in the registry
			long ob_event_register_id;
			
			// The cache key joins all five values with '#'. A null argument appears in it as the
			// text "null".
			String eventStr = ob_id+"#"+template_name+"#"+component+"#"+login+"#"+msg;
			// A cache hit skips the register lookup entirely. Nothing in this class removes
			// entries, so a cached id is reused for the life of the JVM.
			Long oerId = regHT.get(eventStr);
			if (oerId != null) {
				ob_event_register_id = oerId.longValue();
			} 
			else {
				ob_event_register_id = getRegisterId(con, template_name, component, hostname, login , msg);
			}

			// The event time is stored in Unix seconds. For example, 1700000000123 ms becomes
			// 1700000000.
			long event_time = (new java.util.Date().getTime() / 1000);
			String sql = "insert into " + OE
								+ " (ob_events_id, ob_event_register_id, ob_id, event_time)"
								+ " values ("
								+ ob_events_id
								+ ", " 
								+ ob_event_register_id
								+ ", " 
								+ ob_id + ", "
								+ event_time + ")";
			stdlog_.debug(sql);
			stmt.close();
			stmt = con.createStatement();
			stmt.executeUpdate(sql);
			stmt.close();
			stdlog_.debug("All OBHistory.addEvent() SQL commands executed.");

			con.commit();
			// Cached only once committed, since a rollback also undoes a new register row.
			regHT.put(eventStr, new Long(ob_event_register_id));
			con.setAutoCommit(true);

			ConnectionPool.getPool().releaseConnection(con);
		}
		catch (SQLException e1)
		{
			// On failure the transaction is rolled back and the connection released, then the
			// original exception is rethrown.
			stdlog_.error("OBHistory.addEvent: " + e1.getMessage());
			if (con != null)
			{
				if (stmt != null)
				{
					try
					{
						stmt.close();
					}
					catch (SQLException e3)
					{
						stdlog_.error("Error closing statement: " + e3.getMessage());
					}
				}
				try
				{
					con.rollback();
					con.setAutoCommit(true);
					stdlog_.debug("rollback done");
				}
				catch (SQLException e2)
				{
					stdlog_.error("Error rolling back: " + e2.getMessage());
				}
				ConnectionPool.getPool().releaseConnection(con);
			}
			// rethrow the original error so the caller can show it to the user
			throw e1;
		}
	}

	/**
	 * Looks up a register row matching hostname, login, msg, component and template name, where
	 * null arguments match with "is null". If several rows match, the first one wins. If none
	 * matches (-1), a new row is inserted.
	 */
	private static long getRegisterId(Connection con,
			String template_name, String component, String hostname, String login,
			String msg) throws SQLException
	{
		String templateNameCondition = template_name == null ? " and template_name is null "
				: " and template_name=" + 
				SqlUtils.sqlEscapedString( template_name );
		
		
		String componentCondition = component == null ? " and component is null "
				: " and component=" + 
 				SqlUtils.sqlEscapedString( component );
		
		String sql = "select ob_event_register_id"
										+ " from " + OER 
										+ " where hostname=" 
										+ SqlUtils.sqlEscapedString(hostname)
										+ " and login=" 
										+ SqlUtils.sqlEscapedString( login )
										+ " and msg=" 
										+ SqlUtils.sqlEscapedString( msg ) 
										+ componentCondition + templateNameCondition;
		stdlog_.info(sql);
		Statement stmt = con.createStatement();
		ResultSet rs = stmt.executeQuery(sql);
		long ob_event_register_id = -1;
		if (rs.next())
			ob_event_register_id = rs.getLong("ob_event_register_id");
		rs.close();
		stmt.close();
		if (ob_event_register_id == -1)
		{
			//not found, add
			ob_event_register_id = addToEventRegister( con, template_name, component, hostname, login,  msg);
		}
		return ob_event_register_id;
	}

	private static long addToEventRegister(Connection con, 
			String template_name, String component, 
			String hostname, String login, String msg) throws SQLException
	{
		long rc = getKey(key_ob_event_reg_id, con);
		Statement stmt = con.createStatement();
		String t2, t1, c2, c1;
		// A null template or component is left out of both the column and value lists, so the
		// column takes the table's default.
		if (template_name == null)
		{
			//Null values allowed
			t2 = "";
			t1 = "";
		}
		else
		{
			t1 = "template_name, ";
			t2 = SqlUtils.sqlEscapedString( template_name ) + ", ";
		}
		if (component == null)
		{
			//Null values allowed
			c2 = "";
			c1 = "";
		}
		else
		{
			c1 = "component, ";
			c2 = SqlUtils.sqlEscapedString( component ) + ", ";
		}
		
		String sql = "insert into " + OER + " (ob_event_register_id, " 
								+ t1 
								+ c1
								+ " hostname, login, msg)"
								+ " values (" + rc + ", " 
								+ t2 
								+ c2
								+ SqlUtils.sqlEscapedString( hostname ) + ", " 
								+ SqlUtils.sqlEscapedString( login ) + ", " 
								+ SqlUtils.sqlEscapedString( msg ) 
								+ ")";
		stdlog_.info(sql);
		stmt.executeUpdate(sql);
		stmt.close();
		return rc;
	}

	/**
	 * Calls the opc_get_key stored procedure with the key name. The key is read from the result
	 * set that is current after two getMoreResults calls, not from the out parameter. If there is
	 * no result set, "key not found" is thrown.
	 */
	private static long getKey(String key, Connection con) throws SQLException
	{
		CallableStatement cstmt = con.prepareCall("{? = call " + obrepDbName + 
				"..opc_get_key(?)}");
		cstmt.registerOutParameter(1, Types.INTEGER);
		cstmt.setString(2, key);
		cstmt.execute();
		cstmt.getMoreResults();
		cstmt.getMoreResults();
		ResultSet rs = cstmt.getResultSet();
		if (rs != null)
		{
			rs.next();
			long keyL = rs.getLong(1);
			stdlog_.debug("key: " + key + " = " + keyL);
			rs.close();
			cstmt.close();
			return keyL;
		}
		else
		{
			throw new SQLException("key not found");
		}
	}
}
