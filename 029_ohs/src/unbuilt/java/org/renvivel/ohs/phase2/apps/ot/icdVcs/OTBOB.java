package org.renvivel.ohs.phase2.apps.ot.icdVcs;

import org.renvivel.ohs.phase2.icdVcs.BOB;
import org.renvivel.vlt.base.Ccs.CcsException;

/**
 * BOB subclass that wires the OT's own script and event listeners to the broadcasters.
 */
public class OTBOB extends BOB {

    private static final String rcsid = "$Id: OTBOB.java,v 1.3 2003/07/03 08:49:49 rroe Exp $";

    /**
     * Constructor.
     * <p>
     * Get all necessary CCS objects and set the default settings.
     */
    public OTBOB()
        throws CcsException {
        super();
    }

    /**
     * Create the scriptListener_ and eventListener_
     * and register the listeners to the broadcasters.
     */
    @Override
    protected void createListeners() throws CcsException {

        // One ScriptListener serves two roles: it receives script commands directly, and it
        // receives status events that the EventListener forwards to it.
        ScriptListener   scriptListener = new ScriptListener();
        EventListener    eventListener  = new EventListener( scriptListener );

        scriptBroadcaster_.addScriptCmdListener( scriptListener );
        eventBroadcaster_.addEventCmdListener( eventListener );

    }
}
