package org.renvivel.ohs.phase2.icdVcs;

import org.apache.log4j.Category;
import org.renvivel.vlt.base.Ccs.CcsException;

/**
 * Receives OS event notifications and passes OB status changes on to the script command listener.
 */
public class EventCmds implements EventCmdListener
{
    private static final String rcsid = "$Id: EventCmds.java,v 1.1.2.1 2003/02/18 12:27:54 jdoe Exp $";

    private static Category stdlog_ = Category.getInstance(org.renvivel.ohs.phase2.icdVcs.EventCmds.class);
    
    private ScriptCmds scriptLnr_;
    
    /**
     * Creates event command listener.
     * @param scriptLnr - the service's script command listener.
     */
    public EventCmds(ScriptCmds scriptLnr) throws CcsException
    {
        // All OB status events go to this listener, so it must not be null when ObsBlockStatus is
        // called.
        scriptLnr_ = scriptLnr;
    }
    
    
    /**
     * Called when this service receives a status change of an OB.
     * @param id - the ID of the OB in question.
     * @param source - the sender of the state change.
     * @param ev - the event, which is converted into the new status.
     * @param detail - a string detailing what has changed, or an explanation of the
     *      event.
     */
    public void ObsBlockStatus(String id, String source, String ev, String detail)
    {
        stdlog_.info(source + " " + id + ": " + ev + " " + detail);
        // The argument order differs from the event: the event string goes first and the ID
        // second, to match ScriptCmds.setBusObjStatusFromEventType.
        scriptLnr_.setBusObjStatusFromEventType(ev, id);
    }
    
    
    /**
     * Called when the Template Handler reports a new status for a Template object.
     * @param state - the new state of the Template.
     * @param src - Template Handler ID of the object which generated the state change.
     * @param name - the Template Handler's ID of the Template.
     * @param version - the Template File Name of the Template.
     */
    public void TemplateStatus(String state, String src, String name, String version)
    {
        stdlog_.info(src + " " + state + ": " + name + " " + version);
        
        // The status is only logged.
    }

    /**
     * PAF results are ignored.
     */
    public void GetPAFResult(String paf){}
}
