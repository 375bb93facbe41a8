/*
 * Runnable that clears the dialog's events and then asks it to fetch data for one container id,
 * announcing any exception from the fetch as a night report error.
 */
package org.renvivel.ohs.gui.obreport;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;

public class ServiceContainerOBTask implements Runnable{
   
   private final ReportDialog dialog;
   private  Logger logger =  Logger.getLogger(ServiceContainerOBTask.class);
   private Integer containerId;
   
   public ServiceContainerOBTask(ReportDialog dialog, Integer containerId){
       this.dialog = dialog;
       this.containerId = containerId;
   }
   
   @Override
   public void run(){
      // Called before the try block, so a failure here is not announced and propagates out of run.
      dialog.clearEvents();
      logger.info("GUI preparation Start Timer ");
      try {
           dialog.fetchContainerData(containerId);
      } catch( Exception ex) {
          ErrorMessages.announceError("Night report error", ex);
      }
   }
  
}
