package org.renvivel.ohs.dfs;

import java.util.Date;

import org.apache.log4j.Logger;

/**
 * Bean holding the properties of an observing programme.
 */
public class ObsProgramme extends BusinessObject
{
	/**
	 * The three flags below start false and their setters fire no property change event.
	 */
	private boolean opticon_ = false;
	private boolean xmm_ = false;
	private boolean rrm_ = false;
	
	private int keyprog_;
	private static final String rcsid = "$Id: ObsProgramme.java,v 1.19 2005/02/04 15:16:30 developer Exp $";
	
    // log4j logger of this class
    private static Logger stdlog_ = Logger.getLogger(ObsProgramme.class);


    // Class attributes:
    private int period_;
    private int tableId_;
    private String cycleLabel_ = "";
    private int cycle_;
    private String panel_;
    private int number_;
    private String title_ = "";
    private int attachments_;
    private String proposalID_ = "";
    private String proposalCode_="";
    private String postAddr_ = "";
    private String emailAddr_ = "";
    private Date inDate_;
    private Date procDate_;

    private boolean ignored_ = false;
 
    /**
     * -1 is the initial value until setPrinted is called.
     */
    private int printed_=-1;
    private int obsRunsNum_;
    private int gto_;
    private String subpanel_;
    private int opcSubpanel_;

	// ************************* "getters" *******************************
	public int getPeriod()
	{
		return period_;
	}

	public boolean isOpticon()
	{
		return opticon_;
	}

	public boolean isXmm()
	{
		return xmm_;
	}

	public boolean isRrm()
	{
		return rrm_;
	}

    public int getTableId()
    {
        return tableId_;
    }

    public String getCycleLabel()
    {
        return cycleLabel_;
    }
       
    public int getCycle()
    {
        return cycle_;
    }

    public String getPanel()
    {
        return panel_;
    }

    public int getNumber()
    {
        return number_;
    }

    public String getTitle()
    {
        return title_;
    }

    public int getAttachments()
    {
        return attachments_;
    }
  
    public String getProposalID()
    {
        return proposalID_;
    }

    public String getProposalCode()
    {
        return proposalCode_;
    }
    
    /**
     * Returns the period followed by a dot and the proposal ID.
     *
     * @return    The CompleteProposalID
     */
    public String getCompleteProposalID()
    {
        // Concatenates the int period with the ID, e.g. period 75 and ID "A-0123" give
        // "75.A-0123"; a null ID yields the text "null".
        return new String(period_ + "." + proposalID_);
    }

    public String getPostAddr()
    {
        return postAddr_;
    }

    public String getEmailAddr()
    {
        return emailAddr_;
    }

    public Date getInDate()
    {
        return inDate_;
    }

    public Date getProcDate()
    {
        return procDate_;
    }

    public boolean getIgnored()
    {
        return ignored_;
    }

    public int getPrinted()
    {
        return printed_;
    }
    
    /**
     * Return the number of observing runs belonging to this ObsProgramme.
     */
    public int getObsRunsNum()
    {
        return obsRunsNum_;
    }
   
   /**
    * isLarge checks whether the ObsProgramme is a Large program or not.
    * A program is considered to be Large if the GTO flag is equal to 4
    */
    public boolean isLarge()
    {
        // Only the value 4 counts as Large; every other gto value, including 0 through 3, returns
        // false.
        if (gto_==4) {
            return true;
        }
        else
        {
            return false;
        }
    }
   
    public int getKeyprog()
    {
    	return keyprog_;
    }
    
    public int getGto()
    {
        return gto_;
    }

    public String getSubpanel()
    {
        return subpanel_;
    }

    public int getOpcSubpanel()
    {
        return opcSubpanel_;
    }


    // ************************* "setters" *******************************

	public void setPeriod(int period)
	{
		period_ = period;
        // Every setter that changes persisted fields fires a change event so listeners see the new
        // value; a few setters (cycle label, flags) do not.
        firePropertyChangeEvent();
	}
	
	public void setTableId(int tableId)
	{
		tableId_ = tableId;
        firePropertyChangeEvent();
	}
	
    /**
     * Unlike most setters this one fires no property change event.
     */
    public void setCycleLabel(String cyclabel)
	{
		cycleLabel_ = cyclabel;
	}
	
	public void setOpticon(boolean opticon)
	{
		opticon_ = opticon;
	}
	
	public void setXmm(boolean xmm)
	{
		xmm_ = xmm;
	}
	
	public void setRrm(boolean rrm)
	{
		rrm_ = rrm;
	}
	
    public void setCycle(int cycle)
    {
        cycle_ = cycle;
        firePropertyChangeEvent();
    }
    
    /**
     * Sets the panel attribute of the ObsProgramme object
     *
     * @param p  The new panel value
     */
    public void setPanel(String p)
    {
        panel_ = p;
        firePropertyChangeEvent();
    }

    /**
     * Requires a non-empty panel string, a proposal code of at least 5 characters and a non-empty
     * proposal ID, or an index exception is thrown.
     */
    public void setPanelAndPropCode( String p ) {
        panel_ = p;
        
        // put the panel character at position 4 of the proposal code
        StringBuffer temp=new StringBuffer(getProposalCode());
        // Position 4 is overwritten, not inserted, so the code keeps its length.
        temp.setCharAt(4, panel_.charAt(0));
        // setProposalCode and setProposalID each fire an event, so listeners see several events
        // for this one change.
        setProposalCode( temp.toString() );
        
        // put the panel character at the start of the proposal id
        temp= new StringBuffer(getProposalID());
        // Only the first character of the panel string is used in both places.
        temp.setCharAt(0,panel_.charAt(0));
        setProposalID(temp.toString());

        
        firePropertyChangeEvent();
    }
    
    /**
     * sets the number attribute of the ObsProgramme object
     *
     * @param n  The new number value
     */
    public void setNumber(int n)
    {
        number_ = n;
        firePropertyChangeEvent();
    }

    /**
     * sets the title attribute of the ObsProgramme object
     *
     * @param t  The new title value
     */
    public void setTitle(String t)
    {
        title_ = t;
        firePropertyChangeEvent();
    }

    /**
     * sets the attachments attribute of the ObsProgramme object
     *
     * @param a  The new attachments value
     */
    public void setAttachments(int a)
    {
        attachments_ = a;
        firePropertyChangeEvent();
    }

    /**
     * sets the proposalID attribute of the ObsProgramme object
     *
     * @param pid  The new proposalID value
     */
    public void setProposalID(String pid)
    {
        proposalID_ = pid;
        firePropertyChangeEvent();
    }

    /**
     * sets the proposalCode attribute of the ObsProgramme object
     *
     * @param pCode  The new proposalCode value
     */
    public void setProposalCode(String pCode)
    {
        proposalCode_ = pCode;
        firePropertyChangeEvent();
    }

    /**
     * sets the postAddr attribute of the ObsProgramme object
     *
     * @param s  The new postAddr value
     */
    public void setPostAddr(String s)
    {
        postAddr_ = s;
        firePropertyChangeEvent();
    }

    /**
     * sets the emailAddr attribute of the ObsProgramme object
     *
     * @param s  The new emailAddr value
     */
    public void setEmailAddr(String s)
    {
        emailAddr_ = s;
        firePropertyChangeEvent();
    }

    /**
     * sets the inDate attribute of the ObsProgramme object
     *
     * @param d  The new inDate value
     */
    public void setInDate(Date d)
    {
        inDate_ = d;
        firePropertyChangeEvent();
    }

    /**
     * sets the procDate attribute of the ObsProgramme object
     *
     * @param d  The new procDate value
     */
    public void setProcDate(Date d)
    {
        procDate_ = d;
        firePropertyChangeEvent();
    }

    /**
     * sets the ignored attribute of the ObsProgramme object
     *
     * @param b  The new ignored value
     */
    public void setIgnored(boolean b)
    {
        ignored_ = b;
        firePropertyChangeEvent();
    }

    /**
     * sets the printed attribute of the ObsProgramme object
     *
     * @param b  The new printed value
     */
    public void setPrinted(int b)
    {
        printed_ = b;
        firePropertyChangeEvent();
    }

    /**
     * sets the obsRunsNum attribute of the ObsProgramme object
     *
     * @param b  The new number of obsRuns value
     */
    public void setObsRunsNum(int b)
    {
        obsRunsNum_ = b;
        firePropertyChangeEvent();
    }
    
    /**
     * sets the gto attribute of the ObsProgramme object
     *
     * @param b  The new gto value
     */
    public void setGto(int b)
    {
        gto_ = b;
        firePropertyChangeEvent();
    }

    /**
     * allow to set the GTO value and maintain the proposal_code aligned
     * @param b  The new gto value
     */
    public void setGtoAndPropCode(int b)
    {
        // Sets gto_ directly so the event is fired once at the end rather than by setGto.
        gto_ = b;
        // the first character of the proposal code follows the gto value
        StringBuffer temp=new StringBuffer(getProposalCode());
        // gto 4 maps to '1', gto 0, 1 and 3 to '0', gto 2 to '2'; any other value leaves the first
        // character unchanged.
        if ( gto_==4 )
            temp.setCharAt(0,'1');
        else if ( gto_ ==0 || gto_==1 ||
                gto_ ==3 )
            temp.setCharAt(0,'0');
        else if ( gto_==2 )
            temp.setCharAt(0,'2');
        // The code is written back even when no character changed, which still fires an event.
        setProposalCode( temp.toString() );
        
        firePropertyChangeEvent();
    }
    
    public void setKeyprog(int key){
    	this.keyprog_ = key;
    	
    	 firePropertyChangeEvent();
    }
    
    /**
     * sets the subpanel attribute of the ObsProgramme object
     *
     * @param b  The new subpanel value
     */
    public void setSubpanel(String b)
    {
        subpanel_ = b;
        firePropertyChangeEvent();
    }

    /**
     * sets the opcSubpanel attribute of the ObsProgramme object
     *
     * @param b  The new opcSubpanel value
     */
    public void setOpcSubpanel(int b)
    {
        opcSubpanel_ = b;
        firePropertyChangeEvent();
    }

    
    /**
     * No post-processing is done here.
     */
    public void postProecess() {}
        
    public Object accept(BusinessVisitor v, Object arg)
    {
        return null;
    }
}
