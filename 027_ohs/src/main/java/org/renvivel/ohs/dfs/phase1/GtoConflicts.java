/*
 * Records a conflict entry keyed by a three-part Id of gto, programme and target numbers, with
 * targetsDistance and exptimeRatio as data. equals and hashCode of the outer class read only the
 * Id, so two entries with equal keys but different distance or ratio values compare equal.
 */
package org.renvivel.ohs.dfs.phase1;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class GtoConflicts {

    /** identifier field */
    private Id id;

    private Integer targetsDistance;

    private Long exptimeRatio;

    /** default constructor */
    public GtoConflicts() {
    }

	public boolean equals(Object value) {
		if (this == value) return true;
		if ( !(value instanceof GtoConflicts) ) return false;
		GtoConflicts rhs = (GtoConflicts)value;
		// Two entries whose ids are both null also compare equal, because EqualsBuilder treats a
		// pair of nulls as a match.
		return new EqualsBuilder().append( id, rhs.id ).isEquals();
	}
	public int hashCode() {
		return new HashCodeBuilder(17, 37)
			                  .append(id)
			                  .toHashCode();
	}
	
  
    public Id getId() {
        return this.id;
    }
    
    public void setId(Id value) {
        this.id = value;
    }

    public Integer getTargetsDistance() {
        return this.targetsDistance;
    }
    
    public void setTargetsDistance(Integer value) {
        this.targetsDistance = value;
    }

    public Long getExptimeRatio() {
        return this.exptimeRatio;
    }
    
    public void setExptimeRatio(Long value) {
        this.exptimeRatio = value;
    }


    /**
     * Only the default constructor exists; the three parts start null and are filled by setters.
     */
    public static class Id implements Serializable {

        private static final long serialVersionUID = -6437035341815530442L;

        /** identifier field */
        private Integer gtoId;

        /** identifier field */
        private Integer programmeId;

        /** identifier field */
        private Short targetId;

        /** default constructor */
        public Id() {
        }

		public boolean equals(Object value) {
			if (this == value) return true;
			if ( !(value instanceof Id) ) return false;
			Id rhs = (Id)value;
			return new EqualsBuilder()
			                  .append(gtoId, rhs.gtoId)
			                  .append(programmeId, rhs.programmeId)
			                  .append(targetId, rhs.targetId)
			                  .isEquals();
		}
		/**
		 * Folds the parts in order with seed 17 and multiplier 37; e.g. gtoId 1, programmeId 2,
		 * targetId 3 gives 629+1 = 630, 630*37+2 = 23312, 23312*37+3 = 862547. A null part
		 * contributes only the multiplication.
		 */
		public int hashCode() {
			return new HashCodeBuilder(17, 37)
			                  .append(gtoId)
			                  .append(programmeId)
			                  .append(targetId)
			                  .toHashCode();
		}
		
        public Integer getGtoId() {
            return this.gtoId;
        }
        
        public void setGtoId(Integer value) {
            this.gtoId = value;
        }

        public Integer getProgrammeId() {
            return this.programmeId;
        }
        
        public void setProgrammeId(Integer value) {
            this.programmeId = value;
        }

        public Short getTargetId() {
            return this.targetId;
        }
        
        public void setTargetId(Short value) {
            this.targetId = value;
        }

    }
}
