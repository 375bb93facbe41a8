/*
 * Value key of two parts, the register id and a one-character site code. Its equals and hashCode
 * cover both parts, so keys compare by value, and either part may be null.
 */
package org.renvivel.ohs.domain.phase2;

import java.io.Serializable;

/**
 * Composite key of an event register entry: its id and the site code of the site that wrote it.
 */
public class ObEventRegisterPK implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer obEventRegisterId;
    private Character siteCode;

    public ObEventRegisterPK() {
    }

    public ObEventRegisterPK(Integer obEventRegisterId, Character siteCode) {
        this.obEventRegisterId = obEventRegisterId;
        this.siteCode = siteCode;
    }

    public Integer getObEventRegisterId() {
        return obEventRegisterId;
    }

    public void setObEventRegisterId(Integer obEventRegisterId) {
        this.obEventRegisterId = obEventRegisterId;
    }

    public Character getSiteCode() {
        return siteCode;
    }

    public void setSiteCode(Character siteCode) {
        this.siteCode = siteCode;
    }

    public int hashCode() {
        // Seeds with 31 plus the id's hash, then mixes in the site code: id 5 and site 'A' (char
        // 65) give 31*(31+5)+65 = 1181, and both null give 961.
        int result = 31 + ((obEventRegisterId == null) ? 0 : obEventRegisterId.hashCode());
        return 31 * result + ((siteCode == null) ? 0 : siteCode.hashCode());
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ObEventRegisterPK)) {
            return false;
        }
        ObEventRegisterPK other = (ObEventRegisterPK) obj;
        // Null-aware per field: two null ids match, and a null id never matches a set one.
        return (obEventRegisterId == null ? other.obEventRegisterId == null : obEventRegisterId
                .equals(other.obEventRegisterId))
                && (siteCode == null ? other.siteCode == null : siteCode.equals(other.siteCode));
    }
}
