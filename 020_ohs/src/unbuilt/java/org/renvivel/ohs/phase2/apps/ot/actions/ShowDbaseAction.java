/*
 * Opens the repository browser window with the performers this action holds. The performers arrive
 * only through setters; each invocation fetches the window from
 * RepositoryBrowserView.getDbaseWindow(), passes all five performers to it, sizes it with
 * Utilities.setScreenSize and makes it visible. A performer whose setter was never called is
 * passed as null. An ObjectIOException is logged and its message shown; no other exception is
 * caught here.
 */
package org.renvivel.ohs.phase2.apps.ot.actions;

import java.awt.event.ActionEvent;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.baseaction.ActionSuperclass;
import org.renvivel.ohs.core.gui.utilities.Utilities;
import org.renvivel.ohs.core.gui.widgets.ErrorMessages;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.gui.performer.EditObsBlockPerformer;
import org.renvivel.ohs.gui.performer.RunActionWindowPerformer;
import org.renvivel.ohs.phase2.apps.ot.gui.OTMainView;
import org.renvivel.ohs.phase2.apps.ot.gui.RepositoryBrowserView;

/**
 * Action class to display the repository. It creates and displays the repositoryBrowser window
 */
public class ShowDbaseAction extends ActionSuperclass {
    
  private static final long serialVersionUID = 1L;
  
  /**
   * Declared here, so inside this class it hides the LOG that the other actions inherit from
   * ActionSuperclass.
   */
  private static Logger LOG = Logger.getLogger(ShowDbaseAction.class);
  
  /**
   * Handed to the window as its change-status performer each time the action runs; no constructor
   * sets it.
   */
  private ChangeStatusPerformer changeStatusPerformer;
  
  private CreateNightReportPerformer createNightReportPerformer;
  
  private RunActionWindowPerformer runViewAction;
  
  private EditObsBlockPerformer editOBActionPerformer;
  
  private ChangeStatusSciOpsPerformer changeStatusSciOpsPerformer;
  
  /**
   * @return Returns the changeStatusSciOpsPerformer.
   */
  public ChangeStatusSciOpsPerformer getChangeStatusSciOpsPerformer() {
    return changeStatusSciOpsPerformer;
  }

  /**
   * @param changeStatusSciOpsPerformer The changeStatusSciOpsPerformer to set.
   */
  public void setChangeStatusSciOpsPerformer(ChangeStatusSciOpsPerformer changeStatusSciOpsPerformer) {
    this.changeStatusSciOpsPerformer = changeStatusSciOpsPerformer;
  }

  public void setEditOBActionPerformer(EditObsBlockPerformer editOBActionPerformer) {
    this.editOBActionPerformer = editOBActionPerformer;
  }

  /**
   * @return Returns the runViewAction.
   */
  public RunActionWindowPerformer getRunViewAction() {
    return runViewAction;
  }

  /**
   * @param runViewAction The runViewAction to set.
   */
  public void setRunViewAction(RunActionWindowPerformer runViewAction) {
    this.runViewAction = runViewAction;
  }
  
  /**
   * Constructor for the ShowDbaseAction class.
   * @param  mwdw the main view
   */
  public ShowDbaseAction (OTMainView mwdw) {
    // Attached to the main view under the fixed name "Repository Browser".
    super(mwdw, "Repository Browser");
  }

  /**
   * ActionPerformedImpl method 
   * @param  evt ActionEvent
   */
  public void actionPerformedImpl (ActionEvent evt) {
    try {
      RepositoryBrowserView frm = RepositoryBrowserView.getDbaseWindow();
      // All performers are set again on every invocation, so a setter called after an earlier
      // opening takes effect the next time the window is shown.
      frm.setChangeStatusPerformer(changeStatusPerformer);
      frm.setChangeStatusSciOpsPerformer(changeStatusSciOpsPerformer);
      frm.setCreateNightReportPerformer(createNightReportPerformer);
      frm.setCreateRunView(runViewAction);
      frm.setEditOBActionPerformer(editOBActionPerformer);
      Utilities.setScreenSize(frm);
      frm.setVisible(true);
    }
    catch (ObjectIOException  e) {
      LOG.error("error", e);
      ErrorMessages.announceError(null, e.getMessage()  );
    }
  }

  public ChangeStatusPerformer getChangeStatusPerformer() {
    return changeStatusPerformer;
  }

  public void setChangeStatusPerformer(ChangeStatusPerformer changeStatusPerformer) {
    this.changeStatusPerformer = changeStatusPerformer;
  }

  public CreateNightReportPerformer getCreateNightReportPerformer() {
    return createNightReportPerformer;
  }

  public void setCreateNightReportPerformer(
      CreateNightReportPerformer createNightReportPerformer) {
    this.createNightReportPerformer = createNightReportPerformer;
  }
}
