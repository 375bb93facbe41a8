package org.renvivel.ohs.phase2.apps.masktracker;

/**
 * Holder for rows of the database mask report.
 */
public class DbaseMaskReports {
	/**
	 * This class holds a row of the dbase mask report
	 */
public static class MaskInfo{
	
	
	private long obId_;
	private String naid_;
	private String maskId_;
	private String paramValue_;
	/**
	 * @param naid The naid to set.
	 */
	public void setNaid(String naid) {
		naid_ = naid;
	}

	/**
	 * @param maskId The maskId to set.
	 */
	public void setMaskId(String maskId) {
		maskId_ = maskId;
	}

	/**
	 * @param paramValue The paramValue to set.
	 */
	public void setParamValue(String paramValue) {
		paramValue_ = paramValue;
	}
	/**
	 * @param obId The obId to set.
	 */
	public void setObId(long obId) {
		obId_ = obId;
	}


	/**
	 * @return Returns the maskId.
	 */
	public String getMaskId() {
		return maskId_;
	}
	/**
	 * @return Returns the naid.
	 */
	public String getNaid() {
		return naid_;
	}
	/**
	 * @return Returns the paramValue.
	 */
	public String getParamValue() {
		return paramValue_;
	}


	/** Printout the content of this element.
 */
 	public String toString() {
		StringBuffer returnValue = new StringBuffer();
		returnValue.append("Ob id "+obId_);
		returnValue.append(" Mask Id "+ maskId_);
		returnValue.append(" Mask Naid "+ naid_);
		returnValue.append(" Mask Parameter Value "+paramValue_);
		return returnValue.toString();
	}

}
}
