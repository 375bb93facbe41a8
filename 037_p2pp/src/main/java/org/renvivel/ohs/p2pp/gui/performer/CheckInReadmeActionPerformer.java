/*
 * Checks a run's readme back in from the schedule tree. It loads the readme for the selected run
 * and rejects it through getPreconditionViolations, then refreshes it from the UI fields. When the
 * service reports a newer stored version, the user must confirm the overwrite. The readme is then
 * screened for incompatible characters, checked in with an application id, given the PI profile
 * fetched remotely, saved locally, and the trigger actions are refreshed. Any failure goes to
 * ErrorHandler, and perform returns null on every path.
 */
package org.renvivel.ohs.p2pp.gui.performer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JOptionPane;

import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.domain.phase1.ObsRun;
import org.renvivel.ohs.domain.phase1.SchedRep;
import org.renvivel.ohs.domain.phase2.Readme;
import org.renvivel.ohs.domain.user.Profile;
import org.renvivel.ohs.gui.ErrorHandler;
import org.renvivel.ohs.gui.interactor.SchedJXTreeTableInteractor;
import org.renvivel.ohs.p2pp.app.P2PPApplicationDescriptor;

/**
 * perform the action buttons selected by the user
 *
 */
public class CheckInReadmeActionPerformer extends ReadmeActionPerformer {

  /** action to be performed on the DataModel model entities */
  public Object perform() {
    SchedJXTreeTableInteractor interactor = (SchedJXTreeTableInteractor) getInteractor();
    Readme readme = null;
    SchedRep selectedSchedRep;
    try {

      selectedSchedRep = super.getSelectedSchedRep();
      ObsRun run = selectedSchedRep.getObsRun();

      // get basic readme info from the db
      readme = getReadmeService().getReadme(run.getId());
      // A missing readme becomes a ServiceException that the catch below hands to ErrorHandler, so
      // the null branch of getPreconditionViolations is never reached from here.
      if (readme == null) {
        throw new ServiceException("no readme file exists. This can't happen.");
      }

      List<String> preconditionViolations = getPreconditionViolations(readme, selectedSchedRep);
      if (!preconditionViolations.isEmpty()) {
        throw new ServiceException("Precondition violation during Check-In: " +
            preconditionViolations.toString());
      }

      // refresh the readme object from the ui fields
      readme = refreshReadme(selectedSchedRep, run, readme);

      // create check-in metadata
      String applicationId = P2PPApplicationDescriptor.getAppName() + " " +
          P2PPApplicationDescriptor.getAppVersion();
      boolean hasNewerReadme = getCheckInOutService().hasNewerReadme( readme );
      // opt starts at 0, which equals JOptionPane.YES_OPTION and OK_OPTION, so with no newer
      // version the check-in goes ahead without a dialog. Cancel or closing the dialog gives a
      // nonzero value, and the check-in is skipped with no message.
      int opt=0;
      if (hasNewerReadme) {
          opt = JOptionPane.showConfirmDialog(interactor.getTopLevelFrame(), 
                  "You are submitting a new version of README that will overwrite a version currently present in the database. Proceed?", 
                  "Overwrite README", 
                  JOptionPane.OK_CANCEL_OPTION); 
      }
      if(opt == JOptionPane.YES_OPTION) {
          Map<String, Set<String>> errors = getReadmeService().verifyReadmeForUnicodeChar(readme);
          // A null or empty map means no offending characters were found. Otherwise
          // buildErrorMessage turns the map into the warning text and nothing is checked in.
          if(errors== null || errors.isEmpty()) {
              // The PI profile is attached to the readme returned by the check-in rather than the
              // one passed in, and that returned object is what gets saved locally.
              Readme modifiedReadme = getCheckInOutService().checkInReadme(readme, applicationId);
              Profile piProfile = getP2ppRemoteService().findProfileById(run.getProposal().getProfileId());
              getLocalAccountService().saveBasicProfile(piProfile);
              modifiedReadme.setPrincipalInvestigator(piProfile);
              getReadmeService().saveOrUpdate(modifiedReadme);
              updateActionStatuses();
              interactor.showMessage("The readme file for Run " + selectedSchedRep.getProgid() + " has been checked in.");
          }
          else {
              String errorMessage = getReadmeService().buildErrorMessage(errors);
              interactor.displayTitledWarning("Incompatible Character Set", errorMessage);
              return null;
          }
      }
      
    }
    catch (Throwable e) {
      ErrorHandler.handleThrowable(e);
    }
    return null;
  }

  /**
   * Asks the interactor to refresh its trigger actions after the readme's status has changed.
   */
  private void updateActionStatuses() {
    SchedJXTreeTableInteractor interactor = (SchedJXTreeTableInteractor) getInteractor();
    interactor.refreshTriggerActions();
  }

  /**
   * The checks run in order, and only the first failing one adds a message, so the list holds at
   * most one entry. For example, a readme that is not checked out yields ["Readme is already
   * checked-in."], and the mode and instrument checks are not run.
   */
  @Override
  protected List<String> getPreconditionViolations(Readme readme, SchedRep selectedSchedRep)
      throws ServiceException {
    List<String> violations = new ArrayList<String>();
    if (readme == null) {
      violations.add("Readme is invalid");
    } else if (readme.getStatus() != Readme.Status.CHECKED_OUT) {
      violations.add("Readme is already checked-in.");
    } else if (selectedSchedRep.getObsMode() != SchedRep.Mode.Service.getCharValue()) {
      violations.add("Only the Readme files for service mode observing runs can be checked-in");
    } else {
      String validationErrors = readme.verify(getReadmeService().getInstrumentMetaData( 
              selectedSchedRep.getInst(), selectedSchedRep));
      // verify checks the readme against the instrument metadata for the selected run and returns
      // an empty string when nothing fails.
      if (validationErrors.length() > 0) {
        violations.add("Readme is invalid: " + validationErrors);
      }
    }
    return violations;

  }

}
