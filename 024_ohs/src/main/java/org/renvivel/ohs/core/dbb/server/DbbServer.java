/*
 * Starts a database-backed server process. main reads the name, port, database locator, database
 * name, user and an optional password from the command line, and prompts on standard input when
 * the password is not the sixth argument. It then builds a DbbServer, whose constructor hands the
 * name and port to OHSServer and keeps the database settings in fields. It proves those settings
 * work by taking one connection from the shared ConnectionPool and returning it, and ends the
 * process with status 1 on failure. Afterwards each getEngine call reads the same fields to build
 * a new DbbSession, a DbbSqlEngineImpl on it and a DbbRemoteEngineImpl wrapper.
 */
package org.renvivel.ohs.core.dbb.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.rmi.AlreadyBoundException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.dbb.rmi.DbbRemoteEngine;
import org.renvivel.ohs.core.dbb.rmi.DbbRemoteEngineImpl;
import org.renvivel.ohs.core.utilities.ConnectionPool;
import org.renvivel.ohs.core.utilities.rmi.OHSServer;

public class DbbServer extends OHSServer implements DbbEngineFactory {

    ////////////
    // Constants
    ////////////

    private static final String rcsid = 
        "$Id: DbbServer.java,v 1.4 2004/04/08 12:09:51 devuser Exp $";

    // The single logging initializer
    private static Logger stdlog_ = Logger.getLogger(DbbServer.class);

    /////////////////////
    // Instance variables
    ////////////////////

    private String dbURL_                = null;
    /**
     * These settings are set once by the constructor and reused unchanged by every getEngine call.
     * dbName_ reaches only DbbSession, while the connection test uses the other three.
     */
    private String dbName_               = null;
    private String dbUserName_           = null;
    private String dbPassword_           = null;

    /////////////
    // Constructors
    ////////////////////////

    /**
     * Constructor; verifies that a database connection can be established.
     *
     * @param name      the server name
     * @param rmiPort   the RMI port
     * @param dbURL     the jdbc protocol, vendor specific, URL locator
     *                  for the database server
     * @param dbName    the database name.
     * @param dbUserName    Database authentication value
     * @param dbPassword    Database authentication value
     * @throws AlreadyBoundException thrown by Naming
     * @throws NotBoundException thrown by Naming
     * @throws java.io.IOException thrown by Naming
     * @throws RemoteException thrown by Naming
     */
    public DbbServer(String name,
                     int rmiPort,
                     String      dbURL,
                     String      dbName,
                     String      dbUserName,
                     String      dbPassword) 
           throws RemoteException, 
                  java.io.IOException, 
                  AlreadyBoundException, 
                  NotBoundException {

        super(name, rmiPort, null);

        dbURL_ = dbURL;
        dbName_ = dbName;
        dbUserName_ = dbUserName;
        dbPassword_ = dbPassword;

        log("dbURL_:      " + dbURL_);
        log("dbName_:     " + dbName_);
        log("dbUserName_: " + dbUserName_);
        // The password is never written to the log; only a placeholder line records that one was
        // given.
        log("dbPassword_: (not shown)");

        // Test that the parameters are OK before continuing
        try {
            Connection conn = null;
            Statement stmt = null;
            ConnectionPool cpool = ConnectionPool.getPool();
            // Acquiring a pooled connection and releasing it at once is the whole check. The URL,
            // user and password must be accepted before the server goes on, and the connection is
            // handed back rather than kept.
            conn = cpool.acquireConnection(dbURL_, dbUserName_, dbPassword_);
	    cpool.releaseConnection(conn);
        } catch (SQLException e) {
            log("Trying to connect:", e);
            // A bad setting never reaches the caller as an exception: the JVM exits with status 1
            // after logging, so the line below runs only when the check passed.
            System.exit(1);
        }
        
        log("Input args verified");

    }

    ///////////////////////////////////////////
    // DbbEngineFactory Interface Methods 
    ///////////////////////////////////////////

    /**
     * Creates a DbbRemoteEngineImpl.
     *
     * @return a DbbRemoteEngineImpl reference.
     * @throws SQLException if the connection to the Database Server can't be
     *                      established.
     * @throws RemoteException for problems with RMI
     */
    public DbbRemoteEngine getEngine() 
            throws SQLException, RemoteException {

        DbbSession session;
        DbbSqlEngineImpl engine;

        // Every call gets its own session built from the stored settings, so no session is shared
        // between engines. Any SQLException raised while building it goes straight to the caller.
        session = new DbbSession(dbURL_, 
                                 dbName_, 
                                 dbUserName_, 
                                 dbPassword_
                                 );
        // The second flag is false; DbbSqlEngineUnionImpl documents the same constructor argument
        // as the wildcards switch.
        engine = new DbbSqlEngineImpl(session, false);
        // The wrapper receives the server's logger and the client host name that getClientHostName
        // reports at the time of this call.
        DbbRemoteEngineImpl remote_engine = new DbbRemoteEngineImpl(engine, getLogger(), getClientHostName());
        return remote_engine;
    }

    public static void main(String args[]) {

        Connection conn1 = null;
        Connection conn2 = null;
        String usage = "Usage: DbbServer name port server_url db_name db_user [db_passwd]";
        String password;
        int port;

        // Five arguments are the minimum: name, port, URL, database name and user. With fewer, the
        // usage line is logged and the process exits with status 1.
        if (args.length < 5) {
            stdlog_.error(usage);
            System.exit(1);
        }
        try {

            // Only exactly six arguments supply the password. With five, or with seven or more,
            // the user is prompted, so extra arguments are ignored and the password is read
            // anyway.
            if (args.length == 6) {
                password = args[5];
            }
            else {
                System.out.print("Password: ");
                System.out.flush();
                BufferedReader buf = new BufferedReader(
                    new InputStreamReader(System.in));

                // readLine returns the next line without its terminator. At end of input it
                // returns null, and that null is passed on as the password.
                password = buf.readLine();
            }

            // A port that is not a valid int throws NumberFormatException, which the handler below
            // catches like any constructor failure.
            Integer tmp = new Integer(args[1]);
            port = tmp.intValue();
            DbbServer dbbSrv = new DbbServer(
                args[0], 
                port, 
                args[2], 
                args[3], 
                args[4], 
                password 
            );
            
        }
        catch (Exception e) {
            // Every failure, from reading the password to building the server, is logged at warn
            // level with an empty message and ends the process with status 1.
            stdlog_.warn("", e);
            System.exit(1);
        }

    }

}
