/*
 * Represents one observing programme read and written through a single static ObsProgrammeSql
 * handler shared by all instances and by the static queries. Scalar fields change only through
 * setters that each fire a property-change event. Runs, applicants and referees are fetched lazily
 * the first time they are requested and found empty. The referees_ vector keeps the primary
 * referee at index 0 and secondary ones after it. Adding, promoting or removing referees also
 * adjusts assignment counters held on each OpcReferee. The static getBy* methods build SQL
 * condition fragments, each starting with AND, and hand them to getByClause to fetch matching
 * programmes.
 */
package org.renvivel.ohs.phrs;

import java.util.Vector;

/**
 * Provides access to data belonging to an observing programme.
 */
public class ObsProgramme extends PhrsBusinessObject {

	public static boolean DEBUG=false;

	/******************** creation/deletion management *******************/

	protected static ObsProgrammeSql sqlHandler = ObsProgrammeSql.getObsProgrammeSql();

	/******************** creation/deletion management *******************/

	/********************      object properties        *******************/

    // static members
	public static int[] gtoValues_ = {0, 1, 2};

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
		// A null or zero-length array triggers a fresh query, so a programme whose query returns
		// no runs is queried again on every call.
		if (obsRuns_ == null ||
			obsRuns_.length == 0) {
			obsRuns_ = sqlHandler.getObsRuns(this);
		}
		return obsRuns_;
	}

	public void setObsRuns(ObsRun[] obsRuns) {
		obsRuns_ = obsRuns;
		firePropertyChangeEvent();
	}
   
	public EsoUser[] getApplicants() {
		if (applicants_ == null ||
			applicants_.length == 0) {
			retrieveApplicants();
		}
		return applicants_;
	}

	public void setApplicants(EsoUser[] applicants) {
		applicants_ = applicants;
		firePropertyChangeEvent();
	}

	/***
	 * The PI is the first one of the retrieved list.
	 */
	public void retrieveApplicants() {
		// Assigns applicants_ directly without firing a property-change event, unlike
		// setApplicants.
		applicants_ = sqlHandler.getApplicants(this);
	}

	/**
	 * Loads applicants if none are cached and returns index 0, the PI by the ordering described on
	 * retrieveApplicants.
	 */
	public EsoUser getPI() {
		if (applicants_ == null ||
			applicants_.length == 0) {
			retrieveApplicants();
		}
		return applicants_[0];
	}
   
	/**
	 * Returns a new array copied from referees_, so changing that array leaves the stored list
	 * untouched; an empty list triggers one database load first.
	 */
	public OpcReferee[] getReferees() {
		int size = referees_.size();
		if (size == 0) {
			retrieveReferees();
			size = referees_.size();
		}
		OpcReferee[] referees = new OpcReferee[size];
		referees_.copyInto(referees);
		return referees;
	}

	/**
	 * A null or empty argument clears the list through removeReferees, which also decrements
	 * counters. A non-empty one is appended after any existing referees without changing any
	 * counter.
	 */
	public void setReferees(OpcReferee[] referees) {
		if (referees == null ||
			referees.length == 0) {
			removeReferees();
		} else {
			for (int i=0;i<referees.length;i++) {
				referees_.addElement(referees[i]);
			}
			firePropertyChangeEvent();
		}
	}

	/***
	 * The primary referee is the first one of the referees_ list.
	 */
	public void retrieveReferees() {
		// Appends after whatever referees_ already holds, without firing an event or changing any
		// referee's counters.
		OpcReferee[] referees = sqlHandler.getReferees(this);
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
		// The debug output calls getPI, which may query the database when applicants are not
		// cached yet.
		if (DEBUG) {
			System.out.println(">>>>> "+(large_?"Large":"Normal")+" Proposal: "+
							   getCompleteProposalID()+" PI: "+(getPI().getSurnameDL())+
							   " PI's country: "+(getPI().getCountryCode())+
							   " assigned to ref: "+(referee.getRefereeAcronym())+
							   " ref's country: "+(referee.getCountryCode()));
		}
		// Large programmes count against the referee's large-assignment total and others against
		// the normal one; removeReferees makes the same choice when decrementing.
		if (large_)
			referee.incrNumberOfLargeAssigned();
		else
			referee.incrNumberOfAssigned();
		firePropertyChangeEvent();
	}

	/**
	 * If referees_ is empty, getPrimaryReferee first loads referees from the database, so the
	 * loaded ones are decremented and then cleared. Element 0 is decremented both as primary and
	 * again in the loop as secondary.
	 */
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
		referees_.removeAllElements();
		firePropertyChangeEvent();
	}

	/**
	 * Loads referees on demand when the list is empty. Returns element 0, or null when the
	 * database supplies none.
	 */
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
		// Moves referee to index 0, removing an earlier occurrence so it appears once. Only its
		// primary counter is incremented and no event is fired. The previous primary stays in the
		// list as a secondary.
		if (referee == null) {
			return;
		}
		if (referees_.contains(referee)) {
			referees_.removeElement(referee);
		}
		referees_.insertElementAt(referee, 0);
		referee.incrNumberOfAssignedAsPrimary();
	}

	public int getRefereesNumber() {
		return referees_.size();
	}

	public boolean isReferee(OpcReferee referee) {
		return(referees_.contains(referee));
	}

	public void updateReferees() {
		sqlHandler.updateReferees(this);
	}

	public void update() {
		sqlHandler.update(this);
	}

	public static int[] getGtoValues()
	{
		return gtoValues_;
	}

	public static void setGtoValues( int[] gtoValues )
	{
		// Shared by all instances; this replaces the array reference held by every caller of
		// getGtoValues.
		gtoValues_ = gtoValues;
	}

	public static ObsProgramme[] getByPeriod(int period) {
		// getByClause receives a fragment such as "AND period = 65" for period 65, so every clause
		// here starts with AND.
		String clause = "AND period = "+period;
		return (ObsProgramme[])(sqlHandler.getByClause(clause));
	}

	public static ObsProgramme[] getByPanelAndPeriod(char panel, int period) {
		String clause = "AND panel = '"+panel+"' "+
			"AND period = "+period;
		return (ObsProgramme[])(sqlHandler.getByClause(clause));
	}

	/***
	 * Selects by the key_prog flag: 1 if isKeyProgramme is true, 0 otherwise.
	 *
	 * @param panel
	 * @param period
	 * @param isKeyProgramme
	 */
	public static ObsProgramme[] getByPanelAndPeriod(char panel, int period, boolean isKeyProgramme) {
		// For example, panel 'A', period 65 and true give "AND panel = 'A' AND period = 65 AND
		// key_prog = 1".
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
		// The leading spaces keep the appended telescope filter apart from the key_prog value that
		// ends the base clause.
		String UTonly = " AND tel_code like 'UT%' ";
		String notUTonly = " AND tel_code not like 'UT%' ";
		String clause = "AND panel = '"+panel+"' "+
			"AND period = "+period+" "+
			"AND key_prog = "+(isKeyProgramme?1:0);
		if(getUTonly) {
			clause += UTonly;
		} else {
			clause += notUTonly;
		}
		return (ObsProgramme[])(sqlHandler.getByClause(clause));
	}

	public static ObsProgramme[] getByPanelAndPeriod(char panel, int subpanel, int period) {
		String clause = "AND panel = '"+panel+"' "+
			"AND opc_subpanel = "+subpanel+" "+
			"AND period = "+period;
		return (ObsProgramme[])(sqlHandler.getByClause(clause));
	}

	/***
	 * For isKeyProgramme see above
	 */
	public static ObsProgramme[] getByPanelAndPeriod(char panel, int subpanel, int period, boolean isKeyProgramme) {
		String clause = "AND panel = '"+panel+"' "+
			"AND opc_subpanel = "+subpanel+" "+
			"AND period = "+period+" "+
			"AND key_prog = "+(isKeyProgramme?1:0);
		return (ObsProgramme[])(sqlHandler.getByClause(clause));
	}

	/**
	 * A null array returns null without querying. ids[0] is read before the loop, so a non-null
	 * array must hold at least one id; {3, 7} becomes "AND id IN (3, 7)".
	 */
	public static ObsProgramme[] getByID(int[] ids) {
		if (ids == null) {
			return null;
		}
		String clause = "AND id IN (";
		clause += ""+ids[0];
		for (int i=1;i<ids.length;i++) {
			clause += ", "+ids[i];
		}
		clause += ")";
		return (ObsProgramme[])(sqlHandler.getByClause(clause));
	}

	/**
	 * For test purposes only.
	 */
	public void printApplicants() {
		// Going through getApplicants may trigger a database load; a null result prints nothing.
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

	/**
	 * For test purposes only.
	 */
	public void printRuns() {
		ObsRun[] runs = getObsRuns();
		int dim = 0;
		if (runs != null) {
			dim = runs.length;
		}
		for (int i=0;i<dim; i++) {
			System.out.println("***ObsRun n.: "+i);
			try {
				System.out.println(runs[i].dumpObject());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/********************      getters/setters        ********************/

	/***
	 * Test
	 *
	 */
	public static void main(String[] args) {
		// The database of config/phrs-db.cf, as ProgDistributionManagerImpl reads it.
		String[] db = ProgDistributionManagerImpl.readDbConfiguration("config/phrs-db.cf");
		// Connection parameters are set before the first query, passing the four configuration
		// values in the order readDbConfiguration returns them.
		PhrsBusinessObjectSql.setConnectionParams(db[0], db[1], db[2], db[3]);
		ObsProgramme[] ops = getByPeriod(65);
		int size = 0;
		if (ops != null) {
			size = ops.length;
			for (int i=0;i<size;i++) {
				System.out.println("Printing ObsProgramme n.: "+i);
				System.out.println(ops[i].dumpObject());
				System.out.println("Printing ObsRun for ObsProgramme n.: "+i);
				ops[i].printRuns();
			}
		}
	}
}
