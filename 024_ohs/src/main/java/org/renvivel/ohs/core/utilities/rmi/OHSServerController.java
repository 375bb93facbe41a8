/*
 * Command-line client for RMI servers that implement OHSServerControl. It looks up a server by URL
 * and calls ping or exit on it, or lists the names bound in a registry. main reads a URL and a
 * command, and builds a controller only for ping and terminate. Failures become exit codes: 2 when
 * the registry or the name cannot be reached, 1 for anything else. Results are reported only
 * through log4j debug and error messages.
 */
package org.renvivel.ohs.core.utilities.rmi;

import java.rmi.ConnectException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.UnmarshalException;

import org.apache.log4j.Logger;

/**
 * Process controller for RMI servers. This class allows to remotely invoke the
 * <code>exit</code> on an RMI server, and to check it is running by invoking
 * <code>ping</code>.
 */
public class OHSServerController {
    /**
     * RCS revision identifier
     */
    public static final String rcsid = "$Id: OHSServerController.java,v 1.3 2004/04/08 12:09:51 jdoe Exp $";

    /**
     * Logger for this class
     */
    private static Logger stdlog_ = Logger
            .getLogger(OHSServerController.class);

    /*
     * Attributes
     */
    OHSServerControl server_ = null;

    /**
     * Used only to label log messages; the lookup happens once, in the constructor.
     */
    String url_ = null;

    /*
     * Public methods
     */
    /**
     * Constructor. Look up for the specified server at the specified URL, and
     * creates the control instance.
     * 
     * @exception Exception
     */
    OHSServerController(String url) throws Exception {
        url_ = url;
        // Throws NotBoundException if the name is unknown, or a connection exception if no
        // registry answers at that host and port.
        server_ = (OHSServerControl) Naming.lookup(url_);
    }

    /*
     * RMI methods
     */
    /**
     * Terminates the associated server.
     * 
     * @param status
     *            the exit status for the system
     * @exception Exception
     */
    public void terminate(int status) throws Exception {
        try {
            server_.exit(status);
            // Only reached if exit returns normally.
            stdlog_.debug(url_ + ": terminated with status " + status);
        } catch (UnmarshalException exception) {
            // the server exits before the remote call can return
        }
    }

    /**
     * Pings the server associated to this controller.
     * 
     * @exception Exception
     */
    public void ping() throws Exception {
        // an unreachable server is reported to the caller
        server_.ping();
    }

    /*
     * Static methods
     */
    /**
     * Lists the names bound in the registry.
     * 
     * @param url
     *            the registry URL
     * @exception Exception
     */
    public static void list(String url) throws Exception {
        String list[] = Naming.list(url);

        for (int i = 0; i < list.length; i++) {
            stdlog_.debug(list[i]);
        }
    }

    /**
     * Command line entry: url followed by list, ping or terminate status.
     */
    public static void main(String[] args) {
        // Expects the arguments URL COMMAND [STATUS]; terminate also needs the status in args[2].
        String url = args[0];
        String command = args[1];
        OHSServerController controller = null;

        try {
            if (command.equals("list")) {
                list(url);
            } else if (command.equals("ping")) {
                controller = new OHSServerController(url);
                controller.ping();
            } else if (command.equals("terminate")) {
                // A non-numeric status falls through to the generic handler and exits with code 1.
                Integer bi = new Integer(args[2]);
                int status = bi.intValue();

                controller = new OHSServerController(url);
                controller.terminate(status);
            } else {
                stdlog_.debug(command + ": unknown command.");
                System.exit(1);
            }
        } catch (ConnectException exception) {
            // Raised when nothing answers at the registry's host and port.
            stdlog_.error("Registry: cannot contact: "
                    + exception.getMessage());
            System.exit(2);
        } catch (NotBoundException exception) {
            stdlog_.error(url + ": cannot contact.");
            System.exit(2);
        } catch (Exception exception) {
            stdlog_.error(url + ": " + command + ": exception: "
                    + exception.getMessage());
            exception.printStackTrace();
            System.exit(1);
        }
    }
}
