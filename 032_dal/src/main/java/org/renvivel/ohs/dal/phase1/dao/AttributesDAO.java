package org.renvivel.ohs.dal.phase1.dao;

import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.phase1.Attributes;

/**
 * Lookup and persistence for Attributes by integer id.
 */
public interface AttributesDAO {
	
	/**
	 * Returns null when no Attributes has this id.
	 */
	public Attributes findAttributesById(Integer attributeId)
	throws DAOException;

	/**
	 * Saves or updates the object.
	 *
	 * @param attributes
	 * @throws DAOException
	 */
	public void saveOrUpdate(Attributes attributes) throws DAOException;

	/**
	 * Deletes the specified object.
	 *
	 * @param attributes
	 * @throws DAOException
	 */
	public void delete(Attributes attributes) throws DAOException;

	/**
	 * Updates the specified object that is not {@link Transient} object.
	 * @param attributes
	 * @throws DAOException
	 */
	public void update(Attributes attributes) throws DAOException;

}
