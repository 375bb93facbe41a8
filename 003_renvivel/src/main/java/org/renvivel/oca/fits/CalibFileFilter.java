/*
 * Accepts an OCAFile only when its DPR.CATG keyword value equals CALIB exactly. Any exception
 * while reading that value rejects the file.
 */
package org.renvivel.oca.fits;

public class CalibFileFilter implements OCAFileFilter {

  public CalibFileFilter() {  
    super();
  }
  
  /* (non-Javadoc)
   * @see org.renvivel.oca.fits.OCAFileFilter#filter(org.renvivel.oca.fits.OCAFile)
   */
  public boolean filter(OCAFile f) {
    try {
      String dpr_catg = f.getKeywordValue("DPR.CATG");
      if (!dpr_catg.equals("CALIB")) {
        return false;
      }
    } catch (Exception e) {
      return false;
    }
    
    return true;
  }
}
