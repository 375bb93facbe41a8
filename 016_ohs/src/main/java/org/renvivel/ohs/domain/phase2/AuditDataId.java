/*
 * Value class for the four-part key of an audit row. Its equals and hashCode cover all four
 * fields, so two keys built from the same values match, null strings included.
 */
package org.renvivel.ohs.domain.phase2;

import java.io.Serializable;

/**
 * Key of an audit record: when (milliseconds), what (the title, an audit category), which
 * application and which user.
 */
public class AuditDataId implements Serializable {

    private static final long serialVersionUID = 1L;

    private long date;
    private String title;
    private String appName;
    private String username;

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int hashCode() {
        // Folds the 64-bit time into 32 bits, then mixes in each string by 31, with null adding 0:
        // date 1000 with all strings null gives 1000*31*31*31 = 29791000.
        int result = (int) (date ^ (date >>> 32));
        result = 31 * result + (title == null ? 0 : title.hashCode());
        result = 31 * result + (appName == null ? 0 : appName.hashCode());
        return 31 * result + (username == null ? 0 : username.hashCode());
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AuditDataId)) {
            return false;
        }
        AuditDataId other = (AuditDataId) obj;
        return date == other.date && same(title, other.title) && same(appName, other.appName)
                && same(username, other.username);
    }

    private static boolean same(Object a, Object b) {
        // Null-aware equality: two nulls match, and a null never matches a non-null.
        return a == null ? b == null : a.equals(b);
    }
}
