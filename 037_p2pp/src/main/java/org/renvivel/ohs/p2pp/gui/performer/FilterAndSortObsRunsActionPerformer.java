/*
 * Rebuilds the observing-run tree for the logged-in user from the local database, applying the
 * sort criterion and period filter held by the interactor. perform reads the current
 * authentication from the application security manager, records the user name on the interactor,
 * runs loadRuns under a progress task and hands the resulting model back to the interactor.
 * loadRuns fetches four groups of runs, split by how delegation relates them to the account, and
 * the phase 2 service merges them into one tree model.
 */
package org.renvivel.ohs.p2pp.gui.performer;

import alma.obops.perfint.Interactor;

import java.util.List;

import org.acegisecurity.Authentication;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.dal.phase1.service.ObservingRunService;
import org.renvivel.ohs.dal.phase2.SchedTreeModel;
import org.renvivel.ohs.dal.user.AccountService;
import org.renvivel.ohs.domain.phase1.ObsRun;
import org.renvivel.ohs.domain.user.Account;
import org.renvivel.ohs.gui.ErrorHandler;
import org.renvivel.ohs.gui.interactor.ObsRunsInteractor;
import org.renvivel.ohs.gui.performer.ActionPerformer;
import org.springframework.richclient.application.Application;
import org.springframework.richclient.security.ApplicationSecurityManager;

public class FilterAndSortObsRunsActionPerformer extends ActionPerformer
{

    private ObsRunsInteractor interactor;
    private AccountService localAccountService;
    private ObservingRunService localObsRunService;

    /**
     * Rebuild the tree of the current user's local observing runs,
     * sorted and filtered as set in the interactor.
     *
     * @return the new tree model, or null if nothing was loaded
     */
    public Object perform()
    {

        // find the current user
        final ApplicationSecurityManager sm = (ApplicationSecurityManager) Application.services().getService(ApplicationSecurityManager.class);
        Authentication auth = sm.getAuthentication();
        SchedTreeModel treeModel = null;
        // Without an authenticated user nothing is loaded and perform returns null.
        if ( auth != null && auth.isAuthenticated())
        {

            String user = auth.getName();

            this.interactor.setUser( user );
            try
            {
                this.interactor.startLongRunningTask( "Sorting & filtering...", 100 );

                Account account = this.localAccountService.findAccount( auth.getName());

                treeModel = loadRuns(  account );
                this.interactor.setModel(treeModel);

            }
            catch (Throwable e)
            {
                // Any failure goes to the error handler; the finally block still closes the
                // progress task and refreshes action states.
                ErrorHandler.handleThrowable( e );
            }
            finally
            {
                this.interactor.setProgressComplete();
                this.interactor.updateActions();
            }

        }

        return treeModel;
    }

    public SchedTreeModel loadRuns(Account account) throws ServiceException
    {
        List<ObsRun> ownedRuns = localObsRunService.findWithRunsNotDelegatedByUser( account, true );
        List<ObsRun> ownedDelRuns = localObsRunService.findWithRunsDelegatedByTheUser(account, true);
        List<ObsRun> delegatedRuns = localObsRunService.findWithRunsDelegatedToUser(account, true);
        List<ObsRun> revokedRuns = localObsRunService.findWithRunsRevokedToUser(account, true);

        // The build reports through the interactor's progress monitor, so the long-running task
        // should already be started, as perform does.
        SchedTreeModel treeModel = getPhase2Service().buildLocalTreeModel(ownedRuns, ownedDelRuns, delegatedRuns, revokedRuns, interactor.getProgressMonitor(), interactor.getSortingCriterion(), interactor.getPeriodFilter() );
        return treeModel;
    }

    @Override
    public Interactor getInteractor()
    {
        // Returns the field typed in setInteractor, which does not pass the interactor on to the
        // superclass.
        return interactor;
    }

    @Override
    public void setInteractor(Interactor interactor)
    {
        this.interactor = (ObsRunsInteractor) interactor;
    }

    public void setLocalAccountService(AccountService localAccountService)
    {
        this.localAccountService = localAccountService;
    }

    public void setLocalObsRunService(ObservingRunService localObsRunService)
    {
        this.localObsRunService = localObsRunService;
    }
}
