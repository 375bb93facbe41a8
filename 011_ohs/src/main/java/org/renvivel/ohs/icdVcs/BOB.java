/*
 * Sets up the command plumbing in the constructor, in a fixed order. It sets the CCS application
 * name from the configured server, then creates a script-command broadcaster and an event-command
 * broadcaster. Next it attaches a ScriptCmds listener and an EventCmds listener, the latter built
 * around the same ScriptCmds. Finally it publishes itself as the static instance. getInstance
 * returns null until a constructor has finished.
 */
package org.renvivel.ohs.icdVcs;

import org.renvivel.vlt.base.Ccs.CcsException;
import org.renvivel.vlt.base.Ccs.CcsObject;

public class BOB 
{
   private static final String rcsid = "$Id: BOB.java,v 1.30 2002/06/03 12:43:01 devuser Exp $";

   protected ScriptCmdBroadcaster   scriptBroadcaster_;
   protected EventCmdBroadcaster    eventBroadcaster_;
	
   public static BOB getInstance() throws CcsException
   {
      return instance_;
   }

   public BOB() throws CcsException
   {          
      // IcdVcsCfg.setCfg must already have been called, because initialiseCcs dereferences
      // getCfg(), which is null until set.
      initialiseCcs();
      createBroadcasters();
      // Must follow createBroadcasters, since the listeners are attached to the broadcaster fields
      // it fills.
      createListeners();
      instance_ = this;
   }

   protected static BOB instance_ = null;
	
   protected void initialiseCcs() throws CcsException
   {
      CcsObject.setAppName(IcdVcsCfg.getCfg().getCCSServer());
   }
	
   protected void createBroadcasters() throws CcsException
   {
      scriptBroadcaster_ = new ScriptCmdBroadcaster();
      eventBroadcaster_ = new EventCmdBroadcaster();
   }
	
   protected void createListeners() throws CcsException
   {
      ScriptCmds scriptCmds = new ScriptCmds();
      EventCmds eventCmds = new EventCmds(scriptCmds);
      scriptBroadcaster_.addScriptCmdListener(scriptCmds);
      eventBroadcaster_.addEventCmdListener(eventCmds);
   }
	
   public ScriptCmdBroadcaster getScriptBroadcaster()
   {
      return scriptBroadcaster_;
   }
	
   public EventCmdBroadcaster getEventBroadcaster()
   {
      return eventBroadcaster_;
   }
}
