/*
 * Loads the observing runs of a newly authenticated user into the run tree. perform skips work
 * when the login name matches the last one handled; otherwise it looks up the account, downloads
 * runs through the DownloadObsRunsPerformer when the local database holds none, and then loads the
 * local runs. Loading checks that an instrument package exists for each scheduling record,
 * collecting missing ones into a warning, and builds the tree through the download performer's
 * loadRuns before handing it to the interactor. The interactor, the download performer and the
 * three services are injected through setters and must be set before perform.
 */
package org.renvivel.ohs.p2pp.gui.performer;

import alma.obops.perfint.Interactor;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.acegisecurity.Authentication;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.dal.phase1.service.ObservingRunService;
import org.renvivel.ohs.dal.phase2.SchedTreeModel;
import org.renvivel.ohs.dal.phase2.service.InstrumentService;
import org.renvivel.ohs.dal.user.AccountService;
import org.renvivel.ohs.domain.phase1.ObsRun;
import org.renvivel.ohs.domain.phase1.SchedRep;
import org.renvivel.ohs.domain.user.Account;
import org.renvivel.ohs.gui.ErrorHandler;
import org.renvivel.ohs.gui.interactor.ObsRunsInteractor;
import org.renvivel.ohs.gui.performer.ActionPerformer;
import org.renvivel.ohs.instruments.Instrument;

public class InitUserActionPerformer extends ActionPerformer

{

    private static final Logger LOG = Logger.getLogger( InitUserActionPerformer.class );

    private ObsRunsInteractor obsRunsInteractor;
    private DownloadObsRunsPerformer obsRunsPerformer;
    private AccountService localAccountService;
    private ObservingRunService localObsRunService;
    private InstrumentService instrumentService;

    /**
     * Authentication of the last user whose runs were loaded; used only to compare names.
     */
    private Authentication lastAuthentication;

    @Override
    public Object perform()
    {
        if ( LOG.isDebugEnabled()){
            LOG.debug("-> perform");
        }
        SchedTreeModel treeModel = null;
        try {

            Authentication auth = obsRunsInteractor.getAuthentication();
            // Only names are compared, so logging in again as the same user leaves the current
            // tree in place and perform returns null.
            if ( lastAuthentication != null && auth.getName().equals(lastAuthentication.getName())){
                // authenticated the same user so do nothing
                LOG.info("change user cancelled - previous login is the same as the current login");
            } else {
                // Recorded before loading, so a later call for the same name is skipped even if
                // this load throws.
                lastAuthentication = auth;
                if ( LOG.isDebugEnabled()){
                    LOG.debug("downloading for: " + auth.getName());
                }
                Account account = this.localAccountService.findAccount(auth.getName());

                List<ObsRun> localRuns = this.localObsRunService.findObsRuns(account, true);
                // Runs are downloaded only when the account has no local runs; otherwise the local
                // copy is used as is.
                if ( localRuns.isEmpty()){
                    downloadRuns(auth);
                }
                treeModel = loadLocalRuns(account);
                this.obsRunsInteractor.setModel(treeModel);

            }
        } catch (Throwable e) {
            LOG.error(e,e);
            ErrorHandler.handleThrowable(e);
        } finally {
            // Action states are refreshed whether loading succeeded, failed or was skipped.
            this.obsRunsInteractor.updateActions();
        }
        if ( LOG.isDebugEnabled()){
            LOG.debug("<- perform");
        }
        return treeModel;
    }

    /**
     * Download the runs using the loggedin user.
     *
     * To do this it configures the DownloadObsRunsPerformer to use the current interactor and
     * then calls its executeDownload method.
     *
     * @param auth The currently authenticated user.
     */
    private void downloadRuns(Authentication auth)
    {
        this.obsRunsInteractor.setUser( auth.getName() );
        // The download performer is pointed at this interactor before each download, so it reports
        // to the same view.
        this.obsRunsPerformer.setInteractor( this.obsRunsInteractor );
        this.obsRunsPerformer.executeDownload(false);
    }

    /**
     * Load up the runs info from the local database.
     *
     * @param account the account whose runs are loaded
     * @throws ServiceException
     */
    private SchedTreeModel loadLocalRuns(Account account) throws ServiceException
    {

        SchedTreeModel treeModel = null;

        try
        {
            StringBuilder errors = new StringBuilder();

            // The progress task is sized by the count of scheduling nodes from the phase 2
            // service.
            Long numNodesToLoad = getPhase2Service().countSchedNodes();
            this.obsRunsInteractor.startLongRunningTask( "Loading data from local DB...", numNodesToLoad.intValue() );
            // Runs are read again here so that any just downloaded are included.
            List<ObsRun> allObsRun = this.localObsRunService.findObsRuns(account, true);

            List<SchedRep> allSchedReps = new ArrayList<SchedRep>();
            for (ObsRun run : allObsRun)
            {
                allSchedReps.addAll(run.getSchedReps());
            }

            verifyRunInstruments(allSchedReps, errors);

            // The tree itself is built by the download performer; this method adds only the
            // instrument check and its warning.
            treeModel = obsRunsPerformer.loadRuns(account);

            // Missing instruments produce a warning but do not stop the tree from loading.
            if ( errors.toString().length() > 0 ){
                this.obsRunsInteractor.showWarning(errors.toString());
            }
        }
        finally
        {
            this.obsRunsInteractor.setProgressComplete();
        }
        return treeModel;
    }

    private void verifyRunInstruments(List<SchedRep> allRuns, StringBuilder errors)
    {
        // A set, so records sharing an instrument name and version, for example two with version
        // 2.5, yield a single entry.
        Set<String> missingInstruments = new HashSet<String>();
        try
        {
            for (SchedRep schedRep : allRuns)
            {
                String instrumentName = schedRep.getInst();
                BigDecimal ipVersion = schedRep.getIpversion();
                Instrument instr = this.instrumentService.getInstrument(instrumentName,ipVersion.floatValue());
                if ( instr == null ){
                    missingInstruments.add(instrumentName + " " + ipVersion.toString() );
                }
            }
            if ( !missingInstruments.isEmpty())
            {
                // Entries are joined with a newline and eight spaces of indent, in the set's
                // iteration order.
                errors.append("OBs can't be created for observing runs with the following missing instrument packages:\n\n        " + StringUtils.join(missingInstruments.iterator(), "\n        "));
            }
        }
        catch (ServiceException e)
        {
            // A lookup failure shows an error and appends nothing, since the message is built only
            // after the loop completes.
            this.obsRunsInteractor.showError(e);
        }
    }

    public void setObsRunsPerformer(DownloadObsRunsPerformer obsRunsPerformer)
    {
        this.obsRunsPerformer = obsRunsPerformer;
    }

    public void setObsRunsInteractor(Interactor interactor)
    {
        // Null also fails this check and is rejected.
        if ( interactor instanceof ObsRunsInteractor ){
            this.obsRunsInteractor = (ObsRunsInteractor) interactor;
        } else {
            throw new IllegalArgumentException("ObsRunsInteractor is required.");
        }
    }

    public void setLocalObsRunService(ObservingRunService localObsRunService)
    {
        this.localObsRunService = localObsRunService;
    }

    public void setLocalAccountService(AccountService localAccountService)
    {
        this.localAccountService = localAccountService;
    }

    public void setInstrumentService(InstrumentService instrumentService)
    {
        this.instrumentService = instrumentService;
    }
}
