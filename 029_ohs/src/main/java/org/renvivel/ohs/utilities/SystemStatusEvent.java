/*
 * Event that pairs a status code with an object, which also serves as the event's source.
 */
package org.renvivel.ohs.utilities;

import java.util.EventObject;

public class SystemStatusEvent extends EventObject {
	public static final int SHUTDOWN=1;
	public static final int INITIALISATION=2;
	public static final int RELOGIN=3;
	public static final int SYNC=5;
	private int type_;
	private Object obj_;
	
	public int getType() {
		return type_;
		
	}
	/**
	 * Constructor
		
	 */
	public SystemStatusEvent(int type,Object obj) {
		// EventObject rejects a null source, so obj must not be null.
		super(obj);
		// The code is stored unchecked, so values other than the four constants pass through as
		// given.
		type_= type;
		obj_ = obj;
	}

	public Object getObject() {
		return obj_;
	}

}
