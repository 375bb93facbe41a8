package org.renvivel.ohs.dal.user;

import java.util.List;

import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.user.Title;

/**
 * Data access for Title entities; visible only within this package.
 */
interface TitleDAO {
	public List<Title> findAll() throws DAOException;
	
	/**
	 * Persist a Title.
	 * 
	 */
	public void saveOrUpdate(Title title) throws DAOException;
	
	/**
	 * Retrieve a Title using the name.
	 * 
	 */
	public Title find(String titleName) throws DAOException;
	
	/**
	 * May return null when no title has the id.
	 */
	public Title findById(Integer titleId) throws DAOException;
	
	/**
	 * Delete this Title.
	 * 
	 */
	public void delete(Title title) throws DAOException;

	/**
	 * Updates this Title.
	 * 
	 */
	public void update(Title title) throws DAOException;	
}
