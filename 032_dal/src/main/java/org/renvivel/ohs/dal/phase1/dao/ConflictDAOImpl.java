/*
 * Lists OpcConflict rows by proposal or by referee through named queries that take one named
 * parameter, and updates conflicts, all through the inherited HibernateTemplate.
 * DataAccessException is rewrapped as DAOException, and delete comes from HibernateDAO.
 */
package org.renvivel.ohs.dal.phase1.dao;

import java.util.List;

import org.renvivel.ohs.dal.HibernateDAO;
import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.phase1.OpcConflict;
import org.springframework.dao.DataAccessException;

public class ConflictDAOImpl extends HibernateDAO<OpcConflict> implements ConflictDAO {

	@SuppressWarnings("unchecked")
	public List<OpcConflict> getConflictForProposal(Integer proposalId) throws DAOException {
        try {
            // Binds proposalId by name, so OpcConflict.findConflictForProposal must declare a
            // :proposalId parameter.
            List<OpcConflict> opcConflict = getHibernateTemplate().findByNamedQueryAndNamedParam("OpcConflict.findConflictForProposal",
                    "proposalId", proposalId);
            return opcConflict;
       } catch (DataAccessException e){
            throw new DAOException(e);
       }
	}
	
	@SuppressWarnings("unchecked")
	public List<OpcConflict> getConflictForReferee(Integer refereeUserId) throws DAOException {
        try {
            // The parameter name here is refereeId, not refereeUserId, so the named query must use
            // :refereeId.
            List<OpcConflict> opcConflict = getHibernateTemplate().findByNamedQueryAndNamedParam("OpcConflict.findConflictForReferee",
                    "refereeId", refereeUserId);
            return opcConflict;
       } catch (DataAccessException e){
            throw new DAOException(e);
       }
	}

    public void updateOpcConflict(OpcConflict conflict) throws DAOException {
        try {
            // update expects an instance that already has an id, and it does not insert a new row.
            getHibernateTemplate().update(conflict);
       } catch (DataAccessException e){
            throw new DAOException(e);
       }
    }

}
