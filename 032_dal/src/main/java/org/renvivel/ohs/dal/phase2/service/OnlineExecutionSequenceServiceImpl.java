/*
 * Implements the execution-sequence service as a thin layer over an injected
 * OnlineExecutionSequenceDAO: each service method forwards to the DAO and wraps any DAOException
 * in a ServiceException. Its only logic of its own is renumbering, where each OB's sequence
 * becomes its index in the caller's id list, and ordering, where two lookups sort their results
 * before returning. The DAO must be set through the setter before any service method runs, since
 * every call goes through the getter.
 */
package org.renvivel.ohs.dal.phase2.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.dal.phase2.dao.OnlineExecutionSequenceDAO;
import org.renvivel.ohs.domain.phase2.ExecutionSequenceEntry;
import org.renvivel.ohs.domain.phase2.OnlineExecutionSequence;

public class OnlineExecutionSequenceServiceImpl implements OnlineExecutionSequenceService {

	//
	// Private Class Attributes
	// ------------------------
	//
	
	private static Logger LOG = Logger.getLogger(OnlineExecutionSequenceServiceImpl.class);
	
	
	/// 
	/// Private Attributes 
	/// -------------------
	///
	private OnlineExecutionSequenceDAO onlineExecSequenceDAO;
	
	/**
	 * Not part of the service interface; the renumbering methods below call the DAO method of the
	 * same name directly rather than going through this one.
	 */
	public void updateLightOnlineExecutionSequence(OnlineExecutionSequence onlineExecSeq) throws ServiceException {
		try {
			getOnlineExecSequenceDAO().updateLightOnlineExecutionSequence(onlineExecSeq);
		} catch (DAOException e) {
			throw new ServiceException(e);
		}
	}
	

	public void updateExecOBsSequences(Vector<Integer> allObIds) throws ServiceException {
		try {
			// Loads the rows for all given ids in one call; ids without a row are skipped, and the
			// loop follows the DAO's result order, not the order of the vector.
			List<OnlineExecutionSequence> execSeq = getOnlineExecSequenceDAO().findExecutionSequenceObsByObId(allObIds);
			for(OnlineExecutionSequence onlineExecSeq :execSeq)
				{
					// The sequence is the zero-based position in the argument: for [42, 17, 8], OB
					// 17 gets 1. indexOf returns the first match, so a duplicated id keeps its
					// earlier position.
					onlineExecSeq.setSequence(allObIds.indexOf(onlineExecSeq.getObId()));
					getOnlineExecSequenceDAO().updateLightOnlineExecutionSequence(onlineExecSeq);
				}
		} catch (DAOException e) {
			throw new ServiceException(e);
		}
	}
	@Override
	public void updateExecOBsSequences(Integer[] allObIds) throws ServiceException {
		try {
			// The array is wrapped in a list view only to use indexOf; unlike the Vector overload,
			// this fetches and updates one row per id, so a repeated id is updated twice with the
			// same index.
			List<Integer> obIds = Arrays.asList(allObIds);
			for(Integer obId : allObIds)
				{
					OnlineExecutionSequence onlineExecSeq = 
						getOnlineExecSequenceDAO().findLightOnlineExecutionSequence(obId);
					onlineExecSeq.setSequence(obIds.indexOf(obId));
					getOnlineExecSequenceDAO().updateLightOnlineExecutionSequence(onlineExecSeq);
				}
		} catch (DAOException e) {
			throw new ServiceException(e);
		}
	}



	public OnlineExecutionSequenceDAO getOnlineExecSequenceDAO() {
		return onlineExecSequenceDAO;
	}
	public void setOnlineExecSequenceDAO(OnlineExecutionSequenceDAO onlineExecSequenceDAO) {
		this.onlineExecSequenceDAO = onlineExecSequenceDAO;
	}

	public List<Integer> findOBsInExecutionSequence(Integer maxBOBSize, String slot) throws ServiceException {
		List<Integer> obIds;
		try {
			 obIds = new ArrayList<Integer>();
			 LOG.debug("Number of OBs requested: " + maxBOBSize);
			 LOG.debug("Hostname: " + slot);
			List<OnlineExecutionSequence> obList = getOnlineExecSequenceDAO().findExecutionSequenceOBsByHost(slot);
			LOG.debug("Number of OBs found in exec seq: " + (obList == null ? 0 : obList.size()));

			if (obList == null || obList.isEmpty())
				return obIds;
			// Sorts the DAO's list in place by ascending sequence so the cut below keeps the
			// lowest numbers: sequences 5, 2 and 9 with maxBOBSize 2 yield the OBs holding 2 and
			// 5.
			Collections.sort(obList, new Comparator<OnlineExecutionSequence>() {
				@Override
				public int compare(OnlineExecutionSequence o1, OnlineExecutionSequence o2) {
					return o1.getSequence().compareTo(o2.getSequence());
				}
			});
			// take at most maxBOBSize OBs, in sequence order
			for (int i = 0; i < maxBOBSize && i < obList.size(); i++)
				obIds.add(obList.get(i).getObId());
			
			LOG.debug("Number of OBs that will be passed into BOB: " + obIds.size());
			
		} catch (DAOException e) {
			throw new ServiceException(e);
		}
		
		
		return obIds;
	}

	/**
	 * Keeps the DAO's order; no sorting or size limit is applied here, unlike the overload above.
	 */
	public List<Integer> findOBsInExecutionSequence(String slot) throws ServiceException {
		try {
			List<OnlineExecutionSequence> obList = getOnlineExecSequenceDAO().findExecutionSequenceOBsByHost(slot);
			List<Integer> obIds = new ArrayList<Integer>();
			for (OnlineExecutionSequence obInExecSeq : obList)
				obIds.add(obInExecSeq.getObId());
			return obIds;
		} catch (DAOException e) {
			throw new ServiceException(e);
		}
	}

	@Override
	public List<OnlineExecutionSequence> findExecutionSequence(String slot)
			throws ServiceException {
		try {
			// Uses a different DAO query from the id-only lookups and returns the full sequence
			// objects unsorted.
			List<OnlineExecutionSequence> obList = getOnlineExecSequenceDAO().findExecutionSequenceByHost(slot);
			return obList;
		} catch (DAOException e) {
			throw new ServiceException(e);
		}	}

	@Override
	public List<ExecutionSequenceEntry> findExecutionSequenceEntries(String slot)
			throws ServiceException {
		try {
			List<ExecutionSequenceEntry> entries = getOnlineExecSequenceDAO().findExecutionSequenceEntriesByHost(slot);
			// Sorts the returned list in place by ExecutionSequenceEntry's natural ordering.
			Collections.sort(entries);
			return entries;
		} catch (DAOException e) {
			throw new ServiceException(e);
		}
	}
	
	@Override
	public void deleteFromExecutionSequence(Vector<Integer> obIds) throws ServiceException {
		
		try {
			// What if OBs of different hosts ?
			
			List<OnlineExecutionSequence> execSeq = getOnlineExecSequenceDAO().findExecutionSequenceObsByObId(obIds);
			// No slot is passed to the lookup, so rows are matched by OB id alone; each found row
			// is then deleted on its own, and ids with no row are ignored.
			for(OnlineExecutionSequence onlineExecSeq :execSeq)
				getOnlineExecSequenceDAO().delete(onlineExecSeq);
			
		} catch (DAOException e) {
			throw new ServiceException(e);
		}

	}
	
	@Override
	public void save(OnlineExecutionSequence execSeq) throws ServiceException {
		try {
			getOnlineExecSequenceDAO().save(execSeq);
		} catch (DAOException e) {
			throw new ServiceException(e);
		}
	}

	@Override
	public Integer findMaxSequenceByHost(String hostname)
			throws ServiceException {
		try {
			return getOnlineExecSequenceDAO().findMaxSequenceByHost(hostname);
		} catch (DAOException e) {
			throw new ServiceException(e);
		}
	}
	
	@Override
	public List<ExecutionSequenceEntry> findByObIdAndHost(List<Integer> obIds, String host) throws ServiceException {
		try {
			// Returned in DAO order, unlike findExecutionSequenceEntries, which sorts its result.
			List<ExecutionSequenceEntry> entries = getOnlineExecSequenceDAO().findExecutionSequenceEntriesByObIdAndHost(obIds, host);
			return entries;
		} catch (DAOException e) {
			throw new ServiceException(e);
		}
	}
	
	
	
}
