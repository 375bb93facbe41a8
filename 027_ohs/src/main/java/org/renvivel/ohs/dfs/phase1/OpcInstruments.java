package org.renvivel.ohs.dfs.phase1;

/**
 * Plain holder; identity equality is inherited, so two objects with equal codes are still
 * distinct.
 */
public class OpcInstruments {
    
    private Integer id;
    
    private Byte flag;
    
    private String tel;
    
    private String code;
    
    private String itemName;
    
    private String url;
    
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
     * Returns the flag.
     * 
     * @return Byte
     */
    public Byte getFlag()
    {
        return flag;
    }
    
    /**
     * Sets the flag.
     * 
     * @param aFlag
     *            The flag to set.
     */
    public void setFlag( final Byte aFlag )
    {
        flag = aFlag;
    }
    
    /**
     * Returns the tel.
     * 
     * @return String
     */
    public String getTel()
    {
        return tel;
    }
    
    /**
     * Sets the tel.
     * 
     * @param aTel
     *            The tel to set.
     */
    public void setTel( final String aTel )
    {
        tel = aTel;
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
    
}
