/*
 * Keeps one shared pool of JDBC connections, created lazily by getPool from static settings that
 * setInitProperties can change beforehand. acquireConnection hands out a free pooled connection,
 * optionally reopening it on another database; otherwise it opens a new one while under the size
 * limit, or waits. releaseConnection marks the connection free again and wakes one waiter. A
 * daemon reaper thread, started when the idle timeout is positive, closes free connections that
 * have been idle or alive too long. The synchronized methods and the reaper all lock the pool
 * instance, so the element Vector is changed under one monitor.
 */
package org.renvivel.ohs.core.utilities;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

public class ConnectionPool {
    private static org.apache.log4j.Logger stdlog_ = org.apache.log4j.Logger.getLogger(ConnectionPool.class);

    public final static String PoolSize = "conn.pool.size";

    public final static String Timeout = "conn.pool.timeout";

    public final static String ReopenAllowed = "conn.pool.reopen";

    /**
     * Prepends the driver class to the jdbc.drivers system property, keeping any drivers already
     * listed after a colon, so DriverManager can find it.
     */
    static
    {
        // explicitly set jdbc.drivers
        Properties sysProps = System.getProperties();
        StringBuffer drivers =  new StringBuffer( "com.sybase.jdbc2.jdbc.SybDriver");
        String oldDrivers = sysProps.getProperty("jdbc.drivers");
        if (oldDrivers != null)
        {
            drivers.append(":"+oldDrivers);
        }
        sysProps.put("jdbc.drivers", drivers.toString());
    
    }

    /**
     * Read only when getPool builds the pool; changing it later has no effect on an existing pool.
     */
    protected static int MAX_CONNECTIONS = 20;

    protected static long REAPER_SLEEPTIME = 5*1000;

    /**
     * Idle timeout in milliseconds, read live by the reaper; the reaper thread is started only if
     * the value is positive at construction.
     */
    protected static long MAX_IDLE_LIFETIME = 60*1000;

    /**
     * Maximum age in milliseconds of a free connection, counted from creation; 600000 is ten
     * minutes.
     */
    protected static int MAX_LIFETIME = 600000;

    /**
     * When true, a free connection on another database may be closed and reopened for the caller;
     * the flag is read on every acquire.
     */
    protected static boolean reopenAllowed_ = true;

    protected Vector<Element> pool_ = new Vector<Element>();

    private static ConnectionPool conPool_;


    public static long getMaxIdleLifetime() 
    {
        return MAX_IDLE_LIFETIME;
    }

    public static long getReaperSleepTime() 
    {
        return REAPER_SLEEPTIME;
    }

    /**
     * Returns true when no pool exists yet, meaning the size setting will take effect. The timeout
     * and reopen flag are static and also affect an existing pool. An unparsable number keeps the
     * previous value.
     */
    public static synchronized boolean setInitProperties(Properties props) 
    {
        String prop;

        prop = props.getProperty(PoolSize);
        if (prop != null) 
        {
            try 
            {
                MAX_CONNECTIONS = Integer.parseInt(prop);
            } 
            catch (NumberFormatException e) 
            {
                e.printStackTrace();
            }
            stdlog_.info("MAX_CONNECTIONS set to: " + MAX_CONNECTIONS);
        }

        prop = props.getProperty(Timeout);
        if (prop != null) 
        {
            try 
            {
                MAX_IDLE_LIFETIME = Integer.parseInt(prop);
            } 
            catch (NumberFormatException e) 
            {
                stdlog_.error("property " + Timeout + " parse error.", e);
                System.out.println("property ############# " + Timeout
                        + " parse error.");
            }
            stdlog_.info("MAX_IDLE_LIFETIME set to: " + MAX_IDLE_LIFETIME);
        }

        prop = props.getProperty(ReopenAllowed);
        if (prop != null) 
        {
            // Only "T", in any case, enables reopening; any other value, e.g. "true", disables it.
            if (prop.equalsIgnoreCase("T")) 
            {
                reopenAllowed_ = true;
            } 
            else 
            {
                reopenAllowed_ = false;
            }
            stdlog_.info("reopenAllowed_ set to: " + reopenAllowed_);
        }

        return (conPool_ == null);
    }

    /**
     * Creates a connection pool without a reaper thread.
     * 
     */
    protected ConnectionPool() 
    {
        stdlog_.debug("MAX_IDLE_LIFETIME: " + MAX_IDLE_LIFETIME);
        stdlog_.debug("MAX_CONNECTIONS: " + MAX_CONNECTIONS);
    }

    /**
     * maxPoolSize_ caps pool_.size() in acquireConnection; the reaper works on pool_ directly.
     */
    protected ConnectionPool(int maxPoolSize) 
    {
        maxPoolSize_ = maxPoolSize;
        
        if (MAX_IDLE_LIFETIME > 0) 
        {
            reaper_ = new Reaper(this, pool_);
            reaper_.start();
        } 
        else 
        {
            reaper_ = null;
        }
        stdlog_.debug("MAX_IDLE_LIFETIME: " + MAX_IDLE_LIFETIME);
        stdlog_.debug("MAX_CONNECTIONS: " + MAX_CONNECTIONS);
        stdlog_.debug("reopenAllowed_: " + reopenAllowed_);
    }

    private int maxPoolSize_;

    private Reaper reaper_;

    /**
     * Credentials of the latest acquireConnection caller, used by openConnection and
     * reuseConnection when none are passed; shared by all threads using the pool.
     */
    private String userName_;

    private String password_;

    public void setUserName(String un) 
    {
        userName_ = un;
    }

    public void setPassword(String pw) 
    {
        password_ = pw;
    }

    /**
     * Acquire an existing connection from the pool if one is available,
     * preferring one that is already connected to the requested database.
     * If reopening is allowed, an available connection to another database
     * is closed and reopened on the requested one. Otherwise a new
     * connection is opened while the pool is below its maximum size, or
     * the call waits until a connection is released.
     */
    public synchronized Connection acquireConnection (String dbUrl, String userName, String password) throws SQLException 
    {
        Element elem = null;

        userName_ = userName; 
        setPassword (password);

        if (stdlog_.isDebugEnabled ()) 
        {
            stdlog_.debug ("URL: " + dbUrl + " user name: " + userName_);
        }
        String dbName = dbUrl.substring (dbUrl.lastIndexOf ('/') + 1, dbUrl.length ());

        while (true) 
        {
            // check for an available connection for the given database
            int poolSize = pool_.size ();
            int j;

            // First look for a connection to the desired database
            for (j = 0; j < poolSize; j++) 
            {
                elem = pool_.elementAt (j);
                // Without reopening, any free connection is returned whatever database it is on;
                // with reopening, only one opened with the same credentials.
                if (elem.available && (!reopenAllowed_
                    || (dbName.equals (elem.dbaseName) && sameCredentials (elem, userName, password)))) 
                {
                    elem.available = false;
                    stdlog_.debug ("@@ acquireConnection: found " + j);
                    return elem.connection;
                }
            }

            // Then look for any available connection
            if (reopenAllowed_) 
            {
                // use an available connection by changing to the
                // desired database
                for (j = 0; j < poolSize; j++) 
                {
                    elem = pool_.elementAt (j);
                    if (elem.available) 
                    {
                        elem.available = false;
                        stdlog_.debug ("@@ acquireConnection: found " + j);
                        // An element whose reopening fails is dropped from the pool.
                        try 
                        {
                            reuseConnection (elem, dbUrl, dbName);
                        } 
                        catch (SQLException e) 
                        {
                            // A failed reopen leaves an unusable element, so it is removed and one
                            // waiter is woken, since the pool now has room for a new connection.
                            pool_.removeElement (elem);
                            notify ();
                            throw e;
                        }
                        return elem.connection;
                    }
                }
            }

            // Reached only when no free element suited the caller; with maxPoolSize_ 20 and 20
            // elements in use, the call waits.
            if (pool_.size() < maxPoolSize_) 
            {
                // None available. Add a new Element.
                //
                stdlog_.debug ("@@ acquireConnection: adding conn "
                    + pool_.size ());
                elem = new Element ();
                elem.available = false;
                elem.creationTime = System.currentTimeMillis ();
                // If opening fails, the SQLException propagates before the element is added, so
                // the pool size is unchanged.
                elem.connection = openConnection (dbUrl);
                elem.dbaseName = dbName;
                elem.userName = userName;
                elem.password = password;
                pool_.addElement (elem);
                return elem.connection;
            }

            try 
            {
                // All connections are currently in use. Wait until one of
                // them
                // is released.
                stdlog_.debug ("@@ acquireConnection: waiting");
                // wait releases the monitor until releaseConnection or a failed reopen calls
                // notify; the loop then rescans from the start. An interrupt is printed and
                // ignored.
                wait ();
            } 
            catch (InterruptedException e) 
            {
                e.printStackTrace();
            }
            // Restores this caller's credentials, since other callers may have replaced the shared
            // fields while this one waited, and the next pass may open or reopen with them.
            userName_ = userName; 
            setPassword (password);
        }
    }

    /**
     * Closes every pooled connection, in use or not, then empties the pool; waiters are not
     * notified. If a close throws, the remaining connections stay open and the pool is not
     * emptied.
     */
    public synchronized void releaseAllConnections()
            throws SQLException
    {
        Iterator<Element> iter = pool_.iterator ();
        Element element = null;
      
        while (iter.hasNext ())
        {
            element = iter.next ();
            closeConnection (element.connection);
        }

        pool_.removeAllElements();
    }

    public synchronized void releaseConnection (Connection con) 
    {
        if (con == null)
        {
            return;
        }

        // Return the connection to the pool.
        int poolSize = pool_.size();
        Element elem ;
        for (int j = 0; j < poolSize; j++)
        {
            elem = pool_.elementAt (j);
            // Matches by identity, so only the exact object returned by acquireConnection is
            // recognised.
            if (elem.connection == con)
            {
                boolean removeElem = false;
                try
                {
                    // A connection the caller closed, or whose state cannot be read, is dropped
                    // rather than reused.
                    if (elem.connection.isClosed())
                    {
                        removeElem = true;
                    }
                }
                catch (SQLException e)
                {
                    removeElem = true;
                }
                
                if (removeElem)
                {
                    pool_.removeElementAt(j);
                }
                else
                {
                    elem.available = true;
                    elem.last_released = System.currentTimeMillis ();
                }
                stdlog_.debug ("@@ releaseConnection: releasing "+ j);

                // Wakes one waiter, which can now take the freed element or open a new connection
                // in the space a removal left.
                notify();
                return;
            }
        }

        stdlog_.warn ("@@ releaseConnection: NOT FOUND");
        // Also thrown for connections from openExtraPoolConnection, which never enter the pool.
        throw new java.lang.IllegalArgumentException("internal error: unknown connection");
    }

    /**
     * Uses the shared credentials rather than the element's, so the element takes on the login of
     * the current caller.
     */
    protected void reuseConnection (Element elem, String dbUrl, String dbName) throws SQLException 
    {
        if (reopenAllowed_) 
        {
            // Close and reopen the existing connection to switch
            // to another database.

            // close the connection
            closeConnection (elem.connection);

            //create new connection
            elem.connection = openConnection (dbUrl);
            elem.dbaseName = dbName;
            elem.userName = userName_;
            elem.password = getPassword ();
        }
    }

    protected Connection openConnection (String url) throws SQLException 
    {
        return openConnection (url, null, null);
    }

    /**
     * A null user or password falls back to the shared fields set by the last acquireConnection or
     * setter.
     */
    protected Connection openConnection (String url, String un, String pw) throws SQLException 
    {
        if (un == null) 
        {
            un = userName_;
        }
        if (pw == null) 
        {
            pw = getPassword ();
        }
        Properties props = new Properties();

        props.put ("CHARSET", "iso_1");
        props.put ("user", un);
        props.put ("password", pw);

        try 
        {
            // Loads the driver class before connecting; a missing class or any other failure is
            // rethrown as SQLException with the URL and user in the message.
            Class.forName( "com.sybase.jdbc2.jdbc.SybDriver");
            Connection conn = DriverManager.getConnection (url, props);
            return conn;
        } 
        catch (SQLException e) 
        {
          stdlog_.error ("url: " + url + " user: " + un);
            throw new SQLException ("DB url: " + url + " user: " + un, e);
        } 
        catch (Exception e) 
        {
            stdlog_.error ("url: " + url + " user: " + un);
            throw new SQLException ("DB url: " + url + " user: " + un, e);
        }
    }

    /**
     * The pool does not track this connection: the caller must close it, and releaseConnection
     * would reject it.
     */
    public Connection openExtraPoolConnection (String url, String un, String pw) throws SQLException 
    {
        return openConnection (url, un, pw);
    }

    protected void closeConnection (Connection con)
            throws SQLException
    {
        con.close ();
    }

    /**
     * One pooled connection, with the database and login it was opened with; the times are
     * System.currentTimeMillis values.
     */
    protected static class Element 
    {
        public String dbaseName;

        public String userName;

        public String password;

        public boolean available;

        public Connection connection;

        /**
         * Zero until the first release; the reaper only inspects free elements, and those have all
         * been released at least once.
         */
        public long last_released;

        public long creationTime;

        public Element() 
        {
        }

        @Override
        public String toString() 
        {
            return "Element[" + "dbaseName=" + dbaseName + ","
             + "available=" + available + "," + "last_released="
              + last_released + "," + "creationTime=" +
               creationTime + "]";
        }
    }

    private class Reaper extends Thread {

        private ConnectionPool pool_;

        private Vector<Element> poolVec_;

        private boolean finished_ = false;

        /**
         * pool is the monitor shared with the synchronized pool methods, and poolVec is the same
         * Vector as pool_. The thread is a daemon, so it does not keep the JVM alive.
         */
        public Reaper(ConnectionPool pool, Vector<Element> poolVec) {
            super("ConnectionPool - Dead Connection Reaper");
            pool_ = pool;
            poolVec_ = poolVec;
            setDaemon(true);
        }

        /**
         * Blocks until run leaves its loop and calls notifyAll, which can take up to one
         * REAPER_SLEEPTIME period.
         */
        public void shutdown() {
            finished_ = true;
            synchronized (this) {
                try {
                    wait();
                } catch (InterruptedException e) {
                }
            }
        }

        @Override
        public void run() {
            Element elem = null;

            while (!finished_) {
                long now = System.currentTimeMillis();
                synchronized (pool_) {
                    // Walks backwards so that removeElementAt does not shift the elements still to
                    // be visited.
                    for (int j = poolVec_.size() - 1; j >= 0; j--) {
                        elem = poolVec_.elementAt(j);
                        // A connection released at time t is removed on the first sweep after t +
                        // MAX_IDLE_LIFETIME; with the defaults of 60 s and a 5 s sleep, that is
                        // within about 65 s.
                        if (elem.available
                                && ((elem.last_released + MAX_IDLE_LIFETIME < now) ||
                                (elem.creationTime + MAX_LIFETIME < now))) {
                            stdlog_
                                    .debug("@@ reaper: last release " +
                                     elem.last_released);
                            poolVec_.removeElementAt(j);
                            forciblyCloseConnection(elem);
                        }
                    }
                }

                try {
                    Thread.sleep(REAPER_SLEEPTIME);
                } catch (InterruptedException e) {
                }
            }

            synchronized (this) {
                notifyAll();
            }
        }

        /**
         * The element is already out of the pool; a close failure is printed, and the reference is
         * left in place.
         */
        public void forciblyCloseConnection(Element elem) {
                stdlog_.debug("@@ reaper: closing " + elem);
                try {
                    closeConnection(elem.connection);
                    elem.connection = null;
                } catch (SQLException e) {
                    e.printStackTrace();
                }
        }
    }

    /**
     * Creates the pool on the first call, using the current MAX_CONNECTIONS.
     */
    public static synchronized ConnectionPool getPool() {
        if (conPool_ == null) {
            conPool_ = new ConnectionPool(MAX_CONNECTIONS);
        }

        return conPool_;
    }

    /**
     * Stops the reaper and forgets the instance without closing its connections; the next getPool
     * builds a new pool.
     */
    public static synchronized void shutdown() {
        if (conPool_ != null) {
            if (conPool_.reaper_ != null)
                conPool_.reaper_.shutdown();
            conPool_ = null;
        }
    }


    private String getPassword() {
        return password_;
    }

    /**
     * Null-aware equality: two nulls match, while a null and a non-null do not.
     */
    private static boolean sameCredentials (Element elem, String un, String pw) {
        boolean sameUser = (elem.userName == null) ? (un == null) : elem.userName.equals (un);
        boolean samePw = (elem.password == null) ? (pw == null) : elem.password.equals (pw);
        return sameUser && samePw;
    }
}
