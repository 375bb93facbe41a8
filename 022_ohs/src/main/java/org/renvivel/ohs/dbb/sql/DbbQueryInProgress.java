package org.renvivel.ohs.dbb.sql;

import java.util.EventObject;

/**
 * Signals that a database query is in progress, to be generated
 * by {@link IsQueryInProgressBean} when a registered 
 * {@link IsQueryInProgress} object commences execution.
 * Useful, for example, to turn on a
 * SWT <code>BusyIndicator</code> .  
 */
public class DbbQueryInProgress extends EventObject {
	/**
	 * Shared across all instances; comparing with the DbbQueryCompleted count shows whether
	 * queries are still outstanding.
	 */
	static protected int count = 0;
	
	public DbbQueryInProgress(Object arg0) {
		super(arg0);
		count++;
	}

	public int getNum() {
		return count;
	}
}
