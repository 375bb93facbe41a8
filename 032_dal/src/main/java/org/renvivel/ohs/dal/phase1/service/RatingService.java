/*
 * Declares the operations on referee ratings. It covers creating and saving ratings for a referee
 * on a proposal, switching a referee's ratings with promote and demote, checking whether rating
 * cards exist or are completed for a cycle, a set of panels or one proposal, and deleting ratings
 * by referee, panel, cycle, referee-proposal pair or single rating. Every operation reports
 * failure as ServiceException.
 */
package org.renvivel.ohs.dal.phase1.service;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.domain.phase1.Cycle;
import org.renvivel.ohs.domain.phase1.OpcPanel;
import org.renvivel.ohs.domain.phase1.Proposal;
import org.renvivel.ohs.domain.phase1.ProposalType;
import org.renvivel.ohs.domain.phase1.Rating;
import org.renvivel.ohs.domain.phase1.Referee;

public interface RatingService {

	public void deleteRatingsForReferee(Referee referee) throws ServiceException;
	
	public void deleteRatingsForProposalsAssignedToPanel(OpcPanel panel) throws ServiceException;
	
	public void save(Rating rating) throws ServiceException;
	
	public boolean areCardsCompletedForCycle(Cycle cycle) throws ServiceException;
	
	public boolean areCardsForCycle(Cycle cycle) throws ServiceException;
	
	/**
	 * In the implementation shown, this is true as soon as any one of the given panels has
	 * completed cards, and false for an empty collection.
	 */
	public boolean areCardsCompletedForProposalsAssignedToPanels(Collection<OpcPanel> selectedPanels) throws ServiceException; 
	public boolean areCardsCompletedForProposal(Proposal proposal) throws ServiceException;
	
	/**
	 * The implementation creates one rating for each observing run of the proposal, and none if
	 * the proposal has no runs.
	 */
	public void addRating(Referee referee, Proposal proposal, boolean isPrimaryReferee) throws ServiceException;
	
	public boolean existRatings(Cycle cycle, ProposalType proposalType)throws ServiceException;
	
	
	/**
	 * Overloaded below by a version that also takes the panels to limit the deletion.
	 */
	public void deleteRatingsForCycle(Cycle selectedCycle) throws ServiceException;
	
	public Collection<Rating> getRatingsForProposal(Proposal proposal) throws ServiceException;

	public Set<Proposal> getProposalsAssignedTo(Integer refereeId) throws ServiceException;
	
	public void deleteRating(Referee referee, Proposal proposal) throws ServiceException;

	/**
	 * Acts on every rating the referee holds for the proposal, not on a single one.
	 */
	public void demote(Referee referee, Proposal proposal)
			throws ServiceException;

	public void promote(Referee referee, Proposal proposal) throws ServiceException;

	public List<Rating> getRatings(Referee referee, Proposal proposal) throws ServiceException;

	public void delete(Rating rating)throws ServiceException;
	
	/**
	 * Allows deletion of ratings for the given panels.
	 * @param selectedCycle
	 * @param panels
	 * @throws ServiceException
	 */
	public void deleteRatingsForCycle(final Cycle selectedCycle,
			final Set<OpcPanel> panels) throws ServiceException;
}
