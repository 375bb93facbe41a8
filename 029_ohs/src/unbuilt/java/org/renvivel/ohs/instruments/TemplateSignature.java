package org.renvivel.ohs.instruments;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Vector;

import org.apache.log4j.Category;
import org.renvivel.ohs.utilities.PafData;
import org.renvivel.ohs.utilities.TextUtils;

/**
 * A TemplateSignature is the memory data structure used by a template to store
 * its parameter list'values. It is built on the basis of the .tsf file archived
 * with the Template itself.
 */
public class TemplateSignature implements Cloneable, Serializable
{
  private static Category stdlog_ = Category.getInstance(TemplateSignature.class);
  /**
   * Changing this value makes previously serialized signatures unreadable.
   */
  final static long serialVersionUID = -4378250031958131854L;



  /**
   * The RCS id.
   */
  private static final String rcsid =
    "$Id: TemplateSignature.java,v 1.82 2003/09/05 10:22:37 jdoe Exp $";


  public static final int PARAM_VALUE_MAXLEN = 2000;

  /* PUBLIC STATIC OVERHEADS */
  public static int ISAAC_OFFSET_TIME = 15;
    public static int UVES_CCD_READOUT_RED=40;
    public static int UVES_CCD_READOUT_BLUE=30;
    public static int UVES_OFFSET_OVERHEAD=15;
    
    public static int NACO_PRESET=180;
    public static int NACO_GUIDE_STAR_ACQ=45;
    public static int NACO_INITIAL_SETUP=120;
    public static int NACO_AO_ACQUISITION=420;
    public static int NACO_OFFSET_TIME=20;
    /* PRIVATE STATIC OVERHEADS */
    private static final int NACO_TELESCOPE_OFFSET=9;
    private static final int NACO_NAOS_HEADER_OFFSET=7;
    private static final int NACO_STOP_START_OFFSET=2;
    private static final int NACO_START_COMPLETION_OFFFSET=4;
    private static final int ROTATE_INSTRUMENT=60;
    private static final int FILTER_SETUP=70;
    private static final int FILTER_REMOVAL=80;
    private static final int MASK_SETUP=210;
    private static final int IFU_DEPLOY=270;
    private static final int IFU_RETRACT=250;
    private static final int GRISM_SETUP=100;
    private static final int GRISM_REMOVAL=90;
    private static final int TEL_PRESET=345;
    private static final int TEL_OFFSET=15;
    private static final int READOUT=60;
    private static final int ARC_EXPTIME=60;
    private static final int FLAT_EXPTIME=10;
    private static final int ELONGATOR_SETUP = 240;
    private static final int ELONGATOR_RETRACT = 240;
    private static final int TEL_MOVE2ZENITH=60;

  /**
   * Gets the additional time required when using this template with Grism
   *(insertion + removal + setup).
   *@param templateName the template name.
   *@param detailed if true the overhead is computed from the separate
   *filter and grism setup/removal times.
   *@return the additional overhead time in seconds.
   */
  public static int getGrismOverhead(String templateName,boolean detailed)
  {
      int totoverhead=0;
      // Names must match exactly and case-sensitively. A null templateName throws a
      // NullPointerException, and any unlisted template gets 0.
      if(
	 templateName.equals("VIMOS_ifu_obs_Offset") ||
         templateName.equals("VIMOS_mos_obs_Offset") ||
         templateName.equals("VIMOS_mos_cal_Specphot") ||
         templateName.equals("VIMOS_ifu_cal_Specphot")
       )   {
          if(detailed) {
              // Detailed overhead takes the slower of each removal pair plus the slower of each
              // setup pair: max(80,90)+max(100,70) = 190 seconds. Otherwise it is the flat 150.
              totoverhead=Math.max(FILTER_REMOVAL,GRISM_REMOVAL)+Math.max(GRISM_SETUP,FILTER_SETUP);
          } else {
              totoverhead=150;
          }
      } else if( templateName.equals("VIMOS_img_obs_Offset") ||
		 templateName.equals("VIMOS_img_cal_Photom") ||
		 templateName.equals("VIMOS_img_cal_Astrom") ) {
	// Imaging templates always get 150, whatever the value of detailed.
	totoverhead=150;
	
      }
      return totoverhead;
  }

  /**
   * Init standard values and defaults
   **/
  private final void init() {

    ParamMetaData[] params;

    // Create the param list

    params = newMetaData_.getParamList();
    if (  params != null) initParamList(params);
    else initParamList(new ParamMetaData[0]);
    instrumentName_ = newMetaData_.getInstrumentName();
    templateName_ = newMetaData_.getTemplateName();
    lastModified_ = newMetaData_.getLastModified();

  }

  public boolean getWarningStatus() {
    return this.newMetaData_.getWarningStatus();
  }

  /**
   * Init Param List from the parameter metadata array.
   * The parameter array is created by converting the temporary vector
   * Finally the list of displayable parameters is simmetrically created
   *
   *@param pmetaData the metadata of the parameters
   */
  private final void initParamList(ParamMetaData[] pmetaData) {
    int i;
    Parameter param=null;
    Vector plistVector=new Vector();

    stdlog_.debug("CLASS TemplateSignature - initParamList:");

    for (i=0; i < pmetaData.length; i++) {
      try {
        // A NullPointerException from parameter creation is logged and rethrown.
        param = CreateParam.Create(pmetaData[i]);
      }
      catch(NullPointerException n) {
        stdlog_.error(n);
        throw n;
      }
      plistVector.addElement(param);
    }
    stdlog_.debug("CLASS TemplateSignature - initParamList: loop: i =" + i);
    // Create and init the parameter array
    plist=new Parameter[plistVector.size()];
    plistVector.copyInto(plist);
    // always create dispparamlist
    createDisplayParamList();
  }

  public void setMetaData(TemplateSignatureMetaData tsmdata) {
    this.newMetaData_ = tsmdata;
  }

  /**
   * Metadata is rebound by index, so the metadata parameter list must have the same order as plist
   * and at least as many entries.
   */
  public void recreateParamMetaData() {
    ParamMetaData[] pmArray = this.newMetaData_.getParamList();

    for (int i = 0; i < this.plist.length; i++) {
      this.plist[i].setMetaData(pmArray[i]);
    }
  }

  public TemplateSignatureMetaData getMetaData() {
    return this.newMetaData_;
  }

  private final void readObject(ObjectInputStream s)
    throws IOException,ClassNotFoundException {

    // dispParam and newMetaData_ are transient and stay null after reading. setMetaData and
    // createDisplayParamList must run before the display list or metadata getters are used.
    s.defaultReadObject();
    // When the serialized data carries tsMetaData_, the names and timestamp are copied out of it.
    // It is then dropped, so it is never written again.
    if (tsMetaData_ != null) {
      instrumentName_ = tsMetaData_.getInstrumentName();
      templateName_ = tsMetaData_.getTemplateName();
      lastModified_ = tsMetaData_.getLastModified();
      tsMetaData_ = null; // release it!
    }

  }

  private final void writeObject(ObjectOutputStream s)
    throws IOException,ClassNotFoundException {

    // Only non-transient fields are written: names, version, lastModified_ and plist.
    s.defaultWriteObject();
  }

  /**
   * COMMON METHODS
   **/

  /**
   * Return the param list of the new Template Sig
   *
   *@return the parameter list
   */
  public Parameter[] getParamList() {
    return plist;
  }

  /**
   * Return the display param list of the new Template Sig
   *
   *@return the displayable parameter list
   */
  public Parameter[] getDisplayParamList() {
    return dispParam;
  }

  /**
   * Create the list of the displayable parameters
   */

  public void createDisplayParamList() {
    int i;
    Vector dp=new Vector();

    for(i=0;i<plist.length;i++) {
      if (plist[i].isDisplay()) {
        dp.addElement(plist[i]);
      }
    }
    // Create and init the parameter array
    dispParam=new Parameter[dp.size()];
    dp.copyInto(dispParam);
  }

  public void setParamList(Parameter[] plist) {
    int i;

    // The array is copied, but the Parameter objects are shared with the caller.
    this.plist=new Parameter[plist.length];
    for(i=0;i<plist.length;i++) {
      this.plist[i]=plist[i];
    }
    this.createDisplayParamList();
  }

  public String[] getLabels()
  {
    // Labels follow the display list order, not plist.
    String[] lab = new String[dispParam.length];
    for(int i=0; i<dispParam.length; i++)
       lab[i] = dispParam[i].getLabel();
    return lab;
  }

  public String getTemplateName()
  {
    return templateName_;
  }

  public long getLastModified()
  {
    return lastModified_;
  }

  public String getTemplateDesc()
  {
    return newMetaData_.getTemplateDesc();
  }

  public String getTemplateType()
  {
    return newMetaData_.getTemplateType();
  }

  public String getResources()
  {
    return newMetaData_.getResources();
  }
  public int getAcquisitionTime() {
    int acq_time;
    // Only the exact type "acquisition" contributes its execution time. Every other type gives 0.
    if(getTemplateType().equals("acquisition")) {
       acq_time=newMetaData_.getExecTime();
    } else {
       acq_time=0;
    }
    return acq_time;
  }
  public String getMode() {
    return newMetaData_.getMode();
  }

  public String getInstrumentName()
  {
    return instrumentName_;
  }

  public float getVersion() {
    return ipversion_;
  }

  public void setVersion(float thisversion) {
    ipversion_=thisversion;
  }

  public Instrument getInstrument() {
    return InstrumentList.getInstance().getInstrument(getInstrumentName(),getVersion());
  }

  /**
   * Function to check the version
   *@param tsinput template signature to compare
   *@return true if compatible
   */
  public boolean checkVersion(TemplateSignature tsinput) {
    // This compares floats exactly, so a version such as 1.0f is compatible only with the
    // identical float.
    if (tsinput.getVersion() == getVersion()) {
      return true;
    }
    else {
      return false;
    }
  }

  /**
   * Set the value of the parameter by matching the parameter name
   *
   *@param parameterName parameter unique identifier
   *@param parameterValue parameter value
   */
  public void setParameterValue(String parameterName,
                                String parameterValue) {
    // Find the parameter name

    for(int i=0; i<plist.length; i++) {
      // Every parameter with this name is updated, not only the first. An unknown name is silently
      // ignored.
      if(plist[i].getParameterName().equals(parameterName)) {
        plist[i].setValue(parameterValue);
      }
    }
  }

  /**
   * Function to verify the complete template param list's coherence
   *@return an array of the labels that have been found failing verification
   */
  public String[] verify() {
    int i;
    Vector failedVerification=new Vector();
    for(i=0;i<dispParam.length;i++) {
      // Parameters with a hidden keyword are never verified. Only displayable parameters are
      // checked at all.
      if (!dispParam[i].hasHiddenKeyword()) {
        if(!dispParam[i].verify()) {
          failedVerification.addElement(dispParam[i].getLabel());
        }
      }
    }
    String[] fails=new String[failedVerification.size()];;
    failedVerification.copyInto(fails);
    return fails;

  }

  /**
   * Return the report preview as a string
   */

  public String toReportString() {
    String label,paramvalue;
    Parameter param;
    StringBuffer ts2string=new StringBuffer();
    // Labels fill a 22-character column. A longer label is cut to 20 characters plus "..", so a
    // 25-character label still takes exactly 22. Values do the same with 20, cut to 18 plus "..".
    int max_labellen=22;
    int max_valuelen=20;

    ts2string.append(getTemplateName()+":"+"\n");

    for(int i=0;i<dispParam.length;i++) {
      param=dispParam[i];
      label=param.getLabel();
      paramvalue=null;
      // Both the label and the display value must be non-null, because their lengths are read
      // below.
      paramvalue=param.getDisplayValue();
      if(label.length() <=  max_labellen) {
        ts2string.append(TextUtils.padString(label,max_labellen));
      }
      else {
        ts2string.append(label.substring(0,max_labellen-2)+"..");
      }
      ts2string.append(" ");
      if(paramvalue.length() <=  max_valuelen) {
        ts2string.append(TextUtils.padString(paramvalue,max_valuelen));
      }
      else {
        ts2string.append(paramvalue.substring(0,max_valuelen-2)+"..");
      }
      // Two parameters go on each output line. An even index is followed by a space and an odd
      // index ends the line, so i=0 gets a space and i=1 gets a newline.
      if(i>0 && i%2!=0) {
        ts2string.append("\n");
      } else {
        ts2string.append(" ");
      }
    }
    ts2string.append("\n");
    return ts2string.toString();
  }

  /**
   * Get a parameter value by name
   */

  public String getParameterValue(String parameterName) {
    return getParameterValue(parameterName,true);
  }


  public String toString() {
    StringBuffer tsstr = new StringBuffer();

    for(int i=0;i<plist.length;i++) {
      tsstr.append(((Parameter)plist[i]).toString());
    }
    return tsstr.toString();
  }

  /**
   * Provides the value of a given template parameter
   *
   *@param parameterName the name of the parameter whose value is asked
   *@param search_identifier if true the identifiers of the metadata are
   *searched when no parameter value is found
   *@return the buffered value of the requested parameter
   *("" in case of not found parameter)
   */
  public String getParameterValue(String parameterName, boolean search_identifier) {
    // The parameter list is searched first, and the first name match wins. If it yields null and
    // search_identifier is set, the metadata identifiers are tried, where the last match wins.
    // Callers get "" instead of null.
    String parameterValue = null;

    Parameter paramList[] = getParamList();
    for(int i=0; i<paramList.length; i++) {
      if(paramList[i].getParameterName().equals(parameterName)) {
        parameterValue = paramList[i].getValue();
        break;
      }
    }

    if(parameterValue == null && newMetaData_ != null && search_identifier) {
      PafData identifiers[] = newMetaData_.getIdentifierList();
      for(int i=0; identifiers != null && i<identifiers.length; i++) {
        if(identifiers[i].getIdentifier().equals(parameterName))
          parameterValue = identifiers[i].getValue();
      }
    }

    if(parameterValue == null)
      parameterValue = "";

    return parameterValue;
  }

  /**
   * Default inner class initializations
   */

  private final void initDefaults() {
    // The constructor overwrites this straight away with the version it is given.
    ipversion_=-1.0f;
  }

  /**
   * Contructors
   */
  public TemplateSignature(TemplateSignatureMetaData meta, float version) {
    // The metadata and version must be set before init(), because init() reads newMetaData_.
    this.initDefaults();
    this.newMetaData_ = meta;
    this.ipversion_ = version;
    this.init();
  }

  /**
   * This rebuilds fresh parameters from the shared metadata, then copies values by index. It
   * assumes ts's parameter list is in metadata order and no shorter.
   */
  public TemplateSignature(TemplateSignature ts) {
    this( ts.getMetaData(),ts.getVersion() );
    Parameter[] parList = ts.getParamList();

    for (int i = 0; i < this.plist.length; i++) {
      this.plist[i].setValue(parList[i].getValue());
    }
  }

  //---------------------------------------------
  // NON STATIC VARIABLES
  //---------------------------------------------

  /**
   * Name of the instrument
   */
  private String instrumentName_;

  /**
   * Instrument functional Version Number
   */
  private float ipversion_;

  /**
   * Name of the template
   */
  private String templateName_;

  /**
   * Last modification time of the template metadata
   */
  private long lastModified_;

  /**
   * The array of the template parameters
   */
  private Parameter[] plist;

  /**
   * The array of the displayable parameters
   */
  private transient Parameter[] dispParam;

  /**
   * Metadata possibly found in serialized data. It is nulled after
   * deserialization.
   */
  private TemplateSignatureMetaData tsMetaData_;

  /**
   * An object holding all metadata information directly tied to the Instrument
   * Package. Read by the init() method.
   */
  private transient TemplateSignatureMetaData newMetaData_;

  private transient long id_;

} // End of class
