package org.renvivel.oca.fits;

import java.math.BigDecimal;
import java.util.Comparator;

/**
 * Orders OCA files by their MJD-OBS value.
 */
public class CompareDpId implements Comparator<OCAFile> {

  public CompareDpId() {  
    super();
  }
  
  /**
   * Compares the MJD-OBS values of both files; returns 0 if either cannot be read.
   */
  public int compare(OCAFile left, OCAFile right) {
    // Files whose MJD-OBS cannot be read compare equal to any file. BigDecimal compareTo ignores
    // scale, so 1.0 equals 1.00.
    BigDecimal leftMjdObs, rightMjdObs; 
    try {
      leftMjdObs = left.getMjdObs();
      rightMjdObs = right.getMjdObs();
    } catch (Exception e) {
      return 0;
    }
    return leftMjdObs.compareTo(rightMjdObs);
  }
}
