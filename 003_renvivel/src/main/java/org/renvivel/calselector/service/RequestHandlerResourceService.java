package org.renvivel.calselector.service;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.renvivel.calselector.domain.AssociationInformation;

/**
 * Updates the files and state of the datasets in one remote request over its HTTP interface.
 */
public interface RequestHandlerResourceService {
	
	/**
	 * Returns the first space-separated token of each comma-separated entry in the request's file
	 * list.
	 */
	public List<String> listOfFiles() throws ServiceException;
	
	/**
	 * Per dataset: merges the other requested datasets it covers, retypes its input files, sets
	 * its final state and attaches association files, the info file and the night log.
	 */
	public void addAssociationFilesAndInfo(Map<String, AssociationInformation> calFiles, Map<String, File> infoFiles, Map<String, File> nightLogs) throws ServiceException;
	
	/*
	 * This method locates and tries to remove from the Request any calibration and auxiliary 
	 * files that have been previously delivered to it.
	 */
	public void removeCalibrationAndAssociationFiles(Set<String> dpIds) throws ServiceException;
	
	/*
	 *  This method cancels the calibration and auxiliary files of every dataset of the Request
	 */
	public void removeAllCalibrationAndAssociationFiles() throws ServiceException;

}
