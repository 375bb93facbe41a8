package org.renvivel.ohs.ot.icdVcs;

import org.apache.log4j.Category;
import org.renvivel.ohs.icdVcs.EventCmdListener;
import org.renvivel.vlt.base.Ccs.CcsCommandMonitor;
import org.renvivel.vlt.base.Ccs.CcsException;

/**
 * EventCmdListener class for OT project.
 *
 */
public class EventListener implements EventCmdListener {

  private final static String rcsid = "$Id: EventListener.java,v 1.8 2002/06/07 14:51:47 devuser Exp $";

  private static Category stdlog_ = Category

      .getInstance(EventListener.class);

  
  /**
   * Never assigned in this class.
   */
  private CcsCommandMonitor evtMonitor;
  private ScriptListener scriptLnr_;
  public EventListener(ScriptListener scriptLnr) throws CcsException {
      scriptLnr_ =  scriptLnr;
  }

   /**
	* in : string , id of OB as found in eventCmd given from BOB
	* 
	* in : string, source of the event
	* 
	* in : string, payload status of the OB
	* 
	* in : string, payload string 
	* 
	*/    
	public void ObsBlockStatus(String id, String source, String status, String payload){
	    stdlog_.info(source+" "+id+": "+status+" "+payload);
	    // new Long(id) throws NumberFormatException on a non-numeric id; it is unboxed to the long
	    // parameter.
	    scriptLnr_.setBusObjStatusFromEventType(new Long(id), status);
	   
	}
	/**
	 * in : string , id of the template as found in eventCmd given from BOB
	 * 
	 * in : string, source of the event
	 * 
	 * in : string, payload status of the template
	 * 
	 * in : string, payload string 
	 * 
	 */    
	public void TemplateStatus(String id, String source, String status, String payload){
	    stdlog_.info(source+" "+id+": "+status+" "+payload);
	}
	
	/**
	 * Parameter given for the outcome of the PAF, from pipelines. It is ignored.
	 * 
	 *  in : string, any string humanly readable
	 */
	public void GetPAFResult(String status){
		// The status string is discarded on purpose; no state changes.
		return;
	}

}
