/*
 * Hooks application-specific behaviour into the rich client's lifecycle callbacks. Before startup
 * it initialises the configuration and the local database, and closes the application if that
 * fails. Once commands exist it runs the login and binds copy, cut and paste accelerators. After
 * startup an authenticated user gets a prepared local database and the "initUserCommand". Closing
 * asks for confirmation only while authenticated. The login, post-startup and close steps all read
 * the current authentication from the shared ApplicationSecurityManager service.
 */
package org.renvivel.ohs.p2pp.gui.springrc;

import com.mchange.v2.resourcepool.ResourcePoolException;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.io.IOException;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

import org.acegisecurity.Authentication;
import org.acegisecurity.AuthenticationException;
import org.apache.commons.logging.LogFactory;
import org.apache.log4j.Logger;
import org.renvivel.ohs.core.gui.ApplicationUtilities;
import org.renvivel.ohs.dal.phase2.local.LocalDB;
import org.renvivel.ohs.dal.utils.configuration.Configuration;
import org.renvivel.ohs.gui.UiUtils;
import org.renvivel.ohs.p2pp.app.P2PPApplicationDescriptor;
import org.renvivel.ohs.p2pp.app.P2PPConfiguration;
import org.renvivel.ohs.p2pp.gui.ChangeFontSize;
import org.renvivel.ohs.p2pp.gui.springrc.security.DbSwitcher;
import org.springframework.context.MessageSourceResolvable;
import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.richclient.application.Application;
import org.springframework.richclient.application.ApplicationServicesLocator;
import org.springframework.richclient.application.ApplicationWindow;
import org.springframework.richclient.application.config.ApplicationLifecycleAdvisor;
import org.springframework.richclient.application.config.ApplicationWindowConfigurer;
import org.springframework.richclient.application.config.DefaultApplicationLifecycleAdvisor;
import org.springframework.richclient.application.statusbar.StatusBar;
import org.springframework.richclient.command.ActionCommand;
import org.springframework.richclient.command.config.CommandButtonLabelInfo;
import org.springframework.richclient.core.DefaultMessage;
import org.springframework.richclient.core.LabelInfo;
import org.springframework.richclient.core.Message;
import org.springframework.richclient.core.Severity;
import org.springframework.richclient.exceptionhandling.DefaultRegisterableExceptionHandler;
import org.springframework.richclient.exceptionhandling.RegisterableExceptionHandler;
import org.springframework.richclient.security.ApplicationSecurityManager;
import org.springframework.richclient.security.LoginCommand;
import org.springframework.util.StringUtils;

public class P2PPLifecycleAdvisor extends DefaultApplicationLifecycleAdvisor {

	private static final Logger LOG =  Logger.getLogger(P2PPLifecycleAdvisor.class);

	/**
	 * Injected through the setter and only returned by the getter; nothing in this class reads it.
	 */
	private StatusBar statusBar;

	/**
	 * Injected; must be set before onPreStartup, which calls init on it.
	 */
	private LocalDB localDB;

	/**
	 * Injected; onCommandsCreated executes it, so it must be set before the first window's
	 * commands are created.
	 */
	private LoginCommand loginCommand;

	/**
	 * Injected; used in onPostStartup to prepare the local database for the logged-in user.
	 */
	private DbSwitcher dbSwitcher;
	/**
	 * @see org.springframework.richclient.application.config.ApplicationLifecycleAdvisor#onPreWindowOpen(org.springframework.richclient.application.config.ApplicationWindowConfigurer)
	 */
	@Override
	public void onPreWindowOpen(final ApplicationWindowConfigurer configurer) {
		if (LOG.isDebugEnabled()) {
			LOG.debug("-> onPreWindowOpen");
		}
		super.onPreWindowOpen(configurer);
		if (LOG.isDebugEnabled()) {
			LOG.debug("<- onPreWindowOpen");
		}
	}

	/**
	 * Called after the actions have been configured, but before the window
	 * controls are created.
	 * 
	 * @param window the application window being configured.
	 */
	public void onCommandsCreated(final ApplicationWindow window) {
		if (LOG.isDebugEnabled()) {
			LOG.debug("-> onCommandsCreated(" + window.getNumber() + ")");
		}
		// Set before the login runs, so the login dialog uses the changed Enter-key behaviour.
		ApplicationUtilities.setEnterTriggersFocussedComponent();
		// Blocks here until the login command returns; the accelerators are bound afterwards.
		performLogin();

		// add menu shortcut + C,X,V
		bindAcceleratorToMenu(window, "copyCommandMenu", "Copy",
				KeyEvent.VK_C);
		bindAcceleratorToMenu(window, "cutCommandMenu", "Cut",
				KeyEvent.VK_X);
		bindAcceleratorToMenu(window, "pasteCommandMenu", "Paste",
				KeyEvent.VK_V);

		if (LOG.isDebugEnabled()) {
			LOG.debug("<- onCommandsCreated");
		}
	}

	private JFrame getTopFrame(){
		// Returns the active window's frame, used as the parent for confirmation and error
		// dialogs.
		return Application.instance().getActiveWindow().getControl();
	}
	/**
	 * Runs the login command with an invisible frame as root frame for its dialogs.
	 */
	private void performLogin(){
		String applicationName = P2PPApplicationDescriptor.getAppName();
		JFrame frame = new JFrame(applicationName+" login");
		frame.setName("P2PPFrame");
		frame.setIconImage(Toolkit.getDefaultToolkit().createImage(this.getClass().getClassLoader().getResource("images" + "/icons/eso-icon-16.gif")));
		// A 0x0, undecorated frame placed off-screen stays invisible to the user but is a real,
		// visible owner.
		frame.setLocation(10000,10000);//somewhere very far
		frame.setUndecorated(true);
		frame.setSize(0,0);
		frame.setVisible(true);
		// JOptionPane dialogs opened during the login use this frame as their default parent, so
		// they get its title and icon.
		JOptionPane.setRootFrame(frame);
		loginCommand.execute();	
		// The frame is disposed only after execute returns; the root frame set above is not reset
		// here.
		frame.dispose();
		frame = null;
	}

	/**
	 * Binds an Accelerator to an Menu
	 * 
	 * @param window
	 * @param commandName
	 * @param label
	 * @param acceleratorKey
	 */
	private void bindAcceleratorToMenu(final ApplicationWindow window,
			final String commandName, final String label,
			final int acceleratorKey) {

		ActionCommand command = (ActionCommand) window.getCommandManager()
		.getCommand(commandName, ActionCommand.class);

		// The platform's menu shortcut modifier is combined with the key, for example VK_C giving
		// the usual copy shortcut.
		KeyStroke accelerator = KeyStroke.getKeyStroke(acceleratorKey, Toolkit
				.getDefaultToolkit().getMenuShortcutKeyMask());

		LabelInfo labelInfo = new LabelInfo(label, 1);

		CommandButtonLabelInfo info = new CommandButtonLabelInfo(labelInfo,
				accelerator);

		// Replaces the command's label with the given text together with the accelerator.
		command.setLabel(info);

	}

	/**
	 * Called after the window controls are created, but before the window is
	 * opened.
	 * 
	 * @param window the application window being configured.
	 */
	public void onWindowCreated(final ApplicationWindow window) {
		if (LOG.isDebugEnabled()) {
			LOG.debug("-> onWindowCreated(" + window.getNumber() + ")");
		}

		// Fixed position (20,20) and size 1024x768, applied before the window is opened.
		window.getControl().setLocation(20, 20);
		window.getControl().setSize(1024, 768);

		if (LOG.isDebugEnabled()) {
			LOG.debug("<- onWindowCreated");
		}
	}

	/**
	 * Called after the window is opened.
	 * 
	 * @param window the opened application window.
	 */
	public void onWindowOpened(final ApplicationWindow window) {
		if (LOG.isInfoEnabled()) {
			LOG.info("onWindowOpened( windowNumber=" + window.getNumber() + " )");
		}
		// View > Font changes the fonts of the registered windows
		ChangeFontSize.registerFrame(window.getControl());
	}

	/**
	 * Called before a window is closed. If a user is logged in, asks for
	 * confirmation before exiting.
	 * 
	 * @param window the application window being closed.
	 * 
	 * @return <code>true</code> if the window can be closed; <code>false</code>
	 * otherwise.
	 */
	public boolean onPreWindowClose(final ApplicationWindow window) {
		if (LOG.isInfoEnabled()) {
			LOG.info("onPreWindowClose( windowNumber=" + window.getNumber() + " )");
		}  
		// Without an authenticated user the window closes with no prompt.
		Boolean res = true;
		if(getAuthenticationToken() != null && getAuthenticationToken().isAuthenticated()){
			res = UiUtils.confirmYesNo(getTopFrame(), "Are you sure you would like to exit?");
		} 
		return res;
	}

	/**
	 * Called after the application <code>Lifecycle</code> has been started.
	 * If the user is logged in, the local database is prepared for that user
	 * and the user initialisation command is executed.
	 */
	@Override
	public void onPostStartup() {
		if (LOG.isDebugEnabled())LOG.debug("-> onPostStartup");
		try {
			ApplicationWindow window = getApplication().getActiveWindow();
			Authentication authentication = getAuthenticationToken();
			// Only an authenticated user gets a prepared local database and the user
			// initialisation command; that command must exist in the window's command manager.
			if(authentication.isAuthenticated()){
				dbSwitcher.prepareLocalDatabaseForUser(authentication.getName());
				ActionCommand command = (ActionCommand)window.getCommandManager().getCommand("initUserCommand");
				command.execute();
			}
		} catch (Exception e) {
			UiUtils.displayErrorMessage(getTopFrame(), e.getMessage(), e);
		}
		if (LOG.isDebugEnabled())LOG.debug("<- onPostStartup");
	}

	/**
	 * Reads the current authentication from the security manager service; the result is null when
	 * nobody has logged in.
	 */
	private Authentication getAuthenticationToken(){
		ApplicationSecurityManager sm = (ApplicationSecurityManager)
		Application.services().getService(ApplicationSecurityManager.class);
		return sm.getAuthentication();
	}

	@Override
	public void onPreStartup() {
		if (LOG.isDebugEnabled())LOG.debug("-> onPreStartup");
		try {

			// The configuration is initialised before the local database, in that order.
			initConfigs();
			localDB.init();

		} catch (Exception e) {
			LOG.error("failed to initialise the configuraton",e);
			// Only the direct cause is checked: a c3p0 ResourcePoolException is reported as the
			// local accounts DB being in use, and anything else gets the generic error dialog.
			if(e.getCause() instanceof ResourcePoolException){
				JOptionPane.showMessageDialog(null,
						"Another user is currently accessing the local accounts DB. - please try again later.","Failed to Start P2PP",JOptionPane.ERROR_MESSAGE);
			}else{
				UiUtils.displayErrorMessage((JFrame)null, "Failed to start P2PP", e);
			}
			// Any startup failure shuts the application down after the message is shown.
			getApplication().close();
		}
		if (LOG.isDebugEnabled())LOG.debug("<- onPreStartup");
	}

	private void initConfigs() throws IOException {
		Configuration.init(new P2PPConfiguration());
	}

	/**
	 * @return Returns the statusBar.
	 */
	public StatusBar getStatusBar() {
		return statusBar;
	}

	/**
	 * @param statusBar
	 *          The statusBar to set.
	 */
	public void setStatusBar(final StatusBar statusBar) {
		this.statusBar = statusBar;
	}

	/**
	 * @param localDB the localDB to set
	 */
	public void setLocalDB(LocalDB localDB) {
		this.localDB = localDB;
	}

	public void setLoginCommand(LoginCommand loginCommand){
		this.loginCommand = loginCommand;
	}

	/**
	 * Returns a new handler on each call. Messages are resolved in order: through the message
	 * source for MessageSourceResolvable exceptions, then the localized message, then the
	 * "applicationDialog.defaultException" key with a built-in fallback when the text is blank.
	 */
	public RegisterableExceptionHandler getRegisterableExceptionHandler() {
		return new DefaultRegisterableExceptionHandler(){

			public void uncaughtException(Thread thread, Throwable throwable) {
				if (!(throwable instanceof AuthenticationException)){
					// authentication failures are not logged as errors here
					LogFactory.getLog(ApplicationLifecycleAdvisor.class).error(throwable.getMessage(), throwable);
				}
				String exceptionMessage;

				if (throwable instanceof MessageSourceResolvable) {
					MessageSourceAccessor messageSourceAccessor = (MessageSourceAccessor) ApplicationServicesLocator.services().getService(
							MessageSourceAccessor.class);
					exceptionMessage = messageSourceAccessor.getMessage((MessageSourceResolvable) throwable);

				} else {
					exceptionMessage = throwable.getLocalizedMessage();
				}
				if (!StringUtils.hasText(exceptionMessage)) {
					String defaultMessage = "An application exception occurred.\nPlease contact your administrator.";
					MessageSourceAccessor messageSourceAccessor = (MessageSourceAccessor) ApplicationServicesLocator.services().getService(
							MessageSourceAccessor.class);
					exceptionMessage = messageSourceAccessor.getMessage("applicationDialog.defaultException", defaultMessage);
				}

				// The resolved text is logged with the throwable and shown in an error dialog over
				// the active window.
				Message message = new DefaultMessage(exceptionMessage, Severity.ERROR);
				LOG.error(message.getMessage(), throwable);
				UiUtils.displayErrorMessage(getTopFrame(),message.getMessage(), throwable);	 
			}
		};
	}

	public void setDbSwitcher(DbSwitcher dbSwitcher) {
		this.dbSwitcher = dbSwitcher;
	}

}
