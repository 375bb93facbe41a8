package org.renvivel.ohs.dbb.sql;

import java.util.EventObject;

/**
 * Signals that a database query has completed.  These events are generated
 * by {@link IsQueryInProgressBean}.  Useful, for example, to turn off a
 * SWT<code>BusyIndicator</code> when<code>DbbQueryInProgress</code> events
 * match <code>DbbQueryCompleted</code> events.
 */
public class DbbQueryCompleted extends EventObject {
	/**
	 * Static, so the count is shared by every instance: getNum reports the total created so far,
	 * not this event's own number.
	 */
	static protected int count = 0;
	
	public DbbQueryCompleted(Object arg0) {
		super(arg0);
		count++;
	}

	public int getNum() {
		return count;
	}
}
