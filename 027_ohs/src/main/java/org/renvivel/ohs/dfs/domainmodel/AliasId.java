/*
 * Value key pairing an alias number with an account index; equals and hashCode both read exactly
 * these two ints, so equal pairs behave as the same key in hash-based collections.
 */
package org.renvivel.ohs.dfs.domainmodel;

import java.io.Serializable;

/**
 * Represents the primary compound key of the Alias class.
 */
public class AliasId implements Serializable {

    private int id;
    private int accountIndex;

    public AliasId() {
    }

    public AliasId(int id, int accountIndex) {
        this.id = id;
        this.accountIndex = accountIndex;
    }

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getAccountIndex() {
        return this.accountIndex;
    }

    public void setAccountIndex(int accountIndex) {
        this.accountIndex = accountIndex;
    }

    @Override
    public boolean equals(Object other) {

        if (this == other) {
            return true;
        }

        if (other == null) {
            return false;
        }

        if (!(other instanceof AliasId)) {
            return false;
        }

        AliasId castOther = (AliasId) other;

        return (this.getId() == castOther.getId()) &&
                (this.getAccountIndex() == castOther.getAccountIndex());
    }

    /**
     * Folds both fields with multiplier 37 from seed 17, e.g. id 1, accountIndex 2: 37*17+1 = 630,
     * then 37*630+2 = 23312; large values wrap around in int arithmetic.
     */
    @Override
    public int hashCode() {
        int result = 17;
        result = 37 * result + this.getId();
        result = 37 * result + this.getAccountIndex();
        return result;
    }
}
