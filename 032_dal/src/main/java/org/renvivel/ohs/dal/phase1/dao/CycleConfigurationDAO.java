package org.renvivel.ohs.dal.phase1.dao;

import java.util.List;
import java.util.Set;

import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.phase1.Attributes;
import org.renvivel.ohs.domain.phase1.CycleConfiguration;
import org.renvivel.ohs.domain.phase1.Properties;

/**
 * The cycle configuration is keyed by cycle id, so findConfigurationForCycle and
 * deleteConfiguration take the same value.
 */
public interface CycleConfigurationDAO {

    /**
     * Returns the configuration for the cycle or null if none (so controller
     * can then load the defaults)
     * @param cycleId
     * @return Cycle Configuration or null if none
     * @throws DAOException
     */
    public CycleConfiguration findConfigurationForCycle(Integer cycleId) throws DAOException;

    /**
     * Plain insert; fails if a configuration for this cycle already exists.
     */
    public void save(CycleConfiguration config) throws DAOException;
    
    public void saveOrUpdate(CycleConfiguration config) throws DAOException;

    public void update(CycleConfiguration config) throws DAOException;

    /**
     * Gets the Attributes by getting all attributes for name.  Will get distinct Attributes for property,
     * if same attribute exist under different category
     * @param propertyName
     * @return List of Attributes which are distinct
     * @throws DAOException
     */
	public Set<Attributes> findAllPropertyAttributes(String propertyName) throws DAOException;

	/**
	 * Find attributes for the property 
	 * @param cycleId
	 * @param propertyId
	 * @return
	 * @throws DAOException 
	 */
	public List<Attributes> findAttributesForCycle(Integer cycleId, String propertyId)
		throws DAOException;
	
	/**
	 * Returns all Properties for the cycle, possibly empty.
	 */
	public List<Properties> findPropertiesByCycleId(Integer cycleId)
	throws DAOException;
	
	/**
	 * Returns only the first match, or null when none is found.
	 */
	public Properties findPropertiesByCycleIdAndPropertyName(Integer cycleId, String name) 
	throws DAOException;

	/**
	 * Delete the cycle configuration from the database
	 * @param cycleId the primary key of the cycle configuration
	 */
	public void deleteConfiguration(Integer cycleId) throws DAOException;
 
}
