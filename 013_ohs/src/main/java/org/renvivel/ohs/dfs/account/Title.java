/*
 * Describes a form of address by its text, with an untyped collection of the account profiles that
 * use it; equality and hashing rest on the text alone.
 */
package org.renvivel.ohs.dfs.account;

import java.util.Collection;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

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
        Title rhs = (Title) value;
        // The identifier and the profile collection play no part, so two separately loaded Title
        // objects with the same text are equal.
        return new EqualsBuilder().append(this.title, rhs.title)
            .isEquals();
    }

    public int hashCode() {
        // Hashes the text only, so titles that are equal always hash alike.
        return new HashCodeBuilder(17, 37)
            .append(this.title).toHashCode();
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
