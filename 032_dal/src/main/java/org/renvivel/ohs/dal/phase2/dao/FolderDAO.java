/*
 * Declares the persistence operations on folder nodes: lookup by id, by run and parent flag, and
 * of the root folder for an obs run id, plus save, update and delete variants.
 */
package org.renvivel.ohs.dal.phase2.dao;

import java.util.List;

import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.phase2.FolderNode;

public interface FolderDAO {
	public List<FolderNode> findAll() throws DAOException;
	
	public void saveOrUpdate(FolderNode folder) throws DAOException;
	
	public FolderNode findById(Integer folderId) throws DAOException;
	
	public void delete(FolderNode folder) throws DAOException;
	
	public void update(FolderNode folder) throws DAOException;
	
	public List<FolderNode> findByRunAndType(Integer runId, boolean isParent) throws DAOException;
	
	public void save(FolderNode folder) throws DAOException;
	
	/**
	 * In the Hibernate implementation this goes through the base save under the FolderNodeAssigned
	 * entity name instead of FolderNode.
	 */
	public void saveWithAssignedId(FolderNode folder) throws DAOException;
	
	public FolderNode findRootFolderForObsRun(Integer obsRunId) throws DAOException;	
}
