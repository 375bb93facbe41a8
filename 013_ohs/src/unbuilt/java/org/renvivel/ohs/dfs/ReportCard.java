/*
 * Holds one report card for a run and user: free-text body, grade, allocated nights, a pr flag and
 * an optional conflicts flag. The body is never null and grade zero is stored as -1, while the
 * conflicts flag can be set from an int or a Boolean and read back either way; reading or setting
 * nights writes a debug log line.
 */
package org.renvivel.ohs.dfs;

import org.apache.log4j.Logger;

public class ReportCard extends BusinessObject {
    private String body_ = "";       // defaults to empty string, never null
    private long runId_;
    private long userId_;
    private int grade_;
    private int nights_;
    private int pr_flag ;

    private Boolean conflicts_ ;
   

    static private Logger stdlog_ = Logger.getLogger(ReportCard.class);

    public ReportCard() {
    }

    public Object accept(BusinessVisitor v,Object details) {
	return null;
    }
    
    public void setBody(String value) {
	if (value == null) {
	    body_ = "";
	} else {
	    body_ = value;
	}
    }

    public String getBody() {
	return body_;
    }
    
    public void setRunId(long value) {
	runId_ = value;
    }

    public long getRunId() {
	return runId_;
    }

    public void setUserId(long value) {
	userId_ = value;
    }

    public long getUserId() {
	return userId_;
    }

    public int getGrade() {
	// Because setGrade turns 0 into -1, a card graded 0 and one loaded with -1 both read back here
	// as 0.
	if (grade_ == -1) return 0;  // -1 is stored for "no grade"
	return grade_;
    }
    public int getNights() {
	// Each read and each write of nights writes a debug log line with the value.
	stdlog_.debug("##### \n #############\n nights allocated " + nights_);
	return nights_;
    }

    public void setGrade(int value) {
	if (value == 0)  value = -1;
	    grade_ = value;
    }
    public void setNights(int value) {
	nights_ = value;
	stdlog_.debug("##### \n #############\n nights allocated " + value);
    }

    public int getPr_flag() {
	return pr_flag;
    }

    public void setPr_flag(int pr_flag) {
	this.pr_flag = pr_flag;
    }

	/**
	 * Only 1 maps to true; 0, 2 or -1 all store false, never null.
	 */
	public void setConflicts(int value) {
		if (value == 1) {
			conflicts_ = new Boolean(true);	
		} else {
			conflicts_ = new Boolean(false);	
		}
	}

	public int getIntConflicts() {
		// A conflicts flag that was never set, or was set to null, counts as 0.
		if (Boolean.TRUE.equals(conflicts_))
			return 1;
		else 
			return 0;
    }
	

    public void setConflicts(Boolean value) {
	conflicts_ = value;
    }

    public Boolean getConflicts() {
	return conflicts_;
    }

    public void postProecess()
    	{
    		
    	}

}
