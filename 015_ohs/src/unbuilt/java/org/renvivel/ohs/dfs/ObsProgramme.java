/*
 * Holds an observing programme's descriptive data (period, cycle, panel, title, proposal id,
 * contact details, dates, flags and counts) as a BusinessObject. Nearly every setter stores its
 * value and then calls firePropertyChangeEvent so listeners learn of the change; setCycleLabel is
 * the one setter that does not. getCompleteProposalID and isLarge derive values from the stored
 * fields.
 */
package org.renvivel.ohs.dfs;

import java.util.Date;

/**
 * This class represents an observing programme: title, period, etc.
 */

public class ObsProgramme extends BusinessObject
{

  private int period_;
  /**
   * String fields that start as empty strings avoid null in getters until set; panel_ and
   * subpanel_ have no initial value and read null until set.
   */
  private String cycleLabel_ = "";
  private int cycle_;
  private String panel_;
  private int number_;
  private String title_ = "";
  private int attachments_;
  private String proposalID_ = "";
  private String postAddr_ = "";
  private String emailAddr_ = "";
  /**
   * Both dates stay null until their setters are called.
   */
  private Date inDate_;
  private Date procDate_;
  private boolean ignored_ = false;
  /**
   * Starts at -1 rather than 0, so an unset count is distinguishable from zero.
   */
  private int printed_ = -1;
  private int obsRunsNum_;
  private int keyprog_;
  private int gto_;
  private String subpanel_;
  private int opcSubpanel_;


	public int getPeriod()
	{
	  return period_;
	}

	public void setPeriod(int period)
	{
	  period_ = period;
	  firePropertyChangeEvent();
	}

	public String getCycleLabel()
	{
	  return cycleLabel_;
	}

	/**
	 * Unlike the other setters this one fires no property change event.
	 */
	public void setCycleLabel(String label)
	{
	  cycleLabel_ = label;
	}

	public int getCycle()
	{
	  return cycle_;
	}

	public void setCycle(int cycle)
	{
	  cycle_ = cycle;
	  firePropertyChangeEvent();
	}

	public String getPanel()
	{
	  return panel_;
	}

	public void setPanel(String panel)
	{
	  panel_ = panel;
	  firePropertyChangeEvent();
	}

	public int getNumber()
	{
	  return number_;
	}

	public void setNumber(int number)
	{
	  number_ = number;
	  firePropertyChangeEvent();
	}

	public String getTitle()
	{
	  return title_;
	}

	public void setTitle(String title)
	{
	  title_ = title;
	  firePropertyChangeEvent();
	}

  public int getAttachments()
  {
    return attachments_;
  }

  public void setAttachments(int attachments)
  {
    attachments_ = attachments;
    firePropertyChangeEvent();
  }

  public String getProposalID()
  {
    return proposalID_;
  }

  public void setProposalID(String proposalID)
  {
    proposalID_ = proposalID;
    firePropertyChangeEvent();
  }

  /**
   * Gets a String representing the complete proposal ID composed of the period
   * followed by a '.' and the regular proposal ID.
   */
  public String getCompleteProposalID()
  {
    // Concatenates the period and proposal id with a dot, e.g. period 85 and id "123" give
    // "85.123"; with the default empty id the result is "85.", and a null id set through
    // setProposalID gives "85.null".
    return new String(period_ + "." + proposalID_);
  }

  public String getPostAddr()
  {
    return postAddr_;
  }

  public void setPostAddr(String postAddr)
  {
    postAddr_ = postAddr;
    firePropertyChangeEvent();
  }

  public String getEmailAddr()
  {
    return emailAddr_;
  }

  public void setEmailAddr(String eMail)
  {
    emailAddr_ = eMail;
    firePropertyChangeEvent();
  }

  public Date getInDate()
  {
    return inDate_;
  }

  public void setInDate(Date inDate)
  {
    inDate_ = inDate;
    firePropertyChangeEvent();
  }

  public Date getProcDate()
  {
    return procDate_;
  }

  public void setProcDate(Date procDate)
  {
    procDate_ = procDate;
    firePropertyChangeEvent();
  }

  public boolean getIgnored()
  {
	  return ignored_;
  }

  public void setIgnored(boolean ignored)
  {
	  ignored_ = ignored;
	  firePropertyChangeEvent();
  }

  public int getPrinted()
  {
    return printed_;
  }

  public void setPrinted(int printed)
  {
    printed_ = printed;
    firePropertyChangeEvent();
  }

  public int getObsRunsNum()
  {
    return obsRunsNum_;
  }

  public void setObsRunsNum(int obsRunsNum)
  {
    obsRunsNum_ = obsRunsNum;
    firePropertyChangeEvent();
  }
  
  /**
   * True for any nonzero keyprog_, including negative values, and false only for 0, which is also
   * the value before setKeyprog is called.
   */
  public boolean isLarge()
  {
	  if(this.keyprog_==0){
      return false;
	  }
	  else{
		  return true;
	  }
  }

	public int getKeyprog()
	{
		return keyprog_;
	}

	public void setKeyprog(int keyprog)
	{
		keyprog_ = keyprog;
		firePropertyChangeEvent();
	}

	public int getGto()
	{
		return gto_;
	}

	public void setGto(int gto)
	{
		gto_ = gto;
		firePropertyChangeEvent();
	}

	public String getSubpanel()
	{
	  return subpanel_;
	}

	public void setSubpanel(String subpanel)
	{
		subpanel_ = subpanel;
	  firePropertyChangeEvent();
	}

	public int getOpcSubpanel()
	{
		return opcSubpanel_;
	}

	public void setOpcSubpanel(int opcSubpanel)
	{
		opcSubpanel_ = opcSubpanel;
		firePropertyChangeEvent();
	}
	
	/**
	 * Always returns null and ignores the visitor and argument.
	 */
	public Object accept(BusinessVisitor visitor, Object arg)
	{
		// visitor currently not needed
		return null;
	}

}
