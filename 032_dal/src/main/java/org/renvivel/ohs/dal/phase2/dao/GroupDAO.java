/*
 * Declares the persistence operations on groups: lookup by id, by run and parent flag, and by OB
 * id, plus save, update and delete variants.
 */
package org.renvivel.ohs.dal.phase2.dao;

import java.util.List;

import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.phase2.Group;

public interface GroupDAO {
	public List<Group> findAll() throws DAOException;
	
	public void saveOrUpdate(Group group) throws DAOException;
	
	public Group findById(Integer groupId) throws DAOException;
	
	public void delete(Group group) throws DAOException;
	
	public void update(Group group) throws DAOException;
	
	public List<Group> findByRunAndType(Integer runId, boolean isParent) throws DAOException;
	
	/**
	 * The Hibernate implementation returns null unless exactly one group carries this id.
	 */
	public Group findByObId(Long obId) throws DAOException;
	
	public void save(Group group) throws DAOException;
	
	public void saveWithAssignedId(Group group) throws DAOException;
}
