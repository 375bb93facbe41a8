package org.renvivel.ohs.dal.phase2.service;

import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.domain.phase2.FolderEdge;
import org.renvivel.ohs.domain.phase2.FolderNode;
import org.renvivel.ohs.domain.phase2.SchedNode;

/**
 * Service interface to handle folder nodes and their edges.
 * 
 */
interface FolderService {

    /**
     * Find all children for a folder
     * @param folderNode
     * @return List of folder edges
     * @throws ServiceException
     */
    public java.util.List<FolderEdge> findChildren(FolderNode folderNode)
	throws ServiceException;

    /**
     * Saves or updates a folder node
     * @param folderNode
     * @throws ServiceException
     */
    public void saveOrUpdate(FolderNode folderNode) throws ServiceException;

    /**
     * Updates a folder node
     * @param folderNode
     * @throws ServiceException
     */
    public void update(FolderNode folderNode) throws ServiceException;

    /**
     * Finds a folder by id
     * @param folderId
     * @return
     * @throws ServiceException
     */
    public FolderNode findFolder(Integer folderId) throws ServiceException;

    /**
     * Finds the root folder for a run
     * @param runId 
     * @return
     * @throws ServiceException
     */
    public FolderNode findRootFolderForObsRun(Integer runId)
	    throws ServiceException;

    /**
     * Removes a node from a folder
     * @param node
     * @param folder
     * @throws ServiceException
     */
    public void removeNodeFromFolder(SchedNode node, FolderNode folder)
	    throws ServiceException;

    /**
     * Deletes a folder
     * @param folderNode
     * @throws ServiceException
     */
    public void deleteFolder(FolderNode folderNode) throws ServiceException;

    /**
     * Adds a child to a folder
     * @param folderNode
     * @param selectedNode
     * @param i 
     * @return
     * @throws ServiceException
     */
    public FolderEdge addChild(FolderNode folderNode,
	    SchedNode selectedNode, int i) throws ServiceException;

    /**
     * Saves or updates a folder edge
     * @param folderEdge
     * @throws ServiceException
     */
    public void saveOrUpdate(FolderEdge folderEdge) throws ServiceException;

    /**
     * Deletes a folder edge
     * @param selectedEdge
     * @throws ServiceException
     */
    public void delete(FolderEdge selectedEdge) throws ServiceException;

    /**
     * Creates a new folder node
     * @param runId
     * @return
     */
    public FolderNode create(Integer runId);

    /**
     * Saves a folder node
     * @param folderNode
     * @throws ServiceException
     */
    public void save(FolderNode folderNode) throws ServiceException;

    /**
     * Saves a folder node with assigned id
     * @param folderNode
     * @throws ServiceException
     */
    public void saveWithAssignedId(FolderNode folderNode)
	    throws ServiceException;

}
