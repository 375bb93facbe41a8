/*
 * Looks up Referee rows through HibernateTemplate by id, account, cycle, acronym or panel, and
 * counts proposals assigned to or rated by a referee. Single-result lookups take the first row of
 * a named query and return null when there is none. findOpcChairForCycleId instead rejects more
 * than one match. The count methods turn a one-row Long result into an int and answer 0 for any
 * other row count.
 */
package org.renvivel.ohs.dal.phase1.dao;

import java.util.List;

import org.renvivel.ohs.dal.HibernateDAO;
import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.phase1.OpcPanel;
import org.renvivel.ohs.domain.phase1.Referee;
import org.springframework.dao.DataAccessException;

/**
 * A concreate instance of RefereeDAO that persists Referee objects to the RDBMS
 * 
 * 
 */
public class RefereeDAOImpl extends HibernateDAO<Referee> implements RefereeDAO {

	/**
	 * @param accountId
	 * @see org.renvivel.ohs.dal.phase1.dao.RefereeDAO#findRefereesByAccountId(java.lang.Integer)
	 */
	public List<Referee> findRefereesByAccountId(Integer accountId) throws DAOException {
		try{
			Object[] params = new Object[1];
			params[0] = accountId;
			// The parameter array is positional, and Spring returns an empty list when no referee
			// matches.
			List<Referee> refereeList = getHibernateTemplate().findByNamedQuery("findRefereesByAccountId",params);
			return refereeList;
		}
		catch (DataAccessException dAEx){			
			throw new DAOException(dAEx);				
		}
		
	}


	/**
	 * @see org.renvivel.ohs.dal.phase1.dao.RefereeDAO#findRefereesByCycleId(java.lang.Integer)
	 */
	public List<Referee> findRefereesByCycleId(Integer cycleId)	throws DAOException {
		try{
			Object[] params = new Object[1];
			params[0] = cycleId;
			List<Referee> refereeList = getHibernateTemplate().findByNamedQuery("findRefereesByCycleId",params);
			return refereeList;
		}
		catch (DataAccessException dAEx){
			throw new DAOException(dAEx);
		}		
	}
	
	
	/**
	 * @see org.renvivel.ohs.dal.phase1.dao.RefereeDAO#findRefereeById(java.lang.Integer)
	 */
	public Referee findRefereeById(Integer refereeId) throws DAOException {
		try{
			// HibernateTemplate.get returns null for an unknown id rather than throwing.
			Referee referee = (Referee)getHibernateTemplate().get(Referee.class, refereeId);
			return referee;
		}
		catch (DataAccessException dAEx){			
			throw new DAOException(dAEx);
		}		
	}

		
	

	/**
	 * @see org.renvivel.ohs.dal.phase1.dao.RefereeDAO#findRefereeByAccountIdAcronymCycleId(java.lang.Integer, java.lang.String, java.lang.Integer)
	 */
	public Referee findRefereeByAccountIdAcronymCycleId(Integer accountId, String acronym, Integer cycleId) throws DAOException {
		Referee referee = null;
		// Parameters are built before the try in the order accountId, acronym, cycleId, which must
		// match the query's placeholders.
		Object[] params = new Object[3];
		params[0] = accountId;
		params[1] = acronym;
		params[2] = cycleId;
		try{			
			List<Referee> refereelList = getHibernateTemplate().findByNamedQuery("findRefereeByAccountIdAcronymCycleId",params);
			// With no match, the still-null referee is returned; with several, only the first row
			// is used, in whatever order the query yields.
			if (refereelList.size()<=0) return referee;
			return refereelList.get(0);
		}
		catch (DataAccessException e){			
			throw new DAOException(e);			
		}
	}	
	
	public Referee findRefereeByAccountIdAcronymPanel(Integer accountId, String acronym, OpcPanel panel) throws DAOException {
		Referee referee = null;
		Object[] params = new Object[3];
		params[0] = accountId;
		params[1] = acronym;
		// The panel is bound by its id, not as an entity; a null panel fails here, outside the
		// try, with NullPointerException.
		params[2] = panel.getId();
		try{			
			List<Referee> refereelList = getHibernateTemplate().findByNamedQuery("findRefereeByAccountIdAcronymPanel",params);
			if (refereelList.size()<=0) return referee;
			return refereelList.get(0);
		}
		catch (DataAccessException e){			
			throw new DAOException(e);			
		}
	}	

	/**
	 * @see org.renvivel.ohs.dal.phase1.dao.RefereeDAO#findRefereeByAcronym(java.lang.String, java.lang.Integer)
	 */
	public Referee findRefereeByAcronym(String acronym, Integer excludingAccountId)throws DAOException {
		Referee referee = null;
		// The acronym and the account to exclude fill the two placeholders in that order; the
		// first matching row is returned, or null when there is none.
		Object[] params = { acronym, excludingAccountId };	
		try{			
			List<Referee> refereelList = getHibernateTemplate().findByNamedQuery("findRefereeByAcronymExcluding",params);			
			if (refereelList.size()<=0) return referee;
			return refereelList.get(0);
		}
		catch (DataAccessException e){			
			throw new DAOException(e);			
		}
	}


    /**
     * @see org.renvivel.ohs.dal.phase1.dao.RefereeDAO#findOpcChairForCycleId(java.lang.Integer)
     */
    @SuppressWarnings("unchecked")
    public Referee findOpcChairForCycleId(Integer cycleId)
            throws DAOException {
        try {
            Referee opcChair = null;
            List<Referee> referees = getHibernateTemplate().findByNamedQueryAndNamedParam("Referee.findOpcChairForCycle", "cycleId", cycleId);
            // Zero rows return null and exactly one returns that referee. Two or more throw a
            // DAOException naming the count and the cycle, for example "there are 2 OPC chairs for
            // cycle 7".
            if (referees.size() == 1) {
                opcChair = referees.get(0);
            }
            else if (referees.size() > 1) {
                throw new DAOException("there are " + referees.size() + " OPC chairs for cycle " + cycleId);
            }
            return opcChair;
        } catch (DataAccessException e) {
            throw new DAOException(e);
        }
    }


    @Override
    public List<Referee> getRefereesAssignedToProposal(Integer proposalId,
            boolean primary) throws DAOException {
        try {
            // The boolean is autoboxed and bound as the second positional parameter, after
            // proposalId.
            Object[] params = { proposalId, primary };
            return getHibernateTemplate().findByNamedQuery("Referee.findRefereesForProposal", params);
        } catch (DataAccessException e) {
            throw new DAOException(e);
        }
    }


    @Override
    public int getNumberOfProposalsRated(Referee panelMember)
            throws DAOException {
        try {
            // A null panelMember throws NullPointerException here, which the catch does not wrap.
            Object[] params = { panelMember.getId() };
            List<Long> numProposals = getHibernateTemplate().findByNamedQuery("Referee.getNumberOfProposalsRated", params);
            // Any row count other than one, including an empty result, yields 0; intValue narrows
            // the Long, so a count beyond int range would not survive intact.
            if (numProposals.size() != 1) {
                return 0;
            }
            Long proposals = numProposals.get(0);
            return proposals.intValue();
        } catch (DataAccessException e) {
            throw new DAOException(e);
        }
    }

    public int getNumberOfProposalsAssigned(Referee panelMember)
            throws DAOException {
        try {
            Object[] params = { panelMember.getId() };
            // Same one-row count handling as getNumberOfProposalsRated, over the
            // Referee.getNumberOfProposalsAssigned query.
            List<Long> numProposals = getHibernateTemplate().findByNamedQuery("Referee.getNumberOfProposalsAssigned", params);
            if (numProposals.size() != 1) {
                return 0;
            }
            Long proposals = numProposals.get(0);
            return proposals.intValue();
        } catch (DataAccessException e) {
            throw new DAOException(e);
        }
    }

    public int getNumberOfLargeProposalsAssigned(Referee panelMember)
            throws DAOException {
        try {
            Object[] params = { panelMember.getId() };
            // Same one-row count handling, over the Referee.getNumberOfLargeProposalsAssigned
            // query.
            List<Long> numProposals = getHibernateTemplate().findByNamedQuery("Referee.getNumberOfLargeProposalsAssigned", params);
            if (numProposals.size() != 1) {
                return 0;
            }
            Long proposals = numProposals.get(0);
            return proposals.intValue();
        } catch (DataAccessException e) {
            throw new DAOException(e);
        }
    }
}
