/*
 * A command-line client that finds a server object in the RMI registry by URL. It can list the
 * registry, ping the server, or ask it to exit with a status. main takes the URL and the command,
 * plus a status for terminate. It turns failures into exit codes: 2 when the registry or the name
 * cannot be reached, 1 otherwise.
 */
package org.renvivel.ohs.core.utilities.rmi;

import java.rmi.ConnectException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.UnmarshalException;

import org.apache.log4j.Logger;

/**
   Send commands etc to a server
*/
public class OHSServerController
{
    public static final String rcsid = "$Id: OHSServerController.java 152213 2013-10-29 09:54:24Z jdoe $";
    
    private static Logger stdlog_ = Logger.getLogger(OHSServerController.class);

    OHSServerControl server_ = null;
    String url_ = null;

    OHSServerController (String ohsServer)
	throws Exception 
    {
	url_ = ohsServer;
	server_ = (OHSServerControl)Naming.lookup(ohsServer);
    }

    public void terminate (int xstat)
	throws Exception
    {
	// Only an UnmarshalException counts as the expected outcome here; any other failure reaches
	// the caller.
	try {
	    server_.exit(xstat);
	    stdlog_.debug(url_+": terminated with status "+xstat);
	} catch (UnmarshalException ex) {
	    // expected since server.exit is terminating the VM
	}
    }
		
    public void ping ()
	throws Exception
    {
	try {
	    server_.ping();
	} catch (Exception ex) {
	    throw ex;
	}
    }

    public static void list (String url)
	throws Exception 
    {
	String l[];
	// Logs each name bound in the registry at the URL, at debug level.
	l = Naming.list(url);
	for (int i=0; i < l.length; ++i) stdlog_.debug(l[i]);
    }

    public static void main(String[] args)
    {
	OHSServerController ctl = null;
	String url = args[0];
	String cmd = args[1];
	try {
	    if (cmd.equals("list")) {
		list(url);
	    } else if (cmd.equals("ping")) {
		ctl = new OHSServerController(url);
		ctl.ping();
	    } else if (cmd.equals("terminate")) {
		// A missing or non-numeric third argument fails here and ends with exit code 1.
		int status = new Integer(args[2]);
		ctl = new OHSServerController(url);
		ctl.terminate(status);
	    } else {
		stdlog_.debug(cmd+": unknown command.");
		System.exit(1);
	    }
	} catch (ConnectException ex1) {
	    stdlog_.error("Registry: cannot contact: "+ex1.getMessage());
	    System.exit(2);
	} catch (NotBoundException ex2) {
	    stdlog_.error(url+": cannot contact.");
	    System.exit(2);
	} catch (Exception ex) {
	    stdlog_.error(url+": "+cmd+": exception: "+ex.getMessage());
	    ex.printStackTrace();
	    System.exit(1);
	}
    }

}
