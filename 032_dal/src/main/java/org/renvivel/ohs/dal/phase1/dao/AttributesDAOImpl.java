/*
 * Fetches Attributes by primary key through the inherited HibernateTemplate and wraps
 * DataAccessException in DAOException; save, delete and update come from HibernateDAO.
 */
package org.renvivel.ohs.dal.phase1.dao;

import org.renvivel.ohs.dal.HibernateDAO;
import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.phase1.Attributes;
import org.springframework.dao.DataAccessException;

public class AttributesDAOImpl extends HibernateDAO<Attributes> 
	implements AttributesDAO{
	

	public Attributes findAttributesById(Integer attributeId) throws DAOException {
        try {
            // Returns null, not an exception, when no row has this id.
            Attributes attributes = (Attributes) getHibernateTemplate().get(Attributes.class, attributeId);
            return attributes;
       } catch (DataAccessException dAEx){
            throw new DAOException(dAEx);
       }
	        	
	}	
}
