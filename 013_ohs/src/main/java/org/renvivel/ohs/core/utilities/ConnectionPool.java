package org.renvivel.ohs.core.utilities;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;
import org.apache.log4j.Logger;

/**
 * This class implements a pool of database connections, to reuse the available
 * connection in a pool of connections to gain a better performance.
 *
 * When a connection is requested from the pool, an available connection is
 * returned, a new connection is open if there are no available connections at
 * the moment and the maximum number of connections is not reached (as specified
 * by the "conn.pool.size" property), otherwise the requester enters a wait mode
 * until a connection is released.
 *
 * Connections that remain idle for more than "conn.pool.timeout" will be closed
 * by a reaper thread that is started when the pool is created.
 *
 * The configuration properties can be passed or nor. If they are not passed, it
 * is assumed that the default properties ar already installed.
 */
public class ConnectionPool {

    private static final String rcsid = "$Id: ConnectionPool.java,v 1.10 2005/11/15 13:16:15 devuser Exp $";

    private static org.apache.log4j.Logger stdlog_ = Logger.getLogger(ConnectionPool.class);

    /**
     * property for the max size of the connection pool.
     */
    public final static String PoolSize = "conn.pool.size";

    /**
     * Timeout for the expiration of a connection when not in use in the pool.
     */
    public final static String Timeout = "conn.pool.timeout";

    /**
     * This property indicates if a new connection to a different db can be
     * opened if in the connection pool there are no available connections for
     * the requested database.
     */
    public static final String ReopenAllowed = "conn.pool.reopen";

    protected static int MAX_CONNECTIONS = 20;

    /**
     * how often the reaper thread should wake up in milliseconds.
     */
    protected static long REAPER_SLEEPTIME = 5000;
    /**
     * How many milliseconds a connection can remain idle. If a connection with
     * availability==true it is not re-used for at least this amount of time, it
     * is considered dead.
     */
    protected static long MAX_IDLE_LIFETIME = 60000;

    /**
     * How many milliseconds a connection can be open in the pool.
     */
    protected static int MAX_LIFETIME = 1000 * 60 * 10; // 10 min max.

    /**
     * Indicates whenever it is possible to open a new connection by specifying
     * another database or not.
     */
    protected static boolean reopenAllowed_ = true;

    /**
     * Register the Sybase JDBC driver in the "jdbc.drivers" system property,
     * keeping any drivers that are already listed there.
     */
    static {
        // DriverManager loads the classes listed in "jdbc.drivers" when it initializes. This must
        // run before DriverManager is first used. Entries are separated by ':'.
        Properties sysProps = System.getProperties();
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
     * Set the properties for the database connections.
     *
     * @param props
     *            The properties for which the connection should be set.
     *
     * @return indicates if the connection pool has already been instantiated or
     *         not. The properties set method will have no effect if the pool
     *         was already instantiated.
     */
    public static synchronized boolean setInitProperties(Properties props) {

        // A value that fails to parse leaves the previous setting, and the log line reports it.
        // MAX_CONNECTIONS takes effect only when getPool() creates the pool.
        String prop = props.getProperty(PoolSize);
        if (prop != null) {
            try {
                MAX_CONNECTIONS = Integer.parseInt(prop);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            stdlog_.info("MAX_CONNECTIONS set to: " + MAX_CONNECTIONS);
        }

        // The timeout is in milliseconds. The reaper is started only if it is above zero when the
        // pool is created. Later changes are still read by a running reaper.
        prop = props.getProperty(Timeout);
        if (prop != null) {
            try {
                MAX_IDLE_LIFETIME = Integer.parseInt(prop);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            stdlog_.info("MAX_IDLE_LIFETIME set to: " + MAX_IDLE_LIFETIME);
        }

        prop = props.getProperty(ReopenAllowed);
        if (prop != null) {
            // Only "T" or "t" enables reopening. Any other value disables it. The setting is read
            // on every acquire, even after the pool exists.
            if (prop.equalsIgnoreCase("T")) {
                reopenAllowed_ = true;
            } else {
                reopenAllowed_ = false;
            }

            stdlog_.info("reopenAllowed_ set to: " + reopenAllowed_);
        }

        // A false result means the pool already exists, so a changed pool size is ignored.
        return (conPool_ == null);
    }

    // ------------------------------------------------------------ Constructor

    /**
     * constructor for the connection pool.
     *
     * @param maxPoolSize
     *            the maximum number of connections to be created in the pool at
     *            one time
     */
    protected ConnectionPool(int maxPoolSize) {

        maxPoolSize_ = maxPoolSize;

        // pool_ is a field initializer, so it is already set when the Reaper receives it here.
        if (MAX_IDLE_LIFETIME > 0) {
            reaper_ = new Reaper(this, pool_);
            reaper_.start();
        } else {
            reaper_ = null;
        }

        stdlog_.debug("MAX_IDLE_LIFETIME: " + MAX_IDLE_LIFETIME);
        stdlog_.debug("MAX_CONNECTIONS: " + MAX_CONNECTIONS);
        stdlog_.debug("reopenAllowed_: " + reopenAllowed_);

    }

    // ------------------------------------------------------------- Attributes

    protected Vector pool_ = new Vector();

    private static ConnectionPool conPool_ = null;

    private int maxPoolSize_;

    private Reaper reaper_;

    // ---------------------------------------------------------------- Methods

    private String userName_;

    private String password_;

    public void setUserName(final String un) {

        userName_ = un;

    }

    public void setPassword(final String pw) {

        password_ = pw;

    }

    public synchronized Connection acquireConnection(String dbUrl, String userName, String password) throws SQLException {

        Element elem = null;

        // These credentials are stored on the shared pool. Later reconnects of any element, by any
        // caller, use whichever credentials were set last.
        userName_ = userName;
        setPassword(password);

        if (stdlog_.isDebugEnabled()) {
            stdlog_.debug("URL: " + dbUrl + " user name: " + userName_);
        }

        // Get the name of the database to which we connect.
        // I assume here that all "/" are in the hostname name part of the
        // URL!!
        String dbName = dbUrl.substring(dbUrl.lastIndexOf('/') + 1, dbUrl.length());

        // The pool is rescanned after every wakeup, since another caller may have taken the
        // released slot first. An interrupt is logged and the wait resumes, so this method returns
        // only with a connection or an SQLException.
        for (;;) {

            int poolSize = pool_.size();

            // Check if we find an available connection
            for (int j = 0; j < poolSize; ++j) {
                elem = (Element) pool_.elementAt(j);
                // With reopen disabled, neither the database name nor the credentials are
                // compared, so any available connection is returned whatever database it points
                // to. With reopen enabled, only a connection to the same database opened with the
                // same user name and password matches here; another one is reopened below.
                if (elem.available && (!reopenAllowed_
                        || (dbName.equals(elem.dbaseName) && sameCredentials(elem, userName, password)))) {
                    elem.available = false;
                    stdlog_.debug("@@ acquireConnection: found " + j);
                    return elem.connection;
                }
            }

            // no connection available for this dbname, if reopen is allowed, we
            // try with connections to other DBs
            if (reopenAllowed_) {
                for (int j = 0; j < poolSize; ++j) {
                    elem = (Element) pool_.elementAt(j);
                    if (elem.available) {
                        elem.available = false;
                        stdlog_.debug("@@ acquireConnection: found " + j);
                        // The element is marked unavailable before reconnecting. If reconnecting
                        // throws, the element is dropped from the pool and a waiter is woken.
                        try {
                            reuseConnection(elem, dbUrl, dbName);
                        } catch (SQLException e) {
                            pool_.removeElement(elem);
                            notify();
                            throw e;
                        }
                        return elem.connection;
                    }
                }
            }

            // we are at the point where at the moment we have no connection
            // available for the requested database. If we have not yet reached
            // the maximum we can just open a new one...
            if (pool_.size() < maxPoolSize_) {
                stdlog_.debug("@@ acquireConnection: adding conn " + pool_.size());
                elem = new Element();
                elem.available = false;
                elem.creationTime = System.currentTimeMillis();
                elem.connection = openConnection(dbUrl);
                elem.dbaseName = dbName;
                elem.userName = userName;
                elem.password = password;
                pool_.addElement(elem);
                return elem.connection;
            }

            // No available connections, no possibility to open a new one.
            // We just wait for a notification.
            try {
                stdlog_.debug("@@ acquireConnection: waiting");
                wait();
            } catch (InterruptedException e) {
                // safe to ignore
                e.printStackTrace();
            }
            userName_ = userName;
            setPassword(password);
        }
    }

    /**
     * release all connections in the pool to all databases.
     *
     * @throws SQLException
     *             if the connection cannot be closed.
     */
    public synchronized void releaseAllConnections() throws SQLException {

        // Every connection is closed, including ones currently handed out. If a close throws, the
        // vector is not cleared.
        final Iterator iter = pool_.iterator();

        while (iter.hasNext()) {
            final Element element = (ConnectionPool.Element) iter.next();
            closeConnection(element.connection);
        }

        pool_.removeAllElements();

    }

    /**
     * release the specified connection.
     *
     * @param con
     *            the JDBC connection to release.
     */
    public synchronized void releaseConnection(Connection con) {

        if (con == null) {
            return;
        }

        Element elem;
        int poolSize = pool_.size();

        for (int j = 0; j < poolSize; ++j) {
            elem = (Element) pool_.elementAt(j);
            if (elem.connection == con) {

                boolean removeElem = false;

                try {
                    if (elem.connection.isClosed()) {
                        removeElem = true;
                    }
                } catch (SQLException e) {
                    removeElem = true;
                }

                // A connection that is closed, or whose state cannot be read, is dropped instead
                // of being returned to the pool. This frees a slot for a new connection.
                if (removeElem) {
                    pool_.removeElementAt(j);
                } else {
                    elem.available = true;
                    elem.last_released = System.currentTimeMillis();
                }

                stdlog_.debug("@@ releaseConnection: releasing " + j);
                // A single notify is enough, because one release frees at most one connection or
                // slot for one waiter.
                notify();
                return;
            }
        }

        stdlog_.warn("@@ releaseConnection: NOT FOUND");
        // This is reached for a connection this pool does not hold, including one from
        // openExtraPoolConnection.
        throw new IllegalArgumentException("internal error: unknown connection");
    }

    /**
     * close the specified connection and reuse it to connect to another
     * database
     *
     * @param elem
     *            the element in the pool
     * @param dbUrl
     *            the new database URL
     */
    protected void reuseConnection(Element elem, String dbUrl, String dbName) throws SQLException {
        // Nothing happens when reopen is disabled, so the element keeps its existing connection
        // and database name.
        if (reopenAllowed_) {
            closeConnection(elem.connection);
            elem.connection = openConnection(dbUrl);
            elem.dbaseName = dbName;
            elem.userName = userName_;
            elem.password = getPassword();
        }
    }

    /**
     * Create and return a JDBC connection to the specified URL.
     *
     * @param url
     *            the URL for the DB to which we want to connect.
     * @return a JDBC connection.
     * @throws SQLException
     *             if any problems occurs while connecting.
     */
    protected Connection openConnection(String url) throws SQLException {
        return openConnection(url, null, null);
    }

    /**
     * Create and return a JDBC connection to the specified URL. If no user name
     * and password are provided, the user name and password stored in the
     * pool are used.
     *
     * @param url
     *            the URL for the DB to which we want to connect.
     * @param un
     *            the user name to use to connect.
     * @param pw
     *            the password to use to connect.
     * @return a JDBC connection.
     * @throws SQLException
     *             if any problems occurs while connecting.
     */
    protected Connection openConnection(String url, String un, String pw) throws SQLException {

        // If the user name/password are not explicitly provided we assume that
        // we can use the one stored in the internal members of the connection
        // pool.

        if (un == null){
            un = userName_;
        }
        if (pw == null){
            pw = getPassword();
        }

        // Properties is a Hashtable and rejects null values. A user name and password must
        // therefore have been set before this point.
        Properties props = new Properties();
        props.put("CHARSET", "iso_1");
        props.put("user", un);
        props.put("password", pw);
        
        
        try {
            final Connection conn = DriverManager.getConnection(url, props);
            return conn;
        } catch (SQLException e) {
            stdlog_.error("url: " + url + " user: " + un);
            throw e;
        }
    }

    /**
     * Return a JDBC connection to the specified URL that should be used as
     * special connection, not from the connection pool.
     *
     * @param url
     *            the URL for the DB to which we want to connect.
     * @return a JDBC connection.
     * @throws SQLException
     *             if any problems occurs while connecting.
     */
    public Connection openExtraPoolConnection(String url, String un, String pw) throws SQLException {
        return openConnection(url, un, pw);
    }

    /**
     * close the specified connection.
     *
     * @param con
     *            the JDBC connection to be closed.
     * @throws SQLException if there is an error closing the connection.
     */
    protected void closeConnection(Connection con) throws SQLException {
        con.close();
    }

    public static synchronized ConnectionPool getPool() {

        // The pool is created lazily with the MAX_CONNECTIONS value current at the first call.
        if (conPool_ == null) {
            conPool_ = new ConnectionPool(MAX_CONNECTIONS);
        }
        return conPool_;

    }

    public static synchronized void shutdown() {
        if (conPool_ != null) {
            if (conPool_.reaper_ != null) {
                conPool_.reaper_.shutdown();
            }
            // Connections of the old pool are left open. The next getPool() builds a new, empty
            // pool.
            conPool_ = null;
        }
    }

    private String getPassword() {

        return password_;

    }

    private static boolean sameCredentials(Element elem, String un, String pw) {
        boolean sameUser = (elem.userName == null) ? (un == null) : elem.userName.equals(un);
        boolean samePw = (elem.password == null) ? (pw == null) : elem.password.equals(pw);
        return sameUser && samePw;
    }

    // ----------------------------------------------------------- Inner Classes

    private class Reaper extends Thread {

        // ------------------------------------------------------- Constructor

        public Reaper(ConnectionPool pool, Vector poolVec) {

            super("ConnectionPool - Dead Connection Reaper");
            pool_ = pool;
            poolVec_ = poolVec;
            setDaemon(true);

        }

        // --------------------------------------------------------- Attributes

        private ConnectionPool pool_;

        private Vector poolVec_;

        private boolean finished_ = false;

        // ----------------------------------------------------------- Methods

        public void shutdown() {
            // The caller blocks until run() leaves its loop and calls notifyAll. Pooled
            // connections are not closed by this.
            finished_ = true;
            synchronized (this) {
                try {
                    wait();
                } catch (InterruptedException e) {
                }
            }
        }

        public void run() {

            Element elem = null;

            while (!finished_) {
                long now = System.currentTimeMillis();

                // Inside Reaper, pool_ is the Reaper's own ConnectionPool field, not the outer
                // vector. This lock is therefore the same monitor the synchronized pool methods
                // use, so the pool is never scanned while they modify it.
                synchronized (pool_) {

                    // Iterating backwards lets removeElementAt(j) run without shifting elements
                    // that have not yet been visited.
                    for (int j = poolVec_.size() - 1; j >= 0; --j) {

                        elem = (Element) poolVec_.elementAt(j);
                        // Only available connections are reaped, so a connection held by a caller
                        // is never closed here. For example, with last_released=1000 and
                        // MAX_IDLE_LIFETIME=60000, the element qualifies once now exceeds 61000.
                        // It is actually closed at the next pass, up to REAPER_SLEEPTIME later.
                        if (elem.available
                                && ((elem.last_released + MAX_IDLE_LIFETIME) < now || (elem.creationTime + MAX_LIFETIME) < now)) {
                            stdlog_.debug("@@ reaper: last release " + elem.last_released);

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

            // This wakes the thread blocked in shutdown() once the loop has ended. That can take
            // up to one REAPER_SLEEPTIME after finished_ is set.
            synchronized (this) {
                notifyAll();
            }

        }

        public void forciblyCloseConnection(Element elem) {

            stdlog_.debug("@@ reaper: closing " + elem);
            try {
                ConnectionPool.this.closeConnection(elem.connection);
                // Close failures are only printed. In that case the element keeps its connection
                // reference, but it is already out of the vector.
                elem.connection = null;
            } catch (SQLException e) {
                e.printStackTrace();
            }

        }

    } // end of inner class Reaper

    // --------------------------------------------------------- Inner Classes

    protected static class Element {

        // --------------------------------------------------------- Attributes

        /**
         * the name of the database to which the connection is associated.
         */
        public String dbaseName;

        /**
         * the user name and password the connection was opened with.
         */
        public String userName;

        public String password;

        /**
         * Specify if the connection is available or not to be used.
         */
        public boolean available;

        /**
         * the reference to the connection
         */
        public Connection connection;

        /**
         * the time at which the connection has been released for the last time.
         * This is used to determine if a connection should be closed when in
         * an idle status.
         */
        public long last_released;

        /**
         * the time at which the connection has been created. This is used to
         * determine if a connection should be closed because too old.
         */
        public long creationTime;

        /**
         * returns all fields as string
         */
        public String toString() {

            // The connection itself is not included in the output.
            final StringBuffer str = new StringBuffer();

            str.append("Element[");
            str.append("dbaseName=");
            str.append(dbaseName);
            str.append(",available=");
            str.append(available);
            str.append(",last_released=");
            str.append(last_released);
            str.append(",creationTime=");
            str.append(creationTime);
            str.append("]");
            return str.toString();

        }

    } // end inner class Element

} // end of ConnectionPool.java
