/*
 * Builds and saves the readme view of a run's usg file using an injected usg file DAO, usg staff
 * DAO and obs block service, each set through a setter. Reads copy file fields, the staff name and
 * logs into a new UsdReadmeDetails, then add block counts, the Chilean flag and constraint sets.
 * Saves copy readme fields back onto a stored or new UsgFile. Any DAOException is rethrown wrapped
 * in ServiceException.
 */
package org.renvivel.ohs.dal.phase2.service;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.dal.phase2.dao.UsgFileDAO;
import org.renvivel.ohs.dal.phase2.dao.UsgStaffDao;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.domain.phase2.UsdReadmeConstraintSet;
import org.renvivel.ohs.domain.phase2.UsdReadmeDetails;
import org.renvivel.ohs.domain.phase2.UsgFile;
import org.renvivel.ohs.domain.phase2.UsgLog;
import org.renvivel.ohs.domain.phase2.UsgStaff;

public class UsgFileServiceImpl implements UsgFileService {
	
	private UsgFileDAO usgFileDAO;
	
	private UsgStaffDao usgStaffDAO;
	
	private ObsBlockService obsBlockService;

	public UsgStaffDao getUsgStaffDAO() {
		return usgStaffDAO;
	}

	public void setUsgStaffDAO(UsgStaffDao usgStaffDAO) {
		this.usgStaffDAO = usgStaffDAO;
	}

	/**
	 * A null result means the run has no usg file; both readme methods rely on that.
	 */
	public UsgFile getUsgFilePerRun(Integer runId, String siteCode) throws ServiceException {
		
		try {
			
			return usgFileDAO.getUsgFilePerRun(runId, siteCode);
			
		} catch (DAOException e) {
			throw new ServiceException(e);
		}
		
	}
	
	private UsgStaff getUsgStaffPerRun(Integer runId) throws ServiceException {
		try {
			return usgStaffDAO.getUsgStaffPerRun(runId);
		} catch (DAOException e) {
			throw new ServiceException(e);
		}
	}
	
	public UsdReadmeDetails readUsdReadmeDetails(Integer runId, Integer schedRepId, String siteCode) throws ServiceException {
		
		try {
			UsdReadmeDetails readmeDetails = new UsdReadmeDetails();
			UsgFile usgFile = getUsgFilePerRun(runId, siteCode);
			UsgStaff usgStaff = getUsgStaffPerRun(runId);
			
			// Without a usg file the readme keeps its defaults, yet block counts, the Chilean flag
			// and constraint sets are still filled in below.
			if(usgFile != null) {
				readmeDetails.setReviewStatus(Character.toString(usgFile.getReviewStatus()));
				// Null remarks and abstract become empty strings, so the readme holds no null
				// text.
				readmeDetails.setSpecialComments(usgFile.getSpecialRemarks() != null ? usgFile.getSpecialRemarks().trim() : "");
				readmeDetails.setMtsAbstract(usgFile.getMtsAbstract() != null ? usgFile.getMtsAbstract().trim() : "");
				readmeDetails.setPreImaging(usgFile.isPreImaging());
				readmeDetails.setSpecialCal(usgFile.isSpecialCal());
				readmeDetails.setTimeCritical(usgFile.isTimeCriti());
				readmeDetails.setCarryOver(usgFile.isCarryoverNotDerived());
				if(usgStaff != null) {
					readmeDetails.setUsdStaffName(usgStaff.getFullName());
				}
				// Logs are copied into an array only when present; otherwise the readme's log
				// field stays unset.
				if(usgFile.getUsgLogs() != null && !usgFile.getUsgLogs().isEmpty()) {
					Set<UsgLog> usgLogList = usgFile.getUsgLogs();
					readmeDetails.setUsgLog(usgLogList.toArray(new UsgLog[usgLogList.size()]));
				}
			}
			// Calibration and observation blocks are counted separately by schedRepId, not runId.
			int totalCBs = obsBlockService.countObsBlocksPerType(schedRepId, ObsBlock.Type.CAL_BLK);
			int totalOBs = obsBlockService.countObsBlocksPerType(schedRepId, ObsBlock.Type.OBS_BLOK);
			readmeDetails.setTotalCBS(totalCBs);
			readmeDetails.setTotalOBs(totalOBs);
			boolean isChileanFlag = usgFileDAO.isChileanFlag(runId);
			readmeDetails.setChilean(isChileanFlag);
			List csObsList = usgFileDAO.findConstraintSetObs(schedRepId);
			readmeDetails.setCsDtos(((UsdReadmeConstraintSet[])csObsList.toArray(new UsdReadmeConstraintSet[csObsList.size()])));
			
			
			return readmeDetails;
		} catch (DAOException e) {
			throw new ServiceException(e);
		}
	}

	public void saveUsgFile(UsgFile usg, String siteCode) throws ServiceException {
		try {
			usgFileDAO.saveOrUpdate(usg);

			// Logs are saved separately only for the Garching site and only when at least one
			// exists; a null siteCode throws here.
			if(siteCode.equals("GarchingUsgFile") && usg.getUsgLogs().size() > 0)
				usgFileDAO.saveOrUpdate(usg.getUsgLogs());

		}
		catch (DAOException de) {
			throw new ServiceException(de);
		}

	}
	
	public UsgFileDAO getUsgFileDAO() {
		return usgFileDAO;
	}

	public void setUsgFileDAO(UsgFileDAO usgFileDAO) {
		this.usgFileDAO = usgFileDAO;
	}

	public ObsBlockService getObsBlockService() {
		return obsBlockService;
	}

	public void setObsBlockService(ObsBlockService obsBlockService) {
		this.obsBlockService = obsBlockService;
	}

	@Override
	public void saveUsdReadmeDetails(UsdReadmeDetails usdReadme, Integer runId, String siteCode) throws ServiceException {
		
		// A null readme or run id makes this a silent no-op.
		if(usdReadme == null || runId == null) return;		
		
		UsgFile usgFile = getUsgFilePerRun(runId, siteCode);
		
		// With no stored file, a new one keyed by the run id is created, so this method both
		// inserts and updates.
		if(usgFile == null) {
			usgFile = new UsgFile();
			usgFile.setId(runId);
		} 
		
		// Only the first character after trimming is kept, e.g. " A " becomes 'A'; a null or blank
		// status throws.
		usgFile.setReviewStatus(usdReadme.getReviewStatus().trim().charAt(0));
		usgFile.setSpecialRemarks(usdReadme.getSpecialComments());
		usgFile.setMtsAbstract(usdReadme.getMtsAbstract());
		usgFile.setPreImaging(usdReadme.isPreImaging());
		usgFile.setSpecialCal(usdReadme.isSpecialCal());
		usgFile.setTimeCriti(usdReadme.isTimeCritical());
		usgFile.setCarryoverNotDerived(usdReadme.isCarryOver());
		usgFile.setIsChilean(usdReadme.isChilean());
		
		// Each incoming log is stamped with the file's id, and the new set replaces the file's
		// previous logs.
		if(usdReadme.getUsgLog() != null && usdReadme.getUsgLog().length > 0) {
			Set<UsgLog> usgLogSet = new HashSet<UsgLog>();
			for(UsgLog usgLog : usdReadme.getUsgLog()) {
				usgLog.setRunId(usgFile.getId());
				usgLogSet.add(usgLog);
			}
			usgFile.setUsgLogs(usgLogSet);
		}
		try {
			usgFileDAO.saveOrUpdate(usgFile);
			// Unlike saveUsgFile, this branch does not check the log count before saving.
			if(siteCode.equals("GarchingUsgFile")) {
				usgFileDAO.saveOrUpdate(usgFile.getUsgLogs());
			}
		} catch (DAOException e) {
			throw new ServiceException(e);
		}
	}
	
	/**
	 * Saves only when a usg file already exists, so unlike saveUsdReadmeDetails it never creates
	 * one.
	 */
	public void updateUsdReadmeDetails(UsdReadmeDetails usdReadme, Integer runId, String siteCode) throws ServiceException {
		
		if(usdReadme == null || runId == null) return;		
		
		UsgFile usgFile = getUsgFilePerRun(runId,siteCode);
		
		if(usgFile != null) {
			saveUsdReadmeDetails(usdReadme, runId, siteCode);
		} 
		 
	}


}
