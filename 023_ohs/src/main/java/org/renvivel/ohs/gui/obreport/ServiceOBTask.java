/*
 * Runnable that turns a date range and a selection of instruments into the arguments of
 * fetchOBsByStartTime: each Date is formatted as an ISO date and converted to a Long, and each
 * selected item becomes its string form. Any exception from conversion or fetching is caught and
 * announced as a night report error.
 */
package org.renvivel.ohs.gui.obreport;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.utilities.Convert;

public class ServiceOBTask implements Runnable{
   
   private final ReportDialog dialog;
   private  Logger logger =  Logger.getLogger(ServiceOBTask.class);
   private Date startDate;
   private Date endDate;
   private List<Object> selectedInstruments;
   
   public ServiceOBTask(ReportDialog dialog, List<Object> selectedInstruments, Date startDate, Date endDate){
       this.dialog = dialog;
       this.selectedInstruments = selectedInstruments;
       this.startDate = startDate;
       this.endDate = endDate;
   }
   
   @Override
   public void run(){
      logger.info("GUI preparation Start Timer ");
      try {
         Long startTime = Convert.ISOdateToLong(Convert.dateToIsoDate(startDate));
         Long endTime = Convert.ISOdateToLong(Convert.dateToIsoDate(endDate));
         List <String> instrumentList = new ArrayList<String>();
         // Null selections stay as null entries rather than being dropped; a null selection list
         // throws inside the try and is announced like any other error.
         for( Object object : selectedInstruments) {
             instrumentList.add((object != null ? object.toString() : null));
         }
         dialog.fetchOBsByStartTime(startTime, endTime, instrumentList);
      } catch( Exception ex) {
          ErrorMessages.announceError("Night report error", ex);
      }
   }
  
}
