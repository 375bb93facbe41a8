/*
 * MaskInfo is a mutable holder for one mask's ob id, mask id, naid and parameter value, each set
 * and read through plain accessors and printed together by toString.
 */
package org.renvivel.ohs.masktracker;

/** class to handle masks reported within the reports database */

public class DbaseMaskReports {

    /** Class to hold information of a single mask */
    static public class MaskInfo {

	public void setNaid( String naid) {
	    naid_=naid;
	}
	public void setMaskId( String maskId) {
	    maskId_=maskId;
	}
	public void setParamValue( String paramValue) {
	    paramValue_=paramValue;
	}
	public void setObId( long obId) {
	    obId_=obId;
	}

	public String getMaskId() {
	    return maskId_;
	}
	public String getNaid() {
	    return naid_;
	}
	public String getParamValue() {
	    return paramValue_;
	}

	/**
	 * obId_ has a setter but no getter, so this is the only place its value is read.
	 */
	public String toString(){
	    StringBuffer sb = new StringBuffer();
	    sb.append("Ob id "+obId_);
	    sb.append(" Mask Id "+maskId_);
	    sb.append(" Mask Naid "+naid_);
	    sb.append(" Mask Parameter Value "+paramValue_); 
	    return sb.toString();
	}

	private long obId_;
	private String naid_;
	private String maskId_;
	private String paramValue_;
    }

}
