package org.renvivel.ohs.dal.phase1.dao;

import java.util.List;

import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.phase1.AccountProposal;
import org.renvivel.ohs.domain.phase1.AccountProposalId;

/**
 * Lookups and updates for AccountProposal, whose key is the composite AccountProposalId.
 */
public interface AccountProposalDAO {

    /**
     * Finds AccountProposal by given Id.
     *
     * @param id
     * @return AccountProposal
     * @throws DAOException
     */
    public AccountProposal findByAccountProposalId(AccountProposalId id)
            throws DAOException;

    /**
     * Returns every account proposal for one proposal id, possibly an empty list.
     */
    public List<AccountProposal> findByProposalId(Integer proposalId)
            throws DAOException;

    /**
     * Saves or updates the account proposal.
     * whether this is new or update depends on whether
     * the account proposal is already persistent
     * @param accountProposal
     * @throws DAOException
     */
    public void saveOrUpdate(AccountProposal accountProposal) throws DAOException;

    /**
     * Deletes the specified account proposal
     * @param accountProposal
     * @throws DAOException
     */
    public void delete(AccountProposal accountProposal) throws DAOException;

    /**
     * Updates the specified object that is not {@link Transient} object
     * @param accountProposal
     * @throws DAOException
     */
    public void update(AccountProposal accountProposal) throws DAOException;
}
