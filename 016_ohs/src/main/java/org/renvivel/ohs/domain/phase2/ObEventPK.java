/*
 * Composite key for an OB event made of a numeric event id and a site code. Equality and hashing
 * use both fields and accept nulls, while ordering uses only obEventId, so two keys that differ
 * only in site code compare as 0 but are not equal.
 */
package org.renvivel.ohs.domain.phase2;

import java.io.Serializable;

public class ObEventPK implements Serializable, Comparable<ObEventPK> {

    private Integer obEventId;
    private Character siteCode;

    public ObEventPK() {

    }

    public ObEventPK(Integer obEventId, Character siteCode) {
        this.obEventId = obEventId;
        this.siteCode = siteCode;
    }

    public Integer getObEventId() {
        return obEventId;
    }

    public void setObEventId(Integer obEventId) {
        this.obEventId = obEventId;
    }

    public Character getSiteCode() {
        return this.siteCode;
    }

    public void setSiteCode(Character siteCode) {
        this.siteCode = siteCode;
    }

    /**
     * Combines both fields with the 31-multiplier scheme, nulls counting as 0; for obEventId 5 and
     * a null siteCode it gives 31 * (31 * 1 + 5) + 0 = 1116.
     */
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((obEventId == null) ? 0 : obEventId.hashCode());
        result = prime * result + ((siteCode == null) ? 0 : siteCode.hashCode());
        return result;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Requires the exact same class, so a subclass instance is never equal to an ObEventPK.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final ObEventPK other = (ObEventPK) obj;
        if (obEventId == null) {
            if (other.obEventId != null) {
                return false;
            }
        } else if (!obEventId.equals(other.obEventId)) {
            return false;
        }
        if (siteCode == null) {
            if (other.siteCode != null) {
                return false;
            }
        } else if (!siteCode.equals(other.siteCode)) {
            return false;
        }
        return true;
    }

    @Override
    public int compareTo(ObEventPK o) {
        // Site code is ignored here, and both obEventId values must be non-null.
        int compareTo = obEventId.compareTo(o.obEventId);
        return compareTo;
    }
}
