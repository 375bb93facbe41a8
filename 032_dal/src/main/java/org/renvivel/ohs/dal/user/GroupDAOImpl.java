/*
 * Persists groups and account–group links through HibernateTemplate. The finders run named
 * queries, logging and then wrapping any error. Membership changes build an AccountGroup with a
 * composite AccountGroupId made from the two entity ids, then save or delete that link object,
 * wrapping errors without logging them.
 */
package org.renvivel.ohs.dal.user;

import java.util.List;

import org.apache.log4j.Logger;
import org.renvivel.ohs.dal.HibernateDAO;
import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.user.Account;
import org.renvivel.ohs.domain.user.AccountGroup;
import org.renvivel.ohs.domain.user.AccountGroupId;
import org.renvivel.ohs.domain.user.Group;
import org.springframework.dao.DataAccessException;

public class GroupDAOImpl extends HibernateDAO<Group> implements GroupDAO {
	
    private static Logger stdlog_ = Logger.getLogger(RoleDAOImpl.class);        
	
	public Group find(String groupName) throws DAOException {

		Group group = null;

		final Object[] params = new Object[1];
		params[0] = groupName;

		try {
			final List<Group> l = getHibernateTemplate().findByNamedQuery(
					"findGroup", params);

			// Returns null unless exactly one group matches, so a duplicated name also gives null.
			if (l != null && l.size() == 1) {
                group = l.get(0);					
			}
			return group;
		} catch (DataAccessException e) {
			stdlog_.error(e);
			throw new DAOException(e);
		}		
	}

	public List<Group> findAll() throws DAOException {
		List<Group> l;
		try {
			l = getHibernateTemplate().findByNamedQuery("findAllGroups");
		} catch (DataAccessException e) {
			stdlog_.error(e);
			throw new DAOException(e);
		}
		return l;
	}

	public void addAccountToGroup(final Account account, final Group group) throws DAOException{
		try {
			final AccountGroup accountGroup = new AccountGroup(account,group);
			// The link's key is built from account.getId() and group.getId(), so both entities
			// should already be persisted with ids.
			final AccountGroupId accountGroupId = new AccountGroupId(account.getId(),group.getId());
			accountGroup.setId(accountGroupId);
			
			getHibernateTemplate().saveOrUpdate(accountGroup);
		} catch (final DataAccessException dataAccessEx) {
			throw new DAOException(dataAccessEx);
		}		
	}
	
	public void deleteAccountFromGroup(final Account account, final Group group) throws DAOException{
		try {
			// The link to delete is built fresh with the same composite key rather than loaded
			// first, so removing a membership needs no prior query.
			final AccountGroup accountGroup = new AccountGroup(account,group);
			final AccountGroupId accountGroupId = new AccountGroupId(account.getId(),group.getId());
			accountGroup.setId(accountGroupId);
			
			getHibernateTemplate().delete(accountGroup);
		} catch (final DataAccessException dataAccessEx) {
			throw new DAOException(dataAccessEx);
		}		
	}

}
