/*
 * Declares CRUD for Steps entities plus bulk reads and deletes; findAll returns the steps in a
 * fixed display order rather than the query's order, and deleteAll removes every row.
 */
package org.renvivel.ohs.dal.phase1.dao;

import java.util.List;

import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.phase1.Steps;

/**
 * DAO interface to provide persistence to a steps object.
 * 
 */

public interface StepsDAO {
	
	public Steps findByStepsId(Integer stepsId) throws DAOException;
	
	public void saveOrUpdate(Steps steps) throws DAOException;
	
	public void save(Steps steps) throws DAOException;
	
	public void delete(Steps steps) throws DAOException;
	
	public void update(Steps steps) throws DAOException;
	
	public List<Steps> findAll() throws DAOException;
	
	public void deleteAll() throws DAOException;
}
