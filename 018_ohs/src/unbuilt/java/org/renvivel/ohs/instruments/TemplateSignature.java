package org.renvivel.ohs.instruments;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Category;
import org.renvivel.ohs.utilities.PafData;
import org.renvivel.ohs.utilities.TextUtils;

/**
 * This class is a wrapper for a template object
 * 
 */

public class TemplateSignature implements Cloneable, Serializable {

    private static Category stdlog_ =
	Category.getInstance(TemplateSignature.class);

    static final long serialVersionUID = -4378250031958131854L;

    /**
     * Version Identification
     */
    private static final String rcsid = "$Id: TemplateSignature.java,v 1.75 2003/01/23 10:11:37 devuser Exp $";

    /**
     * Instrument to which the template belongs
     */
    private String   instrumentName_;

    /**
     * The Instrument pipeline version
     */
    private float   ipversion_ = -1;

    /**
     * The template name
     */
    private String   templateName_;

    /**
     * The last modified date for the OT template
     */
    private long lastModified_;

    /**
     * This is the maximum length for the <b>value</b> of a parameter
     */
    public static final int PARAM_VALUE_MAXLEN = 2000;

    // approximate offset time for isaac
    public static int ISAAC_OFFSET_TIME = 15;
    public static int UVES_CCD_READOUT_RED = 40;
    public static int UVES_CCD_READOUT_BLUE = 30;
    public static int UVES_OFFSET_OVERHEAD = 15;

    /**
     * The array of parameters created from the parameter meta data of the
     * template signature
     */
    private Parameter[] plist;

    /**
     * The array of parameters that must be displayed on the GUI
     */
    private transient Parameter[] dispParam;

    /**
     * Older template signature meta data, only used to restore the template
     * details when reading a serialised object
     */
    private TemplateSignatureMetaData tsMetaData_;

    /**
     * The template signature meta data object
     */
    private transient TemplateSignatureMetaData newMetaData_;
    
    private transient long id_;

    // This is the constants we will need to get the exec time
    public static int NACO_PRESET = 180;

    public static int NACO_GUIDE_STAR_ACQ = 45;

    public static int NACO_INITIAL_SETUP = 120;

    public static int NACO_AO_ACQUISITION = 420;

    public static int NACO_OFFSET_TIME = 20;

    private static final int NACO_TELESCOPE_OFFSET = 9;

    private static final int NACO_NAOS_HEADER_OFFSET = 7;

    private static final int NACO_STOP_START_OFFSET = 2;

    private static final int NACO_START_COMPLETION_OFFFSET = 4;

    /**
     * Creates a template signature and its parameters from the given meta
     * data.
     * 
     * @param newMetaData_
     *            the template signature meta data object for this instance
     * @param ipversion_
     *            the ipversion_ of the template signature
     */
    public TemplateSignature(TemplateSignatureMetaData newMetaData_,
			     float ipversion_) {
	this.newMetaData_ = newMetaData_;
	this.ipversion_ = ipversion_;
	init();
    }

    /**
     * This can be used to clone one TemplateSignature as a copy sharing the
     * meta data of the source and copying its parameter values.
     * 
     * @param ts
     *            the template signature source to be cloned
     * 
     */
    public TemplateSignature(TemplateSignature ts) {
	// Copies values by position, so this assumes the source's parameter list has the same length
	// and order as the list built from the shared meta data; a shorter source list throws
	// ArrayIndexOutOfBoundsException.
	this(ts.getMetaData(), ts.getVersion());
	Parameter[] ts_parameters = ts.getParamList();
	for (int i = 0; i < plist.length; i++) {
	    plist[i].setValue(ts_parameters[i].getValue());
	}
    }

    /**
     * Initialise the parameter array and the template details from the meta
     * data
     */
    private void init() {
	// When the meta data has no parameter list, plist and dispParam stay null, and later calls
	// that walk plist throw NullPointerException.
	ParamMetaData[] paramMetaData = newMetaData_.getParamList();
	if (paramMetaData != null) {
	    initParamList(paramMetaData);
	}
	instrumentName_ = newMetaData_.getInstrumentName();
	templateName_ = newMetaData_.getTemplateName();
	lastModified_ = newMetaData_.getLastModified();
    }
    
    public boolean getWarningStatus(){
      return newMetaData_.getWarningStatus();
    }
    
    /**
     * Creates the parameters from their meta data.
     */
    private void initParamList(ParamMetaData[] pmd) {
	Parameter p = null;
	Vector paramList = new Vector();

	stdlog_.debug("CLASS TemplateSignature - initParamList:");

	int i;
	for (i = 0; i < pmd.length; i++) {
	    try {
		// A NullPointerException from creation is logged and rethrown.
		p = CreateParam.Create(pmd[i]);
	    } catch (NullPointerException nPtr) {
		stdlog_.error(nPtr);
		throw nPtr;
	    }
	    paramList.addElement(p);
	}

	stdlog_.debug("CLASS TemplateSignature - initParamList: loop: i ="
		      + i);

	// plist keeps the meta data order, and the copy constructor and recreateParamMetaData both
	// index by that order.
	plist = new Parameter[paramList.size()];
	paramList.copyInto(plist);

	//Filter displayable parameters to suppy to GUI
	createDisplayParamList();
    }

    /**
     * Resets the meta data used by this template signature.
     */
    public void setMetaData(TemplateSignatureMetaData metaData) {
	newMetaData_ = metaData;
    }

    /**
     * Recreate the ParamMetaData objects for this TemplateSignature.
     */
    public void recreateParamMetaData() {
	// Pairs parameters and meta data by index; the new meta data must list at least plist.length
	// parameters in the same order.
	ParamMetaData[] paramList = newMetaData_.getParamList();
	for (int i = 0; i < plist.length; i++) {
	    plist[i].setMetaData(paramList[i]);
	}
    }

    public TemplateSignatureMetaData getMetaData() {
	return newMetaData_;
    }

    /**
     * Update the TemplateSignature with the appropriate data when reading from
     * a SerialisableObject database.
     */
    private void readObject(ObjectInputStream in) throws IOException,
    java.lang.ClassNotFoundException {
	// Restores the non-transient fields first. The transient fields newMetaData_, dispParam and
	// id_ stay unset after deserialisation, so setMetaData must be called before any method that
	// reads the meta data or the display list.
	in.defaultReadObject();
	// A stream written with the older layout carries tsMetaData_. Its name, template and date are
	// copied into the fields, and it is then dropped so that the next write does not store it
	// again.
	if (tsMetaData_ != null) {
	    instrumentName_ = tsMetaData_.getInstrumentName();
	    templateName_ = tsMetaData_.getTemplateName();
	    lastModified_ = tsMetaData_.getLastModified();
	    tsMetaData_ = null;
	}
    }

    /**
     * Writes the TemplateSignature to a SerialisableObject database.
     */
    private void writeObject(ObjectOutputStream s) throws IOException,
    java.lang.ClassNotFoundException {
	s.defaultWriteObject();
    }

    public Parameter[] getParamList() {
	return plist;
    }

    public Parameter[] getDisplayParamList() {
	return dispParam;
    }

    /**
     * This filters the displayable parameters list from all parameters.
     */
    public void createDisplayParamList() {
	// Keeps plist order. Must be rerun whenever plist is replaced, because dispParam is a separate
	// array that will not follow plist.
	Vector display = new Vector();
	for (int i = 0; i < plist.length; i++) {
	    if (plist[i].isDisplay()) {
		display.addElement(plist[i]);
	    }
	}
	dispParam = new Parameter[display.size()];
	display.copyInto(dispParam);
    }

    public void setParamList(Parameter[] p) {
	// Copies the array but not the Parameter objects, so the caller's parameters are shared with
	// this signature.
	plist = new Parameter[p.length];
	for (int i = 0; i < p.length; i++) {
	    plist[i] = p[i];
	}
	
	//Refilter the displayable parameters
	createDisplayParamList();
    }

    /**
     * Get the labels for the parameters for the table display
     */
    public String[] getLabels() {

	// The labels follow dispParam, so they index the same way as getDisplayParamList.
	String[] labels = new String[dispParam.length];
	for (int i = 0; i < dispParam.length; i++) {
	    labels[i] = dispParam[i].getLabel();
	}

	return labels;
    }

    /**
     * Get the template name for the TemplateSignature
     */
    public String getTemplateName() {
	return templateName_;
    }

    /**
     * Get the last modified date for the template
     */
    public long getLastModified() {
	return lastModified_;
    }

    /**
     * Get the template description for the TemplateSignature
     */
    public String getTemplateDesc() {
	return newMetaData_.getTemplateDesc();
    }

    /**
     * Get the template type
     * 
     * @return the template type
     */
    public String getTemplateType() {
	return newMetaData_.getTemplateType();
    }

    /**
     * Get the resources
     */
    public String getResources() {
	return newMetaData_.getResources();
    }

    /**
     * Get the Acquisition time associated withi template
     */

    public int getAcquisitionTime() {
	// get the acq_time and what kind of instrument it is there to
	// determine what algorithm to use
	if (instrumentName_.equals("NACO")) {
	    // create variables for the acq_time values and set them
	    int presetPixelValue = 0;
	    int slitAcquisitionValue = 0;
	    int polarimetryAcquisitionTime = 0;
	    // the following two is for slit acquisition
	    int slitFieldAcquisition = 0;

	    // This is for a pinhole acquisition
	    int pinHoleAcquisition = 0;

	    // we divide up the compoents into several parts
	    if (templateName_.equals("NACO_img_acq_Preset")
		    || templateName_.equals("NACO_img_acq_MoveToPixel")) {
		presetPixelValue = 30;
	    }

	    if (templateName_.equals("NACO_img_acq_Polarimetry")) {
		polarimetryAcquisitionTime = 60;
	    }

	    if (templateName_.equals("NACO_img_acq_MoveToMask")) {
		pinHoleAcquisition = 120;
	    }

	    if (templateName_.equals("NACO_img_acq_MoveToSlit")) {
		slitFieldAcquisition = 180;
		slitAcquisitionValue = 120;
	    }

	    // Same test and value as the earlier MoveToMask check, so pinHoleAcquisition stays 120.
	    if (templateName_.equals("NACO_img_acq_MoveToMask")) {
		pinHoleAcquisition = 120;
	    }

	    // now we add these values to get the acquisition Time
	    return (NACO_PRESET + NACO_GUIDE_STAR_ACQ + NACO_INITIAL_SETUP
		    + NACO_AO_ACQUISITION + presetPixelValue
		    + slitAcquisitionValue + polarimetryAcquisitionTime
		    + slitFieldAcquisition + pinHoleAcquisition);
	} else if (instrumentName_.indexOf("FORS")!=-1) {
	    // FORS routine to determine acquisition time
	    // The value for DET.WIN1.UIT1 needs to be retrieved
            float uit1Value = (float) 0.0;
            String readUit1 = getParameterValue("DET.WIN1.UIT1");
            System.out.println("WIN1UIT1 String "+readUit1);
            // An empty or "NODEFAULT" value counts as 0 s integration. Any other value that is not
            // a number throws NumberFormatException.
            if (readUit1.length() > 0 && !(readUit1.equals("NODEFAULT"))) {
              uit1Value = new Float(readUit1).floatValue();
            }
            System.out.println(">>>>>>>>>>> WIN1UIT1"+uit1Value);
            if (templateName_.indexOf("mos_acq")!=-1 ||
                templateName_.indexOf("pmos_acq")!=-1 ||
                templateName_.indexOf("mxu_acq")!=-1 ||
                templateName_.indexOf("img_acq_algn")!=-1) {
             
              // For example, UIT1 = 30 with a 31 s readout gives 120+30+31 = 181 s. The "mos_acq"
              // test already matches "pmos_acq".
              return (int) (Math.abs(120 + uit1Value + this.getReadoutTime()));

            } 
            else if (templateName_.indexOf("acq_fast")!=-1){
              // A FORS template that matches neither pattern falls through to the generic meta
              // data rule below.
              return (int) (Math.abs(90 + uit1Value + this.getReadoutTime()));
            }
           
        }

	// Everything not handled above uses the meta data exec time, but only for acquisition
	// templates; every other type gets 0.
	if (getTemplateType().equals("acquisition")) {
	    return (newMetaData_.getExecTime());
	} else {

	    return 0;
	}
    }

    /**
     * Get the mode associated with template
     */

    public String getMode() {
	return newMetaData_.getMode();
    }

    /**
     * Determine the execution time for the TemplateSignature
     */
    public float getExecTime() {
	// Determine the execution time for SOFI templates
	String iname = getInstrumentName();

	// SOFI, ISAAC and NACO all use the sequence-parameter model in SofiISAACExpExecTime.
	if (iname.equals("SOFI") || iname.equals("ISAAC")
	    || iname.equals("NACO")) {
	    return (new SofiISAACExpExecTime().getExecTime());
	}
	else if (iname.indexOf("FORS")!=-1) {

	    String readUit1 = getParameterValue("DET.WIN1.UIT1");

	    float uit1Value = (float) 0.0;
	    if (readUit1.length() > 0 && !(readUit1.equals("NODEFAULT"))) {
		uit1Value = new Float(readUit1).floatValue();
	    }
	    if (templateName_.indexOf("obs_slit_fast")!=-1) {

    		System.out.println("!!!!!!!!!!!! Returning obs_slit_fast");

		// The slit-fast time counts the integration twice. For example, UIT1 = 100 with a 31 s
		// readout gives 240+200+31 = 471 s.
		return (float) (240 + 2 * uit1Value + this.getReadoutTime());
	    } else if (templateName_.indexOf("ipol_obs_off")!=-1 || templateName_.indexOf("pmos_obs_off_fast")!=-1) {

	      
		return (float) (60 + this.getReadoutTime());
	    } 
	    else if ((getParameterValue("INS.COLL.NAID").length()>0)) {
	      return (float) (270 + this.getReadoutTime());
	    }
	
	else if (getTemplateType().equals("science")) {

		return (float) (30 + this.getReadoutTime());
	    }

	}

	// A FORS template that matched none of the rules above lands here, but only exact names do;
	// for example "FORS3" returns -1.
	if (iname.equals("FORS") || iname.equals("FORS1")
	    || iname.equals("FORS2") || iname.equals("SUSI")
	    || iname.equals("EFOSC") || iname.equals("TC")
	    || iname.equals("UVES") || iname.equals("VIMOS")
	    || iname.equals("WFI")) {
	    return (new OtherInstruments().getExecTime());
	}
	// -1 marks an instrument with no model; callers must not treat it as a time.
	return -1;
    }

    /**
     * Determine the exposure time for the TemplateSignature
     */
    public float getExpTime() {
	String iname = getInstrumentName();

	// The SOFI test is a substring test here but an exact match in getExecTime, so a name that
	// only contains "SOFI" gets an exposure time but an exec time of -1.
	if (iname.indexOf("SOFI") != -1 || iname.equals("ISAAC")
	    || iname.equals("NACO")) {
	    return (new SofiISAACExpExecTime().getExpTime());
	}

	else if (iname.equals("FORS") || iname.equals("FORS1")
		 || iname.equals("FORS2") || iname.equals("SUSI")
		 || iname.equals("EFOSC") || iname.equals("TC")
		 || iname.equals("UVES") || iname.equals("VIMOS")
		 || iname.equals("WFI")) {
	    return (new OtherInstruments().getExpTime());
	}
	return -1;
    }

    /**
     * Exposure and execution time for FLAMES templates
     */
    private class Flames {

	private float readoutTime = 45.0f;

	private float UIT1 = 0.0f;

	private int SEQNEXPO = 1;

	private int SEQNOFF = 1;

	public Flames() {
	    for (int i = 0; i < plist.length; i++) {
		if (plist[i].samePrefix("SEQ.NEXPO")) {
		    SEQNEXPO = (new Integer(plist[i].getValue())).intValue();
		}
		if (plist[i].samePrefix("SEQ.NOFF")) {
		    // SEQ.NOFF is parsed as a float and then truncated, so "2.7" counts as 2 offsets.
		    SEQNOFF = (new Float(plist[i].getValue())).intValue();
		}
		// When there are several UIT1 parameters, only the largest one is kept.
		if (plist[i].getParameterName().indexOf("UIT1") != -1) {
		    float uit1 = (new Float(plist[i].getValue())).floatValue();
		    // keep the longest integration time
		    if (UIT1 < uit1) {
			UIT1 = uit1;
		    }
		}
	    }
	}

	private float getExpTimeInternal(boolean isExp) {
	    if (isExp) {
		return SEQNOFF * SEQNEXPO * UIT1;
	    }
	    // For example, 2 offsets, 3 exposures and UIT1 = 10 with the fixed 45 s readout give
	    // 2*3*55 = 330 s exec and 60 s exposure.
	    return SEQNOFF * SEQNEXPO * (UIT1 + readoutTime);
	}

	public float getExpTime() {
	    return (getExpTimeInternal(true));
	}

	public float getExecTime() {
	    return (getExpTimeInternal(false));
	}
    }

    /**
     * Determine the execution time for the TemplateSignature
     */
    private class OtherInstruments {

	float EXPTIME1 = (float) 0.0;

	float EXPTIME2 = (float) 0.0;

	float[] UIT1;

	int NEXPO = 1;

	int NEXPOBLUE = 0;

	int NEXPORED = 0;

	int SEQNOFF = 1;

	int SEQPOLANGLES = 1;

	float DET2WIN1UIT1 = -1;

	float DET1WIN1UIT1 = -1;

	float readoutTime;

	public OtherInstruments() {
	    for (int i = 0; i < plist.length; i++) {
		if (plist[i].samePrefix("INS.LAMP1.EXPTIME")) {
		    EXPTIME1 = (new Integer(plist[i].getValue())).floatValue();
		}
		if (plist[i].samePrefix("INS.LAMP2.EXPTIME")) {
		    EXPTIME2 = (new Integer(plist[i].getValue())).floatValue();
		}
		if (plist[i].samePrefix("SEQ.NEXPO")) {
		    NEXPO = (new Integer(plist[i].getValue())).intValue();
		}
		if (plist[i].samePrefix("SEQ.POL.ANGLES")) {
		    // The number of polarisation angles is the count of whitespace-separated tokens; an
		    // empty value gives 0, which makes every product that uses it 0.
		    SEQPOLANGLES = (new StringTokenizer(plist[i].getValue()))
			.countTokens();
		}

		if (plist[i].samePrefix("SEQ.NEXPORED")) {
		    NEXPORED = (new Integer(plist[i].getValue()))
			.intValue();
		}

		if (plist[i].samePrefix("SEQ.NOFF")) {
		    SEQNOFF = (new Float(plist[i].getValue())).intValue();
		}
		if (plist[i].samePrefix("SEQ.NEXPOBLUE")) {
		    NEXPOBLUE = (new Integer(plist[i].getValue()))
			.intValue();
		}

		// Matches any name containing UIT1, including the DET1/DET2 ones handled below. The last
		// match overwrites the array.
		if (plist[i].getParameterName().indexOf("UIT1") != -1) {
		    String u = plist[i].getValue();

		    StringTokenizer strtok = new StringTokenizer(u);
		    UIT1 = new float[strtok.countTokens()];

		    int index = 0;
		    while (strtok.hasMoreTokens()) {

			UIT1[index] = (new Float(strtok.nextToken()))
			    .floatValue();

			index++;

		    }
		}
		if (plist[i].getParameterName().indexOf("DET2.WIN1.UIT1") != -1) {

		    DET2WIN1UIT1 = (new Float(plist[i].getValue()))
			.floatValue();
		}
		if (plist[i].getParameterName().indexOf("DET1.WIN1.UIT1") != -1) {
		    DET1WIN1UIT1 = (new Float(plist[i].getValue()))
			.floatValue();
		}
	    }

	    // Computed once, after the parameters are read, and reused for every exposure formula.
	    readoutTime = getReadoutTime();

	}

	/**
	 * Computes the exposure time (isExp true) or the execution time.
	 */
	private float getExpExecTime(boolean isExp) {
	    float exptime = 0, telTime = 0;

	    if (getInstrumentName().indexOf("UVES") != -1) {
		float expTimeRed = 0, expTimeBlue = 0, totalUVES = 0;
		// using sequence defaults for fibGlbSeq and D2Glbseq
		if (NEXPORED > 0 || NEXPOBLUE > 0) {
		    // -1 means the parameter is absent, and that arm contributes nothing.
		    if (DET2WIN1UIT1 != -1 && NEXPORED != 0) {
			expTimeRed = NEXPORED * DET2WIN1UIT1 * SEQNOFF;
		    }
		    if (DET1WIN1UIT1 != -1 && NEXPOBLUE != 0) {
			expTimeBlue = NEXPOBLUE * DET1WIN1UIT1 * SEQNOFF;
			;
		    }
		    // The two arms run in parallel, so the longer arm sets the time, and the overhead
		    // follows that arm. For a non-calibration template with the red arm at NEXPORED = 2,
		    // SEQNOFF = 1 and UIT1 = 100 s: exposure 200 s, overhead 2*40+15 = 95 s, exec 295 s.
		    totalUVES = Math.max(expTimeRed, expTimeBlue);
		    if (expTimeBlue > expTimeRed) {

			if (getTemplateType().equals("calib"))
			    telTime = UVES_CCD_READOUT_BLUE * NEXPOBLUE;
			else
			    telTime = NEXPOBLUE * SEQNOFF * UVES_CCD_READOUT_BLUE
				+ SEQNOFF * UVES_OFFSET_OVERHEAD;
		    }
		    if (expTimeBlue <= expTimeRed) {

			if (getTemplateType().equals("calib"))
			    telTime = UVES_CCD_READOUT_RED * NEXPORED;
			else
			    telTime = NEXPORED * SEQNOFF * UVES_CCD_READOUT_RED
				+ SEQNOFF * UVES_OFFSET_OVERHEAD;
		    }
		    // A zero total falls through to the generic UIT1 and lamp rules below.
		    if (totalUVES > 0) {
			if (isExp) {
			    return totalUVES;
			} else {
			    return totalUVES + telTime;
			}
		    }
		} else {
		    // there is a value for uit which is the next thing we
		    // check for
		    float uvesExpTime = 0;

		    if (DET2WIN1UIT1 != -1) {
			uvesExpTime = (NEXPO * DET2WIN1UIT1) * SEQNOFF;
		    } else if (DET1WIN1UIT1 != -1) {
			uvesExpTime = (NEXPO * DET1WIN1UIT1) * SEQNOFF;
		    }
		    // The arm is chosen from the template name, not from which UIT1 was set.
		    if (getTemplateName().indexOf("_blue_") != -1) {

			if (getTemplateType().equals("calib"))
			    telTime = NEXPO * UVES_CCD_READOUT_BLUE;
			else
			    telTime = (NEXPO * SEQNOFF * UVES_CCD_READOUT_BLUE)
				+ SEQNOFF * UVES_OFFSET_OVERHEAD;
		    } else {
			if (getTemplateType().equals("calib"))
			    telTime = UVES_CCD_READOUT_RED * NEXPO;
			else
			    telTime = NEXPO * SEQNOFF * UVES_CCD_READOUT_RED
				+ SEQNOFF * UVES_OFFSET_OVERHEAD;
		    }
		    if (uvesExpTime > 0) {
			if (isExp) {
			    return uvesExpTime;
			} else {
			    return uvesExpTime + telTime;
			}
		    }
		}
	    }
	    // With several UIT1 values they are summed, and the sum is scaled by the final return
	    // below.
	    if (UIT1 != null && UIT1.length != 0) {
		if (UIT1.length == 1) {
		    if (isExp) {
			return UIT1[0] * NEXPO * SEQNOFF * SEQPOLANGLES;
		    } else {
			// For example, UIT1 = 60, readout 31, NEXPO = 2 and one offset and angle give
			// (60+31)*2 = 182 s.
			return ((UIT1[0] + readoutTime) * (NEXPO * SEQNOFF * SEQPOLANGLES));
		    }
		} else {
		    for (int i = 0; i < UIT1.length; i++) {
			exptime = exptime + UIT1[i];

		    }
		}
	    } else if (EXPTIME1 != 0 && EXPTIME2 != 0) {
		if (isExp) {
		    return (120 + Math.max(EXPTIME1, EXPTIME2));
		} else {
		    return (120 + Math.max(EXPTIME1, EXPTIME2) + readoutTime);
		}
	    } else if (EXPTIME1 != 0) {
		if (isExp) {
		    return (120 + EXPTIME1);
		} else {
		    return (120 + EXPTIME1 + readoutTime);
		}
	    } else if (EXPTIME2 != 0) {
		if (isExp) {
		    return (120 + EXPTIME2);
		} else {
		    return (120 + EXPTIME2 + readoutTime);
		}
	    }
	    if (isExp) {
		return (exptime * SEQNOFF * SEQPOLANGLES);
	    } else {
		// The summed integration time is scaled by offsets and angles, as for the exposure time.
		return (exptime * SEQNOFF * SEQPOLANGLES + readoutTime * NEXPO * SEQNOFF * SEQPOLANGLES);
	    }
	}

	public float getExpTime() {
	    return (getExpExecTime(true));
	}

	public float getExecTime() {
	    return (getExpExecTime(false));
	}

    }

    private class SofiISAACExpExecTime {

	private String SEQNDITLIST;

	private String SEQDITLIST;

	private String SEQFLATFIELD;

	private String SEQARC;

	private int SEQNINT = -1;

	private int SEQNABCYCLES = -1;

	private int NEXPO = 1;

	private float DETDIT = -1;

	private int DETNDIT = -1;

	private int SEQNDITOBJECT = -1;

	private int SEQNDITSKY = -1;

	private int SEQCHOPNCYCLES = -1;

	private int SEQNOFF = 1;

	private int[] nditValues;

	private float[] ditValues;
        
        private float readoutTime = 0.0f;

	// minutes for an observation block
	private int SEQTIME = -1;

	private int NUMSEQROTOFFSET = -1;

	private boolean SEQRETROTOFF = false;

	private int offsetTime = 0;

	private int offsetCycle = 2;

	public SofiISAACExpExecTime() {

	    Parameter[] pl = getParamList();

	    for (int i = 0; i < pl.length; i++) {
		if (pl[i].samePrefix("SEQ.NDIT.LIST")) {
		    SEQNDITLIST = pl[i].getValue();
		}
		if (pl[i].samePrefix("SEQ.DIT.LIST")) {
		    SEQDITLIST = pl[i].getValue();
		}
		if (pl[i].samePrefix("SEQ.NINT")) {
		    SEQNINT = (new Integer(pl[i].getValue())).intValue();
		}
		if (pl[i].samePrefix("DET.DIT")) {
		    DETDIT = (new Float(pl[i].getValue())).floatValue();
		}
		if (pl[i].samePrefix("SEQ.NEXPO")) {
		    NEXPO = (new Integer(pl[i].getValue())).intValue();
		}
		if (pl[i].samePrefix("DET.NDIT")) {
		    DETNDIT = (new Integer(pl[i].getValue())).intValue();
		}
		if (pl[i].samePrefix("SEQ.NDIT.SKY")) {
		    SEQNDITSKY = (new Integer(pl[i].getValue())).intValue();
		}
		if (pl[i].samePrefix("SEQ.NDIT.OBJECT")) {
		    SEQNDITOBJECT = (new Integer(pl[i].getValue())).intValue();
		}
		if (pl[i].samePrefix("SEQ.NABCYCLES")) {
		    SEQNABCYCLES = (new Integer(pl[i].getValue())).intValue();
		}
		if (pl[i].samePrefix("SEQ.CHOP.NCYCLES")) {
		    SEQCHOPNCYCLES = (new Integer(pl[i].getValue())).intValue();
		}
		if (pl[i].samePrefix("SEQ.FLATFIELD")) {
		    SEQFLATFIELD = pl[i].getValue();
		}
		if (pl[i].samePrefix("SEQ.ARC")) {
		    SEQARC = pl[i].getValue();
		}
		if (pl[i].samePrefix("SEQ.TIME")) {
		    SEQTIME = (new Integer(pl[i].getValue())).intValue();
		}
		if (pl[i].samePrefix("SEQ.NOFF")) {
		    SEQNOFF = new Integer(pl[i].getValue()).intValue();
		}
		if (pl[i].samePrefix("SEQ.ROT.OFFLIST")) {
		    String s = pl[i].getValue();
		    StringTokenizer toks = new StringTokenizer(s);
		    NUMSEQROTOFFSET = toks.countTokens();
		}
		if (pl[i].samePrefix("SEQ.RETROTOFF")) {
		    if (pl[i].getValue().equals("true")) {
			SEQRETROTOFF = true;

		    }
		}
	    }

	    // In nodding sequences with a DIT list, the number of exposures is derived as NINT *
	    // NABCYCLES * 2, for A and B, and replaces SEQ.NEXPO.
	    if ((SEQNDITLIST != null) && (SEQNINT != -1)
		&& (SEQNABCYCLES != -1)) {
		NEXPO = SEQNINT * SEQNABCYCLES * 2;
	    }

	    // Create dit values
	    if (SEQDITLIST != null) {
		int index = 0;
		StringTokenizer strtok = new StringTokenizer(SEQDITLIST);
		ditValues = new float[strtok.countTokens()];
		while (strtok.hasMoreTokens()) {
		    ditValues[index] = (new Float(strtok.nextToken()))
			.floatValue();
		    index++;
		}
	    } else {
		// Empty arrays keep the lengths defined. Indexing them still fails if the loop below runs
		// without the matching list.
		ditValues = new float[0];
	    }

	    // Create ndit values
	    if (SEQNDITLIST != null) {
		int index = 0;
		StringTokenizer strtok = new StringTokenizer(SEQNDITLIST);
		nditValues = new int[strtok.countTokens()];
		while (strtok.hasMoreTokens()) {
		    nditValues[index] = (new Integer(strtok.nextToken()))
			.intValue();
		    index++;
		}
	    } else {
		nditValues = new int[0];
	    }

	    String instrumentName = getInstrumentName();

	    if (instrumentName.equals("ISAAC")) {
		// Time For Offsetting in seconds
		offsetTime = ISAAC_OFFSET_TIME;
	    }
	    if (instrumentName.equals("NACO")) {

		// Time For Offsetting in seconds
		offsetTime = NACO_OFFSET_TIME;
	    }
	    
	    readoutTime = getReadoutTime();
	}

	/**
	 * Computes the exposure time (isExp true) or the execution time from
	 * the sequence parameters.
	 */
	private float getExpExecTimeInternal(boolean isExp) {
	    float expSum = 0.0f;
	    float dit;
	    int ndit;
	    float execSum = 0.0f;
	    int index = 0;

	    int nditIndex = 0;

	    int numOfindex;
	    int ditIndexmax = ditValues.length;
	    int nditIndexmax = nditValues.length;
	    String instrumentName = getInstrumentName();

	    // Check if it is associated with FOR sequence
	    if (NUMSEQROTOFFSET != -1) {

		numOfindex = NUMSEQROTOFFSET;

		// if the instrument name is the naco or isaac instrument
		if (instrumentName.equals("NACO")
		    || instrumentName.equals("ISAAC")) {
		    if (isExp) {
			expSum = NUMSEQROTOFFSET * NEXPO * DETDIT * DETNDIT;
			return expSum;
		    } else {
			if (instrumentName.equals("NACO")) {
			    // NACO uses 60 s per rotator offset instead of NACO_OFFSET_TIME.
			    offsetTime = 60;
			}

			execSum = 0;
			// Without a return offset, the last position needs no move, so there are N-1 moves.
			// For example, 4 offsets at 60 s give 180 s, or 240 s with SEQ.RETROTOFF.
			if (SEQRETROTOFF == true || numOfindex <= 0) {
			    execSum = (numOfindex * offsetTime);
			} else {
			    execSum = ((numOfindex - 1) * offsetTime);
			}

			execSum = (execSum
				   + (NUMSEQROTOFFSET * NEXPO * (DETDIT
								 + readoutTime) * DETNDIT));
			return execSum;
		    }
		}
	    }

	    // A flat adds 240 s and an arc adds 180 s, so both give 420 s. Either one skips the list
	    // computation, and the exposure time then returns 0.
	    if (SEQFLATFIELD != null && SEQFLATFIELD.equals("T")) {
		execSum = 240f;
	    }

	    if (SEQARC != null && SEQARC.equals("T")) {
		execSum += 180f;
	    }

	    if ((SEQFLATFIELD == null) && (SEQARC == null)) {

		if (SEQNDITLIST != null) {

		    int index2 = NEXPO;
		    if (instrumentName.equals("NACO")) {
			// For NACO the loop runs once per offset, and NEXPO is applied inside each step
			// instead.
			index2 = SEQNOFF;
		    }

		    for (int i = 0; i < index2; i++) {
			if (SEQDITLIST != null) {
			    // The DIT and NDIT lists are walked cyclically and independently, so lists of
			    // different lengths wrap at their own lengths. A DIT list that is present but
			    // empty makes the index out of range.
			    dit = ditValues[index];
			} else {
			    dit = DETDIT;
			}
			index++;

			if (index == ditIndexmax) {
			    index = 0;
			}

			ndit = nditValues[nditIndex];
			nditIndex++;
			if (nditIndex == nditIndexmax) {
			    nditIndex = 0;
			}
			if (isExp) {
			    expSum += dit * ndit;
			} else {

			    // For ISAAC there is something called the Offset
			    // are designed to have the galaxy and the teles
			    // back in the original spot. So wee need to take
			    // this into account in calculating the data
			    if (instrumentName.equals("ISAAC")) {
				// ISAAC adds one offset move after every exposure.
				execSum = execSum + (dit + readoutTime) * ndit
				    + offsetTime;
			    } else if (instrumentName.equals("NACO")) {
				execSum += ((dit + readoutTime) * ndit * NEXPO);
			    } else {
				execSum += (dit + readoutTime) * ndit;
			    }
			}
		    }

		}
		if (isExp && expSum > 0) {
		    if (instrumentName.equals("NACO")) {
			expSum = NEXPO * expSum;
		    }

		    return expSum;

		} else if (execSum > 0) {

		    if (instrumentName.equals("NACO")) {
			stdlog_
			    .debug("here i am: FINAL list exec" + execSum);
			stdlog_.debug("here i am: list offsetTime"
				      + offsetTime);
			stdlog_.debug("here i am: list SEQNOFF" + SEQNOFF);
			// NACO adds one offset move per SEQ.NOFF at the end, not inside the loop.
			execSum = execSum + (offsetTime * SEQNOFF);
		    }

		    return execSum;

		} else if (DETNDIT != -1 && instrumentName.equals("SOFI")) {

		    if (DETDIT == -1) {
			DETDIT = 1.0f;
		    }
		    if (isExp) {
			// SOFI counts one extra DIT, so NDIT = 10 and DIT = 2 give 22 s per exposure.
			return (NEXPO * DETDIT * (DETNDIT + 1));
		    } else {
			return (NEXPO * (DETDIT + readoutTime) * (DETNDIT + 1));
		    }

		} else if (DETNDIT != -1 && instrumentName.equals("ISAAC")) {
		    if (DETDIT == -1) {
			DETDIT = 1.0f;
		    }
		    if (isExp) {

			return (NEXPO * DETDIT * DETNDIT);
		    } else {

			return (((DETDIT + readoutTime) * DETNDIT * NEXPO)
				+ (NEXPO * offsetTime));
		    }
		} else if (DETNDIT != -1 && instrumentName.equals("NACO")) {

		    if (DETDIT == -1) {
			DETDIT = 1.0f;
		    }

		    if (isExp) {
			return (NEXPO * DETDIT * DETNDIT * SEQNOFF);
		    } else {

			return (((DETDIT + readoutTime) * DETNDIT * NEXPO
				 * SEQNOFF) + (SEQNOFF * offsetTime));
		    }
		} else {

		    return 0;
		}

	    } else {
		if (isExp) {
		    return 0;
		}
	    }

	    return execSum;
	}

	/**
	 * Determine the execution time in seconds.
	 */
	public float getExecTime() {
	    String instrumentName = getInstrumentName();

	    // There is a variable which determines the target time for
	    // the observation. If this has been set we should use that.

	    // if the instrument name is the naco or isaac instrument
	    if (instrumentName.equals("ISAAC") && (SEQTIME != -1)) {

		if (TemplateSignature.this.getTemplateName().indexOf("_img_") != -1) {
		    // SEQ.TIME is in minutes. It is converted to seconds and padded by 40% for imaging or
		    // 30% otherwise, so 10 minutes of imaging gives 840 s.
		    return (SEQTIME * 60 * 1.4f);
		}
		return (SEQTIME * 60 * 1.3f);
	    } else if (instrumentName.equals("NACO") && (SEQTIME != -1)) {
		// For NACO each SEQ.TIME unit is charged 78 s plus one offset, so with the 20 s default 10
		// units give 980 s.
		return (SEQTIME * (78f + offsetTime));
	    }

	    // The Order is important because ndit_object is something used both
	    // in abba and stare. We must ensure that it is not use din only
	    // these cases.
	    if (SEQNDITOBJECT != -1) {
		if (SEQNABCYCLES == -1) {
		    SEQNABCYCLES = 1;
		}

		if (SEQNDITSKY == -1) {
		    SEQNDITSKY = 1;
		}

		if (instrumentName.equals("SOFI")) {
		    // SOFI charges 8 DITs of overhead per cycle, without readout.
		    return ((DETDIT * (SEQNDITOBJECT + SEQNDITSKY + 8) * SEQNABCYCLES));
		}
		if (instrumentName.equals("NACO")) {
		    if (templateName_.equals("NACO_coro_obs_Stare")) {

			// there is a seq.ndit.object and another offsetting
			// but it is through the instrument
			return ((DETDIT + readoutTime) * ((SEQNDITOBJECT * NEXPO)
				+ (SEQNDITSKY * SEQNOFF)) + offsetTime * offsetCycle)
			    * SEQNABCYCLES;
		    } else {
			return ((DETDIT + readoutTime)
				* (SEQNDITOBJECT + SEQNDITSKY) * NEXPO + offsetTime
				* offsetCycle)
			    * SEQNABCYCLES;
		    }
		} else {
		    return ((DETDIT + readoutTime)
			    * (SEQNDITOBJECT + SEQNDITSKY) * SEQNABCYCLES + ((SEQNABCYCLES + 2) * offsetTime));
		}
	    } else if (SEQCHOPNCYCLES != -1) {
		if (SEQNABCYCLES == -1) {
		    SEQNABCYCLES = 1;
		}
		// Chopping is modelled as 5 s per chop cycle plus 8 s per position, over two positions per
		// nod cycle. For example, 2 cycles and 10 chops give 4*58 = 232 s.
		return (2 * SEQNABCYCLES)
		    * ((SEQCHOPNCYCLES * 5) + 8);
	    } else if (SEQNABCYCLES != -1) {
		// With nod cycles but no DET.NDIT, this falls through to the list-based computation.
		if (DETNDIT != -1) {

		    if (SEQNINT == -1) {
			SEQNINT = 1;
		    }

		    if (DETDIT == -1) {
			DETDIT = 1.0f;
		    }

		    if (instrumentName.equals("NACO")) {
			return (((DETDIT + readoutTime)
				 * DETNDIT * NEXPO * 2.0f * SEQNABCYCLES) + ((SEQNABCYCLES * 2) * offsetTime));
		    } else if (instrumentName.equals("SOFI")) {
			return (2 * SEQNABCYCLES)
			    * ((SEQNINT * DETDIT * DETNDIT) + 8.0f);
		    } else {
			// For example, DIT 10, readout 4.1, NDIT 6, NINT 1, 2 cycles and 15 s offsets give
			// 14.1*6*2*2 + 4*15 = 398.4 s.
			return ((DETDIT + readoutTime)
				* DETNDIT
				* SEQNINT
				* 2.0f
				* SEQNABCYCLES + ((SEQNABCYCLES + 2) * offsetTime));
		    }
		}

	    }

	    // Fallback for sequences with none of the keys above. It also sets the FOR and flat/arc
	    // totals.
	    return (getExpExecTimeInternal(false));
	}

	/**
	 * Determine the exposure time in seconds.
	 */
	public float getExpTime() {
	    String instrumentName = getInstrumentName();

	    // if the instrument name is the naco or isaac instrument
	    if ((instrumentName.equals("ISAAC") || instrumentName.equals("NACO"))
		&& (SEQTIME != -1)) {

		// The exposure time is SEQ.TIME in minutes converted to seconds, with no padding.
		return (SEQTIME * 60);
	    }

	    if (SEQNDITOBJECT != -1) {
		if (SEQNABCYCLES == -1) {
		    SEQNABCYCLES = 1;
		}

		if (SEQNDITSKY == -1) {
		    SEQNDITSKY = 1;
		}

		if (instrumentName.equals("NACO")) {
		    if (templateName_.equals("NACO_coro_obs_Stare")) {
			return (float) (DETDIT * ((SEQNDITOBJECT * NEXPO)
						  + (SEQNDITSKY * SEQNOFF)) * SEQNABCYCLES);
		    } else {
			return (float) (DETDIT * (SEQNDITOBJECT + SEQNDITSKY)
					* NEXPO * SEQNABCYCLES);
		    }
		} else {
		    return (float) (DETDIT * (SEQNDITOBJECT + SEQNDITSKY)
				    * SEQNABCYCLES);
		}
	    } else if (SEQCHOPNCYCLES != -1) {
		if (SEQNABCYCLES == -1) {
		    SEQNABCYCLES = 1;
		}
		// Each chop cycle counts 5 s of exposure per position, with the 8 s overhead left out.
		return (2 * SEQNABCYCLES) * (SEQCHOPNCYCLES * 5);
	    } else if (SEQNABCYCLES != -1) {
		if (SEQNINT == -1) {
		    SEQNINT = 1;
		}

		if (DETDIT == -1) {
		    DETDIT = 1.0f;
		}

		if (DETNDIT == -1) {
		    DETNDIT = 1;
		}

		// exp time is the dit*ndit*nexpo*two polarisations*nabcycles
		if (instrumentName.equals("NACO")) {
		    return (2 * SEQNABCYCLES) * (NEXPO * DETDIT * DETNDIT);
		} else {
		    return (2 * SEQNABCYCLES)
			* (SEQNINT * DETDIT * DETNDIT);
		}
	    } else {
		stdlog_.debug("calling exptime with true");
		return getExpExecTimeInternal(true);
	    }

	}
    }
    
    public float getISAACReadoutTime(){
    
    // Only these exact ISAAC SW template names have a readout time; every other ISAAC template
    // gets 0.
    if (templateName_.equals("ISAACSW_img_obs_AutoJitterOffset")  ||
       templateName_.equals("ISAACSW_img_obs_AutoJitter")  ||
       templateName_.equals("ISAACSW_img_obs_GenericOffset")  || 
       templateName_.equals("ISAACSW_img_cal_GenericOffset")   ||
       templateName_.equals("ISAACSW_img_obs_Polarimetry")  || 
       templateName_.equals("ISAACSW_img_cal_Polarimetry")   ) {
	return (float) 4.1;
    }
    else if (templateName_.equals("ISAACSW_spec_obs_AutoNodOnSlit")  ||
             templateName_.equals("ISAACSW_spec_cal_AutoNodOnSlit")  || 
             templateName_.equals("ISAACSW_spec_obs_GenericOffset")   ||
             templateName_.equals("ISAACSW_spec_cal_GenericOffset")  ) {
	return (float) 7.6;
    }
   else return 0;
}

    
    
    public float getFORS1ReadoutTime(){
      float result = 0;
      if (getParameterValue("DET.WIN1.ST").equals("T")) {
          // For windowed readout the window term scales with NX * NY and uses integer division,
          // so it is truncated to whole seconds. A missing NX or NY throws
          // NumberFormatException.
          return (float)(30+92*(new Integer(getParameterValue("DET.WIN1.NX")).intValue()* new Integer(getParameterValue("DET.WIN1.NY")).intValue())/4096000);
      }
      else {
          String readClockIndent = getParameterValue("DET.READ.CLKIND");
          if(readClockIndent.equals("A,1x1,low")) {
              return (float) 122.0;
          }
          else if(readClockIndent.equals("A,1x1,high")) {
              return (float) 122.0;
          }
          else if(readClockIndent.equals("A,2x2,low")) {
              return (float) 122.0;
          }
          
          else if(readClockIndent.equals("A,2x2,high")) {
              return (float) 122.0;
          }
          
          else if(readClockIndent.equals("A,4x4,low")) {
              return (float) 122.0;
          }
          
          else if(readClockIndent.equals("ABCD,1x1,low")) {
              return (float) 49.0;
          }
          
          else if(readClockIndent.equals("ABCD,1x1,high")) {
              return (float) 49.0;
          }
          
          else if(readClockIndent.equals("ABCD,2x2,low")) {
              return (float) 25.0;
          }
          else if(readClockIndent.equals("ABCD,2x2,high")) {
              return (float) 25.0;
          }
          else if(readClockIndent.equals("ABCD,4x4,low")) {
              return (float) 25.0;
          }
      }
      // An unknown clock mode gives 0.
      return result;
    }
    
    public float getFORS2ReadoutTime(){
      float result = 0;
      String readClockIndent = getParameterValue("DET.READ.CLKIND");
      System.out.println("DET RERAD IND "+readClockIndent);
      if(readClockIndent.equals("100kHz,2x2,high")) {
          result = (float) 41.0;
      }
      else if(readClockIndent.equals("200kHz,1x1,low")) {
          result = (float) 31.0;
      }
      
      else if(readClockIndent.equals("200kHz,2x2,low")) {
          result = (float) 62.0;
      }
      
      /*
       Readout speed/port    binning options 4x4,2x2,1x1
       100kHz,2x2,high    41 s
       200kHz,1x1,low    31 s
       200kHz,2x2,low    62 s
       */
      
      System.out.println("Readout Time for FORS II "+result);
      return result;
    }
    
    /**
     * This method returns the readout time for a template usng its paramters
     * this frig should not be here but is needed until the TemplateSignatureMetaData
     * is extended to include the readout time
     */
    
    public float getReadoutTime() {
       
	float result = 0;

	int binX = 1, binY = 1;
       
	String readingTemplateParam = "";
	String readingTemplate = "";
        String ch = null;
        String inam = getInstrumentName();
    String inamtplt = getTemplateName();
    // The colour arm comes from the template name's first letter. An empty name throws, and for
    // EMMI READ.SPEED a name starting with neither R nor B makes ch null and throws there.
    if (inamtplt.charAt(0) == 'R') ch = "Red";
    if (inamtplt.charAt(0) == 'B') ch = "Blue";
    int readingTime = 0;
    // The first matching parameter decides the readout mode. The loop stops there, so a later NACO
    // spectroscopic mode is only examined if it comes first.
    for(int count=0; count<plist.length; count++){
       
                   
        if(plist[count].getParameterName().indexOf("READ.SPEED")!=-1){
            readingTemplateParam = "READ.SPEED";
            readingTemplate = plist[count].getValue();
            break;
        }
        
        if (plist[count].getParameterName().indexOf("READ.CLKIND")!=-1) {
                 readingTemplateParam = "READ.CLKIND";
		 readingTemplate = plist[count].getValue();
                 break;
           }
                 
       if (plist[count].getParameterName().indexOf("NCORRS")!=-1){               
         readingTemplateParam = "NCORRS";               
         readingTemplate = plist[count].getValue();                
         break;
       }
       
       if (plist[count].getParameterName().indexOf("INS.SPECMODE.NAME")!=-1 && inam.equals("NACO")){  
         // The mode value must have at least 7 characters; its seventh character picks 0.7 s or 2
         // s.
         if (plist[count].getValue().charAt(6)=='L')	return (float)0.7;                  
         else return (float)2.0;
       }
     } 
    
    // FORS1, FORS2 and ISAAC use their own rules and ignore what the loop above found.
    if (inam.equals("FORS1")) return getFORS1ReadoutTime();
    if (inam.equals("FORS2")) return getFORS2ReadoutTime();
    if (inam.equals("ISAAC")) return this.getISAACReadoutTime();
    
    if (inam.equals("NACO")) {
      //Readout time=0.0 if Clockindent=Uncorrelated
      if (templateName_.equals("NACO_coro_obs_AutoChopNod")) return 0;
      if(readingTemplate!=null && readingTemplate.length()>0){
        if(readingTemplate.equals("Uncorrelated")){ 
                // the value now should be 0 (if detector read couldnt be eliminated)
                return 0;
        }
                           
        if(readingTemplate.equals("FowlerNsamp")){ 
                // the value reading time is 2.0 sec.
                return 2;
        }
                               
        if(readingTemplate.equals("Double_RdRstRd")){
                // the value reading time is 0.7 sec.
                return (float)0.7;
        }
                               
        }
    }
                           
    	// Obtain the binning factor 
    	for(int count=0; count<plist.length; count++){
	
          if (plist[count].getParameterName().indexOf("BINX")!=-1) {
            binX = (new Integer(plist[count].getValue())).intValue();
          }
          if (plist[count].getParameterName().indexOf("BINY")!=-1) {        
            binY = (new Integer(plist[count].getValue())).intValue();
          }
	}
                
                                
	if (readingTemplateParam.indexOf("READ.SPEED")!=-1) {
          if (inam.indexOf("EMMI")!=-1) {
            if (ch.equals("Red")) {
              if (readingTemplate.equals("fast")) {
                readingTime = 94;
              }
              else if (readingTemplate.equals("normal")) {
                readingTime = 162;
              }
              else if (readingTemplate.equals("slow")) {
                readingTime = 196;
              }
            }
            else if (ch.equals("Blue")) {
              if (readingTemplate.equals("fast")) {
                readingTime = 33;
              }
              else if (readingTemplate.equals("normal")) {
                readingTime = 40;
              }
              else if (readingTemplate.equals("slow")) {
                readingTime = 50;
              }
            }
          }
		        
          else if (inam.equals("SUSI2")) readingTime = 56;
          else if (inam.equals("SUSI"))  readingTime = 56;
          else if (inam.equals("TC")) {
            if (readingTemplate.equals("OnePort_HighGain")) 
                readingTime = 90;
            else if (readingTemplate.equals("OnePort_LowGain")) 
                readingTime = 90;
            else if (readingTemplate.equals("FourPort_HighGain"))
                readingTime = 23;
            else if (readingTemplate.equals("FourPort_LowGain"))
                readingTime = 23;
          }
          else if (inam.equals("UVES")) {
            if (readingTemplate.equals("225kHz,1x1,low")) 
                                                readingTime = 60;
            else if (readingTemplate.equals("50kHz,2x2,high"))
                                                readingTime = 60;
            else if (readingTemplate.equals("225kHz,1x2,low"))
                                                readingTime = 40;
            else if (readingTemplate.equals("50kHz,2x3,high"))
                                                readingTime = 40;
            else 
                                                readingTime = 60;
          }
          else if (inam.equals("WFI")) {
            if (readingTemplate.equals("normal")) readingTime = 68;
          }
          
          // Integer division by both binnings. For example, 94 s with BINX = 2 and BINY = 2 gives
          // 94/4 = 23 s. UVES values are fixed per mode.
          if(!inam.equals("UVES")) readingTime = readingTime/(binX*binY);
          }

          else if (readingTemplateParam.indexOf("READ.CLKIND")!=-1) {
            if (inam.equals("WFI")) 
		       readingTime = 68;
          }
          else if(readingTemplateParam.indexOf("NCORRS")!=-1 && inam.indexOf("SOFI")!=-1 ){
            // Integer division makes 1/binX either 1 (when binX is 1) or 0, so the result is binY
            // or 0.
            readingTime = 1/binX*binY;
          }
          //Frig until the EXECTIME is part of the Scheme
          else if ((inam.indexOf("SOFI")!=-1)) {
            result =  (float)(2.0);
            return result;
          }
  
	result = (float)readingTime;
                
	 
	return (result);
    }

    /**
     * To write a more compact stylized report in a String buffer for a
     * TemplateSignature
     *
     * @return a report of the TemplateSignature
     */
    public String toReportString() {
	// Labels and values are cut to fit with a ".." suffix. A new line starts after each odd index,
	// so the first line holds parameters 0 and 1 and then two per line follow.
	int LABEL_WIDTH = 22, VALUE_WIDTH = 20;
	StringBuffer sb = new StringBuffer();
	sb.append(getTemplateName() + ":\n");

	for (int i = 0; i < dispParam.length; i++) {
	    String label = dispParam[i].getLabel(),
	    value = dispParam[i].getDisplayValue();

	    if (label.length() <= LABEL_WIDTH)
		sb.append(TextUtils.padString(label, LABEL_WIDTH));
	    else
		sb.append(label.substring(0, LABEL_WIDTH - 2) + "..");

	    sb.append(" ");

	    if (value.length() <= VALUE_WIDTH)
		sb.append(TextUtils.padString(value, VALUE_WIDTH));
	    else
		sb.append(value.substring(0, VALUE_WIDTH - 2) + "..");

	    if ((i > 0) && ((i % 2) != 0))
		sb.append("\n");
	    else
		sb.append(" ");
	}

	sb.append("\n");
	return sb.toString();
    }

    public String getParameterValue(String parameterName) {
	return getParameterValue(parameterName, true);
    }

    /**
     * @return Returns the instrumentName_.
     */
    public String getInstrumentName() {
	return instrumentName_;
    }

    /**
     * @return Returns the ipversion_.
     */
    public float getVersion() {
	return ipversion_;
    }

    /**
     * @param version
     *            The ipversion_ to set.
     */
    public void setVersion(float version) {
	this.ipversion_ = version;
    }

    /**
     * Gets the corresponding instance of the Instrument given the instrument
     * name and version of this TemplateSignature
     */
    public Instrument getInstrument() {
	return (InstrumentList.getInstance().getInstrument(getInstrumentName(), getVersion()));
    }

    public boolean checkVersion(TemplateSignature ts) {
	if (ts.getVersion() == getVersion())
	    return true;
	else
	    return false;
    }

    public String toString() {
	StringBuffer sb = new StringBuffer();
	for (int i = 0; i < plist.length; i++)
	    sb.append(plist[i].toString());
	return sb.toString();
    }

    public String getParameterValue(String parameterName,
				    boolean searchIdentifiers) {
	// Parameter names take priority; identifiers are searched only if no parameter matched. Among
	// identifiers the last match wins.
	String returnValue = null;
	Parameter[] plist = getParamList();
	for (int i = 0; i < plist.length; i++) {
	    if (plist[i].getParameterName().equals(parameterName)) {
		returnValue = plist[i].getValue();
		break;
	    }
	}
	if (returnValue == null && newMetaData_ != null && searchIdentifiers) {
	    // search in identifiers
	    PafData[] identifiers = newMetaData_.getIdentifierList();
	    for (int i = 0; (identifiers != null) && (i < identifiers.length); i++) {
		if (identifiers[i].getIdentifier().equals(parameterName)) {
		    returnValue = identifiers[i].getValue();
		}
	    }
	}
	// Never returns null. A missing value comes back as "", and the time formulas treat that as
	// "not set".
	if (returnValue == null)
	    returnValue = "";
	return returnValue;
    }
    
    public void setParameterValue(String parameterName, String value) {
	Parameter[] plist = getParamList();
	for (int i = 0; i < plist.length; i++) {
	    // Every parameter with this name is updated, not only the first.
	    if (plist[i].getParameterName().equals(parameterName)) {
		plist[i].setValue(value);
	    }
	}
    }

    /**
     * Perform a verification of all parameter values.
     * 
     * @return An array of labels for the parameters that were invalid.  A length of 0
     * indicates that all verifications were passed.
     */
    public String[] verify() {
	Vector errors = new Vector();
	for (int i = 0; i < dispParam.length; i++) {
	    // Only displayed parameters without a hidden keyword are checked, so a parameter that is
	    // not displayed never fails verification.
	    if (!(dispParam[i].hasHiddenKeyword()) && (!(dispParam[i].verify()))) {
		errors.addElement(dispParam[i].getLabel());
	    }
	}
	String[] retVal = new String[errors.size()];
	errors.copyInto(retVal);
	return retVal;
    }
}
