package org.renvivel.ohs.dfs;

import java.util.Date;

import org.apache.log4j.Category;

/* Class: ObsProgramme represents an  observing programme with
 * title, proposal codes, etc. This class is meant to be a very light
 * business object.
 */
/**
 * This class represents a telescope programme for a user.
 */




public class ObsProgramme extends BusinessObject {

    private static final String rcsid = "$Id: ObsProgramme.java,v 1.14 2003/12/07 12:49:31 jdoe Exp $";

        /**
         * Gives the period of the observation.
         **/

    public int getPeriod () {
        return period_;
    }

    /**
     * Set the period
     **/

    public void setPeriod (int per_) {
        this.period_ = per_;
        firePropertyChangeEvent();
    }

    /**
     * Return table Id for this observing programme object
     **/
    
    public int  getTableId () {
        return tableId_;
    }

    /**
     * Set table Id for this observing programme object
     **/

    public void setTableId (int id_) {
        this.tableId_ = id_;
        firePropertyChangeEvent();    
    }
    
    /**
     * Gives the cycle label of this Observing Programme
     **/

    public String getCycleLabel () {
        return cycleLabel_;
    }

    /**
     * Sets the cycle label for this programme
     **/

    public void setCycleLabel (String cl_) {
        // Unlike the other setters, this one fires no property change event.
        this.cycleLabel_ = cl_;
    }

    /**
     * Gives the cycle of this for this Observing Programme
     **/
    
    public int getCycle () {
        return cycle_;
    }


    /**
     * Sets the cycle of this for this Observing Programme
     **/

    public void setCycle (int cycle_){
        this.cycle_ = cycle_;
        firePropertyChangeEvent();
    }

    /**
     * Gives the panel of this for this Observing Programme
     **/
    
    public String getPanel () {
        return panel_;
    }


    /**
     * Sets the panel of this for this Observing Programme
     **/

    public void setPanel (String panel_){
        this.panel_ = panel_;
        firePropertyChangeEvent();
    }

    /**
     * Sets the panel of this for this Observing Programme
     * Changing the panel also changes the proposal code
     * and the proposal ID
     **/
    
    public void setPanelAndPropCode (String panel_){
        this.panel_ = panel_;

        StringBuffer propCode = new StringBuffer (this.getProposalCode());
        // The first letter of the panel overwrites index 4 of the proposal code and index 0 of the
        // proposal ID. For example, panel "C" turns code "ABCDEFG" into "ABCDCFG" and ID "XYZ"
        // into "CYZ". The panel must be non-empty, the code must be at least 5 characters and the
        // ID at least 1. Both codes start as "", so a new object throws
        // StringIndexOutOfBoundsException here, after panel_ has already been changed.
        propCode.setCharAt (4, this.panel_.charAt(0));
        // setProposalCode and setProposalID each fire their own event, so this method fires three
        // events in total.
        setProposalCode (propCode.toString());
            
        StringBuffer propId = new StringBuffer (this.getProposalID());
        propId.setCharAt (0, this.panel_.charAt(0));
        setProposalID (propId.toString());

        //Fire a property change event
        firePropertyChangeEvent();
    }

    /**
     * Gives the number of this for this Observing Programme
     **/
    
    public int getNumber () {
        return number_;
    }


    /**
     * Sets the number of this for this Observing Programme
     **/

    public void setNumber (int number_){
        this.number_ = number_;
        firePropertyChangeEvent();
    }

    /**
     * Gives the title of this for this Observing Programme
     **/
    
    public String getTitle () {
        return title_;
    }


    /**
     * Sets the title of this for this Observing Programme
     **/

    public void setTitle (String title_){
        this.title_ = title_;
        firePropertyChangeEvent();
    }


    /**
     * Gives the attachments of this for this Observing Programme
     **/
    
    public int getAttachments () {
        return attachments_;
    }


    /**
     * Sets the attachments of this for this Observing Programme
     **/

    public void setAttachments (int attachments_){
        this.attachments_ = attachments_;
        firePropertyChangeEvent();
    }

    /**
     * Gives the proposal ID of this for this Observing Programme
     **/
    
    public String getProposalID () {
        return proposalID_;
    }


    /**
     * Sets the proposal ID of this for this Observing Programme
     **/

    public void setProposalID (String proposalID_){
        this.proposalID_ = proposalID_;
        firePropertyChangeEvent();
    }

    /**
     * Gives the proposal code of this for this Observing Programme
     **/
    
    public String getProposalCode () {
        return proposalCode_;
    }


    /**
     * Sets the proposalCode of this for this Observing Programme.
     **/

    public void setProposalCode (String proposalCode_){
        this.proposalCode_ = proposalCode_;
        firePropertyChangeEvent();
    }

    

    /**
     * Gives the complete proposal ID of this for this Observing Programme
     * which includes the period also
     **/

    public String getCompleteProposalID () {
        // Joins period and proposal ID with a dot. For example, period 72 and ID "ABC" give
        // "72.ABC", and a new object gives "0.".
        return new String (period_ + "." + proposalID_);
    }


    /**
     * Gives the post address of this for this Observing Programme
     **/
    
    public String getPostAddr () {
        return postAddr_;
    }


    /**
     * Sets the address of this for this Observing Programme
     **/

    public void setPostAddr (String postAddr_){
        this.postAddr_ = postAddr_;
        firePropertyChangeEvent();
    }

    /**
     * Gives the email address of the PI of this for this Observing Programme
     **/
    
    public String getEmailAddr () {
        return emailAddr_;
    }


    /**
     * Sets the address of this for this Observing Programme
     **/

    public void setEmailAddr (String emailAddr_){
        this.emailAddr_ = emailAddr_;
        firePropertyChangeEvent();
    }



    /**
     * Gives the inDate of this for this Observing Programme
     **/
    
    public Date getInDate () {
        return inDate_;
    }


    /**
     * Sets the loading date of this for this Observing Programme
     **/

    public void setInDate (Date dt_){
        this.inDate_ = dt_;
        firePropertyChangeEvent();
    }


    /**
     * Gives the processing date of this for this Observing Programme
     **/
    
    public Date getProcDate () {
        return procDate_;
    }


    /**
     * Sets the processing date of this for this Observing Programme
     **/

    public void setProcDate (Date dt_){
        this.procDate_ = dt_;
        firePropertyChangeEvent();
    }


    /**
     * Whether this for this Observing Programme is ignored or not
     **/
    
    public boolean getIgnored () {
        return ignored_;
    }


    /**
     *Sets whether this for this Observing Programme is ignored or not
     **/

    public void setIgnored (boolean ig_){
        this.ignored_ = ig_;
        firePropertyChangeEvent();
    }


    /**
     * Printing information of this for this Observing Programme
     **/
    
    public int getPrinted () {
        return printed_;
    }


    /**
     * Sets the printing information of this for this Observing Programme
     **/

    public void setPrinted (int pr_){
        this.printed_ = pr_;
        firePropertyChangeEvent();
    }


    /**
     * Total Number of Obsevation Runs for this   the Major Attribute for an
     * Observing Programme Object.
     **/
    
    public int getObsRunsNum () {
        return obsRunsNum_;
    }


    /**
     * Set a Total Number of Observation Runs for this the Major Attribute for an
     * Observing Programme Object.
     **/

    public void setObsRunsNum (int num_){
        this.obsRunsNum_= num_;
        firePropertyChangeEvent();
    }


    public boolean isLarge () {
        // Only gto 4 counts as large; the same value sets the code prefix to '1' in
        // setGtoAndPropCode.
        if (gto_ == 4) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Return the keyprog
     **/
    public int getKeyprog () {
        return this.keyprog_;
    }


    public void setKeyprog (int keyProg) {
        this.keyprog_ = keyProg;
        firePropertyChangeEvent();
        
    }
    
    

    /**
     * Return the gto
     **/
    public int getGto () {
        return this.gto_;
    }


    public void setGto (int gto_) {
        this.gto_ = gto_;
        firePropertyChangeEvent();
    }

    /**
     * Sets the GTO of this for this Observing Programme
     * Changing the GTO also changes the first character
     * of the proposal code
     **/
    
    public void setGtoAndPropCode (int gto_){
        this.gto_ = gto_;

        StringBuffer propCode = new StringBuffer (this.getProposalCode());
        
        // Sets the first code character from gto: 4 gives '1'; 0, 1 and 3 give '0'; 2 gives '2'.
        // Any other value leaves the code as it is but still stores it and fires events. The code
        // must be non-empty, or setCharAt throws after gto_ is set.
        if (this.gto_ == 4) {
            propCode.setCharAt (0, '1');
        } else if (this.gto_ == 0 ||  this.gto_ == 1 || this.gto_ == 3) {
            propCode.setCharAt (0, '0');
        } else if (this.gto_ == 2) {
            propCode.setCharAt (0, '2');
        }
        setProposalCode (propCode.toString());
        
        // Fire a property change event
        
        firePropertyChangeEvent();
    }
    
    /**
     * Return the subpanel
     **/
    public String getSubpanel () {
        return this.subpanel_;
    }


    public void setSubpanel (String subp) {
        this.subpanel_ = subp;
        firePropertyChangeEvent();
    }


    /**
     * Return the opcSubpanel
     **/
    public int getOpcSubpanel () {
        return this.opcSubpanel_;
    }
    

    
    public void setOpcSubpanel (int opcsp) {
        this.opcSubpanel_ =  opcsp;
        firePropertyChangeEvent();
    }

    
    public Object accept(BusinessVisitor visitor, Object payLoad) {
        return null;
    }

    public void postProecess () {
    }

    private static Category stdlog_ =
        Category.getInstance(ObsProgramme.class);

    /**
     * Instance variables represent various attributes for an Observing
     * Programme Object.
     * 
     **/

    
    private int keyprog_;
    private int period_;
    private int tableId_;
    private String cycleLabel_;
    private int cycle_;
    private String panel_;
    private int number_;
    private String title_;
    private int attachments_;
    private String proposalID_;
    private String proposalCode_;
    private String postAddr_;
    private String emailAddr_;
    private Date inDate_;
    private Date procDate_;
    private boolean ignored_;
    private int printed_;
    private int obsRunsNum_;
    private int gto_;
    private String subpanel_;
    private int opcSubpanel_;

    /**
     * Private and final, so a subclass cannot change what the constructor runs.
     */
    private final void initialize () {
        // String fields start empty rather than null. panel_ and subpanel_ are not set here and
        // stay null until assigned.
        cycleLabel_ = "";
        title_ = "";
        proposalID_ = "";
        proposalCode_ = "";
        postAddr_ = "";
        emailAddr_ = "";
        ignored_ = false;
        // printed_ starts at -1, while the other int fields start at 0.
        printed_ = -1;
    }

    
    public ObsProgramme () {
        initialize();
    }
}
