/*
 * Shows the single night report dialog returned by getInstance, naming it "winOBReport" each time
 * and making it visible only when hidden, so repeated clicks reuse one window.
 */
package org.renvivel.ohs.phase2.apps.ot.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.renvivel.ohs.phase2.apps.ot.gui.nightreporting.OpenNightReportDialog;

/**
 * Provides access to the observation history dialog.
 */
public class OpenNightReportAction extends AbstractAction
{
  private static final long serialVersionUID = 1L;

  public OpenNightReportAction(final String name)
  {
    super(name);
  }

  public void actionPerformed(final ActionEvent e)
  {
    OpenNightReportDialog dialog= OpenNightReportDialog.getInstance();
    dialog.setName("winOBReport");
    if (! dialog.isVisible())
    {
      dialog.setVisible(true);
    }
  }
}
