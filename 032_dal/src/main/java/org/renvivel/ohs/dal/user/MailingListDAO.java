package org.renvivel.ohs.dal.user;

import java.util.List;

import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.user.MailingList;

/**
 * The MailingListDAO interface
 */
public interface MailingListDAO {

    /**
     * Persist MailingList
     * 
     * @param mailingList
     *            - the mailing list
     * @throws DAOException
     */
    void saveOrUpdate(MailingList mailingList) throws DAOException;

    /**
     * Find a MailingList based on a mailing list name. Returns a null if no match was found for the mailing list name.
     * 
     * @param mailingListEmail
     *            the mailing list name
     * @throws DAOException
     *             - in case that the underlying persistence layer failed to read or write to the persistence storage
     * @return the MailingList object with the specified mailing list name.
     */
    MailingList find(String mailingListEmail) throws DAOException;

    /**
     * Looks up a mailing list by primary key. Returns null when no single row matches.
     */
    MailingList getMailingListById(Integer mailingId) throws DAOException;

    /**
     * Delete a MailingList
     * 
     * @param mailingList
     *            - the MailingList
     * @throws DAOException
     */
    void delete(MailingList mailingList) throws DAOException;

    /**
     * Update a MailingList
     * 
     * @param mailingList
     *            - the MailingList
     * @throws DAOException
     */
    void update(MailingList mailingList) throws DAOException;

    /**
     * Retrieves all MailingLists for a specific profile
     * 
     * @param profileId
     *            - the profile Id
     * @throws DAOException
     * @return The MailingList
     */
    List<MailingList> findMailingListsForProfile(Integer profileId) throws DAOException;

    /**
     * Returns the mailing lists linked to an account, as opposed to those linked to a single
     * profile.
     */
    List<MailingList> findMailingListsForAccount(Integer accountId) throws DAOException;

    /**
     * Returns every mailing list.
     */
    List<MailingList> findAllMailingLists() throws DAOException;
}
