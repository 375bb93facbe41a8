/*
 * Declares storage and lookup of the OB nodes in scheduling trees: plain writes, lookups by node
 * or block id, and checks over arrays of block ids. The two query strings have a getter and a
 * setter so they can be configured from outside, and these throw no DAOException.
 */
package org.renvivel.ohs.dal.phase2.dao;

import java.util.List;
import java.util.Map;
import java.util.Set;
import org.renvivel.ohs.core.gui.utilities.QueueInfo;
import org.renvivel.ohs.core.utilities.OBStatus;
import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.phase2.ObsBlockNode;
import org.renvivel.ohs.domain.phase2.SchedNode;

/**
 * Data access to the observation block nodes of the scheduling trees.
 */
public interface ObsBlockNodeDAO {

    public void saveWithAssignedId(ObsBlockNode node) throws DAOException;

    public void delete(ObsBlockNode t) throws DAOException;

    public void save(ObsBlockNode t) throws DAOException;

    public void saveOrUpdate(ObsBlockNode t) throws DAOException;

    public void update(ObsBlockNode t) throws DAOException;

    public List<ObsBlockNode> findAll() throws DAOException;

    public ObsBlockNode findByObId(Integer obsBlockNodeId) throws DAOException;

    public ObsBlockNode findById(Integer obsBlockNodeId) throws DAOException;

    public String getFindAllObsBlockNodesQuery();

    public void setFindAllObsBlockNodesQuery(String findAllObsBlockNodesQuery);

    public String getFindObsBlockNodeQuery();

    public void setFindObsBlockNodeQuery(String findObsBlockNodeQuery);

    public SchedNode findParentNodeByObId(Integer obsBlockId) throws DAOException;

    public List<Integer> findTimeLinkObs(Integer obIds[]) throws DAOException;

    /**
     * Gives a Set of ids for each SchedNode key, so repeated ids appear once.
     */
    public Map<SchedNode,Set<Integer>> containerOBsIncluded(Integer obIds[]) throws DAOException;

    public boolean isAllContainerOBsIncluded(Integer obIds[]) throws DAOException;

    /**
     * Queues and statuses come as arrays, the statuses as enum values rather than codes.
     */
    public List<ObsBlockNode> findByObListId(List<Integer> obIdList, QueueInfo queues[], OBStatus.Status[] statusList) throws DAOException;
}
