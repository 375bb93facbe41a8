/*
 * Looks up, saves, updates and deletes GtoManagers rows through an injected HibernateTemplate and
 * named queries. Lookups by user and cycle tolerate duplicate rows: they log an error and return
 * the first match, and return null when nothing matches. Find by id instead throws
 * IllegalArgumentException on no match. gtoManagerExists builds on findByUserId.
 */
package org.renvivel.ohs.persistence.dao;

import java.util.List;

import org.apache.log4j.Logger;
import org.renvivel.ohs.dfs.phase1.GtoManagers;
import org.renvivel.ohs.dfs.phase1.InstrumentConfig;
import org.springframework.dao.DataAccessException;
import org.springframework.orm.hibernate3.HibernateTemplate;

public class GtoManagersDAOHibernate implements GtoManagersDAO {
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
    /**
     * Error-level log for duplicate or missing gto_managers rows.
     */
    private static Logger stdlog
        = Logger.getLogger(GtoManagersDAOHibernate.class);
	public GtoManagers find(GtoManagers gtoManager)
			throws DataAccessException {
		GtoManagers gtoManagerFromDb = null;
		Object[] paramArray = new Object[1];
		paramArray[0] = gtoManager.getId();
		List l = hibernateTemplate.findByNamedQuery("findGtoManagersById",paramArray);
		if(l.size() <= 0)
			throw new IllegalArgumentException("Not found");    
		gtoManagerFromDb = (GtoManagers)l.get(0);
		return gtoManagerFromDb;
	}
	
	public GtoManagers findByUserId(String userId, String cycleId) 
		throws DataAccessException {
		GtoManagers result = null;
		Object[] paramArray = new Object[2];
		// Both strings are parsed as integers, so a non-numeric value such as "12a" throws
		// NumberFormatException before any query runs.
		paramArray[0] = new Integer(userId);
		paramArray[1] = new Integer(cycleId);
		List l = hibernateTemplate.findByNamedQuery("findGtoManagersByUserId",paramArray);
		if (l.size() > 0) {
			result = (GtoManagers)l.get(0);
			// Duplicates are logged, not rejected: two rows for user 5 and cycle 3 return the
			// first and log both ids.
			if (l.size() > 1)
				stdlog.error("the Table gto_managers has duplicate entries for user_id = " 
						+ paramArray[0] + " and cycle_id = " +paramArray[1]);
		}
	    return result;
	}
	
	public List getAll() throws DataAccessException {
		List result = null;
		List l = hibernateTemplate.findByNamedQuery("getAllGtoManagers");
		// An empty table yields null, not an empty list, plus a log entry.
		if (l.size() > 0)
			result = l;
		else
			stdlog.error("gto_managers table has no entries");
	    return result;
	}
	
	public GtoManagers findByProperties(GtoManagers gtoManager) 
		throws DataAccessException {
		GtoManagers result = null;
		Object[] paramArray = new Object[2];
		// Same pair as findByUserId, but taken already typed from the entity, so no parsing
		// happens.
		paramArray[0] = gtoManager.getUserId();
		paramArray[1] = gtoManager.getCycleId();
		List l = hibernateTemplate.findByNamedQuery("findGtoManagersByProperties",paramArray);
		if (l.size() > 0) {
			result = (GtoManagers)l.get(0);
			if (l.size() > 1)
				stdlog.error("the Table gto_managers has duplicate entries for user_id = " 
						+ paramArray[0] + " and cycle_id = " +paramArray[1]);
		}
	    return result;
	}

	public List find(InstrumentConfig insConfig)
			throws DataAccessException {
		return null;
	}

	public void create(GtoManagers gtoManager)
			throws DataAccessException {
		hibernateTemplate.save(gtoManager);		
	}

	public void update(GtoManagers gtoManager)
			throws DataAccessException {
		hibernateTemplate.update(gtoManager);
	}
	
	public boolean gtoManagerExists(String userName, String cycleId)
    	throws DataAccessException {
		try {
			return findByUserId(userName,cycleId) != null;
		} catch(IllegalArgumentException e) {
			return false;
		}
    }
	
	public void delete(GtoManagers gtoManager) throws DataAccessException {
		hibernateTemplate.delete(gtoManager);		
	}


}
