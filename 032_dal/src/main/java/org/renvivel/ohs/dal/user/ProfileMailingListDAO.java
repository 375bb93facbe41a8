package org.renvivel.ohs.dal.user;

import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.domain.user.ProfileMailingList;

/**
 * Interface for persisting mailing list info.
 * 
 * 
 */
public interface ProfileMailingListDAO {
	/**
	 * Persist this MailingList. The Mailinglist is linked to a single
	 * Profile, so delete the MailingList from the profile if you wish to
	 * remove it.
	 * 
	 * @param mailingList
	 * @throws DAOException 
	 */
	public void saveOrUpdate(ProfileMailingList mailingList) throws DAOException ;
	
	/**
	 * Remove the mailing list from the specified profile.
	 * 
	 */
	public void delete(ProfileMailingList mailingList) throws DAOException;
}
