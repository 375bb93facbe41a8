package org.renvivel.ohs.utilities;

import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.ObservationBlock;

/**
 * Static helper for calculating an OB's or CB's total execution time
 * and storing it on the block.
 */
public class XTime
{
  private static ObservationBlock currentOB_;
  private static CalibrationBlock currentCB_;
  
  public static void getCalculateXtime(ObservationBlock ob) 
  {
    // The block is kept in a static field, so concurrent calls share it.
    currentOB_ = ob;
    calculateExecutionTime();
  }
  
  public static void getCalculateXtime(CalibrationBlock cb) 
  {
    currentCB_ = cb;
    calculateCBExecutionTime();
  }  
  
  private static void calculateExecutionTime()
  {
    int xTime = 0;
    try 
    {
      if(currentOB_ == null)
      {
        return;
      }     
      // The cast drops fractional seconds, so a value of 86399.9 is kept as 86399.
      int executionTime = (int)currentOB_.getExecTime();
      xTime = executionTime;
      // values outside a single day are flagged with a negative time
      if(xTime < 0 || xTime > 86399 )
      {
        xTime = -86399;
      }
      currentOB_.setExecutionTime(xTime);    
      System.out.println("utilities.XTime.calculateExecutionTime = "+xTime);
    } 
    catch(Exception ex) 
    {
      // xTime is still 0 here if getExecTime threw.
      currentOB_.setExecutionTime(xTime);
      System.out.println("XTime.calculateExecutionTime " + " error calculating Execution Time");
    }
  }

  private static void calculateCBExecutionTime()
  {
    int xTime = 0;
    try 
    {
      if(currentCB_ == null)
      {
        return;
      }     
      // This uses the same day-range rule as the OB variant.
      int executionTime = (int)currentCB_.getExecTime();
      xTime = executionTime;
      // values outside a single day are flagged with a negative time
      if(xTime < 0 || xTime > 86399 )
      {
        xTime = -86399;
      }
      currentCB_.setExecutionTime(xTime);    
      System.out.println("utilities.XTime.calculateExecutionTime = "+xTime);
    } 
    catch(Exception ex) 
    {
      currentCB_.setExecutionTime(xTime);
      System.out.println("XTime.calculateExecutionTime " + " error calculating Execution Time");
    }
  }
  
}
