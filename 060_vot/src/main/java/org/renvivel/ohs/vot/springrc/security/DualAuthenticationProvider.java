package org.renvivel.ohs.vot.springrc.security;

import javax.swing.JOptionPane;

import org.acegisecurity.Authentication;
import org.acegisecurity.AuthenticationException;
import org.acegisecurity.BadCredentialsException;
import org.acegisecurity.providers.AuthenticationProvider;
import org.acegisecurity.providers.UsernamePasswordAuthenticationToken;
import org.acegisecurity.providers.rcp.RemoteAuthenticationException;
import org.apache.log4j.Logger;
import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.dal.user.AccountDAO;
import org.renvivel.ohs.dal.user.AccountService;
import org.renvivel.ohs.dal.utils.configuration.Configuration;
import org.renvivel.ohs.dal.utils.encryption.PasswordUtils;
import org.renvivel.ohs.domain.user.Account;

/**
 * Production authentication provider. Validates usernames and passwords using
 * a remote authentication provider. It also maintains a permanent local user
 * database for each user who has been successfully authenticated. User
 * passwords are hashed and stored in the local DB.
 */
public class DualAuthenticationProvider implements AuthenticationProvider {

  /**
   * Keeps per-attempt state in fields, so one instance should not run two authentications at the
   * same time.
   */
  private static final Logger LOG = Logger.getLogger( DualAuthenticationProvider.class );

  // The remote authentication provider.
  private AuthenticationProvider remoteAuthenticationProvider;

  // The authenticated user's authentication token which will be returned.
  private Authentication token;

  // Local Account Data Access Object
  private AccountDAO localAccountDao;
  
  // The remote account service.
  private AccountService remoteAccountService;

  /**
   * Delegates authentication to the remote provider and, when online, stores
   * the authenticated user's details in the local account DB.
   */
  public Authentication authenticate( final Authentication encryptedAuthentication )
  throws AuthenticationException {

    // Each attempt starts without a token, so only a token from this attempt is returned.
    token = null;

    // Authentication and storage both use the cleaned credentials.
    final Authentication decryptedAuthentication = removePasswordPadding(encryptedAuthentication );

    if ( LOG.isDebugEnabled() ) {
      LOG.debug( "Authenticating:" );
      LOG.debug( "UserId: " + decryptedAuthentication.getName() );
    }

    // Every failure is caught here, so a failed login shows as a null token and never as an
    // exception.
    try {
      // Authenticate remotely.
      authenticateRemotely( decryptedAuthentication );
      
      // If the user authenticates successfully then store their details.
      boolean isOnline = !Configuration.exists("OFFLINEMODE") || !Configuration.getBooleanParam("OFFLINEMODE").getValue();
      // The account is stored only when OFFLINEMODE is missing or false, so offline logins do not
      // update the local DB.
      if (isOnline) {
        Account account = remoteAccountService.findAccount( decryptedAuthentication.getName() );
        storeAuthenticationDetails( account );
      }
      
    }
    catch ( BadCredentialsException e ) {
      // Display message explaining invalid user name or password.
      JOptionPane.showMessageDialog( null,
          "Invalid username or password.",
          "Authentication Failed",
          JOptionPane.ERROR_MESSAGE );
    }
    catch ( RemoteAuthenticationException e ) {
      // Remote authentication failed.
      LOG.warn( e.getMessage( ) );
      // A failed remote login shows the same message as bad credentials, so the user is not told
      // which one occurred.
      JOptionPane.showMessageDialog( null,
          "Invalid username or password.",
          "Authentication Failed",
          JOptionPane.ERROR_MESSAGE );
    }
    catch ( Throwable unknown ) {
      // All other exceptions are absorbed so that the underlying exception is not
      // propagated to the client.
      LOG.error( unknown.getMessage(), unknown );
    }
    
    return token;
  }

  private Authentication removePasswordPadding( Authentication encryptedAuthentication ) {
    
    // Strip the padding from the password.
    String credientialsWithOutPadding = encryptedAuthentication.getCredentials().toString().trim( );
    
    // Remove any \u2122 characters from the password.
    credientialsWithOutPadding = credientialsWithOutPadding.replaceAll( "\u2122", "" );
    encryptedAuthentication = new UsernamePasswordAuthenticationToken(
        encryptedAuthentication.getPrincipal( ),
        credientialsWithOutPadding,
        encryptedAuthentication.getAuthorities( ) );
    return encryptedAuthentication;
  }

  /**
   * The remote authentication mechanism should throw an exception if the
   * authentication fails.
   */
  private boolean authenticateRemotely( Authentication authentication ) throws Throwable {
    
    if ( LOG.isDebugEnabled() ) { LOG.debug( "-> authenticateRemotely" ); }

    
    // Send an authentication request to the remote service and keep the resulting token.
    token = remoteAuthenticationProvider.authenticate( authentication );
    
    if ( LOG.isDebugEnabled() ) {
      // If the remote provider returns null, this fails with a NullPointerException, which the
      // caller swallows.
      if (token.isAuthenticated()) {
        LOG.debug( "Remote Authentication Successful:" );
        LOG.debug( "UserId: " + token.getName() );
      }
      else {
        LOG.debug( "Remote Authentication Failed" );
      }
    }
    
    if ( LOG.isDebugEnabled() ) { LOG.debug( "<- authenticateRemotely" ); }
    
    // The result is ignored by the caller, which returns the token whether or not it is
    // authenticated.
    return token.isAuthenticated();
  }

  private void storeAuthenticationDetails( Account account ) throws DAOException {
    
    // Store the user's details in the local db.
    Account newAccount = localAccountDao.getAccountById( account.getId() );
    // A new local account copies the remote id and is created activated, and existing accounts
    // keep their username.
    if ( newAccount == null ) {
     
      // The id matches the user's id in the remote account service.
      newAccount = new Account();
      newAccount.setId( account.getId() );
      
      newAccount.setUsername( token.getName() );
      newAccount.setActivated( true );
    }
    
    // Set the hashed password before saving/updating the account.
    newAccount.setPasswd( PasswordUtils.hash( token.getCredentials().toString().trim() ) );
    
    localAccountDao.saveOrUpdate( newAccount );
  }

  /**
   * Accepts every authentication type, so this provider handles all requests it receives.
   */
  public boolean supports( Class authentication ) {
    return true;
  }

  public void setRemoteAuthenticationProvider( AuthenticationProvider remoteAuthenticationProvider ) {
    this.remoteAuthenticationProvider = remoteAuthenticationProvider;
  }

  public void setLocalAccountDao( AccountDAO localAccountDao ) {
    this.localAccountDao = localAccountDao;
  }

  public Authentication getToken() {
    return token;
  }

  public void setRemoteAccountService( AccountService remoteAccountService ) {
    this.remoteAccountService = remoteAccountService;
  }
}
