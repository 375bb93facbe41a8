/*
 * Checks a run's readme out through the check-in/out service for the selected schedule row. It
 * attaches a freshly fetched PI profile that is also saved locally, stores the readme, refreshes
 * trigger actions, refreshes the readme from the UI fields and reports success. Any failure goes
 * to ErrorHandler.
 */
package org.renvivel.ohs.p2pp.gui.performer;

import java.util.ArrayList;
import java.util.List;

import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.domain.phase1.ObsRun;
import org.renvivel.ohs.domain.phase1.SchedRep;
import org.renvivel.ohs.domain.phase2.Readme;
import org.renvivel.ohs.domain.user.Profile;
import org.renvivel.ohs.gui.ErrorHandler;
import org.renvivel.ohs.gui.interactor.SchedJXTreeTableInteractor;

public class CheckOutReadmeActionPerformer extends ReadmeActionPerformer {

  /** action to be performed on the DataModel model entities */
  public Object perform() {
    SchedJXTreeTableInteractor interactor;

    try {
      interactor = (SchedJXTreeTableInteractor) super.getInteractor();

      SchedRep selectedSchedRep = super.getSelectedSchedRep();
      ObsRun run = selectedSchedRep.getObsRun();
      Readme readme = this.getCheckInOutService().checkOutReadme(run.getId());

      // always save an up-to-date PI profile information
      Profile piProfile = getP2ppRemoteService().findProfileById(run.getProposal().getProfileId());
      getLocalAccountService().saveBasicProfile(piProfile);
      readme.setPrincipalInvestigator(piProfile);

      this.getReadmeService().saveOrUpdate(readme);
      interactor.refreshTriggerActions();

      readme = this.refreshReadme(selectedSchedRep, run, readme);

      interactor.showMessage("The readme file for Run " + selectedSchedRep.getProgid() +
          " has been checked out.");

    } catch (Throwable e) {
      ErrorHandler.handleThrowable(e);
    }
    return null;
  }

  /**
   * Flags a missing readme or one already checked out. Any other status passes with an empty list.
   */
  @Override
  protected List<String> getPreconditionViolations(Readme readme, SchedRep schedRep)
      throws ServiceException {
    List<String> violations = new ArrayList<String>();
    if (readme == null) {
      violations.add("Readme is not checked in");
    } else if (readme.getStatus() == Readme.Status.CHECKED_OUT) {
      violations.add("Readme is already checked-out.");
    }
    return violations;

  }
}
