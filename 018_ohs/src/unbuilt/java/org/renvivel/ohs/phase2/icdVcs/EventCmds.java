package org.renvivel.ohs.phase2.icdVcs;

import org.apache.log4j.Category;
import org.renvivel.vlt.base.Ccs.CcsException;

/**
 * This is the listener which deals with event commands from CCS.
 *
**/
public class EventCmds implements EventCmdListener {

    private static final String rcsid = "$Id: EventCmds.java,v 1.1 2002/10/07 08:33:12 jdoe Exp $";

    private static Category stdlog_ = Category.getInstance(EventCmds.class);

    /**
     * This is the ScriptCmds object that BOB also registers with the script broadcaster, so both
     * see the same state.
     */
    private ScriptCmds scriptLnr_;

    public EventCmds( ScriptCmds lnr ) throws CcsException {
	scriptLnr_ = lnr;
    }

    public void TemplateStatus( String procedureId, String subsystemId,
				String operation, String value) {
	// Report event to user in stdout when debugging
	stdlog_.info(subsystemId + " " + procedureId + ": " + operation + " " + value);
    }

    public void ObsBlockStatus( String procedureId, String subsystemId,
				String operation, String value) {
	// Report event to user in stdout when debugging
	stdlog_.info(subsystemId + " " + procedureId + ": " + operation + " " + value);

	// update status of the current object
	scriptLnr_.setBusObjStatusFromEventType(operation);
    }

    /**
     * GetPAF results are accepted and discarded by this listener.
     */
    public void GetPAFResult( String value )  {
    }
}
