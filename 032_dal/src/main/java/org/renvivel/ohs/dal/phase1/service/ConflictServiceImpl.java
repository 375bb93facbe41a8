/*
 * Implements ConflictService over an injected ConflictDAO, turning each DAOException into a
 * ServiceException. The two lookups take domain objects but query the DAO by their id. The DAO
 * must be set via setConflictDAO before use.
 */
package org.renvivel.ohs.dal.phase1.service;

import java.util.List;

import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.dal.phase1.dao.ConflictDAO;
import org.renvivel.ohs.domain.phase1.OpcConflict;
import org.renvivel.ohs.domain.phase1.Proposal;
import org.renvivel.ohs.domain.phase1.Referee;

public class ConflictServiceImpl implements ConflictService {

	private ConflictDAO conflictDAO;

	public ConflictDAO getConflictDAO() {
		return conflictDAO;
	}

	public void setConflictDAO(ConflictDAO conflictDAO) {
		this.conflictDAO = conflictDAO;
	}

	@Override
	public List<OpcConflict> getConflictForReferee(Referee referee) throws ServiceException {
		try {
			// Only the referee id is passed on; a null referee throws NullPointerException here,
			// which the catch does not convert.
			return conflictDAO.getConflictForReferee(referee.getId());
		} catch (DAOException e) {
			throw new ServiceException(e);
		}
	}

	@Override
	public void updateOpcConflict(OpcConflict opcConflict) throws ServiceException {
		try {
			conflictDAO.updateOpcConflict(opcConflict);
		} catch (DAOException e) {
			throw new ServiceException(e);
		}
	}

	@Override
	public List<OpcConflict> getAllConflictForProposal(Proposal proposal) throws ServiceException {
		try {
			// The query uses the proposal's getProposalId value, and the list comes back from the
			// DAO unchanged.
			List<OpcConflict> conflictForProposal = conflictDAO.getConflictForProposal(proposal.getProposalId());
			return conflictForProposal;
		} catch (DAOException e) {
			throw new ServiceException(e);
		}
	}

	@Override
	public void deleteConflict(OpcConflict opcConflict) throws ServiceException {
		try {
			conflictDAO.delete(opcConflict);
		} catch (DAOException e) {
			throw new ServiceException(e);
		}
	}
}
