/*
 * Reloads the user's observing runs into the tree when the download action is chosen. perform
 * takes the current authentication from the security manager and validates with warnings shown. It
 * then runs the download performer with this interactor, and, for the local account, re-points
 * each run folder at its run's latest SchedRep before loading the tree model and refreshing the
 * actions. canPerform uses the same validation without showing warnings.
 */
package org.renvivel.ohs.p2pp.gui.performer;

import alma.obops.perfint.Interactor;

import java.util.ArrayList;
import java.util.List;

import org.acegisecurity.Authentication;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.dal.phase1.service.ObservingRunService;
import org.renvivel.ohs.dal.phase2.SchedTreeModel;
import org.renvivel.ohs.dal.user.AccountService;
import org.renvivel.ohs.domain.phase1.ObsRun;
import org.renvivel.ohs.domain.phase1.SchedRep;
import org.renvivel.ohs.domain.phase2.FolderNode;
import org.renvivel.ohs.domain.user.Account;
import org.renvivel.ohs.gui.ErrorHandler;
import org.renvivel.ohs.gui.interactor.ObsRunsInteractor;
import org.renvivel.ohs.gui.performer.ActionPerformer;
import org.renvivel.ohs.gui.readme.ReadmeDialogue;
import org.springframework.context.ApplicationContext;
import org.springframework.richclient.application.Application;
import org.springframework.richclient.security.ApplicationSecurityManager;

/**
 * Performer to refresh the observation runs when the download observation
 * runs action has been selected.
 *
 */
public class RefreshObsRunsActionPerformer extends ActionPerformer implements ServerDependentPerformer {

    /**
     * Delegate that does the download and later builds the tree model through loadRuns.
     */
    private DownloadObsRunsPerformer obsRunsPerformer;

    private ObsRunsInteractor interactor;

    private AccountService localAccountService;

    private boolean isServerReachable = true;

    private ObservingRunService localObsRunService;

    /**
     *
     * @see org.renvivel.ohs.gui.performer.ActionPerformer#perform()
     */
    public Object perform() {

        ApplicationSecurityManager sm = (ApplicationSecurityManager) Application.services().getService(
                ApplicationSecurityManager.class);
        Authentication auth =  sm.getAuthentication();
        SchedTreeModel treeModel = null;

        // Without an authenticated user, or when validation fails, nothing runs and null is
        // returned, so the interactor's model is left untouched.
        if (auth != null && auth.isAuthenticated() && validate(true)) {
            String user = auth.getName();
            interactor.setUser(user);

            obsRunsPerformer.setInteractor(interactor);
            obsRunsPerformer.perform();
            // Any Throwable from these local steps goes to the error handler; if it occurs before
            // loadRuns returns, the caller gets null even though the download already ran.
            try {
                Account account = localAccountService.findAccount(auth.getName());
                updateSchedReps(account);
                treeModel = obsRunsPerformer.loadRuns(account);
                interactor.setModel(treeModel);
                interactor.updateActions();
            } catch (Throwable e) {
                ErrorHandler.handleThrowable(e);
            }
        }
        return treeModel;
    }


    /**
     * Collects runs from three queries (not delegated, delegated by the user, delegated to the
     * user) into one list, so a run returned by more than one query is processed once per query.
     */
    private void updateSchedReps(Account account) throws ServiceException {

        List<ObsRun> allRuns = new ArrayList<ObsRun>();
        allRuns.addAll(localObsRunService.findWithRunsNotDelegatedByUser(account,true));
        allRuns.addAll(localObsRunService.findWithRunsDelegatedByTheUser(account,true));
        allRuns.addAll(localObsRunService.findWithRunsDelegatedToUser(account,true));


        for (ObsRun run: allRuns) {
            SchedRep latestSchedRep=getPhase2Service().findLatestSchedRepForRun(run);
            FolderNode runFolder=getPhase2Service().findRunFolder(run.getId());
            // Runs without a run folder are skipped; for the others, the folder's SchedRep ids are
            // set to the run's latest SchedRep id.
            if (runFolder != null) {
                getPhase2Service().updateSchedRepIds(latestSchedRep.getId(),runFolder);
            }
        }
    }

    public void setObsRunsPerformer(DownloadObsRunsPerformer obsRunsPerformer) {
        this.obsRunsPerformer = obsRunsPerformer;
    }

    public Interactor getInteractor() {
        return interactor;
    }

    @Override
    public void setInteractor(Interactor interactor) {
        // Only an ObsRunsInteractor may be set here; any other Interactor type throws
        // ClassCastException at this cast.
        this.interactor = (ObsRunsInteractor) interactor;
    }

    @Override
    public void setServerReachable(boolean isServerReachable) {
        this.isServerReachable = isServerReachable;
    }

    public boolean canPerform() {
        return validate(false);
    }

    /**
     * Server reachability is checked first, and the readme dialogue is looked up only when the
     * server is reachable; showWarning controls only whether the reason is shown, not the result.
     */
    private boolean validate(boolean showWarning) {
        boolean ok = true;
        if (!isServerReachable) {
            if (showWarning) {
                interactor
                        .displayTitledWarning("Network error", "The p2pp server is not reachable");
            }
            ok = false;
        } else {
            ApplicationContext ctx = Application.instance().getApplicationContext();
            ReadmeDialogue readmeDialogue = (ReadmeDialogue) ctx.getBean("readmeViewWindow");

            if (readmeDialogue != null && readmeDialogue.isShowing()) {
                if (showWarning) {
                    interactor.displayTitledWarning("Editing readme",
                            "Please close the readme panel before performing this action.");
                }
                ok = false;
            }
        }
        return ok;
    }

    public void setLocalAccountService(AccountService localAccountService) {
        this.localAccountService = localAccountService;
    }

    public void setLocalObsRunService(ObservingRunService localObsRunService) {
        this.localObsRunService = localObsRunService;
    }
}
