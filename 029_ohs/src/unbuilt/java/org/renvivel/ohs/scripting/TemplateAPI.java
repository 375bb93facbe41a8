package org.renvivel.ohs.scripting;

/**
 * Interface which defines the methods which will be available to
 * "scripted" objects.
 * <p>
 */
public interface TemplateAPI {
  
  /**
   * @return String containing the template's name or empty string
   */
  public String getName();
  
  /**
   * @return String containing the SetEntry's ID or empty string
   */
  public String getId();
  
  /**
   * @param paramName name of parameter to retrieve value for
   * @return String containing the value for the given name
   */
  public String getParameterValue(String paramName);
  
  /**
   * @return number of parameters in this template
   */
  public int getNumberOfParameters();
  
  /**
   * @param index number of parameter to retrieve value for
   * @return String containing the value stored at the given index
   */
  public String getParameterValueAt(int index);
  
  /**
   * @param index number of parameter to retrieve name for
   * @return String containing the name stored at the given index
   */
  public String getParameterNameAt(int index);
  
  /**
   * Returns the Template Type stored for this entry
   * @return String containing the Template Type for this entry
   */
  public String getTemplateType();
  
  /**
   * Returns the acquisitionTime stored for this template
   * @return the acquisitionTime stored for this entry
   */
  public int getAcquisitionTime();
  
  /**
   * Returns the exposureTime stored for this template
   * @return the exposureTime stored for this entry
   */
  public float getExpTime();
  
  /**
   * Returns the overall execution time stored for this template
   * @return the execution time stored for this entry
   */
  public float getExecTime();
  
}
