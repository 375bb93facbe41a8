/*
 * Holds the parameters of one template and estimates its acquisition, execution and exposure
 * times. Construction builds one Parameter per metadata entry through CreateParam, then filters
 * out the display subset that verify, getLabels and toReportString use. The time methods dispatch
 * on the instrument name to inner calculators; each scans plist once in its constructor and
 * combines the values with overhead constants and getReadoutTime. getParameterValue matches by
 * exact name, falls back to the metadata identifiers and returns "" instead of null. Metadata and
 * display list are transient, so after deserialization setMetaData and createDisplayParamList must
 * run before methods that read them.
 */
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
 * A Class for encapsulation of template parameters.
 * <p>
 * A TemplateSignature contains metadata and parameters for a template.
 * Parameters are stored in an array (plist) and can be accessed using get/set
 * methods. A description of the template is stored within the metadata;
 * this is accessed using the <tt>getTemplateDesc()</tt> method. A subset of
 * parameters are marked as being for <i>display</i> only;
 * these may be obtained as an array using the <tt>getDisplayParamList()</tt>
 * method. Methods to get the instrument and template names and the template
 * type are also provided.
 * <p>
 * TemplateSignature also contains methods for checking the validity of
 * parameters.
 * This is done using the verification methods contained within Parameter.
 */
public class TemplateSignature implements Cloneable,Serializable{
    
    /**
     * Shared log4j category; initParamList, getSEQNDITLIST and the SofiISAACExpExecTime getExpTime
     * write debug or error lines to it.
     */
    private static Category stdlog_ = Category.getInstance(TemplateSignature.class);
    /**
     * Fixed stream version, so instances written with a compatible field layout still deserialize
     * after the class is recompiled.
     */
    static final long serialVersionUID = (long)-4378250031958131854L;
    private static final String rcsid="$Id: TemplateSignature.java,v 1.79 2003/04/30 07:17:55 jdoe Exp $";
    
    /**
     * Copied from the metadata by init and from tsMetaData_ by readObject; unlike newMetaData_
     * these names are serialized, so the name-based dispatch in the time methods still works after
     * a round trip.
     */
    private String instrumentName_;
    /**
     * Both constructors assign it, so -1 is only the field default; checkVersion compares it with
     * exact float equality.
     */
    private float ipversion_ = -1;
    private String templateName_;
    private long lastModified_;

    /**
     * Parameter value maximum length.
     */
    public static final int PARAM_VALUE_MAXLEN = 2000;
    
    /**
     * Instrument related overheads.
     */
    public static int ISAAC_OFFSET_TIME = 15;

    /**
     * Per-exposure readout costs of the red and blue arms, added in OtherInstruments for UVES
     * templates; being public and non-final, any change to them alters every later estimate.
     */
    public static int UVES_CCD_READOUT_RED = 40;

    public static int UVES_CCD_READOUT_BLUE = 30;
    
    public static int UVES_OFFSET_OVERHEAD = 15;
    
    /**
     * Parameters in the order of the metadata's ParamMetaData list; the copy constructor and
     * recreateParamMetaData pair entries by index, so the order must stay aligned with the
     * metadata.
     */
    private Parameter []plist;
    /**
     * Subset of plist with isDisplay true, holding the same Parameter objects; transient, so it is
     * null after deserialization until createDisplayParamList runs.
     */
    private transient Parameter [] dispParam;
    /**
     * Serialized field read only by readObject, which copies the names and timestamp out of it and
     * then sets it to null.
     */
    private TemplateSignatureMetaData tsMetaData_;
    /**
     * Transient source of description, type, mode, resources, warning status, exec time and
     * identifier values; getParameterValue skips the identifier fallback while it is null.
     */
    private transient TemplateSignatureMetaData newMetaData_;
    
    private transient long id_;
        
    //NACO acquisition overheads
    public static int NACO_PRESET = 180;
    /**
     * Fixed NACO acquisition terms summed in getAcquisitionTime: 180 + 45 + 120 + 420 gives a base
     * of 765 before template-specific additions.
     */
    public static int NACO_GUIDE_STAR_ACQ = 45;
    public static int NACO_INITIAL_SETUP = 120;
    public static int NACO_AO_ACQUISITION = 420;
    
    /**
     * Offset for NACO.
     */
    public static int NACO_OFFSET_TIME = 20;
    
    private final static int NACO_TELESCOPE_OFFSET = 9;

    private final static int NACO_NAOS_HEADER_OFFSET = 7;

    private final static int NACO_STOP_START_OFFSET = 2;

    private final static int NACO_START_COMPLETION_OFFFSET = 4;
    
    /**
     * Used both as the cost of one rotator move in the NACO rotator formulas and as the per-unit
     * factor applied to SEQ.TIME in the SofiISAACExpExecTime getExpTime and getExecTime.
     */
    private final static int ROTATE_INSTRUMENT = 60;
    
    /**
     * Filter and grism times feed getGrismOverhead; FILTER_SETUP and GRISM_SETUP also enter the
     * VIMOS maxDeploy and maxPreset maxima.
     */
    private final static int FILTER_SETUP = 70;
    
    private final static int FILTER_REMOVAL = 80;
    
    /**
     * Competes with TEL_PRESET and FILTER_SETUP in VIMOS maxPreset, where TEL_PRESET's 345 is the
     * larger.
     */
    private final static int MASK_SETUP = 210;
    
    /**
     * Dominates VIMOS maxDeploy: max(270, 100, 70) = 270.
     */
    private final static int IFU_DEPLOY         = 270; //  s

    private final static int IFU_RETRACT        = 250; //  s
    
    private final static int GRISM_SETUP = 100;
    
    private final static int GRISM_REMOVAL = 90;
    
    /**
     * Added to every FORS acquisition estimate that returns from the FORS branches, and part of
     * the maxima in the VIMOS preset cases.
     */
    private final static int TEL_PRESET         =  345 ; // s
    
    /**
     * Doubled for the NACO preset and move-to-pixel acquisitions (30) and charged once per offset
     * in the VIMOS execution time.
     */
    private final static int TEL_OFFSET          = 15  ; //  s

    private final static int READOUT = 60;
    
    private final static int ARC_EXPTIME         = 60  ; //  s
    
    private final static int FLAT_EXPTIME        = 10  ; //   s    
    
    private final static int ELONGATOR_SETUP    = 240 ; //  s
    
    private final static int ELONGATOR_RETRACT  = 240 ; //s
    
    private final static int TEL_MOVE2ZENITH = 60;
    
    /**
     * Stores the metadata reference and version and lets init build the parameter list; the
     * metadata must not be null because init dereferences it immediately.
     */
    public TemplateSignature(TemplateSignatureMetaData metaDataCopy, float version) {
        newMetaData_ = metaDataCopy;
        ipversion_ = version;
        init();
    }
    
    /**
     * Static, so it needs no instance. Example: an offset or spectrophotometry template with
     * lrsflag true costs max(80, 90) + max(100, 70) = 190, with lrsflag false 80 + 70 = 150; the
     * three imaging templates always cost 150 and every other name 0.
     */
    public static int getGrismOverhead(String templateName, boolean lrsflag){
        int overhead = 0;
        
        if(templateName.equals("VIMOS_ifu_obs_Offset") || 
                templateName.equals("VIMOS_mos_obs_Offset") ||
                templateName.equals("VIMOS_mos_cal_Specphot") || 
                templateName.equals("VIMOS_ifu_cal_Specphot")){
            if(lrsflag){
                overhead = 
                    Math.max(FILTER_REMOVAL, GRISM_REMOVAL)+
                    Math.max(GRISM_SETUP, FILTER_SETUP);
            }else{
                overhead = FILTER_REMOVAL + FILTER_SETUP;
            }
        } else if(templateName.equals("VIMOS_img_obs_Offset") ||
                templateName.equals("VIMOS_img_cal_Photom") ||
                templateName.equals("VIMOS_img_cal_Astrom")){
            overhead =  FILTER_REMOVAL + FILTER_SETUP;
        }
        return overhead;
        
    }
    
    /**
     * Shares tsOld's metadata object and version, rebuilds the parameters from that metadata, then
     * copies only the values across; the new Parameter objects come from CreateParam, not from
     * tsOld's array.
     */
    public TemplateSignature(TemplateSignature tsOld){
        this(tsOld.getMetaData(), tsOld.getVersion());
        Parameter [] pList = tsOld.getParamList();
        
        // Index pairing assumes tsOld's list was built from the same metadata, so positions line
        // up and pList is at least as long as plist.
        for (int i=0; i < this.plist.length; i++) {
            this.plist[i].setValue(pList[i].getValue());
        }
        
    }
    
    /**
     * Fills plist and dispParam only when the metadata has a parameter list; otherwise both remain
     * null. The names and timestamp are copied regardless, so they keep these values even if
     * setMetaData later swaps the metadata.
     */
    private void init() {
        ParamMetaData[] paramMetaDataList = newMetaData_.getParamList();
        if (paramMetaDataList != null) {
            initParamList(paramMetaDataList);
        }
        
        instrumentName_ = newMetaData_.getInstrumentName();
        templateName_ = newMetaData_.getTemplateName();
        lastModified_ = newMetaData_.getLastModified();
    }

    public boolean getWarningStatus() {
      return newMetaData_.getWarningStatus();
    }
    
    /**
     * Creates one Parameter per entry, in order, collects them in a Vector and copies them into a
     * fresh plist, then rebuilds the display subset so it matches the new array.
     */
    private void initParamList(ParamMetaData[] datas) {
        Parameter parameter = null;
        
        Vector paramVector = new Vector();
        
        stdlog_.debug("CLASS TemplateSignature - initParamList:");
        int i;
        for (i=0; i < datas.length; i++) {
           try {
                // A NullPointerException from Create is logged and rethrown.
                parameter = CreateParam.Create(datas[i]);
            } catch(NullPointerException e) {
                stdlog_.error(e);
                throw e;
            }
            paramVector.addElement(parameter);
        }
        
        // After the loop i equals datas.length, so this logs the number of entries processed.
        stdlog_.debug("CLASS TemplateSignature - initParamList: loop: i ="+i);
        
        plist = new Parameter[paramVector.size()];
        paramVector.copyInto(plist);
        createDisplayParamList();
    }

    /**
     * Replaces only the metadata reference; names, timestamp and parameters keep their values
     * until recreateParamMetaData pushes the new entries into the parameters.
     */
    public void setMetaData(TemplateSignatureMetaData metaData)
    {
        this.newMetaData_ = metaData;
    }

    /**
     * Gives each parameter the ParamMetaData at the same index of the current metadata; the new
     * list must have at least plist.length entries in the same order.
     */
    public void recreateParamMetaData() {
        ParamMetaData[] parms = newMetaData_.getParamList();
        for (int i = 0; i < this.plist.length; i++) {
            this.plist[i].setMetaData(parms[i]);
        }
    }
    
      
    public TemplateSignatureMetaData getMetaData(){
        return newMetaData_;
    }

    /**
     * Restores the names from the serialized metadata of older versions and
     * then drops that metadata.
     */
    private void readObject(ObjectInputStream out) throws IOException,ClassNotFoundException{    
        // Restores the non-transient fields: names, version, timestamp, plist and tsMetaData_;
        // newMetaData_, dispParam and id_ come back at their defaults.
        out.defaultReadObject();
        // When the stream carried the older metadata object, its names and timestamp override the
        // ones just read, and the reference is dropped so it is not written again.
        if (tsMetaData_ != null) {
            instrumentName_ = tsMetaData_.getInstrumentName();
            templateName_ = tsMetaData_.getTemplateName();
            lastModified_ = tsMetaData_.getLastModified();

            tsMetaData_ = null;
        }
    }
    
    private void writeObject(ObjectOutputStream out) throws IOException,ClassNotFoundException{    
        // Default serialization only; transient fields, including newMetaData_ and dispParam, are
        // not written.
        out.defaultWriteObject();
    }
    
    /**
     * Get the parameter list array for this template.
     *
     * @return An array of parameters for this template.
     */
    public Parameter[] getParamList() {
        // Returns the internal array itself, so storing into it changes this signature without
        // rebuilding dispParam.
        return plist;
    }

    public Parameter[] getDisplayParamList() {
        // Null before a parameter list has been built and after deserialization until
        // createDisplayParamList runs.
        return dispParam;
    }
        
    /**
     * Keeps plist order and reuses the same Parameter objects; must run again whenever plist is
     * replaced, as initParamList and setParamList do.
     */
    public void createDisplayParamList() {
      Vector paramVector = new Vector();
      for (int i=0; i < plist.length; i++) {
        if (plist[i].isDisplay()) {
            paramVector.addElement(plist[i]);
        }
      }
      dispParam = new Parameter[paramVector.size()];
      paramVector.copyInto(dispParam);
    }
    
    /**
     * Copies references into a new array, so later reordering of sourcePlist does not affect
     * plist, but the Parameter objects themselves are shared with the caller.
     */
    public void setParamList(Parameter[] sourcePlist) {
        this.plist = new Parameter[sourcePlist.length];
        for (int i=0;i<sourcePlist.length;i++) {
            this.plist[i] = sourcePlist[i];
        }
        createDisplayParamList();
    }
    
    /**
     * Labels follow dispParam order, the same order verify and toReportString use.
     */
    public String[] getLabels() {
        String[] labels = new String[this.dispParam.length];
        for (int i=0;i<this.dispParam.length;i++) {
            labels[i] = this.dispParam[i].getLabel();
        }
        return labels;
    }
    
    public String getTemplateName() {
        return templateName_;
    }
    
    public long getLastModified() {
        return this.lastModified_;
    }
    
    public String getTemplateDesc() {
          return newMetaData_.getTemplateDesc();
    }

    //the template type is required by getAcquisitionTime()
    public String getTemplateType() {
       return newMetaData_.getTemplateType();
    }
    
    //returns the value of the resources xml element
    public String getResources() {
       return newMetaData_.getResources();
    }

    /**
     * NACO and FORS results are computed here, VIMOS by its inner calculator; unmatched templates,
     * including FORS names that no FORS branch catches, fall through to the metadata exec time
     * when the type is acquisition and to 0 otherwise.
     */
    public  int getAcquisitionTime() {
        if (instrumentName_.equals("VIMOS")) {
            VIMOS vObject = new VIMOS();
            return vObject.getAcquisitionTime();
        } else if (instrumentName_.equals("NACO")) {
            int optionalTime = 0;
            int movePixelTime =0;
            int polTime = 0;
            int moveMaskTime =0;
            int moveSlitTime =0;
            // Example: NACO_img_acq_MoveToSlit adds 180 to the 765 base for 945;
            // NACO_img_acq_Preset adds 30 for 795.
            if ((templateName_.equals("NACO_img_acq_Preset")) ||
                (templateName_.equals("NACO_img_acq_MoveToPixel"))) {
               movePixelTime = TEL_OFFSET*2;
            }
            if (templateName_.equals("NACO_img_acq_Polarimetry")) {//polarimetry
               polTime =  60;
            }
            if(templateName_.equals("NACO_img_acq_MoveToMask")) {
               moveMaskTime = 120;
            }
            if(templateName_.equals("NACO_img_acq_MoveToSlit")) {
               moveSlitTime = 180;
            }
            if(templateName_.equals("NACO_img_acq_MoveToMask")) {
               moveMaskTime = 120;
            }
        return (NACO_PRESET + NACO_GUIDE_STAR_ACQ + NACO_INITIAL_SETUP +
                           NACO_AO_ACQUISITION + movePixelTime + optionalTime +
                           polTime + moveSlitTime + moveMaskTime);
        } else if (instrumentName_.indexOf("FORS") != -1) {
            // getParameterValue never returns null, so the length checks below are enough to
            // detect a missing parameter; a field value set alongside a window value overrides it.
            String uit1_win1 = getParameterValue("DET.WIN1.UIT1");
            String uit1_field = getParameterValue("DET.FIELD.UIT1");
            String coll = getParameterValue("INS.COLL.NAID");
            int coll_overhead =0;
            if (coll.indexOf("COLL_HR") != -1) {
               coll_overhead = 270;
            } 
            float uit1 = 0;
            if ((uit1_win1.length() > 0) && !uit1_win1.equals("NODEFAULT")) {
                uit1 = Float.parseFloat(uit1_win1);
            }
            if ((uit1_field.length() > 0) && !uit1_field.equals("NODEFAULT")) {
                uit1 = Float.parseFloat(uit1_field);
            }
            
            if (templateName_.indexOf("acq_fast") != -1 ||
                templateName_.indexOf("acq_mos_fast") != -1 ||
                templateName_.indexOf("pmos_acq_fast") != -1) {
                // Example: uit1 = 10 and a readout of 41 give |10 + 90 + 41| = 141, plus 345 for
                // the preset and 270 more when the collimator value contains COLL_HR.
                return (int)java.lang.Math.abs((uit1) + 90 + getReadoutTime()) +  coll_overhead + TEL_PRESET;  
            } else if (templateName_.indexOf("mos_acq") != -1 ||
                       templateName_.indexOf("mxu_acq") != -1 ||
                       templateName_.indexOf("img_acq_algn") != -1) {
                return (int)java.lang.Math.abs((uit1) + 120 + getReadoutTime()) +  coll_overhead + TEL_PRESET;
            } else if (templateName_.equals("FORS2_img_acq")) {
                return TEL_PRESET +  coll_overhead;
            } else if (templateName_.equals("FORS1_img_acq")) {
                return TEL_PRESET +  coll_overhead;
            }
        } 
        if (getTemplateType().equals("acquisition")) {
            return newMetaData_.getExecTime();
        } else {
            return 0;
        }
    }

    public String getMode() {
        return (newMetaData_.getMode());
    }
        
    /**
     * Checks run in a fixed order: FLAMES, VIMOS, SOFI/ISAAC/NACO, then any name containing FORS;
     * -1 marks an instrument no branch handles.
     */
    public float getExecTime() {
        String iName = getInstrumentName();
        if (iName.equals("FLAMES")) {
            Flames fl = new Flames();
            return fl.getExecTime();
        } else if (instrumentName_.equals("VIMOS")) {
            VIMOS vObject = new VIMOS();
            return vObject.getExecTime();
        } else if (   iName.equals("SOFI")
                   || iName.equals("ISAAC")
                   || iName.equals("NACO")) {
            SofiISAACExpExecTime ie = new SofiISAACExpExecTime();
            
            return ie.getExecTime();
        } else if (iName.indexOf("FORS") != -1) {
            String uit1_win1 = getParameterValue("DET.WIN1.UIT1");
            float uit1 = 0;
            if ((uit1_win1.length() > 0) && !uit1_win1.equals("NODEFAULT")) {
                uit1 = Float.parseFloat(uit1_win1);
            }
            // Example: uit1 = 20 with a FORS2 readout of 62 gives 240 + 2 * 20 + 62 = 342.
            if (templateName_.indexOf("obs_slit_fast") != -1) {
                return 240 + 2*uit1 + getReadoutTime();
            } else //polarimetry
                if (templateName_.indexOf("ipol_obs_off") != -1 ||
                    templateName_.indexOf("pmos_obs_off_fast") != -1) {
                    OtherInstruments ie = new OtherInstruments();
                    return 60 + ie.getExecTime();
            } else if (getTemplateType().equals("science")) {
                OtherInstruments ie = new OtherInstruments();
                return 30 + ie.getExecTime();
            }
        }
        // Reached for FORS templates that none of the branches above returned from, and for UVES
        // and WFI; a FORS-containing name other than FORS, FORS1 or FORS2 ends at -1.
        if (iName.equals("FORS") || 
                iName.equals("FORS1") ||
                iName.equals("FORS2") || 
                iName.equals("UVES")  || 
                iName.equals("VIMOS") || 
                iName.equals("WFI")) {
            OtherInstruments ie = new OtherInstruments();
            return ie.getExecTime();
        }
        return -1;
    }
        
        
    
    /**
     * Same dispatch as getExecTime except that SOFI is matched as a substring here and there is no
     * FORS-specific branch; -1 marks an unhandled instrument.
     */
    public float getExpTime() {
        String iName = getInstrumentName();
        if (iName.equals("FLAMES")) {
            Flames fl = new Flames();
            return fl.getExpTime();
        } else if (instrumentName_.equals("VIMOS")) {
            VIMOS vObject = new VIMOS();
            return vObject.getExpTime();
        } else if (iName.indexOf("SOFI") != -1 
                || iName.equals("ISAAC")
                || iName.equals("NACO")) {
            SofiISAACExpExecTime ie = new SofiISAACExpExecTime();
            return ie.getExpTime(); 
        } else if (iName.equals("FORS") ||
                iName.equals("FORS1") ||
                iName.equals("FORS2") || 
                iName.equals("UVES") ||
                iName.equals("VIMOS") ||
                iName.equals("WFI")) {
                OtherInstruments ie = new OtherInstruments();
                return ie.getExpTime();
        }

         return -1;
    }
        
    public String getInstrumentName()
    {
        return instrumentName_;
    }
    
    public float getVersion() {
        return ipversion_;
    }
    
    public void setVersion(float version) {
        ipversion_ = version;
    }
    
    /**
     * Looks the instrument up in the InstrumentList singleton by this signature's name and
     * version, so a changed version selects a different entry.
     */
    public Instrument getInstrument() {
        return InstrumentList.getInstance().getInstrument(getInstrumentName(), getVersion());
    }
    
    /**
     * Exact float comparison of the two versions.
     */
    public boolean checkVersion (TemplateSignature ts) {
        if (ts.getVersion() == getVersion())
            return true;
        return false;
    }
    
    /**
     * Updates every parameter with that exact name, not only the first; an unknown name changes
     * nothing.
     */
    public void setParameterValue(String paramName, String value) {
        for (int i=0; i < plist.length; i++) {
            if (plist[i].getParameterName().equals(paramName)) {
                plist[i].setValue(value);
            }
        }
    }

    /**
     * Checks only display parameters that lack a hidden keyword and returns the labels of those
     * failing their own verify; an empty array means all passed.
     */
    public String[] verify() {
        Vector errorVector = new Vector();
        for (int i=0; i < dispParam.length; i++) {
            if (!dispParam[i].hasHiddenKeyword() && !dispParam[i].verify()) {
                errorVector.addElement(dispParam[i].getLabel());
            }
        }
        String [] errorStrings = new String[errorVector.size()];
        errorVector.copyInto(errorStrings);
        return errorStrings;
    }
    
    /**
     * Picks the first parameter whose name contains a readout-mode key, hands FORS1, FORS2 and
     * ISAAC to their own methods, settles NACO from its mode when possible, and otherwise combines
     * the mode with a per-instrument base value and the binning. Results come from tables of fixed
     * values, not from the exposure.
     */
    public float getReadoutTime() {
       String opModeKeyword="";
       String opModeValue="";
       int binx=1;
       int biny=1;
       String templateColorCode=null;
       String templateName =  getTemplateName();
       String instrument= getInstrumentName();
       // The first letter of the template name sets the colour code, which only the EMMI branch
       // below reads; an empty name would throw here.
       if (templateName.charAt(0) == 'R') {
           templateColorCode="Red";
       } 
       if (templateName.charAt(0) == 'B') {
           templateColorCode="Blue";
       }
       int readoutTime = 0;
       // The loop stops at the first match, so when several mode keys exist the earliest parameter
       // in plist decides.
       for (int i=0; i < plist.length; i++) {
          //only the parameter giving the readout mode is of interest
          if (plist[i].getParameterName().indexOf("READ.SPEED") != -1) {
             opModeKeyword="READ.SPEED";
             opModeValue=plist[i].getValue();
             break;
          } else if (plist[i].getParameterName().indexOf("READ.CLKIND") != -1) {
              opModeKeyword="READ.CLKIND";
              opModeValue=plist[i].getValue();
              break;
          } else if (plist[i].getParameterName().indexOf("NCORRS") != -1) {
              opModeKeyword="NCORRS";
              opModeValue=plist[i].getValue();
              break;
          } else if ((plist[i].getParameterName().indexOf("INS.SPECMODE.NAME") != -1) && instrument.equals("NACO")) {
             // Index 6 requires a value of at least seven characters; an 'L' there gives 0.7 and
             // any other character 2.0, returned before the instrument dispatch.
             if (plist[i].getValue().charAt(6) == 'L')
                return 0.7f;
             else
                return 2.0f;
          }
       }
       if (instrument.equals("FORS1"))
          return getFORS1ReadoutTime();
       else if (instrument.equals("FORS2"))
          return getFORS2ReadoutTime();
       else if (instrument.equals("ISAAC"))
          return getISAACReadoutTime();
       else if (instrument.equals("NACO")) {
          //the NACO_coro_obs_AutoChopNod template has no readout
          if (templateName_.equals("NACO_coro_obs_AutoChopNod"))
             return 0.0f;
          else if (opModeValue != null && opModeValue.length() > 0) {
               // NACO modes: Uncorrelated 0, FowlerNsamp 2.0, Double_RdRstRd 0.7; other or empty
               // modes fall through to the generic code below.
               if (opModeValue.equals("Uncorrelated")) 
                   return 0.0f;
               else if (opModeValue.equals("FowlerNsamp"))
                   return 2.0f;
               else if (opModeValue.equals("Double_RdRstRd"))
                   return 0.7f;
          }
       }
       
       // Later BINX or BINY matches overwrite earlier ones; values must parse as integers.
       for (int i=0; i < plist.length; i++) {
          if (plist[i].getParameterName().indexOf("BINX") != -1) {
             binx =  new Integer(plist[i].getValue()).intValue();
          }
          if (plist[i].getParameterName().indexOf("BINY") != -1) {
             biny =  new Integer(plist[i].getValue()).intValue();
          }
       }
       // For READ.SPEED, EMMI returns 60 or 120 directly; the other base values are divided by the
       // binning below.
       if (opModeKeyword.indexOf("READ.SPEED") != -1) {
           if (instrument.indexOf("EMMI") != -1) {
              if (templateColorCode.equals("Red")) {
                 return 60.0f;
              } 
              else if (templateColorCode.equals("Blue")) {
                 return 120.0f;
              }
           } 
           else if (instrument.equals("SUSI2")) {
              readoutTime = 60;
           }
           else if (instrument.equals("SUSI")) {
              readoutTime = 60;
           }
           else if (instrument.equals("EFOSC")) {
              readoutTime = 120;
           }
           else if (instrument.equals("TC")) {
              if (opModeValue.equals("OnePort_HighGain")) {
                 readoutTime = 90;
              }
              else if (opModeValue.equals("OnePort_LowGain")) {
                 readoutTime = 90;
              }
              else if (opModeValue.equals("FourPort_HighGain")) {
                 readoutTime = 23;
              }
              else if (opModeValue.equals("FourPort_LowGain")) {
                 readoutTime = 23;
              }
           }
           else if (instrument.equals("UVES")) {
              // UVES values are chosen by the full mode string, with 60 for any unlisted mode, and
              // skip the binning division because the mode string already carries the binning.
              if (opModeValue.equals("225kHz,1x1,low")) {
                 readoutTime = 60;
              }
              else if (opModeValue.equals("50kHz,2x2,high")) {
                 readoutTime = 60;
              }
              else if (opModeValue.equals("225kHz,1x2,low")) {
                 readoutTime = 40;
              }
              else if (opModeValue.equals("50kHz,2x3,high")) {
                 readoutTime = 40;
              }
              else {
                 readoutTime = 60;
              }
           }
           else if (instrument.equals("WFI")) {
              if (opModeValue.equals("normal"))
                  readoutTime = 85;
           }
           if (!instrument.equals("UVES")) {
              // Integer division by both binnings: 85 / (2 * 2) = 21.
              readoutTime = readoutTime/(binx*biny);
           }
       }
       else if (opModeKeyword.indexOf("READ.CLKIND") != -1) {
           // READ.CLKIND base values are not divided by binning.
           if (instrument.equals("WFI")) {
                  readoutTime = 85;
           }
           else if (instrument.equals("CES")) {
                  readoutTime = 60;
           }
       }
       else if (opModeKeyword.indexOf("NCORRS") != -1 && instrument.indexOf("SOFI") != -1)
          readoutTime = 1/binx*biny;
       else if (instrument.indexOf("SOFI") != -1) {
          // SOFI with no NCORRS mode key gets a fixed 2.0.
          return 2.0f; 
       }
       // An instrument or mode not listed above yields 0.
       return readoutTime;
    }
    
    
    /**
     * Fixed value by exact template name: 4.1 for the six listed imaging templates, 7.6 for the
     * four spectroscopy templates, 0 for anything else.
     */
    public float getISAACReadoutTime() {
       if (templateName_.equals("ISAACSW_img_obs_AutoJitterOffset") || 
           templateName_.equals("ISAACSW_img_obs_AutoJitter") ||
           templateName_.equals("ISAACSW_img_obs_GenericOffset") ||
           templateName_.equals("ISAACSW_img_cal_GenericOffset") ||
           templateName_.equals("ISAACSW_img_obs_Polarimetry") ||
           templateName_.equals("ISAACSW_img_cal_Polarimetry"))
          return 4.1f;
       else if (templateName_.equals("ISAACSW_spec_obs_AutoNodOnSlit") || 
                templateName_.equals("ISAACSW_spec_cal_AutoNodOnSlit") ||
                templateName_.equals("ISAACSW_spec_obs_GenericOffset") ||
                templateName_.equals("ISAACSW_spec_cal_GenericOffset"))
          return 7.6f;
       else
          return 0.0f;
    }
    
    /**
     * Windowed mode scales with the window area in integer arithmetic: a 2048 x 2048 window gives
     * 30 + (92 * 4194304) / 4096000 = 30 + 94 = 124. Unwindowed mode looks up the clock mode and
     * adds 17, so ABCD,1x1,low gives 32 + 17 = 49; an unlisted mode gives 0.
     */
    public float getFORS1ReadoutTime() {
       float ro_time = 0; 
       String opModeValue="";
       //windowed readout scales with the window size
       if (getParameterValue("DET.WIN1.ST").equals("T")) {
           int overhead = 30;
           // NX and NY must parse as integers when the window flag is T.
           String NX = getParameterValue("DET.WIN1.NX");
           String NY = getParameterValue("DET.WIN1.NY");
           int sum = Integer.parseInt(NX)*Integer.parseInt(NY);
           return overhead + (92*sum)/(4096*1000);
       }
       
       int overhead=17;

       opModeValue = getParameterValue("DET.READ.CLKIND");
       
       if (opModeValue.equals("A,1x1,low"))
          ro_time = 105f + overhead;
       else if (opModeValue.equals("A,1x1,high"))
          ro_time = 105f + overhead;
       else if (opModeValue.equals("ABCD,1x1,low")) 
          ro_time = 32f + overhead;
       else if (opModeValue.equals("ABCD,1x1,high"))
          ro_time = 32f + overhead;
       else if (opModeValue.equals("A,2x2,low"))
          ro_time = 32f + overhead;
       else if (opModeValue.equals("A,2x2,high")) 
          ro_time = 32f + overhead;
       else if (opModeValue.equals("A,4x4,low"))
          ro_time = 8f + overhead;
       else if (opModeValue.equals("ABCD,2x2,low"))
          ro_time = 8f + overhead;
       else if (opModeValue.equals("ABCD,2x2,high"))
          ro_time = 8f + overhead;
       else if (opModeValue.equals("ABCD,4x4,low"))
          ro_time = 8f + overhead;
       return ro_time;
    }
    
    /**
     * Only three clock modes are known; any other value, including an empty one, gives 0.
     */
    public float getFORS2ReadoutTime() {
       float ro_time = 0;
       String opModeValue="";
       opModeValue = getParameterValue("DET.READ.CLKIND");
       if (opModeValue.equals("100kHz,2x2,high"))
          ro_time = 41f;
       else if (opModeValue.equals("200kHz,1x1,low"))
          ro_time = 62f;
       else if (opModeValue.equals("200kHz,2x2,low"))
          ro_time = 31f;
       return ro_time;
    }
    
    /**
     * Lays out display parameters two per line: each label padded or cut to 22 characters and each
     * value to 20, with ".." marking a cut.
     */
    public String toReportString() {
        
        final int nameLen = 22;
        final int valLen = 20;

        StringBuffer retBuff = new StringBuffer();
        retBuff.append(getTemplateName() + ":\n");
        int i;
        String label,value;
        
        for (i=0; i < dispParam.length; i++) {
            
            label = dispParam[i].getLabel();
            value = dispParam[i].getDisplayValue();          
            if (label.length() <= nameLen) {
                retBuff.append(TextUtils.padString(label, nameLen));
            }
            else {
                // A cut keeps nameLen - 2 characters so the two dots hold the field at 22 wide.
                retBuff.append(label.substring(0, nameLen -2) + "..");
            }
            retBuff.append(" ");
            if (value.length() <= valLen) {
                retBuff.append(TextUtils.padString(value, valLen));
            }
            else {
                retBuff.append(value.substring(0, valLen -2) + "..");
            }
            
            //two parameters per line
            if (i > 0 && (i % 2 != 0)) {
                // i = 0 gets a space, i = 1 a newline, i = 2 a space and so on; an odd count
                // leaves the last entry followed by a space and then the final newline.
                retBuff.append("\n");
            }
            else {
                retBuff.append(" ");
            }
        }
        retBuff.append("\n");
        
        return retBuff.toString();
    }
    
    
    /**
     * Same as the two-argument form with the identifier fallback enabled.
     */
    public String getParameterValue(String identifier){
        return getParameterValue(identifier, true);
    }
    
    /**
     * Concatenates every parameter's own toString without separators.
     */
    public String toString(){
        StringBuffer strBuff = new StringBuffer();
        for (int i = 0; i < this.plist.length; i++) {
            strBuff.append(plist[i].toString());
        }
        return strBuff.toString();
    }

    /**
     * Takes the first parameter with that exact name; if none matches or its value is null, it
     * scans the metadata identifier list, where the last matching entry wins because that loop
     * does not break. A missing value becomes "" so callers can test its length.
     */
    public String getParameterValue(String identifier, boolean checkIdentifiers){
        String retStr = null;
        
        Parameter [] pList = getParamList();
        for (int i = 0; i < pList.length; i++){
            if (pList[i].getParameterName().equals(identifier)) {
                retStr = pList[i].getValue();
                break;
            }
       }
       if (retStr == null)
       {
            if(this.newMetaData_ != null && checkIdentifiers){
                PafData [] pafDataList = newMetaData_.getIdentifierList();
                for(int i=0; pafDataList != null && i<pafDataList.length;i++){
                    if(pafDataList[i].getIdentifier().equals(identifier)){
                        retStr = pafDataList[i].getValue();
                    }
                }
            }
        }
        if (retStr == null) retStr = "";
            
        return retStr;
    }
    
    /**
     * Reads the enclosing plist and template name in its constructor and keeps counts of exposures
     * and offsets; the public methods combine them with the enclosing overhead constants.
     */
    private class VIMOS {
        private int readout = 60 ;
        //DEFAULT
        private float UIT1 = 0;
        private int SEQNEXPO = 1;
        private int SEQNOFF = 0;
        private int TOTNEXPO = 1;
        private Vector offset2;
        private Vector offset1;
        private Vector nod;
        private boolean seqcalflag;
        private int narc;
        private int nflat;
        private boolean seqarc; 
 
        
        
        /**
         * Scans plist for exposure count, offset count, largest window integration time and offset
         * lists, then derives TOTNEXPO, adjusts SEQNOFF from the lists or the calibration flag,
         * and sets the arc and flat flags that switch getExpTime and getExecTime to the
         * calibration formula.
         */
        public VIMOS() {
            offset2 = new Vector();
            offset1 = new Vector();
            nod = new Vector();
            seqcalflag = false;
            narc = 0;
            nflat = 0;
            seqarc = false; 

            
            for (int i=0; i < plist.length; i++) {
                if (plist[i].samePrefix("SEQ.NEXPO")) {
                    SEQNEXPO = new Integer(plist[i].getValue()).intValue();
                } 
                if (plist[i].samePrefix("SEQ.NOFF")) {
                    SEQNOFF = new Float(plist[i].getValue()).intValue();
                } 
                
                // Keeps the largest DET.WIN1.UIT1 value among matching names, never below the
                // initial 0.
                if (plist[i].getParameterName().indexOf("DET.WIN1.UIT1") != -1) {
                    float FWIN1 = new Float(plist[i].getValue()).floatValue();
                    if (UIT1 < FWIN1) {
                        UIT1 = FWIN1 ;
                    }
                }
                if (plist[i].getParameterName().equals("SEQ.OFFSET2.LIST")) {
                    // SEQ.NOFF must parse as an integer whenever an offset or nod list exists,
                    // since it fixes the length of the expanded list.
                    String noffstr = getParameterValue("SEQ.NOFF");
                    offset2 = getOffSetList(plist[i].getValue(), Integer.parseInt(noffstr));
                }
                if (plist[i].getParameterName().equals("SEQ.OFFSET1.LIST")) {
                    String noffstr = getParameterValue("SEQ.NOFF");
                    offset1 = getOffSetList(plist[i].getValue(), Integer.parseInt(noffstr));
                }
                if (plist[i].getParameterName().equals("SEQ.NOD.LIST")) {
                    String noffNodstr = getParameterValue("SEQ.NOFF");
                    nod = getOffSetList(plist[i].getValue(), Integer.parseInt(noffNodstr));
                }
            }
            
            // Computed before the list adjustments below, so their changes to SEQNOFF alter only
            // the offset cost, not TOTNEXPO; example: SEQ.NEXPO 2 and SEQ.NOFF 4 give 8, and three
            // non-zero offsets then set SEQNOFF to 3 while TOTNEXPO stays 8.
            TOTNEXPO = SEQNEXPO*SEQNOFF;
            if (nod.size() > 0) {
                initNodNOFF();
            }
            if (offset1.size() > 0) {
                initNumOffsets();
            }
            String seqcal = getParameterValue("SEQ.CAL.FLAG");
            // A calibration flag overrides both counts: "4" gives 4 offsets and 4 * SEQNEXPO
            // exposures, any other non-empty value gives no offsets and SEQNEXPO exposures.
            if (seqcal != null && seqcal.length() > 0) {
                if (seqcal.equals("4")) {
                    SEQNOFF = 4; 
                    TOTNEXPO = 4*SEQNEXPO;
                } else {
                    TOTNEXPO = 1*SEQNEXPO;
                    SEQNOFF = 0;
                }
            } 
            //=========================
            //ARCS and FLATS
            //=========================
            String spArc = getParameterValue("SEQ.ARC");
            // Any non-empty SEQ.ARC value selects the calibration formula, but only "T" counts an
            // arc.
            if (spArc != null && spArc.length() > 0) {
                seqarc = true;
                if (spArc.equals("T")) {
                    seqarc = true;
                    narc = 1;
                }
            } 
            String spFlat = getParameterValue("SEQ.FLATFIELD");
            if (spFlat != null && spFlat.length() > 0) {
                // A flat value of "T" also selects the calibration formula and counts one flat.
                if (spFlat.equals("T")) {
                    seqarc = true;
                    nflat = 1;
                }
            } 
        }
                        
        //counts the offsets where either coordinate is non-zero
        private void initNumOffsets() {
            int counter = 0;
            
            Float f1 = null;
            Float f2 = null;
            for (int i = 0; i < offset1.size(); i++) {
                f1 = (Float) offset1.elementAt(i);
                f2 = (Float) offset2.elementAt(i);
                
                if (f1.floatValue() != 0 || f2.floatValue() != 0) {
                    counter++;
                }
            }
            SEQNOFF = counter;
        }
 
        /**
         * Counts non-zero nod entries and replaces SEQNOFF only if at least one exists, leaving
         * the parameter value otherwise.
         */
        private void initNodNOFF() {
            int counter = 0;
            Float f1 = null;
                
            for (int i = 0; i < nod.size(); i++) {
                f1 = (Float) nod.elementAt(i);
                if (f1.floatValue() != 0) {
                    counter++;
               }
            }
            if(counter > 0){
                SEQNOFF = counter;
            }
        }
                
        //repeats the given offsets cyclically up to noff entries
        private Vector getOffSetList(String offsetStr, int noff) {
            StringTokenizer st = new StringTokenizer(offsetStr);
            Vector ret = new Vector();

            while (st.hasMoreTokens()) {
                ret.addElement(Float.valueOf(st.nextToken())); 
            }	

            Vector readyList = new Vector();
            int counter = 0;
            if (ret.size() == 0) {
                return ret;
            } else {
                for (int i = 0; i < noff; i++) {
                    if (counter > ret.size()-1) {
                        counter = 0;
                    }
                    readyList.addElement(ret.elementAt(counter++));
                }
            }
            return readyList;
        }

        /**
         * 270 with the current constants, making the IFU preset acquisition 465 + 270 = 735.
         */
        private int maxDeploy(){
            return java.lang.Math.max(java.lang.Math.max(IFU_DEPLOY, GRISM_SETUP), FILTER_SETUP);
        }
            
        /**
         * 345 with the current constants.
         */
        private int maxPreset(){
            return java.lang.Math.max(java.lang.Math.max(TEL_PRESET, MASK_SETUP), FILTER_SETUP);
        }
            
        public int getAcquisitionTime() {

            if (templateName_.equals("VIMOS_ifu_acq_Preset")) {
                return 465 + maxDeploy();
            } else if(templateName_.equals("VIMOS_img_acq_Preset")) {
                return java.lang.Math.max(TEL_PRESET, FILTER_SETUP);
            }
            else if(templateName_.equals("VIMOS_mos_acq_Mask") ||
                    templateName_.equals("VIMOS_mos_acq_Specphot")) {
                // Example: UIT1 30 gives 345 + 2 * (30 + 60) + 30 / 2 = 345 + 180 + 15 = 540, the
                // last term evaluated left to right in integer arithmetic.
                return maxPreset() + 2*((int)UIT1 + readout) + 2*TEL_OFFSET/2;
                    } else {          
                        return 0;
            }
        }
            
        /**
         * Example: TOTNEXPO 8, UIT1 30 and SEQNOFF 3 give 240 for exposures only, and 8 * (30 +
         * 60) + 3 * 15 = 765 with readouts and offsets.
         */
        private float getExpTimeInternal(boolean justTheExposures){ 
            if (justTheExposures) {
                return TOTNEXPO*UIT1;
            } else {
                return TOTNEXPO*(UIT1 + readout) + SEQNOFF*TEL_OFFSET;    
            }
        }

        public float getExpTime(){
            // Calibration sequences count no exposure time.
            if (seqarc) {
              return 0;
            }
            return getExpTimeInternal(true);
        }
            
        public float getExecTime(){
            if (seqarc) {
                // Example: one flat and one arc give 1 * (10 + 60) + 1 * (60 + 60) + 120 = 310; an
                // arc value other than T with no flat still yields the fixed 120.
                return nflat * (10 + readout) + narc*(60 + readout) + 120;
            }
            return getExpTimeInternal(false);        
        } 
    }

    /**
     * Uses a fixed readout of 45 and derives exposure count, offset count and integration time
     * from plist and, for combined templates, from whichever of the two detector arms takes
     * longer.
     */
    private class Flames {
        private float readoutTime = 45;
        //DEFAULT
        private float UIT1 = 0;
        private int SEQNEXPO = 1;
        private int SEQNOFF = 1;

        public Flames() {    
            // SEQ.NEXPO is kept only if larger than the current value, so the count never drops
            // below 1; UIT1 keeps the largest value among names containing UIT1.
            for (int i=0; i < plist.length; i++) {
                if (plist[i].getParameterName().equals("SEQ.NEXPO")) {
                    int m = new Integer(plist[i].getValue()).intValue();
                    if (SEQNEXPO < m) {
                        SEQNEXPO = m;
                    }
                }    
                if (plist[i].getParameterName().equals("SEQ.NOFF")) {
                    SEQNOFF = new Float(plist[i].getValue()).intValue();
                }    
                if (plist[i].getParameterName().indexOf("UIT1") != -1) {
                    float FWIN1 = new Float(plist[i].getValue()).floatValue();
                    if (UIT1 < FWIN1) {
                        UIT1 = FWIN1 ;
                    }
                }   
                if (plist[i].getParameterName().indexOf("UIT1") != -1) {
                    float FWIN1 = new Float(plist[i].getValue()).floatValue();
                    if (UIT1 < FWIN1) {
                        UIT1 = FWIN1 ;
                    }
                }   
            }             
            //combined templates: the longer of the two arms is used
            if (templateName_.indexOf("com") != -1) {
                      
                    // All four values must be present and numeric for names containing "com",
                    // since an empty string fails to parse.
                    float uit1_ocs2 = 
                    Float.parseFloat(getParameterValue("OCS2.DET1.WIN1.UIT1"));
                    float uit1_ocs3 = 
                    Float.parseFloat(getParameterValue("OCS3.DET2.WIN1.UIT1"));
                    int nexpo_gir = 
                    Integer.parseInt(getParameterValue("SEQ.NEXPOGIR"));
                    int nexpo_uve = 
                    Integer.parseInt(getParameterValue("SEQ.NEXPOUVE"));
                    // Compares (integration + 45) * exposures * offsets per arm after truncating
                    // the sum to int. Example: 100 with 2 exposures gives 145 * 2 = 290 against
                    // 200 with 1 exposure giving 245, so the first arm is used; a tie also picks
                    // the first arm.
                    if ((int)(uit1_ocs2 + readoutTime)*nexpo_gir*SEQNOFF >= 
                    (int)(uit1_ocs3 + readoutTime)*nexpo_uve*SEQNOFF) {
                        UIT1 = uit1_ocs2;
                        SEQNEXPO = nexpo_gir;
                        } else {
                        UIT1 = uit1_ocs3;
                        SEQNEXPO = nexpo_uve;
                    }
            }
        }
    
     
        /**
         * Example: 1 offset, 2 exposures, UIT1 100 and a science template give 1 * (2 * (100 +
         * 45)) + 60 = 350 for execution and 200 for exposures only.
         */
        private float getExpTimeInternal(boolean justTheExposures) {
            float rawOverhead = 0;
            
            if (justTheExposures) {
                return SEQNOFF*SEQNEXPO*UIT1;
            }
            else {
                if (getTemplateType().equals("science")) 
                    rawOverhead = 60;
                return (float) SEQNOFF*(SEQNEXPO * (UIT1 + readoutTime)) + rawOverhead; 
                }    
        }
        
        public float getExpTime() {
            return getExpTimeInternal(true);
        }
        public float getExecTime(){    
            return getExpTimeInternal(false);
        } 

        
    }


    //exptime and exectime calculation for the remaining instruments
    private class OtherInstruments {
        float EXPTIME1       = 0;
        float EXPTIME2 = 0;
        float [] UIT1 = null;
        //DEFAULT
        int NEXPO = 1;
        int NEXPOBLUE = 0; 
        int NEXPORED = 0;
        int SEQNOFF = 1;
        int SEQPOLANGLES = 1;
        float DET2WIN1UIT1 = -1;
        float DET1WIN1UIT1 = -1;

        float readoutTime ;
         
        /**
         * Reads lamp times, exposure counts, polarimetry angles, offsets and integration times
         * from plist, then asks getReadoutTime once, so the readout is fixed for the life of the
         * instance.
         */
        public OtherInstruments() {
            for (int i=0; i < plist.length; i++) {
                if (plist[i].samePrefix("INS.LAMP1.EXPTIME")) {
                    // Lamp times must be integer strings, since they pass through Integer before
                    // becoming floats.
                    EXPTIME1 = new Integer(plist[i].getValue()).floatValue();
                }
                
                if (plist[i].samePrefix("INS.LAMP2.EXPTIME")) {
                    EXPTIME2 = new Integer(plist[i].getValue()).floatValue();
                }
                
                if (plist[i].samePrefix("SEQ.NEXPO")) {
                    NEXPO = new Integer(plist[i].getValue()).intValue();
                } 
                
                if (plist[i].samePrefix("SEQ.POL.ANGLES")) {
                    // Only the number of whitespace-separated angles matters, not their values.
                    SEQPOLANGLES = new StringTokenizer(plist[i].getValue()).countTokens();
                } 
                
                if (plist[i].samePrefix("SEQ.NEXPORED")) {
                    NEXPORED = new Integer(plist[i].getValue()).intValue();
                } 

                if (plist[i].samePrefix("SEQ.NOFF")) {
                    SEQNOFF = new Float(plist[i].getValue()).intValue();
                } 
                
                if (plist[i].samePrefix("SEQ.NEXPOBLUE")) {
                    NEXPOBLUE = new Integer(plist[i].getValue()).intValue();
                } 

                // Any name containing UIT1, including the DET1 and DET2 window entries, replaces
                // the whole array, so the last such parameter in plist decides.
                if (plist[i].getParameterName().indexOf("UIT1") != -1) {
                    String sUIT1 = plist[i].getValue(); 
                    
                    StringTokenizer st = new StringTokenizer(sUIT1);
                    UIT1 = new float[st.countTokens()];
                    int counter = 0;
                    while (st.hasMoreTokens())
                        UIT1[counter++] = new Float(st.nextToken()).floatValue();			
            }
                
                // -1 stays as the marker for an absent value that the UVES branch tests.
                if (plist[i].getParameterName().indexOf("DET2.WIN1.UIT1") != -1) {
                    DET2WIN1UIT1 = new Float(plist[i].getValue()).floatValue();
                }

                if (plist[i].getParameterName().indexOf("DET1.WIN1.UIT1") != -1) {
                    DET1WIN1UIT1 = new Float(plist[i].getValue()).floatValue();
                }
            }
                        
                readoutTime = getReadoutTime();
        }
         
        /**
         * UVES with per-arm counts uses the arm with the longer total exposure; UVES without them
         * uses one detector's integration; everything else, and UVES cases whose total is zero,
         * goes to the integration-list or lamp path.
         */
        private float getExpExecTime(boolean EXPTIMEotherwiseEXECTIME){
             float ret = 0;
             //UVES specific
             if (getInstrumentName().indexOf("UVES") != -1) {
                 if (NEXPORED > 0 || NEXPOBLUE > 0) {
                            
                    float redExpTime = 0;
                    float blueExpTime = 0;
                    float max =0;
                    float longestRealCCDReadout = 0;
                    // Example science: NEXPORED 2, red 600 and SEQNOFF 1 give 1200; NEXPOBLUE 1 at
                    // 900 gives 900, so the red readout applies: 2 * 1 * 40 + 1 * 15 = 95, for an
                    // execution time of 1295.
                    if (DET2WIN1UIT1   != -1 && NEXPORED != 0)
                       redExpTime =  NEXPORED*DET2WIN1UIT1 * SEQNOFF;
                    if (DET1WIN1UIT1   != -1 && NEXPOBLUE != 0)
                       blueExpTime =  NEXPOBLUE*DET1WIN1UIT1 * SEQNOFF;
                    max = Math.max(redExpTime, blueExpTime);
                    //readout of the arm with the longer exposure
                    if (blueExpTime > redExpTime) {
                       if (getTemplateType().equals("calib"))
                          longestRealCCDReadout = NEXPOBLUE*UVES_CCD_READOUT_BLUE;
                       else
                          longestRealCCDReadout = NEXPOBLUE*SEQNOFF*UVES_CCD_READOUT_BLUE + SEQNOFF*UVES_OFFSET_OVERHEAD;
                       }
                    // A tie between the arms charges the red readout.
                    if (blueExpTime <= redExpTime) {
                       if (getTemplateType().equals("calib"))
                          longestRealCCDReadout = NEXPORED*UVES_CCD_READOUT_RED;
                       else
                          longestRealCCDReadout = NEXPORED*SEQNOFF*UVES_CCD_READOUT_RED + SEQNOFF*UVES_OFFSET_OVERHEAD;
                       }
                    if(max > 0) {
                       if (EXPTIMEotherwiseEXECTIME) 
                          return max;
                       else 
                          return max + longestRealCCDReadout;
                    }
                 } else {
                    
                 float firstending = 0;
                 float realCCDReadout = 0;
                 
                 // The red-detector value takes precedence; the blue-detector value is used only
                 // when the red one is absent.
                 if (DET2WIN1UIT1 != -1)
                     firstending = NEXPO*DET2WIN1UIT1 * SEQNOFF;
                 else if (DET1WIN1UIT1 != -1)//for calib
                     firstending = NEXPO*DET1WIN1UIT1 * SEQNOFF;
                 
                 // The template name, not the counts, chooses which arm's readout is charged.
                 if (getTemplateName().indexOf("_blue_")!= -1) {
                    if (getTemplateType().equals("calib"))
                        realCCDReadout = NEXPO*UVES_CCD_READOUT_BLUE;
                    else
                       realCCDReadout = NEXPO*SEQNOFF*UVES_CCD_READOUT_BLUE + SEQNOFF*UVES_OFFSET_OVERHEAD;
                 } else {
                    if (getTemplateType().equals("calib"))
                        realCCDReadout = NEXPO*UVES_CCD_READOUT_RED;
                    else
                       realCCDReadout = NEXPO*SEQNOFF*UVES_CCD_READOUT_RED + SEQNOFF*UVES_OFFSET_OVERHEAD;
                 }
                 // A zero exposure leaves the UVES branch and continues with the integration-list
                 // path below.
                 if (firstending > 0) {
                    if (EXPTIMEotherwiseEXECTIME) 
                       return firstending;
                    else {
                       
                       return firstending + realCCDReadout;
                    }
                 }
                 }
              } 
              if (UIT1 != null && UIT1.length != 0) {
                  // Example: UIT1 60, NEXPO 3, SEQNOFF 2 and four angles give 60 * 24 = 1440 for
                  // exposures and, with a readout of 40, (60 + 40) * 24 = 2400 for execution.
                  if (UIT1.length == 1) {
                      if (EXPTIMEotherwiseEXECTIME) 
                            return UIT1[0]*NEXPO*SEQNOFF*SEQPOLANGLES;
                      else
                            return (UIT1[0] + readoutTime)*(NEXPO*SEQNOFF*SEQPOLANGLES);
                      }
                      //sum of the exposure times
                  for (int i=0; i < UIT1.length; i++) {
                      ret  = ret + UIT1[i];     
                  }
              } else {
                  // Without integration times the lamp times decide: the longer of both lamps, or
                  // whichever one is set, plus a fixed 120, plus the readout for execution; with
                  // no lamp either, ret stays 0.
                  if (EXPTIME1 != 0 && EXPTIME2 != 0) {
                      if (EXPTIMEotherwiseEXECTIME)  {
                          return 120 + Math.max(EXPTIME1, EXPTIME2);   
                      } else {
                          return 120 + Math.max(EXPTIME1, EXPTIME2) + readoutTime;
                      }
                  }
                  else if (EXPTIME1 != 0) {
                      if (EXPTIMEotherwiseEXECTIME)  {
                          return 120 + EXPTIME1;
                      } else {
                          return 120 + EXPTIME1 + readoutTime;
                      } 
                  }
                  else if (EXPTIME2 != 0) {
                      if (EXPTIMEotherwiseEXECTIME)  {
                          return 120 + EXPTIME2;
                      } else {
                          return 120 + EXPTIME2 + readoutTime;
                      } 
                  }
              }
                   
              // Example for a list: UIT1 "10 20", NEXPO 2, SEQNOFF 1, one angle and a readout of 5
              // give 30 for exposures and 30 + 5 * 2 = 40 for execution.
              if (EXPTIMEotherwiseEXECTIME) {
                     return ret*SEQNOFF*SEQPOLANGLES;
              }
              // The summed exposures are scaled by offsets and angles, as the readouts are.
              return ret*SEQNOFF*SEQPOLANGLES + readoutTime*NEXPO*SEQNOFF*SEQPOLANGLES;
        }
        
         public float getExpTime() {
            return getExpExecTime(true);
         }
         public float getExecTime() {
            return getExpExecTime(false);
         }      
     }
    
    /**
     * Covers SOFI, ISAAC and NACO: the constructor gathers parameters with -1 meaning absent, and
     * the public methods pick a formula by which parameters were found. Several methods replace -1
     * with 1 in the fields, and those replacements persist for later calls on the same instance.
     */
    private class SofiISAACExpExecTime {
        
        private String SEQNDITLIST;
        private String SEQDITLIST;
        
        private String SEQFLATFIELD;
        private String SEQARC;
        
        /**
         * -1 marks an absent parameter in these counters, and the branch tests throughout the
         * class compare against it.
         */
        private int SEQNINT = -1;
        private int SEQNABCYCLES =-1;
        private int NEXPO = 1;
        private float DETDIT = -1;
        private int DETNDIT = -1;
        
        private int SEQNDITOBJECT = -1;
        private int SEQNDITSKY = -1;
        private int SEQCHOPNCYCLES = -1;
        private int SEQNOFF = 1;
        
        private int [] nditValues;
        private float [] ditValues;
        
        private float readoutTime = 0;
        private int SEQTIME = -1;
        
        /**
         * Number of rotator offsets, -1 when SEQ.ROT.OFFLIST is absent; any other value sends NACO
         * and ISAAC to getSEQROTOFFSET.
         */
        private int NUMSEQROTOFFSET=-1;
        private boolean SEQRETROTOFF = false;
        
        
        /**
         * 15 for ISAAC and 20 for NACO after construction, 0 otherwise; getSEQROTOFFSET overwrites
         * it with 60 for NACO.
         */
        private int offsetTime = 0;
        private int offsetCycle = 2;
            
        //NACO ONLY
        private int COPY_DETNDIT;
        /**
         * Snapshot written by resetNValues and written back by revertNValues.
         */
        private int COPY_SEQNDITSKY;
        private int COPY_SEQNDITOBJECT;
        
        /**
         * Sum of all rotator offsets and the count of non-zero ones; a zero sum disables the
         * return-rotation cost.
         */
        private float totSEQROTOFFLIST;
        private int numNonZeroOfflist;
        
        public SofiISAACExpExecTime() {
           totSEQROTOFFLIST = 0;
           numNonZeroOfflist = 0;
           
            Parameter [] pList = getParamList();
            for (int i=0; i < pList.length; i++) {
                if (pList[i].samePrefix("SEQ.NDIT.LIST")) {
                    SEQNDITLIST = pList[i].getValue();
                } 
                
                if (pList[i].samePrefix("SEQ.DIT.LIST")) {
                    SEQDITLIST = pList[i].getValue();
                }
                
                if (pList[i].samePrefix("SEQ.NINT")) {
                    SEQNINT = (new Integer(pList[i].getValue())).intValue();
                }
                
                if (pList[i].samePrefix("DET.DIT")) {
                    DETDIT = (new Float(pList[i].getValue())).floatValue();
                }
                
                if (pList[i].samePrefix("SEQ.NEXPO")) {
                    NEXPO = (new Integer(pList[i].getValue())).intValue();
                }
                
                if (pList[i].samePrefix("DET.NDIT")) {
                    DETNDIT = (new Integer(pList[i].getValue())).intValue();
                }
                
                if (pList[i].samePrefix("SEQ.NDIT.SKY")) {
                    SEQNDITSKY = (new Integer(pList[i].getValue())).intValue();
                }
                
                if (pList[i].samePrefix("SEQ.NDIT.OBJECT")) {
                    SEQNDITOBJECT = (new Integer(pList[i].getValue())).intValue();
                }
                
                if (pList[i].samePrefix("SEQ.NABCYCLES")) {
                    SEQNABCYCLES = (new Integer(pList[i].getValue())).intValue();
                }
                
                if (pList[i].samePrefix("SEQ.CHOP.NCYCLES")) {
                    SEQCHOPNCYCLES = (new Integer(pList[i].getValue())).intValue();
                }
                
                if (pList[i].samePrefix("SEQ.FLATFIELD")) {
                    SEQFLATFIELD = pList[i].getValue() ;
                }
                
                if (pList[i].samePrefix("SEQ.ARC")) {
                    SEQARC = pList[i].getValue();
                }
                
                if (pList[i].samePrefix("SEQ.TIME")) {
                    SEQTIME = (new Integer(pList[i].getValue())).intValue();
                }
                
                //SOFI
                if (pList[i].samePrefix("SEQ.NOFF")) {
                    // Parsed as an integer here, so a fractional SEQ.NOFF throws in this
                    // calculator.
                    SEQNOFF = (new Integer(pList[i].getValue())).intValue();
                }
                
                //NACO
                if (pList[i].samePrefix("SEQ.ROT.OFFLIST")) {
                   String rotOffsets = pList[i].getValue() ;
                   // Example: "0 45 0 90" gives 4 offsets, 2 of them non-zero, summing to 135.
                   StringTokenizer stockensino = new StringTokenizer(rotOffsets);
                   NUMSEQROTOFFSET = stockensino.countTokens();
                   while ( stockensino.hasMoreTokens() ) {
                      String txt = stockensino.nextToken();
                      if (! ((Float.parseFloat(txt)) == 0) ){ 
                         numNonZeroOfflist++;
                      } 
                      totSEQROTOFFLIST += Float.parseFloat(txt);
                   }
                }
                
                //NACO
                if (pList[i].samePrefix("SEQ.RETROTOFF")) {
                   if (pList[i].getValue().equals("T"))
                      SEQRETROTOFF = true;
                }
            }
    
            // With an NDIT list the exposure count is derived: SEQ.NINT 2 and SEQ.NABCYCLES 3 give
            // NEXPO 12, replacing any SEQ.NEXPO value.
            if (SEQNDITLIST != null && SEQNINT != -1 && SEQNABCYCLES != -1)
                NEXPO = SEQNINT * SEQNABCYCLES * 2;
            
            // Absent lists become empty arrays, so their length is 0 rather than the arrays being
            // null.
            if (SEQDITLIST != null) {
                StringTokenizer st = new StringTokenizer(SEQDITLIST);
                ditValues = new float [st.countTokens()];
                int counter = 0;
                while (st.hasMoreTokens()) {
                    ditValues[counter] = (new Float(st.nextToken())).floatValue();
                    counter++;
                }
            } else {
                ditValues = new float [0];
            }

            if (SEQNDITLIST != null) {
                StringTokenizer st = new StringTokenizer(SEQNDITLIST);
                nditValues = new int [st.countTokens()];
                int counter = 0;
                while (st.hasMoreTokens()) {
                    nditValues[counter] = 
                        (new Integer(st.nextToken())).intValue();
                    counter++;
                }
            } else {
                nditValues = new int [0];
            }

            String instrument= getInstrumentName();
            if (instrument.equals("ISAAC"))
               offsetTime = TemplateSignature.ISAAC_OFFSET_TIME;
            if (instrument.equals("NACO"))
               offsetTime = TemplateSignature.NACO_OFFSET_TIME;
            // Computed once; the formulas below multiply it per DIT or per exposure.
            readoutTime = getReadoutTime();
        }   
 
        /**
         * Tries formulas in order: rotator list, calibration flags, NDIT list, then DET.NDIT per
         * instrument; returns 0 when none applies.
         */
        private float getExpExecTimeInternal(boolean justTheExposures) {
            float exptotal = 0;
            float calTime = 0;
            int rotOffsetTime = 0;
            int rotOffsetCounter = 0;
            int rotOffsetNum = NUMSEQROTOFFSET;
            
            String instrument= getInstrumentName();
            if (NUMSEQROTOFFSET != -1) {
               if (instrument.equals("NACO") || instrument.equals("ISAAC")) {
                  return getSEQROTOFFSET(justTheExposures, instrument);
               }
               
            }
            
            //calibrations count as fixed time only
            if(SEQFLATFIELD != null && SEQFLATFIELD.equals("T"))
               calTime = 240;
            if(SEQARC != null && SEQARC.equals("T"))
               calTime = calTime + 180;
               
            // The presence of either flag, whatever its value, ends here: exposures count 0 and
            // execution is 240 for a flat of T plus 180 for an arc of T.
            if (SEQFLATFIELD != null || SEQARC != null) {
                if (justTheExposures) 
                   return 0;
                return calTime;
                
            }
            
            if (SEQNDITLIST != null) {
                if (instrument.equals("NACO")) {
                   return getNACOSEQNDITLIST(justTheExposures);
                 }
                 else 
                   return getSEQNDITLIST(justTheExposures, instrument);
            
            } else
            if (DETNDIT != -1 && instrument.equals("SOFI")) {
               // Replaces the -1 marker in the field itself, so later calls also see 1.
               if (DETDIT == -1)
                  DETDIT = 1;
               // Example SOFI: NEXPO 1, DIT 10, NDIT 5 and readout 2 give 1 * (10 + 2) * 6 = 72
               // for execution and 60 for exposures; the NDIT + 1 factor applies to both.
               float lExecTime =  NEXPO * (DETDIT + readoutTime) * (DETNDIT+1);
               float lExpTime =  NEXPO * DETDIT * (DETNDIT+1);
                    
               if (justTheExposures)
                  return lExpTime;
               else
                  return lExecTime;
                   
            } else 
            if (DETNDIT != -1 && instrument.equals("ISAAC")) {
               if (DETDIT == -1)
                  DETDIT = 1;
               if (justTheExposures)
                  return NEXPO * DETDIT * (DETNDIT);
               else {
                  // Example ISAAC: DIT 10, NDIT 5, NEXPO 2, readout 4.1 and offset 15 give 14.1 *
                  // 5 * 2 + 2 * 15 = 171 for execution and 100 for exposures.
                  return  (DETDIT+readoutTime) * (DETNDIT) * NEXPO  + NEXPO * offsetTime;
               }
            } else 
            if (DETNDIT != -1 && instrument.equals("NACO")) {
               return getNACODETNDIT(instrument, justTheExposures);
               }
            else 
               return 0;
      }//end getExpExecTimeInternal

      /**
       * Walks SEQ.NOFF steps, taking DIT and NDIT from their lists, which cycle independently; the
       * NDIT list must not be empty. Example: DIT "2 4", NDIT "10", SEQ.NOFF 3 and NEXPO 2 give
       * (20 + 40 + 20) * 2 = 160 exposure and a fixed (22 + 11) * 3 = 99.
       */
      public float getNACOSEQNDITLIST (boolean justTheExposures) {
         float exptimesofar = 0;
         float exectimesofar = 0;
         int ditCount = 0;
         int nditCount = 0;
         
         int ditValuesLength = ditValues.length;  
         int nditValuesLength = nditValues.length;  
               
         float noDITNDITTimes = (11*NEXPO + 11) * SEQNOFF;
         int times = SEQNOFF;
         for (int i = 0; i < times; i++) {
            float caldit = 0;
            if (SEQDITLIST != null) {  
                caldit = ditValues[ditCount];
               }
            else
               caldit = DETDIT;
                 ditCount++;
                 //re-iterate only after SEQ.DIT.LIST is completed
                 if (ditCount == ditValuesLength) {
                    ditCount = 0;
                    }
                 int caldetndit = nditValues[nditCount];
                 nditCount++;
                 //re-iterate only after SEQ.NDIT.LIST is completed
                 if (nditCount == nditValuesLength) {
                    nditCount = 0;
                    }
                    exptimesofar += caldit * caldetndit;
                    exectimesofar += readoutTime * caldetndit * NEXPO;
               } 

          // With FowlerNsamp each DIT pays a readout: at 2.0 that is 2 * 10 * 2 * 3 = 120, for 120
          // + 99 + 160 = 379; other modes pay one readout per exposure and offset, e.g. 0.7 * 3 *
          // 2 = 4.2 for 263.2.
          String spcorrs = getParameterValue("DET.NCORRS.NAME");
          boolean fowler=false;
          if (spcorrs.length() > 0) {
              if (spcorrs.equals("FowlerNsamp"))
                 fowler = true;
          }
          exptimesofar *= NEXPO;
          if (justTheExposures)
             return exptimesofar;
          if (!fowler)
             return exptimesofar + (readoutTime) * SEQNOFF * NEXPO + noDITNDITTimes;   
          else
             return exectimesofar + noDITNDITTimes + exptimesofar;
      }   
          

      /**
       * Cycles both lists like the NACO variant but over NEXPO steps, or SEQ.NOFF steps for NACO;
       * ISAAC adds the offset time at every step. Returns 0 when the total is not positive.
       */
      private float getSEQNDITLIST(boolean justTheExposures, String instrument) {
         float exptimesofar=0;
         float exectimesofar=0;
         int times = NEXPO;
         if (instrument.equals("NACO")) {
           times = SEQNOFF;
         }
         int ditCount = 0;
         int nditCount = 0;
         int ditValuesLength = ditValues.length;  
         int nditValuesLength = nditValues.length;  
         
         for (int i = 0; i < times; i++) {
            float caldit = 0;
            if (SEQDITLIST != null)  
               caldit = ditValues[ditCount];
            else
               caldit = DETDIT;
            ditCount++;
            if (ditCount == ditValuesLength)//re-iterate only after SEQ.DIT.LIST is completed
               ditCount = 0;
            int caldetndit = nditValues[nditCount];
            nditCount++;
            //re-iterate only after SEQ.NDIT.LIST is completed
            if (nditCount == nditValuesLength)
               nditCount = 0;
            if (justTheExposures)
               exptimesofar += caldit * caldetndit;
            else if (instrument.equals("ISAAC")) {
               // Example ISAAC: NEXPO 2, DIT "5", NDIT "4 6", readout 7.6 and offset 15 give 12.6
               // * 4 + 15 + 12.6 * 6 + 15 = 156.
               exectimesofar += (caldit + readoutTime)*caldetndit +
                                   offsetTime;
            }
            else if (instrument.equals("NACO")) {
               exectimesofar += (caldit + readoutTime)*caldetndit * NEXPO;
            }
            else
               exectimesofar += (caldit + readoutTime)*caldetndit;
          }
          if (justTheExposures) {
              if (exptimesofar > 0) {
                 if (instrument.equals("NACO")) {
                    return exptimesofar * NEXPO;
                 } else
                    return exptimesofar;
              }
           } else {
              if (exectimesofar > 0) {
                 if (instrument.equals("NACO")) {
                    stdlog_.debug("here i am: FINAL list exec" + exectimesofar);
                    stdlog_.debug("here i am: list offsetTime" + offsetTime);
                    stdlog_.debug("here i am: list SEQNOFF" + SEQNOFF);
                   return exectimesofar + offsetTime * SEQNOFF;
                 } else {
                    return exectimesofar;
                 }
              }
            }
            return 0;
      }
      
      /**
       * Exposure time is taken before resetNValues, so the reset to one NDIT under Double_RdRstRd
       * affects only the readout term. Example: NEXPO 1, DIT 2, NDIT 10 and SEQ.NOFF 2 under that
       * mode give 40 + 0.7 * 1 * 1 * 2 + 22 * 2 = 85.4.
       */
      private float getNACODETNDIT(String instrument, boolean justTheExposures) {
         float readOuts;
         if (DETDIT == -1)
            DETDIT = 1;
         if (justTheExposures) {
            return NEXPO * DETDIT * (DETNDIT) * SEQNOFF;
         }
         else {
            readOuts = 
               NEXPO * DETDIT * (DETNDIT) * SEQNOFF;
            resetNValues(instrument);
            readOuts += 
               readoutTime * DETNDIT * NEXPO * SEQNOFF;
                  float noDITNDITTimes = (11*NEXPO + 11) * SEQNOFF;
            revertNValues();
            return  readOuts + noDITNDITTimes;
         }    
      }
      
      /**
       * Multiplies the per-offset exposures, readouts and fixed overheads by the number of rotator
       * offsets, adds one rotation per non-zero offset, and adds one more when return rotation is
       * set and the offsets do not sum to zero.
       */
      private float getSEQROTOFFSET(boolean justTheExposures, String instrument) {
         float readOutsExecTime;
         float exposuresExecTime;
         float noDITNDITTimes;
         float offsFinalCost;
         int times = NUMSEQROTOFFSET ; 
         int rotRetroTime = 0;
         
         if (justTheExposures) {
            return NUMSEQROTOFFSET * NEXPO * DETDIT * DETNDIT * SEQNOFF;
         }
         else {
             
            if (SEQRETROTOFF) {//add retro time if required
               if( totSEQROTOFFLIST != 0)
                  rotRetroTime = ROTATE_INSTRUMENT;
            }
            
            // The field keeps this value for later calls on the same instance; this method itself
            // does not read it afterwards.
            if (instrument.equals("NACO"))
               offsetTime = ROTATE_INSTRUMENT;
            //exposures
            exposuresExecTime = NUMSEQROTOFFSET * NEXPO * DETDIT * DETNDIT * SEQNOFF;
            //readouts
            resetNValues(instrument);
            readOutsExecTime = readoutTime * DETNDIT * NEXPO * SEQNOFF ;
            readOutsExecTime *= NUMSEQROTOFFSET;
            //OVERHEADS
            noDITNDITTimes = (11*NEXPO + 11) * SEQNOFF;
            // Example: 4 offsets with 2 non-zero, NEXPO 1, SEQ.NOFF 1 and return rotation set give
            // 4 * 22 + 60 * 2 + 60 = 268; with DIT 2, NDIT 10 and readout 2, exposures of 80 and
            // readouts of 80 make 428.
            offsFinalCost =  NUMSEQROTOFFSET * noDITNDITTimes + ROTATE_INSTRUMENT * numNonZeroOfflist + rotRetroTime;
            revertNValues();
            return  readOutsExecTime + offsFinalCost + exposuresExecTime;
         }    
      }
        
    
        /**
         * getExpTime runs first and replaces some -1 markers with 1, so the branch tests below see
         * those values.
         */
        public float getExecTime(){

           String instrument = getInstrumentName();
           float expTime =  getExpTime();
             
            if (instrument.equals("ISAAC") && SEQTIME != -1) {
               // Example: SEQ.TIME 10 gives 10 * 60 * 1.4 = 840 for imaging templates and 780
               // otherwise.
               if (getTemplateName().indexOf("_img_") != -1)
               return SEQTIME*ROTATE_INSTRUMENT*1.4f;
               else
               return SEQTIME*ROTATE_INSTRUMENT*1.3f;
            } else if (instrument.equals("NACO") && SEQTIME != -1) {
              
               // Example: SEQ.TIME 5 with four rotator offsets, two non-zero and no return
               // rotation: numrot becomes 3, giving 5 * 98 * 3 + 60 * 2 = 1590.
               if (templateName_.indexOf("_pol_") != -1) {
                  int numrot = 1;
                  int rotRetroTime = 0;
                  if (NUMSEQROTOFFSET != -1) 
                     numrot = NUMSEQROTOFFSET;
                  if (numrot > 1) {
                      numrot = numrot - 1;
                      }
                  if (SEQRETROTOFF) {//add retro time if required
                     if( totSEQROTOFFLIST != 0) {
                        rotRetroTime = ROTATE_INSTRUMENT;
                        }
                     }
                  // Uses numrot, which is 1 when no rotator list exists.
                  return SEQTIME * 98.0f * numrot + rotRetroTime + ROTATE_INSTRUMENT*numNonZeroOfflist ;
               } else {
                  return SEQTIME * 98.0f;
               }
            }
            else if (SEQNDITOBJECT != -1) 
               return getSEQNDITOBJECT(instrument, expTime);
            else if (SEQCHOPNCYCLES   != -1) {
                if (SEQNABCYCLES == -1)
                    SEQNABCYCLES = 1;
               // Example: 2 AB cycles with 3 chop cycles give 2 * 2 * (8 + 15) = 92.
               return 2 * SEQNABCYCLES * (8 + (5 * SEQCHOPNCYCLES)); 
            } else if (SEQNABCYCLES != -1 && DETNDIT != -1)
               return getSEQNABCYCLES(instrument, expTime);
            else 
               return getExpExecTimeInternal(false);    
        }
        
        
        /**
         * NACO adds fixed and readout terms to the exposure time from getExpTime; SOFI rebuilds
         * from DIT, NINT and NDIT; other instruments, ISAAC here, charge readout per DIT and
         * offsets per cycle. Example ISAAC: DIT 10, NDIT 6, NINT 1, 2 cycles, readout 0 and offset
         * 15 give 10 * 6 * 2 * 2 + 4 * 15 = 300.
         */
        public float getSEQNABCYCLES(String instrument, float expTime) { 
               resetNValues(instrument);
               if (SEQNINT == -1)
                  SEQNINT = 1;
               if (DETDIT == -1)
                  DETDIT = 1;
               float exp;
               if (instrument.equals("NACO")) { 
                  exp = expTime  +     SEQNABCYCLES * 2*((11*NEXPO)+11)
                     + readoutTime*DETNDIT* NEXPO *SEQNABCYCLES * 2;

               }
               else if (instrument.equals("SOFI")) { 
                  exp = 2 * SEQNABCYCLES *
                     (DETDIT * SEQNINT * DETNDIT + 8) ;
               } else {
                  exp = ((DETDIT + readoutTime)* DETNDIT * SEQNINT) * 2f * SEQNABCYCLES  + (SEQNABCYCLES + 2) * offsetTime;
               }
               return exp;
                
       }
        
        /**
         * Example SOFI: DIT 10, 5 object and 3 sky DITs and 2 cycles give 10 * (5 + 3 + 8) * 2 =
         * 320; missing cycle and sky counts are set to 1 in the fields.
         */
        public float getSEQNDITOBJECT(String instrument, float expTime) {
            if (SEQNABCYCLES == -1)
                SEQNABCYCLES = 1;
            if (SEQNDITSKY == -1)
                SEQNDITSKY = 1;
            float exp;
            if (instrument.equals("SOFI"))
                exp = DETDIT * (SEQNDITOBJECT + SEQNDITSKY +8) * SEQNABCYCLES ;
            else if (instrument.equals("NACO")) { 
                if (templateName_.equals("NACO_coro_obs_Stare"))
                   exp = getCOROObsStare(instrument, expTime);
                else {
                   resetNValues(instrument);
                   // NACO adds readouts per object and sky DIT and exposure, plus 2 * (11 * NEXPO
                   // + 11) per cycle, to the exposure time from getExpTime.
                   exp = readoutTime * (SEQNDITOBJECT+SEQNDITSKY) * NEXPO * SEQNABCYCLES +
                      2*SEQNABCYCLES * ((11*NEXPO) + 11) + expTime;
                   revertNValues();
                   }
            } else 
                exp = (DETDIT + readoutTime) * (SEQNDITOBJECT+SEQNDITSKY) * SEQNABCYCLES +
                    (SEQNABCYCLES+2) * offsetTime;
            
            return exp;
            
        }
        
        //with Double_RdRstRd only one readout per exposure is counted
        public void resetNValues(String instrument) {
           if (instrument.equals("NACO")) {
              String rclkind= getParameterValue("DET.NCORRS.NAME");
              if (rclkind.length() > 0 && rclkind.equals("Double_RdRstRd")) {
                  if (DETNDIT != -1)
                     DETNDIT = 1;
                  if (SEQNDITSKY != -1)
                     SEQNDITSKY = 1;
                  if (SEQNDITOBJECT != -1)
                     SEQNDITOBJECT = 1;
                  }
           COPY_DETNDIT = DETNDIT;
           COPY_SEQNDITOBJECT = SEQNDITOBJECT;
           COPY_SEQNDITSKY = SEQNDITSKY;
           }
        }
        
        
        /**
         * Writes back the snapshot taken by the last resetNValues call; before any snapshot the
         * copies hold 0.
         */
        public void revertNValues() {
           DETNDIT = COPY_DETNDIT;
           SEQNDITOBJECT = COPY_SEQNDITOBJECT;
           SEQNDITSKY = COPY_SEQNDITSKY;
        }
        
        /**
         * Object DITs are counted per exposure and sky DITs per offset. Example with readout 0.7:
         * 1 object and 1 sky DIT, NEXPO 2, SEQ.NOFF 1 and 1 cycle give expTimes + 0.7 * 3 + (11 *
         * 3 + 22) = expTimes + 2.1 + 55.
         */
        public float getCOROObsStare(String instrument, float expTimes) {
           float ret = 0;
           resetNValues(instrument);
           ret = expTimes +
              readoutTime*(SEQNDITOBJECT*NEXPO + SEQNDITSKY*SEQNOFF)*SEQNABCYCLES + 
              (11*(NEXPO + SEQNOFF) + 22)*SEQNABCYCLES;
           revertNValues();
           return ret; 
           }
        
        /**
         * Mirrors the getExecTime branches with exposures only; markers it replaces with 1 stay in
         * the fields and steer the getExecTime call that follows.
         */
        public float getExpTime() {
            
           String instrument= getInstrumentName();
            if (instrument.equals("ISAAC") && SEQTIME != -1) {
               return SEQTIME*ROTATE_INSTRUMENT;
            } else if (instrument.equals("NACO") && SEQTIME != -1) {
               if (templateName_.indexOf("_pol_") != -1) {
                  return SEQTIME*ROTATE_INSTRUMENT*(NUMSEQROTOFFSET != -1 ? NUMSEQROTOFFSET : 1);
               }
               else {
                  return SEQTIME*ROTATE_INSTRUMENT;
               }
            } else if (SEQNDITOBJECT != -1) {
                if (SEQNABCYCLES == -1)
                    SEQNABCYCLES = 1;
                if (SEQNDITSKY == -1)
                    SEQNDITSKY = 1;
                if (instrument.equals("NACO")) 
                   if (templateName_.equals("NACO_coro_obs_Stare"))
                      return DETDIT * (SEQNDITOBJECT * NEXPO +
                                    SEQNDITSKY * SEQNOFF) * SEQNABCYCLES;
                   else
                      return DETDIT * (SEQNDITOBJECT + SEQNDITSKY) * NEXPO * SEQNABCYCLES;
                else
                   return DETDIT * (SEQNDITOBJECT +SEQNDITSKY) * SEQNABCYCLES;
            } else if (SEQCHOPNCYCLES != -1) {
                if (SEQNABCYCLES == -1)
                    SEQNABCYCLES = 1;
               // Example: 2 cycles and 3 chop cycles give 2 * 2 * 15 = 60.
               return 2 * SEQNABCYCLES * (SEQCHOPNCYCLES * 5);
            } else if (SEQNABCYCLES != -1) {
               if (SEQNINT == -1)
                  SEQNINT = 1;
               if (DETDIT == -1)
                  DETDIT = 1;
               if (DETNDIT == -1)
                  DETNDIT = 1;
               // NACO counts NEXPO where the others count SEQ.NINT: 2 cycles, NEXPO 3, DIT 2 and
               // NDIT 5 give 2 * 2 * 3 * 2 * 5 = 120.
               if (instrument.equals("NACO")) 
                  return 2f * SEQNABCYCLES * NEXPO * DETDIT * DETNDIT;
               else
                  return 2* SEQNABCYCLES * (SEQNINT * DETDIT * DETNDIT);
            } else {
               stdlog_.debug("calling exptime with true");
               return getExpExecTimeInternal(true);
            }
                       
        }
        
    }    
}
