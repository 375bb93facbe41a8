package org.renvivel.ohs.dal.phase1.dao;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.phase1.OpcPanel;
import org.renvivel.ohs.domain.phase1.Proposal;
import org.renvivel.ohs.domain.phase1.ProposalType;
import org.renvivel.ohs.domain.phase1.Rating;
import org.renvivel.ohs.domain.phase1.Referee;

/**
 * Data access for referee ratings (cards), by referee, cycle, proposal and OPC panel.
 */
public interface RatingDAO {


   public List<Rating> getRatingsForReferee(Integer eshRefereeId)
           throws DAOException;


   public List<Rating> getRatingsForCycle(Integer cycleId)
           throws DAOException;

   public void deleteAllForReferee(Referee referee) throws DAOException;


   /**
    * The cycle, panel and subpanel select proposals by their panel assignment; it is the ratings
    * of those proposals that are deleted.
    */
   public void deleteRatingsForProposalsAssignedToPanel(Integer cycleId,
                                                        String panel,
                                                        Integer subPanel)
           throws DAOException;

   /**
    * Saves or updates the card pojo
    *
    * @param a the rating
    * @throws DAOException if a problem occurs
    */
   public void saveOrUpdate(Rating a)
           throws DAOException;

   /**
    * Deletes the card pojo
    *
    * @param a the rating
    * @throws DAOException if a problem occurs
    */
   public void delete(Rating a)
           throws DAOException;

   /**
    * Checks if all of the cards for a particular cycle have been completed
    *
    * @param cycleId the cycle id
    * @return true if all cards are completed
    * @throws DAOException if a problem occurs
    */
   public boolean areCardsCompletedForCycle(Integer cycleId)
           throws DAOException;

   /**
    * Checks if any of the cards for a particular cycle have been completed
    *
    * @param cycleId the cycle id
    * @return true if any card is completed
    * @throws DAOException if a problem occurs
    */
   public boolean areCardsForCycle(Integer cycleId)
           throws DAOException;

   /**
    * Checks if all of the cards for a particular proposal have been completed
    *
    * @param proposalId the proposal id
    * @return true if all cards are completed
    * @throws DAOException if a problem occurs
    */
   public boolean areCardsCompletedForProposal(Integer proposalId)
           throws DAOException;


   /**
    * Checks that at least one assessor card has been completed for all of the
    * proposals assigned to a panel
    *
    * @param cycleId the cycle id
    * @param panel the panel
    * @param subPanel the subpanel
    * @return true if the check succeeds
    * @throws DAOException if a problem occurs
    */
   public boolean areCardsCompletedForProposalsAssignedToPanel(Integer cycleId,
                                                               String panel,
                                                               Integer subPanel)
           throws DAOException;

   /**
    * Returns true if at least one rating is already saved for the selected cycle
    *
    * @param cycleID the cycle id
    * @param proposalType the proposal type
    * @return true if ratings exist
    * @throws DAOException if a problem occurs
    */
   public boolean existRatings(Integer cycleID, ProposalType proposalType) throws DAOException;

   /**
    * Delete all ratings for a selected cycle.
    *
    * @param cycleID the cycle id
    * @throws DAOException if a problem occurs
    */
   public void deleteRatingsForCycleId(Integer cycleID) throws DAOException;

   public void deleteRatingsForProposal(Integer proposalId) throws DAOException;

   /**
    * Rat is an integer id; the result is a Set, so each proposal appears only once.
    */
   public Set<Proposal> getProposalsAssignedTo(Integer rat) throws DAOException;

   /**
    * One rating per referee for the proposal, keyed by Referee, so Referee's equality decides what
    * counts as a duplicate key.
    */
   public Map<Referee, Rating> getRatingsForProposal(Integer propId) throws DAOException;


   public List<Rating> getRatingsForRefereeProposal(Integer rat, Integer prop) throws DAOException;

   /**
    * Delete all ratings for a selected panel
    * @param selectedCycle the cycle id
    * @param selectedPanels the selected panels
    * @throws DAOException if a problem occurs
    */
   public void deleteRatingsForCycleId(Integer selectedCycle, Set<OpcPanel> selectedPanels )
           throws DAOException;
}
