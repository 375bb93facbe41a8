/*
 * Pairs a root name with an array of finding charts. The constructor stores copies made with the
 * FindingChart copy constructor, so the stored charts carry no image bytes.
 */
package org.renvivel.ohs.dfs;

public class FCS {
    private FindingChart[] fcCharts = new FindingChart[0];
    private String rootName_;
    
    public FCS(FindingChart[] fcs,String rootName){
        this.fcCharts= new FindingChart[fcs.length];
        for(int i=0 ;i  < this.fcCharts.length; ++i){
            this.fcCharts[i] = new FindingChart( fcs[i] );
        }
        rootName_ = rootName;
    }
    
    public FindingChart[] getFcCharts() {
        return fcCharts;
    }
    /**
     * Stores the given array as it is, without copying.
     */
    public void setFcCharts(FindingChart[] fcCharts) {
        this.fcCharts = fcCharts;
    }
    public String getRootName() {
    	return rootName_;
    }

    public void setRootName( String rootName ){
    	rootName_ = rootName;
    }
    
}
