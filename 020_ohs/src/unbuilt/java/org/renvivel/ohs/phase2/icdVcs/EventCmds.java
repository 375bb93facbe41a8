package org.renvivel.ohs.phase2.icdVcs;

import org.apache.log4j.Logger;
import org.renvivel.vlt.base.Ccs.CcsException;

/**
 * When an event (OBStatus or TemplateStatus) is received from the BOB this listener is called.
 * The events are passed on to the ScriptCmds listener.
 * <p>
 */
public class EventCmds implements EventCmdListener {

   private static Logger stdlog_ = Logger.getLogger(EventCmds.class);
   private ScriptCmds scriptLnr_;

   public EventCmds(ScriptCmds scriptLnr) throws CcsException {
      scriptLnr_ = scriptLnr;

   }


   /**
    * This method is called when the OB status has changed on the VCS.
    * Implementations of this method will update their representation of the status appropriately.
    *
    * @param id the id of the ohs-core.core.BusObj or database value.
    * @param when when the status of the busObject was updated on the VCS.
    * @param what the new status of the busObject.
    * @param extraInfo additional information.
    */
   public void ObsBlockStatus(String id, String when, String what, String extraInfo) {

      stdlog_.debug(when + " " + id + ": " + what + " " + extraInfo);

       // Only what and id are used; the status is applied later on the Swing event thread.
       scriptLnr_.setBusObjStatusFromEventType(what, id);
        
   }

   /**
    * This method is called when a template status is changed on the VCS,
    * and the relevant method that handles this is triggered.
    * @param id the id of the ohs-core.core.BusObj or database value.
    * @param when when the template status was changed on the VCS.
    * @param what the new template status.
    * @param extraInfo additional information.
    */
   public void TemplateStatus(String id, String when, String what, String extraInfo) {
       stdlog_.info(when + " " + id + ": " + what + " " + extraInfo);

       // extraInfo is passed as the event type and when as the template number; the target method
       // ignores them.
       scriptLnr_.setTemplateStatusFromEventType(extraInfo, id, when);

   }

   /**
    * PAF results are ignored by this listener.
    */
   public void GetPAFResult(String reply) { }
}
