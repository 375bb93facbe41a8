/*
 * Hibernate implementation of GtoConflictsDAO using an injected HibernateTemplate. Each finder
 * fills a positional parameter array and runs a named query, throwing IllegalArgumentException
 * when nothing matches, so callers never receive an empty list. create uses saveOrUpdate and
 * delete removes the given entity.
 */
package org.renvivel.ohs.persistence.dao;

import java.util.List;

import org.renvivel.ohs.dfs.phase1.GtoConflicts;
import org.springframework.dao.DataAccessException;
import org.springframework.orm.hibernate3.HibernateTemplate;

public class GtoConflictsDAOHibernate implements GtoConflictsDAO {

	private HibernateTemplate hibernateTemplate;

	public HibernateTemplate getHibernateTemplate(){
		return hibernateTemplate;
	}

	public void setHibernateTemplate(HibernateTemplate hibernateTemplate){
		this.hibernateTemplate = hibernateTemplate;
	}

	@Override
	public List find(GtoConflicts gtoConflict) throws DataAccessException {
		// Order must match the placeholders of findGtoConflictsByProperties: the three id parts
		// (programme, target, GTO), then targetsDistance and exptimeRatio.
		Object[] paramArray = new Object[5];
		paramArray[0] = gtoConflict.getId().getProgrammeId();
		paramArray[1] = gtoConflict.getId().getTargetId();
		paramArray[2] = gtoConflict.getId().getGtoId();
		paramArray[3] = gtoConflict.getTargetsDistance();
		paramArray[4] = gtoConflict.getExptimeRatio();

		List l = hibernateTemplate.findByNamedQuery("findGtoConflictsByProperties",paramArray);
		if(l.size() <= 0) throw new IllegalArgumentException("Not found");

		return l;
	}

	@Override
	public List findById(GtoConflicts gtoConflict) throws DataAccessException {
		// Binds only the composite-id parts, in the same order as find.
		Object[] paramArray = new Object[3];
		paramArray[0] = gtoConflict.getId().getProgrammeId();
		paramArray[1] = gtoConflict.getId().getTargetId();
		paramArray[2] = gtoConflict.getId().getGtoId();

		List l = hibernateTemplate.findByNamedQuery("findGtoConflictsById",paramArray);
		if(l.size() <= 0) throw new IllegalArgumentException("Not found");

		return l;
	}
	
	@Override
	public List findByProgrammeId(Long programmeId) throws DataAccessException {
		Object[] paramArray = new Object[1];
		paramArray[0] = programmeId;

		List l = hibernateTemplate.findByNamedQuery("findGtoConflictsByProgrammeId",paramArray);
		// A programme with no conflicts also counts as not found and throws.
		if(l.size() <= 0) throw new IllegalArgumentException("Not found");

		return l;
	}
	
	@Override
	public void create(GtoConflicts gtoConflict) throws DataAccessException
	{
		// saveOrUpdate lets create also write back an existing conflict.
		hibernateTemplate.saveOrUpdate(gtoConflict);
	}

	@Override
	public void update(GtoConflicts gtoConflict) throws DataAccessException
	{
	}
	
	@Override
	public void delete(GtoConflicts gtoConflict) throws DataAccessException
	{
		hibernateTemplate.delete(gtoConflict);
	}
}
