/*
 * Service contract for reading authorisation data and maintaining the link records that tie
 * profiles and accounts to mailing lists and permission groups. Every method reports failure only
 * through ServiceException.
 */
package org.renvivel.ohs.dal.user;

import java.util.List;
import java.util.Set;

import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.domain.user.AccountMailingList;
import org.renvivel.ohs.domain.user.AccountPermissionGroup;
import org.renvivel.ohs.domain.user.Action;
import org.renvivel.ohs.domain.user.AdministrativeAction;
import org.renvivel.ohs.domain.user.MailingList;
import org.renvivel.ohs.domain.user.PermissionGroup;
import org.renvivel.ohs.domain.user.ProfileMailingList;
import org.renvivel.ohs.domain.user.PublishedMessage;
import org.renvivel.ohs.domain.user.Role;

/**
 * Roles can be looked up by username or by account id. Link rows such as ProfileMailingList,
 * AccountMailingList and AccountPermissionGroup are saved and deleted as objects of their own,
 * rather than by passing the two ends. The mailing-list and published-message methods
 * findMailingLists, findMailingListsPerProfile, findPublishedMessages,
 * findPublishedMessagesPerAccount and storeMessage have the same signatures as those in
 * AuthorisationManagementServiceImpl. There they are backed by mailingListDAO and
 * publishedMessageDAO. Single-item finders by name or id may return whatever the implementation
 * gives for an unknown key.
 */
public interface AuthorisationService {
   
    /**
     *  Find all the roles for a given account
     */
    Set<Role> findRolesForAccount(String username) throws ServiceException;
    
    /**
     *  Find all the roles for a given account
     */
    Set<Role> findRolesByAccountId(Integer accountId) throws ServiceException;
    
    /**
     *  List all the actions to which the given user is entitled
     */
    List<Action> findActionsForAccount(String username) throws ServiceException;
    
    /**
     *  Return details of one action
     */
    Action findActionById(Integer actionId) throws ServiceException;
    
    /**
     *  List all the administrative actions
     */
    List<AdministrativeAction> findAdministrativeActions() throws ServiceException;
    
    /**
     *  List all the mailing list
     */
    List<MailingList> findMailingLists() throws ServiceException;
    
    /**
     *  Returns MailingList based on its name
     */
    MailingList findMailingList(String name) throws ServiceException;
    
    /**
     *  List all the mailing lists for a Profile
     */
    List<MailingList> findMailingListsPerProfile(Integer profileId) throws ServiceException;
    
    /**
     *  Save Profile - Mailing List
     */
    void saveProfileMailingList(ProfileMailingList profileMailingList) throws ServiceException;
    
    /**
     *  Delete Profile - Mailing List
     */
    void deleteProfileMailingList(ProfileMailingList profileMailingList) throws ServiceException;
    
    /**
     *  List all the mailing lists for an Account
     */
    List<MailingList> findMailingListsPerAccount(Integer accountId) throws ServiceException;
    
    /**
     *  Save Account - Mailing list
     */
    void saveAccountMailingList(AccountMailingList accountMailingList) throws ServiceException;
    
    /**
     *  Delete Account - Mailing list
     */
    void deleteAccountMailingList(AccountMailingList accountMailingList) throws ServiceException;
    
    /**
     *  List all Permission Groups
     */
    List<PermissionGroup> findPermissionGroups() throws ServiceException;
    
     /**
     *  Return details for one Permission Group
     */
    PermissionGroup findPermissionGroup(String name) throws ServiceException;
    
    /**
     *  List all Permission Groups for one account
     */
    List<PermissionGroup> findPermissionGroupsForAccount(Integer accountId) throws ServiceException;    
    
    /**
     *  Save Account - Permission Group
     */    
    void saveAccountPermissionGroup(AccountPermissionGroup accountPermissionGroup) throws ServiceException;
    
    /**
     *  Delete Account - Permission Group
     */   
    void deleteAccountPermissionGroup(AccountPermissionGroup accountPermissionGroup) throws ServiceException;
    
    /**
     *  Find all published messages 
     */   
    List<PublishedMessage> findPublishedMessages() throws ServiceException;  
    
    /**
     *  Find all published messages per a given account id
     */   
    List<PublishedMessage> findPublishedMessagesPerAccount(Integer accountId) throws ServiceException;  
    
    /**
     *  Stores a published message 
     */
    void storeMessage(PublishedMessage publishedMessage) throws ServiceException;  
}
