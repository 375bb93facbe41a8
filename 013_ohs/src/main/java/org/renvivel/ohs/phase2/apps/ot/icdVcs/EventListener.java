package org.renvivel.ohs.phase2.apps.ot.icdVcs;

import org.apache.log4j.Logger;
import org.renvivel.ohs.phase2.icdVcs.EventCmdListener;
import org.renvivel.vlt.base.Ccs.CcsCommandMonitor;
import org.renvivel.vlt.base.Ccs.CcsException;

/**
 * Listener for the BOB notifyEvent() calls.
 * 
 *  
 */
public class EventListener implements EventCmdListener {
	/**
	 * CVS identifier.
	 */
	private static final String rcsid =
		"$Id: EventListener.java,v 1.5 2004/04/08 12:09:53 devuser1 Exp $";

	/** Class Logger	 */
	private static Logger stdlog_ = Logger.getLogger(EventListener.class);

	private CcsCommandMonitor evtMonitor;
	private ScriptListener scriptLnr_;

	/**
	 * Default constructor.
	 */
	public EventListener(ScriptListener scriptLnr) throws CcsException {
		super();

		scriptLnr_ = scriptLnr;

	}

	/**
	 * Receive an OB status change event.
	 * 
	 * @param id
	 *            the OB ID.
	 * @param when
	 *            the time when event ocurred.
	 * @param what
	 *            the event type.
	 */
	public void ObsBlockStatus(String id, String when, String what, String extraInfo) {
		stdlog_.info(when + " " + id + ": " + what + " " + extraInfo);

		// Parses the OB id from its string form, so a non-numeric id throws NumberFormatException
		// before any status change. The call blocks until the status update has run on the Swing
		// thread.
		scriptLnr_.setBusObjStatusFromEventType(new Long(id), what);

	}

	//
	// Receive a template status event.
	// Where the id is the Template ID number
	//
	public void TemplateStatus(String id, String when, String what, String extraInfo) {
		stdlog_.info(when + " !!!!!!!!!!!! " + id + ": " + what + " " + extraInfo);

		// The receiver takes (event type, id, number), so extraInfo is passed as the event type
		// and when as the template number, not in the order received.
		scriptLnr_.setTemplateStatusFromEventType(extraInfo,id,when);

	}

	

	/**
	 * @see org.renvivel.ohs.phase2.icdVcs.EventCmdListener#GetPAFResult(java.lang.String)
	 */
	public void GetPAFResult(String reply) {
	}

}
