package org.renvivel.ohs.dfs;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StringReader;
import java.util.Date;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.AssocList;
import org.renvivel.ohs.core.utilities.PafFile;
import org.renvivel.ohs.core.utilities.TextUtils;
import org.renvivel.ohs.instruments.Parameter;
import org.renvivel.ohs.instruments.TemplateSignature;

public class CalibrationBlock extends BusinessObject {
    private static Logger stdlog_;

    private     String       instrumentComments;

	static
	{
		stdlog_=  Logger.getLogger(CalibrationBlock.class);
	}

   public static final String[] QC_GRADE_VALUES = { "A", "B", "C", "D", "X" };
   /*
    * STATUS CODES
    */

    public static final String PARTIALLY_DEFINED  = "P";   // partially defined 
    public static final String DEFINED  = "D";   // Defined
    public static final String ACCEPTED = "+";   // Accepted
    public static final String REJECTED = "-";   // Rejected
    public static final String QUEUED = "Q";     // Queued
    public static final String INITIATED = "I";  // Initiated
    public static final String STARTED  = "S";   // Started
    public static final String EXECUTED = "X";   // executed
    public static final String ABORTED = "A";   // Aborted
    public static final String CANCELED = "K";   // canceled
    public static final String VERIFIED = "V";   // verified
    public static final String COMPLETED = "C";   // completed
    public static final String RELEASED = "R";   // released
    public static final String ALARM = "!";     // Alarm;

    public static final String MUST_REPEAT ="M";    // must Repeat
    public static final String PAUSED = "p";   // Paused

    /**
     * Twenty minutes expressed in seconds (1200).
     */
    public static final int MIN_FLAMES_EXECTIME = 20*60;  // Flames calib min execution time
	private boolean   execTimeUpToDate = true;

    public static final String CALBLK_TYPE = "C";
    public static final String OBSBLK_TYPE = "O";
	/**
	 * Transient, so it is not restored by readObject; after deserialization it stays null until
	 * setExecutionTime rebuilds it.
	 */
	private transient  PropertyChangeEvent execTmeEvent= new PropertyChangeEvent(this,"ExecutionTime",null,null);
    /**
     * Status values
     */
    private static final AssocList statusValues_  = new AssocList()
    .add("(P)artiallyDefined", PARTIALLY_DEFINED)
    .add("(D)efined"         , DEFINED)
    .add("(-)Rejected"       , REJECTED)
    .add("(+)Accepted"       , ACCEPTED)
    .add("(Q)ueued"          , QUEUED)
    .add("(I)nitiated"       , INITIATED)
    .add("(S)tarted"         , STARTED)
    .add("(p)aused"          , PAUSED)
    .add("(A)borted"         , ABORTED)
    .add("e(X)ecuted"        , EXECUTED)
    .add("(M)ustRepeat"      , MUST_REPEAT)
    .add("(V)erified"        , VERIFIED)
    .add("(!)Alarm"          , ALARM)
    .add("(C)ompleted"       , COMPLETED)
    .add("(R)eleased"        , RELEASED)
    .add("(K)anceled"        , CANCELED)
    ;


    public static AssocList getStatusValues()
    {
        return statusValues_;
    }

    /**
     * Index order follows the insertion order of statusValues_, not the order of the constants.
     */
    public static String getStatusCode(int index)
    {
        return statusValues_.getValueFromIndex(index);
    }

    public static String getStatusCodeShortDescription(String value)
    {
        return statusValues_.getKeyFromObjectAsString( value);
    }

    public static String getLongStatusValue(String value)
    {
            return statusValues_.getKeyFromObjectAsString( value);
    }

    /*
     * BOB status codes
     */

    public static final AssocList bobStatusValues  = new AssocList()
    .add("VERIFYFAIL",ABORTED)
    .add("STARTED", STARTED )
    .add("PAUSED",PAUSED )
    .add("CONTINUED",STARTED )
    .add("ABORTED",ABORTED )
	.add("MUSTREPEAT",MUST_REPEAT)
    .add("TERMINATED",EXECUTED )
	;


    /*
     * status values
     */

    public static class StatusValue implements Serializable {
        static final long serialVersionUID = 6564143740396077923L;
        public final String internal;
        public final String displayed;

        public StatusValue( String displayed, String internal)
        {
            this.internal  = internal;
            this.displayed = displayed;
        }

        public StatusValue(String label,String internal,   String displayed)
        {
            this.internal  = internal;
            this.displayed = displayed;
        }

    }

    static final long serialVersionUID = 3976534496581525077L;

    /**
     * ObservingRun.  The ObservingRun owns this object and
     * all its children.
     */
    private transient ObservingRun  obsRun_;

    /**
     * Observation comments
     */
    private String                  obsComments_ = "";

    /**
     * ObservationDescription.
     */
    private transient ObservationDescription      obsDesc_;

    /**
     * Standard
     */
    private boolean                 standard_    = false;

    /**
     * Current status.
     */
    private String                  status_      = PARTIALLY_DEFINED;
	/**
	 * marked edited by USG
	 */
	public static final String EDITED_BY_USG ="E";

    /**
     * User comments
     */
    private String                  userComments_ = "";

    /**
     * User priority
     */
    private int                  userPriority_ = 1;

    /**
     * Expected execution time;
     */
    private int                  executionTime_ ;

    private int        copied_rank_  = 0;
    private String     copied_obsMode_ = null;


    /**
     * Listens for changes to the OD.  When it
     * changes, we will in turn fire this object was changed.
     */
    protected transient PropertyChangeListener  eventRedirector_ =
    new BusinessObject.EventForwarder(this);
	/**
	 *  FLAMES flamessetup time in seconds  
	 */
	public static int FLAMES_SETUP =60;  
	/**
	 * Actual execution time in seconds.
	 */
	private int                 execTime_;   // Seconds
	/**
	 * Current exposure time in seconds.
	 */
	private int                 expTime_;   // Seconds

	private PropertyChangeEvent execTimeEvent;
	
    
    /**
     * Parallel to statusValues_ in order, used as longer labels for the same status codes.
     */
    public static final String[] markLabels ={
		"(P)artially defined",
		"(D)efined, after phase II",
		"(-)Rejected, OB verification failed",
		"(+)Accepted OB verified",
		"(Q)ueued for scheduling",
		"(I)nitiated, passed on to VCS",
		"(S)tarted ,after VCS stated execution",
		"(P)aused ,during execution",
		"(A)borted",
		"e(X)ecuted ,all exposures taken",
		"(M)ust repeat",
		"(V)erified, Passed Quality Control",
		"(!)Alarm, QC not passed",
		"(C)ompleted,passed quality control",
		"(R)eleased,data was distributed",		
		"(K)ancelled",
    };



    //----------  ----------  CONSTRUCTOR  ----------  ----------

    /** Restorable constructor.
     */

    CalibrationBlock() {}


/**
 * @param version     IP version
 */

public void convertIPVersion( float version )
{
    // Requires an OD to be set; otherwise NullPointerException.
    obsDesc_.convertIPVersion( version );
}


//----------  ----------  OPERATIONS  ----------  ----------
/** Refresh the templates of the OD, optionally firing a change event.
 */
public void refreshTemplates( boolean fire ) throws IOException {
    refreshTemplates(fire,false);
}
/**
 * @param fire
 * @param display  
 * @throws IOException
 */
public void refreshTemplates( boolean fire,boolean display) throws IOException {
    obsDesc_.refreshTemplates(fire,display);
    if (fire) firePropertyChangeEvent();
}
/**
 * @return    Float 
 */
public float fetchIPVersionFromOd()
{
    // -1 signals that no OD is set to read the version from.
    float version = -1;
    if( getOd() != null )
        version = getOd().getIPVersion();
    return version;
}
/** Mutator
 * @param version    Float 
 */
public void putIPVersionToOd(float version)
{
    if( getOd() != null )
        getOd().setIPVersion( version );
}
/** Retrieve the type of the business object -
 * either 'O' "obhtm.gif" for "ObservationBlock" or
 * 'C' "calblk.gif" for "CalibrationBlock"  ( for BO browser purpose)
 * @return String 
 */
public String getType() {
    return CALBLK_TYPE;
}

/**
 * Intentionally a no-op; getType always reports CALBLK_TYPE.
 */
public void setType(String type) {
    //disable set type
}



    public void setObsRun(ObservingRun obsRun)
    {
        // A block must always belong to a run; several report and OBD methods dereference it
        // without checking.
        if (obsRun == null)
            throw new IllegalArgumentException("ObservingRun cannot be null");

        obsRun_ = obsRun;
        firePropertyChangeEvent();
    }

    public ObservingRun getObsRun()
    {
        return obsRun_;
    }



    public void setObsComments(String obsComments)
    {
        obsComments_ = obsComments;
        firePropertyChangeEvent();
    }

    public String getObsComments()
    {
        return obsComments_;
    }


    public void setOd(ObservationDescription obsDesc)
    {
        // Detach from the previous OD first so its later changes no longer fire events on this
        // block.
        if (obsDesc_ != null)
        {
            obsDesc_.removePropertyChangeListener(eventRedirector_);
        }
        obsDesc_ = obsDesc;
        if (obsDesc_ != null)
        {
            obsDesc_.addPropertyChangeListener(eventRedirector_);
        }
        firePropertyChangeEvent();
    }


    public ObservationDescription getOd()
    {
        return obsDesc_;
    }


    public void setStandard(boolean standard)
    {
        standard_ = standard;
        firePropertyChangeEvent();
    }

    public boolean getStandard()
    {
        return standard_;
    }


public void setStatus(String status)
{
    status_ = status;
    firePropertyChangeEvent();
}

public String getStatus()
{
    return status_;
}


    public void setUserComments(String userComments)
    {
        userComments_ = userComments;
        firePropertyChangeEvent();
    }

    public String getUserComments()
    {
        return userComments_;
    }

    public void setUserPriority(int userPriority )
    {
        userPriority_ = userPriority;
        firePropertyChangeEvent();
    }

    public int getUserPriority()
    {
        return userPriority_;
    }
    public TemplateSignature firstTS ()
    {
        TemplateSignature firstTS_ = null;
        // Throws NullPointerException when no OD is set; returns null only for an OD without
        // signatures.
        TemplateSignature[] ts = getOd().getSignatures();
        if (ts != null && ts.length >0 ) firstTS_ = 
            ts[0];

        return firstTS_;
    }

    public void setExecutionTime(int executionTime)
    {
     stdlog_.debug(">>>>>>>!!!!!!!!!!!! Calling Execution Time"+ executionTime);
        executionTime_= executionTime;
	    // This tests execTimeEvent but assigns and fires execTmeEvent; the two fields differ, and
	    // only execTmeEvent is set here or at construction.
	    if( execTimeEvent== null)
			execTmeEvent= new PropertyChangeEvent(this,"ExecutionTime",null,null);
        firePropertyChangeEvent(execTmeEvent);
    }

	
	
    public int getExecutionTime()
    {
		// Out-of-range values (negative or above 86399, the last second of a day) are overwritten
		// in the field with -86399, so callers see that sentinel from then on rather than the bad
		// value.
		if( executionTime_ <0 || executionTime_ >86399)
			executionTime_= -86399;
        return executionTime_;    	 
    }

	/**
	 * 
	 * @param expTime
	 */
	public void setExposureTime(int  expTime)
	{
		stdlog_.debug("!!!!!!!!!!!!!!! Exposure Time "+expTime);
		expTime_ = expTime;
	}
	
	/**
	 * 
	 * @return
	 */
	public int getExposureTime(){
		
		// Same clamp as the execution time: anything outside 0..86399 seconds is stored back as
		// -86399.
		if( expTime_ <0 || expTime_ >86399)
			expTime_= -86399;

		return expTime_;
	}

/**
 * @param withHeader
 * @param display    for displaying on screen obd purposes
 * @param obId
 * @param creator
 * @return OBD format file
 */
public String toOBD(boolean withHeader,boolean display, long obId,String creator)
{
    String obd          = null;
    TemplateSignature[] sigs = null;

	if(withHeader)
	obd= getOBDHeader(creator)+getOBDBody(obId)+"\n";
	else
	obd= getOBDBody(obId)+"\n";
	
	obd += "\n";

    if (getOd() !=null )
    {
        sigs = getOd().getSignatures();

        // Template sequence numbers start at 2, so the first signature is written with TPL.SEQNO
        // "2".
        for( int i=0; i<sigs.length; i++ )

            obd += toParameterFormat( sigs[i],2+i,display );
    }

	
	return  obd;
}
public String toOBD(boolean withHeader,long obId,String creator) throws IOException
{
    return toOBD(withHeader,false,obId,creator);
}

    protected String  getOBDTemplateHeader(TemplateSignature ts,int seqno)
    {

        StringBuffer buffer = new StringBuffer();
        String mode= ( ts.getMode() == null ) ? "" : ts.getMode();

        buffer.append("# " +ts.getTemplateType() +" template "+ ts.getTemplateName());
        buffer.append("\n");


        buffer.append("TPL.ID    "+"\""+ ts.getTemplateName()+"\"");
        buffer.append("\n");
        buffer.append("TPL.NAME  "+"\""+ ts.getTemplateDesc() +"\"");
        buffer.append("\n");
        buffer.append("TPL.MODE "+"\""+mode+"\"");
        buffer.append("\n");
        buffer.append("TPL.SEQNO "+"\""+seqno+"\"");
        buffer.append("\n");

        return buffer.toString();

    }
	/**
	 * 
	 * @param adm       template parameter
	 * @param display   display on screen obd format 
	 * @param prefix    timestamp
	 * @return
	 */
public String getVIMOSADMParameterValue(Parameter adm,boolean display,String prefix) {
	String ADM_value = adm.getValue();
	// "NODEFAULT" marks an unset ADM value; it is passed through untouched instead of being parsed
	// as a PAF file.
	if (!ADM_value.equals("NODEFAULT"))
	{
		// Rename the ADM paf file after the timestamp and the keyword index
		try {
			PafFile pf= new PafFile(new StringReader(ADM_value));
	
			// The renamed file is "<timestamp>-101-<index>.adm", e.g. a keyword ending in 3 gives
			// "<timestamp>-101-3.adm".
			pf.setKeywordValue("PAF.NAME", prefix+"-101-"+getKeywordIndex(adm.getParameterName())+".adm");
	
			if( !display ) //obd version for submission
				return adm.toOBDParameterString(pf.toFileString());
			else //display version for browsing
				return adm.toDisplayOBDParameterString(pf.toFileString());
		} catch(IOException e) {
			stdlog_.debug("This is not a paf file");
			// When the value cannot be read as a PAF file the raw value is returned unformatted,
			// without the OBD parameter wrapping.
			return ADM_value;
		}
	}
	else
	{
		return ADM_value;
	}
}

static private int getKeywordIndex(String keyword) {
	int pos_st = -1; 
	int pos_end = -1;
	int pos;
	// position of the last digit in the keyword
	for(pos=0; pos < keyword.length(); pos++){
		if(Character.isDigit(keyword.charAt(pos))) {
			pos_end = pos;
		}
	}
	// Takes only the single character at the last digit position, so "INS.ADM12" yields 2. With no
	// digit, pos_end stays -1 and substring(-1,0) throws StringIndexOutOfBoundsException before
	// the parse is reached.
	String name = keyword.substring(pos_end,pos_end+1);
	int number = -1;
	try {
		// The parse can only fail on a non-digit character; in that case -1 is returned.
		number = new Integer(name).intValue();
	} catch (NumberFormatException e) {
	}
	return number;
}

public String toParameterFormat( TemplateSignature ts, int seqno,boolean display  )
    {
        StringBuffer buffer = new StringBuffer();

        buffer.append(getOBDTemplateHeader(ts,seqno));

        Parameter[] param = ts.getParamList();
	    // One timestamp per template, so every ADM file within the same template shares its prefix
	    // and differs only by keyword index.
	    String timestamp= TextUtils.currentISODateTime();

        for (int i=0; i< param.length; i++)
        {
            // This if has no braces and governs the whole following if/else, so fixed parameters
            // are skipped entirely.
            if( !param[i].isFixed())

            if (param[i].getParameterName().indexOf("INS.ADM") != -1 &&
                getOd().getInstrument().equals("VIMOS"))
		        buffer.append( getVIMOSADMParameterValue( param[i], display, timestamp)) ;
            else {
				if(display) /// version for display on screen
					buffer.append( param[i].toDisplayOBDParameterString());
				else // version  for file submission
					buffer.append( param[i].toOBDParameterString());
			}
        }

        buffer.append("\n");
        return buffer.toString();
    }

    /**
     * 
     * @param creator
     * @return   OBD Header with specified creator
     */
	protected String getOBDHeader(String creator)
	{
	
	StringBuffer header = new StringBuffer();
	String creatorName= getName();
	// String.replace returns a new string and the result is discarded here, so creatorName keeps
	// its spaces and tabs; it is also never used in the header.
	creatorName.replace(' ', '-');
	creatorName.replace('\t','-');
	
	String daytime= TextUtils.currentISODateTime();
	
	header.append("PAF.HDR.START;                             # Marks start of header\n")
	.append("PAF.TYPE           \"OB Description\"; # Type of param file\n")
	.append("PAF.ID             \"\"\n")
	.append("PAF.NAME           \"\"\n")
	.append("PAF.DESC           \"\"\n")
	.append("PAF.CRTE.NAME      ")
	.append("\""+creator+"\""+";  # Creator")
	.append("\nPAF.CRTE.DAYTIM    ")
	.append("\""+daytime+"\";")
	.append("      # Creation date")
	.append("\nPAF.LCHG.NAME      \"\";                   # Who did last change")
	.append("\nPAF.LCHG.DAYTIM    \""+daytime+"\";      # Time of last change")
    .append("\nPAF.CHCK.NAME      \"\";                   # Applic checking file")
	.append("\nPAF.CHCK.DAYTIM    \"\";                   # Date of last check")
    .append("\nPAF.CHCK.CHECKSUM  \"\";                   # Param file checksum")
	.append("\nPAF.HDR.END")
	.append("\n")
	.append("\n");

	return header.toString();
	}
/**
 * 
 * @param obId
 * @return OBD Body with customized information
 */
protected String getOBDBody(long obId)
{
    String obname = this.getName();
    String creatorDate = new Date().toString();

	// Spaces and tabs would break the whitespace-separated OBD keyword layout, so they become '-'.
	obname= obname.replace(' ', '-').replace('\t','-');	
	String obdbody = "# Observation Block description follows\n\n";
	obdbody =obdbody+"\nOBS.ID\t\""+ obId+"\"";
	obdbody +="\t# Observation block Id";
	obdbody =obdbody+"\nOBS.NAME\t\""+ obname+"\"";
	obdbody +="\t# Observation block Name";
	// Throws NullPointerException if no ObservingRun has been set; only the part before the first
	// '/' becomes the programme id.
	String progname = this.getObsRun().getName();
	int index = progname.indexOf('/');
	if (index >=0)
	{
	    progname = progname.substring(0,index);
	}
	obdbody +=	"\nOBS.GRP\t      \"0\"";
	obdbody +="\t\t# Unused";
	obdbody +=	"\nOBS.PROG.ID    \""+progname+"\"";
	obdbody +=	"\nOBS.PI-COI.ID  \""+getOwnerId()+"\"";
	obdbody +=	"\nOBS.PI-COI.NAME  \"UNKNOWN\"";
	// Goes through the clamped getter, so an out-of-range time is written as -86399.
	obdbody +=	"\nOBS.EXECTIME  \""+getExecutionTime()+"\"";
	obdbody +=	"\nOBS.OBSERVER  \"UNKNOWN\"";
	
	return obdbody; 
}
/**
 * 
 * @param stream
 * @throws IOException
 */
private void writeObject( ObjectOutputStream stream )
throws IOException
{
    stream.defaultWriteObject();
}
/**
 * 
 * @param stream
 * @throws IOException
 * @throws ClassNotFoundException
 */
private void readObject( ObjectInputStream stream )
throws IOException, ClassNotFoundException
{

    // The forwarder is transient and must be recreated before the default fields are read.
    // obsDesc_ is also transient, so no listener is attached until setOd is called again.
    eventRedirector_    = new BusinessObject.EventForwarder(this);

    stream.defaultReadObject();

}
/**
 * full verify: OD and CB are verified
 * @return verifyString 
 */
public String verify() {
    StringBuffer buffer = new StringBuffer();

    buffer.append( super.verify() );

    if( getOd() == null)
        buffer.append("You have not defined an Observation Description.\n");
    else 
        buffer.append( getOd().verify());
    return buffer.toString();
}
public String verifyBO()
{
    return super.verify();
}
    /**
     * @return String used by resources 
     */
public String[][] getResources() {
    return new String[0][];
}
/**
 * @param   eventNo     Bob status event 
 * @return status code, or "?" if the event is unknown
 */
public static String convertBobEventToStatus(String eventNo)
{
    // Several BOB events share one status: CONTINUED maps to STARTED, VERIFYFAIL to ABORTED.
    String temp = (String) bobStatusValues.valueFor(eventNo);
    if( temp != null)
        return temp;
    else
        return "?";
}


/**
 * @return   String the display name of class 
 */
public static String getDisplayName()
{
    return "CalBlock";
}
/**
 * @return   String the suffix of class 
 */
public static String getSuffix() {
    return "cb";
}
/** Get the children.  Includes the OD.
 * @return BusinessObject[]  the temporal children array 
 */
public BusinessObject[] getBusObjChildren()
{
    return  (getOd() !=  null) ?
        new BusinessObject[] { getOd() } : new BusinessObject[0];
}
/**
 * A deep-copy.  Also copy the contained ODs.
 */
public BusinessObject deepCopy() {
    CalibrationBlock copy  = (CalibrationBlock)copy();
    ObservationDescription copyOd  = null;
    ObservationDescription od=  null;

    if (getOd() != null)
    {
         // setOd attaches the copy's own forwarder to the new OD, so its changes fire on the copy.
         copy.setOd ((ObservationDescription) getOd().deepCopy());

    }
    return copy;
}
/**
 * A shallow-copy. Includes resetting the event redirector.
 * The status is set to partially defined 
 */
public BusinessObject copy() {
    // The shallow copy would otherwise share this object's forwarder, sending OD events to the
    // original; a new one bound to the copy is installed.
    CalibrationBlock copy  = (CalibrationBlock)super.copy();

    copy.eventRedirector_ = new BusinessObject.EventForwarder(copy);
	// Copies always start over as partially defined, whatever the source status.
	copy.setStatus(PARTIALLY_DEFINED);
    return copy;
}


    /*
     * determine if this is a FLAMES calibrationSetup
     */
    public boolean isFlames() {
        // Throws NullPointerException when no OD is set.
        if( getOd().getInstrument().equals("FLAMES"))
            return true;
        return false;
    }


public Object accept(BusinessVisitor busvis,Object o){
    return busvis.visit(this,o);
}
	public String toReport(long obId)
	{
		StringBuffer buf= new StringBuffer();
		
		// An id of 0 is treated as "no id" and left out of the report.
		if( obId != 0 )
		buf.append(getName()+" (OB Id="+obId+") ");
		else
		{
			buf.append(getName());
			buf.append(" ");
		}
		buf.append(getObsRun().getName()+"\n");

		String user_comment= getUserComments();
		if( user_comment != null && user_comment.length() >0 )
		{
			buf.append("User Com. : ");
			// User comments are wrapped at 60 characters, continuation lines indented to align
			// under the first.
			String parts[]= TextUtils.splitString(user_comment,60);
			for( int i=0; i< parts.length; i++ )
			{
				if( i!=0 )buf.append("            ");
				buf.append(parts[i]+"\n");
			}
		} 
		
		buf.append("\n");

		// Without an OD the ObsDesc part is left out.
		if (obsDesc_ != null)
		{
			buf.append("ObsDesc: "+obsDesc_.getName()+"\n");

			TemplateSignature[] tsList= obsDesc_.getSignatures();
			for(int i=0; i< tsList.length; i++ )
			{
				
				buf.append(tsList[i].toReportString());
				buf.append("\n");
			
			}
		}
		buf.append("\n");
		
		buf.append("=====================================================\n");
		return buf.toString();
	     
	}
	
	/*
	* Method to determine if the execution time of the calibration setup
	* is to be recalculated
	*/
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
     * Sets the instrumentComments attribute of the CalibrationBlock object
     *
     * @param  instrumentComments  The new instrumentComments value
     */
    public void setInstrumentComments( String instrumentComments ) {
        this.instrumentComments = instrumentComments;
        firePropertyChangeEvent();
    }
    /**
     * Gets the instrumentComments attribute of the CalibrationBlock object
     *
     * @return    The instrumentComments value
     */
    public String getInstrumentComments() {
        return instrumentComments;
    }
    public boolean equals(CalibrationBlock obj){


        // Every other compared field must be non-null in both blocks; instrumentComments starts as
        // null and may be null in either. This overloads rather than overrides Object.equals.
        if(this.instrumentComments == null ? obj.getInstrumentComments() != null
                : !this.instrumentComments.equals(obj.getInstrumentComments()))return false;
        if(this.obsComments_.compareTo(obj.getObsComments()) != 0)return false;
        if(this.userComments_.compareTo(obj.getUserComments()) != 0)return false;
        if(this.userPriority_ != obj.getUserPriority())return false;
        if(this.status_.compareTo(obj.getStatus()) != 0) return false;
        if(this.getOd() == null ? obj.getOd() != null : !this.getOd().equals(obj.getOd())) return false;
        return true;

    }
}
