/*
 * Serves the P2PP client's look-ups by passing each call to an injected service, a DAO, or the
 * inherited remote phase 2 and account services, and runs raw queries on a shared DbbSqlEngine.
 * Most methods return the delegate's result unchanged; findAccountLight trims an account to three
 * fields, and query wraps the engine's result in a CombinedSqlResult. Every field starts null, so
 * the setters must run before use.
 */
package org.renvivel.ohs.dal.phase2.service;

import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.dbb.server.DbbQuery;
import org.renvivel.ohs.core.dbb.server.DbbSqlEngine;
import org.renvivel.ohs.core.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.core.dbb.sql.DbbSqlQueryChunks;
import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.dal.phase1.service.ObservingRunService;
import org.renvivel.ohs.dal.phase1.service.ProposalService;
import org.renvivel.ohs.dal.phase2.dao.InstrumentPackageDAO;
import org.renvivel.ohs.domain.phase1.Proposal;
import org.renvivel.ohs.domain.phase2.Baseline;
import org.renvivel.ohs.domain.phase2.FindingChart;
import org.renvivel.ohs.domain.phase2.InstrumentPackage;
import org.renvivel.ohs.domain.phase2.InstrumentPackageId;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.domain.phase2.Readme;
import org.renvivel.ohs.domain.phase2.SchedNode;
import org.renvivel.ohs.domain.user.Account;
import org.renvivel.ohs.domain.user.Permission;
import org.renvivel.ohs.domain.user.Profile;

/**
 * The P2PP server's service: check-in and check-out (inherited), and the look-ups the P2PP client
 * makes, each handed to the repository's own services and DAOs.
 */
public class P2ppServiceImpl extends CheckInOutServiceServerImpl implements P2ppService {

	private static final Logger LOG = Logger.getLogger(P2ppServiceImpl.class);

	private ProposalService proposalService;

	private ObservingRunService observingRunService;

	private ObsBlockService obsBlockService;

	private InstrumentPackageDAO instrumentPackageDAO;

	/**
	 * Shared by every query call; its default columns are state held on the engine, hence the lock
	 * in query.
	 */
	private DbbSqlEngine sqlEngine;

	public List<Proposal> findAllProposals(String user) throws Throwable {
		return proposalService.findAllProposals(user);
	}

	public List<Proposal> findProposalsOwnedByUser(String user) throws Throwable {
		return proposalService.findProposalsOwnedByUser(user);
	}

	public List<Baseline> findBaselines() throws Throwable {
		// Baselines come from the inherited remote phase 2 service, not from proposalService.
		return getRemotePhase2Service().findBaselines();
	}

	public InstrumentPackage findInstrumentPackage(InstrumentPackageId id) throws ServiceException {
		try {
			return instrumentPackageDAO.find(id);
		} catch (DAOException e) {
			throw new ServiceException(e);
		}
	}

	/**
	 * @return the account's id, null for an unknown user name
	 */
	public Integer findAccountId(String userName) throws ServiceException {
		Account account = getAccountService().findAccount(userName);
		return account == null ? null : account.getId();
	}

	/**
	 * @return a copy of the account with its id, user name and password only, null for an
	 *         unknown user name
	 */
	public Account findAccountLight(String name) throws ServiceException {
		Account account = getAccountService().findAccount(name);
		if (account == null) {
			return null;
		}
		Account accountLight = new Account();
		accountLight.setId(account.getId());
		accountLight.setUsername(account.getUsername());
		accountLight.setPasswd(account.getPasswd());
		return accountLight;
	}

	/**
	 * The readme of a run, by the run's id.
	 */
	public Readme getReadme(Integer obId) throws ServiceException {
		// The id is passed through as it stands; the remote service decides which readme it names.
		return getRemotePhase2Service().getReadme(obId);
	}

	/**
	 * Runs the query on the server's engine with the client's default columns and returns all
	 * its rows at once, with the default columns the engine used.
	 */
	public CombinedSqlResult query(List<DbbSqlChunk> chunks, DbbSqlQueryChunks queryChunks) {
		// The lock spans everything from setting the default columns to reading them back, so
		// concurrent calls cannot see each other's columns or interleave on the engine.
		synchronized (sqlEngine) {
			try {
				// The client's chunks replace the engine's default columns for this query.
				sqlEngine.setDefaultColumnsChunk(chunks.toArray(new DbbSqlChunk[chunks.size()]));
				DbbQuery query = sqlEngine.startQuery(queryChunks);
				// Integer.MAX_VALUE as the row limit makes readRows fetch everything, and the
				// whole result is then held in memory.
				query.setNumOfRowsToGet(Integer.MAX_VALUE);
				query.readRows();
				P2ppDbbQueryImpl result = new P2ppDbbQueryImpl();
				result.setDbbSqlQueryResult(query.getResult());
				// The result is taken before the query is closed.
				query.close();
				// The columns are read back while the lock is still held, so they are the ones
				// this call set.
				return new CombinedSqlResult(result, sqlEngine.getDefaultColumnsChunk());
			} catch (Exception e) {
				LOG.error(e.getMessage(), e);
				// Every failure, checked or not, is logged and rethrown unchecked with its cause
				// kept, because the method declares no exceptions.
				throw new RuntimeException("query failed: " + e.getMessage(), e);
			}
		}
	}

	public Set<FindingChart> getFindingChartsForOb(Integer obId) throws ServiceException {
		// Finding charts come from the injected ObsBlockService rather than the remote service.
		return obsBlockService.getFindingChartsForOb(obId);
	}

	public ObsBlock findObById(Integer id) throws ServiceException {
		return getRemotePhase2Service().findObsBlock(id);
	}

	public SchedNode findSchedNodeById(Integer id) throws ServiceException {
		return getRemotePhase2Service().findSchedNode(id);
	}

	public List<SchedNode> findSchedNodesById(Set<Integer> ids) throws ServiceException {
		return getRemotePhase2Service().findSchedNodesById(ids);
	}

	public List<Permission> findPermissionsForAccount(String user) throws ServiceException {
		return observingRunService.findPermissionsForAccount(user);
	}

	public List<Permission> findPermissionsByDelegator(String delegator) throws ServiceException {
		return observingRunService.findPermissionsByDelegator(delegator);
	}

	public boolean isPermissionForRunValid(String run, String user) throws ServiceException {
		// The delegate takes the user first and the run second, the reverse of this method's
		// parameters.
		return observingRunService.isPemissionForRunValid(user, run);
	}

	public String getSchedNodeName(SchedNode schedNode) throws ServiceException {
		return getRemotePhase2Service().getSchedNodeName(schedNode);
	}

	public Profile findProfileById(Integer id) throws ServiceException {
		return getRemotePhase2Service().findProfileById(id);
	}

	public Integer getAccountIdForProposalId(Integer proposalId) throws ServiceException {
		return proposalService.getAccountIdForProposalId(proposalId);
	}

	/**
	 * Setters for the collaborators; each one is used without a null check.
	 */
	public void setProposalService(ProposalService proposalService) {
		this.proposalService = proposalService;
	}

	public void setObservingRunService(ObservingRunService observingRunService) {
		this.observingRunService = observingRunService;
	}

	public void setObsBlockService(ObsBlockService obsBlockService) {
		this.obsBlockService = obsBlockService;
	}

	public void setInstrumentPackageDAO(InstrumentPackageDAO instrumentPackageDAO) {
		this.instrumentPackageDAO = instrumentPackageDAO;
	}

	public void setSqlEngine(DbbSqlEngine sqlEngine) {
		this.sqlEngine = sqlEngine;
	}
}
