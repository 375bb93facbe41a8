/*
 * Tries remote authentication first and falls back to a local provider when the server is
 * unreachable, versions clash or remote access fails, leaving the outcome in the token field that
 * authenticate returns. After a remote success it puts the token in the security context, sets
 * preemptive HTTP credentials on the invoker's client, tells the impersonation listener, then
 * fetches a light account from the service and stores or refreshes it through the local account
 * DAO. Both paths report wrong credentials and an unknown local user in modal dialogs rather than
 * exceptions. The token survives between calls, so a failure before it is reassigned returns
 * whatever an earlier call left there.
 */
package org.renvivel.ohs.p2pp.gui.springrc.security;

import java.net.UnknownHostException;

import javax.swing.JOptionPane;

import org.acegisecurity.Authentication;
import org.acegisecurity.AuthenticationException;
import org.acegisecurity.BadCredentialsException;
import org.acegisecurity.context.SecurityContextHolder;
import org.acegisecurity.providers.AuthenticationProvider;
import org.acegisecurity.providers.UsernamePasswordAuthenticationToken;
import org.acegisecurity.providers.rcp.RemoteAuthenticationException;
import org.acegisecurity.userdetails.UsernameNotFoundException;
import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.log4j.Logger;
import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.dal.phase2.service.P2ppService;
import org.renvivel.ohs.dal.user.AccountDAO;
import org.renvivel.ohs.dal.utils.EsoAuthenticatorUtils;
import org.renvivel.ohs.domain.user.Account;
import org.renvivel.ohs.p2pp.app.network.ClientServerVersionException;
import org.renvivel.ohs.p2pp.app.network.ImpersonatedUserListener;
import org.renvivel.ohs.p2pp.app.network.ServerStateListener;
import org.springframework.remoting.RemoteAccessException;
import org.springframework.remoting.httpinvoker.CommonsHttpInvokerRequestExecutor;

public class DualAuthenticationProvider implements AuthenticationProvider {

	private static final Logger LOG = Logger.getLogger(DualAuthenticationProvider.class);

	private AuthenticationProvider localAuthenticationProvider;
	private EsoAuthenticationProvider remoteAuthenticationProvider;
	private P2ppService service;
	private ServerStateListener serverStateListener;
	private ImpersonatedUserListener impersonatedUserListener;
	/**
	 * Set by whichever path ran last; setSSLCredentials and storeAuthenticationDetails read it,
	 * and getToken exposes it.
	 */
	private Authentication token;
	private Account account;
	private AccountDAO localAccountDao;;
    private CommonsHttpInvokerRequestExecutor httpInvoker;


	public DualAuthenticationProvider() {

	}

	public Authentication authenticate(Authentication encryptedAuthentication) throws AuthenticationException {
		// The rebuilt token keeps the principal and authorities; only the credentials differ.
		Authentication decryptedAuthentication = removePasswordPadding(encryptedAuthentication);

		if (LOG.isDebugEnabled()) {
			LOG.debug("Authenticating:");
			LOG.debug("UserId: " + decryptedAuthentication.getName());
		}

		try {
			authenticateRemotely(decryptedAuthentication);
			// The lookup uses the name from the token the remote provider returned, which differs
			// from the typed name when impersonation applies.
			Account accountEncrypted = service.findAccountLight(token.getName());
			storeAuthenticationDetails(accountEncrypted);
		}
		catch (UnknownHostException e) {
			LOG.warn(e.getMessage());
			// An unknown host reports the server state to the listener and falls back locally with
			// the version flag false, so an unknown local user sees the "not reachable" message.
			serverStateListener.serverReachableStateChanged(false, true);
			authenticateLocally(decryptedAuthentication, false);
		}
		catch (ClientServerVersionException e) {
			LOG.warn(e.getMessage());
			serverStateListener.serverReachableStateChanged(false, true);
			// Passing true makes the local path's unknown-user dialog ask for an upgrade instead
			// of reporting the server unreachable.
			authenticateLocally(decryptedAuthentication, true);
		}
		catch (RemoteAccessException e) {
			LOG.warn(e.getMessage());
			// Here the listener is not notified; only the local fallback runs.
			authenticateLocally(decryptedAuthentication, false);
		}
		catch (RemoteAuthenticationException e) {
			LOG.warn(e.getMessage());
			// Rejected remote credentials get no local fallback; if the remote provider threw
			// before assigning token, the value from an earlier call, or null on the first, is
			// returned.
			JOptionPane.showMessageDialog(null, "Invalid username or password.", "Authentication Failed",
					JOptionPane.ERROR_MESSAGE);
		}
		catch (Throwable e) {
			// Any other failure is only logged; this includes exceptions from findAccountLight or
			// storeAuthenticationDetails after a remote success, in which case the authenticated
			// remote token is still returned.
			LOG.error(e.getMessage(), e);
		}

		return token;
	}

	// strips whitespace and \u2122 padding characters from the password
	private Authentication removePasswordPadding(Authentication encryptedAuthentication) {
		String credientialsWithOutPadding = encryptedAuthentication.getCredentials().toString().trim();
		credientialsWithOutPadding = credientialsWithOutPadding.replaceAll("\u2122", "");
		return new UsernamePasswordAuthenticationToken(encryptedAuthentication.getPrincipal(),
				credientialsWithOutPadding, encryptedAuthentication.getAuthorities());
	}

	private boolean authenticateRemotely(Authentication authentication) throws Throwable {

		if (LOG.isDebugEnabled()) {
			LOG.debug("-> authenticateRemotely");
		}

		// EsoAuthenticationProvider returns a token built from the server's username and, under
		// impersonation, the account's stored password.
		token = remoteAuthenticationProvider.authenticate(authentication);

		if (LOG.isDebugEnabled()) {
			if (token.isAuthenticated()) {
				LOG.debug("Remote Authentication Successful:");
				LOG.debug("UserId: " + token.getName());
			}
			else {
				LOG.debug("Remote Authentication Failed");
			}
		}
		// The token must be in place before setSSLCredentials, which takes the user and password
		// from this field.
		SecurityContextHolder.getContext().setAuthentication(token);
		setSSLCredentials();
		
		String name = "";
		// Impersonation is decided from the name as typed; otherwise the listener receives an
		// empty name.
		if (EsoAuthenticatorUtils.isImpersonationRequested(authentication.getName())) {
			name = token.getName(); 
		}
		impersonatedUserListener.impersonatedUserChanged(name);

		if (LOG.isDebugEnabled()) {
			LOG.debug("<- authenticateRemotely");
		}
		return token.isAuthenticated();
	}

	private void storeAuthenticationDetails(Account accountEncrypt) throws DAOException {
		// The lookup uses the id reported by the server, so a local record is matched even if its
		// username differs.
		account = localAccountDao.getAccountById(accountEncrypt.getId());
		if (account == null) {
			account = new Account();
			account.setId(accountEncrypt.getId());
			account.setUsername(token.getName());
		}

		// the password is always refreshed, also for an existing account
		account.setPasswd(accountEncrypt.getPasswd());
		localAccountDao.saveOrUpdate(account);
	}

	private void setSSLCredentials() {

		if (LOG.isDebugEnabled()) {
			LOG.debug("-> setSSLCredentials");
		}

		String user = token.getName();
		// The password is trimmed again here, whichever provider produced the token.
		String password = token.getCredentials().toString().trim();

		HttpClient httpClient = httpInvoker.getHttpClient();
		// Preemptive mode makes Commons HttpClient send Basic credentials with the first request
		// instead of waiting for a challenge.
		httpClient.getParams().setAuthenticationPreemptive(true);

		Credentials credentials = new UsernamePasswordCredentials(user, password);

		// AuthScope.ANY applies these credentials to every host, port and realm the invoker
		// contacts.
		httpClient.getState().setCredentials(AuthScope.ANY, credentials);

		if (LOG.isDebugEnabled()) {
			LOG.debug("<- setSSLCredentials");
		}

	}

	private void authenticateLocally(Authentication authentication, boolean areVersionsIncompatible) {

		if (LOG.isDebugEnabled()) {
			LOG.debug("-> authenticateLocally");
		}

		try {
			// Authentication exceptions other than the two caught below escape this method; since
			// it runs inside authenticate's catch blocks, they also escape authenticate.
			token = localAuthenticationProvider.authenticate(authentication);
			if (LOG.isDebugEnabled()) {
				if (token.isAuthenticated()) {
					LOG.debug("Local Authentication Successful:");
					LOG.debug("UserId: " + token.getName());
				}
				else {
					LOG.debug("Local Authentication Failed.");
				}
			}
			SecurityContextHolder.getContext().setAuthentication(token);
			setSSLCredentials();
		}
		catch (UsernameNotFoundException e) {
			// An unknown local user means no earlier remote login stored one, so the dialog states
			// the remote reason rather than blaming the credentials.
			String message = areVersionsIncompatible ?
				"Your P2PP client is incompatible with the P2PP server. Please upgrade."
				: "P2PP server is not reachable";
		JOptionPane.showMessageDialog(null, message, "Authentication Failed", JOptionPane.ERROR_MESSAGE);
		}
		catch (BadCredentialsException e) {
			JOptionPane.showMessageDialog(null, "Invalid username or password.", "Authentication Failed",
					JOptionPane.ERROR_MESSAGE);
		}
		if (LOG.isDebugEnabled()) {
			LOG.debug("<- authenticateLocally");
		}
	}

	public boolean supports(Class authentication) {
		// Claims every Authentication class, so a provider manager always hands the request to
		// this provider.
		return true;
	}

	public void setLocalAuthenticationProvider(AuthenticationProvider p_LocalAuthenticationProvider) {
		this.localAuthenticationProvider = p_LocalAuthenticationProvider;
	}

	public void setLocalAccountDao(AccountDAO p_LocalAccountDao) {
		this.localAccountDao = p_LocalAccountDao;
	}

	/**
	 * @return Returns the remoteAuthenticationProvider.
	 */
	public EsoAuthenticationProvider getRemoteAuthenticationProvider() {
		return remoteAuthenticationProvider;
	}

	/**
	 * @param p_RemoteAuthenticationProvider
	 *            The remoteAuthenticationProvider to set.
	 */
	public void setRemoteAuthenticationProvider(EsoAuthenticationProvider p_RemoteAuthenticationProvider) {
		this.remoteAuthenticationProvider = p_RemoteAuthenticationProvider;
	}

	public void setP2ppService(P2ppService service) {
		this.service = service;
	}

    public void setHttpInvoker(CommonsHttpInvokerRequestExecutor httpInvoker) {
        this.httpInvoker = httpInvoker;
    }

	/**
	 * @return Returns the token.
	 */
	public Authentication getToken() {
		return token;
	}


    public void setServerStateListener(ServerStateListener serverStateListener) {
        this.serverStateListener = serverStateListener;
    }

	public void setImpersonatedUserListener(ImpersonatedUserListener impersonatedUserListener) {
		this.impersonatedUserListener = impersonatedUserListener;
	}

}
