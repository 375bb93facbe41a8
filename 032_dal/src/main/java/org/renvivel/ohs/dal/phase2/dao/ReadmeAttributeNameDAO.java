package org.renvivel.ohs.dal.phase2.dao;

import java.util.Map;

import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.phase2.ReadmeAttributeName;

/**
 * DAO interface for the ReadmeAttributeName class.
 */
public interface ReadmeAttributeNameDAO {

    /**
     * Returns a Map with the various available ReadmeAttributeName values as
     * keys and the corresponding database identifiers as values.
     * 
     * @return Map
     * @throws DAOException
     */
    public Map<String, Integer> getAttributeIds() throws DAOException;

    /**
     * Save an attribute in the readme attribute names table.
     * 
     * @param readmeAttributeName
     * @throws DAOException
     */
    public void save(ReadmeAttributeName readmeAttributeName)
            throws DAOException;

}
