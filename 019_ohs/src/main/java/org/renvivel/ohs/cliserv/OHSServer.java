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
import java.rmi.server.ServerNotActiveException;
import java.rmi.server.UnicastRemoteObject;
import java.rmi.server.Unreferenced;

import org.renvivel.ohs.utilities.Logger;

/**
 ** Template for a generic OHS server.
 **/
public class OHSServer 
    extends UnicastRemoteObject 
    implements 
    OHSServerControl,
    Unreferenced {

   static final private String rcsid = "$Id: OHSServer.java,v 1.13 2003/04/30 06:13:29 jdoe Exp $";

    //
    // private members
    //
    private int rmiPort_;
    private String rmiName_;
    private String rmiURL_;
    private Logger logger_;      
    private Registry registry_;	// local registry created on rmiPort_

    //
    // rmi methods
    //

    public void bind() 
    throws 
	RemoteException, 
	AlreadyBoundException, 
	MalformedURLException, 
	NotBoundException {
	    
	Naming.bind( rmiURL_ , this );
    }
    
    public void rebind() 
    throws 
	RemoteException, 
	AlreadyBoundException, 
	MalformedURLException, 
	NotBoundException {
	    
	Naming.rebind( rmiURL_ , this );
    }

    public void unbind() 
    throws 
	RemoteException, 
	AlreadyBoundException, 
	MalformedURLException, 
	NotBoundException {
	    
	Naming.unbind( rmiURL_ );
    }

    public String getName() {
	return rmiName_;
    }

    public int getPort() {
	return rmiPort_;
    }

    public String getURL() {
	return rmiURL_;
    }

    /**
     ** Computes full RMI URL from the local hostname (or
     ** "localhost" if it cannot be resolved), the port and the name.
     **/

    public static String computeURL( String name, int port ) {
	String hn = "localhost";
	try { hn = InetAddress.getLocalHost().getHostName(); }
	catch ( UnknownHostException x ) { }
	return new StringBuffer()
	    .append( "rmi://" )
	    .append( hn )
	    .append( ':' )
	    .append( port )
	    .append( '/' )
	    .append( name )
	    .toString();
    }

    /**
     ** Returns hostname of current client (as seen by server).
     **/
    public String getClientHostName() {
	String hn = "<unknown hostname>"; 
	try { 
	    // Only valid inside a remote call; outside one getClientHost throws
	    // ServerNotActiveException and the placeholder name is returned.
	    hn = getClientHost(); 
	    // Turns the client's address into a hostname; if the lookup fails, the raw value from
	    // getClientHost is kept.
	    hn = InetAddress.getByName( hn ).getHostName();
	}
	catch ( UnknownHostException x ) { }
	catch ( ServerNotActiveException x ) { }
	return hn;
    }

    public Logger getLogger() {
	return logger_;
    }
	
    public void setLogger( Logger logger ) {
	// The old logger is closed before being replaced, so callers must not keep using it
	// afterwards.
	if ( logger_ != null ) logger_.close();
	logger_ = logger;
    }
	
    public void setLogger( String logName )
    throws IOException {
	if ( logger_ != null ) logger_.close();
	logger_ = new Logger( logName );
    }
	
    /**
     ** Quick logging methods.
     **/
	
    public void log( String message ) {
	// Logging is skipped silently when no logger is set.
	if ( logger_ != null ) {
	    logger_.log( message , false );
	}
    }
	
    public void log( String message, Exception ex ) {
	if ( logger_ != null ) {
	    logger_.logException( message, ex );
	}
    }
    
    /**
     ** Instructs the server to exit. Exit status is
     ** logged.
     **/
    public void exit( int status )
    throws ServerNotActiveException {
	log( "Terminated by " + getClientHostName() );
	try { unbind(); }
	catch ( Exception ex ) { 
	    // Unlike log(), this calls logger_ directly and so requires a non-null logger.
	    logger_.logException( "Trying to unbind", ex );
	}
	log( "Exiting (" + status + ')' );
	// Unbinding first keeps clients from finding a stale entry; the remote caller may see its call
	// fail because the process ends before replying.
	System.exit( status );
    }
	
    public void exit()
    throws ServerNotActiveException {
	exit( 0 );
    }

    /**
     ** Just write something that shows we are alive.
     **/
	
    public void ping()
    throws ServerNotActiveException {
	log( "Pinged by " + getClientHostName() );
    }

    /**
     ** Called when all clients have disconnected.
     **/
	
    public void unreferenced() {
	log( "No clients are connected" );
    }

    /**
     ** Main.
     **/
    public static void main( String args[] ) {
	String usage = "Usage: ...OHSServer server-name server-port";
	if( args.length < 2 ) {
	    System.out.println( usage );
	    System.exit( 1 );
	}
	String servername = args[0];
	int port = 0;
	try {
	    // A non-numeric port or any startup failure prints the stack trace and exits with status
	    // 1.
	    port = new Integer( args[1] ).intValue();
	    // The server stays alive through its RMI export, so main returns while the process keeps
	    // running.
	    new OHSServer( servername, port, null );
	} catch ( Exception ex ) {
	    ex.printStackTrace();
	    System.exit( 1 );
	}
    }

    //
    // constructors
    //

    /**
     ** Clears internal members.
     **/
	
    private final void initialize() {
	logger_ = null;
	registry_ = null;
    }
	
    /**
     ** Constructs and starts a server. Creates also a
     ** local RMI registry on the given port and binds this
     ** server there under its RMI URL.
     ** @param name the name, as in rmi://host:port/name ;
     ** @param port the port of the local RMI registry;
     ** @param logger where this process will report its
     ** state: null to use a default logger.
     **/
	
    public OHSServer( String name, int port, Logger logger )
    throws IOException, AlreadyBoundException, NotBoundException {
	initialize();
	rmiPort_ = port;
	rmiName_ = name;
	rmiURL_ = computeURL( name, port );
	logger_ = ( logger == null ) ? new Logger() : logger;

	log( "Logging started" );

	// creates the local registry where obj refs will be registered
	registry_ = LocateRegistry.createRegistry( port );
	log( "Created local RMI registry on port " + port );

	// bind to registry
	bind();
	log( "Bound as " + getURL() );

	log( "Server started" );
    }

}
