package org.renvivel.ohs.icdVcs;

import org.apache.log4j.Category;
import org.renvivel.vlt.base.Ccs.CcsException;

/**
 * Logs OB and template status events and passes OB status changes on
 * to the SCRIPT command listener.
 */
public class EventCmds implements EventCmdListener {

   private final static String rcsid =
      "$Id: EventCmds.java,v 1.5 2002/06/07 14:51:45 jdoe Exp $";

   //--
   //-- logger
   //--

    private static Category stdlog_ = Category.getInstance(EventCmds.class.getName());

   /**
    * Listener for SCRIPT command methods.
    */
   private ScriptCmds scriptLnr_;


   //--
   //-- constructor
   //--

   /**
    * Construct a new method set bound to a particular SCRIPT command listener.
    */
   public EventCmds(ScriptCmds scriptLnr) throws CcsException {
      // scriptLnr must not be null, since every ObsBlockStatus event calls it.
      scriptLnr_ = scriptLnr;
   }
   
   //--
   //-- EVENT command set methods
   //--

    /**
     * Logs the event and updates the status of the current OB.
     */
   public void ObsBlockStatus(
      String obid, String user, String stat, String tpid) {

      stdlog_.info(user + " " + obid + ": " + stat + " " + tpid );
      // Any OB status event changes the stored status of the block last handed out by scriptLnr_.
      scriptLnr_.setBusObjStatusFromEventType(stat);
   }

    /**
     * Logs the event.
     */
   public void TemplateStatus(
      String stat, String obid, String tpid, String msg) {
      stdlog_.info(obid + " " + stat + ": " + tpid + " " + msg );
   }

   /**
    * Ignored.
    * @param dummy not used
    */
   public void GetPAFResult(String dummy) {
   }

} // class
