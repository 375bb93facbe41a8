package org.renvivel.ohs.phase2.apps.ot.icdVcs;

import org.apache.log4j.Logger;
import org.renvivel.ohs.phase2.icdVcs.EventCmdListener;
import org.renvivel.vlt.base.Ccs.CcsCommandMonitor;
import org.renvivel.vlt.base.Ccs.CcsException;

/**
 *
 * Implements the EventCmdListener interface of the ICD CLnT used
 * to process event commands from the dataflow system
 */

public class EventListener implements EventCmdListener {

    private static final String rcsid = "$Id: EventListener.java,v 1.5 2004/04/08 12:09:53 jsmith Exp $";
    private static Logger stdlog_ = Logger.getLogger(EventListener.class);
    private CcsCommandMonitor evtMonitor;
    private ScriptListener scriptLnr_;

    /**
     * Constructor.
     * @throws CcsException *
     */
    public EventListener(ScriptListener scriptLnr) throws CcsException {
        // Only stores the listener; OB and template events are forwarded to it.
        scriptLnr_ = scriptLnr;
    }

    /** 
     * Sets the OB or BOB status from event command message
     * @param id  OB or BOB id
     * @param when time of event
     * @param what  status
     * @param extraInfo  extra comment field
     */
    public void ObsBlockStatus(String id, String when, String what, String extraInfo) {
        // id must be a decimal number. Otherwise new Long throws NumberFormatException and the
        // status is not updated.
        stdlog_.info(when + " " + id + ": " + what + " " + extraInfo);
        //update OB status in the OT GUI
        scriptLnr_.setBusObjStatusFromEventType(new Long(id).longValue(), what);
    }

    /**
     * Updates the template signature execution status.
     * @param id  OB id
     * @param when time of event
     * @param what  status
     * @param extraInfo  template number
     */
    public void TemplateStatus(String id, String when, String what, String extraInfo) {
        // The receiver parses id as an integer and takes its third argument, here when, as the
        // template number.
        stdlog_.info(when + " !!!!!!!!!!!! " + id + ": " + what + " " + extraInfo);
        //need to update ts exec status in the db + GUI
        scriptLnr_.setTemplateStatusFromEventType(extraInfo, id, when);
    }

    /** Ignores the pipeline result*/
    public void GetPAFResult(String reply) {
    }
}
