/*
 * Declares operations on the online execution sequence: reading the OB ids or entries held for a
 * slot or host, renumbering their order, saving new entries, finding the highest sequence number
 * and deleting entries by OB id.
 */
package org.renvivel.ohs.dal.phase2.service;

import java.util.List;
import java.util.Vector;

import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.domain.phase2.ExecutionSequenceEntry;
import org.renvivel.ohs.domain.phase2.OnlineExecutionSequence;

public interface OnlineExecutionSequenceService {

	/**
	 * Overloaded for an array and for a Vector of OB ids; in the implementation below, both set
	 * each OB's sequence to its zero-based position in the argument.
	 */
	void updateExecOBsSequences(Integer[] ids) throws ServiceException;

	List<Integer> findOBsInExecutionSequence(Integer maxBOBSize, String slot)
			throws ServiceException;

	List<Integer> findOBsInExecutionSequence(String slot) throws ServiceException;

	List<ExecutionSequenceEntry> findExecutionSequenceEntries(String slot)
			throws ServiceException;

	void updateExecOBsSequences(Vector<Integer> vector) throws ServiceException;

	void deleteFromExecutionSequence(Vector<Integer> vector) throws ServiceException;

	void save(OnlineExecutionSequence newEntry) throws ServiceException;

	Integer findMaxSequenceByHost(String slotName) throws ServiceException;

	List<ExecutionSequenceEntry> findByObIdAndHost(List<Integer> obIds, String host) throws ServiceException;

	List<OnlineExecutionSequence> findExecutionSequence(String slot)
			throws ServiceException;


}
