/*
 * Maps cycle ids stored in an integer column to cycle labels for display, and labels back to ids.
 * All cycles are read from the database into two static hashtables and two parallel arrays shared
 * by every instance. The constructor and both conversion methods load them on first need. The
 * arrays give ids and labels in query order at matching indexes.
 */
package org.renvivel.ohs.phrs.common;

import java.util.Hashtable;

import org.renvivel.ohs.core.dbb.client.AbstractDbbDataType;
import org.renvivel.ohs.core.utilities.ObjectIOException;
import org.renvivel.ohs.dbase.phase1.OpcDbaseMgr;
import org.renvivel.ohs.dbase.phase1.Phase1SelectStmt;
import org.renvivel.ohs.dfs.Cycle;
import org.renvivel.ohs.dfs.StorableObject;
import org.renvivel.ohs.persistence.ObjectNotFoundException;
import org.renvivel.ohs.persistence.PhrsObjectManager;

public class CycleConvertType extends AbstractDbbDataType{
  /**
   * Shared instance handed out by getInstance; the constructor stays public, so other instances
   * may exist, and they use the same static tables.
   */
  private static CycleConvertType convertType;
  private static final String DEFAULT_ = "       ";
  private static Hashtable cycleIdToLabelMap = null;
  private static Hashtable cycleLabelToIdMap = null;
  private static String [] cycleLabelArray = null;
  private static Integer [] cycleIdArray = null;
  
  public CycleConvertType() {
    try {
      // A load failure here is only logged; the conversion methods try again while the id-to-label
      // map is still null.
      if (cycleIdArray == null) 
        initCyclesList() ;
    } catch (Exception e) {
      stdlog_.error("no cycle Id", e);
    }    
  }
  
  public static CycleConvertType getInstance() {
    if (convertType == null )
       convertType = new CycleConvertType();
       
    return convertType;
  }
  
  public int getDataTypeLength() {
    return DEFAULT_.length();
  }
  
  /**
   * Get 'Java' type.
   */
  public Class getDataType() {
    return String.class;
  }

  /**
   * Get database column type.
   */
  public Class getDatabaseType() {
    return Integer.class;
  }
  
  public String fromDatabaseData(Object cycleId) {
    if (cycleIdToLabelMap == null) {
      try {
         initCyclesList();
       } catch (Exception e) {
         stdlog_.error("cycles not loaded: ", e);
         // Returns the text "Error" instead of a label when the cycles cannot be loaded; an id
         // with no matching cycle yields null.
         return "Error";
       }
    }
    return (String)cycleIdToLabelMap.get((Integer)cycleId);
  }

  /**
   * Both maps are replaced only after the query has succeeded, so a failed query leaves them null
   * and later calls retry.
   */
  private void initCyclesList() throws ObjectNotFoundException, ObjectIOException {  
   
   //retrieve the list of all OPC cycles
   StorableObject [] cycles =
         PhrsObjectManager.getObjectManager().register(
         OpcDbaseMgr.getInstance().getObj(null, Phase1SelectStmt.wcAllCycles(),
                org.renvivel.ohs.dfs.Cycle.class));
    cycleIdToLabelMap = new Hashtable();  
    cycleLabelToIdMap = new Hashtable(); 

   cycleIdArray = new Integer[cycles.length];
   cycleLabelArray = new String[cycles.length];
                   
   // Index i of cycleIdArray and cycleLabelArray always describes the same cycle. If two cycles
   // share a label, the later one's id replaces the earlier in cycleLabelToIdMap.
   for (int i=0; i<cycles.length; i++) {
     Cycle cycle = (Cycle) cycles[i];
     cycleIdArray[i] = new Integer(cycle.getCycleId());
     cycleLabelArray[i] = cycle.getLabel();
     
     //map id to label and label to id
     cycleIdToLabelMap.put(
                    new Integer(cycle.getCycleId()), cycle.getLabel());  
     cycleLabelToIdMap.put(
                    cycle.getLabel(), new Integer(cycle.getCycleId()));      
   }   
  }
  
  public Object toDatabaseData(String cycleLabel) {
    if (cycleIdToLabelMap == null) {
      try {
         initCyclesList();
       } catch (Exception e) {
         stdlog_.error("cycles not loaded: ", e);
         // On load failure the String "-1" is returned instead of an Integer; an unknown label
         // yields null.
         return "-1";
       }
    }
    return cycleLabelToIdMap.get(cycleLabel);
  }

  /**
   * Returns the shared array itself, so a change made by a caller is seen by every instance.
   */
  public Integer[] getCycleIdArray() {
    return cycleIdArray;
  }
  
  public String[] getCycleLabelArray() {
    return cycleLabelArray ;
  }
  
}
