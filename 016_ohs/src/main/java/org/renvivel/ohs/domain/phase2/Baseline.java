/*
 * Pairs an integer id with a name; toString returns the name, and both equality and hashing use
 * the id and the name together.
 */
package org.renvivel.ohs.domain.phase2;

import java.io.Serializable;

public class Baseline implements Serializable {
	private static final long serialVersionUID = 4469061290209870331L;
	
    private Integer baselineId;
    private String baselineName;

    public String toString() {return baselineName;}

    /**
     * No-argument constructor leaves both fields null until the setters run.
     */
    public Baseline(){
    }

    /**
     * @param baselineId 
     * @param baselineName 
     */
    public Baseline(Integer baselineId, String baselineName){
        this.baselineId = baselineId;
        this.baselineName = baselineName;
    }


    public Integer getBaselineId() {
        return this.baselineId;
    }

    /**
     * @param baselineId 
     */
    public void setBaselineId(Integer baselineId) {
        this.baselineId = baselineId;
    }
    
    public String getBaselineName() {
        return baselineName;
    }

    public void setBaselineName(String baselineName) {
        this.baselineName = baselineName;
    }
    
    public boolean equals(Object obj) {
		if ((this == obj))
			return true;
		if (obj == null || obj.getClass() != this.getClass())
			return false;
		Baseline baseline = (Baseline) obj;
		// Ids match by int value, so two distinct Integer objects holding 5 are equal; names match
		// when both are null or are equal strings.
		if ((this.baselineId.intValue() == baseline.baselineId.intValue() && 
        		(this.baselineName == baseline.baselineName || (this.baselineName != null && this.baselineName.equals(baseline.baselineName)))))
			return true;
		return false;
	}

	public int hashCode() {
		int hash = 7;
		// Mixes the same two fields as equals; e.g. id 3 and a null name give 7*31+3 = 220, then
		// 220*31+0 = 6820.
		hash = 31 * hash + this.baselineId.intValue();
		hash = 31 * hash + (null == this.baselineName ? 0 : this.baselineName.hashCode());
		return hash;
	}

}
