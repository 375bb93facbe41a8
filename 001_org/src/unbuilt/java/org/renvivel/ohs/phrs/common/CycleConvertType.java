/*
 * Maps cycles between their numeric id, as stored in the database, and their label, as shown to
 * users. initCyclesList reads the cycle list and fills the id-to-label map shared by all
 * instances, together with this instance's reverse map and three arrays in query order.
 * Conversions load the cycles on first use while the shared map is still null, and they report a
 * load failure through a fixed return value instead of an exception. getInstance hands out one
 * lazily created instance.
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

/**
 *
 * <p>Title: P1C </p>
 *
 * <p>Description: Phase1 Core Classes </p>
 */

public class CycleConvertType extends AbstractDbbDataType {

  private static CycleConvertType convertType;
  private static final String DEFAULT_ = "       ";

  private static Hashtable cycleIdToLabelMap = null;
  private Hashtable cycleLabelToIdMap = null;
  private String[] cycleLabelArray = null;
  private Integer[] cycleIdArray = null;
  private org.renvivel.ohs.dfs.Cycle[] cycleList;

  /**
   * A new instance always has a null cycleIdArray, so construction always runs the query; a
   * failure is only logged and the object is still returned.
   */
  public CycleConvertType() {
    try {
      if (cycleIdArray == null) {
        initCyclesList();
      }
    }
    catch (Exception ce) {
      stdlog_.error("no cycle Id",ce);
    }
  }

  /**
   * Creates the instance, and so runs the cycle query, on the first call only.
   */
  public static CycleConvertType getInstance() {
    if (convertType == null) {
      convertType = new CycleConvertType();
    }
    return convertType;
  }

  public int getDataTypeLength() {return DEFAULT_.length();}

  public Class getDataType() {
   return stringClass == null ? (stringClass = CycleConvertType.loadClass( "java.lang.String" )) : stringClass;
  }

  public Class getDatabaseType() {
   return integerClass == null ? (integerClass = CycleConvertType.loadClass( "java.lang.Integer" )) : integerClass;
  }

  public String fromDatabaseData(Object dbData) {
    if (cycleIdToLabelMap == null) {
      try {
        initCyclesList();
      }
      catch (Exception ce) {
        stdlog_.error("cycles not loaded: ", ce);
        return "Error";
      }
    }
    Integer cycleId = (Integer) dbData;

    // An id with no cycle returns null; dbData must be an Integer.
    return (String)cycleIdToLabelMap.get(cycleId);
  }
  private void initCyclesList() throws ObjectNotFoundException, ObjectIOException {

    // The shared id-to-label map is replaced only after the query has succeeded, so if the first
    // load throws it stays null and later calls retry.
    cycleLabelToIdMap = new Hashtable();
    StorableObject[] cycles = OpcDbaseMgr.getInstance().getObj(null,
        Phase1SelectStmt.wcAllCycles(), cycleClass == null ? (cycleClass = CycleConvertType.loadClass( "org.renvivel.ohs.dfs.Cycle" )) : cycleClass);
    cycleIdToLabelMap = new Hashtable();

    setCycleList(new Cycle[cycles.length]);
    cycleIdArray = new Integer[cycles.length];
    cycleLabelArray= new String[cycles.length];

    // Index i in cycleList, cycleIdArray and cycleLabelArray describes the same cycle; for
    // example, a cycle with id 12 and label P12 gives 12 -> P12 in one map and P12 -> 12 in the
    // other. When two cycles share a label, the later one wins in the reverse map.
    for (int i = 0; i < cycles.length; i++) {
      Cycle c = (Cycle) cycles[i];
      cycleList[i] = c;
      cycleIdArray[i] = new Integer(c.getCycleId());
      cycleLabelArray[i] = c.getLabel();
      cycleIdToLabelMap.put(new Integer(c.getCycleId()), c.getLabel());
      cycleLabelToIdMap.put(c.getLabel(), new Integer(c.getCycleId()));
    }
  }

  public Object toDatabaseData(String dataValue) {
    if (cycleIdToLabelMap == null) {
      try {
        initCyclesList();
      }
      catch (Exception ce) {
        stdlog_.error("cycles not loaded: ", ce);
        // On load failure the string -1 is returned; an unknown label gives null.
        return "-1";
      }
    }
    return cycleLabelToIdMap.get(dataValue);
  }
  public Integer[] getCycleIdArray() {
    return cycleIdArray;
  }
  public String[] getCycleLabelArray() {
    return cycleLabelArray;
  }
  public void setCycleList(Cycle[] cycleList) {
    this.cycleList = cycleList;
  }
  public Cycle[] getCycleList() {
    return cycleList;
  }

   static Class cycleClass,stringClass,integerClass;
  static Class loadClass( String className ) {
    Class  theClass = null;
    try {
      theClass = Class.forName( className );
    }
    catch( ClassNotFoundException e ) {
      throw new NoClassDefFoundError( e.getMessage() );
    }
    return theClass;
  }

}
