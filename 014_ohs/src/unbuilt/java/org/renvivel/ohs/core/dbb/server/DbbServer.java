/*
 * Starts an RMI server that hands out database engines. The constructor passes the name and port
 * to the OHSServer superclass, calls startUp, stores the connection settings, then tests them by
 * acquiring and releasing one pooled connection. Each getEngine call builds a new DbbSession from
 * those settings, wraps it in a DbbSqlEngineImpl and returns a remote engine tied to the server
 * logger and the client host. main turns command-line arguments into these settings and reads the
 * password from standard input when it is not given.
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

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.dbb.rmi.DbbRemoteEngine;
import org.renvivel.ohs.core.dbb.rmi.DbbRemoteEngineImpl;
import org.renvivel.ohs.core.utilities.ConnectionPool;
import org.renvivel.ohs.core.utilities.rmi.OHSServer;

/**
 * The Server for the DbbEngine set.
 */
public class DbbServer extends OHSServer implements DbbEngineFactory
{

  private static final long serialVersionUID = 1L;

  private static Logger stdlog_ = Logger.getLogger(DbbServer.class);

  private String dbURL_;

  private String dbName_;

  private String dbUserName_;

  private String dbPassword_;

  /**
   * Constructor
   */

  public DbbServer(String name, int port, String db_url, String db_name, String db_user, String db_passwd)
          throws RemoteException, IOException, AlreadyBoundException, NotBoundException
  {
    super(name, port, null);
    startUp();

    dbURL_ = db_url;
    dbName_ = db_name;
    dbUserName_ = db_user;
    dbPassword_ = db_passwd;

    log("dbURL_:      " + dbURL_);
    log("dbName_:     " + dbName_);
    log("dbUserName_: " + dbUserName_);
    // The password is kept out of the log.
    log("dbPassword_: " + "(not shown)");

    // Fail fast, check that the input data is OK
    // by acquiring a connection
    try
    {
      Connection conn = null;
      ConnectionPool pool = null;
      pool = ConnectionPool.getPool();
      conn = pool.acquireConnection(dbURL_, dbUserName_, dbPassword_);
      pool.releaseConnection(conn);
    }
    catch (SQLException e)
    {
      // Tell what has happened and exit
      log("Trying to connect:", e);
      // A failed test connection ends the JVM with status 1, so a constructor that returns always
      // holds settings that connected once.
      System.exit(1);
    }
    log("Input args verified");
  }

  @Override
  public DbbRemoteEngine getEngine() throws SQLException, RemoteException
  {
    // Every call gets its own session; 200 is the query timeout in seconds passed to the session.
    DbbSession session = new DbbSession(dbURL_, dbName_, dbUserName_, dbPassword_, 1000, 200);
    DbbSqlEngineImpl engine = new DbbSqlEngineImpl(session, false);
    return new DbbRemoteEngineImpl(engine, getLogger(), getClientHostName());
  }

  /**
   * Main method
   */
  public static void main(String[] args)
  {
    String passwd = null;
    String usage = "Usage: DbbServer name port server_url db_name db_user [db_passwd]";
    // Fewer than five arguments logs the usage line and exits with status 1.
    if (args.length < 5)
    {
      stdlog_.error(usage);
      System.exit(1);
    }
    try
    {
      // Only exactly six arguments supply the password directly; five, or more than six, fall
      // through to the prompt.
      if (args.length == 6)
      {
        passwd = args[5];
      }
      else
      {
        System.out.print("Password: ");
        System.out.flush();

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        passwd = in.readLine();
      }
      // A non-numeric port throws NumberFormatException, which the catch below logs before exiting
      // with status 1.
      Integer p = new Integer(args[1]);
      int port = p.intValue();

      new DbbServer(args[0], // name
              port, // port
              args[2], // dbURL
              args[3], // dbName
              args[4], // dbUser
              passwd); // dbPassw
    }
    catch (Exception e)
    {
      stdlog_.warn("", e);
      System.exit(1);
    }
  }

}
