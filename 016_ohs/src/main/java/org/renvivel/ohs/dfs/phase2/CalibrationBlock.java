package org.renvivel.ohs.dfs.phase2;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StringReader;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.OBStatus;
import org.renvivel.ohs.core.utilities.PafFile;
import org.renvivel.ohs.core.utilities.TextUtils;
import org.renvivel.ohs.dfs.BusinessObject;
import org.renvivel.ohs.dfs.BusinessVisitor;
import org.renvivel.ohs.dfs.phase1.ObservingRun;
import org.renvivel.ohs.instruments.Parameter;
import org.renvivel.ohs.instruments.TemplateSignature;

/** 
 * A calibration block working with an Observation Description.
 */
 
public class CalibrationBlock extends 
  		BusinessObject {

	private static Logger stdlog_ = Logger.getLogger(CalibrationBlock.class);

	private String instrumentComments;
	public static final int MIN_FLAMES_EXECTIME = 1200;
	public static final String CALBLK_TYPE = "C";
	
    private boolean execTimeUpToDate = true;
    
    public static final String OBSBLK_TYPE = "O";
    /**
     * Transient, so it is null after deserialization; setExecutionTime rebuilds it when needed.
     */
    private transient PropertyChangeEvent execTmeEvent = new PropertyChangeEvent(
    		this, "ExecutionTime", null, null);
    
    static final long serialVersionUID = 3976534496581525077L;

    /** 
    * Contains the observing run during which the calibration block is being executed.
    */
    private transient ObservingRun obsRun_;
    
	/** 
	* Used to add comments by the program builder on how the calibration block has been used for
	* example, if unknown technical exceptions occured or known instrumentation problem occurred.
	*/
	private String obsComments_ = "";
   
	/** 
	* Contains the Observation Description defining the template signature used by
	* the calibration block and the default parameter values
	*/
	private transient ObservationDescription obsDesc_;
    
    /** 
    * Indicates if the calibration block is a standard model calibration block or a user-defined one.
    */
    private boolean standard_ = false;
    
    /** 
   * Indicates the status of the calibration block. 
   * P (pending): Initial status of the calibration block.
   * B (bad): Not executable.
   * E (edited): Edited by User for visual checking
   */
	private String status_ = "P";
	
	public static final String EDITED_BY_USG="E";

    private String userComments_ = "";
	
    private int executionTime_;
    
    /**
     * Forwards change events of the Observation Description to this block's listeners; readObject
     * and copy recreate it because it is transient.
     */
    protected transient PropertyChangeListener eventRedirector_ = new BusinessObject.EventForwarder(this);
    
    public static int FLAMES_SETUP = 60;

    /** Exposure time in seconds.
     * Only a simple getter and setter are defined; no calculation is done here.
  	 */  
    private int expTime_;
    
    private PropertyChangeEvent execTimeEvent;
    
    /**
     * Used to convert legacy template signatures to those compliant with the given
     * instrument package definitions version.
     */
	public void convertIPVersion(float ipv){
		// Throws NullPointerException if no Observation Description is set.
		obsDesc_.convertIPVersion(ipv);
	}
	
    /**
    * Refreshes the template signatures from the templates db, so that
    * the parameter lists match the latest ones available in the template db.
    *
    * @param firePropChangeEvent if true, a property change event is fired.
    */
    public void refreshTemplates(boolean firePropChangeEvent) throws IOException{
    	refreshTemplates(firePropChangeEvent, false);
    }
    
    /**
     * Refreshes the template signatures from the templates db, so that
     * the parameter lists match the latest ones available in the template db.
     * 
     * @param firePropChangeEvent if true, a property change event is fired.
     * @param fullRefresh passed on to the observation description refresh.
     */
    public void refreshTemplates(boolean firePropChangeEvent, boolean fullRefresh) throws IOException{
    	// The event is fired only after the description has refreshed, so listeners see the new
    	// signatures.
    	obsDesc_.refreshTemplates(firePropChangeEvent, fullRefresh);
		if(firePropChangeEvent){
	    	firePropertyChangeEvent();
		}
    }
    
    /**
     * Fetch the IP version from the Observing Description of this calibration block.
     * @return the IPVersion, or -1 if there is no Observation Description.
     */
    public float fetchIPVersionFromOd(){
    	float rc = -1;
    	if(this.getOd() != null){
    		rc = this.getOd().getIPVersion();
    	}
    	return rc;
    }
    
    public void putIPVersionToOd(float version){
    	if(this.getOd() != null){
    		this.getOd().setIPVersion(version);
    	}
    }
    
    public String getType(){
    	return CALBLK_TYPE;
    }
    /**
     * Ignores its argument; getType always returns CALBLK_TYPE.
     */
    public void setType(String s){
    }
    
    /** 
    * contains the observing run during which the calibration block is being executed.
    */
    public void setObsRun(ObservingRun newValue) {
    	// Rejected here because getOBDBody and toReport read the run's name without a null check.
    	if (newValue == null) {
			throw new IllegalArgumentException(
			"ObservingRun cannot be null");
		}
        obsRun_ = newValue;
        firePropertyChangeEvent();

    } 

    public ObservingRun getObsRun() {
        return obsRun_;
    } 

	/** 
   * Used to add comments by the program builder on how the calibration block has been used. 
   * For example, if unknown technical exceptions occurred or known instrumentation problem occurred.
	 */
    public void setObsComments(String newValue) {
        obsComments_ = newValue;
        firePropertyChangeEvent();
    } 

    public String getObsComments() {
		if(obsComments_ == null)
			return "";
        return obsComments_;
    } 

   /** Sets the value of the obsDesc_ property. 
   * @param newValue New value of obsDesc_ property.
   * 
   * obsDesc_ Contains the Observation Description of a Calibration Block
   */
    public void setOd(ObservationDescription newValue) {
    	// Detaching from the old description first stops its events from still reaching this block
    	// after replacement.
    	if (obsDesc_ != null)
    		obsDesc_.removePropertyChangeListener(eventRedirector_);
        obsDesc_ = newValue;
        if (obsDesc_ != null) {
        	obsDesc_.addPropertyChangeListener(eventRedirector_);
        }
        
        // Fired even when newValue is null, so listeners also learn that the description was
        // removed.
        firePropertyChangeEvent();
    } 

    public ObservationDescription getOd(){
    	return obsDesc_;
    }

    public void setStandard(boolean newValue) {
        standard_ = newValue;
        firePropertyChangeEvent();
    } 

    public boolean getStandard() {
        return standard_;
    } 

    /** 
	* Indicates the status of the calibration block.
	* P (pending): Initial status of the calibration block.
	* B (bad): Not executable.  
   */
    public void setStatus(String newValue) {
        status_ = newValue;
        firePropertyChangeEvent();
    } 

    public String getStatus() {
        if(status_ == null)
        	return "";
        return status_;
    } 
    
    /** 
     * Contains text written by User on how the OB performed
     */
	public void setUserComments(String newValue) {
	    userComments_ = newValue;
	    firePropertyChangeEvent();
	} 

	public String getUserComments() {
		if(userComments_ == null)
			return "";
		return userComments_;
	} 

	public TemplateSignature firstTS(){
		// Throws NullPointerException when no Observation Description is set; only an empty or
		// null signature array gives null.
		TemplateSignature [] tsfs = this.getOd().getSignatures();
		if(tsfs == null || tsfs.length <= 0 )
			return null;
		return tsfs[0];
	}
	
    /** Sets the value of the executionTime_ property.
    * @param newValue New value of executionTime_ property.
    */
    public void setExecutionTime(int newValue) {
    	stdlog_.debug(">>>>>>>!!!!!!!!!!!! Calling Execution Time"+newValue);
        executionTime_ = newValue;
        // Tests execTimeEvent but creates execTmeEvent, so the event fired is whichever
        // execTmeEvent holds at that moment.
        if(this.execTimeEvent==null){
        	execTmeEvent = new PropertyChangeEvent(
        		this, "ExecutionTime", null, null);
        }
        this.firePropertyChangeEvent(execTmeEvent);
    } 
    
    public int getExecutionTime() {
    	// Values outside 0..86399 seconds, one day less one second, are replaced by -86399 and
    	// that value is also stored.
    	if( executionTime_<0 || executionTime_>86399){
    		executionTime_=-86399;
    	}
        return executionTime_;
    }     
    
    /**
	 * Sets the value for exposure time in seconds
	 * @param newValue Exposure time value to be set
	 */
	public void setExposureTime(int newValue){
		stdlog_.debug("!!!!!!!!!!!!!!! Exposure Time "+ newValue);
		this.expTime_=newValue;
		
	}// end method setExposureTime
	
	/**
	 * Gets the exposure time of this CalibrationBlock, in seconds
	 * @return exposure time value specified for this CalibrationBlock
	 */
	public int getExposureTime(){
		// Same range rule as getExecutionTime: outside 0..86399 becomes -86399 and is written
		// back.
		if( this.expTime_<0 || this.expTime_>86399){
    		this.expTime_=-86399;
    	}
        return expTime_;
	}// end method getExposureTime

	/**
	 * Returns a string representation of this phase II calibration block suitable for preparing an eso 
	 * phase II observation handling (OBD) input data file.
	 *
	 * @param addHeader	if true a OBD file header is included
	 * @param display	if true the values are formatted to be displayed by eyes
	 * @param id		the OB ID as database unique ID
	 * @param desc        text written as the creator of the file
	 * @return the string conversion
    */
	public String toOBD(boolean addHeader, boolean display, long id, String desc) {
		String text = null;
		
		if ( addHeader ){
		   text = getOBDHeader( desc ) + getOBDBody( id );
		}
		else
			text = getOBDBody( id );
		
		// The blank lines separate the header and body from the template sections.
		text += "\n";
		text += "\n";

		if (getOd() != null) {
			TemplateSignature[] tss = getOd().getSignatures();

			for (int j = 0; j < tss.length; j++) {
				// Template sections are numbered from 2 upward in signature order.
				text += toParameterFormat(tss[j], j + 2, display);
			}
			return text;
		}
		else{
			return text;
		}
	}

    /**
     * Returns a string representation of this phase II calibration block suitable for preparing an eso 
     * phase II observation handling (OBD) input data file.
     *
     * @param addHeader if true a OBD file header is included
     * @param id        the unique ID of the OB as numeric value
     * @param desc        text written as the creator of the file
     * @return the string conversion
     */
	public String toOBD(boolean addHeader, long id, String desc) throws IOException {
		return toOBD(addHeader, false, id, desc);
	}

    public String toParameterFormat(TemplateSignature ts , int seqno, boolean display) {
		StringBuffer sb = new StringBuffer();
        sb.append( getOBDTemplateHeader(ts, seqno) );
        Parameter [] params = ts.getParamList();
        // Read once, so every VIMOS ADM parameter in one template shares the same timestamp in its
        // PAF.NAME.
        String vimosDateTimeStr = TextUtils.currentISODateTime();
            
			for ( int j=0; j<params.length; j++ )
        	{
          	// Fixed parameters are not written to the OBD text.
          	if ( !params[j].isFixed() ) 
           {
             	// VIMOS parameters whose name contains INS.ADM carry PAF text and are rewritten
             	// with a generated PAF.NAME.
             	if ((params[j].getParameterName().indexOf("INS.ADM") != -1) && (this.getOd().getInstrument().equals("VIMOS"))) {
        	    sb.append( this.getVIMOSADMParameterValue(params[j], display, vimosDateTimeStr) );
             	}
		else if ( display )
                	sb.append( params[j].toDisplayOBDParameterString() );
              	else
               	sb.append( params[j].toOBDParameterString() );
        	  }
        	}

		sb.append("\n");
                
		return( sb.toString() );            
    } 

	
 	/**
   * Returns a string representation of this template signature suitable for preparing a OBD file.
   *
   * @param ts the template signature whose header is written
   * @return the string converion
   */
    protected String getOBDTemplateHeader(TemplateSignature ts, int seqno) {
    	StringBuffer sb = new StringBuffer();
		String mode = (ts.getMode()==null)?"":ts.getMode();
    	
		sb.append("# " + ts.getTemplateType() + " template "  + ts.getTemplateName());
		sb.append("\n");

		sb.append("TPL.ID    \"" + ts.getTemplateName() + "\"");
		sb.append("\n");
		
		sb.append("TPL.NAME  \"" + ts.getTemplateDesc() + "\"");
		sb.append("\n");
		
		sb.append("TPL.MODE \"" + mode + "\"");
		sb.append("\n");
		
        return sb.toString();
    } 


	public String getVIMOSADMParameterValue(Parameter p, boolean display, String vimosDateTimeStr) {
		String value = p.getValue();
		// The NODEFAULT value is returned as it is, with no PAF parsing.
		if (!(value.equals("NODEFAULT"))) { // It is not a selected item
			try {
				PafFile f = new PafFile(new StringReader(value));
				// The name is timestamp, "-101-" and the last digit in the parameter name; e.g. a
				// name ending in "3" gives "<time>-101-3.adm".
				f.setKeywordValue("PAF.NAME", vimosDateTimeStr + "-101-" + getKeywordIndex(p.getParameterName()) + ".adm");
			
				if (!(display))
					return p.toOBDParameterString(f.toFileString());
				else
					return p.toDisplayOBDParameterString(f.toFileString());
			}
			catch(IOException e) {
				// Content that does not parse as PAF is returned unchanged instead of failing the
				// export.
				stdlog_.debug("This is not a paf file");
				return value;
			}
		}
			
		return value;
	}		
      
    // Returns the value of the last digit in the keyword, or -1 if it cannot be parsed
    private static int getKeywordIndex(String keyword) {
        int index = -1;
        int startIndex = -1;

            // Keeps the position of the last digit; e.g. "INS.ADM2" gives index 7 and so the value
            // 2.
            for (int k = 0; k < keyword.length(); k++) 
                if (Character.isDigit(keyword.charAt(k))) 
                    startIndex = k;
       
            // With no digit startIndex stays -1 and substring throws
            // StringIndexOutOfBoundsException, which the NumberFormatException catch does not
            // handle.
            String idxStr = keyword.substring(startIndex, startIndex+1);

        try {
            index = new Integer(idxStr).intValue();
        }
        catch(NumberFormatException e) {
        }
            return index;
    }

    /**
     * Returns a string representation of the beginning of the OB file
     *
     * @return the string converion
     */
    protected String getOBDHeader(String desc) {
		String dateTime = TextUtils.currentISODateTime();
    	
    	String text = "PAF.HDR.START;                             # Marks start of header\n" +
    				  	    "PAF.TYPE           \"OB Description\"; # Type of param file\n" +
    					    "PAF.ID             \"\"\n" +
    					    "PAF.NAME           \"\"\n" +
    						"PAF.DESC           \"\"\n" +
            				"PAF.CRTE.NAME      \"" + desc + "\";  # Creator" +
            				"\nPAF.CRTE.DAYTIM    \"" + dateTime + "\";      # Creation date" +
            				"\nPAF.LCHG.NAME      \"\";                   # Who did last change" +
            				"\nPAF.LCHG.DAYTIM    \"" + dateTime + "\";      # Time of last change" +
            				"\nPAF.CHCK.NAME      \"\";                   # Applic checking file" +
            				"\nPAF.CHCK.DAYTIM    \"\";                   # Date of last check" +
            				"\nPAF.CHCK.CHECKSUM  \"\";                   # Param file checksum" +
            				"\nPAF.HDR.END\n\n";
    
        return( text );
    } 

    protected String getOBDBody(long id) {
        String obName = getName();
        // Spaces and tabs in the name become dashes, so "my ob" is written as "my-ob".
        obName = obName.replace(' ','-');
        obName = obName.replace('\t','-');
        
        String text = "# Observation Block description follows\n";
        text += "\n";
        text += "\nOBS.ID\t\"" + id + "\"\t# Observation block Id";
        text += "\nOBS.NAME\t\"" + obName + "\"\t# Observation block Name";
        ObservingRun or = getObsRun();
        String orName = or.getName();
        // Only the part before the first slash is kept as programme id; e.g. "60.A-0001/B" gives
        // "60.A-0001".
        int slashIndex = orName.indexOf('/');
    	if( slashIndex >=0 ){
    		orName = orName.substring(0,slashIndex);
    	}
        text += "\nOBS.GRP\t      \"0\"\t\t# Unused";
        text += "\nOBS.PROG.ID    \"" + orName + "\"";
        text += "\nOBS.PI-COI.ID  \"" + getOwnerId() + "\"";
        text += "\nOBS.PI-COI.NAME  \"UNKNOWN\"";
        text += "\nOBS.EXECTIME  \"" + getExecutionTime() + "\"";
        text += "\nOBS.OBSERVER  \"UNKNOWN\"";
        
        return( text );
    } 

	// processing of java beans information: readObject and writeObject
    // are used only to reconstruct the transient property change listeners

    private void writeObject(ObjectOutputStream out) throws IOException
    {
        out.defaultWriteObject();
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
    	// Recreated before defaultReadObject because the transient forwarder would otherwise be
    	// null after deserialization.
    	this.eventRedirector_ = new BusinessObject.EventForwarder(this);
        in.defaultReadObject();
            }

    public String verify(){
	    StringBuffer sb = new StringBuffer();
	    sb.append(super.verify());
	    if( getOd() == null	){
	    	sb.append("You have not defined an Observation Description.\n");	    	
	    }
	    else{
	           sb.append( getOd().verify() );
	    }
	    return sb.toString();
    }               
    
    public boolean verifyCheck(){
	    String ret = verify();
        // An empty verification text means the block is valid; any message means it failed.
        return ret.equals("");
    }               
    
    /**
     * Verifies only the business object itself, without the Observation Description.
     */
    public String verifyBO(){
    	return super.verify();
    }
    
	/**
	 * Returns the resources of this business object; a calibration block has none.
	 */
	public String [][] getResources(){
		String [][] resources = {};
		return resources;
	}
	    	
	public static String  getDisplayName(){
		return "CalBlock";
	}		
	
	public static String  getSuffix(){
		return "cb";
	}
	
	/**
	 * @return all business objects that are being kept in this business object
	 */
	public BusinessObject[] getBusObjChildren(){
		return (this.getOd() != null)?new BusinessObject[]{getOd()}:new BusinessObject[0];
		
	}

    public BusinessObject deepCopy(){
    	CalibrationBlock cb = null;
    	ObservationDescription od = null;
    	// copy gives a new forwarder and resets the status to pending; the description is then
    	// deep-copied so the two blocks do not share it.
    	cb = (CalibrationBlock) this.copy();

    	if (this.getOd() != null){
    		od = (ObservationDescription) this.getOd().deepCopy();
    		// setOd registers the copy's own forwarder on the copied description.
    		cb.setOd(od);
    	}
    	return cb;
    }
    
    public BusinessObject copy(){
    	CalibrationBlock cb = (CalibrationBlock) super.copy();
    	// The forwarder must point to the copy, otherwise events from the copy's description would
    	// be forwarded to the source block.
    	cb.eventRedirector_ = new BusinessObject.EventForwarder(cb);
    	cb.setStatus("P");
    	return cb;
    }

	/**
	* @return true if the field obsDesc is  configure for FLAMES 
	*/
	public boolean isFlames(){
		// Throws NullPointerException when no Observation Description is set.
		if( this.getOd().getInstrument().equals ("FLAMES"))
			return true;
		return false;
	}    


	public Object accept(BusinessVisitor visitor, Object arg){
		return visitor.visit(this, arg);
	}
	
	public String toReport(long dbId)  {
		StringBuffer buf = new StringBuffer();
		// A dbId of 0 is taken as meaning no database id, so the id is left out.
		if ( dbId != 0 ){
			buf.append ( this.getName()+" (OB Id="+(dbId)+") ");
		}
		else{
			buf.append( this.getName() );
			buf.append(" ");
		}
		buf.append( this.getObsRun().getName() +  "\n" );

		// Print the userComments
		String usrCom = this.getUserComments();
		if( usrCom != null &&  usrCom.length() > 0 ) {
			buf.append( "User Com. : " );
			// Comments are wrapped at 60 characters, and the following lines are indented to line
			// up after the "User Com. : " prefix.
			String [] usrStrings = TextUtils.splitString( usrCom, 60 );
			for( int i=0; i<usrStrings.length; i++ ){
				if( i != 0 )
					buf.append( "            " );
				buf.append( usrStrings[i] +"\n");
			}
		}
		buf.append( "\n" );
		
		if ( obsDesc_ != null ) {
			buf.append( "ObsDesc: " + obsDesc_.getName() + "\n" );
			
			TemplateSignature [] tsfs = obsDesc_.getSignatures();
			for( int i=0; i<tsfs.length; i++ ){
				buf.append( tsfs[i].toReportString() );
				buf.append( "\n" );
			}
		}
	    buf.append( "\n=====================================================\n" );

		return buf.toString();
		
	}

	/**
	 * A status value with its internal and displayed form.
	 */
	public static class StatusValue implements Serializable{
	    static final long serialVersionUID = 6564143740396077923L;
		public final String internal;
		public final String displayed;
		
		/**
		 * The first argument is shown to the user and the second is the internal value.
		 */
		public StatusValue(String msg, String name){
		    this.internal = name;
			this.displayed = msg;
		}
	    
		/**
		 * Here msg is ignored and disp is shown instead.
		 */
		public StatusValue(String msg, String name, String disp){
		    this.internal = name;
			this.displayed = disp;
		}
	    
	    
	} 



	/**
	 * @return Returns the execTimeUpToDate.
	 */
	public boolean isExecTimeUpToDate() {
		return execTimeUpToDate;
	}


	/**
	 * @param execTimeUpToDate The execTimeUpToDate to set.
	 */
	public void setExecTimeUpToDate(boolean execTimeUpToDate) {
		this.execTimeUpToDate = execTimeUpToDate;
		this.firePropertyChangeEvent();
	}

    /**
     * Override this method in descendants
     *  
     */
	public void postProecess() {}
	
	 public void setInstrumentComments(String string) {
	     instrumentComments = string;
	     firePropertyChangeEvent();
	 
	 }

	public String getInstrumentComments() {
		if(instrumentComments == null)
			return "";
	    return instrumentComments;
	}
	
	/** 
	 * Compares the comments, status and Observation Description with another calibration block.
	 * @param other - CalibrationBlock
	 * @return true if they are equal
	 */
	public boolean equals(CalibrationBlock other){
	    // Overloads rather than overrides Object.equals, so collections still compare by identity;
	    // the getters turn null into "" but a null description on this block throws.
	    if(this.getInstrumentComments().compareTo(other.getInstrumentComments()) != 0) return false;
	    if(this.getObsComments().compareTo(other.getObsComments()) != 0) return false;
	    if(this.getUserComments().compareTo(other.getUserComments()) != 0) return false;
	    if(this.getStatus().compareTo(other.getStatus()) != 0) return false;
	    if(!this.getOd().equals(other.getOd())) return false;
	    return true;
	}
	
	/** 
	 * Get mark label
	 *
	 */
	public String getMarkLabel() {
	     return OBStatus.getMarkLabels(this.getStatus());
	}
	    
}
