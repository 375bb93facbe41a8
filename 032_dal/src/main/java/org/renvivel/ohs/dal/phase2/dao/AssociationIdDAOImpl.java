package org.renvivel.ohs.dal.phase2.dao;

import java.util.List;

import org.renvivel.ohs.dal.HibernateDAO;
import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.phase2.AssociationId;
import org.springframework.dao.DataAccessException;

/**
 * Spring and Hibernate implementation of the {@link AssociationIdDAO} data interface
 * 
 * 
 */
public class AssociationIdDAOImpl extends HibernateDAO<AssociationId> implements AssociationIdDAO {


	/**
	 * Find the assoc id by local obid
	 * 
	 * @param localObid The id of the obid in the software package that calls this dao
	 * @return The local id
	 * @throws DAOException
	 */
	public AssociationId findByLocalObsBlockId(final Integer localObid) throws DAOException {
		// The type picks which kind of association the local id belongs to, so the same number can
		// match an observation block and a sched node separately.
		Object[] params = {localObid, AssociationId.Type.OBS_BLOCK};
		return findByLocalId(params);
	}

	/**
	 * Find the assoc id by remote obid
	 * 
	 * @param remoteObId The id of the obid in the software package that calls this dao
	 * @return The remote id
	 * @throws DAOException
	 */
	public AssociationId findByRemoteObsBlockId(final Integer remoteObId) throws DAOException {
		// The named query is given the id first and the type second, the same order as the params
		// array.
		Object[] params = {remoteObId, AssociationId.Type.OBS_BLOCK};
		return findByRemoteId(params);
	}

	/**
	 * Find the assoc id by remote sched node id
	 * 
	 * @param remoteNodeId The id of the schednode in the software package that calls this dao
	 * @return The remote id
	 * @throws DAOException
	 */
	public AssociationId findByRemoteSchedNodeId(final Integer remoteNodeId) throws DAOException {
		Object[] params = {remoteNodeId, AssociationId.Type.SCHED_NODE};
		return findByRemoteId(params);
	}

	/**
         * Find the assoc id by local sched node id
         *
         * @param localNodeId The id of the schednode in the software package that calls this dao
         * @return The local id
         * @throws DAOException
         */
        public AssociationId findByLocalSchedNodeId(final Integer localNodeId) throws DAOException {
                Object[] params = {localNodeId, AssociationId.Type.SCHED_NODE};
                return findByLocalId(params);
        }

	/**
	 * Find the assoc id by remote id
	 * 
	 * @param params The remote id and the association type
	 * @return The remote id
	 * @throws DAOException
	 */
	private AssociationId findByRemoteId(Object[] params) throws DAOException {

		// Null is returned when nothing matches, so callers must check for a missing association.
		AssociationId id = null;

		try {
			List<AssociationId> l = (List<AssociationId>) getHibernateTemplate().findByNamedQuery(
					"findByRemoteAndType", params);
			if (l != null && l.size() == 1) {
				id = l.get(0);
			}
			// More than one match is a broken one-to-one mapping, so an IllegalStateException is
			// thrown; it is not a DataAccessException and is not wrapped.
			if (l != null && l.size() > 1) {
				throw new IllegalStateException("Found " + l.size() + " associations for the remote id= "
						+ params[0] + " Only 1 was expected.");
			}

			return id;
		} catch (DataAccessException e) {
			throw new DAOException(e);
		}
	}

	/**
	 * Find the assoc id by local id
	 * 
	 * @param params The local id and the association type
	 * @return The local id
	 * @throws DAOException
	 */
	private AssociationId findByLocalId(Object[] params) throws DAOException {

		// The same rules as the remote lookup hold: no match gives null and one match gives the
		// entry.
		AssociationId id = null;

		try {
			List<AssociationId> l = (List<AssociationId>) getHibernateTemplate().findByNamedQuery(
					"findByLocalAndType", params);
			if (l != null && l.size() == 1) {
				id = l.get(0);
			}
			// Duplicate local mappings fail loudly here instead of one being picked at random.
			if (l != null && l.size() > 1) {
				throw new IllegalStateException("Found " + l.size() + " associations for the local id= "
						+ params[0] + " Only 1 was expected.");
			}

			return id;
		} catch (DataAccessException e) {
			throw new DAOException(e);
		}
	}

}
