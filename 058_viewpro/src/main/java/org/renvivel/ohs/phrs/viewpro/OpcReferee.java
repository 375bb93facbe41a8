package org.renvivel.ohs.phrs.viewpro;

// ******************************************************************************
// NAME
//
// OpcReferee - OPC-wise referee.
//
// DESCRIPTION
//
// Referees in the role of OPC members involved in proposal distribution.
// extends referee because properties of that class are needed
// ******************************************************************************
/**
* OPC-wise referee.
* Referees in the role of OPC members involved in proposal distribution.
* Extends referee because properties of that class are needed
*/
public class OpcReferee extends EsoUser {
static final long serialVersionUID = -7526074509242805287L;

  /**
   * Referee panel.
   */
  private char panel_;
  /**
   * Referee subpanel.
   */
  private int subpanel_;
  /**
   * OPC Subpanel.
   */
  private int opcSubpanel_;
  /**
   * Referee e-mail.
   */
  private String email_ = "";
  /**
   * Referee acronym.
   */
  private String refereeAcronym_ = "";
  /**
   * Chair flag.
   */
  private boolean chair_;
  /**
   * Number of proposals assigned to this referee as primary.
   */
  private int numberOfAssignedAsPrimary_ = 0;
  /**
   * Number of proposals assigned to this referee as regular.
   */
  private int numberOfAssigned_ = 0;
  /**
   * Number of large proposals assigned to this referee as regular.
   */
  private int numberOfLargeAssigned_;
  /**
   * SQL interface handler.
   */
  protected static OpcRefereeSql sqlHandler = OpcRefereeSql.getOpcRefereeSql();
  /**
   * Constructor.
   * @param id_ identifier passed to the user base class
   */
  public OpcReferee(int id_) {
    super(id_);
  } // constructor
  //  *******************************************************************
  //  *  Definition of accessor methods.                                *
  //  *******************************************************************
  /**
   * Retrieve referee panel.
   * @return referee panel
   */
  public char getPanel() {
    return panel_;
  } // method getPanel
  /**
   * Store referee panel.
   * @param newPanel_ referee panel
   */
  public void setPanel(char newPanel_) {
    panel_ = newPanel_;
    // Every property setter notifies listeners after storing, so views showing this referee
    // refresh; the assignment counters below skip this.
    firePropertyChangeEvent();
  } // method setPanel
  /**
   * Retrieve referee subpanel.
   * @return referee subpanel
   */
  public int getSubpanel() {
    return subpanel_;
  } // method getSubpanel
  /**
   * Store referee subpanel.
   * @param newSubpanel_ referee subpanel
   */
  public void setSubpanel(int newSubpanel_) {
    subpanel_ = newSubpanel_;
    firePropertyChangeEvent();
  } // method setSubpanel
  /**
   * Retrieve OPC subpanel.
   * @return OPC subpanel
   */
  public int getOpcSubpanel() {
    return opcSubpanel_;
  } // method getOpcSubpanel
  /**
   * Store OPC subpanel.
   * @param newOpcSubpanel_ OPC subpanel
   */
  public void setOpcSubpanel(int newOpcSubpanel_) {
    opcSubpanel_ = newOpcSubpanel_;
    firePropertyChangeEvent();
  } // method setOpcSubpanel
  /**
   * Retrieve referee email.
   * @return referee email
   */
  public String getEmail() {
    return email_;
  } // method getEmail
  /**
   * Store referee email.
   * @param newEmail_ referee email
   */
  public void setEmail(String newEmail_) {
    email_ = newEmail_;
    firePropertyChangeEvent();
  } // method setEmail
  /**
   * Retrieve referee acronym.
   * @return OPC member acronym
   */
  public String getRefereeAcronym() {
    return refereeAcronym_;
  } // method getRefereeAcronym
  /**
   * Store referee acronym.
   * @param newRefereeAcronym_ OPC member acronym
   */
  public void setRefereeAcronym(String newRefereeAcronym_) {
    refereeAcronym_ = newRefereeAcronym_;
    firePropertyChangeEvent();
  } // method setRefereeAcronym
  /**
   * Retrieve chair flag.
   * @return <code>true</code> if member is the sub-panel chair,
   * <code>false</code> otherwise
   */
  public boolean getChair() {
    return chair_;
  } // method getChair
  /**
   * Store chair flag.
   * @param newChair_ flag for the chair
   */
  public void setChair(boolean newChair_) {
    chair_ = newChair_;
    firePropertyChangeEvent();
  } // method setChair
  /**
   * Retrieve number of proposals assigned as primary.
   * @return <code>int</code> of the assigned as primary
   */
  public int getNumberOfAssignedAsPrimary() {
    return numberOfAssignedAsPrimary_;
  } // method getNumberOfAssignedAsPrimary
  /**
   * Store number of proposals assigned as primary.
   * @param newAssigned_ number of assigned proposals as primary
   */
  public void setNumberOfAssignedAsPrimary(int newAssigned_) {
    // Unlike the property setters, the counters fire no property change event, so listeners are
    // not told when assignment tallies move.
    numberOfAssignedAsPrimary_ = newAssigned_;
  } // method setNumberOfAssignedAsPrimary
  /**
   * Increment the counter of assigned primary proposals for this referee.
   */
  public void incrNumberOfAssignedAsPrimary() {
    // Counters are plain ints with no bounds or synchronization; nothing here stops a decrement
    // below zero.
    numberOfAssignedAsPrimary_++;
  } // method incrNumberOfAssignedAsPrimary
  /**
   * Decrement the counter of assigned primary proposals for this referee.
   */
  public void decrNumberOfAssignedAsPrimary() {
    // Decrementing a counter already at zero makes it negative, which then sorts that referee
    // first in the least-assigned ordering.
    numberOfAssignedAsPrimary_--;
  } // method decrNumberOfAssignedAsPrimary
  /**
   * Retrieve number of proposals assigned.
   * @return <code>int</code> of the assigned
   */
  public int getNumberOfAssigned() {
    return numberOfAssigned_;
  } // method getNumberOfAssigned
  /**
   * Store number of proposals assigned.
   * @param newAssigned_ number of assigned proposals
   */
  public void setNumberOfAssigned(int newAssigned_) {
    numberOfAssigned_ = newAssigned_;
  } // method setNumberOfAssigned
  /**
   * Increment the counter of assigned proposal for this referee.
   */
  public void incrNumberOfAssigned() {
    numberOfAssigned_++;
  } // method incrNumberOfAssigned
  /**
   * Decrement the counter of assigned proposals for this referee.
   */
  public void decrNumberOfAssigned() {
    // Callers must pair each decrement with an earlier increment for the count to stay equal to
    // the real assignments.
    numberOfAssigned_--;
  } // method decrNumberOfAssigned
  /**
   * Retrieve number of large proposals assigned.
   * @return <code>int</code> of the assigned large proposals
   */
  public int getNumberOfLargeAssigned() {
    return numberOfLargeAssigned_;
  } // method getNumberOfLargeAssigned
  /**
   * Store number of large proposals assigned.
   * @param newAssigned_ number of assigned large proposals
   */
  public void setNumberOfLargeAssigned(int newAssigned_) {
    numberOfLargeAssigned_ = newAssigned_;
  } // method setNumberOfLargeAssigned
  /**
   * Increment the counter of assigned large proposal for this referee.
   */
  public void incrNumberOfLargeAssigned() {
    numberOfLargeAssigned_++;
  } // method incrNumberOfLargeAssigned
  /**
   * Decrement the counter of assigned large proposals for this referee.
   */
  public void decrNumberOfLargeAssigned() {
    numberOfLargeAssigned_--;
  } // method decrNumberOfLargeAssigned
  //  *******************************************************************
  //  *  Definition of common methods.                                  *
  //  *******************************************************************
  /**
   * Update the OpcReferee data record in the database. No locks applied.
   */
  public void update() {
    // The whole record is written through the shared static handler; concurrent writers are not
    // coordinated here.
    sqlHandler.update(this);
  } // method update
  //  *******************************************************************
  //  *  Definition of specific methods.                                *
  //  *******************************************************************
  /**
   * Retrieve all OpcReferee objects.
   * @return array of OpcReferee objects or <code>null</code>
   */
  public static OpcReferee[] getAll() {
    OpcReferee[] referees = null;
    // An empty clause adds no filter, so the handler returns every referee row.
    String clause = "";
    // The cast assumes the handler builds an OpcReferee array; the result may be null when nothing
    // matches.
    referees = (OpcReferee[])sqlHandler.getByClause(clause);
    return referees;
  } // method getAll
  /**
   * Retrieve all OpcReferee objects by OPC panel and OPC subpanel.
   * @param panelLetter_ referee panel
   * @param opcSubpanel_ OPC referee subpanel
   * @return array of OpcReferee objects or <code>null</code>
   */
  public static OpcReferee[] getByOpcPanel(char panelLetter_,
                                           int opcSubpanel_) {
    OpcReferee[] referees = null;
    // The clause starts with AND, so the handler is expected to prepend its own WHERE condition.
    // The panel letter is quoted as a string, the subpanel number is not. Ordering by chair
    // descending puts the chair first, which OpcSubpanel relies on to pick the chairman.
    String clause = new StringBuffer("AND panel = '")
                            .append(panelLetter_)
                            .append("' ")
                            .append("AND opc_subpanel = ")
                            .append(opcSubpanel_)
                            .append(" ")
                            .append("ORDER BY chair desc\n")
                            .toString();
    referees = (OpcReferee[])sqlHandler.getByClause(clause);
    return referees;
  } // method getByOpcPanel
  /**
   * Test the methods.
   * @param args command line argument string
   */
  public static void main(String[] args) {
    OpcReferee[] referees = null;
    OpcReferee referee = null;
    int nr = 0;
    // the database of config/phrs-db.cf, as ProgDistributionManagerImpl's main reads it
    String[] params = ProgDistributionManagerImpl.readDbConfiguration("config/phrs-db.cf");
    PhrsBusinessObjectSql.setConnectionParams(params[0], params[1], params[2], params[3]);
    // Uses panel 'A', subpanel 1 as a sample query and prints each returned referee.
    referees = getByOpcPanel('A', 1);
    if (referees != null) {
      nr = referees.length;
      for (int i = 0; i < nr; i++) {
        referee = referees[i];
        System.out.println(referee.dumpObject());
      } // for
    } // if
  } // method main
} // class OpcReferee
