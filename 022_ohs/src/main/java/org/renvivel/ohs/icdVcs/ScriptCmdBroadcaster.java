package org.renvivel.ohs.icdVcs;

import javax.swing.event.EventListenerList;

import org.apache.log4j.Category;
import org.renvivel.ohs.utilities.TextUtils;
import org.renvivel.vlt.base.Ccs.CcsCommandMonitor;
import org.renvivel.vlt.base.Ccs.CcsException;
import org.renvivel.vlt.base.Ccs.CcsSeqListener;

/**
 * Sub-implementation of CcsSeqListener supporting SCRIPT commands
 * received by the Central Control Software (CCS).<br>
 * 
 * For each supported command, this class offers a Java method which is
 * called from CCS and passes the request on to the registered
 * ScriptCmdListener objects.
 */

public class ScriptCmdBroadcaster extends CcsSeqListener {
    
    private static Category stdlog_ = Category.getInstance(ScriptCmdBroadcaster.class.getName());

    /**
     * The list of objects that want to receive broadcast notices from
     * the SCRIPT command.
     */
    protected EventListenerList listenerList_ = new EventListenerList();

    /**
     * Constructs a new BOB sequence command listener and executes
     * its initialisation function.
     * @throws CcsException is thrown if a connection problem comes up
     */
    public ScriptCmdBroadcaster() throws CcsException {
        super();
        initialise();
    }

    /**
     * Initialises this instance by creating the SCRIPT monitor and installing
     * this object as listener for SCRIPT methods invocations.
     */
    protected void initialise() throws CcsException {
        CcsCommandMonitor monitor = new CcsCommandMonitor("SCRIPT");
        stdlog_.debug("CommandMonitor created for SCRIPT");

        monitor.addCommandListener(this);
        stdlog_.debug("cmd listener added");
    }

    //--
    //--SCRIPT command methods
    //--
    
    /**
     * Asks the registered listeners for the next OBs. The first element of
     * the Tcl array is the number of OBs (all available if not a number),
     * the optional second one the clear-queue flag.
     *
     * @return the first non-empty listener answer, or an empty string
     */
    public String NextObsBlocks(String s) {

        try {
            Object[] listeners = listenerList_.getListenerList();
            
            Integer howMany    = new Integer( 1 );
            Boolean clearQueue = null;
            String error;

            String[] args = TextUtils.splitTclArray( s );
            try {
                // A non-numeric count means all available blocks; Integer.MAX_VALUE equals
                // ScriptCmdListener.ALL_AVAILABLE.
                howMany = Integer.parseInt(args[0]);
            } catch (NumberFormatException nfe) {
                howMany = Integer.MAX_VALUE;
            }
            if ( args.length > 1 ) {    
                // Boolean.valueOf gives true only for "true" in any case; absent stays null.
                clearQueue = Boolean.valueOf( args[ 1 ] );
            }   

            // Listeners are asked newest first, and the first non-empty answer wins; later
            // listeners are then not called.
            for (int i = listeners.length-2; i >= 0; i -= 2) {
                if (listeners[i] == ScriptCmdListener.class) {
                    ScriptCmdListener scl = (ScriptCmdListener)listeners[i+1];
                    error = scl.NextObsBlocks(howMany, clearQueue);
                    if (error != null && error.length() > 0)
                       return error;
                }
            }
            return "";
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return "";
    }

    //--
    //-- methods to register and unregister a tool for notifications
    //--

    /**
     * Adds a listener to be notified of SCRIPT commands received
     * by the CCS monitor.
     * @param  listener an object ready to be notified of SCRIPT commands.
     */
    public void addScriptCmdListener(ScriptCmdListener listener) {
        listenerList_.add(ScriptCmdListener.class, listener);
    }

    /**
     * Removes a listener so that it no longer receives SCRIPT commands.
     * @param  listener the listener to remove.
     */
    public void removeScriptCmdListener(ScriptCmdListener listener) {
        listenerList_.remove(ScriptCmdListener.class, listener);
    }
}
