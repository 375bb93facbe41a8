/*
 * An event carrying a status string from a source object, read back through getValue.
 */
package org.renvivel.ohs.persistence;

import java.util.EventObject;

public class MaskEvent extends EventObject {	
    private String status_;
    public String getValue() { return status_; }
    public MaskEvent(Object source, String status) {
	super(source);
	status_=status;
    }
}
