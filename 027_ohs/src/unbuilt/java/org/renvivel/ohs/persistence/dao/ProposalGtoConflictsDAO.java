/*
 * Declares the persistence contract for ProposalGtoConflicts: three list queries (by full
 * properties, by composite key or by summary id) plus create, update and delete. The Hibernate
 * implementation throws IllegalArgumentException when a query finds nothing.
 */
package org.renvivel.ohs.persistence.dao;

import java.util.List;

import org.renvivel.ohs.dfs.phase1.ProposalGtoConflicts;
import org.springframework.dao.DataAccessException;

public interface ProposalGtoConflictsDAO {

    public List find(final ProposalGtoConflicts proposalGtoConflict) throws DataAccessException;

    public List findById(final ProposalGtoConflicts proposalGtoConflict) throws DataAccessException;

    public List findBySummaryId(final Integer summaryId) throws DataAccessException;

    public void create(final ProposalGtoConflicts proposalGtoConflict) throws DataAccessException;

    public void update(final ProposalGtoConflicts proposalGtoConflict) throws DataAccessException;

    public void delete(final ProposalGtoConflicts proposalGtoConflict) throws DataAccessException;

}
