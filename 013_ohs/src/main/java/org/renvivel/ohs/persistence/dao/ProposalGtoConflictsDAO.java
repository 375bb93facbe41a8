package org.renvivel.ohs.persistence.dao;

import java.util.List;

import org.renvivel.ohs.domain.phase1.ProposalGtoConflicts;
import org.springframework.dao.DataAccessException;

/** Interface for data access objects
* 
 */


public interface ProposalGtoConflictsDAO {
    
    /**
     * Returns a List containing objects of type ProposalGtoConflicts that satisfies the properties values of proposalGtoConflict
     * @param proposalGtoConflict
     * @return List
     */    
    public List find(ProposalGtoConflicts proposalGtoConflict) throws DataAccessException;
    
    
    /**
     * Returns objects of type ProposalGtoConflicts with id equal to proposalGtoConflict.getId()
     * @param proposalGtoConflict
     * @return List
     */
    public List findById(ProposalGtoConflicts proposalGtoConflict) throws DataAccessException;
    
    
    /**
     * Returns List with all the objects of type ProposalGtoConflicts having summaryId equal to summaryId
     * @param summaryId
     * @return List
     */
    public List findBySummaryId(Integer summaryId) throws DataAccessException;
    
    
    /**
     * create a ProposalGtoConflicts on the Database
     * @param proposalGtoConflict
     */
    public void create(ProposalGtoConflicts proposalGtoConflict) throws DataAccessException;
    
    
    /**
     * Updates a given ProposalGtoConflicts
     * @param proposalGtoConflict
     */
    public void update(ProposalGtoConflicts proposalGtoConflict) throws DataAccessException;
    
    
    /**
     * Deletes a given ProposalGtoConflicts
     * @param proposalGtoConflict
     */
    public void delete(ProposalGtoConflicts proposalGtoConflict) throws DataAccessException;
}
