package org.renvivel.ohs.dbb.client;

/**
 * Custom DbaseType interpreter for the RA column of
 * <i>org.renvivel.ohs.dfs.Target</i>.
 *
 * It displays the value read from the database divided by 15, using the
 * representation of DbaseAngle, and multiplies the value entered on screen
 * by 15 before it is stored in the database.
 */

public class DbaseRA extends DbaseAngle {

  /** 
   * This constructor uses <i>org.renvivel.ohs.dfs.Target.class</i> as the
   * master class which will contain the methods to extract the query
   * fields using the getXXX, isXXX methods naming convention.
   * It passes to the superclass (DbaseAngle) also the column name of
   * the field ("RA").
   */
  public DbaseRA() {
    // The Target class is looked up only on the first construction and cached in the static field,
    // so later instances reuse it.
    super( (targetClass!=null) ? targetClass :
	   (targetClass = classForName("org.renvivel.ohs.dfs.Target")), 
	   "RA");
  }

  /**
   * transforms the data coming from the database into the 
   * on-screen representation (i.e. divides the value by 15).
   * @param hours the data coming from the database.
   * @return the string representation produced by DbaseAngle for the
   *         value divided by 15.
   */
  public String fromDatabaseData(Object hours) {
    // Integer division truncates, so a stored 44 is shown as 2 and saved back as 30; only
    // multiples of 15 survive a round trip. A null value is shown as a zero angle.
    if (hours == null)
      return super.fromDatabaseData( new Integer(0) );
    int h = ((Integer)hours).intValue() / 15;
    return super.fromDatabaseData( new Integer(h) );
  }
  

  /**
   * transforms the data geo representation coming from the 
   * on-screen text field into the RA representation (multiplies times 15)
   * @param hh_mm_ss the data to be converted/saved in the database.
   * @return the value converted by DbaseAngle multiplied by 15.
   */
  public Object toDatabaseData(String hh_mm_ss) {
    // undo the division by 15 performed in fromDatabaseData
    Integer hh_mm_ss_mult = 
      ((Integer) super.toDatabaseData(hh_mm_ss)).intValue() * 15;
    // The int product is boxed into an Integer on return.
    return hh_mm_ss_mult;

  }
  
  /** 
   * Class convenience container 
   */
  static Class targetClass;

  
}
