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
 * Derived class of DbbLocalEngine that obtains either the Phase 1 or the
 * Phase 2 engine from the DbbFactoryP2PP bound at the server URL and gives
 * it to the DbbLocalEngine base class to manage it.
 */
public class DbbLocalEngineP2PP extends DbbLocalEngine
{
	private static Logger stdlog_ = Logger.getLogger(
		DbbLocalEngineP2PP.class);

	/**
	 * Chosen once at construction; every engine this object creates is for the same phase.
	 */
	private final boolean usePhase2_;	// false ==> Phase 1, true ==> Phase 2.

	private StringWriter sw_ = new StringWriter();


	/**
	 * Constructor.
	 * <ul>
	 * <li>usePhase2: Invoke the Phase 2 Engine if true, else the Phase 1 Engine.</li>
	 * </ul>
	 */
	public DbbLocalEngineP2PP(String url, boolean usePhase2)
	{
		super(url);
		usePhase2_ = usePhase2;
	}

	/**
	 * Create the DbbRemoteEngine as needed by this client. In this case
	 * the phase depends on what the client wanted.
	 */
	@Override
	protected DbbRemoteEngine factory()
		throws RemoteException,
			   SQLException,
			   MalformedURLException,
			   NotBoundException
	{
		// Looks up SERVER_URL again on each call. The bound object must implement DbbFactoryP2PP,
		// or the cast fails with ClassCastException.
		DbbRemoteEngine engine = null;
		if(usePhase2_)
		{
			engine = ((DbbFactoryP2PP)(Naming.lookup(SERVER_URL))).getPhase2Engine();
		}
		else
		{
			engine = ((DbbFactoryP2PP)(Naming.lookup(SERVER_URL))).getPhase1Engine();
		}

		// Logs which phase was requested and the engine's string form, to trace which engine a
		// client received.
		stdlog_.info("usePhase2_: " + usePhase2_);
		stdlog_.info("engine: " + engine);
		return engine;

   }
}
