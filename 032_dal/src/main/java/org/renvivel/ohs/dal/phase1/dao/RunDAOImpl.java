/*
 * Finds ObsRun records by id, run code, proposal or account, and writes triage results back onto a
 * run found by its code. Both setRunWithTriageData overloads follow the same lookup, modify,
 * update sequence and set the run's rank from the pre-schedule status. Most methods catch every
 * Exception, not only Spring's, and rewrap it as DAOException; findByAccount does no wrapping.
 */
package org.renvivel.ohs.dal.phase1.dao;

import java.util.List;

import org.renvivel.ohs.dal.HibernateDAO;
import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.phase1.ObsRun;
import org.renvivel.ohs.domain.user.Account;
import org.springframework.dao.DataAccessException;

/**
 * Implementing hibernate data access class for ObsRun and related domain objects. 
 * 
 * 
 */
@SuppressWarnings("deprecation")
public class RunDAOImpl extends HibernateDAO<ObsRun> implements RunDAO {
	/**
	 * @see org.renvivel.ohs.dal.phase1.dao.RunDAO#findByRunId(java.lang.Integer)
	 */
	public ObsRun findByRunId(Integer runId) throws DAOException {
		try {
            return (ObsRun) getHibernateTemplate().get(ObsRun.class, runId);
        }
        catch (DataAccessException dAEx) {
            throw new DAOException(dAEx);
        }
	}


	/**
	 * @see org.renvivel.ohs.dal.phase1.dao.RunDAO#findByRunCode(java.lang.String)
	 */
	public ObsRun findByRunCode(String runCode) throws DAOException {
		ObsRun obsRun = null;
		Object[] params = new Object[1];
		params[0] = runCode;
		try{			
			List<ObsRun> obsRunList = getHibernateTemplate().findByNamedQuery("findByRunCode",params);
			// A null list, an empty list and more than one match are all refused. The DAOException
			// thrown here is itself caught below and wrapped in a second DAOException.
			if (obsRunList == null || obsRunList.size()!= 1){
				throw new DAOException(runCode+"was not found"); 
			}
			obsRun = obsRunList.get(0);
			return obsRun;
		}
		catch (Exception e){
			throw new DAOException(e);
		}
	}

	/**
	 * @see org.renvivel.ohs.dal.phase1.dao.RunDAO#setRunWithTriageData(java.lang.String, java.lang.Double, java.lang.String)
	 */
	public void setRunWithTriageData(String runCode, Double normalizedGrade, String preScheduledStatus) throws DAOException {
		ObsRun obsRun = null;
		Object[] params = new Object[1];
		params[0] = runCode;
		try{			
			List<ObsRun> obsRunList = getHibernateTemplate().findByNamedQuery("findByRunCode",params);
			// Unlike findByRunCode, a missing or ambiguous run code is ignored here and nothing is
			// written.
			if (obsRunList!= null && obsRunList.size() == 1){		
				obsRun = obsRunList.get(0);
				obsRun.setNormalizedGrade(normalizedGrade);
				obsRun.setPreScheduleStatus(preScheduledStatus);
				// Status "T" sets the rank to -10, and any other status, including null, resets it
				// to 0. For example, ("R1", 3.5, "T") stores grade 3.5, status "T" and rank -10.
				if ("T".equals(preScheduledStatus)){
					Short triageRank = -10;		
					obsRun.setRank(triageRank);
				}	
				else{
					obsRun.setRank((short) 0);
				}	
				// The changes are persisted through the inherited update, and any failure there is
				// wrapped by the catch below.
				update(obsRun);
			}
		}
		catch (Exception e){	
			
			throw new DAOException(e);
		}
	}


	/**
	 * @see org.renvivel.ohs.dal.phase1.dao.RunDAO#setRunWithTriageData(java.lang.String, java.lang.String)
	 */
	public void setRunWithTriageData(String runCode, String preScheduledStatus) throws DAOException {
		ObsRun obsRun = null;
		Object[] params = new Object[1];
		params[0] = runCode;
		try{			
			List<ObsRun> obsRunList = getHibernateTemplate().findByNamedQuery("findByRunCode",params);
			// Same steps as the three-argument overload, except that the normalized grade is left
			// unchanged.
			if (obsRunList!= null && obsRunList.size() == 1){			
				obsRun = obsRunList.get(0);
				obsRun.setPreScheduleStatus(preScheduledStatus);
			if ("T".equals(preScheduledStatus)){
				Short triageRank = -10;
				obsRun.setRank(triageRank);
			}	
			else{
				obsRun.setRank((short) 0);
			}
				update(obsRun);
			}
		}
		catch (Exception e){						
			throw new DAOException(e);
		}
	}


	/**
	 * @see org.renvivel.ohs.dal.phase1.dao.RunDAO#findByProposalId(java.lang.Integer)
	 */
	public List<ObsRun> findByProposalId(Integer proposalId)
			throws DAOException {
		Object[] params = new Object[1];
		params[0] = proposalId;
		try{
			List<ObsRun> obsRunList = getHibernateTemplate().findByNamedQuery("ObsRun.findByProposalId",params);
			return obsRunList;
		}
		catch (Exception e) {
			throw new DAOException(e);
		}
	}


	@SuppressWarnings("unchecked")
	public List<ObsRun> findByAccount(Account account, boolean publishedOnly) {
		// The account's username fills the first positional parameter, and publishedOnly is bound
		// as byte 1 or 0 in the second; a null account throws NullPointerException.
		Object[] parameters = { 
				account.getUsername(), 
				publishedOnly ? (byte) 1 : (byte) 0};
		// There is no try here, so a DataAccessException reaches callers unwrapped, in line with
		// the interface declaring no DAOException.
		List<ObsRun> obsRuns = getHibernateTemplate().findByNamedQuery("ObsRun.findObsRunByUsername", parameters);
		return obsRuns;
	}
}
