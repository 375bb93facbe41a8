package org.renvivel.ohs.dal.phase2.service;

import java.util.List;

import org.renvivel.ohs.core.gui.utilities.QueueInfo;
import org.renvivel.ohs.core.utilities.OBStatus;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.domain.phase2.Group;
import org.renvivel.ohs.domain.phase2.GroupEdge;
import org.renvivel.ohs.domain.phase2.SchedNode;

/**
 * Service to handle the Group node
 * 
 */
interface GroupService {

    /**
     * Finds all children for a group
     * @param node
     * @return List of group edges
     * @throws ServiceException
     */
    public java.util.List<GroupEdge> findChildren(Group node)
            throws ServiceException;

    /**
     * Saves or updates a group
     * @param groupNode
     * @throws ServiceException
     */
    void saveOrUpdate(Group groupNode) throws ServiceException;

    /**
     * Find groups for a run
     * @param runId
     * @return List of groups
     * @throws ServiceException
     */
    public List<Group> findGroups(Integer runId) throws ServiceException;

    /**
     * Finds a group by id
     * @param groupId
     * @return
     * @throws ServiceException
     */
    public Group findGroup(Integer groupId) throws ServiceException;

    /**
     * Remove node from group obj
     * @param node
     * @param groupObj
     * @throws ServiceException
     */
    public void removeNodeFromGroup(SchedNode node, Group groupObj)
            throws ServiceException;

    /**
     * Delete group
     * @param group
     * @throws ServiceException
     */
    public void deleteGroup(Group group) throws ServiceException;

    /**
     * Add child
     * @param groupNode
     * @param schedNoe
     * @param index 
     * @return
     * @throws ServiceException
     */
    public GroupEdge addChild(Group groupNode, SchedNode schedNoe, int index)
            throws ServiceException;

    /**
     * Saves or updates a group edge
     * @param fedge
     * @throws ServiceException
     */
    public void saveOrUpdate(GroupEdge fedge) throws ServiceException;

    /**
     * Deletes a group edge
     * @param selectedEdge
     * @throws ServiceException
     */
    public void delete(GroupEdge selectedEdge) throws ServiceException;

    /**
     * Creates a new empty group node
     * @param runId
     * @return
     */
    public Group create(Integer runId);

    /**
     * Finds a group belonging to the given ob id
     * @param obId
     * @return
     * @throws ServiceException
     */
    public Group findGroupByOBId(Long obId) throws ServiceException;

    /**
     * Load group
     * @param queueNames
     * @param statusList
     * @return
     * @throws ServiceException
     */
    public List<GroupEdge> loadGroups(QueueInfo[] queueNames,
            OBStatus.Status[] statusList) throws ServiceException;

    /**
     * Saves a group
     * @param groupNode
     * @throws ServiceException
     */
    void save(Group groupNode) throws ServiceException;

    /**
     * Saves a group with assigned id
     * @param groupNode
     * @throws ServiceException
     */
    void saveWithAssignedId(Group groupNode) throws ServiceException;

    /**
     * Updates group score
     * @param parentGroup
     * @throws ServiceException
     */
    public void updateGroupScore(Group parentGroup) throws ServiceException;

}
