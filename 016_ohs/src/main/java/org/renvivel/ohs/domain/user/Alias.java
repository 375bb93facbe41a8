/*
 * Ties an account to a login name and password, optionally for a specific action, and is keyed by
 * an AliasId. Both filled constructors store the account and credentials as given. Only the
 * four-argument one sets the action, and none of them sets the id.
 */
package org.renvivel.ohs.domain.user;

import java.io.Serializable;

import org.renvivel.ohs.dfs.domainmodel.AliasId;

/**
 * Alias describes a user's login on a domain specific basis
 */
public class Alias implements Serializable{

	private static final long serialVersionUID = 1L;
	
	/**Create an empty alias.*/									
	public Alias() {
	}

	/**
	 * Leaves action and id null.
	 */
	public Alias(Account account, String usrname, String passwd) {
		
		this.account = account;
		this.aliasUsername = usrname;
		this.aliasPassword = passwd;
	}
	
	public Alias(Account account, Action action, String aliasUsername, String aliasPassword) {

		this.account = account;
		this.action = action;
		this.aliasUsername = aliasUsername;
		this.aliasPassword = aliasPassword;
	}
	
	public AliasId getId() {
		return id;
	}

	public void setId(AliasId id) {
		this.id = id;
	}

	public Account getAccount() {
		return account;
	}

	public void setAccount(Account account) {
		this.account = account;
	}

	public Action getAction() {
		return action;
	}

	public void setAction(Action action) {
		this.action = action;
	}
	
	public String getAliasUsername() {
		return aliasUsername;
	}

	public void setAliasUsername(String aliasUsername) {
		this.aliasUsername = aliasUsername;
	}
	
	public String getAliasPassword() {
		return aliasPassword;
	}

	public void setAliasPassword(String aliasPassword) {
		this.aliasPassword = aliasPassword;
	}
		
	private AliasId id;
	
	private Account account;
	
	private Action action;
	
	private String aliasUsername;
	
	private String aliasPassword;
}
