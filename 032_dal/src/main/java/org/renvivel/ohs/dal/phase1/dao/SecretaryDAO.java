package org.renvivel.ohs.dal.phase1.dao;

import java.util.List;

import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.phase1.Secretary;

/**
 * DAO interface to provide persistence to a Secretary object.
 */

public interface SecretaryDAO {
	
	/**
	 * Inserts a new Secretary.
	 */
	public void save(Secretary secretary) throws DAOException;
	
	/**
	 * Removes the given Secretary from persistence.
	 */
	public void delete(Secretary secretary) throws DAOException;
	
	/**
	 * Get the single cycle secretary for this account, or null if none
	 * 
	 * @param accountId
	 * @param cycleId
	 * @throws DAOException
	 */
	public Secretary findSecretaryByAccountId(Integer accountId, Integer cycleId) throws DAOException;
	
	
	/**
	 * Get the single cycle secretary for this panel, or null if none
	 * 
	 * @param panelId
	 * @throws DAOException
	 */
	public Secretary findSecretaryByPanelId(Integer panelId) throws DAOException;

	/**
	 * Get a List of all Secretaries of a cycle
	 * @param cycleId
	 * @throws DAOException
	 */
	public List<Secretary> findSecretariesByCycleId(Integer cycleId) throws DAOException;

}
