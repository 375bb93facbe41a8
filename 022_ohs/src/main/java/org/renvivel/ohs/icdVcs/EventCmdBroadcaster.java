package org.renvivel.ohs.icdVcs;

import java.util.StringTokenizer;

import javax.swing.event.EventListenerList;

import org.apache.log4j.Category;
import org.renvivel.ohs.utilities.TextUtils;
import org.renvivel.vlt.base.Ccs.CcsCommand;
import org.renvivel.vlt.base.Ccs.CcsCommandMonitor;
import org.renvivel.vlt.base.Ccs.CcsDebug;
import org.renvivel.vlt.base.Ccs.CcsErrorReplyEvent;
import org.renvivel.vlt.base.Ccs.CcsException;
import org.renvivel.vlt.base.Ccs.CcsReplyEvent;
import org.renvivel.vlt.base.Ccs.CcsSeqListener;

public class EventCmdBroadcaster extends CcsSeqListener {

   //--
   //-- logger
   //--

   private static Category stdlog_ = Category.getInstance(EventCmdBroadcaster.class.getName());

   //--
   //-- list of objects which want to receive broadcast notices from the EVENT command
   //--

   /**
    * The listeners for EVENT command methods.
    */
   protected EventListenerList listenerList_ = new EventListenerList();

   //--
   //-- constructor
   //--

   /**
    * Constructs a new BOB sequence command listener and executes
    * its initialisation function.
     * @throws CcsException is thrown if a connection problem comes up
    */
   public EventCmdBroadcaster() throws CcsException {
      // The monitor is registered in the constructor, so EVENT methods may be invoked as soon as
      // construction returns.
      super();
      initialise();
   }

   /**
    * Initialises this instance by creating the EVENT monitor and installing
    * this object as listener for EVENT methods invocations.
    */
   protected void initialise() throws CcsException {

      // This monitor is only a local variable; registration relies on the listener being added to
      // it.
      CcsCommandMonitor monitor = new CcsCommandMonitor("EVENT");
      stdlog_.debug("CommandMonitor created for EVENT");

      monitor.addCommandListener(this);
      stdlog_.debug("script listener added");

   }

   //--
   //-- EVENT command methods
   //--

   /**
    * Handles the ObsBlockStatus event notification.
    * @param tclArray A Tcl array of at least 3 elements describing the
    * observation block related to this event; a missing fourth element is
    * passed on as an empty string.
    */
   public void ObsBlockStatus(String tclArray) {

      stdlog_.debug(">>> ObsBlockStatus( \"" + tclArray  + "\" )");
      String[] args = TextUtils.splitTclArray(tclArray);
      // splitTclArray must yield at least three elements, otherwise fireStatusEvent throws
      // ArrayIndexOutOfBoundsException.
      fireStatusEvent(OBSBLK_STATUS_EVENT, args);

   }

   /**
    * Handles the TemplateStatus event notification.
    * @param tclArray A Tcl array of at least 3 elements describing the
    * template related to this event; a missing fourth element is
    * passed on as an empty string.
    */
   public void TemplateStatus(String tclArray) {

      stdlog_.debug(">>> TemplateStatus(" + tclArray + ")");
      String[] args = TextUtils.splitTclArray(tclArray);
      fireStatusEvent(TEMPLATE_STATUS_EVENT, args);

   }

   /**
    * Handles the PAFReady event notification by sending a GetPAF command.
    * @param paramString a space-separated list of four tokens
    */
   public void PAFReady(String paramString) {

      CcsDebug.println(5, "Got PAFReady event: " + paramString);

	   // Exactly four tokens are read; fewer throws NoSuchElementException, which is not caught
	   // here, and extra tokens are ignored.
	   StringTokenizer st = new StringTokenizer(paramString);
	   String scriptName = st.nextToken();
	   String sysName    = st.nextToken();
      String obId       = st.nextToken();
      String obsType    = st.nextToken();

   	try {
   	   // Constructing the command sends it; the reply arrives later through replyReceived, so the
   	   // object is not kept.
   	   new GetPAFCommand(
   	      this,
   	      scriptName,
   	      sysName,
   	      obId,
   	      obsType
   	   );
   	} catch (CcsException se) {
   	   se.printStackTrace();
        CcsDebug.println(5, "PAFReady: Error: " + se);    
   	}
	
   }


   /**
    * Fires a status Event on registered EventCmd listeners by calling the appropriate
    * status handler functions according to the type of event.
    */
   protected void fireStatusEvent(int eventType, String[] args) {
      Object[] listeners = listenerList_.getListenerList();
      // EventListenerList stores pairs of class and listener, so the walk steps by two from the
      // last pair, notifying listeners in reverse order of registration.
      for (int i=listeners.length-2; i>=0; i-=2) {
         if (listeners[i]==EventCmdListener.class) {
            EventCmdListener el = (EventCmdListener)listeners[i+1];
            switch (eventType) {
               case TEMPLATE_STATUS_EVENT:
                  el.TemplateStatus(
                     args[0],
                     args[1],
                     args[2],
                     args.length>=4 ? args[3] : ""
                  );
                  break;
               case OBSBLK_STATUS_EVENT:
                  el.ObsBlockStatus(args[0],
                     args[1],
                     args[2],
                     args.length>=4 ? args[3] : ""
                  );
                  break;
               case GETPAF_EVENT:
                  // GetPAF results come as a single-element array holding the whole concatenated
                  // reply.
                  el.GetPAFResult(args[0]);
                  break;
               default:
            	   
                  stdlog_.debug(
                     "fireStatusEvent: unknown event type: " + eventType
                  );
            }
         }
      } // for
   } // fireStatusEvent

   /**
    * A CcsCommand sending GetPAF and firing a GETPAF_EVENT with the
    * collected reply once the last reply has arrived.
    */
   public static class GetPAFCommand extends CcsCommand {

      private EventCmdBroadcaster broadcaster;
      private StringBuffer reply_;

      public GetPAFCommand(
            final EventCmdBroadcaster parent,
            final String scriptName,
            final String sys,
   		   final String obId,
   		   final String obsType
   		) throws CcsException {

         // The sent text is "GetPAF <obId> <obsType>" addressed to the SCRIPT command of the given
         // process and system.
         super(
            scriptName,
            sys,
            "SCRIPT",
            "GetPAF " + obId + " " + obsType
         );
         broadcaster = parent;
      	this.broadcaster = parent;
         reply_ = new StringBuffer();
      }

      public void replyReceived(
         CcsReplyEvent ccsreplyevent
      ) {
         // Partial replies are accumulated so listeners only ever see the complete text, fired
         // once on the last reply.
         reply_.append(ccsreplyevent.getBuffer());
         if (ccsreplyevent.isLastReply()) {
         	String reply = reply_.toString();
            CcsDebug.println(5, "Final reply on GetPAF in; fire event");
            CcsDebug.println(6, "Final reply is: " + reply);
            broadcaster.fireStatusEvent(GETPAF_EVENT, new String[] { reply });
         } else
            CcsDebug.println(5, "Partial reply on GetPAF");
      }

      /**
       * Error replies are only logged; no event is fired, so listeners get no GetPAF result in
       * that case.
       */
      public void errorReplyReceived(CcsErrorReplyEvent ccserrorreplyevent) {
         CcsDebug.println(
            5,
            "Received error reply on GetPAF: >" +
               ccserrorreplyevent.getBuffer() +
               "<"
         );
      }
   }

   //--
   //-- status events identifiers
   //--

   static final int TEMPLATE_STATUS_EVENT = 1;
   static final int OBSBLK_STATUS_EVENT   = 2;
   static final int GETPAF_EVENT          = 3;


   //--
   //-- methods to register and unregister a tool for notifications
   //--

   /**
    * Adds a listener to be notified of EVENT commands received by the
    * CCS monitor.
    * @param  listener an object ready to be notified of EVENT commands.
    */
   public void addEventCmdListener(EventCmdListener listener) {
      listenerList_.add(EventCmdListener.class, listener);
   }

   /**
    * Removes a listener so that it no longer receives EVENT commands.
    * @param  listener the listener to remove.
    */
   public void removeEventCmdListener(EventCmdListener listener) {
      listenerList_.remove(EventCmdListener.class, listener);
   }

} // class
