package org.renvivel.ohs.phrs.viewpro;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.StreamTokenizer;
import java.util.Vector;

// ******************************************************************************
// ProgDistributionManagerImpl - proposal distribution management.
//
// Top-level class performing proposal distribution to the referees.
// ******************************************************************************
/**
* This class performs the entire proposal distribution procedure.
* Top-level class performing proposal distribution to the referees.
*/
public class ProgDistributionManagerImpl
       implements ProgDistributionManager {
//                          Class constants
  /**
   * Debug option flag.
   */
  public static boolean DEBUG = false;
  /**
   * Maximum number of referees.
   */
  public static final int MAX_REF_NUM = 3; // maximum 3
//                          Class variables
//                          Instance variables
  /**
   * Array of referees in the sub-panel.
   */
  private OpcReferee[] referees_;
  /**
   * Current OPC sub-panel.
   */
  private OpcSubpanel opcSubpanel_;
//                  Class methods (and constructor)
  /**
   * Constructor.
   */
  public ProgDistributionManagerImpl() {
    // retrieve all OPC sub-panels
    OpcSubpanel.getOpcSubpanels();
  } // constructor
  /**
   * Check if any of the referees matches by surname and
   * first two letters of the name with any of the PI/Cois.
   * @param referee_ referee candidate
   * @param programme_ programme currently under referee assignment
   * @return <code>false</code> if referee appears in PI/CoI table,
   * <code>true</code> otherwise
   */
  protected boolean checkRefereeAgainstPiCois(OpcReferee referee_,
                                            ObsProgramme programme_) {
    // Only surnames are compared, case-insensitively; the first two letters of the first name
    // mentioned above play no part. Any surname match excludes the referee.
    String prgSurname = referee_.getSurnameDL();
    EsoUser[] applicants = programme_.getApplicants();
    for (int i = 0; i < applicants.length; i++) {
      if (prgSurname.equalsIgnoreCase(applicants[i].getSurnameDL()))
        return false;
    } // for
    return true;
  } // method checkRefereeAgainstPiCois
  /**
   * Check if referee has same country code as PI.
   * @param referee_ the referee candidate
   * @param programme_ programme currently under referee assignment
   * @return <code>false</code> if referee has the same country code as PI,
   * <code>true</code> otherwise
   */
  protected boolean checkCountryCode(OpcReferee referee_,
                                     ObsProgramme programme_) {
    EsoUser pi = programme_.getPI();
    // Assumes the referee's country code is non-null; the comparison is exact and case-sensitive.
    if (referee_.getCountryCode().equals(pi.getCountryCode()))
      return false;
    return true;
  } // method checkCountryCode
  /**
   * Returns the array of <code>Referee</code> objects ordered by the
   * number of proposals assigned to each referee.
   * The <code>Referee</code> with the least proposals
   * assigned comes first.
   * @return ordered array of referees
   */
  protected OpcReferee[] getOrderedReferees() {
    // Sorts by normal assignment counts using the referees of the current subpanel.
    return getOrderedReferees(referees_, false);
  } // method getOrderedReferees
  /**
   * Returns the array of <code>Referee</code> objects ordered by the
   * number of large proposals assigned to each referee.
   * The <code>Referee</code> with the least proposals
   * assigned comes first.
   * @param referees_ array of referees
   * @param large_ <code>true</code> for the purpose of the
   * large proposal, <code>false</code> otherwise
   * @return ordered array of referees
   */
  protected OpcReferee[] getOrderedReferees(OpcReferee[] referees_,
                                            boolean large_) {
    // Selection sort that repeatedly pulls the referee with the smallest count; O(n squared),
    // which is fine for a subpanel's handful of members. Ties keep the earlier referee because
    // only a strictly smaller count replaces it.
    int nrItems = referees_.length;
    int nrOrdered = 0, nrAssigned = 0;
    OpcReferee[] ordered = new OpcReferee[nrItems];
    OpcReferee referee = null, tmpReferee = null;
    Vector remaining = new Vector();
    /* the following cycle sorts out referees by increasing
     * numbers of assigned proposals
     */
    // FIXME: Warning - numberOfAssigned_ MUST be reset!!!
    for (int i = 0; i < referees_.length; i++) {
      remaining.addElement(referees_[i]);
    } // for i
    while (! remaining.isEmpty()) {
      // 10000 serves as the starting minimum, so any count of 10000 or more would never be picked
      // and would leave the previous tmpReferee, which is then removed again and stored twice.
      nrAssigned = 10000;
      for (int i = 0; i < remaining.size(); i++) {
        referee = (OpcReferee)remaining.elementAt(i);
        if (large_){
          int nrLarge = referee.getNumberOfLargeAssigned();
          if (nrLarge < nrAssigned) {
            nrAssigned = nrLarge;
            tmpReferee = referee;
          } // if
        } // if large
        else { // normal
          int nrNormal = referee.getNumberOfAssigned();
          if (nrNormal < nrAssigned) {
            nrAssigned = nrNormal;
            tmpReferee = referee;
          } // if
        } // else
      } // for i
     // Removes the chosen referee so the next pass finds the next smallest count.
     remaining.removeElement(tmpReferee);
     ordered[nrOrdered] = tmpReferee;
     nrOrdered++;
    } // while !empty
    // now the referees_ are ordered by the number of assigned proposals
    return ordered;
  } // method getOrderedReferees
  /**
   * Assign normal (non-large) proposal.
   * @param programme_ programme to be distributed
   */
  protected void assignNormal(ObsProgramme programme_) {
    OpcReferee[] referees = null;
    int nrAssigned = 0;
    OpcReferee tmpRef = null, primary = null;
    // check first all referees for PIs and Cois
    referees = getOrderedReferees();
    for (int i = 0; i < referees.length; i++) {
      tmpRef = referees[i];
      // check if Referee appears in PI/CoI table
      // and if its country code matches the PIs one
      if (checkRefereeAgainstPiCois(tmpRef, programme_) &&
          checkCountryCode(tmpRef, programme_)) {
        // At most three referees pass the first round, taken least loaded first, with no co-author
        // surname match and a different country from the PI.
        if (programme_.getRefereesNumber() < MAX_REF_NUM)
          programme_.addReferee(tmpRef);
      } // if
    } // for
    // now, if the number of referees is still not 3+, complement
    // it from the normal list ignoring the country code
    if (programme_.getRefereesNumber() < MAX_REF_NUM) {
      // The second round relaxes the country rule so a proposal can still reach three referees;
      // the co-author check stays.
      referees = getOrderedReferees();
      for (int i = 0; i < referees.length; i++) {
        tmpRef = referees[i];
        if (programme_.getRefereesNumber() >= MAX_REF_NUM)
          break; // from for
        // check if the Referee has already been added
        if (programme_.isReferee(tmpRef))
          continue; // for
        if (checkRefereeAgainstPiCois(tmpRef, programme_))
          programme_.addReferee(tmpRef);
      } // for i
    } // if
    // now select from found referees 1 with the least primaries
    referees = programme_.getReferees();
    // The primary is the chosen referee with the fewest primary assignments who is not from the
    // PI's country. It stays null when all of them share the PI's country.
    nrAssigned = 10000;
    primary = null;
    for (int i = 0; i < referees.length; i++) {
      tmpRef = referees[i];
      int pas = tmpRef.getNumberOfAssignedAsPrimary();
      // The country check comes after the count test, so a skipped referee does not lower the
      // minimum.
      if (pas < nrAssigned) {
        // skip referees from the PI's country
        if (! checkCountryCode(tmpRef, programme_))
          continue; // for
        nrAssigned = pas;
        primary = tmpRef;
      } // if pas
    } // for i
    // The counters are not changed here, so later orderings see the same counts unless other code
    // updates them.
    programme_.setPrimaryReferee(primary);
  } // method assignNormal
  /**
   * Assign large proposal.
   * @param programme_ programme to be distributed
   */
  protected void assignLarge(ObsProgramme programme_) {
    OpcReferee[] referees = null;
    OpcReferee tmpRef = null;
    // letters array holds the panel letters which are taken
    // for large proposals assignment
    char[] panelLetters = OpcSubpanel.getPanelValues();
    // true while no primary referee has been set yet
    boolean primaryAssigned = true;
    // One referee is taken from each panel's subpanel with the same number as the current one,
    // least loaded with large proposals first. The primary comes from the current panel. The
    // lookup assumes every such subpanel exists and has referees; otherwise it fails with a null
    // pointer.
    for (int i = 0; i < panelLetters.length; i++) {
      referees = getOrderedReferees(OpcSubpanel.getOpcSubpanel(panelLetters[i],
                   opcSubpanel_.getOpcSubpanel()).getReferees(), true);
      for (int j = 0; j < referees.length; j++) {
        tmpRef = referees[j];
        // check if Referee appears in PI/CoI table
        // and if its country code matches the PIs one
        if (checkRefereeAgainstPiCois(tmpRef, programme_) &&
            checkCountryCode(tmpRef, programme_)) {
            programme_.addReferee(tmpRef);
            if (primaryAssigned)
              if (panelLetters[i] == opcSubpanel_.getPanel()) {
                programme_.setPrimaryReferee(tmpRef);
                primaryAssigned = false;
            } // if
          // The break sits inside the accepted branch, so only the first eligible referee in each
          // panel is added.
          break; // for j
        } // if
      } // for j
    } // for i
  } // method assignLarge
  /**
   * Assign Proposal to a few referees.
   * @param programme_ programme to be distributed
   */
  protected void assignProposal(ObsProgramme programme_) {
    // first we need to delete all previous assignments of this
    // programme
    programme_.removeReferees();
    // large proposals require special algorithm
    if (programme_.getLarge())
      assignLarge(programme_);
    else // normal
      assignNormal(programme_);
    // Previous assignments are cleared first so that re-running distribution replaces them rather
    // than adding more.
    if (DEBUG) {
      System.out.println("##############################");
      programme_.dumpObject();
      programme_.printApplicants();
      programme_.printReferees();
    } // if
    // Referee links are written to the database only after assignment finishes.
    programme_.updateReferees();
  } // assignProposal
  //  *******************************************************************
  //  *  Definition of interface methods.                               *
  //  *******************************************************************
  /**
   * Distribute all proposals to the OPC subpanels first.
   * @param observingPeriod_ observing period to run
   * @param iric_ selection flag passed on to the OPC subpanel distribution
   */
  public void distributeAllToOpcSubpanels(int observingPeriod_,
        boolean iric_) {
    OpcSubpanel.distributeToOpcSubpanels(observingPeriod_,iric_);
  } // distributeAllToOpcSubpanels
  /**
   * Perform the entire proposal distribution procedure.
   * @param observingPeriod_ observing period to run
   */
  public void distributeAllToReferees(int observingPeriod_) {
    // distribute the proposals of each OPC subpanel to its referees
    char[] panelLetters = OpcSubpanel.getPanelValues();
    int[] subpanelNumbers = OpcSubpanel.getOpcSubpanelValues();
    ObsProgramme[] programmes = null;
    OpcSubpanel subpanel = null;
    for (int i = 0; i < panelLetters.length; i++) {
      char panelLetter_ = panelLetters[i];
      for (int j = 0; j < subpanelNumbers.length; j++) {
        int subpanelNumber = subpanelNumbers[j];
        subpanel = OpcSubpanel.getOpcSubpanel(panelLetter_,subpanelNumber);
        // Loads the proposals already placed in this panel and subpanel for the period.
        programmes = ObsProgramme.getByPanelAndPeriod(panelLetter_,
                                                        subpanelNumber, observingPeriod_);
        distributeToReferees(subpanel, programmes);
      } // for sub
    } // for panel
  } // method distributeAllToReferees
  /**
   * Distribute proposals to referees.
   * @param opcSubpanel_ OPC sub-panel
   * @param programmes_ array with proposal objects
   */
  public void distributeToReferees(OpcSubpanel opcSubpanel_,
                                   ObsProgramme[] programmes_) {
    int nrItems = 0;
    if ((opcSubpanel_ == null) || (programmes_ == null))
      return;
    // Shared instance state is set per call, so one manager must not run two distributions at the
    // same time.
    this.opcSubpanel_ = opcSubpanel_;
    referees_ = opcSubpanel_.getReferees();
    char panel = this.opcSubpanel_.getPanel();
    int subpanel = this.opcSubpanel_.getOpcSubpanel();
    nrItems = programmes_.length;
    if (DEBUG)
      System.out.println(new StringBuffer(" Panel: ")
                             .append(panel)
                             .append(" Subpanel: ")
                             .append(subpanel)
                             .toString());
    if (DEBUG)
      System.out.println(new StringBuffer("Begin to distribute ")
                             .append(nrItems)
                             .append(" proposals")
                             .toString());
    for (int i = 0; i < nrItems; i++) {
      ObsProgramme programme = programmes_[i];
      // check for panel and subpanel again
      if ((panel != programme.getPanel()) ||
          (subpanel != programme.getOpcSubpanel()))
        continue;
      assignProposal(programme);
    } // for nrItems
    if (DEBUG)
      System.out.println("End");
  } // method distributeToReferees
  //  *******************************************************************
  //  *  Definition of other public methods.                            *
  //  *******************************************************************
  /**
   * Read the database information from the configuration file.
   * The first four tokens of the file are taken as the
   * database connection parameters.
   * @param fileName_ name of the configuration file
   * @return string array with database parameters
   */
  protected static String[] readDbConfiguration(String fileName_) {
    // Tokens are read with StreamTokenizer defaults, so numeric tokens leave sval null. Fewer than
    // four tokens leave null entries, and tokens past the fourth are ignored.
    String[] params = new String[4];
    int idx = 0;
    try {
      File f = new File(fileName_);
      FileReader fr = new FileReader(f);
      BufferedReader bfr = new BufferedReader(fr);
      StreamTokenizer st = new StreamTokenizer(bfr);
      while(st.nextToken() != StreamTokenizer.TT_EOF) {
        if (idx < params.length) {
          params[idx] = st.sval;
          idx++;
        } // if
      } // while
    } // try
    catch (IOException ioe) {
      ioe.printStackTrace();
      if (DEBUG)
        System.out.println("PANIC !!, exit");
      // A missing or unreadable file ends the program, since nothing can run without connection
      // parameters.
      System.exit(1);
    } // catch
    return params;
  } // method readDbConfiguration
  /**
   * Command line program to force distribution.
   * Invoked with too few arguments prints an error message and exits.
   * @param args command line arguments array
   */
  public static void main(String[] args) {
    // Usage: option, -period or -p, a number, and an optional -test or -t.
    if (args.length < 3) {
      System.out.println("Wrong number of arguments");
      System.exit(1);
    }
    // 2nd argument must define the observing period
    int observingPeriod_ = 0;
    if (args[1].equals("-period") || args[1].equals("-p")) {
      try {
        // NumberFormatException extends IllegalArgumentException, so a non-numeric period is
        // caught below.
        observingPeriod_ = new Integer(args[2]).intValue();
      } // try
      catch (IllegalArgumentException ex) {
        System.out.println(new StringBuffer("Wrong argument #3: ")
                               .append(args[2])
                               .toString());
        System.exit(1);
      } // catch
    } // if
    else {
      System.out.println(new StringBuffer("Wrong argument #2: ")
                             .append(args[1])
                             .toString());
      System.exit(1);
    } // else
    // 4th argument, if exists, indicates the operation mode
    String environment = "";
    if (args.length >= 4)
      environment = args[3];
    // periods before 66 use the old panel letters
    if (observingPeriod_ < 66)
      OpcSubpanel.setOldPanelValues();
    // we need the database connection information
    String[] params = readDbConfiguration("config/phrs-db.cf");
    // if we are running test environment, we set the debugging
    // flag to true
    if (environment.equals("-test") || environment.equals("-t")) {
      System.out.println("Running in test environment");
      // this class
      DEBUG = true;
      // sub objects
      OpcSubpanel.DEBUG = true;
      ObsProgramme.DEBUG = true;
      // backend
      PhrsBusinessObjectSql.DEBUG = true;
    } // if
    // Connection parameters must be set before the constructor's first database query.
    PhrsBusinessObjectSql.setConnectionParams(params[0],
                                              params[1],
                                              params[2],
                                              params[3]);
    ProgDistributionManager pdm = new ProgDistributionManagerImpl();
    // 1st argument in the command line must be the distribution option
    if (args[0].equals("-referees")) {
      pdm.distributeAllToReferees(observingPeriod_);
    } // if
    else if (args[0].equals("-subpanels")) {
      // Both flag values are run, so proposals from both selections are distributed, each with its
      // own round robin.
      pdm.distributeAllToOpcSubpanels(observingPeriod_, true);
      pdm.distributeAllToOpcSubpanels(observingPeriod_, false);
    } // else if
    else {
      System.out.println(new StringBuffer("Wrong argument #1: ")
                             .append(args[0])
                             .toString());
      System.exit(1);
    } // else
    System.exit(0);
  } // method main
} // class ProgDistributionManagerImpl
