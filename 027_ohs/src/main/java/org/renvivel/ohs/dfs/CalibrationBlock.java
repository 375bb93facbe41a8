package org.renvivel.ohs.dfs;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StringReader;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.AssocList;
import org.renvivel.ohs.core.utilities.PafFile;
import org.renvivel.ohs.core.utilities.TextUtils;
import org.renvivel.ohs.instruments.ModeChangeOverhead;
import org.renvivel.ohs.instruments.Parameter;
import org.renvivel.ohs.instruments.TemplateSignature;

/**
 * A calibration block: one observation description plus status code, comments, priority and
 * execution and exposure times. Setters fire a property change event so listeners see the edit;
 * setExposureTime is the exception and notifies no one.
 */
public class CalibrationBlock extends BusinessObject {

	private static Logger stdlog_ = Logger.getLogger(CalibrationBlock.class);
	private String instrumentComments; // Did something go wrong during the
									   // execution or queueing of this OB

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
	
	public static final int MIN_FLAMES_EXECTIME = 1200;
	
	public static final String CALBLK_TYPE = "C"; // OB type is cal blk

	
	// boolean to indicate if the execution time of this OB was 
	// calculated is up to date 
	private boolean execTimeUpToDate = true;

	// the following value is return by getType() if  we realy an OB 
	public static final String OBSBLK_TYPE = "O"; // OB type is observing Block

	
  private transient PropertyChangeEvent execTmeEvent = new PropertyChangeEvent(
			this, "ExecutionTime", null, null);
    /**
     * Keys are the display labels and values the one-letter status codes. Lookups by index follow
     * the entries of this list, so reordering the add calls changes which code an index yields.
     */
    private static final AssocList<String,String>  statusValues_ = new AssocList<String, String>().add("(P)artiallyDefined", PARTIALLY_DEFINED).
                                                                                                add("(D)efined", DEFINED).
                                                                                                add("(-)Rejected", REJECTED).
                                                                                                add("(+)Accepted", ACCEPTED).
                                                                                                add("(Q)ueued", QUEUED).
                                                                                                add("(I)nitiated", INITIATED).
                                                                                                add("(S)tarted", STARTED).
                                                                                                add("(p)aused", PAUSED).
                                                                                                add("(A)borted", ABORTED).
                                                                                                add("e(X)ecuted", EXECUTED).
                                                                                                add("(M)ustRepeat", MUST_REPEAT).
                                                                                                add("(V)erified", VERIFIED).
                                                                                                add("(!)Alarm", ALARM).
                                                                                                add("(C)ompleted", COMPLETED).
                                                                                                add("(R)eleased", RELEASED).
                                                                                                add("(K)anceled", CANCELED);

public static AssocList getStatusValues() {
        return statusValues_;
    }
public static String getStatusCode(int index) {
    return statusValues_.get(index);
    }

    /**
     * Returns the label for a code, e.g. "D" gives "(D)efined"; null if the code is not in
     * statusValues_.
     */
    public static String getStatusCodeShortDescription(String statusCode) {
        return statusValues_.getKey(statusCode);
    }
    // returns the long status value as needed in the OT
    public static String getLongStatusValue(String statusCode) {
            return statusValues_.getKey(statusCode);
    }

    /** The status values as label and code pairs, in the order of statusValues_. */
    public static final StatusValue[] statusValues = toStatusValues(statusValues_);

    private static StatusValue[] toStatusValues(AssocList<String,String> list) {
        StatusValue[] values = new StatusValue[list.size()];
        int i = 0;
        for (java.util.Map.Entry<String,String> e : list.entrySet()) {
            values[i++] = new StatusValue(e.getKey(), e.getValue());
        }
        return values;
    }

	// This converts a bob event to a status in the OT
    public final static AssocList<String,String> bobStatusValues = new AssocList<String,String>(false) 
 	.add("VERIFYFAIL", ABORTED)
 	.add("STARTED", STARTED)
 	.add("PAUSED", PAUSED)
 	.add("CONTINUED", STARTED)
 	.add("ABORTED", ABORTED)
 	.add("MUSTREPEAT", MUST_REPEAT)
 	.add("TERMINATED", EXECUTED);
 
 	static final long serialVersionUID = 3976534496581525077L;

	/**
	 * Transient, so it is not serialised; after reading it stays null until setObsRun is called.
	 */
	private transient ObservingRun obsRun_;

	private String obsComments_ = "";

	/**
	 * Transient like obsRun_; after reading, every method that dereferences getOd() needs setOd to
	 * have been called first.
	 */
	private transient ObservationDescription obsDesc_;

	private boolean standard_ = false;

	private String status_ = PARTIALLY_DEFINED;

	public final static String EDITED_BY_USG = "E";

	private String userComments_ = "";

	private int userPriority_ = 1;
	
	private int executionTime_;

	/**
	 * Transient; readObject and copy() build a fresh forwarder so it never stays null or points at
	 * another block.
	 */
	protected transient PropertyChangeListener eventRedirector_ = new EventForwarder(
			this);
	
	public static int FLAMES_SETUP = 60;
	
	private int expTime_;

	private PropertyChangeEvent execTimeEvent;
	
	public final static String markLabels[] = { "(P)artially defined",
			"(D)efined, after phase II", "(-)Rejected, OB verification failed",
			"(+)Accepted OB verified", "(Q)ueued for scheduling",
			"(I)nitiated, passed on to VCS",
			"(S)tarted ,after VCS stated execution",
			"(P)aused ,during execution", "(A)borted",
			"e(X)ecuted ,all exposures taken", "(M)ust repeat",
			"(V)erified, Passed Quality Control", "(!)Alarm, QC not passed",
			"(C)ompleted,passed quality control", "(R)eleased,data was distributed", "(K)ancelled"};

  	CalibrationBlock() {
	}
  	
  	public void convertIPVersion(float ipv) {
  		obsDesc_.convertIPVersion(ipv);
  	}

	public void refreshTemplates(final boolean firePropChangeEvent)
			throws java.io.IOException {
       refreshTemplates(firePropChangeEvent,false);
      
	}
    public void refreshTemplates(final boolean firePropChangeEvent, boolean fullRefresh)
			throws java.io.IOException {
       obsDesc_.refreshTemplates(firePropChangeEvent, fullRefresh);
        if(firePropChangeEvent) firePropertyChangeEvent();
	}
	/**
	 * Returns -1 when no observation description is set.
	 */
	public float fetchIPVersionFromOd(){
		float rc = -1f;
		if (getOd() != null ) {
			rc = getOd().getIPVersion();
		}
		return rc;
	}
	public void putIPVersionToOd(float version){
		if (getOd() != null ) {
			 getOd().setIPVersion(version);
		}
	}
    /**
     * 
     * 
     * @return a string parameter declaring the calibration block:
     * 
     */
    public String getType() {
        return CALBLK_TYPE;
    }

    
    // Empty for calibration Block
    public void setType(String x) {
    }
	
	/**
	 * A null run is rejected before anything is stored or any event is fired.
	 */
	public void setObsRun(ObservingRun newValue) {
		if (newValue == null) {
			throw new IllegalArgumentException("ObservingRun cannot be null");
		} else {
			this.obsRun_ = newValue;
		}
		firePropertyChangeEvent();
	}

	public ObservingRun getObsRun() {
		return obsRun_;
	}

	public void setObsComments(String newValue) {
		obsComments_ = newValue;
		firePropertyChangeEvent();
	}

	public String getObsComments() {
		if (obsComments_ == null) {
			return "";
		}
		return obsComments_;
	}

	/**
	 * The forwarder is moved from the old description to the new one, so only the current
	 * description's events reach this block's listeners. Null is allowed and leaves nothing
	 * registered.
	 */
	public void setOd(ObservationDescription newValue) {
		// deregister any references
		if (obsDesc_ != null) {
			obsDesc_.removePropertyChangeListener(eventRedirector_);
		}
		obsDesc_ = newValue;
		if (obsDesc_ != null) {
			obsDesc_.addPropertyChangeListener(eventRedirector_);
		}
		firePropertyChangeEvent();
	}

	public ObservationDescription getOd() {
		return obsDesc_;
	}

   public void setStandard(boolean newValue){
   	standard_ = newValue;
   	firePropertyChangeEvent();
   }
   public boolean getStandard() { 
   	return standard_;
   }

   public void setStatus(String newValue) {
   	status_ = newValue;
   	firePropertyChangeEvent();
   }
   public String getStatus() { 
   	if (status_ == null) {
   		return "";
   	}
   	return status_;
   }

   public void setUserComments(String newValue) {
   	userComments_ = newValue;
   	firePropertyChangeEvent();
   }

	public String getUserComments() {
		if (userComments_ == null) {
			return "";
		}
		return userComments_;
	}

	public void setUserPriority(int newValue) {
		userPriority_ = newValue;
		firePropertyChangeEvent();
	}

	public int getUserPriority() {
		return userPriority_;
	}


	// returns the firstTemplateSignature
	public TemplateSignature firstTS() {
		// Requires an observation description; returns null when it has no signatures.
		TemplateSignature tsfs[] = getOd().getSignatures();
        if ((tsfs != null) && (tsfs.length > 0)) return tsfs[0];
		else return null;
	}
	
	public void setExecutionTime(int newValue) {
		stdlog_.debug(">>>>>>>!!!!!!!!!!!! Calling Execution Time" + newValue);
		this.executionTime_ = newValue;
		if (execTimeEvent == null) {
			execTmeEvent = new PropertyChangeEvent(this, "ExecutionTime", null, null);
		}
		firePropertyChangeEvent(execTmeEvent);
	}

	/**
	 * Any value outside 0..86399 inclusive (86400 - 1) is replaced by -86399 and stored back, so
	 * the getter can change state. For example, 90000 and -5 both read as -86399.
	 */
	public int getExecutionTime() {
		if ( (this.executionTime_ < 0) || (this.executionTime_ > 86399) ) {
			this.executionTime_ = -86399;
		}
	
		return this.executionTime_;
	}
	public void setExposureTime(int newValue) {
		stdlog_.debug("!!!!!!!!!!!!!!! Exposure Time " + newValue);
		this.expTime_= newValue;
		}

	/**
	 * Same range rule as getExecutionTime, applied to the exposure time.
	 */
	public int getExposureTime() {
			if ( (this.expTime_ < 0) || (this.expTime_ > 86399) ) {
				this.expTime_ = -86399;
			}
		
			return this.expTime_;
		}	
		

	/**
	 * Text is the optional PAF header, then the body, two newlines, then one block per template
	 * signature. The first template gets seqno 2, the second 3, and so on.
	 */
	public String toOBD(boolean addHeader, boolean display, long id, String desc) {

		String text = null;
		if (addHeader) {
			text = getOBDHeader(desc) + getOBDBody(id);
		} else {
			text = getOBDBody(id);
		}
		text += "\n";
		text += "\n";
		if (getOd() != null) {
			TemplateSignature tss[] = getOd().getSignatures();
			for (int j = 0; j < tss.length; j++) {
				text += toParameterFormat(tss[j], j + 2,display);
			}
		}
		return text;
	}

	/**
	 * The OBD text the older tools write: this application as creator, and as OBS.ID a database
	 * block's id as stored, else the table id of its database id (its own id when it has none).
	 */
	public String toOBDFormat(boolean addHeader) {
		return toOBDFormat(addHeader, false);
	}

	/**
	 * The OBD text without its header, as the older tools save and send it.
	 */
	public String toOBDFormat() {
		return toOBDFormat(false);
	}

	/**
	 * As toOBDFormat(boolean), the parameters in their display form when display is set.
	 */
	public String toOBDFormat(boolean addHeader, boolean display) {
		long id;
		if (org.renvivel.ohs.persistence.ObjectManager.getObjectManager().lookup(getId()).getMedia()
				.equals(org.renvivel.ohs.persistence.Media.DBASE)) {
			id = getDbaseId();
		} else {
			id = getDbaseId() != 0
					? org.renvivel.ohs.persistence.Config.getCfg().uniqueToTableId(getDbaseId()) : getId();
		}
		return toOBD(addHeader, display, id, org.renvivel.ohs.persistence.OHSApplication.getShortDesc());
	}

	// for backward compatibility allow calls without display information
	public String toOBD(boolean addHeader, long id, String desc) throws IOException{

		return toOBD(addHeader,false,id,desc);
	}

	protected String getOBDTemplateHeader(TemplateSignature ts, int seqno) {
		StringBuffer sb = new StringBuffer();
		String mode = ts.getMode() == null ? "" : ts.getMode();
		sb.append("# " + ts.getTemplateType() + " template "
				+ ts.getTemplateName());
		sb.append("\n");
		sb.append("TPL.ID    \"" + ts.getTemplateName() + "\"");
		sb.append("\n");
		sb.append("TPL.NAME  \"" + ts.getTemplateDesc() + "\"");
		sb.append("\n");
		sb.append("TPL.MODE \"" + mode + "\"");
		sb.append("\n");

		return sb.toString();
	}

	/**
	 * "NODEFAULT", and any value that cannot be parsed as a PAF, is returned as is, without the
	 * OBD parameter formatting. Otherwise PAF.NAME is set to <datetime>-101-<index>.adm, e.g.
	 * INS.ADM3 gives "<datetime>-101-3.adm".
	 */
	public String getVIMOSADMParameterValue(Parameter p,boolean display, String vimosDateTime) {
		String value = p.getValue();
		
		if (!value.equals("NODEFAULT")) {
			try {
				PafFile f = new PafFile(new StringReader(value));
				f.setKeywordValue("PAF.NAME", vimosDateTime + "-101-"
						+ getKeywordIndex(p.getParameterName()) + ".adm");
				if (!display) {
					return p.toOBDParameterString(f.toFileString());
				} else {
					return p.toDisplayOBDParameterString(f.toFileString());
				}
			} catch (IOException e) {
				stdlog_.debug("This is not a paf file");

			}
		}
		return value;
	}

	// given a keyword such as X.Y.Z1 return its last digit as an integer
	private static int getKeywordIndex(String keyword) {
		int index = -1;
		int startIndex = -1;

		for (int k = 0; k < keyword.length(); k++) {
		
			if (Character.isDigit(keyword.charAt(k))) {
				startIndex = k;
			}
		}		
		String idxStr = keyword.substring(startIndex, startIndex + 1);
		try {
			index = new Integer(idxStr).intValue();

		} catch (NumberFormatException e) {
		}
		return index;
	}

	public String toParameterFormat(TemplateSignature ts, int seqno,boolean display) {

		StringBuffer sb = new StringBuffer();
		sb.append(getOBDTemplateHeader(ts, seqno));

		Parameter params[] = ts.getParamList();
		// Taken once per template, so all ADM parameters of a template share the same date-time
		// prefix.
		String vimosDateTimeStr = TextUtils.currentISODateTime();

		for (int j = 0; j < params.length; j++) {
			// Fixed parameters are left out of the output.
			if (!params[j].isFixed()) {

				// The VIMOS branch dereferences getOd(), so this method needs an observation
				// description; toOBD only calls it when one is set.
				if (params[j].getParameterName().indexOf("INS.ADM") != -1
						&& getOd().getInstrument().equals("VIMOS")) {
					// VIMOS ADM parameters get their PAF.NAME rewritten
					// to <datetime>-101-<index>.adm
					sb.append(getVIMOSADMParameterValue(params[j],display, vimosDateTimeStr));
				} else {
					if (display) {
						sb.append(params[j].toDisplayOBDParameterString());
					} else {
						sb.append(params[j].toOBDParameterString());
					}
				}
			}
		}
		sb.append("\n");
		return sb.toString();
	}

	protected String getOBDHeader(String desc) {
		// One timestamp is used for both the creation and the last-change fields, so the two
		// always match.
		String dateTime = TextUtils.currentISODateTime();
		String text = "PAF.HDR.START;                             # Marks start of header\n"
				+ "PAF.TYPE           \"OB Description\"; # Type of param file\n"
				+ "PAF.ID             \"\"\n"
				+ "PAF.NAME           \"\"\n"
				+ "PAF.DESC           \"\"\n"
				+ "PAF.CRTE.NAME      \""
				+ desc
				+ "\";  # Creator"
				+ "\nPAF.CRTE.DAYTIM    \""
				+ dateTime
				+ "\";      # Creation date\n"
				+ "PAF.LCHG.NAME      \"\";                   # Who did last change\n"
				+ "PAF.LCHG.DAYTIM    \""
				+ dateTime
				+ "\";      # Time of last change\n"
				+ "PAF.CHCK.NAME      \"\";                   # Applic checking file\n"
				+ "PAF.CHCK.DAYTIM    \"\";                   # Date of last check\n"
				+ "PAF.CHCK.CHECKSUM  \"\";                   # Param file checksum\n"
				+ "PAF.HDR.END" + "\n" + "\n";
		return text;
	}

	protected String getOBDBody(long id) {

		// Spaces and tabs become '-', e.g. "My OB" is written as "My-OB".
		String obName = getName().replace(' ', '-').replace('\t', '-');
		String text = "# Observation Block description follows\n";

		text += "\n";

		text += "\nOBS.ID\t\"" + id + "\"\t# Observation block Id";
		text += "\nOBS.NAME\t\"" + obName + "\"\t# Observation block Name";

		// An observing run must be set, or the name lookup below fails.
		ObservingRun or = getObsRun();
		
		// strip anything starting with a character "/", this way s-50/12 will be s-50 
		String orName = or.getName(); 
			int slashIndex = orName.indexOf('/');
		if (slashIndex >= 0) {
			orName = orName.substring(0, slashIndex);
		}

		text += "\nOBS.GRP\t      \"0\"\t\t# Unused";

		text += "\nOBS.PROG.ID    \"" + orName + "\"";
		text += "\nOBS.PI-COI.ID  \"" + getOwnerId() + "\"";
	
		text += "\nOBS.PI-COI.NAME  \"UNKNOWN\"";
		// Goes through getExecutionTime, so an out-of-range time is written as -86399.
		text += "\nOBS.EXECTIME  \"" + getExecutionTime() + "\"";
		text += "\nOBS.OBSERVER  \"UNKNOWN\"";

		return text;
	}
	// methods to load or store this class from/to a file

	/**
	 * Method to write this object a to file, uses java serialisation. This
	 * method only writes the object itself and not the signatures, these
	 * entities have to be loaded separately.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();

	}

	private void readObject(ObjectInputStream in) throws IOException,
			ClassNotFoundException {
		// Transient fields are not restored by default deserialisation, so the forwarder is
		// rebuilt here. It is not yet registered on any description, since obsDesc_ is transient
		// and null until setOd.
		eventRedirector_ = new EventForwarder(this);
		in.defaultReadObject();

	}

	/**
	 * Method to verify the business object
	 */
	public String verify() {
		StringBuffer sb = new StringBuffer();
		sb.append(super.verify());
		if (getOd() == null) {
			sb.append("You have not defined an Observation Description.\n");

		} else {
			sb.append(getOd().verify());
		}
		return sb.toString();
	}

	public boolean verifyCheck() {
		String ret = verify();
		return ret.equals("");
	}
	
	/**
	 * Runs only the base class checks and skips the observation description.
	 */
	public String verifyBO(){
		return super.verify();
	}
	
    
 // get a list of resource names  used by this object 
    public String[][] getResources(){
    	return new String[][]{};
    }
    // convert a bob new status string to a status
    public static String convertBobEventToStatus(String bobNewStatus){
    	String status = bobStatusValues.get(bobNewStatus);
    	return (status != null ? status : "?");
    	
    }
    public static String getDisplayName() { return "CalBlock"; }
    public static String getSuffix() { return "cb"; }

    // Business interfaces
    
    public BusinessObject[] getBusObjChildren(){
       return (getOd() != null ? new BusinessObject[] { this.getOd() } : new BusinessObject[] {});
    }
    
      /**
       * The description is deep-copied and attached through setOd, so the copy's own forwarder
       * listens to it.
       */
      public BusinessObject deepCopy() {
    	CalibrationBlock cb = null;
    	ObservationDescription od = null;    
    	
    	// Create the OB copy and set the relevant links
    	cb = (CalibrationBlock) this.copy();
        if (getOd() != null) {
         od = (ObservationDescription) this.getOd().deepCopy();
         cb.setOd(od);
           }
      
        return cb;
     }
    
  
    /**
     * The copy gets a forwarder bound to itself, so events are forwarded on behalf of the copy and
     * not this block. Every copy starts as partially defined.
     */
    public BusinessObject copy() {
    	CalibrationBlock cb =  (CalibrationBlock)super.copy();
    	cb.eventRedirector_ = new EventForwarder(cb);
        cb.setStatus(PARTIALLY_DEFINED);
    	return cb;
       }

	/**
	 * Requires an observation description.
	 */
	public boolean isFlames() {
        if (getOd().getInstrument().equals("FLAMES")) return true;
        else return false;
    }
    
	public Object accept(BusinessVisitor visitor, Object arg)
	  {
	        return visitor.visit(this, arg);
	  }
	
	// create a report line concerning this Obs Blk
	// dbId is the db Id associated with this Obs Blk
	public String toReport(long dbId){
		StringBuffer buf = new StringBuffer();
		if (dbId != 0) buf.append(this.getName() + " (OB Id=" + dbId + ") ");
		else buf.append(this.getName() + " ");
		buf.append(getObsRun().getName() + "\n");
		String usrCom = this.getUserComments();
		if (usrCom != null && usrCom.length() > 0) {
			buf.append("User Com. : ");
			String[] usrStrings = TextUtils.splitString(usrCom, 60);
			for (int i = 0; i < usrStrings.length; i++)	{
				if (i != 0) {buf.append("            ");}
				buf.append(usrStrings[i] + "\n");
			} 			
		 }
		buf.append("\n");	
		if (this.obsDesc_ != null) {
			buf.append("ObsDesc: " + this.obsDesc_.getName() + "\n");
			TemplateSignature tsfs[] = this.obsDesc_.getSignatures();
			for (int i = 0; i < tsfs.length; i++) {
				buf.append(tsfs[i].toReportString());
				buf.append("\n");
			}
		}
		buf.append("\n=====================================================\n");
		return buf.toString();
	} 


	/**
	 * The report of toReport as the older tools ask for it: with the database id (its table id
	 * for a block held locally), no id when the block has none.
	 */
	public String toReportString() {
		long dbId = 0;
		if (getDbaseId() != 0) {
			dbId = getId() < 0
					? org.renvivel.ohs.persistence.Config.getCfg().uniqueToTableId(getDbaseId()) : getDbaseId();
		}
		return toReport(dbId);
	}

	/**
	 * The exposure time, under the name the older tools read it.
	 */
	public float getExpTime() {
		return getExposureTime();
	}

	/**
	 * A class to store the internal and external values for
	 * a status.  Externally, descriptive labels are used to describe each
	 * status, for example "Defined, after phase II"
	 * and internally, letter codes are used to define the status,
	 * for example, "D"
	 */
	public static class StatusValue implements Serializable {

		static final long serialVersionUID = 6564143740396077923L;

		public final String internal;

		final public String displayed;

	         /**
	          * With two arguments the message is the displayed text; the three-argument form
	          * ignores msg and displays disp.
	          */
	         public StatusValue(String msg, String name) {
			internal = name;
			displayed = msg;
		  }
	        public StatusValue(String msg, String name, String disp) {
		     internal = name;
		     displayed = disp;  // description of the Status Value in English 
		  }
    }

	/**
	 * Recalculates the execution time of a block from its templates (an observation block adds
	 * its acquisition, see ObservationBlock.getExecTime), stores it as its ExecutionTime and
	 * returns it.
	 */
	public static double getCalculateExecutionTime(CalibrationBlock cb) {
		float exectime = 0;
		if (cb instanceof ObservationBlock) {
			exectime = ((ObservationBlock) cb).getExecTime();
		} else {
			TemplateSignature tsfs[] = cb.getOd().getSignatures();
			TemplateSignature prev = null;
			for (int i = 0; i < tsfs.length; i++) {
				exectime = exectime + tsfs[i].getExecTime()
						+ ModeChangeOverhead.templateChangeTime(prev, tsfs[i])
						+ ModeChangeOverhead.procModeChangeTime(prev, tsfs[i]);
				prev = tsfs[i];
			}
		}
		cb.setExecutionTime(Math.round(exectime));
		return exectime;
	}

	/**
	 * Execution time of the block: each template of the OD with the overheads of changing from
	 * the previous one (an observation block adds its acquisition).
	 */
	public float getExecTime() {
		float exectime = 0;
		TemplateSignature tsfs[] = getOd().getSignatures();
		TemplateSignature prev = null;
		for (int i = 0; i < tsfs.length; i++) {
			exectime = exectime + tsfs[i].getExecTime()
					+ ModeChangeOverhead.templateChangeTime(prev, tsfs[i])
					+ ModeChangeOverhead.procModeChangeTime(prev, tsfs[i]);
			prev = tsfs[i];
		}
		return exectime;
	}

	public boolean isExecTimeUpToDate() {
		return execTimeUpToDate;
	}

	public void setExecTimeUpToDate(boolean execTimeUpToDate) {
		this.execTimeUpToDate = execTimeUpToDate;
		firePropertyChangeEvent();
	}


	public void postProecess() {
		// Nothing to do here we are not a Container
	}
	
	public void setInstrumentComments(String comments) {
		instrumentComments = comments;
		firePropertyChangeEvent();
	}

	public String getInstrumentComments() {
		if (instrumentComments == null) {
			return "";
		}
		return instrumentComments;
	}
	
	/**
	 * An overload, not an override of Object.equals(Object), so collections and callers holding an
	 * Object do not use it. Name, standard flag and the times are not compared; two blocks without
	 * a description count as equal in that respect.
	 */
	public boolean equals(CalibrationBlock other) {
		String s1, s2;
		
		s1 = this.getInstrumentComments();
		s2 = other.getInstrumentComments();
		if (s1.compareTo(s2) != 0) return false;
		
		s1 = this.getObsComments();
		s2 = other.getObsComments();
		if (s1.compareTo(s2) != 0) return false;

		s1 = this.getUserComments();
		s2 = other.getUserComments();
		if (s1.compareTo(s2) != 0) return false;

		int p1 = this.getUserPriority();
		int p2 = other.getUserPriority();
		if (p1 != p2) return false;
		
		s1 = this.getStatus();
		s2 = other.getStatus();
		if (s1.compareTo(s2) != 0) return false;
		
		boolean b = this.getOd() == null ? other.getOd() == null : this.getOd().equals(other.getOd());
		if (!b) return false;
		
		return true;
	}

}
