/*
 * Loads a run's Readme by its key and, when asked, attaches the principal investigator found by a
 * named query on the same run id. Each Hibernate step rethrows Spring's DataAccessException as
 * DAOException, so callers handle a single checked exception.
 */
package org.renvivel.ohs.dal.phase2.dao;

import java.util.List;

import org.renvivel.ohs.dal.HibernateDAO;
import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.phase2.Readme;
import org.renvivel.ohs.domain.user.Profile;
import org.springframework.dao.DataAccessException;

/**
 * Spring and Hibernate implementation of the {@link ReadmeDAO} data interface: a run's readme
 * is kept under the run's id.
 */
public class ReadmeDAOImpl extends HibernateDAO<Readme> implements ReadmeDAO {

	// saveOrUpdate(Readme) is inherited from HibernateDAO

	public Readme findById(Integer id) throws DAOException {
		try {
			// The run id is the Readme's key, so a run without a readme gives null here rather
			// than an exception.
			return (Readme) getHibernateTemplate().get(Readme.class, id);
		} catch (DataAccessException e) {
			throw new DAOException(e);
		}
	}

	/**
	 * The readme of the run, null when the run has none, with the PI of the run's proposal.
	 */
	@SuppressWarnings("unchecked")
	public Readme findWithPiByRunId(Integer runId) throws DAOException {
		Readme readme = findById(runId);
		if (readme == null) {
			return null;
		}
		try {
			List<Profile> pis = getHibernateTemplate().findByNamedQuery("findPiProfileByRunId", runId);
			// Only the first PI row is used; with no rows the readme keeps the PI it already had.
			if (!pis.isEmpty()) {
				readme.setPrincipalInvestigator(pis.get(0));
			}
			return readme;
		} catch (DataAccessException e) {
			throw new DAOException(e);
		}
	}
}
