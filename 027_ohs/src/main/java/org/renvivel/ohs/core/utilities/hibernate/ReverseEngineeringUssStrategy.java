/*
 * Hibernate reverse-engineering strategy that passes every naming decision to a delegate strategy.
 * The one change drops a final "s" or "S" from class names longer than two characters.
 */
package org.renvivel.ohs.core.utilities.hibernate;

import org.hibernate.cfg.reveng.DelegatingReverseEngineeringStrategy;
import org.hibernate.cfg.reveng.ReverseEngineeringStrategy;
import org.hibernate.cfg.reveng.TableIdentifier;

public class ReverseEngineeringUssStrategy extends DelegatingReverseEngineeringStrategy {

	public ReverseEngineeringUssStrategy(ReverseEngineeringStrategy delegate) {
	        super(delegate);
	    }
	    
	 public String tableToClassName(TableIdentifier tableIdentifier) {
	        String className = super.tableToClassName(tableIdentifier);
	        int strLen = className.length();
	        // Only the last character is tested: "Users" becomes "User", while "Us" stays as it is
	        // because its length is two.
	        if((strLen > 2) && (className.indexOf("s", strLen - 1) != -1 || className.indexOf("S", strLen - 1) != -1)){
	        	className = className.substring(0, strLen - 1);
	        }
	        return className;
	    }

	
	
}
