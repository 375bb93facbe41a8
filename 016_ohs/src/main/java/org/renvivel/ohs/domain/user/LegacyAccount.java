/*
 * Keeps an account's older credentials: an archive username and password, and a phase 1 username
 * and password. The phase 1 username is an int, unlike the string archive username, so it defaults
 * to 0 rather than null. Neither constructor sets the id.
 */
package org.renvivel.ohs.domain.user;

import java.io.Serializable;

/**
 * Legacy archive and phase 1 credentials of an account.
 */
public class LegacyAccount implements Serializable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Create an empty legacy account.
	 */
	public LegacyAccount() {
	}

	/**
	 * Copies all five values as given; id stays null.
	 */
	public LegacyAccount(Account account, String archiveUsername, String archivePasswd, int phase1Username, String phase1Passwd) {
		this.account = account;
		this.archiveUsername = archiveUsername;
		this.archivePasswd = archivePasswd;
		this.phase1Username = phase1Username;
		this.phase1Passwd = phase1Passwd;
	}

	public Integer getId() {
		return this.id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Account getAccount() {
		return account;
	}

	public void setAccount(Account account) {
		this.account = account;
	}

	public String getArchiveUsername() {
		return archiveUsername;
	}

	public void setArchiveUsername(String archiveUsername) {
		this.archiveUsername = archiveUsername;
	}

	public String getArchivePasswd() {
		return archivePasswd;
	}

	public void setArchivePasswd(String archivePasswd) {
		this.archivePasswd = archivePasswd;
	}

	public int getPhase1Username() {
		return phase1Username;
	}

	public void setPhase1Username(int phase1Username) {
		this.phase1Username = phase1Username;
	}

	public String getPhase1Passwd() {
		return phase1Passwd;
	}

	public void setPhase1Passwd(String phase1Passwd) {
		this.phase1Passwd = phase1Passwd;
	}

	private Integer id;

	private Account account;

	private String archiveUsername;

	private String archivePasswd;

	/**
	 * Primitive int, so an unset value reads as 0, not null.
	 */
	private int phase1Username;

	private String phase1Passwd;

}
