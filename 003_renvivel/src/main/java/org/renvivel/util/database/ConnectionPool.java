/*
 * Keeps one shared pool of JDBC connections, up to a fixed size, that callers borrow with
 * acquireConnection and hand back with releaseConnection. Each slot is an Element that records the
 * database name, credentials, availability and timestamps. Every change to the vector happens
 * under the pool's monitor, which the Reaper background thread also takes while it drops
 * connections that sat idle or lived too long. The tuning values are static and belong in
 * setInitProperties before getPool first builds the instance, because the size is fixed at that
 * moment. A borrower that finds the pool full blocks in wait() until a release or a failed reopen
 * calls notify().
 */
package org.renvivel.util.database;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 *     This class implements a simple database
 *     connection pool.  You can define the
 *     maximum number of connections to grow to
 *     and bypass that pool to make explicit
 *     connections from the Driver Manager.
 *<br><b> Parameters:</b><ul>
 *<li>conn.pool.size: maximum number of connection in the pool. Default taken from MAX_CONNECTIONS </li>
 *<li>conn.pool.timeout: maximum idle life time for a connection. Default taken from MAX_IDLE_LIFETIME</li>
 *<li>conn.pool.reopen: when set to T an idle connection to another data base is closed and re-opened. Default taken from reopenAllowed_</li>
 *</ul>
 */
public class ConnectionPool
{

  /** the revision number and release tag */
  private static final String rcsid = "$Id: ConnectionPool.java,v 1.1 2007/03/07 09:20:43 devuser Exp $";


  private static Logger stdlog_ = Logger.getLogger(ConnectionPool.class);


  /** configuration parameter: conn.pool.size */
  public static final String PoolSize = "conn.pool.size" ;

  /** configuration parameter: conn.pool.timeout */
  public static final String Timeout = "conn.pool.timeout" ;

  /** configuration parameter: conn.pool.reopen */
  public static final String ReopenAllowed = "conn.pool.reopen" ;


  /**
  *     Maximum connections in the pool.
  */
  protected static int MAX_CONNECTIONS = 20;

  /**
  *     Interval for the pool validation thread
  *     to wake up and verify connections.
  */
  protected static long REAPER_SLEEPTIME = 5000L;


  /**
  *     Maximum idle lifetime in ms. Closes all idle connection.
  */
  protected static long MAX_IDLE_LIFETIME = 60000L;

  /**
  *     Max life time in ms. Closes connections older than this.
   *
  */
  protected static int MAX_LIFETIME = 600000;


  /**
  *     If true, an available connection opened to another
  *     data base is closed and re-opened for the requested one.
  *     If false, any available connection is handed out.
  */
  protected static boolean reopenAllowed_ = true;

 /**
  *     The vector of DB connections. It contains element of
  *     type: class Element
  */
  protected Vector<Element> pool_ = new Vector<Element>();

  /**
  *     static reference to the pool. It is a singleton class
  */
  private static ConnectionPool conPool_ = null;

 /**
  *     Maximum current size of the pool
  */
  private int maxPoolSize_;

  /**
  *     The reaper thread
  */
  private Reaper reaper_;


 /**
  *     Default user name (in case not provided explicitly)
  */
  private String userName_;
 /**
  *     Default password (in case not provided explicitly)
  */
  private String password_;



  static {
     // Add the sybase driver package to the list of JDBC drivers already
     // in the system (typically, none).  If the package is not there then
     // the SQLException will throw each time you try to get a DB Connection.
     Properties sysProps = System.getProperties();
     // Puts the driver class first in the colon-separated jdbc.drivers system property and keeps
     // any drivers already listed after it.
     StringBuffer drivers = new StringBuffer("com.sybase.jdbc2.jdbc.SybDriver");
     String oldDrivers = sysProps.getProperty("jdbc.drivers");
     if (oldDrivers != null) {
        drivers.append(":" + oldDrivers);
     }
     sysProps.put("jdbc.drivers", drivers.toString());
  }

  public static long getMaxIdleLifetime() {
    return MAX_IDLE_LIFETIME;
  }


  public static long getReaperSleepTime() {
    return REAPER_SLEEPTIME;
  }


  /**
  *	Parameters for the pool:
  *<ul>
  *<li>PoolSize</li>
  *<li>ReopenAllowed</li>
  *<li>Timeout</li>
  *</ul>
  */
  public static synchronized boolean setInitProperties(Properties props)
  {
    String prop;
    // A value that fails to parse is reported and the previous setting stays. The size only
    // matters to a pool that getPool has not created yet.
    prop = props.getProperty(PoolSize);
    if (prop != null) {
      try {
        MAX_CONNECTIONS = Integer.parseInt(prop);
      } catch (NumberFormatException e) {
        e.printStackTrace();
      }
      stdlog_.info("MAX_CONNECTIONS set to: "+MAX_CONNECTIONS);
    }
    prop = props.getProperty(Timeout);
    if (prop != null) {
      try {
        // Parsed with Integer.parseInt, so a timeout beyond the int range is rejected and the old
        // value is kept.
        MAX_IDLE_LIFETIME = Integer.parseInt(prop);
      } catch (NumberFormatException e) {
        e.printStackTrace();
      }
      stdlog_.info("MAX_IDLE_LIFETIME set to: "+MAX_IDLE_LIFETIME);
    }
    prop = props.getProperty(ReopenAllowed);
    if (prop != null) {
      // Any value other than T or t turns reopening off, for example "F" or "yes".
      if (prop.equalsIgnoreCase("T")) {
        reopenAllowed_ = true;
      } else {
        reopenAllowed_ = false;
      }
      stdlog_.info("reopenAllowed_ set to: "+reopenAllowed_);
    }
    // True means no pool exists yet, so the size just read will be used when getPool creates it.
    return conPool_ == null;
  }

  /**
  *     Create a Connection Pool
  */
  protected ConnectionPool(int maxPoolSize)
  {
    maxPoolSize_ = maxPoolSize;
        // A zero or negative idle lifetime starts no Reaper, so neither idle connections nor old
        // connections are ever closed automatically.
        if (MAX_IDLE_LIFETIME > 0) {
		reaper_ = new Reaper(this,pool_);
		reaper_.start();
	} else {
		reaper_ = null;
	}

    stdlog_.debug("MAX_IDLE_LIFETIME: "+MAX_IDLE_LIFETIME);
    stdlog_.debug("MAX_CONNECTIONS: "+MAX_CONNECTIONS);
    stdlog_.debug("reopenAllowed_: "+reopenAllowed_);
  }


 /**
  * Set the user name used for the connections of this pool.
  *
  * @param userName     user name
  */

 public void setUserName(String userName)
 {
   userName_ = userName;
 }


 /**
  * Set the password used for the connections of this pool.
  *
  * @param password     password
  */

 public void setPassword(String password)
 {
   password_ = password;
 }


  /**
  *     Get a  Connection from the pool, opening a new one
  *     if the pool is not at its limit. If no connection is
  *	available, wait until one is available.
  */
  public synchronized Connection acquireConnection(String dbUrl, String userName, String password)
                                                           throws SQLException
  {
    Element elem = null;
    // The caller's credentials become the pool defaults, because reuseConnection and
    // openConnection(url) read userName_ and password_ rather than the arguments.
    userName_ = userName;
    setPassword(password);

    if(stdlog_.isDebugEnabled()){
      stdlog_.debug("URL: "+dbUrl+" user name: "+userName_);
    }
    // The database name is everything after the last '/'. For "jdbc:sybase:Tds:host:4100/archive"
    // it is "archive". A URL with no '/' gives index -1 + 1 = 0, so the whole URL is used.
    String dbName = dbUrl.substring(dbUrl.lastIndexOf('/')+1, dbUrl.length());
    /* look for a connection which has already been used to that data base */
    while (true) {
      int j;
      int poolSize = pool_.size();
      for (j = 0; j < poolSize; j++) {
        elem = pool_.elementAt(j);
        // With reopening off, any free connection is handed out whatever its database. With
        // reopening on, only a free connection to the same database with equal credentials
        // qualifies here.
        if (elem.available && (!reopenAllowed_
             || dbName.equals(elem.dbaseName) && sameCredentials(elem, userName, password))) {
          elem.available = false;
          stdlog_.debug("@@ acquireConnection: found "+j);
          return elem.connection;
        }
      }

      // Second pass: no exact match was free, so the first free slot is closed and reopened for
      // the requested database and user.
      if (reopenAllowed_) {
        // if reopenAllowed_ is true then any connection is good. Let's close it and
        // re-open it.
        for (j = 0; j < poolSize; j++) {
          elem = pool_.elementAt(j);
          if (elem.available) {
            elem.available = false;
            stdlog_.debug("@@ acquireConnection: found "+j);
            try {
              reuseConnection(elem, dbUrl, dbName);
            } catch (SQLException e) {
              // a failed reopen must not keep the slot busy
              pool_.removeElement(elem);
              notify();
              throw e;
            }
            return elem.connection;
          }
        }
      }

      if (pool_.size() < maxPoolSize_) {
        // none of the previous cases occured. We can then open a new connection
        // assuming the pool is not at the limit
        stdlog_.debug("@@ acquireConnection: adding conn "+pool_.size());
        elem = new Element();
        elem.available = false;
        // creationTime counts toward MAX_LIFETIME. last_released stays 0 until the first release,
        // and the Reaper ignores the slot until then because it is not available.
        elem.creationTime= System.currentTimeMillis();
        elem.connection = openConnection(dbUrl);
        elem.dbaseName = dbName;
        elem.userName = userName;
        elem.password = password;
        pool_.addElement(elem);
        return elem.connection;
      } else {
        // no connection available right now. Let's wait until one is released
        try {
          // we are waiting for a connection
          stdlog_.debug("@@ acquireConnection: waiting");
          // wait() releases the monitor. Releases and Reaper passes can run meanwhile, after which
          // the whole search starts over. An interrupt is only printed and the loop keeps waiting.
          wait();
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
        // Another borrower may have overwritten the shared defaults while this thread waited, so
        // they are restored before retrying.
        userName_ = userName;
        setPassword(password);
      }
    }
  }




  /**
  *     Empties the pool and closes all the connections.
  */
  public synchronized void releaseAllConnections()
                            throws SQLException
  {
    // Get an iterator for the connection pool
    Iterator iter = pool_.iterator();
    // Closes borrowed connections as well as free ones. If a close throws, the remaining
    // connections stay open and the vector is not cleared.
    while (iter.hasNext()) {
      Element element = (Element)iter.next();
      closeConnection(element.connection);
    }
    pool_.removeAllElements();
  }

  /**
  *     Frees the connection for other users of the pool.
  */
  public synchronized void releaseConnection(Connection con)
  {
    if (con==null) {
      return;
    }
    int j;
    int poolSize = pool_.size();
    for (j=0; j<poolSize; j++) {
      Element elem = pool_.elementAt(j);
      // Matching is by object identity. A connection from openExtraPoolConnection is never in the
      // vector and ends in the exception below.
      if (elem.connection == con) {
        boolean removeElem = false;
	try {
	   if (elem.connection.isClosed())
		removeElem=true;
	} catch(SQLException e) { removeElem=true; }

	if (removeElem) {
		// A closed or unreadable connection is dropped instead of reused, which frees capacity for
		// a new one.
		pool_.removeElementAt(j);
	} else {
		elem.available = true;
		// The Reaper measures idle time from this timestamp.
		elem.last_released= System.currentTimeMillis();
	}
        stdlog_.debug("@@ releaseConnection: releasing "+j);
        // Wakes one thread blocked in acquireConnection.
        notify();
        return;
      }
    }
    stdlog_.warn("@@ releaseConnection: NOT FOUND");
    throw new IllegalArgumentException("internal error: unknown connection");
  }



  /**
  *     Close the connection and re-open a new one
  */
  protected void reuseConnection(Element elem, String dbUrl, String dbName) throws SQLException
  {
    if (reopenAllowed_) {
      closeConnection(elem.connection);
      elem.connection = openConnection(dbUrl);
      elem.dbaseName = dbName;
      // The pool defaults were set by acquireConnection just before this call. creationTime is not
      // reset, so a reopened connection keeps its original age.
      elem.userName = userName_;
      elem.password = getPassword();
    }
  }



  /**
  *   Open a new connection with the default user name and password of the pool.
  * They can be set using setUserName and setPassword. If an exception occurs, it
  * is logged and rethrown.
  *
  *   @param url    url of the data base server to which the connection is to be open
  */
  protected Connection openConnection(String url) throws SQLException
  {
     return openConnection(url, null, null);
  }


  /**
  *   Open a new connection to the given data base using a user name and a password.
  * If an exception occurs, it is logged and rethrown.
  */
  protected Connection openConnection(String url, String userName, String password) throws SQLException
  {
    // A null user or password falls back to the pool defaults, so openConnection(url, null, null)
    // uses whatever acquireConnection last stored.
    if (userName == null) {
      userName = userName_;
    }

    if (password == null) {
      password = getPassword();
    }

    Properties props = new Properties();

    props.put("CHARSET", "iso_1");
    props.put("user", userName);
    props.put("password", password);
    try {
      Connection conn = DriverManager.getConnection(url, props);
      return conn;
    } catch(SQLException e) {
      // Only the URL and user name are logged, never the password.
      stdlog_.error("url: "+url+" user: "+userName);
      throw(e);
    }
  }

 /**
  * Open a connection with a user name and a password different from the ones
  * used for the standard connections of the pool.
  *
  */
  public Connection openExtraPoolConnection(String url, String userName, String password
                                                           ) throws SQLException
  {
      // The connection is not tracked by the pool. The caller must close it and must not pass it
      // to releaseConnection.
      return openConnection(url, userName, password);
  }


  /**
  *   Close a connection.
  */
  protected void closeConnection(Connection con) throws SQLException
  {
    con.close();
  }

  /**
  *     Embedded class to store the information about a connection.
  */
  protected static class Element
  {
    public String dbaseName;
    public String userName;
    public String password;
    public boolean available;
    public Connection connection;
    public long last_released;
    public long creationTime;

    public String toString()
    {
      return "Element[dbaseName="+dbaseName+",available="+available+",last_released="+
                 last_released+",creationTime="+creationTime+"]";
    }
  }

 /**
  * Embedded class: thread to close long idle connections.
  */

  private class Reaper extends Thread
  {
    /**
     * In this class pool_ is the owning ConnectionPool, not the vector. Synchronizing on it shares
     * the monitor used by the pool's synchronized methods.
     */
    private ConnectionPool pool_;
    private Vector<Element> poolVec_;
    private boolean finished_ = false;

    public Reaper(ConnectionPool pool, Vector<Element> poolVec)
    {
      super("ConnectionPool - Dead Connection Reaper");
      pool_ = pool;
      poolVec_ = poolVec;
      // A daemon thread, so it does not keep the JVM alive.
      setDaemon(true);
    }

    public void shutdown()
    {
      // Blocks the caller until run() finishes its current sleep and loop pass and then notifies,
      // which can take up to REAPER_SLEEPTIME.
      finished_ = true;
      synchronized(this) {
        try {
          wait();
        } catch (InterruptedException e) {
        }
      }
    }


    public void run()
    {

      Element elem = null;

      while(!finished_) {
        long now = System.currentTimeMillis();
        synchronized(pool_) {
          // Walking backwards keeps the indices still to be visited valid after removeElementAt.
          for(int j=poolVec_.size()-1; j>=0; j--) {

            elem = poolVec_.elementAt(j);

            if (elem.available) {
             /**
              * If this connection has gone way too long without
              * being released remove it.
              */
              if ((elem.last_released+MAX_IDLE_LIFETIME < now)
              || (elem.creationTime+MAX_LIFETIME < now)) {
                stdlog_.debug("@@ reaper: last release "+elem.last_released);
                poolVec_.removeElementAt(j);
                forciblyCloseConnection(elem);
              }
            }
          }
        }
        try {
          Thread.sleep(REAPER_SLEEPTIME);

        } catch (InterruptedException e) {
        }
      }

      /// wake up whoever called shutdown()
      synchronized(this) {
        notifyAll();
      }
    }


    /**
     * Close a connection immediately.  No exceptions are thrown.
     */
    public void forciblyCloseConnection(Element elem)
    {
      stdlog_.debug("@@ reaper: closing "+elem);
      try {
        // Runs on the Reaper thread while it holds the pool monitor. A failure is only printed,
        // and the element is already out of the vector either way.
        closeConnection(elem.connection);
        elem.connection = null;
      } catch (SQLException e) {
        e.printStackTrace();
      }
    }
  }



  /**
  *     Get a pool with the default size.
  */
  public synchronized static ConnectionPool getPool()
  {
    // The size is taken from MAX_CONNECTIONS on the first call only. Later changes do not resize
    // the existing pool.
    if (conPool_ == null) {
      conPool_ = new ConnectionPool(MAX_CONNECTIONS);
    }
    return conPool_;
  }


  /**
  *     Shuts down the connection pool.
  */
  public synchronized static void shutdown()
  {
    if (conPool_ != null) {
      if (conPool_.reaper_ != null) {
        // Holds the class lock while waiting for the Reaper to finish its loop. A later getPool
        // call then builds a new pool.
        conPool_.reaper_.shutdown();
      }
      conPool_ = null;
    }
  }


  /**
  *	Get the password (if defined)
  */
  private String getPassword()
  {
    return password_;
  }

  private static boolean sameCredentials(Element elem, String un, String pw)
  {
    // A null stored value matches only a null argument. Otherwise String.equals is used, so two
    // nulls count as equal.
    boolean sameUser = (elem.userName == null) ? (un == null) : elem.userName.equals(un);
    boolean samePw = (elem.password == null) ? (pw == null) : elem.password.equals(pw);
    return sameUser && samePw;
  }

}
