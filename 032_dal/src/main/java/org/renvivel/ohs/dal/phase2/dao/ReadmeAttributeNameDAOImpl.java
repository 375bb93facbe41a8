package org.renvivel.ohs.dal.phase2.dao;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.renvivel.ohs.dal.HibernateDAO;
import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.phase2.ReadmeAttributeName;
import org.springframework.dao.DataAccessException;

/**
 * Data Access Object for retrieval of Readme Attribute Name values.
 */
public class ReadmeAttributeNameDAOImpl extends
        HibernateDAO<ReadmeAttributeName> implements ReadmeAttributeNameDAO {

    /**
     * Returns a Map with the various available ReadmeAttributeName values as
     * keys and the corresponding database identifiers as values.
     * 
     * @return Map
     * @throws DAOException
     */
    @Override
    public Map<String, Integer> getAttributeIds() throws DAOException {
        // Only trimmed names are used as keys, so callers must look up with trimmed names. If two
        // names become equal after trimming, the later row wins.
        Map<String, Integer> mapping;

        try {
            List<ReadmeAttributeName> results = getHibernateTemplate()
                    .findByNamedQuery("ReadmeAttributeName.findAll");

            // Create map from trimmed attribute name to database id
            mapping = new HashMap<String, Integer>();
            for (ReadmeAttributeName nextResult : results) {
                String attributeName = nextResult.getReadmeAttributeName();
                Integer attributeId = nextResult.getReadmeAttributeNameId();
                // A null attribute name would throw at trim().
                mapping.put(attributeName.trim(), attributeId);
            }
        } catch (DataAccessException e) {
            throw new DAOException(e);
        }

        return mapping;
    }
}
