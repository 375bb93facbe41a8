/*
 * Runnable that fetches time-critical OBs for a night report from a single start date and the
 * selected telescope. Any exception is announced as a night report error instead of leaving run().
 */
package org.renvivel.ohs.phase2.apps.ot.gui;

import java.util.Date;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.utilities.Convert;
import org.renvivel.ohs.phase2.apps.ot.gui.nightreporting.OpenNightReportDialog;

public class ServiceOBTimeCritical implements Runnable
{

  private final OpenNightReportDialog openNightReportDialog;
  private Logger                      logger = Logger.getLogger(ServiceOBTimeCritical.class);
  private Date                        startDate;
  private String                      selectedTelescope;

  public ServiceOBTimeCritical(OpenNightReportDialog openNightReportDialog,
      String selectedTelescope, Date startDate)
  {
    this.openNightReportDialog = openNightReportDialog;
    this.selectedTelescope = selectedTelescope;
    this.startDate = startDate;
  }

  public void run()
  {
    logger.info("GUI preparation Start Timer ");
    try {
      // The Date is turned into an ISO string and parsed back, giving the value in the units
      // Convert.ISOdateToLong returns; no end time is used here.
      Long startTime = Convert.ISOdateToLong(Convert.dateToIsoDate(startDate));
      openNightReportDialog.fetchTimeCriticalOBs(startTime, selectedTelescope);
    } catch (Exception ex) {
      ErrorMessages.announceError(null, "Night report error", ex);
    }

  }

}
