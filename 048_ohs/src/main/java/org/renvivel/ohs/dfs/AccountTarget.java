package org.renvivel.ohs.dfs;

/**
 * @hibernate.class table = "account"
 */
public class AccountTarget implements AccountInterface { 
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
    /**
     * Identity-based equality; Hibernate may therefore treat a reloaded copy of the same row as a
     * different object within sets.
     */
    public int hashCode() { return super.hashCode();}
    
    /**
    * Getters and Setters for all the properties
    */
    /** 
     * @hibernate.id column = "ACCOUNT_ID" generator-class="identity"
     */
    public java.lang.Integer getAccountId() { return accountId; }
    public void setAccountId(java.lang.Integer value) { this.accountId = value; }
    
    /**
     * @hibernate.property column = "ACCOUNT_NAME" not-null = "true" length = "128"
     */
    public java.lang.String getAccountName() { return accountName.trim(); }
    public void setAccountName(java.lang.String value) { this.accountName = value.trim(); }
    
    /**
     * @hibernate.property column = "ACCOUNT_PASSWORD" not-null = "true" length = "64"
     */
    public java.lang.String getAccountPassword() { return accountPassword; }
    public void setAccountPassword(java.lang.String value) { this.accountPassword = value; }
    
    /**
     * @hibernate.set name = "accountProfile" table = "accountProfile" lazy = "true" inverse = "true"
     * @hibernate.key column = "USER_ID"
     * @hibernate.one-to-many class = "org.renvivel.ohs.dfs.AccountProfile"
     */
    public java.util.Collection getAccountProfile() { return accountProfile; }
    public void setAccountProfile(java.util.Collection value) { this.accountProfile = value; }
    
    /**
     * @hibernate.set name = "groupsMany" table = "map_account_groups" lazy = "true"
     * @hibernate.key column = "ACCOUNT_ID"
     * @hibernate.many-to-many class = "org.renvivel.ohs.dfs.Groups" column = "GROUP_ID"
     */
    public java.util.Collection getGroupsMany() { return groupsMany; }
    public void setGroupsMany(java.util.Collection value) { this.groupsMany = value; }
    
    /**
     * @hibernate.set name = "rolesMany" table = "map_account_roles" lazy = "true"
     * @hibernate.key column = "ACCOUNT_ID"
     * @hibernate.many-to-many class = "org.renvivel.ohs.dfs.Roles" column = "ROLE_ID"
     */
    public java.util.Collection getRolesMany() { return rolesMany; }
    public void setRolesMany(java.util.Collection value) { this.rolesMany = value; }
    
    /**
     * @hibernate.set name = "groupsMany_1" table = "map_account_groups" lazy = "true" inverse = "true"
     * @hibernate.key column = "ACCOUNT_ID"
     * @hibernate.many-to-many class = "org.renvivel.ohs.dfs.Groups" column = "GROUP_ID"
     */
    public java.util.Collection getGroupsMany_1() { return groupsMany_1; }
    public void setGroupsMany_1(java.util.Collection value) { this.groupsMany_1 = value; }
    
}
