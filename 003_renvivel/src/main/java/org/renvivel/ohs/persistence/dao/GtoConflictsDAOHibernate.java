/*
 * Queries, stores and deletes GtoConflicts rows through an injected HibernateTemplate. Each finder
 * builds a positional parameter array and runs a named query. The values come from the entity's
 * composite id (programme, target, GTO), and the full match also adds distance and exposure-time
 * ratio. Every finder turns an empty result into IllegalArgumentException instead of returning an
 * empty list.
 */
package org.renvivel.ohs.persistence.dao;

import java.util.List;

import org.renvivel.ohs.dfs.phase1.GtoConflicts;
import org.springframework.dao.DataAccessException;
import org.springframework.orm.hibernate3.HibernateTemplate;

public class GtoConflictsDAOHibernate implements GtoConflictsDAO {
	private HibernateTemplate hibernateTemplate;

	/**
	 * @return the hibernateTemplate
	 */
	public HibernateTemplate getHibernateTemplate() {
		return hibernateTemplate;
	}

	/**
	 * @param hibernateTemplate the hibernateTemplate to set
	 */
	public void setHibernateTemplate(HibernateTemplate hibernateTemplate) {
		this.hibernateTemplate = hibernateTemplate;
	}

	public List find(GtoConflicts gtoConflict)
			throws DataAccessException {
		List l = null;
		// Order must match the placeholders of findGtoConflictsByProperties: the three id parts,
		// then distance, then ratio.
		Object[] paramArray = new Object[5];
		paramArray[0] = gtoConflict.getId().getProgrammeId();
		paramArray[1] = gtoConflict.getId().getTargetId();
		paramArray[2] = gtoConflict.getId().getGtoId();
		paramArray[3] = gtoConflict.getTargetsDistance();
		paramArray[4] = gtoConflict.getExptimeRatio();
		l = hibernateTemplate.findByNamedQuery("findGtoConflictsByProperties",paramArray);
		if(l.size() <= 0)
			throw new IllegalArgumentException("Not found");    
		return l;
	}
	
	public List findById(GtoConflicts gtoConflict) throws DataAccessException {
		List l = null;
		// Only the three id parts are bound, so rows that differ in distance or ratio all come
		// back.
		Object[] paramArray = new Object[3];
		paramArray[0] = gtoConflict.getId().getProgrammeId();
		paramArray[1] = gtoConflict.getId().getTargetId();
		paramArray[2] = gtoConflict.getId().getGtoId();
		l = hibernateTemplate.findByNamedQuery("findGtoConflictsById",paramArray);
		if(l.size() <= 0)
			throw new IllegalArgumentException("Not found");    
		return l;
	}
	
	public List findByProgrammeId(Long programmeId) 
		throws DataAccessException 
	{
		List l = null;
		Object[] paramArray = new Object[1];
		paramArray[0] = programmeId;
		// Returns every conflict belonging to the one programme.
		l = hibernateTemplate.findByNamedQuery("findGtoConflictsByProgrammeId",paramArray);
		if(l.size() <= 0)
			throw new IllegalArgumentException("Not found");    
		return l;
	}
	
	public void create(GtoConflicts gtoConflict)
			throws DataAccessException {
		// saveOrUpdate lets create also update a conflict that already has an id.
		hibernateTemplate.saveOrUpdate(gtoConflict);
	}

	public void update(GtoConflicts gtoConflict)
			throws DataAccessException {
		
	}

	
	public void delete(GtoConflicts gtoConflict) throws DataAccessException {
		hibernateTemplate.delete(gtoConflict);		
	}


}
