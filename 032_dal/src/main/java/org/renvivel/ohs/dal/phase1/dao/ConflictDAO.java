package org.renvivel.ohs.dal.phase1.dao;

import java.util.List;

import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.phase1.OpcConflict;

/**
 * Conflict queries return lists, empty when none match, never null from Hibernate.
 */
public interface ConflictDAO {
	 /** 
		 * Returns a List of all OpcConflict instances for referee
		 * or empty list none
		 * @return List of OpcConflict objects
		 * @throws DAOException if there is a problem accessing database.
		 */
    public List<OpcConflict> getConflictForReferee(Integer refereeUserId)
            throws DAOException;

    /** 
	 * Returns a List of all OpcConflict instances for proposal
	 * or empty list none
	 * @return List of OpcConflict objects
	 * @throws DAOException if there is a problem accessing database.
	 */
	public List<OpcConflict> getConflictForProposal(Integer proposalId) throws DAOException;
	
	   /**
     * Updates the details of an OpcConflict
     *
     * @param conflict
     * @throws DAOException
     */
    public void updateOpcConflict(OpcConflict conflict) throws DAOException;
    
	/**
	 * Deletes the specified object.
	 *
	 * @param conflict
	 * @throws DAOException
	 */
	public void delete(OpcConflict conflict) throws DAOException;
	

}
