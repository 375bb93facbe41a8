package org.renvivel.ohs.dfs;

import java.util.Date;

/**
 * Most setters fire a property change event, but setCycleLabel, setOpticon, setXmm and setRrm do
 * not.
 */
public  class ObsProgramme extends BusinessObject {

    private static final long serialVersionUID = 1L;
    
	private boolean opticon_ = false;
	private boolean xmm_     = false;
	private boolean rrm_     = false;
	private int     keyprog_ = 0;
	private int     period_ = 0;
	private int     tableId_ = 0;
	private String  cycleLabel_ = "";
	private int     cycle_;
	private char    panel_;
	private int     number_;
	private String  title_ = "";
	private int     attachments_ = 0;
	private String  proposalID_ = "";
	private String  proposalCode_ = "";
	private String  postAddr_ = "";
	private String  emailAddr_ = "";
	private Date    inDate_ = null;
	private Date    procDate_ = null;
	private boolean ignored_ = false;
	/**
	 * Starts at -1 rather than 0.
	 */
	private int     printed_ = -1;
	private int     obsRunsNum_ = 0;
	private int     gto_ = 0;
	private String  subpanel_;
	private int     opcSubpanel_ = 0;


    /**
	 * Get Period Id
	 */
	public int getPeriod() {
		return period_;
	}
	

    /**
	 * Get Status of Opticon attribute.
	 */
	public boolean isOpticon() {
		return opticon_;
	}
	

    /**
	 * Get Status of XMM attribute.
	 */
	public boolean isXmm() {
		return xmm_;
	}
	
    /**
	 * Get Status of RRM attribute.
	 */
	public boolean isRrm() {
		return rrm_;
	}


    /**
     * Sets the eso period id.
     */
    public void setPeriod( int newValue ) {
		period_ = newValue;
        firePropertyChangeEvent();
    }


    /**
     * Gets the table id.
     */
    public int getTableId() {
        return tableId_;
    }


    /**
     * Sets the table id.
     */
    public void setTableId( int newValue ) {
        tableId_ = newValue;
        firePropertyChangeEvent();
    }


    /**
     * Gets the cycle label.
     */
    public String getCycleLabel() {
        return cycleLabel_;
    }


    /**
     * Sets the cycle label.
     */
    public void setCycleLabel( String newValue ) {
        cycleLabel_ = newValue;
    }


    /**
     * Gets the cycle.
     */
    public int getCycle() {
        return cycle_;
    }


    /**
     * Sets the cycle.
     */
    public void setCycle( int newValue ) {
        cycle_ = newValue;
        firePropertyChangeEvent();
    }


    /**
     * Gets the panel.
     */
    public char getPanel() {
        return panel_;
    }


    /**
     * Sets the panel.
     */
    public void setPanel( char newValue ) {
        panel_ = newValue;
        firePropertyChangeEvent();
    }

    /**
     * Sets the panel and adjust Proposal Code and ID panel char.
     */
	
    public void setPanelAndPropCode( char newValue ) {
	// Writes the panel into character 4 of the proposal code and character 0 of the proposal ID.
	// For example, panel 'B' turns code "0123A" into "0123B". The code needs at least five
	// characters and the ID at least one, or StringIndexOutOfBoundsException is thrown after
	// panel_ has already changed.
	panel_ = newValue;
	StringBuffer proposalCode = new StringBuffer(getProposalCode());
	proposalCode.setCharAt(4, panel_);
	setProposalCode(proposalCode.toString());
	StringBuffer proposalId = new StringBuffer(getProposalID());
	proposalId.setCharAt(0, panel_);
	setProposalID(proposalId.toString());
	// With the events fired by setProposalCode and setProposalID, listeners receive three events
	// per call.
	firePropertyChangeEvent();
    }



    /**
     * Gets the number.
     */
    public int getNumber() {
        return number_;
    }


    /**
     * Sets the number.
     */
    public void setNumber( int newValue ) {
        number_ = newValue;
        firePropertyChangeEvent();
    }


    /**
     * Gets the title.
     */
    public String getTitle() {
        return title_;
    }


    /**
     * Sets the title.
     */
    public void setTitle( String newValue ) {
        title_ = newValue;
        firePropertyChangeEvent();
    }


    /**
     * Gets the attachments.
     */
    public int getAttachments() {
        return attachments_;
    }


    /**
     * Sets the attachments.
     */
    public void setAttachments( int newValue ) {
        attachments_ = newValue;
        firePropertyChangeEvent();
    }


    /**
     * Gets the proposal id.
     */
    public String getProposalID() {
        return proposalID_;
    }


    /**
     * Sets the proposal id.
     */
    public void setProposalID( String newValue ) {
        proposalID_ = newValue;
        firePropertyChangeEvent();
    }


    /**
     * Gets the proposal Code.
     */
    public String getProposalCode() {
        return proposalCode_;
    }


    /**
     * Sets the proposal Code.
     */
    public void setProposalCode( String newValue ) {
        proposalCode_ = newValue;
        firePropertyChangeEvent();  
    }


    /**
     * Gets the complete proposal id.
     */
    public String getCompleteProposalID() {
        // Joins period and ID with a dot: period 75 and ID "X" give "75.X".
        return new String(period_ + "." + proposalID_);
    }


    /**
     * Gets the postal address.
     */
    public String getPostAddr() {
        return postAddr_;
    }


    /**
     * Sets the postal address.
     */
    public void setPostAddr( String newValue ) {
        postAddr_ = newValue;
        firePropertyChangeEvent();
    }


    /**
     * Gets the email address.
     */
    public String getEmailAddr() {
        return emailAddr_;
    }


    /**
     * Sets the email address.
     */
    public void setEmailAddr( String newValue ) {
        emailAddr_ = newValue;
        firePropertyChangeEvent();
    }


    /**
     * Gets the indate.
     */
    public Date getInDate() {
        return inDate_;
    }


    /**
     * Sets the indate.
     */
    public void setInDate( Date newValue ) {
        inDate_ = newValue;
        firePropertyChangeEvent();
    }


    /**
     * Gets the proc date.
     */
    public Date getProcDate() {
        return procDate_;
    }


    /**
     * Sets the proc date.
     */
    public void setProcDate( Date newValue ) {
        procDate_ = newValue;
        firePropertyChangeEvent();
    }


    /**
     * Gets the ignored.
     */
    public boolean getIgnored() {
        return ignored_;
    }


    /**
     * Sets the ignored.
     */
    public void setIgnored( boolean newValue ) {
        ignored_ = newValue;
        firePropertyChangeEvent();
    }


    /**
     * Gets the printed.
     */
    public int getPrinted() {
        return printed_;
    }


    /**
     * Sets the printed.
     */
    public void setPrinted( int newValue ) {
        printed_ = newValue;
        firePropertyChangeEvent();
    }


    /**
     * Gets the ObsRunsNum.
     */
    public int getObsRunsNum() {
        return obsRunsNum_;
    }

    /**
     * Sets the ObsRunsNum.
     */
    public void setObsRunsNum( int newValue ) {
        obsRunsNum_ = newValue;
        firePropertyChangeEvent();
    }


	/**
	 * Only gto 4 counts as large; the same value sets the leading code character to '1' in
	 * setGtoAndPropCode.
	 */
	public boolean isLarge() {
		if (gto_ == 4)
			return true;
		return false;
	}


    /**
     * Gets the keyprog.
     */
    public int getKeyprog() {
        return keyprog_;
    }

    /**
     * Sets the keyprog.
     */
    public void setKeyprog( int newValue ) {
        keyprog_ = newValue;
        firePropertyChangeEvent();  
    }


    /**
     * Gets the GTO.
     */
    public int getGto() {
        return gto_;
    }

    /**
     * Sets the GTO.
     */
    public void setGto( int newValue ) {
        gto_ = newValue;
        firePropertyChangeEvent();  
    }

    /**
     * Sets the GTO and  adjust Proposal Code panel char.
     */
	
    public void setGtoAndPropCode( int newValue ) {
	// Maps gto onto the first proposal-code character: 4 gives '1'; 0, 1 and 3 give '0'; 2 gives
	// '2'. Any other value leaves the character unchanged. An empty code throws
	// StringIndexOutOfBoundsException after gto_ is already set.
	gto_ = newValue;
	
	StringBuffer proposalCode = new StringBuffer(getProposalCode());
	if (gto_ == 4)
	    proposalCode.setCharAt(0, '1');
	else if ((gto_ == 0) || (gto_ == 1) || (gto_ == 3))
	    proposalCode.setCharAt(0, '0');
	else if (gto_ == 2)
	    proposalCode.setCharAt(0, '2');

	// Listeners receive two events per call, one from setProposalCode and one below.
	setProposalCode(proposalCode.toString());
	firePropertyChangeEvent();
    }



    /**
     * Gets the subpanel.
     */
    public String getSubpanel() {
        return subpanel_;
    }

    /**
     * Sets the subpanel.
     */
    public void setSubpanel( String newValue ) {
        subpanel_ = newValue;
        firePropertyChangeEvent();
    }


    /**
     * Gets the opc_subpanel.
     */
    public int getOpcSubpanel() {
        return opcSubpanel_;
    }


    /**
     * Sets the opc_subpanel.
     */
    public void setOpcSubpanel( int newValue ) {
        opcSubpanel_ = newValue;
        firePropertyChangeEvent();
    }    


   /**
    * Returns null without calling the visitor.
    */
   @Override
   public Object accept(BusinessVisitor v, Object arg) {
       return null;
   }


  @Override
public void  postProecess() {
  }

    /**
     * @param opticon_ The opticon_ to set.
     */
    public void setOpticon(boolean opticon_) {
        this.opticon_ = opticon_;
    }

    /**
     * @param xmm_ The xmm_ to set.
     */
    public void setXmm(boolean xmm_) {
        this.xmm_ = xmm_;
    }

    /**
     * @param rrm_ The rrm_ to set.
     */
    public void setRrm(boolean rrm_) {
        this.rrm_ = rrm_;
    }
} // class ObsProgramme
