/*
 * Key-only record tying a cycle number and instrument name to a GtoManagers object through the
 * nested Id. The outer equals and hashCode read nothing but that Id, and the Id's versions include
 * all three parts, so matching an entry depends on GtoManagers' own equals and hashCode as well.
 */
package org.renvivel.ohs.dfs.phase1;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class GtoInstruments {

    /** identifier field */
    private Id id;

	public boolean equals(Object value) {
		if (this == value) return true;
		if ( !(value instanceof GtoInstruments) ) return false;
		GtoInstruments rhs = (GtoInstruments)value;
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


    /**
     * No constructor is declared, so Java supplies a no-argument one; all three parts start null
     * until set.
     */
    public static class Id implements Serializable {

        private static final long serialVersionUID = -6827026879668804189L;

        private Integer cycleId;

        private String instrument;

        private GtoManagers gtoManager;

		public boolean equals(Object value) {
			if (this == value) return true;
			if ( !(value instanceof Id) ) return false;
			Id rhs = (Id)value;
			// Checks cycleId, then gtoManager, then instrument; any part added here must also go
			// into hashCode so equal keys still hash alike.
			return new EqualsBuilder()
			                  .append(cycleId, rhs.cycleId)
			                  .append(gtoManager, rhs.gtoManager)
			                  .append(instrument, rhs.instrument)
			                  .isEquals();
		}
		public int hashCode() {
			return new HashCodeBuilder(17, 37)
			                  .append(cycleId)
			                  .append(gtoManager)
			                  .append(instrument)
			                  .toHashCode();
		}
		
        public Integer getCycleId() {
            return this.cycleId;
        }
        
        public void setCycleId(Integer value) {
            this.cycleId = value;
        }

        public String getInstrument() {
            return this.instrument;
        }
        
        public void setInstrument(String value) {
            this.instrument = value;
        }

        public GtoManagers getGtoManager() {
            return this.gtoManager;
        }
        
        public void setGtoManager(GtoManagers value) {
            this.gtoManager = value;
        }

    }
}
