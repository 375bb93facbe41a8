/*
 * Runnable that asks the dialog to fetch data for one OB id, announcing any exception as a night
 * report error; unlike the container task it does not clear events first.
 */
package org.renvivel.ohs.gui.obreport;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;

public class ServiceOBIdTask implements Runnable{
   
   private final ReportDialog dialog;
   private  Logger logger =  Logger.getLogger(ServiceOBIdTask.class);
   private Integer obId;
   
   public ServiceOBIdTask(ReportDialog dialog, Integer containerId){
       this.dialog = dialog;
       obId = containerId;
   }
   
   @Override
   public void run(){
      logger.info("GUI preparation Start Timer ");
      try {
           dialog.fetchOBIdData(obId);
      } catch( Exception ex) {
          ErrorMessages.announceError("Night report error", ex);
      }
   }
}
