/*
 * Service contract for telescopes: look one up by code, list all of them, or save or delete one;
 * the constant holds the name the service is registered under.
 */
package org.renvivel.ohs.dal.phase1.service;

import java.util.List;

import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.domain.phase1.OpcTelescopes;

public interface TelescopeService {

	public static final String TELESCOPE_SERVICE = "telescopeService";

	/**
	 * Telescopes are looked up here by a string code, not by a numeric ID.
	 */
	public OpcTelescopes findByTelescopeCode(String codeId) throws ServiceException;
	
	public List<OpcTelescopes> findAllTelescopes() throws ServiceException;
	
	public void save(OpcTelescopes telescope) throws ServiceException;
	
	public void delete(OpcTelescopes telescope) throws ServiceException;
}
