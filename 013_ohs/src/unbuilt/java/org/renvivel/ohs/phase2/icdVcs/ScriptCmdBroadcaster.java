/*
 * Registers itself with the "SCRIPT" command monitor and relays NextObsBlocks requests to the
 * ScriptCmdListener objects added here. The reply comes from the most recently added listener that
 * returns non-empty text, or is empty when none does.
 */
package org.renvivel.ohs.phase2.icdVcs;

import javax.swing.event.EventListenerList;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.TextUtils;
import org.renvivel.vlt.base.Ccs.CcsCommandMonitor;
import org.renvivel.vlt.base.Ccs.CcsException;
import org.renvivel.vlt.base.Ccs.CcsSeqListener;

/**
 * Forwards commands coming from the operation Tcl script (SCRIPT command monitor)
 * to the registered ScriptCmdListener implementers.
 */
public class ScriptCmdBroadcaster  extends CcsSeqListener {
    /** Standard logging */
    private static Logger stdlog_ = Logger.getLogger(ScriptCmdBroadcaster.class);
    protected EventListenerList listenerList_ = new EventListenerList();

    /**
     *  default constructor
     */
    public ScriptCmdBroadcaster() throws CcsException {
        initialise();
    }


    /**
     *  initialise.
     *  Registers this object as command listener of the SCRIPT command monitor.
     */
    protected void initialise()  throws CcsException {
       CcsCommandMonitor mon = new CcsCommandMonitor("SCRIPT");
       stdlog_.debug("CommandMonitor created for SCRIPT");
       // Registration happens in the constructor, so the monitor can call this object as soon as
       // it exists.
       mon.addCommandListener((CcsSeqListener)this);
       stdlog_.debug("cmd listener added");
    }

    public String NextObsBlocks(String msg) {
	try {
        final Object [] obType;
        obType = listenerList_.getListenerList();
        Boolean isOffline = null;
        String[] args = TextUtils.splitTclArray(msg);
	int numOBs;
	// Example: a first argument of "all" sets no limit (Integer.MAX_VALUE). With no second
	// argument, isOffline stays null.
	try { numOBs = Integer.parseInt(args[0]); } catch(NumberFormatException e) { numOBs = Integer.MAX_VALUE; }
	if (args.length > 1) { isOffline = Boolean.valueOf(args[1]); }
        // EventListenerList stores class and listener pairs, so stepping back by two visits the
        // listeners from newest to oldest.
        for (int  k = obType.length-2; k>=0; k-=2) {
            if (obType[k] ==  ScriptCmdListener.class) {
                ScriptCmdListener lnr =  (ScriptCmdListener)obType[k+1];
                String result = lnr.NextObsBlocks(numOBs, isOffline);
                if (result != null && result.length() > 0) {
                        return result;
                }
            }
        }
        return "";
	} catch (Throwable t) {
		t.printStackTrace();
	}
	return "";
    }

    public void addScriptCmdListener(ScriptCmdListener lnr) {
        listenerList_.add(ScriptCmdListener.class, lnr);
    }
    public void removeScriptCmdListener(ScriptCmdListener lnr) {
        listenerList_.remove(ScriptCmdListener.class, lnr);
    }
}
