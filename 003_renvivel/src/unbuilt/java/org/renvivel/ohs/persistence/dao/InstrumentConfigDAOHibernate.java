/*
 * Finds, saves and deletes InstrumentConfig rows through an injected HibernateTemplate, which must
 * be set before any call. find matches a config on its mode plus the instrument code and cycle id
 * of its offered key. findByCycleIdInstrument runs a named query. Both throw
 * IllegalArgumentException when nothing matches rather than returning an empty result.
 */
package org.renvivel.ohs.persistence.dao;

import java.util.List;

import org.renvivel.ohs.dfs.phase1.InstrumentConfig;
import org.springframework.dao.DataAccessException;
import org.springframework.orm.hibernate3.HibernateTemplate;

public class InstrumentConfigDAOHibernate implements InstrumentConfigDAO {
	 @SuppressWarnings("unchecked")
		public InstrumentConfig find(InstrumentConfig instConfig) throws DataAccessException {
			// Token order must follow the three placeholders: mode, instrument code, cycle id. A
			// null getOffered() or getId() throws NullPointerException here.
			Object[] tokens = {
					instConfig.getMode(),
					instConfig.getOffered().getId().getInstrumentCode(),
					instConfig.getOffered().getId().getCycleId()
			};
		
		 List<InstrumentConfig> list =  hibernateTemplate.find(
		 	       "from InstrumentConfig instConf " +
		 	       " WHERE instConf.mode = ? " +
		 	       " AND instConf.offered.id.instrumentCode = ? " +
		 	        " AND instConf.offered.id.cycleId = ?", tokens);
		 	// Exactly one match is accepted; two or more, or none, end in
		 	// IllegalArgumentException.
		 	if (list.size() > 1) {
		 		// instrument configs should be unique
		 		throw new IllegalArgumentException("Duplicate username in system");
		 	} else if (list.size() < 1) {
		 		throw new IllegalArgumentException("No rows");
		 	}
		 	InstrumentConfig config = (InstrumentConfig) list.get(0);
		 	return config;
		}
	 @SuppressWarnings("unchecked")
		public List findByCycleIdInstrument(Integer cycleId, String instrument) throws DataAccessException {
			Object[] tokens = {
					cycleId,
					instrument
			};
		// Parameters bind positionally to the named query, cycle id first and instrument second.
		List<InstrumentConfig> instrumentConfigList = hibernateTemplate.findByNamedQuery("findInstConfByCycleIdInstrument", tokens);
			if (instrumentConfigList.size() < 1) {
		 		throw new IllegalArgumentException("No rows");
		 	}
		return instrumentConfigList;	
	 }
		/**
		 * saveOrUpdate inserts a config without an identifier and updates one that already has
		 * one.
		 */
		public void create(InstrumentConfig instConfig) throws DataAccessException {
			hibernateTemplate.saveOrUpdate(instConfig);
		}

		public void update(InstrumentConfig instConfig) throws DataAccessException {
			
		}

		public void delete(InstrumentConfig instConfig) throws DataAccessException {
			hibernateTemplate.delete(instConfig);
		}
	public HibernateTemplate getHibernateTemplate() {
		return hibernateTemplate;
	}
	public void setHibernateTemplate(HibernateTemplate hibernateTemplate) {
		this.hibernateTemplate = hibernateTemplate;
	}
	private HibernateTemplate hibernateTemplate;
}
