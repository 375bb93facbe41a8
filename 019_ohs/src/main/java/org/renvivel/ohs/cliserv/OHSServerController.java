/*
 * Command-line client that reaches an OHS server over RMI and drives its control interface. main
 * takes a URL and a command: list logs the names bound in a registry, while ping and terminate
 * look up the server stub in the constructor and forward the call through server_. Output and
 * errors go to a log4j category. Failures end the process with exit status 2 when the registry or
 * the name cannot be reached, and 1 otherwise.
 */
package org.renvivel.ohs.cliserv;

import java.rmi.ConnectException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.UnmarshalException;

import org.apache.log4j.Category;

/**
 ** This intermediary sort class permits to call methods
 ** specific of server objects (such as <code>OHSServer</code>).
 **/
public class OHSServerController {
	
   static final public String rcsid = "$Id: OHSServerController.java,v 1.7 2003/04/30 06:13:29 jdoe Exp $";

    private static Category stdlog_ ;
    static {
	stdlog_ = Category.getInstance( OHSServerController.class ) ; 
    }

    OHSServerControl server_;
    String url_;

    
    /**
     * Asks the remote server to exit with the given status. A server such as OHSServer calls
     * System.exit while it is still handling the call, so the reply may not come back intact. An
     * UnmarshalException is therefore swallowed, and in that case the debug line is skipped.
     */
    public void terminate( int status )
    throws Exception {
	try {
	    server_.exit( status );
	    stdlog_.debug( url_ + ": terminated with status " + status );
	} catch ( UnmarshalException ex ) { ; }
    }

    public void ping()
    throws Exception {
	try {
	    server_.ping();
	} catch ( Exception ex ) { throw ex; }
    }

    /**
     * Naming.list returns the names bound in the registry at url, and each one is logged at debug
     * level.
     */
    public static void list( String url )
    throws Exception {
	String names[] = Naming.list( url );
	int i;
	for ( i = 0; i < names.length; ++i ) {
	    stdlog_.debug( names[i] );
	}
    }

    /**
     * Expects args[0] as the URL and args[1] as the command; terminate also reads its exit status
     * from args[2]. The initial 99 is replaced by that parsed value before it is used.
     */
    public static void main( String args[] ) {
	OHSServerController cntrl = null;
	int status = 99;
	String url = args[0];
	String cmd = args[1];
	try { 
	    if ( cmd.equals( "list" ) ) {
		list( url );
	    }
	    else if ( cmd.equals( "ping" ) ) {
		cntrl = new OHSServerController( url );
		cntrl.ping();
	    }
	    else if ( cmd.equals( "terminate" ) ) {
		status = new Integer( args[2] ).intValue();
		cntrl = new OHSServerController( url );
		cntrl.terminate( status );
	    }
	    else {
		stdlog_.debug( cmd + ": unknown command." );
		System.exit( 1 );
	    }
	}
	catch ( ConnectException ex ) {
	    // A ConnectException means the registry itself could not be reached, as opposed to a name
	    // missing from it.
	    stdlog_.error( "Registry: cannot contact: "
		+ ex.getMessage() );
	    System.exit( 2 );
	}
	catch ( NotBoundException ex ) {
	    stdlog_.error( url + ": cannot contact." );
	    System.exit( 2 );
	}
	catch ( Exception ex ) {
	    stdlog_.error( url + ": " + cmd + ": "
		+ "exception: " 
		+ ex.getMessage() );
	    ex.printStackTrace();
	    System.exit( 1 );
	}
    }

     //
    // private functions
    // 

    private final void initialize() {
	server_ = null;
	url_ = null;
    }

    //
    // constructors
    //
    
    OHSServerController( String url )
    throws Exception {
	initialize();
	this.url_ = url;
	// The lookup happens at construction, so a name that is not bound surfaces as
	// NotBoundException here, and main reports it with status 2.
	server_ = (OHSServerControl) Naming.lookup( url );
    }

}
