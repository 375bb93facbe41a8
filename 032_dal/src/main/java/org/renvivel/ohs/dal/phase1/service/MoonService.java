package org.renvivel.ohs.dal.phase1.service;

import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.domain.phase1.Moon;

/**
 * This interface is used to interact with a Moon entity.
 */
public interface MoonService {

	/**
	 * The spring service name
	 */
	public static final String MOON_SERVICE = "moonService";

	/**
	 * This method returns Moon for given moonId.
	 * 
	 * @param moonId MoonId of Moon to be retrieved.
	 * @return Retrieved Moon for given moonId.
	 * @throws ServiceException In case of fatal error in DAO layer.
	 */
	Moon findByMoonId(Integer moonId) throws ServiceException;
}
