/*
 * Wraps a TemplateSignature so scripts can read its name, type, acquisition time and parameters,
 * either by name or by position, and can set a parameter's value by name. Lookups that miss return
 * an empty string instead of failing.
 */
package org.renvivel.ohs.scripting;

import org.renvivel.ohs.instruments.Parameter;
import org.renvivel.ohs.instruments.TemplateSignature;

/**
 * A class allowing the wrapping of a TemplateSignature as a TemplateAPI.
 */
public class TemplateAdaptor implements TemplateAPI {
    private TemplateSignature tmpl_ = null;
    /**
     * Stays -1 when the one-argument constructor is used, so getId then returns "-1".
     */
    private int idx_ = -1;
    
    public TemplateAdaptor(TemplateSignature template, int id) {
        tmpl_ = template;
        setIdx(id);
    }
    
    public TemplateAdaptor(TemplateSignature template) {
        tmpl_ = template;
    }
    
    public void setIdx(int id) {
        idx_ = id;
    }
    
    public int getIdx() {
        return idx_;
    }
    
    public String getName() {
        return ScriptingUtilities.nullToEmptyString(tmpl_.getTemplateName());
    }
    
    public String getId() {
        return "" + getIdx();
    }
    
    /**
     * Returns the value of the first parameter whose name equals key exactly, which is
     * case-sensitive; with no match it returns an empty string.
     */
    public String getParameterValue(String key) {
        String rc = new String();
        Parameter[] params = tmpl_.getParamList();
        for(int i = 0; i < params.length; i++) {
            if(params[i].getParameterName().equals(key)) {
                rc = params[i].getValue();
                break;                
            }
        }
        return rc;
    }
    
    /**
     * Searches the display parameter list, not the list read by getParameterValue, and sets only
     * the first match; an unknown key changes nothing and reports nothing.
     */
    public void setParameterValue(String key, String value) {
        Parameter[] params = tmpl_.getDisplayParamList();
        for(int i = 0; i < params.length; i++) {
            if(params[i].getParameterName().equals(key)) {
                params[i].setValue(value);
                break;                
            }
        }        
    }
    
    public int getNumberOfParameters() {
        return tmpl_.getParamList().length;
    }
    
    /**
     * An index below 0 or at least the list length yields an empty string instead of an exception;
     * with 3 parameters, index 3 returns "".
     */
    public String getParameterValueAt(int index) {
        String rc = new String();
        Parameter[] params = tmpl_.getParamList();
        if(index >= 0 && index < params.length) {
            rc = params[index].getValue();
        }
        return rc;
    }
    
    public String getParameterNameAt(int index) {
        String rc = new String();
        Parameter[] params = tmpl_.getParamList();
        if(index >= 0 && index < params.length) {
            rc = params[index].getParameterName();
        }
        return rc;
    } 
    
    public String getTemplateType() {
        return tmpl_.getTemplateType();
    } 
    
    public int getAcquisitionTime() {
        return tmpl_.getAcquisitionTime();
    }    
}
