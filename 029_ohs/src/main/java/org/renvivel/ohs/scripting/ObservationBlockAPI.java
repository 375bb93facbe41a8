/*
 * Defines the read and write view of an observation or calibration block that scripts use,
 * covering templates, target, constraints, time intervals and timing values.
 */
package org.renvivel.ohs.scripting;

public interface ObservationBlockAPI {
  
  public int getNumberOfODTemplates();

  public int getNumberOfFindingCharts();

  /**
   * In ObservationBlockAdaptor, index 0 is the acquisition template and indices from 1 count the
   * OD template signatures.
   */
  public TemplateAPI getTemplateAt(int index);

  public String getName();

  public String getId();

  public String getRunID();

  public String getRunMode(); 

  public String getInstrumentName();

  public String getTargetName();

  public int getTargetRa();

  public int getTargetDec(); 

  public String getType();
  
  public TargetAPI getTarget();

  public ConstraintSetAPI getConstraintSet();

  public TimeIntervalSetAPI getTimeIntervals();

  public TemplateAPI getAcquisitionTemplate();

  public int getExposureTime();

  public int getExecutionTime();

  public void setExecutionTime(int seconds);

  public void setExposureTime(int seconds); 
}
