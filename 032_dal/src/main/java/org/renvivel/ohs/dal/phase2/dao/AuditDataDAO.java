package org.renvivel.ohs.dal.phase2.dao;

import java.util.List;

import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.phase2.AuditData;

/**
 * This interface defines all database access methods related to {@link AuditData} classes
 * 
 * 
 */
public interface AuditDataDAO {

	/**
	 * Get all the phase2 auditable data for a particular proposal
	 * @return all matching audit data in the database
	 */
	public List<AuditData> findAuditInfo(String searchField, String searchWord) throws DAOException;

	/**
	 * Creates a new entry or updates an existing entry in the database
	 * 
	 * @param auditData The new {@link AuditData} to be saved or updated
	 * @throws DAOException
	 */
	public void saveOrUpdate(final AuditData auditData) throws DAOException;
	
	/**
	 * Get the auditData by creationDate
	 * @return the AuditData
	 */
	public AuditData findAuditByDate(String documentName, long creationDate) throws DAOException;

}
