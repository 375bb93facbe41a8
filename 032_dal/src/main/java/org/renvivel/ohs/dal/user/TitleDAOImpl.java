/*
 * Reads titles by name, by id or in full through named Hibernate queries, logging any
 * DataAccessException and rethrowing it as DAOException; saveOrUpdate, delete and update come from
 * HibernateDAO.
 */
package org.renvivel.ohs.dal.user;

import java.util.List;

import org.apache.log4j.Logger;
import org.renvivel.ohs.dal.HibernateDAO;
import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.user.Title;
import org.springframework.dao.DataAccessException;

/**
 * Implementation for persisting Title objects to the underlying datasource.
 * 
 * 
 */
public class TitleDAOImpl extends HibernateDAO<Title> implements TitleDAO {
	private static Logger stdlog_ = Logger.getLogger(TitleDAOImpl.class);

	/**
	 * Raw List return type; elements are Title objects from the findAllTitles query.
	 */
	public List findAll() throws DAOException {
		try {
			List<Title> l = getHibernateTemplate().findByNamedQuery(
					"findAllTitles");
			return l;
		} catch (DataAccessException e) {
			stdlog_.error(e);
			throw new DAOException(e);
		}
	}

	public Title find(String titleName) throws DAOException {
		Title title = null;
		Object[] params = new Object[1];
		List<Title> l;

		params[0] = titleName;
		try {
			l = getHibernateTemplate().findByNamedQuery("findTitle", params);
			// Null is returned when no title or more than one title has this name.
			if (l != null && l.size() == 1) {
				title = l.get(0);
			}
			return title;
		} catch (DataAccessException e) {
			stdlog_.error(e);
			throw new DAOException(e);
		}

	}

	public Title findById(Integer titleId) throws DAOException {
		Title title = null;         
		Object[] params = new Object[1];
		List<Title> l;

		params[0] = titleId;
		try {
			l = (getHibernateTemplate().findByNamedQuery("findTitleById",
					params));
			// Uses a named query rather than a primary-key get, so several rows for one id also
			// give null.
			if (l != null && l.size() == 1) {
				title = l.get(0);
			}
			return title;
		} catch (DataAccessException e) {
			stdlog_.error(e);
			throw new DAOException(e);
		}
	}
}
