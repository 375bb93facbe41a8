package org.renvivel.ohs.phase2.obHistory;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.Hashtable;

import org.apache.log4j.Category;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.utilities.ConnectionPool;
import org.renvivel.ohs.utilities.SqlUtils;

/**
 * This class records OB history events in the database.
 */


public class OBHistory
{
	public static final String cvsId_ = "$Id: OBHistory.java,v 1.6 2003/06/05 15:52:02 mjones Exp $";
	private static final Category stdlog_ = Category.getInstance(OBHistory.class);

	private static final String obrepDbName = Config.getCfg().getDbName(ObservationBlock.getSuffix());


  /**
   * The "db..table" form names the table in the configured database with the default owner.
   */
  private static final String OE   = obrepDbName + "..ob_events";
  private static final String OER  = obrepDbName + "..ob_event_register";

	//hashtable to store recently used registerids
	private static Hashtable regHT = new Hashtable();

	//default key ids
	private static String key_ob_event_id = "OBEVENTID";
	private static String key_ob_event_reg_id = "OBEVREGID";


private OBHistory()
{
}


	/**
	 * Records one event for obid; msg must be non-null, and a null login is replaced by the
	 * user.name system property.
	 */
	public static void addEvent (long obid, String template_name, String component, String login, String msg) throws SQLException
	{
		Connection pool_connection = null;
		Statement stmnt = null;


		try {
			if (msg == null)
				throw new SQLException ("Invalid null string: message");

			if (login == null)
				login = System.getProperty ("user.name");

			String hostname;
			try {
				hostname = InetAddress.getLocalHost().getHostName();
			}
			catch (UnknownHostException e) {
				stdlog_.error ("unknown hostname: " + e.getMessage());
				hostname = "unknown";
			}


			// connect to obrepdb & get a pool connection
			Config cfg = Config.getCfg();
			pool_connection = ConnectionPool.getPool().acquireConnection(cfg.getUrl(ObservationBlock.getSuffix()), cfg.getDbUserName(), cfg.getDbPassword());

			// get the keys
			long ob_event_id     = getKey (key_ob_event_id, pool_connection);
			long ob_event_reg_id = getKey (key_ob_event_reg_id, pool_connection);

			// set commit mode
			pool_connection.setAutoCommit (false);
			stmnt = pool_connection.createStatement ();


			// get the register_id
			long register_id;

			// use a hash table to improve performance
			String key = new StringBuffer().append(obid).append(template_name).append(component).append(login).append(msg).toString();
			Long val = (Long) regHT.get (key);
			if (val != null)
				register_id = val.longValue();
			else {
				register_id = getRegisterId (pool_connection, stmnt, template_name, component, hostname, login, msg, ob_event_reg_id);
				// The id is cached only after the commit below, so a rolled back id is never kept.
			}

			// then we create a new event
			long event_time = new Date().getTime() / 1000;

			String sqlcommand =
													"insert into " + OE + " (ob_events_id, ob_event_register_id, ob_id, event_time)" +
													" values ("+ ob_event_id + ", " + register_id + ", " + obid +
													", " + event_time + ")";
			stdlog_.info (sqlcommand);
			stmnt.executeUpdate (sqlcommand);

			stmnt.close();
			stdlog_.debug ("all SQL commands executed");


			// commit
			pool_connection.commit();
			regHT.put (key, new Long(register_id));
			// Autocommit is restored before the connection goes back to the pool so later users
			// get the usual mode.
			pool_connection.setAutoCommit (true);

			// give connection back to the pool
			ConnectionPool.getPool().releaseConnection(pool_connection);

		}
		catch (SQLException sqlExp)
		{
			stdlog_.error ("OBHistory.addEvent: " + sqlExp.getMessage());

			// On failure the connection is rolled back and released here, since the success path
			// release was skipped.
			if (pool_connection != null)
			{
				try
				{
					pool_connection.rollback(); // invalidate all previous commands if exception occurs
					stdlog_.debug ("rollback done");

				} catch (SQLException e) { stdlog_.error ("Error rolling back: " + e.getMessage()); }

				try
				{
					pool_connection.setAutoCommit (true);
				} catch (SQLException e) { stdlog_.error ("Error restoring autocommit: " + e.getMessage()); }

				ConnectionPool.getPool().releaseConnection (pool_connection);
			}

			throw sqlExp;
		}
	}



	// returns the register_id, given the parameters
	// - calls insert method, if not found to create a new register
	private static long getRegisterId(java.sql.Connection connection, Statement stmnt, String template_name, String component, String hostname, String login, String msg, long id) throws java.sql.SQLException
	{
		// A null template or component adds no condition, so it matches any stored value for that
		// column.
		String template_str = "", component_str = "";

		if (template_name != null) {
			template_str = " and template_name=" +
			 							 SqlUtils.sqlEscapedString (template_name);
		}
		if (component != null) {
			component_str = " and component=" +
			 							   SqlUtils.sqlEscapedString (component);
		}

		String sqlcommand = "select ob_event_register_id from " + OER +
												" where hostname=" +
												SqlUtils.sqlEscapedString (hostname) +
												" and login=" + SqlUtils.sqlEscapedString (login) +
												" and msg=" + SqlUtils.sqlEscapedString (msg) +
												component_str + template_str;

		stdlog_.info (sqlcommand);

		ResultSet res = stmnt.executeQuery (sqlcommand);
		long register_id;

		// Only the first matching row is used if several match.
		if (res.next()) {
		  // found register_id
		  register_id = res.getLong ("ob_event_register_id");
		}
		else {
		  // no register, then create one
		  register_id = id;
		  // The prefetched key becomes the new register id only when no row matched; otherwise
		  // that key goes unused.
		  addToEventRegister (stmnt, id, template_name, component, hostname, login, msg);
		}
		res.close();

		return register_id;
	}




	// this method adds on the event register table
	private static void addToEventRegister(Statement stmnt, long id, String template_name, String component, String hostname, String login, String msg)
          throws java.sql.SQLException
  {
		String sqlcommand, template_val = "", template_col = "";
		String component_val = "", component_col = "";

		// Null template or component columns are left out of the insert, so the database default
		// applies.
		if (template_name == null) {
			template_val = "";
			template_col = "";
		}
		else {
  		template_col = "template_name, ";
  		template_val =
					SqlUtils.sqlEscapedString (template_name) + ", ";
		}


		if (component == null) {
			component_val = "";
			component_col = "";
		}
		else {
  		component_col = "component, ";
  		component_val =
					SqlUtils.sqlEscapedString (component) + ", ";
		}

		sqlcommand = "insert into " +  OER + " (ob_event_register_id, " +
					template_col  + component_col +
					" hostname, login, msg)" +
					" values (" + id + ", " +
					template_val + component_val +
					SqlUtils.sqlEscapedString (hostname) + ", " +
					SqlUtils.sqlEscapedString (login) + ", " +
					SqlUtils.sqlEscapedString (msg) + ")";
		stdlog_.info (sqlcommand);
		stmnt.executeUpdate (sqlcommand);
	}



	// this method obtains an unique key to the corresponding keyname
	// the method "opc_get_key" is a procedure in the
	// relational database.
	//
	// the first two results are skipped; the key is read from the third one.
	private static long getKey (String keyName, Connection connection) throws SQLException
	{
		// The stored procedure returns the key through a result set, not through the registered
		// out parameter.
		CallableStatement stmnt = connection.prepareCall("{? = call " + obrepDbName + "..opc_get_key(?)}");
		stmnt.registerOutParameter(1, java.sql.Types.INTEGER); // return value
		stmnt.setString(2, keyName );

		stmnt.execute();

		// The key is read from the third result; the first two are skipped.
		stmnt.getMoreResults(); // not being used
		stmnt.getMoreResults(); // not being used

		ResultSet rs = stmnt.getResultSet();
		long key;

		if (rs != null)
		{
			// The result of next() is not checked, so an empty result set makes getLong fail.
			rs.next();
			key = rs.getLong(1);

			stdlog_.debug ("key: " + keyName + " = " + key);
			rs.close();
			stmnt.close ();
		}
		else
		  throw new SQLException ("key not found");

		return key;
	}

}
