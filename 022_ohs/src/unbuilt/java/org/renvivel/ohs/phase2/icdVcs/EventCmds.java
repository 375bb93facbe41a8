package org.renvivel.ohs.phase2.icdVcs;

import org.apache.log4j.Category;
import org.renvivel.vlt.base.Ccs.CcsException;

/**  Holds any shared data between commands,
 *   and handles all the BOB commands and calls
 *   the external interfaces
 *
 *
 */
public class EventCmds implements EventCmdListener
{
    private static final String rcsid = 
        "$Id: EventCmds.java,v 1.6 2003/06/16 07:35:58 mbrown Exp $";
    private static Category stdlog_ = 
        Category.getInstance(EventCmds.class);

    private ScriptCmds scriptLnr_;

    /**
     * All status updates go through this ScriptCmds. BOB passes in the one it also registers for
     * script commands.
     */
    public EventCmds(ScriptCmds lnr) throws CcsException
    {
	scriptLnr_ = lnr;
    }


    /**
     * Logs the event, then blocks until ScriptCmds has applied the OB status on the Swing thread.
     */
    public void ObsBlockStatus(String id, String sender, 
			       String eventType, String status)
    {
	stdlog_.info(sender+" "+id+": "+eventType+" "+status);
	//  set status of OB in OPR
	scriptLnr_.setBusObjStatusFromEventType(eventType, id);

    }

    /**
     * The template number arrives as a string and is passed on unchanged. ScriptCmds parses it and
     * decides whether anything is recorded.
     */
    public void TemplateStatus( java.lang.String id, java.lang.String tsNo, java.lang.String sender, java.lang.String eventType)
    {
	stdlog_.info(tsNo+" "+id+": "+sender+" "+eventType);

	scriptLnr_.setTemplateStatusFromEventType(eventType, id, tsNo);

       
    }









    // not implemented in BOB yet
    public void GetPAFResult(java.lang.String result)
    {
    }
}
