package org.renvivel.ohs.dal.user;

import java.util.List;

import org.apache.log4j.Logger;
import org.renvivel.ohs.dal.HibernateDAO;
import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.user.MailingList;
import org.springframework.dao.DataAccessException;

/**
 * The MailingListDAOImpl for finding MailingList Data objects.
 */

public class MailingListDAOImpl extends HibernateDAO<MailingList> implements MailingListDAO {

    /**
     * STandard out log
     */
    private static Logger stdlog_ = Logger.getLogger(MailingListDAOImpl.class);

    /**
     * Find a MailingList object for the specified MailingList name. This will assume that the MailingList name will be
     * unique.
     * 
     * @param mailingListName
     *            the MailingList name
     * @throws DAOException
     *             - in case that the underlying persistence layer failed to read or write to the persistence storage
     * @return the MailingList object with the specified MailingList name.
     */
    @Override
    @SuppressWarnings("unchecked")
    public MailingList find(String mailingListName) throws DAOException {
        MailingList mailingList = null;
        Object[] params = new Object[1];
        params[0] = mailingListName;

        try {
            final List<MailingList> mailingLists = getHibernateTemplate().findByNamedQuery("findMailingList", params);

            // Zero matches or duplicate names both give null.
            if (mailingLists != null && mailingLists.size() == 1) {
                mailingList = mailingLists.get(0);
            }
        } catch (DataAccessException dae) {
            stdlog_.error(dae);
            throw new DAOException(dae);
        }
        return mailingList;

    }

    @Override
    @SuppressWarnings("unchecked")
    public List<MailingList> findAllMailingLists() throws DAOException {
        // Unlike find(), data access failures are not wrapped in DAOException here. They propagate
        // as Spring's unchecked DataAccessException.
        List<MailingList> l = getHibernateTemplate().findByNamedQuery("findAllMailingLists");
        return l;
    }

    /**
     * Find all of the MailingLists available for the profile.
     * 
     * @param profileId
     * @throws DAOException
     *             - in case that the underlying persistence layer failed to read or write to the persistence storage
     * @return a List of the MailingList object with the specified profileId.
     */
    @Override
    @SuppressWarnings("unchecked")
    public List<MailingList> findMailingListsForProfile(Integer profileId) throws DAOException {
        Object[] params = new Object[1];
        params[0] = profileId;
        // Data access failures propagate unwrapped as DataAccessException.
        final List<MailingList> mailingLists = getHibernateTemplate().findByNamedQuery("findMailingListForProfile",
                params);

        return mailingLists;

    }

    /**
     * Find all of the MailingLists available for the AccountProfile.
     * 
     * @param account
     * @throws DAOException
     *             - in case that the underlying persistence layer failed to read or write to the persistence storage
     * @return a List of the MailingList object with the specified account id.
     */
    @Override
    @SuppressWarnings("unchecked")
    public List<MailingList> findMailingListsForAccount(Integer account) throws DAOException {
        Object[] params = new Object[1];
        params[0] = account;

        // Data access failures propagate unwrapped as DataAccessException.
        final List<MailingList> mailingLists = getHibernateTemplate().findByNamedQuery("findMailingListForAccount",
                params);

        return mailingLists;

    }

    /**
     * Gets MailingList.
     * 
     * @param mailingId
     * @return MailingList
     * @throws DAOException
     *             - in case that the underlying persistence layer failed to read or write to the persistence storage
     * 
     */
    @Override
    @SuppressWarnings("unchecked")
    public MailingList getMailingListById(Integer mailingId) throws DAOException {
        Object[] params = {mailingId};

        final List<MailingList> mailingLists = getHibernateTemplate().findByNamedQuery("getMailingList", params);

        // An id matching zero rows or several rows returns null. Failures propagate unwrapped.
        if (mailingLists != null && mailingLists.size() == 1) {
            return mailingLists.get(0);
        }

        return null;

    }

}
