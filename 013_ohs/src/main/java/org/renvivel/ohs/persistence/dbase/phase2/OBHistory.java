package org.renvivel.ohs.persistence.dbase.phase2;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Date;
import java.util.Hashtable;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.ConnectionPool;
import org.renvivel.ohs.core.utilities.SqlUtils;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.persistence.Config;

/**
 * Class for the ob_history.
 */
public class OBHistory {

    /**
       The cvs id.
    */
   public static final String cvsId_ = "$Id: OBHistory.java,v 1.1 2005/03/30 09:56:12 bjones Exp $";
    
   /**
    * The local log4j logger
    */
   private static final Logger stdlog_ = 
           Logger.getLogger(OBHistory.class);
   
   
  /**
   * Read at class load. OE and OER are built from it, so the database name is fixed for the life
   * of the class.
   */
  private static final String obrepDbName = Config.getCfg().getDbName(ObservationBlock.getSuffix());   // OHS

    
  /**
   * The ob_events table name.
   */
  private final static String OE = obrepDbName + "..ob_events";

  /**
   * The ob_event_register table name.
   */
  private final static String OER = obrepDbName + "..ob_event_register";

  /**
   * The db connection Url.
   */
  private static String dbURL;

  /**
   * The db login user.
   */
  private static String dbUser;

  /**
   * The db password.
   */
  private static String dbPassword;

  /**
   * The hashtable used to reduce the unneccesary
   * entries to ob_event_register.
   */
  private static Hashtable regHT = new Hashtable();

  /**
   * The key for the ob event id.
   */
  private static String key_ob_event_id = "OBEVENTID";

  /**
   * The key for the ob event register id.
   */
  private static String key_ob_event_reg_id = "OBEVREGID";
  

  /**
   * The host name.
   */
  private static String hostname;

  
  /**
   * Not used, private constructor to prevent instantiation.
   */
  private OBHistory() {
  }

    /**
       Records an event for an observation block in the ob_events table,
       registering the event description in ob_event_register if needed.

       @param  ob_id          the observation block id
       @param  template_name  the template name, may be null
       @param  component      the component name, may be null
       @param  login          the login, the system user name if null
       @param  msg            the event message
       @throws SQLException   if msg is null or a database error occurs
    */
    public static void addEvent(long ob_id, String template_name,
                                String component, String login, String msg)
        throws SQLException {
         
        Connection con       = null;	
	Statement stmt   = null;
     
	try {
	    // check if parameters are null
	    if (msg == null) {
		// A null msg is reported as SQLException, so callers handle it together with database
		// errors.
		throw new SQLException("Invalid null string: msg");
	    }
	    
	    // initialize fields if needed
	    if (login == null) {
		login = System.getProperty("user.name");
	    }
      
	    // Resolved once and kept for the process. A lookup failure stores "unknown", which then
	    // stays.
	    if (hostname == null) {
		try {
		    hostname = InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException uhe) {
		    stdlog_.error("unknown hostname: " + uhe.getMessage());
		    hostname = "unknown";
		}
	    }
      
	    // Connection settings are read from Config on the first call only; later Config changes
	    // are not seen.
	    if (dbURL == null) {
                Config cfg   = Config.getCfg();
		dbURL        = cfg.getUrl(ObservationBlock.getSuffix());
                dbUser       = cfg.getDbUserName();
                dbPassword   = cfg.getDbPassword();
	    }
      
	    con = ConnectionPool.getPool().acquireConnection(dbURL, dbUser,
                                                             dbPassword);
      
	    // retrieve ob event id
	    long ob_events_id = getKey(key_ob_event_id, con);
      
	    // the register and event rows are written in one transaction
	    con.setAutoCommit(false);

	    // check if corresponding entry in register exists
	    String eventStr = new StringBuffer().append(ob_id)
                                                .append("#").append(template_name)
		.append("#").append(component).append("#")
		.append(login).append("#").append(msg).toString();

            // The cache key joins ob_id, template, component, login and msg with '#'; nulls appear
            // as the text "null". The hostname is not part of the key because it is fixed after
            // the first call. Entries are never removed.
            Long oerId = (Long)regHT.get(eventStr);
      

	    long ob_event_register_id;

	    // ob_id is part of the key although the register lookup does not use it, so each
	    // observation block does its own lookup once.
	    if (oerId != null) {
		    ob_event_register_id = oerId.longValue();
	    } else {
		// retrieve ob event register id
		ob_event_register_id = getRegisterId(con, template_name, component, hostname, login, msg);
	    }


	    // build current time
	    long event_time = (new Date()).getTime() / 1000;
            
	    // event_time is in whole seconds since the epoch. ob_events_id was drawn before the
	    // register lookup, so a later failure leaves that key value unused.
	    String sql = "insert into " + OE + " (ob_events_id, "
		+ "ob_event_register_id, ob_id, event_time)"
		+ " values (" + ob_events_id
		+ ", " + ob_event_register_id + ", " + ob_id + ", "
		+ event_time + ")";
	    stdlog_.info(sql);

	    stmt = con.createStatement();
	    stmt.executeUpdate(sql);
	    stmt.close();
          
          
	    // commit data
	    stdlog_.debug("All OBHistory.addEvent() SQL commands executed.");
	    con.commit();
          
	    // cache the id once committed, since a rollback also undoes a new register row
	    regHT.put(eventStr, new Long(ob_event_register_id));

	    con.setAutoCommit(true);
          
	    ConnectionPool.getPool().releaseConnection(con);
          
	} catch (SQLException e1) {
            stdlog_.error("OBHistory.addEvent: " + e1.getMessage());
	    // On failure the connection is rolled back and released here, and the original
	    // SQLException is rethrown. On success it is released at the end of the try.
	    if (con != null) {
		try {
		    con.rollback();
		    con.setAutoCommit(true);
		    stdlog_.debug("rollback done");
		} catch (SQLException e2) {
		    stdlog_.error("Error rolling back: " + e2.getMessage());
		}
              
		ConnectionPool.getPool().releaseConnection(con);
	    }
	    throw e1;
	}
    }

    /**
       Looks up the id of a matching ob_event_register entry, adding a new
       entry if none exists.

       @param con            the connection to use
       @param template_name  the template name, may be null
       @param component      the component name, may be null
       @param hostname       the host name
       @param login          the login
       @param msg            the event message
       @return the ob_event_register id
       @throws SQLException
    */
    private static long getRegisterId(Connection con, String template_name,
                               String component, String hostname, String login, String msg)
        throws SQLException {
      
      // construct "template_name" condition
      String templateNameCondition =  (template_name == null) ? " and template_name is null " :
          " and template_name=" + SqlUtils.sqlEscapedString(template_name);
   
      // construct "component" condition
      String componentCondition =  (component == null) ? " and component is null " :
          " and component=" + SqlUtils.sqlEscapedString(component);

	// A null template or component is matched with "is null", since "= null" matches no row in
	// SQL. If several rows match, the first one is used.
	String sql = "select ob_event_register_id from " + OER
	    + " where hostname=" + SqlUtils.sqlEscapedString(hostname)
            + " and login=" + SqlUtils.sqlEscapedString(login)
 	    + " and msg=" + SqlUtils.sqlEscapedString(msg)
            + componentCondition
            + templateNameCondition;


	stdlog_.info(sql);
	Statement stmt = con.createStatement();
	ResultSet rs = stmt.executeQuery(sql);
	long ob_event_register_id = -1;
	if (rs.next()) {
        ob_event_register_id = rs.getLong("ob_event_register_id");
    }
	rs.close();
	stmt.close();
	// -1 marks that no row was found, which leads to an insert with a newly drawn id.
	if (ob_event_register_id == -1) {
        ob_event_register_id =  addToEventRegister(con, template_name,
                                                      component, hostname,
                                                      login, msg);
    }
      return ob_event_register_id;
  }

    /**
       Inserts a new entry into ob_event_register.

       @param con            the connection to use
       @param template_name  the template name, may be null
       @param component      the component name, may be null
       @param hostname       the host name
       @param login          the login
       @param msg            the event message
       @return the id of the new entry
       @throws SQLException
    */
    private static long addToEventRegister(Connection con, String template_name,
                                           String component, String hostname, String login, String msg)
        throws SQLException {
      
	long rc = getKey(key_ob_event_reg_id, con);
      
        Statement stmt = con.createStatement();

	String t2;
        String t1;
        // A null template or component is left out of both the column and value lists, which keeps
        // the two lists aligned.
        if (template_name == null) {
            t2 = "";
            t1 = "";
        } else {
            t1 = "template_name, ";
            t2 = SqlUtils.sqlEscapedString(template_name) + ", ";
        }

        String c2;
        String c1;
        if (component == null) {
            c2 = "";
            c1 = "";
        } else {
            c1 = "component, ";
            c2 = SqlUtils.sqlEscapedString(component) + ", ";
        }

	String sql = "insert into " + OER
	    + " (ob_event_register_id, " + t1 + c1
	    + " hostname, login, msg)"
                                + " values (" + rc + ", " + t2 + c2
            + SqlUtils.sqlEscapedString(hostname) + ", "
            + SqlUtils.sqlEscapedString(login) + ", "
            + SqlUtils.sqlEscapedString(msg) + ")";
	stdlog_.info(sql);
	stmt.executeUpdate(sql);
	stmt.close();
        
        return rc;
    }
  
  /**
   * Gets the next key for the given key name.
   *
   * @param  key the key name
   * @param  con the connection to use
   * @throws SQLException
   * @return the next key
   */
  private static long getKey(String key, Connection con)
      throws SQLException {
      
    // The stored procedure opc_get_key hands out the next value for the named key.
    CallableStatement cstmt = con.prepareCall("{? = call " +  obrepDbName + "..opc_get_key(?)}");
    cstmt.registerOutParameter(1, Types.INTEGER);
    cstmt.setString(2, key);
    cstmt.execute();
    // Skips the first two results of the call. The key is read from the first column of the result
    // set that follows, not from the registered out parameter.
    cstmt.getMoreResults();
    cstmt.getMoreResults();
    ResultSet rs = cstmt.getResultSet();

    if (rs != null) {
      rs.next();
      long keyL = rs.getLong(1);
      
      stdlog_.debug("key: " + key + " = " + keyL);
      
      rs.close();
      cstmt.close();
      
      return keyL;
    }
    else {
      // No result set after the two skipped results means no key could be read.
      throw new SQLException("key not found");
    }
    
  }


}
