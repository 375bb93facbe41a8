package org.renvivel.ohs.phase2.icdVcs;

import java.util.EventListener;

/**
 * BOB SCRIPT command listeners MUST implement this, and
 * be added to the ScriptCmdBroadcaster.
 * They will then be notified of the commands sent to the OT from the BOB on
 * the SCRIPT channel.
 *
 * Currently the following commands are catered for:
 * <UL TYPE="square">
 *    <LI> NextObsBlocks
 * </UL>
 */
public interface ScriptCmdListener extends EventListener {
    /**
 * This is used to tell the BOB that the OT can give it as many OBs as asked for.
 */
   public static final int ALL_AVAILABLE = Integer.MAX_VALUE;


    /**
     * Method to be called when a message is available.
     * This method should be as efficient as possible.
     *  @param numOBs the number of OBs requested by the BOB -- which may
     * be +Infinity.
     * @param isOffline whether the request is an offline one; may be null.
     * @return the String (OBD) for the OB or "" if nothing to send.
     */
    public String NextObsBlocks(int numOBs, Boolean isOffline);

}
