/*
 * Declares read access to a user account's id, activation flag, password, username and role names,
 * plus a password setter and a role check.
 */
package org.renvivel.ohs.dfs.phase2;

import java.util.Set;

/**
 * Account information of a user.
 */
public interface AccountInfoInterface {

	public Integer getAccountId();
	
	public Boolean getActivated();
	
	public String getPasswd();
	
	public String getUsername();	
	
	public void setPasswd(String passwd);

	Boolean hasRole(String roleName);
	
	public Set<String> getAccountRoleNames();
	
}
