package org.renvivel.ohs.phase2.icdVcs;

import javax.swing.event.EventListenerList;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.TextUtils;
import org.renvivel.vlt.base.Ccs.CcsCommandMonitor;
import org.renvivel.vlt.base.Ccs.CcsException;
import org.renvivel.vlt.base.Ccs.CcsSeqListener;

/**
 * ScriptCmdBroadcaster is a CCS command monitor that is used to broadcast the SCRIPT commands received from the telescope.
 * 
 */

public class ScriptCmdBroadcaster extends CcsSeqListener {
    
    private static Logger stdlog_ = Logger.getLogger( ScriptCmdBroadcaster.class );
    
    
    
    //---------------------------------------------
  // Event listener stuff
  //---------------------------------------------


 
  
  protected EventListenerList listenerList_ = new EventListenerList();

    //******* CONSTRUCTORS
    /**
     * Constructor.  It subscribes to the SCRIPT channel (via CCS Java) and 
     * creates a new ScriptCmdBroadcaster.
     */
    public ScriptCmdBroadcaster() throws CcsException {

        initialise();
    }

    //******** METHODS 

    /**
     * Initialise the ScriptCmdBroadcaster.
     * Creates a new CCS SCRIPT command monitor.
     */
    protected void initialise() throws CcsException {
        CcsCommandMonitor cmdMonitor = new CcsCommandMonitor("SCRIPT");

        stdlog_.debug("CommandMonitor created for SCRIPT");
        cmdMonitor.addCommandListener(this);
        stdlog_.debug("cmd listener added");
    }


    /**
          Implementation of the NextObsBlocks command received
          on the SCRIPT CCS channel.

          Passes the request to the listeners and returns the first
          non-empty result, or an empty string.
     * @param msg the command arguments: number of blocks requested
     *            and optional offline flag.
     *
     */
    public String NextObsBlocks(String msg) {
        try {
            Object[] listeners = listenerList_.getListenerList();
            Boolean isOffline = null;
            String[] args = null;
            int numOBs = 0;

            args = TextUtils.splitTclArray(msg);
            try {
                // A non-numeric count means no limit, for example "all 1" gives Integer.MAX_VALUE
                // with offline set to true.
                numOBs = Integer.parseInt(args[0]);
            }
            catch (NumberFormatException e) {
                numOBs = Integer.MAX_VALUE;
            }
            if (args.length > 1) {
                // The offline flag stays null when it is absent, and any text other than "true"
                // gives false.
                isOffline = Boolean.valueOf(args[1]);
            }
            for (int i = listeners.length - 2; i >= 0; i -= 2) {
                if (listeners[i] == ScriptCmdListener.class) {
                    ScriptCmdListener lnr = (ScriptCmdListener) listeners[i + 1];

                    String result = lnr.NextObsBlocks(numOBs, isOffline);
                    // Stops at the first listener, most recently added first, that returns a
                    // non-empty result; others are not asked.
                    if (result != null && result.length() > 0) {
                        return result;
                    }
                }
            }
        }
        catch (Throwable t) {
            t.printStackTrace();
        }
        
        return "";
    }






    /** Add a ScriptCmdListener to the broadcaster's list of listeners.
     */
    public void addScriptCmdListener(ScriptCmdListener lnr) {
        listenerList_.add(ScriptCmdListener.class, lnr);
    }


    /** Remove a ScriptCmdListener from the broadcaster's list of listeners.
     */
    public void removeScriptCmdListener(ScriptCmdListener lnr) {
        listenerList_.remove(ScriptCmdListener.class, lnr);
    }




}
