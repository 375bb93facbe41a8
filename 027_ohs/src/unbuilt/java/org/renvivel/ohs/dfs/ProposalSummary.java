package org.renvivel.ohs.dfs;

/*******************************************************************************
 * Business object defining a minimal proposal summary.
 */
public class ProposalSummary extends BusinessObject {

    // Serial id.
    private static final long serialVersionUID = 1L;
    
    
    @Override
    public Object accept(BusinessVisitor visitor, Object arg) {
        // Returns null without calling the visitor; postProecess also does nothing.
        return null;
    }

    /** 
     * @see org.renvivel.ohs.dfs.BusinessObject#postProecess()
     */
    @Override
    public void postProecess() {
        
    }

}
