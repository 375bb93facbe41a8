package org.renvivel.ohs.dal.phase2.dao;

import java.util.ArrayList;
import java.util.List;

import org.renvivel.ohs.dal.HibernateDAO;
import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.phase2.ObEvent;
import org.springframework.dao.DataAccessException;

/**
 * Hibernate implementation of ObEventRegisterDAO; reads the events with the same named query as
 * the observation block DAO ("findObEventByObId", rows whose first element is the event).
 */
public class ObEventRegisterDAOImpl extends HibernateDAO<ObEvent> implements ObEventRegisterDAO {

	@Override
	public void saveOrUpdate(ObEvent obEvent) throws DAOException {
		super.saveOrUpdate("ObEvent", obEvent);
	}

	public List<?> findObEventsByObId(Integer obId) throws DAOException {
		List<ObEvent> events = new ArrayList<ObEvent>();
		try {
			for (Object row : getHibernateTemplate().findByNamedQuery("findObEventByObId", obId)) {
				events.add((ObEvent) ((Object[]) row)[0]);
			}
		} catch (DataAccessException e) {
			throw new DAOException(e);
		}
		return events;
	}
}
