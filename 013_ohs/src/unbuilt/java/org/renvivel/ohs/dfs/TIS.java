package org.renvivel.ohs.dfs;

public class TIS {
    
    private TimeInterval[] tis_;
    
    /** Creates a new instance of TIS holding copies of the given intervals */
    public TIS(TimeInterval [] tis) {
        
        // Each interval is copied here, but setTIs stores the caller's array and getTIs returns
        // the internal one without copying.
        tis_ = new TimeInterval[tis.length];
        
        for( int i=0;i<tis.length;i++)
        {
            tis_[i]= new TimeInterval(tis[i]);
        }
    }
    
    public TimeInterval[] getTIs()
    {
    	
    	return tis_;
    }
    
    public void setTIs(TimeInterval[] tis)
    {
    	
    	tis_ = tis;
    }
    
}
