/*
 * Contract for verifying, creating and initializing the local database before use.
 */
package org.renvivel.ohs.dal.phase2.local;

public interface LocalDB {
	
	   void init() throws Exception;
	   
	   boolean dbCheck() throws Exception;
	   
	   void createEmptyDB() throws Exception;

}
