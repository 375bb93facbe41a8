/*
 * Gives the policy-administration layer one entry point for roles, actions, administrative
 * actions, groups, mailing lists and published messages, and hands each call to one of six DAOs.
 * Every method has the same shape: one DAO call inside a try block. Any DAOException is passed
 * into a new ServiceException, so callers only see the service-level exception. The DAOs are the
 * only state and are set through the setters; a method called before its DAO is set fails with an
 * uncaught NullPointerException. Results, including null or empty ones, come straight from the DAO
 * with no checks.
 */
package org.renvivel.ohs.dal.user;

import java.util.List;
import java.util.Set;

import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.dal.exceptions.DuplicateEntityException;
import org.renvivel.ohs.dal.exceptions.EntityDependencyException;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.domain.user.Account;
import org.renvivel.ohs.domain.user.Action;
import org.renvivel.ohs.domain.user.AdministrativeAction;
import org.renvivel.ohs.domain.user.Group;
import org.renvivel.ohs.domain.user.MailingList;
import org.renvivel.ohs.domain.user.PublishedMessage;
import org.renvivel.ohs.domain.user.Role;

/**
 * 
 * Implementation of the management methods needed for policy creation and management. 
 *
 */
public class AuthorisationManagementServiceImpl extends AbstractAuthorisationService implements AuthorisationManagementService{
        
	/**
	 * Backs role create, update and delete, the role–action and role–account links, and role
	 * lookups by name or id.
	 */
	private RoleDAO roleDAO;
  /**
   * Backs action create, update, delete and lookups, plus the reverse lookup from an action name
   * to the roles that hold it.
   */
  private ActionDAO actionDAO;
  /**
   * Only read from here: the full list and a lookup by name.
   */
  private AdministrativeActionDAO administrativeActionDAO;
  /**
   * Backs group persistence and the links between accounts and groups.
   */
  private GroupDAO groupDAO;
  /**
   * Only read from here: every mailing list, or the ones tied to one profile id.
   */
  private MailingListDAO mailingListDAO;
  /**
   * Reads published messages and stores new or changed ones.
   */
  private PublishedMessageDAO publishedMessageDAO;  
 
   
/**
 * Delegates to GroupDAO.addAccountToGroup. In GroupDAOImpl that saves an AccountGroup link keyed
 * by the account id and the group id, so both objects need their ids set.
 */
public void addAccountToGroup(Account account, Group group) throws ServiceException {
   try {
      groupDAO.addAccountToGroup(account,group);      
   } catch (DAOException e) {
       throw new ServiceException(e);
   }   
 }


/**
 * Only DAOException is translated here; anything unchecked that the DAO throws reaches the caller
 * unchanged.
 */
public void addActionToRole(Role role,Action action) throws ServiceException,DuplicateEntityException {
    try {
      roleDAO.addActionToRole(role,action);      
   } catch (DAOException e) {
       throw new ServiceException(e);
   }    
  }


/**
 * Creation goes through the DAO's saveOrUpdate rather than a create-only call, so what happens to
 * a group that is already stored depends on that DAO.
 */
public void createGroup(Group group) throws ServiceException {
   try {
      groupDAO.saveOrUpdate(group);      
   } catch (DAOException e) {
       throw new ServiceException(e);
   }
}

/**
 * Like createGroup, creating a role is a saveOrUpdate on the DAO.
 */
public void createRole(Role role) throws ServiceException,DuplicateEntityException {
    try {
      roleDAO.saveOrUpdate(role);      
   } catch (DAOException e) {
       throw new ServiceException(e);
   }
}

/**
 * No check is made here for roles that still reference the action; ActionDAO alone decides the
 * outcome.
 */
public void deleteAction(Action action) throws ServiceException,EntityDependencyException{
    try {
      actionDAO.delete(action);      
   } catch (DAOException e) {
       throw new ServiceException(e);
   }
}


/**
 * Uses saveOrUpdate, while updateAction below uses update, so the two calls can differ for an
 * action that has no stored row yet.
 */
public void createAction(Action action) throws ServiceException,DuplicateEntityException  {
    try {
      actionDAO.saveOrUpdate(action);      
   } catch (DAOException e) {
       throw new ServiceException(e);
   }
}


public void updateAction(Action action) throws ServiceException,DuplicateEntityException  {
    try {
      actionDAO.update(action);      
   } catch (DAOException e) {
       throw new ServiceException(e);
   }
 }


/**
 * Removes only the role–action link; the role and the action themselves stay stored.
 */
public void deleteActionFromRole(Role role,Action action) throws ServiceException{
    try {
      roleDAO.deleteActionFromRole(role,action);      
   } catch (DAOException e) {
       throw new ServiceException(e);
   }  
}


public void deleteGroup(Group group) throws ServiceException{
    try {
      groupDAO.delete(group);      
   } catch (DAOException e) {
       throw new ServiceException(e);
   }
}

/**
 * As with deleteAction, any dependency handling is left to the DAO.
 */
public void deleteRole(Role role) throws ServiceException, EntityDependencyException {
    try {
      roleDAO.delete(role);      
   } catch (DAOException e) {
       throw new ServiceException(e);
   }  
}



/**
 * Makes the same DAO call as findActionsForRole, so both return the same list for a given role
 * name.
 */
public List<Action> findActions(String roleName) throws ServiceException {
    try {
       return roleDAO.findActionsForRole(roleName);      
    } catch (DAOException e) {
       throw new ServiceException(e);
    }  
 }


/**
 * The reverse of findActions: given an action name, it returns the set of roles that include that
 * action.
 */
public Set<Role> findRolesForAction(String actionName) throws ServiceException {
    try {
       return actionDAO.findRolesForAction(actionName);      
    } catch (DAOException e) {
       throw new ServiceException(e);
    }  
 }


public Action getActionById(Integer id) throws ServiceException {
   try {
      return actionDAO.getActionById(id);      
   } catch (DAOException e) {
      throw new ServiceException(e);
   }  
}


public List<Role> findAllRoles() throws ServiceException {
   try {
      return roleDAO.findAll();      
   } catch (DAOException e) {
      throw new ServiceException(e);
   }  
}


public List<Action> findAllActions() throws ServiceException {
   try {
      return actionDAO.findAll();      
   } catch (DAOException e) {
      throw new ServiceException(e);
   }
}

public List<AdministrativeAction> findAllAdministrativeActions() throws ServiceException {
    try {
        return administrativeActionDAO.findAll();               
    } catch (DAOException e) {
        throw new ServiceException(e);
    }   
}

/**
 * GroupDAO's contract gives null when no group has the name. GroupDAOImpl also returns null when
 * more than one group matches.
 */
public Group findGroup(String groupName)  throws ServiceException{
  try {
      return groupDAO.find(groupName);               
  } catch (DAOException e) {
      throw new ServiceException(e);
  }    
}

/**
 * The result comes straight from RoleDAO.find, so callers must handle whatever it gives for an
 * unknown name.
 */
public Role findRole(String roleName)  throws ServiceException {
   try {
      return roleDAO.find(roleName);               
   } catch (DAOException e) {
       throw new ServiceException(e);
   }    
}

public void deleteAccountFromGroup(Account account, Group group) throws ServiceException {
  try {
      groupDAO.deleteAccountFromGroup(account,group);      
  } catch (DAOException e) {
      throw new ServiceException(e);
  }    
}


/**
 * Uses the DAO's update, not the saveOrUpdate that createGroup uses.
 */
public void updateGroup(Group group) throws ServiceException {
  try {
      groupDAO.update(group);      
  } catch (DAOException e) {
      throw new ServiceException(e);
  }    
}


public void updateRole(Role role) throws ServiceException,DuplicateEntityException {
     try {
         roleDAO.update(role);      
     } catch (DAOException e) {
         throw new ServiceException(e);
     }    
}


         
		/**
		 * These setters are the only way the DAO fields get assigned; no service method sets or
		 * replaces them.
		 */
		public RoleDAO getRoleDAO() {
			return roleDAO;
		}
		public void setRoleDAO(RoleDAO roleDAO) {
			this.roleDAO = roleDAO;
		}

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


    public Action findAction(String actionName)  throws ServiceException{
        try {
            return actionDAO.find(actionName);               
        } catch (DAOException e) {
            throw new ServiceException(e);
        }    
    }

    public AdministrativeAction findAdministrativeAction(String administrativeActionName)  throws ServiceException {
        try {
            return administrativeActionDAO.find(administrativeActionName);               
        } catch (DAOException e) {
            throw new ServiceException(e);
        }    
    }

    /**
     * Identical to findActions above: same DAO method, same argument.
     */
    public List<Action> findActionsForRole(String roleName) throws ServiceException {
        try {
            return roleDAO.findActionsForRole(roleName);               
        } catch (DAOException e) {
            throw new ServiceException(e);
        }    
    }

    public GroupDAO getGroupDAO() {
        return groupDAO;
    }

    public void setGroupDAO(GroupDAO groupDAO) {
        this.groupDAO = groupDAO;
    }

    /**
     *  Assign a role to a user
     */
    public void assignRoleToUser(Account account, Role role)throws ServiceException {
        // Account comes first both here and in RoleDAO.addRoleToAccount; revokeRoleToUser mirrors
        // this with deleteRoleFromAccount.
        try {
           roleDAO.addRoleToAccount(account, role);               
        } catch (DAOException e) {
           throw new ServiceException(e);
        }          
    }


    /**
     *   Revoke a role for a user
     */
    public void revokeRoleToUser(Account account, Role role)throws ServiceException {
      try {
         roleDAO.deleteRoleFromAccount(account, role);
      } catch (DAOException e) {
         throw new ServiceException(e);
      }          
    }

    /**
     *  Returns Role object based on its id
     */
    public Role getRoleById(Integer id) throws ServiceException {      
        try {
            return roleDAO.getRoleById(id);               
        } catch (DAOException e) {
            throw new ServiceException(e);
        }   
    }

    /**
     *   Returns list of all the accounts with RoleId = roleId
     */    
    public List<Account> findAccountsWithRoleID(Integer roleId) throws ServiceException{
        try {
           // The role is passed by id, so no Role object needs loading before the call.
           return roleDAO.findAccountsWithRoleID(roleId);                   
        } catch (DAOException e) {
            throw new ServiceException(e);
        }           
    }

    /**
     *  Find all mailing lists
     */
    public List<MailingList> findMailingLists() throws ServiceException {
      try {
        // Returns every mailing list, with no filtering by profile or account.
        List<MailingList> allMailingLists = mailingListDAO.findAllMailingLists();  
        return allMailingLists;
      } catch (DAOException e) {
         throw new ServiceException(e);
      }      
    }
    
    /**
     *  List all the mailing lists for a Profile
     */
    public List<MailingList> findMailingListsPerProfile(Integer profileId) throws ServiceException {     
      try {
        // Filtering by profile id happens in the DAO, not here.
        List<MailingList> profileMailingLists = mailingListDAO.findMailingListsForProfile(profileId);  
        return profileMailingLists;
      } catch (DAOException e) {
         throw new ServiceException(e);
      }      
    }

    /**
     * @return the mailingListDAO
     */
    public MailingListDAO getMailingListDAO() {
      return mailingListDAO;
    }

    /**
     * @param mailingListDAO the mailingListDAO to set
     */
   public void setMailingListDAO(MailingListDAO mailingListDAO) {
      this.mailingListDAO = mailingListDAO;
   }


   /**
    * @return the publishedMessageDAO
    */
   public PublishedMessageDAO getPublishedMessageDAO() {
      return publishedMessageDAO;
   }


   /**
    * @param publishedMessageDAO the publishedMessageDAO to set
    */
   public void setPublishedMessageDAO(PublishedMessageDAO publishedMessageDAO) {
      this.publishedMessageDAO = publishedMessageDAO;
   }

   public List<PublishedMessage> findPublishedMessages() throws ServiceException {
      try {
         List<PublishedMessage> allMessages = publishedMessageDAO.findAllPublishedMessages();  
         return allMessages;
       } catch (DAOException e) {
          throw new ServiceException(e);
       }     
   }

  
   public List<PublishedMessage> findPublishedMessagesPerAccount(Integer accountId) throws ServiceException {
      try {
         // Filtering by account id happens in the DAO, not here.
         List<PublishedMessage> messagesPerAccount = publishedMessageDAO.findPublishedMessagesForAccount(accountId);  
         return messagesPerAccount;
       } catch (DAOException e) {
          throw new ServiceException(e);
       }              
   }


  
   public void storeMessage(PublishedMessage publishedMessage) throws ServiceException {
      try {
         // Goes through saveOrUpdate, so one method serves both new and edited messages, as the
         // DAO handles them.
         publishedMessageDAO.saveOrUpdate(publishedMessage);  
       } catch (DAOException e) {
          throw new ServiceException(e);
       }              
   }


}
