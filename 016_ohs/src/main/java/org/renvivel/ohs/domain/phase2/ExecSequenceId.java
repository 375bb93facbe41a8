package org.renvivel.ohs.domain.phase2;

import java.io.Serializable;

/**
 * Composite key class for bean ExecSequence
 */

public class ExecSequenceId implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Both parts are primitives and default to 0, so an id built with the no-argument constructor
	 * equals any other unset id.
	 */
	private long schId; 
    private long obId;  

	/**
     * Construct a <code>ExecSequenceId</code>.
     */
    public ExecSequenceId() {
	}
	
	/**
     * Construct a <code>ExecSequenceId</code>.
     * 
     */
	
	public ExecSequenceId(final long schId, long obId) {
		this.schId = schId;
		this.obId = obId;
	}


	/**
     * Gets the <code>schId</code> field. 
     */
	
    public long getSchId() {
        return schId;
    }

    /**
     * Sets the <code>schId</code> field.
     */
	
    public void setSchId(long schId) {
        this.schId = schId;
    }

    
    /**
     * Getter for obId
     * @return Returns the obId.
     */
    public long getObId() {
        return obId;
    }
    /**
     * Setter for obId
     * @param obId The obId to set.
     */
    public void setObId(long obId) {
        this.obId = obId;
    }

    /**
     * Override equals.
     * @param other Object 
     * @return boolean 
     */
    public boolean equals(final Object other) {
    	if (this == other) {
            return true;
        }
        
    	if (other == null) {
            return false;
        }
        
        // Uses instanceof, so a subclass instance with the same schId and obId compares equal.
        if (!(other instanceof ExecSequenceId)) {
            return false;
        }
        
        final ExecSequenceId castOther = (ExecSequenceId) other;
        
        return this.getSchId() == castOther.getSchId()
        	&& this.getObId() == castOther.getObId();
    }

    /**
     * Override hashCode. Need to be different from Object method in order to use in Java Maps
     * @return int
     */
    public int hashCode() {
        
        // Casting each long to int keeps only its low 32 bits; ids differing only above bit 31
        // collide. Example: schId 1, obId 2 gives 37*(37*17+1)+2 = 23312.
        int result = 17;
        result = 37 * result + ((int) this.getSchId());
        result = 37 * result + ((int) this.getObId());
        return result;
    }
}
