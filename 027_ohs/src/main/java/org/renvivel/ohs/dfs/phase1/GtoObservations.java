package org.renvivel.ohs.dfs.phase1;

import java.util.Collection;

/**
 * Plain holder of one row's values; every field starts null and the setters accept null, so
 * callers must check each getter before unboxing.
 */
public class GtoObservations {
    
    private Integer id;
    
    private GtoManagers gtoManagers;
    
    private InstrumentConfig instrumentConfig;
    
    private Cycles cycle;
    
    private String piSurname;
    
    private String targetName;
    
    /**
     * Kept as an Integer apart from standardFormatRa; the class never converts one into the other.
     */
    private Integer ra;
    
    private Integer dec;
    
    private String parameter;
    
    private Integer exposureTime;
    
    private Byte movingFlag;
    
    private Byte gtolpFlag;
    
    private String comments;
    
    /**
     * The collection is raw, so any element type is accepted here and callers must cast what they
     * read.
     */
    private Collection targetsMany;
    
    private String standardFormatRa;
    
    private String standardFormatDec;
    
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
     * Returns the instrumentConfig.
     * 
     * @return InstrumentConfig
     */
    public InstrumentConfig getInstrumentConfig()
    {
        return instrumentConfig;
    }
    
    /**
     * Sets the instrumentConfig.
     * 
     * @param anInstrumentConfig
     *            The instrumentConfig to set.
     */
    public void setInstrumentConfig( final InstrumentConfig anInstrumentConfig )
    {
        instrumentConfig = anInstrumentConfig;
    }
    
    /**
     * Returns the cycle.
     * 
     * @return Cycles
     */
    public Cycles getCycle()
    {
        return cycle;
    }
    
    /**
     * Sets the cycle.
     * 
     * @param aCycle
     *            The cycle to set.
     */
    public void setCycle( final Cycles aCycle )
    {
        cycle = aCycle;
    }
    
    /**
     * Returns the piSurname.
     * 
     * @return String
     */
    public String getPiSurname()
    {
        return piSurname;
    }
    
    /**
     * Sets the piSurname.
     * 
     * @param aPiSurname
     *            The piSurname to set.
     */
    public void setPiSurname( final String aPiSurname )
    {
        piSurname = aPiSurname;
    }
    
    /**
     * Returns the targetName.
     * 
     * @return String
     */
    public String getTargetName()
    {
        return targetName;
    }
    
    /**
     * Sets the targetName.
     * 
     * @param aTargetName
     *            The targetName to set.
     */
    public void setTargetName( final String aTargetName )
    {
        targetName = aTargetName;
    }
    
    /**
     * Returns the ra.
     * 
     * @return Integer
     */
    public Integer getRa()
    {
        return ra;
    }
    
    /**
     * Sets the ra.
     * 
     * @param aRa
     *            The ra to set.
     */
    public void setRa( final Integer aRa )
    {
        ra = aRa;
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
     * Returns the parameter.
     * 
     * @return String
     */
    public String getParameter()
    {
        return parameter;
    }
    
    /**
     * Sets the parameter.
     * 
     * @param aParameter
     *            The parameter to set.
     */
    public void setParameter( final String aParameter )
    {
        parameter = aParameter;
    }
    
    /**
     * Returns the exposureTime.
     * 
     * @return Integer
     */
    public Integer getExposureTime()
    {
        return exposureTime;
    }
    
    /**
     * Sets the exposureTime.
     * 
     * @param aExposureTime
     *            The exposureTime to set.
     */
    public void setExposureTime( final Integer aExposureTime )
    {
        exposureTime = aExposureTime;
    }
    
    /**
     * Returns the movingFlag.
     * 
     * @return Byte
     */
    public Byte getMovingFlag()
    {
        return movingFlag;
    }
    
    /**
     * Sets the movingFlag.
     * 
     * @param aMovingFlag
     *            The movingFlag to set.
     */
    public void setMovingFlag( final Byte aMovingFlag )
    {
        movingFlag = aMovingFlag;
    }
    
    /**
     * Returns the gtolpFlag.
     * 
     * @return Byte
     */
    public Byte getGtolpFlag()
    {
        return gtolpFlag;
    }
    
    /**
     * Sets the gtolpFlag.
     * 
     * @param aGtolpFlag
     *            The gtolpFlag to set.
     */
    public void setGtolpFlag( final Byte aGtolpFlag )
    {
        gtolpFlag = aGtolpFlag;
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
     * Returns the targetsMany.
     * 
     * @return Collection
     */
    public Collection getTargetsMany()
    {
        return targetsMany;
    }
    
    /**
     * Sets the targetsMany.
     * 
     * @param aTargetsMany
     *            The targetsMany to set.
     */
    public void setTargetsMany( final Collection aTargetsMany )
    {
        targetsMany = aTargetsMany;
    }
    
    /**
     * @return Returns the gtoManagers.
     */
    public GtoManagers getGtoManagers()
    {
        return gtoManagers;
    }
    
    /**
     * @param aGtoManagers
     *            The gtoManagers to set.
     */
    public void setGtoManagers( final GtoManagers aGtoManagers )
    {
        gtoManagers = aGtoManagers;
    }
    
    /**
     * @return Returns the standardFormatDec.
     */
    public String getStandardFormatDec()
    {
        return standardFormatDec;
    }
    
    /**
     * @param aOriginalDec
     *            The standardFormatDec to set.
     */
    public void setStandardFormatDec( final String aOriginalDec )
    {
        standardFormatDec = aOriginalDec;
    }
    
    /**
     * @return Returns the standardFormatRa.
     */
    public String getStandardFormatRa()
    {
        return standardFormatRa;
    }
    
    /**
     * @param aOriginalRa
     *            The standardFormatRa to set.
     */
    public void setStandardFormatRa( final String aOriginalRa )
    {
        standardFormatRa = aOriginalRa;
    }
}
