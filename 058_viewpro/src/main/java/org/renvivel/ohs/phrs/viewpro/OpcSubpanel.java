package org.renvivel.ohs.phrs.viewpro;

import java.util.Vector;

// ******************************************************************************
// NAME
//
// OpcSubpanel - OPC sub-panel.
//
// DESCRIPTION
//
// OPC sub-panels, as the partitions of panels.
// ******************************************************************************
/**
* OPC sub-panel.
* OPC sub-panels, as the partitions of panels.
*/
public class OpcSubpanel extends PhrsBusinessObject {
//                          Class constants
  /**
   * Debug option flag.
   */
  public static boolean DEBUG = true;
//                          Class variables
  /**
   * Old panel letters.
   */
  private static char[] oldPanelValues_ = {'O', 'N', 'P', 'I', 'H', 'L', 'S'};
  /**
   * New panel letters.
   */
  private static char[] newPanelValues_ = {'A', 'B', 'C', 'D'};
  /**
   * OPC panel letters.
   */
  private static char[] panelValues_ = {'A', 'B', 'C', 'D'};
  /**
   * OPC Subpanel number values.
   */
  private static int[] opcSubpanelValues_ = {1, 2};
//                          Instance variables
  /**
   * Subpanel panel.
   */
  private char panel_;
  /**
   * Subpanel subpanel.
   * Note, that there is no OPC subpanel designation in phrs db.
   * Although OPC panels are partitioned into Phase-2 subpanels just
   * like ESO panels, for the purpose of proposal distribution
   * OPC/TAC operates with smaller so-called OPC subpanels. This is
   * to avoid at least some of the conflicts of interest.
   */
  private int opcSubpanel_;
  /**
   * Array of the subpanel members.
   */
  private OpcReferee[] referees_;
  /**
   * Subpanel chairman.
   */
  private OpcReferee chairman_;
  /**
   * Subpanels vector.
   */
  private static Vector list_ = new Vector();
//                  Class methods (and constructor)
  /**
   * Constructor.
   * @param panelLetter_ OPC subpanel panel letter
   * @param opcSubpanel_ OPC subpanel identifier
   */
  private OpcSubpanel(char panelLetter_, int opcSubpanel_) {
    // Building a subpanel queries the database for its referees, so each instance costs one query.
    super();
    panel_ = panelLetter_;
    this.opcSubpanel_ = opcSubpanel_;
    // A null or empty result leaves the chairman null.
    referees_ = OpcReferee.getByOpcPanel(panelLetter_, opcSubpanel_);
    // the referees come ordered with the chair first
    if ((referees_ != null) && (referees_.length > 0))
      chairman_ = referees_[0];
  } // constructor
  /**
   * Retrieve the number of subpanels.
   * @return number of subpanels
   */
  private static int getListCount() {
    OpcSubpanel subpanel = null;
    // The list is filled lazily on first use with one subpanel per panel letter and subpanel
    // number. With 4 letters and 2 numbers that gives 8 entries. It is never rebuilt, so later
    // changes to the panel or subpanel values do not affect it once it is filled.
    if (list_.size() <= 0) {
      int nrPanels = panelValues_.length;
      for (int i = 0; i < nrPanels; i++) {
        for (int j = 0; j < opcSubpanelValues_.length; j++) {
          subpanel = new OpcSubpanel(panelValues_[i], opcSubpanelValues_[j]);
          list_.addElement(subpanel);
        } // for j
      } // for i
    } // if
    return list_.size();
  } // method getListCount
  /**
   * Distribute the proposals to the OPC subpanels.
   * @param programmes_ proposals
   */
  private static void distributeProposals(ObsProgramme[] programmes_) {
    // FIXME: currently no sorting etc.
    int nProgs = 0, ipos = 0;
    // The index of the last subpanel number, where the round robin wraps back to zero.
    int lst = opcSubpanelValues_.length - 1, subp = 0;
    if (programmes_ == null)
      return;
    nProgs = programmes_.length;
    // Proposals are dealt round robin across the subpanel numbers in array order. With values {1,
    // 2} and five proposals the assignment is 1, 2, 1, 2, 1.
    for (int i = 0; i < nProgs; i++) {
      // The position carries no state between calls, so each call starts again at the first
      // subpanel number.
      subp = opcSubpanelValues_[ipos];
      programmes_[i].setOpcSubpanel(subp);
      if (DEBUG)
        System.out.println(new StringBuffer("Proposal: ")
                               .append(programmes_[i].getProposalID())
                               .append(" opc_subpanel: ")
                               .append(programmes_[i].getOpcSubpanel())
                               .append(" is large: ")
                               .append(programmes_[i].getLarge())
                               .toString());
      // Each proposal is written to the database as soon as it is assigned; a failure partway
      // leaves the earlier ones updated.
      programmes_[i].update();
      if (ipos < lst)
        ipos++;
      else // if ipos
        ipos = 0;
    } // for programmes_
    return;
  } // method distributeProposals
  //  *******************************************************************
  //  *  Definition of accessor methods.                                *
  //  *******************************************************************
  /**
   * Retrieve subpanel panel.
   * @return subpanel panel
   */
  public char getPanel() {
    return panel_;
  } // method getPanel
  /**
   * Store subpanel panel.
   * @param newPanel_ subpanel panel
   */
  public void setPanel(char newPanel_) {
    panel_ = newPanel_;
  } // method setPanel
  /**
   * Retrieve OPC subpanel subpanel identifier.
   * @return OPC subpanel subpanel identifier
   */
  public int getOpcSubpanel(){
    return opcSubpanel_;
  } // method getOpcSubpanel
  /**
   * Store OPC subpanel subpanel identifier.
   * @param newSubpanel_ OPC subpanel subpanel identifier
   */
  public void setOpcSubpanel(int newSubpanel_){
    opcSubpanel_ = newSubpanel_;
  } // method setOpcSubpanel
  /**
   * Retrieve subpanel referees.
   * @return subpanel referees
   */
  public OpcReferee[] getReferees(){
    return referees_;
  } // method getReferees
  /**
   * Store subpanel referees.
   * @param newReferees_ subpanel referees
   */
  public void setReferees(OpcReferee[] newReferees_){
    referees_ = newReferees_;
  } // method setReferees
  /**
   * Retrieve subpanel chairman.
   * @return subpanel chairman
   */
  public OpcReferee getChairman() {
    return chairman_;
  } // method getChairman
  /**
   * Store subpanel chairman.
   * @param newChairman_ subpanel chairman
   */
  public void setChairman(OpcReferee newChairman_) {
    chairman_ = newChairman_;
  } // method setChairman
  /**
   * Retrieve OPC panel panel letters.
   * @return array of OPC panel panel letters
   */
  public static char[] getPanelValues() {
    return panelValues_;
  } // method getPanelValues
  /**
   * Store OPC panel panel letters.
   * @param panelValues_ array of OPC panel panel letters
   */
  public static void setPanelValues(char[] panelValues_) {
    // The array is stored by reference, not copied, and affects every later call that reads the
    // panel letters.
    OpcSubpanel.panelValues_ = panelValues_;
  } // method setPanelValues
  /**
   * Retrieve OPC subpanel subpanel identifiers.
   * @return array of OPC subpanel subpanel identifiers
   */
  public static int[] getOpcSubpanelValues() {
    return opcSubpanelValues_;
  } // method getOpcSubpanelValues
  /**
   * Store OPC subpanel subpanel identifiers.
   * @param opcSubpanelValues_ array of OPC subpanel subpanel identifiers
   */
  public static void setOpcSubpanelValues(int[] opcSubpanelValues_) {
    OpcSubpanel.opcSubpanelValues_ = opcSubpanelValues_;
  } // method setOpcSubpanelValues
  //  *******************************************************************
  //  *  Definition of common methods.                                  *
  //  *******************************************************************
  //                      Specific methods
  /**
   * Retrieve all OPC subpanels for the given panel.
   * @param panelLetter_ panel for which to retrieve OPC subpanels
   * @return subpanels array or <code>null</code>.
   */
  public static OpcSubpanel[] getOpcSubpanelsByPanel(char panelLetter_) {
    Vector found = new Vector();
    OpcSubpanel[] subpanels = null;
    // The loop condition calls getListCount on each pass, which fills the list on the first call.
    for (int i = 0; i < getListCount(); i++) {
      OpcSubpanel subpanel = (OpcSubpanel)list_.elementAt(i);
      if (subpanel.getPanel() == panelLetter_)
        found.addElement(subpanel);
      } // for
     // Returns an empty array, not null, when no subpanel has this letter.
     subpanels = new OpcSubpanel[found.size()];
     found.copyInto(subpanels);
     return subpanels;
  } // method getOpcSubpanelsByPanel
  /**
   * Retrieve panel OPC subpanel object from the panels.
   * @param panelLetter_ OPC subpanel panel
   * @param opcSubpanel_ OPC subpanel identifier
   * @return subpanel object or <code>null</code>
   */
  public static OpcSubpanel getOpcSubpanel(char panelLetter_,
                                           int opcSubpanel_) {
     OpcSubpanel[] subpanels = getOpcSubpanelsByPanel(panelLetter_);
     OpcSubpanel subpanel = null;
     int nrItems = 0;
     if (subpanels != null){
       nrItems = subpanels.length;
       for (int i = 0; i < nrItems; i++)
         if (subpanels[i].getOpcSubpanel() == opcSubpanel_)
           subpanel = subpanels[i];
       return subpanel;
     } // if
     return subpanel;
  } // method getOpcSubpanel
  /**
   * Retrieve all OPC subpanels from the backend.
   * @return subpanels array or <code>null</code>.
   */
  public static OpcSubpanel[] getOpcSubpanels() {
    OpcSubpanel[] subpanels = null;
    // Sizing the array through getListCount makes sure the list is filled before it is copied.
    subpanels = new OpcSubpanel[getListCount()];
    list_.copyInto(subpanels);
    return subpanels;
  } // method getOpcSubpanels
  /**
   * Distribute all proposals to the OPC subpanels.
   * @param observingPeriod_ observing period to run
   */
  public static void distributeToOpcSubpanels(int observingPeriod_) {
    ObsProgramme[] programmes = null;
    // Normal and large proposals are distributed separately, so each group starts its own round
    // robin from the first subpanel.
    int nrPanels = panelValues_.length;
    for (int i = 0; i < nrPanels; i++) {
      programmes = ObsProgramme.getByPanelAndPeriod(panelValues_[i],
                                             observingPeriod_, false);
      // The debug output skips a null query result; distributeProposals also handles a null
      // result.
      if (DEBUG && programmes != null)
        System.out.println(new StringBuffer("Distribute ")
                               .append(programmes.length)
                               .append(" normal programmes")
                               .toString());
      distributeProposals(programmes);
      programmes = ObsProgramme.getByPanelAndPeriod(panelValues_[i],
                                             observingPeriod_, true);
      if (DEBUG && programmes != null)
        System.out.println(new StringBuffer("Distribute ")
                               .append(programmes.length)
                               .append(" large programmes")
                               .toString());
      distributeProposals(programmes);
    } // for panelValues_
    return;
  } // method distributeToOpcSubpanels
  /**
   * Distribute all proposals to the OPC subpanels.
   * @param observingPeriod_ observing period to run
   * @param iric_ selection flag passed on to the proposal query
   */
  public static void distributeToOpcSubpanels(int observingPeriod_,
                                              boolean iric_) {
    ObsProgramme[] programmes = null;
    int nrPanels = panelValues_.length;
    for (int i = 0; i < nrPanels; i++) {
      programmes = ObsProgramme.getByPanelAndPeriod(panelValues_[i],
                                             observingPeriod_,
                                             false,
                                             iric_);
      if (DEBUG && programmes != null)
        System.out.println(new StringBuffer("Distribute ")
                               .append(programmes.length)
                               .append(" normal programmes")
                               .toString());
      distributeProposals(programmes);
      programmes = ObsProgramme.getByPanelAndPeriod(panelValues_[i],
                                             observingPeriod_,
                                             true,
                                             iric_);
      if (DEBUG && programmes != null)
        System.out.println(new StringBuffer("Distribute ")
                               .append(programmes.length)
                               .append(" large programmes")
                               .toString());
      distributeProposals(programmes);
    } // for panelValues_
    return;
  } // method distributeToOpcSubpanels
  /**
   * Switch the OPC panel values to the old panel letters.
   */
  public static void setOldPanelValues() {
    // Call this before any subpanel lookup; once the cached list is filled, it keeps the letters
    // it was built with.
    OpcSubpanel.setPanelValues(oldPanelValues_);
  } // method setOldPanelValues
  /**
   * Test the methods.
   */
  public static void test1() {
    OpcSubpanel[] subpanels = null;
    OpcSubpanel subpanel = null;
    OpcReferee[] referees = null;
    int nrItems = 0;
    subpanels = getOpcSubpanels();
    if (subpanels != null) {
      nrItems = subpanels.length;
      System.out.println(nrItems);
      for (int i = 0; i < nrItems; i++) {
        subpanel = subpanels[i];
        System.out.println(subpanel.dumpObject());
        referees = subpanel.getReferees();
        if (referees != null)
          for (int j = 0; j < referees.length; j++)
            System.out.println(new StringBuffer("---Referee: ")
                                   .append(referees[j].dumpObject())
                                   .toString());
        } // for
      } // if
  } // test1
  /**
   * Test method.
   * @param args command line arguments, not used
   */
  public static void main(String[] args) {
    // Runs distribution for period 64 under both flag values in turn.
    int obsperiod_ = 64;
    distributeToOpcSubpanels(obsperiod_, true);
    distributeToOpcSubpanels(obsperiod_, false);
  } // method main
} // class OpcSubpanel
