package org.renvivel.ohs.dal.phase2.dao;

import java.util.List;

import org.renvivel.ohs.dal.HibernateDAO;
import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.phase2.Concatenation;
import org.springframework.dao.DataAccessException;

/**
 * Spring and Hibernate implementation of the {@link ConcatenationDAO} data interface
 * 
 * 
 */
public class ConcatenationDAOImpl extends HibernateDAO<Concatenation> implements ConcatenationDAO {

	
	/**
	 * Name of the named query, injected through its setter; it must be set before findAll is
	 * called.
	 */
	private String findAllConcatenationsQuery;
	
	/**
	 * Name of the named query used by findById, injected through its setter.
	 */
	private String findConcatenationQuery;
	
	/**
	 * Save a {@link Concatenation} with an existing id
	 * 
	 * @param conc
	 *            The {@link Concatenation} which has an assigned id.
	 * @throws DAOException
	 */
	public void saveWithAssignedId(final Concatenation conc)throws DAOException {
		// The "ConcatenationAssigned" entity name maps the class with an id given by the caller,
		// so the id already on conc is kept and not generated.
		super.save("ConcatenationAssigned", conc);
	}
	
	/**
	 * Deletes an {@link Concatenation} from the database
	 * 
	 * @param concat
	 *            The instace to be deleted
	 * @throws DAOException
	 */
	public void delete(final Concatenation concat) throws DAOException {
		// Uses the default "Concatenation" mapping, as do save, saveOrUpdate and update.
		super.delete("Concatenation", concat);
	}

	/**
	 * Saves a new instance of a {@link Concatenation} in the
	 * database
	 * 
	 * @param concat
	 *            The new {@link Concatenation} to be saved
	 * @throws DAOException
	 */
	public void save(final Concatenation concat) throws DAOException {
		super.save("Concatenation", concat);
	}

	/**
	 * Saves a new instance or updates an existing {@link Concatenation} in the
	 * database
	 * 
	 * @param concat
	 *            The new {@link Concatenation} to be saved or updated
	 * @throws DAOException
	 */
	public void saveOrUpdate(final Concatenation concat) throws DAOException {
		super.saveOrUpdate("Concatenation", concat);
	}
	
	/**
	 * Updates the {@link Concatenation} in the database
	 * 
	 * @param concat
	 *            The instace to be updated
	 * @throws DAOException
	 */
	public void update(final Concatenation concat) throws DAOException {
		super.update("Concatenation", concat);
	}
	
	@SuppressWarnings("unchecked")
	public List<Concatenation> findAll() throws DAOException {
		try {
			// The query comes from configuration, so a missing setter call makes this fail at
			// runtime.
			List<Concatenation> l = getHibernateTemplate().findByNamedQuery(findAllConcatenationsQuery);
			return l;
		} catch (DataAccessException e) {
			throw new DAOException(e);
		}
	}

	@SuppressWarnings("unchecked")
	public Concatenation findById(Integer concatenationId) throws DAOException {
		Concatenation concat = null;
		Object[] params = new Object[1];
		params[0] = concatenationId;
        try {
    		List<Concatenation> l = (List<Concatenation>) getHibernateTemplate().findByNamedQuery(findConcatenationQuery, params);
	    	// Zero matches, or more than one, both give null here, so a duplicate id looks the
	    	// same as a missing one.
	    	if (l != null &&  l.size() == 1)
	    		concat = l.get(0);
            return concat;
        } catch (DataAccessException e) {
            throw new DAOException(e);
        }
	}

	/**
	 * @return the findAllConcatenationsQuery
	 */
	public String getFindAllConcatenationsQuery() {
		return findAllConcatenationsQuery;
	}
	

	/**
	 * @param findAllConcatenationsQuery the findAllConcatenationsQuery to set
	 */
	public void setFindAllConcatenationsQuery(String findAllConcatenationsQuery) {
		this.findAllConcatenationsQuery = findAllConcatenationsQuery;
	}

	/**
	 * @return the findConcatenationQuery
	 */
	public String getFindConcatenationQuery() {
		return findConcatenationQuery;
	}
	

	/**
	 * @param findConcatenationQuery the findConcatenationQuery to set
	 */
	public void setFindConcatenationQuery(String findConcatenationQuery) {
		this.findConcatenationQuery = findConcatenationQuery;
	}
}
