/*
 * Callback asked for the next observation blocks, returned as text.
 */
package org.renvivel.ohs.vot.ccs;

import java.util.EventListener;

public interface ScriptCommandListener
extends EventListener
{
 public String fetchNextObsBlocks(int numOBs, Boolean isOffline);  
}
