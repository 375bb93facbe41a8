package org.renvivel.ohs.dbb.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.rmi.AlreadyBoundException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.SQLException;

import org.apache.log4j.Category;
import org.renvivel.ohs.cliserv.OHSServer;
import org.renvivel.ohs.dbb.rmi.DbbRemoteEngine;
import org.renvivel.ohs.dbb.rmi.DbbRemoteEngineImpl;
import org.renvivel.ohs.utilities.ConnectionPool;

/** The main DBB server class **/
public class DbbServer extends OHSServer implements DbbEngineFactory {

    /** CVS revision **/
    private static final String rcsid = 
         "$Id: DbbServer.java,v 1.13 2003/07/03 08:49:48 jdoe Exp $";

    /** class logger **/
    private static Category stdlog_ = Category.getInstance(DbbServer.class);

    /* URL of the database */
    private String dbURL_;

    /* name of the DB */
    private String dbName_;

    /* Name of the user accessing the DB */
    private String dbUserName_;

    /* Password for dbUserName_ */
    private String dbPassword_;

    // Implementation of the DbbEngineFactory interface ------------------------

    /* **
     * this method is called by a client to get an instance
     * of the remote engine
     ***/

    public DbbRemoteEngine getEngine() throws SQLException, RemoteException {
        // Create a DbbSession instance
        DbbSession session =
            new DbbSession(dbURL_, dbName_, dbUserName_, dbPassword_);

        // Create a DbbEngineImpl instance for this session
        DbbSqlEngineImpl handle = new DbbSqlEngineImpl(session, false);

        // Create the remote engine and return it
        DbbRemoteEngine remoteEngine =
            new DbbRemoteEngineImpl(handle, getLogger(), getClientHostName());
        // Each call makes a new session and engine, so clients share no session state.
        return remoteEngine;
    }

    // The main method ---------------------------------------------------------

    /*
     * The main method: takes as input the service name, the port, the
     * database URL, name and user, and optionally the password
     */

    public static void main(String[] args) {
        String db_uri;
        String db_name;
        String db_user;
        String db_password;

        DbbServer dbbServer;

        String usage =
            "Usage: DbbServer name port server_url db_name db_user [db_passwd]";

        // Check the number of args
        if (args.length < 5) {
            // Too few arguments end the process with exit code 1 before any argument is read.
            stdlog_.error(usage);
            System.exit(1);
        }

        try {
            // Form arguments
            db_uri = args[2];
            db_name = args[3];
            db_user = args[4];

            // The password can come in two ways: as the last input parameter or
            // from standard input

            if (args.length == 6) {
                // A sixth argument is the password; with five, it is read as one line from
                // standard input.
                db_password = args[5];
            }

            else {
                System.out.print("Password: ");
                System.out.flush();
                BufferedReader stdin =
                    new BufferedReader(new InputStreamReader(System.in));
                // readLine returns null at end of input, and that null is used as the password.
                String cmdline = stdin.readLine();

                db_password = cmdline;
            }

            // A port that is not a number throws NumberFormatException, which the catch below logs
            // before exiting with 1.
            Integer portInt = new Integer(args[1]);
            int port = portInt.intValue();

            dbbServer =
                new DbbServer(args[0], port, db_uri, db_name, db_user,
                    db_password);
        } catch (Exception e) {
            stdlog_.warn("", e);
            System.exit(1);
        }
    }

    // The constructor method --------------------------------------------------

    /** 
   * constructor: check server parameters and bind service to rmi registry 
   */
    public DbbServer(String name, int port, String db_url, String db_name,
        String db_userName, String db_password) throws RemoteException,
        IOException, AlreadyBoundException, NotBoundException {

        // The superclass gets the service name and port, with null as its third argument.
        super(name, port, null);

        this.dbURL_ = db_url;
        this.dbName_ = db_name;
        this.dbUserName_ = db_userName;
        this.dbPassword_ = db_password;

        log("dbURL_:      " + dbURL_);
        log("dbName_:     " + dbName_);
        log("dbUserName_: " + dbUserName_);
        // The password is never written to the log.
        log("dbPassword_: (not shown)");

        try {
            Connection dummyCon = null;
            ConnectionPool pool = ConnectionPool.getPool();
            // One connection is taken and given back at once, only to check the URL and account at
            // startup.
            dummyCon =
                pool.acquireConnection(dbURL_, dbUserName_, dbPassword_);
            pool.releaseConnection(dummyCon);
            dummyCon = null;

        } catch (SQLException e) {
            log("Trying to connect:", e);
            // A failed test connection stops the whole process instead of throwing to the caller.
            System.exit(1);
        }

        log("Input args verified");
    }

}
