/*
 * Service contract to look up a sky transparency record by its ID, plus the name the service is
 * registered under.
 */
package org.renvivel.ohs.dal.phase1.service;

import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.domain.phase1.SkyTransparency;

public interface SkyTransparencyService {

	public static final String SKYTRANSPARENCY_SERVICE = "skyTransparencyService";

	public SkyTransparency findBySkyTransparencyId(Integer skyTransparencyId) throws ServiceException;

}
