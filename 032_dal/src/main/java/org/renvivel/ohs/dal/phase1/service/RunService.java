/*
 * Service contract for observing runs: lookup by ID, by code or by proposal, plus save, update and
 * delete, and two ways to record triage data on a run.
 */
package org.renvivel.ohs.dal.phase1.service;

import java.util.List;

import org.renvivel.ohs.dal.exceptions.DuplicateEntityException;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.domain.phase1.ObsRun;

public interface RunService {

	public final static String RUN_SERVICE = "runService";

	public ObsRun findByRunId(Integer runId) throws ServiceException;


	public ObsRun findByRunCode(String runCode) throws ServiceException;


	public void delete(ObsRun obsRun) throws ServiceException;

	public void save(ObsRun obsRun) throws ServiceException, DuplicateEntityException;

	public void update(ObsRun obsRun) throws ServiceException;

	/**
	 * Both forms identify the run by a string ID and take a prescheduled status; the first also
	 * passes runcreditage.
	 */
	public void setRunWithTriageData(String runid, Double runcreditage, String prescheduledStatus) throws ServiceException;
	public void setRunWithTriageData(String runid, String prescheduledStatus) throws ServiceException;

	public List<ObsRun> findByProposalId(Integer proposalId) throws ServiceException;

}
