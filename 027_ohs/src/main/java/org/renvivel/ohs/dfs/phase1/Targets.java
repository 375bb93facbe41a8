package org.renvivel.ohs.dfs.phase1;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Equality rests only on the composite id; the coordinate and text fields are ignored.
 */
public class Targets {
    
    private Targets.Id id;
    
    private String itemName;
    
    /**
     * The field name uses a lowercase r, which gives the accessors getrA and setrA; renaming it
     * changes the property name.
     */
    private Integer rA;
    
    private Integer dec;
    
    private String magnitude;
    
    private String angularDiam;
    
    private String comments;
    
    private Float equinox;
    
    private String runReferences;
    
    private Integer timeTargets;
    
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
        if ( ! ( other instanceof Targets ) )
            return false;
        final Targets castOther = ( Targets ) other;
        
        // Compares through Id.equals, which uses the short id and the programme.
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
        private static final long serialVersionUID = -2730564103491006183L;
        
        private Short id;
        
        private ObsProgrammes programme;
        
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
            
            // Compares the programme with ObsProgrammes.equals, which is identity, so equal
            // programme ids in different objects do not match.
            return new EqualsBuilder().append( id, castOther.id ).append( programme, castOther.programme ).isEquals();
        }
        
        /**
         * Return an hash code for the instance.
         * @return The hash code for the instance
         */
        @Override
        public int hashCode()
        {
            // Hashes the programme by its identity hash, consistent with equals.
            return new HashCodeBuilder( 17, 37 ).append( id ).append( programme ).toHashCode();
        }
        
        /**
         * Returns the id.
         * 
         * @return Short
         */
        public Short getId()
        {
            return id;
        }
        
        /**
         * Sets the id.
         * 
         * @param aId
         *            The id to set.
         */
        public void setId( final Short aId )
        {
            id = aId;
        }
        
        /**
         * Returns the programme.
         * 
         * @return ObsProgrammes
         */
        public ObsProgrammes getProgramme()
        {
            return programme;
        }
        
        /**
         * Sets the programme.
         * 
         * @param aProgramme
         *            The programme to set.
         */
        public void setProgramme( final ObsProgrammes aProgramme )
        {
            programme = aProgramme;
        }
        
    }
    
    /**
     * Returns the id.
     * 
     * @return Targets.Id
     */
    public Targets.Id getId()
    {
        return id;
    }
    
    /**
     * Sets the id.
     * 
     * @param aId
     *            The id to set.
     */
    public void setId( final Targets.Id aId )
    {
        id = aId;
    }
    
    /**
     * Returns the itemName.
     * 
     * @return String
     */
    public String getItemName()
    {
        return itemName;
    }
    
    /**
     * Sets the itemName.
     * 
     * @param aItemName
     *            The itemName to set.
     */
    public void setItemName( final String aItemName )
    {
        itemName = aItemName;
    }
    
    /**
     * Returns the rA.
     * 
     * @return Integer
     */
    public Integer getrA()
    {
        return rA;
    }
    
    /**
     * Sets the rA.
     * 
     * @param aRA
     *            The rA to set.
     */
    public void setrA( final Integer aRA )
    {
        rA = aRA;
    }
    
    /**
     * Returns the dec.
     * 
     * @return Integer
     */
    public Integer getDec()
    {
        return dec;
    }
    
    /**
     * Sets the dec.
     * 
     * @param aDec
     *            The dec to set.
     */
    public void setDec( final Integer aDec )
    {
        dec = aDec;
    }
    
    /**
     * Returns the magnitude.
     * 
     * @return String
     */
    public String getMagnitude()
    {
        return magnitude;
    }
    
    /**
     * Sets the magnitude.
     * 
     * @param aMagnitude
     *            The magnitude to set.
     */
    public void setMagnitude( final String aMagnitude )
    {
        magnitude = aMagnitude;
    }
    
    /**
     * Returns the angularDiam.
     * 
     * @return String
     */
    public String getAngularDiam()
    {
        return angularDiam;
    }
    
    /**
     * Sets the angularDiam.
     * 
     * @param aAngularDiam
     *            The angularDiam to set.
     */
    public void setAngularDiam( final String aAngularDiam )
    {
        angularDiam = aAngularDiam;
    }
    
    /**
     * Returns the comments.
     * 
     * @return String
     */
    public String getComments()
    {
        return comments;
    }
    
    /**
     * Sets the comments.
     * 
     * @param aComments
     *            The comments to set.
     */
    public void setComments( final String aComments )
    {
        comments = aComments;
    }
    
    /**
     * Returns the equinox.
     * 
     * @return Float
     */
    public Float getEquinox()
    {
        return equinox;
    }
    
    /**
     * Sets the equinox.
     * 
     * @param aEquinox
     *            The equinox to set.
     */
    public void setEquinox( final Float aEquinox )
    {
        equinox = aEquinox;
    }
    
    /**
     * Returns the runReferences.
     * 
     * @return String
     */
    public String getRunReferences()
    {
        return runReferences;
    }
    
    /**
     * Sets the runReferences.
     * 
     * @param aRunReferences
     *            The runReferences to set.
     */
    public void setRunReferences( final String aRunReferences )
    {
        runReferences = aRunReferences;
    }
    
    /**
     * Returns the timeTargets.
     * 
     * @return Integer
     */
    public Integer getTimeTargets()
    {
        return timeTargets;
    }
    
    /**
     * Sets the timeTargets.
     * 
     * @param aTimeTargets
     *            The timeTargets to set.
     */
    public void setTimeTargets( final Integer aTimeTargets )
    {
        timeTargets = aTimeTargets;
    }
    
}
