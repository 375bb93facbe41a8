/*
 * Holds one observing programme's record: period, cycle, panel, proposal code and ID, title,
 * addresses, dates, GTO category and the OPTICON, XMM and RRM flags. Nearly every setter fires a
 * property-change event; setCycleLabel and the three flag setters do not. Two combined setters
 * rewrite single characters of the proposal code or ID from the panel or GTO value, so those
 * strings must already be long enough. getCompleteProposalID joins the period and proposal ID.
 */
package org.renvivel.ohs.dfs;

import java.util.Date;

import org.apache.log4j.Logger;

public class ObsProgramme extends BusinessObject {

	/**
	 * These three flags change only through setOpticon, setXmm and setRrm, which fire no event.
	 */
	private boolean opticon_ = false;
	private boolean xmm_ = false;
	private boolean rrm_ = false;
	private int keyprog_;

	/** CVS identifier */
	private static final String  rcsid = "$Id: ObsProgramme.java,v 1.19 2005/02/04 15:16:30 devuser Exp $";

	/** Standard logger for DFS */
	private static Logger 
		stdlog_ = 
		Logger.
		getLogger(ObsProgramme.obsProgrammeClass == null?
			  (obsProgrammeClass = classForName("org.renvivel.ohs.dfs.ObsProgramme")):
			   ObsProgramme.obsProgrammeClass);


	private int period_;

	private int tableId_;

	private String cycleLabel_ = "";

	private int cycle_;

	private String panel_;

	private int number_;

	private String title_ = "";

	private int attachments_;

	private String proposalID_ = "";

	private String proposalCode_ = "";

	private String postAddr_ = "";

	private String emailAddr_ = "";

	private Date inDate_;

	private Date procDate_;

	private boolean ignored_ = false;

	/**
	 * Starts at -1 until setPrinted is called.
	 */
	private int printed_ = - 1;

	private int obsRunsNum_;

	private int gto_;

	private String subpanel_;

	private int opcSubpanel_;

	public int getPeriod() {
		return period_;
	}

	public boolean isOpticon() {
		return opticon_;
	}


	public boolean isXmm() {
		return xmm_;
	}


	public boolean isRrm() {
		return rrm_;
	}
	

	public void setPeriod(int newValue) {
		period_ = newValue;
		firePropertyChangeEvent();
	}

	public int getTableId() {
		return tableId_;
	}

	public void setTableId(int newValue) {
		tableId_ = newValue;
		firePropertyChangeEvent();
	}

	public String getCycleLabel() {
		return cycleLabel_;
	}

	/**
	 * Stores the label without firing an event.
	 */
	public void setCycleLabel(String newValue) {
		cycleLabel_ = newValue;
	}

	public int getCycle() {
		return cycle_;
	}

	public void setCycle(int newValue) {
		cycle_ = newValue;
		firePropertyChangeEvent();
	}

	public String getPanel() {
		return panel_;
	}

	public void setPanel(String newValue) {
		panel_ = newValue;
		firePropertyChangeEvent();
	}

	/**
	 * Copies the panel's first character into index 4 of the proposal code and index 0 of the
	 * proposal ID. The panel must be non-empty, the code at least five characters and the ID
	 * non-empty, or setCharAt throws; for panel "P", code "AB12X34" becomes "AB12P34". The two
	 * inner setters and the final call fire three events in all.
	 */
	public void setPanelAndPropCode(String newValue) {
		panel_ = newValue;
		StringBuffer proposalCode =
			new StringBuffer(this.getProposalCode());
		proposalCode.setCharAt(4, panel_.charAt(0));
		this.setProposalCode(proposalCode.toString());
		StringBuffer proposalId = new StringBuffer(this.getProposalID());
		proposalId.setCharAt(0, panel_.charAt(0));
		this.setProposalID(proposalId.toString());
		firePropertyChangeEvent();
	}
	
	public int getNumber() {
		return number_;
	}

	public void setNumber(int newValue) {
		number_ = newValue;
		firePropertyChangeEvent();
	}

	public String getTitle() {
		return title_;
	}

	public void setTitle(String newValue) {
		title_ = newValue;
		firePropertyChangeEvent();
	}

	public int getAttachments() {
		return attachments_;
	}

	public void setAttachments(int newValue) {
		attachments_ = newValue;
		firePropertyChangeEvent();
	}

	public String getProposalID() {
		return proposalID_;
	}

	public void setProposalID(String newValue) {
		proposalID_ = newValue;
		firePropertyChangeEvent();
	}


	public String getProposalCode() {
		return proposalCode_;
	}

	public void setProposalCode(String newValue) {
		proposalCode_ = newValue;
		firePropertyChangeEvent();
	}

	/**
	 * Prefixes the period and a dot, so period 75 and ID "A-0012" give "75.A-0012".
	 */
	public String getCompleteProposalID() {
		return new String (period_+ "."+proposalID_);
		 
	}

	public String getPostAddr() {
		return postAddr_;
	}

	public void setPostAddr(String newValue) {
		postAddr_ = newValue;
		firePropertyChangeEvent();
	}

	public String getEmailAddr() {
		return emailAddr_;
	}

	public void setEmailAddr(String newValue) {
		emailAddr_ = newValue;
		firePropertyChangeEvent();
	}

	public Date getInDate() {
		return inDate_;
	}

	public void setInDate(Date newValue) {
		inDate_ = newValue;
		firePropertyChangeEvent();
	}

	public Date getProcDate() {
		return procDate_;
	}

	public void setProcDate(Date newValue) {
		procDate_ = newValue;
		firePropertyChangeEvent();
	}

	public boolean getIgnored() {
		return ignored_;
	}

	public void setIgnored(boolean newValue) {
		ignored_ = newValue;
		firePropertyChangeEvent();
	}

	public int getPrinted() {
		return printed_;
	}

	public void setPrinted(int newValue) {
		printed_ = newValue;
		firePropertyChangeEvent();
	}

	public int getObsRunsNum() {
		return obsRunsNum_;
	}

	public void setObsRunsNum(int newValue) {
		obsRunsNum_ = newValue;
		firePropertyChangeEvent();
	}

	/**
	 * True only when the GTO value is 4.
	 */
	public boolean isLarge() {
		if (gto_ == 4)
			return true;
		return false;
	}

	public int getKeyprog() {
		return keyprog_;
	}

	public void setKeyprog(int newValue) {
		keyprog_ = newValue;
		firePropertyChangeEvent();
	}

	public int getGto() {
		return gto_;
	}

	public void setGto(int newValue) {
		gto_ = newValue;
		firePropertyChangeEvent();
	}

	/**
	 * Rewrites the first character of the proposal code: 4 gives '1'; 0, 1 or 3 give '0'; 2 gives
	 * '2'; any other value leaves it unchanged but still stores the code again. The code must be
	 * non-empty or setCharAt throws.
	 */
	public void setGtoAndPropCode(int newValue) {
		this.gto_ = newValue;
		StringBuffer proposalCode =
			new StringBuffer(this.getProposalCode());

		if ((gto_ == 4))
			proposalCode.setCharAt(0, '1');
		else
			if ((gto_ == 0 || gto_ == 1 || gto_ == 3))
			proposalCode.setCharAt(0, '0');
			else
				if ((gto_ == 2))
				proposalCode.setCharAt(0, '2');

		this.setProposalCode(proposalCode.toString());
		firePropertyChangeEvent();
	}

	public String getSubpanel() {
		return subpanel_;
	}

	public void setSubpanel(String newValue) {
		subpanel_ = newValue;
		firePropertyChangeEvent();
	}

	public int getOpcSubpanel() {
		return opcSubpanel_;
	}

	public void setOpcSubpanel(int newValue) {
		opcSubpanel_ = newValue;
		firePropertyChangeEvent();
	}

	/**
	 * Returns null for every visitor, so visiting a programme does nothing.
	 */
	public Object accept(BusinessVisitor v, Object arg) {
		return null;
	}

	public void postProecess() {
	}


    public void setOpticon(boolean b) {
        opticon_ = b;
    }


    public void setXmm(boolean b) {
        xmm_ = b;
    }


    public void setRrm(boolean b) {
        rrm_ = b;
    }
    
    static Class obsProgrammeClass;
    /**
     * Wraps a missing class as NoClassDefFoundError, so the logger initializer needs no throws
     * clause.
     */
    static Class classForName(String className) {
	try {
	    return Class.forName(className);
	} catch (ClassNotFoundException cnf) {
	    throw new NoClassDefFoundError(cnf.getMessage());
	}
    }
}
