package org.renvivel.ohs.phase2.icdVcs;

import org.apache.log4j.Logger;
import org.renvivel.vlt.base.Ccs.CcsException;

/**
 * Implementation of the EVENT command listener interface.
 */

public class EventCmds implements EventCmdListener {
    
    private final static String rcsid = "$Id: EventCmds.java,v 1.7.14.1 2007-10-24 12:36:34 devuser2 Exp $";

    private static Logger stdlog_ = Logger.getLogger(EventCmds.class);
    /**
     * Reference to the script gateway.
     */
    private ScriptCmds scriptLnr_;

    /**
     * Constructor
     *
     * @param scriptLnr the instance of the script listener that performs the actions
     */
    public EventCmds(ScriptCmds scriptLnr)
    throws CcsException {

    scriptLnr_ = scriptLnr;

    }
    //***********************************
    //     Events command callbacks.
    //***********************************


    /**
      Executed when an observation block status event is received.

      @param id id of the business object.
      @param when time of the event.
      @param what the event type.
      @param extraInfo additional event information.
      */
    public void ObsBlockStatus(String id, String when, String what, String extraInfo) {
   
        
        // Update the business object status from the event.
        stdlog_.debug(when+" "+id+": "+what+" "+extraInfo);
        
        // Only the event type and the id are used; when and extraInfo are only logged.
        scriptLnr_.setBusObjStatusFromEventType(what, id);
        
        
    }



       /**
      Executed when a template status event is received.

      @param id id of the business object.
      @param when time of the event.
      @param what the event type.
      @param extraInfo additional event information.
      */
    public void TemplateStatus(String id, String when, String what, String extraInfo) {
        // DEBUG should not be INFO too verboses
        stdlog_.info(when+" "+id+": "+what+" "+extraInfo);
        // For templates the status comes from extraInfo rather than what, unlike ObsBlockStatus.
        scriptLnr_.setTemplateStatusFromEventType(extraInfo, id, when);
       
    }


    /**
      Executed when a reply has been received from the PAF.
      */
    public void GetPAFResult(String reply) {
       
    }

}
