/*
 * A filter that accepts every OCAFile without checking any keyword.
 */
package org.renvivel.oca.fits;

public class DefaultFileFilter implements OCAFileFilter {

  public DefaultFileFilter() {  
    super();
  }
  
  /**
   * DefaultFileFilter accepts any file
   */
  public boolean filter(OCAFile f) {
    return true;
  }
}
