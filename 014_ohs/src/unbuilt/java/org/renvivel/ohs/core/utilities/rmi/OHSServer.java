/*
 * Exposes itself as an RMI remote object under a URL built from this host's name, a port and a
 * service name, and lets remote clients ping it or end its JVM. Constructing an instance exports
 * it through UnicastRemoteObject. startUp must then run to obtain the registry and bind the URL,
 * and createAndStart does both in that order. All instances in one JVM share a single static
 * registry, and each writes its log calls through its own Logger.
 */
package org.renvivel.ohs.core.utilities.rmi;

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

import org.renvivel.ohs.core.utilities.Logger;

/**
   OHSServer is a base class for offering remote RMI services.
*/
public class OHSServer extends UnicastRemoteObject
    implements OHSServerControl, Unreferenced
{

	private static final long serialVersionUID = 1L;
   
    private int rmiPort_;
    private String rmiName_;
    private String rmiURL_;
    private Logger logger_ = null;
    /**
     * Static, so only the first startUp in the JVM creates a registry, on that server's port;
     * later servers reuse it.
     */
    protected static Registry registry_ = null;

    public OHSServer (String name, int port, Logger logger) 
	throws RemoteException 
    {
	rmiPort_ = port;
	rmiName_ = name;
	rmiURL_ = computeURL(name, port);
	// With no logger given, a new Logger is created, so log calls work right after construction.
	logger_ = (logger == null)? new Logger() : logger;
    }

    public static OHSServer createAndStart (String name, int port, Logger logger)
	throws RemoteException, MalformedURLException, AlreadyBoundException, NotBoundException
    {
	OHSServer server = new OHSServer(name, port, logger);
	server.startUp();
	return server;
    }

    public void startUp ()
	throws RemoteException, AlreadyBoundException, MalformedURLException, NotBoundException 
    {
	log("Logging started port: " + rmiPort_);
	if (registry_ == null) {  // the registry is created only once and shared
	    registry_ = getRegistry(rmiPort_);
	}
	log("Created local RMI registry on port " + rmiPort_);
	// Naming.bind fails with AlreadyBoundException when the name is already taken in the registry;
	// rebind replaces the existing binding instead.
	bind();
	log("Bound as "+this.getURL());
	log("Server started");
    }

    protected Registry getRegistry(int port)
	throws RemoteException
    {
	Registry reg = LocateRegistry.createRegistry(port);
	return reg;
    }

    public void bind()
	throws RemoteException, AlreadyBoundException, MalformedURLException, NotBoundException
    {
	Naming.bind(rmiURL_, this);
    }

    public void rebind()
	throws RemoteException, AlreadyBoundException, MalformedURLException, NotBoundException
    {
	Naming.rebind(rmiURL_, this);
    }

    public void unbind()
	throws RemoteException, AlreadyBoundException, MalformedURLException, NotBoundException
    {
	Naming.unbind(rmiURL_);
    }

    public String getName()
    {
	return rmiName_;
    }

    public int getPort()
    {
	return rmiPort_;
    }

    public String getURL()
    {
	return rmiURL_;
    }

    public static String computeURL(String name, int port)
    {
	// Falls back to "localhost" when the local host name cannot be resolved.
	String thishost = "localhost";
	String url = null;
	try {
	    thishost = (InetAddress.getLocalHost()).getHostName();
	} catch (UnknownHostException ex) {
	}
	url = "rmi://" + thishost + ":" + port + "/" + name;
	return url;
    }

    public String getClientHostName()
    {
	// Returned unchanged when the call is not part of a remote invocation or the client address
	// cannot be resolved.
	String host = "<unknown hostname>";
	InetAddress ipadd = null;
	try {
	    host = getClientHost();
	    ipadd = InetAddress.getByName(host);
	    // Reverse lookup, so the log names the client host where a name is available.
	    host = ipadd.getHostName();
	} catch (UnknownHostException ex1) {
	} catch (ServerNotActiveException ex2) {
	}

	return host;
    }

    public Logger getLogger()
    {
	return logger_;
    }

    public void setLogger(Logger l)
    {
	// The previous logger is closed before it is replaced, so holders of the old reference must
	// not keep writing to it.
	if (logger_ != null) logger_.close();
	logger_ = l;
    }

    public void setLogger(String logfile)
	throws IOException
    {
	if (logger_ != null) logger_.close();
	logger_ = new Logger(logfile);
    }

    public void log(String msg)
    {
	if (logger_ != null) logger_.log(msg, false);
    }

    public void log(String msg, Exception e)
    {
	if (logger_ != null) logger_.logException(msg, e);
    }
	
    @Override
    public void exit(int xstat)
	throws ServerNotActiveException
    {
	log("Terminated by "+getClientHostName());
	// A failed unbind is only logged and does not stop the exit.
	try {
	    unbind();
	} catch (Exception ex) {
	    logger_.logException("Trying to unbind", ex);
	}
	log("Exiting ("+xstat+")");
	// Ends the whole JVM, including any other servers that share its registry.
	System.exit(xstat);
    }

    public void exit()
	throws ServerNotActiveException
    {
	exit(0);
    }

    @Override
    public void ping()
	throws ServerNotActiveException
    {
	log("Pinged by "+getClientHostName());
    }

    @Override
    public void unreferenced ()
    {
	// The RMI runtime calls this once no remote client holds a reference to this object.
	log("No clients are connected");
    }

    public static void main(String[] args) 
    {
	int port;
	Integer p;
	String name;
	String msg = "Usage: ...OHSServer server-name server-port";
	// Needs a name and a port; otherwise the program exits with status 1, as it also does when the
	// port cannot be parsed or startup fails.
	if (args.length < 2) {
	    System.out.println(msg);
	    System.exit(1);
	}
	name = args[0];
	try {
	    p = new Integer(args[1]);
	    port = p.intValue();
	    OHSServer.createAndStart(name, port, null);
	} catch (Exception ex) {
	    ex.printStackTrace();
	    System.exit(1);
	}
    }

}
