/*
 * Security exception carrying an account's previous and current username, with both names quoted
 * in its message.
 */
package org.renvivel.ohs.dal.phase2.service;

import org.acegisecurity.AcegiSecurityException;

public class UsernameChangedException extends AcegiSecurityException {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Kept as fields so handlers can read each name through the getters rather than parsing the
	 * message.
	 */
	private String oldUsername;
	private String newUsername;

	public UsernameChangedException(String oldUsername, String newUsername) {
		super("the username for this account has changed from \"" + oldUsername + "\" to \"" + newUsername + "\"");
		this.oldUsername = oldUsername;
		this.newUsername = newUsername;
	}

	public String getNewUsername() {
		return newUsername;
	}

	public String getOldUsername() {
		return oldUsername;
	}

}
