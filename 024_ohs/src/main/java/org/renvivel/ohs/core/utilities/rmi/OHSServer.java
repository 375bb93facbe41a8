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
import java.rmi.server.RemoteServer;
import java.rmi.server.ServerNotActiveException;
import java.rmi.server.UnicastRemoteObject;
import java.rmi.server.Unreferenced;

import org.renvivel.ohs.core.utilities.Logger;

/**
 * Generic OHS RMI server. It offers basic logging functionality, hooks for
 * custom logger, exit, ping plus notification when no client references it.
 * Messages are written to the Logger if one is available.
 */
public class OHSServer extends UnicastRemoteObject implements
        OHSServerControl, Unreferenced {
    /*
     * Attributes
     */
    /**
     * RCS revision identifier
     */
    private static final String rcsid = "$Id: OHSServer.java,v 1.5 2004/03/17 09:25:29 asmith Exp $";
    /**
     * The same port is used to create the registry and is written into the binding URL.
     */
    private int rmiPort_;

    private String rmiName_;

    /**
     * Computed once in the constructor. If the local host name cannot be resolved, the URL uses
     * localhost.
     */
    private String rmiURL_;

    private Logger logger_ = null;

    /**
     * Static, so only the first server built in this JVM creates a registry, on its own port.
     * Later instances reuse that registry whatever port they were given.
     */
    protected static Registry registry_ = null;

    /*
     * Constructor
     */
    /**
     * Constructor. Creates an RMI registry if none has been created yet in
     * this virtual machine and binds the server to it. Uses the specified
     * Logger object to handle logging (a null reference means a new default
     * Logger object is created). Registers the server with the URL computed
     * for the local host.
     */
    public OHSServer(String rmiName, int rmiPort, Logger logger)
            throws IOException, AlreadyBoundException, NotBoundException {
        rmiPort_ = rmiPort;
        rmiName_ = rmiName;
        // computeURL never throws: an unknown host falls back to localhost, so construction
        // continues without name resolution.
        rmiURL_ = computeURL(rmiName_, rmiPort_);

        // A null argument is replaced here so that the constructor's own log calls always have a
        // logger to write to.
        logger_ = (logger != null) ? logger : new Logger();
        log("Logging started port: " + rmiPort);

        // If a registry reference is not available, get one.
        if (registry_ == null)
            registry_ = getRegistry(rmiPort);

        log("Created local RMI registry on port " + rmiPort);

        // bind the server to the registry
        bind();
        log("Bound as " + getURL());

        log("Server started");
    }

    /**
     * Starts the server for a subclass that calls it after construction: the
     * constructor has already created the registry and bound the server, so
     * this binds it again under its URL (replacing the binding).
     */
    public void startUp() throws RemoteException, AlreadyBoundException,
            MalformedURLException, NotBoundException {
        // Uses rebind rather than bind because the constructor already bound this name, and a
        // second Naming.bind would throw AlreadyBoundException.
        rebind();
        log("Server started");
    }

    /*
     * Registry methods
     */
    /**
     * Creates a registry on the given port.
     * 
     * @param port
     *            the desired socket port
     * 
     * @return the registry reference
     */
    protected Registry getRegistry(int port) throws RemoteException {
        Registry registry;
        // Starts a new registry in this JVM on the given port and throws RemoteException if it
        // cannot be exported. The method is protected so a subclass can override how the registry
        // is obtained.
        registry = LocateRegistry.createRegistry(port);

        return registry;
    }

    /**
     * Binds the current server instance to the local registry, storing the
     * instance with the specified URL.
     * 
     * @exception RemoteException
     *                remote invocation failed
     * @exception AlreadyBoundException
     *                another object is registered with the target registry
     * @exception MalformedURLException
     *                URL is malformed
     * @exception NotBoundException
     */
    public void bind() throws RemoteException, AlreadyBoundException,
            MalformedURLException, NotBoundException {
        // Throws AlreadyBoundException if any object, this one included, already holds the name in
        // the registry.
        Naming.bind(rmiURL_, this);
    }

    /**
     * Rebinds the current server instance to the local registry, storing the
     * instance with the specified URL. This is allowed to replace an existing
     * binding.
     * 
     * @exception RemoteException
     *                remote invocation failed
     * @exception AlreadyBoundException
     *                another object is registered with the target registry
     * @exception MalformedURLException
     *                URL is malformed
     * @exception NotBoundException
     */
    public void rebind() throws RemoteException, AlreadyBoundException,
            MalformedURLException, NotBoundException {
        // Replaces whatever is bound under the name, without raising an error.
        Naming.rebind(rmiURL_, this);
    }

    /**
     * If the current server instance is bound to an existing registry, then
     * unbind.
     * 
     * @exception RemoteException
     *                remote invocation failed
     * @exception AlreadyBoundException
     *                another object is registered with the target registry
     * @exception MalformedURLException
     *                URL is malformed
     * @exception NotBoundException
     */
    public void unbind() throws RemoteException, AlreadyBoundException,
            MalformedURLException, NotBoundException {
        // Throws NotBoundException if nothing is bound under the name, for example after an
        // earlier unbind.
        Naming.unbind(rmiURL_);
    }

    /*
     * Property methods
     */
    /**
     * Property method.
     * 
     * @return the server name
     */
    public String getName() {
        return rmiName_;
    }

    /**
     * Property method.
     * 
     * @return the port where it will be contacted
     */
    public int getPort() {
        return rmiPort_;
    }

    /**
     * Property method.
     * 
     * @return the URL where it will be contacted
     */
    public String getURL() {
        return rmiURL_;
    }

    /**
     * Properly formats an URL for the localhost with the specified port
     * number.
     * 
     * @param name
     *            the name of the server
     * @param port
     *            the port used by the server
     * 
     * @return the URL of the server (to register it with the registry)
     */
    static public String computeURL(String name, int port) {
        // Kept as the host name whenever the local host lookup fails.
        String hostname = "localhost";
        InetAddress addr = null;

        // compute hostname
        try {
            addr = InetAddress.getLocalHost();
            hostname = addr.getHostName();
        } catch (UnknownHostException e) {
        }

        // Construct the URL
        return "rmi://" + hostname + ":" + port + "/" + name;
    }

    /**
     * Property method.
     * 
     * @return the name of the client host
     */
    public String getClientHostName() {
        String hostname = "<unknown hostname>";
        InetAddress addr = null;

        try {
            // getClientHost works only on a thread serving a remote call; anywhere else it throws
            // ServerNotActiveException and the placeholder is returned. The address is then
            // resolved and looked up again to turn a numeric address into a name. If that lookup
            // fails, hostname still holds the raw value returned by getClientHost.
            hostname = RemoteServer.getClientHost();
            addr = InetAddress.getByName(hostname);
            hostname = addr.getHostName();
        } catch (UnknownHostException e) {
        } catch (ServerNotActiveException e) {
        }

        return hostname;
    }

    /*
     * Logging methods
     */
    /**
     * Property method.
     * 
     * @return the current Logger object
     */
    public Logger getLogger() {
        return logger_;
    }

    /**
     * Property method.
     * 
     * @param logger
     *            the new Logger object
     */
    public void setLogger(Logger logger) {
        // The old logger is closed before it is replaced. Passing null turns logging off, because
        // log() then does nothing.
        if (logger_ != null)
            logger_.close();
        logger_ = logger;
    }

    /**
     * Property method. Creates a new Logger object on the specified file name.
     * 
     * @param lgname
     *            the file name
     */
    public void setLogger(String lgname) throws IOException {
        if (logger_ != null) {
            logger_.close();
        }

        logger_ = new Logger(lgname);
    }

    /**
     * Logs a message.
     * 
     * @param message
     *            the message to be logged
     * 
     * @see Logger.log
     */
    public void log(String message) {
        // This null check lets setLogger(null) turn logging off without breaking any caller.
        if (logger_ != null) {
            logger_.log(message, false);
        }
    }

    /**
     * Logs an error message and an exception.
     * 
     * @param message
     *            the message to be logged
     * @param exception
     *            the exception to be logged
     * 
     * @see Logger.logException
     */
    public void log(String message, Exception exception) {
        if (logger_ != null) {
            logger_.logException(message, exception);
        }
    }

    /*
     * Management (exit, ping)
     */
    /**
     * Unbinds from the local registry and exits the virtual machine.
     * 
     * @param status
     *            exit status code
     * 
     * @exception ServerNotActiveException
     *                cannot communicate with the client
     */
    public void exit(int status) throws ServerNotActiveException {
        // exit runs inside the client's remote call, so the calling host can be named here.
        log("Terminated by " + getClientHostName());

        try {
            // A failed unbind is only logged, so the JVM still exits.
            unbind();
        } catch (Exception exception) {
            logger_.logException("Trying to unbind", exception);
        }

        log("Exiting (" + status + ")");
        // The JVM ends before the remote call can return, so the client does not get a normal
        // reply. OHSServerController.terminate ignores UnmarshalException for this reason.
        System.exit(status);
    }

    /**
     * Unbinds and exits the virtual machine with exit status 0.
     * 
     * @exception ServerNotActiveException
     *                cannot communicate with the client
     */
    public void exit() throws ServerNotActiveException {
        exit(0);
    }

    /**
     * Logs a ping request from a client.
     * 
     * @exception ServerNotActiveException
     *                cannot communicate with the client
     */
    public void ping() throws ServerNotActiveException {
        log("Pinged by " + getClientHostName());
    }

    /*
     * Unreferenced interface methods
     */
    /**
     * Logs when all clients unreference this server.
     */
    public void unreferenced() {
        // Called by the RMI runtime when no client holds a remote reference. It only logs, and the
        // server keeps running.
        log("No clients are connected");
    }

    /*
     * Main method
     */
    /**
     * Main method. Run it from the command line with the server name and port
     * number as arguments.
     */
    static public void main(String[] args) {
        String error = "Usage: ...OHSServer server-name server-port";

        // Both the name and the port are required; otherwise usage is printed and the process
        // exits with code 1.
        if (args.length < 2) {
            System.out.println(error);
            System.exit(1);
        }

        String name = args[0];
        int port = 0;

        try {
            // Convert the second argument to an integer
            Integer bi = new Integer(args[1]);
            port = bi.intValue();

            // The reference is not kept. The exported remote object and its registry keep the
            // process running after main returns.
            new OHSServer(name, port, null);
        } catch (Exception exception) {
            exception.printStackTrace();
            System.exit(1);
        }
    }
}
