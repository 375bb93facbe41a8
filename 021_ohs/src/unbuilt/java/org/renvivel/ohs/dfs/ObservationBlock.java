package org.renvivel.ohs.dfs;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.docview.datatrans.AdaptorFactory;
import org.renvivel.ohs.core.docview.datatrans.ObjectAdaptor;
import org.renvivel.ohs.core.utilities.Convert;
import org.renvivel.ohs.core.utilities.ReflectionException;
import org.renvivel.ohs.core.utilities.TextUtils;
import org.renvivel.ohs.instruments.InstrumentConstraintConfig;
import org.renvivel.ohs.instruments.InstrumentList;
import org.renvivel.ohs.instruments.Parameter;
import org.renvivel.ohs.instruments.TemplateSignature;
import org.renvivel.ohs.instruments.TemplateSignatureFactory;

public class ObservationBlock extends CalibrationBlock {

  private static 
    Logger stdlog_ = 
    Logger.getLogger(ObservationBlock.class);


    static final long serialVersionUID = -3964774802755871193L;


  /** Temporary objects to cache target with OB. */
  private transient Target target_;


  private transient ConstraintSet constraintSet_;

  private TimeInterval timeIntervals_     [];

  // Sidereal time intervals
  private TimeInterval stIntervals_     []; 

  private TemplateSignature templateSignature_;

  private String calibrationRequirements_;
  
  private String obsGrade_ = "";

  private FindingChart[] findingCharts;

  private EphemerisFile ephemerisFile;

  /** 
      Constructor.
  */
  ObservationBlock(){
  }

  /**
     Gets the type.
     @return the type of an observation block, "O".
  */
  public String getType(){
     return "O";
  }

  /**
     Set the type
     @param type the type to set
  */
  public void setType( String type ){
     // Do nothing, type is fixed.
  }

  /** 
      Sets the TimeIntervals property.
      @param timeIntervals the time intervall array.
      @see #getTimeIntervals
  */
  public void setTimeIntervals( TimeInterval[] timeIntervals ){
    timeIntervals_ = timeIntervals;
    firePropertyChangeEvent();
  }
  
  /** 
      Get the TimeIntervals property.
      @return the time intervals or an empty array if not set.
      @see #setTimeIntervals
  */
  public TimeInterval[] getTimeIntervals(){
    if( timeIntervals_ == null ) {
      return new TimeInterval[0];
    };
    return timeIntervals_;
  }

  /** 
      Sets the Target property.
      @param target the target for the AcquisitionTemplate
      @see #getTarget
  */
  public void setTarget( Target target ){
    // The listener is moved from the old target to the new one, so that edits to a replaced target
    // no longer fire events on this OB.
    if (target_ != null) 
      target_.removePropertyChangeListener(eventRedirector_);
    target_ = target;
    if (target_ != null)
      target_.addPropertyChangeListener(eventRedirector_);
    firePropertyChangeEvent();
  }

  /** 
      Get the first single template signature, it can be null.
      @return the template signature or null if not set.
  */
  public TemplateSignature firstTS(){
    
        
      TemplateSignature ts1 = getTemplateSignature();

      if (ts1!=null){
          return ts1;
    }
      else{
          return null;
      
      }

  }
  
  /** 
      Get the Target property.
      @return the target associated with the observation or null if not set.
      @see #setTarget
  */
  public Target getTarget(){
    return target_;
  }

  /** 
      Sets the CalibrationRequirement property.
      @param calibrationRequirements the information relevant to the calibration requirements for this OB.
      @see #getCalibrationRequirements
  */
  public void setCalibrationRequirements( String calibrationRequirements ){
    calibrationRequirements_ = calibrationRequirements;
    firePropertyChangeEvent();
  }

  /** 
      Gets the CalibrationRequirement property.
      @return the calibration requiements or null if not set.
      @see #setCalibrationRequirements
  */
  public String getCalibrationRequirements(){
    return calibrationRequirements_;
  }
  
  public void setObsGrade( String obsGrad ){
    obsGrade_ = obsGrad;
    firePropertyChangeEvent();
}

public String getObsGrade(){
    return obsGrade_;
  }

    /** 
      Sets the ConstraintSet property.
      @param constraintSet the constraintSet associated with the observation.
      @see #getConstraintSet
  */
  public void setConstraintSet( ConstraintSet constraintSet ){
    // The listener is moved from the old set to the new one, so that changes to a replaced set no
    // longer fire events on this OB.
    if (constraintSet_ != null) 
      constraintSet_.removePropertyChangeListener(eventRedirector_);
    constraintSet_ = constraintSet;
    if (constraintSet_ != null)
      constraintSet_.addPropertyChangeListener(eventRedirector_);

    constraintSet_ = constraintSet;
    firePropertyChangeEvent();

  }
  
  /** 
      Gets the ConstraintSet property.
      @return the constraintSet or null if not set.
      @see #setConstraintSet
  */
  public ConstraintSet getConstraintSet(){
    return constraintSet_;
  }
  
  /**
   * Sets the template signature.
   *
   * @param templateSignature The templateSignature to set
   */
  public void setTemplateSignature( TemplateSignature templateSignature ) {
    this.templateSignature_ = templateSignature;
    firePropertyChangeEvent( templateEvent_ );
  }

  /**
   * Gets the templateSignature.
   *
   * @return The templateSignature value
   */
  public TemplateSignature getTemplateSignature() {
    return templateSignature_;
  } 


  /**
     Formats this object as a document in OBD format.
     @param includeHeader if <code>true</code> the OBD header is included.
     @param qc0request passed on as the retail value flag of the templates.
     @param dbaseObsRunId passed on to the OBD body.
     @param bestOBName used for the OBD header.
     @return a formatted string in OBD format representing the object
  */
  public String toOBD( final boolean includeHeader,
		       final boolean qc0request,
		       final long dbaseObsRunId,
		       final String bestOBName ) {
    String obdString;

    getOBDHeader( bestOBName );

    if( includeHeader ) {
      // The header text is built again here, so the earlier call's result is never used; the
      // header precedes the body only when requested.
      obdString = getOBDHeader( bestOBName ) + getOBDBody( dbaseObsRunId );
    } else {
      obdString = getOBDBody( dbaseObsRunId );
    }

    // Export target
    if( getTarget() != null ) {
      // Spaces and tabs in the target name become dashes, so "NGC 1234" is exported as "NGC-1234"
      // and stays one token inside the quoted value.
      String targetName = getTarget().getName().
	replace( ' ', '-' ).
	replace( '\t', '-' );
      
      obdString += "\nOBS.TARG.NAME  \"" + targetName + "\"" ;
    }    


    obdString += "\n\n";

    // Export acquisition template
    if( getTemplateSignature() != null ) {
      obdString += toParameterFormat( this.templateSignature_,
				      1,
				      qc0request );
    }

    // Export science template
    if( getOd() != null ) {
      TemplateSignature[] sls = getOd().getSignatures(); 

      // The acquisition template has index one, so the science
      // templates start at two.
      for( int i=0; i<sls.length; i++ ) {
        obdString += toParameterFormat( sls[i], i+2, qc0request );
      }
    }
    
    
    return obdString;
  }
  
  /**
     Returns the specified parameter in OBD format, taking target
     related values from the target of this OB.
     @param parameter The parameter to be formatted
     @param useRetailValues if <code>true</code> retail values are 
     assumed. 
     @return the parameter formatted as OBD string.
  */
  public String getOBDParameterValue( Parameter parameter,
				      boolean useRetailValues ) {
    String parameterValue = null;
    
    // Only target related parameters get a value from this object. If no
    // target is set or the parameter is not target related, parameterValue
    // stays null and the normal OBD format is used, with or without retail
    // values.
    if( target_ != null ) {

      // Both the old and new keyword spellings map to the same target field, so "TEL.TARG.ALPHA"
      // and "TEL.TARG.RA" export the same converted RA.
      if ((parameter.samePrefix("TEL.TARG.ALPHA") ) ||
             (parameter.samePrefix("TEL.TARG.RA") )){   
	    String currentRA = Convert.convertToXXMMSS( target_.getRA() );
	    parameterValue = currentRA;
      }

      else	if ((parameter.samePrefix("TEL.TARG.DELTA") ) ||
                  (parameter.samePrefix("TEL.TARG.DEC") )){    
	      String currentDec = Convert.convertToXXMMSS( target_.getDeclination() );
	      parameterValue = currentDec;
        }

        else if (parameter.samePrefix("TEL.TARG.EQUINOX")){
          String myequinox = target_.getEquinox();
          
          // Strip a leading letter
          if (myequinox.length() > 0 && Character.isLetter(myequinox.charAt(0)))
            parameterValue = myequinox.substring(1);
          else
            parameterValue = myequinox;
        }
        else if (parameter.samePrefix("TEL.TARG.EPOCH")){
          parameterValue = String.valueOf( target_.getEpoch());
        }

        else if ((parameter.samePrefix("TEL.TARG.PROPRA")) ||
                (parameter.samePrefix("TEL.TARG.PMA"))){
	    parameterValue = String.valueOf(target_.getPropRA());
        }

        else if ((parameter.samePrefix("TEL.TARG.PROPDEC")) ||
               (parameter.samePrefix("TEL.TARG.PMD"))){
          parameterValue = String.valueOf(target_.getProperDeclination());
        }

        else if ( parameter.samePrefix("TEL.TARG.COLOR")){
	        parameterValue = String.valueOf( target_.getColor() ); 
        }
        

        else if ( parameter.samePrefix("TEL.TARG.MAG")){
	        parameterValue = String.valueOf( target_.getMag() );
        }

        else if ( parameter.samePrefix( "TEL.TARG.NAME" )) {
          parameterValue = target_.getName();
        }
    } 

    String value;

    // A null value means the parameter keeps its own stored value; a non-null value overrides it
    // in either the retail or the plain format.
    if( parameterValue == null ) {
      // If no input provided for the parameter, then normally either export the 
  	  // parameter value as <Retail> or <Value> 

      if( useRetailValues ) {
        value = parameter.toDisplayOBDParameterString();
      } 
      else {
        value = parameter.toOBDParameterString();
      }
    } 
    else {
      // Parameter value was found in the observation blocks 

      if( useRetailValues ) {
	value = parameter.toDisplayOBDParameterString( parameterValue );
      } else {
	value = parameter.toOBDParameterString( parameterValue );
      }
    }
    return value;
  }
  
  
  //Retrieves the number of acquistion template from the parameter.
  private static int getKeywordIndex( String parameterName ){
      
      int index = -1;
      int endIndex = -1;
      int startIndex = -1;
      // Find the position of the last digit in the parameter name.
      for( int i=0; i<parameterName.length();i++ ){
          char chara = parameterName.charAt(i);
          if( Character.isDigit(chara) ){
              endIndex = i;
          }
      }
      // Only the last digit is used, so "TPL2.PARAM" gives 2 but a two-digit number such as 12
      // also gives 2. With no digit at all, endIndex stays -1 and substring(-1, 0) throws
      // StringIndexOutOfBoundsException before the catch below can help.
      String value = parameterName.substring(endIndex,endIndex+1);
      
      try{
          // Parsing a single digit character cannot fail here, so -1 is returned only if the name
          // holds no digit and substring did not throw first.
          index = Integer.parseInt(value);
      }
      catch( NumberFormatException nfe ){
          //nothing to be done here
      }
        
      return  index;

  }

  /**
     Creates a string in OBD parameter format from the specified 
     acquisition or simple template signature. Fixed parameters are
     not exported.
     @param ts the template signature for which the OBD parameter string is
     created.
     @param index The index of the template signature (1 for acquisition 
     templates, >=2 for observation or construction templates.
     @param useRetailValues indicates whether the parameter values in the
     exported string contain retail values or not.
     @return a formatted string in OBD format containing the parameter
     string for the specified template signature.
  */
  public String toParameterFormat( TemplateSignature ts, 
      				     int index,
                                         boolean useRetailValues ) {
    StringBuffer sb = new StringBuffer();

    //The following generates the OBD template header
    sb.append( getOBDTemplateHeader( ts, index ) );

    Parameter[] parameters = ts.getParamList();
    // The timestamp is taken once per template, so every VIMOS ADM parameter in one template
    // shares the same date-time.
    String dateTime = TextUtils.currentISODateTime();

    for( int i=0; i< parameters.length; i++ ) {

      // Only export those parameter values that are not fixed
      if( !parameters[i].isFixed() ) {
	// The VIMOS check calls getOd(), so exporting a template whose name contains "INS.ADM"
	// requires an observation description to be set.
	if( parameters[i].getParameterName().indexOf("INS.ADM") != -1 &&
	    getOd().getInstrument().equals("VIMOS") ) {
	  sb.append( getVIMOSADMParameterValue( parameters[i],
						useRetailValues, dateTime ) );
	} else {
	  sb.append( getOBDParameterValue( parameters[i], useRetailValues ) );
	}
      }
    }

    sb.append( "\n" );
    return sb.toString();
  }
  
  public static String getDisplayName(){
    return "ObsBlock";
  }
  
  public static String getSuffix(){
    return "ob";
  }
  
  public BusinessObject[] getBusObjChildren() {
    // Children are listed in a fixed order: target, then observation description, then constraint
    // set. Any that are null are left out, so the array may be empty.
    Vector ret = new Vector();
    if( getTarget() != null ) 
      ret.addElement( getTarget() );
    
    if( getOd() != null ) 
      ret.addElement( getOd() );
    
    if( getConstraintSet() != null ) 
      ret.addElement( getConstraintSet() );

    BusinessObject[] children = new BusinessObject[ret.size()];
    ret.copyInto(children);
    return children;
  }

  public BusinessObject deepCopy(){
    Target target = null;
    ConstraintSet conSet = null;
    ObsRun obsRun = null;
    CalibrationBlock calBlock = null;

    // copy() gives the shallow part; the three linked objects are then deep-copied and set through
    // the setters, so the copy's listeners attach to its own children and not to this OB's.
    ObservationBlock ob = (ObservationBlock) copy();

    if( getOd() != null ) 
      ob.setOd( (ObservationDescription) getOd().deepCopy() );

    if( getTarget() != null ) 
      ob.setTarget( (Target)getTarget().deepCopy() );

    if( getConstraintSet() != null ) 
      ob.setConstraintSet( 
	(ConstraintSet)getConstraintSet().deepCopy() ); 

    return ob;
  }  

  /**
   * Copies property.
   *
   * @param propname property name to copy, OB specific and all super class properties.
   *        The following properties are handled here:
   *        TemplateSignature<br>
   *        TimeIntervals<br>
   *        FindingCharts<br>
   * @param ob     Observation block to copy property to.
   *
   * @exception   NoSuchMethodException, IllegalAccessException, InvocationTargetException
   *              if property could not be copied.   
   */
  public void copyProperty( final String propname, 
                            final BusinessObject ob )
    throws NoSuchMethodException, 
	   IllegalAccessException,
	   InvocationTargetException {

    ObservationBlock obcopy = 
      (ObservationBlock)ob;

    if(propname.equals("TemplateSignature")){
      if (getTemplateSignature() != null){
	// The copy gets its own TemplateSignature instance, so later edits to one OB's template do not
	// affect the other.
	obcopy.setTemplateSignature( new TemplateSignature( getTemplateSignature() ));
      } else {
        obcopy.setTemplateSignature( (TemplateSignature)null );
      }
    } else if(propname.equals( "TimeIntervals" )) {
      TimeInterval[] tis = 
        getTimeIntervals();
      // getTimeIntervals never returns null, so this branch always runs; an unset array is copied
      // as an empty one.
      if( tis != null ) {
        TimeInterval[] tisnew = new TimeInterval[tis.length];
        for( int i = 0; i < tisnew.length; i++ ) {
          // Each interval is copied separately, so the two OBs never share TimeInterval objects.
          tisnew[i] = new TimeInterval( tis[i] );
        }
        obcopy.setTimeIntervals( tisnew );
      } else {
        obcopy.setTimeIntervals( new TimeInterval[0] );
      }
    } else if( propname.equals( "FindingCharts" )){
      FindingChart[] fcs = getFindingCharts();
      if( fcs != null ) {
        FindingChart[] fcsnew = new FindingChart[fcs.length];
        FindingChart[] othfcs = 
	  ((ObservationBlock)ob).getFindingCharts();

        for( int i = 0; i < fcsnew.length; i++ ){
          // Each chart is copied separately, so the two OBs never share FindingChart objects.
          fcsnew[i] = new FindingChart( fcs[i]);
        }
        obcopy.setFindingCharts( fcsnew );
      } else {
        obcopy.setFindingCharts( new FindingChart[0] );
      }
    }
    
         
    else {
      super.copyProperty( propname, ob );
    }
  }


  /**
     Stringify this object.
     @return a string representation of the object. 
  */
  public String toReport(long bestOBId){

    StringBuffer s = new StringBuffer();

    // The report requires a target, an observation run, an observation description and a
    // constraint set; if any of them is null, a NullPointerException is thrown.
    String equinox = target_.getEquinox();
    ObjectAdaptor eqAdaptor = 
      AdaptorFactory.getAdaptor(Target.class,"RA");
    ObjectAdaptor decAdaptor = 
      AdaptorFactory.getAdaptor(Target.class,"Declination");
    String eq = 
      eqAdaptor.fromMetaLevelObject(new Integer(target_.getRA()));
    String dec = 
      decAdaptor.fromMetaLevelObject(new Integer(target_.getDeclination()));

    if (getDbaseId() != 0){
      // A negative local id combined with a database id makes the report show the supplied
      // bestOBId instead of the database id.
      if (getId()<0) {
	s.append( getName() + " (OB Id="+bestOBId+") ");
      } else {
	s.append( getName() + " (OB Id="+getDbaseId()+") ");
      }
    } else {
      s.append(getName());
      s.append(" ");
    }
    s.append( getObsRun().getName() + "\n");

    if (calibrationRequirements_!=null && calibrationRequirements_.length()>0) {
      s.append("Cal Req.  : ");
      String[] lines = 
	TextUtils.splitString(calibrationRequirements_, 60);
      for (int j=0; j<lines.length; j++) {
	if (j!=0) {
	  s.append("            ");
	}
	s.append(lines[j]+"\n");
      }
    }

    String com = getUserComments();

    if (com!=null && com.length()>0) {
      s.append("User Com. : ");
      String[] lines = TextUtils.splitString(com, 60);
      for (int i=0; i<lines.length; i++) {
	if (i!=0) {
	  s.append("            ");
	}
	s.append(lines[i] + "\n");
      }
    }
    s.append("\n");
    s.append("Target    : ")
      .append(target_.getName()).append(",")
      .append(" RA: ").append(eq).append(", ")
      .append("Dec: ").append(dec).append(", ")
      .append("Eq: ").append(equinox)
      .append("\n");
    
    String targCom = getTarget().getUserComments();
    if (targCom!=null && targCom.length()>0) {
      s.append("User Com. : ");
      String[] lines = TextUtils.splitString(targCom, 60);
      for (int i=0; i<lines.length; i++) {
	if (i!=0) {
	  s.append("            ");
	}
	s.append(lines[i] + "\n");
      }
    }
    s.append("\n");
    s.append("ObsDesc: ").append(getOd().getName()).append("\n");
    
    s.append("\n");
    if (templateSignature_!=null) {
      s.append(templateSignature_.toReportString());
      s.append("\n");
    }
    TemplateSignature[] sls = getOd().getSignatures();
    for (int i=0; i<sls.length; i++) {
      s.append(sls[i].toReportString());
      s.append("\n");
    }
    
    s.append(getConstraintSet().toReportString(getOd().getInstrument(), fetchIPVersionFromOd()));
    if (timeIntervals_ !=null && timeIntervals_.length>0) {
	
      s.append("\n");
      s.append("Time Intervals : ");
      for (int i=0; i<timeIntervals_.length; i++) {
	if (i!=0) {
	  s.append("                 ");
	}
	s.append(timeIntervals_[i].toReportString() + "\n");
      }
    }

    //Output the sidereal time intervals.
    if( stIntervals_ !=null && stIntervals_.length>0  ){
        s.append("\n");
        s.append("Sidereal Time Intervals : ");
        for( int i=0; i< stIntervals_.length; i++ ){
            if (i!=0) {
      	  s.append("                          ");
      	}

            s.append( stIntervals_[i].toReportStringSidereal() );
            s.append( "\n" );
        } 
    }
    
    if (findingCharts!=null && findingCharts.length>0) {
      s.append("\n");
      s.append("FindingCharts : ");
      for (int i=0; i<findingCharts.length; i++) {
	if (i!=0) {
	  s.append("                ");
	}
	s.append(findingCharts[i].getFcName() + "\n");
      }
    }
    s.append("\n=====================================================\n");

    return s.toString();

  }


  public String verify(){
    StringBuffer sb = new StringBuffer();
    sb.append( super.verify() );
    if (getTarget() == null) {
      sb.append("\n Target not defined." );
    } else {
      sb.append( getTarget().verify() );
    }
    if (getConstraintSet() == null) {
	// A missing constraint set is only reported for obs mode "S".
	if ("S".equalsIgnoreCase(getObsRun().getObsMode())==true) {
	    sb.append("\n Constraint Set not defined.");
	}
    } else {

	sb.append( getConstraintSet().verify() );
    }
    // object check
    sb.append(verifyBO());
    return sb.toString();
  }
  
  public String verifyBO() {
    StringBuffer sb = new StringBuffer();
    if (timeIntervals_ != null && timeIntervals_.length > 0) {
      for (int i=0; i<timeIntervals_.length; i++) {
	  String error = timeIntervals_[i].verify();
	  if (error!=null && error.length()>0){
	    // Interval numbers in messages start at one, so the first array element is reported as
	    // "Time interval 1".
	    sb.append( "\n Time interval " + (i+1) + " is invalid." );
	  }

      }
    }
    if (getTemplateSignature() != null) {
	int numerrors = 0;
	String[] status = 
	    getTemplateSignature().verify();
	for (int i=0; i<status.length; i++) {
	    // Every status entry other than "OK" counts as one error, so with two failures the message
	    // reads "There are 2 errors".
	    if (status[i].equals("OK") == false) {
		numerrors++;
	    }
	}
	if (numerrors > 0 ) {
	    sb.append("\n");
	    if (numerrors == 1) {
		sb.append(" There is 1 error");
	    } else {
		sb.append(" There are ");
		sb.append(numerrors);
		sb.append(" errors");
	    }
	    sb.append(" in the acquisition template.");
	}
    } else {
	sb.append("\n Acquisition Template not defined.");
    }
    return sb.toString();
  }

  /**
     Converts the IP version of any template signatures contained
     in this object.
     @param version The version to convert to.
  */
  public void convertIPVersion(final float version) {
    if (templateSignature_!=null) {
      templateSignature_.setVersion(version);
    }
    super.convertIPVersion(version);
  }

  /**
     Refresh all template signatures, for example if they have changed.
     @param convert indicates if the version number should be checked for
     conversion.
     @exception java.io.IOException thrown if the templates could not be installed.
   */
  public void refreshTemplates( final boolean convert ) 
    throws IOException {
      refreshTemplates( convert, false );
  }

  /**
     Refresh all template signatures, for example if they have changed.
     @param convert indicates if the version number should be checked for conversion.
     @param ignoreError indicates if the errors reported should be ignored.
     @exception java.io.IOException thrown if the templates could not be installed.
   */
  public void refreshTemplates( final boolean convert,
                                final boolean ignoreError ) 
    throws IOException {
    boolean success;
    if( templateSignature_ != null ){
      success = 
        TemplateSignatureFactory.refreshTemplate( templateSignature_, ignoreError );
      // A template that cannot be refreshed is removed from the OB, and this fires the template
      // change event.
      if( !success ) {
	setTemplateSignature( null );
      }
    }
    super.refreshTemplates( convert, ignoreError );
  } 

  private void readObject( ObjectInputStream inputStream ) 
        throws IOException, ClassNotFoundException {
    // The target and constraint set are transient, so they are null after deserialisation until
    // they are set again.
    inputStream.defaultReadObject();
    if( templateSignature_ != null ) {
      if( !TemplateSignatureFactory.refreshTemplate( templateSignature_) ) {
	// The template could not be refreshed: fail if its instrument is
	// unknown, otherwise drop the template.
        if(templateSignature_.getInstrument() == null) {
	  throw new IOException("Object could not be loaded " +
                                "as IP "+templateSignature_.getInstrumentName()+
                                " v"+templateSignature_.getVersion()+
                                " was not found.");
        } else {
          setTemplateSignature(null);
        }
      }
    }
  }   

  public Object accept( BusinessVisitor vis, Object par) {
    return vis.visit( this, par );
  }

  public FindingChart[] getFindingCharts() {
    if (findingCharts==null) {
      return new FindingChart[0];
    }
    return findingCharts;
  }
  /**
     Sets the finding charts.
     @param fcs the finding charts to associate with the OB.
     @see #getFindingCharts
  */
  public void setFindingCharts( FindingChart[] fcs ) {
    findingCharts = fcs;
    // The observation run is read here, but the value is not used.
    ObsRun or = getObsRun();
    firePropertyChangeEvent( findingChartEvent );    
  }

  public boolean hasFindingChartName( String fcName ){
    boolean found = false;
    FindingChart[] fcs = getFindingCharts();
    for (int i=0;i<fcs.length;i++){
    	stdlog_.debug("FC Name "+fcs[i].getFcName());
        if( fcs[i].getFcName().equals(fcName) ){
            found = true;
            break;
        }
    }
    return found;
  }


    public boolean hasFindingChartChecksum( long checksum ){
	boolean found = false;
	FindingChart[] fcs = getFindingCharts();
	for (int i=0;i<fcs.length; i++){
	    if( fcs[i].getCheckSum() == checksum ){
		stdlog_.debug("!!!!!!!!!!!!!!! Returning true");
		found = true;
		break;
	    }
	}
	return found;
    }


  public void postProecess() {
      FindingChart[] fcs = getFindingCharts();
      for (int i=0;i<fcs.length;i++){
	  fcs[i].setObsRun( getObsRun() );
      }
  }


    public void replaceFindingChartsByName( FindingChart newFC ){
	FindingChart[] fcs = getFindingCharts();
	for (int i=0;i<fcs.length;i++){
	    String fcName = fcs[i].getFcName();
	    // The identity test lets two null names match; otherwise names are compared with equals.
	    // Every chart with a matching name is replaced inside the array that getFindingCharts
	    // returns.
	    if( fcName == newFC.getFcName() ||
	        ( fcName != null && fcName.equals( newFC.getFcName() ) ) ){
		fcs[i] = newFC;
	    }
	}
    }

    public TimeInterval[] getSTTimeIntervals(){

      if ( stIntervals_ == null) 
          return new TimeInterval[0];
      else 
          return stIntervals_;
  }
  
    public void setSTTimeIntervals( TimeInterval[] timeIntervals ){

        stIntervals_ = timeIntervals;
        firePropertyChangeEvent();
    }

    public EphemerisFile getEphemerisFile() {
      return ephemerisFile;
    }

    public void setEphemerisFile(EphemerisFile file) {
      ephemerisFile = file;
      firePropertyChangeEvent();
    }

    public boolean hasEphemerisFile(){
      // A file object alone is not enough; it must also report that it holds an ephemeris file.
      if (ephemerisFile != null && ephemerisFile.hasEphemerisFile()){
        return true;
      }
      else{
        return false;
      }
    }

    /**
     * This overloads equals rather than overriding Object.equals. It assumes that the calibration
     * requirements, target, template and constraint set are non-null on this OB. A missing
     * ephemeris file, interval array or finding chart array is compared as absent or empty.
     */
    public boolean equals( ObservationBlock ob )
	throws ReflectionException{
	
	if( !super.equals(ob) )
	    return false;
    
        // CalReq
        if( getCalibrationRequirements().compareTo(ob.getCalibrationRequirements()) != 0 ){
            return false;
        }
            
    
	// Target check
	if( !getTarget().equals( ob.getTarget() ) ){
	    return false;
	}
	
	// AT Check
	if( !getTemplateSignature().equals( ob.getTemplateSignature() ) ){
	    return false;
	}
	
	// Ephemeris file
	// EphemerisFile only overloads equals, so it is called directly once both files are set.
	if( getEphemerisFile() == null || ob.getEphemerisFile() == null
	    ? getEphemerisFile() != ob.getEphemerisFile()
	    : !getEphemerisFile().equals( ob.getEphemerisFile()) ) {
	  return false;
	}

	// CSet check
	InstrumentConstraintConfig[] configs = 
	    InstrumentList.getInstance().getInstrument(getOd().getInstrument(),getOd().getIPVersion()).getCsConfList();
	ConstraintSet cs1 = getConstraintSet();
	String[] names = new String[configs.length];
	for( int i=0; i<configs.length; i++) {
	    names[i] = configs[i].getName();
	}
	if( !getConstraintSet().equals( ob.getConstraintSet(), names ) ) {
	    return false;
	}
	
	// Time intervals
	if( getTimeIntervals().length != ob.getTimeIntervals().length ) {
	    return false;
	}
	for( int i=0; i < getTimeIntervals().length; i++ ) {
	    if( !getTimeIntervals()[i].equals( ob.getTimeIntervals()[i] ) ){
		return false;
	    }
	}

        // Sidereal Time intervals
        if( getSTTimeIntervals().length != ob.getSTTimeIntervals().length ) {
            return false;
        }
        for( int i=0; i < getSTTimeIntervals().length; i++ ) {
            if( !getSTTimeIntervals()[i].equals( ob.getSTTimeIntervals()[i] ) ){
                return false;
            }
        }

	// Finding Charts
	if( getFindingCharts().length != ob.getFindingCharts().length ) {
	    return false;
	}
	// Finding charts are matched regardless of order, with equal counts required. Duplicates are
	// not counted, so [A, A] equals [A, B] when B equals A.
	for( int i=0;i<getFindingCharts().length;i++ ){
	    FindingChart fc = getFindingCharts()[i];
	    boolean found = false;
	    for( int j=0;j<ob.getFindingCharts().length;j++ ){
		if( fc.equals( ob.getFindingCharts()[j] ) ) {
		    found = true;
		}
	    }
	    if( !found ) {
		return false;
	    }
	}

	// Everything ok.
	return true;
    }
}
