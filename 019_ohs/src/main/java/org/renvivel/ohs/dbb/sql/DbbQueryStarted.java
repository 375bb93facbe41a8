/*
 * Event whose constructor bumps one counter shared by every instance, so getNum returns the total
 * created so far.
 */
package org.renvivel.ohs.dbb.sql;

import java.util.EventObject;

/** Event to signal reading of query command 
 *
 */
public class DbbQueryStarted extends EventObject {

    protected static int count = 0;

    public int getNum() {
	return count;
    }

    public DbbQueryStarted (Object source) {
	super(source);
	count ++;
    }
}
