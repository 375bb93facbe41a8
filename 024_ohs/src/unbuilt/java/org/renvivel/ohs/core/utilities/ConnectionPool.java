package org.renvivel.ohs.core.utilities;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

/**
 * A pool of JDBC connections; this version is for Sybase.
 * When the maximum number of connections is reached, an acquiring thread
 * waits until the next connection is released.
 * <p>
 * <ul>
 * <li>Loading of DBMS driver is implicitly performed by the <code>ConnectionPool</code>
 *     class.
 * <li> Connections are reused (closed and re-opened) on different databases
 *      when reopening is allowed.
 * <li> Idle or old connections are closed by a reaper thread.
 * </ul>
 */
public class ConnectionPool {
    private static final String rcsid = "$Id: ConnectionPool.java,v 1.5 2004/10/01 09:14:00 devuser Exp $";

        
    private static org.apache.log4j.Logger stdlog_ = org.apache.log4j.Logger.getLogger(ConnectionPool.class);

    /**
     * Property keys read by setInitProperties.
     */
    public static final String PoolSize = "conn.pool.size"; // in Integer numbers
    public static final String Timeout = "conn.pool.timeout"; // len in milli secs
    /**
     * Only "T" or "t" enables reopening; any other present value disables it.
     */
    public static final String ReopenAllowed = "conn.pool.reopen"; // T or F
    
    
    /**
     * These are static and shared. The pool size is copied into maxPoolSize_ at construction, but
     * the reaper reads the lifetimes on every pass.
     */
    protected static int MAX_CONNECTIONS = 20;
    protected static long REAPER_SLEEPTIME = 5000; // milliseconds
    protected static long MAX_IDLE_LIFETIME = 60000;  // milliseconds
    // connections older than 10mins get terminated automatically.
    protected static int MAX_LIFETIME = 600000; // millisecs
    protected static boolean reopenAllowed_ = true;
    /** the actual connection pool: a <code>Vector</code> of 
     * <code>Element</code> entries. */
    protected Vector pool_ = new Vector();
    /** 
     * statically loading the jdbc driver.
     */
    static {
        // Prepends the Sybase driver to jdbc.drivers and keeps any existing entries after a colon.
        // DriverManager reads this property when it initializes, so this must run before
        // DriverManager is first used.
        Properties systemProperties = System.getProperties();
        StringBuffer stringBuffer = new StringBuffer("com.sybase.jdbc2.jdbc.SybDriver");
        String jdbcDrivers = (String)systemProperties.getProperty("jdbc.drivers");
        if ( jdbcDrivers!=null ) {
            stringBuffer.append(":" + jdbcDrivers);
        }
        systemProperties.put("jdbc.drivers", stringBuffer.toString());
    }
    
    
    public static long getMaxIdleLifetime() {
        return MAX_IDLE_LIFETIME;
    }
    
    
    public static long getReaperSleepTime() {
        return REAPER_SLEEPTIME;
    }
    
    
    /**
     * Returns true only if no pool exists yet, because an existing pool keeps the size it was
     * built with. An unparsable number keeps the previous value, but it is still logged.
     */
    public static synchronized boolean setInitProperties( Properties props ) {
        String strval = props.getProperty(PoolSize);
        if (strval!=null) {
            int ival=0;
            try {
                ival=Integer.parseInt(strval);
                MAX_CONNECTIONS=ival;
            }
            catch ( NumberFormatException e ) {
                e.printStackTrace();
            }
            stdlog_.info("MAX_CONNECTIONS set to: " + MAX_CONNECTIONS);
        }
        
        strval = props.getProperty(Timeout);
        if (strval!=null) {
            int ival=0;
            try {
                ival=Integer.parseInt(strval);
                // Timeout is parsed as an int although the field is a long. A value of 0 or less
                // disables the reaper for pools created afterwards.
                MAX_IDLE_LIFETIME=ival;
            }
            catch ( NumberFormatException e ) {
                e.printStackTrace();
            }
            stdlog_.info("MAX_IDLE_LIFETIME set to: " +  MAX_IDLE_LIFETIME);
        }
        
        strval = props.getProperty(ReopenAllowed);
        if (strval!=null) {
            if ( strval.equalsIgnoreCase("T") ) {
                ConnectionPool.reopenAllowed_ = true;
            } else {
                ConnectionPool.reopenAllowed_ = false;
            }
            stdlog_.info("reopenAllowed_ set to: " +  ConnectionPool.reopenAllowed_);
        }
        
        // signal: success == (conPool_ == null)
        return conPool_==null;
    }

    /**
     * fixes the size of the connection pool.
     */
    protected ConnectionPool( int MAX_CONNECTIONS_ ) {
        this.maxPoolSize_ = MAX_CONNECTIONS_;
        
        // zero or negative means no reaper thread.
        if (MAX_IDLE_LIFETIME > 0) {
            this.reaper_ = new Reaper(this, pool_);
            this.reaper_.start();
        } else {
            this.reaper_ = null;
        }
        stdlog_.debug("MAX_IDLE_LIFETIME: " + MAX_IDLE_LIFETIME);
        stdlog_.debug("MAX_CONNECTIONS: " + MAX_CONNECTIONS);
        stdlog_.debug("reopenAllowed_: " + reopenAllowed_);
        return;
    }
    
    
    
    public void setUserName(String userName_) {
        this.userName_ = userName_;
        return;
    }
    
    
    public void setPassword(String password) {
        this.password_ = password;
        return;
    }
    
    
    /**
     *  provide a <code>Connection</code>-reference for an new <code>Connection</code>
     */
    public synchronized Connection acquireConnection( String url,
            String userName, String password ) 
    throws SQLException {
        Connection con = null;
        // The credentials overwrite shared fields used for every later open. With reopening,
        // pooled connections are matched by user and password as well as by database name.
        this.userName_ = userName;
        this.setPassword(password);
        // dbase: last towards end of string, after '/'
        String dbaseName = url.substring(url.lastIndexOf('/') + 1, url.length());
        // The loop rescans after every wake-up, because a notify does not guarantee that a usable
        // slot exists.
        while( true ) {
            int sz = pool_.size();
            Element conn;
            // scan the pool for an unused connection
            for( int i=0; i<sz; i++ ) {
                conn = (Element)pool_.elementAt(i);
                // First pass: prefer an idle connection to the same database opened with the same
                // credentials. With reopening disallowed, any idle connection is returned whatever
                // its database.
                if ( conn.available && (!reopenAllowed_
                        || (dbaseName.equals(conn.dbaseName) && sameCredentials(conn, userName, password))) ) {
                    conn.available = false;
                    con = conn.connection;
                    stdlog_.debug("@@ acquireConnection: found " + i);
                    return con;
                }
            }
            // if reopen is allowed ... do it
            if (reopenAllowed_) {
                // Second pass: repurpose an idle connection by closing and reopening it for this
                // URL. This is tried before growing the pool.
                for( int i=0; i<sz; i++ ) {
                    conn = (Element)pool_.elementAt(i);
                    if ( conn.available ) {
                        conn.available = false;
                        stdlog_.debug("@@ acquireConnection: found " + i);
                        try {
                            reuseConnection(conn, url, dbaseName);
                        } catch (SQLException e) {
                            // a failed reopen drops the element, so its slot is not lost
                            pool_.removeElement(conn);
                            notify();
                            throw e;
                        }
                        con = conn.connection;
                        return con;
                    }
                }
            }
            // below the pool limit; add a connection
            if( pool_.size() < maxPoolSize_ ) {
                stdlog_.debug("@@ acquireConnection: adding conn " + pool_.size());
                conn = new Element();
                conn.available = false;
                conn.creationTime = System.currentTimeMillis();
                // If the open throws, nothing has been added yet, so the pool is unchanged.
                con = conn.connection = openConnection(url);
                conn.dbaseName = dbaseName;
                conn.userName = userName;
                conn.password = password;
                pool_.addElement( conn );
                
                return con;
            }
            // we have reached the limit of connections; wait for the
            // next to become available.
            try {
                stdlog_.debug("@@ acquireConnection: waiting");
                // wait releases the monitor until releaseConnection calls notify. An interrupt is
                // swallowed and acquisition retries rather than aborting.
                this.wait();
            }
            catch(InterruptedException ie) {
                ie.printStackTrace();
            }
            this.userName_ = userName;
            this.setPassword(password);
            // try again to find a connection
        }
    }
    
    
    /**
     * puts back the <code>Connection</code> <code>con</code>
     * in the connection pool. That is, marks the <code>Connection</code>
     * <code>con</code> as available for the next thread-connection
     * request.
     */
    public synchronized void releaseConnection( Connection con ) {
        // A null connection is silently ignored.
        if (con == null) return;
        Element conn;
        int sz = pool_.size();
        for( int i=0; i<sz; i++ ) {
            conn = (Element)pool_.elementAt(i);
            // Matching is by identity, not equals.
            if( conn.connection == con ) {
                // if a connection is closed, we drop it
                // from the pool.
                boolean isClosed = false;
                // A connection that is closed, or whose isClosed check fails, is dropped, which
                // frees a slot for growth.
                try {
                    if (conn.connection.isClosed())
                        isClosed = true;
                } catch (SQLException e) {
                    isClosed = true;
                }
                if (isClosed) {
                    pool_.removeElementAt(i);
                } else {
                    conn.available = true;
                    // last_released is what the reaper's idle check compares against.
                    conn.last_released = System.currentTimeMillis();
                }
                stdlog_.debug("@@ releaseConnection: releasing " + i);
                // Wakes one waiting acquirer, which rescans the pool.
                notify();
                return;
            }
        }
        // couldn't find the connection
        stdlog_.warn("@@ releaseConnection: NOT FOUND");
        // Releasing a connection the pool does not hold throws. This includes connections from
        // openExtraPoolConnection and ones already reaped.
        throw new IllegalArgumentException("internal error: unknown connection");
    }
    
    
    /** 
     * drops current connection and re-opens a new connection
     * for a new database. Throws a SQLException if a connection cannot be
     * opened.
     */
    protected void reuseConnection(Element conn, String url, String dbaseName)
    throws SQLException
    {
        // This is a no-op when reopening is disallowed, and the old connection stays in place.
        if (reopenAllowed_) {
            closeConnection(conn.connection);
            conn.connection = openConnection(url);
            conn.dbaseName = dbaseName;
            conn.userName = userName_;
            conn.password = getPassword();
        }
    }
    
    
    /**
     * called by this class when a new connection is to be opened.
     * <code>ConnectionPool</code> tries to use the same
     * <code>String</code> url's for subsequent acquisitions of
     * connections for the same url.
     */
    protected Connection openConnection( String url ) throws SQLException {
        return openConnection(url, null, null);
    }
    
    
    protected Connection openConnection( String url, String uname, String pwd ) throws SQLException {
        
        // A null argument falls back to the credentials last stored by acquireConnection or the
        // setters.
        if ( uname == null ) uname = userName_;
        
        if ( pwd == null ) pwd = getPassword();
        
        try {
            return DriverManager.getConnection(url, uname, pwd);
        } catch (SQLException e) {
            // The URL and user are logged, but never the password.
            stdlog_.error("url: " + url + " user: " + uname);
            throw e;
        }
    }
    
    
    
    /**
     * The returned connection is not tracked by the pool. The caller must close it, and passing it
     * to releaseConnection throws.
     */
    public Connection openExtraPoolConnection( String url, String uname, String pwd )
    throws SQLException {
        return openConnection( url, uname, pwd );
    }
    
    
    /**
     * called by this class when a used connection is to be closed.
     */
    protected void closeConnection( Connection con ) throws SQLException {
        con.close();
    }
    
    
    /** 
     * returns the only (singleton) <code>ConnectionPool</code>
     * instance of this running process, so far.
     */
    public static synchronized ConnectionPool getPool() {
        
        // Lazy singleton sized from MAX_CONNECTIONS at the first call. Later setInitProperties
        // size changes do not affect it.
        if( conPool_ == null ) {
            conPool_ = new ConnectionPool(MAX_CONNECTIONS);
        }
        return conPool_;
    }
    
    /**
     * shuts the connectionpool down, and zeros itself.
     */
    public static synchronized void shutdown() {
        // Stops the reaper and forgets the instance; connections still open are not closed here.
        if ( conPool_ != null ) {
            if ( conPool_.reaper_ != null ) {
                // Reaper.shutdown blocks until the reaper's final notifyAll.
                conPool_.reaper_.shutdown();
            }
            // The next getPool builds a new pool and reaper from the current static settings.
            conPool_ = null;    //- turn off connectionpool
        }
        return;
    }
    
    
    private String getPassword() {
        return password_;
    }
    
    private static boolean sameCredentials(Element conn, String un, String pw) {
        boolean sameUser = (conn.userName == null) ? (un == null) : conn.userName.equals(un);
        boolean samePw = (conn.password == null) ? (pw == null) : conn.password.equals(pw);
        return sameUser && samePw;
    }
    
    //
    // fields
    //
    
    /** The (singleton-) instance of this class; initially null. */
    private static ConnectionPool conPool_;
    
    /** specifies a ConnectionPool's size. */
    private int maxPoolSize_;
    
    private Reaper reaper_;
    
    private String userName_;
    
    private String password_;
    
    
    /**
     * available is false while a connection is handed out and true once it has been released.
     */
    protected static class Element {
        
        public String dbaseName;
        
        public String userName;
        
        public String password;
        
        public boolean available;
        
        public Connection connection;
        
        // timestamp on when connection was last released.
        // this is used by a wrapping reaper thread to terminate connections
        // that are idle for too long
        public long last_released;
        
        // timestamp on when connection was opened ... in *millisecs*
        public long creationTime;
        
        public String toString() {
            StringBuffer buf = new StringBuffer();
            buf.append("Element[")
            .append("dbaseName=").append(dbaseName)
            .append(",available=").append(available)
            .append(",last_released=").append(last_released)
            .append(",creationTime=").append(creationTime)
            .append("]")
            ;
            return buf.toString();
        }
        
        
    }
    
    
    /**
     * Daemon thread, so it does not keep the JVM alive.
     */
    private static class Reaper extends Thread {
        private ConnectionPool pool_;
        private Vector poolVec_;
        private boolean finished_;
        
        public Reaper(final ConnectionPool pool, final Vector vec) {
            super("ConnectionPool - Dead Connection Reaper");
            this.finished_ = false;
            this.pool_ = pool;
            this.poolVec_  = vec;
            // Daemon status must be set before start().
            this.setDaemon(true);
        }
        public void shutdown() {
            finished_ = true;
            synchronized (this) {
                try {
                    this.wait();
                } catch (InterruptedException e) {
                }
            }
        }
        public void run() {
            Element conn=null;
            // finished_ is checked once per sleep period, so shutdown may wait up to
            // REAPER_SLEEPTIME.
            while(!finished_) {
                long now = System.currentTimeMillis();
                // Locks the pool object, the same monitor as the synchronized pool methods, so
                // removal never interleaves with acquire or release.
                synchronized( pool_ ) {
                    int sz = poolVec_.size();
                    // loop from the end down to avoid disturbing the vector's indexing
                    // when elements are removed
                    for (int i=sz-1; i >= 0; i--) {
                        conn = (Element)poolVec_.elementAt(i);
                        // Only idle connections are candidates; an in-use connection is never
                        // closed, even past MAX_LIFETIME. With the defaults, a connection goes
                        // once idle for more than 60000 ms or older than 600000 ms.
                        if (!conn.available)
                        {
                            // cannot use it
                        }
                        // the connection is available; close it if it has been idle
                        // too long or is too old
                        else if ( (conn.last_released + MAX_IDLE_LIFETIME < now) ||
                                (conn.creationTime + MAX_LIFETIME < now) )
                        {
                            // this one should be dropped
                            stdlog_.debug("@@ reaper: last release " + conn.last_released);
                            // It is removed before closing, so the element leaves the pool even if
                            // close throws.
                            poolVec_.removeElementAt(i);
                            forciblyCloseConnection(conn);
                        }
                    }
                }    // end synchronized
                
                
                try {
                    // Sleeping outside the lock leaves acquire and release unblocked between
                    // passes.
                    sleep(REAPER_SLEEPTIME);
                } catch (InterruptedException ignore) {}
            }
            // Wakes shutdown(), which is waiting on this thread object.
            synchronized( this ) {
                this.notifyAll();
            }
            
            return;
        }
        
        
        public void forciblyCloseConnection(Element element) {
            stdlog_.debug("@@ reaper: closing " + element);
            try {
                pool_.closeConnection(element.connection);
                // The reference is cleared only when close succeeds.
                element.connection = null;
            }
            catch (SQLException e) {e.printStackTrace();}
        }
    }

}
