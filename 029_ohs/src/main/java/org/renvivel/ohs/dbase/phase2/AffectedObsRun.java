package org.renvivel.ohs.dbase.phase2;

/**
 *  <code>AffectedObsRun</code> is a simple holder for the database fields of
 *  an affected observing run.
 */
public class AffectedObsRun {

  /**
   * Public mutable fields with no checks. After the default constructor the strings are null and
   * the numbers are zero.
   */
  public int id_;
  public String instrument_;
  public float ipVersion_;
  public int period_;
  public String emailOP_;
  public String obsRunName_;
  public String piInitial_;
  public String piName_;
  public String emailEU_;
  public String runState_;

  /**
   *  Create a default <code>AffectedObsRun</code> instance.
   */
  public AffectedObsRun() { }

  /**
   *  Create a complete <code>AffectedObsRun</code> instance.
   *
   *@param  id             Run id.
   *@param  instrument     Instrument name.
   *@param  ipVersion      Instrument package version.
   *@param  period         Observation period.
   *@param  emailOP        OP email address.
   *@param  obsRunName     Observing run name.
   *@param  piInitial      PI initial.
   *@param  piName         PI name.
   *@param  emailEU        EU email address.
   *@param  runState       Run state.
   */
  public AffectedObsRun(int id, String instrument,
   float ipVersion, int period,
   String emailOP, String obsRunName,
   String piInitial, String piName,
   String emailEU,String runState) {
    // Arguments are stored exactly as passed, with no validation or defaults.
    id_ = id;
    instrument_ = instrument;
    ipVersion_ = ipVersion;
    period_ = period;
    emailOP_ = emailOP;
    obsRunName_ = obsRunName;
    piInitial_ = piInitial;
    piName_ = piName;
    emailEU_ = emailEU;
    runState_ = runState;

  }
}
