/*
 * Declares the operations for a run's readme: loading and saving it, building a default or
 * refreshed one, comparing two versions into a list of changes, recording status changes,
 * exporting it, filling it from a file and checking it for Unicode characters.
 */
package org.renvivel.ohs.dal.phase2.service;

import java.io.File;
import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.domain.phase1.ObsRun;
import org.renvivel.ohs.domain.phase1.SchedRep;
import org.renvivel.ohs.domain.phase2.Readme;
import org.renvivel.ohs.domain.phase2.ReadmeChange;
import org.renvivel.ohs.domain.phase2.ReadmeMetaData;

public interface ReadmeService {

	void saveOrUpdate(Readme readme) throws ServiceException;

	ReadmeMetaData getInstrumentMetaData(String instrumentName,
			SchedRep schedRep) throws ServiceException;

	Readme getReadme(Integer schedRepId) throws ServiceException;

	/**
	 * generateDefaultReadme and refreshReadme below take the same run, user and beginMJD
	 * arguments.
	 */
	Readme generateDefaultReadme(ObsRun obRun, String user, BigDecimal beginMJD)
			throws ServiceException;

	/**
	 * Returns a List of ReadmeChange, the same type that save below accepts.
	 */
	List<ReadmeChange> difference(Readme currentReadme, Readme prevReadme)

	throws ServiceException;

	void save(List<ReadmeChange> changeList) throws ServiceException;

	Readme refreshReadme(ObsRun obRun, String user, BigDecimal beginMJD)
			throws ServiceException;

	void saveStatusChange(Readme readme, String status)
			throws ServiceException;

	String export(Integer runId) throws ServiceException;
	
	  Set<String> setDocumentValuesFromFile(Readme readme, File readmeFile) throws ServiceException; 
	 
	  /**
	   * The map this returns has the same type that buildErrorMessage accepts, so one can be
	   * passed straight to the other.
	   */
	  Map<String, Set<String>> verifyReadmeForUnicodeChar(Readme readme) throws ServiceException; 
	  
	  /**
	   * The only method here that declares no ServiceException.
	   */
	  String buildErrorMessage(Map<String, Set<String>> errors);

}
