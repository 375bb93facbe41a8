/*
 * Runnable that loads concatenation verification data for a night report. It converts the start
 * and end dates into time values and calls fetchVerifyConcatenation on the dialog for the selected
 * telescope. Any failure is shown as a night report error instead of escaping run().
 */
package org.renvivel.ohs.phase2.apps.ot.gui;

import java.util.Date;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.utilities.Convert;
import org.renvivel.ohs.phase2.apps.ot.gui.nightreporting.OpenNightReportDialog;

public class ServiceConcOBTask implements Runnable
{

  private final OpenNightReportDialog openNightReportDialog;
  private Logger                      logger = Logger.getLogger(ServiceConcOBTask.class);
  private Date                        startDate;
  private Date                        endDate;
  private String                      selectedTelescope;

  public ServiceConcOBTask(OpenNightReportDialog openNightReportDialog, String selectedTelescope,
      Date startDate, Date endDate)
  {
    this.openNightReportDialog = openNightReportDialog;
    this.selectedTelescope = selectedTelescope;
    this.startDate = startDate;
    this.endDate = endDate;
  }

  public void run()
  {
    logger.info("GUI preparation Start Timer ");
    try {
      // Each Date is turned into an ISO string and parsed back by Convert.ISOdateToLong, so both
      // values carry that method's units and the precision the ISO form keeps.
      Long startTime = Convert.ISOdateToLong(Convert.dateToIsoDate(startDate));
      Long endTime = Convert.ISOdateToLong(Convert.dateToIsoDate(endDate));
      openNightReportDialog.fetchVerifyConcatenation(startTime, endTime, selectedTelescope);
    } catch (Exception ex) {
      ErrorMessages.announceError(null, "Night report error", ex);
    }

  }

}
