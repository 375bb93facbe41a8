package org.renvivel.ohs.p2pp.gui.performer;

import alma.obops.perfint.Interactor;

import org.acegisecurity.Authentication;
import org.acegisecurity.concurrent.ConcurrentLoginException;
import org.apache.log4j.Logger;
import org.renvivel.ohs.dal.user.AccountDAO;
import org.renvivel.ohs.domain.user.Account;
import org.renvivel.ohs.gui.obsblock.OBMainView;
import org.renvivel.ohs.gui.performer.ActionPerformer;
import org.renvivel.ohs.gui.performer.ChangeUserInteractor;
import org.renvivel.ohs.gui.readme.ReadmeDialogue;
import org.renvivel.ohs.p2pp.gui.springrc.security.DbSwitcher;
import org.renvivel.ohs.p2pp.gui.springrc.security.RememberMeLoginCommand;
import org.springframework.context.ApplicationContext;
import org.springframework.richclient.application.Application;

/**
 * Performer that knows how to change users.
 */
public class ChangeUserActionPerformer extends ActionPerformer {

    /** A Log4j. */
    private static final Logger LOG = Logger.getLogger(ChangeUserActionPerformer.class);

    /** The login command with remember-me support. */
    private RememberMeLoginCommand loginCommand;

    /** The UserProfile initalisation performer. */
    private InitUserActionPerformer initUser;

    /** Database storage engine switcher for specific UserProfile. */
    private DbSwitcher dbSwitcher;

    /** The interactor. */
    private ChangeUserInteractor interactor;

    /** The UserProfile account data access object. */
    private AccountDAO accountDao;

    /**
     * {@inheritDoc}
     */
    public Object perform() {
        if (LOG.isDebugEnabled()) {
            LOG.debug("-> perform");
        }
        Account originalUserAccount = null;
        try {
            Authentication originalUser = interactor.getAuthentication();
            // The current account is looked up before switching so the database can be reverted if
            // the login fails.
            originalUserAccount = accountDao.find(originalUser.getName());
            // Disable all actions here
            interactor.disableAll();

            // Switch to the user account database
            dbSwitcher.switchToUserAccountDb();
            // Login runs against the user account database, so the switch has to come before it.
            loginCommand.execute();

            Authentication newUser = interactor.getAuthentication();

            // Prepare the local UserProfile database for the new user
            dbSwitcher.prepareLocalDatabaseForUser(newUser.getName());

            // Initialise UserProfile data from new UserProfile
            initUser.perform();
        } catch (ConcurrentLoginException e) {
            interactor.showError(e.getMessage());
            // originalUserAccount may still be null here if the lookup itself failed.
            revertDbChange(originalUserAccount);
        } catch (Exception e) {
            interactor.showError(e.getMessage(), e);
            revertDbChange(originalUserAccount);
        } finally {
            // Actions are disabled above and re-enabled here whatever the outcome.
            interactor.updateActions();
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("<- perform");
        }
        // Returns TRUE even when the change failed and was reverted.
        return Boolean.TRUE;

    }

    // Set previous database instance back up.
    private void revertDbChange(Account originalUserAccount) {
        // Errors while reverting are only logged, so the error already shown to the user stays the
        // one reported.
        try {
            dbSwitcher.revert(originalUserAccount);
        } catch (Exception e1) {
            LOG.error(e1, e1);
        }

    }

    /**
     * Set the LoginCommand that we use.
     * 
     * @param loginCommand
     *            The LoginCommand to set.
     */
    public void setLoginCommand(RememberMeLoginCommand loginCommand) {
        this.loginCommand = loginCommand;
    }

    /**
     * Setter for User.
     * 
     * @param initUser
     *            The User to set.
     */
    public void setInitUser(InitUserActionPerformer initUser) {
        this.initUser = initUser;
    }

    /**
     * Setter for DbSwitcher.
     * 
     * @param dbSwitcher
     *            The DbSwitcher to set.
     */
    public void setDbSwitcher(DbSwitcher dbSwitcher) {
        this.dbSwitcher = dbSwitcher;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setInteractor(Interactor interactor) {
        this.interactor = (ChangeUserInteractor) interactor;
    }

    /**
     * Setter for AccountDao.
     * 
     * @param accountDao
     *            The AccountDAO to set.
     */
    public void setAccountDao(AccountDAO accountDao) {
        this.accountDao = accountDao;
    }

	/**
	 * Can't change user while the OB View or the Readme viewer is open.
	 */
	@Override
	public boolean canPerform() {
		// Blocks the user change while the OB view or the readme window is showing.
		boolean can = true;
        ApplicationContext ctx = Application.instance()
		        .getApplicationContext();
		OBMainView obMainView = (OBMainView) ctx
		        .getBean("obViewWindow");
		// getBean returns the bean defined under that name, and the check also allows it to be
		// null.
		if (obMainView != null && obMainView.isShowing()) {
			return false;
		}
		ReadmeDialogue readmeDialogue = (ReadmeDialogue) ctx.getBean("readmeViewWindow");
		if ((readmeDialogue != null) && (readmeDialogue.isShowing())) {
			return false;
		}
		return can;
	}
}
