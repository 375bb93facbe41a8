package org.renvivel.ohs.core.dbb.client;

import java.util.EventObject;

/**
 * An event generated when a table is sorted.
 */
public class DbbTableSortEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	protected static int count = 0;

	public DbbTableSortEvent(Object source) {
		super(source);
		count++;
	}

	/**
	 * Returns the count of events created so far, shared by all instances.
	 */
	public int getNum() {
		return count;
	}

}
