package org.renvivel.ohs.phase2.icdVcs;

import javax.swing.event.EventListenerList;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.TextUtils;
import org.renvivel.vlt.base.Ccs.CcsCommandMonitor;
import org.renvivel.vlt.base.Ccs.CcsException;
import org.renvivel.vlt.base.Ccs.CcsSeqListener;

/**
 * This class handles various script commands coming from the BOB, including task requests
 * such as NextObsBlocks.  "SCRIPT" is the default channel.
 *
 * ScripCmdListeners who register with a broadcaster will
 * be notified asynchronously.
 *
 * <p>
 *
 */
public class ScriptCmdBroadcaster extends CcsSeqListener {
   /**
    * Logger for this class.
    */
   private static Logger stdlog_ = Logger.getLogger(ScriptCmdBroadcaster.class);
   /**
    * Since we want to allow multiple handlers (Cmds objects) for
    * the distinct event types, we use a list (one per type) of all the handlers.
    */
   protected EventListenerList listenerList_ = new EventListenerList();

   /**
    * Constructor -- starts listening for commands from the BOB.
    */
   public ScriptCmdBroadcaster() throws CcsException {
      initialise();
   }


   /**
    * Start listening for commands from the BOB.
    */
   protected void initialise() throws CcsException {
      CcsCommandMonitor cmdMonitor = new CcsCommandMonitor("SCRIPT");
      stdlog_.debug("CommandMonitor created for SCRIPT");

      // Register interest in results.
      cmdMonitor.addCommandListener(this);
      stdlog_.debug("cmd listener added");
   }

   ///////////////////////////////////////////////////////////////////////////
   //                                                                       //
   //              >>> Methods for procesing commands from CCS <<<          //
   //                                                                       //
   ///////////////////////////////////////////////////////////////////////////

   /**
    * Command from the BOB requesting an OBD for an Observation Block.
    * The OT cmds will then use this command to access the OB.
    * NOTE This method must return the OBD for the observation block to be used by
    * the BOB.
    * @param msg is a tcl list with the form <tt>{count {offline}}</tt>.
    * @return String OBD for the next ob.
    */
   public String NextObsBlocks(String msg) {
      try {
         Object[] listeners = listenerList_.getListenerList();
         Boolean isOffline = null;
         String[] args = TextUtils.splitTclArray(msg);

         int numOBs;

         try {
            // Only the first element is the count; an empty list throws and falls to the Throwable
            // handler, returning "".
            numOBs = Integer.parseInt(args[0]);
         }
         catch (NumberFormatException e) {
            // This means that the requested count is non-numeric, e.g.
            // "ALL".  Assume this means we can
            // send "infinity" OBs.
            numOBs = ScriptCmdListener.ALL_AVAILABLE;
         }
         if (args.length > 1)
             isOffline = Boolean.valueOf(args[1]);

         // Listeners are asked in reverse registration order, and the first non-empty answer wins,
         // so later listeners have priority.
         for (int i = listeners.length-2; i>=0; i-=2) {
             if (listeners[i] == ScriptCmdListener.class) {
               ScriptCmdListener lnr = (ScriptCmdListener)listeners[i+1];

               // Handle the event.
               String result = lnr.NextObsBlocks(numOBs, isOffline);

               // Assume that the return is null / empty if we don't want
               // to answer the call.
               if ((result != null) && (result.length() > 0)) {
                   // This one handled it ok -- return this answer.
                   return result;
               }
            }
         }

         // No-one was able to answer -- return nothing.
         return "";
      } catch (Throwable t) {
        // Every failure is swallowed so the BOB always gets a reply, "" meaning nothing to send.
        stdlog_.error("error processing event: " + msg, t);
        return "";
      }
   }

   /**
    * Allow arbitrary objects to register themselves as
    * listeners for the status event messages.
    * @param lnr the listener to be added.
    */
   public void addScriptCmdListener(ScriptCmdListener lnr) {
      listenerList_.add(ScriptCmdListener.class, lnr);
   }

   /**
    * Allow arbitrary objects to unregister themselves as
    * listeners for the status event messages.
    * @param lnr the listener to be removed.
    */
   public void removeScriptCmdListener(ScriptCmdListener lnr) {
      listenerList_.remove(ScriptCmdListener.class, lnr);
   }
}
