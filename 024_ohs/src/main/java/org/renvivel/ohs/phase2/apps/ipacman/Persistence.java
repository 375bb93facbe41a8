/*
 * Keeps one process-wide instance of this application's persistence layer and installs it also as
 * the ObjectManager; startup and createNewInstance replace it with a fresh one.
 */
package org.renvivel.ohs.phase2.apps.ipacman;

import org.renvivel.ohs.core.utilities.ConnectionPool;
import org.renvivel.ohs.persistence.OHSPersistence;
import org.renvivel.ohs.persistence.ObjectManager;

/** 
 * Adds further functions specific to the IPACMAN application to base
 * Persistence class:
 */
public class Persistence extends OHSPersistence {
    
    /**
     * Constructor
     */
        public Persistence() {
    }
    
    public static Persistence getInstance() {
        // Null until startup or setInstance has been called.
        return instance_;
    }
    
    public static void setInstance( Persistence instance ) {
	
        instance_ = instance;
        ObjectManager.setObjectManager( instance );
    }
    
    public static void startup() {
	setInstance(new Persistence());
    }
    
    public void shutdown() {
	
        // The connection pool is shut down before the base class shutdown runs.
        ConnectionPool.shutdown();
	
        super.shutdown();
    }
    
    public void createNewInstance() {
	startup();
    }
    
    public final String cvsID_ = "$Id: Persistence.java,v 1.8 2004/04/08 12:09:52 jdoe Exp $";
    protected int userId_ = -1;
    private static Persistence instance_;
    
}
