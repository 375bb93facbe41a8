package org.renvivel.ohs.phase2.icdVcs;

import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.widgets.OutOfMemoryReport;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.phase2.apps.ot.OTAppConfig;
import org.renvivel.ohs.phase2.apps.ot.QueueManager;
import org.renvivel.ohs.phase2.apps.ot.icdVcs.OTOBChecker;

/**
 * The listener for commands coming from a SCRIPT task request to the OT.
 * <p>
 *
 */
public class ScriptCmds implements ScriptCmdListener {
   /**
    * Logger for this class.
    */
   private static Logger stdlog_ = Logger.getLogger(ScriptCmds.class);
   
   /**
    * Stateless; one instance is shared by both broadcasters through EventCmds.
    */
   public ScriptCmds() { }


   public void setBusObjStatusFromEventType(String BOBEventType, String idstr) {
      ProcessOBStatusEvents obEvents=new ProcessOBStatusEvents(BOBEventType, idstr);
      QueueManager.getAudit().record("setBusObjStatusFromEventType: ", BOBEventType);
      // Queued to the Swing thread so it does not block the CCS callback thread; ordering between
      // events is kept by the event queue.
      SwingUtilities.invokeLater(obEvents);
   }

    /**
     * Template status events are not processed.
     */
    public void setTemplateStatusFromEventType(String BOBEventType, String idstr, String tsNo) {
    }



   /**
    * Method to be called when a message is available.
    * This method should be as efficient as possible.
    *
    * @param numOBs the number of OBs requested by the BOB -- which may
    * be +Infinity.
    * @param isOffline whether the request is an offline one; nothing is sent then.
    * @return the String (OBD) for the OB or "" if nothing to send.
    */
   public String NextObsBlocks(int numOBs, Boolean isOffline) {
      if (stdlog_.isDebugEnabled())
         stdlog_.debug(">>> Cmds.NextObsBlocks(" + numOBs + ", " + isOffline + ")");
      
      // An offline request returns nothing; a null flag is treated as online.
      if (Boolean.TRUE.equals(isOffline))
          return "";
      
      try {
         OTOBChecker chk = new OTOBChecker(numOBs);
         // Blocks the CCS thread until the check has run on the Swing thread; calling this from
         // the Swing thread itself throws.
         SwingUtilities.invokeAndWait(chk);
         ObsBlock ob = chk.getOB();
         
         if ( ob == null ){
            return "";
         }
         else {
        	// The OB is converted to OBD text under the application name before being returned to
        	// the BOB.
        	String paf =  QueueManager.toOBD( ob,  OTAppConfig.getAppConfig().getAppName() );
            return paf;
         }
      } catch (InterruptedException e){
    	  e.printStackTrace();
      } catch (InvocationTargetException e){
    	  e.printStackTrace();
      } catch (Exception e){
    	  e.printStackTrace();
      } catch (OutOfMemoryError e){
    	  e.printStackTrace();
         OutOfMemoryReport.showMessage();
         // Out of memory is reported to the user and then rethrown, unlike the other errors, which
         // fall through to "".
         throw e;
      }

      return "";     
   }



}
