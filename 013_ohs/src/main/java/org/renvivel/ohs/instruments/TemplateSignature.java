package org.renvivel.ohs.instruments;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.renvivel.ohs.core.utilities.PafData;
import org.renvivel.ohs.core.utilities.TextUtils;

/**
 * 
 * Represents a parameterised Observation Template (TSF).
 * TemplateSignature is a specification for the creation of
 * an observation file.
 * It is composed of a list of Parameters.
 * It is often referenced using its template name.
 * 
 */
public class TemplateSignature implements Cloneable, Serializable {
  
  private static Logger stdlog_ = Logger.getLogger(TemplateSignature.class);

  /**
   * Changing this value makes instances serialised under the current value fail to deserialise.
   */
  static final long serialVersionUID = -4378250031958131854L;
  
  /** Current Version Id */
  private final static String rcsid = "$Id: TemplateSignature.java,v 1.88 2005/02/15 09:53:54 devuser Exp $";
  
  /** Name of the Instrument to which the TS refer to */
  private String instrumentName_; 
 
  /** Version of the Instrument (absolute version) */
  private float ipversion_ = -1; 
  
  /** Name of the ESO Observation Template */
  private String templateName_; 
  
  /** Timestamp of the TSF File Last Modification time. */
  private long lastModified_; 
  
  /** Maximum length of a parameter value. */
  public final static int PARAM_VALUE_MAXLEN = 2000;
    
  /** 
   * list of parameters to be set to specialise the TS
   */
  private org.renvivel.ohs.instruments.Parameter[] plist; 
 
  /** Not Serialised. 
   * can be recreated from the param list
   */
  transient private org.renvivel.ohs.instruments.Parameter[] dispParam;

  /**
   * Only readObject uses this field. The constructors never set it, so new instances serialise it
   * as null. Streams that carry it have their names and timestamp copied out, and then the field
   * is cleared.
   */
  private TemplateSignatureMetaData tsMetaData_;
  /**
   * Transient: after deserialisation this is null until setMetaData is called, so the getters that
   * read it need that call first.
   */
  transient private TemplateSignatureMetaData newMetaData_;

  /** 
   * Constructor
   *
   * @param tsMetaData MetaData information related to this Template Signature.
   * @param version Instrument package version.
   */
  public TemplateSignature( TemplateSignatureMetaData tsMetaData, float version ) {

    // This must be set before init(), which reads every value from it.
    newMetaData_ = tsMetaData;
    ipversion_ = version;
    init();
  }

  /** 
   * Creates a new template signature with the same meta data and version,
   * copying the parameter values of the given one.
   *
   * @param ts Template signature to be copied.
   */
  public TemplateSignature( TemplateSignature ts ) {

    // Values are copied by position. This assumes ts still holds at least as many parameters as
    // its meta data defines, in the same order.
    this( ts.getMetaData(), ts.getVersion());
    
    Parameter[] src = ts.getParamList();
    for ( int i = 0; i < plist.length; i++ ) {
      plist[i].setValue(src[i].getValue());
    }
  }



  private void init() {

    ParamMetaData[] metalist = null;

    /* Init parameter list */
    metalist = newMetaData_.getParamList();

    // Without a meta data parameter list, plist and dispParam are empty.
    if ( metalist != null)
      initParamList( metalist );
    else
      initParamList( new ParamMetaData[0] );
    /* Init general template */

    instrumentName_ = newMetaData_.getInstrumentName();
    templateName_ = newMetaData_.getTemplateName();
    
    lastModified_ = newMetaData_.getLastModified();

  }

  /**
   *
   * Returns the warning status code
   *
   */
  public boolean getWarningStatus() {
    return newMetaData_.getWarningStatus();
  }

  /** Init the Parameter list with
   *  the content of an Array of ParamMetaData 
   *  object(s).
   *
   * @param metalist Metadata definitions for each parameter in this list.
   * */ 
  private void initParamList (ParamMetaData[] metalist) {

    int i = 0;
    Parameter p = null;
    Vector newList = new Vector();
		
    stdlog_.debug("CLASS TemplateSignature - initParamList:");
		
    for ( i=0; i < metalist.length; i++ ) {
      try {
        // One entry is added per meta data element, so indices stay aligned with metalist. A
        // failed creation is logged and rethrown.
        p = CreateParam.Create( metalist[i] );
      }
      catch ( NullPointerException e ) {
        stdlog_.error( e );
        throw e;
      }
      newList.addElement( p );
    }
    stdlog_.debug ("CLASS TemplateSignature - initParamList: loop: i =" + i);
		
    plist = new Parameter[newList.size()];
    newList.copyInto( (Object[])plist);

    // The display list is derived from plist and must be rebuilt whenever plist changes.
    createDisplayParamList();
  }

  /**
   * Sets the meta data of this template signature.
   *
   * @param metaData New meta data to be set.
   */
  public void setMetaData( TemplateSignatureMetaData metaData ) {
    newMetaData_ = metaData;
  }


  /**
   * Sets on each parameter the matching parameter meta data
   * of the current template meta data.
   */
  public void recreateParamMetaData() {

    // Meta data is matched by position. metaList must be at least as long as plist and list the
    // same parameters in the same order.
    ParamMetaData[] metaList = newMetaData_.getParamList();
    
    for ( int i = 0; i < plist.length; i++ ) {
      plist[i].setMetaData ( metaList[i] );
    }
  }

  public TemplateSignatureMetaData getMetaData() {
    return newMetaData_;
  }


  /**
   * This method is used to read a serialised instance of this class.
   * InstrumentName_, templateName_ and lastModified_ are read from the
   * serialised stream if present. Default values are used otherwise.
   *
   * @param in ObjectInputStream to read from.
   * @exception IOException Thrown if I/O error occurs.
   */
  private void readObject( ObjectInputStream in )
    throws IOException, ClassNotFoundException {

    // This fills the serialised fields only. dispParam and newMetaData_ stay null here.
    in.defaultReadObject();

    /* Older streams carry the meta data: take the names and timestamp from it */
    if ( tsMetaData_ != null ) {
      instrumentName_ = tsMetaData_.getInstrumentName();
      templateName_ = tsMetaData_.getTemplateName();
      lastModified_ = tsMetaData_.getLastModified();
      // Cleared so the embedded meta data is not written out again.
      tsMetaData_ = null;
    }
  }

  /**
   * This method is used to write a serialised instance of this class.
   *
   * @param out ObjectOutputStream to write to.
   * @exception IOException Thrown if I/O error occurs.
   */
  private void writeObject( ObjectOutputStream out )
    throws IOException, ClassNotFoundException {

    out.defaultWriteObject();
  }

  /** 
   * return the parameter list
   */		 
  public Parameter[] getParamList() {
    // This is the internal array, so storing into it bypasses the display list rebuild.
    return plist;
  }

  /**
   * Returns an array of displayable parameters objects.
   * Only displayable parameters are included in this list.
   *
   * @returns The displayable parameter list.
   */
  public Parameter[] getDisplayParamList() {
    return dispParam;
  }

  /**
   * Creates a list of displayable parameters.
   * This list will contains parameter objects
   * which isDisplay flag is set to true.
   */
  public void createDisplayParamList() {

    Vector displayParamList = new Vector();

    for ( int i = 0; i < plist.length; i++ ) {
      if ( plist[i].isDisplay() ) {
        displayParamList.addElement( plist[i] );
      }
    }

    dispParam = new Parameter[displayParamList.size()];
    displayParamList.copyInto( (Object[]) dispParam );
  }

  /** 
   * BeWare:
   * parameters are not uniques, Parameter names can be equal,
   */		 
  public void setParamList(Parameter[] plist) {

    // Only the array is copied. The Parameter objects stay shared with the caller.
    this.plist = new Parameter[plist.length];
    for(int i = 0; i < plist.length; i++) this.plist[i] = plist[i];

    createDisplayParamList();
  }

  /** retrieve parameter labels */
  public String [] getLabels() {

    String[] labels = new String [dispParam.length];
    for ( int i = 0; i < dispParam.length; i++ ) {
      labels[i] = dispParam[i].getLabel();
    }
    return labels;
  }
  
  /** return the TemplateName */
  public String getTemplateName() {

    if ( templateName_ == null ) {
      return  "";
    }
    else {
      return  templateName_;
    }
  }
  
  /** 
   * Returns the templateSignatureFile last modification date.
   */
  public long getLastModified() {
    return lastModified_;
  }

  /** return the description */
  public String getTemplateDesc() {
    return  newMetaData_.getTemplateDesc();
  }


  /** return the template type */
  public String getTemplateType() {
    return  newMetaData_.getTemplateType();
  }
  
  /** return the template resources */
  public String getResources() {
    return  newMetaData_.getResources();
  }
	
	
	
  /** return the execution time of the template */
  public int getExecTime() {
    return newMetaData_.getExecTime();
  }

  /** return execution time */
  public int getAcquisitionTime() {
    /* If template type is acquisition: return
       acquisition time, else return 0 seconds
    */
    if (getTemplateType().equals("acquisition"))
      return  newMetaData_.getExecTime();
    else
      return 0;
  }
  
  /** return the template mode */
  public String getMode() {
    return  newMetaData_.getMode();
  }
  
  /** return the InstrumentName */
  public String getInstrumentName() {
    if ( instrumentName_ == null ) {
      return  "";
    }
    else {
      return  instrumentName_;
    }
  }
	
	
	
  /** return the InstrumentPackage version.
   *
   * Template version is always absolute.
   *
   * @return Absolute version
   * */
  public float getVersion() {
    return  this.ipversion_;
  }


  /**
   * Set the version of the associated Instrument.
   * 
   * @param version New version to be set.
   */
  public void setVersion( float version ) {
    this.ipversion_ = version;
  }

	
  /** return an Instrument object, which models the instrument
      package for this template signature file
  */
  public Instrument getInstrument() {
		
    Instrument inst = InstrumentList.getInstance().getInstrument( this.getInstrumentName(),
                                                                  this.getVersion());
		
    return inst;
  }
	
	
  /** check if template signature has the same version
   *  as this signature
   */
  public boolean checkVersion(TemplateSignature ts) {
    // Exact float equality with no tolerance.
    if (ts.getVersion() == this.getVersion()) {
      return  true;
    }
    return  false;
  }

  /** look for a parameter via its name and update its value */
    public void setParameterValue(String name, String value) {
        // Names are not unique, so every parameter with this name receives the value.
        for(int i=0; i< plist.length; i++) {
            if (plist[i].getParameterName().equals(name)) {
                plist[i].setValue(value);
            }
        }
    }

  /** verify every parameter he contains 
   *
   * @return the labels of the displayed parameters that failed verification */
  public String [] verify() {

    Vector statusVec = new Vector();
    String[] status;

    // Only displayed parameters are checked, and those with the hidden keyword are always
    // accepted.
    for (int i = 0; i < dispParam.length; i++) {

      /* If the parameter is marked as hidden: its value has always
         to be correct from the point of view of the GUI, it will be
         (re)computed by the p2pp
      */
      if( !dispParam[i].hasHiddenKeyword() && ! dispParam[i].verify()) {
        statusVec.addElement(dispParam[i].getLabel());
      }
    }

    status = new String[statusVec.size()];

    statusVec.copyInto((Object[])status);
    return status;
  }	



  /**	short summary of this template signature */
  public String toReportString() {
		
    // A label longer than 22 chars is cut to 20 plus "..", e.g. 30 chars become 22. A value longer
    // than 20 is cut to 18 plus "..". getDisplayValue must not return null.
    final int PAD_PARAM_NAMELEN = 22; // label length will always be <= PAD_PARAM_NAMELEN+2
    final int PAD_PARAM_VALUE = 20;
		
    StringBuffer buf = new StringBuffer();
			
    buf.append(getTemplateName()).append(":\n");
			
    String label, value;
			
    for ( int i = 0; i < dispParam.length; i++ ) {
      // get label
      label = dispParam[i].getLabel();
				
      value = null;
      value = dispParam[i].getDisplayValue();
				
      // print label
      if (label.length() <= PAD_PARAM_NAMELEN) {
        buf.append(TextUtils.padString(label, PAD_PARAM_NAMELEN));
      }
      else {
        buf.append(label.substring(0, PAD_PARAM_NAMELEN-2)).append("..");
      }
      buf.append(" ");
				
      // print value
      if (value.length() <= PAD_PARAM_VALUE) {
        buf.append(TextUtils.padString(value,PAD_PARAM_VALUE));
      }
      else {
        buf.append(value.substring(0, PAD_PARAM_VALUE-2)).append("..");
      }
				
      // Two parameters per line: a newline follows odd indices, a space follows even ones. With 5
      // parameters the lines are (0,1), (2,3), (4).
      if ( i > 0  &&  i % 2 != 0 ) {
        buf.append("\n");
      }
      else {
        buf.append(" ");
      }
    }
    buf.append("\n");
    return  buf.toString();
  }
	
	
  /**
   * Return the value of a parameter belonging to the template
   * signature, returns an empty string if not found
   *
   * @param key is the parameter's name
   */
  public String getParameterValue(String key) {
    return getParameterValue(key,true);
  }


  /** Concatenation of the string forms of all parameters */
  public String toString() {

    StringBuffer sb = new StringBuffer();
    for( int i = 0; i < plist.length; ++i )
      sb.append( plist[i].toString() );
    return sb.toString();
	}
  
  
  /**
   * Return the value of a parameter belonging to the template
   * signature, returns an empty string if not found
   *
   * @param key is the parameter's name
   * @param searchMetaData Should the Meta data parameters be also searched.
   */
  public String getParameterValue(String key, boolean searchMetaData) {
    String rc = null;
		
    Parameter[] params = this.getParamList();
    for (int i=0; i<params.length; i++) {
      if (params[i].getParameterName().equals(key)) {
        // In the parameter list the first matching name wins. A parameter whose value is null
        // falls through to the identifier search.
        rc=params[i].getValue();
        break;
      }
    }

    if (rc==null && newMetaData_!=null && searchMetaData) {
      PafData pdl[] = newMetaData_.getIdentifierList();
      // No break here, so among meta data identifiers the last match wins.
      for (int i=0; pdl!=null && i<pdl.length; i++) {
        if (pdl[i].getIdentifier().equals(key)) {
          rc=pdl[i].getValue();
        }
      }
    }
    // Absent keys and empty values both come back as "", so callers cannot tell them apart.
    if (rc==null) {
      rc = "";
    }
    return rc;
  }
  
  /**
   * Are both templates equal.
   *
   * @param other Other TemplateSignature to be compared.
   * @return True is both display parameter columns are equals.
   */
  public boolean equals( TemplateSignature other ) {

    // This overloads equals(Object) instead of overriding it, so collections and equals(Object)
    // calls do not use it.
    if ( templateName_.compareTo( other.getTemplateName()) != 0 ) {
      return false;
    }

    Parameter plistThis[] = getDisplayParamList();
    other.getDisplayParamList();

    for ( int i = 0; i < plistThis.length; ++i) {

      Parameter p = plistThis[i];
      String name = p.getParameterName();

      /* Does this parameter exists in other */
      String value = other.getParameterValue( name );

      // The check runs one way: extra parameters in other are ignored. A name missing in other, or
      // with an empty value there, counts as different even when this value is also empty.
      if ( value.compareTo ( "" ) == 0 ) {
        return false;
      }

      /* decide whether check this parameter value */
      if ( p.getValue().compareTo( value ) != 0 ) {
        return false;
      }
    }
    return true;
  }

}
