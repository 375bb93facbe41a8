package org.renvivel.ohs.dfs.phase1;

import java.io.Serializable;
import java.math.BigDecimal;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Equality and hashing depend only on the composite id, not on distance or ratio.
 */
public class ProposalGtoConflicts {
    
    private ProposalGtoConflicts.Id id;
    
    /**
     * Both values are data only and do not affect equals.
     */
    private Integer targetsDistance;
    
    private BigDecimal exptimeRatio;
    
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
        if ( ! ( other instanceof ProposalGtoConflicts ) )
            return false;
        final ProposalGtoConflicts castOther = ( ProposalGtoConflicts ) other;
        
        // Delegates to Id.equals, which compares gtoId, summaryId and targetId.
        return new EqualsBuilder().append( id, castOther.id ).isEquals();
    }
    
    /**
     * Return an hash code for the instance.
     * @return The hash code for the instance
     */
    @Override
    public int hashCode()
    {
        return new HashCodeBuilder( 17, 37 ).append( id ).toHashCode();
    }
    
    /**
     * The id.
     */
    public static class Id implements Serializable {
        
        /**
         * Unique identifier for serialisable instances.
         */
        private static final long serialVersionUID = -222097747955521032L;
        
        private Integer gtoId;
        
        private Long summaryId;
        
        private Short targetId;
        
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
            
            // The order of appends must match hashCode so that equal keys hash alike.
            return new EqualsBuilder().append( gtoId, castOther.gtoId ).append( summaryId, castOther.summaryId )
                    .append( targetId, castOther.targetId ).isEquals();
        }
        
        /**
         * Return an hash code for the instance.
         * @return The hash code for the instance
         */
        @Override
        public int hashCode()
        {
            return new HashCodeBuilder( 17, 37 ).append( gtoId ).append( summaryId ).append( targetId ).toHashCode();
        }
        
        /**
         * Returns the gtoId.
         * 
         * @return Integer
         */
        public Integer getGtoId()
        {
            return gtoId;
        }
        
        /**
         * Sets the gtoId.
         * 
         * @param aGtoId
         *            The gtoId to set.
         */
        public void setGtoId( final Integer aGtoId )
        {
            gtoId = aGtoId;
        }
        
        /**
         * Returns the summaryId.
         * 
         * @return Long
         */
        public Long getSummaryId()
        {
            return summaryId;
        }
        
        /**
         * Sets the summaryId.
         * 
         * @param aSummaryId
         *            The summaryId to set.
         */
        public void setSummaryId( final Long aSummaryId )
        {
            summaryId = aSummaryId;
        }
        
        /**
         * Returns the targetId.
         * 
         * @return Short
         */
        public Short getTargetId()
        {
            return targetId;
        }
        
        /**
         * Sets the targetId.
         * 
         * @param aTargetId
         *            The targetId to set.
         */
        public void setTargetId( final Short aTargetId )
        {
            targetId = aTargetId;
        }
        
    }
    
    /**
     * Returns the id.
     * 
     * @return ProposalGtoConflicts.Id
     */
    public ProposalGtoConflicts.Id getId()
    {
        return id;
    }
    
    /**
     * Sets the id.
     * 
     * @param aId
     *            The id to set.
     */
    public void setId( final ProposalGtoConflicts.Id aId )
    {
        id = aId;
    }
    
    /**
     * Returns the targetsDistance.
     * 
     * @return Integer
     */
    public Integer getTargetsDistance()
    {
        return targetsDistance;
    }
    
    /**
     * Sets the targetsDistance.
     * 
     * @param aTargetsDistance
     *            The targetsDistance to set.
     */
    public void setTargetsDistance( final Integer aTargetsDistance )
    {
        targetsDistance = aTargetsDistance;
    }
    
    /**
     * Returns the exptimeRatio.
     * 
     * @return BigDecimal
     */
    public BigDecimal getExptimeRatio()
    {
        return exptimeRatio;
    }
    
    /**
     * Sets the exptimeRatio.
     * 
     * @param aExptimeRatio
     *            The exptimeRatio to set.
     */
    public void setExptimeRatio( final BigDecimal aExptimeRatio )
    {
        exptimeRatio = aExptimeRatio;
    }
    
}
