package org.renvivel.ohs.dal.phase1.dao;

import java.util.List;
import java.util.Set;

import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.phase1.Cycle;
import org.renvivel.ohs.domain.phase1.OpcPanel;
import org.renvivel.ohs.domain.phase1.Proposal;
import org.renvivel.ohs.domain.phase1.ProposalType;

/**
 * Data access for phase 1 proposals: lookups by account, user, cycle and OPC panel, plus panel
 * assignment counts and resets.
 */
public interface ProposalDAO {
    /**
     * saves or updates the given Proposal instance
     * depending on the entity id
     *
     * @param a the Proposal instance
     * @throws DAOException if a problem occurs
     */
    public void saveOrUpdate(Proposal a)
            throws DAOException;

    /**
     * finds the Proposal by id
     *
     * @param proposalId the Proposal id
     * @return Proposal the Proposal
     * @throws DAOException if a problem occurs
     */
    public Proposal findById(Integer proposalId)
            throws DAOException;

    /**
     * deletes the given Proposal instance
     *
     * @param a the proposal
     * @throws DAOException if a problem occurs
     */
    public void delete(Proposal a)
            throws DAOException;

    /**
     * updates the given Proposal instance
     *
     * @param a the proposal
     * @throws DAOException if a problem occurs
     */
    public void update(Proposal a)
            throws DAOException;

    /**
     * gets proposals for an account
     *
     * @param accountId the account id
     * @return List - list of proposals
     * @throws DAOException if a problem occurs
     */
    public List<Proposal> findByAccountId(Integer accountId)
            throws DAOException;

    /**
     * gets proposal ids for an account
     *
     * @param accountId the account id
     * @return List - list of proposal ids
     * @throws DAOException if a problem occurs
     */
    public List<Integer> findIdsByAccountId(Integer accountId)
            throws DAOException;

    /**
     * gets proposals that the user is a member of
     *
     * @param username the user name
     * @return List - list of proposals
     * @throws DAOException if a problem occurs
     */
    public List<Proposal> findByUsername(String username)
            throws DAOException;

    /**
     * get the list proposals that have been submitted for the given phase 1
     * cycle
     *
     * @param c the cycle
     * @return List - the list of proposal ids
     * @throws DAOException if a problem occurs
     */
    public List<Integer> getProposalIdsForCycle(Cycle c)
            throws DAOException;

    /**
     * get the list proposals that have been submitted for the opc categories/panels
     * @param cycleId the id of the cycle
     * @param category the opc category - always a single char
     * @param subPanel the subPanel within the category - always a single int
     * @return a List of proposal Ids
     * @throws DAOException if a problem occurs
     */
    public List<Integer> getProposalIdsForPanel(Integer cycleId, char category, Integer subPanel
                                                 ) throws DAOException;

    /**
     * Reset all panel assignments i.e. set to '0'
     *
     * @param c the cycle whose assignments are to be reset
     * @throws DAOException if a problem occurs
     */
    public void resetPanelAssignments(Cycle c)
            throws DAOException;


   /**
    * Gets a list of proposals running in a cycle of a specified list of proposal types.
    * @param cycle selected cycle
    * @param proposalTypes List of proposal types
    * @return a List of Proposals
    * @throws DAOException If persistence related problem occurs
    */
   public List<Proposal> getAllProposalsByCycleAndProposalType(final Cycle cycle, List<ProposalType> proposalTypes) throws DAOException;

   /**
    * Gets a list of proposals running in a cycle of any type.
    * @param cycle selected cycle
    * @return a List of Proposals
    * @throws DAOException If persistence related problem occurs
    */
   public List<Proposal> getAllProposalsByCycle(final Cycle cycle) throws DAOException;

    /**
     * This returns the number of assigned proposals for this cycle and assigned panel,
     * for the current subpanel
     *
     * @param cycleId the cycle id
     * @param panel the panel category
     * @param subpanel the subpanel
     * @return the number of assigned proposals
     * @throws org.renvivel.ohs.dal.exceptions.DAOException
     *          If persistence related problem occurs
     */
    public long getNumberOfAssignedProposalsToPanel(int cycleId, char panel, int subpanel) throws DAOException;

    /**
     * This returns the number of assigned proposals for this cycle, in any panel
     *
     * @param cycleId the cycle id
     * @return the number of assigned proposals
     * @throws org.renvivel.ohs.dal.exceptions.DAOException
     *          If persistence related problem occurs
     */
    public int getNumberOfAssignedProposals(int cycleId) throws DAOException;

    /**
     * Gets a list of proposals running in a cycle of a specified list of proposal types and assigned
     * to the given panels
     *
     * @param cycle selected cycle
     * @param panels the selected panels
     * @param proposalTypes List of proposal types
     * @return a List of Proposals
     * @throws org.renvivel.ohs.dal.exceptions.DAOException
     *          If persistence related problem occurs
     */
    public List<Proposal> getAllProposalsByCycleAndPanels(final Cycle cycle, final Set<OpcPanel> panels, List<ProposalType> proposalTypes)
            throws DAOException;
}
