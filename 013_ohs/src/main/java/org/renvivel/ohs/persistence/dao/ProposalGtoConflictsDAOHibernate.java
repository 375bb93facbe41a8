package org.renvivel.ohs.persistence.dao;

import java.util.List;

import org.renvivel.ohs.domain.phase1.ProposalGtoConflicts;
import org.springframework.dao.DataAccessException;
import org.springframework.orm.hibernate3.HibernateTemplate;

/**
 * This class implements the ProposalGtoConflicts DAO Interface using Hibernate
 */
public class ProposalGtoConflictsDAOHibernate implements ProposalGtoConflictsDAO {

    /**
     * hibernateTemplate field is required
     */
    private HibernateTemplate hibernateTemplate;

    public HibernateTemplate getHibernateTemplate() {
        return hibernateTemplate;
    }

    public void setHibernateTemplate(HibernateTemplate hibernateTemplate) {
        this.hibernateTemplate = hibernateTemplate;
    }

    
    /**
     * Returns a List containing objects of type ProposalGtoConflicts that satisfies the properties values of proposalGtoConflict
     * @param proposalGtoConflict
     * @return List
     */    
    public List find(ProposalGtoConflicts proposalGtoConflict) throws DataAccessException {

        // Five positional parameters, in the order of the named query placeholders; a null id
        // throws before querying.
        Object tokens[] = new Object[5];
        tokens[0] = proposalGtoConflict.getId().getSummaryId();
        tokens[1] = proposalGtoConflict.getId().getTargetId();
        tokens[2] = proposalGtoConflict.getId().getGtoId();
        tokens[3] = proposalGtoConflict.getTargetsDistance();
        tokens[4] = proposalGtoConflict.getExptimeRatio();
        
        List l = hibernateTemplate.findByNamedQuery("findProposalGtoConflictsByProperties", tokens);
        // No match throws IllegalArgumentException instead of returning an empty list.
        if (l.size() <= 0) {
            throw new IllegalArgumentException("Not found");
        }
        return l;

    }
    
    
    /**
     * Returns objects of type ProposalGtoConflicts with id equal to proposalGtoConflict.getId()
     * @param proposalGtoConflict
     * @return List
     */    
    public List findById(ProposalGtoConflicts proposalGtoConflict) throws DataAccessException {
        // The three id parts form the composite key; distance and exposure ratio are ignored here.
        Object tokens[] = new Object[3];
        tokens[0] = proposalGtoConflict.getId().getSummaryId();
        tokens[1] = proposalGtoConflict.getId().getTargetId();
        tokens[2] = proposalGtoConflict.getId().getGtoId();
        
        // The key is composite, yet a list is returned; callers typically take one element.
        List l = hibernateTemplate.findByNamedQuery("findProposalGtoConflictsById", tokens);
        if (l.size() <= 0) {
            throw new IllegalArgumentException("Not found");
        }
        return l;
    }
    
    
    /**
     * Returns List with all the objects of type ProposalGtoConflicts having summaryId equal to summaryId
     * @param summaryId
     * @return List
     */    
    public List findBySummaryId(Integer summaryId) throws DataAccessException {
        Object tokens[] = new Object[1];
        tokens[0] = summaryId;
        
        // An empty summary throws, so callers must catch it to treat "no conflicts" as normal.
        List l = hibernateTemplate.findByNamedQuery("findProposalGtoConflictsBySummaryId", tokens);
        if (l.size() <= 0) {
            throw new IllegalArgumentException("Not found");
        }
        return l;
    }
    
    
    /**
     * create a ProposalGtoConflicts on the Database
     * @param proposalGtoConflict
     */
    public void create(ProposalGtoConflicts proposalGtoConflict) throws DataAccessException {
        // saveOrUpdate also updates a persistent object, so create may not insert.
        hibernateTemplate.saveOrUpdate(proposalGtoConflict);
    }
    
    
    /**
     * Updates a given ProposalGtoConflicts
     * @param proposalGtoConflict
     */   
    public void update(ProposalGtoConflicts proposalGtoConflict) throws DataAccessException {

    }
    
    
    /**
     * Deletes a given ProposalGtoConflicts
     * @param proposalGtoConflict
     */
    public void delete(ProposalGtoConflicts proposalGtoConflict) throws DataAccessException {
        hibernateTemplate.delete(proposalGtoConflict);
    }
}
