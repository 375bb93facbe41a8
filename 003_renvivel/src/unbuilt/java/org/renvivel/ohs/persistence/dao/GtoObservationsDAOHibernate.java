/*
 * Searches, saves and deletes GtoObservations rows through an injected HibernateTemplate and named
 * queries. Finders bind positional parameters drawn from the entity or from its related manager,
 * cycle and instrument configuration. Most finders turn an empty result into
 * IllegalArgumentException, while findByGtoManager returns whatever the query gives.
 * findByCycleIds binds a whole list to one named parameter instead.
 */
package org.renvivel.ohs.persistence.dao;

import java.util.List;

import org.renvivel.ohs.dfs.phase1.GtoManagers;
import org.renvivel.ohs.dfs.phase1.GtoObservations;
import org.renvivel.ohs.dfs.phase1.InstrumentConfig;
import org.springframework.dao.DataAccessException;
import org.springframework.orm.hibernate3.HibernateTemplate;

public class GtoObservationsDAOHibernate implements GtoObservationsDAO {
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

	public List find(GtoObservations gtoObservation)
			throws DataAccessException {
		List l = null;
		// Twelve values in the placeholder order of findGtoObservationsByProperties; related
		// entities contribute only their ids, so a null manager, cycle or instrument configuration
		// throws NullPointerException here.
		Object[] paramArray = new Object[12];
		paramArray[0] = gtoObservation.getGtoManagers().getId();
		paramArray[1] = gtoObservation.getCycle().getId();
		paramArray[2] = gtoObservation.getPiSurname();
		paramArray[3] = gtoObservation.getTargetName();
		paramArray[4] = gtoObservation.getRa();
		paramArray[5] = gtoObservation.getDec();
		paramArray[6] = gtoObservation.getInstrumentConfig().getId();
		paramArray[7] = gtoObservation.getParameter();
		paramArray[8] = gtoObservation.getExposureTime();
		paramArray[9] = gtoObservation.getMovingFlag();
		paramArray[10] = gtoObservation.getGtolpFlag();
		paramArray[11] = gtoObservation.getComments();
		l = hibernateTemplate.findByNamedQuery("findGtoObservationsByProperties",paramArray);
		if(l.size() <= 0)
			throw new IllegalArgumentException("Not found");    
		return l;
	}
	
	public GtoObservations findById(GtoObservations gtoObservation) 
		throws DataAccessException {
		GtoObservations gtoObservations = null;
		Object[] paramArray = new Object[1];
		// Same query as findById(String); here the id comes straight from the entity.
		paramArray[0] = gtoObservation.getId();
		List l = hibernateTemplate.findByNamedQuery("queryGtoObservationsById",paramArray);
		if(l.size() <= 0)
			throw new IllegalArgumentException("Not found");    
		gtoObservations = (GtoObservations)l.get(0);
		return gtoObservations;
	}
	
	public GtoObservations findById(String gtoId) 
		throws DataAccessException {
		GtoObservations gtoObservations = null;
		// The string is parsed first, so "42" queries id 42, and non-numeric text throws
		// NumberFormatException before any query runs.
		Integer id = new Integer(gtoId);
		Object[] paramArray = new Object[1];
		paramArray[0] = id;
		List l = hibernateTemplate.findByNamedQuery("queryGtoObservationsById",paramArray);
		if(l.size() <= 0)
			throw new IllegalArgumentException("Not found");    
		gtoObservations = (GtoObservations)l.get(0);
		return gtoObservations;
	}

	
	public List find(InstrumentConfig insConfig)
			throws DataAccessException {
		List l = null;
		Object[] paramArray = new Object[1];
		paramArray[0] = insConfig.getId();
		l = hibernateTemplate.findByNamedQuery("findGtoObservationsByInstrumentConfig",paramArray);
		if(l.size() <= 0)
			throw new IllegalArgumentException("Not found");    
		return l;
	}
	
	public List findByGtoManager(GtoManagers gtoManager)
			throws DataAccessException {
		Object[] paramArray = new Object[1];
		paramArray[0] = gtoManager.getId();
		// No emptiness check here: a manager without observations yields an empty list.
		List gtoObservationList = hibernateTemplate.findByNamedQuery("findGtoObservationsByGtoManager",paramArray);
		return gtoObservationList;
	}
	
	@SuppressWarnings("unchecked")
    public List findByCycleIds(List<Integer> cycleIds) 
        throws DataAccessException {
	    Object[] array = new Object[1];
	    array[0] = cycleIds;
	    // The whole list binds to the named parameter cycleIds, which Hibernate expands to one
	    // value per element.
	    List gtoObservationList = hibernateTemplate
	    	.findByNamedQueryAndNamedParam( "findGtoObservationsByCycleId",
	    			"cycleIds", cycleIds);
        // An empty result, as when no cycle in the list has observations, throws.
        if(gtoObservationList.size() <= 0)
            throw new IllegalArgumentException("Not found");
	    return gtoObservationList;
	}
	
	public void create(GtoObservations gtoObservation)
			throws DataAccessException {
		// saveOrUpdate inserts a new observation or updates one that already has an id.
		hibernateTemplate.saveOrUpdate(gtoObservation);		
	}

	public void update(GtoObservations gtoObservation)
			throws DataAccessException {
		
	}

	
	public void delete(GtoObservations gtoObservation) throws DataAccessException {
		hibernateTemplate.delete(gtoObservation);		
	}


}
