/*
 * Adds an optional remember-me step to the Spring Rich Client login command. When the REMEMBERME
 * setting is true, the login form is built with that flag and the default username is the cookie
 * file's last-used entry. After a successful login, the user is asked whether to store the
 * credentials if the stored password is missing or different. The check compares the form values
 * with the security manager's current Authentication and also accepts the "user+impersonee" form.
 * The "checkOutDbb" panel is hidden before the login dialog runs.
 */
package org.renvivel.ohs.p2pp.gui.springrc.security;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.acegisecurity.Authentication;
import org.apache.log4j.Logger;
import org.renvivel.ohs.dal.utils.configuration.Configuration;
import org.renvivel.ohs.gui.interactor.DbbInteractor;
import org.springframework.richclient.application.Application;
import org.springframework.richclient.security.ApplicationSecurityManager;
import org.springframework.richclient.security.LoginCommand;
import org.springframework.richclient.security.LoginForm;

public class RememberMeLoginCommand extends LoginCommand {

	private static final Logger LOG = Logger
			.getLogger(RememberMeLoginCommand.class);

	/**
	 * A null value means the setting has not been read yet. After the first read it is cached for
	 * the life of this command.
	 */
	private Boolean rememberMeEnabled;

	private RememberMeCookieFile cookieFile;

	private String lastUsedUsername;

	private LoginForm loginForm;

	private boolean isRememberMeEnabled()
	{
		if (rememberMeEnabled == null)
			rememberMeEnabled = Configuration.getBooleanParam("REMEMBERME").getValue();
		return rememberMeEnabled;
	}

	private RememberMeCookieFile getCookieFile()
	{
		// When remember-me is enabled, every call builds a new instance, so the file is read fresh
		// each time. When it is disabled, the field is never assigned and stays null.
		if (isRememberMeEnabled())
			cookieFile = new RememberMeCookieFile();
		return cookieFile;
	}

	/**
	 * Determines the user name that should initially be used as a default to
	 * authenticate.
	 *
	 * @return the default user name
	 */
	public String getDefaultUserName() {
		// The default username is worked out once, then cached. The fallback to "" means this
		// never returns null.
		if (lastUsedUsername == null && isRememberMeEnabled() && getCookieFile() != null) 
			lastUsedUsername = getCookieFile().getLastUsedUsername();
		if (lastUsedUsername == null) 
			lastUsedUsername = "";
		return lastUsedUsername;
	}


	@Override
	protected LoginForm createLoginForm()
	{	
		// The form is kept so that postLogin can read the entered username and password.
		loginForm = new P2PPLoginForm(isRememberMeEnabled());
		return loginForm;
	}

	@Override
	protected void doExecuteCommand()
	{
		if (LOG.isDebugEnabled())
		{
			LOG.debug("-> doExecuteCommand");
		}
		DbbInteractor dbbInteractor = getDbbInteractor();
		// Before doing any login, we make sure dbb panel is hidden
		if (dbbInteractor.getComponent().isVisible())
		{
			dbbInteractor.getComponent().setVisible(false);
		}

		super.doExecuteCommand();

		if (LOG.isDebugEnabled())
		{
			LOG.debug("<- doExecuteCommand");
		}
	}

	private DbbInteractor getDbbInteractor()
	{
		Application.instance().getApplicationContext().getBean("jFrameDbb");
		DbbInteractor dbbInteractor = (DbbInteractor)Application
				.instance().getApplicationContext()
				.getBean("checkOutDbb");
		return dbbInteractor;
	}

	@Override
	protected void postLogin()
	{
		if (LOG.isDebugEnabled())
			LOG.debug("-> postLogin");
		// Values are read straight from the form, before any trimming.
		String username = (String) loginForm.getValueModel("username").getValue();
		String password = (String) loginForm.getValueModel("password").getValue();
		boolean authSucceed = isAuthenticatedUser(username, password);
		// remember me is enabled. 
		// prompt the user if needed
		// user want to remember
		if (isRememberMeEnabled() && authSucceed)
		{
			boolean cache = false;
			String existingCachedPassword = getCookieFile().getPasswordFor(username);
			// Both sides are trimmed because getPasswordFor pads stored passwords to 16
			// characters.
			if (existingCachedPassword == null || 
					!existingCachedPassword.toString().trim().equals(password.trim()))
			{
				JDialog rememberMeDialog = getDialog().getDialog();
				rememberMeDialog.setName("rememberMeDlg");

				int selection = JOptionPane
						.showConfirmDialog(
								rememberMeDialog,
								"Do you want P2PP to remember this username and password?"
								+ "\n\nAlthough this is more convenient, it is " 
								+ "a major security risk in an\n"
								+ "environment where other users have access to this instance of P2PP.",
								"Remember-Me",
								JOptionPane.YES_NO_CANCEL_OPTION,
								JOptionPane.QUESTION_MESSAGE);
				// No, Cancel and closing the dialog all leave cache false.
				cache = selection == JOptionPane.YES_OPTION;
			}

			// When the stored password already matches, no prompt is shown and cache stays false,
			// so the file is not rewritten.
			if (cache)
			{
				getCookieFile().updateUsernamePassword(username, password);
			}
		}
		if (LOG.isDebugEnabled())
			LOG.debug("<- postLogin");
	}

	private boolean isAuthenticatedUser(String username, String password) {
		ApplicationSecurityManager sm = (ApplicationSecurityManager) Application
				.services().getService(ApplicationSecurityManager.class);
		Authentication auth = sm.getAuthentication();
		String authUser = auth.getName();
		String authPass = auth.getCredentials().toString().trim();
		String impersonee = getImpersonee(username);
		// && binds tighter than ||. The check passes when both username and password match, or
		// when the impersonee equals the authenticated name; for example "alice+bob" passes when
		// the authenticated name is "bob".
		if (username.equals(authUser) && password.equals(authPass)
				|| impersonee.equals(authUser)) 
			return true;		
		return false;
	}

	public boolean isClearPasswordOnFailure() { 
        // Always reports that the password should not be cleared after a failed login.
        return false; 
    } 
	
	/**
	 * Returns the text after the first '+', so "alice+bob" gives "bob", or "" when there is no
	 * '+'.
	 */
	private String getImpersonee(String userString){
		String impersonee="";
		StringBuffer sequence = new StringBuffer();
		sequence.append('+');	
		if(userString.contains(sequence)){
			String [] usernameAndImpersonee = userString.split("\\+");
			String selectedUsername = usernameAndImpersonee[0];
			impersonee=usernameAndImpersonee[1];
		}
		return impersonee;
	}
}
