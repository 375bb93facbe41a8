package org.renvivel.ohs.dfs.phase1;

import java.util.Collection;

/**
 * Keyed by code in practice, yet equality is identity only, so code plays no part in equals.
 */
public class OpcTelescopes {
    
    private String code;
    
    private Collection offered;
    
    private String shortn;
    
    private String itemName;
    
    /**
     * A nullable Short; nothing here orders anything by it.
     */
    private Short sortcode;
    
    private Byte servicePercentage;
    
    private Character observatory;
    
    private String url;
    
    /**
     * Raw collections stored by reference without copying.
     */
    private Collection opcInstruments;
    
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
     * Returns the code.
     * 
     * @return String
     */
    public String getCode()
    {
        return code;
    }
    
    /**
     * Sets the code.
     * 
     * @param aCode
     *            The code to set.
     */
    public void setCode( final String aCode )
    {
        code = aCode;
    }
    
    /**
     * Returns the offered.
     * 
     * @return Collection
     */
    public Collection getOffered()
    {
        return offered;
    }
    
    /**
     * Sets the offered.
     * 
     * @param aOffered
     *            The offered to set.
     */
    public void setOffered( final Collection aOffered )
    {
        offered = aOffered;
    }
    
    /**
     * Returns the shortn.
     * 
     * @return String
     */
    public String getShortn()
    {
        return shortn;
    }
    
    /**
     * Sets the shortn.
     * 
     * @param aShortn
     *            The shortn to set.
     */
    public void setShortn( final String aShortn )
    {
        shortn = aShortn;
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
     * Returns the sortcode.
     * 
     * @return Short
     */
    public Short getSortcode()
    {
        return sortcode;
    }
    
    /**
     * Sets the sortcode.
     * 
     * @param aSortcode
     *            The sortcode to set.
     */
    public void setSortcode( final Short aSortcode )
    {
        sortcode = aSortcode;
    }
    
    /**
     * Returns the servicePercentage.
     * 
     * @return Byte
     */
    public Byte getServicePercentage()
    {
        return servicePercentage;
    }
    
    /**
     * Sets the servicePercentage.
     * 
     * @param aServicePercentage
     *            The servicePercentage to set.
     */
    public void setServicePercentage( final Byte aServicePercentage )
    {
        servicePercentage = aServicePercentage;
    }
    
    /**
     * Returns the observatory.
     * 
     * @return Character
     */
    public Character getObservatory()
    {
        return observatory;
    }
    
    /**
     * Sets the observatory.
     * 
     * @param aObservatory
     *            The observatory to set.
     */
    public void setObservatory( final Character aObservatory )
    {
        observatory = aObservatory;
    }
    
    /**
     * Returns the url.
     * 
     * @return String
     */
    public String getUrl()
    {
        return url;
    }
    
    /**
     * Sets the url.
     * 
     * @param aUrl
     *            The url to set.
     */
    public void setUrl( final String aUrl )
    {
        url = aUrl;
    }
    
    /**
     * Returns the opcInstruments.
     * 
     * @return Collection
     */
    public Collection getOpcInstruments()
    {
        return opcInstruments;
    }
    
    /**
     * Sets the opcInstruments.
     * 
     * @param aOpcInstruments
     *            The opcInstruments to set.
     */
    public void setOpcInstruments( final Collection aOpcInstruments )
    {
        opcInstruments = aOpcInstruments;
    }
    
}
