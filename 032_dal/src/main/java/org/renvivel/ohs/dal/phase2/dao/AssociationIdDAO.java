package org.renvivel.ohs.dal.phase2.dao;

import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.phase2.AssociationId;

/**
 * This interface defines all database access methods related to the
 * {@link AssociationId} data objects
 * 
 * 
 */
public interface AssociationIdDAO {

	/**
	 * Find the assoc id by remote obid
	 * 
	 * @param id The id of the obid in the software package that calls this dao
	 * @return The remote id
	 * @throws DAOException
	 */
	public AssociationId findByRemoteObsBlockId(final Integer id) throws DAOException;

	/**
	 * Find the assoc id by local obid
	 * 
	 * @param id The id of the obid in the software package that calls this dao
	 * @return The local id
	 * @throws DAOException
	 */
	public AssociationId findByLocalObsBlockId(final Integer id) throws DAOException;

	/**
	 * Find the assoc id by remote sched node id
	 * 
	 * @param id The id of the schednode in the software package that calls this dao
	 * @return The remote id
	 * @throws DAOException
	 */
	public AssociationId findByRemoteSchedNodeId(final Integer id) throws DAOException;

        /**
         * Find the assoc id by local sched node id
         *
         * @param id The id of the schednode in the software package that calls this dao
         * @return The local id
         * @throws DAOException
         */
        public AssociationId findByLocalSchedNodeId(final Integer id) throws DAOException;

	/**
	 * Creates a new entry or updates an existing entry in the database
	 * 
	 * @param assoc The new {@link AssociationId} to be saved or updated
	 * @throws DAOException
	 */
	public void saveOrUpdate(final AssociationId assoc) throws DAOException;

	/**
	 * Deletes the {@link AssociationId} from the database
	 * 
	 * @param assoc The instance to be deleted
	 * @throws DAOException
	 */
	public void delete(final AssociationId assoc) throws DAOException;

}
