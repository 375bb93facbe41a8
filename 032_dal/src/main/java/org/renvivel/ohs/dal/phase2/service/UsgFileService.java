/*
 * Declares the operations for reading and saving a run's usg file and the readme details built
 * from it; every method takes a run id or file plus a site code and may throw ServiceException.
 */
package org.renvivel.ohs.dal.phase2.service;

import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.domain.phase2.UsdReadmeDetails;
import org.renvivel.ohs.domain.phase2.UsgFile;

public interface UsgFileService {
	
	public UsgFile getUsgFilePerRun(Integer runId, String siteCode) throws ServiceException;
	
	public UsdReadmeDetails readUsdReadmeDetails(Integer runId, Integer SchedRepId, String siteCode) throws ServiceException;

	void saveUsgFile(UsgFile usg, String siteCode) throws ServiceException;
	
	void saveUsdReadmeDetails(UsdReadmeDetails usdReadme, Integer runId, String siteCode) throws ServiceException;
	
	void updateUsdReadmeDetails(UsdReadmeDetails usdReadme, Integer runId, String siteCode) throws ServiceException;

}
