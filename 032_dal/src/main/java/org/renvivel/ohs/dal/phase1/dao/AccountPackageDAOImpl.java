/*
 * Looks up and saves AccountPackage rows through the HibernateTemplate injected into HibernateDAO,
 * which must be set before any call. Single lookups go by primary key, and list lookups run named
 * queries with one positional parameter. Each finder logs a DataAccessException and rethrows it
 * wrapped in DAOException. The delete and update that the interface requires come from
 * HibernateDAO.
 */
package org.renvivel.ohs.dal.phase1.dao;

import java.util.List;

import org.renvivel.ohs.dal.HibernateDAO;
import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.phase1.AccountPackage;
import org.springframework.dao.DataAccessException;

public class AccountPackageDAOImpl extends HibernateDAO<AccountPackage>
        implements AccountPackageDAO {

    
    /* (non-Javadoc)
    * @see org.renvivel.ohs.dal.phase1.dao.AccountPackageDAO#findByAccountPackageId(java.lang.Integer)
    */
    public AccountPackage findByAccountPackageId(Integer accountPackageId) throws DAOException {
        try {
            // get returns null when no row has this id, rather than throwing.
            AccountPackage accountPackage = (AccountPackage) getHibernateTemplate().get(AccountPackage.class, accountPackageId);
            return accountPackage;
        } catch (DataAccessException dAEx) {
            stdlog_.error("findByAccountPackageId ", dAEx);
            throw new DAOException(dAEx);
        }
    }

    /* (non-Javadoc)
    * @see org.renvivel.ohs.dal.phase1.dao.AccountPackageDAO#findByPackageId(java.lang.Integer)
    */
    public List<AccountPackage> findByPackageId(Integer packageId) throws DAOException {
        try {
            // The one element binds to the named query's first positional parameter.
            Object params[] = new Object[1];
            params[0] = packageId;
            List<AccountPackage> accountPackageList = getHibernateTemplate().findByNamedQuery("findByPackageId", params);
            return accountPackageList;
        } catch (DataAccessException dAEx) {
            stdlog_.error("findByPackageId ", dAEx);
            throw new DAOException(dAEx);
        }
    }

    /* (non-Javadoc)
    * @see org.renvivel.ohs.dal.phase1.dao.AccountPackageDAO#findByAccountId(java.lang.Integer)
    */
	@SuppressWarnings("unchecked")
    public List<AccountPackage> findByAccountId(Integer accountId) throws DAOException {
        try {
            Object params[] = new Object[1];
            params[0] = accountId;
            // The query name findWithAccountId, not findByAccountId, must exist in the mappings,
            // or the call fails with a DataAccessException that is wrapped in DAOException.
            List<AccountPackage> accountPackageList = getHibernateTemplate().findByNamedQuery("findWithAccountId", params);
            return accountPackageList;
        } catch (DataAccessException dAEx) {
            stdlog_.error("findByAccountId ", dAEx);
            throw new DAOException(dAEx);
        }
    }

    /* (non-Javadoc)
    * @see org.renvivel.ohs.dal.phase1.dao.AccountPackageDAO#saveOrUpdate(org.renvivel.ohs.domain.phase1.AccountPackage)
    */
    public void saveOrUpdate(AccountPackage accountPackage) throws DAOException {
        // Hibernate inserts when the package has no saved id yet and updates it otherwise.
        getHibernateTemplate().saveOrUpdate(accountPackage);
    }

}
