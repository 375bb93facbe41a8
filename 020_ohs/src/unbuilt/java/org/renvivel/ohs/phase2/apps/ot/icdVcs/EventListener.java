/*
 * Receives BOB event callbacks and logs each one. Only OB status events change anything: they go
 * to the ScriptListener given at construction. Template status events are only logged, and PAF
 * results are ignored.
 */
package org.renvivel.ohs.phase2.apps.ot.icdVcs;

import org.apache.log4j.Logger;
import org.renvivel.ohs.phase2.icdVcs.EventCmdListener;
import org.renvivel.vlt.base.Ccs.CcsException;

public class EventListener implements EventCmdListener
{
    private static Logger LOG = Logger.getLogger(
    	EventListener.class);

	private ScriptListener scriptLnr_;
	
	public EventListener(ScriptListener scriptLnr) throws CcsException
	{
		scriptLnr_ = scriptLnr;
	}

	public void ObsBlockStatus(String id, String when, String what, String extraInfo){		
		LOG.info("when:'"+when+ "' id:'"+id + "' what:'" + what + "' extra:'" + extraInfo + "'");
		try {
			// new Long(id) throws NumberFormatException for a non-numeric id. The catch logs that
			// failure, and any other failure, with the raw id instead of letting it leave the
			// callback.
			scriptLnr_.setBusObjStatusFromEventType(new Long(id), what, when);
		} catch (Exception ex) {
			LOG.error("Error parsing event. OB ID:" + id,ex); 
		}
	}

	public void TemplateStatus(String id, String when, String what, String extraInfo){		
		LOG.info(when+ " !!!!!!!!!!!! " +id + ": " + what + " " + extraInfo);
	}
	
	public void GetPAFResult(String reply){
		
	}
}
