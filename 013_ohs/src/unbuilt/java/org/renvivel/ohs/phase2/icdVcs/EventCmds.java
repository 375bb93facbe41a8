package org.renvivel.ohs.phase2.icdVcs;

import org.apache.log4j.Logger;
import org.renvivel.vlt.base.Ccs.CcsException;

/**
 * Listens for event commands and forwards
 * the OB and template status to the script commands
 */
public class EventCmds implements EventCmdListener {

    /**
     * Holds the file version identifier.
     */
    private static final String rcsid = "$Id: EventCmds.java,v 1.7 2004/04/08 12:09:53 bjones Exp $";

    /**
     * Logging
     */
    private static Logger stdlog_ = Logger.getLogger( EventCmds.class );

    /**
     * Creates a new Event command listener.
     */
    public EventCmds( ScriptCmds scriptLnr ) throws CcsException {
        scriptLnr_ = scriptLnr;
    }


    /**
     * ScriptCmds receiving the status updates.
     */
    private ScriptCmds scriptLnr_;


    public void ObsBlockStatus(String id, String when, String what, String extraInfo) {
        stdlog_.info( when + " " + id + ": " + what + " " + extraInfo );
        // Passes the event's status word and the block id on to ScriptCmds.
        scriptLnr_.setBusObjStatusFromEventType( what, id );
    }

    public void TemplateStatus(String id, String when, String what, String extraInfo) {
        stdlog_.info( when + " " + id + ": " + what + " " + extraInfo );
        // For templates, extraInfo rather than what is passed on as the status, together with the
        // id and the time.
        scriptLnr_.setTemplateStatusFromEventType( extraInfo, id, when );
    }

    public void GetPAFResult(String reply){
        // not needed here
    }
}
