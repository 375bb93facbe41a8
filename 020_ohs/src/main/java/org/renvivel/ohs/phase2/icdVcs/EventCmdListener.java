package org.renvivel.ohs.phase2.icdVcs;

import java.util.EventListener;

/**
 * BOB EVENT command listeners MUST implement this, and
 * be added to the EventCmdBroadcaster.
 * They will then be notified of the commands sent to the OT from the BOB on
 * the EVENT channel.
 *
 * Currently the following commands are catered for:
 * <UL TYPE="square">
 *    <LI> ObsBlockStatus
 *    <LI> TemplateStatus
 *    <LI> GetPAFEvent
 * </UL>
 */
public interface EventCmdListener extends EventListener {
   /**
    * Method to be called when a message is available.
    * This method should be as efficient as possible.
    *  @param id identification of the message so that the listener can distinguish
    * between multiple sources.
    */
    public void ObsBlockStatus(String id, String when, String what, String extraInfo);

    /**
     * id, when and what receive args[0], args[1] and args[2] of the BOB message in that order.
     */
    public void TemplateStatus(String id, String when, String what, String extraInfo);

    /**
     * Receives the complete reply to a GetPAF command.
     */
    public void GetPAFResult(String reply);

}
