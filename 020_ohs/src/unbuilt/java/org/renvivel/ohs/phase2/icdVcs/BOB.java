package org.renvivel.ohs.phase2.icdVcs;

import org.renvivel.vlt.base.Ccs.CcsException;
import org.renvivel.vlt.base.Ccs.CcsObject;

/**
 * This class takes care of starting the CCS engine and
 * setting up CCSCommandMonitors for the various commands sent to the OT.
 * <p>
 *
 */
public class BOB {

   /**
    * Broadcaster for commands to the SCRIPT command processor.
    */
   protected ScriptCmdBroadcaster scriptBroadcaster_;

   /**
    * Broadcaster for other commands initiated by the BOB.
    */
   protected EventCmdBroadcaster eventBroadcaster_;

   /**
    * The instance of this class. There shall be a single instance of this class.
    */
   protected static BOB instance_ = null;

   /**
    * Return the instance of this class.
    *
    * @return the instance of this class.
    */
   public static BOB getInstance() throws CcsException {

      // Only returns the instance set by the last completed constructor call; it is null until a
      // BOB has been constructed, and never creates one.
      return instance_;
   }


   /**
    * Constructor -- initialize the CCS servers,
    * create broadcasters, listeners etc.
    */
   public BOB()
         throws CcsException {
      // The application name must be set before any command monitor is created, so initialisation
      // must come before the broadcasters.
      initialiseCcs();
      createBroadcasters();
      // Listeners are attached after both broadcasters exist; EventCmds shares the ScriptCmds
      // instance so OB status events reach the same handler.
      createListeners();
      // Assigned last, so a constructor that throws leaves the previous instance in place.
      instance_ = this;
   }


   /**
    * Initialize CCS with a name given in in the configuration.
    */
   protected void initialiseCcs() throws CcsException {
      // Requires IcdVcsCfg.setCfg to have been called first; otherwise getCfg returns null and
      // this throws.
      String serverName = IcdVcsCfg.getCfg().getCCSServer();
      CcsObject.setAppName(serverName);
   }


   /**
    * Create the two types of broadcasters used.
    */
   protected void createBroadcasters() throws CcsException {
      scriptBroadcaster_ = new ScriptCmdBroadcaster();
      eventBroadcaster_ = new EventCmdBroadcaster();
   }


   /**
    * Create the two MsgListeners used by the broadcasters.
    * Attach them to the broadcasters.
    */
   protected void createListeners() throws CcsException {
      ScriptCmds scriptCmds = new ScriptCmds();
      EventCmds eventCmds = new EventCmds(scriptCmds);

      scriptBroadcaster_.addScriptCmdListener(scriptCmds);
      eventBroadcaster_.addEventCmdListener(eventCmds);
   }


   /**
    * Return the broadcaster created to send commands to the BOB.
    *
    * @return the broadcaster created to send commands to the BOB.
    */
   public ScriptCmdBroadcaster getScriptBroadcaster() {
      return scriptBroadcaster_;
   }

   /**
    * Return another broadcaster, used to send event commands to the BOB.
    *
    * @return the broadcaster created to send commands to the BOB.
    */
   public EventCmdBroadcaster getEventBroadcaster() {
      return eventBroadcaster_;
   }
}
