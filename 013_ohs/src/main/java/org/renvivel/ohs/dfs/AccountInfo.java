/*
 * Plain bean holding one account's id, name, password, activation flag and two role flags. Each
 * field has a getter and a setter, with no checks and no derived values. Because the class is
 * Serializable, an instance can be sent as a whole between processes.
 */
package org.renvivel.ohs.dfs;

import java.io.Serializable;

/**
 * The account information of a user as the storage managers find it on login: the account id,
 * user name, password, whether the account is activated, and its engineering and operations roles.
 * It travels from the application server to its clients, so it is serializable.
 */
public class AccountInfo implements Serializable {

	private int accountId;

	private String username;

	private String passwd;

	private boolean activated;

	private boolean engineering;

	private boolean operations;

	/**
	 * Leaves accountId at 0, username and passwd null, and all three flags false until the setters
	 * fill them.
	 */
	public AccountInfo() {
	}

	public int getAccountId() {
		return this.accountId;
	}

	public void setAccountId(int value) {
		this.accountId = value;
	}

	public String getUsername() {
		return this.username;
	}

	public void setUsername(String value) {
		this.username = value;
	}

	public String getPasswd() {
		return this.passwd;
	}

	public void setPasswd(String value) {
		this.passwd = value;
	}

	public boolean getActivated() {
		return this.activated;
	}

	public void setActivated(boolean value) {
		this.activated = value;
	}

	public boolean getEngineering() {
		return this.engineering;
	}

	public void setEngineering(boolean value) {
		this.engineering = value;
	}

	public boolean getOperations() {
		return this.operations;
	}

	public void setOperations(boolean value) {
		this.operations = value;
	}
}
