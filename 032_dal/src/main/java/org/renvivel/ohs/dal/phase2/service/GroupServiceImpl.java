package org.renvivel.ohs.dal.phase2.service;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.utilities.QueueInfo;
import org.renvivel.ohs.core.utilities.OBStatus;
import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.dal.phase2.dao.GroupDAO;
import org.renvivel.ohs.dal.phase2.dao.GroupEdgeDAO;
import org.renvivel.ohs.domain.phase2.Group;
import org.renvivel.ohs.domain.phase2.GroupEdge;
import org.renvivel.ohs.domain.phase2.ObsBlockNode;
import org.renvivel.ohs.domain.phase2.SchedNode;

/**
 * Impl of group service interface
 * 
 */
public class GroupServiceImpl implements GroupService {
    /** default group contribution of a new child */
    private static final int DEFAULT_GROUP_CONTRIB = 10;

    /** Logger */
    private static Logger LOG = Logger.getLogger(GroupServiceImpl.class);

    private GroupDAO groupDAO;

    private GroupEdgeDAO groupEdgeDAO;

    /*
     * ******************************************************************** **** TREE Services to deal
     * with a tree structure of groups, folders and observation blocks
     * 
     * ********************************************************************
     */

    /**
     * Adds a child to a group; only observation blocks are supported
     * @param group
     * @param child
     * @param index
     * @return
     * @throws ServiceException
     */
    public GroupEdge addChild(Group group, SchedNode child, int index)
            throws ServiceException {
        // Only observation blocks can be placed in a group. Each new child gets the default
        // contribution of 10. Every other node type, including groups and folders, is rejected. A
        // null child throws NullPointerException from getClass().
        if (child instanceof ObsBlockNode) {
            GroupEdge edge = addNodeToGroup(child, DEFAULT_GROUP_CONTRIB, group, index);
            return edge;
        }
        throw new ServiceException(new Exception(
                "Container not supported: " + child.getClass()));
    }

    /**
     * Creates the edge between a node and a group and saves it.
     * 
     * @param node
     * @param groupContrib
     * @param group
     * @param index
     * @return
     * @throws ServiceException
     */
    private GroupEdge addNodeToGroup(SchedNode node, Integer groupContrib, Group group,
        int index)
        throws ServiceException {

        // The edge is saved immediately. Unlike most methods here, a DAO failure is wrapped
        // without being logged.
        GroupEdge edge = new GroupEdge(node, group, groupContrib, index);

        try {
            groupEdgeDAO.saveOrUpdate(edge);
        } catch (DAOException d) {
            throw new ServiceException(d);
        }

        return edge;
    }

    /**
     * Saves or updates a group
     * @param group
     * @throws ServiceException
     */
    public void saveOrUpdate(Group groupObj) throws ServiceException {
        try {
            groupDAO.saveOrUpdate(groupObj);
        } catch (DAOException d) {
            LOG.error(d);
            throw new ServiceException(d);
        }
    }

    /**
     * Saves a group
     * @param group
     * @throws ServiceException
     */
    public void save(Group groupObj) throws ServiceException {
        try {
            groupDAO.save(groupObj);
        } catch (DAOException d) {
            LOG.error(d);
            throw new ServiceException(d);
        }
    }

    /**
     * Deletes a group
     * @param groupObj
     * @throws ServiceException
     */
    public void deleteGroup(Group groupObj) throws ServiceException {
        try {
            groupDAO.delete(groupObj);
        } catch (DAOException d) {
            LOG.error(d);
            throw new ServiceException(d);
        }
    }

    /**
     * Deletes a group edge
     * @param edge
     * @throws ServiceException
     */
    private void deleteEdge(GroupEdge edge) throws ServiceException {
        try {
            groupEdgeDAO.delete(edge);
        } catch (DAOException d) {
            LOG.error(d);
            throw new ServiceException(d);
        }

    }

    /**
     * Finds child of a group
     * @param groupNode
     * @return List of group edges
     * @throws ServiceException
     */
    public java.util.List<GroupEdge> findChildren(Group groupNode)
            throws ServiceException {
        try {
            // Rows come back as Object arrays, and only the first column is used as the GroupEdge.
            java.util.List<?> res = groupEdgeDAO.findChildren(groupNode);

            java.util.List<GroupEdge> edges = new ArrayList<GroupEdge>();

            for (Iterator<?> i = res.iterator(); i.hasNext();) {
                Object[] obj = (Object[]) i.next();
                edges.add((GroupEdge) obj[0]);
            }

            return edges;
        } catch (DAOException d) {
            LOG.error(d);
            throw new ServiceException(d);
        }

    }

    /**
     * Finds a group by id
     * @param groupId
     * @return
     * @throws ServiceException
     */
    public Group findGroup(Integer groupId) throws ServiceException {
        try {
            return groupDAO.findById(groupId);
        } catch (DAOException d) {
            LOG.error(d);
            throw new ServiceException(d);
        }
    }

    /**
     * Finds all groups for a run
     * @param runId
     * @return List of groups
     * @throws ServiceException
     */
    public List<Group> findGroups(Integer runId) throws ServiceException {
        try {
            // The false flag is passed through to the DAO unchanged.
            return groupDAO.findByRunAndType(runId, false);
        } catch (DAOException d) {
            LOG.error(d);
            throw new ServiceException(d);
        }
    }

    /**
     * Removes a node from a group
     * @param node
     * @param groupObj
     * @throws ServiceException
     */
    public void removeNodeFromGroup(SchedNode node, Group groupObj)
            throws ServiceException {
        try {
            // findChildren already logs and wraps DAO failures.
            java.util.List<GroupEdge> children = findChildren(groupObj);
            for (Iterator<GroupEdge> iterator = children.iterator(); iterator
                    .hasNext();) {
                GroupEdge element = iterator.next();
                // Matching is by node id, and only the first matching edge is removed. If no edge
                // matches, the method returns silently, unlike FolderServiceImpl, which throws.
                if (element.getSchedNode().getNodeId()
                        .equals(node.getNodeId())) {
                    groupEdgeDAO.delete(element);
                    break;
                }
            }
        } catch (DAOException d) {
            LOG.error(d);
            throw new ServiceException(d);
        }
    }

    /**
     * Saves or updates a group edge
     * @param fedge
     * @throws ServiceException
     */
    public void saveOrUpdate(GroupEdge groupEdge) throws ServiceException {
        try {
            // DAO failures are wrapped without logging, as in saveWithAssignedId.
            groupEdgeDAO.saveOrUpdate(groupEdge);
        } catch (DAOException d) {
            throw new ServiceException(d);
        }
    }

    /**
     * Saves a group with assigned id
     * @param group
     * @throws ServiceException
     */
    public void saveWithAssignedId(Group groupObj) throws ServiceException {
        try {
            groupDAO.saveWithAssignedId(groupObj);
        } catch (DAOException d) {
            throw new ServiceException(d);
        }
    }

    /**
     * Deletes a group edge
     * @param edge
     * @throws ServiceException
     */
    public void delete(GroupEdge edge) throws ServiceException {
        // Public entry point that delegates to the private deleteEdge.
        deleteEdge(edge);
    }

    /**
     * Creates a new Group
     * @param runId
     * @return
     */
    public Group create(Integer runId) {
        // The group is only created in memory with the default user priority. Callers must save it
        // to persist it.
        Group newGroup = new Group(runId, 0.0f, "New Group",
                SchedNode.USER_PRIORITY_DEF);

        return newGroup;
    }

    /**
     * @return the groupDAO
     */
    public GroupDAO getGroupDAO() {
        return groupDAO;
    }

    /**
     * @param groupDAO
     *            the groupDAO to set
     */
    public void setGroupDAO(GroupDAO groupDAO) {
        this.groupDAO = groupDAO;
    }

    /**
     * @return the groupEdgeDAO
     */
    public GroupEdgeDAO getGroupEdgeDAO() {
        return groupEdgeDAO;
    }

    /**
     * @param groupEdgeDAO
     *            the groupEdgeDAO to set
     */
    public void setGroupEdgeDAO(GroupEdgeDAO groupEdgeDAO) {
        this.groupEdgeDAO = groupEdgeDAO;
    }

    /**
     * @see GroupService#findGroupByOBId(java.lang.Long)
     */
    public Group findGroupByOBId(Long obId) throws ServiceException {
        try {
            return groupDAO.findByObId(obId);
        } catch (DAOException d) {
            LOG.error(d);
            throw new ServiceException(d);
        }
    }

    /**
     * @see GroupService#loadGroups(QueueInfo[], OBStatus.Status[])
     */
    public List<GroupEdge> loadGroups(
            QueueInfo[] queueNames,
            OBStatus.Status[] statusList)
            throws ServiceException {

        List<GroupEdge> tl = new ArrayList<GroupEdge>();
        try {
            // The empty list created above is always replaced by the DAO result, or an exception
            // is thrown instead.
            tl = groupEdgeDAO.findByQueues(queueNames, statusList);

            return tl;
        } catch (DAOException d) {
            LOG.error(d);
            throw new ServiceException(d);
        }

    }

    /**
     * @see GroupService#updateGroupScore(Group)
     */
    public void updateGroupScore(Group parentGroup) throws ServiceException {
        try {
            // The score is persisted by a full update of the group, so any other pending changes
            // on the object are written as well.
            groupDAO.update(parentGroup);
        } catch (DAOException d) {
            LOG.error(d);
            throw new ServiceException(d);
        }
    }
}
