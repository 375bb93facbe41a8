/*
 * Declares how masks are written, removed and found; the finders give null for no match rather
 * than throwing, and every call reports storage failures as DAOException.
 */
package org.renvivel.ohs.dal.phase2.dao;

import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.phase2.Mask;

/**
 * This interface defines all database access methods related to the {@link Mask} data objects.
 */
public interface MaskDAO {

	public void saveOrUpdate(Mask mask) throws DAOException;

	public void save(Mask mask) throws DAOException;

	public void delete(Mask mask) throws DAOException;

	/**
	 * The mask with this id, null if there is none.
	 */
	public Mask findById(Integer maskId) throws DAOException;

	/**
	 * The mask with this NAID, null if there is none.
	 */
	public Mask findByNaid(String naid) throws DAOException;
}
