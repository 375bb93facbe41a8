/*
 * Declares the reads and writes on folder edges, including finding the edges that lie below a
 * given folder node.
 */
package org.renvivel.ohs.dal.phase2.dao;

import java.util.List;

import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.phase2.FolderEdge;
import org.renvivel.ohs.domain.phase2.FolderNode;

public interface FolderEdgeDAO {
	public List<FolderEdge> findAll() throws DAOException;
	
	public void saveOrUpdate(FolderEdge edge) throws DAOException;

	public FolderEdge findById(Integer edgeID) throws DAOException;
	
	public void delete(FolderEdge edge) throws DAOException;
	
	public void update(FolderEdge edge) throws DAOException;
	
	/**
	 * The Hibernate implementation selects the edges by the folder's node id through the children
	 * query.
	 */
	public List<FolderEdge> findChildren(FolderNode folder) throws DAOException;

}
