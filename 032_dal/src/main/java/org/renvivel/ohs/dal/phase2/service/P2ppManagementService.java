/*
 * Declares one ping method that takes a string and returns a boolean.
 */
package org.renvivel.ohs.dal.phase2.service;

public interface P2ppManagementService {

	public boolean ping(String p);

}
