/*
 * Reads and writes a cycle's CycleConfiguration, keyed by cycle id, along with its Properties and
 * Attributes. Each query goes through the private findAll, which runs a named query with
 * positional parameters and turns DataAccessException into DAOException. Single-result lookups
 * take the first list element, and findAllPropertyAttributes drops repeated Attributes through a
 * HashSet. deleteConfiguration loads the configuration before deleting it, so a cycle with no
 * configuration is skipped.
 */
package org.renvivel.ohs.dal.phase1.dao;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.renvivel.ohs.dal.HibernateDAO;
import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.phase1.Attributes;
import org.renvivel.ohs.domain.phase1.CycleConfiguration;
import org.renvivel.ohs.domain.phase1.Properties;
import org.springframework.dao.DataAccessException;

public class CycleConfigurationDAOImpl extends HibernateDAO<CycleConfiguration> implements CycleConfigurationDAO {
	
	public void saveOrUpdate(CycleConfiguration t) throws DAOException {
		try {
			getHibernateTemplate().saveOrUpdate(t);
		} catch (DataAccessException ex) {
			throw new DAOException(ex);
		}
		
	}

	public CycleConfiguration findConfigurationForCycle(Integer id) throws DAOException {
		try {
			// Gives null for a cycle with no stored configuration, and deleteConfiguration depends
			// on that.
			return (CycleConfiguration) getHibernateTemplate().get(CycleConfiguration.class, id);
		} catch (DataAccessException ex) {
			throw new DAOException(ex);
		}
	}

	public Properties findPropertiesByCycleIdAndPropertyName(Integer cycleId, String propertyName)
			throws DAOException {
		String namedQuery = "CycleConfiguration.findPropertiesByCycleIdAndPropertyName";
		// Array order matters: cycleId fills the first ? and propertyName fills the second.
		Object params[] = {cycleId, propertyName};
		List<Properties> propertiesList = (List<Properties>) 
			findAll(namedQuery, params);
		// Only the first match is returned, and any further matches are ignored. With no matches
		// or a null list, the result is null.
		if (propertiesList != null && propertiesList.size() > 0 ) {
			Properties properties = propertiesList.get(0);
			return properties;
		}
		 return null;
	}
	
	public List<Attributes> findAttributesForCycle(Integer cycleId,
			String propertyId) throws DAOException {
		String namedQuery = "CycleConfiguration.findAttributesForCycle";
		Object params[] = {cycleId, propertyId};
		return (List<Attributes>) 
			findAll(namedQuery, params);
	}


	public List<Properties> findPropertiesByCycleId(Integer cycleId)
			throws DAOException {
		String namedQuery = "CycleConfiguration.findPropertiesByCycleId";
		Object params[] = {cycleId};
		return (List<Properties>) 
			findAll(namedQuery, params);
	}


	public Set<Attributes> findAllPropertyAttributes(String propertyName)
			throws DAOException {
		String namedQuery = "CycleConfiguration.findAttributesForProperty";
		Object params[] = {propertyName};
		List<Attributes> allAtributes = (List<Attributes>) 
			findAll(namedQuery, params);
		// Duplicates collapse according to the equals and hashCode of Attributes, and the query's
		// order is lost.
		return new HashSet<Attributes>(allAtributes);
	}

	/**
	 * Finds all instances using the specified HQL parameterised query.
	 * @param namedQuery the named HQL query to execute.
	 * @param params the parameters required by the query,
	 *            they will be matched against "?" in the query
	 * @return the persistent instances
	 * @throws DAOException if there is a problem accessing database.
	 */
	private List<?> findAll(String namedQuery, Object[] params)
		throws DAOException {
		try {
			return getHibernateTemplate().findByNamedQuery(namedQuery, params);
		} catch (DataAccessException ex){
			throw new DAOException(ex);
		}
	}
	
	public void deleteConfiguration(Integer cycleId) throws DAOException {
		// Looks the entity up first because delete needs it; an unknown cycleId leaves nothing to
		// delete, and the method returns quietly.
		CycleConfiguration configurationForCycle = findConfigurationForCycle(cycleId);
		if (configurationForCycle != null ) {
			// Inherited HibernateDAO.delete, which wraps failures in DAOException.
			delete(configurationForCycle);
		}
			
	}
}
