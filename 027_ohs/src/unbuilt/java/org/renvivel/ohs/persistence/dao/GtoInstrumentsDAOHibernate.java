/*
 * Hibernate implementation of GtoInstrumentsDAO on an injected HibernateTemplate; find looks up
 * instruments by the manager's id through a named query, and create and delete map onto save and
 * delete.
 */
package org.renvivel.ohs.persistence.dao;

import java.util.ArrayList;
import java.util.List;

import org.renvivel.ohs.dfs.phase1.GtoInstruments;
import org.renvivel.ohs.dfs.phase1.GtoManagers;
import org.springframework.dao.DataAccessException;
import org.springframework.orm.hibernate3.HibernateTemplate;

public class GtoInstrumentsDAOHibernate implements GtoInstrumentsDAO {

	private HibernateTemplate hibernateTemplate;

	public HibernateTemplate getHibernateTemplate()
	{
		return hibernateTemplate;
	}

	public void setHibernateTemplate(HibernateTemplate hibernateTemplate)
	{
		this.hibernateTemplate = hibernateTemplate;
	}

	@Override
	public List find(GtoManagers gtoManager) throws DataAccessException {
		// No match is not an error here: this fresh empty ArrayList is returned instead of
		// throwing.
		List result = new ArrayList();
		Object[] paramArray = new Object[1];
		// The manager's id is the single value bound to findGtoInstrumentsByGtoManagerId.
		paramArray[0] = gtoManager.getId();

		List l = hibernateTemplate.findByNamedQuery("findGtoInstrumentsByGtoManagerId",paramArray);

		if(l.size() > 0) {
			result = l;
		}

		return result;
	}

	@Override
	public void create(GtoInstruments gtoInstrument) throws DataAccessException
	{
		hibernateTemplate.save(gtoInstrument);
	}

	@Override
	public void update(GtoInstruments gtoInstrument) throws DataAccessException
	{
	}
	
	@Override
	public void delete(GtoInstruments gtoInstrument) throws DataAccessException
	{
		hibernateTemplate.delete(gtoInstrument);

	}
}
