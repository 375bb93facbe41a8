/*
 * Opens the shared night report dialog for the OB selected in a folder view. It clears earlier
 * events first and runs an id search only when a usable id is selected.
 */
package org.renvivel.ohs.phase2.apps.ot.actions;

import java.awt.event.ActionEvent;

import javax.swing.JComponent;

import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.gui.obreport.ObjectContainer;
import org.renvivel.ohs.phase2.apps.ot.gui.nightreporting.OpenNightReportDialog;

/**
 * Provides access to the ObReport dialog for the selected OB.
 */
public class OBHistoryAction extends ActionSuperclass
{
  private static final long serialVersionUID = 1L;
  
  private final ObjectContainer folderView;
  
  public OBHistoryAction(final JComponent comp, final ObjectContainer folderView)
  {
    super(comp, "OB Report...");
    this.folderView= folderView;
  }

  public void actionPerformedImpl(final ActionEvent evt)
  {
    final Integer obId= folderView.getSelected();
    OpenNightReportDialog dialog= OpenNightReportDialog.getInstance();
    dialog.clearEvents();
    // A null or non-positive id, for example 0, leaves the dialog shown with its events cleared
    // and no search run.
    if(obId !=null && obId.intValue()>0)
    {
      dialog.runObIdSearch(obId);
    }
    if (! dialog.isVisible())
    {
      dialog.setVisible(true);
    }
  }
}
