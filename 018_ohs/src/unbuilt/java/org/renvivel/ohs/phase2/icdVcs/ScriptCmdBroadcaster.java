/*
 * Receives commands from a CCS command monitor on "SCRIPT" and turns a NextObsBlocks parameter
 * string into a block count and an optional rewind flag. These are passed to the registered
 * ScriptCmdListeners, and the first non-empty reply is returned.
 */
package org.renvivel.ohs.phase2.icdVcs;

import javax.swing.event.EventListenerList;

import org.apache.log4j.Category;
import org.renvivel.ohs.utilities.TextUtils;
import org.renvivel.vlt.base.Ccs.CcsCommandMonitor;
import org.renvivel.vlt.base.Ccs.CcsException;
import org.renvivel.vlt.base.Ccs.CcsSeqListener;

public class ScriptCmdBroadcaster extends CcsSeqListener {
    private static Category stdlog_ = Category.getInstance(ScriptCmdBroadcaster.class.getName());

    protected EventListenerList listenerList_ = new EventListenerList();


    /**
      * Constructor
      */
    public ScriptCmdBroadcaster() throws CcsException {
	initialise();
    }

    protected void initialise() throws CcsException {
	// The monitor is held only in a local variable, and this object is registered as its command
	// listener.
	CcsCommandMonitor m = new CcsCommandMonitor("SCRIPT");
	stdlog_.debug("CommandMonitor created for SCRIPT");
	m.addCommandListener(this);
	stdlog_.debug("cmd listener added");
    }


    public String NextObsBlocks(String blocks_param_str) {
	try {
	    Object listeners[] = listenerList_.getListenerList();

	    Boolean rewind = null;

	    int numBlocks;


	    // The first element of the split list is the block count, and the optional second element
	    // is the rewind flag.
	    String args[] = TextUtils.splitTclArray(blocks_param_str);

	    try {
		// A count that is not a number is turned into Integer.MAX_VALUE.
		numBlocks = Integer.parseInt(args[0]);
	    } catch (NumberFormatException nfe) {
		// no number of OB's supplied: ask for all remaining ones
		numBlocks = Integer.MAX_VALUE;
	    }
	    // The rewind flag stays null when absent. Boolean.valueOf yields true only for "true", in
	    // any case.
	    if (args.length > 1)
		rewind = Boolean.valueOf(args[1]);

	    // Process the listeners last to first, notifying
	    // those that are interested in this event
	    for (int i = listeners.length - 2; i >= 0; i -= 2) {
		// EventListenerList stores class and listener pairs, so even slots hold the class. Walking
		// from the end asks the most recently added listener first.
		if (listeners[i] == org.renvivel.ohs.phase2.icdVcs.ScriptCmdListener.class) {
		    String s = ((ScriptCmdListener)listeners[i+1]).NextObsBlocks(numBlocks, rewind);
		    if (s != null && s.length() > 0) {
			// The first non-empty reply wins, and the remaining listeners are not asked.
			return s;
		    }
		}
	    }
	    return "";
	}
	catch (Throwable t) { t.printStackTrace(); }
	// Any throwable is printed to stderr, and an empty reply is returned.
	return "";
    }




    public void addScriptCmdListener(org.renvivel.ohs.phase2.icdVcs.ScriptCmdListener l) {
	listenerList_.add(org.renvivel.ohs.phase2.icdVcs.ScriptCmdListener.class, l);
    }

    public void removeScriptCmdListener(org.renvivel.ohs.phase2.icdVcs.ScriptCmdListener l) {
	listenerList_.remove(org.renvivel.ohs.phase2.icdVcs.ScriptCmdListener.class, l);
    }
}
