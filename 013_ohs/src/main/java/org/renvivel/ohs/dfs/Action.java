/*
 * Holds one action a user can perform: its id, name, URL and a raw collection of the roles linked
 * to it, all set and read through plain accessors. Identity depends on the name alone.
 */
package org.renvivel.ohs.dfs;

import java.util.Collection;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * This object describes a specific operation which can be performed by users.
 * The related roles grant access to the actions
 *
 */
public class Action
{

    private Integer actionId;
    private String actionName;
    private String actionUrl;
    /**
     * The setter stores the given collection reference itself, so changes the caller makes to it
     * later show through here.
     */
    private Collection rolesMany;

    /*-------------------------------------------------------------------------*/
    public boolean equals(Object value)
    {
        if (this == value)
        {
            return true;
        }

        if (!(value instanceof Action))
        {
            return false;
        }

        Action rhs = (Action)value;

        // Only actionName is compared, so actions with different ids or URLs but the same name are
        // equal, and two null names also match.
        return new EqualsBuilder()
                .append(this.actionName, rhs.actionName)
                .isEquals();
    }

    public int hashCode()
    {
        // Hashes the name alone so it agrees with equals; changing the name while an Action sits
        // in a hash-based set leaves it in the wrong bucket.
        return new HashCodeBuilder(17, 37)
                .append(this.actionName)
                .toHashCode();
    }

    public Integer getActionId()
    {
        return (this.actionId);
    }

    public void setActionId(Integer value)
    {
        this.actionId = value;
    }

    public String getActionName()
    {
        return (this.actionName);
    }

    public void setActionName(String value)
    {
        this.actionName = value;
    }

    public Collection getRolesMany()
    {
        return (this.rolesMany);
    }

    public void setRolesMany(Collection value)
    {
        this.rolesMany = value;
    }

    public String getActionUrl() {
        return actionUrl;
    }

    public void setActionUrl(String actionUrl) {
        this.actionUrl = actionUrl;
    }
}
