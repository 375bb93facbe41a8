/*
 * Holds one observing programme read from the obs_programmes table, with its runs, applicants and
 * referees loaded lazily through ObsProgrammeSql the first time they are asked for. The referee
 * list is ordered, and its first element is the primary referee. addReferee, setPrimaryReferee and
 * removeReferees also adjust each OpcReferee's workload counters, choosing the large or normal
 * counter from this programme's large flag. updateReferees writes the current list back as rows in
 * the rated table. Static finders build AND clauses for period, panel, OPC subpanel, large flag or
 * id.
 */
package org.renvivel.ohs.phrs;

import java.util.Vector;

public class ObsProgramme extends PhrsBusinessObject 
{
    /**
     * The finders use this handler as a plain PhrsBusinessObjectSql; the instance methods cast it
     * to ObsProgrammeSql to reach the run, applicant and referee queries.
     */
    protected static ObsProgrammeSql sqlHandler = ObsProgrammeSql.getObsProgrammeSql();
   
    /**
     * When true, addReferee prints a trace line for each assignment. That line calls getPI, which
     * can trigger an applicant query.
     */
    public static boolean DEBUG = false;
    // Constants
    public static int gtoValues_[] = {0,1,2};
    
    /** Fields */
    private int period_;
    private char panel_;
    private int subpanel_;
    private int opcSubpanel_;
    private String proposalID_ = "";
    private String completeProposalID_ = "";
    private String title_ = "";
    private boolean ignored_ = false;
    private boolean large_ = false;
    private int runsNumber_;
    private ObsRun[] obsRuns_;
    private EsoUser[] applicants_;
    /**
     * Index 0 holds the primary referee. Both ObsProgrammeSql.updateReferees (pr_flag) and
     * getPrimaryReferee depend on that position.
     */
    private Vector referees_ = new Vector();

    /**
     * Constructor for ObsProgramme. Creates a stub business object containing
     * only the primary key.  Data for this object should then be filled by
     * querying the database.
     */
    public ObsProgramme(int id) 
    {
       super();
       // Only the id is set; every other field keeps its default until a loader fills it.
       this.setId(id);
    }

    public int getPeriod() 
    {
        return period_;
    }

    public void setPeriod(int period) 
    {
        period_ = period;
        firePropertyChangeEvent();
    }

    public char getPanel() 
    {
        return panel_;
    }

    public void setPanel(char panel) 
    {
        panel_ = panel;
        firePropertyChangeEvent();
    }

    public int getSubpanel() 
    {
        return subpanel_;
    }

    public void setSubpanel(int subpanel) 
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

    public String getProposalID() 
    {
        return proposalID_;
    }

    public void setProposalID(String proposalID) 
    {
        proposalID_ = proposalID;
        firePropertyChangeEvent();
    }
    
    public String getCompleteProposalID() 
    {
        return completeProposalID_;
    }

    public void setCompleteProposalID(String completeProposalID) 
    {
        completeProposalID_ = completeProposalID;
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

    public boolean getIgnored() 
    {
        return ignored_;
    }

    public void setIgnored(boolean ignored) 
    {
        ignored_ = ignored;
        firePropertyChangeEvent();
    }

    public boolean getLarge() 
    {
        return large_;
    }

    public void setLarge(boolean large) 
    {
        large_ = large;
        firePropertyChangeEvent();
    }

    public int getRunsNumber() 
    {
        return runsNumber_;
    }

    public void setRunsNumber(int runsNumber) 
    {
        runsNumber_ = runsNumber;
        firePropertyChangeEvent();
    }

    /**
  * Retrieve the list of ObsRuns associated with this
  * ObsProgramme from the database.
  */
    public ObsRun[] getObsRuns() 
    {
        // A null or empty cache triggers a query, so a programme with no runs is queried again on
        // each call.
        if (obsRuns_ == null || obsRuns_.length == 0 ) 
        {
            obsRuns_ = ((ObsProgrammeSql) sqlHandler).getObsRuns(this);
        }
        return obsRuns_;
    }

    public void setObsRuns(ObsRun[] obsRuns) 
    {
        obsRuns_ = obsRuns;
        firePropertyChangeEvent();
    }

    /**
     * Retrieve the list of EsoUsers (applicants) associated with
     * this ObsProgramme from the database.
     */
    public EsoUser[] getApplicants() 
    {
        // Applicants follow the same lazy rule as runs: null or empty means fetch again.
        if (applicants_ == null || applicants_.length == 0 ) 
        {
            this.retrieveApplicants();
        }

        return applicants_;
    }

    public void setApplicants(EsoUser[] applicants) 
    {
        applicants_ = applicants;
        firePropertyChangeEvent();
    }

    public void retrieveApplicants() 
    {
        applicants_ = ((ObsProgrammeSql) sqlHandler).getApplicants(this);
        return;
    }

    public EsoUser getPI() 
    {
        if (applicants_ == null || applicants_.length == 0 ) 
        {
            this.retrieveApplicants();
        }
        // The first applicant is taken as the PI. If retrieval still leaves the array null or
        // empty, this indexing throws.
        EsoUser pi = applicants_[0];
        return pi;
    }

    /**
     * Retrieve the list of OpcReferees (referees) associated with
     * this ObsProgramme from the database.
     */
    public OpcReferee[] getReferees() 
    {
	int size = referees_.size();
        // An empty vector means nothing has been loaded, so the referees are fetched from the
        // database before copying.
        if ( size == 0 )
        {
            this.retrieveReferees();
	    size = referees_.size();
        }

        // The caller gets a fresh array, so changing it does not reorder or alter referees_.
        OpcReferee[] refs = new OpcReferee[size];
	referees_.copyInto(refs);
	
        return refs;
    }

    public void setReferees(OpcReferee[] referees) 
    {
	// Null or empty clears the list through removeReferees, which also lowers the referees'
	// counters.
	if ( referees == null || referees.length == 0 ) {
	    removeReferees();
	    return;
	}

	// New referees are appended after any already present, and no counter is raised.
	for (int i = 0; i < referees.length; i++) {
	    referees_.addElement(referees[i]);
	}
	
        firePropertyChangeEvent();
    }

    public void retrieveReferees() 
    {
        OpcReferee refs[] = ((ObsProgrammeSql) sqlHandler).getReferees(this);
	// Results are appended, so this is only meant to run while the vector is empty, as getReferees
	// and getPrimaryReferee ensure.
	for (int i = 0; i < refs.length; i++) {
	    referees_.addElement(refs[i]);
	}
        return;
    }

    public void addReferee(OpcReferee referee) 
    {
	// A null referee is ignored, with no event and no counter change.
	if ( referee == null ) return;
	
	referees_.addElement(referee);
	
	if (DEBUG)
		System.out.println(">>>>> " +
			(large_ == true ? "Large" : "Normal")+ " Proposal: " +
			getCompleteProposalID() + " PI: " + 
			getPI().getSurnameDL() + " PI's country: " +
			getPI().getCountryCode() + " assigned to ref: " +
			referee.getRefereeAcronym() + " ref's country: " +
			referee.getCountryCode()
		);
		
	// The large flag must be settled before referees are added, because it decides which counter
	// rises here and which one removeReferees lowers later.
	if ( large_ )
	    referee.incrNumberOfLargeAssigned();
	else
	    referee.incrNumberOfAssigned();
	    
	firePropertyChangeEvent();
    }

    public void removeReferees() 
    {
	// If the list is empty, this call loads the referees from the database first. The loop below
	// then lowers the counters of those loaded referees before the list is cleared.
	OpcReferee primaryReferee = getPrimaryReferee();
	if ( primaryReferee != null )
	    primaryReferee.decrNumberOfAssignedAsPrimary();
	    
	// Each referee loses one from the same counter addReferee used. The primary also lost one from
	// its primary count above.
	for ( int i=0; i<referees_.size(); i++ ) {
	    OpcReferee referee = (OpcReferee)referees_.elementAt(i);
	    if ( large_ )
		referee.decrNumberOfLargeAssigned();
	    else
		referee.decrNumberOfAssigned();
	}
	referees_.removeAllElements();
	
	firePropertyChangeEvent();
    }
    

    public OpcReferee getPrimaryReferee() 
    {
	int size = referees_.size();
        if ( size == 0 )
        {
            this.retrieveReferees();
	    size = referees_.size();
        }
	// Returns null only when the list is still empty after a database load.
	return ( (size != 0 ) ? (OpcReferee)referees_.elementAt(0) : null);
    }

    public void setPrimaryReferee(OpcReferee referee) 
    {
	// A referee already in the list is moved rather than duplicated (contains and removeElement
	// use equals). Its assigned counters are left unchanged.
	if ( referee == null ) return;
	
	// Remove it from the list (it'll be inserted at the first position anyway)
	if ( referees_.contains(referee) )
	    referees_.removeElement(referee);
	
	// Insert the referee as the primary
	referees_.insertElementAt(referee, 0); 
	// The primary count rises each call, even when the referee was already first, and no
	// property-change event is fired.
	referee.incrNumberOfAssignedAsPrimary();
    }

    public int getRefereesNumber() 
    {
        // Reports only what is already in memory and triggers no load.
        return referees_.size();
    }

    public boolean isReferee(OpcReferee referee) 
    {
        // Membership is decided by equals on the stored OpcReferee objects.
        return referees_.contains(referee);
    }

    /**
     * The rows written come from getObsRuns and getReferees, so either call may query the database
     * first.
     */
    public void updateReferees() 
    {
        ((ObsProgrammeSql) sqlHandler).updateReferees(this);
    }

    public void update() 
    {
        ((ObsProgrammeSql) sqlHandler).update(this);
    }

    public static int[] getGtoValues() 
    {
        // The static array is shared and returned as is, so a caller writing into it changes the
        // values for every user of the class.
        return gtoValues_;
    }
    
    public static void setGtoValues(int[] gtoValues) 
    {
        gtoValues_ = gtoValues;
    }

    public static ObsProgramme[] getByPeriod(int period) 
    {
        // Each clause starts with AND because the select text in ObsProgrammeSql already ends with
        // WHERE conditions.
        String where = "AND period = " + period;
        return (ObsProgramme[]) sqlHandler.getByClause(where);
   }

    public static ObsProgramme[] getByPanelAndPeriod(
        char panel, int period) 
    {
        String where =
            "AND panel = '"
                + panel
                + "' "
                + "AND period = "
                + period;
        return (ObsProgramme[]) sqlHandler.getByClause(where);
    }

    public static ObsProgramme[] getByPanelAndPeriod(
        char panel, int period, boolean large) 
    {
        // Large maps to key_prog 1, matching how ObsProgrammeSql writes the flag.
        String where =
            "AND panel = '"
                + panel
                + "' "
                + "AND period = "
                + period + " "
                + "AND key_prog = "
                + (large == true ? 1 : 0);
        return (ObsProgramme[]) sqlHandler.getByClause(where);
    }

    public static ObsProgramme[] getByPanelAndPeriod(
        char panel, int opcSubpanel, int period) 
    {
        String where =
            "AND panel = '"
                + panel
                + "' "
                + "AND opc_subpanel = "
                + opcSubpanel + " "
                + "AND period = "
                + period;
        return (ObsProgramme[]) sqlHandler.getByClause(where);
    }
    
    public static ObsProgramme[] getByPanelAndPeriod(
        char panel, int opcSubpanel, int period, boolean large) 
    {
        // For ('C', 2, 80, true) this gives "AND panel = 'C' AND opc_subpanel = 2 AND period = 80
        // AND key_prog = 1".
        String where =
            "AND panel = '"
                + panel
                + "' "
                + "AND opc_subpanel = "
                + opcSubpanel + " "
                + "AND period = "
                + period + " "
                + "AND key_prog = "
                + (large == true ? 1 : 0);
        return (ObsProgramme[]) sqlHandler.getByClause(where);
    }

    public static ObsProgramme[] getByID(int[] ids) 
    {
        // A null array returns null without a query. A non-null array needs at least one id,
        // because ids[0] is read unconditionally.
        if (ids == null) 
        {
            return null;
        }

        // For ids {4, 7, 9} the clause becomes "AND id IN (4, 7, 9)".
        String where = "AND id IN (" + ids[0];
        
        for (int i = 1; i < ids.length; i++) 
        {
            where = where + ", " + ids[i];
        }
        where = where + ")";

        return (ObsProgramme[]) sqlHandler.getByClause(where);
    }

    public void printApplicants() 
    {
        int count = 0;
        EsoUser[] applicants = this.getApplicants();
        if(applicants != null)
        {
            count = applicants.length; 
        }
        for (int i = 0; i < count; i++) 
        {
            System.out.println("---Applicant n.: " + i);
            // Each dump is guarded separately, so one failure prints its trace and the loop goes
            // on to the next item.
            try 
            {
                System.out.println(applicants[i].dumpObject());
            } 
            catch(Exception e) 
            {
              e.printStackTrace();
            }
        }
    }

    public void printReferees() 
    {
        int count = 0;
        OpcReferee[] referees = this.getReferees();
        if(referees != null)
        {
            count = referees.length; 
        }
        for (int i = 0; i < count; i++) 
        {
            System.out.println("+++Referee n.: " + i);
            try 
            {
                System.out.println(referees[i].dumpObject());
            } 
            catch(Exception e) 
            {
              e.printStackTrace();
            }
        }
    }

    public void printRuns() 
    {
        int count = 0;
        ObsRun[] runs = this.getObsRuns();
        if(runs != null) 
        {
            count = runs.length; 
        }
        for (int i = 0; i < count; i++) 
        {
            System.out.println("***ObsRun n.: " + i);
            try 
            {
                System.out.println(runs[i].dumpObject());
            } 
            catch(Exception e) 
            {
              e.printStackTrace();
            }
        }
    }

    public static void main(String[] args) 
    {
        // Dumps every programme of period 65 together with its runs.
        ObsProgramme[] obsProgrammes = getByPeriod(65);
        int count = 0;
        if(obsProgrammes != null)
        {
            count = obsProgrammes.length; 
        }
        for (int i = 0; i < count; i++) 
        {
            System.out.println("Printing ObsProgramme n.: " + i);
            System.out.println(obsProgrammes[i].dumpObject());
            System.out.println("Printing ObsRun for ObsProgramme n.: " + i);
            obsProgrammes[i].printRuns();
        }       
    }
}
