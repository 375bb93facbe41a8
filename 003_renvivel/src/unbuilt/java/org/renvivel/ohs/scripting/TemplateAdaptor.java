package org.renvivel.ohs.scripting;

import org.renvivel.ohs.instruments.Parameter;
import org.renvivel.ohs.instruments.TemplateSignature;

/**
 * Adaptor exposing a template signature to scripts.
 *
 */
public class TemplateAdaptor implements TemplateAPI {

    /** Template signature that is represented by this
     * Adaptor object */
    private TemplateSignature tmpl_ = null;

    /** Position of the template within its observation block,
     * -1 if not set */
    private int idx_ = -1;

    /**
     * This is the basic Constructor: a TemplateAdaptor has to have a valid
     * TemplateSignature and also an index value - idx_.
     * For templates without an index look at the other constructor which
     * doesnt have the idx as a parameter
     *
     * @param template which has all the information for scripting
     * @param id index of the template
     * @see TemplateAdaptor(TemplateSignature)
     */
    public TemplateAdaptor(TemplateSignature template, int id) {
        tmpl_ = template;
        // Goes through setIdx so both constructors share the same index assignment.
        setIdx(id);
    }

    /**
     * Constructor for templates whose index is not important;
     * the index is left at -1
     *
     * @param template which has all the start information
     * @see TemplateAdaptor(TemplateSignature,int )
     */
    public TemplateAdaptor(TemplateSignature template) {
        // The index stays at -1, so getId returns "-1" for such templates.
        tmpl_ = template;
    }

    //
    // public methods
    //

    /**
     * Set the idx of this template. The value is used
     * to diferentiate between different template signatures
     * of the same observation block.
     *
     * @param id set the index
     */
    public void setIdx(int id) {
        idx_ = id;
    }

    /**
     * Get the template index.
     * The value is used
     * to diferentiate between different template signatures
     * of the same observation block.
     *
     * @return index
     */
    public int getIdx() {
        return idx_;
    }

    /**
     * retrieve the name of the template
     *
     * @return name of template or empty string
     */
    public String getName() {
        return ScriptingUtilities.nullToEmptyString(tmpl_.getTemplateName());
    }

    /**
     * retrieve the id = index of the template
     *
     * @return Id of template = idx
     * @see #getIdx()
     */
    public String getId() {
        // The id is the position within the block (0 for acquisition), not a database id.
        return "" + getIdx();
    }

    /**
     *  Return the value of the parameter from the complete paramList
     *
     *  @param key Param name
     *  @see TemplateSignature#getParamList()
     *  @return value of required param, or empty string if not found
     */
    public String getParameterValue(String key) {
        // Starts as an empty string so a missing key returns "" rather than null.
        String rc = new String();
        Parameter[] params = tmpl_.getParamList();
        for (int i = 0; i < params.length; i++) {
            // Only the first parameter with a matching name is used; matching is case sensitive.
            if (params[i].getParameterName().equals(key)) {
                rc = params[i].getValue();
                break;
            }
        }
        return rc;
    }

    /**
     * Set value of a parameter in the displayParamList; the parameter
     * value is given as a String
     *
     * @param key Parame name
     * @param value String value of the parameter
     * @see TemplateSignature#getDisplayParamList()
     */
    public void setParameterValue(String key, String value) {
        // Writes go to the display list while reads use the full list, so a value set here is seen
        // by getParameterValue only if both lists share the same parameter objects.
        Parameter[] params = tmpl_.getDisplayParamList();
        for (int i = 0; i < params.length; i++) {
            if (params[i].getParameterName().equals(key)) {
                params[i].setValue(value);
                // Unknown keys are silently ignored.
                break;
            }
        }
    }

    /**
     * Retrieve the number of parameter
     * @return number of parameters
     * @see TemplateSignature#getParamList()
     */
    public int getNumberOfParameters() {
        return tmpl_.getParamList().length;
    }

    /**
     *  Return the value of the parameter from the complete paramList
     *
     *  @param index Param index
     *  @see TemplateSignature#getParamList()
     *  @return value of required param
     */
    public String getParameterValueAt(int index) {
        String rc = new String();
        Parameter[] params = tmpl_.getParamList();
        // Out-of-range indices give an empty string rather than an exception.
        if (index >= 0 && index < params.length) {
            rc = params[index].getValue();
        }
        return rc;
    }

    /**
     *  Return the name of the parameter from the paramList
     *
     *  @param index Param index
     *  @see TemplateSignature#getParamList()
     *  @return name of required param
     */
    public String getParameterNameAt(int index) {
        String rc = new String();
        Parameter[] params = tmpl_.getParamList();
        if (index >= 0 && index < params.length) {
            rc = params[index].getParameterName();
        }
        return rc;

    }

    /**
     * Retrieve the type (acquisition etc) of the template
     * @return type of template
     * @see TemplateSignature#getTemplateType()
     */
    public String getTemplateType() {
        return tmpl_.getTemplateType();
    }

    /**
     * Retrieve the expected acquisition time of the template
     *
     * @return acquisition time
     */
    public int getAcquisitionTime() {
        return tmpl_.getAcquisitionTime();
    }

}
