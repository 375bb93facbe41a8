/*
 * A stateless business object whose hooks do nothing.
 */
package org.renvivel.ohs.dfs;

public class ProposalSummary extends BusinessObject {

	public ProposalSummary() {
	}

	public Object accept(BusinessVisitor visitor, Object arg) {

		// Returns null without calling the visitor, so visitors get no result here.
		return null;

	}

	/* Post processor hook */

	public void postProecess() {

	}

}
