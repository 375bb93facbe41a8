package org.renvivel.ohs.dal.phase2.service;

import org.acegisecurity.Authentication;
import org.acegisecurity.AuthenticationException;
import org.acegisecurity.providers.AuthenticationProvider;
import org.acegisecurity.providers.UsernamePasswordAuthenticationToken;
import org.acegisecurity.providers.rcp.RemoteAuthenticationException;
import org.apache.log4j.Logger;
import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.dal.exceptions.ServiceException;
import org.renvivel.ohs.dal.user.AccountDAO;
import org.renvivel.ohs.dal.utils.encryption.PasswordUtils;
import org.renvivel.ohs.domain.user.Account;

public class AuthServiceImpl implements AuthService {
    /** logger */
    private static final Logger LOG = Logger.getLogger(AuthServiceImpl.class);
    
    /** accesses the central database */    
    private AccountDAO centralDao;
    
    /** accesses the local database */    
    private AccountDAO localDao;
        
    private AuthenticationProvider localAuthenticationProvider;
    private AuthenticationProvider remoteAuthenticationProvider;
    
    @Override
    public final boolean authenticate(String username, String passwd) 
    	throws AuthenticationException {
    	boolean authenticatedLocally = false;
    	boolean authenticatedRemotely = false;
        Authentication token = null;
     	// 1. try to connect remote database using standard authentication authentication procedure
        try {
            token = new UsernamePasswordAuthenticationToken(username, passwd);
            token = remoteAuthenticationProvider.authenticate(token);
            authenticatedRemotely = token.isAuthenticated();
        } catch (RemoteAuthenticationException e) {
        } catch (AuthenticationException e) {
        }
        authenticatedRemotely = token.isAuthenticated();
    
// 2. try to connect local databse (obrep) using standard authentication authentication procedure
        try {
			// Hashes passwd to compared with the database since the database is encrypting the password
            token = new UsernamePasswordAuthenticationToken(username, PasswordUtils.hash(passwd));
            token = localAuthenticationProvider.authenticate(token);
            authenticatedLocally = token.isAuthenticated();
	    } catch (AuthenticationException e) {
	    }
	    
    // 3. try to connect local database using 
    //  standard authentication procedure but without hashing the password
        try {
            token = new UsernamePasswordAuthenticationToken(username, passwd);
            token = localAuthenticationProvider.authenticate(token);
            authenticatedLocally = token.isAuthenticated();
        } catch (AuthenticationException e) {
        }

        return authenticatedRemotely || authenticatedLocally;
    }

    		
    /**
     * Gets the credentials from the local database.
     * 
     * @param username
     * @return credentials
     * @throws ServiceException
     */
    public Account getLocalCredentials(String username) throws ServiceException {
    	try {
    		Account localCredentials = localDao.find(username);
    		return localCredentials;
    	} catch (DAOException e) {
    		throw new ServiceException(e);
    	}
    }

    /**
     * Checks the central DB if the credentials associated with the user have changed. 
     * In order to do that, the account id is used.<br>
     * 
     * If there is are changes, it updates the local credentials with the 
     * remote credentials.
     * 
     * @param localCredentials
     * @return credentials
     * @throws ServiceException
     */
    public Account refreshLocalCredentialsFromCentralDb(Account localCredentials) throws ServiceException {

        if (LOG.isDebugEnabled())
            LOG.debug("-> refreshLocalCredentialsFromCentralDb");
        
        // checks if the remote DB has a newer version
        Account remoteCredentials = null;
        try {
            if (LOG.isDebugEnabled())
                LOG.debug("checking against central DB to see if the account information has changed");
            
            remoteCredentials = centralDao.getAccountById(localCredentials.getId());
            
            if (remoteCredentials != null) {
                String newHashedPassword = PasswordUtils.hash(remoteCredentials.getPasswd()).trim();
                String originalUsername = localCredentials.getUsername();
                boolean usernameChanged = !remoteCredentials.getUsername().equals(localCredentials.getUsername());
                boolean passwordChanged = !newHashedPassword.equals(localCredentials.getPasswd());
 
                if (!usernameChanged && !passwordChanged) {
                    if (LOG.isDebugEnabled())
                        LOG.debug("It hasn't changed.");
                } else {
                    if (LOG.isDebugEnabled())
                        LOG.debug("account has changed on the central DB");
                        
                    if (LOG.isDebugEnabled())
                        LOG.debug("local: (" + localCredentials.getUsername() + ")");
                    if (LOG.isDebugEnabled()) 
                        LOG.debug("remote: (" + remoteCredentials.getUsername() + ")"); 
                        
                    // copies in the updated authentication info
                    localCredentials.setUsername(remoteCredentials.getUsername());
                    
                    localCredentials.setPasswd(newHashedPassword);
                                    
                    updateLocalAccount(localCredentials) ;
                }
                
                if (usernameChanged) {
                    throw new UsernameChangedException(originalUsername, remoteCredentials.getUsername());
                }
            }
        } catch (DAOException e) {
            LOG.info("No remote credentials for user \"" + localCredentials.getUsername() + "\". Performing authentication against local DB.");
        }

        if (LOG.isDebugEnabled())
            LOG.debug("<- refreshLocalCredentialsFromCentralDb");
        
        return localCredentials;        
    }
    
    /**
     * Validate password.
     * 
     * @param enteredPassword
     * @param storedPassword
     * @return true if password is valid.
     * @throws ServiceException
     */
    public boolean validatePassword(String enteredPassword, String storedPassword) throws ServiceException {    	
        if (LOG.isDebugEnabled()) LOG.debug("-> authenticate");                
        enteredPassword = PasswordUtils.hash(enteredPassword.trim());
        if (LOG.isDebugEnabled()) LOG.debug("comparing hashed entered password with stored password");            	
        boolean validated = (enteredPassword.equals(storedPassword));
        
    	if (LOG.isDebugEnabled()) LOG.debug("<- authenticate: " + validated);                
        return validated;
    }
        
	/**
     * find credentials in the remote database to see if he/she is a valid user of Phase 2 tool.
     *
	 * @param username
	 * @return the remote credentials, or null if the central DB cannot be reached
	 */
	public Account getRemoteCredentials(String username) {
        Account remoteCredentials = null;
        // Connection problems are logged and result in null.
        try {
            remoteCredentials = centralDao.find(username);        
        } catch (DAOException e) {
            LOG.info("can't connect to the central DB.");
        }
        
        return remoteCredentials;
	}

    /**
     * Refreshes the local cached authentication info.
     * 
     * @param account
     * @return The newly created local account.
     * @throws ServiceException
     */
    private Account updateLocalAccount(Account account) throws ServiceException {
        
        if (LOG.isDebugEnabled())
            LOG.debug("-> updateLocalAccount");
    	
        try {
            if (LOG.isDebugEnabled())
                LOG.debug("Updating local cache with account info.");
            if (LOG.isDebugEnabled())
                LOG.debug("saving (" + account.getUsername() + ")");
            localDao.saveOrUpdate(account);

        } catch (Exception e) {
            throw new ServiceException(e);
        }

        if (LOG.isDebugEnabled())
            LOG.debug("<- updateLocalAccount");

        return account;
    }
        
    
    public void setCentralDao(AccountDAO centralDao) {
        this.centralDao = centralDao;
    }
    
    public void setLocalDao(AccountDAO localDao) {
        this.localDao = localDao;
    }

	/**
	 * @return the authenticationProvider
	 */
	public AuthenticationProvider getLocalAuthenticationProvider() {
		return localAuthenticationProvider;
	}

	/**
	 * @param authenticationProvider the authenticationProvider to set
	 */
	public void setLocalAuthenticationProvider(
		AuthenticationProvider authenticationProvider) {
		this.localAuthenticationProvider = authenticationProvider;
	}

	public AuthenticationProvider getRemoteAuthenticationProvider() {
		return remoteAuthenticationProvider;
	}

	public void setRemoteAuthenticationProvider(AuthenticationProvider remoteAuthenticationProvider) {
		this.remoteAuthenticationProvider = remoteAuthenticationProvider;
	}
	
}
