/*
 * Each public method hands one call to one collaborator and turns its failure into
 * ServiceException. Failures are DAOException from the DAOs, or Spring's unchecked
 * DataAccessException from the HibernateTemplate used for the account link entities. Only
 * findActionsForAccount chains two collaborators: it takes an account's roles from the account DAO
 * and each role's actions from the role DAO. No method keeps state between calls, so the only
 * setup is that every collaborator a method uses has been set.
 */
package org.renvivel.ohs.dal.user;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.domain.user.Account;
import org.renvivel.ohs.domain.user.AccountMailingList;
import org.renvivel.ohs.domain.user.AccountPermissionGroup;
import org.renvivel.ohs.domain.user.Action;
import org.renvivel.ohs.domain.user.AdministrativeAction;
import org.renvivel.ohs.domain.user.MailingList;
import org.renvivel.ohs.domain.user.PermissionGroup;
import org.renvivel.ohs.domain.user.ProfileMailingList;
import org.renvivel.ohs.domain.user.PublishedMessage;
import org.renvivel.ohs.domain.user.Role;
import org.springframework.dao.DataAccessException;
import org.springframework.orm.hibernate3.HibernateTemplate;

/**
 * The look-ups of the authorisation policy: the roles and actions of an account, the mailing
 * lists, permission groups and published messages. The DAOs are reached through their getters,
 * so a subclass that keeps DAOs of its own serves them here too. The account's links to mailing
 * lists and permission groups are stored through the Hibernate template.
 */
public abstract class AbstractAuthorisationService implements AuthorisationService {

    /**
     * Each collaborator stays null until its setter runs.
     */
    private AccountDAO accountDAO;
    private RoleDAO roleDAO;
    private ActionDAO actionDAO;
    private AdministrativeActionDAO administrativeActionDAO;
    private MailingListDAO mailingListDAO;
    private ProfileMailingListDAO profileMailingListDAO;
    private PermissionGroupDAO permissionGroupDAO;
    private PublishedMessageDAO publishedMessageDAO;
    /**
     * Used directly only for the AccountMailingList and AccountPermissionGroup entities.
     */
    private HibernateTemplate hibernateTemplate;

    public Set<Role> findRolesForAccount(String username) throws ServiceException {
        try {
            // Roles are looked up by user name here; findRolesByAccountId gives the same kind of
            // set by account id.
            return getAccountDAO().findRolesForAccount(username);
        } catch (DAOException e) {
            throw new ServiceException(e);
        }
    }

    /**
     * The roles of the account with this id; none when there is no such account.
     */
    public Set<Role> findRolesByAccountId(Integer accountId) throws ServiceException {
        try {
            Account account = getAccountDAO().getAccountById(accountId);
            // An unknown id gives a new empty HashSet rather than null, so callers can iterate
            // without a check; otherwise the set comes from the account itself.
            return (account == null) ? new HashSet<Role>() : account.getAccountRoles();
        } catch (DAOException e) {
            throw new ServiceException(e);
        }
    }

    /**
     * The actions of all the roles of the account, each once, in the order of the roles.
     */
    public List<Action> findActionsForAccount(String username) throws ServiceException {
        List<Action> actions = new ArrayList<Action>();
        try {
            // Makes one role DAO call per role, keyed by the role's name.
            for (Role role : getAccountDAO().findRolesForAccount(username)) {
                for (Action action : getRoleDAO().findActionsForRole(role.getRoleName())) {
                    // Duplicates are found with List.contains, that is by equals, so an action
                    // shared by several roles keeps its first position. For example, roles giving
                    // x, y and y, z yield x, y, z. Each check scans the list, so the cost grows
                    // with the square of the number of actions.
                    if (!actions.contains(action)) {
                        actions.add(action);
                    }
                }
            }
            // An account with no roles gives an empty list.
            return actions;
        } catch (DAOException e) {
            throw new ServiceException(e);
        }
    }

    public Action findActionById(Integer actionId) throws ServiceException {
        try {
            // The DAO's result is returned as it is, with no null check.
            return getActionDAO().getActionById(actionId);
        } catch (DAOException e) {
            throw new ServiceException(e);
        }
    }

    public List<AdministrativeAction> findAdministrativeActions() throws ServiceException {
        try {
            // Returns every administrative action, with no filtering by account.
            return getAdministrativeActionDAO().findAll();
        } catch (DAOException e) {
            throw new ServiceException(e);
        }
    }

    public List<MailingList> findMailingLists() throws ServiceException {
        try {
            return getMailingListDAO().findAllMailingLists();
        } catch (DAOException e) {
            throw new ServiceException(e);
        }
    }

    public MailingList findMailingList(String name) throws ServiceException {
        try {
            // Looks a mailing list up by name; the two per-profile and per-account methods select
            // by id instead.
            return getMailingListDAO().find(name);
        } catch (DAOException e) {
            throw new ServiceException(e);
        }
    }

    public List<MailingList> findMailingListsPerProfile(Integer profileId) throws ServiceException {
        try {
            return getMailingListDAO().findMailingListsForProfile(profileId);
        } catch (DAOException e) {
            throw new ServiceException(e);
        }
    }

    public void saveProfileMailingList(ProfileMailingList profileMailingList) throws ServiceException {
        try {
            // Profile links go through their own DAO, whereas the account links below go through
            // the HibernateTemplate.
            getProfileMailingListDAO().saveOrUpdate(profileMailingList);
        } catch (DAOException e) {
            throw new ServiceException(e);
        }
    }

    public void deleteProfileMailingList(ProfileMailingList profileMailingList) throws ServiceException {
        try {
            // The link entity is handed to the DAO; this method does not touch the profile or the
            // list themselves.
            getProfileMailingListDAO().delete(profileMailingList);
        } catch (DAOException e) {
            throw new ServiceException(e);
        }
    }

    public List<MailingList> findMailingListsPerAccount(Integer accountId) throws ServiceException {
        try {
            return getMailingListDAO().findMailingListsForAccount(accountId);
        } catch (DAOException e) {
            throw new ServiceException(e);
        }
    }

    public void saveAccountMailingList(AccountMailingList accountMailingList) throws ServiceException {
        try {
            // saveOrUpdate inserts a new link or updates a stored one; the exception caught is
            // Spring's because no DAO is involved.
            getHibernateTemplate().saveOrUpdate(accountMailingList);
        } catch (DataAccessException e) {
            throw new ServiceException(e);
        }
    }

    public void deleteAccountMailingList(AccountMailingList accountMailingList) throws ServiceException {
        try {
            // A failure arrives as DataAccessException and leaves as ServiceException.
            getHibernateTemplate().delete(accountMailingList);
        } catch (DataAccessException e) {
            throw new ServiceException(e);
        }
    }

    public List<PermissionGroup> findPermissionGroups() throws ServiceException {
        try {
            // Returns all permission groups, regardless of account.
            return getPermissionGroupDAO().findAllPermissionGroups();
        } catch (DAOException e) {
            throw new ServiceException(e);
        }
    }

    public PermissionGroup findPermissionGroup(String name) throws ServiceException {
        try {
            // Looks a group up by name; the DAO decides what an unknown name gives.
            return getPermissionGroupDAO().find(name);
        } catch (DAOException e) {
            throw new ServiceException(e);
        }
    }

    public List<PermissionGroup> findPermissionGroupsForAccount(Integer accountId) throws ServiceException {
        try {
            return getPermissionGroupDAO().findPermissionGroupsForAccount(accountId);
        } catch (DAOException e) {
            throw new ServiceException(e);
        }
    }

    public void saveAccountPermissionGroup(AccountPermissionGroup accountPermissionGroup) throws ServiceException {
        try {
            // Same route as saveAccountMailingList: straight to the HibernateTemplate, bypassing
            // permissionGroupDAO.
            getHibernateTemplate().saveOrUpdate(accountPermissionGroup);
        } catch (DataAccessException e) {
            throw new ServiceException(e);
        }
    }

    public void deleteAccountPermissionGroup(AccountPermissionGroup accountPermissionGroup) throws ServiceException {
        try {
            // Deletes the AccountPermissionGroup entity passed in, through the HibernateTemplate.
            getHibernateTemplate().delete(accountPermissionGroup);
        } catch (DataAccessException e) {
            throw new ServiceException(e);
        }
    }

    public List<PublishedMessage> findPublishedMessages() throws ServiceException {
        try {
            // Returns every published message; findPublishedMessagesPerAccount narrows the result
            // to one account's messages.
            return getPublishedMessageDAO().findAllPublishedMessages();
        } catch (DAOException e) {
            throw new ServiceException(e);
        }
    }

    public List<PublishedMessage> findPublishedMessagesPerAccount(Integer accountId) throws ServiceException {
        try {
            return getPublishedMessageDAO().findPublishedMessagesForAccount(accountId);
        } catch (DAOException e) {
            throw new ServiceException(e);
        }
    }

    public void storeMessage(PublishedMessage publishedMessage) throws ServiceException {
        try {
            // saveOrUpdate stores a new message or updates one already stored.
            getPublishedMessageDAO().saveOrUpdate(publishedMessage);
        } catch (DAOException e) {
            throw new ServiceException(e);
        }
    }

    public AccountDAO getAccountDAO() {
        return accountDAO;
    }

    /**
     * The setters only store the reference; nothing is validated.
     */
    public void setAccountDAO(AccountDAO accountDAO) {
        this.accountDAO = accountDAO;
    }

    /**
     * roleDAO is used only by findActionsForAccount.
     */
    public RoleDAO getRoleDAO() {
        return roleDAO;
    }

    public void setRoleDAO(RoleDAO roleDAO) {
        this.roleDAO = roleDAO;
    }

    /**
     * actionDAO serves only findActionById.
     */
    public ActionDAO getActionDAO() {
        return actionDAO;
    }

    public void setActionDAO(ActionDAO actionDAO) {
        this.actionDAO = actionDAO;
    }

    public AdministrativeActionDAO getAdministrativeActionDAO() {
        return administrativeActionDAO;
    }

    public void setAdministrativeActionDAO(AdministrativeActionDAO administrativeActionDAO) {
        this.administrativeActionDAO = administrativeActionDAO;
    }

    public MailingListDAO getMailingListDAO() {
        return mailingListDAO;
    }

    public void setMailingListDAO(MailingListDAO mailingListDAO) {
        this.mailingListDAO = mailingListDAO;
    }

    public ProfileMailingListDAO getProfileMailingListDAO() {
        return profileMailingListDAO;
    }

    public void setProfileMailingListDAO(ProfileMailingListDAO profileMailingListDAO) {
        this.profileMailingListDAO = profileMailingListDAO;
    }

    public PermissionGroupDAO getPermissionGroupDAO() {
        return permissionGroupDAO;
    }

    public void setPermissionGroupDAO(PermissionGroupDAO permissionGroupDAO) {
        this.permissionGroupDAO = permissionGroupDAO;
    }

    public PublishedMessageDAO getPublishedMessageDAO() {
        return publishedMessageDAO;
    }

    public void setPublishedMessageDAO(PublishedMessageDAO publishedMessageDAO) {
        this.publishedMessageDAO = publishedMessageDAO;
    }

    /**
     * Must be set before any of the four account link methods runs.
     */
    public HibernateTemplate getHibernateTemplate() {
        return hibernateTemplate;
    }

    public void setHibernateTemplate(HibernateTemplate hibernateTemplate) {
        this.hibernateTemplate = hibernateTemplate;
    }
}
