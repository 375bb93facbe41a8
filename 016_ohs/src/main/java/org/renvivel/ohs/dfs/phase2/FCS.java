package org.renvivel.ohs.dfs.phase2;

/**
 * Class that holds finding charts
 */
public class FCS {

  private FindingChart[] fcCharts = new FindingChart[0];
  private String rootName_;

  /**
   * generates FCS
   * 
   * @param fcs
   *          the finding charts to copy
   * @param rootName
   *          the root name
   */
  public FCS(FindingChart[] fcs, String rootName) {

    // Each chart is copied through the copy constructor, so the copies carry no image bytes. A
    // null array throws NullPointerException.
    fcCharts = new FindingChart[fcs.length];

    for (int i = 0; i < fcs.length; i++) {
      fcCharts[i] = new FindingChart(fcs[i]);
    }
    rootName_ = rootName;

  }

  /**
   * Returns array of finding charts
   * 
   * @return array of finding charts
   */
  public FindingChart[] getFcCharts() {
    return fcCharts;
  }

  /**
   * Set array of finding charts
   * 
   * @param fcCharts
   *          array of finding charts
   */
  public void setFcCharts(FindingChart[] fcCharts) {
    // Unlike the constructor, this stores the caller's array as given.
    this.fcCharts = fcCharts;
  }

  /**
   * Getting root name of finding chart
   * 
   * @return root name
   */
  public String getRootName() {
    return rootName_;
  }

  /**
   * Setting root name for finding chart
   * 
   * @param rootName
   *          the root name
   */
  public void setRootName(String rootName) {
    rootName_ = rootName;
  }

}
