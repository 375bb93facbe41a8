/*
 * Describes a role by name, with untyped collections of its actions and of the accounts holding
 * it; equality and hashing both rest on the name alone.
 */
package org.renvivel.ohs.dfs.account;

import java.util.Collection;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class Roles {
    private Integer roleId;
    private String roleName;
    private Collection actionMany; 
    private Collection accountsMany; 

    public boolean equals(Object value) {
        if (this == value) {
            return true;
        }
        if (!(value instanceof Roles)) {
            return false;
        }
        Roles rhs = (Roles) value;
        // The identifier and the collections are ignored, so a stored role and an unsaved role
        // with the same name are equal; two null names also count as equal.
        return new EqualsBuilder().append(this.roleName, rhs.roleName)
            .isEquals();
    }

    public int hashCode() {
        // Hashes the name only, matching equals; a null name adds zero, so the hash is then 17 ×
        // 37 = 629.
        return new HashCodeBuilder(17, 37)
            .append(this.roleName).toHashCode();
    }

    public Integer getRoleId() {
        return this.roleId;
    }

    public void setRoleId(Integer value) {
        this.roleId = value;
    }

    public String getRoleName() {
        return this.roleName;
    }

    public void setRoleName(String value) {
        this.roleName = value;
    }
    public Collection getActionMany() {
        return this.actionMany;
    }

    public void setActionMany(Collection value) {
        this.actionMany = value;
    }

    public Collection getAccountsMany() {
        return this.accountsMany;
    }

    public void setAccountsMany(Collection value) {
        this.accountsMany = value;
    }

}
