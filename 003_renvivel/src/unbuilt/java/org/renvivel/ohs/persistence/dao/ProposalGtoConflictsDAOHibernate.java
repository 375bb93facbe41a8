/*
 * Reads, saves and deletes ProposalGtoConflicts rows through an injected HibernateTemplate, which
 * must be set first. Each of the three finders builds a positional parameter array and runs its
 * own named query. They differ in the filter: every field of a sample entry, then only its
 * composite key, then only the summary id. Each returns the matching list, and throws
 * IllegalArgumentException("Not found") when the list is empty, so callers never receive an empty
 * list.
 */
package org.renvivel.ohs.persistence.dao;

import java.util.List;

import org.renvivel.ohs.dfs.phase1.ProposalGtoConflicts;
import org.springframework.dao.DataAccessException;
import org.springframework.orm.hibernate3.HibernateTemplate;

public class ProposalGtoConflictsDAOHibernate implements ProposalGtoConflictsDAO {
	 public HibernateTemplate getHibernateTemplate() {
		return hibernateTemplate;
	}
	public void setHibernateTemplate(HibernateTemplate hibernateTemplate) {
		this.hibernateTemplate = hibernateTemplate;
	}

	@SuppressWarnings("unchecked")
		public List find(ProposalGtoConflicts proposalGtoConflict) throws DataAccessException {
			// The order must match the placeholders of findProposalGtoConflictsByProperties:
			// summary id, target id, GTO id, targets distance, exptime ratio. A null getId()
			// throws NullPointerException.
			Object[] paramArray = {
					proposalGtoConflict.getId().getSummaryId(),
					proposalGtoConflict.getId().getTargetId(),
					proposalGtoConflict.getId().getGtoId(),
					proposalGtoConflict.getTargetsDistance(),
					proposalGtoConflict.getExptimeRatio()
			};
			List<ProposalGtoConflicts> list = hibernateTemplate.findByNamedQuery("findProposalGtoConflictsByProperties", paramArray);
			// An empty result becomes an exception, so a caller for whom no conflicts is a normal
			// outcome must catch IllegalArgumentException.
			if (list.size() > 0) {
		        return list;
		      }
		      else {
		        throw new IllegalArgumentException("Not found");
		      }
		}
	 @SuppressWarnings("unchecked")
	public List findById(ProposalGtoConflicts proposalGtoConflict) throws DataAccessException {
		
		// Only the three parts of the composite id are bound, in the same order as in find.
		Object[] paramArray = { 
				proposalGtoConflict.getId().getSummaryId(),
				proposalGtoConflict.getId().getTargetId(),
				proposalGtoConflict.getId().getGtoId()
		};
		List<ProposalGtoConflicts> list = hibernateTemplate.findByNamedQuery("findProposalGtoConflictsById", paramArray);
		if (list.size() > 0) {
	        return list;
	      }
	      else {
	        throw new IllegalArgumentException("Not found");
	      }
	}
		 @SuppressWarnings("unchecked")
		public List findBySummaryId(Integer summaryId) throws DataAccessException {
				// A single summary id can match many conflicts across targets and GTO ids, so the
				// whole list is returned.
				Object[] paramArray = {
						summaryId
				};
				List<ProposalGtoConflicts> list = hibernateTemplate.findByNamedQuery("findProposalGtoConflictsBySummaryId", paramArray);
				if (list.size() > 0) {
			        return list;
			      }
			      else {
			        throw new IllegalArgumentException("Not found");
			      }
			}
	/**
	 * saveOrUpdate inserts an entry without an identifier and updates one that already has one.
	 */
	public void create(ProposalGtoConflicts proposalGtoConflict) throws DataAccessException {
		hibernateTemplate.saveOrUpdate(proposalGtoConflict);
		
	}

	public void update(ProposalGtoConflicts proposalGtoConflict) throws DataAccessException {
		
		
	}

	public void delete(ProposalGtoConflicts proposalGtoConflict) throws DataAccessException {
		hibernateTemplate.delete(proposalGtoConflict);
		
	}
	private HibernateTemplate hibernateTemplate;
}
