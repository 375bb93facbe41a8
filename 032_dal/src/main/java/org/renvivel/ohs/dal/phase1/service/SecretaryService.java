/*
 * Service contract for secretaries: add or remove one, look one up by account within a cycle or by
 * panel, or list all secretaries in a cycle.
 */
package org.renvivel.ohs.dal.phase1.service;

import java.util.List;

import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.domain.phase1.Secretary;

public interface SecretaryService {

	public void addSecretary(Secretary secretary) throws ServiceException;

	public void removeSecretary(Secretary secretary) throws ServiceException;

	/**
	 * The account lookup is scoped to a cycle, so both IDs are needed.
	 */
	public Secretary findSecretaryByAccountId(Integer accountId, Integer cycleId) throws ServiceException;

	public Secretary findSecretaryByPanelId(Integer panelId) throws ServiceException;
	
	public List<Secretary> findSecretariesByCycleId(Integer cycleId) throws ServiceException;
	
}
