package org.renvivel.ohs.dal.phase2.dao;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.utilities.QueueInfo;
import org.renvivel.ohs.core.utilities.OBStatus;
import org.renvivel.ohs.dal.HibernateDAO;
import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.phase2.ObsBlockNode;
import org.renvivel.ohs.domain.phase2.SchedNode;
import org.springframework.dao.DataAccessException;

/**
 * Data Access Object implementation for the ObsBlockNode class.
 * 
 */
public class ObsBlockNodeDAOImpl extends HibernateDAO<ObsBlockNode> implements
		ObsBlockNodeDAO {
        /**
         * Shared logger for this class; used to report a container whose selected OBs do not cover
         * all of its OBs.
         */
        private static Logger stdlog_ = Logger.getLogger(ObsBlockNodeDAOImpl.class);                                                  


    @Override
    public void saveWithAssignedId(ObsBlockNode node) throws DAOException
    {
        //uses the mapping for nodes whose id is already assigned
        super.save("ObsBlockNodeAssigned", node);
    }


    @Override
    public void delete(ObsBlockNode t) throws DAOException {
        super.delete("ObsBlockNode", t);
    }

    @Override
    public void save(ObsBlockNode t) throws DAOException {
        super.save("ObsBlockNode", t);
    }

    @Override
    public void saveOrUpdate(ObsBlockNode t) throws DAOException {
        super.saveOrUpdate("ObsBlockNode", t);
    }
    
    @Override
    public void update(ObsBlockNode t) throws DAOException {
        super.update("ObsBlockNode", t);
    }

	/**
	 * Returns a list of all ObsBlock Nodes.
	 * 
	 * @return the list of ObsBlockNodes
	 */
	@Override
	public List<ObsBlockNode> findAll() throws DAOException {
		List<ObsBlockNode> l;
		try {
			l = getHibernateTemplate().findByNamedQuery(findAllObsBlockNodesQuery);
		} catch (DataAccessException e) {
			throw new DAOException(e);
		}
		return l;
	}

	/**
	 * Retrieval by ob database id.
	 * @param obsBlockNodeId
	 * @return
	 * @throws DAOException
	 */
	@Override
	public ObsBlockNode findByObId(Integer obsBlockNodeId) throws DAOException
	{
		Object[] params = new Object[1];
		ObsBlockNode o = null;
		List<ObsBlockNode> l;
		params[0] = obsBlockNodeId;
		try {
			l = getHibernateTemplate().findByNamedQuery("findObsBlockNodeByObId", params);
			if ( (l != null) && (l.size()) == 1)
				o = l.get(0);
		} catch (DataAccessException e) {
			throw new DAOException(e);
		}
		return o;
	}
	
	/** The findAllObsBlockNodesQuery */
	private String findAllObsBlockNodesQuery;

	/** The findObsBlockNodeQuery. */
	private String findObsBlockNodeQuery;

	/**
	 * Retrieval by database id.
	 * @param obsBlockNodeId
	 * @return
	 * @throws DAOException
	 */
	@Override
	public ObsBlockNode findById(Integer obsBlockNodeId) throws DAOException {
		Object[] params = new Object[1];
		ObsBlockNode o = null;
		List<ObsBlockNode> l;
		params[0] = obsBlockNodeId;
		try {
			l = getHibernateTemplate().findByNamedQuery(findObsBlockNodeQuery, params);
			if ( (l != null) && (l.size()) == 1)
				o = l.get(0);
		} catch (DataAccessException e) {
			throw new DAOException(e);
		}
		return o;
	}
	
	/**
	 * @return Returns the findAllObsBlockNodesQuery.
	 */
	public String getFindAllObsBlockNodesQuery() {
		return findAllObsBlockNodesQuery;
	}

	/**
	 * @param findAllObsBlockNodesQuery
	 *            The findAllObsBlockNodesQuery to set.
	 */
	public void setFindAllObsBlockNodesQuery(String findAllObsBlockNodesQuery) {
		this.findAllObsBlockNodesQuery = findAllObsBlockNodesQuery;
	}
	
	/**
	 * @return The findObsBlockNodeQuery.
	 */
	public String getFindObsBlockNodeQuery() {
		return findObsBlockNodeQuery;
	}
	
	/**
	 * 
	 * @param findObsBlockNodeQuery The findObsBlockNodeQuery to set.
	 */
	public void setFindObsBlockNodeQuery(String findObsBlockNodeQuery) {
		this.findObsBlockNodeQuery = findObsBlockNodeQuery;
	}
	

    @Override
    public SchedNode findParentNodeByObId(Integer obsBlockId) throws DAOException
    {
        SchedNode node = null;
        Object[] params = new Object[1];
        params[0] = obsBlockId;
        try {
            List<SchedNode> l = getHibernateTemplate().findByNamedQuery("findParentNodeByObId",params);
            if (l!=null && l.size()==1) node = l.get(0);
        }
        catch (DataAccessException e) {
            throw new DAOException(e);
        }
        return node;
    }
    
    
    
    /**
     * Return a list OB Ids time-linked to the given OB list
     * @param obIds
     * @return
     * @throws DAOException
     */
    @Override
    public List<Integer> findTimeLinkObs(Integer obIds[]) throws DAOException
    {
        // Ids are sent in chunks of at most 300 per query. For 650 ids this makes three queries of
        // 300, 300 and 50. An empty array makes no query and returns an empty list.
        int orapkgLimit = 300;
        String paramNames[] = new String[1];
        paramNames[0]="obIds";
        Object paramValues[] = new Object[1];
        Integer tmpObList[] = new Integer[orapkgLimit];
        List<Integer> obIdsTimeLink = new ArrayList<Integer>();
        int remainingNodes = obIds.length;
        int j = 0;
        for( int i=0; i< obIds.length; i++){
            remainingNodes--;
            // j counts the slots filled in the current chunk. remainingNodes reaches 0 on the last
            // id, which forces the partial chunk to be sent.
            tmpObList[j] = obIds[i];
            j++;
            if (j == orapkgLimit || remainingNodes == 0){
                //call the searching method
                paramValues[0] = tmpObList;
                // The array is always passed at its full length of 300. The slots of a short final
                // chunk stay null and go into the IN list as null values.
                List<Integer> tmpLightObs= getHibernateTemplate().findByNamedQueryAndNamedParam("findTimeLinkObs", 
                        paramNames, paramValues);
                // Results are appended per chunk with no de-duplication. An OB time-linked to ids
                // in two chunks can appear twice.
                obIdsTimeLink.addAll(tmpLightObs);
                j = 0;
                // A new array is allocated so the next chunk starts with null slots and not with
                // ids left from the previous one.
                tmpObList = new Integer[orapkgLimit];
            }
        }
        return obIdsTimeLink;
    }

    
    /**
     * 
     * Return, for each parent of the requested OBs, the ids of all its OBs
     * 
     * @param obIds
     * @return
     * @throws DAOException
     */
    @Override
    public Map<SchedNode,Set<Integer>>  containerOBsIncluded(Integer obIds[]) throws DAOException
    {
        String paramNames[] = new String[1];
        paramNames[0] = "obIds";
        //build the query
        int orapkgLimit = 300;
        Object paramValues[] = new Object[1];
        Integer tmpParentIdList[] = new Integer[orapkgLimit];
        int remainingNodes = obIds.length;
        // The TreeSet collapses a parent that is returned for several OBs or chunks into one
        // entry. It depends on SchedNode ordering to tell parents apart.
        Set<SchedNode> parentList = new TreeSet<SchedNode>();
        int j=0;
        for( int i=0; i< obIds.length; i++){
            remainingNodes--;
            tmpParentIdList[j] = obIds[i];
            j++;
            if (j == orapkgLimit || remainingNodes == 0){
                //call the searching method
                paramValues[0] = tmpParentIdList;
                List<Object[]> tmpLightObs= getHibernateTemplate().findByNamedQueryAndNamedParam("findParentListByObId", 
                        paramNames, paramValues);
                //collect the parent nodes
                for (Object[] objArray:tmpLightObs){
                    SchedNode parentNode = (SchedNode)objArray[0];
                    parentList.add(parentNode);
                }
                // The array is not cleared here. A shorter last chunk still carries ids from the
                // earlier full chunk in its tail, and they are sent again.
                j=0;
            }
        }
        
        //get the full list map for the parent
        Map<SchedNode,Set<Integer>> parentAllObMap = new TreeMap<SchedNode,Set<Integer>>();
        //build the query
        remainingNodes = parentList.size();
        j=0;
        tmpParentIdList = new Integer[orapkgLimit];
        for (SchedNode parentNode:parentList){
            remainingNodes--;
            // tmpParentIdList is allocated again before this pass, so no OB ids from the first
            // pass remain in it.
            tmpParentIdList[j] = parentNode.getNodeId();
            j++;
            if (j == orapkgLimit  || remainingNodes == 0){
                //call the searching method
                paramValues[0] = tmpParentIdList;
                List<Object[]> tmpLightObs= getHibernateTemplate().findByNamedQueryAndNamedParam("findObIdsByParentList", 
                        paramNames, paramValues);
                for (Object[] objArray:tmpLightObs){
                    SchedNode parent = (SchedNode)objArray[0];
                    Integer obId = (Integer)objArray[1];
                    // Each parent gets its set of OB ids on first sight; later rows for the same
                    // parent add to that set.
                    Set<Integer> listObIds  = parentAllObMap.get(parent);
                    if (listObIds == null){
                        listObIds = new HashSet<Integer>();
                        parentAllObMap.put(parent, listObIds);
                    }
                    listObIds.add(obId);
                }
                j=0;
            }            
        }
        return parentAllObMap;
    
    }
    
    
    /**
     * Check if all containers are fully selected
     * @param obIds
     * @return
     * @throws DAOException
     */
    @Override
    public boolean isAllContainerOBsIncluded(Integer obIds[]) throws DAOException
    {
        String paramNames[] = new String[1];
        paramNames[0] = "obIds";
        //build the query
        Object paramValues[] = new Object[1];
        //get all the parent ids
        int orapkgLimit = 300;
        Integer tmpParentIdList[] = new Integer[orapkgLimit];
        int remainingNodes = obIds.length;
        // parentObMap holds, for each parent, only the requested OBs under it. parentAllObMap
        // below holds all of that parent's OBs.
        TreeMap<SchedNode,Set<Integer>> parentObMap = new TreeMap<SchedNode,Set<Integer>>();
        // parentList records each parent once, in the order it was first seen. It drives the
        // second pass and the final comparison.
        List<SchedNode> parentList = new ArrayList<SchedNode>();
        int j=0;
        for( int i=0; i< obIds.length; i++){
            remainingNodes--;
            tmpParentIdList[j] = obIds[i];
            j++;
            if (j == orapkgLimit || remainingNodes == 0){
                //call the searching method
                paramValues[0] = tmpParentIdList;
                List<Object[]> tmpLightObs= getHibernateTemplate().findByNamedQueryAndNamedParam("findParentListByObId", 
                        paramNames, paramValues);
                //build the map for all the ob id
                for (Object[] objArray:tmpLightObs){
                    SchedNode parentNode = (SchedNode)objArray[0];
                    Integer obId = (Integer)objArray[1];
                    Set<Integer> listObIds = parentObMap.get(parentNode);
                    // A parent that is new to the map is also added to parentList, so the list and
                    // the map keys stay in step.
                    if (listObIds == null){
                        //Define parent
                        parentList.add(parentNode);
                        //Define  selected Ob for this parent
                        listObIds = new HashSet<Integer>();
                        parentObMap.put(parentNode,listObIds);
                    }
                    //Update the selected ob id
                    listObIds.add(obId);
                }
                j=0;
            }
        }
        
        //get the full list map for the parent
        TreeMap<SchedNode,Set<Integer>> parentAllObMap = new TreeMap<SchedNode,Set<Integer>>();
        //build the query
        remainingNodes = parentList.size();
        j=0;
        // Parent ids are chunked by 300, the same way as the OB ids in the first pass.
        for (int i=0;i<parentList.size();i++){
            remainingNodes--;
            tmpParentIdList[j] = parentList.get(i).getNodeId();
            j++;
            if (j == orapkgLimit || remainingNodes == 0){
                //call the searching method
                paramValues[0] = tmpParentIdList;
                List<Object[]> tmpLightObs= getHibernateTemplate().findByNamedQueryAndNamedParam("findObIdsByParentList", 
                        paramNames, paramValues);
                for (Object[] objArray:tmpLightObs){
                    SchedNode parent = (SchedNode)objArray[0];
                    Integer obId = (Integer)objArray[1];
                    Set<Integer> listObIds  = parentAllObMap.get(parent);
                    if (listObIds == null){
                        listObIds = new HashSet<Integer>();
                        parentAllObMap.put(parent, listObIds);
                    }
                    listObIds.add(obId);
                }
                j=0;
            }
            
        }
        //test each parent id and compare that all selected ob are in the full list
        Set<Integer> obList,obAllList;
        // A container counts as fully selected only when its selected-OB count equals its total OB
        // count. Only the sizes are compared, not the contents of the sets.
        for (SchedNode parent:parentList)
        {
            obAllList = parentAllObMap.get(parent);
            obList = parentObMap.get(parent);
            // obAllList is null if the second query returned no rows for this parent, and calling
            // size() on it would then throw.
            if (obAllList.size() != obList.size() ){
                stdlog_.warn("The container "+parent.getNodeId()+" is not all selected. Found ob id: " +
                        obList + ". Should be " + obAllList);
                // The method stops at the first container that is not fully selected; with no OB
                // ids at all it returns true.
                return false;
            }
            
        }
        //everything is fine
        return true;
    
    }
    
    
    /**
     * Fetch the OB nodes of the given queues
     * @param queues
     * @return
     * @throws DAOException
     */
    @Override
    public List<ObsBlockNode> findByObListId(List<Integer> obIdList, QueueInfo queues[], OBStatus.Status[] statusList) throws DAOException{
        String paramNames[] = new String[1];
        paramNames[0] = "queues";
        Object paramValues[] = new Object[1];
        // Only the queue ids are bound, to the parameter "queues". The obIdList and statusList
        // arguments are not used in the query.
        List<Integer> queueIds = new ArrayList<Integer>();
        for (QueueInfo queue:queues){
            queueIds.add(queue.getQueueId());
        }
        paramValues[0] = queueIds;
        List<ObsBlockNode> obNodeList = getHibernateTemplate().findByNamedQueryAndNamedParam("findObNodesByObIdList", 
                paramNames, paramValues);
        return obNodeList;
    }
    

}
