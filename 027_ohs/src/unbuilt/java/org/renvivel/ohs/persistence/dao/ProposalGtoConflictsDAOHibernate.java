/*
 * Stores and queries ProposalGtoConflicts rows through an injected Spring HibernateTemplate. The
 * field starts null, so setHibernateTemplate must be called first. Each lookup fills a positional
 * parameter array from the conflict's composite id (summary, target, gto), and in find also from
 * its distance and exposure-time ratio. It then runs a named query and turns an empty result into
 * IllegalArgumentException rather than returning an empty list.
 */
package org.renvivel.ohs.persistence.dao;

import java.util.List;

import org.renvivel.ohs.dfs.phase1.ProposalGtoConflicts;
import org.springframework.dao.DataAccessException;
import org.springframework.orm.hibernate3.HibernateTemplate;

public class ProposalGtoConflictsDAOHibernate implements ProposalGtoConflictsDAO {

    private HibernateTemplate hibernateTemplate;

    public HibernateTemplate getHibernateTemplate() {
        return hibernateTemplate;
    }

    public void setHibernateTemplate(HibernateTemplate hibernateTemplate) {
        this.hibernateTemplate = hibernateTemplate;
    }

    public List find(ProposalGtoConflicts proposalGtoConflict) throws DataAccessException {
        // The five values must stay in this order, the three key parts first and then distance and
        // ratio, to match the named query's placeholders.
        Object[] paramArray = new Object[5];
        paramArray[0] = proposalGtoConflict.getId().getSummaryId();
        paramArray[1] = proposalGtoConflict.getId().getTargetId();
        paramArray[2] = proposalGtoConflict.getId().getGtoId();
        paramArray[3] = proposalGtoConflict.getTargetsDistance();
        paramArray[4] = proposalGtoConflict.getExptimeRatio();

        List l = this.hibernateTemplate.findByNamedQuery("findProposalGtoConflictsByProperties",
                paramArray);

        if (l.size() <= 0) {
            throw new IllegalArgumentException("Not found");
        }

        return l;
    }

    /**
     * Even though it matches on the full composite key, this returns a list, so callers must take
     * the element out themselves.
     */
    public List findById(ProposalGtoConflicts proposalGtoConflict) throws DataAccessException {
        Object[] paramArray = new Object[3];
        paramArray[0] = proposalGtoConflict.getId().getSummaryId();
        paramArray[1] = proposalGtoConflict.getId().getTargetId();
        paramArray[2] = proposalGtoConflict.getId().getGtoId();

        List l = this.hibernateTemplate.findByNamedQuery("findProposalGtoConflictsById", paramArray);

        if (l.size() <= 0) {
            throw new IllegalArgumentException("Not found");
        }

        return l;
    }

    /**
     * A caller that wants an empty result for a summary with no conflicts has to catch
     * IllegalArgumentException.
     */
    public List findBySummaryId(Integer summaryId) throws DataAccessException {
        Object[] paramArray = new Object[1];
        paramArray[0] = summaryId;

        List l = this.hibernateTemplate.findByNamedQuery("findProposalGtoConflictsBySummaryId", paramArray);

        if (l.size() <= 0) {
            throw new IllegalArgumentException("Not found");
        }

        return l;
    }

    public void create(ProposalGtoConflicts proposalGtoConflict) throws DataAccessException {
        // saveOrUpdate lets create also re-save an object that already has an id.
        this.hibernateTemplate.saveOrUpdate(proposalGtoConflict);
    }

    public void update(ProposalGtoConflicts proposalGtoConflict) throws DataAccessException {
    }

    public void delete(ProposalGtoConflicts proposalGtoConflict) throws DataAccessException {
        this.hibernateTemplate.delete(proposalGtoConflict);
    }

}
