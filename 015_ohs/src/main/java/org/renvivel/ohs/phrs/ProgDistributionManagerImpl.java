/*
 * Assigns referees to proposals inside OPC subpanels and leaves the distribution of proposals to
 * subpanels to OpcSubpanel. distributeAllToReferees visits every panel and subpanel id, and
 * distributeToReferees stores the subpanel and its referees in fields that the assignment methods
 * read, so it must run before them. Each matching proposal is cleared, then gets either up to
 * MAX_REF_NUM referees plus a primary (normal) or one referee per panel (Large). In both cases the
 * least busy referee who is not an applicant is preferred. main parses the command line, reads
 * database settings from a file and runs one of the two distributions.
 */
package org.renvivel.ohs.phrs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.StreamTokenizer;
import java.util.Vector;

/**
 * 
 * ProgDistributionManagerImpl implements the 
 * assignement method in real life scenario, 
 * both for Large and Normal proposals
 *
 */

public class ProgDistributionManagerImpl implements ProgDistributionManager {

    public static boolean DEBUG = false;
    public static final int MAX_REF_NUM = 3;

    private OpcReferee[] referees_;
    private OpcSubpanel opcSubpanel_;

    public ProgDistributionManagerImpl()  {
    	// Force the cache to load
	OpcSubpanel.getOpcSubpanels();
    }

    /**
     * Returns false when the referee's surname matches any applicant's surname, compared without
     * regard to case; an empty applicant list gives true.
     */
    protected boolean checkRefereeAgainstPiCois(OpcReferee referee, ObsProgramme prog) {

	String refName = referee.getSurnameDL();
	EsoUser[] applicants = prog.getApplicants();

	for (int i = 0; i < applicants.length; ++i) {
	    String name = applicants[i].getSurnameDL();
	    
	    if (refName.equalsIgnoreCase(name)) {
		return false;			
	    }
	}
	return true;
    }

    /**
     * Returns false when the referee has the same country code as the PI.
     */
    protected boolean checkCountryCode(OpcReferee referee, ObsProgramme prog) {

	EsoUser PI = prog.getPI();

	if (referee.getCountryCode().equals(PI.getCountryCode()))
	    return false;
	else
	    return true;
    }
    
    /**
     * Orders the referees of the subpanel last passed to distributeToReferees by their count of
     * normal assignments.
     */
    protected OpcReferee[] getOrderedReferees() {
	return getOrderedReferees(referees_, false);
    }

    /**
     * return an array of referees belonging to the subpanel, sorted by the less
     * busy first.  If large == false We use getNumberOfAssigned(). If large ==
     * true we sort using getNumberOfLargeAssigned()
     */
    protected OpcReferee[] getOrderedReferees(OpcReferee[] referees, boolean large) {
		
	int size = referees.length;
	int pos = 0;
	OpcReferee[] orderedRefs = new OpcReferee[size];
	Vector refs = new Vector();
	
	for (int i = 0 ; i < size; ++i) {
	    refs.addElement(referees[i]);
	}

	while (!refs.isEmpty()) {
	    // Selection sort: each pass takes the remaining referee with the lowest count below 10000,
	    // and ties go to the one met first, so counts 2, 0, 2 give the order second, first, third.
	    int found = 10000;
	    OpcReferee refFound = null;
	    // pick the remaining referee with the fewest assigned proposals
	    for(int i = 0; i < refs.size(); ++i) {
		OpcReferee tmp = (OpcReferee)refs.elementAt(i);
		int num = 0;
		if (large)
		    num = tmp.getNumberOfLargeAssigned();
		else
		    num = tmp.getNumberOfAssigned();

		if ( num < found) {
		    found = num;
		    refFound = tmp;
		} 
	    }
	    refs.removeElement(refFound);
	    orderedRefs[pos] = refFound;
	    ++pos;
        }

	return orderedRefs;
    }
    
    // For every proposal we assign MAX_REF_NUM referees to it.
    protected void assignNormal(ObsProgramme prog) {
		
	// The first pass walks the referees from least busy upward and adds those that pass both the
	// applicant check and the country check until MAX_REF_NUM are held, so with five eligible
	// referees only the first three are taken.
	OpcReferee[] referees = getOrderedReferees();

	// first time (always)
	for (int i = 0 ; i < referees.length; ++i) {
		
	    OpcReferee ref = referees[i];

	    // if no pi&cois
	    if (checkRefereeAgainstPiCois(ref,prog)) {

		// if not one country
		if (checkCountryCode(ref, prog)) {

		    if (prog.getRefereesNumber() < MAX_REF_NUM) {
			prog.addReferee(ref);
		    }
		}
	    }
	}

	// second time (only if necessary)
	if (prog.getRefereesNumber() < MAX_REF_NUM) {

	    // The second pass drops the country check but keeps the applicant check and skips referees
	    // already added, filling the remaining places from a fresh ordering.
	    referees = getOrderedReferees();

	    for(int i = 0; i < referees.length; ++i) {

		OpcReferee ref = referees[i];

		if (prog.getRefereesNumber() >= MAX_REF_NUM) 
		    break;

		if (!prog.isReferee(ref) 
		    && checkRefereeAgainstPiCois(ref,prog)) {
		    prog.addReferee(ref);
		}
	    }
	}

	// start primary referee assignation
	referees = prog.getReferees();
	// The primary is the assigned referee with the fewest primary assignments among those outside
	// the PI's country; if all of them share that country, refFound stays null and null is set.
	int found = 10000;
	OpcReferee refFound = null;
	for(int i = 0; i < referees.length; ++i) {
	    OpcReferee tmp = referees[i];
	    int num = tmp.getNumberOfAssignedAsPrimary();
	    if ( num < found 
		 && checkCountryCode(tmp, prog))
	    {
		found = num;
		refFound = tmp;
	    } 
	}
	prog.setPrimaryReferee(refFound);

    }

    /**
     * For each panel this method sorts the referees of the same subpanel
     * and assigns the first acceptable one with the minimum number of
     * assigned Large proposals.
     */
    protected void assignLarge(ObsProgramme prog)   {

	boolean flag = true;

	char[] panelValueArray = OpcSubpanel.getPanelValues();
	OpcReferee[] tmpRefArr;

	for (int i = 0; i < panelValueArray.length; ++i) {

	    // For each panel this looks up the subpanel that has the same subpanel number as the
	    // current one. It adds at most one referee from it: the one with the fewest Large
	    // assignments that passes both checks. A panel with no acceptable referee adds nobody.
	    OpcSubpanel sub = OpcSubpanel.getOpcSubpanel(panelValueArray[i], opcSubpanel_.getOpcSubpanel());
	    tmpRefArr = sub.getReferees();
	    tmpRefArr = getOrderedReferees(tmpRefArr, true);

	    for(int j = 0; j < tmpRefArr.length; ++j)  {

		OpcReferee tmp = tmpRefArr[j];
		if (checkRefereeAgainstPiCois(tmp,prog) &&
		    checkCountryCode(tmp, prog) ) {
		    
		    prog.addReferee(tmp);
		    
		    // flag allows only one primary: the referee taken from the current subpanel's own
		    // panel.
		    if (flag && panelValueArray[i] == opcSubpanel_.getPanel()) {
			flag = false;
			prog.setPrimaryReferee(tmp);
		    }
		    
		    break;
		}
	    }
	}
    }

    protected void assignProposal(ObsProgramme prog) {
		
	// Remove all referees
	prog.removeReferees();

	// Referees were cleared just above, so the MAX_REF_NUM checks and isReferee start from an
	// empty list on every run.
	if (prog.getLarge() == true)
	    assignLarge(prog);
	else
	    assignNormal(prog);

	// print temporary results
	if (DEBUG) {
	    System.out.println("##############################");
	    prog.dumpObject();
	    prog.printApplicants();
	    prog.printReferees();
	}
	
	prog.updateReferees();
    }

    public void distributeAllToOpcSubpanels(int period, boolean large) {
	OpcSubpanel.distributeToOpcSubpanels(period, large);
    }

    public void distributeAllToReferees(int period) {

	// Covers every pairing of panel letter and subpanel id, so with 3 panels and 2 ids
	// distributeToReferees runs 6 times.
	char[] panelValArray = OpcSubpanel.getPanelValues();
	int[]  subpValArray  = OpcSubpanel.getOpcSubpanelValues();

	for (int i = 0; i < panelValArray.length; ++i) {

	    char panel = panelValArray[i];

	    for (int j = 0 ; j < subpValArray.length; ++j) {

		int subpanelId = subpValArray[j];

		OpcSubpanel sub = OpcSubpanel.getOpcSubpanel(panel, subpanelId);

		ObsProgramme[] progs = ObsProgramme.getByPanelAndPeriod(panel, 
									subpanelId, 
									period);

		distributeToReferees(sub, progs);

	    }
	}
    }

    public void distributeToReferees(OpcSubpanel opcSubpanel, ObsProgramme[]  progarr) {

	// A null argument leaves the subpanel and referees stored by the previous call unchanged.
	if (opcSubpanel == null || progarr == null)
	    return;
	else 
	    opcSubpanel_ = opcSubpanel;

	referees_ = opcSubpanel.getReferees();

	char panel = opcSubpanel_.getPanel();
	int subpanel = opcSubpanel_.getOpcSubpanel();
	int size = progarr.length;

	if (DEBUG) {
	    System.out.println(" Panel: "+panel+" Subpanel: "+subpanel);
	    System.out.println("Begin to distribute "+size+" proposals");
	}

	ObsProgramme prog = null;

	for (int i = 0; i < size; ++i) {
	    prog = progarr[i];
	    // Programmes whose panel or subpanel differs from the given subpanel are skipped and keep
	    // their current referees.
	    if (panel != prog.getPanel() || subpanel != prog.getOpcSubpanel()) 
		continue;
	    assignProposal(prog);
	}
	
	if (DEBUG)
	    System.out.println("End");
    }

    protected static String[] readDbConfiguration(String filename) {

	// Holds the first four tokens of the file; fewer tokens leave the later entries null, and any
	// further tokens are read and dropped.
	String[] result = new String[4];

	try {
	    File f = new File(filename);
	    FileReader  fr = new FileReader(f);
	    BufferedReader br = new BufferedReader(fr);
	    StreamTokenizer st = new StreamTokenizer(br);

	    int j = 0;
	    while (st.nextToken() != StreamTokenizer.TT_EOF) {
		if (j < result.length) {
		    result[j]= st.sval;
		    ++j;
		}
	    }
	} catch (IOException e) {
	    e.printStackTrace();
	    if (DEBUG) System.out.println("PANIC !!, exit");
	    // Any read failure, including a missing file, ends the process with status 1.
	    System.exit(1);
	}

	return result;

    }

    
    public static void main(String argv[]) {

      // Expects a method flag, then -period or -p, then the period number, and optionally -test or
      // -t; for example, -referees -p 70 distributes period 70 to referees.
      if (argv.length < 3) {
	System.out.println("Wrong number of arguments");
	System.exit(1);
      }

      int period = 0;
      String methodName = argv[0];
      String periodArg = argv[1];
      String optArgument = "";
      String periodValue = argv[2];
      if (argv.length >= 4) {
	optArgument = argv[3];
      }

      if ( !periodArg.equals("-period") &&
	   !periodArg.equals("-p") ) {
	System.out.println("Wrong argument #2: "+periodArg);
	System.exit(1);
      }

      try {
	// A non-numeric value throws NumberFormatException, which is a subclass of
	// IllegalArgumentException and so is caught here.
	period = (new Integer(periodValue)).intValue();
      } catch (java.lang.IllegalArgumentException e) {
	System.out.println("Wrong argument #3: "+periodValue);
	System.exit(1);
      }

      // check if we are assigning proposals for a period prior to p66
      final int P66 = 66;
      // The old panel values are set before any distribution runs.
      if (period < P66) {
    	OpcSubpanel.setOldPanelValues();
      }
 
      String[] dbConf = readDbConfiguration("config/phrs-db.cf");
      
      // The debug flags are switched on before the connection parameters are set and before any
      // work starts.
      if (optArgument.equals("-test") || optArgument.equals("-t")) {
	System.out.println("Running in test environment"); 
	DEBUG = true;
	OpcSubpanel.DEBUG = true;
	ObsProgramme.DEBUG = true;
	PhrsBusinessObjectSql.DEBUG = true;
      }

      // The four values from the file are passed in file order.
      PhrsBusinessObjectSql.setConnectionParams(dbConf[0], dbConf[1], dbConf[2], dbConf[3]);

      ProgDistributionManager pd = new ProgDistributionManagerImpl();

      if (methodName.equals("-referees")) {
	pd.distributeAllToReferees(period);
      } else if (methodName.equals("-subpanels")) {
	// -subpanels distributes the Large proposals before the normal ones.
	pd.distributeAllToOpcSubpanels(period, true);
	pd.distributeAllToOpcSubpanels(period, false);
      } else {
	System.out.println("Wrong argument #1: "+methodName);
	System.exit(1);
      }
      
      System.exit(0);
    }
}
