/*
 * Pairs a composite Id of cycle number and key string with a cycleValues string. Identity lives
 * entirely in the Id: equals, hashCode and toString of the outer class read only id, so two
 * objects with the same Id but different cycleValues compare equal, and the nested Id in turn
 * compares and hashes both of its parts through the commons-lang builders.
 */
package org.renvivel.ohs.dfs.phase1;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public class CycleProperties {

    /** identifier field */
    private Id id;

    private String cycleValues;

	/** full constructor */
    public CycleProperties(Id id, String cycleValues) {
        this.id = id;
        this.cycleValues = cycleValues;
    }

    /** default constructor */
    public CycleProperties() {
    }

	public boolean equals(Object value) {
		if (this == value) return true;
		if ( !(value instanceof CycleProperties) ) return false;
		CycleProperties rhs = (CycleProperties)value;
		// EqualsBuilder treats two null ids as equal, so two instances built with the default
		// constructor compare equal.
		return new EqualsBuilder().append( id, rhs.id ).isEquals();
	}
	public int hashCode() {
		// With seed 17 and multiplier 37 this yields 17*37 + id.hashCode(), or 629 when id is
		// null.
		return new HashCodeBuilder(17, 37)
			                  .append(id)
			                  .toHashCode();
	}
	
	/**
	 * ToStringBuilder prints the class name, identity hash and id, which itself renders cycleId
	 * and cycleKey; cycleValues never appears.
	 */
	public String toString() {
		return new ToStringBuilder(this)
			.append("id", id)
			.toString();
	}
  
    public Id getId() {
        return this.id;
    }
    
    public void setId(Id value) {
        this.id = value;
    }

    public String getCycleValues() {
        return this.cycleValues;
    }
    
    public void setCycleValues(String value) {
        this.cycleValues = value;
    }


    /**
     * No no-argument constructor is declared, so every Id is created with both parts given.
     */
    public static class Id implements Serializable {

        private static final long serialVersionUID = 2251450074298683711L;

        /** identifier field */
        private Integer cycleId;

        /** identifier field */
        private String cycleKey;

        /** full constructor */
        public Id(Integer cycleId, String cycleKey) {
            this.cycleId = cycleId;
            this.cycleKey = cycleKey;
        }

		public boolean equals(Object value) {
			if (this == value) return true;
			if ( !(value instanceof Id) ) return false;
			Id rhs = (Id)value;
			return new EqualsBuilder()
			                  .append(cycleId, rhs.cycleId)
			                  .append(cycleKey, rhs.cycleKey)
			                  .isEquals();
		}
		public int hashCode() {
			return new HashCodeBuilder(17, 37)
			                  .append(cycleId)
			                  .append(cycleKey)
			                  .toHashCode();
		}
		
		public String toString() {
			return new ToStringBuilder(this)
			                  .append("cycleId", cycleId)
			                  .append("cycleKey", cycleKey)
			                  .toString();
		}
		
        public Integer getCycleId() {
            return this.cycleId;
        }
        
        public void setCycleId(Integer value) {
            this.cycleId = value;
        }

        public String getCycleKey() {
            return this.cycleKey;
        }
        
        public void setCycleKey(String value) {
            this.cycleKey = value;
        }

    }
}
