package org.renvivel.ohs.cliserv;

import java.io.IOException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.rmi.AlreadyBoundException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RemoteServer;
import java.rmi.server.ServerNotActiveException;
import java.rmi.server.UnicastRemoteObject;
import java.rmi.server.Unreferenced;

import org.renvivel.ohs.utilities.Logger;

/**
 * The server class to extend for each MMS server application.
 * This class sets up access to the event log. 
 * <p>
 * Notes:
 * <br>
 * It also implement the Unferenced interface: when
 * a client disconnects the unferenced() method is called: a
 * message is logged.
 * <br>
 */
public class OHSServer extends UnicastRemoteObject
   implements OHSServerControl, Unreferenced {

  private static final String rcsid =
			  "$Id: OHSServer.java,v 1.13 2003/04/30 06:13:29 jdoe Exp $";

   /**
    * TCP-IP port on which the RMI part of the server listens to requests
    */
   private int rmiPort_;
   /**
    * TCP-IP name of thre RMI part. What is used in RMI calls.
    */
   private String rmiName_;
   /**
    * The server URL: rmi://server:port/name
    */
   private String rmiURL_;


   /**
    * the place where to log. Initially no log
    */
   private Logger logger_ = null;
   /**
    * The local RMI registry
    */
   private Registry registry_ = null;


   /**
    * Initializes the server, and the logger. Creates and starts the RMI
    * registry, binds the server instance with the registry itself.
    *
    * @param name the server name (TCP-IP name for our server)
    * @param port server TCP-IP port (RMI port)
    * @param logger the event logger or null 
    * @throws RemoteException rmi registry startup flaw
    * @throws AlreadyBoundException rmi bind failure
    * @throws IOException logger open failure
    * @throws NotBoundException local failure (?!)
    */
   public OHSServer(String name, int port, Logger logger)
		   throws IOException, AlreadyBoundException, NotBoundException {

      // These never change afterwards, so bind, rebind and unbind all work on the URL computed
      // once here.
      rmiPort_ = port;
      rmiName_ = name;

      rmiURL_ = computeURL(name, port);

      // A null argument is replaced by a default Logger, so startup is always logged.
      logger_ = logger!=null ? logger : new Logger();
      log("Logging started");
    
      // The registry shares the server's port. Creation fails with a RemoteException if a registry
      // can't be exported there, for example when one is already running on it.
      registry_ = LocateRegistry.createRegistry(port);
      log("Created local RMI registry on port "+port);

      // Binding must come after the registry exists; a second server with the same name on this
      // registry gets AlreadyBoundException.
      bind();
      log("Bound as "+getURL());

      log("Server started");
   }


   /**
    * Binds the server on the local RMI registry (at URL rmiURL_)
    * @see getURL
    */
   public void bind()
        throws  RemoteException, AlreadyBoundException, 
                MalformedURLException, NotBoundException {
    
      Naming.bind(rmiURL_, this);
   }


   /**
    * Rebinds the server on to the RMI registry.
    */
   public void rebind()
         throws RemoteException, AlreadyBoundException,
                MalformedURLException, NotBoundException {

      // Unlike bind, this replaces an existing binding for the same URL instead of failing.
      Naming.rebind(rmiURL_, this);
   }

   /**
    * Unbinds the server from the RMI registry.
    */
   public void unbind()
          throws RemoteException, AlreadyBoundException, 
                 MalformedURLException, NotBoundException {

      // This throws NotBoundException if the name is not bound, for example when it has already
      // been unbound once.
      Naming.unbind(rmiURL_);
   }
  
   /**
    * Returns the server name (TCP-IP address)
    */
   public String getName() {
      return(rmiName_);
   }

   /**
    * Returns the server port (TCP-IP port)
    */
   public int getPort() {
      return(rmiPort_);
   }

   /**
    * Returns the server RMI url (the one used to bind the instance)
    */
   public String getURL() {
      return(rmiURL_);
   }


   /**
    * Utility method for computing the RMI URL given the server name and port
    *
    * @param name server name
    * @param port server RMI port
    * @return the name turned to the URL format: rmi://host:port/name,
    * where host is the local host name.
    * Note that the final /name is always equal to the name passed in.
    */
   public static String computeURL(String name, int port) {
      // This is the fallback when the local host name can't be resolved; the UnknownHostException
      // is swallowed.
      String h = "localhost";
      Object err = null;
      try {
	 h = InetAddress.getLocalHost().getHostName();
      } catch (UnknownHostException e) {}
      return("rmi://"+h+":"+port+"/"+name);
   }


   /**
    * Returns the name of the client that is accessing the server. 
    *
    * @return the client host name 
    */
   public String getClientHostName() {
      // The placeholder survives only when getClientHost fails, which happens when this is called
      // outside a remote call.
      String name = "<unknown hostname>";
    
      Object err = null;
      try {
	 name = RemoteServer.getClientHost();
	 // If getClientHost succeeded but this lookup throws, the address string it returned is kept,
	 // since name was already reassigned.
	 name = InetAddress.getByName(name).getHostName();
      } catch (UnknownHostException | ServerNotActiveException e){
      }
    
    return(name);
  }



  /**
   * Returns the Logger instance used to log messages. 
   *
   * @return the current logger instance or null
   */
  public Logger getLogger() {
    
    return logger_;
    
  }



  /**
   * Sets the Logger instance used to log messages. Closes a previous
   * instance if any.
   *
   * @param logger the logger to use for this instance
   */
  public void setLogger(Logger logger) {
    
    // The previous logger is closed before it is replaced; passing null turns logging off, because
    // log() skips a null logger.
    if (logger_ != null) logger_.close();

    logger_ = logger;
    
  }




  /**
   * Sets the logger instance to a new log. Closes any previous instance.
   * This method creates an instance of class Logger and sets it in use.
   *
   * @param filename name of the file for logging
   * @throws IOException if the creation fails
   * @see Logger
   */
  public void setLogger(String filename)
		  throws IOException {

    // close the previous logger

    if (logger_ != null) logger_.close();

    // create a new logger
    logger_ = new Logger(filename);
  }


  /**
   * Logs a message. This method uses the current Logger instance.
   * If there is none no message is logged.
   *
   * @param message the message to log
   * @see getLogger() 
   */
  public void log(String message) {

      // The null check is what lets setLogger(null) silence all logging without errors.
      if (logger_ != null) {
	 logger_.log(message, false);
      }
  }


  /**
   * Logs a message with exception trace. Used for exception logging.
   * This method uses the current Logger instance.
   * If there is none no message is logged.
   *
   * @param message the message to log
   * @param e the exception to report
   * @see getLogger() 
   */
  public void log(String message, java.lang.Exception e) {

    if (logger_ != null) {
	 logger_.logException(message, e);
    }
  }


  /**
   * Terminates the server using the specified exit code.
   * From the Unix manual: "only the least significant byte is
   * available to a parent process".  This method is to be used by
   * clients only. 
   *
   * @param exit_code program termination code to pass to the OS.
   * @throws ServerNotActiveException once the system has exit()'ed
   */
  public void exit(int exit_code) throws ServerNotActiveException {

    // The client host is looked up only when there is a logger to receive the message.
    if (logger_ != null) {
	 log("Terminated by "+getClientHostName());
    }

    // An unbind failure is logged but does not stop the exit, so a server whose name is already
    // unbound can still terminate.
    try {
	 // unbinding should not fail, but any failure is logged
	 unbind();
	 } catch (Exception e) {
	    log("Trying to unbind", e);
	 }

    log("Exiting ("+exit_code+")");

    // This does not return; the registry created in the constructor ends with the JVM.
    System.exit(exit_code);
  }


   /**
    * Shuts down an OHSServer. This is the default (no exit status)
    * version of the exit() method.
   * @throws ServerNotActiveException if the server exit()'ed on time!
    */
   public void exit()
	   throws ServerNotActiveException {

   // Exit code 0 tells the parent process that the shutdown was normal.
   exit(0);
   }

   /**
    * Simple ping() for management purposes.
    * Logs a Ping message.
    */
   public void ping()
	   throws ServerNotActiveException {
   
   // The call only logs, so a normal return tells the caller the server is reachable.
   log("Pinged by "+getClientHostName());

   }


   /**
    * Can be used to log when no clients are accessing the server
    * (it is just for information).
    */
   public void unreferenced() {
      // The RMI runtime calls this when no client holds a live reference; it only logs.
      log("No clients are connected");
   }


   /**
    * The server is called: java OHSServer server-name server-port
    * no security manager is installed
    */
   public static void main(String argv[]) {
      String usage = "Usage: ...OHSServer server-name server-port";

      // With fewer than two arguments the usage text is printed and the exit code is 1; extra
      // arguments are ignored.
      if (argv.length < 2) {
      System.out.println(usage);
      System.exit(1);
      }
    
      String name = argv[0];   // server name
      int port = 0;            // server port
    
      try {
	 // A non-numeric port throws NumberFormatException, which the catch below turns into exit code
	 // 1.
	 port = (new Integer(argv[1]));

	 // start the server
	 new OHSServer(name, port, null);

      } catch (Exception e) {
	 // Any parse or startup failure ends the process. After a successful start, main returns, but
	 // the exported server keeps the JVM running.
	 e.printStackTrace();
	 System.exit(1);
      }
   }
}
