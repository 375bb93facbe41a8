/*
 * Holds one observation template's parameter list, built from its template meta data, and turns it
 * into parameter-file text, report text, verification results and time estimates. The constructors
 * build the Parameter array from the meta data list in the same order. Later calls such as
 * recreateParamMetaData, the copy constructor and the mask lookup depend on that order. The timing
 * methods create a fresh helper object on each call; the helper reads the current parameter values
 * once and takes its readout overhead from getReadoutTime. The meta data reference, the display
 * list and the numeric id are transient, so after deserialization they are empty until setMetaData
 * and createDisplayParamList run.
 */
package org.renvivel.ohs.instruments;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Category;
import org.renvivel.ohs.apps.OHSApplication;
import org.renvivel.ohs.dfs.Mask;
import org.renvivel.ohs.dfs.Target;
import org.renvivel.ohs.persistence.Config;
import org.renvivel.ohs.persistence.Media;
import org.renvivel.ohs.persistence.ObjectManager;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.utilities.Convert;
import org.renvivel.ohs.utilities.ObjectIOException;
import org.renvivel.ohs.utilities.PafData;
import org.renvivel.ohs.utilities.TextUtils;

/**
 * Only plist, the name fields, lastModified_ and tsMetaData_ are serialized; readObject moves
 * identification data out of tsMetaData_ when a stream carries it.
 */
public class TemplateSignature 
    implements Cloneable, Serializable 
{
/**
* This class encapsulates the observation template signature: the template identification
* and its list of parameters. Parameter values are checked using the verify() method, and
* the toParameterFormat() method generates the parameter file representation.
*/

    private static Category stdlog_ = Category.getInstance
    (org.renvivel.ohs.instruments.TemplateSignature.class);
    
    final static long serialVersionUID = -4378250031958131854L;

    private static final String rcsid = "$Id: TemplateSignature.java,v 1.63.6.2 2002/08/13 10:39:00 devuser Exp $";

    private String instrumentName_;
    private String templateName_;

    private long lastModified_;

    public static final int PARAM_VALUE_MAXLEN = 2000;
    
    // hard-coded value for each offset time for each ISAAC observation sequence
    public static int ISAAC_OFFSET_TIME = 15;
    /**
     * These public static values are not final and are read at calculation time, so assigning them
     * at run time changes every later UVES estimate.
     */
    public static int UVES_CCD_READOUT_RED = 40;
    public static int UVES_CCD_READOUT_BLUE = 30;
    public static int UVES_OFFSET_OVERHEAD = 15;
    
    /**
     * Index-aligned with the meta data parameter list: position i here matches position i there,
     * and the mask ids are derived from that position.
     */
    private Parameter[] plist;
    
    /**
     * Subset of plist, in the same order, holding only the parameters whose isDisplay() is true;
     * it is rebuilt whenever plist is replaced and is null after deserialization.
     */
    private transient Parameter[] dispParam;

    /**
     * Non-null only while readObject runs on a stream that carried it; readObject copies its
     * fields and then clears it.
     */
    private TemplateSignatureMetaData tsMetaData_;
    
    /**
     * Transient, so a deserialized instance has no meta data until setMetaData is called;
     * getParameterValue checks for null, but most delegating getters do not.
     */
    private transient TemplateSignatureMetaData newMetaData_;

    /**
     * Database id used by initMaskInfo; only the four-argument toParameterFormat sets it, so the
     * three-argument form reuses the last stored id, or 0 on a fresh object.
     */
    private transient long id_;
    
/**
 * Constructor. Creates a new instance of this class. This instance represents the 
 * 'default' observation template instance.
 * 
 * @param 	newMetaData	TemplateSignatureMetaData object containing the meta data for
 * 						the parameters contained within this template instance.
 */    

    public TemplateSignature(TemplateSignatureMetaData newMetaData) 
    {
	    // init reads this field, so it must be assigned before init runs.
	    this.newMetaData_=newMetaData;
        init();
    }
    
/**
 * Constructor. Creates a new instance of this class by copying an existing instance. 
 * This operation is performed to provide a 'working' copy of the template signature object 
 * for each observation template.
 *
 * @param 	newTemplateSignature	Original TemplateSignature instance to be copied.
 */

    public TemplateSignature(TemplateSignature newTemplateSignature) {
        // Builds a fresh parameter list from the source's meta data first, then overwrites each
        // value, so the copy shares no Parameter objects with the source.
        this (newTemplateSignature.getMetaData());

        // Copy all param values from supplied template.
        Parameter[] sourceList = newTemplateSignature.getParamList();    
        // Values are copied by position, which requires the source list to be at least as long as
        // the list built from the meta data.
        for (int i=0; i<plist.length;i++){
            Parameter p = plist[i];
            p.setValue (sourceList[i].getValue());
        }
    }
/**
 * Initializes the parameter list and the template identification fields
 * from the meta data.
 */
  	private void init() {
        // A null meta data list is treated as an empty one, which gives a template with zero
        // parameters instead of failing.
        ParamMetaData[] paramList = newMetaData_.getParamList();
        if(paramList != null) {
 	        initParamList(paramList);
        } else {
 	        initParamList(new ParamMetaData[0]);
        }
        // The identification is copied into fields so that it survives serialization even though
        // the meta data reference is transient.
        instrumentName_ = newMetaData_.getInstrumentName();
        templateName_ = newMetaData_.getTemplateName();
        lastModified_ = newMetaData_.getLastModified();
    }
 	
 	/* Returns the warning status reported by the meta data. */
 	public boolean getWarningStatus(){
 		return newMetaData_.getWarningStatus();
 	}
	
	/**
	 * CreateParam.Create makes one Parameter per meta data entry, so the order and count of plist
	 * follow the meta data list exactly.
	 */
	private void initParamList(ParamMetaData[] params) {
	    Parameter tempParam=null;
		Vector parameterList=new Vector();
		for(int i=0;i<params.length;i++){
		    try {
		        // check for exceptions coming from CreateParam.Create
			    tempParam=CreateParam.Create(params[i]);
		    }
		    catch (NullPointerException e) {
		        // A NullPointerException from parameter creation is logged and then rethrown, so
		        // construction still fails for the caller.
		        stdlog_.error(e);
		        throw e;
		    }
		    parameterList.addElement(tempParam);
		}	
		// The display list is rebuilt here, so the two arrays stay in step for every newly built
		// list.
		plist = new Parameter[parameterList.size()];
		parameterList.copyInto(plist);
		createDisplayParamList();
	}
	
	public void setMetaData(TemplateSignatureMetaData newMetaData) 
    {
	    // Only replaces the reference; the parameters keep their old meta data until
	    // recreateParamMetaData is called.
	    this.newMetaData_=newMetaData;
    }
	
	/** Re-assigns the parameter meta data from the current template meta data. **/
	public void recreateParamMetaData(){
	    Parameter p;
		ParamMetaData[] params= newMetaData_.getParamList();
		// Assigns meta data by position, so the new meta data list must have at least plist.length
		// entries in the same order.
		for(int i=0; i<plist.length;i++){
		    p = plist[i];
            p.setMetaData(params[i]);
		}
	}

	public TemplateSignatureMetaData getMetaData() 
    {
	    return this.newMetaData_;
    }

   	    /**
   	     * Custom deserialization hook: default field reading first, then the identification fields
   	     * are taken from tsMetaData_ when present.
   	     */
   	    private void readObject(ObjectInputStream in_stream)
        throws IOException, ClassNotFoundException {

            // recreate native structures
            in_stream.defaultReadObject();

            // copy down from metadata the fields that now are native members
            if (tsMetaData_ != null) {
                // These assignments overwrite the values just read by defaultReadObject, so
                // tsMetaData_ wins when both are present.
                this.instrumentName_ = tsMetaData_.getInstrumentName();
                this.templateName_ = tsMetaData_.getTemplateName();
                this.lastModified_ = tsMetaData_.getLastModified();
                // Clearing the reference means a later writeObject stores only the direct fields.
                tsMetaData_ = null;
            }
        }

   	
   	private void writeObject(ObjectOutputStream out_stream)
        throws IOException, ClassNotFoundException
        {
            out_stream.defaultWriteObject();        }

/** 
 * Returns the parameter list associated with this instance of the class.
 *
 * @return	The parameter list object associated with this object.
 */    

    public Parameter[] getParamList(){
    	// Returns the internal array itself, so changing an element here changes this template's
    	// state.
    	return plist;
    }

/** 
 * Returns the array of parameters to be displayed. Certain parameters are marked
 * to be displayed in the observation template parameter panel form.
 *
 */
    public Parameter[] getDisplayParamList() {
        // Null on a deserialized instance until createDisplayParamList has run.
        return dispParam;
    }
    
/**
 * Creates the array containing the parameters that are marked as 'to be displayed'.
 */

    public void createDisplayParamList() {
       // Keeps plist order; with no displayable parameters the result is an empty array, not null.
       Vector tempParam=new Vector();
	    for(int i=0;i<plist.length;i++) {
	        if((plist[i].isDisplay())) {
	            tempParam.addElement(plist[i]);
	        }
	    }
	    dispParam=new Parameter[tempParam.size()];
	    tempParam.copyInto(dispParam);
    }
	
/**
 * Sets the parameter list for this instance of the object.
 *
 * @param 	paramList	Parameter list to be assigned to this object.
 */    
    
    public void setParamList(Parameter[] paramList) {
   	    // Copies the array slots but not the Parameter objects, so both arrays refer to the same
   	    // parameters.
   	    plist = new Parameter[paramList.length];
    	for(int i=0;i<paramList.length; i++) {
    	    plist[i]=paramList[i];
    	}
    	createDisplayParamList();
    }
	
	
/** 
 * Returns the array of parameter labels used to display the parameters for
 * the observation template.
 *
 */    
    
    public String[] getLabels() {
        int i=0;
	    String[] labels;
  	    // Labels come from the display list only, so hidden parameters have no label here.
  	    labels = new String[dispParam.length];
   		for(i=0;i<dispParam.length; i++) {
   		    labels[i]=dispParam[i].getLabel();
       	 }
        return labels;
    }
/**
 * Returns the name of the template that this instance represents.
 *
 */    
    public String getTemplateName() 
    {
 	    return templateName_;
    }
    public long getLastModified()
    {
        return lastModified_ ;
    }

	public String getTemplateDesc() {
		return newMetaData_.getTemplateDesc();
	}
	public String getTemplateType() {
		return newMetaData_.getTemplateType();
	}
	public String getResources() {
		return newMetaData_.getResources();
	}
	/**
	 * Returns seconds of acquisition overhead: a summed NACO estimate, the meta data execution
	 * time for other acquisition templates, and 0 otherwise.
	 */
	public int getAcquisitionTime() {
		if (instrumentName_.equals("NACO")) {	
			int presetTime =0;
			if ((templateName_.equals("NACO_img_acq_Preset")) || (templateName_.equals("NACO_img_acq_MoveToPixel"))){
				presetTime =30;
			}
			int polarimetryTime =0;
			if (templateName_.equals("NACO_img_acq_Polarimetry")){
				polarimetryTime =60;
			}
			int slitTime=0;
			int slitMoveTime =0;
			if (templateName_.equals("NACO_img_acq_MoveToSlit")){
				slitMoveTime =180;
				slitTime=120;
			}
			int maskMoveTime =0;
			if (templateName_.equals("NACO_img_acq_MoveToMask")){
				maskMoveTime =120;
			}
			// The four base constants add up to 765 by default; for example, a MoveToSlit template
			// adds 120 + 180 for 1065, and a Preset template adds 30 for 795.
			return ( NACO_PRESET+NACO_GUIDE_STAR_ACQ+NACO_INITIAL_SETUP+NACO_AO_ACQUISITION+
				presetTime+slitTime+polarimetryTime+slitMoveTime+maskMoveTime);
		}
		else if (getTemplateType().equals("acquisition")){
			// Only non-NACO templates of type "acquisition" reach this branch.
			return newMetaData_.getExecTime();
		}else {
			return 0;
		}
	}	
	public String getMode() {
		return newMetaData_.getMode();
	}	
		// default values for each NACO observation sequence
	public static int NACO_PRESET=180;
	/**
	 * Public and not final, so getAcquisitionTime and the helper classes use whatever value these
	 * fields hold at call time.
	 */
	public static int NACO_GUIDE_STAR_ACQ=45;
	public static int NACO_INITIAL_SETUP=120;
	public static int NACO_AO_ACQUISITION=420;
	public static int NACO_OFFSET_TIME=20;	
	/**
	 * Dispatches on the exact instrument name to one of the two inner helpers; any other name
	 * leaves the -1 result, which callers can treat as "no estimate".
	 */
	public float getExecTime() { 
		String instrument=getInstrumentName();
	
		SofiISAACExpExecTime	sofiISAACExpExecTime;
		OtherInstruments		other;
		// Stays -1 for instruments in neither list.
		float exectime = -1;
		
		// A new helper is built on each call, so the estimate always reflects the current
		// parameter values.
		if (instrument.equals("SOFI") || instrument.equals("ISAAC") || instrument.equals("NACO")) {
			sofiISAACExpExecTime =  new SofiISAACExpExecTime();
			exectime	= sofiISAACExpExecTime.getExecTime(); //SofiISAACExpExecTime class
		}
		else if (instrument.equals("FORS") ||
			instrument.equals("FORS1") || instrument.equals("FORS2") ||
			instrument.equals("SUSI")  || instrument.equals("EFOSC") || 
			instrument.equals("TC")    || instrument.equals("UVES") || instrument.equals("VIMOS") || 
			instrument.equals("WFI")) {	
			
			other	 =	new OtherInstruments();
			exectime = other.getExecTime(); //OtherInstruments class
		}			
		
		// Returns -1 only when the instrument name matches neither group.
		return exectime;
	}
	public float getExpTime() {	
		String instrument=getInstrumentName();

		SofiISAACExpExecTime	sofiISAACExpExecTime;
		OtherInstruments		other;
		float expTime = -1;
		
		// Matches any name containing "SOFI", while getExecTime needs an exact match, so the two
		// methods can choose different branches for the same name.
		if  ((instrument.indexOf("SOFI") != -1) || instrument.equals("ISAAC") ||instrument.equals("NACO")) {

			sofiISAACExpExecTime =  new SofiISAACExpExecTime();
			expTime		=		sofiISAACExpExecTime.getExpTime();

		} //end if instrument name is SOFI, ISAAC or NACO
		else if (instrument.equals("FORS") ||
			     instrument.equals("FORS1") || instrument.equals("FORS2") ||
			     instrument.equals("SUSI")  || instrument.equals("EFOSC") || 
			     instrument.equals("TC")    || instrument.equals("UVES") || instrument.equals("VIMOS") || 
			     instrument.equals("WFI")) {

			other					=	new OtherInstruments();
			expTime					= 	other.getExpTime();
		}
		
		return expTime;
	}
/**
 * Returns the instrument name associated with this instance of the class.
 *
 */    
    public String getInstrumentName() 
    {
 	    return instrumentName_;
    }
 	public String getVersion() {
 		return newMetaData_.getVersion();
 	}
 	public boolean checkVersion(TemplateSignature ts){
 		if (ts.getVersion().equals(this.getVersion())){
 			return true;
 		}
 		return false;
 	}
 	/**
 	 * Sets every parameter with a matching name, not just the first one; if none matches, nothing
 	 * changes and no error is raised.
 	 */
 	public void setParameterValue(String name, String value) {
	    Parameter p = null;
 	    for (int i=0; i<this.plist.length; i++){
 	    	p = plist[i];
 	    	if (p.getParameterName().equals(name)) {
 	        p.setValue(value);
 	    	}
 	    }
 	}
/**
 *	Traverses the internal parameter list of this object and extracts the 
 *	list of all parameters that do not meet the format requirements defined
 * 	in the parameter object. This is triggered to verify the correctness of the object.
 */    
    
    public String[] verify() {
        String[] faults;
        Vector tempParam=new Vector();
        // Parameters carrying a hidden keyword are never reported, even when their own verify()
        // fails.
        for(int i=0;i<dispParam.length;i++) {
	        if((!dispParam[i].hasHiddenKeyword()) &&(!dispParam[i].verify())) {
	            tempParam.addElement(dispParam[i].getLabel());    
            }
 	    }
 	    // An empty array means every visible, non-hidden parameter passed its check.
 	    faults=new String[tempParam.size()];
 	    tempParam.copyInto(faults);
 	    return faults;
    }
    
    // Returns the last digit in the parameter name as its keyword index, -1 if there is none
    private int getKeywordIndex(String name) {
        int result=-1;
        
        int lastDigit = -1;
        // Records the position of the last digit anywhere in the name, so "INS.ADP12" gives index
        // 2 and "A1B" gives 1.
        for (int i=0; i<name.length(); i++) {
            char ch = name.charAt(i);
            if (Character.isDigit(ch)) {
                lastDigit = i;
            }
        }
        if (lastDigit == -1) {
            return result;
        }
        // Only that single digit is parsed, so the result is always 0 to 9 or -1.
        String digits = name.substring (lastDigit,lastDigit+1);
        try {
            result=(new Integer (digits)).intValue();
        }
        catch (NumberFormatException e){
            stdlog_.error(e);
        }
        return result;
    }
    
    /**
     * Returns masks keyed by the digit index of their "INS.ADP" parameter; a name without a digit
     * gives key -1, and a later parameter with the same digit replaces an earlier one.
     */
    private Hashtable initMaskInfo (long x_id, int x_seq) {
        ObjectManager om = ObjectManager.getObjectManager();
        
        Parameter[] pp = getParamList();
        Hashtable result = new Hashtable();

        // 1. Read masks from database
        for (int i=0; i<pp.length; i++) {
            String name = pp[i].getParameterName();
            int keywordIndex = 0;
            // Every parameter whose name contains "INS.ADP" triggers a lookup; others are skipped.
            if (name.indexOf ("INS.ADP") != -1) {
                keywordIndex=getKeywordIndex (name);
                // The mask id is built from the template id, the sequence number and the
                // parameter's position in plist, so reordering plist changes which mask is found.
                long maskId=Mask.combineIds (x_id, x_seq, i);
                try {
                	long c_id = Config.getCfg().tableToUniqueId (maskId, Mask.class);
                
                    // Refreshing a registered object before fetching it means the cached copy is
                    // reloaded from the database and not reused stale.
                    if (om.isInRegistry (c_id)) {
                        om.refreshBusObj (Media.PHASE2_DB, c_id, Mask.class);
                    }

                    Mask m = (Mask) om.getBusObj (Media.PHASE2_DB, c_id, Mask.class);
                    // Missing masks and I/O failures are swallowed, so the map holds only masks
                    // that loaded successfully.
                    result.put (new Integer(keywordIndex), m);
                }
                catch (ObjectNotFoundException e) {
                    // Mask not available: skip it
                }
		catch (ObjectIOException o) {
		}
    	    }
        } // Cycle over parameters
    	    
	    return result;
    } 
/**
 * Returns the parameter file format equivalent of this object.
 */    

    public String toParameterFormat(int x_seqOrder, Target targ, boolean x_useTruncatedValues) {
    	// Stays empty unless the application's short description contains "OT" and the instrument
    	// has masks, which turns off all mask substitution below.
    	Hashtable masks = new Hashtable();
	    
	    String ident = OHSApplication.getShortDesc().toUpperCase();
	    Instrument ii = InstrumentList.getInstrument(getInstrumentName());
	    // The sequence number passed on is zero-based, so the first template (x_seqOrder 1) looks
	    // up masks with sequence 0.
	    if ((ident.indexOf("OT") != -1) && (ii.hasMasks())) {
	        masks = initMaskInfo (id_, x_seqOrder-1);
	    }
	    StringBuffer sb=new StringBuffer();
	    String instMode=getMode();
	    if(instMode==null){
	        instMode="";
	    }

	    // Five header lines always come first: a comment line, then the template id, name, mode
	    // and sequence number, each value in double quotes.
	    sb.append(new StringBuffer("# ").append(getTemplateType()).append(" template ").append(getTemplateName()).toString());
	    sb.append("\n");
    	sb.append(new StringBuffer("TPL.ID    \"").append(getTemplateName()).append("\"").toString());
	    sb.append("\n");
	    sb.append(new StringBuffer("TPL.NAME  \"").append(getTemplateDesc()).append("\"").toString());
	    sb.append("\n");
	    sb.append(new StringBuffer("TPL.MODE \"").append(instMode).append("\"").toString());
	    sb.append("\n");
	    sb.append(new StringBuffer("TPL.SEQNO \"").append(x_seqOrder).append("\"").toString());
	    sb.append("\n");

    	Parameter[] par=getParamList();
	    String name = "";
	    String value = "";

	    // Fixed parameters never appear in the output; every other parameter produces exactly one
	    // line.
	    for(int i=0;i<par.length;i++){
	        // We just ignore the fixed parameters
	        if(!par[i].isFixed()) {
	            name=par[i].getParameterName();
	            value=par[i].getValue();

		        // Mask values replace the stored value only for names containing "INS.ADM", ".ID"
		        // or ".NO" whose digit index has a loaded mask; if a name matches more than one
		        // check, the later check wins.
		        if ((ident.indexOf("OT") != -1) && (ii.hasMasks()) && (masks.size() > 0)) {
    		        if (name.indexOf ("INS.ADM") != -1) {
    		            int maskKeywordIndex=getKeywordIndex(name);
    		            if (masks.containsKey(new Integer (maskKeywordIndex)) == true) {
                            Mask m = (Mask) masks.get (new Integer (maskKeywordIndex));
     		                value = m.getADMFile();
                        }
                    }
                    // The ".ID" test is not limited to mask parameters, so any name with ".ID" and
                    // a digit whose index has a mask is replaced.
                    if(name.indexOf(".ID") != -1){
                        int maskKeywordIndex=getKeywordIndex(name);
                        if (masks.containsKey(new Integer(maskKeywordIndex)) == true) {
                            Mask m = (Mask) masks.get (new Integer (maskKeywordIndex));
                            value = m.getMaskId();
                        }
                    }
                    if (name.indexOf(".NO") != -1) {
                        int maskKeywordIndex=getKeywordIndex(name);
                        if (masks.containsKey(new Integer(maskKeywordIndex)) == true) {
                            Mask m = (Mask) masks.get (new Integer (maskKeywordIndex));
                            value = m.getSlotNum()+"";
                        }   		        	
                    }
                }    	    

                // Null and blank values become an empty string before the target and formatting
                // steps use them.
                if ( (value == null)||(value.trim().length()==0)) value = "";
            
	            // With a target given, telescope target parameters take their values from it and
	            // not from the stored value; samePrefix decides the match.
	            if (targ != null) {

                    if (par[i].samePrefix("TEL.TARG.ALPHA") || par[i].samePrefix("TEL.TARG.RA")) {
                        value = Convert.convertToXXMMSS(targ.getRA());
                    }
                    else if (par[i].samePrefix("TEL.TARG.DELTA") || par[i].samePrefix("TEL.TARG.DEC")) {
                        value = Convert.convertToXXMMSS(targ.getDeclination());
                    }
                    else if (par[i].samePrefix("TEL.TARG.EQUINOX")) {
                        value = targ.getEquinox();
                        // A leading letter is dropped from the equinox, so "X1234" becomes "1234";
                        // an empty equinox is left as is.
                        if (value.length() > 0) {
                            char ch = value.charAt(0);
                            if (Character.isLetter (ch)) value = value.substring(1);
                        }
                    }
                    else if (par[i].samePrefix("TEL.TARG.EPOCH")) {
                        value = String.valueOf(targ.getEpoch());
                    }
                    else if (par[i].samePrefix("TEL.TARG.PROPRA") || par[i].samePrefix("TEL.TARG.PMA")) {
                        value = String.valueOf(targ.getPropRA());
                    }
                    else if (par[i].samePrefix("TEL.TARG.PROPDEC") || par[i].samePrefix("TEL.TARG.PMD")) {
                        value = String.valueOf(targ.getProperDeclination());
                    }
                    else if (par[i].samePrefix("TEL.TARG.COLOR")) {
                        value = String.valueOf(targ.getColor());
                    }
                    else if (par[i].samePrefix("TEL.TARG.MAG")) {
                        value = String.valueOf(targ.getMag());
                    }
                    else if (par[i].samePrefix("TEL.TARG.NAME")) {
                        value = targ.getName();
                    }

                }
            
                // Spaces in filter values become '#', so "a b" is written as "a#b".
                if (name.indexOf(".FILT") >= 0) {
                    value = value.replace (' ','#');
                }
            
                else if (name.endsWith(".ALPHA")||name.endsWith(".DELTA")) {
                    // keep only digits, '.' and '-'
                    StringBuffer sb1=new StringBuffer();
                    // Only digits, '.' and '-' survive, so "12:30:45.5" becomes "123045.5"; this
                    // runs only for names without ".FILT".
                    int len=value.length();
                    for(int j=0; j<len; j++){
                        char c=value.charAt(j);
                        if(Character.isDigit(c)||(c=='.')||(c=='-')){
                            sb1.append(c);
                        }
                    }
                    value=sb1.toString();
                }
            
                // Truncation happens only when the caller asks for it; otherwise values longer
                // than PARAM_VALUE_MAXLEN are written in full.
                if ((value.length()> PARAM_VALUE_MAXLEN) && (x_useTruncatedValues)) {
                    // Store truncated value
                    String value1 = value.substring(0, PARAM_VALUE_MAXLEN);
                    sb.append(new StringBuffer().append(name).append("\t\t\"")
                    .append(TextUtils.escapedString(value1)).append(" ....")
                    .append("\"").toString());
                }
                else {
                    // Each line is the name, two tabs, then the escaped value in double quotes.
                    sb.append(new StringBuffer().append(name).append("\t\t\"")
                    .append(TextUtils.escapedString(value)).append("\"").toString());
                }
                sb.append("\n");
            }
		}
	    // A trailing blank line ends the block for this template.
	    sb.append("\n");
	    
  	    return sb.toString();
    }

    /**
     * Stores the id before formatting, so this call and any later three-argument calls use it for
     * mask lookups.
     */
    public String toParameterFormat(int x_seqOrder, Target targ, boolean x_useTruncatedValues, long x_id) {
        id_ = x_id;
        return toParameterFormat(x_seqOrder, targ, x_useTruncatedValues);
    }
/**
 * This function returns the readout time
 */    

    public float getReadoutTime() {
    
        String paramKeyword = "";
        String readoutModeSpeed = "";
        // Binning defaults to 1 so the division below leaves the time unchanged when no BINX or
        // BINY parameter exists.
        int xbin =1;
        int ybin =1;
        String colour = null;
        String instrument = getInstrumentName();
        String templateName = getTemplateName();
        // Only the first character of the template name picks the colour, and an empty name would
        // fail here; any other first letter leaves colour null.
        if (templateName.charAt(0) == 'R')
	        colour = "Red";
        if (templateName.charAt(0) ==  'B')
	        colour = "Blue";
        int readoutTime=0;
		// Stops at the first parameter in list order that names a readout mode, so the keyword and
		// value come from that one parameter.
		for (int i=0 ; i < plist.length; i++) {
    		if(plist[i].getParameterName().indexOf("READ.SPEED")!= -1) {
    			paramKeyword = "READ.SPEED";
    			readoutModeSpeed = plist[i].getValue();
    			break;
    		}else if(plist[i].getParameterName().indexOf("READ.CLKIND")!= -1) {
    			paramKeyword = "READ.CLKIND";
    			readoutModeSpeed = plist[i].getValue();
    			break;
    		}else if(plist[i].getParameterName().indexOf("NCORRS")!= -1) {
    			paramKeyword = "NCORRS";
    			readoutModeSpeed = plist[i].getValue();
    			break;
    		}else if((plist[i].getParameterName().indexOf("INS.SPECMODE.NAME")!= -1) && (instrument.equals("NACO"))){
			     // The NACO spectral mode is judged by its seventh character: 'L' gives 0.7 s and
			     // anything else gives 2.0 s; the value must have at least seven characters.
			     if(plist[i].getValue().charAt(6) =='L'){
	                 return (float) 0.7;
	             }else{
	                   return (float) 2.0;
	             }
	         }
		}

	 // NACO returns early for the listed readout modes; an unlisted mode falls through to the
	 // generic rules below.
	 if (instrument.equals("NACO")) {
	     if (templateName_.equals("NACO_coro_obs_AutoChopNod")) {
	         return (float) 0.0;
	      }
	     if ((readoutModeSpeed != null)&&(readoutModeSpeed.length()>0)) {
         		 if (readoutModeSpeed.equals("Uncorrelated")) {
         		     return (float) 0.0;
         		 }else if (readoutModeSpeed.equals("FowlerNsamp")) {
         		      return (float) 2.0;
         		  }else if (readoutModeSpeed.equals("Double_RdRstRd")) {
         		      return (float) 0.7;
         		  }
                          
	      }
	 }
	
		// The last BINX and BINY parameters in list order win; a non-numeric value throws
		// NumberFormatException.
		for (int i=0 ; i < plist.length; i++) 
		{
    		if(plist[i].getParameterName().indexOf("BINX")!= -1) 
    		{
    			xbin = new Integer(plist[i].getValue()).intValue();
    		}
    		if(plist[i].getParameterName().indexOf("BINY")!= -1)
    		{
    			ybin = new Integer(plist[i].getValue()).intValue();
    		}
		}

	// EMMI times depend on the colour from the template name; for example, a name starting with
	// 'B' and speed "normal" gives 40 before binning.
	if(paramKeyword.indexOf("READ.SPEED")!= -1) {
		if (instrument.indexOf("EMMI") !=-1) {
			if ("Red".equals(colour)) {
				if (readoutModeSpeed.equals("fast"))
					{ readoutTime = 94;}
				else if (readoutModeSpeed.equals("normal")) readoutTime = 162;
				else if (readoutModeSpeed.equals("slow")) readoutTime = 196;
				}
			else if ("Blue".equals(colour)) {
				if (readoutModeSpeed.equals("fast"))
					{ readoutTime = 33;}
				else if (readoutModeSpeed.equals("normal")) readoutTime = 40;
				else if (readoutModeSpeed.equals("slow")) readoutTime = 50;
				}
		}
		else if (instrument.equals("SUSI2")) readoutTime = 56;
		else if (instrument.equals("SUSI"))	 readoutTime = 56;
		else if (instrument.equals("TC"))	 {
			if (readoutModeSpeed.equals("OnePort_HighGain")) 		readoutTime = 90;
			else if (readoutModeSpeed.equals("OnePort_LowGain")) 	readoutTime = 90;
			else if (readoutModeSpeed.equals("FourPort_HighGain"))	readoutTime = 23;
			else if (readoutModeSpeed.equals("FourPort_LowGain")) 	readoutTime = 23;
		}
		else if (instrument.equals("UVES"))	 {
			if (readoutModeSpeed.equals("225kHz,1x1,low")) 			readoutTime = 60;
			else if (readoutModeSpeed.equals("50kHz,2x2,high")) 	readoutTime = 60;
			else if (readoutModeSpeed.equals("225kHz,1x2,low")) 	readoutTime = 40;
			else if (readoutModeSpeed.equals("50kHz,2x3,high")) 	readoutTime = 40;
			else 													readoutTime = 60; //default
		}
		else if (instrument.equals("WFI") && readoutModeSpeed.equals("normal")) readoutTime = 68;
		// Integer division truncates: 68 / (2 * 2) gives 17, and 68 / (3 * 1) gives 22.
		if(!instrument.equals("UVES")) 
			readoutTime = readoutTime / (xbin * ybin);
	}
	else if(paramKeyword.indexOf("READ.CLKIND")!= -1) {
		// Both the numeric mode codes and their text forms map to the same times, so "3" and
		// "A,2x2,low" both give 30.
		if (instrument.equals("FORS") || instrument.equals("FORS1") || instrument.equals("FORS2")) {
			if (readoutModeSpeed.equals("1") || readoutModeSpeed.equals("A,1x1,low"))		readoutTime = 90;
			else if (readoutModeSpeed.equals("2") || readoutModeSpeed.equals("A,1x1,high")) readoutTime = 90;
			else if (readoutModeSpeed.equals("3") || readoutModeSpeed.equals("A,2x2,low"))  readoutTime = 30;
			else if (readoutModeSpeed.equals("4") || readoutModeSpeed.equals("A,2x2,high")) readoutTime = 30;
			else if (readoutModeSpeed.equals("5") || readoutModeSpeed.equals("A,4x4,low"))  readoutTime = 13;
			else if (readoutModeSpeed.equals("6") || readoutModeSpeed.equals("ABCD,1x1,low"))  readoutTime = 23;
			else if (readoutModeSpeed.equals("7") || readoutModeSpeed.equals("ABCD,1x1,high")) readoutTime = 23;
			else if (readoutModeSpeed.equals("8") || readoutModeSpeed.equals("ABCD,2x2,low"))  readoutTime = 8;
			else if (readoutModeSpeed.equals("9") || readoutModeSpeed.equals("ABCD,2x2,high"))  readoutTime = 8;
			else if (readoutModeSpeed.equals("10") || readoutModeSpeed.equals("ABCD,4x4,low"))  readoutTime = 4;
			}
			else if (instrument.equals("WFI")) readoutTime = 68 ;
	}
	else if(paramKeyword.indexOf("NCORRS")!= -1 && instrument.indexOf("SOFI") != -1 )
		readoutTime = 1 / xbin * ybin;
	else {
	    // Reached when no readout-mode parameter was found, or when NCORRS belongs to an
	    // instrument without "SOFI" in its name.
	    if (instrument.indexOf("SOFI") != -1) {
     		    return (float) 2.0;
	    }
	    else if (instrument.indexOf("ISAAC") != -1) {
	        if ((templateName_.equals("ISAACLW_img_obs_AutoJitter")) || 
	    		(templateName_.equals("ISAACLW_img_obs_AutoJitterOffset"))|| 
			    (templateName_.equals("ISAACLW_img_obs_GenericOffset"))||
			    (templateName_.equals("ISAACLW_spec_obs_AutoNodOnSlit"))||
			    (templateName_.equals("ISAACLW_spec_obs_GenericOffset"))||
			    (templateName_.equals("ISAACLW_img_cal_StandardStarOff"))||
			    (templateName_.equals("ISAACLW_spec_cal_StandardStarNod"))) {
 		        return (float) 0.0;
		    }
		    else { return (float) 2.5; }
	    }
	}
	
	// Instruments and modes that match no rule return 0.
	return readoutTime;
}

/** 
 * Converts the meta data to a readable format for reports.
 *
 * @return 	String containing the parameter label and value.
 */    

    public String toReportString() {
    	StringBuffer sb = new StringBuffer();
	
    	sb.append(new StringBuffer().append(getTemplateName()).append(":\n").toString());
	
	    String value = "";
	    String label = "";
	    // Labels are fitted to 22 characters and values to 20; longer text keeps its first 20 or
	    // 18 characters followed by "..".
	    int width = 22, wid = 20;
	
	
 	    for(int i=0;i<dispParam.length;i++){
 	        label = dispParam[i].getLabel();
 	        value = dispParam[i].getDisplayValue();
            // Shorter text is passed to TextUtils.padString with the column width.
            if (label.length() <= width)
                sb.append(TextUtils.padString(label,width));
            else        
                sb.append(new StringBuffer().append(label.substring(0, width-2)).append("..").toString());
            sb.append(" ");
            if(value.length()<= wid)
                sb.append(TextUtils.padString(value,wid));
            else
                sb.append(new StringBuffer().append(value.substring(0,wid-2)).append("..").toString());
                
			// Puts two entries per line: a newline follows indices 1, 3, 5 and so on, and a space
			// follows indices 0, 2, 4.
			if(i>0 && i%2!=0)
			    sb.append("\n");
			else {
			    sb.append(" ");
			}
		}
	    sb.append("\n");

  	    return sb.toString();
    }
/**
 * Returns the value associated with the specified parameter name. Note that this method
 * returns a blank string, with no error, if the parameter does not exist.
 *
 * @param 	paramName	Name of the parameter (mnemonic) whose value is to be extracted
 * @return 	String containing the parameter value requested.
 */    

    public String getParameterValue(String paramName) {
	    // Searches the meta data identifiers as well, so a name missing from plist can still
	    // return an identifier's value.
	    return getParameterValue (paramName, true);
	}
	
	
    public String toString() {
		StringBuffer buf = new StringBuffer();
		// Parameter strings are joined with no separator.
		for(int i=0;i<plist.length;i++)
				buf.append(plist[i].toString());
		return buf.toString();
	} 
	// If the parameter is not found, searchIdentifiers allows a lookup in the meta data identifiers
	public String getParameterValue(String paramName, boolean searchIdentifiers) {
	    String result = null;

	    Parameter[] parameterList = this.getParamList();
	    // The first parameter with an exactly equal name wins.
	    for (int i=0; i<parameterList.length; i++) {
            if(parameterList[i].getParameterName().equals(paramName)) {
                result=parameterList[i].getValue();
                break;
            }
		}
		// A parameter that exists but holds a null value also triggers the identifier search.
		if ((result == null) && ((newMetaData_ != null)) && searchIdentifiers) {
            PafData ids[]= newMetaData_.getIdentifierList();
            // No break here, so when several identifiers match, the last one wins.
            for (int i=0; (ids != null) && (i<ids.length); i++) {
                if (ids[i].getIdentifier().equals(paramName)) {
                    result=ids[i].getValue();
                }
            }
		}
		// A missing name yields "" and never null.
		if (result == null) {
		    result = "";
		}
		return result;
	}

// Inner class
    /** Helper class to handle the complex calculations for the SOFI, ISAAC and NACO
    	instrument groups. */
    private class SofiISAACExpExecTime {
        /**
         * Each field holds the value of the parameter with the same-looking prefix; -1 or null
         * marks a parameter that is absent.
         */
        String SEQNDITLIST, SEQDITLIST,
                SEQFLATFIELD, SEQARC;
        int SEQNINT, SEQNABCYCLES, DETNDIT, NEXPO; 
        int SEQNDITOBJECT, SEQNDITSKY, SEQCHOPNCYCLES, SEQNOFF;
        int SEQTIME, offsetTime, offsetCycle;
        int nditValues[];
        float DETDIT, ditValues[], readoutTime;

        public SofiISAACExpExecTime() {
            SEQNDITLIST= SEQDITLIST= SEQFLATFIELD = SEQARC = null;
            // NEXPO and SEQNOFF start at 1, so formulas that multiply by them still work when
            // those parameters are absent.
            SEQNINT= -1;SEQNABCYCLES = -1; NEXPO = 1; DETDIT = -1; DETNDIT = -1;
            SEQNDITOBJECT= SEQNDITSKY= SEQCHOPNCYCLES = -1; SEQNOFF = 1;
            SEQTIME = -1; offsetTime = 0; offsetCycle = 2;
            
            // Later matches overwrite earlier ones, and a non-numeric value in a numeric parameter
            // throws during construction.
            Parameter[] pp=TemplateSignature.this.getParamList();
            for (int i=0; i<pp.length; i++) {
                if (pp[i].samePrefix("SEQ.NDIT.LIST"))
                    SEQNDITLIST=pp[i].getValue();
                if (pp[i].samePrefix("SEQ.DIT.LIST"))
                    SEQDITLIST=pp[i].getValue();
                if (pp[i].samePrefix("SEQ.NINT"))
                    SEQNINT=new Integer(pp[i].getValue()).intValue();
                if (pp[i].samePrefix("DET.DIT"))
                    DETDIT=new Float(pp[i].getValue()).floatValue();
                if (pp[i].samePrefix("SEQ.NEXPO"))
                    NEXPO=new Integer(pp[i].getValue()).intValue();
                if (pp[i].samePrefix("DET.NDIT"))
                    DETNDIT=new Integer(pp[i].getValue()).intValue();
                if (pp[i].samePrefix("SEQ.NDIT.SKY"))
                    SEQNDITSKY=new Integer(pp[i].getValue()).intValue();
                if (pp[i].samePrefix("SEQ.NDIT.OBJECT"))
                    SEQNDITOBJECT=new Integer(pp[i].getValue()).intValue();
                if (pp[i].samePrefix("SEQ.NABCYCLES"))
                    SEQNABCYCLES=new Integer(pp[i].getValue()).intValue();           
                if (pp[i].samePrefix("SEQ.CHOP.NCYCLES"))
                    SEQCHOPNCYCLES=new Integer(pp[i].getValue()).intValue();        
                if (pp[i].samePrefix("SEQ.FLATFIELD"))
                    SEQFLATFIELD=pp[i].getValue();          
                if (pp[i].samePrefix("SEQ.ARC"))
                    SEQARC=pp[i].getValue(); 
                if (pp[i].samePrefix("SEQ.TIME"))
                    SEQTIME= new Integer(pp[i].getValue()).intValue();
                if (pp[i].samePrefix("SEQ.NOFF"))
                    SEQNOFF= new Integer(pp[i].getValue()).intValue();                    
			}
			// With an NDIT list, NEXPO is derived from the cycle counts: SEQ.NINT 3 and
			// SEQ.NABCYCLES 2 give 12 exposures.
			if ((SEQNDITLIST != null) && (SEQNINT != -1) && (SEQNABCYCLES != -1))
                NEXPO = SEQNINT * SEQNABCYCLES * 2;
            // Lists are split on whitespace, so "2 4" becomes {2.0, 4.0}.
            if (SEQDITLIST != null) {
                StringTokenizer st = new StringTokenizer(SEQDITLIST);
                int counter = 0;
                ditValues = new float[st.countTokens()];
                while (st.hasMoreTokens()) {
                    ditValues[counter] = new Float(st.nextToken()).floatValue();
                    counter++;
                }
            }
            else {
                ditValues = new float[0]; 
            }
            if (SEQNDITLIST != null) {
                StringTokenizer st = new StringTokenizer(SEQNDITLIST);
                nditValues = new int[st.countTokens()];
                int counter = 0;
                while (st.hasMoreTokens()) {
                    nditValues[counter] = new Integer(st.nextToken()).intValue();
                    counter ++;
                }
            }
            else {
                nditValues = new int[0];
            }
            // Only ISAAC and NACO get a per-offset overhead; every other instrument keeps 0.
            String instrument = getInstrumentName();
            if(instrument.equals("ISAAC")) offsetTime = ISAAC_OFFSET_TIME;
			if(instrument.equals("NACO")) offsetTime = NACO_OFFSET_TIME;

            //Initialise readout time so can just directly use it wherever appropriate
            readoutTime = getReadoutTime();
        }
    
        /**
         * Handles list-based sequences and the plain DIT/NDIT cases; exp_time true returns pure
         * integration time, false adds readout and offset overheads.
         */
        private float getExpExecTimeInternal(boolean exp_time) {
            float accumulatedTime, exectime, currentDIT ;
            int currentNDIT, counterNDIT, counterDIT;
            int listLengthNDIT, listLengthDIT, exposures;
            currentDIT = exectime = accumulatedTime = 0;
            counterNDIT = counterDIT = currentNDIT =0;
            
             String instrument = getInstrumentName();
            	       
            // Flat-field and arc flags add fixed times of 240 and 180; when either flag parameter
            // exists, all exposure calculations are skipped.
            if ((SEQFLATFIELD!=null) && SEQFLATFIELD.equals("T")) exectime = 240;
            if ((SEQARC!=null) && SEQARC.equals("T")) exectime += 180;

            // Both flags must be absent for the exposure formulas to run; a flag present with a
            // value other than "T" still skips them and returns 0.
            if ((SEQFLATFIELD==null) && (SEQARC==null)){
                if (SEQNDITLIST != null) {
                    listLengthNDIT =nditValues.length;
                    listLengthDIT = ditValues.length;
                    exposures = NEXPO;
                    // for NACO the loop runs over the offsets
                    if (instrument.equals("NACO")) {
                        exposures = SEQNOFF;
                    }
                    // Walks the DIT and NDIT lists in step and wraps each one, so DIT "2 4", NDIT
                    // "10" and 3 exposures use the pairs (2,10), (4,10), (2,10).
                    for (int i=0; i< exposures; i++) {
                        if (SEQDITLIST != null)
                            currentDIT = ditValues[counterDIT];
                        else
                            currentDIT = DETDIT;
                        counterDIT++;
                        // at the end of list, then restart from the beginning of it
                        if (counterDIT == listLengthDIT) counterDIT = 0;
                        
                        // An NDIT list with no tokens would make this index fail, so the list
                        // parameter must have at least one value when present.
                        currentNDIT = nditValues[counterNDIT];
                        counterNDIT ++;
                        // at the end of list, then restart from the beginning of it
                        if (counterNDIT == listLengthNDIT) counterNDIT = 0;
                        
                        // Continuing the example: exposure time is 80; with readout 2 and no
                        // offset, execution time is 4*10 + 6*10 + 4*10 = 140.
                        if (exp_time)
                            accumulatedTime += currentDIT * currentNDIT;
                        else  {
                       		     //ISAAC exectime has offset time
                       		    if (instrument.equals("ISAAC")){
                            		exectime = exectime + (currentDIT + readoutTime) * currentNDIT + offsetTime;
                            	}
                            	else if (instrument.equals("NACO")) 
                            		exectime += (currentDIT + readoutTime) * currentNDIT * NEXPO;
                            	else    
                             		exectime += (currentDIT + readoutTime) * currentNDIT;
                       	}
                    }
                }
  
                // A list result is used only when it is positive; otherwise the plain DET.NDIT
                // formulas below are tried.
                if (exp_time && (accumulatedTime>0))
                {
                	if (instrument.equals("NACO"))
                       	return accumulatedTime * NEXPO ;
                 	else            
                        return accumulatedTime;
                }
                else if (exectime > 0) 
                {
                	if (instrument.equals("NACO")) 
                	{
							    stdlog_.debug("here i am: FINAL list exec"+exectime);
							    stdlog_.debug("here i am: list offsetTime"+offsetTime);
							    stdlog_.debug("here i am: list SEQNOFF"+SEQNOFF);
						  return exectime + offsetTime * SEQNOFF;
				 	}
					else
                	{
				  	return exectime;
				  	}
                }
                else if ((DETNDIT!=-1) && (instrument.equals("SOFI"))) {
                    //Calculations for frames not obtained with list parameters
                    if (DETDIT==-1) DETDIT = 1;
                    // SOFI counts one extra frame per exposure: NEXPO 2, DIT 10, NDIT 5 and
                    // readout 2 give 120 s of exposure and 144 s of execution.
                    if (exp_time)
                        return NEXPO * DETDIT * (DETNDIT + 1);
                    else
                        return NEXPO * (DETDIT + readoutTime) * (DETNDIT+1);
                }
                else if ((DETNDIT!=-1) && (instrument.equals("ISAAC"))) {
                    if (DETDIT==-1) DETDIT = 1;
                    if (exp_time) {
                        return NEXPO * DETDIT * DETNDIT;
                    }
                    else {
                        // ISAAC adds one offset overhead per exposure on top of the
                        // readout-adjusted integration time.
                        return (DETDIT + readoutTime) * DETNDIT*NEXPO + NEXPO* offsetTime ;		
                    }
                }
                else if ((DETNDIT!=-1) && (instrument.equals("NACO"))) {
                    if (DETDIT==-1) DETDIT = 1;
                    if (exp_time) {
                        return NEXPO * DETDIT * DETNDIT * SEQNOFF;
                    }
                    else {
                        // NACO multiplies by the offset count and adds one offset overhead per
                        // offset.
                        return (DETDIT + readoutTime) * DETNDIT * NEXPO * SEQNOFF + SEQNOFF* offsetTime ;
                    }
                }
                else return 0;
            }
            else {
                // With a flat-field or arc flag, the exposure time is 0 and the execution time is
                // the fixed flag total.
                if (exp_time)
                    return 0;
                else
                    return exectime;
            }
        }//end method ExecTimeInternal
    
    
        /**
         * Branches are tried in a fixed order: SEQ.TIME, then object/sky NDIT, then chop cycles,
         * then AB cycles with DET.NDIT, and finally the list-based internal calculation.
         */
        public float getExecTime() {
            // take minutes from SEQTIME and multiply with an overhead factor
            String instrument = getInstrumentName(); 
            
            // SEQ.TIME is taken as minutes: 10 minutes gives 840 s for templates with "_img_" in
            // the name and 780 s for others.
            if (instrument.equals("ISAAC") && (SEQTIME!=-1)) {
	            if (getTemplateName().indexOf("_img_") != -1) {
	                return SEQTIME*60*1.4f;
                }	                    
	            else {
	                return SEQTIME*60*1.3f;
	            }
            }
            else if (instrument.equals("NACO") && (SEQTIME!=-1)) {
                    // With the default offset time of 20, each SEQ.TIME unit adds 98 s.
                    return SEQTIME*(78.0f + offsetTime);
            }
            // Missing cycle and sky counts default to 1; these assignments change the helper's
            // fields, which is harmless because each helper is used for only one estimate.
            if (SEQNDITOBJECT!=-1) {
                if (SEQNABCYCLES==-1) SEQNABCYCLES = 1;
                if (SEQNDITSKY ==-1) SEQNDITSKY = 1;
                if (instrument.equals("SOFI"))
                    return DETDIT*(SEQNDITOBJECT+SEQNDITSKY+8)*SEQNABCYCLES;
                if ( instrument.equals("NACO")){
                		if(TemplateSignature.this.templateName_.equals("NACO_coro_obs_Stare")){
	                    	return ((DETDIT+readoutTime) * (SEQNDITOBJECT * NEXPO + SEQNDITSKY * SEQNOFF)+(offsetTime * offsetCycle))*SEQNABCYCLES;
                    }else{
                    	return ((DETDIT+readoutTime) * (SEQNDITOBJECT + SEQNDITSKY) * NEXPO+(offsetTime * offsetCycle))*SEQNABCYCLES;
                    }
                 }
                 else
	                return (DETDIT+readoutTime)*(SEQNDITOBJECT+SEQNDITSKY)*SEQNABCYCLES+(SEQNABCYCLES+2)*offsetTime;
                
             }
             //if it is a ConstantChopNodMode
            else if(SEQCHOPNCYCLES !=-1){
                // Chop mode uses fixed per-cycle times: 2 AB cycles with 3 chop cycles give
                // 2*2*(15+8) = 92 s.
                if (SEQNABCYCLES==-1) SEQNABCYCLES = 1;
                return 2*SEQNABCYCLES*(SEQCHOPNCYCLES*5+8);
            }
            else if ((SEQNABCYCLES!=-1) && (DETNDIT!=-1)) {
                // Missing NINT and DIT default to 1 so that the product formulas below stay
                // defined.
                if (SEQNINT==-1) SEQNINT=1;
                if (DETDIT==-1) DETDIT=1;
                if(instrument.equals("NACO")){
                	return (DETDIT + readoutTime) * DETNDIT * NEXPO * 2.0f * SEQNABCYCLES+ SEQNABCYCLES * 2 * offsetTime;
                 }else {
					if(instrument.equals("SOFI"))
						return SEQNABCYCLES*2*(SEQNINT*DETDIT*DETNDIT+8);
					else 
						return (DETDIT+readoutTime)*DETNDIT*SEQNINT*2.0f*SEQNABCYCLES+(SEQNABCYCLES+2)*offsetTime;
                }
        	}
            else  {
                // Reached when none of the cycle parameters were found.
                return getExpExecTimeInternal(false);
            }
        }
    
        /**
         * Mirrors getExecTime with the overheads left out, and the branches are tried in the same
         * order.
         */
        public float getExpTime() {
        	String instrument = getInstrumentName();
            // Here SEQ.TIME is turned into seconds with no overhead factor, for ISAAC and NACO
            // alike.
            if (((instrument.equals("ISAAC")) || (instrument.equals("NACO"))) && (SEQTIME!=-1)) {
                return SEQTIME*60;
            }
            else if (SEQNDITOBJECT!=-1) {
                if (SEQNABCYCLES==-1) SEQNABCYCLES = 1;
                if (SEQNDITSKY ==-1) SEQNDITSKY = 1;
                if (instrument.equals("NACO")){
                	if(TemplateSignature.this.templateName_.equals("NACO_coro_obs_Stare")){
                	   return DETDIT * (SEQNDITOBJECT * NEXPO + SEQNDITSKY * SEQNOFF) * SEQNABCYCLES;
                	}else{
                		
                    	return DETDIT * (SEQNDITOBJECT + SEQNDITSKY) * NEXPO * SEQNABCYCLES;
                    }
                }else
                {
                   	return DETDIT * (SEQNDITOBJECT + SEQNDITSKY) * SEQNABCYCLES;
                }
            //if it is a ConstantChopNodMode
            }else if(SEQCHOPNCYCLES !=-1){
                // The chop example above gives 2*2*15 = 60 s of exposure.
                if (SEQNABCYCLES==-1) SEQNABCYCLES = 1;
                return 2*SEQNABCYCLES*(SEQCHOPNCYCLES*5);
            }
            //Ensure all cases have been considered before last two general cases
            else if (SEQNABCYCLES!=-1){ 
                    // Unlike getExecTime, this branch does not need DET.NDIT; a missing value
                    // defaults to 1.
                    if (SEQNINT==-1) SEQNINT=1;
                    if (DETDIT==-1) DETDIT=1;
                    if (DETNDIT==-1) DETNDIT=1;
             if(instrument.equals("NACO")){
                return  2 * SEQNABCYCLES * (NEXPO * DETDIT * DETNDIT );
              }else{
                return 2 * SEQNABCYCLES * (SEQNINT * DETDIT * DETNDIT );
             }
            }
            else { //taken care of in getExpExecTimeInternal()
                TemplateSignature.stdlog_.debug("calling exptime with true");
                // Covers list-based sequences and the flat-field or arc templates.
                return this.getExpExecTimeInternal(true);
            }
        } 
    } //end inner class SofiISAACExpExecTime
    
    // Inner class 
    /** Helper class to handle the calculations for the other instruments. */
    private class OtherInstruments {
        /**
         * Fields left unset keep Java defaults: 0 for the lamp times and the red/blue exposure
         * counts, and null for UIT1.
         */
        float EXPTIME1, EXPTIME2, DET2WIN1UIT1, DET1WIN1UIT1, readoutTime;
        int NEXPO, NEXPOBLUE, NEXPORED, SEQNOFF;
        int SEQPOLANGLES=1; //Initialise as we take default value to be 1
        float UIT1[];

        /**
         * Reads the current parameter values once; a non-numeric value in any parsed parameter
         * throws here.
         */
        public OtherInstruments() {
            NEXPO = 1;//Ensure that minimum number of exposures is 1
            SEQNOFF = SEQPOLANGLES = 1; //Initialise
            DET2WIN1UIT1 = DET1WIN1UIT1 = -1;
            // Uses the outer plist directly, so the helper sees the values present at the moment
            // it is built.
            for (int i=0 ; i < plist.length; i++) {
                if(plist[i].samePrefix("INS.LAMP1.EXPTIME")) {
                    // Parameter is of Integer type; represent EXPTIME1 as float
                    EXPTIME1 = new Integer(plist[i].getValue()).floatValue();
                }
                if(plist[i].samePrefix("INS.LAMP2.EXPTIME")){
                    EXPTIME2 = new Integer(plist[i].getValue()).floatValue();
                }
                if(plist[i].samePrefix("SEQ.NEXPO")){
                    NEXPO = new Integer(plist[i].getValue()).intValue();
                }
                if(plist[i].samePrefix("SEQ.POL.ANGLES")){
                    StringTokenizer st = new StringTokenizer (plist[i].getValue());
                    SEQPOLANGLES = st.countTokens();    
                }
                if(plist[i].samePrefix("SEQ.NEXPORED")){
                    NEXPORED = new Integer(plist[i].getValue()).intValue();
                }
                if(plist[i].samePrefix("SEQ.NOFF")){
                    // Parsed as a float and then truncated, so "2.7" gives 2 offsets.
                    SEQNOFF = new Float(plist[i].getValue()).intValue();
                }
                if(plist[i].samePrefix("SEQ.NEXPOBLUE")){
                    NEXPOBLUE = new Integer(plist[i].getValue()).intValue();
                }
                // Initialise UIT1 with fractional time entered, if has any
                if(plist[i].getParameterName().indexOf("UIT1")!= -1){
                    // Any name containing "UIT1", including both detector window parameters,
                    // refills this array, so the last such parameter in list order decides its
                    // contents.
                    String uit1 = plist[i].getValue();
                    StringTokenizer st = new StringTokenizer (uit1);
                    UIT1 = new float[st.countTokens()];
                    int counterUIT1 = 0;
                    while (st.hasMoreTokens()) {
                        UIT1[counterUIT1] = Float.valueOf(st.nextToken()).floatValue();
                        counterUIT1++;
                    }
                } //but note: UIT1 may still be empty array if doesn't have fractional time
                if(plist[i].getParameterName().indexOf("DET2.WIN1.UIT1")!= -1){
                    DET2WIN1UIT1 = new Float(plist[i].getValue()).floatValue();
                }if(plist[i].getParameterName().indexOf("DET1.WIN1.UIT1")!= -1){
                    DET1WIN1UIT1 = new Float(plist[i].getValue()).floatValue();
                }
            }
            //Initialise readout time so can just directly use it wherever appropriate
            readoutTime = getReadoutTime();
        }

        /**
         * Chooses a formula in order: the UVES red/blue arms, then the UIT1 values, then the lamp
         * exposure times; isExpTime leaves out readout overhead.
         */
        private float getExpExecTime(boolean isExpTime) {
            float exptime;
            //Initialise sum of UIT1 to zero in case doesn't have fractional time
            exptime = 0;
                
            // If the UVES branch produces no positive time, control falls through to the generic
            // UIT1 and lamp rules below.
            if (getInstrumentName().indexOf("UVES")!=-1) {
                // Red time: NEXPORED * DET2.WIN1.UIT1 * SEQ.NOFF
                // Blue time: NEXPOBLUE * DET1.WIN1.UIT1 * SEQ.NOFF
                // The larger of both is used, plus the readout overhead of that arm.
                float red, blue, readoutExecT;
                red = blue = readoutExecT = 0;
                // Example: NEXPORED 2, red UIT1 300 and one offset give red 600; for a non-calib
                // template the readout is 2*1*40 + 1*15 = 95, so execution time is 695.
                if (NEXPORED>0 || NEXPOBLUE>0) {
                    if ((DET2WIN1UIT1 != -1) && (NEXPORED!=0)) 
                        red = NEXPORED * DET2WIN1UIT1 * SEQNOFF; 
                    if ((DET1WIN1UIT1 != -1) && (NEXPOBLUE!=0)) 
                        blue = NEXPOBLUE * DET1WIN1UIT1 * SEQNOFF; 
                    float bigger = Math.max (red, blue);
                
                    // Ties go to the red arm because the second test uses <=.
                    if (blue>red) {
                        if (getTemplateType().equals("calib"))
                            readoutExecT = NEXPOBLUE * UVES_CCD_READOUT_BLUE;
                        else 
                            readoutExecT = NEXPOBLUE * SEQNOFF * UVES_CCD_READOUT_BLUE + SEQNOFF*UVES_OFFSET_OVERHEAD; 
         		    }
                    if (blue<=red) {
                        if (getTemplateType().equals("calib"))
                            readoutExecT = NEXPORED * UVES_CCD_READOUT_RED;
                        else 
                            readoutExecT = NEXPORED * SEQNOFF*UVES_CCD_READOUT_RED + SEQNOFF*UVES_OFFSET_OVERHEAD; 
                    }
                    // A zero result from both arms is not returned and falls through to the
                    // generic rules.
                    if (bigger > 0) {
                        if (isExpTime)
                            return bigger;
                        else {
                            return bigger + readoutExecT;
                        }
                    }
                }
                //If RED and BLUE SEQNEXPO both equal to zero
                else {
                    // With no red or blue counts, the red window is preferred, and the template
                    // name picks the readout rate of the arm: "_blue_" means blue, anything else
                    // red.
                    float single = 0;
                    if ((DET2WIN1UIT1 != -1)) single = NEXPO * DET2WIN1UIT1 * SEQNOFF; 
                    else if ((DET1WIN1UIT1 != -1)) single = NEXPO * DET1WIN1UIT1 * SEQNOFF;
                    
                    //Estimate readout overhead from template name and templateType
                    if (getTemplateName().indexOf("_blue_")!=-1) {  
                        if (getTemplateType().equals("calib"))
                            readoutExecT = NEXPO * UVES_CCD_READOUT_BLUE;
                        else {
                            readoutExecT = NEXPO*SEQNOFF*UVES_CCD_READOUT_BLUE + SEQNOFF*UVES_OFFSET_OVERHEAD; 
                        }
                    }
                    else {
                        if (getTemplateType().equals("calib"))
                            readoutExecT = NEXPO * UVES_CCD_READOUT_RED;
                        else {
                            readoutExecT = NEXPO*SEQNOFF*UVES_CCD_READOUT_RED + SEQNOFF*UVES_OFFSET_OVERHEAD; 
                        }
                    }
                    if (single > 0) {
                        if (isExpTime)
                            return single;
                        else 
                            return single + readoutExecT;
                    }
                }
            }//end if UVES instrument
            // One UIT1 value scales with exposures, offsets and polarimeter angles; several values
            // are summed and scaled further below.
            if (UIT1!=null && UIT1.length!=0) {
                if (UIT1.length == 1) {
                    if (isExpTime)
                        return UIT1[0] * NEXPO * SEQNOFF * SEQPOLANGLES; 
                    else {
                        return (UIT1[0] + readoutTime) * (NEXPO * SEQNOFF * SEQPOLANGLES);
                    }
                }
                //Multiple varying fractional integration time
                else { //(UIT1.length>1)
                    
                    // Example: UIT1 "10 20", 2 offsets, 1 angle, NEXPO 1 and readout 5 give 60 s
                    // of exposure and 70 s of execution.
                    for (int i=0; i<UIT1.length; i++) {
                        exptime += UIT1[i];
                    }
                }
            }
            else  {
                // The 120 seconds is for the preset overheads
                if (EXPTIME1!=0 && EXPTIME2!=0) {
                    // When both lamp times are set, only the longer one counts, on top of the 120
                    // s preset.
                    if (isExpTime)
                        return 120 + Math.max(EXPTIME1, EXPTIME2);
                    else {
                        return 120 + Math.max(EXPTIME1, EXPTIME2) + readoutTime;
                    }
                }
                else {
                    if (EXPTIME1!=0) {
                        if (isExpTime)
                            return 120 + EXPTIME1;
                        else {
                            return 120 + EXPTIME1 + readoutTime;
                        } 
                    }
                    if (EXPTIME2!=0) {
                        if (isExpTime)
                            return 120 + EXPTIME2;
                        else {
                            return 120 + EXPTIME2 + readoutTime;
                        }
                    }
                }
            }
            // Also reached when there are no UIT1 values and no lamp times: exposure is then 0,
            // and execution time is the readout overhead alone.
            if (isExpTime)
                return exptime * SEQNOFF * SEQPOLANGLES;
            else
                return exptime * SEQNOFF * SEQPOLANGLES + readoutTime * NEXPO * SEQNOFF * SEQPOLANGLES;
        } //end getExpExecTime
        
        /**
         * Both public entry points share one routine, and the flag decides whether overheads are
         * added.
         */
        public float getExpTime() {
            return getExpExecTime(true);      
        }

        public float getExecTime() {
            return getExpExecTime(false);
        }
    }

}
