/*
 * Stores the properties of one observing run as plain fields whose setters fire no change events,
 * unlike ObservationBlock and ObservationDescription. Constants give the run-type names and the
 * one-letter observing-mode codes. getType is the only method that derives anything, working out
 * the run type from the run's name.
 */
package org.renvivel.ohs.dfs;

/**
 * Observational Run.
 */

public class ObservingRun extends BusinessObject {

    static final long serialVersionUID = -7826695820902491018L;

    public final static String TYPE_OBSERVING = "observing";
    public final static String TYPE_LARGE = "large";
    public final static String TYPE_DDT = "ddt";
    public final static String TYPE_ENGINEERING = "engineering";

    /**
     * ObservationBlock.verify compares getObsMode against OBSMODE_STANDARD ignoring case.
     */
    public final static String OBSMODE_STANDARD = "S";
    public final static String OBSMODE_VISITOR = "V";
    public final static String OBSMODE_ENGINEERING = "E";

    private String[] instrumentList_;
    private String mode_;
    private int hours_;
    private String instCode_;
    private int period_;
    private int rank_;
    private String rankClass_;
    private String telescope_;
    private String title_;
    private String userName_;
    private long runId_;
    private int userId_;
    private long programmeId_;
    private String progId_;
    private String runDescription_;

    /** No-arg constructor for externalizable */
    ObservingRun() { }

    /**
     * The type comes from the first character of the name. A leading space means the number
     * between the first '-' and the first '(' is parsed, so " A-9123(B)" gives 9123 and
     * engineering. A leading '1' means large, '2' means ddt, and anything else gives null.
     */
    public String getType() {
	String drunName = getName();

	if(drunName.charAt(0) == ' ') {
	    int idx1 = drunName.indexOf('-');
	    int idx2 = drunName.indexOf('(');
	    // An empty name throws StringIndexOutOfBoundsException at charAt, and non-digits in this
	    // range throw NumberFormatException when parsed.
	    String drunId1 = drunName.substring(idx1+1,idx2);
	    int drunId = (new Integer(drunId1)).intValue();
	    // The test is strict, so run number 9000 still counts as observing.
	    if (drunId > 9000) { //engineering run 
		return(TYPE_ENGINEERING);
	    } else {
		return(TYPE_OBSERVING);
	    }
	} else if(drunName.charAt(0) == '1') {
	    return(TYPE_LARGE);
	} else if(drunName.charAt(0) == '2') {
	    return(TYPE_DDT);
	}

	return(null);
    }

    public String getObsMode() { return mode_; }
    public void setObsMode(String mode) {mode_ = mode;}

    public int getHours() { return hours_; }
    public void setHours(int hours) {hours_ = hours;}

    /**
     * Returns the stored array itself, and the setter stores the caller's array as given.
     */
    public String[] getInstrumentList() { return instrumentList_; }

    public void setInstrumentList(String[] instrumentList) { 
	instrumentList_ = instrumentList; 
    }

    public String getInstCode() { return instCode_; }
    public void setInstCode(String code) {instCode_ = code;}

    public int getPeriod() { return period_; }
    public void setPeriod(int p) {period_ = p;}

    public int getRank() { return rank_; }
    public void setRank(int r) {rank_ = r;}

    public String getRankClass() { return rankClass_; }
    public void setRankClass(String c) {rankClass_ = c;}

    public long getRunId() { return runId_; }
    public void setRunId(long r) {runId_ = r;}

    public long getProgrammeId() { return programmeId_; }
    public void setProgrammeId(long p) {programmeId_ = p;}

    public String getProgId() { return progId_; }
    public void setProgId(String p) {progId_ = p;}

    public String getRunDescription() { return runDescription_; }
    public void setRunDescription(String r) {runDescription_ = r;}

    public String getTelescope() { return telescope_; }
    public void setTelescope(String t) {telescope_ = t;}

    public String getTitle() { return title_; }
    public void setTitle(String t) {title_ = t;}
	
    public int getUserId() { return userId_; }
    public void setUserId(int u) {userId_ = u;}

    public String getUserName() { return userName_; }
    public void setUserName(String u) {userName_ = u;}
  
    public static String getDisplayName() {
	return("Observing Run");
    }

    public static String getSuffix() {
	return("or");
    }

    public Object accept(BusinessVisitor v, Object o) { 
	return(v.visit(this, o)); 
    }
}
