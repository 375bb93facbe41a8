/*
 * Command-line client that, given an RMI URL, lists a registry, pings a server, or tells the
 * server to exit with a status. main chooses the action from its second argument. For ping and
 * terminate it builds an instance whose constructor looks up the remote OHSServerControl once and
 * keeps it in server_ for the call. list works on the registry alone. Failures are logged and
 * turned into exit codes.
 */
package org.renvivel.ohs.cliserv;

import java.rmi.ConnectException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.UnmarshalException;

import org.apache.log4j.Category;

/**
 * A management client for a server that implements the server
 * control interface.
 * It allows to list a registry, and to ping and terminate a remote server.
 *
 */
public class OHSServerController {

  public static final String rcsid =
			  "$Id: OHSServerController.java,v 1.7 2003/04/30 06:13:29 jdoe Exp $";

   /**
    * The logging category is built from the class object, which is resolved by name once and
    * cached in controllerClass. If the class is not found, static initialisation throws
    * NoClassDefFoundError.
    */
   private static Category stdlog_ = 
		 Category.getInstance(
			 ((OHSServerController.controllerClass != null) 
			 ? OHSServerController.controllerClass
			 : (controllerClass =
			    classForName("org.renvivel.ohs.cliserv.OHSServerController"))));

   /**
    * Referece to the server
    */
   OHSServerControl server_ = null;
   /**
    * Lookup URL for the server
    */
   String url_ = null;


   /**
    * Creates a client instance to control the given server.
    *
    * @param url the URL to use in connecting to the inspected server
    */
   OHSServerController(String url)
	   throws Exception {

      url_ = url;

      // Naming.lookup throws when the registry cannot be reached or the name is not bound, so a
      // constructed instance always has server_ set. The cast requires the bound object to
      // implement OHSServerControl.
      server_ = (OHSServerControl )Naming.lookup(url);
      // if lookup() does not fail we're ok (otherwise an exception is thrown)
   }


   /**
    * Terminates the server.
    *
    * @param status the exit(status) termination code
    */
   public void terminate(int status)
	   throws Exception {


      // An UnmarshalException from exit is ignored. In that case terminate returns normally and
      // the debug line is not logged; any other exception reaches the caller.
      try {
	 server_.exit(status);
	 stdlog_.debug(url_+": terminated with status "+status);
      } catch (UnmarshalException e) {
	 // this is a strange exception, called on unfinished reference calls
      }
   }


   /**
    * Pings the server.
    */
   public void ping()
	   throws Exception {

   try {
      // Any exception from ping reaches the caller; main turns it into exit code 1, or 2 for
      // ConnectException or NotBoundException.
      server_.ping();
   } catch (Exception e) {
      throw e;
   }

   }


   /**
    * Lists the registry content.
    *
    * @param url the URL to inspect (usually just the basic host name
    * without port or binding name)
    */
   public static void list(String url)
	   throws Exception {

   // Logs each bound name at debug level; an empty registry logs nothing.
   String l[] = Naming.list(url);
   for (int i=0; i<l.length; i++) {
      stdlog_.debug(l[i]);
   }

   }


   /**
    * The client main entry point. url and command are to be
    * specified from the client.
    */
   public static void main(String argv[]) {
      String url = null;
      String command = null;
      Object err = null;

      // Expects the URL and the command as the first two arguments. terminate also reads a third,
      // which must parse as an int; otherwise the exception handler below exits with code 1.
      url = argv[0];
      command = argv[1];
      try {
	 if (command.equals("list")) {
	    list(url);
	 } else if (command.equals("ping")) {
	    OHSServerController smc = new OHSServerController(url);
	    smc.ping();
	 } else if (command.equals("terminate")) {
	    int status = (new Integer(argv[2])).intValue();
	    OHSServerController smc = new OHSServerController(url);
	    smc.terminate(status);
	 } else {
	   // An unknown command is logged only at debug level and exits with code 1.
	   stdlog_.debug(command+": unknown command.");
	   System.exit(1);
	 }
      } catch (ConnectException e) {
	 stdlog_.error("Registry: cannot contact: "+e.getMessage());
	 System.exit(2);
      } catch (NotBoundException e) {
	 stdlog_.error(url+": cannot contact.");
	 System.exit(2);
      }
      catch (Exception e) {
	 stdlog_.error(url+": "+command+": exception: "+e.getMessage());
	 e.printStackTrace();
	 System.exit(1);
      }
   }


   static Class controllerClass;
   static Class classForName(String className)
	   throws NoClassDefFoundError { 
      try {
	 // Turns a ClassNotFoundException into a NoClassDefFoundError that carries the same message.
	 return(Class.forName(className));
      } catch(ClassNotFoundException e) {
	 throw new NoClassDefFoundError(e.getMessage());
      }
   }
}
