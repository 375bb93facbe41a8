/*
 * Exposes a TemplateSignature to scripts. Name, type, times and parameters come straight from the
 * signature, and parameter lookups return an empty string when no name matches or an index is out
 * of range. The template has no id of its own, so getId reports the index given to the constructor
 * or to setIdx.
 */
package org.renvivel.ohs.scripting;

import org.renvivel.ohs.instruments.Parameter;
import org.renvivel.ohs.instruments.TemplateSignature;

public class TemplateAdaptor implements TemplateAPI {

    private TemplateSignature tmpl_;
    private int idx_;

    /** Handle to TemplateSignature is acquired in constructor signature. */
    public TemplateAdaptor(TemplateSignature tmpl, int idx) {
	tmpl_ = tmpl;
	setIdx(idx);
    }

    /** 
      * Alternate constructor for basic read operations.
      * Will not support ids.
      */
    public TemplateAdaptor(TemplateSignature tmpl) {
	tmpl_ = tmpl;
	// -1 marks a template built without an index, and getId then returns "-1".
	idx_ = -1;
    }
    
    public void setIdx(int idx) { idx_ = idx; }

    public int getIdx() { return idx_; }
    
    public String getName() {
	return ScriptingUtilities.nullToEmptyString(tmpl_.getTemplateName());
    }

    /**
     * Return the string representation of the template's "id".
     * There is no id, there is index only.
     */
    public String getId() {
	return String.valueOf(getIdx());
    }

    public String getParameterValue(String parameterName) {
	String retVal = new String();
	// The list is fetched on every call, so results follow the signature's current parameters.
	Parameter pList[] = tmpl_.getParamList();
	for (int i = 0; i < pList.length; i++) {
	    // Matching is exact and case-sensitive; the first match wins, and an unmatched name leaves
	    // the empty string.
	    if (pList[i].getParameterName().equals(parameterName)) {
		retVal = pList[i].getValue();
		break;
	    }
	}
	
	return retVal;
    }

    public int getNumberOfParameters() {
	return tmpl_.getParamList().length;
    }

    public String getParameterValueAt(int index) {
	String retVal = new String();
	Parameter pList[] = tmpl_.getParamList();
	// Out-of-range indexes such as -1 or the list length yield "" instead of throwing.
	if (index >= 0 && index < pList.length) {
	    retVal = pList[index].getValue();
	}
	
	return retVal;
    }

    public String getParameterNameAt(int index) {
	String retVal = new String();
	Parameter pList[] = tmpl_.getParamList();
	// The same bounds rule as getParameterValueAt applies to names.
	if (index >= 0 && index < pList.length) {
	    retVal = pList[index].getParameterName();
	}
	
	return retVal;
    }

    public String getTemplateType() {
	return tmpl_.getTemplateType();
    }
    
    public int getAcquisitionTime() {
	return tmpl_.getAcquisitionTime();
    }
     
    public float getExpTime() {
	return tmpl_.getExpTime();
    }
    
    public float getExecTime() {
	return tmpl_.getExecTime();
    }
}
