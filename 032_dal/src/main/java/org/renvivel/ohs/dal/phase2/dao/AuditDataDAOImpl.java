package org.renvivel.ohs.dal.phase2.dao;

import java.util.List;

import org.renvivel.ohs.dal.HibernateDAO;
import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.phase2.AuditData;
import org.springframework.dao.DataAccessException;

/**
 * Spring and Hibernate implementation of the {@link AuditDataDAO} data interface
 * 
 * 
 */
public class AuditDataDAOImpl extends HibernateDAO<AuditData> implements AuditDataDAO {


	/**
	 * Creates a new entry or updates an existing entry in the database
	 * 
	 * @param auditData The new {@link AuditData} to be saved or updated
	 * @throws DAOException
	 */
	public void saveOrUpdate(final AuditData auditData) throws DAOException {
		// The entity name "AuditData" picks the Hibernate mapping to use for the save.
		super.saveOrUpdate("AuditData", auditData);
	}
	
	/**
	 * Get all the phase2 auditable data for a particular proposal
	 * @return all matching audit data in the database
	 */
	@SuppressWarnings("unchecked")
	public List<AuditData> findAuditInfo(String searchField, String searchWord) throws DAOException {
		// Both terms are wrapped in % so the query can match them as substrings; for example "abc"
		// becomes "%abc%". A null word becomes "%null%".
		searchWord = "%"+searchWord+"%";
		searchField = "%"+searchField+"%";
		Object [] params = { searchField, searchWord };
		List<AuditData> auditList;
		try {
			auditList = getHibernateTemplate().findByNamedQuery("findAuditInfo", params);
			return auditList;
		} catch (DataAccessException e) {
			throw new DAOException(e);
		}
	}
	
	/**
	 * Get the auditData by creationDate
	 * @return the AuditData
	 */
	public AuditData findAuditByDate(String documentName, long creationDate) throws DAOException {
		// The creation date is passed as a boxed Long for the named query.
		Object [] params = {documentName, creationDate};
		try {
			List<AuditData> auditList = (List<AuditData>) getHibernateTemplate().findByNamedQuery("findAuditByDate", params);
			AuditData audit = null;
			// When several records share the name and date, only the first one returned by the
			// query is used.
			if ( auditList!=null && auditList.size() > 0 ) {
				audit = auditList.get(0);
			}
			return audit;
		} catch (DataAccessException e) {
			throw new DAOException(e);
		}
	}
}
