package org.renvivel.ohs.icdVcs;

import org.renvivel.ohs.utilities.TextUtils;
import org.renvivel.vlt.base.Ccs.CcsCommandMonitor;
import org.renvivel.vlt.base.Ccs.CcsException;
import org.renvivel.vlt.base.Ccs.CcsSeqListener;

/**
*
*  Listens for OBDF event notifications 
*  such as OBStatus and Template
*  Status. These details are posted on the EventLog.
*
*/
public class EventListener extends CcsSeqListener {

  private  CcsCommandMonitor evtMonitor;

  private Log  log_;

  private ScriptListener scriptLnr_;

  public EventListener( Log log, ScriptListener scriptLnr) 
                          throws CcsException {
    log_ = log;
    scriptLnr_ = scriptLnr;
    initialise();
  }
      
  /**
  *  Start to monitor events.
  */
  protected void initialise() throws CcsException {

    evtMonitor = new CcsCommandMonitor("EVENT");
    System.out.println("CommandMonitor created for EVENT");
    evtMonitor.addCommandListener(this);
    System.out.println("script listener added");
  }

  /**
  *  Logs an observation block status event and updates
  *  the status of the block that was sent.
  *  The fourth element (the reason) is optional.
  */
  public  void ObsBlockStatus(String param) {
     // The parameter is a Tcl list. Index 2 is the event type; index 3, the reason, is optional.
     System.out.println(">>> ObsBlockStatus( \"" + param + "\" )" );
     String[] parts = TextUtils.splitTclArray(param) ;
     String reason = parts.length >= 4 ? parts[3] : "";
     log_.addMessage(parts[0], parts[1], parts[2], 
                                             reason);
     // The block status follows each OB event. This needs a block already sent through the
     // ScriptListener.
     scriptLnr_.setBusObjStatusFromEventType( parts[2] );
  }  

  /**
  *  Logs a template status event. The Template Status is
  *  not passed on.
  */
  public  void TemplateStatus(String param) {
     System.out.println(">>> TemplateStatus(" + param + ")" );
     String[] parts = TextUtils.splitTclArray(param) ;
     // Template events carry the template number at index 1. An empty fifth element is left out,
     // so no trailing ": " appears.
     String reason = "TS# " + parts[1] ;
     if( parts.length >= 5 && parts[4].length() > 0)
       reason += ": " + parts[4];
// Fewer than four elements throws ArrayIndexOutOfBoundsException, because indexes 2 and 3 are read
// without a check.
log_.addMessage(parts[0], parts[2], parts[3], reason);
  }


}
