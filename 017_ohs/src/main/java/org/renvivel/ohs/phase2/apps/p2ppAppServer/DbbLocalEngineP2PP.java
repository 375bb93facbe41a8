package org.renvivel.ohs.phase2.apps.p2ppAppServer;

import java.io.StringWriter;
import java.net.MalformedURLException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.sql.SQLException;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.dbb.rmi.DbbLocalEngine;
import org.renvivel.ohs.core.dbb.rmi.DbbRemoteEngine;

/**
 * DbbLocalEngineP2PP objects are responsible for communication
 * with an application server by forwarding calls to
 * an implementation of DbbRemoteEngine running on the
 * application server.
 *
 * @see org.renvivel.ohs.core.dbb.rmi.DbbRemoteEngine
 * @see org.renvivel.ohs.core.dbb.rmi.DbbRemoteEngineImpl
 */
public class DbbLocalEngineP2PP extends DbbLocalEngine {

    /**
     * Construct this engine with a specific user name.
     *
     * @param usePhase2 True if the phase 2 database should be used by default.
     * @param userName The name of the user associated with this session.
     */
    public DbbLocalEngineP2PP(String userName, boolean usePhase2) {
        super(userName);

        // Fixed at construction. Every factory call then asks for the phase 2 engine when true and
        // the phase 1 engine when false.
        usePhase2_ = usePhase2;
    }

    /**
     * Return a working connection to the remote server.
     *
     * @exception SQLException If there is an error connecting to the database server
     * @exception RemoteException on connection problem.
     */
    protected DbbRemoteEngine factory() throws RemoteException, SQLException, MalformedURLException, NotBoundException {
        // Each call looks up SERVER_URL afresh and asks the server for a new engine. The bound
        // object must implement DbbFactoryP2PP, or the cast throws ClassCastException.
        DbbRemoteEngine engine = null;

        if (usePhase2_) {
            engine = ((DbbFactoryP2PP) Naming.lookup(SERVER_URL)).getPhase2Engine();
        } else {
            engine = ((DbbFactoryP2PP) Naming.lookup(SERVER_URL)).getPhase1Engine();
        }

        stdlog_.info("usePhase2_: " + usePhase2_);
        stdlog_.info("engine: " + engine);
        return engine;
    }

    private static Logger stdlog_ = Logger.getLogger(DbbLocalEngineP2PP.class);
    private final boolean usePhase2_;
    private StringWriter sw_ = new StringWriter();

}
