package org.renvivel.ohs.dfs.phase1;

import java.util.Date;

import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.BusinessVisitor;

/**
 *        
 *  ObsProgrammes domain object class.<br/>
 */
public class ObsProgramme extends BusinessObject {

	// Positions of flags into the flags log string
	/** Position of Xmm flag into the flags binary string */
	public static final int XMM_FLAG_POS = 0;
	/** Position of Opticon flag into the flags binary string */
	public static final int OPTICON_FLAG_POS = 1;
	/** Position of rrm flag into the flags binary string */
	public static final int RRM_FLAG_POS = 2;
	/** Position of chilean flag into the flags binary string */
	public static final int CHILEAN_FLAG_POS = 3;
	/** Position of timing constraints flag into the flags binary string */
	public static final int TIMING_CONSTRAINTS_FLAG_POS = 4;
	/** Position of alternate run flag into the flags binary string */
	public static final int ALTERNATE_RUN_FLAG_POS = 5;
	/** Position of convert large to normal flag into the flags binary string */
	public static final int CONVERT_LARGE_TO_NORMAL_FLAG_POS = 6;
	/** Position of TOO run flag into the flags binary string */
	public static final int TOO_RUN_FLAG_POS = 7;
	
	/** Flag binary string UP */
	public static char FLAG_UP = '1';
	/** Flag binary string DOWN */
	public static char FLAG_DOWN = '0';
	
	private static final long serialVersionUID = 1L;

	private boolean opticon_ = false;
	private boolean xmm_ = false;
	private boolean rrm_ = false;
	
	// MAPPED ATTRIBUTES
	private int keyprog_;
	private int period_;
	private int tableId_;
	private String cycleLabel_ = "";
	private int cycle_;
	private char panel_;
	private int number_;
	private String title_ = "";
	private String flags_ = "";
	private int attachments_;
	private String proposalID_ = "";
	private String proposalCode_ = "";
	private String postAddr_ = "";
	private String emailAddr_ = "";
	private Date inDate_;
	private Date procDate_;
	private boolean ignored_ = false;
	private int printed_ = -1;
	// end MAPPED ATTRS
	
	// RELATION ATTRS
	
	private int obsRunsNum_;
	private int gto_;
	private String subpanel_;
	private int opcSubpanel_;
	
	// end RELATION ATTRS

	
	/** chilean flag */
	private boolean chilean_ = false;
	private boolean tooRun_ = false;
	
	public int getPeriod() {
		return period_;
	}

	public boolean isOpticon() {
		return opticon_;
	}
	public boolean isXmm(){
		return xmm_;
	}

	public boolean isChilean() {
		return chilean_;
	}

	public boolean isRrm(){
		return rrm_;
	}

	/**
	 * Setters of mapped attributes call firePropertyChangeEvent after storing the value, so
	 * listeners read the new value.
	 */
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
	 * Unlike the other mapped setters, this one fires no property change event, so listeners are
	 * not told of a new cycle label.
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
	
	public char getPanel() {
		return panel_;
	}

	/** 
	 * Sets panel
	 * 
	 * @param newValue panel character to set
	 */
	public void setPanel(char newValue) {
		panel_ = newValue;
		firePropertyChangeEvent();
	}

	/** 
	 * Sets panel and updates propCode and propID with it:
	 * the panel replaces the character at index 4 of the propCode
	 * and the first character of the propID.
	 * 
	 * @param newValue new panel character to set
	 */
	public void setPanelAndPropCode(char newValue) {
		// The proposal code must have at least five characters and the proposal ID at least one;
		// otherwise setCharAt throws StringIndexOutOfBoundsException after panel_ has already been
		// changed. With the default empty strings it always throws.
		panel_ = newValue;
		StringBuffer proposalCode = new StringBuffer(getProposalCode());
		// Example: code "0123A456" with panel 'B' becomes "0123B456", and ID "A0042" becomes
		// "B0042".
		proposalCode.setCharAt(4, panel_);
		setProposalCode(proposalCode.toString());
		StringBuffer proposalId = new StringBuffer(getProposalID());
		proposalId.setCharAt(0, panel_);
		setProposalID(proposalId.toString());
		// Each of setProposalCode and setProposalID has already fired an event, so one call raises
		// three events in all.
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

	public String getFlags() {
		return flags_;
	}

	public void setFlags(String newValue) {
		flags_ = newValue;
		firePropertyChangeEvent();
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

	public String getCompleteProposalID() {
		// Example: period 95 and proposal ID "A0042" give "95.A0042".
		return new String(period_ + "." + proposalID_);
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
	
	// gto values 4 and 6 count as large programmes
	public boolean isLarge(){
		// Only gto 4 and 6 count as large here; ObsProposals.isLarge accepts 4 alone.
		if ((gto_ == 4) || 
				(gto_ == 6)){
			return true;
		}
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
	 * Sets gto (gto_) and updates the first character of the propCode:
	 * gto 4 gives '1', gto 0, 1 or 3 give '0', gto 2 gives '2';
	 * other values leave the propCode unchanged.
	 *  
	 * @param newValue new gto value
	 */
	public void setGtoAndPropCode(int newValue) {
		// gto_ is set before the code is edited, so if the proposal code is empty and setCharAt
		// throws, the new gto stays stored while the code is unchanged.
		gto_ = newValue;
		StringBuffer proposalCode = new StringBuffer(getProposalCode());
		// Example: gto 4 turns code "0123A456" into "1123A456"; gto 6 or 5 leave it as it was.
		if (gto_ == 4){
			proposalCode.setCharAt(0,
					                       '1');
		}else if ((gto_ == 0) ||
				(gto_ == 1) ||
				(gto_ == 3)){
			proposalCode.setCharAt(0,
            '0');			
		}else if(gto_ == 2){
			proposalCode.setCharAt(0,
            '2');						
		}
		
		setProposalCode(proposalCode.toString());
		// setProposalCode has already fired once, so listeners get two events for one call.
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
	

	@Override
	public Object accept(BusinessVisitor v, Object arg) {
		return null;
	}

	public void postProecess() {
				
	}

	/**
	 * The flag setters below store the value without firing a property change event.
	 */
	public void setOpticon(boolean opticon_) {
		this.opticon_ = opticon_;
	}

	public void setXmm(boolean xmm_) {
		this.xmm_ = xmm_;
	}

	public void setRrm(boolean rrm_) {
		this.rrm_ = rrm_;
	}

	public void setChilean(boolean chilean_) {
		this.chilean_ = chilean_;
	}

	public boolean getChilean() {
		return chilean_;
	}

	public boolean isTooRun() {
		return tooRun_;
	}

	public void setTooRun(boolean tooRun_) {
		this.tooRun_ = tooRun_;
	}

}
