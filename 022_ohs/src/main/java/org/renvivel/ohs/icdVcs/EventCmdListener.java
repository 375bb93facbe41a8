package org.renvivel.ohs.icdVcs;

import java.util.EventListener;

/**
 * Listener for the status events of OBs and templates broadcast by
 * EventCmdBroadcaster.
 */
public interface EventCmdListener extends EventListener {
   /**
    * Takes care of ObsBlockStatus Events
    * @param obid The obid
    * @param user The user
    * @param stat The status
    * @param tpid  The template id
    */
   public void ObsBlockStatus(String obid, String user, String stat, String tpid);

   /**
    * Takes care of TemplateStatus Events
    * @param stat The status
    * @param obid The obid
    * @param tpid The template id
    * @param msg The message
    */
   public void TemplateStatus(String stat, String obid, String tpid, String msg);

   /**
    * Result of the GetPAF command
    * @param stat  The status
    */
   public void GetPAFResult(String stat);
}
