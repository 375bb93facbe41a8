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
 * The name of the instrument, the template name and the ipversion originally attached to the
 * signature are retained.
 *
 * Associated with each TemplateSignature is a Parameter list, and a TemplateSignatureMetaData
 * plist
 *              This is the list of dynamical information (the parameter values).
 *
 * TemplateSignatureMetaData
 *              This holds the static information about the template and its parameters.
 * It is transient, so it has to be set again after the persistent form of the object is reestablished.
 */
public class TemplateSignature implements Cloneable, Serializable {

    /**
     * standard logger
     */
    private static Logger stdlog_ = Logger.getLogger(TemplateSignature.class);

    /**
     * to indicate what version of the class this one is
     */    
    static final long serialVersionUID = -4378250031958131854L;


    private static final String rcsid = "$Id: TemplateSignature.java,v 1.87 2005/02/07 09:05:50 jdoe Exp $";

public Parameter[] getParamList()
{    
    return plist;
}


/**
 * instrument Name associated with TemplateSignature
 */
private String instrumentName_;

/**
 * ipversion  for the Instrument associated with TemplateSignature
 */
private float ipversion_ = -1;

/**
 *  templatename
 */
private String templateName_;

/**
 * lastModified of TemplateSignatureMetaData
 */
private long lastModified_;

/**
 *  parameter value maximum length
 */
public static final int PARAM_VALUE_MAXLEN = 2000;

/**
 * plist the list of parameters of this signature.
 * This is the list of dynamical information.
 */
private Parameter[] plist;

/**
 * subset of plist, in which all the parameters not displayed are omitted.
 */
private transient Parameter[] dispParam;



/**
 * metadata kept in older serialised forms; when present after deserialisation,
 * its instrument name, template name and modification time are copied and it is dropped.
 */
private TemplateSignatureMetaData tsMetaData_;




/**
 * newMetaData is the static template signature information.
 *
 * It is transient and has to be set again after the persistent form of the object is reestablished.
 */
private transient TemplateSignatureMetaData newMetaData_;


/**
 * Builds the parameter list from the given TemplateSignatureMetaData.
 * @param metaData the static template signature information
 * @param ipversion_  version Number
 */
public TemplateSignature (TemplateSignatureMetaData metaData, float ipversion_ ) {
    // init reads newMetaData_, so it must be assigned first.
    this.newMetaData_ = metaData;
    this.ipversion_ = ipversion_;
    this.init ( );
}



/**
 *
 * @param copyObj  TemplateSignature
 */
public TemplateSignature (TemplateSignature copyObj) {
    // newMetaData_ is transient, so copyObj needs its metadata set again after deserialisation.
    // The parameter list is rebuilt from that metadata, not copied.
    this(copyObj.getMetaData(),copyObj.getVersion());
    Parameter[] tmpPlist = copyObj.getParamList();

    //copy values
    for(int i = 0;i < this.plist.length;i++){

        this.plist[i].setValue(tmpPlist[i].getValue());

    }

}


/**
 * creates the list with parameters from the static metaData
 *
 */
private void init( ){
    ParamMetaData[] paramList = newMetaData_.getParamList( );
    // Without a parameter list, plist and dispParam are empty.
    if ( paramList != null ) {
        initParamList(paramList);
    } else {
        initParamList(new ParamMetaData[0]);
    }

    instrumentName_ = newMetaData_.getInstrumentName();
    templateName_ = newMetaData_.getTemplateName();
    lastModified_ = newMetaData_.getLastModified();
}

public boolean getWarningStatus() {
    return newMetaData_.getWarningStatus(); // get info from TemplateSignatureMetaData
}


/**
 * create a list of Parameter objects from the information in paramList.
 *
 * @param paramList static information about the parameters
 */
private void initParamList(ParamMetaData[] paramList) {
    Parameter   p = null;
    Vector v = new Vector();
    int i = 0;
    stdlog_.debug("CLASS TemplateSignature - initParamList:");
    // Each iteration appends one entry; a NullPointerException from CreateParam.Create is logged
    // and rethrown. This keeps plist index-aligned with the metadata list that
    // recreateParamMetaData relies on.
    for( i = 0;i < paramList.length; i++){
        try {
            p = CreateParam.Create(paramList[i]);
        }catch(NullPointerException e){
            stdlog_.error(e);
            throw e;
        }
        v.addElement(p);
    }
    stdlog_.debug("CLASS TemplateSignature - initParamList: loop: i ="+i);
    plist = new Parameter[v.size()];
    v.copyInto(plist);
    createDisplayParamList();


}

public void setMetaData(TemplateSignatureMetaData newMetaData) {
    this.newMetaData_ = newMetaData;
}

/**
 * Recreate parammetaData for  parameter list, using data from newMetaData_
 */
public void recreateParamMetaData( ) {

    // Needs newMetaData_ set and its parameters in plist order, with at least as many entries.
    ParamMetaData[] paramList = newMetaData_.getParamList( );
    for(int i =0;i<plist.length;i++){
        plist[i].setMetaData(paramList[i]);
    }

}

public TemplateSignatureMetaData getMetaData() {
    return newMetaData_;
}

/**
 * Reads the default fields; if old metadata is present, its names and modification time
 * are copied and the metadata itself is dropped.
 * @param ois
 * @throws java.io.IOException
 * @throws java.lang.ClassNotFoundException
 */
private void readObject(ObjectInputStream ois) throws ClassNotFoundException, IOException {
    // Must run first, since it fills tsMetaData_ from older streams. Clearing it keeps it out of
    // later writes. dispParam and newMetaData_ come back null; the caller must call setMetaData
    // and rebuild the display list.
    ois.defaultReadObject();

    if (tsMetaData_ != null) {
        instrumentName_ = tsMetaData_.getInstrumentName();
        templateName_ = tsMetaData_.getTemplateName();
        lastModified_ = tsMetaData_.getLastModified();
        tsMetaData_ = null;
    }

}

private void writeObject(ObjectOutputStream oos) throws ClassNotFoundException, IOException {
    oos.defaultWriteObject();
}

public Parameter[] getDisplayParamList() {
    return dispParam;
}

/**
 * Keeps plist order. It must rerun whenever plist changes, since dispParam is a separate array.
 */
public void createDisplayParamList(){
    Vector v = new Vector();
    int i = 0;
    for( i = 0;i < plist.length; i++){
        if(plist[i].isDisplay()){
            v.addElement(plist[i]);    // display
        }
    }
    dispParam = new Parameter[v.size()];
    v.copyInto(dispParam);
}

public void setParamList(Parameter[] aList) {
    // The array is new, but the Parameter objects are shared with the caller.
    plist = new Parameter[aList.length];
    for(int i = 0;i < aList.length;i++){
        plist[i] = aList[i];
    }
    createDisplayParamList();
}



public String[] getLabels() {

    String[] labels = new String[dispParam.length];

    for (int i = 0; i < dispParam.length; i++) {
        labels[i] = dispParam[i].getLabel();
    }

    return labels;

}

public String getTemplateName() {
    return templateName_;
}

public long getLastModified() {
    return lastModified_;
}

/**
 *
 * @return TemplateDescription from TemplateSignatureMetaData
 */
public String getTemplateDesc() {
    return newMetaData_.getTemplateDesc(); // get info from TemplateSignatureMetaData
}

/**
 *
 * @return TemplateType from TemplateSignatureMetaData
 */
public String getTemplateType() {
    return newMetaData_.getTemplateType(); // get info from TemplateSignatureMetaData
}


/**
 *
 * @return string with list of resources from TemplateSignatureMetaData
 */
public String getResources() {
    return newMetaData_.getResources(); // get info from TemplateSignatureMetaData
}

/**
 * protoype for estimation of acquisition time
 * @return 0 for non acq frames, duration, in seconds, from TemplateSignatureMetaData
 */
public int getAcquisitionTime() {
    int retValue = 0;
    if(this.getTemplateType().equals("acquisition")){
        retValue =  newMetaData_.getExecTime(); // get info from TemplateSignatureMetaData
    }
    return retValue ;
}


/**
 *
 * @return Mode field from TemplateSignatureMetaData
 */
public String getMode() {
    return newMetaData_.getMode(); // get info from TemplateSignatureMetaData
}


public String getInstrumentName() {
    return instrumentName_;
}
public float getVersion(){
    return ipversion_;
}

public void setVersion(float agiven){
     this.ipversion_ = agiven;
}

/**
 * get the Instrument object associated with this TemplateSignature object
 * @return the Instrument object, with right attributes (name, ipversion )
 */
public Instrument getInstrument() {
    return InstrumentList.getInstance().getInstrument(this.getInstrumentName(),this.getVersion());
}

public boolean checkVersion(TemplateSignature ts){

    if(ts.getVersion()== this.getVersion()){
        return true;
    }else{
        return false;
    }
}


/**
 *
 * @param parameterLabel the name of the parameter
 * @param paramValue the value to set
 */
public void setParameterValue(String parameterLabel, String paramValue) {
    // Every parameter with this name is set, not only the first.
    for (int i = 0; i < plist.length; i++) {
	if (plist[i].getParameterName().equals(parameterLabel)) {
            plist[i].setValue(paramValue);
        }
    }

}



/**
 * verify that the parameter values are correct
 *
 * @return the list of parameters that failed verification
 */
public String[] verify() {
    Vector incorrectParams = new Vector();

    // Only displayed parameters without a hidden keyword are checked. An empty array means all
    // passed.
    for (int i = 0; i < dispParam.length; i++) {
        if (!dispParam[i].hasHiddenKeyword()){

            boolean ok = dispParam[i].verify();

            if (!ok) {
                incorrectParams.addElement(dispParam[i].getLabel());
            }
        }
    }

    String[] labels = new String[incorrectParams.size()];
    incorrectParams.copyInto(labels);

    return labels;

}

public String toReportString() {

    final int LABEL_WIDTH = 22;
    final int VALUE_WIDTH = 20;

    StringBuffer sb = new StringBuffer();

    sb.append(getTemplateName() + ":" + "\n");

    for (int i = 0; i < dispParam.length; i++) {
        String label = dispParam[i].getLabel();
        String value = dispParam[i].getDisplayValue();

        // Cells have a fixed width. A 30-character label becomes its first 20 characters plus
        // "..", still 22 wide. Values work the same way at 20 (18 plus "..").
        if (label.length() <= LABEL_WIDTH) {
            sb.append(TextUtils.padString(label, LABEL_WIDTH));
        } else {
            sb.append(label.substring(0, (LABEL_WIDTH - 2)) + "..");
        }

        sb.append(" ");
        if (value.length() <= VALUE_WIDTH) {
            sb.append(TextUtils.padString(value, VALUE_WIDTH));
        } else {
            sb.append(value.substring(0, (VALUE_WIDTH - 2)) + "..");
        }

        // two parameters per line
        if ((i > 0) && ((i % 2) != 0)) {
            sb.append("\n");
        } else {
            sb.append(" ");
        }
    }

    sb.append("\n");

    return sb.toString();

}

public String getParameterValue(String keyword){
    return getParameterValue(keyword,true);
}


public String toString() {
    StringBuffer obuf = new StringBuffer();
    for (int i = 0; i < plist.length; i++) {
        obuf.append(plist[i].toString());
    }
    return obuf.toString();
}

/**
 * returns the parameter value associated with the given  keyword
 * @param  aKeyword e.g. "DET READ NUM"
 * @param  tryAgain whether to fall back to the identifier list of the TemplateSignatureMetaData
 * @return paramvalue, or an empty string if none was found
 *
 */
public String getParameterValue( String aKeyword, boolean tryAgain) {

    // The first parameter with a matching name wins. The identifier list is searched only when no
    // parameter matches or the match's value is null, and there the last match wins. Null becomes
    // "", so "" also means not found.
    String paramValue = null;

    Parameter[] params = getParamList();
    for (int i = 0; i < params.length; i++) {
        if(params[i].getParameterName().equals(aKeyword)){
            paramValue = params[i].getValue();
            break;
        }
    }

    
    if ((paramValue == null) && (newMetaData_ != null)&& tryAgain) {
        PafData[] pdata = newMetaData_.getIdentifierList(); 
        if (pdata != null) {
            for (int i = 0; i < pdata.length; i++) {
                if (pdata[i].getIdentifier().equals(aKeyword)) {
                    paramValue = pdata[i].getValue();
                } 
            }
        } 
    }

    if (paramValue == null ) {
        paramValue="" ;
    }

    return paramValue;
}

/**
 * return true if the template names match and every displayed parameter
 * has the same value in the other template signature
 */

public boolean equals(TemplateSignature other){

    // This overloads rather than overrides Object.equals, so equals(Object) and hashing
    // collections never call it. The check is one-sided: only this object's displayed parameters
    // are looked up in other.
    if(this.templateName_.compareTo(other.getTemplateName())!=0)
        return false;

    Parameter[] param1 = this.getDisplayParamList();
    other.getDisplayParamList();
    boolean ret = true;
    for(int i = 0;i < param1.length;i++){
        Parameter p1 = param1[i];

        String pvalue = other.getParameterValue(p1.getParameterName());

        // A parameter that other lacks, or holds with an empty value, makes the signatures
        // unequal.
        if(pvalue.compareTo("")==0)
            return false;
        if(p1.getValue().compareTo(pvalue)!=0){
            return false;
        }
    }
    return ret;


}

}
