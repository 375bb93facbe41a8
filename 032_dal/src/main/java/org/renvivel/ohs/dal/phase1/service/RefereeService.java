/*
 * Declares the referee operations. Creating and updating a referee can raise
 * DuplicateEntityException as well as ServiceException. Lookups go by id, account, cycle, acronym
 * and panel, and one finds the OPC chair of a cycle. A proposal has a single primary referee and a
 * set of secondary referees. Per-referee counts cover proposals assigned, large proposals assigned
 * and proposals rated.
 */
package org.renvivel.ohs.dal.phase1.service;

import java.util.List;
import java.util.Set;

import org.renvivel.ohs.dal.exceptions.DuplicateEntityException;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.domain.phase1.Cycle;
import org.renvivel.ohs.domain.phase1.OpcPanel;
import org.renvivel.ohs.domain.phase1.Proposal;
import org.renvivel.ohs.domain.phase1.Referee;

public interface RefereeService {

	void makeReferee(Referee referee) throws ServiceException, DuplicateEntityException;
	
	List<Referee> findRefereesByAccountId(Integer accountId) throws ServiceException;

	Referee findRefereeById(Integer refereeId) throws ServiceException;

	List<Referee> findRefereesByCycleId(Integer cycleId) throws ServiceException;

	Referee findRefereeByAccountIdAcronymCycleId(Integer accountId, String acronym, Integer cycleId) throws ServiceException;

	Referee findRefereeByAccountIdAcronymPanel(Integer accountId, String acronym,OpcPanel opcPanel) throws ServiceException;

	void delete(Referee referee) throws ServiceException;

	void update(Referee referee)  throws ServiceException,DuplicateEntityException;

	/**
	 * Unlike makeReferee and update, save declares no DuplicateEntityException.
	 */
	void save	(Referee referee) throws ServiceException;

	void merge(Referee referee) throws ServiceException;

	Referee findRefereeUsingAcronym(String acronym, Integer accountId) throws ServiceException;

	Referee findOpcChairForCycle(Cycle cycle) throws ServiceException;

	Referee getPrimaryReferee(Proposal proposal) throws ServiceException;

	Set<Referee> getSecondaryReferees(Proposal proposal) throws ServiceException;
	
	/**
	 * The three counts differ only in which of the referee's proposals they include: all assigned,
	 * large ones assigned, or rated.
	 */
	int getNumberOfProposalsAssigned(Referee referee) throws ServiceException;
	
	int getNumberOfLargeProposalsAssigned(Referee referee) throws ServiceException;

	int getNumberOfProposalsRated(Referee referee) throws ServiceException;
}
