/*
 * Each constructor call bumps a class-wide counter, and getNum returns that shared total.
 */
package org.renvivel.ohs.dbb.client;

import java.util.EventObject;

public class DbbTableSortEvent extends EventObject {

    protected static int count = 0;

    public int getNum() { return count; }

    public DbbTableSortEvent(java.lang.Object source) {
	super(source);
	count++;
    }

}
