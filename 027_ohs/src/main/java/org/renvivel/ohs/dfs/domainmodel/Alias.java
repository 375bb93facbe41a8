/*
 * Holds one alias login for an Account: a username and password pair, optionally tied to an
 * Action, keyed by an AliasId that is set separately through setId since neither constructor
 * assigns it. Equality is inherited from Object, so two Alias instances with the same key are
 * still distinct.
 */
package org.renvivel.ohs.dfs.domainmodel;

import java.io.Serializable;

/**
 * Represents a user account alias.
 */
public class Alias implements Serializable {
	
    // Compound key (id, accountIndex).
	private AliasId id;
	
	private Account account;
	private Action action;
	private String aliasUsername;
	private String aliasPassword;


	public Alias() {
	}
	
	/**
	 * Leaves action null; use the four-argument form when the alias is linked to an Action.
	 */
	public Alias(Account account, String aliasUsername, String aliasPassword) {
		this.account = account;
		this.aliasUsername = aliasUsername;
		this.aliasPassword = aliasPassword;
	}
	
	public Alias(Account account, Action action, String aliasUsername, String aliasPassword) {
		this.account = account;
		this.action = action;
		this.aliasUsername = aliasUsername;
		this.aliasPassword = aliasPassword;
	}


	public AliasId getId() {
		return this.id;
	}
	
	public void setId(AliasId id) {
		this.id = id;
	}

	public Account getAccount() {
		return this.account;
	}
	
	public void setAccount(Account account) {
		this.account = account;
	}

	public Action getAction() {
		return this.action;
	}
	
	public void setAction(Action action) {
		this.action = action;
	}

	public String getAliasUsername() {
		return this.aliasUsername;
	}
	
	public void setAliasUsername(String aliasUsername) {
		this.aliasUsername = aliasUsername;
	}

	public String getAliasPassword() {
		return this.aliasPassword;
	}
	
	public void setAliasPassword(String aliasPassword) {
		this.aliasPassword = aliasPassword;
	}

}
