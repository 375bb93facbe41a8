/*
 * Repoints the shared c3p0 pool bean "localDataSource" at an H2 database in the cache directory
 * and then reinitialises LocalDB against it. switchToUserAccountDb selects the shared account
 * store. prepareLocalDatabaseForUser reads the user's account through accountDAO, switches to a
 * database named after that account's id, and saves the account again once the switch is done.
 * revert switches to a given account's database with no error mapping. The account lookup runs
 * before its own switch, so the account store must already be active, and both injected
 * collaborators must be set before any switch.
 */
package org.renvivel.ohs.p2pp.gui.springrc.security;

import com.mchange.v2.c3p0.ComboPooledDataSource;
import com.mchange.v2.resourcepool.ResourcePoolException;

import java.io.File;

import org.acegisecurity.concurrent.ConcurrentLoginException;
import org.apache.log4j.Logger;
import org.renvivel.ohs.dal.exceptions.DAOException;
import org.renvivel.ohs.dal.phase2.local.LocalDB;
import org.renvivel.ohs.dal.user.AccountDAO;
import org.renvivel.ohs.dal.utils.configuration.Configuration;
import org.renvivel.ohs.domain.user.Account;
import org.springframework.context.ApplicationContext;
import org.springframework.richclient.application.Application;

public class DbSwitcher {

    private static final Logger LOG = Logger.getLogger(DbSwitcher.class);
    /**
     * Name of the shared account store; through getLocalDbLocation it becomes the directory
     * db_obrep2 under the cache directory.
     */
    private static final String ACCOUNT_DB_NAME = "obrep2"; 
    private LocalDB localDB;
    private AccountDAO accountDAO;


    public DbSwitcher() {

    }

    /** 
     * Method switchToUserAccountDb.
     * @throws Exception
     */
    public void switchToUserAccountDb() throws Exception, ConcurrentLoginException {
        if (LOG.isDebugEnabled()) {
            LOG.debug("-> switchToUserAccountDb");
        }

        try {
            // The URL has to change before init, otherwise LocalDB would initialise against
            // whichever database the pool pointed to before.
            updateJdbcUrl(ACCOUNT_DB_NAME);
            localDB.init();
        }
        catch (Exception e) {
            LOG.error("failed to initialise the local DB", e);
            // updateJdbcUrl wraps pool failures in a RuntimeException whose cause is the original
            // exception, so a ResourcePoolException from the reset lands here and becomes a
            // ConcurrentLoginException; every other failure is wrapped in a DAOException.
            if (e.getCause() instanceof ResourcePoolException) {
                // the account DB is already in use by another user
                throw new ConcurrentLoginException("Another user is currently accessing the local account DB - please try again later.");
            }
            throw new DAOException("Failed to initialise the local data store.", e);
        }

        if (LOG.isDebugEnabled()) {
            LOG.debug("<- switchToUserAccountDb");
        }
    }

    /** 
     * Method prepareLocalDatabaseForUser.
     * @throws DAOException
     */
    public void prepareLocalDatabaseForUser(String username) throws DAOException, ConcurrentLoginException {
        if (LOG.isDebugEnabled()) {
            LOG.debug("-> prepareLocalDatabaseForUser(" + username + ")");
        }   
        try {
            Account account = accountDAO.find(username);
            // This exception is caught just below and rethrown as a DAOException, since its cause
            // is not a ResourcePoolException.
            if (account == null) {
                throw new IllegalStateException("Account not found for user id: " + username + " in the local DB.");
            }

            // The account id picks the directory: an id of 42 selects db_42 under the cache
            // directory.
            updateJdbcUrl(account.getId().toString());
            localDB.init();
            // Runs after the switch, so the account read from the account store is written through
            // the newly selected database.
            accountDAO.saveOrUpdate(account);
        }
        catch (Exception e) {
            LOG.error("failed to initialise the local DB", e);
            if (e.getCause() instanceof ResourcePoolException) {
                // the user's DB is already in use by another user
                throw new ConcurrentLoginException("Another user is currently accessing the DB for user \"" + username + "\" - please try again later.");
            }
            throw new DAOException("Failed to initialise the local data store.", e);
        }

        if (LOG.isDebugEnabled()) {
            LOG.debug("<- prepareLocalDatabaseForUser");
        }
    }

    /** 
     * Method revert.
     * @param reversionAccount
     */
    public void revert(Account reversionAccount) throws Exception {
        // Unlike the two methods above, any failure propagates unchanged to the caller.
        updateJdbcUrl(reversionAccount.getId().toString());
        localDB.init();
    }

    /** 
     * Method updateJdbcUrl.
     */
    private void updateJdbcUrl(final String accountId) {
        ApplicationContext context = Application.instance().getApplicationContext();
        ComboPooledDataSource pool = (ComboPooledDataSource) context.getBean("localDataSource");
        // With cache directory C and account id 42, the URL becomes "jdbc:h2:" followed by the
        // path C/db_42 in the platform's file-name form.
        String newUrl = "jdbc:h2:" + getLocalDbLocation(accountId);
        pool.setJdbcUrl(newUrl);
        LOG.info("Connecting to local DB " + newUrl);
        
        try {
            pool.getNumBusyConnectionsAllUsers();
            // c3p0's hardReset discards all pooled and checked-out connections, so later
            // connections are opened with the new URL; any failure here is rethrown with its cause
            // kept for the callers' ResourcePoolException check.
            pool.hardReset();
        }
        catch (Exception e) {
            LOG.error("failed to reset connection to the local DB as \"" + accountId + "\"", e);
            throw new RuntimeException("connecting to local DB failed", e);
        }
    }
    
    static String getLocalDbLocation(final String accountId) {
        // The CACHE.DIRECTORY parameter is read again on every call rather than cached.
        String cacheDir = Configuration.getStringParam("CACHE.DIRECTORY").getValue();
        File dbDir = new File(cacheDir, "db_" + accountId);
        return dbDir.toString();
    }

    public void setAccountDAO(AccountDAO accountDAO) {
        this.accountDAO = accountDAO;
    }

    public void setLocalDB(LocalDB localDB) {
        this.localDB = localDB;
    }

}
