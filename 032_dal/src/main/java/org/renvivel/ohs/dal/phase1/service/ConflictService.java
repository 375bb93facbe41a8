/*
 * Declares reading, updating and deleting of OpcConflict records, looked up either by Referee or
 * by Proposal, with every operation reporting failure as a ServiceException.
 */
package org.renvivel.ohs.dal.phase1.service;

import java.util.List;

import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.domain.phase1.OpcConflict;
import org.renvivel.ohs.domain.phase1.Proposal;
import org.renvivel.ohs.domain.phase1.Referee;

public interface ConflictService {

	List<OpcConflict> getConflictForReferee(Referee referee) throws ServiceException;

	void updateOpcConflict(OpcConflict opcConflict) throws ServiceException;

	List<OpcConflict> getAllConflictForProposal(Proposal proposal) throws ServiceException;

	void deleteConflict(OpcConflict opcConflict) throws ServiceException;

}
