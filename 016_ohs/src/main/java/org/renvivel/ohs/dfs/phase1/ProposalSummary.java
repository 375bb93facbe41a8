/*
 * A business object with no fields of its own; accept returns null without calling the visitor,
 * and postProecess does nothing.
 */
package org.renvivel.ohs.dfs.phase1;

import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.BusinessVisitor;

/**
 * This object holds a proposal summary.
 */
public class ProposalSummary extends BusinessObject{

	private static final long serialVersionUID = 1L;

public Object accept(BusinessVisitor visitor, Object arg){
	   return null;
   }
    
    public void postProecess(){
        
    }

}
