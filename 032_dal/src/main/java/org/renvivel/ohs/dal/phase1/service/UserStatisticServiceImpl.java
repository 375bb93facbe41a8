package org.renvivel.ohs.dal.phase1.service;

import java.util.ArrayList;
import java.util.List;

import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.dal.phase1.dao.UserStatisticDAO;
import org.renvivel.ohs.domain.phase1.Cycle;
import org.renvivel.ohs.domain.phase1.UserStatistic;

/**
 * Business layer between the User interfaces (web, windows) and the dao
 */
public class UserStatisticServiceImpl implements UserStatisticService {

	/**
	 * The DAO for users
	 */
	UserStatisticDAO userStatisticDAO;

	/* (non-Javadoc)
	 * @see org.renvivel.ohs.dal.phase1.service.UserStatisticService#findById(java.lang.Long)
	 */
	public UserStatistic findById(final Long userId) throws ServiceException {
		// TODO not implemented
		return null;
	}

        /* (non-Javadoc)
         * @see org.renvivel.ohs.dal.phase1.service.UserStatisticService#findByProposalId(java.lang.Integer)
         */
	public List<UserStatistic> findByProposalId(final Integer propId) throws ServiceException {
		try {
			return userStatisticDAO.findByProposalId(propId);
		} catch (DAOException e) {
			throw new ServiceException(e);
		}
	}

        /* (non-Javadoc)
         * @see org.renvivel.ohs.dal.phase1.service.UserStatisticService#insertUser(org.renvivel.ohs.domain.phase1.UserStatistic)
         */
	public void insertUser(final UserStatistic user) throws ServiceException {
		try {
			userStatisticDAO.saveOrUpdate(user);
		} catch (DAOException e) {
			throw new ServiceException(e);
		}
	}

        /* (non-Javadoc)
         * @see org.renvivel.ohs.dal.phase1.service.UserStatisticService#findIsPiByAccountId(java.lang.Integer)
         */
	public List<UserStatistic> findIsPiByAccountId(final Integer accountId) throws ServiceException {
		try {
			return userStatisticDAO.findIsPiByAccountId(accountId);
		} catch (DAOException e) {
			throw new ServiceException(e);
		}
	}

	/**
	 * @return the userStatisticDAO
	 */
	public UserStatisticDAO getUserStatisticDAO() {
		return userStatisticDAO;
	}

	/**
	 * @param userStatisticDAO the userStatisticDAO to set
	 */
	public void setUserStatisticDAO(UserStatisticDAO userStatisticDAO) {
		this.userStatisticDAO = userStatisticDAO;
	}

	/* (non-Javadoc)
	 * @see org.renvivel.ohs.dal.phase1.service.UserStatisticService#findByCycle(org.renvivel.ohs.domain.phase1.Cycle)
	 */
	public List<UserStatistic> findByCycle(Cycle cycle) throws ServiceException {
		try {
			 return userStatisticDAO.findByCycleId(cycle.getId());
		} catch (DAOException e) {
			throw new ServiceException(e);
		}
	}

	/**
	 * Find the investigators of a proposal, split into PI and CoIs
	 * @param proposalId The proposal id
	 * @return The container with the PI and the CoIs
	 * @throws ServiceException
	 */
	public ProposalInvestigatorContainer findProposalInvestigators(Integer proposalId) throws ServiceException {
		// Any DAO failure reaches the caller as a ServiceException thrown by findByProposalId.
		List<UserStatistic> users = findByProposalId(proposalId);
		// call the rearraning method
		ProposalInvestigatorContainer proposalInvestigators = rearrangePiCoi(users);
		// return the result
		return proposalInvestigators;
	}

	/**
	 * Split a list of investigators into the PI and the CoIs
	 * @param proposalPIhandCOIsList The investigators of a proposal
	 * @return The container with the PI and the CoIs
	 */
	public ProposalInvestigatorContainer rearrangePiCoi(List<UserStatistic> proposalPIhandCOIsList) {
		// An empty UserStatistic stands in as PI when the list has no PI, so the container never
		// gets a null PI.
		UserStatistic pi = new UserStatistic();
		List<UserStatistic> coiList = new ArrayList<UserStatistic>();
		for (UserStatistic userStatistic : proposalPIhandCOIsList) {
			// If several entries are flagged PI, the last one wins and the earlier ones are
			// dropped, not added as CoIs.
			if (userStatistic.isPi()) {
				pi = userStatistic;
			} else {
				coiList.add(userStatistic);
			}
		}
		// An empty input list gives the blank PI and an empty CoI list.
		ProposalInvestigatorContainer container = new ProposalInvestigatorContainer(pi, coiList);
		return container;
	}
}
