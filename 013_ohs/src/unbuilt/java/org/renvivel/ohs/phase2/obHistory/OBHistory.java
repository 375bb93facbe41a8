/*
 * Records observation block history events in a database: each row in ob_events points to a row in
 * ob_event_register that holds the hostname, login, message, template and component, so repeated
 * event texts share one register row. addEvent acquires a pooled connection, draws a new event key
 * from a stored procedure, finds or creates the register row, and inserts and commits the event in
 * one transaction. Connection settings and the local hostname are loaded into static fields on the
 * first call. A static table caches register ids by the event's text fields.
 */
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

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.ConnectionPool;
import org.renvivel.ohs.core.utilities.SqlUtils;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.persistence.Config;

public class OBHistory
{
  public static final String cvsId_ =
  "$Id: OBHistory.java,v 1.10 2004/04/08 12:09:53 jdoe Exp $";
  private static final Logger stdlog_ = Logger.getLogger(OBHistory.class);

  /**
   * Resolved once when the class loads; table names are then formed as database..table.
   */
  private static final String obrepDbName =
        Config.getCfg().getDbName(ObservationBlock.getSuffix());
  private static final String OE = obrepDbName + "..ob_events";
  private static final String OER = obrepDbName+"..ob_event_register";
    
//
// Database connection settings

  private static String dbURL;
  private static String dbUser;
  private static String dbPassword;

//
// Attributes

  private static Hashtable regHT = new Hashtable();
  
//
// Other

  private static String key_ob_event_id = "OBEVENTID";
  private static String key_ob_event_reg_id = "OBEVREGID";
  /**
   * Looked up once on first use and then reused for every later event, falling back to "unknown"
   * if the lookup fails.
   */
  private static String hostname;

//
// Constructors

  private OBHistory()
  {
    /* static methods only */
  }

//
// Public methods

  /** Adds a new event to the observation block history table.
      @param obId ob id
      @param templateName name of template if necessary, null otherwise
      @param component the component on which the event occurred, null if among the components
      @param login the username of the user responsible for generating this event
          (will be current operating system user if null)
      @param message text describing the event */
  public static void addEvent(long obId, String templateName, String component, String login,
                              String message) throws SQLException {    
    Connection connection = null;
    Statement statement = null;
    
    try {
      // Checked before a connection is acquired, so this early failure has nothing to roll back or
      // release.
      if (message == null)
        throw new SQLException("Invalid null string: message");
      if (login == null)
        login = System.getProperty("user.name");
      if (hostname == null) {
        try {
          hostname = InetAddress.getLocalHost().getHostName();
        }
        catch (UnknownHostException e) {
          stdlog_.error("unknown hostname: "+e.getMessage());
          hostname = "unknown";
        }
      }
      // Settings are read from Config only on the first call and kept in static fields afterwards.
      if (dbURL == null) {
        Config cfg = Config.getCfg();
        dbURL = cfg.getUrl(ObservationBlock.getSuffix());
        dbUser = cfg.getDbUserName();
        dbPassword = cfg.getDbPassword();
      }
      connection = ConnectionPool.getPool().acquireConnection(dbURL,
                                                              dbUser,
                                                              dbPassword);

      long oeId = getKey(key_ob_event_id, connection);
        
      connection.setAutoCommit(false);
      statement = connection.createStatement();
      long eventId = -1;
      // Example: obId 42, null template, component "det", login "op", message "start" gives
      // "42#null#det#op#start"; a null field and the text "null" produce the same key.
      String k = obId + "#" + templateName + "#" + component + "#" + login + "#" +
                 message;
      Long id = (Long)regHT.get(k);
      if (id != null)
        eventId = id.longValue();
      else {
        // On a cache miss the register row is looked up or inserted on the same connection, inside
        // the open transaction.
        eventId = getRegisterId(connection, templateName, component, hostname, login, message);
      }  

      // Seconds since the epoch, truncated: 1500 ms becomes 1.
      long actTime = (new Date()).getTime()/1000;

      String cmd =
                "insert into "+OE+" (ob_events_id, ob_event_register_id, ob_id, event_time)"+
                " values ("+oeId+", "+eventId+", "+obId+", "+actTime+")";
      stdlog_.info(cmd);
      // The statement created earlier is closed unused, and a fresh one runs the insert.
      statement.close();
      statement = connection.createStatement();
      statement.executeUpdate(cmd);
      statement.close();
      stdlog_.debug("All OBHistory.addEvent() SQL commands executed.");
      connection.commit();
      // Cached only once committed, since a rollback also undoes a new register row.
      regHT.put(k, new Long(eventId));
      connection.setAutoCommit(true);
      ConnectionPool.getPool().releaseConnection(connection);
    }
    catch (SQLException e) {
        stdlog_.error("OBHistory.addEvent: " + e.getMessage());
        if (connection != null) {
          try {
            connection.rollback();
            connection.setAutoCommit(true);
            stdlog_.debug("rollback done");
          }
          catch (SQLException ex) {
            stdlog_.error("Error rolling back: "+ex.getMessage());
          }
          // The connection is returned to the pool before the original exception is rethrown to
          // the caller.
          ConnectionPool.getPool().releaseConnection(connection);
        }
        throw e;
    }
  }    

//
// Private methods

private static long getRegisterId(Connection connection,
                                         String templateName,
                                         String component,
                                         String hostname,
                                         String login,
                                         String message) throws SQLException {
  // A null template or component is matched with "is null", because "= null" matches no row in
  // SQL.
  String tn = (templateName==null?" and template_name is null ":" and template_name="+SqlUtils.sqlEscapedString(templateName));
  String comp = (component==null?" and component is null ":" and component="+SqlUtils.sqlEscapedString(component));
  String cmd =
            "select ob_event_register_id"+
            " from "+OER+
            " where hostname="+SqlUtils.sqlEscapedString(hostname)+
            " and login="+SqlUtils.sqlEscapedString(login)+
            " and msg="+SqlUtils.sqlEscapedString(message)+
            comp+
            tn;

  stdlog_.info(cmd);
  Statement st = connection.createStatement();
  ResultSet rs = st.executeQuery(cmd);
  long eventRegId = -1;
  // Only the first matching row is used; -1 means no match, which triggers an insert of a new
  // register row.
  if (rs.next()) {
    eventRegId = rs.getLong("ob_event_register_id");
  }
  rs.close();
  st.close();

  // The returned id is either an existing row's id or the key freshly drawn for the new row.
  if (eventRegId == -1) {
    eventRegId =
            addToEventRegister(connection, templateName, component, hostname, login, message);
  }

  return eventRegId;
}

private static long addToEventRegister(Connection connection,
                                              String templateName,
                                              String component,
                                              String hostname,
                                              String login,
                                              String message) throws SQLException {
    // The new row's key comes from the same procedure used for event keys, under the register key
    // name.
    long key = getKey(key_ob_event_reg_id, connection);
	Statement statement = connection.createStatement();
  String tname;
  String tvalue;
  // A null template or component leaves its column out of the insert, so the statement sets no
  // value for it.
  if (templateName==null) {
    tname = "";
    tvalue = "";
  }
  else {
    tname = "template_name, ";
    tvalue = SqlUtils.sqlEscapedString(templateName)+", ";
  }
  String cname;
  String cvalue;
  if (component==null) {
    cname = "";
    cvalue = "";
  }
  else {
    cname = "component, ";
    cvalue = SqlUtils.sqlEscapedString(component)+", ";
  }
  
  // add to event register
	String cmd =
                "insert into "+OER+" (ob_event_register_id, "+tname+cname+" hostname, login, msg)"+
                " values ("+key+", "+tvalue+cvalue+
                           	  SqlUtils.sqlEscapedString(hostname)+", "+
				  SqlUtils.sqlEscapedString(login)+", "+
				  SqlUtils.sqlEscapedString(message)+")";
	stdlog_.info(cmd);
    statement.executeUpdate(cmd);
    statement.close();
    return key;
}

  private static long getKey(String keyName, Connection connection) throws SQLException {
    CallableStatement cs =
          connection.prepareCall("{? = call "+obrepDbName+"..opc_get_key(?)}");
    // An INTEGER out parameter is registered, but the key is actually read from a result set
    // below.
    cs.registerOutParameter(1, java.sql.Types.INTEGER);
    cs.setString(2, keyName);
    
    cs.execute();
    // The result is moved forward twice, and the key is read from the first column of the result
    // set reached there.
    cs.getMoreResults();
    cs.getMoreResults();
    ResultSet rs = cs.getResultSet();
    if (rs != null) {
      rs.next();
      long key = rs.getLong(1);
      stdlog_.debug("key: " + keyName + " = " + key);
      rs.close();
      cs.close();
      return  key;
    }
    // Reached when no result set is available at that point.
    throw new SQLException("key not found");
  }
}
