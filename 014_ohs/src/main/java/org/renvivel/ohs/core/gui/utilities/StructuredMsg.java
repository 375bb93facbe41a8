package org.renvivel.ohs.core.gui.utilities;

/**
 * message for the passing window, associated with a severity level.
 */
public class StructuredMsg {

	public static Integer SEVERITY_NORMAL; 
	public static Integer SEVERITY_INFO; 
	public static Integer SEVERITY_WARN; 
	public static Integer SEVERITY_ERROR;
	
	static {
		// Numeric order does not follow severity: INFO is 2 and WARN is 1. Compare against these
		// constants rather than ranking by value. The fields are public and non-final, so they can
		// be reassigned.
		SEVERITY_NORMAL = Integer.valueOf(0); 
		SEVERITY_INFO = Integer.valueOf(2); 
		SEVERITY_WARN = Integer.valueOf(1); 
		SEVERITY_ERROR = Integer.valueOf(-1);
	} // End of static code block
	
	String msg;
	Integer severity;

	/**
	 * @return Returns the msg.
	 */
	public String getMsg() {
		return msg;
	} // End of method StructuredMsg.getMsg()
	// --------------------------------------------------------------------------

	/**
	 * @return Returns the severity.
	 */
	public Integer getSeverity() {
		return severity;
	} // End of method StructuredMsg.getSeverity()
	// --------------------------------------------------------------------------

	public StructuredMsg(String msg, Integer severity) {
		this.msg = msg;
		this.severity = severity;
	} // End of constructor StructuredMsg(String, Integer)

} // End of class StructuredMsg
