package org.renvivel.ohs.p2pp.gui.performer;

import alma.obops.perfint.Interactor;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.renvivel.ohs.dal.exceptions.DownloadObsRunConnException;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.dal.phase1.service.ObservingRunService;
import org.renvivel.ohs.dal.phase1.service.ProposalService;
import org.renvivel.ohs.dal.phase2.SchedTreeModel;
import org.renvivel.ohs.dal.phase2.service.InstrumentService;
import org.renvivel.ohs.dal.phase2.service.P2ppService;
import org.renvivel.ohs.dal.phase2.service.ReadmeService;
import org.renvivel.ohs.dal.user.AccountService;
import org.renvivel.ohs.domain.phase1.ObsRun;
import org.renvivel.ohs.domain.phase1.Proposal;
import org.renvivel.ohs.domain.phase1.SchedRep;
import org.renvivel.ohs.domain.phase1.Target;
import org.renvivel.ohs.domain.phase2.Baseline;
import org.renvivel.ohs.domain.phase2.Readme;
import org.renvivel.ohs.domain.user.Account;
import org.renvivel.ohs.domain.user.Permission;
import org.renvivel.ohs.domain.user.Profile;
import org.renvivel.ohs.gui.interactor.ObsRunsInteractor;
import org.renvivel.ohs.gui.performer.ActionPerformer;
import org.renvivel.ohs.instruments.Instrument;
import org.springframework.remoting.RemoteAccessException;
import org.springframework.remoting.RemoteConnectFailureException;

/**
 * 
 * The Performer for the Download operation of the P2pp.
 * Searches for ObsRuns associated with the user and downlaods them into the local db
 * 
 * 
 */

public class DownloadObsRunsPerformer extends ActionPerformer {


	private static final Logger LOG = Logger
			.getLogger(DownloadObsRunsPerformer.class);


	private InstrumentService instrumentService;

	private ObservingRunService localObsRunService;

	private ProposalService localProposalService;

	// This interactor is used for building and showing the warning/confirm dialogs.
	private ObsRunsInteractor obsRunsInteractor;

	private AccountService localAccountService;
	private ReadmeService readmeLocalService;


	private P2ppService p2ppRemoteService;


	public Object perform() {		
		executeDownload(true);
		return null;
	}

	/**
	 * On a connection failure the user is asked whether to retry; answer 0 re-runs the whole
	 * download with isRefreshing false, so the retry never shows the missing-instrument warning.
	 * Each retry recurses, so repeated failures deepen the stack.
	 */
	protected void executeDownload(final boolean isRefreshing){
		// Get current username. If an error occurs, just stop the download and report the exception.
		String username =obsRunsInteractor.getUser();

		try {

			Account account = localAccountService.findAccount(username);

			// If there is no account, throw ServiceException. This prevents from deleting previous replicated data.
			if (account == null)
				throw new ServiceException("Account not found for user \"" + username + "\" in the local DB.");

			// Request the baselines from the CDB
			List<Baseline> baselines = p2ppRemoteService.findBaselines();

			for (Baseline baseline : baselines) {
				this.getPhase2Service().saveOrUpdateLocal(baseline);
			}

			// Verify that Readmes of the ObsRuns Downloaded will not be overwritten.
			// findEditedReadmeFiles will return empty string, if there are not any actually updated readmes.
			boolean proceed = makeSureNoReadmesWillBeOverwritten(account);

			// If no updated readmes were found or the user were advised about them and proceed
			if (proceed) {
				// Runs only after the readme check, so a declined confirmation leaves local data
				// untouched. Connection errors inside are rethrown as DownloadObsRunConnException
				// and reach the retry handler below; other errors are handled inside and still
				// return the set collected so far.
				Set<String> missingInstruments = replicateFromCentralDb(account);

				List<ObsRun> localRuns = localObsRunService.findObsRuns(account, true);

				// If there is no data, warn the user.
				if( localRuns.isEmpty() ) {
					obsRunsInteractor.showWarning("No observing runs found. Please contact ESO.");
				}
				// The missing-instrument list is shown only on the first attempt, not after a
				// retry.
				if ( isRefreshing && !missingInstruments.isEmpty() ) {
					String errorMessage = "OBs can't be created for observing runs with the following missing instrument packages:"
							+ "\n" + "\n"
							+ "        " + StringUtils.join(missingInstruments.iterator(), "\n        ");
					obsRunsInteractor.showWarning( errorMessage );
				}
			}
		}
		catch (DownloadObsRunConnException e) {

			// All three connection-failure catches behave alike: option 0 means retry.
			int option = 
					obsRunsInteractor.showDownloadFailureErrMsg(e);

			if( option == 0 ){
				executeDownload(false);
			}

		}
		catch (RemoteConnectFailureException e) {

			int option = 
					obsRunsInteractor.showDownloadFailureErrMsg(e);

			if( option == 0 ){
				executeDownload(false);
			}

		}
		catch (RemoteAccessException e) {

			int option = 
					obsRunsInteractor.showDownloadFailureErrMsg(e);

			if( option == 0 ){
				executeDownload(false);
			}

		}
		catch (Throwable e) {
			obsRunsInteractor.handleError(e);
		}

	}

	/**
	 * Returns a boolean indicating if the update (Download) may continue. Readme files that have been
	 * modified by the user but not yet checked in to CDB should not be overwritten.
	 * @param account
	 * @return boolean(True: if no updated Readme file were found or the user approves of overwriting, False: otherwise)
	 * @throws ServiceException
	 */
	private boolean makeSureNoReadmesWillBeOverwritten(Account account) throws ServiceException {
		// Defaults to true, so with no checked-out edited readmes the download goes on without
		// asking.
		boolean proceed = true;	
		// Get the runs of the current user with edited readmes
		String editedReadmeRuns = findEditedReadmeFiles(account);
		// If we found any modified but not checked-in readmes
		if (editedReadmeRuns.length() > 0) {
			String message = 
					"Are you sure you want to update. The following runs"+"\n"+
					"have readme files that may have been updated"+"\n"+
					"but will be overwritten by this update: "+ "\n" + "\n" + editedReadmeRuns;

			proceed = obsRunsInteractor.confirmProceed(message);
		}
		return proceed;
	}


	/**
	 * Builds the tree from four separate queries so owned, owned-and-delegated, delegated-to and
	 * revoked runs land in separate folders; the interactor's sort and period filter are applied
	 * by the tree builder.
	 */
	public SchedTreeModel loadRuns(final Account account) throws ServiceException {
		// Build models to be used by the tree. There are several lists,
		// because we want to break down the obs runs and show them in folders.
		List<ObsRun> ownedRuns = localObsRunService.findWithRunsNotDelegatedByUser(account, true);
		List<ObsRun> ownedDelRuns = localObsRunService.findWithRunsDelegatedByTheUser(account, true);
		List<ObsRun> delegatedRuns = localObsRunService.findWithRunsDelegatedToUser(account, true);
		List<ObsRun> revokedRuns = localObsRunService.findWithRunsRevokedToUser(account, true);

		SchedTreeModel treeModel = 
				getPhase2Service().buildLocalTreeModel( ownedRuns, ownedDelRuns, delegatedRuns, revokedRuns, 
						obsRunsInteractor.getProgressMonitor(), 
						obsRunsInteractor.getSortingCriterion(),
						obsRunsInteractor.getPeriodFilter() 
						);	

		return treeModel;

	}

	/**
	 * Returns a list of the runs that will be overwritten by an in-bound download but for which the user
	 * has unsaved modifications!  This list is appropriate to be shown in a confirmation dialog so that 
	 * the user knows what they will be overwriting.
	 * 
	 * @param account 
	 * @return A well-formatted list of the edited runs, or an empty String
	 * @throws ServiceException
	 */
	private String findEditedReadmeFiles(final Account account) throws ServiceException {
		// Each matching run adds one line with its progid, so an empty result means nothing would
		// be overwritten.
		Formatter formatter = new Formatter(new StringBuilder());        

		List<SchedRep> localRuns = localObsRunService.findByUser(account, true);
		for (SchedRep schedRep : localRuns) {
			Readme readme = readmeLocalService.getReadme(schedRep.getObsRun().getId());
			// A readme counts as edited only if checked out and with version above 0; a
			// checked-out readme at version 0 is not listed.
			if ( readme != null &&
					readme.getStatus() == Readme.Status.CHECKED_OUT && 
					readme.getVersion() > 0 ) 
			{			
				formatter.format("%s%n", schedRep.getProgid());
			}
		}

		return formatter.toString();
	}

	/**
	 * Verify that the instrument package exists.
	 * @param schedRep runFolder for which the instrument is checked
	 * @param missingInstruments a set list containing the missing instruments <i>name version</i>
	 * @throws ServiceException
	 */
	private void verifyInstrumentPackageExists(SchedRep schedRep, Set<String> missingInstruments) throws ServiceException {

		// Log an error if the instrument package name is not defined (null) and
		// record the package as missing if it cannot be found.
		String name = schedRep.getInst();
		// version is used unchecked below; a null version with a non-null name throws inside the
		// try and is only logged.
		BigDecimal version = schedRep.getIpversion();
		if (name == null) {
			LOG.error("Missing instrument package name for run: " + schedRep.toString());
			return;
		}
		Instrument instr = null;
		// On a lookup exception the finally block still runs first, so the package is recorded as
		// missing even though the method then returns.
		try { 
			instr = instrumentService.getInstrument(name, version.floatValue());
		}
		catch (Exception e) {
			LOG.error(e);
			return;
		}
		finally {
			// Entries are "name version", e.g. "X 1.5"; the Set keeps each package once however
			// many runs use it.
			if (instr == null) {
				LOG.error("No instrument package found in ESO DB for (" + name + ", " + version + ")");
				missingInstruments.add(name + " " + version);
			}
		}
	}

	/**
	 * Returns the instrument packages that could not be found locally. Connection failures become
	 * DownloadObsRunConnException so the caller can offer a retry; the progress display is always
	 * finished.
	 */
	private Set<String> replicateFromCentralDb(Account account) throws ServiceException {
		Set<String> missingInstruments = new java.util.HashSet<String>();

		DownloadProgressDisplay progressDisplay = new DownloadProgressDisplay(obsRunsInteractor);

		try {
			progressDisplay.start("Downloading observing runs...");

			// Get the list of proposals for this account and loop through them
			List<Proposal> proposalsToReplicate = p2ppRemoteService.findAllProposals(account.getUsername());
			// With zero proposals the tick becomes infinity, but the loop never runs so it is
			// never used.
			progressDisplay.setNumProposals(proposalsToReplicate.size());

			for (Proposal nextProposal: proposalsToReplicate ) {

				// Check for cancellation
				if (obsRunsInteractor.isOperationCancelled()) {
					break;
				}				

				// Save the proposal, then save/update the PI's profile record.
				localProposalService.save(nextProposal);

				Profile piProfile = p2ppRemoteService.findProfileById(nextProposal.getProfileId());
				localAccountService.saveBasicProfile(piProfile);

				// Assign this proposal to the correct account, as determined by the remote service
				Integer ownerAccountId = p2ppRemoteService.getAccountIdForProposalId(nextProposal.getProposalId()) ;
				// The owner account comes from the remote service, not from the account being
				// downloaded, so delegated proposals are assigned to their real owner.
				localProposalService.assignToAccount(nextProposal, ownerAccountId);

				// Loop through that proposals run folders
				List<SchedRep> proposalSchedReps = getSchedReps(nextProposal);
				progressDisplay.setNumSchedReps(proposalSchedReps.size());


				for (SchedRep schedRep : proposalSchedReps) {
					
					//	ONLY FOR LOGGING
					Set<Target> targets = schedRep.getObsRun().getProposal().getTargets();
					LOG.info("loading schedrep " + schedRep.getTitle() + " with targets:");
					for(Target target: targets){
						LOG.info("\t\t" + target.getItemName());						
					}
					//	END LOGGING
					
					if( obsRunsInteractor.isOperationCancelled() ) {
						break;
					}

					// An unpublished run folder is skipped; the later folders are still checked.
					if (schedRep.getPublished() == 0)
						continue;

					// Verify the instrument package
					verifyInstrumentPackageExists(schedRep, missingInstruments);

					// Get the readme and cache it locally
					fetchAndCacheReadme(schedRep);

					// Increment the progress bar
					progressDisplay.showProgress();
				}
			}

			// Save any permissions that this owner (account.username) has gived out to delegates
			List<Permission> permissions = p2ppRemoteService.findPermissionsForAccount(account.getUsername());
			for (Permission perm : permissions) {
				localObsRunService.savePermission(perm);
			}

			// Save any permissions given to this account by fellow owners
			permissions = p2ppRemoteService.findPermissionsByDelegator(account.getUsername());
			for (Permission perm : permissions) {
				localObsRunService.savePermission(perm);
			}
		}

		catch (RemoteConnectFailureException e) {
			throw new DownloadObsRunConnException(e.getMessage(), e);
		}

		catch (RemoteAccessException e) {
			throw new DownloadObsRunConnException(e.getMessage(), e);
		}

		catch (final Throwable e) {
			LOG.error(e,e);
			obsRunsInteractor.handleError(e);
		}
		finally {
			progressDisplay.showFinished();

		}
		return missingInstruments;
	}

	/**
	 * Flattens all run folders of all runs of the proposal into one list, in run order.
	 */
	private List<SchedRep> getSchedReps(Proposal nextProposal) {
		List<SchedRep> proposalSchedReps = new ArrayList<SchedRep>();
		for (ObsRun obsRun : nextProposal.getObsRuns()) {
			proposalSchedReps.addAll(obsRun.getSchedReps());
		}
		return proposalSchedReps;
	}


	/**
	 * Fetch the readme and cache it locally
	 * @param schedRep
	 * @throws Throwable
	 */
	private void fetchAndCacheReadme(SchedRep schedRep)
			throws Throwable {
		Readme readme = p2ppRemoteService.getReadme(schedRep.getObsRun().getId());
		if (readme != null) {
			if (LOG.isDebugEnabled()) {
				LOG.debug("downloaded readme for run " + schedRep.getObsRun().getRunCode());
			}
			readmeLocalService.saveOrUpdate(readme);
		}
	}



	/* *************************************
	 *  Bean accessors
	 *  
	 */

	public void setInstrumentService(InstrumentService instrumentService) {
		this.instrumentService = instrumentService;
	}

	public void setLocalObsRunService(ObservingRunService localObsRunService) {
		this.localObsRunService = localObsRunService;
	}

	public void setLocalProposalService(ProposalService localProposalService) {
		this.localProposalService = localProposalService;
	}

	/**
	 * Rejects any interactor that is not an ObsRunsInteractor, since the dialogs used above need
	 * that type.
	 */
	public void setObsRunsInteractor(Interactor interactor) {
		if (!(interactor instanceof ObsRunsInteractor)) {
			throw new IllegalArgumentException("ObsRunsInteractor is required.");
		}
		obsRunsInteractor = (ObsRunsInteractor) interactor;
	}


	public void setLocalAccountService(AccountService localAccountService) {
		this.localAccountService = localAccountService;
	}


	public void setReadmeService(ReadmeService readmeService) {
		this.readmeLocalService = readmeService;
	}


	public void setP2ppService(P2ppService service) {
		this.p2ppRemoteService = service;
	}
}
