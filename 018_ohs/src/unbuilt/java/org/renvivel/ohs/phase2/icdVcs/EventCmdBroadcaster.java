package org.renvivel.ohs.phase2.icdVcs;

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

    private static Category stdlog_ =
	Category.getInstance(EventCmdBroadcaster.class);


    // Event types
    static final int TEMPLATE_STATUS_EVENT = 1;
    /**
     * These codes are only interpreted by fireStatusEvent's switch; a new type needs a case there
     * or it is just logged.
     */
    static final int OBSBLK_STATUS_EVENT = 2;
    static final int GETPAF_EVENT = 3;


    protected EventListenerList listenerList_ = new EventListenerList();



    public EventCmdBroadcaster() throws CcsException {
	initialise();
    }


    protected void initialise() throws CcsException {

	// The monitor listens for the "EVENT" command, and this object is registered as its listener.
	CcsCommandMonitor commandMonitor = new CcsCommandMonitor ("EVENT");

	stdlog_.debug("CommandMonitor created for EVENT");

	commandMonitor.addCommandListener( this );

	stdlog_.debug("script listener added");

    }


    public void ObsBlockStatus( String ev ) {

	stdlog_.debug(">>> ObsBlockStatus( \"" + ev + "\" )");

	// fireStatusEvent reads args[0] to args[2] without a check, so a list with fewer than three
	// elements throws ArrayIndexOutOfBoundsException. A missing fourth element becomes "".
	String[] args =  TextUtils.splitTclArray( ev );

	fireStatusEvent( OBSBLK_STATUS_EVENT, args );

    }


    public void TemplateStatus( String ev ) {

	stdlog_.debug(">>> TemplateStatus(" + ev + ")");

	String[] args = TextUtils.splitTclArray( ev );

	fireStatusEvent( TEMPLATE_STATUS_EVENT, args );

    }


    public void PAFReady( String ev ) {

        CcsDebug.println( 5, "Got PAFReady event: " + ev );

        // ev must hold at least four whitespace-separated tokens, otherwise nextToken throws
        // NoSuchElementException, which is not caught here. Any extra tokens are ignored.
        StringTokenizer st = new StringTokenizer( ev );
        String scriptId = st.nextToken();
        String subsysId = st.nextToken();
        String arc = st.nextToken();
        String pafId = st.nextToken();

        // now send off the GetPAF command to the same SCRIPT that sent the PAFReady event.
        try {
            // The command replies are handled by GetPAFCommand.replyReceived.
            new GetPAFCommand( this, scriptId, subsysId, arc, pafId );
        }
        catch ( CcsException e ) {
            e.printStackTrace();
            CcsDebug.println( 5, "PAFReady: Error: " + e );
        }

    }


    /**
     * This class encapsulates the GetPAF command, and notifies the EventCmdBroadcaster
     * when the final reply has been received.
     */
    public static class GetPAFCommand extends CcsCommand {

        /**
         * This buffer is used to store the overall reply result from the server, since
         * each partial reply simply carries a small piece of the buffer.
         */
        private StringBuffer reply_;

        /**
         * This is the object that we notify upon receipt of the final reply, by
         * firing an event GETPAF_EVENT
         */
        private final EventCmdBroadcaster broadcaster;

        /**
         * Send the GetPAF command to the server component indicated.
         * When the final reply has been received, the given broadcaster will
         * be notified by firing a GETPAF_EVENT.
         */
        public GetPAFCommand( EventCmdBroadcaster broadcaster,
                              String scriptId, String subsysId,
                              String arc, String pafId ) throws CcsException {

            // The components here are:
            // - GetPAF is the command;
            // - Next are the parameters: which are scriptId and subsysid
            //   of the subsystem that have a PAF ready;
            super( scriptId, subsysId, "SCRIPT",
                   "GetPAF " + arc + " " + pafId );

            this.broadcaster = broadcaster;
            this.reply_ = new StringBuffer();
        }


        public void replyReceived( CcsReplyEvent event ) {

            // Partial replies are concatenated in arrival order. Only the last reply fires
            // GETPAF_EVENT, with the whole text as the single argument.
            reply_.append( event.getBuffer() );

            if ( event.isLastReply() ) {
                String reply = reply_.toString();
                // next line used for debugging
                CcsDebug.println( 5, "Final reply on GetPAF in; fire event" );
                CcsDebug.println( 6, "Final reply is: " + reply );
                broadcaster.fireStatusEvent( GETPAF_EVENT, new String[] { reply } );
            }
            else {
                // Next line used for debugging
                CcsDebug.println( 5, "Partial reply on GetPAF" );
            }

        }

        /**
         * Error replies are only logged and fire no event, so listeners get no GetPAFResult for a
         * failed GetPAF.
         */
        public void errorReplyReceived( CcsErrorReplyEvent event ) {
            CcsDebug.println( 5, "Received error reply on GetPAF: >"
                              + event.getBuffer() + "<" );
        }

    }

    /**
     * Called from within the  various event handlers e.g. TemplateStatus etc.
     */
    protected void fireStatusEvent( int type, String[] args ) {

	// Guaranteed to return a non-null array
	Object[] listeners = listenerList_.getListenerList();

	// Process the listeners last to first, notifying
	// those interested in this event
	for ( int i = listeners.length - 2; i >= 0; i -= 2 ) {
	    // EventListenerList stores (class, listener) pairs, hence the step of 2 from the
	    // second-to-last slot; listeners added later are notified first.
	    if (listeners[i] == EventCmdListener.class) {
		EventCmdListener listener =
		    (EventCmdListener) listeners[ i + 1 ];
		switch (type) {
		case TEMPLATE_STATUS_EVENT:
		    listener.TemplateStatus( args[ 0 ], args[ 1 ], args[ 2 ],
					     (( args.length >= 4 ) ? args[ 3 ] : "") );
		    break;
		case OBSBLK_STATUS_EVENT:
		    listener.ObsBlockStatus( args[ 0 ], args[ 1 ], args[ 2 ],
					     ((args.length >= 4) ? args[ 3 ] : "") );
		    break;
                case GETPAF_EVENT:
                    listener.GetPAFResult( args[ 0 ] );
                    break;
		default: stdlog_.debug( "fireStatusEvent: unknown event type: " + type );
		}
	    }
	}

    }

    public void addEventCmdListener(EventCmdListener l) {
	// Adding the same listener twice makes it notified twice, and one remove call drops only one
	// of those registrations.
	listenerList_.add( EventCmdListener.class, l );
    }

    public void removeEventCmdListener(EventCmdListener l) {
	listenerList_.remove( EventCmdListener.class, l );
    }

}
