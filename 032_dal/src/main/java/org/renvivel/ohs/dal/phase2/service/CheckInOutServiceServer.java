/*
 * Server half of node and readme check-in and check-out plus run submission. Every operation
 * reports failure only through ServiceException, and the readme and submit calls match the client
 * interface's signatures without its Throwable clauses.
 */
package org.renvivel.ohs.dal.phase2.service;

import java.util.List;

import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.domain.phase2.ObsBlock;
import org.renvivel.ohs.domain.phase2.ObsBlockNode;
import org.renvivel.ohs.domain.phase2.Readme;
import org.renvivel.ohs.domain.phase2.SchedEdge;
import org.renvivel.ohs.domain.phase2.SchedNode;

/**
 * The server side of Phase 2 client's ability to check 
 * 	- in/out of obs blocks
 *  - in/out readme information
 *  - submit current edit session to CMA
 * 
 */
public interface CheckInOutServiceServer {
	
	/**
	 * Whole-node form carrying a force flag; the other overload takes ids, the edge, the block and
	 * the checked-out node separately.
	 */
	CheckInResult checkIn(Integer projectId, SchedNode schedNode, boolean forceCheckin) 
		throws ServiceException;
	
	CheckInResult checkIn(Integer projectId, Integer obsBlockId, SchedEdge edge, ObsBlock obsBlock, 
			 Integer checkoutNodeId, ObsBlockNode checkoutBlockNode) throws ServiceException;

	/**
	 * Takes the user's project id with node and link ids and returns the checked-out block.
	 */
	CheckOutBlock checkOut(Integer userProjectId, Integer nodeId, Integer linkId) 
		throws ServiceException;
	
	boolean hasNewerReadme(Readme readme) throws ServiceException;

	Readme checkInReadme(Readme readme, String comment) throws ServiceException;
	
	Readme checkOutReadme(Integer projectId)  throws ServiceException;
		
	void submitRun(Integer id, String fitsFilePath)  throws ServiceException;

	List<SchedEdge> findChildrenForRemoteId(Integer remoteId) throws ServiceException;
	
	public void removeNodeFromParent(SchedEdge edge) throws ServiceException; 

}
