/*
 * Holds a set of finding charts under a root name.
 */
package org.renvivel.ohs.dfs;

public class FCS  {

	private FindingChart[] fcCharts = new FindingChart[0];
	private String rootName_;

	/**
	 * The constructor builds a new FindingChart from each given chart, whereas setFcCharts stores
	 * the passed array as it is.
	 */
	public FCS(FindingChart[] images ,String rootName_) {
		fcCharts = new FindingChart[images.length];
		for (int i = 0; i < images.length; i++) {
			fcCharts[i] = new FindingChart(images[i]);

		}
		this.rootName_ = rootName_;
	}

	public FindingChart[] getFcCharts() {
		return fcCharts;
	}
	public void setFcCharts(FindingChart[] val) {
		fcCharts = val;
	}

	public String getRootName() {
		return rootName_;
	}
	public void setRootName(String val) {
		rootName_ = val;
	}
}
