package org.renvivel.ohs.utilities;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

import org.apache.log4j.Category;

public class ConnectionPool { 
  private static final String rcsid = "$Id: ConnectionPool.java,v 1.23 2003/10/13 14:13:40 jdoe Exp $";
  private static Category stdlog_ = Category.getInstance(ConnectionPool.class);

  public static final String PoolSize      = "conn.pool.size";
  public static final String Timeout       = "conn.pool.timeout";
  public static final String ReopenAllowed = "conn.pool.reopen";

  /**
   * Maximum number of database connections to keep open.
   */
  protected static int MAX_CONNECTIONS=20;

  /**
   * Time in milliseconds to snooze between runs of the reaper's
   * death-row inspector.
   */
  protected static long REAPER_SLEEPTIME = 5000;

  /**
   * Maximum idle lifetime for connections.
   * An available connection is closed once it has not been used for this many
   * milliseconds. Default is 60 seconds.
   */
  protected static long MAX_IDLE_LIFETIME = 60000;

  /**
   * Maximum lifetime for connections in milliseconds.
   * An available connection is closed once it has existed for more than this many
   * milliseconds. Default is 10 minutes.
   */
  protected static int MAX_LIFETIME = 600000;

  /**
   * If TRUE, allow existing connections to be reopened to a different database.
   */
  protected static boolean reopenAllowed_ = true;

  private static ConnectionPool conPool_;
  /**
   * <code>Reaper</code> instance.
   */
  private Reaper reaper_;

  /**
   * The pool of <code>Element</code>s. 
   */
  protected Vector pool_;

  private int maxPoolSize_;

  private String userName_;
  private String password_;

  public static long getMaxIdleLifetime() {
    return (MAX_IDLE_LIFETIME);
  } // end of getMaxIdleLifetime ()

  public static long getReaperSleepTime() {
    return (REAPER_SLEEPTIME);
  } // end of getReaperSleepTime ()

  static {
    // add Sybase JDBC driver
    Properties p = System.getProperties();
    // The Sybase driver is put in front of any drivers already listed in jdbc.drivers, joined by
    // ':'.
    StringBuffer classValue = new StringBuffer("com.sybase.jdbc2.jdbc.SybDriver");
    String driverClasses = p.getProperty("jdbc.drivers");
    if (driverClasses != null)
      // append value for property.
      classValue.append(new StringBuffer(":").append(driverClasses).toString());
    // re-set system property with our added-in driver
    p.put("jdbc.drivers", classValue.toString());
  } // end of stat intializer

  /**
   * Returns true only while no pool exists. The new limits take effect only in a pool created
   * after this call.
   */
  public static synchronized boolean setInitProperties(Properties props) {
    boolean needsReInit = false;
    // get maximum allowed connections
    String maxConnVal = props.getProperty(PoolSize);
    if (maxConnVal != null) {
      try {
        MAX_CONNECTIONS = Integer.parseInt(maxConnVal);
      } catch (NumberFormatException nf) {
        // A value that is not a number leaves the previous setting in place.
        nf.printStackTrace();
      } // end of try-catch
      stdlog_.info("MAX_CONNECTIONS set to: " + MAX_CONNECTIONS);
    } // end of if (maxConnVal != null)

    // get maximum allowed idle time
    String maxIdleTimeVal = props.getProperty(Timeout);
    if (maxIdleTimeVal != null) {
      try {
        MAX_IDLE_LIFETIME = Integer.parseInt(maxIdleTimeVal);
      } catch (NumberFormatException nf) {
        nf.printStackTrace();
      } // end of try-catch
      stdlog_.info("MAX_IDLE_LIFETIME set to: " + MAX_IDLE_LIFETIME);
    } // end of if (maxIdleTimeVal != null)

    String reopenVal = props.getProperty(ReopenAllowed);
    if (reopenVal != null) {
      // Only "T", in any case, enables reopening; any other value disables it.
      if (reopenVal.equalsIgnoreCase("T"))
        reopenAllowed_ = true;
      else
        reopenAllowed_ = false;
      stdlog_.info("reopenAllowed_ set to: " + reopenAllowed_);
    }

    // if the conn pool is null, we will need to re-init it.
    if (conPool_ == null) needsReInit = true;
    return (needsReInit);
  } // end of setInitProperties (Properties)

  public void setUserName(String userName) {
    userName_ = userName;
  }

  public void setPassword(String passWord) {
    password_ = passWord;
  }

  private static boolean sameCredentials(Element e, String user, String pwd) {
    return (user == null ? e.userName == null : user.equals(e.userName))
        && (pwd == null ? e.password == null : pwd.equals(e.password));
  }

  public synchronized Connection acquireConnection(String dbaseUrl, String userName, String passWord) throws SQLException {
 
    // These overwrite the stored credentials, which every later pooled open and reopen uses, not
    // only this one.
    userName_ = userName;
    password_ =  passWord;

    // Extract dbase name from URL
    int slash = dbaseUrl.lastIndexOf('/');
    // This is the text after the last '/', so "a/b/obs" gives "obs". With no slash the whole URL
    // is used.
    String dbaseName = dbaseUrl.substring(slash+1, dbaseUrl.length());
    
    while (true) { // retry after waiting for a released connection
      int poolSize = pool_.size();
      Element element = null;

      // Step 1: Try to find an available connection with same dbname
      int i;
      for (i = 0; i < poolSize; i++) {
        element = (Element)pool_.elementAt(i);
	// When reopening is disabled, neither the name nor the credentials are compared, and any free
	// connection is returned. Else only one to the same database, opened with the same user and
	// password, is returned here; another one is reopened below.
	if (element.available && (!reopenAllowed_ || (dbaseName.equals(element.dbaseName)
	    && sameCredentials(element, userName, passWord)))) {
	  element.available = false;
          stdlog_.debug("@@ acquireConnection: found " + i);
	  return element.connection;
        }
      }

      // Step 2: Try to find any available connection
      if (reopenAllowed_) {
	for (i = 0; i < poolSize; i++) {
  	  element = (Element)pool_.elementAt(i);
  	  if (element.available) {
	    element.available = false;
            stdlog_.debug("@@ acquireConnection: found " + i);
	    // The connection is closed and reopened to dbaseUrl with the credentials stored by the
	    // latest acquireConnection call.
	    reuseConnection(element, dbaseUrl, dbaseName);
            return element.connection;
	  }
        }
      }

      // Step 3: Try to add a new connection to the pool
      if (pool_.size() < maxPoolSize_) {
        element = new Element();
	// Marked in use before it is added, so the reaper never sees it as idle.
	element.available = false;
	element.creationTime = System.currentTimeMillis();
	stdlog_.debug("@@ acquireConnection: adding conn " + pool_.size());
	element.connection = openConnection(dbaseUrl);
        element.dbaseName = dbaseName;
        element.userName = userName_;
        element.password = password_;
        pool_.addElement(element);
        return element.connection;
      }

      // Step 4: Wait
      try {
        stdlog_.debug("@@ acquireConnection: waiting");
        // This releases the monitor until a releaseConnection calls notify. An interrupt is
        // swallowed and the loop searches again.
        wait();
      } catch (InterruptedException ie) {
        ie.printStackTrace();
      } // end of catch (InterruptedException ie)
      userName_ = userName;
      password_ =  passWord;
    } // end of while (true)
  } // end of acquireConnection ()

  public synchronized void releaseConnection(Connection conn) {
    if (conn == null) return;
    int poolSize = pool_.size();
    for (int i = 0; i < poolSize; i++) {
      Element element = (Element)pool_.elementAt(i);
      // Matched by identity. A connection from openExtraPoolConnection is never found and leads to
      // the exception below.
      if (element.connection == conn) {
        // Found our connection. Return it to the pool, unless the connection has become
	// invalid.
	boolean isDead = false;
	try {
	  if (element.connection.isClosed()) isDead = true;
	} catch (SQLException e) {
	  isDead = true;
	}
	// A closed connection, or one whose isClosed check fails, is dropped, which frees a slot for
	// Step 3.
	if (isDead)
	  pool_.removeElementAt(i);
	else {
	  element.available = true;
	  element.last_released = System.currentTimeMillis();
	}
        stdlog_.debug("@@ releaseConnection: releasing " + i); 
	// Wake one thread waiting for a connection.
	notify();
	return;
      }
    }
    stdlog_.warn("@@ releaseConnection: NOT FOUND"); 
    throw new IllegalArgumentException ("internal error: unknown connection");
  } // end of releaseConnection (Connection)

  /**
   * Re-use a connection by closing it and opening a new one if reopening is allowed.
   *
   * @param e the connection to reuse
   * @param dbaseUrl the dbase URL
   * @param dbaseName the dbase name
   * @throws <code>SQLException</code> something goes wrong
   */
  protected void reuseConnection(Element e, String dbaseUrl, String dbaseName) throws SQLException {
    if (reopenAllowed_) {
      try {
        closeConnection(e.connection);
        e.connection = openConnection(dbaseUrl);
      } catch (SQLException ex) {
        pool_.removeElement(e);
        notify();
        throw ex;
      }
      e.dbaseName = dbaseName;
      e.userName = userName_;
      e.password = password_;
    }
  } // end of reuseConnection

  /**
   * Actually open a new database connection.
   * This method uses the saved username and password.
   *
   * @param dbaseUrl the dbase URL
   * @return the connection
   * @throws <code>SQLException</code> something goes wrong
   */
  protected Connection openConnection(String dbaseUrl) throws SQLException {
    return openConnection(dbaseUrl, null, null);
  } // end of openConnection

  /**
   * Actually open a new database connection.
   *
   * @param dbaseUrl the dbase URL
   * @param user the username to use
   * @param pwd the password to use
   * @return the connection
   * @throws <code>SQLException</code> something goes wrong
   */
  protected Connection openConnection(String dbaseUrl, String user, String pwd) throws SQLException {
    // A null argument falls back to the credentials stored in the pool.
    if (user == null) user = userName_;
    if (pwd == null) pwd = password_;
    return DriverManager.getConnection(dbaseUrl, user, pwd);
  } // end of openConnection     

  /**
   * Close a connection.
   *
   * @param c the connection to close
   * @throws <code>SQLException</code> something goes wrong
   */
  protected void closeConnection(Connection c) throws SQLException {
    c.close();
  } // end of closeConnection

  /* Create a non-pooled connection.
   */
  public Connection openExtraPoolConnection(String dbaseUrl, String user, String pwd) throws SQLException {
    // This connection is not tracked by the pool, and passing it to releaseConnection throws.
    return openConnection(dbaseUrl, user, pwd);
  }

  public static synchronized ConnectionPool getPool() {
    if (conPool_ == null) {
        // The size limit is fixed from MAX_CONNECTIONS at first creation; later changes to it do
        // not resize this pool.
        conPool_ = new ConnectionPool(MAX_CONNECTIONS);
    }
    return (conPool_);
  } // end of getPool ()

  public static synchronized void shutdown() {
    if (conPool_ != null) {
      // This blocks until the reaper leaves its loop, which can take up to one sleep period.
      if (conPool_.reaper_ != null) conPool_.reaper_.shutdown();
      conPool_ = null;
    } // end of if (conPool_ != null)
  } // end of shutdown ()

  private final void initPool() {
    pool_ = new Vector();
  } // end of initPool ()

  /**
   * Creates a pool holding at most the given number of connections.
   *
   * @param maxConn an <code>int</code> value
   */
  protected ConnectionPool(int maxConn) {
    // setup the pool vector
    initPool();
    maxPoolSize_ = maxConn;
    // if we should track idle conns, turn on the reaper
    if (MAX_IDLE_LIFETIME > 0) {
      reaper_ = new Reaper(this, this, pool_);
      reaper_.start();
    }
    else reaper_ = null;
    // all set.
    stdlog_.debug("MAX_IDLE_LIFETIME: " + MAX_IDLE_LIFETIME);
    stdlog_.debug("MAX_CONNECTIONS: " + MAX_CONNECTIONS);
    stdlog_.debug("reopenAllowed_: " + reopenAllowed_);
  } // end of ConnectionPool (int)

 /**
   * Encapsulation of the data elements for an element in the
   * <code>pool_</code>.
   */
  protected static class Element {

    /**
     * True while the connection sits in the pool and is not handed out. last_released stays 0
     * until the first release.
     */
    public boolean available;
    public Connection connection;
    public String dbaseName;
    public String userName;
    public String password;
    public long last_released;
    public long creationTime;

    public String toString() {
      StringBuffer retBuf = new StringBuffer();
      retBuf.append("Element[dbaseName=").append(dbaseName);
      retBuf.append(",available=").append(available);
      retBuf.append(",last_released=").append(last_released);
      retBuf.append(",creationTime=").append(creationTime);
      retBuf.append(']');
      return (retBuf.toString());
    } // end of toString ()

  } // end of class Element

/**
 * Thread that periodically examines the connection pool to find idle connections
 * that need to be closed.
 */
private static class Reaper extends Thread {
  /**
   * <code>true</code> when it is time to stop running.
   *
   **/
  private boolean finished_;
  private ConnectionPool pool_;
  private Vector poolVec_;
  private final ConnectionPool owner_;

  /**
   * Stop this thread from running.
   *
   */
  public void shutdown() {
    // Set before waiting; run checks it after each sleep and then calls notifyAll.
    finished_ = true;
   synchronized(this) {
     try {
       wait();
     } catch (InterruptedException ie) { }
   }
  } // end of shutdown ()

  public void run() {
    Element element = null;
    while (!finished_) {
      long curTime = System.currentTimeMillis();
      // pool_ is the same object as the ConnectionPool whose synchronized methods use it as their
      // monitor, so a sweep never interleaves with acquireConnection or releaseConnection.
      synchronized (pool_) {
        // Walks backwards so that removeElementAt does not shift entries still to be visited.
        for (int ii = poolVec_.size() - 1; ii >= 0; --ii) {
          element = (Element)(poolVec_.elementAt(ii));
          // Only available elements are checked, so a connection that is handed out is never
          // closed here. For example, if it was released at t=0 with MAX_IDLE_LIFETIME 60000, it
          // goes on the first sweep after t=60000, which can be up to REAPER_SLEEPTIME later.
          if (element.available &&
              (element.last_released + MAX_IDLE_LIFETIME < curTime ||
               element.creationTime + MAX_LIFETIME < curTime)){
            stdlog_.debug("@@ reaper: last release " + element.last_released); 
            // idle or lifetime limit exceeded -- close this one an remove it from the pool
	    poolVec_.removeElementAt (ii);
            forciblyCloseConnection (element);
	  } // end of if (limit exceeded)
	}// end of for (;;)
      } // end of synchronized (pool_)
      try {
        sleep(REAPER_SLEEPTIME);
      } catch (InterruptedException ie) { }
    } // end of while (!finished_)
    synchronized (this) {
      notifyAll();
    }
  } // end of run ()

  /**
   * Closes an connection and logs an error if something goes wrong.
   *
   * @param ce the connection/element to close
   */
  public void forciblyCloseConnection (Element ce) {
    stdlog_.debug("@@ reaper: closing " + ce); 
    try {
      owner_.closeConnection(ce.connection);
      // Cleared only if close succeeds.
      ce.connection = null;
    } catch (SQLException sqle) {
      sqle.printStackTrace ();
    } // end of try-catch
  } // end of forciblyCloseConnection (Element)
  
  private final void initReaper () {
    finished_ = false;
  } // end of initReaper ()

  /**
   * Creates a new <code>Reaper</code> instance.
   *
   * @param owner the pool that closes the connections
   * @param lockPool the pool object to lock during most operations
   * @param v a <code>Vector</code> value
   */
  public Reaper (ConnectionPool owner, ConnectionPool lockPool, Vector v) {
    super("ConnectionPool - Dead Connection Reaper");
    owner_ = owner;
    initReaper ();
    pool_ = lockPool;
    poolVec_ = v;
    // As a daemon, this thread does not keep the JVM alive.
    setDaemon(true);
  } // end of ConnectionPool.Reaper (ConnectionPool)

} // end of class Reaper

} // end of class ConnectionPool
