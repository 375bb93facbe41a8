package org.renvivel.ohs.dfs;

import java.beans.PropertyChangeListener;

import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.instruments.ModeChangeOverhead;
import org.renvivel.ohs.instruments.TemplateSignature;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;

/**
 * This class represents the information pertaining to a calibration block as
 * the model in the Model-View-Controller paradigm.
 * <p> 
 * A calibration block consists of an observation description and associated 
 * observation run. It might convey information from the user as 
 * <tt>userComments</tt> and <tt>userPriority</tt> to aid a human operator 
 * carrying out scheduling and visualisation. Technical information
 * of the observation is captured in the observation description.
 * The following status values are defined:
 * <dl>
 *	<menu>
 *	<dt> (P)artiallyDefined </dt>
 *	<dt> (D)efined </dt>
 *	<dt> (-)Rejected </dt>
 *	<dt> (+)Accepted </dt>
 *	<dt> (Q)ueued </dt>
 *	<dt> (I)nitiated </dt>
 *	<dt> (S)tarted </dt>
 *	<dt> (p)aused </dt>
 *	<dt> (A)borted </dt>
 *	<dt> e(X)ecuted </dt>
 *	<dt> (M)ustRepeat </dt>
 *	<dt> (V)erified </dt>
 *	<dt> (!)Alarm </dt>
 *	<dt> (C)ompleted </dt>
 *	<dt> (R)eleased </dt>
 *	<dt> (K)anceled </dt>
 *	</menu>
 * </dl>
 */
public class CalibrationBlock extends BusinessObject {
    /**
     * Possible (internal) values for calibration block status (see introduction). 
     */
    public static final String PARTIALLY_DEFINED = "P";
    public static final String DEFINED          = "D";
    public static final String REJECTED         = "-";
    public static final String ACCEPTED         = "+";
    public static final String QUEUED           = "Q";
    public static final String INITIATED        = "I";
    public static final String STARTED          = "S";
    public static final String ABORTED          = "A";
    public static final String EXECUTED         = "X";
    public static final String MUST_REPEAT      = "M";
    public static final String VERIFIED         = "V";
    public static final String ALARM            = "!";
    public static final String COMPLETED        = "C";
    public static final String RELEASED         = "R";
    public static final String CANCELED         = "K";
    /**
     * Differs from PARTIALLY_DEFINED only by case, so status comparisons must stay case-sensitive.
     */
    public static final String PAUSED           = "p";

    /**
     * Type may also be OBSBLK_TYPE.
     */
    public static final String CALBLK_TYPE = "C";
    /**
     * Type may also be CALBLK_TYPE.
     */
    public static final String OBSBLK_TYPE = "O";

    
    /**
     * List of values and their preformatted descriptions for the status
     * which the object can assume. A status can have any of the following
     * values: <tt>PartiallyDefined, Defined, -Rejected, +Accepted, Queued,
     * Initiated, Started, paused, Aborted, Executed, MustRepeat, Verified, 
     * !Alarm, Completed, Released, Canceled</tt>.
     * Preformatted means that it can readily be used in GUI elements. Format of
     * description is: "(X)Description" where X is the letter or symbol of the
     * internal value. */
    private static final org.renvivel.ohs.utilities.AssocList statusValues_ = new org.renvivel.ohs.utilities.AssocList()
                    .add("(P)artiallyDefined",  PARTIALLY_DEFINED)
                    .add("(D)efined",           DEFINED)
                    .add("(-)Rejected",         REJECTED)
                    .add("(+)Accepted",         ACCEPTED)
                    .add("(Q)ueued",            QUEUED)
                    .add("(I)nitiated",         INITIATED)
                    .add("(S)tarted",           STARTED)
                    .add("(p)aused",            "p")
                    .add("(A)borted",           ABORTED)
                    .add("e(X)ecuted",          EXECUTED)
                    .add("(M)ustRepeat",        MUST_REPEAT)
                    .add("(V)erified",          VERIFIED)
                    .add("(!)Alarm",            ALARM)
                    .add("(C)ompleted",         COMPLETED)
                    .add("(R)eleased",         RELEASED)
                    .add("(K)anceled",          CANCELED);
                    
	public static class StatusValue implements java.io.Serializable {
		static final long serialVersionUID = 6564143740396077923L;
		public final String internal;
		public final String displayed;
		
		/**
		 * The argument order is displayed, then internal, the reverse of the field order.
		 */
		public StatusValue(String displayed, String internal){
			this.internal = internal;
			this.displayed = displayed;
		}

		/**
		 * The key argument is not stored.
		 */
		public StatusValue(String key, String internal, String displayed){
			this.internal = internal;
			this.displayed = displayed;
		}
	}

	/**
	 * Returns the shared static list, not a copy.
	 */
	public static org.renvivel.ohs.utilities.AssocList getStatusValues() {
		return statusValues_;
	}
                    
    /**
     * List of values and their preformatted descriptions for status changed 
     * bob events. See {@linkplain #convertBobEventToStatus(String)}.
     */
    public static final org.renvivel.ohs.utilities.AssocList bobStatusValues = new org.renvivel.ohs.utilities.AssocList()
                .add("VERIFYFAIL",  ABORTED)
                .add("STARTED",     STARTED)
                .add("PAUSED",      "p")
                .add("CONTINUED",   STARTED)
                .add("ABORTED",     ABORTED)
                .add("MUSTREPEAT",  MUST_REPEAT)
                .add("TERMINATED",  EXECUTED);

    /**
     * Changing this makes previously serialized blocks unreadable.
     */
    static final long serialVersionUID = 3976534496581525077L;

    
    /** Contains the observation run of the calibration block. */
    private transient ObservingRun      obsRun_;
    /** Contains comments relevant to the observation. This is in contrast
        to userComments, which contain information from the user for a
        human operator. */
    private String                      obsComments_           = "";
    /** Contains the observation description (mostly technical info) of the calibration block. */
    private transient ObservationDescription  obsDesc_; 
    /** If this flag is set to <tt>true</tt> the block is 'standard'. */
    private boolean                     standard_              = false;
    /** Status of calibration block, see main class description for possible values. */
    private String                      status_                = PARTIALLY_DEFINED;
    /** Specifies which instrument package version has to be used. */
    private String                      ipVersion_             = "";
    /** User's remark to communicate any information to human operator. This 
     *  has to be distinguished - content and use - from obsComment. */
    private String                      userComments_          = "";
    /** User's priority. */
    private int                         userPriority_          = 1;
    /** Contains the planned execution time of this observation. */
    private int                         executionTime_;

    /** Copied rank and observation mode of this block. */
    private int                         copied_rank_;
    private String                      copied_obsMode_;

    /**
     * This event listener redirects events from the observation description
     * to registered listeners of this class.
     */
    protected transient PropertyChangeListener
                        eventRedirector_ = new BusinessObject.EventForwarder(this);


    /**
     * Creates an empty calibration block.
     */
    CalibrationBlock() {
    }
    
	public String getIPVersion() {
		return ipVersion_;
	}

    /**
     * Sets the instrument package version from the instrument of the
     * observation description, if there is one.
     */
	public void setIPVersion() {
		// Without an observation description the previous version is kept. Unlike the explicit
		// setter, no property change event is fired.
		ObservationDescription od = getOd();
		if (od != null)
			ipVersion_ = InstrumentList.getInstrument(od.getInstrument()).getVersion();
	}
    
    /**
     * Sets the instrument package version explicitly.
     */
    public void setIPVersion(String ipVersion) {
		ipVersion_ = ipVersion;
        firePropertyChangeEvent();
    }

    public String getType() {
        return CALBLK_TYPE;
    }
    /**
     * The type is fixed by the class; the argument is ignored.
     */
    public void setType(String type) {
    }

    public void setObsRun(ObservingRun obsRun) {
        // Unlike the other setters, null is rejected here.
        if (obsRun == null) throw new IllegalArgumentException("ObservingRun cannot be null");
        obsRun_ = obsRun;
        firePropertyChangeEvent();
    }
    public ObservingRun getObsRun() {
        return obsRun_;
    }

    public void setObsComments(String obsComments) {
        obsComments_ = obsComments;
        firePropertyChangeEvent();
    }
    public String getObsComments() {
        return obsComments_;
    }

    public void setOd(ObservationDescription obsDesc) {
        // Detach from the old description first. Otherwise its events would still reach this
        // block's listeners after it is replaced.
        if (obsDesc_ != null)
			obsDesc_.removePropertyChangeListener(eventRedirector_);

        obsDesc_ = obsDesc;

        // Passing null clears the description and leaves nothing registered.
        if (obsDesc_ != null)
            obsDesc_.addPropertyChangeListener(eventRedirector_);

        firePropertyChangeEvent();
    }
    public ObservationDescription getOd() {
        return obsDesc_;
    }

    public void setStandard(boolean standard) {
        standard_ = standard;
        firePropertyChangeEvent();
    }
    public boolean getStandard() {
        return standard_;
    }

    public void setStatus(String status) {
        status_ = status;
        firePropertyChangeEvent();
    }
    public String getStatus() {
        return status_;
    }

    public void setUserComments(String userComments) {
        userComments_ = userComments;
        firePropertyChangeEvent();
    }
    public String getUserComments() {
        return userComments_;
    }

    public void setUserPriority(int userPriority) {
        userPriority_ = userPriority;
        firePropertyChangeEvent();
    }
    public int getUserPriority() {
        return userPriority_;
    }

    /** Sets the planned OB execution time. */
    public void setExecutionTime(int time) {
        executionTime_ = time;
        firePropertyChangeEvent();
    }
    /** Returns the planned OB execution time. */
    public int getExecutionTime() {
        return executionTime_;
    }

    /**
     * Get the obsDesc in the form required to create an OBD file.
     *
     * This includes adding the template parameters of the Obs Desc.
     */
    public String toOBDFormat(boolean includeHdr, boolean includeInternalTemplateCalls) {
    	String newStr = null;
    	if (includeHdr)
    		newStr = getObdHeader()+getObdBody();
    	else {
    		newStr = getObdBody();
    	}
        newStr += "\n";
        newStr += "\n";

		// Without an observation description the result is only the header (if requested), the
		// body and two newlines.
		if (getOd() != null) {
			// Get list of templates used for this OB; the cb id is converted
			// to its table id.
			TemplateSignature[] signs = getOd().getSignatures();
			// Template parameters are numbered from 2: the first signature gets 2, the third gets
			// 4.
			for (int i=0; i<signs.length; i++)
                newStr +=
                        signs[i].toParameterFormat(i+2, null, includeInternalTemplateCalls, Config.getCfg().uniqueToTableId(getId()));
		}
		
    	return newStr;
    }

    /**
     * Format ready for writing to OBD file.
     */
    public String toOBDFormat(boolean includeHdr) {
        return toOBDFormat(includeHdr, false);
    }

    /**
     * Builds the PAF header of the OBD file.
     */
    protected String getObdHeader() {
        String newStr = "";
        // Blanks are not allowed in the ASCII IDs
        String name = getName().replace(' ', '-').replace('\t', '-');
        String date = org.renvivel.ohs.utilities.TextUtils.currentISODateTime();


        newStr += "PAF.HDR.START;                             # Marks start of header\n";
        newStr += "PAF.TYPE           \"OB Description\"; # Type of param file\n";
        newStr += "PAF.ID             \"\"\n";
        newStr += "PAF.NAME           \"\"\n";
        newStr += "PAF.DESC           \"\"\n";
        newStr += "PAF.CRTE.NAME      \"" + org.renvivel.ohs.apps.OHSApplication.getShortDesc() + "\";  # Creator";
        newStr += "\nPAF.CRTE.DAYTIM    \"" + date + "\";  \t# Creation date";
        newStr += "\nPAF.LCHG.NAME      \"\";                   # Who did last change";
        newStr += "\nPAF.LCHG.DAYTIM    \"" + date + "\";  \t# Time of last change";
        newStr += "\nPAF.CHCK.NAME      \"\";                   # Applic checking file";
        newStr += "\nPAF.CHCK.DAYTIM    \"\";                   # Date of last check";
        newStr += "\nPAF.CHCK.CHECKSUM  \"\";                   # Param file checksum";
        newStr += "\nPAF.HDR.END"; 
        newStr += "\n";
        newStr += "\n";
    
        return newStr;
    }

    /**
     * get the OB details.
     */
    protected String getObdBody() {
        String newStr = "";

        // Blanks are not allowed in the ASCII IDs
        String name = getName().replace(' ', '-').replace('\t', '-');
        String date = (new java.util.Date()).toString();

        newStr += "# Observation Block description follows\n";
        newStr += "\n";

        long obsid;

        // A block stored in the database uses its database id as is. Otherwise a nonzero database
        // id is converted to its table id, and 0 falls back to the local id.
        if (ObjectManager.getObjectManager().lookup(getId()).getMedia().equals(Media.DBASE)) {
            obsid = this.getDbaseId();
        } else {
            obsid = (this.getDbaseId() != 0 ? Config.getCfg().uniqueToTableId(this.getDbaseId()) : this.getId());
        }
        newStr += "\nOBS.ID\t\"" + obsid + "\"\t# Observation block Id";
        newStr += "\nOBS.NAME\t\"" + name + "\"\t# Observation block Name";
            
		// Obs program Id = prog id before '/'
        String prog = getObsRun().getName();
		// Only the part before the first '/' is used: "ABC/2" gives "ABC". A name without '/' is
		// used whole.
		int sepPos = prog.indexOf('/');
		if (sepPos >= 0) {
			prog = prog.substring(0, sepPos);
		}
				
        newStr += "\nOBS.GRP\t      \"0\"\t\t# Unused";
        newStr += "\nOBS.PROG.ID    \"" + prog + "\"";
        newStr += "\nOBS.PI-COI.ID  \"" + getOwnerId() + "\"";
        newStr += "\nOBS.PI-COI.NAME  \"UNKNOWN\"";
        newStr += "\nOBS.OBSERVER  \"UNKNOWN\"";
        return newStr;
    }

    /**
     * Java serialization calls this function to serialize objects.
     */
    private void writeObject(java.io.ObjectOutputStream out) throws java.io.IOException {
        // store the instrument package version together with the object
        setIPVersion();
        // Transient fields (observing run, observation description, event forwarder) are not
        // written. After reading they are null until set again.
        out.defaultWriteObject();
    }

    /**
     * Java serialization calls this function when reading the object.
     * Regard this function as a second constructor.
     */
    private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
        // The field initializer does not run when an object is deserialized, so the transient
        // forwarder must be rebuilt here. Without it, setOd would register a null listener and
        // events from the description would not be forwarded.
        eventRedirector_ = new BusinessObject.EventForwarder(this);
        in.defaultReadObject();
    }

    /**
     * Check correctness and internal consistency or data.
     * Calls also the obsDesc verify method.
     * Returns an empty String or an error message if
     * the verify failed.
     */
    public String verify() {
        // An empty result means both this block and its description passed.
        StringBuffer buffy = new StringBuffer();
		
        // generic checks
     	buffy.append(super.verify());
		
		// check the observation description
        if(getOd()==null)
			buffy.append("You have not defined an Observation Description.\n");
		else
            buffy.append(getOd().verify());

		return buffy.toString();
    }

    /**
     * Returns the resources of this object; a calibration block has none.
     */
    public String[][] getResources() {
        return new String[0][0];
    }

    /**
     * Converts the obs block event as used in bob to an internal datamodel format.
     * @param eventName is the event messages as used in bob.
     * @returns the internal obs block event.
     */
    public static String convertBobEventToStatus(String eventName) {
        // Several events map to the same status (CONTINUED and STARTED both give STARTED), so the
        // mapping cannot be inverted. An unknown event gives "?", which is not one of the status
        // values.
        String retValue = (String) bobStatusValues.valueFor(eventName);
        if(retValue != null)
            return retValue;
        // otherwise
        return "?";
    }


    public static String getDisplayName() {
        return "CalBlock";
    }

    public static String getSuffix() {
        return "cb";
    }

    /**
     * Only the observation description is a child; the observing run is not.
     */
    public BusinessObject[] getBusObjChildren(){
        BusinessObject bo[];
        if( getOd() != null) {
            bo = new BusinessObject[1];
            bo[0] = getOd();
            return bo;
        }
        return new BusinessObject[0];
    }

	public BusinessObject deepCopy(){
		CalibrationBlock result = null;

		// The description is then replaced by a deep copy, and setOd moves the copy's forwarder
		// registration onto it.
		result = (CalibrationBlock)copy();
		if( getOd() != null) {
			result.setOd( (ObservationDescription)getOd().deepCopy() );
		}
		
		return result;
	}
    
	public BusinessObject copy(){
		CalibrationBlock newBo = (CalibrationBlock)super.copy();
        // The copy needs its own forwarder. Reusing the source's forwarder would send the copy's
        // description events to the source block's listeners.
        newBo.eventRedirector_ = new BusinessObject.EventForwarder(newBo);
        // A copy always starts as partially defined, whatever the status of the source.
        newBo.setStatus(CalibrationBlock.PARTIALLY_DEFINED);
		return newBo;
	}

    /** Compute the total exposure time of object */
	public float getExpTime() {
		float eTime = 0;
		// Requires an observation description; gives 0 when it has no templates.
		TemplateSignature[] signs = obsDesc_.getSignatures();

		for (int i = 0; i < signs.length; i++) {
			eTime += signs[i].getExpTime();
		}
		return eTime;
	}

	/** Compute the total execution time of observation block, including
	 *  the overheads of changing templates and processing modes.
	 */
	public float getExecTime() {
		float execTime=0;
		int procExec = 0;
		int newTemp=0;
		TemplateSignature prevTemplate = null;
		// Each template adds its execution time plus the processing mode and template change
		// overheads relative to the previous template; the first is compared against null. For
		// example, templates of 100 and 200, with a template change of 30 and no mode change
		// between them, contribute 100 + (200 + 30 + 0) = 330 on top of the first template's own
		// overheads.
		TemplateSignature[] signs = obsDesc_.getSignatures();
		
		for(int i=0; i<signs.length; i++){
			// overhead of changing the processing mode
			procExec = ModeChangeOverhead.procModeChangeTime(prevTemplate, signs[i]);

			// overhead of changing the template
			newTemp = ModeChangeOverhead.templateChangeTime(prevTemplate, signs[i]);

			execTime += signs[i].getExecTime() + newTemp + procExec;
			prevTemplate = signs[i];
		}
		
		return execTime;
	}

    /**
     * Calls <tt>visitor's</tt> {@link BusinessVisitor#visit(CalibrationBlock, Object) visit} method.
     *
     * @param visitor is visitor visiting this object.
     * @return the result of visitor's visit method.
     */
    public Object accept(BusinessVisitor visitor, Object toReplace) {
        return visitor.visit(this, toReplace);
    }

	/** Overwrites BusinessObject.toReportString. */
	public String toReportString(){
		// Requires both an observing run and an observation description. User comments are split
		// into 60-character lines, and continuation lines are indented 12 spaces to align under
		// "User Com. : ".
		StringBuffer buffy = new StringBuffer();

        	buffy.append(getName());
		buffy.append(" ");
    		buffy.append(getObsRun().getName() + "\n");

		String openUser = getUserComments();
        	if (openUser != null && openUser.length() > 0) {
			buffy.append("User Com. : ");
            		String[] texty = org.renvivel.ohs.utilities.TextUtils.splitString(openUser, 60);
            		for (int j=0; j<texty.length;j++) {
				if (j!=0)
					buffy.append("            ");
            			buffy.append(texty[j] + "\n");
			}
		}
		
		buffy.append("\n");
		if (obsDesc_ != null) {
			buffy.append("ObsDesc: " + obsDesc_.getName() + "\n");
			TemplateSignature[] signs = obsDesc_.getSignatures();
			for (int i = 0; i < signs.length; i++) {
				buffy.append(signs[i].toReportString());
				buffy.append("\n");
			}
		}
		buffy.append("\n=====================================================\n");
		return buffy.toString();
	}
}
