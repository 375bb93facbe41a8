/*
 * Models a login account with a name, a password and untyped collections of profiles, groups and
 * roles. The account name, which the setter trims, is the sole basis of equals and hashCode.
 * getAllActions walks the roles to gather the actions they grant.
 */
package org.renvivel.ohs.dfs.account;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.apache.commons.lang.builder.EqualsBuilder;

public class Account {
    private Integer accountId;
    private String accountName;
    private String accountPassword;
    private Collection accountProfile;
    private Collection groupsMany;
    private Collection rolesMany;
    private Collection groupsMany_1;

    public boolean equals(Object value) {
        if (this == value) {
            return true;
        }
        if (!(value instanceof Account)) {
            return false;
        }
        Account rhs = (Account) value;
        // Only the name is compared; the identifier, password and collections are ignored.
        return new EqualsBuilder().append(this.accountName, rhs.accountName)
            .isEquals();
    }

    public int hashCode() {
        // String.hashCode agrees with the string comparison in equals, and a null name hashes to
        // 0.
        return this.accountName == null ? 0 : this.accountName.hashCode();
    }

    public Integer getAccountId() {
        return this.accountId;
    }

    public void setAccountId(Integer value) {
        this.accountId = value;
    }

    public String getAccountName() {
        return this.accountName;
    }

    /**
     * value must not be null, because trim() is called on it; " abc " is stored as "abc", so names
     * set with and without surrounding spaces compare equal.
     */
    public void setAccountName(String value) {
        //surrounding whitespace is removed here
    	this.accountName = value.trim();
    }

    public String getAccountPassword() {
        return this.accountPassword;
    }

    public void setAccountPassword(String value) {
        this.accountPassword = value;
    }

    public java.util.Collection getAccountProfile() {
        return this.accountProfile;
    }

    public void setAccountProfile(java.util.Collection value) {
        this.accountProfile = value;
    }

    public java.util.Collection getGroupsMany() {
        return this.groupsMany;
    }

    public void setGroupsMany(java.util.Collection value) {
        this.groupsMany = value;
    }

    public java.util.Collection getRolesMany() {
        return this.rolesMany;
    }

    public void setRolesMany(java.util.Collection value) {
        this.rolesMany = value;
    }
    public java.util.Collection getGroupsMany_1() {
        return this.groupsMany_1;
    }

    public void setGroupsMany_1(java.util.Collection value) {
        this.groupsMany_1 = value;
    }
    
    /**
     * Builds a new list of the actions of every role in rolesMany, in role order and then action
     * order. rolesMany and each role's action collection must be non-null, and their elements must
     * be Roles and Action, or the casts fail. Duplicates are kept: roles with 2 and 3 actions, one
     * of them shared, give a list of 5.
     */
    public java.util.Collection getAllActions()
    {
    	Collection c = new ArrayList();
    	Iterator itRoles = rolesMany.iterator();
    	while (itRoles.hasNext())
    	{
    		Roles role = (Roles) itRoles.next();
    		Iterator itActions = role.getActionMany().iterator();
    		while (itActions.hasNext())
    		{
    			Action action = (Action) itActions.next();
    			c.add(action);
    		}
    	}    	
    	return c;
    }
}
