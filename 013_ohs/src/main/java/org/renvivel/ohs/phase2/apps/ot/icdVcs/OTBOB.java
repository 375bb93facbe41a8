package org.renvivel.ohs.phase2.apps.ot.icdVcs;

import org.renvivel.ohs.phase2.icdVcs.BOB;
import org.renvivel.vlt.base.Ccs.CcsException;

/**
 * Implementation of the 
 * BOB abstract class for the OT.
 */
public class OTBOB extends BOB {

    /**
     * CVS identifier.
     */
    private static final String rcsid =
        "$Id: OTBOB.java,v 1.3 2003/07/03 08:49:49 devuser2 Exp $";

    /**
     * Default constructor.
     */
    public OTBOB() throws CcsException {
        super();
    }

    /**
     * Create listener objects.
     */
    protected void createListeners() throws CcsException {

        // The same ScriptListener instance is given to the EventListener, so OB and template
        // events are handled by the object that also answers script commands.
        ScriptListener scriptLnr = new ScriptListener();
        EventListener eventLnr = new EventListener(scriptLnr);

        // Add listeners to broadcasters.
        scriptBroadcaster_.addScriptCmdListener(scriptLnr);
        eventBroadcaster_.addEventCmdListener(eventLnr);
    }

}
