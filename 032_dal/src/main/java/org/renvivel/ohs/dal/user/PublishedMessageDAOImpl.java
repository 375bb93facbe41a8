/*
 * Reads published messages through named Hibernate queries, passing arguments positionally in an
 * Object array; saveOrUpdate, update and delete required by the interface are inherited from
 * HibernateDAO. Each finder logs a DataAccessException and rethrows it wrapped in DAOException, so
 * callers see only the DAO layer's exception type.
 */
package org.renvivel.ohs.dal.user;

import java.util.List;

import org.apache.log4j.Logger;
import org.renvivel.ohs.dal.HibernateDAO;
import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.user.PublishedMessage;
import org.springframework.dao.DataAccessException;

public class PublishedMessageDAOImpl extends HibernateDAO<PublishedMessage> implements	PublishedMessageDAO {
	/**
	 * Shared by all instances; only the error paths write to it.
	 */
	private static Logger stdlog_ = Logger.getLogger( PublishedMessageDAOImpl.class);

	public List<PublishedMessage> findAllPublishedMessages() throws DAOException {
		try {
			List<PublishedMessage> l = getHibernateTemplate().findByNamedQuery(
			"findAllPublishedMessages");
			return l;
		} catch (DataAccessException e) { 
			stdlog_.error(e);
			throw new DAOException(e);
		}
	}
	
	public List<PublishedMessage> findPublishedMessagesForAccount(
			Integer accountId) throws DAOException {
		Object[] params = new Object[1];
		params[0] = accountId;
		try { 			 
			List<PublishedMessage> publishedMessages = 
				getHibernateTemplate().findByNamedQuery("findPublishedMessageForAccount", params);
			return publishedMessages;
		} catch (DataAccessException e) { 
			stdlog_.error(e);
			throw new DAOException(e);
		}

	}

	public PublishedMessage getPublishedMessageById(Integer publishedMessageId)
			throws DAOException {
		PublishedMessage publishedMessage = null;
		Object[] params = new Object[1];
		List<PublishedMessage> publishedMessages;

		params[0] = publishedMessageId;
		try {
			publishedMessages = (getHibernateTemplate().findByNamedQuery(
					"getPublishedMessage", params));
			// Anything other than exactly one row yields null rather than an error, so a missing
			// id and two matching rows both return null.
			if (publishedMessages != null && publishedMessages.size() == 1) {
				publishedMessage = publishedMessages.get(0);
			}
			return publishedMessage;
		} catch (DataAccessException e){
			stdlog_.error(e);
			throw new DAOException(e);
		}
	}
}
