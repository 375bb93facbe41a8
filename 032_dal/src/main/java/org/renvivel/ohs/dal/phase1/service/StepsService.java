/*
 * Service contract to look up one Steps record by ID or to load all of them.
 */
package org.renvivel.ohs.dal.phase1.service;

import java.util.List;

import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.domain.phase1.Steps;

public interface StepsService {

	public Steps findByStepsId(Integer stepsId) throws ServiceException;
	
	public List<Steps> findAll() throws ServiceException;
}
