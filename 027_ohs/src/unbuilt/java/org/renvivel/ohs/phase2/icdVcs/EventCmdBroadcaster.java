package org.renvivel.ohs.phase2.icdVcs;

import java.util.StringTokenizer;

import javax.swing.event.EventListenerList;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.TextUtils;
import org.renvivel.vlt.base.Ccs.CcsCommand;
import org.renvivel.vlt.base.Ccs.CcsCommandMonitor;
import org.renvivel.vlt.base.Ccs.CcsDebug;
import org.renvivel.vlt.base.Ccs.CcsErrorReplyEvent;
import org.renvivel.vlt.base.Ccs.CcsException;
import org.renvivel.vlt.base.Ccs.CcsReplyEvent;
import org.renvivel.vlt.base.Ccs.CcsSeqListener;

/**
 * EventCmdBroadcaster is used to receive and broadcast the EVENT commands received from the telescope.
 * 
 */

public class EventCmdBroadcaster extends CcsSeqListener {
    
    private static Logger stdlog_ = Logger.getLogger( EventCmdBroadcaster.class );
    
	  
	 
	  
	  // status events types to be fired (different signatures)
	  static final int TEMPLATE_STATUS_EVENT = 1;
	  static final int OBSBLK_STATUS_EVENT = 2;
	  static final int GETPAF_EVENT = 3;
	  

      protected EventListenerList listenerList_ = new EventListenerList();

    /**
     * Constructor.  It subscribes to the EVENT channel (via CCS Java) and 
     * creates a new EventCmdBroadcaster
     */
    public EventCmdBroadcaster()
    throws CcsException {

        initialise();
    }
       
   //********** METHODS 
    /**
     * Initialise the EventCmdBroadcaster.
     * Creates a new CCS EVENT command monitor.
     */
    protected void initialise()
    throws CcsException
    {
        CcsCommandMonitor evtMonitor = new CcsCommandMonitor("EVENT");
        stdlog_.debug("CommandMonitor created for EVENT");

       
        evtMonitor.addCommandListener(this);
        stdlog_.debug("script listener added");
        
    }
    
	public void ObsBlockStatus(String msg){
		stdlog_.debug(">>> ObsBlockStatus( \"" +msg+"\" )");
        String[] args = TextUtils.splitTclArray(msg);
        fireStatusEvent(OBSBLK_STATUS_EVENT, args);
        
	}
	
	
    public void TemplateStatus( String msg){
      stdlog_.debug(">>> TemplateStatus(" + msg + ")");
      String[] args = TextUtils.splitTclArray(msg);      
      fireStatusEvent(TEMPLATE_STATUS_EVENT, args);    
    }


    public void PAFReady(String pars) {
       CcsDebug.println(5, "Got PAFReady event: " + pars);

       // >>> PAF is ready; GetPAF( path ) is required
       // settle the tokens
       StringTokenizer st = new StringTokenizer(pars);
       // Expects at least four whitespace-separated tokens; with fewer, nextToken throws
       // NoSuchElementException out of the callback.
       String envName = st.nextToken();
       String procName = st.nextToken();
       String path = st.nextToken();
       String trash = st.nextToken();
   
       // no need to keep reference to command?
       try {
           // The command is not kept after construction; its replies come back through the
           // callbacks of the inner class.
           new GetPAFCommand(envName, procName, path, trash);
       } catch (CcsException e) {
           e.printStackTrace();
           CcsDebug.println(5, "PAFReady: Error: " + e);
       }
    }


    /**
     * Notify all registered listeners of a status event.
     * @see #addEventCmdListener
     * @param eventType the type of the status event
     * @param args the event arguments
     */
    
    
    protected void fireStatusEvent(int eventType, String[] args) {
        Object[] listeners = listenerList_.getListenerList();
        // EventListenerList stores pairs of class and listener in a flat array, so this steps by
        // two from the end and notifies the most recently added listener first.
        for(int i = listeners.length-2 ; i >= 0 ; i -= 2) {
            if( listeners[i] == EventCmdListener.class ){
                EventCmdListener lnr = (EventCmdListener) listeners[i+1];
                
                if(eventType == TEMPLATE_STATUS_EVENT){
                	// Needs at least three arguments, otherwise it throws
                	// ArrayIndexOutOfBoundsException; a missing fourth one is passed as an empty
                	// string.
                	lnr.TemplateStatus(args[0],args[1],args[2],args.length>=4?args[3]:"");
  	        }
               
                else if(eventType == OBSBLK_STATUS_EVENT){
                	lnr.ObsBlockStatus(args[0],args[1],args[2],args.length>=4?args[3]:"");
  	        	}
                else if(eventType == GETPAF_EVENT) {
                  // GETPAF events always carry a single element, the full reply text.
                  lnr.GetPAFResult(args[0]);
                }
                
                else{
                	stdlog_.debug("fireStatusEvent: unknown event type: "+eventType);
                }
         	
            }
        }
    }


           // Manage list of listeners
    /**
     * Add a EventCmdListener to the list of listeners.
     *
     * @param lnr The listener.
     * @see #fireStatusEvent
     */
    public void addEventCmdListener(EventCmdListener lnr) {
        listenerList_.add(EventCmdListener.class, lnr);
    }
    /**
     * Remove a EventCmdListener from the list of listeners.
     *
     * @param lnr The listener.
     * @see #fireStatusEvent
     */
    public void removeEventCmdListener(EventCmdListener lnr) {
        listenerList_.remove(EventCmdListener.class, lnr);
   }


   //---------------


   /**
     The implementation of the (possibly multi-line) getPAF command.
   */
   public class GetPAFCommand extends CcsCommand {

     private StringBuffer reply_ = new StringBuffer();

     public GetPAFCommand(String envName, String procName, String path, String trash) throws CcsException {

       // Sends a GetPAF command on the SCRIPT channel of the given environment and process,
       // carrying the path and the last token.
       super(envName, procName, "SCRIPT", "GetPAF "+path+" "+trash);

     }

     public void replyReceived(CcsReplyEvent reply) {
       // Replies can arrive in several parts; they are appended in order and fired only once the
       // last one arrives.
       reply_.append(reply.getBuffer());

       if (reply.isLastReply()) {
         String fullReply = reply_.toString();
         CcsDebug.println(5, "Final reply on GetPAF in; fire event");
         CcsDebug.println(6, "Final reply is: " + fullReply);
         // Runs on the CCS reply callback, so listeners are notified on that thread.
         fireStatusEvent(GETPAF_EVENT, new String[] { fullReply });
       } else {
         CcsDebug.println(5, "Partial reply on GetPAF");
       }
     }

     public void errorReplyReceived(CcsErrorReplyEvent reply) {
       CcsDebug.println(5, "Received error reply on GetPAF: >" + reply.getBuffer()+"<");
       // TODO make and fire error event
     }

   }
}
