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
 * This class implements the event commands.
 * Monitors the "EVENT" commands and propagates the status events to the registered listeners.
 *
 */

public class EventCmdBroadcaster extends CcsSeqListener {

    /**
     * Logging
     */
    private static Logger stdlog_ = Logger.getLogger( EventCmdBroadcaster.class );
    /**
     * Event type codes used by fireStatusEvent; any other value is only logged.
     */
    static final int TEMPLATE_STATUS_EVENT = 1;
    static final int OBSBLK_STATUS_EVENT = 2;
    static final int GETPAF_EVENT = 3;

    /**
     * List of event command listeners.
     */
    protected EventListenerList listenerList_ = new EventListenerList();

    /**
     * Creates a new event command broadcaster.
     */
    public EventCmdBroadcaster() throws CcsException {
        // Registers this broadcaster on the CCS "EVENT" queue, so the CCS application name must be
        // set before construction.
        initialise();
    }

    /**
     * initialise the broadcaster.
     *
     * @throws CcsException when the initialise to CCS failed
     *
     */
    protected void initialise() throws CcsException {

        // monitor the event queue for "EVENT" commands
        CcsCommandMonitor evtMonitor = new CcsCommandMonitor( "EVENT" );
        stdlog_.debug( "CommandMonitor created for EVENT" );

        // add the EventCmdBroadcaster as a command listener to the monitor
        evtMonitor.addCommandListener( this );
        stdlog_.debug( "script listener added" );
    }

    //========================================
    // Methods called from EVENT queue messages
    public void ObsBlockStatus( String msg ) {
        stdlog_.debug( ">>> ObsBlockStatus( \"" + msg + "\" )" );
        // The message is split as a Tcl list, and listeners read at least three elements from it:
        // id, time and status.
        String [] args = TextUtils.splitTclArray( msg );
        fireStatusEvent( OBSBLK_STATUS_EVENT, args );
    }

    public void TemplateStatus( String msg ) {
        stdlog_.debug( ">>> TemplateStatus(" + msg + ")" );
        String [] args = TextUtils.splitTclArray( msg );
        fireStatusEvent( TEMPLATE_STATUS_EVENT, args );
    }

    /**
     * Invoked on a PAFReady event.
     * Issues a 'GetPAF <path> <trash>' command to the sending process
     * @param pars environment name, process name, path and trash, separated by whitespace
     */
    public void PAFReady( String pars ) {
        CcsDebug.println( 5,
                          "Got PAFReady event: " + pars );

        // Needs at least four whitespace-separated tokens; with fewer, nextToken throws
        // NoSuchElementException, which is not caught here. Extra tokens are ignored.
        StringTokenizer st = new StringTokenizer( pars );
        String envName = st.nextToken();
        String procName = st.nextToken();
        String path = st.nextToken();
        String trash = st.nextToken();

        try {
            // The command object is not kept; its replies are handled by its own replyReceived.
            new GetPAFCommand( envName, procName, path, trash );
        }
        catch( CcsException e ) {
            e.printStackTrace();
            CcsDebug.println( 5,
                              "PAFReady: Error: " + e );
        }
    }

    /**
     * Propagates the templates/OB status to all attached listeners.
     *
     * @param eventType int
     * @param args String[]
     */
    protected void fireStatusEvent( int eventType, String[] args ) {
        // EventListenerList stores class and listener pairs, so the loop steps by two from the end
        // and notifies the most recently added listener first.
        Object[] listeners = listenerList_.getListenerList();
        // listener and event type
        for ( int i = listeners.length - 2; i >= 0; i -= 2 )
        {
            if ( listeners[i] == EventCmdListener.class )
            {
                EventCmdListener lnr = (EventCmdListener) listeners[i + 1] ;
                if ( eventType == TEMPLATE_STATUS_EVENT ){
                    // A missing fourth element becomes the empty string. Fewer than three elements
                    // throws ArrayIndexOutOfBoundsException and stops the remaining listeners.
                    lnr.TemplateStatus( args[0], args[1], args[2], ((args.length>=4) ? (args[3]) : ("")) );  // 4 or 5 args
                }
                else if ( eventType == OBSBLK_STATUS_EVENT  ){
                    lnr.ObsBlockStatus( args[0], args[1], args[2], ((args.length>=4) ? (args[3]) : ("")) );  // 4 or 5 args
                }
                else if ( eventType == GETPAF_EVENT  ){
                    lnr.GetPAFResult( args[0] );
                }
                else{
                    stdlog_.debug(
                        "fireStatusEvent: unknown event type: " + eventType );
                }
            }
        }
    }

    /**
     * Adds the listener to the listener list.
     *
     * @param lnr EventCmdListener
     */
    public void addEventCmdListener( EventCmdListener lnr ) {
        listenerList_.add( EventCmdListener.class, lnr );
    }

    /**
     * Removes the listener from the listener list.
     *
     * @param lnr EventCmdListener
     */
    public void removeEventCmdListener( EventCmdListener lnr ) {
        listenerList_.remove( EventCmdListener.class, lnr );
    }

    /**
     * Inner class that implement a GetPAF CCS Command.
     * This command is issued upon receipt of a PAFReady notification
     *
     */
    public class GetPAFCommand extends CcsCommand {

        /**
         * Collects partial replies for this one command; the buffer is never reset.
         */
        private StringBuffer reply_;

        public GetPAFCommand( String envName, String procName, String archivePath, String submitter )
        throws CcsException {
            super( envName,
                   procName,
                   "SCRIPT",
                   "GetPAF " + archivePath + " " + submitter );

            reply_ = new StringBuffer();
        }

        public void replyReceived( CcsReplyEvent reply ) {
            // the last reply fires GetPAF event
            // as reply is partial, concatenate
            reply_.append( reply.getBuffer() );

            // Only the last reply fires GETPAF_EVENT, carrying all parts joined in arrival order.
            if ( reply.isLastReply() ) { // last reply

                String fullReply = reply_.toString();
                CcsDebug.println( 5,
                                  "Final reply on GetPAF in; fire event" );

                CcsDebug.println( 6,
                                  "Final reply is: " + fullReply );

                // call the listeners
                fireStatusEvent( GETPAF_EVENT, new String[] {fullReply} );
            }
            else {
                CcsDebug.println( 5,
                                  "Partial reply on GetPAF" );
            }
        }

        /**
         * Error replies are only logged, so listeners get no GetPAF result for this command.
         */
        public void errorReplyReceived( CcsErrorReplyEvent reply ) {
            CcsDebug.println( 5,
                              "Received error reply on GetPAF: >" + reply.getBuffer() + "<" );
        }
    }

}
