package org.renvivel.ohs.dal.phase1.service;

import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.domain.phase1.CycleProps;

/**
 * This interface is used to interact with Phase 1 CycleProps entities
 */
public interface CyclePropsService {

	/**
	 * The spring service name
	 */
	public static final String CYCLEPROPS_SERVICE = "cyclePropsService";

	/**
	 * This method finds a Cycle Props by Id.
	 * 
	 * @param cyclePropsId The Cycle Props Id.
	 * @return Retrieved Cycle Props.
	 */
	CycleProps findByCyclePropsId(Integer cyclePropsId) throws ServiceException;

}
