/*
 * Holds a personal title with its id and the account profiles that use it. Equality and the hash
 * code depend only on the title text.
 */
package org.renvivel.ohs.dfs;

import java.util.Collection;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 *   Class representing a title (Dr, Mr, etc...)
 **/

public class Title {

    private Integer titleId;
    private Collection accountProfile;
    private String title;

     public boolean equals(Object value) {

        if (this == value) {
            return true;
        }
        if (!(value instanceof Title)) {
            return false;
        }
        Title rhs = (Title)value;
        // The id and profiles are ignored, so two titles with the same text but different ids are
        // equal. hashCode uses the same single field so the two methods stay consistent.
        return new EqualsBuilder()
            .append(this.title, rhs.title)
            .isEquals();
    }

    public int hashCode() {
        return new HashCodeBuilder(17, 37)
            .append(this.title)
            .toHashCode();
    }

    public Integer getTitleId() {
        return this.titleId;
    }
    
    public void setTitleId(Integer value) {
        this.titleId = value;
    }
    
    public Collection getAccountProfile() {
        return this.accountProfile;
    }
    
    public void setAccountProfile(Collection value) {
        this.accountProfile = value;
    }
    
    public String getTitle() {
        return this.title;
    }
    
    public void setTitle(String value) {
        this.title = value;
    }
    

}
