/*
 * Declares the property contract of an account that AccountTarget implements and that the account
 * DAO loads, saves and returns, so callers can hold accounts without depending on the concrete
 * class. AccountTarget maps groupsMany and groupsMany_1 to the same map_account_groups table, with
 * the second as the inverse side.
 */
package org.renvivel.ohs.dfs;

/**
 * @hibernate.class table = "account"
 */
public interface AccountInterface {
    public boolean equals(Object value);
    public int hashCode();

    public java.lang.Integer getAccountId();
    public void setAccountId(java.lang.Integer value);
    
    public java.lang.String getAccountName();
    public void setAccountName(java.lang.String value);
    
    public java.lang.String getAccountPassword();
    public void setAccountPassword(java.lang.String value);
    
    public java.util.Collection getAccountProfile();
    public void setAccountProfile(java.util.Collection value);
    
    public java.util.Collection getGroupsMany();
    public void setGroupsMany(java.util.Collection value);
    
    public java.util.Collection getRolesMany();
    public void setRolesMany(java.util.Collection value);
    
    public java.util.Collection getGroupsMany_1();
    public void setGroupsMany_1(java.util.Collection value);

}
