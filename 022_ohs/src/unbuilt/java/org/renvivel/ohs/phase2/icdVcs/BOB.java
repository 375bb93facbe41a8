/*
 * Sets up BOB's two broadcasters and wires listeners to them. The constructor sets the CCS
 * application name from the configured server, creates the broadcasters, registers one ScriptCmds
 * directly and through EventCmds, then stores itself as the static instance.
 */
package org.renvivel.ohs.phase2.icdVcs;

import org.renvivel.vlt.base.Ccs.CcsException;
import org.renvivel.vlt.base.Ccs.CcsObject;

/**
 * This is the class that instantiates the broadcasters of BOB.
 */
public class BOB 
{
    private static final String rcsid = 
        "$Id: BOB.java,v 1.2 2003/04/30 07:17:56 jsmith Exp $";


    // Broadcasters

    protected ScriptCmdBroadcaster scriptBroadcaster_;
    protected EventCmdBroadcaster eventBroadcaster_;


    protected static BOB instance_ = null;


    /**
     * Returns null until a BOB has been constructed; each later construction replaces the stored
     * instance.
     */
    public static BOB getInstance() throws CcsException
    {
	return instance_;
    }

    public BOB() throws CcsException
    {

	initialiseCcs();
	createBroadcasters();
	// Must follow createBroadcasters, because the listeners are added to the broadcaster fields it
	// fills.
	createListeners();

	instance_ = this;
    }

    protected void initialiseCcs() throws CcsException
    {


	CcsObject.setAppName( IcdVcsCfg.getCfg().getCCSServer( ) );
    }

    protected void createBroadcasters() throws CcsException
    {

	scriptBroadcaster_ = new ScriptCmdBroadcaster();
	eventBroadcaster_ = new EventCmdBroadcaster();
    }

    protected void createListeners() throws CcsException
    {
	ScriptCmds scriptLnr_ = new ScriptCmds();
	// EventCmds forwards status events to this same ScriptCmds, so both broadcasters reach one
	// handler.
	EventCmds eventLnr_ = new EventCmds( scriptLnr_ );

	scriptBroadcaster_.addScriptCmdListener( scriptLnr_ );
	eventBroadcaster_.addEventCmdListener( eventLnr_ );

    }


    public ScriptCmdBroadcaster getScriptBroadcaster()
    {
	return scriptBroadcaster_;
    }

    public EventCmdBroadcaster getEventBroadcaster()
    {
	return eventBroadcaster_;
    }


}
