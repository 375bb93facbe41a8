package org.renvivel.ohs.phase2.icdVcs;

import org.renvivel.vlt.base.Ccs.CcsException;
import org.renvivel.vlt.base.Ccs.CcsObject;

/**
 * The BOB class creates the CCS related listeners and gives access
 * to the <code>ScriptCmdBroadcaster</code> which is used to send commands
 * to the CCS shell.<p>
 *
 * The broadcasters are created first, then the <code>ScriptCmds</code>
 * and the <code>EventCmds</code> listeners are registered with them.<p>
 *
 * All static references to the BOB <em>must</em> use the getInstance()
 * method, which returns the most recently constructed instance.
 *
**/
public class BOB {

    /**
     * This is a Revision Control System ID string which identifies the
     * source file in which the class is defined.
     */
    private static final String rcsid = "$Id: BOB.java,v 1.1 2002/10/07 08:33:10 jdoe Exp $";

    protected ScriptCmdBroadcaster scriptBroadcaster_;

    protected EventCmdBroadcaster eventBroadcaster_;

    protected static BOB instance_ = null;

    /* Constructor */
    public BOB() throws CcsException {

	// createListeners registers with the broadcasters, so it must run after createBroadcasters.
	// The CCS application name is set before either broadcaster creates its command monitor.
	initialiseCcs();
	createBroadcasters();
	createListeners();
	// Save this into the static managed object
	instance_ = this;
    }

    /**
     * Returns null until a constructor has finished, and never creates an instance itself; each
     * new BOB replaces the previous one.
     */
    public static BOB getInstance() throws CcsException {

	// object creation occurs within the constructor
	return instance_;
    }


    /**
     * Initialise the CCS library, and the CCS Objects.
     */
    protected void initialiseCcs() throws CcsException {

	// IcdVcsCfg.setCfg must have been called first, otherwise getCfg returns null and this throws
	// NullPointerException.
	CcsObject.setAppName(IcdVcsCfg.getCfg().getCCSServer());

    }

    protected void createBroadcasters() throws CcsException {
	scriptBroadcaster_ = new ScriptCmdBroadcaster();
	eventBroadcaster_ = new EventCmdBroadcaster();
    }

    protected void createListeners() throws CcsException {
	ScriptCmds scribe = new ScriptCmds();
	// The same ScriptCmds object goes to EventCmds, so observation block status events can update
	// the script listener's state.
	EventCmds scribe2 = new EventCmds(scribe);
	scriptBroadcaster_.addScriptCmdListener(scribe);
	eventBroadcaster_.addEventCmdListener(scribe2);
    }


    public ScriptCmdBroadcaster getScriptBroadcaster() { return scriptBroadcaster_; }

    public EventCmdBroadcaster getEventBroadcaster() { return eventBroadcaster_; }

}
