/*
 * BusinessObject with no fields: accept returns null, postProecess does nothing.
 */
package org.renvivel.ohs.dfs;

public class ProposalSummary extends BusinessObject {
    
    public Object accept(BusinessVisitor visitor, Object arg) {
        return null;
    }   
    
    public void postProecess() {
    }    
}
