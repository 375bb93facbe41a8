package org.renvivel.ohs.phase2.icdVcs;

import java.util.StringTokenizer;

import javax.swing.event.EventListenerList;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.TextUtils;
import org.renvivel.ohs.phase2.apps.ot.OTAppConfig;
import org.renvivel.ohs.phase2.apps.ot.QueueManager;
import org.renvivel.ohs.phase2.apps.ot.configreport.AuditInterface;
import org.renvivel.vlt.base.Ccs.CcsCommand;
import org.renvivel.vlt.base.Ccs.CcsCommandMonitor;
import org.renvivel.vlt.base.Ccs.CcsDebug;
import org.renvivel.vlt.base.Ccs.CcsErrorReplyEvent;
import org.renvivel.vlt.base.Ccs.CcsException;
import org.renvivel.vlt.base.Ccs.CcsReplyEvent;
import org.renvivel.vlt.base.Ccs.CcsSeqListener;

/**
 * This class handles various commands (events) emerging from the BOB.
 * They include notifications of time-critical status changes
 * etc.
 *
 * EventCmdListeners who register with broadcaster will
 * be notified asynchronously.
 *
 * The class also contains handlers for three time-critical
 * BOB notification events:
 * <UL TYPE="square">
 *   <LI> OBStatus change
 *   <LI> TemplateStatus change
 *   <LI> PAFReady event
 * </UL>
 *
 * <p>
 *
 */
public class EventCmdBroadcaster extends CcsSeqListener {
   private static Logger stdlog_ = Logger.getLogger(EventCmdBroadcaster.class);

   /**
    * The types of the events whose handlers are defined in this class (EVENT class).
    */
   static final int TEMPLATE_STATUS_EVENT = 1;
   /**
    * These codes select the listener method in fireStatusEvent; any other value is only logged as
    * a warning.
    */
   static final int OBSBLK_STATUS_EVENT = 2;
   static final int GETPAF_EVENT = 3;

   /**
    * Since we want to allow multiple handlers (EventHandler objects) for
    * the distinct event types, we use a list (one per type) of all the handlers.
    */
   protected EventListenerList listenerList_ = new EventListenerList();


   /**
    * Constructor -- starts listening for commands (events) from the BOB.
    */
   public EventCmdBroadcaster() throws CcsException {
      initialise();
   }


   /**
    * Start listening for commands (events) from the BOB.
    */
   protected void initialise() throws CcsException {
      // CCS delivers commands on the EVENT channel to public methods of this listener whose names
      // match the command, so the names ObsBlockStatus, TemplateStatus and PAFReady must stay as
      // they are.
      CcsCommandMonitor evtMonitor = new CcsCommandMonitor("EVENT");
      stdlog_.debug("CommandMonitor created for EVENT");

      // Register interest in events.
      evtMonitor.addCommandListener(this);
      stdlog_.debug("script listener added");
   }

   ///////////////////////////////////////////////////////////////////////////
   //                                                                       //
   //              >>> Methods for procesing commands from CCS <<<          //
   //                                                                       //
   ///////////////////////////////////////////////////////////////////////////


  /**
   * Command from the BOB notifying us that the status of an OB has changed.
   * @param msg a Tcl list containing details of a status change if an OB.
   */
  public void ObsBlockStatus(String msg) {
      if (stdlog_.isDebugEnabled()){
         stdlog_.debug(">>> ObsBlockStatus( \"" + msg + "\" )");
      }
      // The raw message is audited before parsing, so a malformed message is still recorded.
      QueueManager.getAudit().record(AuditInterface.AuditCategory.BOB_EVENT_CATEGORY.getName(), msg);


      // fireStatusEvent reads args[0..2], so a list with fewer than three elements raises
      // ArrayIndexOutOfBoundsException.
      String[] args = TextUtils.splitTclArray(msg);
      // Handle the event.
      fireStatusEvent(OBSBLK_STATUS_EVENT, args);
   }


   /**
    * Command notifying us that the status of a template has changed.
    * @param msg a Tcl list containing details of the template status change.
    */
   public void TemplateStatus(String msg) {
      stdlog_.debug(">>> TemplateStatus(" + msg + ")");
      String[] args = TextUtils.splitTclArray(msg);
      QueueManager.getAudit().record(AuditInterface.AuditCategory.BOB_EVENT_CATEGORY.getName(), msg);
      fireStatusEvent(TEMPLATE_STATUS_EVENT, args);
       
   } 


/**
   * Command notifying us that a PAF is ready; a GetPAF command is sent
   * back to fetch it.
   * @param pars - environment, process, path and an extra argument, separated by blanks
   */
   public void PAFReady(String pars) {
      CcsDebug.println(5,"Got PAFReady event: " + pars);

      // Exactly four blank-separated tokens are expected; fewer throws NoSuchElementException, and
      // extra tokens are ignored.
      StringTokenizer st = new StringTokenizer(pars);
      String envName = st.nextToken();
      String procName = st.nextToken();
      String path = st.nextToken();
      String trash = st.nextToken();

      // The command object is not kept; its replies arrive later through replyReceived.
      try {
         // Send the GetPAF command.
         new GetPAFCommand(envName, procName, path, trash);

      } catch (CcsException e) {
         e.printStackTrace();
         CcsDebug.println(5,"PAFReady: Error: " + e);
      }         
   } 



   public class GetPAFCommand extends CcsCommand
   {
      private StringBuffer reply_ = new StringBuffer();

      public  GetPAFCommand(String envName, String procName, String path, String trash)
         throws CcsException 
      {
         // The request goes back on the SCRIPT channel of the given environment and process, for
         // example "GetPAF /a/b.paf x".
         super(envName, procName, "SCRIPT", "GetPAF " + path + " " + trash);
      }

      public void replyReceived(CcsReplyEvent reply)
      {
         // Replies may arrive in several parts; they are concatenated until the last one comes in.
         reply_.append(reply.getBuffer());
         if (reply.isLastReply())
         {
            // Final reply -- process assembled data.
            String fullReply = reply_.toString();

            CcsDebug.println(5,"Final reply on GetPAF in; fire event");
            CcsDebug.println(6,"Final reply is: " + fullReply);
            
            // Handle the event.
            QueueManager.getAudit().record(AuditInterface.AuditCategory.BOB_PAF_CATEGORY.getName(), fullReply);
            // The whole assembled reply is passed on as a single argument.
            fireStatusEvent(GETPAF_EVENT, new String[] {fullReply});
         }
         else
            // Partial reply -- buffers will assemble.  Process when done.
            CcsDebug.println(5,"Partial reply on GetPAF"); 
      }

      public void errorReplyReceived(CcsErrorReplyEvent reply)
      {
         // An error reply is only logged; no event is fired.
         CcsDebug.println(5,"Received error reply on GetPAF: >" + reply.getBuffer() + "<");
      }
   }


   /**
    * Handle a status event.
    *
    * @param eventType the type of status event to be handled.
    * @param args a list of strings which explain the time critical status event to be handled
    */
   protected void fireStatusEvent(int eventType, String[] args) {
      // EventListenerList stores pairs of (class, listener), so the loop steps by two from the end
      // and calls listeners in reverse order of registration.
      Object[] listeners = listenerList_.getListenerList();

      for (int i = listeners.length-2; i>=0; i-=2) {
         if (listeners[i]==EventCmdListener.class) {
            EventCmdListener lnr = (EventCmdListener)listeners[i+1];

            if (eventType == TEMPLATE_STATUS_EVENT)
               lnr.TemplateStatus(args[0], args[1], args[2], (args.length >= 4)? args[3] : "");

            else if (eventType == OBSBLK_STATUS_EVENT)
            {
               String when = "";
               // The BOB timestamp is passed on only when configured; otherwise when is "".
               if ((args.length >= 4) && OTAppConfig.getAppConfig().isEventTimeFromBOB())
                  when = args[3];

               lnr.ObsBlockStatus(args[0], args[1], args[2], when);
            }

            else if (eventType == GETPAF_EVENT)
               lnr.GetPAFResult(args[0]);

            else
              stdlog_.warn("fireStatusEvent: unknown event type: " + eventType);
         }
      }
   }

   /**
    * Allow arbitrary objects to register themselves as
    * listeners for the status event messages.
    *
    * @param lnr the listener to be added.
    */
   public void addEventCmdListener(EventCmdListener lnr) {
      // Adding the same listener twice means it is notified twice.
      listenerList_.add(EventCmdListener.class, lnr);
   }

   /**
    * Allow arbitrary objects to unregister themselves as
    * listeners for the status event messages.
    *
    * @param lnr the listener to be removed.
    */
   public void removeEventCmdListener(EventCmdListener lnr) {
      listenerList_.remove(EventCmdListener.class, lnr);
   }
}
