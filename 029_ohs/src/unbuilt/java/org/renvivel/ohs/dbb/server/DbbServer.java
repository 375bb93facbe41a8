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

/**
 * Main class for the Database Browser server.
 */

public class DbbServer extends OHSServer implements DbbEngineFactory {
	private static final String rcsid = "$Id: DbbServer.java,v 1.13 2003/07/03 08:49:48 jdoe Exp $";
	private static Category stdlog_ =
        Category.getInstance(DbbServer.dbbServerClass == null
            ? (DbbServer.dbbServerClass = classForName("org.renvivel.ohs.dbb.server.DbbServer"))
            : DbbServer.dbbServerClass);

	private String dbURL_, dbName_, dbUserName_, dbPassword_ ;

    /* Cached class object used for the logger */
    static Class dbbServerClass;

    public DbbServer(
            String name,
			int    port,
            String dbURL,
            String dbName,
            String dbUserName,
            String dbPassword
        )  throws RemoteException, IOException, AlreadyBoundException,
                  NotBoundException
	{
		super(name, port, null);

        dbURL_ = dbURL ;
        dbName_ = dbName ;
        dbUserName_ = dbUserName ;
        dbPassword_ = dbPassword ;
		
		// Verify we can connect to the DB before we commit to the task at hand
		log("dbURL_:      " + dbURL_) ;
		log("dbName_:     " + dbName_) ;
		log("dbUserName_: " + dbUserName_) ;
		// The password is deliberately kept out of the log.
		log("dbPassword_: (not shown)") ;

		try {
			Connection conn = null ;

			// The connection is taken and handed straight back only to prove that the URL and
			// credentials work.
			ConnectionPool cPool = ConnectionPool.getPool() ;
			conn = cPool.acquireConnection(dbURL_, dbUserName_, dbPassword_) ;
			cPool.releaseConnection(conn) ;
		}
		
		catch (SQLException e) {
			log("Trying to connect:", e) ;
			// A failed connection ends the whole process from inside the constructor, with exit
			// status 1.
			System.exit(1) ;
		}		
		log("Input args verified") ;
	}
    
    //
    // Factory method  
    //
    public DbbRemoteEngine getEngine() throws SQLException, RemoteException {
        // Each call builds its own session, so clients never share a session's current connection
        // or account.
        DbbSession session = 
            new DbbSession (dbURL_, dbName_, dbUserName_, dbPassword_);
        DbbSqlEngineImpl engine = new DbbSqlEngineImpl (session, false);
        DbbRemoteEngine stub = 
            new DbbRemoteEngineImpl(engine, getLogger(), getClientHostName());
        return stub ;
    }

	public static void main(String args[]) {
		int 			port ;

		DbbServer server ;

		// Argument processing section
		String usage = "Usage: " 
			+ "DbbServer name port server_url db_name db_user [db_passwd]" ;

		// The name, port, URL, database and user are required; a sixth argument, the password, is
		// optional.
		if (args.length < 5) {
			stdlog_.error(usage) ;
			System.exit(1) ;
		}

		// The database password (last optional argument) can be omitted
		// and prompted for
		
		String dbPass ;
		
		try {
			if (args.length == 6) dbPass = args[5] ;
			else { // if password not on cmd line, prompt for it
				System.out.print("Password: ") ;
				System.out.flush() ;
				BufferedReader in = new BufferedReader (
					new InputStreamReader(System.in));
				// At end of input readLine returns null, and that null is passed on as the
				// password.
				dbPass = in.readLine() ;
			}
			
			// A non-numeric port throws NumberFormatException, which the catch below logs before
			// exiting with status 1.
			Integer p = new Integer(args[1]) ;
			port = p.intValue() ;
			server = new DbbServer(
						args[0],  // server name
						port,	  // server port
						args[2],  // db URL, eg jdbc:odbc:dbb
						args[3],  // db default catalog 
						args[4],  // db account
						dbPass) ;
		}
		catch (Exception e) {
			stdlog_.warn("", e) ;
			System.exit(1) ;
		}		
	}
    
    /* Class methods */
    
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        }
        catch(ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    
}
