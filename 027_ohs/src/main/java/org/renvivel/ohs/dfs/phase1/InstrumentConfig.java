package org.renvivel.ohs.dfs.phase1;

import java.util.Collection;

/**
 * Plain holder of one configuration row; fields start null, and equality is object identity
 * because equals and hashCode are inherited.
 */
public class InstrumentConfig {
    
    private Integer id;
    
    private Offered offered;
    
    private String mode;
    
    /**
     * Raw collection stored by reference; its element type is not checked here.
     */
    private Collection gtoObservations;
    
    private Integer instrumentField;
    
    private Byte ignoredFlag;
    
    /**
     * Overriding method that checks if an object is equal to this object.
     * 
     * @param aObj
     *            The other object.
     * @return True if equal.
     */
    @Override
    public boolean equals( final Object aObj )
    {
        return super.equals( aObj );
    }
    
    /**
     * Overriding method that returns a hash code for this object.
     * 
     * @return The hashcode.
     */
    @Override
    public int hashCode()
    {
        return super.hashCode();
    }
    
    /**
     * This method returns a unique identifier.
     * 
     * @return Integer
     */
    public Integer getId()
    {
        return this.id;
    }
    
    /**
     * This method sets a unique identifier.
     * 
     * @param aId
     *            The {@link java.lang.Integer} unique identifier.
     */
    public void setId( final Integer aId )
    {
        id = aId;
    }
    
    /**
     * Returns the offered.
     * 
     * @return Offered
     */
    public Offered getOffered()
    {
        return offered;
    }
    
    /**
     * Sets the offered.
     * 
     * @param aOffered
     *            The offered to set.
     */
    public void setOffered( final Offered aOffered )
    {
        offered = aOffered;
    }
    
    /**
     * Returns the mode.
     * 
     * @return String
     */
    public String getMode()
    {
        return mode;
    }
    
    /**
     * Sets the mode.
     * 
     * @param aMode
     *            The mode to set.
     */
    public void setMode( final String aMode )
    {
        mode = aMode;
    }
    
    /**
     * Returns the gtoObservations.
     * 
     * @return Collection
     */
    public Collection getGtoObservations()
    {
        return gtoObservations;
    }
    
    /**
     * Sets the gtoObservations.
     * 
     * @param aGtoObservations
     *            The gtoObservations to set.
     */
    public void setGtoObservations( final Collection aGtoObservations )
    {
        gtoObservations = aGtoObservations;
    }
    
    /**
     * Returns the instrumentField.
     * 
     * @return Integer
     */
    public Integer getInstrumentField()
    {
        return instrumentField;
    }
    
    /**
     * Sets the instrumentField.
     * 
     * @param aInstrumentField
     *            The instrumentField to set.
     */
    public void setInstrumentField( final Integer aInstrumentField )
    {
        instrumentField = aInstrumentField;
    }
    
    /**
     * Returns the ignoredFlag.
     * 
     * @return Byte
     */
    public Byte getIgnoredFlag()
    {
        return ignoredFlag;
    }
    
    /**
     * Sets the ignoredFlag.
     * 
     * @param aIgnoredFlag
     *            The ignoredFlag to set.
     */
    public void setIgnoredFlag( final Byte aIgnoredFlag )
    {
        ignoredFlag = aIgnoredFlag;
    }
    
}
