/*
 * Keeps a process-wide pool of JDBC connections reached through getPool. Callers borrow a
 * connection with acquireConnection and must hand the very same object back with
 * releaseConnection, which marks it available and wakes one waiting borrower. Every public
 * instance method and the Reaper thread lock the same ConnectionPool monitor, so the element list,
 * the available flags and the shared userName_/password_ fields all change under one lock. Static
 * settings should be applied through setInitProperties before the first getPool call, because the
 * pool size and whether a Reaper starts are fixed when the singleton is built.
 */
package org.renvivel.ohs.esoAuthenticator;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

/**
 * This class manages pooled jdbc connections. To make a new connection or reusing one
 * of the connection already present into the pool is it sufficient to call the
 * acquireConnection method. When the client finished with a pooled jdbc
 * connection must release it with a call to releaseConnection
 */
public class ConnectionPool {
    
    /**
     * Keys that setInitProperties reads from the caller's Properties.
     */
    public static final String PoolSize = "conn.pool.size";
    public static final String Timeout = "conn.pool.timeout";
    public static final String ReopenAllowed = "conn.pool.reopen";
    
    /**
     * Becomes maxPoolSize_ only when getPool first builds the singleton, so later changes do not
     * resize an existing pool.
     */
    protected static int MAX_CONNECTIONS = 20;
    protected static long REAPER_SLEEPTIME = 5000; // 5 sec
    /**
     * The Reaper reads this on every pass, but a value of 0 or below at construction means no
     * Reaper is started at all.
     */
    protected static long MAX_IDLE_LIFETIME = 60000; // 1 min (time an idle connection lives into the pool in ms)
    /**
     * Age limit counted from creationTime and checked only for available elements, so a connection
     * that is lent out is never reaped however old it is.
     */
    protected static int MAX_LIFETIME = 10 * 60 * 1000; // 10 min
    protected static boolean reopenAllowed_ = true; // allow the use of different connection string to access the pooled connections.

    /**
     * Shared with the Reaper, which removes elements from it while holding this pool's monitor.
     */
    protected Vector<Element> pool_ = new Vector<Element>();
    
    private static ConnectionPool conPool_; // singleton
    private int maxPoolSize_;
    private Reaper reaper_;
    private String userName_;
    private String password_;

    static {
        // load driver (once) for ALL connections in the pool
    	Properties sysProps = System.getProperties();
        // Prepends a driver class to the jdbc.drivers system property and keeps any earlier
        // entries after a ':' separator, so DriverManager can find it when it initializes.
        StringBuffer drivers = new StringBuffer("com.sybase.jdbc2.jdbc.SybDriver");
            String oldDrivers = sysProps.getProperty("jdbc.drivers");
            if (oldDrivers != null) {
                drivers.append(":" + oldDrivers);
            }
            sysProps.put ("jdbc.drivers", drivers.toString ());
    }

    public static long getMaxIdleLifetime() {
        return MAX_IDLE_LIFETIME;
    }

    public static long getReaperSleepTime() {
        return REAPER_SLEEPTIME;
    }

    /**
     * This method receives an initialized set of properties for the connection pool.
     */
    public static synchronized boolean setInitProperties(Properties props) {
        // An unparsable value keeps the previous setting. The timeout is parsed as an int of
        // milliseconds and widened to long.
        String prop;

        prop = props.getProperty(PoolSize);
        if (prop != null) {
            try {
                MAX_CONNECTIONS = Integer.parseInt(prop);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        prop = props.getProperty(Timeout);
        if (prop != null) {
            try {
                MAX_IDLE_LIFETIME = Integer.parseInt(prop);
            } catch (NumberFormatException e) {
                System.out.println("property ############# " + Timeout + " parse error.");
            }
        }

        prop = props.getProperty(ReopenAllowed);
        if (prop != null) {
            // Only 'T', in either case, enables reuse across databases; any other value that is
            // present, such as 'true', disables it.
            if (prop.equalsIgnoreCase("T")) {
                reopenAllowed_ = true;
            } else {
                reopenAllowed_ = false;
            }
        }

        // True means no pool exists yet, so the new size and timeout take effect when getPool
        // builds it. False means the pool already exists with its old size.
        return (conPool_ == null);
    }

    protected ConnectionPool(int maxPoolSize) {
        maxPoolSize_ = maxPoolSize;

        // Only if timeout>0 to we run the reaper
        // If MAX_IDLE_LIFETIME is 0, the reaper would just eat up CPU time.
        if (MAX_IDLE_LIFETIME > 0) {
            // The Reaper is a daemon thread, so it does not keep the JVM alive.
            reaper_ = new Reaper(this, pool_);
            reaper_.start();
        } else {
            reaper_ = null;
        }
    }

    // Set the user name
    public void setUserName(String un) {
        userName_ = un;
    }

    // set the password
    public void setPassword(String pw) {
        password_ = pw;
    }

    /**
     * Acquire first available connection that can access required DB url. 
     */
    public synchronized Connection acquireConnection(String dbUrl, String userName, String password) throws SQLException {
        Element elem = null;
        // The shared fields are overwritten on every call because reuseConnection and the
        // openConnection fallback read credentials from them rather than from these parameters.
        userName_ = userName;
        setPassword(password);

        String dbName = dbUrl.substring(dbUrl.lastIndexOf('/') + 1, dbUrl.length());
        // Loop until a connection is returned. We do this since we might be waiting for 
        // connections to be released.
        do {

            // Look for an available connection (not to be reopened) into the pool.
            int poolSize = pool_.size();
            for (int j = 0; j < poolSize; j++) {
                elem = pool_.elementAt(j);
                if (elem.available) { // if there is an available connection
                    // With reopening allowed, an idle connection is handed out as it is only when
                    // both its database name and its null-aware credentials match; otherwise this
                    // first pass skips it.
                    if (reopenAllowed_) { // test if is with the right database and user
                        if (dbName.equals(elem.dbaseName) && sameCredentials(elem, userName, password)) {
                            elem.available = false;
                            return elem.connection;
                        }
                        // the db is not the same so we need to try to reopen it.
                        // The connection is not returned if the reuse is not possible.
                    } else { // it is optimistic since the connection is to a pool that has the same dbaseName
                        // With reopening disabled, the first idle connection is returned whatever
                        // database or user it was opened for.
                        elem.available = false;
                        return elem.connection;
                    }
                }
            }

            // In the case that we are allowed to reopen connection then search for any available.
            // Otherwise the loop would wait also
            //  if there was an available connection with the wrong url.
            if (reopenAllowed_) {
                // Look for any available connection (also with different database) into the pool
                for (int j = 0; j < poolSize; j++) {
                    elem = pool_.elementAt(j);
                    if (elem.available) {
                        elem.available = false;
                        try {
                            // Second pass: any idle connection is closed and reopened for the
                            // requested URL, which reuses the slot instead of growing the pool.
                            reuseConnection(elem, dbUrl, dbName);
                        } catch (SQLException e) {
                            // A failed reopen drops the element and frees its slot. The notify
                            // lets one waiting borrower retry and perhaps open a fresh connection.
                            pool_.removeElement(elem);
                            notify();
                            throw e;
                        }
                        return elem.connection;
                    }
                }

            }

            // No available connection (with or without reopening the connection) so check to
            // see if we are allowed to create a new connection depending on the 
            // max connections allowed.
            if (pool_.size() < maxPoolSize_) { // Add element to the pool and set the boolean to busy
                // Below the size limit, a new element is created already marked busy. If
                // openConnection throws, nothing is added and the exception reaches the caller.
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
            // no connections all available, so
            // need to wait until some connection gets released.
            try {
                // The pool is full and every element is busy. wait releases the monitor until
                // releaseConnection or a failed reopen calls notify, and then all three passes run
                // again. An interrupt is only printed and the loop continues.
                wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Another borrower may have overwritten the shared credential fields while this thread
            // waited, so they are set again before the next pass.
            userName_ = userName;
            setPassword(password);

        } while (true);

    }

    /** Releases all the connections. */
    public synchronized void releaseAllConnections() throws SQLException {
        // Closes every pooled connection, including ones still lent out, and then empties the
        // list. If a close throws, the remaining elements are neither closed nor removed.
        Iterator<Element> iter = pool_.iterator();
        Element element;
        while (iter.hasNext()) {
            element = iter.next();
            closeConnection(element.connection);
        }
        pool_.removeAllElements();
    }

    public synchronized void releaseConnection(Connection con) {
        if (con == null) { return; }

        // put back into the pool

        int poolSize = pool_.size();
        Element elem;

        // Find the connection in the pool.
        for (int j = 0; j < poolSize; j++) {
            elem = pool_.elementAt(j);
            // Elements are matched by reference identity, so only the exact Connection object
            // handed out by acquireConnection is recognised.
            if (elem.connection == con) { // Found the element in the pool
                // if in the connection into the pool is closed remove it from the pool
                boolean removeElem = false;
    
                // A closed connection, or one whose state cannot be queried, is dropped instead of
                // being returned to the pool, which frees its slot for a new connection.
                try {
                    if (elem.connection.isClosed()) {
                        removeElem = true;
                    }
                } catch (SQLException e) {
                    removeElem = true;
                }
                if (removeElem) {
                    pool_.removeElementAt(j);
                } else {
                    // else, it's still open, mark it as available.
                    elem.available = true;
                    // last_released starts the idle clock that the Reaper checks against
                    // MAX_IDLE_LIFETIME.
                    elem.last_released = System.currentTimeMillis();
                }

                // Wakes one thread waiting in acquireConnection. Either the freed slot or the
                // newly available element lets it proceed.
                notify(); // Hmm, somebody might be waiting
                return;
            } // if found con
        } // for pool

        // Reached for a connection the pool does not hold, such as one obtained from
        // openExtraPoolConnection.
        throw new IllegalArgumentException("internal error: unknown connection");
    } // releaseConnection


    /**
     * If an available connection with a different dbname is found then it can be reused with a different url.
     * 
     * @param elem
     * @param dbUrl
     * @param dbName
     * @throws SQLException
     */
    protected void reuseConnection(Element elem, String dbUrl, String dbName) throws SQLException {
        // The credentials come from the shared userName_ and password_ fields that
        // acquireConnection set, not from parameters. With reopening disabled, the call changes
        // nothing.
        if (reopenAllowed_) {
            closeConnection(elem.connection);
            elem.connection = openConnection(dbUrl);
            elem.dbaseName = dbName;
            elem.userName = userName_;
            elem.password = getPassword();
        }
    }

    /**
     * Open a new connection 
     * 
     * @param url
     * @throws SQLException
     */
    protected Connection openConnection(String url) throws SQLException {
        // Passing nulls makes the three-argument form fall back to the shared credential fields.
        return openConnection(url, null, null);
    }

    protected Connection openConnection(String url, String un, String pw) throws SQLException {
        if (un == null) {
            un = userName_;
        }
        if (pw == null) {
            pw = getPassword();
        }

        // CHARSET, user and password are handed to the driver as connection properties.
        Properties props = new Properties();
        props.put("CHARSET", "iso_1");
        props.put("user", un);
        props.put("password", pw);

        try {
        	// The driver class is loaded on every open. A ClassNotFoundException or any other
        	// failure is rethrown as a SQLException that carries the URL and the user name.
        	Class.forName("net.sourceforge.jtds.jdbc.Driver"); 		       	
        	Connection conn = DriverManager.getConnection(url, props);
            return conn;
            
        } catch (SQLException e) {
            throw new SQLException("DB url: " + url + " user: " + un + " message: " + e.getMessage(), e);
        } catch (Exception e) {
            throw new SQLException("DB url: " + url + " user: " + un + " message: " + e.getMessage(), e);
        }
    }

    /**
     * Opens a connection that is not managed by the pool.
     */
    public Connection openExtraPoolConnection(String url, String un, String pw) throws SQLException {
        // The result is not tracked in pool_, so the caller must close it; passing it to
        // releaseConnection throws IllegalArgumentException.
        return openConnection(url, un, pw);
    }

    protected void closeConnection(Connection con) throws SQLException {
        con.close();
    }

    // Fields
    protected static class Element {
        public String dbaseName; // data base name like: grod or ngas
        public String userName;
        public String password;
        public boolean available; // set to true when is not busy
        public Connection connection;
        /**
         * Time of the last release in ms. It stays 0 until the first release, which does not
         * matter because a new element is busy until then.
         */
        public long last_released;
        public long creationTime;

        @Override
        public String toString() {
            return "Element[dbaseName=" + dbaseName + ",available=" + available + ",last_released=" + last_released + ",creationTime=" + creationTime + "]";
        }

    }

    /**
     * Background thread that sweeps the pool every REAPER_SLEEPTIME ms and drops idle or over-age
     * connections.
     */
    private class Reaper extends Thread {
        private ConnectionPool pool_;
        private Vector<Element> poolVec_;
        private boolean finished_ = false;

        public Reaper(ConnectionPool pool, Vector<Element> poolVec) {
            super("ConnectionPool - Dead Connection Reaper");
            pool_ = pool;
            poolVec_ = poolVec;
            setDaemon(true);
        }

        /**
         * Sets the stop flag and then blocks until run leaves its loop and calls notifyAll, which
         * can take up to one sleep interval.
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
            long now;
            Element elem = null;

            while (!finished_) {
                now = System.currentTimeMillis();
                // Locks the same monitor as the pool's synchronized methods, so no borrow or
                // release can interleave with a sweep.
                synchronized (pool_) {
                    // Walks backwards so that removeElementAt does not shift the indexes still to
                    // be visited. For example, an element released at t=1000 with a 60000 ms limit
                    // is removed by the first sweep after t=61000.
                    for (int j = poolVec_.size() - 1; j >= 0; j--) {
                        elem = poolVec_.elementAt(j);
                        // When connection is in the pool and is idle for more than is allowed
                        // then close it and remove it from the pool.
                        if ( (elem.available) &&
                             // connections cannot stay idle in the pool longer than MAX_IDLE_LIFETIME
                             ( (elem.last_released + MAX_IDLE_LIFETIME < now) ||
                             // connection cannot stay in the pool longer than MAX_LIFETIME
                               (elem.creationTime + MAX_LIFETIME < now) ) ) {

                            // Remove this connection from the pool and then free it
                            poolVec_.removeElementAt(j);
                            // The element is removed before it is closed, so it is out of the pool
                            // even if the close fails.
                            forciblyCloseConnection(elem);
                        }
                    }
                }
                try {
                    // Interrupts are ignored; the loop ends only when finished_ is set.
                    Thread.sleep(REAPER_SLEEPTIME);
                } catch (InterruptedException e) {
                }
            }
            synchronized (this) {
                notifyAll();
            }
        }

        public void forciblyCloseConnection(Element elem) {
            try {
                closeConnection(elem.connection);
                // A close failure is only printed, and in that case the reference is kept.
                elem.connection = null; // marked for gc
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Lazily builds the singleton with the current MAX_CONNECTIONS. The method is synchronized on
     * the class, so only one instance is created.
     */
    public static synchronized ConnectionPool getPool() {
        if (conPool_ == null) {
            conPool_ = new ConnectionPool(MAX_CONNECTIONS);
        }
        return conPool_;
    }

    /**
     * Stops the Reaper and forgets the singleton without closing its connections; call
     * releaseAllConnections first to close them. The next getPool builds a fresh pool with the
     * current settings.
     */
    public static synchronized void shutdown() {
        if (conPool_ != null) {
            if (conPool_.reaper_ != null) {
                conPool_.reaper_.shutdown();
            }
            conPool_ = null;
        }
    }

    private String getPassword() {
        return password_;
    }

    /**
     * Null-aware comparison: two null user names or two null passwords count as equal, while null
     * against a non-null value does not.
     */
    private static boolean sameCredentials(Element elem, String un, String pw) {
        boolean sameUser = (elem.userName == null) ? (un == null) : elem.userName.equals(un);
        boolean samePw = (elem.password == null) ? (pw == null) : elem.password.equals(pw);
        return sameUser && samePw;
    }

}
