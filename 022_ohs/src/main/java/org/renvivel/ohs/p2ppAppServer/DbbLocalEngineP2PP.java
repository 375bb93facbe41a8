/*
 * Obtains the remote database engine for this local engine over RMI: factory() looks up the
 * DbbFactoryP2PP bound under SERVER_URL and asks it for either the phase 2 or the phase 1 engine,
 * chosen by the flag fixed at construction, then logs the flag and the engine it got.
 */
package org.renvivel.ohs.p2ppAppServer;

import java.io.StringWriter;
import java.net.MalformedURLException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.sql.SQLException;

import org.apache.log4j.Category;
import org.renvivel.ohs.dbb.rmi.DbbLocalEngine;
import org.renvivel.ohs.dbb.rmi.DbbRemoteEngine;

/**
 * Is specialised to work with the DbbFactoryP2PP factory class.
 *
 * @see DbbLocalEngine
 * @see DbbRemoteEngine
 * @see DbbFactoryP2PP
 */
public class DbbLocalEngineP2PP extends DbbLocalEngine {
    private static Category stdlog_ = Category.getInstance(DbbLocalEngineP2PP.class);
    /**
     * Final, so every factory() call on one instance picks the same phase.
     */
    private final boolean usePhase2_;
    private StringWriter sw_ = new StringWriter();

    /**
     * @param usePhase2 is true if we are using Phase2
     */
    public DbbLocalEngineP2PP(final String url, final boolean usePhase2) {
        super(url);
        usePhase2_ = usePhase2;
    }


    protected DbbRemoteEngine factory() throws RemoteException, SQLException, MalformedURLException, NotBoundException {
        DbbRemoteEngine engine = null;
        // The cast throws ClassCastException if the object bound under SERVER_URL is not a
        // DbbFactoryP2PP; lookup failures surface as the declared RemoteException,
        // MalformedURLException or NotBoundException.
        DbbFactoryP2PP dbbFactory = (DbbFactoryP2PP) Naming.lookup(SERVER_URL);
        if (usePhase2_) {
            engine = dbbFactory.getPhase2Engine();
        } else {
            engine = dbbFactory.getPhase1Engine();
        }
        // Logged only after a successful lookup, so a failed lookup leaves no entry here.
        stdlog_.info("usePhase2_: " + usePhase2_);
        stdlog_.info("engine: " + engine);
        return engine;
    }
}
