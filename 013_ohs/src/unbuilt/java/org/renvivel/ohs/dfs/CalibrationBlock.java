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

/**
 * A calibration block holds one optional observation description, whose property changes are
 * forwarded as this block's own. It renders itself as an OB description text in PAF syntax.
 */
public class CalibrationBlock extends BusinessObject 
{
  private static Logger stdlog_ = 
		Logger.getLogger(CalibrationBlock.class);
  
  /** The instrument comments */
  private String instrumentComments ;
  
  /** Different values for the QC GRADE. **/
  public final static String[] QC_GRADE_VALUES =
  new String[]{"A", "B", "C", "D", "X"};
	//============= Status codes
	
	  public static final String 
	  PARTIALLY_DEFINED = "P" /* "Partially defined" */,
	  DEFINED = "D" /* "Defined, after phase II" */;
	  /**
	   * Status codes are compared case-sensitively: PAUSED is "p" while PARTIALLY_DEFINED is "P".
	   */
	  public static final String ACCEPTED = "+" /* "Accepted OB verified"  */,
				 REJECTED = "-" /* "Rejected, OB verification failed"  */,
				 QUEUED = "Q" /* "Queued"  */,
				 INITIATED = "I" /* "Initiated, passed on to VCS."  */,
				 STARTED = "S" /* "Started "  */,
				PAUSED = "p" /*Paused  */,
				 EXECUTED = "X" /* "Executed,all exposures taken"  */,
				 ABORTED = "A" /* "Aborted" */,
				 CANCELED = "K" /* "Cancelled" */,
				 VERIFIED = "V" /* "Verified, passed quality control" */,
				 COMPLETED = "C" /*  "Completed, passed quality control" */,
				 RELEASED = "R" /*  "Released, data was distributed"  */,
				 ALARM = "!" /*"Alarm, QC not passed", */,	
				 MUST_REPEAT = "M" /* "Must repeat" */;
	
	//============= End status codes ==========================================================

				 /** minimum execution time (seconds) of a FLAMES observation */
  public final static int MIN_FLAMES_EXECTIME = 20*60;
  
  public final static String CALBLK_TYPE = "C";
  private boolean execTimeUpToDate = true;
  public final static String OBSBLK_TYPE = "O";

  private transient PropertyChangeEvent execTmeEvent = 
    new PropertyChangeEvent(this, "ExecutionTime", null, null);
	
  // Display names of the status codes mapped to the codes themselves
  private static final AssocList statusValues_ =
    new AssocList()
    .add("(P)artiallyDefined", PARTIALLY_DEFINED)
    .add("(D)efined", DEFINED)
    .add("(-)Rejected", REJECTED)
    .add("(+)Accepted", ACCEPTED)
    .add("(Q)ueued",QUEUED )
    .add("(I)nitiated", INITIATED)
    .add("(S)tarted", STARTED)
    .add("(p)aused",PAUSED)
    .add("(A)borted", ABORTED)
    .add("e(X)ecuted",EXECUTED)
    .add("(M)ustRepeat", MUST_REPEAT)
    .add("(V)erified", VERIFIED)
    .add("(!)Alarm", ALARM )
    .add("(C)ompleted", COMPLETED)
    .add("(R)eleased", RELEASED)
    .add("(K)anceled",CANCELED );
  
  public static AssocList getStatusValues()
  {
    return statusValues_;
  }

  /**
   * The index follows the insertion order of statusValues_, so 0 gives "P" and 3 gives "+".
   */
  public static String getStatusCode(int index)
  {
    return statusValues_.getValueFromIndex( index );
  }
  
  /**
   * This does the same key lookup as getLongStatusValue.
   */
  public static String getStatusCodeShortDescription ( String statusCode )
  {
    return statusValues_.getKeyFromObjectAsString( statusCode );
  }
  
  // The event names which come from BOB are mapped to the codes for OHS.
  public static final AssocList bobStatusValues = 
    new AssocList()
    .add("VERIFYFAIL", ABORTED)
    .add("STARTED", STARTED)
    .add("PAUSED", PAUSED)
    .add("CONTINUED", STARTED) 
    .add("ABORTED",ABORTED)
    .add("MUSTREPEAT", MUST_REPEAT)
    .add("TERMINATED", EXECUTED	);

  public static String getLongStatusValue(String statusCode)
  {
    // The assoc list contains key/value pairs of "(C)ompleted"/"C" for example.
    // this method returns the key (i.e. the string)
    // when supplied with the value (i.e. a single char)
    return statusValues_.getKeyFromObjectAsString( statusCode );
  }
  
  /**
   * Changing this value stops previously serialized blocks from being read back.
   */
  static final long serialVersionUID = 3976534496581525077L;

  // Execution time in seconds
  private int executionTime_ ;

  private int copied_rank_;
  private String copied_obsMode_;

  // Forwards property change events of the observation description
  protected transient PropertyChangeListener eventRedirector_ = 
    new EventForwarder( this );  
	
	private int execTime_;
	private int expTime_;
public static int FLAMES_SETUP = 60;

  /**
   * Same order as statusValues_, so markLabels[i] describes getStatusCode(i).
   */
  public static final String[] markLabels = {"(P)artially defined", "(D)efined, after phase II",
      "(-)Rejected, OB verification failed", "(+)Accepted OB verified", "(Q)ueued for scheduling",
      "(I)nitiated, passed on to VCS", "(S)tarted ,after VCS stated execution", "(P)aused ,during execution",
      "(A)borted", "e(X)ecuted ,all exposures taken", "(M)ust repeat", "(V)erified, Passed Quality Control",
      "(!)Alarm, QC not passed", "(C)ompleted,passed quality control", "(R)eleased,data was distributed",
      "(K)ancelled"};

	/**
	 * Sets the execution time in seconds and fires an "ExecutionTime" event.
	 * @param eTime the execution time
	 */
	public void setExecutionTime( int eTime) 
	{
	  stdlog_.debug( ">>>>>>>!!!!!!!!!!!! Calling Execution Time"
	      + eTime);
	  // No range check is done here; the getter replaces out-of-range values.
	  executionTime_ = eTime;
	  
	  if ( execTimeEvent == null )
	  {
	    execTmeEvent =  new PropertyChangeEvent(this, "ExecutionTime", null, null);
	  }
	  
	  //firing Property Change
	  firePropertyChangeEvent(execTmeEvent);
	}
	
	private PropertyChangeEvent execTimeEvent;
	/**
	 * Execution time in seconds.
	 * Defaults to -86399 when outside the valid range
	 * @return Integer Value representing the time
	 */
	public int getExecutionTime() 
	{
		// any value outside the valid range is replaced by -86399
		if ( ( executionTime_ < 0 ) || (executionTime_ > 86399 ) )
		{
			executionTime_= -86399;
		}
		return  executionTime_;
	}
	
	/**
	 * Sets the exposure time in seconds.
	 * @param eTime the exposure time
	 */
	public void setExposureTime( int eTime) 
	{
	  stdlog_.debug( "!!!!!!!!!!!!!!! Exposure Time "	+ eTime);
	  expTime_ = eTime;
	}
	
	/**
	 * Exposure time in seconds.
	 * Defaults to -86399 when outside the valid range
	 * @return Integer Value representing the time
	 */
	public int getExposureTime() 
	{
		// any value outside the valid range is replaced by -86399
		if ( ( expTime_ < 0 ) || (expTime_ > 86399 ) )
		{
			expTime_= -86399;
		}
		return  expTime_;
	}

	/**
	 * Writes this block as an OB description, optionally with a PAF header,
	 * followed by the parameters of each template.
	 */
	public String toOBD(boolean addHeader, boolean display, long id,String desc)
	{
	  
		String text = null;
		if(addHeader)
		{
			// The header, when requested, comes before the body; the template sections follow
			// after two blank lines.
			text = getOBDHeader(desc) + getOBDBody(id); 	
		}
		else
		{
			text = getOBDBody(id);
		}
		
		text += "\n" ;
		text += "\n" ; 
		if(getOd() != null)
		{	  
			TemplateSignature tss[] = getOd().getSignatures(); 

			for(int j=0; j< tss.length; j++)
			{
				// Template sequence numbers start at 2: the first signature is written with
				// TPL.SEQNO "2".
				text = text + toParameterFormat(tss[j], j+2,display);
			}
		}
		return text;
	}
	
	public String toOBD(boolean addHeader, long id,String desc) 
	       throws  IOException
	{
	  return  toOBD( addHeader,  false,  id,desc);
	}
	
	/**
	* The template header information
	* @return the complete header information
	*/
	protected String getOBDTemplateHeader
	  (TemplateSignature ts, int seqno)
	{
	
	StringBuffer sb = new StringBuffer();
	// A null mode is written as an empty quoted string, so the TPL.MODE line is always present.
	String mode = ts.getMode() == null ? "" : ts.getMode() ;
	sb.append( ( "# "  + ts.getTemplateType() + " template "
		+ ts.getTemplateName() )); 
	   		sb.append("\n");
	sb.append( ( "TPL.ID    \"" + ts.getTemplateName()
		+ "\"") );
		sb.append("\n");
	sb.append( ("TPL.NAME  \"" + ts.getTemplateDesc() 
		+ "\"") );
		sb.append("\n");
				sb.append( ( "TPL.MODE \"" + mode + "\"")  ); 
		sb.append("\n");
	sb.append( ( "TPL.SEQNO \"" + seqno + "\"")  );
		sb.append("\n");
		
	return sb.toString();
  }
	
  /**
   * to handle the particular case of  VIMOS ADM files, 
   * and give update to PAF.NAME...
   *
   * @param p Parameter
   * @param display boolean
   * @param vimosDateTimeStr String
   * @return String
   */
	public String getVIMOSADMParameterValue(                                              
                                              Parameter p,
                                              boolean display,
                                              String vimosDateTimeStr
                                              )
	{
		// "NODEFAULT" is returned unchanged, without the parameter formatting.
		String value = p.getValue();
		if (!value.equals("NODEFAULT"))
		{
			try
			{
				
				PafFile f = new PafFile( 
					new StringReader(value));
				
				// Example: with an index of 3, PAF.NAME becomes "<dateTime>-101-3.adm".
				f.setKeywordValue("PAF.NAME", 
					vimosDateTimeStr + 
					"-101-" + 
                                        getKeywordIndex(p.getParameterName()) +
                                        ".adm");
				
				if (! display){
				  return p.toOBDParameterString( f.toFileString());
				} else {
				  return p.toDisplayOBDParameterString( f.toFileString());
				}
				
				
			}
			catch (IOException e)
			{
                          // If the value cannot be read as PAF content, the raw value is returned
                          // rather than the formatted parameter string.
                          stdlog_.debug("This is not a paf file");
			}
		}
		return value;
	}
	
	
	
	/**
	 *get the keyword index as String and convert to an integer
	 * @param keyword String keyword, such of form PAFn
      * @return int  index n
	 */
	
	private static int getKeywordIndex( String keyword)
	{
		int index =-1;
		int startIndex =-1;
		int endIndex =-1;
		// Only the position of the last digit is kept, and a single character is read from it, so
		// "INS.ADM12" yields 2.
		for(int k =0; k< keyword.length(); k++)
		{
			if (Character.isDigit(keyword.charAt(k)))
			{
				startIndex = k;
			}
		}
		String idxStr = keyword.substring(startIndex, startIndex + 1);
		try
		{
			index = new Integer( idxStr).intValue();
		} catch (NumberFormatException e)
		{
		}
		return index ;
	}

/**
	 * Translates a template to a partial 'parameter file':
	 * the template header followed by its non-fixed parameters.
	 * @param ts the template signature
	 * @param seqno the template sequence number
	 * @param display whether the display form of the parameters is used
	 * @return the parameter file section
	 */
	public String toParameterFormat(TemplateSignature ts,
		 int seqno, boolean display)
	{
		StringBuffer sb = new StringBuffer();
		sb.append( getOBDTemplateHeader(ts,seqno) ); 		
		Parameter[] params = ts.getParamList();
	
		// One timestamp per template, so every ADM file of the same template gets the same
		// date-time in its PAF.NAME.
		String vimosDateTimeStr = TextUtils.currentISODateTime();

		//set Each parameter and its value
		for(int j=0; j< params.length; j++)
		{
			// Fixed parameters are not written to the parameter file.
			if (!params[j].isFixed())
			{
				// VIMOS ADM files get their PAF.NAME updated
				if (params[j].getParameterName().indexOf("INS.ADM") != -1 && 
					getOd().getInstrument().equals("VIMOS"))
				{
			    sb.append(getVIMOSADMParameterValue( 
			    		params[j] ,display,vimosDateTimeStr));
				} else {
				  if (display){
				    sb.append(params[j].toDisplayOBDParameterString());
				  } else {
				    sb.append(params[j].toOBDParameterString());
				  }
				}
			}
    }  //end for
    sb.append("\n")	;	

    return  sb.toString();
	}

	/**
     * The PAF header
      * @param desc the creator name
      * @return String */
	protected String getOBDHeader( String desc) 
	{
	    String obName = getName().replace(' ','-').replace('\t','-');  
		
		// The same time is used for both the creation and the last-change entries.
		String dateTime =    TextUtils.currentISODateTime();
  	String text =  "PAF.HDR.START;                             # Marks start of header" 
  				+ "\n" + "PAF.TYPE           \"OB Description\"; # Type of param file"
  				+ "\n" + "PAF.ID             \"\""
  				+ "\n" + "PAF.NAME           \"\""
          + "\n" + "PAF.DESC           \"\""
  				+ "\n" + "PAF.CRTE.NAME      \"" + desc + "\";  # Creator"
          + "\n" + "PAF.CRTE.DAYTIM    \"" +  dateTime + "\";      # Creation date"
          + "\n" + "PAF.LCHG.NAME      \"\";                   # Who did last change"
          + "\n" + "PAF.LCHG.DAYTIM    \"" +  dateTime + "\";      # Time of last change"
          + "\n" + "PAF.CHCK.NAME      \"\";                   # Applic checking file"
          + "\n" + "PAF.CHCK.DAYTIM    \"\";                   # Date of last check"
          + "\n" + "PAF.CHCK.CHECKSUM  \"\";                   # Param file checksum"
          + "\n" + "PAF.HDR.END"
          + "\n" + "\n";				
	  return text;
 }
 
 	/**
    * The Observation Block part of the OB description
    * @param obId Observing block ID
    * @return String
    */
   protected String getOBDBody( long obId) 
   {
   	String obName    = getName().replace( ' ','-' ).replace( '\t','-' );

    Date d = new Date();
		
  	String text =  "# Observation Block description follows\n";
	   
	  text += "\n";
	  text += "\n" + "OBS.ID" + "\t" +"\"" + obId + "\"" + "\t# Observation block Id";
    text += "\n" +"OBS.NAME"+ "\t" +"\""+ obName +"\""  + "\t# Observation block Name";
    
    // The run must be set, otherwise getName() below fails.
    ObservingRun or = getObsRun();
    
	  String orName = or.getName(); 
    // only the part before a '/' is used as program id
    int slashIndex = 
      orName.indexOf('/');
    // Example: a run name "ABC/1" is written as OBS.PROG.ID "ABC"; a name without '/' is used
    // whole.
    if(slashIndex >= 0)
    {
      orName = orName.substring( 0, slashIndex);
    }

		String OB_GROUP = "0";
		
	  text += "\n" + "OBS.GRP" + "\t      "+ "\"" +OB_GROUP+  "\"" + "\t\t# Unused";
	  text += "\n" + "OBS.PROG.ID" + "    "+ "\"" +orName +  "\"" ;			

	  text += "\n" + "OBS.PI-COI.ID" + "  "+ "\"" +getOwnerId() +"\"" ;				
	  text += "\n" + "OBS.PI-COI.NAME"  + "  "  + "\"UNKNOWN\"";
	  // This getter may overwrite an out-of-range execution time with -86399 as a side effect.
	  text += "\n" + "OBS.EXECTIME" + "" + "  " + "\"" + getExecutionTime() + "\"";
	  text += "\n" + "OBS.OBSERVER"+ "  " + "\"UNKNOWN\"";
	  
   	return  text;
   }

	private void writeObject(ObjectOutputStream out) throws IOException
	{
		 out.defaultWriteObject();
	}

	private void readObject(ObjectInputStream in)throws IOException, ClassNotFoundException
	{
    // the transient listener is recreated after deserialization
    eventRedirector_ = 
      new EventForwarder( this );  
		in.defaultReadObject();			
	}
	
	public  String verify()
	{
		StringBuffer sb = new StringBuffer();
		
		// The base checks come first, then either the missing-description message or the
		// description's own report.
		sb.append( super.verify() );
    
    if (getOd() == null)
    {
    	sb.append("You have not defined an Observation Description.\n");
    }
    else
    {
      String odCheck = getOd().verify();
    	sb.append( odCheck );
    }
    return sb.toString();
	}

   // true when verify() reports no problems
   public boolean verifyCheck() 
   {
		// True only if both the base checks and the description's checks return an empty string.
		String ret  = verify();
		
		return (ret.equals("") ? true:false);    

  }

  public String verifyBO() 
  {
  	// Runs only the base checks and leaves out the observation description.
  	return super.verify();
  }    

  public String[][] getResources()
  {
    return new String[0][];
  }

 /**
  * Converts the BOB event status into an OHS status code, or "?" if unknown
  */
  public static String convertBobEventToStatus( String bobNewStatus )
  {
    String status = (String)bobStatusValues.valueFor( bobNewStatus );
    // "?" is not one of the status codes, so callers can tell an unknown event apart.
    return status != null ? status : "?";
  }

public static String getDisplayName() {return "CalBlock";}
public static String getSuffix() {return "cb";}


 /** The observation description, if any */
  public BusinessObject[] getBusObjChildren()
  {
    
    return (getOd() != null)
                ? new BusinessObject[]{getOd()}
                : new BusinessObject[0];


  }
  /**
   * Deep copies the entire business object tree
   * @return a copy of this object including its observation description
   */
  public BusinessObject deepCopy()
  {
    CalibrationBlock cb = null;
    ObservationDescription od = null;
    // The copy is made first, so setOd attaches the copied description to the copy's own
    // forwarder.
    cb = (CalibrationBlock)copy();
    if ( getOd() != null )
    {
      od = (ObservationDescription)getOd().deepCopy();
      cb.setOd( od );      
    }
    return cb;
  }
  
  public BusinessObject copy()
  {
    CalibrationBlock cb = null;
    cb = (CalibrationBlock)super.copy();
    // The copy gets its own forwarder, so events reach the copy instead of this block.
    cb.eventRedirector_ = new EventForwarder( cb );
    
    // Every copy starts again as PARTIALLY_DEFINED, whatever the source status was.
    cb.setStatus( "P" );
    
    return cb;
  }
  CalibrationBlock()
  {
  }

  public void convertIPVersion( float ipv )
  {
    // Requires an observation description; there is no null check here.
    obsDesc_.convertIPVersion( ipv );
  }

  public void refreshTemplates( boolean firePropChangeEvent ) throws IOException
  {
    refreshTemplates( firePropChangeEvent, false );
  }

  public void refreshTemplates( boolean firePropChangeEvent, boolean fullRefresh ) throws IOException
  {
    // The description is refreshed before this block fires its own change event.
    obsDesc_.refreshTemplates( firePropChangeEvent, fullRefresh );
    if ( firePropChangeEvent )
    {
      firePropertyChangeEvent();
    }
  }

  /**
   * @return the IP version of the observation description, or -1 if there is none
   */
  public float fetchIPVersionFromOd()
  {
    float rc = -1.0F;
    if ( getOd() != null )
    {
      rc = getOd().getIPVersion();
    }
    return rc;
  }

  public void putIPVersionToOd( float version )
  {
    if ( getOd() != null )
    {
      getOd().setIPVersion( version );
    }
  }

  public String getType()
  {
    return CALBLK_TYPE;
  }

  /**
   * Ignored: the type is always CALBLK_TYPE.
   */
  public void setType( String s )
  {
  }
  
  /**
   * The run
   */
  private transient ObservingRun obsRun_;
  
  private String  obsComments_ = "";
  
  /**
   * The obsDesc for this calibration block
   */
  private transient ObservationDescription obsDesc_ ;
  
  /**
   * Used to denote if this is a standard request
   */
  private boolean standard_ = false;
  
  /**
   * Sets the run of this calibration block.
   * @param newValue must not be null
   */
  public void setObsRun( ObservingRun newValue )
  {
    // A null run is rejected before anything is stored or fired.
    if ( newValue == null )
    {
      throw new IllegalArgumentException( "ObservingRun cannot be null" );
    }
    obsRun_ = newValue;
    
    firePropertyChangeEvent();
  }
  
  /**
   * The run (see Javadocs for setObsRun()).
   * @return
   */
  public ObservingRun getObsRun()
  {
    return obsRun_;
  }
  
  /**
   * Observation comments
   * @param newValue
   */
  public void setObsComments( String newValue )
  {
    obsComments_ = newValue;
    firePropertyChangeEvent();
  }
  
  /**
   * Observation comments, never null.
   * @return
   */
  public String getObsComments()
  {
    if ( obsComments_ == null )
    {
      return "";
    }
    return obsComments_;
  }
  
  /**
   * The observation description of this calibration block
   * @param newValue
   */
  public void setOd( ObservationDescription newValue )
  {
    // The old description is detached first, so it no longer forwards its events to this block.
    if ( obsDesc_ != null )
    {
      obsDesc_.removePropertyChangeListener( eventRedirector_ );
    }
    obsDesc_ = newValue;
    if ( obsDesc_ != null )
    {
      obsDesc_.addPropertyChangeListener( eventRedirector_ );
    }
    firePropertyChangeEvent();
  }
  
  /**
   * The observation description (see Javadocs for setOd()).
   * @return
   */
  public ObservationDescription getOd()
  {
    return obsDesc_;
  }
  
  /**
   * The standard flag.
   * @param newValue
   */
  public void setStandard( boolean newValue )
  {
    standard_ = newValue;
    firePropertyChangeEvent();
  }
  
  /**
   * The standard flag.
   * @return
   */
  public boolean getStandard()
  {
    return standard_;
  }
  
  /**
   * The status code.
   */
  private String status_ = PARTIALLY_DEFINED;    

  public static final String EDITED_BY_USG = "E";
  
  /**
   * Sets the status code
   * @param newValue
   */
  public void setStatus( String newValue )
  {
    status_ = newValue;
    firePropertyChangeEvent();
  }
  
  /**
   * Returns the status code (see Javadocs for setStatus()).
   * @return
   */
  public String getStatus()
  {
    // A null status is reported as "", never null.
    if ( status_ == null )
    {
      return "";
    }
    return status_;
  }
  
  private String userComments_ = "";
  
  /**
   * custom comments
   * @param newValue
   */

  public void setUserComments( String newValue )
  {
    userComments_ = newValue;
    firePropertyChangeEvent();
  }
  
  /**
   * custom comments (see Javadocs for setUserComments()).
   * @return
   */
  public String getUserComments()
  {
    if ( userComments_ == null )
    {
      return "";
    }
    return userComments_;
  }

  private int userPriority_ = 1;

  public void setUserPriority(int newValue)
  {
    userPriority_ = newValue;
    firePropertyChangeEvent();
  }

  public int getUserPriority()
  {
    return userPriority_;
  }  
  
  /**
   * Returns the first TS
   */
   public TemplateSignature firstTS()
   {
      // Requires an observation description. Returns null when it has no signatures.
      TemplateSignature[] tsfs = 
        getOd().getSignatures();
      
      if ( tsfs != null && tsfs.length > 0 )
      {
        return tsfs[0];
      }
      else
      {
        return null;
      }
   }

  public boolean isFlames()
  {
    // Requires an observation description. The match is exact and case-sensitive.
    if ( getOd().getInstrument().equals( "FLAMES" ) )
    {
      return true;
    }
    return false;
  }

  public Object accept( BusinessVisitor visitor, Object arg )
  {
    return visitor.visit( this, arg );
  }

  /**
   * A text report of this block, its user comments and its templates
   * @param dbId the database id, or 0 if not known
   */
  public String toReport( long dbId )
  {
    StringBuffer buf = new StringBuffer();
    // A dbId of 0 leaves out the "(OB Id=...)" part.
    if ( dbId != 0L )
    {
      buf.append( getName() + " (OB Id=" + dbId + ") " );
    }
    else
    {
      buf.append( getName() );
      buf.append( " " );
    }
    buf.append( getObsRun().getName() + "\n" );
    String usrCom = getUserComments();
    if ( usrCom != null && usrCom.length() > 0 )
    {
      buf.append( "User Com. : " );
      // Lines are split at 60 characters. Continuation lines are indented by 12 spaces, the width
      // of "User Com. : ".
      String[] usrStrings = TextUtils.splitString( usrCom, 60 );
      for ( int i = 0; i < usrStrings.length; i++ )
      {
        if ( i != 0 )
        {
          buf.append( "            " );
        }
        buf.append( usrStrings[i] + "\n" );
      }
    }
    buf.append( "\n" );
    // The run must be set for a report; without an observation description that part is left out.
    if ( obsDesc_ != null )
    {
      buf.append( "ObsDesc: " + obsDesc_.getName() + "\n" );
      TemplateSignature[] tsfs = obsDesc_.getSignatures();
      for ( int i = 0; i < tsfs.length; i++ )
      {
        buf.append( tsfs[i].toReportString() );
        buf.append( "\n" );
      }
    }
    buf.append( "\n=====================================================\n" );
    return buf.toString();
  }

  public boolean isExecTimeUpToDate()
  {
    return execTimeUpToDate;
  }

  public void setExecTimeUpToDate( boolean execTimeUpToDate )
  {
    this.execTimeUpToDate = execTimeUpToDate;
    firePropertyChangeEvent();
  }

  public void postProecess()
  {
  }

  public void setInstrumentComments( String string )
  {
    instrumentComments = string;
    firePropertyChangeEvent();
  }

  public String getInstrumentComments()
  {
    if ( instrumentComments == null )
    {
      return "";
    }
    return instrumentComments;
  }

  /**
   * Compares comments, priority, status and observation description
   */
  public boolean equals( CalibrationBlock other )
  {
    if ( getInstrumentComments().compareTo( other.getInstrumentComments() ) != 0 )
    {
      return false;
    }
    if ( getObsComments().compareTo( other.getObsComments() ) != 0 )
    {
      return false;
    }
    if ( getUserComments().compareTo( other.getUserComments() ) != 0 )
    {
      return false;
    }
    if ( getUserPriority() != other.getUserPriority() )
    {
      return false;
    }
    if ( getStatus().compareTo( other.getStatus() ) != 0 )
    {
      return false;
    }
    return getOd() == null ? other.getOd() == null : getOd().equals( other.getOd() );
  }

  public static class StatusValue implements Serializable
  {
    static final long serialVersionUID = 6564143740396077923L;
    public final String internal;
    public final String displayed;

    public StatusValue( String msg, String name )
    {
      internal = name;
      displayed = msg;
    }

    /**
     * msg is not used; displayed takes disp.
     */
    public StatusValue( String msg, String name, String disp )
    {
      internal = name;
      displayed = disp;
    }
  }
} // End of CalibrationBlock
