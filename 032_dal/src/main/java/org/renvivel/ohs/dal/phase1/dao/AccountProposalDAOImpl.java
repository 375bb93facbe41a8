/*
 * Reads AccountProposal rows through the HibernateTemplate inherited from HibernateDAO, either by
 * composite AccountProposalId or by proposal id through a named query. Failures come back as
 * DAOException without being logged, and saving, deleting and updating are inherited.
 */
package org.renvivel.ohs.dal.phase1.dao;

import java.util.List;

import org.renvivel.ohs.dal.HibernateDAO;
import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.phase1.AccountProposal;
import org.renvivel.ohs.domain.phase1.AccountProposalId;
import org.springframework.dao.DataAccessException;

public class AccountProposalDAOImpl extends HibernateDAO<AccountProposal>
        implements AccountProposalDAO {

    public AccountProposal findByAccountProposalId(AccountProposalId id) throws DAOException {
        AccountProposal accountProposal;
        try {
            // The whole AccountProposalId object is the key, and get returns null when no matching
            // row exists.
            accountProposal = (AccountProposal) getHibernateTemplate().get(AccountProposal.class, id);
            return accountProposal;
        } catch (DataAccessException dAEx) {
            throw new DAOException(dAEx);
        }
    }

    /* (non-Javadoc)
    * @see org.renvivel.ohs.dal.phase1.dao.AccountProposalDAO#findByProposalId(java.lang.Integer)
    */
	@SuppressWarnings("unchecked")
    public List<AccountProposal> findByProposalId(Integer proposalId) throws DAOException {
        try {
            // The proposal id binds to the first positional parameter of
            // AccountProposal.findByProposalId.
            Object params[] = new Object[1];
            params[0] = proposalId;
            List<AccountProposal> accountProposalList;
            accountProposalList = getHibernateTemplate().findByNamedQuery("AccountProposal.findByProposalId", params);
            return accountProposalList;
        } catch (DataAccessException dAEx) {
            throw new DAOException(dAEx);
        }
    }

}
