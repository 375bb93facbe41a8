package org.renvivel.ohs.dfs.domainmodel;

import java.io.Serializable;

/**
 * Represents legacy Archive+Phase1 user account info.
 */
public class LegacyAccount  implements Serializable{

	/**
	 * Null until assigned, since no constructor sets it; the boxed type allows that unset state.
	 */
	private Integer id;
		
	// The owning account.
	private Account account;
	private String archiveUsername;
	private String archivePasswd;
	/**
	 * Held as an int while the Archive username is a String, so the two logins cannot be compared
	 * or copied directly.
	 */
	private int phase1Username;
	private String phase1Passwd;


	// Constructors
	public LegacyAccount() {
	}
	  
	/**
	 * Sets every field except the ID, which stays null until setId is called.
	 */
	public LegacyAccount(Account account, String archiveUsername, String archivePasswd, 
			int phase1Username, String phase1Passwd) {
		  this.account = account;
		  this.archiveUsername = archiveUsername;
		  this.archivePasswd = archivePasswd;
		  this.phase1Username = phase1Username;
		  this.phase1Passwd = phase1Passwd;
	  }

	// Property accessors
	/**
	 * Returns this record's ID.
	 */
	public Integer getId() {
		return this.id;
	}
	
	/**
	 * Sets this record's ID.
	 */
	public void setId(Integer id) {
		this.id = id;
	}

	/**
	 * Gets the corresponding account.
	 */
	public Account getAccount() {
		return this.account;
	}
	
	/**
	 * Sets the corresponding account.
	 */
	public void setAccount(Account account) {
		this.account = account;
	}

	/**
	 * Gets the Archive username.
	 */
	public String getArchiveUsername() {
		return this.archiveUsername;
	}
	
	/**
	 * Sets the Archive username.
	 */
	public void setArchiveUsername(String archiveUsername) {
		this.archiveUsername = archiveUsername;
	}

	/**
	 * Gets the Archive password.
	 */
	public String getArchivePasswd() {
		return this.archivePasswd;
	}
	
	/**
	 * Sets the Archive passwd.
	 */
	public void setArchivePasswd(String archivePasswd) {
		this.archivePasswd = archivePasswd;
	}

	/**
	 * Gets the Phase1 username.
	 */
	public int getPhase1Username() {
		return this.phase1Username;
	}
	
	/**
	 * Sets the Phase1 username.
	 */
	public void setPhase1Username(int phase1Username) {
		this.phase1Username = phase1Username;
	}

	/**
	 * Gets the Phase1 passwd.
	 */
	public String getPhase1Passwd() {
		return this.phase1Passwd;
	}
	
	/**
	 * Sets the Phase1 passwd.
	 */
	public void setPhase1Passwd(String phase1Passwd) {
		this.phase1Passwd = phase1Passwd;
	}

}
