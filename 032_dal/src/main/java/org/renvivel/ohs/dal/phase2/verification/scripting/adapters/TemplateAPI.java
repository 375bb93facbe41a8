package org.renvivel.ohs.dal.phase2.verification.scripting.adapters;

/**
 * Template as presented to the script environment
 *  
 */
public interface TemplateAPI {
    String getName();

    String getId();

    /**
     * Looks a parameter up by its name.
     */
    String getParameterValue(String key);

    int getNumberOfParameters();

    /**
     * Index order follows the template's parameter collection, matching getParameterNameAt.
     */
    String getParameterValueAt(int index);

    String getParameterNameAt(int index);

    /**
     * One of "test", "calib", "science" or "acquisition".
     */
    String getTemplateType();

    /**
     * Set the value of the given template parameter.
     * 
     * @param paramName
     * @param paramValue
     */
    void setParameterValue(String paramName, String paramValue);

    /**
     * Get the acquisition OB component execution time for this Template (instance).
     * 
     * @return acquisition time.
     */
    int getAcquisitionTime();
}
