/*
 * Implements RatingService over a single RatingDAO, which must be set through setRatingDAO before
 * any call. Most methods pass ids taken from Cycle, OpcPanel, Referee or Proposal to the DAO and
 * rethrow DAOException as ServiceException. Ratings are kept per observing run: addRating writes
 * one Rating for each run of the proposal. getRatings, promote, demote and deleteRating load all
 * ratings the DAO returns for a referee-proposal pair and act on each one.
 */
package org.renvivel.ohs.dal.phase1.service;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.dal.phase1.dao.RatingDAO;
import org.renvivel.ohs.domain.phase1.Cycle;
import org.renvivel.ohs.domain.phase1.ObsRun;
import org.renvivel.ohs.domain.phase1.OpcPanel;
import org.renvivel.ohs.domain.phase1.Proposal;
import org.renvivel.ohs.domain.phase1.ProposalType;
import org.renvivel.ohs.domain.phase1.Rating;
import org.renvivel.ohs.domain.phase1.Referee;

public class RatingServiceImpl implements RatingService {

	private static final Logger LOG = Logger.getLogger(RatingServiceImpl.class);
	
	private RatingDAO ratingDAO;
	
	public void setRatingDAO(RatingDAO ratingDAO) {
		this.ratingDAO = ratingDAO;
	}

	public void deleteRatingsForReferee(Referee referee) throws ServiceException {
		try {
			ratingDAO.deleteAllForReferee(referee);
		} catch (DAOException e) {
			throw new ServiceException(e);
		}
	}

	public void save(Rating rating) throws ServiceException {
		try {
			ratingDAO.saveOrUpdate(rating);
		} catch (DAOException e) {
			throw new ServiceException(e);
		}
	}

	public boolean areCardsCompletedForCycle(Cycle cycle) throws ServiceException {
		try {
			// Only the cycle id is passed on, so a null cycle fails here with a
			// NullPointerException instead of a ServiceException.
			return ratingDAO.areCardsCompletedForCycle(cycle.getId());
		} catch (DAOException e) {
			throw new ServiceException(e);
		}
	}

	public boolean areCardsForCycle(Cycle cycle) throws ServiceException {
		try {
			return ratingDAO.areCardsForCycle(cycle.getId());
		} catch (DAOException e) {
			throw new ServiceException(e);
		}
	}

	
	public boolean areCardsCompletedForProposalsAssignedToPanels(Collection<OpcPanel> selectedPanels) throws ServiceException {
		boolean cardsCompleted = false;
			try {
				// stops at the first panel whose cards are completed
				for (OpcPanel nextPanel : selectedPanels) {
					// Each panel is identified to the DAO by its cycle id, panel and subpanel, so
					// a panel whose getCycle is null cannot be checked.
					cardsCompleted = ratingDAO.areCardsCompletedForProposalsAssignedToPanel(nextPanel.getCycle().getId(), nextPanel.getPanel(), nextPanel.getSubpanel());
					if (LOG.isDebugEnabled())
						LOG.debug(new StringBuilder("cards completed for panel ").append(nextPanel)
						.append(": ").append(cardsCompleted).toString());
					// Example: for panels A (not completed), B (completed) and C, C is never
					// queried and the result is true. An empty collection skips the loop and
					// returns false.
					if (cardsCompleted)
						break;
				}			
			} catch (DAOException e) {
				throw new ServiceException(e);
			}
		return cardsCompleted;
	}

	public void addRating(Referee referee, Proposal proposal,boolean isPrimaryReferee) throws ServiceException {
		try {
			// One rating per run: a proposal with three runs gets three saved ratings, all with
			// the same referee and primary flag.
			for (ObsRun nextObsRun : proposal.getObsRuns()) {
				Rating rating = new Rating();
				rating.setIsPrimaryReferee(isPrimaryReferee);
				rating.setRefereeUserId(referee.getId());
				rating.setRunId(nextObsRun.getId());				
				rating.setReportCardComment(null);
				// The comment-card text is cleared only for a primary referee; for others it keeps
				// whatever a new Rating holds.
				if(isPrimaryReferee){
					rating.setCommentCardComment(null);
				}
				ratingDAO.saveOrUpdate(rating);
			}
		} catch (DAOException e) {
			throw new ServiceException(e);
		}
	}

	public void deleteRatingsForProposalsAssignedToPanel(OpcPanel panel) throws ServiceException {
		try {
			ratingDAO.deleteRatingsForProposalsAssignedToPanel(panel.getCycle().getId(), panel.getPanel(), panel.getSubpanel());
		} catch (DAOException e) {
			throw new ServiceException(e);
		}
	}

	public boolean existRatings(Cycle cycle, ProposalType proposalType) throws ServiceException {
		try {
			return ratingDAO.existRatings(cycle.getId(), proposalType);
		} catch (DAOException e) {
			throw new ServiceException(e);
		}
	}

	public void deleteRatingsForCycle(Cycle selectedCycle) throws ServiceException {
		try {
			ratingDAO.deleteRatingsForCycleId(selectedCycle.getId());
		} catch (DAOException e) {
			throw new ServiceException(e);
		}
	}

	public Set<Proposal> getProposalsAssignedTo(Integer refereeId) throws ServiceException {
		try {
			return ratingDAO.getProposalsAssignedTo(refereeId);
		} catch (DAOException e) {
			throw new ServiceException(e);
		}
	}

	public boolean areCardsCompletedForProposal(Proposal proposal)
			throws ServiceException {
		try {
			return ratingDAO.areCardsCompletedForProposal(proposal.getProposalId());
		} catch (DAOException e) {
			throw new ServiceException(e);
		}		
	}

	public Collection<Rating> getRatingsForProposal(Proposal proposal)
			throws ServiceException {
		try {
			Map<Referee, Rating> ratings = ratingDAO.getRatingsForProposal(proposal.getProposalId());
			// The map is keyed by referee, so at most one rating per referee is returned, as a
			// values view backed by the DAO's map.
			return ratings.values();
		} catch (DAOException e) {
			throw new ServiceException(e);
		}
	}
	
	public void deleteRating(Referee referee,Proposal proposal) throws ServiceException{
		
		// A null referee or proposal makes this a silent no-op, while demote, promote and
		// getRatings dereference both arguments without a check.
		if (null!=referee && null!=proposal){
			try{
				List<Rating> ratings = ratingDAO.getRatingsForRefereeProposal(referee.getId(),proposal.getProposalId());
				for (Rating nextRating: ratings){
					ratingDAO.delete(nextRating);
				}
			} catch (DAOException e) {
				throw new ServiceException(e);
			}
		}
	}

	public void demote(Referee referee, Proposal proposal) throws ServiceException {
		try{
			List<Rating> ratings = ratingDAO.getRatingsForRefereeProposal(referee.getId(),proposal.getProposalId());
			for (Rating nextRating: ratings){
				// Each rating is changed in memory and then saved on its own, one DAO call per
				// rating.
				nextRating.demote();
				ratingDAO.saveOrUpdate(nextRating);
			}
		}catch(DAOException e){
			throw new ServiceException(e);
		}	
		
	}

	public void promote(Referee referee, Proposal proposal) throws ServiceException {
		try{
			List<Rating> ratings = ratingDAO.getRatingsForRefereeProposal(referee.getId(),proposal.getProposalId());
			for (Rating nextRating: ratings){
				nextRating.promote();
				ratingDAO.saveOrUpdate(nextRating);
			}
		}catch(DAOException e){
			throw new ServiceException(e);
		}
		
	}

	public List<Rating> getRatings(Referee referee, Proposal proposal) throws ServiceException {
		try{
			return ratingDAO.getRatingsForRefereeProposal(referee.getId(),proposal.getProposalId());
		}catch(DAOException e){
			throw new ServiceException(e);
		}
	}

	public void delete(Rating rating) throws ServiceException {
		try{
			ratingDAO.delete(rating);
		}catch(DAOException e){
			throw new ServiceException(e);
		}
		
	}
	/* (non-Javadoc)
	 * @see org.renvivel.ohs.dal.phase1.service.RatingService#deleteRatingsForCycle(org.renvivel.ohs.domain.phase1.Cycle, java.util.Set)
	 */
	public void deleteRatingsForCycle(final Cycle selectedCycle,
			Set<OpcPanel> panels) throws ServiceException {
		try {
			// The panels set goes to the DAO together with the cycle id to limit which ratings are
			// deleted.
			ratingDAO.deleteRatingsForCycleId(selectedCycle.getId(), panels);
		} catch (DAOException e) {
			throw new ServiceException(e);
		}
		
	}
	
}
