package org.renvivel.ohs.dfs.phase1;

/**
 * Plain holder of one programme row; every wrapper field may be null until set, so unboxing a
 * getter result can throw.
 */
public class ObsProgrammes {
    
    private Integer id;
    
    private Cycles cycle;
    
    private Integer period;
    
    /**
     * Single Character, unlike subpanel, which is a String; the two are stored independently.
     */
    private Character panel;
    
    private String subpanel;
    
    private Integer number;
    
    private String title;
    
    private Short attachments;
    
    private String proposalId;
    
    private String postAddress;
    
    private String emailAddress;
    
    /**
     * Held as a plain Integer; no date conversion happens in this class.
     */
    private Integer dateReceived;
    
    private Integer dateProcessed;
    
    private Short printed;
    
    private Short ignored;
    
    private Integer obsRunsNum;
    
    private Byte keyProg;
    
    private Byte gto;
    
    private Byte opcSubpanel;
    
    /**
     * Free-form String; the class does not parse or check its contents.
     */
    private String flags;
    
    private String proposalCode;
    
    private Character category;
    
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
     * Returns the period.
     * 
     * @return Integer
     */
    public Integer getPeriod()
    {
        return period;
    }
    
    /**
     * Sets the period.
     * 
     * @param aPeriod
     *            The period to set.
     */
    public void setPeriod( final Integer aPeriod )
    {
        period = aPeriod;
    }
    
    /**
     * Returns the panel.
     * 
     * @return Character
     */
    public Character getPanel()
    {
        return panel;
    }
    
    /**
     * Sets the panel.
     * 
     * @param aPanel
     *            The panel to set.
     */
    public void setPanel( final Character aPanel )
    {
        panel = aPanel;
    }
    
    /**
     * Returns the subpanel.
     * 
     * @return String
     */
    public String getSubpanel()
    {
        return subpanel;
    }
    
    /**
     * Sets the subpanel.
     * 
     * @param aSubpanel
     *            The subpanel to set.
     */
    public void setSubpanel( final String aSubpanel )
    {
        subpanel = aSubpanel;
    }
    
    /**
     * Returns the number.
     * 
     * @return Integer
     */
    public Integer getNumber()
    {
        return number;
    }
    
    /**
     * Sets the number.
     * 
     * @param aNumber
     *            The number to set.
     */
    public void setNumber( final Integer aNumber )
    {
        number = aNumber;
    }
    
    /**
     * Returns the title.
     * 
     * @return String
     */
    public String getTitle()
    {
        return title;
    }
    
    /**
     * Sets the title.
     * 
     * @param aTitle
     *            The title to set.
     */
    public void setTitle( final String aTitle )
    {
        title = aTitle;
    }
    
    /**
     * Returns the attachments.
     * 
     * @return Short
     */
    public Short getAttachments()
    {
        return attachments;
    }
    
    /**
     * Sets the attachments.
     * 
     * @param aAttachments
     *            The attachments to set.
     */
    public void setAttachments( final Short aAttachments )
    {
        attachments = aAttachments;
    }
    
    /**
     * Returns the proposalId.
     * 
     * @return String
     */
    public String getProposalId()
    {
        return proposalId;
    }
    
    /**
     * Sets the proposalId.
     * 
     * @param aProposalId
     *            The proposalId to set.
     */
    public void setProposalId( final String aProposalId )
    {
        proposalId = aProposalId;
    }
    
    /**
     * Returns the postAddress.
     * 
     * @return String
     */
    public String getPostAddress()
    {
        return postAddress;
    }
    
    /**
     * Sets the postAddress.
     * 
     * @param aPostAddress
     *            The postAddress to set.
     */
    public void setPostAddress( final String aPostAddress )
    {
        postAddress = aPostAddress;
    }
    
    /**
     * Returns the emailAddress.
     * 
     * @return String
     */
    public String getEmailAddress()
    {
        return emailAddress;
    }
    
    /**
     * Sets the emailAddress.
     * 
     * @param aEmailAddress
     *            The emailAddress to set.
     */
    public void setEmailAddress( final String aEmailAddress )
    {
        emailAddress = aEmailAddress;
    }
    
    /**
     * Returns the dateReceived.
     * 
     * @return Integer
     */
    public Integer getDateReceived()
    {
        return dateReceived;
    }
    
    /**
     * Sets the dateReceived.
     * 
     * @param aDateReceived
     *            The dateReceived to set.
     */
    public void setDateReceived( final Integer aDateReceived )
    {
        dateReceived = aDateReceived;
    }
    
    /**
     * Returns the dateProcessed.
     * 
     * @return Integer
     */
    public Integer getDateProcessed()
    {
        return dateProcessed;
    }
    
    /**
     * Sets the dateProcessed.
     * 
     * @param aDateProcessed
     *            The dateProcessed to set.
     */
    public void setDateProcessed( final Integer aDateProcessed )
    {
        dateProcessed = aDateProcessed;
    }
    
    /**
     * Returns the printed.
     * 
     * @return Short
     */
    public Short getPrinted()
    {
        return printed;
    }
    
    /**
     * Sets the printed.
     * 
     * @param aPrinted
     *            The printed to set.
     */
    public void setPrinted( final Short aPrinted )
    {
        printed = aPrinted;
    }
    
    /**
     * Returns the ignored.
     * 
     * @return Short
     */
    public Short getIgnored()
    {
        return ignored;
    }
    
    /**
     * Sets the ignored.
     * 
     * @param aIgnored
     *            The ignored to set.
     */
    public void setIgnored( final Short aIgnored )
    {
        ignored = aIgnored;
    }
    
    /**
     * Returns the obsRunsNum.
     * 
     * @return Integer
     */
    public Integer getObsRunsNum()
    {
        return obsRunsNum;
    }
    
    /**
     * Sets the obsRunsNum.
     * 
     * @param aObsRunsNum
     *            The obsRunsNum to set.
     */
    public void setObsRunsNum( final Integer aObsRunsNum )
    {
        obsRunsNum = aObsRunsNum;
    }
    
    /**
     * Returns the keyProg.
     * 
     * @return Byte
     */
    public Byte getKeyProg()
    {
        return keyProg;
    }
    
    /**
     * Sets the keyProg.
     * 
     * @param aKeyProg
     *            The keyProg to set.
     */
    public void setKeyProg( final Byte aKeyProg )
    {
        keyProg = aKeyProg;
    }
    
    /**
     * Returns the gto.
     * 
     * @return Byte
     */
    public Byte getGto()
    {
        return gto;
    }
    
    /**
     * Sets the gto.
     * 
     * @param aGto
     *            The gto to set.
     */
    public void setGto( final Byte aGto )
    {
        gto = aGto;
    }
    
    /**
     * Returns the opcSubpanel.
     * 
     * @return Byte
     */
    public Byte getOpcSubpanel()
    {
        return opcSubpanel;
    }
    
    /**
     * Sets the opcSubpanel.
     * 
     * @param aOpcSubpanel
     *            The opcSubpanel to set.
     */
    public void setOpcSubpanel( final Byte aOpcSubpanel )
    {
        opcSubpanel = aOpcSubpanel;
    }
    
    /**
     * Returns the flags.
     * 
     * @return String
     */
    public String getFlags()
    {
        return flags;
    }
    
    /**
     * Sets the flags.
     * 
     * @param aFlags
     *            The flags to set.
     */
    public void setFlags( final String aFlags )
    {
        flags = aFlags;
    }
    
    /**
     * Returns the proposalCode.
     * 
     * @return String
     */
    public String getProposalCode()
    {
        return proposalCode;
    }
    
    /**
     * Sets the proposalCode.
     * 
     * @param aProposalCode
     *            The proposalCode to set.
     */
    public void setProposalCode( final String aProposalCode )
    {
        proposalCode = aProposalCode;
    }
    
    /**
     * Returns the category.
     * 
     * @return Character
     */
    public Character getCategory()
    {
        return category;
    }
    
    /**
     * Sets the category.
     * 
     * @param aCategory
     *            The category to set.
     */
    public void setCategory( final Character aCategory )
    {
        category = aCategory;
    }
    
}
