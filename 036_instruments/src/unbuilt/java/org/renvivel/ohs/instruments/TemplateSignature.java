/*
 * Holds a template's parameter list, built from its meta data, and estimates its acquisition,
 * readout, exposure and execution times in seconds. The constructor stores the meta data and init
 * turns each ParamMetaData into a Parameter through CreateParam, then derives the displayed
 * subset. getExpTime and getExecTime pick one of two inner helpers by instrument name. Each helper
 * scans plist for known parameter names once in its constructor, fetches getReadoutTime, and then
 * combines the counts and times it found. Only plist and the cached name, template and date fields
 * survive serialization; newMetaData_ and dispParam come back null and must be set again with
 * setMetaData and createDisplayParamList.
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
 * A <code>TemplateSignature</code> holds the parameters and meta data of a
 * template and estimates its exposure and execution times.
 */

public class TemplateSignature implements Cloneable, Serializable {

	/**
	 * Default logging
	 */
	private static Category
		stdlog_ = Category.getInstance( TemplateSignature.class );

	/**
	 * Default Sun class serial id.
	 */
	static final long serialVersionUID = -4378250031958131854L;

	/**
	 * Revision version of file
	 */
	private static final String rcsid =
		"$Id: TemplateSignature.java,v 1.71 2002/11/14 15:56:37 devuser Exp $";

	
    /** name of the instrument */
    private String instrumentName_;
    
    /** version of the Instrument Package */
    private float ipversion_ = -1;
    
    /** name of the template */
    private String templateName_;
    
    /** last modified date */
    private long lastModified_;
    
    /** maximum length of the parameter value */
    public static final int PARAM_VALUE_MAXLEN = 2000;
    
    /** offset overhead for ISAAC */
    public static int ISAAC_OFFSET_TIME = 15;
    
    /** readout time of the red UVES CCD */
    public static int UVES_CCD_READOUT_RED = 40;
    /** readout time of the blue UVES CCD */
    public static int UVES_CCD_READOUT_BLUE = 30;
    
    /** overhead per offset in UVES */
    public static int UVES_OFFSET_OVERHEAD = 15;
    
    /** array of parameters */
    private Parameter[] plist;

    /** array of parameters to be displayed. */
    private transient Parameter[] dispParam;

    /** TemplateSignatureMetaData of older serialized forms. */
    private TemplateSignatureMetaData tsMetaData_;

    /** current TemplateSignatureMetaData, not serialized. */
    private transient TemplateSignatureMetaData newMetaData_;

    /** id of the template signature. */
    private transient long id_;

    /** NACO preset time */
    public static int NACO_PRESET = 180;
    
    /** NACO guide star acquisition time */
    public static int NACO_GUIDE_STAR_ACQ = 45;

    /** NACO initial setup time */
    public static int NACO_INITIAL_SETUP = 120;

    /** NACO AO acquisition time */
    public static int NACO_AO_ACQUISITION = 420;

    /** offset overhead for NACO */
    public static int NACO_OFFSET_TIME = 20;

   
	/**
     * Method TemplateSignature
     *
     *
     * @param newMetaData_
     * @param ipversion
     *
     */
    public TemplateSignature( TemplateSignatureMetaData newMetaData_, float ipversion
    						) {

    	// The meta data must be stored before init runs, because init reads the parameter list and
    	// names from it; a null argument fails with a NullPointerException there.
    	this.newMetaData_ = newMetaData_;	
        this.ipversion_ = ipversion;
        this.init();
    }

    /**
     * 
     * Method TemplateSignature
     * @param ts
     */
    public TemplateSignature(TemplateSignature ts) {
	    // Builds fresh Parameter objects from the same meta data instance, then copies values by
	    // index, so ts must hold at least as many parameters as the meta data describes and in the
	    // same order.
	    this(ts.getMetaData(), ts.getVersion() );
		
		Parameter[] myFromParams = ts.getParamList();
		for (int i=0; i<plist.length; i++)	{
			plist[i].setValue(myFromParams[i].getValue());
		}
	}

    /**
     * Method init
     *
     *
     */
    private void init() {

		// A null parameter list leaves plist and dispParam empty.
		ParamMetaData[] myParams = newMetaData_.getParamList();

        if ( myParams != null ) {
			initParamList( myParams );
		} else {
			initParamList( new ParamMetaData[0] );
		}

		// Name, template and date are cached in non-transient fields so they survive
		// serialization, while newMetaData_ itself does not.
		instrumentName_ = newMetaData_.getInstrumentName();
		templateName_   = newMetaData_.getTemplateName();
		lastModified_   = newMetaData_.getLastModified();
	}

    /**
     * Method getWarningStatus
     *
     *
     * @return
     *
     */
    public boolean getWarningStatus() {

        // Delegates to the meta data, so this throws a NullPointerException after deserialization
        // until setMetaData has been called.
        return newMetaData_.getWarningStatus();
    }

    /**
     * Method initParamList
     *
     *
     * @param datas
     *
     */
    private void initParamList( ParamMetaData[] datas ) {

        Vector    v=new Vector();
        int       i=0;
        Parameter param=null;

		stdlog_.debug("CLASS TemplateSignature - initParamList:");

        // Order is kept, so plist[i] always comes from datas[i]; recreateParamMetaData and the
        // copy constructor both rely on this index pairing.
        for ( i=0;i<datas.length;i++ ) {

			try
            {
            	// A NullPointerException from creation is logged and rethrown.
            	param = CreateParam.Create(datas[i]);
            }
            catch (NullPointerException npe)
			{
				stdlog_.error(npe);
				throw npe;
			}
            v.addElement(param);
        }

		stdlog_.debug("CLASS TemplateSignature - initParamList: loop: i ="+i);		

        // The Vector holds exactly one entry per input, so the array length equals datas.length.
        plist = new Parameter[ v.size() ];

        v.copyInto(plist);

        // The display subset is rebuilt here and in setParamList, so it always follows the current
        // plist.
        createDisplayParamList();
    }

    /**
     * Method setMetaData
     *
     *
     * @param newMetaData_
     *
     */
    public void setMetaData(TemplateSignatureMetaData newMetaData_) {

    	// Only the reference changes; cached names and per-parameter meta data stay as they were
    	// until init or recreateParamMetaData runs.
    	this.newMetaData_ = newMetaData_;
    }

    /**
     * Method recreateParamMetaData
     *
     *
     */
     public void recreateParamMetaData() {

		// Pairs parameters with meta data by position; the meta data list must be at least as long
		// as plist, or an index exception follows.
		ParamMetaData[] myParams = newMetaData_.getParamList();

		for ( int i=0;i<plist.length;i++ )
			plist[i].setMetaData(myParams[i]);
    }

    /**
     * Method getMetaData
     *
     *
     * @return
     *
     */
    public TemplateSignatureMetaData getMetaData() {

        return newMetaData_;
    }

    /**
     * 
     * Method readObject
     * @param stream
     * @throws IOException
     * @throws ClassNotFoundException
     */
    private void readObject(ObjectInputStream stream)
	      throws IOException, ClassNotFoundException {
        
	    // Restores plist, the cached fields and any tsMetaData_ carried by the stream. When one is
	    // present its names and date overwrite the cached fields and it is dropped. The transient
	    // dispParam and newMetaData_ stay null, and id_ is 0.
	    stream.defaultReadObject();
	    if (tsMetaData_ != null) {
	        instrumentName_ = tsMetaData_.getInstrumentName();
	        templateName_ = tsMetaData_.getTemplateName();
	        lastModified_ = tsMetaData_.getLastModified();
	        tsMetaData_ = null;
	    }
    }

    /**
     * 
     * Method writeObject
     * @param stream
     * @throws IOException
     * @throws ClassNotFoundException
     */
    private void writeObject(ObjectOutputStream stream)
	        throws IOException, ClassNotFoundException {
        
	    // tsMetaData_ is never given a non-null value by this class, so objects built here write
	    // it as null.
	    stream.defaultWriteObject();
    }

    /**
     * Method getParamList
     *
     *
     * @return
     *
     */
    public Parameter[] getParamList() {

        // Returns the internal array itself, so changes to its elements change this signature.
        return plist;
    }


	/**
	 * Returns a display param list.
	 *
	 *
	 *
	 *         
	 */
	public Parameter[] getDisplayParamList() {

		// Null after deserialization until createDisplayParamList is called again.
		return dispParam;
	}

	/**
     * Method createDisplayParamList
     *
     *
     */
    public void createDisplayParamList() {

        Vector v=new Vector();

        // Keeps plist order and copies only parameters whose isDisplay is true; verify, getLabels
        // and toReportString all work on this subset.
        for ( int i=0;i<plist.length;i++ ) {

			if (plist[i].isDisplay())  {
				v.addElement(plist[i]);
			}
        }

        dispParam = new Parameter[v.size()];

        v.copyInto(dispParam);
    }


	/**
     * Method setParamList
     *
     *
     * @param newPlist
     *
     */
    public void setParamList( Parameter[] newPlist ) {

     	// Copies the array but not the Parameter objects, which stay shared with the caller.
     	plist = new Parameter[newPlist.length];

		for (int i=0;i<newPlist.length;i++) {
			plist[i] = newPlist[i];
        }

        createDisplayParamList();
    }

    /**
     * Method getLabels
     *
     *
     * @return
     *
     */
    public String[] getLabels() {

        // Labels come out in display order, one per displayed parameter.
        String[] ret=new String[dispParam.length];

        for ( int i=0;i<dispParam.length;i++ ) {

            ret[i] = dispParam[i].getLabel();
        }

        return ret;
    }

    /**
     * Method getTemplateName
     *
     *
     * @return
     *
     */
    public String getTemplateName() {

        return templateName_;
    }

    /**
     * Method getLastModified
     *
     *
     * @return
     *
     */
    public long getLastModified() {

        return lastModified_;
    }

    /**
     * Method getTemplateDesc
     *
     *
     * @return
     *
     */
    public String getTemplateDesc() {

        return newMetaData_.getTemplateDesc();
    }

    /**
     * Method getTemplateType
     *
     *
     * @return
     */
     public String getTemplateType() {

        return newMetaData_.getTemplateType();
    }

    /**
     * Method getResources
     *
     *
     * @return
     *
     */
    public String getResources() {

        return newMetaData_.getResources();
    }

    /**
     * Method getAcquisitionTime
     *
     *
     * @return
     *
     */
    public int getAcquisitionTime() {

		// For NACO the base time is 180 + 45 + 120 + 420 = 765 s, plus offsets chosen by template
		// name; NACO_img_acq_MoveToSlit gives 765 + 120 + 180 = 1065 and NACO_img_acq_Preset gives
		// 795.
		int out=0;

		//special setting for all NACO Templates
		if (instrumentName_.equals("NACO"))	{
		
  			//set offsets
	  		int offset_preset=0, offset_slitsetup=0, offset_mask=0, offset_polarimetry=0, offset_map=0;
  			
  			if ((templateName_.equals("NACO_img_acq_Preset")) || (templateName_.equals("NACO_img_acq_MoveToPixel")))
  				offset_preset=30;
  			if ((templateName_.equals("NACO_img_acq_Polarimetry")))
  				offset_polarimetry=60;
  			if ((templateName_.equals("NACO_img_acq_MoveToMask")))
  				offset_mask=120;
  			if (templateName_.equals("NACO_img_acq_MoveToSlit"))
  			{
  				offset_slitsetup=120;
  				offset_map=180;
  			}
  			if ((templateName_.equals("NACO_img_acq_MoveToMask")))
  				offset_mask=120;
  				
  			return (NACO_PRESET + NACO_GUIDE_STAR_ACQ + NACO_INITIAL_SETUP + NACO_AO_ACQUISITION + offset_preset + offset_slitsetup + offset_polarimetry + offset_map + offset_mask);
			
		}

		// Any other instrument takes the meta data's exec time only when the template type is
		// "acquisition", and 0 otherwise.
		String type = getTemplateType();

		if (type.equals("acquisition"))
			out = newMetaData_.getExecTime();


        return out;
    }


    /**
     * Method getMode
     *
     *
     * @return
     *
     */
    public String getMode() {

        return newMetaData_.getMode();
    }


    /**
     * Returns the execution time of this template in seconds
     * @return execution time in seconds
     *
     */
    public float getExecTime() {

		// Each call builds a new helper that re-reads every parameter, so the result follows the
		// current values; names not listed give -1.
		String instrumentName = getInstrumentName();
        if (instrumentName.equals("SOFI")  ||
            instrumentName.equals("ISAAC") ||
			instrumentName.equals("NACO"))
            return new SofiISAACExpExecTime().getExecTime();
        else if (instrumentName.equals("FORS")  ||
            	 instrumentName.equals("FORS1") ||
            	 instrumentName.equals("FORS2") ||
            	 instrumentName.equals("SUSI")  ||
            	 instrumentName.equals("EFOSC") ||
            	 instrumentName.equals("TC")	||
				 instrumentName.equals("UVES")	||
            	 instrumentName.equals("VIMOS") ||
				 instrumentName.equals("WFI"))
            return new OtherInstruments().getExecTime();
        else return -1;

    }

   /**
    * Returns the exposure time of the template in seconds
    * @return exposure time in seconds
	*/
	public float getExpTime()	{

		// Here any name containing "SOFI" matches, whereas getExecTime needs the exact name; other
		// names not listed give -1.
		String instrumentName = getInstrumentName();

		// SOFI, ISAAC and NACO
		if ((instrumentName.indexOf("SOFI") != -1) ||
			(instrumentName.equals("ISAAC")) ||
			(instrumentName.equals("NACO"))) {
			return new SofiISAACExpExecTime().getExpTime();
		}

		//FORS, FORS1, FORS2, SUSI, EFOSC, TC, UVES, VIMOS, WFI
		if ((instrumentName.equals("FORS")) ||
			(instrumentName.equals("FORS1"))||
			(instrumentName.equals("FORS2"))||
			(instrumentName.equals("SUSI")) ||
			(instrumentName.equals("EFOSC"))||
			(instrumentName.equals("TC")) ||
			(instrumentName.equals("UVES")) ||
			(instrumentName.equals("VIMOS")) ||
			(instrumentName.equals("WFI"))) {
			return new OtherInstruments().getExpTime();
		}

		return -1;
	}

	/**
	 * Method getInstrumentName
	 *
	 *
	 * @return
	 *
	 */
	public String getInstrumentName() {

		return instrumentName_;
	}

	/**
	 * Method getVersion
	 *
	 *
	 * @return
	 *
	 */
	public float getVersion() {

		return ipversion_;
	}

	public void setVersion(float ipversion)
	{
		ipversion_ = ipversion;
	}

	public Instrument getInstrument() {

		// Looks up the instrument by its cached name and this signature's version through the
		// InstrumentList singleton.
		return InstrumentList.getInstance().getInstrument(getInstrumentName(),
														  getVersion());
	}
	
	/**
     * Checks whether the given template signature has the same version
     * as this one.
     * @return <code>true</code> if version ok.
     */
    public boolean checkVersion(TemplateSignature signature) {
     	
     	// Compares the two floats exactly, so versions must match to the last bit.
     	if (signature.getVersion() != getVersion())
     	{
     		return false;
     	}
     	
     	return true;
    }

	/**
	 * Sets the parameter with the given name to the specified value.
	 * @param name the name of the parameter.
	 * @param value the new value of the parameter.
	 */
	public void setParameterValue(String name, String value) {

		// Every parameter with exactly this name is set, not just the first one.
		for (int i=0; i<plist.length; i++)	{
			if (plist[i].getParameterName().equals(name)) {
				plist[i].setValue(value);
			}
		}
	}

	/**
	 * Verifies the displayed parameters that have no hidden keyword.
	 * @return an array containing the label of
	 * all parameters that failed to verify.
	 */
	public String[] verify() {

		Vector ret = new Vector();

		// Parameters with a hidden keyword are skipped; an empty array means all checked
		// parameters passed.
		for (int i=0; i<dispParam.length; i++)	{
			if (!dispParam[i].hasHiddenKeyword()) {
				if (!dispParam[i].verify()) {
					ret.addElement(dispParam[i].getLabel());
				}
			}
		}

		int nl = ret.size();
		String[] msg = new String[nl];

		ret.copyInto(msg);

		return msg;
	}

	/**
	 * Method getReadoutTime
	 *
	 * Returns the detector readout time of this template in seconds.
	 *
	 * @return
	 *
	 */
	public float getReadoutTime() {

		String readKey = "", readValue = "";
		int binsize_x = 1, binsize_y = 1;
		int returnValue = 0;
		String color_ = null;

		String             instrumentName = getInstrumentName();
		String             templateName = getTemplateName();

		// The colour comes from the first letter of the template name, R or B, and stays null
		// otherwise; an empty name throws here.
		if (templateName.charAt(0) == 'R') {
			color_ = "Red";
		}

		if (templateName.charAt(0) == 'B') {
			color_ = "Blue";
		}

		// The first parameter whose name contains one of these keys decides readKey and readValue,
		// and the loop stops there. A NACO spectroscopic mode returns at once: 0.7 s when the
		// seventh character of the value is 'L', otherwise 2 s.
		for (int i = 0; i < plist.length; i++) {

            if (plist[i].getParameterName().indexOf("READ.SPEED") != -1) {
            	readKey = "READ.SPEED";
				readValue = plist[i].getValue();
                break;
            }
            else if (plist[i].getParameterName().indexOf("READ.CLKIND") != -1) {
            	readKey = "READ.CLKIND";
				readValue = plist[i].getValue();
                break;
            }
            else if (plist[i].getParameterName().indexOf("NCORRS") != -1) {
            	readKey = "NCORRS";
				readValue = plist[i].getValue();
                break;
            }
            else if (plist[i].getParameterName().indexOf("INS.SPECMODE.NAME") != -1 &&
			         instrumentName.equals("NACO")) {
			//for NACO the spectroscopic mode gives the readout time
			if ((plist[i].getValue()).charAt(6) == 'L')
				return (float)0.7;
			else 	
				return (float)2;
            }
       	 }

		// NACO coronagraphic AutoChopNod reads out in 0 s, and the known readout modes map to
		// fixed times; any other NACO mode falls through to the branches below.
		if (instrumentName.equals("NACO")) {
			if (templateName_.equals("NACO_coro_obs_AutoChopNod")) {
				return (float)0.0;
			}

			//check the readout mode, if any
			if (readValue != null && readValue.length() > 0) {
				 if (readValue.equals("Uncorrelated")) {
					return (float)0.0;
				} else if (readValue.equals("FowlerNsamp")) {
					return (float)2.0;
				} else if (readValue.equals("Double_RdRstRd")) {
					return (float)0.7;
				 }
            }
		}


		// Binning defaults to 1; when several names match, the last one wins, and a non-integer
		// value throws NumberFormatException.
		for (int i = 0; i < plist.length; i++) {
            if (plist[i].getParameterName().indexOf("BINX") != -1) {
            	binsize_x = (new Integer(plist[i].getValue())).intValue();
            }
            if (plist[i].getParameterName().indexOf("BINY") != -1) {
            	binsize_y = (new Integer(plist[i].getValue())).intValue();
            }
       	}

		if (readKey.indexOf("READ.SPEED") !=- 1) {
			if (instrumentName.indexOf("EMMI") != -1) {
				if (color_.equals("Red")) {
					if (readValue.equals("fast")) {
						returnValue = (int)94;
					} else if (readValue.equals("normal")) {
						returnValue = (int)162;
					} else if (readValue.equals("slow")) {
						returnValue = (int)196;
					}
				} else if (color_.equals("Blue")) {
					if (readValue.equals("fast")) {
						returnValue = (int)33;
					} else if (readValue.equals("normal")) {
						returnValue = (int)40;
					} else if (readValue.equals("slow")) {
						returnValue = (int)50;
					}
				}
           	} else if (instrumentName.equals("SUSI2")) {
            	returnValue = (int)56;
			} else if (instrumentName.equals("SUSI")) {
            	returnValue = (int)56;
			} else if (instrumentName.equals("TC")) {
            	if (readValue.equals("OnePort_HighGain")) {
              		returnValue = (int)90;
           		} else if (readValue.equals("OnePort_LowGain")) {
              		returnValue = (int)90;
           		} else if (readValue.equals("FourPort_HighGain")) {
              		returnValue = (int)23;
           		} else if (readValue.equals("FourPort_LowGain")) {
              		returnValue = (int)23;
           		}
       		} else if (instrumentName.equals("UVES")) {
                if (readValue.equals("225kHz,1x1,low")) {
                	returnValue = (int)60;
             	} else if (readValue.equals("50kHz,2x2,high")) {
                	returnValue = (int)60;
             	} else if (readValue.equals("225kHz,1x2,low")) {
                	returnValue = (int)40;
             	} else if (readValue.equals("50kHz,2x3,high")) {
                	returnValue = (int)40;
             	} else {
                	returnValue = (int)60;
             	}
            } else if (instrumentName.equals("WFI")) {
            	if (readValue.equals("normal")) {
              		returnValue = (int)68;
       		   	}
     	  	}

			// integer division, not applied to UVES
			if (!instrumentName.equals("UVES")) {
				// Integer division by both binnings, e.g. 90 with binning 2x2 gives 90/4 = 22,
				// and binning 3x1 gives 30.
				returnValue = returnValue / (binsize_x * binsize_y);
			}
		} else if (readKey.indexOf("READ.CLKIND") !=- 1) {
				// FORS modes accept either a numeric code or a port/binning/gain string, and the
				// binning division is not applied; unmatched values leave 0.
				if ((instrumentName.equals("FORS")) || (instrumentName.equals("FORS1")) || (instrumentName.equals("FORS2"))) {
					if ((readValue.equals("1")) || (readValue.equals("A,1x1,low"))) {
                    	returnValue = (int)90;
                    } else if ((readValue.equals("2")) || (readValue.equals("A,1x1,high"))) {
                    	returnValue = (int)90;
                    } else if ((readValue.equals("3")) || (readValue.equals("A,2x2,low"))) {
                    	returnValue = (int)30;
                    } else if ((readValue.equals("4")) || (readValue.equals("A,2x2,high"))) {
                    	returnValue = (int)30;
                    } else if ((readValue.equals("5")) || (readValue.equals("A,4x4,low"))) {
                    	returnValue = (int)13;
                    } else if ((readValue.equals("6")) || (readValue.equals("ABCD,1x1,low"))) {
              			returnValue = (int)23;
                    } else if ((readValue.equals("7")) || (readValue.equals("ABCD,1x1,high"))) {
                    	returnValue = (int)23;
                    } else if ((readValue.equals("8")) || (readValue.equals("ABCD,2x2,low"))) {
                    	returnValue = (int)8;
                    } else if ((readValue.equals("9")) || (readValue.equals("ABCD,2x2,high"))) {
                    	returnValue = (int)8;
                    } else if ((readValue.equals("10")) || (readValue.equals("ABCD,4x4,low"))) {
                    	returnValue = (int)4;
                    }
				} else if (instrumentName.equals("WFI")) {
                	returnValue = (int)68;
                }
	    } else if (readKey.indexOf("NCORRS") !=- 1 && instrumentName.indexOf("SOFI") != -1) {
			    // 1 / binsize_x is integer division, so binning 1 in x gives binsize_y (1x2 gives
			    // 2), while any x binning of 2 or more gives 0.
			    returnValue = (int)(1 / binsize_x) * binsize_y;
		} else if (instrumentName.indexOf("SOFI") != -1) {
		    // SOFI without NCORRS always gives 2 s. ISAAC long-wave templates give 0 s and other
		    // ISAAC templates 2.5 s, whatever readout key was found.
		    return (float)2.0;
	   	} else if (instrumentName.indexOf("ISAAC") != -1) {
			if ((templateName_.equals("ISAACLW_img_obs_AutoJitter")) ||
				(templateName_.equals("ISAACLW_img_obs_AutoJitterOffset")) ||
				(templateName_.equals("ISAACLW_img_obs_GenericOffset")) ||
				(templateName_.equals("ISAACLW_spec_obs_AutoNodOnSlit")) ||
				(templateName_.equals("ISAACLW_spec_obs_GenericOffset")) ||
				(templateName_.equals("ISAACLW_img_cal_StandardStarOff")) ||
				(templateName_.equals("ISAACLW_spec_cal_StandardStarNod")) ) {
		    	return (float)0.0;
		  	} else {
		    	return (float)2.5;
		  	}
	  	}
	    // The int table value is widened to float, and it stays 0 when no branch matched.
	    return returnValue;
	}

    /**
     * Method toReportString
     *
     *
     * @return
     *
     */
    public String toReportString() {

    	// Labels fit 22 columns and values 20; longer text is cut to 20 or 18 characters plus
    	// "..".
    	int devw=22,valw=20;
    	int hdevw=2,hvalw=2;
        StringBuffer buf=new StringBuffer();
        buf.append(getTemplateName()+":\n");

        for ( int i=0;i<dispParam.length;i++ ) {
            String dev,val;
			String msg = dispParam[i].getLabel();
			dev=null;
            val=dispParam[i].getDisplayValue();
            if (msg.length()<=devw)
                buf.append(TextUtils.padString(msg,devw));
            else
                buf.append(msg.substring(0,devw-hdevw)+"..");

            buf.append(" ");
            if (val.length()<=valw)
                buf.append(TextUtils.padString(val,valw));
            else
                buf.append(val.substring(0,valw-hvalw)+"..");

            // 2 cols only
			if ((i==0)||(i%2==0))
				buf.append(" ");
			else
				buf.append("\n");
        }
		buf.append("\n");
        return buf.toString();
    }


	public String getParameterValue(String paramName) {

		// Searches the meta data identifier list as well when the name is not among the
		// parameters.
		return getParameterValue(paramName, true);
	}

	public String toString()
	{
		StringBuffer buff=new StringBuffer();
		// Parameter strings are concatenated with no separator.
		for (int i=0;i<plist.length;i++)
			buff.append(plist[i].toString());
		return buff.toString();
	}
	public String getParameterValue(String paramName, boolean searchPid) {

		String pom=null;
		Parameter[] paramList = getParamList();
		PafData[] pafs = null;
		// The first exact name match in plist wins; a matching parameter whose value is null still
		// triggers the identifier search.
		for (int i=0; i<paramList.length; i++) {
			if (paramList[i].getParameterName().equals(paramName)) {
				pom = paramList[i].getValue();
				break;
			}
		}

		if ( (pom == null)&&(newMetaData_!=null)&&(searchPid)) {
			pafs = newMetaData_.getIdentifierList();
			// Unlike the loop above there is no break, so the last matching identifier wins.
			for (int i=0; ((pafs != null) && i<pafs.length); i++) {
				if (pafs[i].getIdentifier().equals(paramName)) {
					pom = pafs[i].getValue();
				}
			}
		}
		
		// Callers always get a String, and "" when the name was not found anywhere.
		if (pom == null) {
		
			pom ="";
		
		}
		
		return pom;
	}

	/**
	 * Estimates for FORS, SUSI, EFOSC, TC, UVES, VIMOS and WFI, parsing the outer plist once per
	 * instance.
	 */
	private class OtherInstruments {
		
		
		/**
		 * Defaults stand for absent parameters: lamp time 0 means no lamp, counts of 1 are neutral
		 * factors, 0 means no per-colour count, and -1 marks an absent detector window time.
		 */
		float EXPTIME1 = 0;
		float EXPTIME2 = 0;
		float[] UIT1;
		float readoutTime;
		int NEXPO = 1;
		int NEXPOBLUE = 0;
		int NEXPORED = 0;
		int SEQNOFF = 1;
		int SEQPOLANGLES = 1;
		float DET2WIN1UIT1 = -1;
		float DET1WIN1UIT1 = -1;
		
		public OtherInstruments() {
			
			for (int i = 0; i < plist.length; i++) {
				if (plist[i].samePrefix("INS.LAMP1.EXPTIME")) {
					// Lamp times and counts are parsed as integers, so a decimal value throws
					// NumberFormatException.
					EXPTIME1 = (new Integer(plist[i].getValue())).intValue();
				}
				if (plist[i].samePrefix("INS.LAMP2.EXPTIME")) {
					EXPTIME2 = (new Integer(plist[i].getValue())).intValue();
				}
				if (plist[i].samePrefix("SEQ.NEXPO")) {
					NEXPO = (new Integer(plist[i].getValue())).intValue();
				}
				if (plist[i].samePrefix("SEQ.POL.ANGLES")) {
					// Counts the whitespace-separated angles, so a value of four tokens multiplies
					// the times by 4.
					SEQPOLANGLES = (new StringTokenizer(plist[i].getValue())).countTokens();
				}
				if (plist[i].samePrefix("SEQ.NEXPORED")) {
					NEXPORED = (new Integer(plist[i].getValue())).intValue();
				}
				if (plist[i].samePrefix("SEQ.NOFF")) {
					// Parsed as a float and truncated, so "2.7" gives 2 offsets.
					SEQNOFF = (new Float(plist[i].getValue())).intValue();
				}
				if (plist[i].samePrefix("SEQ.NEXPOBLUE")) {
					NEXPOBLUE = (new Integer(plist[i].getValue())).intValue();
				}
				// Any name containing UIT1 matches here, including the DET1 and DET2 window names
				// below, so such a parameter fills both UIT1 and the window field.
				if (plist[i].getParameterName().indexOf("UIT1") != -1) {
					String value = plist[i].getValue();
					StringTokenizer st = new StringTokenizer(value);
					UIT1 = new float[st.countTokens()];

					int indx = 0;
					while (st.hasMoreTokens()) {
						UIT1[indx] = (new Float((String)st.nextToken())).floatValue();
						indx++;
					}
				}
				if (plist[i].getParameterName().indexOf("DET2.WIN1.UIT1") != -1) {
					DET2WIN1UIT1 = (new Float(plist[i].getValue())).floatValue();
				}
				if (plist[i].getParameterName().indexOf("DET1.WIN1.UIT1") != -1) {
					DET1WIN1UIT1 = (new Float(plist[i].getValue())).floatValue();
				}
			}
			// The readout time is fetched once, after all parameters are read, and reused by both
			// estimates.
			readoutTime = getReadoutTime();
		}

		/**
		* @param exposureTimeOnly when true the exposure time is returned,
		* otherwise the execution time
		*/

		private float getExpExecTime(boolean exposureTimeOnly) {

			float time = 0;

			if (getInstrumentName().indexOf("UVES") != -1) {

				float value = 0; //placeholder for highest value
				float value_red = 0; //placeholder red UIT1, dependent on NEXPORED
				float value_blue = 0; //placeholder blue UIT1, dependent on NEXPOBLUE
				float value2 = 0; //Readout Time

				//separate red and blue exposure counts are given
				if (NEXPORED > 0 || NEXPOBLUE > 0) {

					if ((DET2WIN1UIT1 != -1) && (NEXPORED != 0)) {
						value_red = NEXPORED * DET2WIN1UIT1 * SEQNOFF;
					}

					if ((DET1WIN1UIT1 != -1) && (NEXPOBLUE != 0)) {
						value_blue = NEXPOBLUE * DET1WIN1UIT1 * SEQNOFF;
					}

					//now set the highest value, whether is red or blue
					value = java.lang.Math.max(value_red, value_blue);

					//now lets find out if we looked at the red or blue CCD and adjust the readout time
					if (value_blue > value_red) {
						if (getTemplateType().equals("calib")) {
							value2 = NEXPOBLUE * UVES_CCD_READOUT_BLUE;
						} else {
							value2 = (NEXPOBLUE * SEQNOFF * UVES_CCD_READOUT_BLUE) + (SEQNOFF * UVES_OFFSET_OVERHEAD);
						}
					}
					if (value_blue <= value_red) {
						if (getTemplateType().equals("calib")) {
							value2 = NEXPORED * UVES_CCD_READOUT_RED;
						} else {
							value2 = (NEXPORED * SEQNOFF * UVES_CCD_READOUT_RED) + (SEQNOFF * UVES_OFFSET_OVERHEAD);
						}
					}

					// When no window time was given the value stays 0 and control drops to the
					// generic UIT1 and lamp rules below.
					if (value > 0) {

						if (exposureTimeOnly) {
							return value;
						}

						return (value + value2);
					}
				} else {
					value = 0;
					// The red window is used when present, else the blue one; the CCD readout rate
					// is chosen by "_blue_" in the template name, not by which window was found.
					if (DET2WIN1UIT1 != -1) {
						value = NEXPO * DET2WIN1UIT1 * SEQNOFF;
					} else if (DET1WIN1UIT1 != -1) {
						value = NEXPO * DET1WIN1UIT1 * SEQNOFF;
					}
					//now check if the read in is the Red Chip or Blue Chip
					if (getTemplateName().indexOf("_blue_") != -1) {
						if (getTemplateType().equals("calib")) {
							value2 = NEXPO * UVES_CCD_READOUT_BLUE;
						} else {
							value2 = (NEXPO * SEQNOFF * UVES_CCD_READOUT_BLUE) + (SEQNOFF * UVES_OFFSET_OVERHEAD);
						}
					} else {
						if (getTemplateType().equals("calib")) {
							value2 = NEXPO * UVES_CCD_READOUT_RED;
						} else {
							value2 = (NEXPO * SEQNOFF * UVES_CCD_READOUT_RED) + (SEQNOFF * UVES_OFFSET_OVERHEAD);
						}
					}
					if (value > 0) {
						if (exposureTimeOnly) {
							return value;
						}
						return (value + value2);
					}
				}
			}

			// One UIT1 value is scaled by NEXPO, SEQNOFF and the angle count. Example: 300 s,
			// NEXPO 2, SEQNOFF 1, 4 angles, readout 90 gives exposure 2400 s and execution 390*8 =
			// 3120 s. Several values are summed into time for the formula at the end.
			if (UIT1 != null && UIT1.length != 0) {
				if (UIT1.length == 1) {
					if (exposureTimeOnly) {
						return UIT1[0] * NEXPO * SEQNOFF * SEQPOLANGLES;
					}
					return (UIT1[0] + readoutTime) * (NEXPO * SEQNOFF * SEQPOLANGLES);
				} else {
					for (int i = 0; i < UIT1.length; i++) {
						time = time + UIT1[i];
					}
				}
			} else if ((EXPTIME1 != 0) && (EXPTIME2 != 0)) {
				if (exposureTimeOnly) {
					return 120 + Math.max(EXPTIME1, EXPTIME2);
				}
				return 120 + Math.max(EXPTIME1, EXPTIME2) + readoutTime;
			} else if (EXPTIME1 != 0) {
				if (exposureTimeOnly) {
					return 120 + EXPTIME1;
				}
				return 120 + EXPTIME1 + readoutTime;
			} else if (EXPTIME2 != 0) {
				if (exposureTimeOnly) {
					return 120 + EXPTIME2;
				}
				return 120 + EXPTIME2 + readoutTime;
			}
			// Example for UIT1 "10 20 30", NEXPO 1, SEQNOFF 1, one angle, readout 90: exposure 60
			// s, execution 150 s. With no UIT1 and no lamp, exposure is 0 and execution is readout
			// only.
			if (exposureTimeOnly) {
				return time * SEQNOFF * SEQPOLANGLES;
			}
			return (time * SEQNOFF * SEQPOLANGLES) + (readoutTime * NEXPO * SEQNOFF * SEQPOLANGLES);
		}

		public float getExpTime() {

			return getExpExecTime(true);
		}

		public float getExecTime() {

			return getExpExecTime(false);
		}
	}

	/**
	 * Estimates for SOFI, ISAAC and NACO from sequence and detector parameters, where -1 marks a
	 * parameter that was not given.
	 */
	private class SofiISAACExpExecTime {
		
		
		String SEQNDITLIST;
		String SEQDITLIST;
		String SEQFLATFIELD;
		String SEQARC;
		int SEQNINT = -1;
		int SEQNABCYCLES = -1;
		int NEXPO = 1; // calculated as SEQNINT * SEQNABCYCLES * 2 when an NDIT list is given
		float DETDIT = -1;
		int DETNDIT = -1;
		int SEQNDITOBJECT = -1;
		int SEQNDITSKY = -1;
		int SEQCHOPNCYCLES = -1;
		int SEQNOFF = 1;
		int[] nditValues;
		float[] ditValues;
		float readoutTime = 0;
		int SEQTIME = -1;
		int offsetTime = 0;
		int offsetCycle = 2;
		
		public SofiISAACExpExecTime() {
			
			Parameter[] myParamList = getParamList();

			for (int i = 0; i < myParamList.length; i++) {
				if (myParamList[i].samePrefix("SEQ.NDIT.LIST")) {
					SEQNDITLIST = myParamList[i].getValue();
				}
				if (myParamList[i].samePrefix("SEQ.DIT.LIST")) {
					SEQDITLIST = myParamList[i].getValue();
				}
				if (myParamList[i].samePrefix("SEQ.NINT")) {
					SEQNINT = (new Integer(myParamList[i].getValue())).intValue();
				}
				if (myParamList[i].samePrefix("DET.DIT")) {
					DETDIT = (new Float(myParamList[i].getValue())).floatValue();
				}
				if (myParamList[i].samePrefix("SEQ.NEXPO")) {
					NEXPO = (new Integer(myParamList[i].getValue())).intValue();
				}
				if (myParamList[i].samePrefix("DET.NDIT")) {
					DETNDIT = (new Integer(myParamList[i].getValue())).intValue();
				}
				if (myParamList[i].samePrefix("SEQ.NDIT.SKY")) {
					SEQNDITSKY = (new Integer(myParamList[i].getValue())).intValue();
				}
				if (myParamList[i].samePrefix("SEQ.NDIT.OBJECT")) {
					SEQNDITOBJECT = (new Integer(myParamList[i].getValue())).intValue();
				}
				if (myParamList[i].samePrefix("SEQ.NABCYCLES")) {
					SEQNABCYCLES = (new Integer(myParamList[i].getValue())).intValue();
				}
				if (myParamList[i].samePrefix("SEQ.CHOP.NCYCLES")) {
					SEQCHOPNCYCLES = (new Integer(myParamList[i].getValue())).intValue();
				}
				if (myParamList[i].samePrefix("SEQ.FLATFIELD")) {
					SEQFLATFIELD = myParamList[i].getValue();
				}
				if (myParamList[i].samePrefix("SEQ.ARC")) {
					SEQARC = myParamList[i].getValue();
				}
				if (myParamList[i].samePrefix("SEQ.TIME")) {
					SEQTIME = (new Integer(myParamList[i].getValue())).intValue();
				}
				if (myParamList[i].samePrefix("SEQ.NOFF")) {
					SEQNOFF = (new Integer(myParamList[i].getValue())).intValue();
				}
			}

			// When an NDIT list is given with both counts, it overrides SEQ.NEXPO; NINT 2 and 3 AB
			// cycles give 12 exposures.
			if (SEQNDITLIST != null && SEQNINT != -1 && SEQNABCYCLES != -1) {
				NEXPO = SEQNINT * SEQNABCYCLES * 2;
			}

			// Lists are whitespace-separated numbers; a missing list becomes an empty array so the
			// lengths read later are 0.
			if (SEQDITLIST != null) {
				StringTokenizer st = new StringTokenizer(SEQDITLIST);
				ditValues = new float[st.countTokens()];
				int ii = 0;
				while (st.hasMoreTokens()) {
					ditValues[ii++] = (new Float((String)st.nextToken())).floatValue();
				}
			} else {
				ditValues = new float[0];
			}

			if (SEQNDITLIST != null) {
				StringTokenizer st = new StringTokenizer(SEQNDITLIST);
				nditValues = new int[st.countTokens()];
				int jj = 0;
				while (st.hasMoreTokens()) {
					nditValues[jj++] = (new Integer((String)st.nextToken())).intValue();
				}
			} else {
				nditValues = new int [0];
			}
			
			// Only ISAAC and NACO get a per-offset overhead; SOFI keeps 0.
			String ins = getInstrumentName();
			if (ins.equals("ISAAC"))
				offsetTime = ISAAC_OFFSET_TIME;
			if (ins.equals("NACO"))
				offsetTime = NACO_OFFSET_TIME;
			
			readoutTime = getReadoutTime();
		}

		/**
		* @param exposureTimeOnly when true the exposure time is returned,
		* otherwise the execution time
		*/
		private float getExpExecTimeInternal(boolean exposureTimeOnly) {

			float ret1 = 0;

			float ret2 = 0;

			int l1 = 0; // index for DIT
			int l2 = 0; // index for NDIT
			String ins = getInstrumentName();

			// Flat and arc flags add 240 s and 180 s when set to "T".
			if (SEQFLATFIELD != null && SEQFLATFIELD.equals("T")) {
				ret2 = 240; // Additional 4 Min for flats
			}

			if (SEQARC != null && SEQARC.equals("T")) {
				ret2 = ret2 + 180; // Additional 3 Min for arcs
			}

			// If either flag parameter exists at all, only the overhead is returned and exposure
			// is 0; FLATFIELD "T" with ARC "F" gives 240 s.
			if (SEQFLATFIELD != null || SEQARC != null) { // only the flat and arc overheads
				if (exposureTimeOnly) {
					return 0;           // no exptime for arcs
				}
				return ret2;
			}
			// DIT and NDIT lists are cycled independently. Example: DIT "10 20", NDIT "3", NEXPO 4
			// gives exposure 10*3+20*3+10*3+20*3 = 180 s; for ISAAC with readout 2.5 and offset 15
			// execution is 52.5+82.5+52.5+82.5 = 270 s. Without a DIT list every step uses
			// DET.DIT.
			if (SEQNDITLIST != null) {
				int ditlimit  = ditValues.length;
				int nditlimit = nditValues.length;
				int ex = NEXPO;
				// For NACO the loop runs once per offset, and NEXPO scales each step instead.
				if (ins.equals("NACO")) // for NACO the list is run through SEQNOFF times
					ex = SEQNOFF;

				float dit;
				int ndit;
				for (int i = 0; i < ex; i ++) {
					if (SEQDITLIST != null) {
						dit = ditValues[l1++];
					} else {
						dit = DETDIT;
					}
					if (l1 == ditlimit) {
						l1 = 0;
					}
					ndit = nditValues[l2++];
					if (l2 == nditlimit) {
						l2 = 0;
					}
					if (exposureTimeOnly) {
						ret1 = (ret1 + (dit * ndit));
					} else {
						if (ins.equals("ISAAC")) {
							ret2 = ret2 + ((dit + readoutTime) * ndit) + (offsetTime);
						} else {
						   if (ins.equals("NACO")) {
						   		ret2 = ret2 + ((dit + readoutTime) * ndit * NEXPO);
   						   } else {						
								ret2 = ret2 + ((dit + readoutTime) * ndit);
							}
						}
					}
				}
			}
			// NACO exposure is scaled by NEXPO here, and NACO execution adds one offset overhead
			// per SEQNOFF; if neither sum is positive the single DIT/NDIT rules below apply.
			if (exposureTimeOnly && ret1 > 0) {
				if (ins.equals("NACO")) 
					return (ret1 * NEXPO);
				return ret1;
			} else if (ret2 > 0) {
				if (ins.equals("NACO")) { 				
					stdlog_.debug("here i am: FINAL list exec" + ret2);
					stdlog_.debug("here i am: list offsetTime" + offsetTime);				
					stdlog_.debug("here i am: list SEQNOFF" + SEQNOFF);
					return ret2 + (offsetTime * SEQNOFF);
				}
				return ret2;
			} else if (DETNDIT != -1 && ins.equals("SOFI")) {
				if (DETDIT == -1) {
					DETDIT = 1;
				}
				if (exposureTimeOnly) {
					return (NEXPO * DETDIT * (DETNDIT + 1)); // DETNDIT + 1 for SOFI
				}
				return (NEXPO * (DETDIT + readoutTime) * (DETNDIT + 1)); // DETNDIT + 1 for SOFI
			} else if (DETNDIT != -1 && ins.equals("ISAAC")) {
				if (DETDIT == -1) {
					DETDIT = 1;
				}
				if (exposureTimeOnly) {
					return (NEXPO * DETDIT * DETNDIT);
				}
			    return ((DETDIT + readoutTime) * DETNDIT * NEXPO) + (NEXPO * offsetTime);
			} else if (DETNDIT != -1 && ins.equals("NACO")) {
				if (DETDIT == -1) {
					DETDIT = 1;
				}
				if (exposureTimeOnly) {
					return (NEXPO * DETDIT * DETNDIT * SEQNOFF);
				} 
				return ((DETDIT + readoutTime) * DETNDIT * NEXPO * SEQNOFF) + (SEQNOFF * offsetTime);
			} else {
				return 0;
			}
		}

		/**
		 * SEQ.TIME is in minutes: ISAAC imaging scales by 1.4, so 10 gives 840 s, and spectroscopy
		 * by 1.3, giving 780 s; NACO uses 78 + 20 = 98 s per unit, so 10 gives 980 s.
		 */
		public float getExecTime() {

			float offset = 0;
			String ins = getInstrumentName();
			if (ins.equals("ISAAC") && SEQTIME != -1) {
				if (getTemplateName().indexOf("_img_") != -1) {
					offset = 1.4f;
				} else {
					offset = 1.3f;
				}
				return (SEQTIME * 60 * offset);
			} else if (ins.equals("NACO") && SEQTIME != -1) {
				return (SEQTIME * (78.0f + offsetTime));
			}


			// Missing cycle and sky counts default to 1 in the fields. SOFI ignores readout and
			// adds 8 DITs per cycle: DIT 10, object 3, sky 3, 2 cycles gives 10*14*2 = 280 s.
			// ISAAC adds one offset per cycle plus two.
			if (SEQNDITOBJECT != -1) {
				if (SEQNABCYCLES == -1) {
					SEQNABCYCLES = 1;
				}
				if (SEQNDITSKY == -1) {
					SEQNDITSKY = 1;
				}
				if (ins.equals("SOFI")) {
					return (DETDIT * (SEQNDITOBJECT + SEQNDITSKY + 8) * SEQNABCYCLES);
				} else if (ins.equals("NACO")) {
				
					if (templateName_.equals("NACO_coro_obs_Stare"))
						return (((DETDIT + readoutTime) * ((SEQNDITOBJECT * NEXPO) + (SEQNDITSKY * SEQNOFF)) + (offsetTime * offsetCycle))  * SEQNABCYCLES);

					return (((DETDIT + readoutTime) * (SEQNDITOBJECT + SEQNDITSKY) * NEXPO + (offsetTime * offsetCycle)) * SEQNABCYCLES);
				}
				return ((DETDIT + readoutTime) * (SEQNDITOBJECT + SEQNDITSKY) * SEQNABCYCLES + ((SEQNABCYCLES + 2) * offsetTime));
			} else if (SEQCHOPNCYCLES != -1) {
				if (SEQNABCYCLES == -1) {
					SEQNABCYCLES = 1;
				}
				// Each chop cycle counts 5 s plus 8 s per nod position; 10 chop cycles and 1 AB
				// cycle give 2*(50+8) = 116 s.
				return (2 * SEQNABCYCLES * (SEQCHOPNCYCLES * 5 + 8));
			}
			//
			// 2 * SEQNABCYCLES ::: Cyclecount 2 for ABBA-Cycle
			else if (SEQNABCYCLES != -1 && DETNDIT != -1) {
				// Missing NINT and DIT default to 1; SOFI ignores readout: 2 cycles, NINT 1, DIT
				// 10, NDIT 6 gives 2*2*(60+8) = 272 s.
				if (SEQNINT == -1) {
					SEQNINT = 1;
				}
				if (DETDIT == -1) {
					DETDIT = 1;
				}

				if (ins.equals("NACO")) { 				
				
					return (((DETDIT + readoutTime) * DETNDIT * NEXPO * 2 * SEQNABCYCLES) + (2 * SEQNABCYCLES * offsetTime));
				} else if (ins.equals("SOFI")) {
					return (2 * SEQNABCYCLES * (SEQNINT * DETDIT * DETNDIT + 1 * 8));
				}
				return (((DETDIT + readoutTime) * DETNDIT * SEQNINT * 2 * SEQNABCYCLES) + ((SEQNABCYCLES + 2) * offsetTime));
			}
			// Otherwise the list, flat/arc or plain DIT/NDIT rules decide.
			return this.getExpExecTimeInternal(false);
		}

		public float getExpTime() {
			
			String ins = getInstrumentName();
			// Mirrors getExecTime without readout and offset overheads, so SEQ.TIME 10 gives 600 s
			// of exposure.
			if ((ins.equals("ISAAC") || ins.equals("NACO")) && SEQTIME != -1) {
				return (SEQTIME * 60);
			} 
			else if (SEQNDITOBJECT != -1) {
				if (SEQNABCYCLES == -1) {
					SEQNABCYCLES = 1;
				}
				if (SEQNDITSKY == -1) {
					SEQNDITSKY = 1;
				}
				if (ins.equals("NACO")) {		
					if (templateName_.equals("NACO_coro_obs_Stare"))
						return (DETDIT * ((SEQNDITOBJECT * NEXPO) + (SEQNDITSKY * SEQNOFF)) * SEQNABCYCLES);
					else	
						return (DETDIT * (SEQNDITOBJECT + SEQNDITSKY) * NEXPO * SEQNABCYCLES);
				}
				else
					return (DETDIT * (SEQNDITOBJECT + SEQNDITSKY) * SEQNABCYCLES);
			} else if (SEQCHOPNCYCLES != -1) {
				if (SEQNABCYCLES == -1) {
					SEQNABCYCLES = 1;
				}
				// 10 chop cycles and 1 AB cycle give 2*1*50 = 100 s of exposure.
				return (2 * SEQNABCYCLES * (SEQCHOPNCYCLES * 5));
			} else if (SEQNABCYCLES != -1) {
				if (SEQNINT == -1) {
					SEQNINT = 1;
				}
				if (DETDIT == -1) {
					DETDIT = 1;
				}
				if (DETNDIT == -1) {
					DETNDIT = 1;
				}
				if (ins.equals("NACO"))
					return (2 * SEQNABCYCLES * (NEXPO * DETDIT * DETNDIT));
				else
					return (2 * SEQNABCYCLES * (SEQNINT * DETDIT * DETNDIT));
			} else {
				stdlog_.debug("calling exptime with true");
				// Falls back to the list and single DIT/NDIT rules in exposure mode.
				return this.getExpExecTimeInternal(true);
			}
		}

   	}
   	


}
