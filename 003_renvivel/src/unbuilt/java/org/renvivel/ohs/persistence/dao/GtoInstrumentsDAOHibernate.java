/*
 * Lists, saves and deletes GtoInstruments rows through an injected HibernateTemplate; the lookup
 * goes by the id of the owning GtoManagers record.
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

	public List find(GtoManagers gtoManager)
			throws DataAccessException {
		// Starts as an empty list, so a manager with no instruments gives callers an empty result
		// rather than an exception.
		List result = new ArrayList();
		List l = null;
		Object[] paramArray = new Object[1];
		paramArray[0] = gtoManager.getId();
		l = hibernateTemplate.findByNamedQuery("findGtoInstrumentsByGtoManagerId",paramArray);
		// Only a non-empty query result replaces the default list.
		if (l.size() > 0) {
			result = l;
		}
		return result;
	}

	public void create(GtoInstruments gtoInstrument)
			throws DataAccessException {
		// save persists the instrument as a new row.
		hibernateTemplate.save(gtoInstrument);		
	}

	public void update(GtoInstruments gtoInstrument)
			throws DataAccessException {
		
	}
	
	public void delete(GtoInstruments gtoInstrument) throws DataAccessException {
		hibernateTemplate.delete(gtoInstrument);		
	}


}
