/*
 * Holds one account's id, username, password and activation flag as a serializable bean with plain
 * getters and setters and no role data.
 */
package org.renvivel.ohs.dfs.phase2;

import java.io.Serializable;

public class AccountMapping implements Serializable{

	/**
	 * Fixed stream version id; changing it makes previously serialized instances fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = -3001796132612716206L;
	private Integer accountId;
	private String username;
	private String passwd;
	private Boolean activated;
	
	/**
	 * The no-argument constructor leaves every field null until the setters fill them.
	 */
	public AccountMapping() {
		
	}
	
	public AccountMapping(Integer accountId, String username, String passwd , Boolean activated) {
		this.accountId = accountId;
		this.username = username;
		this.passwd = passwd;
		this.activated = activated;
	}

	public Integer getAccountId() {
		return accountId;
	}

	public void setAccountId(Integer accountId) {
		this.accountId = accountId;
	}

	/**
	 * @return the activated
	 */
	public Boolean getActivated() {
		return activated;
	}

	/**
	 * @param activated the activated to set
	 */
	public void setActivated(Boolean activated) {
		this.activated = activated;
	}

	public String getPasswd() {
		return passwd;
	}

	public void setPasswd(String passwd) {
		this.passwd = passwd;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}
	

}
