/*
 * Supplies fixed answers to IcdVcsCfg for a single observation block: every selection query
 * returns that block's id, every mode and validity flag is true, and the server name and user
 * value are constants.
 */
package org.renvivel.ohs.phase2.apps.p2pp;

import java.awt.Component;

import org.renvivel.ohs.dfs.CalibrationBlock;
import org.renvivel.ohs.dfs.ObservationBlock;
import org.renvivel.ohs.phase2.icdVcs.IcdVcsCfg;

public class TestIcdVcsCfg extends IcdVcsCfg
{   
  ObservationBlock ob_;

  protected TestIcdVcsCfg( ObservationBlock ob)
  {
      ob_ = ob;    
  }

  public long[] getSelections(int maxNumOBs)
  {
    long[] t = {ob_.getId()};
    return t;
  }

  /**
   * Reports CalibrationBlock for any id, while getObjectClassToSend reports ObservationBlock.
   */
  public Class getObjType(long id)
  {
      return CalibrationBlock.class;
  }

  public String getCCSServer()
  {
      return "schedule";
  }

  public boolean isInVisitorMode()
  {
      return true;
  }

  public boolean isInEngineeringMode()
  {
      return true;
  }

  public boolean isInCloneMode()
  {
      return true;
  }

  public int getUserName()
  {
      return 1797;
  }

  public Class getObjectClassToSend()
  {
      return ObservationBlock.class;
  }

  public boolean hasValidSelection(Class objType)
  {
      return true;
  }

  public boolean hasValidSelection()
  {
      return true;
  }

  public long getSelection(Class objType)
  {
      return ob_.getId();
  }

  public long[] getSelections(String num, Class objType) {
      long[] returnList = new long[1];
      returnList[0] = ob_.getId();
      return returnList;
  }

  /**
   * No container component is supplied, so callers receive null.
   */
  public Component getContainer()
  {
      return null;
  }

}
