/*
 * Supplies this database engine's remote engine by looking up a P2PP factory in the RMI registry
 * at the inherited server URL. The factory is then asked for the phase 2 or the phase 1 engine, as
 * chosen at construction.
 */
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

public class DbbLocalEngineP2PP extends DbbLocalEngine {
  private static Logger stdlog_ =
    Logger.getLogger(DbbLocalEngineP2PP.class);
  private final boolean usePhase2_;
  private StringWriter sw_ = new StringWriter();

  public DbbLocalEngineP2PP(String url, boolean usePhase2) {
    super(url);
    usePhase2_ = usePhase2;
  }

  protected DbbRemoteEngine factory() throws RemoteException, SQLException, MalformedURLException, NotBoundException {
    DbbRemoteEngine engine = null;
    // The flag is final, so an instance always asks for the same kind of engine. If the object
    // bound at the URL is not a DbbFactoryP2PP, the cast throws ClassCastException.
    if(usePhase2_) {
      engine = ((DbbFactoryP2PP)Naming.lookup(SERVER_URL))
	.getPhase2Engine();
    } else {
      engine = ((DbbFactoryP2PP)Naming.lookup(SERVER_URL))
	.getPhase1Engine();
    }
    stdlog_.info("usePhase2_: " + usePhase2_);
    stdlog_.info("engine: " + engine);
    return engine;
  }
}
