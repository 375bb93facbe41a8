package org.renvivel.ohs.dal.phase2.service;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.log4j.Logger;
import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.dal.exceptions.ValidationException;
import org.renvivel.ohs.dal.phase2.dao.FolderDAO;
import org.renvivel.ohs.dal.phase2.dao.FolderEdgeDAO;
import org.renvivel.ohs.domain.phase2.Concatenation;
import org.renvivel.ohs.domain.phase2.FolderEdge;
import org.renvivel.ohs.domain.phase2.FolderNode;
import org.renvivel.ohs.domain.phase2.Group;
import org.renvivel.ohs.domain.phase2.ObsBlockNode;
import org.renvivel.ohs.domain.phase2.SchedNode;
import org.renvivel.ohs.domain.phase2.TimeLink;

/**
 * Implementation to handle Folder data
 * 
 */
class FolderServiceImpl implements FolderService {
    /** Logging */
    private static Logger LOG = Logger.getLogger(FolderServiceImpl.class);

    private FolderDAO folderDAO;

    private FolderEdgeDAO folderEdgeDAO;

    /**
     * Adds a node to a folder
     * @param node
     * @param folder
     * @param index
     * @return
     * @throws ServiceException
     */
    private FolderEdge addNodeToFolder(SchedNode node, FolderNode folder, int index)
        throws ServiceException {
        // The edge records the node, its parent folder and the position index. It is persisted
        // right away, so the returned edge is already saved.
        FolderEdge edge = new FolderEdge(node, folder, index);

        try {
            folderEdgeDAO.saveOrUpdate(edge);
        } catch (DAOException d) {
            LOG.error(d);
            throw new ServiceException(d);
        }

        return edge;
    }

    /**
     * Saves or updates a folder node
     * @param folderNode
     * @throws ServiceException
     */
    public void saveOrUpdate(FolderNode fnode) throws ServiceException {
        try {
            folderDAO.saveOrUpdate(fnode);
        } catch (DAOException d) {
            LOG.error(d);
            throw new ServiceException(d);
        }
    }

    /**
     * Updates a folder node
     * @param folderNode
     * @throws ServiceException
     */
    public void update(FolderNode fnode) throws ServiceException {
        try {
            folderDAO.update(fnode);
        } catch (DAOException d) {
            LOG.error(d);
            throw new ServiceException(d);
        }
    }

    /**
     * Saves a folder node with assigned id
     * @param folderNode
     * @throws ServiceException
     */
    public void saveWithAssignedId(FolderNode fnode) throws ServiceException {
        try {
            folderDAO.saveWithAssignedId(fnode);
        } catch (DAOException d) {
            LOG.error(d);
            throw new ServiceException(d);
        }
    }

    /**
     * Deletes a folder
     * @param folderNode
     * @throws ServiceException
     */
    public void deleteFolder(FolderNode fnode) throws ServiceException {
        // Validation failures are wrapped without being logged. Other DAO failures are logged
        // first.
        try {
            folderDAO.delete(fnode);
        } catch (ValidationException v) {
            throw new ServiceException(v);
        } catch (DAOException d) {
            LOG.error(d);
            throw new ServiceException(d);
        }
    }

    /**
     * Find all children for a folder
     * @param folderNode
     * @return List of folder edges
     * @throws ServiceException
     */
    public java.util.List<FolderEdge> findChildren(FolderNode fnode) throws ServiceException {
        try {
            // The DAO returns rows as Object arrays. Only the first column of each row is kept,
            // and it must be a FolderEdge or a ClassCastException is thrown.
            java.util.List<?> res = folderEdgeDAO.findChildren(fnode);

            java.util.List<FolderEdge> edges = new ArrayList<FolderEdge>();

            for (Iterator<?> i = res.iterator(); i.hasNext();) {
                Object[] obj = (Object[]) i.next();
                edges.add((FolderEdge) obj[0]);
            }

            return edges;
        } catch (DAOException d) {
            LOG.error(d);
            throw new ServiceException(d);
        }

    }

    /**
     * Finds a folder by id
     * @param folderId
     * @return
     * @throws ServiceException
     */
    public FolderNode findFolder(Integer id) throws ServiceException {
        try {
            return folderDAO.findById(id);
        } catch (DAOException d) {
            LOG.error(d);
            throw new ServiceException(d);
        }
    }

    /**
     * Finds the root folder for a run
     * @param runId 
     * @return
     * @throws ServiceException
     */
    public FolderNode findRootFolderForObsRun(Integer runId)
            throws ServiceException {
        try {
            return folderDAO.findRootFolderForObsRun(runId);
        } catch (DAOException d) {
            LOG.error(d);
            throw new ServiceException(d);
        }
    }

    /**
     * Removes a node from a folder
     * @param node
     * @param folder
     * @throws ServiceException
     */
    public void removeNodeFromFolder(SchedNode node, FolderNode folder)
            throws ServiceException {
        try {
            // findChildren already logs and wraps DAO failures, so those arrive here as
            // ServiceException.
            java.util.List<FolderEdge> edges = findChildren(folder);

            for (Iterator<FolderEdge> i = edges.iterator(); i.hasNext();) {
                FolderEdge element = i.next();

                // Nodes are matched by node id, not by object identity. Only the first matching
                // edge is deleted. An edge whose node id is null would throw NullPointerException
                // here.
                if (element.getSchedNode().getNodeId().equals(node.getNodeId())) {
                    folderEdgeDAO.delete(element);
                    return;
                }
            }

            // Reached only when no child edge matches, so removing a node that is not in the
            // folder is an error. The group service does nothing in that case.
            throw new ServiceException(new Exception(
                    "Node is not a child from this folder"));

        } catch (DAOException d) {
            LOG.error(d);
            throw new ServiceException(d);
        }

    }

    /**
     * Deletes a folder edge
     * @param selectedEdge
     * @throws ServiceException
     */
    private void deleteEdge(FolderEdge edge) throws ServiceException {
        try {
            folderEdgeDAO.delete(edge);
        } catch (DAOException d) {
            LOG.error(d);
            throw new ServiceException(d);
        }

    }

    /**
     * Adds a child to a folder
     * @param folderNode
     * @param selectedNode
     * @param i
     * @return
     * @throws ServiceException
     */
    public FolderEdge addChild(FolderNode folderNode, SchedNode schedNode, int index)
            throws ServiceException {
        // Groups, folders, concatenations, observation blocks and time links are all stored the
        // same way. Any other node type is rejected. A null node matches no instanceof test, so
        // getClass() below throws NullPointerException.
        FolderEdge edge = null;

        if (schedNode instanceof Group) {
            edge = addNodeToFolder(schedNode, folderNode, index);
        } else if (schedNode instanceof FolderNode) {
            edge = addNodeToFolder(schedNode, folderNode, index);
        } else if (schedNode instanceof Concatenation) {
            edge = addNodeToFolder(schedNode, folderNode, index);
        } else if (schedNode instanceof ObsBlockNode) {
            edge = addNodeToFolder(schedNode, folderNode, index);
        } else if (schedNode instanceof TimeLink) {
            edge = addNodeToFolder(schedNode, folderNode, index);
        } else {
            throw new ServiceException(new Exception(
                    "Container not supported: "
                            + schedNode.getClass()));
        }

        return edge;
    }

    /**
     * Saves or updates a folder edge
     * @param folderEdge
     * @throws ServiceException
     */
    public void saveOrUpdate(FolderEdge fedge) throws ServiceException {

        try {
            folderEdgeDAO.saveOrUpdate(fedge);
        } catch (DAOException d) {
            LOG.error(d);
            throw new ServiceException(d);
        }
    }

    /**
     * Saves a folder node
     * @param folderNode
     * @throws ServiceException
     */
    public void save(FolderNode fnode) throws ServiceException {
        try {
            folderDAO.save(fnode);
        } catch (DAOException d) {
            LOG.error(d);
            throw new ServiceException(d);
        }
    }

    /**
     * Deletes a folder edge
     * @param selectedEdge
     * @throws ServiceException
     */
    public void delete(FolderEdge selectedEdge) throws ServiceException {
        // Public entry point that delegates to the private deleteEdge.
        deleteEdge(selectedEdge);
    }

    /**
     * Creates a new folder node
     * @param runId
     * @return
     */
    public FolderNode create(Integer runId) {
        // The folder is only created in memory. Callers must save it to persist it.
        FolderNode newFolder = new FolderNode(runId, "New Folder");
        return newFolder;
    }

    /**
     * @return the folderDAO
     */
    public FolderDAO getFolderDAO() {
        return folderDAO;
    }

    /**
     * @param folderDAO
     *            the folderDAO to set
     */
    public void setFolderDAO(FolderDAO folderDAO) {
        this.folderDAO = folderDAO;
    }

    /**
     * @return the folder edge DAO
     */
    public FolderEdgeDAO getFolderEdgeDAO() {
        return folderEdgeDAO;
    }

    /**
     * @param folderEdgeDAO
     *            the folder edge DAO to set
     */
    public void setFolderEdgeDAO(FolderEdgeDAO folderEdgeDAO) {
        this.folderEdgeDAO = folderEdgeDAO;
    }

}
