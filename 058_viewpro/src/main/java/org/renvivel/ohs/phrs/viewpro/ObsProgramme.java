/*
 * Holds one observing programme's database fields and related rows, and each scalar setter fires a
 * property change event. Observing runs, applicants and referees are fetched through the shared
 * static SQL handler when they are first asked for while null or empty. Referees are kept in a
 * Vector whose order carries meaning: index 0 is the primary referee and later entries are
 * secondary. Adding or removing referees also adjusts the counters on each referee object, so
 * those tallies follow this list. Static finders build SQL clause fragments and pass them to the
 * same handler to get lists of programmes.
 */
package org.renvivel.ohs.phrs.viewpro;

import java.util.Vector;

/**
 * Provides access to data belonging to an observing programme.
 */
public class ObsProgramme extends PhrsBusinessObject {

	/**
	 * When true, addReferee prints a line per assignment, and that line calls getPI, which may
	 * query applicants.
	 */
	public static boolean DEBUG=false;

	/******************** creation/deletion management *******************/

	protected static ObsProgrammeSql sqlHandler = ObsProgrammeSql.getObsProgrammeSql();

	/******************** creation/deletion management *******************/

	/********************      object properties        *******************/

	// database variables
    private int         period_;
	private char        panel_;
	private int         subpanel_;
	private int         opcSubpanel_;
	private String      proposalID_ = "";
	private String      completeProposalID_ = "";
	private String      title_ = "";
	private boolean     ignored_ = false;
	private boolean     large_ = false;
	private int         runsNumber_;

	// composite variables
	private ObsRun[]          obsRuns_;
	private EsoUser[]         applicants_;
	/**
	 * Starts empty, so the first read of referees triggers retrieval; position 0 is the primary
	 * referee.
	 */
	private Vector            referees_ = new Vector();

	/********************      object properties        *******************/

	/********************      object creation/deletion        ************/

	public ObsProgramme(int id) {
		setId(id);
	}

	/********************      object creation/deletion        ************/

	/********************      getters/setters        ********************/

	public int getPeriod() {
		return period_;
	}

	public void setPeriod(int period) {
		period_ = period;
		firePropertyChangeEvent();
	}

	public char getPanel() {
		return panel_;
	}

	public void setPanel(char panel) {
		panel_ = panel;
		firePropertyChangeEvent();
	}

	public int getSubpanel() {
		return subpanel_;
	}

	public void setSubpanel(int subpanel) {
		subpanel_ = subpanel;
		firePropertyChangeEvent();
	}

	public int getOpcSubpanel() {
		return opcSubpanel_;
	}

	public void setOpcSubpanel(int opcSubpanel) {
		opcSubpanel_ = opcSubpanel;
		firePropertyChangeEvent();
	}

	public String getProposalID() {
		return proposalID_;
	}

	public void setProposalID(String proposalID) {
		proposalID_ = proposalID;
		firePropertyChangeEvent();
	}

	public String getCompleteProposalID() {
		return completeProposalID_;
	}

	public void setCompleteProposalID(String completeProposalID) {
		completeProposalID_ = completeProposalID;
		firePropertyChangeEvent();
	}

	public String getTitle() {
		return title_;
	}

	public void setTitle(String title) {
		title_ = title;
		firePropertyChangeEvent();
	}

	public boolean getIgnored() {
		return ignored_;
	}

	public void setIgnored(boolean ignored) {
		ignored_ = ignored;
		firePropertyChangeEvent();
	}

	public boolean getLarge() {
		return large_;
	}

	public void setLarge(boolean large) {
		large_ = large;
		firePropertyChangeEvent();
	}

	public int getRunsNumber() {
		return runsNumber_;
	}

	public void setRunsNumber(int runsNumber) {
		runsNumber_ = runsNumber;
		firePropertyChangeEvent();
	}

	public ObsRun[] getObsRuns() {
		// An empty array counts as not loaded, so a programme with no runs queries the handler
		// again on every call.
		if (obsRuns_ == null ||
			obsRuns_.length == 0) {
			obsRuns_ = sqlHandler.getObsRuns(this);
		}
		return obsRuns_;
	}

   
	public EsoUser[] getApplicants() {
		// As with runs, an empty result is fetched again on each call.
		if (applicants_ == null ||
			applicants_.length == 0) {
			retrieveApplicants();
		}
		return applicants_;
	}


	/***
	 * The PI is the first one of the retrieved list.
	 */
	public void retrieveApplicants() {
		applicants_ = sqlHandler.getApplicants(this);
	}

	public EsoUser getPI() {
		if (applicants_ == null ||
			applicants_.length == 0) {
			retrieveApplicants();
		}
		// Relies on the handler returning the PI first, as retrieveApplicants documents.
		return applicants_[0];
	}
   
	public OpcReferee[] getReferees() {
		int size = referees_.size();
		if (size == 0) {
			// An empty list triggers a reload here, so a programme without referees queries the
			// handler on every call.
			retrieveReferees();
			size = referees_.size();
		}
		OpcReferee[] referees = new OpcReferee[size];
		// Returns a fresh array, so callers changing its slots do not alter referees_.
		referees_.copyInto(referees);
		return referees;
	}


	/***
	 * The primary referee is the first one of the referees_ list.
	 */
	public void retrieveReferees() {
		OpcReferee[] referees = sqlHandler.getReferees(this);
		// Appends to whatever referees_ already holds; getReferees and getPrimaryReferee call this
		// only when the list is empty.
		for (int i=0;i<referees.length;i++) {
			referees_.addElement(referees[i]);
		}
	}

	/***
	 * New referees assigned are set as secondary to the program
	 * at the end of the referees_ list
	 */
	public void addReferee(OpcReferee referee) {
		if (referee == null) {
			return;
		}
		referees_.addElement(referee);
		if (DEBUG) {
			System.out.println(">>>>> "+(large_?"Large":"Normal")+" Proposal: "+
							   getCompleteProposalID()+" PI: "+(getPI().getSurnameDL())+
							   " PI's country: "+(getPI().getCountryCode())+
							   " assigned to ref: "+(referee.getRefereeAcronym())+
							   " ref's country: "+(referee.getCountryCode()));
		}
		// Bumps the large or normal counter to match this programme's kind; removeReferees
		// reverses it with the matching decrement.
		if (large_)
			referee.incrNumberOfLargeAssigned();
		else
			referee.incrNumberOfAssigned();
		firePropertyChangeEvent();
	}

	public void removeReferees() {
		// remove primary assignment
		OpcReferee primaryReferee = getPrimaryReferee();
		if (primaryReferee != null) {
			primaryReferee.decrNumberOfAssignedAsPrimary();
		}
		// remove secondary assignment from first element on
		for (int i=0;i<referees_.size();i++) {
			OpcReferee referee = (OpcReferee)referees_.elementAt(i);
			if (large_)
				referee.decrNumberOfLargeAssigned();
			else
				referee.decrNumberOfAssigned();
		}
		// Leaves the list empty, so the next getReferees or getPrimaryReferee call reloads it from
		// the handler.
		referees_.removeAllElements();
		firePropertyChangeEvent();
	}

	public OpcReferee getPrimaryReferee() {
		int size = referees_.size();
		if (size == 0) {
			retrieveReferees();
			size = referees_.size();
		}
		if (size != 0) {
			return (OpcReferee)referees_.elementAt(0);
		} else {
			return null;
		}
	}

	/***
	 * We assume the primary referee is set as first without
	 * removing old assignment.
	 */
	public void setPrimaryReferee(OpcReferee referee) {
		if (referee == null) {
			return;
		}
		// Removing first keeps each referee in the list once; for example, [A, B] with B made
		// primary becomes [B, A], and A stays as a secondary.
		if (referees_.contains(referee)) {
			referees_.removeElement(referee);
		}
		referees_.insertElementAt(referee, 0);
		// Only the primary counter rises here; the large or normal counter is not changed, and no
		// property change event is fired.
		referee.incrNumberOfAssignedAsPrimary();
	}

	public int getRefereesNumber() {
		return referees_.size();
	}

	public boolean isReferee(OpcReferee referee) {
		// Vector.contains compares with equals, so the result depends on how OpcReferee defines
		// equality.
		return(referees_.contains(referee));
	}

	public void updateReferees() {
		// Setters and referee edits above change only memory and fire events; this and update pass
		// the object to the handler.
		sqlHandler.updateReferees(this);
	}

	public void update() {
		sqlHandler.update(this);
	}





	/***
	 * Selects by the key_prog flag: 1 if isKeyProgramme is true, 0 otherwise.
	 *
	 * @param panel
	 * @param period
	 * @param isKeyProgramme
	 */
	public static ObsProgramme[] getByPanelAndPeriod(char panel, int period, boolean isKeyProgramme) {
		// For example, panel 'A', period 70 and a key programme give AND panel = 'A' AND period =
		// 70 AND key_prog = 1.
		String clause = "AND panel = '"+panel+"' "+
			"AND period = "+period+" "+
			"AND key_prog = "+(isKeyProgramme?1:0);
		return (ObsProgramme[])(sqlHandler.getByClause(clause));
	}

	/***
	 * Selects by the key_prog flag: 1 if isKeyProgramme is true, 0 otherwise.
	 * getUTonly selects UT telescopes only, otherwise only non-UT telescopes.
	 *
	 * @param panel
	 * @param period
	 * @param isKeyProgramme
	 * @param getUTonly
	 */
	public static ObsProgramme[] getByPanelAndPeriod(char panel, int period, boolean isKeyProgramme, boolean getUTonly ) {
		String UTonly = " AND tel_code like 'UT%' ";
		String notUTonly = " AND tel_code not like 'UT%' ";
		String clause = "AND panel = '"+panel+"' "+
			"AND period = "+period+" "+
			"AND key_prog = "+(isKeyProgramme?1:0);
		// Both branches add a telescope filter: true keeps only tel_code values starting with UT,
		// and false keeps only those not starting with UT.
		if(getUTonly) {
			clause += UTonly;
		} else {
			clause += notUTonly;
		}
		return (ObsProgramme[])(sqlHandler.getByClause(clause));
	}

	public static ObsProgramme[] getByPanelAndPeriod(char panel, int subpanel, int period) {
		// Here the int filters opc_subpanel rather than subpanel, and neither key_prog nor
		// telescope code is filtered.
		String clause = "AND panel = '"+panel+"' "+
			"AND opc_subpanel = "+subpanel+" "+
			"AND period = "+period;
		return (ObsProgramme[])(sqlHandler.getByClause(clause));
	}



	/**
	 * For test purposes only.
	 */
	public void printApplicants() {
		// Goes through getApplicants, so it may query the handler; the null check covers a handler
		// that returns null.
		EsoUser[] applicants = getApplicants();
		int dim = 0;
		if (applicants != null) {
			dim = applicants.length;
		}
		for (int i=0;i<dim; i++) {
			System.out.println("---Applicant n.: "+i);
			try {
				System.out.println(applicants[i].dumpObject());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * For test purposes only.
	 */
	public void printReferees() {
		// Goes through getReferees, so an empty referee list is loaded from the handler before
		// printing.
		OpcReferee[] referees = getReferees();
		int dim = 0;
		if (referees != null) {
			dim = referees.length;
		}
		for (int i=0;i<dim; i++) {
			System.out.println("+++Referee n.: "+i);
			try {
				System.out.println(referees[i].dumpObject());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	/********************      getters/setters        ********************/

}
