package org.renvivel.ohs.dal.user;

import java.util.List;

import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.user.PublishedMessage;

/**
 * Data access for PublishedMessage entities. Failures surface as DAOException.
 */
public interface PublishedMessageDAO {

	/**
	 * Persist a new PublishedMessage or update an existing PublishedMessage.
	 * 
	 */
	public void saveOrUpdate(PublishedMessage publishedMessage) throws DAOException;

	/**
	 * Retrieve an PublishedMessage using the primary key
	 */
	public PublishedMessage getPublishedMessageById(Integer id) throws DAOException;

	/**
	 * Delete an existing PublishedMessage.
	 *
	 */
	public void delete(PublishedMessage e) throws DAOException;

	/**
	 * Update an existing PublishedMessage.
	 *
	 */
	public void update(PublishedMessage e) throws DAOException;
	
	/**
	 * Returns the messages linked to the given account id.
	 */
	public List<PublishedMessage> findPublishedMessagesForAccount(Integer accountId) throws DAOException;
	
	/**
	 * Find all published messages for all accounts.
	 * 
	 * @throws DAOException
	 */
	public List<PublishedMessage> findAllPublishedMessages() throws DAOException;
}
