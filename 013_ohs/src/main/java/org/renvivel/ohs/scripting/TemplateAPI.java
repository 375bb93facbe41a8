package org.renvivel.ohs.scripting;

/**
 * Script view of a template. Parameters can be read by name or by index and set by name.
 */
public interface TemplateAPI {
    /**
     * Gets the name of the template.
     */
    public String getName();
    
    /**
     * Gets the ID of the template.
     */
    public String getId();
    /**
     * Gets the value of the supplied parameter.
     */
    public String getParameterValue(String key);
    /**
     * Gets the number of parameters.
     */
    public int getNumberOfParameters();
    /**
     * Gets the value of the supplied parameter.
     */
    public String getParameterValueAt(int index);
    /**
     * Gets the name of the supplied parameter (given its index)
     */
    public String getParameterNameAt(int index);
    
    /**
     * Gets the Type of the current template.
     */
    public String getTemplateType();
    
    /**
     * Sets the parameter value for the given parameter
     */
    public void setParameterValue(String key, String newValue);
    
    /**
     * Returns the acquisition time of this template
     * @return the acquisition time
     */
    public int getAcquisitionTime();
}
