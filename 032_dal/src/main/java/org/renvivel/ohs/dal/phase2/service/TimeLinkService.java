package org.renvivel.ohs.dal.phase2.service;

import java.util.List;

import org.renvivel.ohs.core.gui.utilities.QueueInfo;
import org.renvivel.ohs.core.utilities.OBStatus;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.domain.phase2.SchedNode;
import org.renvivel.ohs.domain.phase2.TimeLink;
import org.renvivel.ohs.domain.phase2.TimeLinkEdge;

/**
 * Service interface for TimeLink class and its proxy TimeLinkEdge.
 *
 */
public interface TimeLinkService {

	/**
	 * 
	 * @param timeLink
	 * @throws ServiceException
	 */
	public void saveOrUpdate(TimeLink timeLink)
			throws ServiceException;

	/**
	 * 
	 * @param timeLink
	 * @throws ServiceException
	 */
	public void save(TimeLink timeLink)
			throws ServiceException;

	/**
	 * 
	 * @param timeLink
	 * @throws ServiceException
	 */
	public void delete(TimeLink timeLink)
			throws ServiceException;

	/**
	 * 
	 * @param id
	 * @return 
	 * @throws ServiceException 
	 */
	public TimeLink findById(Integer id) 
			throws ServiceException;

	/**
	 * Add specified node as child of the Time Link
	 * 
	 * @param timeLink        a TimeLink instance
	 * @param child           a SchedNode instance (an ObsBlockNode)
	 * @param nodeSeq         index of child in links
	 * @return a TimeLinkEdge link
	 * @throws ServiceException
	 */
	public TimeLinkEdge addChild(TimeLink timeLink, SchedNode child, int nodeSeq)
			throws ServiceException;
	
	/**
	 * Retrieve the edges of the nodes children of the specified (unique) Time Link
	 * @param timeLinkNodeId the node id of a TimeLink instance
	 * @return The List of TimeLinkEdge edge linking children of the Time Link
	 * @throws ServiceException
	 */
	public List<TimeLinkEdge> findChildren(Integer timeLinkNodeId) 
			throws ServiceException;

	/**
	 * 
	 * @param edge
	 * @throws ServiceException
	 */
	public void saveOrUpdate(TimeLinkEdge edge) 
			throws ServiceException; 
	
	/**
	 * 
	 * @param edge
	 * @throws ServiceException
	 */
	public void delete(TimeLinkEdge edge) 
			throws ServiceException;

	/**
	 * 
	 * @param runId
	 * @return
	 */
	public TimeLink create(Integer runId);
	
	/**
	 * 
	 * @param queues
	 * @param statusList
	 * @throws ServiceException
	 */
	public List<TimeLinkEdge> loadTimeLinks(QueueInfo[] queues, OBStatus.Status[] statusList) 
			throws ServiceException;
	
	/**
	 * 
	 * @param telescope
	 * @param statusList
	 * @throws ServiceException
	 */
	public List<TimeLinkEdge> loadTimeLinksByTelescope(String telescope, OBStatus.Status[] statusList) 
			throws ServiceException;
	
	/**
	 * 
	 * @param surveyTimeLink
	 * @throws ServiceException
	 */
	public void saveWithAssignedId(TimeLink surveyTimeLink) 
			throws ServiceException;

	/**
	 * 
	 * @param edge
	 * @throws ServiceException
	 */
	public void updateTimeLink(TimeLinkEdge edge, Boolean isFirstTimeLink) 
			throws ServiceException;

	/**
	 * Removes the time intervals of the time link and resets the timing offsets of its first child
	 * edge.
	 */
	public void deleteTimeIntervals(TimeLink timeLink) throws ServiceException;
	
	public List<Integer> findTimeLinkTimeIntervals(TimeLink timeLink) throws ServiceException;

	/**
	 * Returns whether the time link carries time constraints judged invalid by the data layer.
	 */
	public boolean hasInvalidTimeConstraints(TimeLink timeLink) throws ServiceException;

	/**
	 * Loads time link edges for the given instruments, filtered by the given OB statuses.
	 */
	public List<TimeLinkEdge> loadTimeLinksByInstrument(List<String> instrumentList, OBStatus.Status[] statusList) throws ServiceException;

}
