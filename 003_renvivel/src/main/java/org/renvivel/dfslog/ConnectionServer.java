/*
 * Holds one JDBC connection built from the UserName, Password, Driver and DatabaseServerURL
 * properties, and rations the Statements created on it. statementsInUse counts statements handed
 * out by getStatement and is decremented by releaseStatement. The object's monitor lets waiting
 * callers resume when a statement is released, the limit changes, or a reconnect resets the count.
 * When a closed connection is detected, registered LostConnectionListener objects are notified
 * through fireLostConnection.
 */
package org.renvivel.dfslog;

import java.sql.Connection;
import java.util.Hashtable;
import java.util.Properties;

public class ConnectionServer {

    private java.sql.Connection conn = null;

    /**
     * Keyed by the listener itself, so registering the same listener twice keeps one entry.
     */
    private Hashtable lostConnectionListeners = null;
    
    private String userName = null;

    private String passWord = null;

    private String driverName = null;
    
    private String serverAddress = null;

    private int statementsInUse = 0;

    /**
     * Zero or a negative value removes the limit in getStatement.
     */
    private int maxStatements = 1;

    private boolean driverLoaded = false;

    public ConnectionServer(Properties p) {
        super();
        if(p != null) {
            this.userName = p.getProperty("UserName");
            this.passWord = p.getProperty("Password");
            this.driverName = p.getProperty("Driver");
            this.serverAddress = p.getProperty("DatabaseServerURL");
        }
    }

 
    /**
     * Returns false when any of the four properties was missing or the driver class could not be
     * loaded. Returns true without reconnecting when the current connection is still open.
     * SQLExceptions from DriverManager propagate to the caller.
     */
    public synchronized boolean connectToServer()
        throws java.sql.SQLException {
        boolean rc = true;
        if(this.userName == null ||
           this.passWord == null ||
           this.driverName == null ||
           this.serverAddress == null) {
            return false;
        }
        if(this.conn != null &&
           !this.conn.isClosed()) {
            return true;
        }
        if(!driverLoaded) {
            try {
                Class.forName(driverName);
                driverLoaded = true;
            }
            catch (java.lang.ClassNotFoundException e) {
                rc = false;
            }
        }
        if(driverLoaded) {
            java.util.Properties props = new java.util.Properties();
            props.put("user", userName); 
            props.put("password", passWord);
            conn = 
                java.sql.DriverManager.getConnection(serverAddress, props);
            // Statements from the previous connection are no longer counted, and waiters are woken
            // because the count may now be under the limit.
            statementsInUse = 0;
            this.notifyAll();
        }
        return rc;
    }


    public synchronized boolean disconnectFromServer()
        throws java.sql.SQLException {
        if(conn != null) { conn.close(); }
        conn = null;
        return true;
    }


    /**
     * Not synchronized. When the connection is found closed, listeners are notified first and the
     * connection is checked again, so a listener that reconnects makes this return true.
     */
    public boolean isValid() {
        boolean rc = true;
        if(this.conn == null) {
            rc = false;
        } else {
            try {
                if(conn.isClosed()) {
                    fireLostConnection();
                    if(conn == null || conn.isClosed()) {
                        rc = false;
                    }
                }
            }
            catch (java.sql.SQLException e) {
                rc = false;
            }
        }
        return rc;
    }


    public Connection getConnection() {
        Connection rc = null;
        if(isValid()) {
            rc = conn;
        } else {
            rc = null;
        }

        return rc;
    }

    
    public java.sql.Statement getStatement()  throws java.sql.SQLException {
        return getStatement(false);
    }
    

    public java.sql.Statement requestStatement() 
        throws java.sql.SQLException {
        return getStatement(true);
    }

    // Hands out a statement while fewer than maxStatements are in use; optionally waits for one to be released.
    private synchronized java.sql.Statement getStatement(boolean waitForResource) 
        throws java.sql.SQLException {
        java.sql.Statement rc = null;
        // The non-waiting form returns null at once when the limit is reached. The waiting form
        // blocks on this monitor, and an interrupt only restarts the wait.
        if(maxStatements > 0) {
            if(waitForResource) {
                while(statementsInUse >= maxStatements) {
                    try {
                        wait();
                    }
                    catch (java.lang.InterruptedException e) {
                    }
                }
            } else {
                if(statementsInUse >= maxStatements) {
                    return rc;
                }
            }
        }
        // With no valid connection null is returned and the count stays unchanged, so only
        // statements actually created need releasing.
        if(isValid()) {
            rc = conn.createStatement();
        }
        if(rc != null) {
            statementsInUse++;
        }
        return  rc;
    }

    public synchronized int getNumStatementsInUse() {
        return statementsInUse;
    }

    public synchronized void setMaxStatements(int ms) {
        maxStatements = ms;
        this.notifyAll();
    }

    /**
     * The count is decremented and waiters are woken even when close throws, and the exception is
     * rethrown afterwards. The count never drops below zero.
     */
    public synchronized void releaseStatement(java.sql.Statement s) 
        throws java.sql.SQLException {
        if(s == null) {
            return;
        }
        java.sql.SQLException ex = null;
        try {
            s.close();
        } catch (java.sql.SQLException e) {
            ex = e;
        } finally {
            if(statementsInUse > 0) {
                statementsInUse--;
                this.notifyAll();
            }
        }
        if(ex != null) {
            throw ex;
        }
    }

    public void addLostConnectionListener(LostConnectionListener l) {
        if(lostConnectionListeners == null) {
            lostConnectionListeners = new Hashtable();
        }
        lostConnectionListeners.put(l, l);
    }

    
    public void removeLostConnectionListener(LostConnectionListener l) {
        if(lostConnectionListeners != null) {
            lostConnectionListeners.remove(l);
        }
    }


    /**
     * Listeners run on the caller's thread in Hashtable enumeration order.
     */
    public void fireLostConnection() {
        if(lostConnectionListeners != null) {
            java.util.Enumeration en = lostConnectionListeners.elements();
            while(en.hasMoreElements()) {
                LostConnectionListener l = 
                    (LostConnectionListener)en.nextElement();
                l.connectionLost();
            }
        }
    }

}
