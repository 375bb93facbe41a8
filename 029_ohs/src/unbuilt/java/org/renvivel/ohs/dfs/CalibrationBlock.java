/*
 * Wraps an observation description as a calibration-block business object that tracks a
 * one-character execution status, comments, priority and timing, and can render itself as OBD
 * parameter text or a plain report. Every setter except setExposureTime fires a property-change
 * event. An EventForwarder attached to the current observation description passes that
 * description's events on, so listeners on the block also see changes inside it. toOBDFormat
 * builds the output in order: an optional PAF header, the OBS.* body, then one template section
 * per signature of the description. Instrument-specific branches handle VIMOS ADM parameters and
 * the FLAMES check.
 */
package org.renvivel.ohs.dfs;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StringReader;
import java.util.Date;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.OHSApplication;
import org.renvivel.ohs.instruments.Parameter;
import org.renvivel.ohs.instruments.TemplateSignature;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.utilities.AssocList;
import org.renvivel.ohs.utilities.PafFile;
import org.renvivel.ohs.utilities.TextUtils;

/**
 * The CalibrationBlock packages an Observation Description into a business
 * object.
 */

public class CalibrationBlock extends BusinessObject {

    /**
     * The Class object is looked up once, cached in calibrationBlockClass, and used as the logger
     * category.
     */
    private static org.apache.log4j.Category stdlog_ = org.apache.log4j.Category.getInstance(
            CalibrationBlock.calibrationBlockClass == null
                    ? (CalibrationBlock.calibrationBlockClass = classForName("org.renvivel.ohs.dfs.CalibrationBlock"))
                    : CalibrationBlock.calibrationBlockClass);

    // ob grading informations
    public static final String[] QC_GRADE_VALUES = { "A", "B", "C", "D", "X" };

    public static final String PARTIALLY_DEFINED = "P";

    public static final String DEFINED = "D";

    public static final String ACCEPTED = "+";

    public static final String REJECTED = "-";

    public static final String QUEUED = "Q";

    public static final String INITIATED = "I";

    public static final String STARTED = "S";

    public static final String EXECUTED = "X";

    public static final String ABORTED = "A";

    public static final String CANCELED = "K";

    public static final String VERIFIED = "V";

    public static final String COMPLETED = "C";

    public static final String RELEASED = "R";

    public static final String ALARM = "!";

    public static final String MUST_REPEAT = "M";

    public static final String PAUSED = "p";

    public static final int MIN_FLAMES_EXECTIME = 20*60; // 20 mins

    public static final String CALBLK_TYPE = "C";
    /**
     * Only changed through setExecTimeUpToDate, which also fires a property-change event.
     */
    private boolean execTimeUpToDate=true;

    public static final String OBSBLK_TYPE = "O";

    /**
     * Transient, so this is null after deserialization until setExecutionTime builds it again.
     */
    private transient PropertyChangeEvent execTmeEvent=new PropertyChangeEvent(this,"ExecutionTime",null,null);
    /**
     * Keys are display labels and values are the one-character status codes. Insertion order fixes
     * the indexes used by getStatusCode, so index 0 is "P", 1 is "D" and 2 is "-". markLabels
     * lists the same sixteen states in the same order with longer text.
     */
    private final static AssocList statusValues_ = new AssocList()
            .add("(P)artiallyDefined", PARTIALLY_DEFINED)
            .add("(D)efined", DEFINED)
            .add("(-)Rejected", REJECTED)
            .add("(+)Accepted", ACCEPTED)
            .add("(Q)ueued", QUEUED)
            .add("(I)nitiated", INITIATED)
            .add("(S)tarted", STARTED)
            .add("(p)aused", PAUSED)
            .add("(A)borted", ABORTED)
            .add("e(X)ecuted", EXECUTED)
            .add("(M)ustRepeat", MUST_REPEAT)
            .add("(V)erified", VERIFIED)
            .add("(!)Alarm", ALARM)
            .add("(C)ompleted", COMPLETED)
            .add("(R)eleased", RELEASED)
            .add("(K)anceled", CANCELED);

    public static AssocList getStatusValues() {
        return statusValues_;
    }

    /**
     * Gets the code by position in statusValues_. For example, index 9 returns EXECUTED ("X").
     */
    public static String getStatusCode(int index) {
        return (String) statusValues_.getValueFromIndex(index);
    }

    /**
     * Looks up the label key whose value equals the given code, so "Q" gives "(Q)ueued".
     * getLongStatusValue does the same lookup.
     */
    public static String getStatusCodeShortDescription(String statusValue) {
        return (String) statusValues_.getKeyFromObjectAsString(statusValue);
    }

    public static String getLongStatusValue(String statusValue) {
        return (String) statusValues_.getKeyFromObjectAsString(statusValue);
    }

    
    /**
     * Maps event names to status codes; several names share a code. CONTINUED maps back to
     * STARTED, and both VERIFYFAIL and ABORTED map to ABORTED.
     */
    public final static AssocList bobStatusValues = new AssocList()
            .add("VERIFYFAIL", ABORTED)
            .add("STARTED", STARTED)
            .add("PAUSED", PAUSED)
            .add("CONTINUED", STARTED)
            .add("ABORTED", ABORTED)
            .add("MUSTREPEAT", MUST_REPEAT)
            .add("TERMINATED", EXECUTED);

    /**
     * Holds a displayed text and its internal code together, so the pair can be serialized as one
     * value.
     */
    public static class StatusValue implements Serializable {
        static final long serialVersionUID = 6564143740396077923L;

        public final String internal;

        public final String displayed;

        public StatusValue(String displayed, String internal) {
            this.internal = internal;
            this.displayed = displayed;
        }
        public StatusValue(String key,String internal, String displayed) {
            this.internal = internal;
            this.displayed = displayed;
        }
    }

    private transient ObservingRun obsRun_;

    private String obsComments_ = "";

    private transient ObservationDescription obsDesc_;

    private boolean standard_ = false;

    private String status_ = PARTIALLY_DEFINED;

    public static final String EDITED_BY_USG = "E";

    private String userComments_ = "";

    private int userPriority_ = 1;


    private int executionTime_;

    private int copied_rank_;

    private String copied_obsMode_;

    static final long serialVersionUID = 3976534496581525077L;

    /**
     * Transient, so readObject and copy build a new forwarder; otherwise it would be null or would
     * forward to the wrong block.
     */
    protected transient PropertyChangeListener eventRedirector_ = new EventForwarder(
            this);

    public static int FLAMES_SETUP = 60;

    private int execTime_;

    private int expTime_;
    private PropertyChangeEvent execTimeEvent;

    // Public data
    public static final String[] markLabels = { "(P)artially defined",
            "(D)efined, after phase II", "(-)Rejected, OB verification failed",
            "(+)Accepted OB verified", "(Q)ueued for scheduling",
            "(I)nitiated, passed on to VCS",
            "(S)tarted ,after VCS stated execution",
            "(P)aused ,during execution", "(A)borted", "e(X)ecuted ,all exposures taken",
            "(M)ust repeat", "(V)erified, Passed Quality Control",
            "(!)Alarm, QC not passed", "(C)ompleted,passed quality control",
            "(R)eleased,data was distributed", "(K)ancelled" };

    static Class calibrationBlockClass;

    CalibrationBlock() {
    }

    public void convertIPVersion(float desiredVersion) {
        this.obsDesc_.convertIPVersion(desiredVersion);
    }
    /** 
     *  Retrieve automatically templates.
     */
    
    public void refreshTemplates(boolean keepPayload) throws IOException {
    	// Delegates with forceUpdate false.
    	refreshTemplates(keepPayload, false);
    }
    
    /**
     * The description refreshes its templates. This block fires its own change event only when
     * keepPayload is true.
     */
    public void refreshTemplates(boolean keepPayload, boolean forceUpdate) throws IOException{
    	this.obsDesc_.refreshTemplates(keepPayload, forceUpdate);
    	
    	if (keepPayload){
    	  firePropertyChangeEvent();	
    	}
    }

    /**
     * CalibrationBlock.fetchIPVersionFromOd() - retrieves the IP version from the OD
     * It's a convenience method, trying to hide the fact that a brand-new CalibrationBlock/ObservationDescription pair
     * might/will be null
     *
     */
    public float fetchIPVersionFromOd() {
        // Returns -1 when there is no description yet, so callers can tell "no version" from a
        // real one.
        float ipVersion = -1;
        if (this.getOd() != null) {
            ipVersion = this.getOd().getIPVersion();
        }
        return ipVersion;
    }

    /**
     * CalibrationBlock.putIPVersionToOd(float ipVersion) - put the version into the OD
     * It's a convenience method, trying to hide the fact that a brand-new CalibrationBlock/ObservationDescription pair
     * might/will be null
     *
     */
    public void putIPVersionToOd(float ipVersion) {
        if (this.getOd() != null) {
            this.getOd().setIPVersion(ipVersion);
        }
    }

    
    /**
     * Always returns CALBLK_TYPE ("C"). setType below leaves it unchanged.
     */
    public String getType() {
        return CALBLK_TYPE;
    }

    public void setType(String newType) {
    }

    public void setObsRun(ObservingRun obsRun_) {
        // A null run is refused at once, before any state changes or events fire.
        if (obsRun_ == null) {

            throw new IllegalArgumentException("ObservingRun cannot be null");
        }
        this.obsRun_ = obsRun_;
        firePropertyChangeEvent();
    }

    public ObservingRun getObsRun() {
        return this.obsRun_;
    }

    public void setObsComments(String obsComments_) {
        this.obsComments_ = obsComments_;
        firePropertyChangeEvent();
    }

    public String getObsComments() {
        return this.obsComments_;
    }

    public void setOd(ObservationDescription od) {

        // The old description is detached first so its later events no longer reach this block's
        // listeners.
        if (obsDesc_ != null)
            obsDesc_.removePropertyChangeListener(eventRedirector_);

        obsDesc_ = od;
        // A null description is allowed; the forwarder is attached only when one is present.
        if (obsDesc_ != null)
            obsDesc_.addPropertyChangeListener(eventRedirector_);
        firePropertyChangeEvent();
    }

    public ObservationDescription getOd() {
        return obsDesc_;
    }

    public void setStandard(boolean standard) {
        this.standard_ = standard;
        firePropertyChangeEvent();
    }

    public boolean getStandard() {
        return this.standard_;
    }

    public void setStatus(String status_) {
        this.status_ = status_;
        firePropertyChangeEvent();
    }

    public String getStatus() {
        return this.status_;
    }

    public void setUserComments(String userComments) {
        this.userComments_ = userComments;
        firePropertyChangeEvent();
    }

    public String getUserComments() {
        return this.userComments_;
    }

    public void setUserPriority(int user_Priority_) {
        this.userPriority_ = user_Priority_;
        firePropertyChangeEvent();
    }

    public int getUserPriority() {
        return this.userPriority_;
    }

    /**
     * Fires the ExecutionTime event held in execTmeEvent rather than the generic change event, so
     * listeners can tell this property apart.
     */
    public void setExecutionTime(int executionTime_) {
        stdlog_.debug(">>>>>>>!!!!!!!!!!!! Calling Execution Time" + executionTime_);

        this.executionTime_ = executionTime_;
        if (execTimeEvent==null){
            execTmeEvent = new  PropertyChangeEvent(this, "ExecutionTime", null, null);
        }
        firePropertyChangeEvent(execTmeEvent);
    }

    public int getExecutionTime() {
        // Values outside 0..86399 seconds are overwritten in the field with -86399 before being
        // returned. For example, a stored 90000 becomes -86399, and that value then also appears
        // in OBS.EXECTIME.
        if (executionTime_<0 || executionTime_>86399){
            executionTime_=-86399;
        }
        return this.executionTime_;
    }

    /**
     * Unlike the other setters, this fires no property-change event.
     */
    public void setExposureTime(int expTime_) {
        stdlog_.debug("!!!!!!!!!!!!!!! Exposure Time " + expTime_);

        this.expTime_ = expTime_;
    }

    public int getExposureTime() {
        // Uses the same clamp as getExecutionTime: any value outside 0..86399 is stored and
        // returned as -86399.
        if (expTime_<0 || expTime_>86399){
            expTime_=-86399;
        }
        return this.expTime_;
    }

    public String toOBDFormat(boolean includeHeader, boolean displayFlag)  {

        Throwable nestedEx = null;

        String buffer;
        if (includeHeader)
            buffer = getObdHeader() + getObdBody();
        else
            buffer = getObdBody();

        // Two newlines separate the header and body from the first template section.
        buffer += "\n";
        buffer += "\n";
        if (getOd() != null) {
            TemplateSignature signs[] = getOd().getSignatures();

            for (int i = 0; i < signs.length; i++) {
                // Sequence numbers start at 2, so the first signature is written with TPL.SEQNO
                // "2", the second with "3", and so on.
                buffer += toParameterFormat(signs[i], i + 2, displayFlag);
            }
        }
       
       return buffer;
    }

    public String toOBDFormat(boolean includeHeader) throws IOException {
        return toOBDFormat(includeHeader, false);
    }

    protected String getOBDTemplateHeader(TemplateSignature sign, int seqnum) {
        StringBuffer buffer = new StringBuffer();

        String mode;
        // A null mode is written as an empty quoted string, not as "null".
        mode = sign.getMode() == null ? "" : sign.getMode();

        buffer.append("# " + sign.getTemplateType() + " template "
                + sign.getTemplateName());
        buffer.append("\n");
        buffer.append("TPL.ID    \"" + sign.getTemplateName() + "\"");
        buffer.append("\n");

        buffer.append("TPL.NAME  \"" + sign.getTemplateDesc() + "\"");
        buffer.append("\n");
        buffer.append("TPL.MODE \"" + mode + "\"");
        buffer.append("\n");
        buffer.append("TPL.SEQNO \"" + seqnum + "\"");
        buffer.append("\n");
        return buffer.toString();
    }

    /**
     * Parses the parameter value as a PAF file and sets its PAF.NAME to fileRoot, "-101-", the
     * last digit of the parameter name, and ".adm". For INS.ADM3 this gives fileRoot +
     * "-101-3.adm". A "NODEFAULT" value, or one that fails to parse, is returned raw without the
     * parameter formatting.
     */
    public String getVIMOSADMParameterValue(Parameter param, boolean displayFlag, String fileRoot) {
        String _value = param.getValue();
        if (!_value.equals("NODEFAULT")) {
            try {
                PafFile pf = new PafFile(new StringReader(_value));
               int admIndex=getKeywordIndex(param.getParameterName());
               pf.setKeywordValue("PAF.NAME",  fileRoot + "-101-"
                        + admIndex+".adm");
                if (!displayFlag)
                    return param.toOBDParameterString(pf.toFileString());
                else
                    return param.toDisplayOBDParameterString(pf
                            .toFileString());
            } catch (IOException e) {
            	stdlog_.debug("This is not a paf file");
            }
        }
        return _value;
    }
   
    // Returns the value of the last digit in the keyword, or -1
    private static  int getKeywordIndex(String keyword){
       int admIndex=-1;

       int posA=-1;int  posB=-1;
       for (int i=0;i<keyword.length();i++){
           if (Character.isDigit(keyword.charAt(i))){
               posB=i;
           }
       }
       // Takes the single character at the last digit position. For "INS.ADM3", posB is 7 and tmp
       // is "3".
       String tmp=keyword.substring(posB, posB+1);
        try {
           // A NumberFormatException is swallowed, so the result stays -1.
           admIndex=new Integer(tmp);
        } catch (NumberFormatException e) {
        }
       return admIndex;
    }

    public String toParameterFormat(TemplateSignature sign, int seqnum,
            boolean displayFlag) {
        StringBuffer buffer = new StringBuffer();

        buffer.append(getOBDTemplateHeader(sign, seqnum));

        Parameter[] plist = sign.getParamList();
        // Computed once per template, so every ADM parameter in this section shares the same
        // file-name root.
        String fstring = TextUtils.currentISODateTime();
        for (int i = 0; i < plist.length; i++) {
            // Fixed parameters are left out of the output entirely.
            if (plist[i].isFixed() == false) {
                // The ADM path is taken only when the name contains INS.ADM and the description's
                // instrument is exactly "VIMOS"; every other parameter uses the display or plain
                // OBD string.
                if (plist[i].getParameterName().indexOf("INS.ADM")!=-1 && getOd().getInstrument().equals("VIMOS")){
                    buffer.append(getVIMOSADMParameterValue(plist[i], displayFlag, fstring));
                }else
                if (displayFlag)
                    buffer.append(plist[i].toDisplayOBDParameterString());
                else
                    buffer.append(plist[i].toOBDParameterString());
            }
        }

        buffer.append("\n");
        return buffer.toString();
    }

    protected String getObdHeader() {
        // Return the file header for the Ascii OBD
        String s;

        String name = getName().replace(' ', '-').replace('\t', '-');
        String now = TextUtils.currentISODateTime();

        // Only the creator and the two timestamps are filled in; the other PAF fields are written
        // as empty strings.
        s = "PAF.HDR.START;                             # Marks start of header\n"
                + "PAF.TYPE           \"OB Description\"; # Type of param file\n"
                + "PAF.ID             \"\"\n"
                + "PAF.NAME           \"\"\n"
                + "PAF.DESC           \"\"\n"
                + "PAF.CRTE.NAME      \""
                + OHSApplication.getShortDesc()
                + "\";  # Creator"
                + "\nPAF.CRTE.DAYTIM    \""
                + now + "\";  \t# Creation date"
                + "\nPAF.LCHG.NAME      \"\";                   # Who did last change"
                + "\nPAF.LCHG.DAYTIM    \"" + now + "\";  \t# Time of last change"
                + "\nPAF.CHCK.NAME      \"\";                   # Applic checking file"
                + "\nPAF.CHCK.DAYTIM    \"\";                   # Date of last check"
                + "\nPAF.CHCK.CHECKSUM  \"\";                   # Param file checksum"
                + "\nPAF.HDR.END" + "\n" + "\n";
        return s;
    }

    protected String getObdBody() {
        String body;
        // Return the body of an Ascii file part
        String name = getName().replace(' ', '-').replace('\t', '-');
        String date = (new Date()).toString();

        body = "# Observation Block description follows\n";
        body += "\n";

        long tmpId2;
        // The id is chosen in three ways. If the object manager reports DBASE media, the database
        // id is used as is. Otherwise a nonzero database id is converted through uniqueToTableId.
        // If the database id is 0, the local id is used.
        if (ObjectManager.getObjectManager().lookup(this.getId()).getMedia().equals(Media.DBASE))
            tmpId2= this.getDbaseId();
        else
          tmpId2 = this.getDbaseId() != 0 ? Config.getCfg().uniqueToTableId(
                this.getDbaseId()) : this.getId();
        
        body += "\nOBS.ID" + "\t\"" + tmpId2 + "\"" + "\t# Observation block Id";
        body += "\nOBS.NAME" + "\t\"" + name + "\"" + "\t# Observation block Name";
        String name1 = getObsRun().getName();
        // The program id is the run name up to its first '/', so "ABC/1" gives "ABC". A name
        // without '/' is used whole.
        int idx = name1.indexOf('/');
        if (idx >= 0)
            name1 = name1.substring(0, idx);

        body += "\nOBS.GRP" + "\t      \"0\"" + "\t\t# Unused";
        body += "\nOBS.PROG.ID    \"" + name1 + "\"";
        body += "\nOBS.PI-COI.ID  \"" + getOwnerId() + "\"";
        body += "\nOBS.PI-COI.NAME  \"UNKNOWN\"";

        // The closing quote of the EXECTIME value is written at the start of the next append, so
        // these two lines must stay together.
        body += "\nOBS.EXECTIME  \"" + getExecutionTime() + "";
        body += "\"\nOBS.OBSERVER  \"UNKNOWN\"";

        return body;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
    }

    private void readObject(ObjectInputStream in) throws IOException,
            ClassNotFoundException {
        // The transient forwarder is rebuilt before the default fields are read. obsDesc_ and
        // obsRun_ are transient too, so they come back null and no listener is re-attached here.
        eventRedirector_ = new EventForwarder(this);
        in.defaultReadObject();
    }

    //	 Methods to be overridden by subclasses
    public String verify() {
        StringBuffer buffer = new StringBuffer();
        // Base-object checks come first. Then either the missing-description message or the
        // description's own verify text is appended.
        buffer.append(super.verify());
        if (getOd() == null) {
            buffer
                    .append("You have not defined an Observation Description.\n");
        } else
            buffer.append(getOd().verify());
        return buffer.toString();
    }

    /**
     * Runs only the base-object checks and skips the observation description.
     */
    public String verifyBO() {
        return super.verify();
    }

    public String[][] getResources() {
        return new String[][] {};
    }

    public static String convertBobEventToStatus(String bobEvent) {
        // An event name not in bobStatusValues returns "?". For example, "TERMINATED" returns "X"
        // and "FOO" returns "?".
        String value=(String) bobStatusValues.valueFor(bobEvent);
        if (value!=null)
            return value;
        else
            return "?";
    }

    public static String getDisplayName() {
        return "CalBlock";
    }

    public static String getSuffix() {
        return "cb";
    }

    
    /**
     * The observation description is the only child; with none set, an empty array is returned.
     */
    public BusinessObject[] getBusObjChildren() {
        if (getOd() != null)
            return new BusinessObject[] { getOd() };
        else
            return new BusinessObject[] {};

    }

    public BusinessObject deepCopy() {
        CalibrationBlock result = null;
        result = (CalibrationBlock) copy();
        // setOd on the copy attaches the copy's own forwarder to the cloned description, so its
        // events reach the copy and not this block.
        if (getOd() != null)
            result.setOd((ObservationDescription) getOd().deepCopy());
        return result;
    }

    public BusinessObject copy() {
        CalibrationBlock result = (CalibrationBlock) super.copy();
        // A new forwarder bound to the copy makes the copy's events report the copy as their
        // source. The status is then reset to PARTIALLY_DEFINED.
        result.eventRedirector_ = new EventForwarder(result);
        result.setStatus(PARTIALLY_DEFINED);
        return result;
    }

    public boolean isFlames() {
        // Compares the instrument name against "FLAMES" exactly, with case counted.
        if (getOd().getInstrument().equals("FLAMES"))
            return true;
        else
            return false;
    }


    public Object accept(BusinessVisitor visitor, Object arguments){ 
        return visitor.visit(this,arguments);
    }

    
    public String toReportString() {
        StringBuffer buffer=new StringBuffer();

        
        if (getDbaseId()!=0){
            // A negative local id means the database id is converted through uniqueToTableId for
            // display; otherwise the database id is shown directly. A zero database id shows the
            // name only.
            if (getId()<0 ){
                buffer.append(getName()+" (OB Id=" +Config.getCfg().uniqueToTableId(getDbaseId())+") ");
            }else{
                buffer.append(getName()+" (OB Id=" +getDbaseId()+") ");
            }
        }    
        else
            buffer.append(getName()+" ");

        buffer.append(getObsRun().getName()+"\n");

        String tmp=getUserComments();
        if (tmp!=null && tmp.length()>0){
            buffer.append("User Com. : ");
            // Comments are split into pieces of 60 characters. Pieces after the first are indented
            // 12 spaces, which is the width of "User Com. : ", so they line up under the first
            // piece.
            String t[]=TextUtils.splitString(tmp,60);
            for (int i=0;i<t.length;i++){
                if (i!=0){
                    for (int j=0;j<12;j++){
                        buffer.append(" ");
                    }
                }
                buffer.append(t[i]+"\n");
            }
        }
        buffer.append("\n");

        // Each template signature adds its own report text on a separate line; nothing is listed
        // when no description is set.
        if (obsDesc_ != null) {
            buffer.append("ObsDesc: "+obsDesc_.getName()+"\n");

            TemplateSignature[] d=obsDesc_.getSignatures();
            for (int i=0; i<d.length; i++){
                buffer.append(d[i].toReportString());
                buffer.append("\n");
            }
        }
        buffer.append("\n=====================================================\n");
        return buffer.toString();
    }


    public boolean isExecTimeUpToDate() {
        return execTimeUpToDate;
    }

    public void setExecTimeUpToDate(boolean execTimeUpToDate) {
        this.execTimeUpToDate = execTimeUpToDate;
        firePropertyChangeEvent();
    }

    public void postProecess() {
    }

    /**
     * A ClassNotFoundException is rethrown as NoClassDefFoundError with the same message, so
     * callers in static initialisers need no checked-exception handling.
     */
    static Class classForName(String clsName){
        Class clzz=null;
        try{
            clzz=Class.forName(clsName);
        } catch(ClassNotFoundException ex){
            // We expect this to never happen for core classes.
            String s = ex.getMessage();
            throw new NoClassDefFoundError(s);
        }
        return clzz;
    }


}
