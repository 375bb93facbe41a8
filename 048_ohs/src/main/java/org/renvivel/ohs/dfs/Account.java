/*
 * Holds one account's name, password and its profile, group and role collections as plain
 * properties, and flattens the actions of every role into one list through getAllActions. Equality
 * and hash code are those of Object, so two instances are equal only when they are the same
 * object, whatever their ids.
 */
package org.renvivel.ohs.dfs;

import java.util.Iterator;

public class Account { 
    private java.lang.Integer accountId;
    private java.lang.String accountName;
    private java.lang.String accountPassword;
    private java.util.Collection accountProfile;
    private java.util.Collection groupsMany;
    private java.util.Collection rolesMany;
    private java.util.Collection groupsMany_1;

    /**
    * Required HashCode Equals Methods to be provided by the class.
    */
    public boolean equals(Object value) { return super.equals(value); }
    public int hashCode() { return super.hashCode();}
    
    /**
    * Getters and Setters for all the properties
    */
    public java.lang.Integer getAccountId() { return accountId; }
    public void setAccountId(java.lang.Integer value) { this.accountId = value; }
    
    /**
     * Both the getter and the setter trim, so a name set as " admin " is stored and returned as
     * "admin". A null value, or a read before any name is set, throws NullPointerException.
     */
    public java.lang.String getAccountName() { return accountName.trim(); }
    public void setAccountName(java.lang.String value) { this.accountName = value.trim(); }
    
    public java.lang.String getAccountPassword() { return accountPassword; }
    public void setAccountPassword(java.lang.String value) { this.accountPassword = value; }
    
    public java.util.Collection getAccountProfile() { return accountProfile; }
    public void setAccountProfile(java.util.Collection value) { this.accountProfile = value; }
    
    public java.util.Collection getGroupsMany() { return groupsMany; }
    public void setGroupsMany(java.util.Collection value) { this.groupsMany = value; }
    
    public java.util.Collection getRolesMany() { return rolesMany; }
    public void setRolesMany(java.util.Collection value) { this.rolesMany = value; }
    
    public java.util.Collection getGroupsMany_1() { return groupsMany_1; }
    public void setGroupsMany_1(java.util.Collection value) { this.groupsMany_1 = value; }
    
    // Convenience method to produce a list of all accessible actions
    public java.util.Collection getAllActions() {
        // Walks each role in rolesMany and appends each of its actions in order. rolesMany must be
        // non-null and hold only Roles. An action shared by two roles is added twice, because the
        // ArrayList keeps duplicates.
        java.util.Collection actions = new java.util.ArrayList();
        for (java.util.Iterator itRoles = rolesMany.iterator(); itRoles.hasNext();) {
            Roles role = (Roles)itRoles.next ();
            for (Iterator itActions = role.getActionMany ().iterator (); itActions.hasNext();) {
                Action action = (Action)itActions.next ();
                actions.add (action);
            }
        }
        return (actions);
    }
    
}
