package org.renvivel.ohs.vot;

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
import org.renvivel.ohs.vot.ccs.ScheduleServer;
import org.renvivel.ohs.vot.springrc.security.DbSwitcher;
import org.renvivel.vlt.base.Ccs.CcsException;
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

/**
 * This is a simple application lifecycle advisor for the applicaton based     
 * on the descriptor in this package.
 *
 */
public class VOTLifecycleAdvisor extends DefaultApplicationLifecycleAdvisor {

    /**
     * Logger for this class.
     */
    private static final Logger LOG =
        Logger.getLogger(VOTLifecycleAdvisor.class);

    /**
     * The status bar component.
     */
    private StatusBar statusBar;

    /**
     * The schedule server.
     */
    private ScheduleServer scheduleServer;

    /**
     * The local database.
     */
    private LocalDB localDB;

    /**
     * The login command.
     */
    private LoginCommand loginCommand;

    /**
     * The database switcher.
     */
    private DbSwitcher dbSwitcher;

    /**
     * Specifies the schedule server.
     *
     * @param newScheduleServer
     *            The schedule server.
     */
    public void setScheduleServer(final ScheduleServer newScheduleServer) {

        if (LOG.isDebugEnabled()) {
            LOG.debug("-> setScheduleServer");
        }

        this.scheduleServer = newScheduleServer;

        if (LOG.isDebugEnabled()) {
            LOG.debug("<- setScheduleServer");
        }
    }
    
    /**
     * This method is called before windows are created.
     */
    @Override
    public void onPreWindowOpen(ApplicationWindowConfigurer configurer) {
        
        if (LOG.isDebugEnabled()) {
            LOG.debug("-> onPreWindowOpen");
        } // end if
        
        super.onPreWindowOpen(configurer);
        
        if (LOG.isDebugEnabled()) {
            LOG.debug("<- onPreWindowOpen");
        } // end if
    }

    /**
     * This method is called after all application commands have been created.  
     */
    @Override
    public void onCommandsCreated(ApplicationWindow window) {

        if (LOG.isDebugEnabled()) {
            LOG.debug("-> onCommandsCreated(" + window.getNumber() + ")");
        } // end if
        
        // make the enter key trigger the focussed component
        ApplicationUtilities.setEnterTriggersFocussedComponent();

        // The login runs here, after commands exist and before accelerators are bound, so the
        // dialog appears before the main window is usable.
        performLogin();
        
        // initialise any necessary accelerators
        bindAcceleratorToMenu(window,  "copyCommandMenu",  "Copy",  KeyEvent.VK_C);
        bindAcceleratorToMenu(window,  "cutCommandMenu",  "Cut",  KeyEvent.VK_X);
        bindAcceleratorToMenu(window,  "pasteCommandMenu",  "Paste",  KeyEvent.VK_V);
        bindAcceleratorToMenu(window,  "saveOBAcceptedCommandMenu",  "Save OBs with status (+)Accepted",  KeyEvent.VK_S);
        
        if (LOG.isDebugEnabled()) {
            LOG.debug("<- onCommandsCreated");
        } // end if
    }
    
    private JFrame getTopFrame() {
        return Application.instance().getActiveWindow().getControl();
    }
    
    private void performLogin() {
        
        String applicationName = VOTApplicationDescriptor.getAppName();
        
        // A tiny undecorated frame placed far off screen acts as the owner of the login dialog,
        // giving it a taskbar entry and icon without a visible window.
        JFrame frame = new JFrame(applicationName+" login");      
        frame.setIconImage(Toolkit.getDefaultToolkit().createImage(getClass().getClassLoader().getResource("images/icons/eso-icon-16.gif")));      
        frame.setLocation(10000, 10000);
        frame.setUndecorated(true);
        frame.setSize(0, 0);
        frame.setVisible(true);        
        // Dialogs shown through JOptionPane without an explicit parent use this frame as their
        // root for the duration of the login.
        JOptionPane.setRootFrame(frame);
 
        // Execution blocks here until the login dialog closes, so disposing the frame afterwards
        // cannot tear down an open dialog.
        loginCommand.execute();

        frame.dispose();
        frame = null;    
    }
    
    private void bindAcceleratorToMenu(ApplicationWindow window, String commandName, String label, int acceleratorKey) {
        
        // Throws ClassCastException or NullPointerException if no ActionCommand with this name is
        // registered, which aborts the remaining bindings.
        ActionCommand command = (ActionCommand)window.getCommandManager().getCommand(commandName, ActionCommand.class);
        // Uses the platform menu shortcut modifier, so VK_C becomes Ctrl+C on most systems and
        // Command+C where that is the menu key.
        KeyStroke accelerator = KeyStroke.getKeyStroke(acceleratorKey, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
        // The label replaces any configured label; the 1 is the mnemonic index into the label
        // text.
        LabelInfo labelInfo = new LabelInfo(label, 1);
        CommandButtonLabelInfo info = new CommandButtonLabelInfo(labelInfo,accelerator);
        command.setLabel(info);
    }
   
    /**
     * This method is called after the given window is created. Override if you
     * want to alter the window definition.
     *
     * @param window
     *            The opened Window.
     */
    @Override
    public void onWindowCreated(final ApplicationWindow window) {

        if (LOG.isDebugEnabled()) {
            LOG.debug("-> onWindowCreated(" + window.getNumber() + ")");
        }

        // place the window near the top left corner
        window.getControl().setLocation(20, 20);
        window.getControl().setSize(1024, 768);

        if (LOG.isDebugEnabled()) {
            LOG.debug("<- onWindowCreated");
        }
    }

    /**
     * This method is called after the given window is opened. Override if you
     * want to respond.
     *
     * @param window
     *            The window that has been opened.
     */
    @Override
    public void onWindowOpened(final ApplicationWindow window) {

        if (LOG.isInfoEnabled()) {
            LOG.info("onWindowOpened( windowNumber=" + window.getNumber()
                + " )");
        }
    }

    /**
     * This method is called before the given window is closed. Override if you
     * want to respond.
     *
     * @param window
     *            The window that will been closed.
     * @return Whether the window may be closed.
     */
    @Override
    public boolean onPreWindowClose(final ApplicationWindow window) {

        if (LOG.isInfoEnabled()) {
            LOG.info("onPreWindowClose( windowNumber=" + window.getNumber()
                + " )");
        }

        // A window may always close when no user is authenticated; the exit confirmation is only
        // asked of a logged-in user.
        Boolean res  = true;
            
        // Assumes the security manager always returns a non-null authentication; a null here
        // throws before the window can close.
        if (getAuthenticationToken().isAuthenticated()) {
            
            res = UiUtils.confirmYesNo(getTopFrame(), "Are you sure you would like to exit?");
        }
        
        return res;
    }

    /**
     * Method used to initialise or load anything after the application GUI has
     * been initialized.
     */
    @Override
    public void onPostStartup() {

        if (LOG.isDebugEnabled()) {
            LOG.debug("-> onPostStartup");
        }

        try {
            
            ApplicationWindow window = getApplication().getActiveWindow();
            Authentication authentication = getAuthenticationToken();
            
            // Everything below, including the local database switch and BOB connection, is skipped
            // when the login did not authenticate.
            if (authentication.isAuthenticated()) {
     
                // prepare the local database for the authenticated user
                dbSwitcher.prepareLocalDatabaseForUser(authentication.getName());
    
                ActionCommand command =  (ActionCommand)window.getCommandManager().getCommand("initUserCommand");
    
                command.execute();
                
                boolean ccsConnectionEstablished = false;
                
                boolean ccsEnabled =
                    Configuration.getBooleanParam("CCSENABLED").getValue();
                String serverName = 
                    Configuration.getStringParam("CCSSERVERNAME").getValue();
    
                if (LOG.isDebugEnabled()) {
                    LOG.debug("ccsServerEnabled: " + ccsEnabled
                        + ", serverName: " + serverName);
                }
    
                // BOB is started only when both the enable flag is set and a server name is
                // configured; otherwise the status shows disconnected.
                if (ccsEnabled && serverName != null) {
                    ccsConnectionEstablished = startBob(serverName);
                }
                
                statusBar.setMessage(ccsConnectionEstablished ? "bob connected" : "bob disconnected");
            }
        } catch (Exception e) {
            // Any failure in the startup sequence is shown to the user but does not close the
            // application.
            UiUtils.displayErrorMessage(getTopFrame(), e.getMessage(), e);
        }

        if (LOG.isDebugEnabled()) {
            LOG.debug("<- onPostStartup");
        }
    }
    
    /**
     * @return The current authentication token.
     */
    private Authentication getAuthenticationToken() {
        
        ApplicationSecurityManager sm = (ApplicationSecurityManager)Application.services().getService(ApplicationSecurityManager.class);
        return sm.getAuthentication();        
    }
    
    /**
     * Starts BOB.
     *
     * @param serverName
     *            The name of the CCS server.
     * @return <code>true</code> if successfully started.
     */
    private boolean startBob(final String serverName) {
        
        boolean ccsConnectionEstablished = false;
        
        try {
            if (LOG.isDebugEnabled()) {
                LOG.debug("starting BOB");
            }

            // the schedule server controls the BOB functionality
            scheduleServer.start(serverName);
            ccsConnectionEstablished = true;
        }
        catch (CcsException ccse) {
            LOG.error("Access to BOB is not available: ", ccse);
            // CCS failures get the schedule server's own message; any other throwable gets a
            // generic dialog.
            scheduleServer.showCcsInitFailureErrMsg(ccse);
        } catch (Throwable e) {
            LOG.error("Access to BOB is not available: ", e);
            UiUtils.displayErrorMessage(getTopFrame(), "Could not connect to BOB");
        }

        return ccsConnectionEstablished;
    }

    /**
     * Method to initialise or load anything before the application GUI has been
     * initialized.
     */
    @Override
    public void onPreStartup() {

        if (LOG.isDebugEnabled()) {
            LOG.debug("-> onPreStartup");
        }

        try {

            // Configuration must be initialised before the local database, and before later steps
            // that read CCSENABLED and CCSSERVERNAME.
            initConfigs();
            localDB.init();

        } catch (Exception e) {

            LOG.error("failed to initialise the configuraton", e);
            // Only a cause of ResourcePoolException gets the "another user" message; a wrapped
            // deeper cause falls through to the generic error.
            if (e.getCause() instanceof ResourcePoolException) {
                JOptionPane.showMessageDialog(null, "Another user is currently accessing the local accounts DB. - please try again later.", "Failed to Start VOT", JOptionPane.ERROR_MESSAGE);                
            }
            else {
                // No main window exists yet at this stage, so the dialog has no parent frame.
                UiUtils.displayErrorMessage((JFrame)null, "Failed to start VOT", e);
            }
            // close down the application
            getApplication().close();
        }

        if (LOG.isDebugEnabled()) {
            LOG.debug("<- onPreStartup");
        }
    }

    /**
     * Initializes the configuration subsystem.
     *
     * @throws IOException if there was an error reading the configration properties
     */
    private void initConfigs() throws IOException {

        // (re)initialise the configuration
        Configuration.init(new VOTConfiguration());
    }

    /**
     * @return the statusbar.
     */
    public StatusBar getStatusBar() {
        return statusBar;
    }

    /**
     * @param newStatusBar
     *            the statusbar to set.
     */
    public void setStatusBar(final StatusBar newStatusBar) {
        this.statusBar = newStatusBar;
    }


    /**
     * Set the localDB
     *
     * @param newDB LocalDB
     */
    public void setLocalDB(final LocalDB newDB) {
        this.localDB = newDB;
    }


    /**
     * Set the loginCommand
     *
     * @param command LoginCommand
     */
    public void setLoginCommand(final LoginCommand command) {
        this.loginCommand = command;
    }
    
    /**
     * This is a method for registering a custom exception handler to be used to
     * handle uncaught exceptions thrown from any event-dispatching thread.
     *
     * @return the custom exception handler.
     */
    @Override
    public RegisterableExceptionHandler getRegisterableExceptionHandler() {
    	
        return new DefaultRegisterableExceptionHandler() {
            
            public void uncaughtException(Thread thread, Throwable throwable) {
            	
                // Authentication failures are not logged here at error level; every throwable is
                // still logged and shown below.
                if (!(throwable instanceof AuthenticationException)) {                                                                                                	
                	LogFactory.getLog(ApplicationLifecycleAdvisor.class).error(throwable.getMessage(), throwable);
                }
                
                String exceptionMessage;
                // Exceptions that carry message codes are resolved through the message source
                // instead of using their raw text.
                if (throwable instanceof MessageSourceResolvable) {
                    exceptionMessage = ((MessageSourceAccessor) ApplicationServicesLocator.services().getService(
                            MessageSourceAccessor.class)).getMessage((MessageSourceResolvable)throwable);
                }
                else {
                    exceptionMessage = throwable.getLocalizedMessage();
                }
                // An empty or whitespace-only message is replaced by the
                // applicationDialog.defaultException text, falling back to the literal default.
                if (!StringUtils.hasText(exceptionMessage)) {
                    String defaultMessage = "An application exception occurred.\nPlease contact your administrator.";
                    exceptionMessage = ((MessageSourceAccessor) ApplicationServicesLocator.services()
                            .getService(MessageSourceAccessor.class)).getMessage("applicationDialog.defaultException",
                            defaultMessage);
                }
                
                Message message = new DefaultMessage(exceptionMessage, Severity.ERROR);
                LOG.error(message.getMessage(), throwable);
                UiUtils.displayErrorMessage(getTopFrame(), message.getMessage(), throwable);
            }
        };
    }

    /**
     * @param newDbSwitcher The database switcher.
     */
    public void setDbSwitcher(final DbSwitcher newDbSwitcher) {
        this.dbSwitcher = newDbSwitcher;
    }    
}
