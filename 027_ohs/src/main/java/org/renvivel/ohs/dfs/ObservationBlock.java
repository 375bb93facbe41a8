/*
 * Models an observation block: a calibration block that also holds a target, a constraint set, an
 * acquisition template signature, absolute and sidereal time intervals, finding charts and an
 * ephemeris file. Setters store the new value and then fire a property-change event. The target
 * and constraint set also get eventRedirector_ attached, so their own changes are re-fired through
 * this block. toOBD and toParameterFormat render the block as OBD text, taking target-bound
 * parameters from the target, while toReport renders a plain-text summary. deepCopy and
 * copyProperty clone children and array properties into another block, verify and verifyBO collect
 * problem messages, and readObject re-validates the acquisition template after deserialization.
 */
package org.renvivel.ohs.dfs;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.Objects;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.docview.datatrans.AdaptorFactory;
import org.renvivel.ohs.core.docview.datatrans.ObjectAdaptor;
import org.renvivel.ohs.core.utilities.Convert;
import org.renvivel.ohs.core.utilities.ReflectionException;
import org.renvivel.ohs.core.utilities.TextUtils;
import org.renvivel.ohs.instruments.Instrument;
import org.renvivel.ohs.instruments.InstrumentConstraintConfig;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.instruments.ModeChangeOverhead;
import org.renvivel.ohs.instruments.Parameter;
import org.renvivel.ohs.instruments.TemplateSignature;
import org.renvivel.ohs.instruments.TemplateSignatureFactory;

/**
 * Observation Blocks are the smallest executable part of a Run.
 * Each Observation Block references one Observation Description
 * and one Target.  Observation Blocks may also have an acquisition
 * Template Signature.
 */
public class ObservationBlock extends CalibrationBlock 
{
  
  
  /**
   * Shared class logger, used only for debug output in the finding-chart lookups.
   */
  private static Logger stdlog_ = Logger.getLogger(ObservationBlock.class);
  

    /** 
     * The serial version id.
     */
  static final long serialVersionUID = -3964774802755871193L;


/**
 * Transient, so defaultReadObject in readObject leaves it null; setTarget is the path that stores
 * a target and hooks the redirector onto it.
 */
transient private Target target_;
  transient private ConstraintSet constraintSet_;
 
  /**
   * Null means no intervals have been set; getTimeIntervals turns that into an empty array for
   * callers.
   */
  private TimeInterval[] timeIntervals_;
	/**
	 * Sidereal-time intervals, kept apart from timeIntervals_ and printed in the report through
	 * toReportStringSidereal.
	 */
	private TimeInterval[] stIntervals_;
  /**
   * Acquisition template; refreshTemplates and readObject may replace it with null when the
   * template factory does not accept it.
   */
  private TemplateSignature templateSignature_;
  
  private String calibrationRequirements_;
  /**
   * Starts as an empty string; a null set later still reads back as empty through getObsGrade.
   */
  private String obsGrade_ = "";


	

    /**
     * Null reads as an empty array through getFindingCharts; changes fire findingChartEvent rather
     * than the generic change event.
     */
    private FindingChart[] findingCharts;
	

    private EphemerisFile ephemerisFile;


  /**
   * Package-private, so blocks can only be constructed from within this package.
   */
  ObservationBlock() {
  }


  public String getType()
  {
    return "O";
  }


  /**
   * Accepts and discards the value, so getType stays fixed at "O" whatever a caller sets.
   */
  public void setType( String dummy )
  {
  }
  public void setTimeIntervals( TimeInterval[] newValue ) 
  {
    timeIntervals_ = newValue;
    firePropertyChangeEvent();
  }


  public TimeInterval[] getTimeIntervals() 
  {
    // An unset array comes back as a fresh empty array so callers can loop without a null check; a
    // set array is returned as is, so callers share it with this block.
    if( timeIntervals_ == null ) {
      return new TimeInterval[ 0 ];
    }
    return timeIntervals_;
  }


  

  
  public void setTarget( Target newValue ) 
  {
    // The redirector is removed from the old target first; without this, edits to a replaced
    // target would still fire events on this block.
    if( target_ != null ) {
      target_.removePropertyChangeListener( eventRedirector_ );
    }
    target_ = newValue;
    if( target_ != null ) {
      target_.addPropertyChangeListener( eventRedirector_ );
    }
    firePropertyChangeEvent();
  }
 
  
  
  /**
   * Yields the acquisition template signature, or null when none is set.
   */
  public TemplateSignature firstTS()
  {
    TemplateSignature ts = getTemplateSignature();
    if( ts != null ) {
      return ts;
    }
    return null;
  }
  
  


  public Target getTarget() 
  {
    return target_;
  }

  public void setCalibrationRequirements( String newValue ) 
  {
    calibrationRequirements_ = newValue;
    firePropertyChangeEvent();
  }


  public String getCalibrationRequirements() 
  {
    // A null value reads as an empty string, which lets toReport test its length and equals call
    // compareTo without null checks.
    if( calibrationRequirements_ == null ) {
      return "";
    }
    return calibrationRequirements_;
  }

  public void setObsGrade( String obsGrade )
  {
    obsGrade_ = obsGrade;
    firePropertyChangeEvent();
  }

  public String getObsGrade()
  {
    if( obsGrade_ == null ) {
       return "";
    }
    return obsGrade_;
  }
    
  public void setConstraintSet( ConstraintSet newValue ) 
  {
    // Same detach-then-attach handling as setTarget, so only the current constraint set forwards
    // its events here.
    if( constraintSet_ != null ) {
      constraintSet_.removePropertyChangeListener( eventRedirector_ );
    }
    constraintSet_ = newValue;
    if( constraintSet_ != null ) {
      constraintSet_.addPropertyChangeListener( eventRedirector_ );
    }
    constraintSet_ = newValue;
    firePropertyChangeEvent();
  }

  public ConstraintSet getConstraintSet() 
  {
    return constraintSet_;
    
  }
  public void setTemplateSignature( TemplateSignature newValue )
  {
    // Fires templateEvent_ instead of the generic event, so listeners can tell
    // acquisition-template changes apart from other edits.
    templateSignature_ = newValue;
    firePropertyChangeEvent( templateEvent_ );
  }
  public TemplateSignature getTemplateSignature()
  {
    return templateSignature_;
  }

  //==============================================
  //Start of OBD Methods
  
  
  /**
   * This method generates the OBD for this object for the ESOFramework.
   *
   * @return String - This returns a String representing the OBD of
   *  this object.
   */
  public String toOBD( boolean addHeader, boolean display, long id, String name ) 
  {
        String text = getOBDHeader( name );
        
      // The header is prepended only when addHeader is true; the body is always built from id.
      if(addHeader)
          text = getOBDHeader( name ) + getOBDBody( id );
      else
          text = getOBDBody( id );
      
    if( getTarget() != null ) {
        String tgName = getTarget().getName();
        // Spaces and tabs become hyphens so the quoted name is one token, e.g. "NGC 253" is
        // written as "NGC-253".
        tgName = tgName.replace(' ', '-');
        tgName = tgName.replace('\t', '-');
      text = text + "\nOBS.TARG.NAME" + "  \"" + tgName + "\"";
    }
    
    text = text + "\n";
    text = text + "\n";
    
    // The acquisition template is numbered 1 and the observation description's templates follow
    // from 2, so with two description templates the numbers run 1, 2, 3; the description's
    // numbering starts at 2 even when no acquisition template is set.
    if( getTemplateSignature() != null ) {
      //OBD format output for each parameter in the
      //templateSignature.
        text = text + toParameterFormat( templateSignature_, 1, display );
    }

    if( getOd() != null ){
        TemplateSignature[] tss = getOd().getSignatures();
        for( int j = 0; j < tss.length; j++ ) {
            text = text + toParameterFormat( tss[ j ], j + 2, display);
        }
    }
 
    return text;
  }

  /**
   * Returns a String suitable for the OBD for this. If the 
   * parameter is associated with the target information, that
   * info will be put in the string. Otherwise, the values of
   * the parameter object will be used.
   *
   * @param p the <code>Parameter</code> whose value should be returned.
   * @param display true if a formatted string should be returned.
   * @return a <code>String</code> representing the specified parameter.
   */
  private String getOBDParameterValue( Parameter p, boolean display ) 
  {
    // value stays null unless a target is set and the parameter matches one of the target-bound
    // prefixes below; null then means the parameter's own stored value is written.
    String value = null;
    if( target_ != null ) {
      if( p.samePrefix( "TEL.TARG.ALPHA" ) || p.samePrefix( "TEL.TARG.RA" ) ) {
	    // RA is held as an integer in milliseconds and converted to a sexagesimal string without
	    // colons; a leading space left by the conversion is dropped.
	    value = Convert.millisecToHHMMSSNoColon( target_.getRA() );
	    if( value.charAt( 0 ) == ' ' ) {
	      value = value.substring( 1 );
	    }
      }
      else if( p.samePrefix( "TEL.TARG.DELTA" ) || p.samePrefix("TEL.TARG.DEC") ) {
	    value = Convert.milliarcsecToDDMMSSNoColon( target_.getDeclination() );
	    if( value.charAt( 0 ) == ' ' ) {
	      value = value.substring( 1 );
	    }
      } else if( p.samePrefix( "TEL.TARG.EQUINOX" ) ) {
        // A leading letter is removed from the equinox, so "J2000" is written as "2000"; an empty
        // equinox is passed on unchanged.
        value = target_.getEquinox();
        if( value.length() > 0 && Character.isLetter( value.charAt( 0 ) ) ) {
          value = value.substring( 1 );
        }
      }
      else if( p.samePrefix( "TEL.TARG.EPOCH" ) ) {
    	value = String.valueOf( target_.getEpoch() );
      }
      else if( p.samePrefix( "TEL.TARG.PROPRA" ) || p.samePrefix( "TEL.TARG.PMA" ) ) {
    	value = String.valueOf( target_.getPropRADouble() );
      }
      else if( p.samePrefix( "TEL.TARG.PROPDEC" ) || p.samePrefix( "TEL.TARG.PMD" ) ) {
    	value = String.valueOf( target_.getProperDeclinationDouble() );
      }
      else if( p.samePrefix( "TEL.TARG.COLOR" ) ) {
    	value = String.valueOf( target_.getColor() );
      }
      else if( p.samePrefix( "TEL.TARG.MAG" ) ) {
    	value = String.valueOf( target_.getMag() );
      }
      else if( p.samePrefix( "TEL.TARG.NAME" ) ) {
        value = target_.getName();
      }
      else if( p.samePrefix( "TEL.TARG.ADDVELALPHA" ) ) {
        value = String.valueOf( target_.getDiffRADouble() );
      }
      else if( p.samePrefix( "TEL.TARG.ADDVELDELTA" ) ) {
        value = String.valueOf( target_.getDiffDecDouble() );
      }
    }
    // Four outcomes: display or plain formatting, each with either the parameter's own value or
    // the value taken from the target.
    if( value == null ) {
      if( display ) {
	    value = p.toDisplayOBDParameterString();
      }
      else {
	    value = p.toOBDParameterString();
      }
    }
    else if( display ) {
      value = p.toDisplayOBDParameterString( value );
    }
    else {
      value = p.toOBDParameterString( value );
    }
    return value;
  }

  /**
   * @param ts the <code>TemplateSignature</code> for this parameter.
   * @param seqno the sequence number of this parameter in its template signature.
   * @param display true if a formatted string should be returned.
   * 
   * @return a string which is suitable for outputting in the Parameter section
   * of the OBD for this.
   */
  public String toParameterFormat( 
    TemplateSignature ts, int seqno, boolean display ) 
  {
    // The template header comes first, followed by one entry for each non-fixed parameter, and a
    // blank line closes the block.
    StringBuffer sb = new StringBuffer();
    sb.append( getOBDTemplateHeader( ts, seqno ) );

    Parameter[] params = ts.getParamList();

    //This is needed because it needs to be the same for
    //everything that has an ins.adm parameter.
    String vimosDateTimeStr = TextUtils.currentISODateTime();

    // The main parameter block follows ...
    for( int j = 0; j < params.length; j++ ) {
        // Fixed parameters are not written. Parameters whose names contain INS.ADM go to
        // getVIMOSADMParameterValue, with the timestamp taken once before the loop so all of them
        // in this template carry the same time; getOd() is only reached when the name test passes.
        if( !params[ j ].isFixed() ) {
            //This is for the VIMOS instument.
            if( params[ j ].getParameterName().indexOf("INS.ADM" ) != -1 &&
                    getOd().getInstrument().equals("VIMOS")) {
                sb.append(getVIMOSADMParameterValue(params[ j ],
                                                    display, vimosDateTimeStr));
            } // Other instruments behave in this way
            else {
                sb.append( getOBDParameterValue( params[ j ], display ) );
            }
        }
    }
    sb.append( "\n" );
    return sb.toString();
  }

  //End of OBD methods
  //=================================================


  
  public static String getDisplayName()
  {
    return "ObsBlock";
  }


  public static String getSuffix()
  {
    return "ob";
  }


  public BusinessObject[] getBusObjChildren()
  {
    // Children come back in a fixed order, target, observation description and then constraint
    // set, skipping any that are null, so the array holds zero to three elements.
    Vector childVec = new Vector();
    if( getTarget() != null ) {
      childVec.addElement( getTarget() );
    }
    if( getOd() != null ) {
      childVec.addElement( getOd() );
    }
    if( getConstraintSet() != null ) {
      childVec.addElement( getConstraintSet() );
    }
    BusinessObject[] children = new BusinessObject[ childVec.size() ];
    childVec.copyInto( children );
    return children;
  }

  public BusinessObject deepCopy()
  {
    ObservationBlock ob = null;
    ObservationDescription od = null;
    ConstraintSet cs = null;
    Target tg = null;
    // Starts from copy() and then puts deep copies of the description, target and constraint set
    // in place through the setters, so the copy's own redirector is attached to its new target and
    // constraint set.
    ob = (ObservationBlock) copy();

      if( getOd() != null ) {
          od = (ObservationDescription) getOd().deepCopy();
          ob.setOd( od );
      }
      if( getTarget() != null ) {
          tg = (Target) getTarget().deepCopy();
          ob.setTarget( tg );
      }
      if( getConstraintSet() != null ) {
          cs = (ConstraintSet) getConstraintSet().deepCopy();
          ob.setConstraintSet( cs );
      }

      return ob;
  }

  public void copyProperty( String propName, BusinessObject destBO )
    throws NoSuchMethodException, IllegalAccessException,
           InvocationTargetException
  {
    ObservationBlock ob = (ObservationBlock) destBO;
    TimeInterval oldTIs[] = null;
      FindingChart newFCs[] = null;

    // The three properties named here are rebuilt as new objects so the destination does not share
    // them with this block; every other property name goes to the superclass.
    if( propName.equals("TemplateSignature" ) ) {
      if( getTemplateSignature() != null ) {
        ob.setTemplateSignature( new TemplateSignature( getTemplateSignature() ));
      }
        else {
          ob.setTemplateSignature( null );
      }
    } else if( propName.equals("TimeIntervals") ) {
        // Each interval is rebuilt through the TimeInterval copy constructor, giving the
        // destination its own array and elements; an unset source gives an empty array on the
        // destination.
        oldTIs = getTimeIntervals();
        if( oldTIs != null ) {
            TimeInterval[] newTIs = new TimeInterval[ oldTIs.length ];
            for( int j = 0; j < newTIs.length; j++ ) {
                newTIs[ j ] = new TimeInterval( oldTIs[ j ] );
            }
            ob.setTimeIntervals( newTIs );
        }
        else {
            ob.setTimeIntervals( new TimeInterval[ 0 ] );
        }
    }else if( propName.equals("FindingCharts") ) {
        // Finding charts are copied element by element in the same way as the time intervals.
        FindingChart[] dbFCs = getFindingCharts();
        if( dbFCs != null ) {
            newFCs = new FindingChart[ dbFCs.length ];
            for( int i = 0; i < newFCs.length; i++ ) {
                newFCs[ i ] = new FindingChart( dbFCs[ i ] );
            }
            ob.setFindingCharts( newFCs );
        }else {
            ob.setFindingCharts( new FindingChart[ 0 ] );
        }
    }
    else {
      super.copyProperty( propName, destBO );
    }
  }

  /**
   * Execution time: the acquisition time plus, for each template of the OD, its own time and
   * the overheads of changing from the previous template.
   */
  public float getExecTime()
  {
    // Example: acquisition time 100 with templates A (300) and B (200) gives 100 + 300 +
    // overheads(none→A) + 200 + overheads(A→B). fprev is null on the first pass, so the first
    // template's overheads are computed against no previous template.
    TemplateSignature[] templates = ( getOd() != null )
      ? getOd().getSignatures() : new TemplateSignature[0];
    float exectime = 0;
    TemplateSignature fprev = null;

    if( templateSignature_ != null ) {
      exectime = templateSignature_.getAcquisitionTime();
    }
    for( int i = 0; i < templates.length; i++ ) {
      int fmod = ModeChangeOverhead.procModeChangeTime( fprev, templates[i] );
      int ftmpl = ModeChangeOverhead.templateChangeTime( fprev, templates[i] );
      exectime = exectime + templates[i].getExecTime() + ftmpl + fmod;
      fprev = templates[i];
    }
    return exectime;
  }

  public String toReport(long id ) 
  {
    // The target, observation description, constraint set and obs run are all dereferenced without
    // checks, so each must be set before a report is made.
    String equinox = target_.getEquinox();
    // The integer RA and declination are turned into display strings by the adaptors registered
    // for Target's "RA" and "Declination" properties.
    ObjectAdaptor raAdaptor
	  = AdaptorFactory.getAdaptor( Target.class, "RA" );
    ObjectAdaptor decAdaptor
	  = AdaptorFactory.getAdaptor( Target.class, "Declination" );
    String ra = raAdaptor.fromMetaLevelObject
	  	  ( new Integer( target_.getRA() ) );
    String dec = decAdaptor.fromMetaLevelObject
	  	  ( new Integer( target_.getDeclination() ) );

    StringBuffer buf = new StringBuffer();

    
    // The id argument is printed unless getId() is non-negative, in which case the database id is
    // used; the id tag appears at all only when getDbaseId() is non-zero.
    long obId = id;
    if( getId() >= 0 ) {
        obId = getDbaseId();
    }

    buf.append( getName() );
    buf.append( " " );
    if (getDbaseId() != 0){
		buf.append(  "(OB Id=" + obId + ") ");
	}
    buf.append( getObsRun().getName() + "\n" );
    
    // Long text is split into pieces of up to 60 characters; continuation lines are indented 12
    // spaces so they line up under the text after the 12-character "Cal Req.  : " label.
    if( calibrationRequirements_ != null 
	&& calibrationRequirements_.length() > 0 ) {
      buf.append( "Cal Req.  : " );
      String[] calStrings 
	= TextUtils.splitString( calibrationRequirements_, 60 );
      for( int i = 0; i < calStrings.length; i++ ) {
	if( i != 0 ) {
	  buf.append( "            " );
	}
	buf.append( calStrings[ i ] + "\n" );
      }
    }

    String usrCom = getUserComments();
    if( usrCom != null && usrCom.length() > 0 ) {
      buf.append( "User Com. : " );
      String[] usrStrings = TextUtils.splitString( usrCom, 60 );
      for( int i = 0; i < usrStrings.length; i++ ) {
	if( i != 0 ) {
	  buf.append( "            " );
	}
	buf.append( usrStrings[ i ] + "\n" );
      }
    }


    buf.append( "\n" );
    buf.append( "Target    : " + target_.getName() + "," );
    buf.append( " RA: " + ra + ", " );
    buf.append( "Dec: " + dec + ", " );
    buf.append( "Eq: " + equinox + "\n" );

    String tgCom = getTarget().getUserComments();
    if( tgCom != null 
	&& tgCom.length() > 0 ) {
      buf.append( "User Com. : " );
      String[] tgStrings = TextUtils.splitString( tgCom, 60 );
      for( int i = 0; i < tgStrings.length; i++ ) {
	if( i != 0 ) {
	  buf.append( "            ");
	}
	buf.append( tgStrings[ i ] + "\n" );
      }
    }

    buf.append( "\n" );
    buf.append( "ObsDesc: " + getOd().getName() + "\n" );
    buf.append( "\n" );
    if( templateSignature_ != null ) {
      buf.append( templateSignature_.toReportString() );
      buf.append( "\n" );
    }

    TemplateSignature[] tsfs 
    	= getOd().getSignatures();
 
    
    for( int i = 0; i < tsfs.length; i++ ) {
      buf.append( tsfs[ i ].toReportString() );
      buf.append( "\n" );
    }

    // The constraint report depends on the description's instrument and on the IP version fetched
    // from the description.
    buf.append( getConstraintSet().toReportString
		( getOd().getInstrument(), fetchIPVersionFromOd() ) );

    fillTimeInterval( buf, timeIntervals_ );

	// Continuation lines are indented 26 spaces, the length of the "Sidereal Time Intervals : "
	// label; the finding-chart block below uses 16 spaces for its 16-character label.
	if( stIntervals_ != null
	&& stIntervals_.length > 0 ) {
	    buf.append( "\n" );
	    buf.append( "Sidereal Time Intervals : " );
	    for( int i = 0; i < stIntervals_.length; i++ ) {
		if( i != 0 ) {
		    buf.append( "                          ");
	     	}
	    	buf.append( stIntervals_[ i ].toReportStringSidereal() + "\n" );
		}
    	}

	if( findingCharts != null
	&& findingCharts.length > 0 ) {
	   buf.append( "\n" );
    	   buf.append( "FindingCharts : " );
	   for( int i = 0; i < findingCharts.length; i++ ) {
		if( i != 0 ) {
		     buf.append( "                ");
		}
		buf.append( findingCharts[ i ].getFcName() + "\n" );
	   }
	}
	
    buf.append( "\n=====================================================\n" );

    return buf.toString();
  }


  /**
   * Appends nothing for a null or empty array; otherwise continuation lines are indented 17
   * spaces, the length of the "Time Intervals : " label.
   */
  public static void fillTimeInterval( 
    StringBuffer buf, TimeInterval[] timeIntervals ) {
        
    if( timeIntervals != null
	&& timeIntervals.length > 0 ) {
      buf.append( "\n" );
      buf.append( "Time Intervals : " );
      for( int i = 0; i < timeIntervals.length; i++ ) {
	if( i != 0 ) {
	  buf.append( "                 ");
	}
	buf.append( timeIntervals[ i ].toReportString() + "\n" );
      }
    }
  }
  
  /*
   * @see org.renvivel.ohs.dfs.BusinessObject#verify()
   */
  public String verify()
  {
    // Each problem is appended as a message starting with a newline, so an empty result means no
    // problems were found; the block's own checks run last through verifyBO.
    StringBuffer sb = new StringBuffer();
    sb.append( super.verify() );

    if( getTarget() == null ) {
      sb.append( "\n" + " Target not defined." );
    }
    else {
      sb.append( getTarget().verify() );
    }
    if( getConstraintSet() == null )
    {
        // report this for OB's of static obs. runs, only
        if( "S".equalsIgnoreCase(getObsRun().getObsMode()) )
            sb.append( "\n" + " Constraint Set not defined." );
    }
    else {
      sb.append( getConstraintSet().verify() );
    }

        //The checks of this object alone are in verifyBO so that it
        //can also be verified separately from its children.
        sb.append(verifyBO());
        return sb.toString();
    }
      
    //Checks the time intervals and the acquisition template of this object only.
  public String verifyBO()
  {
        StringBuffer sb = new StringBuffer();
        if( timeIntervals_ != null
                && timeIntervals_.length > 0) {
            // Only the 1-based position of a failing interval is reported, not the interval's own
            // message; e.g. a bad third interval gives "Time interval 3 is invalid."
            for( int i = 0; i < timeIntervals_.length; i++ ) {
                String msg
                        = timeIntervals_[ i ].verify();
                if( msg != null && msg.length() > 0 ) {
                    int index
                            = i + 1;
                    sb.append( "\n" + " Time interval " + index
                            + " is invalid." );
                }
            }
            }
        if( getTemplateSignature() == null ) {
            sb.append( "\n" + " Acquisition Template not defined." );
        }
        else {
            
            int numErrs = 0;
            // Entries equal to "OK" count as passing; three other entries give " There are 3
            // errors in the acquisition template."
            String[] errs = getTemplateSignature().verify();
            for (int k=0; k<errs.length; k++){
                if (!errs[k].equals("OK"))
                    numErrs++;
            }
            if (numErrs > 0){
                sb.append("\n");
                if (numErrs == 1)
                    sb.append(" There is 1 error");
                else
                    sb.append(" There are " + numErrs + " errors");
                sb.append(" in the acquisition template.");
            }
        }
        return sb.toString();
    }


    /**
     * Sets the acquisition template's version before the superclass converts the rest of the
     * block.
     */
    public void convertIPVersion(float ipv)  {
        if(templateSignature_ != null){
            templateSignature_.setVersion(ipv);
        }
        super.convertIPVersion(ipv);
    }

    /**
     * Same as the two-argument form with fullRefresh set to false.
     */
    public void refreshTemplates(boolean firePropChangeEvent) throws IOException {
     	refreshTemplates(firePropChangeEvent, false);
    }
    
  public void refreshTemplates(boolean firePropChangeEvent,
  		boolean fullRefresh) throws IOException {

		//check if the template is still current
		//or whether the correct version is present.
		if (templateSignature_ != null) {
			// When the factory refuses the template it is dropped through setTemplateSignature,
			// which fires templateEvent_ whatever firePropChangeEvent says; the superclass then
			// refreshes its own templates.
			if (!TemplateSignatureFactory.refreshTemplate(templateSignature_,
					fullRefresh))	{
                //Template is not the correct version nullify it.
				setTemplateSignature(null);
			}
		}
		
		
		super.refreshTemplates(firePropChangeEvent, fullRefresh);
	}


    //Need to check the temlate signature here as the instrument may not be available or the version may be incorrect

    private void readObject( java.io.ObjectInputStream in )  throws IOException, ClassNotFoundException {
        // After the stored fields are read, the acquisition template is checked. If the refresh
        // fails and the template has no instrument, loading stops with an IOException naming the
        // instrument and version; if an instrument is present, only the template is dropped.
        in.defaultReadObject();
        if(templateSignature_ != null){
            if(!TemplateSignatureFactory.refreshTemplate(templateSignature_)){
                if(templateSignature_.getInstrument() == null){
                    throw new IOException("Object could not be loaded as IP " + templateSignature_.getInstrumentName() +
                            " v" + templateSignature_.getVersion() + " was not found.");
                }else{
                    setTemplateSignature(null);
                }
            }
        }

    }

            /**
             * Double dispatch: the visitor's overload for ObservationBlock is chosen, and its
             * result is returned unchanged.
             */
            public Object accept ( BusinessVisitor visitor, Object arg )
            {
                return visitor.visit(this, arg);
            }


    public FindingChart[] getFindingCharts() {
        if (findingCharts ==  null) {
            return new FindingChart[0];
        }
    
        return findingCharts;
    }

    public void setFindingCharts(FindingChart[] findingCharts) {
        this.findingCharts = findingCharts;
        firePropertyChangeEvent( findingChartEvent);

    }

    public boolean hasFindingChartName(String filename) {
        FindingChart[] fcCharts = getFindingCharts();
        for (int i = 0; i < fcCharts.length; i++) {
            // Names are compared exactly and case-sensitively, and each name checked is logged at
            // debug level.
            stdlog_.debug("FC Name " + fcCharts[i].getFcName());
            if (fcCharts[i].getFcName().equals(filename)) {
                return true;
            }
        }
        return false;
    }


    public boolean hasFindingChartChecksum(long checksumnew) {
        FindingChart[] fcCharts = getFindingCharts();
        for (int i = 0; i < fcCharts.length; i++) {
          // Returns at the first chart with an equal checksum; an empty list gives false.
          if (fcCharts[i].getCheckSum() == checksumnew) {
              stdlog_.debug("!!!!!!!!!!!!!!! Returning true");
              return true;
          }
        }
        return false;
    }



    // Relationship occurs after object load
    public void postProecess() {
        // Gives every finding chart the obs run of this block, so it has to run after loading,
        // once the obs run is known.
        FindingChart[] fcs = getFindingCharts();
        for (int i = 0; i < fcs.length; i++) {
           fcs[i].setObsRun(getObsRun());
        }
    }

    public void replaceFindingChartsByName(FindingChart fcChart) {
         FindingChart[] fcCharts = getFindingCharts();
         for (int i = 0; i < fcCharts.length; i++) {
             // Every chart with the same name is replaced in the stored array itself;
             // Objects.equals lets two null names match. Nothing is appended when no name matches,
             // and no change event is fired.
             if ( Objects.equals( fcCharts[i].getFcName(), fcChart.getFcName() ) ) {
                fcCharts[i] = fcChart;
             }
         }
    }

	public TimeInterval[] getSTTimeIntervals() {
		// Same empty-array handling as getTimeIntervals, for the sidereal intervals.
		if (stIntervals_ == null) {
			return new TimeInterval[0];
		}
		return stIntervals_;
	}
	
	public void setSTTimeIntervals(TimeInterval[] stIntervals) {
		stIntervals_ = stIntervals;
		firePropertyChangeEvent();
	}

    public EphemerisFile getEphemerisFile() {
        return ephemerisFile;
    }

    public void setEphemerisFile(EphemerisFile file) {
        ephemerisFile = file;
        firePropertyChangeEvent();
    }

    public boolean hasEphemerisFile() {
        // True only when a file object is set and it reports holding an ephemeris file itself.
        if (ephemerisFile != null) {
            if (ephemerisFile.hasEphemerisFile() ) {
               return true;
            }
       }
       return false;
    }

    
    /**
     * Takes an ObservationBlock parameter, so it is an overload that runs only when called with
     * that static type. Target, acquisition template, observation description and constraint set
     * are dereferenced and must be set.
     */
    public boolean equals(ObservationBlock other) throws ReflectionException {
    	//Top level equality of properties
		if(!super.equals(other))
			return false;
		
		
		if(getCalibrationRequirements().compareTo(other.getCalibrationRequirements() )!= 0)
			return false;
		
		if(!getTarget().equals(other.getTarget()))
			return false;
		
		if(!getTemplateSignature().equals(other.getTemplateSignature()))
			return false;
			
		// EphemerisFile only overloads equals, so it is called directly once both files are set.
		if(getEphemerisFile() == null || other.getEphemerisFile() == null
				? getEphemerisFile() != other.getEphemerisFile()
				: !getEphemerisFile().equals(other.getEphemerisFile()))
			return false;
		
    	// Constraint sets are compared only on the property names listed in the constraint config
    	// of the instrument and IP version used by this block's description.
    	Instrument instObj = 
    		InstrumentList.getInstance().getInstrument(getOd().getInstrument(), getOd().getIPVersion());
 		InstrumentConstraintConfig[] insConfList = instObj.getCsConfList();
 		
 		String[] props = new String[insConfList.length];
 		for (int i = 0; i < insConfList.length; i++) {
 			String propName = insConfList[i].getName();
 			props[i] = propName;
 		}

		if(!getConstraintSet().equals(other.getConstraintSet(),props))
 			return false;
		
		
		//This is displayed order dependent
	    if (getTimeIntervals().length != other.getTimeIntervals().length)
	    	return false;
		for (int i=0; i<getTimeIntervals().length;i++){
			TimeInterval ti_this = getTimeIntervals()[i];
			TimeInterval ti_other = other.getTimeIntervals()[i];
			if (!ti_this.equals(ti_other))
				return false;
		}
		
		 // Sidereal intervals follow the same rule as the absolute ones: equal length and equal
		 // elements position by position.
		 if (getSTTimeIntervals().length != other.getSTTimeIntervals().length)
		    	return false;
			for (int i=0; i<getSTTimeIntervals().length;i++){
				TimeInterval ti_this = getSTTimeIntervals()[i];
				TimeInterval ti_other = other.getSTTimeIntervals()[i];
				if (!ti_this.equals(ti_other))
					return false;
			}
			

		
		// Finding-chart order does not matter; each chart here needs an equal somewhere in the
		// other block. Matches are not used up, so with equal lengths [A, A] against [A, B]
		// compares equal because A is found both times.
		if (getFindingCharts().length != other.getFindingCharts().length ) {
	    	return false;
		}
		 
		for (int i = 0; i < getFindingCharts().length; i++) {
		    boolean found = false;
		    FindingChart fc = getFindingCharts()[i];
		    for (int j = 0; j < other.getFindingCharts().length; j++) {
		        FindingChart fcOther = other.getFindingCharts()[j];
		        if(fc.equals(fcOther)) found = true;
		    }
		    
		    if (!found) return false;
		}
			
		
		return true;		
    }
  
}
