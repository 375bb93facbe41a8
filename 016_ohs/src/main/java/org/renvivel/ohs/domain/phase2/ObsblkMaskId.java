/*
 * Composite key holding three primitive values: an OB id, a telescope setup index and an adp
 * index. Two instances are equal only when all three values match, and hashCode mixes the same
 * three values, so equal keys always hash alike. Setters can change a key after it is put into a
 * hash set or map, which also changes its hash.
 */
package org.renvivel.ohs.domain.phase2;

/**
 * Composite id for the database table.
 *  
 */
public class ObsblkMaskId implements java.io.Serializable {

    private static final long serialVersionUID = 1L;
    private long obId;
    private int tsIndex;
    private int adpIndex;

    public ObsblkMaskId() {
    }

    public ObsblkMaskId(long obId, int tsIndex, int adpIndex) {
        this.obId = obId;
        this.tsIndex = tsIndex;
        this.adpIndex = adpIndex;
    }

    /** 
     * @return obId
     */
    public long getObId() {
        return this.obId;
    }

    public void setObId(long obId) {
        this.obId = obId;
    }

    /** 
     * @return tsIndex
     */
    public int getTsIndex() {
        return this.tsIndex;
    }

    public void setTsIndex(int tsIndex) {
        this.tsIndex = tsIndex;
    }

    /** 
     * @return adpIndex
     */
    public int getAdpIndex() {
        return this.adpIndex;
    }

    public void setAdpIndex(int adpIndex) {
        this.adpIndex = adpIndex;
    }

    /**
     * @param other
     * 
     * @return equals result.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null) {
            return false;
        }
        if (!(other instanceof ObsblkMaskId)) {
            return false;
        }
        ObsblkMaskId castOther = (ObsblkMaskId) other;

        // Each field is a primitive, so == compares the values themselves.
        if (this.getObId() == castOther.getObId() && this.getTsIndex() == castOther.getTsIndex() && this.getAdpIndex() == castOther.getAdpIndex()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * @return the hash code.
     */
    @Override
    public int hashCode() {
        int result = 17;

        // The cast keeps only the low 32 bits of obId, so ids that differ only above those bits
        // share a hash but equals still tells them apart.
        result = 37 * result + (int) this.getObId();
        result = 37 * result + this.getTsIndex();
        result = 37 * result + this.getAdpIndex();
        // Example with obId 5, tsIndex 1 and adpIndex 2: 17*37+5 = 634, then 634*37+1 = 23459,
        // then 23459*37+2 = 867985.
        return result;
    }

}
