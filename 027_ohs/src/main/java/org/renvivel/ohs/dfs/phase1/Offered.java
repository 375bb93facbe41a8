package org.renvivel.ohs.dfs.phase1;

import java.io.Serializable;
import java.util.Collection;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Equality and hashing use only id, so telescope and telescopeCode do not affect set or map
 * membership.
 */
public class Offered {
    
    private Offered.Id id;
    
    private Collection instrumentConfig;
    
    private OpcTelescopes telescope;
    
    private String telescopeCode;
    
    /**
     * Construct given the id.
     * 
     * @param id The id
     */
    public Offered( final Offered.Id id )
    {
        this.id = id;
    }
    
    /**
     * Construct given the id, and the telescope code.
     * 
     * @param id The id
     * @param telescopeCode The telescopeCode
     */
    public Offered( final Offered.Id id, final String telescopeCode )
    {
        this.id = id;
        this.telescopeCode = telescopeCode;
    }
    
    /**
     * Default empty constructor.
     */
    public Offered()
    {
    }
    
    /**
     * Check the equality of two instances.
     * @param other The other object
     * @return True if the objects are equal
     */
    @Override
    public boolean equals( final Object other )
    {
        if ( ( this == other ) )
            return true;
        if ( ! ( other instanceof Offered ) )
            return false;
        final Offered castOther = ( Offered ) other;
        
        // Compares through Id.equals, that is, by cycleId and instrumentCode.
        return new EqualsBuilder().append( id, castOther.id ).isEquals();
    }
    
    /**
     * Return an hash code for the instance.
     * @return The hash code for the instance
     */
    @Override
    public int hashCode()
    {
        // Uses the same single field as equals, so equal objects get equal hashes.
        return new HashCodeBuilder( 17, 37 ).append( id ).toHashCode();
    }
    
    /**
     * Unique identifier of an instance.
     */
    public static class Id implements Serializable {
        
        /**
         * Unique identifier for serialisable instances.
         */
        private static final long serialVersionUID = -7089578694229185827L;
        
        private Integer cycleId;
        
        private String instrumentCode;
        
        /**
         * Return the cycle id.
         * @return The cycle id
         */
        public Integer getCycleId()
        {
            return cycleId;
        }
        
        /**
         * Set the cycle id.
         * @param cycleId The cycle id
         */
        public void setCycleId( final Integer cycleId )
        {
            this.cycleId = cycleId;
        }
        
        /**
         * Return the instrument code.
         * @return The instrument code
         */
        public String getInstrumentCode()
        {
            return instrumentCode;
        }
        
        /**
         * Set the instrument code.
         * @param instrument The instrument code
         */
        public void setInstrumentCode( final String instrument )
        {
            this.instrumentCode = instrument;
        }
        
        /**
         * Check the equality of two instances.
         * @param other The other object
         * @return True if the objects are equal
         */
        @Override
        public boolean equals( final Object other )
        {
            if ( ( this == other ) )
                return true;
            if ( ! ( other instanceof Id ) )
                return false;
            final Id castOther = ( Id ) other;
            
            return new EqualsBuilder().append( cycleId, castOther.cycleId ).append( instrumentCode, castOther.instrumentCode )
                    .isEquals();
        }
        
        /**
         * Return an hash code for the instance.
         * @return The hash code for the instance
         */
        @Override
        public int hashCode()
        {
            return new HashCodeBuilder( 17, 37 ).append( cycleId ).append( instrumentCode ).toHashCode();
        }
        
        /**
         * Return the string representation of this instance.
         * @return The string representation.
         */
        @Override
        public String toString()
        {
            return new ToStringBuilder( this ).append( "cycleId", cycleId ).append( "instrumentCode", instrumentCode )
                    .toString();
        }
        
    }
    
    /**
     * Returns the id.
     * 
     * @return Offered.Id
     */
    public Offered.Id getId()
    {
        return id;
    }
    
    /**
     * Sets the id.
     * 
     * @param aId
     *            The id to set.
     */
    public void setId( final Offered.Id aId )
    {
        id = aId;
    }
    
    /**
     * Returns the instrumentConfig.
     * 
     * @return Collection
     */
    public Collection getInstrumentConfig()
    {
        return instrumentConfig;
    }
    
    /**
     * Sets the instrumentConfig.
     * 
     * @param aInstrumentConfig
     *            The instrumentConfig to set.
     */
    public void setInstrumentConfig( final Collection aInstrumentConfig )
    {
        instrumentConfig = aInstrumentConfig;
    }
    
    /**
     * Returns the telescope.
     * 
     * @return OpcTelescopes
     */
    public OpcTelescopes getTelescope()
    {
        return telescope;
    }
    
    /**
     * Sets the telescope.
     * 
     * @param aTelescope
     *            The telescope to set.
     */
    public void setTelescope( final OpcTelescopes aTelescope )
    {
        telescope = aTelescope;
    }
    
    /**
     * Returns the telescopeCode.
     * 
     * @return String
     */
    public String getTelescopeCode()
    {
        return telescopeCode;
    }
    
    /**
     * Sets the telescopeCode.
     * 
     * @param aTelescopeCode
     *            The telescopeCode to set.
     */
    public void setTelescopeCode( final String aTelescopeCode )
    {
        telescopeCode = aTelescopeCode;
    }
    
    /**
     * Return the string representation of this instance.
     * @return The string representation.
     */
    @Override
    public String toString()
    {
        return new ToStringBuilder( this ).append( "id", id ).toString();
    }
    
}
