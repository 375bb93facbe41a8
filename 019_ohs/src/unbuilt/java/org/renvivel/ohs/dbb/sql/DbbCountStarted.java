/*
 * Event whose constructor bumps a static counter shared by all instances; getNum returns that
 * running total.
 */
package org.renvivel.ohs.dbb.sql;

import java.util.EventObject;

public class DbbCountStarted extends EventObject {

    protected static int count = 0;

    public int getNum() {
	return count;
    }

    public DbbCountStarted (Object source) {
	super(source);
	count ++;
    }
}
