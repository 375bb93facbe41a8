package org.renvivel.ohs.ot.icdVcs;

import org.renvivel.ohs.icdVcs.BOB;
import org.renvivel.vlt.base.Ccs.CcsException;

/**
 * OTBOB is the class that starts and runs the listeners for Script and Event
 * commands. By specializing BOB for OT it is assured that the proper
 * ScriptListener are used.
 * <p>
 *
 */
public class OTBOB extends BOB {
    
    private final static String rcsid = "$Id: OTBOB.java,v 1.4 2002/04/05 13:41:29 devuser Exp $";
    
    
    public OTBOB()throws CcsException{
    }

    /**
     * Creates event and script listeners for OTs.
     */
    protected void createListeners() throws CcsException {
        // The event listener forwards OB status events to this same ScriptListener, so it must
        // exist first.
        ScriptListener scriptLnr = new ScriptListener();
        EventListener eventLnr = new EventListener(scriptLnr);

        scriptBroadcaster_.addScriptCmdListener(scriptLnr);
        
        // Both broadcasters are inherited from BOB and must be set before createListeners runs.
        eventBroadcaster_.addEventCmdListener(eventLnr);

        return;
    }

}
