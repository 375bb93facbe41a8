/*
 * Holds a group's id, its name and two account collections as plain bean properties. Equality and
 * the hash code depend on the name alone.
 */
package org.renvivel.ohs.dfs;

public class Groups {
    private java.lang.Integer groupId;

    private java.lang.String groupName;

    private java.util.Collection accountsMany;

    private java.util.Collection accountsMany_1;

    /**
     * Only groupName decides equality, so two groups with different ids but the same name are
     * equal, and two groups with null names are also equal. hashCode uses the same single field,
     * which keeps the two consistent for hashed collections.
     */
    public boolean equals( Object value ) {
        if ( this == value )
            return true;
        if ( !( value instanceof Groups ) )
            return false;
        Groups rhs = (Groups) value;
        return new org.apache.commons.lang.builder.EqualsBuilder().append(
                this.groupName, rhs.groupName ).isEquals();
    }

    public int hashCode() {
        return new org.apache.commons.lang.builder.HashCodeBuilder( 17, 37 )
                .append( this.groupName ).toHashCode();
    }

    public java.lang.Integer getGroupId() {
        return this.groupId;
    }

    public void setGroupId( java.lang.Integer value ) {
        this.groupId = value;
    }

    public java.lang.String getGroupName() {
        return this.groupName;
    }

    public void setGroupName( java.lang.String value ) {
        this.groupName = value;
    }

    public java.util.Collection getAccountsMany() {
        return this.accountsMany;
    }

    public void setAccountsMany( java.util.Collection value ) {
        this.accountsMany = value;
    }

    public java.util.Collection getAccountsMany_1() {
        return this.accountsMany_1;
    }

    public void setAccountsMany_1( java.util.Collection value ) {
        this.accountsMany_1 = value;
    }
}
