package org.renvivel.ohs.phrs.distribution;

import java.util.Vector;

import org.apache.log4j.Category;
import org.renvivel.ohs.dbase.phase1.OpcDbaseMgr;
import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.dfs.EsoUser;
import org.renvivel.ohs.dfs.ObsProgramme;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.DBdataHelper;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.PhrsObjectManager;
import org.renvivel.ohs.phrs.common.OpcSubpanel;
import org.renvivel.ohs.phrs.common.ProgrammeContainer;
import org.renvivel.ohs.phrs.common.RefereeContainer;
import org.renvivel.ohs.utilities.ObjectIOException;

/**
 * This class implements the <code>ProgDistributionManager</code> interface 
 * to provide the distribution mechanisms for assigning proposals to 
 * subpanels and to individual referees.
 */
  
public class ProgDistributionManagerImpl implements ProgDistributionManager {
    
    
    private static Category stdlog_ = Category.getInstance(ProgDistributionManagerImpl.class);
    
    /**
     * maximum number of referees assigned to a normal proposal
     */
    public static final int MAX_REF_NUM = 3;
    
    /**
     * all opc subpanel used in the semester (including large prog dist)
     */
    private OpcSubpanel[] opcSubpanelList_ = null;
    /**
     * the referees of the current subpanel
     */
    private RefereeContainer[] referees_ = null;
    
    /**
     * current subpanel for which the referees lists are returned 
     */
    private OpcSubpanel opcSubpanel_ = null;
    
    /**
     * array of available panel values: a, b,...
     */
    private char[] panelValues_ = null;
    
    /**
     * array of subpanel values
     */
    private int[] subpanelValues_ = null;
    
    
    /** 
     * Create an instance of ProgDistributionManagerImpl.
     * Initialization means
     * read the global data as the list of existing subpanels
     */
    public ProgDistributionManagerImpl(String semester) throws ObjectNotFoundException, 
                                                            ObjectIOException {
        
        // The panel values, subpanel list and subpanel values are all loaded for the same
        // semester. Later lookups assume that each panel has every subpanel number.
        panelValues_ = OpcSubpanel.getPanelValues(semester);
        setOpcSubpanelList(OpcSubpanel.getAllSubPanels(semester));
        subpanelValues_ = OpcSubpanel.getSubpanelValues(semester);
    }
    
    /**
     * Return true if the referee don't belong to PI and CO-I list
     * of current programme.
     */
    public static boolean checkRefereeAgainstPiCois(RefereeContainer refCont, ProgrammeContainer programmeContainer) {
        // Applicants are matched by surname only, ignoring case. Any applicant with the same
        // surname excludes the referee.
        String refSurname = refCont.getReferee().getUser().getSurnameDL();
        EsoUser [] authors = programmeContainer.getApplicants();
        for (int a=0;a<authors.length;a++) {
            if(refSurname.equalsIgnoreCase(authors[a].getSurnameDL())) {
                stdlog_.debug(refSurname+"referee is applicant:skip");
                return false;
            }
        }
        return true;
    }
    
    /**
     * Return true if the referee country code is different from that of
     * the Pi
     */
    protected boolean checkCountryCode(RefereeContainer refCont, ProgrammeContainer programmeContainer) {
        // A null referee country code never counts as matching, so the referee passes. The PI's
        // country may be null as well.
        EsoUser pi  = programmeContainer.getPI();
        String countryCode = refCont.getReferee().getUser().getCountryCode();
        String piCountryCode= pi.getCountryCode();
        if(countryCode!= null && countryCode.equals(piCountryCode)) {
            stdlog_.debug(countryCode+" referee country is pi country: skip");
            return false;
        }
        return true;
    }
   
    /**
     * Returns the referees of the current subpanel as an array of <code>RefereeContainer</code>
     * ordered in such a way that the element with the fewer proposals assigned is in first position. 
     */
    protected RefereeContainer[] getOrderedReferees() {
        return getOrderedReferees(referees_, false);
    }
    
        
    /**
     * Returns an array of <code>RefereeContainer</code> ordered in such a way that the element with the fewer
     * proposals assigned (large proposals if <code>large</code> is true) is in first position. 
     */
    protected RefereeContainer[] getOrderedReferees(RefereeContainer[] refs,
                                                    boolean large) {
        
        // This is a selection sort, O(n^2) in the number of referees. The input array is copied
        // into a Vector and left unchanged.
        int numRefs = refs.length;
        int pos = 0;
        RefereeContainer [] sortedRefs = new RefereeContainer[numRefs];
        Vector refs_ = new Vector();
        for (int i =0; i<numRefs;i++) refs_.addElement(refs[i]);
        
        while ( !refs_.isEmpty() ) {
            // 10000 is the starting minimum. Counts below it compete normally; counts at or above
            // it are never chosen.
            int minnum = 10000;
            RefereeContainer minReferee = null;
            for(int i = 0; i < refs_.size(); i++) {
                RefereeContainer currReferee = (RefereeContainer) refs_.elementAt(i);
                int currNum;
                if(large) {
                    currNum = currReferee.getCurrNumLargeAssigned();
                } else {
                    currNum = currReferee.getCurrNumAssigned();
                }
                if(currNum < minnum) {
                    minnum = currNum;
                    minReferee = currReferee;
                }
            }
            // Remove the chosen referee so the next pass picks the next-lowest count. Strict "<"
            // keeps the earliest of equal counts, so ties stay in input order. If every count is
            // 10000 or more, minReferee stays null and removeElement(null) removes nothing, so
            // this loop never ends.
            refs_.removeElement(minReferee);
            sortedRefs[pos] = minReferee;
            pos++;
        }
        return sortedRefs; 
    }

    
    /**
     * Assign to the programme the three best referees not belonging
     * to the pi and co-i lists and with different country code than 
     * the pi country code. The best means less assigned proposals.
     * If fewer than MAX_REF_NUM were found, the list is completed ignoring
     * the country code. The primary referee is the assigned referee with
     * the fewest primary assignments whose country differs from the pi one.
     */
    
    protected void assignNormal(ProgrammeContainer pc)
                throws ObjectIOException, ObjectNotFoundException {
        /**
         * assign the best referees avoiding pi and coi lists.
         */
        RefereeContainer [] refs = getOrderedReferees();
        // Referees come in ascending order of assigned proposals, so the first three that pass the
        // author and country checks are the least loaded.
        for (int i = 0; i < refs.length; i++) {
                if(checkRefereeAgainstPiCois(refs[i],pc) && 
                checkCountryCode(refs[i],pc) &&
                    (pc.getRefereesNumber() < MAX_REF_NUM) ) {
                    pc.addReferee(refs[i]);
                }
                
            }
        /**
         * if the number of referee is less than MAX_REF_NUM add 
         * the primaries from referee list anyway.
         */
        if ( pc.getRefereesNumber() < MAX_REF_NUM ) {
            // Re-sorting gives the same order, because addReferee is not shown to change the
            // counts used for sorting.
            refs = getOrderedReferees();
            for (int i = 0; i < refs.length; i++) {
                if ( pc.getRefereesNumber() >= MAX_REF_NUM ) break;
                // isReferee prevents the same referee being added twice in this pass.
                if (!(pc.isReferee(refs[i])) && checkRefereeAgainstPiCois(refs[i],pc)) {
                    pc.addReferee(refs[i]);
                }
            }
        }
        refs = pc.getReferees();
        int minnum = 10000;
        RefereeContainer primaryReferee = null;
        // The primary must also pass the country rule. If every assigned referee shares the PI
        // country, primaryReferee stays null and null is set as primary.
        for (int i =0;i<refs.length;i++) {
            int primaries = refs[i].getCurrNumAssignedPrimary();
            if(primaries < minnum && checkCountryCode(refs[i],pc)) {
                minnum = primaries;
                primaryReferee = refs[i];
            }
        }
        pc.setPrimaryReferee(primaryReferee);
    }
    
    /** 
     * Find the Opc Subpanel bean in the opcSubpanelList_ array that has
     * the panel/subPanel value equal to panel/subPanel request
     */
    private OpcSubpanel findOpcSubpanel(char panel, int subpanel) {
        for (int j = 0; j < getOpcSubpanelList().length; j++) {
            if((getOpcSubpanelList()[j].getPanel() == panel) &&
                (getOpcSubpanelList()[j].getSubpanel() == subpanel)) {
                    return getOpcSubpanelList()[j];
                }
        }
        return null;
    }
    
    
    /** 
     * Assign to the programme pc one referee from the opc members of the
     * current subpanel in each panel: the one with the fewest large
     * proposals assigned that satisfies the pi/co-i and country rules.
     * The referee found in the panel of the current subpanel becomes
     * the primary referee.
     */
    protected void assignLarge(ProgrammeContainer pc) throws ObjectIOException, ObjectNotFoundException {
                
        boolean in_current_subpanel = true;
        stdlog_.debug("assignLarge method ");
        // Each panel supplies at most one referee, taken from the OPC members of its subpanel that
        // has the same number as the current subpanel.
        for (int i = 0; i < panelValues_.length; i++) {
            /**
             * find the OPC subpanel bean
             */
            OpcSubpanel tempOpcSubpanel = findOpcSubpanel(panelValues_[i], 
                                    getCurrentOpcSubpanel().getSubpanel());
            // Every panel must have a subpanel with this number, otherwise the whole large
            // assignment stops.
            if(tempOpcSubpanel == null) throw new ObjectNotFoundException("panel not found");
            RefereeContainer[] refs = tempOpcSubpanel.getOpcMembers();
            // A panel with no OPC members contributes no referee.
            if(refs == null || refs.length <= 0) continue;
            stdlog_.debug("referees opc members number: "+refs.length);
            RefereeContainer []  refsOrdered = getOrderedReferees(refs,true);
            stdlog_.debug("referees ordered number: "+refsOrdered.length);
            /**
             * the first referee satisfying cois and countries requirements fits!!!
             */
            for (int j = 0; j<refsOrdered.length;j++) {
                stdlog_.debug("referee "+refsOrdered[j].getReferee().getRefereeAcronym()+ " large num "+ refsOrdered[j].getCurrNumLargeAssigned());
                RefereeContainer refer = refsOrdered[j];
                if(checkRefereeAgainstPiCois(refer,pc) &&
                checkCountryCode(refer,pc)) {
                    pc.addReferee(refer);
                    // in_current_subpanel is always true, so the primary is the referee from the
                    // panel of the current subpanel. If that panel yields no eligible member, no
                    // primary is set.
                    if((in_current_subpanel) && (panelValues_[i] == getCurrentOpcSubpanel().getPanel())) {
                        pc.setPrimaryReferee(refer);
                    }
                    break;
                }
            }
        }
        return;
    }
    
    /**
     * Replace the referees of the proposal applying the pi and co-i,
     * country code and primary rules, then store them.
     */
    protected void assignProposal(ProgrammeContainer pc) 
                    throws ObjectIOException, ObjectNotFoundException {
        // Existing referees are cleared first, so a second run replaces the assignment instead of
        // adding to it.
        pc.removeReferees();
        if(pc.getProgramme().isLarge()) assignLarge(pc);
        else assignNormal(pc);
        // Referees are stored only after assignment has completed.
        pc.updateReferees();
    }
    
    /**
     * Helper method: Distribute proposals normal and large to subpanels.
     * The flag is passed on to the selection statement.
     */
    
    public void distributeAllToOpcSubpanels( String semester, boolean flag) 
    throws ObjectIOException, 
    ObjectNotFoundException {
        PhrsObjectManager objectManager = PhrsObjectManager.getObjectManager();
        for (int i = 0; i < panelValues_.length; i++) {
            
            String selStmt = Phase1SelectStmt.wcProgrammeTel(panelValues_[i], 
            semester, 
            false,
            flag);
            String table = Phase1SelectStmt.wcProgrammeTableTel();
            StorableObject[] objs = objectManager.
            registerPersistence(OpcDbaseMgr.getInstance().
            getObj(table,
            selStmt,
            ObsProgramme.class));
            ObsProgramme[] prog = new ObsProgramme[objs.length];
            for (int j = 0; j < objs.length; j++) {
                prog[j] = (ObsProgramme) objs[j];
            }
            stdlog_.debug("Distribute "+prog.length+" normal programmes");
            // getContainerArray returns null for an empty result, and distributeProposals then
            // does nothing.
            distributeProposals(getContainerArray(prog));
            
            // Second query for the same panel, with the third argument true; its results are
            // logged as large programmes. Normal programmes are distributed before large ones.
            selStmt = Phase1SelectStmt.wcProgrammeTel(panelValues_[i], 
            semester, 
            true,
            flag);
            
            objs = objectManager.
            registerPersistence(OpcDbaseMgr.getInstance().
            getObj(table,
            selStmt,
            ObsProgramme.class));
            prog = new ObsProgramme[objs.length];
            for (int j = 0; j < objs.length; j++) {
                prog[j] = (ObsProgramme) objs[j];
            }
            stdlog_.debug("Distribute "+prog.length+" large programmes");
            distributeProposals(getContainerArray(prog));
            
        }
    }
    
    
    private void distributeProposals(ProgrammeContainer[] progcontainers) 
                    throws ObjectNotFoundException, ObjectIOException {
        // i is not reset between proposals, so assignment continues round-robin across the whole
        // batch. Example: with subpanels {1,2,3} and no conflicts, proposals go to 1, 2, 3, 1, ...
        int i = 0; //step through the subpanel values cyclicly
        int j;     //step through the proposals
        // Each proposal gets one attempt per subpanel value. After subpanelValues_.length
        // conflicts it is placed in the last subpanel tried, so every proposal is always placed.
        int numTrials; //remaining subpanels to try before a conflict is accepted.
        //When it reaches zero the current subpanel is used anyway
        //to avoid rejections
        if (progcontainers != null) {
            for (j = 0; j < progcontainers.length; j++) {
                numTrials = subpanelValues_.length;
                boolean found = false;

                while (!found) {
                    
                    ObsProgramme prog = progcontainers[j].getProgramme();
                    
                    /**
                     * step through the subpanels
                     */
                    
                    int subpanelV = subpanelValues_[i];
                    
                    /**
                     * count the referees of the subpanel that are authors
                     */
                    String selStmt = 
                        Phase1SelectStmt.selCountReferProposal(Config.getCfg().
                                                               uniqueToTableId(prog.getId()),
                                                               subpanelV);
                    int[] counterValue = DBdataHelper.getInstance().
                                         readIntArray(selStmt);
                    // counterValue[0] is the number of referees in subpanelV who are authors of
                    // this proposal. A positive count moves the proposal to the next subpanel,
                    // wrapping back to index 0.
                    if (counterValue[0] > 0) {
                        stdlog_.debug("The proposal "+ prog.getProposalID()+" has "+counterValue[0]+ " referees as authors in panel "+prog.getPanel()+ " subpanel "+subpanelV+". Go to other subpanel" );
                        
                        
                        //go to another subpanel
                        if (subpanelValues_.length > ++i) {
                            ;
                        } else {
                            i = 0;
                        }
                        numTrials--;

                    } else {
                        found = true;
                    }
                    // When the last trial conflicts, i has already advanced past subpanelV. The
                    // log names subpanelV, but line 371 stores subpanelValues_[i], the next
                    // subpanel, which was not checked. With two subpanels and conflicts in both,
                    // the proposal is checked at index 0 and then index 1, and ends at index 0.
                    if ( numTrials == 0 ) {
                        stdlog_.debug("The proposal "+prog.getProposalID()+" cannot be assigned without conflicts. "+
                                      "It is assigned to panel "+prog.getPanel()+" subpanel "+subpanelV );
                        found = true;
                    }
                }
                int currentSubpanelNum = subpanelValues_[i];
                progcontainers[j].getProgramme().setOpcSubpanel(currentSubpanelNum);
                progcontainers[j].updateProgramme();

                //go to another subpanel for the next proposal
                
                if (subpanelValues_.length > ++i) {
                    ;
                } else {
                    i = 0;
                }
            }//for each proposal
        }
        return;
    }
    
    /**
     * Distribute proposals to panels
     */
    public void  distributeToPanels(String semester)
    throws ObjectIOException, 
    ObjectNotFoundException {
        stdlog_.debug("distributeToPanels "+semester);
        // Runs the panel distribution twice, with flag true and then flag false. The flag is only
        // passed on to the selection statement.
        distributeAllToOpcSubpanels(semester,true);
        distributeAllToOpcSubpanels(semester, false);
    }
    
    /**
     * Distribute proposals to referees for each subpanel in 
     * subpanelList. For every subpanel the proposals of its panel and
     * subpanel are read and sent to the referees of the subpanel.
     */
    public void distributeToRefereesByPanel( String semester , OpcSubpanel[] subpanelList)
    throws ObjectIOException, 
    ObjectNotFoundException {
        
        /**
         *  create the SQL select statement
         *  for the  wanted proposals
         */
        PhrsObjectManager objectManager = PhrsObjectManager.getObjectManager();
        if (subpanelList != null) {
            for (int i = 0; i< subpanelList.length;i++) {
                String selStmt = Phase1SelectStmt.wcProgramme(subpanelList[i].getPanel(), 
                subpanelList[i].getSubpanel(),
                semester);
                
                StorableObject[] objs = objectManager.
                registerPersistence(OpcDbaseMgr.getInstance().
                getObj(null,
                selStmt,
                ObsProgramme.class));
                
                ObsProgramme[] prog = new ObsProgramme[objs.length];
                for (int j = 0; j < objs.length; j++) {
                    prog[j] = (ObsProgramme) objs[j];
                }
                
                distributeToReferees(subpanelList[i], getContainerArray(prog));
            }
        }
        
    }
    
    /**
     * Assign all the proposals to the referees of every opc subpanel.
     */
    public void distributeAllToReferees(String semester) throws ObjectIOException, 
    ObjectNotFoundException {
        distributeToRefereesByPanel(semester,  getOpcSubpanelList());
    }
    
    
    /**
     * Programmes whose container cannot be built are logged and dropped, so the result may be
     * shorter than the input. A null or empty input returns null, not an empty array.
     */
    ProgrammeContainer[] getContainerArray(ObsProgramme[] programme) {
        
        Vector programmeVector = new Vector();
        ProgrammeContainer[] pcArray = null;
        if(programme != null && programme.length > 0) {
            pcArray = new ProgrammeContainer[programme.length];
            for (int i = 0 ; i < programme.length ; i++) {
                try {
                    programmeVector.addElement(new ProgrammeContainer(programme[i]));
                    
                } catch(Exception e) {
                    stdlog_.error(" Error in program "+programme[i].getProposalID(), e);
                }
            }
        } else {
            return pcArray;
        }
        
        pcArray = new ProgrammeContainer[programmeVector.size()];
        programmeVector.copyInto(pcArray);
        return pcArray;
    }
    
    /**
     * This method distributes the proposals (they already have a distribution to subpanels)
     * belonging to the given subpanel to all the referees of this 
     * subpanel. 
     */    
    public void distributeToReferees( OpcSubpanel subpanel, 
    ProgrammeContainer[] programmes )
                throws ObjectIOException, ObjectNotFoundException {
        if (subpanel != null && programmes!= null ) {
            // The current subpanel and referees_ are object state. assignProposal,
            // getOrderedReferees and assignLarge depend on them, so this method must set them
            // before assigning.
            setCurrentOpcSubpanel(subpanel);
            referees_ = subpanel.getReferees();
            char panel = getCurrentOpcSubpanel().getPanel();
            int subpan = getCurrentOpcSubpanel().getSubpanel();
            
            int numProgs = programmes.length;
            stdlog_.debug(" Panel: "+ panel + " Subpanel: "+ subpan);
            stdlog_.debug("Begin to distribute "+numProgs+ " proposals");
            // Only proposals whose panel letter and stored subpanel match the current subpanel are
            // assigned. getPanel() must be non-empty, or charAt(0) throws.
            for (int i = 0;i < numProgs; i++) {
                if ( (panel != programmes[i].getProgramme().
                getPanel().charAt(0)) 
                || (subpan != programmes[i].getProgramme().
                getOpcSubpanel())) {
                    stdlog_.debug("skip "+ i + "proposal: panel "+programmes[i].getProgramme().
                    getPanel().
                    charAt(0) + " subpanel: "+
                    programmes[i].getProgramme().
                    getOpcSubpanel());
                    continue;
                }
                stdlog_.debug( "assign "+i+" proposal ");
                assignProposal(programmes[i]);
                // compare the in-memory assignment counts with the database
                for (int j = 0; j< referees_.length; j++) {
                    long num = referees_[j].getCurrNumAssigned();
                    int count = DBdataHelper.getInstance().readIntValue("SELECT count(distinct opc70..obs_programmes.proposalID) FROM opc70..obs_programmes,opc70..rated , opc70..cycles , opc70..obs_runs, opc70..referees, opc70..opc_telescopes "+
                                                          " WHERE opc70..referees.user_id ="+referees_[j].getReferee().getUserId()+
                                                          "  AND  opc70..referees.cycle_id = opc70..cycles.id "+
                                                          " AND  opc70..opc_telescopes.code = opc70..obs_runs.tel_code "+
                                                          " AND  opc70..rated.user_id = opc70..referees.user_id "+
                                                          " AND  opc70..rated.run_id = opc70..obs_runs.id "+
                                                          " AND  opc70..obs_programmes.id = opc70..obs_runs.programme_id "+
                                                          " AND  opc70..obs_programmes.ignored = 0 "+
                                                          "AND  opc70..obs_programmes.cycle_id = opc70..cycles.id  AND  opc70..cycles.label = '70A'");
                                                          if (num !=count) {
                                                              stdlog_.warn("Referee "+referees_[j].getReferee().getRefereeAcronym()+ " assigned: "+referees_[j].getCurrNumAssigned() );
                                                              stdlog_.warn("Referee from DB: "+count );
                                                          } else {
                                                              stdlog_.warn("Referee "+referees_[j].getReferee().getRefereeAcronym()+ " OKKKKKKKK : "+referees_[j].getCurrNumAssigned() );
                                                          }
                }
                
            }
            stdlog_.debug("End distribution to referees");
        }
        return;
    }
    
    
    
    /**
     * Set the current opc subpanel from which the referees list are 
     * returned.
     */
    private void setCurrentOpcSubpanel(OpcSubpanel opcSubpanel) {
        this.opcSubpanel_ = opcSubpanel;
    }
    
    /** 
     * Get the current opc subpanel from which the referees list are 
     * returned.
     */
    private OpcSubpanel getCurrentOpcSubpanel() {
        return this.opcSubpanel_;
    }

    private void setOpcSubpanelList(OpcSubpanel[] opcSubpanelList) {
        this.opcSubpanelList_ = opcSubpanelList;
    }
 
    /** 
     * Return the opc subpanel beans list for the 
     * current run
     */
    public OpcSubpanel[] getOpcSubpanelList() {
        return this.opcSubpanelList_;
    }

    
}
