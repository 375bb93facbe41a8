/*
 * Implements the run service as a thin layer over a run DAO injected through setRunDAO. Every
 * method makes one DAO call and rewraps a DAOException as a ServiceException, and none adds checks
 * or logic of its own.
 */
package org.renvivel.ohs.dal.phase1.service;

import java.util.List;

import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.dal.exceptions.DuplicateEntityException;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.dal.phase1.dao.RunDAO;
import org.renvivel.ohs.domain.phase1.ObsRun;

public class RunServiceImpl implements RunService {

	private RunDAO runDAO;

	public ObsRun findByRunId(Integer runId) throws ServiceException {
		try {
			return runDAO.findByRunId(runId);
		} catch (DAOException e) {
			throw new ServiceException(e);
		}
	}

	/**
	 * No duplicate check happens in this layer; the call goes to the DAO's saveOrUpdate.
	 */
	public void save(ObsRun obsRun) throws ServiceException, DuplicateEntityException {
		try {
			runDAO.saveOrUpdate(obsRun);
		} catch (DAOException e) {
			throw new ServiceException(e);
		}
	}

	public void delete(ObsRun obsRun) throws ServiceException {
		try {
			runDAO.delete(obsRun);
		} catch (DAOException e) {
			throw new ServiceException(e);
		}
	}

	public ObsRun findByRunCode(String runCode) throws ServiceException {
		try {
			return runDAO.findByRunCode(runCode);
		} catch (DAOException e) {
			// This is the only method here that also prints the stack trace to standard error
			// before rewrapping.
			e.printStackTrace();
			throw new ServiceException(e);
		}
	}

	public RunDAO getRunDAO() {
		return runDAO;
	}

	public void setRunDAO(RunDAO runDAO) {
		this.runDAO = runDAO;
	}

	/**
	 * The runid string and both values pass to the DAO unchanged; this layer neither parses nor
	 * validates them.
	 */
	public void setRunWithTriageData(String runid, Double runcreditage, String prescheduledStatus)
			throws ServiceException {
		try {
			runDAO.setRunWithTriageData(runid, runcreditage, prescheduledStatus);
		} catch (DAOException e) {
			throw new ServiceException(e);
		}
	}

	public void setRunWithTriageData(String runid, String prescheduledStatus) throws ServiceException {
		try {
			runDAO.setRunWithTriageData(runid, prescheduledStatus);
		} catch (DAOException e) {
			throw new ServiceException(e);
		}
	}

	public List<ObsRun> findByProposalId(Integer proposalId) throws ServiceException {
		try {
			return runDAO.findByProposalId(proposalId);
		} catch (DAOException e) {
			throw new ServiceException(e);
		}
	}

	/**
	 * Calls the DAO's update, whereas save calls saveOrUpdate.
	 */
	public void update(ObsRun obsRun) throws ServiceException {
		try {
			runDAO.update(obsRun);
		} catch (DAOException e) {
			throw new ServiceException(e);
		}
	}

}
