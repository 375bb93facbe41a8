/*
 * Points the pooled H2 data source at a per-account database and reinitialises the local DB on it.
 * Each switch first calls updateJdbcUrl, which sets the URL on the "localDataSource" c3p0 pool and
 * hard-resets the pool, and then calls localDB.init(). The shared database uses the name "obrep2",
 * while a user's database uses the id of the account found by username. When a failure's direct
 * cause is a c3p0 ResourcePoolException, it becomes a ConcurrentLoginException; other failures
 * become a DAOException. revert does the same switch but lets its exceptions through unchanged.
 */
package org.renvivel.ohs.vot.springrc.security;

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

/**
 * Class used to reinitialise the local DB when the user switches accounts.
 * As there is one DB per account.
 */
public class DbSwitcher {

  private static final Logger LOG = Logger.getLogger( DbSwitcher.class );

  /**
   * Used in place of an account id, so the shared database file is named db_obrep2 in the cache
   * directory.
   */
  private static final String ACCOUNT_DB_NAME = "obrep2";
  
  private LocalDB localDB;
  private AccountDAO accountDAO;
  
  public DbSwitcher() {
    super();
  }
  
  

  /**
   * Switch to generic account-level H2 database.
   * 
   * @throws DAOException
   * @throws ConcurrentLoginException 
   */
  public void switchToUserAccountDb() throws Exception, ConcurrentLoginException {

    if ( LOG.isDebugEnabled() ) { LOG.debug( "-> switchToUserAccountDb" ); }

    try {
      // The URL must change before init so that init runs against the newly selected database.
      updateJdbcUrl( ACCOUNT_DB_NAME );
      localDB.init();
    } 
    catch ( Exception e ) {
      LOG.error("failed to initialise the local DB", e);
      // Only the direct cause is checked, so a ResourcePoolException wrapped by updateJdbcUrl's
      // RuntimeException is reported as a concurrent login.
      if (e.getCause() instanceof ResourcePoolException) {
        throw new ConcurrentLoginException("Another user is currently accessing the local account DB - please try again later.");
      }
      
      throw new DAOException( "Failed to initialise the local data store.", e );  
    }
    
    if ( LOG.isDebugEnabled() ) { LOG.debug( "<- switchToUserAccountDb" ); }
  }
  
  
  public void prepareLocalDatabaseForUser(String username) throws DAOException, ConcurrentLoginException {

    if ( LOG.isDebugEnabled() ) { LOG.debug( "-> prepareLocalDatabaseForUser(" + username + ")" ); }

    try {
      
      // The account is read from the database in use before the switch.
      final Account account = accountDAO.find( username );
      
      if (account == null) {
        // A missing account throws here and is turned into a DAOException below, because its cause
        // is null.
        throw new IllegalStateException( "Account not found for user id: " + username + " in the local DB." );
      }
      
      updateJdbcUrl( account.getId().toString() );
      // After init on the user's own database, the account read from the previous database is
      // written into it.
      localDB.init();
      
      // Save the account details back to the local db.
      accountDAO.saveOrUpdate(account);
    } 
    catch ( Exception e ) {
      LOG.error("failed to initialise the local DB", e);
      if (e.getCause() instanceof ResourcePoolException) {
        throw new ConcurrentLoginException("Another user is currently accessing the DB for user \"" + username + "\" - please try again later.");
      }
      throw new DAOException( "Failed to initialise the local data store.", e );  
    }
    
    if ( LOG.isDebugEnabled() ) { LOG.debug( "<- prepareLocalDatabaseForUser" ); }
  }

  /**
   * Unlike the other switches, this does not turn pool errors into ConcurrentLoginException or
   * DAOException.
   */
  public void revert(final Account account) throws Exception {
    // Update the JDBC URL.
    updateJdbcUrl( account.getId().toString() );
    
    // Initialise the DB.
    localDB.init();
  }
  
  private void updateJdbcUrl(String accountId) {
    
    // Switch the data source to point to the newly referenced db.
    final ApplicationContext context = Application.instance().getApplicationContext();
    // The cast requires the "localDataSource" bean to be a c3p0 ComboPooledDataSource.
    final ComboPooledDataSource pool = (ComboPooledDataSource) context.getBean( "localDataSource" );
    final String newUrl = "jdbc:h2:" + getLocalDbLocation( accountId );
    pool.setJdbcUrl( newUrl );
    LOG.info("Connecting to local DB " + newUrl);
    
    // Close all the old connections.
    try {
      // Touch the pool before resetting it.
      pool.getNumBusyConnectionsAllUsers();
      // Closes the pool's existing connections so new ones open against the new URL; a failure is
      // rethrown as a RuntimeException that keeps the original cause.
      pool.hardReset();
    } catch (Exception e) {
      LOG.error("failed to reset connection to the local DB as \"" + accountId + "\"", e );
      throw new RuntimeException( "connecting to local DB failed", e );
    }
  }

  /**
   * For example, CACHE.DIRECTORY "/tmp/cache" and account id 42 give "/tmp/cache/db_42", so the
   * URL becomes jdbc:h2:/tmp/cache/db_42.
   */
  static String getLocalDbLocation(String accountId) {
    String cacheDir = Configuration.getStringParam( "CACHE.DIRECTORY" ).getValue();
    File dbDir = new File(cacheDir, "db_" + accountId );
    return dbDir.toString();
  }
  
  public void setAccountDAO( AccountDAO accountDAO ) {
    this.accountDAO = accountDAO;
  }
  
  public void setLocalDB( LocalDB localDB ) {
    this.localDB = localDB;
  }
  
}
