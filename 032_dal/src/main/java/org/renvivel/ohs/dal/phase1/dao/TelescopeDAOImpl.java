/*
 * Queries OpcTelescopes through HibernateTemplate named queries and wraps DataAccessException in
 * DAOException; the write methods of the interface come from HibernateDAO.
 */
package org.renvivel.ohs.dal.phase1.dao;

import java.util.List;

import org.renvivel.ohs.dal.HibernateDAO;
import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.phase1.OpcTelescopes;
import org.springframework.dao.DataAccessException;

/**
 * Concrete implementation of TelescopeDAO
 */


public class TelescopeDAOImpl extends HibernateDAO<OpcTelescopes> implements TelescopeDAO{
	
	@Override
	@SuppressWarnings("unchecked")
	public List<OpcTelescopes> findAllTelescopes() throws DAOException {
		try {
			List<OpcTelescopes> opcTelescopesList = getHibernateTemplate().findByNamedQuery(
					"findAllTelescopes");
			return opcTelescopesList;
		} catch (DataAccessException e) {
			throw new DAOException(e);
		}
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public OpcTelescopes findByTelescopeCode(String codeId) throws DAOException {
		OpcTelescopes tel = null;
		try {
			List<OpcTelescopes> opcTelescopesList = getHibernateTemplate().findByNamedQuery(
					"findByTelescopeCode", codeId);
			// The code is treated as a unique key. One row is returned, none gives null, and two
			// or more raise a DAOException carrying the count, so duplicate codes in the table
			// make every lookup of that code fail.
			if (opcTelescopesList.size()==1){
				tel = opcTelescopesList.get(0);
			}
			else if (opcTelescopesList.size()>1){
				throw new DAOException("Telescopes with code "+codeId+" should be not more than one.\n " +
						"Instead found "+opcTelescopesList.size()+" entries");
			}
			else{
				tel = null;
			}
		} catch (DataAccessException e) {
			throw new DAOException(e);
		}
		return tel;
	}
	
}
