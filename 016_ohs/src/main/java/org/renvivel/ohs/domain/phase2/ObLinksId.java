/*
 * Composite key linking an OB id to the id of the OB that follows it, compared by value on both
 * fields.
 */
package org.renvivel.ohs.domain.phase2;

import java.io.Serializable;

public class ObLinksId  implements Serializable {

	private static final long serialVersionUID = 1L;
    private long obId;
    private long nextObId;
    
    public ObLinksId() {
    }
    
	public ObLinksId(long obId, long nextObId) {
		this.obId = obId;
		this.nextObId = nextObId;
	}
	public long getObId() {
		return this.obId;
	}

	public void setObId(long obId) {
		this.obId = obId;
	}

	public long getNextObId() {
		return this.nextObId;
	}

	public void setNextObId(long nextObId) {
		this.nextObId = nextObId;
	}

	public boolean equals(Object other) {
		if ( (this == other ) ) return true;
		if ( (other == null ) ) return false;
		// Uses instanceof, so a subclass with the same two ids counts as equal.
		if ( !(other instanceof ObLinksId) ) return false;
		ObLinksId castOther = ( ObLinksId ) other; 
		
		return (this.getObId()==castOther.getObId())
&& (this.getNextObId()==castOther.getNextObId());
	}

	public int hashCode() {
		int result = 17;
        
		// Casting each long to int keeps only its low 32 bits; for obId 1 and nextObId 2 the hash
		// is 37 * (37 * 17 + 1) + 2 = 23312.
		result = 37 * result + (int) this.getObId();
		result = 37 * result + (int) this.getNextObId();
		return result;
	}
}
