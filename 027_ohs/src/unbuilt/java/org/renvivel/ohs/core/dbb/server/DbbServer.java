package org.renvivel.ohs.core.dbb.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.rmi.AlreadyBoundException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.SQLException;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.dbb.rmi.DbbRemoteEngine;
import org.renvivel.ohs.core.dbb.rmi.DbbRemoteEngineImpl;
import org.renvivel.ohs.core.utilities.ConnectionPool;
import org.renvivel.ohs.core.utilities.rmi.OHSServer;

/**
 * The Engine server implementation class
 *   see org.renvivel.ohs.core.dbb.server.DbbEngineFactory
 *
 */
public class DbbServer extends OHSServer implements DbbEngineFactory
{

    private static final String rcsid = "$Id: DbbServer.java,v 1.5 2005-03-29 11:51:35 bjones Exp $";

    private static Logger stdlog_ = Logger.getLogger(DbbServer.class);

    /**
     * database URL
     */
    private String dbURL_;
    /**
     * database name
     */
    private String dbName_;
    /**
     * database user name
     */
    private String dbUserName_;
    /**
     * database password
     */
    private String dbPassword_;

    /**
     * Constructor
     *  @param name Name of the server
     *  @param port Port # of the server
     *  @param db_url  database driver connection URL
     *  @param db_name database to attach
     *  @param db_user database user name
     *  @param db_passwd database password
     */
    public DbbServer(String name, int port,
        String db_url, String db_name,
        String db_user, String db_passwd) throws
            RemoteException, IOException, AlreadyBoundException, NotBoundException
    {
        super(name, port, null);
        this.startUp();

        //  Set Instance Data
        dbURL_ = db_url;
        dbName_ = db_name;
        dbUserName_ = db_user;
        dbPassword_ = db_passwd;
        log("dbURL_:      " + dbURL_);
        log("dbName_:     " + dbName_);
        log("dbUserName_: " + dbUserName_);
        // Only the fact that a password was given reaches the log, never its value.
        log("dbPassword_: (not shown)");

        // Verify connection
        try
        {
            // One connection is taken and handed back at once to check the URL and credentials at
            // start-up; an SQLException ends the process with status 1.
            Connection conn = null;
            ConnectionPool pool = null;
            pool = ConnectionPool.getPool();
            conn = pool.acquireConnection(dbURL_, dbUserName_,dbPassword_);
            pool.releaseConnection(conn);
        }
        catch (SQLException e)
        {
            log("Trying to connect:", e);
            System.exit(1);
        }

        log("Input args verified");
    }

    /**
     * Create a new Engine implementation and return it to
     * remote client
     */
    public DbbRemoteEngine getEngine() throws SQLException, RemoteException
    {
        // Create engine implementation class
        DbbSession session = new DbbSession(dbURL_, dbName_, dbUserName_, dbPassword_);
        // Every remote client gets its own session and engine, so account changes and the held
        // connection are not shared between clients.
        DbbSqlEngineImpl engine = new DbbSqlEngineImpl(session, false);
        return new DbbRemoteEngineImpl(engine, getLogger(), getClientHostName());
    }

    /**
     * Main() method
     * @param args Command line argumentes
     */
    public static void main(String[] args)
    {
        DbbServer dbbs = null;
        String passwd = null;

        String usage = "Usage: DbbServer name port server_url db_name db_user [db_passwd]";
        // Fewer than five arguments log the usage line and exit with status 1.
        if (args.length < 5)
        {
            stdlog_.error(usage);
            System.exit(1);
        }

   try
        {

            // Only exactly six arguments take the password from the command line; any other count
            // of five or more prompts for it on standard input.
            if (args.length == 6) 
                passwd = args[5];
   	else
            {
                System.out.print("Password: ");
                System.out.flush();
                BufferedReader in = new
                    BufferedReader(new InputStreamReader(System.in));
                passwd = in.readLine();
            }

            // A non-numeric port throws NumberFormatException, which the handler below logs before
            // exiting with status 1.
            Integer p = new Integer(args[1]);
            int port = p.intValue();

            dbbs = new DbbServer(args[0], port,
            args[2], args[3], args[4], passwd);
        }
        catch (Exception e)
        {
            stdlog_.warn("", e);
            System.exit(1);
        }

    }

}
