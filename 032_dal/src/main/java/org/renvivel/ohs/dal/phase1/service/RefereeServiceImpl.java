/*
 * Implements the referee service by delegating to a referee DAO and, for deletion, a rating DAO;
 * both are set through setters before use. Most methods make one DAO call and rewrap any
 * DAOException as a ServiceException, so callers see a single checked failure type. makeReferee
 * first loads every referee in the panel's cycle and rejects the new one if its account or its
 * acronym is already in use there, and only then saves. getPrimaryReferee and getSecondaryReferees
 * turn the DAO's assignment list into a set, and the primary lookup fails if more than one
 * distinct referee comes back.
 */
package org.renvivel.ohs.dal.phase1.service;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.dal.exceptions.DuplicateEntityException;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.dal.phase1.dao.RatingDAO;
import org.renvivel.ohs.dal.phase1.dao.RefereeDAO;
import org.renvivel.ohs.domain.phase1.Cycle;
import org.renvivel.ohs.domain.phase1.OpcPanel;
import org.renvivel.ohs.domain.phase1.Proposal;
import org.renvivel.ohs.domain.phase1.Referee;

public class RefereeServiceImpl implements RefereeService {
	/**
	 * Must be set through setRefereeDAO before any method runs, since every method uses it without
	 * a null check.
	 */
	private RefereeDAO refereeDAO;
	/**
	 * Optional: delete checks it for null and skips removing ratings when it is absent.
	 */
	private RatingDAO ratingDAO;

	public void makeReferee(Referee referee) throws ServiceException {
		try {

			// Needs referee.getPanel() and its cycle to be non-null. The whole cycle is scanned,
			// so the uniqueness rules below span every panel of that cycle, not only the referee's
			// own panel.
			List<Referee> refereesForCycle = refereeDAO
					.findRefereesByCycleId(referee.getPanel().getCycle().getId());
			for (Iterator iterator = refereesForCycle.iterator(); iterator.hasNext();) {
				Referee nextRefereeForCycle = (Referee) iterator.next();
				// An account may hold only one referee entry per cycle. A referee already stored
				// for this cycle would match itself, so this method suits new referees; changes to
				// an existing one go through update or save.
				if (nextRefereeForCycle.getAccountId().equals(referee.getAccountId())) {
					throw new ServiceException(
							"The user with account ID "
									+ referee.getAccountId()
									+ " is already a referee for cycle "
									+ referee.getPanel().getCycle().getLabel()
									+ " ("
									+ nextRefereeForCycle.getPanel().getPanel()
									+ nextRefereeForCycle.getPanel().getSubpanel() + " - "
									+ nextRefereeForCycle.getAcronym() + ")");
				}
				// Acronyms are compared after trimming and ignoring case, so " abc" and "ABC"
				// collide. For each stored record the account check above runs first, so a record
				// matching on both reports the account message.
				if (nextRefereeForCycle.getAcronym().trim().equalsIgnoreCase(referee.getAcronym().trim())) {
					throw new ServiceException("The acronym " + referee.getAcronym()
							+ " has already been used for cycle " + referee.getPanel().getCycle().getLabel() + " in panel "
							+ nextRefereeForCycle.getPanel().getPanel() + nextRefereeForCycle.getPanel().getSubpanel());
				}
			}
			// Set the opcChair flag to NO unless the referee is specified as the chairman
			if (referee.isOpcChair() == null) {
				referee.setOpcChair(Boolean.FALSE);
			}
			refereeDAO.saveOrUpdate(referee);
		} catch (DAOException e) {
			throw new ServiceException(e);
		}
	}

	/**
	 * Goes straight to the DAO, with none of the cycle, account or acronym checks that makeReferee
	 * runs.
	 */
	public void update(Referee referee) throws ServiceException, DuplicateEntityException {
		try {
			refereeDAO.update(referee);
		} catch (DAOException e) {
			throw new ServiceException(e);
		}
	}

	public void delete(Referee referee) throws ServiceException {
		try {
			// The referee's ratings are deleted before the referee itself, inside the same try. If
			// the ratings call fails, the referee is not deleted.
			if (ratingDAO != null)
				ratingDAO.deleteAllForReferee(referee);
			refereeDAO.delete(referee);
		} catch (DAOException e) {
			throw new ServiceException(e);
		}
	}

	public List<Referee> findRefereesByAccountId(Integer accountId) throws ServiceException {
		try {
			return refereeDAO.findRefereesByAccountId(accountId);
		} catch (DAOException e) {
			throw new ServiceException(e);
		}
	}

	public Referee findRefereeById(Integer refereeId) throws ServiceException {
		try {
			return refereeDAO.findRefereeById(refereeId);
		} catch (DAOException e) {
			throw new ServiceException(e);
		}
	}

	public List<Referee> findRefereesByCycleId(Integer cycleId) throws ServiceException {
		try {
			return refereeDAO.findRefereesByCycleId(cycleId);
		} catch (DAOException e) {
			throw new ServiceException(e);
		}
	}

	public RefereeDAO getRefereeDAO() {
		return refereeDAO;
	}

	public void setRefereeDAO(RefereeDAO refereeDAO) {
		this.refereeDAO = refereeDAO;
	}

	public Referee findRefereeByAccountIdAcronymCycleId(Integer accountId, String acronym, Integer cycleId)
			throws ServiceException {
		try {
			return refereeDAO.findRefereeByAccountIdAcronymCycleId(accountId, acronym, cycleId);
		} catch (DAOException e) {
			throw new ServiceException(e);
		}
	}

	public Referee findRefereeByAccountIdAcronymPanel(Integer accountId, String acronym, OpcPanel panel)
			throws ServiceException {
		try {
			return refereeDAO.findRefereeByAccountIdAcronymPanel(accountId, acronym, panel);
		} catch (DAOException e) {
			throw new ServiceException(e);
		}
	}

	/**
	 * Saves without makeReferee's duplicate checks and without defaulting a null chair flag.
	 */
	public void save(Referee referee) throws ServiceException {
		try {
			refereeDAO.saveOrUpdate(referee);
		} catch (DAOException e) {
			throw new ServiceException(e);
		}
	}

	public void merge(Referee referee) throws ServiceException {
		try {
			refereeDAO.merge(referee);
		} catch (DAOException e) {
			throw new ServiceException(e);
		}
	}

	/**
	 * The acronym is passed to the DAO as given; this layer does not trim it or ignore case,
	 * unlike makeReferee.
	 */
	public Referee findRefereeUsingAcronym(String acronym, Integer excludingAccountId) throws ServiceException {
		try {
			return refereeDAO.findRefereeByAcronym(acronym, excludingAccountId);
		} catch (DAOException e) {
			throw new ServiceException(e);
		}
	}

	public void setRatingDAO(RatingDAO ratingDAO) {
		this.ratingDAO = ratingDAO;
	}

	/**
	 * selectedCycle must be non-null; only its ID is passed on.
	 */
	public Referee findOpcChairForCycle(Cycle selectedCycle) throws ServiceException {
		try {
			return refereeDAO.findOpcChairForCycleId(selectedCycle.getId());
		} catch (DAOException e) {
			throw new ServiceException(e);
		}
	}

	public Referee getPrimaryReferee(Proposal proposal) throws ServiceException {
		try {
			// There 'should' only be one primary referee for each proposal
			List<Referee> referees = refereeDAO.getRefereesAssignedToProposal(proposal.getProposalId(), true);
			// Duplicate entries collapse through Referee's equals and hashCode. For example, a
			// list [A, A] gives a set of size 1 and returns A, while [A, B] throws.
			Set<Referee> refereeSet = new HashSet<Referee>(referees);
			if (refereeSet.size() > 1) {
				throw new ServiceException("Somehow proposal " + proposal.getProposalCode() + " has "
						+ refereeSet.size() + " primary referees assigned");
			}
			// A proposal with no primary assignment yields null, not an exception.
			return refereeSet.size() == 1 ? refereeSet.iterator().next() : null;
		} catch (DAOException e) {
			throw new ServiceException(e);
		}
	}

	public Set<Referee> getSecondaryReferees(Proposal proposal) throws ServiceException {
		try {
			// There might be many secondary referees for each proposal
			List<Referee> referees = refereeDAO.getRefereesAssignedToProposal(proposal.getProposalId(), false);
			// A new HashSet drops the DAO's ordering and collapses repeated entries; an empty list
			// gives an empty set.
			Set<Referee> refereeSet = new HashSet<Referee>(referees);
			return refereeSet;
		} catch (DAOException e) {
			throw new ServiceException(e);
		}
	}

	/**
	 * These three count methods add nothing beyond the exception wrapping; the figures come
	 * straight from the DAO.
	 */
	public int getNumberOfProposalsAssigned(Referee panelMember) throws ServiceException {
		try {
			return refereeDAO.getNumberOfProposalsAssigned(panelMember);
		} catch (DAOException e) {
			throw new ServiceException(e);
		}
	}

	public int getNumberOfProposalsRated(Referee panelMember) throws ServiceException {
		try {
			return refereeDAO.getNumberOfProposalsRated(panelMember);
		} catch (DAOException e) {
			throw new ServiceException(e);
		}
	}

	public int getNumberOfLargeProposalsAssigned(Referee panelMember) throws ServiceException {
		try {
			return refereeDAO.getNumberOfLargeProposalsAssigned(panelMember);
		} catch (DAOException e) {
			throw new ServiceException(e);
		}
	}
}
