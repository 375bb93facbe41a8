/*
 * Pairs a message text with an integer severity level, using the shared constants for normal,
 * warning and info.
 */
package org.renvivel.ohs.phase2.apps.ot.wizard;

public class StructuredMsg {
	
	
	public static Integer SEVERITY_NORMAL = 0;
	public static Integer SEVERITY_INFO = 2;
	public static Integer SEVERITY_WARN = 1;
	
	

	public String getMsg() {
		return msg;
	}



	public Integer getSeverity() {
		return severity;
	}



	String msg;
	Integer severity;
	
	public StructuredMsg(String msg, Integer severity) {
		this.msg = msg;
		this.severity = severity;
	}

}
