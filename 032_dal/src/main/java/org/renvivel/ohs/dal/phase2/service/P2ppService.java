package org.renvivel.ohs.dal.phase2.service;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

import org.renvivel.ohs.core.dbb.server.DbbQuery;
import org.renvivel.ohs.core.dbb.sql.DbbSqlChunk;
import org.renvivel.ohs.core.dbb.sql.DbbSqlQueryChunks;
import org.renvivel.ohs.dal.exceptions.ServiceException;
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
 * Read-side access to proposals, accounts, OBs, scheduling nodes and permissions, plus OB
 * check-out inherited from CheckInOutServiceServer.
 */
public interface P2ppService extends CheckInOutServiceServer{

	/**
	 * Retrieve all the proposals for the given user login.
	 * 
	 */
	public List<Proposal> findAllProposals(String user) throws Throwable;


	/**
	 * Retrieve the list of proposals owned by the given user.
	 * 
	 */
	public List<Proposal> findProposalsOwnedByUser(String user) throws Throwable;

	/**
	 * Retrieve all the base lines.
	 * 
	 */
	public List<Baseline> findBaselines() throws Throwable;

	/**
	 * Retrieve the instrument package referenced by its id.
	 * 
	 */
	public InstrumentPackage findInstrumentPackage(InstrumentPackageId id) throws ServiceException;

	/**
	 * Find an account id by given the user name.
	 * 
	 */
	public Integer findAccountId(String userName) throws ServiceException;

	/**
	 * Find an account without investigators and constraints relationships, given the account name.
	 * 
	 */
	public Account findAccountLight(String name) throws ServiceException;

	/**
	 * Check out an observing block for OB with obId, to account with accountId
	 * as part of run with runId
	 * 
	 */
	@Override
	public CheckOutBlock checkOut(Integer obId, Integer accountId, Integer runId) throws ServiceException;

	/**
	 * Find the readme for an OB given by its id.
	 * 
	 */
	public Readme getReadme(Integer obId) throws ServiceException;

	/**
	 * Perform a query against the server and return the resulting query and the
	 * chunks.
	 * 
	 */
	public CombinedSqlResult query(List<DbbSqlChunk> chunks, DbbSqlQueryChunks queryChunks);

	/**
	 * Retrieve the finding charts for an OB.
	 * 
	 */
	public Set<FindingChart> getFindingChartsForOb(Integer obId) throws ServiceException;

	/**
	 * Retrieve an OB given its id.
	 * 
	 */
	public ObsBlock findObById(Integer id) throws ServiceException;

	/**
	 * Retrieve a SchedNode using its id.
	 * 
	 */
	public SchedNode findSchedNodeById(Integer id) throws ServiceException;
	
	/**
	 * Retrieve the SchedNodes with the given ids.
	 * 
	 */
	public List<SchedNode> findSchedNodesById(Set<Integer> ids) throws ServiceException;
	

	/**
	 * Retrieve the valid permissions list for a given account.
	 * 
	 */
	public List<Permission> findPermissionsForAccount(final String user) throws ServiceException;


	/**
	 * Retrieve the permissions list for a given delegator.
	 * 
	 */
	public List<Permission> findPermissionsByDelegator(final String delegator) throws ServiceException;


	/**
	 * Check if a given user, has permission to execute a given run.
	 * 
	 */
	public boolean isPermissionForRunValid(final String run, final String user) throws ServiceException;


	/**
	 * Retrieve the sched node name given the node.
	 * 
	 */
	public String getSchedNodeName(final SchedNode schedNode) throws ServiceException;

	/**
	 * Retrieve a profile by its id.
	 * 
	 */
	public Profile findProfileById(Integer id) throws ServiceException;

	/**
	 * Retrieve the account id owner of the given proposal id.
	 * 
	 */
	public Integer getAccountIdForProposalId(Integer proposalId) throws ServiceException;


	/**
	 * Object contains a query and chunks.
	 *
	 */
	public static class CombinedSqlResult implements Serializable {

		private static final long serialVersionUID = 1L;
		
		private DbbQuery query;
		private DbbSqlChunk[] chunks;
		
		
		/**
		 * Either argument may be null; the constructor does not check.
		 */
		public CombinedSqlResult(DbbQuery query, DbbSqlChunk[] chunks) {
			super();
			this.query = query;
			this.chunks = chunks;
		}
		
		public DbbSqlChunk[] getChunks() {
			return chunks;
		}

		public DbbQuery getQuery() {
			return query;
		}
		
	}
	
}
